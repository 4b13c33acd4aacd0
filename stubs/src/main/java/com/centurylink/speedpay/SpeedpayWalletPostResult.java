// Stand-in for the SOAP client of the payment processor (Speedpay): the SpeedpayWalletPostResult bean.
package com.centurylink.speedpay;

/**
 * Equality is identity here, so equal-looking results differ; Axis-generated beans compare all
 * fields in equals and hashCode.
 */
public class SpeedpayWalletPostResult implements java.io.Serializable {

	private SpeedpayTranstype accountType;
	private CustomResultInformation[] customResultInformation;
	private String errorText;
	private String lastFourDigitDebitAccount;
	private SpeedpayPaymentType paymentType;
	private String walletAccountNickName;
	private String walletId;
	private int responseCode;

	public SpeedpayTranstype getAccountType() {
		return accountType;
	}

	public void setAccountType(SpeedpayTranstype accountType) {
		this.accountType = accountType;
	}

	public CustomResultInformation[] getCustomResultInformation() {
		return customResultInformation;
	}

	public void setCustomResultInformation(CustomResultInformation[] customResultInformation) {
		this.customResultInformation = customResultInformation;
	}

	public String getErrorText() {
		return errorText;
	}

	public void setErrorText(String errorText) {
		this.errorText = errorText;
	}

	public String getLastFourDigitDebitAccount() {
		return lastFourDigitDebitAccount;
	}

	public void setLastFourDigitDebitAccount(String lastFourDigitDebitAccount) {
		this.lastFourDigitDebitAccount = lastFourDigitDebitAccount;
	}

	public SpeedpayPaymentType getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(SpeedpayPaymentType paymentType) {
		this.paymentType = paymentType;
	}

	public String getWalletAccountNickName() {
		return walletAccountNickName;
	}

	public void setWalletAccountNickName(String walletAccountNickName) {
		this.walletAccountNickName = walletAccountNickName;
	}

	public String getWalletId() {
		return walletId;
	}

	public void setWalletId(String walletId) {
		this.walletId = walletId;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}
}
