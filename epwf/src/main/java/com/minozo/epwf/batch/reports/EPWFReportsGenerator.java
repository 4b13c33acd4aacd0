/*
 * Produces a daily report on payment processing and workflow fallouts, then mails it. processBatch
 * settles the reporting window and the file paths. buildDailyReportMail then writes an Excel sheet
 * of matching activity instances, runs several count queries into maps keyed by status or process
 * name, renders those maps as an HTML summary saved to a file, asks
 * EPWFBatchAndFileReportGenerator for a further report, and launches a workflow process that sends
 * all three files. Thresholds, status lists, headers and paths come from the FalloutReport
 * property set, which the query builders and the HTML renderer read separately, so their keys must
 * agree. Each fetch method catches its own errors and returns what it gathered, and the HTML shows
 * zeros for anything missing.
 */
package com.minozo.epwf.batch.reports;

import com.minozo.epwf.batch.EPWFBatchProcessorBase;
import com.minozo.epwf.common.DatabaseHelper;
import com.minozo.epwf.common.constants.EPWFBatchConstants;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.mdw.common.exception.DataAccessException;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;
import com.minozo.mdw.services.process.ProcessException;
import com.minozo.mdw.services.process.ProcessManager;
import com.minozo.mdw.workflow.activity.ControlledActivityException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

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
 * Batch processor whose EPWF_REPORT_KEYS arguments may carry the report's start and end
 * timestamps. Without them, the window runs from yesterday at the configured start time to today
 * at the configured end time.
 */
public class EPWFReportsGenerator extends EPWFBatchProcessorBase<EPWFBatchConstants.EPWF_REPORT_KEYS>
{
	private static Log log = LogFactory.getLog(EPWFReportsGenerator.class);

	/**
	 * Connection returned by getConnection when set; buildDailyReportMail releases it once all the
	 * count queries have run.
	 */
	private Connection con = null;

	/**
	 * Map key under which fetchPaymentsInWaitingStatus stores the overall Capture_Ready count and
	 * from which buildHtmlFile reads it back.
	 */
	private static String ALL_CAPTURE_READY_PAYMENTS = "ALL_CAPTURE_READY_PAYMENTS";

	
	/**
	 *
	 * @see com.minozo.epwf.batch.EPWFBatchProcessorBase#getKeyValues()
	 */
	@Override
	public Map<EPWFBatchConstants.EPWF_REPORT_KEYS, ArrayList<String>> getKeyValues()
	{
		// Returns a new empty map on each call.
		return new HashMap<EPWFBatchConstants.EPWF_REPORT_KEYS, ArrayList<String>>();

	}

	/**
	 *
	 * @see com.minozo.epwf.batch.EPWFBatchProcessorBase#processBatch(java.util.Map)
	 */
	@Override
	public void processBatch(Map<EPWFBatchConstants.EPWF_REPORT_KEYS, String> arguments)
	{
		log.info("(+) processBatch()");
		try
		{

			String reportGenDate = null;
			// All thresholds and the default window times are read from the FalloutReport property
			// set.
			Properties props = PropertyManagerImpl.getInstance().getProperties("FalloutReport");
			String falloutReportStartDt = arguments.get(EPWFBatchConstants.EPWF_REPORT_KEYS.FalloutReport_StartDate);
			String falloutReportEndDt = arguments.get(EPWFBatchConstants.EPWF_REPORT_KEYS.FalloutReport_EndDate);
			// Date arguments must follow the "MM-dd-yyyy hh:mm:ss" pattern parsed below, where hh
			// is a 12-hour field. The same strings are later bound into SQL and printed in the
			// mail.
			SimpleDateFormat simpleDateFormatter = new SimpleDateFormat("MM-dd-yyyy");
			SimpleDateFormat actualDateFormat = new SimpleDateFormat("MM-dd-yyyy hh:mm:ss");
			SimpleDateFormat fileFormat = new SimpleDateFormat("yyyyMMddHHmmss");

			// The default window applies only when both dates are missing. If just one is
			// supplied, parsing the other throws and the catch below ends the batch with no
			// report.
			if (falloutReportStartDt == null && falloutReportEndDt == null)
			{
				String quartzJobStartTime = props.get("StartTime").toString();
				String quartzJobEndTime = props.get("EndTime").toString();
				Calendar cal = Calendar.getInstance();
				cal.add(Calendar.DATE, -1);
				// The start is yesterday's date plus StartTime and the end is today's date plus
				// EndTime. With StartTime 06:00:00 and EndTime 05:59:59, for example, the window
				// covers one day less one second.
				falloutReportStartDt = simpleDateFormatter.format(cal.getTime()) + " " + quartzJobStartTime;
				falloutReportEndDt = simpleDateFormatter.format(Calendar.getInstance().getTime()) + " "
				        + quartzJobEndTime;
			} 
			
			// Reformats both ends into compact stamps for the file name, giving "<start stamp> To
			// <end stamp>". For example, a time of 06:30:00 becomes 063000 at the end of its
			// stamp.
			reportGenDate = fileFormat.format(actualDateFormat.parse(falloutReportStartDt)) + " To "
			        + fileFormat.format(actualDateFormat.parse(falloutReportEndDt));
			// The location is joined directly to file names, so it must end with a path separator
			// for the files to land inside it.
			String epwfReportFileDestLoc = MiscUtils.getApplicationProperty(
			        "FalloutReport", "falloutDestinationLocation");
			String falloutReportFileName = MiscUtils.getApplicationProperty(
			        "FalloutReport", "falloutFileName")
			        + reportGenDate;
			
			String dailyReportFileName = MiscUtils.getApplicationProperty(
			        "FalloutReport", "reportFileName");
			// The HTML summary goes to a fixed name that each run overwrites, while the
			// spreadsheet name carries the window stamps.
			String dailyReportDest = epwfReportFileDestLoc + dailyReportFileName;
			
			log.info("epwfAFalloutReportFileDestLoc ::" + epwfReportFileDestLoc);
			log.info("falloutReportFileName::" + falloutReportFileName);
			log.info("falloutReportStartDt::" + falloutReportStartDt);
			log.info("falloutReportEndDt::" + falloutReportEndDt);

			// The spreadsheet file name is the configured prefix, then the window stamps, then
			// .xls.
			File falloutReportFile = new File(epwfReportFileDestLoc + falloutReportFileName + ".xls");
			buildDailyReportMail(falloutReportFile, dailyReportDest,falloutReportStartDt, falloutReportEndDt);
		}
		catch (Exception e)
		{
			// Any failure, including a bad date argument, only prints a stack trace; exceptions
			// are not passed on to the caller.
			e.printStackTrace();
		}

		log.info("(-) processBatch() ");
	}

