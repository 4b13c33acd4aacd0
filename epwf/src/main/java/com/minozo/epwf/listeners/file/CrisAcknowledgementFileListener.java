/*
 * Reads a CRIS acknowledgement file picked up from a watched directory and applies its posting
 * results to payments. reactToFile checks that the file is fully copied and structurally valid,
 * and records it as an in-progress batch transaction. It then has the detail lines validated and
 * stored as posting status rows, and walks those rows to update payment statuses, fire waiting
 * workflow events, create refund payments and log posting service messages. Problems are collected
 * in a FileProcessStatusReport, which writes error and report files beside the input, and are also
 * raised as alarms or email notifications. The batch row ends as Processed after the loop, or as
 * Failed when no rows were stored or an exception escapes.
 */
package com.minozo.epwf.listeners.file;

import com.minozo.epwf.batch.posting.ValidateCrisFile;
import com.minozo.epwf.batch.reports.FileProcessStatusReport;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.APPLICATION_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.BATCH_STATUS_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.PAYMENT_STATUS;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.POSTING_STATUS;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.RECORD_STATUS_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.SERVICE_STATUS_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.SERVICE_TYPE_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.TRANSACTION_TYPE_CD;
import com.minozo.epwf.common.utils.DateUtil;
import com.minozo.epwf.common.utils.FileProcessUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.utils.NotificationProcessHelper;
import com.minozo.epwf.common.utils.WaitActivityHelper;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.BatchTransaction;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.PaymentServiceMessage;
import com.minozo.epwf.model.PaymentServiceMessageTable;
import com.minozo.epwf.model.PostingStatus;
import com.minozo.epwf.services.dao.BatchTransactionDao;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.services.dao.PaymentServiceMessageTableDao;
import com.minozo.epwf.services.dao.PostingStatusDao;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.listener.file.FileListener;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Subclasses the framework FileListener and supplies reactToFile as the per-file callback; the
 * DAOs used during processing are looked up through ServiceLocator inside each call.
 */
public class CrisAcknowledgementFileListener extends FileListener{

	private static final long serialVersionUID = 1L;

	private static Log log = LogFactory
			.getLog(CrisAcknowledgementFileListener.class);

	BatchTransactionDao BatchTransactionDao;
	
	PostingStatusDao postingStatusDao;

