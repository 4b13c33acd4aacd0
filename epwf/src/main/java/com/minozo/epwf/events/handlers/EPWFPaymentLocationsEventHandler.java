/*
 * Answers payment-location search requests, by city and state or by zip code, with a response XML
 * string. handleEventMessage wraps the request, checks it against the schema and checks the
 * message source system against ApplicationDefCache. For the request type it then runs
 * validateSearchParam, cleans the search values with PaymentLocationsHelper.CleanData and queries
 * a PaymentLocationDao looked up through ServiceLocator. A non-empty result is turned into the
 * response by PaymentLocationsHelper.BuildPmtLocResponse, an empty one gets error 10002 with
 * status S, and a failed check gets status F. Exceptions, including DAO failures that the lookup
 * helpers rethrow as RuntimeException, become an internal-error response with code 10001.
 */
package com.minozo.epwf.events.handlers;

import com.minozo.epwf.bim.xmlSchema.ErrorListDocument;
import com.minozo.epwf.bim.xmlSchema.ErrorListDocument.ErrorList;
import com.minozo.epwf.bim.xmlSchema.TransactionStatusDocument;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.constants.EPWFCommonErrorCodes;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.utils.PaymentLocationsHelper;
import com.minozo.epwf.model.PaymentLocation;
import com.minozo.epwf.services.cache.ApplicationDefCache;
import com.minozo.epwf.services.dao.PaymentLocationDao;
import com.minozo.epwf.wrappers.epwf.PaymentLocationsRequestWrapper;
import com.minozo.epwf.wrappers.epwf.PaymentLocationsResponseWrapper;
import com.minozo.epwf.wrappers.epwf.common.EPWFHeaderCommonWrapperHelper;
import com.minozo.epwf.xmlSchema.EPWFHeaderInfoDocument;
import com.minozo.epwf.xmlSchema.PaymentLocationsRequestDocument.PaymentLocationsRequest.RequestType;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.listener.ExternalEventHandlerBase;
import com.minozo.mdw.workflow.event.EventHandlerException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlObject;

public class EPWFPaymentLocationsEventHandler extends ExternalEventHandlerBase {
	private static Log logger = LogFactory.getLog(EPWFPaymentLocationsEventHandler.class);
	
	// codes
	private static final String RESPONSE_ERROR_INVALID_XML = "10000";
	/**
	 * Sent by the catch in handleEventMessage for any exception, with the generic internal-error
	 * message.
	 */
	private static final String RESPONSE_ERROR_SUB_SERVICE = "10001";
	/**
	 * Paired with status S, since an empty search is reported as a completed request with no
	 * locations.
	 */
	private static final String NO_DATA_FOUND = "10002";
	/**
	 * Returned by validateSearchParam when a required search field for the request type is null or
	 * empty.
	 */
	private static final String MISSING_PARAMETERS = "10003";
	
	


