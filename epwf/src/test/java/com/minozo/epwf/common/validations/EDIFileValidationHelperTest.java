/*
 * Checks the EDI lockbox validator across one batch. A header and two payments are read into a
 * single EDIFileValidationHelper, and its trailer check then compares against the count and total
 * built up from them. Each validate call returns false on a fault and appends its reason to the
 * shared FileProcessStatusReport. Successful calls add nothing, so the reasons asserted are
 * exactly those of the failing calls.
 */
package com.minozo.epwf.common.validations;

import static com.minozo.epwf.listeners.file.Records.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import com.minozo.epwf.batch.reports.FileProcessStatusReport;
import com.minozo.epwf.model.StageEdiDtls;

/**
 * The EDI lockbox file (256-character records, element positions from EDIElementPosition): the batch
 * header's fields, each payment's transaction type, and the batch trailer's count and total.
 */
public class EDIFileValidationHelperTest {

	/**
	 * The record calls give the record length first, then pairs of an offset and the text placed
	 * there. Amounts carry two implied decimals, so 00000015025 is 150.25.
	 */
	private static final String BATCH_HEADER = record(256, 0, "5", 4, "ACME PAYMENTS", 34, "AGENT01", 44, "261217", 62,
			"Y", 63, "B", 94, "00000015025");

	/**
	 * Transaction types 22 and 442 are accepted.
	 */
	private static String payment(String transType, String amount) {
		return record(256, 0, "6", 1, transType, 4, "3035551212", 24, amount);
	}

	/** A helper that has read the batch header and two payments of 100.00 and 50.25. */
	private static EDIFileValidationHelper batchRead(FileProcessStatusReport report) {
		EDIFileValidationHelper helper = new EDIFileValidationHelper();
		// The order matters: the header must be read before the payments, because the trailer
		// check counts and totals what this same helper has read.
		assertTrue(helper.validateAndConstructBatchHeader(BATCH_HEADER, report, 2, new StageEdiDtls(), 1, 0, 1L, "5"));
		assertTrue(helper.validateAndConstructBatchData(payment("22", "000000010000"), report, 3, new StageEdiDtls(), 2, 1, 1L, "6"));
		assertTrue(helper.validateAndConstructBatchData(payment("442", "000000005025"), report, 4, new StageEdiDtls(), 3, 2, 1L, "6"));
		return helper;
	}

	@Test
	public void batchTrailerCountsAndTotalsItsPayments() {
		FileProcessStatusReport report = new FileProcessStatusReport();
		EDIFileValidationHelper helper = batchRead(report);
		StageEdiDtls trailer = new StageEdiDtls();
		assertTrue(helper.validateAndConstructBatchTrailer(record(256, 0, "8", 4, "000002", 32, "000000015025"), report, 5,
				trailer, 4, 0, 1L, "8"));
		// On success the trailer's total is stored in the StageEdiDtls passed in, as 150.25
		// (100.00 + 50.25).
		assertEquals(Double.valueOf(150.25), trailer.getPaymentAmt());
		// A trailer total of 150.00 and a count of 3 each fail on their own.
		assertFalse(helper.validateAndConstructBatchTrailer(record(256, 0, "8", 4, "000002", 32, "000000015000"), report, 5,
				new StageEdiDtls(), 4, 0, 1L, "8"));
		assertFalse(helper.validateAndConstructBatchTrailer(record(256, 0, "8", 4, "000003", 32, "000000015025"), report, 5,
				new StageEdiDtls(), 4, 0, 1L, "8"));
		// Reasons are kept in call order, and the count fault names the trailer's raw count text.
		assertEquals(Arrays.asList("The Batch Amount [150.0] is not equal to the total data amount [150.25] in record [5]",
				"trailer batch record count [000003] is not equal to the total record count of the batch in record [5]"),
				Arrays.asList(report.getFailureReasons()));
	}

	@Test
	public void paymentsNeedANumericAcceptedTransactionType() {
		FileProcessStatusReport report = new FileProcessStatusReport();
		EDIFileValidationHelper helper = batchRead(report);
		// "AB" fails for not being numeric; "00" is numeric but not an accepted type.
		assertFalse(helper.validateAndConstructBatchData(payment("AB", "000000010000"), report, 5, new StageEdiDtls(), 4, 3, 1L, "6"));
		assertFalse(helper.validateAndConstructBatchData(payment("00", "000000010000"), report, 6, new StageEdiDtls(), 5, 3, 1L, "6"));
		// A header with no text at offsets 4, 62 and 63 fails, adding the third reason.
		assertFalse(helper.validateAndConstructBatchHeader(record(256, 0, "5", 34, "AGENT01", 44, "261217", 94, "00000015025"),
				report, 7, new StageEdiDtls(), 6, 0, 1L, "5"));
		assertEquals(3, report.getFailureReasons().length);
	}
}
