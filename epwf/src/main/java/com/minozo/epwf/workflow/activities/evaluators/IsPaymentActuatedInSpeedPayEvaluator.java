/*
 * Classifies an orphan-session payment record as actuated or not. It reads the entered and
 * actuated dates from the processed-payment information in the document held in the
 * OrphanSessionSubProcess_RecordObj parameter.
 */
package com.minozo.epwf.workflow.activities.evaluators;

import com.centurylink.speedpay.PaymentRecord;
import com.centurylink.speedpay.ProcessedPaymentInformation;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledEvaluationActivityImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Checks whether the payment has an actuated date and was entered no later than it was actuated.
 * 
 * @category Evaluator
 * @ReturnCode ActuatedPayment
 * @ReturnCode NotActuatedPayment
 */
public class IsPaymentActuatedInSpeedPayEvaluator extends ControlledEvaluationActivityImpl {
  private static Log logger = LogFactory.getLog(IsPaymentActuatedInSpeedPayEvaluator.class);

  public void evaluate() throws ControlledActivityException {

    DocumentReference documentRefMap = (DocumentReference) super.getParameterValue("OrphanSessionSubProcess_RecordObj");
    // The document lookup runs outside the try block, so a failure here is not logged by the
    // handler below.
    PaymentRecord paymentRecord = (PaymentRecord) getDocument(documentRefMap);
    try {

      ProcessedPaymentInformation processedPaymentInformation = paymentRecord.getProcessedPaymentInformation();
      if (processedPaymentInformation.getPaymentActuatedDate() != null) {
        // A compareTo result below 1 means entered on or before the actuated date: equal dates
        // give 0 and count as actuated, while a later entered date gives NotActuatedPayment.
        if (processedPaymentInformation.getPaymentEnteredDate().compareTo(processedPaymentInformation.getPaymentActuatedDate()) < 1) {
          setReturnCode("ActuatedPayment");
        }
        else {
          setReturnCode("NotActuatedPayment");
        }
      }
      else {
        setReturnCode("NotActuatedPayment");
      }

    }
    catch (Exception e) {
      logger.error(e.getMessage());
      // A ControlledActivityException passes through unchanged; any other exception, such as a
      // NullPointerException from a missing date block, is wrapped with its message.
      if (e instanceof ControlledActivityException) {
        throw (ControlledActivityException) e;
      }
      else {
        throw new ControlledActivityException(e.getMessage(), e);
      }
    }
  }
}
