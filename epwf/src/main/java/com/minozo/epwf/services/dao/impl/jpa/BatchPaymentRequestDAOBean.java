/*
 * Reads and updates BATCH_PAYMENT_REQUEST rows for a stateless EJB that joins or starts a
 * container transaction on every call. Lookups use named queries with positional parameters and
 * native SQL for counts, sums and deletes. Single-row work uses findById, merge and flush
 * inherited from EpwfAbstractDaoBean, which also supplies entityManager. The update methods load
 * an entity, change its status and audit fields, then merge and flush, so the SQL runs before the
 * method returns. Methods with a try block wrap any Throwable in an EPWFDAOException with code -1;
 * the others let persistence exceptions propagate unwrapped.
 */
package com.minozo.epwf.services.dao.impl.jpa;

import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.BatchPaymentRequest;
import com.minozo.epwf.model.admin.BatchPaymentRequestVo;
import com.minozo.epwf.model.admin.StageRecordsReportVo;
import com.minozo.epwf.services.dao.BatchPaymentRequestDAO;
import com.minozo.epwf.services.dao.EPWFDAOException;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Stateless(name = "BatchPaymentRequestDAO", mappedName = "com.minozo.epwf.services.dao.BatchPaymentRequestDAO")
@TransactionAttribute(value = TransactionAttributeType.REQUIRED)
public class BatchPaymentRequestDAOBean extends EpwfAbstractDaoBean<BatchPaymentRequest, Long> implements BatchPaymentRequestDAO {
	
	/**
	 * Shared by all bean instances; only the two count methods at the end of the class write to
	 * it.
	 */
	private static Log logger = LogFactory.getLog(BatchPaymentRequestDAOBean.class);


	/**
	 * Binds three positional parameters: destAppCd as 1, Record_Status_Cd as 2 and
	 * maxRecordsToProcess as 3. PaymentId is not bound and is used only in the error message. How
	 * the record limit is applied is defined by the named query.
	 */
	@Override
	public List<BatchPaymentRequest> getMaxBatchPaymentRecordbyRecStatusCdandPaymentId(final String destAppCd, final String Record_Status_Cd,
																		final Long PaymentId, final Long maxRecordsToProcess)
			throws EPWFDAOException {
		List<BatchPaymentRequest> batchPaymentRequestList =  null;
		try {
			Query query = this.entityManager.createNamedQuery("BatchPaymentRequest.getBatchPaymentRequestByRecordStatusPaymentId");
			query.setParameter(1, destAppCd); 
			query.setParameter(2, Record_Status_Cd); 
			query.setParameter(3, maxRecordsToProcess); 
			batchPaymentRequestList = query.getResultList();
				
		} catch (Throwable t) {
			// Any failure is rethrown with code -1, and the status, payment id and limit are put
			// in the message for diagnosis.
			throw new EPWFDAOException(-1, "Failed to getMaxBatchPaymentRecordbyRecStatusCdandPaymentId: " 
					+ "Record_Status_Cd[" + Record_Status_Cd + "]" +  "," + "PaymentId[" + PaymentId + "]" +  "," + "maxRecordsToProcess[" + maxRecordsToProcess + "]" , t);
		}
		return batchPaymentRequestList;
	}

	/**
	 * Uses the same binding pattern as the method above, but position 1 takes batchTransactionId.
	 * Neither destAppCd nor PaymentId reaches the query; only the batch id, status and limit do.
	 */
	@Override
	public List<BatchPaymentRequest> getMaxBatchPmtRecByBatchIdRecStatusAndPaymentId(final Long batchTransactionId, final String destAppCd, final String Record_Status_Cd,
			final Long PaymentId, final Long maxRecordsToProcess) throws EPWFDAOException {
		List<BatchPaymentRequest> batchPaymentRequestList =  null;
		try {
			Query query = this.entityManager.createNamedQuery("BatchPaymentRequest.getBatchPaymentRequestByBatchIdRecordStatusPaymentId");
			query.setParameter(1, batchTransactionId); 
			query.setParameter(2, Record_Status_Cd); 
			query.setParameter(3, maxRecordsToProcess); 
			batchPaymentRequestList = query.getResultList();
				
		} catch (Throwable t) {
			throw new EPWFDAOException(-1, "Failed to getMaxBatchPmtRecByBatchIdRecStatusAndPaymentId: " 
					+ "BatchTransId["+batchTransactionId +"]"+","+ "Record_Status_Cd[" + Record_Status_Cd + "]" +  "," + "PaymentId[" + PaymentId + "]" +  "," + "maxRecordsToProcess[" + maxRecordsToProcess + "]" , t);
		}
		return batchPaymentRequestList;
	}

