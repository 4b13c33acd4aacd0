/*
 * Maps a row of PAYMENT_PROCESS_RULE_REF to a JPA entity for one processing rule. It holds the
 * rule's name, description and text, an applied indicator, the id of a following rule, an
 * effective window, and the channel, source and interface application codes, plus optional extra
 * text and a vendor code. Property access applies because @Id is on getPaymentProcessRuleId, so
 * the mappings are read from the getters. The accessors do no checks, and the non-null columns are
 * declared only in the annotations. toString lists the values for logging.
 */
package com.minozo.epwf.model;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * The persistent class for the PAYMENT_PROCESS_RULE_REF database table.
 * 
 */
@Entity
@Table(name="PAYMENT_PROCESS_RULE_REF")
public class PaymentProcessRuleRef extends CommonPersistable implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Serves as both the generator name and the database sequence name; the constant's value
	 * leaves out REF, so the sequence read is the one with that shorter name.
	 */
	public static final String PAYMENT_PROCESS_RULE_REF_SEQ = "PAYMENT_PROCESS_RULE_SEQ";
	
	/**
	 * Key generated from the sequence on persist. No allocationSize is set, so JPA's default of 50
	 * applies: the provider may reserve values in blocks, and saved ids can skip numbers, for
	 * example after a restart partway through a block.
	 */
	private Long paymentProcessRuleId;

	private String ruleNm;
	private String ruleDsc;
	private String ruleTxt;
	private String ruleAppliedInd;

	/**
	 * Holds the id of another rule as a plain number rather than a JPA relationship, so the
	 * provider neither loads nor checks the referenced row; a null value is stored as NULL.
	 */
	private Long nextRuleId;

	private Date effectiveDate;

	/**
	 * The mapping allows a null end date but not a null effectiveDate, and the accessors do not
	 * compare the two dates.
	 */
	private Date endDate;
	
	/**
	 * This code, sourceApplicationCd, interfaceApplicationCd and effectiveDate are all mapped
	 * nullable=false, so each must be set before a rule is saved.
	 */
	private String inputChannelCd;

	private String sourceApplicationCd;

	private String interfaceApplicationCd;

	private String additionalRuleTxt;
		
	/**
	 * Optional vendor code stored under EXT_INTERFACE_VENDOR_CD; like additionalRuleTxt it is
	 * nullable, and the two appear last in toString.
	 */
	private String externalInterfaceVendorCd;		
	/**
	 * No-argument constructor that JPA uses to create instances before filling them through the
	 * setters.
	 */
	public PaymentProcessRuleRef() {
	}

	/**
	 * @return the paymentProcessRuleId
	 */
	@Id
	@SequenceGenerator(name=PAYMENT_PROCESS_RULE_REF_SEQ, sequenceName=PAYMENT_PROCESS_RULE_REF_SEQ)
	@GeneratedValue ( strategy=GenerationType.SEQUENCE, generator = PAYMENT_PROCESS_RULE_REF_SEQ)
	@Column(name="PAYMENT_PROCESS_RULE_ID")
	public Long getPaymentProcessRuleId() {
		return this.paymentProcessRuleId;
	}

	/**
	 * @param paymentProcessRuleId the paymentProcessRuleId to set
	 */
	public void setPaymentProcessRuleId(Long paymentProcessRuleId) {
		this.paymentProcessRuleId = paymentProcessRuleId;
	}

	/**
	 * @return the effectiveDate
	 */
	@Column(name="EFFECTIVE_DT", nullable = false, insertable = true, updatable = true)
	public Date getEffectiveDate() {
		return this.effectiveDate;
	}

	/**
	 * @param effectiveDate the effectiveDate to set
	 */
	public void setEffectiveDate(Date effectiveDate) {
		this.effectiveDate = effectiveDate;
	}

	/**
	 * @return the endDate
	 */
	@Column(name="END_DT", nullable = true, insertable = true, updatable = true)
	public Date getEndDate() {
		return this.endDate;
	}

	/**
	 * @param endDate the endDate to set
	 */
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	/**
	 * @return the ruleNm
	 */
	@Column(name="RULE_NM", nullable = true, insertable = true, updatable = true)
	public String getRuleNm() {
		return this.ruleNm;
	}

	/**
	 * @param ruleNm the ruleNm to set
	 */
	public void setRuleNm(String ruleNm) {
		this.ruleNm = ruleNm;
	}

	/**
	 * @return the ruleDsc
	 */
	@Column(name="RULE_DSC", nullable = true, insertable = true, updatable = true)
	public String getRuleDsc() {
		return this.ruleDsc;
	}

	/**
	 * @param ruleDsc the ruleDsc to set
	 */
	public void setRuleDsc(String ruleDsc) {
		this.ruleDsc = ruleDsc;
	}

	/**
	 * @return the ruleTxt
	 */
	@Column(name="RULE_TXT", nullable = true, insertable = true, updatable = true)
	public String getRuleTxt() {
		return this.ruleTxt;
	}

	/**
	 * @param ruleTxt the ruleTxt to set
	 */
	public void setRuleTxt(String ruleTxt) {
		this.ruleTxt = ruleTxt;
	}

	/**
	 * @return the ruleAppliedInd
	 */
	@Column(name="RULE_APPLIED_IND", nullable = true, insertable = true, updatable = true)
	public String getRuleAppliedInd() {
		return this.ruleAppliedInd;
	}

	/**
	 * @param ruleAppliedInd the ruleAppliedInd to set
	 */
	public void setRuleAppliedInd(String ruleAppliedInd) {
		this.ruleAppliedInd = ruleAppliedInd;
	}

	/**
	 * @return the nextRuleId
	 */
	@Column(name="NEXT_RULE_ID", nullable = true, insertable = true, updatable = true)
	public Long getNextRuleId() {
		return this.nextRuleId;
	}

	/**
	 * @param nextRuleId the nextRuleId to set
	 */
	public void setNextRuleId(Long nextRuleId) {
		this.nextRuleId = nextRuleId;
	}

	/**
	 * @return the inputChannelCd
	 */
	@Column(name="INPUT_CHANNEL_CD", nullable = false, insertable = true, updatable = true)
	public String getInputChannelCd() {
		return this.inputChannelCd;
	}

	/**
	 * @param inputChannelCd the inputChannelCd to set
	 */
	public void setInputChannelCd(String inputChannelCd) {
		this.inputChannelCd = inputChannelCd;
	}

	/**
	 * @return the sourceApplicationCd
	 */
	@Column(name="SOURCE_APPLICATION_CD", nullable = false, insertable = true, updatable = true)
	public String getSourceApplicationCd() {
		return this.sourceApplicationCd;
	}

	/**
	 * @param sourceApplicationCd the sourceApplicationCd to set
	 */
	public void setSourceApplicationCd(String sourceApplicationCd) {
		this.sourceApplicationCd = sourceApplicationCd;
	}

	/**
	 * @return the interfaceApplicationCd
	 */
	@Column(name="INTERFACE_APPLICATION_CD", nullable = false, insertable = true, updatable = true)
	public String getInterfaceApplicationCd() {
		return this.interfaceApplicationCd;
	}

	/**
	 * @param interfaceApplicationCd the interfaceApplicationCd to set
	 */
	public void setInterfaceApplicationCd(String interfaceApplicationCd) {
		this.interfaceApplicationCd = interfaceApplicationCd;
	}
	
	@Column(name="ADDL_RULE_TXT", nullable = true, insertable = true, updatable = true)
	public String getAdditionalRuleTxt() {
		return this.additionalRuleTxt;
	}

	public void setAdditionalRuleTxt(String additionalRuleTxt) {
		this.additionalRuleTxt = additionalRuleTxt;
	}

	@Column(name="EXT_INTERFACE_VENDOR_CD", nullable = true, insertable = true, updatable = true)
	public String getExternalInterfaceVendorCd() {
		return this.externalInterfaceVendorCd;
	}

	public void setExternalInterfaceVendorCd(String externalInterfaceVendorCd) {
		this.externalInterfaceVendorCd = externalInterfaceVendorCd;
	}

	/**
	 * Lists the values in an order different from the field declarations, starting with the dates
	 * and ending with the two extra fields. Each value is joined to its label by string
	 * concatenation before appending, so nulls show as null. Example: with both dates null the
	 * text starts PaymentProcessRuleRef[effectiveDate = null endDate = null.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("PaymentProcessRuleRef["); 
		sb.append("effectiveDate = "+effectiveDate); 
		sb.append(" endDate = "+endDate); 
		sb.append(" inputChannelCd = "+inputChannelCd); 
		sb.append(" interfaceApplicationCd = "+interfaceApplicationCd); 
		sb.append(" nextRuleId = "+nextRuleId); 
		sb.append(" paymentProcessRuleId = "+paymentProcessRuleId); 
		sb.append(" ruleAppliedInd = "+ruleAppliedInd); 
		sb.append(" ruleDsc = "+ruleDsc); 
		sb.append(" ruleNm = "+ruleNm); 
		sb.append(" ruleTxt = "+ruleTxt); 
		sb.append(" sourceApplicationCd = "+sourceApplicationCd);
		sb.append(" additionalRuleTxt = "+additionalRuleTxt);
		sb.append(" externalInterfaceVendorCd = "+externalInterfaceVendorCd);
		sb.append("]");
		return sb.toString();
	}

}
