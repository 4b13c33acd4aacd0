package com.minozo.epwf.services.dao;

import com.minozo.epwf.model.NocReasonCodesDef;

import javax.ejb.Remote;

/**
 * @Description Remote NocReasonCodesDef DB Service Interface definition
 */
@Remote
public interface NocReasonCodesDefDao extends
		EpwfAbstractDao<NocReasonCodesDef, String> {
}
