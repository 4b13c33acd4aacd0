// Stand-in for the SOAP client of the billing system's payment service (ENS PaymentWS): the PaymentHistoryRequest bean.
package com.centurytel.www.PaymentWS;

public class PaymentHistoryRequest implements java.io.Serializable {

	private String ban;
	private SecurityInfo securityInfo;

	public String getBan() {
		return ban;
	}

	public void setBan(String ban) {
		this.ban = ban;
	}

	public SecurityInfo getSecurityInfo() {
		return securityInfo;
	}

	public void setSecurityInfo(SecurityInfo securityInfo) {
		this.securityInfo = securityInfo;
	}
}
