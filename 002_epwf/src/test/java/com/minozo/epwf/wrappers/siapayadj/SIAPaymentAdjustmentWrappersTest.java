package com.minozo.epwf.wrappers.siapayadj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.math.BigDecimal;

import org.junit.Test;

import com.minozo.siapayadj.bus.xmlSchema.PaymentAdjustmentListT;

/** SIA payment and adjustment history: request validation and the history list of a reply. */
public class SIAPaymentAdjustmentWrappersTest {

	private static final String NS = " xmlns=\"http://www.minozo.com/XMLSchema\"";

	@Test
	public void unknownRequestTypeFailsValidation() throws Exception {
		CustomerPaymentAndAdjustmentHistoryRequestWrapper request = new CustomerPaymentAndAdjustmentHistoryRequestWrapper(
				"<CustomerPaymentAndAdjustmentHistoryRequest" + NS + "><RequestType>EVERYTHING</RequestType>"
				+ "</CustomerPaymentAndAdjustmentHistoryRequest>");
		assertFalse(request.validate());
		assertEquals(1, request.getRequestWrapperErrorMessage().split(",").length);
	}

	@Test
	public void historyListIsRead() throws Exception {
		// the processor gives the bare reply root the default namespace before parsing
		CustomerPaymentAndAdjustmentHistoryResponseWrapper reply = new CustomerPaymentAndAdjustmentHistoryResponseWrapper(
				"<CustomerPaymentAndAdjustmentHistoryResponse" + NS + "><ServiceStatusObject><ErrorStatus>S</ErrorStatus></ServiceStatusObject>"
				+ "<ReturnDataSet><PaymentAdjustmentList><PaymentAdjustmentCount>2</PaymentAdjustmentCount>"
				+ "<PaymentAdjustmentInfo><Amount>10.00</Amount><PaymentNumber>P1</PaymentNumber></PaymentAdjustmentInfo>"
				+ "<PaymentAdjustmentInfo><Amount>-2.50</Amount><TransactionEffectiveDate>2024-03-01</TransactionEffectiveDate></PaymentAdjustmentInfo>"
				+ "</PaymentAdjustmentList></ReturnDataSet></CustomerPaymentAndAdjustmentHistoryResponse>");
		assertEquals("S", reply.getResponse().getServiceStatusObject().getErrorStatus());
		PaymentAdjustmentListT list = reply.getResponse().getReturnDataSet().getPaymentAdjustmentList();
		assertEquals(2, list.getPaymentAdjustmentCount());
		assertEquals(new BigDecimal("-2.50"), list.getPaymentAdjustmentInfoArray(1).getAmount());
		assertEquals(2, list.getPaymentAdjustmentInfoArray(1).getTransactionEffectiveDate().get(java.util.Calendar.MONTH));
	}
}
