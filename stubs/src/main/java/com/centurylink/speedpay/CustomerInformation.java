// Stand-in for the SOAP client of the payment processor (Speedpay): the CustomerInformation bean.
package com.centurylink.speedpay;

/**
 * Four payer strings, stored by setters unchecked, so null or blank values pass through.
 */
public class CustomerInformation implements java.io.Serializable {

	private String creditAccount;
	private String debitName;
	private String creditZip;
	private String debitZip;

	public String getCreditAccount() {
		return creditAccount;
	}

	public void setCreditAccount(String creditAccount) {
		this.creditAccount = creditAccount;
	}

	public String getDebitName() {
		return debitName;
	}

	public void setDebitName(String debitName) {
		this.debitName = debitName;
	}

	public String getCreditZip() {
		return creditZip;
	}

	public void setCreditZip(String creditZip) {
		this.creditZip = creditZip;
	}

	public String getDebitZip() {
		return debitZip;
	}

	public void setDebitZip(String debitZip) {
		this.debitZip = debitZip;
	}
}
