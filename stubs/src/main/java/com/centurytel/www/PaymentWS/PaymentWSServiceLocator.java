// Stand-in for the SOAP client of the billing system's payment service (ENS PaymentWS): the locator; it makes no network call.
package com.centurytel.www.PaymentWS;

import java.net.URL;

import javax.xml.rpc.ServiceException;

public class PaymentWSServiceLocator {

	public PaymentWS getPaymentWSPort(URL endpoint) throws ServiceException {
		return new PaymentWSServiceSoapBindingStub(endpoint);
	}
}
