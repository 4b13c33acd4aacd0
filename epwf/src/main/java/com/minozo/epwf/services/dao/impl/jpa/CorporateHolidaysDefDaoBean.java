/*
 * Exposes CorporateHolidaysDef entities as a stateless EJB keyed by java.sql.Date, so the
 * inherited findById and the other EpwfAbstractDaoBean operations find a holiday by its date.
 */
package com.minozo.epwf.services.dao.impl.jpa;

import com.minozo.epwf.model.CorporateHolidaysDef;
import com.minozo.epwf.services.dao.CorporateHolidaysDefDao;

import java.sql.Date;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

@Stateless(name = "CorporateHolidaysDefDao", mappedName = "com.minozo.epwf.services.dao.CorporateHolidaysDefDao")
@TransactionAttribute(value = TransactionAttributeType.REQUIRED)
public class CorporateHolidaysDefDaoBean extends EpwfAbstractDaoBean<CorporateHolidaysDef, Date> implements CorporateHolidaysDefDao {

}
