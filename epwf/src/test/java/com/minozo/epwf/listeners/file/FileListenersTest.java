/*
 * Writes files in a test's temporary folder and hands each one to a file listener through
 * FileListenerHost.handOver. Each test then queries the batch row, the staged rows or the process
 * launch that the listener left, and checks how the file was renamed. referenceData runs once per
 * class: it creates the acknowledgement folders and inserts channels, project codes, a processor,
 * payment 1001 and the capture batches. It then reloads the three caches so that the listeners can
 * resolve those rows. No test removes its rows (the noon posting test is the one exception), so
 * each query filters by the batch file name or a name pattern. The lines are built with
 * record(...) and with pipe-joined fields.
 */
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

import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.services.cache.InputChannelDefCache;
import com.minozo.epwf.services.cache.PaymentProcessorDefCache;
import com.minozo.epwf.services.cache.ProjectCodeDefCache;
import com.minozo.mdw.common.utilities.ApplicationContext;
import com.minozo.mdw.host.FileListenerHost;

/**
 * Each file listener given a good file of its format through the host's hand-over: its batch is
 * loaded, its records staged and the file renamed, with its report beside it.
 */
public class FileListenersTest {

	/**
	 * Each test gets an empty folder, which is deleted afterwards. The handed-over files, their
	 * renames and their .REPORT or .ERROR files all stay inside it.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Plain INSERTs, run once per class; an effective date of SYSDATE - 1 puts every row in effect
	 * already.
	 */
	@BeforeClass
	public static void referenceData() throws Exception {
		// the folders the acknowledgements go to, as they stand on the server
		for (String[] folder : new String[][] { { "EDIProps", "DestinationLocationOfAckRPTFile" },
				{ "BANCTECPaymentAckFile", "DestinationLocation" }, { "RPSRecurringAckFile", "DestinationLocation" } }) {
			// Each pair names a property group and key, whose value is a folder path; the folders
			// are created up front so the listeners can write acknowledgements there.
			new File(MiscUtils.getApplicationProperty(folder[0], folder[1])).mkdirs();
		}
		Connection con = ApplicationContext.getDataSource().getConnection();
		try {
			// Each string supplies the input channel and the source application values.
			for (String channel : new String[] { "'BANC_AZ', 'BANCTEC'", "'RPS_SEA', 'RPS'" }) {
				con.createStatement().execute("INSERT INTO INPUT_CHANNEL_DEF (INPUT_CHANNEL_CD, SOURCE_APPLICATION_CD,"
						+ " LAST_MODIFIED_DTTM, LAST_MODIFIED_USER_NM, EFFECTIVE_DT) VALUES (" + channel + ", SYSDATE, 'T', SYSDATE - 1)");
			}
			// billing application, input channel, schedule and source of each project code
			for (String code : new String[] { "'CRIS', 'BANC_AZ', 'OneTime', 'BANCTEC'", "'CRIS', 'CRIS_CC', 'Recurring', 'CRIS'",
					"'CRIS', 'CRIS_ACH', 'Recurring', 'CRIS'", "'ARMS', 'IVR', 'Recurring', 'ARMS'", "'CRIS', 'IVR', 'Recurring', 'PPP'",
					"'CRIS', 'RPS_SEA', 'OneTime', 'RPS'", "'CRIS', 'ACE', 'OneTime', 'ACE'", "'CRIS', 'FDC', 'OneTime', 'FDC'",
					"'CRIS', 'FISERV', 'OneTime', 'FISERV'", "'CRIS', 'INFOTCH', 'OneTime', 'INFOTCH'" }) {
				// Every project code gets project P100, USD, CON and region IR; the BANCTEC
				// payment test expects P100 on its requests.
				con.createStatement().execute("INSERT INTO PROJECT_CODE_DEF (BILLING_APPLICATION_CD, INPUT_CHANNEL_CD,"
						+ " PAYMENT_SCHEDULE_CD, SOURCE_APPLICATION_CD, CURRENCY_CD, CUSTOMER_TYPE_CD, LAST_MODIFIED_DTTM,"
						+ " LAST_MODIFIED_USER_NM, EFFECTIVE_DT, PROJECT_CD, REGION_CD) VALUES (" + code
						+ ", 'USD', 'CON', SYSDATE, 'T', SYSDATE - 1, 'P100', 'IR')");
			}
			// the payment processor that the settlement details name
			con.createStatement().execute("INSERT INTO PAYMENT_PROCESSOR_DEF (PAYMENT_PROCESSOR_CD, LAST_MODIFIED_DTTM,"
					+ " LAST_MODIFIED_USER_NM, EFFECTIVE_DT) VALUES ('JPMC', SYSDATE, 'T', SYSDATE - 1)");
			// the payment that the failure, settlement and posting files answer for
			con.createStatement().execute("INSERT INTO PAYMENT (PAYMENT_ID, LAST_MODIFIED_DTTM, LAST_MODIFIED_USER_NM,"
					+ " BILLING_APPLICATION_ACCNT_ID, BILLING_APPLICATION_CD, PAYMENT_AMT, PAYMENT_METHOD_CD, TRANSACTION_TYPE_CD,"
					+ " VENDOR_CD, CONVENIENCE_FEE_AMT, TOTAL_TAX_AMT, PAYMENT_PROCESS_DT) VALUES (1001, SYSDATE, 'T', '3035551212', 'CRIS',"
					+ " 100, 'CARD', 'Payment', 'SPEEDPAY', 0, 0, SYSDATE - 2)");
			// the capture batches sent to Speedpay and JPMC that success files and acknowledgements answer
			for (String capture : new String[] { "7, 'SPEEDPAY'", "9, 'JPMC'", "71, 'SPEEDPAY'", "72, 'SPEEDPAY'" }) {
				// Each row is a Sent CaptureRequest batch whose ids come from the sequence; the
				// strings supply the sequence number and vendor. Batch 9 is the one the capture
				// acknowledgement closes, and 71 and 72 match the success files 00071 and 00072.
				con.createStatement().execute("INSERT INTO BATCH_TRANSACTION (BATCH_TRANSACTION_ID, LAST_MODIFIED_DTTM,"
						+ " LAST_MODIFIED_USER_NM, BATCH_STATUS_CD, BATCH_TRANSACTION_TYP, BATCH_TRANSACTION_SEQ_NO, VENDOR_CD)"
						+ " VALUES (BATCH_TRANSACTION_SEQ.NEXTVAL, SYSDATE, 'T', 'Sent', 'CaptureRequest', " + capture + ")");
			}
		} finally {
			con.close();
		}
		// Reloaded only after all inserts, so the caches hold the new channels, project codes and
		// processor.
		InputChannelDefCache.getInstance().reLoadCache();
		ProjectCodeDefCache.getInstance().reLoadCache();
		PaymentProcessorDefCache.getInstance().reLoadCache();
	}