	/**
	 * Loads the row by primary key and overwrites its status, error code and error text. The
	 * payment id is written only when PaymentId is greater than zero. For example, PaymentId 0
	 * with status S sets S but keeps the stored payment id. A null PaymentId throws
	 * NullPointerException when it is unboxed in the comparison, and the catch below wraps it.
	 */
	@Override
	public BatchPaymentRequest updateBatchPaymentRequestDetailsForBatchPaymentId(final Long batchPaymentReqId, final Long PaymentId, final String status,
																		final String errorCode, final String errorMessage)
			throws EPWFDAOException {
		BatchPaymentRequest batchPaymentRequest = null;
		try {
			batchPaymentRequest = super.findById (batchPaymentReqId);
			if(PaymentId > 0)
			{
				batchPaymentRequest.setRecordStatusCd(status);
				batchPaymentRequest.setPaymentId(PaymentId);
				batchPaymentRequest.setErrorMsgCd(errorCode);
				batchPaymentRequest.setErrorMsgTxt(errorMessage);
			}
			else
			{
				batchPaymentRequest.setRecordStatusCd(status);
				batchPaymentRequest.setErrorMsgCd(errorCode);
				batchPaymentRequest.setErrorMsgTxt(errorMessage);
			}
			// Stamps the fixed user EPWF_APP and the current time before the merge, so the audit
			// change goes out in the same update as the status.
			AuditingFields auditFields = batchPaymentRequest.getAuditFields();
			auditFields.setLastUpdatedBy ("EPWF_APP");
			auditFields.setLastUpdateDate(new Timestamp(Calendar.getInstance().getTimeInMillis())); 
			batchPaymentRequest.setAuditFields(auditFields);
			// The flush forces the UPDATE to run now, so database errors are caught and wrapped
			// here instead of surfacing later at commit.
			super.merge(batchPaymentRequest);
			super.flush();
		} catch (Throwable t) {
			throw new EPWFDAOException(-1, "Failed to updateBatchPaymentIdandRecStatusCd: " 
					+ "BatchPaymentReqId["+ batchPaymentReqId + "]" + "," + "PaymentId[" + PaymentId + "]" +  "," + "Status:["+ status + "]" , t);
		}
		return batchPaymentRequest;
	}

	/**
	 * Runs a named bulk delete for every request whose batch id is in the list, and discards the
	 * affected count. A bulk delete does not change entities already loaded in this persistence
	 * context. Exceptions are not wrapped.
	 */
	@Override
	public void deleteBatchPaymentRequestRecords(final List<Long> batchTransIdList) throws EPWFDAOException {
		Query query = this.entityManager.createNamedQuery ("BatchPaymentRequest.deleteBatchPaymentRequestRecords");
		query.setParameter(1, batchTransIdList);
		query.executeUpdate();
		super.flush();
	}

	/**
	 * Binds the whole id list to position 1 and returns the query's result list directly.
	 * Exceptions propagate unwrapped.
	 */
	@Override
	public List<BatchPaymentRequest> getBatchPaymentRequestRecsByBatchTransId(final List<Long> batchTransIds) 
			throws EPWFDAOException {
		List<BatchPaymentRequest> batchPaymentRequestList =  null;
		Query query = this.entityManager.createNamedQuery("BatchPaymentRequest.getBatchPaymentRequestRecordsByBatchTransIds")
						.setParameter(1, batchTransIds);
		batchPaymentRequestList = query.getResultList();
		return batchPaymentRequestList;
	}
	
	/**
	 * Uses the same list binding, with the record status as position 2; the report method further
	 * down runs this same named query.
	 */
	@Override
	public List<BatchPaymentRequest> getBatchPaymentRequestRecsByBatchTransIdAndStatus(final List<Long> batchTransIds, final String recordStatus) 
			throws EPWFDAOException {
		List<BatchPaymentRequest> batchPaymentRequestList =  null;
		Query query = this.entityManager.createNamedQuery("BatchPaymentRequest.getBatchPaymentRequestRecordsByBatchTransIdsAndStatus");
		query.setParameter(1, batchTransIds);
		query.setParameter(2, recordStatus);
		batchPaymentRequestList = query.getResultList();
		return batchPaymentRequestList;
	}
	
