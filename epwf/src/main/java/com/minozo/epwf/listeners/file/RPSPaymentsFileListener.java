/*
 * Handles an incoming pipe-delimited recurring payments file. It checks the file, reads its lines
 * and validates their structure, then creates a batch transaction row. It validates and persists
 * each record against that batch id, and afterwards either marks the batch Loaded or Failed, or
 * deletes it when validation of the records fails. Whenever no exception reaches the outer catch
 * blocks, it writes a plain-text acknowledgement report with generateRPSAckFile and emails it as
 * an HTML table through sendAcknowledgementToRPS. It then writes an .ERROR file when skip or
 * failure reasons were recorded, and can hand a Loaded batch on to BatchPaymentRequestProcessor.
 * The uid field is set per file in reactToFile and reused by the alarms in
 * sendAcknowledgementToRPS.
 */
package com.minozo.epwf.listeners.file;

import com.minozo.epwf.batch.batchpayment.BatchPaymentRequestProcessor;
import com.minozo.epwf.batch.reports.FileProcessStatusReport;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.EPWFProcessDef;
import com.minozo.epwf.common.constants.EPWFConstants;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.DateUtil;
import com.minozo.epwf.common.utils.FileProcessUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.utils.NotificationProcessHelper;
import com.minozo.epwf.common.validations.ValidateRPSPaymentFile;
import com.minozo.epwf.model.BatchTransaction;
import com.minozo.epwf.services.dao.BatchPaymentRequestDAO;
import com.minozo.epwf.services.dao.BatchTransactionDao;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.listener.file.FileListener;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is used to receive RPS recurring Payments Records file. Then,
 * reads each line and persists the data as batch payment requests. This class
 * extends <code>com.minozo.mdw.listener.file.FileListener</code> to process the
 * incoming RPS Recurring Payments file. If exception occurs while creating
 * BatchTran record, then sends email notification. If an exception occurs
 * while creating any Payment Requests for a Payment inside the file, then this
 * class sends email notification with attached report file and skips to
 * processing remaining data.
 * 
 */

public class RPSPaymentsFileListener extends FileListener {

	private static final long serialVersionUID = 1L;

	private static Log log = LogFactory.getLog(RPSPaymentsFileListener.class);

	/**
	 * Set to "File Name:" plus the input file name at the start of each reactToFile call and read
	 * by the alarm calls in sendAcknowledgementToRPS, so it holds the name of the file most
	 * recently processed by this instance.
	 */
	String uid = null;

	/**
	 * This method processes a file placed at the input directory of the queue.
	 * This processes the Entries in the file Line by Line and adds using ejb to
	 * the Batch Payment Request Table.
	 * 
	 * @param file
	 *            Input File
	 */

