/*
 * Decides whether a scheduled-payment update notification should be sent. It looks up the
 * SPUpdateNotification rule for the payment's input channel and source application in
 * PaymentProcessRuleRefCache. The payment is loaded by the master request id, and both codes are
 * required: a missing one fails the activity. YES is returned only when the rule exists and its
 * applied indicator is "Y", ignoring case, and the payment status is then stored for the
 * notification step. A null key, a missing rule or any other indicator gives NO.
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
public class IsSchedPayUpdateNotificationRequired extends ControlledEvaluationActivityImpl
{
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(IsSchedPayUpdateNotificationRequired.class);

	public void evaluate() throws ControlledActivityException
	{
		String paymentSrcApplication = null;

		String inputChannelCd = null;

		String masterReqId = getMasterRequestId();
		Long paymentId = new Long(masterReqId);

		PaymentDao paymentDao = null;
		Payment payment = null;

		PaymentProcessRuleRef notificationRule = null;

		try
		{
			paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			payment = paymentDao.findEntityById(paymentId);

			paymentSrcApplication = payment.getSourceApplicationCd();
			inputChannelCd = payment.getInputChannelCd();

			// A null code here is an error rather than a NO. The exception thrown inside the try
			// is caught by the final handler and rethrown with the same message.
			if (paymentSrcApplication == null || inputChannelCd == null)
			{
				// The Source system and InputChannelCd should be required. If not throw exception.
				String msg = "SourceSystem or InputChannelCd is NULL. Throwing exception.";
				logger.fatal(msg);
				throw new ControlledActivityException(msg);
			}

			String notificationKey = PaymentProcessRuleRefCache.getInstance().buildKey(inputChannelCd, paymentSrcApplication,
					"SPUpdateNotification");

			if (notificationKey != null)
			{
				// The cache is read twice for the same key; a missing rule returns NO at once,
				// before the later null check on notificationRule is reached.
				if (PaymentProcessRuleRefCache.getInstance().getPaymentProcRule(notificationKey) != null)
				{
					notificationRule = PaymentProcessRuleRefCache.getInstance().getPaymentProcRule(notificationKey);
				}
				else
				{
					setReturnCode("NO");
					return;
				}

				if (notificationRule != null)
				{
					if ("Y".equalsIgnoreCase(notificationRule.getRuleAppliedInd()))
					{
						logger.info("SPUpdateNotification Required Indicator is Y. Setting returncode to YES.");
						// The current status is handed to the notification step, as in the
						// failure-notification evaluator.
						super.setParameterValue("PaymentStatusForSendingNotification", payment.getPaymentStatusCd());

						setReturnCode("YES");
					}
					else
					{
						setReturnCode("NO");
					}
				}
				else
				{
					setReturnCode("NO");
				}
			}
			else
			{
				setReturnCode("NO");
			}
		}
		catch (ServiceLocatorException e)
		{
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
