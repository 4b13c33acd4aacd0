/*
 * Remote EJB contract for SystemEntityAllocation entities keyed by Long. It creates allocations
 * from a list, lists them by payment id, and deletes them by payment id, returning an int result.
 */
package com.minozo.epwf.services.dao;

import com.minozo.epwf.model.SystemEntityAllocation;

import java.util.List;

import javax.ejb.Remote;

@Remote
public interface SystemEntityAllocationDao extends EpwfAbstractDao<SystemEntityAllocation, Long> {
	
	public void createSystemEntityAllocationsForPmtId(List<SystemEntityAllocation> systemEntityAllocationEntities) throws EPWFDAOException;
	
	public int deleteSystemEntityAllocationsForPmtId(Long pkPaymentId) throws EPWFDAOException;
	
	public List<SystemEntityAllocation> getSystemEntityAllocationsForPmtId(Long pkPaymentId) throws EPWFDAOException;

}
