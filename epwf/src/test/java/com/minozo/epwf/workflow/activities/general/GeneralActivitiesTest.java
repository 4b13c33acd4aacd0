/*
 * Runs general workflow activities one step at a time through ActivityRun, then checks what they
 * wrote. The checks either query tables over JDBC or read back the documents that the steps'
 * output variables reference. Most tests first seed rows with the column helper, which runs any
 * SQL and returns the first column of a query's rows joined by commas. Inputs go in as "doc:"
 * references made by the document helper, and one test feeds the document produced by one step
 * into the next.
 */
package com.minozo.epwf.workflow.activities.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.apache.xmlbeans.XmlObject;
import org.junit.Test;

import com.minozo.epwf.services.cache.PaymentSplitRulesCache;
import com.minozo.epwf.workflow.activities.general.accountDataRetriever.ConsolidateResponses;
import com.minozo.epwf.workflow.activities.general.accountDataRetriever.InitializeProcessData;
import com.minozo.epwf.workflow.activities.general.edi.VerifyCountInStageEDIAndBPR;
import com.minozo.epwf.workflow.activities.general.notification.CreatePaymentSrvMsgForNotification;
import com.minozo.epwf.workflow.activities.general.postingAllocation.AccountDataRetriever;
import com.minozo.epwf.workflow.activities.general.postingAllocation.PaymentSplitter;
import com.minozo.epwf.workflow.activities.general.postingAllocation.UpdatePaymentPostingDetails;
import com.minozo.epwf.workflow.activities.general.xcash.BuildConsolidatedXcashResponse;
import com.minozo.mdw.common.utilities.ApplicationContext;
import com.minozo.mdw.host.ActivityRun;
import com.minozo.mdw.host.Documents;
import com.minozo.mdw.host.XmlDocuments;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

/** A general activity's database work, run as the host runs one step. */
public class GeneralActivitiesTest {

    @Test
    public void mailNotificationStepQueuesAServiceMessageForThePayment() throws Exception {
        // Only the payment id is passed, as the master request id after "-m". The step itself
        // decides the message's action, status and type, which the query then reads back.
        new ActivityRun(CreatePaymentSrvMsgForNotification.class.getName()).arguments(new String[] { "-m", "7001" }, 0).run();
        Connection con = ApplicationContext.getDataSource().getConnection();
        try {
            ResultSet rs = con.createStatement().executeQuery("SELECT SERVICE_ACTION_CD, SERVICE_STATUS_CD, SERVICE_TYPE_CD"
                    + " FROM PAYMENT_SERVICE_MESSAGE WHERE PAYMENT_ID = 7001");
            rs.next();
            assertEquals("US_Mail", rs.getString(1));
            assertEquals("Notification_Pending", rs.getString(2));
            assertEquals("Notification", rs.getString(3));
        } finally {
            // The connection is closed in finally, so a failed assertion does not leave it open.
            con.close();
        }
    }

    @Test
    public void postingDetailsKeepTheBillingAppOfACrisAllocationAndTheAmountOfALatisRecurringPayment() throws Exception {
        // Both payments start as Recurring at 25 with status Capture_Ready; column returns nothing
        // for an insert.
        column("INSERT INTO PAYMENT (PAYMENT_ID, LAST_MODIFIED_DTTM, LAST_MODIFIED_USER_NM, PAYMENT_STATUS_CD, PAYMENT_AMT,"
                + " PAYMENT_SCHEDULE_CD, PAYMENT_PROCESS_DT) VALUES (7101, SYSDATE, 'DEV', 'Capture_Ready', 25, 'Recurring', SYSDATE),"
                + " (7102, SYSDATE, 'DEV', 'Capture_Ready', 25, 'Recurring', SYSDATE)");
        // Each pair is a payment id and the billing application passed for it. CRIS-W is expected
        // to be stored as CRIS in the allocation.
        String[][] payments = { { "7101", "CRIS-W" }, { "7102", "LATIS" } };
        for (String[] payment : payments) {
            run(UpdatePaymentPostingDetails.class, "PostingAllocationProcess_PaymentId=" + payment[0],
                    "PostingAllocationProcess_BTN_CC=3035551234567", "PostingAllocationProcess_BillingApplicationId=" + payment[1],
                    "PostingAllocationProcess_PaymentAmount=30.00", "PostingAllocationProcess_PaymentScheduleCd=Recurring");
        }
        // Casting to INT drops the decimals so the joined text is stable. The expected "CRIS
        // 30,LATIS 30" shows that both allocations take the 30.00 passed in.
        assertEquals("CRIS 30,LATIS 30", column("SELECT BILL_APPL_CD || ' ' || CAST(TOT_AMT AS INT) FROM POST_ALLC WHERE PAYMENT_ID IN (7101, 7102)"
                + " ORDER BY PAYMENT_ID"));
        // a CRIS recurring payment takes the recalculated amount, a LATIS one keeps its own
        assertEquals("30,25", column("SELECT CAST(PAYMENT_AMT AS INT) FROM PAYMENT WHERE PAYMENT_ID IN (7101, 7102) ORDER BY PAYMENT_ID"));
    }

