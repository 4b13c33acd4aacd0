/*
 * Builds an XML session-initiation request for the HCDE system from a wallet management request,
 * posts it to HCDE's session/initiate service and returns the raw response text. process() checks
 * its inputs, calls buildHCDEInitWalletSessionRequest() to fill an HCDEWebServicesHSDWrapper from
 * the request, reference caches and rule tables, and addNameSpaceToRequestXML() turns that wrapper
 * into XML. The outgoing request and the incoming response are each recorded through the shared
 * static transaction logger. The response goes through the private transactionLogger() method,
 * which picks success or failure by whether HCDE returned a session ID.
 */
package com.minozo.epwf.processor.walletmgmt;

import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.PAYMENT_METHOD_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.REQUEST_TYPE;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.WALLET_TYPE;
import com.minozo.epwf.common.utils.HCDEServicesHelper;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.utils.logger.Logger;
import com.minozo.epwf.common.utils.logger.LoggerFactory;
import com.minozo.epwf.common.utils.logger.LoggerOptions.FORMAT;
import com.minozo.epwf.common.utils.logger.LoggerOptions.IDENTIFIER_TYPE;
import com.minozo.epwf.common.utils.logger.LoggerOptions.LEVEL;
import com.minozo.epwf.common.utils.logger.LoggerOptions.MODE;
import com.minozo.epwf.common.utils.logger.LoggerOptions.STATUS;
import com.minozo.epwf.common.utils.logger.LoggerOptions.STATUS_MESSAGE;
import com.minozo.epwf.common.utils.logger.LoggerOptions.SYSTEM;
import com.minozo.epwf.common.utils.logger.LoggerOptions.TRANSACTION_API;
import com.minozo.epwf.common.utils.logger.LoggerOptions.TRANSACTION_TYPE;
import com.minozo.epwf.common.utils.logger.LoggerOptions.TRANSACTION_VALUE;
import com.minozo.epwf.common.validations.EPWFWalletCommonHelper;
import com.minozo.epwf.model.PaymentProcessRuleRef;
import com.minozo.epwf.services.cache.PaymentProcessRuleRefCache;
import com.minozo.epwf.services.cache.ProjectCodeDefCache;
import com.minozo.epwf.wrappers.epwf.WalletManagementServiceRequestWrapper;
import com.minozo.epwf.wrappers.hcde.HCDEWebServicesHSDWrapper;
import com.minozo.epwf.xmlSchema.PaymentScheduleTypeDocument;
import com.minozo.epwf.xmlSchema.WalletTypeDocument;

import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlOptions;

/**
 * This Class will communicate with HCDE system to initiate a wallet session
 * for a wallet management request
 * 
 */
public class HCDEInitiateWalletSessionProcessor {

	private static Log logger = LogFactory.getLog(HCDEInitiateWalletSessionProcessor.class);
	/**
	 * Structured transaction log shared by all instances, set to JSON output in ASYNC mode; both
	 * the request record in process() and the response records in transactionLogger() go through
	 * it.
	 */
	private static final Logger<String> transactionLogger = LoggerFactory.INSTANCE.getInstance(
			HCDEInitiateWalletSessionProcessor.class, FORMAT.JSON, MODE.ASYNC);

