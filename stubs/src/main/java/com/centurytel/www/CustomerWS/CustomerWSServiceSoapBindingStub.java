// Stand-in for the SOAP client of the billing system's customer service (ENS CustomerWS): answers from the request in process.
package com.centurytel.www.CustomerWS;

import java.net.URL;
import java.rmi.RemoteException;

public class CustomerWSServiceSoapBindingStub extends org.apache.axis.client.Stub implements CustomerWS {

	public CustomerWSServiceSoapBindingStub(URL endpoint) {
		cachedEndpoint = endpoint;
	}

	/** The account of the request's BAN, with no entity balances on it. */
	public CustomerDetailsResponse getCustomerDetails(CustomerDetailsRequest request) throws RemoteException {
		CustomerDetails details = new CustomerDetails();
		details.setAccountNumber(request.getBan());
		details.setEntityLst(new Entity[0]);
		CustomerDetailsResponse answer = new CustomerDetailsResponse();
		answer.setCustomerDetails(details);
		return answer;
	}
}
