/*
 * Supplies the EPWF data access service on top of the shared Hibernate DataAccessServiceImpl. Both
 * constructors are protected, so callers get instances through the static factory.
 */
package com.minozo.epwf.services.dao.impl.hibernate;

import com.minozo.epwf.services.dao.EPWFDataAccessService;
import com.minozo.mdw.services.dao.hibernate.DataAccessServiceImpl;

public class EPWFDataAccessServiceImpl extends DataAccessServiceImpl
        implements EPWFDataAccessService 
{
	private static final long serialVersionUID = 1L;

	protected EPWFDataAccessServiceImpl() {
        super();
    }

    protected EPWFDataAccessServiceImpl(String pUserName) {
    	super(pUserName);
    }

    /**
     * Creates a new instance on every call and passes the user name to the base service.
     */
    public static EPWFDataAccessService getEPWFDAOService(int pType, String pUserName) {
        return new EPWFDataAccessServiceImpl(pUserName);
    }
}
