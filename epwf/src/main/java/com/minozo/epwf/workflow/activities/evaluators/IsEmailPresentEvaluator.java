/*
 * Decides a workflow branch from the payment whose id is the master request id. The payment is
 * loaded through the PaymentDao bean, and the return code is YES when it has an email address and
 * NO when the address is null. Service lookup, DAO and any other exception is logged as fatal and
 * rethrown as ControlledActivityException carrying only its message.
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
 * Checks if payment object has a non null Email present in it
 * returns YES if Email is present, No otherwise
 * 
 */

public class IsEmailPresentEvaluator extends
        ControlledEvaluationActivityImpl {

    private static final long serialVersionUID = 1L;

    /**
     * Logger Object.
     * 
     */
    static private Log logger = LogFactory
            .getLog(IsEmailPresentEvaluator.class);

    /**
     * This method implements IsEmailPresentEvaluator activity
     * 
     * @throws ControlledActivityException,
     *             Exception raised
     */
    
    public void evaluate() throws ControlledActivityException {

        logger.info("IsEmailPresentEvaluator(+)");

        String masterReqId = getMasterRequestId();
        // Long.valueOf runs before the try block, so a non-numeric master request id escapes as
        // NumberFormatException without the fatal logging below.
        Long paymentId = Long.valueOf(masterReqId);
        logger.info("PaymentId=" + paymentId);

        PaymentDao paymentDao = null;
        Payment payment = null;
        try {
            paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB(
                    "com.minozo.epwf.services.dao.PaymentDao");

            payment = paymentDao.findEntityById(paymentId);

            String emailAdrs = payment.getEmailAdrs();
            logger.info("emailAdrs= " + emailAdrs);

            // Only null counts as absent, so an empty or blank address still gives YES.
            if (emailAdrs != null) {
                /* 
                 * Email is present 
                 */
                setReturnCode("YES");
                logger.info("ReturnCode set to: " + "YES");
            } else {
                /*
                 * Email is not present 
                 */
                setReturnCode("NO");
                logger.info("ReturnCode set to: " + "NO");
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
        logger.info("IsEmailPresentEvaluator(-)");
    }
}
