/*
 * Tests fire the report Quartz jobs against rows inserted through the JobTestSupport helpers, then
 * read back the .xls, .html or .csv file each job writes under run/jobs/reports and check its
 * counts and sums. The payment helper inserts a complete PAYMENT row whose process, posted and
 * last-modified times are the given time and whose create date is one day earlier. Expected report
 * files are deleted before firing, so a file left by an earlier run cannot satisfy a later read.
 * Tests whose windows come from daysAgo follow the current date, while the others use fixed dates
 * in 2020.
 */
package com.minozo.epwf.batch.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.Test;

import com.minozo.epwf.timers.quartz.EPWFReportsGeneratorQuartzJob;
import com.minozo.epwf.timers.quartz.JobTestSupport;
import com.minozo.epwf.timers.quartz.PaymentPostedAndFailureNotificationsQuartzJob;
import com.minozo.epwf.timers.quartz.ScheduledReportsQuartzJob;
import com.minozo.epwf.workflow.activities.evaluators.CustomerTypeEvaluator;
import com.minozo.mdw.host.ActivityRun;
import com.minozo.mdw.workflow.activity.ControlledActivityException;

/** The report jobs: what each writes, computed from the payments of its date window. */
public class ReportJobsTest extends JobTestSupport {

	@Test
	public void falloutReportCountsThePaymentsOfTheGivenWindowByStatus() throws Exception {
		// The window runs from 01-05 08:00 to 01-06 08:00. 908001 and 908002 fall inside it as
		// Posted, and 908005 at 01-06 09:00 falls after it, so Posted counts 2. Canceled and
		// Settlement_Error count 1 each, and Capture_Error has no rows, so it must show 0.
		payment(908001, "Posted", 10, "Residential", null, "2020-01-05 09:00:00");
		payment(908002, "Posted", 11, "Residential", null, "2020-01-05 20:00:00");
		payment(908003, "Canceled", 12, "Residential", null, "2020-01-05 21:00:00");
		payment(908004, "Settlement_Error", 13, "Residential", null, "2020-01-06 07:00:00");
		payment(908005, "Posted", 14, "Residential", null, "2020-01-06 09:00:00");
		// The file name is built from the window start and end as yyyyMMddHHmmss.
		File workbook = new File("run/jobs/reports/EPWF_FALLOUT_20200105080000 To 20200106080000.xls");
		File dailyReport = new File("run/jobs/reports/EPWF_DAILY_REPORT.html");
		workbook.delete();
		dailyReport.delete();
		fire(EPWFReportsGeneratorQuartzJob.class, "FalloutReport_StartDate=01-05-2020 08:00:00", "FalloutReport_EndDate=01-06-2020 08:00:00");
		Sheet sheet = Workbook.getWorkbook(workbook).getSheet(0);
		assertEquals("Work Name", sheet.getCell(0, 0).getContents());
		String daily = new String(Files.readAllBytes(dailyReport.toPath()), "UTF-8");
		assertTrue(daily, daily.contains("between 01-05-2020 08:00:00 and 01-06-2020 08:00:00"));
		assertTrue(daily, daily.contains("MDW Fallout Summary by Process") && daily.contains("<td>AuthorizePaymentSubProcess</td>"));
		// Each entry is a status and its count separated by one space. The expected cell markup
		// puts the count right-aligned after two non-breaking spaces.
		for (String statusAndCount : new String[] { "Posted 2", "Canceled 1", "Settlement_Error 1", "Capture_Error 0" }) {
			String[] expected = statusAndCount.split(" ");
			assertTrue(statusAndCount, daily.contains("<td>" + expected[0] + "</td><td align=\"right\"><b>:</b></td><td align=\"right\">&nbsp;&nbsp;"
					+ expected[1] + "</td>"));
		}
	}

