/*
 * Drives each evaluator as a single activity run and checks the return code it picks, and
 * sometimes a variable it rewrites. Inputs reach the evaluators in three ways: as plain name=value
 * bindings, as "doc:" references to documents kept beforehand, or as a master request id after
 * "-m" that names a payment row created through its DAO. Several tests therefore write to the
 * database before running. The helpers above each group build those inputs, and the tests only
 * combine them.
 */
package com.minozo.epwf.workflow.activities.evaluators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.xmlbeans.XmlObject;
import org.junit.Test;

import com.centurylink.speedpay.PaymentRecord;
import com.centurylink.speedpay.ProcessedPaymentInformation;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.CustomerAccountData;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.services.dao.CustomerAccountDataDao;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.workflow.activities.evaluators.accountDataRetriever.AccountLookUpRequiredEvaluator;
import com.minozo.epwf.workflow.activities.evaluators.postingAllocation.AdjustedVsCurrentPmtAmtsEvaluator;
import com.minozo.epwf.workflow.activities.evaluators.postingAllocation.RecurringRecalcSkipEvaluator;
import com.minozo.epwf.xmlSchema.ReportPaymentRequestDocument;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.host.ActivityRun;
import com.minozo.mdw.host.Documents;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

/**
 * The evaluators' branch rules, each run as the host runs one activity: variables in, return code
 * and variables out.
 */
public class EvaluatorRulesTest {

    /**
     * The variable names the posting allocation evaluators read. PAYMENT_AMOUNT is also where a
     * capped amount is written back.
     */
    private static final String ACCOUNT_DATA = "PostingAllocationProcess_CustomerAccountData";
    private static final String PAYMENT_AMOUNT = "PostingAllocationProcess_PaymentAmount";

    static ControlledActivityImpl run(Class<?> activity, String... args) throws Exception {
        return new ActivityRun(activity.getName()).arguments(args, 0).run();
    }

    /** A document variable's value: the account data with the given adjusted due amount. */
    static String accountData(String adjustedDueAmount) throws Exception {
        // The account data carries only the adjusted due amount, so no other field is set for the
        // evaluator under test.
        AccountDataRetrieverSubServiceDataDocument doc = AccountDataRetrieverSubServiceDataDocument.Factory.parse(
                "<AccountDataRetrieverSubServiceData xmlns=\"http://www.minozo.com/XMLSchema\"><AdjustedDueAmt>"
                        + adjustedDueAmount + "</AdjustedDueAmt></AccountDataRetrieverSubServiceData>");
        return "doc:" + Documents.create(AccountDataRetrieverSubServiceDataDocument.class.getName(), doc, "TEST", null, null)
                .getDocumentId();
    }

    @Test
    public void accountStatusContainingSnpBecomesSnpOthersGoToOther() throws Exception {
        // A status with surrounding spaces and extra characters still counts as SNP because it
        // contains "snp". The evaluator then both returns SNP and overwrites the variable with it.
        // "scd" comes back unchanged as its own code, while ACTIVE falls to OTHER.
        ControlledActivityImpl snp = run(CustomerAccountStatusEvaluator.class, "VCSRAccountStatus= xsnp1 ");
        assertEquals("SNP", snp.getReturnCode());
        assertEquals("SNP", snp.getVariables().get("VCSRAccountStatus"));
        assertEquals("scd", run(CustomerAccountStatusEvaluator.class, "VCSRAccountStatus=scd").getReturnCode());
        assertEquals("OTHER", run(CustomerAccountStatusEvaluator.class, "VCSRAccountStatus=ACTIVE").getReturnCode());
    }

