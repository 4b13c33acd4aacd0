/*
 * Stateless EJB, run in a REQUIRED transaction, that finds the region for an npa and nxx pair. It
 * runs a named query and returns the region of the first matching NPANXXView row, or null when
 * nothing matches.
 */
package com.minozo.epwf.services.dao.impl.jpa;

import com.minozo.epwf.model.NPANXXView;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.NPANXXViewDao;

import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.Query;

/**
 * EJB3 Stateless SessionBean
 * Implementation class NPANXXViewDaoBean
 *
 */
@Stateless(name="NPANXXViewDao", mappedName="com.minozo.epwf.services.dao.NPANXXViewDao")
@TransactionAttribute(TransactionAttributeType.REQUIRED)
public class NPANXXViewDaoBean extends EpwfAbstractDaoBean<NPANXXView, String> 
							   implements NPANXXViewDao {

	
	@Override
	public String getRegion(String npa,String nxx) throws EPWFDAOException{

		String region = null;
		NPANXXView npaNxxView = null;  
		try{
			// Parameter 1 is npa and parameter 2 is nxx, so the two must be bound in that order.
			Query query = entityManager.createNamedQuery("NPANXXView.GetRegionByNPANXX");
			query.setParameter(1, npa);
			query.setParameter(2, nxx);
			List resultList = query.getResultList();
			
			// When several rows match, only the first one is used, in whatever order the named
			// query returns them.
			if(resultList.size()>0){ 
				npaNxxView = (NPANXXView)resultList.get(0);
			}
			if(npaNxxView !=null){
				region = npaNxxView.getRegion();
			}
			
		}catch (Throwable e){
			// The stack trace is printed to standard error before the failure is wrapped, so it
			// appears there as well as in the rethrown exception.
			e.printStackTrace();
			throw new EPWFDAOException(-1, "Failed to getRegion: npa["+npa+"], nxx["+nxx+"]", e);
		}
		
		return region;
	}
				
}
