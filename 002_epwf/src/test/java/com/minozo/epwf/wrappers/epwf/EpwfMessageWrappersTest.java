package com.minozo.epwf.wrappers.epwf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.minozo.epwf.bim.xmlSchema.TransactionStatusDocument;
import com.minozo.epwf.wrappers.epwf.common.EPWFHeaderCommonWrapperHelper;
import com.minozo.epwf.wrappers.epwf.directpayment.DirectPaymentRequestWrapper;
import com.minozo.epwf.wrappers.epwf.directpayment.DirectPaymentResponseWrapper;
import com.minozo.epwf.xmlSchema.BillingApplicationIdDocument;
import com.minozo.epwf.xmlSchema.EPWFHeaderInfoDocument;
import com.minozo.mdw.xml.XmlBeanWrapper;

import java.math.BigInteger;

import org.junit.Test;

/**
 * The server's own request and response messages, through the wrappers the event handlers use.
 */
public class EpwfMessageWrappersTest {
	private static final String HEADER = "<EPWFHeaderInfo><RequestId>R1</RequestId>"
			+ "<SendTimeStamp>2026-01-02T03:04:05</SendTimeStamp><MessageSrcSystem>IVR</MessageSrcSystem></EPWFHeaderInfo>";

	private static String msg(String root, String body) {
		return "<" + root + " xmlns=\"http://www.minozo.com/XMLSchema\" xmlns:bim=\"http://www.minozo.com/XMLSchema/BIM\">"
				+ body + "</" + root + ">";
	}

	private static <T extends XmlBeanWrapper> T valid(T w) {
		assertTrue(w.getClass().getSimpleName(), w.validate());
		return w;
	}

