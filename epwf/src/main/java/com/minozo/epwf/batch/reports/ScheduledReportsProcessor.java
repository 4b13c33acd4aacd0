/*
 * Generates a day's scheduled reports from the MDW database: an Excel posting workbook that is
 * mailed out, a POS payments text file written locally, and a CMT payments text file written both
 * locally and to an SMB share. processBatch turns the MM-dd-yyyy argument into a yyyyMMdd suffix
 * for every output name. It opens one connection and passes it through buildPostingReport and then
 * two writeRecordsToFile calls, in that order. The unformatted argument string, not the suffix, is
 * bound as the query parameter everywhere. Failures inside the posting report are handled there,
 * while a failure in either text file ends the batch, which is only logged.
 */
package com.minozo.epwf.batch.reports;

import com.minozo.epwf.batch.EPWFBatchProcessorBase;
import com.minozo.epwf.common.DatabaseHelper;
import com.minozo.epwf.common.constants.EPWFBatchConstants.EPWF_SCHEDULED_REPORT_KEYS;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.mdw.common.exception.DataAccessException;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.services.process.ProcessException;
import com.minozo.mdw.services.process.ProcessManager;
import com.minozo.mdw.workflow.activity.ControlledActivityException;

import java.io.File;
import java.io.FileWriter;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileOutputStream;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The Class ScheduledReportsProcessor.
 */
public class ScheduledReportsProcessor extends EPWFBatchProcessorBase<EPWF_SCHEDULED_REPORT_KEYS> {

	// CREATE A Logger
	private static Log log = LogFactory.getLog(ScheduledReportsProcessor.class);
	/**
	 * Connection handed out by getConnection when non-null; otherwise a fresh MDW connection is
	 * fetched on each call.
	 */
	private Connection con = null;

	@Override
	public Map<EPWF_SCHEDULED_REPORT_KEYS, ArrayList<String>> getKeyValues() {
		// Returns a new empty map on each call, so this processor supplies no key lists.
		return new HashMap<EPWF_SCHEDULED_REPORT_KEYS, ArrayList<String>>();

	}

