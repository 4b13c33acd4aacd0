/*
 * Processes an ETalk voice-recording batch file that the file listener picks up. After a validity
 * check, it inserts a batch transaction row and validates and persists the file's detail records
 * under that row. If no records loaded, it marks the row Failed; if some did, it updates card
 * consent records for the batch. A service lookup or DAO failure flags the file rejected, emails
 * an error report and returns. Otherwise it writes a report, emails any recorded failures and
 * renames the file with a LOADED suffix.
 */
package com.minozo.epwf.listeners.file;

import com.minozo.epwf.batch.reports.FileProcessStatusReport;
import com.minozo.epwf.batch.reports.VoiceRecordingFileProcessStatusReport;
import com.minozo.epwf.batch.voicerecording.ValidateVoiceRecordingFileAndProcess;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.EPWFProcessDef;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.FileProcessUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.BatchTransaction;
import com.minozo.epwf.services.dao.BatchTransactionDao;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentConsentRecordingDao;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.listener.file.FileListener;

import java.io.File;
import java.sql.Timestamp;
import java.util.Calendar;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Listener for payment subtype = ETalk and transaction type = Voice Recording 
 */

public class ETalkVoiceRecordingFileListener extends FileListener {
	private static final long serialVersionUID = 1L;
	private static Log log = LogFactory.getLog(ETalkVoiceRecordingFileListener.class);
	/**
	 * Shared between reactToFile and sendErrorReportAsEmail, which reads the failure reasons and
	 * bad file name set on it during the current run.
	 */
	FileProcessStatusReport fileProcessStatusReport = null;

