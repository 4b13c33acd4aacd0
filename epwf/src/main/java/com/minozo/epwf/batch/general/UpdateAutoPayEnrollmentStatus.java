/*
 * Workflow activity that marks the enrollment request for the current master request as Processed.
 * It parses the master request id as the numeric enrollment request key, loads the entity through
 * the DAO, changes its record status, merges it back and then sets a process variable to success.
 * Any failure is logged, raised as alarm 9001 and rethrown as a ControlledActivityException, so
 * the workflow sees the activity fail.
 */
package com.minozo.epwf.batch.general;

import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.model.EnrollmentRequest;
import com.minozo.epwf.services.dao.EnrollmentRequestDao;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UpdateAutoPayEnrollmentStatus extends ControlledActivityImpl
{

	private static Log logger = LogFactory.getLog(UpdateAutoPayEnrollmentStatus.class);

	
	public void execute() throws ControlledActivityException
	{
		
		logger.info("(+)UpdateAutoPayEnrollmentStatus ::execute()");
		
		try
		{
			String enrollmentRequestId = super.getMasterRequestId();

			EnrollmentRequestDao enrollmentRequestDao = (EnrollmentRequestDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.EnrollmentRequestDao");		

			// A non-numeric master request id throws here, and if findById returns null the next
			// line throws; both cases land in the catch block below.
			EnrollmentRequest enrollmentRequest = enrollmentRequestDao.findById(Long.valueOf(enrollmentRequestId));				
			
			//update EnrollmentRequest RecordStatus to "Processed"			
			enrollmentRequest.setRecordStatusCd(EPWFReferenceDataConstants.RECORD_STATUS_CD.Processed.toString());
			// The success variable below is set only after this merge returns without throwing.
			enrollmentRequestDao.mergeEntity(enrollmentRequest);
						
			//Set process variable to success
			super.setParameterValue("CLOUNotification_AutoPayEnrollmentStatus", "success");

		}
		catch (Exception e)
		{
			logger.fatal(e.getMessage(), e);
			AlarmLogger.sendMessage(9001);
			throw new ControlledActivityException(-1, "Exception caught in UpdateAutoPayEnrollmentStatus.execute(). ", e);
		}
		logger.info("(-)UpdateAutoPayEnrollmentStatus ::execute()");
	}
}