	@Override
	public void processBatch(Map<EPWF_SCHEDULED_REPORT_KEYS, String> arguments) {
		log.info("(+)ScheduledReportsProcessor - processBatch()");
		Connection conn = null;

		try {
			// Expected in MM-dd-yyyy form; a missing or differently shaped value makes the parse
			// below throw, which lands in the outer catch before any file is touched.
			String scheduledReportDt = arguments
					.get(EPWF_SCHEDULED_REPORT_KEYS.ScheduledReportDate);

			SimpleDateFormat actualDateFormat = new SimpleDateFormat(
					"MM-dd-yyyy");
			SimpleDateFormat fileFormat = new SimpleDateFormat("yyyyMMdd");

			String reportGenDate = null;
			String sqlQuery = null;
			// Reformats the date for file names: month-day-year with dashes becomes an eight-digit
			// year-month-day string, which is appended to each configured base name.
			reportGenDate = fileFormat
					.format(actualDateFormat.parse(scheduledReportDt));
			log.info("Report Generation date : " + reportGenDate);

			String scheduledReportFileDestLoc = MiscUtils
					.getApplicationProperty("ScheduledReport",
							"scheduledReportDestinationLocation");
			// Destination folders are concatenated directly with these names, so each configured
			// location must end in a path separator.
			String scheduledReportFileName = MiscUtils
					.getApplicationProperty("ScheduledReport",
							"scheduledReportFileName") //
					+ reportGenDate;
			String cmtReportFileDestLoc = MiscUtils.getApplicationProperty(
					"ScheduledReport", "cmtReportDestinationLocation");

			String cmtPaymentsReportFileName = MiscUtils
					.getApplicationProperty("ScheduledReport",
							"cmtPaymentsReportFileName") //
					+ reportGenDate;

			String posReportFileDestLoc = MiscUtils.getApplicationProperty(
					"ScheduledReport", "posReportDestinationLocation");

			String posPaymentsReportFileName = MiscUtils
					.getApplicationProperty("ScheduledReport",
							"posPaymentsReportFileName") //
					+ reportGenDate;

			String cmtServerLocation = MiscUtils.getApplicationProperty(
					"ScheduledReport", "cmtServerLocation");

			log.info("scheduledReportFileDestLoc ::"
					+ scheduledReportFileDestLoc);
			log.info("scheduledReportFileName::" + scheduledReportFileName);
			log.info("cmtPaymentsReportFileName::" + cmtPaymentsReportFileName);
			log.info("posPaymentsReportFileName::" + posPaymentsReportFileName);
			log.info("cmtServerLocation::" + cmtServerLocation);
			// Posting Report output file
			File postingReportFile = new File(scheduledReportFileDestLoc
					+ scheduledReportFileName + ".xls");

			// CMT payment batch file
			File cmtPaymentReportFile = new File(cmtReportFileDestLoc
					+ cmtPaymentsReportFileName + ".txt");
			// POS payment batch file
			File posPaymentReportFile = new File(posReportFileDestLoc
					+ posPaymentsReportFileName + ".txt");

			conn = this.getConnection();

			// Runs first and catches its own errors, so a failed or unmailed posting report does
			// not stop the POS and CMT files.
			buildPostingReport(postingReportFile, scheduledReportDt, conn);

			sqlQuery = ScheduledReportHelper.buildPOSpaymentsQuery();
			// Passing a null stream writes the POS records only to the local file.
			writeRecordsToFile(posPaymentReportFile, sqlQuery, "POS", conn,
					null, scheduledReportDt);

			NtlmPasswordAuthentication ntmPwd = new NtlmPasswordAuthentication(
					MiscUtils.getApplicationProperty("ScheduledReport",
							"cmtDomain"),
					MiscUtils.getApplicationProperty("ScheduledReport",
							"cmtUserId"),
					MiscUtils.getApplicationProperty("ScheduledReport",
							"cmtPassword"));

			// The URL is "smb:" plus the configured location plus the CMT name, so
			// cmtServerLocation must supply the rest of the SMB URL, including its trailing
			// separator.
			SmbFile cmtServerSideFile = new SmbFile("smb:" + cmtServerLocation
					+ cmtPaymentsReportFileName + ".txt", ntmPwd);

			SmbFileOutputStream smbFileOutputStream = new SmbFileOutputStream(
					cmtServerSideFile);

			sqlQuery = ScheduledReportHelper.buildCMTpaymentsQuery();
			try {
				writeRecordsToFile(cmtPaymentReportFile, sqlQuery, "CMT", conn,
						smbFileOutputStream, scheduledReportDt);
			} catch (Exception cmtEx) {
				// Removes the remote copy after a failed CMT write, because writeRecordsToFile
				// only deletes the local file; the exception is then rethrown to be logged below.
				cmtServerSideFile.delete();
				throw cmtEx;
			}

		} catch (Exception ex) {
			// Every failure ends here and is only logged, so callers of processBatch see no
			// exception.
			log.info("Failed to generate Scheduled Report: " + ex);
			ex.printStackTrace();
		} finally {
			// Closes the connection shared by all three reports, also after a failure.
			DatabaseHelper.closeConnections(conn, null, null);
		}
		log.info("(-)ScheduledReportsProcessor - processBatch()");

	}

