/*
 * Loads the enrollment request whose id is the master request id and copies its service action,
 * billing account and billing application code into AutoPaySubProcess process variables. The
 * wallet reference is copied too when present. The return code then picks the next branch. PENDING
 * is returned when the record status matches Pending ignoring case. OTHER is returned for any
 * other status and when no record exists, in which case no variables are set. Any failure inside
 * the try is rethrown as a ControlledActivityException.
 */
package com.minozo.epwf.workflow.activities.general;

import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.model.EnrollmentRequest;
import com.minozo.epwf.services.dao.EnrollmentRequestDao;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GetEnrollmentRequestEntryActivity extends
		ControlledActivityImpl {

	private static final long serialVersionUID = 1L;
	
    private static Log logger = LogFactory.getLog(GetEnrollmentRequestEntryActivity.class);

	
	public GetEnrollmentRequestEntryActivity() {
	}

	
	public void execute() throws ControlledActivityException {
		      
		EnrollmentRequestDao enrollmentRequestDao = null;
		EnrollmentRequest er  = null; 
		// Parsed before the try, so a non-numeric master request id raises NumberFormatException
		// directly instead of a ControlledActivityException.
		Long masterReqId = Long.parseLong(super.getMasterRequestId());
        
        logger.info("Master Request ID:" + masterReqId);

        try{        
            enrollmentRequestDao = 
				(EnrollmentRequestDao) ServiceLocator.getInstance().getEJB(
						"com.minozo.epwf.services.dao.EnrollmentRequestDao");
            
	        er = enrollmentRequestDao.findById(masterReqId);
	        if ( er != null ) {
	            super.setParameterValue("AutoPaySubProcess_AutoPayUserAction", er.getServiceActionCd()); 
	            super.setParameterValue("AutoPaySubProcess_BillingApplicationAccntId", er.getBillingAppAccntId());
	            super.setParameterValue("AutoPaySubProcess_BillingApplicationCd", er.getBillingAppCd());
	            // The wallet reference variable is only written when the record has a value, and
	            // is not touched otherwise.
	            if ( er.getWalletReferenceVal() != null ) {
	            	super.setParameterValue("AutoPaySubProcess_WalletRef",er.getWalletReferenceVal());
	            }
		        // A null status code throws NullPointerException here, which the catch wraps;
		        // otherwise the status is compared ignoring case against the text of the Pending
		        // constant.
		        if ( er.getRecordStatusCd().equalsIgnoreCase(EPWFReferenceDataConstants.RECORD_STATUS_CD.Pending.toString() ) ) {
		            super.setReturnCode("PENDING");
		        }
		        else {
		            logger.info("Enrollment Record Request Status is Not in Pending Status " + er.getRecordStatusCd());
		            super.setReturnCode("OTHER");                
		        }
	        }
	        else {
	            logger.info("No Enrollment Record Found in DB for Enrollment Request:" + masterReqId);
	            super.setReturnCode("OTHER");
	        }  	        
		} catch (Exception ex){
     		throw new ControlledActivityException ( -1,"Exception Exception While setting process variables in GetEnrollmentRequestEntryActivity", ex);
    	}
	}
}