	public void reactToFile(File file) {

		// The matching end log at the bottom is skipped when isValidFile fails, because that
		// branch returns before it, but it is written after every catch path.
		log.info(EPWFLogFormatter
				.formatFileListenerStart(
						EPWFProcessDef.BatchProcesses.RPSPaymentsFileProc
								.toString(),
						RPSPaymentsFileListener.class.getName(), file.getName()));

		// Only the part before the first dot is kept, so "a.b.txt" gives the base name "a" and the
		// error file "a.ERROR". A name with no dot is used whole.
		int separatorIndex = file.getName().indexOf(".");

		String fileNameOnly = separatorIndex < 0 ? file.getName() : file.getName().substring(0, separatorIndex);

		String filesLoc = file.getParent() + "/";

		String errorFileName = filesLoc + fileNameOnly + ".ERROR";

		String processName = EPWFProcessDef.BatchProcesses.RPSPaymentsFileProc
				.toString();

		// On an invalid file the method returns at once: no rename, alarm, acknowledgement or end
		// log happens here, whatever isValidFile itself does.
		if (!FileProcessUtil.isValidFile(file, processName)) {
			return;
		}

		// Used only as the subject of the email that carries the .ERROR attachment; the subject
		// below is used for structure and record validation failures.
		String emailSubjectForInvalidRecords = MiscUtils
				.getApplicationProperty(
						"Files.Reject.Notification",
						"email.subject.baddata");

		String emailSubjectForInvalidFile = MiscUtils
				.getApplicationProperty(
						"Files.Reject.Notification",
						"email.subject.badfile");

		uid = "File Name:" + file.getName();

		// Collects counts and skip or failure reasons filled in by the validator; its counts feed
		// the acknowledgement report and its reasons decide whether an .ERROR file is written.
		FileProcessStatusReport fileProcessStatusReport = new FileProcessStatusReport();
		fileProcessStatusReport.setInputFileName(file.getName());
		fileProcessStatusReport.setProcessName(processName);
		fileProcessStatusReport.setReportStartTimeAsNow();

		// Declared outside the try so that the trigger check near the end can read the final batch
		// status; batchTransRec stays null when the structure is invalid, which keeps the
		// processor from running.
		Long batchTransactionId = null;

		BatchTransaction batchTransRec = null;

		try {

			// Retrieve the File records in the list
			List<String> fileRecords = FileProcessUtil.getFileRecords(file);

			// Validate File Structure
			if (ValidateRPSPaymentFile.validateFileStructure(fileRecords,
					fileProcessStatusReport)) {

				// Structure validation has passed at this point, so the last line is read as the
				// trailer.
				String trailerRecord = fileRecords
						.get(fileRecords.size() - 1);

				String[] tokens = trailerRecord
						.split("\\|");

				int sizeOfTokens = tokens.length;

				// split takes a regex, hence the escaped pipe; "T|1500.00|x" gives tokens[1] =
				// "1500.00", while "T|" drops the trailing empty string, gives one token and so a
				// null total.
				String totalPmtAmt = (1 < sizeOfTokens) ? tokens[1]
						: null;

				log.info("File structure is valid");

				batchTransRec = ValidateRPSPaymentFile
						.buildBatchTransactionRecord(file.getName(),
								totalPmtAmt);

				// A failed lookup raises ServiceLocatorException, handled by the outer catch with
				// alarm 9000 and no acknowledgement.
				BatchTransactionDao batchTransactionDao = (BatchTransactionDao) ServiceLocator
						.getInstance()
						.getEJB(
						"com.minozo.epwf.services.dao.BatchTransactionDao");

				BatchPaymentRequestDAO batchPaymentRequestDao = (BatchPaymentRequestDAO) ServiceLocator
						.getInstance()
						.getEJB(
						"com.minozo.epwf.services.dao.BatchPaymentRequestDAO");

				// Create Batch Transaction record
				batchTransactionId = batchTransactionDao.createEntity(
						batchTransRec).getBatchTransactionId();

				// A null id skips all record processing and goes to the else branch, which rejects
				// the file; otherwise this id links every persisted request and every later status
				// update.
				if (batchTransactionId != null) {

					// The delete method takes a list of batch ids, so the single id is wrapped.
					List batchTransIdList = new ArrayList();

					batchTransIdList.add(batchTransactionId);

					log
							.info("Batch transaction record is created with batch transaction id :"
									+ batchTransactionId);
					// Failures here happen after the batch row exists, so these catches mark it
					// Failed instead of leaving it in its created state; failures before this
					// point go to the outer catches.
					try {
						// Validate record on Row by Row basis and persist
						// database
						if (!ValidateRPSPaymentFile.validateRecsAndPersist(
								fileRecords, file, fileProcessStatusReport,
								batchTransactionId)) {

							// When record validation fails, request rows for this batch id are
							// deleted before the batch row itself, so no request row is left
							// pointing at a removed batch.
							log.info("Invalid file received from RPS");

							batchPaymentRequestDao
									.deleteBatchPaymentRequestRecords(batchTransIdList);

							batchTransactionDao
									.deleteEntity(batchTransactionId);

							log
									.info("Deleted batch transaction record for batch transaction id"
											+ batchTransactionId);

							FileProcessUtil
									.renameFileToRejected(
											file,
											"9006");
							// Reads the first failure reason, so validateRecsAndPersist is
							// expected to record at least one reason whenever it returns false.
							AlarmLogger
									.sendEmailandLogAlarmForRPS(
											uid,
											processName,
											"File Received Has Incorrect File structure.  \n"
													+ fileProcessStatusReport
															.getFailureReasons()[0]
															.toString(),
											emailSubjectForInvalidFile,
											9006);

						} else {

							// The returned record replaces batchTransRec, and its Loaded status is
							// what later allows the processor to run; the count stored is the
							// number of records persisted, not the number read.
							batchTransRec = batchTransactionDao
									.updateBatchTransactionStatusAndBatchRecordCnt(
											batchTransactionId,
											EPWFReferenceDataConstants.BATCH_STATUS_CD.Loaded.name(),
											fileProcessStatusReport
													.getNbrOfRecsPersisted(),
											"EPWF_APP",
											batchTransRec
													.getBatchDeliveryDttm(),
											batchTransRec
													.getReceiptDeliveryDttm());

							log
									.info("Batch Transation status is updated to "
											+ EPWFReferenceDataConstants.BATCH_STATUS_CD.Loaded.name()
											+ " for batch transaction id "
											+ batchTransactionId
											+ " and record count updated.");

						}

					} catch (EPWFDAOException e) {

						// If the Failed update below throws EPWFDAOException itself, that
						// exception leaves this handler and is caught by the outer
						// EPWFDAOException catch instead.
						log
								.error(
										"Error occured while persisting/Updating/Retrieving records to/from database",
										e);

						fileProcessStatusReport
								.setfailureReasons("Exception occured while updating the batch transaction record status/record count with BatchTransactionId:"
										+ batchTransactionId);

						// Reassigning batchTransRec with the Failed status keeps the processor
						// trigger from firing later for this batch.
						batchTransRec = batchTransactionDao
								.updateBatchTransactionStatusAndBatchRecordCnt(
										batchTransactionId,
										EPWFReferenceDataConstants.BATCH_STATUS_CD.Failed.name(),
										fileProcessStatusReport
												.getNbrOfRecsPersisted(),
										"EPWF_APP",
										batchTransRec.getBatchDeliveryDttm(),
										batchTransRec.getReceiptDeliveryDttm());

						log
								.info("Invalid file received from RPS : EPWFDAOException");

						FileProcessUtil
								.renameFileToRejected(
										file,
										"9006");
						AlarmLogger
								.sendEmailandLogAlarm(
										uid,
										processName,
										"Exception occured while updating the batch transaction record status/record count with BatchTransactionId: "
												+ batchTransactionId,
										"Failed updating batch transaction record",
										9001);
						
					} catch (Exception e) {

						// Same recovery as the DAO case above, but the alarm goes through the RPS
						// variant with code 5116.
						log
								.error(
										"Exception occured while updating the batch transaction record status/record count with BatchTransactionId: "
												+ batchTransactionId, e);

						fileProcessStatusReport
								.setfailureReasons("Exception occured while updating the batch transaction record status/record count with batch Transaction Id:"
										+ batchTransactionId);

						batchTransRec = batchTransactionDao
								.updateBatchTransactionStatusAndBatchRecordCnt(
										batchTransactionId,
										EPWFReferenceDataConstants.BATCH_STATUS_CD.Failed.name(),
										fileProcessStatusReport
												.getNbrOfRecsPersisted(),
										"EPWF_APP",
										batchTransRec.getBatchDeliveryDttm(),
										batchTransRec.getReceiptDeliveryDttm());

						log
								.info("Invalid file received from RPS : Exception");

						FileProcessUtil
								.renameFileToRejected(
										file,
										"9006");
						AlarmLogger
								.sendEmailandLogAlarmForRPS(
										uid,
										processName,
										"Exception occured while updating the batch transaction record status/record count with batch Transaction Id: "
												+ batchTransactionId,
										"Failed updating batch transaction record",
										5116);

							}
				}

				else {

					// Reached when createEntity returns a record with no id; no request rows exist
					// yet, so only the file is rejected.
					FileProcessUtil
							.renameFileToRejected(
									file,
									"9006");
					AlarmLogger
							.sendEmailandLogAlarmForRPS(
									uid,
									processName,
									"Failed to create batch transaction record "
											+ "\n",
									"Failed processing RPS Recurring Payment file",
									5116);
				}
			} else {

				// No database rows are created on this path, yet the acknowledgement below is
				// still generated from the report's counts.
				log.info("Invalid file Structure");

				FileProcessUtil
						.renameFileToRejected(
								file,
								"9006");
				// alarm and warning to AIP
				AlarmLogger
						.sendEmailandLogAlarmForRPS(
								uid,
								processName,
								"File Received Has Incorrect File structure.  \n"
										+ fileProcessStatusReport
												.getFailureReasons()[0]
												.toString(),
								emailSubjectForInvalidFile,
								9006);
			}

			// Runs after every branch of the if/else above, including rejected files, because it
			// sits inside the outer try after them; generateRPSAckFile handles its own write
			// errors and still returns the path.
			String ackFile = generateRPSAckFile(file.getName(),
					fileProcessStatusReport.getNbrOfRecsRead(),
					fileProcessStatusReport.getNbrOfRecsPersisted(),
					fileProcessStatusReport.getNbrOfSuccessfulRecsLoaded(),
					fileProcessStatusReport.getNbrOfErredRecords());

			// Two lines are subtracted from the line count. For example, a 12-line file passes 10,
			// and the email subject reads SUCCESS only when exactly 10 records were persisted.
			sendAcknowledgementToRPS(ackFile,
					(fileRecords.size() - 2),
					fileProcessStatusReport, file);

			// Because && binds tighter than ||, this reads as "non-empty skip reasons or non-empty
			// failure reasons", and a null array on either side counts as empty.
			if (fileProcessStatusReport.getSkipReasons() != null
					&& fileProcessStatusReport.getSkipReasons().length > 0
					|| (fileProcessStatusReport.getFailureReasons() != null && fileProcessStatusReport
							.getFailureReasons().length > 0)) {

				// The same path as errorFileName. The name and end time are set before
				// generateErrorFile, and the file is written before the email below attaches it by
				// that path.
				fileProcessStatusReport.setBadFileName(filesLoc + fileNameOnly
						+ ".ERROR");
				fileProcessStatusReport.setReportEndTimeAsNow();
				fileProcessStatusReport.generateErrorFile();

				AlarmLogger
						.sendEmailWithAttachmentandLogAlarmForRPS(
								uid,
								processName,
								"Invalid records in the file.\nPlease refer to the .ERROR file which is attached for more details.",
								emailSubjectForInvalidRecords, errorFileName,
								5116);
			}

			// Boolean.valueOf is true only for "true" in any case; a missing or null property or
			// any other value leaves the processor untriggered.
			boolean isProgrammaticCallForProcessor = Boolean
					.valueOf(
							MiscUtils
									.getApplicationProperty(
											"RecurringPaymentBatchRecordProcess",
											"Trigger_Processor_From_FileListener"))
					.booleanValue();

			// Calling equalsIgnoreCase on the constant means a null status on the record simply
			// yields false.
			if (isProgrammaticCallForProcessor
					&& batchTransRec != null
					&& EPWFReferenceDataConstants.BATCH_STATUS_CD.Loaded.name().equalsIgnoreCase(
							batchTransRec.getBatchStatusCd())) {

				BatchPaymentRequestProcessor batchPaymentRequestProcessor = new BatchPaymentRequestProcessor();

				// Runs in the same thread before the end log; any exception it throws falls into
				// the outer catches below, which rename the input file to rejected.
				batchPaymentRequestProcessor.processBatch(batchTransRec);
			}

		} catch (ServiceLocatorException e) {

			// The outer catches skip the acknowledgement and the .ERROR file. Each one renames the
			// file with code 9006 but alarms with its own code: 9000 here, 9001 for DAO errors and
			// 5116 for anything else.
			log.error("Service Locator Exception", e);

			FileProcessUtil.renameFileToRejected(file,
					"9006");
			AlarmLogger
					.sendEmailandLogAlarm(
							uid,
							processName,
							"Failed to create batch transaction record :\nService Locator Exception",
							"Failed processing RPS Recurring Payment file",
							9000);

		} catch (EPWFDAOException e) {

			log
					.error(
							"Error occured while persisting/Updating/Retrieving records to/from database",
							e);

			FileProcessUtil.renameFileToRejected(file,
					"9006");
			AlarmLogger
					.sendEmailandLogAlarm(
							uid,
							processName,
							"Failed to create batch transaction record :\nError occured while persisting/Updating/Retrieving records to/from database",
							"Failed processing RPS Recurring Payment file",
							9001);
			
		} catch (Exception e) {

			log.error(
					"Exception occured while creating/updating Batch Transaction record",
					e);

			FileProcessUtil.renameFileToRejected(file,
					"9006");
			AlarmLogger
					.sendEmailandLogAlarmForRPS(
							uid,
							processName,
							"Exception occured while creating/persisting records",
							"Failed processing RPS Recurring Payment file",
							5116);
		}

		// Reached after the try or after any of its catches, but never after the early return on
		// an invalid file.
		log
				.info(EPWFLogFormatter
						.formatFileListenerEnd(
								EPWFProcessDef.BatchProcesses.RPSPaymentsFileProc
										.toString(),
								RPSPaymentsFileListener.class.getName(),
								file.getName()));

	}