	private void buildPostingReport(File postingReportFile, String reportDt,
			Connection conn) {
		log.info("(+) buildPostingReport() ");
		WritableWorkbook workbook = null;
		try {
			// Index i of sqlBuffer and sheet pair up: Posted uses the requested query,
			// Posting_Error uses the failed one and Delayed Posting uses the delayed one.
			StringBuffer[] sqlBuffer = new StringBuffer[3];

			WorkbookSettings ws = new WorkbookSettings();
			ws.setLocale(new Locale("en", "EN"));

			workbook = Workbook.createWorkbook(
					postingReportFile, ws);

			WritableSheet[] sheet = new WritableSheet[3];
			sheet[0] = workbook.createSheet("Posted", 0);
			sheet[1] = workbook.createSheet("Posting_Error", 1);
			sheet[2] = workbook.createSheet("Delayed Posting", 2);

			sqlBuffer[0] = ScheduledReportHelper.buildPostingRequestedQuery();
			sqlBuffer[1] = ScheduledReportHelper.buildPostingFailedQuery();
			sqlBuffer[2] = ScheduledReportHelper.buildPostingDelayedQuery();

			// Each sheet gets the same header row at row 0 and its records from row 1.
			for (int i = 0; i < sheet.length; i++) {
				writeHeadersToSheet(sheet[i], "PostingHeaders");
				writeRecordsToWorkSheet(sheet[i], sqlBuffer[i].toString(),
						conn, reportDt);
			}

			// The whole workbook is written and closed before mailing, so the attachment on disk
			// is complete.
			workbook.write();

			workbook.close();
			// Nulling the reference keeps the finally block from closing the workbook a second
			// time.
			workbook = null;
			// Only reached when every sheet was filled, because writeRecordsToWorkSheet rethrows;
			// the attachment is handed over as a file path.
			sendReportFileAsAttachmentInMail(postingReportFile.getPath(),
					"ScheduledReport.Notification");

		} catch (Exception ex) {

			// Errors, including mail failures, are printed and not rethrown, so processBatch
			// carries on.
			ex.printStackTrace();
		} finally {
			if (workbook != null) {
				try {
					workbook.close();
				} catch (Exception closeEx) {
					log.info("Failed to close workbook: ", closeEx);
				}
			}
		}
		log.info("(-) buildPostingReport() ");
	}

	private void writeHeadersToSheet(WritableSheet sheet, String reportType) {
		log.info("(+)writeHeadersToSheet");

		try {

			WritableFont wf = new WritableFont(WritableFont.COURIER, 10,
					WritableFont.BOLD);
			WritableCellFormat cf = new WritableCellFormat(wf);
			cf.setWrap(false);

			int column = 0;
			String[] headers = null;
			// Matching is case-insensitive; each comma-separated name becomes one bold Courier
			// cell across row 0, so its order must match the column order of the query results
			// written beneath it.
			if ("PostingHeaders".equalsIgnoreCase(reportType)) {
				headers = "VENDOR_CD,PAYMENT_SCHEDULE_CD,PAYMENT_METHOD_CD,TRANSACTION_TYPE_CD,PAYMENT_TYPE_CD,PAYMENT_STATUS_CD,TRANSACTION_COUNT,TOTAL_AMT,PAYMENT_PROCESS_DATE,POSTED_DATE,INPUT_CHANNEL_CD,CUSTOMER_TYPE_CD,CONVENIENCE_FEE_AMT,CRIS_AMT,ENS_AMT"
						.split(",");
			} else if ("ComboPaymentHeaders".equalsIgnoreCase(reportType)) {
				headers = "payment_id,source_system_transaction_id,payment_process_dt,posted_dttm,CRIS_BAN,CRIS_AMT,ENS_BAN,ENS_AMT"
						.split(",");
			}

			for (int index = 0; index < headers.length; index++) {
				sheet.addCell(new Label(column++, 0, headers[index], cf));
			}

		} catch (Exception ex) {
			log.info("Failed to write Headers to sheet: " + ex);
			ex.printStackTrace();
		}

		log.info("(-)writeHeadersToSheet");
	}

	private void writeRecordsToWorkSheet(WritableSheet sheet, String sqlQuery,
			Connection conn, String reportDt) throws Exception {
		log.info("(+) writeRecordsToWorkSheet() ");
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		// Row 0 holds the headers, so data starts at row 1.
		int row = 1;
		try {
			pstmt = conn.prepareStatement(sqlQuery);
			pstmt.setString(1, reportDt);
			// The delayed query takes the report date twice; this check keys on the sheet name set
			// in buildPostingReport, so renaming that sheet leaves the second parameter unbound.
			if ("Delayed Posting".equals(sheet.getName())) {
				pstmt.setString(2, reportDt);
			}
			rs = pstmt.executeQuery();
			ResultSetMetaData rsmd = rs.getMetaData();
			int columnsCount = rsmd.getColumnCount();

			while (rs.next()) {
				for (int column = 0; column < columnsCount; column++) {
					// Cell columns are 0-based while JDBC columns are 1-based, hence column + 1;
					// every value is written as text.
					sheet.addCell(new Label(column, row, rs
							.getString(column + 1)));
				}
				row++;
			}

		} catch (Exception ex) {
			// The error is rethrown, so a partly filled workbook is not mailed.
			log.info("Failed to write records into sheet: ", ex);
			throw ex;

		} finally {
			DatabaseHelper.closeConnections(null, rs, pstmt);
		}

		log.info("(-) writeRecordsToWorkSheet() ");
	}

