/*
 * Maps one EMAIL_RULE_REF row, keyed by the rule text. All other columns are optional strings read
 * and written through the getters.
 */
package com.minozo.epwf.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * An e-mail rule: ruleTxt is the wildcard the file name is matched against; the rule may
 * suppress the mail or give its from, to and cc addresses.
 */
@Entity
@Table(name = "EMAIL_RULE_REF")
public class EmailRuleRef extends CommonPersistable implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ruleTxt;
	private String supressEmail;
	private String fromAddress;
	private String toAddress;
	private String ccAddress;

	/**
	 * The rule text is the primary key, so each pattern appears once. Changing it on a saved
	 * entity means changing its identity, not just updating a column.
	 */
	@Id
	@Column(name = "RULE_TXT")
	public String getRuleTxt() {
		return ruleTxt;
	}

	public void setRuleTxt(String ruleTxt) {
		this.ruleTxt = ruleTxt;
	}

	/**
	 * A free-form string flag. This class does not interpret its values, so the code that reads
	 * the rule decides what counts as suppressing the mail.
	 */
	@Column(name = "SUPRESS_EMAIL", nullable = true, insertable = true, updatable = true)
	public String getSupressEmail() {
		return supressEmail;
	}

	public void setSupressEmail(String supressEmail) {
		this.supressEmail = supressEmail;
	}

	@Column(name = "FROM_ADDRESS", nullable = true, insertable = true, updatable = true)
	public String getFromAddress() {
		return fromAddress;
	}

	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}

	/**
	 * A single column holding the recipients as one string; no splitting is done here.
	 */
	@Column(name = "TO_ADDRESS", nullable = true, insertable = true, updatable = true)
	public String getToAddress() {
		return toAddress;
	}

	public void setToAddress(String toAddress) {
		this.toAddress = toAddress;
	}

	@Column(name = "CC_ADDRESS", nullable = true, insertable = true, updatable = true)
	public String getCcAddress() {
		return ccAddress;
	}

	public void setCcAddress(String ccAddress) {
		this.ccAddress = ccAddress;
	}
}
