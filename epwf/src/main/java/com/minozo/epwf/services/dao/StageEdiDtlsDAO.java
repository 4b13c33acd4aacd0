/*
 * Remote EJB contract for StageEdiDtls entities keyed by Long. It covers fall-out queries per
 * batch, deletion across several batch ids, filtered and unfiltered record lists by record type,
 * and a bulk status update.
 */
package com.minozo.epwf.services.dao;

import com.minozo.epwf.model.StageEdiDtls;

import java.util.HashMap;
import java.util.List;

import javax.ejb.Remote;

@Remote
public interface StageEdiDtlsDAO extends EpwfAbstractDao<StageEdiDtls, Long> {

	public void deleteStageEdiDtlsRecords(List<Long> batchIds) throws EPWFDAOException;

	public List<StageEdiDtls> getFallOutStageEdiDtlsRecords(Long batchId) throws EPWFDAOException;

	/**
	 * Returns the concrete HashMap type, mapping String keys to Double header amounts for one
	 * batch.
	 */
	public HashMap<String, Double> getEdiFalloutBatchHeaderAmount(Long batchId) throws EPWFDAOException;

	public List<StageEdiDtls> getFallOutStageEdiDtlsDataRecords(Long batchId) throws EPWFDAOException;

	public List<StageEdiDtls> getStageEdiDtlsDataRecords(Long pkBatchId, String recStatususFilter, int recordsType)
			throws EPWFDAOException;

	/**
	 * Takes no batch id, so the update is scoped only by old status and record type; the int
	 * result lets callers see the outcome as a count.
	 */
	public int updateStageEDIStatusWithSQL(String newstatus, String lastUpdtUser, String oldstatus,
			int recordType) throws EPWFDAOException;

	public List<StageEdiDtls> getAllStageEdiDtlsDataRecords(Long pkBatchId, int recordsType)
			throws EPWFDAOException;
}
