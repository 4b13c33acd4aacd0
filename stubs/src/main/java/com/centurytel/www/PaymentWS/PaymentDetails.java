// Stand-in for the SOAP client of the billing system's payment service (ENS PaymentWS): the PaymentDetails bean.
package com.centurytel.www.PaymentWS;

/**
 * Keeps Object's identity equals and hashCode, unlike Axis-generated beans, which compare and hash
 * field by field, so two postings with the same fields are unequal.
 */
public class PaymentDetails implements java.io.Serializable {

	private String amountPaid;
	private String datePaid;
	private String paymentMethod;
	private String postDate;
	private String source;
	private String paymentID;
	private String sumActvAmt;
	private String billDate;
	private String billSeqNumber;
	private String currentBalance;
	private String totalDue;

	public String getAmountPaid() {
		return amountPaid;
	}

	public void setAmountPaid(String amountPaid) {
		this.amountPaid = amountPaid;
	}

	public String getDatePaid() {
		return datePaid;
	}

	public void setDatePaid(String datePaid) {
		this.datePaid = datePaid;
	}

	public String getPaymentMethod() {
		return paymentMethod;
	}

	public void setPaymentMethod(String paymentMethod) {
		this.paymentMethod = paymentMethod;
	}

	public String getPostDate() {
		return postDate;
	}

	public void setPostDate(String postDate) {
		this.postDate = postDate;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getPaymentID() {
		return paymentID;
	}

	public void setPaymentID(String paymentID) {
		this.paymentID = paymentID;
	}

	public String getSumActvAmt() {
		return sumActvAmt;
	}

	public void setSumActvAmt(String sumActvAmt) {
		this.sumActvAmt = sumActvAmt;
	}

	public String getBillDate() {
		return billDate;
	}

	public void setBillDate(String billDate) {
		this.billDate = billDate;
	}

	public String getBillSeqNumber() {
		return billSeqNumber;
	}

	public void setBillSeqNumber(String billSeqNumber) {
		this.billSeqNumber = billSeqNumber;
	}

	public String getCurrentBalance() {
		return currentBalance;
	}

	public void setCurrentBalance(String currentBalance) {
		this.currentBalance = currentBalance;
	}

	public String getTotalDue() {
		return totalDue;
	}

	public void setTotalDue(String totalDue) {
		this.totalDue = totalDue;
	}
}
