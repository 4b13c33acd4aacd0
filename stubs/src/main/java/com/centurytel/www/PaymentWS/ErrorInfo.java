// Stand-in for the SOAP client of the billing system's payment service (ENS PaymentWS): the ErrorInfo bean.
package com.centurytel.www.PaymentWS;

public class ErrorInfo implements java.io.Serializable {

	private String errorCode;
	private String errorMessage;
	private String severity;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getSeverity() {
		return severity;
	}

	public void setSeverity(String severity) {
		this.severity = severity;
	}
}
