/*
 * Builds an HCDE "session/initiate" request for an autopay session from an autopay management
 * request, sends it, and records both the request and the reply in the transaction log. process()
 * drives the flow: it calls buildHCDEInitAutoPaySessionRequest(), which fills the HSD wrapper from
 * the request, the payment-process rule cache and configured properties, then serializes it
 * through addNameSpaceToRequestXML(). The XML text goes to HCDEServicesHelper, and the reply is
 * passed to transactionLogger(), which parses it to tell success from failure. The caller's
 * hsdWrapper is filled in place when one is passed; otherwise a new one is created.
 */
package com.minozo.epwf.processor.walletmgmt;

import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.HCDEServicesHelper;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.utils.logger.Logger;
import com.minozo.epwf.common.utils.logger.LoggerFactory;
import com.minozo.epwf.common.utils.logger.LoggerOptions;
import com.minozo.epwf.model.PaymentProcessRuleRef;
import com.minozo.epwf.services.cache.PaymentProcessRuleRefCache;
import com.minozo.epwf.wrappers.epwf.AutoPayManagementRequestWrapper;
import com.minozo.epwf.wrappers.hcde.HCDEWebServicesHSDWrapper;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;

import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlOptions;

public class HCDEInitiateAutopaySessionProcessor  {

    /**
     * Plain diagnostic log, kept apart from the structured transaction log below.
     */
    private static Log logger = LogFactory.getLog(HCDEInitiateAutopaySessionProcessor.class);

    /**
     * Source of the container-proxy success, failure and cancel URLs read from the
     * "AVSAutoPaySchedule" property group.
     */
    PropertyManager propMgr = PropertyManagerImpl.getInstance();

    /**
     * Structured, asynchronous JSON log of each HCDE request and response, keyed by wallet id.
     */
    private static final Logger<String> transactionLogger = LoggerFactory.INSTANCE.getInstance(HCDEInitiateAutopaySessionProcessor.class, LoggerOptions.FORMAT.JSON, LoggerOptions.MODE.ASYNC);
      
       
       /**
        * Sends the autopay session request to HCDE's "session/initiate" service and returns its
        * reply, or null without calling HCDE when the request is null or the wallet reference is
        * empty.
        */
       public String process(AutoPayManagementRequestWrapper request, String walletRefNum, HCDEWebServicesHSDWrapper hsdWrapper) throws Exception {
		logger.info("(+)process()");
		String hcdeResponse = null;
		try {
			if (null != request && !MiscUtils.isStringNullOrEmpty(walletRefNum)) {
				// The cast holds because the build method returns the String from
				// addNameSpaceToRequestXML().
				String hcdeHSDRequest = (String) buildHCDEInitAutoPaySessionRequest(request, walletRefNum, hsdWrapper);
				logger.info("HCDE HSDRequest ::\n" + hcdeHSDRequest);
				// Any failure while writing this log entry is caught and dropped, so a logging
				// problem never stops the HCDE call.
				try {
					transactionLogger.log(LoggerOptions.LEVEL.DEBUG, LoggerOptions.FORMAT.XML, LoggerOptions.FORMAT.JSON,
							LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.HCDE,
							LoggerOptions.IDENTIFIER_TYPE.WALLET_ID, walletRefNum, LoggerOptions.TRANSACTION_TYPE.REQUEST,
							LoggerOptions.TRANSACTION_API.INITIATE_AUTO_PAY_SESSION, hcdeHSDRequest,
							LoggerOptions.STATUS.SUCCESS, "");
				} catch (Exception e) {
				}
				hcdeResponse = HCDEServicesHelper.invokeHcdeService("session/initiate", hcdeHSDRequest);
				logger.info("HCDE HSDResponse ::\n" + hcdeResponse);
				// Logs the reply as success or failure; this helper catches all of its own
				// exceptions, so it cannot change the returned value.
				transactionLogger(hcdeResponse, walletRefNum);
			} else {
				// Nothing is sent, and null is returned to the caller.
				logger.info("Request or Wallet Ref Number is Empty");
			}
			logger.info("(-)process()");
			return hcdeResponse;
		} catch (Exception e) {
			e.printStackTrace();
			// Every failure, including one from the HCDE call, is rethrown as a plain Exception
			// whose message contains the original exception's text.
			throw new Exception("Exception caught in process()of HCDEInitiateAutopaySessionProcessor class " + e);
		}
	}



