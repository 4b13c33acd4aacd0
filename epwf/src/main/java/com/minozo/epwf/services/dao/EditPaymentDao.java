package com.minozo.epwf.services.dao;

import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.PmtCorrectionHeader;

import javax.ejb.Remote;

@Remote
public interface EditPaymentDao extends EpwfAbstractDao<PmtCorrectionHeader, Long>{

	
	public String createEditPaymentRecords(Payment currentPayment,
			String newBAC, String newBACAcctID,
			String reasonCode, String userCuid, String paymentStatus) throws EPWFDAOException;
	/**
	 * This update takes a correction header id rather than a Payment.
	 */
	public String updateEdiEditPaymentRecords(Long paymentId,
			String oldBillingAcctId, String newBACAcctID,
			String reasonCode, String userCuid) throws EPWFDAOException;
	/**
	 * This overload has no paymentStatus and no throws clause, so it cannot raise the checked
	 * EPWFDAOException.
	 */
	public String createEditPaymentRecords(Payment currentPayment,
			String newBAC, String newBACAcctID,
			String reason, String userCuid);

	
}
