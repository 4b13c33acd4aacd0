/*
 * Builds one batch membership record for a payment and saves it against a batch transaction
 * through the caller's DAO.
 */
package com.minozo.epwf.batch.rjstdr;

import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.BatchMemebership;
import com.minozo.epwf.services.dao.BatchTransactionDao;
import com.minozo.epwf.services.dao.EPWFDAOException;

public class RjsTdrProcessUtil {

	public static void createBatchMembershipRecord(Long paymentId, Long batchTransactionId, 
			BatchTransactionDao batchTransactionDao) throws EPWFDAOException {
		BatchMemebership batchMemebership = new BatchMemebership();
		batchMemebership.setAuditFields(new AuditingFields());
		batchMemebership.setPaymentId(paymentId);
		// The batch transaction id goes to the DAO, not onto the record; DAO failures propagate as
		// EPWFDAOException.
		batchTransactionDao.creatBatchMembershipForBatchTransaction(batchTransactionId, batchMemebership);
		
	}
}
