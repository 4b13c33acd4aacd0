package com.minozo.epwf.services.dao;

import com.minozo.epwf.model.BankResponseDef;

import javax.ejb.Remote;

/**
 * @Description Remote Bank Response Def DB Service Interface definition
 *      
 */
@Remote
public interface BankResponseDefDAO extends
		EpwfAbstractDao<BankResponseDef, String> {
}
