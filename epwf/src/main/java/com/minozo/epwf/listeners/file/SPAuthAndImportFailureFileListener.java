/*
 * Handles one incoming payment-vendor failure file end to end: it checks the file, reads all its
 * lines, validates header, detail and trailer records, and then either rejects the file or stores
 * a batch transaction and stages one vendor transaction per detail line. The batch row is created
 * as LoadInProgress and then updated to Failed or Loaded depending on whether staging succeeded. A
 * Loaded batch can be handed straight to the vendor transaction batch processor when an
 * application property allows it. Every path after the initial file check ends by writing a
 * .REPORT file built up in the shared status report field, and most failure paths also raise an
 * email or alarm.
 */
package com.minozo.epwf.listeners.file;

import com.minozo.epwf.batch.Import.AuthAndImportFileProcessing;
import com.minozo.epwf.batch.reports.FileProcessStatusReport;
import com.minozo.epwf.batch.settlement.VendorTransBatchProcesser;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.EPWFProcessDef;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.FileProcessUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.utils.NotificationProcessHelper;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.BatchTransaction;
import com.minozo.epwf.services.dao.BatchTransactionDao;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.services.dao.PaymentServiceMessageTableDao;
import com.minozo.epwf.services.dao.SettlementDao;
import com.minozo.epwf.services.dao.StageVendorTransactionDAO;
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
 * Processes the Auth and Import Failure files sent by SPEEDPAY: validates the
 * file structure, records a batch transaction and stages the vendor
 * transaction records.
 */
public class SPAuthAndImportFailureFileListener extends FileListener {
	private static final long serialVersionUID = 1L;
	private static Log log = LogFactory.getLog(SPAuthAndImportFailureFileListener.class);


	PaymentServiceMessageTableDao paymentServiceMessageTableDao = null;
	StageVendorTransactionDAO stageVendorTransactionDao = null;
	SettlementDao settlementDao = null;
	PaymentDao paymentDao = null;
	/**
	 * Holds the report for the file currently being handled; reactToFile replaces it at the start
	 * of each call and the whole method writes into it, including the exception handlers.
	 */
	FileProcessStatusReport fileProcessStatusReport = null;
	boolean hasSettlementError = false;

