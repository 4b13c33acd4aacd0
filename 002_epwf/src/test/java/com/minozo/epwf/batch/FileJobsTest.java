package com.minozo.epwf.batch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

import com.minozo.epwf.timers.quartz.JobTestSupport;
import com.minozo.epwf.timers.quartz.LargeAmountPaymentsRetrievalQuartzJob;
import com.minozo.epwf.timers.quartz.PaymentPostingFileProcessQuartzJob;
import com.minozo.epwf.timers.quartz.SettlementDeclineFileProcessorQuartzJob;

/** The jobs that write files: which payments go in, and the records they write. */
public class FileJobsTest extends JobTestSupport {

	@Test
	public void settlementDeclineFileListsYesterdaysDeclinesBetweenHeaderAndTrailer() throws Exception {
		payment(7001, "Settlement_Error", 12.5, "ACH", daysAgo(1));
		payment(7002, "Posted", 13.5, "ACH", daysAgo(1));
		payment(7003, "Settlement_Error", 14.5, "ACH", daysAgo(0));
		fire(SettlementDeclineFileProcessorQuartzJob.class, "Customer_Type_Cd=Residential", "Region_Cd=East",
				"Pmt_Status_Cd=Settlement_Error,Capture_Error", "Pmt_Schedule_Cd=OneTime");
		List<String> lines = newest("run/jobs/settlement-decline/decline");
		assertEquals(3, lines.size());
		assertTrue(lines.get(1), lines.get(1).startsWith("I|BAN7001"));
		assertEquals(1, count("select count(*) from BATCH_TRANSACTION where BATCH_TRANSACTION_TYP = 'SettlementDecline' and BATCH_STATUS_CD = 'Sent'"));
	}

	@Test
	public void largeAmountReportTakesRecentPostedCardPaymentsOfTenThousandOrMore() throws Exception {
		payment(7101, "Posted", 10000, "CARD", daysAgo(1));
		payment(7102, "Posted", 9999.99, "CARD", daysAgo(1));
		payment(7103, "Posted", 20000, "ACH", daysAgo(1));
		fire(LargeAmountPaymentsRetrievalQuartzJob.class);
		String report = String.join("\n", newest("run/jobs/reports/archive"));
		assertTrue(report, report.contains("BAN7101"));
		assertTrue(report, !report.contains("BAN7102") && !report.contains("BAN7103"));
	}

	@Test
	public void postingFileCarriesSettledPaymentsOfTheDestinationAndMarksThemRequested() throws Exception {
		payment(7201, "Settlement_Completed", 40, "ACH", daysAgo(1));
		sql("update PAYMENT set DESTINATION_APPLICATION_CD = 'XCASH' where PAYMENT_ID = 7201");
		payment(7202, "Settlement_Completed", 41, "ACH", daysAgo(1));
		sql("update PAYMENT set DESTINATION_APPLICATION_CD = 'ARMS' where PAYMENT_ID = 7202");
		fire(PaymentPostingFileProcessQuartzJob.class, "Destination_Application_Cd=XCASH");
		String file = String.join("\n", newest("run/jobs/posting"));
		assertTrue(file, file.contains("BAN7201") && !file.contains("BAN7202"));
		assertEquals("Posting_Requested", column("select PAYMENT_STATUS_CD from PAYMENT where PAYMENT_ID = 7201").get(0));
		assertEquals("Settlement_Completed", column("select PAYMENT_STATUS_CD from PAYMENT where PAYMENT_ID = 7202").get(0));
	}

	private static void payment(long id, String status, double amount, String method, Object lastModified) throws Exception {
		row("PAYMENT", "PAYMENT_ID", id, "PAYMENT_STATUS_CD", status, "PAYMENT_AMT", amount, "CONVENIENCE_FEE_AMT", 0, "PAYMENT_METHOD_CD", method,
				"BILLING_APPLICATION_ACCNT_ID", "BAN" + id, "BILLING_APPLICATION_CD", "CRIS", "CUSTOMER_TYPE_CD", "Residential", "REGION_CD", "East",
				"PAYMENT_SCHEDULE_CD", "OneTime", "TRANSACTION_TYPE_CD", "Payment", "PAYMENT_TYPE_CD", "P", "INPUT_CHANNEL_CD", "EPP", "PAYMENT_CREATE_DT", daysAgo(3), "PAYMENT_PROCESS_DT", daysAgo(2),
				"FIRST_NM", "Pat", "LAST_NM", "Lee", "CREATED_USER_NM", "test", "LAST_MODIFIED_DTTM", lastModified);
	}

	/** The lines of the newest file in a folder. */
	private static List<String> newest(String folder) throws Exception {
		File latest = null;
		for (File file : new File(folder).listFiles()) {
			if (file.isFile() && (latest == null || file.lastModified() >= latest.lastModified())) {
				latest = file;
			}
		}
		return Files.readAllLines(latest.toPath());
	}
}
