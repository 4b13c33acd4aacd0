/*
 * Remote EJB contract for WalletRequest entities keyed by Long. It deletes one record and finds a
 * single request by wallet type with a source system ref id or a billing account id, or by wallet
 * ref value.
 */
package com.minozo.epwf.services.dao;

import com.minozo.epwf.model.WalletRequest;

import javax.ejb.Remote;

@Remote
public interface WalletRequestDao extends EpwfAbstractDao<WalletRequest, Long>{

	public void delete(WalletRequest walletRequestRecord) throws EPWFDAOException;
	public WalletRequest getWalletRefValByTypeAndSrcSystRefId(String walletType, String srcSystemRefId) throws EPWFDAOException;
	public WalletRequest getWalletRefValByTypeAndBillAcctId(String walletType, String billingApplAcctId) throws EPWFDAOException;
	public WalletRequest getWalletRequestRecordByWalletRefVal(String walletRefVal) throws EPWFDAOException;
	/**
	 * The next id comes back as a String even though the entity key type is Long, so callers
	 * convert it.
	 */
	public String getNextWalletRequestId() throws EPWFDAOException;
}
