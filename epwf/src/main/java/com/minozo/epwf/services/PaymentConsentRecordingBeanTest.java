/*
 * Runs the consent-recording DAO through its queries. setUp looks the DAO up through the inherited
 * service locator, and test_All runs only the status-and-batch list query, which prints each
 * record. The find, persist and delete hooks required by the base class are left empty.
 */
package com.minozo.epwf.services;

import com.minozo.epwf.model.PaymentConsentRecording;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentConsentRecordingDao;

import java.util.List;

public class PaymentConsentRecordingBeanTest extends ServiceBeanTestBase {

	private PaymentConsentRecordingDao  paymentConsentRecordingDao;
	private PaymentConsentRecording paymentConsentRecording;
	
	@Override
	protected void setUp() throws Exception {
		super.setUp();
		paymentConsentRecordingDao  = (PaymentConsentRecordingDao)serviceLocator.getEJB("com.minozo.epwf.services.dao.PaymentConsentRecordingDao");
	}
	
	@Override
	public void test_All() {
		run_getPaymentConcentRecordingListByStatus();
	}
	
	public void run_updatePaymentConsentStatus() {
		String newStatus = "Processed";
		Long paymentConsentRecordingId = 61L;
		String lastUptUsr = "TESTUSER";
				
		try {
			// The returned record replaces the field and must carry the new status for the
			// assertion to pass.
			paymentConsentRecording = paymentConsentRecordingDao.updatePaymentConsentStatus(paymentConsentRecordingId, newStatus, lastUptUsr );
			System.out.println(paymentConsentRecording.toString());
			assertEquals(newStatus, paymentConsentRecording.getRecordStatusCd() );
		} catch (EPWFDAOException e) {
			e.printStackTrace();
			assertTrue("Exception", false);
		}	
		
	}
	
	public void run_getPaymentConcentRecordingListByStatus(){
		try {
			List<PaymentConsentRecording> paymentConsentRecordingList = paymentConsentRecordingDao.getPaymentConcentRecordingListByStatusandBatch("Pending", new Long(59693), new Long(5) );
			
			for (PaymentConsentRecording paymentConsentRecording : paymentConsentRecordingList) {
				System.out.println( "paymentConsentRecording = " + paymentConsentRecording.toString() );
			}
			
			// The first argument is the assertion message, here null, so this only checks that the
			// list is non-null.
			assertNotNull(null, paymentConsentRecordingList);
		} catch (Exception e) {
			e.printStackTrace();
			assertTrue("Exception", false);
		}	
	}

	@Override
	public void run_FindById() {	
	}

	@Override
	public void run_Persist() {	
	}
	
	@Override
	public void run_delete() {}
	
}
