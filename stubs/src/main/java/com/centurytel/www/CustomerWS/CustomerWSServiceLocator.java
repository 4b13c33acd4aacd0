// Stand-in for the SOAP client of the billing system's customer service (ENS CustomerWS): the locator; it makes no network call.
package com.centurytel.www.CustomerWS;

import java.net.URL;

import javax.xml.rpc.ServiceException;

public class CustomerWSServiceLocator {

	public CustomerWS getCustomerWSPort(URL endpoint) throws ServiceException {
		return new CustomerWSServiceSoapBindingStub(endpoint);
	}
}
