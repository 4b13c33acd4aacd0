package com.minozo.epwf.batch;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import com.minozo.epwf.timers.quartz.BatchEDIPaymentProcessQuartzJob;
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
		row("PAYMENT", "PAYMENT_ID", 5801, "PAYMENT_STATUS_CD", "Settlement_Completed", "DESTINATION_APPLICATION_CD", "ENJ", "PAYMENT_AMT", 25.5);
		row("PAYMENT", "PAYMENT_ID", 5802, "PAYMENT_STATUS_CD", "Settlement_Completed", "DESTINATION_APPLICATION_CD", "CRIS");
		fire(ENSPostPaymentQuartzJob.class);
		assertEquals(Arrays.asList("5801"), launches("ENSPostingSubProcess"));
		assertEquals(1, count("select count(*) from BATCH_MEMBERSHIP where PAYMENT_ID = 5801"));
	}
}
