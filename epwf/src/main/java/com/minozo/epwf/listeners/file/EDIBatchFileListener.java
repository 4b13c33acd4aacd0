/*
 * Handles an arriving EDI batch file: it checks the file name and structure, creates a batch
 * transaction row, stages the detail records through EDIFileValidationHelper, and then marks the
 * transaction Loaded or Failed, or deletes it. One FileProcessStatusReport per file carries the
 * counts and the failure and skip reasons from validation into the .RPT acknowledgement, the
 * emailed summary and the .ERROR file. If that report ends with no skip or failure reasons, the
 * BatchEDIPaymentProcess workflow is launched for the new batch transaction id. Rejections after
 * the name check rename the input with code "9006" and raise an alarm.
 */
package com.minozo.epwf.listeners.file;

import com.minozo.epwf.batch.reports.FileProcessStatusReport;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.EPWFProcessDef;
import com.minozo.epwf.common.constants.EPWFConstants;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.EDIUtil;
import com.minozo.epwf.common.utils.FileProcessUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.utils.NotificationProcessHelper;
import com.minozo.epwf.common.validations.EDIFileValidationHelper;
import com.minozo.epwf.model.BatchTransaction;
import com.minozo.epwf.services.dao.BatchTransactionDao;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.StageEdiDtlsDAO;
import com.minozo.mdw.common.exception.DataAccessException;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.listener.file.FileListener;
import com.minozo.mdw.services.process.ProcessException;
import com.minozo.mdw.services.process.ProcessManager;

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
 *This class is implementation of @see FileListener to handle/process the EDI Batch File
 * */
public class EDIBatchFileListener extends FileListener {

	private static final long serialVersionUID = 1L;

	/**
	 * logger
	 */
	private static Log logger = LogFactory.getLog(EDIBatchFileListener.class);

	/**
	 * Assigned only in callingBatchEDIPaymentProcess and read in its catch block, so a value from
	 * an earlier call on this instance stays in place.
	 */
	ProcessManager procMgr;
	
