/*
 * Handles an incoming account lookup XML message. The handler parses it into a request wrapper,
 * maps its billing application id to an application name through ApplicationDefCache, and launches
 * a workflow process chosen by that name. "LATIS" runs one lookup process whose XML reply is
 * parsed directly; "CRIS" runs a posting-allocation process when a payment amount is present and a
 * data-retrieval process otherwise, then converts the reply through AccntLookupEventHandlerHelper;
 * any other name yields a failure error list. The resulting sub-service document becomes a
 * success, warning or failure response, while a missing body, application id or account id
 * short-circuits to an error response and any exception becomes a generic failure. In every case
 * the outgoing XML is logged and the request/response pair goes to the asynchronous transaction
 * logger before the XML string is returned.
 */
package com.minozo.epwf.events.handlers;

import com.minozo.epwf.bim.xmlSchema.ErrorListDocument;
import com.minozo.epwf.bim.xmlSchema.TransactionStatusDocument;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.constants.EPWFCommonErrorCodes;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.utils.logger.Logger;
import com.minozo.epwf.common.utils.logger.LoggerFactory;
import com.minozo.epwf.common.utils.logger.LoggerOptions;
import com.minozo.epwf.services.cache.ApplicationDefCache;
import com.minozo.epwf.wrappers.epwf.AccountDataRetrieverWrapper;
import com.minozo.epwf.wrappers.epwf.AccountLookUpRequestWrapper;
import com.minozo.epwf.wrappers.epwf.AccoutLookupResponseWrapper;
import com.minozo.epwf.xmlSchema.AccountLookupSubServiceDataDocument;
import com.minozo.epwf.xmlSchema.AcctLookupRequestDocument;
import com.minozo.epwf.xmlSchema.EPWFHeaderInfoDocument;
import com.minozo.mdw.listener.ExternalEventHandlerBase;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.workflow.event.EventHandlerException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;

/**
 * External event handler for account lookup requests. It invokes the relevant
 * process based on the billing application (LATIS / CRIS); all other billing
 * applications result in an error.
 */
public class EPWFAccountLookupEventHandler extends ExternalEventHandlerBase {
	/**
	 * Plain text log for debug traces and for the request/response XML written when info level is
	 * enabled.
	 */
	private static Log logger = LogFactory
			.getLog(EPWFAccountLookupEventHandler.class);
	/**
	 * Structured logger shared by all instances, emitting JSON asynchronously; it is written only
	 * through the transactionLogger method near the end of the class.
	 */
	private static final Logger<String> transactionLogger = LoggerFactory.INSTANCE
			.getInstance(EPWFAccountLookupEventHandler.class,
					LoggerOptions.FORMAT.JSON, LoggerOptions.MODE.ASYNC);

	private static final String RESPONSE_ERROR_INVALID_XML = "10000";
	/**
	 * Error code that validateRequest puts on entries for a missing or malformed required field.
	 */
	private static final String RESPONSE_ERROR_MISSING_REQUIRED_FIELD = "10001";
	/**
	 * Code paired with RESPONSE_ERROR_GENERAL_MSG for the catch-all failure response built when
	 * handleEventMessage catches any exception.
	 */
	private static final String RESPONSE_ERROR_GENERAL = "10002";
	private static final String RESPONSE_ERROR_GENERAL_MSG = "Internal EPWF Error, the request was not processed.";

	public EPWFAccountLookupEventHandler() {
	}

