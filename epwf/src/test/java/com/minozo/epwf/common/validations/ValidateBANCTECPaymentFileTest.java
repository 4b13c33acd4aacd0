/*
 * Checks that validateFileStructure on a BANCTEC file checks the header's record type, source and
 * file name, then the trailer's line count, detail count and total. check builds a four-line file
 * around the given header and trailer and returns the first failure reason, or null when the
 * structure passes.
 */
package com.minozo.epwf.common.validations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.minozo.epwf.batch.reports.FileProcessStatusReport;

/** The BANCTEC payment file's header and trailer: its own name, the line and record counts, the total. */
public class ValidateBANCTECPaymentFileTest {

	private static final String FILE = "BANCTEC_PAYMENTS_1.txt";

	private static List<String> file(String header, String trailer) {
		return Arrays.asList(header, "I|BANCTEC|BANC_WEST|CRIS-W|3035551212|100.00", "I|BANCTEC|BANC_WEST|CRIS-W|3035551213|50.25",
				trailer);
	}

	private static String check(String header, String trailer) {
		FileProcessStatusReport report = new FileProcessStatusReport();
		// The header's file name is compared with the report's input file name, so this must be
		// set before validating.
		report.setInputFileName(FILE);
		return ValidateBANCTECPaymentFile.validateFileStructure(file(header, trailer), report) ? null
				: report.getFailureReasons()[0];
	}

	@Test
	public void trailerCountsTheLinesAndTotalsTheDetails() {
		String header = "H|BANCTEC|" + FILE + "|12172026101500";
		assertEquals(null, check(header, "T|150.25|4|2"));
		// The good trailer has 4 lines, 2 details and a total of 150.25 (100.00 + 50.25); each bad
		// one changes one field.
		assertEquals("The trailer record contains invalid file count.", check(header, "T|150.25|5|2"));
		assertEquals("The trailer record contains invalid record count.", check(header, "T|150.25|4|3"));
		assertEquals("Aggregate amount in trailer record should be equal to sum of paymentAmount filed on all detail records in the file",
				check(header, "T|150.00|4|2"));
	}

	@Test
	public void headerNamesItsFileAndItsSource() {
		assertEquals("The Header contains Invalid File name.", check("H|BANCTEC|OTHER.txt|12172026101500", "T|150.25|4|2"));
		assertEquals("The Header contains Invalid Source application.", check("H|RPS|" + FILE + "|12172026101500", "T|150.25|4|2"));
		// A header not starting with H fails with a message beginning "The header record".
		assertTrue(check("X|BANCTEC|" + FILE + "|12172026101500", "T|150.25|4|2").startsWith("The header record"));
		// A file with no detail lines and a report without a file name is also refused.
		assertFalse(ValidateBANCTECPaymentFile.validateFileStructure(Arrays.asList("H", "T"), new FileProcessStatusReport()));
	}
}
