// Stand-in for the SOAP client of the account lookup service (ARMS): answers the lookup in process.
package com.minozo.arms.acctlookup;

import java.net.URL;
import java.rmi.RemoteException;

import com.minozo.stubs.XmlReply;

public class ARMSOORAccountLookupServiceSoapBindingStub extends org.apache.axis.client.Stub implements ARMSOORAccountInfo {

	public ARMSOORAccountLookupServiceSoapBindingStub(URL endpoint) {
		cachedEndpoint = endpoint;
	}

	/** The lookup response carrying the request's account back, with error code 0. */
	public String getAccountInfo(String requestXml) throws RemoteException {
		return XmlReply.reply(requestXml, null, true, "ErrorCode", "0", "ErrorMessage", "SUCCESS");
	}
}
