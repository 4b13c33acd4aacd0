/*
 * Maps the billing application id parameter to a return code without regard to case: the four CRIS
 * variants all become CRIS, and values matching the LATIS or ENS constants become LATIS or ENS.
 */
package com.minozo.epwf.workflow.activities.evaluators.postingAllocation;

import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.workflow.activities.evaluators.BillingAppCodeEvalForSubmitPayment;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledEvaluationActivityImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BillingApplCodeEvaluator extends ControlledEvaluationActivityImpl
{
    private static final long serialVersionUID = 1L;

    /**
     * Log entries from this evaluator are recorded under the BillingAppCodeEvalForSubmitPayment
     * logger name.
     */
    private static Log logger = LogFactory.getLog(BillingAppCodeEvalForSubmitPayment.class);

    @Override
    public void evaluate() throws ControlledActivityException
    {
        String billingAppCd = (String) super.getParameterValue("PostingAllocationProcess_BillingApplicationId");
        // Any other value, including null, matches no branch, so the method returns without
        // setting a return code; equalsIgnoreCase with a null argument returns false rather than
        // throwing.
        if("CRIS".equalsIgnoreCase(billingAppCd) || "CRIS-E".equalsIgnoreCase(billingAppCd) || "CRIS-W".equalsIgnoreCase(billingAppCd)
                        || "CRIS-C".equalsIgnoreCase(billingAppCd))
        {
            setReturnCode("CRIS");
            logger.info("ReturnCode set to:" + "CRIS");
        }
        else if(EPWFReferenceDataConstants.Billing_App_Cd.LATIS.toString().equalsIgnoreCase(billingAppCd))
        {
            setReturnCode("LATIS");
            logger.info("ReturnCode set to:" + "LATIS");
        }
        else if(EPWFReferenceDataConstants.Billing_App_Cd.ENS.toString().equalsIgnoreCase(billingAppCd))
        {
            setReturnCode("ENS");
            logger.info("ReturnCode set to:" + "ENS");
        }
        return;

    }


}
