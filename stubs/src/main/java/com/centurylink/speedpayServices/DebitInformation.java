// Stand-in for the SOAP client of the payment processor's extended services (Speedpay): the DebitInformation bean.
package com.centurylink.speedpayServices;

import java.util.Calendar;

/**
 * Equality here is by identity, unlike the Axis-generated bean, whose equals and hashCode compare
 * field by field.
 */
public class DebitInformation implements java.io.Serializable {

	private SpeedpayPaymentType paymentType;
	private String debitRouting;
	private String debitAccount;
	private Calendar expDate;
	private String cvv;
	private String checkNumber;
	private String feeCheckNumber;
	private SpeedpayTranstype transtype;
	private boolean skipCcOverAtm;

	public SpeedpayPaymentType getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(SpeedpayPaymentType paymentType) {
		this.paymentType = paymentType;
	}

	public String getDebitRouting() {
		return debitRouting;
	}

	public void setDebitRouting(String debitRouting) {
		this.debitRouting = debitRouting;
	}

	public String getDebitAccount() {
		return debitAccount;
	}

	public void setDebitAccount(String debitAccount) {
		this.debitAccount = debitAccount;
	}

	public Calendar getExpDate() {
		return expDate;
	}

	public void setExpDate(Calendar expDate) {
		this.expDate = expDate;
	}

	public String getCvv() {
		return cvv;
	}

	public void setCvv(String cvv) {
		this.cvv = cvv;
	}

	public String getCheckNumber() {
		return checkNumber;
	}

	public void setCheckNumber(String checkNumber) {
		this.checkNumber = checkNumber;
	}

	public String getFeeCheckNumber() {
		return feeCheckNumber;
	}

	public void setFeeCheckNumber(String feeCheckNumber) {
		this.feeCheckNumber = feeCheckNumber;
	}

	public SpeedpayTranstype getTranstype() {
		return transtype;
	}

	public void setTranstype(SpeedpayTranstype transtype) {
		this.transtype = transtype;
	}

	public boolean getSkipCcOverAtm() {
		return skipCcOverAtm;
	}

	public void setSkipCcOverAtm(boolean skipCcOverAtm) {
		this.skipCcOverAtm = skipCcOverAtm;
	}
}
