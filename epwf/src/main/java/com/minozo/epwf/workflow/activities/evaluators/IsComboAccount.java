/*
 * Loads the payment for the master request id and returns YES when its combo account indicator is
 * exactly "Y", and NO otherwise. A failure to locate the DAO, to load the payment or to read the
 * indicator is logged as fatal. It is then rethrown as a ControlledActivityException that carries
 * only the message.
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
 * <p>
 * This class checks if the payment's combo account indicator is set
 * </p>
 *
 */
public class IsComboAccount extends ControlledEvaluationActivityImpl {

	private static final long serialVersionUID = 1L;

	private static Log logger = LogFactory.getLog(IsComboAccount.class);
	/*	
	* (non-Javadoc)
	*  @see com.minozo.mdw.workflow.activity.impl.ControlledEvaluationActivityImpl#evaluate()
	*/
	public void evaluate() throws ControlledActivityException {
		logger.info("ISComboAccountEvaluator(+)");

		String masterReqId = getMasterRequestId();
		// The id is parsed outside the try block, so a non-numeric master request id throws
		// NumberFormatException unwrapped.
		Long paymentId = Long.valueOf(masterReqId);

		logger.info("PaymentId=" + paymentId);

		PaymentDao paymentDao = null;
		Payment payment = null;

		try { 
			paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB(
					"com.minozo.epwf.services.dao.PaymentDao");

			payment = paymentDao.findEntityById(paymentId);

			// The comparison is case-sensitive and starts from the constant. A null indicator
			// therefore gives NO without a NullPointerException, and "y" also gives NO.
			if ("Y".equals(payment.getComboAcctInd())) {
				setReturnCode("YES");
				logger.info("ReturnCode set to: YES");
			} else {
				setReturnCode("NO");
				logger.info("ReturnCode set to: NO");
			}
			
		} catch (ServiceLocatorException e) {
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage());
		} catch (EPWFDAOException e) {
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage());			
		} catch (Exception e) {
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage());
		} 

		logger.info("ISComboAccountEvaluator(-)");
	}
}
