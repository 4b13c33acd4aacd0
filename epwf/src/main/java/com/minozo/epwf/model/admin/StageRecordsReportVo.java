/*
 * Holds one row of a grouped report as three boxed values; it has no persistence mapping and is
 * filled through its setters.
 */
package com.minozo.epwf.model.admin;

import java.io.Serializable;

/**
 * Count and amount of the staged records in one record status.
 */
public class StageRecordsReportVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String recordStatus;
	/**
	 * Long and Double rather than primitives, so an absent count or amount stays null instead of
	 * reading as zero.
	 */
	private Long count;
	private Double amount;

	public String getRecordStatus() {
		return recordStatus;
	}

	public void setRecordStatus(String recordStatus) {
		this.recordStatus = recordStatus;
	}

	public Long getCount() {
		return count;
	}

	public void setCount(Long count) {
		this.count = count;
	}

	public Double getAmount() {
		return amount;
	}

	public void setAmount(Double amount) {
		this.amount = amount;
	}
}
