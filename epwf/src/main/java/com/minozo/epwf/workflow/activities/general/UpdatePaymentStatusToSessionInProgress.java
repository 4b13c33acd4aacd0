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
 * This activity is used for the following:
 * 
 * 1.Update the payment status to Session In Progress  in the Payment table
 * 
 */
public class UpdatePaymentStatusToSessionInProgress extends
		ControlledActivityImpl {

	/** The serial version uid . */
	private static final long serialVersionUID = 1L;
	
	/**
	 * {@code private static Log object declaration}.
	 */
	private static Log logger = LogFactory
			.getLog(UpdatePaymentStatusToSessionInProgress.class);
	
	/**
	 * Sets the payment whose id is the master request id to Session In Progress, recording the
	 * change as EPWF_APP.
	 */
	@Override
	public void execute() throws ControlledActivityException {
		logger.info(EPWFLogFormatter.formatStartMethod());
		try {
			PaymentDao paymentDao =  (PaymentDao)ServiceLocator.getInstance().getEJB(PaymentDao.class.getName());
			// The DAO is looked up on every run, so a lookup failure lands in the same catch as a
			// failed update.
			paymentDao.updatePaymentStatus(new Long(this.getMasterRequestId()),
					EPWFReferenceDataConstants.PAYMENT_STATUS.Session_InProgress.toString(), "EPWF_APP");
		} catch (Exception e) {
			// Rethrown with code -1, so the end log line is written only on success.
			throw new ControlledActivityException(
					-1,
					"Exception caught in UpdatePaymentStatusToSettlementCompleted.execute(). ",
					e);
		}
		logger.info(EPWFLogFormatter.formatEndMethod());

	}

}
