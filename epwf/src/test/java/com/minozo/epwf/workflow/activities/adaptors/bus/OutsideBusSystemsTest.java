/*
 * Runs single bus adapter activities, and the steps that read their output, in-process through
 * ActivityRun while a BusResponder answers each request topic. It then checks the variables,
 * return codes and database rows the steps leave behind. One setup for the whole class starts the
 * application context and the responder, and inserts the PAYMENT 7001, ENROLLMENT_REQUEST 7002 and
 * STATE_NPA_VIEW rows that tests use without creating them. Chained tests hand one step's output
 * document to the next as a "VARIABLE=doc:ID" argument. SQL goes straight to the application data
 * source through query and update, each on a connection of its own.
 */
package com.minozo.epwf.workflow.activities.adaptors.bus;

import static com.minozo.epwf.workflow.activities.general.GeneralActivitiesTest.document;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;

import org.apache.xmlbeans.XmlObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.minozo.bus.Bus;
import com.minozo.bus.BusMessage;
import com.minozo.bus.responder.BusResponder;
import com.minozo.epwf.services.cache.StateNPAViewCache;
import com.minozo.epwf.workflow.activities.adaptors.bus.bosscars.BossCarsNotationInquiryAdapterActivity;
import com.minozo.epwf.workflow.activities.adaptors.bus.fts.FTSOrderConstructionAdapterActivity;
import com.minozo.epwf.workflow.activities.adaptors.bus.iabs.IABSNotationCreationAdapterActivity;
import com.minozo.epwf.workflow.activities.adaptors.bus.sia.ReportPmtCustomerBillInfoActivity;
import com.minozo.epwf.workflow.activities.adaptors.bus.vcsr.VCSRProcessorAdapterForAutoPayEligibility;
import com.minozo.epwf.workflow.activities.adaptors.bus.xCash.XCASHAccountInquiryAdapterActivity;
import com.minozo.epwf.workflow.activities.adaptors.bus.xCash.accountDataRetriever.XCASHCashInqAdapterActivity;
import com.minozo.epwf.workflow.activities.adaptors.bus.xCash.accountDataRetriever.XCASHMultiAdapterActivity;
import com.minozo.epwf.workflow.activities.adaptors.bus.xCash.accountDataRetriever.XCASHTreatmentInqAdapterActivity;
import com.minozo.epwf.workflow.activities.general.BossCarsNotationInquiryResponseActivity;
import com.minozo.epwf.workflow.activities.general.CheckIsAccountEligibleActivity;
import com.minozo.epwf.workflow.activities.general.accountDataRetriever.ConsolidateResponses;
import com.minozo.epwf.workflow.activities.general.amws.BuildAMWSRequestForADR;
import com.minozo.epwf.workflow.activities.general.xcash.BuildConsolidatedXcashResponse;
import com.minozo.epwf.xmlSchema.ReportPaymentRequestDocument;
import com.minozo.mdw.common.utilities.ApplicationContext;
import com.minozo.mdw.host.ActivityRun;
import com.minozo.mdw.host.Documents;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

/**
 * Bus adaptors run as the host runs one activity, their topics answered by the responders of the
 * shipped responder config (bus-responder.properties): the reply mapped into variables and records.
 */
public class OutsideBusSystemsTest {

	/**
	 * Static so that stopBus, which runs after the last test, can shut down the responder
	 * busAndRecords started.
	 */
	private static BusResponder responder;

