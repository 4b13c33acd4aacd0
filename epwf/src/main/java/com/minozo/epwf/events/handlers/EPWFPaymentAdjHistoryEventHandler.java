/*
 * Handles a payment and adjustment history request given as XML and always answers with a response
 * XML string. handleEventMessage wraps the request, checks it against the schema, and then calls
 * validateRequest for the source-system, BAN and bill-cycle rules. Any failure stops processing
 * and returns a failed response with status F, built by buildFailedResponse or
 * createFailedResponseWrapper. A valid request gets a master request id made from its BTN and
 * customer code and goes to callEPWFPaymentAndAdjHistoryProcess, which stores the request as a
 * document, launches the process and wraps the XML it returns. Any exception raises an alarm and
 * becomes an internal-error response with code 90011.
 */
package com.minozo.epwf.events.handlers;

import com.minozo.epwf.bim.xmlSchema.ErrorListDocument;
import com.minozo.epwf.bim.xmlSchema.ErrorListDocument.ErrorList;
import com.minozo.epwf.bim.xmlSchema.LECBTNType;
import com.minozo.epwf.bim.xmlSchema.TransactionStatusDocument;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.constants.EPWFCommonErrorCodes;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.services.cache.ApplicationDefCache;
import com.minozo.epwf.wrappers.epwf.PaymentAdjustmentHistoryRequestWrapper;
import com.minozo.epwf.wrappers.epwf.PaymentAdjustmentHistoryResponseWrapper;
import com.minozo.epwf.wrappers.epwf.common.EPWFHeaderCommonWrapperHelper;
import com.minozo.epwf.xmlSchema.EPWFHeaderInfoDocument;
import com.minozo.mdw.listener.ExternalEventHandlerBase;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.workflow.event.EventHandlerException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlObject;

public class EPWFPaymentAdjHistoryEventHandler extends ExternalEventHandlerBase {

	private static Log logger = LogFactory.getLog(EPWFPaymentAdjHistoryEventHandler.class);
	
