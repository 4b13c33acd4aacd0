package com.minozo.epwf.util;

/**
 * Holds a work name and two identifiers. Nothing is checked, so any field may be null or empty.
 */
public class RetryBean {
	private String workName;
	private String masterRequestId;
	private String processInstanceId;

	/**
	 * @return the workName
	 */
	public String getWorkName() {
		return workName;
	}

	/**
	 * @param workName
	 *            the workName to set
	 */
	public void setWorkName(final String workName) {
		this.workName = workName;
	}

	/**
	 * @return the masterRequestId
	 */
	public String getMasterRequestId() {
		return masterRequestId;
	}

	/**
	 * @param masterRequestId
	 *            the masterRequestId to set
	 */
	public void setMasterRequestId(final String masterRequestId) {
		this.masterRequestId = masterRequestId;
	}

	/**
	 * @return the processInstanceId
	 */
	public String getProcessInstanceId() {
		return processInstanceId;
	}

	/**
	 * @param processInstanceId
	 *            the processInstanceId to set
	 */
	public void setProcessInstanceId(final String processInstanceId) {
		this.processInstanceId = processInstanceId;
	}
}
