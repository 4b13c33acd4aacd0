// Stand-in for the SOAP client of the billing system's payment service (ENS PaymentWS): the ServiceResponse bean.
package com.centurytel.www.PaymentWS;

public class ServiceResponse implements java.io.Serializable {

	private int returnCode;
	private ErrorInfo error;

	public int getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}

	public ErrorInfo getError() {
		return error;
	}

	public void setError(ErrorInfo error) {
		this.error = error;
	}
}