	/**
	 * Writes one comma-separated line per result row to the local file and, when a stream is
	 * given, the same line to it. The query must return at least eight columns in this fixed
	 * order: transaction id, posted timestamp, processing timestamp, a pass-through value, CRIS
	 * BAN, CRIS amount, ENS BAN, ENS amount.
	 */
	private void writeRecordsToFile(File paymentsReportFile, String sqlQuery,
			String reportType, Connection conn,
			SmbFileOutputStream smbFileOutputStream, String scheduledReportDt)
			throws Exception {
		log.info("(+) writeRecordsToFile() ");
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String rowData = new String();
		String newLine = null;

		String billApplCdCris = null;
		String billApplCdEns = null;

		String cris_Ban = null;
		String cris_Amt = null;
		String ens_Ban = null;
		String ens_Amt = null;
		String src_Sys_Txn_Id = null;
		String payemnt_Proc_Dt = null;
		String posted_Dttm = null;

		FileWriter fileWriter = null;
		// Current 1-based result column; it advances after each read and is reset to 1 at the end
		// of each row.
		int column = 1;
		// Set only after all rows are written; the finally block uses it to delete a partial local
		// file.
		boolean completed = false;
		try {
			pstmt = conn.prepareStatement(sqlQuery);
			pstmt.setString(1, scheduledReportDt);

			rs = pstmt.executeQuery();
			ResultSetMetaData rsmd = rs.getMetaData();
			int columnsCount = rsmd.getColumnCount();

			fileWriter = new FileWriter(paymentsReportFile);
			// The platform line separator ends every line, both in the local file and in the SMB
			// copy.
			newLine = System.getProperty("line.separator");

			while (rs.next()) {

				billApplCdCris = "CRIS";
				billApplCdEns = "ENS";

				// Create a record and write them into the file
				src_Sys_Txn_Id = rs.getString(column++);

				if (src_Sys_Txn_Id == null)
					src_Sys_Txn_Id = "";

				rowData = src_Sys_Txn_Id + ",";

				posted_Dttm = rs.getString(column++);
				if (posted_Dttm != null) {
					// Keeps only the text before the first space, which drops any time part of the
					// timestamp.
					posted_Dttm = posted_Dttm.split(" ")[0];
				} else {
					posted_Dttm = "";
				}
				rowData += posted_Dttm + ",";

				payemnt_Proc_Dt = rs.getString(column++);
				if (payemnt_Proc_Dt != null) {
					payemnt_Proc_Dt = payemnt_Proc_Dt.split(" ")[0];
				} else {
					payemnt_Proc_Dt = "";
				}
				rowData += payemnt_Proc_Dt + ",";

				rowData += rs.getString(column++) + ",";

				cris_Ban = rs.getString(column++);
				// getDouble returns 0 for a SQL NULL, so a missing amount prints as 0.00; a value
				// of 12.5 prints as 12.50.
				cris_Amt = String.format("%.2f", rs.getDouble(column++));

				// Fall back to the last column when no CRIS BAN is present
				if (cris_Ban == null)
					cris_Ban = rs.getString(columnsCount);

				rowData += cris_Ban + "," + billApplCdCris + ",";

				rowData += cris_Amt + ",";

				ens_Ban = rs.getString(column++);
				ens_Amt = String.format("%.2f", rs.getDouble(column++));

				// Without an ENS BAN, the BAN, the ENS code and the amount all become empty,
				// leaving three empty trailing fields.
				if (ens_Ban == null) {
					ens_Ban = "";
					billApplCdEns = "";
					ens_Amt = "";
				}

				rowData += ens_Ban + "," + billApplCdEns + ",";

				// A finished row reads like id,date,date,value,ban,CRIS,12.50,ban,ENS,3.00, which
				// is ten fields.
				rowData += ens_Amt;

				// Local copy of the report
				if (fileWriter != null)
					fileWriter.write(rowData + newLine);

				// For CMT file server copy
				if (smbFileOutputStream != null) {
					// getBytes uses the platform default charset.
					smbFileOutputStream.write(rowData.getBytes());
					smbFileOutputStream.write(newLine.getBytes());
				}

				column = 1;
			}
			completed = true;

		} catch (Exception ex) {
			// Query or write failures are logged and rethrown. The outputs are still closed, and
			// a partial local file is removed.
			log.info("Failed to write records into the file: ", ex);
			throw ex;

		} finally {
			// The statement, result set and both outputs are closed on success and failure alike;
			// the connection stays open for the caller.
			DatabaseHelper.closeConnections(null, rs, pstmt);
			if (fileWriter != null)
				fileWriter.close();
			if (smbFileOutputStream != null)
				smbFileOutputStream.close();
			if (!completed && fileWriter != null)
				paymentsReportFile.delete();
		}

		log.info("(-) writeRecordsToFile() ");
	}

