/*
 * Sends requests through the host's dispatch (EventListener.handleEvent and handlePaymentService)
 * and checks each answer's error code or text, along with the rows and process launches the
 * handlers leave in the database. startHost must run first. It points the epwf.settings property
 * at a private copy of the settings before the application context starts. It merges the reference
 * rows before the cache startup, so that the caches load them. It also attaches a writer to the
 * transaction logger. The settings copy and the captured log are shared by all tests; handledWith
 * lays lines over the copy for one request and then restores it.
 */
package com.minozo.epwf.events.handlers;

import static com.minozo.epwf.events.handlers.AutoPayEventHandlersTest.sample;
import static com.minozo.epwf.events.handlers.AutoPayEventHandlersTest.query;
import static com.minozo.epwf.events.handlers.AutoPayEventHandlersTest.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.minozo.epwf.processor.directpay.DirectPaymentIBMCardAuthorizeProcessor;
import com.minozo.epwf.services.cache.EPWFCacheRegistration;
import com.minozo.epwf.workflow.activities.evaluators.SIAResponeAndRAPServiceEvaluator;
import com.minozo.mdw.common.utilities.ApplicationContext;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerDatabase;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;
import com.minozo.mdw.host.ActivityRun;
import com.minozo.mdw.host.EventListener;

/** The other event handlers and the payment services, each request handed over by the host's dispatch. */
public class EventHandlersTest {

    /**
     * Never cleared, so it accumulates the records of every test in the class; tests look for text
     * of their own, such as a replaced request id or a transaction API name, not for the log's
     * length.
     */
    private static final StringWriter transactionLog = new StringWriter();
    /**
     * Temp copy of the configured settings file; handledWith rewrites it, and dropSettings deletes
     * it after the class.
     */
    private static Path settings;

