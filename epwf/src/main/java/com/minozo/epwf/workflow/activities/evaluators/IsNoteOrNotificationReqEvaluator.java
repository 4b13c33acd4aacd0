/*
 * Decides whether any note or notification work is needed for a payment by checking four
 * processing rules: NOTATION, NOTIFICATION, USMAIL and SPUpdateNotification. Each rule is keyed by
 * the payment's input channel and source application codes. The answer is YES when at least one
 * rule that exists has a Y indicator, and then the payment status is stored in the
 * PaymentStatusForPostingNotesAndNotifications process variable. Otherwise the answer is NO.
 * Lookup and DAO failures are rethrown as ControlledActivityException.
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

public class IsNoteOrNotificationReqEvaluator extends
		ControlledEvaluationActivityImpl {

	/**
	 * Version UID
	 */
	private static final long serialVersionUID = 1L;

	private static Log logger = LogFactory
			.getLog(IsNotificationRequiredEvaluator.class);

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.minozo.mdw.workflow.activity.impl.
	 * ControlledEvaluationActivityImpl #evaluate()
	 */
	@Override
	public void evaluate() throws ControlledActivityException {


		String masterReqId = getMasterRequestId();
		Long paymentId = Long.valueOf(masterReqId);

		logger.info("PaymentId=" + paymentId);

		PaymentDao paymentDao = null;
		Payment payment = null;

		String paymentSrcApplication = null;
		String inputChannelCd = null;

		PaymentProcessRuleRef notationRule = null;
		PaymentProcessRuleRef notificationRule = null;
		PaymentProcessRuleRef usMailRule = null;
		PaymentProcessRuleRef spUpdateNotificationRule = null;

		// A single cache instance serves all four lookups below.
		PaymentProcessRuleRefCache paymentProcessRuleRefCache = PaymentProcessRuleRefCache
				.getInstance();

		try {
			paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB(
					"com.minozo.epwf.services.dao.PaymentDao");
			payment = paymentDao.findEntityById(paymentId);

			paymentSrcApplication = payment.getSourceApplicationCd();
			inputChannelCd = payment.getInputChannelCd();

			// Unlike the other evaluators, the codes are not checked for null before the keys are
			// built.
			notationRule = paymentProcessRuleRefCache
					.getPaymentProcRule(paymentProcessRuleRefCache.buildKey(
							inputChannelCd, paymentSrcApplication,
							"NOTATION"));

			notificationRule = paymentProcessRuleRefCache
					.getPaymentProcRule(paymentProcessRuleRefCache.buildKey(
							inputChannelCd, paymentSrcApplication,
							"NOTIFICATION"));

			usMailRule = paymentProcessRuleRefCache
					.getPaymentProcRule(paymentProcessRuleRefCache.buildKey(
							inputChannelCd, paymentSrcApplication,
							"USMAIL"));

			spUpdateNotificationRule = paymentProcessRuleRefCache
					.getPaymentProcRule(paymentProcessRuleRefCache
							.buildKey(
									inputChannelCd,
									paymentSrcApplication,
									"SPUpdateNotification"));

			// None of the four rules is configured for this channel and source pair.
			if (notationRule == null && notificationRule == null && usMailRule == null && spUpdateNotificationRule == null) {
				logger.info("PaymentProcessRule key(s) not found for SrcSystem:"
						+ paymentSrcApplication
						+ " InputChannelId:"
						+ inputChannelCd + ". Setting ReturnCode to NO.");
				setReturnCode("NO");
			} else if ((notationRule != null && "Y".equalsIgnoreCase(notationRule.getRuleAppliedInd())) || 
					   (notificationRule != null && "Y".equalsIgnoreCase(notificationRule.getRuleAppliedInd())) ||
					   (usMailRule != null && "Y".equalsIgnoreCase(usMailRule.getRuleAppliedInd())) ||
					   (spUpdateNotificationRule != null && "Y".equalsIgnoreCase(spUpdateNotificationRule.getRuleAppliedInd())) ){
				// Any single present rule with indicator Y is enough. For example, NOTATION at N
				// and USMAIL at y gives YES, because the comparison ignores case.
				logger.info("NotesAndNotification Required Indicator is Y. Setting returncode to YES.");
				super.setParameterValue("PaymentStatusForPostingNotesAndNotifications", payment.getPaymentStatusCd());
				setReturnCode("YES");
			} else {
				// At least one rule exists but none has Y; for example, only a NOTIFICATION rule
				// set to N.
				logger.info("NotesAndNotification Required Indicator is N. Setting returncode to NO.");
				setReturnCode("NO");
			}
		} catch (ServiceLocatorException e) {
			// All three handlers log the exception and rethrow only its message, so the cause is
			// not chained.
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
