/*
 * Remote EJB contract for StageVendorTransaction entities keyed by Long. Most queries pick records
 * by batch id and record status, by a single stage vendor transaction id, or by batch transaction
 * id. Two methods return admin view objects for reporting instead of entities.
 */
package com.minozo.epwf.services.dao;

import com.minozo.epwf.model.StageVendorTransaction;
import com.minozo.epwf.model.admin.StageRecordsReportVo;
import com.minozo.epwf.model.admin.StageVendorTransactionVo;

import java.util.List;

import javax.ejb.Remote;

@Remote
public interface StageVendorTransactionDAO extends EpwfAbstractDao<StageVendorTransaction, Long> {

	public void deleteStageVendorTransRecsByBatchId(Long pkBatchId) throws EPWFDAOException;

	public List<StageVendorTransaction> getStageVendorTransRecsByBatchIdAndRecStatus(Long pkBatchId, String recStatus)
			throws EPWFDAOException;

	/**
	 * Passes paymentIdToUpdate with the new status and user, linking the staged record to a
	 * payment in the same call.
	 */
	public void updateStageVendorRecordStatus(Long pkStageVendorTransId, String newRecordStatus, String usr,
			Long paymentIdToUpdate) throws EPWFDAOException;

	/**
	 * Accepts a list of statuses, so one call can fetch records in several states.
	 */
	public List<StageVendorTransaction> getStageVendorTransRecsByBatchIdAndMultipleRecStatuses(Long pkBatchId,
			List<String> recStatusList) throws EPWFDAOException;

	/**
	 * Returns a primitive int count, so a zero check needs no null handling.
	 */
	public int getUnProcessedStageVendorRecCountByBatchTranId(Long batchTranId) throws EPWFDAOException;

	public List<StageVendorTransaction> getStageVendorTransRecByStageVendorTransId(Long stageVendorTransId)
			throws EPWFDAOException;
	
	/**
	 * Keyed by batch transaction id, not batch id, and returns StageRecordsReportVo report rows.
	 */
	public List<StageRecordsReportVo> getStageVendorRecordsReportDataByBatchTransId(Long pkBatchTransId)
			throws EPWFDAOException;
	
	/**
	 * Same filter as getStageVendorTransRecsByBatchIdAndRecStatus, but returns
	 * StageVendorTransactionVo view objects.
	 */
	public List<StageVendorTransactionVo> getStageVendorTransRecsForReportsByBatchIdAndRecStatus(Long pkBatchId, String recStatus)
			throws EPWFDAOException;

}