	/**
	 * Alarm identifier "File Name:<name>", reset at each reactToFile; sendAcknowledgementToEDITeam
	 * and callingBatchEDIPaymentProcess read it, so they report the file most recently passed to
	 * reactToFile.
	 */
	String uid=null;
	/**
	 *@see FileListener
	 */
	public void reactToFile(File file) {

		// The file is processed inside one outer try: every branch of the inner logic falls
		// through to the acknowledgement step, while exceptions that reach the outer catches skip
		// it.
		logger.info("************************EDIBatchFileListener Invoke***************************");
		logger.info(EPWFLogFormatter.formatFileListenerStart(
				EPWFProcessDef.BatchProcesses.EDIFileProc.toString(),
				EDIBatchFileListener.class.getName(), file.getName()));

		// Directory of the input file
		String filesLoc = file.getParent() + "/";

		// Built with the same EDIUtil call that later names the bad file in the report, so the
		// attachment sent with the invalid-records alarm points to the file generateErrorFile
		// writes.
		String errorFileName = filesLoc
				+ EDIUtil.getFileNameWithNewExtension(file.getName(),
						"ERROR");

		//This string parameter represents the process name.
		String processName = EPWFProcessDef.BatchProcesses.EDIFileProc
				.toString(); 

		// Performs File Name Validation
		if (!FileProcessUtil.isValidFile(file, processName)) {

			// Invalid file. End process and return
			logger
					.info(EPWFLogFormatter
							.formatFileListenerEnd(
									EPWFProcessDef.BatchProcesses.EDIFileProc
											.toString(),
									EDIBatchFileListener.class.getName(), file
											.getName())
							+ " Invalid file.");
			// A file that fails the name check returns before any report, rename, acknowledgement
			// or alarm.
			return;
		}

		logger.info("File name validation done.");
		// Subject used only for the invalid-records alarm that attaches the .ERROR file.
		String emailSubjectForInvalidRecords = MiscUtils
				.getApplicationProperty("EDI.Files.Reject.Notification",
						"email.subject.baddata");
		// Subject used for the structure-rejection alarms.
		String emailSubjectForInvalidFile = MiscUtils
				.getApplicationProperty("EDI.Files.Reject.Notification",
						"email.subject.badfile");

		uid = "File Name:" + file.getName();
		// Tracks record counts and failures used for the acknowledgement
		// and error files
		FileProcessStatusReport fileProcessStatusReport = new FileProcessStatusReport();
		fileProcessStatusReport.setInputFileName(file.getName());
		fileProcessStatusReport.setProcessName(processName);
		// From here the report collects the counts read by generateEDIAckFile and the reasons that
		// decide between the error file and the payment launch.
		fileProcessStatusReport.setReportStartTimeAsNow();

		// Stays null when structure validation fails, because it is only assigned after a batch
		// transaction is created.
		Long batchTransactionId = null;
		BatchTransaction batchTransRec = null;
		EDIFileValidationHelper ediFileValidationHelper = new EDIFileValidationHelper();

		try {
			// Get list of records from the file
			List<String> fileRecords = FileProcessUtil.getFileRecords(file);
			// Taken after the records are read, so the logged elapsed time leaves out file
			// reading.
			long startTime = System.currentTimeMillis();
			// On false the helper is expected to leave at least one failure reason in the report,
			// since the rejection alarm below reads getFailureReasons()[0].
			if (ediFileValidationHelper.validateFileStructure(fileRecords,
					fileProcessStatusReport)) {

				// Here we are passing last record to extract total Payment
				// Amount
				String trailerRecord = fileRecords.get(fileRecords.size() - 1);
				// The total payment amount comes from the AMT element under the TFILE key of the
				// last record, which becomes part of the batch transaction record.
				String totalPmtAmt = EDIUtil
						.constructEDIElement(
								trailerRecord,
								EPWFReferenceDataConstants.PRE_EDI_KEY.TFILE.name(),
								EPWFReferenceDataConstants.EDI_ELEMENT_NAME.AMT.name());

				//Build Batch Transaction Record
				batchTransRec = ediFileValidationHelper
						.buildBatchTransactionRecord(file.getName(), totalPmtAmt);

				// Both DAOs are fetched by class-name string; a lookup failure throws
				// ServiceLocatorException to the outer catch before any row exists.
				BatchTransactionDao batchTransactionDao = (BatchTransactionDao) ServiceLocator
						.getInstance().getEJB(
								"com.minozo.epwf.services.dao.BatchTransactionDao");
				StageEdiDtlsDAO stageEdiDtlsDao = (StageEdiDtlsDAO) ServiceLocator
						.getInstance().getEJB(
								"com.minozo.epwf.services.dao.StageEdiDtlsDAO");
				//Create Batch Transaction Record
				batchTransactionId = batchTransactionDao
						.createEntity(batchTransRec).getBatchTransactionId();

				if (batchTransactionId != null) {

					// Raw list holding only this id, because deleteStageEdiDtlsRecords takes a
					// list of batch transaction ids.
					List batchTransIdList = new ArrayList();
					batchTransIdList.add(batchTransactionId);

					logger
							.info("Batch transaction record is created with batch transaction id :"
									+ batchTransactionId);
					try {
						// The helper stages the detail rows under this batch id. On false, the
						// details keyed by the id are removed before the transaction row itself,
						// leaving no rows for the file. On true, the row is set to Loaded with the
						// count of successful loads; the record's own delivery timestamps are
						// passed back in, and the returned record replaces batchTransRec.
						if (!ediFileValidationHelper.validateEDIRecsAndPersist(
								fileRecords, file, fileProcessStatusReport,
								batchTransactionId)) {
							logger.info("Invalid file received from EDI");
							//Deleting staged dtls and batch transaction records
							stageEdiDtlsDao
									.deleteStageEdiDtlsRecords(batchTransIdList);
							batchTransactionDao.deleteEntity(batchTransactionId);
							logger
									.info("Deleted batch transaction record for batch transaction id"
											+ batchTransactionId);
							FileProcessUtil.renameFileToRejected(file,
									"9006");
							// Uses the EDI alarm variant with code 9006 and quotes only the first
							// failure reason.
							AlarmLogger
									.sendEmailandLogAlarmForEDI(
											uid,
											processName,
											"File Received Has Incorrect File structure.  \n"
													+ fileProcessStatusReport
															.getFailureReasons()[0]
															.toString(),
													emailSubjectForInvalidFile,
													9006);
						} else {
							//Persisted staged EDI Details records hence update the batch transaction with status "LOADED"
							batchTransRec = batchTransactionDao
									.updateBatchTransactionStatusAndBatchRecordCnt(
											batchTransactionId,
											EPWFReferenceDataConstants.BATCH_STATUS_CD.Loaded.name(),
											fileProcessStatusReport
													.getNbrOfSuccessfulRecsLoaded(),
											"EPWF_APP",
											batchTransRec
													.getBatchDeliveryDttm(),
											batchTransRec
													.getReceiptDeliveryDttm());
							logger
									.info("Batch Transation status is updated to "
											+ EPWFReferenceDataConstants.BATCH_STATUS_CD.Loaded.name()
											+ " for batch transaction id "
											+ batchTransactionId
											+ " and record count updated.");
						}
					} catch (EPWFDAOException e) {
						// Covers failures in both staging and the Loaded update. Here the row is
						// kept and set to Failed instead of deleted, so any staged details also
						// remain.
						logger
								.error(
										"Error occured while persisting/Updating/Retrieving records to/from database",
										e);
						fileProcessStatusReport
								.setfailureReasons("Exception occured while updating the batch transaction record status/record count with BatchTransactionId:"
										+ batchTransactionId);

						// If this status update itself throws, the exception leaves the inner
						// catch and is handled by the outer catches, which skip the
						// acknowledgement.
						batchTransRec = batchTransactionDao
								.updateBatchTransactionStatusAndBatchRecordCnt(
										batchTransactionId,
										EPWFReferenceDataConstants.BATCH_STATUS_CD.Failed.name(),
										fileProcessStatusReport
												.getNbrOfSuccessfulRecsLoaded(),
										"EPWF_APP",
										batchTransRec.getBatchDeliveryDttm(),
										batchTransRec.getReceiptDeliveryDttm());
						logger
								.info("Invalid file received from EDI : EPWFDAOException");
						FileProcessUtil.renameFileToRejected(file,
								"9006");
						// Unlike the other rejections here, this uses the non-EDI alarm variant,
						// with code 9001.
						AlarmLogger
								.sendEmailandLogAlarm(
										uid,
										processName,
										"Exception occured while updating the batch transaction record status/record count with BatchTransactionId: "
												+ batchTransactionId,
										"Failed updating batch transaction record",
										9001);

					} catch (Exception e) {
						// Same handling as the DAO case, but the alarm goes through the EDI
						// variant with code 5116.
						logger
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
												.getNbrOfSuccessfulRecsLoaded(),
										"EPWF_APP",
										batchTransRec.getBatchDeliveryDttm(),
										batchTransRec.getReceiptDeliveryDttm());
						logger
								.info("Invalid file received from EDI : Exception");
						FileProcessUtil.renameFileToRejected(file,
								"9006");
						AlarmLogger
								.sendEmailandLogAlarmForEDI(
										uid,
										processName,
										"Exception occured while updating the batch transaction record status/record count with batch Transaction Id: "
												+ batchTransactionId,
										"Failed updating batch transaction record",
										5116);

					}
				} else {
					// Batch transaction record was not created. Reject the file.
					fileProcessStatusReport
							.setfailureReasons("Failed to create batch transaction record");
					// Nothing was staged on this path, so there is nothing to delete; only the
					// file is rejected.
					FileProcessUtil.renameFileToRejected(file,
							"9006");
					AlarmLogger.sendEmailandLogAlarmForEDI(uid, processName,
							"Failed to create batch transaction record \n",
							"Failed processing EDI file",
							5116);
				}
			} else {
				//Invalid File
				logger.info("Invalid file Structure");

				// No database rows exist on this path; the reason recorded by
				// validateFileStructure is quoted in the alarm.
				FileProcessUtil.renameFileToRejected(file,
						"9006");
				AlarmLogger
						.sendEmailandLogAlarmForEDI(
								uid,
								processName,
								"File Received Has Incorrect File structure.  \n"
										+ fileProcessStatusReport
												.getFailureReasons()[0]
												.toString(),
								emailSubjectForInvalidFile,
								9006);
			}

			//Generate the ACK Message
			String ackFile = generateEDIAckFile(file.getName(),
					fileProcessStatusReport.getNbrOfRecsRead(),
					fileProcessStatusReport.getNbrOfRecsPersisted(),
					fileProcessStatusReport.getNbrOfSuccessfulRecsLoaded(),
					fileProcessStatusReport.getNbrOfErredRecords(),
					fileProcessStatusReport.getNbrOfBatchesInFile());
			// Reached on success and on every handled rejection above, so rejected files still get
			// an .RPT report and an email. fileRecords.size() counts every line read, and the
			// email subject turns on it.
			sendAcknowledgementToEDITeam(ackFile, fileRecords.size(),fileProcessStatusReport,file);

			// Skipped or failed records: generate the error file and raise an alarm
			if ((fileProcessStatusReport.getSkipReasons() != null && fileProcessStatusReport
					.getSkipReasons().length > 0)
					|| (fileProcessStatusReport.getFailureReasons() != null && fileProcessStatusReport
							.getFailureReasons().length > 0)) {

				// Only set when reasons exist, so an .ERROR file is written only on this branch.
				fileProcessStatusReport.setBadFileName(filesLoc
						+ EDIUtil.getFileNameWithNewExtension(file.getName(),
								"ERROR"));

				//Generate error file
				fileProcessStatusReport.setReportEndTimeAsNow();
				// The end time is set first so the error report carries the time it was closed.
				fileProcessStatusReport.generateErrorFile();

				// Raised even when the batch was Loaded, for example when only some records were
				// skipped; the payment process is not launched in that case.
				AlarmLogger.sendEmailWithAttachmentandLogAlarmForEDI(uid,
						processName, "Invalid records in the file.\nPlease refer to the .ERROR file which is attached for more details.",
						emailSubjectForInvalidRecords, errorFileName,
						5116);

			} else {
				// Reached only when the report holds no skip or failure reasons at all.
				long stopTime = System.currentTimeMillis();
				long elapsedTime = stopTime - startTime;
				logger.info("Time taken to excute EDI file and persist is :"+elapsedTime);

				// Optional configured pause before launching the payment process
				String delayTime = MiscUtils.getApplicationProperty("EDIProps","ThreadSleepTime");
				// ThreadSleepTime is read as milliseconds: "5000" pauses five seconds, while blank
				// or non-numeric values skip the pause.
				if (!(MiscUtils.isStringNullOrEmpty(delayTime)) && MiscUtils.isNumeric(delayTime)) {
					// An InterruptedException from this sleep is caught by the generic outer
					// catch, which renames the file to rejected.
					Thread.sleep(Long.valueOf(delayTime));
				}
				logger.info("BatchEDIPaymentProcess Starts");
				long startTimeBPR = System.currentTimeMillis();
				// Failures in the launch are handled inside callingBatchEDIPaymentProcess and do
				// not reach the catches below.
				callingBatchEDIPaymentProcess(batchTransactionId);
				long stopTimeBPR = System.currentTimeMillis();
				long elapsedTimeBPR = stopTimeBPR - startTimeBPR;
				logger.info("Time taken to complete and persist callingBatchEDIPaymentProcess :"+elapsedTimeBPR);
				
				
				logger.info("BatchEDIPaymentProcess End");
			}
		} catch (ServiceLocatorException e) {

			// The outer catches handle failures that escape the inner logic, such as reading the
			// file, validation, DAO lookup and transaction creation. They send no acknowledgement.
			logger.error("Service Locator Exception", e);
			FileProcessUtil.renameFileToRejected(file,
					"9006");
			AlarmLogger
					.sendEmailandLogAlarm(
							uid,
							processName,
							"Failed to create batch transaction record :\nService Locator Exception",
							"Failed processing EDI Batch file",
							9000);

		} catch (EPWFDAOException e) {

			// Also receives a DAO failure thrown while the inner catches set the Failed status.
			logger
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
							"Failed processing EDI Batch file file",
							9001);

		}
		catch (Exception e) {
			logger.error(
					"Exception occured while creating/updating Batch Transaction record",
					e);
			
			FileProcessUtil.renameFileToRejected(file,
					"9006");
			AlarmLogger
					.sendEmailandLogAlarmForEDI(
							uid,
							processName,
							"Exception occured while creating/persisting records",
							"Failed processing EDI Batch file ",
							5116);
		}

		// Logged on every path except the early return for an invalid file name.
		logger.info(EPWFLogFormatter.formatFileListenerEnd(
				EPWFProcessDef.BatchProcesses.EDIFileProc.toString(),
				EDIBatchFileListener.class.getName(), file.getName()));
	}
	
	/**
	 * This method copies data from @see FileProcessStatusReport into Acknowledgment to EDI
	 * @param ediFileName
	 * @param noOfLinesRead
	 * @param noOfSucProcRec
	 * @param noOfDataRec
	 * @param noOfErrRec
	 * @param noOfBatchesInFile
	 * @return Generated RPT file name
	 */
	public String generateEDIAckFile(String ediFileName, Long noOfLinesRead, Long noOfSucProcRec, Long noOfDataRec, Long noOfErrRec, Long noOfBatchesInFile){
		
		// Writes the .RPT summary and returns its path, even if writing failed; the caller then
		// reads that path back.
		logger.info("(+) generateEDIAckFile()");
		
		// The report goes to the configured directory, joined to the input file name with its
		// extension changed to RPT by EDIUtil.
		String ediAckFileDestLoc = MiscUtils.getApplicationProperty("EDIProps",
				"DestinationLocationOfAckRPTFile");
		
		String ediAckFileName = EDIUtil.getFileNameWithNewExtension(ediFileName,
				"RPT"); //Changing the extension to .RPT
		
		logger.info("EDIAckFileName "+ediAckFileName);
		
		String ediRecurringAckFile = ediAckFileDestLoc+"/"+ediAckFileName;
		
		logger.info("EDIRecurringAckFile "+ediRecurringAckFile);
		File ediAckFile = null;
		FileWriter ediAckFileWritter = null;
		BufferedWriter ediAckFileBufferedWriter = null;
		try {
			
			// FileWriter below opens without append, so an existing report with the same name is
			// overwritten rather than extended.
			ediAckFile = new File(ediRecurringAckFile);
			//Create the file if does not exists	
			if(!ediAckFile.exists())
				ediAckFile.createNewFile();
			
			ediAckFileWritter = new FileWriter(ediAckFile);
			ediAckFileBufferedWriter = new BufferedWriter(ediAckFileWritter);
			
			ediAckFileBufferedWriter.write("===================================================================");
			ediAckFileBufferedWriter.newLine();
			// Both the "started" and "Ended" stamps are taken at write time, so they show when the
			// report was written, not how long the process ran.
			ediAckFileBufferedWriter.write("Report for the process '"
					+ EPWFProcessDef.BatchProcesses.EDIFileProc.toString()
					+ "' started at " + new Date());
			ediAckFileBufferedWriter.newLine();
			ediAckFileBufferedWriter.write("===================================================================");
			ediAckFileBufferedWriter.newLine();
			ediAckFileBufferedWriter.write("Input File :");
			ediAckFileBufferedWriter.write(ediFileName);
			ediAckFileBufferedWriter.newLine();
			ediAckFileBufferedWriter.write("..............................");
			ediAckFileBufferedWriter.newLine();
			// reactToFile passes records persisted as noOfSucProcRec and successful loads as
			// noOfDataRec, so the "successfully processed" line shows the persisted count and the
			// "data records" line shows the loaded count.
			ediAckFileBufferedWriter.write("Total number of lines read :" + noOfLinesRead);
			ediAckFileBufferedWriter.newLine();
			ediAckFileBufferedWriter.write("Total number of successfully processed records : " + noOfSucProcRec);
			ediAckFileBufferedWriter.newLine();
			ediAckFileBufferedWriter.write("Total number of data records : " + noOfDataRec);
			ediAckFileBufferedWriter.newLine();
			ediAckFileBufferedWriter.write("Total number of batches in File : " + noOfBatchesInFile);
			ediAckFileBufferedWriter.newLine();
			ediAckFileBufferedWriter.write("Total number of records with errors : " + noOfErrRec);
			ediAckFileBufferedWriter.newLine();
			ediAckFileBufferedWriter.write("..............................");
			ediAckFileBufferedWriter.newLine();
			ediAckFileBufferedWriter.write("===================================================================");
			ediAckFileBufferedWriter.newLine();
			ediAckFileBufferedWriter.write("Report for the process '"
					+ EPWFProcessDef.BatchProcesses.EDIFileProc.toString()
					+ "' Ended at " + new Date());
			ediAckFileBufferedWriter.newLine();
			ediAckFileBufferedWriter.write("===================================================================");
			
			//Need to flush all the records to the disk
			ediAckFileBufferedWriter.flush();
			
		} catch(IOException ioEx){
			// The alarm uses the report file name as its identifier rather than the uid field.
			logger.error("Error While creating the EDI Acknowledgement FileWritter object ",ioEx);
			AlarmLogger.sendEmailandLogAlarmForEDI(ediAckFileName, EPWFProcessDef.BatchProcesses.EDIFileProc
					.toString(), "Exception occured while creating Acknowledgement file to EDI", "Failed processing EDI file", 5116);
		}
		catch(Exception ex){
			logger.error("Error While creating the EDI Acknowledgement FileWritter object ",ex);
			AlarmLogger.sendEmailandLogAlarmForEDI(ediAckFileName, EPWFProcessDef.BatchProcesses.EDIFileProc
					.toString(), "Exception occured while creating Acknowledgement file to EDI", "Failed processing EDI file", 5116);
		}
		finally{
			// The flush in the try has already handed the whole report to the FileWriter, so
			// closing the writers in this order loses nothing when the writes succeed.
			try {
				if(ediAckFileWritter != null)
					ediAckFileWritter.close();
				if(ediAckFileBufferedWriter != null)
					ediAckFileBufferedWriter.close();
			} catch (IOException e) {
				logger.error("Error While creating the EDI Acknowledgement FileWritter object ",e);
				AlarmLogger.sendEmailandLogAlarmForEDI(ediAckFileName, EPWFProcessDef.BatchProcesses.EDIFileProc
						.toString(), "Exception occured while closing file writters for Acknowledgement file to EDI", "Failed processing EDI file", 5116);
			}
		}
		// Path built from configuration, returned whether or not the file was written.
		return ediRecurringAckFile;
	}
	
	/**
	 *This method sends acknowledgment notification to EDI Team after it is processed
	 *through notification
	 */
	private void sendAcknowledgementToEDITeam(String reportFile, int detailRecSize,FileProcessStatusReport fileProcStatusReport,File file) {
		
		// Turns the .RPT report into an HTML table and emails it with a SUCCESS or FAILURE
		// subject.
		BufferedReader ackFileBufReader = null;
		try {

			ackFileBufReader = new BufferedReader(new FileReader(reportFile));
			StringBuilder stringBuilder = new StringBuilder();
			String line = ackFileBufReader.readLine();
			// Success only when every record of the file was persisted
			boolean isEdiPmtProcSuccess = false;
			// Success means the input's line count equals the persisted count: 10 lines with 10
			// persisted gives SUCCESS, and 10 lines with 9 persisted gives FAILURE.
			if(detailRecSize == fileProcStatusReport.getNbrOfRecsPersisted()){
				isEdiPmtProcSuccess = true;
			}
			// Each report line becomes one table row, in file order.
			stringBuilder.append("<table>");
			while (line != null) {
				stringBuilder.append("<tr><td>" + line + "</td></tr>");
				line = ackFileBufReader.readLine();
			}
			stringBuilder.append("</table>");
			HashMap<EPWFConstants.emailRecipientMapKeys, String> processVarMap = new HashMap<EPWFConstants.emailRecipientMapKeys, String>();

			// Recipients come from the same notification property group used for reject subjects
			// in reactToFile.
			String toAddresses = MiscUtils.getApplicationProperty("EDI.Files.Reject.Notification","email.to").toString();
			String ccAddresses = MiscUtils.getApplicationProperty("EDI.Files.Reject.Notification","email.cc").toString();
			String fromAddress = MiscUtils.getApplicationProperty("EDI.Files.Reject.Notification","email.from").toString();
			String epwfAIPContacts = MiscUtils.getApplicationProperty("EDI.Files.Reject.Notification","email.aip").toString();
			processVarMap.put(EPWFConstants.emailRecipientMapKeys.To,toAddresses);
			processVarMap.put(EPWFConstants.emailRecipientMapKeys.Cc,ccAddresses);
			processVarMap.put(EPWFConstants.emailRecipientMapKeys.From,fromAddress);
			processVarMap.put(EPWFConstants.emailRecipientMapKeys.AIP,epwfAIPContacts);
			
			// The subject is the input file name plus ": SUCCESS" or ": FAILURE".
			String subject = file.getName();
			if(isEdiPmtProcSuccess){
				subject += ": SUCCESS"; 
			}else{
				subject += ": FAILURE";
			}
			// A failed notification is logged and raises alarm 9004 only; it is not rethrown, so
			// reactToFile goes on to the error-file or payment step.
			try {
				NotificationProcessHelper
						.invokeCustomEPWFNotificationProcess(stringBuilder.toString(),
								subject, null, processVarMap);
				
			} catch (Exception e) {
				logger.error("Email notification activity failed", e);
				AlarmLogger.sendMessage(9004);
			}

		} catch (FileNotFoundException e) {
			// Reached when generateEDIAckFile could not write the report at the path it returned.
			logger.error("Acknowledgement/Report file not found", e);
			AlarmLogger.sendEmailandLogAlarm(uid,EPWFProcessDef.BatchProcesses.EDIFileProc.toString(),
					"Caught FileNotFoundException: \n" + e, "EDI File Process - FileNotFoundException",6137);
		} catch (IOException e) {
			logger.error("Error while reading Acknowledgement file", e);
			AlarmLogger.sendEmailandLogAlarm(uid,EPWFProcessDef.BatchProcesses.EDIFileProc.toString(),
					"Caught IOException: \n" + e, "EDI File Process - IOException",6137);
		}
		finally{
			// Closing failures get their own alarm code, 6138, apart from the read failures above.
			try {
				if(ackFileBufReader != null){
					ackFileBufReader.close();
				}
			} catch (IOException e) {
				logger.error("Buffered Readers are not closed properly",e);
				AlarmLogger.sendEmailandLogAlarm(uid,EPWFProcessDef.BatchProcesses.EDIFileProc.toString(),
						"Caught IOException: \n" + e, "EDI File Process - IOException",6138);
			}
		}
	}
	
	/*
	 *This method calls the BatchEDIPaymentProcess process. 
	 *@param batchTransactionId
	 * */
	private void callingBatchEDIPaymentProcess(Long batchTransactionId) {

		// Looks up the process manager and launches BatchEDIPaymentProcess for the batch; no
		// exception leaves this method.
		try {
			logger.info("(+)callingBatchEDIPaymentProcess batchTransactionId:"
					+ batchTransactionId);
			
			ServiceLocator locator = ServiceLocator.getInstance();
			// Stored in the field, which the catch block tests to decide whether an alarm can be
			// labelled with a process id.
			procMgr = (ProcessManager) locator
					.getEJB("com.minozo.mdw.services.process.ProcessManager");

			// The process is found by name with the argument 0. The batch id goes in twice, once
			// as a string and once as a Long, together with this class's simple name; the other
			// arguments are null.
			procMgr.launchProcess(procMgr.findProcessId("BatchEDIPaymentProcess",
					0),
					String.valueOf(batchTransactionId), EDIBatchFileListener.class
							.getSimpleName(), batchTransactionId, null, null, null);
			
			logger.info("(-)callingBatchEDIPaymentProcess");
		}catch (Exception e) {
			try {
				// When no manager is available, the error is only logged and no alarm is sent.
				if (procMgr == null) {
					logger.error("ERROR:\n" +
							MiscUtils.printStackTraceToString(e));
					return;
				}
				// The process id is looked up again only to label the alarm.
				String processId  =  String.valueOf(procMgr.findProcessId("BatchEDIPaymentProcess",0));
				logger.error("ERROR:\n" +
						MiscUtils.printStackTraceToString(e));
				AlarmLogger.sendEmailandLogAlarm(uid,processId,
						"Exception occured in BatchEDIPaymentProcess :\nError occured while persisting/Updating/Retrieving records to/from database",
						"Exception occured in BatchEDIPaymentProcess. Failed processing",
						9001);
			} catch (DataAccessException e1) {
				// If that second lookup throws, the original launch exception e is what gets
				// logged, and no alarm is sent.
				logger.error("ERROR:\n" +
						MiscUtils.printStackTraceToString(e));
			} catch (ProcessException e1) {
				logger.error("ERROR:\n" +
						MiscUtils.printStackTraceToString(e));
			}
		}
	}
}
