/*
 * Turns one staged EDI payment record into a new batch payment request and links the two records.
 * execute loads the staged row whose id is the workflow's master request id, copies its account,
 * amount, dates and payment type onto a new request, and fills fixed codes around them. The
 * billing application code comes from the length of the account id, and that code then picks the
 * destination application and the region. The input channel and project code are looked up in
 * caches, and an email notice is sent when a lookup comes back empty. The request is persisted,
 * then the staged row is stamped with the new request id and saved back.
 */
package com.minozo.epwf.workflow.activities.general.edi;

import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.EDIUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.BatchPaymentRequest;
import com.minozo.epwf.model.InputChannelDef;
import com.minozo.epwf.model.ProjectCodeDef;
import com.minozo.epwf.model.StageEdiDtls;
import com.minozo.epwf.services.cache.InputChannelDefCache;
import com.minozo.epwf.services.cache.ProjectCodeDefCache;
import com.minozo.epwf.services.dao.BatchPaymentRequestDAO;
import com.minozo.epwf.services.dao.StageEdiDtlsDAO;
import com.minozo.epwf.xmlSchema.DestinationApplicationIdDocument;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.services.process.ProcessManager;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

import java.sql.Timestamp;
import java.util.Calendar;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This activity creates a BatchPaymentRequest from a STAGE_EDI_DTLS record. It derives the project code, input channel,
 * destination application code and region code (based on the billing application code).
 */
public class StageEDItoBPRSubProcess extends ControlledActivityImpl{

