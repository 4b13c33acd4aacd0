/*
 * Loads the payment whose id is the master request id and maps its stored status code to a return
 * code for the capture branch. evaluate obtains PaymentDao through the ServiceLocator, converts
 * the status code to the PAYMENT_STATUS enum, and sets CaptureReady or CaptureRequested. Failures
 * are logged by message and surfaced as ControlledActivityException.
 */
package com.minozo.epwf.workflow.activities.evaluators;

import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledEvaluationActivityImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CaptureStatusEvaluator extends ControlledEvaluationActivityImpl{
	
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(CaptureStatusEvaluator.class);
	
	public void evaluate() throws ControlledActivityException {
		logger.info("CaptureStatusEvaluator(+)");
		// The master request id must be a numeric string; otherwise Long.valueOf throws
		// NumberFormatException, which the catch wraps.
		String paymentId = getMasterRequestId();
		EPWFReferenceDataConstants.PAYMENT_STATUS paymentStatus = null;
		String returnCode  = null;
		try {
			ServiceLocator serviceLocator = ServiceLocator.getInstance();
			PaymentDao paymentDao = (PaymentDao) serviceLocator.getEJB(
					"com.minozo.epwf.services.dao.PaymentDao");
			Payment payment = paymentDao.findById(Long.valueOf(paymentId));
			
			// Enum.valueOf needs an exact, case-sensitive constant name: an unknown code throws
			// IllegalArgumentException and a null code throws NullPointerException, and both are
			// wrapped below.
			paymentStatus = Enum.valueOf(EPWFReferenceDataConstants.PAYMENT_STATUS.class, payment.getPaymentStatusCd());
			
			if(EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Ready.equals(paymentStatus)) {
				returnCode = "CaptureReady";
			} else if(EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Requested.equals(paymentStatus)) {
				returnCode = "CaptureRequested";
			}
			// For any other status, returnCode is still null when it is passed here.
			super.setReturnCode(returnCode);
			
		} catch (Exception e) {
			logger.error(e.getMessage());
			// Exceptions that are already controlled are rethrown unchanged, so they are not
			// wrapped twice.
			if(e instanceof ControlledActivityException){
				throw (ControlledActivityException)e;
			} else {
				throw new ControlledActivityException(e.getMessage(),e);
			}
		} 		
		logger.info("CaptureStatusEvaluator(-)");
		
	}
}
