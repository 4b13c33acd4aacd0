// Stand-in for the SOAP client of the billing system's adjustment service (ENS AdjustmentWS): the ImmediateAdjHistoryRequest bean.
package com.centurylink.ensadjhistory;

/**
 * The adjustment stub reads only ban, via String.valueOf, so a null ban becomes the lookup key
 * "null".
 */
public class ImmediateAdjHistoryRequest implements java.io.Serializable {

	private String startBillSeqNum;
	private String billCount;
	private String ban;
	private SecurityInfo securityInfo;

	public String getStartBillSeqNum() {
		return startBillSeqNum;
	}

	public void setStartBillSeqNum(String startBillSeqNum) {
		this.startBillSeqNum = startBillSeqNum;
	}

	public String getBillCount() {
		return billCount;
	}

	public void setBillCount(String billCount) {
		this.billCount = billCount;
	}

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
