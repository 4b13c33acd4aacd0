/*
 * Takes the earliest Loaded chargeback/reversal settlement batch and marks it Inprogress. For each
 * Pending staging vendor record it builds a new Payment copied from the payment that record
 * references, persists it, adds a payment service message row, launches notes and notifications,
 * and marks the record Ignore or Processed. The run stops with an alarm if a batch of this type is
 * already Inprogress or none is Loaded. A report file is written as the job proceeds. The DAOs,
 * batchTransaction and wrtr are instance fields set in execute and read by the two helpers, so the
 * helpers only work after execute has set them.
 */
package com.minozo.epwf.timers.quartz;

import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFProcessDef;
import com.minozo.epwf.common.constants.EPWFVendorConstants;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.DateUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.utils.NotificationProcessHelper;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.BatchTransaction;
import com.minozo.epwf.model.Payment;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Job that processes SpeedPay chargeback and reversal settlement records of a loaded batch
 * and writes a report file.
 */
@Deprecated
public class SPChgbkAndReversalRecordsQuartzJob implements Job {

	/**
	 * Static logger for class.
	 */
	private static Log log = LogFactory.getLog(SPChgbkAndReversalRecordsQuartzJob.class);

	/**
	 * Looked up at the start of execute; buildPaymentRecord and createPSMRecord depend on
	 * paymentDao and paymentServiceMessageTableDao being set by then.
	 */
	BatchTransactionDao batchTransactionDao = null;
	/**
	 * Still null if a failure happens before a Loaded batch is picked, which is why the outer
	 * catch blocks test it before reading its id.
	 */
	BatchTransaction batchTransaction = null;
	PaymentServiceMessageTableDao paymentServiceMessageTableDao = null;
	PaymentDao paymentDao = null;
	/**
	 * Opened only once a batch is found; createPSMRecord writes its error lines here, so it must
	 * not run before the file is opened.
	 */
	BufferedWriter wrtr = null;
   
