// Stand-in for the SOAP client of the order number service (QRules): hands out order numbers in process,
// in sequence from the clock's milliseconds at the first call, so a later run gives new numbers.
package com.centurylink.qrules;

import java.net.URL;
import java.rmi.RemoteException;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QRulesServicesPortStub extends org.apache.axis.client.Stub implements QRulesServicesPort {

	private static final AtomicLong orders = new AtomicLong(System.currentTimeMillis());
	private static final Pattern QUANTITY = Pattern.compile("<OrdNumQuantity>\\s*(\\d+)\\s*</OrdNumQuantity>");
	private static final Pattern REQUEST_ID = Pattern.compile("<RequestID>(.*?)</RequestID>");

	public QRulesServicesPortStub(URL endpoint) {
		cachedEndpoint = endpoint;
	}

	/** As many new order numbers (in sequence) as the request's OrdNumQuantity asks, with its RequestID and a Success status. */
	public String getONS(String requestXml) throws RemoteException {
		Matcher quantity = QUANTITY.matcher(String.valueOf(requestXml));
		Matcher requestId = REQUEST_ID.matcher(String.valueOf(requestXml));
		StringBuilder answer = new StringBuilder("<OrdNumResponse>");
		if (requestId.find()) {
			answer.append("<RequestID>").append(requestId.group(1)).append("</RequestID>");
		}
		for (int i = quantity.find() ? Integer.parseInt(quantity.group(1)) : 0; i > 0; i--) {
			answer.append("<OrdNum>").append(orders.incrementAndGet()).append("</OrdNum>");
		}
		return answer.append("<Status>Success</Status></OrdNumResponse>").toString();
	}
}
