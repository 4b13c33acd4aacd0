/*
 * Chooses between LEVEL_2_3 and LEVEL_1 return codes from the card level value stored on the
 * payment identified by the master request id. Unlike an evaluation activity, it runs through
 * execute and fetches the payment entity with the PaymentDao obtained from the ServiceLocator. The
 * values "2" and "3" route to LEVEL_2_3; any other value, and a null value, route to LEVEL_1.
 * Lookup, DAO and runtime failures are logged at fatal level and rethrown as
 * ControlledActivityException carrying only the message.
 */
package com.minozo.epwf.workflow.activities.evaluators;

import com.minozo.epwf.model.Payment;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The Class CardLevelEvaluator.
 */
public class CardLevelEvaluator extends ControlledActivityImpl {
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(CardLevelEvaluator.class);

	public void execute() throws ControlledActivityException {

		logger.info("CardLevelEvaluator(+)");		
		String masterReqId = getMasterRequestId();
		// This parse runs before the try, so a non-numeric master request id throws
		// NumberFormatException directly instead of a ControlledActivityException.
		Long paymentId = Long.valueOf(masterReqId);
		logger.debug("PaymentId=" + paymentId);
		PaymentDao paymentDao = null;
		Payment payment = null;
		try {
			ServiceLocator serviceLocator = ServiceLocator.getInstance();
			paymentDao = (PaymentDao) serviceLocator.getEJB(
					"com.minozo.epwf.services.dao.PaymentDao");
			// If findEntityById returns null, the next line throws NullPointerException, which the
			// final catch wraps.
			payment = paymentDao.findEntityById(paymentId);
			if(payment.getCardLevelVal()!=null){
			// Matching ignores case but does not trim, so " 2" or "2.0" falls to LEVEL_1.
			if (payment.getCardLevelVal().equalsIgnoreCase("2")
					|| payment.getCardLevelVal().equalsIgnoreCase("3")) {
				logger.info("CardLevel value is:" + payment.getCardLevelVal()
						+ " setting return code to LEVEL_2_3.");
				setReturnCode("LEVEL_2_3");
			} else {
				logger.info("CardLevel value is:" + payment.getCardLevelVal()
						+ " setting return code to LEVEL_1.");
				setReturnCode("LEVEL_1");
			}
		} else {

			String message = "CardLevelValue is NULL.";
			logger.info(message);
			setReturnCode("LEVEL_1");

		}	

		} catch (ServiceLocatorException e) {
			logger.fatal(e.getMessage(),e);
			// Only the message is kept and the cause is not attached, so the stack trace appears
			// only in this log entry.
			throw new ControlledActivityException(e.getMessage());
		} catch (EPWFDAOException e) {
			logger.fatal(e.getMessage(),e);
			throw new ControlledActivityException(e.getMessage());
		} catch (Exception e) {
			logger.fatal(e.getMessage(),e);
			throw new ControlledActivityException(e.getMessage());
		}

		logger.info("CardLevelEvaluator(-)");
		
	}


}
