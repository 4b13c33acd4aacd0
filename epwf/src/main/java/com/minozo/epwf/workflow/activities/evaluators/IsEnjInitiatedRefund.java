/*
 * Decides whether a refund was started by ENJ. The payment whose id is the master request id is
 * loaded, its source application code is passed to RefundPaymentHelper.isENJIntiatedRefund, and
 * the boolean is mapped to return code YES or NO. Any exception sets NO and is rethrown as
 * ControlledActivityException with code -1 and the cause attached.
 */
package com.minozo.epwf.workflow.activities.evaluators;

import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.workflow.activities.general.RefundPaymentHelper;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledEvaluationActivityImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Checks whether the refund was initiated by ENJ, based on the payment's
 * source application code.
 */
public class IsEnjInitiatedRefund extends ControlledEvaluationActivityImpl {

    private static final long serialVersionUID = 1L;
    /**
     * Logger Object.
     */
    static private Log logger = LogFactory.getLog(IsEnjInitiatedRefund.class);

	/**
	 * This method sets the return code to YES if the refund is ENJ initiated,
	 * NO otherwise.
	 */
	public void evaluate() throws ControlledActivityException {
		logger.info(EPWFLogFormatter.formatStartMethod());
		String masterReqId = getMasterRequestId();
		Long paymentId = Long.valueOf(masterReqId);
		logger.info("PaymentId=" + paymentId);
		PaymentDao paymentDao = null;
		Payment payment = null;
		try {

			paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB(
					"com.minozo.epwf.services.dao.PaymentDao");

			payment = paymentDao.findEntityById(paymentId);
			
			String srcApplCd = payment.getSourceApplicationCd();
			// The decision rests only on the source application code; the helper decides which
			// codes count as ENJ.
			boolean isEnjInitiatedRefund = RefundPaymentHelper.isENJIntiatedRefund(srcApplCd);
			
			logger.info("isEnjInitiatedRefund :"+isEnjInitiatedRefund);
			
			if(isEnjInitiatedRefund){
				setReturnCode("YES");
			}else{
				setReturnCode("NO");
			}

		} catch (Exception e) {
			// NO is set before the throw, so the return code holds NO when the activity fails.
			setReturnCode("NO");
			// The cause exception itself is passed along here, so its stack trace is kept, along
			// with error code -1.
			throw new ControlledActivityException(-1,
					"Exception caught in isEnjInitiatedRefund.evaluate() ", e);
		} 
		logger.info(EPWFLogFormatter.formatStartMethod());


	}

}
