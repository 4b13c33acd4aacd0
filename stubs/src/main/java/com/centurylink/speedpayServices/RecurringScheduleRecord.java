// Stand-in for the SOAP client of the payment processor's extended services (Speedpay): the RecurringScheduleRecord bean.
package com.centurylink.speedpayServices;

/**
 * Equality here is by identity, unlike the Axis-generated bean, whose equals and hashCode compare
 * field by field.
 */
public class RecurringScheduleRecord implements java.io.Serializable {

	private RecurringScheduleInformation recurringScheduleInformation;
	private CustomerInformation customerInformation;
	private DebitInformation debitInformation;
	private String recurringScheduleId;

	public RecurringScheduleInformation getRecurringScheduleInformation() {
		return recurringScheduleInformation;
	}

	public void setRecurringScheduleInformation(RecurringScheduleInformation recurringScheduleInformation) {
		this.recurringScheduleInformation = recurringScheduleInformation;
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

	public String getRecurringScheduleId() {
		return recurringScheduleId;
	}

	public void setRecurringScheduleId(String recurringScheduleId) {
		this.recurringScheduleId = recurringScheduleId;
	}
}
