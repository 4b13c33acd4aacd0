// Stand-in for the SOAP client of the billing system's customer service (ENS CustomerWS): the CustomerDetailsRequest bean.
package com.centurytel.www.CustomerWS;

public class CustomerDetailsRequest implements java.io.Serializable {

	private String ban;
	private SecurityInfo securityInfo;
	private boolean entityLevelFlag;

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

	public boolean getEntityLevelFlag() {
		return entityLevelFlag;
	}

	public void setEntityLevelFlag(boolean entityLevelFlag) {
		this.entityLevelFlag = entityLevelFlag;
	}
}
