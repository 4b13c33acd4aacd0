/*
 * Builds the XML request for an HCDE initiate-payment-session call from a multi-payment submit
 * request, then turns HCDE's reply or a call failure into a MultiPaymentSubmitSubServiceData
 * document. getRequestData drives the build step. That step reads the request from a process
 * variable and checks rules in PaymentProcessRuleRefCache, each keyed by input channel, source
 * application and a rule name. It then fills the HCDE wrapper through setSessionDetails,
 * setCustomerDetails and setPaymentDetails. Every outcome, success, HCDE error, null reply or
 * adapter failure, is written to the process variable
 * "InitiateMultiPaySessService_MultiPmtSubmitSubSvcData". The fields walletID and
 * multiSubmitPmtReqWrapper are set while the request is built and read later by the helpers and by
 * response logging, so getRequestData has to run first on the same instance.
 */
package com.minozo.epwf.workflow.activities.adaptors.ws;

import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.ConvinienceFeeUtil;
import com.minozo.epwf.common.utils.HCDEServicesHelper;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.utils.logger.Logger;
import com.minozo.epwf.common.utils.logger.LoggerFactory;
import com.minozo.epwf.common.utils.logger.LoggerOptions;
import com.minozo.epwf.model.PaymentProcessRuleRef;
import com.minozo.epwf.services.cache.PaymentProcessRuleRefCache;
import com.minozo.epwf.wrappers.WrapperHelper;
import com.minozo.epwf.wrappers.epwf.MultiPaymentSubmitRequestWrapper;
import com.minozo.epwf.wrappers.epwf.common.EPWFMultiPaymentWrapperHelper;
import com.minozo.epwf.wrappers.hcde.HCDEWebServicesHSDWrapper;
import com.minozo.epwf.xmlSchema.EPWFAddressTDocument;
import com.minozo.epwf.xmlSchema.MultiPaymentDocument;
import com.minozo.epwf.xmlSchema.MultiPaymentSubmitRequestDocument;
import com.minozo.epwf.xmlSchema.MultiPaymentSubmitSubServiceDataDocument;
import com.minozo.epwf.xmlSchema.PaymentScheduleTypeDocument;
import com.minozo.epwf.xmlSchema.SessionDetailDocument;
import com.minozo.hcde.xmlSchema.CUSDocument;
import com.minozo.hcde.xmlSchema.PMTDocument;
import com.minozo.mdw.connector.adapter.AdapterException;
import com.minozo.mdw.connector.adapter.ConnectionException;
import com.minozo.mdw.workflow.activity.ControlledActivityException;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlObject;

/**
 * Workflow adapter activity for the multi-payment session call. The base class supplies
 * process-variable access and the plain request and response logging reached through super.
 */
public class HCDEIniateMultiPmtSessionAdapterActivity extends HCDEPaymentServiceAdapterActivityBase {

	private static Log logger = LogFactory.getLog(HCDEIniateMultiPmtSessionAdapterActivity.class);

	/**
	 * Writes structured transaction records as JSON, asynchronously. Every use in this class sits
	 * inside a catch-all, so a logging failure never changes the workflow result.
	 */
	private static final Logger<String> transactionLogger = LoggerFactory.INSTANCE.getInstance( HCDEIniateMultiPmtSessionAdapterActivity.class, 
            														LoggerOptions.FORMAT.JSON, 
            														LoggerOptions.MODE.ASYNC);

	private static final long serialVersionUID = 1L;

    /**
     * Set in getRequestData from the built wrapper and read by every transaction log entry. It
     * stays null when the request carries no wallet reference.
     */
    String walletID = null;
    long hcdeServiceReqDttm = 0;
    /**
     * Assigned at the start of the build step. setSessionDetails and setPaymentDetails dereference
     * it, so they must only be called after that assignment.
     */
    private MultiPaymentSubmitRequestWrapper multiSubmitPmtReqWrapper = null;
    /**
     * Compared case-insensitively with the HCDE response status code to detect an error reported
     * by HCDE.
     */
    public static final String HCDE_SERVICE_FAIL = "F";
    private static final String PROJCD_NOT_FOUND = "10001";
    private static final String PROJCD_NOT_FOUND_MSG = "ProjectCode not defined for the billingApplicationId,customerType and billingAcctRegion";

	@Override
	protected Object openConnection() throws ConnectionException {	    
		return super.openConnection();
	}
	
	/**
	 * Returns the request XML string for the adapter to send. Any failure while building is logged
	 * at fatal level and rethrown as ControlledActivityException, so no partial request is ever
	 * returned.
	 */
	protected Object getRequestData() throws ControlledActivityException {
		
		logger.info("Build HCDEIniateMultiPmtSessionAdapterActivity - getRequestData()(+)");
		
		HCDEWebServicesHSDWrapper reqWrapper = new HCDEWebServicesHSDWrapper();
		
		try {
			buildHCDEInitiateMultiPmtSessionServiceWrapper(reqWrapper);
			// Read back from the wrapper after the build, because the wallet reference is only set
			// there when the incoming request has one.
			this.walletID = reqWrapper.getWalletRefNumber();
		} catch (Exception e) {
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException("Exception caught in HCDEIniateMultiPmtSessionAdapterActivity: ", e);
		}
		
		super.loggerInfoRequest(reqWrapper.getXml());
		
		logger.info("Build HCDEIniateMultiPmtSessionAdapterActivity - getRequestData()(-)");
	
        // Records the outgoing request as a transaction entry. Errors are swallowed so that
        // logging cannot block the call.
        try {
        	transactionLogger.log(LoggerOptions.LEVEL.DEBUG, LoggerOptions.FORMAT.XML, LoggerOptions.FORMAT.JSON, LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.HCDE, LoggerOptions.IDENTIFIER_TYPE.WALLET_ID, this.walletID, LoggerOptions.TRANSACTION_TYPE.REQUEST, 
        											LoggerOptions.TRANSACTION_API.INITIATE_MULTIPAYMENT_SESSION, reqWrapper.getXml(), LoggerOptions.STATUS.SUCCESS, "");
        } catch (Exception e) {}
        
		return reqWrapper.getXml();
	}
	
