/*
 * Runs the file-writing batch jobs against the test database and checks what they produce. Each
 * test inserts payment rows through the payment helper and adjusts them with SQL so that only
 * chosen rows qualify. It then fires one job with its parameters and reads the file it wrote
 * through newest. Each test asserts on the file's lines and on the payment, batch or tax rows the
 * job updates. Most tests first close open batches, so the job starts from a known batch state.
 */
package com.minozo.epwf.batch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

import com.minozo.epwf.services.cache.SpeedpaySiteRefCache;
import com.minozo.epwf.timers.quartz.CRISPaymentPostingFileProcessQuartzJob;
import com.minozo.epwf.timers.quartz.JobTestSupport;
import com.minozo.epwf.timers.quartz.SPCaptureProcessorQuartzJob;
import com.minozo.epwf.timers.quartz.LargeAmountPaymentsRetrievalQuartzJob;
import com.minozo.epwf.timers.quartz.PaymentPostingFileProcessQuartzJob;
import com.minozo.epwf.timers.quartz.RecurringPaymentBatchDeEnrolFileQuartzJob;
import com.minozo.epwf.timers.quartz.RjsTdrFileSendProcessQuartzJob;
import com.minozo.epwf.timers.quartz.SettlementDeclineFileProcessorQuartzJob;

/** The jobs that write files: which payments go in, and the records they write. */
public class FileJobsTest extends JobTestSupport {

	/**
	 * Only 907001 fits: 907002 is Posted, and 907003 was last modified today rather than a day
	 * ago.
	 */
	@Test
	public void settlementDeclineFileListsYesterdaysDeclinesBetweenHeaderAndTrailer() throws Exception {
		closeOpenBatches();
		payment(907001, "Settlement_Error", 12.5, "ACH", daysAgo(1));
		payment(907002, "Posted", 13.5, "ACH", daysAgo(1));
		payment(907003, "Settlement_Error", 14.5, "ACH", daysAgo(0));
		// Sets a fixed process time, so its formatted text can be matched in the file line.
		sql("update PAYMENT set PAYMENT_PROCESS_DT = TIMESTAMP '2026-12-15 15:30:00' where PAYMENT_ID = 907001");
		fire(SettlementDeclineFileProcessorQuartzJob.class, "Customer_Type_Cd=Residential", "Region_Cd=East",
				"Pmt_Status_Cd=Settlement_Error,Capture_Error", "Pmt_Schedule_Cd=OneTime");
		List<String> lines = newest("run/jobs/settlement-decline/decline");
		// Three lines: header, the single 907001 detail and the trailer.
		assertEquals(3, lines.size());
		// Detail fields are pipe-separated, and the process time is written as MM/dd/yyyy
		// HH:mm:ss.
		assertTrue(lines.get(1), lines.get(1).startsWith("I|BAN907001") && lines.get(1).contains("|12/15/2026 15:30:00|"));
		// The job records its run as one batch of this type in Sent status.
		assertEquals(1, count("select count(*) from BATCH_TRANSACTION where BATCH_TRANSACTION_TYP = 'SettlementDecline' and BATCH_STATUS_CD = 'Sent'"));
	}

	/**
	 * The rows test the threshold and the method: 10000 on card is taken, 9999.99 on card falls
	 * below it, and 20000 by ACH is the wrong method.
	 */
	@Test
	public void largeAmountReportTakesRecentPostedCardPaymentsOfTenThousandOrMore() throws Exception {
		closeOpenBatches();
		payment(907101, "Posted", 10000, "CARD", daysAgo(1));
		payment(907102, "Posted", 9999.99, "CARD", daysAgo(1));
		payment(907103, "Posted", 20000, "ACH", daysAgo(1));
		fire(LargeAmountPaymentsRetrievalQuartzJob.class);
		String report = String.join("\n", newest("run/jobs/reports/archive"));
		assertTrue(report, report.contains("BAN907101"));
		assertTrue(report, !report.contains("BAN907102") && !report.contains("BAN907103"));
	}