	/**
	 * Returns the response XML for one lookup message. Each check that fails (empty body, no
	 * application id, no account id) builds its own error response instead of launching a process,
	 * and any exception thrown inside the try, including from a process launch or a reply parse,
	 * is turned into a generic failure response, so the caller receives an XML reply instead of
	 * that exception.
	 */
	@Override
	public String handleEventMessage(String inXml, XmlObject xmlBean,
			Map<String, String> metaInfo) throws EventHandlerException {
		// Holds the parse-error entries from MiscUtils; the same variable is reused by each of the
		// three validation branches below.
		AccountLookupSubServiceDataDocument.AccountLookupSubServiceData.ErrorList error[] = null;
		AccoutLookupResponseWrapper response = null;

		AccountLookUpRequestWrapper request = null;

		// Both ids are resolved before the try so the finally block can log them; an exception
		// from these two calls is not caught here and reaches the caller.
		Long eventInstanceId = MiscUtils.getEventInstanceId(metaInfo);
		String masterRequestId = EventHandlerHelper
				.getMasterRequestIdByEventInstanceId(eventInstanceId);
		try {
			// debug logging
			logger.debug("++ handleEventMessage " + "eventInstanceId="
					+ eventInstanceId + ", masterRequestId=" + masterRequestId);

			// logging of incoming request
			if (logger.isInfoEnabled()) {
				logger.info(EPWFLogFormatter.logXmlStr(this.getClass()
						.getSimpleName(), "EVENT_REQUEST", inXml, "",
						masterRequestId));
			}

			// A null or empty body skips parsing and goes straight to the "Invalid Request" error
			// response at the bottom of this block.
			if (inXml != null && !"".equalsIgnoreCase(inXml)) {
				// If this constructor throws, request stays null, so the catch below builds the
				// failure response with a null request id.
				request = new AccountLookUpRequestWrapper(inXml);
				if (request != null) {
					// getting Billing Application Id to route the request to
					// the relevant processes.
					String billingApplicationId = request.getBillingApplicationId() == null ? null
							: request.getBillingApplicationId().toString();
					AccountLookupSubServiceDataDocument accountLookUpsubServiceDoc = null;
					if (billingApplicationId != null) {
						// The cached application definition supplies the name used for routing; if
						// the cache returns null for this id, getName throws and the catch
						// produces the generic failure response.
						String billingApplicationCd = ApplicationDefCache
								.getInstance().getApplicationDef(
										billingApplicationId).getName();
						String billingAcctId = request.getBillingAccntId();
						if (billingAcctId != null) {
							accountLookUpsubServiceDoc = startProcessBasedOnBillingApplicationCd(
									eventInstanceId, masterRequestId,
									billingAcctId, request,
									billingApplicationCd);
							// A success response needs an error-list array equal to null and a
							// lookup response present; every other combination, including partial
							// data alongside errors, goes through buildErrorResponse. A null
							// document from the launch would make this dereference throw into the
							// catch.
							if (accountLookUpsubServiceDoc
									.getAccountLookupSubServiceData()
									.getErrorListArray() == null
									&& accountLookUpsubServiceDoc
											.getAccountLookupSubServiceData()
											.getAcctLookupResponse() != null) {
								// valid response ro be returned
								response = buildSuccessResponse(
										accountLookUpsubServiceDoc, request);
							} else {
								// error response to be returned
								response = buildErrorResponse(
										accountLookUpsubServiceDoc, request);
							}
						} else {
							ErrorListDocument.ErrorList backendErrorList[] = null;
							ErrorListDocument.ErrorList clientErrorList[] = null;

							// The same single error is placed in both the backend and the client
							// error lists of the response.
							error = MiscUtils
									.buildParseErrorMessage("Billing Account Id is NULL in the Request");
							backendErrorList = EventHandlerHelper
									.buildBackendErrorList(error);
							clientErrorList = EventHandlerHelper
									.buildClientErrorList(error);

							response = EventHandlerHelper
									.buildErrorResponse(backendErrorList,
											clientErrorList);
						}
					} else {
						ErrorListDocument.ErrorList backendErrorList[] = null;
						ErrorListDocument.ErrorList clientErrorList[] = null;

						// Same construction as the missing account id case, differing only in the
						// message text.
						error = MiscUtils
								.buildParseErrorMessage("Billing Application Id is NULL in the Request");
						backendErrorList = EventHandlerHelper
								.buildBackendErrorList(error);
						clientErrorList = EventHandlerHelper
								.buildClientErrorList(error);

						response = EventHandlerHelper.buildErrorResponse(
								backendErrorList, clientErrorList);
					}
				}
			} else {
				ErrorListDocument.ErrorList backendErrorList[] = null;
				ErrorListDocument.ErrorList clientErrorList[] = null;

				// Covers only a null or empty body; a non-empty body that fails to parse is
				// handled by the catch instead.
				error = MiscUtils.buildParseErrorMessage("Invalid Request");
				backendErrorList = EventHandlerHelper
						.buildBackendErrorList(error);
				clientErrorList = EventHandlerHelper
						.buildClientErrorList(error);

				response = EventHandlerHelper.buildErrorResponse(
						backendErrorList, clientErrorList);
			}
		} catch (Exception e) {
			// The request id is echoed from the parsed header when one exists, letting the caller
			// correlate even a generic failure with its request.
			response = buildFailedResponse(
					request != null ? request.getEPWFHeaderInfo().getRequestId() : null,
					RESPONSE_ERROR_GENERAL, RESPONSE_ERROR_GENERAL_MSG);
		} finally {

			// logging of outgoing response
			if (response != null) {
				// Runs in the finally so the outgoing XML is logged whichever branch produced it;
				// a generic failure is logged once inside buildFailedResponse and again here with
				// the master request id.
				if (logger.isInfoEnabled()) {
					logger.info(EPWFLogFormatter.logXmlStr(this.getClass()
							.getSimpleName(), "EVENT_RESPONSE",
							response.getXml(), "", masterRequestId));
				}
			}
			// Called with whatever request and response exist at this point; request may still be
			// null, and that method swallows any exception it hits.
			transactionLogger(request, response);
			logger.debug("-- handleEventMessage " + "masterRequestId="
					+ masterRequestId + ", eventInstanceId=" + eventInstanceId);
		}
		return response.getXml();
	}

