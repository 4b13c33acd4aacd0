/*
 * Processes a settlement file that arrives in a watched folder. It checks the file, stores its
 * records in the database under a new batch transaction, and then marks, renames or moves the file
 * according to the outcome. reactToFile runs the whole path, in this order: a batch row created in
 * LoadInProgress status, per-record validation and persistence, then the status set to Loaded or
 * Failed. Every outcome is recorded in a FileProcessStatusReport held in a field. That report is
 * written out as a .REPORT file, and also as an .ERROR file when skip or failure reasons were
 * recorded.
 */
package com.minozo.epwf.listeners.file;

import com.minozo.epwf.batch.reports.FileProcessStatusReport;
import com.minozo.epwf.batch.settlement.SettlementFileProcessing;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.EPWFProcessDef;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.FileProcessUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.utils.NotificationProcessHelper;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.BatchTransaction;
import com.minozo.epwf.model.Settlement;
import com.minozo.epwf.services.dao.BatchTransactionDao;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.services.dao.PaymentServiceMessageTableDao;
import com.minozo.epwf.services.dao.SettlementDao;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.listener.file.FileListener;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Retrieves the Settlement file sent by IBM, validates it and persists its settlement records
 * through the MDW EJB DAOs, recording the file as a batch transaction.
 */

public class SettlementFileListener extends FileListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Shared by all instances because it is static; every log line of this listener goes through
	 * it.
	 */
	private static Log log = LogFactory.getLog(SettlementFileListener.class);
	PaymentServiceMessageTableDao paymentServiceMessageTableDao = null;
	/**
	 * Looked up again from the service locator for each file that gets a batch id. It is then used
	 * both to total the settlement amounts and to delete rows when the file is rejected.
	 */
	SettlementDao settlementDao = null;
	PaymentDao paymentDao = null;
	/**
	 * Replaced with a new report at the start of each reactToFile call and filled in by every
	 * later step of that call.
	 */
	FileProcessStatusReport fileProcessStatusReport = null;
	/**
	 * When this is true at the end of reactToFile, an email listing errored payments is sent with
	 * the report's bad file name.
	 */
	boolean hasSettlementError = false;
	

	
	/**
	 * @see com.minozo.mdw.listener.file.FileListener#reactToFile(java.io.File)
	 */
	@Override
	public void reactToFile(File file) {
		// Logs the start, then stops at once for a file that FileProcessUtil.isValidFile refuses.
		// In that case no report, error file or batch row is produced.
		log.info(EPWFLogFormatter.formatFileListenerStart(EPWFProcessDef.BatchProcesses.SettlementProc.toString(), "SettlementFileListener", file.getName()));
		if (!FileProcessUtil.isValidFile(file, EPWFProcessDef.BatchProcesses.SettlementProc.toString())) {
			return;
		}
		
		// The report and error files are written into the same folder as the input file, so the
		// folder path needs its trailing slash.
		String filesLoc = file.getParent()+"/";
		String emailSubject ="";
		// Everything before the first dot names the report and error files, so "SETTLE.A.DAT"
		// yields "SETTLE.REPORT" and "SETTLE.ERROR". A name without a dot is used whole.
		int separatorIndex = file.getName().indexOf(".");
		String fileNameOnly = separatorIndex < 0 ? file.getName() : file.getName().substring(0,separatorIndex);
		fileProcessStatusReport = new FileProcessStatusReport();
		fileProcessStatusReport.setInputFileName(file.getName());
		
		fileProcessStatusReport.setReportFileName(filesLoc+fileNameOnly+".REPORT");
		fileProcessStatusReport.setProcessName("IBM Settlement File Listener");
		fileProcessStatusReport.setReportStartTimeAsNow();
		// This description is only sent from the branch where no batch transaction id could be
		// obtained.
		String emailDesc = "There was an error while processing the Settlement file "+file.getName();
		

		// The records are read once here and passed on to both the structural check and the
		// per-record persistence step.
		List<String> fileRecords = FileProcessUtil.getFileRecords(file);


		try {

			// A false result rejects the whole file without creating any batch row; a true result
			// continues to batch creation.
			if (SettlementFileProcessing.validateFile(fileRecords,
					fileProcessStatusReport)) {

				BatchTransaction settlementFileDetails = null;
				
				settlementFileDetails = buildBatchTransactionRecord(file);
				BatchTransactionDao batchTransactionDao = (BatchTransactionDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.BatchTransactionDao");

				Long batchTransactionId = null;
				try {
					// Any failure while creating the batch row is handled here rather than by the
					// outer handlers. The id then stays null and the file goes down the rejection
					// branch further below.
					batchTransactionId = batchTransactionDao
							.createEntity(settlementFileDetails)
							.getBatchTransactionId();
				} catch (Exception e) {
					log
							.error("Exception occured while inserting batch transaction record",
									e);
					fileProcessStatusReport.setfailureReasons("Exception occured while inserting batch transaction record");
					// Send email and log alarm
					AlarmLogger
							.sendEmailandLogAlarm(
									file.getName(),
									EPWFProcessDef.BatchProcesses.SettlementProc
											.toString(),
									"Failed to create batch transaction record :\n"
											+ e,
									"SettlementProc FAILURE: Failed processing Settlement file",
									9001);
				}
				if (batchTransactionId != null) {
					settlementDao = (SettlementDao) ServiceLocator.getInstance()
					.getEJB(
							"com.minozo.epwf.services.dao.SettlementDao");
					paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB(
							"com.minozo.epwf.services.dao.PaymentDao");

					// Validates each record and persists it, linked to the new batch id. Any
					// rejection reasons are gathered in the shared report.
					boolean areSettlementRecsValidAndPersisted = SettlementFileProcessing
							.validateRecAndPersist(fileRecords,
									fileProcessStatusReport, batchTransactionId);
					
					// Drops this method's reference to the record list, since nothing after this
					// point reads it.
					fileRecords = null;
					
					if (areSettlementRecsValidAndPersisted) {

						// rename file
						if (!FileProcessUtil.appendFileSuffix(file
								.getAbsolutePath(), "LOADED")) {
							log
									.error("File rename failed for file: "
											+ file);

						} else {
							log.info("File rename succeeded for file: "
									+ file);
						}
						// Moves the batch from LoadInProgress to Loaded, passing along the
						// delivery timestamps from the record that was built for it.
						batchTransactionDao.updateBatchTransactionStatus(
								batchTransactionId,
								EPWFReferenceDataConstants.BATCH_STATUS_CD.Loaded.name(), "EPWF_APP",
								settlementFileDetails.getBatchDeliveryDttm(),
								settlementFileDetails.getReceiptDeliveryDttm());

						
						//Aggregated transaction amount
						BigDecimal aggregatedTransactionAmount = new BigDecimal(0);
						// The total is rebuilt from the rows just stored in the database, not from
						// the file lines. Only rows of the TOT record type are counted. For
						// example, two TOT rows of 100.25 and 50.50 give 150.75, and every other
						// row type is skipped.
						List<Settlement> settRecList	=  settlementDao.getSettlementRecordsbyTransactionId(batchTransactionId);
						for (Settlement settlementRec : settRecList) {
							if(settlementRec.getRecordTyp().equalsIgnoreCase(EPWFReferenceDataConstants.SETTLEMNT_REC_TYPE.TOT.name()))
							{
								aggregatedTransactionAmount = aggregatedTransactionAmount.add(new BigDecimal(settlementRec.getGrossAmt().doubleValue()));
							}
						}
						
						BatchTransaction batchTransaction = batchTransactionDao.findEntityById(batchTransactionId);
						// The sum is rounded to two decimal places, half up, before it is stored
						// on the batch row.
						batchTransaction.setAggregatedTransactionAmt(aggregatedTransactionAmount.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue());
						// Merging and then flushing writes the new amount to the database straight
						// away, inside this call.
						batchTransactionDao.merge(batchTransaction);
						batchTransactionDao.flush();
					} else {
						log.info("Invalid file received from IBM");
						if (!FileProcessUtil.appendFileSuffix(file
								.getAbsolutePath(), "REJECTED")) {
							log
									.error("File rename failed for file: "
											+ file);

						} else {
							log.info("File rename succeeded for file: "
									+ file);
						}
				
						// Move file to Rejected folder
						try {
				
							// An IOException from the move only raises alarm 5011. Processing
							// carries on, so the batch is still marked Failed.
							FileProcessUtil.renameFileRejected(file);
				
						} catch (IOException e) {
							log.error("Error occured while renaming rejected file"+ e);
							AlarmLogger.sendMessage(5011);
				
						}
						fileProcessStatusReport.setReportEndTimeAsNow();
						batchTransactionDao.updateBatchTransactionStatus(batchTransactionId,EPWFReferenceDataConstants.BATCH_STATUS_CD.Failed.name(), "EPWF_APP",settlementFileDetails.getBatchDeliveryDttm(),settlementFileDetails.getReceiptDeliveryDttm());
				
						// Removes the settlement rows already persisted for this batch. The batch
						// row itself stays, with status Failed.
						settlementDao.deleteSettlementRecords(batchTransactionId);
						// Send email and log alarm
						emailSubject = MiscUtils.getApplicationProperty("Files.Reject.Notification", "email.subject.baddata");
				
						AlarmLogger.sendEmailandLogAlarm(file.getName(),EPWFProcessDef.BatchProcesses.SettlementProc.toString(),"SettlementProc FAILURE: Invalid file. Please refer to the .ERROR file for more details",emailSubject,9006);
				
						
					}

				} else {
					// This branch is reached when the batch row could not be created, so there are
					// no settlement rows to clean up.
					if (!FileProcessUtil.appendFileSuffix(file
							.getAbsolutePath(), "REJECTED")) {
						log
								.error("File rename failed for file: "
										+ file);

					} else {
						log.info("File rename succeeded for file: "
								+ file);
					}
			
					// Move file to Rejected folder
					try {
			
						FileProcessUtil.renameFileRejected(file);
			
					} catch (IOException e) {
						log.error("Error occured while renaming rejected file"+ e);
						AlarmLogger.sendMessage(5011);
			
					}
					fileProcessStatusReport.setReportEndTimeAsNow();
					
					emailSubject ="Error occured while persisting/Updating/Retrieving records to/from database";
					try {
				
							// If the notification fails, the error is recorded as a skip reason.
							// That reason later causes the .ERROR file to be generated.
							NotificationProcessHelper.invokeEPWFNotificationProcess(emailDesc,emailSubject,null);
				
						} catch (Exception e) {
							log.info(" Error occured in Email notification process :");
							fileProcessStatusReport.setSkipReasons(" Error occured in Email notification process :");
							AlarmLogger.sendMessage(9004);
						}
			
				}

			} else {

				// Reject the whole file
				FileProcessUtil.renameFileRejected(file);
				// The move to the rejected folder just above is not guarded here. An IOException
				// from it therefore goes to the IOException handler and skips this log, the suffix
				// rename and alarm 9006.
				log.info("Incorrect security classfication/control record");
				emailSubject = MiscUtils.getApplicationProperty("Files.Reject.Notification", "email.subject.badfile");
				if (!FileProcessUtil.appendFileSuffix(file.getAbsolutePath(),
						"REJECTED")) {
					log
							.error("File rename failed for file: "
									+ file);

				} else {
					log.info("File rename succeeded for file: " + file);
				}
				// Send email and log alarm
				AlarmLogger.sendEmailandLogAlarm("",
						EPWFProcessDef.BatchProcesses.SettlementProc.toString(),
						"SETTLEMENT PROC FAILURE: Invalid file structure (SEC CLS REC / CTL REC INVALID)",
						"SETTLEMENT PROC FAILURE - " + file.getName() ,9006);
			}

		} catch (ServiceLocatorException e) {
			// Raised by the EJB lookups through ServiceLocator; it sends alarm 9000.
			log.error("Service Locator Exception", e);
			// Send email and log alarm
			AlarmLogger.sendEmailandLogAlarm(file.getName(),
					EPWFProcessDef.BatchProcesses.SettlementProc.toString(),
					"Caught ServiceLocatorException: \n" + e,
					"SETTLEMENT PROC FAILURE - ServiceLocatorException",
					9000);
		} catch (EPWFDAOException e) {
			// Raised by DAO calls made after the batch row exists, such as the status updates, the
			// lookups and the deletes; it sends alarm 9001.
			log.error("Error occured while persisting/Updating/Retrieving records to/from database", e);

			// Send email and log alarm
			AlarmLogger.sendEmailandLogAlarm(file.getName(),
					EPWFProcessDef.BatchProcesses.SettlementProc.toString(),
					"Caught EPWFDAOException: \n" + e,
					"SETTLEMENT PROC FAILURE - EPWFDAOException",
					9001);

		} catch (IOException e) {
			// Raised by the unguarded move to the rejected folder in the whole-file rejection
			// branch; it sends alarm 5010.
			log.error("Caught IOException in Settlement File Proc", e);

			// Send email and log alarm
			AlarmLogger.sendEmailandLogAlarm(file.getName(),
					EPWFProcessDef.BatchProcesses.SettlementProc.toString(),
					"Caught IOException: \n" + e,
					"SETTLEMENT PROC FAILURE - IOException",
					5010);

		}
		
		// The .ERROR file is produced only when the report holds at least one skip reason or
		// failure reason. An empty or null list does not count.
		if ((fileProcessStatusReport.getSkipReasons() != null && fileProcessStatusReport.getSkipReasons().length > 0)||(fileProcessStatusReport.getFailureReasons() != null && fileProcessStatusReport.getFailureReasons().length > 0))
		{
			fileProcessStatusReport.setBadFileName(filesLoc+fileNameOnly+".ERROR");
			fileProcessStatusReport.setReportEndTimeAsNow();
			fileProcessStatusReport.generateErrorFile();
		}
		// The report file is written on every path that gets past the initial validity check,
		// including after any of the three handled exceptions.
		fileProcessStatusReport.setReportEndTimeAsNow();
		fileProcessStatusReport.generateReportFile();
		//send email if there are errors
		if (hasSettlementError)
			 AlarmLogger.sendEmail(file.getName(), EPWFProcessDef.BatchProcesses.SettlementProc.toString(),"List of errored payments on the settlement file", "Errored Payments on Settlement file", fileProcessStatusReport.getBadFileName());
		log.info(EPWFLogFormatter.formatFileListenerEnd(EPWFProcessDef.BatchProcesses.SettlementProc.toString(), "SettlementFileListener", file.getName()));
	}

	/**
	 * Builds the batch transaction record for the given settlement file.
	 *
	 * @param settlementFile
	 * @return the new batch transaction record, in LoadInProgress status
	 */
	private BatchTransaction buildBatchTransactionRecord(File settlementFile) {

		log.info("(+) buildBatchTransactionRecord()");

		BatchTransaction batchTransactionrecord = new BatchTransaction();
		batchTransactionrecord.setBatchFileNm(settlementFile.getName());
		// The record count is the size of a second read of the same file through
		// FileProcessUtil.getFileRecords.
		batchTransactionrecord.setBatchRecordCnt(new Long(FileProcessUtil
				.getFileRecords(settlementFile).size()));
		batchTransactionrecord.setBatchStatusCd(EPWFReferenceDataConstants.BATCH_STATUS_CD.LoadInProgress
				.name());
		batchTransactionrecord
				.setBatchTransactionTyp(EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP.Settlement.name());
		batchTransactionrecord.setSourceApplicationCd(EPWFReferenceDataConstants.APPLICATION_CD.IBM.name());
		batchTransactionrecord.setDestinationApplicationCd(EPWFReferenceDataConstants.APPLICATION_CD.EPWF
				.name());
		// The receipt time is the moment the record is built. Later status updates pass this value
		// back unchanged.
		batchTransactionrecord.setReceiptDeliveryDttm(new Timestamp(Calendar
				.getInstance().getTimeInMillis()));

		// Starts the record with new, empty auditing fields.
		batchTransactionrecord.setAuditFields(new AuditingFields());
		log.info("(-) buildBatchTransactionRecord()");
		return batchTransactionrecord;

	}

	
}
