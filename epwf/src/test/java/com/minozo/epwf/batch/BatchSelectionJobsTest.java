package com.minozo.epwf.batch;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.minozo.epwf.timers.quartz.EDIFalloutFileGeneratorProcessorQuartzJob;
import com.minozo.epwf.timers.quartz.JobTestSupport;
import com.minozo.epwf.timers.quartz.RecurringPaymentBatchRecordQuartzJob;
import com.minozo.epwf.timers.quartz.VerfRequestBatchQuartzJob;

/** The jobs that work through a batch of their type: without one to work on they stop and send the alarm mail. */
public class BatchSelectionJobsTest extends JobTestSupport {

	@Test
	public void jobsWithoutABatchToWorkOnSendTheAlarmMail() throws Exception {
		closeOpenBatches();
		fire(VerfRequestBatchQuartzJob.class, "Vendor_Cd=JPMC");
		assertTrue(mailed("No RecurringVerfRequest found in LOADED status"));
		fire(RecurringPaymentBatchRecordQuartzJob.class);
		assertTrue(mailed("No RecurringPaymentRequest batch is in Loaded status"));
		row("BATCH_TRANSACTION", "BATCH_TRANSACTION_ID", 909901, "BATCH_TRANSACTION_TYP", "BatchPaymentRequest", "BATCH_STATUS_CD", "Processed",
				"BATCH_FILE_NM", "EDI_909901.txt", "BATCH_RECEIPT_DTTM", daysAgo(0));
		fire(EDIFalloutFileGeneratorProcessorQuartzJob.class, "BatchTransactionId=909901");
		assertTrue(mailed("There is no fallout records in EDI file: EDI_909901.txt"));
	}

	/** Whether an alarm mail (the notification process, keyed by its text) says so. */
	private static boolean mailed(String text) throws Exception {
		for (Object key : launches("EPWF Email Notification Process")) {
			if (String.valueOf(key).contains(text)) {
				return true;
			}
		}
		return false;
	}
}
