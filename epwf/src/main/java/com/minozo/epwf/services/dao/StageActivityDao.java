/*
 * Remote EJB contract for StageActivity entities keyed by Long. Its finders filter records by
 * status together with a batch id or an activity type, or by payment id together with an activity
 * type. Its updates change the status, comment or batch transaction id of records picked by id,
 * and stageFailurePaymentRecords returns a StageActivity built from payment details.
 */
package com.minozo.epwf.services.dao;

import com.minozo.epwf.model.StageActivity;

import java.util.List;

import javax.ejb.Remote;

@Remote
public interface StageActivityDao extends EpwfAbstractDao<StageActivity, Long>{
	public List<StageActivity> getStageActivityRecordsByStatusAndBatchId(String status, Long batchId) throws EPWFDAOException;
	public List<StageActivity> getStageActivityRecordsByStatusAndActivityType(String status, String activityType) throws EPWFDAOException;
	/**
	 * Returns a single StageActivity rather than a list, so this contract treats a payment id and
	 * activity type pair as naming at most one record.
	 */
	public StageActivity getStageActivityRecordsByPaymentIdAndActivityType(Long paymentId, String activityType) throws EPWFDAOException;
	public void updateStageActivityRecordStatus(Long stageActivityId, String updatedStatus) throws EPWFDAOException;
	/**
	 * Overload that takes a batch transaction id along with the new status.
	 */
	public void updateStageActivityRecordStatus(Long stageActivityId, String updatedStatus, Long batchTransId) throws EPWFDAOException;
	/**
	 * Applies one batch transaction id to a whole list of stage activity ids in one call.
	 */
	public void updateBatchTransactionIdForStageActivityRecords(List<Long> stageActivityIds, Long batchTransId) throws EPWFDAOException;
	public void updateStageActivityRecordComment(Long stageActivityId, String updatedComment) throws EPWFDAOException;
	public StageActivity stageFailurePaymentRecords(Long paymentId, String activityType, String designerProcessInputVal, String paymentStatus)
			throws EPWFDAOException;
}
