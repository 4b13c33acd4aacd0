/*
 * Sends XML requests to a remote HTTPS endpoint and returns the response bodies as strings. Every
 * public call first goes through setUpHTTPSConnect. That method writes JVM-wide SSL system
 * properties from store paths and passphrases read once at class load. It then builds an https URL
 * from the configured host and port plus a path, and wraps it in an HttpsConnectionManager. Batch
 * submission posts to "/bat", status checks send a GET, and transaction requests post to "/trx"
 * with a timeout cached in a static field shared by all instances.
 */
package com.minozo.epwf.common.utils;

import com.minozo.epwf.common.AlarmLogger;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;

import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HttpsConnectionHelper {

	private static Log logger = LogFactory.getLog(HttpsConnectionHelper.class);

	/**
	 * The trust store and key store are read from the same "keyStore" entry, and their passwords
	 * from the same "privateKeyPassPhrase" entry, so both point at one file.
	 */
	private static final String trustKeyStore = MiscUtils
			.getApplicationProperty("IBMPaymentServiceKeyStore",
					"keyStore");
	private static final String trustKeyStorePass = MiscUtils
			.getApplicationProperty("IBMPaymentServiceKeyStore",
					"privateKeyPassPhrase");
	private static final String keyStore = MiscUtils.getApplicationProperty(
			"IBMPaymentServiceKeyStore", "keyStore");
	private static final String keyStorePass = MiscUtils
			.getApplicationProperty("IBMPaymentServiceKeyStore",
					"privateKeyPassPhrase");
	private static final String privateKey = MiscUtils.getApplicationProperty(
			"IBMPaymentServiceKeyStore", "privateKey");
	private static final String privateKeyPassPhrase = MiscUtils
			.getApplicationProperty("IBMPaymentServiceKeyStore",
					"privateKeyPassPhrase");
	private static final String HTTPS_HOST = MiscUtils
			.getApplicationProperty("IBMPaymentServiceKeyStore",
					"HTTPS_HOST");
	private static final String HTTPS_PORT = MiscUtils
			.getApplicationProperty("IBMPaymentServiceKeyStore",
					"HTTPS_PORT");
	
	/**
	 * A value of -1 means the timeout has not been loaded yet; sendTRXRequestToIBM reloads it on
	 * any call while it is zero or below.
	 */
	private static int IBM_CONNECTION_TIME_OUT = -1;
	PropertyManager propertyManager = PropertyManagerImpl.getInstance();

	public HttpsConnectionManager setUpHTTPSConnect(String uri) {

		HttpsConnectionManager httpsConnectionManager = null;

		// Environment specific Info
		System.setProperty("java.protocol.handler.pkgs", "weblogic.net");
		// These system properties are process-wide, so each call resets them for every SSL
		// connection in the JVM, not just this one.
		System.setProperty("javax.net.ssl.trustStore", trustKeyStore);
		System.setProperty("javax.net.ssl.trustStorePassword",
				trustKeyStorePass);
		System.setProperty("javax.net.ssl.trustStoreType", "JKS");
		System.setProperty("javax.net.ssl.keyStoreType", "JKS");
		System.setProperty("javax.net.ssl.keyStore", keyStore);
		System.setProperty("javax.net.ssl.keyStorePassword", keyStorePass);

		try {
			// A non-numeric HTTPS_PORT or any other failure is logged and rethrown as an unchecked exception.
			URL url = new URL("https", HTTPS_HOST, Integer.valueOf(HTTPS_PORT),
					uri);
			// Only the trust store path, private key and its passphrase go to the manager; the key
			// store settings reach it only through the system properties above.
			httpsConnectionManager = new HttpsConnectionManager(url,
					trustKeyStore, privateKey, privateKeyPassPhrase);
		} catch (Exception e) {
			logger.info("HTTPSURLConnect::Exception: " + e.getMessage());
			e.printStackTrace();
			throw new IllegalStateException(
					"Unable to set up HTTPS connection for " + uri, e);
		}
		// The result is never null, since any failure during setup throws instead of returning.
		return httpsConnectionManager;
	}

	public String sendBatchRequestToIBM(String batchRequest) throws Exception {
		logger.info("(+)sendBatchRequestToIBM ");

		String response = null;
		MiscUtils.formatXML(batchRequest);
		
		HttpsConnectionManager httpsConnectionManager = setUpHTTPSConnect("/bat");
		// Whatever post throws passes straight to the caller; unlike sendTRXRequestToIBM, no alarm
		// is sent.
		response = httpsConnectionManager.post(batchRequest);
		logger.info("HTTP RESPONSE Code for Batch Capture Request : "
				+ httpsConnectionManager.getResponseCode() + "\n"
				+ "RESPONSE: \n" + MiscUtils.formatXML(response));
		logger.info("(-)sendBatchRequestToIBM ");
		return response;
	}

	public String pingIBMForBatchStatus(Long seqNbr) throws Exception {
		logger.info("(+)pingIBMForBatchStatus ");

		String srcCd = MiscUtils.getApplicationProperty("IBMBatchProcess",
				"sourceCode");
		// For example, with sourceCode "SRC" and seqNbr 42, the path is "/bat/SRC/42"; a null
		// seqNbr throws NullPointerException here.
		String requestURL = "/bat/" + srcCd + "/" + seqNbr.toString();
		logger.info("Request URL :" + requestURL);
		String resp = null;
		HttpsConnectionManager httpsConnectionManager = setUpHTTPSConnect(requestURL);

		resp = httpsConnectionManager.get();
		logger.info("HTTP RESPONSE Code for Batch Status Request: "
				+ httpsConnectionManager.getResponseCode() + "\n"
				+ "RESPONSE: \n" + MiscUtils.formatXML(resp));
		logger.info("(-)pingIBMForBatchStatus ");
		return resp;
	}

	/**
	 * This method is used to send TRX{CCA, ACH} request to IBM
	 * 
	 * @param ibmTRXRequest
	 * @throws Exception
	 */

	public String sendTRXRequestToIBM(String ibmTRXRequest) throws Exception {
		logger.info("(+)sendCardOrAchRequestToIBM ");
		String resp = null;
		HttpsConnectionManager httpsConnectionManager = null;
		try {
			httpsConnectionManager = setUpHTTPSConnect("/trx");

			// The timeout is loaded lazily on the first transaction and then reused by every
			// instance through the static field.
			if(IBM_CONNECTION_TIME_OUT<=0) {
				IBM_CONNECTION_TIME_OUT = propertyManager.getIntegerProperty(
						"DIRECT_PAYMENT_TIME_OUTS", "IBM_CONNECTION_TIME_OUT");
			logger.info("loading the IBM time out from properties");
			}
			// Both timeouts must be set before post runs, because they only apply to a connection
			// that is still being opened.
			httpsConnectionManager.getConnection().setConnectTimeout(
					IBM_CONNECTION_TIME_OUT);
			httpsConnectionManager.getConnection().setReadTimeout(
					IBM_CONNECTION_TIME_OUT);
			logger.info("The IBM timeout for DirectPayment is..."
					+ httpsConnectionManager.getConnection().getConnectTimeout());
			 resp = httpsConnectionManager.post(ibmTRXRequest);
			
			logger.info("HTTP RESPONSE Code for Batch Status Request: "
					+ httpsConnectionManager.getResponseCode() + "\n"
					+ "RESPONSE: \n" + MiscUtils.formatXML(resp));
			logger.info("(-)sendCardOrAchRequestToIBM ");
		} catch (Exception e) {
			// Alarm "4000" is raised for any failure, including setup and timeout errors, and then
			// the original exception is rethrown unchanged.
			AlarmLogger.sendMessage("4000");
			logger.info("Unable to Connect to IBM");
			throw e;
		}
		return resp;

	}
}
