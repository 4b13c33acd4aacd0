// Stand-in for the SOAP client of the payment processor (Speedpay): the PaymentRecord bean.
package com.centurylink.speedpay;

/**
 * paymentId plus debit, payment, processed and custom-field details; nested beans and the array
 * are shared, so changes through a getter alter this record.
 */
public class PaymentRecord implements java.io.Serializable {

	private CustomPaymentInformation[] customPaymentInformation;
	private ProcessedPaymentInformation processedPaymentInformation;
	private DebitInformation debitInformation;
	private PaymentInformation paymentInformation;
	private String paymentId;

	public CustomPaymentInformation[] getCustomPaymentInformation() {
		return customPaymentInformation;
	}

	public void setCustomPaymentInformation(CustomPaymentInformation[] customPaymentInformation) {
		this.customPaymentInformation = customPaymentInformation;
	}

	public ProcessedPaymentInformation getProcessedPaymentInformation() {
		return processedPaymentInformation;
	}

	public void setProcessedPaymentInformation(ProcessedPaymentInformation processedPaymentInformation) {
		this.processedPaymentInformation = processedPaymentInformation;
	}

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

	public String getPaymentId() {
		return paymentId;
	}

	public void setPaymentId(String paymentId) {
		this.paymentId = paymentId;
	}
}