	/**
	 * Processes an Auth and Import Failure file. The file is rejected if it
	 * does not contain a valid header and trailer, if it does not contain any
	 * detail records, or if its records cannot be persisted. A report file is
	 * written at the end.
	 */
	public void reactToFile(File file) {

		// Logged before the validity check, so a start entry appears even for files that are
		// returned early below.
		log.info(EPWFLogFormatter.formatFileListenerStart(EPWFProcessDef.BatchProcesses.SPAuthAndImportFailure.toString(),
				"SPAuthAndImportFailureFileListener", file.getName()));

		// A file failing this check ends the call here, before any report object exists, so no
		// .REPORT file is written for it.
		if (!FileProcessUtil.isValidFile(file, EPWFProcessDef.BatchProcesses.SPAuthAndImportFailure.toString())) {
			return;
		}

		String filesLoc = file.getParent() + "/";
		String emailSubject = "";
		// A name without a dot is used whole. The first dot splits the name: "SPAIF.DAT.TXT" gives
		// "SPAIF", and the report is "SPAIF.REPORT" in the same folder.
		int separatorIndex = file.getName().indexOf(".");
		String fileNameOnly = separatorIndex < 0 ? file.getName() : file.getName().substring(0, separatorIndex);

		fileProcessStatusReport = new FileProcessStatusReport();
		fileProcessStatusReport.setInputFileName(file.getName());
		fileProcessStatusReport.setReportFileName(filesLoc + fileNameOnly + ".REPORT");
		fileProcessStatusReport.setProcessName("SPEEDPAY Auth and Import Failure File Listener");
		fileProcessStatusReport.setReportStartTimeAsNow();

		String emailDesc = "There was an error while processing the Auth and Import Failure File " + file.getName();
		BatchTransaction authAndImportFailureFileDetails = null;
		// Read once and shared by validation, staging and every record count below;
		// buildBatchTransactionRecord reads the file again on its own.
		List<String> fileRecords = FileProcessUtil.getFileRecords(file);
		try {
			// Validating the file structure
			String validationFlag = AuthAndImportFileProcessing.validateFileStructure(fileRecords,
					fileProcessStatusReport, file.getName());

			// Three result values are handled: "true", "false" and "NoDetailRec". Any other value
			// matches no branch, leaving the file unrenamed and only the report written; a null
			// result throws here and lands in the generic Exception handler.
			if (validationFlag.equals("true")) {

				// Building batch transaction record
				authAndImportFailureFileDetails = buildBatchTransactionRecord(file);

				BatchTransactionDao batchTransactionDao = null;

				// A failed lookup throws ServiceLocatorException, which skips all processing and
				// goes to the first catch below, where the file is not renamed.
				batchTransactionDao = (com.minozo.epwf.services.dao.BatchTransactionDao) ServiceLocator.getInstance()
						.getEJB("com.minozo.epwf.services.dao.BatchTransactionDao");

				Long batchTransactionId = null;
				// Distinguishes a createEntity that threw from one that returned an entity with a
				// null id, so the two null-id cases below are not both handled.
				boolean batchInsertFailed = false;
				try {

					// If this throws, the handler below rejects the file. batchTransactionId then
					// stays null, and the null branch further down is skipped so the file is not
					// renamed or notified a second time.
					batchTransactionId = batchTransactionDao.createEntity(authAndImportFailureFileDetails)
							.getBatchTransactionId();

				} catch (Exception e) {
					// If exception occurs while inserting batch transaction
					// record, rename file as rejected, send email and alarm
					batchInsertFailed = true;
					log.error("Exception occured while inserting batch transaction record", e);
					// No batch row exists in this case, so there is nothing to mark Failed or
					// delete; the handling is limited to renaming, the report and the alarm.
					fileProcessStatusReport.setfailureReasons("Exception occured while inserting batch transaction record");

					if (!FileProcessUtil.appendFileSuffix(file.getAbsolutePath(), "REJECTED")) {
						log.error("File rename failed for file: " + file);
					} else {
						log.info("File rename succeeded for file: " + file);
					}

					// A failure of this second rename step raises alarm 6013 and is swallowed, so
					// the report and alarm below still run.
					try {
						FileProcessUtil.renameFileRejected(file);
					} catch (IOException exception) {
						log.error("Error occured while renaming rejected file" + exception);
						AlarmLogger.sendMessage(6013);
					}
					fileProcessStatusReport.setReportEndTimeAsNow();
					fileProcessStatusReport.setNbrOfSuccessfulRecsLoaded(new Long(0));
					// Zero loaded but the full line count read, header and trailer included.
					fileProcessStatusReport.setNbrOfRecsRead(new Long(fileRecords.size()));
					// Sending email and alarm
					AlarmLogger.sendEmailandLogAlarm(file.getName(), EPWFProcessDef.BatchProcesses.SPAuthAndImportFailure.toString(),
							"Failed to create batch transaction record :\n" + e,
							"SPAuthAndImportFailure FAILURE: Failed processing SPAuthAndImportFailure file",
							9001);
				}

				if (batchTransactionId != null) {
					stageVendorTransactionDao = (StageVendorTransactionDAO) ServiceLocator.getInstance()
							.getEJB("com.minozo.epwf.services.dao.StageVendorTransactionDAO");
					paymentDao = (PaymentDao) ServiceLocator.getInstance()
							.getEJB("com.minozo.epwf.services.dao.PaymentDao");
					// Each detail line is staged with the CE transaction status under the new
					// batch id; a false result means the file content was rejected during staging.
					Boolean isStageVendorRecPersisted = AuthAndImportFileProcessing.createStageVendorTransactionRecords(
							batchTransactionId, fileProcessStatusReport, fileRecords,
							EPWFReferenceDataConstants.TRANSACTION_STATUS_CD.CE.toString());

					if (!isStageVendorRecPersisted) // invalid file sent from
													// speedpay
					{
						log.info("Invalid file received from SPPEDPAY");
						if (!FileProcessUtil.appendFileSuffix(file.getAbsolutePath(), "REJECTED")) {
							log.error("File rename failed for file: " + file);
						} else {
							log.info("File rename succeeded for file: " + file);
						}

						try {
							FileProcessUtil.renameFileRejected(file);
						} catch (IOException e) {
							log.error("Error occured while renaming rejected file" + e);
							AlarmLogger.sendMessage(6013);
						}
						fileProcessStatusReport.setReportEndTimeAsNow();
						fileProcessStatusReport.setNbrOfSuccessfulRecsLoaded(new Long(0));
						fileProcessStatusReport.setNbrOfRecsRead(new Long(fileRecords.size()));
						// The returned object replaces the local one, so its status is Failed and
						// the import trigger further down is skipped. The delivery timestamps set
						// when the record was built are passed back unchanged.
						authAndImportFailureFileDetails = batchTransactionDao.updateBatchTransactionStatus(
								batchTransactionId, EPWFReferenceDataConstants.BATCH_STATUS_CD.Failed.name(), "EPWF_APP",
								authAndImportFailureFileDetails.getBatchDeliveryDttm(),
								authAndImportFailureFileDetails.getReceiptDeliveryDttm());

						// Removes any staged rows already written for this batch id, so a rejected
						// file leaves no partial vendor transactions behind.
						stageVendorTransactionDao.deleteStageVendorTransRecsByBatchId(batchTransactionId);

						emailSubject = MiscUtils.getApplicationProperty("Files.Reject.Notification",
								"email.subject.baddata");
						AlarmLogger.sendEmailandLogAlarm(file.getName(), EPWFProcessDef.BatchProcesses.SPAuthAndImportFailure.toString(),
								"SPAuthAndImportFailure FAILURE: Invalid file. Please refer to the .REPORT file for more details", emailSubject,
								9006);

					} else // valid file sent from speedpay
					{
						if (!FileProcessUtil.appendFileSuffix(file.getAbsolutePath(), "LOADED")) {
							log.error("File rename failed for file: " + file);
						} else {
							log.info("File rename succeeded for file: " + file);
						}
						// Header and trailer are excluded from the loaded count: a 12-line file
						// reports 10 loaded and 12 read.
						fileProcessStatusReport.setNbrOfSuccessfulRecsLoaded(new Long((fileRecords.size() - 2)));
						fileProcessStatusReport.setNbrOfRecsRead(new Long(fileRecords.size()));

						// Setting the batch transaction status to 'Loaded' and
						// persisting in DB
						authAndImportFailureFileDetails = batchTransactionDao.updateBatchTransactionStatus(
								batchTransactionId, EPWFReferenceDataConstants.BATCH_STATUS_CD.Loaded.name(), "EPWF_APP",
								authAndImportFailureFileDetails.getBatchDeliveryDttm(),
								authAndImportFailureFileDetails.getReceiptDeliveryDttm());

						// Forces the pending status change to the database before the optional
						// import processing runs in the same call.
						batchTransactionDao.flush();

					}
				} else if (!batchInsertFailed) // Batch transaction record could not be created
				{
					// Reached only when createEntity returned normally but the entity had no id.
					if (!FileProcessUtil.appendFileSuffix(file.getAbsolutePath(), "REJECTED")) {
						log.error("File rename failed for file: " + file);
					} else {
						log.info("File rename succeeded for file: " + file);
					}

					try {
						FileProcessUtil.renameFileRejected(file);
					} catch (IOException e) {
						log.error("Error occured while renaming rejected file" + e);
						AlarmLogger.sendMessage(6013);
					}

					fileProcessStatusReport.setfailureReasons("Exception in Batch Transaction record formation");
					fileProcessStatusReport.setReportEndTimeAsNow();
					fileProcessStatusReport.setNbrOfSuccessfulRecsLoaded(new Long(0));
					fileProcessStatusReport.setNbrOfRecsRead(new Long(fileRecords.size()));
					emailSubject = "Error occured while persisting/Updating/Retrieving records to/from database";
					try {
						// A failure here is logged at info level, recorded as a skip reason and
						// raises alarm 9004 instead of ending processing.
						NotificationProcessHelper.invokeEPWFNotificationProcess(emailDesc, emailSubject, null);
					} catch (Exception e) {
						log.info(" Error occured in Email notification process :");
						fileProcessStatusReport
								.setSkipReasons(" Error occured in Email notification process :");
						AlarmLogger.sendMessage(9004);
					}
				} // end else
			} // Validation flag is true

			else if (validationFlag.equals("false")) // Checking if header,
			// detail and trailer records
			// are present in the file
			{
				// moving the file to Reject
				FileProcessUtil.renameFileRejected(file);
				// An IOException from the move just above is not caught in this branch; it goes to
				// the IOException handler, skipping the suffix rename, alarm and counts below.
				log.info("Incorrect File Structure");

				emailSubject = MiscUtils.getApplicationProperty("Files.Reject.Notification", "email.subject.badfile");
				if (!FileProcessUtil.appendFileSuffix(file.getAbsolutePath(), "REJECTED")) {
					log.error("File rename failed for file: " + file);
				} else {
					log.info("File rename succeeded for file: " + file);
				}
				// For listing the failure reason(Missing TLR,HDR and DTl )in
				// the email alarm
				String errors = "";
				// Joins the reasons recorded during validation with commas and drops the final
				// comma: ["A","B"] gives "A,B". An empty or null array leaves the text empty.
				if (fileProcessStatusReport.getFailureReasons() != null && fileProcessStatusReport.getFailureReasons().length > 0) {
					String[] msg = fileProcessStatusReport.getFailureReasons();

					for (String m : msg) {
						errors = errors + m + ",";
					}
					errors = errors.substring(0, errors.length() - 1);
				}
				AlarmLogger.sendEmailandLogAlarm("", EPWFProcessDef.BatchProcesses.SPAuthAndImportFailure.toString(),
						"Invalid file structure (H/D/T REC INVALID):" + errors, "SPAuthAndImportFailure PROC FAILURE - "
								+ file.getName(), 9006);

				// Added after the alarm text is built, so this reason is not part of the joined
				// list sent above.
				fileProcessStatusReport.setfailureReasons("Invalid file structure (H/D/T REC INVALID)");
				fileProcessStatusReport.setNbrOfSuccessfulRecsLoaded(new Long(0));
				// This branch reports zero records read, unlike the other failure paths, which
				// report the file's line count.
				fileProcessStatusReport.setNbrOfRecsRead(new Long(0));

			} else if (validationFlag.equals("NoDetailRec")) // Checking if
			// file
			// contains
			// detail
			// record or
			// not
			{
				// moving the file to Reject

				FileProcessUtil.renameFileRejected(file);
				log.info("No Detail records in File");
				emailSubject = "NO DETAIL RECORDS PRESENT";
				if (!FileProcessUtil.appendFileSuffix(file.getAbsolutePath(), "REJECTED")) {
					log.error("File rename failed for file: " + file);
				} else {
					log.info("File rename succeeded for file: " + file);
				}
				// Sends an email only; unlike the other rejection branches, no alarm code is
				// logged.
				AlarmLogger.sendEmail(file.getName(), EPWFProcessDef.BatchProcesses.SPAuthAndImportFailure.toString(),
						"SPAuthAndImportFailure PROC FAILURE: The File does not contain any Detail Records", emailSubject);

				fileProcessStatusReport.setfailureReasons("The File does not contain any Detail Records");
				fileProcessStatusReport.setNbrOfSuccessfulRecsLoaded(new Long(0));
				fileProcessStatusReport.setNbrOfRecsRead(new Long(0));
			}

			// if the batch transaction's status is loaded, trigger the import
			// process
			if (null != authAndImportFailureFileDetails && EPWFReferenceDataConstants.BATCH_STATUS_CD.Loaded.name().equalsIgnoreCase(
					authAndImportFailureFileDetails.getBatchStatusCd())
					&& !MiscUtils.isStringNullOrEmpty(MiscUtils.getApplicationProperty(
							"StageVendorTransBatchProcess",
							"Trigger_Processor_From_FileListener"))
					&& Boolean.valueOf(MiscUtils.getApplicationProperty(
							"StageVendorTransBatchProcess",
							"Trigger_Processor_From_FileListener"))) {
				// Runs inline on this listener's thread, so the report is written only after
				// processBatch returns.
				VendorTransBatchProcesser vendorTransBatchProcessor = new VendorTransBatchProcesser();
				vendorTransBatchProcessor.processBatch(authAndImportFailureFileDetails);
			}
		} catch (ServiceLocatorException e) {
			log.error("Service Locator Exception", e);

			// Alarm 9000 is raised, but the file is neither renamed nor marked in the report here.
			AlarmLogger.sendEmailandLogAlarm(file.getName(), EPWFProcessDef.BatchProcesses.SPAuthAndImportFailure.toString(),
					"Caught ServiceLocatorException: \n" + e, "SPAuthAndImportFailure PROC FAILURE - ServiceLocatorException",
					9000);

		} catch (EPWFDAOException e) {
			log.error("Error occured while persisting/Updating/Retrieving records to/from database", e);
			// Covers failures in the status update and staged-row deletion calls; the file keeps
			// whatever rename it already received.
			AlarmLogger.sendEmailandLogAlarm(file.getName(), EPWFProcessDef.BatchProcesses.SPAuthAndImportFailure.toString(),
					"Caught EPWFDAOException: \n" + e, "SPAuthAndImportFailure PROC FAILURE - EPWFDAOException",
					9001);

		} catch (IOException e) {
			log.error("Caught IOException in SPAuthAndImportFailure File Proc", e);
			// Reached when renameFileRejected throws in the "false" or "NoDetailRec" branch, among
			// other causes.
			AlarmLogger.sendEmailandLogAlarm(file.getName(), EPWFProcessDef.BatchProcesses.SPAuthAndImportFailure.toString(),
					"Caught IOException: \n" + e, "SPAuthAndImportFailure PROC FAILURE - IOException", 6014);
		} catch (Exception e) {
			// Catches everything else, including a parse error in buildBatchTransactionRecord, a
			// null validation result and runtime exceptions from processBatch. It sends an email
			// without an alarm code, then rejects and renames the file.
			log.error("Caught Exception in SPAuthAndImportFailure File Proc", e);
			AlarmLogger.sendEmail(file.getName(), EPWFProcessDef.BatchProcesses.SPAuthAndImportFailure.toString(),
					"Caught Exception: \n" + e, "SPAuthAndImportFailure PROC FAILURE - Exception");
			fileProcessStatusReport.setfailureReasons("Exception occured while processing SPAuthAndImportFailure:" + e);

			try {
				FileProcessUtil.renameFileRejected(file);
			} catch (IOException e1) {
				// A failed move is only printed here, and the suffix rename below is still
				// attempted.
				e1.printStackTrace();
			}
			log.info("Incorrect File Structure");
			emailSubject = MiscUtils.getApplicationProperty("Files.Reject.Notification", "email.subject.badfile");
			if (!FileProcessUtil.appendFileSuffix(file.getAbsolutePath(), "REJECTED")) {
				log.error("File rename failed for file: " + file);
			} else {
				log.info("File rename succeeded for file: " + file);
			}
			fileProcessStatusReport.setNbrOfSuccessfulRecsLoaded(new Long(0));
			// fileRecords was read before the try block, so the count is available even when the
			// failure came from validation.
			fileProcessStatusReport.setNbrOfRecsRead(new Long(fileRecords.size()));

		}

		// Writing the success/failure report
		fileProcessStatusReport.setReportEndTimeAsNow();
		fileProcessStatusReport.generateErrorAndReportFile();

		log.info(EPWFLogFormatter.formatFileListenerEnd(EPWFProcessDef.BatchProcesses.SPAuthAndImportFailure.toString(),
				"SPAuthAndImportFailureFileListener", file.getName()));

	}
	
