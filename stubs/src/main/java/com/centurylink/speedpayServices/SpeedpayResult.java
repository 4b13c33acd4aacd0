// Stand-in for the SOAP client of the payment processor's extended services (Speedpay): the SpeedpayResult bean.
package com.centurylink.speedpayServices;

/**
 * Keeps Object's equals and hashCode, unlike Axis-generated beans, which compare by fields.
 */
public class SpeedpayResult implements java.io.Serializable {

	private String referenceId;
	private int responseCode;
	private String resultValue;
	private String errorText;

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
}
