// Stand-in for the SOAP client of the billing adjustment service (OPUS): the port.
package com.minozo.opus;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface BillAdjustment extends Remote {

	String createEPWFTicket(String requestXml) throws RemoteException;
}
