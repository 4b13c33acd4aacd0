// Stand-in for the SOAP client of the order system's product update service (OES): the locator; it makes no network call.
package com.centurylink.oes;

import java.net.URL;

import javax.xml.rpc.ServiceException;

public class ProdUpdateServicesLocator {

	public IProdUpdateServices getBasicHttpBinding_IProdUpdateServices(URL endpoint) throws ServiceException {
		return new BasicHttpBinding_IProdUpdateServicesStub(endpoint);
	}
}
