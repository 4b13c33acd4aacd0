/*
 * Checks the CRIS ACH validator on a small file: a file header, a batch header, two 627 detail
 * records, a batch trailer and a file trailer. The details hold 1000 + 0 = 1000 and 2000 + 500 =
 * 2500, so the batch and the file total 3500. Each check is given the full record list with
 * indexes into it, and reports faults to a FileProcessStatusReport.
 */
package com.minozo.epwf.common.validations;

import static com.minozo.epwf.listeners.file.Records.record;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.minozo.epwf.batch.reports.FileProcessStatusReport;

/** The CRIS ACH file's record rules: detail amounts, batch trailer and file trailer counts and totals. */
public class ValidateCRISACHRecurringPaymentFileTest {

	private static String detail(String cris, String ens, String total) {
		// The CRIS amount sits at offset 103, the ENS amount at 113 and the detail total at the
		// end, in a 124-character record.
		return record(124, 0, "627", 3, "123456789", 12, "9876543210", 29, cris, 39, "3035551212", 94, "OBAN00001",
				103, ens, 113, total);
	}

	private static List<String> file(String batchTrailer, String fileTrailer) {
		return Arrays.asList(record(94, 0, "1"), record(94, 0, "5"), detail("1000", "0", "1000"),
				detail("2000", "500", "2500"), batchTrailer, fileTrailer);
	}

	private static String batchTrailer(String count, String total) {
		return record(94, 0, "8", 4, count, 20, total, 32, "000000000000");
	}

	private static String fileTrailer(String batches, String records, String total) {
		return record(94, 0, "9", 1, batches, 13, records, 31, total, 43, "000000000000");
	}

	@Test
	public void detailTotalIsTheCrisAndEnsAmounts() {
		FileProcessStatusReport report = new FileProcessStatusReport();
		List<String> records = file(batchTrailer("000002", "3500"), fileTrailer("000001", "00000002", "3500"));
		// Index 3 is the second detail, whose total must equal the CRIS amount plus the ENS
		// amount: 2000 + 500 = 2500, so 2400 fails.
		assertTrue(ValidateCRISACHRecurringPaymentFile.isValidDetailRecord(records, 3, report, false));
		// The list from Arrays.asList is fixed in size but allows set, so a detail can be swapped
		// in place.
		records.set(3, detail("2000", "500", "2400"));
		assertFalse(ValidateCRISACHRecurringPaymentFile.isValidDetailRecord(records, 3, report, false));
		// a payment batch may not carry a zero amount, a verification batch nothing else
		records.set(3, detail("0", "0", "0"));
		assertFalse(ValidateCRISACHRecurringPaymentFile.isValidDetailRecord(records, 3, report, false));
		assertTrue(ValidateCRISACHRecurringPaymentFile.isValidDetailRecord(records, 3, report, true));
	}

	@Test
	public void batchTrailerCountsAndTotalsTheBatch() {
		String fileTrailer = fileTrailer("000001", "00000002", "3500");
		// The batch header is at index 1 and its trailer at index 4. The trailer must count 2
		// details and total 3500; a count of 3 or a total of 3400 fails.
		assertTrue(ValidateCRISACHRecurringPaymentFile.isValidBatchTrailer(
				file(batchTrailer("000002", "3500"), fileTrailer), 1, 4, new FileProcessStatusReport()));
		assertFalse(ValidateCRISACHRecurringPaymentFile.isValidBatchTrailer(
				file(batchTrailer("000003", "3500"), fileTrailer), 1, 4, new FileProcessStatusReport()));
		assertFalse(ValidateCRISACHRecurringPaymentFile.isValidBatchTrailer(
				file(batchTrailer("000002", "3400"), fileTrailer), 1, 4, new FileProcessStatusReport()));
	}

	@Test
	public void fileTrailerCountsBatchesAndRecordsAndTotalsTheBatches() {
		// The list holds the position of every batch trailer in the file; here there is one, at
		// index 4.
		List<Integer> trailers = Arrays.asList(4);
		String batchTrailer = batchTrailer("000002", "3500");
		String good = fileTrailer("000001", "00000002", "3500");
		assertTrue(ValidateCRISACHRecurringPaymentFile.isValidFileTrailerStructure(file(batchTrailer, good), good,
				trailers, 2, new FileProcessStatusReport()));
		// Each bad trailer changes one field: the batch count, the record count or the total.
		for (String bad : new String[] { fileTrailer("000002", "00000002", "3500"),
				fileTrailer("000001", "00000003", "3500"), fileTrailer("000001", "00000002", "3000") }) {
			// The bad trailer is the assertion message, so a failure shows which one was accepted.
			assertFalse(bad, ValidateCRISACHRecurringPaymentFile.isValidFileTrailerStructure(file(batchTrailer, bad), bad,
					trailers, 2, new FileProcessStatusReport()));
		}
	}
}
