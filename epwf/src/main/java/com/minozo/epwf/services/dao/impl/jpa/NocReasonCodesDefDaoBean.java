package com.minozo.epwf.services.dao.impl.jpa;

import com.minozo.epwf.model.NocReasonCodesDef;
import com.minozo.epwf.services.dao.NocReasonCodesDefDao;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

/**
 * EJB3 Stateless SessionBean
 * Implementation class NocReasonCodesDefDaoBean
 *
 */
@Stateless(name="NocReasonCodesDefDao", mappedName="com.minozo.epwf.services.dao.NocReasonCodesDefDao")
@TransactionAttribute(TransactionAttributeType.REQUIRED)
public class NocReasonCodesDefDaoBean extends EpwfAbstractDaoBean<NocReasonCodesDef, String> 
									  implements NocReasonCodesDefDao {

}
