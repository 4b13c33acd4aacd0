// Stand-in for the SOAP client of the payment processor's extended services (Speedpay): the RecurringScheduleInsertRecord bean.
package com.centurylink.speedpayServices;

/**
 * Equality here is by identity, unlike the Axis-generated bean, whose equals and hashCode compare
 * field by field.
 */
public class RecurringScheduleInsertRecord implements java.io.Serializable {

	private CustomerInformation customerInformation;
	private CustomPaymentInformation[] customPaymentInformation;
	private DebitInformation debitInformation;
	private PaymentProcessingDirections paymentProcessingDirections;
	private RecurringScheduleInformation recurringScheduleInformation;
	private Split[] splits;

	public CustomerInformation getCustomerInformation() {
		return customerInformation;
	}

	public void setCustomerInformation(CustomerInformation customerInformation) {
		this.customerInformation = customerInformation;
	}

	public CustomPaymentInformation[] getCustomPaymentInformation() {
		return customPaymentInformation;
	}

	public void setCustomPaymentInformation(CustomPaymentInformation[] customPaymentInformation) {
		this.customPaymentInformation = customPaymentInformation;
	}

	public DebitInformation getDebitInformation() {
		return debitInformation;
	}

	public void setDebitInformation(DebitInformation debitInformation) {
		this.debitInformation = debitInformation;
	}

	public PaymentProcessingDirections getPaymentProcessingDirections() {
		return paymentProcessingDirections;
	}

	public void setPaymentProcessingDirections(PaymentProcessingDirections paymentProcessingDirections) {
		this.paymentProcessingDirections = paymentProcessingDirections;
	}

	public RecurringScheduleInformation getRecurringScheduleInformation() {
		return recurringScheduleInformation;
	}

	public void setRecurringScheduleInformation(RecurringScheduleInformation recurringScheduleInformation) {
		this.recurringScheduleInformation = recurringScheduleInformation;
	}

	public Split[] getSplits() {
		return splits;
	}

	public void setSplits(Split[] splits) {
		this.splits = splits;
	}
}
