// Stand-in for VCSR (virtual customer service records) on the bus (not the system): answers a request for a telephone number with one live record, its billing info holding no FIDs (error code 00), bare, as VCSR answers.
package com.minozo.stubs.bus;

import com.minozo.vcsrrequest.xmlSchema.bim.VirtualCSRRequestDocument;
import com.minozo.xmlSchema.CustomerServiceRecordDocument;
import com.minozo.xmlSchema.VirtualCSRReplyDocument;
import com.minozo.xmlSchema.bim.MessageStatusT;

public class VcsrStandIn extends BusStandIn {

	protected String answer(String root, String request) throws Exception {
		if (!"VirtualCSRRequest".equals(root)) {
			return null;
		}
		VirtualCSRRequestDocument.VirtualCSRRequest in = VirtualCSRRequestDocument.Factory
				.parse(inNamespace(request, "http://www.minozo.com/VCSRRequest/XMLSchema/BIM")).getVirtualCSRRequest();
		VirtualCSRRequestDocument.VirtualCSRRequest.LECBTN lecbtn = in.getLECBTN();
		boolean number = lecbtn != null && lecbtn.getBTN() != null && lecbtn.getBTN().getNPA() != null && !lecbtn.getBTN().getNPA().isEmpty();
		VirtualCSRReplyDocument reply = VirtualCSRReplyDocument.Factory.newInstance();
		VirtualCSRReplyDocument.VirtualCSRReply out = reply.addNewVirtualCSRReply();
		if (number) {
			CustomerServiceRecordDocument.CustomerServiceRecord record = out.addNewVirtualCSRInfo().addNewCustomerServiceRecord();
			record.addNewAccountInfo().setCustomerAccountStatus("LIVE");
			record.addNewBillingInfo();
			out.addNewSourceSystemInfo().setRegion("W");
		}
		MessageStatusT status = out.addNewMessageStatus();
		status.setErrorCode(number ? "00" : "01");
		status.setErrorMessage(number ? "CSR of " + accountId(lecbtn.getBTN().getNPA(), lecbtn.getBTN().getNXX(),
				lecbtn.getBTN().getLineNumber(), lecbtn.getCustomerCode(), null) : "No telephone number in the request");
		return bare(reply);
	}
}
