/*
 * Loads a CRIS recurring payment file into one batch transaction and its payment request rows,
 * then reports on the outcome. reactToFile checks the file, validates the record structure and
 * takes the total amount from the last record. It then creates the batch record in a
 * load-in-progress state and persists the individual records against its id. On success the batch
 * is marked Loaded with its record count; on rejection its rows are deleted, the file is renamed
 * as rejected and an alarm is sent. A report file is always written after the main try block, and
 * the batch processor may then run.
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
import com.minozo.epwf.common.validations.ValidateCRISCCRecurringPaymentFile;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.BatchTransaction;
import com.minozo.epwf.services.dao.BatchPaymentRequestDAO;
import com.minozo.epwf.services.dao.BatchTransactionDao;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.listener.file.FileListener;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * File listener that loads a CRIS recurring payment file into a batch transaction record.
 */
public class CRISRecurringPaymentFileListener extends FileListener {

	private static final long serialVersionUID = 1L;
	/**
	 * One logger shared by all instances; it is also used by the static rename helper.
	 */
	private static Log log = LogFactory.getLog(CRISRecurringPaymentFileListener.class);

	public void reactToFile(File file) {
		log.info(EPWFLogFormatter.formatFileListenerStart(EPWFProcessDef.BatchProcesses.RecurringPmtProc.toString(),
				"CRISRecurringPaymentFileListener", file.getName()));
		
		// An invalid file returns before any report is created, so no .REPORT file is written and
		// the file is not renamed here.
		if (!FileProcessUtil.isValidFile(file, EPWFProcessDef.BatchProcesses.RecurringPmtProc.toString())) {
			return;
		}	
		//inputfile name and path info
		int separatorIndex = file.getName().indexOf(".");
		// The base name is cut at the first dot, so "PAY.20.DAT" gives "PAY". A name with no dot
		// is used whole.
		String fileNameOnly = separatorIndex < 0 ? file.getName() : file.getName().substring(0, separatorIndex);
		// File.getParent returns null for a bare name, which would make this prefix "null/".
		String filesLoc = file.getParent() + "/";
		String errorFileName = filesLoc+ fileNameOnly + ".ERROR";
		
	  //email details
		String process = EPWFProcessDef.BatchProcesses.RecurringPmtProc.toString();
		// Stays zero unless the structure check passes, since only that branch reads the trailer.
		BigDecimal aggrAmt = new BigDecimal(0.0);
		String emailSubjectForInvalidRecords = MiscUtils.getApplicationProperty("Files.Reject.Notification",
				"email.subject.baddata");
		String emailSubjectForInvalidFile = MiscUtils.getApplicationProperty("Files.Reject.Notification",
				"email.subject.badfile");
		// Identifies the file in every alarm and email sent below.
		String uid = "File Name:" + file.getName();
		
		FileProcessStatusReport fileProcessStatusReport = new FileProcessStatusReport();
		//input file name
		fileProcessStatusReport.setInputFileName(file.getName());
		//report file name
		fileProcessStatusReport.setReportFileName(filesLoc+ fileNameOnly + ".REPORT");
		//process name
		fileProcessStatusReport.setProcessName("CRISRecurringPaymentsFileProc");
		fileProcessStatusReport.setReportStartTimeAsNow();
		
		// Declared outside the try block so the processor trigger at the end can see the final
		// batch state.
		Long batchTransactionId = null;
		BatchTransaction recurringPaymentFileDetails = null;
		
		try {
			List<String> fileRecords = FileProcessUtil.getFileRecordsWithISOFormat(file);
			if (ValidateCRISCCRecurringPaymentFile.validateCRISFileStructure(fileRecords, fileProcessStatusReport)) {
				log.info("File structure is valid");
				// The last record is the trailer, and characters 9 to 23 hold the total in cents;
				// for example "        1234567" trims to 1234567, which divided by 100 gives
				// 12345.67. A non-numeric field throws NumberFormatException and is handled by the
				// outer catch.
				aggrAmt = new BigDecimal(fileRecords.get(fileRecords.size()-1).substring(9, 24).trim()).divide(new BigDecimal(100))
						.setScale(2, RoundingMode.HALF_UP);
				
				//creating and persisting batch transaction record details
				recurringPaymentFileDetails = buildBatchTransactionRecord(file,
						aggrAmt.doubleValue());

				BatchTransactionDao batchTransactionDao = (BatchTransactionDao) ServiceLocator
						.getInstance().getEJB("com.minozo.epwf.services.dao.BatchTransactionDao");
				BatchPaymentRequestDAO batchPaymentRequestDao = (BatchPaymentRequestDAO) ServiceLocator
						.getInstance().getEJB(
								"com.minozo.epwf.services.dao.BatchPaymentRequestDAO");
				// createEntity returns the stored entity, whose generated id keys every record
				// persisted below.
				batchTransactionId = batchTransactionDao.createEntity(recurringPaymentFileDetails)
						.getBatchTransactionId();
				// The delete call takes a list of batch ids, so the single id is wrapped.
				List batchTransIdList = new ArrayList();
				batchTransIdList.add(batchTransactionId);
				
				if (null  != batchTransactionId) {
					log.info("Batch transaction record is created with batch transaction id :"
							+ batchTransactionId);
					try {
						
						// Returns false when the records fail validation; some records may already
						// be persisted by then under this batch id.
						if (!ValidateCRISCCRecurringPaymentFile.validateCRISRecsAndPersist(fileRecords,
								file, fileProcessStatusReport, batchTransactionId)) {
							
							log.info("Invalid file received from CRIS");
							// The request rows are removed before the batch row they reference, so
							// no request is left pointing at a deleted batch.
							batchPaymentRequestDao.deleteBatchPaymentRequestRecords(batchTransIdList);
							batchTransactionDao.deleteEntity(batchTransactionId);
							log.info("Deleted batch transaction record for batch transaction id"
											+ batchTransactionId);
							renameFileToRejected(file);
							// Only the first failure reason goes into the alarm text; the full
							// list goes to the .ERROR file below.
							AlarmLogger.sendEmailandLogAlarm(uid, process,
									"File Received Has Incorrect File structure.  \n"
											+ fileProcessStatusReport.getFailureReasons()[0]
													.toString(), emailSubjectForInvalidFile,
									9006);
						} else {
							// The returned entity replaces the local copy, so the Loaded status it
							// carries is what the trigger check at the end sees.
							recurringPaymentFileDetails = batchTransactionDao
									.updateBatchTransactionStatusAndBatchRecordCnt(
											batchTransactionId,
											EPWFReferenceDataConstants.BATCH_STATUS_CD.Loaded.name(),
											fileProcessStatusReport.getNbrOfRecsPersisted(), "EPWF_APP",
											recurringPaymentFileDetails.getBatchDeliveryDttm(),
											recurringPaymentFileDetails.getReceiptDeliveryDttm());
							log.info("Batch Transation status is updated to"
									+ EPWFReferenceDataConstants.BATCH_STATUS_CD.Loaded.name()
									+ " for batch transaction id" + batchTransactionId
									+ " and record count updated.");
						}
						
					} catch (EPWFDAOException e) {
						// These inner handlers do not rename the file or delete the batch row;
						// they record a failure reason, which also makes the .ERROR file below get
						// written.
						log.error(
								"Error occured while persisting/Updating/Retrieving records to/from database",
								e);
						fileProcessStatusReport
								.setfailureReasons("Exception occured while updating the batch transaction record status/record count with BatchTransactionId:"
										+ batchTransactionId);
						AlarmLogger
								.sendEmailandLogAlarm(
										uid,
										process,
										"Exception occured while updating the batch transaction record status/record count with BatchTransactionId:"
												+ batchTransactionId,
										"Failed updating batch transaction record",
										9001);
					} catch (Exception e) {
						log.error(
								"Exception occured while updating the batch transaction record status/record count with BatchTransactionId:"
										+ batchTransactionId, e);
						fileProcessStatusReport
								.setfailureReasons("Exception occured while updating the batch transaction record status/record count with batch Transaction Id:"
										+ batchTransactionId);
						AlarmLogger
								.sendEmailandLogAlarm(
										uid,
										process,
										"Exception occured while updating the batch transaction record status/record count with batch Transaction Id:"
												+ batchTransactionId,
										"Failed updating batch transaction record",
										5116);
					}
				} else {
					// Reached only if createEntity returned an entity without an id.
					renameFileToRejected(file);
						AlarmLogger
								.sendEmailandLogAlarm(uid, process,
										"Failed to create batch transaction record \n",
										"Failed processing CRIS Recurring Payment file",
										5116);

				}
			} else {
				log.info("Invalid file Structure");
				// No batch row exists yet on this path, so only the file is renamed.
				renameFileToRejected(file);
				AlarmLogger.sendEmailandLogAlarm(uid, process,
						"File Received Has Incorrect File structure.  \n"
								+ fileProcessStatusReport.getFailureReasons()[0].toString(),
						emailSubjectForInvalidFile, 9006);
			}
			//error file to be attached as part of email
			if (null != fileProcessStatusReport.getSkipReasons()
					&& fileProcessStatusReport.getSkipReasons().length > 0
					|| (null != fileProcessStatusReport.getFailureReasons() && fileProcessStatusReport
							.getFailureReasons().length > 0)) {
				// Matches errorFileName, so the file written by generateErrorFile is the one
				// attached to the email.
				fileProcessStatusReport.setBadFileName(filesLoc+ fileNameOnly + ".ERROR");
				fileProcessStatusReport.setReportEndTimeAsNow();
				fileProcessStatusReport.generateErrorFile();
				// Sent for skipped records as well as failures, so a Loaded batch with some
				// skipped records still triggers this email.
				AlarmLogger
						.sendEmailWithAttachmentandLogAlarm(
								uid,
								process,
								"Invalid records in the file.\nPlease refer to the .ERROR file which is attached for more details.",
								emailSubjectForInvalidRecords, errorFileName,
								5116);
			}
		} catch (ServiceLocatorException e) {
			// Reached if either DAO lookup fails, before any batch row exists.
			log.error("Service Locator Exception", e);
			renameFileToRejected(file);
				AlarmLogger.sendEmailandLogAlarm(uid, process,
						"Failed to create batch transaction record :\nService Locator Exception",
						"Failed processing CRIS Recurring Payment file",
						9000);

		}catch (EPWFDAOException e) {
			// Covers a failure in createEntity or in the delete calls; a batch row created before
			// the failure is not removed here.
			log.error("Error occured while persisting/Updating/Retrieving records to/from database",e);
			renameFileToRejected(file);
				AlarmLogger
						.sendEmailandLogAlarm(
								uid,process,
								"Failed to create batch transaction record :\nError occured while persisting/Updating/Retrieving records to/from database",
								"Failed processing CRIS Recurring Payment file",9001);
		} catch (Exception e) {
			log.error("Exception occured while creating/updating Batch Transaction record", e);
			renameFileToRejected(file);
			AlarmLogger.sendEmailandLogAlarm(uid, process,
					"Exception occured while creating/persisting records","Failed processing CRIS Recurring Payment file", 5116);
		}

		// Set again here because the .ERROR branch may not have run, and every path that gets past
		// the first check needs an end time.
		fileProcessStatusReport.setReportEndTimeAsNow();
		// generate report
		fileProcessStatusReport.generateReportFileWithErrorCount();
		log.info(EPWFLogFormatter.formatFileListenerEnd( EPWFProcessDef.BatchProcesses.RecurringPmtProc.toString(),"CRISRecurringPayments", file.getName()));
		
		//Checking whether batch id processor need to trigggered from file listener or thread
		if(Boolean.valueOf(MiscUtils.getApplicationProperty("RecurringPaymentBatchRecordProcess", "Trigger_Processor_From_FileListener")) && 
				null != recurringPaymentFileDetails && EPWFReferenceDataConstants.BATCH_STATUS_CD.Loaded.name().equalsIgnoreCase(recurringPaymentFileDetails.getBatchStatusCd())){
				RecurringPaymentBatchRecordProcessor recordsProcessor = new RecurringPaymentBatchRecordProcessor();
			recordsProcessor.processBatch(recurringPaymentFileDetails);
		}
		
	}
	/**
	 * method is used to rename the file if any error corresponding to file.
	 * 
	 * @param file
	 * @return the file name
	 */
	private static String renameFileToRejected(File file) {
		// The suffix rename is tried first and its result is only logged; renameFileRejected runs
		// whether or not it succeeded.
		if (!FileProcessUtil.appendFileSuffix(file.getAbsolutePath(), "REJECTED")) {
				log.error("File rename failed for file: " + file);
		} else {
			log.info("File rename succeeded for file: " + file);
		}
		try {
			FileProcessUtil.renameFileRejected(file);
		} catch (IOException e) {
			log.error("Error occured while renaming rejected file",e);
			// A failed second rename raises an alarm but no exception, so callers continue as
			// normal.
			AlarmLogger.sendMessage(5117);
		}
		// A File object keeps its path after the file on disk is renamed, so this returns the
		// original name, not the renamed one.
		return file.getName();
	
	}
	
