/*
 * Workflow activity that sets the current payment's status to Session Error, using the workflow's
 * master request id as the payment id. It logs that id once the update returns.
 */
package com.minozo.epwf.workflow.activities.general;

import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *         This activity is used for the following: 1.Update the payment status
 *         to Session Error in the Payment table
 * 
 */
public class UpdatePaymentStatusToSessionError extends ControlledActivityImpl {

	/** The serial version uid . */
	private static final long serialVersionUID = 1L;

	/**
	 * {@code private static Log object declaration}.
	 */
	private static Log logger = LogFactory
			.getLog(UpdatePaymentStatusToSessionError.class);

	@Override
	public void execute() throws ControlledActivityException {
		logger.info(EPWFLogFormatter.formatStartMethod());
		try {
			PaymentDao paymentDao = (PaymentDao)ServiceLocator.getInstance().getEJB(PaymentDao.class.getName());

			paymentDao.updatePaymentStatus(new Long(this.getMasterRequestId()),
					EPWFReferenceDataConstants.PAYMENT_STATUS.Session_Error.toString(), "EPWF_APP");

			// Runs only after the update returned without throwing, so it records a completed
			// change.
			logger.info("Session Error for payment id :" + this.getMasterRequestId());
		} catch (Exception e) {
			// Every exception, checked or not, is rethrown with code -1 and the cause kept, so the
			// end-of-method log below is written only on success.
			throw new ControlledActivityException(
					-1,
					"Exception caught in UpdatePaymentStatusToSessionError.execute(). ",
					e);
		}
		logger.info(EPWFLogFormatter.formatEndMethod());

	}
}
