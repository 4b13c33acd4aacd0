/*
 * Declares SampleChild data access, adding one lookup to GenericDao.
 */
package com.minozo.epwf.services.dao;

import com.minozo.epwf.model.SampleChild;

public interface SampleChildDao  extends GenericDao<SampleChild, Long>{

	/**
	 * Declares no checked EPWFDAOException.
	 */
	public SampleChild getEpwfTempChild(Long pkEpwfTempChild);

}
