package com.minozo.epwf.services.dao.impl.jpa;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.PAYMENT_STATUS;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.PAYMENT_VENDOR_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.TRANSACTION_TYPE_CD;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.Address;
import com.minozo.epwf.model.EntityAllocation;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.PaymentAddress;
import com.minozo.epwf.model.PaymentServiceMessage;
import com.minozo.epwf.model.PostingAllocation;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * JPA-backed data access for payments, their addresses and serial numbers.
 */
@Stateless(name = "PaymentDao", mappedName = "com.minozo.epwf.services.dao.PaymentDao")
@TransactionAttribute(TransactionAttributeType.REQUIRED)
public class PaymentDaoBean extends EpwfAbstractDaoBean<Payment, Long> implements PaymentDao {
	private static Log logger = LogFactory.getLog(PaymentDaoBean.class);
	
	@SuppressWarnings("unchecked")
	@Override
	public List<Payment> getPayHistByVendCustIdORBTN(final String vendorCustId,
			final List<TRANSACTION_TYPE_CD> tranTypeList, final List<PAYMENT_SCHEDULE_CD> scheduleTypeList,
			final List<PAYMENT_STATUS> paymentStatusList, final String startDate, final String endDate, final String btn) throws EPWFDAOException {
		// btn is not validated and may be null. The enum lists are turned into their string forms
		// to bind as IN-list parameters.
		if (MiscUtils.isStringNullOrEmpty(vendorCustId) || tranTypeList == null || tranTypeList.isEmpty() 
				|| scheduleTypeList == null || scheduleTypeList.isEmpty() 
				||  paymentStatusList == null || paymentStatusList.isEmpty() || startDate == null || endDate == null){
			throw new EPWFDAOException("Invalid Params calling getPaymentHistoryByVendorCustId()");
		}
		final ArrayList<String> myTranTypeList = new ArrayList<String>();
		for (final TRANSACTION_TYPE_CD myTranCd : tranTypeList) {
			myTranTypeList.add(myTranCd.toString());
		}
		final ArrayList<String> mySchedTypeList = new ArrayList<String>();
		for (final PAYMENT_SCHEDULE_CD mySchedCd : scheduleTypeList) {
			mySchedTypeList.add(mySchedCd.toString());
		}
		final ArrayList<String> myPaymentStatusList = new ArrayList<String>();
		for (final PAYMENT_STATUS myStats : paymentStatusList) {
			myPaymentStatusList.add(myStats.toString());
		}
		List<Payment> result = null;
		try {
			final Query query = this.entityManager.createNamedQuery("Payment.getPaymentsByVendorCustIdAndTranTypeAndStatus");
			// The bind order follows the named query, not the method signature: status list is 3
			// and schedule list is 4. The dates are bound as plain strings.
			query.setParameter(1, vendorCustId);
			query.setParameter(2, myTranTypeList);
			query.setParameter(3, myPaymentStatusList);
			query.setParameter(4, mySchedTypeList);
			query.setParameter(5, startDate);
			query.setParameter(6, endDate);
			query.setParameter(7, btn);
			result = query.getResultList();
		}
		catch (final Throwable e) {
			throw new EPWFDAOException(-1, new StringBuilder("Failed to execute query[Payment.getPaymentsByVendorCustIdAndTranTypeAndStatus] by acctBillId[")
					.append(vendorCustId).append("] tranTypeList[").append(Arrays.asList(tranTypeList)).append("] schedTypeList[").append(Arrays.asList(scheduleTypeList)).append("] paymentStatusList[").append(Arrays.asList(paymentStatusList)).append("] startDate[")
					.append(startDate).append("] endDate[").append(endDate).append("]").toString(), e);
		}
		return result;
	}
	
