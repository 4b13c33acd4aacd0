/*
 * Tests the scheduled jobs that select database rows and start a named process for each selected
 * row. Each test seeds rows with row(), fires a job class with optional "key=value" parameters
 * through fire(), then asks launches() which ids were started for a process name. The assertions
 * check both an id that must be launched and the neighbouring ids that must not be. Tests whose
 * job picks a batch call closeOpenBatches() before seeding. The two private helpers fill in the
 * many columns that the recalculation and batch payment request jobs read, leaving only the
 * varying fields as arguments.
 */
package com.minozo.epwf.batch;

import static org.junit.Assert.assertEquals;

import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.minozo.epwf.timers.quartz.BatchEDIPaymentProcessQuartzJob;
import com.minozo.epwf.timers.quartz.BatchPaymentRequestQuartzJob;
import com.minozo.epwf.timers.quartz.MultiPmtEmailConfirmationQuartzJob;
import com.minozo.epwf.timers.quartz.ENSPostPaymentQuartzJob;
import com.minozo.epwf.timers.quartz.JobTestSupport;
import com.minozo.epwf.timers.quartz.OphanSessionsCleanupQuartzJob;
import com.minozo.epwf.timers.quartz.RecurringPaymentReCalculationBatchQuartzJob;
import com.minozo.epwf.timers.quartz.VoiceRecordingFileQuartzJob;

/** The jobs that pick rows and launch a process for each: which rows they pick. */
public class ProcessLaunchingJobsTest extends JobTestSupport {

	@Test
	public void batchEdiPaymentJobLaunchesTheProcessForItsBatch() throws Exception {
		// The batch id travels only as a job parameter, with no seeded row, and the launch list is
		// expected to hold it as a string.
		fire(BatchEDIPaymentProcessQuartzJob.class, "BATCH_TRANSACTION_ID=905501");
		assertTrue(launches("BatchEDIPaymentProcess").contains("905501"));
	}

	@Test
	public void orphanSessionCleanupTakesSessionsIdleLongerThanTheTimeOut() throws Exception {
		// The divisions are in floating point, so 2 / 24.0 is two hours back and 5 / 1440.0 is
		// five minutes back (1440 minutes a day); integer division 2 / 24 would give 0, which is
		// now.
		row("PAYMENT", "PAYMENT_ID", 905601, "PAYMENT_STATUS_CD", "Session_InProgress", "LAST_MODIFIED_DTTM", daysAgo(2 / 24.0));
		row("PAYMENT", "PAYMENT_ID", 905602, "PAYMENT_STATUS_CD", "Session_InProgress", "LAST_MODIFIED_DTTM", daysAgo(5 / 1440.0));
		row("PAYMENT", "PAYMENT_ID", 905603, "PAYMENT_STATUS_CD", "Approved", "LAST_MODIFIED_DTTM", daysAgo(2 / 24.0));
		fire(OphanSessionsCleanupQuartzJob.class);
		List<Object> launched = launches("OrphanSessionCleanupSubProcess");
		// Only the in-progress session idle two hours may be launched; the five-minute one is
		// within the time-out and the Approved one has the wrong status.
		assertTrue(launched.toString(), launched.contains("905601") && !launched.contains("905602") && !launched.contains("905603"));
	}

	@Test
	public void voiceRecordingJobLaunchesTheEarliestPendingBatch() throws Exception {
		closeOpenBatches();
		row("BATCH_TRANSACTION", "BATCH_TRANSACTION_ID", 905702, "BATCH_TRANSACTION_TYP", "VoiceRecording", "BATCH_STATUS_CD", "Pending",
				"BATCH_RECEIPT_DTTM", daysAgo(400));
		// The older row (401 days) is inserted second, so insertion order alone would not make it
		// the one picked.
		row("BATCH_TRANSACTION", "BATCH_TRANSACTION_ID", 905701, "BATCH_TRANSACTION_TYP", "VoiceRecording", "BATCH_STATUS_CD", "Pending",
				"BATCH_RECEIPT_DTTM", daysAgo(401));
		fire(VoiceRecordingFileQuartzJob.class);
		List<Object> launched = launches("VoiceRecordingFileMainProcess");
		assertTrue(launched.toString(), launched.contains("905701") && !launched.contains("905702"));
	}

	@Test
	public void ensPostPaymentBatchesSettledEnsPaymentsAndLaunchesTheirPosting() throws Exception {
		// Only this payment is bound for ENJ; the CRIS payment with the same status must be left
		// out.
		row("PAYMENT", "PAYMENT_ID", 905801, "PAYMENT_STATUS_CD", "Settlement_Completed", "DESTINATION_APPLICATION_CD", "ENJ", "PAYMENT_AMT", 25.5,
				"CONVENIENCE_FEE_AMT", 0);
		row("PAYMENT", "PAYMENT_ID", 905802, "PAYMENT_STATUS_CD", "Settlement_Completed", "DESTINATION_APPLICATION_CD", "CRIS");
		fire(ENSPostPaymentQuartzJob.class);
		List<Object> launched = launches("ENSPostingSubProcess");
		assertTrue(launched.toString(), launched.contains("905801") && !launched.contains("905802"));
		// Exactly one membership row shows the payment was put into a batch once.
		assertEquals(1, count("select count(*) from BATCH_MEMBERSHIP where PAYMENT_ID = 905801"));
	}

