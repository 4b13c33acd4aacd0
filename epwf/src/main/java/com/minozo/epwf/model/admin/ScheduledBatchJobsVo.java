/*
 * Describes one scheduled batch job by its name, the server and instance it runs on, and its next
 * run time. The run time is a plain String that this class neither parses nor validates. Instances
 * are serializable with a fixed serialVersionUID of 1.
 */
package com.minozo.epwf.model.admin;

import java.io.Serializable;

public class ScheduledBatchJobsVo implements Serializable
{	
	private static final long serialVersionUID = 1L;
	private String batchJobName;
	private String runOnServerName;	
	private String runOnInstanceName;	
	private String jobNextRunDttm;
	
	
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
	public String getJobNextRunDttm() {
		return jobNextRunDttm;
	}
	public void setJobNextRunDttm(String jobNextRunDttm) {
		this.jobNextRunDttm = jobNextRunDttm;
	}
	
}
