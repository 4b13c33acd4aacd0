/*
 * Remote EJB contract for QrtzJobHist entities keyed by Long; getHistoryDetails turns one job id
 * into a list of HistoryVo view objects.
 */
package com.minozo.epwf.services.dao;

import com.minozo.epwf.model.admin.HistoryVo;
import com.minozo.epwf.model.quartz.QrtzJobHist;

import java.util.List;

import javax.ejb.Remote;

@Remote
public interface QuartzJobHistDao extends EpwfAbstractDao<QrtzJobHist, Long> {
	public List<HistoryVo> getHistoryDetails(Long jobId) throws EPWFDAOException;
}