	@Override
	public void reactToFile(File file) {
		log.info(EPWFLogFormatter.formatFileListenerStart(EPWFProcessDef.BatchProcesses.EtalkVoiceRecProc.toString(),
				"ETalkVoiceRecordingFileListener", file.getName()));
		
		BatchTransactionDao batchTransactionDao = null;
		Long batchTransactionId = null;

		// Return if the file is not valid
		if (!FileProcessUtil.isValidFile(file, EPWFProcessDef.BatchProcesses.EtalkVoiceRecProc.toString())) {
			// An invalid file is left as is, with no batch row and no report.
			return;
		}

		String filesLoc = file.getParent() + "/";

		/*
		 * Create the FileProcessStatusReport object for generating the reports
		 */
		fileProcessStatusReport = new FileProcessStatusReport();
		fileProcessStatusReport.setInputFileName(file.getName());
		fileProcessStatusReport.setReportStartTimeAsNow();
		// The report base name is the part before the first dot, or the whole name without one.
		int separatorIndex = file.getName().indexOf(".");
		// For example, "VR_0101.dat.txt" gives the base name "VR_0101", which is used for both the
		// .REPORT and .ERROR paths.
		String fileNameOnly = separatorIndex < 0 ? file.getName() : file.getName().substring(0, separatorIndex);

		fileProcessStatusReport.setReportFileName(filesLoc + fileNameOnly + ".REPORT");
		fileProcessStatusReport.setProcessName("ETalk Voice Recording FileListener");

		// Built before the try block. Counting its records reads the whole file, and any failure
		// here escapes without an alarm.
		BatchTransaction voiceRecordingFileDetails = buildBatchTransactionRecord(file);
		// Only the two catch blocks set this to false. Any other exception passes out through the
		// finally block without the rejection handling.
		boolean isFileSuccessfullyLoaded = true;
		try {
			batchTransactionDao = (BatchTransactionDao) ServiceLocator.getInstance().getEJB(
					"com.minozo.epwf.services.dao.BatchTransactionDao");
			batchTransactionId = batchTransactionDao.createEntity(voiceRecordingFileDetails).getBatchTransactionId();
			ValidateVoiceRecordingFileAndProcess.validateDetailRecordsAndPersist(file, fileProcessStatusReport,
					batchTransactionId);
			log.info("Nbr Of SuccessfulRecs Loaded() :" + fileProcessStatusReport.getNbrOfSuccessfulRecsLoaded());
			// Zero loaded records means the whole batch failed.
			if (fileProcessStatusReport.getNbrOfSuccessfulRecsLoaded() == 0) {

				batchTransactionDao = (BatchTransactionDao) ServiceLocator.getInstance().getEJB(
						"com.minozo.epwf.services.dao.BatchTransactionDao");

				batchTransactionDao.updateBatchTransactionStatus(batchTransactionId,
						EPWFReferenceDataConstants.BATCH_STATUS_CD.Failed.name(), "EPWF_APP",
						voiceRecordingFileDetails.getBatchDeliveryDttm(),
						voiceRecordingFileDetails.getReceiptDeliveryDttm());
				log.info("Status of record  in Batch_Transaction with batchTransactionId : " + batchTransactionId + " updated to Failed");
			} else if (fileProcessStatusReport.getNbrOfSuccessfulRecsLoaded() > 0) {

				PaymentConsentRecordingDao paymentConcentRecordingDao = (PaymentConsentRecordingDao) ServiceLocator.getInstance().getEJB(
				"com.minozo.epwf.services.dao.PaymentConsentRecordingDao");
				// Passes the Ignore and Pending record status codes, the batch id and the CARD
				// payment method code to the consent-recording DAO.
				paymentConcentRecordingDao.updateCardRecordStatus(EPWFReferenceDataConstants.RECORD_STATUS_CD.Ignore.toString(),
						EPWFReferenceDataConstants.RECORD_STATUS_CD.Pending.toString(), batchTransactionId,
						EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD.toString());
			}
		} catch (ServiceLocatorException slEx) {
			isFileSuccessfullyLoaded = false;
            log.info("Caught ServiceLocatorException while processing Etalk file :\n", slEx);
            AlarmLogger.sendEmailandLogAlarm(file.getName(),
                    EPWFProcessDef.BatchProcesses.EtalkVoiceRecProc.toString(), "Caught ServiceLocatorException: \n"
                            + slEx.getMessage(), "ETalk File Proc FAILURE - ServiceLocatorException", 9000);

            // The finally block below runs before this return, so the file is rejected and the
            // error report is emailed first.
            return;

		} catch (EPWFDAOException daoEx) {
			isFileSuccessfullyLoaded = false;
            log.info("Caught EPWFDAOException while processing Etalk file :\n", daoEx);
            AlarmLogger.sendEmailandLogAlarm(file.getName(),
                    EPWFProcessDef.BatchProcesses.EtalkVoiceRecProc.toString(), "Caught EPWFDAOException: \n"
                            + daoEx.getMessage(), "ETalk File Proc FAILURE - EPWFDAOException", 9001);

            return;

		} finally {
			// True only after one of the two catches above. On the normal path this block does
			// nothing.
			if (!isFileSuccessfullyLoaded) {
				try {
					FileProcessUtil.renameFileRejected(file);
					fileProcessStatusReport.setfailureReasons("Exception Occured while processing ETALK file");
					// appendFileSuffix reports failure through its boolean result rather than by
					// throwing, so that result alone picks the log line and the extra failure
					// reason.
					if (!FileProcessUtil.appendFileSuffix(file.getAbsolutePath(), "REJECTED")) {
						log.error("File rename failed for file: " + file);
						fileProcessStatusReport.setBadFileName(file.getName());
						fileProcessStatusReport.setfailureReasons("File rename failed for file " + file.getName());
						fileProcessStatusReport.setReportEndTimeAsNow();
					} else {
						log.info("File rename succeeded for file: " + file);
						fileProcessStatusReport.setReportEndTimeAsNow();
					}
				} catch (Exception e) {
					log.error("Exception caught in ETalkVoiceRecordingFileListener - ", e);
					fileProcessStatusReport.setfailureReasons("Exception caught in ETalkVoiceRecordingFileListener - ");
				}
				// Replaces any bad file name set above. sendErrorReportAsEmail reads this path as
				// the attachment.
				fileProcessStatusReport.setBadFileName(filesLoc + fileNameOnly + ".ERROR");

				// A failure reason was set just before this, in either branch, so the error report
				// is generated and emailed.
				sendErrorReportAsEmail(file.getName());
			}
		}
		
		// Reached only when neither caught exception occurred, because both catches return.
		log.info("Record created in Batch_Transaction with batchTransactionId :" + batchTransactionId );
		//Create the Report
		fileProcessStatusReport.setReportEndTimeAsNow();
		VoiceRecordingFileProcessStatusReport voiceRecordingFileProcessStatusReport = new VoiceRecordingFileProcessStatusReport(
				fileProcessStatusReport);
		voiceRecordingFileProcessStatusReport.generateReportFile("Report");
		log.info("Report File Generated");
		// Being here means no caught failure happened, so the error email goes out only if
		// validation itself recorded failure reasons.
		if (isFileSuccessfullyLoaded) {
			fileProcessStatusReport.setBadFileName(filesLoc + fileNameOnly + ".ERROR");
			sendErrorReportAsEmail(file.getName());
		}
		//Mark as loaded if file exists
		if (file.exists()) {
			if (!FileProcessUtil.appendFileSuffix(file.getAbsolutePath(), "LOADED")) {
				log.error("File rename failed for file: " + file);
			} else {
				log.info("File rename succeeded for file: " + file);
			}
		}
		log.info(EPWFLogFormatter.formatFileListenerEnd(EPWFProcessDef.BatchProcesses.EtalkVoiceRecProc.toString(),
				"ETalkVoiceRecordingFileListener", file.getName()));
	}



