/*
 * Exercises JPMCNSFFileProcessor on ACH-style records. isValidFileStructure checks the order of
 * the record types alone. The batch and file trailer checks compare their fields against running
 * totals that the processor keeps in fields, which these tests set directly to stand for records
 * already read. validateFile runs the whole file, collecting failure reasons and filling the
 * staged list passed in.
 */
package com.minozo.epwf.batch.settlement;

import static com.minozo.epwf.listeners.file.Records.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.minozo.epwf.batch.reports.FileProcessStatusReport;
import com.minozo.epwf.model.StageVendorTransaction;

/**
 * The JPMC return file (94-character ACH records, fields from EPWF.JPMCNSFValidations): the order of
 * the record types, and the batch and file trailers' counts and totals against the records read.
 */
public class JPMCNSFFileProcessorTest {

	/**
	 * Returns null when the structure is accepted, or else the first failure reason.
	 */
	private static String check(String... recordTypes) {
		FileProcessStatusReport report = new FileProcessStatusReport();
		return new JPMCNSFFileProcessor().isValidFileStructure(Arrays.asList(recordTypes), report) ? null
				: report.getFailureReasons()[0];
	}

	@Test
	public void recordTypesComeInBatches() {
		// Accepted layout: a 1 header, then batches that each open with 5 and close with 8 and
		// hold 6 details, each optionally followed by a 7 addenda, then a 9 trailer.
		assertEquals(null, check("1", "5", "6", "7", "6", "8", "5", "6", "8", "9"));
		// Messages are compared verbatim, and the line number is the 1-based position of the
		// offending type. Here the 5 comes first, at position 1.
		assertEquals("File Header is missing,wrong file structure at line number1", check("5", "6", "8", "9"));
		// A 7 at position 3 has no 6 before it.
		assertEquals("Detail Record was missed,instaed Addenda found,wrong file structure at line number3",
				check("1", "5", "7", "8", "9"));
		// The 9 at position 4 arrives while the batch is still open.
		assertEquals("Last Batch Trailer was missed in this file at line number4", check("1", "5", "6", "9"));
		// The second 6 at position 5 follows an 8 with no new 5.
		assertEquals("Batch Haeder was missed in this batch at line number5", check("1", "5", "6", "8", "6", "8", "9"));
	}

	@Test
	public void batchTrailerCountsEntriesAndTotalsDebitsAndCredits() {
		JPMCNSFFileProcessor processor = new JPMCNSFFileProcessor();
		// Stands for two details already read totalling 150.25. The trailer holds an entry count
		// of 000002, zero debits and credits of 000000015025, which is 150.25 in cents.
		processor.batchCreditAmt = new BigDecimal("150.25");
		String trailer = record(94, 0, "8", 4, "000002", 20, "000000000000", 32, "000000015025", 44, "1234567890");
		assertTrue(processor.isValidBatchTrailerRecord(trailer, 5, new FileProcessStatusReport(), 2));
		// A valid batch trailer adds its credit into the file's running credit amount.
		assertEquals(new BigDecimal("150.25"), processor.fileCreditAmount());

		FileProcessStatusReport report = new FileProcessStatusReport();
		// 3 counted entries against 000002 in the trailer.
		assertFalse(new JPMCNSFFileProcessor().isValidBatchTrailerRecord(trailer, 5, report, 3));
		assertEquals("Invalid Entry/Addenda Record Count 000002in file at line number 5", report.getFailureReasons()[0]);
		report = new FileProcessStatusReport();
		// A fresh processor has no batch credit accumulated, so the 150.25 in the trailer does not
		// match.
		assertFalse(new JPMCNSFFileProcessor().isValidBatchTrailerRecord(trailer, 5, report, 2));
		assertEquals("Invalid Total Credit Amount 150.25in file at line number 5", report.getFailureReasons()[0]);
	}

	@Test
	public void fileTrailerCountsBatchesAndEntries() {
		JPMCNSFFileProcessor processor = new JPMCNSFFileProcessor();
		// Stands for one batch with 2 entries and 150.25 of credit. Each rejected trailer below
		// differs from the accepted one in a single field: the batch count, the entry count, or
		// the credit total of 150.00.
		processor.noOfBatches = 1;
		processor.addendaOrDetailRecCountOfFile = 2;
		processor.fileCreditAmt = new BigDecimal("150.25");
		assertTrue(processor.isValidFileTrailerRecord(
				record(94, 0, "9", 1, "000001", 13, "00000002", 31, "000000000000", 43, "000000015025"), 9, new FileProcessStatusReport()));
		assertFalse(processor.isValidFileTrailerRecord(
				record(94, 0, "9", 1, "000002", 13, "00000002", 31, "000000000000", 43, "000000015025"), 9, new FileProcessStatusReport()));
		assertFalse(processor.isValidFileTrailerRecord(
				record(94, 0, "9", 1, "000001", 13, "00000003", 31, "000000000000", 43, "000000015025"), 9, new FileProcessStatusReport()));
		assertFalse(processor.isValidFileTrailerRecord(
				record(94, 0, "9", 1, "000001", 13, "00000002", 31, "000000000000", 43, "000000015000"), 9, new FileProcessStatusReport()));
	}

	@Test
	public void batchHeaderWithoutEffectiveEntryDateIsReportedAndItsReturnsStagedUndated() throws Exception {
		// a return file whose batch header leaves the effective entry date (columns 69-75) blank
		List<String> file = Arrays.asList(
				record(94, 0, "1", 1, "01", 3, " 021000021", 13, "1234567890", 23, "261217", 40, "JPMORGAN CHASE", 63, "EPWF"),
				record(94, 0, "5", 1, "225", 4, "EPWF PAYMENTS", 40, "1234567890", 50, "PPD", 79, "02100002"),
				record(94, 0, "6", 1, "26", 3, "12345678", 12, "9876543210", 29, "0000010000", 39, "1001", 54, "JOHN DOE", 79,
						"021000020000001"),
				record(94, 0, "7", 1, "99", 3, "R01", 6, "021000020000001", 27, "12345678", 35, "INSUFFICIENT FUNDS"),
				record(94, 0, "8", 1, "225", 4, "000002", 20, "000000010000", 32, "000000000000", 44, "1234567890"),
				record(94, 0, "9", 1, "000001", 13, "00000002", 31, "000000010000", 43, "000000000000"));
		// The file passes and its one detail is staged even though the failure reason is recorded.
		// The staged record's deposit date is null because the batch header has no effective entry
		// date.
		FileProcessStatusReport report = new FileProcessStatusReport();
		List<StageVendorTransaction> staged = new ArrayList<StageVendorTransaction>();
		assertTrue(new JPMCNSFFileProcessor().validateFile(file, report, staged, new ArrayList<JpmcNsfTransReport>()));
		assertEquals("[Mandatory field - BatchHeader.EffecEntryDate is null in the file at line number 2]",
				Arrays.toString(report.getFailureReasons()));
		assertEquals(1, staged.size());
		assertEquals(null, staged.get(0).getDepositDate());
	}
}
