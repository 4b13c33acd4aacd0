/*
 * Stages a failed-payment activity record. The caller's name/value map is turned into
 * process-variable elements on a StagingBatchActivityWrapper, and the wrapper is serialized to a
 * string. A StageActivityDao obtained through ServiceLocator then persists that string with the
 * payment id, activity type and payment status. Exceptions from this work are caught, logged and
 * raised as an email alarm whose code depends on the exception type, and the method then returns
 * null.
 */
package com.minozo.epwf.common.utils;

import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.model.StageActivity;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.StageActivityDao;
import com.minozo.epwf.wrappers.epwf.StagingBatchActivityWrapper;
import com.minozo.epwf.xmlSchema.MDWProcessMappingDocument;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StageActivityRecordHelper {

	private static Log logger = LogFactory.getLog(StageActivityRecordHelper.class);

	/**
	 * Returns the StageActivity created by the DAO, or null when staging throws, so callers must
	 * handle null. The map may be null or empty, in which case no process variables are set on the
	 * wrapper.
	 */
	public static StageActivity stageDesignerActivityRecord(Long paymentId, String activityType,
			HashMap<String, String> designerProcessInputValMap, String paymentStatus) {
		logger.info("(+)stageDesignerActivityRecord");
		StageActivity stageActivity = null;
		logger.info("PaymentId: " + paymentId + " ActivityType:" + activityType + " PaymentStatus" + paymentStatus);
		

		StagingBatchActivityWrapper designerProcessInputVal = new StagingBatchActivityWrapper();
		try {
			
			if (designerProcessInputValMap != null && !designerProcessInputValMap.isEmpty()) {
				logger.info("DesignerProcessInputValMap Size: " + designerProcessInputValMap.size());
				// The array is sized to the map so each entry fills one slot. Elements follow
				// HashMap iteration order, which is unspecified, so the order of variables is not
				// guaranteed to match insertion order.
				MDWProcessMappingDocument.MDWProcessMapping.ProcessVariable[] processVariable = new MDWProcessMappingDocument.MDWProcessMapping.ProcessVariable[designerProcessInputValMap
						.size()];
				MDWProcessMappingDocument.MDWProcessMapping.ProcessVariable processElements = null;
			
				int i = 0;
				for (Map.Entry<String, String> entry : designerProcessInputValMap.entrySet()) {
					logger.info("DesignerProcessInputValMap for element " + i);
					processElements = MDWProcessMappingDocument.MDWProcessMapping.ProcessVariable.Factory
							.newInstance();
					processElements.setName(entry.getKey());
					processElements.setValue(entry.getValue());
					logger.info("Key: "+entry.getKey()+" Value: "+entry.getValue());
					processVariable[i++] = processElements;
				}
				designerProcessInputVal.setProcessVariable(processVariable);
			}
			StageActivityDao stageActivityDao = (StageActivityDao) ServiceLocator.getInstance().getEJB(
					"com.minozo.epwf.services.dao.StageActivityDao");
			// The serialized wrapper is sent only when it reports process variables; otherwise the
			// DAO receives null instead of an empty document.
			String designerProcessInputValString = (designerProcessInputVal.getProcessVariable()!= null
					&& !designerProcessInputVal.getProcessVariable().isEmpty()?designerProcessInputVal.toString(): null);
			
					
			stageActivity = stageActivityDao.stageFailurePaymentRecords(paymentId, activityType,
					designerProcessInputValString, paymentStatus);
			
			// A null result from the DAO is not treated as an error; it is only skipped for
			// logging and returned as is.
			if (stageActivity != null) {
				logger.info("StageActivity record created with id "
						+ stageActivity.getStageDesignerActivityId());
			}
		} catch (ServiceLocatorException e) {
			// Alarm code 9000 marks a failed DAO lookup, 9001 below marks a DAO persistence error,
			// and 5112 marks any other exception, so the code identifies the failing step.
			logger.error("ServiceLocatorException occurred while persisting the StageActivityRecord with paymentid " + paymentId,e);
			AlarmLogger.sendEmailandLogAlarm(null,"Stage Designer Activity" ,
					"Exception occurred while persisting the StageActivityRecord with payment id :" + paymentId
							+ " and activity type " + activityType, "Exception occurred while persisting the StageActivityRecord",
							9000);

		} catch (EPWFDAOException e) {
			logger.error("EPWFDAOException occurred while persisting the StageActivityRecord with paymentid " + paymentId,e);
			
			AlarmLogger.sendEmailandLogAlarm(null,"Stage Designer Activity" ,
					"Exception occurred while persisting the stage activity record with payment id :" + paymentId
							+ " and activity type " + activityType, "Exception occurred while persisting the stage activity record",
							9001);
			

		} catch (Exception e) {
			logger.error("Exception occurred while persisting the StageActivityRecord with paymentid " + paymentId,e);
			
			// Sending an Email
			AlarmLogger.sendEmailandLogAlarm(null,"Stage Designer Activity" ,
					"Exception occurred while persisting the stage activity record with payment id :" + paymentId
							+ " and activity type " + activityType, "Exception occurred while persisting the stage activity record",
							5112);
		}

		logger.info("(-)stageDesignerActivityRecord");
		return stageActivity;
	}
}
