/*
 * Maps a payment's schedule code to a workflow return code of OneTime, Scheduled or Recurring. The
 * payment id comes from the master request id, and the payment is loaded through the PaymentDao
 * EJB found via ServiceLocator. Lookup and DAO failures are rethrown as
 * ControlledActivityException, and an unrecognised schedule code also ends the activity with that
 * exception.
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
 * Sets the return code for PaymentSchedule to a Recurring, OneTime or Scheduled payment. 
 * The return code will be used to decide the next activity in the workflow.
 * @see EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD
 */
public class PaymentScheduleTypeEvaluator extends ControlledEvaluationActivityImpl {

	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(PaymentScheduleTypeEvaluator.class);
	
	@Override
	public void evaluate() throws ControlledActivityException {

		logger.info("PaymentScheduleTypeEvaluator(+)");

		String masterReqId =  this.getMasterRequestId();
		// The master request id is the payment id. A non-numeric id throws NumberFormatException
		// before any lookup.
		Long paymentId = Long.valueOf(masterReqId);
		logger.info("PaymentId=" +paymentId);
					
		//Set return code based on the payment's schedule code
		PaymentDao paymentDao = null;
		Payment payment = null;

		try {
			paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			// A null payment from findEntityById leads to a NullPointerException on the next line,
			// which neither catch below handles.
			payment = paymentDao.findEntityById(paymentId);
			String paymentScheduleCd = payment.getPaymentScheduleCd();
			// Matching ignores case, so a stored code of "ONETIME" still yields the return code
			// OneTime; a null code throws NullPointerException.
			if(paymentScheduleCd.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.OneTime.toString()) ){
				logger.info("PaymentScheduleCd is "+paymentScheduleCd+". Setting ReturnCode to " 
											+ "OneTime");
				this.setReturnCode("OneTime");			
			} else if(paymentScheduleCd.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.Scheduled.name())){
					logger.info("PaymentScheduleCd is "+paymentScheduleCd+". Setting ReturnCode to " 
											+ "Scheduled");
					this.setReturnCode("Scheduled");		
			} else if(paymentScheduleCd.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.Recurring.name())) {
					logger.info("PaymentScheduleCd is "+paymentScheduleCd+". Setting ReturnCode to " 
											+ "Recurring");
					this.setReturnCode("Recurring");			
			} else {
				// Neither catch below matches this exception's type, so it leaves evaluate
				// unchanged and no return code is set.
				String msg = "PaymentScheduleCd is "+paymentScheduleCd+". Throwing an exception.";
				logger.info(msg);
				throw new ControlledActivityException(msg);
			}
			
		} catch (ServiceLocatorException e) {
			logger.fatal(e.getMessage(), e); 
			// Only the message is carried into the new exception, so the original stack trace
			// survives only in the fatal log entry.
			throw new ControlledActivityException(e.getMessage());
		} catch (EPWFDAOException e) {
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage());
		} 
		
		// Reached only after one of the three return codes has been set.
		logger.info("PaymentScheduleTypeEvaluator(-)");
	}	
}
