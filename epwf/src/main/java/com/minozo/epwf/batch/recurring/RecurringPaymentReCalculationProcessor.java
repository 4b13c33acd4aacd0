/*
 * Runs the recurring payment recalculation batch. processBatch first looks for a RecPayRecal batch
 * transaction still marked Inprogress and, if it finds one, raises an alarm and stops, so that two
 * runs do not overlap. Otherwise recalculationOfPaymentAmount loads Capture_Ready payments and
 * writes a new Inprogress batch record. It then launches one asynchronous PostingAllocationProcess
 * per payment and finally marks the record Processed with the count and the summed amount. A run
 * whose final update fails leaves its record Inprogress, so later runs stop at the guard.
 */
package com.minozo.epwf.batch.recurring;

import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFProcessDef;
import com.minozo.epwf.common.constants.EPWFBatchConstants;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.BatchTransaction;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.services.dao.BatchTransactionDao;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.services.process.ProcessManager;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RecurringPaymentReCalculationProcessor {

	private static Log log = LogFactory
			.getLog(RecurringPaymentReCalculationProcessor.class);
	/**
	 * Returns a new map with a single key, Payment_Method, mapped to the ACH and CARD payment
	 * method codes.
	 */
	public Map<EPWFBatchConstants.EPWF_RECURRING_PAYMENT_KEYS, ArrayList<String>> getKeyValues() {
		Map<EPWFBatchConstants.EPWF_RECURRING_PAYMENT_KEYS, ArrayList<String>> keyVals = new HashMap<EPWFBatchConstants.EPWF_RECURRING_PAYMENT_KEYS, ArrayList<String>>();
		ArrayList<String> destAppl = new ArrayList<String>();
		
		destAppl.add(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ACH.toString());
		destAppl.add(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD.toString());
		keyVals.put(EPWFBatchConstants.EPWF_RECURRING_PAYMENT_KEYS.Payment_Method,destAppl);
		
		return keyVals;
	}

    /**
     * The arguments map is not read. Every exception is logged and swallowed, so the scheduler
     * calling this method never sees a failure.
     */
    public void processBatch(Map<EPWFBatchConstants.EPWF_RECURRING_PAYMENT_KEYS, String> arguments) {
    	log.info("Start RecurringPaymentReCalculationProcessor processBatch()");
        try
        {

			BatchTransactionDao batchTransactionDao = (BatchTransactionDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.BatchTransactionDao");
			List<String> batchStatuses=new ArrayList<String>();
			batchStatuses.add(EPWFReferenceDataConstants.BATCH_STATUS_CD.Inprogress.name());
			List<BatchTransaction> batchTransactionList = null;
        	// Queries with a status list holding only Inprogress, restricted to the RecPayRecal
        	// transaction type.
        	batchTransactionList=batchTransactionDao.getBatchTransactionbyTrxStatusandType(batchStatuses,EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP.RecPayRecal.toString());
			
        	if(batchTransactionList!= null && batchTransactionList.size()>0)
        	{
        		log.info("A recurring payment recalculation batch is in InProgress status. Suspending the current run of RecurringPaymentReCalculationBatchQuartzJob.");
        		AlarmLogger.sendEmailandLogAlarm("", EPWFProcessDef.BatchProcesses.RecurringPaymentReCalculationBatchQuartzJobProc.toString(), "A recurring payment recalculation batch is in InProgress Status.","A recurring payment recalculation batch is in InProgress status. Suspending the current run of RecurringPaymentReCalculationBatchQuartzJob.", 6087);
        	}
        	else
        	{
        		recalculationOfPaymentAmount(batchTransactionDao);
        	}

        }
        catch (Exception e) {
        	log.error("Caught exception in RecurringPaymentReCalculationProcessor",e);
        }
        log.info("End RecurringPaymentReCalculationProcessor processBatch()");
    }

    /**
     * Sets the type to RecPayRecal, the delivery time to now, the status to Inprogress, the source
     * to EPWF, and empty audit fields. If generating the sequence number throws EPWFDAOException,
     * an alarm is sent and the record is still returned, without a sequence number. A
     * ServiceLocatorException from the lookup propagates to the caller.
     */
    public static  BatchTransaction buildBatchTransactionRecord() throws ServiceLocatorException {
    	log.info("(+) buildBatchTransactionRecord()");
    	BatchTransaction batchTransactionrecord = new BatchTransaction();
    	batchTransactionrecord.setBatchTransactionTyp(EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP.RecPayRecal.name());
		batchTransactionrecord.setBatchDeliveryDttm(new Timestamp(Calendar.getInstance().getTimeInMillis()));
		batchTransactionrecord.setBatchStatusCd(EPWFReferenceDataConstants.BATCH_STATUS_CD.Inprogress.name());
		batchTransactionrecord.setSourceApplicationCd(EPWFReferenceDataConstants.APPLICATION_CD.EPWF.name());
		
		
		try {
			BatchTransactionDao batchTransactionDao = (BatchTransactionDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.BatchTransactionDao");
			batchTransactionrecord.setBatchTransactionSeqNo(batchTransactionDao.generateBatchTransactionSeqNumber(batchTransactionrecord.getBatchTransactionTyp()));
		} catch (EPWFDAOException e) {
			log.error("Error occured while persisting/Updating/Retrieving records to/from database",e);
			AlarmLogger.sendEmailandLogAlarm("", EPWFProcessDef.BatchProcesses.RecurringPaymentReCalculationProcessing.toString(), "Recurring Payment Recalculation Process failure.","Recurring Payment Recalculation Process failure.Process failed while inserting new batch transaction records in database.", 6088);
		}
		
		AuditingFields auditFields = new AuditingFields();
		
		batchTransactionrecord.setAuditFields(auditFields);

		log.info("(-) buildBatchTransactionRecord()");
    	return batchTransactionrecord;
		
  	}
       
    
     /**
      * The batch record is created only when at least one Capture_Ready payment exists; an empty
      * or null list raises an alarm instead. Once the record is created, a failure before the
      * final update is caught by the outer catch, which alarms and returns, leaving the record
      * Inprogress.
      */
     public static  void recalculationOfPaymentAmount(BatchTransactionDao batchTransactionDao) throws InterruptedException
     {
    	log.info("Start RecurringPaymentReCalculationProcessor recalculationOfPaymentAmount()");
 		List<Payment> payList = null;
 		Long batchTransactionId= null;
 		int recordCount=0;
 		double aggregateTransAmt=0;
 		try {

 			PaymentDao paymentMTableDao = (PaymentDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
 			log.info("before fetching data from payment table");
 			payList= paymentMTableDao.getPmtsByStatusProcDatePayMethod(EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Ready.name());
 			if(payList!=null && payList.size()>0)
 			{
 				
 				log.info("after fetching data from payment table"+payList.size());
 				
				BatchTransaction batchTransactionrecord= buildBatchTransactionRecord();
				
				  	try {
						// If the record cannot be saved, the method returns before any posting
						// process is launched, so payments are never processed without a batch
						// record.
						batchTransactionId = batchTransactionDao.createEntity(batchTransactionrecord).getBatchTransactionId();
						
				  	} catch (EPWFDAOException e1) {
						log.error("Caught exception in RecurringPaymentReCalculationProcessor",e1);
						log.info("End RecurringPaymentReCalculationProcessor recalculationOfPaymentAmount()");
						return;
					}
 				
	 				for(Payment pay:payList){
	 					recordCount=recordCount+1;
	 					// Each launch catches and logs its own failure, so one payment that fails
	 					// to launch does not stop the loop.
	 					callPostingAllocationProcessAsynchronously(pay.getPaymentId());
	 					log.info("Payment id : "+pay.getPaymentId()+" Payment Method code: "+pay.getPaymentMethodCd());

						// pause after every 500 launched processes
						if(recordCount%500==0)
						{
							// Runs after the 500th, 1000th and further multiples, for 5000 ms
							// each. For example, 1200 payments give two pauses. An
							// InterruptedException here is caught by the outer handler and raises
							// the failure alarm.
							Thread.sleep(5000);
						}
	 				}
	 			
 				// The amount is queried from the database by status rather than summed from
 				// payList, while the count passed below is payList.size().
 				aggregateTransAmt=Double.valueOf(paymentMTableDao.getSumOfAggregatePaymentAmt(EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Ready.name())).doubleValue();
				updateBatchTransactionRecord(payList.size(),batchTransactionId,aggregateTransAmt); 
				
				
			}
 			else
 			{
 				AlarmLogger.sendEmailandLogAlarm("", EPWFProcessDef.BatchProcesses.RecurringPaymentReCalculationProcessing.toString(), "Minimum number of recurring payment records are not available in database with capture ready status.","Minimum number of recurring payment records are not available in database with capture ready status.", 6088);
 			}
			
 		}catch (Exception e) {
 			log.error("Caught exception in RecurringPaymentReCalculationProcessor",e);
 			AlarmLogger.sendEmailandLogAlarm("", EPWFProcessDef.BatchProcesses.RecurringPaymentReCalculationProcessing.toString(), "Recurring Payment Recalculation Process failure.","Recurring Payment Recalculation Process failure.Process failed while retrieving payment records from database.", 6088);
 			log.info("End RecurringPaymentReCalculationProcessor recalculationOfPaymentAmount()");
 			return;
 		}
 		log.info("End RecurringPaymentReCalculationProcessor recalculationOfPaymentAmount()");
 	}

	/**
	 * Sets the batch record to Processed along with the record count and aggregate amount.
	 * Failures are only logged, which leaves the record in its earlier status.
	 */
	public static void updateBatchTransactionRecord(int count,long batchTransactionId, double aggregateTransAmt){
		log.info("(+) updateBatchTransactionRecord()");
		try {
			  //update the Batch transaction table entry with the completed status.
				BatchTransactionDao batchTransactionDao = (BatchTransactionDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.BatchTransactionDao");
				batchTransactionDao.updateBatchTransactionStatusAndBatchRecordCntAndAggregateTrancAmt(batchTransactionId, EPWFReferenceDataConstants.BATCH_STATUS_CD.Processed.name(),(long)count,aggregateTransAmt);
			
		}
		catch (Exception e) {
			log.error("Error occured while persisting/Updating/Retrieving records to/from database",e);
 		}
		log.info("(-) updateBatchTransactionRecord()");

	}
	
	/**
	 * Passes the payment id both as the master request id and as the string process variable
	 * PostingAllocationProcess_PaymentId, with this class's name as the owner. The process id is
	 * looked up by name on every call, and any exception is logged and not rethrown.
	 */
	private static void callPostingAllocationProcessAsynchronously(Long masterRequestId ) {
		log.info("(+) callPostingAllocationProcessAsynchronously()");
		log.info("master request id = "+masterRequestId);
		String procname = "PostingAllocationProcess";
		try {
		    Map<String, Object> processVarMap = new HashMap<String, Object>();
		    processVarMap.put("PostingAllocationProcess_PaymentId", masterRequestId.toString());

			ServiceLocator locator = ServiceLocator.getInstance();
			ProcessManager procMgr = (ProcessManager)locator.getEJB("com.minozo.mdw.services.process.ProcessManager");
			
			Long processId = procMgr.findProcessId(procname, 0);			
			procMgr.launchProcess(processId, String.valueOf(masterRequestId), RecurringPaymentReCalculationProcessor.class.getName(),
										masterRequestId, null, null, processVarMap);
		}catch (Exception exception) {
            log.error("While launching posting allocation process exception occured in recurring payment recalculation process",exception);
		} 
		log.info("(-) callPostingAllocationProcessAsynchronously()");
	}
}
