/*
 * Turns the billing application code of the payment named by the master request id into a return
 * code. Any of CRIS, CRIS-E, CRIS-W or CRIS-C, ignoring case, gives CRIS; an exact case-sensitive
 * match of PPP gives PPP; anything else gives OTHER. Every exception inside the lookup is logged
 * with a fixed message and rethrown as a ControlledActivityException that keeps the cause.
 */
package com.minozo.epwf.workflow.activities.evaluators;

import com.minozo.epwf.model.Payment;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledEvaluationActivityImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Evaluator to retrieve BillingApplicationCode from PAYMENT table.	
 * Right now we will send this a PPP/CRIS/OTHER
 */
public class BillingApplEvaluatorForUpdatePayment extends ControlledEvaluationActivityImpl {
	
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(BillingApplEvaluatorForUpdatePayment.class);
	
	public void evaluate() throws ControlledActivityException {
		logger.info("BillingApplEvaluatorForUpdatePayment - (+)");
		
		String masterReqId = getMasterRequestId();
		// The id is parsed before the try, so a non-numeric master request id throws
		// NumberFormatException without the wrapping below.
		Long paymentId = Long.valueOf(masterReqId);
		logger.info("PaymentId="+paymentId);
		
		PaymentDao paymentDao = null;
		Payment payment = null;		
		try{
			paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			payment = paymentDao.findEntityById(paymentId);
			String billingAppCd = payment.getBillingApplicationCd();
			logger.info("BillingApplicationCd="+ billingAppCd);
			// The CRIS test runs first and ignores case, so "cris-e" gives CRIS, while "ppp" falls
			// past the case-sensitive PPP test to OTHER; a null code also ends in OTHER.
			if(("CRIS".equalsIgnoreCase(billingAppCd)) || ("CRIS-E".equalsIgnoreCase(billingAppCd)) || ("CRIS-W".equalsIgnoreCase(billingAppCd)) || ("CRIS-C".equalsIgnoreCase(billingAppCd))) {
				setReturnCode("CRIS"); 
				logger.info("ReturnCode set to:CRIS");
			}
			else if("PPP".equals(billingAppCd)) {
				setReturnCode("PPP");
				logger.info("ReturnCode set to:PPP");
			} 
			else {
				setReturnCode("OTHER"); 
				logger.info("ReturnCode set to:OTHER");
				}		
	}
		catch (Exception e){
			logger.error("Caught exception in IsCpalRequired evaluator", e);
			throw new ControlledActivityException("Caught exception in IsCpalRequired evaluator", e);
		}
		logger.info("BillingApplEvaluatorForUpdatePayment - (-)");
		}
	}
