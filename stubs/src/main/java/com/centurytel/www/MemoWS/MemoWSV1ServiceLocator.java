// Stand-in for the SOAP client of the billing system's memo service (ENS MemoWS): the locator; it makes no network call.
package com.centurytel.www.MemoWS;

import java.net.URL;

import javax.xml.rpc.ServiceException;

public class MemoWSV1ServiceLocator {

	public MemoWS getMemoWSV1Port(URL endpoint) throws ServiceException {
		return new MemoWSServiceSoapBindingStub(endpoint);
	}
}
