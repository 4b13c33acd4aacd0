// Stand-in for the workflow framework's client of its own web service (used to call the notification workflow): the port.
package com.minozo.mdw.listener.webservice;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface MDWWebServicePort extends Remote {

	String invokeWebService(String serviceName, String requestXml) throws RemoteException;
}
