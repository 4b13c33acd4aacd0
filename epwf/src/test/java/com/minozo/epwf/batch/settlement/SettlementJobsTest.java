/*
 * Tests insert a Loaded BATCH_TRANSACTION with its staged rows, fire one settlement or response
 * job, and check the batch's status, each record's RECORD_STATUS_CD and what changed on the
 * payments. captured builds a CARD payment with a Capture_Completed message, staged builds a
 * pending STAGE_VENDOR_TRANS row, and settlement builds a SETTLEMENT row that always belongs to
 * batch 908201. The status helpers read the first row their query returns.
 */
package com.minozo.epwf.batch.settlement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import com.minozo.epwf.timers.quartz.JobTestSupport;
import com.minozo.epwf.timers.quartz.PostingResponseRecordsProcessingQuartzJob;
import com.minozo.epwf.timers.quartz.SPChgbkAndReversalRecordsQuartzJob;
import com.minozo.epwf.timers.quartz.SPImportAndAuthFailureRecordsProcessingQuartzJob;
import com.minozo.epwf.timers.quartz.SPPayAndRefundRecordsQuartzJob;
import com.minozo.epwf.timers.quartz.SettlementRecordsProcessingQuartzJob;
import com.minozo.epwf.timers.quartz.VendorTransBatchQuartzJob;

/**
 * The jobs that work through the staged records of a loaded settlement or response batch: what
 * each record changes, and the batch's end status.
 */
public class SettlementJobsTest extends JobTestSupport {

	@Test
	public void settlementRecordsJobSendsTheRecordsThatDontMatchTheirPaymentToTheVendorFile() throws Exception {
		closeOpenBatches();
		// Both batches have the same type. 908201, received a day earlier, is the one processed,
		// and 908202 stays Loaded, so one run handles only one of them.
		batch(908202, "Settlement", 401);
		batch(908201, "Settlement", 402);
		captured(908211, "Capture_Completed", 20);
		captured(908212, "Capture_Completed", 20);
		// 908211 settles at its captured 20, but 908212 settles at 25 against 20. The TOT row
		// carries 45, which is 20+25, and no payment id.
		settlement(908211, 908211L, "DET", 20);
		settlement(908212, 908212L, "DET", 25);
		settlement(908213, null, "TOT", 45);
		// The directory is emptied so that the single file there after the run is the job's
		// output.
		new File("run/in/cbre").mkdirs();
		for (File file : new File("run/in/cbre").listFiles()) {
			file.delete();
		}
		fire(SettlementRecordsProcessingQuartzJob.class);
		assertEquals("Processed", status(908201));
		assertEquals("Loaded", status(908202));
		assertEquals(3, count("select count(*) from SETTLEMENT where BATCH_TRANSACTION_ID = 908201 and RECORD_STATUS_CD = 'Processed'"));
		File[] vendorFiles = new File("run/in/cbre").listFiles();
		assertEquals(1, vendorFiles.length);
		String lines = String.join("\n", Files.readAllLines(vendorFiles[0].toPath()));
		// Only the mismatched record reaches the vendor file, at its settlement amount.
		assertTrue(lines, lines.contains("BAN908212") && lines.contains("25.00") && !lines.contains("BAN908211"));
	}

	@Test
	public void speedpayPaymentAndRefundJobSettlesThePaymentsOfItsStagedRecords() throws Exception {
		closeOpenBatches();
		batch(908301, "SPPayAndRefSettFile", 401);
		captured(908311, "Capture_Requested", 30);
		// The vendor transaction id becomes 7000000 + 908311 % 1000000 = 7908311, which is the id
		// the capture message must carry. The staged masked number 4111111111111111 shows on the
		// payment as ****1111.
		staged(908311, 908301, 908311, "D", null);
		fire(SPPayAndRefundRecordsQuartzJob.class);
		assertEquals("Processed", status(908301));
		assertEquals("Settlement_Completed ****1111", column("select PAYMENT_STATUS_CD || ' ' || MASKED_PAYMENT_ACCNT_NO from PAYMENT"
				+ " where PAYMENT_ID = 908311").get(0));
		assertEquals(1, count("select count(*) from PAYMENT_SERVICE_MESSAGE where PAYMENT_ID = 908311 and SERVICE_STATUS_CD = 'Capture_Completed'"
				+ " and SERVICE_TRANSACTION_ID = '7908311'"));
		assertEquals("Processed", recordStatus(908311));
	}

