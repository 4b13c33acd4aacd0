/*
 * Declares the remote data-access contract for InputChannelDef records keyed by the composite
 * InputChannelDefPK, adding lookups by source application and input channel code.
 */
package com.minozo.epwf.services.dao;

import com.minozo.epwf.model.InputChannelDef;
import com.minozo.epwf.model.InputChannelDefPK;

import java.util.List;

import javax.ejb.Remote;

/**
 * @Description Remote InputChannelDef DB Service Interface definition
 */
@Remote
public interface InputChannelDefDao extends
        EpwfAbstractDao<InputChannelDef, InputChannelDefPK> {
    List<InputChannelDef> getInputChannelsBySrcAppName(String sourceAppName)
            throws EPWFDAOException;

    /**
     * Returns a List of matching definitions rather than a boolean.
     */
    List<InputChannelDef> isInputChnlExistsBySrcAppCdandInptChnlCd(
            String srcApplCd, String inputChnlCd)
            throws EPWFDAOException;

    /**
     * Returns a raw List, as getPaymentMethodCd does, so callers must cast its elements.
     */
    List getInputChnlCodesFromDefTables() throws EPWFDAOException;

    public List getPaymentMethodCd() throws EPWFDAOException;

}
