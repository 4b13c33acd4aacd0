// Stand-in for the SOAP client of the payment processor (Speedpay): the session initialization port.
package com.centurylink.speedpay;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface InitSrvSoap extends Remote {

	String postAccountInformation(String profileId, String screenIndicator, String paymentFunction, String successUrl,
			String failureUrl, String cancelUrl, String referenceLinks) throws RemoteException;
}
