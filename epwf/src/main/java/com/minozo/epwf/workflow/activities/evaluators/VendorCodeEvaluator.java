/*
 * Loads the payment named by the workflow's master request id and returns its stored vendor code,
 * as it is, as the return code. The workflow branch therefore follows whatever vendor code values
 * are stored. Lookup and DAO failures, and any other failure inside the try, are logged and
 * rethrown as ControlledActivityException carrying only the cause's message.
 */
package com.minozo.epwf.workflow.activities.evaluators;

import com.minozo.epwf.model.Payment;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledEvaluationActivityImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VendorCodeEvaluator extends ControlledEvaluationActivityImpl {
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory
			.getLog(VendorCodeEvaluator.class);

	/**
	 * Sets the return code to the vendor code of the payment.
	 * @throws ControlledActivityException
	 */
	public void evaluate() throws ControlledActivityException {
		logger.info("VendorCodeEvaluator(+)");
		
		String masterReqId = getMasterRequestId();
		// The id is parsed outside the try, so a non-numeric master request id throws
		// NumberFormatException directly instead of being wrapped.
		Long paymentId = Long.valueOf(masterReqId);
		Payment payment = null;
		PaymentDao paymentDao = null;
		logger.info("PaymentId="+paymentId);
		try {
			paymentDao = (PaymentDao) ServiceLocator.getInstance()
					.getEJB("com.minozo.epwf.services.dao.PaymentDao");		
			
			payment = paymentDao.findEntityById(paymentId);
			logger.info("ReturnCode set to:"+payment.getVendorCd());
			// The vendor code passes through unchanged, with no normalising of letter case and no
			// default value.
			super.setReturnCode(payment.getVendorCd());
	
		} catch (ServiceLocatorException cause) {
			logger.fatal(cause.getMessage(),	cause);
			throw new ControlledActivityException(cause.getMessage());

		} catch (EPWFDAOException cause) {
			logger.fatal(cause.getMessage(),	cause);
			throw new ControlledActivityException(cause.getMessage());

		} catch (Exception cause) {
			
			logger.fatal(cause.getMessage(),	cause);
			throw new ControlledActivityException(cause.getMessage());
		}

		logger.info("VendorCodeEvaluator(-)");
	}

}
