/*
 * Stateless EJB that looks up an ApplicationDef by name and type with a named JPA query, returning
 * the first match or null.
 */
package com.minozo.epwf.services.dao.impl.jpa;

import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.ApplicationDef;
import com.minozo.epwf.services.dao.ApplicationDefDao;
import com.minozo.epwf.services.dao.EPWFDAOException;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Stateless(name = "ApplicationDefDao", mappedName = "com.minozo.epwf.services.dao.ApplicationDefDao")
public class ApplicationDefDaoBean extends EpwfAbstractDaoBean<ApplicationDef, String> implements ApplicationDefDao {
	private static Log log = LogFactory.getLog(ApplicationDefDaoBean.class);
	public ApplicationDefDaoBean() {

	}

	/**
	 * Returns null without querying unless MiscUtils.isStringNullOrEmpty reports both arguments as
	 * non-empty, so a blank name or type never reaches the database.
	 */
	public ApplicationDef findApplication(String applicationName, String applicationType)
			throws EPWFDAOException {
		 log.info("(+)findApplication");
		ApplicationDef applicationDef = null;
		List<ApplicationDef> apps = null;
		if ((MiscUtils.isStringNullOrEmpty(applicationName) == false) 
				&& (MiscUtils.isStringNullOrEmpty(applicationType) == false)) {
			try {
				Query query = entityManager.createNamedQuery("ApplicationDef.getApplicationDefByNameAndType");
				// The name binds to positional parameter 1 and the type to parameter 2.
				query.setParameter(1, applicationName);
				query.setParameter(2, applicationType);
				apps = query.getResultList();

				// Takes the first row when several match; an empty or null result leaves the value
				// null.
				if (null != apps && 0 < apps.size())
					applicationDef = apps.get(0);
			} catch (Throwable e) {
				// Throwable is caught, so errors as well as exceptions surface as an
				// EPWFDAOException with code -1 that names the query and both arguments.
				throw new EPWFDAOException(-1,
						"Failed to execute query["
								+ "ApplicationDef.getApplicationDefByNameAndType"
								+ "] by applicationName[" + applicationName + "]"
								+ "applicationType[" + applicationType + "]", e);
			}
			 log.info("(-)findApplication");
			return applicationDef;
		}
		// Reached only when the name or type check fails, and the closing log line is not written
		// on this path.
		return null;
	}
}
