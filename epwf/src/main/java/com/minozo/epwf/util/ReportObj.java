/*
 * Mutable holder of string-valued payment report fields with no logic beyond get and set, and
 * every field starts null. Several accessors are named differently from the field they read or
 * write, so pair each setter with its getter by the field it touches rather than by its name.
 * Callers fill it through setters and read it back through getters.
 */
package com.minozo.epwf.util;

public class ReportObj {

	private String billingApplicationId = null;
	private String paymentId = null;
	private String paymentAmt = null;
	private String paymentTransId = null;
	private String paymentStatus = null;
	private String isThere = null;
	private String paymentSubActiveAmount = null;
	private String paymentAmountIndicator = null;
	private String ensPaymentId = null;
	private String ensPaymentAmt = null;
	private String paymentCreatedDt = null;
	/**
	 * These two carry no explicit initializer but still default to null, like the fields above.
	 */
	private String chargeBackReversalId;
	private String chargeBackReversalPaymentAmt;
	
	

	public String getPaymentCreatedDt() {
		return paymentCreatedDt;
	}
	public void setPaymentCreatedDt(String paymentCreatedDt) {
		this.paymentCreatedDt = paymentCreatedDt;
	}
	
	public String getEnsPaymentId() {
		return ensPaymentId;
	}

	/**
	 * Writes ensPaymentId, which getEnsPaymentId returns.
	 */
	public void setENSPaymentId(String ensPaymentId) {
		this.ensPaymentId = ensPaymentId;
	}

	/**
	 * Returns ensPaymentAmt, the value stored by setENSPaymentAmount.
	 */
	public String getEndPaymentAmt() {
		return ensPaymentAmt;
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
	/**
	 * Stores into ensPaymentAmt; the parameter name follows the getter getEndPaymentAmt rather
	 * than the field.
	 */
	public void setENSPaymentAmount(String endPaymentAmt) {
		this.ensPaymentAmt = endPaymentAmt;
	}

	public String getPaymentAmountIndicator() {
		return paymentAmountIndicator;
	}

	public void setPaymentAmountIndicator(String paymentAmountIndicator) {
		this.paymentAmountIndicator = paymentAmountIndicator;
	}

	public String getPaymentTransId() {
		return paymentTransId;
	}

	/**
	 * Writes paymentTransId, which getPaymentTransId returns.
	 */
	public void setPaymentTransactionId(String paymentTransId) {
		this.paymentTransId = paymentTransId;
	}

	public String getPaymentSubActiveAmount() {
		return paymentSubActiveAmount;
	}

	/**
	 * Stores into paymentSubActiveAmount, read back by getPaymentSubActiveAmount, although the
	 * setter name differs from both.
	 */
	public void setSumActiveAmount(String paymentSubActiveAmount) {
		this.paymentSubActiveAmount = paymentSubActiveAmount;
	}

	public String getBillingApplicationId() {
		return billingApplicationId;
	}

	public void setBillingApplicationId(String billingApplicationId) {
		this.billingApplicationId = billingApplicationId;
	}

	public String getPaymentId() {
		return paymentId;
	}

	public void setPaymentId(String paymentId) {
		this.paymentId = paymentId;
	}

	public String getPaymentAmt() {
		return paymentAmt;
	}

	public void setPaymentAmt(String paymentAmt) {
		this.paymentAmt = paymentAmt;
	}

	public String getPaymentStatus() {
		return paymentStatus;
	}

	public void setPaymentStatus(String paymentStatus) {
		this.paymentStatus = paymentStatus;
	}

	public String getIsThere() {
		return isThere;
	}

	public void setIsThere(String isThere) {
		this.isThere = isThere;
	}
}
