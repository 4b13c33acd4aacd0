/*
 * Holds one report row pairing a payment status with a record count and a process name, exposed
 * through plain getters and setters that check nothing.
 */
package com.minozo.epwf.batch.reports;

public class EPWFReportVo {
	private String payment_status;
	/**
	 * The count is kept as a String, so any parsing or numeric formatting is left to whoever reads
	 * or fills it.
	 */
	private String records_count;
	private String process_name;
	
	public String getPayment_status() {
		return payment_status;
	}
	public void setPayment_status(String paymentStatus) {
		payment_status = paymentStatus;
	}
	public String getRecords_count() {
		return records_count;
	}
	public void setRecords_count(String recordsCount) {
		records_count = recordsCount;
	}
	public String getProcess_name() {
		return process_name;
	}
	public void setProcess_name(String processName) {
		process_name = processName;
	}
}
