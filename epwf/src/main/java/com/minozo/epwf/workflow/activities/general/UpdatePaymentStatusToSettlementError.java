/*
 * Workflow activity that sets the current payment's status to Settlement Error through the payment
 * DAO and logs the id of the Payment the DAO hands back. Any failure becomes a
 * ControlledActivityException with code -1.
 */
package com.minozo.epwf.workflow.activities.general;

import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *         This activity is used for the following: 1.Update the payment status
 *         to Settlement Error in the Payment table
 * 
 */
public class UpdatePaymentStatusToSettlementError extends ControlledActivityImpl {

	/** The serial version uid . */
	private static final long serialVersionUID = 1L;
	
	/**
	 * {@code private static Log object declaration}.
	 */
	private static Log logger = LogFactory
			.getLog(UpdatePaymentStatusToSettlementError.class);
	
	@Override
	public void execute() throws ControlledActivityException {
		logger.info(EPWFLogFormatter.formatStartMethod());
		Payment payment = null;
		try {
			PaymentDao paymentDao =  (PaymentDao)ServiceLocator.getInstance().getEJB(PaymentDao.class.getName());
			payment = paymentDao.updatePaymentStatus(new Long(this.getMasterRequestId()),
					EPWFReferenceDataConstants.PAYMENT_STATUS.Settlement_Error.toString(), "EPWF_APP");
			// Logs the id from the returned Payment rather than the master request id. A null
			// return would throw here and be reported as a failed activity even though the update
			// call had already returned.
			logger.info("Updated Payment status to Settlement_Error for payment ID : "+payment.getPaymentId());
		} catch (Exception e) {
			throw new ControlledActivityException(
					-1,
					"Exception caught in UpdatePaymentStatusToSettlementError.execute(). ", e);
		}
		// Only reached when the update and the log line both succeeded.
		logger.info(EPWFLogFormatter.formatEndMethod());

	}

}
