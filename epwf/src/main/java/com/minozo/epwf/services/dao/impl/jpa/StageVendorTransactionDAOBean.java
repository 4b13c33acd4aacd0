/*
 * Keeps the staging vendor transaction rows of a batch transaction. It deletes a batch's rows,
 * reads them by batch and one status, by batch and several statuses, or by row id, and updates one
 * row's status and payment id with fresh audit stamps. It also counts the rows still waiting and
 * builds two kinds of report data. Queries are either named queries on StageVendorTransaction or
 * native SQL on STAGE_VENDOR_TRANS. Most methods wrap any failure in EPWFDAOException with code -1
 * and a message that carries the inputs. The two report methods catch nothing, so their
 * persistence errors reach the caller unwrapped.
 */
package com.minozo.epwf.services.dao.impl.jpa;

import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.StageVendorTransaction;
import com.minozo.epwf.model.admin.StageRecordsReportVo;
import com.minozo.epwf.model.admin.StageVendorTransactionVo;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.StageVendorTransactionDAO;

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

/**
 * REQUIRED makes each method join the caller's transaction or start one, so the deletes and
 * updates here commit or roll back with the surrounding work.
 */
@Stateless(name = "StageVendorTransactionDAO", mappedName = "com.minozo.epwf.services.dao.StageVendorTransactionDAO")
@TransactionAttribute(TransactionAttributeType.REQUIRED)
public class StageVendorTransactionDAOBean extends
		EpwfAbstractDaoBean<StageVendorTransaction, Long> implements
		StageVendorTransactionDAO {

	private static Log logger = LogFactory
			.getLog(StageVendorTransactionDAOBean.class);

	/**
	 * Delete all stage vendor transaction records for the given batch id.
	 * 
	 */
	@Override
	public void deleteStageVendorTransRecsByBatchId(Long batchTransactionId)
			throws EPWFDAOException {
		logger.info("(+)deleteStageVendorTransRecsByBatchId()");
		try {
			// A native bulk delete bypasses the persistence context, so StageVendorTransaction
			// entities already loaded in the same context are not removed from it.
			String deleteQry = "DELETE FROM STAGE_VENDOR_TRANS WHERE BATCH_TRANSACTION_ID = ?1";
			Query query = entityManager.createNativeQuery(deleteQry)
					.setParameter(1, batchTransactionId);

			query.executeUpdate();
			super.flush();

		} catch (Throwable e) {
			// Throwable is caught, so errors as well as exceptions reach the caller as
			// EPWFDAOException, with the original kept as the cause.
			throw new EPWFDAOException(-1, new StringBuilder(
					"Failed to delete entity[").append(
					StageVendorTransaction.class.getName()).append(
					"] by batch transaction id[").append(batchTransactionId)
					.append("]").toString(), e);
		}

		logger.info("(-)deleteStageVendorTransRecsByBatchId()");
	}

	/** Get the Stage Vendor Trans Records based on Batch Id and Record Status **/
	@Override
	@SuppressWarnings("unchecked")
	public List<StageVendorTransaction> getStageVendorTransRecsByBatchIdAndRecStatus(
			Long batchTransactionId, String recStatus)
			throws EPWFDAOException {
		logger.info("(+)getStageVendorTransRecsByBatchIdAndRecStatus()");
		List<StageVendorTransaction> stageVendorTransactionRecList = null;
		try {
			Query query = entityManager
					.createNamedQuery("StageVendorTransaction.getStageVendorTransactionRecsByBatchTrxIdAndRecStatus");
			// Positions 1 and 2 must match the ?1 and ?2 placeholders of the named query: batch id
			// first, then status.
			query.setParameter(1, batchTransactionId);
			query.setParameter(2, recStatus);
			stageVendorTransactionRecList = query.getResultList();	
		} catch (Throwable e) {
			throw new EPWFDAOException(
					-1,
					new StringBuilder(
							"Failed to getStageVendorTransRecsByBatchIdAndRecStatus: batchTransactionId[")
							.append(batchTransactionId).append(
									"],RecordStatusCd[").append(recStatus)
							.append("]").toString(), e);
		}
		logger.info("(-)getStageVendorTransRecsByBatchIdAndRecStatus()");
		return stageVendorTransactionRecList;
	}
	
	
	
	/** Update the Stage Vendor Trans Records based by id **/
	@Override
	public void updateStageVendorRecordStatus(
			Long stageVendorTranId, String newRecordStatus,String usr ,Long paymentIdToUpdate)
			throws EPWFDAOException {
		logger.info("(+)updateStageVendorRecordStatus()");
		StageVendorTransaction stageVendor = null;
		try {
			// If findById yields null, the next line throws, and that failure surfaces as
			// EPWFDAOException like any other.
			stageVendor=super.findById(stageVendorTranId);
			AuditingFields auditfields = stageVendor.getAuditFields();
			stageVendor.setRecordStatusCd(newRecordStatus);
			// The payment id is overwritten only when it is given and non-zero. For example, a
			// call with paymentIdToUpdate 0 changes the status and audit fields and keeps the
			// stored payment id.
			if(paymentIdToUpdate !=null && paymentIdToUpdate!=0){
			stageVendor.setPaymentId(paymentIdToUpdate);
			}
			// The audit object is changed in place on the entity, so the merge below writes the
			// new user and time together with the status.
			auditfields.setLastUpdatedBy(usr);
			auditfields.setLastUpdateDate(new Timestamp(Calendar.getInstance()
					.getTimeInMillis()));
		
			// Merging and then flushing writes the change before the method returns, so a later
			// native query in the same transaction sees it.
			super.merge(stageVendor);
			super.flush();
		} catch (Throwable e) {
			throw new EPWFDAOException(
					-1,
					new StringBuilder(
							"Failed to updateStageVendorRecordStatus: stageVendorTranId[")
							.append(stageVendorTranId).append("]").toString(), e);
		}
		logger.info("(-)updateStageVendorRecordStatus()");
		
	}

	/**
	 * Get the Stage Vendor Trans Records based on Batch Id and Multiple Record
	 * Statuses 
	 * 
	 * @param batchTransactionId
	 * @param recStatuses
	 * @return
	 * @throws EPWFDAOException
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<StageVendorTransaction> getStageVendorTransRecsByBatchIdAndMultipleRecStatuses(
			Long batchTransactionId, List<String> recStatuses)
			throws EPWFDAOException {
		logger.info("(+)getStageVendorTransRecsByBatchIdAndMultipleRecStatuses()");
		List<StageVendorTransaction> stageVendorTransactionRecList = null;
		try {
			Query query = entityManager
					.createNamedQuery("StageVendorTransaction.getStageVendorTransactionRecsByBatchTrxIdAndMultiRecStatuses");
			query.setParameter(1, batchTransactionId);
			// The whole list is bound to a single positional parameter, so the named query must
			// accept a collection at position 2, as in an IN clause.
			query.setParameter(2, recStatuses);
			stageVendorTransactionRecList = query.getResultList();	
		} catch (Throwable e) {
			throw new EPWFDAOException(
					-1,
					new StringBuilder(
							"Failed to getStageVendorTransRecsByBatchIdAndMultipleRecStatuses: batchTransactionId[")
							.append(batchTransactionId).append(
									"],RecordStatusCd[").append(recStatuses)
							.append("]").toString(), e);
		}
		logger.info("(-)getStageVendorTransRecsByBatchIdAndMultipleRecStatuses()");
		return stageVendorTransactionRecList;
	}
	
	
		/**
		 * Count the staging vendor records of the batch whose record status
		 * is neither 'Processed' nor 'Ignore'.
		 * @param batchTransactionId
		 * @return
		 * @throws EPWFDAOException
		 */
		@Override
		public int getUnProcessedStageVendorRecCountByBatchTranId(Long batchTransactionId)
				throws EPWFDAOException {
			
			int recCount = 0;
			try {
				
				// Rows whose record_status_cd is NULL are not counted either, because NOT IN
				// against NULL is unknown in SQL. For example, statuses Processed, Ignore, Error
				// and Pending in one batch give a count of 2.
				String queryStr ="SELECT COUNT(*) FROM STAGE_VENDOR_TRANS WHERE batch_transaction_id = ?1 and record_status_cd " +
						"not in ('Processed', 'Ignore')";
				 
				Query query = entityManager.createNativeQuery(queryStr);
				query.setParameter(1, batchTransactionId);
				List result = query.getResultList();
				// COUNT(*) yields one row. Its value is read as BigDecimal and narrowed with
				// intValue, and a null is treated as 0.
				BigDecimal count = (BigDecimal) result.get(0);
				if(count==null)count=new BigDecimal(0);
				recCount = count.intValue();
				return recCount;
			} catch (Throwable e) {
				throw new EPWFDAOException(-1,
						new StringBuilder(
								"Failed to getUnProcessedStageVendorRecCountByBatchTranId: batchTransactionId[")
								.append(batchTransactionId).append("]")
								.append(e).toString());
			}
		}


			/**
			 * Get the Stage Vendor Trans Record based on stageVendorTransId
			 * 
			 * 
			 * @param stageVendorTransId
			 * @return
			 * @throws EPWFDAOException
			 */
			@Override
			@SuppressWarnings("unchecked")
			public List<StageVendorTransaction> getStageVendorTransRecByStageVendorTransId(
					Long stageVendorTransId)
					throws EPWFDAOException {
				logger.info("(+)getStageVendorTransRecByStageVendorTransId()");
				List<StageVendorTransaction> stageVendorTransactionRecList = null;
				try {
					// The result stays a list. It is empty when no row has the id.
					Query query = entityManager
							.createNamedQuery("StageVendorTransaction.getStageVendorTransRecByStageVendoTransId");
					query.setParameter(1, stageVendorTransId);
					stageVendorTransactionRecList = query.getResultList();	
				} catch (Throwable e) {
					throw new EPWFDAOException(
							-1,
							new StringBuilder(
									"Failed to getStageVendorTransRecByStageVendorTransId: stageVendorTransId[")
									.append(stageVendorTransId).append("]").toString(), e);
				}
				logger.info("(-)getStageVendorTransRecByStageVendorTransId()");
				return stageVendorTransactionRecList;
			}
			
			/**
			 * Get the Stage Vendor Records Report Data based on Batch Transacton ID
			 * 
			 * @param batchTransactionId
			 * @return List<StageRecordsReportVo>
			 * @throws EPWFDAOException
			 */
			@Override
			@SuppressWarnings("unchecked")
			public List<StageRecordsReportVo> getStageVendorRecordsReportDataByBatchTransId(Long batchTransactionId)
					throws EPWFDAOException {
				List<Object[]> objectsList = null;
				StageRecordsReportVo stageRecordsReportVo = null;
				List<StageRecordsReportVo> stageRecordsReportVoList = new ArrayList<StageRecordsReportVo>();
				
				// Gives one row per record status, with the number of rows and the total payment
				// amount. For example, three Processed rows with amounts 10, 20 and 5 give
				// ("Processed", 3, 35).
				String queryStr = "SELECT RECORD_STATUS_CD,COUNT(*),SUM(PAYMENT_AMT) FROM STAGE_VENDOR_TRANS WHERE BATCH_TRANSACTION_ID = ?1 GROUP BY RECORD_STATUS_CD";
			    Query query = entityManager.createNativeQuery(queryStr);
			    query.setParameter(1, batchTransactionId);
			    objectsList = query.getResultList();
			    // Both branches return the same list, so an empty or null result gives an empty
			    // list rather than null.
			    if(objectsList !=null)
			    {
				for (Object[] objectsArray : objectsList) {
				stageRecordsReportVo = new StageRecordsReportVo();
				// Rows with a NULL status group together and produce a report entry whose status
				// is null.
				stageRecordsReportVo.setRecordStatus((String)objectsArray[0] );
				if(objectsArray[1] !=null)
					stageRecordsReportVo.setCount(new Long(((BigDecimal) objectsArray[1]).longValue()));
				// SUM is NULL when every amount in the group is NULL. In that case the amount is
				// left unset on the report entry.
				if(objectsArray[2] !=null)
					stageRecordsReportVo.setAmount(new Double(((BigDecimal) objectsArray[2]).doubleValue()));
				stageRecordsReportVoList.add(stageRecordsReportVo);
			}
				return stageRecordsReportVoList;
			}
			    else{
			    	return stageRecordsReportVoList ;
			    }
		}
			/**
			 * Get the Stage Vendor Trans Records for Reports
			 * @param batchTransactionId, recStatus
			 * @return List<StageVendorTransactionVo>
			 * @throws EPWFDAOException
			 */
			@Override
			@SuppressWarnings("unchecked")
			public List<StageVendorTransactionVo> getStageVendorTransRecsForReportsByBatchIdAndRecStatus(
					Long batchTransactionId, String recStatus)
					throws EPWFDAOException {
				List<StageVendorTransaction> stageVendorTransList = null;
				List<StageVendorTransactionVo> stageVendorTransVoList = new ArrayList<StageVendorTransactionVo>();
					
						// This uses the same named query as
						// getStageVendorTransRecsByBatchIdAndRecStatus, but returns copies in
						// StageVendorTransactionVo instead of the entities, and wraps no failures.
						Query query = entityManager
								.createNamedQuery("StageVendorTransaction.getStageVendorTransactionRecsByBatchTrxIdAndRecStatus");
						query.setParameter(1, batchTransactionId);
						query.setParameter(2, recStatus);
						stageVendorTransList = query.getResultList();
						if(stageVendorTransList !=null){
							StageVendorTransactionVo stageVendorTransVo;
								for(StageVendorTransaction stageVendorTrans:stageVendorTransList){
									 stageVendorTransVo = new StageVendorTransactionVo();
									 // The copy goes field by field and leaves out the audit
									 // fields. A field added to StageVendorTransactionVo stays
									 // empty in reports until it is copied here.
									 stageVendorTransVo.setStageVendorTranId(stageVendorTrans.getStageVendorTranId());
									 stageVendorTransVo.setPaymentId(stageVendorTrans.getPaymentId());
									 stageVendorTransVo.setPaymentAmt(stageVendorTrans.getPaymentAmt());
									 stageVendorTransVo.setOriginalPaymentAmt(stageVendorTrans.getOriginalPaymentAmt());
									 stageVendorTransVo.setVendorOriginalPaymentId(stageVendorTrans.getVendorOriginalPaymentId());
									 stageVendorTransVo.setVendorTranId(stageVendorTrans.getVendorTranId());
									 stageVendorTransVo.setTransactionTypCd(stageVendorTrans.getTransactionTypCd());
									 stageVendorTransVo.setBillingApplicationAccntId(stageVendorTrans.getBillingApplicationAccntId());
									 stageVendorTransVo.setPaymentProcessorCd(stageVendorTrans.getPaymentProcessorCd());
									 stageVendorTransVo.setPaymentProcessorResponseCd(stageVendorTrans.getPaymentProcessorResponseCd());
									 stageVendorTransVo.setPaymentProcessorRespDesc(stageVendorTrans.getPaymentProcessorRespDesc());
									 stageVendorTransVo.setDepositDate(stageVendorTrans.getDepositDate());
									 stageVendorTransVo.setVendorPmtMtd(stageVendorTrans.getVendorPmtMtd());
									 stageVendorTransVo.setMaskedPmtAccntNumbr(stageVendorTrans.getMaskedPmtAccntNumbr());
									 stageVendorTransVo.setPaymentProcessorReferenceNo(stageVendorTrans.getPaymentProcessorReferenceNo());
									 stageVendorTransVo.setRecordStatusCd(stageVendorTrans.getRecordStatusCd());
									 stageVendorTransVo.setTransStatusCd(stageVendorTrans.getTransStatusCd());
									 stageVendorTransVo.setCheckNo(stageVendorTrans.getCheckNo());
									 stageVendorTransVo.setBankRoutingCd(stageVendorTrans.getBankRoutingCd());
									 stageVendorTransVo.setOriginalPaymentId(stageVendorTrans.getOriginalPaymentId());
									 stageVendorTransVo.setBankAcctNum(stageVendorTrans.getBankAcctNum());
									 stageVendorTransVo.setPrevBankRoutingCd(stageVendorTrans.getPrevBankRoutingCd());
									 stageVendorTransVo.setPaymentCreateDt(stageVendorTrans.getPaymentCreateDt());
									 
									 
						
									 stageVendorTransVoList.add(stageVendorTransVo);
								}
							}
						return stageVendorTransVoList;
			
	}

}