	/**
	 * Wraps the lookup response from the process document, echoes the request header and billing
	 * account id, and marks the transaction "S". On an XmlException the trace is printed and the
	 * partly built wrapper, or null if the constructor failed, is returned.
	 */
	private AccoutLookupResponseWrapper buildSuccessResponse(
			AccountLookupSubServiceDataDocument respDoc,
			AccountLookUpRequestWrapper request)  {

		AccoutLookupResponseWrapper response = null;
		logger.debug("+ buildSuccessResponse");

		try {
			response = new AccoutLookupResponseWrapper(
					respDoc.getAccountLookupSubServiceData()
							.getAcctLookupResponse());

			// Reusing the request header keeps the caller's request id and source system on the
			// reply.
			response.setEPWFHeaderInfo(request.getEPWFHeaderInfo());

			response.setTransactionStatus(TransactionStatusDocument.TransactionStatus.Enum
					.forString("S"));

			// The account id comes from the request, not from the process result.
			response.setBillingAccntId(request.getBillingAccntId());

		} 
		catch (XmlException e) {
			e.printStackTrace();
		} 
		logger.debug("- buildSuccessResponse");
		return response;

	}

	/**
	 * Converts the process document's error entries into response errors and picks the overall
	 * status: "F" when at least one entry has status FAILURE, otherwise "W". For example, entries
	 * with statuses WARNING and FAILURE give "F"; an empty error list gives "W".
	 */
	private AccoutLookupResponseWrapper buildErrorResponse(
			AccountLookupSubServiceDataDocument respDoc,
			AccountLookUpRequestWrapper request) {

		AccoutLookupResponseWrapper response = null;
		try {
			logger.debug("+ buildErrorResponse");
			boolean isFailedResponse = false;

			// Any lookup data the process returned is kept next to the errors; without it an empty
			// wrapper is used.
			if (respDoc.getAccountLookupSubServiceData()
					.getAcctLookupResponse() != null) {
				response = new AccoutLookupResponseWrapper(
						respDoc.getAccountLookupSubServiceData()
								.getAcctLookupResponse());
			} else {
				response = new AccoutLookupResponseWrapper();
			}

			List<AccountLookupSubServiceDataDocument.AccountLookupSubServiceData.ErrorList> error = respDoc
					.getAccountLookupSubServiceData().getErrorListList();

			// build set the EPWF Header
			response.setEPWFHeaderInfo(request.getEPWFHeaderInfo());

			Iterator<AccountLookupSubServiceDataDocument.AccountLookupSubServiceData.ErrorList> it = error
					.iterator();
			AccountLookupSubServiceDataDocument.AccountLookupSubServiceData.ErrorList err = null;
			List<ErrorListDocument.ErrorList> errorList = new ArrayList();
			while (it.hasNext()) {
				err = it.next();

				// Only the code and message are copied; each entry's status is used solely to
				// decide the overall transaction status below.
				ErrorListDocument.ErrorList err1 = ErrorListDocument.ErrorList.Factory
						.newInstance();
				err1.setErrorCode(err.getErrorCode());
				err1.setErrorMessage(err.getErrorMessage());

				errorList.add(err1);
				if (AccountLookupSubServiceDataDocument.AccountLookupSubServiceData.ErrorList.Status.FAILURE
						.equals(err.getStatus())) {
					isFailedResponse = true;
				}
			}

			// set the error list
			response.setErrorList(errorList.toArray(new ErrorListDocument.ErrorList[errorList
					.size()]));

			// isFailedResponse was set inside the loop as soon as any entry carried FAILURE.
			if (isFailedResponse) {
				response.setTransactionStatus(TransactionStatusDocument.TransactionStatus.Enum
						.forString("F"));
			} else {
				response.setTransactionStatus(TransactionStatusDocument.TransactionStatus.Enum
						.forString("W"));
			}
		} catch (XmlException e) {
			e.printStackTrace();
		} 
		logger.debug("+ buildErrorResponse");
		return response;

	}

