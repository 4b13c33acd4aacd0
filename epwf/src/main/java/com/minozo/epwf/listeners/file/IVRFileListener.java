/*
 * Loads an IVR voice recording file. After a validity check it builds a Pending batch transaction
 * record from the file name and line count, inserts it, and passes the file and the new batch id
 * to ValidateVoiceRecordingFileAndProcess, which persists detail records and updates the shared
 * status report. If no records load, the batch is marked Failed; if some load,
 * PaymentConsentRecordingDao updates the batch's CARD records with the Ignore and Pending status
 * codes. A service locator or DAO failure rejects the file, emails an error report and returns.
 * Otherwise a .REPORT file is written, any recorded failures are emailed as an .ERROR file, and a
 * file still present gets a LOADED suffix.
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

public class IVRFileListener extends FileListener {	
	
	private static final long serialVersionUID = 1L;
	private static Log log = LogFactory.getLog(IVRFileListener.class);

	/**
	 * This report is shared with sendErrorReportAsEmail and is replaced on each call that passes
	 * the validity check.
	 */
	FileProcessStatusReport fileProcessStatusReport = null;

	public void reactToFile(File file) {
		
		log.info(EPWFLogFormatter.formatFileListenerStart(EPWFProcessDef.BatchProcesses.IVRVoiceRecProc.toString(), "IVRFileListener", file.getName()));

		BatchTransactionDao batchTransactionDao = null;
		Long batchTransactionId = null;
		
		if(!FileProcessUtil.isValidFile(file, EPWFProcessDef.BatchProcesses.IVRVoiceRecProc.toString())) {
			return;
		}
		
		String filesLoc = file.getParent() + "/";
		fileProcessStatusReport = new FileProcessStatusReport();
		fileProcessStatusReport.setInputFileName(file.getName());
		fileProcessStatusReport.setReportStartTimeAsNow();

		int separatorIndex = file.getName().indexOf(".");
		String fileNameOnly = separatorIndex < 0 ? file.getName() : file.getName().substring(0, separatorIndex);
		fileProcessStatusReport.setReportFileName(filesLoc+fileNameOnly+".REPORT");
		fileProcessStatusReport.setProcessName("IVR FileListener");
				
		boolean isFileSuccessfullyLoaded = true;
		// The record is built before the try block, so the file read inside it happens outside
		// this method's exception handling. Its record count is every line in the file.
		BatchTransaction voiceRecordingFileDetails = buildBatchTransactionRecord(file);
		
		try {
			batchTransactionDao = (BatchTransactionDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.BatchTransactionDao");
			// The batch row is inserted first so its id can key the detail records persisted next.
			batchTransactionId = batchTransactionDao.createEntity(voiceRecordingFileDetails).getBatchTransactionId();
			
			ValidateVoiceRecordingFileAndProcess.validateDetailRecordsAndPersist(file, fileProcessStatusReport, batchTransactionId);
			log.info("Nbr Of SuccessfulRecs Loaded :"+fileProcessStatusReport.getNbrOfSuccessfulRecsLoaded());
			
			// Neither branch sets the batch to Loaded, so a batch with loaded records keeps the
			// Pending status it was built with. A count below zero matches neither branch.
			if(fileProcessStatusReport.getNbrOfSuccessfulRecsLoaded() == 0){				
				batchTransactionDao = (BatchTransactionDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.BatchTransactionDao");
				batchTransactionDao.updateBatchTransactionStatus(batchTransactionId, EPWFReferenceDataConstants.BATCH_STATUS_CD.Failed.name(),"EPWF_APP", 
																 voiceRecordingFileDetails.getBatchDeliveryDttm(), 
																 voiceRecordingFileDetails.getReceiptDeliveryDttm());
				log.info("Status of record  in Batch_Transaction with batchTransactionId : "+batchTransactionId+" updated to Failed");
			}
			else if(fileProcessStatusReport.getNbrOfSuccessfulRecsLoaded()>0){
				PaymentConsentRecordingDao paymentConcentRecordingDao = (PaymentConsentRecordingDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentConsentRecordingDao");
				paymentConcentRecordingDao.updateCardRecordStatus(EPWFReferenceDataConstants.RECORD_STATUS_CD.Ignore.toString(), 
																  EPWFReferenceDataConstants.RECORD_STATUS_CD.Pending.toString(),
																  batchTransactionId, 
																  EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD.toString());
			}		
		} catch (ServiceLocatorException slEx) {
			isFileSuccessfullyLoaded = false;
			log.info("Caught ServiceLocatorException while processing IVR file :\n",slEx);
			AlarmLogger.sendEmailandLogAlarm(file.getName(), EPWFProcessDef.BatchProcesses.IVRVoiceRecProc.toString(), 
					"Caught ServiceLocatorException: \n"+slEx.getMessage() , "IVR File Proc FAILURE - ServiceLocatorException", 9000);
			return;
		} catch (EPWFDAOException daoEx) {
			isFileSuccessfullyLoaded = false;
			log.info("Caught EPWFDAOException while processing IVR file :\n",daoEx);
			AlarmLogger.sendEmailandLogAlarm(file.getName(), EPWFProcessDef.BatchProcesses.IVRVoiceRecProc.toString(), 
					"Caught ServiceLocatorException: \n"+daoEx.getMessage() , "IVR File Proc FAILURE - EPWFDAOException", 9001);
			return;			
		} finally{
			if(!isFileSuccessfullyLoaded){
				try{
					FileProcessUtil.renameFileRejected(file);
					fileProcessStatusReport.setfailureReasons("Exception Occured while processing IVR file");
					if (!FileProcessUtil.appendFileSuffix(file.getAbsolutePath(),"REJECTED")) {
						log.error("File rename failed for file: "+file);
						fileProcessStatusReport.setfailureReasons("File rename failed for file "+file.getName());
						fileProcessStatusReport.setReportEndTimeAsNow();
					}
					else {
						log.info("File rename succeeded for file: "+file);
						fileProcessStatusReport.setReportEndTimeAsNow();
					}
				} catch(Exception e){
					log.error("Exception caught in IVRFileListener - ",e);
					fileProcessStatusReport.setfailureReasons("Exception caught in IVRFileListener - ");
				}
				// The bad-file name must be set before sendErrorReportAsEmail, which passes it on
				// to the email.
				fileProcessStatusReport.setBadFileName(filesLoc+fileNameOnly+".ERROR");
				sendErrorReportAsEmail(file.getName());				
			}				
		}

		log.info("Record created in Batch_Transaction with batchTransactionId :"+batchTransactionId);
		
		fileProcessStatusReport.setReportEndTimeAsNow();
		// The base report is wrapped so the voice-recording report class writes the "Report"
		// variant to the .REPORT path.
		VoiceRecordingFileProcessStatusReport voiceRecordingFIleProcessStatusReport = new VoiceRecordingFileProcessStatusReport(fileProcessStatusReport);
		voiceRecordingFIleProcessStatusReport.generateReportFile("Report");
		log.info("Report File Generated");

		// Even on success, any per-record failure reasons the validator recorded are sent;
		// sendErrorReportAsEmail does nothing when there are none.
		if(isFileSuccessfullyLoaded){
			fileProcessStatusReport.setBadFileName(filesLoc+fileNameOnly+".ERROR");
			sendErrorReportAsEmail(file.getName());			
		}
		// The LOADED suffix is added only while the file still exists at its original path.
		if(file.exists()){
			if (!FileProcessUtil.appendFileSuffix(file.getAbsolutePath(),"LOADED")) {
				log.error("File rename failed for file: "+file);
			}
			else {
				log.info("File rename succeeded for file: "+file);
			}
		}

		log.info(EPWFLogFormatter.formatFileListenerEnd(EPWFProcessDef.BatchProcesses.IVRVoiceRecProc.toString(), "IVRFileListener" , file.getName()));
	}
	
	/**
	 * This method acts only when failure reasons exist. It writes the "Error" variant of the
	 * report, then emails it using the bad-file name, so callers must set that name first.
	 */
	private void sendErrorReportAsEmail(String file){
		
		log.info("(+) sendErrorReportAsEmail()");
		if((fileProcessStatusReport.getFailureReasons() != null && fileProcessStatusReport.getFailureReasons().length > 0)){
        	VoiceRecordingFileProcessStatusReport voiceRecordingFIleProcessStatusReport = new VoiceRecordingFileProcessStatusReport(fileProcessStatusReport);
			voiceRecordingFIleProcessStatusReport.generateReportFile("Error");
        	AlarmLogger.sendEmail(file, EPWFProcessDef.BatchProcesses.IVRVoiceRecProc.toString(), 
        			"List of errored records on the IVR Voice rec file", 
        					MiscUtils.getApplicationProperty("Files.Reject.Notification", "email.subject.baddata"), fileProcessStatusReport.getBadFileName());
        }
		log.info("(-) sendErrorReportAsEmail()");
	}	
	
	/**
	 * Only the receipt time is set here, as the current time, and the audit fields start empty.
	 * The batch delivery time passed into later status updates comes from whatever
	 * getBatchDeliveryDttm returns on this record.
	 */
	private BatchTransaction buildBatchTransactionRecord(File voiceRecordingFile) {

		log.info("(+) buildBatchTransactionRecord()");
		BatchTransaction batchTransactionrecord = new BatchTransaction();
		AuditingFields auditFields;

		batchTransactionrecord.setBatchFileNm(voiceRecordingFile.getName());
		batchTransactionrecord.setBatchRecordCnt(new Long(FileProcessUtil.getFileRecords(voiceRecordingFile).size()));
		batchTransactionrecord.setBatchStatusCd(EPWFReferenceDataConstants.BATCH_STATUS_CD.Pending.name());
		batchTransactionrecord.setBatchTransactionTyp(EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP.VoiceRecording.name());
		batchTransactionrecord.setSourceApplicationCd(EPWFReferenceDataConstants.APPLICATION_CD.IVR.name());
		batchTransactionrecord.setDestinationApplicationCd(EPWFReferenceDataConstants.APPLICATION_CD.EPWF.name());;
		batchTransactionrecord.setReceiptDeliveryDttm(new Timestamp(Calendar.getInstance().getTimeInMillis()));
		auditFields = new AuditingFields();
		batchTransactionrecord.setAuditFields(auditFields);
		log.info("(-) buildBatchTransactionRecord()");
		return batchTransactionrecord;
	}
}
