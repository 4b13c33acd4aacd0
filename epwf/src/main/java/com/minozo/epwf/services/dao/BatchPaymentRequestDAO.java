/*
 * Declares the remote data-access contract for BatchPaymentRequest records keyed by Long, on top
 * of the generic find, create, merge and delete operations inherited from EpwfAbstractDao. Its
 * methods select, update, count, sum and delete records by batch transaction id, payment id or
 * record status. Some methods return admin report value objects rather than entities.
 */
package com.minozo.epwf.services.dao;

import com.minozo.epwf.model.BatchPaymentRequest;
import com.minozo.epwf.model.admin.BatchPaymentRequestVo;
import com.minozo.epwf.model.admin.StageRecordsReportVo;

import java.util.List;

import javax.ejb.Remote;

@Remote
public interface BatchPaymentRequestDAO extends
		EpwfAbstractDao<BatchPaymentRequest, Long> {

	public List<BatchPaymentRequest> getMaxBatchPaymentRecordbyRecStatusCdandPaymentId(
			String destAppCd, String recordStatus,
			Long paymentId, Long maxRecordsToProcess) throws EPWFDAOException;

	/**
	 * Takes the same destination application, status and payment id filters as the method above,
	 * plus a batch transaction id; the record limit is the last argument, as a boxed Long.
	 */
	public List<BatchPaymentRequest> getMaxBatchPmtRecByBatchIdRecStatusAndPaymentId(
			Long batchTransactionId, String destAppCd,
			String recordStatusCd, Long paymentId, Long maxRecordsToProcess)
			throws EPWFDAOException;

	/**
	 * The returned entity is a copy, so later changes to it are not persisted by this call.
	 */
	public BatchPaymentRequest updateBatchPaymentRequestDetailsForBatchPaymentId(
			Long batchPaymentId, Long paymentId, 
			String recordStatus, String errorCode, String errorMessage)
			throws EPWFDAOException;
	
	/**
	 * Takes a list of batch transaction ids and returns nothing, whereas
	 * deleteBatchPaymentRequestRecordsByBatchTransactionId takes a single id and returns an int.
	 */
	public void deleteBatchPaymentRequestRecords(List<Long> batchTransactionIds) throws EPWFDAOException;
	
	public List<BatchPaymentRequest> getBatchPaymentRequestRecsByBatchTransId( List<Long> batchTransIdList) throws EPWFDAOException;
	
	/**
	 * The sum comes back as a boxed Double, so unboxing it to a double without a null check throws
	 * if an implementation returns null.
	 */
	public Double getAggregatedAmtForBatch( List<Long> batchTransIdList) throws EPWFDAOException ;
	
	public BatchPaymentRequest updateBatchPaymentRequestRecordStatusById(Long batchPaymentId, String status, String updatedBy) throws EPWFDAOException;
	
	public List<BatchPaymentRequest> getBatchPaymentRequestRecsByBatchTransIdAndStatus( List<Long> batchTransIdList, String recStatuds) throws EPWFDAOException;
		
	/**
	 * The id is a primitive long, so a null id cannot be passed here, unlike the Long-based
	 * methods in this interface.
	 */
	public List<StageRecordsReportVo> getStageRecordsReportDataByBatchTransId(long batchTransId) throws EPWFDAOException;
	
	public BatchPaymentRequest getBatchPaymentRequestRecordById(long batchRecordId) throws EPWFDAOException;
	
	public List<BatchPaymentRequestVo> getBatchPaymentRequestRecsForReportsByBatchTransIdAndStatus( List<Long> batchTransIdList, String recStatuds) throws EPWFDAOException;
	
	public List<BatchPaymentRequest> getBthPmtRqstRecsBasedOnPmtProcDtAndPmtAmtAndBan( String pmtProcDt, Double pmtAmt, String ban, String inputChannel) throws EPWFDAOException;
	
	/**
	 * Returns raw Object[] rows rather than entities, so callers depend on the column order the
	 * implementation selects.
	 */
	public List<Object[]> getSortedBatchPaymentRequestRecsByBatchTransId(Long batchTransId) throws EPWFDAOException;
	
	public int deleteBatchPaymentRequestRecordsByBatchTransactionId(Long transId) throws EPWFDAOException;

	/**
	 * Returns a primitive boolean, so there is no null or unknown result.
	 */
	public boolean isBPRToPaymentRecProcessPending(Long batchTransId) throws EPWFDAOException;
	
	public int getBPRRecCountByTransactionId(Long transId) throws EPWFDAOException;
	}
