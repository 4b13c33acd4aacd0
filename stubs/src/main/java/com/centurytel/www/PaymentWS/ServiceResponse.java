// Stand-in for the SOAP client of the billing system's payment service (ENS PaymentWS): the ServiceResponse bean.
package com.centurytel.www.PaymentWS;

public class ServiceResponse implements java.io.Serializable {

	private String returnCode;
	private ErrorInfo error;

	public String getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(String returnCode) {
		this.returnCode = returnCode;
	}

	public ErrorInfo getError() {
		return error;
	}

	public void setError(ErrorInfo error) {
		this.error = error;
	}
}
