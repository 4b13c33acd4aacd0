/*
 * Handles one inbound multi-payment submit event and returns the response XML with transaction
 * status S or F. handleEventMessage checks the request, then either launches a session sub-process
 * and builds a service message record from the vendor reply, or, for authorization, finds an
 * approved verification record for the given id. In both cases it saves one payment per request
 * entry and reports the session id back. validateRequest applies header, per-payment, duplicate
 * and card-velocity rules; persistMultiplePaymentRecords builds the payments and attaches records
 * from createPmtSvcMsgRecord. The field serviceReqDttm is set when the sub-process is launched and
 * read later when an HCDE record is built, so those calls must keep that order.
 */
package com.minozo.epwf.events.handlers;

import com.minozo.epwf.bim.xmlSchema.ErrorListDocument;
import com.minozo.epwf.bim.xmlSchema.MonetaryT;
import com.minozo.epwf.bim.xmlSchema.TransactionStatusDocument;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.constants.EPWFCommonErrorCodes;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.APMUtils;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.utils.PaymentCommonUtil;
import com.minozo.epwf.common.validations.PaymentValidationsHelper;
import com.minozo.epwf.model.Address;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.EntityAllocation;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.PaymentAddress;
import com.minozo.epwf.model.PaymentProcessRuleRef;
import com.minozo.epwf.model.PaymentServiceMessage;
import com.minozo.epwf.model.PaymentServiceMessageTable;
import com.minozo.epwf.model.ProjectCodeDef;
import com.minozo.epwf.services.cache.ApplicationDefCache;
import com.minozo.epwf.services.cache.PaymentProcessRuleRefCache;
import com.minozo.epwf.services.cache.ProjectCodeDefCache;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.services.dao.PaymentServiceMessageTableDao;
import com.minozo.epwf.wrappers.epwf.MultiPaymentSubmitRequestWrapper;
import com.minozo.epwf.wrappers.epwf.MultiPaymentSubmitResponseWrapper;
import com.minozo.epwf.wrappers.epwf.common.EPWFHeaderCommonWrapperHelper;
import com.minozo.epwf.wrappers.epwf.common.EPWFMultiPaymentWrapperHelper;
import com.minozo.epwf.wrappers.hcde.HCDEWebServicesHSDWrapper;
import com.minozo.epwf.wrappers.ibm.IBMWebservicesTRXWrapper;
import com.minozo.epwf.xmlSchema.CustomerTypeDocument;
import com.minozo.epwf.xmlSchema.EPWFAddressTDocument;
import com.minozo.epwf.xmlSchema.EPWFHeaderInfoDocument;
import com.minozo.epwf.xmlSchema.EntityAllocationDocument;
import com.minozo.epwf.xmlSchema.MultiPaymentDocument;
import com.minozo.epwf.xmlSchema.MultiPaymentSubmitRequestDocument;
import com.minozo.epwf.xmlSchema.MultiPaymentSubmitSubServiceDataDocument;
import com.minozo.epwf.xmlSchema.PaymentScheduleTypeDocument;
import com.minozo.epwf.xmlSchema.SessionDetailDocument;
import com.minozo.epwf.xmlSchema.TransactionTypeCodeDocument;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.listener.ExternalEventHandlerBase;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.services.process.ProcessManager;
import com.minozo.mdw.workflow.event.EventHandlerException;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlObject;

/**
 * External event handler for multi-payment submit requests. createDocument, getProcessId,
 * translateParameters and invokeProcessAsService are called unqualified and are not declared in
 * this class, so they come from ExternalEventHandlerBase.
 */
public class EPWFMultiPmtSubmitEventHandler extends ExternalEventHandlerBase {

	/**
	 * Shared by all instances; the debug and info guards below only skip building strings.
	 */
	private static Log logger = LogFactory.getLog(EPWFMultiPmtSubmitEventHandler.class);
	/**
	 * Error code used for schema failures, for unexpected exceptions in handleEventMessage and for
	 * a failed asynchronous authorization launch.
	 */
	private static final String RESPONSE_ERROR_INVALID_XML = "10000";
	/**
	 * Error code used when the session sub-process fails or returns nothing, and when payment
	 * records could not be persisted.
	 */
	private static final String RESPONSE_ERROR_SUB_SERVICE = "10002";
	/**
	 * Returned when the verification lookup for an AuthorizePayment request yields a null list.
	 */
	private static final String RESPONSE_INVALID_VERIFICATION_ID = "10043";
	/**
	 * Returned when no Verification record for the given id has status Approved or
	 * Assumed_Approval.
	 */
	private static final String RESPONSE_ERROR_INVALID_PAYMENT_RECORD_STATE = "10035";
	/**
	 * Returned by validateRequest when AuthorizePayment is requested but the SyncMultiAuth rule is
	 * applied for the source application and channel.
	 */
	private static final String RESPONSE_ERROR_INVALID_SRCAPPANDINPUTID_FORAUTH = "10042";
	private static final String RESPONSE_ERROR_SUB_SERVICE_MSG = "Received an Error calling EPWF Sub Service, the order was not processed.";
	private static final String RESPONSE_ERROR_GENERAL_MSG = "Internal EPWF Error, the order was not processed.";
	/**
	 * Epoch milliseconds taken just before the session sub-process is launched;
	 * buildPaymentSeviceMsgRecord stores it as the service request time. It is instance state, so
	 * it holds whatever the latest callInitiateMultiPaymentSessionSubProcess call on this object
	 * set.
	 */
	private long serviceReqDttm = 0;
	
	public static final String HCDE_SERVICE_FAIL = "F";
	

