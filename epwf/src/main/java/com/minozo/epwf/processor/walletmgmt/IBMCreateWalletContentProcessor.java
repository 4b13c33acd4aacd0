/*
 * Sends a wallet's card or bank account details to an IBM service as XML over HTTPS and returns
 * the response text. process() builds the body with buildIBMCreateWalletContentRequest(), then
 * builds a relative URL whose last segment is the wallet reference encoded by encodePathSegment().
 * It posts the body through a connection set up by HttpsConnectionHelper. Any failure is rethrown
 * as a plain Exception carrying the original's text.
 */
package com.minozo.epwf.processor.walletmgmt;

import com.ibm.xmlns.prod.ps.f1.schema.BAC;
import com.ibm.xmlns.prod.ps.f1.schema.BACDocument;
import com.ibm.xmlns.prod.ps.f1.schema.CRD;
import com.ibm.xmlns.prod.ps.f1.schema.CRDDocument;
import com.minozo.epwf.common.utils.DateUtil;
import com.minozo.epwf.common.utils.HttpsConnectionHelper;
import com.minozo.epwf.common.utils.HttpsConnectionManager;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.wrappers.epwf.WalletManagementServiceRequestWrapper;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * This Class will send the wallet instrument details of a wallet management
 * request to the IBM system
 */
public class IBMCreateWalletContentProcessor {

	private static Log log =  LogFactory.getLog(IBMCreateWalletContentProcessor.class);

	/**
	 * This method will get the IBMCS Response
	 * @param request
	 * @param walletRefNum
	 * @return String
	 * @throws Exception
	 */
	
	public String process(WalletManagementServiceRequestWrapper request, String walletRefNum) throws Exception {
		log.info("(+)process()");
		String resp = null;
		try {
			// 1 Construction of IBM Request
			String walletInstrumentDetails = buildIBMCreateWalletContentRequest(request);

			// 2 Setting Up HTTPConnection
			String requestURL = null;
			// Builds a relative path of the form "/pro/MINOZO/<walletRefNum>", with the wallet ref
			// encoded as a single path segment. For example, wallet
			// ref "W1" gives "/pro/MINOZO/W1".
			requestURL = new StringBuilder("/").append("pro".toString())
					.append("/")
					.append("MINOZO".trim())
					.append("/").append(encodePathSegment(walletRefNum)).toString();
			

			// The helper is given only the relative path, and the connection manager it returns
			// performs the POST of the XML body.
			HttpsConnectionManager httpsConnectionManager = null;
			HttpsConnectionHelper httpsConnectionhelper = new HttpsConnectionHelper();
			httpsConnectionManager = httpsConnectionhelper.setUpHTTPSConnect(requestURL);

			// 3 Invoking IBM Service
			resp = httpsConnectionManager.post(walletInstrumentDetails);
			log.info("Response from IBM::\n" + resp);

			log.info("(-)process()");
			return resp;
		} catch (Exception e) {
			e.printStackTrace();
			log.info("(-)process()");
			throw new Exception(
					"Exception caught in process()of IBMCreateWalletContentProcessor class "
							+ e);

		}
	}
	
	public String buildIBMCreateWalletContentRequest(
			WalletManagementServiceRequestWrapper request) throws XmlException {
		// Returned as null when the request has neither card nor bank account details.
		String walletInstrumentDetails = null;
		log.info("(+)buildIBMCreateWalletContentRequest()");
		if (!MiscUtils.isStringNullOrEmpty(request
				.getWalletInstrumentDetails().toString())) {

			 // Card details become a CRD element with the card number as PAN and the expiry
			 // formatted by DateUtil as EXP; the "sch:" prefix is removed from the serialized text
			 // so elements go out unprefixed.
			 if (request.getWalletInstrumentDetails().getCardDetails() != null) {
				//CRD
				CRD crdDetails = CRD.Factory.newInstance();
				//PAN
				if (!MiscUtils.isStringNullOrEmpty(request.getWalletInstrumentDetails().getCardDetails().getCardNumber())) {
					crdDetails.setPAN(request.getWalletInstrumentDetails().getCardDetails().getCardNumber());
				}
				//EXP
				if (request.getWalletInstrumentDetails().getCardDetails().getExpiryDate() != null) {
					crdDetails.setEXP(DateUtil.getMonthAndYearMMyy(request.getWalletInstrumentDetails()
											.getCardDetails().getExpiryDate().getTime()));
				}
				
				CRDDocument crdDocument = CRDDocument.Factory.newInstance();
				crdDocument.setCRD(crdDetails);
				walletInstrumentDetails = crdDocument.xmlText().replace("sch:", "");
			 }
			
			// When bank account details are also present, this BAC text replaces the card text, so
			// only one instrument is sent and bank details take precedence.
			if(request.getWalletInstrumentDetails().getBankAcctDetails() != null){
				BAC bankAcctDetails = BAC.Factory.newInstance();
				if(!MiscUtils.isStringNullOrEmpty(request.getWalletInstrumentDetails().getBankAcctDetails().getBankAcctNumber())){
					bankAcctDetails.setACN(request.getWalletInstrumentDetails().getBankAcctDetails().getBankAcctNumber());
				}
				if(!MiscUtils.isStringNullOrEmpty(request.getWalletInstrumentDetails().getBankAcctDetails().getRoutingNumber())){
					bankAcctDetails.setRTN(request.getWalletInstrumentDetails().getBankAcctDetails().getRoutingNumber());
				}
				if (!MiscUtils.isStringNullOrEmpty(request.getWalletInstrumentDetails().getBankAcctDetails().getBankAcctT().toString())){
					bankAcctDetails.setATP(request.getWalletInstrumentDetails().getBankAcctDetails().getBankAcctT().toString());
				}
				BACDocument bacDocument = BACDocument.Factory.newInstance();
				bacDocument.setBAC(bankAcctDetails);
				walletInstrumentDetails = bacDocument.xmlText().replace("sch:", "");
			}
		}
		log.info("(+)buildIBMCreateWalletContentRequest()");
		return walletInstrumentDetails;
	}

	/**
	 * A null reference becomes the text "null" through String.valueOf, and "." and ".." are
	 * rejected so the segment cannot change the path level. URLEncoder uses form encoding, so
	 * spaces come out as "+" and are swapped for %20, while a literal "+" was already encoded as
	 * %2B; e.g. "a b/c" gives "a%20b%2Fc".
	 */
	private static String encodePathSegment(String segment) throws UnsupportedEncodingException {
		String value = String.valueOf(segment);
		if (".".equals(value) || "..".equals(value)) {
			throw new IllegalArgumentException("Invalid wallet reference");
		}
		return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
	}

}
