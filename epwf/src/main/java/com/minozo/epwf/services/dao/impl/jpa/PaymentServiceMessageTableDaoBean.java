/*
 * Performs the database work for payment service message rows: native SQL updates that set the
 * service status, and sometimes the response code and description, while stamping a fixed
 * last-modified user and the database's current time, plus named queries that look messages up by
 * payment, service type, status or transaction id. Every method catches failures and rethrows them
 * as EPWFDAOException with code -1. The update methods call flush after executing, so pending
 * persistence-context changes are written within the current transaction. Methods returning a list
 * or a single row give null rather than an empty result when nothing matches.
 */
package com.minozo.epwf.services.dao.impl.jpa;

import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.model.PaymentServiceMessage;
import com.minozo.epwf.model.PaymentServiceMessageTable;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentServiceMessageTableDao;
import com.minozo.mdw.common.utilities.ServiceLocator;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.Query;

/**
 * REQUIRED makes each method join the caller's transaction, or start one when there is none.
 * Entities are PaymentServiceMessageTable rows keyed by a Long id.
 */
@Stateless(name = "PaymentServiceMessageTableDao", mappedName = "com.minozo.epwf.services.dao.PaymentServiceMessageTableDao")
@TransactionAttribute(value = TransactionAttributeType.REQUIRED)
public class PaymentServiceMessageTableDaoBean extends EpwfAbstractDaoBean<PaymentServiceMessageTable, Long> implements PaymentServiceMessageTableDao {



	/**
	 * Deletes the given payment service message by its id; a null entity is ignored.
	 * 
	 * @param obj
	 * @exception EPWFDAOException
	 */
	@Override
	public void delete(PaymentServiceMessageTable obj) throws EPWFDAOException {
		try {
			// A null argument is skipped silently, so nothing is deleted and no exception is
			// raised.
			if (obj != null) {
				deleteEntity(obj.getPaymentServiceMessageId());
			}
		} catch (Throwable ex) {
			throw new EPWFDAOException(-1, "Failed to delete entity[" + PaymentServiceMessage.class.getName() + "] by id[" + obj.getPaymentServiceMessageId() + "]",
					ex);
		}
	}

	/**
	 * Updates a single row by its id with positional parameters: 1 is the new status and 2 is the
	 * id.
	 */
	@Override
	public void updateServiceStatus(long paymentServiceMessageId, String serviceStatus) throws EPWFDAOException {

		try {

			// Construct the NativeQuery
			String updtQuery = "update PAYMENT_SERVICE_MESSAGE set SERVICE_STATUS_CD  = ?, " + "LAST_MODIFIED_USER_NM = 'EPWF_APP', LAST_MODIFIED_DTTM = sysdate "
					+ "where PAYMENT_SERVICE_MESSAGE_ID=?";

			// Prepare the query
			Query query = this.entityManager.createNativeQuery(updtQuery).setParameter(1, serviceStatus).setParameter(2, paymentServiceMessageId);
			// The returned row count is ignored, so an id that matches no row is not reported as
			// an error.
			query.executeUpdate();

			super.flush();
		}

		catch (Throwable ex) {
			throw new EPWFDAOException(-1,
					"Failed to execute updateServiceStatus by paymentServiceMessageId[" + paymentServiceMessageId + "] status[" + serviceStatus + "]", ex);
		}
	}

