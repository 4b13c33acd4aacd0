/*
 * Builds the posted-payments and failed-payments notification report files for one report date,
 * records each as a batch transaction, and moves each file from an archive directory to the NTFWF
 * destination directory. processBatch first raises alarms for earlier notification batches still
 * in progress or failed, then looks up the archive directory and the payment DAO. It then runs the
 * posted path, the failed path or both, according to the ReportType argument. Each path queries
 * the DAO for a map holding a payment list and an aggregate amount, names the file, persists an
 * in-progress batch record and calls genarateReportFile, which writes the header, detail rows and
 * trailer, sets the record to Processed or Failed, copies the file, and deletes the archived copy
 * once the copy succeeds. The steps share state through instance fields that each step sets before
 * the next reads them, so the order of file name, batch record, writer, write and copy must be
 * kept.
 */
package com.minozo.epwf.batch.reports;

import static com.minozo.epwf.common.constants.EPWFBatchConstants.EPWF_POSTING_REPORT_KEYS.PostingReportDate;
import static com.minozo.epwf.common.constants.EPWFBatchConstants.EPWF_POSTING_REPORT_KEYS.ReportType;

import com.minozo.epwf.batch.EPWFBatchProcessorBase;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFProcessDef.BatchProcesses;
import com.minozo.epwf.common.constants.EPWFBatchConstants.EPWF_POSTING_REPORT_KEYS;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.BATCH_STATUS_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.BatchTransaction;
import com.minozo.epwf.model.data.PaymentsPostedAndFailedReportVo;
import com.minozo.epwf.services.dao.BatchTransactionDao;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.mdw.common.utilities.ServiceLocator;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Batch processor that generates the posted and failed payment notification report files,
 * records them as batch transactions and copies them to the NTFWF location.
 */
public class PostingReportsProcessor extends EPWFBatchProcessorBase<EPWF_POSTING_REPORT_KEYS>
{
	/**
	 * logger
	 */
	private static Log logger = LogFactory
			.getLog(PostingReportsProcessor.class);
	
	/**
	 * Values of the ReportType argument; processBatch matches them exactly, or by substring when
	 * both appear in one value, and getKeyValues offers both as the allowed choices.
	 */
	public static final String TRIGGER_POSTED_BATCH = "SuccessRecords";
	public static final String TRIGGER_FAILED_BATCH ="FailureRecords";
	/**
	 * Keys of the map returned by the PaymentDao report queries: the payment row list and the
	 * aggregate BigDecimal amount that createBatchTransRec stores on the batch record.
	 */
	public static final String PMTS_LIST="pmtsList";
	public static final String AGGRT_AMT="aggrBatchAmt";

	/**
	 * Passed to genarateReportFile to choose the posted (true) or errored (false) detail layout.
	 */
	public static final boolean GENERATE_POSTED_REPORT_FILE=true;
	public static final boolean GENERATE_ERRORED_REPORT_FILE=false;

	/**
	 * fileDtformatter parses the PostingReportDate argument in MMddyyyy_HHmmss form; queryDtFormat
	 * re-renders only its date part as MM-dd-yyyy for the DAO queries, so the time is dropped.
	 */
	SimpleDateFormat fileDtformatter=null;
	SimpleDateFormat queryDtFormat=null;
	
	/**
	 * Both writers target the same report file: header and trailer go through the buffered writer,
	 * detail rows go straight through the FileWriter, so each writer flushes after its part to
	 * keep the lines in file order.
	 */
	BufferedWriter postingRepFileBufWriter=null;
	FileWriter postingRepFileWriter=null;

	/**
	 * Archive directory from the ARCHIVE_DIR property, where the report file is first written.
	 */
	String repFileDestLoc=null;
	/**
	 * Raw PostingReportDate argument; it is both parsed for the query date and appended verbatim
	 * into the report file name.
	 */
	String postingRepfileFormatDt=null;
	
	/**
	 * File written in the archive directory; it is the copy source and is deleted after a
	 * successful copy.
	 */
	File archivedReportFile=null;
	
	/**
	 * Report file name built by the current path, reused for the archive file, the NTFWF copy and
	 * the batch record.
	 */
	String pmtsRepFileName=null;

	/**
	 * Payment rows of the current path; their count is stored on the batch record and written in
	 * the trailer.
	 */
	List <PaymentsPostedAndFailedReportVo> pmtPostedFailedRepVoList=null;

	/**
	 * Result map of the last DAO query, read by key with unchecked casts.
	 */
	Map pmtsListAndAmount=null;
	
