package com.minozo.epwf.services.dao;

import com.minozo.epwf.model.EntityCdDef;

import javax.ejb.Remote;

/**
 * @Description Remote EntityCdDef DB Service Interface definition
 */
@Remote
public interface EntityCdDefDao extends EpwfAbstractDao<EntityCdDef, String> {
}