	/**
	 * Same single-row update as updateServiceStatus but also writes the response code and
	 * description; parameters bind in order: status, code, description, id.
	 */
	@Override
	public void updateFailedNotification(long paymentServiceMessageId, String serviceStatus, String serviceResCd, String serviceResponseDsc) throws EPWFDAOException {

		try {

			// Construct the NativeQuery
			String updtQuery = "update PAYMENT_SERVICE_MESSAGE set SERVICE_STATUS_CD  = ? " + ", SERVICE_RESPONSE_CD=? , SERVICE_RESPONSE_DSC=? , "
					+ "LAST_MODIFIED_USER_NM = 'EPWF_APP', LAST_MODIFIED_DTTM = sysdate " + "where PAYMENT_SERVICE_MESSAGE_ID=?";

			// Prepare the query
			Query query = this.entityManager.createNativeQuery(updtQuery).setParameter(1, serviceStatus).setParameter(2, serviceResCd).setParameter(3, serviceResponseDsc)
					.setParameter(4, paymentServiceMessageId);
			query.executeUpdate();

			super.flush();
		}

		catch (Throwable ex) {
			throw new EPWFDAOException(-1,
					"Failed to execute updateFailedNotification by paymentServiceMessageId[" + paymentServiceMessageId + "] status[" + serviceStatus + "]", ex);
		}
	}

	/**
	 * Each array element is handled on its own, with one UPDATE per element, and null elements are
	 * skipped. An element may hold several ids separated by commas. An empty array runs no update
	 * and only flushes. A null array fails on length and is rethrown as EPWFDAOException.
	 */
	@Override
	public void updateDoc1Notification(String[] paymentServiceMessageId, String serviceStatus, String serviceResCd, String serviceResponseDsc) throws EPWFDAOException {

		try {
			String updtQuery = "";
			for (int i = 0; i < paymentServiceMessageId.length; i++) {
				if (paymentServiceMessageId[i] == null) {
					continue;
				}
				// Each entry may hold a comma separated list of ids; bind one parameter per id
				String[] ids = paymentServiceMessageId[i].split(",");
				StringBuilder placeholders = new StringBuilder();
				for (int j = 0; j < ids.length; j++) {
					// Builds the IN list without a leading comma. For "101, 102,103" the split
					// gives three ids, so the list is "?,?,?".
					placeholders.append(j == 0 ? "?" : ",?");
				}
				// Construct the NativeQuery
				updtQuery = "update PAYMENT_SERVICE_MESSAGE set SERVICE_STATUS_CD  = ? " + ", SERVICE_RESPONSE_CD=? , SERVICE_RESPONSE_DSC=? , "
						+ "LAST_MODIFIED_USER_NM = 'EPWF_APP', LAST_MODIFIED_DTTM = sysdate " + "where PAYMENT_SERVICE_MESSAGE_ID in (" + placeholders + ")";

				// Prepare the query
				Query query = this.entityManager.createNativeQuery(updtQuery).setParameter(1, serviceStatus).setParameter(2, serviceResCd).setParameter(3, serviceResponseDsc);
				for (int j = 0; j < ids.length; j++) {
					// Id parameters start at position 4 because positions 1 to 3 hold the status,
					// code and description. Each id is trimmed and bound as a String: in the
					// example, " 102" is bound as "102" at position 5.
					query.setParameter(4 + j, ids[j].trim());
				}
				query.executeUpdate();

			}
			// A single flush follows all the per-element updates.
			super.flush();
		}

		catch (Throwable ex) {
			throw new EPWFDAOException(-1,
					"Failed to execute updateFailedNotification by paymentServiceMessageId[" + paymentServiceMessageId + "] status[" + serviceStatus + "]", ex);
		}
	}

