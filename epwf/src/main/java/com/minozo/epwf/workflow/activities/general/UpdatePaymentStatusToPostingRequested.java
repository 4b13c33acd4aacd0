/*
 * Workflow activity that marks the payment behind the current workflow instance as Posting
 * Requested through the payment DAO. Any failure is wrapped in a ControlledActivityException, so
 * the workflow engine sees the step fail.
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
 * This activity is used for the following:
 * 
 * 1.Update the payment status to Posting Requested in the Payment table
 * 
 */
public class UpdatePaymentStatusToPostingRequested extends ControlledActivityImpl {

	private static Log logger = LogFactory
			.getLog(UpdatePaymentStatusToPostingRequested.class);

	public void execute() throws ControlledActivityException {

		logger.info(EPWFLogFormatter.formatStartMethod());
		
		try {
			PaymentDao paymentDao = (PaymentDao)ServiceLocator.getInstance().getEJB(PaymentDao.class.getName());
			
			// The master request id serves as the payment id. Any exception from the DAO lookup,
			// the conversion or the update lands in the catch below, which skips the end-of-method
			// log.
			paymentDao.updatePaymentStatus(new Long(this.getMasterRequestId()),
					EPWFReferenceDataConstants.PAYMENT_STATUS.Posting_Requested.toString(), "EPWF_APP");
		} catch (Exception e) {
			throw new ControlledActivityException(
					-1,
					"Exception caught in UpdatePaymentStatusToPostingRequested.execute(). ",
					e);
		}
		logger.info(EPWFLogFormatter.formatEndMethod());

	}
}