	// codes
	private static final String RESPONSE_ERROR_INVALID_XML = "10000";
	/**
	 * Used for every field check in validateRequest, not only for absent fields: a BAN of the
	 * wrong length and a bill cycle count other than 2 also get this code.
	 */
	private static final String RESPONSE_ERROR_MISSING_REQUIRED_FIELD = "10001";
	
	
	/**
	 * Handles a request for a customer's Payment and Adjustment History
	 * and returns the response XML.
	 *  
	 * @param requestXml
	 * @param xmlBean
	 * @param metaInfo
	 * @throws EventHandlerException
	 * @return response XML
	 */
	@Override
	public String handleEventMessage(String requestXml, XmlObject xmlBean, Map<String, String> metaInfo) throws EventHandlerException {

		logger.info("(+) handleEventMessage");
		logger.info(EPWFLogFormatter.logXmlStr(this.getClass().getSimpleName(), "EVENT", requestXml, "", ""));
		// vars 
		PaymentAdjustmentHistoryRequestWrapper requestWrapper = null;
		PaymentAdjustmentHistoryResponseWrapper responseWrapper = null;
		
		// Stays "UNKNOWN" when the failure comes before the header is read, for example a
		// non-numeric DocumentID, so the error response still carries a request id.
		String requestId = "UNKNOWN";
		String masterReqId = null;
		Long eventInstanceId = null;
		
		// get the ErrorList objects
		ErrorListDocument.ErrorList[] errorListArray = (ErrorList[]) null;
		  
		LECBTNType reqLECBTN = null;
		try {
		    // If DocumentID is missing or not numeric, the Long constructor throws
		    // NumberFormatException, and the catch below answers with 90011.
		    eventInstanceId = new Long(metaInfo.get("DocumentID"));
		    // create the request wrapper
			requestWrapper = new PaymentAdjustmentHistoryRequestWrapper(requestXml);
			requestId = EPWFHeaderCommonWrapperHelper.getRequestId(requestWrapper.getEPWFHeaderInfo());
			// perform the xml validation
			if (!requestWrapper.validate()) {
				// A schema failure is answered with code 10000 and the wrapper's own error
				// message; buildFailedResponse logs the response XML itself.
				responseWrapper = buildFailedResponse(requestId,
						EPWFPaymentAdjHistoryEventHandler.RESPONSE_ERROR_INVALID_XML,
						requestWrapper.getRequestWrapperErrorMessage());
				return responseWrapper.getXml();
			}		    

			// see that the request contains the necessary fields
			errorListArray = validateRequest(requestWrapper);
			
			
			// there were errors
			if (errorListArray != null && errorListArray.length > 0) {
				// validateRequest has already built the error array, so it is passed straight to
				// createFailedResponseWrapper, which does not log; the response is logged on the
				// next line.
				responseWrapper = createFailedResponseWrapper(requestId, errorListArray);
				logger.info(EPWFLogFormatter.logXmlStr(this.getClass().getSimpleName(), "EVENT_RESPONSE", responseWrapper.getXml(), "", ""));
				return responseWrapper.getXml();
			}
			
			// Any exception while reading the BTN parts below is handled by the catch and answered
			// as an internal error.
			reqLECBTN = requestWrapper.getLECBTN();
			// use the BTN and the customer code as the master request id
			masterReqId = 
				reqLECBTN.getBTN().getNPA() + 
				reqLECBTN.getBTN().getNXX() + 
				reqLECBTN.getBTN().getLineNumber() + 
				reqLECBTN.getCustomerCode();
			
			// launch the process
			responseWrapper = callEPWFPaymentAndAdjHistoryProcess(requestWrapper, eventInstanceId, masterReqId);
			
		} catch (Exception e) {
			// log the error
		    AlarmLogger.sendMessage("6106");
		    // The exception is not rethrown; the caller gets an error response with code 90011 in
		    // place of an EventHandlerException.
		    logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));
			 responseWrapper = buildFailedResponse(requestId,
					"90011", "Internal EPWF Error, the request was not processed.");
			 return responseWrapper.getXml();
		}
		// Only the process path reaches this point; every validation failure has already returned
		// its own response.
		logger.info(EPWFLogFormatter.logXmlStr(this.getClass().getSimpleName(), "EVENT_RESPONSE", responseWrapper.getXml(), "", ""));
		
		logger.info("(-) handleEventMessage");
		return responseWrapper.getXml();
	}

	
	
	//--------------------------------------------------------------------------------//
	//		Helpers
	//--------------------------------------------------------------------------------//
	
	/**
	 * Checks to make sure that all of the required fields are set
	 * 
	 * @param request
	 * @return the errors found, or null if the request is valid
     * @throws Exception 
	 */
	private ErrorList[] validateRequest(PaymentAdjustmentHistoryRequestWrapper request) throws Exception {
		// The checks run in a fixed order and return on the first failure, so a returned array
		// holds exactly one error; null means every check passed. For example, an empty BAN
		// returns one 10001 error, "BAN is required =[]", and the bill cycle is never checked.
		logger.info("(+) validateRequest");
		ArrayList<ErrorList> errorArrayList = new ArrayList<ErrorList>();
		// vars
		ErrorListDocument.ErrorList errorList = null;
		
		
		
		// Message source system
		if (MiscUtils.isStringNullOrEmpty(request.getEPWFHeaderInfo().getMessageSrcSystem())) {
			// A missing source system gets the same authorization error as an unregistered one
			// below.
			errorList = EventHandlerHelper.buildErrorList(
					EPWFCommonErrorCodes.AUTHORIZATION_ERROR,
					"EPWF AUTHORIZATION ERROR. INVALID MESSAGE SOURCE SYSTEM CODE");
			errorArrayList.add(errorList);
			return errorArrayList.toArray(new ErrorListDocument.ErrorList[0]);
		}

		String msgSourceSystem = request.getEPWFHeaderInfo().getMessageSrcSystem();
    	// The source system is accepted only when ApplicationDefCache has a definition for it; a
    	// null lookup counts as an authorization failure.
    	if (ApplicationDefCache.getInstance().getApplicationDef(msgSourceSystem) == null) {
    		errorList = EventHandlerHelper.buildErrorList(
    				EPWFCommonErrorCodes.AUTHORIZATION_ERROR,
    				"EPWF AUTHORIZATION ERROR. INVALID MESSAGE SOURCE SYSTEM CODE");
    		errorArrayList.add(errorList);
    		return errorArrayList.toArray(new ErrorListDocument.ErrorList[0]);
    	}
		
		
		
		
		// BAN
		if (MiscUtils.isStringNullOrEmpty(request.getBAN())) {
			errorList = EventHandlerHelper.buildErrorList(
					EPWFPaymentAdjHistoryEventHandler.RESPONSE_ERROR_MISSING_REQUIRED_FIELD,
					"BAN is required =[" + request.getBAN() + "]");
			errorArrayList.add(errorList);
			return errorArrayList.toArray(new ErrorListDocument.ErrorList[0]);
		}
		// Length is counted after trimming: " 123456789 " passes, while "12345678" fails; the
		// message shows the untrimmed value.
		if (request.getBAN().trim().length() != 9) {
			errorList = EventHandlerHelper.buildErrorList(
					EPWFPaymentAdjHistoryEventHandler.RESPONSE_ERROR_MISSING_REQUIRED_FIELD,
					"Invalid BAN =[" + request.getBAN() + "]");
			errorArrayList.add(errorList);
			return errorArrayList.toArray(new ErrorListDocument.ErrorList[0]);
		}

		
		// the bill cycle count must be 2
		if (request.getBillCycleCount() != 2 ) {
			// Only a count of exactly 2 is accepted; a request with 3 gets "Invalid Bill Cycle
			// =[3]".
			errorList = EventHandlerHelper.buildErrorList(
					EPWFPaymentAdjHistoryEventHandler.RESPONSE_ERROR_MISSING_REQUIRED_FIELD,
					"Invalid Bill Cycle =[" + request.getBillCycleCount() + "]");
			errorArrayList.add(errorList);
			return errorArrayList.toArray(new ErrorListDocument.ErrorList[0]);
		}

		logger.info("(-) validateRequest");
		// The caller tests for both null and an empty array, so returning null here means the
		// request is valid.
		return null;
	}
	
	/**
	 * Wraps one code and message into a one-element error array, builds the F-status response
	 * through createFailedResponseWrapper, and logs its XML before returning it.
	 */
	private PaymentAdjustmentHistoryResponseWrapper buildFailedResponse(String requestId, String errorCode, String errorMsg) {
		logger.info("(+) buildFailedResponse");
        ErrorListDocument.ErrorList errorList = EventHandlerHelper.buildErrorList(
            errorCode, errorMsg
        );
        ArrayList<ErrorListDocument.ErrorList> errorArrayList = new ArrayList<ErrorListDocument.ErrorList>();
        errorArrayList.add(errorList);
            
        PaymentAdjustmentHistoryResponseWrapper responseWrapper = createFailedResponseWrapper(
        	requestId,
        	errorArrayList.toArray(new ErrorListDocument.ErrorList[0]));
	        
        if (logger.isInfoEnabled())
        	logger.info(EPWFLogFormatter.logXmlStr(this.getClass().getSimpleName(), "EVENT_RESPONSE", responseWrapper.getXml(), "", ""));
	        
		logger.info("(-) buildFailedResponse");
		return responseWrapper;
	}
	
	/**
	 * Creates the response wrapper object for a failure.
	 * 
	 * @param requestId
	 * @param errorList
	 * @return
	 */
	private PaymentAdjustmentHistoryResponseWrapper createFailedResponseWrapper(
			String requestId, com.minozo.epwf.bim.xmlSchema.ErrorListDocument.ErrorList [] errorList) {
		logger.info("(+) createFailedResponseWrapper");
    	//Create response wrapper
    	PaymentAdjustmentHistoryResponseWrapper responseWrapper = new PaymentAdjustmentHistoryResponseWrapper();
    	// The header names EPWF as the sender, echoes the caller's request id and takes the
    	// current time as its send timestamp.
    	EPWFHeaderInfoDocument.EPWFHeaderInfo header = EPWFHeaderInfoDocument.EPWFHeaderInfo.Factory.newInstance();
    	header.setMessageSrcSystem("EPWF");
    	header.setRequestId(requestId);
    	header.setSendTimeStamp(Calendar.getInstance());
    	responseWrapper.setEPWFHeaderInfo(header);
    	responseWrapper.setTransactionStatus(TransactionStatusDocument.TransactionStatus.F);
    	responseWrapper.setErrorList(errorList);
    	
		logger.info("(-) createFailedResponseWrapper");
	    return responseWrapper;
	}
	
	/**
	 * Actually calls the process
	 * @param request
	 * @param eventInstanceId
	 * @param masterRequestId
	 * @return
	 */
	private PaymentAdjustmentHistoryResponseWrapper callEPWFPaymentAndAdjHistoryProcess(
		PaymentAdjustmentHistoryRequestWrapper request, Long eventInstanceId, String masterRequestId) throws Exception {
		// The request's XmlBean is saved as a document tied to the external event instance. Its
		// reference is passed to the process as the request variable, and the returned string is
		// parsed into the response wrapper.
		logger.info("(+) callEPWFPaymentAndAdjHistoryProcess");
		// create the document ref
		DocumentReference docRef = null;
		PaymentAdjustmentHistoryResponseWrapper responseWrapper = null;
		String responseXml = null;
		Long processId = null;
		// The process is launched even when createDocument returns null; in that case this map
		// carries no request variable.
		Map<String, Object> processVarMap = new HashMap<String, Object>();

        try {
    		// create the document
        	docRef = super.createDocument(XmlObject.class.getName(), request.getXmlBean(), "EXTERNAL_EVENT_INSTANCE", eventInstanceId, new Long(0), masterRequestId, null);
            // set the data
            if (docRef != null)
               processVarMap.put("EPWFPaymentAndAdjHistoryProcess_RequestData", docRef);
            
            // launch as a service
            processId = this.getProcessId("EPWFPaymentAndAdjHistoryProcess");
            // The last argument names the process variable that holds the response; the string
            // returned here is parsed into the response wrapper on the next step.
            responseXml = super.launchProcessAsService(
        		processId, 
            	eventInstanceId, 
            	masterRequestId, 
            	processVarMap, 
            	"EPWFPaymentAndAdjHistoryProcess_ResponseData"
            );
            responseWrapper = new PaymentAdjustmentHistoryResponseWrapper(responseXml);
            
        } catch (Exception e) {
        	// log the error
		    AlarmLogger.sendMessage("6107");
        	// After raising alarm 6107, the exception is rethrown, so handleEventMessage's catch
        	// also raises alarm 6106 and answers with 90011.
        	logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));
            throw e;
        } 
		
		logger.info("(-) callEPWFPaymentAndAdjHistoryProcess");
		return responseWrapper;
	}
}
