// Stand-in for the SOAP client of the account system's customer treatment service (DVAR): answers the request's document in process.
package com.minozo.dvar.acctlookup;

import java.net.URL;
import java.rmi.RemoteException;

import com.centurylink.dvar.webservice.customermgmt.serviceTypes.DvarWebServiceRequest;
import com.centurylink.dvar.webservice.customermgmt.serviceTypes.DvarWebServiceResponse;
import com.minozo.stubs.XmlReply;

public class DVARCustomerMgmtWSSoapBindingStub extends org.apache.axis.client.Stub implements DVARCustomerMgmtWS_PortType {

	private static final String NAMESPACE = "http://DVAR.centurylink.com/DVAR.xsd";

	public DVARCustomerMgmtWSSoapBindingStub(URL endpoint) {
		cachedEndpoint = endpoint;
	}

	/** The response document (in the service's namespace) to the request's document, with a success status (S, DVAR-0000). */
	public DvarWebServiceResponse invokeWebService(DvarWebServiceRequest request) throws RemoteException {
		DvarWebServiceResponse answer = new DvarWebServiceResponse();
		answer.setResponse(XmlReply.reply(request.getServiceDetail(), NAMESPACE, false,
				"MessageStatus/TransactionStatus", "S",
				"MessageStatus/ErrorCode", "DVAR-0000",
				"MessageStatus/ErrorMessage", request.getServiceName() + " done"));
		return answer;
	}
}
