package com.minozo.epwf.services.dao;

import com.minozo.epwf.model.CardTypeDef;

import javax.ejb.Remote;

/**
 * @Description Remote CardTypeDef DB Service Interface definition
 */
@Remote
public interface CardTypeDefDao extends EpwfAbstractDao<CardTypeDef, String> {

}
