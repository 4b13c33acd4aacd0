package com.minozo.epwf.wrappers.sia.cpal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.junit.Test;

import com.minozo.siacpal.bus.bim.xmlSchema.MonetaryT;

/** SIA CPAL payment allocations: the request's validation and the status read from a reply. */
public class CPALWrappersTest {

	private static final String NS = " xmlns=\"http://www.minozo.com/XMLSchema\"";

	@Test
	public void requestValidationJoinsTheSchemaErrors() throws Exception {
		ProcessCustomerPaymentAllocationsRequestWrapper request = new ProcessCustomerPaymentAllocationsRequestWrapper();
		request.getLECBTN().setCustomerCode("ABC");
		MonetaryT total = MonetaryT.Factory.newInstance();
		total.setBigDecimalValue(new BigDecimal("25.00"));
		request.setCustomerPaymentTotalAmt(total);
		request.setPaymentAllocationCount(BigInteger.ONE);
		assertTrue(request.validate());

		ProcessCustomerPaymentAllocationsRequestWrapper bad = new ProcessCustomerPaymentAllocationsRequestWrapper(
				"<ProcessCustomerPaymentAllocationsRequest" + NS + "><TimeOutSecond>soon</TimeOutSecond>"
				+ "<InputData><PaymentAllocationCount>one</PaymentAllocationCount></InputData></ProcessCustomerPaymentAllocationsRequest>");
		assertFalse(bad.validate());
		assertEquals(2, bad.getRequestWrapperErrorMessage().split(",").length);
	}

	@Test
	public void replyStatusIsNullWithoutMessageStatus() throws Exception {
		ProcessCustomerPaymentAllocationsResponseWrapper failed = new ProcessCustomerPaymentAllocationsResponseWrapper(
				"<ProcessCustomerPaymentAllocationsResponse" + NS + "><MessageStatus><ErrorStatus>F</ErrorStatus><ErrorCode>E7</ErrorCode>"
				+ "</MessageStatus><ARTISInformation><TotalTime>40</TotalTime></ARTISInformation></ProcessCustomerPaymentAllocationsResponse>");
		assertEquals("F", failed.getErrorStatus());
		assertEquals("E7", failed.getErrorCode());
		assertEquals(BigInteger.valueOf(40), failed.getTotalTime());

		ProcessCustomerPaymentAllocationsResponseWrapper bare = new ProcessCustomerPaymentAllocationsResponseWrapper();
		assertNull(bare.getErrorStatus());
		assertNull(bare.getOverHeadTime());
	}
}
