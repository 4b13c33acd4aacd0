/*
 * Fetches the stored content of one wallet from the remote REST service with a GET and returns the
 * raw response body. process first reads the connection timeout from the property manager and
 * falls back to 10000 when that lookup throws. It then builds the encoded path with
 * buildIBMRetrieveWalletContentRequest, opens a connection through HttpsConnectionHelper and calls
 * get with the same timeout for both arguments. Failures are rethrown as a plain Exception
 * carrying only the cause's text.
 */
package com.minozo.epwf.processor.walletmgmt;

import com.minozo.epwf.common.utils.HttpsConnectionHelper;
import com.minozo.epwf.common.utils.HttpsConnectionManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IBMRetrieveWalletContentProcessor {

	private static Log log=LogFactory.getLog(IBMRetrieveWalletContentProcessor.class);
	private static final Integer DEF_TIME_OUT = new Integer(10000);
	
	public String process(String walletRefNum) throws Exception {
		log.info("(+)process()");

	Integer timeOut = IBMRetrieveWalletContentProcessor.DEF_TIME_OUT;
	
	try {
		// Only a thrown exception triggers the default; a returned value is used as it is.
		timeOut = PropertyManagerImpl.getInstance().getIntegerProperty("DIRECT_PAYMENT_TIME_OUTS", "IBM_CONNECTION_TIME_OUT");
	} catch (Exception e) {
		log.info("Exception caught while getting property, use default.");
		timeOut = IBMRetrieveWalletContentProcessor.DEF_TIME_OUT;
	}

		String resp = null;
		try {
			// Build the request URL Required to make Get call
			String requestURL = this.buildIBMRetrieveWalletContentRequest(walletRefNum);
			
			HttpsConnectionManager httpsConnectionManager = null;
			HttpsConnectionHelper httpsConnectionHelper = new HttpsConnectionHelper();
			httpsConnectionManager = httpsConnectionHelper.setUpHTTPSConnect(requestURL);
			
			log.info("IBM RequestURL ::\n" + requestURL);
			// The one timeout value is passed for both timeout parameters of get.
			resp = httpsConnectionManager.get(timeOut.intValue(), timeOut.intValue());
			
			log.info("IBM Response ::\n" + resp);
			
		} catch (Exception e) {
			e.printStackTrace();
			log.info("(-)process()");
			throw new Exception("Exception caught in process()" + "of IBMRetrieveWalletContentProcessor class " + e );
			
		}		
		
		log.info("(-)process()");
		return resp;
	}

	
	/**
	 * The wallet id is encoded as one path segment, e.g. "W 1" gives "/pro/MINOZO/W%201".
	 */
	public String buildIBMRetrieveWalletContentRequest(String walletRefNum){
		log.info("(+)buildIBMRetrieveWalletContentRequest()");
		
		String requestURL = null;	
		// build the REST path of the wallet
		
		requestURL = new StringBuilder("/").append("pro")
		.append("/").append("MINOZO")
		.append("/").append(encodePathSegment(walletRefNum)).toString();
		
		log.info("(-)buildIBMRetrieveWalletContentRequest()");
		
		return requestURL;
		
	}
	
	/**
	 * Uses the same encoding rules as the delete processor. Spaces become "%20", "/" becomes "%2F"
	 * so it cannot add a path level, and null becomes "null". A segment that encodes to "." or
	 * ".." is rejected because it would be read as a relative path step.
	 */
	private static String encodePathSegment(String segment) {
		String encoded;
		try {
			encoded = URLEncoder.encode(String.valueOf(segment), "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e.toString());
		}
		if (".".equals(encoded) || "..".equals(encoded)) {
			throw new IllegalArgumentException("Invalid path segment: " + segment);
		}
		return encoded;
	}

}