	/**
	 * Handles one file end to end. A file that fails the structure check, or whose batch row
	 * cannot be inserted, is renamed as rejected and announced by email. Otherwise the stored
	 * detail rows drive the payment updates one at a time.
	 */
	@Override
	public void reactToFile(File file) {
		
		log.info("(+) reactToFile()");

		// A null file gets no report, no rename and no notification.
		if (file == null) {
			log.info(new Date()
					+ "Finish Processing File: income file object is null, nothing to process.");
			return;
		}

		log.info(new Date() + "Start Processing File: " + file.getName());
		
		// A file still being copied is left unchanged, and no report or rename happens for it.
		if (!FileProcessUtil.isCopyComplete(file)) {
			log.info(new Date() + "Finish Processing File: " + file.getName()
					+ ", file copy is not complete, nothing to process.");
			return;
		}
		
		FileProcessStatusReport fileProcessStatusReport = new FileProcessStatusReport();
		
		String failureReason = "";
	// Directory of the input with a trailing slash. The error and report file names built below
	// are based on it, so they are written beside the input file.
	String fileLoc = new StringBuilder(String.valueOf(file.getParent()))
		.append("/").toString();
		fileProcessStatusReport.setInputFileName(file.getName());
		fileProcessStatusReport.setBadFileName(file.getName());
		// The base name is the text before the first dot, not the last one. For example,
		// cris.ack.txt gives cris, so the error file becomes the directory plus cris.ERROR. A name
		// with no dot is used whole.
		int separatorIndex = file.getName().indexOf(".");
		String fileNameOnly = separatorIndex >= 0 ? file.getName().substring(0,separatorIndex) : file.getName();
		// Replaces the bare name set just above with the full .ERROR path; later failure branches
		// may reset it to the bare name again.
		fileProcessStatusReport.setBadFileName(new StringBuilder(fileLoc)
		.append(fileNameOnly).append(".ERROR").toString());
		fileProcessStatusReport.setProcessName("CRIS File Listener");
		fileProcessStatusReport.setReportStartTimeAsNow();
	
		
	
		// These transaction types and payment statuses select an earlier associated payment as the
		// original for each row in the loop. Both lists are built once per file and reused for
		// every record.
		List<String> transactionTypes = new ArrayList<String>();
		transactionTypes.add(TRANSACTION_TYPE_CD.Refund.name());
		transactionTypes.add(TRANSACTION_TYPE_CD.Chargeback.name());
		transactionTypes.add(TRANSACTION_TYPE_CD.ChargebackReversal.name());
	
		List<String> paymentStatuses = new ArrayList<String>();
		paymentStatuses.add(PAYMENT_STATUS.Posting_Error.name());
		paymentStatuses.add(PAYMENT_STATUS.Posting_Pending.name());
		paymentStatuses.add(PAYMENT_STATUS.Posting_Requested.name());
		
		//validate the file structure
		if (ValidateCrisFile.validateFileStructure(file,fileProcessStatusReport)) {
			
			// Declared outside the try so the outer catch can tell whether a batch row was created
			// and mark it Failed. batchTransactionId stays null until the insert succeeds.
			BatchTransaction crisFileDetails = null;
			BatchTransactionDao batchTransactionDao = null;
			Long batchTransactionId = null;
			// Build the Batch Transaction Record
			try {
				
				// Built before the DAO lookup; its record count comes from reading the file's
				// records through FileProcessUtil.
				crisFileDetails = buildBatchTransactionRecord(file);
				batchTransactionDao = (BatchTransactionDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.BatchTransactionDao");
				batchTransactionId = null;
				
				// Insert Batch Transaction record into the database
				try{
					// An insert failure is caught here rather than by the outer catch. It leaves
					// batchTransactionId null, so the rejection branch below runs instead of the
					// Failed-marking path.
					batchTransactionId = batchTransactionDao.createEntity(crisFileDetails).getBatchTransactionId();
					log.info("file info updated in batch_transaction table with batchTransactionId:"+batchTransactionId);
				}catch(Exception exception){
					log.error("Exception occured while inserting batch transaction record",exception);
					failureReason = "Exception occured while inserting batch transaction record";
					fileProcessStatusReport.setfailureReasons(failureReason);
				}
				
				// Without a batch row nothing can be tied to this file, so it is handled like a
				// structurally bad file: renamed as rejected, reported, and announced by email.
				if(batchTransactionId == null){
					
					try{
						// renameFileRejected is tried first and its IOException is only logged.
						// appendFileSuffix then runs either way, and its boolean result alone
						// decides which report branch is taken.
						FileProcessUtil.renameFileRejected(file);
						
					}catch(IOException e){			
						log.error("Error occured while renaming rejected file"+e);		
					}		
					boolean renamed = FileProcessUtil.appendFileSuffix(file.getAbsolutePath(),"REJECTED");
					if(!renamed){
						log.error("File rename failed for file: "+file);
						// On a failed rename the bad file name goes back to the bare input name,
						// replacing the .ERROR path set earlier.
						fileProcessStatusReport.setBadFileName(file.getName());
						failureReason = new StringBuilder("File rename failed for file ").append(file.getName())
								.toString();
						fileProcessStatusReport.setfailureReasons(failureReason);
						fileProcessStatusReport.setReportEndTimeAsNow();
						fileProcessStatusReport.generateErrorFile();
					}else{
						log.info("File rename succeeded for file: "+file);
						fileProcessStatusReport.setReportEndTimeAsNow();
						fileProcessStatusReport.generateErrorFile();
					}
					
					String emailSubject = "Error occured while persisting/Updating/Retrieving records to/from database";	
					String emailContent = new StringBuilder("There was an error while processing the file from CRIS ").append(file.getName()).toString();
					
					
					
					try{
						// A notification failure is not rethrown. It raises alarm 9004, and
						// handling of this file still ends normally.
						NotificationProcessHelper.invokeEPWFNotificationProcess(emailContent,emailSubject,null);
					}catch(Exception exception){
						log.info("Email notification activity failed");
						// Send Alarm
						AlarmLogger.sendMessage(9004);			}
				}else{
			
				// Invoke validateDetailRecords
				
				PaymentDao paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
				PostingStatusDao postingStatusDao = (PostingStatusDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PostingStatusDao");
				// Validates the detail lines and stores them as posting status rows under the new
				// batch id. A null or empty result means nothing usable was stored.
				List<PostingStatus> detailRecordsPersisted = ValidateCrisFile.validateDetailRecAndPersist(file,batchTransactionId,fileProcessStatusReport);
				
							
				if(detailRecordsPersisted == null || detailRecordsPersisted.isEmpty()){

					log.info("The input file is invalid "+file.getName());
					fileProcessStatusReport.setReportEndTimeAsNow();
					failureReason = new StringBuilder("The input file is invalid ").append(file.getName()).toString();
					fileProcessStatusReport.setfailureReasons(failureReason);
					fileProcessStatusReport.generateErrorFile();
					// Deletes the posting status rows stored for this batch, then marks the batch
					// Failed, passing along the delivery times held on the batch record.
					postingStatusDao.deletePostingStatusRecordsForBatchTxn(batchTransactionId);
					batchTransactionDao.updateBatchTransactionStatus(batchTransactionId,BATCH_STATUS_CD.Failed.name(), "EPWF_APP",crisFileDetails.getBatchDeliveryDttm(),crisFileDetails.getReceiptDeliveryDttm());
					
				}
				else{
				if(detailRecordsPersisted.size()>0)
				{
					log.info("detailRecordsPersisted "+detailRecordsPersisted.size());
					for (PostingStatus persistedRec : detailRecordsPersisted) {
						
				
				// Codes are trimmed here, and every status match below ignores case, so " posted "
				// and "POSTED" take the same path.
				String postingStatusCd = persistedRec.getPostingStatusCd().trim();
				
				log.info("postingStatusCd "+postingStatusCd);
				
				Long paymentId = persistedRec.getPayment_id();
				// The first associated payment of the listed types and statuses is taken as the
				// original. Without one, the record's own payment is looked up by id. If that
				// lookup throws, the record is skipped.
				List<Payment> associatedRecords=paymentDao.getAssociatedPaymentRecords(paymentId,transactionTypes,paymentStatuses);
				// Zero is only a starting value. Each path below either assigns a real id or skips
				// the record with continue.
				Long originalPaymentId = 0L;
				if(associatedRecords.size()>0 && !associatedRecords.isEmpty()){					
					originalPaymentId = associatedRecords.get(0).getPaymentId();
					log.info("original payment id "+originalPaymentId);				
				}
				else{
					//Get record by primary key
					try{
					Payment paymentRec = paymentDao.findEntityById(paymentId);					
						originalPaymentId = paymentRec.getPaymentId();	
						log.info("original payment id "+originalPaymentId);
					}catch (Exception exception){
						AlarmLogger.sendMessage(9001);						
						log.error("Could not retrieve any records for the payment id"+paymentId);
						// A failed lookup writes an error file and resets the bad file name to the
						// bare input name. The loop still moves to the next record, and the batch
						// can still end as Processed.
						fileProcessStatusReport.setBadFileName(file.getName());
						failureReason = new StringBuilder("Could not retrieve any records for the payment id ").append(paymentId)
									.toString();
						fileProcessStatusReport.setfailureReasons(failureReason);
						fileProcessStatusReport.setReportEndTimeAsNow();
						fileProcessStatusReport.generateErrorFile();	
						continue;
					}	
				}
				
				
				// Erred and Pending rows are settled in these two branches: the payment and the
				// posting row each get a matching status. Exceptions are caught per record, so the
				// loop continues. For example, an Erred row sets the original payment to
				// Posting_Error and the row to Failed.
				if(POSTING_STATUS.Erred.name().equalsIgnoreCase(postingStatusCd)){
					try {	
						paymentDao.updatePaymentStatus(originalPaymentId,PAYMENT_STATUS.Posting_Error.name(), "EPWF_APP");
						postingStatusDao.updatePostingRecordStatus(persistedRec.getPostingStatusId(), RECORD_STATUS_CD.Failed.name(),"EPWF_APP");
						
						// Each erred row adds a failure reason naming its posting status id and
						// writes the error file again.
						failureReason = new StringBuilder("Erred record from CRIS for ").append(persistedRec.getPostingStatusId())
						.toString();
						fileProcessStatusReport.setfailureReasons(failureReason);
						fileProcessStatusReport.setReportEndTimeAsNow();
						fileProcessStatusReport.generateErrorFile();
					} catch (Exception e) {
								failureReason = "There was an error while persisting record in database";
								fileProcessStatusReport.setfailureReasons(failureReason);
								log.error("Error occured while persisting/Updating/Retrieving records to/from database"+e);	
								AlarmLogger.sendMessage(9001);	
					}
					
				}
				
				else if(POSTING_STATUS.Pending.name().equalsIgnoreCase(postingStatusCd)){
					try {	
						paymentDao.updatePaymentStatus(originalPaymentId,PAYMENT_STATUS.Posting_Pending.name(), "EPWF_APP");
						postingStatusDao.updatePostingRecordStatus(persistedRec.getPostingStatusId(), RECORD_STATUS_CD.Pending.name(),"EPWF_APP");
						
					} catch (Exception e) {
						failureReason = "There was an error while persisting record in database";
						fileProcessStatusReport.setfailureReasons(failureReason);
						log.error("Error occured while persisting/Updating/Retrieving records to/from database"+e);	
						AlarmLogger.sendMessage(9001);	
					}
				}
				
				
				// Posted uses a separate if rather than else-if. The four status names differ, so
				// at most one of these branches runs for a record.
				if(POSTING_STATUS.Posted.name().equalsIgnoreCase(postingStatusCd)){
					
					try {
						// The event name is a fixed prefix plus the original payment id; for
						// example, id 1234 gives POSTING_RESPONSE_BATCH_1234. The payment is
						// marked Posted only when the trigger reports success, so a false result
						// leaves its status unchanged.
						String eventName="POSTING_RESPONSE_BATCH_"+originalPaymentId;

						Boolean isTriggerSuccess = WaitActivityHelper.triggerWaitActivity(eventName);
							
						if(isTriggerSuccess){								
							paymentDao.updatePaymentStatus(originalPaymentId,PAYMENT_STATUS.Posted.name(), "EPWF_APP");
							log.info("Wait Activity triggered successfully for " + originalPaymentId);
						}else{
							failureReason = new StringBuilder(" Error occured in Triggering wait activity :").append(originalPaymentId).toString();
							fileProcessStatusReport.setfailureReasons(failureReason);
							fileProcessStatusReport.setReportEndTimeAsNow();
							fileProcessStatusReport.generateErrorFile();	
						}
							
					} catch (Exception exc) {
						
						// Send Alarm
						AlarmLogger.sendMessage(9002);	
						failureReason = new StringBuilder(" Error occured in Triggering wait activity :").append(originalPaymentId).toString();
						fileProcessStatusReport.setfailureReasons(failureReason);
						fileProcessStatusReport.setReportEndTimeAsNow();
						fileProcessStatusReport.setSkipReasons(new StringBuilder("Skipping the record as trigger activity failed for payment id ").append(originalPaymentId).toString());
						// On an exception, unlike a false result, a skip reason is recorded and
						// the report is pointed at the .REPORT file before the error file is
						// generated.
						fileProcessStatusReport.setReportFileName(new StringBuilder(fileLoc)
						.append(fileNameOnly).append(".REPORT").toString());
						fileProcessStatusReport.generateErrorFile();
					}
				}
				
				// The refund path loads the record's own payment, not the original. Exceptions in
				// these steps are not caught locally: they reach the outer catch, which ends the
				// loop and marks the batch Failed.
				if(POSTING_STATUS.Refund.name().equalsIgnoreCase(postingStatusCd)){
					
					Payment paymentRec = paymentDao.findEntityById(paymentId);
				
					//Build refund record
					Payment refundRec = buildRefundRecord(paymentRec);
					//insert refund record and get refund_payment_id
					refundRec = paymentDao.createEntity(refundRec);
					log.info("Refund Record Created and refundPaymentId = "+refundRec.getPaymentId());
					// This status is read from the record's own payment before any update, and it
					// decides whether the original payment is moved to Posted.
					String paymentStatusCd = paymentRec.getPaymentStatusCd();
					
					//payment service message record for refund transaction
					buildAndInsertPaymentServiceMsgRecord(persistedRec, refundRec.getPaymentId());
						
					// Compares the captured payment status with the Posted posting status name.
					// When they differ, the original payment is set to Posted before the wait
					// event fires. This is the reverse of the Posted branch, so here a failed
					// trigger leaves the payment already Posted.
					if(!POSTING_STATUS.Posted.name().equalsIgnoreCase(paymentStatusCd)){
				
						//change status of the original payment to Posted		
						paymentRec = paymentDao.updatePaymentStatus(originalPaymentId,PAYMENT_STATUS.Posted.name(),"EPWF_APP");					
						
						// updatePaymentStatus returns the updated payment, which replaces
						// paymentRec here for the log line.
						log.info("Status of original payment after updation is: "+paymentRec.getPaymentStatusCd());								
						
						try{
							 String eventName="POSTING_RESPONSE_BATCH_"+originalPaymentId;
							
								Boolean isTriggerSuccess = WaitActivityHelper.triggerWaitActivity(eventName);
								
								if(isTriggerSuccess){
									log.info("Wait Activity triggered successfully for " +originalPaymentId );
								}else{
									failureReason = new StringBuilder(" Error occured in Triggering wait activity :").append(originalPaymentId)
									.toString();
									fileProcessStatusReport.setfailureReasons(failureReason);
									fileProcessStatusReport.setReportEndTimeAsNow();
									fileProcessStatusReport.generateErrorFile();	
								} 
							
						} catch (Exception exc) {
							// Send Alarm
							AlarmLogger.sendMessage(9002);	
							
							failureReason = new StringBuilder(" Error occured in Triggering wait activity :").append(originalPaymentId).toString();
							fileProcessStatusReport.setfailureReasons(failureReason);
							fileProcessStatusReport.setReportEndTimeAsNow();
							fileProcessStatusReport.setSkipReasons(new StringBuilder("Skipping the record as trigger activity failed for payment id ").append(originalPaymentId).toString());
							fileProcessStatusReport.setReportFileName(new StringBuilder(fileLoc)
							.append(fileNameOnly).append(".REPORT").toString());
							fileProcessStatusReport.generateErrorFile();		
						}
					}	
				}
				
				//Build PaymentServiceMessage record and persist it
				buildAndInsertPaymentServiceMsgRecord(persistedRec, originalPaymentId);
				
				//set status to processed unless already set to Failed or Pending
				if(!POSTING_STATUS.Erred.name().equalsIgnoreCase(postingStatusCd) && !POSTING_STATUS.Pending.name().equalsIgnoreCase(postingStatusCd)){
				// Erred and Pending rows keep the Failed or Pending status set above. Every other
				// row, including one with an unrecognised code, becomes Processed, even when its
				// wait trigger failed.
				postingStatusDao.updatePostingRecordStatus(persistedRec.getPostingStatusId(), RECORD_STATUS_CD.Processed.name(),"EPWF_APP");
				}
				
				// The report totals and the report file are rewritten on every pass of the loop,
				// each time with the full list size as both records read and records loaded, so
				// the last pass leaves the final report. For example, five stored rows give 5 read
				// and 5 loaded, whether or not any row raised an alarm.
				fileProcessStatusReport.setReportEndTimeAsNow();
				fileProcessStatusReport.setNbrOfRecsRead(new Long(detailRecordsPersisted.size()));
				fileProcessStatusReport.setNbrOfSuccessfulRecsLoaded(new Long(detailRecordsPersisted.size()));
				fileProcessStatusReport.setReportFileName(new StringBuilder(fileLoc)
				.append(fileNameOnly).append(".REPORT").toString());
				fileProcessStatusReport.generateReportFile();
				
			} //end for
				
				// Reached only when the loop finishes without an escaping exception. The batch
				// then becomes Processed even if single rows raised alarms or wrote error files.
				batchTransactionDao.updateBatchTransactionStatus(batchTransactionId,BATCH_STATUS_CD.Processed.name(), "EPWF_APP",crisFileDetails.getBatchDeliveryDttm(),crisFileDetails.getReceiptDeliveryDttm());
		
				} //end if
			}// end else
					
				
				} //end else
				
			}catch(Exception exception){
				// Any exception escaping the service lookups, the batch insert or the record loop
				// ends here. An error file is generated, a notification is sent, and a batch row
				// that was created is marked Failed.
				log.error("Error occured in BatchTransactionDao"+exception);
				failureReason = "There was an error while persisting record in database";
				fileProcessStatusReport.setfailureReasons(failureReason);
				fileProcessStatusReport.setReportEndTimeAsNow();
				fileProcessStatusReport.generateErrorFile();
				// batchTransactionId is null when the exception came before a row was inserted. A
				// failure of this status update is itself only logged and alarmed with 9001.
				if(batchTransactionId != null){
					try{
						batchTransactionDao.updateBatchTransactionStatus(batchTransactionId,BATCH_STATUS_CD.Failed.name(), "EPWF_APP",crisFileDetails.getBatchDeliveryDttm(),crisFileDetails.getReceiptDeliveryDttm());
					}catch(Exception e){
						log.error("Error occured while updating batch transaction status"+e);
						AlarmLogger.sendMessage(9001);
					}
				}
				try{
					// As in the rejection branch, a notification failure only raises alarm 9004.
					NotificationProcessHelper.invokeEPWFNotificationProcess(new StringBuilder("There was an error while processing the file from CRIS ").append(file.getName()).toString(),"Error occured while persisting/Updating/Retrieving records to/from database",null);
				}catch(Exception e){
					log.info("Email notification activity failed");
					// Send Alarm
					AlarmLogger.sendMessage(9004);
				}
			}
}
		
		else {
			
			// Follows the same rejection steps as a failed batch insert. Here, though, a
			// successful rename also adds a skip reason and sets the report file name to the
			// .ERROR path.
			log.info("File does not have a valid structure "+file.getName());
			try{
				FileProcessUtil.renameFileRejected(file);
				
			}catch(IOException e){			
				log.error("Error occured while renaming rejected file"+e);		
			}
			boolean renamed = FileProcessUtil.appendFileSuffix(file.getAbsolutePath(),"REJECTED");
			if(!renamed){
				log.error("File rename failed for file: "+file);
				fileProcessStatusReport.setBadFileName(file.getName());
				failureReason = new StringBuilder("File rename failed for file ").append(file.getName())
						.toString();
				fileProcessStatusReport.setfailureReasons(failureReason);
				fileProcessStatusReport.setReportEndTimeAsNow();
				fileProcessStatusReport.generateErrorFile();
			}else{
				log.info("File rename succeeded for file: "+file.getName());
				fileProcessStatusReport.setReportEndTimeAsNow();
				fileProcessStatusReport.setSkipReasons(new StringBuilder("File is not processed as file structure is invalid")
				.append(file.getName()).toString());
				fileProcessStatusReport.setReportFileName(new StringBuilder(fileLoc)
				.append(fileNameOnly).append(".ERROR").toString());
				fileProcessStatusReport.generateErrorFile();
			}
			
			// The subject is read from the Files.Reject.Notification property group under
			// email.subject.badfile, unlike the fixed subject used when the batch insert fails.
			String emailSubject = MiscUtils.getApplicationProperty("Files.Reject.Notification","email.subject.badfile");	
			String emailContent = new StringBuilder("There was an error while processing the file from CRIS ").append(file.getName()).toString();
			
			try{
				NotificationProcessHelper.invokeEPWFNotificationProcess(emailContent,emailSubject,null);
			}catch(Exception exception){
				log.info("Email notification activity failed");
				// Send Alarm
				AlarmLogger.sendMessage(9004);			}
			
			}

}

	
	/**
	 * buildRefundRecord used to build refund record
	 */
	public Payment buildRefundRecord(Payment originalPaymentRec) throws ServiceLocatorException {
		
		// Copies the payer, account, amount, tax, fee and classification fields of the given
		// payment into a new Payment. It then overrides the fields that mark the copy as a refund:
		// transaction type Refund, status Posted, reason ManualRefund, CRIS as input channel and
		// source application, and an associated payment id pointing back at the source. No payment
		// id is set; the caller reads it from the object that createEntity returns.
		log.info("(+) buildRefundRecord()");
		
		Payment refundRec = new Payment();

		// New audit fields are used rather than the source payment's.
		refundRec.setAuditFields(new AuditingFields());

		refundRec.setSecCd(originalPaymentRec.getSecCd());
		refundRec.setInitiatingIp(originalPaymentRec.getInitiatingIp());
		refundRec.setVendorCustomerTypeCd(originalPaymentRec.getVendorCustomerTypeCd());
		refundRec.setConsentMediumCd(originalPaymentRec.getConsentMediumCd());
		refundRec.setInputChannelCd(APPLICATION_CD.CRIS.name());
		refundRec.setPayerFirstName(originalPaymentRec.getPayerFirstName());
		refundRec.setPayerLastName(originalPaymentRec.getPayerLastName());
		refundRec.setMaskedPaymentAcctNo(originalPaymentRec.getMaskedPaymentAcctNo());
		refundRec.setConvenienceFeeAmt(originalPaymentRec.getConvenienceFeeAmt());
		refundRec.setTotalTaxAmt(originalPaymentRec.getTotalTaxAmt());
		refundRec.setPaymentAmt(originalPaymentRec.getPaymentAmt());
		// The processing date here and the posted time below both take the current time, not the
		// source payment's values.
		refundRec.setPaymentProcDt(new Timestamp((new Date()).getTime()));
		refundRec.setSourceSysTransactionId(originalPaymentRec.getSourceSysTransactionId());
		// Links the refund to the payment it reverses.
		refundRec.setAssociatedPaymentId(originalPaymentRec.getPaymentId());
		refundRec.setTransactionTypCd(TRANSACTION_TYPE_CD.Refund.name());
		refundRec.setPaymentMethodCd(originalPaymentRec.getPaymentMethodCd());
		refundRec.setRefundRequestReasonCd("ManualRefund");
		refundRec.setBillingApplicationAccntId(originalPaymentRec.getBillingApplicationAccntId());
		refundRec.setCardLevelVal(originalPaymentRec.getCardLevelVal());
		refundRec.setPaymentProcessMethodCd(originalPaymentRec.getPaymentProcessMethodCd());
		refundRec.setEmailAdrs(originalPaymentRec.getEmailAdrs());
		refundRec.setWalletReferenceVal(originalPaymentRec.getWalletReferenceVal());
		refundRec.setVendorCustomerId(originalPaymentRec.getVendorCustomerId());
		refundRec.setBusinessNm(originalPaymentRec.getBusinessNm());
		refundRec.setFirstNm(originalPaymentRec.getFirstNm());
		refundRec.setLastNm(originalPaymentRec.getLastNm());
		refundRec.setOrderNo(originalPaymentRec.getOrderNo());
		refundRec.setPostedDttm(new Timestamp((new Date()).getTime()) );
		refundRec.setSerialNo(originalPaymentRec.getSerialNo());
		refundRec.setPaymentTypeCd(originalPaymentRec.getPaymentTypeCd());
		refundRec.setBillingApplicationCd(originalPaymentRec.getBillingApplicationCd());
		refundRec.setCardTypeCd(originalPaymentRec.getCardTypeCd());
		refundRec.setDestApplicationCd(originalPaymentRec.getDestApplicationCd());
		// Created and last-modified application codes are copied from the source, while the source
		// application is set to CRIS further down.
		refundRec.setCreatedApplicationCd(originalPaymentRec.getCreatedApplicationCd());
		refundRec.setLastModApplicationCd(originalPaymentRec.getLastModApplicationCd());
		refundRec.setPaymentStatusCd(PAYMENT_STATUS.Posted.name());
		refundRec.setSourceApplicationCd(APPLICATION_CD.CRIS.name());
		refundRec.setPaymentScheduleCd(originalPaymentRec.getPaymentScheduleCd());
		refundRec.setCustomerTypeCd(originalPaymentRec.getCustomerTypeCd());
		refundRec.setStatusReasonCd(originalPaymentRec.getStatusReasonCd());
		refundRec.setProjectCd(originalPaymentRec.getProjectCd());
		refundRec.setTarCd(originalPaymentRec.getTarCd());
		refundRec.setAcctRegionTypeCd(originalPaymentRec.getAcctRegionTypeCd());
		refundRec.setTaxExemptCd(originalPaymentRec.getTaxExemptCd());
		refundRec.setAchAllowedInd(originalPaymentRec.getAchAllowedInd());
		refundRec.setBankAcctTypeCd(originalPaymentRec.getBankAcctTypeCd());
		refundRec.setCardAllowedInd(originalPaymentRec.getCardAllowedInd());
		refundRec.setWalletTypeCd(originalPaymentRec.getWalletTypeCd());
		refundRec.setPaymentVerificationRefVal(originalPaymentRec.getPaymentVerificationRefVal());
		refundRec.setPaymentInstrumentRefVal(originalPaymentRec.getPaymentInstrumentRefVal());		
				
		log.info("(-)buildRefundRecord()");
		
		return refundRec;
	}
	
	
	/**buildAndInsertPaymentServiceMsgRecord used to persist a PaymentServiceMessage record in the payment_service_message table
	 * unless one with the same service status already exists for the payment
	 */
	
	public static Long buildAndInsertPaymentServiceMsgRecord(PostingStatus postingStatusRec, Long paymentId){
		
		// Static helper that the loop calls with the refund payment id and again with the original
		// id. The row's posting status is converted to a service status, and a message is inserted
		// only if no Posting-type message for that payment already carries that status, ignoring
		// case. For example, a Refund row converts to Posted, so an original payment that already
		// has a Posted posting message gets no second one.
		log.info("(+) buildAndInsertPaymentServiceMsgRecord()");
		
		try{	
	
		PaymentDao paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
		
		List<PaymentServiceMessage> existingPSMList = paymentDao.getPaymentServiceMessagesByPaymentAndType(paymentId,SERVICE_TYPE_CD.Posting.name());
		
		
		
		String convertedPostingStatusCd = convertPostingStatus(postingStatusRec.getPostingStatusCd());
		log.info("Converted Posting Status Code "+convertedPostingStatusCd);
		// Starts true; any existing message with the same converted status turns it off, and the
		// loop stops at the first match.
		boolean canRecPersisted = true;
		
			if(existingPSMList!=null){
	          for (PaymentServiceMessage psm : existingPSMList) {
				        if(convertedPostingStatusCd.equalsIgnoreCase(psm.getServiceStatusCd())){
				        	 canRecPersisted = false;
				        	 log.info("The payment id "+paymentId+" is already inserted into Payment Service Message table");
			        		 break;                   	
	        }
	        		
	    	}
		}
					         
			if(canRecPersisted){
			
				//Persist PaymentServiceMessage Record				
				insertPaymentServiceMessage(postingStatusRec,convertedPostingStatusCd,paymentId);
			}
	}catch(Exception exception){
		// Any exception is printed and alarmed with 9001 but not rethrown, so the caller's record
		// loop goes on.
		exception.printStackTrace();
		AlarmLogger.sendMessage(9001);
	}
		log.info("(-) buildAndInsertPaymentServiceMsgRecord()");
		// Returns the posting row's own payment id rather than the paymentId argument; the calls
		// in reactToFile ignore the result.
		return postingStatusRec.getPayment_id();
}

	
	/**
	 * buildBatchTransactionRecord used to build batch transaction record by using input file
	 */

private  BatchTransaction buildBatchTransactionRecord(File crisFile) {


// Describes the incoming file as a batch: its name, a record count from
// FileProcessUtil.getFileRecords, status Inprogress, type PostingResponse, source CRIS,
// destination EPWF, and a receipt time of now. reactToFile inserts it and later passes its
// delivery times to each batch status update.
log.info("(+) buildBatchTransactionRecord()");

	BatchTransaction batchTransactionrecord = new BatchTransaction();
	batchTransactionrecord.setBatchFileNm(crisFile.getName());
	// The count is the size of the record list that FileProcessUtil reads from the file.
	batchTransactionrecord.setBatchRecordCnt(new Long((FileProcessUtil.getFileRecords(crisFile)).size()));
	batchTransactionrecord.setBatchStatusCd(BATCH_STATUS_CD.Inprogress.name());
	batchTransactionrecord.setBatchTransactionTyp(BATCH_TRANSACTION_TYP.PostingResponse.name());
	batchTransactionrecord.setSourceApplicationCd(APPLICATION_CD.CRIS.name());
	batchTransactionrecord.setDestinationApplicationCd(APPLICATION_CD.EPWF.name());
	batchTransactionrecord.setReceiptDeliveryDttm(new Timestamp(Calendar.getInstance().getTimeInMillis()));

	batchTransactionrecord.setAuditFields(new AuditingFields());

log.info("(-) buildBatchTransactionRecord()");	
	return batchTransactionrecord;
}


/**insertPaymentServiceMessage used to persist a PaymentServiceMessage record in the payment_service_message table
 */

private static void insertPaymentServiceMessage(PostingStatus persistedRec,String convertedPostingStatusCd, Long paymentId) {
	
	// Writes one Posting-type service message for the payment, copying the response code and
	// description from the posting row. The request and response times share one timestamp. DAO
	// errors raise alarm 9001 and lookup errors raise alarm 9000; neither is rethrown, so the
	// caller is not told about a failed insert.
	log.info("(+) insertPaymentServiceMessage()");
	
	try {
		// Taken once so that both the request and response times below get the same value.
		Timestamp currentTimestamp = DateUtil.getCurrentTimeStamp();
		PaymentServiceMessageTableDao paymentServMsgTblDao = (PaymentServiceMessageTableDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentServiceMessageTableDao");	
		PaymentServiceMessageTable paymentServMsg = new PaymentServiceMessageTable();							
		paymentServMsg.setPaymentId(paymentId);			
		paymentServMsg.setServiceRequestDttm(currentTimestamp);					
		paymentServMsg.setServiceResponseCd(persistedRec.getPostingResponseCd());			
		paymentServMsg.setServiceResponseDsc(persistedRec.getPostingResponseDsc());		
		paymentServMsg.setServiceResponseDttm(currentTimestamp);				
		paymentServMsg.setServiceStatusCd(convertedPostingStatusCd);		
		paymentServMsg.setServiceTypeCd(SERVICE_TYPE_CD.Posting.name());		
		paymentServMsg.setAuditFields(new AuditingFields());					
		paymentServMsgTblDao.createEntity(paymentServMsg);												
	} catch (EPWFDAOException e) {
		log.error("Error occured while persisting/Updating/Retrieving records to/from database"+e);	
		// Send Alarm
		AlarmLogger.sendMessage(9001);
	} catch (ServiceLocatorException exception) {
		// Send Alarm 
		log.error("Service Locator Exception"+exception);
		AlarmLogger.sendMessage(9000);
	}
	
	log.info("(-) insertPaymentServiceMessage()");
}


/**convertPostingStatus used to convert the posting status of the detail record to service status
 */
private static String convertPostingStatus(String postingStatusCd) {
	
	// Maps a posting status to a service status after trimming and ignoring case: Pending to
	// Posting_Pending, Erred to Posting_Error, and both Posted and Refund to Posted. Any other
	// code gives null, and a null input throws on the trim.
	log.info("(+) convertPostingStatus()");
	
	String serviceStatusCd = null;
	
	if(POSTING_STATUS.Pending.name().equalsIgnoreCase(postingStatusCd.trim()))
		serviceStatusCd = SERVICE_STATUS_CD.Posting_Pending.name();
	else if (POSTING_STATUS.Erred.name().equalsIgnoreCase(postingStatusCd.trim()))
		serviceStatusCd = SERVICE_STATUS_CD.Posting_Error.name();
	else if (POSTING_STATUS.Posted.name().equalsIgnoreCase(postingStatusCd.trim()))
		serviceStatusCd = SERVICE_STATUS_CD.Posted.name();	
	else if (POSTING_STATUS.Refund.name().equalsIgnoreCase(postingStatusCd.trim()))
		serviceStatusCd = SERVICE_STATUS_CD.Posted.name();	
	
	log.info("(-) convertPostingStatus()");
	return serviceStatusCd;	
}


}
