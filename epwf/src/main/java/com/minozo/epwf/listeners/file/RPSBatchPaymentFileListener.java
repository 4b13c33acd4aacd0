/*
 * Handles one incoming recurring payment file from start to finish. reactToFile checks the file
 * and validates its header, trailer and detail records through RPSPaymentFileValidationHelper. It
 * records a batch transaction row and its payment request rows through the two DAOs. On failure it
 * either deletes those rows or marks the batch Failed, then renames the file as rejected and
 * raises an alarm. After that it writes an acknowledgement report with generateRPSAckFile and
 * mails the report through sendAcknowledgementToRPS. It writes a .ERROR file when the
 * FileProcessStatusReport holds skip or failure reasons, and may pass a Loaded batch to
 * BatchPaymentRequestProcessor.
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
import com.minozo.epwf.common.validations.RPSPaymentFileValidationHelper;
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
 * File listener that reacts <b>automatically</b> whenever an RPS recurring payment file is <br>
 * written into the listened input directory.
 */
public class RPSBatchPaymentFileListener extends FileListener {
	
	private static final long serialVersionUID = 1L;
	private static Log log = LogFactory.getLog(RPSBatchPaymentFileListener.class);
	/**
	 * Set at the start of each reactToFile run and read again by the alarms in
	 * sendAcknowledgementToRPS, so it holds the name of the file being processed.
	 */
	String uid = null;
	
