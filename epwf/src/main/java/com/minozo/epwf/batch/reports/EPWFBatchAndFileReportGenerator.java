/*
 * Builds one HTML "screamer" report file of batch and file problems for a date window and returns
 * its path. processBatch opens the file through createBatchAndFileScreamerFile, writes the page
 * head, then alternates a fetch method with writeBatchAndFileReportData for each section: failed
 * batches, in-progress or long-running jobs, manually triggered batches, flagged files found by
 * walking a directory tree, and missing files. The fetch methods hand rows to the writer through
 * map fields, and the writer prints and clears only the first non-null one. Each fetch must
 * therefore be followed by exactly one write, in this order. Dates arrive as "MM-dd-yyyy HH:mm:ss"
 * strings.
 */
package com.minozo.epwf.batch.reports;

import com.minozo.epwf.common.utils.FileProcessUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.FalloutReportConfig;
import com.minozo.epwf.services.cache.FalloutReportConfigCache;
import com.minozo.epwf.services.dao.BatchTransactionDao;
import com.minozo.epwf.services.dao.QuartzJobInstanceDao;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.common.utilities.file.WildcardFilenameFilter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EPWFBatchAndFileReportGenerator {

	private static Log logger = LogFactory.getLog(EPWFBatchAndFileReportGenerator.class);
	/**
	 * Set only by processBatch; the public fetch methods look DAOs up through it, so calling them
	 * first fails inside their catch blocks and leaves their maps empty.
	 */
	protected ServiceLocator serviceLocator;
	private List<Object[]> qrtzInstcData = new ArrayList<Object[]>();
	private List<Object[]> batchTransDetails = null;
	private BatchTransactionDao batchTransactionDao = null;
	private QuartzJobInstanceDao quartzJobInstcDao = null;
	/**
	 * Section slots. Each is filled by its fetch method with rows keyed 0, 1, 2… in result order
	 * and reset to null by the writer once printed, so a non-null slot means "section waiting to
	 * be written".
	 */
	private LinkedHashMap<Long, HashMap> failedData = null;
	private LinkedHashMap<Long, HashMap> pendingOrLongRunningData = null;
	private TreeMap<Long, Map> manTrigBatches = null;
	private LinkedHashMap<Long, HashMap<String, String>> notProcessedRejectedAndEmptyFileMap = null;
	private LinkedHashMap<Long, HashMap<String, String>> missingFilesMap = null;
	/**
	 * Shared by every write step; opened in createBatchAndFileScreamerFile and closed only in
	 * processBatch's finally block.
	 */
	private BufferedWriter reportWriter = null;
	private String fromDate = null;
	private String toDate = null;
	/**
	 * Full report path (destination folder property plus file name), returned by processBatch even
	 * when the file could not be opened.
	 */
	String screamerReportDest = null;
	private static final String INPUT_FILE_TYPE = "InputFile";
	private static final String OUTPUT_FILE_TYPE = "Output";

	/**
	 * Runs the whole report for one window and returns the report path. Any exception is logged,
	 * not thrown, and the writer is still flushed and closed.
	 */
	public String processBatch(String startDate, String endDate) {

		logger.info("In Process Batch(-)");
		serviceLocator = ServiceLocator.getInstance();
		fromDate = startDate;
		toDate = endDate;
		
		try {
			// Both DAO fields must be set before the section fetches: getInprogAndLongRunBatchJobs
			// uses quartzJobInstcDao without looking it up again.
			quartzJobInstcDao = (QuartzJobInstanceDao) serviceLocator.getEJB("com.minozo.epwf.services.dao.QuartzJobInstanceDao");
			batchTransactionDao = (BatchTransactionDao) serviceLocator.getEJB("com.minozo.epwf.services.dao.BatchTransactionDao");
		    File folder = new File(MiscUtils.getApplicationProperty("FalloutReport", "InputFileDirLocation"));
			// Sets reportWriter as a side effect; the returned value is not used here, so the null
			// check below is what detects a failed open.
			createBatchAndFileScreamerFile();
			
			if (reportWriter != null) {

				createReportPage();

				// get Failed Batch Jobs From batch Transaction Table
				getFailedAndInprogressBatchJobs(startDate, endDate);

				// write the Failed Batch Jobs Report in to report file.
				writeBatchAndFileReportData();

				// get Inprogress And Long Running Batch Jobs From Quartz
				// JobInstance Table
				getInprogAndLongRunBatchJobs(startDate, endDate);

				// write the Inprogress And Long Running Batch Jobs Report in to
				// report file.
				writeBatchAndFileReportData();

				// get Manually triggered Batch Jobs From Quartz JobInstance
				// Table
				getManuallyTriggeredBatches(startDate, endDate);

				// write the Manually triggered Batches in to report file.
				writeBatchAndFileReportData();

				// The two file sections share this inner try, so a failure in either skips the
				// remaining file writes but still lets the closing tags be written.
				try {
					Calendar startDateCal = Calendar.getInstance();
					Calendar endDateCal = Calendar.getInstance();
					String notProcessedFileExt = MiscUtils.getApplicationProperty("FalloutReport", "NotProcessedFileExtensions");
					String emptyAndRejectedFileExt = MiscUtils.getApplicationProperty("FalloutReport", "EmptyAndRejectedFileExtensions");
					// The flagged-files section is built and written only when the configured
					// input location is an existing directory; otherwise its slot stays null and
					// the writer skips it.
					if (folder.isDirectory()) {
						DateFormat formatter = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
						// Parsing failures (for example a date not in MM-dd-yyyy HH:mm:ss) jump to
						// the inner catch and drop both file sections.
						startDateCal.setTime(formatter.parse(startDate));
						endDateCal.setTime(formatter.parse(endDate));
						// Starting at 0 gives the flagged-file rows keys 0, 1, 2… across the whole
						// tree; the final count returned by the walk is not needed here.
						long count = 0;
						notProcessedRejectedAndEmptyFileMap = new LinkedHashMap<Long, HashMap<String, String>>();
						parseFileDirectroy(folder, notProcessedFileExt, emptyAndRejectedFileExt, startDateCal, endDateCal, count);
						// write the NotProcessed and Empty,Rejected files in to
						// report file.
						writeBatchAndFileReportData();
					}

					// collect and write the missing files in to report file.
					getMissingFilesReport(startDateCal, endDateCal);

					// Writes the missing-files section that getMissingFilesReport left in
					// missingFilesMap, possibly with a header and an empty table if no pattern
					// fell short.
					writeBatchAndFileReportData();

				} catch (Exception e) {
					logger.error("Exception Occured while Preparing Screamer Fallout Report : ", e);
				}

				// Closes the paragraph, body and html elements opened by createReportPage.
				reportWriter.write("</p></body></html>");

			}

		} catch (Exception e) {
			logger.error("Exception Occured while Preparing Fallout Report : ", e);
		} finally {

			// Flushing and closing here keeps the file complete even when a section threw.
			try {
				if (reportWriter != null) {
					reportWriter.flush();
					reportWriter.close();
				}
			} catch (IOException e) {
				logger.info("Unable to close bufferedWriter Object : ", e);
			}

		}

		return screamerReportDest;
	}

	/**
	 * Opens the report file for writing, replacing any earlier content (append is false). The
	 * destination property and file name are joined without a separator, so the folder value must
	 * end with one.
	 */
	private BufferedWriter createBatchAndFileScreamerFile() {
		File screamerReportFile = null;
		try {
			String epwfReportFileDestLoc = MiscUtils.getApplicationProperty("FalloutReport", "falloutDestinationLocation");
			String screamerReportFileName = MiscUtils.getApplicationProperty("FalloutReport", "ScreamerReportFileName");
			screamerReportDest = epwfReportFileDestLoc + screamerReportFileName;
			screamerReportFile = new File(screamerReportDest);
			reportWriter = new BufferedWriter(new FileWriter(screamerReportFile, false));

		} catch (IOException e) {
			logger.error("Unable to create file", e);
			// On failure reportWriter stays null, which makes processBatch skip every section and
			// return the path of a file that was not written.
			return null;
		}
		return reportWriter;
	}

	/**
	 * Writes the page prologue: a title banner and the CSS for the tables and row classes used by
	 * the sections.
	 */
	private void createReportPage() {

		StringBuffer emailBody = null;

		try {
			if (reportWriter != null) {

				emailBody = new StringBuffer();
				emailBody.append("<html><header><center><div id=\"header\"><p><b>Daily Batch Report "
						+ "Screamer</b></p></div></center></header><head><style><style>table {font-family: verdana,arial,sans-serif;"
						+ "font-size:11px;color:#333333;border-width: 1px;border-color: #666666;border-collapse: collapse;}");
				emailBody.append("table th {border-width: 1px;padding: 3px;border-style: solid;border-color: #666666;"
						+ "background-color: #65A01F; color:white;}");
				emailBody
						.append("table td {border-width: 0px;padding: 8px;border-style: solid;border-color: #DEDEDE;font-family: Arial, Helvetica, sans-serif;font-size: 72%;}");

				emailBody
						.append("#header {background: #65A01F;display: block;border-collapse: collapse"
								+ "border-bottom: 2px #ffffff;border-left: solid 1px #ffffff;border-right: solid 1px #ffffff;"
								+ "border-top: solid 2px #ffffff;font:  normal 150% 'Times New Roman', Times, serif;letter-spacing: 0.05em;"
								+ " margin: 0;padding: 5px 10px 10px 50px;font-family: Arial, Helvetica, sans-serif;color: white;}");

				// Row classes used by the sections: failed, inprogress and rejectedAndEmpty all
				// get a red background, while trStyle rows are grey.
				emailBody
						.append("tr.failed{background-color:#FF0000; }tr.inprogress{background-color:#FF0000; }tr.trStyle{background-color:#DEDEDE;}"
								+ "tr.rejectedAndEmpty{background-color:#FF0000; }");
				emailBody.append("</style>");
				emailBody.append("</head>");
				emailBody.append("<body><p>");
				reportWriter.write(emailBody.toString());
				reportWriter.flush();
			}

		} catch (IOException e) {
			logger.info("Unable to write to Screamer Report file : ", e);
			return;
		}
	}

	/**
	 * Writes exactly one section, the first non-null slot in the chain below, then sets that slot
	 * to null so the next call reaches the following one. The header is always written in the
	 * finally block; the body rows follow with a closing table tag unless the section threw, in
	 * which case the header alone is closed.
	 */
	private void writeBatchAndFileReportData() {

		StringBuffer tableHeader = new StringBuffer();
		StringBuffer body = new StringBuffer();
		String newLine = "<br/>";
		try {

			if (failedData != null) {

				String cssClass = null;
				try {
					tableHeader
							.append("<b><div style=\"font-family: Arial, Helvetica, sans-serif;font-size: 100%;color:#088642;\">"
									+ "Failed Batches Form  Batch Transaction Table ("
									+ fromDate
									+ " - "
									+ toDate
									+ ")</div><hr></b>");
					tableHeader.append("<table>");
					tableHeader
							.append("<tr><th><b>Batch Transaction Type</b></th><th><b>Batch Status</b></th><th><b>Record Count</b></th><th>"
									+ "<b>Dollor Amount</b></th><th><b>Vendor Code</b></th><th><b>Start Time</b></th><th><b>End Time</b></th></tr>");
					// The line break sits inside the table element, ahead of the rows.
					tableHeader.append(newLine);

					// An empty map still produces a header and an empty table, which is how a
					// section with no results appears.
					if (!failedData.isEmpty()) {
						for (Long recIndex : failedData.keySet()) {
							String batchTransactionType = (String) failedData.get(recIndex).get("batchTransactionType");
							String batchStatus = (String) failedData.get(recIndex).get("batchStatus");
							BigDecimal recordCount = (BigDecimal) failedData.get(recIndex).get("recordCount");
							BigDecimal dollorAmount = (BigDecimal) failedData.get(recIndex).get("dollorAmount");
							String vendorCd = (String) failedData.get(recIndex).get("vendorCd");
							Timestamp StartTime = (Timestamp) failedData.get(recIndex).get("StartTime");
							Timestamp endtime = (Timestamp) failedData.get(recIndex).get("EndTime");
							// Only the exact status "Failed" gets the failed class; any other
							// status, such as an in-progress one, gets inprogress.
							if ("Failed".equals(batchStatus)) {
								cssClass = "class='failed'";
							} else {
								cssClass = "class='inprogress'";
							}

							body.append("<tr " + cssClass + "><td>" + batchTransactionType + "</td><td>" + batchStatus + "</td><td>"
									+ recordCount + "</td>" + "<td>" + dollorAmount + "</td><td>" + vendorCd + "</td><td>"
									+ StartTime + "</td><td>" + endtime + "</td></tr>");

						}
					}

					failedData = null;

				} catch (Exception e) {
					// On a row-building error the header is closed here and body is set to null,
					// so the finally block writes an empty table instead of partial rows.
					logger.info("Exception Occured while processing Report Data : ", e);
					failedData = null;
					tableHeader.append("</table>");
					body = null;
				}

			} else if (pendingOrLongRunningData != null) {

				String cssClass = null;
				try {

					tableHeader.append("<br></br>");
					tableHeader
							.append("<b><div style=\"font-family: Arial, Helvetica, sans-serif;font-size: 100%;color:#088642;\">"
									+ "InProgress/Long Running Batches From Quartz Instance Table ("
									+ fromDate
									+ " - "
									+ toDate
									+ ")</div><hr></b>");
					tableHeader.append("<table>");
					tableHeader
							.append("<tr><th><b>jobId</b></th><th><b>Job Name</b></th><th><b>Job Next Start Time</b></th><th><b>Start Time</b></th>"
									+ "<th><b>End Time</b></th></tr>");
					tableHeader.append(newLine);

					if (!pendingOrLongRunningData.isEmpty()) {
						for (Long recIndex : pendingOrLongRunningData.keySet()) {

							String jobName = (String) pendingOrLongRunningData.get(recIndex).get("jobName");
							BigDecimal jobId = (BigDecimal) pendingOrLongRunningData.get(recIndex).get("jobId");
							// the next start time is stored as a Timestamp
							Object nextStartTime = pendingOrLongRunningData.get(recIndex).get("jobNextStartTime");
							// A missing next start time is shown as an empty cell rather than the
							// text "null".
							String nextRunTime = nextStartTime != null ? nextStartTime.toString() : null;
							nextRunTime = nextRunTime != null ? nextRunTime : "";
							Timestamp StartTime = (Timestamp) pendingOrLongRunningData.get(recIndex).get("StartTime");
							Timestamp endtime = (Timestamp) pendingOrLongRunningData.get(recIndex).get("EndTime");
							logger.info(jobId + " " + jobName + " " + nextRunTime + " " + StartTime + " " + endtime);

							// After the substitution above nextRunTime is never null, so the class
							// depends only on the end time: a row with an end time is marked
							// inprogress and one without is marked failed.
							if (nextRunTime != null && endtime != null) {
								cssClass = "class='inprogress'";
							} else {

								cssClass = "class='failed'";
							}

							// A row with a null StartTime shows an empty start time cell.
							body.append("<tr " + cssClass + "><td>" + jobId + "</td><td>" + jobName + "</td><td>" + nextRunTime
									+ "</td><td>" + (StartTime != null ? new Date(StartTime.getTime()) : "") + "</td>" + "<td>" + endtime + "</td></tr>");
						}
					}
					pendingOrLongRunningData = null;

				} catch (Exception e) {
					logger.info("Exception Occured while processing Report Data : ", e);
					pendingOrLongRunningData = null;
					tableHeader.append("</table>");
					body = null;
				}

			} else if (manTrigBatches != null) {

				try {

					tableHeader.append("<br></br>");
					tableHeader.append("<b><div style=\"font-family: Arial, Helvetica, sans-serif;font-size: 100%;color:#088642;\">"
							+ "Manually triggered batches(" + fromDate + " - " + toDate + ")</div><hr></b>");
					tableHeader.append("<table>");
					tableHeader
							.append("<tr><th><b>Batch Name</b></th><th><b>Batch Triggered By</b></th><th><b>Start Time</b></th><th><b>End Time</b></th></tr>");

					tableHeader.append(newLine);

					if (!manTrigBatches.isEmpty()) {

						for (Long recIndex : manTrigBatches.keySet()) {

							String batchName = (String) manTrigBatches.get(recIndex).get("batchName");
							String triggeredBy = (String) manTrigBatches.get(recIndex).get("triggeredBy");
							Timestamp startTime = (Timestamp) manTrigBatches.get(recIndex).get("startTime");
							Timestamp endTime = (Timestamp) manTrigBatches.get(recIndex).get("endTime");
							logger.info("batchName : " + batchName + " Batch Triggered By" + triggeredBy);

							// Rows lacking a batch name or a trigger user are left out of the
							// table.
							if (batchName != null && triggeredBy != null) {
								body.append("<tr class='trStyle'><td>" + batchName + "</td><td>" + triggeredBy + "</td><td>"
										+ startTime + "</td><td>" + endTime + "</td></tr>");
							}
						}
					}
					manTrigBatches = null;

				} catch (Exception e) {
					logger.info("Exception Occured while processing Report Data : ", e);
					manTrigBatches = null;
					tableHeader.append("</table>");
					body = null;
				}

			} else if (notProcessedRejectedAndEmptyFileMap != null) {

				try {

					tableHeader.append("<br></br>");
					tableHeader
							.append("<b><div style=\"font-family: Arial, Helvetica, sans-serif;font-size: 100%;color:#088642;\">"
									+ "Potential file processing issues(" + fromDate + " - " + toDate + ")</div><hr></b>");
					tableHeader.append("<table>");
					tableHeader.append("<tr><th><b>File Created Date</b></th><th><b>File Path</b></th>");
					tableHeader.append("<th><b>File Name</b></th><th><b>File Size(Bytes)</b></th></tr>");
					tableHeader.append(newLine);
					if (!notProcessedRejectedAndEmptyFileMap.isEmpty()) {
						for (Long recIndex : notProcessedRejectedAndEmptyFileMap.keySet()) {
							logger.info("RcordIndex While writing: " + recIndex);
							// Row class comes from the trStyle value set in buildFileDetails; a
							// row that got no trStyle entry is written with the class text "null".
							body.append(

							"<tr class='" + notProcessedRejectedAndEmptyFileMap.get(recIndex).get("trStyle") + "'><td>"
									+ notProcessedRejectedAndEmptyFileMap.get(recIndex).get("fileCreatedDate") + "</td><td>"
									+ notProcessedRejectedAndEmptyFileMap.get(recIndex).get("filepath") + "</td><td>"
									+ notProcessedRejectedAndEmptyFileMap.get(recIndex).get("fileNm") + "</td><td>"
									+ notProcessedRejectedAndEmptyFileMap.get(recIndex).get("sizeOfFile") + "</td></tr>");

						}
					}
					notProcessedRejectedAndEmptyFileMap = null;

				} catch (Exception e) {
					logger.info("Exception Occured while processing Report Data : ", e);
					notProcessedRejectedAndEmptyFileMap = null;
					tableHeader.append("</table>");
					body = null;
				}

			} else if (missingFilesMap != null) {

				try {

					tableHeader.append("<br></br>");
					tableHeader.append("<b><div style=\"font-family: Arial, Helvetica, sans-serif;font-size: 100%;color:#088642;\">"
							+ "Missing Files(" + fromDate + " - " + toDate + ")</div><hr></b>");
					tableHeader.append("<table>");
					tableHeader.append("<tr><th><b>File Pattern</b></th><th><b>File Type(Input/Output)</b></th>");
					tableHeader.append("<th><b>Expected File Count</b></th><th><b>Actual File Count</b></th></tr>");
					tableHeader.append(newLine);
					if (!missingFilesMap.isEmpty()) {
						for (Long index : missingFilesMap.keySet()) {

							// Every missing-file row carries the rejectedAndEmpty class, so all of
							// them render red.
							body.append(

							"<tr class='" + missingFilesMap.get(index).get("trStyle") + "'><td>"
									+ missingFilesMap.get(index).get("filePattern") + "</td><td>"
									+ missingFilesMap.get(index).get("fileStatus") + "</td><td>"
									+ missingFilesMap.get(index).get("expectedCount") + "</td><td>"
									+ missingFilesMap.get(index).get("actualCount") + "</td></tr>");

						}
					}

					missingFilesMap = null;

				} catch (Exception e) {
					logger.info("Exception Occured while processing Report Data : ", e);
					missingFilesMap = null;
					tableHeader.append("</table>");
					body = null;
				}

			}
		} catch (Exception e) {
			logger.info("Exception Occured while processing Report Data : ", e);

		} finally {

			try {
				// A null body marks a section that failed while building rows; its header already
				// ends with a closing table tag.
				if (body == null) {
					reportWriter.write(tableHeader.toString());
				} else {
					reportWriter.write(tableHeader.toString());
					// The closing table tag is appended to the body here, not in the header, so
					// the rows land inside the table.
					body.append("</table>");
					reportWriter.write(body.toString());
				}
			} catch (Exception e) {
				logger.info("Unable to write date in to reporting file :", e);
			}
		}
	}

	/**
	 * Walks a directory tree depth first, letting buildFileDetails add qualifying files of each
	 * directory to notProcessedRejectedAndEmptyFileMap. The running count is passed in and
	 * returned so keys keep increasing across directories; for example, 2 rows in the root and 1
	 * in a subfolder get keys 0, 1 and 2 rather than colliding at 0. A null or non-directory
	 * argument returns the count unchanged.
	 */
	private long parseFileDirectroy(File dirFile, String notProcessedFileExt, String emptyAndRejectedFileExt, Calendar startDate,
			Calendar endDate, long count) throws Exception {

		File[] subDirsfiles = null;
		if (dirFile != null && dirFile.isDirectory()) {
			// The current directory's own files are handled before its subdirectories.
			count = buildFileDetails(dirFile, notProcessedFileExt, emptyAndRejectedFileExt, startDate, endDate, count);
		} else {
			return count;
		}
		FileFilter directoryFilter = new FileFilter() {
			public boolean accept(File file) {
				return file.isDirectory();
			}
		};
		// Only subdirectories are listed here, since the files were already handled by
		// buildFileDetails; a null listing from an unreadable directory ends the walk at this
		// level.
		subDirsfiles = dirFile.listFiles(directoryFilter);
		if (subDirsfiles == null || subDirsfiles.length <= 0) {
			return count;
		} else {
			for (int i = 0; i < subDirsfiles.length; i++) {
				count = parseFileDirectroy(subDirsfiles[i], notProcessedFileExt, emptyAndRejectedFileExt, startDate, endDate, count);
			}
		}
		return count;
	}

	/**
	 * Loads failed and in-progress batch transactions for the window into failedData, keyed 0, 1,
	 * 2… in query order, and returns that same map. Any Throwable is logged and leaves an empty
	 * map, so the writer still prints the section header.
	 */
	public LinkedHashMap<Long, HashMap> getFailedAndInprogressBatchJobs(String startDate, String endDate) {

		failedData = new LinkedHashMap<Long, HashMap>();
		HashMap data = null;
		try {
			batchTransactionDao = (BatchTransactionDao) serviceLocator.getEJB("com.minozo.epwf.services.dao.BatchTransactionDao");
			batchTransDetails = batchTransactionDao.getFailedAndInprogressBatchTransactionsBetweenDates(startDate, endDate);

			if (batchTransDetails != null && !batchTransDetails.isEmpty()) {
				long count = 0;
				for (Object[] batchTransRecord : batchTransDetails) {
					logger.info((String) batchTransRecord[0] + " " + (String) batchTransRecord[1]);
					data = new HashMap();
					// Column order of the query result: status, transaction type, record count,
					// dollar amount, vendor code, start time, end time.
					data.put("batchStatus", (String) batchTransRecord[0]);
					data.put("batchTransactionType", (String) batchTransRecord[1]);
					data.put("recordCount", (BigDecimal) batchTransRecord[2]);
					data.put("dollorAmount", (BigDecimal) batchTransRecord[3]);
					data.put("vendorCd", (String) batchTransRecord[4]);
					data.put("StartTime", (Timestamp) batchTransRecord[5]);
					data.put("EndTime", (Timestamp) batchTransRecord[6]);
					failedData.put(count, data);
					count++;
				}
			}
		} catch (Throwable e) {
			logger.error("Failed to get Failed BatchJobs", e);
			failedData = new LinkedHashMap<Long, HashMap>();
		}

		return failedData;
	}

	/**
	 * Loads pending or long-running Quartz job instances for the window into
	 * pendingOrLongRunningData, keyed in result order. It uses quartzJobInstcDao as set by
	 * processBatch, and any Throwable leaves an empty map.
	 */
	public LinkedHashMap<Long, HashMap> getInprogAndLongRunBatchJobs(String startDate, String endDate) {

		pendingOrLongRunningData = new LinkedHashMap<Long, HashMap>();
		HashMap data = null;

		try {
			qrtzInstcData = quartzJobInstcDao.getPendingORLongRunningJobInstcDetailsforSysdate(startDate, endDate);
			if (qrtzInstcData != null && !qrtzInstcData.isEmpty()) {
				long count = 0;
				for (Object[] quartzRecord : qrtzInstcData) {
					data = new HashMap();
					data.put("jobName", (String) quartzRecord[0]);
					data.put("jobId", (BigDecimal) quartzRecord[1]);
					data.put("StartTime", (Timestamp) quartzRecord[2]);
					data.put("EndTime", (Timestamp) quartzRecord[3]);
					// Result columns are job name, job id, start, end and next start time, in that
					// order.
					data.put("jobNextStartTime", (Timestamp) quartzRecord[4]);
					pendingOrLongRunningData.put(count, data);
					count++;
				}
				logger.info("InprogAndLongRunBatchJobs size " + pendingOrLongRunningData.size() + "InprogAndLongRunBatchJobs data: "
						+ pendingOrLongRunningData.toString());
			}
		} catch (Throwable e) {
			logger.error("Failed to  get Inprogress And Long Running BatchJobs", e);
			pendingOrLongRunningData = new LinkedHashMap<Long, HashMap>();

		}

		return pendingOrLongRunningData;
	}

	/**
	 * Loads manually triggered batches for the window through a freshly looked-up DAO. A TreeMap
	 * keyed by a running counter keeps the rows in query order, and an exception leaves an empty
	 * map so the section still prints.
	 */
	public TreeMap<Long, Map> getManuallyTriggeredBatches(String startDate, String endDate) {

		List<Object[]> batchRecs = null;
		Object[] batchRec = null;
		Map batchValueRecs = null;
		QuartzJobInstanceDao qurtzInstDao = null;
		manTrigBatches = new TreeMap<Long, Map>();
		long i = 0;
		try {
			qurtzInstDao = (QuartzJobInstanceDao) serviceLocator.getEJB("com.minozo.epwf.services.dao.QuartzJobInstanceDao");
			batchRecs = qurtzInstDao.getManuallyTriggeredBatches(startDate, endDate);

			if (batchRecs != null && !batchRecs.isEmpty()) {
				for (Iterator iterator = batchRecs.iterator(); iterator.hasNext();) {
					batchRec = (Object[]) iterator.next();

					batchValueRecs = new LinkedHashMap();
					batchValueRecs.put("batchName", (String) batchRec[0]);
					batchValueRecs.put("triggeredBy", (String) batchRec[1]);
					batchValueRecs.put("startTime", (Timestamp) batchRec[2]);
					batchValueRecs.put("endTime", (Timestamp) batchRec[3]);
					logger.info("Record : " + (String) batchRec[0] + " " + (String) batchRec[1]);
					manTrigBatches.put(i, batchValueRecs);
					i++;
				}
			}

		} catch (Exception e) {
			logger.error("Exception occured while getting manuaalyTriggered Batches", e);
			manTrigBatches = new TreeMap<Long, Map>();
		}

		return manTrigBatches;
	}

	/**
	 * Scans one directory's matching files and appends rows to
	 * notProcessedRejectedAndEmptyFileMap, starting keys at count and returning the next free key.
	 * A file qualifies only if it was modified strictly inside the window, has a fallout config
	 * for its name and is larger than that config's minimum size.
	 */
	public long buildFileDetails(File file, String notProcessedFileExt, String emptyAndRejectedFileExt, Calendar startDateCal,
			Calendar endDateCal, long count) throws Exception {

		WildcardFilenameFilter fileFilter = null;
		long sizeOfFile = 0;
		File[] listOfFilesInDir = null;
		String fileNm = null;
		String fileCreatedDate = null;
		String filepath = null;
		String fileExtension = null;
		List<String> fileRecords = null;
		// One filter covers both extension lists joined with a comma; the two lists are told apart
		// again further down.
		fileFilter = new WildcardFilenameFilter(notProcessedFileExt + "," + emptyAndRejectedFileExt);
		listOfFilesInDir = file.listFiles(fileFilter);

		HashMap<String, String> dataMap = null;
		String overDueMins = MiscUtils.getApplicationProperty("FalloutReport", "OverdueMinsForFiles");
		String filesNeedAttention = MiscUtils.getApplicationProperty("FalloutReport", "FilesNeedAttention");

		if (listOfFilesInDir != null && listOfFilesInDir.length > 0) {
			Calendar fileLastModifiedCal = Calendar.getInstance();
			for (int i = 0; i < listOfFilesInDir.length; i++) {
				dataMap = new HashMap<String, String>();
				// The extension runs from the first dot to the end of the name, so
				// "feed.part.EMPTY" gives ".part.EMPTY".
				int separatorIndex = listOfFilesInDir[i].getName().indexOf(".");
				fileLastModifiedCal.setTimeInMillis((listOfFilesInDir[i].lastModified()));
				fileLastModifiedCal.getTime();
				fileExtension = listOfFilesInDir[i].getName().substring(separatorIndex);

				// Both bounds are exclusive: a file modified exactly at the start or end time is
				// skipped.
				if (listOfFilesInDir[i].lastModified() > startDateCal.getTimeInMillis()
						&& listOfFilesInDir[i].lastModified() < endDateCal.getTimeInMillis()) {

					sizeOfFile = listOfFilesInDir[i].length();
					fileNm = listOfFilesInDir[i].getName();
					fileCreatedDate = new SimpleDateFormat("yyyy MMM dd HH:mm:ss").format(fileLastModifiedCal.getTime());

					FalloutReportConfigCache falloutReportConfigCache = FalloutReportConfigCache.getInstance();
					// The config is looked up by file name under the "Potential file processing
					// issues" section label; files without a config are not reported.
					FalloutReportConfig falloutReportConfig = falloutReportConfigCache.getFalloutReportConfig(fileNm,
							"Potential file processing issues");
					if (falloutReportConfig != null) {

						// Strictly greater: a file whose size equals the threshold is left out.
						if (falloutReportConfig.getMinFileSizeThreshold() < sizeOfFile) {

							filepath = listOfFilesInDir[i].getParent();
							dataMap.put("fileNm", fileNm);
							dataMap.put("fileCreatedDate", fileCreatedDate);
							dataMap.put("filepath", filepath);
							dataMap.put("sizeOfFile", String.valueOf(sizeOfFile));

							// This is a substring test on the raw property text, so an extension
							// counts as not processed whenever it appears anywhere in that value.
							if (notProcessedFileExt.contains(fileExtension)) {

								// A not-processed file is reported only once it is at least the
								// overdue number of minutes old; newer ones are skipped without a
								// row.
								if (isNotProcessedFile(fileLastModifiedCal, overDueMins)) {
									// The leading dot is dropped before matching against the
									// attention list; a match turns the row red, otherwise it is
									// grey.
									if (filesNeedAttention != null && filesNeedAttention.contains(fileExtension.substring(1))) {
										dataMap.put("trStyle", "rejectedAndEmpty");
									}

									else {
										dataMap.put("trStyle", "trStyle");
									}
									notProcessedRejectedAndEmptyFileMap.put(count, dataMap);
									count++;

								}
							} else {
								// A REJECTED file with more than 2 records is highlighted; with 2
								// or fewer it is grey. With the multi-dot example above,
								// ".part.EMPTY" becomes "part.EMPTY" and matches neither branch.
								if (fileExtension != null && (fileExtension.substring(1).equalsIgnoreCase("REJECTED"))) {
									fileRecords = FileProcessUtil.getFileRecords(listOfFilesInDir[i]);
									if (fileRecords.size() > 2) {
										dataMap.put("trStyle", "rejectedAndEmpty");
									} else {
										dataMap.put("trStyle", "trStyle");
									}

								} else if (fileExtension != null && (fileExtension.substring(1).equalsIgnoreCase("EMPTY"))) {
									fileRecords = FileProcessUtil.getFileRecords(listOfFilesInDir[i]);
									// An EMPTY file is highlighted once it has more than 1 record;
									// 0 or 1 records stay grey.
									if (fileRecords.size() > 1) {
										dataMap.put("trStyle", "rejectedAndEmpty");
									} else {
										dataMap.put("trStyle", "trStyle");
									}

								}
								// Every file in this branch is recorded, including ones matching
								// neither REJECTED nor EMPTY, which get no trStyle entry.
								notProcessedRejectedAndEmptyFileMap.put(count, dataMap);
								count++;
							}
						}
					}
				}
			}
		}
		return count;
	}

	/**
	 * Returns true when the file is at least overDueMins old. Example: with 30 minutes and a
	 * current time of 10:00 the cutoff is 09:30, so a file modified at 09:20 counts and one at
	 * 09:45 does not.
	 */
	private boolean isNotProcessedFile(Calendar fileLastModifiedCal, String overDueMins) throws Exception {

		Calendar currentDateTime = Calendar.getInstance();
		// A null or non-numeric property makes Integer.valueOf throw; the exception passes up
		// through the directory walk to processBatch's inner catch and drops the file sections.
		currentDateTime.add(Calendar.MINUTE, -Integer.valueOf(overDueMins));
		if (fileLastModifiedCal.getTimeInMillis() <= currentDateTime.getTimeInMillis()) {
			return true;
		}
		return false;
	}

	/**
	 * Compares configured expected file counts with actual counts in the window and records a row
	 * for each pattern that falls short. The result goes into missingFilesMap for the writer; an
	 * exception inside the loop is logged and keeps the rows built so far.
	 */
	private void getMissingFilesReport(Calendar startDateCal, Calendar endDateCal) {

		String filesPropVal = MiscUtils.getApplicationProperty("FilesCountReport", "FilePattern_Count_And_Type");
		int requiredCount = 0;
		int actualCount = 0;
		File directory = null;
		// The property holds entries such as "abc:3:Input;xyz:2:Output": pattern, expected count
		// and type, separated by colons.
		String[] filePatternCountAndTypeArr = filesPropVal.split(";");
		String[] fileAttrs = null;
		String filePattern = null;
		String fileType = null;
		long counter = 0L;
		HashMap<String, String> filesMap = null;
		missingFilesMap = new LinkedHashMap<Long, HashMap<String, String>>();

		try {
			if (filePatternCountAndTypeArr != null && filePatternCountAndTypeArr.length > 0) {

				for (int i = 0; i < filePatternCountAndTypeArr.length; i++) {

					// each entry is pattern:count:type
					fileAttrs = filePatternCountAndTypeArr[i].split(":");
					// Entries with fewer than three parts are ignored.
					if (fileAttrs != null && fileAttrs.length > 2) {
						filePattern = fileAttrs[0];
						requiredCount = Integer.valueOf(fileAttrs[1]);
						fileType = fileAttrs[2];

						// Output files are counted in the output folder and then in the archive
						// folder. The first count is passed on as the starting total, so 1 plus 2
						// matches gives 3.
						if (OUTPUT_FILE_TYPE.equalsIgnoreCase(fileType)) {

							directory = new File(MiscUtils.getApplicationProperty("FilesCountReport", "OutputFilesDirectory"));
							actualCount = getFileCountForThePatternFromParentDirectory(directory, filePattern, startDateCal,
									endDateCal, 0);

							directory = new File(MiscUtils.getApplicationProperty("FilesCountReport", "ArchivesFilesDirectory"));
							actualCount = getFileCountForThePatternFromParentDirectory(directory, filePattern, startDateCal,
									endDateCal, actualCount);
						} else if (INPUT_FILE_TYPE.equalsIgnoreCase(fileType)) {

							// Input files are counted in the input folder only, starting from 0.
							directory = new File(MiscUtils.getApplicationProperty("FilesCountReport", "InputFilesDirectory"));
							actualCount = getFileCountForThePatternFromParentDirectory(directory, filePattern, startDateCal,
									endDateCal, 0);
							logger.info("actualCount: " + actualCount);
						}

						// Only shortfalls are reported. For "abc:3:Input" with one match in the
						// window, the row shows expected 3 and actual 1; two or more matches out
						// of three still add a row, while three or more add none.
						if (requiredCount > actualCount) {
							filesMap = new HashMap<String, String>();
							filesMap.put("trStyle", "rejectedAndEmpty");
							filesMap.put("filePattern", filePattern);
							filesMap.put("fileStatus", fileType);
							filesMap.put("expectedCount", String.valueOf(requiredCount));
							filesMap.put("actualCount", String.valueOf(actualCount));
							missingFilesMap.put(counter, filesMap);
							counter++;
						}

					}
				}
			}

		} catch (Exception e) {

			logger.error("Exception occured while getting Missing files", e);
		}
	}

	/**
	 * Counts entries whose names start with filePattern and were modified strictly inside the
	 * window, in dirFile and every subdirectory below it. The total is threaded through aggCount
	 * so that sibling folders add up. A null directory, empty pattern or null bound returns
	 * aggCount unchanged.
	 */
	private static int getFileCountForThePatternFromParentDirectory(File dirFile, String filePattern, Calendar startDateCal,
			Calendar endDateCal, int aggCount) throws Exception {

		File[] listOfFilesInDir = null;
		File[] subDirsfiles = null;
		WildcardFilenameFilter fileFilter = null;

		if (dirFile != null && !MiscUtils.isStringNullOrEmpty(filePattern) && startDateCal != null && endDateCal != null) {

			// The trailing wildcard makes this a prefix match: pattern "abc" matches "abc",
			// "abc1.txt" and so on.
			fileFilter = new WildcardFilenameFilter(filePattern + "*");
			listOfFilesInDir = dirFile.listFiles(fileFilter);

			// The listing is iterated without a null check, so dirFile must be an existing,
			// readable directory.
			for (int i = 0; i < listOfFilesInDir.length; i++) {
				if (listOfFilesInDir[i].lastModified() > startDateCal.getTimeInMillis()
						&& listOfFilesInDir[i].lastModified() < endDateCal.getTimeInMillis()) {
					aggCount++;
				}
			}
		} else {
			return aggCount;
		}
		FileFilter directoryFilter = new FileFilter() {
			public boolean accept(File file) {
				return file.isDirectory();
			}
		};
		// Subfolders are listed separately so the recursion can add their counts to the same
		// running total.
		subDirsfiles = dirFile.listFiles(directoryFilter);
		if (subDirsfiles == null || subDirsfiles.length <= 0) {
			return aggCount;
		} else {
			for (int i = 0; i < subDirsfiles.length; i++) {
				aggCount = getFileCountForThePatternFromParentDirectory(subDirsfiles[i], filePattern, startDateCal, endDateCal, aggCount);
			}
		}
		return aggCount;
	}
}
