/*
 * Runs on its own thread to fetch an account status from VCSR and hand the results back through
 * the map given to the constructor. process drives the calls in order: buildVCSRRequest fills a
 * request wrapper from fixed flags, properties and the billing id in the map;
 * callVCSRForAccctStatus sends its XML over the bus; handleVCSRResponse parses the reply. Each
 * step writes into the same shared map: "VCSRRequest", then "VCSRResponse", then
 * "VCSRAccountStatus" when a status is present. Request and response records also go to an
 * asynchronous JSON transaction logger, and failures are logged rather than thrown to the caller.
 */
package com.minozo.epwf.processor.accountDataRetriever;

import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFBusConnector;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.utils.logger.Logger;
import com.minozo.epwf.common.utils.logger.LoggerFactory;
import com.minozo.epwf.common.utils.logger.LoggerOptions;
import com.minozo.epwf.wrappers.vcsr.VCSRRequestWrapper;
import com.minozo.epwf.wrappers.vcsr.VCSRResponseWrapper;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;

import java.util.Calendar;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class handles request and response from VCSR
 */
public class VCSRProcessor extends Thread {

	private static Log logger = LogFactory.getLog(VCSRProcessor.class);
	/**
	 * Separate from logger: records request and response payloads as structured transaction
	 * entries keyed by billing account id.
	 */
	private static final Logger<String> transactionLogger = LoggerFactory.INSTANCE.getInstance(VCSRProcessor.class, LoggerOptions.FORMAT.JSON, LoggerOptions.MODE.ASYNC);
	/**
	 * Holds the caller's map reference, not a copy, so values put here after the thread finishes
	 * are visible to whoever built this processor.
	 */
	private Map<String, Object> vcsrMap = null;
	PropertyManager propMgr = PropertyManagerImpl.getInstance();
	private static final String BOOLEAN_TRUE_STRING_VAL = "true";
	private static final String BOOLEAN_FALSE_STRING_VAL = "false";

	public VCSRProcessor(Map<String, Object> map) {
		this.vcsrMap = map;
	}

	/**
	 * Delegates to process so the same work can also be run synchronously by calling process
	 * directly.
	 */
	public void run() {
		process();
	}

	/**
	 * Building and sending are not retried; an exception from either is logged here and the thread
	 * simply ends.
	 */
	public void process() {
		VCSRRequestWrapper vcsrWrapper=new VCSRRequestWrapper(); 
		try {
				vcsrWrapper = buildVCSRRequest(vcsrWrapper);
				callVCSRForAccctStatus(vcsrWrapper);
		} catch (Exception ex) {
			logger.error("Exception occured in VCSR Call", ex);
		} 

	}

