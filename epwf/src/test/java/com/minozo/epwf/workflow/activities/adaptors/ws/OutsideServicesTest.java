package com.minozo.epwf.workflow.activities.adaptors.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.xmlbeans.XmlObject;
import org.datacontract.schemas._2004._07.jBird_CenturyLink_DTO_Accounts.AccountDetails;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.centurytel.www.MemoWS.AddNewMemoRequest;
import com.centurytel.www.MemoWS.MemoWSServiceSoapBindingStub;
import com.centurytel.www.MemoWS.ServiceResponse;
import com.minozo.bus.responder.BusResponder;
import com.minozo.epwf.ext.IBMUploadVoiceFileTest;
import com.minozo.epwf.common.utils.HttpsConnectionHelper;
import com.minozo.epwf.common.utils.HttpsConnectionManager;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.services.cache.ApplicationDefCache;
import com.minozo.epwf.services.cache.InputChannelDefCache;
import com.minozo.epwf.services.cache.PaymentProcessRuleRefCache;
import com.minozo.epwf.services.cache.ProjectCodeDefCache;
import com.minozo.epwf.services.cache.SpeedpaySiteRefCache;
import com.minozo.epwf.speedpay.adapters.trans.SpeedPayIVRWSAdapterActivityTest;
import com.minozo.epwf.timers.quartz.CaptureRequestBatchQuartzJob;
import com.minozo.epwf.timers.quartz.CaptureResponseQuartzJob;
import com.minozo.epwf.timers.quartz.JobTestSupport;
import com.minozo.epwf.workflow.activities.adaptors.bus.xCash.accountDataRetriever.XCASHEntityBalanceInqAdapterActivity;
import com.minozo.epwf.workflow.activities.general.accountDataRetriever.ConsolidateResponses;
import com.minozo.epwf.workflow.activities.general.amws.BuildAmwsRequestForWalletActivity;
import com.minozo.epwf.workflow.activities.general.postingAllocation.AccountDataRetriever;
import com.minozo.epwf.workflow.activities.general.postingAllocation.RetrieveInvariantIdForLATIS;
import com.minozo.epwf.xmlSchema.WalletMgmtSvcRequestDocument;
import com.minozo.mdw.common.utilities.ApplicationContext;
import com.minozo.mdw.common.utilities.HttpHelper;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.host.ActivityRun;
import com.minozo.mdw.host.Documents;
import com.minozo.mdw.host.EventListener;
import com.minozo.mdw.host.HostRecords;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

/** The jobs that call the outside services' stand-ins: served by the host's listener, or on the bus. */
public class OutsideServicesTest extends JobTestSupport {

    private static final String LISTENER = "http://127.0.0.1:18181";
    /**
     * Reassigned when the outage test restarts the listener, so stopHost stops whichever listener
     * is current.
     */
    private static EventListener listener;
    private static BusResponder responder;

    @BeforeClass
    public static void startHost() throws Exception {
        new ApplicationContext().onStartup();
        // The listener starts before the responder, and stopHost stops them in the reverse order.
        listener = EventListener.start();
        responder = new BusResponder(new String[] { "-b", "bus-responder.properties" });
    }

    @AfterClass
    public static void stopHost() {
        responder.shutdown();
        listener.stop();
    }

    /**
     * Returns the activity instance after its run, so tests read its variables, return code or
     * built request.
     */
    private static ControlledActivityImpl run(Class<?> activity, String... args) throws Exception {
        return new ActivityRun(activity.getName()).arguments(args, 0).run();
    }

    private static String status(long paymentId) throws Exception {
        // Reads the status of one payment from the first row column returns, cast to String.
        return (String) column("select PAYMENT_STATUS_CD from PAYMENT where PAYMENT_ID = ?", paymentId).get(0);
    }

    /**
     * Inserts a one-time CARD payment of 20, with zero fee and tax, on billing account 3035557777
     * and order 3000123, dated by daysAgo(1) and daysAgo(0). Callers choose the id, status and
     * vendor, and change other columns with an update afterwards.
     */
    private static void payment(long id, String status, String vendor) throws Exception {
        row("PAYMENT", "PAYMENT_ID", id, "PAYMENT_STATUS_CD", status, "PAYMENT_AMT", 20, "CONVENIENCE_FEE_AMT", 0, "TOTAL_TAX_AMT", 0,
                "PAYMENT_METHOD_CD", "CARD", "PAYMENT_SCHEDULE_CD", "OneTime", "TRANSACTION_TYPE_CD", "Payment", "PAYMENT_CREATE_DT",
                daysAgo(1), "PAYMENT_PROCESS_DT", daysAgo(0), "VENDOR_CD", vendor, "BILLING_APPLICATION_ACCNT_ID", "3035557777",
                "ORDER_NO", "3000123");
    }

    @Test
    public void recurringPaymentOfANewAccountTakesThePayerIdFromTheAccountManagementService() throws Exception {
        // Seeds and reloads the reference data before the request is handled.
        recurringPaymentReferenceRows();
        // The sample's account and request id are replaced, so the count below finds only this
        // test's payment on account 3035558888.
        String request = new String(Files.readAllBytes(Paths.get(getClass().getResource("/events/recurring-payment.xml").toURI())),
                StandardCharsets.UTF_8).replace("3035554321", "3035558888").replace("REQ-6001", "REQ-16001");
        // Handled by a direct static call with the request text, which returns the answer text.
        String answer = EventListener.handlePaymentService(request);
        assertTrue(answer, answer.contains("PaymentStatus>Capture_Ready<"));
        // Exactly one Capture_Ready payment on the account, and it has a VENDOR_CUSTOMER_ID filled
        // in.
        assertEquals(1, count("select count(*) from PAYMENT where BILLING_APPLICATION_ACCNT_ID = '3035558888'"
                + " and PAYMENT_STATUS_CD = 'Capture_Ready' and VENDOR_CUSTOMER_ID is not null"));
    }

    @Test
    public void recurringPaymentCarryingItsPayerIdIsReadyForCaptureAndAnsweredUnderItsRequestId() throws Exception {
        recurringPaymentReferenceRows();
        // A VendorCustomerId element is spliced in right after CustomerLastName, so this request
        // carries its own payer id; the answer must carry request id REQ-16002 back.
        String answer = EventListener.handlePaymentService(sample("recurring-payment.xml").replace("3035554321", "3035558899")
                .replace("REQ-6001", "REQ-16002").replace("</CustomerLastName>", "</CustomerLastName><VendorCustomerId>PAYER-16002</VendorCustomerId>"));
        assertTrue(answer, answer.contains("PaymentStatus>Capture_Ready<") && answer.contains("RequestId>REQ-16002<"));
    }