	/**
	 * This method will create the BatchTransaction Object with the Details of the file that was
	 * sent to EPWF
	 * @param voiceRecordingFile
	 * @return BatchTransaction Object
	 */
	private BatchTransaction buildBatchTransactionRecord(File voiceRecordingFile) {
		// The record count comes from the number of records FileProcessUtil reads from the file.
		// The status starts as Pending, and the receipt time is the moment the record is built.
		// This method does not set the batch delivery time.
		log.info("(+) buildBatchTransactionRecord()");
		BatchTransaction batchTransactionrecord = new BatchTransaction();
		batchTransactionrecord.setBatchFileNm(voiceRecordingFile.getName());
		batchTransactionrecord.setBatchRecordCnt(new Long(FileProcessUtil.getFileRecords(voiceRecordingFile).size()));
		batchTransactionrecord.setBatchStatusCd(EPWFReferenceDataConstants.BATCH_STATUS_CD.Pending.name());
		batchTransactionrecord.setBatchTransactionTyp(EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP.VoiceRecording.name());
		batchTransactionrecord.setSourceApplicationCd(EPWFReferenceDataConstants.APPLICATION_CD.ETALK.name());
		batchTransactionrecord.setDestinationApplicationCd(EPWFReferenceDataConstants.APPLICATION_CD.EPWF.name());
		batchTransactionrecord.setReceiptDeliveryDttm(new Timestamp(Calendar.getInstance().getTimeInMillis()));
		batchTransactionrecord.setAuditFields(new AuditingFields());
		log.info("(-) buildBatchTransactionRecord()");
		return batchTransactionrecord;
	}

	/**
	 * This method will send the error file as an email attachment
	 * @param file
	 */
	private void sendErrorReportAsEmail(String file) {
		// Callers must set the report's bad file name first, because that value is the attachment.
		// With no failure reasons, neither the Error report nor the email is produced.
		log.info("(+) sendErrorReportAsEmail()");
		if (fileProcessStatusReport.getFailureReasons() != null && fileProcessStatusReport.getFailureReasons().length > 0) {
			VoiceRecordingFileProcessStatusReport voiceRecordingFileProcessStatusReport = new VoiceRecordingFileProcessStatusReport(
					fileProcessStatusReport);
			voiceRecordingFileProcessStatusReport.generateReportFile("Error");
			AlarmLogger.sendEmail(file, EPWFProcessDef.BatchProcesses.EtalkVoiceRecProc.toString(), "List of errored records on the Etalk Voice rec file",
					MiscUtils.getApplicationProperty("Files.Reject.Notification", "email.subject.baddata"),
					fileProcessStatusReport.getBadFileName());
		}
		log.info("(-) sendErrorReportAsEmail()");
	}
}