	/**
	 * Fills the HCDE wrapper field by field from the submit request and the rule cache.
	 * Per-payment values such as billing ids, customer, address and fees come from the first
	 * payment only, while amounts use the request totals. Any exception, including a null or
	 * wrong-type value along the way, is logged and wrapped in ControlledActivityException.
	 */
	private void buildHCDEInitiateMultiPmtSessionServiceWrapper(HCDEWebServicesHSDWrapper hcdeReqWrapper) throws ControlledActivityException {
		
		logger.info("(+)buildHCDEInitiateMultiPmtSessionServiceWrapper");
		
		PaymentProcessRuleRefCache paymentProcessRuleRefCache = null;
		PaymentProcessRuleRef paymentProcessRuleRef = null;
		try {
			MultiPaymentSubmitSubServiceDataDocument.Factory.newInstance();
			MultiPaymentSubmitSubServiceDataDocument.MultiPaymentSubmitSubServiceData.Factory.newInstance();
			
			// The process variable must hold a MultiPaymentSubmitRequestDocument. Any other type
			// fails the cast, and that failure surfaces as the wrapped exception at the end of
			// this method.
			MultiPaymentSubmitRequestDocument multiSubmitPayReq = (MultiPaymentSubmitRequestDocument) super.getXmlObjectByProcessVarName("InitiateMultiPaySessService_SubmitPmtsReq");
			this.multiSubmitPmtReqWrapper = new MultiPaymentSubmitRequestWrapper(multiSubmitPayReq);
			List<MultiPaymentDocument.MultiPayment> paymentList = multiSubmitPmtReqWrapper.getMultiPaymentList();
			
			MultiPaymentDocument.MultiPayment firstPayment = null;
			
			// Only the first payment is taken. Later payments count only through the list size
			// used in the convenience-fee calculation.
			if (paymentList != null)
			{
				firstPayment = paymentList.get(0);
			}
			
			paymentProcessRuleRefCache = PaymentProcessRuleRefCache.getInstance();
			
			// Rule keys combine input channel, source application and a rule name. This rule takes
			// effect only when its applied indicator is exactly "Y", which is a case-sensitive
			// match here, unlike getRuleTxtValues.
			String key = paymentProcessRuleRefCache.buildKey(multiSubmitPmtReqWrapper.getInputChannelId(), multiSubmitPmtReqWrapper.getSrcApplicationId(), "VendorForPayment");
			
			if(key != null && paymentProcessRuleRefCache.getPaymentProcRule(key) != null)
			{
				paymentProcessRuleRef = paymentProcessRuleRefCache.getPaymentProcRule(key);
				if("Y".equals(paymentProcessRuleRef.getRuleAppliedInd()))
				{
					hcdeReqWrapper.setExternalInterfacingVendor(paymentProcessRuleRef.getExternalInterfaceVendorCd());
				}
			}

			hcdeReqWrapper.setSessionRequestedSource(multiSubmitPmtReqWrapper.getSrcApplicationId());
			hcdeReqWrapper.setSessioRequestedUser(multiSubmitPmtReqWrapper.getUserId());

			// The requestor transaction id is sent only when the source system supplied one. It is
			// passed as text.
			if (multiSubmitPmtReqWrapper.getSrcSystemTranId() != null){
				hcdeReqWrapper.setSessionRequestorTransactionID(String.valueOf(multiSubmitPmtReqWrapper.getSrcSystemTranId()));
			}
			hcdeReqWrapper.setSessionServiceType(EPWFReferenceDataConstants.REQUEST_TYPE.InitiatePaymentSession.name());

			// HCDE APM Logic based on input channelID and source application ID
			
			HashMap<String, String> apmValsMap = HCDEServicesHelper.getHCDEAPMValues(multiSubmitPmtReqWrapper.getSrcApplicationId(),multiSubmitPmtReqWrapper.getInputChannelId(),"HCDE_APM_Values");			
			// Allowed payment methods are set only when the APM map has entries; otherwise the
			// field is never set. Card values are used when the card flag is absent or true.
			// Example: card values "X" and ACH values "Y" with both flags absent give "X,Y". The
			// same values with the ACH flag false give "X". With the card flag false, the ACH flag
			// absent and ACH values "Y", the result is "Y".
			if (apmValsMap != null && apmValsMap.size() > 0)
			{
				String cardVals = apmValsMap.get(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD.name());
				String achVals = apmValsMap.get(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ACH.name());
				String apmValues = null;
				// card accepted  and card payment is allowed
				if ((multiSubmitPmtReqWrapper.getCardAllowedFlag() == null || multiSubmitPmtReqWrapper.getCardAllowedFlag()) 
						&& !MiscUtils.isStringNullOrEmpty(cardVals))
					apmValues = cardVals;
				// ach payment explicitly disallowed
				if ((multiSubmitPmtReqWrapper.getACHAllowedFlag() != null && !multiSubmitPmtReqWrapper.getACHAllowedFlag())){
					// With ACH explicitly disallowed, only the card values are sent. This may be
					// null when card is also not allowed or has no values.
					hcdeReqWrapper.setAllowedAcceptedPpaymentMethods(apmValues);
				}
				else{
					if (MiscUtils.isStringNullOrEmpty(apmValues)){
						// if ACH val not empty
						if (!MiscUtils.isStringNullOrEmpty(achVals))
							apmValues = achVals;
					}
					else{ //if card val exists
						if (!MiscUtils.isStringNullOrEmpty(achVals))
						{
							apmValues = apmValues + "," + achVals;
						}
				}

					hcdeReqWrapper.setAllowedAcceptedPpaymentMethods(apmValues);
				}
			}
						
			// The assumed approval indicator is always sent as "Y", independent of any rule.
			hcdeReqWrapper.setAssumedApprovalIndicator("Y");

			// When the HCDE_TrxExeSeq rule is applied, its rule text is passed through unchanged
			// as the transaction execution sequence.
			String processKey = paymentProcessRuleRefCache.buildKey(multiSubmitPmtReqWrapper.getInputChannelId(), multiSubmitPmtReqWrapper.getSrcApplicationId(), "HCDE_TrxExeSeq"); 

			if(processKey != null && paymentProcessRuleRefCache.getPaymentProcRule(processKey) != null)
			{
				paymentProcessRuleRef = paymentProcessRuleRefCache.getPaymentProcRule(processKey);
				if( paymentProcessRuleRef != null && "Y".equals(paymentProcessRuleRef.getRuleAppliedInd())){
					hcdeReqWrapper.setTransactionExecutionSequence(paymentProcessRuleRef.getRuleTxt());
				}
			}
			
			// The project code is billing application, customer type and input channel joined by
			// "_". Any billing application id starting with "CRIS" is collapsed to just "CRIS".
			// Example: billing application "CRISAB", customer type "CON" and channel "C1" give
			// "CRIS_CON_C1".
			StringBuffer projectCode = new StringBuffer("");
			if(firstPayment.getBillingApplicationId().toString().startsWith("CRIS")){
				projectCode.append("CRIS");
				}
			else{
				projectCode.append(firstPayment.getBillingApplicationId());
			}
			projectCode.append("_").append(firstPayment.getCustomerType()).
											 append("_").append(multiSubmitPmtReqWrapper.getInputChannelId());
			hcdeReqWrapper.setProjectCode(projectCode.toString());
			
			String paymentScheduleCd = null;
			if(MiscUtils.isStringNullOrEmpty(firstPayment.getPaymentProcessDateTime()) 
				|| MiscUtils.isProcessDateSameAsCurrentDate(firstPayment.getPaymentProcessDateTime()))
			{
				paymentScheduleCd = PaymentScheduleTypeDocument.PaymentScheduleType.ONE_TIME.toString();
			}
			else
			{
				paymentScheduleCd = PaymentScheduleTypeDocument.PaymentScheduleType.SCHEDULED.toString();
			}
			
			if (multiSubmitPmtReqWrapper.getWalletRef() != null)
			{
				hcdeReqWrapper.setWalletRefNumber(multiSubmitPmtReqWrapper.getWalletRef());
			}
			
			// The minimum amount comes from the applied MinPmtAmt rule when it has text. Otherwise
			// it comes from the application property DefaultMinPmtAmt in the HCDEMaxAllowedPayment
			// group.
			String minPmtAmt = getRuleTxtValues(multiSubmitPmtReqWrapper.getSrcApplicationId(),
					multiSubmitPmtReqWrapper.getInputChannelId(),"MinPmtAmt");
			if (!MiscUtils.isStringNullOrEmpty(minPmtAmt))
			{
				hcdeReqWrapper.setMinmumPaymentAmt(minPmtAmt);	
			}else
			{   
				minPmtAmt=MiscUtils.getApplicationProperty("HCDEMaxAllowedPayment", "DefaultMinPmtAmt");
				hcdeReqWrapper.setMinmumPaymentAmt(minPmtAmt);			}
			// The maximum amount is the request's total payment amount, so one session covers the
			// sum of all payments.
			if(multiSubmitPmtReqWrapper.getTotalPaymentAmt() != null){
				hcdeReqWrapper.setMaximumPaymentAmt(WrapperHelper.getXmlValue(multiSubmitPmtReqWrapper.getTotalPaymentAmt()));
			}
			// A missing consent medium code throws a NullPointerException here, which ends the
			// build through the outer catch.
			hcdeReqWrapper.setConsentMediumCd(multiSubmitPmtReqWrapper.getConsentMediumCode().toString());
			hcdeReqWrapper.setTX0(firstPayment.getBillingAcctId());
			hcdeReqWrapper.setTX3(firstPayment.getBillingApplicationId().toString());
			hcdeReqWrapper.setTX4(multiSubmitPmtReqWrapper.getSrcApplicationId());

			// Order matters. Customer details must be set before the email line below, because
			// getCustomerDetails returns the CUS object created in setCustomerDetails.
			setSessionDetails(hcdeReqWrapper);

			setCustomerDetails(hcdeReqWrapper, firstPayment);
			// The email goes onto the CUS element only when present. Otherwise the CUS element is
			// sent without it.
			if (MiscUtils.isStringNullOrEmpty(multiSubmitPmtReqWrapper.getEmail()) == false){
				// email is optional in the request
				hcdeReqWrapper.getCustomerDetails().setEMA((multiSubmitPmtReqWrapper.getEmail()));
			}
			setPaymentDetails(hcdeReqWrapper,firstPayment);
			
			// The default is "N". It flips to "Y" only when the AllowSchedulePmts rule is applied.
			hcdeReqWrapper.setAllowedPaymentSchedule("N"); 
			
			 key = paymentProcessRuleRefCache.buildKey(multiSubmitPmtReqWrapper.getInputChannelId(),
					 									multiSubmitPmtReqWrapper.getSrcApplicationId(),
					 									"AllowSchedulePmts");
				if(key != null && paymentProcessRuleRefCache.getPaymentProcRule(key) != null)
				{
					paymentProcessRuleRef = paymentProcessRuleRefCache.getPaymentProcRule(key);
					if("Y".equals(paymentProcessRuleRef.getRuleAppliedInd()))
					{
						hcdeReqWrapper.setAllowedPaymentSchedule("Y"); 
					}
				}
				
				// The default is "N". Becoming "Y" needs both the applied indicator and the rule
				// text of IsAmtEditable to equal "Y".
				hcdeReqWrapper.setAmountEditableIndicator("N");
				 key = paymentProcessRuleRefCache.buildKey(multiSubmitPmtReqWrapper.getInputChannelId(),
						 									multiSubmitPmtReqWrapper.getSrcApplicationId(),
						 									"IsAmtEditable");
					if(key != null && paymentProcessRuleRefCache.getPaymentProcRule(key) != null)
					{
						paymentProcessRuleRef = paymentProcessRuleRefCache.getPaymentProcRule(key);
						if("Y".equals(paymentProcessRuleRef.getRuleAppliedInd())&& "Y".equals(paymentProcessRuleRef.getRuleTxt()))
						{
							hcdeReqWrapper.setAmountEditableIndicator("Y"); 
						}
					}
			hcdeReqWrapper.setMultiPmtIndicator("Y");
			
			// This lookup uses the MiscUtils version of the rule-text lookup, not the private
			// method in this class. The redirect mode is set only when the text is non-empty.
			String ruleTextValue =  MiscUtils.getRuleTxtValues(multiSubmitPmtReqWrapper.getSrcApplicationId(), multiSubmitPmtReqWrapper.getInputChannelId(), "IframeRedirectMode");
			if (!MiscUtils.isStringNullOrEmpty(ruleTextValue)){
				hcdeReqWrapper.setIframeRedirectionMode(ruleTextValue);				
			}
			// These stay null in this method and are passed as null to the convenience-fee lookup
			// below.
			String aRCustomerType = null;
			String collectionType = null;
			String marketUnit = null;
			String requestId = null;
			String billingCd = null;
			String custType = null;
			
			if (multiSubmitPmtReqWrapper.getEPWFHeaderInfo()!=null
					&& multiSubmitPmtReqWrapper.getEPWFHeaderInfo().getRequestId()!=null){
				requestId = multiSubmitPmtReqWrapper.getEPWFHeaderInfo().getRequestId().toString();
				}
				
			if (firstPayment.getBillingApplicationId() != null)
				billingCd = firstPayment.getBillingApplicationId().toString();
			
			if (firstPayment.getCustomerType() != null)
				custType = firstPayment.getCustomerType().toString();
			
			// Fee source is chosen by the OverrideConvFee rule, whose applied indicator is matched
			// case-insensitively. When the rule is on, ConvinienceFeeUtil computes the rule string
			// from account, channel, customer type, payment count and the first payment's type
			// code. When it is off, the fee comes from the payment records.
			String convFeeRuleStr = null;
			boolean overrideConvFeeRuleFromDB = false;
			 key = paymentProcessRuleRefCache.buildKey(multiSubmitPmtReqWrapper.getInputChannelId(), multiSubmitPmtReqWrapper.getSrcApplicationId(),
					 									"OverrideConvFee");
			if(key != null && paymentProcessRuleRefCache.getPaymentProcRule(key) != null)	{
				paymentProcessRuleRef = paymentProcessRuleRefCache.getPaymentProcRule(key);
				if ((paymentProcessRuleRef != null) && "Y".equalsIgnoreCase(paymentProcessRuleRef.getRuleAppliedInd())) {
					overrideConvFeeRuleFromDB = true;
				}
			}
			if (overrideConvFeeRuleFromDB) {
				logger.info("OverrideConvFee is Y and getting Conv Fee from DB");
				convFeeRuleStr = ConvinienceFeeUtil.getConvenienceFeeRule(requestId, firstPayment.getBillingAcctId(), billingCd, multiSubmitPmtReqWrapper.getInputChannelId(), 
						multiSubmitPmtReqWrapper.getSrcApplicationId(), custType, paymentList.size(), marketUnit, aRCustomerType, collectionType, firstPayment.getPaymentTypeCode().toString());
				logger.info("MULTI_PMT_CONV_FEE_RULE is set as:" +convFeeRuleStr);
				
			} else {
				logger.info("OverrideConvFee is NOT set and setting Conv Fee from Payment record");
				// The first payment's fee is multiplied by the number of payments and used for
				// both CARD and ACH. Example: a fee of 1.5 across 3 payments gives
				// "CARD:4.5^ACH:4.5". The "#.##" pattern drops trailing zeros, so a total of 2.0
				// prints as "2". With no fee on the first payment, no fee field is sent.
				if (firstPayment.getConvenienceFeeAmt() != null) {
					Double convFee = MiscUtils.bigDecimalToDouble(EPWFMultiPaymentWrapperHelper.getConvenienceFeeAmt(firstPayment));
					
					if (convFee == null)
						convFee = 0.0;
				
					Double totalConvFee = convFee * paymentList.size();
					DecimalFormat df = new DecimalFormat("#.##");
					convFeeRuleStr = "CARD:" + df.format(totalConvFee) + "^ACH:" + df.format(totalConvFee);
				}

				logger.info("MULTI_PMT_CONV_FEE_RULE is set as:" +convFeeRuleStr);
			}
			// The fee is sent only when a non-empty rule string was produced on either branch.
			if (!MiscUtils.isStringNullOrEmpty(convFeeRuleStr)) {
				hcdeReqWrapper.setConnFee(convFeeRuleStr);
			}
			
			// Add PDT
			if (!MiscUtils.isStringNullOrEmpty(firstPayment.getPaymentProcessDateTime()))
			{
				logger.info("PDT: " + firstPayment.getPaymentProcessDateTime().toString());
				DateFormat dateFormatP;
				Date processDate;
				try {
					dateFormatP = new SimpleDateFormat("yyyy-MM-dd");
					processDate = dateFormatP.parse(firstPayment.getPaymentProcessDateTime());
					((SimpleDateFormat) dateFormatP).applyPattern("MM/dd/yyyy");	
					hcdeReqWrapper.setPaymentProcessDate(dateFormatP.format(processDate));
				} catch (Exception e) {
					logger.error("Error occurred while setting PDT",e);
				}			
			}//End of PDT

			// When the Payment_CPI rule is applied, its rule text becomes the confirmation page
			// indicator.
			String cpiIndicatorKey = paymentProcessRuleRefCache.buildKey(multiSubmitPmtReqWrapper.getInputChannelId(), multiSubmitPmtReqWrapper.getSrcApplicationId(), "Payment_CPI");				
			
			if(cpiIndicatorKey != null && paymentProcessRuleRefCache.getPaymentProcRule(cpiIndicatorKey) != null)			
			{
				paymentProcessRuleRef = paymentProcessRuleRefCache.getPaymentProcRule(cpiIndicatorKey);				
				
				if("Y".equals(paymentProcessRuleRef.getRuleAppliedInd()))			
				{
					hcdeReqWrapper.setConfirmationPageInd(paymentProcessRuleRef.getRuleTxt());			
				}
			}
			// The iframe type is taken from the HCDEIframeType rule text and set only when
			// non-empty.
			String iFrameType = MiscUtils.getRuleTxtValues(multiSubmitPmtReqWrapper.getSrcApplicationId(), 
					multiSubmitPmtReqWrapper.getInputChannelId(), "HCDEIframeType");
			logger.info("Multipayment IFT RuleTxt:" +iFrameType);
			if (!MiscUtils.isStringNullOrEmpty(iFrameType)){
				hcdeReqWrapper.setIFrameType(iFrameType);
			}
						
			
		} catch (Exception e) {
			logger.error("Exception occured while build HCDEInitiatePaymentSession request",e);
			throw new ControlledActivityException("Exception occured while build HCDEInitiatePaymentSession request",e);
		}
		logger.info("(-)buildHCDEInitiateMultiPmtSessionServiceWrapper");
	}
 

