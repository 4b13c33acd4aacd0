// Stand-in for the SOAP client of the autopay notification service (CLOU): takes the status updates in process.
package com.centurylink.clou;

import java.net.URL;
import java.rmi.RemoteException;

public class QCUtilServiceSoapBindingStub extends org.apache.axis.client.Stub implements QCUtil {

	public QCUtilServiceSoapBindingStub(URL endpoint) {
		cachedEndpoint = endpoint;
	}

	/** "success" when every update names its billing account, else "failure". */
	public String autoPayRequestStatusUpdate(boolean isInitialCall, AutoPayRequestStatus[] autoPayRequestList)
			throws RemoteException {
		if (autoPayRequestList == null || autoPayRequestList.length == 0) {
			return "failure";
		}
		for (AutoPayRequestStatus status : autoPayRequestList) {
			if (status == null || status.getBillingAcctId() == null) {
				return "failure";
			}
		}
		return "success";
	}
}