    /**
     * The steps keep this order: the property is set before onStartup so that the host reads the
     * copy, and every reference row is merged before EPWFCacheRegistration.onStartup so that the
     * caches find them.
     */
    @BeforeClass
    public static void startHost() throws Exception {
        // the settings in a file of this test's own, so that a test can lay a setting over them (handledWith)
        settings = Files.copy(Paths.get(System.getProperty("epwf.settings")), Files.createTempFile("epwf", ".properties"),
                StandardCopyOption.REPLACE_EXISTING);
        System.setProperty("epwf.settings", settings.toString());
        new ApplicationContext().onStartup();
        // MERGE ... KEY updates the row with the same key instead of failing, so startup works
        // against a database that already holds these rows; SYSDATE - 30 makes each row effective
        // from a month back.
        update("MERGE INTO APPLICATION_DEF KEY (APPLICATION_CD) VALUES ('CALLHANDIVR', NULL, NULL, SYSDATE, 'tester',"
                + " 'IVR', 'PAYMENT_SOURCE', SYSDATE - 30, NULL)");
        update("MERGE INTO APPLICATION_DEF KEY (APPLICATION_CD) VALUES ('LATIS', NULL, NULL, SYSDATE, 'tester',"
                + " 'LATIS', 'BILLING', SYSDATE - 30, NULL)");
        update("MERGE INTO INPUT_CHANNEL_DEF (INPUT_CHANNEL_CD, SOURCE_APPLICATION_CD, LAST_MODIFIED_DTTM, LAST_MODIFIED_USER_NM,"
                + " EFFECTIVE_DT) KEY (INPUT_CHANNEL_CD, SOURCE_APPLICATION_CD) VALUES ('IVR', 'CALLHANDIVR', SYSDATE, 'tester', SYSDATE - 30)");
        // One project code for source CALLHANDIVR, channel IVR, billing LATIS, OneTime, USD and
        // CON; the submit samples need this combination to resolve a project.
        update("MERGE INTO PROJECT_CODE_DEF (BILLING_APPLICATION_CD, CURRENCY_CD, CUSTOMER_TYPE_CD, INPUT_CHANNEL_CD, PAYMENT_SCHEDULE_CD,"
                + " SOURCE_APPLICATION_CD, LAST_MODIFIED_DTTM, LAST_MODIFIED_USER_NM, EFFECTIVE_DT, PROJECT_CD, REGION_CD)"
                + " KEY (BILLING_APPLICATION_CD, CURRENCY_CD, CUSTOMER_TYPE_CD, INPUT_CHANNEL_CD, PAYMENT_SCHEDULE_CD, SOURCE_APPLICATION_CD)"
                + " VALUES ('LATIS', 'USD', 'CON', 'IVR', 'OneTime', 'CALLHANDIVR', SYSDATE, 'tester', SYSDATE - 30, 'LATIS_CON_IVR', 'IR')");
        // Payment process rule 1, applied ('Y'), for source CALLHANDIVR on channel IVR.
        update("MERGE INTO PAYMENT_PROCESS_RULE_REF (PAYMENT_PROCESS_RULE_ID, LAST_MODIFIED_DTTM, LAST_MODIFIED_USER_NM, EFFECTIVE_DT,"
                + " INPUT_CHANNEL_CD, INTERFACE_APPLICATION_CD, RULE_APPLIED_IND, RULE_NM, RULE_TXT, SOURCE_APPLICATION_CD)"
                + " KEY (PAYMENT_PROCESS_RULE_ID) VALUES (1, SYSDATE, 'tester', SYSDATE - 30, 'IVR', 'HCDE', 'Y', 'VendorForPayment', 'HCDE',"
                + " 'CALLHANDIVR')");
        update("MERGE INTO PAY_LOC (PAY_LOC_SEQ_ID, ADDR1, CITY, STATE, ZIP, NAME) KEY (PAY_LOC_SEQ_ID)"
                + " VALUES (1, '100 Main St', 'DENVER', 'CO', '80202', 'Main Street Pharmacy')");
        // Attached before the cache startup, so that records the transaction log writes from then
        // on reach transactionLog.
        Logger.getLogger(com.minozo.common.logger.JSONLoggerUtil.class).addAppender(new WriterAppender(new SimpleLayout(), transactionLog));
        // the program's cache startup class: the reference rows above, and the transaction log's pool
        new EPWFCacheRegistration().onStartup();
    }

    /**
     * Only the temp copy is removed; the epwf.settings property still names it after the class
     * ends.
     */
    @AfterClass
    public static void dropSettings() throws Exception {
        Files.delete(settings);
    }

    /**
     * The first query expects exactly one Session_Initiated payment for 3035551234; the other
     * submits go through submit(), which swaps in account 3035551499, so they do not add to this
     * count.
     */
    @Test
    public void submitPaymentRecordsThePaymentAndStartsItsSession() throws Exception {
        String answer = EventListener.handleEvent(sample("submit-payment.xml"));

        List<String> ids = query("SELECT PAYMENT_ID FROM PAYMENT WHERE BILLING_APPLICATION_ACCNT_ID = ? AND PAYMENT_STATUS_CD = ?",
                "3035551234", "Session_Initiated");
        assertEquals(1, ids.size());
        assertTrue(query("SELECT MASTER_REQUEST_ID FROM HOST_PROCESS_LAUNCH WHERE PROCESS_NAME = ?",
                "InitiatePaymentSessionService").containsAll(ids));
        // the session service is a process of the workflow designer, which is not run here
        assertEquals("10002", errorCode(answer));
        // The same sample without its BillingAcctId element must be refused with error code 10030.
        assertEquals("10030", errorCode(EventListener.handleEvent(sample("submit-payment.xml")
                .replace("<BillingAcctId>3035551234</BillingAcctId>", ""))));
    }

    @Test
    public void paymentLocationsAnswerTheLocationsOfAZipCode() throws Exception {
        String answer = EventListener.handleEvent(sample("payment-locations.xml"));
        assertTrue(answer, answer.contains("TransactionStatus>S<") && answer.contains("Main Street Pharmacy"));
        // Dropping the Zip element turns the success answer into error code 10003.
        assertEquals("10003", errorCode(EventListener.handleEvent(sample("payment-locations.xml").replace("<Zip>80202</Zip>", ""))));
    }

