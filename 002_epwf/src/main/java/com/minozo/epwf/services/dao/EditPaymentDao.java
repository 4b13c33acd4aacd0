package com.minozo.epwf.services.dao;

import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.PmtCorrectionHeader;

import javax.ejb.Remote;

@Remote
public interface EditPaymentDao extends EpwfAbstractDao<PmtCorrectionHeader, Long>{

	
	public String createEditPaymentRecords(Payment pay,
			String updatedCardHolderName, String updatedCardNo,
			String updatedExpirationDate, String oldCardNo, String updatedBillingZip) throws EPWFDAOException;
	/**
	 * This update takes a correction header id rather than a Payment.
	 */
	public String updateEdiEditPaymentRecords(Long pmtCorrHdrId,
			String updatedCardHolderName, String updatedCardNo,
			String updatedExpirationDate, String oldCardNo) throws EPWFDAOException;
	/**
	 * This overload has no updatedBillingZip and no throws clause, so it cannot raise the checked
	 * EPWFDAOException.
	 */
	public String createEditPaymentRecords(Payment pay,
			String updatedCardHolderName, String updatedCardNo,
			String updatedExpirationDate, String oldCardNo);

	
}
