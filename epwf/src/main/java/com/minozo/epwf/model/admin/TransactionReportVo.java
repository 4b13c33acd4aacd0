/*
 * Serializable holder for one grouped report row, without persistence mapping, filled only through
 * its setters.
 */
package com.minozo.epwf.model.admin;

import java.io.Serializable;

/**
 * Count and amount of the payments of one transaction type.
 */
public class TransactionReportVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String transType;
	/**
	 * Boxed types keep an absent count or amount as null, where primitives would silently read as
	 * zero.
	 */
	private Long count;
	private Double amount;

	public String getTransType() {
		return transType;
	}

	public void setTransType(String transType) {
		this.transType = transType;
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
