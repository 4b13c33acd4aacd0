/*
 * Workflow activity that moves the current payment to Settlement Completed with a single DAO
 * status update keyed on the workflow's master request id. Unlike the activity that also creates a
 * service message record, it writes nothing else and sets no workflow parameter.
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
 *         to Settlement Completed in the Payment table
 * 
 */
public class UpdatePaymentStatusToSettlementCompleted extends
		ControlledActivityImpl {

	/** The serial version uid . */
	private static final long serialVersionUID = 1L;
	
	/**
	 * {@code private static Log object declaration}.
	 */
	private static Log logger = LogFactory
			.getLog(UpdatePaymentStatusToSettlementCompleted.class);
	
	@Override
	public void execute() throws ControlledActivityException {
		logger.info(EPWFLogFormatter.formatStartMethod());
		try {
			PaymentDao paymentDao =  (PaymentDao)ServiceLocator.getInstance().getEJB(PaymentDao.class.getName());
			paymentDao.updatePaymentStatus(new Long(this.getMasterRequestId()),
					EPWFReferenceDataConstants.PAYMENT_STATUS.Settlement_Completed.toString(), "EPWF_APP");
		} catch (Exception e) {
			// Any failure, including a failed lookup of the DAO, is rethrown with code -1 and its
			// cause.
			throw new ControlledActivityException(
					-1,
					"Exception caught in UpdatePaymentStatusToSettlementCompleted.execute(). ",
					e);
		}
		// Written only when the update succeeded.
		logger.info(EPWFLogFormatter.formatEndMethod());
	}
}