	/**
	 * Handles three outcomes, and all three write the same process variable. A null response
	 * produces an error entry with an empty code, plus alarm 6056. A status of "F" copies the code
	 * and message of HCDE's first error, or leaves them unset if HCDE sent none. Any other status
	 * stores the session URL and id together with the raw response.
	 */
	protected void handleAdapterSuccess(Object response)
			throws ControlledActivityException, AdapterException {
		
		logger.info("HCDEIniateMultiPmtSessionAdapterActivity:handleAdapterSuccess()(+)");
		MultiPaymentSubmitSubServiceDataDocument multiPaymentSubmitSubServiceDataDocument = MultiPaymentSubmitSubServiceDataDocument.Factory
				.newInstance();
        MultiPaymentSubmitSubServiceDataDocument.MultiPaymentSubmitSubServiceData multiPaymentSubmitSubServiceData = MultiPaymentSubmitSubServiceDataDocument.MultiPaymentSubmitSubServiceData.Factory.newInstance();
		logger.info("Response from HCDE :" + response);
		
		// The response is cast to String before the null check; a null reference passes the cast
		// unchanged.
		super.loggerInfoResponse((String)response);
		HCDEWebServicesHSDWrapper hcdeResponseWrapper = null;
		
		try{
			
			if (response == null) {
				logger.info("Null Response From HCDE");
				
		        try {
		        	transactionLogger.log(LoggerOptions.LEVEL.WARN, LoggerOptions.FORMAT.STRING, LoggerOptions.FORMAT.STRING, LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.HCDE, LoggerOptions.IDENTIFIER_TYPE.WALLET_ID, walletID, 
		        					LoggerOptions.TRANSACTION_TYPE.RESPONSE, LoggerOptions.TRANSACTION_API.INITIATE_MULTIPAYMENT_SESSION, LoggerOptions.TRANSACTION_VALUE.NO_DATA.toString(), LoggerOptions.STATUS.FAILURE, LoggerOptions.STATUS_MESSAGE.NO_RESPONSE.toString());
		        } catch (Exception e) {}
				
			    // This is the same alarm code that handleAdapterFailure sends.
			    AlarmLogger.sendMessage("6056");
				MultiPaymentSubmitSubServiceDataDocument.MultiPaymentSubmitSubServiceData.ErrorList[] errorListArray = new MultiPaymentSubmitSubServiceDataDocument.MultiPaymentSubmitSubServiceData.ErrorList[1];
			        MultiPaymentSubmitSubServiceDataDocument.MultiPaymentSubmitSubServiceData.ErrorList err = MultiPaymentSubmitSubServiceDataDocument.MultiPaymentSubmitSubServiceData.ErrorList.Factory.newInstance();
			        err.setErrorCode("");
			        err.setErrorMessage("Null response from HCDE");
			        errorListArray[0] = err;

			        multiPaymentSubmitSubServiceData.setErrorListArray(errorListArray);
			        multiPaymentSubmitSubServiceDataDocument.setMultiPaymentSubmitSubServiceData(multiPaymentSubmitSubServiceData);
		        
		        super.setParameterValueAsDocument("InitiateMultiPaySessService_MultiPmtSubmitSubSvcData", XmlObject.class.getName(),multiPaymentSubmitSubServiceDataDocument);
				return;
			}
			
			hcdeResponseWrapper = new HCDEWebServicesHSDWrapper((String)response);
			// The parsed response is recorded before the status is checked, so both error and
			// success replies get a transaction entry.
			transactionLogger(hcdeResponseWrapper);

			if (HCDE_SERVICE_FAIL.equalsIgnoreCase(hcdeResponseWrapper.getResponseStatusCode())){ //this will mean the hcde returned an error
			    MultiPaymentSubmitSubServiceDataDocument.MultiPaymentSubmitSubServiceData.ErrorList[] errorListArray = new MultiPaymentSubmitSubServiceDataDocument.MultiPaymentSubmitSubServiceData.ErrorList[1];
			        MultiPaymentSubmitSubServiceDataDocument.MultiPaymentSubmitSubServiceData.ErrorList       err = MultiPaymentSubmitSubServiceDataDocument.MultiPaymentSubmitSubServiceData.ErrorList.Factory.newInstance();
			        if(hcdeResponseWrapper.getErrorListAsArray()!=null && hcdeResponseWrapper.getErrorListAsArray().length>0){
			        err.setErrorCode(hcdeResponseWrapper.getErrorListAsArray()[0].getERC());
			        err.setErrorMessage(hcdeResponseWrapper.getErrorListAsArray()[0].getERM());
			        }
			        errorListArray[0] = err;

			        multiPaymentSubmitSubServiceData.setErrorListArray(errorListArray);
			        multiPaymentSubmitSubServiceDataDocument.setMultiPaymentSubmitSubServiceData(multiPaymentSubmitSubServiceData);

			   super.setParameterValueAsDocument("InitiateMultiPaySessService_MultiPmtSubmitSubSvcData", XmlObject.class.getName(),multiPaymentSubmitSubServiceDataDocument);
			   return;
			}
			
			SessionDetailDocument.SessionDetail sessionDetail = SessionDetailDocument.SessionDetail.Factory.newInstance();
			sessionDetail.setSessionURL(hcdeResponseWrapper.getSessionURL());
	        sessionDetail.setSessionId(hcdeResponseWrapper.getSessionID());
	        
	        SessionDetailDocument sessionDetailDoc = SessionDetailDocument.Factory.newInstance();
	        sessionDetailDoc.setSessionDetail(sessionDetail);
	        
	        // The session detail is stored as serialized XML text inside the sub-service data, not
	        // as a nested element.
	        multiPaymentSubmitSubServiceData.setSessionDetail(sessionDetailDoc.xmlText());
	        multiPaymentSubmitSubServiceData.setHCDEResponse((String)response);
	        
	        multiPaymentSubmitSubServiceDataDocument.setMultiPaymentSubmitSubServiceData(multiPaymentSubmitSubServiceData);

            super.setParameterValueAsDocument("InitiateMultiPaySessService_MultiPmtSubmitSubSvcData",
					XmlObject.class.getName(),multiPaymentSubmitSubServiceDataDocument);
			
		}catch(Exception e){
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(
					"Exception caught in HCDEIniateMultiPmtSessionAdapterActivity - handleAdapterSuccess ", e);
		}
		
	}

