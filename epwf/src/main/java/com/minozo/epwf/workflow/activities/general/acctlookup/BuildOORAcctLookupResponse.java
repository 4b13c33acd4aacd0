/*
 * Builds the account lookup sub-service result for a workflow step, using the ARMS request and
 * response, the AMWS request and response and the original lookup request, all read from process
 * variables. execute reads each variable in its own try block, so an unreadable one leaves an
 * empty default wrapper in place and the step carries on. When the ARMS error code is "0",
 * buildAccountLookUpResponse fills the response, using convertAddress and getCustomerName. Any
 * other code sends the step to buildErrorResponseForARMS instead. Both paths write one document to
 * the process variable EPWFAccountLookupProcess_AccountLookupSubSvcData.
 */
package com.minozo.epwf.workflow.activities.general.acctlookup;

import com.minozo.arms.xmlSchema.ARMSAddressTDocument;
import com.minozo.arms.xmlSchema.ARMSOORAccountLookupResponseDocument;
import com.minozo.epwf.bim.xmlSchema.MonetaryT;
import com.minozo.epwf.bim.xmlSchema.StateProvinceDocument;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.constants.EPWFCommonErrorCodes;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.APMUtils;
import com.minozo.epwf.common.utils.ConvinienceFeeUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.utils.logger.Logger;
import com.minozo.epwf.common.utils.logger.LoggerFactory;
import com.minozo.epwf.common.utils.logger.LoggerOptions;
import com.minozo.epwf.model.PaymentProcessRuleRef;
import com.minozo.epwf.services.cache.PaymentProcessRuleRefCache;
import com.minozo.epwf.wrappers.amws.AccountManagementInvariantIdResponseWrapper;
import com.minozo.epwf.wrappers.arms.ARMSAccountLookupRequestWrapper;
import com.minozo.epwf.wrappers.arms.ARMSAccountLookupResponseWrapper;
import com.minozo.epwf.wrappers.epwf.AccountLookUpRequestWrapper;
import com.minozo.epwf.xmlSchema.AccountLookupSubServiceDataDocument;
import com.minozo.epwf.xmlSchema.AccountLookupSubServiceDataDocument.AccountLookupSubServiceData;
import com.minozo.epwf.xmlSchema.AccountLookupSubServiceDataDocument.AccountLookupSubServiceData.ErrorList;
import com.minozo.epwf.xmlSchema.AccountLookupSubServiceDataDocument.AccountLookupSubServiceData.ErrorList.Status;
import com.minozo.epwf.xmlSchema.AcctLookupRequestDocument;
import com.minozo.epwf.xmlSchema.AcctLookupResponseDocument;
import com.minozo.epwf.xmlSchema.BillingAcctRegionDocument;
import com.minozo.epwf.xmlSchema.BillingApplicationIdDocument;
import com.minozo.epwf.xmlSchema.CustomerTypeDocument;
import com.minozo.epwf.xmlSchema.EPWFAddressTDocument;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlObject;

/**
 * Workflow activity whose only entry point is execute, which the workflow engine calls; the other
 * public methods are helpers it invokes on the same instance.
 */
public class BuildOORAcctLookupResponse extends ControlledActivityImpl {

   	private static final long serialVersionUID = 1L;

	/**
	 * Plain log for step tracing and errors, separate from the structured transaction log below.
	 */
	private static Log logger = LogFactory.getLog(BuildOORAcctLookupResponse.class);
	
	/**
	 * Structured transaction logger that writes JSON records asynchronously; used here only to
	 * record the AMWS response for the EPP_ADM channel.
	 */
	private static final Logger<String> transactionLogger =  LoggerFactory.INSTANCE.getInstance(BuildOORAcctLookupResponse.class, LoggerOptions.FORMAT.JSON, LoggerOptions.MODE.ASYNC);
	
