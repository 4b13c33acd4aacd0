/*
 * Stores a batch of ProjectCodeDef entities, keyed by the composite ProjectCodeDefPK, using the
 * inherited createEntity inside a container-managed transaction.
 */
package com.minozo.epwf.services.dao.impl.jpa;

import com.minozo.epwf.model.ProjectCodeDef;
import com.minozo.epwf.model.ProjectCodeDefPK;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.ProjectCodeDefDao;

import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Stateless(name = "ProjectCodeDefDao", mappedName = "com.minozo.epwf.services.dao.ProjectCodeDefDao")
@TransactionAttribute(value = TransactionAttributeType.REQUIRED)
public class ProjectCodeDefDaoBean extends EpwfAbstractDaoBean<ProjectCodeDef, ProjectCodeDefPK> implements ProjectCodeDefDao {

	private static Log logger = LogFactory.getLog(ProjectCodeDefDaoBean.class);

	@Override
	public void addProjDefRecordsForEDIInputChannel(List<ProjectCodeDef> projectCodeDefList ) throws EPWFDAOException {

		logger.info("Start of Create ProjectCodeDef entity");
		try {
			// Entities are created one at a time in list order. The first failure stops the loop
			// and is rethrown as EPWFDAOException, and a null list also fails and is rethrown.
			// Only the start is logged.
			for (ProjectCodeDef projectCodeDef : projectCodeDefList) {

				super.createEntity(projectCodeDef);
			}

		} catch (Throwable ex) {
			throw new EPWFDAOException(-1,
					"Failed to create ProjectCodeDef entity", ex);
		}

	}

		 

}
