/*
 * Handles wallet management requests that open a tokenization or de-tokenization session with the
 * HCDE service, and turns HCDE's answer into a wallet management response XML string. The public
 * entry point first validates the request. It then builds an HCDE session XML from the request and
 * from per source-application and input-channel rules read from PaymentProcessRuleRefCache, posts
 * it to the "session/initiate" service and maps the reply. Validation errors, sub-service errors
 * and unexpected exceptions are reported as failed responses with status F rather than thrown.
 * Responses are also written to an asynchronous JSON transaction log whose own failures are
 * swallowed.
 */
package com.minozo.epwf.processor.walletmgmt;

import com.minozo.epwf.bim.xmlSchema.ErrorListDocument;
import com.minozo.epwf.bim.xmlSchema.StateProvinceDocument;
import com.minozo.epwf.bim.xmlSchema.TransactionStatusDocument;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.HCDEServicesHelper;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.utils.logger.Logger;
import com.minozo.epwf.common.utils.logger.LoggerFactory;
import com.minozo.epwf.common.utils.logger.LoggerOptions;
import com.minozo.epwf.common.validations.PaymentValidationsHelper;
import com.minozo.epwf.events.handlers.EventHandlerHelper;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.PaymentProcessRuleRef;
import com.minozo.epwf.model.WalletRequest;
import com.minozo.epwf.services.cache.ApplicationDefCache;
import com.minozo.epwf.services.cache.PaymentProcessRuleRefCache;
import com.minozo.epwf.services.dao.WalletRequestDao;
import com.minozo.epwf.wrappers.epwf.WalletManagementServiceRequestWrapper;
import com.minozo.epwf.wrappers.epwf.WalletManagementServiceResponseWrapper;
import com.minozo.epwf.wrappers.epwf.common.EPWFHeaderCommonWrapperHelper;
import com.minozo.epwf.wrappers.hcde.HCDEWebServicesHSDWrapper;
import com.minozo.epwf.xmlSchema.EPWFAddressTDocument;
import com.minozo.epwf.xmlSchema.EPWFHeaderInfoDocument;
import com.minozo.epwf.xmlSchema.WalletMgmtSvcRequestDocument;
import com.minozo.hcde.xmlSchema.CUSDocument;
import com.minozo.hcde.xmlSchema.ELTDocument;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlOptions;

/**
 * RA Code for processing Wallet Management Service request for
 * INITIATE_TOKEN_SESSION and INITIATE_DETOKEN_SESSION requestTypes.
 * 
 */
