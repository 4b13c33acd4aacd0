/*
 * Decides whether a payment failure notification must be sent, based on payment-process rules
 * keyed by the payment's input channel and source application. The payment is loaded by the master
 * request id, and three rule kinds, NOTIFICATION, USMAIL and MultiPmtNotification, are fetched
 * from the shared PaymentProcessRuleRefCache. The return code is YES when any rule that is present
 * has its applied indicator set to "Y", ignoring case. It is NO when no rule is found or none is
 * set to "Y". On YES the payment's current status is stored for the notification step.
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
 * Evaluates if the notification required indicator is set at the rule level to 'Y' or 'N'
 * 
 * @category Evaluator
 * @ReturnCode YES
 * @ReturnCode NO
 */
public class IsPmtFailureNotificationReqdEvaluator extends ControlledEvaluationActivityImpl
{
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(IsNotificationRequiredEvaluator.class);

	public void evaluate() throws ControlledActivityException
	{
		String paymentSrcApplication = null;

		String inputChannelCd = null;

		String masterReqId = getMasterRequestId();
		// Parsed outside the try block, so a non-numeric id throws NumberFormatException without
		// being wrapped.
		Long paymentId = new Long(masterReqId);
		logger.info("PaymentId=" + paymentId);

		PaymentDao paymentDao = null;
		Payment payment = null;

		PaymentProcessRuleRef notificationRule = null;
		PaymentProcessRuleRef usMailRule = null;
		PaymentProcessRuleRef multiPmtNotificationRule = null;

		// One cache instance is used for all three key builds and lookups.
		PaymentProcessRuleRefCache paymentProcessRuleRefCache = PaymentProcessRuleRefCache.getInstance();

		try
		{
			paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			payment = paymentDao.findEntityById(paymentId);

			paymentSrcApplication = payment.getSourceApplicationCd();
			inputChannelCd = payment.getInputChannelCd();

			notificationRule = paymentProcessRuleRefCache
					.getPaymentProcRule(paymentProcessRuleRefCache.buildKey(inputChannelCd, paymentSrcApplication,
							"NOTIFICATION"));
			usMailRule = paymentProcessRuleRefCache
					.getPaymentProcRule(paymentProcessRuleRefCache.buildKey(inputChannelCd, paymentSrcApplication,
							"USMAIL"));

			multiPmtNotificationRule = paymentProcessRuleRefCache.getPaymentProcRule(paymentProcessRuleRefCache.buildKey(
					inputChannelCd, paymentSrcApplication,
					"MultiPmtNotification"));

			// Having no rule for this channel and source is a normal outcome that yields NO, not
			// an error.
			if (notificationRule == null && usMailRule == null && multiPmtNotificationRule == null)
			{
				// log it but don't throw exception. This situation doesn't
				// require an exception.
				logger.info("PaymentProcessRule key(s) not found for SrcSystem:" + paymentSrcApplication + " InputChannelId:"
						+ inputChannelCd + ". Setting ReturnCode to NO.");

				setReturnCode("NO");
			}
			else
			{
				// The rules are ORed: NOTIFICATION "N", USMAIL absent and MultiPmtNotification "y"
				// together give YES. A null indicator never matches, because equalsIgnoreCase is
				// called on the "Y" literal.
				if ((notificationRule != null && "Y".equalsIgnoreCase(notificationRule.getRuleAppliedInd()))
						|| (usMailRule != null && "Y".equalsIgnoreCase(usMailRule.getRuleAppliedInd()))
						|| (multiPmtNotificationRule != null && "Y".equalsIgnoreCase(multiPmtNotificationRule
								.getRuleAppliedInd())))
				{
					logger.info("Notification Required Indicator is Y. Setting returncode to YES.");
					// The status is captured as it is at evaluation time and passed on to the
					// notification step.
					super.setParameterValue("PaymentStatusForSendingNotification", payment.getPaymentStatusCd());

					setReturnCode("YES");
				}
				else
				{
					logger.info("Notification Required Indicator is N. Setting returncode to NO.");
					setReturnCode("NO");
				}
			}
		}
		catch (ServiceLocatorException e)
		{
			// Each handler logs at fatal level and rethrows with only the message, so the caught
			// exception is not attached as a cause.
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage());
		}
		catch (EPWFDAOException e)
		{
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage());
		}
		catch (Exception e)
		{
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage());
		}
	}
}
