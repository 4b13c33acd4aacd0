// Stand-in for the SOAP client of the payment processor (Speedpay): the WalletResult bean.
package com.centurylink.speedpay;

/**
 * Equality is identity here; Axis-generated beans compare all fields.
 */
public class WalletResult implements java.io.Serializable {

	private WalletRecord[] walletRecord;
	private String errorText;
	private int responseCode;

	public WalletRecord[] getWalletRecord() {
		return walletRecord;
	}

	public void setWalletRecord(WalletRecord[] walletRecord) {
		this.walletRecord = walletRecord;
	}

	public String getErrorText() {
		return errorText;
	}

	public void setErrorText(String errorText) {
		this.errorText = errorText;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}
}