	/**
	 * Returns null when the request passes every check, otherwise the errors found. A missing,
	 * blank or uncached message source system returns at once with a single authorization error;
	 * the account id and source transaction id checks add at most one entry, and a null billing
	 * application id then returns with everything collected. For example, account id "12null" with
	 * no application id returns two entries.
	 */
	private ErrorListDocument.ErrorList[] validateRequest(
			AccountLookUpRequestWrapper request) throws Exception {

		ArrayList<ErrorListDocument.ErrorList> elArrayList = new ArrayList();
		ErrorListDocument.ErrorList el = null;

		// An empty source system is rejected the same way as an absent one.
		if (request.getEPWFHeaderInfo().getMessageSrcSystem() == null
				|| request.getEPWFHeaderInfo().getMessageSrcSystem()
						.equalsIgnoreCase("")) {

			el = EventHandlerHelper
					.buildErrorList(EPWFCommonErrorCodes.AUTHORIZATION_ERROR,
							"EPWF AUTHORIZATION ERROR. INVALID MESSAGE SOURCE SYSTEM CODE");
			elArrayList.add(el);

			return (elArrayList.toArray(new ErrorListDocument.ErrorList[0]));
		} else {
			String msgSourceSystem = request.getEPWFHeaderInfo()
					.getMessageSrcSystem();
			// A source system counts as authorized only when ApplicationDefCache has a definition
			// for that exact code.
			if (ApplicationDefCache.getInstance().getApplicationDef(msgSourceSystem) == null) {
				el = EventHandlerHelper
						.buildErrorList(EPWFCommonErrorCodes.AUTHORIZATION_ERROR,
								"EPWF AUTHORIZATION ERROR. INVALID MESSAGE SOURCE SYSTEM CODE");
				elArrayList.add(el);

				return (elArrayList.toArray(new ErrorListDocument.ErrorList[0]));
			}
		}
		
		// These checks are chained with else-if, so at most one account or transaction id error is
		// added.
		if ((MiscUtils.isStringNullOrEmpty(request.getBillingAccntId()))) {
			el = EventHandlerHelper
					.buildErrorList(
							RESPONSE_ERROR_MISSING_REQUIRED_FIELD,
							"Billing acct Id is required=["
									+ request.getBillingAccntId() + "]");
			elArrayList.add(el);
		} 
		else if (request.getBillingAccntId().contains("null")) {
			el = EventHandlerHelper.buildErrorList(
					RESPONSE_ERROR_MISSING_REQUIRED_FIELD,
					" Invalid Billing Account Id =["
							+ request.getBillingAccntId() + "]");
			elArrayList.add(el);
		} else if (MiscUtils.isStringNullOrEmpty(request.getSrcSystemTranId())
				&& MiscUtils.isStringNullOrEmpty(request.getSrcSystemTranId())) {
			// Reached only when the account id passed both checks above.
			el = EventHandlerHelper
					.buildErrorList(
							RESPONSE_ERROR_MISSING_REQUIRED_FIELD,
							"Src system trans Id is required ="
									+ "["
									+ request
											.getSrcSystemTranId() + "]");
			elArrayList.add(el);
		}
		/**
		 * Added the Billing Application Id to validate if its not null. If its
		 * null then this has to be thrown as an Error.
		 */
		if (request.getBillingApplicationId() == null) {
			// This check runs regardless of the earlier ones and returns immediately with all
			// errors gathered so far.
			el = EventHandlerHelper
					.buildErrorList(
							RESPONSE_ERROR_MISSING_REQUIRED_FIELD,
							"The Billing Application Id in the Request should not be null");
			elArrayList.add(el);
			return elArrayList.toArray(new ErrorListDocument.ErrorList[0]);
		}

		// An empty list maps to null, which is the "valid request" signal for callers.
		if (elArrayList.size() > 0) {
			return (elArrayList.toArray(new ErrorListDocument.ErrorList[0]));
		} else {
			return null;
		}
	}

	/**
	 * Builds a reply with a fresh header instead of the request's: source system "EPWF", the given
	 * request id (possibly null) and the current time as the send timestamp, with transaction
	 * status F and the supplied errors.
	 */
	private AccoutLookupResponseWrapper createFailedResponseWrapper(
			String requestId, ErrorListDocument.ErrorList[] errorList) {

		AccoutLookupResponseWrapper responseWrapper = new AccoutLookupResponseWrapper();

		EPWFHeaderInfoDocument.EPWFHeaderInfo header = EPWFHeaderInfoDocument.EPWFHeaderInfo.Factory.newInstance();
		header.setMessageSrcSystem("EPWF");
		header.setRequestId(requestId);
		header.setSendTimeStamp(Calendar.getInstance());
		responseWrapper.setEPWFHeaderInfo(header);

		responseWrapper
				.setTransactionStatus(TransactionStatusDocument.TransactionStatus.F);

		responseWrapper.setErrorList(errorList);

		return responseWrapper;
	}

	/**
	 * Wraps one code and message into a single-entry error list and a failed reply. The XML is
	 * logged here with an empty master request id, since none is passed in.
	 */
	private AccoutLookupResponseWrapper buildFailedResponse(String requestId,
			String errorCode, String errorMsg) {
		ErrorListDocument.ErrorList eList = EventHandlerHelper
				.buildErrorList(errorCode, errorMsg);
		ArrayList<ErrorListDocument.ErrorList> errorArrayList = new ArrayList<ErrorListDocument.ErrorList>();
		errorArrayList.add(eList);
		AccoutLookupResponseWrapper response = createFailedResponseWrapper(
				requestId, errorArrayList
						.toArray(new ErrorListDocument.ErrorList[0]));

		// logging of outgoing response
		if (logger.isInfoEnabled()) {
			logger.info(EPWFLogFormatter.logXmlStr(this.getClass()
					.getSimpleName(), "EVENT_RESPONSE", response.getXml(), "",
					""));
		}

		return response;
	}

