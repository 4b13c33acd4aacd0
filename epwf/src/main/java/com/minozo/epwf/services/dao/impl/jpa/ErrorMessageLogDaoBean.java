/*
 * Handles ErrorMessageLog entities keyed by Long, inheriting find, create, merge and delete from
 * EpwfAbstractDaoBean unchanged, each within a REQUIRED container transaction.
 */
package com.minozo.epwf.services.dao.impl.jpa;

import com.minozo.epwf.model.ErrorMessageLog;
import com.minozo.epwf.services.dao.ErrorMessageLogDao;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

@Stateless(name = "ErrorMessageLogDao", mappedName = "com.minozo.epwf.services.dao.ErrorMessageLogDao")
@TransactionAttribute(value = TransactionAttributeType.REQUIRED)
public class ErrorMessageLogDaoBean extends EpwfAbstractDaoBean<ErrorMessageLog, Long>
	implements ErrorMessageLogDao{

}
