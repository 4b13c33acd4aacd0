/*
 * Tests the payment service message table DAO, with settlement and payment DAOs also looked up in
 * setUp. setUp builds one unsaved mock message row for a fixed payment id, which run_Persist
 * creates, run_FindById reloads and updates, and run_delete removes. These three share that field,
 * and run_FindById relies on run_Persist having run first in the same instance. A separate helper
 * reads comma-separated settlement ids from a local file, then builds and stores one
 * settlement-type message from each settlement's fields.
 */
package com.minozo.epwf.services;

import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.DateUtil;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.PaymentServiceMessageTable;
import com.minozo.epwf.model.Settlement;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.services.dao.PaymentServiceMessageTableDao;
import com.minozo.epwf.services.dao.SettlementDao;
import com.minozo.mdw.common.utilities.FileHelper;

import java.sql.Timestamp;
import java.util.Date;

public class PaymentServiceMessageBeanTest extends ServiceBeanTestBase {

	private PaymentDao paymentDao = null;
	private SettlementDao settlementDao=null;	
	private PaymentServiceMessageTableDao paymentServiceMessageDao = null;
	/**
	 * Starts as the unsaved mock from setUp; run_Persist and run_FindById each replace it with the
	 * entity the DAO returns.
	 */
	private PaymentServiceMessageTable paymentServiceMessageTable = null;

	/**
	 * @throws Exception
	 */
	@Override
	protected void setUp() throws Exception {
		super.setUp();
		paymentDao = (PaymentDao) serviceLocator.getEJB("com.minozo.epwf.services.dao.PaymentDao");
		settlementDao = (SettlementDao) serviceLocator.getEJB("com.minozo.epwf.services.dao.SettlementDao");
		paymentServiceMessageDao = (PaymentServiceMessageTableDao) serviceLocator.getEJB("com.minozo.epwf.services.dao.PaymentServiceMessageTableDao");
		paymentServiceMessageTable= mockPaymentServiceMessageTable();
		
	}

	@Override
	public void test_All() {
	}
	
	/**
	 * To run this test, the settlementids.txt file must exist
	 * with the list of settlement ids, comma separated.
	 */
	private void run_PersistPSMBySettlementRecords(){
		String testFile = "C:\\Development\\WorkspaceEPWF\\EPWF_3.0.0\\EPWFEar\\data\\epwf\\settlementids.txt";
		try {
			String req = FileHelper.getFileContents(testFile);
			
				// String.split drops trailing empty strings, so "12, 34," yields "12" and " 34",
				// and trim turns the second into "34"; an empty file yields a single empty string,
				// which fails in new Long.
				String[] settlementIds = req.split(",");
				for (int i=0; i < settlementIds.length; i++) {
					String id = settlementIds[i].trim();
					// new Long throws NumberFormatException on a non-numeric id, and because the
					// try wraps the whole loop, the first failure stops all remaining ids and is
					// only printed by the Throwable handler.
					Settlement sRec = settlementDao.findById(new Long(id));
					 // name() gives the constant's declared name regardless of any toString
					 // override.
					 PaymentServiceMessageTable paymentServiceMessage = buildPaymentServiceMessage(sRec, EPWFReferenceDataConstants.PAYMENT_STATUS.Settlement_Completed.name());
				     paymentServiceMessageDao.createEntity(paymentServiceMessage); 
					
				}
			
		} catch (Throwable e) {
			e.printStackTrace();
		}

		
		
	}
	