	@Override
	public void reactToFile(File file)  {
		
		log.info(EPWFLogFormatter.formatFileListenerStart(EPWFProcessDef.BatchProcesses.RPSPaymentsFileProc.toString(),
				RPSBatchPaymentFileListener.class.getName(), file.getName()));

		// Extracting only the file name before the '.' extn is added to the file
		int separatorIndex = file.getName().indexOf(".");
		// A file name without a dot is used whole as the base name. Only the text before the
		// first dot is kept, so "a.b.txt" gives "a".
		String fileNameOnly = separatorIndex < 0 ? file.getName() : file.getName().substring(0, separatorIndex);
		
		// Error file should be created in the same location where the data file is received.
		String filesLoc = file.getParent()+"/";
		String errorFileName = filesLoc + fileNameOnly + ".ERROR";
		
		String processName = EPWFProcessDef.BatchProcesses.RPSPaymentsFileProc.toString();

		// Validate the file
		if (!FileProcessUtil.isValidFile(file, processName)) {

			log.info(EPWFLogFormatter
					.formatFileListenerEnd(EPWFProcessDef.BatchProcesses.RPSPaymentsFileProc.toString(),
							RPSBatchPaymentFileListener.class.getName(), file.getName()) + " Invalid file.");

			return;

		}

		String emailSubjectForInvalidRecords = MiscUtils.getApplicationProperty("Files.Reject.Notification", "email.subject.baddata");
		String emailSubjectForInvalidFile = MiscUtils.getApplicationProperty("Files.Reject.Notification", "email.subject.badfile");

		// Gives an alarm key such as "File Name:pay.txt" for every alarm raised while this file is
		// processed.
		uid = new StringBuilder("File Name:").append(file.getName()).toString();
		// The report gathers the read, persisted, loaded and erred counts and the skip and failure
		// reasons as the helper calls run; later steps read it for the acknowledgement, the
		// SUCCESS/FAILURE subject and the error file.
		FileProcessStatusReport fileProcessStatusReport = new FileProcessStatusReport();
		fileProcessStatusReport.setInputFileName(file.getName());
		fileProcessStatusReport.setProcessName(processName);
		fileProcessStatusReport.setReportStartTimeAsNow();

		Long batchTransactionId = null;
		BatchTransaction batchTransRec = null;

		try {

			// 1.Reading file contents
			List<String> fileRecords = FileProcessUtil.getFileRecords(file);

			// 2 & 3. Validate the Header, Trailer and number of records received
			if (RPSPaymentFileValidationHelper.validateFileStructure(fileRecords, fileProcessStatusReport)) {
				// The last record is taken as the trailer. split needs the escaped pipe because
				// its argument is a regex. For "T|1500.00|3" tokens[1] is "1500.00"; a trailer
				// with fewer than two fields gives a null total.
				String trailerRecord = fileRecords.get(fileRecords.size() - 1);
				String[] tokens = trailerRecord.split("\\|");
				int sizeOfTokens = tokens.length;
				String totalPmtAmt = 1 < sizeOfTokens ? tokens[1] : null;

				log.info("File structure is valid");
				// 4.Create an entry into Batch Transaction table
				batchTransRec = RPSPaymentFileValidationHelper.buildBatchTransactionRecord(file.getName(), totalPmtAmt);
				BatchTransactionDao batchTransactionDao;
				BatchPaymentRequestDAO batchPaymentRequestDao;

				batchTransactionDao = (BatchTransactionDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.BatchTransactionDao");
				batchPaymentRequestDao = (BatchPaymentRequestDAO) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.BatchPaymentRequestDAO");
				batchTransactionId = batchTransactionDao.createEntity(batchTransRec).getBatchTransactionId();// 4.Create an entry into Batch Transaction Table

				if (batchTransactionId != null) {

					// The delete call takes a list, so the single batch id is wrapped in one.
					List batchTransIdList = new ArrayList();
					batchTransIdList.add(batchTransactionId);

					log.info("Batch transaction record is created with batch transaction id :" + batchTransactionId);
					try {

						// A false result means the detail records failed validation. Whatever the
						// helper persisted is then removed below.
						if (!RPSPaymentFileValidationHelper.validateRecsAndPersist(fileRecords, file, fileProcessStatusReport, batchTransactionId)) {//5. Validate the records and persist the active records
							log.info("Invalid file received from RPS");

							// Payment request rows for the batch are removed before the batch row,
							// so no request rows are left behind for a deleted batch.
							batchPaymentRequestDao.deleteBatchPaymentRequestRecords(batchTransIdList);// 6.Remove the records from BPR
							batchTransactionDao.deleteEntity(batchTransactionId);// 6.Remove the record from BT
							log.info("Deleted batch transaction record for batch transaction id" + batchTransactionId);
							// 7.Rename the file as rejected
							FileProcessUtil.renameFileToRejected(file, "9006");

							// 8.Send Email Alarm

							AlarmLogger.sendEmailandLogAlarmForRPS(uid, processName, new StringBuilder("File Received Has Incorrect File structure.  \n")
								.append(fileProcessStatusReport.getFailureReasons()[0].toString()).toString(),emailSubjectForInvalidFile,
								9006);

						} else { // 9-->Valid records and persisted to BPR Table

							batchTransRec = batchTransactionDao.updateBatchTransactionStatusAndBatchRecordCnt(batchTransactionId,
									EPWFReferenceDataConstants.BATCH_STATUS_CD.Loaded.name(), fileProcessStatusReport.getNbrOfRecsPersisted(), "EPWF_APP",
									batchTransRec.getBatchDeliveryDttm(), batchTransRec.getReceiptDeliveryDttm());// 9.Update the batch transaction Record
							log.info("Batch Transation status is updated to "+ EPWFReferenceDataConstants.BATCH_STATUS_CD.Loaded.name()
									+" for batch transaction id "+batchTransactionId+" and record count updated.");

						}
						
					} catch (EPWFDAOException e) {
						// Data access errors during validation, persisting or the Loaded update
						// mark the batch Failed instead of deleting it, keeping the rows already
						// persisted.
						log.error("Error occured while persisting/Updating/Retrieving records to/from database", e);
						fileProcessStatusReport.setfailureReasons("Exception occured while updating the batch transaction record status/record count"
								+ " with BatchTransactionId:" + batchTransactionId);
						batchTransRec = batchTransactionDao.updateBatchTransactionStatusAndBatchRecordCnt(batchTransactionId, EPWFReferenceDataConstants.BATCH_STATUS_CD.Failed.name(), 
										fileProcessStatusReport.getNbrOfRecsPersisted(),"EPWF_APP", batchTransRec.getBatchDeliveryDttm(),batchTransRec.getReceiptDeliveryDttm());
						log.info("Invalid file received from RPS : EPWFDAOException");
						FileProcessUtil.renameFileToRejected(file, "9006");
						AlarmLogger.sendEmailandLogAlarm(uid,processName,"Exception occured while updating the batch transaction record status/record count"
								+ " with BatchTransactionId: "+batchTransactionId,"Failed updating batch transaction record",9001);

					} catch (Exception e) {
						// Any other failure in the inner block is handled like the DAO case, but
						// the alarm goes out through the RPS-specific call with code 5116.
						log.error("Exception occured while updating the batch transaction record status/record count with BatchTransactionId: "+batchTransactionId, e);
						fileProcessStatusReport.setfailureReasons("Exception occured while updating the batch transaction record status/record count"
								+ " with batch Transaction Id:" + batchTransactionId);
						batchTransRec = batchTransactionDao.updateBatchTransactionStatusAndBatchRecordCnt(batchTransactionId,
								EPWFReferenceDataConstants.BATCH_STATUS_CD.Failed.name(), fileProcessStatusReport.getNbrOfRecsPersisted(), "EPWF_APP",
								batchTransRec.getBatchDeliveryDttm(), batchTransRec.getReceiptDeliveryDttm());
						log.info("Invalid file received from RPS : Exception");
						FileProcessUtil.renameFileToRejected(file, "9006");
						AlarmLogger.sendEmailandLogAlarmForRPS(uid, processName,
								"Exception occured while updating the batch transaction record status/record count"
										+ " with batch Transaction Id: "+batchTransactionId, "Failed updating batch transaction record",
								5116);
					}

				} else { // 4-->If batch Transaction Id is null then reject the file and raise an alarm
					
					// Without an id nothing was persisted under this batch, so only the rename and
					// alarm are needed.
					FileProcessUtil.renameFileToRejected(file, "9006");
					AlarmLogger.sendEmailandLogAlarmForRPS(uid, processName,
							"Failed to create batch transaction record \n",
							"Failed processing RPS Recurring Payment file",
							5116);

				}

			} else { // 2 & 3--> If Invalid file structure, log error and send email status to RPS

				// No batch row exists on this path. The acknowledgement below is still written
				// from whatever counts the structure check left in the report.
				log.info("Invalid file Structure");
				// 6.Rename the file as rejected
				FileProcessUtil.renameFileToRejected(file, "9006");
				// 7.Log & Send Email Alarm
				AlarmLogger.sendEmailandLogAlarmForRPS(uid, processName, new StringBuilder("File Received Has Incorrect File structure.  \n").append(fileProcessStatusReport.getFailureReasons()[0].toString()).toString(),
								emailSubjectForInvalidFile,9006);
			}

			// Create the Acknowledgement Report file to RPS
			String ackFile = generateRPSAckFile(file.getName(), fileProcessStatusReport.getNbrOfRecsRead(), fileProcessStatusReport.getNbrOfRecsPersisted(), 
					fileProcessStatusReport.getNbrOfSuccessfulRecsLoaded(), fileProcessStatusReport.getNbrOfErredRecords());	// 10.Sending acknowledgement message to RPS

			// The detail count excludes header and trailer, so a 12-line file gives 10; the mail
			// subject says SUCCESS only when all of them were persisted.
			sendAcknowledgementToRPS(ackFile, (fileRecords.size() - 2), fileProcessStatusReport, file);

			// Either kind of reason, from skipped records or from failures, is enough to produce
			// the error file and its mail.
			if (((fileProcessStatusReport.getSkipReasons() != null) && (fileProcessStatusReport.getSkipReasons().length > 0))  // 11.Send email notification --> If Invalid records in the file.
					|| ((fileProcessStatusReport.getFailureReasons() != null) && (fileProcessStatusReport.getFailureReasons().length > 0))) {

				fileProcessStatusReport.setBadFileName(filesLoc + fileNameOnly + ".ERROR");

				fileProcessStatusReport.setReportEndTimeAsNow();
				// The end time is set just before the error file is generated, so it can carry the
				// finished timing.
				fileProcessStatusReport.generateErrorFile();
				AlarmLogger.sendEmailWithAttachmentandLogAlarmForRPS(uid, processName, "Invalid records in the file.\n"
								+ "Please refer to the .ERROR file which is attached for more details.", emailSubjectForInvalidRecords,
								errorFileName, 5116);
			}
			
			// 12.To trigger the Batch Payment Process from file listener
			Boolean isTriggeringPymtProcFromFL = Boolean.valueOf(MiscUtils.getApplicationProperty("RecurringPaymentBatchRecordProcess",
					"Trigger_Processor_From_FileListener"));
			
			// Boolean.valueOf gives true only for the text "true" in any case, so a missing or
			// other property value turns the trigger off. Only a batch whose update left it Loaded
			// is processed.
			if (isTriggeringPymtProcFromFL && batchTransRec != null && EPWFReferenceDataConstants.BATCH_STATUS_CD.Loaded.name().equalsIgnoreCase(batchTransRec.getBatchStatusCd())) {
				
				BatchPaymentRequestProcessor batchPaymentRequestProcessor = new BatchPaymentRequestProcessor();
				// Processing runs inside this listener call, so its failures fall into the catches
				// below after the file has already been loaded.
				batchPaymentRequestProcessor.processBatch(batchTransRec); // 13.Call RPS Process (Batch Payment Request Processor)
			}

		} catch (ServiceLocatorException e) {
			// Raised by the DAO lookups; the file is rejected with alarm code 9000.
			log.error("Service Locator Exception", e);
			FileProcessUtil.renameFileToRejected(file, "9006");
			AlarmLogger.sendEmailandLogAlarm(uid,processName,"Failed to create batch transaction record :\nService Locator Exception","Failed processing RPS Recurring Payment file", 
					9000);
		} catch (EPWFDAOException e) {
			log.error("Error occured while persisting/Updating/Retrieving records to/from database", e);
			FileProcessUtil.renameFileToRejected(file, "9006");
			AlarmLogger.sendEmailandLogAlarm(uid,processName,"Failed to create batch transaction record :\nError occured while persisting/Updating/Retrieving " +
					"records to/from database", "Failed processing RPS Recurring Payment file",9001);
		} catch (Exception e) {
			// Catches any other failure in the whole flow, including errors from the error file
			// step or the payment processor.
			log.error("Exception occured while creating/updating Batch Transaction record", e);
			FileProcessUtil.renameFileToRejected(file, "9006");
			AlarmLogger.sendEmailandLogAlarmForRPS(uid, processName, "Exception occured while creating/persisting records",
					"Failed processing RPS Recurring Payment file", 5116);
		}
		
		log.info(EPWFLogFormatter.formatFileListenerEnd(EPWFProcessDef.BatchProcesses.RPSPaymentsFileProc.toString(),
				RPSBatchPaymentFileListener.class.getName(), file.getName()));
	}
	
	/*** Method to create Acknowledgement Report File to RPS */
	public String generateRPSAckFile(String rpsFileName, Long noOfLinesRead, Long noOfSucProcRec, Long noOfSucLoadedRec, Long noOfErrRec) {
		// Get the name and location for the file to be created.
		String rpsAckFileDestLoc = MiscUtils.getApplicationProperty("RPSRecurringAckFile", "DestinationLocationForNewPaymentFile");
		// The configured name is a prefix; the date, an underscore, the time and ".RPT" are
		// appended to it.
		String rpsAckFileName = MiscUtils.getApplicationProperty("RPSRecurringAckFile", "FileName");
		String currentDate = DateUtil.dateFormattoStringNoSeconds(new java.util.Date());
		rpsAckFileName = rpsAckFileName + currentDate + "_" + DateUtil.getTime(new java.util.Date()) + ".RPT"; // Appending the date to the file name
		log.info("rpsAckFileName " + rpsAckFileName);
		// The returned path is built here, before any writing, so it is returned even when the
		// write below fails.
		String rpsRecurringAckFile = rpsAckFileDestLoc + "/" + rpsAckFileName;
		log.info("rpsRecurringAckFile " + rpsRecurringAckFile);
		File rpsAckFile;
		FileWriter rpsAckFileWritter = null;
		BufferedWriter rpsAckFileBufferedWriter = null;
		
		try {
			rpsAckFile = new File(rpsRecurringAckFile);
			// FileWriter creates a missing file and truncates an existing one, so the report
			// always holds only this run's content.
			if (!rpsAckFile.exists()) { // If the file does not exist then create one
				rpsAckFile.createNewFile();
			}

			rpsAckFileWritter = new FileWriter(rpsAckFile);

			rpsAckFileBufferedWriter = new BufferedWriter(rpsAckFileWritter);

			rpsAckFileBufferedWriter.write("===================================================================");
			rpsAckFileBufferedWriter.newLine();
			rpsAckFileBufferedWriter.write("Report for the process '" + EPWFProcessDef.BatchProcesses.RPSPaymentsFileProc.toString() + "' started at "
					+ new java.util.Date());
			rpsAckFileBufferedWriter.newLine();
			rpsAckFileBufferedWriter.write("===================================================================");
			rpsAckFileBufferedWriter.newLine();
			rpsAckFileBufferedWriter.write("Input File :");
			rpsAckFileBufferedWriter.write(rpsFileName);
			rpsAckFileBufferedWriter.newLine();
			rpsAckFileBufferedWriter.write("..............................");
			rpsAckFileBufferedWriter.newLine();
			// The counts are Long objects, so a null count is written as the text "null".
			rpsAckFileBufferedWriter.write("Total number of lines read :" + noOfLinesRead);
			rpsAckFileBufferedWriter.newLine();
			rpsAckFileBufferedWriter.write("Total number of successfully processed records : " + noOfSucProcRec);
			rpsAckFileBufferedWriter.newLine();
			rpsAckFileBufferedWriter.write("Total number of successfully loaded records : " + noOfSucLoadedRec);
			rpsAckFileBufferedWriter.newLine();
			rpsAckFileBufferedWriter.write("Total number of records with errors : " + noOfErrRec);
			rpsAckFileBufferedWriter.newLine();
			rpsAckFileBufferedWriter.write("..............................");
			rpsAckFileBufferedWriter.newLine();
			rpsAckFileBufferedWriter.write("===================================================================");
			rpsAckFileBufferedWriter.newLine();
			rpsAckFileBufferedWriter.write("Report for the process '" + EPWFProcessDef.BatchProcesses.RPSPaymentsFileProc.toString() + "' Ended at "
					+ new java.util.Date());
			rpsAckFileBufferedWriter.newLine();
			rpsAckFileBufferedWriter.write("===================================================================");
			// Flushing pushes the buffered text into the FileWriter before the finally block
			// closes the FileWriter first.
			rpsAckFileBufferedWriter.flush();
		} catch (IOException ioEx) {
			// A write failure is reported by alarm rather than thrown, so reactToFile still goes
			// on to send the acknowledgement.
			log.error("Error While creating the RPS Acknowledgement FileWritter object ", ioEx);

			AlarmLogger.sendEmailandLogAlarmForRPS(rpsAckFileName, EPWFProcessDef.BatchProcesses.RPSPaymentsFileProc.toString(),
					"Exception occured while creating Acknowledgement file to RPS", "Failed processing RPS Recurring Payment file",
					5116);
		} catch (Exception ex) {
			log.error("Error While creating the RPS Acknowledgement FileWritter object ", ex);

			AlarmLogger.sendEmailandLogAlarmForRPS(rpsAckFileName, EPWFProcessDef.BatchProcesses.RPSPaymentsFileProc.toString(),
					"Exception occured while creating Acknowledgement file to RPS", "Failed processing RPS Recurring Payment file",
					5116);

		} finally {
			// Both closes share one try, so an IOException from the first skips the second.
			try {
				if (rpsAckFileWritter != null) {
					rpsAckFileWritter.close();
				}
				if (rpsAckFileBufferedWriter != null) {
					rpsAckFileBufferedWriter.close();
				}
			} catch (IOException e) {
				log.error("Error While creating the RPS Acknowledgement FileWritter object ", e);
				AlarmLogger.sendEmailandLogAlarmForRPS(rpsAckFileName, EPWFProcessDef.BatchProcesses.RPSPaymentsFileProc.toString(),
						"Exception occured while closing file writters for Acknowledgement file to RPS", 
						"Failed processing RPS Recurring Payment file",5116);
			}
		}
		// Callers get the full path, which sendAcknowledgementToRPS reads back line by line.
		return rpsRecurringAckFile;
	}
	
	/*** Method to send the acknowledgement report contents to RPS by email ****/
	private void sendAcknowledgementToRPS(String reportFile, int detailRecSize, FileProcessStatusReport fileProcStatusReport, File file) {
		BufferedReader ackFileBufReader = null;
		try {
			ackFileBufReader = new BufferedReader(new FileReader(reportFile));
			
			StringBuilder stringBuilder = new StringBuilder();
			String line;
			line = ackFileBufReader.readLine();
			boolean isRpsPmtProcSuccess = false;

			// Success means every detail record was persisted; for 10 detail records and 9
			// persisted the subject ends in ": FAILURE".
			if (detailRecSize == fileProcStatusReport.getNbrOfRecsPersisted().longValue()) {
				isRpsPmtProcSuccess = true;
			}

			// Each report line becomes one table row, so the mail body mirrors the report file
			// line for line.
			stringBuilder.append("<table>");
			while (line != null) {
				stringBuilder.append("<tr><td>").append(line).append("</td></tr>");
				line = ackFileBufReader.readLine();
			}
			stringBuilder.append("</table>");

			// Recipients, sender and contacts come from the RPS.Files.Reject.Notification
			// properties and are handed to the notification process in this map.
			HashMap<EPWFConstants.emailRecipientMapKeys, String> processVarMap = new HashMap();
			String toAddresses = MiscUtils.getApplicationProperty("RPS.Files.Reject.Notification", "email.to").toString();
			String ccAddresses = MiscUtils.getApplicationProperty("RPS.Files.Reject.Notification", "email.cc").toString();
			String fromAddress = MiscUtils.getApplicationProperty("RPS.Files.Reject.Notification", "email.from").toString();
			String epwfAIPContacts = MiscUtils.getApplicationProperty("RPS.Files.Reject.Notification", "email.aip").toString();

			processVarMap.put(EPWFConstants.emailRecipientMapKeys.To, toAddresses);
			processVarMap.put(EPWFConstants.emailRecipientMapKeys.Cc, ccAddresses);
			processVarMap.put(EPWFConstants.emailRecipientMapKeys.From, fromAddress);
			processVarMap.put(EPWFConstants.emailRecipientMapKeys.AIP, epwfAIPContacts);

			// The subject is the input file name followed by the outcome, as in "pay.txt:
			// SUCCESS".
			String subject = file.getName();
			if (isRpsPmtProcSuccess) {

				subject = subject + ": SUCCESS";

			} else {

				subject = subject + ": FAILURE";

			}
			
			// A failed notification only logs and sends alarm 9004, so mail trouble does not
			// become the read errors handled below.
			try {
					NotificationProcessHelper.invokeCustomEPWFNotificationProcess(stringBuilder.toString(), subject, null, processVarMap);
			} catch (Exception e) {
				log.error("Email notification activity failed", e);
				AlarmLogger.sendMessage(9004);
			}
		
		} catch (FileNotFoundException e) {
			// Alarms here use the uid field set by reactToFile for the file being processed.
			log.error("Acknowledgement/Report file not found", e);
			AlarmLogger.sendEmailandLogAlarm(uid, EPWFProcessDef.BatchProcesses.RPSPaymentsFileProc.toString(),
					new StringBuilder("Caught FileNotFoundException: \n").append(e).toString(), "RPS Payment File Process - FileNotFoundException",
					6097);
		} catch (IOException e) {
			log.error("Error while reading Acknowledgement file", e);
			AlarmLogger.sendEmailandLogAlarm(uid, EPWFProcessDef.BatchProcesses.RPSPaymentsFileProc.toString(),
					new StringBuilder("Caught IOException: \n").append(e).toString(), "RPS Payment File Process - IOException",
					6097);
		} finally {
			try {
				// The reader stays null when opening the report failed, so it is closed only if it
				// was opened.
				if (ackFileBufReader != null) {
					ackFileBufReader.close();
				}
			} catch (IOException e) {
				log.error("Buffered Readers are not closed properly", e);
				AlarmLogger.sendEmailandLogAlarm(uid, EPWFProcessDef.BatchProcesses.RPSPaymentsFileProc.toString(), new StringBuilder("Caught IOException: \n").append(e).toString(), "RPS Payment File Process - IOException",6098);
			}
		}
	}

}
