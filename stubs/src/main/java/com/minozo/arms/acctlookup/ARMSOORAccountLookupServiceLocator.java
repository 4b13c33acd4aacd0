// Stand-in for the SOAP client of the account lookup service (ARMS): the locator; it makes no network call.
package com.minozo.arms.acctlookup;

import java.net.URL;

import javax.xml.rpc.ServiceException;

public class ARMSOORAccountLookupServiceLocator {

	public ARMSOORAccountInfo getARMSOORAccountInfoSoapPort(URL endpoint) throws ServiceException {
		return new ARMSOORAccountLookupServiceSoapBindingStub(endpoint);
	}
}
