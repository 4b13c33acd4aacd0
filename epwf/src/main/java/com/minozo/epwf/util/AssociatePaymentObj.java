/*
 * Mutable holder for four string values (a payment id, a billing application id, a chargeback
 * reversal id and that reversal's payment amount) with plain getters and setters and a toString
 * for logging.
 */
package com.minozo.epwf.util;

public class AssociatePaymentObj {
	
	private String paymentId;
	private String billingApplicationId;
	private String chargeBackReversalId;
    /**
     * The amount is stored as text, so nothing here parses or rounds it; callers convert it if
     * they need a number.
     */
    private String chargeBackReversalPaymentAmt;
    
	public String getPaymentId() {
		return paymentId;
	}
	public void setPaymentId(String paymentId) {
		this.paymentId = paymentId;
	}
	public String getBillingApplicationId() {
		return billingApplicationId;
	}
	public void setBillingApplicationId(String billingApplicationId) {
		this.billingApplicationId = billingApplicationId;
	}
	public String getChargeBackReversalId() {
		return chargeBackReversalId;
	}
	public void setChargeBackReversalId(String chargeBackReversalId) {
		this.chargeBackReversalId = chargeBackReversalId;
	}
	public String getChargeBackReversalPaymentAmt() {
		return chargeBackReversalPaymentAmt;
	}
	public void setChargeBackReversalPaymentAmt(String chargeBackReversalPaymentAmt) {
		this.chargeBackReversalPaymentAmt = chargeBackReversalPaymentAmt;
	}
	   
    @Override
    public String toString() {
        // Fields print in a different order than they are declared, with paymentId last, and a
        // null field prints as "null".
        return "AssociatePaymentObj [" +
                "billingApplicationId=" + billingApplicationId +
                ", chargeBackReversalId=" + chargeBackReversalId +
                ", chargeBackReversalPaymentAmt=" + chargeBackReversalPaymentAmt +
                ", paymentId=" + paymentId +
                "]";
    }
}
