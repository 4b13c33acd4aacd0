/*
 * Records the SpeedPay auto-pay outcome, read from ENSAutoPaySubProcess workflow variables, on the
 * enrollment request identified by the master request id. After loading the request and stamping
 * its audit fields, it applies the user's auto-pay action and picks the order number. It then sets
 * status Processed on SUCCESS, or Failed with SpeedPay's error code and a shortened description
 * otherwise, and merges and flushes the request. Errors inside the try block are not rethrown.
 * When the request was loaded, it is saved as Failed with code 30007, and the activity completes
 * either way.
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

/**
 * 
 * 
 * This Activtiy comes as part of Auto pay Subprocess should be at the end of main process of Enroll N Save 
 * This Activtiy Update the  EnrollmentRequest with Status Failed  or Processed  based on the Status  Code Received From SpeedPay
 * 
 *
 */

public class UpdateEnrollmentRequestRecordFromSpeedPayActivity extends ControlledActivityImpl {
	 private static final long serialVersionUID = 1L;
	 private static Log logger = LogFactory.getLog(UpdateEnrollmentRequestRecordFromSpeedPayActivity.class);
	 
	 public void execute() throws ControlledActivityException {
		 // These reads happen before the try block. A bad master request id, or a variable that is
		 // not a String, throws straight out of execute rather than being recorded on the request.
		 Long masterReqId = Long.parseLong(super.getMasterRequestId());
		 EnrollmentRequest enrollmentRequest = null;
		 String speedPayRecurringSchedulePaymentId=null;
		 String speedPayResponseStatus=null;
		 String speedPayResponseCode=null;
		 String speedPayResponseErrorDesc=null;
		 EnrollmentRequestDao enrollmentRequestDao=null;
		 String autoPayUserAction=null;
		 String recurringScheduleFromGetRecrruingCall=null;

		 
		 
		 speedPayRecurringSchedulePaymentId = (String)super.getParameterValue("ENSAutoPaySubProcess_SpeedAutoPayResponsePaymentId");
		 speedPayResponseStatus = (String)super.getParameterValue("ENSAutoPaySubProcess_SpeedAutoPayStatus");
		 speedPayResponseCode = (String)super.getParameterValue("ENSAutoPaySubProcess_SpeedAutoPayErrorStatusCode");
		 speedPayResponseErrorDesc = (String)super.getParameterValue("ENSAutoPaySubProcess_SpeedAutoPayErrorStatusDesc");
		 autoPayUserAction = (String) super.getParameterValue("AutoPaySubProcess_AutoPayUserAction");
		 recurringScheduleFromGetRecrruingCall=(String)super.getParameterValue("ENSAutoPaySubProcess_SpeedPayRecurringScheduleId");
		 
		 
		 try {
			 enrollmentRequestDao=(EnrollmentRequestDao) ServiceLocator.getInstance().getEJB( "com.minozo.epwf.services.dao.EnrollmentRequestDao");
			 enrollmentRequest =enrollmentRequestDao.findById(masterReqId);
			 // This check runs after the request is loaded. A missing status therefore still
			 // leaves a loaded request, which the catch block marks Failed with code 30007 and
			 // this message cut to 60 characters.
			 if(speedPayResponseStatus ==null){
				 throw new Exception("Failed to Process Record at SpeedPay No Order Nubmer Received From SpeedPay:"+masterReqId);
			 }
			 if(enrollmentRequest==null){
				 throw new Exception("Enrollment Reques Not Found for Master Request id: "+masterReqId);
			 }
			 
			 AuditingFields auditFields = enrollmentRequest.getAuditFields();
			 auditFields.setLastUpdatedBy("EPWF_APP");
			 auditFields.setLastUpdateDate(new Timestamp(new Date().getTime()));
			 enrollmentRequest.setAuditFields(auditFields) ;
			 // The literal text null is treated like a missing action, so the stored service
			 // action code is only overwritten by a real value.
			 if(autoPayUserAction ==null || autoPayUserAction.isEmpty() || autoPayUserAction.equalsIgnoreCase("null") ){
				 logger.info("Not Updating the Updated Service Action Code");
			 } else{
				 enrollmentRequest.setServiceActionCd(autoPayUserAction);
			 }
			 
			 // For an un-enroll, the order number stored on success comes from the recurring
			 // schedule lookup variable instead of the SpeedPay payment id. The comparison ignores
			 // case and is false for a null action.
			 if(EPWFReferenceDataConstants.AUTOPAY_USER_ACTION.UnEnrollAutopay.toString().equalsIgnoreCase(autoPayUserAction)){
				 speedPayRecurringSchedulePaymentId=recurringScheduleFromGetRecrruingCall;
			 }
			  
			 // Only SUCCESS, in any case, counts as success. The error description is cut to 60
			 // characters: an 80-character one keeps its first 60, and a null one stays null.
			 if(speedPayResponseStatus.equalsIgnoreCase("SUCCESS")){
					enrollmentRequest.setRecordStatusCd(EPWFReferenceDataConstants.RECORD_STATUS_CD.Processed.toString());
					enrollmentRequest.setResponseOrdernumber(speedPayRecurringSchedulePaymentId);
				} else{
					enrollmentRequest.setRecordStatusCd(EPWFReferenceDataConstants.RECORD_STATUS_CD.Failed.toString());
					enrollmentRequest.setResposeErrorCd(speedPayResponseCode);
					enrollmentRequest.setResponseErrorDesc(speedPayResponseErrorDesc!=null&&speedPayResponseErrorDesc.length()>60?speedPayResponseErrorDesc.substring(0, 60):speedPayResponseErrorDesc);
				}
			 
			 enrollmentRequestDao.merge(enrollmentRequest);
			 enrollmentRequestDao.flush();
		}catch(Exception ex){
			ex.printStackTrace();
			// the request may not have been loaded, and the exception may carry no message
			if(enrollmentRequest!=null){
				String errorMessage=ex.getMessage();
				// Because the request is loaded before any check can throw, this path covers a
				// missing status and any later failure. It does not cover a failed DAO lookup or a
				// missing request.
				enrollmentRequest.setRecordStatusCd(EPWFReferenceDataConstants.RECORD_STATUS_CD.Failed.toString());
				enrollmentRequest.setResposeErrorCd("30007");
				enrollmentRequest.setResponseErrorDesc(errorMessage!=null&&errorMessage.length()>60?errorMessage.substring(0, 60):errorMessage);
				// The request is merged with the audit stamp and any action code already applied
				// above, together with the Failed status. The error is then only logged.
				enrollmentRequestDao.merge(enrollmentRequest);
				enrollmentRequestDao.flush();
			}
			logger.error("Exception Occured While Updating the EnorollmentRequest  Transaction rollback done.",ex);
		}
			
		 
	 }
}
