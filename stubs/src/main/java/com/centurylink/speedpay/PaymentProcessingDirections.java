// Stand-in for the SOAP client of the payment processor (Speedpay): the PaymentProcessingDirections bean.
package com.centurylink.speedpay;

/**
 * Eight processing-direction strings stored exactly as set; nothing here checks format, length or
 * null.
 */
public class PaymentProcessingDirections implements java.io.Serializable {

	private String creditSiteId;
	private String creditInstId;
	private String payeecode;
	private String terminalType;
	private String referenceId;
	private String track2Data;
	private String pinData;
	private String entryBatchNumber;

	public String getCreditSiteId() {
		return creditSiteId;
	}

	public void setCreditSiteId(String creditSiteId) {
		this.creditSiteId = creditSiteId;
	}

	public String getCreditInstId() {
		return creditInstId;
	}

	public void setCreditInstId(String creditInstId) {
		this.creditInstId = creditInstId;
	}

	public String getPayeecode() {
		return payeecode;
	}

	public void setPayeecode(String payeecode) {
		this.payeecode = payeecode;
	}

	public String getTerminalType() {
		return terminalType;
	}

	public void setTerminalType(String terminalType) {
		this.terminalType = terminalType;
	}

	public String getReferenceId() {
		return referenceId;
	}

	public void setReferenceId(String referenceId) {
		this.referenceId = referenceId;
	}

	public String getTrack2Data() {
		return track2Data;
	}

	public void setTrack2Data(String track2Data) {
		this.track2Data = track2Data;
	}

	public String getPinData() {
		return pinData;
	}

	public void setPinData(String pinData) {
		this.pinData = pinData;
	}

	public String getEntryBatchNumber() {
		return entryBatchNumber;
	}

	public void setEntryBatchNumber(String entryBatchNumber) {
		this.entryBatchNumber = entryBatchNumber;
	}
}
