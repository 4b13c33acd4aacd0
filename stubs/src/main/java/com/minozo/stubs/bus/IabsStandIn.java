// Stand-in for IABS notation creation on the bus (not the system): creates the notations of a request and answers with its request id and one response entry a notation.
package com.minozo.stubs.bus;

import com.minozo.iabs.xmlSchema.IABSNotationCreationRequestDocument;
import com.minozo.iabs.xmlSchema.IABSNotationCreationResponseDocument;

public class IabsStandIn extends BusStandIn {

	protected String answer(String root, String request) throws Exception {
		if (!"IABSNotationCreationRequest".equals(root)) {
			return null;
		}
		IABSNotationCreationRequestDocument.IABSNotationCreationRequest in = IABSNotationCreationRequestDocument.Factory
				.parse(inNamespace(request, "http://www.minozo.com/XMLSchema")).getIABSNotationCreationRequest();
		IABSNotationCreationResponseDocument reply = IABSNotationCreationResponseDocument.Factory.newInstance();
		IABSNotationCreationResponseDocument.IABSNotationCreationResponse out = reply.addNewIABSNotationCreationResponse();
		out.setRequestId(in.getRequestId());
		out.addNewMessageStatus();
		for (int i = 0; i < in.sizeOfIABSNotationCreationRequestDataArray(); i++) {
			out.addNewIABSNotationCreationResponseData();
		}
		out.setApplicationModule(in.getApplicationModule());
		out.setXmlModule(in.getXmlModule());
		return reply.xmlText();
	}
}
