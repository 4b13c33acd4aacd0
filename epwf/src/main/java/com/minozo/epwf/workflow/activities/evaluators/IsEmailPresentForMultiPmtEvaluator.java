/*
 * Decides a workflow branch for a batch whose batch transaction id is the master request id. The
 * batch transaction record is loaded and its batch file name is used as the key for
 * getPaymentsByPmtVerRefVal. The return code is YES only when the first payment returned has a
 * non-null email address. An empty or null payment list gives NO. Service lookup and DAO errors,
 * like any other exception, are logged as fatal and rethrown as ControlledActivityException with
 * only the message text.
 */
package com.minozo.epwf.workflow.activities.evaluators;

import com.minozo.epwf.model.BatchTransaction;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.services.dao.BatchTransactionDao;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledEvaluationActivityImpl;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Checks if the first payment of the batch transaction file has a non null
 * Email present in it
 * returns YES if Email is present, No otherwise
 * 
 */

public class IsEmailPresentForMultiPmtEvaluator extends
        ControlledEvaluationActivityImpl {

    private static final long serialVersionUID = 1L;

    /**
     * Logger Object.
     * 
     */
    static private Log logger = LogFactory
            .getLog(IsEmailPresentForMultiPmtEvaluator.class);

    /**
     * This method implements IsEmailPresentForMultiPmtEvaluator activity
     * 
     * @throws ControlledActivityException,
     *             Exception raised
     */
    
    public void evaluate() throws ControlledActivityException {

        logger.info("IsEmailPresentForMultiPmtEvaluator(+)");

        // new Long parses the master request id before the try block, so a non-numeric id escapes
        // as NumberFormatException instead of ControlledActivityException.
        Long batchTransactionId = new Long(getMasterRequestId());
        List <Payment> payments = null;
        try {
            BatchTransactionDao btd = (BatchTransactionDao) ServiceLocator.getInstance().getEJB(
            "com.minozo.epwf.services.dao.BatchTransactionDao");
            
            if (batchTransactionId != null) {
                BatchTransaction batchTransactionRecord = btd
                        .findById(batchTransactionId);
                
                // The batch file name is the only value taken from the batch record; it becomes
                // the lookup key for the payments below.
                String batchTransactionFileName = batchTransactionRecord.getBatchFileNm();
                logger.info("batchTransactionFileName" + batchTransactionFileName); 
                // Get a list of payment Object for this batchTransactionFileName
                PaymentDao paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB(
                "com.minozo.epwf.services.dao.PaymentDao");
                // A second bean lookup is made for PaymentDao; both lookups go through the same
                // ServiceLocator instance.
                payments = paymentDao.getPaymentsByPmtVerRefVal(batchTransactionFileName);
                // Only the first payment in the list is examined, so the answer depends on the
                // order the DAO returns. For a batch of three payments where only the second has
                // an email, the result is NO.
                if (payments != null && payments.size()>0) {
                    // checking email for a first payment Object from the List 
                    logger.info("payments:paymentDao.getPaymentsByPmtVerRefVal::payments.get(0).getEmailAdrs()" 
                            + payments.get(0).getEmailAdrs());
                    String emailAdrs = payments.get(0).getEmailAdrs();
                    // As in the single-payment check, only null means absent, so an empty string
                    // gives YES.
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
                }
                else {
                    // When no payments carry the file name there is no email to check, so the
                    // branch is NO.
                    setReturnCode("NO");
                    logger.info("ReturnCode set to: " + "NO");                    
                }
            }
        } catch (ServiceLocatorException e) {
            logger.fatal(e.getMessage(), e);
            throw new ControlledActivityException(e.getMessage());

        } catch (EPWFDAOException e) {
            logger.fatal(e.getMessage(), e);
            throw new ControlledActivityException(e.getMessage());

        } catch (Exception e) {
            // Each catch keeps only e.getMessage() in the rethrown exception; the stack trace
            // survives only in the fatal log entry.
            logger.fatal(e.getMessage(), e);
            throw new ControlledActivityException(e.getMessage());

        }
        logger.info("IsEmailPresentForMultiPmtEvaluator(-)");
    }
}
