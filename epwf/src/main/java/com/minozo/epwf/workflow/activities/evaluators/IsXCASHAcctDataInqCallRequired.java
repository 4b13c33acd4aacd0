/*
 * Decides whether the XCASH account data inquiry call is required for an account lookup request.
 * It reads the lookup request document from EPWFAccountLookupProcess_AcctLookupSvcReq, picks the
 * source application and input channel codes, and builds the "RecPmtMethodReg" rule key from them.
 * The result is "YES" only when the cached rule exists with applied indicator "Y" and the multiple
 * inquiry response document reports SUCCESS with return code "0000". There is no try/catch, so
 * failures propagate as thrown, and when the key is null no return code is set at all.
 */
package com.minozo.epwf.workflow.activities.evaluators;

import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.PaymentProcessRuleRef;
import com.minozo.epwf.services.cache.PaymentProcessRuleRefCache;
import com.minozo.epwf.wrappers.epwf.AccountLookUpRequestWrapper;
import com.minozo.epwf.wrappers.xcash.XcashMultipleInquiryResponseWrapper;
import com.minozo.epwf.xmlSchema.AcctLookupRequestDocument;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledEvaluationActivityImpl;
import com.minozo.xcashcashsvcs.xmlSchema.MultipleAcctInqResponseDocument;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IsXCASHAcctDataInqCallRequired extends ControlledEvaluationActivityImpl {
  private static final long serialVersionUID = 1L;
  private static Log logger = LogFactory.getLog(IsXCASHAcctDataInqCallRequired.class);
  
  public void evaluate() throws ControlledActivityException {
	// Unlike the other evaluators, there is no null check on this reference before getDocument.
	DocumentReference docref = (DocumentReference) super.getParameterValue(
			"EPWFAccountLookupProcess_AcctLookupSvcReq");
	AcctLookupRequestDocument acctLookupDoc =
			(AcctLookupRequestDocument) super.getDocument(docref);
	AccountLookUpRequestWrapper accReqt = 
			new AccountLookUpRequestWrapper( acctLookupDoc );
	
	String srcApplicationId;
	String inputChannelId;
	// Both codes fall back to the same header field. For example, an empty source application code
	// with a header message source system of "ABC" makes srcApplicationId "ABC".
	if(!MiscUtils.isStringNullOrEmpty(accReqt.getSourceApplicationCode())){
		srcApplicationId = accReqt.getSourceApplicationCode();
	}else{
		srcApplicationId = accReqt.getEPWFHeaderInfo().getMessageSrcSystem();
	}
	
	if(!MiscUtils.isStringNullOrEmpty(accReqt.getInputChannelCode())){
		inputChannelId = accReqt.getInputChannelCode();
	}else{
		inputChannelId = accReqt.getEPWFHeaderInfo().getMessageSrcSystem();
	}
	
	// The argument order is input channel first, then source application.
	String XCashAcctDataCallKey = 
		PaymentProcessRuleRefCache.getInstance()
			.buildKey(inputChannelId, srcApplicationId, "RecPmtMethodReg");

	// When buildKey returns null, the method ends without calling setReturnCode, so the return
	// code stays at whatever the base class holds.
	if(XCashAcctDataCallKey != null){
		if(PaymentProcessRuleRefCache.getInstance().getPaymentProcRule(XCashAcctDataCallKey) != null){
			logger.debug("Rule ref Record found");
			PaymentProcessRuleRef paymentProcessRuleRef =
					PaymentProcessRuleRefCache.getInstance().getPaymentProcRule(XCashAcctDataCallKey);
			XcashMultipleInquiryResponseWrapper xcashMultiInqRespWrapper = null;
			// This variable name must match exactly as spelled here for the response document to
			// be found.
			DocumentReference multiInqDocRef = (DocumentReference) super.getParameterValue(
					"EPWFAccountLookupProcesss_XcashMultInqResponseData");
			// With no response document the wrapper stays null, which forces NO below.
			if(multiInqDocRef != null){
				MultipleAcctInqResponseDocument multiInqDoc =
						(MultipleAcctInqResponseDocument) super.getDocument(multiInqDocRef);
				xcashMultiInqRespWrapper = 
						new XcashMultipleInquiryResponseWrapper(multiInqDoc);
			}			
			// The status text is compared ignoring case, but the return code must equal "0000"
			// exactly. For example, "success" with "0000" gives YES, while "SUCCESS" with "0001"
			// gives NO.
			if( ("Y".equalsIgnoreCase(paymentProcessRuleRef.getRuleAppliedInd()))&&
					(xcashMultiInqRespWrapper != null) && 
					(xcashMultiInqRespWrapper.getResponseStatus() != null) && 
					("SUCCESS".equalsIgnoreCase(xcashMultiInqRespWrapper.getResponseStatus().getReturnStatus())) && 
					("0000".equals(xcashMultiInqRespWrapper.getResponseStatus().getReturnCode()))){					
				this.setReturnCode("YES");
				logger.debug("ReturnCode set to:YES");
			}
			else{
				this.setReturnCode("NO");
				logger.debug("ReturnCode set to:NO");
			}
		}
		else{
			// A missing rule record yields NO, unlike a null key, which sets nothing.
			logger.debug("Rule ref Record not found");
			this.setReturnCode("NO");
			logger.debug("ReturnCode set to:NO");
		}
	}
  }
}