    @Test
    public void recurringPaymentWhileTheAccountManagementServiceIsDownAnswersTheLookupsError() throws Exception {
        recurringPaymentReferenceRows();
        listener.stop();
        // Declared outside the try so that it can be asserted after the finally has run.
        String answer;
        try {
            answer = EventListener.handlePaymentService(sample("recurring-payment.xml").replace("3035554321", "3035558877")
                    .replace("REQ-6001", "REQ-16003"));
        } finally {
            // A new listener starts in finally, so later tests still reach LISTENER even if
            // handling the request throws.
            listener = EventListener.start();
        }
        // The lookup failure comes back inside the answer, as status Session_Error with an error
        // code, not as an exception.
        assertTrue(answer, answer.contains("PaymentStatus>Session_Error<") && answer.contains("ErrorCode>90004<"));
    }

    /**
     * Each MERGE ... KEY updates the row with the given key or inserts it, so all three
     * recurring-payment tests can call this without duplicate-key errors.
     */
    private static void recurringPaymentReferenceRows() throws Exception {
        // No column list is given, so the values follow APPLICATION_DEF's own column order.
        sql("MERGE INTO APPLICATION_DEF KEY (APPLICATION_CD) VALUES ('CALLHANDIVR', NULL, NULL, SYSDATE, 'tester', 'IVR',"
                + " 'PAYMENT_SOURCE', SYSDATE - 30, NULL)");
        sql("MERGE INTO INPUT_CHANNEL_DEF (INPUT_CHANNEL_CD, SOURCE_APPLICATION_CD, LAST_MODIFIED_DTTM, LAST_MODIFIED_USER_NM,"
                + " EFFECTIVE_DT) KEY (INPUT_CHANNEL_CD, SOURCE_APPLICATION_CD) VALUES ('IVR', 'CALLHANDIVR', SYSDATE, 'tester', SYSDATE - 30)");
        // The project code row is keyed on six columns, for LATIS, USD, CON, IVR, Recurring and
        // CALLHANDIVR.
        sql("MERGE INTO PROJECT_CODE_DEF (BILLING_APPLICATION_CD, CURRENCY_CD, CUSTOMER_TYPE_CD, INPUT_CHANNEL_CD, PAYMENT_SCHEDULE_CD,"
                + " SOURCE_APPLICATION_CD, LAST_MODIFIED_DTTM, LAST_MODIFIED_USER_NM, EFFECTIVE_DT, PROJECT_CD, REGION_CD)"
                + " KEY (BILLING_APPLICATION_CD, CURRENCY_CD, CUSTOMER_TYPE_CD, INPUT_CHANNEL_CD, PAYMENT_SCHEDULE_CD, SOURCE_APPLICATION_CD)"
                + " VALUES ('LATIS', 'USD', 'CON', 'IVR', 'Recurring', 'CALLHANDIVR', SYSDATE, 'tester', SYSDATE - 30, 'LATIS_CON_REC', 'IR')");
        // Rule 1, VendorForPayment, gives HCDE as the vendor for IVR payments from CALLHANDIVR.
        sql("MERGE INTO PAYMENT_PROCESS_RULE_REF (PAYMENT_PROCESS_RULE_ID, LAST_MODIFIED_DTTM, LAST_MODIFIED_USER_NM, EFFECTIVE_DT,"
                + " INPUT_CHANNEL_CD, INTERFACE_APPLICATION_CD, RULE_APPLIED_IND, RULE_NM, RULE_TXT, SOURCE_APPLICATION_CD)"
                + " KEY (PAYMENT_PROCESS_RULE_ID) VALUES (1, SYSDATE, 'tester', SYSDATE - 30, 'IVR', 'HCDE', 'Y', 'VendorForPayment', 'HCDE',"
                + " 'CALLHANDIVR')");
        // Reloaded after the merges so each cache sees the merged rows.
        ApplicationDefCache.getInstance().reLoadCache();
        InputChannelDefCache.getInstance().reLoadCache();
        ProjectCodeDefCache.getInstance().reLoadCache();
        PaymentProcessRuleRefCache.getInstance().reLoadCache();
    }

    @Test
    public void hcdeAuthorizesAndCancelsAPayment() throws Exception {
        payment(916001, "Session_InProgress", "HCDE");
        // Authorization and cancel share the same payment, endpoint and method.
        String[] args = { "-m", "916001", "-a", "EndpointUri=" + LISTENER + "/hcde/payment", "-a", "HttpMethod=POST" };
        ControlledActivityImpl authorization = run(HCDEAuthorizationWSAdapterActivity.class, args);
        String answer = ActivityRun.text(authorization.getVariables().get("AuthorizePaymentSubProcess_SubSvcData"));
        assertTrue(answer, answer.contains("AuthorizePaymentResponse>Approved<"));
        // The order matters: the payment is Approved only after the authorization, and cancel then
        // moves it to Canceled.
        assertEquals("Approved", status(916001));
        run(HCDECancelPaymentServiceAdapterActivity.class, args);
        assertEquals("Canceled", status(916001));
    }

    @Test
    public void hcdeAuthorizationSendsTheBillingAddressAndTheCentSumOfTheAmounts() throws Exception {
        payment(916002, "Session_InProgress", "HCDE");
        // Amount 10.10 and fee 0.20 are chosen so the sent AMT can only be their sum: 10.10 + 0.20
        // = 10.30, written as 10.3.
        sql("update PAYMENT set PAYMENT_AMT = 10.10, CONVENIENCE_FEE_AMT = 0.20 where PAYMENT_ID = 916002");
        // The address reaches the payment through a PAYMENT_ADDRESS row of type BLG that points at
        // ADDRESS 916002.
        row("ADDRESS", "ADDRESS_ID", 916002, "PRIMARY_DELIVERY_ADRS", "100 MAIN ST", "SECONDARY_DELIVERY_ADRS", "APT 2", "EFFECTIVE_DT", daysAgo(1));
        row("PAYMENT_ADDRESS", "PAYMENT_ADDRESS_ID", 916002, "ADDRESS_TYPE_CD", "BLG", "EFFECTIVE_DT", daysAgo(1), "ADDRESS_ID", 916002,
                "PAYMENT_ID", 916002);
        // The cast gives access to getRequestData on the instance that ran.
        HCDEAuthorizationWSAdapterActivity authorization = (HCDEAuthorizationWSAdapterActivity) run(HCDEAuthorizationWSAdapterActivity.class,
                "-m", "916002", "-a", "EndpointUri=" + LISTENER + "/hcde/payment", "-a", "HttpMethod=POST");
        // the request that HCDE approved, as the activity builds it from the payment (in a transaction, for its addresses)
        String request = ServiceLocator.inTransaction(() -> (String) authorization.getRequestData());
        // AD1 and AD2 carry the primary and secondary delivery lines.
        assertTrue(request, request.contains("AD1>100 MAIN ST<") && request.contains("AD2>APT 2<") && request.contains("AMT>10.3<"));
    }

