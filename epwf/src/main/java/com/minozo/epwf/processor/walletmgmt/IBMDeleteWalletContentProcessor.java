/*
 * Deletes one instrument from a stored wallet on the remote REST service and turns the outcome
 * into a wallet-management response. process builds an encoded path with
 * buildIBMDeleteWalletContentRequest, opens a connection through HttpsConnectionHelper and sends a
 * DELETE. It then chooses the response from the status code and the body. A 200 gives a common
 * success response, a non-200 body holding "<ERR>" is parsed by buildIBMErrorResponse into a
 * failed response, and an empty body gives a failed response. Any exception is logged and rethrown
 * as a plain Exception carrying only the cause's text.
 */
package com.minozo.epwf.processor.walletmgmt;

import com.minozo.epwf.common.utils.HttpsConnectionHelper;
import com.minozo.epwf.common.utils.HttpsConnectionManager;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.validations.EPWFWalletCommonHelper;
import com.minozo.epwf.wrappers.epwf.WalletManagementServiceRequestWrapper;
import com.minozo.epwf.wrappers.epwf.WalletManagementServiceResponseWrapper;
import com.minozo.epwf.wrappers.ibm.IBMWebservicesERRWrapper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IBMDeleteWalletContentProcessor {

	private static Log log=LogFactory.getLog(IBMDeleteWalletContentProcessor.class);
	private static final Integer DEF_TIME_OUT = new Integer(10000);
	
	/**
	 * The branches below are tested in order, so a 200 status gives success even when the body is
	 * empty. A non-200 reply whose non-empty body has no "<ERR>" matches no branch, and null is
	 * returned.
	 */
	public WalletManagementServiceResponseWrapper process(WalletManagementServiceRequestWrapper request,String walletRefNum, String instrumentId) throws Exception {
		log.info("(+)process()");

		String ibmResponse = null;
		WalletManagementServiceResponseWrapper walletMgmtResponse = null;
		
		try {
			String requestURL = this.buildIBMDeleteWalletContentRequest(walletRefNum, instrumentId);
			
			HttpsConnectionManager httpsConnectionManager = null;
			HttpsConnectionHelper httpsConnectionHelper = new HttpsConnectionHelper();
			httpsConnectionManager = httpsConnectionHelper.setUpHTTPSConnect(requestURL);
			
			log.info("IBM RequestURL ::\n" + requestURL);
			ibmResponse = httpsConnectionManager.sendDeleteRequest();
			log.info("response code from IBM " + httpsConnectionManager.getResponseCode());
			
			if((httpsConnectionManager != null) && httpsConnectionManager.getResponseCode() == 200)
			{
				// The success response is keyed by the request's own wallet reference number, not
				// by the walletRefNum argument used in the path.
				walletMgmtResponse = EPWFWalletCommonHelper.buildCommonResponse(request.getWalletReferenceNumber(), request);
				
			}
			else if((httpsConnectionManager != null) && httpsConnectionManager.getResponseCode() != 200 && !MiscUtils.isStringNullOrEmpty(ibmResponse))
			{
				int errIndex = ibmResponse.indexOf("<ERR>");
				log.info("Error response from IBM");
				
				// Without "<ERR>" walletMgmtResponse stays null here, and the empty-body branch
				// below is skipped because this branch already matched.
				if(errIndex != -1)
				{				
					walletMgmtResponse = this.buildIBMErrorResponse(request.getEPWFHeaderInfo().getRequestId(), ibmResponse);
				}			
			}
			
			else if(MiscUtils.isStringNullOrEmpty(ibmResponse)){
				log.debug("Null Response From IBM");
				// The failed response carries an empty return code and a fixed message, since
				// there is no error document to take them from.
				walletMgmtResponse = EPWFWalletCommonHelper.buildFailedResponse(request.getEPWFHeaderInfo().getRequestId(),"","Null response from IBM");	
			}
			
			log.info("IBM Response ::\n" + ibmResponse);			
			
		} catch (Exception e) {
			log.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));
			// Only e's toString goes into the new message; the original exception is not attached
			// as the cause.
			throw new Exception("Exception caught in process()" + "of IBMDeleteWalletContentProcessor class " + e );
			
		}		
			
		log.info("(-)process()");
		return walletMgmtResponse;
	}

	
	/**
	 * Both ids are encoded as single path segments, e.g. "W 1" and "a/b" give
	 * "/pro/MINOZO/W%201/a%2Fb".
	 */
	public String buildIBMDeleteWalletContentRequest(String walletRefNum, String instrumentId){
		log.info("(+)buildIBMDeleteWalletContentRequest()");
		
		String requestURL = null;	
		// build the REST path of the wallet instrument
		requestURL = new StringBuilder("/").append("pro")
		.append("/").append("MINOZO")
		.append("/").append(encodePathSegment(walletRefNum)).append("/").append(encodePathSegment(instrumentId)).toString();
		
		log.info("(-)buildIBMDeleteWalletContentRequest()");
		
		return requestURL;
		
	}
	
	/**
	 * URLEncoder does form encoding, so a space becomes "+" and a literal "+" becomes "%2B". The
	 * replace therefore changes only former spaces, e.g. "a b+c" gives "a%20b%2Bc". A null segment
	 * becomes the text "null" through String.valueOf. "." and ".." pass the encoder unchanged and
	 * would act as relative path steps, so they are rejected. UTF-8 is always supported by Java,
	 * so the catch is not expected to run.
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
	
	private WalletManagementServiceResponseWrapper buildIBMErrorResponse(String requestId, String ibmResponse) throws Exception{
		log.info("(+)buildIBMErrorResponse()");
		
		IBMWebservicesERRWrapper errWrapper = null;
		WalletManagementServiceResponseWrapper responseWrapper = null;
		try{
			// The attribute is inserted just after the first "<ERR", at that index plus 4, so
			// "<ERR>" becomes "<ERR xmlns=...>" and the wrapper parses the element in the schema
			// namespace. The caller has already checked that "<ERR>" is present.
			StringBuffer errRespBuffer = new StringBuffer(ibmResponse);
			errWrapper = new IBMWebservicesERRWrapper(errRespBuffer.insert(
					errRespBuffer.indexOf("<ERR") + 4, 
					" xmlns=\"http://www.ibm.com/xmlns/prod/ps/f1/schema/\"").toString());
			
			responseWrapper = EPWFWalletCommonHelper.buildFailedResponse(requestId,errWrapper.getReturnCode(),errWrapper.getErrorMessage());
		}catch(Exception e){
			throw new Exception ("Exception caught while building error response " + e);
		}
		
		log.info("(-)buildIBMErrorResponse()");
		return responseWrapper;
	}

}
