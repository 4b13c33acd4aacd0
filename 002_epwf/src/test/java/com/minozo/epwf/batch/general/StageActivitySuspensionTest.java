package com.minozo.epwf.batch.general;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.minozo.epwf.timers.quartz.JobTestSupport;
import com.minozo.epwf.timers.quartz.StageActivityQuartzJob;

/** The stage activity batch: a group of error records within its limit (EPWFSuspendStageActivities) is launched, not suspended. */
public class StageActivitySuspensionTest extends JobTestSupport {

	@Test
	public void sessionErrorRecordsWithinTheLimitAreLaunched() throws Exception {
		closeOpenBatches();
		row("ACTIVITY_TYPE_DEF", "ACTIVITY_TYPE_ID", 914801, "ACTIVITY_TYPE_CD", "Notification", "PROCESS_NAME", "StageTestNotificationProcess");
		row("PAYMENT", "PAYMENT_ID", 914811, "PAYMENT_STATUS_CD", "Session_Error", "PAYMENT_AMT", 10);
		row("STAGE_DESIGNER_ACTIVITY", "STAGE_DESIGNER_ACTIVITY_ID", 914821, "ACTIVITY_TYPE_CD", "Notification", "PAYMENT_ID", 914811,
				"RECORD_STATUS_CD", "Pending", "DESIGNER_PROCESS_INPUT_VAL", "<MDWProcessMapping xmlns=\"http://www.minozo.com/XMLSchema\">"
						+ "<ProcessVariable><Name>PaymentStatus</Name><Value>Session_Error</Value></ProcessVariable></MDWProcessMapping>");
		fire(StageActivityQuartzJob.class, "ActivityType=Notification");
		assertTrue(launches("StageTestNotificationProcess").contains("914811"));
	}
}
