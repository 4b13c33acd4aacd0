/*
 * Builds an AMWS payment-information request from a map of account data, sends it through a
 * web-service manager and returns the response text. process calls buildAMWSRequest, which fills
 * the header, schema version, credentials, billing id, service order and customer type, and writes
 * the request XML back into the caller's map. It then calls invokeAMWSGetPaymentInformation, which
 * reads the endpoint and timeout, invokes the service and hands the response to transactionLogger
 * for logging. Failures while building propagate to the caller, while failures in the call are
 * logged and process returns null.
 */
package com.minozo.epwf.processor.accountDataRetriever;

import com.minozo.amws.bim.xmlSchema.ARTISRequestHeaderDocument;
import com.minozo.amws.bim.xmlSchema.AuthenticationInfoT;
import com.minozo.amws.bim.xmlSchema.TargetSchemaVersionUsedDocument;
import com.minozo.amws.xmlSchema.ActionDocument;
import com.minozo.amws.xmlSchema.BillingApplicationNameDocument;
import com.minozo.amws.xmlSchema.BillingIdInfoDocument;
import com.minozo.amws.xmlSchema.CustomerTypeDocument;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.utils.AxisWebServiceManager;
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
import com.minozo.epwf.wrappers.amws.AccountManagementInvariantIdRequestWrapper;
import com.minozo.epwf.wrappers.amws.AccountManagementInvariantIdResponseWrapper;
import com.minozo.epwf.wrappers.xcash.XcashMultipleInquiryResponseWrapper;
import com.minozo.epwf.xmlSchema.BillingApplicationIdDocument;
import com.minozo.mdw.common.exception.PropertyException;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;
import com.minozo.xcashcashsvcs.xmlSchema.MultipleAcctInqResponseDocument.MultipleAcctInqResponse.ResponseData.Details;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AcctDataRetrieverAMWSProcessor {

	private static Log logger = LogFactory
			.getLog(AcctDataRetrieverAMWSProcessor.class);
	private static final Logger<String> transactionLogger = LoggerFactory.INSTANCE
			.getInstance(AcctDataRetrieverAMWSProcessor.class,
					FORMAT.JSON, MODE.ASYNC);

	/**
	 * Overwritten by every invokeAMWSGetPaymentInformation call and shared by all instances, so it
	 * holds the last timeout read.
	 */
	public static String timeOut = null;

	PropertyManager propertyManager = PropertyManagerImpl.getInstance();

	/**
	 * Returns the concatenated service response, or null when the call fails. The map is modified:
	 * the built request XML is stored under "AcctMgmntRequestData".
	 */
	public String process(Map adrMap) throws Exception {

		logger.info("AcctDataRetrieverAMWSProcessor :: process (+)");

		AccountManagementInvariantIdRequestWrapper amwsRequest = null;
		String amwsResponse = null;

		// Build the request from the data received
		try {
			amwsRequest = buildAMWSRequest(adrMap);
		} catch (Exception e) {
			// Rewrapped with the same message and the original as cause, so a build failure
			// reaches the caller.
			throw new Exception(e.getMessage(),e);
		}

		try {
			// invoke the AMWS GetPaymentInformation and get the response
			amwsResponse = invokeAMWSGetPaymentInformation(amwsRequest);
		} catch(Exception e) {
			// The exception is not rethrown, so amwsResponse stays null and the caller sees null
			// instead of an error.
			logger.error("Exception Error occured in AMWS Call");
		}

		logger.info("AcctDataRetrieverAMWSProcessor :: process (-)");

		return amwsResponse;

	}

	/**
	 * Requires "BillingApplicationId" in the map; a null value throws NullPointerException at the
	 * first equalsIgnoreCase. Other entries are optional, except that present Xcash details need a
	 * non-null market unit.
	 */
	private AccountManagementInvariantIdRequestWrapper buildAMWSRequest(
			Map adrMap) throws Exception {
		logger.info("buildAMWSRequest (+)");

		AccountManagementInvariantIdRequestWrapper amwsReq = new AccountManagementInvariantIdRequestWrapper();

		ARTISRequestHeaderDocument.ARTISRequestHeader header = ARTISRequestHeaderDocument.ARTISRequestHeader.Factory
				.newInstance();
		AuthenticationInfoT authInfo = AuthenticationInfoT.Factory
				.newInstance();
		BillingIdInfoDocument.BillingIdInfo billingIdInfo = BillingIdInfoDocument.BillingIdInfo.Factory
				.newInstance();
		TargetSchemaVersionUsedDocument.TargetSchemaVersionUsed targetSchema = TargetSchemaVersionUsedDocument.TargetSchemaVersionUsed.Factory
				.newInstance();

		// Fixed header and schema values; the 3.0 version numbers go with the XSD name set below.
		header.setHierarchyCalloutFlag(false);
		header.setARTISCorrelationId("EPWF");
		targetSchema.setTargetXSDName("PaymentIdInfoRequest_v03_00.xsd");
		targetSchema.setMajorVersionNumber(new java.math.BigDecimal(3));
		targetSchema.setMinorVersionNumber(new java.math.BigDecimal(0));

		try {
			authInfo
					.setAuthenticationId(propertyManager.getStringProperty(
							"EPWF.AMWSAdapters", "amws.UserName"));
			authInfo
					.setAuthenticationPassword(propertyManager.getStringProperty(
							"EPWF.AMWSAdapters", "amws.Password"));
		} catch (PropertyException pe) {
			// Raised before rethrowing; the same alarm code is used when the endpoint property
			// cannot be read.
			AlarmLogger.sendMessage("5006");
			throw new Exception(pe.getMessage(), pe);
		}// end of try/catch

		// Map the billing application id to the AMWS billing application name;
		// all CRIS variants map to CRIS
		String billingAppId = (String) adrMap.get("BillingApplicationId");
		// The four CRIS variants are compared without regard to case and all become CRIS, so a
		// value matching CRIS_E's string is sent as CRIS.
		if (billingAppId
				.equalsIgnoreCase(BillingApplicationIdDocument.BillingApplicationId.CRIS
						.toString())
				|| billingAppId
						.equalsIgnoreCase(BillingApplicationIdDocument.BillingApplicationId.CRIS_C
								.toString())
				|| billingAppId
						.equalsIgnoreCase(BillingApplicationIdDocument.BillingApplicationId.CRIS_E
								.toString())
				|| billingAppId
						.equalsIgnoreCase(BillingApplicationIdDocument.BillingApplicationId.CRIS_W
								.toString())) {
			billingIdInfo.setBillingApplicationName(BillingApplicationNameDocument.BillingApplicationName.CRIS);
		} else {
			// Any other id is passed to the XMLBeans enum lookup, which matches by exact string.
			billingIdInfo.setBillingApplicationName(BillingApplicationNameDocument.BillingApplicationName.Enum
					.forString(billingAppId));
		}

		// Prefer the translated billing account id when present
		String billingApplicationAccntId = null;
		// The translated id wins when both are present. If neither key is present the account id
		// is set to null, and the logged identifier is null too.
		if (adrMap.get("TranslatedBillingAcctIdForXcash") != null) {
			billingApplicationAccntId = (String) adrMap.get("TranslatedBillingAcctIdForXcash");
		} else if (adrMap.get("BillingAccountId") != null) {
			billingApplicationAccntId = (String) adrMap.get("BillingAccountId");
		}
		billingIdInfo.setBillingAcctId(billingApplicationAccntId);

		amwsReq.setARTISReqHeaderInfo(header);
		amwsReq.setTargetSchemaVersionUsed(targetSchema);
		amwsReq.setAuthenticationInfo(authInfo);
		amwsReq
				.setAction(ActionDocument.Action.GETCREATE);
		amwsReq.setBillingIdInfo(billingIdInfo);

		if (adrMap.get("ServiceOrderNumber") != null) {
			String serviceOrderNo = (String) adrMap.get("ServiceOrderNumber");
			amwsReq.setServiceOrderNumber(serviceOrderNo);
		}

		// Only a starting value: when Xcash details with a first entry exist, every branch below
		// sets the customer type again and replaces this one.
		if (adrMap.get("CustomerType") != null) {
			amwsReq
					.setCustomerType(CustomerTypeDocument.CustomerType.Enum
							.forString((String) adrMap.get("CustomerType")));

		}

		// Derive the customer type from the Xcash market unit, if available
		XcashMultipleInquiryResponseWrapper xcashMultiInqRespWrapper = null;
		if (adrMap.get("XcashMultInqResponseData") != null) {
			// The Xcash inquiry response travels in the map as an XML string and is parsed here.
			xcashMultiInqRespWrapper = new XcashMultipleInquiryResponseWrapper(
					(String) adrMap.get("XcashMultInqResponseData"));
		}

		if (xcashMultiInqRespWrapper != null
				&& xcashMultiInqRespWrapper.getResponseData().getDetailsList() != null) {
			List<Details> detailList = xcashMultiInqRespWrapper
					.getResponseData().getDetailsList();
			if (detailList != null && detailList.isEmpty() == false) {
				// Only the first detail entry is consulted; further entries are ignored.
				Details details = detailList.get(0);
				if (details != null) {
					String marketUnit = xcashMultiInqRespWrapper.getResponseData()
					.getDetailsList().get(0).getMarketUnit();
					
					String marketUnitTier = xcashMultiInqRespWrapper.getResponseData()
					.getDetailsList().get(0).getMarketUnitTier();
					// Trimming lets a padded tier such as " K " match "K" below; a null tier stays
					// null and matches neither K nor M.
					marketUnitTier = marketUnitTier != null ? marketUnitTier.trim() : null;
					// Market units map as: H to CON; D, V, C, O, P, R, I, W to WBG; F, G, L, N, U
					// to BGS; S to BGS or SBG by tier; anything else to BGS. All comparisons
					// ignore case.
					if (marketUnit.equalsIgnoreCase("H")) {
						amwsReq.setCustomerType(CustomerTypeDocument.CustomerType.Enum
								.forString("CON"));
						
					} else if (marketUnit.equalsIgnoreCase("D")
							|| marketUnit.equalsIgnoreCase("V")
							|| marketUnit.equalsIgnoreCase("C")
							|| marketUnit.equalsIgnoreCase("O")
							|| marketUnit.equalsIgnoreCase("P")
							|| marketUnit.equalsIgnoreCase("R")
							|| marketUnit.equalsIgnoreCase("I")
							|| marketUnit.equalsIgnoreCase("W")) {
						amwsReq.setCustomerType(CustomerTypeDocument.CustomerType.Enum
								.forString("WBG"));
						
					} else if (marketUnit.equalsIgnoreCase("F") || 
							   marketUnit.equalsIgnoreCase("G") ||
							   marketUnit.equalsIgnoreCase("L") ||
							   marketUnit.equalsIgnoreCase("N") ||
							   marketUnit.equalsIgnoreCase("U") ||
							  (marketUnit.equalsIgnoreCase("S") && ("K".equalsIgnoreCase(marketUnitTier) || "M".equalsIgnoreCase(marketUnitTier)))) {
						// S with tier K or M is grouped with BGS; for example unit "s" with tier "
						// m " trims to "m" and lands here.
						amwsReq.setCustomerType(CustomerTypeDocument.CustomerType.Enum
								.forString("BGS"));
					} else if (marketUnit.equalsIgnoreCase("S")) {
						// S with any other tier, including null, gives SBG; for example unit "S"
						// with tier "X".
						amwsReq.setCustomerType(CustomerTypeDocument.CustomerType.Enum
								.forString("SBG"));
					} else {
						// Fallback for any unit not listed above.
						amwsReq.setCustomerType(CustomerTypeDocument.CustomerType.Enum
								.forString("BGS"));
					}
				}
			}
		}

		String messageSrcSys = (String) adrMap.get("MsgSrcSystem");
		// Set even when "MsgSrcSystem" is absent, in which case null is passed.
		amwsReq.setMessageSrcSystem(messageSrcSys);

		// Stored before the service call, so the caller has the request XML even when the call
		// later fails.
		adrMap.put("AcctMgmntRequestData", amwsReq.getXml());
		logger.info("AWMS Request built");

		try{
			// Logging errors are dropped so they cannot stop the request from being returned.
			transactionLogger.log(LEVEL.DEBUG, FORMAT.XML, FORMAT.JSON, SYSTEM.EPWF.toString(), SYSTEM.RCR, IDENTIFIER_TYPE.BILLING_ACCOUNT_ID, billingApplicationAccntId, TRANSACTION_TYPE.REQUEST, TRANSACTION_API.PAYMENT_ID_INFO, amwsReq.getXml(),STATUS.SUCCESS,"");
		}
		catch ( Exception ex ) {}

		logger.info("buildAMWSRequest (-)");
		return amwsReq;
	}

	/**
	 * Reads the endpoint from EPWF.AMWSAdapters/amws.WSURL and the timeout from
	 * ADRService/AMWSCallTimeOut, then invokes operation "process" with the request XML and method
	 * name. Every failure is rethrown as a plain Exception.
	 */
	public String invokeAMWSGetPaymentInformation(
			AccountManagementInvariantIdRequestWrapper amwsReq) throws Exception {

		logger.info("invokeAMWSGetPaymentInformation(+)");

		try {
			// Get the AMWS endpoint from properties
			String wsdlLocation = null;

			wsdlLocation = propertyManager
					.getStringProperty("EPWF.AMWSAdapters",
							"amws.WSURL");

			String operationName = "process";
			// Stored in the static field, so a concurrent call on another instance can see this
			// value replaced.
			timeOut = MiscUtils.getApplicationProperty(
					"ADRService", "AMWSCallTimeOut");

			// create an array list, add the request xml as string and add
			// the MethodName
			List<String> requestList = new ArrayList<String>();
			// The order matters: the request XML goes first and the method name second in the list
			// handed to invoke.
			requestList.add(amwsReq.getXml()); // add the request xml to the
												// list
			requestList.add("GETPAYMENTINFORMATION"); // add the method name
														// to the list

			logger.info("REQUEST: sending AMWS request");
			StringBuffer resp = new StringBuffer();
			Map<String,Object> map = null;
			try {
				AxisWebServiceManager wsMgr = new AxisWebServiceManager(
						wsdlLocation, operationName, timeOut);
				// Execute the service call
				map = wsMgr.invoke(requestList);
				// All values in the returned map are appended in key-set order; with a single
				// entry the response is just that value. A null map throws here and is handled by
				// the catch below.
				for (String key : map.keySet()) {
					resp.append(map.get(key));

				}
				
				logger.info("\n ******************\n AMWS RESPONSE \n ********************* \n"+ resp);
				// Response logging runs before return; its own failures are swallowed inside, so
				// it cannot fail the call.
				transactionLogger(resp, amwsReq);
				
				logger.debug("invokeAMWSGetPaymentInformation(+)");
				return resp.toString();
			} catch (Exception e) {
				// Covers creating the manager, the invoke and building the response string. The
				// rethrown exception is caught again by the outer catch for Exception, logged a
				// second time and wrapped once more.
				AlarmLogger.sendMessage("4002");
				logger.error("ERROR: Unable to Connect to RCR" + "\n", e);
				logger.info("invokeAMWSGetPaymentInformation(-)");
				throw new Exception(e.getMessage(), e);
			}

		} catch (PropertyException e) {
			// Reached when the endpoint property cannot be read.
			AlarmLogger.sendMessage("5006");
			logger
					.error(
							"Exception occured while reading AMWS WSURL info from the properties",
							e);
			throw new Exception(e.getMessage(), e);
		} catch (Exception e) {
			// Also receives the exception rethrown by the inner catch, so a failed call is logged
			// twice.
			logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));
			logger.info("invokeAMWSGetPaymentInformation(-)");
			throw new Exception(e.getMessage(), e);
		}

	}

	/**
	 * Parses the response and logs it according to the first error-list entry. Any exception,
	 * including one from reading that entry, is dropped and nothing is logged for the response.
	 */
	private void transactionLogger(StringBuffer resp,
			AccountManagementInvariantIdRequestWrapper amwsReq) {

		AccountManagementInvariantIdResponseWrapper amwswrapper = null;
		try {
			amwswrapper = new AccountManagementInvariantIdResponseWrapper(resp
					.toString());

			if (amwswrapper != null) {
				// Failure case: the code is not "00" and the message is not "SUCCESS". For
				// example, code "12" with message "TIMEOUT" is logged as WARN with the message "12
				// : TIMEOUT".
				if ((amwswrapper.getResponse() != null
						&& amwswrapper.getResponse().getErrorListArray(0) != null
						&& amwswrapper.getResponse().getErrorListArray(0)
								.getErrorCode() != null && !amwswrapper
						.getResponse().getErrorListArray(0).getErrorCode()
						.equalsIgnoreCase("00")
						&& amwswrapper.getResponse().getErrorListArray(0)
								.getErrorMessage() != null && !amwswrapper
						.getResponse().getErrorListArray(0).getErrorMessage()
						.equalsIgnoreCase("SUCCESS"))) {
					transactionLogger.log(LEVEL.WARN, FORMAT.XML,FORMAT.JSON,
							SYSTEM.EPWF.toString(), SYSTEM.RCR,
							IDENTIFIER_TYPE.BILLING_ACCOUNT_ID, amwsReq
									.getBillingIdInfo().getBillingAcctId(),
							TRANSACTION_TYPE.RESPONSE,
							TRANSACTION_API.PAYMENT_ID_INFO, amwswrapper
									.getXml(), STATUS.FAILURE, amwswrapper
									.getResponse().getErrorListArray(0)
									.getErrorCode()
									+ " : "
									+ amwswrapper.getResponse()
											.getErrorListArray(0)
											.getErrorMessage());
                }// end of checking failure of response & logging
				else if ((amwswrapper.getResponse().getErrorListArray(0).getErrorCode() != null
						&& amwswrapper.getResponse().getErrorListArray(0).getErrorCode().equalsIgnoreCase("00")
						&& amwswrapper.getResponse().getErrorListArray(0).getErrorMessage() != null
						&& amwswrapper.getResponse().getErrorListArray(0).getErrorMessage().equalsIgnoreCase("SUCCESS"))){

					// Success only when both match, code "00" and message "SUCCESS", compared
					// without regard to case.
					transactionLogger.log(LEVEL.DEBUG, FORMAT.XML,FORMAT.JSON,
							SYSTEM.EPWF.toString(), SYSTEM.RCR,
							IDENTIFIER_TYPE.BILLING_ACCOUNT_ID, amwsReq
									.getBillingIdInfo().getBillingAcctId(),
							TRANSACTION_TYPE.RESPONSE,
							TRANSACTION_API.PAYMENT_ID_INFO, amwswrapper
									.getXml(), STATUS.SUCCESS,"");

				}//end of checking success
				else{
							// Mixed or missing values, such as code "00" with message "FAILED", or
							// a null code, are logged as a failure with no message.
							transactionLogger.log(LEVEL.DEBUG, FORMAT.XML,FORMAT.JSON,
									SYSTEM.EPWF.toString(), SYSTEM.RCR,
									IDENTIFIER_TYPE.BILLING_ACCOUNT_ID, amwsReq
											.getBillingIdInfo().getBillingAcctId(),
									TRANSACTION_TYPE.RESPONSE,
									TRANSACTION_API.PAYMENT_ID_INFO, amwswrapper
											.getXml(), STATUS.FAILURE,"");
							}
				
			} else {
				transactionLogger.log(LEVEL.WARN, FORMAT.STRING,FORMAT.STRING,
						SYSTEM.EPWF.toString(), SYSTEM.RCR,
						IDENTIFIER_TYPE.BILLING_ACCOUNT_ID, amwsReq
								.getBillingIdInfo().getBillingAcctId(),
						TRANSACTION_TYPE.RESPONSE,
						TRANSACTION_API.PAYMENT_ID_INFO,
						TRANSACTION_VALUE.NO_DATA.toString(), STATUS.FAILURE,
						STATUS_MESSAGE.NO_RESPONSE.toString());

            }

		} catch (Exception e) {

		}

	}// end of Transaction Logger

}
