/*
 * Exposes CardTypeDef entities, keyed by String, as a stateless EJB with required transactions;
 * all of its data access is inherited from EpwfAbstractDaoBean.
 */
package com.minozo.epwf.services.dao.impl.jpa;

import com.minozo.epwf.model.CardTypeDef;
import com.minozo.epwf.services.dao.CardTypeDefDao;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

@Stateless(name = "CardTypeDefDao", mappedName = "com.minozo.epwf.services.dao.CardTypeDefDao")
@TransactionAttribute(value = TransactionAttributeType.REQUIRED)
public class CardTypeDefDaoBean extends EpwfAbstractDaoBean<CardTypeDef, String> implements CardTypeDefDao {

}
