// Stand-in for the SOAP client of the payment processor's token service (Speedpay IVR): opens the customer's session in process.
package com.speedpay.www.CenturyLinkCRISTokenService.service._1_0;

import java.net.URL;
import java.rmi.RemoteException;
import java.util.UUID;

import com.speedpay.www.CenturyLinkCRISTokenService.schema._1_0.CRISCustomerSession;
import com.speedpay.www.CenturyLinkCRISTokenService.schema._1_0.CRISInitializationResponse;

public class BasicHttpBinding_ITokenServiceStub extends org.apache.axis.client.Stub implements ITokenService {

	public BasicHttpBinding_ITokenServiceStub(URL endpoint) {
		cachedEndpoint = endpoint;
	}

	/** A token made from the session's payment id and account; a session without a payment id is refused. */
	public CRISInitializationResponse initializeCustomerSession(CRISCustomerSession session) throws RemoteException {
		CRISInitializationResponse answer = new CRISInitializationResponse();
		if (session.getEPWFPaymentID() == null) {
			answer.setResponseCD("1");
			answer.setResponseMessage("EPWFPaymentID is required");
			return answer;
		}
		answer.setSpeedpayToken(UUID.nameUUIDFromBytes(
				(session.getEPWFPaymentID() + "|" + session.getBillingAcctId()).getBytes()).toString());
		answer.setResponseCD("0");
		answer.setResponseMessage("Success");
		return answer;
	}
}
