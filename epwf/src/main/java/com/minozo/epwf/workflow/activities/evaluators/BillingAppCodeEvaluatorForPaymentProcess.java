/*
 * Fetches the payment named by the master request id and sets a return code from its billing
 * application code. The code is PPP, AVS or ENS when it equals that literal exactly, and OTHER for
 * anything else. Matching is case-sensitive, so "ens" lands in OTHER. The DAO is obtained through
 * ServiceLocator on every call. Failures in the lookup are logged as fatal and rethrown as
 * ControlledActivityException with the original message but not the cause.
 */
package com.minozo.epwf.workflow.activities.evaluators;

import com.minozo.epwf.model.Payment;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledEvaluationActivityImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Evaluator to retrieve BillingApplicationCode from PAYMENT table. Right now we will send this a PPP, AVS, ENS or OTHER
 */
public class BillingAppCodeEvaluatorForPaymentProcess extends
		ControlledEvaluationActivityImpl {

	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory
			.getLog(BillingAppCodeEvaluatorForPaymentProcess.class);

	@Override
	public void evaluate() throws ControlledActivityException {

		logger.info("BillingAppCodeEvaluator(+)");

		String masterReqId = getMasterRequestId();
		// A non-numeric master request id throws NumberFormatException here, outside the try, so
		// it is not wrapped.
		Long paymentId = Long.valueOf(masterReqId);
		logger.info("PaymentId=" + paymentId);

		PaymentDao paymentDao = null;
		Payment payment = null;

		try {
			paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB(
					"com.minozo.epwf.services.dao.PaymentDao");
			payment = paymentDao.findEntityById(paymentId);

			// A null payment from the lookup throws NullPointerException here, which the generic
			// catch converts. A null code instead reaches OTHER, because each comparison starts
			// from the literal.
			String billingAppCd = payment.getBillingApplicationCd();
			logger.info("BillingApplicationCd=" + billingAppCd);

			if ("PPP".equals(billingAppCd)) {
				setReturnCode("PPP");
				logger.info("ReturnCode set to:PPP");
			} else if ("AVS".equals(billingAppCd)) {
				setReturnCode("AVS");
				logger.info("ReturnCode set to:AVS");
			} else if ("ENS".equals(billingAppCd)) {
				setReturnCode("ENS");
				logger.info("ReturnCode set to:ENS");
			} else {
				setReturnCode("OTHER"); // Bill App Codes like CRIS/LATIS etc
				logger.info("ReturnCode set to:OTHER");
			}

		} catch (ServiceLocatorException sle) {
			logger.fatal(sle.getMessage(), sle);
			throw new ControlledActivityException(sle.getMessage());
		} catch (EPWFDAOException ede) {
			logger.fatal(ede.getMessage(), ede);
			throw new ControlledActivityException(ede.getMessage());
		} catch (Exception e) {
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage());
		}
		logger.info("BillingAppCodeEvaluator(-)");
	}
}
