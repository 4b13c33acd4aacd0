/*
 * Holds one detail line's values as plain strings with a getter and setter for each, and builds
 * the line itself in toString by joining every field in declaration order. Nothing here parses,
 * pads or checks a value, so format and width come entirely from what callers set.
 */
package com.minozo.epwf.batch.settlement;

/* This Class represents the CNOC PCE file Detail record to be populated with NOC PCE information to be reported to JPMC */

public class JpmcNocPceReport {
	

	/**
	 * Each field stays null until its setter runs; amount and effDate are kept as text, so any
	 * number or date formatting must happen before the setter is called.
	 */
	private String recType;
	private String billingApplicationCd;
	private String name;
	private String abaAccount;
	private String routingCd;
	private String effDate;
	private String tranCode;
	private String classCode;
	private String amount;
	private String returnCode;
	private String correctedData;
	
	public String getRecType() {
		return recType;
	}
	public void setRecType(String recType) {
		this.recType = recType;
	}
	public String getBillingApplicationCd() {
		return billingApplicationCd;
	}
	public void setBillingApplicationCd(String billingApplicationCd) {
		this.billingApplicationCd = billingApplicationCd;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAbaAccount() {
		return abaAccount;
	}
	public void setAbaAccount(String abaAccount) {
		this.abaAccount = abaAccount;
	}
	public String getRoutingCd() {
		return routingCd;
	}
	public void setRoutingCd(String routingCd) {
		this.routingCd = routingCd;
	}
	public String getEffDate() {
		return effDate;
	}
	public void setEffDate(String effDate) {
		this.effDate = effDate;
	}
	public String getTranCode() {
		return tranCode;
	}
	public void setTranCode(String tranCode) {
		this.tranCode = tranCode;
	}
	public String getClassCode() {
		return classCode;
	}
	public void setClassCode(String classCode) {
		this.classCode = classCode;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getReturnCode() {
		return returnCode;
	}
	public void setReturnCode(String returnCode) {
		this.returnCode = returnCode;
	}
	public String getCorrectedData() {
		return correctedData;
	}
	public void setCorrectedData(String correctedData) {
		this.correctedData = correctedData;
	}

	@Override
	public String toString() {
		// Joins the fields with no separator, so field boundaries in the result exist only through
		// the lengths of the values set; Java string concatenation writes an unset field as the
		// text null, so recType "6" with billingApplicationCd unset gives "6null" followed by the
		// remaining fields.
		return  recType + 
				billingApplicationCd + 
				name + 
				abaAccount + 
				routingCd +
				effDate +
				tranCode +
				classCode +
				amount +
				returnCode +
				correctedData;
	}
}