	@BeforeClass
	public static void busAndRecords() throws Exception {
		// Runs before anything else here, ahead of the responder and of the inserts that reach the
		// database through ApplicationContext.getDataSource().
		new ApplicationContext().onStartup();
		responder = new BusResponder(new String[] { "-b", "bus-responder.properties" });
		// Payment 7001 carries the 13-character account id 3035551234123 that the account inquiry
		// test runs against.
		update("INSERT INTO PAYMENT (PAYMENT_ID, LAST_MODIFIED_DTTM, LAST_MODIFIED_USER_NM, BILLING_APPLICATION_ACCNT_ID)"
				+ " VALUES (7001, SYSDATE, 'tester', '3035551234123')");
		// Enrollment 7002 starts in RECORD_STATUS_CD 'New', and the FTS order test expects
		// 'Submitted' after its run.
		update("INSERT INTO ENROLLMENT_REQUEST (ENROLLMENT_REQUEST_ID, LAST_MODIFIED_DTTM, LAST_MODIFIED_USER_NM,"
				+ " BILLING_APPLICATION_ACCNT_ID, BILLING_APPLICATION_CD, INPUT_CHANNEL_CD, RECORD_STATUS_CD, SERVICE_ACTION_CD,"
				+ " SOURCE_APPLICATION_CD, PAYMENT_METHOD_CD, WALLET_REFERENCE_VAL, RETRY_COUNT) VALUES (7002, SYSDATE, 'tester',"
				+ " '3035551234123', 'CRIS', 'WEB', 'New', 'EnrollAutopay', 'EPWF', 'CARD', 'W-88', 0)");
		// NPA 303 is the first three digits of the account ids used here; the row has to be in
		// place before loadCache reads the view.
		update("INSERT INTO STATE_NPA_VIEW (NPA, STATE) VALUES ('303', 'CO')");
		StateNPAViewCache.getInstance().loadCache();
	}

	@AfterClass
	public static void stopBus() {
		// Shuts the shared responder down once every test in the class has run.
		responder.shutdown();
	}

	@Test
	public void accountInquiryKeepsTheTaxAreaAndFailsOnAFailureStatus() throws Exception {
		// The -a entry carries the Topic attribute the adapter sends its request on, and -m gives
		// the id of payment 7001.
		ControlledActivityImpl inquiry = run(XCASHAccountInquiryAdapterActivity.class, "-m", "7001", "-a",
				"Topic=EPWF.XCASH.ACCOUNT_DATA_INQ");
		// The tax area code is read back from the variables the adapter filled from the
		// responder's reply.
		assertEquals("303555000", inquiry.getVariables().get("TaxSubProcess_TarCode"));

		// A handler on a topic only this test uses returns a Failure status without changing what
		// the shipped responders answer.
		Bus.respond("EPWF.TEST.XCASH.FAILING", request -> {
			BusMessage reply = new BusMessage();
			try {
				// The reply's DATA field holds an AccountDataInqResponse whose ReturnStatus is
				// Failure, and the adapter must turn that into a ControlledActivityException
				// naming the failure.
				reply.setString("DATA", "<AccountDataInqResponse xmlns=\"http://www.minozo.com/XMLSchema\"><ResponseStatus>"
						+ "<ReturnStatus>Failure</ReturnStatus></ResponseStatus></AccountDataInqResponse>");
			} catch (Exception e) {
				// setString declares a checked exception that the handler lambda cannot throw, so
				// it is rethrown unchecked.
				throw new IllegalStateException(e);
			}
			return reply;
		});
		try {
			assertFails("FAILURE RESPONSE FROM XCASH", XCASHAccountInquiryAdapterActivity.class, "-m", "7001", "-a",
					"Topic=EPWF.TEST.XCASH.FAILING");
		} finally {
			// Unregistered in finally so the handler does not stay on the bus for later tests,
			// even when the assertion fails.
			Bus.stopResponding("EPWF.TEST.XCASH.FAILING");
		}
	}

	@Test
	public void iabsNotationOfAPaymentWithAShortAccountFailsUnsent() throws Exception {
		// Payment 7008 gets the 10-character id 3035551234, three characters short of the 13 used
		// elsewhere.
		update("INSERT INTO PAYMENT (PAYMENT_ID, LAST_MODIFIED_DTTM, LAST_MODIFIED_USER_NM, BILLING_APPLICATION_ACCNT_ID)"
				+ " VALUES (7008, SYSDATE, 'tester', '3035551234')");
		// The expected error is the one about building the request.
		assertFails("failed to build the request", IABSNotationCreationAdapterActivity.class, "-m", "7008", "-a",
				"Topic=EPWF.IABS.NOTATION_CREATION", "NotesSubProcess_NotationText=Payment posted");
	}

	@Test
	public void ftsOrderIsPublishedAndItsReplyOnTheReplyTopicMarksTheEnrollmentSubmitted() throws Exception {
		// No return code is checked here; the outcome is read from the enrollment row the run
		// updates.
		run(FTSOrderConstructionAdapterActivity.class, "-m", "7002", "-a", "Topic=EPWF.FTS.ORDER_CONSTRUCTION");
		// The two columns are joined with a space, so "Submitted 00" means status Submitted with
		// response error code 00.
		assertEquals("Submitted 00", query("SELECT RECORD_STATUS_CD || ' ' || RESPONSE_ERROR_CD FROM ENROLLMENT_REQUEST"
				+ " WHERE ENROLLMENT_REQUEST_ID = 7002"));
	}

