/*
 * Runs the XCASH treatment inquiry adaptor against a responder that each test registers on a test
 * topic, and checks the response document the adaptor leaves in a process variable.
 * treatmentInquiry runs the adaptor with that topic as an attribute and an account number
 * variable. respond installs a responder that maps the DATA string of each request to the DATA
 * string of its reply.
 */
package com.minozo.epwf.workflow.activities.adaptors.bus;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.function.Function;

import org.junit.After;
import org.junit.Test;

import com.minozo.bus.Bus;
import com.minozo.bus.BusMessage;
import com.minozo.epwf.workflow.activities.adaptors.bus.xCash.accountDataRetriever.XCASHTreatmentInqAdapterActivity;
import com.minozo.mdw.host.ActivityRun;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

/**
 * How a bus adaptor maps the reply of its system (here the XCASH treatment inquiry, answered by a
 * responder that the test registers on the adaptor's topic) into process variables.
 */
public class BusAdaptorRepliesTest {

    private static final String TOPIC = "TEST.XCASH.TRMTINQ";
    private static final String RESPONSE = "CRISAccountLookUpProcess_XcashTreatmentDataInqResponseData";

    @After
    public void noResponder() {
        // Removes the responder after each test so that a later test never gets an earlier test's
        // answer.
        Bus.stopResponding(TOPIC);
    }

    private static String treatmentInquiry() throws Exception {
        // The activity runs under master request 42, with the topic given as an -a attribute and
        // the account number in the BTN_CC variable.
        ControlledActivityImpl activity = new ActivityRun(XCASHTreatmentInqAdapterActivity.class.getName())
                .arguments(new String[] { "-m", "42", "-a", "Topic=" + TOPIC, "CRISAccountLookUpProcess_BTN_CC=3035551234567" }, 0)
                .run();
        return ActivityRun.text(activity.getVariables().get(RESPONSE));
    }

    private static void respond(final Function<String, String> data) {
        // Any exception while building the reply is rethrown unchecked as IllegalStateException.
        Bus.respond(TOPIC, request -> {
            try {
                BusMessage reply = new BusMessage();
                reply.setString("DATA", data.apply(request.getString("DATA")));
                return reply;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void theTreatmentDataOfTheReplyBecomesTheResponseDocument() throws Exception {
        // Answers credit class B only when the request carries the account number in
        // BillingAcctId, so the check also covers how the adaptor builds its request.
        respond(request -> "<TreatmentDataInqResponse xmlns=\"http://www.minozo.com/XMLSchema\"><ResponseStatus>"
                + "<ReturnStatus>SUCCESS</ReturnStatus></ResponseStatus><ResponseData><CreditClass>"
                + (request.contains("<BillingAcctId>3035551234567</BillingAcctId>") ? "B" : "?")
                + "</CreditClass></ResponseData></TreatmentDataInqResponse>");
        assertTrue(treatmentInquiry().contains("CreditClass>B</"));
    }

    @Test
    public void anEchoedRequestOrNoReplyGivesAnEmptyResponse() throws Exception {
        // An echoed request is no treatment response; the adaptor must still leave a
        // TreatmentDataInqResponse document, but one without ResponseData.
        respond(request -> request);
        String echoed = treatmentInquiry();
        assertFalse(echoed.contains("ResponseData"));
        assertTrue(echoed.contains("TreatmentDataInqResponse"));

        // With no responder the inquiry gets no reply and must give the same empty response.
        Bus.stopResponding(TOPIC);
        String timedOut = treatmentInquiry();
        assertFalse(timedOut.contains("ResponseData"));
        assertTrue(timedOut.contains("TreatmentDataInqResponse"));
    }
}
