/*
 * Returns YES or NO from the IsStagingRequired property of the StageOrphanSessionSubProcess
 * section, and on YES also sets the OrphanSession activity type for the staging activity. The
 * payment id is only parsed and logged.
 */
package com.minozo.epwf.workflow.activities.evaluators;

import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledEvaluationActivityImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Decides from the application properties whether orphan sessions have to be staged.
 */
public class StageOrphanSessionEvaluator extends ControlledEvaluationActivityImpl {
	
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(StageOrphanSessionEvaluator.class);

	public void evaluate() throws ControlledActivityException {
		logger.info("(+) StageOrphanSessionEvaluator");
		
		String masterReqId = this.getMasterRequestId();
		// This parse sits outside the try block, so a non-numeric master request id throws out of
		// the activity.
		Long paymentId = Long.valueOf(masterReqId);
		logger.info("PaymentId= " + paymentId );
		
		try {
			String isStagingRequired = null;
			// The match ignores case. A value other than YES or NO sets no return code. If
			// toString throws, the catch logs the exception and swallows it, and this also leaves
			// the return code unset.
			isStagingRequired   =	MiscUtils.getApplicationProperty("StageOrphanSessionSubProcess","IsStagingRequired").toString();
			if("YES".equalsIgnoreCase(isStagingRequired)){
				super.setParameterValue("StageRecordsActivity_ActivityType", EPWFReferenceDataConstants.ACTIVITY_TYPE.OrphanSession.toString());
				setReturnCode("YES");
			}else if("NO".equalsIgnoreCase(isStagingRequired)){
				setReturnCode("NO");
			}	
		}
		catch (Exception e) {
			logger.error("Exception occured while staging the record  ", e);
		}
		logger.info("(-) StageOrphanSessionEvaluator");
	}
}
