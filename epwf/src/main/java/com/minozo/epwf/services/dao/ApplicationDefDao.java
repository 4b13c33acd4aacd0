/*
 * Declares the remote data-access contract for ApplicationDef records keyed by String, adding a
 * lookup by application name and type.
 */
package com.minozo.epwf.services.dao;

import com.minozo.epwf.model.ApplicationDef;

import javax.ejb.Remote;

/**
 * @Description Remote Application_Def DB Service Interface definition
 */
@Remote
public interface ApplicationDefDao extends
		EpwfAbstractDao<ApplicationDef, String> {

	ApplicationDef findApplication(String applicationName, String applicationType)
			throws EPWFDAOException;

}
