/*
 * Inserts a payment, its stage capture detail and a batch payment request once per class, then
 * runs a settlement file parser and the batch transaction report DAO against them. The payment is
 * id 2001 for 42, with process and posted dates of today and a creation date two days back. Each
 * query is therefore expected to find exactly that payment, or nothing. TODAY, in MM/dd/yyyy form,
 * drives the report dates.
 */
package com.minozo.epwf.services.dao.impl.jpa;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.minozo.epwf.batch.reports.FileProcessStatusReport;
import com.minozo.epwf.batch.settlement.BANCTECNSFFileProcessor;
import com.minozo.epwf.model.StageVendorTransaction;
import com.minozo.epwf.model.admin.DetailReportVo;
import com.minozo.epwf.services.dao.BatchTransactionDao;
import com.minozo.mdw.common.utilities.ApplicationContext;
import com.minozo.mdw.common.utilities.ServiceLocator;

/** The own code's Oracle SQL that H2 takes only as the host's interceptor rewrites it, run through the beans. */
public class OracleFormsOnH2Test {

    /**
     * Formatted once, at class load. Tests reshape it where a method wants another form: slashes
     * removed, or slashes turned into dashes.
     */
    private static final String TODAY = new SimpleDateFormat("MM/dd/yyyy").format(new Date());

    @BeforeClass
    public static void rows() throws Exception {
        // All three rows go in one execute call, separated by semicolons. PAYMENT_ID 2001 ties the
        // three rows together, and BATCH_TRANSACTION_ID 7 on the stage row is the id passed to the
        // DAO calls below.
        ApplicationContext.getDataSource().getConnection().createStatement().execute(
                "INSERT INTO PAYMENT (PAYMENT_ID, LAST_MODIFIED_DTTM, LAST_MODIFIED_USER_NM, PAYMENT_STATUS_CD, TRANSACTION_TYPE_CD, VENDOR_CD,"
                + " PAYMENT_SCHEDULE_CD, PAYMENT_METHOD_CD, PAYMENT_TYPE_CD, INPUT_CHANNEL_CD, CUSTOMER_TYPE_CD, PAYMENT_AMT, PAYMENT_PROCESS_DT,"
                + " POSTED_DTTM, PAYMENT_CREATE_DT) VALUES (2001, SYSDATE, 'DEV', 'Posting_Pending', 'Payment', 'POS', 'OneTime', 'CARD', 'Card', 'IVR',"
                + " 'CON', 42, SYSDATE, SYSDATE, SYSDATE - 2);"
                + "INSERT INTO STAGE_CAPTURE_DETAIL (STAGE_CAPTURE_ID, LAST_MODIFIED_DTTM, LAST_MODIFIED_USER_NM, BATCH_TRANSACTION_ID, PAYMENT_ID,"
                + " PAYMENT_STATUS_CD, RECORD_STATUS_CD, SERVICE_ACTION_CD) VALUES (1, SYSDATE, 'DEV', 7, 2001, 'Approved', 'Pending', 'Capture');"
                + "INSERT INTO BATCH_PAYMENT_REQUEST (BATCH_PAYMENT_REQUEST_ID, LAST_MODIFIED_DTTM, LAST_MODIFIED_USER_NM, BATCH_TRANSACTION_ID,"
                + " BILLING_APPLICATION_ACCNT_ID, BILLING_APPLICATION_CD, CONSENT_MEDIUM_CD, CONVENIENCE_FEE_AMT, CUSTOMER_TYPE_CD,"
                + " DESTINATION_APPLICATION_CD, INPUT_CHANNEL_CD, PAYMENT_AMT, PAYMENT_ID, PAYMENT_PROCESS_DT, PAYMENT_SCHEDULE_CD, PAYMENT_TYPE_CD,"
                + " TOTAL_TAX_AMT, VENDOR_CUSTOMER_TYPE_CD, WALLET_TYPE_CD, PROJECT_CD, RECORD_STATUS_CD, REGION_CD, SOURCE_APPLICATION_CD)"
                + " VALUES (1, SYSDATE, 'DEV', 1, '3035551212', 'CRIS', 'Check', 0, 'CON', 'CRIS', 'BANC_WEST', 42, 2001, SYSDATE, 'OneTime',"
                + " 'Check', 0, 'CON', 'NONE', 'P', 'Processed', 'WEST', 'BANCTEC')");
    }

