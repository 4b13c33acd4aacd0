// Stand-in for the SOAP client of the account system's customer service (DVAR): the DvarWebServiceResponse bean.
package com.centurylink.dvar.webservice.customermgmt.serviceTypes;

public class DvarWebServiceResponse implements java.io.Serializable {

	private String response;

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}
}