	/**
	 * This method will get the Response
	 * 
	 * @param request
	 * @param walletRefNumber
	 * @return String
	 * @throws Exception
	 */
	public String process(WalletManagementServiceRequestWrapper request,
			String walletRefNumber) throws Exception {
		logger.info("(+)process()");
		// Returned as null when the request is null or the wallet reference is null or empty, so a
		// null result can mean either that HCDE was not called or that the call gave back nothing.
		String hcdeResponse = null;
		try {
			if (null != request
					&& !MiscUtils.isStringNullOrEmpty(walletRefNumber)) {
				Object reqObject = buildHCDEInitWalletSessionRequest(request, walletRefNumber);

				// The builder is declared to return Object, but its only return path yields the
				// String from addNameSpaceToRequestXML(), so this cast holds.
				String hcdeHSDRequest = (String) reqObject;
				logger.info("HCDE HSDRequest ::\n" + hcdeHSDRequest);

				// The request is recorded with SUCCESS status before the call is made, and any
				// exception from this logging is caught so it cannot stop the HCDE call.
				try {
					// Transaction Logging
					transactionLogger.log(
							LEVEL.DEBUG,
							FORMAT.XML,
							FORMAT.JSON,
							SYSTEM.EPWF.toString(),
							SYSTEM.HCDE,
							IDENTIFIER_TYPE.WALLET_ID,
							walletRefNumber,
							TRANSACTION_TYPE.REQUEST,
							TRANSACTION_API.INITIATE_WALLET_SESSION,
							hcdeHSDRequest,
							STATUS.SUCCESS,
							"");
				} catch (Exception e) {
				}

				// The response string goes both to the caller and to transactionLogger(), which
				// parses it to decide the logged status.
				hcdeResponse = HCDEServicesHelper.invokeHcdeService("session/initiate", hcdeHSDRequest);
				logger.info("HCDE HSDResponse ::\n" + hcdeResponse);
				
				// Transaction Logging
				transactionLogger(hcdeResponse, walletRefNumber);

				logger.info("(-)process()");
			} else {
				logger.info("Request or Wallet Ref Number is Empty");
			}

			return hcdeResponse;

		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, whether from building the request or from calling HCDE, is rethrown as
			// a plain Exception whose message carries the original exception's text rather than
			// holding it as the cause.
			throw new Exception(
					"Exception caught in process()of HCDEInitiateWalletSessionProcessor class "
							+ e);
		}
	}

