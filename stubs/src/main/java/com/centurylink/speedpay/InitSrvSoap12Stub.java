// Stand-in for the SOAP client of the payment processor (Speedpay): opens a wallet session in process, answering from the request.
package com.centurylink.speedpay;

import java.net.URL;
import java.rmi.RemoteException;
import java.util.UUID;

public class InitSrvSoap12Stub extends org.apache.axis.client.Stub implements InitSrvSoap {

	public InitSrvSoap12Stub(URL endpoint) {
		cachedEndpoint = endpoint;
	}

	/** The id of the new session for the profile; an empty profile is refused as the service does. */
	public String postAccountInformation(String profileId, String screenIndicator, String paymentFunction,
			String successUrl, String failureUrl, String cancelUrl, String referenceLinks) throws RemoteException {
		if (profileId == null || profileId.trim().length() == 0) {
			throw new RemoteException("No profile id");
		}
		return UUID.nameUUIDFromBytes((profileId + "|" + paymentFunction + "|" + System.nanoTime()).getBytes()).toString();
	}
}