	/**
	 * This method generates RPS recurring payment file acknowledgement file.
	 * 
	 * @return path of the acknowledgement file
	 */
	public String generateRPSAckFile(String rpsFileName, Long noOfLinesRead,
			Long noOfSucProcRec, Long noOfSucLoadedRec, Long noOfErrRec) {

		// Both the directory and the base file name come from configuration, and the report name
		// becomes base + formatted date + "_" + time + ".RPT", all placed under that directory.
		String rpsAckFileDestLoc = MiscUtils
				.getApplicationProperty(
						"RPSRecurringAckFile",
						"DestinationLocation");

		String rpsAckFileName = MiscUtils
				.getApplicationProperty(
						"RPSRecurringAckFile",
						"FileName");

		String currentDate = DateUtil.dateFormattoStringNoSeconds(new Date());

		rpsAckFileName = rpsAckFileName + currentDate
				+ "_" + DateUtil.getTime(new Date())
				+ ".RPT";

		log.info("rpsAckFileName " + rpsAckFileName);

		String rpsRecurringAckFile = rpsAckFileDestLoc + "/" + rpsAckFileName;

		log.info("rpsRecurringAckFile " + rpsRecurringAckFile);

		File rpsAckFile = null;
		FileWriter rpsAckFileWritter = null;
		BufferedWriter rpsAckFileBufferedWriter = null;

		try {

			rpsAckFile = new File(rpsRecurringAckFile);
			// FileWriter(File) truncates an existing file rather than appending to it, so a report
			// of the same name is overwritten.
			if (!rpsAckFile.exists()) {
				rpsAckFile.createNewFile();
			}

			rpsAckFileWritter = new FileWriter(rpsAckFile);
			rpsAckFileBufferedWriter = new BufferedWriter(rpsAckFileWritter);

			rpsAckFileBufferedWriter.write("===================================================================");
			rpsAckFileBufferedWriter.newLine();

			rpsAckFileBufferedWriter.write("Report for the process '"
					+ EPWFProcessDef.BatchProcesses.RPSPaymentsFileProc
							.toString() + "' started at " + new Date());
			rpsAckFileBufferedWriter.newLine();
			rpsAckFileBufferedWriter.write("===================================================================");
			rpsAckFileBufferedWriter.newLine();

			rpsAckFileBufferedWriter.write("Input File :");
			rpsAckFileBufferedWriter.write(rpsFileName);

			rpsAckFileBufferedWriter.newLine();
			rpsAckFileBufferedWriter.write("..............................");
			rpsAckFileBufferedWriter.newLine();

			// The counts are Long values joined into strings, so a null count is written as the
			// text "null".
			rpsAckFileBufferedWriter.write("Total number of lines read :"
					+ noOfLinesRead);

			rpsAckFileBufferedWriter.newLine();
			rpsAckFileBufferedWriter
					.write("Total number of successfully processed records : "
							+ noOfSucProcRec);

			rpsAckFileBufferedWriter.newLine();
			rpsAckFileBufferedWriter
					.write("Total number of successfully loaded records : "
							+ noOfSucLoadedRec);

			rpsAckFileBufferedWriter.newLine();
			rpsAckFileBufferedWriter
					.write("Total number of records with errors : " + noOfErrRec);

			rpsAckFileBufferedWriter.newLine();
			rpsAckFileBufferedWriter.write("..............................");

			rpsAckFileBufferedWriter.newLine();
			rpsAckFileBufferedWriter.write("===================================================================");
			rpsAckFileBufferedWriter.newLine();

			rpsAckFileBufferedWriter.write("Report for the process '"
					+ EPWFProcessDef.BatchProcesses.RPSPaymentsFileProc
							.toString() + "' Ended at " + new Date());
			rpsAckFileBufferedWriter.newLine();
			rpsAckFileBufferedWriter.write("===================================================================");
			// On the normal path the buffer is flushed here, before the finally block closes the
			// writers.
			rpsAckFileBufferedWriter.flush();

		} catch (IOException ioEx) {

			// The alarm uses the report file name as its identifier, not uid. The method still
			// returns the path below after a failure, so the reader in sendAcknowledgementToRPS
			// may then not find the file.
			log.error(
					"Error While creating the RPS Acknowledgement FileWritter object ",
					ioEx);
			AlarmLogger
					.sendEmailandLogAlarmForRPS(
							rpsAckFileName,
							EPWFProcessDef.BatchProcesses.RPSPaymentsFileProc
									.toString(),
							"Exception occured while creating Acknowledgement file to RPS",
							"Failed processing RPS Recurring Payment file",
							5116);

		} catch (Exception ex) {

			log
					.error(
							"Error While creating the RPS Acknowledgement FileWritter object ",
							ex);
			AlarmLogger
					.sendEmailandLogAlarmForRPS(
							rpsAckFileName,
							EPWFProcessDef.BatchProcesses.RPSPaymentsFileProc
									.toString(),
							"Exception occured while creating Acknowledgement file to RPS",
							"Failed processing RPS Recurring Payment file",
							5116);
		} finally {

			// A close failure raises its own alarm but does not change the returned path.
			try {

				if (rpsAckFileWritter != null) {
					rpsAckFileWritter.close();
				}
				if (rpsAckFileBufferedWriter != null) {
					rpsAckFileBufferedWriter.close();
				}

			} catch (IOException e) {

				log.error(
						"Error While creating the RPS Acknowledgement FileWritter object ",
						e);
				AlarmLogger
						.sendEmailandLogAlarmForRPS(
								rpsAckFileName,
								EPWFProcessDef.BatchProcesses.RPSPaymentsFileProc
										.toString(),
								"Exception occured while closing file writters for Acknowledgement file to RPS",
								"Failed processing RPS Recurring Payment file",
								5116);
			}
		}

		// The path is returned even when writing failed.
		return rpsRecurringAckFile;
	}

