/*
 * Loads a recurring payment file picked up by the file listener framework and tracks it as one
 * batch transaction. After a basic file check, all lines are read and the file structure is
 * validated. If the structure is valid, a batch transaction row is created in LoadInProgress, and
 * each record is then validated and persisted under its id. The row is then set to Failed or
 * Loaded with the persisted count. One FileProcessStatusReport collects reasons and counts across
 * these steps and feeds the .ERROR and .REPORT files. A Loaded batch can optionally be handed
 * straight to the batch record processor.
 */
package com.minozo.epwf.listeners.file;

import com.minozo.epwf.batch.recurring.RecurringPaymentBatchRecordProcessor;
import com.minozo.epwf.batch.reports.FileProcessStatusReport;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.EPWFProcessDef;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.FileProcessUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.validations.ValidateRecurringPaymentFile;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.BatchTransaction;
import com.minozo.epwf.services.dao.BatchTransactionDao;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.listener.file.FileListener;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is responsible for processing Recurring Payment file.  It does the following.
 * It validates the file structure and the records received in the file.
 * A BatchTransaction record is created for a file with a valid structure and the records are validated and persisted.
 * Invalid records are written into a .ERROR file.  In the end, the process writes the report into a .REPORT file.
 */
public class RecurringPaymentFileListener extends FileListener {

	private static final long serialVersionUID = 1L;
	private static Log log = LogFactory.getLog(RecurringPaymentFileListener.class);

