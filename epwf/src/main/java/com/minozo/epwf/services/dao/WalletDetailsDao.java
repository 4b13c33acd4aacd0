/*
 * Remote EJB contract for WalletDetails entities keyed by Long, with lookup and invalidation by a
 * String wallet reference value.
 */
package com.minozo.epwf.services.dao;

import com.minozo.epwf.model.WalletDetails;

import javax.ejb.Remote;

@Remote
public interface WalletDetailsDao extends EpwfAbstractDao<WalletDetails, Long> {
	public WalletDetails getWalletDetails(String walletRefValue) throws EPWFDAOException;
	public void invalidateWalletRefVal(String walletRefVal) throws EPWFDAOException;
}
