/*
 * Handles AutoPay management request XML from the workflow listener and returns response XML. A
 * request that fails wrapper validation or the business checks gets an F response with a single
 * error code. A de-enrollment is stored as Pending enrollment rows, and each row launches its own
 * AutoPaySubProcess. Enrollment, modify and management requests build a wallet reference, ask HCDE
 * to open an autopay session, and store one enrollment row per account with the outcome. The
 * instance field requestId is set from each parsed request and read by prepareFailureResponse, so
 * failure headers echo the last id parsed by this instance. The public helpers near the end fill
 * BAC and CRD blocks of an HSD wrapper from stored enrollment rows or from VCSR fid values.
 */
package com.minozo.epwf.events.handlers;

import com.minozo.epwf.bim.xmlSchema.ErrorListDocument;
import com.minozo.epwf.bim.xmlSchema.TransactionStatusDocument;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.constants.ProcessVariableConstants;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.utils.logger.Logger;
import com.minozo.epwf.common.utils.logger.LoggerFactory;
import com.minozo.epwf.common.utils.logger.LoggerOptions;
import com.minozo.epwf.common.validations.PaymentValidationsHelper;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.EnrollmentRequest;
import com.minozo.epwf.model.PaymentProcessRuleRef;
import com.minozo.epwf.processor.walletmgmt.EnrollAndUnEnrollAutoPayProcessor;
import com.minozo.epwf.processor.walletmgmt.HCDEInitiateAutopaySessionProcessor;
import com.minozo.epwf.services.cache.PaymentProcessRuleRefCache;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.EnrollmentRequestDao;
import com.minozo.epwf.services.dao.QrulesOrderDao;
import com.minozo.epwf.services.dao.WalletRequestDao;
import com.minozo.epwf.wrappers.epwf.AutoPayManagementRequestWrapper;
import com.minozo.epwf.wrappers.epwf.AutopayManagementResponseWrapper;
import com.minozo.epwf.wrappers.epwf.common.EPWFHeaderCommonWrapperHelper;
import com.minozo.epwf.wrappers.hcde.HCDEWebServicesHSDWrapper;
import com.minozo.epwf.xmlSchema.AccountDetailsDocument;
import com.minozo.epwf.xmlSchema.EPWFHeaderInfoDocument;
import com.minozo.epwf.xmlSchema.SessionDetailDocument;
import com.minozo.hcde.xmlSchema.BACDocument;
import com.minozo.hcde.xmlSchema.CRDDocument;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;
import com.minozo.mdw.listener.ExternalEventHandlerBase;
import com.minozo.mdw.services.process.ProcessManager;
import com.minozo.mdw.workflow.event.EventHandlerException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;

/**
 * Event handler for AutoPay management requests in EPWF.
 */

public class EPWFAutoPayManagementHandler extends ExternalEventHandlerBase {

	/**
	 * Commons logging channel for readable trace lines; structured transaction entries go through
	 * transactionLogger instead.
	 */
	private static Log logger = LogFactory.getLog(EPWFAutoPayManagementHandler.class);

	/**
	 * Structured logger that writes JSON asynchronously. It records one REQUEST entry per parsed
	 * message and one RESPONSE entry per answer, both keyed by the first account's billing id.
	 */
	private static final Logger<String> transactionLogger = LoggerFactory.INSTANCE.getInstance(EPWFAutoPayManagementHandler.class, LoggerOptions.FORMAT.JSON, LoggerOptions.MODE.ASYNC);
	/**
	 * Error code returned for unparseable XML, for failed wrapper validation and also for
	 * unexpected internal exceptions; only the message text tells these cases apart.
	 */
	private static final String RESPONSE_ERROR_INVALID_XML = "10000";	
	/**
	 * Code and message stored on Failed enrollment rows, and returned to the caller, whenever HCDE
	 * yields no usable session and no error of its own.
	 */
	private static final String RESPONSE_ERROR_HCDE_FAILED = "10001";
	private static final String RESPONSE_ERROR_HCDE_FAILED_MSG = "HCDE service failed";
	
	private static final String CONPORT = "CONPORT";
	private static final String PURETV = "PURETV";
	/**
	 * Marker compared case-insensitively with the output of convertCRISBTN; on a match the account
	 * id from the request is stored instead.
	 */
	private static final String  invalidBAN = "INVALID_BAN";

	/**
	 * Property source for the EppUrl and EppContext values used when the HCDE session URL is
	 * rewritten.
	 */
	PropertyManager propMgr =  PropertyManagerImpl.getInstance();

	/** Request id placed in the header of failure responses. */
	String requestId = "UNKNOWN";
	
