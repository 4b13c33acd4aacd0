/*
 * Decides whether the customer's adjusted due amount covers the payment amount held in the process
 * parameters, reading the adjusted due amount from the customer account data document through
 * AccountDataRetrieverWrapper. It returns YES when the adjusted due amount is at least the
 * payment. Otherwise it returns NO and overwrites the payment amount parameter with the adjusted
 * due amount, so later steps see the lower value. With no account data reference, no return code
 * is set.
 */
package com.minozo.epwf.workflow.activities.evaluators.postingAllocation;

import com.minozo.epwf.wrappers.epwf.AccountDataRetrieverWrapper;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledEvaluationActivityImpl;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AdjustedVsCurrentPmtAmtsEvaluator extends ControlledEvaluationActivityImpl
{
    private static final long serialVersionUID = 1L;

    private static Log logger = LogFactory.getLog(AdjustedVsCurrentPmtAmtsEvaluator.class);

    @Override
    public void evaluate() throws ControlledActivityException
    {

        DocumentReference docRef = null;
        AccountDataRetrieverWrapper acctDataRetrieveWrapper = null;
        // Starts at zero so that a missing adjusted due amount or payment amount skips the
        // comparison and routes to YES, leaving the payment amount untouched.
        int compVal = 0;
        String paymentAmt = (String) super.getParameterValue("PostingAllocationProcess_PaymentAmount");
        docRef = (DocumentReference) getParameterValue("PostingAllocationProcess_CustomerAccountData");

        if (docRef != null)
        {
            AccountDataRetrieverSubServiceDataDocument doc = (AccountDataRetrieverSubServiceDataDocument) (super.getDocument(docRef));
            acctDataRetrieveWrapper = new AccountDataRetrieverWrapper(doc);

            // Compare the adjusted due amount with the payment amount, both rounded to cents
            if (acctDataRetrieveWrapper.getAdjustedDueAmt() != null && paymentAmt != null)
            {
                // For example, an adjusted due of 50.005 rounds to 50.01 and a payment of "60"
                // becomes 60.00, so compareTo gives -1 and the NO branch runs.
                compVal = acctDataRetrieveWrapper.getAdjustedDueAmt().getBigDecimalValue().setScale(2, RoundingMode.HALF_UP).compareTo(new BigDecimal(paymentAmt).setScale(2, RoundingMode.HALF_UP));
            }

            if (compVal >= 0)
            {
                setReturnCode("YES");
            }
            else
            {
                setReturnCode("NO");
                // Payment exceeds the adjusted due amount, so cap it at the adjusted due amount
                super.setParameterValue("PostingAllocationProcess_PaymentAmount", acctDataRetrieveWrapper.getAdjustedDueAmt().getBigDecimalValue().toString());
            }
        }
        return;
    }

}
