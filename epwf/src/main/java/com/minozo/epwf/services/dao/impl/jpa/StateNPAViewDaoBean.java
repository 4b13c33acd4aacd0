/*
 * Stateless bean that offers only the inherited base DAO operations for StateNPAView entities
 * keyed by String, joining or starting a transaction on each call.
 */
package com.minozo.epwf.services.dao.impl.jpa;

import com.minozo.epwf.model.StateNPAView;
import com.minozo.epwf.services.dao.StateNPAViewDao;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

@Stateless(name="StateNPAViewDao" , mappedName="com.minozo.epwf.services.dao.StateNPAViewDao")
@TransactionAttribute(TransactionAttributeType.REQUIRED)
public class StateNPAViewDaoBean
	extends EpwfAbstractDaoBean<StateNPAView, String>
	implements StateNPAViewDao
{


}
