package com.minozo.epwf.services.dao;

import com.minozo.epwf.model.NPANXXView;

import javax.ejb.Remote;

/**
 * @Description Remote NPANXXView DB Service Interface definition
 */
@Remote
public interface NPANXXViewDao extends EpwfAbstractDao<NPANXXView, String> {
	/**
	 * NPA and NXX are passed as separate Strings.
	 */
	public String getRegion(String npa, String nxx) throws EPWFDAOException;
}
