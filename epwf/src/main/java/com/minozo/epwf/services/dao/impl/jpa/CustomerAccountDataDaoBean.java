/*
 * Stores and reads CustomerAccountData: new records go through the inherited createEntity, a
 * single record is read by id, and a record id is resolved from a billing account id and status
 * through a named query. Every failure, including runtime errors, surfaces as EPWFDAOException
 * with code -1.
 */
package com.minozo.epwf.services.dao.impl.jpa;

import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.CustomerAccountData;
import com.minozo.epwf.services.dao.CustomerAccountDataDao;
import com.minozo.epwf.services.dao.EPWFDAOException;

import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.Query;

@Stateless(name = "CustomerAccountDataDao", mappedName = "com.minozo.epwf.services.dao.CustomerAccountDataDao")
@TransactionAttribute(value = TransactionAttributeType.REQUIRED)
public class CustomerAccountDataDaoBean extends
		EpwfAbstractDaoBean<CustomerAccountData, Long> implements
		CustomerAccountDataDao {

	@Override
	public CustomerAccountData createCompleteCustomerAccountData(
			CustomerAccountData customerAccountData) throws EPWFDAOException {
		// Returns the same instance that was passed in, after createEntity has persisted it.
		return createEntity(customerAccountData);
	}

	@Override
	public CustomerAccountData getCustomerAcctDataByCustomerAcctDataId(
			Long customerAcctDataId) throws EPWFDAOException {
		CustomerAccountData CustomerAccountData = null;

		try {

			// A null id returns null before findById is reached, so no lookup is made and no
			// exception is wrapped.
			if (customerAcctDataId == null) {
				return null;
			}
			CustomerAccountData = super.findById(customerAcctDataId);
			if (CustomerAccountData != null) {
				// Both checks call size() on the entity's child collections while the transaction
				// is still open; a null or empty collection is skipped.
				if (CustomerAccountData.getCustomerAcctMiscData() != null
						&& CustomerAccountData.getCustomerAcctMiscData().size() > 0) {
					for (int i = 0; i < CustomerAccountData
							.getCustomerAcctMiscData().size(); i++) {

					}
				}
				if (CustomerAccountData.getEntityBalance() != null
						&& CustomerAccountData.getEntityBalance().size() > 0) {
					for (int i = 0; i < CustomerAccountData.getEntityBalance()
							.size(); i++) {

					}
				}
			}

		} catch (Throwable e) {
			throw new EPWFDAOException(-1,
					"Failed to getCompleteCustomerAccountData: "
							+ "customerAcctDataId[" + customerAcctDataId + "]", e);
		}
		return CustomerAccountData;
	}

	@Override
	public Long getCustomerDataIdByBillingAcctIdStatusAndDate(String billingAccountId, String status
			) throws EPWFDAOException {
		Long customerAccountDataId = null;

		try {

			if (billingAccountId == null) {
				return null;
			}
			// The day count comes from the ADRService group's NoOfDays property, and a null or
			// empty value falls back to "0"; it is bound as a String, not a number.
			String numberOfDays = MiscUtils.getApplicationProperty("ADRService", "NoOfDays");

			if (MiscUtils.isStringNullOrEmpty(numberOfDays)) {
				numberOfDays = "0";
			}
			Query query = this.entityManager
					.createNamedQuery("CustomerAccountData.getCustomerAcctDataIdByBillingAcctIdStatusAndDate");
			query.setParameter(1, billingAccountId);
			query.setParameter(2, status);
			query.setParameter(3, numberOfDays);

		List<CustomerAccountData> custAcctDatalist = query.getResultList();
		// Only the first row's id is returned, so the named query's ordering decides which record
		// wins when several match; no rows gives null.
		if (custAcctDatalist != null && custAcctDatalist.size() > 0) {
			CustomerAccountData customerAccountData = custAcctDatalist.get(0);
			customerAccountDataId = customerAccountData.getCustAcctDataId();
		}

		} catch (Throwable e) {
			throw new EPWFDAOException(-1,
					"Failed to getCompleteCustomerAccountData: "
							+ "billingAccountId[" + billingAccountId + "]", e);
		}
		return customerAccountDataId;
	}

}
