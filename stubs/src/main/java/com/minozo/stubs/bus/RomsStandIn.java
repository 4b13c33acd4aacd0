// Stand-in for ROMS on the bus (not the system): updates the fallout order of a request that names a service order (transaction status S) and answers with the request's id.
package com.minozo.stubs.bus;

import com.minozo.roms.bim.xmlSchema.ResponseT;
import com.minozo.roms.bim.xmlSchema.TransactionStatusDocument;
import com.minozo.roms.xmlSchema.UpdateFalloutOrderRequestDocument;
import com.minozo.roms.xmlSchema.UpdateFalloutOrderResponseDocument;

public class RomsStandIn extends BusStandIn {

	protected String answer(String root, String request) throws Exception {
		if (!"UpdateFalloutOrderRequest".equals(root)) {
			return null;
		}
		UpdateFalloutOrderRequestDocument.UpdateFalloutOrderRequest in = UpdateFalloutOrderRequestDocument.Factory
				.parse(inNamespace(request, "http://www.minozo.com/XMLSchema")).getUpdateFalloutOrderRequest();
		UpdateFalloutOrderResponseDocument reply = UpdateFalloutOrderResponseDocument.Factory.newInstance();
		ResponseT.MessageStatus status = reply.addNewUpdateFalloutOrderResponse().addNewResponse().addNewMessageStatus();
		String requestId = in.getRequest() == null ? null : in.getRequest().getRequestId();
		boolean order = in.getServiceOrder() != null && in.getServiceOrder().getIdSection() != null;
		status.setTransactionStatus(order ? TransactionStatusDocument.TransactionStatus.S : TransactionStatusDocument.TransactionStatus.F);
		status.setErrorCode(order ? "0" : "1");
		status.setErrorMessage((order ? "Fallout order updated for request " : "No service order in request ") + requestId);
		return reply.xmlText();
	}
}
