/*
 * Calls the static header and trailer checks of BANCTECNSFFileProcessor on records built with
 * Records.record, and checks the first failure reason each one writes into a fresh
 * FileProcessStatusReport.
 */
package com.minozo.epwf.batch.settlement;

import static com.minozo.epwf.listeners.file.Records.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.minozo.epwf.batch.reports.FileProcessStatusReport;

/**
 * The fixed-width settlement layout of the settings (EPWF.BANCTECFileValidations): header and trailer
 * record types and lengths, the trailer's detail count and each field's pattern.
 */
public class BANCTECNSFFileProcessorTest {

	/**
	 * A 28-character header, which is the length the length-error message below names.
	 */
	private static final String HEADER = record(28, 0, "H", 1, "0000000001", 11, "BANCTEC", 20, "12172026");

	private static String trailer(String count) {
		return record(26, 0, "T", 1, count, 11, "000000000150.25");
	}

	@Test
	public void headerHasItsTypeLengthAndFields() throws Exception {
		assertTrue(BANCTECNSFFileProcessor.isValidHeaderRecord(HEADER, new FileProcessStatusReport()));
		FileProcessStatusReport report = new FileProcessStatusReport();
		// One trailing space makes the length 29, and the record is rejected.
		assertFalse(BANCTECNSFFileProcessor.isValidHeaderRecord(HEADER + " ", report));
		assertEquals("Invalid header record length 29.Header record should be of length 28.", report.getFailureReasons()[0]);
		report = new FileProcessStatusReport();
		// A letter inside the sequence number fails that field's pattern.
		assertFalse(BANCTECNSFFileProcessor.isValidHeaderRecord(record(28, 0, "H", 1, "00000000A1", 11, "BANCTEC", 20, "12172026"), report));
		assertEquals("Invalid SequenceNum 00000000A1 in file at line number 1", report.getFailureReasons()[0]);
	}

	@Test
	public void trailerCountsTheDetailRecords() throws Exception {
		// With 4 passed as the last argument, a count of 2 is accepted and 3 is rejected, which
		// matches 4 records less a header and a trailer.
		assertTrue(BANCTECNSFFileProcessor.isValidTrailerRecord(trailer("0000000002"), new FileProcessStatusReport(), 4));
		FileProcessStatusReport report = new FileProcessStatusReport();
		assertFalse(BANCTECNSFFileProcessor.isValidTrailerRecord(trailer("0000000003"), report, 4));
		assertEquals("Total number of records in Trailer record is not matching with the actual number of detailed records.",
				report.getFailureReasons()[0]);
		// A header record is rejected by the trailer check.
		assertFalse(BANCTECNSFFileProcessor.isValidTrailerRecord(HEADER, new FileProcessStatusReport(), 4));
	}
}
