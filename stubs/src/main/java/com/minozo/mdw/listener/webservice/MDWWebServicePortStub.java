// Stand-in for the workflow framework's client of its own web service: the notification workflow takes the request in process.
package com.minozo.mdw.listener.webservice;

import java.net.URL;
import java.rmi.RemoteException;

import com.minozo.stubs.XmlReply;

public class MDWWebServicePortStub extends org.apache.axis.client.Stub implements MDWWebServicePort {

	public MDWWebServicePortStub(URL endpoint) {
		cachedEndpoint = endpoint;
	}

	/** The response to the request's document with return status S. */
	public String invokeWebService(String serviceName, String requestXml) throws RemoteException {
		return XmlReply.reply(requestXml, null, false, "ReturnStatus", "S", "ErrorCode", "0",
				"ErrorMessage", serviceName + " accepted the request");
	}
}
