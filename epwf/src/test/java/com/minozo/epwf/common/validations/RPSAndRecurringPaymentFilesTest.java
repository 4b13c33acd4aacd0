/*
 * Checks the trailer rules of two RPS validators and of the recurring-file validator. The RPS
 * checks get the whole file and its line count, and the rps and rpsBatch helpers return the first
 * failure reason, or null when the trailer passes. The sample file has a header, two details of
 * 100.00 and 50.25, and a trailer. Its trailer fields are the total, the line count and the detail
 * count, for example T|150.25|4|2.
 */
package com.minozo.epwf.common.validations;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.minozo.epwf.batch.reports.FileProcessStatusReport;

/** The trailers of the RPS payment files (both validators) and of the ARMS/XCASH recurring file. */
public class RPSAndRecurringPaymentFilesTest {

	private static final List<String> DETAILS = Arrays.asList("I|RPS|RPS_SEA|CRIS|3035551212|100.00", "I|RPS|RPS_SEA|CRIS|3035551213|50.25");

	private static List<String> file(String trailer) {
		return Arrays.asList("H|RPS|RPS_1.txt|12172026101500", DETAILS.get(0), DETAILS.get(1), trailer);
	}

	private static String rps(String trailer) {
		FileProcessStatusReport report = new FileProcessStatusReport();
		// A new report is made for each call, so index 0 is the reason from this trailer alone.
		return ValidateRPSPaymentFile.isValidTrailerRecord(file(trailer), 4, report) ? null : report.getFailureReasons()[0];
	}

	private static String rpsBatch(String trailer) {
		FileProcessStatusReport report = new FileProcessStatusReport();
		return RPSPaymentFileValidationHelper.isValidTrailerRecord(file(trailer), 4, report) ? null : report.getFailureReasons()[0];
	}

	@Test
	public void rpsPaymentsTrailerCountsAndTotalsTheDetails() {
		// Each bad trailer changes one field from the good one. That lets the message tell which
		// check caught it.
		assertEquals(null, rps("T|150.25|4|2"));
		assertEquals("The trailer record contains invalid file count.", rps("T|150.25|3|2"));
		assertEquals("The trailer record contains invalid record count.", rps("T|150.25|4|1"));
		assertEquals("Aggregate amount in trailer record should be equal to sum of paymentAmount filed on all detail records in the file",
				rps("T|100.00|4|2"));
	}

	@Test
	public void rpsPaymentsTrailerRefusesADetailAmountThatIsNoNumber() {
		FileProcessStatusReport report = new FileProcessStatusReport();
		// A detail amount that does not parse is reported as a total mismatch, not as a separate
		// parse error.
		List<String> records = Arrays.asList("H|RPS|RPS_1.txt|12172026101500", DETAILS.get(0), "I|RPS|RPS_SEA|CRIS|3035551213|fifty",
				"T|150.25|4|2");
		assertEquals(false, ValidateRPSPaymentFile.isValidTrailerRecord(records, 4, report));
		assertEquals("Aggregate amount in trailer record should be equal to sum of paymentAmount filed on all detail records in the file",
				report.getFailureReasons()[0]);
	}

	@Test
	public void rpsPaymentsHeaderRefusesAnImpossibleTimestamp() {
		assertEquals(true, ValidateRPSPaymentFile.isValidHeaderRecord("H|RPS|RPS_1.txt|12172026101500", new FileProcessStatusReport(), "RPS_1.txt"));
		// The two headers differ only in the first two digits of the timestamp; only the first is
		// accepted.
		assertEquals(false, ValidateRPSPaymentFile.isValidHeaderRecord("H|RPS|RPS_1.txt|13172026101500", new FileProcessStatusReport(), "RPS_1.txt"));
	}

	@Test
	public void rpsBatchTrailerCountsTheLines() {
		assertEquals(null, rpsBatch("T|150.25|4|2"));
		// The batch helper checks the line count the same way: 5 against a 4-line file fails.
		assertEquals("The trailer record contains invalid file count.", rpsBatch("T|150.25|5|2"));
	}

	@Test
	public void recurringTrailerCountsTheDetails() {
		FileProcessStatusReport report = new FileProcessStatusReport();
		// This validator gets only the trailer text and 4. Of the detail counts tried, 2 passes
		// and 3 fails.
		assertEquals(true, ValidateRecurringPaymentFile.isValidTrailerRecord("T|150.25|4|2", 4, report));
		assertEquals(false, ValidateRecurringPaymentFile.isValidTrailerRecord("T|150.25|4|3", 4, report));
		assertEquals(false, ValidateRecurringPaymentFile.isValidTrailerRecord("T|abc|4|2", 4, report));
		// The report is shared, so it holds the reasons of both failing calls in order; the
		// passing call added none.
		assertEquals(Arrays.asList("The trailer record contains invalid record count.", "The trailer record contains invalid payment amount."),
				Arrays.asList(report.getFailureReasons()));
	}
}