	/**
	 * @param settlement
	 * @param statusCd
	 * @return populated PaymentServiceMessage
	 */
	private PaymentServiceMessageTable buildPaymentServiceMessage(Settlement settlement, String statusCd) {
		PaymentServiceMessageTable paymentServiceMessage = new PaymentServiceMessageTable();
	    paymentServiceMessage.setServiceTransactionId(settlement.getServiceTransactionId());
		// The request and response times come from two separate calls, so they may differ
		// slightly.
		paymentServiceMessage.setServiceRequestDttm( DateUtil.getCurrentTimeStamp() );
		paymentServiceMessage.setServiceStatusCd(statusCd);
		paymentServiceMessage.setServiceResponseDttm(DateUtil.getCurrentTimeStamp());
		paymentServiceMessage.setServiceResponseCd(settlement.getReasonCd());
		paymentServiceMessage.setServiceResponseDsc(settlement.getReasonDsc());
		paymentServiceMessage.setPaymentProcessorReferenceNo(settlement.getPaymentProcessorReferenceNo());
		paymentServiceMessage.setServiceTypeCd(EPWFReferenceDataConstants.SERVICE_TYPE_CD.Settlement.name());
		paymentServiceMessage.setPaymentProcessorCd(settlement.getPaymentProcessorCd());
		// The message is linked to its payment by an id copied from the settlement, not by an
		// entity reference.
		paymentServiceMessage.setPaymentId(settlement.getPaymentId());
        // Populate audit fields.
        AuditingFields auditingFields = new AuditingFields();
        paymentServiceMessage.setAuditFields(auditingFields);
		return paymentServiceMessage;		
	}

	@Override
	public void run_delete() {
		try {
			paymentServiceMessageDao.delete( paymentServiceMessageTable );
		} catch (EPWFDAOException e) {
			e.printStackTrace();
			assertTrue("Exception", false);
		}

	}

	@Override
	public void run_FindById() {
		try {
			// The mock from setUp sets no id, so this lookup finds a row only after run_Persist
			// has replaced the field with the created entity.
			paymentServiceMessageTable = paymentServiceMessageDao.findById(paymentServiceMessageTable.getPaymentServiceMessageId());
			paymentServiceMessageTable.setPaymentProcessorReferenceNo("pProcRefNo2");
			
			// The assertion checks the copy that mergeEntity returns, so the change must come back
			// through the DAO.
			PaymentServiceMessageTable updtPaymentSvcMsg = paymentServiceMessageDao.mergeEntity(paymentServiceMessageTable);
			
			assertEquals("pProcRefNo2", updtPaymentSvcMsg.getPaymentProcessorReferenceNo());
	
		} catch (EPWFDAOException e) {
			e.printStackTrace();
			assertTrue("Exception", false);
		}

	}

	@Override
	public void run_Persist() {
		try {			
			paymentServiceMessageTable = paymentServiceMessageDao.createEntity(paymentServiceMessageTable);
			assertNotNull(paymentServiceMessageDao);
		} catch (EPWFDAOException e) {
			e.printStackTrace();
			assertTrue("Exception", false);
		}
	}

	public static PaymentServiceMessageTable mockPaymentServiceMessageTable() {
		AuditingFields auditFields = new AuditingFields();
		PaymentServiceMessageTable paymentServiceMessageTable = new PaymentServiceMessageTable();
		paymentServiceMessageTable.setAuditFields(auditFields);
		paymentServiceMessageTable.setPaymentProcessorReferenceNo("135400");
		paymentServiceMessageTable.setPaymentProcessorResponseCd("ProcessorRespCd");
		paymentServiceMessageTable.setServiceRequestDttm(new Timestamp(new Date().getTime()));
		paymentServiceMessageTable.setServiceResponseCd("serviceResponseCd");
		paymentServiceMessageTable.setServiceResponseDsc("serviceResponseDsc");
		paymentServiceMessageTable.setServiceResponseDttm(new Timestamp(new Date().getTime()));
		paymentServiceMessageTable.setServiceStatusCd("serviceStatusCd");
		paymentServiceMessageTable.setServiceTransactionId("1359100");
		// The mock uses the Session service type and a fixed payment id.
		paymentServiceMessageTable.setServiceTypeCd( EPWFReferenceDataConstants.SERVICE_TYPE_CD.Session.toString() );
		paymentServiceMessageTable.setPaymentId(new Long(2651));
		return paymentServiceMessageTable;
	}
	
}
