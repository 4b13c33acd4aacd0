/*
 * Sets the workflow's payment, found by master request id, to Capture_Requested, with EPWF_APP as
 * the updater. It does this through the PaymentDao bean from the ServiceLocator. The returned
 * payment is discarded, and nothing else is read or written.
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

public class UpdatePaymentStatusToCaptureRequested  extends ControlledActivityImpl {

	private static final long serialVersionUID = 1L;

	private static Log logger = LogFactory.getLog(UpdatePaymentStatusToCaptureRequested.class);

	public void execute() throws ControlledActivityException {
		
		logger.info(EPWFLogFormatter.formatStartMethod());
		try{
			PaymentDao paymentDao = (PaymentDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			paymentDao.updatePaymentStatus(new Long(this.getMasterRequestId()), EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Requested.toString(),
			"EPWF_APP");
		}
		catch(Exception e){
			// Locator or update failures are wrapped with code -1 and the cause, so the workflow
			// only ever sees ControlledActivityException.
			throw new ControlledActivityException(-1, "Exception caught in UpdatePaymentStatusToCaptureRequested.execute(). ", e);
		}
		
		logger.info(EPWFLogFormatter.formatEndMethod());

	}
}
