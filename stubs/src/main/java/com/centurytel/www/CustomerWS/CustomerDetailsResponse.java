// Stand-in for the SOAP client of the billing system's customer service (ENS CustomerWS): the CustomerDetailsResponse bean.
package com.centurytel.www.CustomerWS;

public class CustomerDetailsResponse implements java.io.Serializable {

	private int returnCode;
	private CustomerDetails customerDetails;
	private ErrorInfo error;

	public int getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}

	public CustomerDetails getCustomerDetails() {
		return customerDetails;
	}

	public void setCustomerDetails(CustomerDetails customerDetails) {
		this.customerDetails = customerDetails;
	}

	public ErrorInfo getError() {
		return error;
	}

	public void setError(ErrorInfo error) {
		this.error = error;
	}
}
