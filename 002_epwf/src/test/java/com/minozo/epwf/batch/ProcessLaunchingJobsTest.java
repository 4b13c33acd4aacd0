package com.minozo.epwf.batch;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import com.minozo.epwf.timers.quartz.BatchEDIPaymentProcessQuartzJob;
import com.minozo.epwf.timers.quartz.BatchPaymentRequestQuartzJob;
import com.minozo.epwf.timers.quartz.MultiPmtEmailConfirmationQuartzJob;
import com.minozo.epwf.timers.quartz.ENSPostPaymentQuartzJob;
import com.minozo.epwf.timers.quartz.JobTestSupport;
import com.minozo.epwf.timers.quartz.OphanSessionsCleanupQuartzJob;
import com.minozo.epwf.timers.quartz.VoiceRecordingFileQuartzJob;

/** The jobs that pick rows and launch a process for each: which rows they pick. */
public class ProcessLaunchingJobsTest extends JobTestSupport {

	@Test
	public void batchEdiPaymentJobLaunchesTheProcessForItsBatch() throws Exception {
		fire(BatchEDIPaymentProcessQuartzJob.class, "BATCH_TRANSACTION_ID=5501");
		assertEquals(Arrays.asList("5501"), launches("BatchEDIPaymentProcess"));
	}

	@Test
	public void orphanSessionCleanupTakesSessionsIdleLongerThanTheTimeOut() throws Exception {
		row("PAYMENT", "PAYMENT_ID", 5601, "PAYMENT_STATUS_CD", "Session_InProgress", "LAST_MODIFIED_DTTM", daysAgo(2 / 24.0));
		row("PAYMENT", "PAYMENT_ID", 5602, "PAYMENT_STATUS_CD", "Session_InProgress", "LAST_MODIFIED_DTTM", daysAgo(5 / 1440.0));
		row("PAYMENT", "PAYMENT_ID", 5603, "PAYMENT_STATUS_CD", "Approved", "LAST_MODIFIED_DTTM", daysAgo(2 / 24.0));
		fire(OphanSessionsCleanupQuartzJob.class);
		assertEquals(Arrays.asList("5601"), launches("OrphanSessionCleanupSubProcess"));
	}

	@Test
	public void voiceRecordingJobLaunchesTheEarliestPendingBatch() throws Exception {
		row("BATCH_TRANSACTION", "BATCH_TRANSACTION_ID", 5702, "BATCH_TRANSACTION_TYP", "VoiceRecording", "BATCH_STATUS_CD", "Pending",
				"BATCH_RECEIPT_DTTM", daysAgo(1));
		row("BATCH_TRANSACTION", "BATCH_TRANSACTION_ID", 5701, "BATCH_TRANSACTION_TYP", "VoiceRecording", "BATCH_STATUS_CD", "Pending",
				"BATCH_RECEIPT_DTTM", daysAgo(2));
		fire(VoiceRecordingFileQuartzJob.class);
		assertEquals(Arrays.asList("5701"), launches("VoiceRecordingFileMainProcess"));
	}

	@Test
	public void ensPostPaymentBatchesSettledEnsPaymentsAndLaunchesTheirPosting() throws Exception {
		row("PAYMENT", "PAYMENT_ID", 5801, "PAYMENT_STATUS_CD", "Settlement_Completed", "DESTINATION_APPLICATION_CD", "ENJ", "PAYMENT_AMT", 25.5,
				"CONVENIENCE_FEE_AMT", 0);
		row("PAYMENT", "PAYMENT_ID", 5802, "PAYMENT_STATUS_CD", "Settlement_Completed", "DESTINATION_APPLICATION_CD", "CRIS");
		fire(ENSPostPaymentQuartzJob.class);
		assertEquals(Arrays.asList("5801"), launches("ENSPostingSubProcess"));
		assertEquals(1, count("select count(*) from BATCH_MEMBERSHIP where PAYMENT_ID = 5801"));
	}

	@Test
	public void batchPaymentRequestJobLaunchesEachPendingRequestOfTheLoadedBatch() throws Exception {
		row("BATCH_TRANSACTION", "BATCH_TRANSACTION_ID", 6001, "BATCH_TRANSACTION_TYP", "BatchPaymentRequest", "BATCH_STATUS_CD", "Loaded",
				"BATCH_RECEIPT_DTTM", daysAgo(1));
		batchPaymentRequest(6011, "Pending");
		batchPaymentRequest(6012, "Pending");
		batchPaymentRequest(6013, "Processed");
		fire(BatchPaymentRequestQuartzJob.class, "BATCH_TRANSACTION_ID=6001");
		assertEquals(Arrays.asList("6011", "6012"), launches("BatchPaymentProcess"));
		assertEquals("Processed", column("select BATCH_STATUS_CD from BATCH_TRANSACTION where BATCH_TRANSACTION_ID = 6001").get(0));
	}

	@Test
	public void multiPaymentConfirmationTakesPendingNotificationBatchesOlderThanTheHours() throws Exception {
		row("BATCH_TRANSACTION", "BATCH_TRANSACTION_ID", 6101, "BATCH_TRANSACTION_TYP", "MultiPmtNotification", "BATCH_STATUS_CD", "Pending",
				"CREATED_DTTM", daysAgo(2));
		row("BATCH_TRANSACTION", "BATCH_TRANSACTION_ID", 6102, "BATCH_TRANSACTION_TYP", "MultiPmtNotification", "BATCH_STATUS_CD", "Pending",
				"CREATED_DTTM", daysAgo(0.1));
		fire(MultiPmtEmailConfirmationQuartzJob.class);
		assertEquals(Arrays.asList("6101"), launches("MultiPmtNotificationSubProcess"));
	}

	private static void batchPaymentRequest(long id, String status) throws Exception {
		row("BATCH_PAYMENT_REQUEST", "BATCH_PAYMENT_REQUEST_ID", id, "BATCH_TRANSACTION_ID", 6001, "BILLING_APPLICATION_ACCNT_ID", "BAN" + id,
				"BILLING_APPLICATION_CD", "CRIS", "CONSENT_MEDIUM_CD", "Web", "CONVENIENCE_FEE_AMT", 0, "CUSTOMER_TYPE_CD", "Residential",
				"DESTINATION_APPLICATION_CD", "CRIS", "INPUT_CHANNEL_CD", "Batch", "PAYMENT_AMT", 10, "PAYMENT_PROCESS_DT", daysAgo(0),
				"PAYMENT_SCHEDULE_CD", "OneTime", "PAYMENT_TYPE_CD", "Regular", "PROJECT_CD", "P1", "RECORD_STATUS_CD", status, "REGION_CD", "East",
				"SOURCE_APPLICATION_CD", "XCASH", "TOTAL_TAX_AMT", 0, "VENDOR_CUSTOMER_TYPE_CD", "R", "WALLET_TYPE_CD", "None",
				"PAYMENT_METHOD_CD", "ACH");
	}
}
