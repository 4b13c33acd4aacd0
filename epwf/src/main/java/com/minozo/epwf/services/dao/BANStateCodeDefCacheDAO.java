package com.minozo.epwf.services.dao;

import com.minozo.epwf.model.BANStateCodeDef;

import javax.ejb.Remote;

/**
 * @Description Remote BAN State Code Def cache DB Service Interface definition
 */
@Remote
public interface BANStateCodeDefCacheDAO extends EpwfAbstractDao<BANStateCodeDef, Long> {
}