	/**
	 * Runs the full report sequence: spreadsheet, count queries, HTML summary, extra report, then
	 * mail. An exception at any step skips the remaining steps, so a failure before the last call
	 * means no mail goes out.
	 */
	private void buildDailyReportMail(File falloutReportFile, String dailyReportDest, String reportStartDt, String reportEndDt)
	{
		log.info("(+) populateRecordsToFile() ");
		try
		{
			WritableCellFormat cf;
			WorkbookSettings ws = new WorkbookSettings();
			ws.setLocale(new Locale("en", "EN"));
			WritableWorkbook workbook = Workbook.createWorkbook(falloutReportFile, ws);
			WritableSheet sheet = workbook.createSheet(falloutReportFile.getName(), 0);
			// This bold Courier format is applied only to the header row; data cells use the
			// default format.
			WritableFont wf = new WritableFont(WritableFont.COURIER, 10, WritableFont.BOLD);
			cf = new WritableCellFormat(wf);
			cf.setWrap(false);

			int column = 0;
			// Headers come from the comma-separated FalloutReportHeaders property, one per column
			// from column 0 of row 0. They should name six columns to line up with the six values
			// written per data row.
			LinkedList<String> worksheetHeaderList = getPropertyValues("FalloutReportHeaders");
			//write fallout report headers
			for (String headerValue :worksheetHeaderList)
			{
				sheet.addCell(new Label(column++, 0, headerValue,cf));
			}
			//write fallout report records to Worksheet
			writeFalloutRecordsToWorkSheet(sheet, reportStartDt, reportEndDt);
			// The workbook must be written and closed here, before the mail step attaches the file
			// by its path.
			workbook.write();
			workbook.close();

			// Both calls use the same query shape with different status lists. The property key
			// passed in also names the section that buildHtmlFile renders from the result.
			HashMap<String, EPWFReportVo> UnsuccessfullpaymentsStatusMap = fetchSuccessOrUnsuccessfulPaymentsByStatus("UnsuccessfulPaymentsStatuses",reportStartDt,reportEndDt);
			HashMap<String, EPWFReportVo> successfulPaymentsStatusMap = fetchSuccessOrUnsuccessfulPaymentsByStatus("SuccessfulPaymentsStatuses",reportStartDt,reportEndDt);
			HashMap<String, EPWFReportVo> paymentsInSameStatusMap = fetchPaymentsInSameStatus();
			HashMap<String, EPWFReportVo> paymentsInWaitingStatusMap = fetchPaymentsInWaitingStatus();
			HashMap<String, EPWFReportVo> numberOfFalloutsPerProcessMap = fetchNumberOfFalloutsPerProcess(reportStartDt,reportEndDt);
			HashMap<String,EPWFReportVo> OPUSPendingRecordCountMap = fetchOPUSPendingRecordCount();

			// Releases the con field after the six count queries.
			DatabaseHelper.closeConnections(con, null, null);

			// Insertion order sets the order of sections in the HTML. Each key must match a branch
			// in buildHtmlFile and also a FalloutReport property that lists that section's rows.
			LinkedHashMap resultMap = new LinkedHashMap();

			resultMap.put("PotentialFalloutsStatuses", paymentsInWaitingStatusMap);
			resultMap.put("PaymentsInIntermediateStatuses", paymentsInSameStatusMap);
			resultMap.put("UnsuccessfulPaymentsStatuses", UnsuccessfullpaymentsStatusMap);
			resultMap.put("SuccessfulPaymentsStatuses", successfulPaymentsStatusMap);
			resultMap.put("OpusPendingRecordCount", OPUSPendingRecordCountMap);
			resultMap.put("MDWFalloutSummaryByProcess", numberOfFalloutsPerProcessMap);

			// The body is written to dailyReportDest as well as returned.
			String emailBody = buildHtmlFile(resultMap,reportStartDt,reportEndDt,dailyReportDest);

			// generate the Screamer Batch Report
			EPWFBatchAndFileReportGenerator scremerReportGenerator = new EPWFBatchAndFileReportGenerator();
			// The returned path becomes the third attachment.
			String screamerReportDest = scremerReportGenerator.processBatch(reportStartDt, reportEndDt);

			// send fallout, daily and screamer reports as attachments to e-mail
			sendReportFileAsAttachmentInMail(falloutReportFile.getPath(), emailBody, dailyReportDest, screamerReportDest);
		}

		catch (Exception ex)
		{
			ex.printStackTrace();

		}
		log.info("(-) populateRecordsToFile() ");
	}

