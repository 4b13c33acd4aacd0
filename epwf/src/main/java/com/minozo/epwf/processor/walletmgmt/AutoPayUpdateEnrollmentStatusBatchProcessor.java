/*
 * Scans enrollment requests whose status is SentToDOCS or Submitted and sorts them by creation
 * date against a cutoff: the current time plus CutOffDays days from the
 * "CLOUNotificationBatchProcess" property group, or 0 if the property is empty. Records created
 * before the cutoff are saved as Failed with error "10002". When the payment-process rule for
 * their input channel and source application is "Y", a CLOUNotificationSubProcess is also launched
 * for them. Records created after the cutoff get a new UpdateAutoPayEnrollmentStatusProcess. Any
 * exception that reaches processBatch's own catch ends the run and is only logged.
 */
package com.minozo.epwf.processor.walletmgmt;

import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.EnrollmentRequest;
import com.minozo.epwf.model.PaymentProcessRuleRef;
import com.minozo.epwf.services.cache.PaymentProcessRuleRefCache;
import com.minozo.epwf.services.dao.EnrollmentRequestDao;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;
import com.minozo.mdw.services.process.ProcessManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AutoPayUpdateEnrollmentStatusBatchProcessor {

	// Logger Object
 	private static Log log = LogFactory.getLog(AutoPayUpdateEnrollmentStatusBatchProcessor.class);
 	private static final String RESPONSE_ERROR_SUB_SERVICE = "10002";
	private static final String RESPONSE_ERROR_SUB_SERVICE_MSG = "Received an Error calling EPWF Sub Service.";

 	
	 
 	/**
 	 * For example, with CutOffDays = -30 the cutoff is 30 days ago. A record created 40 days ago
 	 * is failed, and one created 10 days ago is relaunched. With the default 0, any record already
 	 * created counts as before the cutoff.
 	 */
 	public void processBatch() {
 		
 		
	 	log.info("Start AutoPayUpdateEnrollmentStatusBatchProcessor processBatch()");
		try{
			PropertyManagerImpl.getInstance();
			int cutOffTime=0;
			//Get the refreshed List From Database
			EnrollmentRequestDao enrollmentRequestDao = (EnrollmentRequestDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.EnrollmentRequestDao");				
			ArrayList<String> statusList = new ArrayList<String>();
			
			if(!MiscUtils.isStringNullOrEmpty(MiscUtils.getApplicationProperty("CLOUNotificationBatchProcess", "CutOffDays"))){
				// A non-numeric value throws NumberFormatException before any record is read. The
				// outer catch then ends the run with nothing processed.
				cutOffTime=Integer.parseInt(MiscUtils.getApplicationProperty("CLOUNotificationBatchProcess", "CutOffDays"));
			}
			
			statusList.add(EPWFReferenceDataConstants.RECORD_STATUS_CD.SentToDOCS.toString());
			statusList.add(EPWFReferenceDataConstants.RECORD_STATUS_CD.Submitted.toString());
			List<EnrollmentRequest> enrollmentRequestList = enrollmentRequestDao.getEnrollRecordsByStatusList(statusList);
			
			Calendar cutOffCal=Calendar.getInstance();
			cutOffCal.add(Calendar.DATE, cutOffTime);
			
			log.info("CutoffDay :"+cutOffTime);
			
			if(enrollmentRequestList==null || enrollmentRequestList.size()==0)
			{
				// no records
	   		}
			else
			{
				// A record with no audit fields or no creation date, or created exactly at the
				// cutoff, matches neither branch and is left unchanged.
				for(EnrollmentRequest enrollmentRequest : enrollmentRequestList)
				{
					// Records created before the cut-off day are marked as failed
					if(enrollmentRequest.getAuditFields()!=null 
							&& enrollmentRequest.getAuditFields().getCreationDate()!=null 
							&& enrollmentRequest.getAuditFields().getCreationDate().before(cutOffCal.getTime()))
					{
						// To update the enrollment status to DB
						String previousStatusCd = enrollmentRequest.getRecordStatusCd();
						// The Failed status is saved before the rule check and launch, so it stays
						// saved when no notification is needed.
						enrollmentRequest.setRecordStatusCd(EPWFReferenceDataConstants.RECORD_STATUS_CD.Failed.toString());
						enrollmentRequest.setResposeErrorCd( RESPONSE_ERROR_SUB_SERVICE );
						enrollmentRequest.setResponseErrorDesc( RESPONSE_ERROR_SUB_SERVICE_MSG );
						enrollmentRequestDao.mergeEntity(enrollmentRequest);
						
						//To check business rule
						try {
						if (isCLOUNotificationRequired( enrollmentRequest )) {
							// To launch CLOU Sub Process
							String procname = "CLOUNotificationSubProcess";
							
							Map<String, Object> processVarMap = new HashMap<String, Object>();
							// The enrollment request id is passed as the process variable and also
							// as the master request id and owner id of the launched process.
							processVarMap.put("CLOUNotification_AutoPayEnrollmentStatus", String.valueOf(enrollmentRequest.getEnrollmentRequetId()) );
							
							ServiceLocator locator = ServiceLocator.getInstance();
							ProcessManager procMgr = (ProcessManager) locator.getEJB("com.minozo.mdw.services.process.ProcessManager");
							
							Long processId = procMgr.findProcessId(procname, 0);
							procMgr.launchProcess(processId, String.valueOf(enrollmentRequest.getEnrollmentRequetId()), AutoPayUpdateEnrollmentStatusBatchProcessor.class.getName(),
									enrollmentRequest.getEnrollmentRequetId(), null, null,processVarMap);
		
						}							
						} catch (Exception e) {
							// Restore the scanned status so the record is picked up again on the next run
							enrollmentRequest.setRecordStatusCd(previousStatusCd);
							// The saved prior status puts the record back into the SentToDOCS or
							// Submitted scan.
							enrollmentRequestDao.mergeEntity(enrollmentRequest);
							// Rethrowing leaves the loop, so the remaining records wait for the
							// next run.
							throw e;
						}
						
					}else if(enrollmentRequest.getAuditFields()!=null && enrollmentRequest.getAuditFields().getCreationDate()!=null && enrollmentRequest.getAuditFields().getCreationDate().after(cutOffCal.getTime())) {	
							//Launch Main process Again
							launchUpdateAutopayEnrlmntStatusProcess(enrollmentRequest.getEnrollmentRequetId());
	     			}
				}
			}	
	   }
	   catch(Exception e){
		   // Every exception ends here. processBatch itself never throws, and callers cannot tell
		   // a partial run from a full one.
		   log.error("",e);	
	   }
	   
	   log.info("End AutoPayUpdateEnrollmentStatusBatchProcessor processBatch()");
	}
		   
	/**
	 * Unlike the notification launch, a failure here is logged and swallowed, so the batch loop
	 * moves on to the next record. No process variables are passed.
	 */
	private static void launchUpdateAutopayEnrlmntStatusProcess(Long masterRequestId){
		log.info("(+) launchUpdateAutopayEnrlmntStatusProcess()");
		log.info("master request id = " + masterRequestId);
		
		try{
			String procname = "UpdateAutoPayEnrollmentStatusProcess";
				
			ServiceLocator locator = ServiceLocator.getInstance();
			ProcessManager procMgr = (ProcessManager) locator.getEJB("com.minozo.mdw.services.process.ProcessManager");
			
			Long processId = procMgr.findProcessId(procname, 0);
			procMgr.launchProcess(processId, String.valueOf(masterRequestId), AutoPayUpdateEnrollmentStatusBatchProcessor.class.getName(),
					masterRequestId, null, null,null);
		}
		catch( Exception e ){
			log.error("While launching UpdateAutoPayEnrollmentStatusProcess exception occured", e );
		}
		log.info("(-) launchUpdateAutopayEnrlmntStatusProcess()");
		
		
    }
	
	/**
	 * Returns true only when the source application and input channel are both non-null, a rule
	 * exists in the cache for the key built from them and "IsCLOUNotficationReq", and that rule's
	 * applied indicator is "Y" (any case). Every other case returns false.
	 */
	private boolean isCLOUNotificationRequired(EnrollmentRequest enrollReqRecord) {
		log.info("(+)isCLOUNotificationRequired");
		PaymentProcessRuleRef clouNotficiationRule = null;
		
		String enrollmentSrcApplication = enrollReqRecord.getSourceAppCd();
		String inputChannelCd = enrollReqRecord.getInputChannelCd();
		
		if(enrollmentSrcApplication!=null && inputChannelCd!=null){
			
			// build payment rule reference key
			String notificationKey = PaymentProcessRuleRefCache.getInstance().buildKey(inputChannelCd, 
																				enrollmentSrcApplication,
																				"IsCLOUNotficationReq");
	
			//Get the payment Process rule for the key
			if (notificationKey != null) {
				
				// The cache is queried a second time to fetch the same rule once it is known to
				// exist.
				if(PaymentProcessRuleRefCache.getInstance().getPaymentProcRule(notificationKey)!=null){
					clouNotficiationRule = PaymentProcessRuleRefCache.getInstance().getPaymentProcRule(notificationKey);
				}
					
				if (clouNotficiationRule != null){
					// A null or any non-"Y" indicator counts as not required.
					if("Y".equalsIgnoreCase(clouNotficiationRule.getRuleAppliedInd())){
						log.info("CLOU Notification Required Indicator is Y.");
						log.info("(-)isCLOUNotificationRequired");
						return true;
					}
					else
					{
						log.info("CLOU Notification Required Indicator is N.");
						log.info("(-)isCLOUNotificationRequired");
						return false;
					}     
						    		
				}else{                            
					log.info("CLOU Notification Required Indicator is N.");
					log.info("(-)isCLOUNotificationRequired");
					return false;
				}
			} else {
				log.info("PaymentProcessRule key(s) not found for SrcSystem:"+ enrollmentSrcApplication + " InputChannelId:"+ inputChannelCd + ".");
				log.info("(-)isCLOUNotificationRequired");
				return false;
			}
		}
		else
		{
			log.info("(-)isCLOUNotificationRequired");
			return false;
		}
	}
}
