/*
 * Decides whether the original payment, which the current payment points to through its associated
 * payment id, already has a tax evaluation record. It loads the current payment by the master
 * request id through PaymentDao, reads that associated id, and asks TaxEvaluationDao for a tax
 * evaluation by it: a returned record gives "YES" and null gives "NO". Any exception, including a
 * non-numeric id, is logged and rethrown as ControlledActivityException carrying only the original
 * message.
 */
package com.minozo.epwf.workflow.activities.evaluators;

import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.TaxEvaluationRequest;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.services.dao.TaxEvaluationDao;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledEvaluationActivityImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IsTaxRecordPresentForOriginalPayment extends ControlledEvaluationActivityImpl {
	
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(IsTaxRecordPresentForOriginalPayment.class);
	
	public void evaluate( ) throws ControlledActivityException{
		try {
			logger.info("IsTaxRecordPresentForOriginalPayment(+)");						
	    	ServiceLocator serviceLocator = ServiceLocator.getInstance();
	    	
	    	TaxEvaluationDao taxDao = 
	    			(TaxEvaluationDao) serviceLocator
	    				.getEJB("com.minozo.epwf.services.dao.TaxEvaluationDao");
	    	
	    	String paymentId = this.getMasterRequestId();
	    	
	    	PaymentDao payDao = (PaymentDao)serviceLocator.getEJB("com.minozo.epwf.services.dao.PaymentDao");
	    	// If findById returns null, the log statement below throws NullPointerException, which
	    	// the catch turns into a ControlledActivityException.
	    	Payment paymentRecord = payDao.findById(Long.valueOf(paymentId));	    	
	    	logger.info("Payment Id = " + paymentId 
	    			+ ", Transaction Type = " + paymentRecord.getTransactionTypCd()
	    			+ ", Associated Payment Id = " + paymentRecord.getAssociatedPaymentId());
	    	
	    	// the tax record is looked up by the associated (original) payment id
	    	Long associatedPaymentId = paymentRecord.getAssociatedPaymentId();
	    	
	    	// The lookup uses the associated payment id, not the current payment's own id.
	    	TaxEvaluationRequest taxRecord = 
	    			taxDao.getTaxEvaluationByPaymentId(associatedPaymentId);
	    	
	    	// A null result from the DAO is the only case that yields NO.
	    	if(taxRecord != null){
	    	  this.setReturnCode("YES");
	    	  logger.info("ReturnCode set to:YES");
	    	}
	    	else{
	    	  this.setReturnCode("NO");
	    	  logger.info("ReturnCode set to:NO");
	    	}
		}
		catch(Exception e) {
			logger.fatal(e.getMessage(),e);
			throw new ControlledActivityException(e.getMessage());
		}
		// Reached only when no exception was thrown.
		logger.info("IsTaxRecordPresentForOriginalPayment(-)");

	}
}