	/**
	 * Fills rows from row 1 down, with six columns per fallout activity. Query errors are
	 * rethrown, so a failure stops the report before any mail is sent.
	 */
	private void writeFalloutRecordsToWorkSheet(WritableSheet sheet, String falloutReportStartDt, String falloutReportEndDt)
			throws Exception
	{
		log.info("(+) writeFalloutRecordsToWorkSheet() ");
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			// Opens its own MDW connection instead of using getConnection, and closes it in the
			// finally block.
			conn = DatabaseHelper.getMDWConnection();
			StringBuffer sqlBuffer = buildFalloutReportQuery(falloutReportStartDt,falloutReportEndDt);
			log.info("sqlBuffer::" + sqlBuffer);
			pstmt = conn.prepareStatement(sqlBuffer.toString());
			// Parameters are bound only when both dates are present, because
			// buildFalloutReportQuery emits the two placeholders under the same condition and uses
			// a sysdate window otherwise.
			if(!MiscUtils.isStringNullOrEmpty(falloutReportStartDt) && !MiscUtils.isStringNullOrEmpty(falloutReportEndDt))
			{
				pstmt.setString(1,falloutReportStartDt);
				pstmt.setString(2,falloutReportEndDt);
			}

			rs = pstmt.executeQuery();
			log.info("rs::" + rs);

			int column = 0;
			int row = 1;
			while (rs.next())
			{
				// Columns 0 to 5 follow the select list: process name, master request id, process
				// instance id, the two start times, and the trimmed status message.
				sheet.addCell(new Label(column, row, rs.getString("work_name")));
				column++;
				sheet.addCell(new Label(column, row, rs.getString("master_request_id")));
				column++;
				sheet.addCell(new Label(column, row, rs.getString("process_instance_id")));
				column++;
				sheet.addCell(new Label(column, row, rs.getString("Process_Start_Date")));
				column++;
				sheet.addCell(new Label(column, row, rs.getString("Activity_Start_Date")));
				column++;
				sheet.addCell(new Label(column, row, rs.getString("Error_Message")));
				// Each result row moves down one sheet row and resets to column 0, so an empty
				// result leaves only the header row.
				row++;
				column = 0;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			throw ex;
		}
		finally
		{
			DatabaseHelper.closeConnections(conn, rs, pstmt);
		}
		log.info("(-) writeFalloutRecordsToWorkSheet() ");
	}