	@Test
	public void vcsrEligibilityOfANocRecordReadsTheRecordsBillingInfo() throws Exception {
		// 7003 is a staged vendor transaction, not a payment, so the billing account and the NOC
		// record type come in as variables.
		update("INSERT INTO STAGE_VENDOR_TRANS (STAGE_VENDOR_TRAN_ID, LAST_MODIFIED_DTTM, LAST_MODIFIED_USER_NM, BATCH_TRANSACTION_ID,"
				+ " RECORD_STATUS_CD, DEPOSIT_DT) VALUES (7003, SYSDATE, 'tester', 1, 'Loaded', SYSDATE)");
		// The eligibility result comes back as the return code, not as a variable.
		assertEquals("AutopayNotExist", run(VCSRProcessorAdapterForAutoPayEligibility.class, "-m", "7003", "-a", "Topic=EPWF.VCSR.VIRTUAL_CSR",
				"Billing_Acct_ID=3035551234123", "NachaComplianceProcess_RecordType=NOC").getReturnCode());
	}

	@Test
	public void reportedPaymentsAccountTakesTheBillingInfoThatSiaKeepsForIt() throws Exception {
		File kept = new File("run/sia/3035551234123.xml");
		// mkdirs lets Files.write succeed when the run/sia directory does not exist yet.
		kept.getParentFile().mkdirs();
		Files.write(kept.toPath(), ("<CustomerBillingInfoResponse xmlns=\"http://www.minozo.com/XMLSchema\"><ReturnDataSet><BillingAccountInfo>"
				+ "<CustomerAccountStatusDesc>LIVE</CustomerAccountStatusDesc></BillingAccountInfo><BillingInfo><FullBillingAddress>"
				+ "<BillingAddressLine1>JOHN SMITH</BillingAddressLine1></FullBillingAddress><CurrentBillBalance>40.00</CurrentBillBalance>"
				+ "<PaymentDueDate>2026-12-28</PaymentDueDate><CurrentBillingDate>2026-12-01</CurrentBillingDate><BillIssueDate>2026-12-01"
				+ "</BillIssueDate></BillingInfo><CreditInfo><TreatmentClass>1</TreatmentClass><TreatmentHistory>000000000000</TreatmentHistory>"
				+ "<TreatmentHistoryPending>000000000000</TreatmentHistoryPending></CreditInfo></ReturnDataSet></CustomerBillingInfoResponse>")
				.getBytes(StandardCharsets.UTF_8));
		// The request is stored through Documents.create and passed as "doc:" plus its id, so both
		// steps read the same stored request.
		String request = "ReportPmtServiceRequest=doc:" + Documents.create(XmlObject.class.getName(), ReportPaymentRequestDocument.Factory.parse(
				"<ReportPaymentRequest xmlns=\"http://www.minozo.com/XMLSchema\"><EPWFHeaderInfo><RequestId>R7004</RequestId></EPWFHeaderInfo>"
				+ "<RAPRequestInfo><RAPTransactionInfo><BillingAccountDetails><BillingAccountNumber><NPA>303</NPA><NXX>555</NXX><LineNumber>1234"
				+ "</LineNumber></BillingAccountNumber><CustomerCode>123</CustomerCode></BillingAccountDetails><PaymentAmt>40.00</PaymentAmt>"
				+ "<CustomerAccntType>Residential</CustomerAccntType></RAPTransactionInfo></RAPRequestInfo></ReportPaymentRequest>"), "TEST", null, null)
				.getDocumentId();
		// No PAYMENT row 7004 is inserted; both steps work from the request document.
		ControlledActivityImpl billing = run(ReportPmtCustomerBillInfoActivity.class, "-m", "7004", "-a", "Topic=EPWF.SIA.CUSTOMER_BILLING_INFO", request);
		// The billing step's output variable is a DocumentReference, and its id is handed on in
		// doc: form.
		ControlledActivityImpl eligible = run(CheckIsAccountEligibleActivity.class, "-m", "7004", request, "RetrieveCustBillInfoResponse=doc:"
				+ ((DocumentReference) billing.getVariables().get("RetrieveCustBillInfoResponse")).getDocumentId());
		String response = ActivityRun.text(eligible.getVariables().get("ReportPmtServiceResponse"));
		// The whole response is the assertion message, so a failure shows what was actually built.
		assertTrue(response, response.contains("AccountName>JOHN SMITH<"));
		kept.delete();
	}