	@Test
	public void chargebackAndReversalJobRecordsAChargebackOfTheStagedPayment() throws Exception {
		closeOpenBatches();
		batch(908401, "SPChgbkAndReversFile", 401);
		captured(908411, "Settlement_Completed", 40);
		// Type B staged as a chargeback creates a new payment associated with 908411 rather than
		// changing 908411.
		staged(908411, 908401, 908411, "B", null);
		fire(SPChgbkAndReversalRecordsQuartzJob.class);
		assertEquals("Processed", status(908401));
		assertEquals(1, count("select count(*) from PAYMENT where ASSOCIATED_PAYMENT_ID = 908411 and TRANSACTION_TYPE_CD = 'Chargeback'"
				+ " and PAYMENT_STATUS_CD = 'Settlement_Completed' and PAYMENT_AMT = 40 and BILLING_APPLICATION_ACCNT_ID = 'BAN908411'"));
		assertEquals("Processed", recordStatus(908411));
	}

	@Test
	public void authAndImportFailureJobFailsTheCapturesOfTheBatchOfItsFileType() throws Exception {
		closeOpenBatches();
		batch(908501, "SPAuthFailureFile", 401);
		batch(908502, "SPImportFailureFile", 401);
		captured(908511, "Capture_Requested", 50);
		captured(908512, "Capture_Requested", 51);
		staged(908511, 908501, 908511, "D", null);
		staged(908512, 908502, 908512, "D", null);
		// File_Type limits the run to batches of that type, so the import-failure batch and its
		// payment stay untouched. The 05 Declined response comes from the staged record.
		fire(SPImportAndAuthFailureRecordsProcessingQuartzJob.class, "File_Type=SPAuthFailureFile");
		assertEquals("Processed", status(908501));
		assertEquals("Loaded", status(908502));
		assertEquals("Capture_Error", paymentStatus(908511));
		assertEquals("Capture_Requested", paymentStatus(908512));
		assertEquals(1, count("select count(*) from PAYMENT_SERVICE_MESSAGE where PAYMENT_ID = 908511 and SERVICE_STATUS_CD = 'Capture_Error'"
				+ " and SERVICE_RESPONSE_CD = '05' and SERVICE_RESPONSE_DSC = 'Declined'"));
	}

	@Test
	public void postingResponseJobPostsOrFailsEachPaymentAsItsResponseSays() throws Exception {
		closeOpenBatches();
		batch(908601, "PostingResponse", 401);
		// The file name carries CRIS, matching the CRIS allocations below.
		sql("update BATCH_TRANSACTION set BATCH_FILE_NM = 'EPWF_CRIS_POSTING_RESPONSE_908601.txt' where BATCH_TRANSACTION_ID = 908601");
		for (long id : new long[] { 908611, 908612 }) {
			captured(id, "Posting_Requested", 60);
			row("POST_ALLC", "POST_ALLC_ID", id, "PAYMENT_ID", id, "BILL_APPL_CD", "CRIS", "BILL_APPL_ACCT_ID", "BAN" + id, "TOT_AMT", 60,
					"POST_STUS_CD", "Posting_Requested", "PAYMENT_CREATE_DT", daysAgo(2));
			// The Posted response posts 908611. The Erred response gives 908612 Posting_Error and
			// copies its description into the allocation's message.
			row("POSTING_STATUS", "POSTING_STATUS_ID", id, "BATCH_TRANSACTION_ID", 908601, "PAYMENT_ID", id, "BILLING_ACCNT_ID", "BAN" + id,
					"POSTING_STATUS_CD", id == 908611 ? "Posted" : "Erred", "POSTING_RESPONSE_DSC", "Account closed", "POSTED_DTTM", daysAgo(0),
					"RECORD_STATUS_CD", "Pending");
		}
		fire(PostingResponseRecordsProcessingQuartzJob.class);
		assertEquals("Processed", status(908601));
		assertEquals("Posted", paymentStatus(908611));
		assertEquals("Posting_Error", paymentStatus(908612));
		assertEquals("Posting_Error Account closed", column("select POST_STUS_CD || ' ' || POST_STUS_MSG_TXT from POST_ALLC where PAYMENT_ID = 908612")
				.get(0));
		assertEquals(2, count("select count(*) from POSTING_STATUS where BATCH_TRANSACTION_ID = 908601 and RECORD_STATUS_CD = 'Processed'"));
	}