    /**
     * Gathers the inputs, copies raw XML for the EPP_ADM channel, then chooses the success or
     * error path from the ARMS error code and stores the result document; any failure is rethrown
     * as a ControlledActivityException.
     */
    public void execute() throws ControlledActivityException {   
    	
    	logger.debug(EPWFLogFormatter.formatStartMethod());
    	   	
    	// These defaults stand in when a process variable can't be read, so the later getXml and
    	// getErrorCode calls run on empty wrappers rather than null references.
    	AccountLookupSubServiceDataDocument accountLookupSubServiceDataDocument=AccountLookupSubServiceDataDocument.Factory.newInstance();
    	List<ErrorList> consolidatedErrors=new ArrayList <ErrorList>();
    	AccountManagementInvariantIdResponseWrapper amwsResponseWrapper=new AccountManagementInvariantIdResponseWrapper();
    	ARMSAccountLookupResponseWrapper armsAccountLookupResponse=new ARMSAccountLookupResponseWrapper();
    	ARMSAccountLookupRequestWrapper armsRequestWrapper= new ARMSAccountLookupRequestWrapper();
    	AccountLookUpRequestWrapper accountLookUpRequestWrapper = new AccountLookUpRequestWrapper();
    	String xml = null;
    	// Shared response object: the EPP_ADM block may put raw XML on it first, and both the
    	// success and error paths later serialize it.
    	AcctLookupResponseDocument.AcctLookupResponse acctLookupResponse =  AcctLookupResponseDocument.AcctLookupResponse.Factory.newInstance();
    	try {
    		// for ARMS request 
    		try{

    			// The ARMS request is held as a raw XML string variable, while the ARMS response
    			// and the lookup request below are document references resolved through
    			// getDocument.
    			armsRequestWrapper= new ARMSAccountLookupRequestWrapper((String) super.getParameterValue("EPWFAccountLookupProcess_ARMSRequestData"));
    		}
    		catch (Exception e) {
    			logger.error("Exception Occured while reading the process variable :EPWFAccountLookupProcess_ARMSRequestData"+e.getMessage());
    			e.printStackTrace();
    		}
    		
    		// for AMWS response 
    		try{
    			amwsResponseWrapper=new AccountManagementInvariantIdResponseWrapper((String) super.getParameterValue("EPWFAccountLookupProcess_AcctMgmntResponseData"));
    		}
    		catch (Exception e) {
    			logger.error("Exception Occured while reading the process variable :EPWFAccountLookupProcess_AcctMgmntResponseData"+e.getMessage());
			}
    		
    		// for EPWF service request   		
    		try{
    			DocumentReference acctLookupReqDocRef = (DocumentReference) super.getParameterValue("EPWFAccountLookupProcess_AcctLookupSvcReq");
            	AcctLookupRequestDocument acctReqDoc = (AcctLookupRequestDocument) super.getDocument(acctLookupReqDocRef);
            	accountLookUpRequestWrapper=new AccountLookUpRequestWrapper(acctReqDoc);
    		}
    		catch (Exception e) {
    			logger.error("Exception Occured while reading the process variable :EPWFAccountLookupProcess_AcctLookupSvcReq"+e.getMessage());
    			e.printStackTrace();
			}
    		// for ARMS Resopnse   		
    		try{
        		DocumentReference armsResponseDocRef = (DocumentReference) super.getParameterValue("EPWFAccountLookupProcess_ARMSResponseData");
    			ARMSOORAccountLookupResponseDocument armsResponseDoc=(ARMSOORAccountLookupResponseDocument) super.getDocument(armsResponseDocRef);
    			armsAccountLookupResponse=new ARMSAccountLookupResponseWrapper(armsResponseDoc);
    		}
    		catch (Exception e) {
    			logger.error("Exception Occured while reading the process variable :EPWFAccountLookupProcess_ARMSResponseData"+e.getMessage());
    			e.printStackTrace();
			}
    		
    		

    		// Raw request and response XML is echoed into the response only for the EPP_ADM input
    		// channel, matched without regard to case; a null channel code skips this block.
    		if(accountLookUpRequestWrapper.getInputChannelCode()!=null && accountLookUpRequestWrapper.getInputChannelCode().equalsIgnoreCase(EPWFReferenceDataConstants.INPUT_CHANNEL_CD.EPP_ADM.name())){

    			/*	Setting Raw Request data to AMWS elements of response	*/
    			try {
    				// The AMWS request is copied only when the variable exists; a read or cast
    				// failure is logged and the step continues.
    				Object rcrReq = super.getParameterValue("EPWFAccountLookupProcess_AcctMgmntRequestData");
    				if(rcrReq != null){
    					xml = (String) rcrReq;
    					logger.debug("AMWS Request="+xml);
    					acctLookupResponse.setAMWSRequest(xml);
    					logger.debug("rcrReq set");
    				}
    			} catch (Exception e)
    			{
    				logger.error("Exception Occured while reading the process variable :EPWFAccountLookupProcess_AcctMgmntRequestData"+e.getMessage());
    			}
    			/*	Setting Raw Response data to AMWS elements of response	*/
    			if(amwsResponseWrapper.getXml()!= null && !amwsResponseWrapper.getXml().contains("XMLSchema\"/>")){
    				// Reached only when the AMWS XML exists and lacks the self-closing XMLSchema
    				// marker; otherwise the else branch logs a NO_DATA failure record instead.
    				acctLookupResponse.setAMWSResponse(amwsResponseWrapper.getXml());
    				logger.debug("rcrRes set");
    				/*	Logging	*/
    				try	{
    					// Exceptions from transaction logging are swallowed on purpose so that a
    					// logging failure never changes the lookup result.
    					transactionLogger.log(LoggerOptions.LEVEL.DEBUG, LoggerOptions.FORMAT.XML, LoggerOptions.FORMAT.JSON, 
    							LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.RCR, LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID, 
    							accountLookUpRequestWrapper.getBillingAccntId(), LoggerOptions.TRANSACTION_TYPE.RESPONSE, 
    							LoggerOptions.TRANSACTION_API.PAYMENT_ID_INFO, amwsResponseWrapper.getXml(), LoggerOptions.STATUS.SUCCESS, "");
    				}	catch (Exception e)	{	}
    			}else{
    				/*	Logging	*/
    				try	{
    					transactionLogger.log(LoggerOptions.LEVEL.WARN, LoggerOptions.FORMAT.STRING, LoggerOptions.FORMAT.STRING, 
    							LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.RCR, LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID, 
    							accountLookUpRequestWrapper.getBillingAccntId(), LoggerOptions.TRANSACTION_TYPE.RESPONSE, 
    							LoggerOptions.TRANSACTION_API.PAYMENT_ID_INFO, LoggerOptions.TRANSACTION_VALUE.NO_DATA.toString(), LoggerOptions.STATUS.FAILURE, 
    							LoggerOptions.STATUS_MESSAGE.NO_RESPONSE.toString());
    				}	catch (Exception e)	{	}
    			}

    			/*	Setting Raw Request data to ARMS elements of response	*/
    			if(armsRequestWrapper.getXml()!= null) {
    				// Logs the wrapper object itself, while the next line copies only its XML
    				// text.
    				logger.info("ARMS Request="+armsRequestWrapper);
    				acctLookupResponse.setARMSAcctLookupRequest(armsRequestWrapper.getXml());
    			}
    			/*	Setting Raw Response data to ARMS elements of response	*/
    			if(armsAccountLookupResponse.getXml() != null && !EPWFCommonErrorCodes.ARMS_ACCOUNTLOOKUP_CALL_FAILURE.equals(armsAccountLookupResponse.getErrorCode()))	{
    				// The ARMS response XML is skipped when the wrapper carries the
    				// ARMS_ACCOUNTLOOKUP_CALL_FAILURE code, so a failed call adds no raw response.
    				acctLookupResponse.setARMSAcctLookupResponse(armsAccountLookupResponse.getXml());
    			}
    		}


    		// Only the exact code "0" counts as success. A null code goes to the else branch,
    		// where buildErrorResponseForARMS replaces it with the generic call-failure code.
    		if(armsAccountLookupResponse.getErrorCode()!=null && armsAccountLookupResponse.getErrorCode().equalsIgnoreCase("0")){
    			try{
    				// The AMWS wrapper is read again here and set to null when the variable is
    				// absent. A null wrapper makes buildAccountLookUpResponse use the actual due
    				// amount as the adjusted due amount.
    				if(super.getParameterValue("EPWFAccountLookupProcess_AcctMgmntResponseData")==null){
    					amwsResponseWrapper=null;
    				}
    				else{
    					amwsResponseWrapper=new AccountManagementInvariantIdResponseWrapper((String) super.getParameterValue("EPWFAccountLookupProcess_AcctMgmntResponseData"));
    				}
    				AccountLookupSubServiceData accountLookupSubServiceData = buildAccountLookUpResponse(armsAccountLookupResponse,amwsResponseWrapper,accountLookUpRequestWrapper,acctLookupResponse);
    				// Only the serialized response string is copied into a fresh sub-service data
    				// element on the document; the element built by the helper is discarded.
    				accountLookupSubServiceDataDocument.addNewAccountLookupSubServiceData().setAcctLookupResponse(accountLookupSubServiceData.getAcctLookupResponse());
    				logger.info("Final Response Wrapper"+accountLookupSubServiceDataDocument);
    			
    			}
    			catch (Exception e) {
    				e.printStackTrace();
    				logger.error("Exception Occured while reading the process variable :EPWFAccountLookupProcess_AcctMgmntResponseData"+e.getMessage());
    				e.printStackTrace();
    				// On this path a failure stops the step, unlike the earlier variable reads,
    				// which only log.
    				throw new ControlledActivityException(e.getMessage(), e);
    			}
    		}
    		else {
    			// The error path still serializes acctLookupResponse, so any EPP_ADM raw XML set
    			// above appears beside the single error entry.
    			consolidatedErrors.addAll(buildErrorResponseForARMS(armsAccountLookupResponse));
    			accountLookupSubServiceDataDocument.addNewAccountLookupSubServiceData().setErrorListArray(consolidatedErrors.toArray(new ErrorList[consolidatedErrors.size()]));
    			AcctLookupResponseDocument  acctLookupResponseDocument = AcctLookupResponseDocument.Factory.newInstance();
    			acctLookupResponseDocument.setAcctLookupResponse(acctLookupResponse);
    			
        		accountLookupSubServiceDataDocument.getAccountLookupSubServiceData().setAcctLookupResponse(acctLookupResponseDocument.xmlText());
        		logger.info("Final Response Wrapper"+accountLookupSubServiceDataDocument);
        		

    			
    		}
    		
    		// The result is stored as a document variable under the XmlObject type name, whichever
    		// path built it.
    		super.setParameterValueAsDocument("EPWFAccountLookupProcess_AccountLookupSubSvcData", 
    				XmlObject.class.getName(), accountLookupSubServiceDataDocument);
 
    	} catch (Exception e) {
    		logger.error(e.getMessage());
    		e.printStackTrace();
    		// An existing ControlledActivityException, such as the one from the success path, is
    		// rethrown unchanged so it isn't wrapped twice.
    		if (e instanceof ControlledActivityException) {
    			throw (ControlledActivityException) e;
    		} else {
    			throw new ControlledActivityException(e.getMessage(), e);
    		}
    	}
    	logger.debug(EPWFLogFormatter.formatEndMethod());
    	
    }// end execute Method
    
