/*
 * Takes in an authorization-and-import-failure file from PPP: an empty file or one still being
 * copied is turned away, and any other file is read into lines, checked for structure, saved as
 * one batch transaction row and staged as vendor transaction rows. The result decides the file's
 * suffix (EMPTY, LOADED or REJECTED), the batch status (Failed or Loaded), the alarms and emails
 * sent, and the counts and reasons in a FileProcessStatusReport. That report is written beside the
 * input as <name>.REPORT at the end of every path except the two early returns. The order of steps
 * matters: the batch row must be inserted first, because its generated id keys the staging rows
 * and later status updates. The status is updated only after staging, and the vendor-transaction
 * processor runs last, and only for a Loaded batch. The report and DAO references are instance
 * fields that each call to reactToFile overwrites.
 */
package com.minozo.epwf.listeners.file;

import com.minozo.epwf.batch.Import.AuthAndImportFileProcessingForPPP;
import com.minozo.epwf.batch.reports.FileProcessStatusReport;
import com.minozo.epwf.batch.settlement.VendorTransBatchProcesser;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.EPWFProcessDef.BatchProcesses;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.APPLICATION_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.BATCH_STATUS_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.PAYMENT_VENDOR_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.TRANSACTION_STATUS_CD;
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
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PPPAuthAndImportFailureFileListener extends FileListener {

	private static final long serialVersionUID = 1L;
	private static Log log=LogFactory.getLog(PPPAuthAndImportFailureFileListener.class);
	
	PaymentServiceMessageTableDao paymentServiceMessageTableDao = null;
	StageVendorTransactionDAO stageVendorTransactionDao=null;
	SettlementDao settlementDao = null;
	PaymentDao paymentDao = null;
	/**
	 * Replaced with a new report at the start of each non-empty, fully copied file, and filled in
	 * by the helper calls that receive it and by every branch below.
	 */
	FileProcessStatusReport fileProcessStatusReport = null;
	boolean hasSettlementError=false;
    
	public void reactToFile(File file){
		log.info(EPWFLogFormatter.formatFileListenerStart(BatchProcesses.PPPAuthAndImportFailure.toString(), "PPPAuthAndImportFailureFileListener", file.getName()));
		// A zero-length file gets the EMPTY suffix and an email, then the method returns before
		// any report is created, so no .REPORT file is written for it.
		if (file == null || file.length() == 0) {
			log.info(new Date()+ "Finish Processing File: income file object is null, nothing to process.");
			FileProcessUtil.appendFileSuffix(file.getAbsolutePath(), "EMPTY");
			AlarmLogger.sendEmail("", BatchProcesses.PPPAuthAndImportFailure.toString(),
					"Empty File recieved: \nFile Name: " +file.getName()+"\nFile Size: "+file.length(),
					"Zero byte file received");
			return;
		}
		else if(!FileProcessUtil.isCopyComplete(file)){
			log.info(new Date()+ "Finish Processing File: "+file.getName()+", file copy is not complete, nothing to process.");
			AlarmLogger.sendEmail("", BatchProcesses.PPPAuthAndImportFailure.toString(),
					"File copy in progress: \nFile Name: " +file.getName(),
					"File copy in progress");
			return;
		}
		String filesLoc = file.getParent() + "/";
		String emailSubject="";
		int separatorIndex = file.getName().indexOf(".");
		// Cuts the name at its first dot, so "AUTHFAIL.dat.1" becomes "AUTHFAIL" and the report
		// becomes "<dir>/AUTHFAIL.REPORT". A name with no dot is used whole.
		String fileNameOnly=separatorIndex < 0 ? file.getName() : file.getName().substring(0, separatorIndex);
		
		this.fileProcessStatusReport=new FileProcessStatusReport();
		fileProcessStatusReport.setInputFileName(file.getName());
		fileProcessStatusReport.setReportFileName(filesLoc+fileNameOnly+".REPORT");
		fileProcessStatusReport.setProcessName("PPP Auth and Import Failure File Listener");
		fileProcessStatusReport.setReportStartTimeAsNow();
		
		String emailDesc="There was an error while processing the Auth and Import Failure File "+file.getName();
	
		 List <String>fileRecords = FileProcessUtil.getFileRecords(file);
		
		 BatchTransaction  authAndImportFailureFileDetails=null;
		
		 try {
			
	        // The result is compared as text. The branches below handle "true", "false" and
	        // "NoDetailRec". Any other value renames nothing and sends no email, and only the
	        // report is written at the end.
	        String validationFlag = AuthAndImportFileProcessingForPPP.validateFileStructure(fileRecords, fileProcessStatusReport,file.getName());
	        
			if(validationFlag.equals("true")){
				
				// The record count stored on the batch row is the total number of lines returned
				// by getFileRecords.
				authAndImportFailureFileDetails=buildBatchTransactionRecord(file,fileRecords.size());
				BatchTransactionDao batchTransactionDao = (BatchTransactionDao)ServiceLocator.getInstance().getEJB(BatchTransactionDao.class.getName());
				Long batchTransactionId=null;
				boolean batchInsertFailed=false;
				// Any insert failure is caught and the file rejected here, so that batchTransactionId
				// stays null and the reject branch below is not run again.
				try{
				 // The generated id from the returned entity is the key for the staging rows, the
				 // status updates and the cleanup below.
				 batchTransactionId = batchTransactionDao.createEntity(authAndImportFailureFileDetails).getBatchTransactionId();
			     }catch(Exception e){
					 log.error("Exception occured while inserting batch transaction record",e);
					 batchInsertFailed=true;
					 fileProcessStatusReport.setfailureReasons("Exception occured while inserting batch transaction record");
					 if(! (FileProcessUtil.appendFileSuffix(file.getAbsolutePath(), "REJECTED")))
				     		log.error("File rename failed for file: "+file);
				     else
				        	log.info("File rename succeeded for file: "+file);
					 
				     try {FileProcessUtil.renameFileRejected(file);}catch(IOException exception){log.error("Error occured while renaming rejected file"+exception);
				     // Alarm 6013 is raised only when moving the file to rejected throws an
				     // IOException. The suffix rename just above reports failure through its
				     // return value instead.
				     AlarmLogger.sendMessage(6013);}
				     
					 fileProcessStatusReport.setReportEndTimeAsNow();
					 fileProcessStatusReport.setNbrOfSuccessfulRecsLoaded(new Long(0));
					 fileProcessStatusReport.setNbrOfRecsRead(new Long(fileRecords.size()));
					 AlarmLogger.sendEmailandLogAlarm(file.getName(),BatchProcesses.PPPAuthAndImportFailure.toString(),
			     			"Failed to create batch transaction record :\n"+ e,
			     			"PPPAuthAndImportFailure FAILURE: Failed processing PPPAuthAndImportFailure file", 9001);
				 }
				 // A null id means either that the insert threw, which the catch above has
				 // handled, or that the insert returned no id, which the else-if below handles.
				 if(batchTransactionId!=null){
					 
					// These are looked up only once a batch id exists, and are stored in the
					// instance fields again for each file.
					stageVendorTransactionDao = (StageVendorTransactionDAO)ServiceLocator.getInstance().getEJB(StageVendorTransactionDAO.class.getName());
					paymentDao = (PaymentDao)ServiceLocator.getInstance().getEJB(PaymentDao.class.getName());
													
					// Every staged row is created with transaction status CE. A false result means
					// the file contents were judged invalid and the batch must be rolled back
					// below.
					Boolean isStageVendorRecPersisted= AuthAndImportFileProcessingForPPP.createStageVendorTransactionRecords(batchTransactionId,fileProcessStatusReport,fileRecords,TRANSACTION_STATUS_CD.CE.toString());
					if (isStageVendorRecPersisted == false){
						log.info("Invalid file received from PPP");			     	 
			     	 
			     	if(! (FileProcessUtil.appendFileSuffix(file.getAbsolutePath(), "REJECTED")))
			     		log.error("File rename failed for file: "+file);
			     	else
			        	log.info("File rename succeeded for file: "+file);
					 try {FileProcessUtil.renameFileRejected(file);}catch(IOException e){log.error("Error occured while renaming rejected file"+e);
					 AlarmLogger.sendMessage(6013);}
					 fileProcessStatusReport.setReportEndTimeAsNow();
					 fileProcessStatusReport.setNbrOfSuccessfulRecsLoaded(new Long(0));
					 fileProcessStatusReport.setNbrOfRecsRead(new Long(fileRecords.size()));
			    		    	
						// Update Batch Transaction record as Failed
					 authAndImportFailureFileDetails=batchTransactionDao.updateBatchTransactionStatus(batchTransactionId, BATCH_STATUS_CD.Failed.name(), "EPWF_APP", 
							authAndImportFailureFileDetails.getBatchDeliveryDttm(), authAndImportFailureFileDetails.getReceiptDeliveryDttm());
					 // Staging rows for this batch id are removed after the batch is marked
					 // Failed, so none of the rejected file's rows stay staged.
					 stageVendorTransactionDao.deleteStageVendorTransRecsByBatchId(batchTransactionId);
					 emailSubject=MiscUtils.getApplicationProperty("Files.Reject.Notification", "email.subject.baddata");
					 AlarmLogger.sendEmailandLogAlarm(file.getName(),BatchProcesses.PPPAuthAndImportFailure.toString(),
							"PPPAuthAndImportFailure FAILURE: Invalid file. Please refer to the .REPORT file for more details",
							emailSubject, 9006);
				} else{
					// On success the file gets the LOADED suffix, but renameFileRejected is not
					// called, unlike on the reject paths.
					if(! (FileProcessUtil.appendFileSuffix(file.getAbsolutePath(), "LOADED")))
						log.error("File rename failed for file: "+file);
					else
			        	log.info("File rename succeeded for file: "+file);
					
					// Loaded and read counts are both the full line count, so 10 lines reports 10
					// read and 10 loaded.
					fileProcessStatusReport.setNbrOfSuccessfulRecsLoaded(new Long(fileRecords.size()));
					fileProcessStatusReport.setNbrOfRecsRead(new Long(fileRecords.size()));
					
					// Update Batch Transaction record as Loaded
		    	    	
					authAndImportFailureFileDetails=batchTransactionDao.updateBatchTransactionStatus(batchTransactionId, BATCH_STATUS_CD.Loaded.name(), "EPWF_APP", 
						authAndImportFailureFileDetails.getBatchDeliveryDttm(), authAndImportFailureFileDetails.getReceiptDeliveryDttm());
		    	    	
					// Flush is called only on this success path, straight after the Loaded update.
					batchTransactionDao.flush();
					
				}
			}
			else if(!batchInsertFailed){
				if(! (FileProcessUtil.appendFileSuffix(file.getAbsolutePath(), "REJECTED")))
		     		log.error("File rename failed for file: "+file);
		     	else
		        	log.info("File rename succeeded for file: "+file);
			 try {FileProcessUtil.renameFileRejected(file);}catch(IOException e){log.error("Error occured while renaming rejected file"+e);
			 AlarmLogger.sendMessage(6013);}
			 fileProcessStatusReport.setfailureReasons("Exception in Batch Transaction record formation");
			 fileProcessStatusReport.setReportEndTimeAsNow();
			 fileProcessStatusReport.setNbrOfSuccessfulRecsLoaded(new Long(0));
			 fileProcessStatusReport.setNbrOfRecsRead(new Long(fileRecords.size()));
			 emailSubject="Error occured while persisting/Updating/Retrieving records to/from database";
		    	
			 // A failure in sending the notification is caught here and recorded as a skip reason
			 // with alarm 9004. Without this, it would reach the outer Exception catch and reject
			 // the file a second time.
			 try{
			 NotificationProcessHelper.invokeEPWFNotificationProcess(emailDesc, emailSubject,null);
			 } 
		     catch (Exception e){
		     	log.info(" Error occured in Email notification process :");
		     	fileProcessStatusReport.setSkipReasons(" Error occured in Email notification process :");
	     			AlarmLogger.sendMessage(9004);
			     }
			 }
			} else if (validationFlag.equals("false") ){
			     	// Here renameFileRejected runs before the suffix rename and is not wrapped in
			     	// its own try. An IOException therefore goes to the IOException catch, which
			     	// raises alarm 6014 and skips the rest of this branch.
			     	FileProcessUtil.renameFileRejected(file);
			     	log.info("Incorrect File Structure"); 
					emailSubject=MiscUtils.getApplicationProperty("Files.Reject.Notification", "email.subject.badfile");
					
					if(! (FileProcessUtil.appendFileSuffix(file.getAbsolutePath(), "REJECTED")))
			     		log.error("File rename failed for file: "+file);
			     	else
			        	log.info("File rename succeeded for file: "+file);
					
					// Joins the report's failure reasons with commas and trims the last comma, so
					// ["bad header","bad trailer"] becomes "bad header,bad trailer". The non-empty
					// check keeps the substring from running on an empty string.
					String errors="";
					if(fileProcessStatusReport.getFailureReasons() != null &&
							fileProcessStatusReport.getFailureReasons().length > 0){
						String [] msg = fileProcessStatusReport.getFailureReasons();
						for(String m:msg){
							errors = errors + m + ",";
						}
						errors = errors.substring(0, errors.length()-1);
					}
					AlarmLogger.sendEmailandLogAlarm("",BatchProcesses.PPPAuthAndImportFailure.toString(), 
			     			"Invalid file structure (H/D/T REC INVALID):" + errors, 
							"PPPAuthAndImportFailure PROC FAILURE - "+file.getName(), 9006);
					// This reason is added after the email text is built, so it appears in the
					// report but not in the alarm message above.
					fileProcessStatusReport.setfailureReasons("Invalid file structure (H/D/T REC INVALID)");
					fileProcessStatusReport.setNbrOfSuccessfulRecsLoaded(new Long(0));
					// Structure failures report zero records read even though the lines were read,
					// while the reject paths inside the "true" branch report the full line count.
					fileProcessStatusReport.setNbrOfRecsRead(new Long(0));
				}else if(validationFlag.equals("NoDetailRec")){
					// As in the "false" branch, an IOException from this call is not caught
					// locally and goes to the IOException catch below.
					FileProcessUtil.renameFileRejected(file);
					log.info("No Detail records in File");
					emailSubject="NO DETAIL RECORDS PRESENT";
			     	
			     	if(! (FileProcessUtil.appendFileSuffix(file.getAbsolutePath(), "REJECTED")))
			     		log.error("File rename failed for file: "+file);
			     	else
			        	log.info("File rename succeeded for file: "+file);
		     		AlarmLogger.sendEmail(file.getName(), BatchProcesses.PPPAuthAndImportFailure.toString(), 
							"PPPAuthAndImportFailure PROC FAILURE: The File does not contain any Detail Records", 
							emailSubject);
					fileProcessStatusReport.setfailureReasons("The File does not contain any Detail Records");
					fileProcessStatusReport.setNbrOfSuccessfulRecsLoaded(new Long(0));
					fileProcessStatusReport.setNbrOfRecsRead(new Long(0));
				}
			 	 
			 	// Vendor-transaction processing starts here, within this same call, only if the
			 	// batch record exists and holds Loaded, and the StageVendorTransBatchProcess
			 	// property is non-empty and parses as true. Boolean.valueOf accepts "true" in any
			 	// case and treats any other text as false.
			 	if(authAndImportFailureFileDetails!=null && BATCH_STATUS_CD.Loaded.name().equalsIgnoreCase(authAndImportFailureFileDetails.getBatchStatusCd()) &&
			 			!MiscUtils.isStringNullOrEmpty(MiscUtils.getApplicationProperty("StageVendorTransBatchProcess", "Trigger_Processor_From_FileListener")) &&
			 			Boolean.valueOf(MiscUtils.getApplicationProperty("StageVendorTransBatchProcess", "Trigger_Processor_From_FileListener"))){
			 		VendorTransBatchProcesser vendorTransBatchProcessor = new VendorTransBatchProcesser();
			 		vendorTransBatchProcessor.processBatch(authAndImportFailureFileDetails);
			 } 
			} catch (ServiceLocatorException e) {
				log.error("Service Locator Exception",e);
				AlarmLogger.sendEmailandLogAlarm(file.getName(),BatchProcesses.PPPAuthAndImportFailure.toString(), 
		     			"Caught ServiceLocatorException: \n" + e, 
						"PPPAuthAndImportFailure PROC FAILURE - ServiceLocatorException", 9000);
				
			} catch (EPWFDAOException e) {
				log.error("Error occured while persisting/Updating/Retrieving records to/from database",e);
				AlarmLogger.sendEmailandLogAlarm(file.getName(),BatchProcesses.PPPAuthAndImportFailure.toString(), 
		     			"Caught EPWFDAOException: \n" + e, 
						"PPPAuthAndImportFailure PROC FAILURE - EPWFDAOException", 9001);	
			}catch(IOException e){
				log.error("Caught IOException in PPPAuthAndImportFailure File Proc",e);
				AlarmLogger.sendEmailandLogAlarm(file.getName(),BatchProcesses.PPPAuthAndImportFailure.toString(), 
		     			"Caught IOException: \n" + e, 
						"PPPAuthAndImportFailure PROC FAILURE - IOException", 6014);	
			}
			catch(Exception e){
				// This catch is reached by any other exception, including runtime ones thrown
				// after the batch row was inserted. It marks the file rejected and reports all
				// lines as read with none loaded.
				log.error("Caught Exception in PPPAuthAndImportFailure File Proc",e);
				AlarmLogger.sendEmail(file.getName(),BatchProcesses.PPPAuthAndImportFailure.toString(), 
		     			"Caught Exception: \n" + e, 
						"PPPAuthAndImportFailure PROC FAILURE - Exception");
				fileProcessStatusReport.setfailureReasons("Exception occured while processing PPPAuthAndImportFailure:" +e);
				
				try {
					FileProcessUtil.renameFileRejected(file);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			     
				log.info("Incorrect File Structure"); 
				emailSubject=MiscUtils.getApplicationProperty("Files.Reject.Notification", "email.subject.badfile");
				
				if(! (FileProcessUtil.appendFileSuffix(file.getAbsolutePath(), "REJECTED")))
		     		log.error("File rename failed for file: "+file);
		     	else
		        	log.info("File rename succeeded for file: "+file);
				
				fileProcessStatusReport.setNbrOfSuccessfulRecsLoaded(new Long(0));
				fileProcessStatusReport.setNbrOfRecsRead(new Long(fileRecords.size()));
			}
			
			 // This runs after every branch and catch, so it sets the end time again even where a
			 // branch already set it.
			 fileProcessStatusReport.setReportEndTimeAsNow();
		     fileProcessStatusReport.generateErrorAndReportFile();
		 	 log.info(EPWFLogFormatter.formatFileListenerEnd(BatchProcesses.PPPAuthAndImportFailure.toString(), "PPPAuthAndImportFailureFileListener", file.getName()));
	}
	
	/**
	 * Builds a new, unsaved batch record: the status is LoadInProgress, the source application and
	 * vendor are PPP, the destination is EPWF, and the auditing fields are left blank. The batch
	 * delivery and receipt timestamps come from two separate clock reads, so they can differ by a
	 * few milliseconds.
	 */
	private BatchTransaction buildBatchTransactionRecord(File authAndImportFailureFile, int fileSize){
		log.info("(+) buildBatchTransactionRecord()");
		// The int line count is boxed and widened to a Long, because the record count setter takes
		// a Long.
		Integer size = fileSize;
		Long noOfRec=size.longValue();
		 AuditingFields auditFields = null;
    	   FileProcessUtil.getFileRecords(authAndImportFailureFile);
    	   
	    BatchTransaction  batchTransactionrecord = new BatchTransaction();
    	batchTransactionrecord.setBatchFileNm(authAndImportFailureFile.getName());
    	batchTransactionrecord.setBatchRecordCnt(noOfRec);
    	batchTransactionrecord.setBatchStatusCd(BATCH_STATUS_CD.LoadInProgress.name());
    	batchTransactionrecord.setBatchTransactionTyp(BATCH_TRANSACTION_TYP.VendorTrans.name());
    	batchTransactionrecord.setSourceApplicationCd(APPLICATION_CD.PPP.name());
    	batchTransactionrecord.setDestinationApplicationCd(APPLICATION_CD.EPWF.name());
    	batchTransactionrecord.setBatchDeliveryDttm(new Timestamp(Calendar.getInstance().getTimeInMillis()));
    	batchTransactionrecord.setReceiptDeliveryDttm(new Timestamp(Calendar.getInstance().getTimeInMillis()));
    	batchTransactionrecord.setVendorCd(PAYMENT_VENDOR_CD.PPP.toString());
    	
    	auditFields=new AuditingFields();
		batchTransactionrecord.setAuditFields(auditFields);    	   
    	log.info("(-) buildBatchTransactionRecord()");

		return batchTransactionrecord;
	}
	
}