    @Test
    public void paymentUpToTheAdjustedDueAmountInCentsStandsAboveItIsCapped() throws Exception {
        // The test expects 100.005 and 100.01 to agree at cent precision. The payment is then not
        // above the adjusted due, so it stays 100.01 and the answer is YES.
        ControlledActivityImpl equal = run(AdjustedVsCurrentPmtAmtsEvaluator.class,
                ACCOUNT_DATA + "=" + accountData("100.005"), PAYMENT_AMOUNT + "=100.01");
        assertEquals("YES", equal.getReturnCode());
        assertEquals("100.01", equal.getVariables().get(PAYMENT_AMOUNT));

        // 120.50 exceeds 80.25, so the evaluator answers NO and lowers the payment variable to the
        // adjusted due amount.
        ControlledActivityImpl over = run(AdjustedVsCurrentPmtAmtsEvaluator.class,
                ACCOUNT_DATA + "=" + accountData("80.25"), PAYMENT_AMOUNT + "=120.50");
        assertEquals("NO", over.getReturnCode());
        assertEquals("80.25", over.getVariables().get(PAYMENT_AMOUNT));
    }

    @Test
    public void recalculationIsSkippedWhenNothingIsDue() throws Exception {
        // Only a zero adjusted due skips the recalculation; a single cent due already gives NO.
        assertEquals("YES", run(RecurringRecalcSkipEvaluator.class, ACCOUNT_DATA + "=" + accountData("0.00")).getReturnCode());
        assertEquals("NO", run(RecurringRecalcSkipEvaluator.class, ACCOUNT_DATA + "=" + accountData("0.01")).getReturnCode());
    }

    /** An orphan session's payment record: entered and actuated on the given days of December (null: not actuated). */
    static String paymentRecord(int enteredDay, Integer actuatedDay) throws Exception {
        ProcessedPaymentInformation processed = new ProcessedPaymentInformation();
        // Both dates fall in the same fixed month, so only the day numbers decide the comparison.
        processed.setPaymentEnteredDate(new GregorianCalendar(2026, Calendar.DECEMBER, enteredDay));
        if (actuatedDay != null) {
            processed.setPaymentActuatedDate(new GregorianCalendar(2026, Calendar.DECEMBER, actuatedDay));
        }
        PaymentRecord record = new PaymentRecord();
        record.setProcessedPaymentInformation(processed);
        return "OrphanSessionSubProcess_RecordObj=doc:"
                + Documents.create(PaymentRecord.class.getName(), record, "TEST", null, null).getDocumentId();
    }

    @Test
    public void paymentEnteredOnOrBeforeItsActuatedDateIsActuated() throws Exception {
        // Equal days count as actuated. An entered day after the actuated day does not, and
        // neither does a missing actuated date.
        assertEquals("ActuatedPayment", run(IsPaymentActuatedInSpeedPayEvaluator.class, paymentRecord(10, 10)).getReturnCode());
        assertEquals("NotActuatedPayment", run(IsPaymentActuatedInSpeedPayEvaluator.class, paymentRecord(11, 10)).getReturnCode());
        assertEquals("NotActuatedPayment", run(IsPaymentActuatedInSpeedPayEvaluator.class, paymentRecord(10, null)).getReturnCode());
    }

    /** A payment row (its id is the master request id of the notification steps) processed days from now. */
    static String payment(String schedule, int processDaysFromNow) throws Exception {
        Payment payment = new Payment();
        payment.setAuditFields(new AuditingFields());
        payment.setPaymentStatusCd("Capture_Ready");
        payment.setPaymentScheduleCd(schedule);
        payment.setPaymentMethodCd("CARD");
        payment.setPaymentAmt(10.0);
        // The 24L makes the day-to-milliseconds product a long: 3 days give 259,200,000 ms. As an
        // int product, the value would overflow past about 24 days.
        payment.setPaymentProcDt(new Date(System.currentTimeMillis() + processDaysFromNow * 24L * 60 * 60 * 1000));
        PaymentDao dao = (PaymentDao) ServiceLocator.getInstance().getEJB(PaymentDao.class.getName());
        // The id the DAO returns becomes the text passed after "-m" in the notification tests.
        return String.valueOf(dao.createCompletePayment(payment));
    }

