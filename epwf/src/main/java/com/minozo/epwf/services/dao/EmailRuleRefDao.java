package com.minozo.epwf.services.dao;

import com.minozo.epwf.model.EmailRuleRef;

import javax.ejb.Remote;

/**
 * @Description Remote Email Rule Ref DB Service Interface definition
 *      
 */
@Remote
public interface EmailRuleRefDao extends EpwfAbstractDao<EmailRuleRef, String> {
}