    @Test
    public void aTotalAmountSearchBetweenMinusOneAndZeroIsNegative() {
        // -0.75 is above -1 and below 0, and still has to count as negative.
        assertTrue(EPWFPaymentHistoryEventHandler.isTotalAmountNegative("-0.75"));
    }

    @Test
    public void ensVoidAndDeleteGoThroughTheProcessorsServiceAndARefundNeedsItsOriginal() throws Exception {
        String voided = EventListener.handleEvent(sample("ens-void.xml"));
        assertTrue(voided, voided.contains("VoidPaymentResult>0<") && voided.contains("ReferenceId>778899<"));
        String deleted = EventListener.handleEvent(sample("ens-delete.xml"));
        assertTrue(deleted, deleted.contains("DeletePaymentResult>0<") && deleted.contains("ReferenceId>778800<"));
        String refunded = EventListener.handleEvent(sample("ens-refund.xml"));
        // The refund sample, unlike void and delete, is answered with result -1 and response code
        // 10003.
        assertTrue(refunded, refunded.contains("RefundPaymentResult>-1<") && refunded.contains("ResponseCode>10003<"));
    }

    @Test
    public void requestsFromAnUnknownSourceSystemAreRefused() throws Exception {
        // Each request carries only a header whose MessageSrcSystem is NOPE, and all seven of
        // these roots answer with the same code, 90000.
        for (String root : new String[] { "PaymentAdjustmentHistoryRequest", "PaymentHistoryRequest", "RefundPaymentRequest",
                "SubmitPaymentRequest", "UpdatePaymentRequest", "MultiPaymentSubmitRequest", "MultiPmtSessionCompletionRequest" }) {
            assertEquals(root, "90000", errorCode(EventListener.handleEvent(unknownSource(root))));
        }
        // These three roots answer an unknown source with codes of their own, so they are checked
        // one by one.
        assertEquals("709", errorCode(EventListener.handleEvent(unknownSource("ReportPaymentRequest"))));
        assertEquals("10013", errorCode(EventListener.handleEvent(unknownSource("WalletMgmtSvcRequest"))));
        assertEquals("10000", errorCode(EventListener.handleEvent(unknownSource("AcctLookupRequest"))));
    }

    @Test
    public void reportPaymentOfEachServiceNameLaunchesItsProcessWhoseFirstStepRoutesIt() throws Exception {
        // Each pair is a RequestType and the return code the evaluator must give for its launched
        // request; GetRapHistoryByBTN expects null.
        String[][] routes = { { "GetRapHistoryByBTN", null }, { "PostNoteEmail", "POST_NOTE_EMAIL" },
                { "isAccountEligible", "IS_ACCNT_ELIGIBLE" }, { "validatePaymentDate", "VALIDATE_PMT_DATE" } };
        for (String[] route : routes) {
            String answer = EventListener.handleEvent("<ReportPaymentRequest xmlns=\"http://www.minozo.com/XMLSchema\"><EPWFHeaderInfo>"
                    + "<RequestId>R1</RequestId></EPWFHeaderInfo><RAPRequestInfo><RAPTransactionInfo><BillingAccountDetails>"
                    + "<BillingAccountNumber><NPA>303</NPA><NXX>555</NXX><LineNumber>1234</LineNumber></BillingAccountNumber>"
                    + "<CustomerCode>567</CustomerCode></BillingAccountDetails><PaymentAmt>42.10</PaymentAmt><CheckNumber>1001</CheckNumber>"
                    + "</RAPTransactionInfo></RAPRequestInfo><RequestType>" + route[0] + "</RequestType></ReportPaymentRequest>");
            assertTrue(answer, !answer.contains("ErrorCode"));
            // ORDER BY LAUNCH_ID DESC with get(0) takes the newest launch, which is the one this
            // iteration's request just made; the stored variables have their "DOCUMENT:" prefix
            // rewritten to "doc:" before they are passed on.
            String request = query("SELECT VARIABLES FROM HOST_PROCESS_LAUNCH WHERE PROCESS_NAME = ? ORDER BY LAUNCH_ID DESC",
                    "ReportPaymentServiceProcess").get(0).trim().replace("DOCUMENT:", "doc:");
            // Runs SIAResponeAndRAPServiceEvaluator with the launch's variables as argument 0 and
            // compares its return code with the route's expected code.
            assertEquals(route[0], route[1], new ActivityRun(SIAResponeAndRAPServiceEvaluator.class.getName())
                    .arguments(new String[] { request }, 0).run().getReturnCode());
        }
    }

