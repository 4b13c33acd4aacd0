/*
 * Serializable holder for one requested allocation of a customer payment to an entity: which
 * account, which entity code and entity account, and how much. It is plain data with no checks.
 */
package com.minozo.epwf.model.data;

import java.io.Serializable;

/**
 * Customer Requested Entity Allocation
 */
public class CustomerReqEntityAllocVo implements Serializable {
	/**
	 * Fixed at 1, so serialized copies stay readable only while the field set is kept compatible.
	 */
	private static final long serialVersionUID = 1L;
	// Customer Account Num
	private String billingApplicationId;
	// Entity CD
	private String entityCode;
	// Entity Billing Acc Id
	private String entityAllocationId;
	// Entity Allocation Amount
	private Double entityAllocationAmount;

	public String getBillingApplicationId() {
		return billingApplicationId;
	}

	public void setBillingApplicationId(String billingApplicationId) {
		this.billingApplicationId = billingApplicationId;
	}

	public String getEntityCode() {
		return entityCode;
	}

	public void setEntityCode(String entityCode) {
		this.entityCode = entityCode;
	}

	public String getEntityAllocationId() {
		return entityAllocationId;
	}

	public void setEntityAllocationId(String entityAllocationId) {
		this.entityAllocationId = entityAllocationId;
	}

	/**
	 * The amount is a Double wrapper and is null until set, so unboxing it to a double throws
	 * NullPointerException.
	 */
	public Double getEntityAllocationAmount() {
		return entityAllocationAmount;
	}

	public void setEntityAllocationAmount(Double entityAllocationAmount) {
		this.entityAllocationAmount = entityAllocationAmount;
	}
}