	/**
	 * Sums PAYMENT_AMT over every listed batch with native SQL. An aggregate with no matching rows
	 * still returns one row holding null, so this method then returns null, not 0. For example,
	 * amounts 10.50 and 4.25 give BigDecimal 14.75, which is returned as Double 14.75.
	 */
	@Override
	public Double getAggregatedAmtForBatch(final List<Long> batchTransIds) 
			throws EPWFDAOException {
		Double totalAmt = null;
		try
		{
			String queryStr = "SELECT SUM(PAYMENT_AMT) FROM BATCH_PAYMENT_REQUEST WHERE batch_transaction_id in (?1)";
			Query query = this.entityManager.createNativeQuery(queryStr).setParameter(1, batchTransIds);
			List result = query.getResultList();
			// The cast expects the driver to return the sum as a BigDecimal; any other type throws
			// ClassCastException, and the catch below wraps it.
			BigDecimal num = (BigDecimal)result.get(0);
			if(num != null)
			{
				totalAmt = new Double(num.doubleValue());
			}
		}
		catch (Throwable t) 
		{
			throw new EPWFDAOException(-1, "Failed to getAggregatedAmtForBatch: " 
																+"batchTransactionIds[" + batchTransIds + "]" , t);
		}
		return totalAmt;
	}
	/**
	 * Changes only the record status and stamps the audit fields with the caller-supplied user,
	 * then merges and flushes as the details update does. If findById throws, the error message
	 * prints a null entity instead of the id.
	 */
	@Override
	public BatchPaymentRequest updateBatchPaymentRequestRecordStatusById(final Long batchPmtReqId, final String status, final String user)
			throws EPWFDAOException {	
		
		BatchPaymentRequest batchPaymentRequest = null;
        try {
        	batchPaymentRequest = super.findById(batchPmtReqId);
        	batchPaymentRequest.setRecordStatusCd(status);
        	
        	AuditingFields audit = batchPaymentRequest.getAuditFields();
			audit.setLastUpdatedBy (user);
			audit.setLastUpdateDate(new Timestamp(Calendar.getInstance().getTimeInMillis()));
			batchPaymentRequest.setAuditFields(audit);
			super.merge(batchPaymentRequest);
			super.flush();
		} catch (Throwable t) {
			throw new EPWFDAOException(-1, "Failed to updateBatchPaymentRequestRecordStatus: " 
					   			+ "batchPaymentRequest["
					   			+ batchPaymentRequest
					   			+ "]", t);
		}
		return (batchPaymentRequest);  
		
	}
     
	/**
	 * Groups one batch's rows by RECORD_STATUS_CD and builds one report row per status, holding
	 * its row count and summed amount. For example, three rows of status A at 5.00 each give
	 * status A, count 3, amount 15.0. When every amount in a group is null, the sum is null and
	 * the amount stays unset. A batch with no rows yields an empty list.
	 */
	@Override
	public List<StageRecordsReportVo> getStageRecordsReportDataByBatchTransId(final long transId) throws EPWFDAOException{
		List<Object[]> objectsList = null;
		StageRecordsReportVo stageRecordsReportVo = null;
		List<StageRecordsReportVo> stageRecordsReportVoList = new ArrayList<StageRecordsReportVo>();
		String queryStr = "SELECT RECORD_STATUS_CD,COUNT(*),SUM(PAYMENT_AMT) FROM BATCH_PAYMENT_REQUEST WHERE BATCH_TRANSACTION_ID = ?1 GROUP BY RECORD_STATUS_CD";
		Query query = this.entityManager.createNativeQuery(queryStr).setParameter(1, transId);
		objectsList = query.getResultList();
		if(objectsList != null)
		{	
			for(Object[] objectsArray : objectsList)
			{
				stageRecordsReportVo = new StageRecordsReportVo();
				stageRecordsReportVo.setRecordStatus((String)objectsArray[0]);
				// The native COUNT and SUM values arrive as BigDecimal and are narrowed to Long
				// and Double here.
				if(objectsArray[1] != null){stageRecordsReportVo.setCount(new Long (((BigDecimal)objectsArray[1]).longValue()));}
				if(objectsArray[2] != null){stageRecordsReportVo.setAmount(new Double (((BigDecimal)objectsArray[2]).doubleValue()));}
				stageRecordsReportVoList.add(stageRecordsReportVo);
			}
			
		}
		return stageRecordsReportVoList;
	}
	
