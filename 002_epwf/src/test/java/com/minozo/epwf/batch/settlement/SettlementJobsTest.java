package com.minozo.epwf.batch.settlement;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.minozo.epwf.timers.quartz.JobTestSupport;
import com.minozo.epwf.timers.quartz.PostingResponseRecordsProcessingQuartzJob;
import com.minozo.epwf.timers.quartz.SPChgbkAndReversalRecordsQuartzJob;
import com.minozo.epwf.timers.quartz.SPImportAndAuthFailureRecordsProcessingQuartzJob;
import com.minozo.epwf.timers.quartz.SPPayAndRefundRecordsQuartzJob;
import com.minozo.epwf.timers.quartz.SettlementRecordsProcessingQuartzJob;
import com.minozo.epwf.timers.quartz.VendorTransBatchQuartzJob;

/** The jobs that work through a loaded settlement or response batch: which batch, and its end status. */
public class SettlementJobsTest extends JobTestSupport {

	@Test
	public void settlementRecordsJobProcessesTheEarliestLoadedSettlementBatch() throws Exception {
		closeOpenBatches();
		batch(908202, "Settlement", "Loaded", 401);
		batch(908201, "Settlement", "Loaded", 402);
		fire(SettlementRecordsProcessingQuartzJob.class);
		assertEquals("Processed", status(908201));
		assertEquals("Loaded", status(908202));
	}

	@Test
	public void speedpayPaymentAndRefundJobProcessesItsLoadedBatch() throws Exception {
		closeOpenBatches();
		batch(908301, "SPPayAndRefSettFile", "Loaded", 401);
		fire(SPPayAndRefundRecordsQuartzJob.class);
		assertEquals("Processed", status(908301));
	}

	@Test
	public void chargebackAndReversalJobProcessesItsLoadedBatch() throws Exception {
		closeOpenBatches();
		batch(908401, "SPChgbkAndReversFile", "Loaded", 401);
		fire(SPChgbkAndReversalRecordsQuartzJob.class);
		assertEquals("Processed", status(908401));
	}

	@Test
	public void authAndImportFailureJobProcessesTheBatchOfItsFileType() throws Exception {
		closeOpenBatches();
		batch(908501, "SPAuthFailureFile", "Loaded", 401);
		batch(908502, "SPImportFailureFile", "Loaded", 401);
		fire(SPImportAndAuthFailureRecordsProcessingQuartzJob.class, "File_Type=SPAuthFailureFile");
		assertEquals("Processed", status(908501));
		assertEquals("Loaded", status(908502));
	}

	@Test
	public void postingResponseJobTakesLoadedResponseBatches() throws Exception {
		closeOpenBatches();
		batch(908601, "PostingResponse", "Loaded", 401);
		fire(PostingResponseRecordsProcessingQuartzJob.class);
		assertEquals("Inprogress", status(908601));
	}

	@Test
	public void vendorTransactionJobProcessesTheEarliestLoadedBatch() throws Exception {
		closeOpenBatches();
		batch(908701, "VendorTrans", "Loaded", 400);
		fire(VendorTransBatchQuartzJob.class);
		assertEquals("Processed", status(908701));
	}

	private static void batch(long id, String type, String status, int daysAgo) throws Exception {
		row("BATCH_TRANSACTION", "BATCH_TRANSACTION_ID", id, "BATCH_TRANSACTION_TYP", type, "BATCH_STATUS_CD", status,
				"BATCH_RECEIPT_DTTM", daysAgo(daysAgo), "CREATED_DTTM", daysAgo(daysAgo));
	}

	private static Object status(long batchId) throws Exception {
		return column("select BATCH_STATUS_CD from BATCH_TRANSACTION where BATCH_TRANSACTION_ID = ?", batchId).get(0);
	}
}