	/**
	 * Batch record persisted for the current path; its id tags every alarm e-mail raised after
	 * creation, and each path resets it to null before starting.
	 */
	BatchTransaction  postingNotfBatchRec=null;
	/**
	 * This is an override method which will construct map of key values for triggering the paymentNotification .
	 * 
	 * @see com.minozo.epwf.batch.EPWFBatchProcessorBase#getKeyValues()
	 */
	public Map<EPWF_POSTING_REPORT_KEYS, ArrayList<String>> getKeyValues() {
		// Only ReportType is offered, with the two trigger values as its choices.
		HashMap<EPWF_POSTING_REPORT_KEYS, ArrayList<String>> keyVals = new HashMap<EPWF_POSTING_REPORT_KEYS, ArrayList<String>>();
		ArrayList<String> reportTypes=new ArrayList<String>();
		reportTypes.add(TRIGGER_POSTED_BATCH);
		reportTypes.add(TRIGGER_FAILED_BATCH);
		keyVals.put(ReportType, reportTypes);
		return keyVals;
	}

	/**
	 * Generates the posted and/or failed payment reports selected by the timer arguments.
	 * 
	 * @see com.minozo.epwf.batch.EPWFBatchProcessorBase#processBatch()
	 */
	public void processBatch(Map<EPWF_POSTING_REPORT_KEYS, String> arguments) {
		logger.info("(+)PostingReportsProcessor - processBatch()");
		
		List <String>batchStatuses=new ArrayList<String>();
		List <String>batchTransTypes=new ArrayList<String>();;
		String selectedBatchTypeFromTimer=null;
		PaymentDao paymentDao=null;

		// Earlier notification batches of either type that are still Inprogress or Failed are
		// reported by checkPreviousBatchStatuses; they only cause alarms and do not stop this run.
		batchStatuses.add(BATCH_STATUS_CD.Inprogress.name());
		batchStatuses.add(BATCH_STATUS_CD.Failed.name());
		batchTransTypes.add(BATCH_TRANSACTION_TYP.PostedNotification.name());
		batchTransTypes.add(BATCH_TRANSACTION_TYP.FailedNotification.name());
		postingRepfileFormatDt=arguments.get(PostingReportDate);
		selectedBatchTypeFromTimer=arguments.get(ReportType);
		// Formatters are created per run and kept in fields because both processing paths use
		// them.
		fileDtformatter=new SimpleDateFormat("MMddyyyy_HHmmss");
		queryDtFormat=new SimpleDateFormat("MM-dd-yyyy");
		
		// A failure in the status check, the property lookup or the DAO lookup mails an alarm and
		// ends the run before any report is built.
		try{
			// Check for the Payment Posting Status.
			checkPreviousBatchStatuses(batchStatuses,batchTransTypes);

			repFileDestLoc=MiscUtils.getApplicationProperty("PaymentPostingNotificationReport", "ARCHIVE_DIR");

			paymentDao = (PaymentDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
		} catch (Throwable e) {
			logger.error("Exception caught in PostingReportsProcessor ",e );
			AlarmLogger.sendEmail("", BatchProcesses.PostingNotification.toString(),
					BatchProcesses.PostingNotification.toString()
					+ " : Exception caught in PostingReportsProcessor  : \n"+e.toString(), 
					BatchProcesses.PostingNotification.toString()
					+ " : Exception caught in PostingReportsProcessor  \n");		
			return;
		}

		// The ReportType value must be non-null. A value holding both trigger names anywhere, e.g.
		// "SuccessRecords,FailureRecords", runs the posted path and then the failed path;
		// otherwise it must equal one trigger exactly, and any other value only mails an alarm.
		if(selectedBatchTypeFromTimer.contains(TRIGGER_POSTED_BATCH)&& selectedBatchTypeFromTimer.contains(TRIGGER_FAILED_BATCH)){
			// Each path catches its own failures, so a failing posted path does not prevent the
			// failed path from running.
			processPostedPaymentsBacth(paymentDao);	
			processErroredPaymentsBacth(paymentDao);	
		}else if (TRIGGER_POSTED_BATCH.equals(selectedBatchTypeFromTimer)){
			processPostedPaymentsBacth(paymentDao);	
		}else if(TRIGGER_FAILED_BATCH.equals(selectedBatchTypeFromTimer)){
			processErroredPaymentsBacth(paymentDao);	
		}else {
			AlarmLogger.sendEmail("", BatchProcesses.PostingNotification.toString(),						
					BatchProcesses.PostingNotification.toString()
					+ " : No Batch is selected for Report Generation  : \n", 
					BatchProcesses.PostingNotification.toString()
					+ " : No Batch is selected for Report Generation  \n");
		}	
		logger.info("(-)PostingReportsProcessor - processBatch()");	
	}

	/* 
	 * Sends an alarm e-mail for every previous notification batch that is still in one of the given statuses.
	 */
	protected void checkPreviousBatchStatuses(List <String> batchStatuses,List <String> batchTransactionType)throws Throwable {
		logger.info("(+) checkPreviousBatchStatuses()");
		BatchTransactionDao batchTransactionDao = null;
		List<BatchTransaction> batchTransactionList = null;
		try {

			// A lookup or query failure is rethrown, which makes processBatch mail an alarm and
			// abort.
			batchTransactionDao = (BatchTransactionDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.BatchTransactionDao");
			//Fetch the matching batch transaction records
			batchTransactionList = batchTransactionDao.getBatchTransactionbyTrxStatusAndType(batchTransactionType,batchStatuses);
		}catch (Throwable e) {
			logger.error("Exception caught in PostingReportsProcessor ",e );
			logger.info("(-) checkPreviousBatchStatuses()");
			throw e ;
		}
		if(batchTransactionList != null && batchTransactionList.size() > 0) {
			for (BatchTransaction batchRecord : batchTransactionList) {
				// The report date shown in the alarm is the second underscore-separated token of
				// the stored file name, e.g. "A_B_C.txt" gives "B"; a name with no underscore
				// throws here, and processBatch then aborts.
				String report_date=batchRecord.getBatchFileNm().split("_")[1];
				// One alarm per matching record, keyed by its batch id.
				AlarmLogger.sendEmail(batchRecord.getBatchTransactionId().toString(),BatchProcesses.PostingNotification.toString(),
						 batchRecord.getBatchTransactionTyp()
						+ " : Previous Batch with Batch ID:"
						+ batchRecord.getBatchTransactionId()
						+ " is in: "
						+ batchRecord.getBatchStatusCd() 
						+ " Status \n  Report Date: "
						+ report_date,   
						 batchRecord.getBatchTransactionTyp()
						+ ": batch is in"
						+ batchRecord.getBatchStatusCd() + " status" );
			}
		}
		logger.info("(-) checkPreviousBatchStatuses()");
	}	
	
	/**
	 * Builds and persists an Inprogress batch transaction destined for NTFWF from the current
	 * path's fields, so pmtsRepFileName, pmtsListAndAmount and pmtPostedFailedRepVoList must
	 * already be set. Returns the entity from createEntity, whose batch id the later status update
	 * and alarms use. Any failure is logged and rethrown.
	 */
	private BatchTransaction  createBatchTransRec(String batchTransType)throws Throwable {
		logger.info("(+) buildBatchTransactionRecord()");
		try{
			
			//create batch transaction records
			BatchTransaction batchTransactionRecord=new BatchTransaction();
			batchTransactionRecord.setBatchTransactionTyp(batchTransType);
			batchTransactionRecord.setBatchDeliveryDttm(new Timestamp(Calendar.getInstance().getTimeInMillis()));
			batchTransactionRecord.setBatchFileNm(pmtsRepFileName);
			batchTransactionRecord.setBatchTransactionSeqNo(null);
			// The aggregate is expected as a BigDecimal under AGGRT_AMT; a missing value or
			// another type throws, and the calling path reports the failure.
			batchTransactionRecord.setAggregatedTransactionAmt(((BigDecimal)pmtsListAndAmount.get(AGGRT_AMT)).doubleValue());
			// Record count equals the number of payment rows, matching the trailer count.
			batchTransactionRecord.setBatchRecordCnt(new Long(pmtPostedFailedRepVoList.size()));
			batchTransactionRecord.setReceiptDeliveryDttm(null);
			batchTransactionRecord.setSourceApplicationCd(null);
			batchTransactionRecord.setDestinationApplicationCd(EPWFReferenceDataConstants.APPLICATION_CD.NTFWF.name());
			batchTransactionRecord.setBatchStatusCd(EPWFReferenceDataConstants.BATCH_STATUS_CD.Inprogress.name());			
			batchTransactionRecord.setVendorCd(null);
			AuditingFields auditFields = new AuditingFields();
			batchTransactionRecord.setAuditFields(auditFields);
			logger.info("(-) buildBatchTransactionRecord()");
			BatchTransactionDao batchTransactionDao = (BatchTransactionDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.BatchTransactionDao");
			
			return batchTransactionDao.createEntity(batchTransactionRecord);
			
		}catch (Throwable e) {
			logger.error("Exception caught in PostingReportsProcessor ",e );
			logger.info("(-) buildBatchTransactionRecord()");
			throw e ;			
		}		
	}
	
	/**
	 * Posted path: queries the posted payments for the report date and, when rows exist, names the
	 * file, persists the batch record and writes the posted layout. A null map mails a no-payments
	 * alarm; a map with a null or empty list does nothing further. Any failure, including an
	 * unparsable date argument, mails an alarm and returns normally.
	 */
	private void processPostedPaymentsBacth(PaymentDao paymentDao){
		// Cleared so that a record from a previous path is not reused.
		postingNotfBatchRec=null;
		try{
			// The argument is parsed with MMddyyyy_HHmmss and formatted again as MM-dd-yyyy, so
			// only its date part reaches the query.
			pmtsListAndAmount=paymentDao.getPaymentsPostedDetailReportData(queryDtFormat.format(fileDtformatter.parse(postingRepfileFormatDt)));				
			if(pmtsListAndAmount !=null){
				pmtPostedFailedRepVoList=(List <PaymentsPostedAndFailedReportVo>)pmtsListAndAmount.get(PMTS_LIST);
				if(pmtPostedFailedRepVoList!=null && !pmtPostedFailedRepVoList.isEmpty()){
					// The name is the configured prefix, the raw date argument and the configured
					// file format, joined in that order.
					pmtsRepFileName=MiscUtils.getApplicationProperty("PaymentPostingNotificationReport", "PaymentPostedReportFileName")
							+postingRepfileFormatDt+ MiscUtils.getApplicationProperty("PaymentPostingNotificationReport", "FileFormat") ;

					// The record is created before the file is written, so a write failure leaves
					// a persisted record that genarateReportFile then marks Failed.
					postingNotfBatchRec=createBatchTransRec(BATCH_TRANSACTION_TYP.PostedNotification.name());
					if(!genarateReportFile(GENERATE_POSTED_REPORT_FILE)){
						logger.error("Failed to generate PaymentsPosted Report file.");
					}
				}
			}else{
				AlarmLogger.sendEmail("", 
				BatchProcesses.PostingNotification.toString(),
				 BATCH_TRANSACTION_TYP.PostedNotification.name()
				+ " : NO payments are found in Posted Status: \n" ,  
				 BATCH_TRANSACTION_TYP.PostedNotification.name() 
				+ " : No Payments found in posted status for Notification" );
			}
		} catch (Throwable e) {
			logger.error("Exception caught in PostingReportsProcessor ",e );

			AlarmLogger.sendEmail("", BatchProcesses.PostingNotification.toString(),
					BatchProcesses.PostingNotification.toString()
					+ " : Exception occured while getting Posted payments data from DB: \n"+e.toString(), 
					BatchProcesses.PostingNotification.toString()
					+ " : Exception occured while getting Posted payments data from DB: \n");			
		}
	}
	
	/**
	 * Failed path: same steps as the posted path, using the failed-payments query, the failed file
	 * name prefix, the FailedNotification type and the errored layout.
	 */
	private void processErroredPaymentsBacth(PaymentDao paymentDao){
		postingNotfBatchRec=null;
		// The row list is also cleared here, so rows from the posted path cannot carry over into
		// this run.
		pmtPostedFailedRepVoList=null;
		try{
			pmtsListAndAmount=paymentDao.getPaymentsFailedDetailReportData(queryDtFormat.format(fileDtformatter.parse(postingRepfileFormatDt)));													
			if(pmtsListAndAmount !=null){
				pmtPostedFailedRepVoList=(List <PaymentsPostedAndFailedReportVo>)pmtsListAndAmount.get(PMTS_LIST);
				if(pmtPostedFailedRepVoList!=null && !pmtPostedFailedRepVoList.isEmpty()){								
					pmtsRepFileName=MiscUtils.getApplicationProperty("PaymentPostingNotificationReport", "PaymentFailedReportFileName")
									+postingRepfileFormatDt+ MiscUtils.getApplicationProperty("PaymentPostingNotificationReport", "FileFormat") ;


					postingNotfBatchRec=createBatchTransRec(BATCH_TRANSACTION_TYP.FailedNotification.name());
					if(!genarateReportFile(GENERATE_ERRORED_REPORT_FILE)){
						logger.error("Failed to generate PaymentsFailed Report file.");
					}
				}
			}else{
				AlarmLogger.sendEmail("", 
				BatchProcesses.PostingNotification.toString(),
				 BATCH_TRANSACTION_TYP.FailedNotification.name()
				+ " : NO payments are found in Posting_Error Status: \n", 
				 BATCH_TRANSACTION_TYP.FailedNotification.name()  
				+ " : No Payments found in Posting_Error status for Notification");
			}
		} catch (Throwable e) {
			logger.error("Exception caught in PostingReportsProcessor ",e );
			AlarmLogger.sendEmail("", BatchProcesses.PostingNotification.toString(),
					BatchProcesses.PostingNotification.toString()
					+ " : Exception occured while getting Errored payments data from DB: \n"+e.toString(), 
					BatchProcesses.PostingNotification.toString()
					+ " : Exception occured while getting Errored payments data from DB: \n");				
		}
	}
	
	/**
	 * Ensures the archive directory exists, creates the report file if missing and opens both
	 * writers on it, storing them in fields; FileWriter overwrites any existing content. On
	 * failure it mails an alarm and returns whatever the buffered writer field currently holds.
	 */
	private BufferedWriter getReportFileWriter(){	
		File epwfDataFileArchiveLocation = null;

		epwfDataFileArchiveLocation = new File(repFileDestLoc);
		logger.info("Archive File Destination " +epwfDataFileArchiveLocation);
		if(!epwfDataFileArchiveLocation.isDirectory()) 
			epwfDataFileArchiveLocation.mkdirs();

		archivedReportFile = new File(repFileDestLoc+"/"+pmtsRepFileName);
		try {
			if(!archivedReportFile.exists()) 	
				archivedReportFile.createNewFile();
			postingRepFileWriter = new FileWriter(archivedReportFile);
			postingRepFileBufWriter = new BufferedWriter(postingRepFileWriter);			
		} catch (Exception e) {
			logger.error( "Error While creating the PostingNotificationReport File " + archivedReportFile.getName()  ,e );
			AlarmLogger.sendEmail("", BatchProcesses.PostingNotification.toString(),
					"Failed to create PostingNotificationReport File writer : \n" + e.toString()+"\n"+Arrays.toString(e.getStackTrace()), 					
					"Failed to create PostingNotificationReport File writer" );
		}
		logger.info("(-) writeRecordsToFile() " );
		return postingRepFileBufWriter;
	}
	
	/**
	 * Writes the report file (header, posted or errored detail records, trailer) to the archive location,
	 * updates the batch transaction status and copies the file to the NTFWF location.
	 * @param isGenaratePostedReport true for the posted payments report, false for the errored payments report
	 * @return false if writing the report failed
	 */
	private boolean genarateReportFile(boolean isGenaratePostedReport){
		logger.info("(+) genarateReportFile()");	
		boolean isReportFileGenerated=true;
		try {
			// Opening failures do not throw here; a null writer makes writeFileHeader throw, and
			// the inner catch handles that.
			postingRepFileBufWriter=getReportFileWriter();
				try {
					/* File structure details : 
					 * File Header details  : Used for providing unique identification information for file .
					 * File details : Used for providing transaction details
					 * File Trailer : Used for displaying the number of records in the file.
					 */
					writeFileHeader();

					if(isGenaratePostedReport){
						writePostedDetailRecords();
					}else {
						writeErroredDetailRecords();
					}
					// The trailer follows the details. The status is set to Processed before the
					// copy, so a failed copy leaves the record Processed and the archived file in
					// place, and the method still returns true.
					writeFileTailer();
					updateBatchTransRec(BATCH_STATUS_CD.Processed.name());
					if(
							copyFileToNTFWFFolder()) {
						// The archived copy is removed only after the NTFWF copy succeeded.
						deleteReportFile(archivedReportFile);
					}
				} catch (Throwable e) {
					isReportFileGenerated=false;
					logger.error("Exception caught in PostingReportsProcessor ",e );
					logger.info("(-) genarateReportFile()");
					AlarmLogger.sendEmail(postingNotfBatchRec.getBatchTransactionId().toString(),
							BatchProcesses.PostingNotification.toString(),
							"Caught exception while Writing Data to PostingReportFile: \n"+e.toString()+"\n"+Arrays.toString(e.getStackTrace()),					
							"Exception occured while Writing  Data to PostingReportFile");
					// updateBatchTransRec handles its own errors, so this status change cannot
					// replace the original failure.
					updateBatchTransRec(BATCH_STATUS_CD.Failed.name());
				}		
		} finally {
			// Closing the buffered writer flushes it and closes the underlying FileWriter, so the
			// second close has no further effect; each close is guarded separately so one failure
			// does not skip the other.
			try {
				/* Close the buffered writer */
				if (postingRepFileBufWriter != null){
					postingRepFileBufWriter.close();
				}
			} catch (Throwable ex) {
				logger.error("Exception while closing Buffer writer",ex);	
				logger.info("(-) genarateReportFile()");
			}
			try{
				/* Close the file writer */
				if (postingRepFileWriter != null)
					postingRepFileWriter.close();
			} catch (Throwable ex) {
				logger.error("Exception while closing file writer", ex);
				logger.info("(-) genarateReportFile()");
			}
		}
		logger.info("(-) genarateReportFile()");
		return isReportFileGenerated;
	}
	
	/**
	 * Builds the one-line header from the persisted file name. The extension is dropped at the
	 * first dot, and the last two underscore tokens are taken as date and time. FILE_ID joins
	 * characters 4 to 10 and 11 onward of the first token: a first token "abcdEFGHIJKlmn" with
	 * time token "101500" gives "EFGHIJK lmn_ " and CREATED_TIME "10:15". A name with no
	 * underscore, a first token under 11 characters or a time token under 4 characters throws.
	 */
	private void writeFileHeader()throws IOException{
		StringBuffer headerRec=new StringBuffer();

		// Removing the file extension.
		String fileNameArry[]=postingNotfBatchRec.getBatchFileNm().split("\\.");		
		String fileName[]=fileNameArry[0].split("_");
		String hhmmss=fileName[fileName.length-1];
		String ddmmyyyy=fileName[fileName.length-2];

		headerRec=headerRec.append("FILE_ID : ").append(fileName[0].subSequence(4, 11)+" "+ fileName[0].subSequence(11, fileName[0].length())+"_ ")
				.append(ddmmyyyy+"_"+hhmmss).append(",")
				.append("SOURCE : ")
				.append("EPWF").append(" , ")
				.append("CREATED_TIME : ")
				.append(hhmmss.subSequence(0, 2)).append(":").append(hhmmss.subSequence(2,4));

		postingRepFileBufWriter.write(headerRec.toString());
		postingRepFileBufWriter.write(System.getProperty("line.separator"));
		// Flushed so the header reaches the file before detail rows are written through the
		// FileWriter.
		postingRepFileBufWriter.flush();
	}
	
	/**
	 * Writes a tilde-separated column line, then one line per posted payment with nine fields,
	 * directly through the FileWriter. The buffer is cleared after each line so it holds a single
	 * row, and a null field appears as the text "null".
	 */
	private void writePostedDetailRecords()throws IOException{
		StringBuffer detRec=new StringBuffer();

		// Writing the Column names.
		detRec.append("Event_Type~Account_No~Date~Confirmation_No~Payment_ID~Total Amount_Paid~Amount_Paid~Approval_Status~Account_System_Code");
		postingRepFileWriter.write(detRec.toString());
		postingRepFileWriter.write(System.getProperty("line.separator"));
		detRec=detRec.delete(0,detRec.length());
		
		for(PaymentsPostedAndFailedReportVo paymentPosted:pmtPostedFailedRepVoList){		
			detRec.append(paymentPosted.getEventType()).append("~")
					.append(paymentPosted.getBillingApplAccountId()).append("~")
					.append(paymentPosted.getPostedOrFailedDt()).append("~")
					.append(paymentPosted.getConfirmationNo()).append("~")
					.append(paymentPosted.getPaymentId()).append("~")
					.append(paymentPosted.getTotalAmountPaid()).append("~")
					.append(paymentPosted.getPaymentAmount()).append("~")
					.append(paymentPosted.getApprovalStatus()).append("~")
					.append(paymentPosted.getAccountSystemCode());
			
			
					postingRepFileWriter.write(detRec.toString());
					postingRepFileWriter.write(System.getProperty("line.separator"));
					detRec=detRec.delete(0,detRec.length());
					// Flushing after each row keeps the detail lines ahead of the trailer that the
					// buffered writer writes next.
					postingRepFileWriter.flush();
		}
	}
	
	/**
	 * Same pattern as the posted rows, using the ten-field errored layout, which adds customer
	 * type, payment method and count of accounts.
	 */
	private void writeErroredDetailRecords()throws IOException{
		StringBuffer detRec=new StringBuffer();

		// Writing the Column names.
		detRec=detRec.append("Event_Type~Account_No~Customer_Type~Payment_Amount~Payment_Method~Date~Confirmation_No~Payment_ID~Count_of_Accounts~Account_System_Code");		
		postingRepFileWriter.write(detRec.toString());
		postingRepFileWriter.write(System.getProperty("line.separator"));
		postingRepFileWriter.flush();
		detRec=detRec.delete(0,detRec.length());
		
		for(PaymentsPostedAndFailedReportVo paymentFailed:pmtPostedFailedRepVoList){
			detRec= detRec.append(paymentFailed.getEventType()).append("~")
					.append(paymentFailed.getBillingApplAccountId()).append("~")
					.append(paymentFailed.getCustomerType()).append("~")
					.append(paymentFailed.getPaymentAmount()).append("~")
					.append(paymentFailed.getPaymentMethod()).append("~")
					.append(paymentFailed.getPostedOrFailedDt()).append("~")
					.append(paymentFailed.getConfirmationNo()).append("~")
					.append(paymentFailed.getPaymentId()).append("~")
					.append(paymentFailed.getCountOfAccounts()).append("~")
					.append(paymentFailed.getAccountSystemCode());
					
					postingRepFileWriter.write(detRec.toString());
					postingRepFileWriter.write(System.getProperty("line.separator"));
					detRec=detRec.delete(0,detRec.length());
					postingRepFileWriter.flush();			
		}
	}
	
	/**
	 * The trailer holds the row count, the same number stored as the batch record count; the flush
	 * pushes it to the file before the writers are closed.
	 */
	private void writeFileTailer()throws IOException{
		StringBuffer tailerRec=new StringBuffer();
		tailerRec.append("NUMBER_OF_RECORDS : ").append(pmtPostedFailedRepVoList.size());

		postingRepFileBufWriter.write(tailerRec.toString());
		postingRepFileBufWriter.write(System.getProperty("line.separator"));
		postingRepFileBufWriter.flush();
	}
	
	/**
	 * Sets the current batch record to Processed when status equals Processed, and to Failed for
	 * any other value, as EPWF_APP with the current time. An Exception is mailed as an alarm and
	 * not rethrown, so callers cannot tell whether the update happened; the method returns the
	 * unchanged in-memory record.
	 */
	private BatchTransaction updateBatchTransRec(String status){

		BatchTransactionDao batchTransactionDao=null;
		try{
			//update the batch transaction status
			batchTransactionDao = (BatchTransactionDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.BatchTransactionDao");
			if(BATCH_STATUS_CD.Processed.name().equals(status)){
				batchTransactionDao.updateBatchTransactionStatus(postingNotfBatchRec.getBatchTransactionId(), 
						BATCH_STATUS_CD.Processed.name(), 
						"EPWF_APP".toString(), 
						new Timestamp(Calendar.getInstance().getTimeInMillis()), 
						null);
			}else{
				batchTransactionDao.updateBatchTransactionStatus(postingNotfBatchRec.getBatchTransactionId(), 
						BATCH_STATUS_CD.Failed.name(), 
						"EPWF_APP".toString(), 
						new Timestamp(Calendar.getInstance().getTimeInMillis()), 
						null);
			}									
		} catch (Exception e) {
			AlarmLogger.sendEmail(postingNotfBatchRec.getBatchTransactionId().toString(),
					BatchProcesses.PostingNotification.toString(),
					"Batch Recors Type:"+postingNotfBatchRec.getBatchTransactionTyp()+" : Caught exception while Updating batch transaction status"+e.toString(), 
					"Batch Recors Type:"+postingNotfBatchRec.getBatchTransactionTyp()+" : Exception occured while updating batch transaction status");					
		}
		return postingNotfBatchRec;
	}
	
	/**
	 * Copies the archived report under the same name to the ReportDestinationLocation directory,
	 * creating the directory if missing, and returns true only when the whole copy finished. On
	 * any Exception it mails an alarm, deletes the partial target and returns false, and the
	 * finally block still closes both streams. A close failure only mails an alarm and does not
	 * change the result.
	 */
	private boolean copyFileToNTFWFFolder(){
		logger.info("copyFileToNTFWFFolder" +"(+)");

		File ntfwfReportFile=null;
		InputStream fileInputStream=null;
		OutputStream fileOutputStream=null;
		boolean isFileCopiedToNTFWFFolder=true;
		String reportFileDirectoryPath=null;
		try {
			reportFileDirectoryPath=MiscUtils.getApplicationProperty("PaymentPostingNotificationReport", "ReportDestinationLocation");

			logger.info("NTFWF DirectoryPath "+reportFileDirectoryPath);
			File outPutDestination=new File (reportFileDirectoryPath);
			if(!outPutDestination.exists()) 
				outPutDestination.mkdirs();

			ntfwfReportFile = new File (outPutDestination+"/"+pmtsRepFileName);
			fileInputStream=new FileInputStream(archivedReportFile);
			fileOutputStream=new FileOutputStream(ntfwfReportFile);

			// Copies in 1024-byte chunks; read returns -1 at end of file, which ends the loop, and
			// only the len bytes actually read from each chunk are written.
			byte[] buffer = new byte[1024];
			int len=0;
			while((len = fileInputStream.read(buffer)) > 0){
				fileOutputStream.write(buffer, 0, len);
			}
		} catch (IOException ioEx) {
			isFileCopiedToNTFWFFolder=false;
			logger.error("Exception Occured while copying file to NTFWF location " ,ioEx);
			AlarmLogger.sendEmail(postingNotfBatchRec.getBatchTransactionId().toString(), 
					BatchProcesses.PostingNotification.toString(),
					"Caught Exception while copying the Report File to NTFWF location : \n"+ioEx.getStackTrace(), 
					"Caught Exception while copying the Report File to NTFWFC location");	
			// Remove the partially copied file from the NTFWF location.
			deleteReportFile(ntfwfReportFile);
			return false;
		} catch (Exception e) {
			isFileCopiedToNTFWFFolder=false;
			logger.error("Exception Occured while copying file to NTFWF location " ,e);
			AlarmLogger.sendEmail(postingNotfBatchRec.getBatchTransactionId().toString(), 
					BatchProcesses.PostingNotification.toString(),
					"Runtime Exception caught while copying the report file to NTFWF location: \n"+e.getStackTrace(), 
					"failed to copy to NTFWF Location");
			// Remove the partially copied file from the NTFWF location.
			deleteReportFile(ntfwfReportFile);
			return false;
		} finally{
			logger.info("isFileCopiedToNTFWFFolder :"+isFileCopiedToNTFWFFolder);
			try {
				if(fileInputStream != null){
					fileInputStream.close();
				}
			} catch (IOException fileInputStreamExc) {
				logger.error("fileInputStream is not closed properly",fileInputStreamExc);
				AlarmLogger.sendEmail(postingNotfBatchRec.getBatchTransactionId().toString(),
						BatchProcesses.PostingNotification.toString(),
						"Exception caught while closing the fileInputStream or fileOutputStream: \n"+fileInputStreamExc.getStackTrace(),
						"Exception caught while closing the fileInputStream or fileOutputStream: \n");
			}
			try {
				if(fileOutputStream != null){
					fileOutputStream.close();
				}
			} catch (IOException fileOutputStreamExc) {
				logger.error("fileOutputStream is not closed properly",fileOutputStreamExc);
				AlarmLogger.sendEmail(postingNotfBatchRec.getBatchTransactionId().toString(),
						BatchProcesses.PostingNotification.toString(),
						"Exception caught while closing the fileInputStream or fileOutputStream: \n" +fileOutputStreamExc.getStackTrace(),
						"Exception caught while closing the fileInputStream or fileOutputStream: \n");
			}
		}		
		logger.info("copyFileToNTFWFFolder" +"(-)");
		return isFileCopiedToNTFWFFolder;
	}
	
	/**
	 * Deletes the given file and logs the outcome. A null file or a failed delete is only logged,
	 * and an exception from delete mails an alarm, so callers never see a failure. The log text
	 * names pmtsRepFileName whichever file is passed.
	 */
	private void deleteReportFile(File reportFile){	
		logger.info("deleteArchivedReportFile"+ "(+)" );
		try{
			if(reportFile!=null && reportFile.delete()){
				logger.info("** Deleted "+pmtsRepFileName
						+" **  from Archive");
			}else{
				logger.info("Failed to delete "+pmtsRepFileName
						+ " **  from Archive");	
			}
		}catch(Exception ex){
			logger.error("Failed to delete "+pmtsRepFileName,ex);
			AlarmLogger.sendEmail(postingNotfBatchRec.getBatchTransactionId().toString(),
					BatchProcesses.PostingNotification.toString(),
					"Exception caught while while deleting the file:"+pmtsRepFileName+"\n" +ex.getStackTrace(),
					"Failed to delete file from archive due to Exception");				
		}	
		logger.info("deleteArchivedReportFile" + "(-)" );
	}	
}
