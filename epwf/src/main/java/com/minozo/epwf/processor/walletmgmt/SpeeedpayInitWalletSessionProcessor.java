/*
 * Opens a SOAP 1.2 stub for the InitSrv service and calls postAccountInformation to start a
 * recurring-wallet session. It returns the session id string that the service sends back. process
 * drives the flow: it gathers the callback URLs and reference links, gets a stub with a configured
 * timeout from openConnection, writes a request log entry, makes the call, then has
 * transactionLogger write a response entry. determineIdentifiers fills the identifierMap field
 * before the call, and transactionLogger reads it afterwards, so both log entries carry the same
 * identifier type and value.
 */
package com.minozo.epwf.processor.walletmgmt;

import com.centurylink.speedpay.InitSrvLocator;
import com.centurylink.speedpay.InitSrvSoap;
import com.centurylink.speedpay.InitSrvSoap12Stub;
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
import com.minozo.epwf.wrappers.epwf.WalletManagementServiceRequestWrapper;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SpeeedpayInitWalletSessionProcessor {

	/**
	 * Plain step tracing; transactionLogger below writes structured JSON entries asynchronously
	 * for the request and the response.
	 */
	private static Log log = LogFactory.getLog(SpeeedpayInitWalletSessionProcessor.class);
	private static final Logger<Object> transactionLogger = LoggerFactory.INSTANCE.getInstance(
		SpeeedpayInitWalletSessionProcessor.class, FORMAT.JSON, MODE.ASYNC);

	private PropertyManager propertyManager = PropertyManagerImpl.getInstance();
	private static final String EPWF_SPEEDPAY_ADAPTERS = "EPWF.SpeedpayAdapters";
	private static final String RECURRINGWALLET = "RECURRINGWALLET";

	/**
	 * The trust store path and pass phrase are static final, so they are read once when the class
	 * loads; the endpoint URL and timeout are read through propertyManager on every openConnection
	 * call.
	 */
	private static final String trustKeyStore = MiscUtils.getApplicationProperty(EPWF_SPEEDPAY_ADAPTERS, "keyStore");
	private static final String trustKeyStorePass = MiscUtils.getApplicationProperty(EPWF_SPEEDPAY_ADAPTERS,
			"trustedKeyPassPhrase");

	/**
	 * Holds the IDENTIFIER_TYPE and IDENTIFIER_VALUE keys; process sets it and transactionLogger
	 * reads it afterwards.
	 */
	private Map<String, String> identifierMap = null;

	/**
	 * 
	 * @return Stub
	 */
	public Object openConnection() throws Exception {
		// Returns the stub typed as Object, so callers cast it back to InitSrvSoap12Stub, as
		// process does. A failure while locating the endpoint, building the URL or parsing the
		// timeout is rethrown as a plain Exception with the same message and the original as its
		// cause.
		log.info("(+)SpeeedpayInitWalletSessionProcessor openConnection()");
		InitSrvSoap initSrvSoap = null;
		InitSrvSoap12Stub initSrvSoap12Stub = null;
		// These are JVM-wide system properties, so the trust store settings apply to any SSL
		// connection the process opens after this point, not only to this stub.
		System.setProperty("java.protocol.handler.pkgs", "weblogic.net");
		System.setProperty("javax.net.ssl.trustStore", trustKeyStore);
		System.setProperty("javax.net.ssl.trustStorePassword", trustKeyStorePass);
		System.setProperty("javax.net.ssl.trustStoreType", "JKS");

		try {
			InitSrvLocator initSrvLocator = new InitSrvLocator();
			String wsdladdress = propertyManager.getStringProperty(EPWF_SPEEDPAY_ADAPTERS, "speedpay.InitWSURL");
			URL endpoint = new URL(wsdladdress);
			initSrvSoap = initSrvLocator.getInitSrvSoap12(endpoint);
			// getInitSrvSoap12 is declared to return the interface, so the cast depends on the
			// locator giving back the SOAP 1.2 stub class; a ClassCastException is wrapped like
			// any other failure.
			initSrvSoap12Stub = (InitSrvSoap12Stub) initSrvSoap;
			String timeOut = propertyManager.getStringProperty(EPWF_SPEEDPAY_ADAPTERS, "speedpay.TimeOutInMilliSec");
			// The property is read as milliseconds, so a value of "30000" gives a 30-second limit.
			// A non-numeric value throws NumberFormatException, which the catch wraps.
			initSrvSoap12Stub.setTimeout(Integer.valueOf(timeOut));

		} catch (Exception e) {
			log.info("(-)openConnection()");
			throw new Exception(e.getMessage(), e);
		}
		log.info("(-)SpeeedpayInitWalletSessionProcessor openConnection()");
		return initSrvSoap12Stub;
	}

	/**
	 * 
	 * @param request
	 * @return SessionId
	 * @throws Exception
	 */

	public String process(WalletManagementServiceRequestWrapper request, String walletRefNum) throws Exception {
		// Returns whatever postAccountInformation returns, which is logged as the session id.
		// walletRefNum is sent as the profile id and is also logged as the wallet id.
		log.info("(+)process()");
		String resp = null;

		try {
			String profileID = walletRefNum;
			String referenceLinks = "http://portal.example/static/css/main.css|http://portal.example/static/css/print.css|http://portal.example/static/js/common.js|http://portal.example/static/js/popUp.js";
			String screenIndicator = "Y"; // Render a payment information screen
			String paymentFunction = RECURRINGWALLET; // fixed as RECURRINGWALLET
			String successURL = request.getSuccessNotificationURL();
			String failureURL = request.getFailureNotificationURL();
			String cancelURL = request.getCancelNotificationURL();

			/**
			 * screenIndicator="Y" means a simple page will be displayed for creating the wallet; paymentFunction is fixed
			 * as RECURRINGWALLET; failureURL, cancelURL and successURL come from the WalletManagementServiceRequestWrapper,
			 * and its style sheet URL, when present, replaces the default referenceLinks
			 */

			if (request.getStyleSheetURL() != null) {
				// Only null is checked, so an empty style sheet URL still replaces the default
				// list.
				referenceLinks = request.getStyleSheetURL();
			}
			System.out.println("referenceLinks: " + referenceLinks);

			// The stub is opened before any logging, so a connection failure aborts the request
			// before a request entry is written.
			InitSrvSoap12Stub initSrvSoap12Stub = (InitSrvSoap12Stub) openConnection();
			try {
				// Storing the result in the field lets transactionLogger reuse the same
				// identifiers for the response entry.
				identifierMap = determineIdentifiers(request, walletRefNum);
				Map<String, String> invokeSpeedpayMap = new HashMap<>();
				// This map only feeds the request log entry; the service call below takes the same
				// values as separate arguments.
				invokeSpeedpayMap.put(IDENTIFIER_TYPE.WALLET_ID.name(), walletRefNum);
				invokeSpeedpayMap.put("ScreenIndicator", screenIndicator);
				invokeSpeedpayMap.put("PaymentFunction", paymentFunction);
				invokeSpeedpayMap.put("SuccessURL", successURL);
				invokeSpeedpayMap.put("FailureURL", failureURL);
				invokeSpeedpayMap.put("CancelURL", cancelURL);
				invokeSpeedpayMap.put("ReferenceLinks", referenceLinks);
				// If building or writing this entry throws any Throwable, the empty catch drops
				// it, so logging cannot stop the service call.
				transactionLogger.log(LEVEL.DEBUG, FORMAT.OBJECT, FORMAT.OBJECT, SYSTEM.EPWF.toString(), SYSTEM.SPEEDPAY,
					IDENTIFIER_TYPE.valueOf(identifierMap.get("IDENTIFIER_TYPE")), identifierMap.get("IDENTIFIER_VALUE"),
					TRANSACTION_TYPE.REQUEST, TRANSACTION_API.POST_ACCOUNT_INFORMATION, invokeSpeedpayMap,
					STATUS.SUCCESS, "");
			} catch (Throwable e) {
			}

			// The argument order must match the stub's signature: profile id, screen indicator,
			// payment function, then the success, failure and cancel URLs, then the reference
			// links.
			resp = initSrvSoap12Stub.postAccountInformation(profileID, screenIndicator, paymentFunction, successURL,
				failureURL, cancelURL, referenceLinks);
			// This runs only after the call returns, so no response entry is written when the call
			// throws.
			transactionLogger(resp, walletRefNum);
			log.info("Speedpay sessionId: " + resp);

		} catch (IOException ioe) {
			// An IOException raised in the try stays an IOException for the caller. Everything
			// else, including the plain Exception that openConnection throws, is rethrown by the
			// next catch as a plain Exception whose message includes the original.
			ioe.printStackTrace();
			log.info("(-)process()");
			throw new IOException("IOException caught in process()"
					+ "of SpeeedpayInitWalletSessionProcessor class ", ioe);
		} catch (Exception e) {
			e.printStackTrace();
			log.info("(-)process()");
			throw new Exception("Exception caught in process()"
					+ "of SpeeedpayInitWalletSessionProcessor class " + e, e);
		}

		log.info("(-)process()");
		return resp;

	}

	/**
	 * Writes the response entry. A non-empty response gives a DEBUG success entry containing the
	 * text; a null or empty one gives a WARN failure entry marked NO_DATA and NO_RESPONSE. If
	 * identifierMap is null, or its type name is not an IDENTIFIER_TYPE constant, the resulting
	 * exception is dropped and nothing is logged.
	 */
	private void transactionLogger(String speedpayResp, String walletRefNum) {
		try {
			if ((!MiscUtils.isStringNullOrEmpty(speedpayResp))) {
				transactionLogger.log(LEVEL.DEBUG, FORMAT.STRING, FORMAT.STRING, SYSTEM.EPWF.toString(),
					SYSTEM.SPEEDPAY, IDENTIFIER_TYPE.valueOf(identifierMap.get("IDENTIFIER_TYPE")),
					identifierMap.get("IDENTIFIER_VALUE"), TRANSACTION_TYPE.RESPONSE,
					TRANSACTION_API.POST_ACCOUNT_INFORMATION, speedpayResp, STATUS.SUCCESS, "");
			} else {
				transactionLogger.log(LEVEL.WARN, FORMAT.STRING, FORMAT.STRING, SYSTEM.EPWF.toString(), SYSTEM.SPEEDPAY,
						IDENTIFIER_TYPE.valueOf(identifierMap.get("IDENTIFIER_TYPE")), identifierMap.get("IDENTIFIER_VALUE"),
						TRANSACTION_TYPE.RESPONSE, TRANSACTION_API.POST_ACCOUNT_INFORMATION, TRANSACTION_VALUE.NO_DATA
								.toString(), STATUS.FAILURE, STATUS_MESSAGE.NO_RESPONSE.name());
			}

		} catch (Throwable t) {
		}

	}

	/**
	 * Chooses the identifier for the log entries in priority order: wallet reference, then billing
	 * account id, then UNKNOWN with an empty value. For example, a null walletRefNum with billing
	 * id "B1" gives BILLING_ACCOUNT_ID and "B1". The local map shadows the field; process assigns
	 * the result to it.
	 */
	private Map<String, String> determineIdentifiers(WalletManagementServiceRequestWrapper request, String walletRefNum) {
		Map<String, String> identifierMap = new HashMap<String, String>();
		if (walletRefNum != null) {
			identifierMap.put("IDENTIFIER_TYPE", IDENTIFIER_TYPE.WALLET_ID.name());
			identifierMap.put("IDENTIFIER_VALUE", walletRefNum);
		} else if (request.getBillingAccountId() != null) {
			identifierMap.put("IDENTIFIER_TYPE", IDENTIFIER_TYPE.BILLING_ACCOUNT_ID.name());
			identifierMap.put("IDENTIFIER_VALUE", request.getBillingAccountId());
		} else {
			identifierMap.put("IDENTIFIER_TYPE", IDENTIFIER_TYPE.UNKNOWN.name());
			identifierMap.put("IDENTIFIER_VALUE", "");

		}
		return identifierMap;
	}

}
