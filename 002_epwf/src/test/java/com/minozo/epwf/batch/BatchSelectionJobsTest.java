package com.minozo.epwf.batch;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.minozo.epwf.timers.quartz.JobTestSupport;
import com.minozo.epwf.timers.quartz.PaymentPostedAndFailureNotificationsQuartzJob;
import com.minozo.epwf.timers.quartz.RecurringPaymentBatchRecordQuartzJob;
import com.minozo.epwf.timers.quartz.VerfRequestBatchQuartzJob;

/** The jobs that need a loaded batch of their type: without one they stop and send the alarm mail. */
public class BatchSelectionJobsTest extends JobTestSupport {

	@Test
	public void verificationFileNeedsALoadedVerificationBatch() throws Exception {
		closeOpenBatches();
		fire(VerfRequestBatchQuartzJob.class, "Vendor_Cd=JPMC");
		assertTrue(mailed("No RecurringVerfRequest found in LOADED status"));
	}

	@Test
	public void recurringPaymentRecordsNeedALoadedRequestBatch() throws Exception {
		closeOpenBatches();
		fire(RecurringPaymentBatchRecordQuartzJob.class);
		assertTrue(mailed("No RecurringPaymentRequest batch is in Loaded status"));
	}

	@Test
	public void postingNotificationReportNeedsAPostingBatch() throws Exception {
		closeOpenBatches();
		fire(PaymentPostedAndFailureNotificationsQuartzJob.class, "Day_Of_Report=1", "ReportType=Posted");
		assertTrue(mailed("No Batch is selected for Report Generation"));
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
