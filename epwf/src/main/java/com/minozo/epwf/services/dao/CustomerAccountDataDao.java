/*
 * Declares the remote data-access contract for CustomerAccountData records keyed by Long, adding
 * creation and id lookups.
 */
package com.minozo.epwf.services.dao;

import com.minozo.epwf.model.CustomerAccountData;

import javax.ejb.Remote;

/**
 * @Description Remote CAD DB Service Interface definition
 */
@Remote
public interface CustomerAccountDataDao extends EpwfAbstractDao<CustomerAccountData,Long>{
	
	public CustomerAccountData createCompleteCustomerAccountData(CustomerAccountData customerAcctdata) throws EPWFDAOException;

	public CustomerAccountData getCustomerAcctDataByCustomerAcctDataId(
			Long customerAcctDataId) throws EPWFDAOException;
	/**
	 * Returns a boxed Long id rather than an entity, and takes only an account id and a payment
	 * transaction status.
	 */
	public Long getCustomerDataIdByBillingAcctIdStatusAndDate(String billingAcctId, String payTransStatus) throws EPWFDAOException;
	
	
}
