/*
 * Carries the state of a batch run in progress as Strings with plain accessors: job, server and
 * instance names, transaction id, record count and status code.
 */
package com.minozo.epwf.model.admin;

import java.io.Serializable;

public class BatchesInProgressVo implements Serializable{


	private static final long serialVersionUID = 1L;
	private String batchJobName;
	private String runOnServerName;
	private String runOnInstanceName;
	/**
	 * Held as a String here, while FileReportVo holds its batch transaction id as Long.
	 */
	private String batchTransactionId;
	/**
	 * The count is a String, so it is neither parsed nor checked; compared as text, "10" sorts
	 * before "9".
	 */
	private String batchRecordCount;
	private String batchStatusCd;
	
	
	public String getBatchJobName() {
		return batchJobName;
	}
	public void setBatchJobName(String batchJobName) {
		this.batchJobName = batchJobName;
	}
	public String getRunOnServerName() {
		return runOnServerName;
	}
	public void setRunOnServerName(String runOnServerName) {
		this.runOnServerName = runOnServerName;
	}
	public String getRunOnInstanceName() {
		return runOnInstanceName;
	}
	public void setRunOnInstanceName(String runOnInstanceName) {
		this.runOnInstanceName = runOnInstanceName;
	}
	public String getBatchTransactionId() {
		return batchTransactionId;
	}
	public void setBatchTransactionId(String batchTransactionId) {
		this.batchTransactionId = batchTransactionId;
	}
	public String getBatchStatusCd() {
		return batchStatusCd;
	}
	public void setBatchStatusCd(String batchStatusCd) {
		this.batchStatusCd = batchStatusCd;
	}
	public String getBatchRecordCount() {
		return batchRecordCount;
	}
	public void setBatchRecordCount(String batchRecordCount) {
		this.batchRecordCount = batchRecordCount;
	}
		
}
