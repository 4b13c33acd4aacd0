/*
 * Decides whether a treatment call is needed for the payment named by the master request id. It
 * uses the account data response document held in a process variable whose name is the ProcessName
 * parameter plus "_CustomerAccountData". When that document exists, the TREATMENT payment process
 * rule for the payment's input channel and source application is checked, and customer account
 * status and a Cajun treatment flag are copied into process variables. Without the document the
 * result is "NO" and no variables are set.
 */
package com.minozo.epwf.workflow.activities.evaluators;

import com.minozo.epwf.common.constants.ADRProcessConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.PaymentProcessRuleRef;
import com.minozo.epwf.services.cache.PaymentProcessRuleRefCache;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.wrappers.epwf.AccountDataRetrieverWrapper;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument;
import com.minozo.epwf.xmlSchema.PaymentTypeCodeDocument;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledEvaluationActivityImpl;

import java.math.BigDecimal;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IsTreatmentRequired extends ControlledEvaluationActivityImpl {
	
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(IsTreatmentRequired.class);
	
	@Override
	public void evaluate() throws ControlledActivityException {
		logger.info("IsTreatmentRequired : evaluate(+)");
		Payment payment = null;
		PaymentDao paymentDao = null;
		DocumentReference docRef = null;
		AccountDataRetrieverWrapper acctDataRetrieveWrapper = null;
		PaymentProcessRuleRefCache cache = null;
		
		String processName = (String)super.getParameterValue(PROCESSNAME);
		// For example, ProcessName "X" gives "X_CustomerAccountData"; a null ProcessName
		// concatenates to "null_CustomerAccountData".
		processName = processName + PROCESSNAME_ACCNTDATA_SUFFIX;
		
		// This runs before the try, so a failed cast here is not wrapped in
		// ControlledActivityException.
		docRef = (DocumentReference)super.getParameterValue(processName);
		boolean isTreatmentCallRequired = false;
		
		try{
			paymentDao = (PaymentDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			String paymentId = getMasterRequestId();
			// The payment is loaded even when docRef is null, so a DAO failure fails the activity
			// even though the result would be NO.
			payment = paymentDao.findEntityById(Long.parseLong(paymentId));
			if(docRef != null)
			{
				acctDataRetrieveWrapper = new AccountDataRetrieverWrapper(
						(AccountDataRetrieverSubServiceDataDocument)super.getDocument(docRef));
			}
			// The wrapper is non-null only when the account data document was found, so this
			// guards everything that reads it.
			if(acctDataRetrieveWrapper != null){

				logger.info("AdjustedDueAmonut from the ADR Response: " 
						+ acctDataRetrieveWrapper.getAdjustedDueAmt() 
						+ " for paymentId: " + payment.getPaymentId());
				String billingAppcd = payment.getBillingApplicationCd();
				// The amount passes through double and is rounded half-up to 2 decimals, matching
				// how the adjusted due amount is rounded below, so the comparison happens at cent
				// precision.
				BigDecimal paymentAmt =
					new BigDecimal(payment.getPaymentAmt().doubleValue()).setScale(2, BigDecimal.ROUND_HALF_UP);

				cache = PaymentProcessRuleRefCache.getInstance();
				String key = cache.buildKey(payment.getInputChannelCd(), payment.getSourceApplicationCd(), "TREATMENT");
				// A null key or a missing cached rule leaves isTreatmentCallRequired false.
				if(key != null && cache.getPaymentProcRule(key) != null)
				{
					PaymentProcessRuleRef paymentProcessRuleRef = cache.getPaymentProcRule(key);
					// All five conditions must hold: the rule's applied indicator is exactly "Y",
					// the billing application is one of the four CRIS codes (case-insensitive),
					// the adjusted due amount is present, the payment covers it, and the payment
					// type is P. The null check precedes the conversion, so a missing due amount
					// short-circuits first. For example, payment 100.00 against due 100.00
					// compares 0 and qualifies, while 99.99 against 100.00 compares -1 and does
					// not.
					if (PAYMENT_APPLIED_INDICATOR.equals(paymentProcessRuleRef.getRuleAppliedInd())
						&& ("CRIS".equalsIgnoreCase(billingAppcd)
								|| "CRIS-E".equalsIgnoreCase(billingAppcd)
								|| "CRIS-C".equalsIgnoreCase(billingAppcd)
								|| "CRIS-W".equalsIgnoreCase(billingAppcd))
								&& acctDataRetrieveWrapper.getAdjustedDueAmt() != null
								&& paymentAmt.compareTo((
										new BigDecimal(MiscUtils.convertMonetaryTToDouble(acctDataRetrieveWrapper.getAdjustedDueAmt()).doubleValue())
										.setScale(2, BigDecimal.ROUND_HALF_UP))) >= 0
										&& PaymentTypeCodeDocument.PaymentTypeCode.P.toString().equalsIgnoreCase(payment.getPaymentTypeCd()))
					{
						isTreatmentCallRequired = true;
					}
				}
				logger.info("IsTreatmentRequired:" +isTreatmentCallRequired+" for the PaymentId: " +paymentId);
				// Account status is written only when non-empty, so any earlier value of
				// VCSRAccountStatus is kept otherwise.
				if(!MiscUtils.isStringNullOrEmpty(acctDataRetrieveWrapper.getCustomerAccountStatus())){
					super.setParameterValue("VCSRAccountStatus", 
							acctDataRetrieveWrapper.getCustomerAccountStatus());
				}
				// CajunTreatmentInd is always written as "Yes" or "No" once the account data
				// document exists, independent of the treatment decision.
				if(ADRProcessConstants.CajunTreatmentInd.C.toString().equalsIgnoreCase(
						acctDataRetrieveWrapper.getCAJUNTreatmentIndicator()))
				{
					super.setParameterValue("CajunTreatmentInd", "Yes");
				}
				else
				{
					super.setParameterValue("CajunTreatmentInd", "No");
				}
			}
			if(isTreatmentCallRequired){
				super.setReturnCode("YES");
			}else{
				super.setReturnCode("NO");
			}
		}catch(Exception e){
			logger.error("Caught exception in IsTreatmentRequired evaluator", e);
			throw new ControlledActivityException("Caught exception in IsTreatmentRequired evaluator", e);
		}
		
		logger.info("IsTreatmentRequired : evaluate(-)");
		
	}
	
	private static final String PROCESSNAME="ProcessName";
	private static final String PROCESSNAME_ACCNTDATA_SUFFIX="_CustomerAccountData";
	private static final String PAYMENT_APPLIED_INDICATOR="Y";
}
