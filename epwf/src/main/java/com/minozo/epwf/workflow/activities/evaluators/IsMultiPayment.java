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
 * Checks if payment is Multi-Payment or Single-Payment, based on the
 * payment verification reference value
 * returns YES if Multi-Payment, No otherwise
 *
 */

public class IsMultiPayment extends
    ControlledEvaluationActivityImpl {

    private static final long serialVersionUID = 1L;

    /**
     * Logger Object.
     * 
     */
    static private Log logger = LogFactory
        .getLog(IsMultiPayment.class);

    /**
     * This method checks if payment is Multi-Payment or Single-Payment
     * 
     * @throws ControlledActivityException,
     *             Exception raised
     */
    
    public void evaluate() throws ControlledActivityException {

        logger.info("IsMultiPayment(+)");

        String masterReqId = getMasterRequestId();
        // This conversion runs outside the try, so a non-numeric master request id escapes as
        // NumberFormatException rather than ControlledActivityException.
        Long paymentId = Long.valueOf(masterReqId);
        logger.info("PaymentId=" + paymentId);

        PaymentDao paymentDao = null;
        Payment payment = null;
        try {
            paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB(
            "com.minozo.epwf.services.dao.PaymentDao");

            payment = paymentDao.findEntityById(paymentId);

            // Multi-payment is decided by this single field being filled. Its content is never
            // inspected, so any non-empty value counts. The same reference value is what
            // IsEmailPresentForMultiPmtEvaluator matches against a batch file name.
            String paymentVerifRefVal = payment.getPaymentVerificationRefVal();
            logger.info("Payment Verification Reference Value= " + paymentVerifRefVal);

            // Null or empty means single payment and yields NO.
            if (!MiscUtils.isStringNullOrEmpty(paymentVerifRefVal)) {
                /*
                 * Payment Verification Reference Value is present which means it 
                 * is multi-payment
                 */
                setReturnCode("YES");
                logger.info("ReturnCode set to: " + "YES");
            } else {
                /*
                 * Payment Verification Reference Value is not present which means it 
                 * is single payment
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
            // Any failure during the lookup is logged with its stack trace and rethrown as
            // ControlledActivityException carrying only the message.
            logger.fatal(e.getMessage(), e);
            throw new ControlledActivityException(e.getMessage());

        }
        logger.info("IsMultiPayment(-)");
    }

}