    @Test
    public void overpaymentSpreadOverAGroupWithNoEarlierAllocationGoesToItsFirstEntity() throws Exception {
        // A split rule for the WY state, matching the LocationStateCode in the account data below.
        column("INSERT INTO PMNT_SPLIT_RLS (PMNT_SPLIT_RLS_ID, LAST_MODIFIED_DTTM, LAST_MODIFIED_USER_NM, LIFE_LINE_IND, RLS_INFO_TXT, ST_CD)"
                + " VALUES (7801, SYSDATE, 'DEV', 'N', 'REG-CC-OO;LD-OP-PRA', 'WY')");
        // The rules cache is reloaded so that the splitter sees the row just inserted.
        PaymentSplitRulesCache.getInstance().reLoadCache();
        // The five %s slots take entity type, current due, billing account, billing application
        // and entity id, in that order. The integer ids are formatted as text.
        String entity = "<EntityAllocation><EntityType>%s</EntityType><PastDueAmount>0.00</PastDueAmount><CurrentDueAmount>%s</CurrentDueAmount>"
                + "<EntityBillingAccountId>%s</EntityBillingAccountId><EntityBillingAppCd>%s</EntityBillingAppCd><EntityId>%s</EntityId></EntityAllocation>";
        // The regulated CRIS entity owes 10.00 and the long distance ENS entity owes 0.00, against
        // a payment of 25.00.
        ControlledActivityImpl step = run(PaymentSplitter.class, "PostingAllocationProcess_CustomerAccountData=" + document(
                "<AccountDataRetrieverSubServiceData xmlns='http://www.minozo.com/XMLSchema'>" + String.format(entity, "REG", "10.00", "3035557801", "CRIS", 1)
                        + String.format(entity, "LD", "0.00", "3035557802", "ENS", 2) + "<LocationStateCode>WY</LocationStateCode></AccountDataRetrieverSubServiceData>"),
                "PostingAllocationProcess_BillingApplicationId=CRIS", "PostingAllocationProcess_PaymentAmount=25.00");
        // The step leaves a reference in the variable, and Documents.get loads the document it
        // names.
        String data = Documents.get((DocumentReference) step.getVariables().get("PostingAllocationProcess_CustomerAccountData")).toString();
        // what the regulated balance leaves (15.00) is the long distance entity's, which had nothing allocated before
        assertTrue(data, data.replaceAll("\\s", "").contains("<BillingAccntId>3035557802</BillingAccntId><BillingAppId>ENS</BillingAppId><Amount>15.00<"));
    }

    @Test
    public void paymentUpdateWithoutWalletDetailsKeepsTheStoredWallet() throws Exception {
        // The stored payment already has a vendor and all three wallet values.
        column("INSERT INTO PAYMENT (PAYMENT_ID, LAST_MODIFIED_DTTM, LAST_MODIFIED_USER_NM, PAYMENT_STATUS_CD, VENDOR_CD,"
                + " WALLET_REFERENCE_VAL, PMT_INSTRUMENT_REFERENCE_VAL, WALLET_TYPE_CD) VALUES (7201, SYSDATE, 'DEV', 'Pending', 'RPS', 'W1', 'I1', 'PRF')");
        // The update request names the payment and a new vendor only, with no wallet details.
        run(UpdatePaymentRelatedDataActivity.class, "UpdatePaymentService_UpdatePaymentReq=" + document("<UpdatePaymentRequest"
                + " xmlns='http://www.minozo.com/XMLSchema'><PaymentId>7201</PaymentId><PaymentVendorInfo><VendorCd>HCDE</VendorCd>"
                + "</PaymentVendorInfo></UpdatePaymentRequest>"));
        // The test expects the vendor to change to HCDE while W1, I1 and PRF stay as stored.
        assertEquals("HCDE W1 I1 PRF", column("SELECT VENDOR_CD || ' ' || WALLET_REFERENCE_VAL || ' ' || PMT_INSTRUMENT_REFERENCE_VAL"
                + " || ' ' || WALLET_TYPE_CD FROM PAYMENT WHERE PAYMENT_ID = 7201"));
    }