    /**
     * Fills the wrapper field by field and returns the namespace-adjusted XML text. A null request
     * skips every field, but the wrapper is still serialized.
     */
    public Object buildHCDEInitAutoPaySessionRequest(AutoPayManagementRequestWrapper request,String walletRefNum,  HCDEWebServicesHSDWrapper hsdWrapper) throws Exception{
        logger.info("(+)buildHCDEInitWalletSessionRequest()");
        if(request!=null){

            // Lets a caller supply a prepared wrapper; otherwise a fresh one is used.
            if(hsdWrapper==null)
                hsdWrapper=new HCDEWebServicesHSDWrapper();

            String extVendorCd = null; 
            String requestId = null;
            String sessionRequestedSource = null;
			
            /************** SessionRequestedSource **********************/

            if(!MiscUtils.isStringNullOrEmpty(request.getSourceApplicationId())){
                 sessionRequestedSource = request.getSourceApplicationId();
            }

            /************** SessionRequestTransactionId **********************/

            if(request.getEPWFHeaderInfo()!=null && !MiscUtils.isStringNullOrEmpty(request.getEPWFHeaderInfo().getRequestId())){
                requestId = request.getEPWFHeaderInfo().getRequestId();
            }
            
        /*************  Getting ExternalInterfaceVendor *****************/
					
            PaymentProcessRuleRefCache cache = PaymentProcessRuleRefCache.getInstance();
            // Looks up the "VendorForWallet" rule for this channel and source application, using
            // the REC wallet type and IR region. The vendor is used only when the rule exists and
            // its applied flag is "Y"; otherwise extVendorCd stays null.
            PaymentProcessRuleRef ruleRec = cache.getPaymentProcRule(request.getInputChannelId(), request.getSourceApplicationId(), "VendorForWallet", EPWFReferenceDataConstants.WALLET_TYPE.REC.name(), EPWFReferenceDataConstants.REGION_CD.IR.name());					
            if(ruleRec != null && "Y".equalsIgnoreCase(ruleRec.getRuleAppliedInd())) {
                extVendorCd = ruleRec.getExternalInterfaceVendorCd();
                hsdWrapper.setExternalInterfacingVendor(extVendorCd);
             }
			
            /********** SetSessionRequestedSource and SessionRequestedUser ***********/

            hsdWrapper.setSessionRequestedSource(sessionRequestedSource);
			hsdWrapper.setSessioRequestedUser("EPWF_APP");
            hsdWrapper.setSessionRequestorTransactionID(requestId);
			
            /********** SetSession Type *******************************/
            hsdWrapper.setSessionServiceType(EPWFReferenceDataConstants.REQUEST_TYPE.InitiateWalletSession.name());
			
            /********** AllowedAcceptedPpaymentMethods *************/

            HashMap<String, String> apmValsMap =  HCDEServicesHelper.getHCDEAPMValues(request.getSourceApplicationId(), request.getInputChannelId(), "HCDE_APM_Values");
            // Accepted payment methods are set only when the "HCDE_APM_Values" lookup returns a
            // non-empty map; otherwise the wrapper keeps whatever value it already had.
            if (apmValsMap != null && apmValsMap.size() > 0) {
            	String cardVals =apmValsMap.get(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD.name());
                String achVals = apmValsMap.get(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ACH.name());
            		
            		// A CARD method code sends only the card values, and ACH sends only the ACH
            		// values; the comparison ignores case.
            		if (EPWFReferenceDataConstants.AUTOPAY_METHOD_CODES.CARD.toString().equalsIgnoreCase(request.getAutoPayMethodCode()))
            		{
            			if (!MiscUtils.isStringNullOrEmpty(cardVals))
            				hsdWrapper.setAllowedAcceptedPpaymentMethods(cardVals);
            		}
            		else if (EPWFReferenceDataConstants.AUTOPAY_METHOD_CODES.ACH.toString().equalsIgnoreCase(request.getAutoPayMethodCode())) {
            			if (!MiscUtils.isStringNullOrEmpty(achVals))
            				hsdWrapper.setAllowedAcceptedPpaymentMethods(achVals);
            		}
            		else if (MiscUtils.isStringNullOrEmpty(request.getAutoPayMethodCode()) || EPWFReferenceDataConstants.AUTOPAY_METHOD_CODES.ALL.toString().equalsIgnoreCase(request.getAutoPayMethodCode())) {
            			String apmValues = null;
            			if (!MiscUtils.isStringNullOrEmpty(cardVals))
            				apmValues = cardVals;
            			if (MiscUtils.isStringNullOrEmpty(apmValues)) {
            				if (!MiscUtils.isStringNullOrEmpty(achVals))
                				apmValues = achVals;
            			}
            			else  {
            				if (!MiscUtils.isStringNullOrEmpty(achVals))
                				apmValues = apmValues + "," + achVals;
            			}
            			hsdWrapper.setAllowedAcceptedPpaymentMethods(apmValues);
            		}
            }
            logger.info("Payment Method Codes:" + hsdWrapper.getAllowedAcceptedPpaymentMethods());
			
			hsdWrapper.setWalletRefNumber(walletRefNum);
            // Always marks the session as recurring and sends a fixed timeout value, whatever the
            // request holds.
            hsdWrapper.setRecurringIndicator("Y"); 
			hsdWrapper.setSessionTimeoutValue("600");
	         
        /********* Confirmation Page Indicator **********************/ 
			
            String key = cache.buildKey(request.getInputChannelId(), request.getSourceApplicationId(), "AutoPay_CPI");
            // The confirmation-page indicator comes from the rule text of "AutoPay_CPI", and only
            // when that rule exists and its applied flag is "Y".
            if (key != null && (cache.getPaymentProcRule(key)!= null)){
                ruleRec = cache.getPaymentProcRule(key);
                if ("Y".equalsIgnoreCase(ruleRec.getRuleAppliedInd())) {
                    hsdWrapper.setConfirmationPageInd(ruleRec.getRuleTxt());
                }
            }

           
        /***************** Setting URL's & StyleSheet URL *********************/
            
        String ruleKey = cache.buildKey(request.getInputChannelId(), request.getSourceApplicationId(), "ContainerProxyNeeded");
        PaymentProcessRuleRef ruleRecord = cache.getPaymentProcRule(ruleKey);
		
		boolean overrideClientUrls = false;
		String eppSuccessUrl = propMgr.getStringProperty("AVSAutoPaySchedule","SuccessUrl");
		String eppFailureUrl = propMgr.getStringProperty("AVSAutoPaySchedule","FailureUrl");
		String eppCancelUrl = propMgr.getStringProperty("AVSAutoPaySchedule","CancelUrl");
		// The client URLs are overridden only when "ContainerProxyNeeded" is applied and all three
		// configured URLs are non-empty; if any one is missing, the client's own URLs are kept.
		if(ruleRecord != null && "Y".equalsIgnoreCase(ruleRecord.getRuleAppliedInd()) && !MiscUtils.isStringNullOrEmpty(eppSuccessUrl)
				&& !MiscUtils.isStringNullOrEmpty(eppFailureUrl) && !MiscUtils.isStringNullOrEmpty(eppCancelUrl)){
			overrideClientUrls = true;
		}
            
            if (!MiscUtils.isStringNullOrEmpty(request.getStyleSheetURL())) {
                hsdWrapper.setStylesheetURL(request.getStyleSheetURL());
            }

            // A notification URL is set only when the client supplied one, even when an override
            // applies, so an absent client URL stays unset.
            if (!MiscUtils.isStringNullOrEmpty(request.getSuccessNotificationURL())) {
    			hsdWrapper.setSuccessNotificationURL(overrideClientUrls ? eppSuccessUrl : request.getSuccessNotificationURL());
            }

            if (!MiscUtils.isStringNullOrEmpty(request.getFailureNotificationURL())) {
    			hsdWrapper.setFailureNotificationURL(overrideClientUrls ? eppFailureUrl :request.getFailureNotificationURL());
            }
            
            if (!MiscUtils.isStringNullOrEmpty(request.getCancelNotificationURL())) {
    			hsdWrapper.setCancelNotificationURL(overrideClientUrls ? eppCancelUrl :request.getCancelNotificationURL());
            }
			 		    
        /*************  Restoring ExternalInterfaceVendor *****************/
            
            hsdWrapper.setExternalInterfacingVendor(extVendorCd);

        /************** Set the ProjectCode **********************/
			
			StringBuffer projectCode = new StringBuffer("");
			
            // The project code is built from the first account's billing application id, that
            // account's customer type and the input channel.
            String billingApplicationCd = request.getAccountDetailsList().get(0).getBillingApplicationId().toString();
            String customerTypeCode = request.getAccountDetailsList().get(0).getCustomerType().toString();
            String channelCode = request.getInputChannelId();
	
            // Any billing application id that starts with "CRIS" collapses to "CRIS". For example,
            // "CRIS_X", "RES" and "WEB" give "CRIS_RES_WEB", while "ENS" gives "ENS_RES_WEB".
            if(request.getAccountDetailsList().get(0).getBillingApplicationId().toString().startsWith("CRIS")) {
                projectCode.append("CRIS");
            }
            else
                projectCode.append(billingApplicationCd);
			
    		   projectCode.append("_").append(customerTypeCode).append("_").append(channelCode);
			
			logger.info("ProjectCode:" + projectCode);
			
			hsdWrapper.setProjectCode(projectCode.toString());
		 
	    /*********** Set the Transaction Reference Number for CMS PPA Management for Payment method**************/
		
			if (EPWFReferenceDataConstants.AUTOPAY_REQUEST_TYPES.AutoPayManagement.toString().equalsIgnoreCase(request.getRequestTyp()) && request.getAccountDetailsList() != null &&
				 request.getAccountDetailsList().get(0) != null) {
				hsdWrapper.setTX0(request.getAccountDetailsList().get(0).getBillingAcctId());
			} 

        }
        else {
            logger.info("AutoPayInitiateSessionRequestWrapper is empty");
        }
        logger.info("(-)buildHCDEInitWalletSessionRequest()");
        return addNameSpaceToRequestXML(hsdWrapper);
    }
   
  
    /**
     Serializes the wrapped bean with the schema namespace mapped to the default namespace
     @param hsdWrapper - wrapper holding the request bean
     @return request XML text
     **/
     
