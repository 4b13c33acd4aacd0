// Stand-in for the SOAP client of the subscription account service (PRISM UIService): the AccountIdResponse bean.
package org.datacontract.schemas._2004._07.jBird_CenturyLink_DTO_Response_UI;

public class AccountIdResponse implements java.io.Serializable {

	private Boolean isError;
	private Integer accountId;

	public Boolean getIsError() {
		return isError;
	}

	public void setIsError(Boolean isError) {
		this.isError = isError;
	}

	public Integer getAccountId() {
		return accountId;
	}

	public void setAccountId(Integer accountId) {
		this.accountId = accountId;
	}
}
