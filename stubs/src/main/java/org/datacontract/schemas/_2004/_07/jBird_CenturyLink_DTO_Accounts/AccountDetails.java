// Stand-in for the SOAP client of the subscription account service (PRISM UIService): the AccountDetails bean.
package org.datacontract.schemas._2004._07.jBird_CenturyLink_DTO_Accounts;

/**
 * Fields and accessors only: equals and hashCode are Object's, whereas the SOAP client's bean
 * compares field by field.
 */
public class AccountDetails implements java.io.Serializable {

	private Integer accountID;
	private String mediaRoomAccountID;
	private String accountName;
	private String accountStatus;
	private String zipCode;
	private Double creditLimit;

	public Integer getAccountID() {
		return accountID;
	}

	public void setAccountID(Integer accountID) {
		this.accountID = accountID;
	}

	public String getMediaRoomAccountID() {
		return mediaRoomAccountID;
	}

	public void setMediaRoomAccountID(String mediaRoomAccountID) {
		this.mediaRoomAccountID = mediaRoomAccountID;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getAccountStatus() {
		return accountStatus;
	}

	public void setAccountStatus(String accountStatus) {
		this.accountStatus = accountStatus;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public Double getCreditLimit() {
		return creditLimit;
	}

	public void setCreditLimit(Double creditLimit) {
		this.creditLimit = creditLimit;
	}
}
