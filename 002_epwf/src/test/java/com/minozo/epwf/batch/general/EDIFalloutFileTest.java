package com.minozo.epwf.batch.general;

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
		new ApplicationContext().onStartup();
		File edi = new File("run/in/edi/EDI_RPS_SEA_914.txt");
		for (String folder : new String[] { "run/in/edi", "run/out/edi-ack", "run/jobs/edi" }) {
			new File(folder).mkdirs();
		}
		Files.write(edi.toPath(), Arrays.asList(record(0, "1"), record(0, "5", 4, "ACME PAYMENTS", 34, "AGENT01", 44, "261217", 50,
				"000000015025", 62, "YB"), record(0, "622", 4, "3035551212", 24, "000000010000"), record(0, "6442", 4, "3035551213", 24,
				"000000005025"), record(0, "8", 4, "000002", 10, "000000015025"), record(0, "9", 4, "000001", 10, "00000002", 18, "000000015025")));
		FileListenerHost.handOver(EDIBatchFileListener.class.getName(), edi);
		Object batch = column("select BATCH_TRANSACTION_ID from BATCH_TRANSACTION where BATCH_FILE_NM = ?", edi.getName()).get(0);
		sql("update STAGE_EDI_DTLS set RECORD_STATUS_CD = 'Ignore' where BATCH_TRANSACTION_ID = ? and RECORD_TYPE = 6", batch);
		fire(EDIFalloutFileGeneratorProcessorQuartzJob.class, "BatchTransactionId=" + batch);
		Object fallout = column("select BATCH_FILE_NM from BATCH_TRANSACTION where BATCH_TRANSACTION_TYP = 'EDIFallout'"
				+ " order by BATCH_TRANSACTION_ID desc").get(0);
		String file = new String(Files.readAllBytes(new File("run/jobs/edi", String.valueOf(fallout)).toPath()));
		assertTrue(String.valueOf(fallout), String.valueOf(fallout).startsWith("EDI_FALLOUT_RPS_SEA."));
		assertTrue(file, file.contains("3035551212") && file.contains("3035551213"));
	}

	/** A record of 256 characters: "position, text" pairs over spaces. */
	private static String record(Object... positionsAndTexts) {
		StringBuilder record = new StringBuilder(String.format("%256s", ""));
		for (int i = 0; i < positionsAndTexts.length; i += 2) {
			int at = (Integer) positionsAndTexts[i];
			String text = (String) positionsAndTexts[i + 1];
			record.replace(at, at + text.length(), text);
		}
		return record.toString();
	}
}
