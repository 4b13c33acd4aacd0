/*
 * Remote EJB contract for reading and saving QrtzAdminGuiConfig entities, keyed by Long, with a
 * lookup by configuration name.
 */
package com.minozo.epwf.services.dao;

import com.minozo.epwf.model.quartz.QrtzAdminGuiConfig;

import javax.ejb.Remote;

@Remote
public interface QuartzAdminGuiConfigDao extends EpwfAbstractDao<QrtzAdminGuiConfig, Long> {
	public QrtzAdminGuiConfig getQrtzAdminGuiConfigRec(String configName) throws EPWFDAOException;
}
