// Stand-in for the SOAP client of the autopay notification service (CLOU): the locator; it makes no network call.
package com.centurylink.clou;

import java.net.URL;

import javax.xml.rpc.ServiceException;

public class QCUtilServiceLocator {

	public QCUtil getQCUtilImplPort(URL endpoint) throws ServiceException {
		return new QCUtilServiceSoapBindingStub(endpoint);
	}
}
