// Stand-in for SIA on the bus (not the system): answers a customer billing info request with status S and the billing info kept
// for the account it names (the ReturnDataSet of SIA's answer in the file run/sia/<account id>.xml), else the account alone; and a payment and adjustment history request with status S and no entries; both replies bare, as SIA answers.
package com.minozo.stubs.bus;

import java.io.File;

import com.minozo.sia.bus.bim.xmlSchema.LECBTNType;
import com.minozo.sia.bus.bim.xmlSchema.MessageStatusDocument;
import com.minozo.sia.bus.xmlSchema.CustomerBillingInfoRequestDocument;
import com.minozo.sia.bus.xmlSchema.BillingInfoT;
import com.minozo.sia.bus.xmlSchema.CustomerBillingInfoResponseDocument;
import com.minozo.sia.bus.xmlSchema.CustomerBillingInfoResponseDocument.CustomerBillingInfoResponse.ReturnDataSet;
import com.minozo.siapayadj.bus.xmlSchema.CustomerPaymentAndAdjustmentHistoryRequestDocument;
import com.minozo.siapayadj.bus.xmlSchema.CustomerPaymentAndAdjustmentHistoryResponseDocument;

public class SiaStandIn extends BusStandIn {

	private static final String NAMESPACE = "http://www.minozo.com/XMLSchema";
	/** The billing info kept for each account, under the program's working folder. */
	private static final String FOLDER = "run/sia";

	protected String answer(String root, String request) throws Exception {
		if ("CustomerBillingInfoRequest".equals(root)) {
			CustomerBillingInfoRequestDocument.CustomerBillingInfoRequest in = CustomerBillingInfoRequestDocument.Factory
					.parse(inNamespace(request, NAMESPACE)).getCustomerBillingInfoRequest();
			LECBTNType lecbtn = in.getInputData() == null ? null : in.getInputData().getLECBTN();
			CustomerBillingInfoResponseDocument reply = CustomerBillingInfoResponseDocument.Factory.newInstance();
			CustomerBillingInfoResponseDocument.CustomerBillingInfoResponse out = reply.addNewCustomerBillingInfoResponse();
			MessageStatusDocument.MessageStatus status = out.addNewMessageStatus();
			if (lecbtn == null || lecbtn.getBTN() == null || lecbtn.getBTN().getNPA() == null) {
				status.setErrorStatus("F");
				status.setErrorCode("1");
				status.setErrorMessage("No account in request " + in.getRequestId());
			} else {
				status.setErrorStatus("S");
				File kept = new File(FOLDER, accountId(lecbtn.getBTN().getNPA(), lecbtn.getBTN().getNXX(), lecbtn.getBTN().getLineNumber(),
						lecbtn.getCustomerCode(), null) + ".xml");
				if (kept.isFile()) {
					out.setReturnDataSet(CustomerBillingInfoResponseDocument.Factory.parse(kept).getCustomerBillingInfoResponse().getReturnDataSet());
				}
				ReturnDataSet data = out.isSetReturnDataSet() ? out.getReturnDataSet() : out.addNewReturnDataSet();
				BillingInfoT billing = data.isSetBillingInfo() ? data.getBillingInfo() : data.addNewBillingInfo();
				if (!billing.isSetLECBTN()) {
					LECBTNType account = billing.addNewLECBTN();
					account.addNewBTN().setNPA(lecbtn.getBTN().getNPA());
					account.getBTN().setNXX(lecbtn.getBTN().getNXX());
					account.getBTN().setLineNumber(lecbtn.getBTN().getLineNumber());
					account.setCustomerCode(lecbtn.getCustomerCode());
				}
			}
			return bare(reply);
		} else if ("CustomerPaymentAndAdjustmentHistoryRequest".equals(root)) {
			CustomerPaymentAndAdjustmentHistoryRequestDocument.CustomerPaymentAndAdjustmentHistoryRequest in = CustomerPaymentAndAdjustmentHistoryRequestDocument.Factory
					.parse(inNamespace(request, NAMESPACE)).getCustomerPaymentAndAdjustmentHistoryRequest();
			boolean account = in.getInputData() != null && in.getInputData().getLECBTN() != null;
			CustomerPaymentAndAdjustmentHistoryResponseDocument reply = CustomerPaymentAndAdjustmentHistoryResponseDocument.Factory.newInstance();
			CustomerPaymentAndAdjustmentHistoryResponseDocument.CustomerPaymentAndAdjustmentHistoryResponse out = reply
					.addNewCustomerPaymentAndAdjustmentHistoryResponse();
			out.addNewServiceStatusObject().setErrorStatus(account ? "S" : "F");
			out.getServiceStatusObject().setErrorCode(account ? "0" : "1");
			if (account) {
				// no payments or adjustments are kept here
				out.addNewReturnDataSet().addNewPaymentAdjustmentList().setPaymentAdjustmentCount(0);
			}
			return bare(reply);
		}
		return null;
	}
}
