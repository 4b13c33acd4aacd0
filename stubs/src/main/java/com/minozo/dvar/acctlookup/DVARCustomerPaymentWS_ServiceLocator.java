// Stand-in for the SOAP client of the account system's payment posting service (DVAR): the locator; it makes no network call.
package com.minozo.dvar.acctlookup;

import java.net.URL;

import javax.xml.rpc.ServiceException;

public class DVARCustomerPaymentWS_ServiceLocator {

	public DVARCustomerPaymentWS_PortType getDVARCustomerPaymentWSPort(URL endpoint) throws ServiceException {
		return new DVARCustomerPaymentWSSoapBindingStub(endpoint);
	}
}
