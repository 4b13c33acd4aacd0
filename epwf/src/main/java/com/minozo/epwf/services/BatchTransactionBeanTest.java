/*
 * Exercises BatchTransactionDao for batch transactions and the payments that belong to them. setUp
 * fetches the DAO and builds a fresh, unsaved mock transaction of type "BAT_CAPTURE_REQ", and
 * run_persist rebuilds it again before creating it. test_All runs only the membership insert,
 * which attaches payment 2200 to batch 21. The status update, the status/type query, the file-name
 * query and the sequence-number call use the same fixed ids and type. Each DAO exception is
 * printed and turned into a test failure.
 */
package com.minozo.epwf.services;

import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.BatchMemebership;
import com.minozo.epwf.model.BatchTransaction;
import com.minozo.epwf.services.dao.BatchTransactionDao;
import com.minozo.epwf.services.dao.EPWFDAOException;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Junit test class for unit testing of BatchTransactionBean
 */
public class BatchTransactionBeanTest extends ServiceBeanTestBase {

	private BatchTransactionDao batchTransactionDao;
	private BatchTransaction batchTransaction;

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		// Look up the BatchTransactionDao EJB
		batchTransactionDao = (BatchTransactionDao) serviceLocator.getEJB("com.minozo.epwf.services.dao.BatchTransactionDao");
		// This makes batchTransaction non-null before any test runs; methods that call the DAO
		// overwrite it with the entity the DAO returns.
		batchTransaction = mockBatchTransactionRecord();
	}

	@Override
	public void test_All() {
		this.run_creatBatchMembershipForBatchTransaction();
	}

	public void run_generateBatchTransactionSeqNumber() {
		try {
			// The sequence number for the "BAT_CAPTURE_REQ" type is only printed and nothing is
			// asserted, so any returned value, including null, passes.
			Long seqNum = batchTransactionDao.generateBatchTransactionSeqNumber("BAT_CAPTURE_REQ");
			System.out.println("seqNum = " + seqNum);

		} catch (EPWFDAOException e) {
			e.printStackTrace();
			assertTrue("Exception", false);

		}
	}

	public void run_getBatchTransactionbyTrxStatusandType() {
		List<BatchTransaction> batchTransactions = null;
		String batchTransactionTyp = "BAT_CAPTURE_REQ";
		List<String> statuses = new ArrayList<String>();
		statuses.add("Inprogress");
		statuses.add("Pending");

		try {
			// The DAO receives both statuses in one list along with the type, and a null result is
			// only logged, not failed.
			batchTransactions = batchTransactionDao.getBatchTransactionbyTrxStatusandType(statuses, batchTransactionTyp);
			if (batchTransactions != null) {
				System.out.println("batchTransactions size= " + batchTransactions.size());
			} else {
				System.out.println("BatchTransactions are not present in DB of type" + batchTransactionTyp + " and in status [" + statuses
						+ "]");
			}

		} catch (EPWFDAOException e) {
			e.printStackTrace();
			assertTrue("Exception", false);
		}
	}

	public void run_findBatchTransactionbyFileName() {
		String fileNm = "";
		String batchTransactionType = "";
		List<BatchTransaction> batchTransactions = null;

		try {
			// Empty strings are passed for both type and file name and nothing is asserted, so
			// only an EPWFDAOException fails this test.
			batchTransactions = batchTransactionDao.findBatchTransactionbyFileName(batchTransactionType, fileNm);
		} catch (EPWFDAOException e) {
			e.printStackTrace();
			assertTrue("Exception", false);
		}
	}

	public void run_updateBatchTransactionStatus() {
		String batchTxnStatus = "Sent";
		Long batchTxnId = 21L;

		try {
			// Sets batch 21 to "Sent" as "testuser" with the last two arguments null, then checks
			// that the returned entity reports that status.
			batchTransaction = batchTransactionDao.updateBatchTransactionStatus(batchTxnId, batchTxnStatus, "testuser", null, null);
			assertEquals(batchTxnStatus, batchTransaction.getBatchStatusCd());
		} catch (EPWFDAOException e) {
			e.printStackTrace();
			assertTrue("Exception", false);
		}
	}

	public void run_creatBatchMembershipForBatchTransaction() {
		Long batchTxnId = 21L;
		Long paymentId = 2200L;
		BatchMemebership batchMemebership = new BatchMemebership();
		try {
			AuditingFields auditF = new AuditingFields();
			auditF.setCreatedBy("testuser");
			// The creation time is the current clock time in milliseconds, wrapped as a SQL
			// Timestamp.
			auditF.setCreationDate(new Timestamp(Calendar.getInstance().getTimeInMillis()));

			batchMemebership.setAuditFields(auditF);
			batchMemebership.setPaymentId(paymentId);
			// Links payment 2200 to existing batch 21 by id; the membership object carries only
			// the payment id and audit fields.
			batchTransactionDao.creatBatchMembershipForBatchTransaction(batchTxnId, batchMemebership);
		} catch (EPWFDAOException e) {
			e.printStackTrace();
			assertTrue("Exception", false);
		}

	}

	@Override
	public void run_FindById() {
	}

	@Override
	public void run_Persist() {
		batchTransaction = mockBatchTransactionRecord();
		try {
			batchTransaction = batchTransactionDao.createEntity(batchTransaction);
			assertNotNull(batchTransaction);
		} catch (EPWFDAOException e) {
			e.printStackTrace();
			assertTrue("Exception", false);
		}

	}

	@Override
	public void run_delete() {
	}

	// Mock Data
	public static BatchTransaction mockBatchTransactionRecord() {
		// The method is static, so it needs no test instance. Each call returns a new, unpersisted
		// transaction with a record count of 100, sequence number 1, status "Pending", "EPP" as
		// both source and destination, an empty file name and three timestamps all taken from the
		// current time.
		BatchTransaction batchTransaction = new BatchTransaction();
		AuditingFields auditFields = new AuditingFields();
		auditFields.setCreatedBy("testuser");
		auditFields.setCreationDate(new Timestamp(Calendar.getInstance().getTimeInMillis()));

		batchTransaction.setBatchTransactionTyp("BAT_CAPTURE_REQ");
		batchTransaction.setBatchDeliveryDttm(new Timestamp(Calendar.getInstance().getTimeInMillis()));
		batchTransaction.setBatchFileNm("");
		batchTransaction.setBatchRecordCnt(100L);
		batchTransaction.setReceiptDeliveryDttm(new Timestamp(Calendar.getInstance().getTimeInMillis()));
		batchTransaction.setBatchTransactionSeqNo(1L);
		batchTransaction.setSourceApplicationCd("EPP");
		batchTransaction.setDestinationApplicationCd("EPP");
		batchTransaction.setBatchStatusCd("Pending");
		batchTransaction.setAuditFields(auditFields);

		return batchTransaction;

	}

}
