/*
 * Tests the EDI fallout path end to end: it writes a small EDI file, hands it to the EDI file
 * listener, marks one staged payment Ignore and the other Processed, and fires the fallout
 * generator for that batch. The newest EDIFallout batch names the output file, which must start
 * with the site and system prefix and hold only the ignored account. That file is then handed to
 * the listener again, and its staged totals must all equal the one ignored payment.
 */
package com.minozo.epwf.batch.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

import com.minozo.epwf.listeners.file.EDIBatchFileListener;
import com.minozo.epwf.timers.quartz.EDIFalloutFileGeneratorProcessorQuartzJob;
import com.minozo.epwf.timers.quartz.JobTestSupport;
import com.minozo.mdw.common.utilities.ApplicationContext;
import com.minozo.mdw.host.FileListenerHost;

/** The EDI fallout file: the ignored payments of a loaded EDI file, under the name of its site and system. */
public class EDIFalloutFileTest extends JobTestSupport {

	@Test
	public void ignoredPaymentsGoIntoTheSitesFalloutFile() throws Exception {
		// Runs the application startup before the listener is used.
		new ApplicationContext().onStartup();
		File edi = new File("run/in/edi/EDI_RPS_SEA_914.txt");
		for (String folder : new String[] { "run/in/edi", "run/out/edi-ack", "run/jobs/edi" }) {
			new File(folder).mkdirs();
		}
		// Six records of types 1, 5, 6, 6, 8 and 9; the two detail amounts 10000 and 1999 add up
		// to the 11999 in the totals, read as 100.00, 19.99 and 119.99.
		Files.write(edi.toPath(), Arrays.asList(record(0, "1"), record(0, "5", 4, "ACME PAYMENTS", 34, "AGENT01", 44, "261217", 62,
				"YB", 94, "00000011999"), record(0, "622", 4, "3035551212", 24, "000000010000"), record(0, "6442", 4, "3035551213", 24,
				"000000001999"), record(0, "8", 4, "000002", 32, "000000011999"), record(0, "9", 1, "000001", 13, "00000002", 43, "000000011999")));
		FileListenerHost.handOver(EDIBatchFileListener.class.getName(), edi);
		// The listener's batch is found by the file name it was loaded from.
		Object batch = column("select BATCH_TRANSACTION_ID from BATCH_TRANSACTION where BATCH_FILE_NM = ?", edi.getName()).get(0);
		// Only detail records (type 6) are updated: the second account becomes Ignore, every other
		// detail Processed.
		sql("update STAGE_EDI_DTLS set RECORD_STATUS_CD = case BILLING_APPLICATION_ACCOUNT_ID when '3035551213' then 'Ignore'"
				+ " else 'Processed' end where BATCH_TRANSACTION_ID = ? and RECORD_TYPE = 6", batch);
		fire(EDIFalloutFileGeneratorProcessorQuartzJob.class, "BatchTransactionId=" + batch);
		// The newest EDIFallout batch, by id, is taken as this run's fallout.
		Object fallout = column("select BATCH_FILE_NM from BATCH_TRANSACTION where BATCH_TRANSACTION_TYP = 'EDIFallout'"
				+ " order by BATCH_TRANSACTION_ID desc").get(0);
		File file = new File("run/jobs/edi", String.valueOf(fallout));
		assertTrue(String.valueOf(fallout), String.valueOf(fallout).startsWith("EDI_FALLOUT_RPS_SEA."));
		String records = new String(Files.readAllBytes(file.toPath()));
		// The processed account must be absent and the ignored one present.
		assertTrue(records, !records.contains("3035551212") && records.contains("3035551213"));

		// read back as an EDI file: the fallout's own totals (one payment of 19.99) are the ones loaded
		FileListenerHost.handOver(EDIBatchFileListener.class.getName(), file);
		Object reloaded = column("select BATCH_TRANSACTION_ID from BATCH_TRANSACTION where BATCH_FILE_NM = ? and BATCH_STATUS_CD = 'Loaded'",
				file.getName()).get(0);
		// Every record above the header carries 19.99, so the fallout rewrote the batch and file
		// totals to the ignored payment alone.
		assertEquals("[5|19.99, 6|19.99, 8|19.99, 9|19.99]", column("select RECORD_TYPE || '|' || PAYMENT_AMOUNT from STAGE_EDI_DTLS"
				+ " where BATCH_TRANSACTION_ID = ? and RECORD_TYPE > 1 order by STAGE_EDI_DTLS_ID", reloaded).toString());
	}

	/** A record of 256 characters: "position, text" pairs over spaces. */
	private static String record(Object... positionsAndTexts) {
		// Starts from 256 spaces; each pair then overwrites text in place at its position, e.g.
		// (4, "3035551212") fills positions 4 to 13.
		StringBuilder record = new StringBuilder(String.format("%256s", ""));
		for (int i = 0; i < positionsAndTexts.length; i += 2) {
			int at = (Integer) positionsAndTexts[i];
			String text = (String) positionsAndTexts[i + 1];
			record.replace(at, at + text.length(), text);
		}
		return record.toString();
	}
}
