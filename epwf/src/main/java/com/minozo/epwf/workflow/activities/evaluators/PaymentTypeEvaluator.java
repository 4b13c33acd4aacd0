/*
 * Routes a workflow by the type code of a payment. The process's master request id is read as the
 * payment id, and the payment is loaded through the PaymentDao bean found by ServiceLocator. Its
 * type code then becomes the return code. Any failure in the lookup, the load or the comparison is
 * logged at fatal level and rethrown as a ControlledActivityException that carries only the
 * message.
 */
package com.minozo.epwf.workflow.activities.evaluators;

import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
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
 * Evaluates the paymentTypeCd to route the process flow based on the payment type
 */
public class PaymentTypeEvaluator extends ControlledEvaluationActivityImpl {
	/* The instance of LOGGER. */
	private static Log logger = LogFactory.getLog(PaymentTypeEvaluator.class);

	/* Generated serial version. */
	private static final long serialVersionUID = 1L;

	/**
	 * 
	 * @see com.minozo.mdw.workflow.activity.ControlledEvaluationActivity#evaluate()
	 */
	public void evaluate() throws ControlledActivityException {
		logger.info("InitialPaymentStatusEvaluator(+)");
		String masterReqId = this.getMasterRequestId();
		// The parse sits before the try, so a non-numeric master request id raises
		// NumberFormatException from evaluate itself rather than a ControlledActivityException.
		Long paymentId = Long.valueOf(masterReqId);
		logger.info("PaymentId=" + paymentId);

		PaymentDao paymentDao = null;
		Payment payment = null;

		try {
			ServiceLocator serviceLocator = ServiceLocator.getInstance();
			paymentDao = (PaymentDao)serviceLocator.getEJB("com.minozo.epwf.services.dao.PaymentDao");

			// Get the Payment.
			payment = paymentDao.findEntityById(paymentId);

			// Check the PaymentTypeCd
			String paymentTypeCd = payment.getPaymentTypeCd();

			// Set the returnCode
			if(paymentTypeCd.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_TYPE.AP.toString())) {
				// Each branch compares the code with a PAYMENT_TYPE constant ignoring case, so
				// "ap" and "AP" both give return code "AP". A code that matches none of the five
				// types leaves the return code unset by this method.
				this.setReturnCode("AP");
				logger.info("ReturnCode set to:AP");

			} else if(paymentTypeCd.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_TYPE.AD.toString())) {
				this.setReturnCode("AD");
				logger.info("ReturnCode set to:AD");

			} else if(paymentTypeCd.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_TYPE.P.toString())) {
				this.setReturnCode("P");
				logger.info("ReturnCode set to:P");

			} else if(paymentTypeCd.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_TYPE.D.toString())) {
				this.setReturnCode("D");
				logger.info("ReturnCode set to:D");
			} else if(paymentTypeCd.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_TYPE.FB.toString())) {
				this.setReturnCode("FB");
				logger.info("ReturnCode set to:FB");
			}

		} catch(ServiceLocatorException e) {
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage());
		} catch(EPWFDAOException e) {
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage());
		} catch(Exception e) {
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage());
		}

		logger.info("InitialPaymentStatusEvaluator(-)");
	}// End of method.

}// End of Class.
