/*
 * Loads one recurring payment file from a watched directory into the batch tables. It checks the
 * file name, validates the structure, creates a batch transaction row from the trailer total, then
 * validates and persists each record and marks the batch Loaded or Failed. Any failure renames the
 * input as rejected and sends an alarm email. Skip and failure reasons collected in the shared
 * report bean decide whether an error file is produced. A report file is written at the end. When
 * a property enables it and the batch ended Loaded, the batch is then handed directly to the batch
 * payment processor.
 */
package com.minozo.epwf.listeners.file;

import com.minozo.epwf.batch.batchpayment.BatchPaymentRequestProcessor;
import com.minozo.epwf.batch.reports.FileProcessStatusReport;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.EPWFProcessDef;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.FileProcessUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.validations.ValidatePPPRecurringPaymentFile;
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

public class PPPRecurringPaymentFileListener extends FileListener {

	private static final long serialVersionUID = 1L;
	/**
	 * A single static logger is shared by all instances and by the static rename helper.
	 */
	private static Log log = LogFactory.getLog(PPPRecurringPaymentFileListener.class);

	/**
	 * Every exception inside the main try is caught here, so the report and trigger steps below
	 * run on every path except the early name-check return.
	 */
	@Override
	public void reactToFile(File file) {
		log.info(EPWFLogFormatter.formatFileListenerStart(EPWFProcessDef.BatchProcesses.RecurringPmtProc.toString(), "RecurringPaymentFileListener", file.getName()));

		// Constant File declaration
		int separatorIndex = file.getName().indexOf(".");
		// Only the first dot splits the name, so "RECUR.A.TXT" gives "RECUR". A name with no dot
		// is kept whole.
		String fileNameOnly = separatorIndex < 0 ? file.getName() : file.getName().substring(0, separatorIndex);
		String filesLoc = file.getParent()+"/";
		// The same path is passed to structure validation, used as the error file name and
		// attached to the notification emails.
		String errorFileName = filesLoc +fileNameOnly +".ERROR";
		String process = EPWFProcessDef.BatchProcesses.RecurringPmtProc.toString();
		
		// Based on the input file naming convention check if it is a valid file. If not just return w/o taking any further action.
		if(!(FileProcessUtil.isValidFile(file, EPWFProcessDef.BatchProcesses.RecurringPmtProc.toString()))){
			// This return comes before the report bean exists, so a badly named file leaves no
			// report file and sends no notification.
			return;
		}
		
		// Notifications Subject
		String emailSubjectForInvalidRecords = MiscUtils.getApplicationProperty("Files.Reject.Notification", "email.subject.baddata");
		String emailSubjectForInvalidFile = MiscUtils.getApplicationProperty("Files.Reject.Notification", "email.subject.badfile");

		// User ID 
		String uid = "File Name:"+file.getName();
				
		// Creating the instance of report bean.
		FileProcessStatusReport fileProcessStatusReport = new FileProcessStatusReport();		
		
		// Set all the necessary properties and start the report
		fileProcessStatusReport.setInputFileName(file.getName());
		// The report is written beside the input file as "<base>.REPORT".
		fileProcessStatusReport.setReportFileName(filesLoc + fileNameOnly + ".REPORT");
		fileProcessStatusReport.setProcessName("RecurringPaymentsFileProc");
		fileProcessStatusReport.setReportStartTimeAsNow();
				
		// These are declared outside the try so the trigger check after the report can read them.
		// The details stay null when the structure check fails or an exception is thrown before
		// the build, which blocks the trigger.
		Long batchTransactionId = null;
		BatchTransaction recurringPaymentFileDetails = null;
		try {			
           
			// Read the contents in to List
			List<String> fileRecords = FileProcessUtil.getFileRecords(file);
			
			// Validate the file structure(records count, Naming convention)
			if(ValidatePPPRecurringPaymentFile.validateFileStructure(fileRecords, fileProcessStatusReport, errorFileName)){
				
				log.info("File structure is valid");
				
				// The trailer is the last record, and its second pipe-separated field holds the
				// aggregate amount. For "X|1234.565" the amount becomes 1234.57 with HALF_UP
				// rounding. An empty field leaves it at zero.
				String trailerRecord = fileRecords.get(fileRecords.size()-1);
				// A trailer with no second field, or a non-numeric amount, throws here and is
				// handled by the generic Exception catch below.
				String[] tokens = trailerRecord.split("\\|");
								
				BigDecimal aggrAmt = new BigDecimal(0);  

				if(!MiscUtils.isStringNullOrEmpty(tokens[1])){
					aggrAmt  = new BigDecimal(tokens[1]).setScale(2,RoundingMode.HALF_UP);
				}
				
				// The rounded amount is stored as a double, so the exact two-place scale is not
				// carried into the record.
				recurringPaymentFileDetails = buildBatchTransactionRecord(file, aggrAmt.doubleValue());
												
				// If either lookup fails, the ServiceLocatorException handler rejects the file
				// before any batch row exists.
				BatchTransactionDao batchTransactionDao = (BatchTransactionDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.BatchTransactionDao");
				BatchPaymentRequestDAO batchPaymentRequestDao =(BatchPaymentRequestDAO) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.BatchPaymentRequestDAO");								

			    // Create the Batch Transaction record if the file structure is valid
				batchTransactionId = batchTransactionDao.createEntity(recurringPaymentFileDetails).getBatchTransactionId();	
				// The delete call takes a list, so the single new id is wrapped in one.
				List batchTransIdList = new ArrayList();
				// A null id means no batch row was created, and the else branch rejects the file
				// without touching the request tables.
				if (batchTransactionId != null) {
					log.info("Batch transaction record is created with batch transaction id :" +batchTransactionId);
					batchTransIdList.add(batchTransactionId);
					// This inner try keeps database errors after the batch row exists away from
					// the outer handlers. It records a failure reason instead, which routes the
					// file through the error-file branch below.
					try {
							// If all records valid then insert records into EPWF_BATCH_PAYMENT_REQUEST tables
							if(!(ValidatePPPRecurringPaymentFile.validateRecsAndPersist(fileRecords, file, fileProcessStatusReport, batchTransactionId))){
								log.info("Invalid file received from PPP");
							    //if the validation of records fails, then delete all the previous records with same batch transaction ID from EPWF_BATCH_PAYMENT_REQUEST tables
								batchPaymentRequestDao.deleteBatchPaymentRequestRecords(batchTransIdList);		
								// After the partial inserts are deleted, the status becomes Failed
								// with the count of records persisted before validation stopped.
								// The returned entity replaces the local copy, so the trigger
								// check sees the new status.
								recurringPaymentFileDetails =  batchTransactionDao.updateBatchTransactionStatusAndBatchRecordCnt(batchTransactionId, EPWFReferenceDataConstants.BATCH_STATUS_CD.Failed.name(), fileProcessStatusReport.getNbrOfRecsPersisted(),"EPWF_APP", recurringPaymentFileDetails.getBatchDeliveryDttm(),recurringPaymentFileDetails.getReceiptDeliveryDttm());
								log.info("Batch Transation status is updated to" + EPWFReferenceDataConstants.BATCH_STATUS_CD.Failed.name() + " for batch transaction id" +batchTransactionId +" and record count updated.");
							}							
							else{							
								// The status becomes Loaded here, which is the only outcome that
								// can start the batch processor below.
								recurringPaymentFileDetails =  batchTransactionDao.updateBatchTransactionStatusAndBatchRecordCnt(batchTransactionId, EPWFReferenceDataConstants.BATCH_STATUS_CD.Loaded.name(), fileProcessStatusReport.getNbrOfRecsPersisted(),"EPWF_APP", recurringPaymentFileDetails.getBatchDeliveryDttm(),recurringPaymentFileDetails.getReceiptDeliveryDttm());
								log.info("Batch Transation status is updated to" +EPWFReferenceDataConstants.BATCH_STATUS_CD.Loaded.name() +" for batch transaction id" +batchTransactionId +" and record count updated.");							
							}
						}catch (EPWFDAOException e) {
							log.error("Error occured while persisting/Updating/Retrieving records to/from database",  e);
							// Setting a failure reason makes the error-file condition below true,
							// so the file is rejected even though the batch row remains.
							fileProcessStatusReport.setfailureReasons("Exception occured while updating the batch transaction record status/record count with BatchTransactionId:" +batchTransactionId); 
							AlarmLogger.sendEmailandLogAlarm(
									uid,
									process,
									"Exception occured while updating the batch transaction record status/record count with BatchTransactionId:" +batchTransactionId,
									"Failed updating batch transaction record", 9001);					
						} catch (Exception e) {			    
							log.error("Exception occured while updating the batch transaction record status/record count with BatchTransactionId:" +batchTransactionId, e);
							fileProcessStatusReport.setfailureReasons("Exception occured while updating the batch transaction record status/record count with batch Transaction Id:" +batchTransactionId); 
							AlarmLogger.sendEmailandLogAlarm(
									uid,
									process,
									"Exception occured while updating the batch transaction record status/record count with batch Transaction Id:" +batchTransactionId,
									"Failed updating batch transaction record", 5116);	
						}
									
						// If the skip or failure records found during processing output the error file
						if( (fileProcessStatusReport.getSkipReasons() != null && fileProcessStatusReport.getSkipReasons().length > 0) || (fileProcessStatusReport.getFailureReasons()!= null && fileProcessStatusReport.getFailureReasons().length > 0) ){
							
							// Renaming the input file to rejected file. 
							renameFileToRejected(file);

							// This is the same path as errorFileName.
							fileProcessStatusReport.setBadFileName(filesLoc + fileNameOnly + ".ERROR");
							fileProcessStatusReport.setReportEndTimeAsNow();
							// The error file must be generated before the email, because the email
							// attaches it.
							fileProcessStatusReport.generateErrorFile();
							
							// Notification
							AlarmLogger.sendEmailWithAttachmentandLogAlarm(
									uid,
									process,
									"Invalid records in the file.\nBatch Transaction record is created with BatchTransaction id :" +batchTransactionId +"\nPlease refer to the .ERROR file which is attached for more details.",
									emailSubjectForInvalidRecords, 
									errorFileName,
									5116);
							
						}				
						}
				else {
					// Renaming the input file to rejected file.
					renameFileToRejected(file);				
					
					// Notification
					AlarmLogger.sendEmailandLogAlarm(
							uid,
							process,
							"Failed to create batch transaction record "+"\n",
							"Failed processing Recurring Payment file", 5116);
				}
						
			}
			else {
				// Here no batch row has been created, so nothing needs to be rolled back.
				log.info("Invalid file Structure");
				// Renaming the input file to rejected file.
				renameFileToRejected(file);				
				
				// Notification	
				 
				  AlarmLogger.sendEmailWithAttachmentandLogAlarm(
					uid, 
					process,
					"File Received Has Incorrect File structure.  \n\nPlease refer to the .ERROR file which is attached for more details.",
					emailSubjectForInvalidFile, 
					errorFileName,
					9006);					 
									  
			}
		} catch (ServiceLocatorException e) {
			// In all three outer handlers the file is rejected and an alarm is sent, but no batch
			// status is updated. A row created before the failure keeps its LoadInProgress status.
			log.error("Service Locator Exception", e);
			// Renaming the input file to rejected file.
			renameFileToRejected(file);			
			// Notification
			AlarmLogger.sendEmailandLogAlarm(
					uid,
					process,
					"Failed to create batch transaction record :" +"\nService Locator Exception",
					"Failed processing PPP Recurring Payment file", 9000);
		} catch (EPWFDAOException e) {
			log.error("Error occured while persisting/Updating/Retrieving records to/from database",  e);
			// Renaming the input file to rejected file.
			renameFileToRejected(file);				

			// Notification
			AlarmLogger.sendEmailandLogAlarm(
					uid,
					process,
					"Failed to create batch transaction record :" +"\nError occured while persisting/Updating/Retrieving records to/from database",
					"Failed processing Recurring Payment file", 9001);					
		} catch (Exception e) {			    
            log.error("Exception occured while creating/updating Batch Transaction record", e);
			// Renaming the input file to rejected file.
			renameFileToRejected(file);			
			// Notification
			AlarmLogger.sendEmailandLogAlarm(
					uid,
					process,
					"Exception occured while creating/persisting records",
					"Failed processing PPP Recurring Payment file", 5116);
            
		}
											
		// The end time is set again here even when the error branch already set it, so the report
		// shows the final time.
		fileProcessStatusReport.setReportEndTimeAsNow();
		fileProcessStatusReport.generateReportFileWithErrorCount();
		
		log.info(EPWFLogFormatter.formatFileListenerEnd(EPWFProcessDef.BatchProcesses.RecurringPmtProc.toString(), "RecurringPayments", file.getName()));
		
		//Trigger BatchPaymentRequestProcessor 
		String triggerBatchProcessorOverride = MiscUtils.getApplicationProperty("RecurringPaymentBatchRecordProcess", "Trigger_Processor_From_FileListener");
		// Boolean.valueOf returns false for a null or non-"true" value, so the processor runs only
		// when the property is explicitly true. It runs synchronously on this listener's thread.
		if(Boolean.valueOf(triggerBatchProcessorOverride) && null != recurringPaymentFileDetails && EPWFReferenceDataConstants.BATCH_STATUS_CD.Loaded.name().equalsIgnoreCase(recurringPaymentFileDetails.getBatchStatusCd()))
		{	
		 BatchPaymentRequestProcessor batchPaymentRequestProcessor = new BatchPaymentRequestProcessor();			
		 batchPaymentRequestProcessor.processBatch(recurringPaymentFileDetails);	 
		}
	}
	
		// Renaming the input file to rejected file.
		private static String renameFileToRejected(File file){			
			// The rejection is done in two steps: first the REJECTED suffix is appended, with the
			// result only logged, then renameFileRejected runs and its IOException raises an
			// alarm. A failed first step does not stop the second.
			if (!FileProcessUtil.appendFileSuffix(file.getAbsolutePath(),"REJECTED")) {
				log.error("File rename failed for file: " + file);
			} else {
				log.info("File rename succeeded for file: " + file);
			}
			try {
				FileProcessUtil.renameFileRejected(file);
			}
			catch (IOException e) {
				log.error("Error occured while renaming rejected file",e);
				AlarmLogger.sendMessage(5117);
			}
		// A File object is immutable, so this returns the original name, not the renamed one.
		return file.getName();
		}
		
		// Build the Batch Transaction record for a given recurring payment file record
		private BatchTransaction buildBatchTransactionRecord(File recurringPmtFile, Double aggAmount) {
			log.info("(+) buildBatchTransactionRecord()");
			// The row starts as LoadInProgress and is later changed to Loaded or Failed by the
			// update calls. The receipt time is set to now, and no batch delivery time is set
			// here.
			BatchTransaction batchTransactionrecord = new BatchTransaction();
			batchTransactionrecord.setBatchFileNm(recurringPmtFile.getName());		
			batchTransactionrecord.setAggregatedTransactionAmt(aggAmount);
			/** TODO  replace hard coded value with parameter value  */
			batchTransactionrecord.setBatchStatusCd(EPWFReferenceDataConstants.BATCH_STATUS_CD.LoadInProgress.name());
			batchTransactionrecord.setBatchTransactionTyp(EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP.BatchPaymentRequest.name());
			batchTransactionrecord.setSourceApplicationCd("CONPORT");
			batchTransactionrecord.setDestinationApplicationCd(EPWFReferenceDataConstants.APPLICATION_CD.EPWF.name());
			batchTransactionrecord.setReceiptDeliveryDttm(new Timestamp(Calendar.getInstance().getTimeInMillis()));
			batchTransactionrecord.setAuditFields(new AuditingFields());
			log.info("(-) buildBatchTransactionRecord()");			
			return batchTransactionrecord;
		}
}
