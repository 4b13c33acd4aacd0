package com.minozo.epwf.workflow.activities.evaluators.postingAllocation;

import com.minozo.epwf.wrappers.epwf.AccountDataRetrieverWrapper;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledEvaluationActivityImpl;

import java.math.BigDecimal;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This adjustedDueAmt used for Recurring payment setup.(Recalc Skip Evaluator)
 * If adjustedDueAmt less than or equals to zero, then it returns flag as YES
 * In other cases returns flag as NO.
 * 
 * When adjustedDueAmt greater than zero, needs return value as No for further processing
 */
public class RecurringRecalcSkipEvaluator extends ControlledEvaluationActivityImpl
{

    /**
     * YES when nothing is due (zero or negative), so the recalculation is skipped.
     */
    private static final long serialVersionUID = 1L;

    private static Log logger = LogFactory.getLog(RecurringRecalcSkipEvaluator.class);

    @Override
    public void evaluate() throws ControlledActivityException
    {

        DocumentReference docRef = null;
        AccountDataRetrieverWrapper acctDataRetrieveWrapper = null;

        // Getting the Document Reference
        docRef = (DocumentReference) getParameterValue("PostingAllocationProcess_CustomerAccountData");
        // Without an account document, no return code is set.
        if(docRef != null)
        {
            AccountDataRetrieverSubServiceDataDocument doc = (AccountDataRetrieverSubServiceDataDocument) super.getDocument(docRef);
            acctDataRetrieveWrapper = new AccountDataRetrieverWrapper(doc);
            // A missing amount fails the activity instead of defaulting to YES or NO.
            if(acctDataRetrieveWrapper.getAdjustedDueAmt() == null || acctDataRetrieveWrapper.getAdjustedDueAmt().getBigDecimalValue() == null)
            {
                logger.info("Adjusted Amt due is unavailable. Throwing controlled exception.");
                throw new ControlledActivityException("Adjusted Amt due is unavailable. Throwing controlled exception.");
            }
            // compareTo ignores scale, so 0.00 counts as zero and gives YES, as do negative
            // amounts such as -5.00.
            int compareVal = acctDataRetrieveWrapper.getAdjustedDueAmt().getBigDecimalValue().compareTo(new BigDecimal(0));

            if(compareVal <= 0)
            {
                setReturnCode("YES");
            }
            else
            {
                setReturnCode("NO");
            }
        }

    }

}
