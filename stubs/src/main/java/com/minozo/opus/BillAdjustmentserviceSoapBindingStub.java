// Stand-in for the SOAP client of the billing adjustment service (OPUS): opens a dispute ticket in process.
package com.minozo.opus;

import java.net.URL;
import java.rmi.RemoteException;
import java.util.concurrent.atomic.AtomicLong;

public class BillAdjustmentserviceSoapBindingStub extends org.apache.axis.client.Stub implements BillAdjustment {

	private static final AtomicLong tickets = new AtomicLong(7000000);

	public BillAdjustmentserviceSoapBindingStub(URL endpoint) {
		cachedEndpoint = endpoint;
	}

	/** A new ticket number (numbers in sequence) with message code SUC; a request that is no XML feed is refused (ERR). */
	public String createEPWFTicket(String requestXml) throws RemoteException {
		boolean feed = requestXml != null && requestXml.contains("XMLFeed");
		return "<XMLFeedResponse><DisputeData><BillDisputeDetail><MinozoDisputeNum>"
				+ (feed ? String.valueOf(tickets.incrementAndGet()) : "")
				+ "</MinozoDisputeNum></BillDisputeDetail></DisputeData><MessageList><Message><MessageCode>"
				+ (feed ? "SUC" : "ERR") + "</MessageCode></Message></MessageList></XMLFeedResponse>";
	}
}