	/*
	 * Get the first PaymentService message of a payment with the given service status and service type.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public PaymentServiceMessageTable getPaymentSrvMsgByServiceTransactionId(Long paymentId, String serviceStatus, String serviceType) throws EPWFDAOException {
		// Filters by payment id even though the method name mentions a service transaction id.
		// Parameters are 1 status, 2 service type and 3 payment id.
		List<PaymentServiceMessageTable> paymentServiceMessage = new ArrayList<PaymentServiceMessageTable>();
		try {
			Query query = this.entityManager.createNamedQuery("PaymentServiceMessage.getPaymentServiceMessageByServiceTransactionId");
			query.setParameter(1, serviceStatus);
			query.setParameter(2, serviceType);
			query.setParameter(3, paymentId);

			paymentServiceMessage = (List<PaymentServiceMessageTable>) query.getResultList();

		} catch (Throwable ex) {
			throw new EPWFDAOException(-1, "Failed to execute query[PaymentServiceMessage.getPaymentServiceMessageByServiceTransactionId]", ex);
		}

		if (((paymentServiceMessage != null) && (paymentServiceMessage.size() > 0))) {

			// Only the first row is returned; which row comes first depends on the ordering in the
			// named query.
			return paymentServiceMessage.get(0);

		}
		return null;
	}

	/**
	 * Returns every matching row, or null when the query finds none.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<PaymentServiceMessageTable> getPaymentServiceMessagesBySvcTranIdAndType(String svcTranId, String svcType) throws EPWFDAOException {
		List<PaymentServiceMessageTable> paymentServiceMessage = new ArrayList<PaymentServiceMessageTable>();
		try {
			Query query = this.entityManager.createNamedQuery("PaymentServiceMessage.getPaymentServiceMessageBySvcTranIdSvcType");

			System.out.println("svcTranId:::" + svcTranId);
			System.out.println("svcType:::" + svcType);
			query.setParameter(1, svcTranId);
			query.setParameter(2, svcType);

			paymentServiceMessage = (List<PaymentServiceMessageTable>) query.getResultList();

		} catch (Throwable ex) {
			throw new EPWFDAOException(-1, "Failed to execute query[PaymentServiceMessage.getPaymentServiceMessageBySvcTranIdSvcType]", ex);
		}

		if (((paymentServiceMessage != null) && (paymentServiceMessage.size() > 0))) {

			return paymentServiceMessage;

		}
		return null;
	}

	/**
	 * Looks up messages by payment verification transaction id and service type. It returns the
	 * whole list, or null when the list is empty.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<PaymentServiceMessageTable> getPaymentServiceMessagesBypmtVerTranIdAndSvcType(String pmtVerTranId, String svcType) throws EPWFDAOException {
		List<PaymentServiceMessageTable> paymentServiceMessage = new ArrayList<PaymentServiceMessageTable>();
		try {
			Query query = this.entityManager.createNamedQuery("PaymentServiceMessage.getPaymentServiceMessagesBypmtVerTranIdAndSvcType");

			System.out.println("svcTranId:::" + pmtVerTranId);
			System.out.println("svcType:::" + svcType);
			query.setParameter(1, pmtVerTranId);
			query.setParameter(2, svcType);

			paymentServiceMessage = (List<PaymentServiceMessageTable>) query.getResultList();

		} catch (Throwable ex) {
			throw new EPWFDAOException(-1, "Failed to execute query[PaymentServiceMessage.getPaymentServiceMessageBySvcTranIdSvcType]", ex);
		}

		if (((paymentServiceMessage != null) && (paymentServiceMessage.size() > 0))) {

			return paymentServiceMessage;

		}
		return null;
	}

	/**
	 * Only the payment id is supplied; the service type is always the Authorization constant. The
	 * result is the service status code of the first matching row, not an entity, or null when
	 * there is no match.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public String getPaymentByPaymentIdAndServiceType(Long paymentId) throws EPWFDAOException {
		List<PaymentServiceMessageTable> paymentServiceMessage = new ArrayList<PaymentServiceMessageTable>();
		try {
			Query query = this.entityManager.createNamedQuery("PaymentServiceMessage.getPaymentByPaymentIdAndServiceType");
			query.setParameter(1, paymentId);
			query.setParameter(2, EPWFReferenceDataConstants.SERVICE_TYPE_CD.Authorization.toString());

			paymentServiceMessage = (List<PaymentServiceMessageTable>) query.getResultList();

		} catch (Throwable ex) {
			throw new EPWFDAOException(-1, "Failed to execute query[PaymentServiceMessage.getPaymentByPaymentIdAndServiceType]", ex);
		}

		if (((paymentServiceMessage != null) && (paymentServiceMessage.size() > 0))) {
			System.out.println("getPaymentByPaymentIdAndServiceType" + paymentId + "with paymentStatus" + paymentServiceMessage.get(0).getServiceStatusCd());
			return paymentServiceMessage.get(0).getServiceStatusCd();
		}
		return null;
	}

	// create a payment service message through the looked-up DAO bean
	@Override
	public PaymentServiceMessageTable createPmtSvcMsgRec(PaymentServiceMessageTable entity)
			throws EPWFDAOException {
		try {
			PaymentServiceMessageTableDao paymentSvcMsgDao = null;
			
			// The DAO is looked up through ServiceLocator under the interface's fully qualified
			// name, and createEntity is called on that reference rather than on this instance. The
			// flush that follows acts on this bean's own entity manager.
			paymentSvcMsgDao = (PaymentServiceMessageTableDao)ServiceLocator.getInstance().
					getEJB(com.minozo.epwf.services.dao.PaymentServiceMessageTableDao.class.getName()) ;
			
        	paymentSvcMsgDao.createEntity(entity);
        	super.flush();
		} catch (Exception ex) {
			throw new EPWFDAOException(-1, "Failed to create entity["
					+ entity.getClass().getName() + "]", ex);
		}
		// Returns the same object that was passed in.
		return (entity);
	}

	@Override
	@SuppressWarnings("unchecked")
	public PaymentServiceMessageTable getPSMByServiceTypeAndPaymentId(
			String serviceType, Long paymentId) throws EPWFDAOException {
		List<PaymentServiceMessageTable> paymentServiceMessageList = new ArrayList<PaymentServiceMessageTable>();
		PaymentServiceMessageTable paymentServicMessage = null;
		
		try {
			Query query = this.entityManager.createNamedQuery("PaymentServiceMessage.getPaymentByServiceTypeAndPaymentId");
			query.setParameter(1, serviceType);
			query.setParameter(2, paymentId);

			paymentServiceMessageList = (List<PaymentServiceMessageTable>) query.getResultList();
			// Returns the first matching row, or null. The return sits inside the try, so query
			// failures are wrapped.
			if (paymentServiceMessageList != null && paymentServiceMessageList.size()>0){
				paymentServicMessage = paymentServiceMessageList.get(0);
			}
			return paymentServicMessage;
			

		} catch (Throwable ex) {
			throw new EPWFDAOException(-1, "Failed to execute query[PaymentServiceMessage.getPaymentByServiceTypeAndPaymentId]", ex);
		}
	}

	/**
	 * Changes every row of the payment whose status is currently 'Approved', setting both the
	 * status and the service type. This may match several rows or none, and the count is ignored.
	 */
	@Override
	public void updateServiceStatusServiceType(long paymentId,
			String serviceStatus, String serviceTypeCd) throws EPWFDAOException {
		try {

			// Construct the NativeQuery
			String updtQuery = "update PAYMENT_SERVICE_MESSAGE set SERVICE_STATUS_CD  = ?, SERVICE_TYPE_CD =?, "
					+ "LAST_MODIFIED_USER_NM = 'EPWF_APP', LAST_MODIFIED_DTTM = sysdate "
					+ "where SERVICE_STATUS_CD ='Approved' and payment_id=?";

			// Prepare the query
			Query query = this.entityManager.createNativeQuery(
					updtQuery).setParameter(1, serviceStatus).setParameter(2,
					serviceTypeCd).setParameter(3, paymentId);
			query.executeUpdate();

			super.flush();
		}

		catch (Throwable ex) {
			throw new EPWFDAOException(-1,
					"Failed to execute updateServiceStatusServiceType by paymentId["
							+ paymentId + "] status[" + serviceStatus + "]", ex);
		}
	}

	
}
