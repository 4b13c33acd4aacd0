/*
 * Builds one posting batch for ENS from payments in Settlement_Completed status. processBatch
 * creates an Inprogress batch transaction record, fetches the matching payments, links each
 * payment to the batch through a membership row and starts an ENSPostingSubProcess workflow for
 * it, then totals the amounts and merges the record as Sent with the payment count. When no
 * payments are found the record is merged as Processed with a count of zero and an email is sent.
 * Errors are reported by email or alarm rather than thrown, so a failure after creation leaves the
 * record in its last merged status.
 */
package com.minozo.epwf.batch.posting;

import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFProcessDef;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.BatchMemebership;
import com.minozo.epwf.model.BatchTransaction;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.services.dao.BatchTransactionDao;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.timers.quartz.ENSPostPaymentQuartzJob;
import com.minozo.epwf.xmlSchema.DestinationApplicationIdDocument;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.services.process.ProcessManager;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ENSPostPaymentProcessor {
	private static Log logger = LogFactory.getLog(ENSPostPaymentProcessor.class);

	public void processBatch(){

		BatchTransaction batchTransactionRec = null;
		Double aggregatedTransactionAmt = 0.00;
		BatchMemebership batchMemebership = null;		
		List<Payment> pmtList  = new ArrayList<Payment>();
		Long batchTransId = null;
		try {
					
			//Start Batch transaction record
			batchTransactionRec = createBatchTransactionRecord(EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP.PostingRequest.toString());
			
			// This id comes from the entity returned by createEntity, and the membership rows
			// below are attached to it.
			batchTransId = batchTransactionRec.getBatchTransactionId();
			logger.info("batchTransactionId : " + batchTransId);
			// Both DAOs are looked up once and reused for every payment in the loop.
			PaymentDao paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			BatchTransactionDao batchTransactionDao = (BatchTransactionDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.BatchTransactionDao");
			
			//get list of payment records in status Settlement_Completed
			pmtList = paymentDao.getAllPaymentsByStatusandDestnAppl(EPWFReferenceDataConstants.PAYMENT_STATUS.Settlement_Completed.toString(),DestinationApplicationIdDocument.DestinationApplicationId.ENJ.toString(),null);
			
			
			//for each record in group
			if(pmtList!=null && !pmtList.isEmpty() )	{
				
				logger.info("batchTransactionId:" + batchTransactionRec.getBatchTransactionId() );	
				logger.info("Number of Payments : " + pmtList.size());
				
				//for each payment master request id, 
				for(Payment pmt :pmtList){	
					//Associate payment master requestId with batch record.			 
					batchMemebership = new BatchMemebership();
					batchMemebership.setPaymentId(pmt.getPaymentId());
					batchMemebership.setAuditFields(new AuditingFields());					
					// The membership row is created before the sub-process launch, so a payment
					// whose launch fails stays linked to the batch and is still counted; launch
					// errors are caught inside callENSPostingSubprocessAsynchronously and the loop
					// goes on.
					batchTransactionDao.creatBatchMembershipForBatchTransaction(batchTransactionRec.getBatchTransactionId(), batchMemebership);
					//start ENSPostingProcess				
					callENSPostingSubprocessAsynchronously(pmt.getPaymentId());
				}
			
				//update batch transaction record status to "Sent" and update batch transaction amount.
				aggregatedTransactionAmt = calculateAggregatedTransactionAmt(pmtList);
				// The count is the full list size, including payments whose launch failed, and the
				// Sent status also stamps the delivery time inside mergeBatchTransactionRecord.
				mergeBatchTransactionRecord(batchTransactionRec, aggregatedTransactionAmt,pmtList.size(),EPWFReferenceDataConstants.BATCH_STATUS_CD.Sent.name());
				
			}
			else {
				//if there are no records in Settlement_Completed status, update batch record status to Processed and exit job
				batchTransactionRec.setBatchStatusCd(EPWFReferenceDataConstants.BATCH_STATUS_CD.Processed.name());
				// This branch updates status, count and audit fields inline instead of calling
				// mergeBatchTransactionRecord, so no aggregated amount or delivery time is set.
				batchTransactionRec.setBatchRecordCnt(new Long(0));
				AuditingFields audit = batchTransactionRec.getAuditFields();
				audit.setLastUpdatedBy("EPWF_APP");
				audit.setLastUpdateDate( new Timestamp(Calendar.getInstance().getTimeInMillis()));
				batchTransactionRec.setAuditFields(audit);
				batchTransactionDao.merge(batchTransactionRec);
				logger.info("There are no records in Settlement_Completed status. Exiting job.");
				// An alert email is sent for a run that found no payments.
				AlarmLogger.sendEmail(null, EPWFProcessDef.BatchProcesses.ENSPostPayment.toString(), "No payments found in \"Settlement_Completed\" status to process",
						EPWFProcessDef.BatchProcesses.ENSPostPayment.toString()+" Failed !!! ");
			}
		   	
		       }
			   catch (EPWFDAOException e) {
				   // Alarm code 9001 is paired with DAO failures and 9000 with service lookup
				   // failures below; any other exception gets an email only.
				   logger.error("Exception caught while processing the ENSPostPayment Batch" + "in the DAO class ",e);
				   AlarmLogger.sendEmailandLogAlarm(null, EPWFProcessDef.BatchProcesses.ENSPostPayment.toString(),
				    new StringBuilder("Caught EPWFDAOException: \n").append(e.getMessage()).toString(),
				"ENS Post Payment Batch FAILURE - EPWFDAOException and batch process dicontinued",9001);		
			   }
			   catch(ServiceLocatorException e){
				   logger.error("ServiceLocatorException caught while processing the ENSPostPayment Batch"+ "while getting instance of Service Locator ",e);
				   AlarmLogger.sendEmailandLogAlarm(null, EPWFProcessDef.BatchProcesses.ENSPostPayment.toString(),
					"Caught ServiceLocatorException: \n" + e.getMessage(),
					"ENS Post Payment Batch FAILURE - ServiceLocatorException and batch process dicontinued",9000);			 
			   }
			   catch(Exception e)
			   {
			 
				logger.error("Exception caught while processing the ENSPostPayment Batch - ",e);
	    	    AlarmLogger.sendEmail(null, EPWFProcessDef.BatchProcesses.ENSPostPayment.toString(),
	    	    "Exception caught while processing the ENSPostPayment Batch - \n"+e.getMessage(),
	    	    "ENSPostPaymentBatch FAILURE - Exception while processing the ENSPostPaymentBatch");	

			   } 
					
	}
	
	
	/** createBatchTransactionRecord
	 	Create new batch transaction record for the group
		Establish the following:
		Batch Status to "Inprogress"
		Batch Transaction type to batchTransTyp
	        Source Application ID to "EPWF"
		Destination Application to "ENS"			
		@param batchTransTyp
		@return batchTransactionRec
		**/

		BatchTransaction createBatchTransactionRecord(String batchTransTyp)throws ServiceLocatorException, EPWFDAOException
		{
			logger.info("(+) ENSPostPaymentQuartzJob: createBatchTransactionRecord()");
			BatchTransactionDao batchTransactionDao = (BatchTransactionDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.BatchTransactionDao");
			
			// The sequence number is generated per transaction type by the DAO before the entity
			// is built.
			Long seqNum = batchTransactionDao.generateBatchTransactionSeqNumber(batchTransTyp);
			BatchTransaction batchTransactionRec = new BatchTransaction();
			batchTransactionRec.setBatchTransactionSeqNo(seqNum);
			batchTransactionRec.setBatchTransactionTyp(batchTransTyp);
			batchTransactionRec.setBatchStatusCd(EPWFReferenceDataConstants.BATCH_STATUS_CD.Inprogress.name());
			batchTransactionRec.setSourceApplicationCd(EPWFReferenceDataConstants.APPLICATION_CD.EPWF.name());
			batchTransactionRec.setDestinationApplicationCd(EPWFReferenceDataConstants.Billing_App_Cd.ENS.toString());
				
			// Audit fields start empty here; later merges fill in the last-updated user and date.
			AuditingFields auditFields = new AuditingFields();
			batchTransactionRec.setAuditFields(auditFields);
			// The reference is replaced by the entity createEntity returns, so the caller gets the
			// persisted record whose id processBatch reads.
			batchTransactionRec = batchTransactionDao.createEntity(batchTransactionRec);

			logger.info("(-) ENSPostPaymentQuartzJob: createBatchTransactionRecord() ");
			return batchTransactionRec;
		}

		/** calculateAggregatedTransactionAmt
		*
		*All payments in a batch group are now added together to establish 
		*a batch group total amount.
		*
		*@param pmtList
		*@return the total amount
		**/
		public Double  calculateAggregatedTransactionAmt(List<Payment> pmtList ) throws Exception{

			logger.info("(+)ENSPostPaymentQuartzJob :  calculateAggregatedTransactionAmt()");
			BigDecimal totalAmt = new BigDecimal(0.0);
			try{
			// Each payment adds its payment amount, convenience fee and tax, rounding the running
			// total to two places half-up after every addition; for example 100.10, 2.50 and 0.75
			// give 103.35. If any step throws, the error is logged and the partial total reached
			// so far is returned.
			for(Payment p:pmtList){
					totalAmt = totalAmt.add(new BigDecimal(p.getPaymentAmt())).setScale(2, BigDecimal.ROUND_HALF_UP)
							.add(new BigDecimal(p.getConvenienceFeeAmt())).setScale(2, BigDecimal.ROUND_HALF_UP)
							.add(new BigDecimal(p.getTotalTaxAmt())).setScale(2, BigDecimal.ROUND_HALF_UP);
				}
			}
			catch(Exception e){		logger.info("Exception Occured while finding aggregated amount : " ,e);
		            
			}
			logger.info("(-)ENSPostPaymentQuartzJob : calculateAggregatedTransactionAmt() :" + totalAmt );
						
			return totalAmt.doubleValue();
		}
		
		/** mergeBatchTransactionRecord
		*
		* Update the batch record as follows:
		* Update record count, aggregate amount, status and audit fields
		*
		*@param batchRecord, aggregatedTransactionAmt, batchRecordCount, batchStatus
		**/
		
		public void mergeBatchTransactionRecord(BatchTransaction batchRecord, Double aggregatedTransactionAmt, int batchRecordCount, String batchStatus ) throws ServiceLocatorException {

			logger.info("(+)ENSPostPaymentQuartzJob : mergeBatchTransactionRecord()");

			BatchTransactionDao batchTransactionDao = (BatchTransactionDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.BatchTransactionDao");
	    	  
			
			batchRecord.setBatchRecordCnt(new Long(batchRecordCount));
	    	  	batchRecord.setAggregatedTransactionAmt(aggregatedTransactionAmt);
	   		batchRecord.setBatchStatusCd(batchStatus);
	   
			// Only the Sent status stamps a delivery time; other statuses leave any earlier value
			// in place.
			if(EPWFReferenceDataConstants.BATCH_STATUS_CD.Sent.name().equals(batchStatus)){
			batchRecord.setBatchDeliveryDttm( new Timestamp(Calendar.getInstance().getTimeInMillis()));
	   		}
	   
			// The existing audit object is reused, so only the last-update pair changes; a record
			// without audit fields would throw here.
			AuditingFields audit = batchRecord.getAuditFields();
			audit.setLastUpdatedBy("EPWF_APP");
			audit.setLastUpdateDate( new Timestamp(Calendar.getInstance().getTimeInMillis()));
			batchRecord.setAuditFields(audit);
	   		batchTransactionDao.merge(batchRecord);
	   
			logger.info("(-)ENSPostPaymentQuartzJob : mergeBatchTransactionRecord()");
		}

		/**
		 * Launches ENSPostingSubProcess for one payment, passing the payment id as a string and as
		 * a Long along with the Quartz job class name. Every Exception is caught and reported by
		 * an email naming the payment, so a failed launch does not stop the batch loop.
		 */
		private static void callENSPostingSubprocessAsynchronously(Long masterRequestId) {

			logger.info("(+)ENSPostPaymentQuartzJob :  callENSPostingSubprocessAsynchronously()");

			logger.info("master request id = " + masterRequestId);

			ServiceLocator locator = null;

			try {
				String procname = "ENSPostingSubProcess";
				locator = ServiceLocator.getInstance();
				ProcessManager procMgr = (ProcessManager) locator.getEJB("com.minozo.mdw.services.process.ProcessManager");
				Long processId = procMgr.findProcessId(procname, 0);
				procMgr.launchProcess(processId, String.valueOf(masterRequestId),ENSPostPaymentQuartzJob.class.getName(), masterRequestId, null, null, null);

			 } 
			catch (Exception e) {
				logger.error("Exception occured while launching ENSPosting process", e);
				AlarmLogger.sendEmail(null, EPWFProcessDef.BatchProcesses.ENSPostPayment.toString(),
						"Exception caught while launching ENSPostingSubProcess for payment id " + masterRequestId + " - \n" + e.getMessage(),
						"ENSPostPaymentBatch FAILURE - ENSPostingSubProcess not started for payment id " + masterRequestId);
			}
			logger.info("(-)ENSPostPaymentQuartzJob :  callENSPostingSubprocessAsynchronously()");
		}

}
