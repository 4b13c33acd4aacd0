/*
 * Handles a newly arrived posting response file. It checks the file and reads its lines, then
 * validates their structure for the source application taken from the file name. On success it
 * stores one batch transaction row, one posting status row per "I" detail line, marks the batch
 * Loaded and writes a .REPORT file. One FileProcessStatusReport is passed to every helper, which
 * fill in its names, times, counts and failure reasons and write error files from it. Rejected
 * files get a rejected rename and an alarm email, while loaded files get a LOADED suffix and, if a
 * property enables it, go on to PostingResponseRecordsProcessor.
 */
package com.minozo.epwf.listeners.file;

import com.minozo.epwf.batch.posting.PostingResponseRecordsProcessor;
import com.minozo.epwf.batch.posting.ValidatePaymentPostingFile;
import com.minozo.epwf.batch.reports.FileProcessStatusReport;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.EPWFProcessDef.BatchProcesses;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.APPLICATION_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.BATCH_STATUS_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.POSTING_STATUS;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.RECORD_STATUS_CD;
import com.minozo.epwf.common.utils.FileProcessUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.BatchTransaction;
import com.minozo.epwf.model.PostingStatus;
import com.minozo.epwf.services.dao.BatchTransactionDao;
import com.minozo.epwf.services.dao.PostingStatusDao;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.listener.file.FileListener;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The batch transaction must be stored before the detail rows because each posting status row
 * carries its generated id.
 */
public class PaymentPostingFileListener extends FileListener {

	private static final long serialVersionUID = 1L;

	
	private static Log log = LogFactory.getLog(PaymentPostingFileListener.class);

