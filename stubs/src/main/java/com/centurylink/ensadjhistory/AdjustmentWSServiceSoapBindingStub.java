// Stand-in for the SOAP client of the billing system's adjustment service (ENS AdjustmentWS): answers in process.
package com.centurylink.ensadjhistory;

import java.net.URL;
import java.rmi.RemoteException;

public class AdjustmentWSServiceSoapBindingStub extends org.apache.axis.client.Stub implements AdjustmentWS {

	public AdjustmentWSServiceSoapBindingStub(URL endpoint) {
		cachedEndpoint = endpoint;
	}

	/** No adjustment is known for any account: the history is empty. */
	public ImmediateAdjHistoryResponse getImmediateAdjHistory(ImmediateAdjHistoryRequest request) throws RemoteException {
		ImmediateAdjHistoryResponse answer = new ImmediateAdjHistoryResponse();
		answer.setAdjustmentDetailList(new AdjustmentDetail[0]);
		return answer;
	}
}
