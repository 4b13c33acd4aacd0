/*
 * Routes on whether the payment identified by the master request id is still at its initial
 * session status. The payment comes from a PaymentDao that is looked up through the
 * ServiceLocator. Its status code is compared, ignoring case, with the Session_Initiated constant.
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
 * Returns YES when the payment is still in Session_Initiated status, otherwise NO.
 */
public class InitialPaymentStatusEvaluator extends ControlledEvaluationActivityImpl {

	private static final long serialVersionUID = 1L;	
	private static Log logger = LogFactory.getLog(InitialPaymentStatusEvaluator.class);
	
	public void evaluate() throws ControlledActivityException {
		logger.info("InitialPaymentStatusEvaluator(+)");
		
		String masterReqId = getMasterRequestId();
		// The id is parsed before the try, so a non-numeric master request id throws
		// NumberFormatException directly instead of a ControlledActivityException.
		Long paymentId = Long.valueOf(masterReqId);
		logger.info(new StringBuilder("PaymentId=").append(paymentId).toString());
		
		PaymentDao paymentDao = null;
		Payment payment = null;
		try {
			paymentDao = (PaymentDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			payment = paymentDao.findEntityById(paymentId);
			String paymentStatusCd = payment.getPaymentStatusCd();
			// The constant is on the right of the comparison, so a null status code throws here
			// rather than returning NO.
			if (paymentStatusCd.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Session_Initiated.toString())) {
				setReturnCode("YES"); logger.info("ReturnCode set to:YES");
			} else {
				setReturnCode("NO"); logger.info("ReturnCode set to:NO");
			}
		} catch (ServiceLocatorException e) {
			logger.fatal(e.getMessage(),e);
			throw new ControlledActivityException(e.getMessage());
		} catch (EPWFDAOException e) {
			logger.fatal(e.getMessage(),e);
			throw new ControlledActivityException(e.getMessage());
		} catch (Exception e) {
			logger.fatal(e.getMessage(),e);
			throw new ControlledActivityException(e.getMessage());
		}
		logger.info("InitialPaymentStatusEvaluator(-)"); 
	}

}