    @Test
    public void refundErrorStepGivenAnEnsRefundRequestWithoutItsFlagAnswersTheInternalError() throws Exception {
        // The refund record holds only the original payment id; the test expects the error code
        // 10002 in the sub-service data.
        ControlledActivityImpl step = run(RefundErrorResponseActivity.class, "-m", "7701", "RefundPaymentService_SubmitRefundReq=" + document(
                "<EnsRefundPayment xmlns='http://www.minozo.com/XMLSchema'><PaymentRefundRecord><OriginalPaymentId>7700</OriginalPaymentId>"
                        + "</PaymentRefundRecord></EnsRefundPayment>"));
        String answer = Documents.get((DocumentReference) step.getVariables().get("RefundPaymentService_SubmitRefundSubSvcData")).toString();
        assertTrue(answer, answer.contains("ErrorCode>10002<"));
    }

    @Test
    public void convenienceFeeOfAMultiPaymentSessionIsSplitIntoCentsThatAddUpToIt() throws Exception {
        // Three session payments of 25 share one verification reference, which is the id given
        // after "-m".
        column("INSERT INTO PAYMENT (PAYMENT_ID, LAST_MODIFIED_DTTM, LAST_MODIFIED_USER_NM, PAYMENT_STATUS_CD, PAYMENT_AMT,"
                + " PMT_VERIFICATION_REFERENCE_VAL) VALUES (7401, SYSDATE, 'DEV', 'Session_Pending', 25, 'MPS-7401'),"
                + " (7402, SYSDATE, 'DEV', 'Session_Pending', 25, 'MPS-7401'), (7403, SYSDATE, 'DEV', 'Session_Pending', 25, 'MPS-7401')");
        // A fee of 10.00 over three payments is 3.333 each. The expected cents 3.33, 3.33 and 3.34
        // put the leftover cent on one payment, so the parts add up to 10.00.
        run(UpdateMultiPmtDetails.class, "-m", "MPS-7401", "MultiPmtSessCompletion_Request=" + document("<MultiPmtSessionCompletionRequest"
                + " xmlns='http://www.minozo.com/XMLSchema'><ConvenienceFeeAmt>10.00</ConvenienceFeeAmt></MultiPmtSessionCompletionRequest>"));
        // Ordering by amount makes the joined text independent of which payment took the extra
        // cent.
        assertEquals("3.33,3.33,3.34", column("SELECT CONVENIENCE_FEE_AMT FROM PAYMENT WHERE PMT_VERIFICATION_REFERENCE_VAL = 'MPS-7401'"
                + " ORDER BY CONVENIENCE_FEE_AMT"));
    }

    @Test
    public void consolidatedXcashAnswerTakesTheIdsAndChannelOfTheLookupRequest() throws Exception {
        // The nested service answers are stored as escaped text inside their elements, not as
        // child elements, so they reach the step as strings of XML.
        String adr = "<AccountDataRetrieverSubServiceData xmlns='http://www.minozo.com/XMLSchema'><AMWSResponse>"
                + "&lt;PaymentIdInfoResponse xmlns='http://www.minozo.com/XMLSchema'/></AMWSResponse><XCASHMultiInqResponse>"
                + xcash("MultipleAcctInqResponse", "<ResponseData><Details><AcctStatusCode>L</AcctStatusCode></Details></ResponseData>")
                + "</XCASHMultiInqResponse><XCASHCashInqResponse>"
                + xcash("CashDataInqResponse", "<ResponseData><LocStateCode>CO</LocStateCode></ResponseData>")
                + "</XCASHCashInqResponse><XCASHTreatmentDataInqResponse>" + xcash("TreatmentDataInqResponse", "")
                + "</XCASHTreatmentDataInqResponse></AccountDataRetrieverSubServiceData>";
        // The expected answer copies the transaction id and turns the request's source system into
        // the input channel.
        String request = "<AcctLookupRequest xmlns='http://www.minozo.com/XMLSchema'><EPWFHeaderInfo><RequestId>R1</RequestId>"
                + "<MessageSrcSystem>CALLHANDIVR</MessageSrcSystem></EPWFHeaderInfo><SrcSystemTranId>IVR-7301</SrcSystemTranId></AcctLookupRequest>";
        ControlledActivityImpl step = run(BuildConsolidatedXcashResponse.class,
                "EPWFAccountLookupProcess_AcctDataRetrievalSubSvcData=" + document(adr), "EPWFAccountLookupProcess_AcctLookupSvcReq=" + document(request));
        String answer = Documents.get((DocumentReference) step.getVariables().get("EPWFAccountLookupProcess_AccountLookupSubSvcData")).toString();
        assertTrue(answer, answer.contains("SrcSystemTranId>IVR-7301<") && answer.contains("InputChannelId>CALLHANDIVR<"));
    }

