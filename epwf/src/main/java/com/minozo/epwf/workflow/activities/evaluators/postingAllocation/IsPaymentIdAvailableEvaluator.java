/*
 * Branches the posting allocation flow on whether a payment id string came in with the process
 * parameters, passing the result on only through the return code it sets.
 */
package com.minozo.epwf.workflow.activities.evaluators.postingAllocation;

import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledEvaluationActivityImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * If paymentId is not there in the request, Returns NO else Returns YES.
 */
public class IsPaymentIdAvailableEvaluator extends ControlledEvaluationActivityImpl
{
    private static final long serialVersionUID = 1L;

    private static Log logger = LogFactory.getLog(IsPaymentIdAvailableEvaluator.class);

    @Override
    public void evaluate() throws ControlledActivityException
    {


        // The cast expects the parameter to be stored as a String; a value of any other type fails
        // with a ClassCastException before the check runs.
        String paymentIdFromReq = (String) super.getParameterValue("PostingAllocationProcess_PaymentId");

        if(MiscUtils.isStringNullOrEmpty(paymentIdFromReq))
        {
            setReturnCode("NO");
        }
        else
        {
            setReturnCode("YES");
        }
        return;
    }

}
