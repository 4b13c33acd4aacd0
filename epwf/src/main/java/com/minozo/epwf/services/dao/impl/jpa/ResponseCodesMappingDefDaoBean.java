/*
 * Stateless EJB DAO for ResponseCodesMappingDef entities keyed by String; it adds nothing to
 * EpwfAbstractDaoBean, and each call runs in a REQUIRED transaction.
 */
package com.minozo.epwf.services.dao.impl.jpa;

import com.minozo.epwf.model.ResponseCodesMappingDef;
import com.minozo.epwf.services.dao.ResponseCodesMappingDefDao;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

@Stateless(name = "ResponseCodesMappingDefDao", mappedName = "com.minozo.epwf.services.dao.ResponseCodesMappingDefDao")
@TransactionAttribute(TransactionAttributeType.REQUIRED)
public class ResponseCodesMappingDefDaoBean extends EpwfAbstractDaoBean<ResponseCodesMappingDef,String> implements ResponseCodesMappingDefDao {
}
