/*
 * Remote EJB contract that inserts a list of posting allocation rows and deletes the rows for a
 * payment id.
 */
package com.minozo.epwf.services.dao;

import com.minozo.epwf.model.PostingAllocation;

import java.util.List;

import javax.ejb.Remote;

@Remote
public interface PostingAllocationDao extends EpwfAbstractDao<PostingAllocation, Long> {
	
	public void createPostingAllocationsForPmtId(final List<PostingAllocation> postingAllocationRows) throws EPWFDAOException;

	public int deletePostingAllocationsForPmtId(Long paymentId) throws EPWFDAOException;
}
