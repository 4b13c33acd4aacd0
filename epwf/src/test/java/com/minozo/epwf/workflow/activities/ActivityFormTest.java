/*
 * Runs workflow activities against the database and checks the rows, variables and process
 * launches they leave. Most tests go through run, which builds an ActivityRun from the class name
 * and the given arguments and returns the finished activity so that its variables can be read. Two
 * tests go through activityForm, which calls the launcher's one-shot activity form and returns
 * what it printed. Tests insert the rows they need with update and read results with count, while
 * payment 2001 and the notification rule, inserted once before all tests, are shared.
 */
package com.minozo.epwf.workflow.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;

import org.apache.xmlbeans.XmlObject;
import org.junit.BeforeClass;
import org.junit.Test;

import com.minozo.epwf.workflow.activities.adaptors.ws.IBMCardACHAuthorizationWSAdapter;
import com.minozo.epwf.workflow.activities.evaluators.IsNotificationRequiredEvaluator;
import com.minozo.epwf.workflow.activities.general.IssueDeEnrolmentOrder;
import com.minozo.epwf.workflow.activities.general.KiranTestActivity;
import com.minozo.epwf.workflow.activities.general.SendEmailtoSAP;
import com.minozo.epwf.workflow.activities.general.UpdateEnrollmentRequestRecordFromOESActivity;
import com.minozo.epwf.workflow.activities.general.authorizePayment.MultiAuthorizationProcessController;
import com.minozo.epwf.workflow.activities.general.updatepayment.UpdatePaymentRecordForUpdatePayment;
import com.minozo.mdw.common.utilities.ApplicationContext;
import com.minozo.mdw.host.ActivityRun;
import com.minozo.mdw.host.Documents;
import com.minozo.mdw.host.HostRecords;
import com.minozo.mdw.host.Launcher;
import com.minozo.mdw.model.StringDocument;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

/** Activities run as the engine ran them: in the started host, in one transaction, with beans injected and objects as variables. */
public class ActivityFormTest {

    @BeforeClass
    public static void rows() throws Exception {
        // Payment 2001, pending, from source CALLHANDIVR over the IVR channel; several tests refer
        // to it by id.
        update("INSERT INTO PAYMENT (PAYMENT_ID, LAST_MODIFIED_DTTM, LAST_MODIFIED_USER_NM, PAYMENT_STATUS_CD, SOURCE_APPLICATION_CD,"
                + " INPUT_CHANNEL_CD, VENDOR_CD, BILLING_APPLICATION_ACCNT_ID, BILLING_APPLICATION_CD, DESTINATION_APPLICATION_CD,"
                + " WALLET_REFERENCE_VAL, PMT_INSTRUMENT_REFERENCE_VAL, PAYMENT_AMT, CONVENIENCE_FEE_AMT, TOTAL_TAX_AMT, PAYMENT_PROCESS_DT)"
                + " VALUES (2001, SYSDATE, 'DEV', 'Pending', 'CALLHANDIVR', 'IVR', 'RPS', '3035550000', 'LATIS', 'LATIS', 'W1', 'I1', 50, 0, 0, SYSDATE)");
        // A NOTIFICATION rule in force since 30 days ago for that source and channel, with rule
        // text Y, which the evaluator test reads.
        update("INSERT INTO PAYMENT_PROCESS_RULE_REF (PAYMENT_PROCESS_RULE_ID, LAST_MODIFIED_DTTM, LAST_MODIFIED_USER_NM, EFFECTIVE_DT,"
                + " INPUT_CHANNEL_CD, INTERFACE_APPLICATION_CD, RULE_APPLIED_IND, RULE_NM, RULE_TXT, SOURCE_APPLICATION_CD)"
                + " VALUES (1, SYSDATE, 'DEV', SYSDATE - 30, 'IVR', 'NTFWF', 'Y', 'NOTIFICATION', 'Y', 'CALLHANDIVR')");
    }

    private static ControlledActivityImpl run(Class<?> activity, String... args) throws Exception {
        // Arguments are read from index 0, in the same -m, -a and name=value forms that the
        // one-shot form takes.
        return new ActivityRun(activity.getName()).arguments(args, 0).run();
    }

