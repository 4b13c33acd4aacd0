package com.minozo.epwf.services.dao.impl.jpa;

import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.PostingStatus;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PostingStatusDao;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.Query;

/**
 * Stateless DAO for posting_status rows. Methods join the caller's transaction or start one.
 */
@Stateless(name = "PostingStatusDao", mappedName = "com.minozo.epwf.services.dao.PostingStatusDao")
@TransactionAttribute(value = TransactionAttributeType.REQUIRED)


public class PostingStatusDaoBean extends EpwfAbstractDaoBean<PostingStatus, Long> implements PostingStatusDao {

    /**
     * Update posting_status record with new record status cd
     * and set the last updating user and date. 
     * <p>
     * @param postingId - posting_status.posting_id 
     * @param newRecordStatus - the new record status 
     * @param usr - the user performing the update
     * @return always null
     * @throws EPWFDAOException
     */
	@Override
	public PostingStatus updatePostingRecordStatus(Long postingId, String newRecordStatus, String usr) throws EPWFDAOException {
    	PostingStatus postingStatus = null;
    	try {
    		postingStatus = super.findById(postingId);
    		AuditingFields auditfields = postingStatus.getAuditFields();
    		postingStatus.setRecordStatusCd(newRecordStatus);
    		auditfields.setLastUpdatedBy(usr);
    		// Only the last-updated fields change; the creation audit data is kept.
    		auditfields.setLastUpdateDate(new Timestamp ((Calendar.getInstance()).getTimeInMillis()));
    		
    		super.merge(postingStatus);
    		super.flush();
    	} catch (Throwable ex) {
    		throw new EPWFDAOException(-1, "Failed to updatePostingRecordStatus: " + "postingId["  + postingId +  "]", ex);
    	}

    	return null;
	}

	/*
	 * This method will delete the posting status records associated with
	 * the given batch transaction ID and return the count of rows deleted.
	 */
	@Override
	public int deletePostingStatusRecordsForBatchTxn(Long batchTransactionId) throws EPWFDAOException {
		
		// Uses the JPA positional form ?1, which is bound by index 1 below.
		String deleteQuery = "DELETE FROM posting_status WHERE batch_transaction_id = ?1";
		Integer count = null;
		try {
			Query query = this.entityManager.createNativeQuery(deleteQuery);
			query.setParameter(1, batchTransactionId);

			count = query.executeUpdate();
			super.flush();
		} catch (Throwable ex) {
			throw new EPWFDAOException(-1, "Failed to deletePostingStatusRecordsForBatchTxn: " + "batchTransactionId["  + batchTransactionId +  "]", ex);
		}

		// Number of rows deleted, 0 when the batch has none. The failure path throws, so the count
		// is never null here.
		return count;
	}

	/**
	 * Get PostingStatus records by RecordStatus, batchTransactionId.
	 * 
	 * @param status - the record status
	 * @param batchTransactionId - the batch transaction id
	 * @return list of PostingStatus
	 * @throws EPWFDAOException
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<PostingStatus> getPostingStausRecordsByBatchTransIdAndStatus(String status, Long batchTransactionId) throws EPWFDAOException {

		List<PostingStatus> postingStatusRecords = null;
		try {
			Query query = this.entityManager.createNamedQuery("PostingStatus.getPostingStatusByBatchIdAndStatus");
			// The batch id is bound first and the status second, the reverse of this method's
			// argument order.
			query.setParameter(1, batchTransactionId);
			query.setParameter(2, status);
			postingStatusRecords = (List<PostingStatus>) query.getResultList();
			
			

		} catch (Throwable ex) {
			throw new EPWFDAOException(-1, "Failed to getPostingStausRecordsByBatchTransIdAndStatus: " + "RecordStatus[" + status + "], batchTransactionId["
					+  batchTransactionId +  "]", ex);

		}
		// The list is returned as the query gives it. Unlike the payment service message getters,
		// an empty result is not turned into null.
		return postingStatusRecords;
	}
	
}
