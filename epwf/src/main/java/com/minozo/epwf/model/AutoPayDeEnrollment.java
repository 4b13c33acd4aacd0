/*
 * Plain serializable holder for one row of the de-enrollment report. It carries no JPA mapping, so
 * whoever builds it fills it through the setters, and any field left unset stays null. Every
 * numeric field uses a wrapper type rather than a primitive, so a missing value reads as null
 * instead of zero.
 */
package com.minozo.epwf.model;

import java.io.Serializable;
import java.util.Date;

/**
 * One payment to report in the auto-pay de-enrollment file.
 */
public class AutoPayDeEnrollment implements Serializable {

	/**
	 * The fixed id keeps earlier serialized forms readable after a recompile, as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private Long paymentId;
	private Long sourceSystemTransactionId;
	private String billingApplicationCd;
	private String billingApplicationAccntId;
	private String paymentStatusCd;
	/**
	 * A Double, so a payment with no amount reads as null. Unboxing it into a double would throw
	 * NullPointerException.
	 */
	private Double paymentAmt;
	/**
	 * The Date is stored as given, with no copy, so later changes to the caller's Date object show
	 * through here.
	 */
	private Date paymentProcessDt;
	private String customerName;
	private String cardType;
	/**
	 * Kept exactly as given; nothing in this class checks its length or content.
	 */
	private String fourDigcrdNum;
	private String errorCd;
	private String errorMsg;
	/**
	 * A free-form string; this class puts no rule on its values.
	 */
	private String signUpIndicator;

	public Long getPaymentId() {
		return paymentId;
	}

	public void setPaymentId(Long paymentId) {
		this.paymentId = paymentId;
	}

	public Long getSourceSystemTransactionId() {
		return sourceSystemTransactionId;
	}

	public void setSourceSystemTransactionId(Long sourceSystemTransactionId) {
		this.sourceSystemTransactionId = sourceSystemTransactionId;
	}

	public String getBillingApplicationCd() {
		return billingApplicationCd;
	}

	public void setBillingApplicationCd(String billingApplicationCd) {
		this.billingApplicationCd = billingApplicationCd;
	}

	public String getBillingApplicationAccntId() {
		return billingApplicationAccntId;
	}

	public void setBillingApplicationAccntId(String billingApplicationAccntId) {
		this.billingApplicationAccntId = billingApplicationAccntId;
	}

	public String getPaymentStatusCd() {
		return paymentStatusCd;
	}

	public void setPaymentStatusCd(String paymentStatusCd) {
		this.paymentStatusCd = paymentStatusCd;
	}

	public Double getPaymentAmt() {
		return paymentAmt;
	}

	public void setPaymentAmt(Double paymentAmt) {
		this.paymentAmt = paymentAmt;
	}

	public Date getPaymentProcessDt() {
		return paymentProcessDt;
	}

	public void setPaymentProcessDt(Date paymentProcessDt) {
		this.paymentProcessDt = paymentProcessDt;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getFourDigcrdNum() {
		return fourDigcrdNum;
	}

	public void setFourDigcrdNum(String fourDigcrdNum) {
		this.fourDigcrdNum = fourDigcrdNum;
	}

	public String getErrorCd() {
		return errorCd;
	}

	public void setErrorCd(String errorCd) {
		this.errorCd = errorCd;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public String getSignUpIndicator() {
		return signUpIndicator;
	}

	public void setSignUpIndicator(String signUpIndicator) {
		this.signUpIndicator = signUpIndicator;
	}
}
