/*
 * Remote EJB contract for project code definitions, using the composite ProjectCodeDefPK type,
 * with a bulk add for the EDI input channel.
 */
package com.minozo.epwf.services.dao;

import com.minozo.epwf.model.ProjectCodeDef;
import com.minozo.epwf.model.ProjectCodeDefPK;

import java.util.List;

import javax.ejb.Remote;

@Remote
public interface ProjectCodeDefDao extends EpwfAbstractDao<ProjectCodeDef, ProjectCodeDefPK> {
	public void addProjDefRecordsForEDIInputChannel(List<ProjectCodeDef> projCodeList) throws EPWFDAOException;
}
