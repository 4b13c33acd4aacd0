/*
 * Remote EJB contract for StageCaptureDetail entities keyed by Long. It covers lookup by payment
 * id, lists by payment status with a batch id or a batch transaction id, bulk creation from a
 * list, and status updates by batch or by payment.
 */
package com.minozo.epwf.services.dao;

import com.minozo.epwf.model.StageCaptureDetail;

import java.util.List;

import javax.ejb.Remote;

@Remote
public interface StageCaptureDetailDao extends EpwfAbstractDao<StageCaptureDetail, Long> {

	public StageCaptureDetail getStageCaptureDetailsByPaymentId(Long pkPaymentId) throws EPWFDAOException;

	/**
	 * Sets payment status and record status together, scoped by batch id instead of single
	 * records.
	 */
	public void updateStagingRecordsForBatchId(Long batchId, String paymentStatus, String recordStatus) throws EPWFDAOException;

	public void createStageCaptureDetailRecords(List<StageCaptureDetail> stageCaptureDetailList) throws EPWFDAOException;

	public List<StageCaptureDetail> getStageCaptureDetailsByPaymentStatusandBatchTransactionId(
			String paymentStatus, Long batchTransactionId) throws EPWFDAOException;

	public void updateStagingRecordStatusForGivenPaymentId(Long paymentId, String paymentStatus, String recordStatus) throws EPWFDAOException;
	public List<StageCaptureDetail> getPmtsByStatusAndBatchId(String paymentStatus, Long batchId) throws EPWFDAOException;

}