    /**
     * Fills the caller's acctLookupResponse in place, so raw XML it already holds is kept. It
     * copies ARMS fields where non-null, applies the card velocity rule and convenience fee, and
     * sets actual and adjusted due amounts. The whole response is then serialized into a new
     * AccountLookupSubServiceData.
     */
    public AccountLookupSubServiceData buildAccountLookUpResponse(ARMSAccountLookupResponseWrapper armsAccountLookupResponse,AccountManagementInvariantIdResponseWrapper amwsResponseWrapper,AccountLookUpRequestWrapper accountLookUpRequestWrapper,AcctLookupResponseDocument.AcctLookupResponse acctLookupResponse){
    	
    	logger.debug(" + buildAccountLookUpResponse");

    	
    	AccountLookupSubServiceData accountLookupSubServiceData= AccountLookupSubServiceData.Factory.newInstance();
    	
    	if(accountLookUpRequestWrapper.getBillingAccntId() != null)	{
    		acctLookupResponse.setBillingAccntId(accountLookUpRequestWrapper.getBillingAccntId());
    	}
    	if(accountLookUpRequestWrapper.getSrcSystemTranId() != null) {
    		acctLookupResponse.setSrcSystemTranId(accountLookUpRequestWrapper.getSrcSystemTranId());
    	}
    	if(armsAccountLookupResponse.getBillingApplicationId() != null)	{
    		acctLookupResponse.setBillingApplicationId(BillingApplicationIdDocument.BillingApplicationId.Enum.forString(armsAccountLookupResponse.getBillingApplicationId()));
    	}
    	if(armsAccountLookupResponse.getLastBillCycleDate() != null) {
    		acctLookupResponse.setLastBillCycleDay(armsAccountLookupResponse.getLastBillCycleDate());
    	}

    	// ACH is flagged allowed on every successful lookup, with no rule check.
    	acctLookupResponse.setACHAllowedFlag(true);

    	PaymentProcessRuleRefCache cache = PaymentProcessRuleRefCache.getInstance();

    	// The rule key combines input channel, source application, the fixed rule name
    	// "DoCardVelocityCheck" and the ARMS customer type.
    	String rulekey = cache.buildKey(accountLookUpRequestWrapper.getInputChannelCode(), accountLookUpRequestWrapper.getSourceApplicationCode(),
    			"DoCardVelocityCheck", armsAccountLookupResponse.getCustomerType());
    	logger.info(rulekey);

    	// With no matching rule, the card-allowed flag is left unset rather than set to false.
    	if (rulekey != null &&cache.getPaymentProcRuleRefWithAddRuleTxt(rulekey)!= null) {
    		PaymentProcessRuleRef paymentProcessRuleRef = cache.getPaymentProcRuleRefWithAddRuleTxt(rulekey);
    		if (paymentProcessRuleRef != null) {

    			// The rule applies only when its indicator is exactly "Y" (case-sensitive) and a
    			// billing account id is present. The rule text must parse as an integer; a
    			// NumberFormatException ends the success path through execute's catch.
    			if ("Y".equals(paymentProcessRuleRef.getRuleAppliedInd())) {
    				if(!MiscUtils.isStringNullOrEmpty(accountLookUpRequestWrapper.getBillingAccntId())){
    					logger.info(Integer.parseInt(paymentProcessRuleRef.getRuleTxt()));
    					// The parsed rule text is passed as the velocity limit for this billing
    					// account, and the check's boolean becomes the card-allowed flag.
    					boolean cardAllowed = APMUtils.cardVelocityCheck(accountLookUpRequestWrapper.getBillingAccntId(), Integer.parseInt(paymentProcessRuleRef.getRuleTxt()));
    					acctLookupResponse.setCardAllowedFlag(cardAllowed);
    				}
    			}
    		}
    	}

    	if(armsAccountLookupResponse.getLastBillCurrentChargesAmt() != null) {
    		com.minozo.epwf.bim.xmlSchema.MonetaryT lastBillCurrentChargesAmt = com.minozo.epwf.bim.xmlSchema.MonetaryT.Factory.newInstance();
    		// The currency is fixed to USD, and the amount is copied as ARMS's string value with
    		// no numeric conversion.
    		lastBillCurrentChargesAmt.setCurrency("USD");
    		lastBillCurrentChargesAmt.setStringValue(armsAccountLookupResponse.getLastBillCurrentChargesAmt().getStringValue());
    		acctLookupResponse.setLastBillCurrentChargesAmt(lastBillCurrentChargesAmt);
    	}
    	if(armsAccountLookupResponse.getCustomerType() != null)	{
    		acctLookupResponse.setCustomerType(CustomerTypeDocument.CustomerType.Enum.forString(armsAccountLookupResponse.getCustomerType()));
    	}
    	if(armsAccountLookupResponse.getAcctStatusCode() != null)	{
    		acctLookupResponse.setAcctStatusCode(AcctLookupResponseDocument.AcctLookupResponse.AcctStatusCode.Enum.forString(armsAccountLookupResponse.getAcctStatusCode()));
    	}
    	if(armsAccountLookupResponse.getBillingAcctRegion() != null) {
    		acctLookupResponse.setBillingAcctRegion(BillingAcctRegionDocument.BillingAcctRegion.Enum.forString(armsAccountLookupResponse.getBillingAcctRegion()));
    	}
    	if(armsAccountLookupResponse.getARMSAddressT() != null)	{
    		// Only non-empty address fields are carried over; see convertAddress.
    		acctLookupResponse.setEPWFAddressT(convertAddress(armsAccountLookupResponse.getARMSAddressT()));
    	}
    	// A null name, meaning ARMS gave no business or person name, leaves CustomerName unset.
    	String customerName = getCustomerName(armsAccountLookupResponse);
    	if(customerName != null) {
    		acctLookupResponse.setCustomerName(customerName);
    	}
    	
 	   	com.minozo.epwf.bim.xmlSchema.MonetaryT convinienceFee = com.minozo.epwf.bim.xmlSchema.MonetaryT.Factory.newInstance();
 	  	String sourceApplicationCd = accountLookUpRequestWrapper.getSourceApplicationCode();
 	  	String inputChannelCd = accountLookUpRequestWrapper.getInputChannelCode();
 	   		  	

 	  	try {
 	  		// The fee is asked for with the method "CARD", the billing account id as both account
 	  		// arguments, and a count of 1. Any exception, including a null billing application id,
 	  		// is logged, and the fee then keeps its currency but no amount.
 	  		convinienceFee.setBigDecimalValue(ConvinienceFeeUtil.calcConvenienceFeeForPaymentMethod(accountLookUpRequestWrapper.getBillingAccntId(), accountLookUpRequestWrapper.getBillingAccntId(), 
					accountLookUpRequestWrapper.getBillingApplicationId().toString(), inputChannelCd, sourceApplicationCd, armsAccountLookupResponse.getCustomerType(),1,
					null,armsAccountLookupResponse.getResponse().getArCustType(),null,null,
						"CARD"));
 	  		logger.info("OORAccountLookupResponse: ConvFee is set as "+convinienceFee);
        } 
         catch (Exception e){
        	logger.error("Exception occured while calculating Conv Fee",e);
        }
    	convinienceFee.setCurrency("USD");
    	acctLookupResponse.setConvenienceFeeAmt(convinienceFee);
    	acctLookupResponse.setInputChannelId(accountLookUpRequestWrapper.getInputChannelCode());
        acctLookupResponse.setSrcApplicationId(accountLookUpRequestWrapper.getSourceApplicationCode());
        
    	logger.info("convFeevalue : "+armsAccountLookupResponse.getCustomerType()+ " : " +convinienceFee.getBigDecimalValue());
    	// With no ARMS due amount this defaults to zero; with an ARMS value of "125.50" it becomes
    	// 125.50 USD.
    	BigDecimal armsActualDueAmt = new BigDecimal(0);
    	if(armsAccountLookupResponse.getActualDueAmt()!=null){
    		armsActualDueAmt = new BigDecimal(armsAccountLookupResponse.getActualDueAmt().getStringValue());
    	}
		MonetaryT actualDueAmt = MonetaryT.Factory.newInstance();
		actualDueAmt.setBigDecimalValue(armsActualDueAmt);
		actualDueAmt.setCurrency("USD");
    	acctLookupResponse.setActualDueAmt(actualDueAmt);
    	if(armsAccountLookupResponse.getPaymentMethod() != null) {
    		acctLookupResponse.setPaymentMethod(AcctLookupResponseDocument.AcctLookupResponse.PaymentMethod.Enum.forString(armsAccountLookupResponse.getPaymentMethod()));
    	}

    	if(armsAccountLookupResponse.getWalletRefID() != null) {
    		acctLookupResponse.setWalletRefId(armsAccountLookupResponse.getWalletRefID());
    	}
    		
    	if(armsAccountLookupResponse.getCustomerEmailAddress() != null){
    		acctLookupResponse.setEmail(armsAccountLookupResponse.getCustomerEmailAddress());
    	}
    	
    	
    	// A recalculated adjusted due amount is used only when the AMWS wrapper exists and its
    	// transaction status is S or W, in any case. Every other case reuses actualDueAmt as the
    	// adjusted amount.
    	if(amwsResponseWrapper !=null){
    		if(amwsResponseWrapper.getTransactionStatus()!=null){
    			if("S".equalsIgnoreCase(amwsResponseWrapper.getTransactionStatus().toString()) || "W".equalsIgnoreCase(amwsResponseWrapper.getTransactionStatus().toString())){
			    	String vendorCustomerId = amwsResponseWrapper.getPaymentInvariantID();
			    	
			    	// The vendor customer id is set only when non-empty, yet the helper below
			    	// still receives it even when null or empty.
			    	if(!MiscUtils.isStringNullOrEmpty(vendorCustomerId)) {
			    		acctLookupResponse.setVendorCustomerId(vendorCustomerId);	
			    	}
			    	
			    	// The helper gets the vendor id and the ARMS actual due amount, with both
			    	// remaining arguments passed as null.
			    	BigDecimal adjustedDueAmt = AccountLookupSvcHelper.calculateAdjustedDueAmount(vendorCustomerId, armsActualDueAmt, null, null);
			    	
		    		MonetaryT adjustDueAmt = MonetaryT.Factory.newInstance();
		    		adjustDueAmt.setBigDecimalValue(adjustedDueAmt);
		    		adjustDueAmt.setCurrency("USD");
		    		acctLookupResponse.setAdjustedDueAmt(adjustDueAmt);
		    	}
    			else{
    				acctLookupResponse.setAdjustedDueAmt(actualDueAmt);
    			}
    		}
    		else{
    			acctLookupResponse.setAdjustedDueAmt(actualDueAmt);
    		}
    	}
    	else{
    		acctLookupResponse.setAdjustedDueAmt(actualDueAmt);
    	}
	
				    	
	AcctLookupResponseDocument  acctLookupResponseDocument = AcctLookupResponseDocument.Factory.newInstance();
	acctLookupResponseDocument.setAcctLookupResponse(acctLookupResponse);
	// The response travels as serialized XML text inside the sub-service data, not as a nested XML
	// element.
	accountLookupSubServiceData.setAcctLookupResponse(acctLookupResponseDocument.xmlText());
	return accountLookupSubServiceData;
    	
    }
    