	/**
	 * This method will build the HCDE Initiate Wallet Session Request
	 * 
	 * @param walletManagementServiceRequestWrapper
	 * @param walletRefNumber
	 * @return
	 * @throws Exception
	 */
	public Object buildHCDEInitWalletSessionRequest(
			WalletManagementServiceRequestWrapper walletManagementServiceRequestWrapper, String walletRefNumber)
			throws Exception {
		logger.info("(+)buildHCDEInitWalletSessionRequest()");

		HCDEWebServicesHSDWrapper hcdeWSHSDWrapper = null;
		PaymentProcessRuleRefCache paymentProcessRuleRefCache = null;
		PaymentProcessRuleRef paymentProcessRuleRef = null;

		if (walletManagementServiceRequestWrapper != null) {
			hcdeWSHSDWrapper = new HCDEWebServicesHSDWrapper();

			String prjCodeKey = null;
			ProjectCodeDefCache projectCodeCache = ProjectCodeDefCache.getInstance();
			if (null != projectCodeCache) {

				String paymentScheduleCd = null;
				String walletType = walletManagementServiceRequestWrapper.getWalletType().toString();

				// Maps ACT and PRF wallets to the one-time schedule code and REC wallets to the
				// recurring code, compared case-insensitively; any other type leaves the code
				// null.
				if (walletType != null 
						&& (WalletTypeDocument.WalletType.ACT.toString().equalsIgnoreCase(walletType) || 
								WalletTypeDocument.WalletType.PRF.toString().equalsIgnoreCase(walletType))) {
					paymentScheduleCd = PaymentScheduleTypeDocument.PaymentScheduleType.ONE_TIME.toString();
				} else if (walletType != null 
						&& WalletTypeDocument.WalletType.REC.toString().equalsIgnoreCase(walletType)) {
					paymentScheduleCd = PaymentScheduleTypeDocument.PaymentScheduleType.RECURRING.toString();
				}

			}

			String extVendorCd = null;
			// Populating Data into Wrapper
			String requestId = null;
			String sessionRequestedSource = null;
			
			// The session source is the request's source application ID when present, else the
			// header's message source system; e.g. an empty source ID with header source X gives
			// X.
			if (!MiscUtils.isStringNullOrEmpty(walletManagementServiceRequestWrapper.getSrcApplicationId())) {
				sessionRequestedSource = walletManagementServiceRequestWrapper.getSrcApplicationId();
			}
			
			// The request ID stays null if the header or its request ID is missing, and is then
			// passed as null both to the rule lookup and as the requestor transaction ID.
			if (walletManagementServiceRequestWrapper.getEPWFHeaderInfo() != null) {
				if (!MiscUtils.isStringNullOrEmpty(walletManagementServiceRequestWrapper.getEPWFHeaderInfo().getRequestId())) {
					requestId = walletManagementServiceRequestWrapper.getEPWFHeaderInfo().getRequestId();
				}
				
				if (sessionRequestedSource == null
						&& !MiscUtils.isStringNullOrEmpty(walletManagementServiceRequestWrapper.getEPWFHeaderInfo().getMessageSrcSystem())) {
					sessionRequestedSource = walletManagementServiceRequestWrapper.getEPWFHeaderInfo().getMessageSrcSystem();
				}
			}
			
			// Fetching 'externalInterfaceVendorCd' from the payment process rule record
			PaymentProcessRuleRef ruleRec = EPWFWalletCommonHelper.getPaymentProcessRuleRecord(requestId, walletManagementServiceRequestWrapper);
			// The vendor code from the payment process rule record is sent as the external
			// interfacing vendor; with no record or no code it stays null.
			if (ruleRec != null 
					&& ruleRec.getExternalInterfaceVendorCd() != null) {
				extVendorCd = ruleRec.getExternalInterfaceVendorCd();
			}
			
			hcdeWSHSDWrapper.setSessionRequestedSource(sessionRequestedSource);

			hcdeWSHSDWrapper.setSessioRequestedUser("EPWF_APP");

			hcdeWSHSDWrapper.setSessionRequestorTransactionID(requestId);

			hcdeWSHSDWrapper.setSessionServiceType(REQUEST_TYPE.InitiateWalletSession.name());

			// Accepted payment methods come from the HCDE_APM_Values rule for this source
			// application and input channel, as a map from method name (CARD, ACH) to its value
			// string; if the map is null or empty, no accepted-methods value is set at all.
			HashMap<String, String> apmValsMap = HCDEServicesHelper.getHCDEAPMValues(walletManagementServiceRequestWrapper.getSrcApplicationId(),
					walletManagementServiceRequestWrapper.getInputChannelId(), "HCDE_APM_Values");
			if (apmValsMap != null && apmValsMap.size() > 0) {
				String cardVals = apmValsMap.get(PAYMENT_METHOD_CD.CARD.name());
				String achVals = apmValsMap.get(PAYMENT_METHOD_CD.ACH.name());
				
				// Card values are used when cardAllowed is unset or true, and ACH values are added
				// unless achAllowed is explicitly false. E.g. card A and ACH B give A,B;
				// cardAllowed false gives B; achAllowed false gives A; both disallowed gives null.
				String apmValues = null;
				
				// APMs depend on the 'cardAllowed'
				if ((walletManagementServiceRequestWrapper.isCARDAllowed() == null || walletManagementServiceRequestWrapper.isCARDAllowed())
						&& !MiscUtils.isStringNullOrEmpty(cardVals)) {
					apmValues = cardVals;
				}
				
				// APMs depend on the 'achAllowed'
				if (walletManagementServiceRequestWrapper.isACHAllowed() != null && !walletManagementServiceRequestWrapper.isACHAllowed()) {
					// With ACH explicitly disallowed, only the card values, or null, are sent.
					hcdeWSHSDWrapper.setAllowedAcceptedPpaymentMethods(apmValues);
				} else {
					if (MiscUtils.isStringNullOrEmpty(apmValues) && !MiscUtils.isStringNullOrEmpty(achVals)) {
						apmValues = achVals;
					} else if (!MiscUtils.isStringNullOrEmpty(apmValues) && !MiscUtils.isStringNullOrEmpty(achVals)) {
						apmValues = apmValues + "," + achVals;
					}
					hcdeWSHSDWrapper.setAllowedAcceptedPpaymentMethods(apmValues);
				}
			}
			
			// Project code is billing application, customer type and input channel joined by
			// underscores, with any billing ID starting with CRIS collapsed to CRIS; e.g. billing
			// CRIS2, customer RES, channel WEB gives CRIS_RES_WEB.
			StringBuffer projectCode = new StringBuffer("");
			if(walletManagementServiceRequestWrapper.getBillingApplicationId().toString().startsWith("CRIS")){
				projectCode.append("CRIS");
			}else{
				projectCode.append(walletManagementServiceRequestWrapper.getBillingApplicationId().toString());
			}
			projectCode.append("_").append(walletManagementServiceRequestWrapper.getCustomerType().toString());
			projectCode.append("_").append(walletManagementServiceRequestWrapper.getInputChannelId().toString());
			hcdeWSHSDWrapper.setProjectCode(projectCode.toString());
			hcdeWSHSDWrapper.setWalletRefNumber(walletRefNumber);

			// setting Recurring Indicator
			if (walletManagementServiceRequestWrapper.getWalletType() != null 
					&& walletManagementServiceRequestWrapper.getWalletType().toString()
						.equalsIgnoreCase(WALLET_TYPE.REC.toString())) {
				// Only a REC wallet type, compared case-insensitively, gets Y; a null or any other
				// type gets N.
				hcdeWSHSDWrapper.setRecurringIndicator("Y");
			} else {
				hcdeWSHSDWrapper.setRecurringIndicator("N");
			}
			
			hcdeWSHSDWrapper.setSessionTimeoutValue("600");

			// setting stylesheetURL
			if (!MiscUtils.isStringNullOrEmpty(walletManagementServiceRequestWrapper.getStyleSheetURL())) {
				// Each optional URL here and below is copied only when non-empty, so a blank value
				// never reaches the wrapper's setter.
				hcdeWSHSDWrapper.setStylesheetURL(walletManagementServiceRequestWrapper.getStyleSheetURL());
			}

			// setting successNotificationURL
			if (!MiscUtils.isStringNullOrEmpty(walletManagementServiceRequestWrapper.getSuccessNotificationURL())) {
				hcdeWSHSDWrapper.setSuccessNotificationURL(walletManagementServiceRequestWrapper.getSuccessNotificationURL());
			}

			// setting failureNotificationURL
			if (!MiscUtils.isStringNullOrEmpty(walletManagementServiceRequestWrapper.getFailureNotificationURL())) {
				hcdeWSHSDWrapper.setFailureNotificationURL(walletManagementServiceRequestWrapper.getFailureNotificationURL());
			}

			// setting cancelNotificationURL
			if (!MiscUtils.isStringNullOrEmpty(walletManagementServiceRequestWrapper.getCancelNotificationURL())) {
				hcdeWSHSDWrapper.setCancelNotificationURL(walletManagementServiceRequestWrapper.getCancelNotificationURL());
			}
			
			hcdeWSHSDWrapper.setExternalInterfacingVendor(extVendorCd);

			// setting iframe mode 
			String ruleTextValue = MiscUtils.getRuleTxtValues(walletManagementServiceRequestWrapper.getSrcApplicationId(),
					walletManagementServiceRequestWrapper.getInputChannelId(), "IframeRedirectMode");
			// The iframe redirect mode comes from the IframeRedirectMode rule text for this source
			// application and channel, and is set only if that text is non-empty.
			if (!MiscUtils.isStringNullOrEmpty(ruleTextValue)) {
				hcdeWSHSDWrapper.setIframeRedirectionMode(ruleTextValue);
			}
			
			// setting Make Payment URL when the make payment rule is applied
			paymentProcessRuleRefCache = PaymentProcessRuleRefCache.getInstance();
			//Format App Id & Rule Key Code
			String processKey = paymentProcessRuleRefCache.buildKey(
					walletManagementServiceRequestWrapper.getInputChannelId(),
					walletManagementServiceRequestWrapper.getSrcApplicationId(),
					"MakePaymentIndicator");
			// The MakePaymentIndicator rule is looked up by input channel and source application;
			// the Make Payment URL from application properties is added only when that rule exists
			// and its applied indicator is exactly Y, compared case-sensitively.
			if (processKey != null
					&& paymentProcessRuleRefCache
							.getPaymentProcRule(processKey) != null) {
				paymentProcessRuleRef = paymentProcessRuleRefCache
						.getPaymentProcRule(processKey);
				if (paymentProcessRuleRef != null
						&& "Y"
								.equals(paymentProcessRuleRef
										.getRuleAppliedInd())) {
					String makePaymentURL = MiscUtils.getApplicationProperty("EPWF.HCDService", "MakePaymentURL");
					
					hcdeWSHSDWrapper.setMakePaymentURL(makePaymentURL);
				}
			}
		} else {
			logger.info("walletManagementServiceRequestWrapper is empty");
		}

		logger.info("(-)buildHCDEInitWalletSessionRequest()");
		return addNameSpaceToRequestXML(hcdeWSHSDWrapper);
	}

