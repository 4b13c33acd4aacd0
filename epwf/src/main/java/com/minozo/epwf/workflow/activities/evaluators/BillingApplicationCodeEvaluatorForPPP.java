/*
 * Reads the batch payment request whose id is the master request id. It sets return code PPP when
 * the request's billing application code equals "PPP" exactly, and OTHER otherwise. The DAO for
 * batch payment requests is obtained through ServiceLocator on each call. Locator failures and
 * every other exception, including a null record returned by findById, are logged as fatal and
 * rethrown as ControlledActivityException with the message only.
 */
package com.minozo.epwf.workflow.activities.evaluators;

import com.minozo.epwf.model.BatchPaymentRequest;
import com.minozo.epwf.services.dao.BatchPaymentRequestDAO;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledEvaluationActivityImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Evaluator for retrieving the BillingApplicationCode for BatchPaymentRequest instance
 */
public class BillingApplicationCodeEvaluatorForPPP extends ControlledEvaluationActivityImpl {
	
	private static final long serialVersionUID = 1L;
	
	private static Log logger = LogFactory.getLog(BillingApplicationCodeEvaluatorForPPP.class);
	
	@Override
	public void evaluate() throws ControlledActivityException {
		logger.info("BillingApplicationCodeEvaluatorForPPP(+)");
		// A master request id that is not a decimal long throws NumberFormatException here,
		// outside the try, so it is not wrapped.
		Long batchPaymentRequestId = Long.valueOf(super.getMasterRequestId());
		logger.info("BatchPaymentRequestId="+batchPaymentRequestId);
		
		BatchPaymentRequestDAO batchPaymentRequestDAO = null;
		BatchPaymentRequest batchPaymentRequest = null;
		try {
			batchPaymentRequestDAO = (BatchPaymentRequestDAO)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.BatchPaymentRequestDAO");
			batchPaymentRequest = batchPaymentRequestDAO.findById(batchPaymentRequestId);
			String billingAppCd = batchPaymentRequest.getBillingApplicationCd(); 
			logger.info("BillingApplicationCd="+ billingAppCd);
			// The comparison is case-sensitive and literal-first, so "ppp" and a null code both
			// give OTHER.
			if ("PPP".equals(billingAppCd)) {
				setReturnCode("PPP");
				logger.info("ReturnCode set to:PPP");
			}
			else {
				setReturnCode("OTHER");
				logger.info("ReturnCode set to:OTHER");
			}
		}
		catch(ServiceLocatorException sle){
			logger.fatal(sle.getMessage(), sle);
			throw new ControlledActivityException(sle.getMessage());
		}
		catch (Exception e){
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage());
		}
		logger.info("BillingApplicationCodeEvaluatorForPPP(-)");
	}
}
