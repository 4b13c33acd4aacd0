/*
 * Builds the wallet-content reply for a wallet management request and returns it as an XML string.
 * It validates the request, looks up the payment processing rule, and groups the allowed payment
 * methods by the vendor that serves them. It then calls one vendor-specific processor per vendor
 * through a factory and merges their replies into one response. Two vendor paths are also kept
 * here: one reads a PRO or ERR XML reply, and the other maps wallet records. Each maps its data
 * into card and bank account details and writes the first instrument back to the stored wallet
 * request through the DAO. At the top level, errors become failed-response XML rather than thrown
 * exceptions.
 */
package com.minozo.epwf.processor.walletmgmt;

import com.centurylink.speedpay.SpeedpayPaymentType;
import com.centurylink.speedpay.WalletRecord;
import com.centurylink.speedpay.WalletResult;
import com.ibm.xmlns.prod.ps.f1.schema.BAC;
import com.ibm.xmlns.prod.ps.f1.schema.CRD;
import com.minozo.epwf.bim.xmlSchema.ErrorListDocument;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.constants.EPWFCommonErrorCodes;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.validations.EPWFWalletCommonHelper;
import com.minozo.epwf.model.PaymentProcessRuleRef;
import com.minozo.epwf.model.WalletRequest;
import com.minozo.epwf.services.dao.WalletRequestDao;
import com.minozo.epwf.wrappers.epwf.WalletManagementServiceRequestWrapper;
import com.minozo.epwf.wrappers.epwf.WalletManagementServiceResponseWrapper;
import com.minozo.epwf.wrappers.epwf.common.EPWFHeaderCommonWrapperHelper;
import com.minozo.epwf.wrappers.ibm.IBMWebservicesERRWrapper;
import com.minozo.epwf.wrappers.ibm.IBMWebservicesPROWrapper;
import com.minozo.epwf.xmlSchema.DefaultPaymentFlagDocument;
import com.minozo.epwf.xmlSchema.WalletManagementSubServiceDataDocument;
import com.minozo.epwf.xmlSchema.WalletMgmtSvcResponseDocument.WalletMgmtSvcResponse.BankAcctDetails;
import com.minozo.epwf.xmlSchema.WalletMgmtSvcResponseDocument.WalletMgmtSvcResponse.CardDetails;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;
import com.minozo.mdw.services.process.ProcessManager;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Instances keep only the logger, the vendor code strings and a property manager. All request data
 * lives in locals, so one handle call does not depend on another.
 */
public class RetrieveWalletContentProcessor {
	
	private static Log logger = LogFactory.getLog(RetrieveWalletContentProcessor.class);
	
	/**
	 * Each vendor code holds the enum constant's name() string, so it matches the constant exactly
	 * as spelled.
	 */
	private String IBM = EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.IBM.name();
	private String SPEEDPAY = EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.SPEEDPAY.name();
	private String HCDE = EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.HCDE.name();
	/**
	 * Taken once per instance from the shared property manager singleton.
	 */
	PropertyManager propertyManager=PropertyManagerImpl.getInstance();

