/*
 * Creates, deletes and reads the system entity allocation rows of a payment. Creation gives each
 * allocation new audit fields credited to EPWF_APP and merges it. Delete and read use native SQL
 * on sys_ent_allc filtered by payment_id. Failures are wrapped in EPWFDAOException with code -1.
 */
package com.minozo.epwf.services.dao.impl.jpa;

import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.SystemEntityAllocation;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.SystemEntityAllocationDao;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Stateless(name="SystemEntityAllocationDao", mappedName="com.minozo.epwf.services.dao.SystemEntityAllocationDao")
@TransactionAttribute(TransactionAttributeType.REQUIRED)
public class SystemEntityAllocationDaoBean extends EpwfAbstractDaoBean<SystemEntityAllocation, Long>
		implements SystemEntityAllocationDao {

	private static Log logger = LogFactory.getLog(SystemEntityAllocationDaoBean.class);

	@Override
	public void createSystemEntityAllocationsForPmtId(
			List<SystemEntityAllocation> systemEntityAllocations)
			throws EPWFDAOException {
		logger.info("(+)createSystemEntityAllocationsForPmtId()");

		try{


			// An empty list does nothing. Each allocation gets a new AuditingFields object that
			// replaces any it carried.
			for (SystemEntityAllocation sea : systemEntityAllocations){
				AuditingFields auditFields = new AuditingFields();
				auditFields.setCreatedBy("EPWF_APP");
				// One timestamp per allocation is used for both the creation and the last-update
				// stamp, so the two are equal on a new row.
				Timestamp mils = new Timestamp(Calendar.getInstance().getTimeInMillis());
				auditFields.setCreationDate(mils);
				auditFields.setLastUpdatedBy("EPWF_APP");
				auditFields.setLastUpdateDate(mils);
				sea.setAuditFields(auditFields);
				// This method calls no flush, so the rows reach the database when the persistence
				// context is next flushed or the transaction commits.
				merge(sea);
			}
			}catch(Throwable e) {
				e.printStackTrace();
				throw new EPWFDAOException(-1, "Failed to createSystemEntityAllocationsForPmtId: paymentId[]]", e);

			}
			logger.info("(-)createSystemEntityAllocationsForPmtId()");

	}

	@Override
	public int deleteSystemEntityAllocationsForPmtId(Long paymentId) throws EPWFDAOException {

		try {
			String updtQuery = "delete from sys_ent_allc sea where sea.payment_id = ?";
			Query query = entityManager.createNativeQuery(updtQuery).
					setParameter(1, paymentId);

			// Returns the number of rows deleted, which is 0 when the payment has no allocations.
			return query.executeUpdate();

		} catch (Throwable e) {
			throw new EPWFDAOException(
					-1,
					new StringBuilder(
							"Failed to deleteSystemEntityAllocationsForPmtId: paymentId[")
					.append(paymentId).append("]").toString(), e);
		}

	}

	@Override
	@SuppressWarnings("unchecked")
	public List<SystemEntityAllocation> getSystemEntityAllocationsForPmtId(
			Long paymentId) throws EPWFDAOException {

		List<SystemEntityAllocation> seaDetails = null;
		String selectQuery = null;
		logger.info("(+) getSystemEntityAllocationsForPmtId");
		try {
			selectQuery = "select * from sys_ent_allc sea where sea.payment_id = ?";

			// Passing the entity class maps each row onto SystemEntityAllocation, so select * must
			// return every column that the entity maps.
			Query query = entityManager.createNativeQuery(
					selectQuery, SystemEntityAllocation.class).setParameter(1,
							paymentId);

			seaDetails = query.getResultList();

		} catch (Throwable e) {

			throw new EPWFDAOException(
					-1,
					new StringBuilder(
							"Failed to getSystemEntityAllocationsForPmtId: paymentId[")
					.append(paymentId).append("]")
					.toString(), e);
		}
		logger.info("(-) getSystemEntityAllocationsForPmtId");
		return seaDetails;
	}
	

}
