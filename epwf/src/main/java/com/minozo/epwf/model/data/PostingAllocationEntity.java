/*
 * Carries one posting allocation: a billing application account id, its billing application code
 * and the total amount to post there. It is plain data with a log-friendly toString.
 */
package com.minozo.epwf.model.data;

import java.math.BigDecimal;

public class PostingAllocationEntity {
	
	private String billingAppAcctId;
	private String billingAppCd;
	/**
	 * The total is null until set.
	 */
	private BigDecimal totalAmt;
	
	public String getBillingAppAcctId() {
		return billingAppAcctId;
	}
	public void setBillingAppAcctId(String billingAppAcctId) {
		this.billingAppAcctId = billingAppAcctId;
	}
	public String getBillingAppCd() {
		return billingAppCd;
	}
	public void setBillingAppCd(String billingAppCd) {
		this.billingAppCd = billingAppCd;
	}
	public BigDecimal getTotalAmt() {
		return totalAmt;
	}
	public void setTotalAmt(BigDecimal totalAmt) {
		this.totalAmt = totalAmt;
	}
	
	

	/**
	 * Every field, including the last, ends with "; ", for example "Posting Allocation:
	 * billingAppAcctId:123; billingAppCd:X; totalAmt:5.00; ".
	 */
	@Override
	public String toString() {
		StringBuilder strBldr = new StringBuilder();
		strBldr.append("Posting Allocation: " )
		.append("billingAppAcctId:").append(this.getBillingAppAcctId()).append("; ")
		.append("billingAppCd:").append(this.getBillingAppCd()).append("; ")
		.append("totalAmt:").append(this.getTotalAmt()).append("; ");
		
		return strBldr.toString();
	}
	
	
	
}
