// Stand-in for the BOSS/CARS notation system on the bus (not the system): adds the note of a notation update to the account the request names, and answers a notation inquiry with the account and no notes (BOSS/CARS's own text for none).
package com.minozo.stubs.bus;

import com.minozo.bosscars.bim.xmlSchema.LECBTNType;
import com.minozo.bosscars.xmlSchema.CommonUpdateResponseDocument;
import com.minozo.bosscars.xmlSchema.NotationInquiryRequestDocument;
import com.minozo.bosscars.xmlSchema.NotationInquiryResponseDocument;
import com.minozo.bosscars.xmlSchema.NotationUpdateRequestDocument;

public class BossCarsStandIn extends BusStandIn {

	private static final String NAMESPACE = "http://www.minozo.com/XMLSchema";

	protected String answer(String root, String request) throws Exception {
		String text = inNamespace(request, NAMESPACE);
		if ("NotationUpdateRequest".equals(root)) {
			NotationUpdateRequestDocument.NotationUpdateRequest in = NotationUpdateRequestDocument.Factory.parse(text).getNotationUpdateRequest();
			CommonUpdateResponseDocument reply = CommonUpdateResponseDocument.Factory.newInstance();
			String account = account(in.getLECBTN());
			if (account == null) {
				reply.addNewCommonUpdateResponse().setErrorMessage("ErrorCode 000000000001 Account number not found");
			} else if (in.getNotation() == null || in.getNotation().trim().isEmpty()) {
				reply.addNewCommonUpdateResponse().setErrorMessage("ErrorCode 000000000002 No notation for " + account);
			} else {
				reply.addNewCommonUpdateResponse().setInformationalMessage("Note added successfully to " + account);
			}
			return reply.xmlText();
		} else if ("NotationInquiryRequest".equals(root)) {
			NotationInquiryRequestDocument.NotationInquiryRequest in = NotationInquiryRequestDocument.Factory.parse(text).getNotationInquiryRequest();
			NotationInquiryResponseDocument reply = NotationInquiryResponseDocument.Factory.newInstance();
			NotationInquiryResponseDocument.NotationInquiryResponse out = reply.addNewNotationInquiryResponse();
			out.setFunctionality(in.getFunctionality());
			if (in.getLECBTN() != null) {
				out.setLECBTN(in.getLECBTN());
			}
			out.setRepositioningKey(in.getRepositioningKey());
			if (account(in.getLECBTN()) != null) {
				out.setInformationalMessage("There are no notations found on this account");
			}
			return reply.xmlText();
		}
		return null;
	}

	/** The account of the request's LECBTN; null when it names none. */
	private static String account(LECBTNType lecbtn) {
		if (lecbtn == null || lecbtn.getBTN() == null || lecbtn.getBTN().getNPA() == null) {
			return null;
		}
		return accountId(lecbtn.getBTN().getNPA(), lecbtn.getBTN().getNXX(), lecbtn.getBTN().getLineNumber(),
				lecbtn.getCustomerCode(), lecbtn.getBillingSuffix());
	}
}
