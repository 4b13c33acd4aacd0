package com.minozo.epwf.events.handlers;

import static com.minozo.epwf.events.handlers.AutoPayEventHandlersTest.query;
import static com.minozo.epwf.events.handlers.AutoPayEventHandlersTest.sample;
import static com.minozo.epwf.events.handlers.AutoPayEventHandlersTest.update;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.BeforeClass;
import org.junit.Test;

import com.minozo.epwf.services.cache.EPWFCacheRegistration;
import com.minozo.mdw.common.utilities.ApplicationContext;
import com.minozo.mdw.host.EventListener;

/** Submit payment naming an earlier payment by its PaymentId, and the transaction log's records of the requests. */
public class SubmitPaymentNamedPaymentTest {

    private static final StringWriter transactionLog = new StringWriter();

    @BeforeClass
    public static void startHost() throws Exception {
        new ApplicationContext().onStartup();
        update("MERGE INTO APPLICATION_DEF KEY (APPLICATION_CD) VALUES ('CALLHANDIVR', NULL, NULL, SYSDATE, 'tester',"
                + " 'IVR', 'PAYMENT_SOURCE', SYSDATE - 30, NULL)");
        update("MERGE INTO INPUT_CHANNEL_DEF (INPUT_CHANNEL_CD, SOURCE_APPLICATION_CD, LAST_MODIFIED_DTTM, LAST_MODIFIED_USER_NM,"
                + " EFFECTIVE_DT) KEY (INPUT_CHANNEL_CD, SOURCE_APPLICATION_CD) VALUES ('IVR', 'CALLHANDIVR', SYSDATE, 'tester', SYSDATE - 30)");
        update("MERGE INTO PROJECT_CODE_DEF (BILLING_APPLICATION_CD, CURRENCY_CD, CUSTOMER_TYPE_CD, INPUT_CHANNEL_CD, PAYMENT_SCHEDULE_CD,"
                + " SOURCE_APPLICATION_CD, LAST_MODIFIED_DTTM, LAST_MODIFIED_USER_NM, EFFECTIVE_DT, PROJECT_CD, REGION_CD)"
                + " KEY (BILLING_APPLICATION_CD, CURRENCY_CD, CUSTOMER_TYPE_CD, INPUT_CHANNEL_CD, PAYMENT_SCHEDULE_CD, SOURCE_APPLICATION_CD)"
                + " VALUES ('LATIS', 'USD', 'CON', 'IVR', 'OneTime', 'CALLHANDIVR', SYSDATE, 'tester', SYSDATE - 30, 'LATIS_CON_IVR', 'IR')");
        update("MERGE INTO PAYMENT_PROCESS_RULE_REF (PAYMENT_PROCESS_RULE_ID, LAST_MODIFIED_DTTM, LAST_MODIFIED_USER_NM, EFFECTIVE_DT,"
                + " INPUT_CHANNEL_CD, INTERFACE_APPLICATION_CD, RULE_APPLIED_IND, RULE_NM, RULE_TXT, SOURCE_APPLICATION_CD)"
                + " KEY (PAYMENT_PROCESS_RULE_ID) VALUES (1, SYSDATE, 'tester', SYSDATE - 30, 'IVR', 'HCDE', 'Y', 'VendorForPayment', 'HCDE',"
                + " 'CALLHANDIVR')");
        Logger.getLogger(com.minozo.common.logger.JSONLoggerUtil.class).addAppender(new WriterAppender(new SimpleLayout(), transactionLog));
        // the program's cache startup class: the reference rows above, and the transaction log's pool
        new EPWFCacheRegistration().onStartup();
    }

    @Test
    public void authorizeNamingAPaymentIsAnsweredByThatPaymentsStatus() throws Exception {
        EventListener.handleEvent(submit("InitiateSession", ""));
        String paymentId = query("SELECT PAYMENT_ID FROM PAYMENT WHERE BILLING_APPLICATION_ACCNT_ID = ?", "3035551499").get(0);
        String named = "<PaymentId>" + paymentId + "</PaymentId>";

        String answer = EventListener.handleEvent(submit("AuthorizePayment", named));
        assertTrue(answer, answer.contains("TransactionStatus>S<") && answer.contains("PaymentId>" + paymentId + "<"));
        update("UPDATE PAYMENT SET PAYMENT_STATUS_CD = 'Session_Error' WHERE PAYMENT_ID = " + paymentId);
        answer = EventListener.handleEvent(submit("AuthorizePayment", named));
        assertTrue(answer, answer.contains("PaymentId is invalid"));
    }

    @Test
    public void aHandledRequestAndItsAnswerAreWrittenToTheTransactionLog() throws Exception {
        EventListener.handleEvent(sample("submit-payment.xml").replace("REQ-3001", "REQ-914"));
        for (int i = 0; i < 50 && !transactionLog.toString().contains("RESPONSE"); i++) {
            Thread.sleep(100);
        }
        String records = transactionLog.toString();
        assertTrue(records, records.contains("\"transactionType\":\"REQUEST\",\"transactionApi\":\"SUBMIT_PAYMENT\"")
                && records.contains("\"transactionType\":\"RESPONSE\"") && records.contains("REQ-914"));
    }

    private static String submit(String action, String paymentId) throws Exception {
        return sample("submit-payment.xml").replace("InitiateSession", action).replace("3035551234", "3035551499")
                .replace("</PaymentMethodCode>", "</PaymentMethodCode>" + paymentId);
    }
}
