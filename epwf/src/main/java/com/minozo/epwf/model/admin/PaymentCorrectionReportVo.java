/*
 * Holds one row of a payment correction report: the payment id, processing date and amount, the
 * billing application code and id before and after the correction, who made it, when and why, the
 * current payment status, input channel, method code and masked account number. A separate record
 * count travels with the row and is set by whoever builds it. Every field has a plain getter and
 * setter with no checks.
 */
package com.minozo.epwf.model.admin;

import java.io.Serializable;

public class PaymentCorrectionReportVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long pmtId;
	private String pmtProcessDt;
	private Double pmtAmt;
	/**
	 * Old and new values are kept as independent pairs; nothing here requires them to differ or to
	 * be set together.
	 */
	private String oldBillingAppCd;
	private String newBillingAppCd;
	private String oldBillingAppId;
	private String newBillingAppId;
	private String updatedBy;
	/**
	 * Both dates are Strings, so the format is whatever the filler supplies, and no parsing
	 * happens here.
	 */
	private String updatedOn;
	private String reason;
	private String currPmtStatus;
	private String inputChannelId;
	private String pmtMethodCd;
	private String maskPmtAcctNum;
	/**
	 * Primitive long, so it reads 0 until set, unlike the boxed pmtId and pmtAmt, which read null.
	 */
	private long pmtCorrectionRecCount;

	public Long getPmtId() {
		return pmtId;
	}

	public void setPmtId(Long pmtId) {
		this.pmtId = pmtId;
	}

	public String getPmtProcessDt() {
		return pmtProcessDt;
	}

	public void setPmtProcessDt(String pmtProcessDt) {
		this.pmtProcessDt = pmtProcessDt;
	}

	/**
	 * Returns null when unset; unboxing that into a double throws NullPointerException.
	 */
	public Double getPmtAmt() {
		return pmtAmt;
	}

	public void setPmtAmt(Double pmtAmt) {
		this.pmtAmt = pmtAmt;
	}

	public String getOldBillingAppCd() {
		return oldBillingAppCd;
	}

	public void setOldBillingAppCd(String oldBillingAppCd) {
		this.oldBillingAppCd = oldBillingAppCd;
	}

	public String getNewBillingAppCd() {
		return newBillingAppCd;
	}

	public void setNewBillingAppCd(String newBillingAppCd) {
		this.newBillingAppCd = newBillingAppCd;
	}

	public String getOldBillingAppId() {
		return oldBillingAppId;
	}

	public void setOldBillingAppId(String oldBillingAppId) {
		this.oldBillingAppId = oldBillingAppId;
	}

	public String getNewBillingAppId() {
		return newBillingAppId;
	}

	public void setNewBillingAppId(String newBillingAppId) {
		this.newBillingAppId = newBillingAppId;
	}

	public String getUpdatedBy() {
		return updatedBy;
	}

	public void setUpdatedBy(String updatedBy) {
		this.updatedBy = updatedBy;
	}

	public String getUpdatedOn() {
		return updatedOn;
	}

	public void setUpdatedOn(String updatedOn) {
		this.updatedOn = updatedOn;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getCurrPmtStatus() {
		return currPmtStatus;
	}

	public void setCurrPmtStatus(String currPmtStatus) {
		this.currPmtStatus = currPmtStatus;
	}

	public String getInputChannelId() {
		return inputChannelId;
	}

	public void setInputChannelId(String inputChannelId) {
		this.inputChannelId = inputChannelId;
	}

	public String getPmtMethodCd() {
		return pmtMethodCd;
	}

	public void setPmtMethodCd(String pmtMethodCd) {
		this.pmtMethodCd = pmtMethodCd;
	}

	public String getMaskPmtAcctNum() {
		return maskPmtAcctNum;
	}

	public void setMaskPmtAcctNum(String maskPmtAcctNum) {
		this.maskPmtAcctNum = maskPmtAcctNum;
	}

	public long getPmtCorrectionRecCount() {
		return pmtCorrectionRecCount;
	}

	public void setPmtCorrectionRecCount(long pmtCorrectionRecCount) {
		this.pmtCorrectionRecCount = pmtCorrectionRecCount;
	}

}
