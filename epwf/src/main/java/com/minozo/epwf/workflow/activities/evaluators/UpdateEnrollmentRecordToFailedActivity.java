/*
 * Marks the enrollment request identified by the master request id as Failed and records a fixed
 * error code and message. It also sets the audit fields to EPWF_APP as last updater and the
 * current time, then merges and flushes the entity through the DAO. Any exception, including a
 * missing record or a non-numeric id, is logged as fatal and swallowed, so the activity itself
 * never fails.
 */
package com.minozo.epwf.workflow.activities.evaluators;

import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.EnrollmentRequest;
import com.minozo.epwf.services.dao.EnrollmentRequestDao;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledEvaluationActivityImpl;

import java.sql.Timestamp;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Marks the enrollment request of the process as failed with an internal error.
 */
public class UpdateEnrollmentRecordToFailedActivity extends
		ControlledEvaluationActivityImpl {
	
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(UpdateEnrollmentRecordToFailedActivity.class);
	
	public void evaluate() throws ControlledActivityException{
		try{
			String errorMsg = "Internal Error - Order Not Processed";
			String errorCode = "10002";
			
			EnrollmentRequestDao enrollmentRequestDao = (EnrollmentRequestDao)ServiceLocator
			.getInstance().getEJB(
					"com.minozo.epwf.services.dao.EnrollmentRequestDao");
			
			EnrollmentRequest enrollmentRequest = enrollmentRequestDao
			.findById((Long.valueOf(this.getMasterRequestId())));
			
			enrollmentRequest.setRecordStatusCd(EPWFReferenceDataConstants.RECORD_STATUS_CD.Failed
					.toString());
			
			// The description is cut to its first 60 characters. The fixed 36-character message is
			// shorter, so it is stored whole.
			if( errorMsg != null && errorMsg.length() > 60){
				errorMsg = errorMsg.substring(0, 60);
			}
			
			enrollmentRequest.setResposeErrorCd(errorCode);
			enrollmentRequest.setResponseErrorDesc(errorMsg);
			
			// The audit fields object is updated in place and then set back on the request, so the
			// merge carries the new updater and timestamp.
			AuditingFields auditFields = enrollmentRequest.getAuditFields();
			auditFields.setLastUpdatedBy("EPWF_APP");
			auditFields.setLastUpdateDate(new Timestamp(new Date()
					.getTime()));
			enrollmentRequest.setAuditFields(auditFields);
			
			enrollmentRequestDao.merge(enrollmentRequest);
			// The flush follows the merge so that the status change is pushed through the DAO
			// before the activity returns.
			enrollmentRequestDao.flush();
			
		}catch (final Exception ex) {
			logger.fatal("Exception caught in UpdateEnrollmentRecordStatus method, Ignoring the Flow and Stopping The Process", ex);
		}
	}
	

}
