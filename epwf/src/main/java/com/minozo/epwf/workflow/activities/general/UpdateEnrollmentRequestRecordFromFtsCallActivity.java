/*
 * Marks the enrollment request whose id is the master request id as Submitted. It stamps the
 * request's audit fields with the EPWF_APP user and the current time, then merges and flushes it
 * through the enrollment request DAO. Any failure inside the try block is printed, logged and
 * rethrown as a ControlledActivityException that carries only the message.
 */
package com.minozo.epwf.workflow.activities.general;

import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.EnrollmentRequest;
import com.minozo.epwf.services.dao.EnrollmentRequestDao;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

import java.sql.Timestamp;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UpdateEnrollmentRequestRecordFromFtsCallActivity extends ControlledActivityImpl {
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(UpdateEnrollmentRequestRecordFromFtsCallActivity.class);
	
	public void execute() throws ControlledActivityException {
		// Parsed before the try block, so a non-numeric master request id throws
		// NumberFormatException rather than the activity exception.
		Long masterReqId = Long.parseLong(super.getMasterRequestId());
		EnrollmentRequest enrollmentRequest = null;
		try {
			
			EnrollmentRequestDao enrollmentRequestDao=(EnrollmentRequestDao) ServiceLocator.getInstance().getEJB( "com.minozo.epwf.services.dao.EnrollmentRequestDao");
			enrollmentRequest =enrollmentRequestDao.findById(masterReqId);
			if(enrollmentRequest==null){
				// Like every failure in this method, this is printed and logged in the catch below
				// and rethrown as a ControlledActivityException, so the workflow does not go on.
				throw new Exception("Enrrollemnt Reques Not Found for Master Request id: "+masterReqId);
			}
			
			AuditingFields auditFields = enrollmentRequest.getAuditFields();
			auditFields.setLastUpdatedBy("EPWF_APP");
			auditFields.setLastUpdateDate(new Timestamp(new Date().getTime()));
			enrollmentRequest.setAuditFields(auditFields) ;
			enrollmentRequest.setRecordStatusCd(EPWFReferenceDataConstants.RECORD_STATUS_CD.Submitted.toString());
			enrollmentRequestDao.merge(enrollmentRequest);
			// Flush runs inside the try block, so any error it raises is caught and wrapped like
			// the others.
			enrollmentRequestDao.flush();
		} catch(Exception ex){
			ex.printStackTrace();
			logger.error("Exception Occured While Updating the EnorollmentRequest  Transaction rollback done.",ex);
			throw new ControlledActivityException(ex.getMessage());
		}
	
		
		
	
	}
}
