// Stand-in for the SOAP client of the account lookup service (ARMS): the port.
package com.minozo.arms.acctlookup;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface ARMSOORAccountInfo extends Remote {

	String getAccountInfo(String requestXml) throws RemoteException;
}
