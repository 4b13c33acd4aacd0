/*
 * Looks up the payment named by the master request id and turns its billing application code into
 * one of three return codes: PPP, AVS, or OTHER for every other value. Matching is exact and
 * case-sensitive, so "ppp" gives OTHER. The DAO comes from ServiceLocator on each call. Locator,
 * DAO and any other exceptions are logged as fatal and rethrown as a ControlledActivityException
 * holding only the message text.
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

/**
 * Evaluator to retrieve BillingApplicationCode from PAYMENT table. 
 * Right now we will send this a PPP, AVS or OTHER
 */
public class BillingAppCodeEvalForPaymentProcessingSubProcess extends ControlledEvaluationActivityImpl {
	
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(BillingAppCodeEvalForPaymentProcessingSubProcess.class);
	public void evaluate() throws ControlledActivityException {
		
		logger.info("BillingAppCodeEvaluator(+)");
		
		String masterReqId = getMasterRequestId();
		// A master request id that is not a decimal long throws NumberFormatException here,
		// outside the try, so it reaches the caller unwrapped.
		Long paymentId = Long.valueOf(masterReqId);
		logger.info("PaymentId="+paymentId);
		
		PaymentDao paymentDao = null;
		Payment payment = null;
		
		try{			
			paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			payment = paymentDao.findEntityById(paymentId);
			
			// If findEntityById returns null, this line throws NullPointerException, which the
			// final catch converts.
			String billingAppCd = payment.getBillingApplicationCd();
			logger.info("BillingApplicationCd="+ billingAppCd);
			
			// The literal-first equals keeps a null code from throwing, so null lands in the OTHER
			// branch.
			if("PPP".equals(billingAppCd)) {
				setReturnCode("PPP");
				logger.info("ReturnCode set to:PPP");
			}
			else if("AVS".equals(billingAppCd)) {
				setReturnCode("AVS");
				logger.info("ReturnCode set to:AVS");
			}
			else {
				setReturnCode("OTHER"); // Bill App Codes like ENS/CRIS/LATIS etc 
				logger.info("ReturnCode set to:OTHER");
			}
			
		}catch(ServiceLocatorException sle){
			logger.fatal(sle.getMessage(), sle);
			throw new ControlledActivityException(sle.getMessage());
		}
		catch(EPWFDAOException ede){
			logger.fatal(ede.getMessage(), ede);
			throw new ControlledActivityException(ede.getMessage());
		}
		catch (Exception e){
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage());
		}
		logger.info("BillingAppCodeEvaluator(-)");
	}
}
