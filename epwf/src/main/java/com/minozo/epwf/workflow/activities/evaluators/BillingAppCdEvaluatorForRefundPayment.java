/*
 * Maps the payment's billing application code to a return code: the name of the ENS constant when
 * the code equals it exactly and case-sensitively, otherwise OTHER. The payment id comes from the
 * master request id. Any exception, including a bad id or a null payment, is logged and wrapped in
 * a ControlledActivityException that keeps the cause.
 */
package com.minozo.epwf.workflow.activities.evaluators;

import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledEvaluationActivityImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BillingAppCdEvaluatorForRefundPayment extends ControlledEvaluationActivityImpl {
	
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(BillingApplicationCodeEvaluator.class);
	/**
	 * These are instance fields rather than locals, so each evaluate call overwrites the values
	 * left by the previous call on this object.
	 */
	Payment payment = null;  
	PaymentDao paymentDao = null;
	
	public void evaluate() throws ControlledActivityException {
		logger.debug("(+)BillingAppCdEvaluatorForRefundPayment()");
		try {
			paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			String paymentId = this.getMasterRequestId();
			payment = paymentDao.findEntityById(Long.parseLong(paymentId));
			String billingApplCd = payment.getBillingApplicationCd();
			// Comparing from the constant side means a null code does not throw and simply yields
			// OTHER.
			if (EPWFReferenceDataConstants.Billing_App_Cd.ENS.name().equals(billingApplCd)) {
				super.setReturnCode(EPWFReferenceDataConstants.Billing_App_Cd.ENS.name());
			}else {
					super.setReturnCode("OTHER");
				}	
		}catch(Exception e){
			logger.error("Caught exception in BillingAppCdEvaluatorForRefundPayment evaluator", e);
			throw new ControlledActivityException("Caught exception in BillingAppCdEvaluatorForRefundPayment evaluator", e);
		}
		logger.debug("(-)BillingAppCdEvaluatorForRefundPayment()");	
		
	}
}