	@Test
	public void postingFileCarriesSettledPaymentsOfTheDestinationAndMarksThemRequested() throws Exception {
		// Both payments are settled a day ago; only the destination code separates them.
		closeOpenBatches();
		payment(907201, "Settlement_Completed", 40, "ACH", daysAgo(1));
		sql("update PAYMENT set DESTINATION_APPLICATION_CD = 'XCASH' where PAYMENT_ID = 907201");
		payment(907202, "Settlement_Completed", 41, "ACH", daysAgo(1));
		sql("update PAYMENT set DESTINATION_APPLICATION_CD = 'ARMS' where PAYMENT_ID = 907202");
		fire(PaymentPostingFileProcessQuartzJob.class, "Destination_Application_Cd=XCASH");
		String file = String.join("\n", newest("run/jobs/posting/EPWF_XCASH_POSTING_"));
		assertTrue(file, file.contains("BAN907201") && !file.contains("BAN907202"));
		// The job moves its payment to Posting_Requested, while the payment for the other
		// destination stays as it was.
		assertEquals("Posting_Requested", column("select PAYMENT_STATUS_CD from PAYMENT where PAYMENT_ID = 907201").get(0));
		assertEquals("Settlement_Completed", column("select PAYMENT_STATUS_CD from PAYMENT where PAYMENT_ID = 907202").get(0));
	}

	@Test
	public void postingWithComboIndicatorNPostsTheNonComboPaymentsInTheRegularFile() throws Exception {
		closeOpenBatches();
		payment(907211, "Settlement_Completed", 42, "ACH", daysAgo(1));
		sql("update PAYMENT set DESTINATION_APPLICATION_CD = 'XCASH' where PAYMENT_ID = 907211");
		// With ComboAccountIndicator=N the payment is found through its batch membership, and the
		// file name must carry the regular XCASH posting prefix.
		fire(PaymentPostingFileProcessQuartzJob.class, "Destination_Application_Cd=XCASH", "ComboAccountIndicator=N");
		assertEquals("Posting_Requested", column("select PAYMENT_STATUS_CD from PAYMENT where PAYMENT_ID = 907211").get(0));
		String file = (String) column("select b.BATCH_FILE_NM from BATCH_TRANSACTION b, BATCH_MEMBERSHIP m"
				+ " where b.BATCH_TRANSACTION_ID = m.BATCH_TRANSACTION_ID and m.PAYMENT_ID = 907211").get(0);
		assertTrue(file, file.startsWith("EPWF_XCASH_POSTING_"));
	}

	@Test
	public void crisPostingFileCountsItsRecordsInTheTrailer() throws Exception {
		closeOpenBatches();
		payment(907301, "Settlement_Completed", 50, "ACH", daysAgo(1));
		payment(907302, "Settlement_Completed", 51, "CARD", daysAgo(1));
		payment(907303, "Posted", 52, "ACH", daysAgo(1));
		// Moves every other settled payment in the database to Posted, so the file holds only the
		// two test payments.
		sql("update PAYMENT set PAYMENT_STATUS_CD = 'Posted' where PAYMENT_STATUS_CD = 'Settlement_Completed' and PAYMENT_ID not in (907301, 907302)");
		fire(CRISPaymentPostingFileProcessQuartzJob.class);
		List<String> lines = newest("run/jobs/posting/EPWF_POSTING_");
		// Drops the first and last lines, which are the header and the trailer.
		String details = String.join("\n", lines.subList(1, lines.size() - 1));
		assertTrue(lines.get(0), lines.get(0).startsWith("HEPWF"));
		// One detail carries the payment ID zero-padded to fifteen digits; 907303 is already
		// Posted and must be absent.
		assertTrue(details, details.contains("000000000907301") && details.contains("BAN907302") && !details.contains("BAN907303"));
		// The trailer has a total line count and a detail count, each nine digits. For four lines
		// this is "T000000004 000000002".
		assertTrue(lines.get(lines.size() - 1), lines.get(lines.size() - 1)
				.startsWith(String.format("T%09d %09d", lines.size(), lines.size() - 2)));
		// Each written payment gets exactly one batch membership row.
		assertEquals(2, count("select count(*) from BATCH_MEMBERSHIP where PAYMENT_ID in (907301, 907302)"));
	}

