/*
 * Checks the AutoPay handlers end to end, through the host's dispatch or over HTTP to a running
 * listener, against the application's database. Requests are loaded by sample from classpath files
 * under events/, often edited with string replacements, and passed to EventListener.handleEvent.
 * The response XML is read through a wrapper. Effects are then checked with query, which returns
 * column one of every matching row, and rows are set up with update. Every test needs startHost to
 * have run first, since both helpers get connections from ApplicationContext's data source.
 */
package com.minozo.epwf.events.handlers;

import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.minozo.epwf.wrappers.epwf.AutoPaySessionCompletionResponseWrapper;
import com.minozo.epwf.wrappers.epwf.AutopayManagementResponseWrapper;
import com.minozo.mdw.common.utilities.ApplicationContext;
import com.minozo.mdw.host.EventListener;

/** The AutoPay event handlers, each request handed over by the host's dispatch. */
public class AutoPayEventHandlersTest {

    @BeforeClass
    public static void startHost() throws Exception {
        // Runs the application's startup once for the class; the data source and the handlers used
        // below depend on it.
        new ApplicationContext().onStartup();
    }

    @Test
    public void deEnrollmentIsRecordedAndHandedToItsProcess() throws Exception {
        AutopayManagementResponseWrapper answer = new AutopayManagementResponseWrapper(
                EventListener.handleEvent(sample("autopay-deenrollment.xml")));

        assertEquals("S", answer.getTransactionStatus().toString());
        // The account must have exactly one pending UnEnrollAutopay request after the call.
        List<String> ids = query("SELECT ENROLLMENT_REQUEST_ID FROM ENROLLMENT_REQUEST WHERE BILLING_APPLICATION_ACCNT_ID = ?"
                + " AND SERVICE_ACTION_CD = 'UnEnrollAutopay' AND RECORD_STATUS_CD = 'Pending'", "3035551234567");
        assertEquals(1, ids.size());
        // The launched process's master request id must equal that request's id. The list
        // comparison holds only if it is the only launch of AutoPaySubProcess in the table.
        assertEquals(ids, query("SELECT MASTER_REQUEST_ID FROM HOST_PROCESS_LAUNCH WHERE PROCESS_NAME = ?", "AutoPaySubProcess"));
    }