    @Test
    public void banctecReturnDatedWithoutSeparatorsIsLinkedToItsPayment() throws Exception {
        // A fixed-width detail: DB, the account left-justified in 20, the 15-character amount, 15
        // blanks, today as MMddyyyy with no separators, CK, 100 blanks, Returned, then 120 blanks.
        // The account and the amount 42 match the batch request row.
        String detail = String.format("DB%-20s%15s%15s%sCK%-100sReturned%-120s", "3035551212", "000000000042.00", "", TODAY.replace("/", ""), "", "");
        List<StageVendorTransaction> staged = new ArrayList<StageVendorTransaction>();
        // A header and a trailer frame the single detail. BANC_WEST matches the batch request's
        // input channel, and the parser adds the records it accepts to staged.
        BANCTECNSFFileProcessor.areValidDetailRecords(Arrays.asList("H0000000021BANCTEC  12172026", detail, "T0000000001000000000042.00"),
                new FileProcessStatusReport(), staged, "BANC_WEST");
        // The staged record must carry the id of the payment behind the batch request with that
        // account and amount.
        assertEquals(Long.valueOf(2001), staged.get(0).getOriginalPaymentId());
    }

    @Test
    public void reportQueriesOverDerivedTablesFindThePaymentOfTheirDay() throws Exception {
        // The DAO is fetched through the service locator, so the calls go through the bean.
        BatchTransactionDao dao = (BatchTransactionDao) ServiceLocator.getInstance().getEJB(BatchTransactionDao.class.getName());
        // Today's groups within a 30-day window must hold just the one Posting_Pending payment of
        // 42.
        List<DetailReportVo> pending = dao.getPostingPendingDetailReportDataByGroup(TODAY, 30);
        assertEquals(1, pending.size());
        DetailReportVo group = pending.get(0);
        assertEquals(42.0, group.getPmtAmt(), 0);
        assertEquals(1, group.getCount());
        // This method takes the date with dashes, as MM-dd-yyyy.
        assertEquals(Long.valueOf(2001), single(dao.getPostingPendingDetailReportData(TODAY.replace('/', '-'), group, 30)).getPmtId());
        // 7 is the BATCH_TRANSACTION_ID of the stage capture row, and STAGE_CAPTURE_DETAIL is the
        // stage table it is read from.
        assertEquals(1, dao.getDetailReportDataByGroup(7, "Payment", "Posting_Pending", "STAGE_CAPTURE_DETAIL", 30).size());
        // SELECT x.* over the payment and its stage table, narrowed to the group's process and posted days
        assertEquals(Long.valueOf(2001), single(dao.getDetailReportData(7, "Posting_Pending", group, "STAGE_CAPTURE_DETAIL", 30)).getPmtId());
        // the window of days bound as a parameter ("SYSDATE - ?"): the payment, created two days ago, is in 30 days and not in 1
        assertEquals(Long.valueOf(2001), single(dao.getPostedTransDetailReportData(TODAY, "Posting_Pending", group, 30)).getPmtId());
        assertEquals(0, dao.getPostedTransDetailReportData(TODAY, "Posting_Pending", group, 1).size());
        // Statuses are passed as a list; one consolidated group is expected for Posting_Pending
        // today.
        assertEquals(1, dao.getPaymentConsolidatedGroupReportDataByDateAndPmtStatus(TODAY, Arrays.asList("Posting_Pending"), 30).size());
    }

    /**
     * Asserts exactly one row, so a duplicated join row fails the test instead of the first row
     * being taken silently.
     */
    private static DetailReportVo single(List<DetailReportVo> rows) {
        assertEquals(1, rows.size());
        return rows.get(0);
    }
}