	/**
	 * Converts an adapter error into a single error entry. The numeric code is turned into text,
	 * and the cause's message becomes the error message, so errorCause is expected to be non-null.
	 * The process variable is written before the transaction log entry.
	 */
	protected void handleAdapterFailure(int errorCode, Throwable errorCause)
			throws ControlledActivityException {
		
		MultiPaymentSubmitSubServiceDataDocument multiPaymentSubmitSubServiceDataDocument = MultiPaymentSubmitSubServiceDataDocument.Factory.newInstance();
        MultiPaymentSubmitSubServiceDataDocument.MultiPaymentSubmitSubServiceData multiPaymentSubmitSubServiceData = MultiPaymentSubmitSubServiceDataDocument.MultiPaymentSubmitSubServiceData.Factory.newInstance();
        try{
    	AlarmLogger.sendMessage("6056");
        
        MultiPaymentSubmitSubServiceDataDocument.MultiPaymentSubmitSubServiceData.ErrorList[] errorListArray = new MultiPaymentSubmitSubServiceDataDocument.MultiPaymentSubmitSubServiceData.ErrorList[1];
        MultiPaymentSubmitSubServiceDataDocument.MultiPaymentSubmitSubServiceData.ErrorList err = MultiPaymentSubmitSubServiceDataDocument.MultiPaymentSubmitSubServiceData.ErrorList.Factory.newInstance();
        err.setErrorCode(String.valueOf(errorCode));
        err.setErrorMessage(errorCause.getMessage());
        errorListArray[0] = err;

        multiPaymentSubmitSubServiceData.setErrorListArray(errorListArray);
        multiPaymentSubmitSubServiceDataDocument.setMultiPaymentSubmitSubServiceData(multiPaymentSubmitSubServiceData);

    	super.setParameterValueAsDocument("InitiateMultiPaySessService_MultiPmtSubmitSubSvcData", XmlObject.class.getName(),multiPaymentSubmitSubServiceDataDocument);
    	
        try {
        	transactionLogger.log(LoggerOptions.LEVEL.WARN, LoggerOptions.FORMAT.STRING, LoggerOptions.FORMAT.STRING, LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.HCDE, LoggerOptions.IDENTIFIER_TYPE.WALLET_ID, walletID, 
        						LoggerOptions.TRANSACTION_TYPE.RESPONSE, LoggerOptions.TRANSACTION_API.INITIATE_MULTIPAYMENT_SESSION, LoggerOptions.TRANSACTION_VALUE.NO_DATA.toString(), LoggerOptions.STATUS.FAILURE, errorCause!=null?errorCause.getMessage():LoggerOptions.STATUS_MESSAGE.NO_RESPONSE.toString());
        } catch (Exception e) {}
        
	    }catch(Exception e){
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(
					"Exception caught in HCDEIniateMultiPmtSessionAdapterActivity - handleAdapterFailure ", e);
		}
	}
	
