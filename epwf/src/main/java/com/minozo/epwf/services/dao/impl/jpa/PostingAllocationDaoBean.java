/*
 * Stores and removes posting allocation rows. Creation stamps fresh audit fields on each
 * allocation and passes it to the inherited merge. Deletion runs a native SQL delete by payment id
 * and returns the number of rows removed. Both methods rethrow any failure as EPWFDAOException
 * with code -1.
 */
package com.minozo.epwf.services.dao.impl.jpa;

import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.PostingAllocation;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PostingAllocationDao;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * REQUIRED makes both methods run in the caller's transaction, or in a new one when there is none.
 */
@Stateless(name = "PostingAllocationDao", mappedName = "com.minozo.epwf.services.dao.PostingAllocationDao")
@TransactionAttribute(value = TransactionAttributeType.REQUIRED)
public class PostingAllocationDaoBean extends EpwfAbstractDaoBean<PostingAllocation, Long> implements PostingAllocationDao {
	private static Log logger = LogFactory.getLog(PostingAllocationDaoBean.class);

	@Override
	public void createPostingAllocationsForPmtId(List<PostingAllocation> postingAllocations) throws EPWFDAOException {
		logger.info("(+)createPostingAllocationsForPmtId()");
		try {
			// Each allocation gets a new AuditingFields object that replaces any existing one.
			// Created-by and last-updated-by are both set to the fixed user, and both dates share
			// the same instant. That instant is read once per item, so items in one list can
			// differ by milliseconds. A failure stops the loop and leaves the remaining items
			// unprocessed.
			for (PostingAllocation pa : postingAllocations) {
				AuditingFields auditFields = new AuditingFields();
				auditFields.setCreatedBy("EPWF_APP");
				Timestamp mils = new Timestamp(Calendar.getInstance().getTimeInMillis());
				auditFields.setCreationDate(mils);
				auditFields.setLastUpdatedBy("EPWF_APP");
				auditFields.setLastUpdateDate(mils);

				pa.setAuditFields(auditFields);
				super.merge(pa);
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
			throw new EPWFDAOException(-1, "Failed to createPostingAllocationsForPmtId: " + "paymentId[]]", ex);
		}
		logger.info("(-)createPostingAllocationsForPmtId()");
	}

	/**
	 * Deletes the posting allocations of the given payment with a native query.
	 * 
	 * Return count
	 * 
	 */
	@Override
	public int deletePostingAllocationsForPmtId(Long paymentId) throws EPWFDAOException {
		try {
			// Construct the NativeQuery
			String updtQuery = "delete from post_allc pa " + "where pa.payment_id = ?";

			// Prepare the query
			Query query = this.entityManager.createNativeQuery(updtQuery).setParameter(1, paymentId);
			// Returns the number of rows deleted, which is 0 when the payment has no allocations.
			// No flush is issued here.
			return query.executeUpdate();
		}

		catch (Throwable ex) {
			throw new EPWFDAOException(-1, "Failed to deletePostingAllocationsForPmtId: " + "paymentId[" + paymentId + "]", ex);
		}
	}

}