	@Test
	public void eachRequestWrapperParsesItsRequest() throws Exception {
		assertEquals("R1", valid(new SubmitPaymentRequestWrapper(msg("SubmitPaymentRequest", HEADER))).getEPWFHeaderInfo().getRequestId());
		assertEquals("R1", valid(new UpdatePaymentRequestWrapper(msg("UpdatePaymentRequest", HEADER))).getEPWFHeaderInfo().getRequestId());
		assertEquals("R1", valid(new RefundPaymentRequestWrapper(msg("RefundPaymentRequest", HEADER))).getEPWFHeaderInfo().getRequestId());
		assertEquals("R1", valid(new PaymentHistoryRequestWrapper(msg("PaymentHistoryRequest", HEADER))).getEPWFHeaderInfo().getRequestId());
		assertEquals("R1", valid(new PaymentAdjustmentHistoryRequestWrapper(msg("PaymentAdjustmentHistoryRequest", HEADER))).getEPWFHeaderInfo().getRequestId());
		assertEquals("R1", valid(new PaymentLocationsRequestWrapper(msg("PaymentLocationsRequest", HEADER))).getEPWFHeaderInfo().getRequestId());
		assertEquals("R1", valid(new AccountLookUpRequestWrapper(msg("AcctLookupRequest", HEADER))).getEPWFHeaderInfo().getRequestId());
		assertEquals("R1", valid(new AutoPayManagementRequestWrapper(msg("AutoPayMangementRequest", HEADER))).getEPWFHeaderInfo().getRequestId());
		assertEquals("R1", valid(new AutoPaySessionCompletionRequestWrapper(msg("AutoPaySessionCompletionRequest", HEADER))).getEPWFHeaderInfo().getRequestId());
		assertEquals("R1", valid(new MultiPmtSessionCompletionRequestWrapper(msg("MultiPmtSessionCompletionRequest", HEADER))).getEPWFHeaderInfo().getRequestId());
		assertEquals("R1", valid(new WalletManagementServiceRequestWrapper(msg("WalletMgmtSvcRequest", HEADER))).getEPWFHeaderInfo().getRequestId());
		assertEquals("R1", valid(new RecurringPaymentRequestWrapper(msg("RecurringPaymentRequest", HEADER))).getEPWFHeaderInfo().getRequestId());
		assertEquals("R1", valid(new DirectPaymentRequestWrapper(msg("DirectPaymentRequest", HEADER))).getEPWFHeaderInfo().getRequestId());
		assertEquals("R1", valid(new ReportPaymentRequestWrapper(msg("ReportPaymentRequest", HEADER))).getRequest().getEPWFHeaderInfo().getRequestId());

		MultiPaymentSubmitRequestWrapper multi = valid(new MultiPaymentSubmitRequestWrapper(msg("MultiPaymentSubmitRequest",
				HEADER + "<MultiPaymentSubmitRequestAction>AuthorizePayment</MultiPaymentSubmitRequestAction>"
				+ "<SrcSystemTranId>77</SrcSystemTranId><MultiPayment><BillingAcctId>A1</BillingAcctId></MultiPayment>"
				+ "<MultiPayment><BillingAcctId>A2</BillingAcctId></MultiPayment>")));
		assertEquals("R1", multi.getEPWFHeaderInfo().getRequestId());
		assertEquals(Long.valueOf(77), multi.getSrcSystemTranId());
		assertEquals(2, multi.getMultiPaymentList().size());
		assertNull(multi.getCardAllowedFlag());
		assertTrue(multi.getMultiPaymentSubmitRequestAction() == com.minozo.epwf.xmlSchema.MultiPaymentSubmitRequestDocument
				.MultiPaymentSubmitRequest.MultiPaymentSubmitRequestAction.AUTHORIZE_PAYMENT);

		assertEquals("P1", valid(new EnsDeleteRequestWrapper(msg("EnsDeletePayment", "<PaymentID>P1</PaymentID>"))).getPaymentId());
		assertEquals("P2", new EnsVoidRequestWrapper(msg("EnsVoidPayment", "<PaymentID>P2</PaymentID>")).getPaymentId());
		EnsRefundRequestWrapper refund = valid(new EnsRefundRequestWrapper(msg("EnsRefundPayment",
				"<PaymentRefundRecord><OriginalPaymentId>123</OriginalPaymentId></PaymentRefundRecord>"
				+ "<Splits><SplitAccount><SplitAmount>1.50</SplitAmount></SplitAccount></Splits>")));
		assertEquals("123", refund.getPaymentRefundRecord().getOriginalPaymentId());
		assertEquals("1.50", refund.getSplits().getSplitAccountList().get(0).getSplitAmount().toPlainString());
	}

