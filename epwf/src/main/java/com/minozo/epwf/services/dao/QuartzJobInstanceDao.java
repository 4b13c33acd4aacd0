/*
 * Remote EJB contract over QrtzJobInstc entities with Long keys, offering batch-monitoring
 * queries. Dates are passed as strings, so callers and the implementation must agree on their
 * format. Results come back either as raw Object arrays or as admin view objects.
 */
package com.minozo.epwf.services.dao;

import com.minozo.epwf.model.admin.BatchJobsSearchVo;
import com.minozo.epwf.model.admin.BatchesInProgressVo;
import com.minozo.epwf.model.admin.ScheduledBatchJobsVo;
import com.minozo.epwf.model.quartz.QrtzJobInstc;

import java.util.List;

import javax.ejb.Remote;

@Remote
public interface QuartzJobInstanceDao extends EpwfAbstractDao<QrtzJobInstc, Long> {
	/**
	 * Returns untyped rows as Object arrays, so callers must know which column sits at each index.
	 */
	public List<Object[]> getManuallyTriggeredBatches(String sDate, String eDate) throws EPWFDAOException;
	public List<Object[]> getPendingORLongRunningJobInstcDetailsforSysdate(String startDate, String endDate) throws EPWFDAOException;
	public List<BatchesInProgressVo> getBatchesInProgress(String batState) throws EPWFDAOException;
	/**
	 * nextHours is a plain int count of hours ahead, and the signature puts no range on it.
	 */
	public List<ScheduledBatchJobsVo> getScheduledBatchJobsForNextHours(int nextHours) throws EPWFDAOException;
	public List<BatchJobsSearchVo> getBatchJobsForTheSearchCriteria(List<String> serverNames, List<String> instanceNames, String startDate, String endDate, String batchJobName) throws EPWFDAOException;
    /**
     * Returns a primitive boolean, so callers never have to handle a null result.
     */
    public boolean isCurrentRunningJob(Long jobInstcId) throws EPWFDAOException;
}
