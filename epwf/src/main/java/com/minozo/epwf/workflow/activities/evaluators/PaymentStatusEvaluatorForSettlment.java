package com.minozo.epwf.workflow.activities.evaluators;

import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledEvaluationActivityImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * For evaluating whether the payment status of the given payment is Capture_Completed or not.
 */
public class PaymentStatusEvaluatorForSettlment extends ControlledEvaluationActivityImpl {
	/* Generated serial version. */
	private static final long serialVersionUID = 1L;
	/* The instance of LOGGER. */
	private static Log logger = LogFactory.getLog(PaymentStatusEvaluatorForSettlment.class);

	/**
	 * Override method to implement custom instance.
	 * 
	 * @see com.minozo.mdw.workflow.activity.ControlledEvaluationActivity#evaluate()
	 */
	public void evaluate() throws ControlledActivityException {
		logger.debug(EPWFLogFormatter.formatStartMethod());

        String returnCode = null;
        EPWFReferenceDataConstants.PAYMENT_STATUS paymentStatus = null;
        
		try {
            // Get the paymentId from the MasterRequestId which is set when starting the
			// process.
            String paymentId = getMasterRequestId();

			ServiceLocator serviceLocator = ServiceLocator.getInstance();
			PaymentDao payDao = (PaymentDao) serviceLocator.getEJB("com.minozo.epwf.services.dao.PaymentDao");
			// A non-numeric master request id makes Long.valueOf throw NumberFormatException,
			// which the catch below wraps.
			Payment pay = payDao.findById(Long.valueOf(paymentId));
            
            // Map the status code from the DB onto its enum constant.
            paymentStatus = Enum.valueOf(EPWFReferenceDataConstants.PAYMENT_STATUS.class, pay.getPaymentStatusCd());

            // Only Capture_Completed yields YES and every other known status yields NO.
            // Enum.valueOf needs an exact-case constant name, so an unknown status code throws
            // IllegalArgumentException before this point.
            if( EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Completed.equals(paymentStatus)) {
                returnCode = "YES";
            }else {
                returnCode = "NO";
            }
            
            // Later activities read the status name from this variable, whichever branch was
            // taken.
            super.setParameterValue("PaymentStatusForPostingNotesAndNotifications", paymentStatus.name());
            super.setReturnCode(returnCode);
            

		} catch (Exception e) {
			logger.error(e.getMessage());
			
			if(e instanceof ControlledActivityException) {
				throw (ControlledActivityException) e;
			} else {
				// Failures are rethrown with their message and cause kept.
				throw new ControlledActivityException(e.getMessage(), e);
			}
			
		}// End of try - catch block.

		// Reached only when no exception was thrown.
		logger.debug(EPWFLogFormatter.formatEndMethod());
	}// End of method
	
	
}// End of class