	@Test
	public void amwsRequestOfTheAccountDataRetrievalTakesTheCustomerTypeOfXcashsMarketUnit() throws Exception {
		// The multi-account inquiry's response document is what the AMWS request builder reads
		// next.
		ControlledActivityImpl inquiry = run(XCASHMultiAdapterActivity.class, "-m", "7005", "-a", "Topic=EPWF.XCASH.MULTIPLE_ACCT_INQ",
				"CRISAccountLookUpProcess_BTN_CC=3035551234123");
		ControlledActivityImpl request = run(BuildAMWSRequestForADR.class, "-m", "7005", "CRISAccountLookUpProcess_BillingApplicationId=CRIS",
				"CRISAccountLookUpProcess_XcashMultInqResponseData=doc:"
						+ ((DocumentReference) inquiry.getVariables().get("CRISAccountLookUpProcess_XcashMultInqResponseData")).getDocumentId());
		// BuildRequest is the return code for a request that was built, and the customer type CON
		// must appear in its text.
		assertEquals("BuildRequest", request.getReturnCode());
		assertTrue(((String) request.getVariables().get("CRISAccountLookUpProcess_AcctMgmntRequestData")).contains("CustomerType>CON<"));
	}

	@Test
	public void snpResidenceAccountWithNoNotationsPostsTheStaticSnpNote() throws Exception {
		// Unlike payment 7001, this payment also carries an amount, 25.00.
		update("INSERT INTO PAYMENT (PAYMENT_ID, LAST_MODIFIED_DTTM, LAST_MODIFIED_USER_NM, BILLING_APPLICATION_ACCNT_ID, PAYMENT_AMT)"
				+ " VALUES (7007, SYSDATE, 'tester', '3035551234123', 25.00)");
		// Maps 303555, the first six digits of the account, to region W.
		update("INSERT INTO NPA_NXX_VIEW (NPA_NXX, NPA, NXX, REGION) VALUES ('303555', '303', '555', 'W')");
		// The same three account variables go to both steps, so the response step judges the same
		// account the inquiry was made for.
		String[] account = { "CajunTreatmentInd=No", "VCSRAccountStatus=SNP", "PrimaryClassOfService=1FR" };
		ControlledActivityImpl inquiry = run(BossCarsNotationInquiryAdapterActivity.class, "-m", "7007", "-a", "Topic=EPWF.BOSSCARS.NOTATION",
				account[0], account[1], account[2]);
		ControlledActivityImpl notes = run(BossCarsNotationInquiryResponseActivity.class, "-m", "7007", account[0], account[1], account[2],
				"TreatmentSubProcess_BossCarsNotataionInqResponse=doc:" + ((DocumentReference) inquiry.getVariables()
						.get("TreatmentSubProcess_BossCarsNotataionInqResponse")).getDocumentId());
		// An SNP account with no notations must ask for the permanent note to be posted.
		assertEquals("Yes", notes.getVariables().get("TreatmentSubProcess_isPermNotesPostingReq"));
	}

