package com.minozo.epwf.workflow.activities.evaluators.postingAllocation;

import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledEvaluationActivityImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This java class used for Recurring payment setup. 
 * If payment is Recurring, set return code as YES and if payment is not Recurring, set return code as NO.
 */
public class IsRecurringPaymentEvaluator extends ControlledEvaluationActivityImpl
{
    /**
     * YES only for the Recurring schedule code.
     */
    private static final long serialVersionUID = 1L;

    private static Log logger = LogFactory.getLog(IsRecurringPaymentEvaluator.class);

    @Override
    public void evaluate() throws ControlledActivityException
    {
        String paymentScheduleCd = (String) super.getParameterValue("PostingAllocationProcess_PaymentScheduleCd");

        // Matches the enum name exactly and case-sensitively, so any other casing, an unknown code
        // or null gives NO.
        if(EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.Recurring.name().equals(paymentScheduleCd))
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
