/*
 * Scans enrollment requests whose status is SentToDOCS or Submitted and compares each creation
 * date with a cutoff: now plus CutOffDays days from "CLOUNotificationBatchProcess", or 0 if that
 * property is empty. Records created before the cutoff are saved as Failed with error "10002", and
 * a CLOUNotificationSubProcess is launched for each one without checking any rule. Records created
 * after the cutoff get a new UpdateAutoPayEnrollmentStatusProcess. Exceptions that escape the loop
 * end the whole run and are only logged.
 */
package com.minozo.epwf.processor.walletmgmt;

import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.EnrollmentRequest;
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

public class CLOUNotificationProcessor {

	// Logger Object
 	private static Log log = LogFactory.getLog(CLOUNotificationProcessor.class);
 	private static final String RESPONSE_ERROR_SUB_SERVICE = "10002";
	private static final String RESPONSE_ERROR_SUB_SERVICE_MSG = "Received an Error calling EPWF Sub Service.";

 	
	 public void processBatch() {
	   log.info("Start CLOUNotificationProcessor processBatch()");
	   try{
	   
		  	PropertyManagerImpl.getInstance();
		    int cutOffTime=0;
		    
		    //Get the refreshed List From Database
		    EnrollmentRequestDao enrollmentRequestDao = (EnrollmentRequestDao) ServiceLocator.getInstance()
		    		.getEJB("com.minozo.epwf.services.dao.EnrollmentRequestDao");				

		    ArrayList<String> statusList = new ArrayList<String>();
			
			if(!MiscUtils.isStringNullOrEmpty(MiscUtils.getApplicationProperty("CLOUNotificationBatchProcess", "CutOffDays"))){
				// A non-numeric CutOffDays throws here, and the outer catch ends the run before
				// any record is read.
				cutOffTime=Integer.parseInt(MiscUtils.getApplicationProperty("CLOUNotificationBatchProcess", "CutOffDays"));
			}
			
			statusList.add(EPWFReferenceDataConstants.RECORD_STATUS_CD.SentToDOCS.toString());
			statusList.add(EPWFReferenceDataConstants.RECORD_STATUS_CD.Submitted.toString());
			List<EnrollmentRequest> enrollmentRequestList = enrollmentRequestDao.getEnrollRecordsByStatusList(statusList);
			
			Calendar cutOffCal=Calendar.getInstance();
			// For example, CutOffDays = -7 puts the cutoff seven days before now, and CutOffDays =
			// 0 makes every record already created count as before the cutoff.
			cutOffCal.add(Calendar.DATE, cutOffTime);
			
		    log.info("CutoffDay :"+cutOffTime);
	   
		    if (enrollmentRequestList==null || enrollmentRequestList.size()==0)
		    {
		    	// no records
		   	}
		  	else
		  	{
				// A record with no audit data or creation date, or created exactly at the cutoff,
				// is skipped in both branches.
				for(EnrollmentRequest enrollmentRequest : enrollmentRequestList)
				{
					if(enrollmentRequest.getAuditFields()!=null 
							&& enrollmentRequest.getAuditFields().getCreationDate()!=null 
							&& enrollmentRequest.getAuditFields().getCreationDate().before(cutOffCal.getTime()))
	   				{
						// To update the enrollment status to DB
						String priorStatusCd = enrollmentRequest.getRecordStatusCd();
						enrollmentRequest.setRecordStatusCd(EPWFReferenceDataConstants.RECORD_STATUS_CD.Failed.toString());
						enrollmentRequest.setResposeErrorCd( RESPONSE_ERROR_SUB_SERVICE );
						enrollmentRequest.setResponseErrorDesc( RESPONSE_ERROR_SUB_SERVICE_MSG );
						
						// The Failed status is stored before the launch is attempted.
						enrollmentRequestDao.mergeEntity(enrollmentRequest);
						
						// If the launch fails, the prior status is saved back so the record is scanned again.
						try {
							// To launch CLOU Sub Process
							String procname = "CLOUNotificationSubProcess";
							
							Map<String, Object> processVarMap = new HashMap<String, Object>();
							// The enrollment request id serves as the process variable, the master
							// request id and the owner id.
							processVarMap.put("CLOUNotification_AutoPayEnrollmentStatus", String.valueOf(enrollmentRequest.getEnrollmentRequetId()) );
							
							ServiceLocator locator = ServiceLocator.getInstance();
							ProcessManager procMgr = (ProcessManager) locator.getEJB("com.minozo.mdw.services.process.ProcessManager");
							
							Long processId = procMgr.findProcessId(procname, 0);
							procMgr.launchProcess(processId, String.valueOf(enrollmentRequest.getEnrollmentRequetId()), CLOUNotificationProcessor.class.getName(),
									enrollmentRequest.getEnrollmentRequetId(), null, null,processVarMap);
						} catch (Exception e) {
							enrollmentRequest.setRecordStatusCd(priorStatusCd);
							enrollmentRequestDao.mergeEntity(enrollmentRequest);
							// The rethrow stops the loop, so later records in the list are handled
							// on a later run.
							throw e;
						}
		
					}															
	   				else if( enrollmentRequest.getAuditFields()!=null && enrollmentRequest.getAuditFields().getCreationDate()!=null && enrollmentRequest.getAuditFields().getCreationDate().after(cutOffCal.getTime())) {
						launchUpdateAutopayEnrlmntStatusProcess(enrollmentRequest.getEnrollmentRequetId());
					}

				}
		  	}	
	   }
	   catch(Exception e){
		   // processBatch logs every exception and returns normally.
		   log.error("",e);	
	   }
	   
	   log.info("End CLOUNotificationProcessor processBatch()");
	}
		   
		   
	/**
	 * A failed launch is only logged, so the loop goes on to the next record. No process variables
	 * are passed.
	 */
	private static void launchUpdateAutopayEnrlmntStatusProcess(Long masterRequestId){
		log.info("(+) launchUpdateAutopayEnrlmntStatusProcess()");
		log.info("master request id = " + masterRequestId);
		
		try{
			String procname = "UpdateAutoPayEnrollmentStatusProcess";
				
			ServiceLocator locator = ServiceLocator.getInstance();
			ProcessManager procMgr = (ProcessManager) locator.getEJB("com.minozo.mdw.services.process.ProcessManager");
			
			Long processId = procMgr.findProcessId(procname, 0);
			procMgr.launchProcess(processId, String.valueOf(masterRequestId), CLOUNotificationProcessor.class.getName(),
					masterRequestId, null, null,null);
		}
		catch( Exception e ){
			log.error("While launching UpdateAutoPayEnrollmentStatusProcess exception occured", e );
		}
		log.info("(-) launchUpdateAutopayEnrlmntStatusProcess()");
		
		
    }
	
}
