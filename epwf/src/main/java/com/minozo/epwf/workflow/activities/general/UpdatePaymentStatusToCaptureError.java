/*
 * Sets the workflow's payment, keyed by the master request id, to Capture_Error. It does this
 * through the PaymentDao bean found via the ServiceLocator. No request document is read, so the
 * updater is the fixed name EPWF_APP.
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

public class UpdatePaymentStatusToCaptureError extends ControlledActivityImpl{
	private static final long serialVersionUID = 1L;
	
	private static Log logger = LogFactory.getLog(UpdatePaymentStatusToCaptureError.class);

	public void execute() throws ControlledActivityException {
		
		logger.info(EPWFLogFormatter.formatStartMethod());
		Payment payment = null;
		try{
			PaymentDao paymentDao = (PaymentDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			// The status comes from the toString of the enum constant, and the returned payment
			// feeds only the log line.
			payment = paymentDao.updatePaymentStatus(new Long(this.getMasterRequestId()), EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Error.toString(),
														"EPWF_APP");
			logger.info("Updated Payment status to Capture_Error for payment ID : " + payment.getPaymentId());
		}
		catch(Exception e){
			// Locator, DAO and null-payment failures alike become a ControlledActivityException
			// with code -1 wrapping the cause.
			throw new ControlledActivityException(-1, "Exception caught in UpdatePaymentStatusToCaptureError.execute(). ", e);
		}
		logger.info(EPWFLogFormatter.formatEndMethod());
	}
}
