// Stand-in for the SOAP client of the billing system's customer service (ENS CustomerWS): the Entity bean.
package com.centurytel.www.CustomerWS;

/**
 * Keeps Object's identity equals and hashCode, while Axis-generated beans compare and hash by
 * field.
 */
public class Entity implements java.io.Serializable {

	private String entityCode;
	private String currentBalance;
	private String pastDueBalance;
	private String partialWriteOffAmt;

	public String getEntityCode() {
		return entityCode;
	}

	public void setEntityCode(String entityCode) {
		this.entityCode = entityCode;
	}

	public String getCurrentBalance() {
		return currentBalance;
	}

	public void setCurrentBalance(String currentBalance) {
		this.currentBalance = currentBalance;
	}

	public String getPastDueBalance() {
		return pastDueBalance;
	}

	public void setPastDueBalance(String pastDueBalance) {
		this.pastDueBalance = pastDueBalance;
	}

	public String getPartialWriteOffAmt() {
		return partialWriteOffAmt;
	}

	public void setPartialWriteOffAmt(String partialWriteOffAmt) {
		this.partialWriteOffAmt = partialWriteOffAmt;
	}
}
