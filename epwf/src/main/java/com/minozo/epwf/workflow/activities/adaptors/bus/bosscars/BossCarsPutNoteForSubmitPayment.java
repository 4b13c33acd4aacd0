/*
 * Builds a BOSSCARS notation update request for the payment whose id is the master request id,
 * then reads the reply and stores an error log row when the reply is not a success. getRequestData
 * loads the Payment through the PaymentDao EJB and fills the request from three sources: the
 * billing account id, the responsible-party rule and the notes subprocess parameters. It returns
 * the request as namespace-trimmed XML. It keeps the payment and service locator in fields, so
 * handleAdapterSuccess depends on getRequestData having run first on the same instance. Adapter
 * failures are logged, raise alarm 4001 and are rethrown with the caller's error code.
 */
package com.minozo.epwf.workflow.activities.adaptors.bus.bosscars;

import com.minozo.bosscars.bim.xmlSchema.LECBTNType;
import com.minozo.bosscars.xmlSchema.NotationUpdateRequestDocument;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.ErrorMessageLog;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.PaymentProcessRuleRef;
import com.minozo.epwf.services.cache.PaymentProcessRuleRefCache;
import com.minozo.epwf.services.dao.ErrorMessageLogDao;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.workflow.activities.adaptors.bus.EPWFBusAdapterActivityBase;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.PropertyUtil;
import com.minozo.mdw.connector.adapter.AdapterException;
import com.minozo.mdw.workflow.activity.ControlledActivityException;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public  class BossCarsPutNoteForSubmitPayment extends EPWFBusAdapterActivityBase{

	private static final long serialVersionUID = 1L;
	/** logger instance. */
	private static Log logger = LogFactory.getLog(BossCarsPutNoteForSubmitPayment.class);
	
	// Class name used in EPWFLogFormatter.
	private final String className = this.getClass().getSimpleName();;
	
	/**
	 * Filled by getRequestData; handleAdapterSuccess reads serviceLocator and payment from these
	 * fields rather than looking them up again.
	 */
	protected ServiceLocator serviceLocator;
	PaymentDao paymentDao = null;
	Payment payment = null;
	
	
	/**
	 * getRequestData() - 
	 * Genernate the request data from payament data and other information
	 */
	protected Object getRequestData() throws ControlledActivityException {

		logger.info("BossCarsPutNoteForSubmitPayment::getRequestData()(+)");
		// The master request id is the payment id; Long.parseLong below throws for a non-numeric
		// id, and the catch treats that as a retryable failure.
		String paymentId = getMasterRequestId();
		logger.info("MasterRequest id = " + paymentId); 
		
		String officeCode = "BT";
		String notation = null;
		String notationType = null;
	
		// Created outside the try, so the document exists and is serialized below even when the
		// try fails partway through.
		NotationUpdateRequestDocument nurd = NotationUpdateRequestDocument.Factory.newInstance();
		NotationUpdateRequestDocument.NotationUpdateRequest nur = nurd.addNewNotationUpdateRequest();
		
		
		try {
			serviceLocator = ServiceLocator.getInstance();
			paymentDao = (PaymentDao)serviceLocator.getEJB("com.minozo.epwf.services.dao.PaymentDao");
			payment = paymentDao.findEntityById(Long.parseLong(paymentId));
			
			// Fill the NotationUpdateRequest parameters
			nur.setFunctionality("CHJNOTU");
			LECBTNType lbt = nur.addNewLECBTN();
			
			// Build the BTN for the request
			String btnCustCode = payment.getBillingApplicationAccntId().toString();
			// buildLECBTN throws when the id has fewer than 10 characters, which lands in the
			// retry handling below.
			buildLECBTN(btnCustCode,lbt);
			
			//determine which responsibleparty should be used.
			nur.setResponsibleParty(determineResponsibleParty(payment));
					
			// If the parameter comes back null, toString throws NullPointerException, which also
			// counts as a failure for retry.
			notation = super.getParameterValue("NotesSubProcess_NotationText").toString();
			nur.setNotation(notation);
			
			notationType = super.getParameterValue("NotesSubProcess_NotationType").toString();
			
			nur.setNotationType(notationType);
			
			PropertyManager propMgr = PropertyUtil.getInstance().getPropertyManager();
		    // The BOSSCARS user id is read from the EPWF.BOSSCARSAdapters property group, key
		    // boss.USERID.
		    String bUserId = propMgr.getStringProperty("EPWF.BOSSCARSAdapters", "boss.USERID");
			nur.setUserId(bUserId);
			
			nur.setOfficeCode(officeCode);
			
			//Application information
			nur.addNewApplicationInfo();
			nur.getApplicationInfo().setApplicationName("EPWF");
			
		}
		catch (Exception ex)
		{
			// Retry counting: the first failure stores 1 and asks for a resend, and each later
			// failure adds one. Stored values therefore run 1, 2, 3, 4, and the fifth failure,
			// seeing 4 > 3, throws instead of resending.
			StringBuffer message = new StringBuffer();
			
			message.append("BossCarsPutNote getRequestData errorCode: 600 \n");
			message.append("BossCarsPutNote getRequestData errorMessage: " + ex.getMessage());
			
			logger.fatal(message.toString());

            logger.info("Exception in getRequestData(). Retrying.");
            Integer retryCount = null;
            if (super.getParameterValue("NotesSubProcess_RetryCount") != null) {
            	retryCount =
            		Integer.valueOf(super.getParameterValue("NotesSubProcess_RetryCount").toString());
            }

            if (retryCount == null) {
            	retryCount = new Integer(1);
                super.setParameterValue("NotesSubProcess_RetryCount", String.valueOf(retryCount));
                // RESEND_REQT is the return code that asks the workflow to send the request again.
                setReturnCode("RESEND_REQT");
            }
            else{
            	if(retryCount > 3){
            		throw(new ControlledActivityException("Maximum Retries Exceeded"));
            	}
            	else{
            		retryCount = retryCount + 1;
                    super.setParameterValue("NotesSubProcess_RetryCount", retryCount);
                    setReturnCode("RESEND_REQT");
            	}
            }	
		}
	
		// Reached after success and after a resend-coded failure alike; in the latter case the XML
		// holds only the fields set before the failure.
		String nurdXML = nurd.xmlText();

		/*
		 * Strip the namespace prefixes and declarations from the NotationUpdateRequest
		 */
		nurdXML = nurdXML.replaceAll("bim:", "qb:");
		// bim: was already renamed to qb: above; these steps drop the xs: prefix so those elements
		// go unprefixed, then remove both namespace declarations.
		nurdXML = nurdXML.replaceAll("xs:", "");
		nurdXML = nurdXML.replaceAll(" xmlns:xs=\"http://www.minozo.com/XMLSchema\"", "");
		nurdXML = nurdXML.replaceAll(" xmlns:bim=\"http://www.minozo.com/XMLSchema/BIM\"", "");

		// Enclose the XML with XML PI.
		nurdXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + nurdXML;

		if (logger.isInfoEnabled()) {
    		logger.info(EPWFLogFormatter.logXmlStr(className, "REQUEST", nurdXML, String.valueOf(getProcessInstanceId()), getMasterRequestId()));
    	}
		
		logger.info("Request XML="+ nurdXML.toString());		

		return nurdXML.toString();
	}
	
	
	
	
	/**
	 * handleAdapterSuccess() - 
	 * Handle the adapter success scenario
	 */	
	protected void handleAdapterSuccess(Object response) throws ControlledActivityException, AdapterException {
		logger.info("BossCarsPutNoteForSubmitPayment::handleAdapterSuccess()(+)");
		loggerInfoResponse(response.toString());
		
		String errorCd = "";
		String errorMessage = "";
		
		// The response is cast to String; every check below is a plain substring test on the raw
		// reply text.
		String resp = (String)response;
		logger.info("Response from BOSSCARS:" + response);
		try{
			// A reply containing NotationUpdateRequest is treated as an error. A reply matching
			// neither branch writes nothing, and that includes a CommonUpdateResponse containing
			// Note added successfully.
			if(resp.contains("NotationUpdateRequest")){
				ErrorMessageLog errMsgLog = new ErrorMessageLog();
				//Set ErrorMessageText
	        	if(resp.contains("DPC not found")){
	        		errMsgLog.setErrorMessageText("DPC not found for BAN:"+this.payment.getBillingApplicationAccntId());
	        		int startIndex = resp.indexOf("ErrorCode");
	        		if(startIndex != -1){
	        			 // The code is the 8 characters starting 10 past the start of ErrorCode,
	        			 // skipping its 9 letters and one more character; an index of 40 gives
	        			 // characters 50 to 57. A reply too short for that makes substring throw,
	        			 // which the catch turns into a ControlledActivityException.
	        			 errMsgLog.setErrorMessageCode(resp.substring(startIndex+10, startIndex+18));
	        		}
	        		else{
	        			 errMsgLog.setErrorMessageCode("1000");
	        		}
	        	}
	        	else{
	        		errMsgLog.setErrorMessageText("Unknown Error from BOSSCARS for BAN:"+this.payment.getBillingApplicationAccntId());
	        		errMsgLog.setErrorMessageCode("1000");
	        	}
		 
	        	//Set ErrorMessageDate
	        	Date today = new Date();
	        	errMsgLog.setErrorMessageDate(new java.sql.Date(today.getTime()));
	               
	        	//Set PaymentId
	        	errMsgLog.setPaymentId(new Long(getMasterRequestId()));
	        	
	        	//Set AuditingFields
				AuditingFields auditFields = new AuditingFields();
				// The AuditingFields comes from its no-argument constructor with no setters
				// called.
				errMsgLog.setAuditFields(auditFields);
				
				//Save the objects
				ErrorMessageLogDao errorMessageLogDao = (ErrorMessageLogDao)this.serviceLocator.getEJB("com.minozo.epwf.services.dao.ErrorMessageLogDao");
				errorMessageLogDao.createEntity(errMsgLog);
           }
		   else if (resp.contains("CommonUpdateResponse") && !resp.contains("Note added successfully") ){
        	   		ErrorMessageLog errMsgLog = new ErrorMessageLog();
        	   		
        	   		//Set ErrorMessageText
	        	   	if(resp.contains("Account number not found")){
	        	   		errMsgLog.setErrorMessageText("Account number not found for BAN:"+this.payment.getBillingApplicationAccntId());
	        	   		int startIndex = resp.indexOf("ErrorCode");
	        	   		if(startIndex != -1){
	        	   			 // Same offset rule as the first branch but 12 characters long: an
	        	   			 // index of 40 yields characters 50 to 61.
	        	   			 errMsgLog.setErrorMessageCode(resp.substring(startIndex+10, startIndex+22));
	        	   		}
	        	   		else{
	        	   			 errMsgLog.setErrorMessageCode("1000");
	        	   		}
	        	   	}
	        	   	else{
	        	   		errMsgLog.setErrorMessageText("Unknown Error from BOSSCARS for BAN:"+this.payment.getBillingApplicationAccntId());
	        	   		errMsgLog.setErrorMessageCode("1000");
	        	   	}
		 
	        	   	//Set ErrorMessageDate
	        	   	Date today = new Date();
	        	errMsgLog.setErrorMessageDate(new java.sql.Date(today.getTime()));
	               
	        	   	//Set PaymentId
	        	errMsgLog.setPaymentId(new Long(getMasterRequestId()));
	        	
	        	   	//Set AuditingFields
				AuditingFields auditFields = new AuditingFields();
				errMsgLog.setAuditFields(auditFields);
				
				//Save the objects
				ServiceLocator serviceLocator = ServiceLocator.getInstance();
				ErrorMessageLogDao errorMessageLogDao = (ErrorMessageLogDao)serviceLocator.getEJB("com.minozo.epwf.services.dao.ErrorMessageLogDao");
				errorMessageLogDao.createEntity(errMsgLog);
        	   
        }
		
		}catch (Exception ex)
     	{
			StringBuffer message = new StringBuffer();
	
			message.append("BossCarsPutNote exception in handleAdapterSuccess.");
			message.append("BossCarsPutNote error: " + ex.getMessage());
			logger.error(message.toString());				
			// Any failure while building or writing the log row, including substring or parse
			// errors, becomes a ControlledActivityException with code -1.
			throw new ControlledActivityException(-1, message.toString(), ex);
		}
		
		logger.info("BossCarsPutNoteForSubmitPayment::handleAdapterSuccess()(-)");
	}
	
	/**
	 * handleAdapterFailure() - 
	 * Handle the adapter failure scenario
	 */	
	protected void handleAdapterFailure(int errorCode, Throwable errorCause) throws ControlledActivityException {
		logger.info("BossCarsPutNoteForSubmitPayment::handleAdapterFailure()(+)");
		String message = "BossCarsPutNoteForSubmitPayment Failed.";
		logger.fatal(message, errorCause);		
		// sendAlarm here runs the override below and sends 4001; the method then always throws
		// with the caller's errorCode.
		sendAlarm();		
		logger.info("BossCarsPutNoteForSubmitPayment::handleAdapterFailure()(-)");
		throw new ControlledActivityException(errorCode, message, errorCause);
	}
	
	/**
	 * Builds the BTN of the request from the billing account id.
	 */

	private void buildLECBTN(String btnCustCode, LECBTNType lbt) throws ControlledActivityException {
		// Splits an id of 10 or more characters into NPA, NXX and LineNumber. For 3035551234ABC7
		// this gives 303, 555, 1234, then customer code ABC (needs 13 or more characters) and
		// billing suffix 7 (everything from index 13, needs 14 or more). An 11- or 12-character id
		// sets only the BTN.
		if(btnCustCode.length() >= 10){
				lbt.addNewBTN();
				lbt.getBTN().setNPA(btnCustCode.substring(0, 3));
				lbt.getBTN().setNXX(btnCustCode.substring(3, 6));
				lbt.getBTN().setLineNumber(btnCustCode.substring(6, 10));
					
				if(btnCustCode.length() >= 13){
					lbt.setCustomerCode(btnCustCode.substring(10, 13));
				}
		
				if(btnCustCode.length() >= 14){
					lbt.setBillingSuffix(btnCustCode.substring(13, btnCustCode.length()));
				}
		}
	else{
		logger.error(" Error: BTN is missing");
		throw new ControlledActivityException("buildLECBTN Error: BTN is missing");
	}
		return;
	}
	
	
	///////////////////////////////////////////////////////////////////////
	// Function: determineResponsibleParty
	// These functions determines the responsibleparty code to be used for
	// different source systems
	///////////////////////////////////////////////////////////////////////
	protected String determineResponsibleParty(Payment payment) throws ControlledActivityException {
		String bossCarsNoteTxt = null;

		String paymentSrcApplication = payment.getSourceApplicationCd();
		String inputChannelCd = payment.getInputChannelCd();


		
		// Both codes must be non-null; the key combines input channel, source application and the
		// fixed rule name NOTATION.
		if (paymentSrcApplication != null && inputChannelCd != null) {
			// obtain key based upon paymentSrcApplication
			String key =
				PaymentProcessRuleRefCache.getInstance().buildKey(
					inputChannelCd,
					paymentSrcApplication,
					"NOTATION");
			// Only a null key counts as missing; otherwise the cached rule's text is what the
			// request sends as the responsible party.
			if (key != null) {
				PaymentProcessRuleRef paymentProcessRuleRef =
					PaymentProcessRuleRefCache.getInstance().getPaymentProcRule(key);
				bossCarsNoteTxt = paymentProcessRuleRef.getRuleTxt();
			} else {
				String msg =
					"PaymentProcessRule key not found for SrcSystem:"
						+ paymentSrcApplication
						+ " InputChannelId:"
						+ inputChannelCd
						+ " and Rule:"
						+ "NOTATION";
					logger.fatal(msg);
					throw new ControlledActivityException(msg);
			}
		} else {
			String msg = "Source System or InputChannelCd is NULL. Throwing exception.";
			logger.fatal(msg);
			throw new ControlledActivityException(msg);
		}

		return bossCarsNoteTxt;
	}
	
	/**
	 * @return the account of this activity
	 */
	public String getAccount()
	{
		return "INVOC96";
	}

	@Override
	protected void sendAlarm(){
		// This is the alarm code handleAdapterFailure sends through sendAlarm.
		AlarmLogger.sendMessage("4001");
	}

}
