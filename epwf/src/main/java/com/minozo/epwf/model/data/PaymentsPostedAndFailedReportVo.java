/*
 * Serializable row for a report of posted and failed payments. Every field is a String, including
 * the amount, date, count and total, so parsing and formatting happen outside this class and no
 * value is checked here. The getters are grouped first and the setters after them. All fields
 * start as null.
 */
package com.minozo.epwf.model.data;

import java.io.Serializable;

/**
 * VO Class for Payments Posted And Failed Report.
 */
public class PaymentsPostedAndFailedReportVo implements Serializable{
	/**
	 * Fixed version id; adding or removing fields while keeping 1 relies on default serialization
	 * compatibility.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * The event type appears to tell a posted row from a failed one. No values are fixed here.
	 */
	private String eventType;
	private String billingApplAccountId;
	private String customerType;
	/**
	 * The amount is held as preformatted text, so sorting or summing needs conversion first, for
	 * example "10.50" to BigDecimal.
	 */
	private String paymentAmount;
	private String paymentMethod;
	/**
	 * The date is also text, so its format is whatever the producer wrote.
	 */
	private String postedOrFailedDt;
	private String confirmationNo;
	private String paymentId;
	/**
	 * The account count and total paid are strings too, so "3" and "150.00" are stored exactly as
	 * given.
	 */
	private String countOfAccounts;
	private String totalAmountPaid;
	/**
	 * The approval status and account system code are free text with no enum restriction.
	 */
	private String approvalStatus;
	private String accountSystemCode;
	
	public String getEventType() {
		return eventType;
	}
	public String getBillingApplAccountId() {
		return billingApplAccountId;
	}
	public String getCustomerType() {
		return customerType;
	}
	public String getPaymentAmount() {
		return paymentAmount;
	}
	public String getPaymentMethod() {
		return paymentMethod;
	}
	public String getPostedOrFailedDt() {
		return postedOrFailedDt;
	}
	public String getConfirmationNo() {
		return confirmationNo;
	}
	public String getPaymentId() {
		return paymentId;
	}
	public String getCountOfAccounts() {
		return countOfAccounts;
	}
	public String getTotalAmountPaid() {
		return totalAmountPaid;
	}
	public String getApprovalStatus() {
		return approvalStatus;
	}
	public String getAccountSystemCode() {
		return accountSystemCode;
	}
	
	
	/**
	 * Setters store values as given, with no trimming or null checks.
	 */
	public void setEventType(String eventType) {
		this.eventType = eventType;
	}
	public void setBillingApplAccountId(String billingApplAccountId) {
		this.billingApplAccountId = billingApplAccountId;
	}
	public void setCustomerType(String customerType) {
		this.customerType = customerType;
	}
	public void setPaymentAmount(String paymentAmount) {
		this.paymentAmount = paymentAmount;
	}
	public void setPaymentMethod(String paymentMethod) {
		this.paymentMethod = paymentMethod;
	}
	public void setPostedOrFailedDt(String postedOrFailedDt) {
		this.postedOrFailedDt = postedOrFailedDt;
	}
	public void setConfirmationNo(String confirmationNo) {
		this.confirmationNo = confirmationNo;
	}
	public void setPaymentId(String paymentId) {
		this.paymentId = paymentId;
	}
	public void setCountOfAccounts(String countOfAccounts) {
		this.countOfAccounts = countOfAccounts;
	}
	public void setTotalAmountPaid(String totalAmountPaid) {
		this.totalAmountPaid = totalAmountPaid;
	}
	public void setApprovalStatus(String approvalStatus) {
		this.approvalStatus = approvalStatus;
	}
	public void setAccountSystemCode(String accountSystemCode) {
		this.accountSystemCode = accountSystemCode;
	}
}
