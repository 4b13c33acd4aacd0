package com.minozo.epwf.wrappers.xcash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;

import org.junit.Test;

/** XCASH inquiries: the account id rule and validation of requests, status and amounts of replies. */
public class XcashWrappersTest {

	private static final String NS = " xmlns=\"http://www.minozo.com/XMLSchema\"";

	@Test
	public void requestAccountIdAndValidation() throws Exception {
		XcashCashInquiryRequestWrapper request = new XcashCashInquiryRequestWrapper();
		request.setBillingAcctId("  ");
		assertNull(request.getBillingAcctId());
		request.setBillingAcctId("3035551234123");
		assertEquals("3035551234123", request.getBillingAcctId());

		XcashTreatmentDataInqRequestWrapper bad = new XcashTreatmentDataInqRequestWrapper("<TreatmentDataInqRequest" + NS
				+ "><ElementQty>two</ElementQty><AttributeData><Unknown/></AttributeData></TreatmentDataInqRequest>");
		assertFalse(bad.validate());
		assertEquals(2, bad.getRequestWrapperErrorMessage().split(",").length);
	}

	@Test
	public void replyStatusAndAmounts() throws Exception {
		XcashCashInquiryResponseWrapper cash = new XcashCashInquiryResponseWrapper("<CashDataInqResponse" + NS
				+ "><ResponseStatus><ReturnStatus>S</ReturnStatus><ReturnCode>0</ReturnCode></ResponseStatus>"
				+ "<ResponseData><TotalDueAmount><Amount>12.50</Amount><CreditDebitCode>C</CreditDebitCode></TotalDueAmount>"
				+ "<LastBillCycleDate>2024-01-20</LastBillCycleDate></ResponseData></CashDataInqResponse>");
		assertEquals("S", cash.getResponseStatus().getReturnStatus());
		assertEquals(new BigDecimal("12.50"), cash.getResponseData().getTotalDueAmount().getAmount());
		assertEquals("C", cash.getResponseData().getTotalDueAmount().getCreditDebitCode());

		XcashMultipleInquiryResponseWrapper multi = new XcashMultipleInquiryResponseWrapper("<MultipleAcctInqResponse" + NS
				+ "><ResponseStatus><ReturnStatus>F</ReturnStatus><ReturnStatusMessage>No account</ReturnStatusMessage></ResponseStatus>"
				+ "</MultipleAcctInqResponse>");
		assertEquals("No account", multi.getResponseStatus().getReturnStatusMessage());
		assertNull(multi.getResponseData());
	}
}