    @Test
    public void hcdeCapturesAreSentAndCompletedByTheirBatchStatus() throws Exception {
        closeOpenBatches();
        // Moves every other Capture_Ready payment to Posted, so payments left by earlier tests do
        // not join the batch.
        sql("update PAYMENT set PAYMENT_STATUS_CD = 'Posted' where PAYMENT_STATUS_CD = 'Capture_Ready'");
        payment(916011, "Capture_Ready", "HCDE");
        // An approved Authorization message, with transaction id AUTH-916011, for the payment to
        // be captured.
        row("PAYMENT_SERVICE_MESSAGE", "PAYMENT_SERVICE_MESSAGE_ID", 916011, "PAYMENT_ID", 916011, "SERVICE_TYPE_CD", "Authorization",
                "SERVICE_STATUS_CD", "Approved", "SERVICE_TRANSACTION_ID", "AUTH-916011");
        // Picks one-time CARD payments for HCDE, at least 1 and at most 10 of them.
        fire(CaptureRequestBatchQuartzJob.class, "Payment_Schedule=OneTime", "Payment_Method=CARD", "Minimum_Payments=1",
                "Maximum_Payments=10", "Vendor_Cd=HCDE");
        assertEquals("Capture_Requested", status(916011));
        // The payment's capture detail must sit in a batch whose status is Sent.
        assertEquals(1, count("select count(*) from BATCH_TRANSACTION b join STAGE_CAPTURE_DETAIL s on s.BATCH_TRANSACTION_ID ="
                + " b.BATCH_TRANSACTION_ID where s.PAYMENT_ID = 916011 and b.BATCH_STATUS_CD = 'Sent'"));
        // The response job runs after the request job and must move the payment on from
        // Capture_Requested and record a Capture_Completed message.
        fire(CaptureResponseQuartzJob.class, "Vendor_Cd=HCDE");
        assertNotEquals("Capture_Requested", status(916011));
        assertEquals(1, count("select count(*) from PAYMENT_SERVICE_MESSAGE where PAYMENT_ID = 916011 and SERVICE_TYPE_CD = 'Capture'"
                + " and SERVICE_STATUS_CD = 'Capture_Completed'"));
    }

    @Test
    public void dvarActivatesThePaymentsOrder() throws Exception {
        payment(916021, "Approved", "IBM");
        DvarServiceWSAdapterActivity activation = (DvarServiceWSAdapterActivity) run(DvarServiceWSAdapterActivity.class, "-m", "916021",
                "-a", "EndpointUri=" + LISTENER + "/dvar/OrderActivation", "-a", "HttpMethod=POST");
        // CONTINUE is the return code of an activation that went through.
        assertEquals("CONTINUE", activation.getReturnCode());
        // the request's logical date is today's, year, month and day
        String request = (String) activation.getRequestData();
        // yyyyMMdd gives eight digits, year then month then day, with no separators.
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        assertTrue(request, request.contains("LogicalDate>" + today + "<"));
    }

    /** The memo step against a memo service whose call times out (the memo stand-in answers every call). */
    public static class EnsMemoTimingOut extends ENSPutNoteAdapterActivity {
        /**
         * Needed because the activity class is serializable.
         */
        private static final long serialVersionUID = 1L;

        @Override
        protected Object openConnection() {
            // The stub is built with a null argument and overrides only addNewMemo, so the memo
            // call never reaches a service.
            return new MemoWSServiceSoapBindingStub(null) {
                @Override
                public ServiceResponse addNewMemo(AddNewMemoRequest request) throws RemoteException {
                    // Every memo call fails the way a timed-out read would, and the step must
                    // surface this as ControlledActivityException.
                    throw new RemoteException("Read timed out");
                }
            };
        }
    }

    @Test
    public void ensMemoThatTimesOutFailsTheStep() throws Exception {
        payment(916151, "Posted", "IBM");
        // The subclass runs under its own class name, taking the place of the memo activity it
        // extends.
        assertThrows(ControlledActivityException.class, () -> run(EnsMemoTimingOut.class, "-m", "916151",
                "NotesSubProcess_ENSNotationText=Payment posted"));
    }

    @Test
    public void dvarPostsThePayment() throws Exception {
        payment(916041, "Approved", "IBM");
        // This adapter takes a WSDL address and a TIMEOUT attribute instead of EndpointUri and
        // HttpMethod.
        ControlledActivityImpl posting = run(DVARPostPaymentTransactionWSAdapterActivity.class, "-m", "916041", "-a",
                "WSDL=" + LISTENER + "/dvar/DVARCustomerPaymentWS", "-a", "TIMEOUT=30000");
        // Stop is the return code of a posting that went through, and the payment ends as Posted.
        assertEquals("Stop", posting.getReturnCode());
        assertEquals("Posted", status(916041));
    }

    @Test
    public void docsTakesTheFailedPaymentsIntake() throws Exception {
        payment(916031, "Capture_Error", "IBM");
        // Called_By=PMT is set here but not for the enrollment intake below, where -m names an
        // enrollment request.
        DocsIntakeSvcAdapterActivity intake = (DocsIntakeSvcAdapterActivity) run(DocsIntakeSvcAdapterActivity.class, "-m", "916031", "-a",
                "EndpointUri=" + LISTENER + "/docs/intake", "-a", "HttpMethod=POST", "Called_By=PMT");
        // the intake that DOCS acknowledged, as the activity builds it from the payment
        String request = (String) intake.getRequestData();
        // The TD cells hold the account, the payment id and the amount: the 20 that payment
        // inserted appears as 20.0.
        assertTrue(request, request.contains("BillingAcctNumber>3035557777<") && request.contains("RequestTypeCode>PPPINVOLDIS<")
                && request.contains("<TD>3035557777</TD>") && request.contains("<TD>916031</TD><TD>20.0</TD>"));
    }

