// Stand-in for the SOAP client of the billing system's adjustment service (ENS AdjustmentWS): answers from the adjustments kept in process.
package com.centurylink.ensadjhistory;

import java.net.URL;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** The adjustments of an account are the postings that took an amount off an earlier payment. */
public class AdjustmentWSServiceSoapBindingStub extends org.apache.axis.client.Stub implements AdjustmentWS {

	private static final Map<String, List<AdjustmentDetail>> adjustments = new ConcurrentHashMap<String, List<AdjustmentDetail>>();

	public AdjustmentWSServiceSoapBindingStub(URL endpoint) {
		cachedEndpoint = endpoint;
	}

	/** Records an adjustment of the account (the payment service's stand-in calls it). */
	public static void adjust(String ban, String createDate, String amount, String billSeqNumber) {
		AdjustmentDetail detail = new AdjustmentDetail();
		detail.setAdjCreateDate(createDate);
		detail.setAdjAmount(amount);
		detail.setBillSeqNumber(billSeqNumber);
		adjustments.computeIfAbsent(ban, b -> new CopyOnWriteArrayList<AdjustmentDetail>()).add(detail);
	}

	public ImmediateAdjHistoryResponse getImmediateAdjHistory(ImmediateAdjHistoryRequest request) throws RemoteException {
		List<AdjustmentDetail> found = adjustments.get(String.valueOf(request.getBan()));
		ImmediateAdjHistoryResponse answer = new ImmediateAdjHistoryResponse();
		answer.setAdjustmentDetailList(found == null ? new AdjustmentDetail[0] : found.toArray(new AdjustmentDetail[0]));
		return answer;
	}
}
