/*
 * Routes the EDI staging records of one batch transaction. execute counts the records in pending,
 * ignore and processed status for the batch transaction id. It then either launches one
 * StageEDItoBPRSubProcess per staging record and returns LAUNCH_BPR, returns LAUNCH_BPR without
 * launching, or runs the fallout file generator and returns SKIP_BPR. The batch transaction id is
 * held in a field so the launcher can pass it as the owner id. A separate static helper sends an
 * email notification using recipients read from application properties.
 */
package com.minozo.epwf.workflow.activities.general.edi;

import com.minozo.epwf.batch.general.EDIFalloutFileGeneratorProcessor;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.constants.EPWFBatchConstants;
import com.minozo.epwf.common.constants.EPWFConstants;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.utils.NotificationProcessHelper;
import com.minozo.epwf.model.StageEdiDtls;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.StageEdiDtlsDAO;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.services.process.ProcessManager;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
* This class launches Stage EDI to BPR sub process and EDI-Fallout process
*/

public class BatchEDIPaymentProcess extends ControlledActivityImpl {
	private static Log logger = LogFactory.getLog(BatchEDIPaymentProcess.class);
	private StageEdiDtlsDAO stageEdiDtlsDAO;
	/**
	 * Set by execute; callStageEDItoBPRSubProcessAsync reads it as the owner id, so it must be set
	 * before any launch.
	 */
	Long batchTransactionId = null;
	

	@Override
	public void execute() throws ControlledActivityException {
		
		int cntStg_PENDING =0;
		int cntStg_IGNORED =0;
		int cntStg_PROCESSED =0;
        batchTransactionId = Long.valueOf(super.getMasterRequestId());
        List<StageEdiDtls> stageEdiDtls = null;
        logger.info("(+)BatchEDIPaymentProcess - execute(), batchTransactionId: " + batchTransactionId);
		try {
			stageEdiDtlsDAO = (StageEdiDtlsDAO) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.StageEdiDtlsDAO");
			// All three counts are taken before any decision, and each count is a separate DAO
			// query.
			cntStg_PENDING = getCountOfStgEdi(batchTransactionId,EPWFReferenceDataConstants.RECORD_STATUS_CD.Pending.name());
			cntStg_IGNORED = getCountOfStgEdi(batchTransactionId,EPWFReferenceDataConstants.RECORD_STATUS_CD.Ignore.name());
			cntStg_PROCESSED = getCountOfStgEdi(batchTransactionId,EPWFReferenceDataConstants.RECORD_STATUS_CD.Processed.name());
			
			logger.info("Fetching the Stage EDI detail records : PENDING:"+cntStg_PENDING+" cntStg_IGNORED:"+cntStg_IGNORED+" cntStg_PROCESSED:"+cntStg_PROCESSED);
			// The cases: any pending launches subprocesses; no pending with some processed returns
			// LAUNCH_BPR without launching; only ignored runs the fallout generator. For example,
			// 0 pending, 3 processed and 2 ignored gives LAUNCH_BPR. When all three counts are 0,
			// no branch runs and no return code is set.
			if(cntStg_PENDING>0){
				// The records to launch come from a different DAO query than the pending count,
				// with the same integer argument 6.
				stageEdiDtls = stageEdiDtlsDAO.getAllStageEdiDtlsDataRecords(batchTransactionId, Integer.valueOf("6"));
				callStageEDItoBPRSubProcessAsync(stageEdiDtls);
				// The return code is LAUNCH_BPR only when every launch succeeded, because the
				// launcher rethrows its errors.
				setReturnCode("LAUNCH_BPR");
			} else if(cntStg_PENDING ==0 && cntStg_PROCESSED>0) {
		    	setReturnCode("LAUNCH_BPR");
		    } else if(cntStg_PENDING ==0 && cntStg_PROCESSED==0 && cntStg_IGNORED>0) {
		    	logger.info("No Stage_edi_dtls to launch BPR process...!! Launched EDI-Fallout process for batchTransactionId : "+batchTransactionId);
		    	Map<EPWFBatchConstants.EDI_FALLOUT_BATCH_REQUEST_KEYS, String> arguments = new HashMap<EPWFBatchConstants.EDI_FALLOUT_BATCH_REQUEST_KEYS, String>();
		    	arguments.put(EPWFBatchConstants.EDI_FALLOUT_BATCH_REQUEST_KEYS.BatchTransId, String.valueOf(batchTransactionId));
		    	EDIFalloutFileGeneratorProcessor ediFalloutProcess = new EDIFalloutFileGeneratorProcessor();
		    	// The fallout generator runs in this thread, with the batch transaction id as its
		    	// only argument, before SKIP_BPR is set.
		    	ediFalloutProcess.processBatch(arguments);
		    	setReturnCode("SKIP_BPR");
		    }
		    
		} catch (Exception e) {
			logger.info("Caught Exception in BatchEDIPaymentProcess activity for the batchTransactionId: "+batchTransactionId,e);
			// Failures here, including launch errors, are rethrown so the workflow sees the
			// activity fail.
			throw new ControlledActivityException("Caught exception in BatchEDIPaymentProcess",e);
		}
		logger.info("(-)BatchEDIPaymentProcess - execute(), batchTransactionId: " + batchTransactionId);
	}
	
