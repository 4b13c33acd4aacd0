/*
 * Drives the settlement DAO with fixed ids and inputs: setUp looks up the DAO and builds a fresh
 * record, and test_All, the only JUnit-run method, calls only the valid-record marking check. The
 * other run_* methods update a status, query by batch transaction and status, and sum gross, net
 * and fee amounts per deposit-advice block, printing the results. Each converts an
 * EPWFDAOException into a failed assertion.
 */
package com.minozo.epwf.services;

import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.Settlement;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.SettlementDao;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SettlementBeanTest extends ServiceBeanTestBase {
	
	private SettlementDao settlementDao;
	private Settlement settlement;

	public SettlementBeanTest() {
		super();
	}

	protected void setUp() throws Exception {
		super.setUp();
		settlementDao = (SettlementDao) serviceLocator.getEJB("com.minozo.epwf.services.dao.SettlementDao");
		// Rebuilt before every test, so a record changed by one test is not reused by the next.
		settlement = mockSettlementRecord();
	}

	public void test_All() {
		run_updateValidRecords();
	}

	public void run_FindById() {
	}

	public void run_Persist() {
		settlement = mockSettlementRecord();
		try {
			// The DAO's returned entity replaces the local record, so later use sees what
			// createEntity returned rather than the unsaved one.
			settlement =  this.settlementDao.createEntity(settlement);
			assertNotNull(settlement);
		} catch (EPWFDAOException e) {
			e.printStackTrace();
			assertTrue("Exception", false);
		}
	}

	public void run_delete() {
	}
	
	public void run_updateValidRecords() {
		try {
			// Passes a fixed id; the test asserts nothing about the outcome, only that the call
			// does not throw EPWFDAOException.
			settlementDao.markValidSettlementRecords(new Long(61649));
		} catch (EPWFDAOException e) {
			e.printStackTrace();
			assertTrue("Exception", false);
		}
	}
	
	public void run_updateSetllementRecordStatus() {
		Long id = new Long(251);
		String newStatus = "Pending";
		String updtUser = "updtUser";
		Settlement updtSettlement = null;
		try {
			updtSettlement = settlementDao.updateSettlementRecordStatus(id, newStatus, updtUser);
			System.out.println("Updated Settlement: "+updtSettlement);
			// If the DAO returned null, this line throws NullPointerException, which is not
			// caught, so the test errors rather than fails.
			assertEquals(newStatus, updtSettlement.getRecordStatusCd());
		} catch (EPWFDAOException e) {
			e.printStackTrace();
			assertTrue("Exception", false);
		}
	}
	
	public void run_getSettlementRecordsbyTransactionIdAndStatus() {
		Long id = new Long(21);
		String status = "Pending";
		List settlements = null;
		try {
			settlements = this.settlementDao.getSettlementRecordsbyTransactionIdAndStatus(id, status);
			if(settlements != null)
				System.out.println("settlements size = "+settlements.size());
			else 
				System.out.println("settlements size is null");
		} catch (EPWFDAOException e) {
			e.printStackTrace();
			assertTrue("Exception", false);
		}
	}
	
	public void run_calculateGrossAmtTotalonDABlock() {
		Long batchTransactionId = new Long(21);
		String daNum = "1";
		Double totalGrossAmt = null;
		try {
			// The three calculate checks share batch 21 and deposit advice number "1", so their
			// printed totals describe the same block; a null total still passes.
			totalGrossAmt = this.settlementDao.calculateGrossAmtTotalonDABlock(batchTransactionId, daNum);
			System.out.println("totalGrossAmt = "+totalGrossAmt);
		} catch (EPWFDAOException e) {
			e.printStackTrace();
			assertTrue("Exception", false);
		}
	}
	
	public void run_calculateNetAmtTotalonDABlock() {
		Long batchTransactionId = new Long(21);
		String daNum = "1";
		Double totalNetAmt = null;
		try {
			totalNetAmt = this.settlementDao.calculateNetAmtTotalonDABlock(batchTransactionId, daNum);
			System.out.println("totalNetAmt = "+totalNetAmt);
		} catch (EPWFDAOException e) {
			e.printStackTrace();
			assertTrue("Exception", false);
		}
	}
	
	public void run_calculateFeeAmtTotalonDABlock() {
		Long batchTransactionId = new Long(21);
		String daNum = "1";
		Double totalFeeAmt = null;
		try {
			totalFeeAmt = this.settlementDao.calculateFeeAmtTotalonDABlock(batchTransactionId, daNum);
			System.out.println("totalFeeAmt = "+totalFeeAmt);
		} catch (EPWFDAOException e) {
			e.printStackTrace();
			assertTrue("Exception", false);
		}
	}
	
	
	/**
	 * Static, so other tests can build a settlement without a DAO. The amounts satisfy gross minus
	 * fee equals net (100.00 - 10.00 = 90.00), and batch 21 matches the id the query and total
	 * checks use.
	 */
	public static Settlement mockSettlementRecord() {
		Settlement settlement = new Settlement();
		AuditingFields auditFields = new AuditingFields();
		auditFields.setCreatedBy("testuser");
		auditFields.setCreationDate(new Timestamp(Calendar.getInstance().getTimeInMillis()));
		settlement.setAuditFields(auditFields);
		settlement.setDepositAdviceNo("1");
		settlement.setPaymentAdviceSequenceNo("1");
		settlement.setPaymentProcessorReferenceNo("VISA1234");
		settlement.setPaymentDt(new Date());
		settlement.setSettlementMerchantId("MINOZO_SM1");
		settlement.setMerchantId("MINOZO_M1");
		settlement.setInvoiceNo("1");
	
		settlement.setInvoiceDt(new Date());
		settlement.setOrderNo("1");
		settlement.setGrossAmt(100.00);
		settlement.setFeeAmt(10.00);
		settlement.setNetAmt(90.00);
		settlement.setTransactionReferenceId("1");
		settlement.setPaymentId(2651L);
		settlement.setBatchTransactionId(21L);
		settlement.setRecordTyp("I");
		settlement.setAuditFields(auditFields);
		return settlement;
	}
}
