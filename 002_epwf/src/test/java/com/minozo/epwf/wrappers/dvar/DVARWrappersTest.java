package com.minozo.epwf.wrappers.dvar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.util.Calendar;

import org.junit.Test;

/** DVAR order activation: the biller info of a request and the error of a reply. */
public class DVARWrappersTest {

	@Test
	public void orderActivationCarriesTheBillerInfo() {
		DVAROrderActivationRequestWrapper request = new DVAROrderActivationRequestWrapper();
		request.setOrderActivation("EPWF", Calendar.getInstance(), "T1", "D1", "N", "ACTIVATE", BigInteger.valueOf(5), "NOW");
		request.setBillingAccountId("3035551234123");
		request.setPaymentAmount("25.00");
		assertEquals("3035551234123", request.getOrderActivationRequest().getOrderActivation().getBillerInfo().getBillingAccount());
		assertTrue(request.getOrderActivationRequestDocument().validate());

		request.setOrderActivation("EPWF", Calendar.getInstance(), "T2", "D1", "N", "ACTIVATE", BigInteger.valueOf(6), "NOW");
		assertNull("a new order activation drops the billing values",
				request.getOrderActivationRequest().getOrderActivation().getBillerInfo().getBillingAccount());
	}

	@Test
	public void replyErrorCodeAndMessage() throws Exception {
		DVAROrderActivationResponseWrapper failed = new DVAROrderActivationResponseWrapper("<OrderActivationResponse"
				+ " xmlns=\"http://www.minozo.com/XMLSchema\"><ReturnCode>1</ReturnCode><Error><ErrorCode>OA-9</ErrorCode>"
				+ "<ErrorMessage>Unknown offer</ErrorMessage></Error></OrderActivationResponse>");
		assertEquals("OA-9", failed.getResponseCode());
		assertEquals("Unknown offer", failed.getResponseMessage());

		DVAROrderActivationResponseWrapper ok = new DVAROrderActivationResponseWrapper();
		assertNull(ok.getResponseCode());
		assertNull(ok.getResponseMessage());
	}
}
