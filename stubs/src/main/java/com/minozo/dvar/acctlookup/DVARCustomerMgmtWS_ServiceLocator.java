// Stand-in for the SOAP client of the account system's customer treatment service (DVAR): the locator; it makes no network call.
package com.minozo.dvar.acctlookup;

import java.net.URL;

import javax.xml.rpc.ServiceException;

public class DVARCustomerMgmtWS_ServiceLocator {

	public DVARCustomerMgmtWS_PortType getDVARCustomerMgmtWSPort(URL endpoint) throws ServiceException {
		return new DVARCustomerMgmtWSSoapBindingStub(endpoint);
	}
}
