// Stand-in for the SOAP client of the subscription account service (PRISM UIService): the locator; it makes no network call.
package com.centurylink.tempuri;

import java.net.URL;

import javax.xml.rpc.ServiceException;

public class UIServiceLocator {

	public IPrsmngUIService getBasicHttpBinding_IPrsmngUIService(URL endpoint) throws ServiceException {
		return new BasicHttpBinding_IPrsmngUIServiceStub(endpoint);
	}
}
