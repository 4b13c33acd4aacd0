package com.minozo.epwf.services.dao;

import com.minozo.epwf.model.BANEntityCodeDef;

import javax.ejb.Remote;

/**
 * @Description Remote BAN Entity Code Def cache DB Service Interface definition
 */
@Remote
public interface BANEntityCodeDefCacheDAO extends EpwfAbstractDao<BANEntityCodeDef, Long> {
}
