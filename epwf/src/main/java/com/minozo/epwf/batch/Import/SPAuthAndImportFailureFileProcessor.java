/*
 * Processes one Speedpay auth or import failure batch per run and marks its payments as capture
 * errors. getKeyValues names the two file types accepted under the File_Type key. processBatch
 * stops while a batch of that type is Inprogress. Otherwise it takes the earliest Loaded batch,
 * marks it Inprogress and passes each Pending staged record through updatePaymentStatus,
 * insertPaymentServiceMessage, the notification helper and the stage record update, in that order.
 * The report writer and the success flag are instance fields shared by all three methods, so the
 * helpers write to whatever report processBatch has open.
 */
package com.minozo.epwf.batch.Import;

import com.minozo.epwf.batch.EPWFBatchProcessorBase;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFProcessDef;
import com.minozo.epwf.common.constants.EPWFBatchConstants;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.DateUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.utils.NotificationProcessHelper;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.BatchTransaction;
import com.minozo.epwf.model.PaymentServiceMessageTable;
import com.minozo.epwf.model.StageVendorTransaction;
import com.minozo.epwf.services.dao.BatchTransactionDao;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.services.dao.PaymentServiceMessageTableDao;
import com.minozo.epwf.services.dao.StageVendorTransactionDAO;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class handles the batch transactions for Speedpay Auth & Import Failure process inbound files.
 *
 */
public class SPAuthAndImportFailureFileProcessor extends EPWFBatchProcessorBase<EPWFBatchConstants.SPEEDPAY_AUTH_IMPORT_FILE_TYPE_KEYS> {

	/**
	 * Shared by all instances; every step logs its entry and exit here.
	 */
	private static Log logger = LogFactory.getLog(SPAuthAndImportFailureFileProcessor.class);
	
	/**
	 * Looked up from the service locator at the start of each processBatch call and reused for the
	 * Inprogress check, the Loaded lookup and both status updates.
	 */
	private BatchTransactionDao batchTransactionDao = null;
	
	/**
	 * Looked up only after the batch has been marked Inprogress, so a lookup failure here leaves
	 * that batch Inprogress.
	 */
	private StageVendorTransactionDAO stageVendorTransactionDao = null;
	
	/**
	 * Report writer opened in processBatch and also written by both helper methods; it is closed
	 * in the finally block of processBatch.
	 */
	private BufferedWriter wrtr = null;
	
	/**
	 * Starts true and is set false by any failed record; processBatch moves the batch to Processed
	 * only while it is still true.
	 */
	private boolean flag = true;
	
	

	//This method gets the key values
	/* (non-Javadoc)
	 * @see com.minozo.epwf.batch.EPWFBatchProcessorBase#getKeyValues()
	 */
	@Override
	public Map<EPWFBatchConstants.SPEEDPAY_AUTH_IMPORT_FILE_TYPE_KEYS, ArrayList<String>> getKeyValues() {
		// Returns one entry, File_Type, whose list holds the names of the auth failure and import
		// failure file types.
		HashMap<EPWFBatchConstants.SPEEDPAY_AUTH_IMPORT_FILE_TYPE_KEYS, ArrayList<String>> keyVals = new HashMap<EPWFBatchConstants.SPEEDPAY_AUTH_IMPORT_FILE_TYPE_KEYS, ArrayList<String>>();
		ArrayList<String> valsFileTypes = new ArrayList<String>();
			valsFileTypes.add(EPWFReferenceDataConstants.SP_FILE_TYPES.SPAuthFailureFile.toString());							//SPAuthFailureFile
			valsFileTypes.add(EPWFReferenceDataConstants.SP_FILE_TYPES.SPImportFailureFile.toString());						//SPImportFailureFile
		keyVals.put(EPWFBatchConstants.SPEEDPAY_AUTH_IMPORT_FILE_TYPE_KEYS.File_Type, valsFileTypes);
		return keyVals;
	}