    @Test
    public void docsIntakeOfAnEnrollmentMarksItSentToDocs() throws Exception {
        row("ENROLLMENT_REQUEST", "ENROLLMENT_REQUEST_ID", 916032, "CREATED_USER_NM", "tester", "BILLING_APPLICATION_ACCNT_ID", "3035557777",
                "BILLING_APPLICATION_CD", "CRIS", "INPUT_CHANNEL_CD", "IVR", "RECORD_STATUS_CD", "Pending", "SERVICE_ACTION_CD", "EnrollAutopay",
                "SOURCE_APPLICATION_CD", "CALLHANDIVR", "PAYMENT_METHOD_CD", "CARD", "WALLET_REFERENCE_VAL", "W916032", "RETRY_COUNT", 0);
        // With no Called_By, the id 916032 given by -m is an ENROLLMENT_REQUEST row.
        run(DocsIntakeSvcAdapterActivity.class, "-m", "916032", "-a", "EndpointUri=" + LISTENER + "/docs/intake", "-a", "HttpMethod=POST");
        // The enrollment's record status moves from Pending to SentToDOCS.
        assertEquals("SentToDOCS", column("select RECORD_STATUS_CD from ENROLLMENT_REQUEST where ENROLLMENT_REQUEST_ID = ?", 916032).get(0));
    }

    @Test
    public void xcashEntityBalancesAreKeptAsTheirOwnResponse() throws Exception {
        // No row with id 42 is inserted; the inquiry works from the BTN variable alone.
        ControlledActivityImpl inquiry = run(XCASHEntityBalanceInqAdapterActivity.class, "-m", "42", "-a",
                "Topic=EPWF.XCASH.ENTITY_BALANCES_INQ", "CRISAccountLookUpProcess_BTN_CC=3035551234567");
        String response = ActivityRun.text(inquiry.getVariables().get("CRISAccountLookUpProcess_XcashEntityBalInqResponseData"));
        // The entity-balance reply is kept as a CRISEntityBalancesResponse of its own, with status
        // SUCCESS.
        assertTrue(response, response.contains("CRISEntityBalancesResponse") && response.contains("ReturnStatus>SUCCESS<"));
    }

    @Test
    public void prismAnswersTheAccountOfThePaymentsBillingAccount() throws Exception {
        payment(916081, "Capture_Error", "IBM");
        // AccountExist is the return code, and the account id is left in
        // SubscriptionPaymentFailure_Acct_Id for the next steps.
        ControlledActivityImpl exists = run(PrisManageAccountIsExistWSAdapterActivity.class, "-m", "916081", "-a", "TIMEOUT=30000");
        assertEquals("AccountExist", exists.getReturnCode());
        String accountId = (String) exists.getVariables().get("SubscriptionPaymentFailure_Acct_Id");
        ControlledActivityImpl lookup = run(PrisManageGetAccountInfoWSAdapterActivity.class, "-m", "916081", "-a", "TIMEOUT=30000",
                "SubscriptionPaymentFailure_Acct_Id=" + accountId);
        // Documents.get resolves the reference to the stored AccountDetails object.
        AccountDetails account = (AccountDetails) Documents.get((DocumentReference) lookup.getVariables().get("SubscriptionPaymentFailure_RecordObj"));
        assertEquals(accountId, String.valueOf(account.getAccountID()));
        // The account name is the billing account id that payment gave the row.
        assertEquals("3035557777", account.getAccountName());
        // the credit limit's update takes the account as a later run reads it back from the host's records
        String kept = "doc:" + HostRecords.saveDocument(Object.class.getName(), account, "PROCESS_INSTANCE", null, "916081");
        // The update step takes the account id and the saved document; the test only checks that
        // it completes without an exception.
        run(PrisManageUpdateCreditLimitWSAdapterActivity.class, "-m", "916081", "-a", "TIMEOUT=30000",
                "SubscriptionPaymentFailure_Acct_Id=" + accountId, "SubscriptionPaymentFailure_RecordObj=" + kept);
    }

    @Test
    public void speedpayPaymentHistoryFindsThePaymentThatItsAuthorizationMade() throws Exception {
        sql("insert into SPAY_SITE_REF (SITE_REF_ID, CONV_FEE, EFFECTIVE_START_DT, PROJECT_CD, RULE_APPLIED_IND, SITE_AUTH_PASSWORD,"
                + " SITE_AUTH_USERNAME, SITE_COLLECTOR_GROUP, SITE_COLLECTOR_ID, SITE_ID, SITE_INSTANCE_ID, SITE_PAYEE_CODE, SITE_URL)"
                + " values (1, '0', SYSDATE - 1, 'LATIS_CON_IVR', 'Y', 'pw', 'epwf', 'G1', 'C1', 'S1', 'I1', 'P1', ?)", LISTENER + "/speedpay");
        // Reloaded so the site row inserted above is in the cache before the adapters run.
        SpeedpaySiteRefCache.getInstance().reLoadCache();
        payment(916111, "Session_Completed", "SPEEDPAY");
        sql("update PAYMENT set BILLING_APPLICATION_CD = 'LATIS', CUSTOMER_TYPE_CD = 'CON', INPUT_CHANNEL_CD = 'IVR' where PAYMENT_ID = 916111");
        // Runs first: the history lookup must find the payment this authorization made.
        run(SPEEDPAYAuthorizationWSAdapterActivity.class, "-m", "916111", "-a", "TIMEOUT=30000");
        // PaymentMatched is the return code when the history holds the payment.
        assertEquals("PaymentMatched", run(SpeedPay4PaymentHistoryWSAdapterActivity.class, "-m", "916111", "-a", "TIMEOUT=30000").getReturnCode());
    }

