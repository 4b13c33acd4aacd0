/*
 * Launches one BatchPaymentProcess workflow instance for each batch payment request row of a batch
 * transaction that is in Loaded status. The batch can be named by id, chosen as the earliest
 * Loaded BatchPaymentRequest batch, or picked from the map arguments, and every path ends in
 * processBatch(BatchTransaction). That method moves the record from Loaded to Inprogress, launches
 * the processes, sets Processed, and for StageEDIPayment batches also launches a
 * BatchEDIFalloutProcess. The DAO and process manager fields are looked up again on each call and
 * shared between methods, with launchBatchEDIFalloutProcess reusing a manager already obtained.
 * Errors are sent as email and alarm 9014 through processError instead of being thrown.
 */
package com.minozo.epwf.batch.batchpayment;

import com.minozo.epwf.batch.EPWFBatchProcessorBase;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFBatchLogFormatter;
import com.minozo.epwf.common.EPWFProcessDef;
import com.minozo.epwf.common.constants.EPWFBatchConstants;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.BatchTransaction;
import com.minozo.epwf.services.dao.BatchPaymentRequestDAO;
import com.minozo.epwf.services.dao.BatchTransactionDao;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.services.process.ProcessManager;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Processor for Batch Payment requests
 */
public class BatchPaymentRequestProcessor extends EPWFBatchProcessorBase<EPWFBatchConstants.BATCH_PAYMENT_PROCESS_KEYS> {

	private BatchTransactionDao batchTransactionDao;
	/**
	 * Set only when a batch has request rows; launchBatchEDIFalloutProcess reuses it if present
	 * and looks it up otherwise.
	 */
	ProcessManager procMgr;
	private static Log logger = LogFactory.getLog(BatchPaymentRequestProcessor.class);
	private BatchPaymentRequestDAO batchPaymentRequestDAO;
	
	

