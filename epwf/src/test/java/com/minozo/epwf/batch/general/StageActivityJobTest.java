/*
 * Tests the stage activity job, which gathers pending staged records of one activity type into a
 * new batch and launches the process mapped to that type. Each test defines an activity type with
 * a test process name, a payment and a pending staged record that points to it, fires the job with
 * ActivityType and reads the launches. The first test also checks that the record turns Sent and
 * joins a batch typed after the activity code. The others cover a record carrying one process
 * variable and one carrying two.
 */
package com.minozo.epwf.batch.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

import com.minozo.epwf.timers.quartz.JobTestSupport;
import com.minozo.epwf.timers.quartz.StageActivityQuartzJob;

/** The stage activity batch: pending staged records of the type go into a new batch and their process is launched. */
public class StageActivityJobTest extends JobTestSupport {

	@Test
	public void pendingStagedRecordsAreBatchedAndLaunched() throws Exception {
		closeOpenBatches();
		// The type definition maps the activity code to the process that the job launches.
		row("ACTIVITY_TYPE_DEF", "ACTIVITY_TYPE_ID", 909801, "ACTIVITY_TYPE_CD", "OrphanSession", "PROCESS_NAME", "StageTestOrphanProcess");
		row("PAYMENT", "PAYMENT_ID", 909811, "PAYMENT_STATUS_CD", "Session_Error", "PAYMENT_AMT", 10);
		row("STAGE_DESIGNER_ACTIVITY", "STAGE_DESIGNER_ACTIVITY_ID", 909821, "ACTIVITY_TYPE_CD", "OrphanSession", "PAYMENT_ID", 909811,
				"RECORD_STATUS_CD", "Pending");
		// The ActivityType parameter chooses which staged records are taken.
		fire(StageActivityQuartzJob.class, "ActivityType=OrphanSession");
		assertTrue(launches("StageTestOrphanProcess").contains("909811"));
		// A launched record is marked Sent.
		assertEquals("Sent", column("select RECORD_STATUS_CD from STAGE_DESIGNER_ACTIVITY where STAGE_DESIGNER_ACTIVITY_ID = 909821").get(0));
		// The new batch's type is the activity code.
		assertEquals(1, count("select count(*) from STAGE_DESIGNER_ACTIVITY S join BATCH_TRANSACTION B on B.BATCH_TRANSACTION_ID = S.BATCH_TRANSACTION_ID"
				+ " where S.STAGE_DESIGNER_ACTIVITY_ID = 909821 and B.BATCH_TRANSACTION_TYP = 'OrphanSession'"));
	}

	/** A group of error records within its limit (EPWFSuspendStageActivities) is launched, not suspended. */
	@Test
	public void sessionErrorRecordsWithinTheLimitAreLaunched() throws Exception {
		closeOpenBatches();
		row("ACTIVITY_TYPE_DEF", "ACTIVITY_TYPE_ID", 914801, "ACTIVITY_TYPE_CD", "Notification", "PROCESS_NAME", "StageTestNotificationProcess");
		row("PAYMENT", "PAYMENT_ID", 914811, "PAYMENT_STATUS_CD", "Session_Error", "PAYMENT_AMT", 10);
		// The process input is a mapping with one PaymentStatus variable for the Session_Error
		// payment.
		row("STAGE_DESIGNER_ACTIVITY", "STAGE_DESIGNER_ACTIVITY_ID", 914821, "ACTIVITY_TYPE_CD", "Notification", "PAYMENT_ID", 914811,
				"RECORD_STATUS_CD", "Pending", "DESIGNER_PROCESS_INPUT_VAL", "<MDWProcessMapping xmlns=\"http://www.minozo.com/XMLSchema\">"
						+ "<ProcessVariable><Name>PaymentStatus</Name><Value>Session_Error</Value></ProcessVariable></MDWProcessMapping>");
		fire(StageActivityQuartzJob.class, "ActivityType=Notification");
		assertTrue(launches("StageTestNotificationProcess").contains("914811"));
	}

	/** A record whose process input carries several variables is launched once. */
	@Test
	public void recordWithSeveralProcessVariablesIsLaunchedOnce() throws Exception {
		closeOpenBatches();
		row("ACTIVITY_TYPE_DEF", "ACTIVITY_TYPE_ID", 914802, "ACTIVITY_TYPE_CD", "Notation", "PROCESS_NAME", "StageTestNotationProcess");
		row("PAYMENT", "PAYMENT_ID", 914812, "PAYMENT_STATUS_CD", "Posted", "PAYMENT_AMT", 10);
		// Two process variables for one record, to check they do not cause more than one launch.
		row("STAGE_DESIGNER_ACTIVITY", "STAGE_DESIGNER_ACTIVITY_ID", 914822, "ACTIVITY_TYPE_CD", "Notation", "PAYMENT_ID", 914812,
				"RECORD_STATUS_CD", "Pending", "DESIGNER_PROCESS_INPUT_VAL", "<MDWProcessMapping xmlns=\"http://www.minozo.com/XMLSchema\">"
						+ "<ProcessVariable><Name>PaymentStatus</Name><Value>Posted</Value></ProcessVariable>"
						+ "<ProcessVariable><Name>NotationType</Name><Value>Payment</Value></ProcessVariable></MDWProcessMapping>");
		fire(StageActivityQuartzJob.class, "ActivityType=Notation");
		// Counting occurrences catches both a missing launch and one launch per variable.
		assertEquals(1, Collections.frequency(launches("StageTestNotationProcess"), "914812"));
	}
}
