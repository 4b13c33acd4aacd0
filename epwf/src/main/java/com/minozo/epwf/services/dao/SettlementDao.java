/*
 * Remote EJB contract for Settlement entities keyed by Long. Most operations are scoped by a batch
 * transaction id or a batch id. It covers deletion, status changes, lists filtered by transaction
 * and status, and separate gross, net and fee totals for one batch and DA block.
 */
package com.minozo.epwf.services.dao;

import com.minozo.epwf.model.Settlement;

import java.util.List;

import javax.ejb.Remote;

@Remote
public interface SettlementDao extends EpwfAbstractDao<Settlement, Long> {

	public void delete(Settlement settlement) throws EPWFDAOException;
	public void deleteSettlementRecords(Long batchTransactionId) throws EPWFDAOException;

	/**
	 * Takes the user as a String along with the new status code, and hands back a Settlement to
	 * the caller.
	 */
	public Settlement updateSettlementRecordStatus(Long settlementId, String settlementRecStatCd, String usr) throws EPWFDAOException;

	public List<Settlement> getSettlementRecordsbyTransactionIdAndStatus(Long batchTransactionId, String status) throws EPWFDAOException;

	public List<Long> getSettlementIdsbyTransactionId(Long batchTransactionId) throws EPWFDAOException;

	/**
	 * Totals come back as boxed Double, so callers must allow for null before unboxing; the same
	 * holds for the net and fee totals.
	 */
	public Double calculateGrossAmtTotalonDABlock(Long batchId, String daBlockId) throws EPWFDAOException;

	public Double calculateNetAmtTotalonDABlock(Long batchId, String daBlockId) throws EPWFDAOException;

	public Double calculateFeeAmtTotalonDABlock(Long batchId, String daBlockId) throws EPWFDAOException;

	public void markValidSettlementRecords(Long batchId) throws EPWFDAOException;

	/**
	 * Moves records of one batch transaction from oldStatus to newStatus in a single call, rather
	 * than by settlement id.
	 */
	public void updateSettlementRecStatusByBatTranIdAndStatus(Long batchTranId, String oldStatus, String newStatus)
			throws EPWFDAOException;

	/**
	 * Returns a primitive int count, so a plain zero check works without a null check.
	 */
	public int getUnProcessedSettRecCountByBatchTranId(Long batchTranId) throws EPWFDAOException;

	public List<Settlement> getSettlementRecordsbyTransactionId(Long batchTransactionId) throws EPWFDAOException;
}