	@Override
	public List<Payment> getPaymentByPayerName(final String firstName, final String lastName) throws EPWFDAOException {
		List result = null;
		try {
			final Query query = this.entityManager.createNamedQuery("Payment.ByPayerName");
			// The last name binds to position 1 and the first name to position 2, the reverse of
			// the signature order.
			query.setParameter(1, lastName);
			query.setParameter(2, firstName);
			result = query.getResultList();
		}
		catch (final Throwable e) {
			throw new EPWFDAOException(-1, new StringBuilder("Failed to execute query[Payment.ByPayerName] by firstName[").append(firstName).append("] lastName[").append(lastName).append("]").toString(),
					e);
		}
		return result;
	}
	
	@Override
	public void delete(final Payment payment) throws EPWFDAOException {
		try {
			// A null payment is ignored without error.
			if (payment != null) {
				deleteEntity(payment.getPaymentId());
			}
		}
		catch (final Throwable e) {
			throw new EPWFDAOException(-1, new StringBuilder("Failed to delete entity[").append(Payment.class.getName())
					.append("] by id[").append(payment.getPaymentId()).append("]").toString(), e);
		}
	}

	@Override
	public Payment updatePaymentStatus(final Long paymentId, final String status, final String lastUpdtUser) throws EPWFDAOException {
		Payment payment = null;
		try {
			// A missing payment makes findById's result null, and that failure is wrapped like a
			// query error. The update date comes from the JVM clock.
			payment = super.findById(paymentId);
			payment.setPaymentStatusCd(status);
			payment.getAuditFields().setLastUpdatedBy(lastUpdtUser);
			payment.getAuditFields().setLastUpdateDate(new Timestamp(new Date().getTime()));
			super.merge(payment);
			// Flushing here makes the UPDATE run inside the try, so database errors are wrapped
			// before the method returns.
			super.flush();
		} catch (final Throwable e) {
			throw new EPWFDAOException(-1, new StringBuilder("Failed to updatePaymentStatus: paymentId[").append(paymentId).append("]").toString(), e);
		}
		return payment;
	}

	@Override
	public int updatePaymentStatusWithSQL(final Long paymentId, final String status, final String lastUpdtUser) throws EPWFDAOException {
		try {
			// sysdate stamps the row with database time. This bypasses the entity, so a Payment
			// already loaded in this persistence context keeps its old status. The return value is
			// the affected row count, which is 0 for an unknown id.
			String updtQuery = "update PAYMENT set payment_status_cd  = ?, LAST_MODIFIED_USER_NM = ?, LAST_MODIFIED_DTTM = sysdate where payment_id = ?";
			Query query = entityManager.createNativeQuery(updtQuery)
			.setParameter(1, status).setParameter(2, lastUpdtUser).setParameter(3, paymentId);
			int updtPayment = query.executeUpdate();
			return updtPayment;
		} catch (final Throwable e) {
			throw new EPWFDAOException(-1, new StringBuilder("Failed to updatePaymentStatusWithSQL: paymentId[")
					.append(paymentId).append("]").toString(), e);
		}
	}

	@Override
	public List<Long> createCompletePaymentsByList(final List<Payment> payments) throws EPWFDAOException {
		List<Long> payList = new ArrayList();

		for (Payment pay : payments) {
			Long paymentId = createCompletePayment(pay);
			payList.add(paymentId);
		}
		if (!payList.isEmpty())
			return payList;
		else
			return null;
	}

	@Override
	public Long createCompletePayment(final Payment myPayment) throws EPWFDAOException {
		Long paymentId = null;
		final Payment payment = myPayment;

		// reuse an already stored address instead of inserting a duplicate
		final Set<PaymentAddress> PaymentAddres = payment.getPaymentAddresses();
		// When a stored address matches all fields, the payment address is pointed at it.
		// createEntity then links to the existing row instead of inserting another.
		if (PaymentAddres != null) {
			for (final PaymentAddress aPayAddr : PaymentAddres) {
				if (aPayAddr.getAddress() != null) {
					final Address aAddr = aPayAddr.getAddress();
					final Address attachedAddress = findAddressByAddrCityStZip(aAddr.getPrimaryDeliveryAdrs(), aAddr.getSecondaryDeliveryAdrs(), aAddr.getCityNm(),
							aAddr.getStateCd(), aAddr.getPostalCd());
					if (attachedAddress != null) {
						aPayAddr.setAddress(attachedAddress);
					}
				}
			}
		}
		// A null entity from createEntity yields a null id rather than an exception.
		final Payment payemnt = createEntity(payment);
		if (payemnt != null) {
			paymentId = payemnt.getPaymentId();
		}
		return paymentId;
	}
	