	@Test
	public void crisLookupsRowAndAnswerTakeTheCashDataThatXcashKeepsForTheAccount() throws Exception {
		// The cash data kept for account 3035551234123, named the same way as the billing file in
		// the SIA test.
		File kept = new File("run/xcash/3035551234123.xml");
		kept.getParentFile().mkdirs();
		Files.write(kept.toPath(), ("<CashDataInqResponse xmlns=\"http://www.minozo.com/XMLSchema\"><ResponseData><TotalDueAmount><Amount>120.50</Amount>"
				+ "<CreditDebitCode>D</CreditDebitCode></TotalDueAmount><LocStateCode>CO</LocStateCode></ResponseData></CashDataInqResponse>")
				.getBytes(StandardCharsets.UTF_8));
		// The inquiries and the consolidation all get this same account variable.
		String account = "CRISAccountLookUpProcess_BTN_CC=3035551234123";
		// kept stores each step's output again and returns it as a doc: argument that
		// ConsolidateResponses reads.
		String multi = kept(run(XCASHMultiAdapterActivity.class, "-m", "7006", "-a", "Topic=EPWF.XCASH.MULTIPLE_ACCT_INQ", account),
				"CRISAccountLookUpProcess_XcashMultInqResponseData");
		String cash = kept(run(XCASHCashInqAdapterActivity.class, "-m", "7006", "-a", "Topic=EPWF.XCASH.CASH_DATA_INQ", account),
				"CRISAccountLookUpProcess_XcashCashInqResponseData");
		String treatment = kept(run(XCASHTreatmentInqAdapterActivity.class, "-m", "7006", "-a", "Topic=EPWF.XCASH.TREATMENT_DATA_INQ", account),
				"CRISAccountLookUpProcess_XcashTreatmentDataInqResponseData");
		// Deleted after the three inquiries have run and before the consolidation starts.
		kept.delete();
		// Besides the three responses, the consolidation gets lookup id 7006 and an empty
		// AccountDataRetrieverSubServiceData to fill; it writes the CUST_ACCT_DATA row checked
		// below.
		String data = kept(run(ConsolidateResponses.class, "-m", "7006", account, multi, cash, treatment, "CRISAccountLookUpProcess_AccountLookUpId=7006",
				"CRISAccountLookUpProcess_AcctDataRetrievalSubSvcData="
						+ document("<AccountDataRetrieverSubServiceData xmlns=\"http://www.minozo.com/XMLSchema\"/>")),
				"CRISAccountLookUpProcess_AcctDataRetrievalSubSvcData");
		// Four columns joined with spaces: the 120.50 from the kept cash data reads back from the
		// row as 120.5.
		assertEquals("CRIS CON L 120.5", query("SELECT BILL_APPL_ID || ' ' || CUST_TYP || ' ' || ACCT_STUS_CD || ' ' || ACTL_DUE_AMT"
				+ " FROM CUST_ACCT_DATA WHERE ACCT_LKP_ID = '7006'"));
		// the lookup's answer, from that account data (which holds no AMWS answer)
		String answer = ActivityRun.text(run(BuildConsolidatedXcashResponse.class, "-m", "7006", data.replace("CRISAccountLookUpProcess_",
				"EPWFAccountLookupProcess_"), "EPWFAccountLookupProcess_AcctLookupSvcReq=" + document("<AcctLookupRequest xmlns="
						+ "\"http://www.minozo.com/XMLSchema\"><EPWFHeaderInfo><RequestId>R7006</RequestId></EPWFHeaderInfo></AcctLookupRequest>"))
				.getVariables().get("EPWFAccountLookupProcess_AccountLookupSubSvcData"));
		// The answer keeps the amount with two decimals, 120.50, while the row read back 120.5;
		// both carry customer type CON.
		assertTrue(answer, answer.contains(">120.50</ActualDueAmt>") && answer.contains("CustomerType>CON<"));
	}

	/** The document that the step set, as a later run reads it back: VARIABLE=doc:ID. */
	private static String kept(ControlledActivityImpl step, String variable) throws Exception {
		return variable + "=" + document(ActivityRun.text(step.getVariables().get(variable)));
	}

	private static ControlledActivityImpl run(Class<?> activity, String... args) throws Exception {
		// Returns the activity instance after its run, so callers read its variables and return
		// code.
		return new ActivityRun(activity.getName()).arguments(args, 0).run();
	}

	private static void assertFails(String message, Class<?> activity, String... args) throws Exception {
		try {
			run(activity, args);
			// fail throws an AssertionError, which the catch below does not take, so an activity
			// that completes fails the test.
			fail("the activity must fail: " + message);
		} catch (ControlledActivityException e) {
			// The expected text only has to appear somewhere in the exception message.
			assertTrue(e.getMessage(), e.getMessage().contains(message));
		}
	}

	private static String query(String sql) throws Exception {
		try (Connection con = ApplicationContext.getDataSource().getConnection()) {
			ResultSet rs = con.createStatement().executeQuery(sql);
			// Gives the first column of the first row, or null when the query finds no row.
			return rs.next() ? rs.getString(1) : null;
		}
	}

	private static void update(String sql) throws Exception {
		try (Connection con = ApplicationContext.getDataSource().getConnection()) {
			// Each statement runs on a connection of its own, closed by the try-with-resources.
			con.createStatement().executeUpdate(sql);
		}
	}
}
