/*
 * Loads the SpaySiteRef rows chosen by the named query SpaySiteRef.getActiveSpaySiteRecords inside
 * a REQUIRED container transaction and returns them unchanged. The result is only logged: a
 * non-empty list logs its size at info level, and an empty or null one logs at error level but
 * still returns normally, so callers must handle the empty case. A failing query is wrapped in
 * EPWFDAOException with code -1.
 */
package com.minozo.epwf.services.dao.impl.jpa;

import com.minozo.epwf.model.SpaySiteRef;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.SpaySiteRefDao;

import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A JPA implementation of the SpaySiteRefDao using EJB3.0 annotation support
 * for persistence.
 */
@Stateless(name = "SpaySiteRefDao", mappedName = "com.minozo.epwf.services.dao.SpaySiteRefDao")
@TransactionAttribute(TransactionAttributeType.REQUIRED)
public class SpaySiteRefDaoBean extends
		EpwfAbstractDaoBean<SpaySiteRef, java.lang.String> implements
		SpaySiteRefDao
{
	private static Log logger = LogFactory.getLog(SpaySiteRefDaoBean.class);

	@Override
	public List<SpaySiteRef> getActiveSpaySiteRecords()
			throws EPWFDAOException
	{
		List<SpaySiteRef> spaySiteRefList = null;
		
		try
		{
		
			Query query = entityManager.
			createNamedQuery("SpaySiteRef.getActiveSpaySiteRecords");
			spaySiteRefList=query.getResultList();
			
			if(spaySiteRefList != null && spaySiteRefList.size() > 0)
			{
			    logger.info(spaySiteRefList.size() + " Active SPAY_SITE_REF records found ....");
			}
			else
			{
			    logger.error("No Active SPAY_SITE_REF records found ....");
			}
		}
		catch (Exception e)
		{
			throw new EPWFDAOException(-1,"Failed to get active SPAY_SITE_REF records",e);
		}
		return spaySiteRefList;
}
}
