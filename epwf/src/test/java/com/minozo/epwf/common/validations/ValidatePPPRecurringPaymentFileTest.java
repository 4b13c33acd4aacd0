/*
 * Checks that the PPP trailer check reports every fault, not only the first. It also writes the
 * faults to the error file at the path given, and writes no file when the trailer passes. The
 * sample file has two details of 100.00 and 50.25, so the good trailer is T|150.25|4|2.
 */
package com.minozo.epwf.common.validations;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.minozo.epwf.batch.reports.FileProcessStatusReport;

/** The PPP recurring file's trailer: every fault is collected and written to the error file. */
public class ValidatePPPRecurringPaymentFileTest {

	/**
	 * A fresh folder for each test, so the error file never remains from an earlier run.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static List<String> file(String trailer) {
		return Arrays.asList("H|PPP|PPP_RECURRING_1.txt|12172026", "I|PPP|PPP|CRIS-W|3035551212|100.00",
				"I|PPP|PPP|CRIS-W|3035551213|50.25", trailer);
	}

	@Test
	public void trailerCountsAndTotalsAreAllReported() throws Exception {
		String errorFile = new File(folder.getRoot(), "PPP_RECURRING_1.ERROR").getPath();
		assertTrue(ValidatePPPRecurringPaymentFile.isValidTrailerRecord(file("T|150.25|4|2"), new FileProcessStatusReport(), errorFile));
		// A passing trailer leaves the error file uncreated.
		assertFalse(new File(errorFile).exists());

		FileProcessStatusReport report = new FileProcessStatusReport();
		// Line count, detail count and total are all wrong here, and all three reasons come back
		// in that order.
		assertFalse(ValidatePPPRecurringPaymentFile.isValidTrailerRecord(file("T|150.00|5|3"), report, errorFile));
		assertArrayEquals(new String[] { "The trailer record contains invalid file count.",
				"The trailer record contains invalid detail record count.",
				"Aggregate amount in trailer record should be equal to sum of paymentAmount fields of all detail records in the file" },
				report.getFailureReasons());
		assertTrue(new File(errorFile).length() > 0);
	}
}