    @Test
    public void consolidatedAccountDataKeepsThePayerIdThatAmwsGave() throws Exception {
        // The retrieval runs under PostingAllocationProcess, and its CustomerAccountData document
        // is then handed to the consolidation under the CRISAccountLookUpProcess names.
        ControlledActivityImpl retrieval = run(AccountDataRetriever.class, "-m", "916121", "ProcessName=PostingAllocationProcess",
                "PostingAllocationProcess_BTN_CC=3035551230000", "PostingAllocationProcess_BillingApplicationId=CRIS",
                "PostingAllocationProcess_MsgSrcSystem=IVR", "PostingAllocationProcess_AccountLookUpId=916121");
        // Lookup id 916122 differs from the retrieval's 916121, and the count below keys on it.
        run(ConsolidateResponses.class, "-m", "916121", "CRISAccountLookUpProcess_BTN_CC=3035551230000", "CRISAccountLookUpProcess_AccountLookUpId=916122",
                "CRISAccountLookUpProcess_AcctDataRetrievalSubSvcData=doc:"
                        + ((DocumentReference) retrieval.getVariables().get("PostingAllocationProcess_CustomerAccountData")).getDocumentId());
        assertEquals(1, count("select count(*) from CUST_ACCT_DATA where ACCT_LKP_ID = '916122' and LENGTH(VNDR_CUST_ID) = 18"));
    }

    @Test
    public void paymentWhoseUnlistedAllocationGoesToCrisAloneNeedsNoRetry() throws Exception {
        // LOC is defined for CRIS, while OTHER has no ENT_CD_DEF row.
        row("ENT_CD_DEF", "ENT_CD", "LOC", "BILL_APPL_CD", "CRIS");
        // payment 916141 allocates to a CRIS entity and to one without a definition (UNLISTED), 916142 to the latter alone
        row("ENTITY_ALLOCATION", "ENTITY_ALLOCATION_ID", 916141, "PAYMENT_ID", 916141, "ENTITY_CD", "LOC", "ENTITY_ALLOCATION_AMT", 40);
        row("ENTITY_ALLOCATION", "ENTITY_ALLOCATION_ID", 916142, "PAYMENT_ID", 916141, "ENTITY_CD", "OTHER", "ENTITY_ALLOCATION_AMT", 10);
        row("ENTITY_ALLOCATION", "ENTITY_ALLOCATION_ID", 916143, "PAYMENT_ID", 916142, "ENTITY_CD", "OTHER", "ENTITY_ALLOCATION_AMT", 10);
        // Both payments run the same step with the same account, and only their allocations
        // differ.
        for (String payment : new String[] { "916141", "916142" }) {
            ControlledActivityImpl step = run(RetrieveInvariantIdForLATIS.class, "-m", payment, "PostingAllocationProcess_PaymentId=" + payment,
                    "PostingAllocationProcess_BTN_CC=3035551230001", "PostingAllocationProcess_BillingApplicationId=CRIS",
                    "PostingAllocationProcess_MsgSrcSystem=IVR");
            // The payment id is the assertion message; false is autoboxed, so the variable must
            // hold a Boolean false, not the text "false".
            assertEquals(payment, false, step.getVariables().get("PostingAllocationProcess_RetryRequired"));
        }
    }

    @Test
    public void speedpayIvrSessionStepOfTheTransAdaptersPutsThePaymentInProgress() throws Exception {
        payment(916161, "Session_Initiated", "SPEEDPAY");
        // The billing application, customer type and channel are set to CRIS, CON and IVR after
        // the insert.
        sql("update PAYMENT set BILLING_APPLICATION_CD = 'CRIS', CUSTOMER_TYPE_CD = 'CON', INPUT_CHANNEL_CD = 'IVR' where PAYMENT_ID = 916161");
        // CONTINUE comes back when the session step went through, and the payment moves from
        // Session_Initiated to Session_InProgress.
        assertEquals("CONTINUE", run(SpeedPayIVRWSAdapterActivityTest.class, "-m", "916161", "-a", "TIMEOUT=30000")
                .getReturnCode());
        assertEquals("Session_InProgress", status(916161));
    }

    @Test
    public void speedpayRefundOfAPaymentWithoutAnOrphanSessionRecordCancelsIt() throws Exception {
        payment(916101, "Approved", "SPEEDPAY");
        // The refund runs on an Approved payment with no other session rows for it.
        run(SpeedPay4RefundWSAdapterActivity.class, "-m", "916101", "-a", "TIMEOUT=30000");
        // The refunded payment must end as Canceled.
        assertEquals(1, count("SELECT COUNT(*) FROM PAYMENT WHERE PAYMENT_ID = 916101 AND PAYMENT_STATUS_CD = 'Canceled'"));
    }

    @Test
    public void speedpayDeleteCancelsThePaymentAndPostsItsNotesAsCanceled() throws Exception {
        payment(916131, "Approved", "SPEEDPAY");
        // Runs with only -m; no endpoint attributes are passed.
        ControlledActivityImpl delete = run(SpeedPay4DeletePaymentWSAdapterActity.class, "-m", "916131");
        assertEquals("Canceled", status(916131));
        // Besides the status column, the step leaves Canceled in the variable that note posting
        // reads.
        assertEquals("Canceled", delete.getVariables().get("PaymentStatusForPostingNotes"));
    }

    /**
     * Builds the four attribute pairs every ibm-side adapter here takes (endpoint on a local port,
     * HTTP method, connect and read timeouts) and appends the caller's own arguments after them.
     */
    private static String[] ibm(String method, String... more) {
        String[] args = { "-a", "EndpointUri=https://localhost:18443", "-a", "HttpMethod=" + method, "-a", "CONNECT_TIMEOUT=5000", "-a",
                "READ_TIMEOUT=10000" };
        // copyOf pads the array with nulls that arraycopy then fills: the 8 fixed entries plus
        // "-m" and "916082" give 10 entries, in that order.
        String[] all = java.util.Arrays.copyOf(args, args.length + more.length);
        System.arraycopy(more, 0, all, args.length, more.length);
        return all;
    }

    private static String sample(String name) throws Exception {
        // Reads a test resource under /events as UTF-8 text.
        return new String(Files.readAllBytes(Paths.get(OutsideServicesTest.class.getResource("/events/" + name).toURI())),
                StandardCharsets.UTF_8);
    }

