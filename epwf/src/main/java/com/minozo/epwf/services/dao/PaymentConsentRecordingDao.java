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
	public PaymentConsentRecording updatePaymentConsentStatus(Long paymentConsentId, String status, String lastUpdtUser) throws EPWFDAOException;

	/**
	 * The list overload returns nothing.
	 */
	public void updatePaymentConsentStatus(List<PaymentConsentRecording> paymentConsentRecs,String status,String  lastUpdtUser) throws EPWFDAOException;

	/**
	 * The three arguments are status, then batch id, then batchSize. The two Longs can be swapped
	 * without a compile error.
	 */
	List<PaymentConsentRecording> getPaymentConcentRecordingListByStatusandBatch(String status, Long batchId,
			Long batchSize) throws EPWFDAOException;

	/**
	 * Rows are chosen by card reference value. The batch id here is a Long.
	 */
	public void updateCardRecordStatus(String statusCd, String whereStatusCd,
			Long batchId, String paymentMethodCd)throws EPWFDAOException;
}
