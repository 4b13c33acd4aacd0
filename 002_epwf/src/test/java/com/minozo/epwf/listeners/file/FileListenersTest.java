package com.minozo.epwf.listeners.file;

import static com.minozo.epwf.listeners.file.Records.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.minozo.epwf.TestDatabase;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.services.cache.InputChannelDefCache;
import com.minozo.epwf.services.cache.ProjectCodeDefCache;
import com.minozo.mdw.common.utilities.ApplicationContext;
import com.minozo.mdw.host.FileListenerHost;

/**
 * Each file listener given a good file of its format through the host's hand-over: its batch is
 * loaded, its records staged and the file renamed, with its report beside it.
 */
public class FileListenersTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void referenceData() throws Exception {
		TestDatabase.use();
		// the folders the acknowledgements go to, as they stand on the server
		for (String[] folder : new String[][] { { "EDIProps", "DestinationLocationOfAckRPTFile" },
				{ "BANCTECPaymentAckFile", "DestinationLocation" }, { "RPSRecurringAckFile", "DestinationLocation" } }) {
			new File(MiscUtils.getApplicationProperty(folder[0], folder[1])).mkdirs();
		}
		Connection con = ApplicationContext.getDataSource().getConnection();
		try {
			con.createStatement().execute("INSERT INTO INPUT_CHANNEL_DEF (INPUT_CHANNEL_CD, SOURCE_APPLICATION_CD,"
					+ " LAST_MODIFIED_DTTM, LAST_MODIFIED_USER_NM, EFFECTIVE_DT) VALUES ('BANC_AZ', 'BANCTEC', SYSDATE, 'T', SYSDATE - 1)");
			con.createStatement().execute("INSERT INTO PROJECT_CODE_DEF (BILLING_APPLICATION_CD, CURRENCY_CD, CUSTOMER_TYPE_CD,"
					+ " INPUT_CHANNEL_CD, PAYMENT_SCHEDULE_CD, SOURCE_APPLICATION_CD, LAST_MODIFIED_DTTM, LAST_MODIFIED_USER_NM,"
					+ " EFFECTIVE_DT, PROJECT_CD, REGION_CD) VALUES ('CRIS', 'USD', 'CON', 'BANC_AZ', 'OneTime', 'BANCTEC', SYSDATE, 'T',"
					+ " SYSDATE - 1, 'P100', 'IR')");
		} finally {
			con.close();
		}
		InputChannelDefCache.getInstance().reLoadCache();
		ProjectCodeDefCache.getInstance().reLoadCache();
	}

	/** Writes the file and hands it to the listener as the host does. */
	private File handOver(Class<?> listener, String name, String... lines) throws Exception {
		File file = new File(folder.getRoot(), name);
		FileWriter out = new FileWriter(file);
		for (String line : lines) {
			out.write(line + "\n");
		}
		out.close();
		FileListenerHost.handOver(listener.getName(), file);
		return file;
	}

	/** The rows of a query, each row's columns joined with "|". */
	static List<String> rows(String sql) throws Exception {
		List<String> rows = new ArrayList<String>();
		Connection con = ApplicationContext.getDataSource().getConnection();
		try {
			ResultSet rs = con.createStatement().executeQuery(sql);
			while (rs.next()) {
				StringBuilder row = new StringBuilder();
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					row.append(i > 1 ? "|" : "").append(rs.getString(i));
				}
				rows.add(row.toString());
			}
		} finally {
			con.close();
		}
		return rows;
	}

	private static String batch(String fileName) throws Exception {
		List<String> rows = rows("SELECT BATCH_STATUS_CD, BATCH_RECORD_CNT, AGGREGATED_TRANSACTION_AMT FROM BATCH_TRANSACTION"
				+ " WHERE BATCH_FILE_NM = '" + fileName + "'");
		return rows.isEmpty() ? null : rows.get(0);
	}

	private void assertRenamed(String from, String to) {
		assertTrue(from + " -> " + to, new File(folder.getRoot(), to).exists() && !new File(folder.getRoot(), from).exists());
	}

	private static final String SETTLEMENT_HEADER = record(28, 0, "H", 1, "0000000001", 11, "VENDOR", 20, "12172026");

	private static String settlementDetail(String ban, String amount) {
		return record(290, 0, "D", 1, "B", 2, ban, 22, amount, 52, "12162026", 60, "CK", 142, "5001", 162, "Returned", 276, "9001");
	}

	@Test
	public void banctecNsfFileLoadsItsReturns() throws Exception {
		handOver(BANCTECNSFFileListener.class, "BANCTEC_NSF_1_WEST.txt", SETTLEMENT_HEADER,
				settlementDetail("3035551212", "000000000100.00"), settlementDetail("3035551213", "000000000050.25"),
				record(26, 0, "T", 1, "0000000002", 11, "000000000150.25"));
		assertEquals("Loaded|2|150.25", batch("BANCTEC_NSF_1_WEST.txt"));
		assertRenamed("BANCTEC_NSF_1_WEST.txt", "BANCTEC_NSF_1_WEST.LOADED");
		assertTrue(new File(folder.getRoot(), "BANCTEC_NSF_1_WEST.REPORT").exists());
	}

	@Test
	public void banctecNsfFileWithAWrongTotalIsRejected() throws Exception {
		handOver(BANCTECNSFFileListener.class, "BANCTEC_NSF_2_WEST.txt", SETTLEMENT_HEADER,
				settlementDetail("3035551212", "000000000100.00"), record(26, 0, "T", 1, "0000000001", 11, "000000000150.25"));
		assertEquals(null, batch("BANCTEC_NSF_2_WEST.txt"));
		assertRenamed("BANCTEC_NSF_2_WEST.txt", "BANCTEC_NSF_2_WEST.REJECTED");
		assertTrue(new File(folder.getRoot(), "BANCTEC_NSF_2_WEST.ERROR").exists());
	}

	@Test
	public void rpsNsfFileLoadsItsReturns() throws Exception {
		handOver(RPSNSFFileListener.class, "RPS_NSF_1.txt", SETTLEMENT_HEADER, settlementDetail("3035551212", "000000000100.00"),
				record(26, 0, "T", 1, "0000000001", 11, "000000000100.00"));
		assertEquals("Loaded|1|100.0", batch("RPS_NSF_1.txt"));
		assertRenamed("RPS_NSF_1.txt", "RPS_NSF_1.LOADED");
	}

	@Test
	public void genericCbreFileLoadsItsSettlements() throws Exception {
		handOver(GenericCBREFileListener.class, "CBRE_SETTLEMENT_1.txt", SETTLEMENT_HEADER,
				settlementDetail("3035551212", "000000000075.00"), record(26, 0, "T", 1, "0000000001", 11, "000000000075.00"));
		assertEquals("Loaded|1|75.0", batch("CBRE_SETTLEMENT_1.txt"));
		assertRenamed("CBRE_SETTLEMENT_1.txt", "CBRE_SETTLEMENT_1.LOADED");
	}

	@Test
	public void jpmcNsfFileLoadsItsReturns() throws Exception {
		handOver(JPMCNSFFileListener.class, "JPMC_NSF_1.txt",
				record(94, 0, "1", 1, "01", 3, " 021000021", 13, "1234567890", 23, "261217", 40, "JPMORGAN CHASE", 63, "EPWF"),
				record(94, 0, "5", 1, "225", 4, "EPWF PAYMENTS", 40, "1234567890", 50, "PPD", 69, "261216", 79, "02100002"),
				record(94, 0, "6", 1, "26", 3, "12345678", 12, "9876543210", 29, "0000010000", 39, "1001", 54, "JOHN DOE", 79,
						"021000020000001"),
				record(94, 0, "7", 1, "99", 3, "R01", 6, "021000020000001", 27, "12345678", 35, "INSUFFICIENT FUNDS"),
				record(94, 0, "8", 1, "225", 4, "000002", 20, "000000010000", 32, "000000000000", 44, "1234567890"),
				record(94, 0, "9", 1, "000001", 13, "00000002", 31, "000000010000", 43, "000000000000"));
		assertEquals("Loaded|1|100.0", batch("JPMC_NSF_1.txt"));
		assertEquals("[B|100.0]", rows("SELECT S.TRANSACTION_TYPE_CD, S.PAYMENT_AMT FROM STAGE_VENDOR_TRANS S JOIN BATCH_TRANSACTION B"
				+ " ON S.BATCH_TRANSACTION_ID = B.BATCH_TRANSACTION_ID WHERE B.BATCH_FILE_NM = 'JPMC_NSF_1.txt'").toString());
	}

	private static String banctecPayment(String ban, String amount) {
		String[] fields = new String[36];
		java.util.Arrays.fill(fields, "");
		String[] given = { "I", "BANCTEC", "BANC_AZ", "CRIS", ban, amount, "0", "0", "OneTime", "12/17/2026", "P", "Mail", "Private",
				"CON", "IR", "CRIS" };
		System.arraycopy(given, 0, fields, 0, given.length);
		fields[33] = "123456789";
		fields[34] = "9876543210";
		return String.join("|", fields);
	}

	@Test
	public void banctecPaymentFileLoadsItsPaymentRequests() throws Exception {
		handOver(BANCTECPaymentBatchFileListener.class, "BANCTEC_PAYMENTS_1.txt", "H|BANCTEC|BANCTEC_PAYMENTS_1.txt|12172026101500",
				banctecPayment("3035551212", "100.00"), banctecPayment("3035551213", "50.25"), "T|150.25|4|2");
		assertEquals("Loaded|2|150.25", batch("BANCTEC_PAYMENTS_1.txt"));
		assertEquals("[3035551212|100.0|P100, 3035551213|50.25|P100]", rows("SELECT R.BILLING_APPLICATION_ACCNT_ID, R.PAYMENT_AMT,"
				+ " R.PROJECT_CD FROM BATCH_PAYMENT_REQUEST R JOIN BATCH_TRANSACTION B ON R.BATCH_TRANSACTION_ID = B.BATCH_TRANSACTION_ID"
				+ " WHERE B.BATCH_FILE_NM = 'BANCTEC_PAYMENTS_1.txt' ORDER BY 1").toString());
		assertRenamed("BANCTEC_PAYMENTS_1.txt", "BANCTEC_PAYMENTS_1.LOADED");
	}

	@Test
	public void ediFileStagesItsPaymentsAndLaunchesTheirProcess() throws Exception {
		handOver(EDIBatchFileListener.class, "EDI_RPS_1.txt", record(256, 0, "1"),
				record(256, 0, "5", 4, "ACME PAYMENTS", 34, "AGENT01", 44, "261217", 50, "000000015025", 62, "Y", 63, "B"),
				record(256, 0, "6", 1, "22", 4, "3035551212", 24, "000000010000"),
				record(256, 0, "6", 1, "442", 4, "3035551213", 24, "000000005025"), record(256, 0, "8", 4, "000002", 10, "000000015025"),
				record(256, 0, "9", 4, "000001", 10, "00000002", 18, "000000015025"));
		assertEquals("Loaded|2|150.25", batch("EDI_RPS_1.txt"));
		assertEquals("[5|150.25, 6|100.0, 6|50.25, 8|150.25, 9|150.25]", rows("SELECT S.RECORD_TYPE, S.PAYMENT_AMOUNT FROM STAGE_EDI_DTLS S"
				+ " JOIN BATCH_TRANSACTION B ON S.BATCH_TRANSACTION_ID = B.BATCH_TRANSACTION_ID WHERE B.BATCH_FILE_NM = 'EDI_RPS_1.txt'"
				+ " AND S.RECORD_TYPE > 1 ORDER BY S.STAGE_EDI_DTLS_ID").toString());
		assertRenamed("EDI_RPS_1.txt", "EDI_RPS_1.LOADED");
		assertEquals(1, rows("SELECT 1 FROM HOST_PROCESS_LAUNCH WHERE PROCESS_NAME = 'BatchEDIPaymentProcess'").size());
	}

	@Test
	public void voiceRecordingIndexesLoadTheirRecordings() throws Exception {
		String recording = ",\\\\share\\recordings,call1.wav,2026-12-17 10:00:00,2026-12-17 10:05:00,1001";
		handOver(ETalkVoiceRecordingFileListener.class, "ETALK_1.txt", "VRT001" + recording, "VRT002" + recording);
		handOver(IVRFileListener.class, "IVR_1.txt", "IVR001" + recording);
		assertEquals("[ETALK_1.txt|2, IVR_1.txt|1]", rows("SELECT B.BATCH_FILE_NM, COUNT(*) FROM PAYMENT_CONSENT_RECORDING R"
				+ " JOIN BATCH_TRANSACTION B ON R.BATCH_TRANSACTION_ID = B.BATCH_TRANSACTION_ID GROUP BY B.BATCH_FILE_NM ORDER BY 1").toString());
		assertRenamed("ETALK_1.txt", "ETALK_1.LOADED");
		assertRenamed("IVR_1.txt", "IVR_1.LOADED");
	}
}
