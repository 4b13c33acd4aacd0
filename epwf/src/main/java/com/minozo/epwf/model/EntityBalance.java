/*
 * Maps one row of ENT_BAL holding one entity code's past-due, current-due and pwoAmount values
 * under a required parent CustomerAccountData. Mapping sits on the getters, so JPA uses property
 * access, and ids come from the ENT_BAL_SEQ sequence one value per insert. Entity code, billing
 * application code and past-due amount are declared non-nullable, while the entity billing account
 * id, current-due amount and pwoAmount may be left null. toString prints the id, the codes and the
 * two due amounts.
 */
package com.minozo.epwf.model;

import java.io.Serializable;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * Represents the Entity object which would have entity-wise ar balance details and past due details.
 * 
 */

@Entity
@Table(name = "ENT_BAL")
public class EntityBalance extends CommonPersistable implements Serializable {

	/**
	 * Public compile-time constant; it names both the generator and the database sequence in the
	 * annotations on getEntityBalId.
	 */
	public static final String ENTITY_BALANCE_SEQ = "ENT_BAL_SEQ";
	private static final long serialVersionUID = 1L;
	/**
	 * Boxed Long, null until the sequence assigns a value when the balance is first persisted.
	 */
	private Long entityBalId;
	private String entityCd;
	private String entityBillingAcctId;
	private String entityBillingAppCd;
	/**
	 * Boxed Double, so a new balance holds null here although the column is non-nullable; a value,
	 * for example 0.0, has to be set before saving.
	 */
	private Double pastDueAmt;
	private Double currentDueAmt;
	/**
	 * Nullable column, so a balance with no pwoAmount is stored with null rather than zero.
	 */
	private Double pwoAmount;
	private CustomerAccountData customerAcctData;	

	@Id
	@SequenceGenerator(name = ENTITY_BALANCE_SEQ, sequenceName = ENTITY_BALANCE_SEQ, allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = ENTITY_BALANCE_SEQ)
	@Column(name = "ENT_BAL_ID")
	public Long getEntityBalId() {
		return entityBalId;
	}

	public void setEntityBalId(Long entityBalId) {
		this.entityBalId = entityBalId;
	}

	@Column(name = "ENT_CD", nullable = false, insertable = true, updatable = true)
	public String getEntityCd() {
		return entityCd;
	}

	public void setEntityCd(String entityCD) {
		this.entityCd = entityCD;
	}

	@Column(name = "ENT_BILL_ACCT_ID", nullable = true, insertable = true, updatable = true)
	public String getEntityBillingAcctId() {
		return entityBillingAcctId;
	}

	public void setEntityBillingAcctId(String entityBillingAcctId) {
		this.entityBillingAcctId = entityBillingAcctId;
	}

	@Column(name = "BILL_APPL_CD", nullable = false, insertable = true, updatable = true)
	public String getEntityBillingAppCd() {
		return entityBillingAppCd;
	}

	public void setEntityBillingAppCd(String entityBillingAppCd) {
		this.entityBillingAppCd = entityBillingAppCd;
	}

	@Column(name = "PAST_DUE_AMT", nullable = false, insertable = true, updatable = true)
	public Double getPastDueAmt() {
		return pastDueAmt;
	}

	public void setPastDueAmt(Double pastDueAmt) {
		this.pastDueAmt = pastDueAmt;
	}

	@Column(name = "CURR_DUE_AMT", nullable = true, insertable = true, updatable = true)
	public Double getCurrentDueAmt() {
		return currentDueAmt;
	}

	public void setCurrentDueAmt(Double currentDueAmt) {
		this.currentDueAmt = currentDueAmt;
	}

	@Column(name = "PWO_AMT", nullable = true, insertable = true, updatable = true)
	public Double getPwoAmount() {
		return pwoAmount;
	}

	public void setPwoAmount(Double pwoAmount) {
		this.pwoAmount = pwoAmount;
	}
	/**
	 * Persist, merge and refresh cascade to the parent CustomerAccountData. Removing one balance leaves
	 * the account data that its sibling balances reference in place. The join column is required, so a balance
	 * cannot be saved without it.
	 */
	@ManyToOne(cascade = { CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH })
	@JoinColumn(name = "CUST_ACCT_DATA_ID", nullable = false, insertable = true, updatable = true)
	public CustomerAccountData getCustomerAcctData() {
		return customerAcctData;
	}

	public void setCustomerAcctData(CustomerAccountData customerAcctData) {
		this.customerAcctData = customerAcctData;
	}

	/**
	 * Leaves out pwoAmount and customerAcctData, so printing a balance reads nothing from the
	 * parent object. Example: an unsaved balance with only its entity code set prints null for the
	 * id and both due amounts.
	 */
	@Override
	public String toString() {
		return new StringBuilder().append("EntityBalance [entityBalId").append(entityBalId).append(", entityCD=")
				.append(entityCd).append(", entityBillingAcctID=").append(entityBillingAcctId)
				.append(", entityBillingAppCD=").append(entityBillingAppCd).append(", pastDueAmt=").append(pastDueAmt)
				.append(", currentDueAmt=").append(currentDueAmt).append("]").toString();
	}
}