	@Test
	public void speedpayCaptureFileTotalsTheCaptureReadyCardPayments() throws Exception {
		closeOpenBatches();
		// Adds a site reference for the CRIS residential project, effective from ten days ago.
		sql("insert into SPAY_SITE_REF (SITE_REF_ID, CONV_FEE, EFFECTIVE_START_DT, PROJECT_CD, RULE_APPLIED_IND, SITE_AUTH_PASSWORD,"
				+ " SITE_AUTH_USERNAME, SITE_COLLECTOR_GROUP, SITE_COLLECTOR_ID, SITE_ID, SITE_INSTANCE_ID, SITE_PAYEE_CODE, SITE_URL)"
				+ " values (907400, '0', ?, 'CRIS_Residential_EPP', 'Y', 'pw', 'user', 'G', 'C', 'S740', 'I', 'P', 'http://localhost/')", daysAgo(10));
		// Reloaded after the insert so the new site row is read into the cache before the job
		// runs.
		SpeedpaySiteRefCache.getInstance().loadCache();
		payment(907401, "Capture_Ready", 30, "CARD", daysAgo(1));
		payment(907402, "Capture_Ready", 31, "ACH", daysAgo(1));
		// Limits the run to one-time card payments, with at least one and at most 100 payments per
		// file.
		fire(SPCaptureProcessorQuartzJob.class, "Payment_Schedule=OneTime", "Payment_Method=CARD", "Minimum_Payments=1", "Maximum_Payments=100");
		String file = String.join("\n", newest("run/jobs/speedpay/capture"));
		// The ACH payment 907402 is also Capture_Ready but must be left out by the card filter.
		assertTrue(file, file.contains("907401") && !file.contains("907402"));
		assertEquals("Capture_Requested", column("select PAYMENT_STATUS_CD from PAYMENT where PAYMENT_ID = 907401").get(0));
	}

	@Test
	public void deEnrollmentFileTakesYesterdaysFailedRecurringCardPaymentsOfTheDestination() throws Exception {
		closeOpenBatches();
		payment(907501, "Settlement_Error", 60, "CARD", daysAgo(1));
		payment(907502, "Settlement_Error", 61, "ACH", daysAgo(1));
		// Both payments become recurring for XCASH, so only the payment method tells them apart.
		sql("update PAYMENT set DESTINATION_APPLICATION_CD = 'XCASH', PAYMENT_SCHEDULE_CD = 'Recurring' where PAYMENT_ID in (907501, 907502)");
		fire(RecurringPaymentBatchDeEnrolFileQuartzJob.class, "Destination_Application_Cd=XCASH");
		String file = String.join("\n", newest("run/jobs/deenrollment/archive/xcash"));
		assertTrue(file, file.contains("BAN907501") && !file.contains("BAN907502"));
	}

