// Stand-in for the SOAP client of the autopay notification service (CLOU): the port.
package com.centurylink.clou;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface QCUtil extends Remote {

	String autoPayRequestStatusUpdate(boolean isInitialCall, AutoPayRequestStatus[] autoPayRequestList) throws RemoteException;
}
