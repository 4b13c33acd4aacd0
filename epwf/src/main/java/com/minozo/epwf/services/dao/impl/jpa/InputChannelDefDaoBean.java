/*
 * Stateless EJB that reads input channel definitions and payment method codes through JPA named
 * queries run on the entityManager inherited from EpwfAbstractDaoBean. Each method builds its
 * query, binds positional parameters where it has any, and returns the query's result list. Any
 * Throwable is wrapped in an EPWFDAOException with code -1, so callers deal with one checked
 * exception type.
 */
package com.minozo.epwf.services.dao.impl.jpa;

import com.minozo.epwf.model.InputChannelDef;
import com.minozo.epwf.model.InputChannelDefPK;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.InputChannelDefDao;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * EJB3 Stateless SessionBean
 * Implementation class InputChannelDefDaoBean
 *
 */
@Stateless(name="InputChannelDefDao", mappedName="com.minozo.epwf.services.dao.InputChannelDefDao")
public class InputChannelDefDaoBean 
			extends EpwfAbstractDaoBean<InputChannelDef, InputChannelDefPK> 
			implements InputChannelDefDao {

	/**
	 * Shared class logger, used only by the two no-argument lookups to log their start and end.
	 */
	private static Log logger = LogFactory.getLog(InputChannelDefDaoBean.class);
	
	/**
	 * This method fetches the input channels for the given source application code
	 */
	@Override
	public List<InputChannelDef> getInputChannelsBySrcAppName(String srcApplCd) throws EPWFDAOException {
		List<InputChannelDef> list = null;
		Query query = null;
		String selectQuery = null;
		try {
			// The named query takes the source application code as positional parameter 1; its
			// JPQL and result type are fixed where the query is declared on the entity.
			query = entityManager.createNamedQuery("InputChannelDef.getInputChannelDetailsBySourceAppCd").setParameter(1, srcApplCd);
			list = query.getResultList();
		} catch (Throwable e) {
			// Catching Throwable turns query errors and runtime errors alike into EPWFDAOException
			// with code -1.
			throw new EPWFDAOException(-1, "Failed to execute query[" + selectQuery + "] by source application code[" + srcApplCd.toString(), e);
		}
		
		return list;
	}

	@Override
	public List<InputChannelDef> isInputChnlExistsBySrcAppCdandInptChnlCd(String srcApplCd, String inputChnlCd)
			throws EPWFDAOException {
		List<InputChannelDef> list = null;
		Query query = null;
		try {
			// Positional parameters 1 and 2 must be given in this order: source application code
			// first, then input channel code.
			query = entityManager.createNamedQuery("InputChannelDef.isInputChnlExistsBySrcAppCdandInptChnlCd").setParameter(1, srcApplCd).setParameter(2, inputChnlCd);
			list = query.getResultList();
			// An empty result becomes null, so callers must test for null; any non-null return
			// holds at least one matching definition.
			if(list.size() == 0){
				return null;
			}
		} catch (Throwable e) {
			throw new EPWFDAOException(-1, "Failed to execute query[" + query + "] by source application code[" + srcApplCd.toString() + "] and input channel code[" + inputChnlCd, e);
		}
		
		return list;
	}

	@Override
	public List getInputChnlCodesFromDefTables() throws EPWFDAOException{
		List inputChnlCodes = null;
		String searchQuery = null;
		logger.info("(+)getInputChnlCodesFromDefTables");
		Query query = null;
		try {
			// The result is a raw List because its element type is set by the named query's select
			// clause, not by this method.
			query = entityManager.createNamedQuery("InputChannelDef.getInputChannelDetails");
			inputChnlCodes = query.getResultList();
		} catch (Throwable e) {
			throw new EPWFDAOException(-1, "Failed to execute query[" + searchQuery + "]", e);
		}	
		logger.info("(+)getInputChnlCodesFromDefTables");
        return inputChnlCodes;
	}

	@Override
	public List getPaymentMethodCd() throws EPWFDAOException {
		List paymentMethodCd = null;
		String searchQuery = null;
		logger.info("(+)getPaymentMethodCd");
		Query query = null;
		try {
			// Named query names are global to the persistence unit, so a query declared on the
			// payment method entity can be run from this DAO.
			query = entityManager.createNamedQuery("PaymentMethoddef.getPaymentMethod");
			paymentMethodCd = query.getResultList();
		} catch (Throwable e) {
			throw new EPWFDAOException(-1, "Failed to execute query[" + searchQuery + "]", e);
		}	
		
		logger.info("(+)getPaymentMethodCd");
        return paymentMethodCd;
	}
}
