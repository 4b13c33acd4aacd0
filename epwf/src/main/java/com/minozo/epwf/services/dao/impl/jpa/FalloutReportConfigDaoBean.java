/*
 * Stateless EJB DAO for FalloutReportConfig entities that takes its create, find, merge and delete
 * operations from EpwfAbstractDaoBean, while its own lookup returns an empty list without touching
 * the database.
 */
package com.minozo.epwf.services.dao.impl.jpa;

import com.minozo.epwf.model.FalloutReportConfig;
import com.minozo.epwf.services.dao.FalloutReportConfigDao;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

/**
 * REQUIRED joins a caller's transaction or starts a new one, so inherited writes commit or roll
 * back together with the caller's work.
 */
@Stateless(name = "FalloutReportConfigDao", mappedName = "com.minozo.epwf.services.dao.FalloutReportConfigDao")
@TransactionAttribute(value = TransactionAttributeType.REQUIRED)
public class FalloutReportConfigDaoBean extends
		EpwfAbstractDaoBean<FalloutReportConfig, Long> implements
		FalloutReportConfigDao {

	/**
	 * Always returns a new, empty and modifiable list without querying, so callers never receive
	 * null.
	 */
	@Override
	public List<FalloutReportConfig> getFalloutReportConfig() {
		return new ArrayList<FalloutReportConfig>();
	}
}
