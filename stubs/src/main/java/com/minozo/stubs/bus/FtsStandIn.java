// Stand-in for FTS order construction on the bus (not the system): constructs the order of a request with a request id and left-hand FIDs (error code 00) and answers with the request id.
package com.minozo.stubs.bus;

import com.minozo.fts.xmlSchema.FTSOrderConstructionRequestDocument;
import com.minozo.fts.xmlSchema.FTSOrderConstructionResponseDocument;

public class FtsStandIn extends BusStandIn {

	protected String answer(String root, String request) throws Exception {
		if (!"FTSOrderConstructionRequest".equals(root)) {
			return null;
		}
		FTSOrderConstructionRequestDocument.FTSOrderConstructionRequest in = FTSOrderConstructionRequestDocument.Factory
				.parse(inNamespace(request, "http://www.minozo.com/XMLSchema")).getFTSOrderConstructionRequest();
		FTSOrderConstructionResponseDocument reply = FTSOrderConstructionResponseDocument.Factory.newInstance();
		FTSOrderConstructionResponseDocument.FTSOrderConstructionResponse out = reply.addNewFTSOrderConstructionResponse();
		String requestId = in.getRequestHeader() == null ? null : in.getRequestHeader().getRequestId();
		out.addNewResponseHeader().setRequestId(requestId);
		int fids = in.getSODetail() == null ? 0 : in.getSODetail().sizeOfLeftHandFIDArray();
		if (requestId != null && fids > 0) {
			out.addNewErrorInfo().setErrorCode("00");
			out.getErrorInfo().addErrorMessage("Order constructed with " + fids + " FID(s)");
		} else {
			out.addNewErrorInfo().setErrorCode("01");
			out.getErrorInfo().addErrorMessage("A request id and a left-hand FID are required");
		}
		out.addNewSODetail();
		return reply.xmlText();
	}
}
