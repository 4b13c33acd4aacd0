package com.minozo.epwf.services.dao;

import com.minozo.epwf.model.AccountRestoralRuleRef;

import javax.ejb.Remote;

/**
 * @Description Remote Account Restoral Rule Ref DB Service Interface definition
 *  
 */
@Remote
public interface AccountRestoralRuleRefDAO extends
		EpwfAbstractDao<AccountRestoralRuleRef, String> {
}