	/**
	 * Each handled failure is turned into log entries, an alarm and entries in the report file
	 * rather than being rethrown, so no exception reaches the framework except one thrown by the
	 * first validity check, by the code after the try block, or a non-Exception error.
	 */
	@Override
	public void reactToFile(File recurringPmtFile) {
		log.info(EPWFLogFormatter.formatFileListenerStart(EPWFProcessDef.BatchProcesses.RecurringPmtProc.toString(), "RecurringPaymentFileListener", recurringPmtFile.getName()));

		// The base name stops at the first dot, so "pay.2.txt" gives "pay". A name without a dot
		// is used whole as the base name.
		int i = recurringPmtFile.getName().indexOf(".");
		String fileNameOnly = i < 0 ? recurringPmtFile.getName() : recurringPmtFile.getName().substring(0, i);
		// Output files sit beside the input, so an input "pay.txt" in "/in" gives "/in/pay.ERROR"
		// and "/in/pay.REPORT".
		String filesLoc = recurringPmtFile.getParent()+"/";
		String errorFileName = filesLoc + fileNameOnly + ".ERROR";
		String process = EPWFProcessDef.BatchProcesses.RecurringPmtProc.toString();

		//Check for a valid file, if not a valid file, then do nothing.
		if (!FileProcessUtil.isValidFile(recurringPmtFile, EPWFProcessDef.BatchProcesses.RecurringPmtProc.toString())) return;

		// Both subjects are read before any processing, so they are available to every alarm
		// branch below.
		String emailSubjectForInvalidRecords = MiscUtils.getApplicationProperty("Files.Reject.Notification", "email.subject.baddata");
		String emailSubjectForInvalidFile    = MiscUtils.getApplicationProperty("Files.Reject.Notification", "email.subject.badfile");
		// This label identifies the file in every alarm sent for it.
		String uid = "File Name:"+recurringPmtFile.getName();

		// The validation calls below receive this report and add failure reasons, skip reasons and
		// the persisted record count to it.
		FileProcessStatusReport creditLimitFileReport = new FileProcessStatusReport();
		creditLimitFileReport.setInputFileName(recurringPmtFile.getName());
		creditLimitFileReport.setReportFileName(filesLoc+fileNameOnly+".REPORT");
		creditLimitFileReport.setProcessName("RecurringPaymentsFileProc");
		creditLimitFileReport.setReportStartTimeAsNow();

		// Both stay null when the batch row is never created, and a null record keeps the
		// processor trigger at the end from running.
		Long batchTransactionId = null;
		BatchTransaction batchTransactionRecord = null;

		try {

			// The whole file is read into memory once, and the same list is used for both the
			// structure check and the per-record validation.
			List<String> recurringPmtFileRecords = FileProcessUtil.getFileRecords(recurringPmtFile);
			// Verify the file structure, if valid then continue processing else do nothing
			if (ValidateRecurringPaymentFile.validateFileStructure(recurringPmtFileRecords, creditLimitFileReport) ){
				log.info("File structure is valid");
				batchTransactionRecord = buildBatchTransactionRecord(recurringPmtFile);
				BatchTransactionDao batchTransactionDao = (BatchTransactionDao) ServiceLocator.getInstance().getEJB(BatchTransactionDao.class.getName());
				// The id comes from the entity returned by createEntity, not from the unsaved
				// record built above.
				batchTransactionId = batchTransactionDao.createEntity(batchTransactionRecord).getBatchTransactionId();

				if (batchTransactionId != null) {

					log.info("Batch transaction record is created with batch transaction id :" + batchTransactionId);

					try{
						// Records are persisted under the new batch id; false means the file as a
						// whole failed record validation, but any records already persisted are
						// still counted in the status update.
						boolean isValidFile = ValidateRecurringPaymentFile.validateRecsAndPersist(recurringPmtFileRecords, recurringPmtFile, creditLimitFileReport, batchTransactionId);
						if (!isValidFile) {
							log.info("Invalid file received from ARMS");
							//update batchtransaction record to failed status
							batchTransactionRecord = batchTransactionDao.updateBatchTransactionStatusAndBatchRecordCnt(batchTransactionId, EPWFReferenceDataConstants.BATCH_STATUS_CD.Failed.name(), creditLimitFileReport.getNbrOfRecsPersisted(), "EPWF_APP", batchTransactionRecord.getBatchDeliveryDttm(), batchTransactionRecord.getReceiptDeliveryDttm());
							log.info("Batch Transation status is updated to"+EPWFReferenceDataConstants.BATCH_STATUS_CD.Failed.name()+" for batch transaction id"+batchTransactionId + " and record count updated.");
						}else{
							// update the Batchtransaction record to Loaded status.
							batchTransactionRecord = batchTransactionDao.updateBatchTransactionStatusAndBatchRecordCnt(batchTransactionId, EPWFReferenceDataConstants.BATCH_STATUS_CD.Loaded.name(), creditLimitFileReport.getNbrOfRecsPersisted(), "EPWF_APP", batchTransactionRecord.getBatchDeliveryDttm(), batchTransactionRecord.getReceiptDeliveryDttm());
							log.info("Batch Transation status is updated to"+EPWFReferenceDataConstants.BATCH_STATUS_CD.Loaded.name()+" for batch transaction id"+batchTransactionId + " and record count updated.");

						}
					}catch (EPWFDAOException e) {
						// Failures after the batch row exists do not reject the file; a failure
						// reason is added instead so the error-file block below still runs and
						// reports the batch id. The local record keeps the status it had before
						// the failed step, so the trigger at the end does not fire.
						log.error("Error occured while persisting/Updating/Retrieving records to/from database", e);
						creditLimitFileReport.setfailureReasons("Exception occured while updating the batch transaction record status/record count with BatchTransactionId:"+batchTransactionId);
						AlarmLogger.sendEmailandLogAlarm(uid, process, "Exception occured while updating the batch transaction record status/record count with BatchTransactionId:"+batchTransactionId, "Failed updating batch transaction record", 9001);
					}catch (Exception e) {
						log.error("Exception occured while updating the batch transaction record status/record count with BatchTransactionId:"+batchTransactionId, e);
						creditLimitFileReport.setfailureReasons("Exception occured while updating the batch transaction record status/record count with batch Transaction Id:"+batchTransactionId);
						AlarmLogger.sendEmailandLogAlarm(uid, process, "Exception occured while updating the batch transaction record status/record count with batch Transaction Id:"+batchTransactionId, "Failed updating batch transaction record", 5116);
					}

					// An error file is produced only when validation skipped or failed at least
					// one record, or an update failed above; a clean load writes just the report.
					if ( (creditLimitFileReport.getSkipReasons()!= null && creditLimitFileReport.getSkipReasons().length>0) || (creditLimitFileReport.getFailureReasons() != null && creditLimitFileReport.getFailureReasons().length > 0 ) ){
						//Write all the skips and failures into the error file
						creditLimitFileReport.setBadFileName(filesLoc + fileNameOnly + ".ERROR");
						creditLimitFileReport.setReportEndTimeAsNow();
						creditLimitFileReport.generateErrorFile();
						AlarmLogger.sendEmailWithAttachmentandLogAlarm(uid, process, "Invalid records in the file.\nBatch Transaction record is created with BatchTransaction id :"+batchTransactionId+"\nPlease refer to the .ERROR file which is attached for more details.", emailSubjectForInvalidRecords, errorFileName, 5116);
					}

				} else {
					// With no id there is no batch row to mark, so the file is rejected instead.
					renameFileToRejected(recurringPmtFile);	
					AlarmLogger.sendEmailandLogAlarm(uid, process, "Failed to create batch transaction record \n", "Failed processing Recurring Payment file", 5116);
				}
			} else {
				log.info("Invalid file Structure");
				renameFileToRejected(recurringPmtFile);
				// The message uses the first failure reason, so this relies on the structure check
				// having recorded at least one reason when it returns false.
				AlarmLogger.sendEmailandLogAlarm(uid, process, "File Received Has Incorrect File structure.  \n"+creditLimitFileReport.getFailureReasons()[0].toString(), emailSubjectForInvalidFile, 9006);
			}

		} catch (ServiceLocatorException e) {
			// These outer handlers reject the file; they catch failures from reading, building,
			// looking up the DAO or creating the row, and also anything thrown later in this try
			// block, such as while writing the error file.
			log.error("Service Locator Exception", e);
			renameFileToRejected(recurringPmtFile);
			AlarmLogger.sendEmailandLogAlarm(uid, process, "Failed to create batch transaction record :\nService Locator Exception", "Failed processing Recurring Payment file", 9000);
		} catch (EPWFDAOException e) {
			log.error("Error occured while persisting/Updating/Retrieving records to/from database", e);
			renameFileToRejected(recurringPmtFile);
			AlarmLogger.sendEmailandLogAlarm(uid, process, "Failed to create batch transaction record :\nError occured while persisting/Updating/Retrieving records to/from database", "Failed processing Recurring Payment file", 9001);
		} catch (Exception e) {
			log.error("Exception occured while creating/updating Batch Transaction record", e);
			renameFileToRejected(recurringPmtFile);
			AlarmLogger.sendEmailandLogAlarm(uid, process, "Exception occured while creating/persisting records", "Failed processing Recurring Payment file", 5116);
		}

		// The report file is written on every path that passes the initial validity check,
		// including rejected files and caught exceptions.
		creditLimitFileReport.setReportEndTimeAsNow();
		creditLimitFileReport.generateReportFileWithErrorCount();

		log.info(EPWFLogFormatter.formatFileListenerEnd(EPWFProcessDef.BatchProcesses.RecurringPmtProc.toString(), "RecurringPayments",recurringPmtFile.getName()));
		// When enabled, trigger the processing of the loaded batch records right away
		if( Boolean.valueOf(MiscUtils.getApplicationProperty("RecurringPaymentBatchRecordProcess","Trigger_Processor_From_FileListener")) &&
				batchTransactionRecord != null && EPWFReferenceDataConstants.BATCH_STATUS_CD.Loaded.name().equalsIgnoreCase(batchTransactionRecord.getBatchStatusCd())){

			// The processor runs synchronously on this thread, after the report has been written,
			// using the record returned by the Loaded update.
			RecurringPaymentBatchRecordProcessor recordsProcessor = new RecurringPaymentBatchRecordProcessor();
			recordsProcessor.processBatch(batchTransactionRecord);
		}
	}