	/**
	 * Forwards the alarm code unchanged to AlarmLogger.
	 */
	@Override
	protected void sendAlarm(String alarmCode) {
		AlarmLogger.sendMessage(alarmCode);
	}

	// Returns the rule text for the given rule name when the rule is applied, otherwise null
	private String getRuleTxtValues(String sourceApplicationCd,String inputChannelCd,String constant){
		// A key is built only when both the source application and the channel are non-null;
		// otherwise the method returns null. The applied indicator here matches "Y"
		// case-insensitively.
		String key = null;
		String ruleTxtValues= null;
		if (sourceApplicationCd != null && inputChannelCd != null) {
			key = PaymentProcessRuleRefCache.getInstance().buildKey(inputChannelCd,sourceApplicationCd,constant);
		}
        if(key!=null && PaymentProcessRuleRefCache.getInstance().getPaymentProcRule(key)!=null){
        	PaymentProcessRuleRef paymentProcessRuleRef = PaymentProcessRuleRefCache.getInstance().getPaymentProcRule(key);
        	if("Y".equalsIgnoreCase(paymentProcessRuleRef.getRuleAppliedInd()))
				ruleTxtValues= paymentProcessRuleRef.getRuleTxt();
        }
        return ruleTxtValues;
	}

	/**
	 * Builds the CUS element from the first payment. Names are set only when non-empty. CTP is
	 * "Private" for customer type CON and "Business" for any other type. Each BLG address
	 * overwrites the previous one, so the last billing address in the list wins. CTY is always
	 * "US".
	 */
	private void setCustomerDetails(HCDEWebServicesHSDWrapper hcdeReqWrapper,MultiPaymentDocument.MultiPayment firstPayment) {
		CUSDocument.CUS custDetails = CUSDocument.CUS.Factory.newInstance();
		
		if(!MiscUtils.isStringNullOrEmpty(firstPayment.getCustomerFirstName())) {
			custDetails.setFNM(firstPayment.getCustomerFirstName());
		}
		
		if(!MiscUtils.isStringNullOrEmpty(firstPayment.getCustomerLastName())) {
			custDetails.setLNM(firstPayment.getCustomerLastName());
		}
		
		if(!MiscUtils.isStringNullOrEmpty(firstPayment.getCustomerType().toString())) {
			if(firstPayment.getCustomerType().toString().equals(EPWFReferenceDataConstants.CUSTOMER_TYPE.CON.toString()))
			{
				custDetails.setCTP("Private");
			}
			else
			{
				custDetails.setCTP("Business");
			}
		}
		List<EPWFAddressTDocument.EPWFAddressT> paymentAddresses = firstPayment.getEPWFAddressTList();
		if (paymentAddresses!=null) {
			for (EPWFAddressTDocument.EPWFAddressT paymentAddress : paymentAddresses) {
				if (paymentAddress.getAddressType().toString().equalsIgnoreCase(EPWFReferenceDataConstants.ADDRESS_TYPE.BLG.toString())) {
					custDetails.setAD1(paymentAddress.getStreetAddress1());
					custDetails.setAD2(paymentAddress.getStreetAddress2());
					if (paymentAddress.getStateProvince()!=null) {
						custDetails.setSTA(paymentAddress.getStateProvince().toString());
					}
					custDetails.setCIT(paymentAddress.getCity());
					custDetails.setCTY("US");
					custDetails.setZIP(paymentAddress.getPostalCode());
				}
			}
		}
		
		hcdeReqWrapper.setCustomerDetails(custDetails);
		
	}
	