	/** Writes the file and hands it to the listener as the host does. */
	private File handOver(Class<?> listener, String name, String... lines) throws Exception {
		// Every line, the last one included, ends with "\n". The writer is closed before the
		// hand-over so the listener reads the complete file. The assertions read results right
		// after this returns.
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
		// Each value is read with getString and appended, so a null column shows as "null". The
		// list's toString, for example "[JPMC|R01, JPMC|R01]", is what the tests compare against.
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
		// Null when no batch row has this file name, which is how the rejected file is checked;
		// otherwise the first row, such as "Loaded|2|150.25".
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** The processor and response codes of the file's staged vendor transactions. */
	private static String processorCodes(String fileName) throws Exception {
		return rows("SELECT S.PAYMENT_PROCESSOR_CD, S.PAYMENT_PROCESSOR_RESPONSE_CD FROM STAGE_VENDOR_TRANS S JOIN BATCH_TRANSACTION B"
				+ " ON S.BATCH_TRANSACTION_ID = B.BATCH_TRANSACTION_ID WHERE B.BATCH_FILE_NM = '" + fileName + "'").toString();
	}

	private void assertRenamed(String from, String to) {
		// Passes only when the new name exists and the old one is gone.
		assertTrue(from + " -> " + to, new File(folder.getRoot(), to).exists() && !new File(folder.getRoot(), from).exists());
	}

	/**
	 * The header shared by the settlement format tests. Its last text, the 8-character date given
	 * at 20, ends at the 28 given first.
	 */
	private static final String SETTLEMENT_HEADER = record(28, 0, "H", 1, "0000000001", 11, "VENDOR", 20, "12172026");

	private static String settlementDetail(String ban, String amount) {
		// Only the account and the 15-character amount vary; the processor code and R01 are the
		// same in every detail.
		return record(290, 0, "D", 1, "B", 2, ban, 22, amount, 52, "12162026", 60, "CK", 62, "JPMC", 142, "5001", 162, "Returned", 172,
				"R01", 276, "9001");
	}

	@Test
	public void banctecNsfFileLoadsItsReturns() throws Exception {
		handOver(BANCTECNSFFileListener.class, "BANCTEC_NSF_1_WEST.txt", SETTLEMENT_HEADER,
				settlementDetail("3035551212", "000000000100.00"), settlementDetail("3035551213", "000000000050.25"),
				record(26, 0, "T", 1, "0000000002", 11, "000000000150.25"));
		// The two details, 100.00 and 50.25, sum to 150.25, which is the trailer total, so the
		// batch loads with count 2.
		assertEquals("Loaded|2|150.25", batch("BANCTEC_NSF_1_WEST.txt"));
		// the processor code is staged as such, beside the response code
		assertEquals("[JPMC|R01, JPMC|R01]", processorCodes("BANCTEC_NSF_1_WEST.txt"));
		assertRenamed("BANCTEC_NSF_1_WEST.txt", "BANCTEC_NSF_1_WEST.LOADED");
		assertTrue(new File(folder.getRoot(), "BANCTEC_NSF_1_WEST.REPORT").exists());
	}

	@Test
	public void banctecNsfFileWithAWrongTotalIsRejected() throws Exception {
		// The trailer claims 150.25 and the count is 1, but the only detail is 100.00. No batch
		// row is written, and the file is renamed .REJECTED with an .ERROR beside it.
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
		assertEquals("[JPMC|R01]", processorCodes("RPS_NSF_1.txt"));
		assertRenamed("RPS_NSF_1.txt", "RPS_NSF_1.LOADED");
	}

	@Test
	public void genericCbreFileLoadsItsSettlements() throws Exception {
		handOver(GenericCBREFileListener.class, "CBRE_SETTLEMENT_1.txt", SETTLEMENT_HEADER,
				settlementDetail("3035551212", "000000000075.00"), record(26, 0, "T", 1, "0000000001", 11, "000000000075.00"));
		assertEquals("Loaded|1|75.0", batch("CBRE_SETTLEMENT_1.txt"));
		assertEquals("[JPMC|R01]", processorCodes("CBRE_SETTLEMENT_1.txt"));
		assertRenamed("CBRE_SETTLEMENT_1.txt", "CBRE_SETTLEMENT_1.LOADED");
	}

	@Test
	public void jpmcNsfFileLoadsItsReturns() throws Exception {
		// Record types 1, 5, 6, 7, 8 and 9 in turn. The entry's amount 0000010000 is staged as
		// 100.0 with transaction type B.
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
		// 36 empty fields. The first 16 are set from given, and fields 33 and 34 are set
		// separately, so the joined line has 35 pipes.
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
		// The trailer's 150.25 is the sum of the two payments, 4 equals the file's lines including
		// header and trailer, and 2 equals its payments.
		handOver(BANCTECPaymentBatchFileListener.class, "BANCTEC_PAYMENTS_1.txt", "H|BANCTEC|BANCTEC_PAYMENTS_1.txt|12172026101500",
				banctecPayment("3035551212", "100.00"), banctecPayment("3035551213", "50.25"), "T|150.25|4|2");
		assertEquals("Loaded|2|150.25", batch("BANCTEC_PAYMENTS_1.txt"));
		// ORDER BY 1 sorts by account, so the expected list order is fixed.
		assertEquals("[3035551212|100.0|P100, 3035551213|50.25|P100]", rows("SELECT R.BILLING_APPLICATION_ACCNT_ID, R.PAYMENT_AMT,"
				+ " R.PROJECT_CD FROM BATCH_PAYMENT_REQUEST R JOIN BATCH_TRANSACTION B ON R.BATCH_TRANSACTION_ID = B.BATCH_TRANSACTION_ID"
				+ " WHERE B.BATCH_FILE_NM = 'BANCTEC_PAYMENTS_1.txt' ORDER BY 1").toString());
		assertRenamed("BANCTEC_PAYMENTS_1.txt", "BANCTEC_PAYMENTS_1.LOADED");
	}

	@Test
	public void ediFileStagesItsPaymentsAndLaunchesTheirProcess() throws Exception {
		// Entry amounts 000000010000 and 000000005025 read as 100.00 and 50.25. The batch and the
		// type 5, 8 and 9 records carry their sum, 15025, shown as 150.25.
		handOver(EDIBatchFileListener.class, "EDI_RPS_1.txt", record(256, 0, "1"),
				record(256, 0, "5", 4, "ACME PAYMENTS", 34, "AGENT01", 44, "261217", 62, "Y", 63, "B", 94, "00000015025"),
				record(256, 0, "6", 1, "22", 4, "3035551212", 24, "000000010000"),
				record(256, 0, "6", 1, "442", 4, "3035551213", 24, "000000005025"), record(256, 0, "8", 4, "000002", 32, "000000015025"),
				record(256, 0, "9", 1, "000001", 13, "00000002", 43, "000000015025"));
		assertEquals("Loaded|2|150.25", batch("EDI_RPS_1.txt"));
		// Staged records above type 1, in insertion order; the file header (type 1) is excluded.
		assertEquals("[5|150.25, 6|100.0, 6|50.25, 8|150.25, 9|150.25]", rows("SELECT S.RECORD_TYPE, S.PAYMENT_AMOUNT FROM STAGE_EDI_DTLS S"
				+ " JOIN BATCH_TRANSACTION B ON S.BATCH_TRANSACTION_ID = B.BATCH_TRANSACTION_ID WHERE B.BATCH_FILE_NM = 'EDI_RPS_1.txt'"
				+ " AND S.RECORD_TYPE > 1 ORDER BY S.STAGE_EDI_DTLS_ID").toString());
		assertRenamed("EDI_RPS_1.txt", "EDI_RPS_1.LOADED");
		assertEquals(1, rows("SELECT 1 FROM HOST_PROCESS_LAUNCH WHERE PROCESS_NAME = 'BatchEDIPaymentProcess'").size());
	}

	@Test
	public void voiceRecordingIndexesLoadTheirRecordings() throws Exception {
		// The Java literal puts two backslashes before share in the file; the same comma fields
		// follow each id.
		String recording = ",\\\\share\\recordings,call1.wav,2026-12-17 10:00:00,2026-12-17 10:05:00,1001";
		handOver(ETalkVoiceRecordingFileListener.class, "ETALK_1.txt", "VRT001" + recording, "VRT002" + recording);
		handOver(IVRFileListener.class, "IVR_1.txt", "IVR001" + recording);
		// Grouped by file: two recordings from the ETALK file, one from the IVR file.
		assertEquals("[ETALK_1.txt|2, IVR_1.txt|1]", rows("SELECT B.BATCH_FILE_NM, COUNT(*) FROM PAYMENT_CONSENT_RECORDING R"
				+ " JOIN BATCH_TRANSACTION B ON R.BATCH_TRANSACTION_ID = B.BATCH_TRANSACTION_ID GROUP BY B.BATCH_FILE_NM ORDER BY 1").toString());
		assertRenamed("ETALK_1.txt", "ETALK_1.LOADED");
		assertRenamed("IVR_1.txt", "IVR_1.LOADED");
	}

	/** A pipe-delimited payment request of the recurring payment files. */
	private static String recurringPayment(String source, String billing, String ban, String amount) {
		// Source, billing application, account and amount vary. Channel IVR, Recurring and the
		// wallet and payer fields are fixed.
		return "I|" + source + "|IVR|" + billing + "|" + ban + "|" + amount + "|0|0|Recurring|12/17/2026 10:00:00 AM|P|Mail|Private|CON|IR|"
				+ billing + "|CARD|WALLET0001||12345|a@b.com|JOHN|DOE";
	}

	@Test
	public void recurringPaymentFilesLoadTheirPaymentRequests() throws Exception {
		// Three recurring formats are handed over one after another, two pipe-delimited and one
		// fixed-width; only the request count each file loads is compared.
		handOver(RecurringPaymentFileListener.class, "ARMS_RECURRING_1.txt", "H|ARMS|ARMS_RECURRING_1.txt|12172026",
				recurringPayment("ARMS", "ARMS", "3035551212", "100.00"), "T|100.00|3|1");
		handOver(PPPRecurringPaymentFileListener.class, "PPP_RECURRING_1.txt", "H|PPP|PPP_RECURRING_1.txt|12172026",
				recurringPayment("PPP", "CRIS", "3035551212", "100.00"), recurringPayment("PPP", "CRIS", "3035551213", "50.25"),
				"T|150.25|4|2");
		handOver(CRISRecurringPaymentFileListener.class, "CRIS_CC_1.txt",
				record(60, 0, "1", 2, "CRIS", 18, "00001234", 36, "20261217:1015", 50, "20261217"),
				record(320, 0, "3035551212", 21, "H", 23, "0000012550", 195, "WALLETREF0001", 307, "00000012550"),
				record(24, 0, "2", 2, "000001", 9, "000000000012550"));
		assertEquals("[ARMS_RECURRING_1.txt|1, CRIS_CC_1.txt|1, PPP_RECURRING_1.txt|2]", loadedRequests("ARMS_%", "CRIS_CC_%", "PPP_R%"));
	}

	@Test
	public void aRecurringPaymentFileWithoutAnExtensionLoadsWithItsReport() throws Exception {
		// With no extension on the file name, the report is named by appending .REPORT to the
		// whole name.
		handOver(RecurringPaymentFileListener.class, "RECURRING_NOEXT", "H|ARMS|RECURRING_NOEXT|12172026",
				recurringPayment("ARMS", "ARMS", "3035551214", "100.00"), "T|100.00|3|1");
		assertEquals("[RECURRING_NOEXT|1]", loadedRequests("RECURRING_NOEXT"));
		assertTrue(new File(folder.getRoot(), "RECURRING_NOEXT.REPORT").exists());
	}

	@Test
	public void crisAchFileLoadsItsBatches() throws Exception {
		// The detail record is wider than the 94-character header, batch and trailer records
		// around it.
		String detail = record(124, 0, "627", 3, "123456789", 12, "9876543210", 29, "2000", 39, "3035551212", 54, "JOHN DOE", 94,
				"OBAN00001", 103, "500", 113, "2500");
		handOver(CRISACHRecurringPaymentFileListener.class, "CRIS_ACH_1.txt", record(94, 0, "1"), record(94, 0, "5", 69, "261217"),
				detail, record(94, 0, "8", 4, "000001", 20, "2500", 32, "000000000000"),
				record(94, 0, "9", 1, "000001", 13, "00000001", 31, "2500", 43, "000000000000"));
		assertEquals("[CRIS_ACH_1.txt|1]", loadedRequests("CRIS_ACH_%"));
	}

	@Test
	public void rpsPaymentFilesLoadTheirPaymentRequests() throws Exception {
		// The -1 limit keeps trailing empty fields, so the BANCTEC field count survives the split;
		// four extra fields are then appended for the RPS formats.
		String[] fields = banctecPayment("3035551212", "100.00").replace("BANCTEC|BANC_AZ", "RPS|RPS_SEA").split("\\|", -1);
		String payment = String.join("|", fields) + "|1|2|3|CHK";
		handOver(RPSPaymentsFileListener.class, "RPS_PAYMENTS_1.txt", "H|RPS|RPS_PAYMENTS_1.txt|12172026101500", payment,
				"T|100.00|3|1");
		handOver(RPSBatchPaymentFileListener.class, "RPS_BATCH_1.txt", "H|RPS|RPS_BATCH_1.txt|12172026101500", payment,
				"T|100.00|3|1");
		assertEquals("[RPS_BATCH_1.txt|1, RPS_PAYMENTS_1.txt|1]", loadedRequests("RPS_BATCH_%", "RPS_PAYMENTS_%"));
	}

	@Test
	public void opaPendingPaymentMemosLoadTheirPaymentRequests() throws Exception {
		// One memo line per format. Each format has its own width and set of fields, and each must
		// load one request.
		handOver(OpaPendingPaymentsMemoAceFileListener.class, "ACE_1.txt", record(66, 0, "3035551212", 15, "000000010000", 27, "CASH",
				36, "JOHN", 51, "DOE"));
		handOver(OpaPendingPaymentsMemoFdcFileListener.class, "FDC_1.txt", record(40, 0, "3035551212", 15, "000000010000", 27, "CHECK"));
		handOver(OpaPendingPaymentsMemoFiservFileListener.class, "FISERV_1.txt", record(40, 0, "3035551212", 15, "000000010000"));
		handOver(OpaPendingPaymentsMemoInfotouchFileListener.class, "INFOTOUCH_1.txt", record(40, 0, "3035551212", 15, "00000010000"));
		assertEquals("[ACE_1.txt|1, FDC_1.txt|1, FISERV_1.txt|1, INFOTOUCH_1.txt|1]",
				loadedRequests("ACE_%", "FDC_%", "FISERV_%", "INFOTOUCH_%"));
	}

	/** Each loaded batch of the file name patterns with its count of payment requests. */
	private static String loadedRequests(String... fileNames) throws Exception {
		// The patterns are joined with OR and then wrapped in parentheses, because the query ANDs
		// them with the Loaded status. For ("ACE_%", "FDC_%") this gives "B.BATCH_FILE_NM LIKE
		// 'ACE_%' OR B.BATCH_FILE_NM LIKE 'FDC_%'". In LIKE, "_" matches any single character.
		StringBuilder names = new StringBuilder();
		for (String name : fileNames) {
			names.append(names.length() > 0 ? " OR " : "").append("B.BATCH_FILE_NM LIKE '").append(name).append("'");
		}
		return rows("SELECT B.BATCH_FILE_NM, COUNT(*) FROM BATCH_PAYMENT_REQUEST R JOIN BATCH_TRANSACTION B"
				+ " ON R.BATCH_TRANSACTION_ID = B.BATCH_TRANSACTION_ID WHERE B.BATCH_STATUS_CD = 'Loaded' AND (" + names
				+ ") GROUP BY B.BATCH_FILE_NM ORDER BY 1").toString();
	}

	/** Each batch of the file name patterns with its count of staged vendor transactions. */
	private static String stagedTransactions(String... fileNames) throws Exception {
		// Same pattern join as loadedRequests, but without a status filter, so batches in any
		// status are counted.
		StringBuilder names = new StringBuilder();
		for (String name : fileNames) {
			names.append(names.length() > 0 ? " OR " : "").append("B.BATCH_FILE_NM LIKE '").append(name).append("'");
		}
		return rows("SELECT B.BATCH_FILE_NM, COUNT(*) FROM STAGE_VENDOR_TRANS S JOIN BATCH_TRANSACTION B"
				+ " ON S.BATCH_TRANSACTION_ID = B.BATCH_TRANSACTION_ID WHERE " + names + " GROUP BY B.BATCH_FILE_NM ORDER BY 1").toString();
	}

	private static String speedpaySettlement(String type, String payId) {
		// Only the type at 1 and the payment id at 125 vary; the control payment id 1001 sits at
		// 111.
		return record(262, 0, "D", 1, type, 10, "3035551212", 50, "000000010000", 62, "000000010000", 83, "20261216", 91, "CC", 111,
				"1001", 125, payId, 139, "4111111111111111", 155, "AUTH01", 163, "2000000000001", 180, "00000", 185, "APPROVED");
	}

	@Test
	public void vendorFilesStageTheirTransactions() throws Exception {
		// Six vendor formats in a row, each with one transaction; the expected list is sorted by
		// file name.
		handOver(SPAuthAndImportFailureFileListener.class, "EPWF_FAIL_1.txt", record(117, 0, "H", 13, "000001"),
				record(117, 0, "D", 1, "1001", 15, "3035551212", 37, "000000010000", 49, "SPAY", 54, "0051", 59, "DECLINED"),
				record(117, 0, "T", 2, "00000001", 10, "00000010000"));
		handOver(PPPAuthAndImportFailureFileListener.class, "PPP_FAIL_1.txt",
				record(108, 0, "3035551212", 14, "0010000", 21, "05", 24, "DECLINED", 84, "1001"));
		handOver(PPPSuccessFileListener.class, "recurpost_1.txt", record(15, 0, "H", 2, "00007"),
				record(83, 0, "D", 2, "3035551212", 15, "00010000", 23, "CC", 33, "1000000000001", 46, "1111", 50, "AUTH01", 59,
						"900000000001"), record(20, 0, "T", 1, "00000001", 9, "00000010000"));
		handOver(SPChgbkAndReversalFileListener.class, "EPWF_CBR_1.txt", record(155, 0, "H", 13, "000002"),
				speedpaySettlement("B", "1000000000002"), record(155, 0, "T", 2, "00000001", 10, "00000010000"));
		handOver(SPPayAndRefundSettlementFileListener.class, "EPWF_SUC_7.txt", record(155, 0, "H", 13, "000003"),
				speedpaySettlement("D", "1000000000003"), record(155, 0, "T", 2, "00000001", 10, "00000010000"));
		handOver(SPRecPaymentErrorFileListener.class, "SP_REC_ERROR_1.txt", "3035551212|12/20/2026|100.00|MONTHLY PLAN|1001");
		// EPWF_% covers the failure, chargeback and success files at once.
		assertEquals("[EPWF_CBR_1.txt|1, EPWF_FAIL_1.txt|1, EPWF_SUC_7.txt|1, PPP_FAIL_1.txt|1, SP_REC_ERROR_1.txt|1, recurpost_1.txt|1]",
				stagedTransactions("EPWF_%", "PPP_FAIL_%", "SP_REC_%", "recurpost_%"));
	}

	@Test
	public void eachSuccessFileNotifiesOnlyItsOwnPayments() throws Exception {
		Connection con = ApplicationContext.getDataSource().getConnection();
		try {
			// Payment 1002 is the second payment the success files can name; its account
			// 3035550002 differs from the account in the file details.
			con.createStatement().execute("INSERT INTO PAYMENT (PAYMENT_ID, LAST_MODIFIED_DTTM, LAST_MODIFIED_USER_NM,"
					+ " BILLING_APPLICATION_ACCNT_ID, BILLING_APPLICATION_CD, PAYMENT_AMT, PAYMENT_METHOD_CD, TRANSACTION_TYPE_CD,"
					+ " VENDOR_CD, CONVENIENCE_FEE_AMT, TOTAL_TAX_AMT, PAYMENT_PROCESS_DT) VALUES (1002, SYSDATE, 'T', '3035550002', 'CRIS',"
					+ " 100, 'CARD', 'Payment', 'SPEEDPAY', 0, 0, SYSDATE - 2)");
		} finally {
			con.close();
		}
		// Success files 00071 and 00072 match capture batches 71 and 72. Their details name
		// payment 1001 and payment 1002 at column 59, respectively.
		for (String[] file : new String[][] { { "00071", "1001" }, { "00072", "1002" } }) {
			handOver(PPPSuccessFileListener.class, "ppp_success_" + file[0] + ".txt", record(15, 0, "H", 2, file[0]),
					record(83, 0, "D", 2, "3035551212", 15, "00010000", 23, "CC", 33, "1000000000001", 46, "1111", 50, "AUTH01", 59, file[1]),
					record(20, 0, "T", 1, "00000001", 9, "00000010000"));
		}
		File latest = null;
		for (File notification : new File(MiscUtils.getApplicationProperty("InstaLinkSuccessCardNotification", "FileDestinationLocation")).listFiles()) {
			// Keeps the most recently modified notification; with >= the later-listed file wins a
			// tie.
			if (latest == null || notification.lastModified() >= latest.lastModified()) {
				latest = notification;
			}
		}
		String notified = new String(java.nio.file.Files.readAllBytes(latest.toPath()), "UTF-8");
		// The newest notification must carry payment 1002's account from the database and not
		// 3035551212, which is the account written in the file details.
		assertTrue(notified, notified.contains("3035550002") && !notified.contains("3035551212"));
	}

	@Test
	public void posChargebackWithoutControlPaymentIdIsStagedForItsPosPayment() throws Exception {
		Connection con = ApplicationContext.getDataSource().getConnection();
		try {
			// A POS payment with vendor payment id 1000000000004, amount 100 and a convenience fee
			// of 2.
			con.createStatement().execute("INSERT INTO PAYMENT (PAYMENT_ID, LAST_MODIFIED_DTTM, LAST_MODIFIED_USER_NM,"
					+ " BILLING_APPLICATION_ACCNT_ID, BILLING_APPLICATION_CD, PAYMENT_AMT, PAYMENT_METHOD_CD, TRANSACTION_TYPE_CD,"
					+ " VENDOR_CD, VENDOR_PAYMENT_ID, CONVENIENCE_FEE_AMT, TOTAL_TAX_AMT, PAYMENT_PROCESS_DT, PAYMENT_CREATE_DT) VALUES (1003,"
					+ " SYSDATE, 'T', '3035559999', 'CRIS', 100, 'CARD', 'Payment', 'POS', '1000000000004', 2, 0, SYSDATE - 2, SYSDATE - 2)");
		} finally {
			con.close();
		}
		// Unlike speedpaySettlement, the detail leaves column 111 empty, so the payment can only
		// be found through the vendor payment id at 125.
		handOver(SPChgbkAndReversalFileListener.class, "POS_CBR_2.txt", record(155, 0, "H", 13, "000004"),
				record(262, 0, "D", 1, "B", 10, "3035559999", 50, "000000010000", 62, "000000010000", 83, "20261216", 91, "CC", 125,
						"1000000000004", 139, "4111111111111111", 155, "AUTH01", 163, "2000000000004", 180, "00000", 185, "APPROVED"),
				record(155, 0, "T", 2, "00000001", 10, "00000010000"));
		// Staged against payment 1003 with 102.0, which is the payment's 100 plus its fee of 2.
		assertEquals("[1003|102.0]", rows("SELECT S.PAYMENT_ID, S.PAYMENT_AMT FROM STAGE_VENDOR_TRANS S JOIN BATCH_TRANSACTION B"
				+ " ON S.BATCH_TRANSACTION_ID = B.BATCH_TRANSACTION_ID WHERE B.BATCH_FILE_NM = 'POS_CBR_2.txt'").toString());
	}

	@Test
	public void aRecPaymentErrorFileWithAMalformedLineStagesNoneOfItsLines() throws Exception {
		// The middle line's last field is PAYMENT instead of a number; nothing from the file is
		// staged, not even the two good lines.
		handOver(SPRecPaymentErrorFileListener.class, "REC_ERROR_2.txt", "3035551212|12/20/2026|100.00|MONTHLY PLAN|1001",
				"3035551212|12/20/2026|100.00|MONTHLY PLAN|PAYMENT", "3035551212|12/20/2026|100.00|MONTHLY PLAN|1001");
		assertEquals("[]", stagedTransactions("REC_ERROR_2%"));
	}

	private static String postingResponse(String vendor, String fileName) {
		// The vendor, file name, timestamp 121720261015 and sequence 001 sit in the 200-character
		// header.
		return record(200, 0, "H", 1, vendor, 8, fileName, 53, "121720261015", 66, "001");
	}

	@Test
	public void postingResponsesRecordTheirStatuses() throws Exception {
		// Posting detail for payment 000000000001001, that is payment 1001, with status POSTED.
		String posted = record(200, 0, "I", 1, "000000000001001", 28, "12172026", 35, "POSTED", 43, "000000", 49, "POSTED OK", 129,
				"3035551212");
		handOver(PaymentPostingFileListener.class, "EPWF_PPP_POSTING_1.txt", postingResponse("PPP", "EPWF_PPP_POSTING_1.txt"), posted,
				record(200, 0, "T", 1, "000000003", 11, "000000001"));
		handOver(CrisAcknowledgementFileListener.class, "CRIS_ACK_1.txt", postingResponse("WCRISWA", "CRIS_ACK_1.txt"), posted,
				record(200, 0, "T", 1, "000000003", 11, "000000001"));
		// Counts every POSTING_STATUS row in the table, one POSTED row per file. The noon test
		// deletes its own rows, so the count stays 2 whichever test runs first.
		assertEquals("[POSTED|2]", rows("SELECT POSTING_STATUS_CD, COUNT(*) FROM POSTING_STATUS GROUP BY POSTING_STATUS_CD").toString());
		assertRenamed("CRIS_ACK_1.txt", "CRIS_ACK_1.LOADED");
		// The launched process name ends with the posted payment's id, 1001.
		assertEquals(1, rows("SELECT 1 FROM HOST_PROCESS_LAUNCH WHERE PROCESS_NAME = 'POSTING_RESPONSE_BATCH_1001'").size());
	}

	@Test
	public void postingTimeOfNoonIsRecordedAtNoon() throws Exception {
		// The header time 1215 must come back as 12:15 under the HH (24-hour) pattern.
		handOver(PaymentPostingFileListener.class, "EPWF_PPP_POSTING_2.txt", postingResponse("PPP", "EPWF_PPP_POSTING_2.txt")
				.replace("121720261015", "121720261215"), record(200, 0, "I", 1, "000000000001001", 28, "12172026", 35, "POSTED", 43,
				"000000", 49, "POSTED OK", 129, "3035551212"), record(200, 0, "T", 1, "000000003", 11, "000000001"));
		String ofFile = " FROM POSTING_STATUS WHERE BATCH_TRANSACTION_ID IN (SELECT BATCH_TRANSACTION_ID FROM BATCH_TRANSACTION"
				+ " WHERE BATCH_FILE_NM = 'EPWF_PPP_POSTING_2.txt')";
		List<String> times = rows("SELECT FORMATDATETIME(POSTED_DTTM, 'HH:mm')" + ofFile);
		// the statuses postingResponsesRecordTheirStatuses counts stay its own
		Connection con = ApplicationContext.getDataSource().getConnection();
		try {
			// The rows are deleted before the assertion, so they are gone even when the time check
			// fails.
			con.createStatement().execute("DELETE" + ofFile);
		} finally {
			con.close();
		}
		assertEquals("[12:15]", times.toString());
	}

	@Test
	public void ebillingInvoiceTriggerStagesTheInvoices() throws Exception {
		// The invoice data file is written directly. Only the trigger with the same base name,
		// INV_IR_01, is handed over, and after handling the data file must be gone.
		File invoices = new File(folder.getRoot(), "INV_IR_01.txt");
		FileWriter out = new FileWriter(invoices);
		out.write("3035551212~INV0001~20261201~20261130~100.00~90.00~10.00~5.00~0.00~0.00\n");
		out.close();
		handOver(EBillingInvoiceFileListener.class, "INV_IR_01.trg", "trigger");
		assertEquals("[3035551212|100.0]", rows("SELECT BILL_APPL_ACCT_ID, TOT_AMT_DUE FROM INVC_AMT_STG").toString());
		assertTrue(!invoices.exists());
	}

	@Test
	public void jpmcCaptureAcknowledgementClosesItsCaptureBatch() throws Exception {
		// The acknowledgement is placed in the configured input folder. The .trg hand-over only
		// triggers the run, so its content does not matter.
		File inbox = new File(MiscUtils.getApplicationProperty("JPMCCaptureAckFile", "InputFileLocation"));
		inbox.mkdirs();
		FileWriter out = new FileWriter(new File(inbox, "JPMC_9.ACK"));
		// 00000009 in the header matches capture batch 9, the only batch with that vendor, which
		// must end Processed with the file renamed to add _PROCESSED.
		out.write(record(94, 0, "1", 86, "00000009") + "\n" + record(94, 0, "9", 31, "000000010000", 43, "000000000000") + "\n");
		out.close();
		handOver(JPMCCaptureAckFileListener.class, "JPMC_CAPTURE_ACK_1.trg", "Dummy File");
		assertEquals("[Processed]", rows("SELECT BATCH_STATUS_CD FROM BATCH_TRANSACTION WHERE VENDOR_CD = 'JPMC'").toString());
		assertTrue(new File(inbox, "JPMC_9.ACK_PROCESSED").exists());
	}

	/**
	 * A 597-character record of the IBM settlement file: 31 quoted fields joined by ";", the three
	 * amounts (gross at column 186, fee, net) unquoted, field 13 padded to put them there.
	 */
	private static String settlementRecord(String type, String text12, String amount) {
		// 14 quoted fields, with the fixed ones around type and text12. For "DET" with "x", the
		// head (fields, quotes and semicolons) is 93 characters.
		String[] fields = { type, "0000000001", "0001", "JPMC", "x", "2026-12-16", "x", "x", "I", "x", "2026-12-16", text12, "x", "USD" };
		String head = "\"" + String.join("\";\"", fields) + "\";";
		// Pads field 12 so the first amount starts at index 186; in the DET case 186 - 93 adds 93
		// spaces. text12 must keep the head under 186 characters.
		fields[12] += String.format("%" + (186 - head.length()) + "s", "");
		String record = "\"" + String.join("\";\"", fields) + "\";" + amount + ";00000000000000.00;" + amount
				+ ";\"x\";\"x\";\"x\";\"x\";\"x\";\"1001\";\"x\";\"x\";\"x\";\"x\";\"x\";\"x\";\"x\";\"x";
		// Pads to 596 characters and appends a closing quote, giving 597; that quote closes the
		// last field, which was left open.
		return String.format("%-596s\"", record);
	}

	@Test
	public void ibmSettlementFileLoadsItsDepositAdvices() throws Exception {
		String amount = "00000000000100.00";
		// The quoted first line is followed by one record each of DET, TOT and CNT, all with the
		// same amount.
		handOver(SettlementFileListener.class, "IBM_SETTLEMENT_1.txt", "\"SEC\";\"CONFIDENTIAL\"", settlementRecord("DET", "x", amount),
				settlementRecord("TOT", "TOTAL", amount), settlementRecord("CNT", "HASH TOTAL", amount));
		assertEquals("[CNT|1, DET|1, TOT|1]", rows("SELECT RECORD_TYP, COUNT(*) FROM SETTLEMENT GROUP BY RECORD_TYP ORDER BY 1").toString());
		assertRenamed("IBM_SETTLEMENT_1.txt", "IBM_SETTLEMENT_1.LOADED");
	}
}
