/*
 * Loads the payment whose id is the master request id, sets its vendor customer id to its billing
 * application account id and merges it back. A non-numeric id throws before the try block, while a
 * failed lookup or merge surfaces as ControlledActivityException.
 */
package com.minozo.epwf.workflow.activities.general;

import com.minozo.epwf.model.Payment;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.mdw.workflow.activity.ControlledActivityException;

public class RetrieveInvariantIdActivity extends EPWFGeneralActivityBase {
  	private static final long serialVersionUID = 1L;
    private PaymentDao paymentDao = null;
	
	@Override
	public void execute() throws ControlledActivityException {
		Long paymentId = Long.parseLong(this.getMasterRequestId());
		
		Payment payment = null;
		
		try {
			
			paymentDao = (PaymentDao) serviceLocator.getEJB("com.minozo.epwf.services.dao.PaymentDao");
			payment = paymentDao.findEntityById(paymentId);
			payment.setVendorCustomerId(payment.getBillingApplicationAccntId());
			paymentDao.merge(payment);
		} catch (Exception e) {
			throw new ControlledActivityException("Exception caught in RetrieveInvariantIdActivity: ", e);
		} 
		
	}
	
  }