    @Test
    public void enrollmentOpensAnHcdeSessionThroughTheListener() throws Exception {
        EventListener listener = EventListener.start();
        try {
            HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:18181" + EventListener.SERVICES_PATH)
                    .openConnection();
            // With output enabled, HttpURLConnection sends the request body as a POST when
            // getOutputStream is called.
            http.setDoOutput(true);
            http.getOutputStream().write(sample("autopay-enrollment.xml").getBytes(StandardCharsets.UTF_8));
            assertEquals(200, http.getResponseCode());
            AutopayManagementResponseWrapper answer = new AutopayManagementResponseWrapper(
                    new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8));

            assertEquals("S", answer.getTransactionStatus().toString());
            // The session id in the answer must name a new Initiated EnrollAutopay row.
            assertEquals(1, query("SELECT 1 FROM ENROLLMENT_REQUEST WHERE AUTOPAY_SESSION_ID = ? AND RECORD_STATUS_CD = 'Initiated'"
                    + " AND SERVICE_ACTION_CD = 'EnrollAutopay'", answer.getSessionDetail().getSessionId()).size());
        } finally {
            // Stopping in finally shuts the listener even when an assertion fails.
            listener.stop();
        }
    }

    @Test
    public void managementAnswersBadRequestsWithTheirCodes() throws Exception {
        String request = sample("autopay-deenrollment.xml");
        // An unknown request type gives 10070, and an added AutopayMethodCode of WIRE gives 10076.
        assertEquals("10070", managementError(request.replace(">AutoPayDeEnrollment<", ">AutoPayBogus<")));
        assertEquals("10076", managementError(request.replace("</AccountDetails>",
                "</AccountDetails><AutopayMethodCode>WIRE</AutopayMethodCode>")));
        // Replacing only the opening tag leaves the request malformed, which is expected to give
        // 10000.
        assertEquals("10000", managementError(request.replace("<AutoPayRequestType>", "<Unknown>")));
    }

    @Test
    public void sessionCompletionHandsTheEnrollmentOnAndAnswersItsStatus() throws Exception {
        // The row id and the session id are fixed, so the table must not already hold row 9001.
        update("INSERT INTO ENROLLMENT_REQUEST (ENROLLMENT_REQUEST_ID, LAST_MODIFIED_DTTM, LAST_MODIFIED_USER_NM,"
                + " AUTOPAY_SESSION_ID, BILLING_APPLICATION_ACCNT_ID, BILLING_APPLICATION_CD, INPUT_CHANNEL_CD,"
                + " RECORD_STATUS_CD, SERVICE_ACTION_CD, SOURCE_APPLICATION_CD, RETRY_COUNT) VALUES (9001, SYSDATE, 'tester',"
                + " 'SESSION-77', '3035557654321', 'CRIS', 'IVR', 'Initiated', 'AutoPayManagement', 'CALLHANDIVR', 0)");

        AutoPaySessionCompletionResponseWrapper answer = new AutoPaySessionCompletionResponseWrapper(
                EventListener.handleEvent(sample("autopay-session-completion.xml")));

        assertEquals("S", answer.getStatusCd());
        assertEquals("Pending", answer.getAccountDetails().get(0).getAutopayStatus());
        // The handler rewrites row 9001 to UnEnrollAutopay with the request's wallet reference,
        // and launches its process with master request id 9001.
        assertEquals(1, query("SELECT 1 FROM ENROLLMENT_REQUEST WHERE ENROLLMENT_REQUEST_ID = 9001"
                + " AND SERVICE_ACTION_CD = 'UnEnrollAutopay' AND WALLET_REFERENCE_VAL = ?", "1001RECHCDE").size());
        assertEquals(1, query("SELECT 1 FROM HOST_PROCESS_LAUNCH WHERE PROCESS_NAME = ? AND MASTER_REQUEST_ID = '9001'",
                "CRISAutoPayEnrollmentProcess").size());
    }

    @Test
    public void sessionCompletionFailsWhenTheIbmWalletCannotBeReached() throws Exception {
        // the IBM payment service's key store made, and the service down again
        EventListener.start().stop();
        update("INSERT INTO ENROLLMENT_REQUEST (ENROLLMENT_REQUEST_ID, LAST_MODIFIED_DTTM, LAST_MODIFIED_USER_NM,"
                + " AUTOPAY_SESSION_ID, BILLING_APPLICATION_ACCNT_ID, BILLING_APPLICATION_CD, INPUT_CHANNEL_CD,"
                + " RECORD_STATUS_CD, SERVICE_ACTION_CD, SOURCE_APPLICATION_CD, RETRY_COUNT) VALUES (9002, SYSDATE, 'tester',"
                + " 'SESSION-78', '3035557654322', 'CRIS', 'IVR', 'Initiated', 'EnrollAutopay', 'CALLHANDIVR', 0)");
        // The session, the action and the vendor are swapped, and bank details are added, so the
        // call goes to a wallet service that is no longer running. The test expects the error code
        // 30000.
        assertEquals("30000", completionError(sample("autopay-session-completion.xml").replace("SESSION-77", "SESSION-78")
                .replace(">UnEnrollAutopay<", ">EnrollAutopay<").replace("<VendorCd>HCDE</VendorCd>", "<VendorCd>IBM</VendorCd>"
                        + "<PaymentMethodCode>ACH</PaymentMethodCode><BankAcctDetails><BankAcctNumber>123456789</BankAcctNumber>"
                        + "<RoutingNumber>102000021</RoutingNumber></BankAcctDetails>")));
        // the failed call reaches the handler, which leaves the enrollment as it was
        assertEquals(1, query("SELECT 1 FROM ENROLLMENT_REQUEST WHERE ENROLLMENT_REQUEST_ID = 9002 AND RECORD_STATUS_CD = 'Initiated'").size());
    }

    @Test
    public void sessionCompletionAnswersBadRequestsWithTheirCodes() throws Exception {
        String request = sample("autopay-session-completion.xml");
        // No wallet reference gives 30004, an unknown action 30007, and an unknown session 30002.
        assertEquals("30004", completionError(request.replace("<WalletRef>1001RECHCDE</WalletRef>", "")));
        assertEquals("30007", completionError(request.replace(">UnEnrollAutopay<", ">Bogus<")));
        assertEquals("30002", completionError(request.replace("SESSION-77", "SESSION-NONE")));
        // Cutting the request to 200 characters breaks the XML and gives 30000; substring throws
        // if the sample is any shorter.
        assertEquals("30000", completionError(request.substring(0, 200)));
    }

    @Test
    public void aFailedSessionCompletionCarriesItsRequestId() throws Exception {
        AutoPaySessionCompletionResponseWrapper answer = new AutoPaySessionCompletionResponseWrapper(EventListener.handleEvent(
                sample("autopay-session-completion.xml").replace("SESSION-77", "SESSION-NONE")));
        assertEquals("F", answer.getStatusCd());
        // Even on failure, the answer's header carries request id REQ-1002.
        assertEquals("REQ-1002", answer.getEPWFHeaderInfo().getRequestId());
    }

    /**
     * Requires a failed answer and at least one error, and returns the first error's code.
     */
    private static String managementError(String request) throws Exception {
        AutopayManagementResponseWrapper answer = new AutopayManagementResponseWrapper(EventListener.handleEvent(request));
        assertEquals("F", answer.getTransactionStatus().toString());
        return answer.getErrorList().get(0).getErrorCode();
    }

    private static String completionError(String request) throws Exception {
        AutoPaySessionCompletionResponseWrapper answer = new AutoPaySessionCompletionResponseWrapper(
                EventListener.handleEvent(request));
        // The whole response XML is the assertion message, so an unexpected status shows what came
        // back.
        assertEquals(answer.getXml(), "F", answer.getStatusCd());
        return answer.getErrorList().get(0).getErrorCode();
    }

    static String sample(String name) throws Exception {
        // getResourceAsStream returns null for a missing resource, and the read then fails with
        // NullPointerException.
        InputStream in = AutoPayEventHandlersTest.class.getClassLoader().getResourceAsStream("events/" + name);
        try {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    static List<String> query(String sql, Object... args) throws Exception {
        Connection con = ApplicationContext.getDataSource().getConnection();
        try {
            PreparedStatement ps = con.prepareStatement(sql);
            for (int i = 0; i < args.length; i++) {
                // JDBC parameters are numbered from 1, so each argument binds in order to the next
                // placeholder.
                ps.setObject(i + 1, args[i]);
            }
            ResultSet rs = ps.executeQuery();
            List<String> values = new ArrayList<String>();
            while (rs.next()) {
                // Only the first column is read, as a string, one list entry per row; no match
                // gives an empty list.
                values.add(rs.getString(1));
            }
            return values;
        } finally {
            con.close();
        }
    }

    static void update(String sql) throws Exception {
        Connection con = ApplicationContext.getDataSource().getConnection();
        try {
            // The statement takes no parameters, so all values must be written into the SQL text.
            con.createStatement().executeUpdate(sql);
        } finally {
            con.close();
        }
    }
}
