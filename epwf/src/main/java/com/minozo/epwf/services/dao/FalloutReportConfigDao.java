package com.minozo.epwf.services.dao;

import com.minozo.epwf.model.FalloutReportConfig;

import java.util.List;

import javax.ejb.Remote;

/**
 * @Description Remote Fallout Report Config DB Service Interface definition
 */
@Remote
public interface FalloutReportConfigDao extends
		EpwfAbstractDao<FalloutReportConfig, Long> {
	/**
	 * This declares no EPWFDAOException, so failures can only surface unchecked.
	 */
	public List<FalloutReportConfig> getFalloutReportConfig() ;
}