	  ProcessManager procMgr;
	  private static Log logger = LogFactory.getLog(BatchEDIPaymentProcess.class);	  
	  private BatchPaymentRequestDAO batchPaymentRequestDao;	  
	  private StageEdiDtlsDAO StageEdiDtlsDao;	 
	  /**
	   * Neither amount is assigned anywhere in this class, so every request created here carries
	   * zero tax and zero convenience fee.
	   */
	  private double totalTaxAmt = 0;	  
	  private double convenienceFeeAmt = 0 ;
	  /**
	   * Holds the id the DAO assigned to the request just created; it is written onto the staged
	   * row so the two records stay linked.
	   */
	  private Long batchPaymentRequestId;      
      int countOfBPRrecs = 0; 

	
  public void execute() throws ControlledActivityException {
	  
	    // The master request id is the STAGE_EDI_DTLS key. This parse sits outside the try, so a
	    // non-numeric id escapes as a NumberFormatException rather than a
	    // ControlledActivityException.
	    Long stageEdiDtlsId = Long.valueOf(super.getMasterRequestId());
	    logger.info("(+)StageToBprProcess - execute(), stageEdiDtlsId: " + stageEdiDtlsId);
	    
	    
	    try {	    	
	      StageEdiDtlsDao = (StageEdiDtlsDAO)ServiceLocator.getInstance().getEJB(StageEdiDtlsDAO.class.getName());	      
	      batchPaymentRequestDao = (BatchPaymentRequestDAO)ServiceLocator.getInstance().getEJB(BatchPaymentRequestDAO.class.getName());
	      
	      // If no staged row exists, this gives a null that fails on the next property read, and
	      // the catch below turns that into a ControlledActivityException.
	      StageEdiDtls stageEdiDtls = StageEdiDtlsDao.findById(stageEdiDtlsId);	      
	      long start = System.currentTimeMillis();
	      	   
	      /* Constructing the BatchPaymentRequest object from the STAGE_EDI_DTLS data */
	      
	      BatchPaymentRequest batchPaymentRequest = new BatchPaymentRequest();
	      
	      batchPaymentRequest.setBatchTransactionId(stageEdiDtls.getBatchTransactionId());	      
	      batchPaymentRequest.setBillingApplicationAccntId(stageEdiDtls.getBillingApplicationAccntId());
	      // Only the customer name element parsed out of the raw EDI record text goes into the
	      // first name field.
	      batchPaymentRequest.setFirstNm(EDIUtil.constructEDIDataElement(stageEdiDtls.getRecordData(), EPWFReferenceDataConstants.EDI_ELEMENT_NAME.CUSTNAME.name()));	      	      
	      // Must run before the branch below and before getProjectCode, because both read the
	      // billing application code that this sets.
	      setBillingApplicationCd(batchPaymentRequest);	      	      
	      batchPaymentRequest.setConsentMediumCd(EPWFReferenceDataConstants.CONSENT_MEDIUM_CD.Mail.toString());
	      batchPaymentRequest.setConvenienceFeeAmt(this.convenienceFeeAmt);	      	     
	      AuditingFields auditingFields = new AuditingFields();	      
	      batchPaymentRequest.setAuditFields(auditingFields);	      
	      batchPaymentRequest.setCustomerTypeCd(EPWFReferenceDataConstants.CUSTOMER_TYPE.CON.toString());
	      
	      // Destination and region follow the billing code: ENS maps to ENJ in region IR, LATIS
	      // maps to ARMS in region OOR, and anything else maps to XCASH in region IR. From
	      // setBillingApplicationCd, anything else can only be CRIS.
	      if (EPWFReferenceDataConstants.Billing_App_Cd.ENS.name().equalsIgnoreCase(batchPaymentRequest.getBillingApplicationCd())) {
	    	  batchPaymentRequest.setDestApplicationCd(DestinationApplicationIdDocument.DestinationApplicationId.ENJ.toString());
	    	  batchPaymentRequest.setRegionCd(EPWFReferenceDataConstants.REGION_CD.IR.toString());
	      }else if (EPWFReferenceDataConstants.Billing_App_Cd.LATIS.name().equalsIgnoreCase(batchPaymentRequest.getBillingApplicationCd())) {
	    	  batchPaymentRequest.setDestApplicationCd(DestinationApplicationIdDocument.DestinationApplicationId.ARMS.toString());
	    	  batchPaymentRequest.setRegionCd(EPWFReferenceDataConstants.REGION_CD.OOR.toString());
	      }else{
	    	  batchPaymentRequest.setDestApplicationCd(DestinationApplicationIdDocument.DestinationApplicationId.XCASH.toString());
	    	  batchPaymentRequest.setRegionCd(EPWFReferenceDataConstants.REGION_CD.IR.toString());
	      }	      	       			
		
		  // May set null, because getInputChannelCd returns null when the agent has no mapping or
		  // the lookup throws; that null then becomes part of the project code key.
		  batchPaymentRequest.setInputChannelCd(getInputChannelCd(stageEdiDtls.getBatchAgentId(),stageEdiDtls.getBatchTransactionId())); 		  
	      batchPaymentRequest.setPaymentAmt(stageEdiDtls.getPaymentAmt());
	      batchPaymentRequest.setPaymentProcDt(stageEdiDtls.getPaymentProcessDt());
	      batchPaymentRequest.setPaymentScheduleCd(EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.OneTime.toString());
	      batchPaymentRequest.setPaymentTypeCd(stageEdiDtls.getPaymentTypeCd());
	      batchPaymentRequest.setSourceApplicationCd(EPWFReferenceDataConstants.APPLICATION_CD.EDI.toString());
	      // Must stay after every setter it depends on, because the cache key is built from the
	      // billing, customer type, source application, input channel and payment schedule codes
	      // already on the request.
	      batchPaymentRequest.setProjectCode(getProjectCode(batchPaymentRequest));	      	     
	      
	      // A staged Ignore status takes priority, so an ignored row becomes Ignored even when no
	      // project code was found. Otherwise the "Not found" marker from getProjectCode sends the
	      // row to Pending_Correction, and a found code gives Pending.
	      if(EPWFReferenceDataConstants.RECORD_STATUS_CD.Ignore.name().equalsIgnoreCase(stageEdiDtls.getRecordStatusCd())){	          
	          batchPaymentRequest.setRecordStatusCd(EPWFReferenceDataConstants.RECORD_STATUS_CD.Ignored.toString());
	      }
	      else if("Not found".equalsIgnoreCase(batchPaymentRequest.getProjectCode())){	          
	    	  batchPaymentRequest.setRecordStatusCd(EPWFReferenceDataConstants.RECORD_STATUS_CD.Pending_Correction.toString());
		  }
	      else{	    	  
	    	  batchPaymentRequest.setRecordStatusCd(EPWFReferenceDataConstants.RECORD_STATUS_CD.Pending.toString());  
	      }
	      
	      batchPaymentRequest.setTotalTaxAmt(this.totalTaxAmt);	      
	      batchPaymentRequest.setVendorCustomerTypeCd(EPWFReferenceDataConstants.VENDOR_CUSTOMER_TYPE_CD.Private.toString());
	      batchPaymentRequest.setWalletTypeCd(EPWFReferenceDataConstants.WALLET_TYPE.TMP.toString());
		  batchPaymentRequest.setPaymentMethodCd(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.EDI.toString());
		    
	      // The returned entity, not the local object, carries the generated id.
	      BatchPaymentRequest bpr = batchPaymentRequestDao.createEntity(batchPaymentRequest);
		  this.batchPaymentRequestId = bpr.getBatchPaymentRequestId();
		  
	      //Updating LastUpdateDate of BPR record
	      batchPaymentRequest.getAuditFields().setLastUpdateDate(new Timestamp(Calendar.getInstance().getTimeInMillis()));
	      
		  //Updating record STAGE_EDI_DTLS with:1)RECORD_STATUS_CD 2)LAST_UPDATE_DT 3)BATCH_PAYMENT_REQUEST_ID 		  
		  if(!EPWFReferenceDataConstants.RECORD_STATUS_CD.Ignore.name().equalsIgnoreCase(stageEdiDtls.getRecordStatusCd()))
		  {
	  		  // Rows marked Ignore keep that status; every other row becomes Processed once its
	  		  // request exists.
	  		  stageEdiDtls.setRecordStatusCd(EPWFReferenceDataConstants.RECORD_STATUS_CD.Processed.toString());  
		  }
		  
		  stageEdiDtls.getAuditFields().setLastUpdateDate(new Timestamp(Calendar.getInstance().getTimeInMillis()));
		  stageEdiDtls.setBatchPaymentRequestId(batchPaymentRequestId);
		  // A single merge saves the status, the timestamp and the request id together.
		  StageEdiDtlsDao.merge(stageEdiDtls); 		  
		  
		  logger.info("Record created: stageEdiDtlsId [" + stageEdiDtlsId + "] with BatchPaymentRequestId : " + this.batchPaymentRequestId);      
	      
	      long stop = System.currentTimeMillis();
	      // Elapsed milliseconds divided by 1000.0 give seconds; for example, 1500 ms is logged as
	      // 1.5 seconds.
	      logger.info("Time taken to create BPR record [" + this.batchPaymentRequestId + "] :" + ((stop - start) / 1000.0) + " seconds. ");
	      
	    }catch (Exception e) {	    	
	    	logger.info("Caught Exception in BatchEDIPaymentProcess activity for the stageEdiDtlsId(in StageEDItoBPRSubProcess): " + stageEdiDtlsId + "[Exception-" + e + "]", e);   
	    	// Every failure in the steps above, including lookups and persistence, is rethrown
	    	// wrapped, so callers get a single exception type with the original as its cause.
	    	throw new ControlledActivityException("Caught exception in StageEDItoBPRSubProcess", e);	    	
	    }
	    logger.info("(-)StageToBprProcess - execute(), stageEdiDtlsId: " + stageEdiDtlsId);
	  }	  
  
