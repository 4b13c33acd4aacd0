/*
 * Launches the voice recording workflow for one pending batch transaction per call. processBatch
 * looks up the ProcessManager and BatchTransactionDao through ServiceLocator. It then asks the DAO
 * for the earliest batch transaction of the VoiceRecording type in Pending status and launches
 * VoiceRecordingFileMainProcess keyed by that transaction's id. Lookup, data access and launch
 * failures are logged and raised through AlarmLogger with alarm keys 9000, 9001 and 9003, and none
 * of them is rethrown, so the method always returns normally to the batch runner.
 */
package com.minozo.epwf.batch.voicerecording;

import com.minozo.epwf.batch.EPWFBatchProcessorBase;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFProcessDef;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.model.BatchTransaction;
import com.minozo.epwf.services.dao.BatchTransactionDao;
import com.minozo.mdw.common.exception.DataAccessException;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.services.process.ProcessException;
import com.minozo.mdw.services.process.ProcessManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class  VoiceRecordingFileProcessor extends EPWFBatchProcessorBase<String> {
	private static Log logger = LogFactory.getLog(VoiceRecordingFileProcessor.class);
	
	@Override
	public Map<String,ArrayList<String>> getKeyValues() {
		return null;
	}

	@Override
	public void processBatch(Map<String, String> arguments) {
		logger.info("(+)VoiceRecordingFileProcessor processBatch()");
		ProcessManager processMgr = null;
		BatchTransactionDao batchTransactionDao = null;
		BatchTransaction batchTransaction = null;
		// Handed to launchProcess empty; no process variables are set before the launch.
		Map<String, Object> processVarMap = new HashMap<String, Object>();
		try { 
				

				// Both services are resolved on every call rather than held in fields, so a failed
				// lookup affects only this run.
				processMgr = (ProcessManager)ServiceLocator.getInstance().getEJB("com.minozo.mdw.services.process.ProcessManager");	
				batchTransactionDao = (BatchTransactionDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.BatchTransactionDao");
				//Get the first pending record for Voice Recording
				batchTransaction = batchTransactionDao.getEarliestPendingBatchRecordByTxnTypeStatus(EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP.VoiceRecording.toString(), 
										EPWFReferenceDataConstants.BATCH_STATUS_CD.Pending.toString());				
				
				// A missing record or a record without an id means nothing is pending, so the
				// method returns without launching; later pending records wait for later calls.
				if (batchTransaction == null || batchTransaction.getBatchTransactionId() == null){
					logger.info("No Voice Recording Files to process");
					return;
				}
				
				//Launch VoiceRecordingFile Main Process with the batch Transaction Id
				processMgr.launchProcess(processMgr.findProcessId("VoiceRecordingFileMainProcess", 0), 
						batchTransaction.getBatchTransactionId().toString(), "EXTERNAL_EVENT",
						batchTransaction.getBatchTransactionId(),null,null,processVarMap);

				
		} catch (ServiceLocatorException e) {
			logger.error("ServiceLocatorException exception caught while launching VoiceRecordingFileMainProcess: \n", e);
			// The uid is an empty string, not null, so sendEmailandLogAlarm takes its uid branch;
			// the process label joins both voice recording process names with a slash.
			AlarmLogger.sendEmailandLogAlarm("", 
					EPWFProcessDef.BatchProcesses.EtalkVoiceRecProc + "/" + EPWFProcessDef.BatchProcesses.IVRVoiceRecProc, 
					"VoiceRecordingFile Batch Process Failed: \n" + e.getMessage(), 
					"VoiceRecordingFile Batch Process Failed", 
					9000);
		}catch (DataAccessException daoEx) { 
			logger.info("Caught EPWFDAOException while updating batch transaction status:\n", daoEx);
			// batchTransaction is still null when the DAO lookup itself throws, so an empty uid is
			// passed in that case.
			AlarmLogger.sendEmailandLogAlarm(batchTransaction == null ? "" : batchTransaction.getBatchTransactionId().toString(),EPWFProcessDef.BatchProcesses.EtalkVoiceRecProc.toString(), "Caught DataAccessException while updating batch transaction status: \n" + daoEx.getMessage(), "ETalk File Proc FAILURE - EPWFDAOException",9001);
		}catch (ProcessException pEx) { 
			logger.info("Caught EPWFDAOException while updating batch transaction status:\n", pEx);
			// Reached only after the null check above has passed, so batchTransaction is set here.
			AlarmLogger.sendEmailandLogAlarm(batchTransaction.getBatchTransactionId().toString(),EPWFProcessDef.BatchProcesses.EtalkVoiceRecProc.toString(), "Caught ProcessException while launching VoiceRecordingFileMainProcess: \n" + pEx.getMessage(), "ETalk File Proc FAILURE - ProcessException",9003);
		}
		// Logged on every path except the early return for an empty queue.
		logger.info("(-)VoiceRecordingFileProcessor processBatch()");		
	}
}
