/*
 * Reads and writes payment-capture staging rows, with each method running in a container
 * transaction that is joined or started as needed. Lookups use named queries by payment id, or by
 * payment status plus batch id. Status changes use native SQL updates that stamp a fixed user name
 * and the database's sysdate. Every method wraps any Throwable in an EPWFDAOException with code
 * -1, so callers see a single exception type.
 */
package com.minozo.epwf.services.dao.impl.jpa;

import com.minozo.epwf.model.StageCaptureDetail;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.StageCaptureDetailDao;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Stateless(name = "StageCaptureDetailDao", mappedName = "com.minozo.epwf.services.dao.StageCaptureDetailDao")
@TransactionAttribute(TransactionAttributeType.REQUIRED)
public class StageCaptureDetailDaoBean extends
		EpwfAbstractDaoBean<StageCaptureDetail, Long> implements
		StageCaptureDetailDao {

	private static Log logger = LogFactory
			.getLog(StageCaptureDetailDaoBean.class);

	/**
	 * Returns the first row the named query yields, or null when it yields none; if several rows
	 * match a payment id, only the first in result order is returned.
	 */
	public StageCaptureDetail getStageCaptureDetailsByPaymentId(
			Long paymentId)
			throws EPWFDAOException {
		logger.info("(+)getStageCaptureDetailsByPaymentId()");
		StageCaptureDetail stageCaptureDetails = null;
		List<StageCaptureDetail> stageCaptureDetailList = new ArrayList();
		try {
			Query query = entityManager
					.createNamedQuery("StageCaptureDetails.GetStageCaptureDetailsByPaymentId");
			// Positional binding, so the named query must declare parameter ?1.
			query.setParameter(1, paymentId);

			stageCaptureDetailList = query.getResultList();
			if (stageCaptureDetailList != null
					&& stageCaptureDetailList.size() > 0) {
				stageCaptureDetails = stageCaptureDetailList.get(0);
			}
		} catch (Throwable e) {
			throw new EPWFDAOException(-1,
					"Failed to execute query[StageCaptureDetails.GetStageCaptureDetailsByPaymentId]",
					e);
		}

		logger.info("(-)getStageCaptureDetailsByPaymentId()");
		return stageCaptureDetails;

	}

	/**
	 * Sets both status codes on every row sharing the batch_transaction_id; the update count is
	 * discarded, so a batch with no rows completes without error.
	 */
	public void updateStagingRecordsForBatchId(Long batchId,
			String paymentStatus, String recordStatus)
			throws EPWFDAOException {
		logger.info("(+)updateStagingRecordsToCaptureRequested");
		try {

			// The audit user written to LAST_MODIFIED_USER_NM is fixed rather than taken from the
			// caller.
			String lastUpdtUser = "EPWF_APP";
			String updtQuery = "update STAGE_CAPTURE_DETAIL set payment_status_cd  = ?, RECORD_STATUS_CD=?, LAST_MODIFIED_USER_NM = ?, LAST_MODIFIED_DTTM = sysdate where batch_transaction_id = ?";

			Query query = entityManager
					.createNativeQuery(updtQuery)
					.setParameter(1, paymentStatus)
					.setParameter(2, recordStatus)
					.setParameter(3, lastUpdtUser)
					.setParameter(4, batchId);
			query.executeUpdate();

		} catch (Throwable e) {
			throw new EPWFDAOException(-1,
					new StringBuilder("Failed to updatePmtsToCaptureRequested: batchId[")
							.append(batchId).append("]").toString(), e);
		}

		logger.info("(-)updateStagingRecordsToCaptureRequested");
	}

	/**
	 * Persists each detail through createEntity, then flushes once, so insert errors raised at
	 * flush time still fall inside the try and are wrapped.
	 */
	public void createStageCaptureDetailRecords(
			List<StageCaptureDetail> stageCaptureDetails)
			throws EPWFDAOException {
		// Holds the batch id of the last record createEntity returned, for the error message. It
		// stays 0 if the first record fails; if the third fails, the second's batch id is
		// reported.
		Long batchId = new Long(0);
		try {

			for (StageCaptureDetail stageCaptureRecord : stageCaptureDetails) {
				StageCaptureDetail record = createEntity(stageCaptureRecord);
				batchId = record.getBatchTransactionId();
			}
			super.flush();

		} catch (Throwable e) {
			throw new EPWFDAOException(-1,
					new StringBuilder(
							"Failed to createCaptureStagingRecords: batchId[")
							.append(batchId).append("]").toString(), e);
		}
	}

	/**
	 * Returns the query's list as is; no rows gives an empty list rather than null.
	 */
	public List<StageCaptureDetail> getStageCaptureDetailsByPaymentStatusandBatchTransactionId(
			String paymentStatusCd, Long batchTransactionId)
			throws EPWFDAOException {
		logger.info("(+)getStageCaptureDetailsByPaymentStatusAndBatchTransactionId()");
		List<StageCaptureDetail> stageCaptureDetailList = new ArrayList();
		try {
			Query query = entityManager
					.createNamedQuery("StageCaptureDetail.GetStageCaptureDetailsByPaymentStatusAndBatchTransactionId");
			query.setParameter(1, paymentStatusCd);
			query.setParameter(2, batchTransactionId);

			stageCaptureDetailList = query.getResultList();
		} catch (Throwable e) {
			throw new EPWFDAOException(
					-1,
					"Failed to execute query[StageCaptureDetail.GetStageCaptureDetailsByPaymentStatusAndBatchTransactionId]",
					e);
		}

		logger.info("(-)getStageCaptureDetailsByPaymentStatusAndBatchTransactionId()");
		return stageCaptureDetailList;
	}

	public void updateStagingRecordStatusForGivenPaymentId(
			Long paymentId, String paymentStatus, String recordStatus)
			throws EPWFDAOException {
		try {
			String lastUpdtUser = "EPWF_APP";
			// Payment id is joined into the SQL text instead of bound, so only three placeholders
			// are set below.
			String updtQuery = "update STAGE_CAPTURE_DETAIL set payment_status_cd  = ?, RECORD_STATUS_CD=?, LAST_MODIFIED_USER_NM = ?, LAST_MODIFIED_DTTM = sysdate where payment_id ="
					+ paymentId;

			Query query = entityManager.createNativeQuery(updtQuery)
					.setParameter(1, paymentStatus)
					.setParameter(2, recordStatus)
					.setParameter(3, lastUpdtUser);

			query.executeUpdate();

		} catch (Throwable e) {
			throw new EPWFDAOException(-1,
					"Exception Occured, Failed to updatePmtsToCaptureRequested", e);
		}
	}

	/**
	 * Same status-and-batch filter as the method above but through a different named query; the
	 * null initial value is never returned, because a failure rethrows.
	 */
	public List<StageCaptureDetail> getPmtsByStatusAndBatchId(String paymentStatus,
			Long batchId) throws EPWFDAOException {
		List<StageCaptureDetail> stageCaptureDetailList = null;
		try {
			Query query = null;

			query = entityManager
					.createNamedQuery("StageCaptureDetail.getPaymentsByStatusAndBatchId")
					.setParameter(1, paymentStatus)
					.setParameter(2, batchId);

			stageCaptureDetailList = query.getResultList();

		} catch (Throwable e) {
			throw new EPWFDAOException(-1,
					"Exception Occured while retreiving stage capture details records",
					e);
		}
		return stageCaptureDetailList;
	}

}