	/**
	 * Chooses the process by case-insensitive application name; a null name falls through to the
	 * unsupported branch. A CRIS launch that returns no data leaves the document null. The
	 * unsupported branch returns a new document holding one FAILURE error, which
	 * buildErrorResponse turns into status "F".
	 */
	private AccountLookupSubServiceDataDocument startProcessBasedOnBillingApplicationCd(
			Long eventInstanceId, String masterRequestId,
			String billingAcctId, AccountLookUpRequestWrapper request,
			String billingApplicationCd) throws Exception {
		AccountLookupSubServiceDataDocument accountLookUpsubServiceDoc = null;

		// getting Billing app cd in order to start the respective
		// subprocess or a process.
		if (billingApplicationCd != null
				&& (billingApplicationCd).equalsIgnoreCase("LATIS")) {
			accountLookUpsubServiceDoc = startLATISAccountLookProcess(
					eventInstanceId, masterRequestId, billingAcctId, request);
		} else if (billingApplicationCd != null
				&& (billingApplicationCd).equalsIgnoreCase("CRIS")) {
			AccountDataRetrieverWrapper acctDataRetrieveWraper = null;
			// The presence of a payment amount alone decides between the posting allocation and
			// the plain data retrieval process.
			if (request.getPaymentAmount() != null) {
				acctDataRetrieveWraper = startPostingAllocationProcess(
						eventInstanceId, masterRequestId, billingAcctId,
						request);
			} else {
				acctDataRetrieveWraper = startAccountDataRetrievalProcess(
						eventInstanceId, masterRequestId, billingAcctId,
						request);
			}
			if (acctDataRetrieveWraper != null) {
				// The helper turns the CRIS process result into the same sub-service document
				// shape the LATIS process returns, so both paths share the response builders.
				AccntLookupEventHandlerHelper eventHandlerHelper = new AccntLookupEventHandlerHelper();
				accountLookUpsubServiceDoc = eventHandlerHelper
						.buildAccountLookUpResponse(acctDataRetrieveWraper,
								request);
			}
		} else {
			accountLookUpsubServiceDoc = AccountLookupSubServiceDataDocument.Factory
					.newInstance();

			List<AccountLookupSubServiceDataDocument.AccountLookupSubServiceData.ErrorList> errors = new ArrayList<AccountLookupSubServiceDataDocument.AccountLookupSubServiceData.ErrorList>();
			errors.addAll(getErrorsForBillingApplicationId());
			accountLookUpsubServiceDoc
					.addNewAccountLookupSubServiceData()
					.setErrorListArray(
							errors
									.toArray(new AccountLookupSubServiceDataDocument.AccountLookupSubServiceData.ErrorList[errors
											.size()]));
		}
		return accountLookUpsubServiceDoc;
	}

	/**
	 * Translates the parameters and invokes the process as a service.
	 */
	protected String launchProcessAsServiceNoPersist(Long processId,
			Long eventInstId, String masterRequestId,
			Map<String, Object> parameters, String responseVarName,
			boolean singleTransaction) throws Exception {
		// Process variables are converted to string form for the given process id before the call.
		// The returned string is whatever invokeProcessAsService yields for responseVarName;
		// callers treat it as XML text and check it for null or empty.
		Map<String, String> stringParams = translateParameters(processId,
				parameters);
		logger.debug("launchProcessAsServiceNoPersist11:::"
				+ singleTransaction);
		return invokeProcessAsService(processId, eventInstId, masterRequestId,
				stringParams, responseVarName, singleTransaction);
	}

