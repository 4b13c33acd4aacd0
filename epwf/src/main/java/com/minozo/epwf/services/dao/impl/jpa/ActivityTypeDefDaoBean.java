/*
 * Stateless EJB that reads ActivityTypeDef rows through named JPA queries on the inherited entity
 * manager. Any failure is wrapped in an EPWFDAOException with code -1.
 */
package com.minozo.epwf.services.dao.impl.jpa;

import com.minozo.epwf.model.ActivityTypeDef;
import com.minozo.epwf.services.dao.ActivityTypeDefDao;
import com.minozo.epwf.services.dao.EPWFDAOException;

import java.util.ArrayList;

import javax.ejb.Stateless;
import javax.persistence.Query;

@Stateless(name = "ActivityTypeDefDao", mappedName = "com.minozo.epwf.services.dao.ActivityTypeDefDao")
public class ActivityTypeDefDaoBean extends EpwfAbstractDaoBean<ActivityTypeDef, Long> implements ActivityTypeDefDao {

	public ActivityTypeDefDaoBean() {
	}

	/**
	 * Binds the code to positional parameter 1 of ActivityTypeDef.GetProcessName and returns the
	 * first row, or null when nothing matches.
	 */
	public ActivityTypeDef getProcessnameByActivityTypCd(String activityTypCd)
			throws EPWFDAOException {
		ActivityTypeDef activityTypDef = null;
		try {
			Query query = entityManager
					.createNamedQuery("ActivityTypeDef.GetProcessName");
			query.setParameter(1, activityTypCd);

			// Tests for null and for empty before indexing, so an unmatched code yields null
			// rather than an exception.
			if (query.getResultList() != null && query.getResultList().size() > 0) {
				activityTypDef = (ActivityTypeDef) query.getResultList().get(0);
			}
		} catch (Exception e) {
			throw new EPWFDAOException(
					-1,
					"Failed to get ActivityTypeDef for activityTypCd["
							+ activityTypCd + "]", e);
		}

		return activityTypDef;
	}
	
	/**
	 * Returns every row of ActivityTypeDef.GetAllProcessNames. Any exception in the query or in
	 * the cast to ArrayList becomes an EPWFDAOException.
	 */
	public ArrayList<ActivityTypeDef> getAllProcessNames() throws EPWFDAOException{
		ArrayList<ActivityTypeDef> activityTypeDefList = null;
		try {
			Query query = entityManager.createNamedQuery("ActivityTypeDef.GetAllProcessNames");
			activityTypeDefList = (ArrayList)query.getResultList();
			
		} catch (Exception e) {
			throw new EPWFDAOException(
					-1,
					"Failed to get All ActivityTypeDef records"+e);
		}

		return activityTypeDefList;
	}
}
