// Stand-in for the SOAP client of the order number service (QRules): the port.
package com.centurylink.qrules;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface QRulesServicesPort extends Remote {

	String getONS(String requestXml) throws RemoteException;
}
