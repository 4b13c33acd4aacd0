/*
 * Loads the payment named by the workflow's master request id and turns its schedule code into a
 * two-way return code, OneTime or OTHER, which the workflow uses to branch. Failures from the
 * service lookup and the DAO are logged and rethrown as ControlledActivityException with the cause
 * attached.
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
 * Sets the return code to OneTime for a one-time payment and to OTHER for any other payment schedule. 
 * The return code will be used to decide the next activity in the workflow.
 * @see EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD
 */
public class PaymentScheduleEvaluatorForSpeedpay extends ControlledEvaluationActivityImpl {

	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(PaymentScheduleEvaluatorForSpeedpay.class);
	
	@Override
	public void evaluate() throws ControlledActivityException {

		logger.info("PaymentScheduleEvaluatorForSpeedpay(+)");

		String masterReqId =  this.getMasterRequestId(); 
		// Parsed before the try block, so a non-numeric master request id surfaces as
		// NumberFormatException.
		Long paymentId = Long.valueOf(masterReqId);
		logger.info("PaymentId=" +paymentId);
					
		PaymentDao paymentDao = null;
		Payment payment = null;
		
		try {
			paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			payment = paymentDao.findEntityById(paymentId);
			String paymentScheduleCd = payment.getPaymentScheduleCd();
			// The comparison ignores case; a null schedule code throws NullPointerException here.
			if(paymentScheduleCd.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.OneTime.toString()) ){
				logger.info("PaymentScheduleCd is "+paymentScheduleCd+". Setting ReturnCode to " 
						+ "OneTime");
				this.setReturnCode("OneTime");			
			} else {
				logger.info("Setting ReturnCode to OTHER");
				this.setReturnCode("OTHER");
			}
			
		} catch (ServiceLocatorException e) {
			// Only ServiceLocatorException and EPWFDAOException are caught, so runtime exceptions,
			// such as one from a null payment, propagate unwrapped; here the original exception is
			// chained as the cause.
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage(), e);
		} catch (EPWFDAOException e) {
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage(), e);
		} 
		
		logger.info("PaymentScheduleEvaluatorForSpeedpay(-)");
	}	
}
