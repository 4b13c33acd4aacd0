/*
 * Routes YES when the customer-requested allocations indicator parameter is Boolean true, and NO
 * otherwise.
 */
package com.minozo.epwf.workflow.activities.evaluators.postingAllocation;

import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledEvaluationActivityImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CustomerAllocationsPresentEvaluator extends ControlledEvaluationActivityImpl
{
    private static final long serialVersionUID = 1L;

    private static Log logger = LogFactory.getLog(CustomerAllocationsPresentEvaluator.class);

    @Override
    public void evaluate() throws ControlledActivityException
    {
        // Determine if customer requested allocations are present
        Boolean customerRequestedAllcnsPresent = (Boolean) super.getParameterValue("PostingAllocationProcess_CustReqAllcnsInd");
        // The null check comes first because unboxing a null Boolean throws a
        // NullPointerException; an absent indicator therefore counts as false and routes NO.
        if(customerRequestedAllcnsPresent != null && customerRequestedAllcnsPresent)
        {
            setReturnCode("YES");
        }
        else
        {
            setReturnCode("NO");
        }


    }
}
