/*
 * Stateless EJB, run in a REQUIRED transaction, that looks up and end-dates PaymentAccountDetails
 * rows by wallet reference value and payment instrument reference value. The lookups and one
 * update use named queries, while the update that matches on both values builds native SQL. The
 * updates run in the caller's transaction, and every method wraps any Throwable in
 * EPWFDAOException with code -1.
 */
package com.minozo.epwf.services.dao.impl.jpa;

import com.minozo.epwf.model.PaymentAccountDetails;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentAccountDetailsDao;

import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * PaymentAccountDetailsDaoBean
 * 
 */
@Stateless(name = "PaymentAccountDetailsDao", mappedName = "com.minozo.epwf.services.dao.PaymentAccountDetailsDao")
@TransactionAttribute(TransactionAttributeType.REQUIRED)
public class PaymentAccountDetailsDaoBean extends EpwfAbstractDaoBean<PaymentAccountDetails, Long> implements PaymentAccountDetailsDao {

    private static Log logger = LogFactory.getLog(PaymentAccountDetailsDaoBean.class);
    
	
	@Override
	public void invalidateInstrumentRefVal(String instrumentId) throws EPWFDAOException{
		logger.info("invalidateInstrumentRefVal (+)");

		try {
        	// The named update is bound with the instrument id as parameter 1. Its affected-row
        	// count is discarded, and as a bulk update it does not refresh PaymentAccountDetails
        	// entities already loaded in the persistence context.
        	Query query = entityManager.createNamedQuery("PaymentAccountDetails.updateEndDateByInstrumentId");
        	query.setParameter(1, instrumentId);
        	query.executeUpdate();
        } catch (Throwable e) {
            throw new EPWFDAOException(-1, "Failed to execute query[PaymentAccountDetails.ByWalletReferenceVal] by instrumentId["
                    + instrumentId + "]", e);
        }
        logger.info("invalidateInstrumentRefVal (-)");
	}
	
	
	@Override
	public List<PaymentAccountDetails> getPaymentAccountDetailsByWalletRefVal(String walletRefVal) throws EPWFDAOException {
		logger.info("getPaymentAccountDetailsByWalletRefVal (+)");

        List<PaymentAccountDetails> result = null;

        try {
        	// Returns every row that matches the wallet reference value, or an empty list when
        	// there is none.
        	Query query = entityManager.createNamedQuery("PaymentAccountDetails.ByWalletReferenceVal");
        	query.setParameter(1, walletRefVal);
        	result = query.getResultList();
        } catch (Throwable e) {
            throw new EPWFDAOException(-1, "Failed to execute query[PaymentAccountDetails.ByWalletReferenceVal] by walletReferenceVal["
                    + walletRefVal + "]", e);
        }
        logger.info("getPaymentAccountDetailsByWalletRefVal (-)");
        return result;
    }

	@Override
	public List<PaymentAccountDetails> getPaymentAccountDetailsByInstrumentId(String instrumentId) throws EPWFDAOException {

        List<PaymentAccountDetails> result = null;

        try {
        	// Returns every row that matches the instrument id, or an empty list when there is
        	// none.
        	Query query = entityManager.createNamedQuery("PaymentAccountDetails.ByInstrumentId");
        	query.setParameter(1, instrumentId);
            result = (List<PaymentAccountDetails>) query.getResultList();
        } catch (Throwable e) {
            throw new EPWFDAOException(-1, "Failed to execute query[PaymentAccountDetails.ByInstrumentId] by instrumentRefVal["
                    + instrumentId + "]", e);
        }

        return result;
    }

	@Override
	public int updatePaymentAccountDetailsByWalletRefValInstrumentId(String walletRefVal, String InstrumentId) throws EPWFDAOException {
		logger.info("updatePaymentAccountDetailsByWalletRefValInstrumentId (+)");
		
    	String updtQuery = null;
    	int cnt = 0;
        try {
        	// Only rows still open (END_DATE null) that match both the wallet and the instrument
        	// are closed, with both date columns set to the database's SYSDATE. Calling it again
        	// for the same pair therefore changes 0 rows.
        	updtQuery =   new StringBuilder( "UPDATE PAYMENT_ACCOUNT_DETAILS P ")
        							.append("SET P.END_DATE = SYSDATE, P.LAST_MODIFIED_DTTM = SYSDATE ")
        							.append(" WHERE WALLET_REFERENCE_VAL = ?")
        							.append(" AND PMT_INSTRUMENT_REFERENCE_VAL = ?")
        							.append(" and END_DATE is null")
        							.toString();
        	Query query = entityManager.createNativeQuery(updtQuery);
        	query.setParameter(1, walletRefVal);
        	query.setParameter(2, InstrumentId);
        	// The number of rows closed is returned; for example, two open rows for the pair give
        	// 2.
        	cnt = query.executeUpdate();


        } catch (Throwable e) {
            // The failure message includes the SQL text but not the bound values.
            throw new EPWFDAOException(-1, "Failed to execute query[" + updtQuery + "]", e);
        }
        logger.info("updatePaymentAccountDetailsByWalletRefValInstrumentId (-)");
        return cnt;
	}
}