	/**
	 * Returns the con field when it is set, otherwise a new MDW connection. Callers close whatever
	 * they receive in their finally blocks.
	 */
	private Connection getConnection() throws Exception
	{

		if (con == null)
		{
			return DatabaseHelper.getMDWConnection();
		}
		else
		{
			return con;
		}
	}
	/**
	 * Counts payments per status, for the statuses listed under propertKey, where the last
	 * modification falls inside the window. Results are keyed by status code, with the count kept
	 * as a string. A status with no payments gets no entry, and a query failure leaves the map
	 * empty; in both cases buildHtmlFile shows 0.
	 */
	private HashMap<String, EPWFReportVo> fetchSuccessOrUnsuccessfulPaymentsByStatus(String propertKey,String reportStartDt, String reportEndDt)
			throws Exception
	{
		log.info("(+) paymentsStatusQuery() ");
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		HashMap<String, EPWFReportVo> falloutRecordsMap = new HashMap<String, EPWFReportVo>();
		try
		{
			conn = getConnection();
			StringBuffer sqlBuffer = buildPaymentsStatusesQuery(propertKey);
			pstmt = conn.prepareStatement(sqlBuffer.toString());
			// The window strings are bound as text and converted by to_date inside the SQL.
			pstmt.setString(1, reportStartDt);
			pstmt.setString(2, reportEndDt);
			rs = pstmt.executeQuery();

			while (rs.next())
			{
				EPWFReportVo reportVo = new EPWFReportVo();
				reportVo.setPayment_status(rs.getString("payment_status_cd"));
				reportVo.setRecords_count(rs.getString("rec_count"));
				falloutRecordsMap.put(reportVo.getPayment_status(), reportVo);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			DatabaseHelper.closeConnections(conn, rs, pstmt);
		}
		log.info("(-) paymentsStatusQuery() ");
		return falloutRecordsMap;
	}

	/**
	 * Counts payments per intermediate status whose last modification is older than the configured
	 * hours threshold. Nothing is bound, because the threshold is written into the SQL text.
	 */
	private HashMap<String, EPWFReportVo> fetchPaymentsInSameStatus()
			throws Exception
	{

		log.info("(+) paymentsInSameStatusQuery() ");
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		HashMap<String, EPWFReportVo> falloutRecordsMap = new HashMap<String, EPWFReportVo>();
		try
		{
			conn = getConnection();
			StringBuffer sqlBuffer = buildPaymentsInSameStatusQuery();
			pstmt = conn.prepareStatement(sqlBuffer.toString());
			rs = pstmt.executeQuery();
			log.info("sqlBuffer::" + sqlBuffer);
			while (rs.next())
			{
				EPWFReportVo reportVo = new EPWFReportVo();
				reportVo.setPayment_status(rs.getString("payment_status_cd"));
				
				reportVo.setRecords_count(rs.getString("rec_count"));
				falloutRecordsMap.put(reportVo.getPayment_status(), reportVo);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			DatabaseHelper.closeConnections(conn, rs, pstmt);
		}
		log.info("(-) paymentsInSameStatusQuery() ");
		return falloutRecordsMap;
	}

	/**
	 * Produces one count per waiting status, each with its own age threshold, plus an overall
	 * Capture_Ready count stored under ALL_CAPTURE_READY_PAYMENTS.
	 */
	private HashMap<String, EPWFReportVo> fetchPaymentsInWaitingStatus()
			throws Exception
	{

		log.info("(+) fetchPaymentsInWaitingStatus() ");
		Connection conn = null;
		PreparedStatement pstmt = null;
		// Maps each status name to its age threshold in days, as text. The TreeMap runs the
		// queries in status-name order, which does not change the resulting map.
		TreeMap statusesMap = new TreeMap();
		HashMap<String, EPWFReportVo> falloutRecordsMap = new HashMap<String, EPWFReportVo>();
		StringBuffer sqlBuffer = new StringBuffer();
		ResultSet rs = null;
		String allCaptureReadyPmtsQuery = null;

		try
		{
			conn = getConnection();
			sqlBuffer = buildPaymentsInWaitingStatusQuery();

			Properties props = PropertyManagerImpl.getInstance().getProperties("FalloutReport");
			statusesMap.put( EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Ready.toString(),props.get("CaptureReadyTimeInDays").toString());
			// Hour properties are divided by 24 into fractional days. For example, 12 hours gives
			// 0.5, which is bound as the text "0.5" for the "sysdate - ?" comparison.
			statusesMap.put( EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Requested.toString(),(Float.valueOf(props.get("CaptureRequestedTimeInHrs").toString()) /24) + "");
			statusesMap.put( EPWFReferenceDataConstants.PAYMENT_STATUS.Settlement_Pending.toString(),props.get("SettlementPendingTimeInDays").toString());
			statusesMap.put( EPWFReferenceDataConstants.PAYMENT_STATUS.Settlement_Completed.toString(),(Float.valueOf(props.get("SettlementCompeltedTimeInHrs").toString()) /24) + "");
			statusesMap.put( EPWFReferenceDataConstants.PAYMENT_STATUS.Posting_Requested.toString(),props.get("PostingRequestedTimeInDays").toString());
			statusesMap.put( EPWFReferenceDataConstants.PAYMENT_STATUS.Posting_Pending.toString(),props.get("PostingPendingTimeInDays").toString());

			Set set = statusesMap.entrySet();
			Iterator it = set.iterator();
			
			log.info("sqlBuffer::" + sqlBuffer);
			log.info("statusesMap::" +statusesMap);

			while (it.hasNext())
			{
				EPWFReportVo reportVo = new EPWFReportVo();
				Map.Entry entry = (Map.Entry) it.next();
				String status=(String)entry.getKey();
				String startTime = (String)entry.getValue();

				// The same SQL is prepared again for each status, with that status and its
				// threshold bound.
				pstmt = conn.prepareStatement(sqlBuffer.toString());
				pstmt.setString(1,status);
				pstmt.setString(2,startTime);
				rs = pstmt.executeQuery();
				// count(*) without grouping returns one row, so this branch normally sets both
				// fields.
				if (rs.next())
				{
					reportVo.setPayment_status(status);
					reportVo.setRecords_count(rs.getString("rec_count"));
				}
				falloutRecordsMap.put(reportVo.getPayment_status(), reportVo);
				// Passing null for the connection closes only this statement and result set, so
				// the connection stays open for the next query. Setting them to null stops the
				// finally block from closing them a second time.
				DatabaseHelper.closeConnections(null, rs, pstmt);
				rs = null;
				pstmt = null;
			}
			EPWFReportVo reportVo = new EPWFReportVo();
			// Counts Capture_Ready payments using the fixed day offsets in the SQL rather than the
			// configured thresholds: created within the lower bound and processed before today.
			allCaptureReadyPmtsQuery ="select count(*) rec_count from payment WHERE trunc(payment_create_dt)>=trunc(sysdate-95) and trunc(payment_process_dt)<=trunc(sysdate-1) and payment_status_cd = 'Capture_Ready' AND transaction_type_cd = 'Payment'";
			pstmt = conn.prepareStatement(allCaptureReadyPmtsQuery);
			rs  = pstmt.executeQuery();
			if(rs!= null && rs.next())
			{
				
				reportVo.setPayment_status(ALL_CAPTURE_READY_PAYMENTS);
				reportVo.setRecords_count(rs.getString("rec_count"));
			}
			falloutRecordsMap.put(reportVo.getPayment_status(), reportVo);
			rs = null;

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			// Closes the connection together with the last prepared statement.
			DatabaseHelper.closeConnections(conn, rs, pstmt);
		}
		log.info("(-) paymentsInWaitingStatusQuery() ");
		return falloutRecordsMap;
	}

	/**
	 * Counts activity instances per process name using the same filters as the fallout
	 * spreadsheet, keyed by work_name. buildHtmlFile shows only the process names listed in the
	 * MDWFalloutSummaryByProcess property, and shows 0 for those without an entry.
	 */
	private HashMap<String, EPWFReportVo> fetchNumberOfFalloutsPerProcess(String reportStartDt, String reportEndDt) throws Exception
	{

		log.info("(+) fetchNumberOfFalloutsPerProcess() ");
		Connection conn = null;
		PreparedStatement pstmt = null;
		HashMap<String, EPWFReportVo> falloutRecordsMap = new HashMap<String, EPWFReportVo>();
		ResultSet rs = null;
		try
		{
			conn = getConnection();
			StringBuffer sqlBuffer = buildNumberOfFalloutsPerProcessQuery();
			log.info("sqlBuffer::" + sqlBuffer);
			pstmt = conn.prepareStatement(sqlBuffer.toString());

			pstmt.setString(1,reportStartDt);
			pstmt.setString(2, reportEndDt);
			rs = pstmt.executeQuery();
			while (rs.next())
			{
				EPWFReportVo reportVo = new EPWFReportVo();
				reportVo.setProcess_name(rs.getString("work_name"));
				reportVo.setRecords_count(rs.getString("rec_count"));
				falloutRecordsMap.put(reportVo.getProcess_name(), reportVo);

			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			DatabaseHelper.closeConnections(conn, rs, pstmt);
		}
		log.info("(-) fetchNumberOfFalloutsPerProcess() ");
		return falloutRecordsMap;
	}

	/**
	 * Builds the spreadsheet query. It joins activity instances to their process instance and
	 * process definition, and excludes the listed activity and process status codes and any
	 * process name containing "Exception Handler". Rows are ordered by process name, then process
	 * start time.
	 */
	private StringBuffer buildFalloutReportQuery(String reportStartDt, String reportEndDt)
	{
		log.info("(+)buildFalloutReportQuery");

		StringBuffer sqlBuffer = new StringBuffer();
		//fallout report columns
		sqlBuffer.append("select w.work_name, pi.master_request_id, pi.process_instance_id,  ");
		// Dates are rendered as text on a 24-hour clock followed by a meridian marker.
		sqlBuffer.append("to_char(pi.start_dt, 'MM/DD/YYYY HH24:MI:SS PM') Process_Start_Date, ");
		sqlBuffer.append("to_char(ai.start_dt, 'MM/DD/YYYY HH24:MI:SS PM') Activity_Start_Date, ");
		// Oracle treats a substr start of 0 as 1, so this keeps the first 200 characters of the
		// status message.
		sqlBuffer.append(" substr(ai.Status_Message, 0, 200) Error_Message ");
		sqlBuffer.append("from process_instance pi, work w, activity_instance ai ");
		sqlBuffer.append("where ai.status_cd not in ('4','5','7') "); 
		sqlBuffer.append("and pi.status_cd not in ('4') ");  
		sqlBuffer.append("and ai.process_instance_id = pi.process_instance_id "); 
		sqlBuffer.append("and pi.process_id = w.work_id ");  
		sqlBuffer.append("and w.work_name not like ('%Exception Handler%') ");
		// With both dates present, the window comes from two bound parameters. Otherwise it is the
		// 24 hours before the database's current time, and the caller must then bind nothing.
		if(!MiscUtils.isStringNullOrEmpty(reportStartDt) && !MiscUtils.isStringNullOrEmpty(reportEndDt) ) 
		{
			sqlBuffer.append("and ai.start_dt > to_date(?1,'MM/DD/YYYY HH24:MI:SS') ");  
			sqlBuffer.append("and ai.start_dt < to_date(?2,'MM/DD/YYYY HH24:MI:SS') "); 
		}else 
		{
			sqlBuffer.append("and ai.start_dt > to_date(to_char(sysdate - 1, 'MM/DD/YYYY HH24:MI:SS'),'MM/DD/YYYY HH24:MI:SS') ");  
			sqlBuffer.append("and ai.start_dt < to_date(to_char(sysdate , 'MM/DD/YYYY HH24:MI:SS'),'MM/DD/YYYY HH24:MI:SS') ");  
		}
		sqlBuffer.append("order by w.work_name, pi.start_dt");  
		log.info("(-)buildFalloutReportQuery");
		return sqlBuffer;
	}

	/**
	 * Builds a grouped count query for the statuses listed under propertKey, with the window
	 * supplied as two parameters.
	 */
	private StringBuffer buildPaymentsStatusesQuery(String propertKey) throws Exception
	{
		log.info("(+)buildPaymentsStatusQuery");

		StringBuffer sqlBuffer = new StringBuffer();
		StringBuffer PaymentStatuses = new StringBuffer();
		LinkedList<String> errorStatusesList = getPropertyValues(propertKey);
		// Quotes and joins the listed values into an IN list, so "A,B" becomes ('A','B'). Values
		// are used verbatim and must not contain quotes or stray spaces. A missing property gives
		// an empty list, and the resulting "()" makes the query fail, which leaves the caller's
		// map empty.
		PaymentStatuses.append("(");
		for (int i = 0; i < errorStatusesList.size(); i++)
		{
			PaymentStatuses.append("'");
			PaymentStatuses.append(errorStatusesList.get(i));
			PaymentStatuses.append("'");
			if (i < (errorStatusesList.size() - 1))
			{
				PaymentStatuses.append(",");
			}
		}
		PaymentStatuses.append(")");
		
		sqlBuffer.append("select payment_status_cd, count(*) rec_count from payment where ");
		sqlBuffer.append("  last_modified_dttm >= to_date(?1,'MM/DD/YYYY HH24:MI:SS')");
		sqlBuffer.append(" and last_modified_dttm <= to_date(?2,'MM/DD/YYYY HH24:MI:SS')");  
		sqlBuffer.append(" and payment_status_cd in " + PaymentStatuses);
		sqlBuffer.append(" group by payment_status_cd order by payment_status_cd");
		log.info("(-)buildPaymentsStatusQuery");
		return sqlBuffer;
	}

	/**
	 * Builds the intermediate-status count query, with the age threshold written into the SQL text
	 * rather than bound.
	 */
	private StringBuffer buildPaymentsInSameStatusQuery() throws Exception
	{
		log.info("(+)buildPaymentsInSameStatusQuery");

		StringBuffer sqlBuffer = new StringBuffer();
		StringBuffer PaymentStatuses = new StringBuffer();
		String startTime;
		Properties props = PropertyManagerImpl.getInstance().getProperties("FalloutReport");
		// The database turns the hours into a day fraction. For example, 48 gives "sysdate-48/24",
		// which is two days back.
		startTime = props.get("PaymentInSameStatusTimeInHrs").toString() + "/24";

		// The IN list is built as in buildPaymentsStatusesQuery. Its source, the
		// PaymentsInIntermediateStatuses property, also lists the rows of the matching HTML
		// section.
		LinkedList<String> successStatusesList = getPropertyValues("PaymentsInIntermediateStatuses");
		PaymentStatuses.append("(");
		for (int i = 0; i < successStatusesList.size(); i++)
		{
			PaymentStatuses.append("'");
			PaymentStatuses.append(successStatusesList.get(i));
			PaymentStatuses.append("'");
			if (i < (successStatusesList.size() - 1))
			{
				PaymentStatuses.append(",");
			}
		}
		PaymentStatuses.append(")");
		sqlBuffer.append("select payment_status_cd, count(*) rec_count from payment where");
		sqlBuffer.append(" last_modified_dttm < sysdate-" + startTime);
		sqlBuffer.append(" and payment_status_cd in" + PaymentStatuses);
		sqlBuffer.append(" group by payment_status_cd");
		log.info("(-)buildPaymentsInSameStatusQuery");
		return sqlBuffer;
	}

	/**
	 * Parameter 1 is the status code and parameter 2 is the age in days as text, which Oracle
	 * converts for the date subtraction.
	 */
	private StringBuffer buildPaymentsInWaitingStatusQuery() 
	{
		log.info("(+)buildPaymentsInWaitingStatusQuery");
		StringBuffer sqlBuffer = new StringBuffer();
		sqlBuffer.append("select count(*) rec_count from Payment where Payment_status_cd = ? ");
		sqlBuffer.append(" and last_modified_dttm < sysdate - ?");
		log.info("(-)buildPaymentsInWaitingStatusQuery");
		return sqlBuffer;
	}

	/**
	 * Uses the same joins and exclusions as buildFalloutReportQuery, but always takes the window
	 * as two parameters and groups by process name.
	 */
	private StringBuffer buildNumberOfFalloutsPerProcessQuery()
	{
		StringBuffer sqlBuffer = new StringBuffer();
		log.info("(+)buildNumberOfFalloutsPerProcessQuery");
		sqlBuffer.append("select w.work_name, count(*) rec_count ");
		sqlBuffer.append(" from process_instance pi, work w, activity_instance ai");
		sqlBuffer.append(" where ai.status_cd not in ('4','5','7')");
		sqlBuffer.append(" and pi.status_cd not in ('4')");
		sqlBuffer.append(" and ai.process_instance_id = pi.process_instance_id");
		sqlBuffer.append(" and pi.process_id = w.work_id");
		sqlBuffer.append(" and w.work_name not like ('%Exception Handler%')");
		sqlBuffer.append("and ai.start_dt > to_date(?1,'MM/DD/YYYY HH24:MI:SS') ");
		sqlBuffer.append("and ai.start_dt < to_date(?2,'MM/DD/YYYY HH24:MI:SS') ");
		sqlBuffer.append(" group by w.work_name");
		sqlBuffer.append(" order by w.work_name");
		log.info("(-)buildNumberOfFalloutsPerProcessQuery");
		return sqlBuffer;
	}

	/**
	 * Counts staging activity rows of one activity type created more than the configured number of
	 * days ago. The day count is appended to the SQL text.
	 */
	private HashMap<String, EPWFReportVo> fetchOPUSPendingRecordCount()
	{
		log.info("(+) fetchOPUSPendingRecordCount()");
		Connection conn = null;
		PreparedStatement pstmt = null;
		HashMap<String, EPWFReportVo> OPUSPendingRecCountMap = new HashMap<String, EPWFReportVo>();
		ResultSet rs = null;
		try
		{
			Properties props = PropertyManagerImpl.getInstance().getProperties("FalloutReport");
			String numOfDays = props.get("OPUSPendingTimeInDays").toString();

			conn = getConnection();
			String sql = "select count(*) rec_count from stage_designer_activity where activity_type_cd = 'OPUS' and created_dttm < sysdate-"
					+ numOfDays;
			log.info("sql::" + sql);
			pstmt = conn.prepareStatement(sql);
			// count(*) returns a single row, so the loop stores one entry.
			rs = pstmt.executeQuery();
			while (rs.next())
			{
				EPWFReportVo reportVo = new EPWFReportVo();
				// The single fixed key is read back in buildHtmlFile. If this query fails the map
				// is empty and that section shows 0.
				reportVo.setProcess_name("OPUSPendingRecCount");
				reportVo.setRecords_count(rs.getString("rec_count"));
				OPUSPendingRecCountMap.put(reportVo.getProcess_name(), reportVo);

			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			DatabaseHelper.closeConnections(conn, rs, pstmt);
		}
		log.info("(-) fetchOPUSPendingRecordCount() ");
		return OPUSPendingRecCountMap;
	}

	/**
	 * Renders the count maps as an HTML summary, writes it to dailyReportDest and returns it.
	 * Sections follow the order of resultMap. Within each table, rows follow the comma-separated
	 * FalloutReport property named by the section key, and a status with no map entry shows 0. An
	 * error part way through returns the body built so far.
	 */
	private String buildHtmlFile(LinkedHashMap resultMap,String reportStartDt, String reportEndDt,String dailyReportDest)
	{
		log.info("(+)buildHtmlFile");
		StringBuffer emailBody = new StringBuffer();
		try
		{
			BufferedWriter bufferedWriter = null;
			FileWriter		fileWriter = null;
			HashMap<String, EPWFReportVo> finalResultMap = null;
			String newLine = "<br/>";
			// Shared cells: the zero count used for missing entries, and the colon column between
			// label and count.
			String zeroRecordCount = "<td align=\"right\">&nbsp;&nbsp;0</td>";
			String seperator = "<td align=\"right\"><b>:</b></td>";
			Set keySet = resultMap.keySet();
			Iterator it = keySet.iterator();
			emailBody.append("<html>");
			emailBody.append("<header>");
			emailBody.append("<b><center><font size=\"5\">EPWF Daily Report</font></center></b>");
			emailBody.append("</header>");
			emailBody.append("<body><p>");
			while (it.hasNext())
			{
				
				String key = (String) it.next();
				
				if (key.equalsIgnoreCase("PotentialFalloutsStatuses"))
				{
					finalResultMap = (HashMap) resultMap.get(key);
					emailBody.append("<b><u>Potential Fallouts (Take immediate action before the SLAs expire):</u></b>");
					emailBody.append("<table>");
					// Each entry should name one of the six statuses matched below. Any other
					// value gets a row with no label cell.
					LinkedList<String> statusMapList = getPropertyValues(key);
					for (String status : statusMapList)
					{
						EPWFReportVo reportVo = finalResultMap.get(status);
						emailBody.append("<tr>");
						// Matching against the enum names ignores case. Each label repeats the
						// property value in its own unit, hours or days, although the query
						// received hour values as day fractions.
						if (status.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Ready.name()))
						{
							// Like the other rows, this one uses the configured status as its label.
							emailBody.append("<td>" + status + " for more than "
									+ MiscUtils.getApplicationProperty("FalloutReport", "CaptureReadyTimeInDays") + " days" + "</td>");
						}
						else if (status.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Requested.name()))
						{
							emailBody.append("<td>" + status + " for more than "
									+ MiscUtils.getApplicationProperty("FalloutReport", "CaptureRequestedTimeInHrs") + " hours" + "</td>");
						}
						else if (status.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Settlement_Pending.name()))
						{
							emailBody.append("<td>" + status + " for more than "
									+ MiscUtils.getApplicationProperty("FalloutReport", "SettlementPendingTimeInDays") + " days" + "</td>");
						}
						else if (status.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Settlement_Completed.name()))
						{
							emailBody.append("<td>" + status + " for more than "
									+ MiscUtils.getApplicationProperty("FalloutReport", "SettlementCompeltedTimeInHrs") + " hours" + "</td>");
						}
						else if (status.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Posting_Requested.name()))
						{
							emailBody.append("<td>" + status + " for more than "
									+ MiscUtils.getApplicationProperty("FalloutReport", "PostingRequestedTimeInDays") + " days" + "</td>");
						}
						else if (status.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Posting_Pending.name()))
						{
							emailBody.append("<td>" + status + " for more than "
									+ MiscUtils.getApplicationProperty("FalloutReport", "PostingPendingTimeInDays") + " days" + "</td>");
						}
						emailBody.append(seperator);
						if (reportVo != null)
							emailBody.append("<td align=\"right\">&nbsp;&nbsp;" + reportVo.getRecords_count() + "</td>");
						else
							emailBody.append(zeroRecordCount);

						emailBody.append("</tr>");
					}
					
					// The overall Capture_Ready count is always appended as the last row of this
					// table.
					EPWFReportVo reportVo = finalResultMap.get(ALL_CAPTURE_READY_PAYMENTS);
					emailBody.append("<tr>");
					emailBody.append("<td>Payments were not processed which are in Capture_Ready</td>");
					emailBody.append(seperator);
					if (reportVo != null)
						emailBody.append("<td align=\"right\">&nbsp;&nbsp;" + reportVo.getRecords_count() + "</td>");
					else
						emailBody.append(zeroRecordCount);

					emailBody.append("</tr>");
					
					emailBody.append("</table>");
					emailBody.append(newLine);
				}

				else if (key.equalsIgnoreCase("PaymentsInIntermediateStatuses"))
				{
					// The heading shows the raw hours property, the same value the query divides
					// by 24.
					emailBody.append("<b><u>Payments stuck in Intermediate Statuses for more than "
							+ MiscUtils.getApplicationProperty("FalloutReport", "PaymentInSameStatusTimeInHrs")+ "hours(Take action to continue with processing):</u></b> ");
					emailBody.append("<table>");

					finalResultMap = (HashMap) resultMap.get(key);
					
					LinkedList<String> statusMapList = getPropertyValues(key);
					for (String status : statusMapList)
					{
						EPWFReportVo reportVo = finalResultMap.get(status);
						emailBody.append("<tr>");
						emailBody.append("<td>" + status + "</td>");
						emailBody.append(seperator);
						if (reportVo != null)
							emailBody.append("<td align=\"right\">&nbsp;&nbsp;" + reportVo.getRecords_count() + "</td>");
						else
							emailBody.append(zeroRecordCount);
						emailBody.append("</tr>");
					}
					emailBody.append("</table>");
					emailBody.append(newLine);
				}

				else if (key.equalsIgnoreCase("UnsuccessfulPaymentsStatuses"))
				{
					emailBody.append("<b><u>Number of unsuccessful payments by status between ");
					emailBody.append(reportStartDt + " and " + reportEndDt + " (Take action if the numbers are unusual):</u></b>");
					
					emailBody.append("<table>");

					finalResultMap = (HashMap) resultMap.get(key);
					LinkedList<String> statusMapList =  getPropertyValues(key);
					for (String status : statusMapList)
					{
						EPWFReportVo reportVo = finalResultMap.get(status);
						emailBody.append("<tr>");
						emailBody.append("<td>" + status + "</td>");
						emailBody.append(seperator);
						if (reportVo != null)
							emailBody.append("<td align=\"right\">&nbsp;&nbsp;" + reportVo.getRecords_count() + "</td>");
						else
							emailBody.append(zeroRecordCount);
						emailBody.append("</tr>");
					}
					emailBody.append("</table>");
					emailBody.append(newLine);
				}

				else if (key.equalsIgnoreCase("SuccessfulPaymentsStatuses"))
				{
					emailBody.append("<b><u>Number of successful payment attempts by status between ");
					emailBody.append(reportStartDt + " and " + reportEndDt + "(Take action if the numbers are unusual):</u></b>");
					
					emailBody.append("<table>");

					finalResultMap = (HashMap) resultMap.get(key);
					LinkedList<String> statusMapList =  getPropertyValues(key);
					for (String status : statusMapList)
					{
						EPWFReportVo reportVo = finalResultMap.get(status);
						emailBody.append("<tr>");
						emailBody.append("<td>" + status + "</td>");
						emailBody.append(seperator);
						if (reportVo != null)
							emailBody.append("<td align=\"right\">&nbsp;&nbsp;" + reportVo.getRecords_count() + "</td>");
						else
							emailBody.append(zeroRecordCount);

						emailBody.append("</tr>");
					}
					emailBody.append("</table>");
					emailBody.append(newLine);
				}

				else if (key.equalsIgnoreCase("OpusPendingRecordCount"))
				{
					// This section has no table; the single count follows the heading and is read
					// from the fixed key stored by fetchOPUSPendingRecordCount.
					Properties props = PropertyManagerImpl.getInstance().getProperties("FalloutReport");
					String numOfDays = props.get("OPUSPendingTimeInDays").toString();
					emailBody.append("<b><u>Number of OPUS records in Pending Status for more than ");
					emailBody.append(numOfDays+" days: </u></b>");
					
					finalResultMap = (HashMap) resultMap.get(key);

					EPWFReportVo opusReportVo = finalResultMap.get("OPUSPendingRecCount");
					String recCount = (opusReportVo != null) ? opusReportVo.getRecords_count() : "0";
					
					emailBody.append(recCount);
					emailBody.append(newLine);
					emailBody.append(newLine);
					emailBody.append(newLine);
				}

				else if (key.equalsIgnoreCase("MDWFalloutSummaryByProcess"))
				{
					emailBody.append("<b><u>MDW Fallout Summary by Process between ");
					emailBody.append(reportStartDt + " and " + reportEndDt + "(Take action to continue with processing):</u></b>");
					
					emailBody.append("<table>");

					finalResultMap = (HashMap) resultMap.get(key);
					// Entries here are process names, matched against the work_name keys produced
					// by fetchNumberOfFalloutsPerProcess.
					LinkedList<String> statusMapList =  getPropertyValues(key);
					
					for (String status : statusMapList)
					{
						EPWFReportVo reportVo = finalResultMap.get(status);
						emailBody.append("<tr>");
						emailBody.append("<td>" + status + "</td>");
						emailBody.append(seperator);
						if (reportVo != null)
							emailBody.append("<td align=\"right\">&nbsp;&nbsp;" + reportVo.getRecords_count() + "</td>");
						else
							emailBody.append(zeroRecordCount);

						emailBody.append("</tr>");
					}
					emailBody.append("</table>");
					emailBody.append(newLine);
				}
			}