	@Test
	public void falloutWorkbookListsTheActivityThatFailedUnderTheActivityFormWithItsMessage() throws Exception {
		payment(908011, "Pending", 10, "CON", null, "2020-02-01 09:00:00");
		// Payment 908011 exists, so its run must succeed. 908012 has no PAYMENT row, so its run
		// throws ControlledActivityException, and that failure is what the workbook must list.
		activity("908011");
		try {
			activity("908012");
			fail("payment 908012 is not there");
		} catch (ControlledActivityException expected) {
		}
		// The window runs from yesterday 00:00 to tomorrow 00:00, so a failure recorded during
		// today's run falls inside it on any date.
		String from = new SimpleDateFormat("MM-dd-yyyy").format(daysAgo(1));
		String to = new SimpleDateFormat("MM-dd-yyyy").format(daysAgo(-1));
		fire(EPWFReportsGeneratorQuartzJob.class, "FalloutReport_StartDate=" + from + " 00:00:00", "FalloutReport_EndDate=" + to + " 00:00:00");
		Sheet sheet = Workbook.getWorkbook(new File("run/jobs/reports/EPWF_FALLOUT_" + new SimpleDateFormat("yyyyMMdd").format(daysAgo(1))
				+ "000000 To " + new SimpleDateFormat("yyyyMMdd").format(daysAgo(-1)) + "000000.xls")).getSheet(0);
		String listed = "";
		// Row 0 is the header. Columns 0, 1 and 5 are joined as process, id and message.
		for (int r = 1; r < sheet.getRows(); r++) {
			listed += sheet.getCell(0, r).getContents() + " " + sheet.getCell(1, r).getContents() + ": " + sheet.getCell(5, r).getContents() + "\n";
		}
		assertTrue(listed, listed.contains("AuthorizePaymentSubProcess 908012: Cannot invoke") && listed.contains("because \"payment\" is null"));
		// A successful run must not appear in the fallout list.
		assertTrue(listed, !listed.contains("908011"));
	}

	@Test
	public void screamerReportCountsTheOutputFilesOfTheWindow() throws Exception {
		// A one-byte file with the EPWF_POSTING_ prefix is placed in the archive. The report must
		// still have a Missing Files section, but it must not list that prefix as missing.
		File posting = new File("run/jobs/archive/EPWF_POSTING_SCREAMER.txt");
		posting.getParentFile().mkdirs();
		Files.write(posting.toPath(), "H".getBytes("UTF-8"));
		String from = new SimpleDateFormat("MM-dd-yyyy").format(daysAgo(1));
		String to = new SimpleDateFormat("MM-dd-yyyy").format(daysAgo(-1));
		fire(EPWFReportsGeneratorQuartzJob.class, "FalloutReport_StartDate=" + from + " 00:00:00", "FalloutReport_EndDate=" + to + " 00:00:00");
		String screamer = new String(Files.readAllBytes(new File("run/jobs/reports/EPWF_SCREAMER_REPORT.html").toPath()), "UTF-8");
		assertTrue(screamer, screamer.contains("Missing Files(") && !screamer.contains("<td>EPWF_POSTING_</td>"));
	}

	/** CustomerTypeEvaluator run as a step of AuthorizePaymentSubProcess for the payment given as master request id. */
	private static void activity(String paymentId) throws Exception {
		new ActivityRun(CustomerTypeEvaluator.class.getName()).arguments(new String[] { "-m", paymentId, "-p", "AuthorizePaymentSubProcess" }, 0).run();
	}