    protected String addNameSpaceToRequestXML(HCDEWebServicesHSDWrapper hsdWrapper){
        logger.info("(+)addNameSpaceToRequestXML()");
        XmlOptions options = hsdWrapper.getXmlOptions();
        HashMap<String, String> namespaceMap = new HashMap<String, String>();
        namespaceMap.put("http://www.schemas.example/XMLSchema", "");
        options.setLoadSubstituteNamespaces(namespaceMap);
        options.setUseDefaultNamespace();
        logger.info("(-)addNameSpaceToRequestXML()");
        return hsdWrapper.getXmlBean().xmlText(options);
    }
   
    /**
     * Classifies the raw HCDE reply for the transaction log. A null reply is a failure with no
     * data, a parsed reply with a session id is a success, and anything else is a failure.
     */
    private void transactionLogger(String hcdeResponse, String walletID) {
		try {
			if (null == hcdeResponse) {
				transactionLogger.log(LoggerOptions.LEVEL.WARN, LoggerOptions.FORMAT.STRING, LoggerOptions.FORMAT.STRING,
						LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.HCDE, LoggerOptions.IDENTIFIER_TYPE.WALLET_ID,
						walletID, LoggerOptions.TRANSACTION_TYPE.RESPONSE, LoggerOptions.TRANSACTION_API.INITIATE_AUTO_PAY_SESSION,
						LoggerOptions.TRANSACTION_VALUE.NO_DATA.toString(), LoggerOptions.STATUS.FAILURE,
						LoggerOptions.STATUS_MESSAGE.NO_RESPONSE.toString());
				return;
			}
			// Parsing the reply can throw; the outer catch drops that exception, so an unparsable
			// reply leaves no response entry.
			HCDEWebServicesHSDWrapper hcdeWSHSDWrapper = new HCDEWebServicesHSDWrapper(hcdeResponse);
			if (hcdeWSHSDWrapper.getSessionID() != null) {
				transactionLogger.log(LoggerOptions.LEVEL.DEBUG, LoggerOptions.FORMAT.XML, LoggerOptions.FORMAT.JSON,
						LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.HCDE, LoggerOptions.IDENTIFIER_TYPE.WALLET_ID,
						walletID, LoggerOptions.TRANSACTION_TYPE.RESPONSE, LoggerOptions.TRANSACTION_API.INITIATE_AUTO_PAY_SESSION,
						hcdeWSHSDWrapper.getXml(), LoggerOptions.STATUS.SUCCESS, "");
			} else {
				// Failure case: the first HCDE error, when there is one, is the status message.
				String statusMessage = "";
				// Only the first error entry is used, formatted as code, then " : ", then message;
				// with no errors the status message stays empty.
				if (hcdeWSHSDWrapper.getErrorListAsArray() != null && hcdeWSHSDWrapper.getErrorListAsArray().length > 0
						&& hcdeWSHSDWrapper.getErrorListAsArray()[0] != null) {
					statusMessage = hcdeWSHSDWrapper.getErrorListAsArray()[0].getERC() + " : "
							+ hcdeWSHSDWrapper.getErrorListAsArray()[0].getERM();
				}
				transactionLogger.log(LoggerOptions.LEVEL.WARN, LoggerOptions.FORMAT.XML, LoggerOptions.FORMAT.JSON,
						LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.HCDE, LoggerOptions.IDENTIFIER_TYPE.WALLET_ID,
						walletID, LoggerOptions.TRANSACTION_TYPE.RESPONSE, LoggerOptions.TRANSACTION_API.INITIATE_AUTO_PAY_SESSION,
						hcdeWSHSDWrapper.getXml(), LoggerOptions.STATUS.FAILURE, statusMessage);
			}
		} catch (Exception e) {
		}
	}
}
