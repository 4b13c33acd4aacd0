/*
 * Declares the remote data-access contract for ConvenienceFeeDef records keyed by Long, with one
 * three-filter fee lookup.
 */
package com.minozo.epwf.services.dao;

import com.minozo.epwf.model.ConvenienceFeeDef;

import javax.ejb.Remote;

/**
 * @Description Remote ConvenienceFeeDef DB Service Interface definition
 */
@Remote
public interface ConvenienceFeeDefDao extends
        EpwfAbstractDao<ConvenienceFeeDef, Long> {
    /**
     * The three String filters together select one ConvenienceFeeDef rather than a list.
     */
    ConvenienceFeeDef getConvenienceFeeByInputChannelAndStateCd(
            String inputChannelCd, String stateCd, String custTypCd)
            throws EPWFDAOException;
}