    /**
     * Only the BTN comes from the map; the record count of 50 and every flag are fixed, while
     * credentials, timeout and request purpose are read from the "EPWF.VCSRAdapters" properties.
     */
    public VCSRRequestWrapper buildVCSRRequest(VCSRRequestWrapper vcsrWrapper) throws Exception {
	
		vcsrWrapper.setARTISCorrelationId("EPWF");
		vcsrWrapper.setHierarchyCalloutFlag(BOOLEAN_TRUE_STRING_VAL);
		vcsrWrapper.setUserIdPassword(propMgr.getStringProperty("EPWF.VCSRAdapters", "bus.VCSR_USER"), propMgr.getStringProperty("EPWF.VCSRAdapters", "bus.VCSR_PASSWORD"));
		vcsrWrapper.setTimeOutSecond(propMgr.getStringProperty("EPWF.VCSRAdapters","bus.VCSR_TIME_OUT"));
		vcsrWrapper.setRequestPurpose(propMgr.getStringProperty("EPWF.VCSRAdapters", "bus.VCSR_REQUEST_PURPOSE"));
		vcsrWrapper.setRecordCount("50");
		vcsrWrapper.setUSOCEnglishDescFlag(BOOLEAN_FALSE_STRING_VAL);
		vcsrWrapper.setLineGroupingFlag(BOOLEAN_FALSE_STRING_VAL);
		vcsrWrapper.setIgnoreFormattingErrorFlag(BOOLEAN_TRUE_STRING_VAL);
		vcsrWrapper.setEntityCode("EALL");
		vcsrWrapper.setMultipleCSRFlag(BOOLEAN_TRUE_STRING_VAL);
		vcsrWrapper.setMergeZeroDueDateFlag(BOOLEAN_TRUE_STRING_VAL);
		vcsrWrapper.setMergeCompletedOrdersOnlyFlag(BOOLEAN_TRUE_STRING_VAL);
		// Translated id wins over the plain one: with both keys present the
		// "TranslatedBillingAcctIdForXcash" value is sent; with neither, the BTN is set to null
		// and the request is still built.
		String billingApplicationAccntId = null;
		if(vcsrMap.get("TranslatedBillingAcctIdForXcash")!=null){
			billingApplicationAccntId=(String) vcsrMap.get("TranslatedBillingAcctIdForXcash");
		}else if(vcsrMap.get("BillingAccountId")!=null){
			billingApplicationAccntId=(String) vcsrMap.get("BillingAccountId");
		} 
		
		vcsrWrapper.setBtn(billingApplicationAccntId);
		
		// The XML is stored before transaction logging, so the map holds the request even if that
		// logging fails.
		vcsrMap.put("VCSRRequest", vcsrWrapper.getXml());
		logger.info("VCSR request built for BTN ::"+billingApplicationAccntId);
		// Any exception from the transaction logger is discarded, so it cannot stop the request
		// from being returned and sent.
		try{
			transactionLogger.log(LoggerOptions.LEVEL.DEBUG, 
					LoggerOptions.FORMAT.XML,
					LoggerOptions.FORMAT.JSON,
					LoggerOptions.SYSTEM.EPWF.toString(),
					LoggerOptions.SYSTEM.VCSR,
					LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID,
					determineBillingAcctId(), 
					LoggerOptions.TRANSACTION_TYPE.REQUEST, 
					LoggerOptions.TRANSACTION_API.VIRTUAL_CSR,
					vcsrWrapper.getXml(),
					LoggerOptions.STATUS.SUCCESS,
					"");
		}catch(Exception e){}
		return vcsrWrapper;
	}

	
	public void callVCSRForAccctStatus(VCSRRequestWrapper vcsrWrapper) {
		logger.info(EPWFLogFormatter.formatStartMethod());

		long start= Calendar.getInstance().getTimeInMillis();
		
		PropertyManager propertyManager = PropertyManagerImpl.getInstance();
		// Parsed outside the try below, so a missing or non-numeric "vcsrCallTimeOut" escapes to
		// process's handler and raises no alarm.
		int TIME_OUT = Integer.parseInt(MiscUtils.getApplicationProperty("ADRService", "vcsrCallTimeOut"));

		try {

			EPWFBusConnector busconn = new EPWFBusConnector(getAccount());
			String requestXml = vcsrWrapper.getXml();
			// Blocks until a reply arrives or TIME_OUT passes; the topic name comes from the same
			// property group as the credentials.
			String responseXml = busconn.sendMessage(requestXml,propertyManager.getStringProperty("EPWF.VCSRAdapters","bus.VCSR_TOPIC_NAME"),TIME_OUT,"DATA");
			logger.info("VCSR Response ::"+ responseXml);
			// Raw reply is saved before parsing, so it stays available to the caller even if the
			// parse in handleVCSRResponse fails.
			vcsrMap.put("VCSRResponse", responseXml);
			
				handleVCSRResponse(responseXml);
		} catch (Exception e) {
			// handleVCSRResponse catches its own exceptions, so this alarm fires for failures in
			// creating the connector, reading the XML or sending the message.
			AlarmLogger.sendMessage("6043");
			logger.error("ERROR: Unable to Connect to VCSR \n", e);
		} 
		// Taken after the catch, so the logged execution time covers failed calls as well.
		long end = Calendar.getInstance().getTimeInMillis();
		logger.info(EPWFLogFormatter.formatEndMethod()+"- Execution Time: ["+(end-start)+"] millisec");

	}