	/**
	 * Runs validation, rule lookup, vendor grouping, per-vendor retrieval and merging in that
	 * order, and returns the final wrapper's XML. Validation failures, rule problems, wallet
	 * reference failures and exceptions each leave early with a failed-response XML.
	 * paymentInstrumentsRequiredFlag affects validation only.
	 */
	public String handleRetrieveWalletContentRequest(WalletManagementServiceRequestWrapper request, boolean paymentInstrumentsRequiredFlag) {
		logger.info("handleRetrieveWalletContentRequest(+)");
		logger.info("RetrieveWalletContentProcessor::::" + request.getXml());
		WalletManagementServiceResponseWrapper response = null;
		// A placeholder is set before the header is read, so a failed response built in the catch
		// block still carries an id if header parsing throws.
		String requestId = "UNKNOWN";
		try {

			requestId = EPWFHeaderCommonWrapperHelper.getRequestId(request.getEPWFHeaderInfo());

			// Log Request Data
			if (logger.isInfoEnabled()) {
				logger.info(EPWFLogFormatter.logXmlStr(getClass().getSimpleName(), "EVENT", EPWFWalletCommonHelper.setLogRequestData(request.toString()).toString(), "", ""));
            }

			// Input Validation
			ErrorListDocument.ErrorList[] el = EPWFWalletCommonHelper.validateWalletContentRequest(request, paymentInstrumentsRequiredFlag);

			// A null or empty array means validation passed. Any error returns before the rule
			// lookup, so no vendor is contacted.
			if (el != null && el.length > 0) {
				response = EPWFWalletCommonHelper.createFailedResponseWrapper(requestId, el);
				if (logger.isInfoEnabled()) {
                    logger.info(EPWFLogFormatter.logXmlStr(getClass().getSimpleName(), "EVENT_RESPONSE", response.getXml(), "", ""));
                }
				return response.getXml();
			}

			// Maps each payment method name to its allowed flag, built from the request's ACH and
			// CARD flags. The vendor code lookup below uses it to drop methods that are not
			// allowed.
			Map<String, Boolean> allowedAPMs = EPWFWalletCommonHelper.getWalletAPMs(request.isACHAllowed(), request.isCARDAllowed());

			String vendor = null;
			String extVendorCd = null;
			String walletRefNumber = null;
			// Inverts the method-to-vendor map into vendor to set of methods, so each vendor is
			// called once for all its methods. For example, {ACH->V1, CARD->V1} becomes
			// {V1->{ACH,CARD}}, while {ACH->V1, CARD->V2} gives two entries and two vendor calls.
			Map<String, Set<String>> vendorCdMap = new HashMap<String, Set<String>>();

			// Perform Payment Processing Rule Lookup in Data base
			PaymentProcessRuleRef ruleRec = EPWFWalletCommonHelper.getPaymentProcessRuleRecord(requestId, request);

			// Without a rule record, the map stays empty and both vendor and extVendorCd stay
			// null. No vendor is called, and an empty list reaches the merge step.
			if (ruleRec != null) {
				extVendorCd = ruleRec.getExternalInterfaceVendorCd();
				Map<String, String> vendorCds = EPWFWalletCommonHelper.getVendorCodesFromExternalInterfaceVendorCd(extVendorCd, allowedAPMs);

				// An empty map is answered with error code 10000 and returned before the wallet
				// reference is determined.
				if (vendorCds.isEmpty()) {
					response = EPWFWalletCommonHelper.buildFailedResponse(requestId, "10000", "ACH and Card flag can not be false at a time.");
					logger.info(EPWFLogFormatter.logXmlStr(getClass().getSimpleName(), "EVENT_RESPONSE", response.getXml(), "", ""));
					return response.getXml();
				}

				for (Map.Entry<String, String> vendorCdEntry : vendorCds.entrySet()) {

					Set<String> apmSet = null;
					String apm = vendorCdEntry.getKey();
					// After the loop, vendor holds the value from the last entry visited. That
					// value is what the wallet reference lookup below receives.
					vendor = vendorCdEntry.getValue();

					// An existing set is updated in place. The put below then re-stores the same
					// set, and it is required only for a newly created set.
					if (vendorCdMap.containsKey(vendor)) {
						apmSet = vendorCdMap.get(vendor);
						apmSet.add(apm);
					} else {
						apmSet = new HashSet<String>();
						apmSet.add(apm);
					}

					vendorCdMap.put(vendor, apmSet);
				}
			}

			// The reference number is derived from the request, the vendor and the external vendor
			// code. The validation that follows returns a wrapper only on failure, so null means
			// continue.
			walletRefNumber = EPWFWalletCommonHelper.determineWalletReferenceNumber(requestId, request, vendor, extVendorCd);
			response = EPWFWalletCommonHelper.validateWalletReferenceNumber(requestId, walletRefNumber);

			if (response != null) {
				 return response.getXml();
			}

			// Determine which vendor service call to make
			List<WalletManagementServiceResponseWrapper> WalletManagementServiceResponseList = new ArrayList<WalletManagementServiceResponseWrapper>();
			// The factory's getInstance(vendorCd) supplies the vendor-specific processor whose
			// retriveWalletContent result is collected.
			WalletManagementVendorFactory walletManagementProcessor = new WalletManagementVendorFactory();
			if (!vendorCdMap.isEmpty()) {
				for (Iterator<Map.Entry<String, Set<String>>> itvendorCds = vendorCdMap.entrySet().iterator(); itvendorCds.hasNext();) {

					Map.Entry<String, Set<String>> vendorCode = itvendorCds.next();
					String vendorCd = vendorCode.getKey();
					Set<String> apm = vendorCode.getValue();
					// A per-vendor validation failure is added to the list in place of a call.
					// Other vendors are still called, and the merge step sees both kinds of
					// entries.
					WalletManagementServiceResponseWrapper failureResponse = EPWFWalletCommonHelper.validateVendor(vendorCd, request);

					if (failureResponse != null) {
						WalletManagementServiceResponseList.add(failureResponse);
					} else {
						// Every vendor retrieval from this method passes true for limitData.
						Boolean limitData = true;
						WalletManagementServiceResponseList.add(walletManagementProcessor.getInstance(vendorCd).retriveWalletContent(
								request, apm, limitData));
					}
				}
			}

			// Process Response from Vendors
			response = EPWFWalletCommonHelper.concatRetrieveResponses(WalletManagementServiceResponseList, request);
			// The merge may return null. In that case the log records the external vendor code
			// instead of any XML.
			if(logger.isInfoEnabled() && response != null){
				logger.info(EPWFLogFormatter.logXmlStr(getClass().getSimpleName(), "EVENT_RESPONSE", response.getXml(), "", ""));
			}else if(logger.isInfoEnabled()){
				logger.info(EPWFLogFormatter.logXmlStr(getClass().getSimpleName(), "EVENT_RESPONSE", "Received Error Response from vendorCode:"+extVendorCd, "", ""));
			}
			// A null merge result is replaced with the generic error 10000 reply, so the final
			// getXml call has a wrapper.
			if (response == null) {
				response = EPWFWalletCommonHelper.buildFailedResponse(requestId, "10000", "Internal EPWF Error, the request was not processed.");
			}
			
			
		} catch (Exception e) {

			// Any exception raises alarm 5060, logs the stack trace and returns the generic error
			// 10000 reply. Like the early returns in the try block, this skips the closing log
			// lines.
			AlarmLogger.sendMessage("5060");
            logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));
            response = EPWFWalletCommonHelper.buildFailedResponse(requestId, "10000", "Internal EPWF Error, the request was not processed."); 
            
