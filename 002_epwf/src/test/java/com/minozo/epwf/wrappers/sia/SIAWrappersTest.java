package com.minozo.epwf.wrappers.sia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.minozo.sia.bus.bim.xmlSchema.LECBTNType;
import com.minozo.sia.bus.xmlSchema.CustomerBillingInfoResponseDocument.CustomerBillingInfoResponse;

/** SIA customer billing info: the BTN split of the request and the reply as the adapters rewrite it. */
public class SIAWrappersTest {

	@Test
	public void btnIsSplitIntoItsParts() {
		RetrieveCustomerBillingInfoRequestWrapper request = new RetrieveCustomerBillingInfoRequestWrapper();
		request.setLECBTN("3035551234ABC7");
		LECBTNType btn = request.getInputData().getLECBTN();
		assertEquals("303", btn.getBTN().getNPA());
		assertEquals("555", btn.getBTN().getNXX());
		assertEquals("1234", btn.getBTN().getLineNumber());
		assertEquals("ABC", btn.getCustomerCode());
		assertEquals("7", btn.getBillingSuffix());

		RetrieveCustomerBillingInfoRequestWrapper shortBtn = new RetrieveCustomerBillingInfoRequestWrapper();
		shortBtn.setLECBTN("303555123");
		assertNull(shortBtn.getInputData().getLECBTN());
	}

	@Test
	public void replyWithTheNamespacesTheAdaptersAddIsRead() throws Exception {
		// the adapters add the default and bim namespaces and prefix the status and BTN names
		RetrieveCustomerBillingInfoResponseWrapper reply = new RetrieveCustomerBillingInfoResponseWrapper(
				"<CustomerBillingInfoResponse xmlns=\"http://www.minozo.com/XMLSchema\" xmlns:bim=\"http://www.minozo.com/XMLSchema/BIM\">"
				+ "<bim:MessageStatus><bim:ErrorStatus>F</bim:ErrorStatus><bim:ErrorCode>404</bim:ErrorCode>"
				+ "<bim:ErrorMessage>Account not found</bim:ErrorMessage></bim:MessageStatus>"
				+ "<ReturnDataSet><BillingAccountInfo><CustomerAccountStatusDesc>LIVE</CustomerAccountStatusDesc></BillingAccountInfo>"
				+ "<BillingInfo><bim:LECBTN><bim:BTN><bim:NPA>303</bim:NPA></bim:BTN><bim:CustomerCode>ABC</bim:CustomerCode></bim:LECBTN>"
				+ "<CurrentBillBalance>12.50</CurrentBillBalance></BillingInfo></ReturnDataSet></CustomerBillingInfoResponse>");
		CustomerBillingInfoResponse response = reply.getResponse();
		assertEquals("F", response.getMessageStatus().getErrorStatus());
		assertEquals("Account not found", response.getMessageStatus().getErrorMessage());
		assertEquals("LIVE", response.getReturnDataSet().getBillingAccountInfo().getCustomerAccountStatusDesc());
		assertEquals("ABC", response.getReturnDataSet().getBillingInfo().getLECBTN().getCustomerCode());
		assertEquals("12.50", response.getReturnDataSet().getBillingInfo().getCurrentBillBalance().getStringValue());
	}
}
