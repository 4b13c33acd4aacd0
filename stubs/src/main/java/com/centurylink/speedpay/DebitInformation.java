// Stand-in for the SOAP client of the payment processor (Speedpay): the DebitInformation bean.
package com.centurylink.speedpay;

import java.util.Calendar;

/**
 * Debit details bean; expDate is a mutable Calendar kept by reference, so changing the caller's
 * object after setExpDate changes this bean too. Unset booleans read false.
 */
public class DebitInformation implements java.io.Serializable {

	private SpeedpayPaymentType paymentType;
	private SpeedpayTranstype transtype;
	private String debitAccount;
	private String debitRouting;
	private boolean retrieveWallet;
	private boolean skipCcOverAtm;
	private String feeCheckNumber;
	private Calendar expDate;

	public SpeedpayPaymentType getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(SpeedpayPaymentType paymentType) {
		this.paymentType = paymentType;
	}

	public SpeedpayTranstype getTranstype() {
		return transtype;
	}

	public void setTranstype(SpeedpayTranstype transtype) {
		this.transtype = transtype;
	}

	public String getDebitAccount() {
		return debitAccount;
	}

	public void setDebitAccount(String debitAccount) {
		this.debitAccount = debitAccount;
	}

	public String getDebitRouting() {
		return debitRouting;
	}

	public void setDebitRouting(String debitRouting) {
		this.debitRouting = debitRouting;
	}

	public boolean getRetrieveWallet() {
		return retrieveWallet;
	}

	public void setRetrieveWallet(boolean retrieveWallet) {
		this.retrieveWallet = retrieveWallet;
	}

	public boolean getSkipCcOverAtm() {
		return skipCcOverAtm;
	}

	public void setSkipCcOverAtm(boolean skipCcOverAtm) {
		this.skipCcOverAtm = skipCcOverAtm;
	}

	public String getFeeCheckNumber() {
		return feeCheckNumber;
	}

	public void setFeeCheckNumber(String feeCheckNumber) {
		this.feeCheckNumber = feeCheckNumber;
	}

	public Calendar getExpDate() {
		return expDate;
	}

	public void setExpDate(Calendar expDate) {
		this.expDate = expDate;
	}
}