	/**
	 * A null or empty reply produces a NO_DATA failure record; an error reply leaves
	 * "VCSRAccountStatus" unset; a success sets it only when the status is non-empty.
	 */
	public void handleVCSRResponse(String responseXml){
		VCSRResponseWrapper respWrapper;
		try {

			if(!MiscUtils.isStringNullOrEmpty(responseXml)){
				respWrapper = new VCSRResponseWrapper(responseXml);
				
				logger.info("Is VCSR contains error:"+respWrapper.containError());
				// Runs before the error check so every parsed reply gets exactly one transaction
				// record, whether it is an error or not.
				transactionLogger(respWrapper);
				if (respWrapper.containError()) {
					logger.info("Unable to get customer information");
				}else{
					if (!MiscUtils.isStringNullOrEmpty(respWrapper.getAccountStatus())){
						logger.info("VCSR account status::"+respWrapper.getAccountStatus());
						vcsrMap.put("VCSRAccountStatus", respWrapper.getAccountStatus());
					}
				}

			}else{
				try{ transactionLogger.log
					(LoggerOptions.LEVEL.WARN, LoggerOptions.FORMAT.STRING,LoggerOptions.FORMAT.STRING,
							LoggerOptions.SYSTEM.EPWF.toString(),
							LoggerOptions.SYSTEM.VCSR, 
							LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID, 
							determineBillingAcctId(),
							LoggerOptions.TRANSACTION_TYPE.RESPONSE,
							LoggerOptions.TRANSACTION_API.VIRTUAL_CSR,
							LoggerOptions.TRANSACTION_VALUE.NO_DATA.toString(),
							LoggerOptions.STATUS.FAILURE,
							LoggerOptions.STATUS_MESSAGE.NO_RESPONSE.toString());
				}catch(Exception e){}
			}

			
		} catch (Exception ex) {
			logger.error("Error Occured While parsing VCSR response::",ex);
		}
	}
	/**
	 * Shares its name with the static field; chooses WARN with FAILURE and "code : message" for
	 * error replies, DEBUG with SUCCESS otherwise, and a NO_DATA record for a null wrapper.
	 */
	private void transactionLogger(VCSRResponseWrapper respWrapper)
	{
		try{
		if(respWrapper != null){
			if(respWrapper.containError()){
				transactionLogger.log(LoggerOptions.LEVEL.WARN, 
						LoggerOptions.FORMAT.XML,
						LoggerOptions.FORMAT.JSON,
						LoggerOptions.SYSTEM.EPWF.toString(),
						LoggerOptions.SYSTEM.VCSR, 
						LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID,
						determineBillingAcctId(),
						LoggerOptions.TRANSACTION_TYPE.RESPONSE, 
						LoggerOptions.TRANSACTION_API.VIRTUAL_CSR,
						respWrapper.getXml(),
						LoggerOptions.STATUS.FAILURE,
						respWrapper.getErrorCode()+ " : "+respWrapper.getErrorMessage());		
			}
			else {
				transactionLogger.log(LoggerOptions.LEVEL.DEBUG, 
						LoggerOptions.FORMAT.XML,
						LoggerOptions.FORMAT.JSON,
						LoggerOptions.SYSTEM.EPWF.toString(),
						LoggerOptions.SYSTEM.VCSR, 
						LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID,
						determineBillingAcctId(),
						LoggerOptions.TRANSACTION_TYPE.RESPONSE, 
						LoggerOptions.TRANSACTION_API.VIRTUAL_CSR,
						respWrapper.getXml(),
						LoggerOptions.STATUS.SUCCESS,
						"");
			}
		}
		else{
			transactionLogger.log(LoggerOptions.LEVEL.WARN, 
					LoggerOptions.FORMAT.STRING,
					LoggerOptions.FORMAT.STRING,
					LoggerOptions.SYSTEM.EPWF.toString(),
					LoggerOptions.SYSTEM.VCSR, 
					LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID,
					determineBillingAcctId(),
					LoggerOptions.TRANSACTION_TYPE.RESPONSE, 
					LoggerOptions.TRANSACTION_API.VIRTUAL_CSR,
					LoggerOptions.TRANSACTION_VALUE.NO_DATA.toString(),
					LoggerOptions.STATUS.FAILURE,
					LoggerOptions.STATUS_MESSAGE.NO_RESPONSE.toString());
			}
		}catch(Exception e){}
	}

	
	/**
	 * Fixed value handed to EPWFBusConnector for every call.
	 */
	public String getAccount() {
		return "INVOC63";
	}
	
	/**
	 * Uses the same precedence as buildVCSRRequest, so each transaction record carries the id that
	 * was sent as the BTN.
	 */
	private String determineBillingAcctId() {
		String billingAcctId = null;
		if (vcsrMap.get("TranslatedBillingAcctIdForXcash") !=null) {
				billingAcctId = (String)vcsrMap.get("TranslatedBillingAcctIdForXcash");
		}else if (vcsrMap.get("BillingAccountId") != null) {	
			billingAcctId = (String) vcsrMap.get("BillingAccountId");
		}
		return billingAcctId;
	} 
	
}
