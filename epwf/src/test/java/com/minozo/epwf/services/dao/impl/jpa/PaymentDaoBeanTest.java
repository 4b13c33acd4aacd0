/*
 * Exercises the payment DAO against the database through the bean that the service locator hands
 * out, checking capture claiming, serial number generation, lookups of earlier payments and
 * payment counts. Each test builds its own payments with payment and save, or with create, which
 * chains them, and each payment gets a process date some days from now. Columns the DAO does not
 * set, such as the create date or the exception account list, are then adjusted with plain SQL
 * through sql. Schedule codes and account ids made from System.nanoTime keep a test's rows apart
 * from rows that earlier runs left in the same database.
 */
package com.minozo.epwf.services.dao.impl.jpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.EntityAllocation;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.mdw.common.utilities.ApplicationContext;
import com.minozo.mdw.common.utilities.ServiceLocator;

/**
 * The PaymentDaoBean queries the capture jobs and the posting handlers rest on, run through the
 * bean as the program looks it up, on the DDL.
 */
public class PaymentDaoBeanTest {

	/**
	 * Milliseconds in one day, 24 × 60 × 60 × 1000 = 86,400,000, used to turn a day offset into a
	 * time.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;
	/**
	 * Shared by all tests and set once before any of them runs.
	 */
	private static PaymentDao dao;

	@BeforeClass
	public static void lookUp() throws Exception {
		// The bean is found by the DAO interface's fully qualified name, the same way the program
		// looks it up.
		dao = (PaymentDao) ServiceLocator.getInstance().getEJB(PaymentDao.class.getName());
	}

	/**
	 * Builds an unsaved card payment of 10.0 from vendor POS with the given status, schedule and
	 * billing application; the process date is now plus processDayOffset days, so -1 gives this
	 * time yesterday and 2 this time the day after tomorrow.
	 */
	private static Payment payment(String status, String schedule, String billingApp, long processDayOffset) {
		Payment payment = new Payment();
		payment.setAuditFields(new AuditingFields());
		payment.setPaymentStatusCd(status);
		payment.setPaymentScheduleCd(schedule);
		payment.setPaymentMethodCd("CARD");
		payment.setVendorCd("POS");
		payment.setTransactionTypCd("Payment");
		payment.setBillingApplicationCd(billingApp);
		payment.setPaymentAmt(10.0);
		payment.setPaymentProcDt(new Date(System.currentTimeMillis() + processDayOffset * DAY));
		return payment;
	}

	/**
	 * Each allocation gets fresh audit fields and a back reference to the payment before the set
	 * is attached, so that createCompletePayment stores the payment with its allocations in one
	 * call and returns the new payment id.
	 */
	private static Long save(Payment payment, EntityAllocation... allocations) throws Exception {
		Set<EntityAllocation> set = new HashSet<EntityAllocation>();
		for (EntityAllocation allocation : allocations) {
			allocation.setAuditFields(new AuditingFields());
			allocation.setPayment(payment);
			set.add(allocation);
		}
		payment.setEntityAllocations(set);
		return dao.createCompletePayment(payment);
	}

	private static Long create(String status, String schedule, String billingApp, long processDayOffset,
			EntityAllocation... allocations) throws Exception {
		return save(payment(status, schedule, billingApp, processDayOffset), allocations);
	}

	/**
	 * Opens one connection from the application data source per statement and closes it in
	 * finally, even when the update fails.
	 */
	private static void sql(String statement) throws Exception {
		Connection con = ApplicationContext.getDataSource().getConnection();
		try {
			con.createStatement().executeUpdate(statement);
		} finally {
			con.close();
		}
	}

	@Test
	public void captureClaimsReadyPaymentsDueNowAndCreatedWithinTheWindow() throws Exception {
		// A schedule code unique to this run, so only the five payments below can match the
		// capture query.
		String schedule = "Capture-" + System.nanoTime();
		Long ready1 = create("Capture_Ready", schedule, "CRIS", -1);
		Long ready2 = create("Capture_Ready", schedule, "CRIS", 0);
		Long future = create("Capture_Ready", schedule, "CRIS", 2);
		// Due yesterday like ready1, but its create date is pushed 200 days back below, which puts
		// it outside the creation window.
		Long old = create("Capture_Ready", schedule, "CRIS", -1);
		Long pending = create("Pending", schedule, "CRIS", -1);
		sql("update PAYMENT set PAYMENT_CREATE_DT = SYSDATE - 200 where PAYMENT_ID = " + old);

		// With 1 as its third argument, the call must return exactly one payment.
		List<Payment> first = dao.updateEligiblePaymentsToCaptureInProgress("CARD", schedule, 1L, "POS");
		assertEquals(1, first.size());

		Set<Long> claimed = new HashSet<Long>();
		// A second call with 10 must return exactly the two ready payments that are already due,
		// each carrying the Capture_Inprogress status.
		for (Payment p : dao.updateEligiblePaymentsToCaptureInProgress("CARD", schedule, 10L, "POS")) {
			assertEquals("Capture_Inprogress", p.getPaymentStatusCd());
			claimed.add(p.getPaymentId());
		}
		assertEquals(new HashSet<Long>(Arrays.asList(ready1, ready2)), claimed);
		// The payment due in two days, the one created 200 days ago and the pending one all keep
		// their status.
		assertEquals("Capture_Ready", dao.findEntityById(future).getPaymentStatusCd());
		assertEquals("Capture_Ready", dao.findEntityById(old).getPaymentStatusCd());
		assertEquals("Pending", dao.findEntityById(pending).getPaymentStatusCd());
	}

