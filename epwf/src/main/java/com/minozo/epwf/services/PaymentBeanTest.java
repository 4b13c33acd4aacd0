/*
 * Exercises the payment DAO against a live service. setUp looks the DAO up through the inherited
 * service locator and builds one mock payment graph, which run_Persist saves and then reloads.
 * Each run_ method calls one DAO operation with fixed ids or codes and prints the result. Most of
 * them turn a caught exception into a failed assertion, and test_All chooses which of them
 * execute. The static builders link every service message, allocation and billing address back to
 * the payment, and run_Persist hands that whole graph to createCompletePayment.
 */
package com.minozo.epwf.services;

import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.model.Address;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.EntityAllocation;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.PaymentAddress;
import com.minozo.epwf.model.PaymentServiceMessage;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PaymentBeanTest extends ServiceBeanTestBase{
	
	/**
	 * Looked up in setUp, so every run_ method depends on setUp having run first.
	 */
	private PaymentDao paymentDao = null;
	/**
	 * Built fresh by mockPayment in setUp, then replaced in run_Persist by the entity reloaded
	 * from the store.
	 */
	private Payment payment = null;
	/**
	 * @throws Exception
	 */
	@Override
	protected void setUp() throws Exception {
		super.setUp();
		// The cast assumes the locator returns a PaymentDao for this name; any other type throws
		// ClassCastException and setUp fails.
		paymentDao = (PaymentDao) serviceLocator.getEJB("com.minozo.epwf.services.dao.PaymentDao");
		payment = mockPayment();
	}
	
	
	@Override
	public void test_All() {

		// Only the history query runs here. Its exceptions are printed and then fail this test,
		// as does a failed assertNotNull.
		run_getPaymentHistory();

		assertTrue(true);
	}
	private void run_getPaymentHistory() {
		String acctBillId = "1000";
		String btn="";
		try {
			// Each of the three filter lists holds two codes, and the DAO receives them as enum
			// lists rather than strings.
			List<EPWFReferenceDataConstants.TRANSACTION_TYPE_CD> tranTyps = new ArrayList <EPWFReferenceDataConstants.TRANSACTION_TYPE_CD>();
			tranTyps.add(EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Payment);
			tranTyps.add(EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Refund);
			
			List<EPWFReferenceDataConstants.PAYMENT_STATUS> payStatus = new ArrayList <EPWFReferenceDataConstants.PAYMENT_STATUS>();
			payStatus.add(EPWFReferenceDataConstants.PAYMENT_STATUS.Pending);
			payStatus.add(EPWFReferenceDataConstants.PAYMENT_STATUS.Approved);
			
			List<EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD> paySchedulecd = new ArrayList <EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD>();
			paySchedulecd.add(EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.OneTime);
			paySchedulecd.add(EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.Scheduled);
			
			// The calendar range is passed as eight-digit strings rather than Date objects.
			String calStart = "20110101";
			String calEnd = "20110105";
			
			List<Payment> paymentList = paymentDao.getPayHistByVendCustIdORBTN(acctBillId,tranTyps,paySchedulecd,payStatus,calStart,calEnd,btn);
			// Arrays.asList wraps the whole list as a single element, so a result such as [p1, p2]
			// prints as [[p1, p2]], and a null result prints as [null] before assertNotNull fails.
			System.out.println("payments: \n" +Arrays.asList(paymentList));
			assertNotNull(paymentList);
		} catch (Exception e) {
			e.printStackTrace();
			// assertTrue with false always fails with the message "Exception", so the stack trace
			// printed first is the only record of the cause.
			assertTrue("Exception", false);
		}
	}

	private void run_createPaymentSvcMsgAndUpdtPaymentStatus() {
		// The id is fixed, so the result depends on what the connected database holds for it.
		Long paymentId = new Long(302);
		try {
			PaymentServiceMessage pSvcMsg = mockPaymentServiceMessage();
			// This local payment shadows the field, so the mock from setUp is left untouched; the
			// new status is sent as the enum's toString() text together with an updating user.
			Payment payment = paymentDao.createPaymentSvcMsgAndUpdtPaymentStatus(paymentId, pSvcMsg, EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Ready.toString(), "EPWF_APP");
			System.out.print(payment+"\n");
			System.out.print(Arrays.asList(payment.getPaymentServiceMessages()));
		} catch (EPWFDAOException e) {
			// A DAO failure is only printed here and does not fail the test.
			e.printStackTrace();
		}
	}

	private void run_getPaymentServiceMessagesByPaymentAndType() {
		Long paymentId = new Long(302);
		try {
			List<PaymentServiceMessage> pSvcMsgList = paymentDao.getPaymentServiceMessagesByPaymentAndType(paymentId, EPWFReferenceDataConstants.SERVICE_TYPE_CD.Posting.toString() );
			System.out.print(Arrays.asList(pSvcMsgList));
		} catch (EPWFDAOException e) {
			e.printStackTrace();
		}
		
	}

	private void run_createPaymentServiceMessagesForPayment() {
		Long paymentId = new Long(2651);
		PaymentServiceMessage pSvcMsg = mockPaymentServiceMessage();
		List<PaymentServiceMessage> pSvcMsgList = new ArrayList<PaymentServiceMessage>();
		pSvcMsgList.add(pSvcMsg);
		try {
			// The returned list replaces the one passed in, so what gets printed is the DAO's
			// result.
			pSvcMsgList = paymentDao.createPaymentServiceMessagesForPayment(paymentId, pSvcMsgList);
			System.out.print(Arrays.asList(pSvcMsgList));
		} catch (EPWFDAOException e) {
			e.printStackTrace();
		}
		
	}

	private void run_updateEligiblePaymentsToCaptureInProgress() {
		try {
			List<Payment> paymentList = paymentDao.updateEligiblePaymentsToCaptureInProgress( EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD.toString(), 
					EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.OneTime.toString(), 10l, "IBM");
			System.out.print(Arrays.asList(paymentList));
		} catch (EPWFDAOException e) {
			e.printStackTrace();
		}
		
	}

	private void run_getAllPaymentsByStatus() {
		try {
			List<Payment> paymentList = paymentDao.getAllPaymentsByStatus( EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Ready.toString() );
			System.out.print(Arrays.asList(paymentList));
		} catch (EPWFDAOException e) {
			e.printStackTrace();
		}
		
	}

	private void run_generateSerialNumberForPayment() {
		Long paymentId = new Long(1610);
		try {
			Payment payment = paymentDao.genSerialNumberAndUpdatePayment(paymentId);
			// Passes only if the returned payment has a serial number; a null payment would throw
			// NullPointerException instead.
			assertNotNull(payment.getSerialNo());
		} catch (EPWFDAOException e) {
			e.printStackTrace();
			assertTrue("Exception", false);
		}

		
	}

	@Override
	public void run_delete() {
		try {
			paymentDao.deleteEntity(new Long(2350));
		} catch (EPWFDAOException e) {
			e.printStackTrace();
			assertTrue("Exception", false);
		}

	}

	@Override
	public void run_FindById() {
		System.out.println("run_FindById");
		try {
			Payment findPayment = paymentDao.findEntityById(new Long(604));
			Set<PaymentAddress> paymentAddresses = findPayment.getPaymentAddresses();
			System.out.println("run_FindById");
			// Iterating assumes both the found payment and its address set are non-null; a
			// NullPointerException from either is not caught by the EPWFDAOException handler.
			for (PaymentAddress paymentAddress : paymentAddresses) {
				System.out.println("Address Cd : "+paymentAddress.getAddressTypeCd());
			}
			
		} catch (EPWFDAOException e) {
			e.printStackTrace();
			assertTrue("Exception", false);
		}

	}

	@Override
	public void run_Persist() {
		try {

			// createCompletePayment returns only the new id, so the entity is reloaded by findById
			// to see what was actually stored.
			Long id = paymentDao.createCompletePayment(payment);
			
			payment = paymentDao.findById( id );
			
			System.out.println("Persisted Payment: " + payment);
			
			assertNotNull( payment );
			
		} catch (EPWFDAOException e) {
			e.printStackTrace();
			assertTrue("Exception", false);
		}
	}

	private void run_updatePaymentStatus() {
		Long id = new Long( 1250L );
		String newStatus = "Pending";
		String updtUser = "testuser2again";
		
		try {
			Payment pay = paymentDao.updatePaymentStatus( id, newStatus, updtUser );
			System.out.println("Updated Payment: " + pay);
			// The check compares against the status string that was sent, so it passes only if the
			// DAO returns the entity after the update.
			assertEquals(newStatus, pay.getPaymentStatusCd() );
		} catch (EPWFDAOException e) {
			e.printStackTrace();
			assertTrue("Exception", false);
		}
		
	}

	private void run_updatePaymentStatusWithSQL() {
		Long id = new Long( 1250L );
		String newStatus = "Session_Completed";
		String updtUser = "testuser3";
		
		try {
			paymentDao.updatePaymentStatusWithSQL( id, newStatus, updtUser );
			// updatePaymentStatusWithSQL returns nothing, so this passes whenever no
			// EPWFDAOException is thrown.
			assertTrue( true );
		} catch (EPWFDAOException e) {
			e.printStackTrace();
			assertTrue("Exception", false);
		}
		
	}

	/**
	 * Builds a payment with service messages, entity allocations and a billing address.
	 * @return the mock payment
	 */
	public static Payment mockPayment() {

		// The payment gets its own AuditingFields instance, and each child below gets a separate
		// one.
		AuditingFields auditF = new AuditingFields();
		
		Payment payment = new Payment();

		payment.setAuditFields( auditF );
		
		payment.setAssociatedPaymentId(null);
		payment.setBillingApplicationAccntId("123456789");
		payment.setConsentMediumCd( EPWFReferenceDataConstants.CONSENT_MEDIUM_CD.Internet.toString() );
		payment.setConvenienceFeeAmt(new Double(2.99));
		payment.setInitiatingIp("10.0.0.5");
		payment.setMaskedPaymentAcctNo("12345");
		payment.setPayerFirstName("Pat10");
		payment.setPayerLastName("Doe10");
		payment.setPaymentAmt(new Double(30.99));
		payment.setPaymentMethodCd( EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD.toString() );
		// The processing date is taken at build time, so each call yields a different value.
		payment.setPaymentProcDt(new Date());
		payment.setSecCd("secCd10");
		payment.setTarCd("tarcd10");
		payment.setTotalTaxAmt(new Double(1.99));
		payment.setPaymentStatusCd( EPWFReferenceDataConstants.PAYMENT_STATUS.Session_Initiated.toString() );
		payment.setAchAllowedInd("Y");
		payment.setTaxExemptCd("taxExemptCd");
		payment.setPaymentTypeCd( EPWFReferenceDataConstants.PAYMENT_TYPE.AD.toString());
		payment.setTransactionTypCd( EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Payment.toString() );
		payment.setDestApplicationCd( EPWFReferenceDataConstants.APPLICATION_CD.CRIS.toString() );
		payment.setCreatedApplicationCd( EPWFReferenceDataConstants.APPLICATION_CD.CRIS.toString() );
		payment.setLastModApplicationCd( EPWFReferenceDataConstants.APPLICATION_CD.CRIS.toString() );
		payment.setSourceApplicationCd( EPWFReferenceDataConstants.APPLICATION_CD.CRIS.toString() );
		payment.setPaymentScheduleCd( EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.OneTime.toString() );
		payment.setInputChannelCd( EPWFReferenceDataConstants.INPUT_CHANNEL_CD.EPP.toString() );
		payment.setVendorCustomerTypeCd( EPWFReferenceDataConstants.VENDOR_CUSTOMER_TYPE_CD.Business.toString() );
		payment.setProjectCd( EPWFReferenceDataConstants.PROJECT_CODE.QWA1000000.toString() );
		payment.setAcctRegionTypeCd( EPWFReferenceDataConstants.REGION_CD.IR.toString() );
		payment.setBillingApplicationCd( EPWFReferenceDataConstants.APPLICATION_CD.CRIS.toString() );
		payment.setCustomerTypeCd( EPWFReferenceDataConstants.CUSTOMER_TYPE.CON.toString() );		
		
		// HashSet membership depends on the model's equals and hashCode, so the second message is
		// given a different reference number and service type from the first.
		HashSet<PaymentServiceMessage> paymentServiceMessages = new HashSet<PaymentServiceMessage>();
		
		PaymentServiceMessage paymentServiceMessage1 = mockPaymentServiceMessage();
		// Each child points back to the payment before its set is attached, so both directions of
		// the relation are filled.
		paymentServiceMessage1.setPayment(payment);
		paymentServiceMessages.add( paymentServiceMessage1 );
		
		PaymentServiceMessage paymentServiceMessage2 = mockPaymentServiceMessage();
		paymentServiceMessage2.setPaymentProcessorReferenceNo("190002");
		paymentServiceMessage2.setServiceTypeCd( EPWFReferenceDataConstants.SERVICE_TYPE_CD.Settlement.toString() );
		paymentServiceMessage2.setPayment(payment);
		paymentServiceMessages.add( paymentServiceMessage2 );
		
		payment.setPaymentServiceMessages(paymentServiceMessages);
		
		HashSet<EntityAllocation> entities = new HashSet<EntityAllocation>();
		
		EntityAllocation entity1 = mockEntityAllocation();
		entity1.setPayment(payment);
		entities.add(entity1);
		
		EntityAllocation entity2 = mockEntityAllocation();
		entity2.setPayment(payment);
		// entity2 overrides the code and amount from mockEntityAllocation; with entity1 left at
		// 5.99, the two allocations total 5.99 + 16.99 = 22.98.
		entity2.setEntityCd("MinozoCorp");
		entity2.setAllocationAmt(new Double(16.99));
		entities.add(entity2);
		
		payment.setEntityAllocations( entities );
		
		HashSet<PaymentAddress> paymentAddresses = new HashSet<PaymentAddress>();
		
		Address addr = mockAddress();
		// The address receives the set while it is still empty; the billing entry is added later
		// to that same set object, which is also the one the payment gets.
		addr.setPaymentAddress(paymentAddresses);

		PaymentAddress paymentAddressBilling = new PaymentAddress();
		paymentAddressBilling.setPayment(payment);
		paymentAddressBilling.setAuditFields( new AuditingFields() );
		// The effective date is the current time at build.
		paymentAddressBilling.setEffectiveDt( new Timestamp ( new Date().getTime() ) );
		paymentAddressBilling.setAddress(addr);
		paymentAddressBilling.setAddressTypeCd( EPWFReferenceDataConstants.ADDRESS_TYPE.BLG.toString() );
		paymentAddresses.add(paymentAddressBilling);
		
		payment.setPaymentAddresses(paymentAddresses);
		
		return payment;
	}

	/**
	 * Builds an address with fixed location fields and an effective date of now; any link to a
	 * payment address is set by the caller.
	 */
	private static Address mockAddress() {
		Address addr = new Address();
		addr.setAuditFields( new AuditingFields() );
		addr.setCityNm("Denver");
		addr.setEffectiveDt( new Timestamp ( new Date().getTime() ) );
		addr.setStateCd("CO");
		addr.setPostalCd("80202");
		addr.setPrimaryDeliveryAdrs("123 main st");
		
		return addr;
	}

	/**
	 * Builds an allocation with a fixed code and an amount of 5.99 but no payment; callers must
	 * set the payment themselves.
	 */
	private static EntityAllocation mockEntityAllocation() {
		EntityAllocation entityAlloc = new EntityAllocation();
		AuditingFields auditFields = new AuditingFields();
		entityAlloc.setAuditFields(auditFields);
		entityAlloc.setEntityCd("Wirless");
		entityAlloc.setAllocationAmt(new Double(5.99));
		
		return entityAlloc;
	}

	/**
	 * Returns a message with no payment set, so callers that attach it must call setPayment, as
	 * mockPayment does; the request and response times are both taken at build time.
	 */
	private static PaymentServiceMessage mockPaymentServiceMessage() {
		
		PaymentServiceMessage pSvcMsg = new PaymentServiceMessage();
		AuditingFields auditFields = new AuditingFields();

		pSvcMsg.setAuditFields(auditFields);
		pSvcMsg.setPaymentProcessorCd( EPWFReferenceDataConstants.PAYMENT_PROCESSOR_CD.JPMC.toString() );
		pSvcMsg.setPaymentProcessorReferenceNo("190008");
		pSvcMsg.setPaymentProcessorResponseCd("ProcessorRESPONSECD8");
		pSvcMsg.setServiceRequestDttm( new Timestamp( new Date().getTime() ) );
		pSvcMsg.setServiceResponseCd("ServiceResponseCd8");
		pSvcMsg.setServiceResponseDsc("serviceResponseDsc8");
		pSvcMsg.setServiceResponseDttm( new Timestamp( new Date().getTime() ) );
		pSvcMsg.setServiceStatusCd( EPWFReferenceDataConstants.SERVICE_STATUS_CD.Capture_Completed.toString() );
		pSvcMsg.setServiceTransactionId("90008");
		pSvcMsg.setServiceTypeCd( EPWFReferenceDataConstants.SERVICE_TYPE_CD.Posting.toString() );
		
		return pSvcMsg;
	}
	
}
