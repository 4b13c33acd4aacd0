/*
 * Working record for one entity that takes part in splitting a payment. It holds the entity's id,
 * code, type, billing account id and schema-typed billing application code, plus four BigDecimal
 * amounts: current due, past due, partial write-off and over payment. Apart from entityId, every
 * field is null until set. The class only stores values and formats them in toString.
 */
package com.minozo.epwf.model.data;

import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument.AccountDataRetrieverSubServiceData.EntityAllocation.EntityBillingAppCd;

import java.math.BigDecimal;

public class PaymentSplitterEntity {
	
	/**
	 * A primitive long, so an unset id reads as 0, never null.
	 */
	private long entityId;
	private String entityCode;
	private String entityType;
	private String entityBillingAccountId;
	/**
	 * Typed with the enum generated from the account data retriever XML schema, so only codes
	 * defined in that schema can be stored here.
	 */
	private EntityBillingAppCd.Enum entityBillingAppCd;
	/**
	 * Amount fields are BigDecimal and start as null. Arithmetic on an unset amount throws
	 * NullPointerException, so callers must set or check them first.
	 */
	private BigDecimal currentDueAmount;
	private BigDecimal pastDueAmount;
	/**
	 * Amount that toString labels as PWO.
	 */
	private BigDecimal partialWriteOffAmount;
	/**
	 * Over payment amount for this entity, printed last by toString.
	 */
	private BigDecimal overPaymentAmount;

	/**
	 * Plain accessor, with no defaulting of null to zero.
	 */
	public BigDecimal getOverPaymentAmount() {
		return overPaymentAmount;
	}


	public void setOverPaymentAmount(BigDecimal overPaymentAmount) {
		this.overPaymentAmount = overPaymentAmount;
	}


	/**
	 * Plain accessor for the PWO amount, which may be null.
	 */
	public BigDecimal getPartialWriteOffAmount() {
		return partialWriteOffAmount;
	}


	public void setPartialWriteOffAmount(BigDecimal partialWriteOffAmount) {
		this.partialWriteOffAmount = partialWriteOffAmount;
	}


	/**
	 * @return the entityId
	 */
	public long getEntityId() {
		return entityId;
	}


	/**
	 * @param entityId the entityId to set
	 */
	public void setEntityId(long entityId) {
		this.entityId = entityId;
	}


	/**
	 * @return the entityCode
	 */
	public String getEntityCode() {
		return entityCode;
	}


	/**
	 * @param entityCode the entityCode to set
	 */
	public void setEntityCode(String entityCode) {
		this.entityCode = entityCode;
	}


	/**
	 * @return the entityType
	 */
	public String getEntityType() {
		return entityType;
	}


	/**
	 * @param entityType the entityType to set
	 */
	public void setEntityType(String entityType) {
		this.entityType = entityType;
	}


	/**
	 * @return the entityBillingAccountId
	 */
	public String getEntityBillingAccountId() {
		return entityBillingAccountId;
	}


	/**
	 * @param entityBillingAccountId the entityBillingAccountId to set
	 */
	public void setEntityBillingAccountId(String entityBillingAccountId) {
		this.entityBillingAccountId = entityBillingAccountId;
	}


	/**
	 * @return the currentDueAmount
	 */
	public BigDecimal getCurrentDueAmount() {
		return currentDueAmount;
	}


	/**
	 * @param currentDueAmount the currentDueAmount to set
	 */
	public void setCurrentDueAmount(BigDecimal currentDueAmount) {
		this.currentDueAmount = currentDueAmount;
	}


	/**
	 * @return the pastDueAmount
	 */
	public BigDecimal getPastDueAmount() {
		return pastDueAmount;
	}


	/**
	 * @param pastDueAmount the pastDueAmount to set
	 */
	public void setPastDueAmount(BigDecimal pastDueAmount) {
		this.pastDueAmount = pastDueAmount;
	}
	
	
	
	/**
	 * @return the entityBillingAppCd
	 */
	public EntityBillingAppCd.Enum getEntityBillingAppCd() {
		return entityBillingAppCd;
	}


	/**
	 * @param entityBillingAppCd the entityBillingAppCd to set
	 */
	public void setEntityBillingAppCd(EntityBillingAppCd.Enum entityBillingAppCd) {
		this.entityBillingAppCd = entityBillingAppCd;
	}


	/**
	 * Emits labelled fields separated by "; ". Because of the extra append, two separators in a
	 * row come before "PWO Amt:", so "Current Due Amt:5; ; PWO Amt:null; Over Payment Amt:null".
	 * Splitting this text on "; " yields an empty piece at that spot.
	 */
	@Override
	public String toString() {
		StringBuilder strBldr = new StringBuilder();
		strBldr.append("Entity Id:" ).append(this.getEntityId()).append("; ")
		.append("Entity Code:" ).append(this.getEntityCode()).append("; ")
		.append("Entity Type:" ).append(this.getEntityType()).append("; ")
		.append("Billing App Cd:" ).append(this.getEntityBillingAppCd()).append("; ")
		.append("Billing Accnt Id:" ).append(this.getEntityBillingAccountId()).append("; ")
		.append("Past Due Amt:").append(this.getPastDueAmount()).append("; ")
		.append("Current Due Amt:").append(this.getCurrentDueAmount()).append("; ")
		.append("; ")
		.append("PWO Amt:").append(this.getPartialWriteOffAmount())
		.append("; Over Payment Amt:").append(this.getOverPaymentAmount());
		return strBldr.toString();
	}
	
}