	/**
	 * Process the batch for given Batch transaction ID
	 * @param batchTransactionId
	 */
	public void processBatch(Long batchTransactionId) {
		logger.info(EPWFBatchLogFormatter.formatBatchProcessStart(EPWFProcessDef.BatchProcesses.BatchPaymentProc.toString(), BatchPaymentRequestProcessor.class.getSimpleName()) + ", BatchTransactionId: " + batchTransactionId);
		
		try {
			
			/** Find the batch transaction record for given batch transacton id */
			batchTransactionDao = (BatchTransactionDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.BatchTransactionDao");
			// A missing record comes back to processBatch(BatchTransaction), which logs nothing to
			// process and returns.
			BatchTransaction batchTransaction = batchTransactionDao.findById(batchTransactionId);
						
			// The called method catches its own Throwables, so this catch mainly covers a failed
			// DAO lookup or findById.
			this.processBatch(batchTransaction);
			logger.info(EPWFBatchLogFormatter.formatBatchProcessEnd(EPWFProcessDef.BatchProcesses.BatchPaymentProc.toString(),BatchPaymentRequestProcessor.class.getSimpleName()) + ", BatchTransactionId: " + batchTransactionId);
		} 
		catch (Throwable e) {
			this.processError(batchTransactionId, e.getMessage());
			logger.error("Throwable Caught in processBatch(Long batchTransactionId)", e);			
			logger.info(EPWFBatchLogFormatter.formatBatchProcessEnd(EPWFProcessDef.BatchProcesses.BatchPaymentProc.toString(),BatchPaymentRequestProcessor.class.getSimpleName()) + ", BatchTransactionId: " + batchTransactionId + " Exit With Error.");	

		} 

	}
	
	
	/**
	 * Process the batch for the earliest batch transaction record in Loaded status
	 */
	public void processBatch() {
		logger.info(EPWFBatchLogFormatter.formatBatchProcessStart(EPWFProcessDef.BatchProcesses.BatchPaymentProc.toString(), BatchPaymentRequestProcessor.class.getSimpleName()));
		BatchTransaction batchTransaction;
		
		try {
			
			/** Find the batch transaction record for Loaded status and take oldest first (earliest)*/
			batchTransactionDao = (BatchTransactionDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.BatchTransactionDao");
			// The result can be null when no batch is waiting, and the next call then only logs
			// that there is nothing to process.
			batchTransaction = batchTransactionDao.getEarliestPendingBatchRecordByTxnTypeStatus(EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP.BatchPaymentRequest.name(),EPWFReferenceDataConstants.BATCH_STATUS_CD.Loaded.name());
			
			this.processBatch(batchTransaction);
			logger.info(EPWFBatchLogFormatter.formatBatchProcessEnd(EPWFProcessDef.BatchProcesses.BatchPaymentProc.toString(),BatchPaymentRequestProcessor.class.getSimpleName()));
		} 
		catch (Throwable e) {
			// No id is known on this path, so the alarm's email subject ends with the text "null".
			this.processError(null, e.getMessage());
			logger.error("Throwable Caught in processBatch()", e);						
			logger.info(EPWFBatchLogFormatter.formatBatchProcessEnd(EPWFProcessDef.BatchProcesses.BatchPaymentProc.toString(),BatchPaymentRequestProcessor.class.getSimpleName()) + " Exit With Error.");				

		} 

	}

	public void processBatch(BatchTransaction batchTransaction) {
		try{
			// Only Loaded batches go on; a batch already Inprogress or Processed returns here
			// untouched, so a repeated call does not launch its processes twice.
			if (batchTransaction == null || !EPWFReferenceDataConstants.BATCH_STATUS_CD.Loaded.toString().equals(batchTransaction.getBatchStatusCd())){
				logger.info(EPWFBatchLogFormatter.formatBatchProcessEnd(EPWFProcessDef.BatchProcesses.BatchPaymentProc.toString(), BatchPaymentRequestProcessor.class.getSimpleName())  + ", BatchTransactionId: " + (batchTransaction == null ? null : (batchTransaction.getBatchTransactionId() + " not LOADED status")) + ", nothing to process");
				return;
			}
			
			logger.info(EPWFBatchLogFormatter.formatBatchProcessStart(EPWFProcessDef.BatchProcesses.BatchPaymentProc.toString(), BatchPaymentRequestProcessor.class.getSimpleName())  + ", BatchTransactionId: " + batchTransaction.getBatchTransactionId());
			
			// Update BatchTransaction Status to "Inprogress"
			batchTransactionDao = (BatchTransactionDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.BatchTransactionDao");
			// The Inprogress status is saved before any process is launched; if a launch throws,
			// the catch does not reset it, so the record stays Inprogress and the guard above
			// skips it on later runs.
			batchTransaction.setBatchStatusCd(EPWFReferenceDataConstants.BATCH_STATUS_CD.Inprogress.toString());
			batchTransaction.getAuditFields().setLastUpdateDate(new Timestamp(Calendar.getInstance().getTimeInMillis()));
			batchTransactionDao.merge(batchTransaction);

			// Find the sorted BatchPaymentRequest(BPR) records for the current Batch transaction Id 
			batchPaymentRequestDAO = (BatchPaymentRequestDAO) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.BatchPaymentRequestDAO");
			// Each row is an Object[] whose column positions getProcessVariables depends on: index
			// 0 is used as the process instance name and indexes 1 to 5 become process variables.
			List<Object[]> batchPaymentRequestList = batchPaymentRequestDAO.getSortedBatchPaymentRequestRecsByBatchTransId(batchTransaction.getBatchTransactionId());

			if(batchPaymentRequestList != null && batchPaymentRequestList.size() > 0){
				
				//Get the BPM/Business process manager
				ServiceLocator locator = ServiceLocator.getInstance();
				procMgr = (ProcessManager) locator.getEJB("com.minozo.mdw.services.process.ProcessManager");
				// The process id is found once and reused for every row in the loop.
				Long processId = procMgr.findProcessId("BatchPaymentProcess",0);	

				// For each BP request Launch the process with required variables
				for (Object[] batchPaymentRequest : batchPaymentRequestList){
					
					//Set required variables for the process
					Map<String, Object> variableMap = getProcessVariables(batchPaymentRequest);
					
					//Launch the Batch Payment Request Process
					procMgr.launchProcess(processId, String.valueOf(batchPaymentRequest[0]),
							BatchPaymentRequestProcessor.class.getSimpleName(), batchTransaction.getBatchTransactionId(),
							null,null, variableMap); 
					logger.info("BatchPaymentProcess ... launched for batchTransactionId: "+ batchTransaction.getBatchTransactionId() +" bprID:"+String.valueOf(batchPaymentRequest[0]));
				}
				
			}else{
				// An empty batch still falls through and is marked Processed below.
				logger.info("No BATCH_PAYMENT_REQUEST records are in 'Pending' status for the batch transaction id: "+ batchTransaction.getBatchTransactionId());
			}
			
			// Update BatchTransaction Status to "Processed"
			batchTransaction.setBatchStatusCd(EPWFReferenceDataConstants.BATCH_STATUS_CD.Processed.toString());
			batchTransaction.getAuditFields().setLastUpdateDate(new Timestamp(Calendar.getInstance().getTimeInMillis()));
			batchTransactionDao.merge(batchTransaction);
			
			logger.info(EPWFBatchLogFormatter.formatBatchProcessEnd(EPWFProcessDef.BatchProcesses.BatchPaymentProc.toString(),BatchPaymentRequestProcessor.class.getSimpleName()) + ", BatchTransactionId: " + batchTransaction.getBatchTransactionId());
		
			//Trigger BatchEDIFallout processors if this batch is of type "StageEDIPayment"
			
			logger.info("***************************** Triggering EDIFalloutFileProcess for BatchTransactionId: " + batchTransaction.getBatchTransactionId());
			// The fallout process runs only for this batch type and only after the Processed
			// status has been saved.
			if(EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP.StageEDIPayment.toString().equals(batchTransaction.getBatchTransactionTyp()))
			{
				logger.info(" calling launchEDIFalloutprocess...... START .....:"+new Date());
				
				  // That method catches and logs its own exceptions, so a fallout failure does not
				  // send an alarm or change the Processed status.
				  launchBatchEDIFalloutProcess(batchTransaction.getBatchTransactionId());
				  
				logger.info(" EDIFalloutprocess......END.........:"+new Date());
			}
			
		} 
		catch (Throwable e) {
			this.processError(batchTransaction.getBatchTransactionId(), e.getMessage());
			logger.error("Throwable Caught in processBatch(BatchTransaction batchTransaction)", e);						
			logger.info(EPWFBatchLogFormatter.formatBatchProcessEnd(EPWFProcessDef.BatchProcesses.BatchPaymentProc.toString(),BatchPaymentRequestProcessor.class.getSimpleName()) + ", BatchTransactionId: " + batchTransaction.getBatchTransactionId() + " Exit With Error.");				

		} 
		
	}
	
	/**
	 * Converts each non-null column to its string form and keeps nulls as null; column 1 feeds
	 * both the _BTN_CC and the _AccountLookUpId variables, so for a row {7, 5551234, ...} both
	 * hold "5551234".
	 */
	private Map<String, Object> getProcessVariables(Object[] batchPaymentRequest ){
		Map<String, Object> processVarMap = new HashMap<String, Object>();
		String processName = "BatchPaymentProcess";
		
		processVarMap.put("ProcessName", processName);
		processVarMap.put(processName+"_BTN_CC", (batchPaymentRequest[1] != null ? batchPaymentRequest[1].toString() : null));
		processVarMap.put(processName+"_BillingApplicationId", (batchPaymentRequest[2] != null ? batchPaymentRequest[2].toString() : null));
		processVarMap.put(processName+"_MsgSrcSystem", batchPaymentRequest[3] != null ? batchPaymentRequest[3].toString() : null);
		processVarMap.put(processName+"_AccountLookUpId", (batchPaymentRequest[1] != null ? batchPaymentRequest[1].toString() : null));
		processVarMap.put(processName+"_ServiceOrderNo",(batchPaymentRequest[4] != null ? batchPaymentRequest[4].toString() : null));
		processVarMap.put(processName+"_InputChannelCode", (batchPaymentRequest[5] != null ? batchPaymentRequest[5].toString() : null)); 
		return processVarMap;
	}
	
		
	@Override
	public Map<EPWFBatchConstants.BATCH_PAYMENT_PROCESS_KEYS, ArrayList<String>> getKeyValues() {
		// This processor declares no key values, so the returned map is always empty.
		return new HashMap<EPWFBatchConstants.BATCH_PAYMENT_PROCESS_KEYS, ArrayList<String>>();
	}


	@Override
	public void processBatch(Map<EPWFBatchConstants.BATCH_PAYMENT_PROCESS_KEYS, String> arguments) {

		String batchTransactionId = null;
	    try{    	
	    	// Null arguments, or a null or empty BATCH_TRANSACTION_ID, fall back to the earliest
	    	// Loaded batch; any other value must parse as a Long.
	    	if(arguments == null) {
		    	this.processBatch();
	    	}else {
	    		batchTransactionId = arguments.get(EPWFBatchConstants.BATCH_PAYMENT_PROCESS_KEYS.BATCH_TRANSACTION_ID);
	    		if(MiscUtils.isStringNullOrEmpty(batchTransactionId)) {
	    			this.processBatch();
	    		}else
	    			this.processBatch(Long.valueOf(batchTransactionId));
	    		
	    	}
	    }catch(Exception e){
	    	logger.info("Caught exception", e);
	    	Long batchId = null;
	    	try {
	    		// Only reached when an exception escapes the calls above, most likely a
	    		// non-numeric id such as "abc"; parsing it here fails again, so the error is
	    		// reported with a null id.
	    		batchId = Long.valueOf(batchTransactionId);
	    	} catch (NumberFormatException nfe) {
	    		// id missing or not numeric; report the error without it
	    	}
	    	this.processError(batchId, e.getMessage());
	    }

	}
	/**
	 * Builds the email subject from the id, for example "Failed Batch Payment Process, Batch
	 * transaction ID: 42", or ending in "null" when the id is unknown, and sends it with the error
	 * message as alarm 9014.
	 */
	private void processError(Long batchId, String errorMsg) {
		String emailSubject = "Failed Batch Payment Process, Batch transaction ID: ";
		emailSubject += batchId;
		String alarmMsg = "Failed to create batch transaction record :\n";				

		alarmMsg += errorMsg;
		AlarmLogger.sendEmailandLogAlarm(null, EPWFProcessDef.BatchProcesses.BatchPaymentProc.toString(), alarmMsg, emailSubject, 9014);		
	}
	
	
	
	
	
	/**
	 * Launches one BatchEDIFalloutProcess instance named after the batch transaction id, with no
	 * process variables; failures are only logged.
	 */
	public void launchBatchEDIFalloutProcess(Long batchTransactionId) {
	try {
		String processInstanceName = String.valueOf(batchTransactionId);
		
		logger.info("(+)launchBatchEDIFalloutProcess()....."+batchTransactionId);

		//Get the BPM/Business process manager
		if (procMgr == null) {
			ServiceLocator locator = ServiceLocator.getInstance();
			procMgr = (ProcessManager) locator.getEJB("com.minozo.mdw.services.process.ProcessManager");
		}
		Long processId = procMgr.findProcessId("BatchEDIFalloutProcess",0);
		
		procMgr.launchProcess(processId, processInstanceName,
				BatchPaymentRequestProcessor.class.getSimpleName(), batchTransactionId, 
				null,null, null);
		logger.info("(-)launchBatchEDIFalloutProcess()....."+batchTransactionId);
		
	} catch (Exception e) {
		logger.error("ERROR:launchBatchEDIFalloutProcess()-BatchPaymentRequestProcessor\n"+ MiscUtils.printStackTraceToString(e));	
	}
}
	
}