	@Override
	public Payment getCompletePayment(final Long paymentId) throws EPWFDAOException {
		Payment payment = null;
		if (paymentId == null) {
			return null;
		}
		try {
			payment = this.findEntityById(paymentId);
			// touch the associations so they are loaded
			final Set<PaymentAddress> paymentAddresses = payment.getPaymentAddresses();
			final Set<PaymentServiceMessage> paymentServiceMessages = payment.getPaymentServiceMessages();
			final Set<EntityAllocation> entityAllocations = payment.getEntityAllocations();
			final Set<PostingAllocation> postingAllocations = payment.getPostingAllocations();
			if (paymentAddresses != null) {
				for (final PaymentAddress paymentAddress : paymentAddresses) {
					final Address address = paymentAddress.getAddress();
				}
			}
			if (paymentServiceMessages != null) {
				for (final PaymentServiceMessage message : paymentServiceMessages) {
				}
			}
			if (entityAllocations != null) {
				for (final EntityAllocation allocation : entityAllocations) {
				}
			}
			if (postingAllocations != null) {
				for (final PostingAllocation allocation : postingAllocations) {
				}
			}
		}
		catch (final Throwable e) {
			throw new EPWFDAOException(-1, new StringBuilder("Failed to getCompletePayment: paymentId[").append(paymentId).append("]").toString(), e);
		}
		return payment;
	}

	public Address findAddressByAddrCityStZip(final String addr1, final String addr2, final String city, final String st, final String zip)
			throws EPWFDAOException {
		Address address = null;
		Query query = null;
		try {
			// A non-empty second line uses the five-parameter query. Otherwise the second line is
			// left out of the match. The first non-null row found is returned, and null means no
			// match.
			if (!MiscUtils.isStringNullOrEmpty(addr2)) {
				query = this.entityManager.createNamedQuery("Address.GetAddressByAddrCityStZip");
				query.setParameter(1, addr1).setParameter(2, addr2).setParameter(3, city).setParameter(4, st).setParameter(5, zip);
			}
			else {
				query = this.entityManager.createNamedQuery("Address.GetAddressByAddrCityStZip2");
				query.setParameter(1, addr1).setParameter(2, city).setParameter(3, st).setParameter(4, zip);
			}
			final List<Address> result = query.getResultList();
			for (final Address aAddress : result) {
				if (aAddress != null) {
					address = aAddress;
					break;
				}
			}
		}
		catch (final Throwable e) {
			throw new EPWFDAOException(-1, new StringBuilder("Failed to execute query[Address.GetAddressByAddrCityStZip] by [").append(addr1).append(", ").append(addr2).append(", ")
					.append(city).append(", ").append(st).append(", ").append(zip).append("]").toString(), e);
		}
		return address;
	}