    /**
     * Always returns a list with exactly one FAILURE entry. A non-null code other than "0" keeps
     * ARMS's code and message; a null code or "0" gets ARMS_ACCOUNTLOOKUP_CALL_FAILURE with a
     * fixed no-response message.
     */
    public List<ErrorList> buildErrorResponseForARMS(ARMSAccountLookupResponseWrapper armsAccountLookupResponse){
    	logger.debug(" (+) buildErrorResponseForARMS");
		List <ErrorList> errorCodesList = new ArrayList <ErrorList>();
		ErrorList error=null;
		error = AccountLookupSubServiceDataDocument.AccountLookupSubServiceData.ErrorList.Factory.newInstance();
		
		if(armsAccountLookupResponse.getErrorCode()!= null && !armsAccountLookupResponse.getErrorCode().equalsIgnoreCase("0")){
			error.setErrorCode(armsAccountLookupResponse.getErrorCode());
			error.setErrorMessage(armsAccountLookupResponse.getErrorMessage());
		}else {
			error.setErrorCode(EPWFCommonErrorCodes.ARMS_ACCOUNTLOOKUP_CALL_FAILURE);
			error.setErrorMessage("No response from ARMS AccountLookup Service.");
		}
		error.setStatus(Status.FAILURE);
		errorCodesList.add(error);
		logger.debug("Error list from BuildOORAcctLookupResponse ::"+errorCodesList);
		logger.debug(" (-) buildErrorResponseForARMS");
		return errorCodesList;
    	
    }
    
    
    /**
     * Returns null for a null address. Otherwise it copies only fields that are neither null nor
     * empty, so empty ARMS values leave the matching EPWF fields unset.
     */
    public EPWFAddressTDocument.EPWFAddressT convertAddress(ARMSAddressTDocument.ARMSAddressT addr) {  	
       	logger.debug("(+)convertBillingAddress(BillingAddress addr)");
    	if (addr == null) {
    		return null;
    	}
    	EPWFAddressTDocument.EPWFAddressT billingAddr = EPWFAddressTDocument.EPWFAddressT.Factory.newInstance();
    	if (!MiscUtils.isStringNullOrEmpty(addr.getAddressType())) {
    		billingAddr.setAddressType(EPWFAddressTDocument.EPWFAddressT.AddressType.Enum.forString(addr.getAddressType()));
    	}
    	if (!MiscUtils.isStringNullOrEmpty(addr.getCity())) {
    		billingAddr.setCity(addr.getCity());
    	}
    	if (!MiscUtils.isStringNullOrEmpty(addr.getPostalCode())) {
    		billingAddr.setPostalCode(addr.getPostalCode());
    	}
    	if (!MiscUtils.isStringNullOrEmpty(addr.getStreetAddress1())) {
    		billingAddr.setStreetAddress1(addr.getStreetAddress1());
    	}
    	if (!MiscUtils.isStringNullOrEmpty(addr.getStreetAddress2())) {
    		billingAddr.setStreetAddress2(addr.getStreetAddress2());
    	}
    	// The state code is matched to the EPWF enum by its string form, so ARMS and EPWF must use
    	// the same codes.
    	if (addr.getStateProvince() != null && !MiscUtils.isStringNullOrEmpty(addr.getStateProvince().toString())) {
    		billingAddr.setStateProvince(StateProvinceDocument.StateProvince.Enum.forString(addr.getStateProvince().toString()));
    	}
    	return billingAddr;  	
    }
    
    
    
