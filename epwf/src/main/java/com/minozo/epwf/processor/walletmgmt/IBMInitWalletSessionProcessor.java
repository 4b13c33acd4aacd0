/*
 * Builds an XML request that starts a hosted wallet profile session and sends it to the remote
 * service, returning the raw response text. buildIBMInitWalletSessionRequest fills an
 * IBMWebservicesTRXWrapper with the service name, program code, a recurring flag taken from the
 * wallet type, an SES block and the profile reference. The SES block holds optional URLs, the
 * allowed payment methods and an ADI setting read from a cached payment-process rule.
 * addNameSpaceToRequestXML then serializes the wrapper. process sends the text through
 * HttpsConnectionHelper and rethrows any failure as a plain Exception.
 */
package com.minozo.epwf.processor.walletmgmt;

import com.ibm.xmlns.prod.ps.f1.schema.SES;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.HttpsConnectionHelper;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.PaymentProcessRuleRef;
import com.minozo.epwf.services.cache.PaymentProcessRuleRefCache;
import com.minozo.epwf.services.cache.ProjectCodeDefCache;
import com.minozo.epwf.wrappers.epwf.WalletManagementServiceRequestWrapper;
import com.minozo.epwf.wrappers.ibm.IBMWebservicesTRXWrapper;

import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlOptions;

public class IBMInitWalletSessionProcessor {

	private static Log log=LogFactory.getLog(IBMInitWalletSessionProcessor.class);
	
