// Stand-in for the SOAP client of the billing system's adjustment service (ENS AdjustmentWS): the AdjustmentDetail bean.
package com.centurylink.ensadjhistory;

public class AdjustmentDetail implements java.io.Serializable {

	private String adjCreateDate;
	private String adjAmount;
	private String billSeqNumber;

	public String getAdjCreateDate() {
		return adjCreateDate;
	}

	public void setAdjCreateDate(String adjCreateDate) {
		this.adjCreateDate = adjCreateDate;
	}

	public String getAdjAmount() {
		return adjAmount;
	}

	public void setAdjAmount(String adjAmount) {
		this.adjAmount = adjAmount;
	}

	public String getBillSeqNumber() {
		return billSeqNumber;
	}

	public void setBillSeqNumber(String billSeqNumber) {
		this.billSeqNumber = billSeqNumber;
	}
}
