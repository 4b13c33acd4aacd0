/*
 * Decides whether an email notification is needed for a payment. It loads the payment for the
 * master request id and builds three rule keys from its input channel and source application
 * codes, with the rule names NOTIFICATION, SPUpdateNotification and MultiPmtNotification. Each key
 * is looked up in the shared PaymentProcessRuleRefCache. The result is YES when any of these rules
 * exists with an applied indicator of Y in any case, and NO when none does. A null source or
 * channel code, and any exception, become a ControlledActivityException carrying only the message.
 */
package com.minozo.epwf.workflow.activities.evaluators;

import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.PaymentProcessRuleRef;
import com.minozo.epwf.services.cache.PaymentProcessRuleRefCache;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledEvaluationActivityImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * This class checks whether email needs to be sent or not
 * </p>
 *
 */
public class IsEMailRequiredEvaluator extends ControlledEvaluationActivityImpl {

	private static final long serialVersionUID = 1L;

	private static Log logger = LogFactory.getLog(IsEMailRequiredEvaluator.class);
	/*	
	* (non-Javadoc)
	*  @see com.minozo.mdw.workflow.activity.impl.ControlledEvaluationActivityImpl#evaluate()
	*/
	public void evaluate() throws ControlledActivityException {
		String paymentSrcApplication = null;
		String inputChannelCd = null;

		String masterReqId = getMasterRequestId();
		// The id is parsed outside the try block, so a non-numeric master request id throws
		// NumberFormatException unwrapped.
		Long paymentId = Long.valueOf(masterReqId);

		logger.info("PaymentId=" + paymentId);

		PaymentDao paymentDao = null;
		Payment payment = null;
		// The three flags start false and are only ever set to true, so the result is a logical OR
		// of the three rules.
		boolean isEmailRequired = false;
		boolean isSchedPayEmailRequired = false;
		boolean isMultiPaymentEmailRequired = false;
				
		try { 
			paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB(
					"com.minozo.epwf.services.dao.PaymentDao");

			payment = paymentDao.findEntityById(paymentId);

			paymentSrcApplication = payment.getSourceApplicationCd();
			inputChannelCd = payment.getInputChannelCd();

			// This check comes before any key is built, because buildKey needs both codes. The
			// exception is thrown inside the try block, so the last catch re-creates it with the
			// same message.
			if (paymentSrcApplication == null || inputChannelCd == null) {
				String msg = "SourceSystem or InputChannelCd is NULL. Throwing exception.";
				logger.fatal(msg);
				throw new ControlledActivityException(msg);
			}
			
			// The arguments go in the same order for all three keys, channel first and then source
			// application. buildKey may return null, so the first two lookups check the key before
			// using it.
			String eMailKey = PaymentProcessRuleRefCache.getInstance().buildKey(
					inputChannelCd, paymentSrcApplication,
					"NOTIFICATION");

			String spUpdateEmailKey = PaymentProcessRuleRefCache.getInstance().buildKey(
					inputChannelCd, paymentSrcApplication,
					"SPUpdateNotification");
			
			String multiPmtNotifEmailKey = PaymentProcessRuleRefCache.getInstance().buildKey(
					inputChannelCd, paymentSrcApplication,
					"MultiPmtNotification");
						
			PaymentProcessRuleRef eMailRule;
			// The key is checked for null before the cache is read. The rule is then fetched a
			// second time to read its indicator.
			if (eMailKey != null &&  PaymentProcessRuleRefCache.getInstance().getPaymentProcRule(eMailKey) != null ) {
				eMailRule = PaymentProcessRuleRefCache.getInstance().getPaymentProcRule(eMailKey);
			
				if (eMailRule != null && "Y".equalsIgnoreCase(eMailRule.getRuleAppliedInd())) {
					isEmailRequired = true;
				} 
			}
			
			PaymentProcessRuleRef spUpdateEmailRule;
			if (spUpdateEmailKey != null && PaymentProcessRuleRefCache.getInstance().getPaymentProcRule(spUpdateEmailKey) != null) {
				spUpdateEmailRule = PaymentProcessRuleRefCache.getInstance().getPaymentProcRule(spUpdateEmailKey);
				
				if (spUpdateEmailRule != null && "Y".equalsIgnoreCase(spUpdateEmailRule.getRuleAppliedInd())) {
					isSchedPayEmailRequired = true;
				} 
			}
			
			// Unlike the two rules above, this key is used without a null check. The rule is
			// fetched again to read its indicator.
			if (PaymentProcessRuleRefCache.getInstance().getPaymentProcRule(multiPmtNotifEmailKey) != null) {
				if("Y".equalsIgnoreCase(PaymentProcessRuleRefCache.getInstance().getPaymentProcRule(multiPmtNotifEmailKey).getRuleAppliedInd())) {
					isMultiPaymentEmailRequired = true;
				} 
			}
			
			// For example, a NOTIFICATION rule with N, a missing SPUpdateNotification rule and a
			// MultiPmtNotification rule with Y give YES.
			if (isEmailRequired || isSchedPayEmailRequired || isMultiPaymentEmailRequired) {
				setReturnCode("YES");
			} else {
				setReturnCode("NO");
			}
		} catch (ServiceLocatorException e) {
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage());
		} catch (EPWFDAOException e) {
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage());			
		} catch (Exception e) {
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage());
		} 
	}
}