	/**
	 * Entry point for the event. Each early exit builds a failed response through
	 * createFailedResponseWrapper and returns its XML; the normal path ends with a success
	 * response that carries the session detail. The two actions share the persistence step below
	 * but differ in where pmtVerTranId and the service message record come from.
	 */
	public String handleEventMessage(String inXml, XmlObject xmlBean, Map<String, String> metaInfo)
			throws EventHandlerException {
		/**
		 * 1) Setup Request wrapper 2)validate the request 3) call private sub
		 * service to call IBM web service
		 */
		logger.info(EPWFLogFormatter.logXmlStr(this.getClass().getSimpleName(), "EVENT", inXml, "", ""));

		MultiPaymentSubmitRequestWrapper request = null;
		MultiPaymentSubmitResponseWrapper response = null;
		// Stays "UNKNOWN" if an exception occurs before the header is read, so the failed response
		// still has a request id to echo.
		String requestId = "UNKNOWN";
		List<Long> paymentIdsList =null;
		String pmtVerTranId = null;
		// Empty until built below; failures logged before that point carry an empty master id.
		String masterId ="";
		String vendorCode = null;

		try {
			// metaInfo must hold a numeric DocumentID; new Long throws NumberFormatException on
			// null or non-numeric text, which the outer catch turns into a
			// RESPONSE_ERROR_INVALID_XML response.
			Long eventInstanceId = new Long(metaInfo.get("DocumentID"));

			request = new MultiPaymentSubmitRequestWrapper(inXml);

			// Check if xml message from end user is valid, if not return
			// appropriate error message
			requestId = EPWFHeaderCommonWrapperHelper.getRequestId(request.getEPWFHeaderInfo());
			// Schema-level validation runs first; its message from the wrapper becomes the error
			// text under RESPONSE_ERROR_INVALID_XML.
			if (!request.validate()) {
				response = createFailedResponseWrapper(requestId, PaymentValidationsHelper.getErrorList(
						RESPONSE_ERROR_INVALID_XML, request.getRequestWrapperErrorMessage()));
				logger.info(EPWFLogFormatter.logXmlStr(this.getClass().getSimpleName(), "EVENT_RESPONSE",
						response.getXml(), "", ""));
				return response.getXml();
			}
			// Authorization: the header's message source system must be non-empty and known to
			// ApplicationDefCache. Both failures return AUTHORIZATION_ERROR directly, without
			// going through invokeLogger.
			if (MiscUtils.isStringNullOrEmpty(request.getEPWFHeaderInfo().getMessageSrcSystem())) {
				return createFailedResponseWrapper(
						requestId,
						PaymentValidationsHelper.getErrorList(EPWFCommonErrorCodes.AUTHORIZATION_ERROR,
								"EPWF AUTHORIZATION ERROR. INVALID MESSAGE SOURCE SYSTEM CODE")).getXml();
			} else {
				String msgSourceSystem = request.getEPWFHeaderInfo().getMessageSrcSystem();
				if (ApplicationDefCache.getInstance().getApplicationDef(msgSourceSystem) == null) {
					return createFailedResponseWrapper(
							requestId,
							PaymentValidationsHelper.getErrorList(EPWFCommonErrorCodes.AUTHORIZATION_ERROR,
									"EPWF AUTHORIZATION ERROR. INVALID MESSAGE SOURCE SYSTEM CODE")).getXml();
				}
			}
			// Correlation id used for logging and as the sub-process master request id. For source
			// application APP, channel WEB and source transaction T1 it is "APP_WEB_T1"; without a
			// transaction id it is "APP_WEB".
			masterId = request.getSrcApplicationId() +"_" +request.getInputChannelId();
			if(request.getSrcSystemTranId() != null)
			{
				masterId = masterId + "_" + request.getSrcSystemTranId();
			}
			
			if(logger.isDebugEnabled()){
				logger.debug("masterId-----"+masterId);
			}
			
			// validateRequest returns null when every check passes; otherwise the first failing
			// check's error list is returned unchanged to the caller.
			ErrorListDocument.ErrorList[] el = validateRequest(request);
			if (el != null && el.length > 0) {
				response = createFailedResponseWrapper(requestId, el);
				invokeLogger(response, "",masterId);
				return response.getXml();
			}
			// The vendor code selects which reply format the session sub-process result is read
			// as, and is also passed into the sub-process.
			vendorCode= MiscUtils.getPaymentVendorCd(request.getInputChannelId(), request.getSrcApplicationId(),
					"VendorForPayment");

			IBMWebservicesTRXWrapper respWrapper = null;

			PaymentServiceMessageTable paySvcMessageRec = null;
			MultiPaymentSubmitSubServiceDataDocument dataDoc = null;
			SessionDetailDocument.SessionDetail sessionDetials = null;
			PaymentServiceMessageTableDao PaymentSvcMsgTableDao = null;
			// Initiate path: run the session sub-process synchronously and turn its reply into a
			// Session service message record plus a session id.
			if (request.getMultiPaymentSubmitRequestAction() == MultiPaymentSubmitRequestDocument.MultiPaymentSubmitRequest.MultiPaymentSubmitRequestAction.INITIATE_MULTI_PAYMENT_SESSION) {
				dataDoc = callInitiateMultiPaymentSessionSubProcess(request, eventInstanceId,masterId, vendorCode);
				// A null document means the sub-process returned no response text; a sub-process
				// exception instead arrives as a document with an error list.
				if (dataDoc == null
						|| dataDoc.getMultiPaymentSubmitSubServiceData() == null) {
					return createCommonErrorResponse(requestId);
				}
				List<MultiPaymentSubmitSubServiceDataDocument.MultiPaymentSubmitSubServiceData.ErrorList> subErrorList = dataDoc
						.getMultiPaymentSubmitSubServiceData().getErrorListList();
				// Errors reported by the sub-process are copied one for one, code and message,
				// into the response error list.
				if (subErrorList != null && subErrorList.size() > 0) {
					ArrayList<ErrorListDocument.ErrorList> errorArrayList = new ArrayList<ErrorListDocument.ErrorList>();
					for (int i = 0; i < subErrorList.size(); i++) {
						ErrorListDocument.ErrorList eList = EventHandlerHelper.buildErrorList(subErrorList.get(i)
								.getErrorCode(), subErrorList.get(i).getErrorMessage());
						errorArrayList.add(eList);
					}
					response = createFailedResponseWrapper(requestId,
							errorArrayList.toArray(new ErrorListDocument.ErrorList[0]));
					invokeLogger(response, "",masterId);
					return response.getXml();
				}

				try {
					// Only a vendor code equal to HCDE, ignoring case, reads the HCDE reply; any
					// other value, including null, reads the IBM reply.
					if (vendorCode != null
							&& EPWFReferenceDataConstants.APPLICATION_CD.HCDE.toString()
									.equalsIgnoreCase(vendorCode)) {
						HCDEWebServicesHSDWrapper hcdeResponseWrapper = new HCDEWebServicesHSDWrapper(dataDoc
								.getMultiPaymentSubmitSubServiceData().getHCDEResponse());
						if (hcdeResponseWrapper != null) {
							paySvcMessageRec = buildPaymentSeviceMsgRecord(hcdeResponseWrapper, request);
						}
					} else {
						respWrapper = new IBMWebservicesTRXWrapper(dataDoc.getMultiPaymentSubmitSubServiceData()
								.getIBMResponse());
						if (respWrapper != null) {
							paySvcMessageRec = buildPaySvcMsgRecord(respWrapper, request);
						}
					}
					// The session detail is stored as XML text in the sub-process data and parsed
					// here; its session id becomes pmtVerTranId, which is stored on each payment
					// and returned to the caller.
					SessionDetailDocument sdd = SessionDetailDocument.Factory.parse(dataDoc
							.getMultiPaymentSubmitSubServiceData().getSessionDetail());
					if (sdd == null) {
						return createCommonErrorResponse(requestId);
					}

					sessionDetials = sdd.getSessionDetail();

					if (sessionDetials != null) {
						pmtVerTranId = sdd.getSessionDetail().getSessionId();
					}
				} catch (Exception e) {
					AlarmLogger.sendMessage("5080");
					logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));
					return createCommonErrorResponse(requestId);
				}
			} 
			else if (request.getMultiPaymentSubmitRequestAction() == MultiPaymentSubmitRequestDocument.MultiPaymentSubmitRequest.MultiPaymentSubmitRequestAction.AUTHORIZE_PAYMENT)
			{
				//Check if PaymentVerificationTranId is valid and if available check the state of the payment.
				boolean isValidPmtVerTranId = false;
				pmtVerTranId = request.getPaymentVerificationTranId();
				PaymentSvcMsgTableDao = (PaymentServiceMessageTableDao) ServiceLocator
				.getInstance()
				.getEJB("com.minozo.epwf.services.dao.PaymentServiceMessageTableDao");
				// The id is trimmed before the lookup, so surrounding spaces in the request do not
				// prevent a match. A null id throws here and ends in the outer catch.
				List<PaymentServiceMessageTable> paymentSvcMsgList = PaymentSvcMsgTableDao.getPaymentServiceMessagesBypmtVerTranIdAndSvcType(
										pmtVerTranId.trim(), EPWFReferenceDataConstants.SERVICE_TYPE_CD.Verification.name().trim());		
				// Only a null list gets RESPONSE_INVALID_VERIFICATION_ID; an empty list passes
				// through the loop without a match and gets
				// RESPONSE_ERROR_INVALID_PAYMENT_RECORD_STATE instead.
				if (paymentSvcMsgList == null) {
					return createFailedResponseWrapper(
							requestId,
							PaymentValidationsHelper.getErrorList(RESPONSE_INVALID_VERIFICATION_ID,
									"Invalid PaymentVerificationTranId")).getXml();
				} 
				// Picks the first record whose status is Approved or Assumed_Approval, compared
				// ignoring case; getNotNullString keeps a null status from reaching
				// equalsIgnoreCase.
				for (PaymentServiceMessageTable paymentSvcMsg : paymentSvcMsgList) {
					if (!MiscUtils.getNotNullString(paymentSvcMsg.getServiceStatusCd()).equals("")
							&& (paymentSvcMsg.getServiceStatusCd().equalsIgnoreCase(EPWFReferenceDataConstants.SERVICE_STATUS_CD.Approved.name()) || paymentSvcMsg.getServiceStatusCd().equalsIgnoreCase(EPWFReferenceDataConstants.SERVICE_STATUS_CD.Assumed_Approval.name())))
					{
						isValidPmtVerTranId = true;
						paySvcMessageRec = paymentSvcMsg;
						break;
					}
				}
				if (!isValidPmtVerTranId) {
					return createFailedResponseWrapper(
							requestId,
							PaymentValidationsHelper
									.getErrorList(
											RESPONSE_ERROR_INVALID_PAYMENT_RECORD_STATE,
											"No Payment records were found with Verification status as Approved, for the input PaymentVerificationTranId when PaymentSubmitRequestType = AuthorizePayment"))
							.getXml();
				}
				// A session detail holding only the id is built so the shared persistence step and
				// the success response work the same as on the initiate path.
				sessionDetials = SessionDetailDocument.SessionDetail.Factory.newInstance();
				sessionDetials.setSessionId(pmtVerTranId);
			}

			// Persistence runs only when a session detail and a non-empty id were obtained above.
			if (sessionDetials != null && !(MiscUtils.isStringNullOrEmpty(pmtVerTranId))) {
				try {
					/** Build Payment Record */

					// Get the Payment Service Message Table record for which the Payment record is to
					// be created.
					PaymentServiceMessageTable[] pmtSvcMsgRecArr = new PaymentServiceMessageTable[2];
					// The two-slot array holds the service message records to attach to each
					// payment: the initiate path fills slot 0 with the new Session record, while
					// the authorize path fills slot 0 with the first stored Session record and
					// slot 1 with the approved Verification record. Null slots are skipped when
					// the payments are built.
					if (request.getMultiPaymentSubmitRequestAction() == MultiPaymentSubmitRequestDocument.MultiPaymentSubmitRequest.MultiPaymentSubmitRequestAction.INITIATE_MULTI_PAYMENT_SESSION) {
						pmtSvcMsgRecArr[0] = paySvcMessageRec;
						paymentIdsList = persistMultiplePaymentRecords(pmtVerTranId, request,pmtSvcMsgRecArr);
					}
					else if (request.getMultiPaymentSubmitRequestAction() == MultiPaymentSubmitRequestDocument.MultiPaymentSubmitRequest.MultiPaymentSubmitRequestAction.AUTHORIZE_PAYMENT) {
						// Finds the Session records stored for the same id. An empty list makes
						// get(0) throw, which the enclosing catch turns into a
						// RESPONSE_ERROR_SUB_SERVICE response; a null list leaves paymentIdsList
						// null.
						List<PaymentServiceMessageTable> paymentSvcMsgList = PaymentSvcMsgTableDao.getPaymentServiceMessagesBypmtVerTranIdAndSvcType(
												pmtVerTranId.trim(), EPWFReferenceDataConstants.SERVICE_TYPE_CD.Session.name().trim());					
						if(paymentSvcMsgList != null){
							pmtSvcMsgRecArr[0] = paymentSvcMsgList.get(0);
							pmtSvcMsgRecArr[1] = paySvcMessageRec;
							paymentIdsList = persistMultiplePaymentRecords(pmtVerTranId, request,pmtSvcMsgRecArr);
						}						
						try {
							if (paymentIdsList != null) {
								// Converts the new payment ids to strings for the process
								// variable; ids 101 and 102 become {"101", "102"}.
								String paymentIds[] = new String[paymentIdsList.size()];
								int inc = 0;
								for (Long l : paymentIdsList) {
									long pmtId = l;
									paymentIds[inc] = String.valueOf(pmtId);
									inc++;
								}
								// Launched without waiting for a result. If the launch throws, the
								// payments are already saved, yet the caller receives a
								// RESPONSE_ERROR_INVALID_XML failure with the general message.
								callMultiAuthorizationProcessAsynchronously(
										eventInstanceId, paymentIds,
										pmtVerTranId);
							}
						} catch (Exception e) {
							AlarmLogger.sendMessage("5080");
							logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));
							response = createFailedResponseWrapper(requestId, PaymentValidationsHelper.getErrorList(
											RESPONSE_ERROR_INVALID_XML, RESPONSE_ERROR_GENERAL_MSG));
							invokeLogger(response, "",masterId);
							return response.getXml();
						}
					}