	/**
	 * Thin wrapper over findById that converts any failure to EPWFDAOException; what an unknown id
	 * returns is decided by findById.
	 */
	@Override
	public BatchPaymentRequest getBatchPaymentRequestRecordById(final long batchPmtReqId) throws EPWFDAOException 
	{	
		BatchPaymentRequest batchPaymentRequest = null;
        try {
        	batchPaymentRequest = super.findById(batchPmtReqId);
		} catch (Throwable t) {
			throw new EPWFDAOException(-1, "Failed to getBatchPaymentRequestRecordById: " 
					   			+ "batchPmtReqId["
					   			+ batchPmtReqId
					   			+ "]", t);
		}
		return (batchPaymentRequest);  
		
	}
	
	/**
	 * Runs the same named query as getBatchPaymentRequestRecsByBatchTransIdAndStatus and copies
	 * selected fields of each entity into a BatchPaymentRequestVo for reports. Payment id, error
	 * fields and audit fields are not copied.
	 */
	@Override
	public List<BatchPaymentRequestVo> getBatchPaymentRequestRecsForReportsByBatchTransIdAndStatus(final List<Long> batchTransIds, final String recordStatus) 
			throws EPWFDAOException
	{
		List<BatchPaymentRequest> batchPaymentRequestList =  null;
		List<BatchPaymentRequestVo> batchPaymentRequesVotList =  new ArrayList<BatchPaymentRequestVo>();
		Query query = this.entityManager.createNamedQuery("BatchPaymentRequest.getBatchPaymentRequestRecordsByBatchTransIdsAndStatus");
		query.setParameter(1, batchTransIds);
		query.setParameter(2, recordStatus);
		batchPaymentRequestList = query.getResultList();
		if(batchPaymentRequestList != null)
		{
			for(BatchPaymentRequest batchPaymentRequest :batchPaymentRequestList)
			{
				BatchPaymentRequestVo batchPaymentRequestVo = new BatchPaymentRequestVo();
				batchPaymentRequestVo.setBatchPaymentRequestId(batchPaymentRequest.getBatchPaymentRequestId());
				batchPaymentRequestVo.setBillingApplicationAccntId(batchPaymentRequest.getBillingApplicationAccntId());
				batchPaymentRequestVo.setFirstNm(batchPaymentRequest.getFirstNm());
				batchPaymentRequestVo.setLastNm(batchPaymentRequest.getLastNm());
				batchPaymentRequestVo.setBusinessNm(batchPaymentRequest.getBusinessNm());
				batchPaymentRequestVo.setPrimaryDeliveryAddress(batchPaymentRequest.getPrimaryDeliveryAddress());
				batchPaymentRequestVo.setSecondaryDeliveryAddress(batchPaymentRequest.getSecondaryDeliveryAddress());
				batchPaymentRequestVo.setCityNm(batchPaymentRequest.getCityNm());
				batchPaymentRequestVo.setStateCd(batchPaymentRequest.getStateCd());
				batchPaymentRequestVo.setPaymentAmt(batchPaymentRequest.getPaymentAmt());
				batchPaymentRequestVo.setConvenienceFeeAmt(batchPaymentRequest.getConvenienceFeeAmt());
				batchPaymentRequestVo.setRecordStatusCd(batchPaymentRequest.getRecordStatusCd());
				batchPaymentRequesVotList.add(batchPaymentRequestVo);
			}
		}
		return batchPaymentRequesVotList;
	}

