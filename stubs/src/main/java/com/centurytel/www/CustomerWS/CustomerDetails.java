// Stand-in for the SOAP client of the billing system's customer service (ENS CustomerWS): the CustomerDetails bean.
package com.centurytel.www.CustomerWS;

/**
 * Keeps Object's identity equals and hashCode, while Axis-generated beans compare and hash by
 * field.
 */
public class CustomerDetails implements java.io.Serializable {

	private String lastBillDate;
	private Entity[] entityLst;
	private String collectionType;
	private String accountNumber;

	public String getLastBillDate() {
		return lastBillDate;
	}

	public void setLastBillDate(String lastBillDate) {
		this.lastBillDate = lastBillDate;
	}

	public Entity[] getEntityLst() {
		return entityLst;
	}

	public void setEntityLst(Entity[] entityLst) {
		this.entityLst = entityLst;
	}

	public String getCollectionType() {
		return collectionType;
	}

	public void setCollectionType(String collectionType) {
		this.collectionType = collectionType;
	}

	public String getAccountNumber() {
		return accountNumber;
	}

	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}
}
