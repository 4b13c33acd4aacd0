package com.minozo.epwf.services.dao;

import com.minozo.epwf.model.ErrorMessageLog;

import javax.ejb.Remote;

/**
 * @Description Remote ErrorMessageLog DB Service Interface definition
 */
@Remote
public interface ErrorMessageLogDao extends
        EpwfAbstractDao<ErrorMessageLog, Long> {

}
