/*
 * Turns the payment schedule code parameter into a return code equal to the matching schedule
 * constant's name, so the workflow can branch on OneTime, Scheduled or Recurring in one step.
 */
package com.minozo.epwf.workflow.activities.evaluators.postingAllocation;

import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledEvaluationActivityImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This java class used For Payment Scheduling.
 * 
 * If the Payment Schedule Cd value (parameter) is OneTime, Scheduled or Recurring,
 * the return code is set to that schedule code name.
 */
public class PostingAllcPmtSchdlCdEval extends ControlledEvaluationActivityImpl
{
    private static final long serialVersionUID = 1L;

    private static Log logger = LogFactory.getLog(PostingAllcPmtSchdlCdEval.class);

    @Override
    public void evaluate() throws ControlledActivityException
    {
        String paymentScheduleCd = (String) super.getParameterValue("PostingAllocationProcess_PaymentScheduleCd");

        // Each comparison is case-sensitive and calls equals on the constant name, so a null code
        // matches nothing and nothing throws.
        if(EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.OneTime.name().equals(paymentScheduleCd))
        {
            setReturnCode(EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.OneTime.name());
        }
        else if(EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.Scheduled.name().equals(paymentScheduleCd))
        {
            setReturnCode(EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.Scheduled.name());
        }
        else if(EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.Recurring.name().equals(paymentScheduleCd))
        {
            setReturnCode(EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.Recurring.name());
        }

        // A code matching none of the three constants, null included, leaves the return code unset
        // when the method returns.
        return;
    }
}