	@Test
	public void refundAnsweredByACrisPostingResponseIsProcessedToday() throws Exception {
		closeOpenBatches();
		batch(908801, "PostingResponse", 401);
		sql("update BATCH_TRANSACTION set BATCH_FILE_NM = 'EPWF_CRIS_POSTING_RESPONSE_908801.txt' where BATCH_TRANSACTION_ID = 908801");
		captured(908811, "Posting_Requested", 80);
		row("POST_ALLC", "POST_ALLC_ID", 908811, "PAYMENT_ID", 908811, "BILL_APPL_CD", "CRIS", "BILL_APPL_ACCT_ID", "BAN908811", "TOT_AMT", 80,
				"POST_STUS_CD", "Posting_Requested", "PAYMENT_CREATE_DT", daysAgo(2));
		row("POSTING_STATUS", "POSTING_STATUS_ID", 908811, "BATCH_TRANSACTION_ID", 908801, "PAYMENT_ID", 908811, "BILLING_ACCNT_ID", "BAN908811",
				"POSTING_STATUS_CD", "Refund", "POSTED_DTTM", daysAgo(0), "RECORD_STATUS_CD", "Pending");
		fire(PostingResponseRecordsProcessingQuartzJob.class);
		// trunc compares the day alone, so the refund only has to be processed at any time today.
		assertEquals(1, count("select count(*) from PAYMENT where ASSOCIATED_PAYMENT_ID = 908811 and TRANSACTION_TYPE_CD = 'Refund'"
				+ " and trunc(PAYMENT_PROCESS_DT) = trunc(SYSDATE)"));
	}

	@Test
	public void vendorTransactionJobFailsTheCaptureOfAStagedCaptureError() throws Exception {
		closeOpenBatches();
		batch(908701, "VendorTrans", 400);
		captured(908711, "Capture_Requested", 70);
		// Staged status CE is what turns the Capture_Requested payment into Capture_Error.
		staged(908711, 908701, 908711, "D", "CE");
		fire(VendorTransBatchQuartzJob.class);
		assertEquals("Processed", status(908701));
		assertEquals("Capture_Error", paymentStatus(908711));
		assertEquals(1, count("select count(*) from PAYMENT_SERVICE_MESSAGE where PAYMENT_ID = 908711 and SERVICE_STATUS_CD = 'Capture_Error'"));
		assertEquals("Processed", recordStatus(908711));
	}

	@Test
	public void vendorTransactionJobLeavesTheNonCentsRecordAfterAPaymentWithoutThatPayment() throws Exception {
		closeOpenBatches();
		batch(908901, "VendorTrans", 400);
		captured(908911, "Capture_Requested", 80);
		staged(908911, 908901, 908911, "D", "CE");
		// A type N record following the payment's record, with no PAYMENT_ID. It must be processed
		// and must still have no payment afterwards.
		row("STAGE_VENDOR_TRANS", "STAGE_VENDOR_TRAN_ID", 908912, "BATCH_TRANSACTION_ID", 908901, "TRANSACTION_TYPE_CD", "N",
				"TRAN_STUS_CD", "SC", "PAYMENT_PROCESSOR_CD", "VISA", "RECORD_STATUS_CD", "Pending");
		fire(VendorTransBatchQuartzJob.class);
		assertEquals("Processed", recordStatus(908912));
		assertEquals(null, column("select PAYMENT_ID from STAGE_VENDOR_TRANS where STAGE_VENDOR_TRAN_ID = 908912").get(0));
	}

