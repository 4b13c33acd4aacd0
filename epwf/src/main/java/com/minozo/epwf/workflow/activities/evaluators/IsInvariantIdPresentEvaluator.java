/*
 * Decides a workflow branch from the payment whose id is the master request id. The payment is
 * loaded through the PaymentDao bean, its vendor customer id (the invariant id) is read, and the
 * return code is YES when MiscUtils.isStringNullOrEmpty says it is present, NO otherwise. Errors
 * are logged as fatal and rethrown as ControlledActivityException with only the message text.
 */
package com.minozo.epwf.workflow.activities.evaluators;

import com.minozo.epwf.common.utils.MiscUtils;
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
 * Checks if payment object has a non empty Invariant Id (vendor customer id)
 * returns YES if Invariant Id is present, No otherwise
 *
 */

public class IsInvariantIdPresentEvaluator extends
    ControlledEvaluationActivityImpl {

    private static final long serialVersionUID = 1L;

    /**
     * Logger Object.
     * 
     */
    static private Log logger = LogFactory
        .getLog(IsInvariantIdPresentEvaluator.class);

    /**
     * This method implements IsInvariantIdPresentEvaluator activity
     * 
     * @throws ControlledActivityException,
     *             Exception raised
     */
    
    public void evaluate() throws ControlledActivityException {

        logger.info("IsInvariantIdPresentEvaluator(+)");

        String masterReqId = getMasterRequestId();
        // Long.valueOf runs outside the try block, so a non-numeric master request id escapes as
        // NumberFormatException rather than ControlledActivityException.
        Long paymentId = Long.valueOf(masterReqId);
        logger.info("PaymentId=" + paymentId);

        PaymentDao paymentDao = null;
        Payment payment = null;
        try {
            paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB(
            "com.minozo.epwf.services.dao.PaymentDao");

            payment = paymentDao.findEntityById(paymentId);

            // The value is only read and logged here; no process variable is set from it, so the
            // return code is the only output.
            String vendorCustomerId = payment.getVendorCustomerId();
            logger.info("Invariant Id= " + vendorCustomerId);

            // Absence is judged by MiscUtils.isStringNullOrEmpty rather than the bare null test
            // used in the email checks.
            if (!MiscUtils.isStringNullOrEmpty(vendorCustomerId)) {
                /*
                 * Invariant Id is present
                 */
                setReturnCode("YES");
                logger.info("ReturnCode set to: " + "YES");
            } else {
                /*
                 * Invariant Id is not present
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
            // The catches run from specific to general, and each rethrows only e.getMessage(), so
            // the original stack trace survives only in the fatal log entry.
            logger.fatal(e.getMessage(), e);
            throw new ControlledActivityException(e.getMessage());

        }
        logger.info("IsInvariantIdPresentEvaluator(-)");
    }

}