	/**
	 * Launches one StageEDItoBPRSubProcess per record, keyed by its StageEdiDtlsId. The first
	 * exception stops the remaining launches, leaves earlier ones running, and is logged and rethrown.
	 */
	private void callStageEDItoBPRSubProcessAsync(List<StageEdiDtls> stageEdiDtls){
		logger.info("(+)callStageEDItoBPRSubProcessAsync");
        try {
            ServiceLocator locator = ServiceLocator.getInstance();
            ProcessManager procMgr = (ProcessManager) locator.getEJB("com.minozo.mdw.services.process.ProcessManager");
            // The process id is resolved once and reused for every launch in the loop.
            Long processId = procMgr.findProcessId("StageEDItoBPRSubProcess", 0);
            StageEdiDtls st = null;
            // An empty list launches nothing; a null list throws inside the try and is rethrown
            // wrapped in RuntimeException.
            for(int i=0;i<stageEdiDtls.size();i++){
            	st = stageEdiDtls.get(i);
            	logger.info("("+i+") "+"callStageToBprProcessAsync for the record with StageEdiDtlsId:"+st.getStageEdiDtlsId());
            	// Each subprocess gets the record's StageEdiDtlsId as a string, and the batch
            	// transaction id as its owner.
            	procMgr.launchProcess(processId, String.valueOf(st.getStageEdiDtlsId()), BatchEDIPaymentProcess.class.getSimpleName(), batchTransactionId, null, null, null);
            }
            logger.info("(-)callStageToBprProcessAsync");
            
        }
        catch(Exception e){
            logger.error("ERROR:callStageEDItoBPRSubProcessAsync()-BatchEDIPaymentProcess\n"+MiscUtils.printStackTraceToString(e));
            throw new RuntimeException(e);
        }
    }
	
	/**
	 * To get the count of RECORD_STATUS_CD
	 * @param batchTranId 
	 * @param status
	 * @return
	 * @throws EPWFDAOException 
	 */
	
	public int getCountOfStgEdi(Long batchTranId,String status) throws EPWFDAOException, NumberFormatException{
		int count=0;
		List<StageEdiDtls> stageEdiDtls = null;
		// The count is the size of the full list that the DAO returns for this status.
		stageEdiDtls = stageEdiDtlsDAO.getStageEdiDtlsDataRecords(batchTranId, status, Integer.valueOf("6"));
		if(stageEdiDtls!= null){
			// A null result from the DAO counts as 0 records.
			count = stageEdiDtls.size();
		}		
		return count;
	}
	
	/**
	 * Email notification
	 * @param subject
	 * @param body
	 */
	public static void batchEDIEmailNotification(String subject, String body) {
        try {
            HashMap<EPWFConstants.emailRecipientMapKeys, String> processVarMap = new HashMap<EPWFConstants.emailRecipientMapKeys, String>();
            // All four recipient fields come from the same EDI.Files.Reject.Notification property
            // group under different keys.
            String toAddresses = MiscUtils.getApplicationProperty("EDI.Files.Reject.Notification", "email.to").toString();
            String ccAddresses = MiscUtils.getApplicationProperty("EDI.Files.Reject.Notification", "email.cc").toString();
            String fromAddress = MiscUtils.getApplicationProperty("EDI.Files.Reject.Notification", "email.from").toString();
            String epwfAIPContacts = MiscUtils.getApplicationProperty("EDI.Files.Reject.Notification", "email.aip").toString();
            processVarMap.put(EPWFConstants.emailRecipientMapKeys.To, toAddresses);
            processVarMap.put(EPWFConstants.emailRecipientMapKeys.Cc, ccAddresses);
            processVarMap.put(EPWFConstants.emailRecipientMapKeys.From, fromAddress);
            processVarMap.put(EPWFConstants.emailRecipientMapKeys.AIP, epwfAIPContacts);
            // The third argument is passed as null; the recipient map carries To, Cc, From and
            // AIP.
            NotificationProcessHelper.invokeCustomEPWFNotificationProcess(body, subject, null, processVarMap);
        }
        catch (Exception e) {
        	// Failures are not passed to the caller; they are logged and alarm 9004 is sent
        	// instead.
        	logger.error("Email notification activity failed", e); 
        	AlarmLogger.sendMessage(9004);
        }
    }
}
