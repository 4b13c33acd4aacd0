/*
 * Loads the payment for the master request id with findById and sets YES when its convenience fee
 * amount is present and above zero, otherwise NO. Every exception is logged by message and
 * surfaced as ControlledActivityException; exceptions that are already controlled are rethrown
 * unchanged.
 */
package com.minozo.epwf.workflow.activities.evaluators;

import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledEvaluationActivityImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This evaluator returns YES or NO based on whether a convenience fee
 * greater than zero was collected.
 */
public class ConvenienceFeeCollectedEvaluator extends ControlledEvaluationActivityImpl {

	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(ConvenienceFeeCollectedEvaluator.class);
	
	public void evaluate() throws ControlledActivityException {
		logger.debug(EPWFLogFormatter.formatStartMethod());
		try {
			// The id is read inside the try, so a non-numeric id is wrapped like any other
			// failure.
			String paymentId = getMasterRequestId();
			ServiceLocator serviceLocator = ServiceLocator.getInstance();
			PaymentDao payDao = (PaymentDao)serviceLocator.getEJB("com.minozo.epwf.services.dao.PaymentDao");
			
			Payment pay = payDao.findById(Long.valueOf(paymentId));
			
			// NO is the default, so only a positive fee changes the outcome.
			String retCode = "NO";
			// The null check runs first so a missing amount is not unboxed. An amount of 0.0 or
			// below gives NO, and 1.50 gives YES.
			if(pay.getConvenienceFeeAmt() != null && pay.getConvenienceFeeAmt() > 0.00) {
				retCode = "YES";
			} 
			logger.debug("Setting return code to: " + retCode);
			super.setReturnCode(retCode);

		} catch (Exception e) {
			logger.error(e.getMessage());
			if(e instanceof ControlledActivityException){
				throw (ControlledActivityException)e;
			} else {
				throw new ControlledActivityException(e.getMessage(), e);
			}
		}		
		logger.debug(EPWFLogFormatter.formatEndMethod());
	}

}