					// Null here means persistence returned no id list, either because it caught an
					// exception or because the Session lookup returned null on the authorize path.
					if (paymentIdsList == null) {
						logger.info("Exception while creating a multiple paynment Record.");
						response = createFailedResponseWrapper(requestId, PaymentValidationsHelper.getErrorList(
								RESPONSE_ERROR_SUB_SERVICE, "Internal Error, please try again."));
						invokeLogger(response, "",masterId);
						return response.getXml();
					} else {
						// The session detail sets PaymentVerificationTranId in the success
						// response, so the caller gets the id under which the payments were
						// stored.
						response = createSuccessResponseWrapper(requestId, sessionDetials);
					}

				} catch (Exception e) {
					AlarmLogger.sendMessage("5080");
					logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));
					response = createFailedResponseWrapper(requestId, PaymentValidationsHelper.getErrorList(
							RESPONSE_ERROR_SUB_SERVICE, "Internal Error, please try again."));
					invokeLogger(response, "",masterId);
					return response.getXml();
				}
			}
		} catch (Exception e) {
			AlarmLogger.sendMessage("5080");
			logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));
			response = createFailedResponseWrapper(requestId, PaymentValidationsHelper.getErrorList(
					RESPONSE_ERROR_INVALID_XML, RESPONSE_ERROR_GENERAL_MSG));
			invokeLogger(response, "",masterId);
			return response.getXml();
		}

		// The final log entry uses pmtVerTranId as its correlation id rather than masterId.
		invokeLogger(response, "",pmtVerTranId);
		return response.getXml();
	}

	/**
	 * Method validateRequest()
	 */
	private ErrorListDocument.ErrorList[] validateRequest(MultiPaymentSubmitRequestWrapper request) throws Exception {

		// Returns the first failing check's error list or null. The order is request header
		// fields, then each payment, then action-specific session checks, the SyncMultiAuth rule,
		// email presence, duplicate detection and card velocity. While looping over payments it
		// also collects parallel lists, one entry per payment, for the duplicate query.
		if (logger.isDebugEnabled()) {
			logger.debug("validateRequest(+)");
		}

		ErrorListDocument.ErrorList[] multiPmtValidationArrayList = null;

		// Each assignment-in-condition stores the helper's result and returns it at once if
		// non-null, so later checks are not reached after the first failure.
		if ((multiPmtValidationArrayList = PaymentValidationsHelper.validateInitiationIPAddress(request
				.getInitiationIPAddress())) != null) {
			return multiPmtValidationArrayList;
		}
		if ((multiPmtValidationArrayList = PaymentValidationsHelper.valdiateSrcApplicationId(request
				.getSrcApplicationId())) != null) {
			return multiPmtValidationArrayList;
		}

		if ((multiPmtValidationArrayList = PaymentValidationsHelper.validateInputChannelId(request.getInputChannelId(),
				request.getSrcApplicationId())) != null) {
			return multiPmtValidationArrayList;
		}
		if ((multiPmtValidationArrayList = PaymentValidationsHelper.validateUserId(request.getUserId())) != null) {
			return multiPmtValidationArrayList;
		}

		if ((multiPmtValidationArrayList = PaymentValidationsHelper.validateEmail(request.getEmail())) != null) {
			return multiPmtValidationArrayList;
		}

		// The action type is passed along, so the rules for the verification id can differ between
		// initiating a session and authorizing.
		if ((multiPmtValidationArrayList = PaymentValidationsHelper.validatePaymentVerificationTranId(
				request.getPaymentVerificationTranId(), request.getMultiPaymentSubmitRequestAction())) != null) {
			return multiPmtValidationArrayList;
		}

		if ((multiPmtValidationArrayList = PaymentValidationsHelper.validateTotalPaymentAmt(request
						.getTotalPaymentAmt())) != null) {
			return multiPmtValidationArrayList;
		}
		
		if ((multiPmtValidationArrayList = PaymentValidationsHelper.validatePaymentVendorCd(request
				.getInputChannelId(), request
				.getSrcApplicationId(), "VendorForPayment")) != null) {
			return multiPmtValidationArrayList;
		}
		
		// REJECT_DUP_PMT controls duplicate detection for this channel and source application.
		PaymentProcessRuleRef rule = null;
		String multiPmtDupCheckTimeInterval = "";
		List<String> banList = null;
		List<String> billingAppCdList = null;
		List<Double> pmtAmtList = null;
		List<String> pmtProcessDtList = null;
		List<String> pmtScheduleCodeList = null;
		
		List<MultiPaymentDocument.MultiPayment> multiPaymentList = request.getMultiPaymentList();
		boolean dupRuleConfigured =false;
		boolean isCardAllowed = request.getCardAllowedFlag();
    	StringBuffer dupPaymentIds = new StringBuffer();
		PaymentProcessRuleRefCache cache = PaymentProcessRuleRefCache.getInstance();
		String key = cache.buildKey(request.getInputChannelId(), request.getSrcApplicationId(),
		"REJECT_DUP_PMT");
		rule = cache.getPaymentProcRule(key);
    	banList = new ArrayList<String>();
    	billingAppCdList = new ArrayList<String>();
    	pmtAmtList = new ArrayList<Double>();
    	pmtProcessDtList = new ArrayList<String>();
    	pmtScheduleCodeList = new ArrayList<String>();

		// check for duplicate payments if the duplicate check is configured and the number of payments
		// does not exceed the configured limit
		if (rule != null) {			
			// The rule is used only when its applied flag is Y, ignoring case. Its text is the
			// time window passed to the duplicate query; its additional text is the largest
			// payment count to check. With additional text 10, three payments enable the check and
			// twelve skip it with an info log; non-numeric text also skips it.
			if (rule.getRuleAppliedInd() != null && rule.getRuleAppliedInd().equalsIgnoreCase("Y")) {		
				multiPmtDupCheckTimeInterval = rule.getRuleTxt();
				if (MiscUtils.isNumeric(rule.getAdditionalRuleTxt()) &&  multiPaymentList.size() <= Integer.parseInt(rule.getAdditionalRuleTxt())) {
					dupRuleConfigured = true;
				} else {
					logger.info("MULTIPMT_DUPCHECK is ignored as No. of Payments are more than " + rule.getAdditionalRuleTxt());
				}
			}
		}
		// checking multiple payment session in progress
		String multiPmtSessInpChkTimeInterval = null;
		// MultiPmtSessInpChk supplies a second window for the duplicate query; it stays null
		// unless that rule is applied with Y.
		String multiPmtSessInpChkKey = cache.buildKey(request.getInputChannelId(),request.getSrcApplicationId(), "MultiPmtSessInpChk");					
		PaymentProcessRuleRef multiPmtSessInpChkRule = cache.getPaymentProcRule(multiPmtSessInpChkKey);
		if (multiPmtSessInpChkRule != null && multiPmtSessInpChkRule.getRuleAppliedInd() != null && "Y".equalsIgnoreCase(multiPmtSessInpChkRule.getRuleAppliedInd())) {
			multiPmtSessInpChkTimeInterval = multiPmtSessInpChkRule.getRuleTxt();
		}
		
		for (MultiPaymentDocument.MultiPayment payment : multiPaymentList) {
	
			// The process date is validated before any other field of the payment.
			String paymentProcessDateTime = EPWFMultiPaymentWrapperHelper.getPaymentProcessDateTime(payment);
			logger.info("PaymentProcessDateTime" + EPWFMultiPaymentWrapperHelper.getPaymentProcessDateTime(payment));
			if (((multiPmtValidationArrayList = PaymentValidationsHelper.validatePmtProcessingDttm(paymentProcessDateTime)) != null)) {
				return multiPmtValidationArrayList;
			}

			String billingAccountId = EPWFMultiPaymentWrapperHelper.getBillingAccountId(payment);
			// toString is called on the billing application id directly, so a null value throws
			// here and the exception reaches the outer catch in handleEventMessage.
			String billingAppId = EPWFMultiPaymentWrapperHelper.getBillingApplicationId(payment).toString();
			BigDecimal paymentAmt = EPWFMultiPaymentWrapperHelper.getPaymentAmt(payment);
			// Suffix added to several error messages so the caller can tell which payment failed,
			// for example " for payment where billingAcctId is 123 and Payment Amount is 10.50".
			// It is built from the account id before conversion.
			String errorMsg = " for payment where billingAcctId is "
					+ billingAccountId + " and Payment Amount is "
					+ paymentAmt;

			if(logger.isInfoEnabled()){
				logger.info("Before Conversion billingAcctId  :::" + billingAccountId);
			}
			// The account id is converted using the billing application, then validated, and the
			// converted value is written back onto this payment element with setBillingAcctId.
			billingAccountId = PaymentValidationsHelper.getConvertedBillingAcctId(billingAccountId,billingAppId);
			if ((multiPmtValidationArrayList = PaymentValidationsHelper.validateBillingAccountId(billingAccountId)) != null) {
				return multiPmtValidationArrayList;
			}

			payment.setBillingAcctId(billingAccountId);	
			if(logger.isInfoEnabled()){
				logger.info("After Conversion billingAcctId  :::" + billingAccountId);
			}

			if ((multiPmtValidationArrayList = PaymentValidationsHelper.validateBillingApplicationId(
					EPWFMultiPaymentWrapperHelper.getBillingApplicationId(payment).toString(),
					EPWFMultiPaymentWrapperHelper.getPaymentTypeCode(payment), errorMsg)) != null) {
				return multiPmtValidationArrayList;
			}
			if ((multiPmtValidationArrayList = PaymentValidationsHelper.valdiateOrderNumber(payment.getOrderNumber(),
					EPWFMultiPaymentWrapperHelper.getBillingAccountRegion(payment), EPWFMultiPaymentWrapperHelper
							.getPaymentTypeCode(payment), EPWFMultiPaymentWrapperHelper.getCustomerType(payment),
					errorMsg)) != null) {
				return multiPmtValidationArrayList;
			}

			if ((multiPmtValidationArrayList = PaymentValidationsHelper.validatePaymentAmt(
					EPWFMultiPaymentWrapperHelper.getPaymentAmt(payment),
					EPWFMultiPaymentWrapperHelper.getBillingAccountRegion(payment), EPWFMultiPaymentWrapperHelper
							.getPaymentTypeCode(payment), EPWFMultiPaymentWrapperHelper.getCustomerType(payment),
							errorMsg)) != null) {
				return multiPmtValidationArrayList;
			}

			if ((multiPmtValidationArrayList = PaymentValidationsHelper.validateConvenienceFeeAmt(
					EPWFMultiPaymentWrapperHelper.getConvenienceFeeAmt(payment), errorMsg)) != null) {
				return multiPmtValidationArrayList;
			}

			if ((multiPmtValidationArrayList = PaymentValidationsHelper.validateTotalTaxAmt(
					EPWFMultiPaymentWrapperHelper.getTotalTaxAmt(payment), errorMsg)) != null) {
				return multiPmtValidationArrayList;
			}

			if ((multiPmtValidationArrayList = PaymentValidationsHelper.validateEntityAllocationFields(
					EPWFMultiPaymentWrapperHelper.getEntityAllocationList(payment),
					EPWFMultiPaymentWrapperHelper.getPaymentAmt(payment), errorMsg)) != null) {
				return multiPmtValidationArrayList;
			}

			if ((multiPmtValidationArrayList = PaymentValidationsHelper.validateFirstAndLastName(
					EPWFMultiPaymentWrapperHelper.getCustomerFirstName(payment),
					EPWFMultiPaymentWrapperHelper.getCustomerLastName(payment), EPWFMultiPaymentWrapperHelper
							.getCustomerType(payment), errorMsg)) != null) {
				return multiPmtValidationArrayList;
			}

			if ((multiPmtValidationArrayList = PaymentValidationsHelper.validateBusinessName(
					EPWFMultiPaymentWrapperHelper.getBusinessName(payment),
					EPWFMultiPaymentWrapperHelper.getCustomerType(payment))) != null) {
				return multiPmtValidationArrayList;
			}

			if ((multiPmtValidationArrayList = PaymentValidationsHelper.validateEPWFAddressTFields(
					EPWFMultiPaymentWrapperHelper.getEPWFAddressTList(payment), errorMsg)) != null) {
				return multiPmtValidationArrayList;
			}
			String paymentScheduleCd = null;
			// A non-empty process date that is not today marks a scheduled payment; an empty date
			// or today's date marks a one-time payment. The result feeds the project code check.
			if (!MiscUtils.isStringNullOrEmpty(payment.getPaymentProcessDateTime())
			&& !MiscUtils.isProcessDateSameAsCurrentDate(payment.getPaymentProcessDateTime())) 
			{
				//This is Scheduled payment
				paymentScheduleCd = PaymentScheduleTypeDocument.PaymentScheduleType.SCHEDULED.toString();
			} else {
				//This is One_time payment
				paymentScheduleCd = PaymentScheduleTypeDocument.PaymentScheduleType.ONE_TIME.toString();
			}
			if ((multiPmtValidationArrayList = PaymentValidationsHelper.validateProjectCode(EPWFMultiPaymentWrapperHelper.getBillingApplicationId(payment), EPWFMultiPaymentWrapperHelper.getCustomerType(payment), request.getSrcApplicationId(), request.getInputChannelId(), paymentScheduleCd, errorMsg)) != null) {
					return multiPmtValidationArrayList;
			}
			// Fills the five lists in step, so index i of each list describes the same payment.
			// They are filled only when the duplicate rule is enabled.
			if(dupRuleConfigured){
				banList.add(billingAccountId);	
				billingAppCdList.add(billingAppId);
				// Converted with the local bigDecimalToDouble, which gives null if the amount
				// cannot be parsed.
				pmtAmtList.add(bigDecimalToDouble(payment.getPaymentAmt().getBigDecimalValue()));
				
				Date paymentProcessingDate = null; 
				// Scheduled dates are parsed with the yyyy-MM-dd pattern; text that does not start
				// in that form throws ParseException.
				DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd"); 
				if (!MiscUtils.isStringNullOrEmpty(payment.getPaymentProcessDateTime())
				&& !MiscUtils.isProcessDateSameAsCurrentDate(payment.getPaymentProcessDateTime())) 
				{
					//This is Scheduled payment
					paymentProcessingDate = PaymentValidationsHelper
							.determinePaymentProcessingDate(
								TransactionTypeCodeDocument.TransactionTypeCode.PAYMENT.toString(),
								PaymentScheduleTypeDocument.PaymentScheduleType.SCHEDULED.toString(), 
								request.getSrcApplicationId(),
								null, formatter.parse(payment.getPaymentProcessDateTime()));
	
					pmtScheduleCodeList.add(PaymentScheduleTypeDocument.PaymentScheduleType.SCHEDULED.toString());
				} 
				else 
				{
					//This is One_time payment
					paymentProcessingDate = PaymentValidationsHelper
							.determinePaymentProcessingDate(
								TransactionTypeCodeDocument.TransactionTypeCode.PAYMENT.toString(),
								PaymentScheduleTypeDocument.PaymentScheduleType.ONE_TIME.toString(), 
								request.getSrcApplicationId(), null,null);
					
					pmtScheduleCodeList.add(PaymentScheduleTypeDocument.PaymentScheduleType.ONE_TIME.toString());
				}			
				// The processing date is stored as yyyy-MM-dd text for the duplicate query.
				pmtProcessDtList.add(formatter.format(paymentProcessingDate));
			}
		}

		String actionType = request.getMultiPaymentSubmitRequestAction().toString();
		// Session details and both notification URLs are checked only for
		// InitiateMultiPaymentSession; notification URLs are checked only after the session
		// details pass.
		if (actionType.equalsIgnoreCase(com.minozo.epwf.xmlSchema.MultiPaymentSubmitRequestDocument.MultiPaymentSubmitRequest.MultiPaymentSubmitRequestAction.INITIATE_MULTI_PAYMENT_SESSION.toString())) {

			if ((multiPmtValidationArrayList = PaymentValidationsHelper.validateSessionDetails(request
					.getSessionDetails(), actionType)) != null) {
				return multiPmtValidationArrayList;

			} else {
				if ((multiPmtValidationArrayList = PaymentValidationsHelper.validateSuccessNotificationURL(request
						.getSessionDetails())) != null) {
					return multiPmtValidationArrayList;
				}
				if ((multiPmtValidationArrayList = PaymentValidationsHelper.validateFailureNotificationURL(request
						.getSessionDetails())) != null) {
					return multiPmtValidationArrayList;
				}

			}
		}

		if (request.getMultiPaymentSubmitRequestAction() == MultiPaymentSubmitRequestDocument.MultiPaymentSubmitRequest.MultiPaymentSubmitRequestAction.AUTHORIZE_PAYMENT) {
			// Authorization through this handler is refused when the SyncMultiAuth rule is applied
			// for the source application and channel.
			if (isSyncMultiAuthRequired(request)) {
				return PaymentValidationsHelper.getErrorList(RESPONSE_ERROR_INVALID_SRCAPPANDINPUTID_FORAUTH,
						"Authorization action not allowed for the input SrcApplicationId and InputChannelId");
			}
		}
		
		// When SyncMultiAuth is not applied, an email address must be present in the request.
		if ( !isSyncMultiAuthRequired(request)) {
			if((multiPmtValidationArrayList = PaymentValidationsHelper.validateEmailPresent(request.getEmail())) != null) {
				return multiPmtValidationArrayList;
			}
		}
		
		// Duplicate detection
		if(dupRuleConfigured)
		{
			// Duplicate detection queries stored payments in completed, pending, Posting_Error and
			// Posting_Inprogress statuses against the collected account, application, amount, date
			// and schedule lists.
			PaymentDao paymentDao =
					(PaymentDao) ServiceLocator.
					     getInstance().
					     getEJB("com.minozo.epwf.services.dao.PaymentDao");
            List<EPWFReferenceDataConstants.PAYMENT_STATUS> paymentStatusesList = new ArrayList<EPWFReferenceDataConstants.PAYMENT_STATUS>();
            paymentStatusesList.addAll(PaymentCommonUtil.getCompletedPaymentStatusArrayList());
            paymentStatusesList.addAll(PaymentCommonUtil.getPendingPaymentStatusArrayList());
            paymentStatusesList.add(EPWFReferenceDataConstants.PAYMENT_STATUS.Posting_Error);
            paymentStatusesList.add(EPWFReferenceDataConstants.PAYMENT_STATUS.Posting_Inprogress);
            List<String> dupBansList = null;
			StringBuffer pmtStatusString = new StringBuffer();
			
			// Builds a quoted, comma-separated status list for the query; statuses A and B become
			// "'A','B'", with no comma after the last one.
			for (int i=0;i < paymentStatusesList.size();i++)
			{
				pmtStatusString.append("'");
				pmtStatusString.append(paymentStatusesList.get(i));
				pmtStatusString.append("'");
				if(i != paymentStatusesList.size() -1)
					pmtStatusString.append(",");	
			}
			
			logger.info("Proceeding for MULTI_PMT_DUP_CHECK");
			// A non-null, non-empty result fails validation with code 10070 and the returned items
			// joined with a trailing pipe, so "111" and "222" become "111|222|".
			if (!((dupBansList = (paymentDao.findDuplicatePaymentsInMultiPayment(request.getSrcApplicationId(), request.getInputChannelId(),billingAppCdList,banList,pmtProcessDtList,pmtScheduleCodeList,pmtAmtList,pmtStatusString.toString(),multiPmtDupCheckTimeInterval,multiPmtSessInpChkTimeInterval))) == null) && dupBansList.size() > 0) {
				logger.info("DUP_PMTS_COUNT:" + dupBansList.size());

				for (String dupBan : dupBansList) {
					dupPaymentIds.append(dupBan).append("|");		
				}
				return PaymentValidationsHelper.getErrorList("10070", dupPaymentIds.toString());
		    }											            
		}
		
		// Card velocity check
		if (isCardAllowed) {
			String multiPayVelocityCheckKey = cache.buildKey(request.getInputChannelId(), 
			request.getSrcApplicationId(), "MultiPmtVelCheck");
			PaymentProcessRuleRef multiPayVelocityCheckRule = cache.getPaymentProcRule(multiPayVelocityCheckKey);
			List<String> velocityChkFailedBillngAccntIdList=new ArrayList<String>();
			if (multiPayVelocityCheckRule != null && "Y".equalsIgnoreCase(multiPayVelocityCheckRule.getRuleAppliedInd())) {	
				String multiPayVelocityCheckTimeInterval = multiPayVelocityCheckRule.getRuleTxt();
				logger.info("Multi Payment Card Velocity Threshold limit" + multiPayVelocityCheckTimeInterval);
	       		int multiPayVelocityCheckTimeIntervalCount = Integer.parseInt(multiPayVelocityCheckTimeInterval);
	 		     velocityChkFailedBillngAccntIdList = APMUtils.multiPmtCardVelocityCheck(banList,multiPayVelocityCheckTimeIntervalCount);
			}
			StringBuffer velocityChkFailedIds = new StringBuffer();
			// Any account id returned by the velocity check fails validation with code 10071 and
			// the ids joined with pipes in the same way as the duplicate result.
			if(!velocityChkFailedBillngAccntIdList.isEmpty())
	  		{
	  			for (String multiPmtCardVelocityBan : velocityChkFailedBillngAccntIdList)
	  			{    				
	  				velocityChkFailedIds.append(multiPmtCardVelocityBan).append("|");
	  			}
	  			return PaymentValidationsHelper.getErrorList("10071", velocityChkFailedIds.toString());
	  		}					
		}
		if (logger.isDebugEnabled()) {
			logger.debug("validateRequest(-)");
		}
		return null;
	}

	/**
	 * persistMultiplePaymentRecords method is used to save multiple payment records in
	 * database.
	 * 
	 * @param pmtVerfId
	 *            - payment verification reference value stored on each payment
	 * @param request
	 *            - wrapper class that holds the request data.
	 * @param pmtSvcMsgArray
	 *            - payment service message records attached to each payment
	 * @return ids of the created payments, or null on failure
	 */
	private List<Long> persistMultiplePaymentRecords(String pmtVerfId, MultiPaymentSubmitRequestWrapper request,
			PaymentServiceMessageTable pmtSvcMsgArray[]) {
		if (logger.isDebugEnabled()) {
			logger.debug("persistMultiplePaymentRecords(+)");
		}
		PaymentDao paymentDao = null;

		// A request with no payment list produces null, which the caller reports as a persistence
		// error.
		if (request.getMultiPaymentList() == null) {
			return null;
		}

		List<MultiPaymentDocument.MultiPayment> multiPaymentList = request.getMultiPaymentList();
		List<Payment> multiPmtsRecList = new ArrayList<Payment>();
		List<Long> paymentIdList = null;
		String srcApplicationId = null;
		String inputChannelId = null;

		try {
			paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");

			Payment oldPamentDet = null;
			boolean isAuthorizePayment = false;
			// On authorize, payment method details are taken from the first stored payment with
			// the same verification reference. If the lookup returns an empty list, get(0) throws
			// and the method returns null through the catch below.
			if (request.getMultiPaymentSubmitRequestAction() == MultiPaymentSubmitRequestDocument.MultiPaymentSubmitRequest.MultiPaymentSubmitRequestAction.AUTHORIZE_PAYMENT) {
				List<Payment> paymentList = paymentDao.getPaymentsByPmtVerRefVal(pmtVerfId);
				oldPamentDet = paymentList.get(0);
				isAuthorizePayment = true;
			}
			// Builds one Payment per request entry. Request-level values such as email, IP,
			// wallet, flags and source fields are copied to every payment, and nothing is saved
			// until the whole list is built.
			for (MultiPaymentDocument.MultiPayment pay : multiPaymentList) {

				Payment payment = new Payment();
				HashSet<PaymentServiceMessage> psmSet = new HashSet<PaymentServiceMessage>();
				if (EPWFMultiPaymentWrapperHelper.getBillingAccountRegion(pay) != null) {
					payment.setAcctRegionTypeCd(EPWFMultiPaymentWrapperHelper.getBillingAccountRegion(pay).toString());
				}

				// The created-by user is set only when present. The same AuditingFields object is
				// passed to the payment, its entity allocations and its addresses.
				AuditingFields af = new AuditingFields();
				if (!MiscUtils.isStringNullOrEmpty(request.getUserId())) {
					af.setCreatedBy(request.getUserId());
				} 
				// add audit feilds
				Timestamp ts = new Timestamp(new Date().getTime());
				af.setCreationDate(ts);
				payment.setAuditFields(af);

				payment.setBillingApplicationAccntId(EPWFMultiPaymentWrapperHelper.getBillingAccountId(pay));

				if (EPWFMultiPaymentWrapperHelper.getBillingApplicationId(pay) != null) {
					payment.setBillingApplicationCd(EPWFMultiPaymentWrapperHelper.getBillingApplicationId(pay)
							.toString());
				}
				String businessName = EPWFMultiPaymentWrapperHelper.getBusinessName(pay);
				if (!MiscUtils.isStringNullOrEmpty(businessName)) {
					payment.setBusinessNm(businessName);
				}

				if (request.getConsentMediumCode() != null) {
					payment.setConsentMediumCd(request.getConsentMediumCode().toString());
				}

				// d is reused for the fee, allocation, payment and tax amounts; a null conversion
				// leaves that field unset.
				Double d = MiscUtils.bigDecimalToDouble(EPWFMultiPaymentWrapperHelper.getConvenienceFeeAmt(pay));
				if (d != null) {
					payment.setConvenienceFeeAmt(d);
				}
				if (EPWFHeaderCommonWrapperHelper.getMessageSrcSystem(request.getEPWFHeaderInfo()) != null) {
					payment.setCreatedApplicationCd(EPWFHeaderCommonWrapperHelper.getMessageSrcSystem(request.getEPWFHeaderInfo()));
					payment.setLastModApplicationCd(EPWFHeaderCommonWrapperHelper.getMessageSrcSystem(request.getEPWFHeaderInfo()));
				}
			if (EPWFMultiPaymentWrapperHelper.getCustomerType(pay) != null) {
					payment.setCustomerTypeCd(EPWFMultiPaymentWrapperHelper.getCustomerType(pay).toString());
					// Customer type CON maps to vendor type "Private"; every other non-null type
					// maps to "Business".
					if (EPWFMultiPaymentWrapperHelper.getCustomerType(pay) == CustomerTypeDocument.CustomerType.CON) {
						payment.setVendorCustomerTypeCd("Private");
					} else {
						payment.setVendorCustomerTypeCd("Business");
					}
				}

				payment.setEmailAdrs(request.getEmail());

				if(EPWFMultiPaymentWrapperHelper.getEntityAllocationList(pay)!=null){
					List<EntityAllocationDocument.EntityAllocation> entityAllocList = EPWFMultiPaymentWrapperHelper.getEntityAllocationList(pay);
					HashSet<EntityAllocation> entities = new HashSet<EntityAllocation>();
					EntityAllocationDocument.EntityAllocation eaTempXSD = null;
					// Each entity allocation is copied with its code and, when present, its
					// amount, and is linked back to this payment.
					for (java.util.Iterator i = entityAllocList.iterator(); i.hasNext();) {
						EntityAllocation ea = new EntityAllocation();
						eaTempXSD = (EntityAllocationDocument.EntityAllocation) i.next();
						MonetaryT mone = eaTempXSD.getEntityAmt();
						if (mone != null) {
							d = MiscUtils.bigDecimalToDouble(mone.getBigDecimalValue());
							ea.setAllocationAmt(d);
						}
						ea.setAuditFields(af);
						ea.setEntityCd(eaTempXSD.getEntityCodeId());
						ea.setPayment(payment);
						entities.add(ea);
					}
					payment.setEntityAllocations(entities);

				}

				payment.setFirstNm(EPWFMultiPaymentWrapperHelper.getCustomerFirstName(pay));

				payment.setInitiatingIp(request.getInitiationIPAddress());

				if (request.getInputChannelId() != null) {
					inputChannelId = request.getInputChannelId();
					payment.setInputChannelCd(inputChannelId);
				}

				payment.setLastNm(EPWFMultiPaymentWrapperHelper.getCustomerLastName(pay));

				payment.setOrderNo(EPWFMultiPaymentWrapperHelper.getOrderNumber(pay));

				if (EPWFMultiPaymentWrapperHelper.getEPWFAddressTList(pay) != null) {
					List<EPWFAddressTDocument.EPWFAddressT> addressList = EPWFMultiPaymentWrapperHelper.getEPWFAddressTList(pay);
					EPWFAddressTDocument.EPWFAddressT addressXSD = null;
					HashSet<PaymentAddress> paSet = new HashSet<PaymentAddress>();
					for (java.util.Iterator i = addressList.iterator(); i.hasNext();) {
						addressXSD = (EPWFAddressTDocument.EPWFAddressT) i.next();
						PaymentAddress pa = new PaymentAddress();
						Address address = new Address();
						address.setAuditFields(af);
						if (!MiscUtils.getNotNullString(addressXSD.getCity()).equals("")) {
							address.setCityNm(MiscUtils.getNotNullString(addressXSD.getCity()));
						}
						address.setEffectiveDt(ts);
						if (!MiscUtils.getNotNullString(addressXSD.getPostalCode()).equals("")) {
							// Hyphens are removed from postal codes, so "12345-6789" is stored as
							// "123456789".
							address.setPostalCd(MiscUtils.getNotNullString(addressXSD.getPostalCode()
									.replaceAll("-", "")));
						}
						if (addressXSD.getStateProvince() != null) {
							address.setStateCd(addressXSD.getStateProvince().toString());
						}
						if (!MiscUtils.getNotNullString(addressXSD.getStreetAddress1()).equals("")) {
							address.setPrimaryDeliveryAdrs(addressXSD.getStreetAddress1());
						}
						if (!MiscUtils.getNotNullString(addressXSD.getStreetAddress2()).equals("")) {
							address.setSecondaryDeliveryAdrs(addressXSD.getStreetAddress2());
						}
						pa.setAddress(address);
						if (addressXSD.getAddressType() != null) {
							pa.setAddressTypeCd(addressXSD.getAddressType().toString());
						}
						pa.setAuditFields(af);
						pa.setEffectiveDt(ts);
						pa.setPayment(payment);
						paSet.add(pa);
					}
					payment.setPaymentAddresses(paSet);
				}
				d = MiscUtils.bigDecimalToDouble(EPWFMultiPaymentWrapperHelper.getPaymentAmt(pay));
				if (d != null) {
					payment.setPaymentAmt(d);
				}

				if (!MiscUtils.isStringNullOrEmpty(request.getSrcApplicationId())) {
					srcApplicationId = request.getSrcApplicationId();
					payment.setSourceApplicationCd(srcApplicationId);
				}

				// Determine PaymentProcessingDate for
				// this payment

				Date paymentProcessingDate = null; 
				
				// Same scheduling rule as in validateRequest: a future date is passed to
				// determinePaymentProcessingDate as the requested date, while a one-time payment
				// passes null and leaves the date to that helper.
				if (!MiscUtils.isStringNullOrEmpty(pay.getPaymentProcessDateTime()) &&
						!MiscUtils.isProcessDateSameAsCurrentDate(pay.getPaymentProcessDateTime())) {
					
					//This is Scheduled payment
					DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd"); 
					paymentProcessingDate = PaymentValidationsHelper
							.determinePaymentProcessingDate(
								TransactionTypeCodeDocument.TransactionTypeCode.PAYMENT.toString(),
								PaymentScheduleTypeDocument.PaymentScheduleType.SCHEDULED.toString(), 
								(srcApplicationId), null,formatter.parse(pay.getPaymentProcessDateTime()));
					payment.setPaymentProcDt(paymentProcessingDate);
					payment.setPaymentScheduleCd(PaymentScheduleTypeDocument.PaymentScheduleType.SCHEDULED.toString());
					logger.info("PaymentScheduleType.SCHEDULED");
				} else {
					
					//This is One_time payment
					payment.setPaymentScheduleCd(PaymentScheduleTypeDocument.PaymentScheduleType.ONE_TIME.toString());
					logger.info("PaymentScheduleType.ONE_TIME");
					
					paymentProcessingDate = PaymentValidationsHelper
							.determinePaymentProcessingDate(
								TransactionTypeCodeDocument.TransactionTypeCode.PAYMENT.toString(),
								PaymentScheduleTypeDocument.PaymentScheduleType.ONE_TIME.toString(), 
								(srcApplicationId), null,null);
					payment.setPaymentProcDt(paymentProcessingDate);
				}
				if (EPWFMultiPaymentWrapperHelper.getPaymentTypeCode(pay) != null) {
					payment.setPaymentTypeCd(EPWFMultiPaymentWrapperHelper.getPaymentTypeCode(pay).toString());
				}
				if (!MiscUtils.isStringNullOrEmpty(request.getSrcApplicationId())) {
					srcApplicationId = request.getSrcApplicationId();
					payment.setSourceApplicationCd(srcApplicationId);
				}

				if(request.getSrcSystemTranId() != null){
					payment.setSourceSysTransactionId(request.getSrcSystemTranId());
				}
				
				d = MiscUtils.bigDecimalToDouble(EPWFMultiPaymentWrapperHelper.getTotalTaxAmt(pay));
				if (d != null) {
					payment.setTotalTaxAmt(d);
				}

				payment.setTransactionTypCd(TransactionTypeCodeDocument.TransactionTypeCode.PAYMENT.toString());

				payment.setWalletReferenceVal(request.getWalletRef());

				// The request's boolean flags are stored as Y or N text.
				if (request.getACHAllowedFlag() == true) {
					payment.setAchAllowedInd("Y");
				} else {
					payment.setAchAllowedInd("N");
				}
				if (request.getCardAllowedFlag() == true) {
					payment.setCardAllowedInd("Y");
				} else {
					payment.setCardAllowedInd("N");
				}
				payment.setPaymentVerificationRefVal(pmtVerfId);				
				
				// The vendor customer id is reused from earlier payments for the same billing
				// account; only the first element of the returned list is used, and an empty value
				// leaves it unset.
				ArrayList<String> prevPayment = (ArrayList<String>)paymentDao.getVendCustIdAndEmailIdFromPrevPayments(EPWFMultiPaymentWrapperHelper.getBillingAccountId(pay));
				String vendorCustomerId =null;
				if (prevPayment != null && prevPayment.size() > 0) {
					vendorCustomerId = prevPayment.get(0);
				}
				if (!MiscUtils.isStringNullOrEmpty(vendorCustomerId)) {
					payment.setVendorCustomerId(vendorCustomerId);
				}
				// Authorized payments start as Session_Completed and copy each non-empty payment
				// method, bank account, masked number, card and processing method field from the
				// earlier payment. Initiated payments start as Session_InProgress.
				if (isAuthorizePayment) {
					payment.setPaymentStatusCd(EPWFReferenceDataConstants.PAYMENT_STATUS.Session_Completed.toString());
					if (oldPamentDet != null) {
						if (!MiscUtils.isStringNullOrEmpty(oldPamentDet.getPaymentMethodCd())) {
							payment.setPaymentMethodCd(oldPamentDet.getPaymentMethodCd());
						}
						if (!MiscUtils.isStringNullOrEmpty(oldPamentDet.getBankAcctTypeCd())) {
							payment.setBankAcctTypeCd(oldPamentDet.getBankAcctTypeCd());
						}
						if (!MiscUtils.isStringNullOrEmpty(oldPamentDet.getMaskedPaymentAcctNo())) {
							payment.setMaskedPaymentAcctNo(oldPamentDet.getMaskedPaymentAcctNo());
						}
						if (!MiscUtils.isStringNullOrEmpty(oldPamentDet.getCardTypeCd())) {
							payment.setCardTypeCd(oldPamentDet.getCardTypeCd());
						}
						if (!MiscUtils.isStringNullOrEmpty(oldPamentDet.getCardLevelVal())) {
							payment.setCardLevelVal(oldPamentDet.getCardLevelVal());
						}
						if (!MiscUtils.isStringNullOrEmpty(oldPamentDet.getPaymentProcessMethodCd())) {
							payment.setPaymentProcessMethodCd(oldPamentDet.getPaymentProcessMethodCd());
						}
					}
				}
				else
				{
					payment.setPaymentStatusCd(EPWFReferenceDataConstants.PAYMENT_STATUS.Session_InProgress.toString());
				}

				// This lookup runs after the other fields are set because the cache key is built
				// from the payment itself. Project and destination codes are set only when a
				// definition is found.
				ProjectCodeDefCache cache = ProjectCodeDefCache.getInstance();
				String key = cache.buildKey(payment);
				ProjectCodeDef pcd = cache.getProjectCodeDef(key);
				if (pcd != null) {
					payment.setProjectCd(pcd.getProjectCode());
					payment.setDestApplicationCd(pcd.getDestApplicationCd());
				}
				
				//Create Payment Service Message Objects for the incoming pmtSvcMsgTable records.
				PaymentServiceMessage psm = null;
				// Every non-null slot of the array becomes a service message linked to this
				// payment, so an authorized payment can carry both the Session and the
				// Verification record.
				for (PaymentServiceMessageTable pmtSvcMsg : pmtSvcMsgArray) {
					if(pmtSvcMsg != null)
					{
						psm = createPmtSvcMsgRecord(payment, pmtSvcMsg,isAuthorizePayment);
						psmSet.add(psm);
					}
				}
				payment.setPaymentServiceMessages(psmSet);				

				logger.info("inputChannelId :" + inputChannelId);
				logger.info("srcApplicationId : " + srcApplicationId);
				// The vendor code is looked up for each payment with the same channel and source
				// application, so every payment in one request gets the same value.
				String vendorCd = MiscUtils.getPaymentVendorCd(inputChannelId, srcApplicationId,
						"VendorForPayment");
				if (vendorCd != null) {
					logger.info("vendorCd :" + vendorCd);
					payment.setVendorCd(vendorCd);					
				}


				if (logger.isDebugEnabled()) {
					logger.debug("Multi Payment=\n" + payment.toString());
				}
				multiPmtsRecList.add(payment);
			} 

			// Persist the Multiple Payment Records
			paymentIdList = paymentDao.createCompletePaymentsByList(multiPmtsRecList);

		} catch (Exception e) {
			// Any exception, including one wrapped by createPmtSvcMsgRecord, raises the alarm and
			// yields null instead of propagating.
			AlarmLogger.sendMessage("5080");
			logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));
			return null;
		}

		if (logger.isDebugEnabled()) {
			logger.debug("persistMultiplePaymentRecords(-)");
		}
		return paymentIdList;
	}

	/*
	 * Builds the Payment Service Message for a payment from a Payment Service
	 * Message Table record, which holds the web service response from the vendor.
	 */
	public PaymentServiceMessage createPmtSvcMsgRecord(Payment payment, PaymentServiceMessageTable paySvcMessageRec,
			boolean isAuthorizePayment) throws EPWFDAOException {
		// Copies each non-empty field of the stored record into a new message for the payment. The
		// payment processor code, reference number and response code are copied only for
		// authorization, because only the approved Verification record on that path supplies them.
		if (logger.isDebugEnabled()) {
			logger.debug("createPmtSvcMsgRecord(+)");
		}
		PaymentServiceMessage paymentServiceMessageRec = new PaymentServiceMessage();

		try {
			if (!MiscUtils.isStringNullOrEmpty(paySvcMessageRec.getServiceTransactionId())) {
				paymentServiceMessageRec.setServiceTransactionId(paySvcMessageRec.getServiceTransactionId());
			}
			if (paySvcMessageRec.getServiceRequestDttm() != null) {
				paymentServiceMessageRec.setServiceRequestDttm(paySvcMessageRec.getServiceRequestDttm());
			}
			if (paySvcMessageRec.getServiceResponseDttm() != null) {
				paymentServiceMessageRec.setServiceResponseDttm(paySvcMessageRec.getServiceResponseDttm());
			}
			if (!MiscUtils.isStringNullOrEmpty(paySvcMessageRec.getServiceResponseCd())) {
				paymentServiceMessageRec.setServiceResponseCd(paySvcMessageRec.getServiceResponseCd());
			}
			if (!MiscUtils.isStringNullOrEmpty(paySvcMessageRec.getServiceResponseDsc())) {
				paymentServiceMessageRec.setServiceResponseDsc(paySvcMessageRec.getServiceResponseDsc());
			}
			if (!MiscUtils.isStringNullOrEmpty(paySvcMessageRec.getServiceStatusCd())) {
				paymentServiceMessageRec.setServiceStatusCd(paySvcMessageRec.getServiceStatusCd());
			}
			if (!MiscUtils.isStringNullOrEmpty(paySvcMessageRec.getServiceTypeCd())) {
				paymentServiceMessageRec.setServiceTypeCd(paySvcMessageRec.getServiceTypeCd());
			}
			if (isAuthorizePayment) {
				if (!MiscUtils.isStringNullOrEmpty(paySvcMessageRec.getPaymentProcessorResponseCd())) {
					paymentServiceMessageRec.setPaymentProcessorResponseCd(paySvcMessageRec.getPaymentProcessorResponseCd());
				}
				if (!MiscUtils.isStringNullOrEmpty(paySvcMessageRec.getPaymentProcessorReferenceNo())) {
					paymentServiceMessageRec.setPaymentProcessorReferenceNo(paySvcMessageRec.getPaymentProcessorReferenceNo());
				}
				if (!MiscUtils.isStringNullOrEmpty(paySvcMessageRec.getPaymentProcessorCd())) {
					paymentServiceMessageRec.setPaymentProcessorCd(paySvcMessageRec.getPaymentProcessorCd());
				}			
			}
			if (!MiscUtils.isStringNullOrEmpty(paySvcMessageRec.getServiceActionCd())) {
				paymentServiceMessageRec.setServiceActionCd(paySvcMessageRec.getServiceActionCd());
			}

			paymentServiceMessageRec.setPayment(payment);

			// The audit object is read from the payment, marked as last updated by EPWF_APP at the
			// current time, and attached to the message, so the payment and the message refer to
			// that same object.
			AuditingFields auditFields = payment.getAuditFields();
			auditFields.setLastUpdatedBy("EPWF_APP");
			auditFields.setLastUpdateDate(new java.sql.Timestamp(Calendar.getInstance().getTimeInMillis()));

			paymentServiceMessageRec.setAuditFields(auditFields);
			if (logger.isDebugEnabled()) {
				logger.debug("Payment Service Message=\n" + paymentServiceMessageRec.toString());
			}
		} catch (Exception e) {
			// Any failure is rethrown as EPWFDAOException with the original message;
			// persistMultiplePaymentRecords catches it and returns null.
			AlarmLogger.sendMessage("5080");
			logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));
			throw new EPWFDAOException(e.getMessage());
		}
		if (logger.isDebugEnabled()) {
			logger.debug("createPmtSvcMsgRecord(-)");
		}
		return paymentServiceMessageRec;
	}

	/**
	 * Calling Sub-service
	 * 
	 * @param eventInstanceId
	 * @return
	 */
	private MultiPaymentSubmitSubServiceDataDocument callInitiateMultiPaymentSessionSubProcess(
			MultiPaymentSubmitRequestWrapper request, Long eventInstanceId,String masterRequestId, String VendorCode) {
		// Runs the InitiateMultiPaymentSessionService process and waits for its data variable. On
		// any exception it returns a document carrying one RESPONSE_ERROR_SUB_SERVICE error, so
		// handleEventMessage sees the failure as a sub-service error list rather than an
		// exception.
		try {
			Map<String, Object> processVarMap = new HashMap<String, Object>();
			MultiPaymentSubmitSubServiceDataDocument doc = null;
			DocumentReference docRef = null;

			// create process variables
			docRef = createDocument(XmlObject.class.getName(), request.getXmlBean(), "EXTERNAL_EVENT_INSTANCE",
					eventInstanceId, 0L,masterRequestId,null);
			// Both process variables, including the vendor code, are set only when the document
			// reference was created.
			if (docRef != null) {
				processVarMap.put("InitiateMultiPaySessService_SubmitPmtsReq", docRef);
				processVarMap.put("InitiateMultiPaySessService_VendorCode", VendorCode);
			}

			// call sub-process and wait for its response
			Long processId = getProcessId("InitiateMultiPaymentSessionService");
			// Recorded just before the launch so an HCDE service message can report when the
			// request was sent.
			serviceReqDttm = java.util.Calendar.getInstance().getTimeInMillis();

			String resp = launchProcessAsServiceNoPersist(processId, eventInstanceId,masterRequestId,processVarMap,
			"InitiateMultiPaySessService_MultiPmtSubmitSubSvcData");
			if (logger.isDebugEnabled()) {
				logger.debug("\nResp from callInitiateMultiPaymentSessionService=\n" + resp);
			}
			// A null response leaves doc null, which the caller turns into the common sub-service
			// error.
			if (resp != null) {
				doc = MultiPaymentSubmitSubServiceDataDocument.Factory.parse(resp);
			}

			return doc;

		} catch (Exception e) {
			AlarmLogger.sendMessage("5080");
			logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));
			MultiPaymentSubmitSubServiceDataDocument dd = MultiPaymentSubmitSubServiceDataDocument.Factory.newInstance();
			MultiPaymentSubmitSubServiceDataDocument.MultiPaymentSubmitSubServiceData data = MultiPaymentSubmitSubServiceDataDocument.MultiPaymentSubmitSubServiceData.Factory.newInstance();
			MultiPaymentSubmitSubServiceDataDocument.MultiPaymentSubmitSubServiceData.ErrorList[] errorList = new MultiPaymentSubmitSubServiceDataDocument.MultiPaymentSubmitSubServiceData.ErrorList[1];
			errorList[0] = MultiPaymentSubmitSubServiceDataDocument.MultiPaymentSubmitSubServiceData.ErrorList.Factory
					.newInstance();
			errorList[0].setErrorCode(RESPONSE_ERROR_SUB_SERVICE);
			errorList[0].setErrorMessage(RESPONSE_ERROR_SUB_SERVICE_MSG);
			data.setErrorListArray(errorList);
			dd.setMultiPaymentSubmitSubServiceData(data);
			return dd;
		}
	}

	/**
	 * Starts MultiAuthorizationProcess for the saved payment ids without waiting, with the
	 * verification id as master request id. Exceptions propagate to the caller's catch.
	 */
	private void callMultiAuthorizationProcessAsynchronously(Long eventInstanceId, String[] paymentIds, String pmtVerTranId) throws Exception{
		Map<String, Object> processVarMap = new HashMap<String, Object>();
		processVarMap.put("MultiAuthorizationProcess_PaymentIdsList", paymentIds);
		logger.info("process variable map is "+processVarMap);
		// Launch the MultiAuthorizationProcess
		ProcessManager processMgr = (ProcessManager) ServiceLocator
				.getInstance()
				.getEJB("com.minozo.mdw.services.process.ProcessManager");
		processMgr.launchProcess(
				processMgr.findProcessId("MultiAuthorizationProcess", 0),
				pmtVerTranId, 
				"EXTERNAL_EVENT", 
				eventInstanceId, 
				null,
				null,
				processVarMap);
	}

	/**
	 * Builds the Session service message for an IBM reply. The start and end times become request
	 * and response timestamps only when present, and the result code and message are copied.
	 * Status is Session_Initiated; the action is TempWallet when MultiPmtTempWallet applies,
	 * otherwise VerifyLowAmount.
	 */
	private PaymentServiceMessageTable buildPaySvcMsgRecord(IBMWebservicesTRXWrapper respWrapper,
			MultiPaymentSubmitRequestWrapper request) {

		if (logger.isDebugEnabled()) {
			logger.debug("buildPaySvcMsgRecord(+)");
		}
		PaymentServiceMessageTable paySvcMessageRec = new PaymentServiceMessageTable();
		paySvcMessageRec.setServiceTransactionId(respWrapper.getTransactionID());
		if (respWrapper.getResultInfo().getSTM() != null) {
			paySvcMessageRec.setServiceRequestDttm(new java.sql.Timestamp(respWrapper.getResultInfo().getSTM()
					.getTimeInMillis()));
		}
		if (respWrapper.getResultInfo().getETM() != null) {
			paySvcMessageRec.setServiceResponseDttm(new java.sql.Timestamp(respWrapper.getResultInfo().getETM()
					.getTimeInMillis()));
		}
		paySvcMessageRec.setServiceResponseCd(respWrapper.getResultInfo().getRCD());
		paySvcMessageRec.setServiceResponseDsc(respWrapper.getResultInfo().getMSG());
		paySvcMessageRec.setServiceStatusCd(EPWFReferenceDataConstants.SERVICE_STATUS_CD.Session_Initiated.name());
		paySvcMessageRec.setServiceTypeCd(EPWFReferenceDataConstants.SERVICE_TYPE_CD.Session.name());
		if (isTempWalletRequired(request)) {
			paySvcMessageRec.setServiceActionCd(EPWFReferenceDataConstants.SERVICE_ACTION_TYPE.TempWallet.name());
		} else {
			paySvcMessageRec.setServiceActionCd(EPWFReferenceDataConstants.SERVICE_ACTION_TYPE.VerifyLowAmount.name());
		}

		if (logger.isDebugEnabled()) {
			logger.debug("buildPaySvcMsgRecord(-)");
		}
		return paySvcMessageRec;
	}
	
	/**
	 * This method is to build the Payment Service Message for the vendor code HCDE involved in the transaction.
	 * @param hcdeResponseWrapper
	 * @param request
	 * @return PaymentServiceMessageTable
	 */
	private PaymentServiceMessageTable buildPaymentSeviceMsgRecord(HCDEWebServicesHSDWrapper hcdeResponseWrapper,
			MultiPaymentSubmitRequestWrapper request) {

		if (logger.isDebugEnabled()) {
			logger.debug("buildPaySvcMsgRecordForVendorCodeHCDE(+)");
		}
		// Builds the Session service message for an HCDE reply. The request time comes from
		// serviceReqDttm, so callInitiateMultiPaymentSessionSubProcess must have run first, and
		// the response time is taken now. Unlike the IBM record, no response description is set.
		PaymentServiceMessageTable paySvcMessageRec = new PaymentServiceMessageTable();
		paySvcMessageRec.setServiceTransactionId(hcdeResponseWrapper.getSessionID());
		paySvcMessageRec.setServiceRequestDttm(new java.sql.Timestamp(serviceReqDttm));
		paySvcMessageRec.setServiceResponseDttm(new java.sql.Timestamp(java.util.Calendar.getInstance().getTimeInMillis()));
		paySvcMessageRec.setServiceResponseCd(hcdeResponseWrapper.getResponseStatusCode());
		paySvcMessageRec.setServiceStatusCd(EPWFReferenceDataConstants.SERVICE_STATUS_CD.Session_Initiated.name());
		paySvcMessageRec.setServiceTypeCd(EPWFReferenceDataConstants.SERVICE_TYPE_CD.Session.name());
		if (isTempWalletRequired(request)) {
			paySvcMessageRec.setServiceActionCd(EPWFReferenceDataConstants.SERVICE_ACTION_TYPE.TempWallet.name());
		} else {
			paySvcMessageRec.setServiceActionCd(EPWFReferenceDataConstants.SERVICE_ACTION_TYPE.VerifyLowAmount.name());
		}
		if (logger.isDebugEnabled()) {
			logger.debug("buildPaySvcMsgRecordForVendorCodeHCDE(-)");
		}
		
		return paySvcMessageRec;
	}
    

	/**
	 * 
	 * @param request
	 * @return true if the SyncMultiAuth rule is configured and applied for the
	 *         input channel and source application, false otherwise.
	 */
	private boolean isSyncMultiAuthRequired(MultiPaymentSubmitRequestWrapper request) {
		// Returns true only when both ids are non-null and the SyncMultiAuth rule exists with
		// applied flag Y, ignoring case; a missing rule or any null id gives false.
		String sourceApplicationCd = request.getSrcApplicationId();
		String inputChannelCd = request.getInputChannelId();

		PaymentProcessRuleRef paymentProcessRuleRef = null;

		String key = null;
		if (sourceApplicationCd != null && inputChannelCd != null) {
			key = PaymentProcessRuleRefCache.getInstance().buildKey(inputChannelCd, sourceApplicationCd,
					"SyncMultiAuth");
		}
		if (key != null) {
			if (PaymentProcessRuleRefCache.getInstance().getPaymentProcRule(key) != null) {
				paymentProcessRuleRef = PaymentProcessRuleRefCache.getInstance().getPaymentProcRule(key);
				if ("Y"
						.equalsIgnoreCase(paymentProcessRuleRef.getRuleAppliedInd())) {
					return true;
				}
			}
		}
		return false;

	}

	/**
	 * 
	 * @param request
	 * @return true if the MultiPmtTempWallet rule is configured and applied for
	 *         the input channel and source application, false otherwise.
	 */
	private boolean isTempWalletRequired(MultiPaymentSubmitRequestWrapper request) {
		// Same lookup as isSyncMultiAuthRequired but for the MultiPmtTempWallet rule, which picks
		// the service action code on new Session records.
		String sourceApplicationCd = request.getSrcApplicationId();
		String inputChannelCd = request.getInputChannelId();

		PaymentProcessRuleRef paymentProcessRuleRef = null;
		String key = null;
		if (sourceApplicationCd != null && inputChannelCd != null) {
			key = PaymentProcessRuleRefCache.getInstance().buildKey(inputChannelCd,
					sourceApplicationCd, "MultiPmtTempWallet");
		}
		if (key != null) {
			if (PaymentProcessRuleRefCache.getInstance().getPaymentProcRule(key) != null) {
				paymentProcessRuleRef = PaymentProcessRuleRefCache.getInstance().getPaymentProcRule(key);
				if ("Y".equalsIgnoreCase(paymentProcessRuleRef
						.getRuleAppliedInd())) {
					return true;
				}
			}
		}
		return false;
	}

	private MultiPaymentSubmitResponseWrapper createSuccessResponseWrapper(String requestId,
			SessionDetailDocument.SessionDetail sessionDetail) {
		// The header names EPWF as source, echoes the caller's request id and is stamped with the
		// current time; status is S.
		MultiPaymentSubmitResponseWrapper responseWrapper = new MultiPaymentSubmitResponseWrapper();
		EPWFHeaderInfoDocument.EPWFHeaderInfo header = com.minozo.epwf.xmlSchema.EPWFHeaderInfoDocument.EPWFHeaderInfo.Factory
				.newInstance();
		header.setMessageSrcSystem("EPWF");
		header.setRequestId(requestId);
		header.setSendTimeStamp(Calendar.getInstance());
		responseWrapper.setEPWFHeaderInfo(header);

		responseWrapper.setTransactionStatus(TransactionStatusDocument.TransactionStatus.S);

		// When a session detail is present, its id also fills PaymentVerificationTranId so the
		// caller can use it for a later AuthorizePayment request.
		if (sessionDetail != null) {
			responseWrapper.setPaymentVerificationTranId(sessionDetail.getSessionId());
			responseWrapper.setSessionDetail(sessionDetail);
		}
		return responseWrapper;

	}

	private MultiPaymentSubmitResponseWrapper createFailedResponseWrapper(String requestId, ErrorListDocument.ErrorList[] errorList) {
		// Same header as the success response, with status F and the given error list.
		MultiPaymentSubmitResponseWrapper responseWrapper = new MultiPaymentSubmitResponseWrapper();
		EPWFHeaderInfoDocument.EPWFHeaderInfo header = com.minozo.epwf.xmlSchema.EPWFHeaderInfoDocument.EPWFHeaderInfo.Factory
				.newInstance();
		header.setMessageSrcSystem("EPWF");
		header.setRequestId(requestId);
		header.setSendTimeStamp(Calendar.getInstance());
		responseWrapper.setEPWFHeaderInfo(header);
		responseWrapper.setTransactionStatus(TransactionStatusDocument.TransactionStatus.F);
		responseWrapper.setErrorList(errorList);

		return responseWrapper;

	}

	/**
	 * Builds, logs with an empty master id, and returns the standard sub-service failure XML.
	 */
	private String createCommonErrorResponse(String requestId) {
		MultiPaymentSubmitResponseWrapper response = null;
		response = createFailedResponseWrapper(requestId, PaymentValidationsHelper.getErrorList(RESPONSE_ERROR_SUB_SERVICE,
				RESPONSE_ERROR_SUB_SERVICE_MSG));
		invokeLogger(response, "","");
		return response.getXml();

	}

	private void invokeLogger(MultiPaymentSubmitResponseWrapper response, String processInstanceId, String masterRequestId) {
		// Logs the response XML under EVENT_RESPONSE with the given master request id for
		// correlation.
		logger.info(EPWFLogFormatter.logXmlStr(this.getClass().getSimpleName(), "EVENT_RESPONSE", response.getXml(), "", masterRequestId));

	}
	/**
	 * Converts the process variables to strings and invokes the process as a service.
	 * SingleTransaction is read from the application property on each call; Boolean.valueOf gives
	 * true only for "true" in any case, and false for null or any other text.
	 */
	protected String launchProcessAsServiceNoPersist(Long processId, Long eventInstId, String masterRequestId, Map<String, Object> parameters, String responseVarName) throws Exception {
		//convert the object variables to string form

		Map<String, String> stringParams = translateParameters(processId, parameters);
		
		boolean  singleTransaction = Boolean.valueOf(MiscUtils.getApplicationProperty("InitiateMultiPmtSession.ProcessInvocationAttributes", "SingleTransaction"));
		return invokeProcessAsService(processId, eventInstId, masterRequestId, stringParams, responseVarName, singleTransaction);
		
		
	}
	
	/**
	 * Converts through the decimal text, so 12.50 becomes 12.5. A null input or a value
	 * Double.parseDouble rejects yields null rather than an exception.
	 */
	private Double bigDecimalToDouble(BigDecimal bd) {
		if (bd == null) {
			return null;
		}
		try {
			return Double.parseDouble(bd.toString());
		} catch (Exception e) {
			/* do nothing */
		}
		return null;
	}
	

}
