/*
 * Loads the payment whose id is the master request id and uses its transaction type code directly
 * as the return code, so the workflow branches on whatever codes payments carry. Service lookup
 * and DAO failures are logged as fatal and rethrown as ControlledActivityException with only the
 * message, which drops the cause. Other runtime exceptions, such as one from a non-numeric id or a
 * null payment, propagate unchanged.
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
 * Sets the return code to the transaction type of the payment.
 */
public class TransactionTypeEvaluator extends ControlledEvaluationActivityImpl {

	private static final long  serialVersionUID = 1L;
	
    private static Log logger = LogFactory.getLog(TransactionTypeEvaluator.class);

    public void evaluate() throws ControlledActivityException {
        logger.info("TransactionTypeEvaluator(+)");
        String masterReqId = this.getMasterRequestId();

        Long paymentId = Long.valueOf(masterReqId);
        logger.info("PaymentId=" + paymentId);
        
        PaymentDao paymentDao = null;
        Payment payment = null;
        try {
            paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
            payment = paymentDao.findEntityById(paymentId);
             String transactionTypCd  =payment.getTransactionTypCd();
            logger.info("transactionTypCd=" + transactionTypCd);
            // The code is passed to setReturnCode as is, with no check against known values, so a
            // null code reaches it too.
            setReturnCode(transactionTypCd);
            
        }
        catch (ServiceLocatorException e) {
            logger.fatal(e.getMessage(), e);
            throw new ControlledActivityException(e.getMessage());
        }
        catch (EPWFDAOException e) {
            logger.fatal(e.getMessage(), e);
            throw new ControlledActivityException(e.getMessage());
        }
        logger.info("TransactionTypeEvaluator(-)");
    }
}
