// Stand-in for the SOAP client of the payment processor's token service (Speedpay IVR): the locator; it makes no network call.
package com.speedpay.www.CenturyLinkCRISTokenService.service._1_0;

import java.net.URL;

import javax.xml.rpc.ServiceException;

public class TokenServiceLocator {

	public ITokenService getBasicHttpBinding_ITokenService(URL endpoint) throws ServiceException {
		return new BasicHttpBinding_ITokenServiceStub(endpoint);
	}
}