	/**
	 * Stores the request XML as a document owned by this external event instance and launches the
	 * LATIS lookup process with that reference as its only variable. Returns null for a null or
	 * empty reply, an empty document for a bare "<xml-fragment/>" reply, and otherwise the parsed
	 * reply; a parse failure throws to the caller.
	 */
	private AccountLookupSubServiceDataDocument startLATISAccountLookProcess(
			Long eventInstanceId, String masterRequestId, String billingAcctId,
			AccountLookUpRequestWrapper request) throws Exception {

		Map<String, Object> processVarMap = new HashMap<String, Object>();
		// The stored document ties the request to this event instance; the zero argument is passed
		// as shown.
		DocumentReference docRef = super.createDocument(
				XmlObject.class.getName(), request.getXmlBean(),
				"EXTERNAL_EVENT_INSTANCE", eventInstanceId, new Long(0),
				masterRequestId, null);
		// The request variable is set only when a reference was created; the process is launched
		// either way.
		if (docRef != null) {

			processVarMap.put("EPWFAccountLookupProcess_AcctLookupSvcReq",
					docRef);

		}
		if (logger.isInfoEnabled()) {
			logger.info(EPWFLogFormatter
					.logXmlStr("LATISAccountLookupProcess", "REQUEST",
                    request.toString(), "", masterRequestId));
		}

		logger.debug("ProcessVariables set and Designer is going to Launch now");
		logger.debug("Launching Process: " + "AccountLookupProcess");
		Long processId = getProcessId("LATISAccountLookupProcess");

		// Boolean.valueOf is false for a null property or any text other than "true" in any letter
		// case, so the single-transaction mode must be enabled explicitly.
		boolean singleTransaction = Boolean
				.valueOf(MiscUtils
						.getApplicationProperty(
								"AccountLookup.ProcessInvocationAttributes",
								"SingleTransaction")).booleanValue();
		String resp = launchProcessAsServiceNoPersist(processId,
				eventInstanceId, masterRequestId, processVarMap,
				"EPWFAccountLookupProcess_AccountLookupSubSvcData",
				singleTransaction);

		logger.info("\nResp from " + "LATISAccountLookupProcess" + " =\n"
				+ resp);

		AccountLookupSubServiceDataDocument doc = null;

		if (!(MiscUtils.isStringNullOrEmpty(resp))) {
			// This match is case-insensitive and exact, so a bare empty fragment yields a new,
			// empty document rather than a parse.
			if ((resp.toString()).equalsIgnoreCase("<xml-fragment/>")) {
				logger.debug("Response is null");
				doc = AccountLookupSubServiceDataDocument.Factory
						.newInstance();
			} else {
				logger.debug("Response is not null");
				// Strips the fragment wrapper so the remaining element parses as a document; for
				// example "<xml-fragment><a/></xml-fragment>" becomes "<a/>".
				resp = resp.replaceAll("<xml-fragment>", "");
				resp = resp.replaceAll("</xml-fragment>", "");
				doc = AccountLookupSubServiceDataDocument.Factory.parse(resp);
				logger.debug("Parsed Response" + doc);
			}
		}

		return doc;
	}

	/**
	 * Launches the CRIS account lookup process with request fields as individual variables and
	 * wraps a non-empty string reply in AccountDataRetrieverWrapper; an empty reply returns null.
	 * The request document is stored but its reference is not put in the map; a non-null reference
	 * only gates whether the variables are set.
	 */
	private AccountDataRetrieverWrapper startAccountDataRetrievalProcess(
			Long eventInstanceId, String masterRequestId,
			String billingAcctId, AccountLookUpRequestWrapper request)
			throws Exception {
		Map<String, Object> processVarMap = new HashMap<String, Object>();
		AccountDataRetrieverWrapper accountDataRetrieverWrapper = null;

		DocumentReference docRef = super.createDocument(
				XmlObject.class.getName(), request.getXmlBean(),
				"EXTERNAL_EVENT_INSTANCE", eventInstanceId, new Long(0),
				masterRequestId, null);

		if (docRef != null) {
			processVarMap.put("CRISAccountLookUpProcess_MsgSrcSystem", request
					.getEPWFHeaderInfo().getMessageSrcSystem());
			// Calling toString here relies on handleEventMessage having checked that the billing
			// application id is not null.
			processVarMap.put(
					"CRISAccountLookUpProcess_BillingApplicationId",
					(request.getBillingApplicationId()).toString());
			processVarMap.put("CRISAccountLookUpProcess_BTN_CC", billingAcctId);
			processVarMap.put("CRISAccountLookUpProcess_ComboAcctIndicator",
					request.getComboAcctInd());

			processVarMap.put("CRISAccountLookUpProcess_InputChannelCode",
					request.getInputChannelCode());
			processVarMap.put("ProcessName", "CRISAccountLookUpProcess");
            processVarMap.put("CRISAccountLookUpProcess_AccountLookUpId", request
                    .getEPWFHeaderInfo().getRequestId());
			// Scans the combo account details for the first entry whose billing application id
			// equals "ENS" ignoring case and passes its account id as the OBAN variable. Entries
			// with no application id are skipped; for details [CRIS:111, ENS:222, ENS:333] the
			// variable is 222.
			if (request.getComboAcctDetails() != null) {
				List<AcctLookupRequestDocument.AcctLookupRequest.ComboAcctDetails.BillingAcctDetail> billacctDetailList = request
						.getComboAcctDetails().getBillingAcctDetailList();

				if (billacctDetailList != null && billacctDetailList.size() > 0) {
					for (int i = 0; i < billacctDetailList.size(); i++) {
						if (billacctDetailList.get(i).getBillingApplicationId() != null) {
							if ("ENS"
									.equalsIgnoreCase(billacctDetailList.get(i)
											.getBillingApplicationId()
											.toString())) {
								processVarMap
										.put("CRISAccountLookUpProcess_OBAN",
												(billacctDetailList.get(i))
														.getBillingAccntId());
								// Stopping at the first match keeps later matching entries from
								// overwriting the value.
								break;
							}
						}
					}
				}
			}
		}

		if (logger.isInfoEnabled()) {
			logger.info(EPWFLogFormatter
					.logXmlStr("CRISAccountLookUpProcess", "REQUEST", request.toString(),
							"", masterRequestId));
		}

		logger.debug("ProcessVariables set and Designer is going to Launch now");
		logger.info("Launching Process: " + "CRISAccountLookUpProcess");
		Long processId = getProcessId("CRISAccountLookUpProcess");

		// Same property and parsing as the LATIS launch, so both launches share the
		// single-transaction setting.
		boolean singleTransaction = Boolean
				.valueOf(MiscUtils
						.getApplicationProperty(
								"AccountLookup.ProcessInvocationAttributes",
								"SingleTransaction")).booleanValue();

		String resp = launchProcessAsServiceNoPersist(processId,
				eventInstanceId, masterRequestId, processVarMap,
				"CRISAccountLookUpProcess_CustomerAccountData",
				singleTransaction);

		logger.info("\nResp from AccountLookupProcess =\n" + resp);

		// An empty reply leaves the wrapper null, which makes
		// startProcessBasedOnBillingApplicationCd return a null document.
		if (!(MiscUtils.isStringNullOrEmpty(resp))) {
			accountDataRetrieverWrapper = new AccountDataRetrieverWrapper(resp);
		}
		return accountDataRetrieverWrapper;
	}

