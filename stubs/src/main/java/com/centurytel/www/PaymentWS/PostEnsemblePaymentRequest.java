// Stand-in for the SOAP client of the billing system's payment service (ENS PaymentWS): the PostEnsemblePaymentRequest bean.
package com.centurytel.www.PaymentWS;

import java.util.Calendar;

public class PostEnsemblePaymentRequest implements java.io.Serializable {

	private SecurityInfo securityInfo;
	private Double amount;
	private String ban;
	private String paymentId;
	private String postType;
	private String paymentOperatorId;
	private String originalPaymentId;
	private String reasonCode;
	private String paymentSourceId;
	private String paymentMethod;
	private String cardNo4;
	private String bankAcctNo4;
	private Calendar paymentDate;

	public SecurityInfo getSecurityInfo() {
		return securityInfo;
	}

	public void setSecurityInfo(SecurityInfo securityInfo) {
		this.securityInfo = securityInfo;
	}

	public Double getAmount() {
		return amount;
	}

	public void setAmount(Double amount) {
		this.amount = amount;
	}

	public String getBan() {
		return ban;
	}

	public void setBan(String ban) {
		this.ban = ban;
	}

	public String getPaymentId() {
		return paymentId;
	}

	public void setPaymentId(String paymentId) {
		this.paymentId = paymentId;
	}

	public String getPostType() {
		return postType;
	}

	public void setPostType(String postType) {
		this.postType = postType;
	}

	public String getPaymentOperatorId() {
		return paymentOperatorId;
	}

	public void setPaymentOperatorId(String paymentOperatorId) {
		this.paymentOperatorId = paymentOperatorId;
	}

	public String getOriginalPaymentId() {
		return originalPaymentId;
	}

	public void setOriginalPaymentId(String originalPaymentId) {
		this.originalPaymentId = originalPaymentId;
	}

	public String getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(String reasonCode) {
		this.reasonCode = reasonCode;
	}

	public String getPaymentSourceId() {
		return paymentSourceId;
	}

	public void setPaymentSourceId(String paymentSourceId) {
		this.paymentSourceId = paymentSourceId;
	}

	public String getPaymentMethod() {
		return paymentMethod;
	}

	public void setPaymentMethod(String paymentMethod) {
		this.paymentMethod = paymentMethod;
	}

	public String getCardNo4() {
		return cardNo4;
	}

	public void setCardNo4(String cardNo4) {
		this.cardNo4 = cardNo4;
	}

	public String getBankAcctNo4() {
		return bankAcctNo4;
	}

	public void setBankAcctNo4(String bankAcctNo4) {
		this.bankAcctNo4 = bankAcctNo4;
	}

	public Calendar getPaymentDate() {
		return paymentDate;
	}

	public void setPaymentDate(Calendar paymentDate) {
		this.paymentDate = paymentDate;
	}
}
