/*
 * Stages a failure record for the payment identified by the master request id. It passes the
 * payment status, designer process input value and activity type workflow variables to the
 * stage-activity DAO, then logs the id of the record that comes back. Service lookup and DAO
 * failures stop the activity with a ControlledActivityException. Any other exception is only
 * logged, so the activity ends normally.
 */
package com.minozo.epwf.workflow.activities.general;

import com.minozo.epwf.model.StageActivity;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.StageActivityDao;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * Component : EPWF
 * Description:  Activity that creates the staging activity record for a failed payment.
 *
 *	
 */

public class StageRecordsActivity extends ControlledActivityImpl {

	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog( StageRecordsActivity.class);
   
	public void execute() throws ControlledActivityException {
		logger.info("(-) StageRecordsActivity");
		final String masterReqId = getMasterRequestId();		
		// Parsed outside the try block, so a non-numeric master request id throws
		// NumberFormatException straight out of execute.
		final Long paymentId = Long.valueOf(masterReqId);
		
        String paymentStatus = null;
        String designerProcessInputVal = null;
        String activityType = null;
        
		logger.info("PaymentId= " + paymentId );
		
		try {
			// Each of the three variables is optional, and an unset one is handed to the DAO as
			// null. A value that is not a String fails its cast and lands in the last catch, where
			// it is only logged.
			Object ps = super.getParameterValue("StageRecordsActivity_PaymentStatus");
			if(ps!=null){
				paymentStatus = (String)ps;
            }
            Object dPIV  = super.getParameterValue("StageRecordsActivity_DesignerProcessInputVal");
            if(dPIV !=null){
            	designerProcessInputVal  =(String)dPIV ;
            }
            Object aT  = super.getParameterValue("StageRecordsActivity_ActivityType");
            if(aT !=null){
            	activityType = (String)aT ;
            }

			StageActivityDao stageActivityDao = (StageActivityDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.StageActivityDao");
			StageActivity stageActivity = stageActivityDao.stageFailurePaymentRecords(paymentId,activityType,designerProcessInputVal,paymentStatus );
			// A null result is only logged; the activity does not fail on it.
			if(stageActivity!=null)
				logger.info("stageActivity record created with id "+stageActivity.getStageDesignerActivityId());
			else
				logger.info("StageActivity record is not created properly ");
			    
		} catch(ServiceLocatorException e){
			logger.error( e.getMessage(), e);
            throw new ControlledActivityException(e.getMessage());
		} catch(EPWFDAOException e){
			logger.error( e.getMessage(), e);
            throw new ControlledActivityException(e.getMessage());
        } catch( Exception e){
            // This  is to get the exception  being logged.
			 logger.error("Exception occured while staging the record  ", e);
		}
		  logger.info("(-) StageRecordsActivity");

	 	
	}
	
}
