// Stand-in for the SOAP client of the billing system's memo service (ENS MemoWS): takes the memo in process.
package com.centurytel.www.MemoWS;

import java.net.URL;
import java.rmi.RemoteException;

public class MemoWSServiceSoapBindingStub extends org.apache.axis.client.Stub implements MemoWS {

	public MemoWSServiceSoapBindingStub(URL endpoint) {
		cachedEndpoint = endpoint;
	}

	/** Return code 0 for a memo on an account; a memo with no BAN or text is refused. */
	public ServiceResponse addNewMemo(AddNewMemoRequest request) throws RemoteException {
		ServiceResponse answer = new ServiceResponse();
		if (request.getBan() == null || request.getMemoText() == null) {
			ErrorInfo error = new ErrorInfo();
			error.setErrorCode("1");
			error.setErrorMessage("Ban and memo text are required");
			answer.setReturnCode(1);
			answer.setError(error);
		}
		return answer;
	}
}
