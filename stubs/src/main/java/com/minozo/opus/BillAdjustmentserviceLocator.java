// Stand-in for the SOAP client of the billing adjustment service (OPUS): the locator; it makes no network call.
package com.minozo.opus;

import java.net.URL;

import javax.xml.rpc.ServiceException;

public class BillAdjustmentserviceLocator {

	public BillAdjustment getBillAdjustmentSoapPort(URL endpoint) throws ServiceException {
		return new BillAdjustmentserviceSoapBindingStub(endpoint);
	}
}