    @Test
    public void ibmHostedSessionStatusCompletesItsPayments() throws Exception {
        payment(916051, "Session_Initiated", "IBM");
        payment(916052, "Session_Initiated", "IBM");
        // The submit-payment request is given as "@" followed by the resource's file path rather
        // than inline.
        ControlledActivityImpl start = run(IBMCheckOutStartSessionWSAdapterActivity.class, ibm("POST", "-m", "916051",
                "InitiatePaymentSessionService_SubmitPaymentReq=@" + Paths.get(getClass().getResource("/events/submit-payment.xml").toURI())));
        // read as a multi-payment session (each payment of its verification id) before the payer entered anything: Created
        String session = (String) column("select SERVICE_TRANSACTION_ID from PAYMENT_SERVICE_MESSAGE where PAYMENT_ID = 916051"
                + " and SERVICE_TYPE_CD = 'Session'").get(0);
        // Giving 916052 the session's transaction id as its verification reference puts it into
        // the same multi-payment session.
        sql("update PAYMENT set PMT_VERIFICATION_REFERENCE_VAL = ? where PAYMENT_ID = 916052", session);
        // Here -m gives the session id, not a payment id.
        run(IBMRetrieveMultiPmtSesDetAdapterActivity.class, ibm("GET", "-m", session));
        // Read before any card is entered, the session leaves 916052 in Session_Error.
        assertEquals("Session_Error", status(916052));
        // the payer enters a card on the session page
        String page = ActivityRun.text(start.getVariables().get("SubmitPmtSubSvcData")).replaceAll("(?s).*SessionURL>([^<]+)<.*", "$1");
        // page is the SessionURL text: the regex, with (?s) so .* spans line breaks, replaces the
        // whole answer with group 1. The card is then posted there over HTTPS, using the key
        // store, key and pass phrase from the application properties.
        new HttpsConnectionManager(page, MiscUtils.getApplicationProperty("IBMPaymentServiceKeyStore", "keyStore"), MiscUtils.getApplicationProperty(
                "IBMPaymentServiceKeyStore", "privateKey"), MiscUtils.getApplicationProperty("IBMPaymentServiceKeyStore", "privateKeyPassPhrase"))
                .post("<CRD xmlns=\"http://www.ibm.com/xmlns/prod/ps/f1/schema/\"><PAN>4111111111111111</PAN><CBR>VISA</CBR></CRD>");
        // Single-payment retrieval after the card entry moves 916051 to Approved.
        run(IBMRetrievePaymentSessionDetailsAdapterActivity.class, ibm("GET", "-m", "916051"));
        assertEquals("Approved", status(916051));
        // A second multi-payment read, now after the card entry, must complete 916052.
        ControlledActivityImpl multi = run(IBMRetrieveMultiPmtSesDetAdapterActivity.class, ibm("GET", "-m", session));
        String answer = ActivityRun.text(multi.getVariables().get("MultiPmtSessCompletion_SubSvcData"));
        assertTrue(answer, answer.contains("IBMVerificationStatus>SUCCESS<"));
        assertEquals("Session_Completed", status(916052));
        // Three columns joined with spaces; the masked number shows only the last four digits of
        // the entered card.
        assertEquals("CARD VISA ************1111", column("select PAYMENT_METHOD_CD || ' ' || CARD_TYPE_CD || ' ' || MASKED_PAYMENT_ACCNT_NO"
                + " from PAYMENT where PAYMENT_ID = 916052").get(0));
    }

    @Test
    public void ibmInstrumentLookUpFindsTheCardOfThePaymentsWallet() throws Exception {
        // Rule 916061, VendorForWallet, is merged in for IVR wallets from CALLHANDIVR.
        sql("MERGE INTO PAYMENT_PROCESS_RULE_REF (PAYMENT_PROCESS_RULE_ID, LAST_MODIFIED_DTTM, LAST_MODIFIED_USER_NM, EFFECTIVE_DT,"
                + " INPUT_CHANNEL_CD, INTERFACE_APPLICATION_CD, RULE_APPLIED_IND, RULE_NM, RULE_TXT, ADDL_RULE_TXT, EXT_INTERFACE_VENDOR_CD,"
                + " SOURCE_APPLICATION_CD) KEY (PAYMENT_PROCESS_RULE_ID) VALUES (916061, SYSDATE, 'tester', SYSDATE - 30, 'IVR', 'IBM', 'Y',"
                + " 'VendorForWallet', 'PRF', 'IR', 'IBM', 'CALLHANDIVR')");
        PaymentProcessRuleRefCache.getInstance().reLoadCache();
        // The wallet is created through the payment service under the reference W916061 before any
        // payment uses it.
        String created = EventListener.handlePaymentService(sample("wallet-create.xml").replace("W3035554321", "W916061"));
        assertTrue(created, created.contains("TransactionStatus>S<"));
        payment(916061, "Pending", "IBM");
        // Links the payment to the wallet just created.
        sql("update PAYMENT set WALLET_REFERENCE_VAL = 'W916061' where PAYMENT_ID = 916061");
        // Card_Valid is the return code when the wallet's card is found.
        assertEquals("Card_Valid", run(IBMRetrieveInstrumentDetails.class, ibm("GET", "-m", "916061")).getReturnCode());
    }

    private static String walletRetrieval(String wallet) throws Exception {
        // Turns the wallet-create sample into a RetrieveWalletContent request for the given
        // wallet, stores it, and returns it as a variable argument in doc: form.
        return "WalletManagementServiceProcess_WalletMngSvcReq=doc:" + Documents.create(XmlObject.class.getName(),
                WalletMgmtSvcRequestDocument.Factory.parse(sample("wallet-create.xml").replace("CreateWalletContent", "RetrieveWalletContent")
                        .replace("W3035554321", wallet)), "TEST", null, null).getDocumentId();
    }

    @Test
    public void ibmWalletContentGivesNoExpiryToACardWhoseExpiryDoesNotParse() throws Exception {
        // Two cards are posted straight to wallet W916201, one with each expiry format.
        for (String expiry : new String[] { "0727", "12/27" }) {
            new HttpsConnectionHelper().setUpHTTPSConnect("/pro/MINOZO/W916201").post("<CRD xmlns=\"http://www.ibm.com/xmlns/prod/ps/f1/schema/\">"
                    + "<PAN>4111111111111111</PAN><EXP>" + expiry + "</EXP><CBR>VISA</CBR></CRD>");
        }
        // No -m is given; the wallet comes from the request document alone.
        ControlledActivityImpl retrieval = run(IBMRetrieveWalletContentAdapterActivity.class, ibm("GET", walletRetrieval("W916201")));
        String answer = ActivityRun.text(retrieval.getVariables().get("WalletManagementServiceProcess_WalletMngSubSvcData"));
        // Splitting on a marker and subtracting one counts its occurrences: both cards must come
        // back.
        assertEquals(answer, 2, answer.split("<xs:CardDetails>").length - 1);
        // Only "0727" can give 07-2027, so exactly one card has an expiry and the card posted with
        // "12/27" has none.
        assertEquals(answer, 1, answer.split("ExpiryDate>07-2027<").length - 1);
    }

