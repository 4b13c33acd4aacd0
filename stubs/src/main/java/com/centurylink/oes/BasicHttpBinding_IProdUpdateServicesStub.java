// Stand-in for the SOAP client of the order system's product update service (OES): takes the comment in process.
package com.centurylink.oes;

import java.net.URL;
import java.rmi.RemoteException;

import com.minozo.www.XMLSchema.BIM.ServiceResponse;

public class BasicHttpBinding_IProdUpdateServicesStub extends org.apache.axis.client.Stub implements IProdUpdateServices {

	public BasicHttpBinding_IProdUpdateServicesStub(URL endpoint) {
		cachedEndpoint = endpoint;
	}

	/** Status S for a comment on an account; one without account or text is refused (status F). */
	public ServiceResponse setCustomerAcctComment(CustomerAccountCommentRequest request) throws RemoteException {
		boolean ok = request.getCustomerAcctId() != null && request.getCommentTxt() != null;
		ServiceResponse answer = new ServiceResponse();
		answer.setSrcSystem("OES");
		answer.setErrorCode(ok ? "0" : "1");
		answer.setSeverityLevel(ok ? "INFO" : "ERROR");
		answer.setTransactionStatus(ok ? "S" : "F");
		answer.setUserMessage(ok ? "Comment added to account " + request.getCustomerAcctId()
				: "Account and comment text are required");
		return answer;
	}
}
