package com.minozo.epwf.batch.reports;

import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

import com.minozo.epwf.timers.quartz.JobTestSupport;
import com.minozo.epwf.timers.quartz.PaymentPostedAndFailureNotificationsQuartzJob;

/** The posting notification reports: the posted and the failed payments of the day, each file under its FILE_ID. */
public class PostingNotificationReportsTest extends JobTestSupport {

	@Test
	public void postedAndFailedPaymentsGoIntoTheirReports() throws Exception {
		closeOpenBatches();
		payment(914701, "Posted", "BGS");
		payment(914702, "Posting_Error", "WBG");
		fire(PaymentPostedAndFailureNotificationsQuartzJob.class, "Day_Of_Report=0", "ReportType=SuccessRecords,FailureRecords");
		String posted = report("PostedNotification"), failed = report("FailedNotification");
		assertTrue(posted, posted.startsWith("FILE_ID : PAYMENT POSTED_") && posted.contains("~914701~"));
		assertTrue(failed, failed.startsWith("FILE_ID : PAYMENT FAILED_") && failed.contains("~914702~"));
	}

	private static void payment(long id, String status, String customerType) throws Exception {
		row("PAYMENT", "PAYMENT_ID", id, "PAYMENT_STATUS_CD", status, "CUSTOMER_TYPE_CD", customerType, "PAYMENT_CREATE_DT", daysAgo(1),
				"POSTED_DTTM", daysAgo(0), "TRANSACTION_TYPE_CD", "Payment", "BILLING_APPLICATION_CD", "ENS",
				"BILLING_APPLICATION_ACCNT_ID", "30355" + id, "PAYMENT_AMT", 42.5, "PAYMENT_METHOD_CD", "CARD");
	}

	/** The file of the latest processed batch of the type. */
	private static String report(String batchType) throws Exception {
		Object name = column("select BATCH_FILE_NM from BATCH_TRANSACTION where BATCH_TRANSACTION_TYP = ? and BATCH_STATUS_CD = 'Processed'"
				+ " order by BATCH_TRANSACTION_ID desc", batchType).get(0);
		return new String(Files.readAllBytes(Paths.get("run/jobs/reports", String.valueOf(name))));
	}
}