	@Test
	public void taxFilesCarryThePendingTaxEvaluationsOfTheirStateAndPaymentMethod() throws Exception {
		payment(907601, "Posted", 70, "CARD", daysAgo(1));
		payment(907602, "Posted", 71, "ACH", daysAgo(1));
		// Each payment gets a pending tax evaluation and one jurisdiction tax row, both keyed by
		// the payment ID. 907601 is given WY, 907602 CO.
		for (long id : new long[] { 907601, 907602 }) {
			sql("update PAYMENT set CREATED_DTTM = ? where PAYMENT_ID = ?", daysAgo(1), id);
			row("TAX_EVALUATION_REQUEST", "TAX_EVALUATION_ID", id, "PAYMENT_ID", id, "STATE_CD", id == 907601 ? "WY" : "CO", "TAR_CD", "303555000",
					"TAX_EVALUATION_DTTM", daysAgo(1), "TAX_EVALUATION_STATUS_CD", "Pending", "TAX_RECORD_CNT", 1, "TOTAL_TAX_AMT", 1.5);
			row("JURISDICTION_TAX", "JURISDICTION_TAX_ID", id, "TAX_EVALUATION_ID", id, "TAX_BASE_AMT", 70, "TAX_BASE_DISTRIBUTION_AMT", 70,
					"TAX_BASE_NET_AMT", 1.5, "TAX_DISTRIBUTION_CD", "D", "TAX_FINANCIAL_MAIN_CD", "M", "TAX_FINANCIAL_SUB_CD", "S",
					"TAX_JURISDICTION_ID", "J1", "TAX_JURISDICTION_TYP", "ST", "TAX_RATE", 0.02, "TAX_TYP", "T1");
		}
		// Empties the output folder so newest can only pick a file from this run; if mkdirs just
		// created the folder, there is nothing to delete.
		for (File old : new File("run/jobs/rjstdr").mkdirs() ? new File[0] : new File("run/jobs/rjstdr").listFiles()) {
			old.delete();
		}
		fire(RjsTdrFileSendProcessQuartzJob.class);
		List<String> lines = newest("run/jobs/rjstdr/EPWF_TDR_CARD_CO_");
		String details = String.join("\n", lines.subList(1, lines.size() - 1));
		// Line types are numeric codes: 00 header, 01 detail, 99 trailer.
		assertTrue(lines.get(0), lines.get(0).startsWith("00"));
		assertTrue(details, details.startsWith("01") && details.contains("BAN907601") && !details.contains("BAN907602"));
		// The trailer counts every line of the file, header and trailer included. Three lines give
		// "99000000003".
		assertEquals(String.format("99%09d", lines.size()), lines.get(lines.size() - 1).trim());
		// Both evaluations, card and ACH, end in Sent status after the run.
		assertEquals(2, count("select count(*) from TAX_EVALUATION_REQUEST where TAX_EVALUATION_ID in (907601, 907602)"
				+ " and TAX_EVALUATION_STATUS_CD = 'Sent'"));
	}

	/**
	 * Inserts a residential East CRIS one-time payment with account "BAN" plus the ID, created
	 * three days ago and processed two days ago. The tests search files for that account text, and
	 * lastModified sets LAST_MODIFIED_DTTM, which the day-based selections use.
	 */
	private static void payment(long id, String status, double amount, String method, Object lastModified) throws Exception {
		row("PAYMENT", "PAYMENT_ID", id, "PAYMENT_STATUS_CD", status, "PAYMENT_AMT", amount, "CONVENIENCE_FEE_AMT", 0, "PAYMENT_METHOD_CD", method,
				"BILLING_APPLICATION_ACCNT_ID", "BAN" + id, "BILLING_APPLICATION_CD", "CRIS", "CUSTOMER_TYPE_CD", "Residential", "REGION_CD", "East",
				"PAYMENT_SCHEDULE_CD", "OneTime", "TRANSACTION_TYPE_CD", "Payment", "PAYMENT_TYPE_CD", "P", "INPUT_CHANNEL_CD", "EPP", "TOTAL_TAX_AMT", 0,
				"VENDOR_CD", "SPEEDPAY", "CARD_TYPE_CD", "VISA", "MASKED_PAYMENT_ACCNT_NO", "4111", "PAYMENT_CREATE_DT", daysAgo(3), "PAYMENT_PROCESS_DT", daysAgo(2),
				"FIRST_NM", "Pat", "LAST_NM", "Lee", "CREATED_USER_NM", "test", "LAST_MODIFIED_DTTM", lastModified);
	}

	/** The lines of the newest file in a folder, or of the newest whose name starts so (folder/prefix). */
	private static List<String> newest(String folder) throws Exception {
		File latest = null;
		// A path that is not a directory splits into its parent folder and a name prefix. For
		// example, "run/jobs/posting/EPWF_POSTING_" scans run/jobs/posting for names starting with
		// EPWF_POSTING_.
		String prefix = new File(folder).isDirectory() ? "" : new File(folder).getName();
		for (File file : new File(folder).isDirectory() ? new File(folder).listFiles() : new File(folder).getParentFile().listFiles()) {
			// With >=, a file with the same timestamp listed later wins the tie.
			if (file.isFile() && file.getName().startsWith(prefix) && (latest == null || file.lastModified() >= latest.lastModified())) {
				latest = file;
			}
		}
		// The test expects at least one matching file to exist.
		return Files.readAllLines(latest.toPath());
	}
}