	/**
	 * A de-enrollment is recorded and handed to the AutoPaySubProcess of each account at once. The
	 * other request types open an autopay session at HCDE and answer with its session details; the
	 * enrollment records wait for the session completion event.
	 */
	public String handleEventMessage(String inXml, XmlObject xmlBean, Map<String, String> metaInfo)
			throws EventHandlerException, XmlException {
		// The raw inbound XML is logged before anything is parsed, so even malformed input appears
		// in the log.
		logger.info(EPWFLogFormatter.logXmlStr(this.getClass().getSimpleName(), "EVENT", inXml, "", ""));
		AutoPayManagementRequestWrapper request = null;
		AutopayManagementResponseWrapper response = null;
		String billingAccountId = null;
		try {
			// The listener's DocumentID becomes the event instance id passed to every launched
			// subprocess. A missing or non-numeric value throws here and ends in the generic
			// internal-error response.
			Long eventInstanceId = new Long(metaInfo.get("DocumentID"));
			// Parsing can raise XmlException, which the catch below answers with 10000 and the
			// parser message.
			request = new AutoPayManagementRequestWrapper(inXml);
			// Stored on the instance so that prepareFailureResponse, which receives no request,
			// can echo this id in failure headers.
			requestId = EPWFHeaderCommonWrapperHelper.getRequestId(request.getEPWFHeaderInfo());
			// Only the first account's billing id identifies the transaction in both logger
			// entries; with no accounts it stays null.
			if (request.getAccountDetailsList() != null && !request.getAccountDetailsList().isEmpty()) {
				billingAccountId = request.getAccountDetailsList().get(0).getBillingAcctId();
			}
			try {
				// The request entry is logged inside its own try so that a logger failure cannot
				// stop the request from being processed.
				transactionLogger.log(LoggerOptions.LEVEL.INFO, LoggerOptions.FORMAT.XML, LoggerOptions.FORMAT.JSON,
						request.getEPWFHeaderInfo() != null ? request.getEPWFHeaderInfo().getMessageSrcSystem() : request.getUserId(),
						LoggerOptions.SYSTEM.EPWF, LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID, billingAccountId,
						LoggerOptions.TRANSACTION_TYPE.REQUEST, LoggerOptions.TRANSACTION_API.AUTO_PAY_MANAGEMENT,
						request.getXml(), LoggerOptions.STATUS.SUCCESS, "");
			} catch (Exception ex) {
				// do not fail when we can't log
			}
			// Wrapper validation runs first, so the business checks only ever see a structurally
			// valid request.
			if (!request.validate()) {
				response = prepareFailureResponse(RESPONSE_ERROR_INVALID_XML, request.getRequestWrapperErrorMessage());
			} else {
				response = ValidateAutopaySessionManagementRequest(request);
			}
			// Both failure builders set status F, while a passing validation returns a fresh
			// wrapper with no status. A non-null status here therefore means the request was
			// rejected, and nothing is stored or sent to HCDE.
			if (response.getTransactionStatus() != null) {
				logger.info(EPWFLogFormatter.logXmlStr(this.getClass().getSimpleName(), "EVENT_RESPONSE", response.getXml(), "", ""));
				transactionLogger(request, response, billingAccountId);
				return response.getXml();
			}

			// De-enrollment needs no HCDE session: rows are stored as Pending and the subprocess
			// takes over at once.
			if (request.getRequestTyp().equalsIgnoreCase(EPWFReferenceDataConstants.AUTOPAY_REQUEST_TYPES.AutoPayDeEnrollment.name())) {
				// Wallet reference, session id and error values are all null here, so
				// buildEnrollmentRequestRecord gives each de-enrollment row its call timestamp in
				// place of a session id.
				List<EnrollmentRequest> enrollmentRequests = buildEnrollmentRequestRecord(request, null,
						EPWFReferenceDataConstants.RECORD_STATUS_CD.Pending.toString(), null, null, null);
				for (EnrollmentRequest enrollmentRequest : enrollmentRequests) {
					Map<String, Object> processVarMap = new HashMap<String, Object>();
					// The id is read from the persisted row returned by the DAO, which is why this
					// loop walks the returned list and not the request's accounts.
					processVarMap.put(ProcessVariableConstants.AutoPaySubProcess_EnrollmentReqId, String.valueOf(enrollmentRequest.getEnrollmentRequetId()));
					processVarMap.put(ProcessVariableConstants.AutoPaySubProcess_BillingApplicationCd, enrollmentRequest.getBillingAppCd());
					processVarMap.put(ProcessVariableConstants.AutoPaySubProcess_BillingApplicationAccntId, enrollmentRequest.getBillingAppAccntId());
					processVarMap.put(ProcessVariableConstants.AutoPaySubProcess_AutoPayUserAction, enrollmentRequest.getServiceActionCd());
					// One asynchronous AutoPaySubProcess is launched per stored row, with that
					// row's enrollment request id as master request id. An empty account list
					// launches nothing but still produces a success response.
					invokeDesignerProcessAsynchronouslyWithProcessVaribles(eventInstanceId, "AutoPaySubProcess",
							enrollmentRequest.getEnrollmentRequetId(), processVarMap);
				}
				// buildCommonResponse sets status S for a de-enrollment, so the caller is told
				// success once the processes are launched, not when they finish.
				response = buildCommonResponse(request);
			} else {
				// Every other type reaching here has passed validation as AutoPayManagement,
				// AutoPayEnrollment or AutoPayModifyEnrollment, and all of them take the HCDE
				// session path.
				response = initiateAutoPaySession(request);
			}
			logger.info(EPWFLogFormatter.logXmlStr(this.getClass().getSimpleName(), "EVENT_RESPONSE", response.getXml(), "", ""));
			transactionLogger(request, response, billingAccountId);
			return response.getXml();
		} catch (XmlException e) {
			logger.error("Invalid AutoPay management request", e);
			response = prepareFailureResponse(RESPONSE_ERROR_INVALID_XML, "Invalid XML: " + e.getMessage());
		} catch (Exception e) {
			logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));
			response = prepareFailureResponse(RESPONSE_ERROR_INVALID_XML, "Internal EPWF Error, the request was not processed.");
		}
		// The transaction logger reads its source and ids from the parsed request, so it is
		// skipped when parsing failed.
		if (request != null) {
			transactionLogger(request, response, billingAccountId);
		}
		return response.getXml();
	}

	/**
	 * Opens the HCDE autopay session under a new wallet reference and records one Initiated
	 * enrollment per account, or Failed ones when HCDE gives no session.
	 */
	private AutopayManagementResponseWrapper initiateAutoPaySession(AutoPayManagementRequestWrapper request) throws Exception {
		// The rule cache decides which vendor tag goes into the wallet reference.
		PaymentProcessRuleRefCache cache = PaymentProcessRuleRefCache.getInstance();
		// HCDE is the default. It is overridden only when the VendorForWallet rule for this
		// channel and source application, with wallet type REC and region IR, is applied
		// (indicator Y) and names a vendor.
		String extVendorCd = EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.HCDE.toString();
		PaymentProcessRuleRef ruleRec = cache.getPaymentProcRule(request.getInputChannelId(), request.getSourceApplicationId(),
				"VendorForWallet", EPWFReferenceDataConstants.WALLET_TYPE.REC.name(), EPWFReferenceDataConstants.REGION_CD.IR.name());
		if (ruleRec != null && "Y".equalsIgnoreCase(ruleRec.getRuleAppliedInd()) && ruleRec.getExternalInterfaceVendorCd() != null) {
			extVendorCd = ruleRec.getExternalInterfaceVendorCd();
		}
		// The reference is built before the HCDE call, so the same value goes to HCDE and onto
		// every stored row, whether the session succeeds or fails.
		String walletRefNum = determineWalletRefNum(extVendorCd);
		// The processor receives a new default HSD wrapper for the call and returns the raw HCDE
		// reply XML.
		String hcdeResponse = new HCDEInitiateAutopaySessionProcessor().process(request, walletRefNum, new HCDEWebServicesHSDWrapper());
		// An empty reply, or one that lacks the text <SID>, cannot carry a session. Failed rows
		// with the default HCDE error are stored and 10001 is returned without parsing the reply.
		if (MiscUtils.isStringNullOrEmpty(hcdeResponse) || hcdeResponse.indexOf("<SID>") == -1) {
			buildEnrollmentRequestRecord(request, walletRefNum, EPWFReferenceDataConstants.RECORD_STATUS_CD.Failed.toString(), null, null, null);
			return prepareFailureResponse(RESPONSE_ERROR_HCDE_FAILED, RESPONSE_ERROR_HCDE_FAILED_MSG);
		}
		// The session URL points at the EPP container when the channel's ContainerProxyNeeded rule
		// applies and the EPP host is set.
		PaymentProcessRuleRef proxyRule = cache.getPaymentProcRule(cache.buildKey(request.getInputChannelId(),
				request.getSourceApplicationId(), "ContainerProxyNeeded"));
		// Both conditions must hold: an applied ContainerProxyNeeded rule for this channel and
		// source application, and a non-empty EppUrl in the AVSAutoPaySchedule property group.
		// Otherwise the HCDE URL is returned unchanged.
		boolean overrideHCDESessionUrl = proxyRule != null && "Y".equalsIgnoreCase(proxyRule.getRuleAppliedInd())
				&& !MiscUtils.isStringNullOrEmpty(propMgr.getStringProperty("AVSAutoPaySchedule", "EppUrl"));
		// Parses the reply so its HSD info can be mapped into the response.
		HCDEWebServicesHSDWrapper hsdWrapper = new HCDEWebServicesHSDWrapper(hcdeResponse);
		AutopayManagementResponseWrapper response = buildInitiateAutoPaySessionResponseForHCDE(walletRefNum, request,
				hsdWrapper, overrideHCDESessionUrl);
		// A session detail exists only when HCDE returned both a SID and a SEU. Its SID becomes
		// the session id of every Initiated row.
		if (response.getSessionDetail() != null) {
			buildEnrollmentRequestRecord(request, walletRefNum, EPWFReferenceDataConstants.RECORD_STATUS_CD.Initiated.toString(),
					response.getSessionDetail().getSessionId(), null, null);
			// HCDE's RCD may already have set a status. S is filled in only when it did not, so a
			// session that comes with an F code from HCDE is still answered with F.
			if (response.getTransactionStatus() == null) {
				response.setTransactionStatus(TransactionStatusDocument.TransactionStatus.S);
			}
		} else {
			// Without a session, HCDE's first error, if any, is copied onto the Failed rows.
			// buildEnrollmentRequestRecord substitutes 10001 when either value is null.
			String errorCd = null;
			String errorDesc = null;
			if (!response.getErrorList().isEmpty()) {
				errorCd = response.getErrorList().get(0).getErrorCode();
				errorDesc = response.getErrorList().get(0).getErrorMessage();
			}
			buildEnrollmentRequestRecord(request, walletRefNum, EPWFReferenceDataConstants.RECORD_STATUS_CD.Failed.toString(), null,
					errorCd, errorDesc);
			// With no HCDE error, the built response would carry no reason, so the generic 10001
			// response replaces it.
			if (response.getErrorList().isEmpty()) {
				return prepareFailureResponse(RESPONSE_ERROR_HCDE_FAILED, RESPONSE_ERROR_HCDE_FAILED_MSG);
			}
			// When HCDE did report errors, its error list is kept and the status is forced to F,
			// whatever RCD said.
			response.setTransactionStatus(TransactionStatusDocument.TransactionStatus.F);
		}
		return response;
	}

	/**
	 * Runs the business checks in a fixed order and returns a 10070, 10071 or 10076 failure at the
	 * first problem. The order is: request type, then the first account's application code for
	 * AutoPayManagement, then the method code, then each account's application code and the
	 * PPP/AVS card rule.
	 */
	private AutopayManagementResponseWrapper ValidateAutopaySessionManagementRequest(
			  AutoPayManagementRequestWrapper requestWrapper)
	throws Exception {  
		         AutopayManagementResponseWrapper responseWrapper =new AutopayManagementResponseWrapper();
				String requestType = requestWrapper.getRequestTyp();
				
				// The request type is matched case-insensitively against four
				// AUTOPAY_REQUEST_TYPES names. A null type throws here and ends in the generic
				// internal-error response.
				if (!(requestType.equalsIgnoreCase(EPWFReferenceDataConstants.AUTOPAY_REQUEST_TYPES.AutoPayManagement.name()) 
					  || requestType.equalsIgnoreCase(EPWFReferenceDataConstants.AUTOPAY_REQUEST_TYPES.AutoPayEnrollment.name())
				      || requestType.equalsIgnoreCase(EPWFReferenceDataConstants.AUTOPAY_REQUEST_TYPES.AutoPayDeEnrollment.name())
				      || requestType.equalsIgnoreCase(EPWFReferenceDataConstants.AUTOPAY_REQUEST_TYPES.AutoPayModifyEnrollment.name())
				      )) {
					responseWrapper = prepareFailureResponse("10070", "Invalid AutopayRequest type");
					return responseWrapper;
				}
				   // Only the first account is checked here, and only for AutoPayManagement. This
				   // list omits LATIS, so a LATIS first account fails AutoPayManagement with 10071
				   // even though the per-account loop below accepts LATIS. An empty account list
				   // throws at get(0) and ends in the generic internal error.
				   if (requestWrapper.getAccountDetailsList().get(0).getBillingApplicationId() != null) {
					 String billingApplicationCode = requestWrapper.getAccountDetailsList().get(0).getBillingApplicationId().toString();
					if (requestType.equalsIgnoreCase(EPWFReferenceDataConstants.AUTOPAY_REQUEST_TYPES.AutoPayManagement.name()) 
						&& (!(
								billingApplicationCode.equalsIgnoreCase("CRIS") 
								|| billingApplicationCode.equalsIgnoreCase("CRIS-E") 
								|| billingApplicationCode.equalsIgnoreCase("CRIS-C")
							    || billingApplicationCode.equalsIgnoreCase("CRIS-W")
							    || billingApplicationCode.equalsIgnoreCase("PPP")
							    || billingApplicationCode.equalsIgnoreCase("AVS")
							    || billingApplicationCode.equalsIgnoreCase("ENS")
							   )
							)) {
							responseWrapper = prepareFailureResponse("10071", "Invalid BillingApplicationCode");
							return responseWrapper;
						}
					}
				// A missing method code passes this check; a present one must be ACH, CARD or ALL,
				// ignoring case.
				if((requestWrapper.getAutoPayMethodCode() != null) && 
				  (!(requestWrapper.getAutoPayMethodCode().equalsIgnoreCase(EPWFReferenceDataConstants.AUTOPAY_METHOD_CODES.ACH.name()) 
					||  requestWrapper.getAutoPayMethodCode().equalsIgnoreCase(EPWFReferenceDataConstants.AUTOPAY_METHOD_CODES.CARD.name())
					||  requestWrapper.getAutoPayMethodCode().equalsIgnoreCase(EPWFReferenceDataConstants.AUTOPAY_METHOD_CODES.ALL.name())
				    )
			     )) {
			      	responseWrapper = prepareFailureResponse("10076", "Invalid PaymentMethodCode");
				    return responseWrapper;
			  }
				List<AccountDetailsDocument.AccountDetails> accountDetailsList = requestWrapper.getAccountDetailsList();
				if (accountDetailsList != null && accountDetailsList.size() != 0 ){
						// Every account must carry an accepted application code. An account with
						// none is given the empty string and fails with 10071.
						for (AccountDetailsDocument.AccountDetails accountDetail : accountDetailsList) {
								String btn = accountDetail.getBillingAcctId();
								String billingApp = "";
								if(accountDetail.getBillingApplicationId() != null){
									billingApp = accountDetail.getBillingApplicationId().toString();
								}
							 if (!(billingApp.equalsIgnoreCase("CRIS")
									|| billingApp.equalsIgnoreCase("CRIS-E")
									|| billingApp.equalsIgnoreCase("CRIS-C")
									|| billingApp.equalsIgnoreCase("CRIS-W")
									|| billingApp.equalsIgnoreCase("ENS")
									|| billingApp.equalsIgnoreCase("LATIS")
									|| billingApp.equalsIgnoreCase("PPP")
									|| billingApp.equalsIgnoreCase("AVS")
								 )) {
								responseWrapper = prepareFailureResponse("10071", "Invalid BillingApplicationCode");
								return responseWrapper;
							}
							// PPP and AVS accounts only accept CARD as the autopay method
							if((billingApp.equalsIgnoreCase("PPP") || billingApp.equalsIgnoreCase("AVS"))
									&& (requestWrapper.getAutoPayMethodCode() == null 
									|| !(EPWFReferenceDataConstants.AUTOPAY_METHOD_CODES.CARD.name())
										.equalsIgnoreCase(requestWrapper.getAutoPayMethodCode()))
										)
							{
								responseWrapper = prepareFailureResponse("10076", "Invalid PaymentMethodCode");
								return responseWrapper;
							}
						}
				}
				// Reached only when every check passes; the wrapper holds no status and no errors.
				return responseWrapper;
}

	/**
	 * Builds a complete failure answer: an EPWF header, status F and a one-entry error list. The
	 * request id comes from the instance field, so it is UNKNOWN until a request has parsed on
	 * this instance.
	 */
	private AutopayManagementResponseWrapper prepareFailureResponse(String code, String msg) {
		
		AutopayManagementResponseWrapper responseWrapper = new AutopayManagementResponseWrapper();

		EPWFHeaderInfoDocument.EPWFHeaderInfo header = EPWFHeaderInfoDocument.EPWFHeaderInfo.Factory.newInstance();
		header.setMessageSrcSystem("EPWF");
		header.setRequestId(requestId);
		header.setSendTimeStamp(Calendar.getInstance());
		responseWrapper.setEPWFHeaderInfo(header);
		responseWrapper.setTransactionStatus(TransactionStatusDocument.TransactionStatus.F);
		ErrorListDocument.ErrorList eList = EventHandlerHelper.buildErrorList(code, msg);

		ArrayList<ErrorListDocument.ErrorList> errorArrayList = new ArrayList<ErrorListDocument.ErrorList>();
		errorArrayList.add(eList);
		responseWrapper.setErrorList(errorArrayList);
		return responseWrapper;
	}
	/**
	 * Builds one EnrollmentRequest per account in the request, all sharing the given status,
	 * wallet reference and session id. It persists them in one DAO call and returns the list the
	 * DAO gives back. With no accounts nothing is persisted and an empty list is returned.
	 */
	private List<EnrollmentRequest> buildEnrollmentRequestRecord(AutoPayManagementRequestWrapper request,
			String walletRefNum, String status, String sessionId , String respCd, String respDesc) throws Exception {
		logger.info("buildEnrollmentRequestRecord(+)");
		// A single timestamp per call, shared by every row. It is used only as the session id of
		// de-enrollment rows.
		Long uniqueId = Calendar.getInstance().getTimeInMillis();
		
		QrulesOrderDao qRulesOrderNumberDao = (QrulesOrderDao) ServiceLocator
		.getInstance()
		.getEJB("com.minozo.epwf.services.dao.QrulesOrderDao");

		List<EnrollmentRequest> persistedEnrlmntReqObjList = new ArrayList<EnrollmentRequest>();
		EnrollmentRequestDao enrollmentRequestDao = (EnrollmentRequestDao) ServiceLocator
				.getInstance().getEJB(
				"com.minozo.epwf.services.dao.EnrollmentRequestDao");
		List<AccountDetailsDocument.AccountDetails> accountDetailList = request
				.getAccountDetailsList();
		if (accountDetailList != null && accountDetailList.size() != 0) {

		for(AccountDetailsDocument.AccountDetails accntDetail : accountDetailList){
			EnrollmentRequest enrollmentRequest = new EnrollmentRequest();
			
			// getBillingApplicationId is dereferenced directly. Both callers in this class run
			// only after validation has required an accepted code on every account.
			enrollmentRequest.setBillingAppCd(accntDetail
					.getBillingApplicationId().toString());
			String btn = accntDetail.getBillingAcctId();
			String billingAppCD = accntDetail
					.getBillingApplicationId().toString();
		   logger.info("btn tom--> "+btn);
		   logger.info("billingAppCD tom--> "+billingAppCD);
		    // CRIS-family billing ids longer than 13 characters are normalised by convertCRISBTN;
		    // shorter ids and other applications keep the request value. For example, a
		    // 14-character CRIS-E id is converted, and if the helper returns null or INVALID_BAN
		    // the original 14 characters are stored.
		    if(!MiscUtils.isStringNullOrEmpty(btn) 
		    	&& btn.length() > 13
		    	&& (billingAppCD!=null 
				    && ("CRIS".equalsIgnoreCase(billingAppCD) 
				    	|| "CRIS-C".equalsIgnoreCase(billingAppCD)
				    	||"CRIS-E".equalsIgnoreCase(billingAppCD)
				        || "CRIS-W".equalsIgnoreCase(billingAppCD))
				   )
				 ){
			   btn = PaymentValidationsHelper.convertCRISBTN(btn);
			   if(btn==null || (invalidBAN.equalsIgnoreCase(btn))){
				   btn = accntDetail.getBillingAcctId();
			   }	  

		   }
		   logger.info("btn after code--> "+btn);
			
			enrollmentRequest.setBillingAppAccntId(btn);
			enrollmentRequest.setInputChannelCd(request
					.getInputChannelId());
			
			// The request type selects the stored service action code. AutoPayManagement keeps the
			// request type text itself, while the other three map to REQUEST_TYPE values such as
			// EnrollAutopay.
			if (request
					.getRequestTyp()
					.equalsIgnoreCase(
							EPWFReferenceDataConstants.AUTOPAY_REQUEST_TYPES.AutoPayManagement
									.name())) {
				enrollmentRequest.setServiceActionCd(request
						.getRequestTyp());

			} else if (request
					.getRequestTyp()
					.equalsIgnoreCase(
							EPWFReferenceDataConstants.AUTOPAY_REQUEST_TYPES.AutoPayEnrollment
									.name())) {
				enrollmentRequest
						.setServiceActionCd(EPWFReferenceDataConstants.REQUEST_TYPE.EnrollAutopay
								.toString());
			} else if (request
					.getRequestTyp()
					.equalsIgnoreCase(
							EPWFReferenceDataConstants.AUTOPAY_REQUEST_TYPES.AutoPayDeEnrollment
									.name())) {
				enrollmentRequest
						.setServiceActionCd(EPWFReferenceDataConstants.REQUEST_TYPE.UnEnrollAutopay
								.toString());
				// A de-enrollment has no HCDE session, so the call timestamp fills the session id
				// field.
				enrollmentRequest.setAutopaySessionid(uniqueId.toString());
			} else if (request
					.getRequestTyp()
					.equalsIgnoreCase(
							EPWFReferenceDataConstants.AUTOPAY_REQUEST_TYPES.AutoPayModifyEnrollment
									.name())) {
				enrollmentRequest
						.setServiceActionCd(EPWFReferenceDataConstants.REQUEST_TYPE.ModifyEnrollAutoPay
								.toString());
			}
			
			

			enrollmentRequest.setSourceAppCd(request
					.getSourceApplicationId());
		// add Auditing fields
			AuditingFields auditFields = new AuditingFields();
			auditFields.setCreatedBy(request
					.getUserId());
			auditFields.setLastUpdatedBy(request
					.getUserId());

			enrollmentRequest.setAuditFields(auditFields);

			enrollmentRequest
					.setRecordStatusCd(status);

			// Every new row starts with notification status Pending, whatever its record status.
			enrollmentRequest
					.setNotificationStatus(EPWFReferenceDataConstants.RECORD_STATUS_CD.Pending.toString());

			// Null for de-enrollment, which gets no wallet reference.
			if (walletRefNum != null) {
				enrollmentRequest
						.setWalletReferenceVal(walletRefNum);
			}
			// Failed rows always carry an error pair. When both the caller's code and description
			// are given they are stored; otherwise 10001 and the HCDE failure message are used, so
			// a code without a description is replaced too.
			if (status.equalsIgnoreCase(EPWFReferenceDataConstants.RECORD_STATUS_CD.Failed.toString())) {

				if (respCd != null && respDesc != null) {
					enrollmentRequest
							.setResposeErrorCd(respCd);
					enrollmentRequest
							.setResponseErrorDesc(respDesc);
				} else {
					enrollmentRequest
							.setResposeErrorCd(RESPONSE_ERROR_HCDE_FAILED);
					enrollmentRequest
							.setResponseErrorDesc(RESPONSE_ERROR_HCDE_FAILED_MSG);
				}
			}

			if (request.getEnterpriseId() != null) {
				enrollmentRequest.setEnterpriseId(request
						.getEnterpriseId());
			}
			if (!MiscUtils.isStringNullOrEmpty(request
					.getEmailId())) {
				enrollmentRequest.setEmailId(request
						.getEmailId());
			}

			/*
			 * Session id passed in by the caller, if any.
			 */

			if (!MiscUtils.isStringNullOrEmpty(sessionId)) {
				// A given session id overwrites the de-enrollment timestamp set earlier. In this
				// class only Initiated rows receive one, and de-enrollment passes null.
				enrollmentRequest.setAutopaySessionid(sessionId);
			}
			persistedEnrlmntReqObjList.add(enrollmentRequest);

		}
		// A single DAO call persists the whole list, and its returned list replaces the local one;
		// handleEventMessage reads the enrollment request ids from these returned objects.
		persistedEnrlmntReqObjList = enrollmentRequestDao.persistTotalList(persistedEnrlmntReqObjList);
		}
		
		logger.info("buildEnrollmentRequestRecord(-)");
		return persistedEnrlmntReqObjList;
		
	}
	
	 /**
	  * Maps a parsed HCDE HSD reply onto a response built by buildCommonResponse. It takes the
	  * session detail from SID and SEU, the transaction status from RES RCD, and the first RES
	  * error when that error has a message. Any exception is rethrown wrapped in a message naming
	  * this method.
	  */
	 private  AutopayManagementResponseWrapper buildInitiateAutoPaySessionResponseForHCDE(String WalletRefNum,
					AutoPayManagementRequestWrapper reqWrapper,HCDEWebServicesHSDWrapper hcdeHSDWrapper,boolean overrideHCDESessionUrl) throws Exception {
			    if (logger.isDebugEnabled()) {
				    logger.debug("buildInitiateAutoPaySessionResponseForHCDE(+)");
			    }
			    AutopayManagementResponseWrapper responseWrapper = null;
			try {
				responseWrapper = buildCommonResponse(reqWrapper);
			
				   // SID and SEU must both be non-empty. If either is missing no session detail is
				   // set, which initiateAutoPaySession treats as a failed session.
				   if (hcdeHSDWrapper.getHsdInfo() != null &&
							!MiscUtils.isStringNullOrEmpty(hcdeHSDWrapper.getHsdInfo().getSID()) &&
							!MiscUtils.isStringNullOrEmpty(hcdeHSDWrapper.getHsdInfo().getSEU())) {
						
					   SessionDetailDocument.SessionDetail respSessionDtls = SessionDetailDocument.SessionDetail.Factory.newInstance();
						respSessionDtls.setSessionId(hcdeHSDWrapper.getHsdInfo().getSID());
						if (overrideHCDESessionUrl) {
								logger.info("overriding HCDE session url with HCDE-EPP");
								String finalUrl = null;
								String hcdeSessionUrl = hcdeHSDWrapper.getHsdInfo().getSEU();
								String eppHost = propMgr.getStringProperty("AVSAutoPaySchedule","EppUrl");
								String eppContext = propMgr.getStringProperty("AVSAutoPaySchedule","EppContext");
								// Splitting on slash puts the scheme at index 0, an empty string
								// at index 1 and the host, with any port, at index 2. That host
								// text is replaced by the EPP host, then every case-sensitive
								// occurrence of HCDE is replaced by the EPP context.
								String[] urlParts = hcdeSessionUrl.split("/");
								// replace the host part and the HCDE context of the session url
								finalUrl = hcdeSessionUrl.replace(urlParts[2], eppHost);
								finalUrl = finalUrl.replace("HCDE", eppContext);
								respSessionDtls.setSessionURL(finalUrl);
						}
						else{
							respSessionDtls.setSessionURL(hcdeHSDWrapper.getHsdInfo().getSEU());
						}
						
						responseWrapper.setSessionDetails(respSessionDtls);
						}	
							
				// RCD text is converted into the response status through the TransactionStatus
				// enum's forString lookup.
				if(hcdeHSDWrapper.getHsdInfo().getRES() !=  null){		
							if (!MiscUtils.isStringNullOrEmpty((hcdeHSDWrapper.getHsdInfo().getRES()).getRCD())) {
								responseWrapper.setTransactionStatus((TransactionStatusDocument.TransactionStatus.Enum.forString(hcdeHSDWrapper.getHsdInfo().getRES().getRCD())));
					
								}
								

					// ErrorList

					if (((hcdeHSDWrapper.getHsdInfo().getRES()).getELTArray() != null)
							&& (((hcdeHSDWrapper.getHsdInfo().getRES()).getELTArray().length)) > 0) {
						// Only the first ELT entry is used, and only when its ERM is non-empty;
						// its ERC may still be empty. The entry is added to the response, and the
						// wrapper's error list is set to hold just that entry.
						if (!MiscUtils.isStringNullOrEmpty(((hcdeHSDWrapper.getHsdInfo().getRES())
								.getELTArray(0)).getERM())) {

							String errorCodeFromHCDE = (((hcdeHSDWrapper.getHsdInfo().getRES()).getELTArray(0))
									.getERC());

							String errorMsgFromHCDE = (((hcdeHSDWrapper.getHsdInfo().getRES()).getELTArray(0))
									.getERM());
							ArrayList<ErrorListDocument.ErrorList> errorList = new ArrayList<ErrorListDocument.ErrorList>();

							ErrorListDocument.ErrorList error = responseWrapper.getResponse().addNewErrorList();
							error.setErrorCode(errorCodeFromHCDE);
							error.setErrorMessage(errorMsgFromHCDE);
							errorList.add(error);
							responseWrapper.setErrorList(errorList);

						}

					}
				}

			}			
			catch (Exception e) {
				// The cause is kept, and the exception travels through initiateAutoPaySession to
				// handleEventMessage, which answers with the generic 10000 response.
				throw new Exception("Exception caught in buildInitiateAutoPaySessionResponseForHCDE method",
						e);
			} 
			if (logger.isDebugEnabled()) {
				logger.debug("buildInitiateAutoPaySessionResponseForHCDE(-)");
			}
			return responseWrapper;
		}
	 
		/**
		 * Builds a header with source EPWF, the request's own id and the current time, and copies
		 * request type, source application, input channel and source transaction id when present.
		 * Only a de-enrollment gets status S here; other types leave the status for the caller to
		 * fill in.
		 */
		public static AutopayManagementResponseWrapper buildCommonResponse(
				AutoPayManagementRequestWrapper reqWrapper) {
			AutopayManagementResponseWrapper responseWrapper = new AutopayManagementResponseWrapper();
			// add ephwHeaderInfo
			EPWFHeaderInfoDocument.EPWFHeaderInfo header = EPWFHeaderInfoDocument.EPWFHeaderInfo.Factory.newInstance();
			header.setMessageSrcSystem("EPWF");
			header.setRequestId(EPWFHeaderCommonWrapperHelper.getRequestId(reqWrapper.getEPWFHeaderInfo()));
			header.setSendTimeStamp(Calendar.getInstance());
			responseWrapper.setEPWFHeaderInfo(header);
						
			// Both callers in this class reach this only after validation has matched the request
			// type, so getRequestTyp is non-null here.
			if (!MiscUtils.isStringNullOrEmpty(reqWrapper.getRequestTyp().toString())) {
				responseWrapper.setRequestTyp(reqWrapper.getRequestTyp());
			}

			if (!MiscUtils.isStringNullOrEmpty(reqWrapper.getSourceApplicationId())) {
				responseWrapper.setSourceApplicationId(reqWrapper.getSourceApplicationId());
			}

			if (!MiscUtils.isStringNullOrEmpty(reqWrapper.getInputChannelId())) {
				responseWrapper.setInputChannelId(reqWrapper.getInputChannelId());
			}

			if (reqWrapper.getSourceSystemTransactionId() != null) {
				responseWrapper.setSourceSystemTransId(reqWrapper
						.getSourceSystemTransactionId());
			}
			
			if (reqWrapper
					.getRequestTyp()
					.equalsIgnoreCase(
							EPWFReferenceDataConstants.AUTOPAY_REQUEST_TYPES.AutoPayDeEnrollment
									.name())) {
				responseWrapper.setTransactionStatus(TransactionStatusDocument.TransactionStatus.S);
			}
		
			return responseWrapper;
		}
	
	/**
	 * Builds a wallet reference from three parts: the next wallet request id, then REC, then a
	 * vendor tag. SPEEDPAY is shortened to SPAY and any other vendor code is appended as given, so
	 * id 5501 with SPEEDPAY gives 5501RECSPAY. If the DAO yields no id, the result is an empty
	 * string.
	 */
	private String determineWalletRefNum(String extInterfaceName) throws ServiceLocatorException,
			EPWFDAOException {
		WalletRequestDao walletRequestDao = (WalletRequestDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.WalletRequestDao");
		StringBuffer walletRefNum = new StringBuffer();
		if (!MiscUtils.isStringNullOrEmpty(walletRequestDao.getNextWalletRequestId())) {

			walletRefNum.append(walletRequestDao.getNextWalletRequestId());
			walletRefNum.append("REC");
			if (extInterfaceName
					.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.SPEEDPAY
							.toString())) {

				walletRefNum.append("SPAY");
			} else {
				walletRefNum.append(extInterfaceName);
			}

		}

		return walletRefNum.toString();

	}
	
		/**
		 * Chooses an autopay landing status and fills the BAC or CRD block of a new HSD wrapper.
		 * It combines two inputs: the autopay type reported by VCSR (AutoPayNotExist, ACH or CARD)
		 * and the given enrollment row's service action and record status. Payment details come
		 * from that row, from the account's latest enroll or modify row, or from the VCSR fid
		 * value, depending on the branch.
		 */
		@SuppressWarnings("unused")
		private HCDEWebServicesHSDWrapper determindAutopayStatusAndRetrieveBankOrCardDetails(
				String existedAutopayTypeInVCSR, EnrollmentRequest enrollmentDetail, String fidValue, String billingAccntId,
				String unEnrollEligibilityFIDValue) throws EPWFDAOException, ServiceLocatorException {
					// Default status for any combination that no branch below assigns.
					String autoPayLandingInd = EPWFReferenceDataConstants.AUTOPAY_ENROLLMENT_STATUS.NOT_ENROLLED.name();
					HCDEWebServicesHSDWrapper hsdWrapper = new HCDEWebServicesHSDWrapper();
					BACDocument.BAC bac = null;
					CRDDocument.CRD crd = null;
				// First group: VCSR reports no autopay. With no stored row the account is
				// NOT_ENROLLED.
				if ((existedAutopayTypeInVCSR.equalsIgnoreCase("AutoPayNotExist")) && (enrollmentDetail == null)) {
						autoPayLandingInd = EPWFReferenceDataConstants.AUTOPAY_ENROLLMENT_STATUS.NOT_ENROLLED
									.name();
					} else if ((existedAutopayTypeInVCSR.equalsIgnoreCase("AutoPayNotExist"))
							 && (enrollmentDetail != null) 
							 && ((enrollmentDetail.getServiceActionCd().equalsIgnoreCase(EPWFReferenceDataConstants.REQUEST_TYPE.EnrollAutopay.toString()))
									|| ((enrollmentDetail.getServiceActionCd().equalsIgnoreCase(EPWFReferenceDataConstants.REQUEST_TYPE.ModifyEnrollAutoPay.toString())))
									|| (enrollmentDetail.getServiceActionCd().equalsIgnoreCase(EPWFReferenceDataConstants.AUTOPAY_REQUEST_TYPES.AutoPayManagement.name()))
									) &&
									(	enrollmentDetail.getRecordStatusCd().equalsIgnoreCase(EPWFReferenceDataConstants.RECORD_STATUS_CD.Submitted.toString()) 
									|| enrollmentDetail.getRecordStatusCd().equalsIgnoreCase(EPWFReferenceDataConstants.RECORD_STATUS_CD.Pending.toString())
									|| enrollmentDetail.getRecordStatusCd().equalsIgnoreCase(EPWFReferenceDataConstants.RECORD_STATUS_CD.SentToDOCS.toString())
						            || enrollmentDetail.getRecordStatusCd().equalsIgnoreCase(EPWFReferenceDataConstants.RECORD_STATUS_CD.Initiated.toString())
					      		  )
							) 
					{
						// An enroll, modify or management row that is still Submitted, Pending,
						// SentToDOCS or Initiated gives PENDING_ENROLLMENT. Payment details are
						// copied from that row according to its method code.
						autoPayLandingInd = EPWFReferenceDataConstants.AUTOPAY_ENROLLMENT_STATUS.PENDING_ENROLLMENT
								.name();
						if (enrollmentDetail.getPaymentMethodCode() != null
								&& enrollmentDetail
										.getPaymentMethodCode()
										.equalsIgnoreCase(
												EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ACH
														.toString())) {
							bac = hsdWrapper.getBACInfo();
							bac = buildBACFromEnrollmentRequest(
									enrollmentDetail, bac);
						} else if (enrollmentDetail.getPaymentMethodCode() != null
								&& enrollmentDetail
										.getPaymentMethodCode()
										.equalsIgnoreCase(
												EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD
														.toString())) {
							crd = hsdWrapper.getCRDInfo();
							crd = buildCRDFromEnrollmentRequest(
									enrollmentDetail, crd);

						}
					} else if ((existedAutopayTypeInVCSR.equalsIgnoreCase("AutoPayNotExist")) 
							   && (enrollmentDetail != null)
							   && ((enrollmentDetail.getServiceActionCd().equalsIgnoreCase(EPWFReferenceDataConstants.REQUEST_TYPE.EnrollAutopay.toString()))
									|| ((enrollmentDetail.getServiceActionCd().equalsIgnoreCase(EPWFReferenceDataConstants.REQUEST_TYPE.ModifyEnrollAutoPay.toString()))))
								&& (enrollmentDetail.getRecordStatusCd().equalsIgnoreCase(EPWFReferenceDataConstants.RECORD_STATUS_CD.Processed.toString()))
									){
						// A Processed enroll or modify row gives NOT_ENROLLED. A Processed
						// AutoPayManagement row matches nothing in this group, falls to the later
						// block and keeps the NOT_ENROLLED default.
						autoPayLandingInd = EPWFReferenceDataConstants.AUTOPAY_ENROLLMENT_STATUS.NOT_ENROLLED.name();
					} else if ((existedAutopayTypeInVCSR
							.equalsIgnoreCase("AutoPayNotExist")) 
							&& (enrollmentDetail != null)
							&& ((enrollmentDetail.getServiceActionCd().equalsIgnoreCase(EPWFReferenceDataConstants.REQUEST_TYPE.EnrollAutopay.toString()))
								|| ((enrollmentDetail.getServiceActionCd().equalsIgnoreCase(EPWFReferenceDataConstants.REQUEST_TYPE.ModifyEnrollAutoPay.toString())))
								|| (enrollmentDetail.getServiceActionCd().equalsIgnoreCase(EPWFReferenceDataConstants.AUTOPAY_REQUEST_TYPES.AutoPayManagement.name()))
							) &&
							(	enrollmentDetail.getRecordStatusCd().equalsIgnoreCase(EPWFReferenceDataConstants.RECORD_STATUS_CD.Failed.toString()))
										){
						autoPayLandingInd = EPWFReferenceDataConstants.AUTOPAY_ENROLLMENT_STATUS.NOT_ENROLLED.name();
					}
					else if ((existedAutopayTypeInVCSR.equalsIgnoreCase("AutoPayNotExist")) 
							&& (enrollmentDetail != null)
							&& (enrollmentDetail.getServiceActionCd().equalsIgnoreCase(EPWFReferenceDataConstants.REQUEST_TYPE.UnEnrollAutopay.toString())) &&
							(	enrollmentDetail.getRecordStatusCd().equalsIgnoreCase(EPWFReferenceDataConstants.RECORD_STATUS_CD.Submitted.toString()) 
							|| enrollmentDetail.getRecordStatusCd().equalsIgnoreCase(EPWFReferenceDataConstants.RECORD_STATUS_CD.Pending.toString())
							|| enrollmentDetail.getRecordStatusCd().equalsIgnoreCase(EPWFReferenceDataConstants.RECORD_STATUS_CD.SentToDOCS.toString())
				            || enrollmentDetail.getRecordStatusCd().equalsIgnoreCase(EPWFReferenceDataConstants.RECORD_STATUS_CD.Initiated.toString())
							)
							)
					{
						// A pending un-enrollment shows the details of the account's latest enroll
						// or modify row. If there is no such row, or it has no method code, the
						// status stays NOT_ENROLLED.
						EnrollmentRequest latestEnrollmnetRecord = getLatestEnrollmentRecord(billingAccntId);
						if(latestEnrollmnetRecord!=null && latestEnrollmnetRecord.getPaymentMethodCode()!= null){
							autoPayLandingInd = EPWFReferenceDataConstants.AUTOPAY_ENROLLMENT_STATUS.PENDING_UNENROLLMENT
								.name();
							if (latestEnrollmnetRecord.getPaymentMethodCode().equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ACH.toString())) {
								bac = hsdWrapper.getBACInfo();
								bac = buildBACFromEnrollmentRequest(
										latestEnrollmnetRecord, bac);
							} else if (latestEnrollmnetRecord.getPaymentMethodCode()
									.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD.toString())) {
								crd = hsdWrapper.getCRDInfo();
								crd = buildCRDFromEnrollmentRequest(
										latestEnrollmnetRecord, crd);
							}
						}
					} 
					else if ((existedAutopayTypeInVCSR.equalsIgnoreCase("AutoPayNotExist")) 
								   && (enrollmentDetail != null)
								   && (enrollmentDetail.getServiceActionCd().equalsIgnoreCase(EPWFReferenceDataConstants.REQUEST_TYPE.UnEnrollAutopay.toString()))
									&& (enrollmentDetail.getRecordStatusCd().equalsIgnoreCase(EPWFReferenceDataConstants.RECORD_STATUS_CD.Processed.toString()))
										)
					{
						// An un-enrollment row that is Processed, or Failed in the next branch,
						// ends NOT_ENROLLED while VCSR shows no autopay.
						autoPayLandingInd = EPWFReferenceDataConstants.AUTOPAY_ENROLLMENT_STATUS.NOT_ENROLLED
								.name();
					}
					else if ((existedAutopayTypeInVCSR
							.equalsIgnoreCase("AutoPayNotExist")) 
							&& (enrollmentDetail != null)
							&& (enrollmentDetail.getServiceActionCd().equalsIgnoreCase(EPWFReferenceDataConstants.REQUEST_TYPE.UnEnrollAutopay.toString())) &&
							(	enrollmentDetail.getRecordStatusCd().equalsIgnoreCase(EPWFReferenceDataConstants.RECORD_STATUS_CD.Failed.toString()))
										)
					{
						autoPayLandingInd = EPWFReferenceDataConstants.AUTOPAY_ENROLLMENT_STATUS.NOT_ENROLLED
								.name();
					}
					else if (!((existedAutopayTypeInVCSR
									.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ACH
											.toString())) || (existedAutopayTypeInVCSR
									.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD
											.toString())))
							|| (enrollmentDetail != null)) {
						if (((existedAutopayTypeInVCSR
								.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ACH
										.toString())) || (existedAutopayTypeInVCSR
								.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD
										.toString())))
										&& (enrollmentDetail != null)
										&& ((enrollmentDetail.getServiceActionCd().equalsIgnoreCase(EPWFReferenceDataConstants.REQUEST_TYPE.EnrollAutopay.toString()))
												|| ((enrollmentDetail.getServiceActionCd().equalsIgnoreCase(EPWFReferenceDataConstants.REQUEST_TYPE.ModifyEnrollAutoPay.toString())))
												|| (enrollmentDetail.getServiceActionCd().equalsIgnoreCase(EPWFReferenceDataConstants.AUTOPAY_REQUEST_TYPES.AutoPayManagement.name()))
												) &&
												(	enrollmentDetail.getRecordStatusCd().equalsIgnoreCase(EPWFReferenceDataConstants.RECORD_STATUS_CD.Submitted.toString()) 
												|| enrollmentDetail.getRecordStatusCd().equalsIgnoreCase(EPWFReferenceDataConstants.RECORD_STATUS_CD.Pending.toString())
												|| enrollmentDetail.getRecordStatusCd().equalsIgnoreCase(EPWFReferenceDataConstants.RECORD_STATUS_CD.SentToDOCS.toString())
									            || enrollmentDetail.getRecordStatusCd().equalsIgnoreCase(EPWFReferenceDataConstants.RECORD_STATUS_CD.Initiated.toString())
								      		  )
										)
						{
							// VCSR shows autopay and an enrollment is under way, giving ENROLLED
							// with details from that row.
							autoPayLandingInd = EPWFReferenceDataConstants.AUTOPAY_ENROLLMENT_STATUS.ENROLLED
									.name();
							if (enrollmentDetail.getPaymentMethodCode() != null
									&& enrollmentDetail
											.getPaymentMethodCode()
											.equalsIgnoreCase(
													EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ACH
															.toString())) {
								bac = hsdWrapper.getBACInfo();
								bac = buildBACFromEnrollmentRequest(
										enrollmentDetail, bac);
							} else if (enrollmentDetail.getPaymentMethodCode() != null
									&& enrollmentDetail
											.getPaymentMethodCode()
											.equalsIgnoreCase(
													EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD
															.toString())) {
								crd = hsdWrapper.getCRDInfo();
								crd = buildCRDFromEnrollmentRequest(
										enrollmentDetail, crd);

							}
						}
						else if (((existedAutopayTypeInVCSR
								.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ACH
										.toString())) || (existedAutopayTypeInVCSR
								.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD
										.toString())))
								&& (enrollmentDetail != null)
								&& ((enrollmentDetail.getServiceActionCd().equalsIgnoreCase(EPWFReferenceDataConstants.REQUEST_TYPE.EnrollAutopay.toString()))
											|| ((enrollmentDetail.getServiceActionCd().equalsIgnoreCase(EPWFReferenceDataConstants.REQUEST_TYPE.ModifyEnrollAutoPay.toString()))))
												&& (enrollmentDetail.getRecordStatusCd().equalsIgnoreCase(EPWFReferenceDataConstants.RECORD_STATUS_CD.Processed.toString()))
							)
						{
							// A Processed enroll or modify row gives ENROLLED with that row's
							// details.
							autoPayLandingInd = EPWFReferenceDataConstants.AUTOPAY_ENROLLMENT_STATUS.ENROLLED
									.name();
							if (enrollmentDetail.getPaymentMethodCode() != null
									&& enrollmentDetail
											.getPaymentMethodCode()
											.equalsIgnoreCase(
													EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ACH
															.toString())) {
								bac = hsdWrapper.getBACInfo();
								bac = buildBACFromEnrollmentRequest(
										enrollmentDetail, bac);
							} else if (enrollmentDetail.getPaymentMethodCode() != null
									&& enrollmentDetail
											.getPaymentMethodCode()
											.equalsIgnoreCase(
													EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD
															.toString())) {
								crd = hsdWrapper.getCRDInfo();
								crd = buildCRDFromEnrollmentRequest(
										enrollmentDetail, crd);

							}
						}
						else if (((existedAutopayTypeInVCSR
								.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ACH
										.toString())) || (existedAutopayTypeInVCSR
								.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD
										.toString())))
										&& (enrollmentDetail != null)
											&& ((enrollmentDetail.getServiceActionCd().equalsIgnoreCase(EPWFReferenceDataConstants.REQUEST_TYPE.EnrollAutopay.toString()))
														|| ((enrollmentDetail.getServiceActionCd().equalsIgnoreCase(EPWFReferenceDataConstants.REQUEST_TYPE.ModifyEnrollAutoPay.toString())))
														||	(enrollmentDetail.getServiceActionCd().equalsIgnoreCase(EPWFReferenceDataConstants.AUTOPAY_REQUEST_TYPES.AutoPayManagement.name()))
												)&&
										(	enrollmentDetail.getRecordStatusCd().equalsIgnoreCase(EPWFReferenceDataConstants.RECORD_STATUS_CD.Failed.toString()))
													)
						{
							// After a Failed enrollment the details come from the VCSR fid value
							// instead of the row. For ACH the masked account number is parsed from
							// the fid value; for CARD the fid value is looked up as a wallet
							// reference.
							autoPayLandingInd = EPWFReferenceDataConstants.AUTOPAY_ENROLLMENT_STATUS.ENROLLED
									.name();
							if (existedAutopayTypeInVCSR
									.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ACH
											.toString())) {
								if (!MiscUtils.isStringNullOrEmpty(fidValue)) {
									bac = hsdWrapper.getBACInfo();
									bac = buildBACfromVCSRResp(fidValue, bac);
								} else
									bac = hsdWrapper.getBACInfo();
							} else if (existedAutopayTypeInVCSR
									.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD
											.toString())) {
								if (!MiscUtils.isStringNullOrEmpty(fidValue)) {
									crd = hsdWrapper.getCRDInfo();
									buildCRDFromVCSRResp(fidValue, hsdWrapper.getCRDInfo());
								} else
									crd = hsdWrapper.getCRDInfo();
							}
				        	}
						
							 else if (((existedAutopayTypeInVCSR
										.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ACH
												.toString())) || (existedAutopayTypeInVCSR
										.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD
												.toString())))
									 && (enrollmentDetail != null)
											&& (enrollmentDetail.getServiceActionCd().equalsIgnoreCase(EPWFReferenceDataConstants.REQUEST_TYPE.UnEnrollAutopay.toString())) &&
											(	enrollmentDetail.getRecordStatusCd().equalsIgnoreCase(EPWFReferenceDataConstants.RECORD_STATUS_CD.Submitted.toString()) 
											|| enrollmentDetail.getRecordStatusCd().equalsIgnoreCase(EPWFReferenceDataConstants.RECORD_STATUS_CD.Pending.toString())
											|| enrollmentDetail.getRecordStatusCd().equalsIgnoreCase(EPWFReferenceDataConstants.RECORD_STATUS_CD.SentToDOCS.toString())
								            )	
									)     			 
							  {
								 // A pending un-enrollment here is Submitted, Pending or
								 // SentToDOCS; Initiated is not listed. The status becomes
								 // PENDING_UNENROLLMENT even when no latest enroll or modify row
								 // is found, unlike the AutoPayNotExist case.
								 EnrollmentRequest latestEnrollmnetRecord = getLatestEnrollmentRecord(billingAccntId);
							            autoPayLandingInd = EPWFReferenceDataConstants.AUTOPAY_ENROLLMENT_STATUS.PENDING_UNENROLLMENT
								        		.name();
								    if(latestEnrollmnetRecord!=null && latestEnrollmnetRecord.getPaymentMethodCode()!= null){
								    	if (latestEnrollmnetRecord.getPaymentMethodCode().equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ACH.toString())) {
												bac = hsdWrapper.getBACInfo();
												bac = buildBACFromEnrollmentRequest(latestEnrollmnetRecord, bac);
									    } else if (latestEnrollmnetRecord.getPaymentMethodCode()
														.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD.toString())) {
												crd = hsdWrapper.getCRDInfo();
												crd = buildCRDFromEnrollmentRequest(latestEnrollmnetRecord, crd);
										}
								    }
							 }
							 else if (((existedAutopayTypeInVCSR
										.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ACH
												.toString())) || (existedAutopayTypeInVCSR
										.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD
												.toString())))
									  && (enrollmentDetail != null)
									  && (enrollmentDetail.getServiceActionCd().equalsIgnoreCase(EPWFReferenceDataConstants.REQUEST_TYPE.UnEnrollAutopay.toString())) 
									  && enrollmentDetail.getRecordStatusCd().equalsIgnoreCase(EPWFReferenceDataConstants.RECORD_STATUS_CD.Processed.toString())
										) 
								  							  
							{
								// A Processed un-enrollment while VCSR still reports autopay gives
								// ENROLLED, with details from the fid value.
								autoPayLandingInd = EPWFReferenceDataConstants.AUTOPAY_ENROLLMENT_STATUS.ENROLLED
										.name();
								if (existedAutopayTypeInVCSR
										.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ACH
												.toString())) {
									if (!MiscUtils
											.isStringNullOrEmpty(fidValue)) {
										bac = hsdWrapper.getBACInfo();
										bac = buildBACfromVCSRResp(fidValue, bac);
									} else
										bac = hsdWrapper.getBACInfo();
								} else if (existedAutopayTypeInVCSR
										.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD
												.toString())) {
									if (!MiscUtils
											.isStringNullOrEmpty(fidValue)) {
										crd = hsdWrapper.getCRDInfo();
										buildCRDFromVCSRResp(fidValue, hsdWrapper.getCRDInfo());
									} else
										crd = hsdWrapper.getCRDInfo();
								}
							}
							else if (((existedAutopayTypeInVCSR
										.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ACH
												.toString())) || (existedAutopayTypeInVCSR
										.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD
												.toString())))
									  && (enrollmentDetail != null) 
									  && (enrollmentDetail.getServiceActionCd().equalsIgnoreCase(EPWFReferenceDataConstants.REQUEST_TYPE.UnEnrollAutopay.toString())) &&
									  (	enrollmentDetail.getRecordStatusCd().equalsIgnoreCase(EPWFReferenceDataConstants.RECORD_STATUS_CD.Failed.toString()))
								  	 )
							{
																		
								// A Failed un-enrollment leaves the account ENROLLED, showing the
								// latest enroll or modify row's details when one exists.
								EnrollmentRequest latestEnrollmnetRecord = getLatestEnrollmentRecord(billingAccntId);
								autoPayLandingInd = EPWFReferenceDataConstants.AUTOPAY_ENROLLMENT_STATUS.ENROLLED
										.name();
								if(latestEnrollmnetRecord!=null &&  latestEnrollmnetRecord.getPaymentMethodCode()!= null){
									if (latestEnrollmnetRecord.getPaymentMethodCode()
											.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ACH.toString())) {
										bac = hsdWrapper.getBACInfo();
										bac = buildBACFromEnrollmentRequest(latestEnrollmnetRecord, bac);
									} else if (latestEnrollmnetRecord.getPaymentMethodCode()
											.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD.toString())) {
										crd = hsdWrapper.getCRDInfo();
										crd = buildCRDFromEnrollmentRequest(latestEnrollmnetRecord, crd);
									}
								}						
							 }
					} else {
						// VCSR reports ACH or CARD and no row exists, giving ENROLLED. Details
						// come from the fid value when it is non-empty, or from the wrapper's
						// default block otherwise.
						autoPayLandingInd = EPWFReferenceDataConstants.AUTOPAY_ENROLLMENT_STATUS.ENROLLED
								.name();
						if (existedAutopayTypeInVCSR
								.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ACH
										.toString())) {
							if (!MiscUtils.isStringNullOrEmpty(fidValue)) {
								bac = hsdWrapper.getBACInfo();
								bac = buildBACfromVCSRResp(fidValue, bac);
							} else
								bac = hsdWrapper.getBACInfo();
						} else if (existedAutopayTypeInVCSR
								.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD
										.toString())) {
							if (!MiscUtils.isStringNullOrEmpty(fidValue)) {
								crd = hsdWrapper.getCRDInfo();
								buildCRDFromVCSRResp(fidValue, hsdWrapper.getCRDInfo());
							} else
								crd = hsdWrapper.getCRDInfo();
						}
					}
					// Only a block that was filled is set back on the wrapper.
					if(bac!=null){
						hsdWrapper.setBACInfo(bac);
						logger.info("crd acnt num :"+bac.getMAC());
						}
					if(crd!=null){
						hsdWrapper.setCRDInfo(crd);
						logger.info("crd acnt num :"+crd.getMAN());
							}
					// Applied last, so a non-null eligibility value overrides every status chosen
					// above.
					if(unEnrollEligibilityFIDValue!=null){
						autoPayLandingInd=EPWFReferenceDataConstants.AUTOPAY_ENROLLMENT_STATUS.ENROLLED_UPDATE_ONLY.name();
					}
					 hsdWrapper.setAutoPayEnrollmentStatus(autoPayLandingInd);
							
					return hsdWrapper;
	}

	/**
	 * Copies the non-null account type, masked account number and routing number from a stored row
	 * into the given BAC. Other fields are left as they were, and the same BAC is returned.
	 */
	public BACDocument.BAC buildBACFromEnrollmentRequest(
			EnrollmentRequest enrollmentDetail, BACDocument.BAC bac) {
		if (enrollmentDetail.getBankAccountType() != null)
			bac.setATP(enrollmentDetail.getBankAccountType());

		if (enrollmentDetail.getMaskedAccountNumber() != null)
			bac.setMAC(enrollmentDetail.getMaskedAccountNumber());
		if (enrollmentDetail.getRoutingNumber() != null)
			bac.setRTN(enrollmentDetail.getRoutingNumber());
		return bac;
	}

	/**
	 * Copies the non-null expiry date (as text), masked account number and card type from a stored
	 * row into the given CRD and returns it.
	 */
	public CRDDocument.CRD buildCRDFromEnrollmentRequest(
			EnrollmentRequest enrollmentDetail, CRDDocument.CRD crd) {

		if (enrollmentDetail.getExpDate() != null)
			crd.setEXP(enrollmentDetail.getExpDate().toString());
		if (enrollmentDetail.getMaskedAccountNumber() != null)
			crd.setMAN(enrollmentDetail.getMaskedAccountNumber());
		if (enrollmentDetail.getCardType() != null)
			crd.setCBR(enrollmentDetail.getCardType()); // Type of Credit
														// Card
		
		return crd;
	}

	/**
	 * Reads a masked bank account number only from a fid value longer than 15 characters. The
	 * account part starts at index 16, and its last four characters become MAC when it has more
	 * than four. A 22-character value gives a 6-character part whose last four are kept; a
	 * 20-character value gives exactly four and leaves MAC unchanged.
	 */
	public BACDocument.BAC buildBACfromVCSRResp(String tckFIDValue,
			BACDocument.BAC bac) {
		if (tckFIDValue.length() > 15) {
			String paymentArea = tckFIDValue.substring(0, 9);
			String payCenter = tckFIDValue.substring(14, 15);
			String bankAcntNum = tckFIDValue
					.substring(16, tckFIDValue.length());
			// keep only the last four digits of the bank account number
			if (bankAcntNum.length() > 4)
				bac.setMAC(bankAcntNum.substring(bankAcntNum.length() - 4, bankAcntNum.length()));
		}
		return bac;
	}

	/**
	 * Treats the fid value as a wallet reference and looks up the enrollment row stored under it.
	 * When a row is found, its expiry date, masked number and card type fill the given CRD;
	 * otherwise the CRD is returned unchanged.
	 */
	public CRDDocument.CRD buildCRDFromVCSRResp(String aptFIDValue, CRDDocument.CRD crd) throws ServiceLocatorException, EPWFDAOException{
		
		EnrollmentRequest enrollmentRequest = null;
		EnrollmentRequestDao enrollmentRequestDao = (EnrollmentRequestDao) ServiceLocator
				.getInstance().getEJB(
						"com.minozo.epwf.services.dao.EnrollmentRequestDao");
		enrollmentRequest = enrollmentRequestDao
				.getEnrollmentReqRecordByWalletRefId(aptFIDValue);
		if (enrollmentRequest != null) {
			if (enrollmentRequest.getExpDate() != null)
				crd.setEXP(enrollmentRequest.getExpDate()
						+ "");
			if (enrollmentRequest.getMaskedAccountNumber() != null)
				crd.setMAN(enrollmentRequest.getMaskedAccountNumber());
			if (enrollmentRequest.getCardType() != null)
				crd.setCBR(enrollmentRequest.getCardType());
		}
		return crd;
	}

	/**
	 * Asks the DAO for the account's enrollment row among EnrollAutopay and ModifyEnrollAutoPay
	 * actions; which row counts as latest is decided by the DAO.
	 */
	public EnrollmentRequest getLatestEnrollmentRecord(String billingAccntId) throws ServiceLocatorException, EPWFDAOException{
		
		EnrollmentRequest enrollmentRequest = null;
		EnrollmentRequestDao enrollmentRequestDao = (EnrollmentRequestDao) ServiceLocator
				.getInstance().getEJB(
						"com.minozo.epwf.services.dao.EnrollmentRequestDao");
		ArrayList<String> serviceActionTypeList = new ArrayList<String>();
		serviceActionTypeList.add(EPWFReferenceDataConstants.REQUEST_TYPE.EnrollAutopay.toString());
		serviceActionTypeList.add(EPWFReferenceDataConstants.REQUEST_TYPE.ModifyEnrollAutoPay.toString());
		enrollmentRequest = enrollmentRequestDao
				.getEnrollRecordsByBTNAndServiceActionCd(billingAccntId,serviceActionTypeList);
				
		return (enrollmentRequest);
	}

	/**
	 * Resolves the process id by name, then asks the ProcessManager EJB to launch it. The call
	 * passes the master request id and event instance id as strings, the event instance id again
	 * as a number, the EnrollAndUnEnrollAutoPayProcessor simple name and the process variables.
	 * Launch errors propagate to handleEventMessage.
	 */
	private void invokeDesignerProcessAsynchronouslyWithProcessVaribles(Long eventInstaceId, String processName,
			Long masterRequestId, Map<String, Object> processVarMap) throws Exception {
		logger.info("invokeDesignerProcessAsynchronously(+)");

		Long processId = getProcessId(processName);
		ServiceLocator locator = ServiceLocator.getInstance();
		ProcessManager procMgr = (ProcessManager) locator
				.getEJB("com.minozo.mdw.services.process.ProcessManager");
		procMgr.launchProcess(
				processId,
				String.valueOf(masterRequestId),
				String.valueOf(eventInstaceId),
				eventInstaceId,
				EnrollAndUnEnrollAutoPayProcessor.class.getSimpleName(), null,
				processVarMap);
		logger.info("Process Launched Sucessfully ");
		logger.info("invokeDesignerProcessAsynchronously(-)");
	}
	
	/**
	 * Maps an eligibility fid value to a payment method (MRP to ACH, CSN to CARD) and reconciles
	 * it with the request's method code. A specific code that differs fails with 10076, while ALL
	 * or a missing code is replaced by the mapped one. For example, CSN with ACH fails, and CSN
	 * with ALL rewrites the request to CARD. Any other fid value maps to null.
	 */
	private AutopayManagementResponseWrapper validateUnEnrollEligibilityFIDValue(String unEnrollEligibilityFIDValue,
									AutoPayManagementRequestWrapper requestWrapper){
		
			AutopayManagementResponseWrapper responseWrapper = new AutopayManagementResponseWrapper();
			String paymentMethodCode =null;

			if (unEnrollEligibilityFIDValue.equalsIgnoreCase("MRP")) {
				paymentMethodCode = EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ACH
						.name();
			} else if (unEnrollEligibilityFIDValue.equalsIgnoreCase("CSN")) {
				paymentMethodCode = EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD
						.name();
			}

			if (requestWrapper.getAutoPayMethodCode() != null) {
				if ((!requestWrapper.getAutoPayMethodCode().equalsIgnoreCase(
						EPWFReferenceDataConstants.AUTOPAY_METHOD_CODES.ALL
								.name()))
						&& !requestWrapper.getAutoPayMethodCode()
								.equalsIgnoreCase(paymentMethodCode)) {
					responseWrapper = prepareFailureResponse("10076", "Invalid PaymentMethodCode");
					return responseWrapper;

				} else if (requestWrapper.getAutoPayMethodCode()
						.equalsIgnoreCase(
								EPWFReferenceDataConstants.AUTOPAY_METHOD_CODES.ALL
										.name())) {
					requestWrapper.setAutoPayMethodCode(paymentMethodCode);

				}
			} else
				requestWrapper.setAutoPayMethodCode(paymentMethodCode);
		// Success returns a wrapper with no status, the same pass signal handleEventMessage reads
		// from validation.
		return responseWrapper;
		
		}
	
	/**
	 * Writes the RESPONSE entry. A null response is logged as ERROR with no data; a response with
	 * errors is logged as ERROR with the first error's code and text joined by " : "; anything
	 * else is logged as INFO success. Logging exceptions are swallowed so they cannot change the
	 * answer.
	 */
	private void  transactionLogger(AutoPayManagementRequestWrapper request , AutopayManagementResponseWrapper response, String billingAccountId){
		try {
			String source = request.getEPWFHeaderInfo() != null ? request.getEPWFHeaderInfo().getMessageSrcSystem() : request.getUserId();
			if (response == null) {
				transactionLogger.log(LoggerOptions.LEVEL.ERROR, LoggerOptions.FORMAT.STRING, LoggerOptions.FORMAT.STRING, source,
						LoggerOptions.SYSTEM.EPWF, LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID, billingAccountId,
						LoggerOptions.TRANSACTION_TYPE.RESPONSE, LoggerOptions.TRANSACTION_API.AUTO_PAY_MANAGEMENT,
						LoggerOptions.TRANSACTION_VALUE.NO_DATA.toString(), LoggerOptions.STATUS.FAILURE,
						LoggerOptions.STATUS_MESSAGE.NO_RESPONSE.toString());
			} else if (!response.getErrorList().isEmpty()) {
				transactionLogger.log(LoggerOptions.LEVEL.ERROR, LoggerOptions.FORMAT.XML, LoggerOptions.FORMAT.JSON, source,
						LoggerOptions.SYSTEM.EPWF, LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID, billingAccountId,
						LoggerOptions.TRANSACTION_TYPE.RESPONSE, LoggerOptions.TRANSACTION_API.AUTO_PAY_MANAGEMENT,
						response.getXml(), LoggerOptions.STATUS.FAILURE,
						response.getErrorList().get(0).getErrorCode() + " : " + response.getErrorList().get(0).getErrorMessage());
			} else {
				transactionLogger.log(LoggerOptions.LEVEL.INFO, LoggerOptions.FORMAT.XML, LoggerOptions.FORMAT.JSON, source,
						LoggerOptions.SYSTEM.EPWF, LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID, billingAccountId,
						LoggerOptions.TRANSACTION_TYPE.RESPONSE, LoggerOptions.TRANSACTION_API.AUTO_PAY_MANAGEMENT,
						response.getXml(), LoggerOptions.STATUS.SUCCESS, "");
			}
		} catch (Exception e) {
			// do not fail when we can't log
		}
	}

}
