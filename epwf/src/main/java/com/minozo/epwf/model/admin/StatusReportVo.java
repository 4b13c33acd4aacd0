/*
 * Carries one grouped report row with no persistence mapping; callers fill all three values
 * through the setters.
 */
package com.minozo.epwf.model.admin;

import java.io.Serializable;

/**
 * Count and amount of the payments in one payment status.
 */
public class StatusReportVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String pmtStatus;
	/**
	 * Boxed so that a missing count or amount remains null rather than defaulting to zero.
	 */
	private Long count;
	private Double amount;

	public String getPmtStatus() {
		return pmtStatus;
	}

	public void setPmtStatus(String pmtStatus) {
		this.pmtStatus = pmtStatus;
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
