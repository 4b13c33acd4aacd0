// Stand-in for the SOAP client of the subscription account service (PRISM UIService): the AccountDetailResponse bean.
package org.datacontract.schemas._2004._07.jBird_CenturyLink_DTO_Response_UI;

import org.datacontract.schemas._2004._07.jBird_CenturyLink_DTO_Accounts.AccountDetails;

/**
 * Fields and accessors only: equals is identity, unlike the client's bean.
 */
public class AccountDetailResponse implements java.io.Serializable {

	private Boolean isError;
	private AccountDetails account;
	private String errorMessage;

	public Boolean getIsError() {
		return isError;
	}

	public void setIsError(Boolean isError) {
		this.isError = isError;
	}

	public AccountDetails getAccount() {
		return account;
	}

	public void setAccount(AccountDetails account) {
		this.account = account;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