	@Test
	public void serialNumbersComeFromTheBillingApplicationsSequence() throws Exception {
		EntityAllocation first = new EntityAllocation();
		first.setEntityCd("E1");
		EntityAllocation second = new EntityAllocation();
		second.setEntityCd("E2");
		// CRIS-E is a billing application with a serial number sequence, so each of the two
		// allocations must get its own serial number.
		Long id = create("Posting_Pending", "OneTime", "CRIS-E", 0, first, second);

		Payment payment = dao.genSerialNumberAndUpdatePayment(id);
		Set<Long> serials = new HashSet<Long>();
		for (EntityAllocation allocation : payment.getEntityAllocations()) {
			assertNotNull(allocation.getSerialNo());
			serials.add(allocation.getSerialNo());
		}
		assertEquals(2, serials.size());
		// Any one of the serial numbers leads back to the payment that owns its allocation.
		assertEquals(id, dao.getPaymentIdBySerialNumber(serials.iterator().next()));

		// LATIS has no sequence, so generation fails with an EPWFDAOException whose message names
		// the payment id.
		Long unknownApp = create("Posting_Pending", "OneTime", "LATIS", 0, new EntityAllocation());
		try {
			dao.genSerialNumberAndUpdatePayment(unknownApp);
			fail("a billing application with no serial number sequence is refused");
		} catch (EPWFDAOException expected) {
			assertTrue(expected.getMessage().contains(String.valueOf(unknownApp)));
		}
	}

	@Test
	public void earlierPaymentsGiveTheVendorCustomerIdOnlyWithinTheWindow() throws Exception {
		String account = "BAN-" + System.nanoTime();
		// Both payments share one account; the process date of this one is 5 days back and the
		// other's 40 days back, and only this one's vendor customer id comes back.
		Payment recent = payment("Posted", "OneTime", "CRIS", -5);
		recent.setBillingApplicationAccntId(account);
		recent.setVendorCustomerId("RECENT");
		save(recent);
		Payment outside = payment("Posted", "OneTime", "CRIS", -40);
		outside.setBillingApplicationAccntId(account);
		outside.setVendorCustomerId("OUTSIDE");
		save(outside);

		assertEquals(Arrays.asList("RECENT"), dao.getVendCustIdAndEmailIdFromPrevPayments(account));
	}

	@Test
	public void paymentCountOfAnAccountKeepsToStatusWindowAndExceptionList() throws Exception {
		String account = "CNT-" + System.nanoTime();
		// Status and process day offset per payment. The Posted one 2 days back and the
		// Capture_Ready one count; the Canceled one is not in the status list, and the Posted one
		// 40 days back lies outside the 30-day window, which gives 2.
		String[][] payments = { { "Posted", "-2" }, { "Capture_Ready", "-1" }, { "Canceled", "-1" }, { "Posted", "-40" } };
		for (String[] p : payments) {
			Payment payment = payment(p[0], "OneTime", "CRIS", Long.parseLong(p[1]));
			payment.setBillingApplicationAccntId(account);
			save(payment);
		}
		// The statuses go in as one comma-separated string.
		assertEquals(2, dao.getNumberOfPaymentsByBillingAppAccStatusdAndMethod(account, "Posted,Capture_Ready", "CARD",
				"OneTime", "Payment", 30));
		assertEquals(2, dao.getNumberOfPaymentsByNonExcepBillingAppAccStatusandMethod(account, "Posted,Capture_Ready",
				"CARD", "OneTime", "Payment", 30));

		// Once the account is listed as an exception account, the count that leaves such accounts
		// out drops to 0.
		sql("insert into EXCEPTION_ACCOUNT_NUMBERS (BILLING_APPLICATION_ACCNT_ID) values ('" + account + "')");
		assertEquals(0, dao.getNumberOfPaymentsByNonExcepBillingAppAccStatusandMethod(account, "Posted,Capture_Ready",
				"CARD", "OneTime", "Payment", 30));
	}
}