	@Test
	public void batchPaymentRequestJobLaunchesEachPendingRequestOfTheLoadedBatch() throws Exception {
		closeOpenBatches();
		row("BATCH_TRANSACTION", "BATCH_TRANSACTION_ID", 906001, "BATCH_TRANSACTION_TYP", "BatchPaymentRequest", "BATCH_STATUS_CD", "Loaded",
				"BATCH_RECEIPT_DTTM", daysAgo(400));
		// Each request is tied to batch 906001 by the helper; the Processed one must be skipped.
		batchPaymentRequest(906011, "Pending");
		batchPaymentRequest(906012, "Pending");
		batchPaymentRequest(906013, "Processed");
		fire(BatchPaymentRequestQuartzJob.class, "BATCH_TRANSACTION_ID=906001");
		List<Object> launched = launches("BatchPaymentProcess");
		assertTrue(launched.toString(), launched.containsAll(Arrays.asList("906011", "906012")) && !launched.contains("906013"));
		// After the run the loaded batch itself is expected to be marked Processed.
		assertEquals("Processed", column("select BATCH_STATUS_CD from BATCH_TRANSACTION where BATCH_TRANSACTION_ID = 906001").get(0));
	}

	@Test
	public void multiPaymentConfirmationTakesPendingNotificationBatchesOlderThanTheHours() throws Exception {
		// Two days old against 0.1 day, which is 2.4 hours; only the older batch is expected to
		// pass the job's hour limit.
		row("BATCH_TRANSACTION", "BATCH_TRANSACTION_ID", 906101, "BATCH_TRANSACTION_TYP", "MultiPmtNotification", "BATCH_STATUS_CD", "Pending",
				"CREATED_DTTM", daysAgo(2));
		row("BATCH_TRANSACTION", "BATCH_TRANSACTION_ID", 906102, "BATCH_TRANSACTION_TYP", "MultiPmtNotification", "BATCH_STATUS_CD", "Pending",
				"CREATED_DTTM", daysAgo(0.1));
		fire(MultiPmtEmailConfirmationQuartzJob.class);
		List<Object> launched = launches("MultiPmtNotificationSubProcess");
		assertTrue(launched.toString(), launched.contains("906101") && !launched.contains("906102"));
	}

	@Test
	public void recalculationLaunchesPostingAllocationForRecurringPaymentsDueToday() throws Exception {
		// The third argument is passed to daysAgo for the process date: 0 is expected to be due,
		// -2 is not, and the Posted row with 0 is excluded by its status.
		recurring(906201, "Capture_Ready", 0);
		recurring(906202, "Capture_Ready", -2);
		recurring(906203, "Posted", 0);
		fire(RecurringPaymentReCalculationBatchQuartzJob.class);
		List<Object> launched = launches("PostingAllocationProcess");
		assertTrue(launched.toString(), launched.contains("906201") && !launched.contains("906202") && !launched.contains("906203"));
		// Counts any Processed recalculation batch in the table, not only one created by this run.
		assertTrue(count("select count(*) from BATCH_TRANSACTION where BATCH_TRANSACTION_TYP = 'RecPayRecal' and BATCH_STATUS_CD = 'Processed'") > 0);
	}

	/**
	 * Every recurring payment here is 20 with zero tax and fee and was created five days back;
	 * only its id, status and process date vary.
	 */
	private static void recurring(long id, String status, int daysAgo) throws Exception {
		row("PAYMENT", "PAYMENT_ID", id, "PAYMENT_STATUS_CD", status, "PAYMENT_SCHEDULE_CD", "Recurring", "TRANSACTION_TYPE_CD", "Payment",
				"PAYMENT_AMT", 20, "TOTAL_TAX_AMT", 0, "CONVENIENCE_FEE_AMT", 0, "PAYMENT_PROCESS_DT", daysAgo(daysAgo), "PAYMENT_CREATE_DT", daysAgo(5));
	}

	/**
	 * Every request belongs to batch 906001, and its account id is the id with a prefix, e.g.
	 * BAN906011; only the record status varies.
	 */
	private static void batchPaymentRequest(long id, String status) throws Exception {
		row("BATCH_PAYMENT_REQUEST", "BATCH_PAYMENT_REQUEST_ID", id, "BATCH_TRANSACTION_ID", 906001, "BILLING_APPLICATION_ACCNT_ID", "BAN" + id,
				"BILLING_APPLICATION_CD", "CRIS", "CONSENT_MEDIUM_CD", "Web", "CONVENIENCE_FEE_AMT", 0, "CUSTOMER_TYPE_CD", "Residential",
				"DESTINATION_APPLICATION_CD", "CRIS", "INPUT_CHANNEL_CD", "Batch", "PAYMENT_AMT", 10, "PAYMENT_PROCESS_DT", daysAgo(0),
				"PAYMENT_SCHEDULE_CD", "OneTime", "PAYMENT_TYPE_CD", "Regular", "PROJECT_CD", "P1", "RECORD_STATUS_CD", status, "REGION_CD", "East",
				"SOURCE_APPLICATION_CD", "XCASH", "TOTAL_TAX_AMT", 0, "VENDOR_CUSTOMER_TYPE_CD", "R", "WALLET_TYPE_CD", "None",
				"PAYMENT_METHOD_CD", "ACH");
	}
}