    /** The one-shot form `activity`, its printed lines returned. */
    private static String activityForm(Class<?> activity, String... args) throws Exception {
        // The launcher expects the word activity and the class name ahead of the activity's own
        // arguments, so two slots come before the copied arguments.
        String[] form = new String[args.length + 2];
        form[0] = "activity";
        form[1] = activity.getName();
        System.arraycopy(args, 0, form, 2, args.length);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Output is captured with auto-flush as UTF-8 and then decoded with the same charset.
        Launcher.activity(form, new PrintStream(out, true, "UTF-8"));
        return out.toString("UTF-8");
    }

    @Test
    public void evaluatorReadsItsRuleFromTheCachesOfTheStartedHost() throws Exception {
        // Payment 2001 matches the rule inserted before the tests, so the evaluator answers YES.
        assertTrue(activityForm(IsNotificationRequiredEvaluator.class, "-m", "2001").startsWith("returnCode=YES"));
    }

    @Test
    public void ibmAdaptorIsApprovedByTheStandInThatTheFormServes() throws Exception {
        // Endpoint, HTTP method, and connect and read timeouts go in as -a attributes; the printed
        // output must hold an approved authorization response.
        String printed = activityForm(IBMCardACHAuthorizationWSAdapter.class, "-m", "2001", "-a", "EndpointUri=https://localhost:18443",
                "-a", "HttpMethod=POST", "-a", "CONNECT_TIMEOUT=5000", "-a", "READ_TIMEOUT=10000");
        assertTrue(printed, printed.contains("AuthorizePaymentResponse>Approved<"));
    }

    @Test
    public void refundMailReadsThePaymentsAllocationsAndLaunchesTheMailProcess() throws Exception {
        // Payment 2002, approved and associated with payment 2001, with one CRIS posting
        // allocation of 50.
        update("INSERT INTO PAYMENT (PAYMENT_ID, LAST_MODIFIED_DTTM, LAST_MODIFIED_USER_NM, PAYMENT_STATUS_CD, ASSOCIATED_PAYMENT_ID,"
                + " BILLING_APPLICATION_ACCNT_ID, PAYMENT_AMT) VALUES (2002, SYSDATE, 'DEV', 'Approved', 2001, '3035550000', 50)");
        update("INSERT INTO POST_ALLC (POST_ALLC_ID, LAST_MODIFIED_DTTM, LAST_MODIFIED_USER_NM, BILL_APPL_ACCT_ID, BILL_APPL_CD, TOT_AMT,"
                + " PAYMENT_ID) VALUES (1, SYSDATE, 'DEV', '3035550000', 'CRIS', 50, 2002)");
        ControlledActivityImpl mail = run(SendEmailtoSAP.class, "-m", "2002");
        assertEquals("Settlement_Completed", mail.getVariables().get("PaymentStatusForPostingNotesAndNotifications"));
        // The launched mail process carries the CRIS allocation amount, formatted as 50.0 inside a
        // table cell of its variables.
        assertEquals(1, count("SELECT COUNT(*) FROM HOST_PROCESS_LAUNCH WHERE VARIABLES LIKE '%PAYMENT_AMT_CRIS</td><td>50.0%'"));
    }

    @Test
    public void updateOfAScheduledPaymentsAmountKeepsTheOldAmountAsAnActivity() throws Exception {
        // Moves the amount from 50 to 75 with user agent7.
        ControlledActivityImpl updated = updateScheduledPayment(2003, "<UpdatePaymentAmt>75.00</UpdatePaymentAmt><UserId>agent7</UserId>");
        assertEquals("true", updated.getVariables().get("IsAmountUpdated"));
        assertEquals(1, count("SELECT COUNT(*) FROM PAYMENT WHERE PAYMENT_ID = 2003 AND PAYMENT_AMT = 75 AND LAST_MODIFIED_USER_NM = 'agent7'"));
        // The payment takes the new amount and user, while a PAYMENT_ACTIVITY row keeps the old 50
        // with reason Amount.
        assertEquals(1, count("SELECT COUNT(*) FROM PAYMENT_ACTIVITY WHERE PAYMENT_ID = 2003 AND PAYMENT_AMT = 50 AND CREATE_REASON_CD = 'Amount'"));
    }

