// Stand-in for the SOAP client of the payment processor (Speedpay): the PaymentRefundRecord bean.
package com.centurylink.speedpay;

/**
 * Equality is identity here; Axis-generated beans compare all fields in equals.
 */
public class PaymentRefundRecord implements java.io.Serializable {

	private DebitInformation debitInformation;
	private PaymentInformation paymentInformation;
	private String originalPaymentId;

	public DebitInformation getDebitInformation() {
		return debitInformation;
	}

	public void setDebitInformation(DebitInformation debitInformation) {
		this.debitInformation = debitInformation;
	}

	public PaymentInformation getPaymentInformation() {
		return paymentInformation;
	}

	public void setPaymentInformation(PaymentInformation paymentInformation) {
		this.paymentInformation = paymentInformation;
	}

	public String getOriginalPaymentId() {
		return originalPaymentId;
	}

	public void setOriginalPaymentId(String originalPaymentId) {
		this.originalPaymentId = originalPaymentId;
	}
}