public class HCDInitiateTokenAndDeTokenSessionProcessor {
	/**
	 * Plain diagnostic log, kept apart from the structured transaction log declared next, which
	 * writes JSON asynchronously and is fed by the transactionLogger method and by the request log
	 * written around the HCDE call.
	 */
	private static Log logger = LogFactory.getLog(HCDInitiateTokenAndDeTokenSessionProcessor.class);
	private static final Logger<String> transactionLogger = LoggerFactory.INSTANCE.getInstance(HCDInitiateTokenAndDeTokenSessionProcessor.class,
		    LoggerOptions.FORMAT.JSON, LoggerOptions.MODE.ASYNC);
	/**
	 * Codes placed in failed responses: 10000 for an unexpected exception in the outer handler,
	 * 10001 for a missing SrcApplicationId or InputChannelId, 10003 for an input channel rejected
	 * for the source application, 10002 when calling HCDE fails or its reply cannot be mapped, and
	 * 10012 when de-tokenization is not allowed.
	 */
	private static final String RESPONSE_ERROR_INVALID_XML = "10000";
	private static final String RESPONSE_ERROR_MISSING_REQUIRED_FIELD = "10001";
	private static final String RESPONSE_ERROR_INVALID_REQUIRED_FIELD = "10003";
	private static final String RESPONSE_ERROR_SUB_SERVICE = "10002";
	private static final String RESPONSE_ERROR_DETOKEN_SERVICE_INVALID_SOURCE_APP_CD = "10012";
	private static final String RESPONSE_ERROR_GENERAL_MSG = "Internal EPWF Error, the request was not processed.";
	private static final String RESPONSE_ERROR_SUB_SERVICE_MSG = "Received an Error calling EPWF Sub Service.";
	/**
	 * The rejected source application id and input channel id are appended to this message, joined
	 * by ", ".
	 */
	private static final String RESPONSE_ERROR_MSG_DETOKEN_SERVICE_INVALID_SOURCE_APP_CD = "DeToken Service action not allowed for the combination of the following Source application id and Input channel cd: ";
	/**
	 * Limit sent to HCDE for token sessions when no applied HCDE_DTL_Limit rule text exists for
	 * the source application and channel.
	 */
	private static final String DE_TOKEN_LIMIT = "1";
	PropertyManager propertyManager = PropertyManagerImpl.getInstance();
	/**
	 * RA processes the Wallet Management request, send the request to HCDE rest
	 * service and process the response.
	 * 
	 * @param request
	 * @return WalletManagementServiceResponse XML
	 */
	public String handleInitiateTokenAndDeTokenSessionRequest(WalletManagementServiceRequestWrapper request) {
		
		logger.info("handleInitiateTokenAndDeTokenSessionRequest(+)");
		
		WalletManagementServiceResponseWrapper response = null;
		ErrorListDocument.ErrorList[] el = null;
		String hcdRequest = null;
		String hcdeResponse = null;
		// Stays "UNKNOWN" in the failed response if reading the header's request id throws before
		// it is assigned.
		String requestId = "UNKNOWN";
		HCDEWebServicesHSDWrapper hcderesponseWrapper = null;
		
		
			logger.info("handleInitiateTokenSessionRequest:::::::" + request.getXml());
		
		// Two catch levels decide the error code: an exception while calling HCDE or wrapping its
		// reply gets 10002 from the inner catch, while any other exception, including one from
		// validation, request building or response mapping, reaches the outer catch and gets
		// 10000.
		try {
			// get the request id for the error responses.
			requestId = EPWFHeaderCommonWrapperHelper.getRequestId(request
					.getEPWFHeaderInfo());
			// validate input request, if any of the required field is missing
			// send the failed response
			el = validateRequest(request);
			// validateRequest returns null when every check passes and a one-element array
			// otherwise, because it stops at the first failing check; the length test also covers
			// an empty array.
			if (el != null && el.length > 0) {
				response = createFailedResponseWrapper(requestId, el);
				if (logger.isInfoEnabled()) {
					logger.info(EPWFLogFormatter.logXmlStr(this.getClass().getSimpleName(),
							"EVENT_RESPONSE", response.getXml(), "", ""));
				}
				// Transaction Logging
				transactionLogger("WALLET_MANAGEMENT_RESPONSE", request, response, null);
				return response.getXml();
			}
			

			// Translate the wallet request to HCD request
			hcdRequest = buildHCDInitiateTokenSessionRequest(request);
			// invoke HCDE service
			try {
				
					// A non-numeric HCDE_STV_Value rule makes the build step above throw
					// NumberFormatException, which lies outside this inner try and so ends in the
					// outer catch with code 10000.
					logger.info("hcdRequest:::::::" + hcdRequest);
				
				// Transaction Logging
				try {
					// Failures of this request log are swallowed so that logging can never stop
					// the HCDE call.
					transactionLogger.log(LoggerOptions.LEVEL.DEBUG, LoggerOptions.FORMAT.XML, LoggerOptions.FORMAT.JSON,
							LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.HCDE, LoggerOptions.IDENTIFIER_TYPE.USER_ID,
							request.getUserId(), LoggerOptions.TRANSACTION_TYPE.REQUEST, LoggerOptions.TRANSACTION_API.INITIATE_TOKEN_SESSION,
							hcdRequest, LoggerOptions.STATUS.SUCCESS, "");
				} catch (Exception e) {
				}

				// Posts the session XML to the HCDE "session/initiate" service; a null result is
				// answered with a failed response that has an empty error code, not treated as an
				// exception.
				hcdeResponse = HCDEServicesHelper.invokeHcdeService(
						"session/initiate",
						hcdRequest);
				logger.info("hcdeResponse:::::::" + hcdeResponse);
				if (hcdeResponse == null) {
					response = buildFailedResponse(requestId, "", "Null Response from HCD");
					if (logger.isInfoEnabled()) {
						logger.info(EPWFLogFormatter.logXmlStr(this.getClass().getSimpleName(),
								"EVENT_RESPONSE", response.getXml(), "", ""));
					}
					// Transaction Logging
					transactionLogger("WALLET_MANAGEMENT_RESPONSE", request, response, null);
					return response.getXml();
				}

				// Parsing the reply happens inside the inner try, so an unparseable reply is
				// reported as sub-service error 10002; the parsed reply is then logged as an HCDE
				// response before mapping.
				hcderesponseWrapper = new HCDEWebServicesHSDWrapper(
						hcdeResponse);
				// Transaction Logging
				transactionLogger("HCDE_TOKENIZATION_RESPONSE", request, null, hcderesponseWrapper);
				
			} catch (Exception ex) {
				logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(ex));
				response = buildFailedResponse(requestId,
						RESPONSE_ERROR_SUB_SERVICE,
						RESPONSE_ERROR_SUB_SERVICE_MSG);
				// Transaction Logging
				transactionLogger("WALLET_MANAGEMENT_RESPONSE", request, response, null);
				return response.getXml();
			}

			// build and return the wallet mgmt service response
			response = buildWalletMgmtServiceResponse(request,
					hcderesponseWrapper);
			// Null means HCDE did not return status S and sent no error list to copy; that case
			// becomes a generic 10002 error. When HCDE did send errors, the builder returns a
			// failed response carrying them, and the normal exit below handles it.
			if (response == null) {
				response = buildFailedResponse(requestId,
						RESPONSE_ERROR_SUB_SERVICE,
						RESPONSE_ERROR_SUB_SERVICE_MSG);
				if (logger.isInfoEnabled()) {
					logger.info(EPWFLogFormatter.logXmlStr(this.getClass().getSimpleName(),
							"EVENT_RESPONSE", response.getXml(), "", ""));
				}
				// Transaction Logging
				transactionLogger("WALLET_MANAGEMENT_RESPONSE", request, response, null);
				return response.getXml();
			}
		

		} catch (Exception e) {
			// Raises alarm 6053 and answers with code 10000 and the general message, whatever the
			// exception was.
			AlarmLogger.sendMessage("6053");		
			logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));

			response = buildFailedResponse(requestId,
					RESPONSE_ERROR_INVALID_XML,
					RESPONSE_ERROR_GENERAL_MSG);
			// Transaction Logging
			transactionLogger("WALLET_MANAGEMENT_RESPONSE", request, response, null);
			return response.getXml();

		}

		// Reached with either a success response or a failed response that carries HCDE's own
		// errors; both are logged the same way.
		if (logger.isInfoEnabled()) {
			logger.info(EPWFLogFormatter.logXmlStr(this.getClass().getSimpleName(),
					"EVENT_RESPONSE", response.getXml(), "", ""));
		}
		// Transaction Logging
		transactionLogger("WALLET_MANAGEMENT_RESPONSE", request, response, null);
		logger.info("handleInitiateTokenAndDeTokenSessionRequest(-)");
		return response.getXml();
	}

	/**
	 * Validate the input request, if any of the required field is missing send
	 * the failed response.
	 * 
	 * @param request
	 * @return errorArrayList if any error occurs.
	 * @throws Exception
	 */
	private ErrorListDocument.ErrorList[] validateRequest(
			WalletManagementServiceRequestWrapper request) throws Exception {
		logger.info("validateRequest(+)");
		// Checks run in a fixed order and each failure returns at once, so a returned array holds
		// exactly one error; later checks assume the earlier ones passed.
		ArrayList<ErrorListDocument.ErrorList> errorArrayList = new ArrayList<ErrorListDocument.ErrorList>();
		ErrorListDocument.ErrorList errorList = null;
		// Checking for messageSrcSystem value from header info
		if (request.getEPWFHeaderInfo().getMessageSrcSystem() == null
				|| request.getEPWFHeaderInfo().getMessageSrcSystem().equalsIgnoreCase("")) {
			errorList = EventHandlerHelper.buildErrorList(
					"90000",
					"EPWF AUTHORIZATION ERROR. INVALID MESSAGE SOURCE SYSTEM CODE");
			errorArrayList.add(errorList);
			return errorArrayList.toArray(new ErrorListDocument.ErrorList[0]);
		}
		String msgSourceSystem = request.getEPWFHeaderInfo().getMessageSrcSystem();

		// Source System Code check
		if (ApplicationDefCache.getInstance().getApplicationDef(
				msgSourceSystem) == null) {
			errorList = EventHandlerHelper.buildErrorList(
					"90000",
					"EPWF AUTHORIZATION ERROR. INVALID MESSAGE SOURCE SYSTEM CODE");
			errorArrayList.add(errorList);
			return errorArrayList.toArray(new ErrorListDocument.ErrorList[0]);

		}

		// SrcApplicationId validation
		if (MiscUtils.isStringNullOrEmpty(request.getSrcApplicationId())) {
			errorList = EventHandlerHelper.buildErrorList(
					RESPONSE_ERROR_MISSING_REQUIRED_FIELD,
					"Missing SrcApplicationId field");
			errorArrayList.add(errorList);
			return errorArrayList.toArray(new ErrorListDocument.ErrorList[0]);
		}

		// InputChannelId validation
		if (MiscUtils.isStringNullOrEmpty(request.getInputChannelId())) {
			errorList = EventHandlerHelper.buildErrorList(
					RESPONSE_ERROR_MISSING_REQUIRED_FIELD,
					"Missing InputChannelId field");
			errorArrayList.add(errorList);
			return errorArrayList.toArray(new ErrorListDocument.ErrorList[0]);
		} else if ((PaymentValidationsHelper.validateInputChannelId(
				request.getInputChannelId(), request.getSrcApplicationId())) != null) {
			errorList = EventHandlerHelper.buildErrorList(
					RESPONSE_ERROR_INVALID_REQUIRED_FIELD,
					"Invalid InputChannelId field");
			errorArrayList.add(errorList);
			return errorArrayList.toArray(new ErrorListDocument.ErrorList[0]);
		}

		// checking if DeTokenSession service action is allowed for the
		// combination of Source application code and input channel code.
		if (EPWFReferenceDataConstants.REQUEST_TYPE.InitiateDeTokenSession
				.name().equalsIgnoreCase(request.getRequestType().toString())) {
			if (!isIndicatorRequired(request.getSrcApplicationId(), request.getInputChannelId(),
					"HCDE_Allow_DeToken")) {
				errorList = EventHandlerHelper.buildErrorList(
						RESPONSE_ERROR_DETOKEN_SERVICE_INVALID_SOURCE_APP_CD,
						RESPONSE_ERROR_MSG_DETOKEN_SERVICE_INVALID_SOURCE_APP_CD
						+ request.getSrcApplicationId()
						+ ", " + request.getInputChannelId());
				errorArrayList.add(errorList);
				return errorArrayList.toArray(new ErrorListDocument.ErrorList[0]);
			}
		}
		
		
		
		logger.info("validateRequest(-)");
		return null;
	}

	/**
	 * Builds HcdeRequest XML using WalletManagementServiceRequest.
	 * 
	 * @param request
	 * @return hcdRequest
	 */
	private String buildHCDInitiateTokenSessionRequest(
			WalletManagementServiceRequestWrapper request) {
		logger.info("buildHCDInitiateTokenSessionRequest(+)");
		// Fields common to all request types are set first: the input channel as session source,
		// the user id, and the header's request id as the HCDE transaction id.
		HCDEWebServicesHSDWrapper hcdeWrapper = new HCDEWebServicesHSDWrapper();
		// setting the request data
		hcdeWrapper.setSessionRequestedSource(request.getInputChannelId());
		hcdeWrapper.setSessioRequestedUser(request.getUserId());
		hcdeWrapper.setSessionRequestorTransactionID(request
				.getEPWFHeaderInfo().getRequestId());

		if (request.getRequestType() != null) {
			hcdeWrapper.setSessionServiceType(request.getRequestType().toString());
		}
		
		// Token sessions get display indicators, accepted payment methods, button labels, customer
		// details and a detoken limit. De-token sessions only carry the request's token id, and
		// any other request type gets just the common fields, the timeout and the session URLs.
		if (request.getRequestType().toString().equalsIgnoreCase(EPWFReferenceDataConstants.REQUEST_TYPE.InitiateTokenSession.name())) {				
			
			
		// Each display indicator is Y only when its rule exists for this source application and
		// channel with applied indicator Y, and N otherwise, so a missing rule switches the field
		// off.
		if (isIndicatorRequired(request.getSrcApplicationId(),
				request.getInputChannelId(), "HCDE_Display_ZIP")) {
			hcdeWrapper.setZipRequiredIndicator("Y");
		} else {
			hcdeWrapper.setZipRequiredIndicator("N");
		}
		if (isIndicatorRequired(request.getSrcApplicationId(),
				request.getInputChannelId(), "HCDE_Display_ADI")) {
			hcdeWrapper.setAddressRequiredIndicator("Y");
		} else {
			hcdeWrapper.setAddressRequiredIndicator("N");
		}
		if (isIndicatorRequired(request.getSrcApplicationId(),
				request.getInputChannelId(), "HCDE_Display_CVI")) {
			hcdeWrapper.setCVVRequiredIndicator("Y");
		} else {
			hcdeWrapper.setCVVRequiredIndicator("N");
		}
		if (isIndicatorRequired(request.getSrcApplicationId(),
				request.getInputChannelId(), "HCDE_Display_CNI")) {
			hcdeWrapper.setCustomerNameRrequiredIndicator("Y");
		} else {
			hcdeWrapper.setCustomerNameRrequiredIndicator("N");
		}
		// If no HCDE_APM_Values map exists, VISA is sent as the default. If the map exists but is
		// empty, the field is left unset. Otherwise CARD values come first and ACH values are
		// appended after a comma, so CARD "VISA,MC" with ACH "ACH" gives "VISA,MC,ACH", and either
		// one alone is sent as it is.
		if(HCDEServicesHelper.getHCDEAPMValues(request.getSrcApplicationId(),
				request.getInputChannelId(), "HCDE_APM_Values") != null) {
			
			HashMap<String, String> apmValsMap = HCDEServicesHelper.getHCDEAPMValues(request.getSrcApplicationId(),
					request.getInputChannelId(), "HCDE_APM_Values");
			if(apmValsMap != null && apmValsMap.size() > 0) {
				String cardVals = apmValsMap.get(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD.name());
				String achVals = apmValsMap.get(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ACH.name());
				String apmValues = null;
				if(!MiscUtils.isStringNullOrEmpty(cardVals)) {
					apmValues = cardVals;
				}
				
				if(MiscUtils.isStringNullOrEmpty(apmValues)) {
					if(!MiscUtils.isStringNullOrEmpty(achVals)) {
						apmValues = achVals;
					}
					
				} else {
					if(!MiscUtils.isStringNullOrEmpty(achVals)) {
						apmValues = apmValues + "," + achVals;
					}
				}
				
				// When both the CARD and the ACH entries are empty, null is passed here.
				hcdeWrapper.setAllowedAcceptedPpaymentMethods(apmValues);
			}
			
		} else {
			hcdeWrapper.setAllowedAcceptedPpaymentMethods(EPWFReferenceDataConstants.CARD_TYPE_CD.VISA.toString());
		}
		


		// Labels are set only when the rule text splits on the pipe into exactly two parts, as
		// "Pay|Back" does; "Pay" alone or "Pay|Back|Help" sets neither label.
		if (getRuleTxtValues(request.getSrcApplicationId(),
				request.getInputChannelId(), "HCDE_Button_Labels") != null) {
			String hcdLabels ;
			hcdLabels = getRuleTxtValues(request.getSrcApplicationId(),
					request.getInputChannelId(), "HCDE_Button_Labels");
			// labels are configured as "confirm|cancel"
			String Lable[] = hcdLabels.split("\\|");
			if (Lable.length == 2) {
				hcdeWrapper.setConfirmationLabelName(Lable[0]);
				hcdeWrapper.setCancelLabelName(Lable[1]);
			}

		}
		
	
		
		WalletMgmtSvcRequestDocument walletDoc = request.getRequestDocument();
		// The customer record is always attached to the session request, and it stays empty when
		// the request has no name and no address fields.
		CUSDocument.CUS address = CUSDocument.CUS.Factory.newInstance();
		if (!MiscUtils.isStringNullOrEmpty(request.getCustomerName())) {
			address.setCNM(request.getCustomerName());
		}

		if (WalletManagementServiceRequestWrapper.getEPWFAddressTList(request.getRequestDocument()) != null) {
			List<EPWFAddressTDocument.EPWFAddressT> addressList = WalletManagementServiceRequestWrapper.getEPWFAddressTList(walletDoc);
			// Each field is copied only when non-empty, and each address overwrites what an
			// earlier one set, so with several addresses the last non-empty value of each field
			// wins and fields can come from different entries. Postal codes lose their hyphens, so
			// "12345-6789" becomes "123456789".
			for (EPWFAddressTDocument.EPWFAddressT addressXSD : addressList) {
				if (!MiscUtils.isStringNullOrEmpty(addressXSD.getCity())) {
					address.setCIT(MiscUtils.getNotNullString(addressXSD.getCity()));
				}
				if (!MiscUtils.isStringNullOrEmpty(addressXSD.getPostalCode())) {
					address.setZIP(addressXSD.getPostalCode().replaceAll("-", ""));
				}
				if (addressXSD.getStateProvince() != null) {
					address.setSTA(addressXSD.getStateProvince().toString());
				}
				if (!MiscUtils.isStringNullOrEmpty(addressXSD.getStreetAddress1())) {
					address.setAD1(addressXSD.getStreetAddress1());
				}
				if (!MiscUtils.isStringNullOrEmpty(addressXSD.getStreetAddress2())) {
					address.setAD2(addressXSD.getStreetAddress2());
				}
			}

			
		}
		hcdeWrapper.setCustomerDetails(address);
		
		
			// The limit is the HCDE_DTL_Limit rule text when that rule is applied; otherwise the
			// default "1" is used.
			if(getRuleTxtValues(request.getSrcApplicationId(), request.getInputChannelId(),
							"HCDE_DTL_Limit") != null){
				hcdeWrapper.setDeTokenLimit(getRuleTxtValues(request.getSrcApplicationId(), request.getInputChannelId(),
						"HCDE_DTL_Limit"));
			}
			else{
				hcdeWrapper.setDeTokenLimit(DE_TOKEN_LIMIT);
			}
		}
			
		else if (request.getRequestType().toString().equalsIgnoreCase(EPWFReferenceDataConstants.REQUEST_TYPE.InitiateDeTokenSession.name())) {
			       hcdeWrapper.setTokenId(request.getTokenId());
		}
		// session timeout is configured in minutes, HCDE expects seconds
		if (getRuleTxtValues(request.getSrcApplicationId(),	request.getInputChannelId(), "HCDE_STV_Value") != null) {
			// The rule text must be a whole number; "15" becomes 900. Without an applied
			// HCDE_STV_Value rule, no timeout is sent.
			Long minVal = Long.valueOf(getRuleTxtValues(request.getSrcApplicationId(), request.getInputChannelId(),
				"HCDE_STV_Value"));
			Long stvValue = minVal * 60;
			hcdeWrapper.setSessionTimeoutValue(String.valueOf(stvValue));
		}
			
		
		// Stylesheet and notification URLs are read only when the request has a session detail
		// element, and each one is sent only when non-empty.
		if(request.getSessionDetail() != null){
			if (!MiscUtils.isStringNullOrEmpty(request.getStyleSheetURL())) {
				hcdeWrapper.setStylesheetURL(request.getStyleSheetURL());
			}
			if (!MiscUtils.isStringNullOrEmpty(request.getSuccessNotificationURL())) {
				hcdeWrapper.setSuccessNotificationURL(request.getSuccessNotificationURL());
			}
			if (!MiscUtils.isStringNullOrEmpty(request.getFailureNotificationURL())) {
				hcdeWrapper.setFailureNotificationURL(request.getFailureNotificationURL());
			}
			if (!MiscUtils.isStringNullOrEmpty(request.getCancelNotificationURL())) {
				hcdeWrapper.setCancelNotificationURL(request.getCancelNotificationURL());
			}
		
		}
		XmlOptions options = hcdeWrapper.getXmlOptions();
		options.setUseDefaultNamespace();

		logger.info("buildHCDInitiateTokenSessionRequest(-)");
		return hcdeWrapper.getXml();
	}

	/** Builds WalletManagementServiceResponse using HCDEWebServicesHSDWrapper.
	 * 
	 * @param reqWrapper
	 * @param hcdeResponseWrapper
	 * @return WalletManagementServiceResponse.
	 */
	private WalletManagementServiceResponseWrapper buildWalletMgmtServiceResponse(
			WalletManagementServiceRequestWrapper reqWrapper,
			HCDEWebServicesHSDWrapper hcdeResponseWrapper) throws Exception {
		logger.info("buildWalletMgmtServiceResponse(+)");
		WalletManagementServiceResponseWrapper responseWrapper = new WalletManagementServiceResponseWrapper();
		// HCDE status code S, in any case, means success; any other value, including null, takes
		// the failure branch, which discards the wrapper created above.
		if ("S".equalsIgnoreCase(hcdeResponseWrapper.getResponseStatusCode())) {
			EPWFHeaderInfoDocument.EPWFHeaderInfo header = EPWFHeaderInfoDocument.EPWFHeaderInfo.Factory
					.newInstance();
			// The success header names EPWF as source and reuses the caller's request id with the
			// current time, matching the header layout of the failed responses.
			header.setMessageSrcSystem("EPWF");
			header.setRequestId(EPWFHeaderCommonWrapperHelper
					.getRequestId(reqWrapper.getEPWFHeaderInfo()));
			header.setSendTimeStamp(Calendar.getInstance());
			responseWrapper.setEPWFHeaderInfo(header);
			responseWrapper.setTransactionStatus(TransactionStatusDocument.TransactionStatus.S);
			// Billing account, billing application, customer type, region and request type are
			// echoed from the request only when present.
			if (!MiscUtils.isStringNullOrEmpty(reqWrapper.getBillingAccountId())) {
				responseWrapper.setBillingAccounttId(reqWrapper.getBillingAccountId());
			}
			
			if (reqWrapper.getBillingApplicationId() != null) {
				responseWrapper.setBillingApplicationId(reqWrapper.getBillingApplicationId());
			}
			
			if (reqWrapper.getCustomerType() != null) {
				responseWrapper.setCustomerType(reqWrapper.getCustomerType());
			}
			
			if (reqWrapper.getBillingAcctRegion() != null) {
				responseWrapper.setBillingAcctRegion(reqWrapper.getBillingAcctRegion());
			}
			
			if (reqWrapper.getRequestType() != null) {
				responseWrapper.setRequestType(reqWrapper.getRequestType());
			}
			WalletMgmtSvcRequestDocument walletDoc = reqWrapper.getRequestDocument();
			// Only the first request address is echoed, rebuilt with hyphens removed from the
			// postal code and the state re-parsed into the response's state enum. An empty address
			// list still sets an empty list on the response.
			if (WalletManagementServiceRequestWrapper.getEPWFAddressTList(reqWrapper.getRequestDocument()) != null) {
				List<EPWFAddressTDocument.EPWFAddressT> addressList = WalletManagementServiceRequestWrapper.getEPWFAddressTList(walletDoc);
					List<EPWFAddressTDocument.EPWFAddressT>  customerAddressList = new ArrayList<EPWFAddressTDocument.EPWFAddressT>();
					EPWFAddressTDocument.EPWFAddressT addressXSD = null;
					if (addressList.size() > 0) {
					  addressXSD = addressList.get(0);
					}
					if (addressXSD != null) {
						EPWFAddressTDocument.EPWFAddressT address= EPWFAddressTDocument.EPWFAddressT.Factory.newInstance();
						if (!MiscUtils.isStringNullOrEmpty(addressXSD.getCity())) {
							address.setCity(MiscUtils.getNotNullString(addressXSD.getCity()));
						}
						if (!MiscUtils.isStringNullOrEmpty(addressXSD.getPostalCode())) {
							address.setPostalCode(addressXSD.getPostalCode().replaceAll("-", ""));
						}
						if (addressXSD.getStateProvince() != null) {
							address.setStateProvince(StateProvinceDocument.StateProvince.Enum.forString(addressXSD.getStateProvince().toString()));
						}
						if (!MiscUtils.isStringNullOrEmpty(addressXSD.getStreetAddress1())) {
							address.setStreetAddress1(addressXSD.getStreetAddress1());
						}
						if (!MiscUtils.isStringNullOrEmpty(addressXSD.getStreetAddress2())) {
							address.setStreetAddress2(addressXSD.getStreetAddress2());
						}
						//add the address(only one address will be send in response) to the customerAddressList
						customerAddressList.add(address);
					  }
						//setting the address to responseWrapper
						responseWrapper.setEPWFAdressT(customerAddressList);	
					  }
			
			if (!MiscUtils.isStringNullOrEmpty(reqWrapper.getCustomerName())) {
				responseWrapper.setCustomerName(reqWrapper.getCustomerName());
			}
			// The token id and session URL are echoed only when present, while the HCDE session id
			// is always placed in the wallet session detail.
			if (!MiscUtils.isStringNullOrEmpty(reqWrapper.getTokenId())) {
				responseWrapper.setTokenId(reqWrapper.getTokenId());
			}
			if (hcdeResponseWrapper.getSessionURL() != null) {
				responseWrapper.setSessionURL(hcdeResponseWrapper.getSessionURL());
			}
			responseWrapper.getWalletSessionDetail().setSessionId(hcdeResponseWrapper.getSessionID());
		}
		else {
			// Returns null unless HCDE sent at least one error. Otherwise each ERC and ERM pair
			// becomes an error entry in the same order, and a failed response with the caller's
			// request id carries them.
			responseWrapper = null;
			if (hcdeResponseWrapper != null && hcdeResponseWrapper.getErrorListAsArray() != null && hcdeResponseWrapper.getErrorListAsArray().length > 0) {
				ELTDocument.ELT[] errorListArray = hcdeResponseWrapper.getErrorListAsArray();
				ErrorListDocument.ErrorList[] errorArrayList = null;
				if (errorListArray != null) {
					errorArrayList = new ErrorListDocument.ErrorList[errorListArray.length];
					for (int i = 0; i < errorListArray.length; i++) {
						ErrorListDocument.ErrorList eList = EventHandlerHelper.buildErrorList(
								errorListArray[i].getERC(), errorListArray[i].getERM());
						errorArrayList[i] = eList;
					}
				}
				responseWrapper = createFailedResponseWrapper(EPWFHeaderCommonWrapperHelper
						.getRequestId(reqWrapper.getEPWFHeaderInfo()),
						errorArrayList);
			}

			
		}
		
		logger.info("buildWalletMgmtServiceResponse(+)");
		return responseWrapper;
	}
	
	/** Creates  a WalletRequest Record using WalletManagementServiceRequestWrapper.
	 * 
	 * @param request
	 * @param hcderesponseWrapper
	 * @return WalletRequest
	 */
	private WalletRequest createWalletRequestRecord(WalletManagementServiceRequestWrapper request,
			HCDEWebServicesHSDWrapper hcderesponseWrapper) throws Exception{
		WalletRequest walletRequest = null;	   
	    try{
	    	walletRequest = new WalletRequest();
	    	WalletRequestDao walletRequestDao = (WalletRequestDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.WalletRequestDao");
		if (request.getRequestType() != null) {
			walletRequest.setSvcActionCd(request.getRequestType().toString());
		}
	    if (!MiscUtils.isStringNullOrEmpty(request.getBillingAccountId())) {
			walletRequest.setBillingApplAcctId(request.getBillingAccountId());
		}
		if (request.getBillingApplicationId() != null) {
			walletRequest.setBillingApplCd(request.getBillingApplicationId().toString());
		}
		
		if (request.getBillingAcctRegion()!= null) {
			walletRequest.setRegionCd(request.getBillingAcctRegion().toString());
		}
		if (request.getCustomerType() != null) {
			walletRequest.setCustTypeCd(request.getCustomerType().toString());
		}
		if (!MiscUtils.isStringNullOrEmpty(request.getSrcSystemRefNumber())) {
			walletRequest.setSrcSystemRefId(request.getSrcSystemRefNumber());
		}
	   
	    if(!MiscUtils.isStringNullOrEmpty(request.getEPWFHeaderInfo().getMessageSrcSystem())){
	    	walletRequest.setSrcApplCd(request.getEPWFHeaderInfo().getMessageSrcSystem());
	    }
	    
	    AuditingFields auditFields = new AuditingFields();
		auditFields.setCreatedBy("EPWF_APP");
		auditFields.setCreationDate((new Timestamp(
			    (new Date()).getTime())));
		auditFields.setLastUpdatedBy("EPWF_APP");
		auditFields.setLastUpdateDate((new Timestamp(
			    (new Date()).getTime())));
		walletRequest.setAuditFields(auditFields);
			
	    walletRequest =  walletRequestDao.createEntity(walletRequest);
	     	    
	    }catch(Exception e){
	    	logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));		
		 	throw new Exception("Exception Caught in createWalletRequestRecord method"+e);
	    }
		return walletRequest;
	}	
	
	
	
	/**
	 * Creates Failed WalletMgmtServiceResponse using errorList
	 * 
	 * @param requestId
	 * @param errorList
	 * @return WalletManagementServiceResponse
	 */
	private WalletManagementServiceResponseWrapper createFailedResponseWrapper(
			String requestId, ErrorListDocument.ErrorList[] errorList) {
		// Failed responses use message source EPWF, the given request id, the current time and
		// status F; the error array is passed through as given.
		logger.info("createFailedResponseWrapper(+)");
		WalletManagementServiceResponseWrapper responseWrapper = new WalletManagementServiceResponseWrapper();
		EPWFHeaderInfoDocument.EPWFHeaderInfo header = EPWFHeaderInfoDocument.EPWFHeaderInfo.Factory
				.newInstance();
		header.setMessageSrcSystem("EPWF");
		header.setRequestId(requestId);
		header.setSendTimeStamp(Calendar.getInstance());
		responseWrapper.setEPWFHeaderInfo(header);
		responseWrapper
				.setTransactionStatus(TransactionStatusDocument.TransactionStatus.F);
		responseWrapper.setErrorList(errorList);
		logger.info("createFailedResponseWrapper(-)");
		return responseWrapper;
	}

	/**
	 * Builds failed WalletMgmtServiceResponse
	 * 
	 * @param requestId
	 * @param errorCode
	 * @param errorMsg
	 * @return WalletManagementServiceResponse
	 */
	private WalletManagementServiceResponseWrapper buildFailedResponse(
			String requestId, String errorCode, String errorMsg) {
		logger.info("buildFailedResponse(+)");
		// Wraps one code and message into a one-element array for createFailedResponseWrapper; the
		// path for a null HCDE reply passes an empty code here.
		ErrorListDocument.ErrorList eList = EventHandlerHelper.buildErrorList(errorCode, errorMsg);
		ArrayList<ErrorListDocument.ErrorList> errorArrayList = new ArrayList<ErrorListDocument.ErrorList>();
		errorArrayList.add(eList);
		WalletManagementServiceResponseWrapper response = createFailedResponseWrapper(
				requestId, errorArrayList
				.toArray(new ErrorListDocument.ErrorList[0]));
		logger.info("buildFailedResponse(-)");
		return response;
	}
	
	/**
	 * checking if the rule indicator is Y for the combination
	 * of Source application code and input channel code.
	 * 
	 * @param sourceApplicationCd
	 * @param inputChannelCd
	 * @param constant for the key.
	 * @return true if the rule is applied
	 */
	private boolean isIndicatorRequired(String sourceApplicationCd, String inputChannelCd, String constant) {
		// Rules are looked up by a key built from input channel, source application and rule name,
		// in that order; a null source application or channel yields no key and therefore false.
		String key = null;
		if (sourceApplicationCd != null && inputChannelCd != null) {
			key = PaymentProcessRuleRefCache.getInstance().buildKey(inputChannelCd, sourceApplicationCd, constant);
		}
		if (key != null && PaymentProcessRuleRefCache.getInstance().getPaymentProcRule(key) != null) {
			PaymentProcessRuleRef paymentProcessRuleRef = PaymentProcessRuleRefCache.getInstance().getPaymentProcRule(key);
			// Only an applied indicator of Y, in any case, counts; a rule with any other value is
			// treated like a missing one.
			if ("Y".equalsIgnoreCase(paymentProcessRuleRef.getRuleAppliedInd())) {
				return true;
			}
		}
		return false;
	}
		
	
	/**
	 * To Get the rule text values
	 * 
	 * @param sourceApplicationCd
	 * @param inputChannelCd
	 * @param constant for the key.
	 * @return rule text, or null if the rule is not applied
	 */
	private String getRuleTxtValues(String sourceApplicationCd, String inputChannelCd, String constant) {
		// Uses the same lookup as isIndicatorRequired but returns the rule text, so null covers a
		// missing code, a missing rule and a rule that is not applied, and callers treat all three
		// as not configured.
		String key = null;
		String ruleTxtValues = null;
		if (sourceApplicationCd != null && inputChannelCd != null) {
			key = PaymentProcessRuleRefCache.getInstance().buildKey(inputChannelCd, sourceApplicationCd, constant);
		}
		if (key != null && PaymentProcessRuleRefCache.getInstance().getPaymentProcRule(key) != null) {
			PaymentProcessRuleRef paymentProcessRuleRef = PaymentProcessRuleRefCache.getInstance().getPaymentProcRule(key);
			if ("Y".equalsIgnoreCase(paymentProcessRuleRef.getRuleAppliedInd())) {
				ruleTxtValues = paymentProcessRuleRef.getRuleTxt();
			}
		}
		return ruleTxtValues;
	}

	/**
	 * 
	 * @param actualResponse
	 * @param request
	 * @param walletResponse
	 * @param hcderesponseWrapper
	 */
	private void transactionLogger(String actualResponse, WalletManagementServiceRequestWrapper request,
			WalletManagementServiceResponseWrapper walletResponse, HCDEWebServicesHSDWrapper hcderesponseWrapper) {

		// Exceptions thrown while logging are swallowed, so logging cannot change the response
		// that the caller returns.
		try {
			// The label selects what is logged: wallet responses or the parsed HCDE reply; any
			// other label logs nothing.
			if ("WALLET_MANAGEMENT_RESPONSE".equalsIgnoreCase(actualResponse)) {
				if (walletResponse != null) {
					// A response with at least one error entry is logged at ERROR with the first
					// error's code and message, for example "10001 : Missing SrcApplicationId
					// field". Otherwise status S logs INFO success, and any other status logs
					// ERROR with no message.
					if (walletResponse.getResponse() != null && walletResponse.getResponse().getErrorListList() != null && !walletResponse.getResponse().getErrorListList().isEmpty()
							&& walletResponse.getResponse().getErrorListList().get(0) != null) {
						// Wallet response entries name the request's SrcApplicationId as source
						// system and EPWF as target, whereas the HCDE entries below name EPWF as
						// source and HCDE as target.
						transactionLogger.log(LoggerOptions.LEVEL.ERROR, LoggerOptions.FORMAT.XML, LoggerOptions.FORMAT.JSON, request.getSrcApplicationId(),
								LoggerOptions.SYSTEM.EPWF, LoggerOptions.IDENTIFIER_TYPE.USER_ID, request.getUserId(), LoggerOptions.TRANSACTION_TYPE.RESPONSE,
								LoggerOptions.TRANSACTION_API.WALLET_MANAGEMENT, walletResponse.getXml(), LoggerOptions.STATUS.FAILURE, walletResponse.getResponse().getErrorListList()
										.get(0).getErrorCode()
										+ " : " + walletResponse.getResponse().getErrorListList().get(0).getErrorMessage());
					} else if (walletResponse.getTransactionStatus() != null && "S".equalsIgnoreCase(walletResponse
							.getTransactionStatus().toString())) {
						transactionLogger.log(LoggerOptions.LEVEL.INFO, LoggerOptions.FORMAT.XML, LoggerOptions.FORMAT.JSON, request.getSrcApplicationId(),
								LoggerOptions.SYSTEM.EPWF, LoggerOptions.IDENTIFIER_TYPE.USER_ID, request.getUserId(), LoggerOptions.TRANSACTION_TYPE.RESPONSE,
								LoggerOptions.TRANSACTION_API.WALLET_MANAGEMENT, walletResponse.getXml(), LoggerOptions.STATUS.SUCCESS, "");
					} else {
						transactionLogger.log(LoggerOptions.LEVEL.ERROR, LoggerOptions.FORMAT.XML, LoggerOptions.FORMAT.JSON, request.getSrcApplicationId(),
								LoggerOptions.SYSTEM.EPWF, LoggerOptions.IDENTIFIER_TYPE.USER_ID, request.getUserId(), LoggerOptions.TRANSACTION_TYPE.RESPONSE,
								LoggerOptions.TRANSACTION_API.WALLET_MANAGEMENT, walletResponse.getXml(), LoggerOptions.STATUS.FAILURE, "");
					}
				} else {
					// A null response is logged as NO_DATA with the NO_RESPONSE message instead of
					// XML.
					transactionLogger.log(LoggerOptions.LEVEL.ERROR, LoggerOptions.FORMAT.STRING, LoggerOptions.FORMAT.STRING, request.getSrcApplicationId(),
							LoggerOptions.SYSTEM.EPWF, LoggerOptions.IDENTIFIER_TYPE.USER_ID, request.getUserId(), LoggerOptions.TRANSACTION_TYPE.RESPONSE,
							LoggerOptions.TRANSACTION_API.WALLET_MANAGEMENT, LoggerOptions.TRANSACTION_VALUE.NO_DATA.toString(), LoggerOptions.STATUS.FAILURE,
							LoggerOptions.STATUS_MESSAGE.NO_RESPONSE.toString());
				}
			} else if ("HCDE_TOKENIZATION_RESPONSE".equalsIgnoreCase(actualResponse)) {
				if (hcderesponseWrapper != null) {
					// An HCDE reply with a session id counts as success; otherwise the first HCDE
					// error, if any, is logged at WARN as "ERC : ERM", and a reply with neither is
					// logged as a plain failure.
					if (hcderesponseWrapper.getSessionID() != null) {
						transactionLogger.log(LoggerOptions.LEVEL.DEBUG, LoggerOptions.FORMAT.XML, LoggerOptions.FORMAT.JSON, LoggerOptions.SYSTEM.EPWF.toString(),
								LoggerOptions.SYSTEM.HCDE, LoggerOptions.IDENTIFIER_TYPE.USER_ID, request.getUserId(), LoggerOptions.TRANSACTION_TYPE.RESPONSE,
								LoggerOptions.TRANSACTION_API.INITIATE_TOKEN_SESSION, hcderesponseWrapper.getXml(), LoggerOptions.STATUS.SUCCESS, "");

					} else if (hcderesponseWrapper.getErrorListAsArray() != null && hcderesponseWrapper.getErrorListAsArray().length > 0 && hcderesponseWrapper.getErrorListAsArray()[0] != null) {

						transactionLogger.log(LoggerOptions.LEVEL.WARN, LoggerOptions.FORMAT.XML, LoggerOptions.FORMAT.JSON, LoggerOptions.SYSTEM.EPWF.toString(),
								LoggerOptions.SYSTEM.HCDE, LoggerOptions.IDENTIFIER_TYPE.USER_ID, request.getUserId(), LoggerOptions.TRANSACTION_TYPE.RESPONSE,
								LoggerOptions.TRANSACTION_API.INITIATE_TOKEN_SESSION, hcderesponseWrapper.getXml(), LoggerOptions.STATUS.FAILURE, hcderesponseWrapper.getErrorListAsArray()[0]
										.getERC()
										+ " : " + hcderesponseWrapper.getErrorListAsArray()[0].getERM());

					} else {
						transactionLogger.log(LoggerOptions.LEVEL.WARN, LoggerOptions.FORMAT.XML, LoggerOptions.FORMAT.JSON, LoggerOptions.SYSTEM.EPWF.toString(),
								LoggerOptions.SYSTEM.HCDE, LoggerOptions.IDENTIFIER_TYPE.USER_ID, request.getUserId(), LoggerOptions.TRANSACTION_TYPE.RESPONSE,
								LoggerOptions.TRANSACTION_API.INITIATE_TOKEN_SESSION, hcderesponseWrapper.getXml(), LoggerOptions.STATUS.FAILURE, "");

					}
				} else {
					transactionLogger.log(LoggerOptions.LEVEL.WARN, LoggerOptions.FORMAT.STRING, LoggerOptions.FORMAT.STRING, LoggerOptions.SYSTEM.EPWF.toString(),
							LoggerOptions.SYSTEM.HCDE, LoggerOptions.IDENTIFIER_TYPE.USER_ID, request.getUserId(), LoggerOptions.TRANSACTION_TYPE.RESPONSE,
							LoggerOptions.TRANSACTION_API.INITIATE_TOKEN_SESSION, LoggerOptions.TRANSACTION_VALUE.NO_DATA.toString(), LoggerOptions.STATUS.FAILURE,
							LoggerOptions.STATUS_MESSAGE.NO_RESPONSE.toString());

				}
			}

		} catch (Exception e) {
		}

	}

}