    @Test
    public void paymentServicesGoToTheHandlerOfTheirPattern() throws Exception {
        assertEquals("10013", errorCode(EventListener.handlePaymentService(unknownSource("WalletMgmtSvcRequest"))));
        // A balance request comes back as plain text starting "ReturnCode: 10000", not as XML with
        // an ErrorCode element.
        assertTrue(EventListener.handlePaymentService(unknownSource("BalanceRequest")).startsWith("ReturnCode: 10000"));
    }

    @Test
    public void directPaymentIsAuthorizedAtTheIbmPaymentService() throws Exception {
        // The listener is started only around the direct payment calls and stopped in finally, so
        // later tests do not run with it active.
        EventListener listener = EventListener.start();
        try {
            String answer = EventListener.handlePaymentService(sample("direct-payment.xml"));
            assertTrue(answer, answer.contains("TransactionStatus>S<") && answer.contains("MaskedPaymentAcctId>************1111<"));
            // Exactly one Approved payment for 3035554321 joined to a service message whose
            // response code is '0'; each direct payment test uses its own account, so these rows
            // do not mix.
            assertEquals(1, query("SELECT 1 FROM PAYMENT P JOIN PAYMENT_SERVICE_MESSAGE M ON M.PAYMENT_ID = P.PAYMENT_ID"
                    + " WHERE P.BILLING_APPLICATION_ACCNT_ID = ? AND P.PAYMENT_STATUS_CD = 'Approved' AND M.SERVICE_RESPONSE_CD = '0'",
                    "3035554321").size());
            // TotalTaxAmt is optional: without it the tax counts as 0
            answer = EventListener.handlePaymentService(sample("direct-payment.xml").replace("3035554321", "3035554323")
                    .replace("<TotalTaxAmt Currency=\"USD\">0</TotalTaxAmt>", ""));
            assertTrue(answer, answer.contains("TransactionStatus>S<"));
        } finally {
            listener.stop();
        }
    }

    @Test
    public void theIbmCardAuthorizeRequestCarriesThePayersFirstAndLastName() throws Exception {
        // Collects what DirectPaymentIBMCardAuthorizeProcessor logs; the appender is removed in
        // finally so that other tests do not write into it.
        StringWriter sent = new StringWriter();
        WriterAppender appender = new WriterAppender(new SimpleLayout(), sent);
        Logger.getLogger(DirectPaymentIBMCardAuthorizeProcessor.class).addAppender(appender);
        EventListener listener = EventListener.start();
        try {
            EventListener.handlePaymentService(sample("direct-payment.xml").replace("3035554321", "3035554322"));
        } finally {
            listener.stop();
            Logger.getLogger(DirectPaymentIBMCardAuthorizeProcessor.class).removeAppender(appender);
        }
        // Checked after the listener stops, against everything the processor's logger wrote during
        // the call.
        assertTrue(sent.toString(), sent.toString().contains("FNM>Pat<") && sent.toString().contains("LNM>Payer<"));
    }