	@Test
	public void eachResponseWrapperGivesXmlThatReadsBack() throws Exception {
		EPWFHeaderInfoDocument.EPWFHeaderInfo header = EPWFHeaderInfoDocument.Factory.parse(msg("EPWFHeaderInfo", "<RequestId>R1</RequestId>")).getEPWFHeaderInfo();
		Class<?>[] withHeader = { SubmitPaymentResponseWrapper.class, UpdatePaymentResponseWrapper.class, RefundPaymentResponseWrapper.class,
				PaymentHistoryResponseWrapper.class, PaymentAdjustmentHistoryResponseWrapper.class, PaymentLocationsResponseWrapper.class,
				AccoutLookupResponseWrapper.class, AutopayManagementResponseWrapper.class, AutoPaySessionCompletionResponseWrapper.class,
				MultiPmtSessionCompletionResponseWrapper.class, MultiPaymentSubmitResponseWrapper.class, WalletManagementServiceResponseWrapper.class,
				RecurringPaymentResponseWrapper.class, DirectPaymentResponseWrapper.class };
		for (Class<?> c : withHeader) {
			XmlBeanWrapper w = (XmlBeanWrapper) c.getConstructor().newInstance();
			c.getMethod("setEPWFHeaderInfo", EPWFHeaderInfoDocument.EPWFHeaderInfo.class).invoke(w, header);
			XmlBeanWrapper back = (XmlBeanWrapper) c.getConstructor(String.class).newInstance(w.getXml());
			assertTrue(c.getSimpleName(), back.getXmlBean().validate());
			assertTrue(c.getSimpleName(), back.getXml().contains("<RequestId>R1</RequestId>"));
		}
		new ReportPaymentResponseWrapper(new ReportPaymentResponseWrapper().getXml()).getResponse().getEPWFHeaderInfo();

		MultiPaymentSubmitResponseWrapper multi = new MultiPaymentSubmitResponseWrapper();
		multi.setTransactionStatus(TransactionStatusDocument.TransactionStatus.S);
		multi.setPaymentVerificationTranId("S9");
		assertEquals("S9", new MultiPaymentSubmitResponseWrapper(multi.getXml()).getResponse().getPaymentVerificationTranId());

		// The delete and void handlers fill in the result the fresh response hands them.
		EnsDeleteResponseWrapper delete = new EnsDeleteResponseWrapper();
		delete.setDeletePaymentResult(BigInteger.ONE);
		delete.getSpeedpayResult().setResultValue("Deleted");
		assertEquals("Deleted", new EnsDeleteResponseWrapper(delete.getXml()).getSpeedpayResult().getResultValue());
		EnsVoidResponseWrapper voided = new EnsVoidResponseWrapper();
		voided.setVoidPaymentResult(BigInteger.ONE);
		voided.getSpeedpayResult().setResponseCode(BigInteger.ZERO);
		assertEquals(BigInteger.ZERO, new EnsVoidResponseWrapper(voided.getXml()).getSpeedpayResult().getResponseCode());
		EnsRefundResponseWrapper refund = new EnsRefundResponseWrapper();
		refund.setRefundPaymentResult(BigInteger.valueOf(-1));
		assertEquals(BigInteger.valueOf(-1), new EnsRefundResponseWrapper(refund.getXml()).getRequest().getRefundPaymentResult());
	}

	@Test
	public void validationAcceptsAWellFormedRequestAndRefusesAMalformedOne() throws Exception {
		String payment = "<Payment><SrcApplicationId>IVR</SrcApplicationId><BillingApplicationId>%s</BillingApplicationId>"
				+ "<BillingAcctId>3035551234</BillingAcctId><PaymentAmt Currency=\"USD\">%s</PaymentAmt></Payment>";
		SubmitPaymentRequestWrapper good = new SubmitPaymentRequestWrapper(msg("SubmitPaymentRequest", HEADER + String.format(payment, "CRIS-C", "12.34")));
		assertTrue(good.validate());
		assertEquals(BillingApplicationIdDocument.BillingApplicationId.CRIS_C, good.getPayment().getBillingApplicationId());
		assertEquals("12.34", good.getPayment().getPaymentAmt().getBigDecimalValue().toPlainString());

		SubmitPaymentRequestWrapper badValues = new SubmitPaymentRequestWrapper(msg("SubmitPaymentRequest", HEADER + String.format(payment, "NOPE", "twelve")));
		assertFalse(badValues.validate());
		assertTrue(badValues.getRequestWrapperErrorMessage(), badValues.getRequestWrapperErrorMessage().contains("NOPE"));
		assertEquals(badValues.getRequestWrapperErrorMessage(), 2, badValues.getRequestWrapperErrorMessage().split(",").length);

		SubmitPaymentRequestWrapper unknownElement = new SubmitPaymentRequestWrapper(msg("SubmitPaymentRequest", HEADER + "<Surprise/>"));
		assertFalse(unknownElement.validate());
		assertNotNull(unknownElement.getRequestWrapperErrorMessage());
	}

	@Test
	public void headerHelperGivesEmptyRequestIdWhenMissing() throws Exception {
		EPWFHeaderInfoDocument.EPWFHeaderInfo header = new SubmitPaymentRequestWrapper(msg("SubmitPaymentRequest",
				"<EPWFHeaderInfo><MessageSrcSystem>IVR</MessageSrcSystem></EPWFHeaderInfo>")).getEPWFHeaderInfo();
		assertEquals("", EPWFHeaderCommonWrapperHelper.getRequestId(header));
		assertEquals("IVR", EPWFHeaderCommonWrapperHelper.getMessageSrcSystem(header));
	}
}