	/**
	 * Renames the file to *.REJECTED
	 *
	 * @param fileToReject - the file to reject
	 * @return the name of the file
	 */
	private static String renameFileToRejected(File fileToReject) {
		// Rejection is done in two steps: first the suffix is appended through appendFileSuffix,
		// then renameFileRejected is called on the same File object. A failure in the first step
		// is only logged.
		if (!FileProcessUtil.appendFileSuffix(fileToReject.getAbsolutePath(), "REJECTED"))
			log.error("File rename failed for file: " + fileToReject);
		else {
			log.info("File rename succeeded for file: " + fileToReject);
		}

		try {
			FileProcessUtil.renameFileRejected(fileToReject);
		} catch (IOException e) {
			log.error("Error occured while renaming rejected file", e);
			// A rename IOException raises alarm 5117 and is not rethrown, so the caller continues
			// with its own alarm.
			AlarmLogger.sendMessage(5117);
		}
		// A java.io.File object does not change its path when the file on disk is renamed, so this
		// returns the file's name from before the rename.
		return fileToReject.getName();
	}

    
	/**
	 * Builds a BatchTransaction Record (non persisted) in LoadInProgress status for the received file
	 *
	 * @param recurringPmtFile - the received Recurring Payment file
	 * @return the new BatchTransaction record
	 */
	private BatchTransaction buildBatchTransactionRecord (File recurringPmtFile) {
		log.info("(+) buildBatchTransactionRecord()");
		BatchTransaction batchTransactionrecord = new BatchTransaction ();

		batchTransactionrecord.setBatchFileNm(recurringPmtFile.getName());
		// LoadInProgress marks a row that exists but whose records are still being loaded;
		// reactToFile later moves it to Failed or Loaded.
		batchTransactionrecord.setBatchStatusCd(EPWFReferenceDataConstants.BATCH_STATUS_CD.LoadInProgress.name());
		batchTransactionrecord.setBatchTransactionTyp(EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP.BatchPaymentRequest.name());
		batchTransactionrecord.setSourceApplicationCd(EPWFReferenceDataConstants.APPLICATION_CD.ARMS.name());
		batchTransactionrecord.setDestinationApplicationCd(EPWFReferenceDataConstants.APPLICATION_CD.EPWF.name());
		// The receipt time is the moment the record is built, and it is passed back unchanged in
		// the status updates.
		batchTransactionrecord.setReceiptDeliveryDttm(new Timestamp(Calendar.getInstance().getTimeInMillis()));
		// A new empty AuditingFields object is attached to the record here; no audit values are
		// filled in at this point.
		batchTransactionrecord.setAuditFields(new AuditingFields());

		log.info("(-) buildBatchTransactionRecord()");
		return batchTransactionrecord;
	}

}
