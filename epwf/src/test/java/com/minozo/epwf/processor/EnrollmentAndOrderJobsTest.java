/*
 * Seeds ENROLLMENT_REQUEST rows through JobTestSupport and fires Quartz jobs, some with key=value
 * settings. It then checks record statuses, RETRY_COUNT and which processes were launched for
 * which ids. Each test uses its own 909xxx enrollment ids. QRULES_ORDER checks are made relative
 * to the Pending count read before firing, so rows already in the table do not skew them.
 */
package com.minozo.epwf.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import com.minozo.epwf.timers.quartz.AutoPayUpdateEnrollmentStatusQuartzJob;
import com.minozo.epwf.timers.quartz.CLOUNotificationQuartzJob;
import com.minozo.epwf.timers.quartz.EnrollmentRecordsProcessorQuartzJob;
import com.minozo.epwf.timers.quartz.JobTestSupport;
import com.minozo.epwf.timers.quartz.QRulesOrderRetrievalQuartzJob;

/** The enrollment request jobs (cut-off and retry rules) and the order number retrieval (threshold). */
public class EnrollmentAndOrderJobsTest extends JobTestSupport {

	@Test
	public void notificationJobsFailSubmittedEnrollmentsOlderThanTheCutOff() throws Exception {
		// A 40-day-old Submitted record against a 1-day-old one: only the older one must turn
		// Failed. The SentToDOCS record of the same age is checked only among the launches.
		enrollment(909101, "Submitted", 40);
		enrollment(909102, "Submitted", 1);
		enrollment(909103, "SentToDOCS", 40);
		fire(CLOUNotificationQuartzJob.class);
		assertEquals("Failed", status(909101));
		assertEquals("Submitted", status(909102));
		// Seeded after the first job ran, so only the AutoPay job can have changed it.
		enrollment(909104, "Submitted", 40);
		fire(AutoPayUpdateEnrollmentStatusQuartzJob.class);
		assertEquals("Failed", status(909104));
		// Launches gather over both fires. 909102 must appear under the AutoPay process but not
		// among the notification launches.
		List<Object> launched = launches("CLOUNotificationSubProcess");
		assertTrue(launched.toString(), launched.contains("909101") && launched.contains("909103") && !launched.contains("909102"));
		assertTrue(launches("UpdateAutoPayEnrollmentStatusProcess").contains("909102"));
	}

	@Test
	public void enrollmentRecordsJobRetriesOrdersOfRecordsMarkedRetry() throws Exception {
		// A Retry record must go back to Pending, its RETRY_COUNT must rise from the seeded 0 to
		// 1, and an order construction must be launched for it.
		enrollment(909201, "Retry", 1);
		fire(EnrollmentRecordsProcessorQuartzJob.class);
		assertEquals("Pending", status(909201));
		assertEquals(1L, ((Number) column("select RETRY_COUNT from ENROLLMENT_REQUEST where ENROLLMENT_REQUEST_ID = 909201").get(0)).longValue());
		assertTrue(launches("FTSOrderConstructionProcess").contains("909201"));
	}

	@Test
	public void orderRetrievalFetchesOrderNumbersWhileBelowTheThreshold() throws Exception {
		long before = count("select count(*) from QRULES_ORDER where QRULES_ORDER_STATUS = 'Pending'");
		// With Pending at before and a limit of before + 1, the job is below the threshold and
		// fetches. Afterwards the Pending rows numbered R... must total before + 5.
		fire(QRulesOrderRetrievalQuartzJob.class, "Threshold_Limit=" + (before + 1), "Order_Numbers_Quantity=5");
		assertEquals(before + 5, count("select count(*) from QRULES_ORDER where QRULES_ORDER_STATUS = 'Pending' and QRULES_ORDER_NUM like 'R%'"));
		// Pending now equals the new limit, before + 5, so this fire must add nothing.
		fire(QRulesOrderRetrievalQuartzJob.class, "Threshold_Limit=" + (before + 5), "Order_Numbers_Quantity=5");
		assertEquals(before + 5, count("select count(*) from QRULES_ORDER where QRULES_ORDER_STATUS = 'Pending'"));
	}

	@Test
	public void orderRetrievalTakesASuccessReplyWithoutOrderNumbersAsNothingToStore() throws Exception {
		long before = count("select count(*) from QRULES_ORDER where QRULES_ORDER_STATUS = 'Pending'");
		int mails = launches("EPWF Email Notification Process").size();
		// Asking for zero numbers must leave the Pending count unchanged.
		fire(QRulesOrderRetrievalQuartzJob.class, "Threshold_Limit=" + (before + 1), "Order_Numbers_Quantity=0");
		assertEquals(before, count("select count(*) from QRULES_ORDER where QRULES_ORDER_STATUS = 'Pending'"));
		// no failure alarm mail
		assertEquals(mails, launches("EPWF Email Notification Process").size());
	}

	/**
	 * Seeds one request in the given status with RETRY_COUNT 0 and a creation time ageInDays back.
	 * 'BAN' plus the id keeps the account ids distinct.
	 */
	private static void enrollment(long id, String status, int ageInDays) throws Exception {
		row("ENROLLMENT_REQUEST", "ENROLLMENT_REQUEST_ID", id, "BILLING_APPLICATION_ACCNT_ID", "BAN" + id, "BILLING_APPLICATION_CD", "ENS",
				"INPUT_CHANNEL_CD", "EPP", "RECORD_STATUS_CD", status, "SERVICE_ACTION_CD", "Enroll", "SOURCE_APPLICATION_CD", "EPP",
				"RETRY_COUNT", 0, "NOTIFICATION_STATUS", "Pending", "CREATED_DTTM", daysAgo(ageInDays));
	}

	/**
	 * Binds the id as a parameter and returns the status of the first row found.
	 */
	private static Object status(long id) throws Exception {
		return column("select RECORD_STATUS_CD from ENROLLMENT_REQUEST where ENROLLMENT_REQUEST_ID = ?", id).get(0);
	}
}