	/**
	 * Picks the earliest loaded batch of the given file type and marks it in progress.
	 * For each pending stage vendor record, sets the payment to Capture Error, records a payment
	 * service message, launches notes and notifications and marks the record processed.
	 * Writes a report file for the run.
	 * @param arguments
	 */
	@Override
	public void processBatch(Map<EPWFBatchConstants.SPEEDPAY_AUTH_IMPORT_FILE_TYPE_KEYS, String> arguments) {
		logger.info("(+) START SPAuthAndImportFailureFileProcessor - processBatch()");
		String BatchTransactionType=null;
		// A missing File_Type argument leaves this null, and the toString call on it below throws
		// a NullPointerException, which ends in the generic catch with alarm 9000.
		BatchTransactionType=arguments.get(EPWFBatchConstants.SPEEDPAY_AUTH_IMPORT_FILE_TYPE_KEYS.File_Type);
		try
		{	
			batchTransactionDao = (BatchTransactionDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.BatchTransactionDao");
			List<String> batchStatuses = new ArrayList<String>();
			batchStatuses.add(EPWFReferenceDataConstants.BATCH_STATUS_CD.Inprogress.name());
			
			// Any batch of this type still Inprogress blocks the run. A batch that ended with a
			// failed record is never moved out of Inprogress, so later runs of that type stop here
			// with alarm 6011 until the status is changed.
			List<BatchTransaction> batchTransactionList = batchTransactionDao.getBatchTransactionbyTrxStatusandType(batchStatuses, BatchTransactionType.toString());
			if(batchTransactionList.size() > 0){
				logger.info("A  batch is in InProgress status. Suspending the current run of SPImportAndAuthFailureRecordsProcessingQuartzJob.");
				AlarmLogger.sendEmailandLogAlarm("", EPWFProcessDef.BatchProcesses.SPAuthAndImportFailure.toString(), "A "+BatchTransactionType.toString()+"batch is in InProgress Status.", "A "+BatchTransactionType.toString()+" batch is in InProgress status. Suspending the current run of SPImportAndAuthFailureRecordsProcessingQuartzJob.",  6011);
			}
			else{
				String batchStatus = EPWFReferenceDataConstants.BATCH_STATUS_CD.Loaded.name();
				// Only the earliest Loaded batch is taken, so one run handles at most one file.
				BatchTransaction rec = batchTransactionDao.getEarliestPendingBatchRecordByTxnTypeStatus(BatchTransactionType,batchStatus);
				// A record without a batch transaction id is treated the same as no record and
				// raises alarm 6012.
				if(rec != null && rec.getBatchTransactionId() != null){
					try {
						String spAuthAndImportFailureFileProcReportLoc = MiscUtils.getApplicationProperty("SPAuthAndImportFailureFileDetails", "ReportFileLocation");
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
						SimpleDateFormat fmt = new SimpleDateFormat("[yyyy/MM/dd HH:mm:ss z]");
						Calendar cal = Calendar.getInstance();
						String currTime = dateFormat.format(cal.getTime());
						// Report path is the configured location joined directly to the batch file
						// name, an underscore, the 14-digit timestamp and .REPORT. For example,
						// location L/ and file F1 give L/F1_ followed by 14 digits and then
						// .REPORT.
						String reportFileName = spAuthAndImportFailureFileProcReportLoc+rec.getBatchFileNm()+"_"+currTime+".REPORT";
						// FileWriter replaces any existing file with this name, so two runs on the
						// same batch within one second share one report.
						wrtr = new BufferedWriter(new FileWriter(new File(reportFileName)));
						wrtr.newLine();
						wrtr.write("===================================================================");
						wrtr.newLine();
						wrtr.write("Report for the process SPImportAndAuthFailureRecordsProcessingQuartzJob started at "+fmt.format(Calendar.getInstance().getTime()));
						wrtr.newLine();
						wrtr.write("FileName: "+ rec.getBatchFileNm());
						wrtr.newLine();
						wrtr.write("BatchTransactionId="+rec.getBatchTransactionId());
						wrtr.newLine();
						wrtr.write("=========================================================================");
						wrtr.newLine();
						
						//Mark the batch transaction as in progress
						batchTransactionDao.updateBatchTransactionStatus(rec.getBatchTransactionId(),EPWFReferenceDataConstants.BATCH_STATUS_CD.Inprogress.name(), "EPWF_APP",rec.getBatchDeliveryDttm(),rec.getReceiptDeliveryDttm());
						stageVendorTransactionDao = (StageVendorTransactionDAO)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.StageVendorTransactionDAO");
						
						// Only Pending records are read. An empty list writes no record lines and,
						// with the flag still true, moves the batch straight to Processed.
						List<StageVendorTransaction> stageVendorList = stageVendorTransactionDao.getStageVendorTransRecsByBatchIdAndRecStatus(rec.getBatchTransactionId(), EPWFReferenceDataConstants.BATCH_STATUS_CD.Pending.name());
						// Holds the id of the current record so that the catch block can name it.
						Long paymentId = 0L;
						
						// Per record, the payment status goes first and the stage record is marked
						// Processed last, so a record whose earlier step throws stays Pending.
						// Database errors in the first two steps are caught inside those helpers,
						// reported and rethrown to the catch here.
						for(StageVendorTransaction persistedRec : stageVendorList){
							paymentId = persistedRec.getPaymentId();
							try{
								
								//Update Payment Status to "Capture Error"
								updatePaymentStatus(paymentId, EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Error.toString());
								
								//Insert a record into Payment Service Message Table
								insertPaymentServiceMessage(persistedRec, paymentId);
								
								//Send out Notes and Notifications
								NotificationProcessHelper.launchNotesAndNotificationsSubProcess(paymentId.toString(), EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Error.toString());
								
								//Update the stage vendor record for the corresponding record to "Processed"
								stageVendorTransactionDao.updateStageVendorRecordStatus(persistedRec.getStageVendorTranId(), EPWFReferenceDataConstants.RECORD_STATUS_CD.Processed.name(), "EPWF_APP", 0L);
								
								
							}catch(Exception e){
								// A failed record is reported and skipped, and the loop continues
								// with the next one. An IOException from the report writes in this
								// block escapes to the outer IOException catch instead.
								flag = false;
								logger.error("Exception Occured while Updating/Creating DB Records for the paymentID :"+paymentId); 
								MiscUtils.printStackTraceToString(e);
								wrtr.write("Exception Occured while Updating/Creating DB Records for the paymentID :"+paymentId);
								wrtr.newLine();
								wrtr.newLine();
								
							}
						}
						
						// Skipped when any record failed, which leaves the batch Inprogress.
						if(flag) batchTransactionDao.updateBatchTransactionStatus(rec.getBatchTransactionId(), EPWFReferenceDataConstants.BATCH_STATUS_CD.Processed.name(), "EPWF_APP", rec.getBatchDeliveryDttm(),rec.getReceiptDeliveryDttm());
						
						wrtr.write("Report for the process SPAuthAndImportFailureFileProcessor ended at "+fmt.format(Calendar.getInstance().getTime()));
						wrtr.newLine();
						wrtr.flush();
						
					} catch (IOException e) {
						// A report write failure lands here, which skips the remaining records and
						// the Processed update and raises alarm 9000.
						e.printStackTrace();
						logger.error("IOException caught in SPAuthAndImportFailureFileProcessor - processBatch() - while writing the report ", e);
						AlarmLogger.sendEmailandLogAlarm(null, EPWFProcessDef.BatchProcesses.SPAuthAndImportFailure.toString(), "Caught IOException: \n"+ e.getMessage(), "SPAuthAndImportFailure FAILURE - IOException and SPAuthAndImportFailure process dicontinued", 9000);
					}finally{
						try {
							// The writer is null when the report location lookup or the FileWriter
							// constructor threw; the NullPointerException that close then raises
							// is caught and printed.
							wrtr.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}else{
						logger.info("No "+BatchTransactionType.toString()+" batch is in Loaded status. Suspending the current run of SPImportAndAuthFailureRecordsProcessingQuartzJob.");
						AlarmLogger.sendEmailandLogAlarm("", EPWFProcessDef.BatchProcesses.SPAuthAndImportFailure.toString(), "No "+BatchTransactionType.toString()+" batch is in Loaded status.", "No "+BatchTransactionType.toString()+" batch is in Loaded status. Suspending the current run of SPImportAndAuthFailureRecordsProcessingQuartzJob.",  6012);
					}
				}
			}catch (EPWFDAOException e) {
				logger.error("Exception caught in SPAuthAndImportFailureFileProcessor - processBatch() - in the DAO class ", e);
				// DAO errors from the Inprogress check, the Loaded lookup or the batch status
				// updates land here with alarm 9001; record-level DAO errors are handled inside
				// the loop.
				AlarmLogger.sendEmailandLogAlarm(null, EPWFProcessDef.BatchProcesses.SPAuthAndImportFailure.toString(), "Caught EPWFDAOException: \n"+ e.getMessage(), "SPAuthAndImportFailure batch FAILURE - EPWFDAOException and SPAuthAndImportFailure  process dicontinued", 9001);	
			} catch (ServiceLocatorException e) {
				logger.error("ServiceLocatorException caught in SPAuthAndImportFailureFileProcessor - processBatch() - while getting instance of Service Locator ", e);
				// A locator failure for the batch or stage DAOs ends the run with alarm 9000.
				AlarmLogger.sendEmailandLogAlarm(null, EPWFProcessDef.BatchProcesses.SPAuthAndImportFailure.toString(), "Caught ServiceLocatorException: \n"+ e.getMessage(), "SPAuthAndImportFailure FAILURE - ServiceLocatorException and SPAuthAndImportFailure process dicontinued", 9000);	
			} catch (Exception e) {
				logger.error("Exception caught in SPAuthAndImportFailureFileProcessor - processBatch() - ", e);
				// Any other exception that escapes the steps above, including a
				// NullPointerException from a missing file type, ends here with alarm 9000.
				AlarmLogger.sendEmailandLogAlarm(null, EPWFProcessDef.BatchProcesses.SPAuthAndImportFailure.toString(), "Caught Exception: \n"+ e.getMessage(), "SPAuthAndImportFailure FAILURE - Exception and SPAuthAndImportFailure process dicontinued", 9000);	
			}
		logger.info("(-)END SPAuthAndImportFailureFileProcessor - processBatch()");
	}
		
	
/**
 * 
 * @param rec
 * @param paymentId
 * @throws IOException 
 */
	public void insertPaymentServiceMessage(StageVendorTransaction rec, Long paymentId) throws IOException{
		// Writes one Capture Error service message using the processor response code and
		// description from the staged record. DAO and locator failures are logged, alarmed and
		// rethrown as an IOException, so the caller leaves the record Pending. A null response code or
		// processor code throws to the caller.
		logger.info("(+) insertPaymentServiceMessage()");
		PaymentServiceMessageTable paymentServMsg = new PaymentServiceMessageTable();
		PaymentServiceMessageTableDao paymentServMsgTblDao;
		try {
			Timestamp currentTimestamp=DateUtil.getCurrentTimeStamp();
			paymentServMsgTblDao = (PaymentServiceMessageTableDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentServiceMessageTableDao");
			// Service transaction id, processor reference, processor response code and action code
			// are left null; the staged response goes into the service response fields instead.
			paymentServMsg.setServiceTransactionId(null);
             // Request and response times share one timestamp, since no outside service is called.
             paymentServMsg.setServiceRequestDttm(currentTimestamp);
             paymentServMsg.setServiceStatusCd(EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Error.toString());
             paymentServMsg.setServiceResponseDttm(currentTimestamp);
             paymentServMsg.setPaymentId(paymentId);
             // Any runtime exception here or from the processor code propagates unwrapped, without
             // a report line or alarm, to the per-record catch in processBatch.
             paymentServMsg.setServiceResponseCd(rec.getPaymentProcessorResponseCd().toString());
             paymentServMsg.setServiceResponseDsc(rec.getPaymentProcessorRespDesc());
             paymentServMsg.setPaymentProcessorReferenceNo(null);
             paymentServMsg.setPaymentProcessorResponseCd(null);
             paymentServMsg.setServiceTypeCd(EPWFReferenceDataConstants.SERVICE_TYPE_CD.Capture.toString());
             paymentServMsg.setPaymentProcessorCd(rec.getPaymentProcessorCd().toString());
             paymentServMsg.setServiceActionCd(null);
             // Audit fields start from a fresh AuditingFields instance, with nothing copied from
             // the staged record.
             paymentServMsg.setAuditFields(new AuditingFields());
             paymentServMsgTblDao.createEntity(paymentServMsg); 

             // Logs the id held by the entity after createEntity returns.
             logger.info("paymentServMsg record created with payment service message id:"+paymentServMsg.getPaymentServiceMessageId());	
			
		} catch (EPWFDAOException e) {
			logger.error("Error occured while persisting/Updating/Retrieving records to/from database",e);
			AlarmLogger.sendMessage(9001);
			// The report line shows the message built so far, so a maintainer can see which
			// payment and response failed to insert.
			wrtr.write("Exception Occured while inserting into Payment Service Message Table : "+paymentServMsg.toString());
			wrtr.newLine();
			wrtr.newLine();
			// Wrapped as an IOException so that processBatch handles it in its per-record catch
			// and the record stays Pending.
			throw new IOException(e);
			
		} catch (ServiceLocatorException e) {
			logger.error("Service Locator Exception",e);
			// Unlike the DAO branch, a locator failure writes no report line.
			AlarmLogger.sendMessage(9000);
			throw new IOException(e);
		}
		logger.info("(-) insertPaymentServiceMessage()");
	}

/**
 * 
 * @param paymentId
 * @param paymentStatus
 */
public void updatePaymentStatus(Long paymentId, String paymentStatus) throws EPWFDAOException, ServiceLocatorException, IOException{
	// Every failure from the lookup or the update is caught, written to the report, alarmed
	// with 9001 and rethrown as an IOException, so the caller skips the rest of the record.
	logger.info("(+)updatePaymentStatus");
	PaymentDao paymentDao;
	try {
		
		// The PaymentDao is looked up on every call, once for each record.
		paymentDao = (PaymentDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
		// The status change is recorded under the EPWF_APP user, the same user that processBatch
		// uses for batch and stage updates.
		paymentDao.updatePaymentStatus(paymentId, paymentStatus, "EPWF_APP");
		logger.info("Payment Status updated to :"+paymentStatus);
	} catch (Exception e) {
		// Written before the alarm, so the report names the payment even though the alarm call
		// carries only the code 9001.
		wrtr.write("There was an error while updating payment record "+paymentId.toString()+"in database to status : "+paymentStatus);
		wrtr.newLine();
		wrtr.newLine();
		logger.error("Error occured while persisting/Updating/Retrieving records to/from database",e);
		AlarmLogger.sendMessage(9001);
		e.printStackTrace();
		// Both declared checked exceptions are caught above, so an IOException is the only checked
		// exception that reaches the caller.
		throw new IOException(e);
	}
	logger.info("(-)updatePaymentStatus");
}
}
