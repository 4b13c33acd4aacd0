// Stand-in for the SOAP client of the payment processor (Speedpay): the ProcessedPaymentInformation bean.
package com.centurylink.speedpay;

import java.util.Calendar;

/**
 * Equality is identity here; Axis-generated beans compare all fields in equals.
 */
public class ProcessedPaymentInformation implements java.io.Serializable {

	private Calendar paymentActuatedDate;
	private Calendar paymentEnteredDate;
	private String creditcardAuthNumber;

	public Calendar getPaymentActuatedDate() {
		return paymentActuatedDate;
	}

	public void setPaymentActuatedDate(Calendar paymentActuatedDate) {
		this.paymentActuatedDate = paymentActuatedDate;
	}

	public Calendar getPaymentEnteredDate() {
		return paymentEnteredDate;
	}

	public void setPaymentEnteredDate(Calendar paymentEnteredDate) {
		this.paymentEnteredDate = paymentEnteredDate;
	}

	public String getCreditcardAuthNumber() {
		return creditcardAuthNumber;
	}

	public void setCreditcardAuthNumber(String creditcardAuthNumber) {
		this.creditcardAuthNumber = creditcardAuthNumber;
	}
}
