/*
 * Reads the billing application code of the payment whose id is the master request id. It sets the
 * return code to ENSEMBLE when that code matches the ENS constant ignoring case, and to OTHER
 * otherwise. The payment DAO is fetched through ServiceLocator on each call and then queried by
 * id. Failures inside the lookup are logged at fatal level and rethrown as
 * ControlledActivityException, carrying only the message.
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
 * Evaluator to retrieve BillingApplicationCode from PAYMENT table. 
 * Right now we will send this a ENSEMBLE/OTHER
 */
public class BillApplCodeEvalForNotesAndNotifications extends ControlledEvaluationActivityImpl {
	
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(BillApplCodeEvalForNotesAndNotifications.class);
	
	public void evaluate() throws ControlledActivityException {
		logger.info("BillingAppEvaluator(+)");
		
		String masterReqId = getMasterRequestId();
		// The master request id must be a decimal long; a non-numeric value throws
		// NumberFormatException here, before the try, so it is not wrapped in
		// ControlledActivityException.
		Long paymentId = Long.valueOf(masterReqId);
		logger.info("PaymentId="+paymentId);
		
		PaymentDao paymentDao = null;
		Payment payment = null;
		
		try{			
			paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			payment = paymentDao.findEntityById(paymentId);
			
			String billingAppCd = payment.getBillingApplicationCd();
			logger.info("BillingApplicationCd="+ billingAppCd);
			// The stored code is the receiver of equalsIgnoreCase, so a null code or a null
			// payment throws NullPointerException, which the final catch turns into a
			// ControlledActivityException; "ens" and "ENS" both give ENSEMBLE.
			if(billingAppCd.equalsIgnoreCase(EPWFReferenceDataConstants.Billing_App_Cd.ENS.toString())) {
				setReturnCode("ENSEMBLE");
				logger.info("ReturnCode set to:ENSEMBLE");
			}
			else {
				setReturnCode("OTHER");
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
		logger.info("BillingAppEvaluator(-)");
	}
}
