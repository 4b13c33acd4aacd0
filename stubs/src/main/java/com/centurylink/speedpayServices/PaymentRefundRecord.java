// Stand-in for the SOAP client of the payment processor's extended services (Speedpay): the PaymentRefundRecord bean.
package com.centurylink.speedpayServices;

/**
 * Equality here is by identity, unlike the Axis-generated bean, whose equals and hashCode compare
 * field by field.
 */
public class PaymentRefundRecord implements java.io.Serializable {

	private String originalPaymentId;
	private CustomerInformation customerInformation;
	private DebitInformation debitInformation;
	private PaymentInformation paymentInformation;
	private CustomPaymentInformation[] customPaymentInformation;
	private PaymentProcessingDirections paymentProcessingDirections;
	private Split[] splits;

	public String getOriginalPaymentId() {
		return originalPaymentId;
	}

	public void setOriginalPaymentId(String originalPaymentId) {
		this.originalPaymentId = originalPaymentId;
	}

	public CustomerInformation getCustomerInformation() {
		return customerInformation;
	}

	public void setCustomerInformation(CustomerInformation customerInformation) {
		this.customerInformation = customerInformation;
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

	public CustomPaymentInformation[] getCustomPaymentInformation() {
		return customPaymentInformation;
	}

	public void setCustomPaymentInformation(CustomPaymentInformation[] customPaymentInformation) {
		this.customPaymentInformation = customPaymentInformation;
	}

	public PaymentProcessingDirections getPaymentProcessingDirections() {
		return paymentProcessingDirections;
	}

	public void setPaymentProcessingDirections(PaymentProcessingDirections paymentProcessingDirections) {
		this.paymentProcessingDirections = paymentProcessingDirections;
	}

	public Split[] getSplits() {
		return splits;
	}

	public void setSplits(Split[] splits) {
		this.splits = splits;
	}
}
