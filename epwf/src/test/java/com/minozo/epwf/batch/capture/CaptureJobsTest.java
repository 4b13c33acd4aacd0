/*
 * Tests the capture request batch jobs, which gather Capture_Ready payments of one schedule,
 * method and vendor into a batch. A host event listener is started once for the class and stopped
 * after all tests, so every test shares it. Each test closes open batches and moves every
 * Capture_Ready payment to Posted, leaving only its own payments as candidates. The tests then
 * check payment statuses, staging rows and batch rows for a run below the minimum, a run taken by
 * the IBM service and a JPMC run with nothing to stage.
 */
package com.minozo.epwf.batch.capture;

import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.minozo.epwf.timers.quartz.CaptureRequestBatchQuartzJob;
import com.minozo.epwf.timers.quartz.IBMBatchCaptureRequestQuartzJob;
import com.minozo.epwf.timers.quartz.JobTestSupport;
import com.minozo.mdw.host.EventListener;

/** The capture request batch runs only when the vendor has the minimum of Capture_Ready payments. */
public class CaptureJobsTest extends JobTestSupport {

	/** The host's listener, with the IBM payment service stand-in, as the program serves it */
	private static EventListener listener;

	@BeforeClass
	public static void startListener() throws Exception {
		// Started before any test runs and held in the static field, so all tests in the class
		// share it.
		listener = EventListener.start();
	}

	@AfterClass
	public static void stopListener() {
		listener.stop();
	}

	@Test
	public void captureRequestWaitsForTheMinimumNumberOfPayments() throws Exception {
		closeOpenBatches();
		// Without this, Capture_Ready payments from other tests could reach the minimum and change
		// the outcome.
		sql("update PAYMENT set PAYMENT_STATUS_CD = 'Posted' where PAYMENT_STATUS_CD = 'Capture_Ready'");
		payment(909961);
		payment(909962);
		// Two payments against a minimum of three, so the job is expected to do nothing.
		fire(CaptureRequestBatchQuartzJob.class, "Payment_Schedule=OneTime", "Payment_Method=CARD", "Minimum_Payments=3",
				"Maximum_Payments=10", "Vendor_Cd=IBM");
		// Both payments keep their status and none is staged.
		assertEquals(2, count("select count(*) from PAYMENT where PAYMENT_ID in (909961, 909962) and PAYMENT_STATUS_CD = 'Capture_Ready'"));
		assertEquals(0, count("select count(*) from STAGE_CAPTURE_DETAIL where PAYMENT_ID in (909961, 909962)"));
	}

	@Test
	public void captureRequestIsTakenByTheIbmPaymentService() throws Exception {
		closeOpenBatches();
		sql("update PAYMENT set PAYMENT_STATUS_CD = 'Posted' where PAYMENT_STATUS_CD = 'Capture_Ready'");
		payment(909971);
		// An approved authorization message with a transaction id is seeded alongside the payment
		// before the capture run.
		row("PAYMENT_SERVICE_MESSAGE", "PAYMENT_SERVICE_MESSAGE_ID", 909971, "PAYMENT_ID", 909971, "SERVICE_TYPE_CD", "Authorization",
				"SERVICE_STATUS_CD", "Approved", "SERVICE_TRANSACTION_ID", "AUTH-909971");
		fire(IBMBatchCaptureRequestQuartzJob.class, "Payment_Schedule=OneTime", "Payment_Method=CARD", "Minimum_Payments=1",
				"Maximum_Payments=10", "Vendor_Cd=IBM");
		assertEquals(1, count("select count(*) from PAYMENT where PAYMENT_ID = 909971 and PAYMENT_STATUS_CD = 'Capture_Requested'"));
		// The batch total of 20 equals the single payment's amount plus its zero fee and tax.
		assertEquals(1, count("select count(*) from BATCH_TRANSACTION b join STAGE_CAPTURE_DETAIL s on s.BATCH_TRANSACTION_ID = b.BATCH_TRANSACTION_ID"
				+ " where s.PAYMENT_ID = 909971 and b.BATCH_STATUS_CD = 'Sent' and b.AGGREGATED_TRANSACTION_AMT = 20"));
	}

	/** A JPMC run whose payments give no staging record leaves no batch behind. */
	@Test
	public void jpmcCaptureWithNothingToStageLeavesNoBatch() throws Exception {
		closeOpenBatches();
		sql("update PAYMENT set PAYMENT_STATUS_CD = 'Posted' where PAYMENT_STATUS_CD = 'Capture_Ready'");
		// An ACH payment for JPMC, without the billing and application fields the CARD helper
		// sets.
		row("PAYMENT", "PAYMENT_ID", 909981, "PAYMENT_STATUS_CD", "Capture_Ready", "PAYMENT_AMT", 20, "CONVENIENCE_FEE_AMT", 0, "TOTAL_TAX_AMT", 0,
				"PAYMENT_METHOD_CD", "ACH", "PAYMENT_SCHEDULE_CD", "OneTime", "TRANSACTION_TYPE_CD", "Payment", "PAYMENT_CREATE_DT", daysAgo(1),
				"PAYMENT_PROCESS_DT", daysAgo(0), "VENDOR_CD", "JPMC");
		// Counted before and compared after, since other JPMC batches may already exist.
		long batches = count("select count(*) from BATCH_TRANSACTION where VENDOR_CD = 'JPMC'");
		fire(CaptureRequestBatchQuartzJob.class, "Payment_Schedule=OneTime", "Payment_Method=ACH", "Minimum_Payments=1",
				"Maximum_Payments=10", "Vendor_Cd=JPMC");
		assertEquals(batches, count("select count(*) from BATCH_TRANSACTION where VENDOR_CD = 'JPMC'"));
	}

	/**
	 * A CARD payment for IBM of 20 with zero fee and tax, using the id as its billing account id.
	 */
	private static void payment(long id) throws Exception {
		row("PAYMENT", "PAYMENT_ID", id, "PAYMENT_STATUS_CD", "Capture_Ready", "PAYMENT_AMT", 20, "CONVENIENCE_FEE_AMT", 0, "TOTAL_TAX_AMT", 0,
				"PAYMENT_METHOD_CD", "CARD", "PAYMENT_SCHEDULE_CD", "OneTime", "TRANSACTION_TYPE_CD", "Payment", "PAYMENT_CREATE_DT", daysAgo(1),
				"PAYMENT_PROCESS_DT", daysAgo(0), "VENDOR_CD", "IBM", "BILLING_APPLICATION_ACCNT_ID", String.valueOf(id), "BILLING_APPLICATION_CD", "LATIS",
				"SOURCE_APPLICATION_CD", "CALLHANDIVR", "DESTINATION_APPLICATION_CD", "LATIS");
	}
}
