/*
 * Reads the update-payment request from a process variable and sets the evaluator's return code to
 * the request's update type as text. The variable is parsed again from its XML text into the typed
 * document, and the request element must be present. Any exception, including the explicit checks,
 * goes to the one catch, which sends alarm "4017", logs and rethrows with only the original
 * message.
 */
package com.minozo.epwf.workflow.activities.evaluators.updatepayment;

import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.workflow.activities.evaluators.EPWFEvaluatorBase;
import com.minozo.epwf.xmlSchema.UpdatePaymentRequestDocument;
import com.minozo.mdw.workflow.activity.ControlledActivityException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlObject;

public class UpdatePaymentRequestEvaluator extends EPWFEvaluatorBase
{
    private static final long serialVersionUID = 1L;
    private static Log logger = LogFactory.getLog(UpdatePaymentRequestEvaluator.class);

    @Override
    public void evaluate() throws ControlledActivityException
    {
        try
        {
            XmlObject xmlObject = getXmlObjectByProcessVarName("UpdatePaymentService_UpdatePaymentReq");
            if (xmlObject == null)
            {
               throw new ControlledActivityException("Could not retrieve xmlObject from Process Variable");
            }
            // Parse the Request Document
            UpdatePaymentRequestDocument request = UpdatePaymentRequestDocument.Factory.parse(xmlObject.xmlText());
            if (request == null)
            {
               throw new ControlledActivityException("Could not parse xmlObject into Request Document");
            }
            if (request.getUpdatePaymentRequest() == null)
            {
                throw new ControlledActivityException("UpdatePaymentRequest is Null");
            }
            logger.info("Update Payment Request=[" + request.getUpdatePaymentRequest().getUpdatePaymentRequestType() + "]");
            // The type's string form is the return code; if the type is absent, this call throws
            // and goes through the catch like the checks above.
            super.setReturnCode(request.getUpdatePaymentRequest().getUpdatePaymentRequestType().toString());
        }
        catch (Exception e)
        {
            // The checks in the try are caught here as well, so each of them also sends this alarm
            // and loses its cause when rethrown.
            AlarmLogger.sendMessage("4017");
            logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));
            throw new ControlledActivityException(e.getMessage());
        }
    }
}