	private static void batch(long id, String type, int daysAgo) throws Exception {
		// The file name is the type, an underscore, the id and .txt. Receipt and creation are both
		// set to the given number of days ago.
		row("BATCH_TRANSACTION", "BATCH_TRANSACTION_ID", id, "BATCH_TRANSACTION_TYP", type, "BATCH_STATUS_CD", "Loaded", "BATCH_FILE_NM",
				type + "_" + id + ".txt", "BATCH_RECEIPT_DTTM", daysAgo(daysAgo), "CREATED_DTTM", daysAgo(daysAgo));
	}

	/** A card payment with the capture message whose transaction id is CAP-id. */
	private static void captured(long id, String status, double amount) throws Exception {
		row("PAYMENT", "PAYMENT_ID", id, "PAYMENT_STATUS_CD", status, "PAYMENT_AMT", amount, "CONVENIENCE_FEE_AMT", 0, "TOTAL_TAX_AMT", 0,
				"PAYMENT_METHOD_CD", "CARD", "PAYMENT_SCHEDULE_CD", "OneTime", "TRANSACTION_TYPE_CD", "Payment", "BILLING_APPLICATION_ACCNT_ID", "BAN" + id,
				"BILLING_APPLICATION_CD", "CRIS", "CUSTOMER_TYPE_CD", "Residential", "SOURCE_APPLICATION_CD", "EPWF", "INPUT_CHANNEL_CD", "EPP",
				"PAYMENT_TYPE_CD", "P", "MASKED_PAYMENT_ACCNT_NO", "4111", "VENDOR_CD", "IBM", "PAYMENT_CREATE_DT", daysAgo(3), "PAYMENT_PROCESS_DT", daysAgo(2));
		row("PAYMENT_SERVICE_MESSAGE", "PAYMENT_SERVICE_MESSAGE_ID", id, "PAYMENT_ID", id, "SERVICE_TYPE_CD", "Capture", "SERVICE_STATUS_CD",
				"Capture_Completed", "SERVICE_TRANSACTION_ID", "CAP-" + id);
	}

	private static void settlement(long id, Long paymentId, String recordType, double grossAmount) throws Exception {
		// With a null paymentId, string concatenation makes the reference CAP-null.
		row("SETTLEMENT", "SETTLEMENT_ID", id, "BATCH_TRANSACTION_ID", 908201, "RECORD_TYP", recordType, "VOUCHER_TYPE_CD", "I", "PAYMENT_ID",
				paymentId, "GROSS_AMT", grossAmount, "TRANSACTION_REFERENCE_ID", "CAP-" + paymentId, "PAYMENT_DT", daysAgo(1), "RECORD_STATUS_CD", "Pending");
	}

	/** A pending staged vendor record of the payment, of the vendor transaction id 7 followed by the payment id. */
	private static void staged(long id, long batchId, long paymentId, String type, String status) throws Exception {
		// PAYMENT_AMT is always 40, whatever the payment's own amount.
		row("STAGE_VENDOR_TRANS", "STAGE_VENDOR_TRAN_ID", id, "BATCH_TRANSACTION_ID", batchId, "PAYMENT_ID", paymentId, "ORIGINAL_PAYMENT_ID",
				paymentId, "TRANSACTION_TYPE_CD", type, "TRAN_STUS_CD", status, "PAYMENT_AMT", 40, "DEPOSIT_DT", daysAgo(1),
				"MASKED_PAYMENT_ACCNT_NO", "4111111111111111", "PAYMENT_PROCESSOR_CD", "VISA", "VENDOR_TRANSACTION_ID", 7000000 + paymentId % 1000000,
				"PAYMENT_PROCESSOR_RESPONSE_CD", "05", "PAYMENT_PROCESSOR_RESP_DESC", "Declined", "RECORD_STATUS_CD", "Pending");
	}

	private static Object status(long batchId) throws Exception {
		return column("select BATCH_STATUS_CD from BATCH_TRANSACTION where BATCH_TRANSACTION_ID = ?", batchId).get(0);
	}

	private static Object paymentStatus(long paymentId) throws Exception {
		return column("select PAYMENT_STATUS_CD from PAYMENT where PAYMENT_ID = ?", paymentId).get(0);
	}

	private static Object recordStatus(long stagedId) throws Exception {
		return column("select RECORD_STATUS_CD from STAGE_VENDOR_TRANS where STAGE_VENDOR_TRAN_ID = ?", stagedId).get(0);
	}
}