	/**
	 * Binds amount, processing date string, billing account id and input channel to positions 1 to
	 * 4, in that order. How the date string is matched is defined by the named query. Exceptions
	 * propagate unwrapped.
	 */
	@Override
	public List<BatchPaymentRequest> getBthPmtRqstRecsBasedOnPmtProcDtAndPmtAmtAndBan(final String paymentProcDt, final Double pmtAmt 
												, final String billingApplicationAcctId, final String inputChannel) throws EPWFDAOException 
	{
		Query query = entityManager.createNamedQuery("BatchPaymentRequest.getBatchPaymentRequestRecordsByPaymentAmtAndProcDtAndBillApplId");
		query.setParameter(1, pmtAmt);
		query.setParameter(2, paymentProcDt);
		query.setParameter(3, billingApplicationAcctId);
		query.setParameter(4, inputChannel);
		
		return query.getResultList();
	}
	
	/**
	 * Returns raw Object[] rows whose column layout and sort order are fixed by the named query,
	 * so callers must index into them to match it.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<Object[]> getSortedBatchPaymentRequestRecsByBatchTransId(final Long batchTransId) 
			throws EPWFDAOException {
		List<Object[]> batchPaymentRequestList =  null;
		Query query = this.entityManager.createNamedQuery("BatchPaymentRequest.getSortedPendingBatchPaymentRequestRecordsByBatchTransId")
						.setParameter(1, batchTransId);
		batchPaymentRequestList = query.getResultList();
		return batchPaymentRequestList;
	}

	/**
	 * Native delete of every row for one batch that returns the number of rows removed, which is 0
	 * when none match. Unlike deleteBatchPaymentRequestRecords, it does not flush and it wraps
	 * failures.
	 */
	@Override
	public int deleteBatchPaymentRequestRecordsByBatchTransactionId(final Long batchTransactionId) throws EPWFDAOException {
		
		try {
			String updtQuery = "delete from BATCH_PAYMENT_REQUEST where BATCH_TRANSACTION_ID = ?1";
			Query query = this.entityManager.createNativeQuery(updtQuery)
							.setParameter(1, batchTransactionId);
			 return query.executeUpdate();

		} catch (Throwable t) {
			throw new EPWFDAOException(-1, "Failed to deleteBatchPaymentRequestRecordsByBatchTransactionId", t);
		}
	}

	/**
	 * Returns true when at least one row of the batch still has a null PAYMENT_ID. For example,
	 * four rows with one lacking a payment id give a count of 1, so true; a count of 0 gives
	 * false. The native count comes back as BigDecimal.
	 */
	@Override
	public boolean isBPRToPaymentRecProcessPending(Long batchTransId) throws EPWFDAOException {
		logger.info("(+)isBPRToPaymentRecProcessPending()============");
		boolean bpr_RecCnt_With_PmtId_Null = false;
		String selectQuery = "Select count(*) from BATCH_PAYMENT_REQUEST where BATCH_TRANSACTION_ID = ?1 and PAYMENT_ID is null";
		Query query = entityManager.createNativeQuery(selectQuery)
				.setParameter(1, batchTransId);
		List resultList = query.getResultList();
		if (resultList != null) {
			BigDecimal num = (BigDecimal) resultList.get(0);
			if (num != null && num.intValue() > 0) {

				bpr_RecCnt_With_PmtId_Null = true;
			}
		}
		logger.info("isBPRToPaymentRecProcessPending: "
				+ bpr_RecCnt_With_PmtId_Null);
		logger.info("(-)isBPRToPaymentRecProcessPending()============");

		return bpr_RecCnt_With_PmtId_Null;
	}

	/**
	 * Counts every row of the batch. A null count is treated as 0, so an unknown batch id also
	 * yields 0.
	 */
	@Override
	public int getBPRRecCountByTransactionId(Long batchTransId)
			throws EPWFDAOException {
		logger.info("(+)getBPRRecCountByTransactionId() test ============");
		int bprCount = 0;
		
		String selectQuery = "Select COUNT(*) from BATCH_PAYMENT_REQUEST where BATCH_TRANSACTION_ID = ?1";
		Query query = entityManager.createNativeQuery(selectQuery).setParameter(1, batchTransId);

		List objectsList = query.getResultList();
		BigDecimal bprCountRec= (BigDecimal) objectsList.get(0);
		if(bprCountRec == null)
		{
			bprCountRec = new BigDecimal(0);
		}
		bprCount = bprCountRec.intValue();
		
		logger.info("(-)getBPRRecCountByTransactionId()  count " +bprCount);

		return bprCount;
	}
}
