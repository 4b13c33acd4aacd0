// Stand-in for SIA CPAL (customer payment allocations) on the bus (not the system): takes the allocations of a request for an account (status S) and counts them back.
package com.minozo.stubs.bus;

import java.math.BigInteger;

import com.minozo.siacpal.bus.xmlSchema.ProcessCustomerPaymentAllocationsRequestDocument;
import com.minozo.siacpal.bus.xmlSchema.ProcessCustomerPaymentAllocationsResponseDocument;

public class SiaCpalStandIn extends BusStandIn {

	protected String answer(String root, String request) throws Exception {
		if (!"ProcessCustomerPaymentAllocationsRequest".equals(root)) {
			return null;
		}
		ProcessCustomerPaymentAllocationsRequestDocument.ProcessCustomerPaymentAllocationsRequest in = ProcessCustomerPaymentAllocationsRequestDocument.Factory
				.parse(inNamespace(request, "http://www.minozo.com/XMLSchema")).getProcessCustomerPaymentAllocationsRequest();
		ProcessCustomerPaymentAllocationsResponseDocument reply = ProcessCustomerPaymentAllocationsResponseDocument.Factory.newInstance();
		ProcessCustomerPaymentAllocationsResponseDocument.ProcessCustomerPaymentAllocationsResponse out = reply
				.addNewProcessCustomerPaymentAllocationsResponse();
		boolean account = in.getInputData() != null && in.getInputData().getLECBTN() != null;
		int allocations = account ? in.getInputData().sizeOfPaymentAllocationInfoListArray() : 0;
		out.addNewMessageStatus().setErrorStatus(account ? "S" : "F");
		out.getMessageStatus().setErrorCode(account ? "0" : "1");
		out.getMessageStatus().setErrorMessage(account ? "Allocations of request " + in.getRequestId() + " processed" : "No account in request " + in.getRequestId());
		out.setTotalRecordCount(BigInteger.valueOf(allocations));
		out.setRecordCount(BigInteger.valueOf(allocations));
		return reply.xmlText();
	}
}
