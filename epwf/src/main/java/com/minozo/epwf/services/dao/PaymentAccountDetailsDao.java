/*
 * Remote EJB contract for payment account details, with lookups by wallet reference or by
 * instrument id, plus two instrument-based changes.
 */
package com.minozo.epwf.services.dao;

import com.minozo.epwf.model.PaymentAccountDetails;

import java.util.List;

import javax.ejb.Remote;

@Remote

public interface PaymentAccountDetailsDao extends EpwfAbstractDao<PaymentAccountDetails, Long> {

	public List<PaymentAccountDetails> getPaymentAccountDetailsByWalletRefVal(String walletRefVal) throws EPWFDAOException;

	public void invalidateInstrumentRefVal(String instrumentId) throws EPWFDAOException;

	/**
	 * Takes the wallet reference first and the instrument id second; both are Strings, so swapped
	 * arguments still compile.
	 */
	public int updatePaymentAccountDetailsByWalletRefValInstrumentId(String walletRefVal, String instrumentId) throws EPWFDAOException;

	List<PaymentAccountDetails> getPaymentAccountDetailsByInstrumentId(String instrumentId) throws EPWFDAOException;
}
