/*
 * Posts one payment for a fixed account to the payment web service once for the class. It then
 * asks ENSPaymentHistoryServiceHelper whether a refund is eligible: the helper builds a history
 * request for the account, invokes the service, and judges a Payment against the reply. The
 * verdict comes back as a string map with isENSRefundEligible and errorCd.
 */
package com.minozo.epwf.processor.paymentadjhistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.URL;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import com.centurytel.www.PaymentWS.PaymentWSServiceLocator;
import com.centurytel.www.PaymentWS.PostEnsemblePaymentRequest;
import com.minozo.epwf.model.Payment;

/**
 * A refund's eligibility read from the billing system's payment history: the original payment
 * must be there with the refund's amount still active.
 */
public class ENSPaymentHistoryServiceHelperTest {

	/**
	 * The account shared by the posted payment and every history request.
	 */
	private static final String BAN = "3035550101";

	@BeforeClass
	public static void postAPayment() throws Exception {
		PostEnsemblePaymentRequest posting = new PostEnsemblePaymentRequest();
		posting.setBan(BAN);
		posting.setPaymentId("7001");
		posting.setAmount(49.99);
		// Runs once per class, so every test reads the same history, holding payment 7001 for
		// 49.99.
		new PaymentWSServiceLocator().getPaymentWSPort(new URL("http://127.0.0.1/ens")).postEnsemblePayment(posting);
	}

	/**
	 * Chains the helper's three steps in the order each needs the last one's output. The refund
	 * names the original payment and the amount asked for.
	 */
	private static Map<String, String> eligibility(long originalPaymentId, double amount) throws Exception {
		ENSPaymentHistoryServiceHelper helper = new ENSPaymentHistoryServiceHelper();
		Payment refund = new Payment();
		refund.setAssociatedPaymentId(originalPaymentId);
		refund.setPaymentAmt(amount);
		return helper.isENSRefundEligible(
				helper.invokeENSPmtHistoryService(helper.buildEnsPaymentHistoryRequest(BAN)), refund);
	}

	@Test
	public void theWholeActiveAmountOfAPostedPaymentIsRefundable() throws Exception {
		Map<String, String> result = eligibility(7001, 49.99);
		assertEquals("true", result.get("isENSRefundEligible"));
		assertNull(result.get("errorCd"));
	}

	@Test
	public void anotherAmountOrAnUnknownPaymentIsNot() throws Exception {
		// A smaller amount against the posted 49.99, and a payment id that was never posted, give
		// different error codes.
		assertEquals("10008", eligibility(7001, 20.00).get("errorCd"));
		assertEquals("10079", eligibility(7002, 49.99).get("errorCd"));
	}

	@Test
	public void noHistoryResponseIsNotEligible() throws Exception {
		Payment refund = new Payment();
		refund.setAssociatedPaymentId(7001L);
		refund.setPaymentAmt(49.99);
		// A null history reply is judged directly, without calling the service, and gives the same
		// code as the unknown payment.
		Map<String, String> result = new ENSPaymentHistoryServiceHelper().isENSRefundEligible(null, refund);
		assertEquals("false", result.get("isENSRefundEligible"));
		assertEquals("10079", result.get("errorCd"));
	}
}