	/**
	 * Called when a new posting response file arrives
	 * 	
	 * @param paymentPostingFile File    The posting response file
	 */
	@Override
	public void reactToFile(java.io.File paymentPostingFile) {

		// The start and end log lines bracket every path, including the early return for an
		// invalid file.
		log.info(EPWFLogFormatter.formatFileListenerStart(BatchProcesses.PostingResponseFileProc.toString(), "PaymentPostingFileListener", paymentPostingFile.getName()));
	
		//Validate file
		if(!FileProcessUtil.isValidFile(paymentPostingFile, BatchProcesses.PostingResponseFileProc.toString()))		
			return;
		
		FileProcessStatusReport fileProcessStatusReport = new FileProcessStatusReport();
		
		String fileLoc = paymentPostingFile.getParent() + "/";
		// The base name is the text before the first dot, so "A_CRIS_1.dat.txt" gives "A_CRIS_1".
		// A name with no dot is used whole.
		int separatorIndex = paymentPostingFile.getName().indexOf(".");
		String fileNameOnly = separatorIndex < 0 ? paymentPostingFile.getName() : paymentPostingFile.getName().substring(0, separatorIndex);
		fileProcessStatusReport.setInputFileName(paymentPostingFile.getName());
		// The .ERROR path is set up front so that any error file written later in this run, from
		// any helper, lands next to the input file.
		fileProcessStatusReport.setBadFileName(fileLoc+fileNameOnly+".ERROR");
		
		// This can be null for a name with none of the known markers, and that null is passed on
		// to structure validation.
		String sourceApplication = getSourceApplication(paymentPostingFile.getName());
		
		fileProcessStatusReport.setProcessName(BatchProcesses.PostingResponseFileProc.toString());
		fileProcessStatusReport.setReportStartTimeAsNow();
		
		//Validate file structure
		boolean validStructure = false;
		// The lines are read once here and reused for both the header timestamp and the detail
		// rows.
		List<String> fileRecords = FileProcessUtil.getFileRecords(paymentPostingFile);
		validStructure = ValidatePaymentPostingFile.validateFileStructure(fileRecords, fileProcessStatusReport, sourceApplication);
		
		if(validStructure)
		{
			boolean recordsStored = false;
			try
			{
				// Characters 53 to 64 of the header line, twelve in all, are parsed as
				// MMddyyyyHHmm. A short header or a bad date throws here and reaches the catch
				// while recordsStored is still false, so the file is rejected.
				Timestamp postedDTTM = new Timestamp(new SimpleDateFormat("MMddyyyyHHmm").parse(fileRecords.get(0).toString().substring(53,65)).getTime());
				
				BatchTransactionDao batchTransactionDao = null; 
				// The DAO is found by its class name through ServiceLocator and is then shared
				// with the batch transaction helper.
				batchTransactionDao = (BatchTransactionDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.BatchTransactionDao");
				
				BatchTransaction batchTransRec = buildAndPersistBatchTransactionRecord(paymentPostingFile,fileProcessStatusReport, batchTransactionDao);
				
				// Null means the insert failed, and the helper has already written an error file
				// and raised an alarm.
				if(batchTransRec == null)
					renameFileToRejectedAndSendEmailNotification(paymentPostingFile, fileProcessStatusReport, sourceApplication, true);
				else
				{
					// By the time this returns, the file already carries the LOADED suffix,
					// whether or not every detail row was stored.
					List <PostingStatus> detailRecordsPersisted = createPostingStatusRecords(paymentPostingFile,batchTransRec.getBatchTransactionId(), fileProcessStatusReport, fileRecords, postedDTTM);
					// Once this flag is set, a later failure writes an error file but does not
					// reject the file, since it was already renamed as loaded.
					recordsStored = true;
					
					// The delivery timestamps are passed back unchanged, so only the status moves
					// from LoadInProgress to Loaded.
					batchTransactionDao.updateBatchTransactionStatus(batchTransRec.getBatchTransactionId(), BATCH_STATUS_CD.Loaded.name(), 
							 "EPWF_APP", batchTransRec.getBatchDeliveryDttm(), batchTransRec.getReceiptDeliveryDttm());
										
					fileProcessStatusReport.setReportEndTimeAsNow();
					// Both counts equal the number of rows actually stored, so lines that are not
					// "I" lines, and inserts that failed, show in neither count.
					fileProcessStatusReport.setNbrOfRecsRead(new Long(detailRecordsPersisted.size()));
					fileProcessStatusReport.setNbrOfSuccessfulRecsLoaded(new Long(detailRecordsPersisted.size()));
					fileProcessStatusReport.setReportFileName(fileLoc+fileNameOnly+".REPORT");
					fileProcessStatusReport.generateReportFile();					
										
					// Boolean.valueOf is true only for the text "true" in any case; a missing or
					// different property value gives false and skips the follow-up processing.
					if(Boolean.valueOf(MiscUtils.getApplicationProperty("PostingResponseProcessor", "isEnabled")).booleanValue())
					{
						PostingResponseRecordsProcessor.processBatch(batchTransRec);				
					}
					
					
				}
			}
			catch (Exception e) 
			{
				log.error("Error occured while persisting/Updating/Retrieving records to/from database", e);
				fileProcessStatusReport .setfailureReasons("There was an error while persisting record in database");
				fileProcessStatusReport .generateErrorFile();	
				// Without this check a file already renamed as loaded would also get the rejected
				// rename and alarm.
				if(!recordsStored)
					renameFileToRejectedAndSendEmailNotification(paymentPostingFile, fileProcessStatusReport, sourceApplication, true);
				e.printStackTrace();
			}
		}
		else
		{
			log.info("File does not have a valid structure " + paymentPostingFile.getName());
			renameFileToRejectedAndSendEmailNotification(paymentPostingFile, fileProcessStatusReport, sourceApplication, true);
		}
		
		//log the end of processing
		log.info(EPWFLogFormatter.formatFileListenerEnd(BatchProcesses.PostingResponseFileProc.toString(), "PaymentPostingFileListener", paymentPostingFile.getName()));
		
	}

	
	/**
	 * 
	 * @param paymentPostingFile
	 */
	private static void renameFileToRejectedAndSendEmailNotification(File paymentPostingFile, FileProcessStatusReport fileProcessStatusReport,
			String sourceApplication, boolean isNotificationReqd)
	{
		
		log.info("(-) renameFileToRejectedAndSendEmailNotification()");

		try {
			// Both this rename and the REJECTED suffix below are applied; a failure here is only
			// logged and does not stop the suffix step.
			FileProcessUtil.renameFileRejected(paymentPostingFile);
		} catch (IOException e) {
			log.error("Error occured while renaming rejected file", e);
		}
		// The success or failure of the suffix step alone decides which error report is written.
		boolean fileRenamed = FileProcessUtil.appendFileSuffix(paymentPostingFile.getAbsolutePath(), "REJECTED");
		if(!fileRenamed)
		{
			log.error("File rename failed for file: " + paymentPostingFile);
			// On failure the bad file name is cut down to the bare file name and the reason is
			// recorded before the error file is written.
			fileProcessStatusReport.setBadFileName(paymentPostingFile.getName());
			fileProcessStatusReport.setfailureReasons("File rename failed for file " + paymentPostingFile.getName());
			fileProcessStatusReport.setReportEndTimeAsNow();
			fileProcessStatusReport.generateErrorFile();
		}
		else
		{
			log.info("File rename succeeded for file: " + paymentPostingFile.getName());
			fileProcessStatusReport.setReportEndTimeAsNow();
			fileProcessStatusReport.setSkipReasons("File is not processed as it was rejected: " + paymentPostingFile.getName());
			String fileLoc = paymentPostingFile.getParent() + "/";
			int separatorIndex = paymentPostingFile.getName().indexOf(".");
			String fileNameOnly = separatorIndex < 0 ? paymentPostingFile.getName() : paymentPostingFile.getName().substring(0, separatorIndex);
			// Rebuilds the same base-name .ERROR path as reactToFile, here set as the report file
			// name for the skip report.
			fileProcessStatusReport.setReportFileName(fileLoc+fileNameOnly+".ERROR");
			fileProcessStatusReport.generateErrorFile();
		}
		if(isNotificationReqd)
		{
			// Each call shown passes true, so every rejection also logs an alarm and sends email
			// with the configured bad-file subject.
			AlarmLogger.sendEmailandLogAlarm(paymentPostingFile.getName() , BatchProcesses.PostingResponseFileProc.toString(),
			  		"Posting file rejected. Invalid format" , MiscUtils.getApplicationProperty("Files.Reject.Notification", "email.subject.badfile"), 9006 );
		}
		log.info("(-) renameFileToRejectedAndSendEmailNotification()");
	}
	/**
	 * 
	 * @param fileName
	 * @return sourceApplication
	 */
	private static String getSourceApplication(String fileName)
	{
		log.info("(+) getSourceApplication()");
		String sourceApplication = null;
		if(fileName != null)
		{
			// The markers are tried in order, so a name holding both _CRIS_ and _PPP_ maps to
			// CRIS. A name like "A_ARMS_2.dat" maps to LATIS, and a name with no marker gives
			// null.
			if(fileName.contains("_CRIS_")) 
			{
				sourceApplication = APPLICATION_CD.CRIS.name();
			}
			else if(fileName.contains("_LATIS_") || fileName.contains("_ARMS_"))
			{
				sourceApplication = APPLICATION_CD.LATIS.name();
			}
			
			else if(fileName.contains("_PPP_")) 
			{
				sourceApplication = APPLICATION_CD.PPP.name();
			}
		}
		log.info("sourceApplication " + sourceApplication);
		
		log.info("(-) getSourceApplication()");
		
		return sourceApplication;
	}
	
	/**
	 * 
	 * @param paymentPostingFile
	 * @return batchTransaction 
	 */
	private BatchTransaction buildAndPersistBatchTransactionRecord(File paymentPostingFile, FileProcessStatusReport fileProcessStatusReport,
			BatchTransactionDao batchTransactionDao) {

		
		log.info("(+) buildAndPersistBatchTransactionRecord()");
		
		
		BatchTransaction batchTransactionrecord = new BatchTransaction();
		
		batchTransactionrecord.setBatchFileNm(paymentPostingFile.getName());
		// The file is read again, and the count includes the header and trailer lines, so a file
		// with two detail lines records 4.
		batchTransactionrecord.setBatchRecordCnt(new Long(FileProcessUtil.getFileRecords(paymentPostingFile).size()));
		batchTransactionrecord.setBatchStatusCd(BATCH_STATUS_CD.LoadInProgress.name());
		batchTransactionrecord.setBatchTransactionTyp(BATCH_TRANSACTION_TYP.PostingResponse.name());
		String sourceApplication = getSourceApplication(paymentPostingFile.getName());
		// With no recognised marker the source application code is left unset and is not written
		// as null.
		if(sourceApplication != null)
			batchTransactionrecord.setSourceApplicationCd(sourceApplication);
		batchTransactionrecord.setDestinationApplicationCd(APPLICATION_CD.EPWF.name());
		// The receipt time is the moment this record is built, not the timestamp from the file
		// header.
		batchTransactionrecord.setReceiptDeliveryDttm(new Timestamp(Calendar.getInstance().getTimeInMillis()));
		
		AuditingFields auditFields = new AuditingFields();
		batchTransactionrecord.setAuditFields(auditFields);
		
		BatchTransaction persistedBatchTranRec = null;
		try 
		{
			// Any insert failure is caught below, where the error file is written and an alarm
			// sent, and null is returned.
			persistedBatchTranRec = batchTransactionDao.createEntity(batchTransactionrecord);
			log.info("BatchTransactionRecord created with BatchTransactionId:"+persistedBatchTranRec.getBatchTransactionId());
		} catch (Exception e) {
		
			log.error("Exception occured while inserting batch transaction record", e);
			fileProcessStatusReport.setfailureReasons("Exception occured while inserting batch transaction record");
			fileProcessStatusReport.generateErrorFile();
			AlarmLogger.sendEmailandLogAlarm(null, BatchProcesses.PostingResponseFileProc.toString(),
					"Failed to create batch transaction record :\n" + e.getMessage(),
					"POSTING RESPONSE FAILURE: Failed processing CRIS response file", 9001);
		}
				
		log.info("(-) buildAndPersistBatchTransactionRecord()");

		return persistedBatchTranRec;
	}
	
	
	
	/**
	 * 
	 * @param record
	 * @param batchTransactionId
	 * @param postedDTTM
	 * @return postingStatusRecord
	 */
	private static PostingStatus buildPostingStatusRecord(String record, Long batchTransactionId, Timestamp postedDTTM)
	{
		log.info("(+) buildPostingStatusRecord()");
		
		PostingStatus postingStatusRecord = new PostingStatus();
				
		postingStatusRecord.setBatchTransactionId(batchTransactionId);
		
		// Fixed columns: characters 1 to 15 hold the payment id. Non-numeric text makes parseLong
		// throw, which the caller catches for this line only.
		String transKey = record.substring(1, 16).trim();
		Long paymentId = Long.parseLong(transKey);
	
		postingStatusRecord.setPayment_id(paymentId);
		postingStatusRecord.setPostingStatusCd(record.substring(35, 43).trim());
		// Only a status of Posted or Refund, in any case, gets the header's posted timestamp;
		// other statuses leave it unset.
		if(POSTING_STATUS.Posted.name().equalsIgnoreCase(record.substring(35, 43).trim()) || POSTING_STATUS.Refund.name().equalsIgnoreCase(record.substring(35, 43).trim()))
		{
			postingStatusRecord.setPostedDttm(postedDTTM);
		}
		postingStatusRecord.setPostingResponseCd(record.substring(43, 49).trim());
		// The description spans characters 49 to 128 and the billing account spans 129 to 154, so
		// a line shorter than 155 characters throws and is skipped by the caller.
		postingStatusRecord.setPostingResponseDsc(record.substring(49, 129).trim());
		postingStatusRecord.setBillingAccntId(record.substring(129, 155).trim());
		log.info("BillingAcctId is" + record.substring(129, 155).trim());
		// Each new row starts as Pending, and the row's audit fields are taken from a fresh
		// AuditingFields with no values set here.
		postingStatusRecord.setRecordStatusCd(RECORD_STATUS_CD.Pending.name());
		AuditingFields auditFields = new AuditingFields();
		log.info("AuditingFields :" + auditFields.getCreatedBy() + "," + auditFields.getCreationDate() + "," + auditFields.getLastUpdatedBy() + ","
		+ auditFields.getlastUpdateDate());
		postingStatusRecord.setAuditFields(auditFields);

		
		log.info("(-) buildPostingStatusRecord()");
		log.info("PostingStatusRecord:" + postingStatusRecord);
		return postingStatusRecord;	
	
	}
	
	/**
	 * 
	 * @param paymentPostingfile
	 * @param batchTransactionId
	 * @param fileProcessStatusReport
	 * @param fileRecords
	 * @param postedDTTM
	 * @return postingStatusRecList
	 */
	public static List <PostingStatus> createPostingStatusRecords(File paymentPostingfile,Long batchTransactionId, FileProcessStatusReport fileProcessStatusReport, List<String> fileRecords, Timestamp postedDTTM)
	{
		log.info("(+) createPostingStatusRecords()");
		
		PostingStatus postingStatus = null;
		
		List<PostingStatus> postingStatusRecList = new ArrayList<PostingStatus>() ;
		
		if (fileRecords!=null && !fileRecords.isEmpty())
		{
			// first and last records are header and trailer
			for (int i =1; i < fileRecords.size()-1 ; i++) 
			{
				String record = fileRecords.get(i);
				String recordTyp = record.substring(0, 1);				
				// Lines whose first character is not I, in either case, are passed over without
				// any report entry.
				if (recordTyp.equalsIgnoreCase("I"))
				{					
					try 
					{

						postingStatus = buildPostingStatusRecord(record, batchTransactionId, postedDTTM);
						PostingStatusDao postingStatusDao = null; 
						// The DAO is looked up again for every detail line.
						postingStatusDao = (PostingStatusDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PostingStatusDao");
						
						postingStatus = postingStatusDao.createEntity(postingStatus);
						postingStatusRecList.add(postingStatus);
						
					} catch (Exception e) {
						log.error("Error occured while persisting/Updating/Retrieving records to/from database", e);
						fileProcessStatusReport.setfailureReasons("Failed to insert record ["+ record +"]");
					}
				}
							
			}
			
			// The LOADED suffix is added once for any non-empty list, even if no detail row was
			// stored, and a failed rename is only logged.
			boolean fileRenamed = FileProcessUtil.appendFileSuffix(paymentPostingfile.getAbsolutePath(), "LOADED");
			if(!fileRenamed){
				log.error("File rename failed for file: "+paymentPostingfile);
			}else{
				log.info("File rename succeeded for file: "+paymentPostingfile);
			}
		
		}
		log.info("(-) createPostingStatusRecords()");
		log.info("PostingRecordList size:" + postingStatusRecList.size());
		return postingStatusRecList;
	}
			
	
}