            // send the response
            return response.getXml();
        	
		}	
		// Reached only on the normal path after merging.
		logger.info("RetrieveWalletContentProcessor:::"+(response.getXml() != null ? response.getXml() : "Null Response"));
		logger.info("handleRetrieveWalletContentRequest(-)");
		return response.getXml();
	}

	/**
	 * Resolves the process manager through the service locator on every call. Lookup or find
	 * failures propagate to the caller as exceptions.
	 */
	protected Long getProcessId(String procname) throws Exception {

		ServiceLocator locator = ServiceLocator.getInstance();
		ProcessManager procMgr = (ProcessManager) locator.getEJB("com.minozo.mdw.services.process.ProcessManager");
		return procMgr.findProcessId(procname, 0);
	}

	/**
	 * Sends the wallet reference to the XML vendor processor and picks the result by tag. A
	 * "<PRO>" reply gives a success response, an "<ERR>" reply gives an error response, and a
	 * reply with neither leaves the result null. Any exception inside, including DAO failures,
	 * becomes a sub-service error response.
	 */
	private WalletManagementServiceResponseWrapper processIBMRetrieveWalletContentRequest(WalletManagementServiceRequestWrapper request, String WalletRefNum) throws Exception {

		if (logger.isDebugEnabled()) {
			logger.debug("processIBMRetrieveWalletContentRequest (+)");
		}
		WalletManagementServiceResponseWrapper walletMgmtResponse = null;
		String requestId = EPWFHeaderCommonWrapperHelper.getRequestId(request.getEPWFHeaderInfo());
		try {

			IBMRetrieveWalletContentProcessor processor = new IBMRetrieveWalletContentProcessor();
			String ibmResponse = processor.process(WalletRefNum);

			// A null or empty reply raises alarm 4000 and returns a failed response with an empty
			// error code.
			if (MiscUtils.isStringNullOrEmpty(ibmResponse)) {
				if (logger.isDebugEnabled()) {
					logger.debug("Null Response From IBM");
				}
				sendAlarm();
				return EPWFWalletCommonHelper.buildFailedResponse(requestId, "", "Null response from IBM");
			} else {
				if (logger.isDebugEnabled()) {
					logger.debug("Response From IBM : " + ibmResponse.toString());
				}

				// check for <PRO> tag in the response
				// a <PRO> tag means it is a success response from IBM
				int proIndex = ibmResponse.indexOf("<PRO>");
				// The PRO check runs first, so a reply holding both tags is treated as a success.
				if (proIndex != -1) {

					// construct IBM PRO wrapper adding the name space
					IBMWebservicesPROWrapper ibmProWrapper = new IBMWebservicesPROWrapper(new StringBuffer(ibmResponse).insert(proIndex + 4, " xmlns=\"http://www.ibm.com/xmlns/prod/ps/f1/schema/\"".toCharArray()).toString());
					walletMgmtResponse = buildRetrieveWalletContentResponse(WalletRefNum, request, ibmProWrapper);
					
					// Update the stored wallet request for recurring wallets
				    if (request.getWalletType().toString().equalsIgnoreCase(EPWFReferenceDataConstants.WALLET_TYPE.REC.name())) {
				    	WalletRequestDao walletRequestDao = (WalletRequestDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.WalletRequestDao");
				    	WalletRequest walletRequest = EPWFWalletCommonHelper.getWalletRequestRecordByWalletRefVal(WalletRefNum);
				    	// If no stored record matches the reference, nothing is written and the
				    	// built response is still returned.
				    	if(walletRequest != null){			    	
				    		if(ibmProWrapper.getCRDList()!= null && !ibmProWrapper.getCRDList().isEmpty()){
				    			walletRequest.setPmtInstRefVal(ibmProWrapper.getCRDList().get(0).getIID());
				    			walletRequest.setMaskedPaymentAcctNo(ibmProWrapper.getCRDList().get(0).getSCN());
				    			walletRequest.setCardTypeCd(ibmProWrapper.getCRDList().get(0).getCBR());
				    		} else if(ibmProWrapper.getBACList()!= null && !ibmProWrapper.getBACList().isEmpty()){			    			
				    			walletRequest.setPmtInstRefVal(ibmProWrapper.getBACList().get(0).getIID());
				    			walletRequest.setMaskedPaymentAcctNo(ibmProWrapper.getBACList().get(0).getSAN());
				    			walletRequest.setBankAcctTypeCd(ibmProWrapper.getBACList().get(0).getATP());			    	   	
				    		}
				    		// Merging persists the changed fields. When neither list has entries,
				    		// the record is merged unchanged.
				    		walletRequestDao.merge(walletRequest);
				    	}
				    }

				} else {
					// check for <ERR> tag in the response
					// an <ERR> tag means it is an error response from IBM
					int errIndex = ibmResponse.indexOf("<ERR>");
					// A reply with neither tag leaves walletMgmtResponse null, and null is what
					// the caller receives.
					if (errIndex != -1) {
						walletMgmtResponse = buildIBMErrorResponse(requestId, ibmResponse);
					}
				}

			}
		} catch (Exception e) {
			// Any failure here, including one after the success response was built, discards that
			// response and returns the sub-service error code.
			logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));
			return EPWFWalletCommonHelper.buildFailedResponse(requestId, EPWFCommonErrorCodes.WALLET_RESPONSE_ERROR_SUB_SERVICE, "Received an Error calling EPWF Sub Service.");

		}

		if (logger.isDebugEnabled()) {
			logger.debug("processIBMRetrieveWalletContentRequest (-)");
		}
		return walletMgmtResponse;
	}

	/**
	 * The caller has already found "<ERR>" in the reply. The namespace is inserted at
	 * indexOf("<ERR") + 4, just after the tag name. For "<ERR>" at index 0 the insertion point is
	 * 4, giving "<ERR xmlns=...>". The return code and error message then come from the parsed
	 * wrapper.
	 */
	private WalletManagementServiceResponseWrapper buildIBMErrorResponse(String requestId, String ibmResponse) throws Exception {

		IBMWebservicesERRWrapper errWrapper = null;
		WalletManagementServiceResponseWrapper responseWrapper = null;

		try {
			StringBuffer errRespBuffer = new StringBuffer(ibmResponse);
			errWrapper = new IBMWebservicesERRWrapper(errRespBuffer.insert((errRespBuffer.indexOf("<ERR") + 4), " xmlns=\"http://www.ibm.com/xmlns/prod/ps/f1/schema/\"").toString());

			responseWrapper = EPWFWalletCommonHelper.buildFailedResponse(requestId, errWrapper.getReturnCode(), errWrapper.getErrorMessage());

		} catch (Exception e) {
			// The rethrown exception carries the cause only as text in its message, not as a
			// chained cause.
			throw new Exception("Exception caught while building error response " + e);
		}

		return responseWrapper;
	}

	/**
	 * Protected, so a subclass can replace how alarm 4000 is raised.
	 */
	protected void sendAlarm() {
		AlarmLogger.sendMessage("4000");
	}
	
	/**
	 * Method to build the success response wrapper for Retrieve Wallet Content from PRO format of the webservices response
	 * currently, only following fields are supported:
	 * 
	 *  for each Card Details : 
	 *  Instrument Id
	 *  Masked Payment Account Id
	 *  Expiry Date
	 *  Card Brand
	 *  Card Level
	 *  Card Issuer Name
	 *  Default Payment Flag
	 *  
	 *  
	 *  for each Bank Account Details :
	 *  Instrument Id
	 *  Account Type
	 *  Bank Name
	 *  Masked Payment Account Id
	 *  Routing Number
	 *  Default Payment Flag
	 *   
	 *
	 * @param WalletRefNum wallet reference number
	 * @param reqWrapper the wallet management request
	 * @param proRespWrapper the IBM PRO response
	 * @return WalletManagementServiceResponseWrapper
	 * @exception Exception
	 */
	private WalletManagementServiceResponseWrapper buildRetrieveWalletContentResponse(String WalletRefNum, WalletManagementServiceRequestWrapper reqWrapper, IBMWebservicesPROWrapper proRespWrapper) throws Exception {

		if (logger.isDebugEnabled()) {
			logger.debug("retrieveWalletContentSuccessResponseWrapper(+)");
		}
		WalletManagementServiceResponseWrapper responseWrapper = null;
		// Card details are added only when CARD is allowed, and bank details only when ACH is
		// allowed, even if the PRO reply holds both.
		Map<String, Boolean> allowedAPMs = EPWFWalletCommonHelper.getWalletAPMs(reqWrapper.isACHAllowed(), reqWrapper.isCARDAllowed());
		try {

			// The common response is the base, and the detail lists are attached to it only when
			// their section runs.
			responseWrapper = EPWFWalletCommonHelper.buildCommonResponse(WalletRefNum, reqWrapper);

			if (proRespWrapper.getCRDList() != null && !proRespWrapper.getCRDList().isEmpty()&& allowedAPMs.get(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD.name())) {

				ArrayList<CardDetails> respCardDtlsList = new ArrayList<CardDetails>();
				List<CRD> subCardDtlsList = proRespWrapper.getCRDList();
				Date date = null;
				// Expiry arrives as "MMyy" and is rewritten as "MM-yyyy". For example, "0827"
				// parses to August of a year ending in 27 and is output as "08-2027".
				// SimpleDateFormat resolves the two-digit year within its window around the
				// current date.
				DateFormat formatter = new SimpleDateFormat("MMyy");
				// One calendar is reused across cards, and each card resets it with setTime.
				Calendar cal = Calendar.getInstance();
				
				for (int i = 0; i < subCardDtlsList.size(); i++) {
					CardDetails respCardDtls = CardDetails.Factory.newInstance();
					respCardDtls.setInstrumentId(subCardDtlsList.get(i).getIID());
					respCardDtls.setMaskedPaymentAcctId(subCardDtlsList.get(i).getSCN());
					
					// An unparseable expiry is logged and skipped, and the card is still added
					// without an expiry date.
					if (!MiscUtils.isStringNullOrEmpty(subCardDtlsList.get(i).getEXP())) {
						try {
							date = formatter.parse(subCardDtlsList.get(i).getEXP());
							cal.setTime(date);
				
							SimpleDateFormat ibmFormatter = new SimpleDateFormat("MM-yyyy");
							respCardDtls.setExpiryDate(ibmFormatter.format(cal.getTime()));
						} catch (ParseException e) {
							logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));
						}
					}
					
					if(!MiscUtils.isStringNullOrEmpty(subCardDtlsList.get(i).getCBR()))
					respCardDtls.setCardBrand(subCardDtlsList.get(i).getCBR());
					if(!MiscUtils.isStringNullOrEmpty(subCardDtlsList.get(i).getISU()))
					respCardDtls.setCardIssuerName(subCardDtlsList.get(i).getISU());
					if(!MiscUtils.isStringNullOrEmpty(subCardDtlsList.get(i).getCLV()))
					respCardDtls.setCardLevel(subCardDtlsList.get(i).getCLV());
					// A true DEF value maps to "Y" and any other value to "N". The string passes
					// through the sub-service enum and then the response enum.
					if (subCardDtlsList.get(i).getDEF()){
						respCardDtls.setDefaultPaymentFlag(DefaultPaymentFlagDocument.DefaultPaymentFlag.Enum.forString(WalletManagementSubServiceDataDocument.WalletManagementSubServiceData.CardDetails.DefaultPaymentFlag.Enum.forString("Y").toString()));}
					else {
						respCardDtls.setDefaultPaymentFlag(DefaultPaymentFlagDocument.DefaultPaymentFlag.Enum.forString(WalletManagementSubServiceDataDocument.WalletManagementSubServiceData.CardDetails.DefaultPaymentFlag.Enum.forString("N").toString()));}

					respCardDtlsList.add(respCardDtls);
				}
				responseWrapper.setCardDetailsList(respCardDtlsList);
			}
			
			// Each bank field is set only when non-empty, so missing values stay absent rather
			// than empty.
			if (proRespWrapper.getBACList() != null && !proRespWrapper.getBACList().isEmpty()&& allowedAPMs.get(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ACH.name())) {
				
				ArrayList<BankAcctDetails> respbankAcctDtlsList = new ArrayList<BankAcctDetails>();
				List<BAC> subBankAcctDtlsList = proRespWrapper.getBACList();				
				for (int i = 0; i < subBankAcctDtlsList.size(); i++) {
					BankAcctDetails respBankAcctDtls = BankAcctDetails.Factory.newInstance();
					
					if(!MiscUtils.isStringNullOrEmpty(subBankAcctDtlsList.get(i).getIID()))
					respBankAcctDtls.setInstrumentId(subBankAcctDtlsList.get(i).getIID());
					if(!MiscUtils.isStringNullOrEmpty(subBankAcctDtlsList.get(i).getATP()))
					respBankAcctDtls.setAccountType(subBankAcctDtlsList.get(i).getATP());
					if(!MiscUtils.isStringNullOrEmpty(subBankAcctDtlsList.get(i).getBNM()))
					respBankAcctDtls.setBankName(subBankAcctDtlsList.get(i).getBNM());
					if(!MiscUtils.isStringNullOrEmpty(subBankAcctDtlsList.get(i).getSAN()))
					respBankAcctDtls.setMaskedPaymentAcctId(subBankAcctDtlsList.get(i).getSAN());
					if(!MiscUtils.isStringNullOrEmpty(subBankAcctDtlsList.get(i).getRTN()))
					respBankAcctDtls.setRoutingNumber(subBankAcctDtlsList.get(i).getRTN());
					if (subBankAcctDtlsList.get(i).getDEF()){
						respBankAcctDtls.setDefaultPaymentFlag(DefaultPaymentFlagDocument.DefaultPaymentFlag.Enum.forString(WalletManagementSubServiceDataDocument.WalletManagementSubServiceData.CardDetails.DefaultPaymentFlag.Enum.forString("Y").toString()));
					}
					else {
						respBankAcctDtls.setDefaultPaymentFlag(DefaultPaymentFlagDocument.DefaultPaymentFlag.Enum.forString(WalletManagementSubServiceDataDocument.WalletManagementSubServiceData.CardDetails.DefaultPaymentFlag.Enum.forString("N").toString()));}
					respbankAcctDtlsList.add(respBankAcctDtls);
				}
				responseWrapper.setBankAccountDetailsList(respbankAcctDtlsList);
			}

		} catch (Exception e) {
			// Any mapping failure is rethrown with the original exception chained as its cause.
			throw new Exception("Exception caught in retrieveWalletContentSuccessResponseWrapper method", e);
		}

		if (logger.isDebugEnabled()) {
			logger.info("retrieveWalletContentSuccessResponseWrapper(-)");
		}
		return responseWrapper;
	}

	/**
	 * The wallet-record vendor path uses two try blocks. The first covers the vendor call only. An
	 * IOException raises alarm 6033 and returns a down message. Any other exception raises 6032.
	 * The second block turns the result into a response and updates the stored record.
	 */
	public WalletManagementServiceResponseWrapper processSpeedPayRetrieveWalletContentRequest(WalletManagementServiceRequestWrapper request,
			String walletRefNum) throws Exception {

		WalletManagementServiceResponseWrapper walletMgmtResponse = null;

		if (logger.isDebugEnabled()) {
			logger.debug("processSpeedPayRetrieveWalletContentRequest (+)");
		}

		String requestId = EPWFHeaderCommonWrapperHelper.getRequestId(request.getEPWFHeaderInfo());
		WalletResult walletResult = null;

		try {

			SpeedpayRetrieveWalletContentProcessor processor = new SpeedpayRetrieveWalletContentProcessor();
			walletResult = processor.process(walletRefNum);

		} catch (IOException ioe) {
			logger.error("ERROR::\n" + MiscUtils.printStackTraceToString(ioe));
			sendAlarmForSpeedpayDown();
			return EPWFWalletCommonHelper.buildFailedResponse(requestId, "", "SPEEDPAY DOWN");
		} catch (Exception e) {
			logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));
			sendAlarmForSpeedpayFailureResp();
			return EPWFWalletCommonHelper.buildFailedResponse(requestId, "", "Exception Occurred While Processing the Request with SPEEDPAY");
		}

		try {
			// A null result raises alarm 6031 and returns a failed response with an empty error
			// code.
			if (walletResult == null) {

				if (logger.isDebugEnabled()) {
					logger.debug("Null Response From SPEEDPAY");
				}
				sendAlarmForSpeedpay();

				return EPWFWalletCommonHelper.buildFailedResponse(requestId, "", "No response from SpeedPay");
			} else {

				// Unlike the XML path, this update runs for any wallet type whenever records
				// exist. Only the first record is written back.
				if (walletResult.getWalletRecord() != null && walletResult.getWalletRecord().length > 0) {
					WalletRecord[] walletRecordArray = walletResult.getWalletRecord();
					List<WalletRecord> walletRecordsList = Arrays.asList(walletRecordArray);
					walletMgmtResponse = buildretrieveSpeedpayWalletContentResponse(walletRefNum, request, walletRecordsList);
					
				   WalletRequestDao walletRequestDao = (WalletRequestDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.WalletRequestDao");
				   WalletRequest walletRequest = EPWFWalletCommonHelper.getWalletRequestRecordByWalletRefVal(walletRefNum);
			    	
				   if(walletRequest != null){

				    	 WalletRecord walletRecord = walletRecordsList.get(0);
				    	 SpeedpayPaymentType speedpayPaymentType = walletRecord.getPaymentType();
				    	 
				    	 // ACH stores the masked number and the bank type from transType. CC or
				    	 // ATM stores the masked number and the card type. Any other value changes
				    	 // only the audit fields. For a debit account of 1234, the masked number
				    	 // is "****1234".
				    	 if (speedpayPaymentType.getValue() != null) {			    		 
				    		  String value = speedpayPaymentType.getValue();
				    		  if("ACH".equals(value)){				    			  
				    			  walletRequest.setMaskedPaymentAcctNo("****"+walletRecord.getDebitAccount());
				    			  walletRequest.setBankAcctTypeCd(walletRecord.getTransType().toString());
					    	   	  				    		   
				    		  }else if("CC".equals(value) || "ATM".equals(value)){				    			  
				    			  walletRequest.setMaskedPaymentAcctNo("****"+walletRecord.getDebitAccount());
				    			  walletRequest.setCardTypeCd(walletRecord.getCardType());
				    		  }				    		 
				    	 }	
				    	 // Audit fields are stamped and the record merged even when the payment
				    	 // type value is null.
				    	 walletRequest.getAuditFields().setLastUpdateDate(new Timestamp(new Date().getTime()));
				    	 walletRequest.getAuditFields().setLastUpdatedBy("EPWF_APP");	
				    	 walletRequestDao.merge(walletRequest);
				    	
					}				    
					 
				} else if (walletResult.getErrorText() != null) {
					walletMgmtResponse = buildSpeedpayErrorResponse(requestId, walletResult.getResponseCode(), walletResult.getErrorText());
				}
			}
		} catch (Exception e) {
			// Failures while building the response or writing the record return the sub-service
			// error code. Any response already built is discarded.
			logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));
			return EPWFWalletCommonHelper.buildFailedResponse(requestId, EPWFCommonErrorCodes.WALLET_RESPONSE_ERROR_SUB_SERVICE, "Internal Error, please try again.");
		}

		if (logger.isDebugEnabled()) {
			logger.debug("processSpeedPayRetrieveWalletContentRequest (-)");
		}

		return walletMgmtResponse;
	}

	/**
	 * Alarm 6033 is raised when the vendor call throws an IOException.
	 */
	protected void sendAlarmForSpeedpayDown() {
		AlarmLogger.sendMessage("6033");
	}

	/**
	 * Alarm 6032 is raised when the vendor call throws any other exception.
	 */
	protected void sendAlarmForSpeedpayFailureResp() {
		AlarmLogger.sendMessage("6032");
	}

	/**
	 * Alarm 6031 is raised when the vendor call returns a null result.
	 */
	protected void sendAlarmForSpeedpay() {
		AlarmLogger.sendMessage("6031");
	}

	/**
	 * The numeric code is turned into text by string concatenation, so 105 becomes "105".
	 */
	private WalletManagementServiceResponseWrapper buildSpeedpayErrorResponse(String requestId, int errorCode, String speedpayErrorMessage) throws Exception {

		WalletManagementServiceResponseWrapper responseWrapper = null;

		try {
			// As in the XML error builder, a failure is rethrown with the cause kept only in the
			// message text.
			responseWrapper = EPWFWalletCommonHelper.buildFailedResponse(requestId, errorCode + "", speedpayErrorMessage);

		} catch (Exception e) {
			throw new Exception("Exception caught while building error response " + e);
		}

		return responseWrapper;
	}

	/**
	 *  Method To Build Success Response ( CardDetails for ATM and CC payment types. BankAcctDetails for ACH and CHECK payment types)
	 * 
	 * @param WalletRefNum
	 * @param reqWrapper
	 * @param walletRecordsList
	 * @return the wallet content response
	 * @throws Exception
	 */
	private WalletManagementServiceResponseWrapper buildretrieveSpeedpayWalletContentResponse(String WalletRefNum, WalletManagementServiceRequestWrapper reqWrapper, List<WalletRecord> walletRecordsList)
			throws Exception {
		// Each record gets fresh card and bank objects. ACH and CHECK records fill the bank
		// object, and ATM and CC records fill the card object. A record of any other type fills
		// neither and is dropped by the emptiness checks below.
		if (logger.isDebugEnabled()) {
			logger.debug("buildretrieveSpeedpayWalletContentResponse(+)");
		}
		WalletManagementServiceResponseWrapper responseWrapper = null;

		try {
			// If no record yields details, neither list is ever attached to this common response.
			responseWrapper = EPWFWalletCommonHelper.buildCommonResponse(WalletRefNum, reqWrapper);
			
			ArrayList<CardDetails> respCardDtlsList = new ArrayList<CardDetails>();
			ArrayList<BankAcctDetails> respbankAcctDtlsList = new ArrayList<BankAcctDetails>();

			for (WalletRecord walletRecord : walletRecordsList) {
				CardDetails respCardDtls = CardDetails.Factory.newInstance();
				BankAcctDetails respBankAcctDtls = BankAcctDetails.Factory.newInstance();

				if ("ACH".equals(walletRecord.getPaymentType().getValue()) || "CHECK".equals(walletRecord.getPaymentType().getValue())) {
					if (!MiscUtils.isStringNullOrEmpty(walletRecord.getDebitRouting())) {
						respBankAcctDtls.setRoutingNumber(walletRecord.getDebitRouting());
					}
					if (walletRecord.getTransType() != null) {
						respBankAcctDtls.setAccountType(walletRecord.getTransType().getValue());
					}
					if (walletRecord.getDebitAccount() != null) {
						respBankAcctDtls.setMaskedPaymentAcctId("****" + walletRecord.getDebitAccount());
					}
				} else if ("ATM".equals(walletRecord.getPaymentType().getValue()) || "CC".equals(walletRecord.getPaymentType().getValue())) {
					if (!MiscUtils.isStringNullOrEmpty(walletRecord.getCardType())) {
						respCardDtls.setCardBrand(walletRecord.getCardType());
					}
					if (walletRecord.getExpirationDate() != null) {
						SimpleDateFormat dateFormatter = new SimpleDateFormat("MM-yyyy");
						// The expiration calendar's time is written as "MM-yyyy". For example, a
						// March 2026 date gives "03-2026".
						respCardDtls.setExpiryDate(dateFormatter.format(walletRecord.getExpirationDate().getTime()));
					}
					if (walletRecord.getDebitAccount() != null) {
						respCardDtls.setMaskedPaymentAcctId("****" + walletRecord.getDebitAccount());
					}
				}

				// A card is kept only when at least one of brand, expiry or masked id is set.
				// Re-setting the same list after each add leaves the wrapper holding every kept
				// card.
				if (!MiscUtils.isStringNullOrEmpty(respCardDtls.getCardBrand()) || !MiscUtils.isStringNullOrEmpty(respCardDtls.getExpiryDate()) || !MiscUtils.isStringNullOrEmpty(respCardDtls.getMaskedPaymentAcctId())) {
					respCardDtlsList.add(respCardDtls);
					responseWrapper.setCardDetailsList(respCardDtlsList);
				}
				// The same rule applies to bank accounts: at least one of account type, routing
				// number or masked id must be present.
				if (!MiscUtils.isStringNullOrEmpty(respBankAcctDtls.getAccountType()) || !MiscUtils.isStringNullOrEmpty(respBankAcctDtls.getRoutingNumber()) || !MiscUtils.isStringNullOrEmpty(respBankAcctDtls.getMaskedPaymentAcctId())) {
					respbankAcctDtlsList.add(respBankAcctDtls);
					responseWrapper.setBankAccountDetailsList(respbankAcctDtlsList);
				}
			}

		} catch (Exception e) {
			// Any mapping failure is rethrown with the original exception chained as its cause.
			throw new Exception("Exception caught in buildretrieveSpeedpayWalletContentResponse method", e);
		}
		if (logger.isDebugEnabled()) {
			logger.info("buildretrieveSpeedpayWalletContentResponse(-)");
		}

		return responseWrapper;
	}
}