	/**
	 * Copies the session timeout and the four callback and stylesheet URLs from the request. The
	 * HCDE_STV_Value rule text is multiplied by 60, so "15" becomes "900". Non-numeric text throws
	 * NumberFormatException, which ends the build.
	 */
	private void setSessionDetails(HCDEWebServicesHSDWrapper hcdeReqWrapper) {
		String stv = getRuleTxtValues(multiSubmitPmtReqWrapper.getSrcApplicationId(), multiSubmitPmtReqWrapper.getInputChannelId(), "HCDE_STV_Value");
		
		if (stv != null){
			Long stvValue = Long.valueOf(stv) * 60;
			hcdeReqWrapper.setSessionTimeoutValue(stvValue.toString());
		}
		
		hcdeReqWrapper.setStylesheetURL(multiSubmitPmtReqWrapper.getSessionDetails().getStyleSheetURL());
		hcdeReqWrapper.setSuccessNotificationURL(multiSubmitPmtReqWrapper.getSessionDetails().getSuccessNotificationURL());
		hcdeReqWrapper.setFailureNotificationURL(multiSubmitPmtReqWrapper.getSessionDetails().getFailureNotificationURL());
		hcdeReqWrapper.setCancelNotificationURL(multiSubmitPmtReqWrapper.getSessionDetails().getCancelNotificationURL());
		
	}
	
