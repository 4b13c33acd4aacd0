/*
 * Decides whether notes must be posted for a payment, using the NOTATION processing rule for the
 * payment's input channel and source application. The payment is loaded by the master request id
 * through the DAO obtained from the ServiceLocator. Its two codes build the cache key. A rule
 * whose indicator is Y gives YES, and the payment status is copied into the
 * PaymentStatusForPostingNotes process variable for later steps. A missing key or rule gives NO. A
 * missing channel or source code, or any failure, aborts with a ControlledActivityException.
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
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IsNotationRequiredEvaluator extends ControlledActivityImpl {
	/**
	 * Version UID
	 */
	private static final long serialVersionUID = 1L;

	private static Log logger = LogFactory.getLog(IsNotificationRequiredEvaluator.class);

	/**
	 * Runs as a plain controlled activity, reporting its decision only through the return code and
	 * the process variable.
	 */
	@Override
	public void execute() throws ControlledActivityException {

		String paymentSrcApplication = null;
		String inputChannelCd = null;

		String masterReqId = getMasterRequestId();
		// The master request id is taken to be the payment id and must be numeric.
		Long paymentId = Long.valueOf(masterReqId);

		logger.info("PaymentId=" + paymentId);

		PaymentDao paymentDao = null;
		Payment payment = null;

		try {
			paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB(
					"com.minozo.epwf.services.dao.PaymentDao");
			payment = paymentDao.findEntityById(paymentId);

			paymentSrcApplication = payment.getSourceApplicationCd();
			inputChannelCd = payment.getInputChannelCd();

			if (paymentSrcApplication != null && inputChannelCd != null) {
				String key = PaymentProcessRuleRefCache.getInstance()
						.buildKey(inputChannelCd, paymentSrcApplication,
								"NOTATION");

				if (key != null) {
					// No cached rule for the key counts the same as an indicator of N.
					if (PaymentProcessRuleRefCache.getInstance()
							.getPaymentProcRule(key) != null) {
						PaymentProcessRuleRef paymentProcessRuleRef = PaymentProcessRuleRefCache
								.getInstance().getPaymentProcRule(key);

						if ("Y".equalsIgnoreCase(paymentProcessRuleRef
								.getRuleAppliedInd())) {
							logger.info("Notation Required Indicator is Y. Setting returncode to YES.");
							// The status variable is only set on the YES path, so it is absent or
							// stale when the answer is NO.
							super.setParameterValue("PaymentStatusForPostingNotes", payment.getPaymentStatusCd());
							setReturnCode("YES");
						} else {
							logger.info("Notation Required Indicator is N. Setting returncode to NO.");
							setReturnCode("NO");
						}
					} else {
						logger.info("Notation Required Indicator is N. Setting returncode to NO.");
						setReturnCode("NO");
					}
				} else {
					logger.info("PaymentProcessRule key not found for SrcSystem:"
							+ paymentSrcApplication
							+ " InputChannelId:"
							+ inputChannelCd
							+ " and Rule:" + "NOTATION" + ". Setting ReturnCode to NO.");
					setReturnCode("NO");
				}
			} else {
				String msg = "SourceSystem or InputChannelCd is NULL. Throwing exception.";
				logger.fatal(msg);
				// This exception is caught by the handlers below and rethrown as a new
				// ControlledActivityException with the same message.
				throw new ControlledActivityException(msg);
			}
		} catch (ServiceLocatorException e) {
			// Each handler logs the full exception but passes only its message on, so the cause is
			// not attached to the rethrown exception.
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