	/**
	 * Two steps. First a bulk update marks up to maxPayments eligible payments as
	 * capture-in-progress, and then they are read back by status. If space is left and the vendor
	 * is IBM, SPEEDPAY, JPMC or SAP, capture-ready refunds fill the remaining slots. The refunds
	 * are only read here; this method does not change their status.
	 */
	@Override
	public List<Payment> updateEligiblePaymentsToCaptureInProgress(final String payMethodCd, final String payScheduleCd,
			final Long maxPayments, final String  payVendorCd) throws EPWFDAOException {
		List<Payment> payments = null;
		String updtQuery = null;
		Query query = null;
		List<String> payScheduleCds = MiscUtils.getListFromCommaSeparatedString(payScheduleCd);
		List<String> payMethodCds = MiscUtils.getListFromCommaSeparatedString(payMethodCd);
		logger.info(new StringBuilder("LpaymentStatusCds:").append(payScheduleCds).toString());
		logger.info(new StringBuilder("payMethodCds:").append(payMethodCds).toString());
		try {
			// With no method codes, the update goes through the query that filters only by
			// schedule and vendor, so every payment method qualifies.
			if (payMethodCds != null && payMethodCds.size() > 0) {
				query = this.entityManager.createNamedQuery("Payment.UpdatePaymentStatusCode");
				query.setParameter(1, payMethodCds).setParameter(2, payScheduleCds).setParameter(3, payVendorCd).setParameter(4, maxPayments);
				query.executeUpdate();
				logger.info("Update Executed: UPDATE_STATUS_BY_METHOD_SCHEDULE_TRANS_VENDOR");
			} else {
				query = this.entityManager.createNamedQuery("Payment.UpdatePaymentStatusCodeMethod");
				query.setParameter(1, payScheduleCds).setParameter(2, payVendorCd).setParameter(3, maxPayments);
				query.executeUpdate();
				logger.info("Update Executed: UPDATE_STATUS_BY_SCHEDULE_TRANS_VENDOR");
			}
			// The read-back selects every Capture_Inprogress payment for these codes and vendor,
			// not only the rows just updated. Rows flagged earlier are returned too, and the list
			// can then reach or pass maxPayments, which leaves no room for refunds.
			payments = getPaymentsByStatusScheduleAndMethodAndVendor(PAYMENT_STATUS.Capture_Inprogress.toString(), payScheduleCd, payMethodCd, payVendorCd);
			for (Payment p : payments) {
				logger.info(new StringBuilder("Updated Payments...").append(p.getPaymentId()).toString());
			}

			// fill the remaining slots with capture-ready refunds for these vendors
			if (payments.size() < maxPayments
					&& (PAYMENT_VENDOR_CD.IBM.toString().equals(payVendorCd)
						|| PAYMENT_VENDOR_CD.SPEEDPAY.toString().equals(payVendorCd)
						|| PAYMENT_VENDOR_CD.JPMC.toString().equals(payVendorCd) 
						|| PAYMENT_VENDOR_CD.SAP.toString().equals(payVendorCd))) { 
				// The refund limit is the space left. For example, with maxPayments 100 and 60
				// payments read back, up to 40 refunds are added.
				Long rowNum = maxPayments - payments.size();
				if(!MiscUtils.isStringNullOrEmpty(payMethodCd)){
					query = this.entityManager.createNamedQuery("Payment.RefundsByStatusSchedCdandPmtMethod")
								.setParameter(1, PAYMENT_STATUS.Capture_Ready.toString())
								.setParameter(2, payScheduleCds)
								.setParameter(3, payMethodCds)
								.setParameter(4, payVendorCd)
								.setParameter(5, rowNum);
					payments.addAll(query.getResultList());
				}else {
					query = this.entityManager.createNamedQuery("Payment.RefundsByStatusSchedCd")
							.setParameter(1, PAYMENT_STATUS.Capture_Ready.toString())
							.setParameter(2, payScheduleCds)
							.setParameter(3, payVendorCd)
							.setParameter(4, rowNum);
					payments.addAll(query.getResultList());
				}
			}
			
		}
		 catch (final Throwable e) {
			throw new EPWFDAOException(-1,
					new StringBuilder("Failed to execute updateEligiblePaymentsToCaptureInProgress by payMethodCd[")
							.append(payMethodCd).append("] payScheduleCd[").append(payScheduleCd).append("]").toString(), e);
		}
		return payments;
	}

