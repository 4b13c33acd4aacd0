/*
 * Carries the text fields of one batch job run (job name, server and instance names, start, end
 * and next-run times, a current-instance attribute text and a creating user name) through plain
 * getters and setters with no validation or conversion.
 */
package com.minozo.epwf.model.admin;

import java.io.Serializable;

public class BatchJobsSearchVo implements Serializable {
	
	/**
	 * Set explicitly so Java serialization keeps accepting stored or transmitted instances as long
	 * as the field set stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String batchJobName;
	private String runOnServerName;
	private String runOnInstanceName;
	/**
	 * Times are held as String, so whatever format the caller supplies is kept as is, and nothing
	 * here parses them or orders them by time.
	 */
	private String jobInstanceStrtDttm;
	private String jobInstanceEndDttm;
	private String currInstanceAttrTxt;
	private String jobNextRunDttm;
	private String createdUserNm;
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
	public String getJobInstanceStrtDttm() {
		return jobInstanceStrtDttm;
	}
	public void setJobInstanceStrtDttm(String jobInstanceStrtDttm) {
		this.jobInstanceStrtDttm = jobInstanceStrtDttm;
	}
	public String getJobInstanceEndDttm() {
		return jobInstanceEndDttm;
	}
	public void setJobInstanceEndDttm(String jobInstanceEndDttm) {
		this.jobInstanceEndDttm = jobInstanceEndDttm;
	}
	public String getCurrInstanceAttrTxt() {
		return currInstanceAttrTxt;
	}
	public void setCurrInstanceAttrTxt(String currInstanceAttrTxt) {
		this.currInstanceAttrTxt = currInstanceAttrTxt;
	}
	public String getJobNextRunDttm() {
		return jobNextRunDttm;
	}
	public void setJobNextRunDttm(String jobNextRunDttm) {
		this.jobNextRunDttm = jobNextRunDttm;
	}
	public String getCreatedUserNm() {
		return createdUserNm;
	}
	public void setCreatedUserNm(String createdUserNm) {
		this.createdUserNm = createdUserNm;
	}
	
}