	@Test
	public void scheduledReportSumsThePaymentsPostedOnTheReportDay() throws Exception {
		// Each triple is a payment id, its PAYMENT_AMT and its CRIS allocation TOT_AMT. Payments
		// 908101 and 908102 give count 2, total 15+10=25.0 and CRIS 15+6=21.00, plus ENS 4.00 from
		// the extra allocation below. Refund 908103 gives count 1, total -4.0 and CRIS -4, with no
		// ENS amount.
		long[][] paymentsAndCrisAmounts = { { 908101, 15, 15 }, { 908102, 10, 6 }, { 908103, 4, 4 } };
		Timestamp created = daysAgo(2);
		// The batch, and every payment below, is last modified yesterday, and the workbook is
		// looked up under yesterday's date.
		row("BATCH_TRANSACTION", "BATCH_TRANSACTION_ID", 908100, "BATCH_TRANSACTION_TYP", "XCASHPostingRequest", "BATCH_STATUS_CD", "Processed",
				"LAST_MODIFIED_DTTM", daysAgo(1));
		for (long[] p : paymentsAndCrisAmounts) {
			payment(p[0], "Posted", p[1], "Residential", null, daysAgo(1).toString());
			// VENDOR_CD RPT marks these rows so the sheet loop can pick them out. Only 908103
			// becomes a Refund.
			sql("update PAYMENT set VENDOR_CD = 'RPT', TRANSACTION_TYPE_CD = ? where PAYMENT_ID = ?", p[0] == 908103 ? "Refund" : "Payment", p[0]);
			row("BATCH_MEMBERSHIP", "BATCH_MEMBERSHIP_ID", p[0], "PAYMENT_ID", p[0], "BATCH_TRANSACTION_ID", 908100);
			row("POST_ALLC", "POST_ALLC_ID", p[0], "PAYMENT_ID", p[0], "BILL_APPL_CD", "CRIS", "BILL_APPL_ACCT_ID", "BAN" + p[0], "TOT_AMT", p[2],
					"PAYMENT_CREATE_DT", created);
		}
		row("POST_ALLC", "POST_ALLC_ID", 908104, "PAYMENT_ID", 908102, "BILL_APPL_CD", "ENS", "BILL_APPL_ACCT_ID", "ENS908102", "TOT_AMT", 4,
				"PAYMENT_CREATE_DT", created);
		File workbook = new File("run/jobs/reports/EPWF_SCHEDULED_REPORT_" + new SimpleDateFormat("yyyyMMdd").format(daysAgo(1)) + ".xls");
		workbook.delete();
		fire(ScheduledReportsQuartzJob.class, "Day_Of_Report=1");
		Sheet posted = Workbook.getWorkbook(workbook).getSheet("Posted");
		// VENDOR_CD, ..., TRANSACTION_TYPE_CD (3), TRANSACTION_COUNT (6), TOTAL_AMT (7), ..., CRIS_AMT (13), ENS_AMT (14)
		String payments = null;
		String refunds = null;
		for (int r = 1; r < posted.getRows(); r++) {
			if ("RPT".equals(posted.getCell(0, r).getContents())) {
				String sums = posted.getCell(6, r).getContents() + " " + posted.getCell(7, r).getContents() + " "
						+ posted.getCell(13, r).getContents() + " " + posted.getCell(14, r).getContents();
				if ("Payment".equals(posted.getCell(3, r).getContents())) {
					payments = sums;
				} else {
					refunds = sums;
				}
			}
		}
		// Refund sums appear negated, although the refund's PAYMENT_AMT is stored as positive 4.
		assertEquals("2 25.0 21.00 4.00", payments);
		assertEquals("1 -4.0 -4 0.00", refunds);
		assertTrue(launches("EPWF Email Notification Process").contains("ScheduledReportsProcessor"));
	}

