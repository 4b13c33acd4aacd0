/*
 * Workflow activity that checks whether a batch's Stage EDI rows have all been carried into batch
 * payment requests and, if so, starts batch payment processing for that batch. Each run of execute
 * bumps a retry counter kept as a process parameter, compares the Pending and Processed stage row
 * counts with the batch payment request count, and sets a return code of SUCCESS, RETRY or
 * SEND_NOTIFICATION. The DAO fields are looked up at the start of execute, so the counting methods
 * depend on execute having run first.
 */
package com.minozo.epwf.workflow.activities.general.edi;

import com.minozo.epwf.batch.batchpayment.BatchPaymentRequestProcessor;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.StageEdiDtls;
import com.minozo.epwf.services.dao.BatchPaymentRequestDAO;
import com.minozo.epwf.services.dao.BatchTransactionDao;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.StageEdiDtlsDAO;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;
import com.minozo.mdw.services.process.ProcessManager;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VerifyCountInStageEDIAndBPR extends ControlledActivityImpl {
	ProcessManager procMgr;
	private static Log logger=LogFactory.getLog(VerifyCountInStageEDIAndBPR.class);
	private BatchPaymentRequestDAO batchPaymentRequestDAO;
	private StageEdiDtlsDAO stageEdiDtlsDAO;
	private BatchTransactionDao batchTransactionDao;
	/**
	 * Upper bound on runs of execute before the batch is marked Failed; it holds -1 only until
	 * execute reads the EDIProps setting or falls back to 10.
	 */
	int maxRetryCount = -1;
	String uid="Batch EDI Payment Process Failed";
	
	PropertyManager propMgr = PropertyManagerImpl.getInstance();
	
	/**
	 * Runs once per visit of the activity; the counter in BatchEDIPaymentProcess_RetryCount
	 * persists between runs, so repeated visits count toward maxRetryCount. Any exception inside
	 * the try, from DAO lookups to the batch processor, is logged and rethrown as a
	 * ControlledActivityException.
	 */
	public void execute() throws ControlledActivityException {

		// The batch transaction id is parsed from the master request id before the try block, so a
		// non-numeric id escapes as a NumberFormatException rather than a
		// ControlledActivityException.
		Long batchTransactionId= Long.valueOf(super.getMasterRequestId());
		
		try{
			
			stageEdiDtlsDAO = (StageEdiDtlsDAO)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.StageEdiDtlsDAO");
			batchPaymentRequestDAO = (BatchPaymentRequestDAO)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.BatchPaymentRequestDAO");
			batchTransactionDao = (BatchTransactionDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.BatchTransactionDao");

			Integer retryCount = (Integer) super.getParameterValue("BatchEDIPaymentProcess_RetryCount");
			// On the first run there is no counter yet, so it starts at 0 and is stored before
			// being incremented below.
			if (retryCount == null) {
				retryCount = new Integer(0);
				super.setParameterValue("BatchEDIPaymentProcess_RetryCount", retryCount);
			}

			// A missing property gives a limit of 10; a present one is trimmed and parsed, and a
			// non-integer value makes parseInt throw into the catch below.
			if(propMgr.getStringProperty("EDIProps","RetryCountforStageToBPR")!=null){
				maxRetryCount =Integer.parseInt(propMgr.getStringProperty("EDIProps","RetryCountforStageToBPR").trim());
			}else{
				maxRetryCount =10;
			}
			
			// The counter is incremented and saved before the completion check, so a successful
			// run also counts. With a limit of 10, the first run sees 1 and the tenth unfinished
			// run (10 >= 10) fails the batch instead of retrying.
			retryCount++;
			logger.info("RetryCount::"+retryCount);
			
			super.setParameterValue("BatchEDIPaymentProcess_RetryCount", retryCount);

			if(!verifyIfStgToBprCompleted(batchTransactionId)){

				if (retryCount >= maxRetryCount) {
					logger.info("BPR PROCESS LAUNCH FAILED...  batchTransactionId:"+batchTransactionId +" process Haulted......!!:");
					// Marks the whole batch transaction Failed, with EPWF_APP as the updater,
					// before the notification parameters are prepared.
					batchTransactionDao.updateBatchTransactionStatus(batchTransactionId, EPWFReferenceDataConstants.BATCH_STATUS_CD.Failed.name(), "EPWF_APP", null, null);
					logger.info("BatchEDIPaymentProcess: "
							+ "Failed to process records from Stage EDI to BatchPaymentRequest for batchTransactionId: " + batchTransactionId);

					String emailBody1 = propMgr.getStringProperty("StageEdiToBPR.EmailNotification", "EmailBody");
					// The batch id is appended so the message names the batch that failed.
					String emailBody =emailBody1+" for Batch_Transaction_Id:"+batchTransactionId;
					String emailSubject = propMgr.getStringProperty("StageEdiToBPR.EmailNotification", "EmailSubject");
					
					logger.info("---------------sending an email notification--------------------");
					// This only stores recipients, subject, body and template as process
					// parameters; it sends nothing itself.
					setEMailNotificationProperties(emailSubject,emailBody);
					logger.info("---------------email sent--------------------");
					setReturnCode("SEND_NOTIFICATION");
				} else {
					// Below the limit nothing on the batch changes; RETRY is returned with the
					// updated counter already saved.
					setReturnCode("RETRY");
				}

			}else{

				long start = System.currentTimeMillis();
				logger.info("BatchEDIPaymentProcess: Start of verify count:"+start);
				logger.info("EDI STG TO BPR rec creation completed. Launching BPR process for batchTransactionId:"+batchTransactionId+" START:"+new Date());
				BatchPaymentRequestProcessor batchPaymentRequestProcessor = new BatchPaymentRequestProcessor();
				// Runs synchronously inside this activity; if it throws, control goes to the catch
				// and no return code is set.
				batchPaymentRequestProcessor.processBatch(batchTransactionId);
				
				logger.info("BPR process launch  batchTransactionId:"+batchTransactionId+" ENDED:"+new Date());
				
				setReturnCode("SUCCESS");
			}

		}catch(Exception e){

			logger.info("Caught Exception in BatchEDIPaymentProcess activity for the batchTransactionId: "+batchTransactionId,e);
			throw new ControlledActivityException("Caught exception in BatchEDIPaymentProcess",e);
		}
		logger.info("(-)BatchEDIPaymentProcess - execute(), batchTransactionId: "+batchTransactionId);
		
	}
	
	/**
	 * This method returns the count of Stage EDI records for the Processed status.
	 * @param batchTranId
	 * @return
	 * @throws EPWFDAOException
	 * @throws NumberFormatException
	 */
	public int getCountOfStgEdi(Long batchTranId) throws EPWFDAOException, NumberFormatException{
		int count=0;
		List<StageEdiDtls> stageEdiDtls = null;
		// The count is the size of the full list returned, and a null list from the DAO counts as
		// 0.
		stageEdiDtls = stageEdiDtlsDAO.getStageEdiDtlsDataRecords(batchTranId,EPWFReferenceDataConstants.BATCH_STATUS_CD.Processed.name(),Integer.valueOf("6"));
		if(stageEdiDtls!=null){
			count= stageEdiDtls.size();
		}
		return count;
	}
	
	/**
	 * Get the count of Stage EDI records for a pass criteria
	 * @param batchTranId
	 * @param status
	 * @return
	 * @throws EPWFDAOException
	 * @throws NumberFormatException
	 */
	public int getCountOfStgEdi(Long batchTranId, String status) throws EPWFDAOException, NumberFormatException{
		int count=0;
		List<StageEdiDtls> stageEdiDtls = null;
		// Same query as the overload above but with the caller's status; it relies on
		// stageEdiDtlsDAO having been set by execute.
		stageEdiDtls = stageEdiDtlsDAO.getStageEdiDtlsDataRecords(batchTranId,status,Integer.valueOf("6"));
		if(stageEdiDtls!=null){
			count= stageEdiDtls.size();
		}
		return count;
	}
	
	/**
	 * This method returns boolean after determing whether Stage EDI table records to BatchPayment request processing get completed or not.
	 * @param batchTranId
	 * @return
	 * @throws EPWFDAOException
	 */
	public boolean verifyIfStgToBprCompleted(Long batchTranId) throws EPWFDAOException{
		boolean stgToBprProcessCompleted = false;
		int cntStg_PENDING=0, cntStg_IGNORED=0, cntStg_PROCESSED=0, cntSTG=0, cntBPR=0;
		
		// Any Pending stage row means conversion is still in progress, so the other two queries
		// are skipped and false is returned.
		cntStg_PENDING= getCountOfStgEdi(batchTranId, EPWFReferenceDataConstants.RECORD_STATUS_CD.Pending.name());
		
		if(cntStg_PENDING==0){
			
			cntStg_PROCESSED = getCountOfStgEdi(batchTranId, EPWFReferenceDataConstants.RECORD_STATUS_CD.Processed.name());

			cntBPR=batchPaymentRequestDAO.getBPRRecCountByTransactionId(batchTranId);	
		
			// Completion needs Processed stage rows to match batch payment request rows exactly: 0
			// pending, 5 processed and 5 requests gives true, while 5 processed and 4 requests
			// gives false. Stage rows in other statuses are not counted.
			if(cntStg_PROCESSED==cntBPR){
				stgToBprProcessCompleted = true;
			}
		}
		
		return stgToBprProcessCompleted;
	}
	
	/**
	 *  Method that sets the Email Notification parameters of the activity.
	 * @param subject String through which subject is passed on.
	 * @param body String through which the message body is passed on.
	 */
	private void setEMailNotificationProperties(String subject, String body){
		// Addresses come from the EDI.Files.Reject.Notification application properties. If one of
		// them is null, toString throws; that failure, like any other here, is logged and reported
		// through AlarmLogger instead of propagating, so execute still returns SEND_NOTIFICATION
		// with whatever parameters were already set.
		try {
			//Get the to addresses from the properties file
			String toAddresses= MiscUtils.getApplicationProperty("EDI.Files.Reject.Notification", "email.to").toString();
			//Get the cc addresses from the properties file
			String ccAddresses = MiscUtils.getApplicationProperty("EDI.Files.Reject.Notification", "email.cc").toString();
			//Get the From addresses from the properties file
			String fromAddress = MiscUtils.getApplicationProperty("EDI.Files.Reject.Notification", "email.from").toString();
			
			//Setting the email notification parameters
			super.setParameterValue("EPWFEmailNotification_TO", toAddresses);
			super.setParameterValue("EPWFEmailNotification_FROM", fromAddress);
			super.setParameterValue("EPWFEmailNotification_CC", ccAddresses);
			super.setParameterValue("EPWFEmailNotification_EmailBody", body);
			super.setParameterValue("EPWFEmailNotification_EmaiSubject", subject);
			super.setParameterValue("EPWFEmailNotification_Template", "EPWFFileRejectNotification.html");
		
		} catch (Exception e) {
			logger.error("Email notification activity failed", e);
			AlarmLogger.sendMessage(9004);	
		}
	}
}
