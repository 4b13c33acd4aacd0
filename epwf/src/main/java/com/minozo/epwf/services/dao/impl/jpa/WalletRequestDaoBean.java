/*
 * Reads and deletes WalletRequest rows through JPA as a stateless session bean, and draws new
 * request ids from a database sequence. Each lookup runs a named query with positional parameters
 * and returns the first row or null. Any Throwable is turned into an EPWFDAOException with code -1
 * whose message names the query or entity and the arguments used. The REQUIRED transaction
 * attribute makes every method join the caller's transaction or start its own.
 */
package com.minozo.epwf.services.dao.impl.jpa;

import com.minozo.epwf.model.WalletRequest;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.WalletRequestDao;

import java.math.BigDecimal;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.Query;

/**
 * Session Bean implementation class WalletRequestDaoBean
 */
@Stateless(name = "WalletRequestDao", mappedName = "com.minozo.epwf.services.dao.WalletRequestDao")
@TransactionAttribute(TransactionAttributeType.REQUIRED)
public class WalletRequestDaoBean extends EpwfAbstractDaoBean<WalletRequest, Long> implements WalletRequestDao {

	/**
	 * The container needs a public no-argument constructor to create instances of the stateless
	 * bean.
	 */
	public WalletRequestDaoBean() {

	}

	/**
	 * A null record is a no-op. The entity is removed by its id, and the flush pushes the delete
	 * to the database inside this call, so a failure at write time is caught here and wrapped
	 * rather than surfacing later at commit.
	 */
	@Override
	public void delete(WalletRequest walletRequestRecord) throws EPWFDAOException {
		try {
			if (walletRequestRecord != null) {
				deleteEntity(walletRequestRecord.getWalletRequestId());
				super.flush();
			}
		} catch (Throwable t) {
			throw new EPWFDAOException(-1, new StringBuilder("Failed to delete entity[").append(WalletRequest.class.getName())
					.append("] by id[").append(walletRequestRecord.getWalletRequestId()).append("]").toString(), t);
		}

	}

	@Override
	public WalletRequest getWalletRefValByTypeAndBillAcctId(String walletType,String billingApplAcctId) throws EPWFDAOException
	{
		List<WalletRequest> result = null;
		try {
			Query query = entityManager.createNamedQuery("WalletRequest.ByTypeAndBillAcctId");
			// Positional parameter 1 takes the wallet type and 2 the billing application account
			// id; the order must match the named query's placeholders.
			query.setParameter(1, walletType);
			query.setParameter(2, billingApplAcctId);
			
			@SuppressWarnings("unchecked")
			List<WalletRequest> list = query.getResultList();
			result = list;
			// When several rows match, only the first in the query's result order is returned; an
			// empty list falls through to the null return.
			if (result != null && result.size() > 0) {
				return result.get(0);
			}
		} catch (Throwable t) {
			throw new EPWFDAOException(-1,
					new StringBuilder("Failed to execute query[WalletRequest.ByTypeAndBillAcctId] by walletType[")
							.append(walletType).append("], billingApplAcctId[").append(billingApplAcctId).append("]").toString(),
					t);
		}
		return null;
	}
	
	/**
	 * Same pattern as the lookup above with one positional parameter, the wallet reference number.
	 */
	@Override
	public WalletRequest getWalletRequestRecordByWalletRefVal(String walletRefNum) throws EPWFDAOException {
		List<WalletRequest> result = null;

		try {
			Query query = entityManager.createNamedQuery("WalletRequest.ByWalletRefNum");
			query.setParameter(1, walletRefNum);

			@SuppressWarnings("unchecked")
			List<WalletRequest> list = query.getResultList();
			result = list;

			if (result != null && result.size() > 0) {
				return result.get(0);
			}

		} catch (Throwable t) {
			throw new EPWFDAOException(-1,
					new StringBuilder("Failed to execute query[WalletRequest.ByWalletRefNum] by walletRefNum[").append(walletRefNum)
							.append("]").toString(), t);
		}

		return null;
	}

	@Override
	public WalletRequest getWalletRefValByTypeAndSrcSystRefId(String walletType, String srcSystemRefId) throws EPWFDAOException {
		List<WalletRequest> result = null;

		try {
			Query query = entityManager.createNamedQuery("WalletRequest.ByTypeAndSrcSysRefId");
			query.setParameter(1, walletType);
			// Unlike the billing-account lookup, the second parameter here is the source system
			// reference id.
			query.setParameter(2, srcSystemRefId);
			
			@SuppressWarnings("unchecked")
			List<WalletRequest> list = query.getResultList();
			result = list;

			if (result != null && result.size() > 0) {
				return result.get(0);
			}

		} catch (Throwable t) {
			throw new EPWFDAOException(-1, new StringBuilder("Failed to execute query[WalletRequest.ByTypeAndSrcSysRefId]")
					.append(" by walletType[").append(walletType).append("], srcSystemRefId[").append(srcSystemRefId).append("]").toString(),
					t);
		}

		return null;

	}

	/**
	 * Returns the next value of wallet_request_seq as a decimal string; for a sequence value of
	 * 1042 the result is "1042". The select from dual is Oracle syntax, so this native query
	 * depends on that database.
	 */
	@Override
	public String getNextWalletRequestId() throws EPWFDAOException {

		// The zero default never reaches the return: an empty result makes get(0) throw, and the
		// catch wraps that.
		BigDecimal nextSeq = new BigDecimal(0);

		try {

			@SuppressWarnings("unchecked")
			List<BigDecimal> resultList = entityManager.createNativeQuery("select wallet_request_seq.nextval from dual").getResultList();
			nextSeq = resultList.get(0);

		} catch (Throwable t) {
			throw new EPWFDAOException(-1, "Failed to execute query[select wallet_request_seq.nextval from dual]", t);
		}

		return nextSeq.toString();

	}

}