    @Test
    public void authorizeNamingAPaymentIsAnsweredByThatPaymentsStatus() throws Exception {
        // Creates the payment for 3035551499 that the authorize requests below name by its id.
        EventListener.handleEvent(submit("InitiateSession", ""));
        String paymentId = query("SELECT PAYMENT_ID FROM PAYMENT WHERE BILLING_APPLICATION_ACCNT_ID = ?", "3035551499").get(0);
        String named = "<PaymentId>" + paymentId + "</PaymentId>";

        String answer = EventListener.handleEvent(submit("AuthorizePayment", named));
        assertTrue(answer, answer.contains("TransactionStatus>S<") && answer.contains("PaymentId>" + paymentId + "<"));
        // Moving the payment to Session_Error must turn the same authorize request into the
        // "PaymentId is invalid" answer.
        update("UPDATE PAYMENT SET PAYMENT_STATUS_CD = 'Session_Error' WHERE PAYMENT_ID = " + paymentId);
        answer = EventListener.handleEvent(submit("AuthorizePayment", named));
        assertTrue(answer, answer.contains("PaymentId is invalid"));
        // without the status lists in the settings the payment's status isn't checked
        answer = handledWith("EPWF.SpeedpayAdapters/PaymentErrorStatus=\nEPWF.SpeedpayAdapters/PaymentInPrgStatus=",
                submit("AuthorizePayment", named));
        // With both status lists emptied through handledWith, the Session_Error payment is
        // authorized again.
        assertTrue(answer, answer.contains("TransactionStatus>S<") && answer.contains("PaymentId>" + paymentId + "<"));
    }

    @Test
    public void ensPaymentHistoryKeepsTheLocalPaymentsWhenTheEnsCallFails() throws Exception {
        // Payment 9801 is inserted directly with today's process date, so it exists only locally
        // and not at ENS.
        update("INSERT INTO PAYMENT (PAYMENT_ID, LAST_MODIFIED_DTTM, LAST_MODIFIED_USER_NM, CREATED_DTTM, CREATED_USER_NM,"
                + " BILLING_APPLICATION_ACCNT_ID, PAYMENT_AMT, PAYMENT_STATUS_CD, TRANSACTION_TYPE_CD, PAYMENT_SCHEDULE_CD, PAYMENT_PROCESS_DT)"
                + " VALUES (9801, SYSDATE, 'tester', SYSDATE, 'tester', '303555987', 25, 'Approved', 'Payment', 'OneTime', SYSDATE)");
        // Used for both the start and end dates, so the one-day search window covers the SYSDATE
        // of the insert.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String request = "<PaymentHistoryRequest xmlns=\"http://www.minozo.com/XMLSchema\"><EPWFHeaderInfo><RequestId>R1</RequestId>"
                + "<MessageSrcSystem>CALLHANDIVR</MessageSrcSystem></EPWFHeaderInfo><SearchParam><Param><ParamName>BillingAcctId</ParamName>"
                + "<ParamValue>303555987</ParamValue></Param></SearchParam><EndPaymentHistoryDate>" + today + "</EndPaymentHistoryDate>"
                + "<PaymentHistoryStatus>All</PaymentHistoryStatus><SearchType>BillingAcctId</SearchType><StartPaymentHistoryDate>"
                + today + "</StartPaymentHistoryDate><TransactionHistoryType>All</TransactionHistoryType>"
                + "<PaymentScheduleHistoryType>All</PaymentScheduleHistoryType></PaymentHistoryRequest>";
        // an ENS endpoint that is no address: the ENS call fails
        String answer = handledWith("ENSWebService/ens.PAYMENT_WSDL=", request);
        assertTrue(answer, answer.contains("TransactionStatus>S<") && answer.contains("PaymentId>9801<"));
    }

    @Test
    public void aHandledRequestAndItsAnswerAreWrittenToTheTransactionLog() throws Exception {
        // The request id is changed to REQ-914 so that the records found belong to this call and
        // not to the other submits.
        EventListener.handleEvent(submit("InitiateSession", "").replace("REQ-3001", "REQ-914"));
        String records = logged("RESPONSE");
        assertTrue(records, records.contains("\"transactionType\":\"REQUEST\",\"transactionApi\":\"SUBMIT_PAYMENT\"")
                && records.contains("\"transactionType\":\"RESPONSE\"") && records.contains("REQ-914"));
    }

