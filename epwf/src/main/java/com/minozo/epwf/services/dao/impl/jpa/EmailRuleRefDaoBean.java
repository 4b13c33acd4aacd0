/*
 * Handles EmailRuleRef entities keyed by String. It adds nothing to the inherited find, create,
 * merge and delete operations, each run in a REQUIRED container transaction.
 */
package com.minozo.epwf.services.dao.impl.jpa;

import com.minozo.epwf.model.EmailRuleRef;
import com.minozo.epwf.services.dao.EmailRuleRefDao;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

@Stateless(name = "EmailRuleRefDao", mappedName = "com.minozo.epwf.services.dao.EmailRuleRefDao")
@TransactionAttribute(value = TransactionAttributeType.REQUIRED)
public class EmailRuleRefDaoBean extends EpwfAbstractDaoBean<EmailRuleRef, String>
implements EmailRuleRefDao
{

}
