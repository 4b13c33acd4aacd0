/*
 * Stateless EJB giving data access to AccountRestoralRuleRef entities keyed by String, with all of
 * its behaviour inherited from EpwfAbstractDaoBean.
 */
package com.minozo.epwf.services.dao.impl.jpa;

import com.minozo.epwf.model.AccountRestoralRuleRef;
import com.minozo.epwf.services.dao.AccountRestoralRuleRefDAO;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

/**
 * REQUIRED makes each call join the caller's transaction, or start a new one if none is active.
 */
@Stateless (name="AccountRestoralRuleRefDAO", mappedName="com.minozo.epwf.services.dao.AccountRestoralRuleRefDAO")
@TransactionAttribute(TransactionAttributeType.REQUIRED)
public class AccountRestoralRuleRefDAOBean extends EpwfAbstractDaoBean<AccountRestoralRuleRef, String> 
		implements AccountRestoralRuleRefDAO {

}