    @Test
    public void updateWithoutAUserIdStillTakesTheNewAmount() throws Exception {
        updateScheduledPayment(2004, "<UpdatePaymentAmt>80.00</UpdatePaymentAmt>");
        // Without a UserId the amount still changes, and the last modified user stays DEV, as
        // inserted.
        assertEquals(1, count("SELECT COUNT(*) FROM PAYMENT WHERE PAYMENT_ID = 2004 AND PAYMENT_AMT = 80 AND LAST_MODIFIED_USER_NM = 'DEV'"));
    }

    /** A scheduled payment of 50, updated by a request of the given amount and user elements. */
    private ControlledActivityImpl updateScheduledPayment(int paymentId, String amountAndUser) throws Exception {
        // Each caller passes its own id, so the scheduled payment of 50 inserted here does not
        // meet another test's row.
        update("INSERT INTO PAYMENT (PAYMENT_ID, LAST_MODIFIED_DTTM, LAST_MODIFIED_USER_NM, PAYMENT_STATUS_CD, PAYMENT_AMT,"
                + " CONVENIENCE_FEE_AMT, TOTAL_TAX_AMT, PAYMENT_PROCESS_DT) VALUES (" + paymentId + ", SYSDATE, 'DEV', 'Scheduled', 50, 0, 0, SYSDATE)");
        // The request XML is stored as a document and passed as doc: followed by its id.
        String request = "doc:" + Documents.create(XmlObject.class.getName(), XmlObject.Factory.parse("<UpdatePaymentRequest"
                + " xmlns=\"http://www.minozo.com/XMLSchema\"><EPWFHeaderInfo><MessageSrcSystem>IVR</MessageSrcSystem></EPWFHeaderInfo>"
                + "<PaymentId>" + paymentId + "</PaymentId><UpdatePaymentRequestType>UpdateScheduledPayment</UpdatePaymentRequestType>"
                + amountAndUser + "</UpdatePaymentRequest>"), "TEST", null, null).getDocumentId();
        // The request is bound to the UpdatePaymentService_UpdatePaymentReq variable.
        return run(UpdatePaymentRecordForUpdatePayment.class, "UpdatePaymentService_UpdatePaymentReq=" + request);
    }

    @Test
    public void deEnrolmentOrderTakesTheEnrollmentGivenById() throws Exception {
        // Enrollment 501 asks to unenroll a CRIS account.
        update("INSERT INTO ENROLLMENT_REQUEST (ENROLLMENT_REQUEST_ID, LAST_MODIFIED_DTTM, LAST_MODIFIED_USER_NM, BILLING_APPLICATION_ACCNT_ID,"
                + " BILLING_APPLICATION_CD, INPUT_CHANNEL_CD, RECORD_STATUS_CD, SERVICE_ACTION_CD, SOURCE_APPLICATION_CD, RETRY_COUNT)"
                + " VALUES (501, SYSDATE, 'DEV', '3035550000', 'CRIS', 'IVR', 'Pending', 'UnEnroll', 'CALLHANDIVR', 0)");
        // A loaded staging vendor transaction 601 for payment 2001; the activity runs with 601 as
        // its master request id.
        update("INSERT INTO STAGE_VENDOR_TRANS (STAGE_VENDOR_TRAN_ID, LAST_MODIFIED_DTTM, LAST_MODIFIED_USER_NM, BATCH_TRANSACTION_ID,"
                + " RECORD_STATUS_CD, ORIGINAL_PAYMENT_ID) VALUES (601, SYSDATE, 'DEV', 1, 'Loaded', 2001)");
        // The name:Type=value form gives the variable as an EnrollmentRequest with id 501, the
        // enrollment the launched process must be started for.
        run(IssueDeEnrolmentOrder.class, "-m", "601", "NachaComplianceProcess_ERRecordObj:EnrollmentRequest=501");
        // The launch must be of CRISAutoPayEnrollmentProcess, with the enrollment id as its master
        // request id.
        assertEquals(1, count("SELECT COUNT(*) FROM HOST_PROCESS_LAUNCH WHERE PROCESS_NAME = 'CRISAutoPayEnrollmentProcess'"
                + " AND MASTER_REQUEST_ID = '501'"));
    }