  /**
   * Looks up the inputChannelCd mapped to the given agent id. Sends a notification if no mapping is found.
   * @param agentId the batch agent id
   * @param batchTransactionId the batch transaction id
   * @return the mapped inputChannelCd, or null if none is found
   */
  private String getInputChannelCd(String agentId, Long batchTransactionId) {
	 logger.info("(+)getInputChannelCd");	
	 InputChannelDef inputChannelDef = null;	 
	 String inputChannelCd = null;
	 
	 try{
		 
	     // The definition cache is keyed by the batch agent id alone.
	     inputChannelDef = InputChannelDefCache.getInstance().getInputChannelDef(agentId);
	   
		 // A missing definition and a blank channel code are handled the same way: an email is
		 // sent and inputChannelCd stays null.
		 if (inputChannelDef == null || MiscUtils.isStringNullOrEmpty(inputChannelDef.getInputChannelDefPK().getInputChannelCd())) {
			String emailContent = "Failed to get Mapped InputChannel record for the agentId[" + agentId + "]";
			String subject = "BatchEDIPaymentProcess: Failed to get Mapped InputChannel record for the agentId[" + agentId + "]";
			logger.info("---------------sending an email notification--------------------");
			BatchEDIPaymentProcess.batchEDIEmailNotification(subject, emailContent);
			logger.info("---------------email sent--------------------");
		 }else{
		    logger.info("(+)InputChannelCd:  " + inputChannelDef.getInputChannelDefPK().getInputChannelCd());
		    inputChannelCd = inputChannelDef.getInputChannelDefPK().getInputChannelCd();
		 }
	     
	  }catch (Exception e) {
		 // Lookup errors are swallowed after an alarm is raised, so this method never throws and
		 // the caller just gets null.
		 logger.info("Caught Exception in StageEDItoBPRSubProcess at getInputChannelCd() as InputChannelCd for the agentId[" + agentId + "]", e);
	     AlarmLogger.sendEmailandLogAlarmForEDI("Batch EDI Payment Process Failed", "StageEDItoBPRSubProcess",
					"Failed to get Mapped InputChannel record for the agentId[" + agentId + "]",
					"Failed to get Mapped InputChannel record for the agentId[" + agentId + "]", 5116);			 
	  }	 
	 logger.info("(-)getInputChannelCd");    
	 return inputChannelCd;
  }
  