	@Test
	public void postingNotificationReportListsThePostedAndTheFailedBusinessPaymentsOfTheDay() throws Exception {
		closeOpenBatches();
		// For the report date 01-15-2020, 909801, 909802 and 909803 are posted business payments,
		// giving 10+15+7=32 over 3 records. 909804 is Residential and 909805 is dated 01-16, so
		// both stay out. 909806 and 909807 give 12+3=15 over 2 failed records.
		payment(909801, "Posted", 10, "BGS", "V-98", "2020-01-15 09:00:00");
		payment(909802, "Posted", 15, "WBG", "V-98", "2020-01-15 11:00:00");
		payment(909803, "Posted", 7, "BGS", null, "2020-01-15 12:00:00");
		payment(909804, "Posted", 8, "Residential", null, "2020-01-15 12:00:00");
		payment(909805, "Posted", 9, "BGS", null, "2020-01-16 12:00:00");
		payment(909806, "Posting_Error", 12, "BGS", "V-99", "2020-01-15 13:00:00");
		payment(909807, "Posting_Error", 3, "BGS", "V-99", "2020-01-15 14:00:00");
		new File("run/jobs/reports/EPWFPAYMENTPOSTED_01152020_100000.csv").delete();
		new File("run/jobs/reports/EPWFPAYMENTFAILED_01152020_100000.csv").delete();
		fire(PaymentPostedAndFailureNotificationsQuartzJob.class, "PostingReportDate=01-15-2020 10:00:00", "ReportType=SuccessRecords,FailureRecords");

		List<String> posted = report("PostedNotification", "EPWFPAYMENTPOSTED_01152020_100000.csv", 3, 32);
		assertEquals("FILE_ID : PAYMENT POSTED_ 01152020_100000,SOURCE : EPWF , CREATED_TIME : 10:00", posted.get(0));
		assertTrue(posted.get(2), posted.get(2).startsWith("Payment Posted~BAN909803~01-15-2020~909803~909803~7.0~7.0~Processed~CRIS"));
		// 909801 and 909802 share verification V-98, so both lines carry that reference and the
		// group total 25.0 before their own amounts. 909803 has no reference, so its own id and
		// its own 7.0 fill those fields.
		assertTrue(posted.get(3), posted.get(3).startsWith("Payment Posted~BAN909801~01-15-2020~V-98~909801~25.0~10.0~"));
		assertTrue(posted.get(4), posted.get(4).startsWith("Payment Posted~BAN909802~01-15-2020~V-98~909802~25.0~15.0~"));

		List<String> failed = report("FailedNotification", "EPWFPAYMENTFAILED_01152020_100000.csv", 2, 15);
		assertTrue(failed.get(2), failed.get(2).startsWith("Payment Failure~BAN909806~BMG~") && failed.get(2).endsWith("~12.0~CC~01-15-2020~V-99~909806~2~CRIS"));
	}

	/**
	 * The lines of a posting notification report, after checking its batch (processed, with the
	 * count and total of its records) and its trailer.
	 */
	private static List<String> report(String batchType, String fileName, int records, double total) throws Exception {
		// The batch total is compared as a double against AGGREGATED_TRANSACTION_AMT.
		assertEquals(1, count("select count(*) from BATCH_TRANSACTION where BATCH_TRANSACTION_TYP = ? and BATCH_FILE_NM = ?"
				+ " and BATCH_STATUS_CD = 'Processed' and BATCH_RECORD_CNT = ? and AGGREGATED_TRANSACTION_AMT = ?", batchType, fileName, records, total));
		List<String> lines = Files.readAllLines(new File("run/jobs/reports/" + fileName).toPath());
		// The three extra lines are two leading lines and the trailer. With 3 records that gives 6
		// lines, with the records at indexes 2 to 4.
		assertEquals(records + 3, lines.size());
		assertEquals("NUMBER_OF_RECORDS : " + records, lines.get(lines.size() - 1));
		return lines;
	}

	private static void payment(long id, String status, double amount, String customerType, String verification, String modified)
			throws Exception {
		// Timestamp.valueOf needs the yyyy-mm-dd hh:mm:ss[.f] form and throws
		// IllegalArgumentException otherwise. The Timestamp.toString text passed from the
		// scheduled test has this form.
		Timestamp at = Timestamp.valueOf(modified);
		// The billing account is BAN followed by the id, which is how the reports identify each
		// payment.
		row("PAYMENT", "PAYMENT_ID", id, "PAYMENT_STATUS_CD", status, "PAYMENT_AMT", amount, "BILLING_APPLICATION_ACCNT_ID", "BAN" + id,
				"BILLING_APPLICATION_CD", "CRIS-C", "CUSTOMER_TYPE_CD", customerType, "PMT_VERIFICATION_REFERENCE_VAL", verification,
				"TRANSACTION_TYPE_CD", "Payment", "PAYMENT_METHOD_CD", "CARD", "PAYMENT_SCHEDULE_CD", "OneTime", "PAYMENT_TYPE_CD", "P",
				"INPUT_CHANNEL_CD", "EPP", "CONVENIENCE_FEE_AMT", 0, "PAYMENT_CREATE_DT", new Timestamp(at.getTime() - 24 * 3600 * 1000),
				"PAYMENT_PROCESS_DT", at, "POSTED_DTTM", at, "LAST_MODIFIED_DTTM", at);
	}
}
