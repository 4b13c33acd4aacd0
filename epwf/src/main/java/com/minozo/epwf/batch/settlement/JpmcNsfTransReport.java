/*
 * Carries one NSF transaction's values for a report line as a mutable holder: ten fields, each
 * with a getter and setter and no other logic. It defines no toString, so turning an instance into
 * an output line is left to whatever code reads these getters.
 */
package com.minozo.epwf.batch.settlement;

public class JpmcNsfTransReport {
	/* This Class represents the Columns for the Cash Returned Closeout file Detail record which represents the NSF Transactions to be reported to JPMC */


	private String billingApplicationAccntId	= null;
	private String businessName 				= null;
	private String routingCd					= null;
	private String bankAccountNum 				= null;
	/**
	 * The process date is stored as a string that arrives already formatted, so no date parsing or
	 * validation happens in this class.
	 */
	private String paymentProcessDate 			= null;
	/**
	 * The only field that is not a String; as a boxed Double it can stay null, so a caller that
	 * unboxes it for arithmetic or formatting must check for null first or get a
	 * NullPointerException.
	 */
	private Double paymentAmount 				= null;
	private String paymentProcessorResponseCd 	= null;
	private String paymentProcessorResponseDesc	= null;
	private String fullName 					= null;
	private String remarks						= null;

	public String getBillingApplicationAccntId() {
		return billingApplicationAccntId;
	}
	public void setBillingApplicationAccntId(String billingApplicationAccntId) {
		this.billingApplicationAccntId = billingApplicationAccntId;
	}
	public String getBusinessName() {
		return businessName;
	}
	public void setBusinessName(String businessName) {
		this.businessName = businessName;
	}
	public String getRoutingCd() {
		return routingCd;
	}
	public void setRoutingCd(String routingCd) {
		this.routingCd = routingCd;
	}
	public String getBankAccountNum() {
		return bankAccountNum;
	}
	public void setBankAccountNum(String bankAccountNum) {
		this.bankAccountNum = bankAccountNum;
	}
	public String getPaymentProcessDate() {
		return paymentProcessDate;
	}
	public void setPaymentProcessDate(String paymentProcessDate) {
		this.paymentProcessDate = paymentProcessDate;
	}
	/**
	 * Returns null until setPaymentAmount is called, since the field starts null.
	 */
	public Double getPaymentAmount() {
		return paymentAmount;
	}
	public void setPaymentAmount(Double paymentAmount) {
		this.paymentAmount = paymentAmount;
	}
	public String getPaymentProcessorResponseCd() {
		return paymentProcessorResponseCd;
	}
	public void setPaymentProcessorResponseCd(String paymentProcessorResponseCd) {
		this.paymentProcessorResponseCd = paymentProcessorResponseCd;
	}
	public String getPaymentProcessorResponseDesc() {
		return paymentProcessorResponseDesc;
	}
	public void setPaymentProcessorResponseDesc(String paymentProcessorResponseDesc) {
		this.paymentProcessorResponseDesc = paymentProcessorResponseDesc;
	}
	public void setFullName(String fullName) {
		this.fullName = fullName;
	}
	public String getFullName() {
		return fullName;
	}
	/**
	 * Like every other field here, remarks starts null and is returned unchanged by its getter;
	 * nothing trims it or limits its length.
	 */
	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
	public String getRemarks() {
		return remarks;
	}

}
