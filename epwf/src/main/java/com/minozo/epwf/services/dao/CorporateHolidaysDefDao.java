package com.minozo.epwf.services.dao;

import com.minozo.epwf.model.CorporateHolidaysDef;

import java.sql.Date;

import javax.ejb.Remote;

/**
 * @Description Remote Corporate Holiday Definition DB Service Interface definition
  */
@Remote
public interface CorporateHolidaysDefDao extends
        EpwfAbstractDao<CorporateHolidaysDef, Date> {
}
