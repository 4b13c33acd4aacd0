// Stand-in for the SOAP client of the order system's product update service (OES): the ServiceResponse bean.
package com.minozo.www.XMLSchema.BIM;

/**
 * Fields and accessors only: equals is identity here, while the SOAP client's bean compares field
 * by field.
 */
public class ServiceResponse implements java.io.Serializable {

	private String errorCode;
	private String userMessage;
	private String srcSystem;
	private String severityLevel;
	private String transactionStatus;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getUserMessage() {
		return userMessage;
	}

	public void setUserMessage(String userMessage) {
		this.userMessage = userMessage;
	}

	public String getSrcSystem() {
		return srcSystem;
	}

	public void setSrcSystem(String srcSystem) {
		this.srcSystem = srcSystem;
	}

	public String getSeverityLevel() {
		return severityLevel;
	}

	public void setSeverityLevel(String severityLevel) {
		this.severityLevel = severityLevel;
	}

	public String getTransactionStatus() {
		return transactionStatus;
	}

	public void setTransactionStatus(String transactionStatus) {
		this.transactionStatus = transactionStatus;
	}
}
