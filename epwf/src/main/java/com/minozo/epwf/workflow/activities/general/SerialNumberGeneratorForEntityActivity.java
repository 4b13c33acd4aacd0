/*
 * Workflow activity for a payment whose billing application code is CRIS, CRIS-C, CRIS-E or
 * CRIS-W, ignoring case: it asks the payment DAO to generate a serial number and update the
 * payment. Payments with any other code, including null, are left untouched.
 */
package com.minozo.epwf.workflow.activities.general;

import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * The class is to generate the serial number and update the Payment entity
 *
 */
public class SerialNumberGeneratorForEntityActivity extends
		ControlledActivityImpl {
	
	private static final long serialVersionUID = 1L;
	
	private static Log logger = LogFactory
			.getLog(SerialNumberGeneratorForEntityActivity.class);

	public void execute() throws ControlledActivityException {
		
		logger.info(EPWFLogFormatter.formatStartMethod());
		
		try{
			
			PaymentDao paymentDao = (PaymentDao)ServiceLocator.getInstance().
					    getEJB("com.minozo.epwf.services.dao.PaymentDao");
			
			// The master request id is taken as the payment id; a non-numeric value throws
			// NumberFormatException, which the catch below wraps like any other failure.
			Long paymentId = Long.parseLong(getMasterRequestId());
			
			Payment payment = paymentDao.findEntityById(paymentId);
			
			String billingApplicationCd = payment.getBillingApplicationCd();
			
			/**  Generate the serial number for all payments which belong to the CRIS 
			 *   billing applications */
			
			if( ("CRIS".equalsIgnoreCase(billingApplicationCd) || 
					"CRIS-C".equalsIgnoreCase(billingApplicationCd) ||
					"CRIS-E".equalsIgnoreCase(billingApplicationCd) ||
					"CRIS-W".equalsIgnoreCase(billingApplicationCd))){
			
				 payment = paymentDao.genSerialNumberAndUpdatePayment(paymentId);
				
				 logger.info("SerialNumberGenerator for payment id :"
					+ payment.getPaymentId());
			}
			
		}catch(Exception ex){
			// The failure is wrapped with code -1, and the end-of-method log line is then skipped.
			throw new ControlledActivityException(-1,"Exception caught in " +
		   		"SerialNumberGeneratorForEntityActivity.execute(). ",ex); 
		}
		logger.info(EPWFLogFormatter.formatEndMethod());

	}
	
	

}
