// Stand-in for the SOAP client of the billing system's adjustment service (ENS AdjustmentWS): the ErrorInfo bean.
package com.centurylink.ensadjhistory;

public class ErrorInfo implements java.io.Serializable {

	private String errorCode;
	private String errorMessage;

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
}