	/**
	 * Builds the PMT element. AMT is the total across all payments. ORD is set only for payment
	 * types AD or AP, compared case-insensitively. INV is the first payment's billing account, IND
	 * is the current time in Timestamp text form, and CUR is always "USD".
	 */
	private void setPaymentDetails(HCDEWebServicesHSDWrapper hcdeReqWrapper,MultiPaymentDocument.MultiPayment firstPayment) {
		PMTDocument.PMT pmtDetails = PMTDocument.PMT.Factory.newInstance();
		
		if (multiSubmitPmtReqWrapper.getSrcSystemTranId() != null){
			pmtDetails.setSPI(String.valueOf(multiSubmitPmtReqWrapper.getSrcSystemTranId()));
		}
		
		pmtDetails.setAMT(multiSubmitPmtReqWrapper.getTotalPaymentAmt().getStringValue());
		if(!MiscUtils.isStringNullOrEmpty(firstPayment.getPaymentTypeCode().toString())) {
			if(EPWFReferenceDataConstants.PAYMENT_TYPE.AD.toString().equalsIgnoreCase(firstPayment.getPaymentTypeCode().toString())	
				|| EPWFReferenceDataConstants.PAYMENT_TYPE.AP.toString().equalsIgnoreCase(firstPayment.getPaymentTypeCode().toString())) {
				pmtDetails.setORD(firstPayment.getOrderNumber());
			}
		}
		pmtDetails.setINV(firstPayment.getBillingAcctId());
		
		//IND is current date and time
		pmtDetails.setIND(new Timestamp((new java.util.Date()).getTime()).toString());
		pmtDetails.setCUR("USD");
		
		hcdeReqWrapper.setPayemntDetails(pmtDetails);
	}
	
