package com.minozo.epwf.batch.capture;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.minozo.epwf.timers.quartz.CaptureRequestBatchQuartzJob;
import com.minozo.epwf.timers.quartz.IBMBatchCaptureRequestQuartzJob;
import com.minozo.epwf.timers.quartz.JobTestSupport;

/** The capture request batch runs only when the vendor has the minimum of Capture_Ready payments. */
public class CaptureJobsTest extends JobTestSupport {

	@Test
	public void captureRequestWaitsForTheMinimumNumberOfPayments() throws Exception {
		closeOpenBatches();
		sql("update PAYMENT set PAYMENT_STATUS_CD = 'Posted' where PAYMENT_STATUS_CD = 'Capture_Ready'");
		payment(909961);
		payment(909962);
		fire(CaptureRequestBatchQuartzJob.class, "Payment_Schedule=OneTime", "Payment_Method=CARD", "Minimum_Payments=3",
				"Maximum_Payments=10", "Vendor_Cd=IBM");
		assertEquals(2, count("select count(*) from PAYMENT where PAYMENT_ID in (909961, 909962) and PAYMENT_STATUS_CD = 'Capture_Ready'"));
		assertEquals(0, count("select count(*) from BATCH_TRANSACTION where BATCH_TRANSACTION_TYP = 'CaptureRequest' and VENDOR_CD = 'IBM'"));
		fire(IBMBatchCaptureRequestQuartzJob.class, "Payment_Schedule=OneTime", "Payment_Method=CARD", "Minimum_Payments=3",
				"Maximum_Payments=10", "Vendor_Cd=IBM");
		assertEquals(2, count("select count(*) from PAYMENT where PAYMENT_ID in (909961, 909962) and PAYMENT_STATUS_CD = 'Capture_Ready'"));
		assertEquals(0, count("select count(*) from BATCH_TRANSACTION where BATCH_TRANSACTION_TYP = 'CaptureRequest' and VENDOR_CD = 'IBM'"));
	}

	private static void payment(long id) throws Exception {
		row("PAYMENT", "PAYMENT_ID", id, "PAYMENT_STATUS_CD", "Capture_Ready", "PAYMENT_AMT", 20, "CONVENIENCE_FEE_AMT", 0, "TOTAL_TAX_AMT", 0,
				"PAYMENT_METHOD_CD", "CARD", "PAYMENT_SCHEDULE_CD", "OneTime", "TRANSACTION_TYPE_CD", "Payment", "PAYMENT_CREATE_DT", daysAgo(1),
				"PAYMENT_PROCESS_DT", daysAgo(0), "VENDOR_CD", "IBM");
	}
}