    @Test
    public void anAccountLookupLeavesItsRequestAndAnswerInTheTransactionLog() throws Exception {
        EventListener.handleEvent(sample("account-lookup.xml"));
        // Waits for the ACCT_LOOKUP response record, which is written after the request record.
        String records = logged("\"transactionType\":\"RESPONSE\",\"transactionApi\":\"ACCT_LOOKUP\"");
        assertTrue(records, records.contains("\"identifierValue\":\"3035551234\",\"transactionType\":\"REQUEST\",\"transactionApi\":\"ACCT_LOOKUP\"")
                && records.contains("\"transactionType\":\"RESPONSE\",\"transactionApi\":\"ACCT_LOOKUP\""));
        // The lookup also launches LATISAccountLookupProcess; any launch of that name satisfies
        // the check.
        assertTrue(query("SELECT 1 FROM HOST_PROCESS_LAUNCH WHERE PROCESS_NAME = ?", "LATISAccountLookupProcess").size() > 0);
    }

    /** The transaction log once it holds the text (its records are written on the logger's pool), 5 s at the most. */
    private static String logged(String text) throws InterruptedException {
        // Checks up to 50 times, 100 ms apart (about 5 s). If the text never appears, the log is
        // returned anyway, and the caller's assertion fails with the whole log as its message.
        for (int i = 0; i < 50 && !transactionLog.toString().contains(text); i++) {
            Thread.sleep(100);
        }
        return transactionLog.toString();
    }

    /** The answer to the request with the setting lines laid over the test's settings, which are read again after. */
    private static String handledWith(String settingLines, String request) throws Exception {
        // The copy's bytes are read before the append, so that finally can restore them exactly.
        byte[] own = Files.readAllBytes(settings);
        // The property manager instance has to be a PropertyManagerDatabase, because refresh is
        // called on that type; any other type fails the cast.
        PropertyManagerDatabase store = (PropertyManagerDatabase) PropertyManagerImpl.getInstance();
        // The leading newline keeps the first appended line separate, even if the copy does not
        // end with a line break.
        Files.write(settings, ("\n" + settingLines + "\n").getBytes("UTF-8"), StandardOpenOption.APPEND);
        store.refresh();
        try {
            return EventListener.handleEvent(request);
        } finally {
            // The copy is restored and the settings are read again even when handling throws, so
            // later tests see the original settings.
            Files.write(settings, own);
            store.refresh();
        }
    }

    private static String unknownSource(String root) {
        // Only RequestId and MessageSrcSystem NOPE are present; the body is empty, so the check on
        // the source comes before any body check.
        return "<" + root + " xmlns=\"http://www.minozo.com/XMLSchema\"><EPWFHeaderInfo><RequestId>R1</RequestId>"
                + "<MessageSrcSystem>NOPE</MessageSrcSystem></EPWFHeaderInfo></" + root + ">";
    }

    private static String errorCode(String answer) {
        // Matches both <ErrorCode> and a prefixed element; for "<ErrorCode>10002</ErrorCode>" it
        // returns "10002", and only the first match counts. With no match, the assertion fails and
        // shows the answer.
        Matcher m = Pattern.compile("ErrorCode>(\\d+)<").matcher(answer);
        assertTrue(answer, m.find());
        return m.group(1);
    }

    private static String submit(String action, String paymentId) throws Exception {
        // The action replaces InitiateSession and the account becomes 3035551499. The paymentId
        // text, either empty or a PaymentId element, is inserted right after </PaymentMethodCode>.
        return sample("submit-payment.xml").replace("InitiateSession", action).replace("3035551234", "3035551499")
                .replace("</PaymentMethodCode>", "</PaymentMethodCode>" + paymentId);
    }
}
