/*
 * Answers a payment-history request message with response XML: the handler parses the request,
 * checks its schema and its message source system against ApplicationDefCache, then dispatches on
 * the search type. Each search type has a validator, which returns an ErrorList array where null
 * or empty means success, and a perform method that queries PaymentDao and converts the Payment
 * rows into response documents through EventHandlerHelper. Billing account searches may first
 * resolve an id through a previous-payment lookup or a workflow sub service, or append payments
 * fetched through the ENS web service adaptor. Date-range searches share
 * validateCommonRequestParameter, the one-day end date shift, the status, transaction and schedule
 * filter builders and a 50-record limit signalled by a warning. Responses carry status S, W or F,
 * and failures mostly use the numeric codes defined at the top of the class.
 */
package com.minozo.epwf.events.handlers;

import com.centurytel.www.PaymentWS.PaymentDetails;
import com.centurytel.www.PaymentWS.PaymentHistoryResponse;
import com.minozo.epwf.bim.xmlSchema.ErrorListDocument;
import com.minozo.epwf.bim.xmlSchema.ErrorListDocument.ErrorList;
import com.minozo.epwf.bim.xmlSchema.MonetaryT;
import com.minozo.epwf.bim.xmlSchema.TransactionStatusDocument.TransactionStatus;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.constants.EPWFCommonErrorCodes;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.APPLICATION_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.PAYMENT_HIST_SEARCH_PARAM_NAME;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.PAYMENT_HIST_SEARCH_TYPE;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.PAYMENT_METHOD_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.PAYMENT_STATUS;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.TRANSACTION_TYPE_CD;
import com.minozo.epwf.common.utils.DateUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.validations.PaymentValidationsHelper;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.PaymentActivity;
import com.minozo.epwf.model.PaymentServiceMessage;
import com.minozo.epwf.services.cache.ApplicationDefCache;
import com.minozo.epwf.services.dao.PaymentActivityDao;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.workflow.activities.adaptors.ws.ENSPaymentHistoryWebServiceAdaptor;
import com.minozo.epwf.wrappers.WrapperHelper;
import com.minozo.epwf.wrappers.amws.AccountManagementInvariantIdRequestWrapper;
import com.minozo.epwf.wrappers.amws.AccountManagementInvariantIdResponseWrapper;
import com.minozo.epwf.wrappers.epwf.PaymentHistoryRequestWrapper;
import com.minozo.epwf.wrappers.epwf.PaymentHistoryResponseWrapper;
import com.minozo.epwf.wrappers.epwf.common.EPWFHeaderCommonWrapperHelper;
import com.minozo.epwf.xmlSchema.EPWFHeaderInfoDocument.EPWFHeaderInfo;
import com.minozo.epwf.xmlSchema.PaymentDocument;
import com.minozo.epwf.xmlSchema.PaymentHistoryDocument;
import com.minozo.epwf.xmlSchema.PaymentHistoryRequestDocument.PaymentHistoryRequest.PaymentHistoryStatus;
import com.minozo.epwf.xmlSchema.PaymentHistoryRequestDocument.PaymentHistoryRequest.PaymentScheduleHistoryType;
import com.minozo.epwf.xmlSchema.PaymentHistoryRequestDocument.PaymentHistoryRequest.SearchType;
import com.minozo.epwf.xmlSchema.PaymentHistoryRequestDocument.PaymentHistoryRequest.TransactionHistoryType;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.listener.ExternalEventHandlerBase;
import com.minozo.mdw.workflow.event.EventHandlerException;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlObject;

/**
 * Extends the workflow listener base, and handleEventMessage is the entry point. The helpers
 * getProcessId, translateParameters and invokeProcessAsService used below are not defined here and
 * come from that base. The class has no instance fields: everything a request needs travels
 * through method parameters and locals, and the only static state is the logger and the response
 * codes.
 */
public class EPWFPaymentHistoryEventHandler extends ExternalEventHandlerBase {

	/**
	 * Shared by every method. The info-level dumps of request and response XML are guarded by
	 * isInfoEnabled, so the formatted strings are built only when they will be written.
	 */
	private static Log logger = LogFactory.getLog(EPWFPaymentHistoryEventHandler.class);

	/**
	 * Codes placed in the ErrorList of responses. INVALID_XML marks schema validation failures.
	 * MISSING_REQUIRED_FIELD and the INVALID_* codes come from the validators. SUB_SERVICE is used
	 * for the catch-all in handleEventMessage and for failures while resolving the billing account
	 * id. INTERNAL_ERROR covers exceptions inside the perform methods, and NO_PAYMENT_RECORDS is
	 * used when a search converts nothing. MORETHAN50 is the only one sent in a warning (W)
	 * response rather than a failed one.
	 */
	private static final String RESPONSE_ERROR_INVALID_XML = "10000";
	private static final String RESPONSE_ERROR_MISSING_REQUIRED_FIELD = "10001";
	private static final String RESPONSE_ERROR_SUB_SERVICE = "10002";
	private static final String RESPONSE_NO_PAYMENT_RECORDS = "10003";
	private static final String RESPONSE_INTERNAL_ERROR = "10004";
	private static final String INVALID_DATE = "10005";
	private static final String INVALID_SEARCH_PARAM_NAME = "10006";
	private static final String INVALID_SEARCH_PARAM_VALUE = "10007";
	private static final String RESPONSE_PAYMENTS_MORETHAN50 = "10008";
	private static final String INVALID_NUMBER_OF_SEARCH_PARAM = "10009";	

