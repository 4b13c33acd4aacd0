/*
 * Extends DataAccessService without adding any members.
 */
package com.minozo.epwf.services.dao;

import com.minozo.mdw.services.dao.DataAccessService;

public interface EPWFDataAccessService extends DataAccessService {
	// Empty interface
}
