// Stand-in for the SOAP client of the account system's customer service (DVAR): the DvarWebServiceRequest bean.
package com.centurylink.dvar.webservice.customermgmt.serviceTypes;

public class DvarWebServiceRequest implements java.io.Serializable {

	private String serviceName;
	private String serviceDetail;

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getServiceDetail() {
		return serviceDetail;
	}

	public void setServiceDetail(String serviceDetail) {
		this.serviceDetail = serviceDetail;
	}
}