	/**
	 * Records the parsed response in one of three ways. An "F" status is logged as a warning with
	 * the first error's code and message when present. Any other status is logged at debug level
	 * as success. A null wrapper is logged as no response. All exceptions are swallowed.
	 */
	private void transactionLogger(HCDEWebServicesHSDWrapper hcdeResponseWrapper) {
		try {
			if (hcdeResponseWrapper != null) {
				if ((hcdeResponseWrapper.getResponseStatusCode() != null) && (HCDE_SERVICE_FAIL.equalsIgnoreCase(hcdeResponseWrapper.getResponseStatusCode()))) {
					if (hcdeResponseWrapper.getErrorListAsArray() != null && hcdeResponseWrapper.getErrorListAsArray().length > 0 && hcdeResponseWrapper.getErrorListAsArray()[0] != null) {
						transactionLogger.log(LoggerOptions.LEVEL.WARN, LoggerOptions.FORMAT.XML, LoggerOptions.FORMAT.JSON, LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.HCDE, LoggerOptions.IDENTIFIER_TYPE.WALLET_ID, walletID, 
								LoggerOptions.TRANSACTION_TYPE.RESPONSE, LoggerOptions.TRANSACTION_API.INITIATE_MULTIPAYMENT_SESSION, hcdeResponseWrapper.getXml(), LoggerOptions.STATUS.FAILURE, hcdeResponseWrapper.getErrorListAsArray()[0].getERC() + " : " + hcdeResponseWrapper.getErrorListAsArray()[0].getERM());
					} else {
						transactionLogger.log(LoggerOptions.LEVEL.WARN, LoggerOptions.FORMAT.XML, LoggerOptions.FORMAT.JSON, LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.HCDE, LoggerOptions.IDENTIFIER_TYPE.WALLET_ID, walletID, 
								LoggerOptions.TRANSACTION_TYPE.RESPONSE, LoggerOptions.TRANSACTION_API.INITIATE_MULTIPAYMENT_SESSION, hcdeResponseWrapper.getXml(), LoggerOptions.STATUS.FAILURE, "");
					}
				} else {
					transactionLogger.log(LoggerOptions.LEVEL.DEBUG, LoggerOptions.FORMAT.XML, LoggerOptions.FORMAT.JSON, LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.HCDE, LoggerOptions.IDENTIFIER_TYPE.WALLET_ID, walletID, 
							LoggerOptions.TRANSACTION_TYPE.RESPONSE, LoggerOptions.TRANSACTION_API.INITIATE_MULTIPAYMENT_SESSION, hcdeResponseWrapper.getXml(), LoggerOptions.STATUS.SUCCESS, "");
				}		
			} else {
				transactionLogger.log(LoggerOptions.LEVEL.WARN, LoggerOptions.FORMAT.STRING, LoggerOptions.FORMAT.STRING, LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.HCDE, LoggerOptions.IDENTIFIER_TYPE.WALLET_ID, walletID,
						  LoggerOptions.TRANSACTION_TYPE.RESPONSE, LoggerOptions.TRANSACTION_API.INITIATE_MULTIPAYMENT_SESSION, 
		        		  		LoggerOptions.TRANSACTION_VALUE.NO_DATA.toString(), LoggerOptions.STATUS.FAILURE,  LoggerOptions.STATUS_MESSAGE.NO_RESPONSE.toString());
			}
		} catch (Exception e) {}
	}
}
