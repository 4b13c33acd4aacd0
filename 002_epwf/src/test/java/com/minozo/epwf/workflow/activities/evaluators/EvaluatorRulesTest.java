package com.minozo.epwf.workflow.activities.evaluators;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.minozo.epwf.TestDatabase;
import com.minozo.epwf.workflow.activities.evaluators.postingAllocation.AdjustedVsCurrentPmtAmtsEvaluator;
import com.minozo.epwf.workflow.activities.evaluators.postingAllocation.RecurringRecalcSkipEvaluator;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument;
import com.minozo.mdw.host.ActivityRun;
import com.minozo.mdw.host.Documents;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

/**
 * The evaluators' branch rules, each run as the host runs one activity: variables in, return code
 * and variables out.
 */
public class EvaluatorRulesTest {

    private static final String ACCOUNT_DATA = "PostingAllocationProcess_CustomerAccountData";
    private static final String PAYMENT_AMOUNT = "PostingAllocationProcess_PaymentAmount";

    @BeforeClass
    public static void database() {
        TestDatabase.use();
    }

    static ControlledActivityImpl run(Class<?> activity, String... args) throws Exception {
        return new ActivityRun(activity.getName()).arguments(args, 0).run();
    }

    /** A document variable's value: the account data with the given adjusted due amount. */
    static String accountData(String adjustedDueAmount) throws Exception {
        AccountDataRetrieverSubServiceDataDocument doc = AccountDataRetrieverSubServiceDataDocument.Factory.parse(
                "<AccountDataRetrieverSubServiceData xmlns=\"http://www.minozo.com/XMLSchema\"><AdjustedDueAmt>"
                        + adjustedDueAmount + "</AdjustedDueAmt></AccountDataRetrieverSubServiceData>");
        return "doc:" + Documents.create(AccountDataRetrieverSubServiceDataDocument.class.getName(), doc, "TEST", null, null)
                .getDocumentId();
    }

    @Test
    public void accountStatusContainingSnpBecomesSnpOthersGoToOther() throws Exception {
        ControlledActivityImpl snp = run(CustomerAccountStatusEvaluator.class, "VCSRAccountStatus= xsnp1 ");
        assertEquals("SNP", snp.getReturnCode());
        assertEquals("SNP", snp.getVariables().get("VCSRAccountStatus"));
        assertEquals("scd", run(CustomerAccountStatusEvaluator.class, "VCSRAccountStatus=scd").getReturnCode());
        assertEquals("OTHER", run(CustomerAccountStatusEvaluator.class, "VCSRAccountStatus=ACTIVE").getReturnCode());
    }

    @Test
    public void paymentUpToTheAdjustedDueAmountInCentsStandsAboveItIsCapped() throws Exception {
        ControlledActivityImpl equal = run(AdjustedVsCurrentPmtAmtsEvaluator.class,
                ACCOUNT_DATA + "=" + accountData("100.005"), PAYMENT_AMOUNT + "=100.01");
        assertEquals("YES", equal.getReturnCode());
        assertEquals("100.01", equal.getVariables().get(PAYMENT_AMOUNT));

        ControlledActivityImpl over = run(AdjustedVsCurrentPmtAmtsEvaluator.class,
                ACCOUNT_DATA + "=" + accountData("80.25"), PAYMENT_AMOUNT + "=120.50");
        assertEquals("NO", over.getReturnCode());
        assertEquals("80.25", over.getVariables().get(PAYMENT_AMOUNT));
    }

    @Test
    public void recalculationIsSkippedWhenNothingIsDue() throws Exception {
        assertEquals("YES", run(RecurringRecalcSkipEvaluator.class, ACCOUNT_DATA + "=" + accountData("0.00")).getReturnCode());
        assertEquals("NO", run(RecurringRecalcSkipEvaluator.class, ACCOUNT_DATA + "=" + accountData("0.01")).getReturnCode());
    }
}
