/*
 * Decides whether a payment is already posted at ENS and steers the workflow to a retry when it is
 * not. The payment whose id is the master request id is loaded, and its transaction type code is
 * compared with four type codes from the ENSWebService application properties. That comparison
 * picks how the ENS payment history response, stored in a process document, is searched. If a
 * matching entry is found the return code is YES; otherwise it is NO and the retry posting
 * sub-process variables are set. Any exception is logged and rethrown as
 * ControlledActivityException.
 */
package com.minozo.epwf.workflow.activities.evaluators;

import com.centurytel.www.PaymentWS.PaymentDetails;
import com.centurytel.www.PaymentWS.PaymentHistoryResponse;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledEvaluationActivityImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * IsENSPaymentPosted would implement the functionality of decision
 * activity used in ENSPostPayment process. It checks the ENS payment history
 * response to decide whether the payment is posted at ENS.
 */
public class IsENSPaymentPosted extends ControlledEvaluationActivityImpl {

    private static final long serialVersionUID = 1L;
    /**
     * Logger Object.
     *
     */
    static private Log logger = LogFactory.getLog(IsENSPaymentPosted.class);

    /**
     * This method implements the business logic to ensure whether our payment is
     * posted at ENS side. If payment not found in ENS response then it sets the
     * process variables for the retry posting sub-process call.
     *
     * @throws ControlledActivityException,
     *         Exception raised
     */

    @Override
    public void evaluate() throws ControlledActivityException {
        logger.info("(+) IsENSPaymentPosted - evaluate()");

        PaymentDao paymentDao = null;
        Payment payment = null;
        try {
            // The master request id is used as the payment id, both as a string for comparing with
            // ENS payment IDs and as a long for the lookup; a non-numeric id throws and ends in
            // the catch below.
            String paymentId = String.valueOf(super.getMasterRequestId());
            paymentDao = (PaymentDao) ServiceLocator.getInstance()
                .getEJB("com.minozo.epwf.services.dao.PaymentDao");
            payment = paymentDao.findEntityById(Long.parseLong(paymentId));

            // The payment's transaction type code is compared with these property values
            // case-insensitively to choose which matching rule the loop applies.
            String ENS_PAYMENT = MiscUtils.getApplicationProperty("ENSWebService", "ENS_PAYMENT");
            String ENS_REFUND = MiscUtils.getApplicationProperty("ENSWebService", "ENS_REFUND");
            String ENS_Chargeback = MiscUtils
                .getApplicationProperty("ENSWebService", "ENS_CHARGEBACK");
            String ENS_ChargebackRevsl = MiscUtils
                .getApplicationProperty("ENSWebService", "ENS_CHARGEBACKRVSL");
            PaymentDetails paymentDetails[] = (PaymentDetails[]) null;

            Boolean isPaymentMatched = Boolean.FALSE;

            // The history response is the document that the ENSPostPaymentRetry_ResponseObj
            // variable refers to; if it resolves to null, reading its payment list throws and the
            // activity fails instead of answering NO.
            DocumentReference documentRefMap =
                (DocumentReference) super.getParameterValue("ENSPostPaymentRetry_ResponseObj");
            PaymentHistoryResponse paymentHistoryResponse =
                (PaymentHistoryResponse) getDocument(documentRefMap);

            paymentDetails = paymentHistoryResponse.getPaymentList();

            // With no payment list or no payment record the loop is skipped, so the result is NO
            // and the retry variables are written.
            if (paymentDetails != null && payment != null) {
                logger.info(" ENS_PAYMENT [" + ENS_PAYMENT + "]" + " ENS_REFUND [" + ENS_REFUND
                    + "] " + " ENS_Chargeback[" + ENS_Chargeback + "]" + "  ENS_ChargebackRevsl["
                    + ENS_ChargebackRevsl + "]" + " Transaction Type ["
                    + payment.getTransactionTypCd() + "] Payment Count ["
                    + paymentDetails.length + "]");
                for (int count = 0; count < paymentDetails.length; count++) {
                    // Payments and chargeback reversals match an ENS entry carrying their own id;
                    // a type equal to none of the four codes never matches and ends as NO.
                    if (ENS_PAYMENT.equalsIgnoreCase(payment.getTransactionTypCd()) || ENS_ChargebackRevsl
                        .equalsIgnoreCase(payment.getTransactionTypCd())) {
                        if (paymentId.equalsIgnoreCase(paymentDetails[count].getPaymentID())) {
                            logger.info(" ENS_PAYMENT Payment id of  IsENSPaymentPosted " + paymentDetails[count]
                                .getPaymentID());

                            isPaymentMatched = Boolean.TRUE;
                            break;
                        }
                    } else if (ENS_REFUND.equalsIgnoreCase(payment.getTransactionTypCd()) || ENS_Chargeback
                        .equalsIgnoreCase(payment.getTransactionTypCd())) {
                        // Refunds and chargebacks are matched against the ENS entry of the
                        // associated payment, and entries without a SumActvAmt are passed over.
                        if (payment.getAssociatedPaymentId() != null && paymentDetails[count]
                            .getSumActvAmt() != null && payment.getAssociatedPaymentId().toString()
                            .equalsIgnoreCase(paymentDetails[count].getPaymentID())) {
                            // For example, a refund of 50.0 whose associated payment has an ENS
                            // entry with SumActvAmt "30.00" counts as posted because 30.0 <= 50.0,
                            // while "80.00" counts as not posted.
                            if (Double.parseDouble(paymentDetails[count].getSumActvAmt()) <= payment
                                .getPaymentAmt()) {
                                logger.info(" ENS " + payment.getTransactionTypCd() + " Payment id ["
                                    + paymentDetails[count].getPaymentID() + "] is POSTED as SumActAmt ["
                                    + paymentDetails[count].getSumActvAmt() + "] <= "
                                    + payment.getTransactionTypCd() + " Amount [" + payment
                                    .getPaymentAmt() + "]");
                                isPaymentMatched = Boolean.TRUE;
                                break;
                            } else {
                                logger.info(" ENS " + payment.getTransactionTypCd() + " Payment id ["
                                    + paymentDetails[count].getPaymentID()
                                    + "] is NOT POSTED as SumActAmt ["
                                    + paymentDetails[count].getSumActvAmt() + "] > "
                                    + payment.getTransactionTypCd() + " Amount [" + payment
                                    .getPaymentAmt() + "]");
                                // Only the first entry carrying the associated payment id is
                                // judged; any later entry with the same id is not examined.
                                break;
                            }
                        }
                    }
                }
            }
            if (isPaymentMatched) {
                setReturnCode("YES");
            } else {
                setReturnCode("NO");
                // The retry posting sub-process receives the payment id and this process's id;
                // they are set only on the NO branch.
                super.setParameterValue("RetryPostingAllocationSubProcess_PaymentId", paymentId);
                super.setParameterValue("RetryPostingAllocationSubProcess_ProcessId", super
                    .getProcessId());
            }
        } catch (Exception ex) {
            logger.error("Exception occurred with IsENSPaymentPosted ", ex);
            // The original exception's text is appended to the message, and the full stack trace
            // appears only in the error log above.
            throw new ControlledActivityException("Exception occurred with IsENSPaymentPosted: " + ex);
        }
        logger.info("(-) IsENSPaymentPosted - evaluate()");
    }
}
