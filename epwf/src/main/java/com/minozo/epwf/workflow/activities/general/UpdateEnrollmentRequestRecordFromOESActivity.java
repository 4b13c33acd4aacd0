/*
 * Records the outcome of an OES wallet-info call on the enrollment request identified by the
 * master request id. The raw response is read from the document referenced by the
 * LATISAutoPaySubProcess_OESResponse variable and wrapped. The request is then loaded and its
 * audit fields stamped with EPWF_APP and the current time. Its status becomes Processed when the
 * response's error status is OK; otherwise it becomes Failed, with the OES error code and a
 * shortened description. Every failure inside the try block is rethrown as a
 * ControlledActivityException with code -1 and the original cause.
 */
package com.minozo.epwf.workflow.activities.general;

import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.EnrollmentRequest;
import com.minozo.epwf.services.dao.EnrollmentRequestDao;
import com.minozo.epwf.wrappers.epwf.WalletInfoResponseWrapper;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

import java.sql.Timestamp;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * 
 * This Activtiy comes as part of Auto pay Subprocess should be at the end of main process of LATIS
 * This Activtiy Update the  EnrollmentRequest with Status Failed  or Processed  based on the Status  Code Received From OES
 * 
 *
 */
public class UpdateEnrollmentRequestRecordFromOESActivity extends ControlledActivityImpl {

	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(UpdateEnrollmentRequestRecordFromOESActivity.class);
	
	public void execute() throws ControlledActivityException {
		// Parsed before the try block, so a non-numeric master request id escapes as
		// NumberFormatException instead of the code -1 activity exception.
		Long masterReqId = Long.parseLong(super.getMasterRequestId());
		EnrollmentRequest enrollmentRequest = null;
		String message=null;
		String transStatus = null;
		String walletInfoResponseFromOESString=null;
		try {
			
			DocumentReference oesResDocRef = (DocumentReference)super.getParameterValue("LATISAutoPaySubProcess_OESResponse");
			
			// The document reference is checked before any database access, so a missing response
			// fails the activity without loading or changing the request.
			if (oesResDocRef == null) {
				message = "document reference of OES response is null";
				throw new Exception(message);
			}
			
			walletInfoResponseFromOESString =  (String)super.getDocumentForUpdate(oesResDocRef);
			WalletInfoResponseWrapper walletInfoResponseFromOES = new WalletInfoResponseWrapper(walletInfoResponseFromOESString);

			EnrollmentRequestDao enrollmentRequestDao=(EnrollmentRequestDao) ServiceLocator.getInstance().getEJB( "com.minozo.epwf.services.dao.EnrollmentRequestDao");
			enrollmentRequest =enrollmentRequestDao.findById(masterReqId);
			if(enrollmentRequest==null){
				throw new Exception("Enrrollemnt Reques Not Found for Master Request id: "+masterReqId);
			}
			
			AuditingFields auditFields = enrollmentRequest.getAuditFields();
			auditFields.setLastUpdatedBy("EPWF_APP");
			auditFields.setLastUpdateDate(new Timestamp(new Date().getTime()));
			enrollmentRequest.setAuditFields(auditFields) ;
			// The comparison ignores case, so ok or Ok also count as success. Any other value,
			// including an empty one, marks the request Failed.
			transStatus =walletInfoResponseFromOES.getResponse().getMessageStatus().getErrorStatus();
			if(transStatus.equalsIgnoreCase("OK"))
			{
				enrollmentRequest.setRecordStatusCd(EPWFReferenceDataConstants.RECORD_STATUS_CD.Processed.toString());
			}
			else{
				enrollmentRequest.setRecordStatusCd(EPWFReferenceDataConstants.RECORD_STATUS_CD.Failed.toString());
				enrollmentRequest.setResposeErrorCd(walletInfoResponseFromOES.getResponse().getMessageStatus().getErrorCode());
				message=walletInfoResponseFromOES.getResponse().getMessageStatus().getErrorMessage();
				// The description is the OES error message followed by the toString of the host
				// error list. For example, a 75-character result keeps its first 60 characters,
				// while a 40-character one is stored whole.
				message=message+walletInfoResponseFromOES.getResponse().getMessageStatus().getHostErrorListList().toString();
				enrollmentRequest.setResponseErrorDesc(message.length()>60?message.substring(0,60):message);
			}
			
			enrollmentRequestDao.merge(enrollmentRequest);
			enrollmentRequestDao.flush();
		} catch(Exception ex){
			logger.error("Exception Occured While Updating the EnorollmentRequest  Transaction rollback done.",ex);
			// Unlike the wrapping in the other catch blocks, this keeps the caught exception as
			// the cause and passes -1 as the code.
			throw new ControlledActivityException(-1, "Exception Occured While Updating the EnorollmentRequest  Transaction rollback done",ex);
		}
	
	}
	
}
