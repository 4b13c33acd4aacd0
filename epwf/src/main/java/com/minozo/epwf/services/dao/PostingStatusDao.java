/*
 * Remote EJB contract for posting status records: it updates one record's status, deletes the
 * records for a batch transaction, and lists them by status and batch.
 */
package com.minozo.epwf.services.dao;

import com.minozo.epwf.model.PostingStatus;

import java.util.List;

import javax.ejb.Remote;

@Remote
public interface PostingStatusDao extends EpwfAbstractDao<PostingStatus, Long> {
	
	public PostingStatus updatePostingRecordStatus(Long postingId,String postingRecordStatus, String usr)throws EPWFDAOException;

	public int deletePostingStatusRecordsForBatchTxn(Long inId) throws EPWFDAOException;

	/**
	 * Status comes before the batch id in this signature.
	 */
	public List<PostingStatus> getPostingStausRecordsByBatchTransIdAndStatus(String status, Long txdBatchId)throws EPWFDAOException;
}
