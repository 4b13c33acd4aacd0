package com.minozo.epwf.workflow.activities.evaluators;

import com.minozo.epwf.common.utils.MiscUtils;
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
 * IsENSPostingRequiredEvaluator would implement the functionality of decision
 * activity that decides whether the payment has to be posted at ENS, based on
 * the IsENSPostingRequired rule text.
 */
public class IsENSPostingRequiredEvaluator extends
		ControlledEvaluationActivityImpl {

    private static final long serialVersionUID = 1L;
    /**
	 * Logger Object.
	 * 
	 */
	static private Log logger = LogFactory
			.getLog(IsENSPostingRequiredEvaluator.class);

	/**
	 * This method sets the return code to NO if the IsENSPostingRequired rule
	 * text for the payment is "N", YES otherwise.
	 * 
	 * @throws ControlledActivityException ,
	 *             Exception raised
	 */

	public void evaluate() throws ControlledActivityException {

		logger.info("(+) IsENSPostingRequiredEvaluator - evaluate()");

		String masterReqId = getMasterRequestId();
		// This conversion runs outside the try, so a non-numeric master request id escapes as
		// NumberFormatException instead of ControlledActivityException.
		Long paymentId = Long.valueOf(masterReqId);
		// Posting is required by default. Only an explicit rule value says otherwise.
		String isENSPostingReq = "YES";
		logger.info("PaymentId=" + paymentId);

		PaymentDao paymentDao = null;
		Payment payment = null;
		try {

			paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB(
					"com.minozo.epwf.services.dao.PaymentDao");

			payment = paymentDao.findEntityById(paymentId);
			// The rule is looked up by the payment's source application, input channel and payment
			// schedule codes.
			String isENSPostingReqRuleTxt = MiscUtils.getRuleTxtValues(payment
					.getSourceApplicationCd(), payment.getInputChannelCd(),
					"IsENSPostingRequired", payment.getPaymentScheduleCd());
			// A null or empty rule text, or any value other than "N" in either case, keeps YES.
			if (!MiscUtils.isStringNullOrEmpty(isENSPostingReqRuleTxt)
					&& isENSPostingReqRuleTxt.equalsIgnoreCase("N")) {
				isENSPostingReq = "NO";
			}
			setReturnCode(isENSPostingReq);
		} catch (ServiceLocatorException e) {
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage());

		} catch (EPWFDAOException e) {
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage());

		} catch (Exception e) {
			// Any other failure is also wrapped. Only its message is carried over, and the stack
			// trace goes to the log.
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage());

		}
		logger.info("(-) IsENSPostingRequiredEvaluator - evaluate()");
	}

}
