// Stand-in for the SOAP client of the payment processor's token service (Speedpay IVR): the port.
package com.speedpay.www.CenturyLinkCRISTokenService.service._1_0;

import java.rmi.Remote;
import java.rmi.RemoteException;

import com.speedpay.www.CenturyLinkCRISTokenService.schema._1_0.CRISCustomerSession;
import com.speedpay.www.CenturyLinkCRISTokenService.schema._1_0.CRISInitializationResponse;

public interface ITokenService extends Remote {

	CRISInitializationResponse initializeCustomerSession(CRISCustomerSession session) throws RemoteException;
}
