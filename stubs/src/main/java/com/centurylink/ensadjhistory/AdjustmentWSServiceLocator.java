// Stand-in for the SOAP client of the billing system's adjustment service (ENS AdjustmentWS): the locator; it makes no network call.
package com.centurylink.ensadjhistory;

import java.net.URL;

import javax.xml.rpc.ServiceException;

public class AdjustmentWSServiceLocator {

	public AdjustmentWS getAdjustmentWSPort(URL endpoint) throws ServiceException {
		return new AdjustmentWSServiceSoapBindingStub(endpoint);
	}
}
