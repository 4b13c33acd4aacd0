// Stand-in for the SOAP client of the account system's payment posting service (DVAR): answers the request's document in process.
package com.minozo.dvar.acctlookup;

import java.net.URL;
import java.rmi.RemoteException;

import com.centurylink.dvar.webservice.customerpayment.serviceTypes.DvarWebServiceRequest;
import com.centurylink.dvar.webservice.customerpayment.serviceTypes.DvarWebServiceResponse;
import com.minozo.stubs.XmlReply;

public class DVARCustomerPaymentWSSoapBindingStub extends org.apache.axis.client.Stub implements DVARCustomerPaymentWS_PortType {

	private static final String NAMESPACE = "http://DVAR.centurylink.com/DVAR.xsd";

	public DVARCustomerPaymentWSSoapBindingStub(URL endpoint) {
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