	@Override
	public List<Payment> getPaymentsByStatusScheduleAndMethodAndVendor(final String paymentStatus, final String paymentSchedCd, final String paymentMethodCd, final String payVendorCd) throws EPWFDAOException {
		List<Payment> paymentList = null;
		Query query = null;
		List<String> payScheduleCds = MiscUtils.getListFromCommaSeparatedString(paymentSchedCd);
		List<String> paymentMethodCds = MiscUtils.getListFromCommaSeparatedString(paymentMethodCd);
		logger.info(new StringBuilder("paymentStatusCds:").append(payScheduleCds).toString());
		logger.info(new StringBuilder("paymentMethodCds:").append(paymentMethodCds).toString());
		if (paymentMethodCds != null && paymentMethodCds.size() > 0) {
			try {
				query = this.entityManager.createNamedQuery("Payment.ByStatusSchedCdandPmtMethod")
						.setParameter(1, paymentStatus).setParameter(2, payScheduleCds).setParameter(3, paymentMethodCds).setParameter(4, payVendorCd);
				paymentList = query.getResultList();
			} catch (final Throwable e) {
				throw new EPWFDAOException(-1,
						new StringBuilder("Failed to execute query[Payment.ByStatusSchedCdandPmtMethod] by status[")
								.append(paymentStatus.toString()).append("], payment method[")
								.append(paymentMethodCd.toString()).append("], payment schedule[").append(paymentSchedCd.toString()).append("]").toString(), e);
			}

		} else {
			try {
				query = this.entityManager.createNamedQuery("Payment.ByStatusSchedCd").setParameter(1, paymentStatus).setParameter(2, payScheduleCds).setParameter(3, payVendorCd);
				paymentList = query.getResultList();
			} catch (final Throwable e) {
				throw new EPWFDAOException(
						-1,
						new StringBuilder("Failed to execute query[Payment.ByStatusSchedCd] by status[")
								.append(paymentStatus.toString()).append("], payment schedule[").append(paymentSchedCd.toString()).append("]").toString(), e);
			}

		}

		return paymentList;
	}

	@Override
	public List<Payment> getAllPaymentsByStatus(final String status) throws EPWFDAOException {

		List<Payment> result = null;
		try {
			final Query query = this.entityManager.createNamedQuery("Payment.ByStatus");
			query.setParameter(1, status);
			result = query.getResultList();
			// walk the addresses so they are loaded
			Iterator<PaymentAddress> paymentAddressIterator;
			// Unlike getCompletePayment, this walk does not check for a null address set. A
			// payment without one fails the whole query with a wrapped exception.
			for (final Payment paymentDetails : result) {
				paymentAddressIterator = paymentDetails.getPaymentAddresses().iterator();
				while (paymentAddressIterator.hasNext()) {
					final PaymentAddress address = paymentAddressIterator.next();
				}

			}
		}
		catch (final Throwable e) {
			throw new EPWFDAOException(-1, new StringBuilder("Failed to execute query[Payment.ByStatus] by status[").append(status).append("]").toString(), e);
		}
		return result;
	}

	@Override
	public List<Payment> getCurrentPaymentsForStatus(final String status) throws EPWFDAOException {
		// The cutoff is taken from the JVM clock at call time.
		final Timestamp current = new Timestamp(Calendar.getInstance().getTimeInMillis());
		List result = null;
		try {
			final Query query = this.entityManager.createNamedQuery("Payment.CurrentPaymentByStatus");
			query.setParameter(1, status);
			query.setParameter(2, current);
			result = query.getResultList();
		}
		catch (final Throwable e) {
			throw new EPWFDAOException(-1, new StringBuilder("Failed to execute query[Payment.ByStatus] by status[").append(status).append("]").toString(), e);
		}
		return result;
	}
	
