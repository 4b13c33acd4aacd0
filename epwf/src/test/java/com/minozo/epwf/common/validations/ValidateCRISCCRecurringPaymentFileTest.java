/*
 * Checks the CRIS card file's trailer check against a four-line file: a header, two 320-character
 * details with amounts 12550 and 5000 at offset 307, and the trailer. check returns the first
 * failure reason, or null when the trailer passes.
 */
package com.minozo.epwf.common.validations;

import static com.minozo.epwf.listeners.file.Records.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.minozo.epwf.batch.reports.FileProcessStatusReport;

/** The CRIS card file's trailer: the detail count and the total of the details' totals, in cents. */
public class ValidateCRISCCRecurringPaymentFileTest {

	private static String check(String trailer) {
		// 12550 + 5000 = 17550, so a trailer total of 17500 fails. The trailer's count must be 2.
		List<String> file = Arrays.asList(record(60, 0, "1"), record(320, 307, "12550"), record(320, 307, "5000"), trailer);
		FileProcessStatusReport report = new FileProcessStatusReport();
		return ValidateCRISCCRecurringPaymentFile.isValidCRISTrailerRecord(trailer, file.size(), report, file) ? null
				: report.getFailureReasons()[0];
	}

	@Test
	public void trailerCountsAndTotalsTheDetails() {
		assertEquals(null, check(record(24, 0, "2", 2, "000002", 9, "000000000017550")));
		assertEquals("The trailer record contains invalid payment amount.", check(record(24, 0, "2", 2, "000002", 9, "000000000017500")));
		// A count fault is reported as an invalid file count.
		assertEquals("The trailer record contains invalid file count.", check(record(24, 0, "2", 2, "000003", 9, "000000000017550")));
		// A trailer whose record type is 9 instead of 2 fails on its first character.
		assertTrue(check(record(24, 0, "9", 2, "000002", 9, "000000000017550")).startsWith("The trailer record does not start"));
	}
}