	@Override
	public String handleEventMessage(String inXml, XmlObject xmlBean, Map<String, String> metaInfo) throws EventHandlerException {

        logger.info("EPWFPaymentLocationsEventHandler::handleEventMessage(+)");
        
        if (logger.isInfoEnabled())
          logger.info(EPWFLogFormatter.logXmlStr(this.getClass().getSimpleName(), "EVENT", inXml, "", ""));
		
		// vars		
		PaymentLocationsResponseWrapper response = null;
		PaymentLocationsRequestWrapper request = null;
        // Stays "UNKNOWN" if the failure comes before the header is read, so the 10001 response
        // still carries a request id.
        String requestId = "UNKNOWN";
		
		try {
			// A missing or non-numeric DocumentID throws NumberFormatException here, which the
			// catch turns into a 10001 response.
			Long eventInstanceId = new Long(metaInfo.get("DocumentID"));
			// create the request wrapper
			request = new PaymentLocationsRequestWrapper(inXml);
			requestId = EPWFHeaderCommonWrapperHelper.getRequestId(request.getEPWFHeaderInfo());
			// perform the xml validation
			if (!request.validate()) {
		        response = buildFailedResponse(
		        	requestId,
		        	EPWFPaymentLocationsEventHandler.RESPONSE_ERROR_INVALID_XML,
		        	request.getRequestWrapperErrorMessage()
		        );
		        return response.getXml();
			}

			// see that the request contains the necessary fields
			// Message source system
			if (MiscUtils.isStringNullOrEmpty(request.getEPWFHeaderInfo().getMessageSrcSystem())) {
				// The source system must be present and known to ApplicationDefCache; either
				// failure gives the same authorization error, with status F because isList is
				// false.
				ErrorList el = EventHandlerHelper.buildErrorList(
						EPWFCommonErrorCodes.AUTHORIZATION_ERROR,
						"EPWF AUTHORIZATION ERROR. INVALID MESSAGE SOURCE SYSTEM CODE");
				ArrayList<ErrorListDocument.ErrorList> errorArrayList = new ArrayList<ErrorListDocument.ErrorList>();
				errorArrayList.add(el);
				
				response = createFailedResponseWrapper(requestId,
						errorArrayList.toArray(new ErrorListDocument.ErrorList[0]), false);
				return response.getXml();
			}

			String msgSourceSystem = request.getEPWFHeaderInfo().getMessageSrcSystem();
	    	if (ApplicationDefCache.getInstance().getApplicationDef(msgSourceSystem) == null) {
	    		ErrorList el = EventHandlerHelper.buildErrorList(
	    				EPWFCommonErrorCodes.AUTHORIZATION_ERROR,
	    				"EPWF AUTHORIZATION ERROR. INVALID MESSAGE SOURCE SYSTEM CODE");
	    		ArrayList<ErrorListDocument.ErrorList> errorArrayList = new ArrayList<ErrorListDocument.ErrorList>();
	    		errorArrayList.add(el);
	    		
	    		response = createFailedResponseWrapper(requestId, 
	    				errorArrayList.toArray(new ErrorListDocument.ErrorList[0]), false);
	    		return response.getXml();
	    	}

			// Shared by both request-type branches and the check further down. The empty-result
			// paths return early, so at that check it can be non-empty only when
			// validateSearchParam failed.
			ErrorList[] el = null;
			if (request.getRequestType() == RequestType.GET_LOCATIONS_BY_CITY_STATE ) {
				
				String city = null;
				String state = null;
				el = validateSearchParam(request, RequestType.GET_LOCATIONS_BY_CITY_STATE.toString());
				if (el == null || el.length == 0) {
					// Values are cleaned only after validation has confirmed they are present, and
					// the cleaned values are what the DAO is queried with.
					city = PaymentLocationsHelper.CleanData(request.getCity());
					state = PaymentLocationsHelper.CleanData(request.getStateProvince());
					
					List<PaymentLocation> payLocList = new ArrayList<PaymentLocation>();
					payLocList = getPaymentLocationsListByCityState(city, state);
					
					// An empty result is answered with 10002 "No Data Found". Its status is S,
					// not F.
					if (payLocList.size() == 0) {
						logger.info("list is null");
						ArrayList<ErrorListDocument.ErrorList> elArrayList = new ArrayList<ErrorListDocument.ErrorList>(); 
						ErrorList e = null;
						e = EventHandlerHelper.buildErrorList(EPWFPaymentLocationsEventHandler.NO_DATA_FOUND, "No Data Found");
						elArrayList.add(e);
						el = elArrayList.toArray(new ErrorListDocument.ErrorList[0]);
						//build empty response
				        response = createFailedResponseWrapper(
				        	requestId,
				        	el, true
				        );
				        
				        if (logger.isInfoEnabled())
				        	logger.info(EPWFLogFormatter.logXmlStr(this.getClass().getSimpleName(), "EVENT_RESPONSE", response.getXml(), "", ""));
				        return response.getXml();
					} else {
						logger.info("list not null");	
						// A non-empty list becomes the full response here; it is logged and
						// returned after the try block.
						response = PaymentLocationsHelper.BuildPmtLocResponse(payLocList, requestId );
					}
				}
			}
				
			// A second independent if, not an else; a request carries one type, so at most one of
			// the two branches runs.
			if (request.getRequestType() == RequestType.GET_LOCATIONS_BY_ZIP_CODE ) {
				
				String zip = null;
				el = validateSearchParam(request, RequestType.GET_LOCATIONS_BY_ZIP_CODE.toString());
				if (el == null || el.length == 0) {
					zip = PaymentLocationsHelper.CleanData(request.getZip());
					
					List<PaymentLocation> payLocList = new ArrayList<PaymentLocation>();
					payLocList = getPaymentLocationsListByZipCode(zip);
					
					// Same handling as the city/state search: an empty result is answered with
					// 10002 and status S.
					if (payLocList.size() == 0) {
						logger.info("list is null");
						ArrayList<ErrorListDocument.ErrorList> elArrayList = new ArrayList<ErrorListDocument.ErrorList>(); 
						ErrorList e = null;
						e = EventHandlerHelper.buildErrorList(EPWFPaymentLocationsEventHandler.NO_DATA_FOUND, "No Data Found");
						elArrayList.add(e);
						el = elArrayList.toArray(new ErrorListDocument.ErrorList[0]);
						//build empty response
								        response = createFailedResponseWrapper(
								        	requestId,
								        	el, true
								        );
								        
								        if (logger.isInfoEnabled())
								        	logger.info(EPWFLogFormatter.logXmlStr(this.getClass().getSimpleName(), "EVENT_RESPONSE", response.getXml(), "", ""));
								        return response.getXml();
														} else {
															logger.info("list not null");	
															response = PaymentLocationsHelper.BuildPmtLocResponse(payLocList, requestId );
														}
													}
			}
			
			// Reached with errors only when validation failed. For example, a zip request with an
			// empty zip returns 10003 "MissingParameters. ZipCode is required" with status F.
			if (el != null && el.length > 0) {
				response = createFailedResponseWrapper(requestId,
						el, false);
		        if (logger.isInfoEnabled())
		        	logger.info(EPWFLogFormatter.logXmlStr(this.getClass().getSimpleName(), "EVENT_RESPONSE", response.getXml(), "", ""));
				return response.getXml();
			}
		} catch (Exception e) {
				// The exception is logged and answered with 10001; it is not rethrown to the event
				// framework.
				logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));
				response = buildFailedResponse(requestId, EPWFPaymentLocationsEventHandler.RESPONSE_ERROR_SUB_SERVICE,
						"Internal EPWF Error, the request was not processed.");
				return response.getXml();
		}

		if (logger.isInfoEnabled())
			logger.info(EPWFLogFormatter.logXmlStr(this.getClass().getSimpleName(), "EVENT_RESPONSE", response.getXml(), "", ""));
		logger.info("EPWFPaymentLocationsEventHandler::handleEventMessage(-)");
		return response.getXml();
	}

	
	/**
	 * Picks its checks by comparing the type string case-insensitively with the enum names and
	 * returns a one-element array at the first missing field. A city/state search needs both
	 * values, so city "Denver" with an empty state fails. A zip search needs a non-empty zip, and
	 * any other type string returns null.
	 */
	private ErrorList[] validateSearchParam(PaymentLocationsRequestWrapper request, String requestType){
		ArrayList<ErrorListDocument.ErrorList> elArrayList = new ArrayList<ErrorListDocument.ErrorList>();
		ErrorList el = null;
		if (requestType.equalsIgnoreCase(RequestType.GET_LOCATIONS_BY_CITY_STATE.toString()))
		{
			if (MiscUtils.isStringNullOrEmpty(request.getCity()) || MiscUtils.isStringNullOrEmpty(request.getStateProvince())) {
				el = EventHandlerHelper.buildErrorList(EPWFPaymentLocationsEventHandler.MISSING_PARAMETERS, "Missing Parameters. City and State are required ");
				elArrayList.add(el);
				return elArrayList.toArray(new ErrorListDocument.ErrorList[0]);
			}
		}
			
		if (requestType.equalsIgnoreCase(RequestType.GET_LOCATIONS_BY_ZIP_CODE.toString()))
		{	
			if (MiscUtils.isStringNullOrEmpty(request.getZip())) {
				el = EventHandlerHelper.buildErrorList(EPWFPaymentLocationsEventHandler.MISSING_PARAMETERS, "MissingParameters. ZipCode is required");
				elArrayList.add(el);
				return elArrayList.toArray(new ErrorListDocument.ErrorList[0]);
			}
		}
			
		return null;
	}
	
	
	
	/**
	 * isList selects the transaction status: true gives S, used only for the "No Data Found"
	 * answer, and false gives F for every real failure. The header names EPWF as sender, echoes
	 * the request id and takes the current time.
	 */
	private PaymentLocationsResponseWrapper createFailedResponseWrapper(
			String requestId, com.minozo.epwf.bim.xmlSchema.ErrorListDocument.ErrorList [] errorList, Boolean isList) {
		PaymentLocationsResponseWrapper responseWrapper = new PaymentLocationsResponseWrapper();
    	EPWFHeaderInfoDocument.EPWFHeaderInfo header = EPWFHeaderInfoDocument.EPWFHeaderInfo.Factory.newInstance();
    	header.setMessageSrcSystem("EPWF");
    	header.setRequestId(requestId);
    	header.setSendTimeStamp(Calendar.getInstance());
    	responseWrapper.setEPWFHeaderInfo(header);
    	// S for List, F for Fail
    	if (isList == true)
    		responseWrapper.setTransactionStatus(TransactionStatusDocument.TransactionStatus.S);
    	else
    		responseWrapper.setTransactionStatus(TransactionStatusDocument.TransactionStatus.F);
    	
    	responseWrapper.setErrorList(errorList);
    	
	    return responseWrapper;
	}
	
	
	/**
	 * Creates a failed response wrapper object holding a single error.
	 * 
	 * @param requestId
	 * @param errorCode
	 * @param errorMsg
	 * @return
	 */
    private PaymentLocationsResponseWrapper buildFailedResponse(
    	String requestId, String errorCode, String errorMsg) 
    {
        // Turns one code and message into a one-element error array, builds an F-status response
        // and logs its XML when info logging is on.
        ErrorList eList = EventHandlerHelper.buildErrorList(
            errorCode, errorMsg
        );
        ArrayList<ErrorListDocument.ErrorList> errorArrayList = new ArrayList<ErrorListDocument.ErrorList>();
        errorArrayList.add(eList);
        
        PaymentLocationsResponseWrapper response = createFailedResponseWrapper(
        	requestId,
        	errorArrayList.toArray(new ErrorListDocument.ErrorList[0]), false);
        
        if (logger.isInfoEnabled())
        	logger.info(EPWFLogFormatter.logXmlStr(this.getClass().getSimpleName(), "EVENT_RESPONSE", response.getXml(), "", ""));
        
        return response;
    	
    }
  	
	// get List of payment locations
    private List<PaymentLocation> getPaymentLocationsListByZipCode(String zip) {
    	// The DAO is looked up through ServiceLocator on every call, and its list replaces the
    	// empty starting list. Any lookup or query exception is logged and wrapped in a
    	// RuntimeException, so handleEventMessage answers with 10001.
    	List<PaymentLocation> payLocList = new ArrayList<PaymentLocation>();
		try {
			
			PaymentLocationDao pld = (PaymentLocationDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentLocationDao");
			payLocList = pld.getLocationsByZip(zip);
			
		} catch (Exception e) {
			logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));
			throw new RuntimeException(e);
		}
		return payLocList;

    }
    
    /**
     * Same failure handling as the zip lookup: errors are logged and rethrown.
     */
    private List<PaymentLocation> getPaymentLocationsListByCityState(String city, String state) {
    	// Receives the already-cleaned city and state and passes them to the DAO unchanged; the
    	// DAO is fetched through ServiceLocator on each call.
    	List<PaymentLocation> payLocList = new ArrayList<PaymentLocation>();
		try {
			
			PaymentLocationDao pld = (PaymentLocationDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentLocationDao");
			payLocList = pld.getLocationsByCityState(city, state);
			
		} catch (Exception e) {
			logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));
			throw new RuntimeException(e);
		}
		return payLocList;

    }



}
