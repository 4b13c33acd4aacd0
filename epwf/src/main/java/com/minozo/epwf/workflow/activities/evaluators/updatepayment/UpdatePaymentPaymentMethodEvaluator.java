/*
 * Sets the evaluator's return code to the payment method code stored for the payment named in an
 * update-payment request. The request kept in a process variable is parsed again from its XML text
 * into the typed request document. Its payment id is then looked up through the PaymentDao fetched
 * from the ServiceLocator. Any exception, including the checks raised inside the try, ends in the
 * single catch, which sends alarm "4018", logs the stack trace and rethrows with only the message.
 */
package com.minozo.epwf.workflow.activities.evaluators.updatepayment;

import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.workflow.activities.evaluators.EPWFEvaluatorBase;
import com.minozo.epwf.xmlSchema.UpdatePaymentRequestDocument;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.workflow.activity.ControlledActivityException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlObject;

public class UpdatePaymentPaymentMethodEvaluator extends EPWFEvaluatorBase
{
    private static final long serialVersionUID = 1L;
    private static Log logger = LogFactory.getLog(UpdatePaymentPaymentMethodEvaluator.class);

    @Override
    public void evaluate() throws ControlledActivityException
    {
        try
        {
            // Turning the generic XmlObject into text and parsing it again gives the schema-typed
            // document; text that cannot be parsed ends in the catch below.
            XmlObject xmlObject = getXmlObjectByProcessVarName("UpdatePaymentService_UpdatePaymentReq");
            if (xmlObject == null)
            {
               throw new ControlledActivityException("Could not retrieve xmlObject from Process Variable");
            }
            // parse UpdatePayment Document Object
            UpdatePaymentRequestDocument request = UpdatePaymentRequestDocument.Factory.parse(xmlObject.xmlText());
            if (request == null)
            {
               throw new ControlledActivityException("Could not parse xmlObject into Request Document");
            }
            if (request.getUpdatePaymentRequest() == null)
            {
                throw new ControlledActivityException("Update Payment Request is Null");
            }
            //get the Payment from the Payment Database
            PaymentDao pdb = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
            // The payment id comes from the request body, and a missing payment row stops the
            // evaluator before any return code is set.
            Payment p = pdb.findEntityById(request.getUpdatePaymentRequest().getPaymentId());
            if(p == null)
                throw new ControlledActivityException("Could not retrieve Complete Payment Record");
            String payMethCode = MiscUtils.getNotNullString(p.getPaymentMethodCd());
            // An empty method code is rejected instead of returned, so the return code is never
            // blank.
            if(payMethCode.equals(""))
            {
                throw new ControlledActivityException("Payment Method Code from EPWF Database is empty or Null");
            }
            logger.info("\nPayment Method Code=[" + payMethCode + "]");
            super.setReturnCode(payMethCode);
        }
        catch (Exception e)
        {
            // ControlledActivityException is an Exception, so the checks above land here too: each
            // sends alarm 4018 and is rethrown as a new exception holding only the original
            // message, without the cause.
            AlarmLogger.sendMessage("4018");
            logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));
            throw new ControlledActivityException(e.getMessage());
        }
    }
}
