/*
 * Stateless EJB, run in a REQUIRED transaction, that loads every overage reason code definition
 * with one native query mapped onto the OverageReasonCodeDef entity. Query failures are wrapped in
 * EPWFDAOException with code -1.
 */
package com.minozo.epwf.services.dao.impl.jpa;

import com.minozo.epwf.model.OverageReasonCodeDef;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.OverageReasonCodeDefDao;

import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * EJB3 Stateless SessionBean
 * Implementation class OverageReasonCodeDefDaoBean
 *
 */
@Stateless(name="OverageReasonCodeDefDao", mappedName="com.minozo.epwf.services.dao.OverageReasonCodeDefDao")
@TransactionAttribute(TransactionAttributeType.REQUIRED)
public class OverageReasonCodeDefDaoBean extends EpwfAbstractDaoBean<OverageReasonCodeDef, String> 
										 implements OverageReasonCodeDefDao {

	private static Log logger = LogFactory.getLog(OverageReasonCodeDefDaoBean.class);

	@Override
	public List<OverageReasonCodeDef> getOverageReasonCds() throws EPWFDAOException{
		logger.info("(+) Inside getOverageReasonCds");
		List<OverageReasonCodeDef> overageReasonCdsList = null;
		
		try {			
			// The query has no filter and no ORDER BY, so it returns every table row in the order
			// the database chooses.
			String queryStr = "select * from OVERAGE_REASON_CD_DEF";			
			// Passing the entity class makes JPA map each row onto a managed OverageReasonCodeDef,
			// so the table's columns must match the entity's mapping.
			Query query = entityManager.createNativeQuery(queryStr, OverageReasonCodeDef.class);
			
			overageReasonCdsList =query.getResultList();
	} catch (Throwable e) {
		throw new EPWFDAOException(-1, "getOverageReasonCds: Failed to execute query for Overage Reason Codes ", e);
	}
	
	// This line is reached only after a successful query, and getResultList returns a list even
	// when there are no rows, so the size logged is 0 for an empty table.
	logger.info("(+) getOverageReasonCds - end"+overageReasonCdsList.size());
	return overageReasonCdsList; 
	}
}
