/*
 * Runs the ARMS account lookup and ENS entity balance adaptors one activity at a time through
 * ActivityRun, then checks the return code and the response document each leaves in its variables.
 * Both lookup tests share one builder that keeps a request document and passes it by reference,
 * and they vary only the attributes given. The ENS test binds a single account variable instead.
 */
package com.minozo.epwf.workflow.activities.adaptors.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.minozo.epwf.xmlSchema.AcctLookupRequestDocument;
import com.minozo.mdw.host.ActivityRun;
import com.minozo.mdw.host.Documents;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

/**
 * How a web-service adaptor maps its system's answer (here ARMS account lookup and ENS entity balances,
 * through their clients) into the return code and the response document.
 */
public class WsAdaptorRepliesTest {

    /**
     * The variable in which the lookup adaptor leaves its response document; both lookup tests
     * read it back from here.
     */
    private static final String RESPONSE = "EPWFAccountLookupProcess_ARMSResponseData";

    private static ControlledActivityImpl armsLookup(String... attributes) throws Exception {
        AcctLookupRequestDocument request = AcctLookupRequestDocument.Factory.parse(
                "<AcctLookupRequest xmlns=\"http://www.minozo.com/XMLSchema\"><BillingAccntId>3035551234567</BillingAccntId>"
                        + "</AcctLookupRequest>");
        // Each attribute becomes a "-a" flag followed by its value, and the last slot is kept for
        // the request variable. With two attributes the array has five entries: -a, TIMEOUT=…, -a,
        // WSDL=…, then the request binding.
        String[] args = new String[attributes.length * 2 + 1];
        for (int i = 0; i < attributes.length; i++) {
            args[2 * i] = "-a";
            args[2 * i + 1] = attributes[i];
        }
        // The request is passed as "doc:" plus the id of a document kept under the request's class
        // name, not as inline XML.
        args[args.length - 1] = "EPWFAccountLookupProcess_AcctLookupSvcReq=doc:"
                + Documents.create(AcctLookupRequestDocument.class.getName(), request, "TEST", null, null).getDocumentId();
        return new ActivityRun(ARMSAcctLookupWSAdapterActivity.class.getName()).arguments(args, 0).run();
    }

    @Test
    public void aSuccessfulLookupContinuesWithTheAccountOfTheAnswer() throws Exception {
        // The test expects a lookup service to answer at the local WSDL address given here.
        ControlledActivityImpl lookup = armsLookup("TIMEOUT=30000", "WSDL=http://127.0.0.1:8181/arms/ARMSOORAccountLookupService");
        assertEquals("Continue", lookup.getReturnCode());
        String response = ActivityRun.text(lookup.getVariables().get(RESPONSE));
        assertTrue(response.contains("<BillingAccntId>3035551234567</BillingAccntId>"));
        assertTrue(response.contains("<ErrorCode>0</ErrorCode>"));
    }

    @Test
    public void ensEntityBalancesAreSetFromTheEntitiesOfTheAnswer() throws Exception {
        ControlledActivityImpl inquiry = new ActivityRun(ENSEntityBalanceWSActivity.class.getName())
                .arguments(new String[] { "CRISAccountLookUpProcess_OBAN=3035557654321" }, 0).run();
        String response = ActivityRun.text(inquiry.getVariables().get("CRISAccountLookUpProcess_ENSEntityBalInqResponseData"));
        assertTrue(response, response.contains("EntityCode>ENS<") && response.contains("CurrentBalance>0.00<")
                && response.contains("PastDueBalance>0.00<"));
    }

    @Test
    public void noServiceSkipsWithTheNoResponseError() throws Exception {
        // With no WSDL attribute the test expects Skip, and the error code 90007 in the response,
        // rather than an exception.
        ControlledActivityImpl lookup = armsLookup("TIMEOUT=30000");
        assertEquals("Skip", lookup.getReturnCode());
        assertTrue(ActivityRun.text(lookup.getVariables().get(RESPONSE)).contains("90007"));
    }
}