	/**
	 * Method is used to create new instance of batch transaction record and called while received the
	 * recurring payment file(XCASH details) from CRIS.
	 * 
	 * @param recurringPmtFile
	 * @param aggrAmt
	 * @return the new batch transaction record
	 */
	private BatchTransaction buildBatchTransactionRecord(File recurringPmtFile , Double aggrAmt){
		// Builds the record in memory only; the caller persists it.
		log.info("(+) buildBatchTransactionRecord()"); 
		BatchTransaction batchTransactionrecord = new BatchTransaction();
		batchTransactionrecord.setBatchFileNm(recurringPmtFile.getName());
		//Loading for recurring payment request batches
		batchTransactionrecord.setBatchStatusCd(EPWFReferenceDataConstants.BATCH_STATUS_CD.LoadInProgress.name());
		batchTransactionrecord.setBatchTransactionTyp(EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP.BatchPaymentRequest.name());
		batchTransactionrecord.setSourceApplicationCd(EPWFReferenceDataConstants.APPLICATION_CD.XCASH.name());
		batchTransactionrecord.setDestinationApplicationCd(EPWFReferenceDataConstants.APPLICATION_CD.EPWF.name());
		// The amount arrives as a double taken from the rounded BigDecimal, so it keeps two
		// decimal places only as closely as a double can hold them.
		batchTransactionrecord.setAggregatedTransactionAmt(aggrAmt);
		// The receipt time is the moment the record is built, and it is passed back unchanged when
		// the status is updated.
		batchTransactionrecord.setReceiptDeliveryDttm(new Timestamp(Calendar.getInstance().getTimeInMillis()));
		
		// Audit fields start empty here; the status update later passes its own user id.
		batchTransactionrecord.setAuditFields(new AuditingFields());
		log.info("(-) buildBatchTransactionRecord()");
		return batchTransactionrecord;
}

	
}