  /**
   * Retrieves the Project Code from In-Memory cache
   * 
   * @param batchPaymentRequest the request the cache key is built from
   * @return the project code, or "Not found" if none exists
   * @throws Exception
   */
  private static String getProjectCode(BatchPaymentRequest batchPaymentRequest) throws Exception {
	    logger.info("(+)getProjectCode");

	    String projectCode = null;
	    // This dash-joined string is used only in log and email text; the actual lookup key comes
	    // from the cache's own buildKey.
	    String elementName = batchPaymentRequest.getBillingApplicationCd() + "-" + batchPaymentRequest.getCustomerTypeCd() + "-"
	            + batchPaymentRequest.getSourceApplicationCd() + "-" + batchPaymentRequest.getInputChannelCd() + "-"
	            + batchPaymentRequest.getPaymentScheduleCd();
	    String key = null;
	    	      
		logger.info("Fetching the project code from ProjectCodeDefCache for" + elementName + ".....");
		ProjectCodeDefCache cache = ProjectCodeDefCache.getInstance();
		key = cache.buildKey(batchPaymentRequest);
		logger.info("\nProjectCodeDefCacheKey=[" + key + "]");

		ProjectCodeDef pcd = cache.getProjectCodeDef(key);

		if (pcd != null) {
			projectCode = pcd.getProjectCode();
		} else {
					
			// execute compares against this literal to choose Pending_Correction, so the two
			// strings must match exactly.
			projectCode = "Not found";					
			logger.info("No Project Code Exist for" + elementName +" is invalid " + elementName);			
			String emailContent = "No Project Code Exist for" + elementName +" is invalid " + elementName;		
			String subject = "BatchEDIPaymentProcess: No Project Code Exist for" + elementName +" is invalid " + elementName;			
			logger.info("---------------sending an email notification--------------------");
			BatchEDIPaymentProcess.batchEDIEmailNotification(subject, emailContent);
			logger.info("---------------email sent--------------------");						
		}
	    logger.info("(-)getProjectCode");
	    return projectCode;
	  }
  
  
  
  /**
   * This method determines whether the BillingApplicationCd is ENS,CRIS or LATIS based on 
   * total characters of Billing Telephone Number 
   * 
   * @param batchPaymentRequest
   */
  private void setBillingApplicationCd(BatchPaymentRequest batchPaymentRequest){
	  logger.info("(+)setBillingApplicationCd");	  
	  // A null account id throws here, and execute's catch reports it as an activity failure.
	  int sizeOfBTN = batchPaymentRequest.getBillingApplicationAccntId().length();
	 
	  // Length alone decides the code. Nine characters, such as 123456789, give ENS; eight give
	  // LATIS; any other length, including 10 or 0, gives CRIS.
	  if(sizeOfBTN == 9){
		  batchPaymentRequest.setBillingApplicationCd(EPWFReferenceDataConstants.Billing_App_Cd.ENS.toString());
	  }
	  else if(sizeOfBTN == 8){
		  batchPaymentRequest.setBillingApplicationCd(EPWFReferenceDataConstants.Billing_App_Cd.LATIS.toString());
	  }
	  else {
		  batchPaymentRequest.setBillingApplicationCd(EPWFReferenceDataConstants.Billing_App_Cd.CRIS.toString());
	  }
	  	
	  logger.info("(-)setBillingApplicationCd");	  
  } 
}
