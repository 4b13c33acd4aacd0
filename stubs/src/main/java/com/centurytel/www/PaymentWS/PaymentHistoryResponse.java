// Stand-in for the SOAP client of the billing system's payment service (ENS PaymentWS): the PaymentHistoryResponse bean.
package com.centurytel.www.PaymentWS;

public class PaymentHistoryResponse implements java.io.Serializable {

	private ErrorInfo error;
	private PaymentDetails[] paymentList;

	public ErrorInfo getError() {
		return error;
	}

	public void setError(ErrorInfo error) {
		this.error = error;
	}

	public PaymentDetails[] getPaymentList() {
		return paymentList;
	}

	public void setPaymentList(PaymentDetails[] paymentList) {
		this.paymentList = paymentList;
	}
}