    @Test
    public void crisAccountWithoutATotalDueIsKeptWithBothAddressLinesAndTheCreditClassOfItsTreatment() throws Exception {
        // Every XCASH answer reports SUCCESS, so only their data decides what is stored.
        String status = "<ResponseStatus><ReturnStatus>SUCCESS</ReturnStatus></ResponseStatus>";
        // The lookup id chosen here is the key used to read the stored customer account row back.
        run(ConsolidateResponses.class, "CRISAccountLookUpProcess_BTN_CC=3035551234123", "CRISAccountLookUpProcess_AccountLookUpId=7401",
                "CRISAccountLookUpProcess_XcashMultInqResponseData=" + document("<MultipleAcctInqResponse xmlns='http://www.minozo.com/XMLSchema'>"
                        + status + "<ResponseData><Details><BillingAddress><Address><AddressLineOne>1 Main St</AddressLineOne>"
                        + "<AddressLineTwo>Apt 2</AddressLineTwo></Address></BillingAddress></Details></ResponseData></MultipleAcctInqResponse>"),
                "CRISAccountLookUpProcess_XcashCashInqResponseData=" + document("<CashDataInqResponse xmlns='http://www.minozo.com/XMLSchema'>"
                        + status + "<ResponseData><LocStateCode>CO</LocStateCode></ResponseData></CashDataInqResponse>"),
                "CRISAccountLookUpProcess_XcashTreatmentDataInqResponseData=" + document("<TreatmentDataInqResponse xmlns='http://www.minozo.com/XMLSchema'>"
                        + status + "<ResponseData><CreditClass>B</CreditClass></ResponseData></TreatmentDataInqResponse>"),
                "CRISAccountLookUpProcess_AcctDataRetrievalSubSvcData=" + document("<AccountDataRetrieverSubServiceData xmlns='http://www.minozo.com/XMLSchema'/>"));
        // The test expects both address lines from the multiple account inquiry and the credit
        // class from the treatment inquiry, even though no total due was supplied.
        assertEquals("1 Main St|Apt 2|B", column("SELECT CUST_ADRS_LN1 || '|' || CUST_ADRS_LN2 || '|' || CR_CLASS_CD FROM CUST_ACCT_DATA"
                + " WHERE ACCT_LKP_ID = '7401'"));
    }

    @Test
    public void invalidAccountOfALookupIsAnsweredWithItsError() throws Exception {
        // A three-digit BTN is the invalid account. The initialized account data it yields is fed
        // straight into the next step.
        ControlledActivityImpl init = run(InitializeProcessData.class, "CRISAccountLookUpProcess_BTN_CC=123",
                "CRISAccountLookUpProcess_BillingApplicationId=CRIS");
        // The first step's output is passed on by rebuilding its "doc:" reference from the
        // document id.
        ControlledActivityImpl step = run(BuildConsolidatedXcashResponse.class, "EPWFAccountLookupProcess_AcctDataRetrievalSubSvcData=doc:"
                + ((DocumentReference) init.getVariables().get("CRISAccountLookUpProcess_AcctDataRetrievalSubSvcData")).getDocumentId());
        String answer = Documents.get((DocumentReference) step.getVariables().get("EPWFAccountLookupProcess_AccountLookupSubSvcData")).toString();
        // The test expects the error code 90005 to be carried into the consolidated answer.
        assertTrue(answer, answer.contains("ErrorCode>90005<"));
    }

    @Test
    public void ediBatchStillNotMovedToBatchPaymentRequestsAtTheLastRetryFails() throws Exception {
        // A loaded EDI batch with one staged record still Pending, so nothing has moved on.
        column("INSERT INTO BATCH_TRANSACTION (BATCH_TRANSACTION_ID, LAST_MODIFIED_DTTM, LAST_MODIFIED_USER_NM, BATCH_TRANSACTION_TYP,"
                + " BATCH_STATUS_CD) VALUES (7501, SYSDATE, 'DEV', 'StageEDIPayment', 'Loaded')");
        column("INSERT INTO STAGE_EDI_DTLS (STAGE_EDI_DTLS_ID, LAST_MODIFIED_DTTM, LAST_MODIFIED_USER_NM, BATCH_TRANSACTION_ID, RECORD_TYPE,"
                + " RECORD_STATUS_CD, RECORD_DATA) VALUES (7501, SYSDATE, 'DEV', 7501, 6, 'Pending', '6')");
        // the third check of the settings' three (EDIProps/RetryCountforStageToBPR) finds the record still pending
        ControlledActivityImpl step = run(VerifyCountInStageEDIAndBPR.class, "-m", "7501", "BatchEDIPaymentProcess_RetryCount:Integer=2");
        // At the last retry the step answers SEND_NOTIFICATION and marks the batch Failed.
        assertEquals("SEND_NOTIFICATION", step.getReturnCode());
        assertEquals("Failed", column("SELECT BATCH_STATUS_CD FROM BATCH_TRANSACTION WHERE BATCH_TRANSACTION_ID = 7501"));
    }