	/**
	 * This method is used to send the file acknowledgement file to RPS.
	 */

	private void sendAcknowledgementToRPS(String reportFile, int detailRecSize,
			FileProcessStatusReport fileProcStatusReport, File file) {

		BufferedReader ackFileBufReader = null;
		String line;
		boolean isRpsPmtProcSuccess = false;

		try {

			// Reads the report back line by line and wraps each line in a table row, so "Input
			// File :a.txt" becomes "<tr><td>Input File :a.txt</td></tr>" inside a single table.
			ackFileBufReader = new BufferedReader(new FileReader(reportFile));

			StringBuilder stringBuilder = new StringBuilder();

			line = ackFileBufReader.readLine();

			// Success depends only on the detail record count matching the persisted count, not on
			// anything written in the report.
			if (detailRecSize == fileProcStatusReport
					.getNbrOfRecsPersisted().longValue()) {

				isRpsPmtProcSuccess = true;
			}

			stringBuilder.append("<table>");

			while (line != null) {

				stringBuilder.append("<tr><td>" + line + "</td></tr>");

				line = ackFileBufReader.readLine();
			}

			stringBuilder.append("</table>");

			HashMap<EPWFConstants.emailRecipientMapKeys, String> processVarMap = new HashMap<EPWFConstants.emailRecipientMapKeys, String>();

			// The recipients come from the reject-notification section of the configuration and
			// are passed to the notification helper keyed by role.
			String toAddresses = MiscUtils.getApplicationProperty(
					"RPS.Files.Reject.Notification",
					"email.to").toString();

			String ccAddresses = MiscUtils.getApplicationProperty(
					"RPS.Files.Reject.Notification",
					"email.cc").toString();

			String fromAddress = MiscUtils.getApplicationProperty(
					"RPS.Files.Reject.Notification",
					"email.from").toString();

			String epwfAIPContacts = MiscUtils.getApplicationProperty(
					"RPS.Files.Reject.Notification",
					"email.aip").toString();

			processVarMap.put(EPWFConstants.emailRecipientMapKeys.To, toAddresses);
			processVarMap.put(EPWFConstants.emailRecipientMapKeys.Cc, ccAddresses);
			processVarMap.put(EPWFConstants.emailRecipientMapKeys.From, fromAddress);
			processVarMap.put(EPWFConstants.emailRecipientMapKeys.AIP, epwfAIPContacts);

			// The subject is the input file name plus ": SUCCESS" or ": FAILURE", for example
			// "a.txt: FAILURE" when fewer records were persisted than detail lines.
			String subject = file.getName();

			if (isRpsPmtProcSuccess) {

				subject = subject + ": SUCCESS";

			} else {

				subject = subject + ": FAILURE";
			}

			try {

				// A send failure is caught here so that it raises only message 9004 and is not
				// reported as a file read error.
				NotificationProcessHelper
						.invokeCustomEPWFNotificationProcess(stringBuilder
								.toString(), subject, null, processVarMap);

			} catch (Exception e) {

				log.error("Email notification activity failed", e);
				AlarmLogger.sendMessage(9004);
			}

		} catch (FileNotFoundException e) {

			// FileNotFoundException is a subclass of IOException, so this catch has to come before
			// the IOException catch below; both raise alarm 6097 with the exception text.
			log.error("Acknowledgement/Report file not found", e);
			AlarmLogger
					.sendEmailandLogAlarm(
							uid,
							EPWFProcessDef.BatchProcesses.RPSPaymentsFileProc
									.toString(),
							"Caught FileNotFoundException: \n" + e,
							"RPS Payment File Process - FileNotFoundException",
							6097);

		} catch (IOException e) {

			log.error("Error while reading Acknowledgement file", e);
			AlarmLogger
					.sendEmailandLogAlarm(
							uid,
							EPWFProcessDef.BatchProcesses.RPSPaymentsFileProc
									.toString(),
							"Caught IOException: \n" + e,
							"RPS Payment File Process - IOException",
							6097);

		} finally {
			try {

				// A close failure raises alarm 6098, which keeps it apart from the read failures
				// above that use 6097.
				if (ackFileBufReader != null) {
					ackFileBufReader.close();
				}

			} catch (IOException e) {

				log.error("Buffered Readers are not closed properly", e);
				AlarmLogger
						.sendEmailandLogAlarm(
								uid,
								EPWFProcessDef.BatchProcesses.RPSPaymentsFileProc
										.toString(),
								"Caught IOException: \n" + e,
								"RPS Payment File Process - IOException",
								6098);
			}
		}
	}

}