	/**
	 * Same variable setup as the CRIS data retrieval launch, with the variables prefixed for
	 * PostingAllocationProcess and the payment amount added as a string. The same ENS lookup
	 * supplies the OBAN variable, and the reply is wrapped the same way.
	 */
	private AccountDataRetrieverWrapper startPostingAllocationProcess(
			Long eventInstanceId, String masterRequestId,
			String billingAcctId, AccountLookUpRequestWrapper request)
			throws Exception {
		Map<String, Object> processVarMap = new HashMap<String, Object>();
		AccountDataRetrieverWrapper accountDataRetrieverWrapper = null;

		DocumentReference docRef = super.createDocument(
				XmlObject.class.getName(), request.getXmlBean(),
				"EXTERNAL_EVENT_INSTANCE", eventInstanceId, new Long(0),
				masterRequestId, null);

		if (docRef != null) {
			processVarMap.put("PostingAllocationProcess_MsgSrcSystem", request
					.getEPWFHeaderInfo().getMessageSrcSystem());
			processVarMap.put("PostingAllocationProcess_BillingApplicationId",
					(request.getBillingApplicationId()).toString());
			processVarMap.put("PostingAllocationProcess_BTN_CC", billingAcctId);
			processVarMap.put("PostingAllocationProcess_ComboAcctIndicator",
					request.getComboAcctInd());
			// Non-null here because this method is reached only when the caller found a payment
			// amount.
			processVarMap.put("PostingAllocationProcess_PaymentAmount",
					(request.getPaymentAmount()).toString());
			processVarMap.put("PostingAllocationProcess_InputChannelCode",
					request.getInputChannelCode());
            processVarMap.put("PostingAllocationProcess_AccountLookUpId", request
                    .getEPWFHeaderInfo().getRequestId());
			if (request.getComboAcctDetails() != null) {
				List<AcctLookupRequestDocument.AcctLookupRequest.ComboAcctDetails.BillingAcctDetail> billacctDetailList = request
						.getComboAcctDetails().getBillingAcctDetailList();

				if (billacctDetailList != null && billacctDetailList.size() > 0) {
					for (int i = 0; i < billacctDetailList.size(); i++) {
						if (billacctDetailList.get(i).getBillingApplicationId() != null) {
							if ("ENS"
									.equalsIgnoreCase(billacctDetailList.get(i)
											.getBillingApplicationId()
											.toString())) {
								processVarMap
										.put("PostingAllocationProcess_OBAN",
												(billacctDetailList.get(i))
														.getBillingAccntId());
								break;
							}
						}
					}
				}
			}
		}

		if (logger.isInfoEnabled()) {
			logger.info(EPWFLogFormatter
					.logXmlStr("PostingAllocationProcess", "REQUEST", request.toString(),
							"", masterRequestId));
		}

		logger.info("ProcessVariables set and Designer is going to Launch now");
		logger.info("Launching Process: " + "PostingAllocationProcess");
		Long processId = getProcessId("PostingAllocationProcess");

		// Unlike the other two launches, this one always passes false for single-transaction
		// instead of reading the application property.
		String resp = launchProcessAsServiceNoPersist(processId,
				eventInstanceId, masterRequestId, processVarMap,
				"PostingAllocationProcess_CustomerAccountData", false);

		logger.info("\nResp from " + "PostingAllocationProcess" + " =\n"
				+ resp);

		logger.info("\nResp from AccountLookupProcess =\n" + resp);

		if (!(MiscUtils.isStringNullOrEmpty(resp))) {
			accountDataRetrieverWrapper = new AccountDataRetrieverWrapper(resp);
		}
		return accountDataRetrieverWrapper;
	}

