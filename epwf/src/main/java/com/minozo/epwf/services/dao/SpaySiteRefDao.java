/*
 * Remote EJB contract for SpaySiteRef entities keyed by String, with one query that returns the
 * list of active site records.
 */
package com.minozo.epwf.services.dao;

import com.minozo.epwf.model.SpaySiteRef;

import java.util.List;

import javax.ejb.Remote;

@Remote
public interface SpaySiteRefDao extends EpwfAbstractDao<SpaySiteRef, String>{
	public List<SpaySiteRef> getActiveSpaySiteRecords() throws EPWFDAOException;

}
