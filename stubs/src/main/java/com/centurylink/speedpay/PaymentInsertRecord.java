// Stand-in for the SOAP client of the payment processor (Speedpay): the PaymentInsertRecord bean.
package com.centurylink.speedpay;

/**
 * Groups one payment's customer, debit, payment and processing beans with custom-field and split
 * arrays; arrays are stored by reference, not copied, and unset parts stay null.
 */
public class PaymentInsertRecord implements java.io.Serializable {

	private CustomerInformation customerInformation;
	private DebitInformation debitInformation;
	private CustomPaymentInformation[] customPaymentInformation;
	private PaymentInformation paymentInformation;
	private PaymentProcessingDirections paymentProcessingDirections;
	private Split[] splits;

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

	public CustomPaymentInformation[] getCustomPaymentInformation() {
		return customPaymentInformation;
	}

	public void setCustomPaymentInformation(CustomPaymentInformation[] customPaymentInformation) {
		this.customPaymentInformation = customPaymentInformation;
	}

	public PaymentInformation getPaymentInformation() {
		return paymentInformation;
	}

	public void setPaymentInformation(PaymentInformation paymentInformation) {
		this.paymentInformation = paymentInformation;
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
