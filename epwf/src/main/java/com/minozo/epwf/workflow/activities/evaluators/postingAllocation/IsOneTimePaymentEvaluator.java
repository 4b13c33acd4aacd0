/*
 * Returns YES when the payment schedule code parameter exactly equals the name of the OneTime
 * schedule constant, and NO otherwise.
 */
package com.minozo.epwf.workflow.activities.evaluators.postingAllocation;

import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledEvaluationActivityImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IsOneTimePaymentEvaluator extends ControlledEvaluationActivityImpl
{
    private static final long serialVersionUID = 1L;

    private static Log logger = LogFactory.getLog(IsOneTimePaymentEvaluator.class);

    @Override
    public void evaluate() throws ControlledActivityException
    {
        String paymentScheduleCd = (String) super.getParameterValue("PostingAllocationProcess_PaymentScheduleCd");

        // Calling equals on the constant name makes a null schedule code route NO instead of
        // throwing; the match is case-sensitive, so a differently cased code also routes NO.
        if(EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.OneTime.name().equals(paymentScheduleCd))
        {
            setReturnCode("YES");
        }
        else
        {
            setReturnCode("NO");
        }

        return;
    }


}