	/**
	 * The entry point for this event handler.
	 */
	public String handleEventMessage(String inXml, XmlObject xmlBean, Map<String, String> metaInfo) throws EventHandlerException {
		logger.debug("EPWFPaymentHistoryEventHandler::handleEventMessage(+)");

		if (logger.isInfoEnabled()) {
			logger.info(EPWFLogFormatter.logXmlStr(this.getClass().getSimpleName(), "EVENT", inXml, "", "")); 
		}

		// paymentId is never assigned in this method, so the log entries written here show it as
		// null. requestId starts as UNKNOWN so that an exception thrown before the header has been
		// read still yields a response carrying some request id.
		PaymentHistoryResponseWrapper response = null;
		PaymentHistoryRequestWrapper request = null;
		Long paymentId = null;
		String requestId = "UNKNOWN";

		try {

			// new Long on the DocumentID metadata value throws NumberFormatException when the
			// value is absent or not a number. The outer catch then answers with
			// RESPONSE_ERROR_SUB_SERVICE before any validation has run. The id is passed on only
			// to performBillingAcctIdSearch, which uses it when launching the sub service.
			Long eventInstanceId = new Long(metaInfo.get("DocumentID"));
			request = new PaymentHistoryRequestWrapper(inXml);

			// The request id is read before schema validation so that even an invalid-XML failure
			// echoes the caller's request id in its header.
			requestId = EPWFHeaderCommonWrapperHelper.getRequestId(request.getEPWFHeaderInfo());

			/*
			 * Validate the xml.
			 */
			if (!request.validate()) {
				// On a schema validation failure the wrapper's own message is passed through
				// unchanged as the error text under code 10000.
				response = buildFailedResponse(requestId, paymentId, RESPONSE_ERROR_INVALID_XML, request.getRequestWrapperErrorMessage());
				return response.getXml();
			}

			// An empty or missing source system is rejected as an authorization error before the
			// cache lookup below, so that lookup never receives a null or empty key.
			if (MiscUtils.isStringNullOrEmpty(request.getEPWFHeaderInfo().getMessageSrcSystem())){

				/*
				 * Build an error XML and return it back
				 */
				ErrorListDocument.ErrorList el = EventHandlerHelper.buildErrorList(EPWFCommonErrorCodes.AUTHORIZATION_ERROR,
						"EPWF AUTHORIZATION ERROR. INVALID MESSAGE SOURCE SYSTEM CODE");

				ArrayList<ErrorList> errorArrayList = new ArrayList<ErrorList>();
				errorArrayList.add(el);

				response = createFailedResponseWrapper(requestId, errorArrayList.toArray(new ErrorList[0])) ;
				/*
				 * Return response
				 */ 
				return response.getXml();
			}

			String msgSourceSystem = request.getEPWFHeaderInfo().getMessageSrcSystem();

			// A source system that is present but unknown to ApplicationDefCache gets the same
			// authorization error and text as an empty one, so a caller cannot tell the two cases
			// apart from the response.
			if(ApplicationDefCache.getInstance().getApplicationDef(msgSourceSystem) == null) {
				ErrorListDocument.ErrorList el = EventHandlerHelper.buildErrorList(EPWFCommonErrorCodes.AUTHORIZATION_ERROR,
						"EPWF AUTHORIZATION ERROR. INVALID MESSAGE SOURCE SYSTEM CODE");

				ArrayList<ErrorList> errorArrayList = new ArrayList<ErrorList>();
				errorArrayList.add(el);

				response = createFailedResponseWrapper(requestId, errorArrayList.toArray(new ErrorList[0])) ;
				/*
				 * Return response
				 */ 
				return response.getXml();
			}

			// Each branch below chains its checks: a later check runs only when the earlier one
			// returned null or an empty array, and the search itself runs only when every check
			// passed. The errors from the first failing check are what the caller receives.
			ErrorListDocument.ErrorList[] el = null;			
			
			/*
			 * Dispatch the request to appropriate method
			 */
			if (request.getSearchType() == SearchType.BILLING_ACCT_ID) {

				// validateSearchParamName compares the parameter name with the search type's
				// string form, ignoring case. For this branch the request must therefore carry
				// exactly one parameter whose name spells the same as SearchType.BILLING_ACCT_ID.
				el = validateSearchParamName(request,SearchType.BILLING_ACCT_ID.toString());
				
				if(el == null || el.length == 0){
					// validateBillingAcctIdSearchParameters writes the converted account value
					// back into the request, and performBillingAcctIdSearch reads that replaced
					// value, so the two must run in this order.
					el = validateBillingAcctIdSearchParameters(request);	
				}
				
				if(el == null || el.length == 0){
				    response = performBillingAcctIdSearch(request, eventInstanceId);
				}					

			} else if (request.getSearchType() == SearchType.PAYMENT_ID) {

				// PaymentId lookups skip the date and filter checks.
				// validatePaymentIdSearchParameters requires only a whole number of at least 1,
				// and performPaymentIdSearch loads the payment by that id directly.
				el = validateSearchParamName(request,SearchType.PAYMENT_ID.toString());
				
				if(el == null || el.length == 0){
					el = validatePaymentIdSearchParameters(request);
				}
				
				if(el == null || el.length == 0){
				    response = performPaymentIdSearch(request);	
				}
				
			} else if (request.getSearchType() == SearchType.ORDER_NUMBER) {
				
				el = validateSearchParamName(request,SearchType.ORDER_NUMBER.toString());
				
				if(el == null || el.length == 0){
				    el = validateOrderNumberSearchParameters(request);
				}
				if(el == null || el.length == 0){
				    response = performOrderNumberSearch(request);	
				}
			} else if (request.getSearchType() == SearchType.SERIAL_NUMBER) {

				// Serial number searches likewise skip the date checks; the value only has to be
				// non-empty and pass MiscUtils.isNumeric.
				el = validateSearchParamName(request,SearchType.SERIAL_NUMBER.toString());
				
				if(el == null || el.length == 0){
				    el = validateSerialNumberSearchParameters(request);
				}
				if(el == null || el.length == 0){
				    response = performSerialNumberSearch(request);	
				}
			} else if (request.getSearchType() == SearchType.CUSTOMER_NAME) {
				

				// CustomerName has no validateSearchParamName step because it accepts one or two
				// parameters with different names (LastName, BusinessName, or FirstName plus
				// LastName). validateCustomerNameSearchParameters checks the count and the names
				// itself.
				el = validateCustomerNameSearchParameters(request);

				if(el == null || el.length == 0){
				    response = performCustomerNameSearch(request);	
				}
				
			} else if (request.getSearchType() == SearchType.TOTAL_AMOUNT_PAID) {

				el = validateSearchParamName(request,SearchType.TOTAL_AMOUNT_PAID.toString());				
				
				if(el == null || el.length == 0){
					el = validateTotalAmtPaidSearchParameters(request);	
				}

				if(el == null || el.length == 0){
					response = performTotalAmtPaidSearch(request);
				}
			
			} else if (request.getSearchType() == SearchType.PAYMENT_VERIFICATION_TRAN_ID) {
				// For the verification id, name and count are checked here. Its own validator then
				// requires only a non-empty value and a PaymentHistoryStatus; there is no date
				// range.
				el = validateSearchParamName(request,SearchType.PAYMENT_VERIFICATION_TRAN_ID.toString());				
				

				if(el == null || el.length == 0){
					el = validatePaymentVertificationTranIdSearchParameters(request);
				}

				if(el == null || el.length == 0){
					response = performPaymentVerificationTranIdSearch(request);	
				}
			
			
			} else if (request.getSearchType() == SearchType.ASSOCIATED_PAYMENTS) {

				// AssociatedPayments also skips validateSearchParamName, because its parameter
				// must be named PaymentId rather than after the search type.
				// validateAssociatedPaymentsSearchParameters checks that name together with the
				// count.
				el = validateAssociatedPaymentsSearchParameters(request);

				if(el == null || el.length == 0){
					response = performAssociatedPaymentsSearch(request);
				}
			
			}

			else if (request.getSearchType() == SearchType.E_PAY_CONFIRMATION_ID){ 
				
				// The ePay branch uses one validator for the name, the value and the count, and
				// goes straight to performEpaySearch when that validator returns null or empty.
				el = validateEpaySearchParamName(request, SearchType.E_PAY_CONFIRMATION_ID.toString());
								
				if(el == null || el.length == 0){
					response = performEpaySearch(request);	
				}			
				
			}			
			
			
			// Any collected validation errors become an F response here. In that case no perform
			// method has run, so the response is built only from the validator's errors.
			if(el != null && el.length > 0){
				response = createFailedResponseWrapper(requestId, el);
				if (logger.isInfoEnabled()) {
					logger.info(EPWFLogFormatter.logXmlStr(this.getClass().getSimpleName(), "EVENT_RESPONSE", response.getXml(), "", "")); 
				}
				return response.getXml();
			}			
			

		} catch (Exception e) {
			// log error
			AlarmLogger.sendMessage("4031");
			// Any exception escaping validation or dispatch raises alarm 4031, logs the stack
			// trace and is answered with RESPONSE_ERROR_SUB_SERVICE. Exceptions inside the perform
			// methods are caught there instead and carry RESPONSE_INTERNAL_ERROR.
			logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));
			response = buildFailedResponse(requestId, paymentId, RESPONSE_ERROR_SUB_SERVICE,
					"Internal EPWF Error, the order was not processed.");
			return response.getXml();
		}

		// Responses returned by the perform methods are logged here. Failures they built through
		// buildFailedResponse, such as no-records answers, were already logged there, so those are
		// written twice.
		if (logger.isInfoEnabled()) {
			logger.info(EPWFLogFormatter.logXmlStr(this.getClass().getSimpleName(), "EVENT_RESPONSE", response.getXml(),
					"", String.valueOf(paymentId)));
		}

		logger.debug("EPWFPaymentHistoryEventHandler::handleEventMessage(-)");
		return response.getXml();

	}

	

	/**
	 * Parses a yyyy-MM-dd string into a Calendar set to midnight of that day in the default time
	 * zone. Creating the SimpleDateFormat per call means no instance is shared between threads,
	 * which that class does not support. The formatter is lenient, so on its own 2023-02-30 would
	 * roll over to 2023-03-02. Values reaching it from the searches have first passed
	 * DateUtil.isValidDate with strict set. Text that does not begin with the pattern, such as
	 * 06/30/2023, throws ParseException.
	 */
	public Calendar convertDateStringToCalendar(String date) throws ParseException{
		DateFormat formatter ;
		Calendar cal = Calendar.getInstance();
		formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date parsedDate = formatter.parse(date);
		cal.setTime(parsedDate);
		return cal;
	}
	

	/**
	 * This is a high level wrapper method to obtain RCR information
	 * 
	 * @param eventInstanceId
	 * @param request
	 * @return AccountManagementInvariantIdResponseWrapper, or null when no response was returned
	 * @throws Exception
	 */
	private AccountManagementInvariantIdResponseWrapper callPaymentHistorySubService(Long eventInstanceId,
			PaymentHistoryRequestWrapper request) throws Exception {

		logger.debug("EPWFPaymentHistoryEventHandler::callPaymentHistorySubService(+)");

		// The single search parameter value serves both as the workflow master request id and as
		// the account value in the request built below, so the sub service logs are keyed by that
		// account value.
		String masterRequestId = request.getSearchParam().getParamList().get(0).getParamValue();

		// The process is looked up by the name PaymentHistorySubService through the inherited
		// getProcessId.
		Long processId = getProcessId("PaymentHistorySubService");

		// Set up input variables

		Map<String, Object> processVarMap = new HashMap<String, Object>();
		String amRequestString = AccountManagementInvariantIdRequestWrapper.buildRequest(request.getSearchParam()
				.getParamList().get(0).getParamValue(), null, null, true);

		// The request XML is handed to the process as the variable AcctMgmntRequestData. The reply
		// is read back from the variable named in the launch call below.
		processVarMap.put("AcctMgmntRequestData", amRequestString);

		if (logger.isInfoEnabled()) {
			logger.info(EPWFLogFormatter.logXmlStr("PaymentHistorySubService_RcrObatinInvariantId", "REQUEST",
					amRequestString, "", masterRequestId));
		}

		// The string returned by the launch is treated as the reply XML. It is logged whether or
		// not it is null.
		String resp = launchProcessAsServiceNoPersist(processId, eventInstanceId, masterRequestId, processVarMap,
				"InitiatePaymentSessionService_AcctMgmntResponseData");

		if (logger.isInfoEnabled()) {
			logger.info(EPWFLogFormatter.logXmlStr("PaymentHistorySubService_RcrObatinInvariantId", "RESPONSE", resp,
					"", masterRequestId));
		}
		AccountManagementInvariantIdResponseWrapper respWrapper = null;
		// A null reply yields a null wrapper. performBillingAcctIdSearch reports that as a sub
		// service error rather than an exception.
		if (resp != null) {
			respWrapper = new AccountManagementInvariantIdResponseWrapper(resp);
		}

		logger.debug("EPWFPaymentHistoryEventHandler::callPaymentHistorySubService(-)");
		return respWrapper;
	}
	

	/**
	 * Turns the request's TransactionHistoryType into the list passed to the DAO queries. The
	 * value all, in any letter case, expands to every TRANSACTION_TYPE_CD value. Any other value
	 * is mapped with TRANSACTION_TYPE_CD.valueOf, which needs the XML enum string to match a
	 * constant name exactly and otherwise throws IllegalArgumentException, caught by the calling
	 * search. The request field must be non-null; on the search paths here
	 * validateCommonRequestParameter ensures that.
	 */
	private List<TRANSACTION_TYPE_CD> getTransactionTypeList(PaymentHistoryRequestWrapper request){
	        
			List<TRANSACTION_TYPE_CD> transactionTypeList = null;
			TransactionHistoryType.Enum transactionEnum = request.getTransactionHistoryType();

             if(transactionEnum.toString().equalsIgnoreCase("all")){

		          TRANSACTION_TYPE_CD[] values = TRANSACTION_TYPE_CD.values();	        	  
		          // Copying into a new ArrayList gives a resizable list that is independent of the
		          // values() array.
		          transactionTypeList =  new ArrayList<TRANSACTION_TYPE_CD>(Arrays.asList(values));
				
			 }else{
				transactionTypeList = new ArrayList<TRANSACTION_TYPE_CD>();
				transactionTypeList.add(TRANSACTION_TYPE_CD.valueOf(transactionEnum.toString()));
			}
			
			return transactionTypeList;
		}

	
	/**
	 * Uses the same mapping for PaymentScheduleHistoryType. The value all gives every
	 * PAYMENT_SCHEDULE_CD value; anything else gives one constant, found by exact name through
	 * valueOf.
	 */
	private List<PAYMENT_SCHEDULE_CD> getScheduleTypeList(PaymentHistoryRequestWrapper request){
        

        List<PAYMENT_SCHEDULE_CD> scheduleTypeList = null;            
        PaymentScheduleHistoryType.Enum scheduleEnum = request.getPaymentScheduleHistoryType();
        
        if(scheduleEnum.toString().equalsIgnoreCase("all")){
        	
        	PAYMENT_SCHEDULE_CD[] values = PAYMENT_SCHEDULE_CD.values();	        	  
        	scheduleTypeList =  new ArrayList<PAYMENT_SCHEDULE_CD>(Arrays.asList(values));	        	   
        	
        }else{
        	scheduleTypeList = new ArrayList<PAYMENT_SCHEDULE_CD>();
        	scheduleTypeList.add(PAYMENT_SCHEDULE_CD.valueOf(scheduleEnum.toString()));
        }
        
        return scheduleTypeList;
	}
	
	/**
	 * Builds the paymentStatusList input parameter. If status passed in request is
	 * all, it sets all possible values for this parameter
	 * 
	 * @param request
	 * @return
	 */
	private List<PAYMENT_STATUS> getPaymentStatusList(PaymentHistoryRequestWrapper request){
				
		// The request's status is mapped onto the groups built by the three helper methods below.
		// CANCELLED, ERROR and COMPLETED return their group directly. PENDING returns every status
		// that belongs to none of the three groups. Any other enum value returns null, which is
		// passed unchanged to the DAO. The status must be non-null because toString is called on
		// it first.
		PaymentHistoryStatus.Enum paymentStatusEnum = request.getPaymentHistoryStatus();

		if (paymentStatusEnum.toString().equalsIgnoreCase("all")) {

			PAYMENT_STATUS[] values = PAYMENT_STATUS.values();
			return new ArrayList<PAYMENT_STATUS>(Arrays.asList(values));

		} else if (paymentStatusEnum == PaymentHistoryStatus.CANCELLED) {

			return getCancelledPaymentStatusArrayList();

		} else if (paymentStatusEnum == PaymentHistoryStatus.ERROR) {

			return getErrorPaymentStatusArrayList();

		} else if (paymentStatusEnum == PaymentHistoryStatus.COMPLETED) {

			return getCompletedPaymentStatusArrayList();

		} else if (paymentStatusEnum == PaymentHistoryStatus.PENDING) {

			List<PAYMENT_STATUS> paymentStatusList = new ArrayList<PAYMENT_STATUS>();
			PAYMENT_STATUS[] values = PAYMENT_STATUS.values();
			paymentStatusList = new ArrayList<PAYMENT_STATUS>(Arrays.asList(values));

			ArrayList<PAYMENT_STATUS> cancelledPaymentStatus = getCancelledPaymentStatusArrayList();
			ArrayList<PAYMENT_STATUS> completedPaymentStatus = getCompletedPaymentStatusArrayList();
			ArrayList<PAYMENT_STATUS> errorPaymentStatus = getErrorPaymentStatusArrayList();

			// removeAll drops every element equal to any member of the given group, so the order
			// of these three calls does not change the result.
			paymentStatusList.removeAll(cancelledPaymentStatus);
			paymentStatusList.removeAll(completedPaymentStatus);
			paymentStatusList.removeAll(errorPaymentStatus);
			return paymentStatusList;

		} else {

			return null;

		}

	}
	
	
	/**
	 * Builds the paymentStatusList input parameter. If status passed in request is
	 * all, it sets all possible values except the completed ones. This is used
	 * to support ENS data.
	 * 
	 * @param request
	 * @return
	 */
	private List<PAYMENT_STATUS> getEnsPaymentStatusList(PaymentHistoryRequestWrapper request) {

		// Called only from performBillingAcctIdSearch, for requests that method treats as ENS. The
		// CANCELLED, ERROR, COMPLETED and PENDING branches return the same lists as
		// getPaymentStatusList, and an unknown status again returns null.
		PaymentHistoryStatus.Enum paymentStatusEnum = request.getPaymentHistoryStatus();

		if (paymentStatusEnum.toString().equalsIgnoreCase("all")) {

			List<PAYMENT_STATUS> paymentStatusList = new ArrayList<PAYMENT_STATUS>();
			PAYMENT_STATUS[] values = PAYMENT_STATUS.values();
			paymentStatusList = new ArrayList<PAYMENT_STATUS>(Arrays.asList(values));
			ArrayList<PAYMENT_STATUS> completedPaymentStatus = getCompletedPaymentStatusArrayList();
			// For ALL this leaves every status except Posted, which is the single member of the
			// completed group.
			paymentStatusList.removeAll(completedPaymentStatus);
			return paymentStatusList;

		} else if (paymentStatusEnum == PaymentHistoryStatus.CANCELLED) {

			return getCancelledPaymentStatusArrayList();

		} else if (paymentStatusEnum == PaymentHistoryStatus.ERROR) {

			return getErrorPaymentStatusArrayList();

		} else if (paymentStatusEnum == PaymentHistoryStatus.COMPLETED) {

			return getCompletedPaymentStatusArrayList();

		} else if (paymentStatusEnum == PaymentHistoryStatus.PENDING) {

			List<PAYMENT_STATUS> paymentStatusList = new ArrayList<PAYMENT_STATUS>();
			PAYMENT_STATUS[] values = PAYMENT_STATUS.values();
			paymentStatusList = new ArrayList<PAYMENT_STATUS>(Arrays.asList(values));

			ArrayList<PAYMENT_STATUS> cancelledPaymentStatus = getCancelledPaymentStatusArrayList();
			ArrayList<PAYMENT_STATUS> completedPaymentStatus = getCompletedPaymentStatusArrayList();
			ArrayList<PAYMENT_STATUS> errorPaymentStatus = getErrorPaymentStatusArrayList();

			paymentStatusList.removeAll(cancelledPaymentStatus);
			paymentStatusList.removeAll(completedPaymentStatus);
			paymentStatusList.removeAll(errorPaymentStatus);
			return paymentStatusList;

		} else {

			return null;

		}

	}
	
	/**
	 * Returns the statuses grouped as error statuses
	 * @return
	 */
	private ArrayList<PAYMENT_STATUS> getErrorPaymentStatusArrayList(){
		// Each call builds a new list, so callers may modify the result freely. This group has
		// nine members, and the PENDING results of both status builders exclude all of them.
		ArrayList<PAYMENT_STATUS> paymentStatusList =  new ArrayList<PAYMENT_STATUS>();
		paymentStatusList.add(PAYMENT_STATUS.Settlement_Error);
		paymentStatusList.add(PAYMENT_STATUS.Void_Error);
		paymentStatusList.add(PAYMENT_STATUS.Posting_Error);
		paymentStatusList.add(PAYMENT_STATUS.Session_Error);
		paymentStatusList.add(PAYMENT_STATUS.Capture_Error);
		paymentStatusList.add(PAYMENT_STATUS.Pending);
		paymentStatusList.add(PAYMENT_STATUS.Session_Initiated);
		paymentStatusList.add(PAYMENT_STATUS.Session_InProgress);
		paymentStatusList.add(PAYMENT_STATUS.Session_Completed);
		
		return paymentStatusList;
	}
	 
	
	/**
	 * Four statuses make up the cancelled group. A fresh list is returned on each call, as with
	 * the other groups.
	 */
	private ArrayList<PAYMENT_STATUS> getCancelledPaymentStatusArrayList(){
		
		ArrayList<PAYMENT_STATUS> paymentStatusList =  new ArrayList<PAYMENT_STATUS>();
		paymentStatusList.add(PAYMENT_STATUS.Canceled);
		paymentStatusList.add(PAYMENT_STATUS.Session_Canceled);
		paymentStatusList.add(PAYMENT_STATUS.Session_Expired);
		paymentStatusList.add(PAYMENT_STATUS.Denied);
		
		return paymentStatusList;
	}
	 
	
	/**
	 * The completed group holds only Posted, so COMPLETED searches match Posted payments and no
	 * others.
	 */
	private ArrayList<PAYMENT_STATUS> getCompletedPaymentStatusArrayList(){
		
		ArrayList<PAYMENT_STATUS> paymentStatusList =  new ArrayList<PAYMENT_STATUS>();
		paymentStatusList.add(PAYMENT_STATUS.Posted);
		
		return paymentStatusList;
	}
	 
	
	/**
	 * Every response header names EPWF as the source, echoes the caller's request id and is
	 * stamped with the current time. When the warning flag is set, the status is W and the
	 * warnings are attached only if the list is non-null. Otherwise the status is S and any
	 * warnings passed are ignored. A null payment array leaves the payment elements unset.
	 */
	private PaymentHistoryResponseWrapper createSuccessResponseWrapper(String requestId, PaymentDocument.Payment paymentArray[],
			boolean isWarningResponse, ErrorListDocument.ErrorList[] warningErrorList) {
		PaymentHistoryResponseWrapper responseWrapper = new PaymentHistoryResponseWrapper();
		EPWFHeaderInfo header = EPWFHeaderInfo.Factory.newInstance();
		header.setMessageSrcSystem("EPWF");
		header.setRequestId(requestId);
		header.setSendTimeStamp(Calendar.getInstance());
		responseWrapper.setEPWFHeaderInfo(header);

		if (isWarningResponse) {

			responseWrapper.setTransactionStatus(TransactionStatus.W);
			if (warningErrorList != null) {
				responseWrapper.setErrorList(warningErrorList);
			}

		} else {
			responseWrapper.setTransactionStatus(TransactionStatus.S);
		}
		
		if (paymentArray != null) {
			responseWrapper.setPaymentArray(paymentArray);
		}
		return responseWrapper;

	}


	/**
	 * Builds the same header as a success response, but always sets status F and attaches the
	 * given errors, which may hold one or more entries.
	 */
	private PaymentHistoryResponseWrapper createFailedResponseWrapper(String requestId, ErrorListDocument.ErrorList[] errorList) {
		PaymentHistoryResponseWrapper responseWrapper = new PaymentHistoryResponseWrapper();
		EPWFHeaderInfo header = EPWFHeaderInfo.Factory.newInstance();
		header.setMessageSrcSystem("EPWF");
		header.setRequestId(requestId);
		header.setSendTimeStamp(Calendar.getInstance());
		responseWrapper.setEPWFHeaderInfo(header);

		responseWrapper.setTransactionStatus(TransactionStatus.F);
		responseWrapper.setErrorList(errorList);
		return responseWrapper;

	}

	/**
	 * Builds a failed response carrying a single error and logs it
	 * @param requestId
	 * @param paymentId
	 * @param errorCode
	 * @param errorMsg
	 * @return
	 */
	private PaymentHistoryResponseWrapper buildFailedResponse(String requestId, Long paymentId, String errorCode,
			String errorMsg) {

		// Wraps one error code and message into a single-entry error array and logs the finished
		// XML at info level. paymentId appears only in that log entry, printed as null when
		// absent.
		ErrorListDocument.ErrorList eList = EventHandlerHelper.buildErrorList(errorCode, errorMsg);

		ArrayList<ErrorListDocument.ErrorList> errorArrayList = new ArrayList<ErrorListDocument.ErrorList>();
		errorArrayList.add(eList);
		PaymentHistoryResponseWrapper response = createFailedResponseWrapper(requestId, errorArrayList
				.toArray(new ErrorListDocument.ErrorList[0]));

		if (logger.isInfoEnabled()) {
			logger.info(EPWFLogFormatter.logXmlStr(this.getClass().getSimpleName(), "EVENT_RESPONSE",
					response.getXml(), "", String.valueOf(paymentId))); 
		}

		return response;

	}

	/**
	 * Gets list of payment for provided parameters
	 * @param request
	 * @param searchType
	 * @return
	 * @throws Exception
	 */
	public List<Payment> getPaymentsByCustomerName(PaymentHistoryRequestWrapper request, String searchType) throws Exception {

		// Builds the filters from the request and runs one of three DAO name queries, chosen by
		// searchType: BUSINESS_NM, LAST_NM or FIRST_LAST_NM, compared ignoring case. An unmatched
		// searchType runs no query and returns null. The end date is moved forward one calendar
		// day and rendered again through MiscUtils.getDateStringyyyymmdd, while the start date is
		// passed as received. So an end date of 2023-06-30 reaches the DAO as the string for
		// 2023-07-01.
		logger.debug("EPWFPaymentHistoryEventHandler::getPaymentsByCustomerName(+)");
		String endDate = request.getEndPaymentHistoryDate();
		Calendar endHistoryDate = convertDateStringToCalendar(endDate);
		endHistoryDate.add(Calendar.DATE, 1); // number of days to add
		endDate = MiscUtils.getDateStringyyyymmdd(endHistoryDate); 

		List<Payment> paymentList = null;

		// The three filter lists come straight from the request's enums, so the request must
		// already have passed validateCommonRequestParameter, which guarantees all three are
		// present.
		List<PAYMENT_STATUS> paymentStatusList = getPaymentStatusList(request);
		List<TRANSACTION_TYPE_CD> tranTypeList = getTransactionTypeList(request);
		List<PAYMENT_SCHEDULE_CD> scheduledCdList = getScheduleTypeList(request);
		String lastName = "";
		String firstName = "";

		// Get referrence to the PaymentDao bean session
		PaymentDao pdb = (PaymentDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");


		// The three searchType tests are separate ifs, but their values differ, so at most one
		// query runs.
		if (searchType.equalsIgnoreCase("BUSINESS_NM"))
		{
			String searchBusinessName = request.getSearchParam().getParamList().get(0).getParamValue();
			// Each name goes through WrapperHelper.replaceSpecialChars and
			// MiscUtils.removeMultipleSpacesWithinString before the query.
			// getPaymentCountByCustomerName applies the same two steps, so the count and the list
			// are computed for the same search string.
			searchBusinessName = WrapperHelper.replaceSpecialChars(searchBusinessName);
			searchBusinessName = MiscUtils.removeMultipleSpacesWithinString(searchBusinessName); 
			paymentList = pdb.getPaymentsByBusinessName(searchBusinessName, tranTypeList, scheduledCdList, paymentStatusList,
					request.getStartPaymentHistoryDate(), endDate);
		}

		if (searchType.equalsIgnoreCase("LAST_NM"))
		{
			lastName = request.getSearchParam().getParamList().get(0).getParamValue();
			lastName = WrapperHelper.replaceSpecialChars(lastName);
			lastName = MiscUtils.removeMultipleSpacesWithinString(lastName); 
			paymentList = pdb.getPaymentsByLastName(lastName, tranTypeList, scheduledCdList, paymentStatusList,
					request.getStartPaymentHistoryDate(), endDate);

		}

		if (searchType.equalsIgnoreCase("FIRST_LAST_NM"))
		{
			// The two name parameters may arrive in either order. If the first is named FirstName
			// (any case), the values are read as first then last; otherwise the reverse. Exactly
			// two parameters are needed, which validateCustomerNameSearchParameters has ensured
			// for CustomerName requests.
			if ((request.getSearchParam().getParamList().get(0).getParamName().toString())
					.equalsIgnoreCase("FirstName")) {
				firstName = request.getSearchParam().getParamList().get(0).getParamValue();
				lastName = request.getSearchParam().getParamList().get(1).getParamValue();
			} else {
				lastName = request.getSearchParam().getParamList().get(0).getParamValue();
				firstName = request.getSearchParam().getParamList().get(1).getParamValue();
			}
			firstName = WrapperHelper.replaceSpecialChars(firstName);
			firstName = MiscUtils.removeMultipleSpacesWithinString(firstName); 
			lastName = WrapperHelper.replaceSpecialChars(lastName);
			lastName = MiscUtils.removeMultipleSpacesWithinString(lastName); 
			paymentList = pdb.getPaymentsByFirstName_LastName(firstName, lastName, tranTypeList, scheduledCdList,
					paymentStatusList, request.getStartPaymentHistoryDate(), endDate);

		}

		logger.debug("EPWFPaymentHistoryEventHandler::getPaymentsByCustomerName(-)");
		return paymentList;

	}

	/**
	 * Gets total size of payment list for provided search criteria
	 * @param request
	 * @param searchType
	 * @return
	 * @throws Exception
	 */
	public int getPaymentCountByCustomerName(PaymentHistoryRequestWrapper request, String searchType) throws Exception {

		// Mirrors getPaymentsByCustomerName but asks the DAO for a count instead of the rows,
		// using the same filters, name cleaning and one-day end date shift. An unmatched
		// searchType returns 0. performCustomerNameSearch uses this count to choose between the
		// full query and the fifty-record query.
		logger.debug("EPWFPaymentHistoryEventHandler::getPaymentCountByCustomerName(+)");

		int paymentListSize = 0;
		
		String endDate = request.getEndPaymentHistoryDate();
		Calendar endHistoryDate = convertDateStringToCalendar(endDate);
		endHistoryDate.add(Calendar.DATE, 1); // number of days to add
		endDate = MiscUtils.getDateStringyyyymmdd(endHistoryDate);

		List<PAYMENT_STATUS> paymentStatusList = getPaymentStatusList(request);
		List<TRANSACTION_TYPE_CD> tranTypeList = getTransactionTypeList(request);
		List<PAYMENT_SCHEDULE_CD> scheduledCdList = getScheduleTypeList(request);
		String lastName = "";
		String firstName = "";

		// Get referrence to the PaymentDao bean session
		PaymentDao pdb = (PaymentDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");


		if (searchType.equalsIgnoreCase("BUSINESS_NM"))
		{
			String searchBusinessName = request.getSearchParam().getParamList().get(0).getParamValue();
			searchBusinessName = WrapperHelper.replaceSpecialChars(searchBusinessName);
			searchBusinessName = MiscUtils.removeMultipleSpacesWithinString(searchBusinessName); 
			paymentListSize = pdb.getPaymentCountByBusinessName(searchBusinessName, tranTypeList, scheduledCdList, paymentStatusList,
					request.getStartPaymentHistoryDate(), endDate);
		}

		if (searchType.equalsIgnoreCase("LAST_NM"))
		{
			lastName = request.getSearchParam().getParamList().get(0).getParamValue();
			lastName = WrapperHelper.replaceSpecialChars(lastName);
			lastName = MiscUtils.removeMultipleSpacesWithinString(lastName); 
			paymentListSize = pdb.getPaymentCountBylastName(lastName, tranTypeList, scheduledCdList, paymentStatusList,
					request.getStartPaymentHistoryDate(), endDate);

		}

		if (searchType.equalsIgnoreCase("FIRST_LAST_NM"))
		{
			if ((request.getSearchParam().getParamList().get(0).getParamName().toString())
					.equalsIgnoreCase(PAYMENT_HIST_SEARCH_PARAM_NAME.FirstName
							.toString())) {
				firstName = request.getSearchParam().getParamList().get(0).getParamValue();
				lastName = request.getSearchParam().getParamList().get(1).getParamValue();
			} else {
				lastName = request.getSearchParam().getParamList().get(0).getParamValue();
				firstName = request.getSearchParam().getParamList().get(1).getParamValue();

			}
			firstName = WrapperHelper.replaceSpecialChars(firstName);
			firstName = MiscUtils.removeMultipleSpacesWithinString(firstName); 
			lastName = WrapperHelper.replaceSpecialChars(lastName);
			lastName = MiscUtils.removeMultipleSpacesWithinString(lastName); 
			paymentListSize = pdb.getPaymentCountByFirstName_LastName(firstName, lastName, tranTypeList,
					scheduledCdList, paymentStatusList, request.getStartPaymentHistoryDate(), endDate);

		}

		logger.debug("EPWFPaymentHistoryEventHandler::getPaymentCountByCustomerName(-)");
		return paymentListSize;
	}

	/**
	 * Gets total number of payments matching the total amount paid search criteria
	 * @param request
	 * @return
	 * @throws Exception
	 */
	public int getPaymentCountByTotalAmtPaid(PaymentHistoryRequestWrapper request) throws Exception {

		// Counts payments for the amount, using the same filters and end date shift as
		// performTotalAmtPaidSearch. That method compares the count with 50 to pick its query.
		logger.debug("EPWFPaymentHistoryEventHandler::getPaymentCountByTotalAmtPaid(+)");

		int paymentListSize = 0;

		String startDate = request.getStartPaymentHistoryDate();
		String endDate = request.getEndPaymentHistoryDate();
		Calendar endHistoryDate = convertDateStringToCalendar(endDate);
		endHistoryDate.add(Calendar.DATE, 1); // number of days to add
		endDate = MiscUtils.getDateStringyyyymmdd(endHistoryDate);

		List<PAYMENT_STATUS> paymentStatusList = getPaymentStatusList(request);
		List<TRANSACTION_TYPE_CD> tranTypeList = getTransactionTypeList(request);
		List<PAYMENT_SCHEDULE_CD> scheduledCdList = getScheduleTypeList(request);

		// The parameter is parsed as a BigDecimal and converted to double for the DAO, so 19.99
		// becomes the nearest double to 19.99. validateTotalAmtPaidSearchParameters has already
		// limited it to at most two decimal places and rejected negatives.
		BigDecimal totalAmount = new BigDecimal(request.getSearchParam().getParamList().get(0).getParamValue().toString());
		double totalAmt = totalAmount.doubleValue();

		// Get referrence to the PaymentDao bean session
		PaymentDao pdb = (PaymentDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");

		paymentListSize = pdb.getPaymentCountByTotalAmtPaid(totalAmt, tranTypeList, scheduledCdList, paymentStatusList,
				startDate, endDate);

		logger.debug("EPWFPaymentHistoryEventHandler::getPaymentCountByTotalAmtPaid(-)");
		return paymentListSize;
	}

	/**
	 * This function accepts a string and checks to see if there are more than
	 * 2 places past the decimal.
	 * 
	 *@param: totalAmt - String containing Amount value to be validated
	 *@return: true if string is a valid amount with at most 2 decimal places
	 */
	public static boolean validatePrecisionForSearchAmt(String totalAmt){
		// Passes when the value parses as a BigDecimal with scale at most 2. 10, 10.5 and 10.50
		// pass; 10.505 (scale 3) fails; 1E+3 passes because its scale is -3. Unparseable text such
		// as 12,50 fails through the caught NumberFormatException. Only that exception is caught,
		// so callers test for null or empty before calling.
		try{
	        BigDecimal amt = new BigDecimal(totalAmt);
		    int scale = amt.scale(); // get the number of decimal places.
		    if (scale > 2){
		    	return false;
		    }
		        
		    return true;
		}
		catch(NumberFormatException e){
			return false;
		}
	}
	
	
	/**
	 * This function takes total amount paid as string. Casting into bigdecmal and .signum() it reads
	 * the sign and checks if number is a positive number or negative number
	 * 
	 *@param: totalAmt - String containing Amount value to be validated
	 *@return: true if string has negative amount
	 */
	public static boolean isTotalAmountNegative(String totalAmt){
		// signum keeps the fraction, so "-0.75" is reported as negative like any amount below
		// zero. The string has already parsed in
		// validatePrecisionForSearchAmt, so the constructor here does not throw for values that
		// reach it.
		BigDecimal amt = new BigDecimal(totalAmt);
		// signum returns -1, 0 or 1, so zero (0 or 0.00) is not negative and passes this check.
		int amount = amt.signum();

		if(amount < 0){
			return true;
		}
		return false;
	}
	/**
	 * 
	 * Validates common request parameters
	 * @param request
	 * @param searchType
	 * @return
	 */
	public ErrorListDocument.ErrorList validateCommonRequestParameter(PaymentHistoryRequestWrapper request, String searchType) {
		// Holds the checks shared by the date-range searches and returns only the first problem
		// found, or null when all pass. The order is: transaction type, schedule type and status
		// present; both dates present; start date valid as yyyy-MM-dd under the strict check and
		// not older than two years; the same for the end date; end not before start; span at most
		// 730 days. searchType appears only in the error messages.
		logger.debug("EPWFPaymentHistoryEventHandler::validateCommonRequestParameter(+)");

		ErrorListDocument.ErrorList error = null;
		String datePattern = "yyyy-MM-dd";
		boolean strict = true;

		if(request.getTransactionHistoryType() == null) {

			error = EventHandlerHelper.buildErrorList(RESPONSE_ERROR_MISSING_REQUIRED_FIELD,
					"TransactionHistoryType is required when SearchType =[" + searchType + "]");
			return error;
		}

		if(request.getPaymentScheduleHistoryType()==null){

			error = EventHandlerHelper.buildErrorList(RESPONSE_ERROR_MISSING_REQUIRED_FIELD,
					"PaymentScheduleHistoryType is required when SearchType =[" + searchType + "]");

			return error;

		}



		if(request.getPaymentHistoryStatus() == null){

			error = EventHandlerHelper.buildErrorList(RESPONSE_ERROR_MISSING_REQUIRED_FIELD,
					"PaymentHistoryStatus is required when SearchType =[" + searchType + "]");

			return error;
		}



		if(MiscUtils.isStringNullOrEmpty(request.getStartPaymentHistoryDate())){
			error = EventHandlerHelper.buildErrorList(RESPONSE_ERROR_MISSING_REQUIRED_FIELD,
					"StartPaymentHistoryDate is required when SearchType =[" + searchType + "]");
			return error;


		}

		if(MiscUtils.isStringNullOrEmpty(request.getEndPaymentHistoryDate())){
			error = EventHandlerHelper.buildErrorList(RESPONSE_ERROR_MISSING_REQUIRED_FIELD,
					"EndPaymentHistoryDate is required when SearchType =[" + searchType + "]");

			return error;
		}


		// Each date first passes DateUtil.isValidDate with strict set, and the two-year check runs
		// only in the else branch, on a date that passed it.
		if(!DateUtil.isValidDate(request.getStartPaymentHistoryDate(), datePattern, strict)){
			error = EventHandlerHelper.buildErrorList(INVALID_DATE,
					"Invalid StartPaymenHistoryDate entered.");
			return error;

		}else{

			// Reject a start date older than 2 years
			if(DateUtil.isDateOlderThanTwoYears(request.getStartPaymentHistoryDate())){
				error = EventHandlerHelper.buildErrorList(INVALID_DATE,
						"StartPaymenHistoryDate cannot be older than 2 years");
				return error;
			}

		}

		if(!DateUtil.isValidDate(request.getEndPaymentHistoryDate(), datePattern, strict)){
			error = EventHandlerHelper.buildErrorList(INVALID_DATE,
					"Invalid EndPaymentHistoryDate entered");
			return error;

		}else{
			// Reject an end date older than 2 years
			if(DateUtil.isDateOlderThanTwoYears(request.getEndPaymentHistoryDate())){
				error = EventHandlerHelper.buildErrorList(INVALID_DATE,
						"EndPaymentHistoryDate cannot be older than 2 years");
				return error;
			}

		}
		// Both dates are parsed again into calendars at local midnight. A ParseException at this
		// stage is still answered with INVALID_DATE.
		try{
			Calendar startDate = convertDateStringToCalendar(request.getStartPaymentHistoryDate());
			Calendar endDate = convertDateStringToCalendar(request.getEndPaymentHistoryDate());
			// Equal start and end dates are allowed, since before is false for equal times.
			if(endDate.before(startDate)){
				error = EventHandlerHelper.buildErrorList(INVALID_DATE,
						"EndPaymentHistoryDate cannot be older than StartPaymenHistoryDate");
				return error;
			}else{
				// Check the payment history range > 2 years
				long endMillis = endDate.getTimeInMillis() +endDate.getTimeZone().getOffset(endDate.getTimeInMillis());
				long startMillis = startDate.getTimeInMillis() +startDate.getTimeZone().getOffset(startDate.getTimeInMillis());
				long daysApart = (endMillis-startMillis)/(24L * 60L * 60L * 1000L);
				// 730 days is the largest span accepted. 2022-01-01 to 2024-01-01 is exactly 730
				// days and passes; one more day gives 731 and is rejected.
				if(daysApart > 730)
				{
					error = EventHandlerHelper.buildErrorList(INVALID_DATE,
							"Only 24 months of payment history will be provided, please alter your search dates.");
					return error;
				}
			}

		}catch(ParseException e){

			error = EventHandlerHelper.buildErrorList(INVALID_DATE,
					"Invalid Date entered.");
			return error;

		}

		logger.debug("EPWFPaymentHistoryEventHandler::validateCommonRequestParameter(-)");
		return error;
	}


	/**
	 * Converts a payment activity record into a payment history element
	 * @param paymentActivity
	 * @return
	 */
	private PaymentHistoryDocument.PaymentHistory convertPaymentActivityRecord(PaymentActivity paymentActivity) {

		// Copies the four fields of an activity record that the response carries, skipping each
		// one that is null, so an all-null record yields an empty history element. The audit
		// fields object itself must be non-null, since both audit getters are called on it without
		// a check.
		PaymentHistoryDocument.PaymentHistory paymentHistory = PaymentHistoryDocument.PaymentHistory.Factory
		.newInstance();

		if(paymentActivity.getPaymentProcessDt()!= null) { 

			Calendar processCal = Calendar.getInstance();
			processCal.setTime(paymentActivity.getPaymentProcessDt());
			paymentHistory.setPaymentProcessDateTime(processCal);
		}

		if (paymentActivity.getPaymentAmt() != null) {
			MonetaryT monetary = MonetaryT.Factory.newInstance();

			// The amount goes through its toString, then MiscUtils.zeroPadDoubleFraction with 2,
			// and is parsed back into a BigDecimal for the MonetaryT value.
			String amtString = MiscUtils.zeroPadDoubleFraction(paymentActivity.getPaymentAmt().toString(), 2);
			BigDecimal amount = new BigDecimal(amtString);
			monetary.setBigDecimalValue(amount);
			paymentHistory.setPaymentAmt(monetary);
		}

		if (paymentActivity.getAuditFields().getCreationDate() != null){
			Calendar createdCal = Calendar.getInstance();
			createdCal.setTime(paymentActivity.getAuditFields().getCreationDate());
			paymentHistory.setPaymentCreatedDateTime(createdCal);
		}
		
		if (paymentActivity.getAuditFields().getCreatedBy() != null){
			paymentHistory.setPaymentCreatedUserName(paymentActivity.getAuditFields().getCreatedBy());
		}
		
	

		return paymentHistory;

	}

	
	/**
	 * BillingAcctId
	 * @param request
	 * @return
	 */
	private ErrorListDocument.ErrorList[] validateBillingAcctIdSearchParameters(PaymentHistoryRequestWrapper request){
		/*
		 * 
		 * -The Search ParamName should be BillingAcctId
		   -The Search ParamValue(BillingAcctId) should be in valid BTN-CustomerCode format
		*/
		
		ArrayList<ErrorListDocument.ErrorList> elArrayList = new ArrayList<ErrorListDocument.ErrorList>();
		
		ErrorListDocument.ErrorList el = null;
		
		// Only the first parameter is read; validateSearchParamName has already required exactly
		// one.
		String billingAcctId = request.getSearchParam().getParamList().get(0).getParamValue().toString();
		
		// Convert the BillingAcctId; an empty/null result means it is not a valid BTN-CustomerCode

    	String convertedBillingAcctId = PaymentValidationsHelper.getConvertedBillingAcctId(billingAcctId, null);
    	
    	if(MiscUtils.isStringNullOrEmpty(convertedBillingAcctId)) {
    		el =  EventHandlerHelper.buildErrorList(INVALID_SEARCH_PARAM_VALUE,
    				"Invalid Search ParamValue. The Search ParamValue(BillingAcctId)is either null or not in valid BTN-CustomerCode format");
    		
    		// Every validator returns its result this way: a one-element array holding the first
    		// error, or null when nothing failed. The dispatcher's null-or-empty test covers both.
    		elArrayList.add(el);
    		return elArrayList.toArray(new ErrorList[0]);
    		
    	} else {
    		
    		 // Replace the ParamValue with converted BillingAcctId
             request.getSearchParam().getParamList().get(0).setParamValue(convertedBillingAcctId);
             
             
    		// The common date and filter checks run only after the conversion has succeeded and
    		// been written back. Their single error, if any, is wrapped in a one-element array,
    		// and null means the search may run.
    		el = validateCommonRequestParameter(request,PAYMENT_HIST_SEARCH_TYPE.BillingAcctId.toString());
			
    		if(el != null){
    			elArrayList.add(el);
    			return elArrayList.toArray(new ErrorList[0]);
    		}else{
    			return null;
    		}
    			
    		
    	}
    	
    	
		
		
	}
	
	
	/**
	 * PaymentId
	 * @param request
	 * @return
	 */
	private ErrorListDocument.ErrorList[] validatePaymentIdSearchParameters(PaymentHistoryRequestWrapper request){
		/*
		 * The Search ParamName should be PaymentId
		 * The Search ParamValue(PaymentId) should be a Long value.
		 */
		
		ArrayList<ErrorListDocument.ErrorList> elArrayList = new ArrayList<ErrorListDocument.ErrorList>();
		
		ErrorListDocument.ErrorList el = null;
		
		// Only the first parameter's value is checked here, since name and count were checked by
		// validateSearchParamName. There are no date or filter checks for this search type.
		String paymentId = request.getSearchParam().getParamList().get(0).getParamValue().toString();
		
		if(MiscUtils.isStringNullOrEmpty(paymentId) || !MiscUtils.isNumeric(paymentId)){
			el =  EventHandlerHelper.buildErrorList(INVALID_SEARCH_PARAM_VALUE,
					"Invalid Search ParamValue. The Search ParamValue(PaymentId) is either null or not a Long value");
			elArrayList.add(el);
			return elArrayList.toArray(new ErrorList[0]);
		}
		// A numeric value below 1, such as 0, is rejected here, after the numeric test has made
		// parseLong usable.
		if(Long.parseLong(paymentId) < 1) {
			el =  EventHandlerHelper.buildErrorList(INVALID_SEARCH_PARAM_VALUE,
					"Invalid Search ParamValue. The Search ParamValue(PaymentId) needs to be greater than 0");
			elArrayList.add(el);
			return elArrayList.toArray(new ErrorList[0]);
		}
		
		return null;
		
	}
	
	
	/**
	 * OrderNumber	
	 * @param request
	 * @return
	 */
	private ErrorListDocument.ErrorList[] validateOrderNumberSearchParameters(PaymentHistoryRequestWrapper request){
		/*
		- The Search ParamName should be OrderNumber
		- The Search ParamValue(OrderNumber)  can be any numeric or alphabetic string value or combination of alphanumeric value.
		- The Search ParamValue(OrderNumber) does not contain any special characters
		*/
		
		ArrayList<ErrorListDocument.ErrorList> elArrayList = new ArrayList<ErrorListDocument.ErrorList>();
		
		ErrorListDocument.ErrorList el = null;
		
		String orderNo = request.getSearchParam().getParamList().get(0).getParamValue().toString();
		
		// The order number must be non-empty and pass MiscUtils.isAlphaNumeric. Only then do the
		// common date and filter checks run, and the first error from either stage is returned in
		// a one-element array.
		if(MiscUtils.isStringNullOrEmpty(orderNo) || !MiscUtils.isAlphaNumeric(orderNo)){
			el =  EventHandlerHelper.buildErrorList(INVALID_SEARCH_PARAM_VALUE,
					"Invalid Search ParamValue. The Search ParamValue(OrderNumber) is either null or contains special characters.");
			
			elArrayList.add(el);
			return elArrayList.toArray(new ErrorList[0]);
			
		}else{
			
			el = validateCommonRequestParameter(request,PAYMENT_HIST_SEARCH_TYPE.OrderNumber.toString());
			
			if(el != null){
				elArrayList.add(el);
				return elArrayList.toArray(new ErrorList[0]);

			}else{
				return null;
			}
		}
		
	}
	
	/**
	 * SerialNumber
	 * @param request
	 * @return
	 */
	private ErrorListDocument.ErrorList[] validateSerialNumberSearchParameters(PaymentHistoryRequestWrapper request){
		/*
		- The Search ParamName should be SerialNumber
		- The Search ParamValue(SerialNumber) should be a Long value.
		*/
		
		ArrayList<ErrorListDocument.ErrorList> elArrayList = new ArrayList<ErrorListDocument.ErrorList>();
		
		ErrorListDocument.ErrorList el = null;
		
		String serialNumber = request.getSearchParam().getParamList().get(0).getParamValue().toString();
		
		// Only emptiness and MiscUtils.isNumeric are tested: there is no lower bound and no date
		// check. The value is parsed with Long.parseLong only later, in performSerialNumberSearch.
		if(MiscUtils.isStringNullOrEmpty(serialNumber) || !MiscUtils.isNumeric(serialNumber)){
			el =  EventHandlerHelper.buildErrorList(INVALID_SEARCH_PARAM_VALUE,
					"Invalid Search ParamValue. The Search ParamValue(SerialNumber) is either null or not a Long value.");
			elArrayList.add(el);
			return elArrayList.toArray(new ErrorList[0]);
				
		}else{
			return null;
		}
		
	}
	
	/**
	 * CustomerName
	 * @param request
	 * @return
	 */
	private ErrorListDocument.ErrorList[] validateCustomerNameSearchParameters(PaymentHistoryRequestWrapper request){
		/*
		- The SearchType = [CustomerName] should have 2 Search ParamName's(LastName and FirstName, any order) OR LastName OR BusinessName.
		- When SearchType = [CustomerName], the Search ParamName's should be LastName and FirstName, LastName, BusinessName 
		- The Search ParamValue(s) should be valid. It should not be empty or null.
		*/
		
		ArrayList<ErrorListDocument.ErrorList> elArrayList = new ArrayList<ErrorListDocument.ErrorList>();
		
		ErrorListDocument.ErrorList el = null;
		
		// One or two parameters are accepted. Zero, or three and more, go to the else branch with
		// INVALID_NUMBER_OF_SEARCH_PARAM.
		if(request.getSearchParam().getParamList().size() > 0 && request.getSearchParam().getParamList().size() < 3){
			
			if(request.getSearchParam().getParamList().size() == 1){
				
				 String parameterName = request.getSearchParam().getParamList().get(0).getParamName().toString();
				
				 // A single parameter must be LastName or BusinessName (any case); FirstName on
				 // its own is rejected with INVALID_SEARCH_PARAM_NAME.
				 if(!((parameterName.equalsIgnoreCase(PAYMENT_HIST_SEARCH_PARAM_NAME.LastName.toString())) || ( parameterName.equalsIgnoreCase(PAYMENT_HIST_SEARCH_PARAM_NAME.BusinessName.toString())))){
					 el =  EventHandlerHelper.buildErrorList(INVALID_SEARCH_PARAM_NAME,
								"When SearchType = [CustomerName], the Search ParamName(s) should be any of LastName and FirstName, LastName, BusinessName.");
						elArrayList.add(el);
						return elArrayList.toArray(new ErrorList[0]);
				 }
				 
				 String paramEntered = request.getSearchParam().getParamList().get(0).getParamValue().toString();
				 if(MiscUtils.isStringNullOrEmpty(paramEntered)){
			
					el =  EventHandlerHelper.buildErrorList(INVALID_SEARCH_PARAM_VALUE,
								"Invalid Search ParamValue. The Search ParamValue("+parameterName+") is either null or empty string.");
						elArrayList.add(el);
						return elArrayList.toArray(new ErrorList[0]);
				 }
				
			}
			
			if(request.getSearchParam().getParamList().size() == 2){
				
				 String firstParameter = request.getSearchParam().getParamList().get(0).getParamName().toString();
				 String secondParameter = request.getSearchParam().getParamList().get(1).getParamName().toString();
				 
				 // Two parameters must be FirstName and LastName in either order, compared
				 // ignoring case. The negation wraps the whole OR, so any other pair, including
				 // two LastName entries, fails.
				 if(!((firstParameter.equalsIgnoreCase(PAYMENT_HIST_SEARCH_PARAM_NAME.FirstName.toString())) && (secondParameter.equalsIgnoreCase(PAYMENT_HIST_SEARCH_PARAM_NAME.LastName.toString())) 
						 || ((firstParameter.equalsIgnoreCase(PAYMENT_HIST_SEARCH_PARAM_NAME.LastName.toString())) && (secondParameter.equalsIgnoreCase(PAYMENT_HIST_SEARCH_PARAM_NAME.FirstName.toString())) ) )){
					 
							el =  EventHandlerHelper.buildErrorList(INVALID_SEARCH_PARAM_NAME,
									"When SearchType = [CustomerName], the Search ParamName(s) should be any of LastName and FirstName, LastName, BusinessName.");
							elArrayList.add(el);
							return elArrayList.toArray(new ErrorList[0]);
									 
				 }
				 
				 String firstParam = request.getSearchParam().getParamList().get(0).getParamValue().toString();
				 String secondParam = request.getSearchParam().getParamList().get(1).getParamValue().toString();
				 
				 // Both values must be non-empty, and one error covers either or both being empty.
				 if(MiscUtils.isStringNullOrEmpty(firstParam) || MiscUtils.isStringNullOrEmpty(secondParam)){
			
					el =  EventHandlerHelper.buildErrorList(INVALID_SEARCH_PARAM_VALUE,
								"Invalid Search ParamValue(s). The Search ParamValue(s) is/are either null or empty string.");
						elArrayList.add(el);
						return elArrayList.toArray(new ErrorList[0]);
				 }
				
			} 
							    
			// Reached only when the one- or two-parameter checks above passed. The common date and
			// filter checks run last.
			el = validateCommonRequestParameter(request,PAYMENT_HIST_SEARCH_TYPE.CustomerName.toString());
			if(el != null){
				elArrayList.add(el);
				return elArrayList.toArray(new ErrorList[0]);

			}else{
				return null;
			}
			
			
		}else{
			
			el =  EventHandlerHelper.buildErrorList(INVALID_NUMBER_OF_SEARCH_PARAM,
					"The number of Search Parameters for SearchType = [CustomerName] should be either 2 (LastName and FirstName) or 1(BusinessName)");

			elArrayList.add(el);
			return elArrayList.toArray(new ErrorList[0]);
			
		}
		
	}
	
	/**
	 * TotalAmountPaid
	 * @param request
	 * @return
	 */
	private ErrorListDocument.ErrorList[] validateTotalAmtPaidSearchParameters(PaymentHistoryRequestWrapper request){
		/*
		 - The Search ParamName should be TotalAmtPaid
		 - The Search ParamValue(TotalAmtPaid) should be a AmountT value(2 decimal places)
		 */
		
		ArrayList<ErrorListDocument.ErrorList> elArrayList = new ArrayList<ErrorListDocument.ErrorList>();
		
		ErrorListDocument.ErrorList el = null;
		
		String totalAmtPaid = request.getSearchParam().getParamList().get(0).getParamValue().toString();
		
		// The checks run in this order: empty or more than two decimal places, then negative, then
		// the common date and filter checks. -5.00 passes the first test and fails the second;
		// both give the same message.
		if(MiscUtils.isStringNullOrEmpty(totalAmtPaid) || !validatePrecisionForSearchAmt(totalAmtPaid)){
			el =  EventHandlerHelper.buildErrorList(INVALID_SEARCH_PARAM_VALUE,
					"Invalid Search ParamValue. The Search ParamValue(TotalAmtPaid) is either null or not a valid Amount.");
			elArrayList.add(el);
			return elArrayList.toArray(new ErrorList[0]);
		}else{
			
			if(isTotalAmountNegative(totalAmtPaid)){
				el =  EventHandlerHelper.buildErrorList(INVALID_SEARCH_PARAM_VALUE,
						"Invalid Search ParamValue. The Search ParamValue(TotalAmtPaid) is either null or not a valid Amount.");
				elArrayList.add(el);
				return elArrayList.toArray(new ErrorList[0]);
			}
			
		}
		
		el = validateCommonRequestParameter(request, PAYMENT_HIST_SEARCH_TYPE.TotalAmountPaid.toString());
		if(el != null ){
			elArrayList.add(el);
			return elArrayList.toArray(new ErrorList[0]);

		}else{
			return null;
		}
		
	}
	
	/**
	 * PaymentVertificationTranId
	 * @param request
	 * @return
	 */
	private ErrorListDocument.ErrorList[] validatePaymentVertificationTranIdSearchParameters(PaymentHistoryRequestWrapper request){
		/*
		- The Search ParamName should be  PaymentVerificationTranId
		- The Search ParamValue(PaymentVerificationTranId) is valid. It should not be empty or null.
		*/
		
		ArrayList<ErrorListDocument.ErrorList> elArrayList = new ArrayList<ErrorListDocument.ErrorList>();
		
		ErrorListDocument.ErrorList el = null;
		
		String paymentVerificationTranId = request.getSearchParam().getParamList().get(0).getParamValue().toString();

		
		// No date range is checked for this search type, only a non-empty value and a status.
		// performPaymentVerificationTranIdSearch filters on the id and status alone.
		if(MiscUtils.isStringNullOrEmpty(paymentVerificationTranId)){
			el =  EventHandlerHelper.buildErrorList(INVALID_SEARCH_PARAM_VALUE,
					"Invalid Search ParamValue. The Search ParamValue(PaymentVerificationTranId) is either null or empty.");
			elArrayList.add(el);
			return elArrayList.toArray(new ErrorList[0]);
			
		}else{
			
			// The status is required because getPaymentStatusList, used by the search, calls
			// toString on it.
			if(request.getPaymentHistoryStatus() == null){
				el = EventHandlerHelper.buildErrorList(RESPONSE_ERROR_MISSING_REQUIRED_FIELD,
						"PaymentHistoryStatus is required when SearchType =[" + request.getSearchType().toString() + "]");
				elArrayList.add(el);
				return elArrayList.toArray(new ErrorList[0]);

			}else{
				return null;
			}
			
			
		}
		
	}
	
	/**
	 * AssociatedPayments
	 * @param request
	 * @return
	 */
	private ErrorListDocument.ErrorList[] validateAssociatedPaymentsSearchParameters(PaymentHistoryRequestWrapper request){
		/*
		- The Search ParamName should be  PaymentId
		- The Search ParamValue(PaymentId) should be a Long value.
		*/
		
		ArrayList<ErrorListDocument.ErrorList> elArrayList = new ArrayList<ErrorListDocument.ErrorList>();
		
		ErrorListDocument.ErrorList el = null;
		
		String associatedPaymentId = request.getSearchParam().getParamList().get(0).getParamValue().toString();
		String searchRequestType = request.getSearchType().toString();
		String paramName = request.getSearchParam().getParamList().get(0).getParamName().toString();
		
		
		// The name must be PAYMENTID ignoring case, so PaymentId and paymentid both pass.
		if(MiscUtils.isStringNullOrEmpty(paramName) || !(paramName.equalsIgnoreCase("PAYMENTID"))){
			el =  EventHandlerHelper.buildErrorList(INVALID_SEARCH_PARAM_NAME,
					"The ParamName for SearchType = ["+searchRequestType+"] should be "+ "PaymentId");
			elArrayList.add(el);
			return elArrayList.toArray(new ErrorList[0]);

		}else{
			
			// Exactly one parameter is allowed. This count is checked after the name, whereas
			// validateSearchParamName checks the count first.
			if(request.getSearchParam().getParamList().size() != 1){
				el = EventHandlerHelper.buildErrorList(INVALID_NUMBER_OF_SEARCH_PARAM,
						"The number of Search Parameters for SearchType = ["+request.getSearchType().toString()+"] should be 1.");
				elArrayList.add(el);
				return elArrayList.toArray(new ErrorList[0]);

			}else{
				
				if(MiscUtils.isStringNullOrEmpty(associatedPaymentId) || !MiscUtils.isNumeric(associatedPaymentId)){
					el =  EventHandlerHelper.buildErrorList(INVALID_SEARCH_PARAM_VALUE,
							"Invalid Search ParamValue. The Search ParamValue(associatedPaymentId) is either null or not a Long value");
					elArrayList.add(el);
					return elArrayList.toArray(new ErrorList[0]);
				}
				
				// The value must be a whole number of at least 1. A status must be present because
				// performAssociatedPaymentsSearch builds its status filter from it.
				if(Long.parseLong(associatedPaymentId) < 1) {
					el =  EventHandlerHelper.buildErrorList(INVALID_SEARCH_PARAM_VALUE,
							"Invalid Search ParamValue. The Search ParamValue(associatedPaymentId) needs to be greater than 0");
					elArrayList.add(el);
					return elArrayList.toArray(new ErrorList[0]);
				}
				
				if(request.getPaymentHistoryStatus() == null){
					el = EventHandlerHelper.buildErrorList(RESPONSE_ERROR_MISSING_REQUIRED_FIELD,
							"PaymentHistoryStatus is required when SearchType =[" + searchRequestType + "]");
					elArrayList.add(el);
					return elArrayList.toArray(new ErrorList[0]);

				}else{
					return null;
				}
			}
			
		}
		
	}
	
	
	/**
	 * EPay confirmation Id
	 * @param request
	 * @return
	 */
	private ErrorListDocument.ErrorList[] validateEpaySearchParamName(PaymentHistoryRequestWrapper request, String searchRequestType){
		
		/*
		- The Search ParamName should be  ePayConfirmationId
		- The Search ParamValue(ePayConfirmationId) should be a Long value.
		*/		
	
		ArrayList<ErrorListDocument.ErrorList> elArrayList = new ArrayList<ErrorListDocument.ErrorList>();

		ErrorListDocument.ErrorList el = null;
		
		
		// Only the first parameter's name and value are examined. The count is checked last, so a
		// request with two parameters is rejected only after the first one's value has passed.
		String paramName = request.getSearchParam().getParamList().get(0).getParamName().toString();
		String paramValue = request.getSearchParam().getParamList().get(0).getParamValue().toString();
		
		// The name must equal the search type's string form, ignoring case, which is the same rule
		// validateSearchParamName applies.
		if(!MiscUtils.isStringNullOrEmpty(paramName)  && (searchRequestType.equalsIgnoreCase(paramName))){ 
			
			if(MiscUtils.isStringNullOrEmpty(paramValue) || !MiscUtils.isNumeric(paramValue)){
				el =  EventHandlerHelper.buildErrorList(INVALID_SEARCH_PARAM_VALUE,
						"Invalid Search ParamValue. The Search ParamValue(ePayConfirmationId) is either null or not a Long value");
				elArrayList.add(el);
				return elArrayList.toArray(new ErrorList[0]);
			}else{
				
				// The value must be numeric and at least 1, because performEpaySearch parses it
				// with Long.parseLong.
				if(Long.parseLong(paramValue) < 1) {
					el =  EventHandlerHelper.buildErrorList(INVALID_SEARCH_PARAM_VALUE,
							"Invalid Search ParamValue. The Search ParamValue(ePayConfirmationId) needs to be greater than 0");
					elArrayList.add(el);
					return elArrayList.toArray(new ErrorList[0]);
				}
				
				if(request.getSearchParam().getParamList().size() != 1){
					el = EventHandlerHelper.buildErrorList(INVALID_NUMBER_OF_SEARCH_PARAM,
							"The number of Search Parameters for SearchType = ["+request.getSearchType().toString()+"] should be 1.");
					elArrayList.add(el);
					return elArrayList.toArray(new ErrorList[0]);		
				}else{
					return null;
				}
				
			}		
			
		} else{
			el =  EventHandlerHelper.buildErrorList(INVALID_SEARCH_PARAM_NAME,
					"The ParamName for SearchType = ["+searchRequestType+"] should be "+ searchRequestType);
			elArrayList.add(el);
			return elArrayList.toArray(new ErrorList[0]);
			
			
		}		
		
	}
	
	/**
	 * This method checks searchparamName to be particular to Search type and the validation of search param
	 * name is done here.
	 * @param request
	 * @param searchRequestType
	 * @return
	 */
	
	private ErrorListDocument.ErrorList[] validateSearchParamName(PaymentHistoryRequestWrapper request, String searchRequestType){
		
		ArrayList<ErrorListDocument.ErrorList> elArrayList = new ArrayList<ErrorListDocument.ErrorList>();

		ErrorListDocument.ErrorList el = null;
		
		// The count is checked before the name, so a request with two parameters gets
		// INVALID_NUMBER_OF_SEARCH_PARAM even if both names are right. A null return means both
		// checks passed.
		if(request.getSearchParam().getParamList().size() != 1){
			el = EventHandlerHelper.buildErrorList(INVALID_NUMBER_OF_SEARCH_PARAM,
					"The number of Search Parameters for SearchType = ["+searchRequestType+"] should be 1.");
			elArrayList.add(el);
			return elArrayList.toArray(new ErrorList[0]);
			
		}else{
		
            // The name comparison ignores case: for a search type whose string form is PaymentId,
            // paymentid is accepted.
            String paramName = request.getSearchParam().getParamList().get(0).getParamName().toString();
            
            if(!MiscUtils.isStringNullOrEmpty(paramName) && (searchRequestType.equalsIgnoreCase(paramName))){
            	
            	return null;

            }else{
            
                el = EventHandlerHelper.buildErrorList(INVALID_SEARCH_PARAM_NAME,
                		"The ParamName for SearchType = ["+searchRequestType+"] should be "+ searchRequestType);
    			elArrayList.add(el);
    			return elArrayList.toArray(new ErrorList[0]);

            }
		}
		
			
	}

	/************************************************************************************************************************
	 * 
	 * Perform Search operations
	 *
	 ************************************************************************************************************************/

	/**
	 * This method performs search with Billing  Account/Invariant Id.
	 * 
	 * @param request
	 * @param eventInstanceId
	 * @return PaymentHistoryResponseWrapper
	 */
	private PaymentHistoryResponseWrapper performBillingAcctIdSearch(PaymentHistoryRequestWrapper request,
			Long eventInstanceId) {

		// Resolves an id to query by, runs the local payment query, may append ENS payments, caps
		// the result at 50 documents and builds the response. Failures while resolving the id are
		// answered with RESPONSE_ERROR_SUB_SERVICE. Exceptions during the query and conversion get
		// RESPONSE_INTERNAL_ERROR, and no converted payments gets RESPONSE_NO_PAYMENT_RECORDS.
		logger.debug("EPWFPaymentHistoryEventHandler::performBillingAcctIdSearch(+)");

		// payments starts as an empty list rather than null. When the local query is skipped
		// below, the ENS adaptor appends into this same list, and the size and count checks read
		// it.
		List<Payment> payments = new ArrayList<Payment>();
		PaymentHistoryResponseWrapper response = null;
		String requestId = EPWFHeaderCommonWrapperHelper.getRequestId(request.getEPWFHeaderInfo());
		Long paymentId = null;
		String invariantId = null;
		String vendorCustomerId = null;
		// isCompletePayment stays false, so each payment is converted with the flag off.
		// performPaymentIdSearch and performSerialNumberSearch pass true.
		boolean isCompletePayment = false;
		boolean isWarningResponse = false;
		boolean isENSRequest = false;

		ArrayList<ErrorListDocument.ErrorList> warningErrorArrayList = new ArrayList<ErrorListDocument.ErrorList>();

		/**
		 *  Check the incoming request's ParamValue(BillingAcctId). If it is InvariantId, use it to call the
		 *  EPWF Payment History
		 */		
		
        String billingApplicationAccntId = request.getSearchParam().getParamList().get(0).getParamValue().toString();
		
		
        // ENS Change
        // to dis-allow BTN call when it comes as 9 digit InvariantId
        if(!MiscUtils.isStringNullOrEmpty(billingApplicationAccntId)&& billingApplicationAccntId.length()==9){
        	isENSRequest=true;
        }
        if(!isENSRequest){


		try{
			
			// Search in the local database for previous payment. If invariant id available,
			// use it instead of calling RCR.
			PaymentDao pdb = (PaymentDao) ServiceLocator.getInstance().getEJB(
					"com.minozo.epwf.services.dao.PaymentDao");

			ArrayList<String> prevPayment = (ArrayList<String>) pdb
			.getVendCustIdAndEmailIdFromPrevPayments(billingApplicationAccntId);
			// Only the first element of the DAO's list is used, as the vendor customer id. An
			// empty or null list leaves it null and sends the request on to the sub service.
			if (prevPayment != null && prevPayment.size() > 0) {
				vendorCustomerId = prevPayment.get(0);
			}			

		}catch (Exception e) {
			// log error
			logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));
			// A failure of this local lookup ends the search with RESPONSE_ERROR_SUB_SERVICE, and
			// no sub service call is attempted.
			response = buildFailedResponse(requestId, paymentId, RESPONSE_ERROR_SUB_SERVICE,
					"Internal EPWF Error, the order was not processed.");
			return response;
		}
		
		// Call RCR subservice only if vendorCustomer Id is null

		if (vendorCustomerId == null) {
			// Call the RCR sub service to get the invariant Id
			AccountManagementInvariantIdResponseWrapper rcrResponse = null;

			try {

				// callPaymentHistorySubService sends the same converted account value. A thrown
				// exception and a null wrapper both end the search with
				// RESPONSE_ERROR_SUB_SERVICE, with different messages.
				rcrResponse = callPaymentHistorySubService(eventInstanceId,
						request);

			} catch (Exception rcrEx) {
				response = buildFailedResponse(requestId, paymentId, RESPONSE_ERROR_SUB_SERVICE,
						"Internal EPWF Error, the order was not processed.");
				logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(rcrEx));
				return response;
			}

			if (rcrResponse == null) {
				response = buildFailedResponse(requestId, paymentId, RESPONSE_ERROR_SUB_SERVICE,
						"Received an Error calling EPWF Sub Service(RCR), the order was not processed.");
				return response;

			}

			// The error list must be non-null, since its size is read without a check. The loop
			// continues after a match, but every match assigns the same request value, so the
			// number of AMW06 entries does not affect the result.
			List<com.minozo.amws.bim.xmlSchema.ErrorListDocument.ErrorList> errList = rcrResponse.getErrorList();

			//Check Error list. If exists we get error code as AMW06 (retrieve invariant id)
			//then use the input ParamValue for inqirying payment list
			for(int i=0;i<errList.size();i++){
				if(errList.get(i).getErrorCode().equalsIgnoreCase("AMW06"))
					invariantId = request.getSearchParam().getParamList().get(0).getParamValue().toString();						
			}

			if (MiscUtils.isStringNullOrEmpty(invariantId)) {

				// Read only when no AMW06 entry has set the id. The payment info object must be
				// present in the reply, since it is dereferenced without a check.
				invariantId = rcrResponse.getPaymentInfo()
				.getPaymentInvariantID();

			}

			if (MiscUtils.isStringNullOrEmpty(invariantId)) {

				response = buildFailedResponse(requestId, paymentId, RESPONSE_ERROR_SUB_SERVICE,
						"Payment Info not returned from Account Management (RCR)");
				return response;

			}
		} else {
			// The vendor customer id from a previous payment stands in for the invariant id. The
			// sub service is never called when getVendCustIdAndEmailIdFromPrevPayments returned a
			// value.
			invariantId = vendorCustomerId;
		}
   }
        else{
        	// ENS requests query by the nine-character value itself.
        	invariantId=billingApplicationAccntId;
        }

		try {

			// Call the payment DB to get payment information

			PaymentHistoryStatus.Enum paymentStatusEnum = request.getPaymentHistoryStatus();

			List<PAYMENT_STATUS> paymentStatusList = null;
			// ENS requests use the status list that omits Posted for ALL; other requests use the
			// regular mapping.
			if(isENSRequest) {
				paymentStatusList = getEnsPaymentStatusList(request);
			}
			else {
				paymentStatusList = getPaymentStatusList(request);
			}
			List<TRANSACTION_TYPE_CD> tranTypeList = getTransactionTypeList(request);
			List<PAYMENT_SCHEDULE_CD> scheduleTypeList = getScheduleTypeList(request);

			// Get referrence to the PaymentDao bean session
			PaymentDao pdb = (PaymentDao) ServiceLocator.getInstance()
			.getEJB("com.minozo.epwf.services.dao.PaymentDao");

			// Uses the same one-day end date shift as the other date searches: the end date moves
			// forward one day, and the start date is passed as received.
			String startDate = request.getStartPaymentHistoryDate();
			String endDate = request.getEndPaymentHistoryDate();
			Calendar endHistoryDate = convertDateStringToCalendar(endDate);
			endHistoryDate.add(Calendar.DATE, 1); // number of days to add
			endDate = MiscUtils.getDateStringyyyymmdd(endHistoryDate); 
			// The local query runs for every request except an ENS request whose status is
			// COMPLETED. In that case payments stays the empty list created above, and only the
			// ENS adaptor fills it.
			if(!isENSRequest || !(isENSRequest && PaymentHistoryStatus.COMPLETED.toString().equalsIgnoreCase(paymentStatusEnum.toString())))
			{
			payments = pdb.getPayHistByVendCustIdORBTN(invariantId, tranTypeList, scheduleTypeList,
					paymentStatusList, startDate, endDate, billingApplicationAccntId); 
			}
			// ENS payments are fetched only for ALL and COMPLETED, and they are appended to
			// whatever the local query returned. For ALL, getEnsPaymentStatusList has already left
			// Posted out of the local query, so posted records then come only from ENS. A failed
			// ENS call leaves the local payments as they are.
			if(isENSRequest && ("all".equalsIgnoreCase(paymentStatusEnum.toString())||
					PaymentHistoryStatus.COMPLETED.toString().equalsIgnoreCase(paymentStatusEnum.toString()))){

				// Queries the ENS Adapter for payment history and transforms data to EPWF payment object
				callEnsPaymentHistoryAdaptor(billingApplicationAccntId,payments);

			}


			// The more-than-50 warning is raised only for non-ENS requests and compares the full
			// list size with 50. The conversion loop below caps the documents at 50 for ENS
			// requests as well.
			if (!isENSRequest && payments.size() > 50)
			{
				ErrorListDocument.ErrorList warningErrorList = EventHandlerHelper.buildErrorList(RESPONSE_PAYMENTS_MORETHAN50,
						"More than 50 records match the search criteria. Returning the first 50 records. For more records, please narrow down the search criteria"); 
				warningErrorArrayList.add(warningErrorList);
				isWarningResponse = true;

			}

			ArrayList<PaymentDocument.Payment> paymentArrayList = new ArrayList<PaymentDocument.Payment>();
			// Convert to EPWF payments
			int paymentCount = 0;

			// paymentCount is increased before the limit test. With 60 payments it ends at 51 and
			// 50 documents are built. It stays 0 only when there was nothing to convert, and the
			// no-records check below relies on that.
			if (payments != null) {
				for (int i = 0; i < payments.size(); i++) {
					paymentCount++;
					if (paymentCount > 50){
						break;
					} else {
						Payment p = payments.get(i);
						PaymentDocument.Payment paymentDoc = EventHandlerHelper
						.convertPaymentToPayment(p,
								isCompletePayment);
						paymentArrayList.add(paymentDoc);
					}
				}

			}

			if (paymentCount == 0) {

				response = buildFailedResponse(requestId, paymentId,
						RESPONSE_NO_PAYMENT_RECORDS, "No payment records exist for this request");
				return response;

			}
			// A result without warnings gets status S, and createSuccessResponseWrapper ignores
			// the empty warning array passed along.
			response = createSuccessResponseWrapper(requestId, paymentArrayList
					.toArray(new PaymentDocument.Payment[0]),
					isWarningResponse, warningErrorArrayList.toArray(new ErrorListDocument.ErrorList[0]));

		} catch (Exception e) {
			// log error
			logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));
			// Exceptions from status mapping, date parsing, the DAO query or conversion all end
			// here.
			response = buildFailedResponse(requestId, paymentId, RESPONSE_INTERNAL_ERROR,
					"Internal EPWF Error, the order was not processed.");
			return response;
		}

		logger.debug("EPWFPaymentHistoryEventHandler::performBillingAcctIdSearch(-)");

		return response;
	}

	

	/**
	 * Performs search with Payment Id
	 * @param request
	 * @return
	 */
	private PaymentHistoryResponseWrapper performPaymentIdSearch(PaymentHistoryRequestWrapper request) {

		// Loads one payment by its numeric id, converts it in full and, for scheduled payments,
		// attaches its activity history. There is no date range, filter or 50-record cap, and the
		// response never carries a warning.
		logger.debug("EPWFPaymentHistoryEventHandler::performPaymentIdSearch(+)");
		List<Payment> payments = null;
		PaymentHistoryResponseWrapper response = null;
		String requestId = EPWFHeaderCommonWrapperHelper.getRequestId(request.getEPWFHeaderInfo());
		Long paymentId = null;
		boolean isCompletePayment = true;
		boolean isWarningResponse = false;


		try {

			// Get referrence to the PaymentDao bean session
			PaymentDao pdb = (PaymentDao) ServiceLocator.getInstance()
			.getEJB("com.minozo.epwf.services.dao.PaymentDao");

			// findEntityById serves as an existence check before the fuller getCompletePayment
			// load. A null from either returns RESPONSE_NO_PAYMENT_RECORDS.
			Payment p = pdb.findEntityById(Long.valueOf(request.getSearchParam().getParamList().get(0).getParamValue()));

			if(p == null) {
				response = buildFailedResponse(requestId, paymentId, RESPONSE_NO_PAYMENT_RECORDS, "No payment records exist for this request");
				return response;
			}

			// Retrieve complete payment information
			p = pdb.getCompletePayment(Long.valueOf(request.getSearchParam().getParamList().get(0).getParamValue()));

			if(p == null) {
				response = buildFailedResponse(requestId, paymentId, RESPONSE_NO_PAYMENT_RECORDS, "No payment records exist for this request");
				return response;
			}


			payments = new ArrayList<Payment>();
			payments.add(p);

			ArrayList<PaymentDocument.Payment> paymentArrayList = new ArrayList<PaymentDocument.Payment>();

			// Convert to EPWF payments
			Payment pay = payments.get(0);

			// Service messages are reordered by ascending id before conversion, so the set handed
			// to conversion iterates in that order. A payment with no messages is left as loaded.
			if(pay.getPaymentServiceMessages().size() > 0)
			{
				pay = sortPSMRecords(pay);
			}

			PaymentDocument.Payment paymentDoc = EventHandlerHelper.convertPaymentToPayment(pay,
					isCompletePayment);

			// Scheduled payments also carry their payment activity history
			if ((pay.getPaymentScheduleCd()).equalsIgnoreCase(PAYMENT_SCHEDULE_CD.Scheduled.toString())) {


				PaymentActivityDao paymentActivityDao = (PaymentActivityDao) ServiceLocator.getInstance()
				.getEJB("com.minozo.epwf.services.dao.PaymentActivityDao");

				// Activity records are fetched by the same request parameter, the payment id, and
				// each is converted with convertPaymentActivityRecord.
				List<PaymentActivity> paymentActivityList = paymentActivityDao
				.getPaymentActivityRecords(new Long(request.getSearchParam().getParamList().get(0).getParamValue().toString()));

				for (int j = 0; j < paymentActivityList.size(); j++) {

					PaymentHistoryDocument.PaymentHistory paymentHistory = convertPaymentActivityRecord(paymentActivityList.get(j));

					// addNewPaymentHistory appends an empty slot and setPaymentHistoryArray then
					// fills slot j. The j-th record therefore lands in the j-th appended slot,
					// provided the document had no history elements before the loop.
					paymentDoc.addNewPaymentHistory();
					paymentDoc.setPaymentHistoryArray(j, paymentHistory);

				}
			}

			paymentArrayList.add(paymentDoc);

			// A single-payment result is never a warning, so the warning list is null.
			response = createSuccessResponseWrapper(requestId, paymentArrayList
					.toArray(new PaymentDocument.Payment[0]), isWarningResponse,
					null);

		} catch (Exception e) {

			// log error
			logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));
			response = buildFailedResponse(requestId, paymentId, RESPONSE_INTERNAL_ERROR,
					"Internal EPWF Error, the order was not processed.");
			return response;
		}

		logger.debug("EPWFPaymentHistoryEventHandler::performPaymentIdSearch(-)");

		return response;

	}

	/**
	 * Method performs order number search
	 * @param request
	 * @return
	 */
	private PaymentHistoryResponseWrapper performOrderNumberSearch(PaymentHistoryRequestWrapper request) {

		// Queries by order number within the requested dates and filters, warns when more than 50
		// match, and returns at most the first 50 as documents.
		logger.debug("EPWFPaymentHistoryEventHandler::performOrderNumberSearch(+)");
		List<Payment> payments = null;
		PaymentHistoryResponseWrapper response = null;
		String requestId = EPWFHeaderCommonWrapperHelper.getRequestId(request.getEPWFHeaderInfo());
		Long paymentId = null;
		boolean isCompletePayment = false;
		boolean isWarningResponse = false;

		ArrayList<ErrorListDocument.ErrorList> warningErrorArrayList = new ArrayList<ErrorListDocument.ErrorList>();

		try {

			String orderNumber = request.getSearchParam().getParamList().get(0).getParamValue().toString();

			String endDate = request.getEndPaymentHistoryDate();
			Calendar endHistoryDate = convertDateStringToCalendar(endDate);
			endHistoryDate.add(Calendar.DATE, 1); // number of days to add
			endDate = MiscUtils.getDateStringyyyymmdd(endHistoryDate); 

			List<PAYMENT_STATUS> paymentStatusList = getPaymentStatusList(request);
			List<TRANSACTION_TYPE_CD> tranTypeList = getTransactionTypeList(request);
			List<PAYMENT_SCHEDULE_CD> scheduleTypeList = getScheduleTypeList(request);

			// Get referrence to the PaymentDao bean session
			PaymentDao paymentDao = (PaymentDao) ServiceLocator.getInstance()
			.getEJB("com.minozo.epwf.services.dao.PaymentDao");

			payments = paymentDao.getPaymentsByOrderNo(orderNumber, tranTypeList, scheduleTypeList,
					paymentStatusList, request.getStartPaymentHistoryDate(), endDate);

			// The warning compares the full result size with 50. For 73 matches the response has
			// status W, the warning and 50 documents; exactly 50 matches give status S with all
			// 50.
			if (payments.size()> 50)
			{
				ErrorListDocument.ErrorList warningErrorList = EventHandlerHelper.buildErrorList(RESPONSE_PAYMENTS_MORETHAN50,
						"More than 50 records match the search criteria. Returning the first 50 records. For more records, please narrow down the search criteria"); 
				warningErrorArrayList.add(warningErrorList);
				isWarningResponse = true;

			}


			ArrayList<PaymentDocument.Payment> paymentArrayList = new ArrayList<PaymentDocument.Payment>();

			// Convert to EPWF payments
			int paymentCount = 0;

			if (payments != null) {
				for (int i = 0; i < payments.size(); i++) {
					// Counts the same way as the billing account loop: at most 50 documents are
					// built, and the count stays 0 only when the list was empty.
					paymentCount++;
					if (paymentCount > 50){
						break;
					} else {
						Payment p = payments.get(i);
						PaymentDocument.Payment paymentDoc = EventHandlerHelper
						.convertPaymentToPayment(p,
								isCompletePayment);
						paymentArrayList.add(paymentDoc);
					}
				}

			}

			// Zero matches become a failed response with RESPONSE_NO_PAYMENT_RECORDS rather than
			// an empty success.
			if (paymentCount == 0) {

				response = buildFailedResponse(requestId, paymentId,
						RESPONSE_NO_PAYMENT_RECORDS,
						"No payment records exist for this request");
				return response;

			}

			response = createSuccessResponseWrapper(requestId, paymentArrayList
					.toArray(new PaymentDocument.Payment[0]),
					isWarningResponse, 
					warningErrorArrayList.toArray(new ErrorListDocument.ErrorList[0]));

		} catch (Exception e) {
			// log error
			logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));
			response = buildFailedResponse(requestId, paymentId, RESPONSE_INTERNAL_ERROR,
					"Internal EPWF Error, the order was not processed.");
			return response;
		}

		logger.debug("EPWFPaymentHistoryEventHandler::performOrderNumberSearch(-)");

		return response;

	}

	/**
	 * Performs search with SerialNumber
	 * @param request
	 * @return
	 */
	private PaymentHistoryResponseWrapper performSerialNumberSearch(PaymentHistoryRequestWrapper request) {

		// Maps the serial number to at most one payment id, loads that payment in full and returns
		// it without its posting allocation. There is no date range, filter, cap or warning.
		logger.debug("EPWFPaymentHistoryEventHandler::performSerialNumberSearch(+)");
		PaymentHistoryResponseWrapper response = null;
		String requestId = EPWFHeaderCommonWrapperHelper.getRequestId(request.getEPWFHeaderInfo());
		Long paymentId = null;
		boolean isCompletePayment = true;
		boolean isWarningResponse = false;

		try {
			logger.debug("(+)getPaymentBySerialNumber");
			// Get referrence to the PaymentDao bean session
			PaymentDao pdb = (PaymentDao) ServiceLocator.getInstance()
			.getEJB("com.minozo.epwf.services.dao.PaymentDao");

			Long payId = null;

			// This is the first numeric parse of the value. A value that Long.parseLong cannot
			// handle throws NumberFormatException, which the catch below answers with
			// RESPONSE_INTERNAL_ERROR.
			Long serialNo = Long.parseLong(request.getSearchParam().getParamList().get(0).getParamValue());
			payId = pdb.getPaymentIdBySerialNumber(serialNo);

			ArrayList<Payment> paymentList = new ArrayList<Payment>();
			Payment payment = null;

			// A null payment id from the DAO leaves the list empty, which produces
			// RESPONSE_NO_PAYMENT_RECORDS.
			if(payId!= null) {
				payment = pdb.getCompletePayment(payId);
				paymentList.add(payment);
			}

			logger.debug("(-)getPaymentIdBySerialNumber");

			ArrayList<PaymentDocument.Payment> paymentArrayList = new ArrayList<PaymentDocument.Payment>();
			// Convert to EPWF payments
			int paymentCount = 0;

			if (paymentList != null) {
				for (int i = 0; i < paymentList.size(); i++) {
					paymentCount++;
					Payment p = paymentList.get(i);
					PaymentDocument.Payment paymentDoc = EventHandlerHelper
					.convertPaymentToPayment(p,
							isCompletePayment);
					// The posting allocation is cleared on the document after conversion, so
					// serial number responses never include it, even though the payment was
					// converted with the complete flag on.
					paymentDoc.setPostingAllocation(null);
					paymentArrayList.add(paymentDoc);
				}

			}

			if (paymentCount == 0) {

				response = buildFailedResponse(requestId, paymentId,
						RESPONSE_NO_PAYMENT_RECORDS,
						"No payment records exist for this request");
				return response;

			}

			response = createSuccessResponseWrapper(requestId, paymentArrayList
					.toArray(new PaymentDocument.Payment[0]),
					isWarningResponse, null);

		} catch (Exception e) {

			// log error
			logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));
			response = buildFailedResponse(requestId, paymentId, RESPONSE_INTERNAL_ERROR,
					"Internal EPWF Error, the order was not processed.");
			return response;
		}

		logger.debug("EPWFPaymentHistoryEventHandler::performSerialNumberSearch(-)");

		return response;


	}

	

	/**
	 * Performs search with CustomerName
	 * @param request
	 * @return
	 */
	private PaymentHistoryResponseWrapper performCustomerNameSearch(PaymentHistoryRequestWrapper request) {

		// Counts matches first, then runs either the full name query or the DAO's fifty-record
		// variant. The count decides both the query and the warning. No cap is applied in the
		// loop, so the number of documents is whatever the chosen query returns.
		logger.debug("EPWFPaymentHistoryEventHandler::performCustomerNameSearch(+)");
		List<Payment> payments = null;
		PaymentHistoryResponseWrapper response = null;
		String requestId = EPWFHeaderCommonWrapperHelper.getRequestId(request.getEPWFHeaderInfo());
		Long paymentId = null;
		boolean isCompletePayment = false;
		boolean isWarningResponse = false;

		ArrayList<ErrorListDocument.ErrorList> warningErrorArrayList = new ArrayList<ErrorListDocument.ErrorList>();

		int paymentListSize = 0;

		try {

			String endDate = request.getEndPaymentHistoryDate();
			Calendar endHistoryDate = convertDateStringToCalendar(endDate);
			endHistoryDate.add(Calendar.DATE, 1); // number of days to add
			endDate = MiscUtils.getDateStringyyyymmdd(endHistoryDate); 

			List<PAYMENT_STATUS> paymentStatusList = getPaymentStatusList(request);
			List<TRANSACTION_TYPE_CD> tranTypeList = getTransactionTypeList(request);
			List<PAYMENT_SCHEDULE_CD> scheduleTypeList = getScheduleTypeList(request);

			// Get referrence to the PaymentDao bean session
			PaymentDao paymentDao = (PaymentDao) ServiceLocator.getInstance()
			.getEJB("com.minozo.epwf.services.dao.PaymentDao");

			// More than one parameter means first and last name. With a single parameter, a
			// BusinessName name selects the business query and anything else the last name query,
			// relying on the validator having allowed only LastName or BusinessName.
			if ((request.getSearchParam().getParamList().size() > 1)) {

				String firstName = null;
				String lastName = null;

				// Uses the same order detection as getPaymentsByCustomerName. These local values
				// feed only the fifty-record query below.
				if ((request.getSearchParam().getParamList().get(0).getParamName().toString())
						.equalsIgnoreCase(PAYMENT_HIST_SEARCH_PARAM_NAME.FirstName.toString())) {
					firstName = request.getSearchParam().getParamList().get(0).getParamValue();
					lastName = request.getSearchParam().getParamList().get(1).getParamValue();
				} else {
					firstName = request.getSearchParam().getParamList().get(1).getParamValue();
					lastName = request.getSearchParam().getParamList().get(0).getParamValue();

				}

				paymentListSize = getPaymentCountByCustomerName(request, "FIRST_LAST_NM");

				// A count under 50 uses the full query through getPaymentsByCustomerName, which
				// rebuilds the filters and the end date itself. A count of 50 or more uses the
				// fifty-record query with the filters built above.
				if (paymentListSize < 50) {

					payments = getPaymentsByCustomerName(request, "FIRST_LAST_NM");

				} else {

					payments = paymentDao.getPaymentsByFirstName_LastNameForFiftyRecords(firstName, lastName,
							tranTypeList, scheduleTypeList, paymentStatusList, request.getStartPaymentHistoryDate(), endDate);
				}

			}

			else if (request.getSearchParam().getParamList().get(0).getParamName().toString().equalsIgnoreCase(PAYMENT_HIST_SEARCH_PARAM_NAME.BusinessName.toString())) {

				String businessName = request.getSearchParam().getParamList().get(0).getParamValue();
				paymentListSize = getPaymentCountByCustomerName(request, "BUSINESS_NM");

				if (paymentListSize < 50) {

					payments = getPaymentsByCustomerName(request, "BUSINESS_NM");

				} else {

					payments = paymentDao.getPaymentsByBusinessNameForFiftyRecords(businessName, tranTypeList, scheduleTypeList, paymentStatusList, 
							request.getStartPaymentHistoryDate(), endDate);
				}

			} else  {

				String lastName = request.getSearchParam().getParamList().get(0).getParamValue();

				paymentListSize = getPaymentCountByCustomerName(request, "LAST_NM");

				if (paymentListSize < 50) {

					payments = getPaymentsByCustomerName(request, "LAST_NM");

				} else {

					payments = paymentDao.getPaymentsByLastNameForFiftyRecords(lastName, tranTypeList, scheduleTypeList, 
							paymentStatusList, request.getStartPaymentHistoryDate(), endDate);

				}

			}

			// The warning needs more than 50 matches. A count of exactly 50 takes the fifty-record
			// query without a warning; 51 takes it with one.
			if (paymentListSize > 50){

				ErrorListDocument.ErrorList warningErrorList = EventHandlerHelper.buildErrorList(RESPONSE_PAYMENTS_MORETHAN50,
						"More than 50 records match the search criteria. Returning the first 50 records. For more records, please narrow down the search criteria.");
				warningErrorArrayList.add(warningErrorList);
				isWarningResponse = true;

			}


			ArrayList<PaymentDocument.Payment> paymentArrayList = new ArrayList<PaymentDocument.Payment>();
			// Convert to EPWF payments
			int paymentCount = 0;

			if (payments != null) {
				for (int i = 0; i < payments.size(); i++) {
					paymentCount++;
					Payment p = payments.get(i);
					PaymentDocument.Payment paymentDoc = EventHandlerHelper
					.convertPaymentToPayment(p,
							isCompletePayment);
					paymentArrayList.add(paymentDoc);
				}

			}

			if (paymentCount == 0) {

				response = buildFailedResponse(requestId, paymentId,
						RESPONSE_NO_PAYMENT_RECORDS,
						"No payment records exist for this request");
				return response;

			}

			response = createSuccessResponseWrapper(requestId, paymentArrayList
					.toArray(new PaymentDocument.Payment[0]),
					isWarningResponse, warningErrorArrayList.toArray(new ErrorListDocument.ErrorList[0]));

		} catch (Exception e) {
			// log error
			logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));
			response = buildFailedResponse(requestId, paymentId, RESPONSE_INTERNAL_ERROR,
					"Internal EPWF Error, the order was not processed.");
			return response;
		}

		logger.debug("EPWFPaymentHistoryEventHandler::performCustomerNameSearch(-)");

		return response;
	}

	/**
	 * Performs payment search by TotalAmtPaid
	 * @param request
	 * @return
	 */
	private PaymentHistoryResponseWrapper performTotalAmtPaidSearch(PaymentHistoryRequestWrapper request) {

		// Follows the same count-then-query pattern as performCustomerNameSearch, for one amount.
		// The count from getPaymentCountByTotalAmtPaid picks between the full and fifty-record
		// queries, and more than 50 adds the warning.
		logger.debug("EPWFPaymentHistoryEventHandler::performTotalAmtPaidSearch(+)");
		List<Payment> payments = null;
		PaymentHistoryResponseWrapper response = null;
		String requestId = EPWFHeaderCommonWrapperHelper.getRequestId(request.getEPWFHeaderInfo());
		Long paymentId = null;
		boolean isCompletePayment = false;
		boolean isWarningResponse = false;

		ArrayList<ErrorListDocument.ErrorList> warningErrorArrayList = new ArrayList<ErrorListDocument.ErrorList>();

		try {

			BigDecimal totalAmount = new BigDecimal(request.getSearchParam().getParamList().get(0).getParamValue().toString());

			// The validated amount string becomes a double for the DAO, so 25.00 becomes 25.0.
			double totalAmt = totalAmount.doubleValue();

			String endDate = request.getEndPaymentHistoryDate();
			Calendar endHistoryDate = convertDateStringToCalendar(endDate);
			endHistoryDate.add(Calendar.DATE, 1); // number of days to add
			endDate = MiscUtils.getDateStringyyyymmdd(endHistoryDate); 

			List<PAYMENT_STATUS> paymentStatusList = getPaymentStatusList(request);
			List<TRANSACTION_TYPE_CD> tranTypeList = getTransactionTypeList(request);
			List<PAYMENT_SCHEDULE_CD> scheduleTypeList = getScheduleTypeList(request);

			// Get referrence to the PaymentDao bean session
			PaymentDao paymentDao = (PaymentDao) ServiceLocator.getInstance()
			.getEJB("com.minozo.epwf.services.dao.PaymentDao");


			int paymentListSize = 0;

			paymentListSize = getPaymentCountByTotalAmtPaid(request);

			// 49 matches run the full query, and 50 or more run the fifty-record query; only more
			// than 50 triggers the warning below.
			if (paymentListSize < 50) {

				payments = paymentDao.getPaymentsByTotalAmtPaid(totalAmt, tranTypeList, scheduleTypeList, paymentStatusList, 
						request.getStartPaymentHistoryDate(), endDate);
			} else {

				payments = paymentDao.getPaymentsByTotalAmtPaidForFiftyRecords(totalAmt, tranTypeList, scheduleTypeList, paymentStatusList,
						request.getStartPaymentHistoryDate(), endDate);
			}


			if (paymentListSize > 50)
			{
				ErrorListDocument.ErrorList warningErrorList = EventHandlerHelper.buildErrorList(RESPONSE_PAYMENTS_MORETHAN50,
						"More than 50 records match the search criteria. Returning the first 50 records. For more records, please narrow down the search criteria."); 
				warningErrorArrayList.add(warningErrorList);
				isWarningResponse = true;

			}


			ArrayList<PaymentDocument.Payment> paymentArrayList = new ArrayList<PaymentDocument.Payment>();

			// Convert to EPWF payments
			int paymentCount = 0;

			if (payments != null) {
				for (int i = 0; i < payments.size(); i++) {
					paymentCount++;
					Payment p = payments.get(i);
					PaymentDocument.Payment paymentDoc = EventHandlerHelper
					.convertPaymentToPayment(p,
							isCompletePayment);
					paymentArrayList.add(paymentDoc);
				}

			}


			if (paymentCount == 0) {

				response = buildFailedResponse(requestId, paymentId,
						RESPONSE_NO_PAYMENT_RECORDS,
						"No payment records exist for this request");
				return response;

			}

			response = createSuccessResponseWrapper(requestId, paymentArrayList
					.toArray(new PaymentDocument.Payment[0]),
					isWarningResponse, 
					warningErrorArrayList.toArray(new ErrorListDocument.ErrorList[0]));

		} catch (Exception e) {

			// log error
			logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));
			response = buildFailedResponse(requestId, paymentId, RESPONSE_INTERNAL_ERROR,
					"Internal EPWF Error, the order was not processed.");
			return response;
		}

		logger.debug("EPWFPaymentHistoryEventHandler::performTotalAmtPaidSearch(-)");

		return response;

	}
	
	/**
	 * Performs search by PaymentVerificationTranId
	 * @param request
	 * @return
	 */
	private PaymentHistoryResponseWrapper performPaymentVerificationTranIdSearch(PaymentHistoryRequestWrapper request) {

		// Finds payments by the verification reference value and the status filter only. There are
		// no dates, schedule or transaction filters, no cap and no warning.
		logger.debug("EPWFPaymentHistoryEventHandler::performPaymentVerificationTranIdSearch(+)");
		List<Payment> payments = null;
		PaymentHistoryResponseWrapper response = null;
		String requestId = EPWFHeaderCommonWrapperHelper.getRequestId(request.getEPWFHeaderInfo());
		Long paymentId = null;
		boolean isCompletePayment = false;
		boolean isWarningResponse = false;

		// The status list is built before the try block, so an exception from it would propagate
		// to the catch in handleEventMessage instead. The validator has made sure the status is
		// present.
		List<PAYMENT_STATUS> paymentStatusList = getPaymentStatusList(request);

		ArrayList<ErrorListDocument.ErrorList> warningErrorArrayList = new ArrayList<ErrorListDocument.ErrorList>();

		String paymentVerificationTranId = request.getSearchParam().getParamList().get(0).getParamValue().toString();

		try {

			// Get referrence to the PaymentDao bean session
			PaymentDao paymentDao = (PaymentDao) ServiceLocator.getInstance()
			.getEJB("com.minozo.epwf.services.dao.PaymentDao");


			// A null or empty result leaves paymentCount at 0 and gives
			// RESPONSE_NO_PAYMENT_RECORDS.
			payments = paymentDao.getPaymentsByPmtVerRefValAndStatus(paymentVerificationTranId, paymentStatusList);


			ArrayList<PaymentDocument.Payment> paymentArrayList = new ArrayList<PaymentDocument.Payment>();

			// Convert to EPWF payments
			int paymentCount = 0;

			if (payments != null) {
				for (int i = 0; i < payments.size(); i++) {
					paymentCount++;
					Payment p = payments.get(i);
					PaymentDocument.Payment paymentDoc = EventHandlerHelper
					.convertPaymentToPayment(p,
							isCompletePayment);
					paymentArrayList.add(paymentDoc);
				}

			}


			if (paymentCount == 0) {

				response = buildFailedResponse(requestId, paymentId,
						RESPONSE_NO_PAYMENT_RECORDS,
						"No payment records exist for this request");
				return response;

			}

			// warningErrorArrayList is never filled here, so the response is always S when
			// payments were found.
			response = createSuccessResponseWrapper(requestId, paymentArrayList
					.toArray(new PaymentDocument.Payment[0]),
					isWarningResponse, 
					warningErrorArrayList.toArray(new ErrorListDocument.ErrorList[0]));

		} catch (Exception e) {

			// log error
			logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));
			response = buildFailedResponse(requestId, paymentId, RESPONSE_INTERNAL_ERROR,
					"Internal EPWF Error, the order was not processed.");
			return response;
		}

		logger.debug("EPWFPaymentHistoryEventHandler::performPaymentVerificationTranIdSearch(-)");

		return response;

	}
	

	/**
	 * Performs search for associated payments
	 * @param request
	 * @return
	 */
	private PaymentHistoryResponseWrapper performAssociatedPaymentsSearch(PaymentHistoryRequestWrapper request) {

		// Finds payments linked to the given payment id that match the status filter. There are no
		// dates, cap or warning.
		logger.debug("EPWFPaymentHistoryEventHandler::performAssociatedPaymentsSearch(+)");
		List<Payment> payments = null;
		PaymentHistoryResponseWrapper response = null;
		String requestId = EPWFHeaderCommonWrapperHelper.getRequestId(request.getEPWFHeaderInfo());
		Long paymentId = null;

		// Built before the try block, as in the verification search.
		// validateAssociatedPaymentsSearchParameters has required the status.
		List<PAYMENT_STATUS> paymentStatusList = getPaymentStatusList(request);

		boolean isCompletePayment = false;
		boolean isWarningResponse = false;
		ArrayList<ErrorListDocument.ErrorList> warningErrorArrayList = new ArrayList<ErrorListDocument.ErrorList>();

		String associatedPaymentId = request.getSearchParam().getParamList().get(0).getParamValue().toString();

		try {

			// Get referrence to the PaymentDao bean session
			PaymentDao paymentDao = (PaymentDao) ServiceLocator.getInstance()
			.getEJB("com.minozo.epwf.services.dao.PaymentDao");


			// The id string was checked as numeric and at least 1 before this parse. Any failure
			// here ends in RESPONSE_INTERNAL_ERROR.
			payments = paymentDao.getPaymentsByAssociatedPaymentIdAndStatus(Long.parseLong(associatedPaymentId), paymentStatusList);


			ArrayList<PaymentDocument.Payment> paymentArrayList = new ArrayList<PaymentDocument.Payment>();

			// Convert to EPWF payments
			int paymentCount = 0;

			if (payments != null) {
				for (int i = 0; i < payments.size(); i++) {
					paymentCount++;
					Payment p = payments.get(i);
					PaymentDocument.Payment paymentDoc = EventHandlerHelper
					.convertPaymentToPayment(p,
							isCompletePayment);
					paymentArrayList.add(paymentDoc);
				}

			}


			if (paymentCount == 0) {

				response = buildFailedResponse(requestId, paymentId,
						RESPONSE_NO_PAYMENT_RECORDS,
						"No payment records exist for this request");
				return response;

			}

			response = createSuccessResponseWrapper(requestId, paymentArrayList
					.toArray(new PaymentDocument.Payment[0]),
					isWarningResponse, 
					warningErrorArrayList.toArray(new ErrorListDocument.ErrorList[0]));

		} catch (Exception e) {

			// log error
			logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));
			response = buildFailedResponse(requestId, paymentId, RESPONSE_INTERNAL_ERROR,
					"Internal EPWF Error, the order was not processed.");
			return response;
		}

		logger.debug("EPWFPaymentHistoryEventHandler::performAssociatedPaymentsSearch(-)");

		return response;

	}
	
	/**
	 * Performs Epay search
	 * @param request
	 * @return
	 */
	
	private PaymentHistoryResponseWrapper performEpaySearch(PaymentHistoryRequestWrapper request) {
		
		// Looks up payments by the confirmation number, limited to the EPAY application code, and
		// returns all of them without cap or warning.
		logger.debug("EPWFPaymentHistoryEventHandler::performEpaySearch(+)");
		List<Payment> payments = null;
		PaymentHistoryResponseWrapper response = null;
		String requestId = EPWFHeaderCommonWrapperHelper.getRequestId(request
				.getEPWFHeaderInfo());
		Long paymentId = null;
		
		boolean isCompletePayment = false;
		boolean isWarningResponse = false;
		
		ArrayList<ErrorListDocument.ErrorList> warningErrorArrayList = new ArrayList<ErrorListDocument.ErrorList>();
		
		String sourceSysTransId = request.getSearchParam().getParamList().get(0).getParamValue().toString(); 
		// The application code is fixed, so the caller's own source system does not change which
		// payments match.
		String createdAppCd =  APPLICATION_CD.EPAY.toString();
		
		try {
			
			// Get referrence to the PaymentDao bean session
			PaymentDao paymentDao = (PaymentDao) ServiceLocator.getInstance()
					.getEJB("com.minozo.epwf.services.dao.PaymentDao");

			// validateEpaySearchParamName checked that the confirmation id is numeric and at least
			// 1.
			payments = paymentDao.getPaymentsByEpayConfirmationId(Long.parseLong(sourceSysTransId), createdAppCd);
			
			ArrayList<PaymentDocument.Payment> paymentArrayList = new ArrayList<PaymentDocument.Payment>();
			
			int paymentCount = 0;
			if (payments != null) {
				for (int i = 0; i < payments.size(); i++) {
					paymentCount++;
					Payment p = payments.get(i);
					PaymentDocument.Payment paymentDoc = EventHandlerHelper
						.convertPaymentToPayment(p, isCompletePayment);
					paymentArrayList.add(paymentDoc);
				}

				
			}

			if (paymentCount == 0) {

				response = buildFailedResponse(requestId, paymentId,
						RESPONSE_NO_PAYMENT_RECORDS,
						"No payment records exist for this request");
				return response;

			}
			
			response = createSuccessResponseWrapper(requestId, paymentArrayList
					.toArray(new PaymentDocument.Payment[0]), isWarningResponse,
					warningErrorArrayList.toArray(new ErrorListDocument.ErrorList[0]));

			
		} catch (Exception e) {

			// log error
			logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));
			response = buildFailedResponse(requestId, paymentId, RESPONSE_INTERNAL_ERROR,
					"Internal EPWF Error, the order was not processed.");
			return response;
		}
		
		logger.debug("EPWFPaymentHistoryEventHandler::performEpaySearch(-)");
		
		return response;
		
	}	

	/**
	 * launches the sub service process
	 * @param processId
	 * @param eventInstId
	 * @param masterRequestId
	 * @param parameters
	 * @param responseVarName
	 * @return
	 * @throws Exception
	 */
	protected String launchProcessAsServiceNoPersist(Long processId, Long eventInstId, String masterRequestId,
			Map<String, Object> parameters, String responseVarName) throws Exception {
		// translateParameters converts the parameter map into the string map for the given
		// process. invokeProcessAsService is then called with the final flag set to true. The
		// returned string is what callPaymentHistorySubService treats as the reply XML.
		Map<String, String> stringParams = translateParameters(processId, parameters);

		return invokeProcessAsService(processId, eventInstId, masterRequestId, stringParams, responseVarName, true);
	}

	
	private Payment sortPSMRecords(Payment pay)
	{
		// Reorders the payment's service messages by ascending id and stores them as a
		// LinkedHashSet, whose iteration follows insertion order. For ids 7, 3 and 5, the ids sort
		// to 3, 5, 7, and each id then picks the first message carrying it.
		List<PaymentServiceMessage> psmList = null;
		ArrayList<PaymentServiceMessage> finalPSMList = new ArrayList<PaymentServiceMessage>();
		ArrayList<Long> tempPSMIdList = new ArrayList<Long>();
		// Copying the set into a list lets the loops below read the messages by index.
		psmList = new ArrayList<PaymentServiceMessage>(pay.getPaymentServiceMessages());
		// Only the ids are collected and sorted, so Long's natural order is used. A null id would
		// make the sort throw, which performPaymentIdSearch catches as an internal error.
		for(int i=0;i<psmList.size();i++)
		{
			tempPSMIdList.add(psmList.get(i).getPaymentServiceMessageId());
		}
		//Sorting the payment service messages using collections
		Collections.sort(tempPSMIdList);
		//Setting the sorted payemnts to Payment object
		for(int i=0;i<tempPSMIdList.size();i++)
		{	
			// For each sorted id this scans the copied list and stops at the first message with
			// that id. The work grows with the square of the message count but needs no comparator
			// on PaymentServiceMessage.
			for(int j=0;j<psmList.size();j++)
			{
				if(tempPSMIdList.get(i).longValue()==psmList.get(j).getPaymentServiceMessageId().longValue())
				{
					finalPSMList.add(psmList.get(j));
					break;
				}
			}
		}

		// An empty message set leaves the payment untouched. performPaymentIdSearch calls this
		// only when at least one message exists.
		if(finalPSMList.size()>0)
		{

			pay.setPaymentServiceMessages(new LinkedHashSet<PaymentServiceMessage>(finalPSMList));
			logger.info("Inside sortPSM"+pay.getPaymentServiceMessages());

		} 
		return pay;
	}
	
	/**
	 * method to call ens payment history web service adaptor and get the list of ens payments
	 * @param billingApplicationAccntId
	 * @param payments
	 * @return the payments with the ENS payments added, or null on an ENS error
	 */
	private List<Payment> callEnsPaymentHistoryAdaptor(String billingApplicationAccntId, List<Payment> payments) {
		// Returns the given list with the ENS payments appended in place. It returns null on a
		// null response, on the configured user-failed code, on any code in
		// ens.PAY_ADJ_ERROR_CODES, or on any exception. The caller keeps its own list either way.
		Payment payment = null;
		AuditingFields auditingFields = null;
		// The adaptor is built for the nine-character account value. Its response is checked in
		// this order: null, then the user-failed code, then the listed error codes. Only a
		// response that passes all three is mapped.
		ENSPaymentHistoryWebServiceAdaptor ensPaymentHistoryWebServiceAdaptor = new ENSPaymentHistoryWebServiceAdaptor(
				billingApplicationAccntId);
		PaymentDetails[] paymentDetailsList = null;
		PaymentHistoryResponse paymentHistoryResponse = null;
		List<String> ensErrorCodesList = new ArrayList<String>();
		List<String> ensCardPmtMethodsList = null;
		List<String> ensAchPmtMethodsList = null;
		List<String> ensCashPmtMethodsList = null;
		List<String> ensChkPmtMethodsList = null;
		List<String> ensAtmPmtMethodsList = null;
		// The user-failed code is read from the ENSWebService application properties before the
		// call and compared ignoring case. The other error codes are matched exactly with
		// List.contains.
		String ensUserFailedErrorCd = MiscUtils.getApplicationProperty(
				"ENSWebService",
				"ens.USER_FAILED_ERROR_CODE");
		try {

			ensPaymentHistoryWebServiceAdaptor.invoke();
			paymentHistoryResponse = ensPaymentHistoryWebServiceAdaptor
					.getPaymentHistoryResponse();
			// ens error codes that stop the lookup        		
			ensErrorCodesList = convertStringToList(MiscUtils
					.getApplicationProperty("ENSWebService",
							"ens.PAY_ADJ_ERROR_CODES"));

			// A null response raises alarm 6109 and the user-failed code raises 6110, while the
			// listed codes are only logged. All three return null without touching the caller's
			// list.
			if (paymentHistoryResponse == null) {
				// ENS Timeout/Connection Exception
				AlarmLogger.sendMessage("6109");
				logger.info("ENS Timeout/Connection Exception");
				return null;
			} else if (paymentHistoryResponse.getError() != null	&& ensUserFailedErrorCd	.equalsIgnoreCase(paymentHistoryResponse.getError().getErrorCode())) {
				// ENS user failed error
				AlarmLogger.sendMessage("6110");
				logger.info("ENS Error Code ::"+ paymentHistoryResponse.getError()	.getErrorCode());
				logger.info("ENS Error Message ::"+ paymentHistoryResponse.getError().getErrorMessage());
				return null;
			} else if (paymentHistoryResponse.getError() != null	&& ensErrorCodesList.contains(paymentHistoryResponse.getError().getErrorCode())){
				logger.info("ENS Error Code ::"	+ paymentHistoryResponse.getError().getErrorCode());
				logger.info("ENS Error Message ::"	+ paymentHistoryResponse.getError().getErrorMessage());
				return null;

			} else {
				paymentDetailsList = paymentHistoryResponse.getPaymentList();
				// After getting the ENS payment list 
				// fill the EPWF Model with ENS Payment information

				ensCardPmtMethodsList = convertStringToList(MiscUtils
						.getApplicationProperty("ENSWebService",
								"ens.CARD_TYPE_PMT_METHODS"));
				ensAchPmtMethodsList = convertStringToList(MiscUtils
						.getApplicationProperty("ENSWebService",
								"ens.ACH_TYPE_PMT_METHODS"));
				ensCashPmtMethodsList = convertStringToList(MiscUtils
						.getApplicationProperty("ENSWebService",
								"ens.CASH_TYPE_PMT_METHODS"));
				ensChkPmtMethodsList = convertStringToList(MiscUtils
						.getApplicationProperty("ENSWebService",
								"ens.CHK_TYPE_PMT_METHODS"));
				ensAtmPmtMethodsList = convertStringToList(MiscUtils
						.getApplicationProperty("ENSWebService",
								"ens.ATM_TYPE_PMT_METHODS"));

				if (paymentDetailsList != null) {
					for (int i = 0; i < paymentDetailsList.length; i++) {
						PaymentDetails paymentDetails = paymentDetailsList[i];
						payment = new Payment();
						auditingFields = new AuditingFields();
						// Each ENS record becomes a new Payment. The amount is parsed with
						// Double.parseDouble, and a non-numeric amount throws. That exception ends
						// the loop through the catch below, while records already appended stay in
						// the caller's list.
						payment.setPaymentAmt(Double.parseDouble(paymentDetails.getAmountPaid()));
						payment.setPaymentProcDt(DateUtil.convertStringToDate(paymentDetails.getDatePaid()));
						logger.info("ENS payment method"+ paymentDetails.getPaymentMethod());
						// The payment method is set from the first configured list that contains
						// the ENS method code, checked in the order card, ACH, cash, check, ATM. A
						// code in none of them leaves the method unset.
						if (ensCardPmtMethodsList.contains(paymentDetails.getPaymentMethod())) {
							payment.setPaymentMethodCd(PAYMENT_METHOD_CD.CARD.toString());
						} else if (ensAchPmtMethodsList.contains(paymentDetails.getPaymentMethod())) {
							payment.setPaymentMethodCd(PAYMENT_METHOD_CD.ACH.toString());
						} else if (ensCashPmtMethodsList.contains(paymentDetails.getPaymentMethod())) {
							payment.setPaymentMethodCd(PAYMENT_METHOD_CD.CASH.toString());
						} else if (ensChkPmtMethodsList.contains(paymentDetails.getPaymentMethod())) {
							payment.setPaymentMethodCd(PAYMENT_METHOD_CD.CHK.toString());
						} else if (ensAtmPmtMethodsList.contains(paymentDetails.getPaymentMethod())) {
							payment.setPaymentMethodCd(PAYMENT_METHOD_CD.ATM.toString());
						}
						// The post date is converted twice, once for the null test and once for
						// the value, and the posted timestamp stays unset when conversion gives
						// null. DatePaid supplies both the processing date and the creation date
						// in the same way.
						if (DateUtil.convertStringToDate(paymentDetails.getPostDate()) != null) {
							payment.setPostedDttm(new Timestamp(DateUtil.convertStringToDate(paymentDetails.getPostDate()).getTime()));
						}
						payment.setInputChannelCd(paymentDetails.getSource());                                
						if (DateUtil.convertStringToDate(paymentDetails.getDatePaid()) != null) {
							auditingFields.setCreationDate(new Timestamp(DateUtil.convertStringToDate(paymentDetails.getDatePaid()).getTime()));
						}
						payment.setAuditFields(auditingFields);                                
						// Appends to the list passed in, which is the caller's own payments list,
						// so the records appear there whether or not the return value is used.
						payments.add(payment);

					}

				}
			}

		} catch (Exception ex) {
			logger.error("Exception caught while invoking ens payment history adaptor",ex);
			return null;
		}

		return payments;
	}

	/**
	 * utility method to convert the delimited String to ArrayList
	 * @param formattedStr
	 * @return
	 */

	public List<String> convertStringToList(String formattedStr) {
		// Splits a semicolon-separated property into a list, and null or empty input gives an
		// empty list. Values are not trimmed, and String.split drops trailing empty entries, so A;
		// B;;C; gives A, space-B, an empty string and C. A non-empty result is the fixed-size list
		// from Arrays.asList, so callers can search it but not add to it.
		List<String> list = new ArrayList<String>();
		if(!(MiscUtils.isStringNullOrEmpty(formattedStr)))
			list = Arrays.asList(formattedStr.split(";"));
		return list;

	}
  
	
}
