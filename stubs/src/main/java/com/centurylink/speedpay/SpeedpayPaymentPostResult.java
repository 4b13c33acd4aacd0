// Stand-in for the SOAP client of the payment processor (Speedpay): the SpeedpayPaymentPostResult bean.
package com.centurylink.speedpay;

/**
 * Equality is identity here, so two results with the same fields are unequal; Axis-generated beans
 * compare all fields in equals and hashCode.
 */
public class SpeedpayPaymentPostResult implements java.io.Serializable {

	private String paymentId;
	private String referenceId;
	private int responseCode;
	private String resultValue;
	private String errorText;
	private String bankName;
	private String authCode;
	private String achGuaranteeCode;
	private String checkNumber;
	private String feeCheckNumber;
	private String recurringScheduleId;
	private CustomResultInformation[] customResultInformation;

	public String getPaymentId() {
		return paymentId;
	}

	public void setPaymentId(String paymentId) {
		this.paymentId = paymentId;
	}

	public String getReferenceId() {
		return referenceId;
	}

	public void setReferenceId(String referenceId) {
		this.referenceId = referenceId;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public String getResultValue() {
		return resultValue;
	}

	public void setResultValue(String resultValue) {
		this.resultValue = resultValue;
	}

	public String getErrorText() {
		return errorText;
	}

	public void setErrorText(String errorText) {
		this.errorText = errorText;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getAuthCode() {
		return authCode;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	public String getAchGuaranteeCode() {
		return achGuaranteeCode;
	}

	public void setAchGuaranteeCode(String achGuaranteeCode) {
		this.achGuaranteeCode = achGuaranteeCode;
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

	public String getRecurringScheduleId() {
		return recurringScheduleId;
	}

	public void setRecurringScheduleId(String recurringScheduleId) {
		this.recurringScheduleId = recurringScheduleId;
	}

	public CustomResultInformation[] getCustomResultInformation() {
		return customResultInformation;
	}

	public void setCustomResultInformation(CustomResultInformation[] customResultInformation) {
		this.customResultInformation = customResultInformation;
	}
}
