/*
 * Handles one arriving trigger file for the e-billing invoice batch. It copies the trigger file
 * and its same-named txt data file into a configured target directory and deletes the originals. A
 * missing or zero-byte data file is flagged and ends the run. Otherwise it inserts a batch
 * transaction row, validates and persists the data file's detail records against that row, and
 * sets the row to Processed or Failed. It renames the copies with outcome suffixes, writes an
 * error file when there are skipped or failed records, writes a report file, and sends alarms and
 * emails along the way.
 */
package com.minozo.epwf.listeners.file;

import com.minozo.epwf.batch.capture.EBillingInvoiceStagingProcessor;
import com.minozo.epwf.batch.reports.FileProcessStatusReport;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.EPWFProcessDef;
import com.minozo.epwf.common.constants.EPWFConstants;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.FileProcessUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.BatchTransaction;
import com.minozo.epwf.services.dao.BatchTransactionDao;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.listener.file.FileListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EBillingInvoiceFileListener extends FileListener {

	private static final long serialVersionUID = 1L;

	private static Log log = LogFactory.getLog(EBillingInvoiceFileListener.class);

	/**
	 * Holds the report for the file in progress. reactToFile replaces it at the start of each data
	 * run, and every later step of that run reads and updates this same object.
	 */
	FileProcessStatusReport fileProcessStatusReport = null;

	/**
	 * This method will be invoked whenever a file matching file naming pattern
	 * and processMode is encountered in the specified file location
	 */
	public void reactToFile(File triggerFile) {
		log.info(EPWFLogFormatter.formatFileListenerStart(EPWFProcessDef.BatchProcesses.EBillingInvoiceProc.toString(),
				"EBillingInvoiceFileListener", triggerFile.getName()));
		
		String processName = EPWFProcessDef.BatchProcesses.EBillingInvoiceProc.toString();

		String targetLocation = MiscUtils.getApplicationProperty("EBillingInvoiceFileProcessor",
				"targetLocationToCopyFile");
		
		/*
		 * .txt file name - Trigger file and txt file both should reside at location <TRIGGER_FILE_LOCATION>
		 * and should share the same base name
		 */
		int separatorIndex = triggerFile.getName().indexOf(".");
		// The base name is everything before the first dot, or the whole name without one, so
		// "INV_WEST_01.trg" pairs with "INV_WEST_01" plus the configured txt extension, in the
		// same directory.
		String txtFileName = triggerFile.getParent() + "/" + (separatorIndex < 0 ? triggerFile.getName() : triggerFile.getName().substring(0, separatorIndex))
				+ MiscUtils.getApplicationProperty("EBillingInvoiceFileProcessor", "txtFileExtention");

		// These four configured addresses go into the recipient map. Both custom emails below use
		// that map: the empty-file notice and the invalid-records notice.
		String toAddresses = MiscUtils.getApplicationProperty("EBillingInvoiceFileProcessor", "email.to");
		String ccAddresses = MiscUtils.getApplicationProperty("EBillingInvoiceFileProcessor", "email.cc");
		String fromAddress = MiscUtils.getApplicationProperty("EBillingInvoiceFileProcessor", "email.from");
		String aipAddress = MiscUtils.getApplicationProperty("EBillingInvoiceFileProcessor", "email.aip");
		
		HashMap<EPWFConstants.emailRecipientMapKeys, String> emailReceipientsMap = new HashMap<EPWFConstants.emailRecipientMapKeys, String>();
		emailReceipientsMap.put(EPWFConstants.emailRecipientMapKeys.To, toAddresses);
		emailReceipientsMap.put(EPWFConstants.emailRecipientMapKeys.Cc, ccAddresses);
		emailReceipientsMap.put(EPWFConstants.emailRecipientMapKeys.From, fromAddress);
		emailReceipientsMap.put(EPWFConstants.emailRecipientMapKeys.AIP, aipAddress);
		
		// If the Target Location doesn't exists it creates with the specified directory path
		File outPutDestination = new File(targetLocation);
		// mkdirs runs before either copy so that copyFiles has an existing destination directory.
		if (!outPutDestination.exists()) {
			outPutDestination.mkdirs();
		}

		File txtFile = new File(txtFileName);

		/*
		 * Copy the Files to the targetLocation
		 */
		File copiedTriggerFile = EBillingInvoiceStagingProcessor.copyFiles(triggerFile.getPath(), targetLocation);
		// If the trigger copy fails, both source files stay in place untouched and only a plain
		// alarm email is sent.
		if (copiedTriggerFile == null) {
			AlarmLogger.sendEmail("", processName, "File not copied properly: \n" + "File Name: " + triggerFile.getName(),
					"Trigger file not copied properly");
			return;
		}
		// The source trigger is deleted only after its copy exists, so a failed copy never loses
		// it.
		triggerFile.delete();

		File file = EBillingInvoiceStagingProcessor.copyFiles(txtFile.getPath(), targetLocation);
		// A failed copy (null) and a zero-byte copy get the same handling. In both cases the run
		// ends here and no batch transaction is created.
		if (file == null || file.length() == 0) {

			String fileName = null;

			log.info(new Date() + "Finish Processing File: file object is null, nothing to process.");

			/*
			 * if there is any error with the file it will change the status and
			 * send notification email to notify the people responsible
			 */
			if (null != file) {
				FileProcessUtil.appendFileSuffix(file.getAbsolutePath(), "EMPTY");
				fileName = file.getName();
			}
			// When the copy itself failed, fileName is still null, so the subject and body show
			// "null" as the file name.
			AlarmLogger.sendCustomEmail("File Name:" +fileName, processName, "Null or empty file recieved: \n" + "File Name: " + fileName,
					"Null or Zero byte file received", null, emailReceipientsMap);
			// Sends the same alarm message code, 9006, that the invalid-records path uses further
			// down.
			AlarmLogger.sendMessage(9006);
			log.info(EPWFLogFormatter.formatFileListenerEnd(processName, processName, fileName));
			// Delete corresponding txt file
			txtFile.delete();
			return;
		}

		// Delete the txt file from source location <TRIGGER_FILE_LOCATION>
		txtFile.delete();

		// The trigger copy is marked processed before the data is validated, so it carries this
		// suffix whatever the data outcome is.
		FileProcessUtil.appendFileSuffix(copiedTriggerFile.getAbsolutePath(), "trg.PROCESSED");
		BatchTransactionDao batchTransactionDao = null;
		Long batchTransactionId = null;
		BatchTransaction batchTransactionRec = null;
		// Becomes true once the inner try/catch has finished, including its own Failed update. The
		// outer catch then leaves an already-set final status alone.
		boolean batchStatusUpdated = false;

		StringBuilder fileGroup = new StringBuilder();
		// The account region is the second underscore-separated token, e.g. "INV_WEST_01.txt"
		// splits to [INV, WEST, 01.txt] and gives "WEST". A name with no underscore throws
		// ArrayIndexOutOfBoundsException here, outside any try block.
		String[] nameParts = file.getName().split("[_]");

		String accountRegion = nameParts[1];
		
		fileGroup.append("File Name:").append(file.getName());
		String emailSubjectForInvalidRecords = MiscUtils.getApplicationProperty("Files.Reject.Notification",
				"email.subject.baddata");
		String filesLoc = file.getParent() + "/";

		/*
		 * Create the FileProcessStatusReport object for generating the
		 * reports
		 */
		fileProcessStatusReport = new FileProcessStatusReport();
		fileProcessStatusReport.setInputFileName(file.getName());
		fileProcessStatusReport.setReportStartTimeAsNow();
		// The copied name must contain a dot. With indexOf returning -1, substring(0, -1) throws
		// StringIndexOutOfBoundsException.
		int separatorIndexForTXTFile = file.getName().indexOf(".");
		String fileNameOnly = file.getName().substring(0, separatorIndexForTXTFile);

		fileProcessStatusReport.setReportFileName(filesLoc + fileNameOnly + ".REPORT");

		fileProcessStatusReport.setProcessName(processName);
		// Sets the start time a second time, so the recorded start is this later moment.
		fileProcessStatusReport.setReportStartTimeAsNow();

		// to be used later when we want to send report attached as an email
		String errorFileName = filesLoc + fileNameOnly + ".ERROR";

		// build the record to insert into batch transaction table
		batchTransactionRec = EBillingInvoiceStagingProcessor.buildBatchTransactionRecord(file,
				accountRegion);

		try {
			batchTransactionDao = (BatchTransactionDao) ServiceLocator.getInstance().getEJB(
					"com.minozo.epwf.services.dao.BatchTransactionDao");
			// createEntity returns the persisted entity, and its generated id ties the detail
			// records and all later status updates to this batch.
			batchTransactionId = batchTransactionDao.createEntity(batchTransactionRec).getBatchTransactionId();
			// If no id comes back, validation is skipped entirely, but the error-file check and
			// report generation below still run.
			if (null != batchTransactionId) {
				List<Long> batchTransIdList = new ArrayList<Long>();
				batchTransIdList.add(batchTransactionId);
				log.info("Batch transaction record is created with batch transaction id :" + batchTransactionId);

				boolean isProcessingSuccessful = true;

				/*
				 * Process the file
				 */
				try {
					// A false return means records were read but the batch as a whole failed
					// validation. Exceptions go to the catches below instead.
					isProcessingSuccessful = EBillingInvoiceStagingProcessor.validateDetailRecordsAndPersist(file,
							fileProcessStatusReport, batchTransactionId, accountRegion);

					// If Processing is failure
					if (!isProcessingSuccessful) {
						// The record count stored on the row is the number of records read, as
						// tallied in the report during validation.
						batchTransactionDao.updateBatchTransactionStatusAndBatchRecordCnt(batchTransactionId,
								EPWFReferenceDataConstants.BATCH_STATUS_CD.Failed.name(), fileProcessStatusReport.getNbrOfRecsRead(), "EPWF_APP",
								batchTransactionRec.getBatchDeliveryDttm(),
								batchTransactionRec.getReceiptDeliveryDttm());
						log.info("Batch Transation status is updated to " + EPWFReferenceDataConstants.BATCH_STATUS_CD.Failed.name()
								+ " for batch transaction id " + batchTransactionId + " and record count updated.");

						FileProcessUtil.appendFileSuffix(file.getAbsolutePath(), "txt.REJECTED");
					} else {
						batchTransactionDao.updateBatchTransactionStatusAndBatchRecordCnt(batchTransactionId,
								EPWFReferenceDataConstants.BATCH_STATUS_CD.Processed.name(), fileProcessStatusReport.getNbrOfRecsRead(),
								"EPWF_APP", batchTransactionRec.getBatchDeliveryDttm(),
								batchTransactionRec.getReceiptDeliveryDttm());
						log.info("Batch Transation status is updated to " + EPWFReferenceDataConstants.BATCH_STATUS_CD.Processed.name()
								+ " for batch transaction id " + batchTransactionId + " and record count updated.");

						FileProcessUtil.appendFileSuffix(file.getAbsolutePath(), "txt.PROCESSED");
					}
				} catch (EPWFDAOException epwfDAOEx) {
					// if there is a exception while processing the data
					// status will be updated as Failed.
					batchTransactionDao.updateBatchTransactionStatusAndBatchRecordCnt(batchTransactionId,
							EPWFReferenceDataConstants.BATCH_STATUS_CD.Failed.name(), fileProcessStatusReport.getNbrOfRecsRead(), "EPWF_APP",
							batchTransactionRec.getBatchDeliveryDttm(), batchTransactionRec.getReceiptDeliveryDttm());
					log.info("Batch Transation status is updated to " + EPWFReferenceDataConstants.BATCH_STATUS_CD.Failed.name()
							+ " for batch transaction id " + batchTransactionId + " and record count updated.");
					FileProcessUtil.appendFileSuffix(file.getAbsolutePath(), "txt.REJECTED");
					log.error("Exception occured while updating the batch transaction record status/record count with BatchTransactionId: "
							+ batchTransactionId, epwfDAOEx);
					fileProcessStatusReport
							.setfailureReasons("Exception occured while updating the batch transaction record status/record count with BatchTransactionId:"
									+ batchTransactionId);
					AlarmLogger
							.sendEmailandLogAlarm(
									fileGroup.toString(),
									processName,
									"EPWFDAO Exception occured while updating the batch transaction record status/record count with BatchTransactionId: "
											+ batchTransactionId, "Failed updating batch transaction record", 6119);

					log.info("End of processing the file :" + file.getName());
				} catch (Exception e) {
					// if there is a exception while processing the data
					// status will be updated as Failed.
					batchTransactionDao.updateBatchTransactionStatusAndBatchRecordCnt(batchTransactionId,
							EPWFReferenceDataConstants.BATCH_STATUS_CD.Failed.name(), fileProcessStatusReport.getNbrOfRecsRead(), "EPWF_APP",
							batchTransactionRec.getBatchDeliveryDttm(), batchTransactionRec.getReceiptDeliveryDttm());
					log.info("Batch Transation status is updated to " + EPWFReferenceDataConstants.BATCH_STATUS_CD.Failed.name()
							+ " for batch transaction id " + batchTransactionId + " and record count updated.");
					FileProcessUtil.appendFileSuffix(file.getAbsolutePath(), "txt.REJECTED");
					log.error("Exception occured while updating the batch transaction record status/record count with BatchTransactionId: "
							+ batchTransactionId, e);
					fileProcessStatusReport
							.setfailureReasons("Exception occured while updating the batch transaction record status/record count with BatchTransactionId:"
									+ batchTransactionId);
					AlarmLogger
							.sendEmailandLogAlarm(
									fileGroup.toString(),
									processName,
									"EPWFDAO Exception occured while updating the batch transaction record status/record count with BatchTransactionId: "
											+ batchTransactionId, "Failed updating batch transaction record", 6119);
					log.info("End of processing the file :" + file.getName());
				}
				batchStatusUpdated = true;

			}
			// The error file is produced even for a Processed batch whenever skipped records were
			// recorded. It is not only for failures.
			if ((fileProcessStatusReport.getSkipReasons() != null && fileProcessStatusReport.getSkipReasons().length > 0)
					|| (fileProcessStatusReport.getFailureReasons() != null && fileProcessStatusReport
							.getFailureReasons().length > 0)) {
				// Generate the error file only if errors are found
				fileProcessStatusReport.setBadFileName(filesLoc + fileNameOnly + ".ERROR");
				fileProcessStatusReport.setReportEndTimeAsNow();
				// The error file must exist before the email that attaches errorFileName is sent.
				fileProcessStatusReport.generateErrorFile();
				
				AlarmLogger.sendCustomEmail(fileGroup.toString(), processName,
						"Invalid records in the file.\nPlease refer to the .ERROR file which is attached for more details.", emailSubjectForInvalidRecords,
						 errorFileName, emailReceipientsMap);
				
				AlarmLogger.sendMessage(9006);
			}

			fileProcessStatusReport.setReportEndTimeAsNow();
			// The report file is written on every path that reaches here, including a missing
			// batch id.
			fileProcessStatusReport.generateReportFile();

		} catch (Exception epwfDAOEx) {
			// unable to insert record to batch transaction table or to process the file
			log.error("Exception occured while processing the file :" + file.getName(), epwfDAOEx);
			// Without a batch id there is no row to mark Failed and no report to write, so only
			// the alarm below is sent.
			if (null != batchTransactionId) {
				// A batch whose final status was already set keeps it.
				if (!batchStatusUpdated) {
					// The update and the report generation each have their own try/catch. A second
					// failure inside this catch is logged and never hides the original alarm.
					try {
						batchTransactionDao.updateBatchTransactionStatusAndBatchRecordCnt(batchTransactionId,
								EPWFReferenceDataConstants.BATCH_STATUS_CD.Failed.name(), fileProcessStatusReport.getNbrOfRecsRead(), "EPWF_APP",
								batchTransactionRec.getBatchDeliveryDttm(), batchTransactionRec.getReceiptDeliveryDttm());
					} catch (Exception updateEx) {
						log.error("Exception occured while updating the batch transaction record status with BatchTransactionId: "
								+ batchTransactionId, updateEx);
					}
				}
				try {
					fileProcessStatusReport.setReportEndTimeAsNow();
					fileProcessStatusReport.generateReportFile();
				} catch (Exception reportEx) {
					log.error("Exception occured while generating the report file for :" + file.getName(), reportEx);
				}
			}
			// The subject and body depend on how far the run got: creating the row, or processing
			// it.
			AlarmLogger.sendEmailandLogAlarm(fileGroup.toString(), processName,
					null == batchTransactionId ? "Exception occured while creating  batch transaction record "
							: "Exception occured while processing the file with BatchTransactionId: " + batchTransactionId,
					null == batchTransactionId ? "Failed creating batch transaction record"
							: "Failed processing batch transaction record", 6119);
			log.info("End of processing the file :" + file.getName());
			
		}
		
		// Runs after the outer catch as well, since that catch has no return, so the end line is
		// logged twice on that path.
		log.info("End of processing the file :" + file.getName());
	}

}
