/*
 * Decides whether a notification must be sent for a payment by consulting the NOTIFICATION and
 * USMAIL processing rules for the payment's input channel and source application. The payment is
 * loaded by the master request id, and both rule keys are built from its two codes. The answer is
 * YES when either rule that exists carries a Y indicator, and the payment status is then stored in
 * the PaymentStatusForSendingNotification process variable. Missing keys or rules give NO. Missing
 * codes or any failure raise a ControlledActivityException.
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

public class IsNotificationRequiredEvaluator extends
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

		String paymentSrcApplication = null;
		String inputChannelCd = null;

		String masterReqId = getMasterRequestId();
		// The master request id is taken to be the payment id and must parse as a long.
		Long paymentId = Long.valueOf(masterReqId);

		logger.info("PaymentId=" + paymentId);

		PaymentDao paymentDao = null;
		Payment payment = null;
		PaymentProcessRuleRef notificationRule = null;
		PaymentProcessRuleRef usMailRule = null;

		try {
			paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB(
					"com.minozo.epwf.services.dao.PaymentDao");
			payment = paymentDao.findEntityById(paymentId);

			paymentSrcApplication = payment.getSourceApplicationCd();
			inputChannelCd = payment.getInputChannelCd();

			// Unlike the NFS enrollment activity, null codes here abort the activity rather than
			// returning NO.
			if (paymentSrcApplication != null && inputChannelCd != null) {
				String notificationKey = PaymentProcessRuleRefCache
						.getInstance().buildKey(inputChannelCd,
								paymentSrcApplication,
								"NOTIFICATION");

				String usMailKey = PaymentProcessRuleRefCache.getInstance()
						.buildKey(inputChannelCd, paymentSrcApplication,
								"USMAIL");

				// Both keys must be built; if either comes back null, neither rule is consulted
				// and the answer is NO.
				if (notificationKey != null && usMailKey != null) {
					if (PaymentProcessRuleRefCache.getInstance()
							.getPaymentProcRule(notificationKey) != null) {
						notificationRule = PaymentProcessRuleRefCache
								.getInstance().getPaymentProcRule(
										notificationKey);
					}

					if (PaymentProcessRuleRefCache.getInstance()
							.getPaymentProcRule(usMailKey) != null) {
						usMailRule = PaymentProcessRuleRefCache.getInstance()
								.getPaymentProcRule(usMailKey);
					}

					// The four branches below together give YES exactly when some present rule has
					// Y. For example, NOTIFICATION at N with USMAIL at Y gives YES, and a lone
					// USMAIL rule at N gives NO.
					if (notificationRule != null && usMailRule != null) {
						if ("Y".equalsIgnoreCase(notificationRule
								.getRuleAppliedInd())
								|| "Y".equalsIgnoreCase(usMailRule
										.getRuleAppliedInd())) {
							logger.info("Notification Required Indicator is Y. Setting returncode to YES.");
							// The status variable is written before the return code, and only on
							// YES paths.
							super.setParameterValue("PaymentStatusForSendingNotification", payment.getPaymentStatusCd());
							setReturnCode("YES");
						} else {
							logger.info("Notification Required Indicator is N. Setting returncode to NO.");
							setReturnCode("NO");
						}
					} else if (notificationRule != null) {
						if ("Y".equalsIgnoreCase(notificationRule
								.getRuleAppliedInd())) {
							logger.info("Notification Required Indicator is Y. Setting returncode to YES.");
							super.setParameterValue("PaymentStatusForSendingNotification", payment.getPaymentStatusCd());
							setReturnCode("YES");
						} else {
							logger.info("Notification Required Indicator is N. Setting returncode to NO.");
							setReturnCode("NO");
						}
					} else if (usMailRule != null) {
						if ("Y".equalsIgnoreCase(usMailRule
								.getRuleAppliedInd())) {
							logger.info("Notification Required Indicator is Y. Setting returncode to YES.");
							super.setParameterValue("PaymentStatusForSendingNotification", payment.getPaymentStatusCd());
							setReturnCode("YES");
						} else {
							logger.info("Notification Required Indicator is N. Setting returncode to NO.");
							setReturnCode("NO");
						}
					} else {
						// Neither rule is cached for the keys, which is treated as an N indicator.
						logger.info("Notification Required Indicator is N. Setting returncode to NO.");
						setReturnCode("NO");
					}
				} else {
					logger.info("PaymentProcessRule key(s) not found for SrcSystem:"
							+ paymentSrcApplication
							+ " InputChannelId:"
							+ inputChannelCd + ". Setting ReturnCode to NO.");
					setReturnCode("NO");
				}
			} else {
				String msg = "SourceSystem or InputChannelCd is NULL. Throwing exception.";
				logger.fatal(msg);
				// Thrown inside the try block, so a handler below catches it and rethrows it as a
				// new exception with the same message.
				throw new ControlledActivityException(msg);
			}
		} catch (ServiceLocatorException e) {
			// Each handler logs the full exception but forwards only the message.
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
