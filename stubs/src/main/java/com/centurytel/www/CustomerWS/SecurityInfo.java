// Stand-in for the SOAP client of the billing system's customer service (ENS CustomerWS): the SecurityInfo bean.
package com.centurytel.www.CustomerWS;

/**
 * Keeps Object's equals and hashCode, unlike Axis-generated beans, which compare by fields.
 */
public class SecurityInfo implements java.io.Serializable {

	private String application;
	private String environment;
	private String operatorId;
	private String password;

	public String getApplication() {
		return application;
	}

	public void setApplication(String application) {
		this.application = application;
	}

	public String getEnvironment() {
		return environment;
	}

	public void setEnvironment(String environment) {
		this.environment = environment;
	}

	public String getOperatorId() {
		return operatorId;
	}

	public void setOperatorId(String operatorId) {
		this.operatorId = operatorId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