	/**
	 * Builds the error returned when the billing application on the request
	 * is not supported.
	 */
	private List<AccountLookupSubServiceDataDocument.AccountLookupSubServiceData.ErrorList> getErrorsForBillingApplicationId() {
		logger.debug(" (+) getErrorsForBillingApplicationId");
		List<AccountLookupSubServiceDataDocument.AccountLookupSubServiceData.ErrorList> errorCodesList = new ArrayList<AccountLookupSubServiceDataDocument.AccountLookupSubServiceData.ErrorList>();

		AccountLookupSubServiceDataDocument.AccountLookupSubServiceData.ErrorList error = null;

		error = AccountLookupSubServiceDataDocument.AccountLookupSubServiceData.ErrorList.Factory
				.newInstance();
		// Status FAILURE makes buildErrorResponse mark the whole transaction "F" rather than "W".
		// Each call returns a new list holding exactly this one entry.
		error.setErrorCode("90006");
		error
				.setErrorMessage("The EPWFAccountLookupService is not supported for the BillingApplicationId present on the request");
		error
				.setStatus(AccountLookupSubServiceDataDocument.AccountLookupSubServiceData.ErrorList.Status.FAILURE);

		errorCodesList.add(error);

		logger.debug("Error list from BillingApplicationCodeEvaluator ::"
				+ errorCodesList);
		logger.debug(" (-) getErrorsForBillingApplicationId");

		return errorCodesList;
	}

	/**
	 * The following method is to log the Transaction List containing the
	 * Request and Response value of the EPWFAccountLookupService.
	 * 
	 * @param request
	 * @param response
	 */

	private void transactionLogger(AccountLookUpRequestWrapper request,
			AccoutLookupResponseWrapper response) {
		// Writes one request entry, then exactly one response entry: a NO_DATA failure when
		// response is null, a failure summarized by the first error's code and message when the
		// error list is non-empty, and otherwise a success. Any exception, including from a null
		// request, is swallowed so logging never alters the reply.
		try {
			// A request without a header is logged with an empty source system instead of failing.
			String source = request.getEPWFHeaderInfo() != null ? request.getEPWFHeaderInfo().getMessageSrcSystem() : "";
			transactionLogger.log(LoggerOptions.LEVEL.INFO, LoggerOptions.FORMAT.XML, LoggerOptions.FORMAT.JSON, source,
					LoggerOptions.SYSTEM.EPWF, LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID, request.getBillingAccntId(),
					LoggerOptions.TRANSACTION_TYPE.REQUEST, LoggerOptions.TRANSACTION_API.ACCT_LOOKUP,
					request.getXml(), LoggerOptions.STATUS.SUCCESS, "");
			if (response == null) {
				transactionLogger.log(LoggerOptions.LEVEL.ERROR, LoggerOptions.FORMAT.STRING, LoggerOptions.FORMAT.STRING, source,
						LoggerOptions.SYSTEM.EPWF, LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID, request.getBillingAccntId(),
						LoggerOptions.TRANSACTION_TYPE.RESPONSE, LoggerOptions.TRANSACTION_API.ACCT_LOOKUP,
						LoggerOptions.TRANSACTION_VALUE.NO_DATA.toString(), LoggerOptions.STATUS.FAILURE,
						LoggerOptions.STATUS_MESSAGE.NO_RESPONSE.toString());
			} else if (response.getErrorList() != null && !response.getErrorList().isEmpty()) {
				// Only the first error is summarized in the status message; the full list is still
				// present in the logged XML.
				transactionLogger.log(LoggerOptions.LEVEL.ERROR, LoggerOptions.FORMAT.XML, LoggerOptions.FORMAT.JSON, source,
						LoggerOptions.SYSTEM.EPWF, LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID, request.getBillingAccntId(),
						LoggerOptions.TRANSACTION_TYPE.RESPONSE, LoggerOptions.TRANSACTION_API.ACCT_LOOKUP,
						response.getXml(), LoggerOptions.STATUS.FAILURE,
						response.getErrorList().get(0).getErrorCode() + " : " + response.getErrorList().get(0).getErrorMessage());
			} else {
				transactionLogger.log(LoggerOptions.LEVEL.INFO, LoggerOptions.FORMAT.XML, LoggerOptions.FORMAT.JSON, source,
						LoggerOptions.SYSTEM.EPWF, LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID, request.getBillingAccntId(),
						LoggerOptions.TRANSACTION_TYPE.RESPONSE, LoggerOptions.TRANSACTION_API.ACCT_LOOKUP,
						response.getXml(), LoggerOptions.STATUS.SUCCESS, "");
			}
		} catch (Exception e) {
			// do not fail when we can't log
		}
	}

}
