// Stand-in for the SOAP client of the order number service (QRules): the locator; it makes no network call.
package com.centurylink.qrules;

import java.net.URL;

import javax.xml.rpc.ServiceException;

public class QRulesServicesLocator {

	public QRulesServicesPort getQRulesServicesPort(URL endpoint) throws ServiceException {
		return new QRulesServicesPortStub(endpoint);
	}
}