    @Test
    public void oesAnswerThatAnEarlierRunKeptIsReadAsItsText() throws Exception {
        update("INSERT INTO ENROLLMENT_REQUEST (ENROLLMENT_REQUEST_ID, LAST_MODIFIED_DTTM, LAST_MODIFIED_USER_NM, BILLING_APPLICATION_ACCNT_ID,"
                + " BILLING_APPLICATION_CD, INPUT_CHANNEL_CD, RECORD_STATUS_CD, SERVICE_ACTION_CD, SOURCE_APPLICATION_CD, RETRY_COUNT)"
                + " VALUES (502, SYSDATE, 'DEV', '3035550000', 'LATIS', 'IVR', 'Pending', 'Enroll', 'CALLHANDIVR', 0)");
        // in the host's records alone, as the OES adaptor's run keeps it: a String document that holds XML
        Long answer = HostRecords.saveDocument(StringDocument.class.getName(), "<xs:WalletInfoResponse xmlns:xs=\"http://www.minozo.com/XMLSchema\">"
                + "<xs:MessageStatus><xs:ErrorStatus>OK</xs:ErrorStatus></xs:MessageStatus></xs:WalletInfoResponse>", "PROCESS_INSTANCE", null, "502");
        run(UpdateEnrollmentRequestRecordFromOESActivity.class, "-m", "502", "LATISAutoPaySubProcess_OESResponse=doc:" + answer);
        // Reading the stored answer as text must let the activity mark enrollment 502 as
        // Processed.
        assertEquals(1, count("SELECT COUNT(*) FROM ENROLLMENT_REQUEST WHERE ENROLLMENT_REQUEST_ID = 502 AND RECORD_STATUS_CD = 'Processed'"));
    }

    @Test
    public void multiAuthorizationLaunchesOneAuthorizationAPaymentOfTheList() throws Exception {
        // The name:String[]=value form passes the comma-separated list as a string array; each of
        // its two ids must get its own launch of AuthorizePaymentSubProcess, with that id as the
        // master request id.
        run(MultiAuthorizationProcessController.class, "-m", "77", "MultiAuthorizationProcess_PaymentIdsList:String[]=1001,1003");
        assertEquals(2, count("SELECT COUNT(*) FROM HOST_PROCESS_LAUNCH WHERE PROCESS_NAME = 'AuthorizePaymentSubProcess'"
                + " AND MASTER_REQUEST_ID IN ('1001', '1003')"));
    }

    @Test
    public void beanReachesTheDaoInjectedIntoIt() throws Exception {
        // An EPWF_TEMP row with EXT_SYSTEM_NAME CRIS for the activity's DAO to read; the activity
        // must then set localVariable.
        update("INSERT INTO EPWF_TEMP (EPWF_TEMP_ID, LAST_MODIFIED_DTTM, LAST_MODIFIED_USER_NM, EXT_SYSTEM_NAME) VALUES (2, SYSDATE, 'DEV', 'CRIS')");
        assertEquals("testingLocalVariable", run(KiranTestActivity.class).getVariables().get("localVariable"));
    }

    private static void update(String sql) throws Exception {
        // One connection per statement, closed in finally.
        Connection con = ApplicationContext.getDataSource().getConnection();
        try {
            con.createStatement().executeUpdate(sql);
        } finally {
            con.close();
        }
    }

    private static int count(String sql) throws Exception {
        Connection con = ApplicationContext.getDataSource().getConnection();
        try {
            ResultSet rs = con.createStatement().executeQuery(sql);
            // Reads the first column of the first row; every query passed here is a COUNT(*),
            // which returns exactly one row.
            rs.next();
            return rs.getInt(1);
        } finally {
            con.close();
        }
    }
}
