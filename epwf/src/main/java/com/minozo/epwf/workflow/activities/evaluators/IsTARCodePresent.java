/*
 * Loads the payment whose id is the workflow's master request id and sets the return code to "YES"
 * when that payment's TAR code is non-null, otherwise "NO". Service lookup and DAO failures are
 * logged and rethrown as ControlledActivityException so the workflow sees the activity fail.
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

public class IsTARCodePresent extends ControlledEvaluationActivityImpl {

	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(IsTARCodePresent.class);
	
	public void evaluate() throws ControlledActivityException{
		logger.info("(+) IsTARCodePresent - evaluate()");
		String masterReqId = getMasterRequestId();
		// Long.valueOf runs outside the try, so a non-numeric master request id surfaces as an
		// unwrapped NumberFormatException.
		Long paymentId = Long.valueOf(masterReqId);
		logger.info("PaymentId= " + paymentId);
		PaymentDao paymentDao = null;
		Payment payment = null;
		
		try {
			paymentDao = (PaymentDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			payment = paymentDao.findEntityById(paymentId);
			String tarCode = payment.getTarCd();
			logger.info("tarCode= "+ tarCode);
			// Only null is tested, so an empty TAR code still yields YES.
			if(tarCode != null){
				this.setReturnCode("YES");
				logger.info("ReturnCode set to: YES");
			}
			else{
				this.setReturnCode("NO");
				logger.info("ReturnCode set to: NO");
			}
		} catch (ServiceLocatorException e) {
			logger.fatal(e.getMessage(), e);
			// Only the message is passed on; the stack trace survives only in the log above.
			throw new ControlledActivityException(e.getMessage());
		} catch (EPWFDAOException e) {
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage());
		}
		
		logger.info("(-) IsTARCodePresent - evaluate()");
	}
}