	public String process(WalletManagementServiceRequestWrapper request,String walletRefNum) throws Exception {
		log.info("(+)process()");
		String resp = null;
		try {
			// Build the IBM TRXRequest
			String ibmTRXRequest = (String)this.buildIBMInitWalletSessionRequest(request, walletRefNum);
			log.info("IBM TRXRequest ::\n" + ibmTRXRequest);
			HttpsConnectionHelper httpsConnectionHelper = new HttpsConnectionHelper();
			resp = httpsConnectionHelper.sendTRXRequestToIBM(ibmTRXRequest);
			log.info("IBM TRXResponse ::\n" + resp);
			
		} catch (Exception e) {
			e.printStackTrace();
			log.info("(-)process()");
			throw new Exception("Exception caught in process()" + "of IBMInitWalletSessionProcessor class " + e );
			
		}		
		
		log.info("(-)process()");
		return resp;
	}

	
	/**
	 * Declared to return Object, but the value is always the String from addNameSpaceToRequestXML,
	 * which process casts back.
	 */
	public Object buildIBMInitWalletSessionRequest(WalletManagementServiceRequestWrapper walletManagementServiceRequestWrapper,String walletRefNum) throws Exception {
		log.info("(+)buildIBMInitWalletSessionRequest()");
		
		IBMWebservicesTRXWrapper webservicesTRXWrapper = new IBMWebservicesTRXWrapper();
		// Set Service
		webservicesTRXWrapper.setService("ProfileStartSession");
		
		// Set PRG
		ProjectCodeDefCache.getInstance();
		
		webservicesTRXWrapper.setPRG("MINOZO");
		// Set Recurring
		if (walletManagementServiceRequestWrapper.getWalletType().toString().equalsIgnoreCase(EPWFReferenceDataConstants.WALLET_TYPE.REC.toString())) {
			webservicesTRXWrapper.setIsRecurring(true);
		} else {
			webservicesTRXWrapper.setIsRecurring(false);
		}
		
		SES sessionInfo = SES.Factory.newInstance();
		
		// Set the SUU
		if (!MiscUtils.isStringNullOrEmpty( walletManagementServiceRequestWrapper.getSuccessNotificationURL() )) {
			sessionInfo.setSUU(walletManagementServiceRequestWrapper.getSuccessNotificationURL());
		}
		
		// Set the FAU
		if (!MiscUtils.isStringNullOrEmpty(walletManagementServiceRequestWrapper.getFailureNotificationURL())) {
			sessionInfo.setFAU(walletManagementServiceRequestWrapper.getFailureNotificationURL());
		}
		
		// Set the STY
		if (!MiscUtils.isStringNullOrEmpty(walletManagementServiceRequestWrapper.getStyleSheetURL())) {
			sessionInfo.setSTY(walletManagementServiceRequestWrapper.getStyleSheetURL());
		}

		// Set the CAU
		if (!MiscUtils.isStringNullOrEmpty(walletManagementServiceRequestWrapper.getCancelNotificationURL())) {
			sessionInfo.setCAU(walletManagementServiceRequestWrapper.getCancelNotificationURL());
		}
		
		
		// The property is a comma-separated list, split as it stands with no trimming, e.g. "A, B"
		// gives "A" and " B".
		String cardTypeDef = MiscUtils.getApplicationProperty("EPWF.IBMRestfulWebServiceAdapters", "ibm.ValidCardTypes4Wallet");		
		String[] cardType = cardTypeDef.split(",");
		log.info("Card type def:"+cardType);
		
		
		// set the card type
		if (walletManagementServiceRequestWrapper.isCARDAllowed()==null || walletManagementServiceRequestWrapper.isCARDAllowed()) {
			sessionInfo.setMPYArray(cardType);
		}
		
		// add the ACH type
		if(walletManagementServiceRequestWrapper.isACHAllowed()==null || walletManagementServiceRequestWrapper.isACHAllowed()) {
			sessionInfo.addMPY("ACH");
		}
		
		String collectZipKey = null;
		// With both application id and input channel the key is (channel, application,
		// "CollectZip"). Otherwise the header's message source system fills both parts. With none
		// of these the key stays null and ADI is not set at all.
		if(walletManagementServiceRequestWrapper.getSrcApplicationId() != null && walletManagementServiceRequestWrapper.getInputChannelId() != null)
		{
			collectZipKey = PaymentProcessRuleRefCache.getInstance().buildKey(
					walletManagementServiceRequestWrapper.getInputChannelId(),
					walletManagementServiceRequestWrapper.getSrcApplicationId(),
					"CollectZip");

		}else if(walletManagementServiceRequestWrapper.getEPWFHeaderInfo().getMessageSrcSystem() != null)
		{
			collectZipKey = PaymentProcessRuleRefCache.getInstance().buildKey(
					walletManagementServiceRequestWrapper.getEPWFHeaderInfo().getMessageSrcSystem(),
					walletManagementServiceRequestWrapper.getEPWFHeaderInfo().getMessageSrcSystem(),
					"CollectZip");
		}
		if(collectZipKey !=null)
		{
			// ADI is "Required" only when a rule exists and its indicator is "Y" in any case. A
			// missing rule or any other indicator gives "NoDisplay".
			if(PaymentProcessRuleRefCache.getInstance().getPaymentProcRule(collectZipKey) !=null){
				PaymentProcessRuleRef paymentProcessRuleRef = PaymentProcessRuleRefCache.getInstance().getPaymentProcRule(collectZipKey);
	
				if("Y".equalsIgnoreCase(paymentProcessRuleRef.getRuleAppliedInd()))
				{
					sessionInfo.setADI("Required");
				}
				else
				{
					sessionInfo.setADI("NoDisplay");
				}
			}else
			{
				sessionInfo.setADI("NoDisplay");
			}
		}
		
		
		// Add the SES to the wrapper
		webservicesTRXWrapper.setHostedSessionInfo(sessionInfo);
		
		// set the Profile reference
		webservicesTRXWrapper.setProfileReference(walletRefNum);
		
		log.info("(-)buildIBMInitWalletSessionRequest()");
		
		return this.addNameSpaceToRequestXML(webservicesTRXWrapper);
	}	

	/**
	 * setUseDefaultNamespace makes XMLBeans write the element namespace as a default xmlns instead
	 * of a prefix. The options object from the wrapper is changed in place before xmlText
	 * serializes the bean with it.
	 */
	protected String addNameSpaceToRequestXML(IBMWebservicesTRXWrapper ibmReqWrapper) {
		log.info("(+)addNameSpaceToRequestXML()");
		
		XmlOptions options = ibmReqWrapper.getXmlOptions();
		HashMap namespaceMap = new HashMap();
		namespaceMap.put("http://www.ibm.com/xmlns/prod/ps/f1/schema/", "");
		namespaceMap.put("http://www.w3.org/2001/XMLSchema", "");
		namespaceMap.put("http://www.ibm.com/xmlns/prod/ps/f1/schema/", "");
		options.setLoadSubstituteNamespaces(namespaceMap);
		options.setUseDefaultNamespace();		
		
		log.info("(+)addNameSpaceToRequestXML()");

		return ibmReqWrapper.getXmlBean().xmlText(options);		
	}
	
}