	@Override
	public Payment genSerialNumberAndUpdatePayment(final Long paymentId) throws EPWFDAOException {
		Payment payment = null;
		Long serialNumber = null;
		try {
			// getCompletePayment returns null for a null id. The dereference below then fails, and
			// the catch wraps that failure.
			payment = getCompletePayment(paymentId);
			final Set<EntityAllocation> entities = payment.getEntityAllocations();
			final Set<EntityAllocation> newEntities = new HashSet<EntityAllocation>();
			// One sequence value is drawn per allocation, so every allocation of the payment gets
			// a distinct serial number.
			for (final EntityAllocation entity : entities) {
				serialNumber = this.getSerialNumber(payment.getBillingApplicationCd());
				entity.setSerialNo(serialNumber);
				newEntities.add(entity);
			}
			payment.setEntityAllocations(newEntities);
			super.merge(payment);
			super.flush();
		} catch (final Throwable e) {
			throw new EPWFDAOException(-1, new StringBuilder("Failed to updatePaymentStatus: paymentId[").append(paymentId).append("]").toString(), e);
		}
		return payment;
	}

	/**
	 * Each billing application code selects its own sequence. CRIS and CRIS-W share one sequence,
	 * and CRIS-E and CRIS-C each have their own. Matching ignores case.
	 */
	protected Long getSerialNumber(final String billingAppCode) throws EPWFDAOException {
		Long serialNumber = null;
		Query query = null;
		try {
			if (billingAppCode == null) {
				// This exception and the one for an unknown code are thrown inside the try. The
				// catch below rewraps them, so callers see the generic sequence message with the
				// original exception as its cause.
				throw new EPWFDAOException(new StringBuilder("getSerialNumber - Invalid Billing Application Code :").append(billingAppCode).toString());
			}
			// each billing region has its own serial number sequence
			if (billingAppCode.equalsIgnoreCase("CRIS") || billingAppCode.equalsIgnoreCase("CRIS-W")) {
				query = entityManager.createNamedQuery("Payment.GetSerialNoSequence");
			} else if (billingAppCode.equalsIgnoreCase("CRIS-E")) {
				query = entityManager.createNamedQuery("Payment.GetEastSerialNoSequence");
			} else if (billingAppCode.equalsIgnoreCase("CRIS-C")) {
				query = entityManager.createNamedQuery("Payment.GetCentralSerialNoSequence");
			} else {
				throw new EPWFDAOException(new StringBuilder("getSerialNumber - Invalid Billing Application Code :").append(billingAppCode).toString());

			}

			final List result = query.getResultList();
			// The sequence value arrives as the first row, a BigDecimal, and is narrowed with
			// longValue.
			final BigDecimal num = (BigDecimal) result.get(0);
			serialNumber = new Long(num.longValue());

		} catch (final Throwable e) {
			throw new EPWFDAOException(-1, new StringBuilder("Failed to execute query[Payment.GetSerialNoSequence]").toString(), e);
		}

		return serialNumber;
	}
	@Override
	public List<PaymentServiceMessage> createPaymentServiceMessagesForPayment(
			Long paymentId, List<PaymentServiceMessage> paySvcMsgList)
			throws EPWFDAOException {
		
		// There is no try here, so a missing payment surfaces as an unwrapped runtime exception.
		// Each message gets its back reference before it joins the payment's set.
		Payment payment = findEntityById(paymentId);
		Set<PaymentServiceMessage> pSvcMsgSet = payment.getPaymentServiceMessages();
		for (PaymentServiceMessage pSvcMsg : paySvcMsgList) {
			pSvcMsg.setPayment(payment);
			pSvcMsgSet.add(pSvcMsg);
		}
		payment.setPaymentServiceMessages(pSvcMsgSet);
		super.flush();
		
		List<PaymentServiceMessage> returnList = new ArrayList<PaymentServiceMessage>();
		// The returned list holds all of the payment's messages, including ones that existed
		// before this call.
		returnList.addAll(payment.getPaymentServiceMessages());
		return returnList;
	}

}
