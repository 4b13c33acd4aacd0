// Stand-in for the SOAP client of the billing system's adjustment service (ENS AdjustmentWS): answers from the adjustments kept in the program's database (com.minozo.stubs.StandInRecords).
package com.centurylink.ensadjhistory;

import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import com.minozo.stubs.StandInRecords;

/** The adjustments of an account are the postings that took an amount off an earlier payment. */
public class AdjustmentWSServiceSoapBindingStub extends org.apache.axis.client.Stub implements AdjustmentWS {

	private static final String ADJUSTMENTS = "ENS adjustments";

	public AdjustmentWSServiceSoapBindingStub(URL endpoint) {
		cachedEndpoint = endpoint;
	}

	/** Records an adjustment of the account (the payment service's stand-in calls it). */
	public static void adjust(String ban, String createDate, String amount, String billSeqNumber) {
		AdjustmentDetail detail = new AdjustmentDetail();
		detail.setAdjCreateDate(createDate);
		detail.setAdjAmount(amount);
		detail.setBillSeqNumber(billSeqNumber);
		ArrayList<AdjustmentDetail> account = StandInRecords.get(ADJUSTMENTS, ban);
		account = account == null ? new ArrayList<AdjustmentDetail>() : account;
		account.add(detail);
		StandInRecords.put(ADJUSTMENTS, ban, account);
	}

	public ImmediateAdjHistoryResponse getImmediateAdjHistory(ImmediateAdjHistoryRequest request) throws RemoteException {
		List<AdjustmentDetail> found = StandInRecords.get(ADJUSTMENTS, String.valueOf(request.getBan()));
		ImmediateAdjHistoryResponse answer = new ImmediateAdjHistoryResponse();
		answer.setAdjustmentDetailList(found == null ? new AdjustmentDetail[0] : found.toArray(new AdjustmentDetail[0]));
		return answer;
	}
}