			emailBody.append("<b>Note: </b>See the attached MDW Fallout Report for the time period");
			emailBody.append("<b> "+reportStartDt + " T0 " + reportEndDt+"</b>");
			emailBody.append("</p></body></html>");

			log.info("emailBody::" + emailBody);
			try
			{
				String folderPath = MiscUtils.getApplicationProperty(
						"FalloutReport", "falloutDestinationLocation");
				String emailBodyText = emailBody.toString();
				// Append is set to false, so each run replaces the previous summary file.
				fileWriter = new FileWriter(dailyReportDest, false);
				
				bufferedWriter = new BufferedWriter(fileWriter);
				bufferedWriter.write(emailBodyText);
			}

			catch (Exception ex)
			{
				// A write failure is only logged, and the body is still returned even though the
				// file may be missing or partial.
				log.error("Error occured while writing email body", ex);
			}

			finally
			{
				// Closing the BufferedWriter also closes the FileWriter beneath it. The second
				// close is guarded separately so that one failure does not skip the other.
				try
				{
					if (bufferedWriter != null)
					{
						bufferedWriter.flush();
						bufferedWriter.close();
					}
				}
				catch (Exception ex)
				{
					log.error("Error occured while closing IO streams", ex);
				}
				try
				{
					if (fileWriter != null)
					{
						fileWriter.close();
					}
				}
				catch (Exception ex)
				{
					log.error("Error occured while closing IO streams", ex);
				}

			}

		}
		catch (Exception ex)
		{
			log.error("Error occured in EPWFReportsGenerator", ex);
		}
		log.info("(-)buildHtmlFile");
		return emailBody.toString();
	}

	/**
	 * Launches the workflow process named "EPWF Email Notification Process", passing the
	 * recipients, template, subject and attachment list as process variables; that process does
	 * the sending.
	 */
	private void sendReportFileAsAttachmentInMail(String file, String emailBody, String dailyReportDest, String screamerReportDest)
			throws ServiceLocatorException, ProcessException, DataAccessException, RemoteException,
			ControlledActivityException
	{
		log.info("(+)sendReportFileAsAttachmentInMail");
		String emailSubject = "EPWF Daily Report";
		// Gets the ProcessManager EJB from the ServiceLocator. Lookup and launch failures
		// propagate to buildDailyReportMail, which catches them.
		ProcessManager processMgr = (ProcessManager) ServiceLocator.getInstance().getEJB("com.minozo.mdw.services.process.ProcessManager");
		Long processId = processMgr.findProcessId("EPWF Email Notification Process", 0);
		Map<String, Object> processVarMap = new HashMap<String, Object>();

		// Addresses and body text come from the Fallout.Report.Notification property group.
		// Calling toString means each lookup has to return a value.
		String toAddresses = MiscUtils.getApplicationProperty("Fallout.Report.Notification", "email.to").toString();
		String ccAddresses = MiscUtils.getApplicationProperty("Fallout.Report.Notification", "email.cc").toString();
		String fromAddresses = MiscUtils.getApplicationProperty("Fallout.Report.Notification", "email.from").toString();
		String aipContacts = MiscUtils.getApplicationProperty("Fallout.Report.Notification", "email.aip").toString();
		String body = MiscUtils.getApplicationProperty("Fallout.Report.Notification", "email.body").toString();
		String template = "DailyFalloutReportNotification.html";

		String attachments = null;
		// Attachment paths are joined with commas in the order spreadsheet, HTML summary, extra
		// report, so no path may itself contain a comma.
		attachments = file + "," + dailyReportDest + "," + screamerReportDest;

		processVarMap.put("EPWFEmailNotification_TO", toAddresses);
		if (ccAddresses != null)
		{
			processVarMap.put("EPWFEmailNotification_CC", ccAddresses);
		}
		processVarMap.put("EPWFEmailNotification_FROM", fromAddresses);
		processVarMap.put("EPWFEmailNotification_Template", template);
		processVarMap.put("EPWFEmailNotification_EmaiSubject", emailSubject);
		processVarMap.put("EPWFEmailNotification_AttachmentPath", attachments);
		processVarMap.put("EPWFEmailNotification_AipContacts", aipContacts);
		processVarMap.put("EPWFEmailNotification_EmailBody", body);

		processMgr.launchProcess(processId, EPWFReportsGenerator.class.getSimpleName(),
				EPWFReportsGenerator.class.getSimpleName(), processId, null, null, processVarMap);
		log.info("(-)sendReportFileAsAttachmentInMail");
	}
	
	/**
	 * Splits the named FalloutReport property on commas without trimming, so "A, B" yields "A" and
	 * " B", and the leading space stops " B" from matching a status code or map key. A missing
	 * property is logged and gives an empty list instead of an exception.
	 */
	private LinkedList<String> getPropertyValues(String propertyKey) throws Exception
	{
		log.info("(+) getPropertyValues() ");

		LinkedList<String> propertyValueList = new LinkedList<String>();
		try
		{

			Properties props = PropertyManagerImpl.getInstance().getProperties("FalloutReport");
			String[] propertyValues = props.get(propertyKey).toString().split("\\,");
			for (int i = 0; i < propertyValues.length; i++)
			{
				propertyValueList.add(propertyValues[i]);
			}
			log.info("RECORDS HEADERS::"+propertyValueList);
		}
		catch (Exception e)
		{
			log.error("Error in getPropertyValues..", e);
		}
		log.info("(-) getPropertyValues() ");
		return propertyValueList;
	}

}