	/**
	 * This method takes the Batch Header of the file and Batch trailer of
	 * the file and creates an object of Batch Transaction
	 *
	 * @param authAndImportFailureFile
	 * @return BatchTransaction
	 */
	private BatchTransaction buildBatchTransactionRecord(
			File authAndImportFailureFile) {

		// Expects at least one line, with the header first and the trailer last; the caller runs
		// this only after validation succeeds. Each line is read by fixed character positions, and
		// a non-numeric or too-short field throws, which the caller's generic handler turns into a
		// rejection.
		log.info("(+) buildBatchTransactionRecord()");
		List<String> fileRecords = FileProcessUtil
				.getFileRecords(authAndImportFailureFile);
		String headerRec = fileRecords.get(0);
		String trailerRec = fileRecords.get(fileRecords.size() - 1);
		

		BatchTransaction batchTransactionrecord = new BatchTransaction();

		//Setting the file name
		batchTransactionrecord.setBatchFileNm(authAndImportFailureFile.getName());

		//Setting the record count
		batchTransactionrecord.setBatchRecordCnt(Long.parseLong(trailerRec
				.substring(2, 10)));
		
		//Setting the status as 'LoadInProgress'
		batchTransactionrecord.setBatchStatusCd(EPWFReferenceDataConstants.BATCH_STATUS_CD.LoadInProgress.name());
		
		//Setting the batch transaction type code
		batchTransactionrecord.setBatchTransactionTyp(EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP.VendorTrans.name());

		//Setting the aggregate transaction amount
		batchTransactionrecord.setAggregatedTransactionAmt(MiscUtils.
				getActualValueWithDecimalPlaces(trailerRec.substring(10, 21)));
		
		//Setting the transaction sequence number
		batchTransactionrecord.setBatchTransactionSeqNo(Long.parseLong(headerRec.substring(13, 19).trim()));
		
		//Setting the 'SPEEDPAY' as source application code and 'EPWF' as destination application code
		batchTransactionrecord.setSourceApplicationCd(EPWFReferenceDataConstants.APPLICATION_CD.SPEEDPAY.name());
		batchTransactionrecord.setDestinationApplicationCd(EPWFReferenceDataConstants.APPLICATION_CD.EPWF.name());

		// Both timestamps are taken from separate Calendar calls, so they are equal or
		// milliseconds apart; the caller sends them back unchanged when updating the status.
		batchTransactionrecord.setBatchDeliveryDttm(new Timestamp(Calendar
				.getInstance().getTimeInMillis()));
		batchTransactionrecord.setReceiptDeliveryDttm(new Timestamp(Calendar
				.getInstance().getTimeInMillis()));

		//Setting the Vendor code as 'SPEEDPAY'
		batchTransactionrecord.setVendorCd(EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.SPEEDPAY.toString());
		
		// A new auditing object with default values is attached; this method fills in none of its
		// fields.
		batchTransactionrecord.setAuditFields(new AuditingFields());
		log.info("(-) buildBatchTransactionRecord()");
		return batchTransactionrecord;

	}	

}
