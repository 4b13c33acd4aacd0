// Stand-in for the XCASH cash services on the bus (not the system): answers the account, cash, entity balance, multiple account and treatment inquiries with a SUCCESS status for the account the request names (a consumer account);
// a cash data inquiry also with the cash data kept for that account (the ResponseData of XCASH's answer in the file run/xcash/<account id>.xml), else the status alone.
package com.minozo.stubs.bus;

import java.io.File;

import com.minozo.xcashcashsvcs.bim.xmlSchema.LECBTNType;
import com.minozo.xcashcashsvcs.bim.xmlSchema.TNType;
import com.minozo.xcashcashsvcs.xmlSchema.AccountDataInqRequestDocument;
import com.minozo.xcashcashsvcs.xmlSchema.AccountDataInqResponseDocument;
import com.minozo.xcashcashsvcs.xmlSchema.CRISEntityBalancesResponseDocument;
import com.minozo.xcashcashsvcs.xmlSchema.CRISInqRequestDocument.CRISInqRequest;
import com.minozo.xcashcashsvcs.xmlSchema.CashDataInqRequestDocument;
import com.minozo.xcashcashsvcs.xmlSchema.CashDataInqResponseDocument;
import com.minozo.xcashcashsvcs.xmlSchema.EntityBalancesInqRequestDocument;
import com.minozo.xcashcashsvcs.xmlSchema.MultipleAcctInqResponseDocument;
import com.minozo.xcashcashsvcs.xmlSchema.MultipleInqRequestDocument;
import com.minozo.xcashcashsvcs.xmlSchema.ResponseStatusDocument.ResponseStatus;
import com.minozo.xcashcashsvcs.xmlSchema.TreatmentDataInqRequestDocument;
import com.minozo.xcashcashsvcs.xmlSchema.TreatmentDataInqResponseDocument;

public class XcashStandIn extends BusStandIn {

	private static final String NAMESPACE = "http://www.minozo.com/XMLSchema";
	/** The cash data kept for each account, under the program's working folder. */
	private static final String FOLDER = "run/xcash";

	protected String answer(String root, String request) throws Exception {
		String text = inNamespace(request, NAMESPACE);
		if ("AccountDataInqRequest".equals(root)) {
			AccountDataInqRequestDocument.AccountDataInqRequest in = AccountDataInqRequestDocument.Factory.parse(text).getAccountDataInqRequest();
			AccountDataInqResponseDocument reply = AccountDataInqResponseDocument.Factory.newInstance();
			AccountDataInqResponseDocument.AccountDataInqResponse out = reply.addNewAccountDataInqResponse();
			String account = account(in.getBillingAcctId(), in.getCRISInqRequest());
			if (status(out.addNewResponseStatus(), account)) {
				// the tax area of the number's exchange
				out.addNewResponseData().setTaxAreaCode(account.substring(0, 6) + "000");
			}
			return reply.xmlText();
		} else if ("CashDataInqRequest".equals(root)) {
			CashDataInqRequestDocument.CashDataInqRequest in = CashDataInqRequestDocument.Factory.parse(text).getCashDataInqRequest();
			CashDataInqResponseDocument reply = CashDataInqResponseDocument.Factory.newInstance();
			CashDataInqResponseDocument.CashDataInqResponse out = reply.addNewCashDataInqResponse();
			String account = account(in.getBillingAcctId(), in.getCRISInqRequest());
			File kept = new File(FOLDER, account + ".xml");
			if (status(out.addNewResponseStatus(), account) && kept.isFile()) {
				out.setResponseData(CashDataInqResponseDocument.Factory.parse(kept).getCashDataInqResponse().getResponseData());
			}
			return reply.xmlText();
		} else if ("EntityBalancesInqRequest".equals(root)) {
			EntityBalancesInqRequestDocument.EntityBalancesInqRequest in = EntityBalancesInqRequestDocument.Factory.parse(text).getEntityBalancesInqRequest();
			CRISEntityBalancesResponseDocument reply = CRISEntityBalancesResponseDocument.Factory.newInstance();
			status(reply.addNewCRISEntityBalancesResponse().addNewResponseStatus(), account(in.getBillingAcctId(), in.getCRISInqRequest()));
			return reply.xmlText();
		} else if ("TreatmentDataInqRequest".equals(root)) {
			TreatmentDataInqRequestDocument.TreatmentDataInqRequest in = TreatmentDataInqRequestDocument.Factory.parse(text).getTreatmentDataInqRequest();
			TreatmentDataInqResponseDocument reply = TreatmentDataInqResponseDocument.Factory.newInstance();
			status(reply.addNewTreatmentDataInqResponse().addNewResponseStatus(), account(in.getBillingAcctId(), in.getCRISInqRequest()));
			return reply.xmlText();
		} else if ("MultipleInqRequest".equals(root)) {
			MultipleInqRequestDocument.MultipleInqRequest in = MultipleInqRequestDocument.Factory.parse(text).getMultipleInqRequest();
			MultipleAcctInqResponseDocument reply = MultipleAcctInqResponseDocument.Factory.newInstance();
			MultipleAcctInqResponseDocument.MultipleAcctInqResponse out = reply.addNewMultipleAcctInqResponse();
			String account = account(null, in.getCRISInqRequest());
			if (status(out.addNewResponseStatus(), account)) {
				// the one account of the number, live, of the consumer market unit (H)
				MultipleAcctInqResponseDocument.MultipleAcctInqResponse.ResponseData.Details details = out.addNewResponseData().addNewDetails();
				details.setAcctStatusCode("L");
				details.setMarketUnit("H");
				details.addNewCRISTelephoneNumber().addNewCRISCustNumber().setBillingAcctId(account);
			}
			return reply.xmlText();
		}
		return null;
	}

	/** The account the request names: its billing account id, else the parts of its LECBTN; null when it names none. */
	private static String account(String billingAcctId, CRISInqRequest inquiry) {
		LECBTNType lecbtn = inquiry == null ? null : inquiry.getLECBTN();
		if (billingAcctId != null && billingAcctId.length() >= 13) {
			return billingAcctId;
		} else if (lecbtn == null || lecbtn.getBTN() == null) {
			return null;
		}
		TNType btn = lecbtn.getBTN();
		return accountId(btn.getNPA(), btn.getNXX(), btn.getLineNumber(), lecbtn.getCustomerCode(), lecbtn.getBillingSuffix());
	}

	/** SUCCESS for an account of a telephone number (13 characters or more), else FAILURE; true on SUCCESS. */
	private static boolean status(ResponseStatus status, String account) {
		boolean found = account != null && account.length() >= 13;
		status.setReturnStatus(found ? "SUCCESS" : "FAILURE");
		status.setReturnCode(found ? "0" : "1");
		status.setReturnStatusMessage(found ? "Account " + account : "No billing account in the request");
		return found;
	}
}
