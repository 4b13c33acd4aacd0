// Stand-in for the SOAP client of the payment processor (Speedpay): the session initialization locator; it makes no network call.
package com.centurylink.speedpay;

import java.net.URL;

import javax.xml.rpc.ServiceException;

public class InitSrvLocator {

	public InitSrvSoap getInitSrvSoap12(URL endpoint) throws ServiceException {
		return new InitSrvSoap12Stub(endpoint);
	}
}
