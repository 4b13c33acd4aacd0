package com.minozo.epwf.wrappers.amws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.minozo.amws.xmlSchema.BillingApplicationNameDocument.BillingApplicationName;
import com.minozo.amws.xmlSchema.CustomerTypeDocument.CustomerType;
import com.minozo.amws.xmlSchema.PaymentIdInfoRequestDocument;

/** AMWS payment invariant id: the request the server builds and the reply fields it reads. */
public class AMWSWrappersTest {

	private static final String NS = " xmlns=\"http://www.minozo.com/XMLSchema\"";

	@Test
	public void requestNamesTheBillingSystemByIdLength() throws Exception {
		PaymentIdInfoRequestDocument.PaymentIdInfoRequest cris = PaymentIdInfoRequestDocument.Factory.parse(
				AccountManagementInvariantIdRequestWrapper.buildRequest("3035551234123", "CON", "SO1", false)).getPaymentIdInfoRequest();
		assertEquals(BillingApplicationName.CRIS, cris.getBillingIdInfo().getBillingApplicationName());
		assertEquals(CustomerType.CON, cris.getCustomerType());
		assertEquals("SO1", cris.getServiceOrderNumber());

		PaymentIdInfoRequestDocument.PaymentIdInfoRequest latis = PaymentIdInfoRequestDocument.Factory.parse(
				AccountManagementInvariantIdRequestWrapper.buildRequest("303555123", "", "SO1", true)).getPaymentIdInfoRequest();
		assertEquals(BillingApplicationName.LATIS, latis.getBillingIdInfo().getBillingApplicationName());
		assertFalse(latis.isSetCustomerType());
		assertNull("no service order on a payment-history request", latis.getServiceOrderNumber());
	}

	@Test
	public void replyGivesInvariantIdAndFirstComboProduct() throws Exception {
		AccountManagementInvariantIdResponseWrapper reply = new AccountManagementInvariantIdResponseWrapper("<PaymentIdInfoResponse" + NS
				+ " xmlns:bim=\"http://www.minozo.com/XMLSchema/BIM\"><bim:TransactionStatus>S</bim:TransactionStatus>"
				+ "<PaymentInfo><PaymentInvariantID>PI-9</PaymentInvariantID></PaymentInfo>"
				+ "<ComboBilledProductList><ComboBilledProductInfo><OBAN>111</OBAN></ComboBilledProductInfo>"
				+ "<ComboBilledProductInfo><OBAN>222</OBAN></ComboBilledProductInfo></ComboBilledProductList></PaymentIdInfoResponse>");
		assertEquals("PI-9", reply.getPaymentInvariantID());
		assertEquals("111", reply.getOBAN());

		AccountManagementInvariantIdResponseWrapper empty = new AccountManagementInvariantIdResponseWrapper();
		assertNull(empty.getPaymentInvariantID());
		assertNull(empty.getOBAN());
		assertNull("reading adds no PaymentInfo", empty.getResponse().getPaymentInfo());
	}
}