	protected String addNameSpaceToRequestXML(HCDEWebServicesHSDWrapper hcdeWSHSDWrapper) {
		logger.info("(+)addNameSpaceToRequestXML()");

		// Works on the wrapper's own XmlOptions so its other settings carry over;
		// setUseDefaultNamespace makes xmlText() write the leading namespace as the default
		// namespace instead of declaring a prefix for it.
		XmlOptions xmlOptions = hcdeWSHSDWrapper.getXmlOptions();
		// Maps the schema namespace to the empty namespace as a load-time substitution.
		java.util.HashMap nameSpaceMap = new java.util.HashMap();
		nameSpaceMap.put("http://www.minozo.com/XMLSchema", "");
		xmlOptions.setLoadSubstituteNamespaces(nameSpaceMap);
		xmlOptions.setUseDefaultNamespace();
		logger.info("(-)addNameSpaceToRequestXML()");
		return hcdeWSHSDWrapper.getXmlBean().xmlText(xmlOptions);
	}
	
	// Transaction Logging
	private void transactionLogger(String hcdeResponse, String walletRefNumber) {
		// Any exception from parsing the response or writing the record is caught and dropped
		// here, so process() still returns the response.
		try {
			if (null != hcdeResponse) {
				// Parses the raw response; a session ID means success, logged at DEBUG with the
				// parsed XML, otherwise the entry is a WARN failure.
				HCDEWebServicesHSDWrapper hcdeWSHSDWrapper = new HCDEWebServicesHSDWrapper(hcdeResponse);
				
				if (hcdeWSHSDWrapper != null) {
					if (hcdeWSHSDWrapper.getSessionID() != null) {
						transactionLogger.log(
								LEVEL.DEBUG,
								FORMAT.XML,
								FORMAT.JSON,
								SYSTEM.EPWF.toString(),
								SYSTEM.HCDE,
								IDENTIFIER_TYPE.WALLET_ID,
								walletRefNumber,
								TRANSACTION_TYPE.RESPONSE,
								TRANSACTION_API.INITIATE_WALLET_SESSION,
								hcdeWSHSDWrapper.getXml(),
								STATUS.SUCCESS,
								"");
					} else {
						// Failure Case
						if (hcdeWSHSDWrapper.getErrorListAsArray() != null
								&& hcdeWSHSDWrapper.getErrorListAsArray().length > 0
								&& hcdeWSHSDWrapper.getErrorListAsArray()[0] != null) {
							// The status message is the first error's code and message joined by "
							// : ", e.g. code E1 and message Bad gives "E1 : Bad"; with no usable
							// first error the message is empty.
							transactionLogger.log(
									LEVEL.WARN,
									FORMAT.XML,
									FORMAT.JSON,
									SYSTEM.EPWF.toString(),
									SYSTEM.HCDE,
									IDENTIFIER_TYPE.WALLET_ID,
									walletRefNumber,
									TRANSACTION_TYPE.RESPONSE,
									TRANSACTION_API.INITIATE_WALLET_SESSION,
									hcdeWSHSDWrapper.getXml(),
									STATUS.FAILURE,
									hcdeWSHSDWrapper.getErrorListAsArray()[0].getERC() + " : " + hcdeWSHSDWrapper.getErrorListAsArray()[0].getERM());
						} else {
							transactionLogger.log(
									LEVEL.WARN,
									FORMAT.XML,
									FORMAT.JSON,
									SYSTEM.EPWF.toString(),
									SYSTEM.HCDE,
									IDENTIFIER_TYPE.WALLET_ID,
									walletRefNumber,
									TRANSACTION_TYPE.RESPONSE,
									TRANSACTION_API.INITIATE_WALLET_SESSION,
									hcdeWSHSDWrapper.getXml(),
									STATUS.FAILURE,
									"");
						}
					}
				} else {
					transactionLogger.log(
							LEVEL.WARN,
							FORMAT.XML,
							FORMAT.JSON,
							SYSTEM.EPWF.toString(),
							SYSTEM.HCDE,
							IDENTIFIER_TYPE.WALLET_ID,
							walletRefNumber,
							TRANSACTION_TYPE.RESPONSE,
							TRANSACTION_API.INITIATE_WALLET_SESSION,
							hcdeResponse,
							STATUS.FAILURE,
							"");
				}
			} else {
				// A null response is logged with plain string formats, a NO_DATA placeholder body
				// and a NO_RESPONSE status message.
				transactionLogger.log(
						LEVEL.WARN,
						FORMAT.STRING,
						FORMAT.STRING,
						SYSTEM.EPWF.toString(),
						SYSTEM.HCDE,
						IDENTIFIER_TYPE.WALLET_ID,
						walletRefNumber,
						TRANSACTION_TYPE.RESPONSE,
						TRANSACTION_API.INITIATE_WALLET_SESSION,
						TRANSACTION_VALUE.NO_DATA.toString(),
						STATUS.FAILURE,
						STATUS_MESSAGE.NO_RESPONSE.toString());
			}
		} catch(Exception e) {
		}
	}
}