    @Test
    public void accountDataOfTodayGivesEachXcashCallStatusItsOwnField() throws Exception {
        // kept today by a lookup whose multiple account inquiry succeeded and whose cash inquiry failed
        column("INSERT INTO CUST_ACCT_DATA (CUST_ACCT_DATA_ID, CREATED_DTTM, LAST_MODIFIED_DTTM, LAST_MODIFIED_USER_NM, ACCT_LKP_ID,"
                + " BILL_ACCT_ID, BILL_APPL_ID, ACTL_DUE_AMT, ERROR_CD) VALUES (7601, SYSDATE, SYSDATE, 'DEV', '7601', '3035557601', 'CRIS', 40, 'SUCCESS')");
        // Two service status rows are tied to the account data row 7601: the multiple account
        // inquiry with SUCCESS and the cash inquiry with FAILURE.
        column("INSERT INTO CUST_ACCT_MISC_DATA (CUST_ACCT_MISC_DATA_ID, LAST_MODIFIED_DTTM, LAST_MODIFIED_USER_NM, SRVC_NM, SRVC_STUS_CD,"
                + " CUST_ACCT_DATA_ID) VALUES (7601, SYSDATE, 'DEV', 'XCASH_MULTI', 'SUCCESS', 7601), (7602, SYSDATE, 'DEV', 'XCASH_CASH', 'FAILURE', 7601)");
        ControlledActivityImpl step = run(AccountDataRetriever.class, "ProcessName=PostingAllocationProcess",
                "PostingAllocationProcess_BTN_CC=3035557601", "PostingAllocationProcess_BillingApplicationId=CRIS");
        String data = Documents.get((DocumentReference) step.getVariables().get("PostingAllocationProcess_CustomerAccountData")).toString();
        // Each status must appear under its own element rather than one overwriting the other.
        assertTrue(data, data.contains("MultiInqCallStatus>SUCCESS<") && data.contains("XcashCashInqCallStatus>FAILURE<"));
    }

    /**
     * Runs the activity by its class name, with the arguments passed as given.
     */
    private static ControlledActivityImpl run(Class<?> activity, String... args) throws Exception {
        return new ActivityRun(activity.getName()).arguments(args, 0).run();
    }

    /** A kept document of the XML, as a variable's value. */
    public static String document(String xml) throws Exception {
        // The XML is kept under the generic XmlObject class name, and only the "doc:" reference
        // goes into the variable.
        return "doc:" + Documents.create(XmlObject.class.getName(), XmlDocuments.parse(xml), "TEST", null, null).getDocumentId();
    }

    /** An XCASH answer that succeeded, escaped as the text of an element. */
    private static String xcash(String root, String data) {
        // Only "<" is escaped. XML allows a literal ">" in text and these inputs hold no "&", so
        // the whole answer becomes character data of the enclosing element.
        return ("<" + root + " xmlns='http://www.minozo.com/XMLSchema'><ResponseStatus><ReturnStatus>SUCCESS</ReturnStatus>"
                + "</ResponseStatus>" + data + "</" + root + ">").replace("<", "&lt;");
    }

    /** The first column's values, comma-separated (none for a statement that changes rows). */
    private static String column(String sql) throws Exception {
        // Each call opens its own connection and closes it in finally, even when the SQL fails.
        Connection con = ApplicationContext.getDataSource().getConnection();
        try {
            Statement statement = con.createStatement();
            StringBuilder values = new StringBuilder();
            // execute returns true only when the statement produced a result set, so inserts skip
            // the loop and give an empty string.
            if (statement.execute(sql)) {
                for (ResultSet rs = statement.getResultSet(); rs.next();) {
                    // A comma goes before every value except the first. A SQL NULL comes back from
                    // getString as null and is appended as the text "null".
                    values.append(values.length() == 0 ? "" : ",").append(rs.getString(1));
                }
            }
            return values.toString();
        } finally {
            con.close();
        }
    }
}