	private Connection getConnection() throws Exception {
		if (con == null) {
			// Returns a fresh MDW connection when no connection is cached.
			return DatabaseHelper.getMDWConnection();
		} else {
			return con;
		}
	}

	/**
	 * Send report file as attachment in mail.
	 * 
	 * @param file
	 *            the file
	 * @param emailGrp
	 *            Email Group name as per the Application Property settings
	 * @throws ServiceLocatorException
	 *             the service locator exception
	 * @throws ProcessException
	 *             the process exception
	 * @throws DataAccessException
	 *             the data access exception
	 * @throws RemoteException
	 *             the remote exception
	 * @throws ControlledActivityException
	 *             the controlled activity exception
	 */
	private void sendReportFileAsAttachmentInMail(String file, String emailGrp)
			throws ServiceLocatorException, ProcessException,
			DataAccessException, RemoteException, ControlledActivityException {
		log.info("(+)sendReportFileAsAttachmentInMail");
		// send email
		String emailSubject = "EPWF Scheduled Report";
		// Looks up the process manager by name and launches the email notification process,
		// handing the mail settings over as process variables.
		ProcessManager processMgr = (ProcessManager) ServiceLocator
				.getInstance().getEJB(
						"com.minozo.mdw.services.process.ProcessManager");
		Long processId = processMgr.findProcessId(
				"EPWF Email Notification Process", 0);
		Map<String, Object> processVarMap = new HashMap<String, Object>();
		// toString is called on the to, from, aip and body values, so these must resolve to
		// non-null values; cc is checked and only put into the map when non-null.
		String toAddresses = MiscUtils.getApplicationProperty(emailGrp,
				"email.to").toString();
		String ccAddresses = MiscUtils.getApplicationProperty(emailGrp,
				"email.cc");
		String fromAddresses = MiscUtils.getApplicationProperty(emailGrp,
				"email.from").toString();
		String aipContacts = MiscUtils.getApplicationProperty(emailGrp,
				"email.aip").toString();
		String body = MiscUtils.getApplicationProperty(emailGrp, "email.body")
				.toString();
		String template = "DailyFalloutReportNotification.html";
		String attachments = null;

		// The attachment is passed as the path string, not as file contents.
		attachments = file;

		processVarMap.put("EPWFEmailNotification_TO", toAddresses);

		if (ccAddresses != null) {
			processVarMap.put("EPWFEmailNotification_CC", ccAddresses);
		}

		processVarMap.put("EPWFEmailNotification_FROM", fromAddresses);
		processVarMap.put("EPWFEmailNotification_Template", template);
		processVarMap.put("EPWFEmailNotification_EmaiSubject", emailSubject);
		processVarMap.put("EPWFEmailNotification_AttachmentPath", attachments);
		processVarMap.put("EPWFEmailNotification_AipContacts", aipContacts);
		processVarMap.put("EPWFEmailNotification_EmailBody", body);

		processMgr.launchProcess(processId,
				ScheduledReportsProcessor.class.getSimpleName(),
				ScheduledReportsProcessor.class.getSimpleName(), processId,
				null, null, processVarMap);

		log.info("(-)sendReportFileAsAttachmentInMail");
	}
}
