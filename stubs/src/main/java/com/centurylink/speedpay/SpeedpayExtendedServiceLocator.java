// Stand-in for the SOAP client of the payment processor (Speedpay): the service locator; it makes no network call.
package com.centurylink.speedpay;

import java.net.URL;

import javax.xml.rpc.ServiceException;

public class SpeedpayExtendedServiceLocator {

	public SpeedpayExtendedServiceSoap getSpeedpayExtendedServiceSoap12(URL endpoint) throws ServiceException {
		return new SpeedpayExtendedServiceSoap12Stub(endpoint);
	}
}
