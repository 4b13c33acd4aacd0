/*
 * Holder with the same four string fields, accessors and toString layout as AssociatePaymentObj,
 * as a separate type; the two share no supertype, so values move between them only by copying
 * field by field.
 */
package com.minozo.epwf.util;

public class AssociatePaymentReportObj {
	
	private String paymentId;
	private String billingApplicationId;
	private String chargeBackReversalId;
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
        // The printed label is "AssociatePaymentObj", so log output from this type reads the same
        // as output from AssociatePaymentObj.
        return "AssociatePaymentObj [" +
                "billingApplicationId=" + billingApplicationId +
                ", chargeBackReversalId=" + chargeBackReversalId +
                ", chargeBackReversalPaymentAmt=" + chargeBackReversalPaymentAmt +
                ", paymentId=" + paymentId +
                "]";
    }
}