	@Override
	public void execute(JobExecutionContext arg0) throws JobExecutionException {
		log.info("(+)SPChgbkAndReversalRecordsQuartzJob.execute()");
		
		try {
			// A lookup failure here, or at the later StageVendorTransactionDAO lookup, is handled
			// by the ServiceLocatorException catch, which raises alarm 9000.
			batchTransactionDao = (BatchTransactionDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.BatchTransactionDao");
			paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			paymentServiceMessageTableDao = (PaymentServiceMessageTableDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentServiceMessageTableDao");
			
			//Check to see if there are any batch payment records in InProgress status. 
			List<String> batchStatuses = new ArrayList<String>();
			// The list starts with Inprogress only and is reused later, when Loaded is added for
			// the end-of-run check.
			batchStatuses.add(EPWFReferenceDataConstants.BATCH_STATUS_CD.Inprogress.name());
			// Any batch of this type already Inprogress blocks the run, so two batches are never
			// processed side by side by this job.
			List<BatchTransaction> batchTransactionList = batchTransactionDao.getBatchTransactionbyTrxStatusandType(batchStatuses, EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP.SPChgbkAndReversFile.toString());
			//If yes, sends an ALARM and the following code will not be executed.
			if(batchTransactionList.size() > 0){
				log.info("A SP ChargeBack & Reversal Settlement batch is in InProgress status. Suspending the current run of SPChgbkAndReversalRecordsQuartzJob.");
				AlarmLogger.sendEmailandLogAlarm("", EPWFProcessDef.BatchProcesses.SPChbkAndReversalSettlementRecordsProcessing.toString(), "A SP ChargeBack & Reversal Settlement batch is in InProgress Status." , "A SP ChargeBack & Reversal Settlement batch is in InProgress status. Suspending the current run of SPChgbkAndReversalRecordsQuartzJob.", 6026);
			}
			else{
				
			//Otherwise pick the earliest batch in Loaded status
				batchTransaction = batchTransactionDao.getEarliestPendingBatchRecordByTxnTypeStatus(EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP.SPChgbkAndReversFile.toString(), EPWFReferenceDataConstants.BATCH_STATUS_CD.Loaded.toString());

			// A null result means no Loaded batch of this type exists, which raises alarm 6027 and
			// ends the run.
			if (batchTransaction == null) {
				log.info("No SP ChargeBack & Reversal Settlement batches are in Loaded status. Suspending the current run of SPChgbkAndReversalRecordsQuartzJob.");
				AlarmLogger.sendEmailandLogAlarm("", EPWFProcessDef.BatchProcesses.SPChbkAndReversalSettlementRecordsProcessing.toString(), "No SP ChargeBack & Reversal Settlement batches are in Loaded status." , "No SP ChargeBack & Reversal Settlement batches are in Loaded status. Suspending the current run of SPChgbkAndReversalRecordsQuartzJob.", 6027);
			}else{	
					try{
							
     			// The location is joined directly to the file name, so the property value has to
     			// end with a path separator.
     			String spChbkAndReversalSettRecProcReportLoc = MiscUtils.getApplicationProperty("SPChbkAndReversalSettlementFileDetails", "ReportFileLocation");
    			 
    			// dateFormat gives a 14-digit timestamp for the file name; fmt gives a bracketed,
    			// readable time with zone for the report lines.
    			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    			SimpleDateFormat fmt = new SimpleDateFormat("[yyyy/MM/dd HH:mm:ss z]");
    			Calendar cal = Calendar.getInstance(); 
    				  
    			String currTime = dateFormat.format(cal.getTime());
    			
    			// The name is location + batch file name + "_" + 14-digit timestamp + ".REPORT".
    			String reportFileName = spChbkAndReversalSettRecProcReportLoc + batchTransaction.getBatchFileNm() + "_" + currTime +".REPORT";
    					
    			// FileWriter replaces any existing file of that name; an IOException here goes to
    			// the IOException handler.
    			wrtr =  new BufferedWriter(new FileWriter(new File(reportFileName)));
    			wrtr.newLine();
    			wrtr.write("===================================================================");
    			wrtr.newLine();
    			wrtr.write("Report for the process SPChgbkAndReversalRecordsQuartzJob started at "+ fmt.format(Calendar.getInstance().getTime()));
    			wrtr.newLine();
    			wrtr.write("FileName: " + batchTransaction.getBatchFileNm());
    			wrtr.newLine();
    			wrtr.write("BatchTransactionId=" + batchTransaction.getBatchTransactionId());
    			wrtr.newLine();
    			wrtr.write("=========================================================================");
    			wrtr.newLine();

				//Update the Status of batch record to Inprogress
				batchTransaction.setBatchStatusCd(EPWFReferenceDataConstants.BATCH_STATUS_CD.Inprogress.toString());
				// The batch is saved as Inprogress before any record is touched, so a later run's
				// check at the top finds it and suspends.
				batchTransactionDao.merge(batchTransaction);
					
    			//Fetch the pending Stage Vendor Transaction records for the given file
    			
    	 		StageVendorTransactionDAO stageVendorTransactionDao = (StageVendorTransactionDAO) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.StageVendorTransactionDAO");
				// Only Pending records are fetched, so records left Pending by a failed earlier
				// attempt are picked up again on a later batch run.
				List<StageVendorTransaction> stageVendorTransRecsList = stageVendorTransactionDao.getStageVendorTransRecsByBatchIdAndRecStatus(batchTransaction.getBatchTransactionId(),EPWFReferenceDataConstants.RECORD_STATUS_CD.Pending.name());	
				
				 //Process each pending record
				for (StageVendorTransaction stageVendorTransactionRec : stageVendorTransRecsList) { 
					// Declared outside the try so the catch can log the id; it is still null if
					// the failure happens before createCompletePayment returns.
					Long newPaymentID = null;
					Payment newPaymentRec = null;					
					try {										
						//Build a new payment record and persist into the PaymentTable.
						newPaymentRec = buildPaymentRecord(stageVendorTransactionRec);
						newPaymentID = paymentDao.createCompletePayment(newPaymentRec);
						
						//Create a new PSM record
						
						createPSMRecord(stageVendorTransactionRec, newPaymentID);
						
						
						//Launch the subprocess to trigger notes and notifications
						NotificationProcessHelper.launchNotesAndNotificationsSubProcess(newPaymentID.toString(), newPaymentRec.getPaymentStatusCd());
				
				
						  // The billing application code is copied from the original payment; ENS
						  // records become Ignore and all others Processed, and both count as done
						  // for the final Pending check.
						  if(newPaymentRec.getBillingApplicationCd().equalsIgnoreCase(EPWFReferenceDataConstants.Billing_App_Cd.ENS.name())){
								//update the Staging Vendor Transaction Record Status to ENS - IGNORED
								stageVendorTransactionDao.updateStageVendorRecordStatus(stageVendorTransactionRec.getStageVendorTranId(), EPWFReferenceDataConstants.RECORD_STATUS_CD.Ignore.name(), "EPWF_APP", 0L);
								
						  }else{
							//update the Staging Vendor Transaction Record Status to PROCESSED
								stageVendorTransactionDao.updateStageVendorRecordStatus(stageVendorTransactionRec.getStageVendorTranId(), EPWFReferenceDataConstants.RECORD_STATUS_CD.Processed.name(), "EPWF_APP", 0L);				
						  }					  
					} 
					
					catch (Exception e) {
						// This catch keeps the loop going. But if the report write inside it
						// throws IOException, that escapes the loop to the IOException handler,
						// and the batch stays Inprogress.
						log.error("Exception Occured while Updating/Creating DB Records for the paymentID :" +newPaymentID);
						MiscUtils.printStackTraceToString(e);						
						wrtr.write("Exception Occured while Updating/Creating DB Records for the paymentID :" +newPaymentID);
						wrtr.newLine();
						wrtr.newLine();
						//On any exception just continue with the next record, i.e. this record is left in Pending status.
					}	
				} //end of for loop
				
				//Check whether any records are still pending for the batch id.
			    //If there are Pending records, then send an alarm.
				List<String> recStatuses = new ArrayList<String>();
				// Only Pending is checked, so Ignore and Processed records both let the batch
				// finish.
				recStatuses.add(EPWFReferenceDataConstants.RECORD_STATUS_CD.Pending.name());
				List<StageVendorTransaction> pendingStageVendorTransRecsLists = stageVendorTransactionDao.getStageVendorTransRecsByBatchIdAndMultipleRecStatuses(batchTransaction.getBatchTransactionId(),recStatuses);
				// If any record is still Pending, the batch keeps its Inprogress status. Later
				// runs then stop at the Inprogress check with alarm 6026 until that status is
				// changed elsewhere.
				if(pendingStageVendorTransRecsLists!=null && pendingStageVendorTransRecsLists.size()>0){
					AlarmLogger.sendEmailandLogAlarm("", EPWFProcessDef.BatchProcesses.SPChbkAndReversalSettlementRecordsProcessing.toString(), "SPChgbkAndReversalRecordsQuartzJob completed. But few records are not in Processed Status" , "SPChgbkAndReversalRecordsQuartzJob completed. But few records are not in Processed Status", 6028);
					wrtr.write("SPChgbkAndReversalRecordsQuartzJob completed. But few records are not in Processed Status");
					wrtr.newLine();
					wrtr.newLine();
					wrtr.write("Report for the process SPPayAndRefundRecordsQuartzJob ended at "+ fmt.format(Calendar.getInstance().getTime()));
					wrtr.newLine();
					wrtr.flush();
				}
				else{ //If there are no records in pending status
					//Update the Status of batch record to Processed
					batchTransaction.setBatchStatusCd(EPWFReferenceDataConstants.BATCH_STATUS_CD.Processed.toString());
		    		batchTransactionDao.merge(batchTransaction);
									
					wrtr.write("Report for the process SPChgbkAndReversalRecordsQuartzJob ended at "+ fmt.format(Calendar.getInstance().getTime()));
					wrtr.newLine();
			 		wrtr.flush();

					//If there are other pending batches, a different alarm is sent
					batchStatuses.add(EPWFReferenceDataConstants.BATCH_STATUS_CD.Loaded.name());
					batchTransactionList = batchTransactionDao.getBatchTransactionbyTrxStatusandType(batchStatuses, EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP.SPChgbkAndReversFile.toString());
					if(batchTransactionList!=null && batchTransactionList.size()>0){
						log.info("A SP ChargeBack & Reversal Settlement batch is in InProgress/Loaded status. ");
						AlarmLogger.sendEmailandLogAlarm("", EPWFProcessDef.BatchProcesses.SPChbkAndReversalSettlementRecordsProcessing.toString(), "A SP ChargeBack & Reversal Settlement batch is in InProgress/Loaded Status." , "A SP ChargeBack & Reversal Settlement batch is in InProgress status. ", 6026);

					}			
					}	
				 }					
					catch(IOException e){
						log.error("Error occured while writing the SP ChargeBack & Reversal Settlement report", e);
						AlarmLogger.sendEmailandLogAlarm(batchTransaction.getBatchTransactionId().toString(), EPWFProcessDef.BatchProcesses.SPChbkAndReversalSettlementRecordsProcessing.toString(), "Caught IOException: \n"+e ,
								"SP CHARGEBACK AND REVERSAL SETTLEMENT PROC FAILURE - IOException", 9001);
					}

					finally{
						// The writer is closed whether processing finished or failed; a failure to
						// close is only printed.
						try{
							wrtr.close();
						}
						catch(Exception e){
							e.printStackTrace();;
						}
					}

			    }				
			 }
		}
	 catch (ServiceLocatorException e) {
			log.error("Service Locator Exception", e);
		 	//Sending an email alarm 
	 	
		 	AlarmLogger.sendEmailandLogAlarm(batchTransaction != null ? batchTransaction.getBatchTransactionId().toString() : "", EPWFProcessDef.BatchProcesses.SPChbkAndReversalSettlementRecordsProcessing.toString(), "Caught ServiceLocatorException: \n"+e , 
				 "SP ChargeBack & Reversal SETTLEMENT PROC FAILURE - ServiceLocatorException", 9000);
	}
	catch(EPWFDAOException e) {
		log.error("Error occured while persisting/Updating/Retrieving records to/from database", e);
		//Sending email Alarm to  recipient
		AlarmLogger.sendEmailandLogAlarm(batchTransaction != null ? batchTransaction.getBatchTransactionId().toString() : "", EPWFProcessDef.BatchProcesses.SPChbkAndReversalSettlementRecordsProcessing.toString(), "Caught EPWFDAOException: \n"+e ,
				"SP CHARGEBACK AND REVERSAL SETTLEMENT PROC FAILURE - EPWFDAOException", 9001);
	}
		log.info("(-)SPChgbkAndReversalRecordsQuartzJob.execute()");
	}
	

	/**
	 * The new payment copies most fields from the original payment found by the staging record's
	 * paymentId. Amount and processing date come from the staging record, and associatedPaymentId
	 * links back to the original. Status is always Settlement_Completed and vendor always
	 * SPEEDPAY.
	 */
	private Payment buildPaymentRecord(StageVendorTransaction stageTransRec) throws IOException, EPWFDAOException{
		log.info("(+) buildPaymentRecord()");
		Payment paymentRecord = new Payment();
		
		Payment originalPaymentRec = paymentDao.findEntityById(stageTransRec.getPaymentId());
		
		paymentRecord.setSourceSysTransactionId(originalPaymentRec.getSourceSysTransactionId());
		// The amount is the staging record's, not the original payment's, so a partial chargeback
		// keeps its own value.
		paymentRecord.setPaymentAmt(stageTransRec.getPaymentAmt());
		paymentRecord.setPaymentProcDt(stageTransRec.getDepositDate());
		paymentRecord.setInitiatingIp(originalPaymentRec.getInitiatingIp());
		paymentRecord.setAssociatedPaymentId(stageTransRec.getPaymentId());
		paymentRecord.setTotalTaxAmt(originalPaymentRec.getTotalTaxAmt());
		paymentRecord.setConvenienceFeeAmt(originalPaymentRec.getConvenienceFeeAmt());
		paymentRecord.setMaskedPaymentAcctNo(originalPaymentRec.getMaskedPaymentAcctNo());
		paymentRecord.setPayerFirstName(originalPaymentRec.getPayerFirstName());
		paymentRecord.setPayerLastName(originalPaymentRec.getPayerLastName());
		paymentRecord.setCardLevelVal(originalPaymentRec.getCardLevelVal());
		paymentRecord.setEmailAdrs(originalPaymentRec.getEmailAdrs());
		paymentRecord.setWalletReferenceVal(originalPaymentRec.getWalletReferenceVal());
		paymentRecord.setSecCd(originalPaymentRec.getSecCd());
		paymentRecord.setVendorCustomerId(originalPaymentRec.getVendorCustomerId());
		paymentRecord.setBillingApplicationAccntId(originalPaymentRec.getBillingApplicationAccntId());
		paymentRecord.setBusinessNm(originalPaymentRec.getBusinessNm());
		paymentRecord.setFirstNm(originalPaymentRec.getFirstNm());
		paymentRecord.setLastNm(originalPaymentRec.getLastNm());
		paymentRecord.setOrderNo(originalPaymentRec.getOrderNo());
		paymentRecord.setPostedDttm(originalPaymentRec.getPostedDttm());
		paymentRecord.setSerialNo(originalPaymentRec.getSerialNo());
		paymentRecord.setPaymentTypeCd(originalPaymentRec.getPaymentTypeCd());
		paymentRecord.setBillingApplicationCd(originalPaymentRec.getBillingApplicationCd());
		

	    // Case-insensitive match: vendor type B becomes Chargeback and R becomes
	    // ChargebackReversal; any other code leaves the transaction type unset.
	    if(EPWFVendorConstants.VENDOR_TRANSACTION_TYPE.B.name().equalsIgnoreCase(stageTransRec.getTransactionTypCd()))
		{
			paymentRecord.setTransactionTypCd(EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Chargeback.name());
		}
		else if(EPWFVendorConstants.VENDOR_TRANSACTION_TYPE.R.name().equalsIgnoreCase(stageTransRec.getTransactionTypCd()))
		{
			paymentRecord.setTransactionTypCd(EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.ChargebackReversal.name());
		}
	

		paymentRecord.setCardTypeCd(originalPaymentRec.getCardTypeCd());
		paymentRecord.setDestApplicationCd(originalPaymentRec.getDestApplicationCd());
		paymentRecord.setCreatedApplicationCd(originalPaymentRec.getCreatedApplicationCd());
		paymentRecord.setLastModApplicationCd(originalPaymentRec.getLastModApplicationCd());
		paymentRecord.setPaymentStatusCd(EPWFReferenceDataConstants.PAYMENT_STATUS.Settlement_Completed.name());
		paymentRecord.setSourceApplicationCd(originalPaymentRec.getSourceApplicationCd());
		paymentRecord.setPaymentMethodCd(originalPaymentRec.getPaymentMethodCd());
		paymentRecord.setPaymentScheduleCd(originalPaymentRec.getPaymentScheduleCd());
		paymentRecord.setConsentMediumCd(originalPaymentRec.getConsentMediumCd());
		paymentRecord.setInputChannelCd(originalPaymentRec.getInputChannelCd());
		paymentRecord.setVendorCustomerTypeCd(originalPaymentRec.getVendorCustomerTypeCd());
		paymentRecord.setStatusReasonCd(originalPaymentRec.getStatusReasonCd());
		paymentRecord.setRefundRequestReasonCd(originalPaymentRec.getRefundRequestReasonCd());
		paymentRecord.setProjectCd(originalPaymentRec.getProjectCd());
		paymentRecord.setCustomerTypeCd(originalPaymentRec.getCustomerTypeCd());
		paymentRecord.setAcctRegionTypeCd(originalPaymentRec.getAcctRegionTypeCd());
		paymentRecord.setTarCd(originalPaymentRec.getTarCd());
		paymentRecord.setTaxExemptCd(originalPaymentRec.getTaxExemptCd());
		paymentRecord.setAchAllowedInd(originalPaymentRec.getAchAllowedInd());
		paymentRecord.setBankAcctTypeCd(originalPaymentRec.getBankAcctTypeCd());
		paymentRecord.setPaymentProcessMethodCd(originalPaymentRec.getPaymentProcessMethodCd());
		paymentRecord.setCardAllowedInd(originalPaymentRec.getCardAllowedInd());
		paymentRecord.setWalletTypeCd(originalPaymentRec.getWalletTypeCd());
		paymentRecord.setPaymentVerificationRefVal(originalPaymentRec.getPaymentVerificationRefVal());
		paymentRecord.setPaymentInstrumentRefVal(originalPaymentRec.getPaymentInstrumentRefVal());
		paymentRecord.setVendorCd(EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.SPEEDPAY.name());
		// Copied only when present, so a null vendor payment id leaves the new record's default in
		// place.
		if(originalPaymentRec.getVendorPaymentId()!=null){
			paymentRecord.setVendorPaymentId(originalPaymentRec.getVendorPaymentId());
		}
		
		// A fresh, empty AuditingFields object is attached to the new payment.
		AuditingFields auditFields = new AuditingFields();
		paymentRecord.setAuditFields(auditFields);
		log.info("(-) buildPaymentRecord()");
		return paymentRecord;
	}
	
	/**
	 * Writes one service message row per staging record, tied to the new payment id and filled
	 * from the staging record's processor reference, code, response code and description. Any
	 * failure propagates to the per-record catch in execute.
	 */
	private void createPSMRecord(StageVendorTransaction stageTransRec, Long paymentID) throws IOException,EPWFDAOException{
		log.info("(+) createPSMRecord()");		
		PaymentServiceMessageTable psmRec = new PaymentServiceMessageTable();		
		
		// getVendorTranId must not be null here; a null id throws before anything is persisted,
		// and the record stays Pending.
		psmRec.setServiceTransactionId(stageTransRec.getVendorTranId().toString());
		// The request and response times come from two separate calls, so they may differ
		// slightly.
		psmRec.setServiceRequestDttm(DateUtil.getCurrentTimeStamp());
		psmRec.setServiceStatusCd(EPWFReferenceDataConstants.SERVICE_STATUS_CD.Settlement_Completed.name());
		psmRec.setServiceResponseDttm(DateUtil.getCurrentTimeStamp());
		psmRec.setPaymentId(paymentID);
		psmRec.setPaymentProcessorReferenceNo(stageTransRec.getPaymentProcessorReferenceNo());
		psmRec.setServiceTypeCd(EPWFReferenceDataConstants.SERVICE_TYPE_CD.Settlement.name());
		psmRec.setPaymentProcessorCd(stageTransRec.getPaymentProcessorCd());
		psmRec.setServiceResponseCd(stageTransRec.getPaymentProcessorResponseCd());
		psmRec.setServiceResponseDsc(stageTransRec.getPaymentProcessorRespDesc());

		AuditingFields auditFields = new AuditingFields();
		psmRec.setAuditFields(auditFields);
		
		try{
			//persist the record in PaymentServiceMessage Table 
			paymentServiceMessageTableDao.createEntity(psmRec);
		}
		catch(EPWFDAOException e){
			// The failure is logged with the row contents and written to the report, then rethrown
			// so the caller's catch also records it.
			log.error("Exception Occured while inserting record into Payment Service Message Table : " + psmRec.toString());
			// If this write fails, an IOException replaces the DAO exception, and in execute the
			// per-record catch still handles it.
			wrtr.write("Exception Occured while inserting record into Payment Service Message Table : " + psmRec.toString());
			wrtr.newLine();
			wrtr.newLine();
			throw e;
		}
		
		log.info("(-) createPSMRecord()");
		
	}
}