    @Test
    public void ibmWalletContentThatCannotBeFetchedCarriesTheConnectionError() throws Exception {
        // Nothing listens on that local port, so the connection fails.
        ControlledActivityImpl retrieval = run(IBMRetrieveWalletContentAdapterActivity.class, "-a", "EndpointUri=https://localhost:1", "-a",
                "HttpMethod=GET", "-a", "CONNECT_TIMEOUT=5000", "-a", "READ_TIMEOUT=10000", walletRetrieval("W916202"));
        String answer = ActivityRun.text(retrieval.getVariables().get("WalletManagementServiceProcess_WalletMngSubSvcData"));
        // The connection error is carried in the response variable rather than thrown.
        assertTrue(answer, answer.contains("Connection refused"));
    }

    @Test
    public void ibmTakesTheConsentVoiceFile() throws Exception {
        // The upload reads consent files from this staging directory.
        Files.createDirectories(Paths.get("run/etalk/stage"));
        // A small file whose bytes are compared after the upload.
        Files.write(Paths.get("run/etalk/stage/consent-916071.wav"), new byte[] { 'R', 'I', 'F', 'F', (byte) 0xff, 0 });
        ControlledActivityImpl upload = run(IBMUploadPmtConsentVoiceFileWSAdapter.class, ibm("POSTFILE",
                "VoiceRecordingFileTransferProcess_FileNameSentToIBM=consent-916071.wav"));
        // The int 200 is autoboxed, so the variable must hold an Integer 200.
        assertEquals(200, upload.getVariables().get("VoiceRecordingFileTransferProcess_IBMResponseCd"));
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(Paths.get("run/etalk/stage/consent-916071.wav")),
                Files.readAllBytes(Paths.get("target/ibm-voice/consent-916071.wav"))));
    }

    @Test
    public void ibmKeepsTheVoiceFileThatTheUploadProgramPosts() throws Exception {
        // The upload program reads its input from this path and keeps the file under the QWPROD
        // name below.
        java.nio.file.Path input = Paths.get("C:/inputfiles/QWDEV1_VOICE_2701_1931.wav");
        java.nio.file.Path kept = Paths.get("target/ibm-voice/QWPROD_VOICE_1932_5276.wav");
        // Removed first, so the file compared is the one this run posts.
        Files.deleteIfExists(kept);
        Files.createDirectories(input.getParent());
        Files.write(input, new byte[] { 'R', 'I', 'F', 'F', (byte) 0xfe, 1 });
        try {
            new IBMUploadVoiceFileTest().testAll();
            assertTrue(java.util.Arrays.equals(Files.readAllBytes(input), Files.readAllBytes(kept)));
        } finally {
            // Deletes the file, then the two directories above it; Files.delete throws if anything
            // else is left in them.
            Files.delete(input);
            Files.delete(input.getParent());
            Files.delete(input.getParent().getParent());
        }
    }

    @Test
    public void ibmWalletSessionWithoutAWalletReferenceOpensOnThePayerIdThatAmwsGave() throws Exception {
        // Drops the WalletReferenceNumber element (the regex has no (?s), so .* stays within one
        // line) and inserts success and failure notification URLs before the instrument details.
        String request = "WalletManagementServiceProcess_WalletMngSvcReq=doc:" + Documents.create(XmlObject.class.getName(),
                WalletMgmtSvcRequestDocument.Factory.parse(sample("wallet-create.xml").replace("CreateWalletContent", "InitiateWalletSession")
                        .replaceAll("<WalletReferenceNumber>.*</WalletReferenceNumber>", "").replace("<WalletInstrumentDetails>",
                                "<SessionDetail><SuccessNotificationURL>http://localhost/ok</SuccessNotificationURL><FailureNotificationURL>"
                                        + "http://localhost/fail</FailureNotificationURL></SessionDetail><WalletInstrumentDetails>")),
                "TEST", null, null).getDocumentId();
        // The AMWS request is built from the wallet request alone, with no -m.
        String amws = "WalletManagementServiceProcess_AcctMgmntRequestData=" + run(BuildAmwsRequestForWalletActivity.class, request)
                .getVariables().get("WalletManagementServiceProcess_AcctMgmntRequestData");
        // the processes' generic web-service step, as the process definitions set it up by its attributes
        String amwsAnswer = (String) run(EPWFAxisWebServiceAdapter.class, "-a", "WSDL=" + LISTENER + "/amws/AccountManagementService", "-a",
                "RequestVariable=WalletManagementServiceProcess_AcctMgmntRequestData", "-a",
                "ResponseVariable=WalletManagementServiceProcess_AcctMgmntResponseData", amws).getVariables()
                .get("WalletManagementServiceProcess_AcctMgmntResponseData");
        // (?s) lets the match span the whole multi-line answer, and the payer id must be exactly
        // 18 digits.
        assertTrue(amwsAnswer, amwsAnswer.matches("(?s).*PaymentInvariantID>\\d{18}<.*"));
        // The session step gets both the wallet request and the AMWS answer, since the request
        // holds no wallet reference.
        ControlledActivityImpl session = run(IBMInitiateWalletSessionAdapterActivity.class, ibm("POST", request,
                "WalletManagementServiceProcess_AcctMgmntResponseData=" + amwsAnswer));
        String answer = ActivityRun.text(session.getVariables().get("WalletManagementServiceProcess_WalletMngSubSvcData"));
        // The answer must carry a session id and service response code 0.
        assertTrue(answer, answer.contains("SessionId>") && answer.contains("SvcResponseCode>0<"));
    }

    @Test
    public void genericWebServiceStepWithoutARuleFailsWhenTheServiceRefusesTheRequest() throws Exception {
        // The service refuses the bare request text, and with no rule for that the step throws.
        assertThrows(ControlledActivityException.class, () -> run(EPWFAxisWebServiceAdapter.class, "-a", "WSDL=" + LISTENER
                + "/amws/AccountManagementService", "-a", "RequestVariable=Request", "-a", "ResponseVariable=Response", "Request=<Hello/>"));
    }

    @Test
    public void ibmVoidCancelsThePayment() throws Exception {
        payment(916082, "Approved", "IBM");
        // An approved Authorization message, AUTH-916082, for the void to act on.
        row("PAYMENT_SERVICE_MESSAGE", "PAYMENT_SERVICE_MESSAGE_ID", 916082, "PAYMENT_ID", 916082, "SERVICE_TYPE_CD", "Authorization",
                "SERVICE_STATUS_CD", "Approved", "SERVICE_TRANSACTION_ID", "AUTH-916082");
        run(IBMCardVoidAdapterActivity.class, ibm("POST", "-m", "916082"));
        // After the void, the payment must read Canceled.
        assertEquals("Canceled", status(916082));
    }

    @Test
    public void ibmAuthorizationOfAPaymentWithoutWalletOrBankAccountFailsUnsent() throws Exception {
        payment(916083, "Pending", "IBM");
        // With no wallet or bank account on the payment, the run throws.
        assertThrows(ControlledActivityException.class, () -> run(IBMCardACHAuthorizationWSAdapter.class, ibm("POST", "-m", "916083")));
        // The status stays Pending, unchanged by the failed run.
        assertEquals("Pending", status(916083));
    }

    @Test
    public void hcdeSessionDetailsTakeTheCardThePayerEntered() throws Exception {
        // Rule 916091 is for WEB payments from CALLHANDIVR, and its external vendor code is what
        // VENDOR_CD must read after the session.
        sql("MERGE INTO PAYMENT_PROCESS_RULE_REF (PAYMENT_PROCESS_RULE_ID, LAST_MODIFIED_DTTM, LAST_MODIFIED_USER_NM, EFFECTIVE_DT,"
                + " INPUT_CHANNEL_CD, INTERFACE_APPLICATION_CD, RULE_APPLIED_IND, RULE_NM, RULE_TXT, EXT_INTERFACE_VENDOR_CD,"
                + " SOURCE_APPLICATION_CD) KEY (PAYMENT_PROCESS_RULE_ID) VALUES (916091, SYSDATE, 'tester', SYSDATE - 30, 'WEB', 'HCDE', 'Y',"
                + " 'VendorForPayment', 'HCDE', 'JPMC', 'CALLHANDIVR')");
        PaymentProcessRuleRefCache.getInstance().reLoadCache();
        payment(916091, "Session_Initiated", "HCDE");
        // The payment's channel, source, billing application and customer type are set to match
        // the rule above.
        sql("update PAYMENT set INPUT_CHANNEL_CD = 'WEB', SOURCE_APPLICATION_CD = 'CALLHANDIVR', BILLING_APPLICATION_CD = 'LATIS',"
                + " CUSTOMER_TYPE_CD = 'CON' where PAYMENT_ID = 916091");
        run(HCDEInitiatePmtSessionWSAdapterActivity.class, "-m", "916091", "-a", "EndpointUri=" + LISTENER + "/hcde/session/initiate", "-a",
                "HttpMethod=POST", "InitiatePaymentSessionService_PmtAmount=20.00", "InitiatePaymentSessionService_SubmitPaymentReq=@"
                        + Paths.get(getClass().getResource("/events/submit-payment.xml").toURI()));
        // The session id the initiate step stored in the payment's Session message.
        String session = (String) column("select SERVICE_TRANSACTION_ID from PAYMENT_SERVICE_MESSAGE where PAYMENT_ID = 916091"
                + " and SERVICE_TYPE_CD = 'Session'").get(0);
        // The payer's card is posted to the listener's session page under that id.
        new HttpHelper(new URL(LISTENER + "/hcde/session/" + session)).post("<CRD xmlns=\"http://www.ibm.com/xmlns/prod/ps/f1/schema/\">"
                + "<CBR>VISA</CBR><PAN>4111111111111111</PAN></CRD>");
        // This endpoint is the /hcde base, not a session path.
        run(HCDERetrievePaymentSessionDetailsAdapterActivity.class, "-m", "916091", "-a", "EndpointUri=" + LISTENER + "/hcde", "-a",
                "HttpMethod=GET");
        // Status Approved, method CARD, the rule's vendor code in place of HCDE, and a number
        // masked down to its last four digits.
        assertEquals("Approved CARD JPMC ************1111", column("select PAYMENT_STATUS_CD || ' ' || PAYMENT_METHOD_CD || ' ' || VENDOR_CD"
                + " || ' ' || MASKED_PAYMENT_ACCNT_NO from PAYMENT where PAYMENT_ID = 916091").get(0));
    }

    @Test
    public void autoPayEnrollmentNotificationWithoutANextPaymentDateIsSentWithItsTemplate() throws Exception {
        // A PPP enrollment request with no next payment date anywhere in its data.
        row("ENROLLMENT_REQUEST", "ENROLLMENT_REQUEST_ID", 916131, "BILLING_APPLICATION_ACCNT_ID", "3035557777", "BILLING_APPLICATION_CD",
                "PPP", "INPUT_CHANNEL_CD", "IVR", "RECORD_STATUS_CD", "Pending", "SERVICE_ACTION_CD", "EnrollAutopay", "SOURCE_APPLICATION_CD",
                "CALLHANDIVR", "RETRY_COUNT", 0);
        // the PPP account lookup process, not run here, answers no next payment date
        NTFWFNotificationWSAdapterActivity notification = (NTFWFNotificationWSAdapterActivity) run(NTFWFNotificationWSAdapterActivity.class,
                "-m", "916131", "-a", "WSDL=" + LISTENER + "/ntfwf", "-a", "TIMEOUT=30000");
        // The request text the activity built and sent.
        String request = (String) notification.getRequestData();
        // Both template names must appear in the request.
        assertTrue(request, request.contains(">PrePaid.AutoPayEnroll<") && request.contains(">EPWF.AutoPayEnroll<"));
    }

    @Test
    public void dvarRefusesAPostingWithoutAnAccount() throws Exception {
        payment(916042, "Approved", "IBM");
        // The billing account is cleared after the insert.
        sql("update PAYMENT set BILLING_APPLICATION_ACCNT_ID = NULL where PAYMENT_ID = 916042");
        run(DVARPostPaymentTransactionWSAdapterActivity.class, "-m", "916042", "-a", "WSDL=" + LISTENER + "/dvar/DVARCustomerPaymentWS",
                "-a", "TIMEOUT=30000");
        // The run completes without an exception and leaves the payment in Posting_Error.
        assertEquals("Posting_Error", status(916042));
    }
}
