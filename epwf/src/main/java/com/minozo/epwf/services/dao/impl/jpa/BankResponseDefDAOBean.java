/*
 * Stateless EJB offering BankResponseDef data access by String key, relying wholly on
 * EpwfAbstractDaoBean for its operations.
 */
package com.minozo.epwf.services.dao.impl.jpa;

import com.minozo.epwf.model.BankResponseDef;
import com.minozo.epwf.services.dao.BankResponseDefDAO;

import javax.ejb.Stateless;

@Stateless (name="BankResponseDefDAO", mappedName="com.minozo.epwf.services.dao.BankResponseDefDAO")
public class BankResponseDefDAOBean extends EpwfAbstractDaoBean<BankResponseDef, String> implements
                BankResponseDefDAO {

}
