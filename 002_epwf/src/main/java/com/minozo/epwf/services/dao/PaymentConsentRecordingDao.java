package com.minozo.epwf.services.dao;

import com.minozo.epwf.model.PaymentConsentRecording;

import java.util.List;

import javax.ejb.Remote;

/**
 * EJB remote business interface keyed by a Long id.
 */
@Remote
public interface PaymentConsentRecordingDao extends EpwfAbstractDao<PaymentConsentRecording, Long>{

	/**
	 * The single-id overload returns the entity.
	 */
	public PaymentConsentRecording updatePaymentConsentStatus(Long paymentConsentId, String status, String desc) throws EPWFDAOException;

	/**
	 * The list overload returns nothing and takes the batch id as a String, while the other
	 * methods here take it as a Long.
	 */
	public void updatePaymentConsentStatus(List<PaymentConsentRecording> paymentListList,String status,String  batchId) throws EPWFDAOException;

	/**
	 * The three arguments are status, then batch id, then inID. The two Longs can be swapped
	 * without a compile error.
	 */
	List<PaymentConsentRecording> getPaymentConcentRecordingListByStatusandBatch(String status, Long batchId,
			Long inID) throws EPWFDAOException;

	/**
	 * Rows are chosen by card reference value. The batch id here is a Long.
	 */
	public void updateCardRecordStatus(String cardRefVal, String consentStatus,
			Long batchId, String consentRefVal)throws EPWFDAOException;
}
