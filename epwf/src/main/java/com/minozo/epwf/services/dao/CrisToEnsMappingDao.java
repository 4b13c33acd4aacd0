/*
 * Declares the remote data-access contract for CrisToEnsMapping records keyed by Long, with a
 * single BTN lookup.
 */
package com.minozo.epwf.services.dao;

import com.minozo.epwf.model.data.CrisToEnsMapping;

import javax.ejb.Remote;

@Remote
public interface CrisToEnsMappingDao extends EpwfAbstractDao<CrisToEnsMapping, Long>{
	
	public CrisToEnsMapping getCrisToEnsMappingByBTN(String btn) throws EPWFDAOException;

}
