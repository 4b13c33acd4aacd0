// Stand-in for the SOAP client of the subscription account service (PRISM UIService): the GenericResponseOfint bean.
package org.datacontract.schemas._2004._07.jBird_CenturyLink_Common_Dto_Response;

public class GenericResponseOfint implements java.io.Serializable {

	private String errorMessage;
	private Boolean isError;
	private Integer result;

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public Boolean getIsError() {
		return isError;
	}

	public void setIsError(Boolean isError) {
		this.isError = isError;
	}

	public Integer getResult() {
		return result;
	}

	public void setResult(Integer result) {
		this.result = result;
	}
}