    @Test
    public void notificationTypeFollowsStatusScheduleAndProcessDate() throws Exception {
        // A Scheduled, Capture_Ready payment three days ahead yields SP_UPDATE, both as the return
        // code and as the NotificationType variable. The same kind of payment dated a day in the
        // past yields no return code at all. A Capture_Error status on a one-time payment due
        // today yields CAPTURE_ERROR.
        ControlledActivityImpl update = run(NotificationTypeEvaluator.class, "-m", payment("Scheduled", 3),
                "NotificationSubProcess_PaymentStatus=Capture_Ready");
        assertEquals("SP_UPDATE", update.getReturnCode());
        assertEquals("SP_UPDATE", update.getVariables().get("NotificationType"));
        assertNull(run(NotificationTypeEvaluator.class, "-m", payment("Scheduled", -1),
                "NotificationSubProcess_PaymentStatus=Capture_Ready").getReturnCode());
        assertEquals("CAPTURE_ERROR", run(NotificationTypeEvaluator.class, "-m", payment("OneTime", 0),
                "NotificationSubProcess_PaymentStatus=Capture_Error").getReturnCode());
    }

    @Test
    public void paymentWithoutAConvenienceFeeHasNoTaxableFee() throws Exception {
        // The payment row is created without any convenience fee, so the evaluator has no taxable
        // fee to find.
        assertEquals("NO", run(IsConvFeeTaxableEvaluator.class, "-m", payment("OneTime", 0)).getReturnCode());
    }

    @Test
    public void reportedPaymentWithAnEmailIsNotifiedOnceItsNoteIsPosted() throws Exception {
        // The report request is kept under the generic XmlObject class name and carries only the
        // customer email. Only the note posted flag changes between the two runs.
        String request = "ReportPmtServiceRequest=doc:" + Documents.create(XmlObject.class.getName(), ReportPaymentRequestDocument.Factory.parse(
                "<ReportPaymentRequest xmlns=\"http://www.minozo.com/XMLSchema\"><RAPRequestInfo><RAPTransactionInfo>"
                        + "<CustomerEmailId>john.smith@example.com</CustomerEmailId></RAPTransactionInfo></RAPRequestInfo></ReportPaymentRequest>"),
                "TEST", null, null).getDocumentId();
        // With the same request, TRUE for the posted note gives YES and FALSE gives NO.
        assertEquals("YES", run(ReportPmtNotificationEvaluator.class, request, "notePostedStatus=TRUE").getReturnCode());
        assertEquals("NO", run(ReportPmtNotificationEvaluator.class, request, "notePostedStatus=FALSE").getReturnCode());
    }

    @Test
    public void accountWithAccountDataOfTodayNeedsNoLookupAndGivesItsId() throws Exception {
        // the account data that a successful lookup of the account kept today
        CustomerAccountData data = new CustomerAccountData();
        data.setAuditFields(new AuditingFields());
        data.setAccountLookupId("7601");
        data.setBillingAccountId("3035557601");
        data.setErrorCd("SUCCESS");
        CustomerAccountDataDao dao = (CustomerAccountDataDao) ServiceLocator.getInstance().getEJB(CustomerAccountDataDao.class.getName());
        // The generated key of the stored row is what the evaluator is expected to hand back.
        String id = String.valueOf(dao.createCompleteCustomerAccountData(data).getCustAcctDataId());
        // The BTN matches the stored billing account, so no lookup is needed and the row's id goes
        // into the process variable.
        ControlledActivityImpl known = run(AccountLookUpRequiredEvaluator.class, "CRISAccountLookUpProcess_BTN_CC=3035557601");
        assertEquals("NO", known.getReturnCode());
        assertEquals(id, known.getVariables().get("CRISAccountLookUpProcess_CustomerAcctDataId"));
        // A number one digit off matches no stored data and so needs a lookup.
        assertEquals("YES", run(AccountLookUpRequiredEvaluator.class, "CRISAccountLookUpProcess_BTN_CC=3035557602").getReturnCode());
    }
}
