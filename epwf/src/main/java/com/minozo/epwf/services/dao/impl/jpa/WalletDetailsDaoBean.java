/*
 * Reads wallet details by wallet reference value and runs a named bulk update keyed by the same
 * value. Failures in either method are wrapped in EPWFDAOException with code -1.
 */
package com.minozo.epwf.services.dao.impl.jpa;

import com.minozo.epwf.model.WalletDetails;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.WalletDetailsDao;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Stateless(name = "WalletDetailsDao", mappedName = "com.minozo.epwf.services.dao.WalletDetailsDao")
@TransactionAttribute(TransactionAttributeType.REQUIRED)
public class WalletDetailsDaoBean extends
        EpwfAbstractDaoBean<WalletDetails, Long> implements
        WalletDetailsDao {

	private static Log logger = LogFactory
	.getLog(WalletDetailsDaoBean.class);
	
	
	@Override
	@SuppressWarnings("unchecked")
	public WalletDetails getWalletDetails(String walletRefVal)
            throws EPWFDAOException {
		
		logger.info("isWalletRefValPresent (+)");
		List<WalletDetails> result = new ArrayList<WalletDetails>();
		Query query = null;
		WalletDetails walletDtls = null;
		try {
			query = entityManager
			.createNamedQuery("WalletDetails.getWalletDetailsByWalletRefVal");
			query.setParameter(1, walletRefVal);
			result = query.getResultList();
			// Only the first match is returned, and a reference value with no rows gives null.
			if(result!=null && result.size()>0){
				walletDtls = result.get(0);
			}
		} catch (Throwable e) {
			throw new EPWFDAOException(
					-1,
					new StringBuilder(
							"Failed to execute getWalletDatailsByWalletRefVal by WalletRefVal[")
					.append(walletRefVal).append("]").toString(), e);
		}
		logger.info("isWalletRefValPresent (-)");
		return walletDtls;
	}

	@Override
	public void invalidateWalletRefVal(String walletRefVal)
			throws EPWFDAOException {
		logger.info("invalidateWalletRefVal (+)");
		
		try {
			Query query = entityManager
			.createNamedQuery("WalletDetails.updateEndDateByWalletRefVal");
			query.setParameter(1, walletRefVal);
			// The count of updated rows is discarded, so an unknown reference value completes
			// without error. As a bulk update, it does not refresh WalletDetails entities already
			// loaded in the persistence context.
			query.executeUpdate();
			
		} catch (Throwable e) {
			
			throw new EPWFDAOException(-1, new StringBuilder(
					"Failed to execute query[PaymentAccountDetails.ByWalletReferenceVal] by instrumentId[").
					append(walletRefVal).append("]").toString(), e);
		}
		
		logger.info("invalidateWalletRefVal (-)");
	}
}
