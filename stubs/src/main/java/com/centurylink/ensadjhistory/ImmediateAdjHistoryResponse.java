// Stand-in for the SOAP client of the billing system's adjustment service (ENS AdjustmentWS): the ImmediateAdjHistoryResponse bean.
package com.centurylink.ensadjhistory;

public class ImmediateAdjHistoryResponse implements java.io.Serializable {

	private ErrorInfo error;
	private AdjustmentDetail[] adjustmentDetailList;

	public ErrorInfo getError() {
		return error;
	}

	public void setError(ErrorInfo error) {
		this.error = error;
	}

	public AdjustmentDetail[] getAdjustmentDetailList() {
		return adjustmentDetailList;
	}

	public void setAdjustmentDetailList(AdjustmentDetail[] adjustmentDetailList) {
		this.adjustmentDetailList = adjustmentDetailList;
	}
}
