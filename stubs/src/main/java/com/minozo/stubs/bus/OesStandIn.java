// Stand-in for OES wallet info (auto-pay enrolment) on the bus (not the system): records an enrolment with a wallet id or a cancellation for the customer account of the request (status OK, else ERROR).
package com.minozo.stubs.bus;

import com.minozo.xmlSchema.WalletInfoRequestDocument;
import com.minozo.xmlSchema.WalletInfoResponseDocument;

public class OesStandIn extends BusStandIn {

	protected String answer(String root, String request) throws Exception {
		if (!"WalletInfoRequest".equals(root)) {
			return null;
		}
		WalletInfoRequestDocument.WalletInfoRequest in = WalletInfoRequestDocument.Factory
				.parse(inNamespace(request, "http://www.minozo.com/XMLSchema")).getWalletInfoRequest();
		boolean enrol = in.getPaymentMethodCd() == WalletInfoRequestDocument.WalletInfoRequest.PaymentMethodCd.PS;
		String error = in.getCustomerAcctId() == null ? "No customer account in the request"
				: enrol && (in.getIBMPSWalletId() == null || in.getIBMPSWalletId().isEmpty()) ? "No wallet id for the enrolment of " + in.getCustomerAcctId()
				: null;
		WalletInfoResponseDocument reply = WalletInfoResponseDocument.Factory.newInstance();
		WalletInfoResponseDocument.WalletInfoResponse.MessageStatus status = reply.addNewWalletInfoResponse().addNewMessageStatus();
		status.setErrorStatus(error == null ? "OK" : "ERROR");
		status.setErrorCode(error == null ? "0" : "1");
		status.setErrorMessage(error == null ? (enrol ? "Enrolled " : "Unenrolled ") + in.getCustomerAcctId() : error);
		return reply.xmlText();
	}
}
