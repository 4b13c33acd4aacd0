// Stand-in for the workflow framework's client of its own web service: the locator; it makes no network call.
package com.minozo.mdw.listener.webservice;

import java.net.URL;

import javax.xml.rpc.ServiceException;

public class MDWWebServiceLocator {

	public MDWWebServicePort getMDWWebServicePort(URL endpoint) throws ServiceException {
		return new MDWWebServicePortStub(endpoint);
	}
}