    /**
     * Picks a display name of at most 40 characters, in this order: business name, then
     * "first|last", then first name alone, then last name alone; it returns null when all are
     * null.
     */
    public String getCustomerName(ARMSAccountLookupResponseWrapper armsAccountLookupResponse){
    	String firstName = "";
    	String lastName = "";
    	
    	String businessName = armsAccountLookupResponse.getBusinessName();
    	// An empty business name is not null, so it is returned as is and the person names are
    	// never consulted.
    	if(businessName!= null){
    		if(businessName.length()<=40)
    			return businessName;
    		else{
    			return businessName.substring(0,40);
    		}
    		
    	}
    	else if (armsAccountLookupResponse.getCustomerFirstName() != null && armsAccountLookupResponse.getCustomerLastName() != null){
    		
    		firstName = armsAccountLookupResponse.getCustomerFirstName();
    		lastName = armsAccountLookupResponse.getCustomerLastName();
    		// For example, a 25-character first name and a 10-character last name give 36
    		// characters, which fits the limit and is returned unchanged.
    		String firstNmLastNm = firstName.concat("|").concat(lastName);
    		if(firstNmLastNm.length()<=40)
    			return firstNmLastNm;
    		else{
    			// Each part is cut on its own, to at most 20 characters before the bar and 19
    			// after, so the result never exceeds 40. A 30-character first name with a
    			// 15-character last name becomes 20+1+15 = 36 characters.
    			if(firstName.length()>20)
    				firstName = firstName.substring(0, 20);
    			if(lastName.length()>19)
    				lastName = lastName.substring(0, 19);
    			return (firstName.concat("|").concat(lastName));
    		}
    	}
    	else if(armsAccountLookupResponse.getCustomerFirstName() != null ){
    		firstName = armsAccountLookupResponse.getCustomerFirstName();
    		if(firstName.length()<=40)
    			return firstName;
    		else{
    			return firstName.substring(0,40);
    		}
    	}
    	else if( armsAccountLookupResponse.getCustomerLastName() != null) {
    		lastName = armsAccountLookupResponse.getCustomerLastName();
    		if(lastName.length()<=40)
    			return lastName;
    		else{
    			return lastName.substring(0,40);
    		}
    	}
    	return null;
    		
    	
    }
    
}// end BuildOORAcctLookupResponse class
