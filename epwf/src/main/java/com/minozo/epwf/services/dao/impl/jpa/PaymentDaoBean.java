/*
 * Implements the payment data-access bean on top of the JPA entity manager that
 * EpwfAbstractDaoBean provides. It mixes four ways of working: named queries, native SQL assembled
 * as strings, entity loads followed by merge and flush, and plain JDBC on a connection from a JNDI
 * data source for the fifty-record searches. Many methods turn reference-data enum lists into
 * string lists before binding them to IN clauses. Most wrap any failure, runtime errors included,
 * in EPWFDAOException with code -1 and a message naming the query and its inputs. The capture step
 * updates statuses first and then reads the updated rows back. The auto-pay de-enrollment export
 * merges payments, their service messages and batch requests into one list.
 */
package com.minozo.epwf.services.dao.impl.jpa;
import com.minozo.epwf.common.DatabaseHelper;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.PAYMENT_STATUS;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.PAYMENT_VENDOR_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.TRANSACTION_TYPE_CD;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.events.handlers.EventHandlerHelper;
import com.minozo.epwf.model.Address;
import com.minozo.epwf.model.AutoPayDeEnrollment;
import com.minozo.epwf.model.BankResponseDef;
import com.minozo.epwf.model.BatchPaymentRequest;
import com.minozo.epwf.model.EntityAllocation;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.PaymentAddress;
import com.minozo.epwf.model.PaymentServiceMessage;
import com.minozo.epwf.model.PostingAllocation;
import com.minozo.epwf.model.data.CustomerReqEntityAllocVo;
import com.minozo.epwf.model.data.PaymentsPostedAndFailedReportVo;
import com.minozo.epwf.services.cache.BankResponseDefCache;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.mdw.common.utilities.ApplicationContext;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.Query;
import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * JPA-backed data access for payments, their addresses and serial numbers.
 */
@Stateless(name = "PaymentDao", mappedName = "com.minozo.epwf.services.dao.PaymentDao")
@TransactionAttribute(TransactionAttributeType.REQUIRED)
public class PaymentDaoBean extends EpwfAbstractDaoBean<Payment, Long> implements PaymentDao {
	/**
	 * Single commons-logging logger shared by every method of the bean. Several methods write
	 * entry and exit markers, the built SQL text or result sizes through it.
	 */
	private static Log logger = LogFactory.getLog(PaymentDaoBean.class);
	
	/**
	 * Validates every filter before touching the database. A blank vendor customer id, any null or
	 * empty code list, or a null date throws at once. The btn argument is not checked and is bound
	 * as given, null included. Each enum list is converted to its toString values because the
	 * named query binds string lists to IN clauses.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<Payment> getPayHistByVendCustIdORBTN(final String vendorCustId,
			final List<TRANSACTION_TYPE_CD> tranTypeList, final List<PAYMENT_SCHEDULE_CD> scheduleTypeList,
			final List<PAYMENT_STATUS> paymentStatusList, final String startDate, final String endDate, final String btn) throws EPWFDAOException {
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
			// Bind order is fixed by the named query: transaction types, then statuses, then
			// schedules. The schedule list therefore goes in after the status list even though the
			// caller passes it first. Dates are parameters 5 and 6 and the btn is parameter 7.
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
			// Arrays.asList applied to a List wraps the whole list as one element, so each list
			// prints inside an extra pair of brackets in this message. For example, a one-element
			// list prints as [[Payment]].
			throw new EPWFDAOException(-1, new StringBuilder("Failed to execute query[Payment.getPaymentsByVendorCustIdAndTranTypeAndStatus] by acctBillId[")
					.append(vendorCustId).append("] tranTypeList[").append(Arrays.asList(tranTypeList)).append("] schedTypeList[").append(Arrays.asList(scheduleTypeList)).append("] paymentStatusList[").append(Arrays.asList(paymentStatusList)).append("] startDate[")
					.append(startDate).append("] endDate[").append(endDate).append("]").toString(), e);
		}
		return result;
	}
	
	/**
	 * Binds the last name as parameter 1 and the first name as parameter 2, the reverse of the
	 * argument order, matching the named query's placeholders. Names are bound exactly as given,
	 * with no trimming or case change here. The raw result list is returned unchanged.
	 */
	@Override
	public List<Payment> getPaymentByPayerName(final String firstName, final String lastName) throws EPWFDAOException {
		List result = null;
		try {
			final Query query = this.entityManager.createNamedQuery("Payment.ByPayerName");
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
	
	/**
	 * A null payment is ignored and nothing is deleted. Otherwise only the id is handed to
	 * deleteEntity from the base class, so the caller's instance need not be managed in this
	 * persistence context. Any failure is rethrown with the entity class name and the id in the
	 * message.
	 */
	@Override
	public void delete(final Payment payment) throws EPWFDAOException {
		try {
			if (payment != null) {
				deleteEntity(payment.getPaymentId());
			}
		}
		catch (final Throwable e) {
			throw new EPWFDAOException(-1, new StringBuilder("Failed to delete entity[").append(Payment.class.getName())
					.append("] by id[").append(payment.getPaymentId()).append("]").toString(), e);
		}
	}

	/**
	 * Loads the payment through the base findById and sets the status code. It then fills both
	 * audit fields and merges. The flush forces the UPDATE to reach the database inside the try,
	 * so constraint or SQL errors surface here as EPWFDAOException instead of at commit. If
	 * findById yields no payment, the first setter call fails and is wrapped the same way.
	 */
	@Override
	public Payment updatePaymentStatus(final Long paymentId, final String status, final String lastUpdtUser) throws EPWFDAOException {
		Payment payment = null;
		try {
			payment = super.findById(paymentId);
			payment.setPaymentStatusCd(status);
			payment.getAuditFields().setLastUpdatedBy(lastUpdtUser);
			// The audit timestamp comes from the JVM clock. The native variant below instead
			// stamps the row with the database SYSDATE.
			payment.getAuditFields().setLastUpdateDate(new Timestamp(new Date().getTime()));
			super.merge(payment);
			super.flush();
		} catch (final Throwable e) {
			throw new EPWFDAOException(-1, new StringBuilder("Failed to updatePaymentStatus: paymentId[").append(paymentId).append("]").toString(), e);
		}
		return payment;
	}

	/**
	 * Native-SQL status update that skips loading the entity. It writes status, user and SYSDATE
	 * in one statement and returns the row count, 0 when no payment has the id. Because it
	 * bypasses the persistence context, a Payment already loaded in the same context keeps its old
	 * status in memory until it is refreshed or reloaded.
	 */
	@Override
	public int updatePaymentStatusWithSQL(final Long paymentId, final String status, final String lastUpdtUser) throws EPWFDAOException {
		try {
			String updtQuery = "update PAYMENT set payment_status_cd  = ?, LAST_MODIFIED_USER_NM = ?, LAST_MODIFIED_DTTM = sysdate where payment_id = ?";
			Query query = entityManager.createNativeQuery(updtQuery)
			.setParameter(1, status).setParameter(2, lastUpdtUser).setParameter(3, paymentId);
			return query.executeUpdate();
		} catch (final Throwable e) {
			throw new EPWFDAOException(-1, new StringBuilder("Failed to updatePaymentStatusWithSQL: paymentId[")
					.append(paymentId).append("]").toString(), e);
		}
	}

	/**
	 * Creates each payment in list order through createCompletePayment and collects the returned
	 * ids in the same order. The first failure ends the loop with that exception. Payments created
	 * before it were written in the same container transaction, which the REQUIRED attribute joins
	 * or starts. An empty input list yields null rather than an empty list.
	 */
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

	/**
	 * Before the insert, each PaymentAddress that carries an Address is matched against stored
	 * addresses by first line, second line, city, state and postal code. On a match the stored
	 * Address is put in its place, so the new link references the existing row. The payment is
	 * then persisted through createEntity and its id returned, or null if createEntity returns
	 * null.
	 */
	@Override
	public Long createCompletePayment(final Payment myPayment) throws EPWFDAOException {
		Long paymentId = null;
		final Payment payment = myPayment;

		// reuse an already stored address instead of inserting a duplicate
		final Set<PaymentAddress> PaymentAddres = payment.getPaymentAddresses();
		if (PaymentAddres != null) {
			for (final PaymentAddress aPayAddr : PaymentAddres) {
				if (aPayAddr.getAddress() != null) {
					final Address aAddr = aPayAddr.getAddress();
					// Whether the second address line is blank decides, inside the lookup, whether
					// the five-field or the four-field named query runs. A failing lookup
					// propagates as the EPWFDAOException it raises, and the payment is not
					// created.
					final Address attachedAddress = findAddressByAddrCityStZip(aAddr.getPrimaryDeliveryAdrs(), aAddr.getSecondaryDeliveryAdrs(), aAddr.getCityNm(),
							aAddr.getStateCd(), aAddr.getPostalCd());
					if (attachedAddress != null) {
						aPayAddr.setAddress(attachedAddress);
					}
				}
			}
		}
		// The id is read from the object createEntity returns, so that object must carry the
		// generated key once the insert has happened.
		final Payment payemnt = createEntity(payment);
		if (payemnt != null) {
			paymentId = payemnt.getPaymentId();
		}
		return paymentId;
	}
	
	/**
	 * Returns null for a null id without querying. Otherwise it loads the payment and iterates its
	 * address links, service messages, entity allocations and posting allocations, while the
	 * persistence context is still open. Callers can then read these collections after the bean
	 * returns. Null collections are skipped. If the load yields no payment, the first getter call
	 * fails and is wrapped with the id.
	 */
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
					// Reading the Address behind each link loads that nested entity too, one level
					// deeper than the other three collections, whose elements are only iterated.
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

	/**
	 * Picks one of two named queries. With a non-blank second line, all five values are bound.
	 * With a blank or null second line, the four-parameter query leaves that column out of the
	 * match. The first non-null row found is returned, so stored duplicates are tolerated and the
	 * earliest in result order wins. Null means no match.
	 */
	public Address findAddressByAddrCityStZip(final String addr1, final String addr2, final String city, final String st, final String zip)
			throws EPWFDAOException {
		Address address = null;
		Query query = null;
		try {
			if (!MiscUtils.isStringNullOrEmpty(addr2)) {
				query = this.entityManager.createNamedQuery("Address.GetAddressByAddrCityStZip");
				query.setParameter(1, addr1).setParameter(2, addr2).setParameter(3, city).setParameter(4, st).setParameter(5, zip);
			}
			else {
				query = this.entityManager.createNamedQuery("Address.GetAddressByAddrCityStZip2");
				query.setParameter(1, addr1).setParameter(2, city).setParameter(3, st).setParameter(4, zip);
			}
			final List<Address> result = query.getResultList();
			// The loop stops at the first non-null element. An empty result leaves the address
			// null, which tells createCompletePayment to insert the new address instead.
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
	 * Runs in two phases. First a named bulk update moves up to maxPayments eligible payments to
	 * the capture-in-progress status. Then the rows in that status are read back with the same
	 * schedule, method and vendor filters. For four listed vendor codes, spare capacity is filled
	 * with refunds that are still capture-ready, so the result can mix both kinds.
	 */
	@Override
	public List<Payment> updateEligiblePaymentsToCaptureInProgress(final String payMethodCd, final String payScheduleCd,
			final Long maxPayments, final String  payVendorCd) throws EPWFDAOException {
		List<Payment> payments = null;
		String updtQuery = null;
		Query query = null;
		// Both code arguments arrive as comma-separated text and are split here for the IN
		// parameters. The raw strings are still passed on to the read-back call, which splits them
		// again itself.
		List<String> payScheduleCds = MiscUtils.getListFromCommaSeparatedString(payScheduleCd);
		List<String> payMethodCds = MiscUtils.getListFromCommaSeparatedString(payMethodCd);
		logger.info(new StringBuilder("LpaymentStatusCds:").append(payScheduleCds).toString());
		logger.info(new StringBuilder("payMethodCds:").append(payMethodCds).toString());
		try {
			// A non-empty method list selects the update that filters by method. With no method
			// codes at all, the other update is used and the method filter is left out, rather
			// than matching nothing.
			if (payMethodCds != null && payMethodCds.size() > 0) {
				query = this.entityManager.createNamedQuery("Payment.UpdatePaymentStatusCode");
				// maxPayments is bound as parameter 4, so the named update itself limits how many
				// rows change status in this call.
				query.setParameter(1, payMethodCds).setParameter(2, payScheduleCds).setParameter(3, payVendorCd).setParameter(4, maxPayments);
				query.executeUpdate();
				logger.info("Update Executed: UPDATE_STATUS_BY_METHOD_SCHEDULE_TRANS_VENDOR");
			} else {
				query = this.entityManager.createNamedQuery("Payment.UpdatePaymentStatusCodeMethod");
				// Without method codes, the update binds schedules, vendor and the cap as
				// parameters 1 to 3.
				query.setParameter(1, payScheduleCds).setParameter(2, payVendorCd).setParameter(3, maxPayments);
				query.executeUpdate();
				logger.info("Update Executed: UPDATE_STATUS_BY_SCHEDULE_TRANS_VENDOR");
			}
			// The read-back selects every capture-in-progress payment for these filters, not only
			// the rows this call changed. Payments left in that status by an earlier run are
			// therefore returned again.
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
				// Free capacity after the read-back. For example, maxPayments 500 with 420
				// payments read back gives rowNum 80, which is bound as the row limit of the
				// refund query. When the read-back already holds maxPayments or more, this branch
				// is skipped.
				Long rowNum = maxPayments - payments.size();
				// The refund query is chosen from the raw method string being blank or not, rather
				// than from the size of the split list that chose the update.
				if(!MiscUtils.isStringNullOrEmpty(payMethodCd)){
					query = this.entityManager.createNamedQuery("Payment.RefundsByStatusSchedCdandPmtMethod")
								.setParameter(1, PAYMENT_STATUS.Capture_Ready.toString())
								.setParameter(2, payScheduleCds)
								.setParameter(3, payMethodCds)
								.setParameter(4, payVendorCd)
								.setParameter(5, rowNum);
					// Refunds are appended after the updated payments and their status is not
					// changed by this method, so they come back still capture-ready.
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

	/**
	 * Splits the comma-separated schedule and method strings and runs one of two named queries.
	 * With at least one method code, the method filter applies; otherwise a query without it runs.
	 * Status and vendor are bound as single values. Each branch has its own try, so the error
	 * message names the query that actually failed.
	 */
	@Override
	public List<Payment> getPaymentsByStatusScheduleAndMethodAndVendor(final String paymentStatus, final String paymentSchedCd, final String paymentMethodCd, final String payVendorCd) throws EPWFDAOException {
		List<Payment> paymentList = null;
		Query query = null;
		List<String> payScheduleCds = MiscUtils.getListFromCommaSeparatedString(paymentSchedCd);
		List<String> paymentMethodCds = MiscUtils.getListFromCommaSeparatedString(paymentMethodCd);
		logger.info(new StringBuilder("paymentStatusCds:").append(payScheduleCds).toString());
		logger.info(new StringBuilder("paymentMethodCds:").append(paymentMethodCds).toString());
		// A null or empty method list means no method filter at all, not an empty match.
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

	/**
	 * Returns every payment with the given status. It then walks each payment's address set so
	 * those links are loaded before return. Service messages and allocations are not walked here,
	 * so only the addresses are guaranteed readable afterwards.
	 */
	@Override
	public List<Payment> getAllPaymentsByStatus(final String status) throws EPWFDAOException {

		List<Payment> result = null;
		try {
			final Query query = this.entityManager.createNamedQuery("Payment.ByStatus");
			query.setParameter(1, status);
			result = query.getResultList();
			// walk the addresses so they are loaded
			Iterator<PaymentAddress> paymentAddressIterator;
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
		// The current moment is taken from the JVM clock and bound as parameter 2. The named query
		// therefore compares payment dates against application time, not database time.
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
	
	/**
	 * Loads the payment with every association through getCompletePayment. It then draws one new
	 * serial number per entity allocation from the sequence chosen by the payment's billing
	 * application code. For example, three allocations consume three sequence values, one each.
	 * Calling it again assigns fresh numbers that replace the earlier ones. The payment is then
	 * merged and flushed.
	 */
	@Override
	public Payment genSerialNumberAndUpdatePayment(final Long paymentId) throws EPWFDAOException {
		Payment payment = null;
		Long serialNumber = null;
		try {
			payment = getCompletePayment(paymentId);
			final Set<EntityAllocation> entities = payment.getEntityAllocations();
			final Set<EntityAllocation> newEntities = new HashSet<EntityAllocation>();
			// Each iteration calls getSerialNumber, so there is one sequence query per allocation,
			// all tied to the same billing code.
			for (final EntityAllocation entity : entities) {
				serialNumber = this.getSerialNumber(payment.getBillingApplicationCd());
				entity.setSerialNo(serialNumber);
				newEntities.add(entity);
			}
			// The new set holds the same allocation objects. It replaces the payment's set before
			// merge and flush write the serial numbers.
			payment.setEntityAllocations(newEntities);
			super.merge(payment);
			super.flush();
		} catch (final Throwable e) {
			throw new EPWFDAOException(-1, new StringBuilder("Failed to updatePaymentStatus: paymentId[").append(paymentId).append("]").toString(), e);
		}
		return payment;
	}

	/**
	 * Chooses a named sequence query from the billing application code, compared
	 * case-insensitively. The first two codes tested share one sequence, and each of the other two
	 * has its own. A null or unlisted code throws inside the try, so it reaches the caller wrapped
	 * in the generic sequence-query exception, with the specific message kept as the cause.
	 */
	protected Long getSerialNumber(final String billingAppCode) throws EPWFDAOException {
		Long serialNumber = null;
		Query query = null;
		try {
			if (billingAppCode == null) {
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

			// Only the first row is read. Its value is cast to BigDecimal and narrowed to a Long,
			// so a result of another numeric type fails the cast and is wrapped.
			final List result = query.getResultList();
			final BigDecimal num = (BigDecimal) result.get(0);
			serialNumber = new Long(num.longValue());

		} catch (final Throwable e) {
			throw new EPWFDAOException(-1, new StringBuilder("Failed to execute query[Payment.GetSerialNoSequence]").toString(), e);
		}

		return serialNumber;
	}
	/**
	 * Attaches each new message to the managed payment: it sets the message's back-reference and
	 * adds it to the payment's message set. It then flushes pending changes. The returned list
	 * holds every message of the payment afterwards, existing ones included, in the set's
	 * iteration order. There is no try block, so failures reach the caller as the provider's own
	 * exceptions.
	 */
	@Override
	public List<PaymentServiceMessage> createPaymentServiceMessagesForPayment(
			Long paymentId, List<PaymentServiceMessage> paySvcMsgList)
			throws EPWFDAOException {
		
		Payment payment = findEntityById(paymentId);
		Set<PaymentServiceMessage> pSvcMsgSet = payment.getPaymentServiceMessages();
		for (PaymentServiceMessage pSvcMsg : paySvcMsgList) {
			pSvcMsg.setPayment(payment);
			pSvcMsgSet.add(pSvcMsg);
		}
		payment.setPaymentServiceMessages(pSvcMsgSet);
		super.flush();
		
		List<PaymentServiceMessage> returnList = new ArrayList<PaymentServiceMessage>();
		returnList.addAll(payment.getPaymentServiceMessages());
		return returnList;
	}

	/**
	 *  (non-Javadoc)
	 * @see com.minozo.epwf.services.dao.PaymentDao#createPaymentSvcMsgAndUpdtPaymentStatus(java.lang.Long, com.minozo.epwf.model.PaymentServiceMessage, java.lang.String, java.lang.String)
	 */
	@Override
	public Payment createPaymentSvcMsgAndUpdtPaymentStatus(Long paymentId, PaymentServiceMessage svcMsg, String paymentStatus, String lastUpdtUser) throws EPWFDAOException {
		// The payment is loaded first so the message can reference the managed instance. Status,
		// audit fields and the new message are then merged and written by a single flush. There is
		// no try block, so a failed load or flush is not converted to EPWFDAOException.
		Payment payment = findEntityById(paymentId);
		
		//Set the payment reference to the payment service message
		svcMsg.setPayment(payment);
		
		//Add the service message to the payment's message set
		payment.getPaymentServiceMessages().add(svcMsg);
		
		//change the status of the payment
		payment.setPaymentStatusCd(paymentStatus);

		//change last updated user and timestamp field
		payment.getAuditFields().setLastUpdatedBy(lastUpdtUser);
		// The audit time comes from the JVM clock, as in updatePaymentStatus.
		payment.getAuditFields().setLastUpdateDate(new java.sql.Timestamp(new java.util.Date().getTime()));
		
		//merge both the svc message & payment
		entityManager.merge(svcMsg);
		entityManager.merge(payment);
		super.flush();
		
		return payment;
	}
	
	/* (non-Javadoc)
	 * @see com.minozo.epwf.services.dao.PaymentDao#getAllPaymentIdsByStatus(java.lang.String)
	 */
	@Override
	public List<Long> getAllPaymentIdsByStatus(String status) throws EPWFDAOException {
		// Delegates to getAllPaymentsByStatus, which also walks every payment's addresses, and
		// keeps only the ids of non-null rows. An empty result is reported as null, not as an
		// empty list, so callers must test for null.
		List<Long>	paymentIdList = new ArrayList<Long>();
		List<Payment>	paymentList = getAllPaymentsByStatus(status);
		
		for (Payment payment : paymentList) {
			if (payment != null) {
				paymentIdList.add(payment.getPaymentId());
			}
		}
		if (paymentIdList.size() != 0) {
			return paymentIdList;
		}
		return null;
	}


	/* (non-Javadoc)
	 * @see com.minozo.epwf.services.dao.PaymentDao#getPaymentServiceMessagesByPaymentAndType(java.lang.Long, java.lang.String)
	 */
	@Override
	public List<PaymentServiceMessage> getPaymentServiceMessagesByPaymentAndType(Long paymentId, String messageType) throws EPWFDAOException {
		// A null id, a null type or a blank type skips the lookup and returns null. Matching trims
		// both sides, so a stored type ' X ' equals the argument 'X '. When no message matches,
		// null is returned too, never an empty list.
		if ((paymentId != null) && (messageType != null) && (messageType.trim().length() != 0)) {
			List<PaymentServiceMessage> paymentSvcMsgList = new ArrayList<PaymentServiceMessage>();
			Payment payment = findEntityById(paymentId);
			
			Set<PaymentServiceMessage> paymentSvcMsgSet = payment.getPaymentServiceMessages();
			for (PaymentServiceMessage aPaymentSvcMsg : paymentSvcMsgSet) {
				if (aPaymentSvcMsg.getServiceTypeCd().trim().equals(messageType.trim())) {
					paymentSvcMsgList.add(aPaymentSvcMsg);
				}
			}
			if (paymentSvcMsgList.size() != 0) {
				return paymentSvcMsgList;
			}
		}
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.minozo.epwf.services.dao.PaymentDao#getAssociatedPaymentRecords(java.lang.Long, java.util.List, java.util.List)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<Payment> getAssociatedPaymentRecords(Long	originalPaymentId, List<String> 	transactionTypes, List<String> paymentStatus) throws EPWFDAOException {
		// Finds payments linked to the original payment id with a transaction type and status in
		// the given lists. The lists are already strings and are bound directly to the IN
		// parameters, with no enum conversion. The initial empty list is replaced by the query
		// result.
		List<Payment> associatedPaymentRecs = new ArrayList<Payment>();
		
		try {
			Query query = entityManager.createNamedQuery("Payment.getAssociatedPaymentRecords");
			
			query.setParameter(1, originalPaymentId);
			query.setParameter(2, transactionTypes);
			query.setParameter(3, paymentStatus);
			
			associatedPaymentRecs = (List<Payment>)query.getResultList();
			
			return associatedPaymentRecs;
		}
		catch (Throwable e) {
			throw new EPWFDAOException(-1, "Failed to execute query[Payment.getAssociatedPaymentRecords]", e);
		}
		
	}
	
	
	/*  (non-Javadoc)
	 * @see com.minozo.epwf.services.dao.PaymentDao#getPaymentServiceMessagesByServiceActionTypeAndStatus(java.lang.String, java.lang.String, java.lang.String)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<PaymentServiceMessage> getPaymentServiceMessagesByServiceActionTypeAndStatus(
			String serviceAction, String serviceType, String serviceStatus)
			throws EPWFDAOException {
		// Defaults used when the job properties cannot be read or parsed. They keep messages at
		// least one day old, for payments created within the last 95 days.
		int daysBeforeCreatedDTTM = 1;
		int daysBeforePaymentCreateDT = 95;
		
		// serviceAction is only checked for null, while type and status must also be non-blank.
		// Failing any check returns null without querying.
		if (serviceAction != null && serviceType != null && 
			serviceStatus != null && serviceType.trim().length() != 0 &&
			serviceStatus.trim().length() != 0) {
			
			
			try {
				// Both values come from the same property group. If the first parses and the
				// second throws, the first keeps its new value and the second keeps its default,
				// because the catch only logs.
				daysBeforeCreatedDTTM = Integer
						.parseInt(MiscUtils
								.getApplicationProperty(
										"BatchACHConfirmationExtractJob",
										"daysBeforeCreatedDTTM"));
				daysBeforePaymentCreateDT = Integer
						.parseInt(MiscUtils
								.getApplicationProperty(
										"BatchACHConfirmationExtractJob",
										"daysBeforePaymentCreateDT"));
			} catch (Exception e) {
				logger.error("Unable to read from the property -:BatchACHConfirmationExtractJob:-", e);
		}

			List<PaymentServiceMessage>	paymentSvcMsgList = new ArrayList<PaymentServiceMessage>();
			  String selectQuery = "";
			  
			  try {
			  
			   // The two day counts are written into the SQL text as integers. With the defaults
			   // this reads "PS.CREATED_DTTM <= SYSDATE-1 and PS.PAYMENT_CREATE_DT >= SYSDATE -
			   // 95". The three codes are bound. This single-payment variant keeps only payments
			   // whose verification reference is null.
			   selectQuery =" select ps.* from payment_service_message ps,payment p "+
			         " where PS.SERVICE_ACTION_CD = ? and PS.SERVICE_STATUS_CD = ? and "+
			         " PS.SERVICE_TYPE_CD=? and PS.PAYMENT_ID=P.PAYMENT_ID " +
			         "and P.PMT_VERIFICATION_REFERENCE_VAL is null "+
			         "and PS.CREATED_DTTM <= SYSDATE-"+daysBeforeCreatedDTTM+
			         " and PS.PAYMENT_CREATE_DT >= SYSDATE - "+daysBeforePaymentCreateDT;		 
			   
			   logger.info("EFT Query for Single payment:-"+selectQuery);
			   Query query = entityManager.createNativeQuery(selectQuery, PaymentServiceMessage.class);
			   // Bind order is action, status, type, following the WHERE clause. That differs from
			   // the argument order, where type comes before status.
			   query.setParameter(1, serviceAction);
			   query.setParameter(2, serviceStatus);
			   query.setParameter(3, serviceType);
			
			   paymentSvcMsgList = (List<PaymentServiceMessage>)query.getResultList();
			   return paymentSvcMsgList;
			  } catch (Throwable e) {
			   e.printStackTrace();
			   throw new EPWFDAOException(-1,
			     "Failed to execute query[" + selectQuery + "]", e);
			  }
			 }
			 return null;
			}
	
	/* (non-Javadoc)
	 * @see com.minozo.epwf.services.dao.PaymentDao#getMultiPaymentServiceMessagesByServiceActionTypeAndStatus(java.lang.String, java.lang.String, java.lang.String)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<PaymentServiceMessage> getMultiPaymentServiceMessagesByServiceActionTypeAndStatus(
			String serviceAction, String serviceType, String serviceStatus)
			throws EPWFDAOException {
		// Same defaults as the single-payment variant: one day of age and a 95-day creation
		// window, unless the job properties override them.
		int daysBeforeCreatedDTTM = 1;
		int daysBeforePaymentCreateDT = 95;
		
		if (serviceAction != null && serviceType != null &&
			serviceStatus != null && serviceType.trim().length() != 0 &&
			serviceStatus.trim().length() != 0) {
			
			// Property failures are only logged, so the defaults stay in effect for any value that
			// did not parse.
			try {
				daysBeforeCreatedDTTM = Integer
						.parseInt(MiscUtils
								.getApplicationProperty(
										"BatchACHConfirmationExtractJob",
										"daysBeforeCreatedDTTM"));
				daysBeforePaymentCreateDT = Integer
						.parseInt(MiscUtils
								.getApplicationProperty(
										"BatchACHConfirmationExtractJob",
										"daysBeforePaymentCreateDT"));
		} catch (Exception e) {
				logger.error("Unable to read from the property -:BatchACHConfirmationExtractJob:-", e);
		}
			
			String	selectQuery = "";
			List<PaymentServiceMessage>	paymentSvcMsgList = new ArrayList<PaymentServiceMessage>();
			
			try {
				
				 // Same filter as the single-payment query, except that the verification reference
				 // must be present. Rows are ordered by that reference, so messages of payments
				 // sharing one reference come out next to each other.
				 selectQuery =" select ps.* from payment_service_message ps,payment p "+
		         "where PS.SERVICE_ACTION_CD = ?  and PS.SERVICE_STATUS_CD = ? and "+
		         "PS.SERVICE_TYPE_CD = ? and PS.PAYMENT_ID=P.PAYMENT_ID  "+
		         "and P.PMT_VERIFICATION_REFERENCE_VAL is not null  "+
		         "and PS.CREATED_DTTM <= SYSDATE-"+daysBeforeCreatedDTTM+
		         " and PS.PAYMENT_CREATE_DT >= SYSDATE - "+daysBeforePaymentCreateDT+
		         " order by P.PMT_VERIFICATION_REFERENCE_VAL ";
				
				logger.info("EFT Query for Multi payment:-"+ selectQuery);
				Query query = entityManager.createNativeQuery(selectQuery, PaymentServiceMessage.class);
				// As in the single-payment variant, status is bound before type to match the WHERE
				// clause.
				query.setParameter(1, serviceAction);
				query.setParameter(2, serviceStatus);
				query.setParameter(3, serviceType);
			
				paymentSvcMsgList = (List<PaymentServiceMessage>)query.getResultList();
				return paymentSvcMsgList;
			}
			catch (Throwable e) {
				e.printStackTrace();
				throw new EPWFDAOException(-1, "Failed to execute query[" + selectQuery + "]", e);
			}			
		}
		return null;
	}
	

	
	/* (non-Javadoc)
	 * @see com.minozo.epwf.services.dao.PaymentDao#retrieveAndCalculateTotalAmount(java.lang.String, java.util.List, java.lang.String, java.lang.Long)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Double retrieveAndCalculateTotalAmount(String transTyp,List<String> paymentStatus , String vendorCustomerId, Long paymentId) throws EPWFDAOException{
		// Sums payment_amt over the rows of one of two named queries. With a null paymentId every
		// matching payment counts. Otherwise the variant that excludes that payment runs, with the
		// id bound as parameter 4. For example, matches of 10.0, 20.5 and 4.5 give 35.0, and no
		// rows give 0.0. Only the base amount is added, not fee or tax.
		List<Payment>	paymentList = new ArrayList<Payment>();
		double totalAmt = 0.00;
		try
		{
			Query query = null;
			if(paymentId == null)
				query = entityManager.createNamedQuery("Payment.RetrieveAndCalculateTotalAmount");
			else
				query = entityManager.createNamedQuery("Payment.RetrieveAndCalculateTotalAmountExcludingCurrentPmt");

			
			query.setParameter(1, transTyp);
			query.setParameter(2, paymentStatus);
			query.setParameter(3, vendorCustomerId);
			if(paymentId != null)
				query.setParameter(4, paymentId);
			
			paymentList = (List<Payment>)query.getResultList();
			if (paymentList != null)
			{	
				for(int i=0; i <paymentList.size(); i++)
				{
					totalAmt = totalAmt + paymentList.get(i).getPaymentAmt();
				}
			}	
		}
		catch (Throwable e) {
			throw new EPWFDAOException(-1, "Failed to execute query[Payment.RetrieveAndCalculateTotalAmount]", e);
		}
		 return totalAmt;
	}
	
	/* (non-Javadoc)
	 * @see com.minozo.epwf.services.dao.PaymentDao#updatetaxDetails(java.lang.Long, java.lang.String, java.lang.String)
	 */
	@Override
	public void updatetaxDetails(Long paymentId, String tarcode, String taxExemptCd) throws EPWFDAOException{
		// Loads the payment and always overwrites the tar code, null included. The tax-exempt code
		// changes only when a non-blank value is supplied, so a blank argument keeps the stored
		// one. Merge and flush write the change before returning, and any failure is wrapped with
		// the payment id.
		Payment payment = null;
		try{
			payment = findEntityById(paymentId);
			payment.setTarCd(tarcode);
			if (!MiscUtils.isStringNullOrEmpty(taxExemptCd))
            {
                payment.setTaxExemptCd(taxExemptCd);
            }
			merge(payment);
			flush();
		}
		catch(Throwable  e){
			throw new EPWFDAOException(-1,
					"Failed to updateTaxDetails: paymentId[" + paymentId + "]", e);
			
		}	
	}
	
	/** (non-Javadoc)
	 * @see com.minozo.epwf.services.dao.PaymentDao#getPaymentsByOrderNo(java.lang.String, java.util.List, java.util.List, java.util.List, java.lang.String, java.lang.String)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<Payment> getPaymentsByOrderNo(String orderNo, 
			List<EPWFReferenceDataConstants.TRANSACTION_TYPE_CD> tranTypeList,
			List<EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD> scheduleTypeList,
			List<EPWFReferenceDataConstants.PAYMENT_STATUS> paymentStatusList,
			String startDate,
			String endDate)
			throws EPWFDAOException {
		
		// Rejects, before querying, a blank order number, any null or empty code list, or a null
		// date. The three lists become string lists. Here schedule codes are parameter 3 and
		// statuses parameter 4, the reverse of getPayHistByVendCustIdORBTN, because each named
		// query fixes its own order. Dates are bound as the caller's strings.
		if ((MiscUtils.isStringNullOrEmpty(orderNo)) ||
			(tranTypeList == null || tranTypeList.isEmpty()) ||
			(scheduleTypeList == null || scheduleTypeList.isEmpty()) ||
			(paymentStatusList == null || paymentStatusList.isEmpty()) ||
			(startDate == null) ||
			(endDate == null) )
		{					
				throw new EPWFDAOException("Invalid Params calling getPaymentsByOrderNo()");

		}
		
		ArrayList<String> myTranTypeList = new ArrayList<String>();
		for (EPWFReferenceDataConstants.TRANSACTION_TYPE_CD myTranCd: tranTypeList ){
			myTranTypeList.add(myTranCd.toString());
		}
		
		ArrayList<String> mySchedTypeList = new ArrayList<String>();
		for (EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD mySchedCd: scheduleTypeList ){
			mySchedTypeList.add(mySchedCd.toString());
		}
		
		ArrayList<String> myPaymentStatusList = new ArrayList<String>();
		for (EPWFReferenceDataConstants.PAYMENT_STATUS myStats: paymentStatusList ){
			myPaymentStatusList.add(myStats.toString());
		}	
		
		List<Payment> result = null;
		try {
			Query query = entityManager.createNamedQuery("Payment.ByOrderNo");
			query.setParameter(1, orderNo);
			query.setParameter(2, myTranTypeList);
			query.setParameter(3, mySchedTypeList);
			query.setParameter(4, myPaymentStatusList);
			query.setParameter(5, startDate);
			query.setParameter(6, endDate);
			
			result = (List<Payment>) query.getResultList();
			} 
		catch (Throwable e) {
			throw new EPWFDAOException(
					-1,
					"Failed to execute query[Payment.ByOrderNo] by orderNo["	+ orderNo
							+ "] tranTypeList[" 	+ Arrays.asList(tranTypeList)
							+ "] schedTypeList["    + Arrays.asList(scheduleTypeList)
							+ "]paymentStatusList[" + Arrays.asList(paymentStatusList)
							+ "] startDate[" + startDate
							+ "] endDate["+ endDate
							+ "]",
					e);
		}
		return result;
	}
	
	/** (non-Javadoc)
	 * @see com.minozo.epwf.services.dao.PaymentDao#getPaymentsByTotalAmtPaid(double, java.util.List, java.util.List, java.util.List, java.lang.String, java.lang.String)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<Payment> getPaymentsByTotalAmtPaid(double totalAmt,
			List<EPWFReferenceDataConstants.TRANSACTION_TYPE_CD> tranTypeList,
			List<EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD> scheduleTypeList,
			List<EPWFReferenceDataConstants.PAYMENT_STATUS> paymentStatusList, 
			String startDate,
			String endDate)
			throws EPWFDAOException {
		
		// Same validation and list conversion as getPaymentsByOrderNo, except that no order number
		// is involved. The total is bound as a double in parameter 1, and there is no cap on how
		// many rows come back.
		if ((tranTypeList == null || tranTypeList.isEmpty()) ||
			(scheduleTypeList == null || scheduleTypeList.isEmpty()) ||
			(paymentStatusList == null || paymentStatusList.isEmpty()) ||
			(startDate == null) ||
			(endDate == null) )			
		{					
				throw new EPWFDAOException("Invalid Params calling getPaymentsByTotalAmtPaid()");

		}
		
		
		ArrayList<String> myTranTypeList = new ArrayList<String>();
		for (EPWFReferenceDataConstants.TRANSACTION_TYPE_CD myTranCd: tranTypeList ){
			myTranTypeList.add(myTranCd.toString());
		}
		
		ArrayList<String> mySchedTypeList = new ArrayList<String>();
		for (EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD mySchedCd: scheduleTypeList ){
			mySchedTypeList.add(mySchedCd.toString());
		}

		ArrayList<String> myPaymentStatusList = new ArrayList<String>();
		for (EPWFReferenceDataConstants.PAYMENT_STATUS myStats: paymentStatusList ){
			myPaymentStatusList.add(myStats.toString());
		}	
		
		List<Payment> result = null;
		try {
			Query query = entityManager.createNamedQuery("Payment.ByTotalAmtPaid");
			query.setParameter(1, totalAmt);
			query.setParameter(2, myTranTypeList);
			query.setParameter(3, mySchedTypeList);
			query.setParameter(4, myPaymentStatusList);
			query.setParameter(5, startDate);
			query.setParameter(6, endDate);
			
			result = (List<Payment>) query.getResultList();
			} 
		catch (Throwable e) {
			throw new EPWFDAOException(
					-1,
					"Failed to execute query[Payment.ByTotalAmtPaid] by totalAmt=[" + totalAmt 
							+ "] tranTypeList[" 	+ Arrays.asList(tranTypeList)
							+ "] schedTypeList["    + Arrays.asList(scheduleTypeList)
							+ "]paymentStatusList[" + Arrays.asList(paymentStatusList)
							+ "] startDate[" + startDate
							+ "] endDate[" + endDate
							+ "]",
					e);
		}
		return result;
	}
	
	/** (non-Javadoc)
	 * @see com.minozo.epwf.services.dao.PaymentDao#getPaymentsByTotalAmtPaidForFiftyRecords(double, java.util.List, java.util.List, java.util.List, java.lang.String, java.lang.String)
	 */
	
	@Override
	public List<Payment> getPaymentsByTotalAmtPaidForFiftyRecords(double totalAmt,
						List<EPWFReferenceDataConstants.TRANSACTION_TYPE_CD> tranTypeList,
						List<EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD> scheduleTypeList,
						List<EPWFReferenceDataConstants.PAYMENT_STATUS> paymentStatusList, 
						String startDate,
						String endDate) throws EPWFDAOException {
		// Returns at most the fifty most recent payments, by descending payment id, whose amount
		// plus tax plus convenience fee equals totalAmt. It uses plain JDBC, not the entity
		// manager. Rows are converted with EventHandlerHelper.convertPmtResultSetToPayment, so the
		// results are new objects, not managed entities. The amount itself is not validated.
		List<Payment> result = new ArrayList<Payment>();

		if ((tranTypeList == null || tranTypeList.isEmpty()) ||
			(scheduleTypeList == null || scheduleTypeList.isEmpty()) ||
			(paymentStatusList == null || paymentStatusList.isEmpty()) ||
			(startDate == null) ||
			(endDate == null) )
		{					
				throw new EPWFDAOException("Invalid Params calling getPaymentsByTotalAmtPaidForFiftyRecords()");
		}
		
		Connection  con = null;
	     PreparedStatement ps = null;
	     ResultSet  rs = null;

	    try{

	    	String sql = null;
	    	// The data source is looked up by name through ApplicationContext on every call, and
	    	// each call takes its own connection from it.
	    	DataSource ds = (DataSource) ApplicationContext.getContext().lookup("MDWDataSource");
	    	con =ds.getConnection();
	    	
	    	// Builds the status IN list as quoted literals from each enum's string form; two
	    	// statuses A and B print as ('A','B'). A comma follows every element except the last.
	    	// The transaction-type and schedule lists below are built the same way.
	    	StringBuffer payStatusListSql = new StringBuffer();
	    	payStatusListSql.append("(");  
	    	for (int i=0; i < paymentStatusList.size(); i++) {
	    	    payStatusListSql.append("'"); 
	    	    payStatusListSql.append(paymentStatusList.get(i));
	    	    payStatusListSql.append("'");
	    	    if (i != paymentStatusList.size() - 1) {
	    	    	payStatusListSql.append(",");
	    	    }   
	    	}
	    	payStatusListSql.append(")");
    	 
	    	StringBuffer transTypeListSql = new StringBuffer();
	    	transTypeListSql.append("(");  
	    	for (int i=0; i < tranTypeList.size(); i++) {
	    		transTypeListSql.append("'"); 
	    		transTypeListSql.append(tranTypeList.get(i));
	    		transTypeListSql.append("'");
	    	    if (i != tranTypeList.size() - 1) {
	    	    	transTypeListSql.append(",");
	    	    }   
	    	}
	    	transTypeListSql.append(")");
	    	 
	    	StringBuffer schedTypeListSql = new StringBuffer();
	    	schedTypeListSql.append("(");  
	    	for (int i=0; i < scheduleTypeList.size(); i++) {
	    		schedTypeListSql.append("'"); 
	    		schedTypeListSql.append(scheduleTypeList.get(i));
	    		schedTypeListSql.append("'");
	    	    if (i != scheduleTypeList.size() - 1) {
	    	    	schedTypeListSql.append(",");
	    	    }   
	    	}
	    	schedTypeListSql.append(")");
			   

			// the start and end dates are bound as parameters
			sql =
			"select * from payment where payment_id in ( " +
			"select payment_id from " +
			"(select rank() over(order by payment_id desc) rnk, payment_id from payment where (payment_amt + total_tax_amt + convenience_fee_amt) =  "
			+ totalAmt
			+ " " +
			"and transaction_type_cd in "
			+ transTypeListSql + "and payment_schedule_cd in " + schedTypeListSql
			+ "and payment_status_cd in " + payStatusListSql 	+ 
			" and payment_process_dt >= " +
			"to_date(?, 'YYYY/MM/DD') " +
			"and payment_process_dt < " + 
			"to_date(?, 'YYYY/MM/DD')) " + 
			"where rnk <= 50)" +
			"order by payment_id desc";
					
			// The total is written into the text in Java's double-to-string form, for example
			// 125.5 appears as "= 125.5". Only the two dates are bound, as parameters 1 and 2,
			// read as YYYY/MM/DD. The start is inclusive and the end exclusive on the full process
			// timestamp. rank() over descending ids numbers the rows, and "rnk <= 50" keeps the
			// top fifty.
			ps = con.prepareStatement(sql);
			ps.setString(1, startDate);
			ps.setString(2, endDate);
			rs = ps.executeQuery();
			result = EventHandlerHelper.convertPmtResultSetToPayment(rs);
			
	    }catch(Throwable  e){		
			throw new EPWFDAOException(
					-1,
					"Failed to execute query by totalAmt=[" + totalAmt
							+ "] tranTypeList[" 	+ Arrays.asList(tranTypeList)
							+ "] schedTypeList["    + Arrays.asList(scheduleTypeList)
							+ "]paymentStatusList[" + Arrays.asList(paymentStatusList)
							+ "] startDate[" + startDate
							+ "] endDate[" + endDate
							+ "]",
					e);    
	    }finally{
	        // Closes connection, result set and statement in finally, so the connection is
	        // released on success and on failure alike.
	        DatabaseHelper.closeConnections(con,  rs,  ps);
	    }
		   
		return result;		
		}

    /**
    *
    * @param businessName  String
    * @param tranTypeList  transaction types to match
    * @param scheduleTypeList payment schedule types to match
    * @param paymentStatusList  payment statuses to match
    * @param startDate  String yyyy/MM/dd
    * @param endDate    String yyyy/MM/dd
    * @return the latest fifty matching payments, newest first
    * @throws EPWFDAOException
    */
    	@Override
    	public List<Payment> getPaymentsByBusinessNameForFiftyRecords(String businessName,
    		List<EPWFReferenceDataConstants.TRANSACTION_TYPE_CD> tranTypeList,
    		List<EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD> scheduleTypeList,
    		List<EPWFReferenceDataConstants.PAYMENT_STATUS> paymentStatusList,
    		String startDate,
    		String endDate) throws EPWFDAOException
    	{
    		// Validation runs before the try, so no connection is taken for a null name, a null
    		// date or an invalid list.
    		List<Payment> result = new ArrayList<Payment>();
    		if (businessName == null || tranTypeList == null || tranTypeList.isEmpty() ||
    		    scheduleTypeList == null || scheduleTypeList.isEmpty() || paymentStatusList == null ||
    		    paymentStatusList.isEmpty() || startDate == null || endDate == null){
    			throw new EPWFDAOException("Invalid Params calling getPaymentsByBusinessNameForFiftyRecords()");
    		}

    		Connection con = null;
    		PreparedStatement ps = null;
    		ResultSet rs = null;
    		try {
    				String sql = null;
    				DataSource ds = (DataSource)ApplicationContext.getContext().lookup("MDWDataSource");
    				con = ds.getConnection();
    				StringBuffer payStatusListSql = new StringBuffer();
    				payStatusListSql.append("(");
    				for (int i = 0; i < paymentStatusList.size(); i++){
                                    payStatusListSql.append("'").append(paymentStatusList.get(i)).append("'");
                                    if (i != (paymentStatusList.size() - 1)){
                                        payStatusListSql.append(",");
                                    }
                                }
                                payStatusListSql.append(")");

                                StringBuffer transTypeListSql = new StringBuffer();
    				transTypeListSql.append("(");
    				for (int i = 0; i < tranTypeList.size(); i++){
                                    transTypeListSql.append("'").append(tranTypeList.get(i)).append("'");
                                    if (i != (tranTypeList.size() - 1)){
                                        transTypeListSql.append(",");
                                    }
                                }
                                transTypeListSql.append(")");
                                StringBuffer schedTypeListSql = new StringBuffer();
    				schedTypeListSql.append("(");
    				for(int i = 0; i < scheduleTypeList.size(); i++){
                                    schedTypeListSql.append("'").append(scheduleTypeList.get(i)).append("'");
                                    if (i != (scheduleTypeList.size() - 1)){
                                        schedTypeListSql.append(",");
                                    }
                                }
                                schedTypeListSql.append(")");
    				// The business name is compared case-insensitively, with upper() on both the
    				// column and the bound value. The process timestamp is cut to its calendar day
    				// through to_char and to_date before comparing. A payment at any time on the
    				// start day therefore counts, while the end day is excluded: start and end one
    				// day apart select exactly the start day.
    				sql = new StringBuilder().append("select * from payment where payment_id in ( ")
    					 .append("select payment_id from (select rank() over(order by payment_id desc) rnk, payment_id ")
    					 .append("from payment where upper(BUSINESS_NM) =upper(?) ")
    					 .append("and transaction_type_cd in ").append(transTypeListSql).append("and payment_schedule_cd in ")
    					 .append(schedTypeListSql).append("and payment_status_cd in ").append(payStatusListSql)
    					 .append(" and to_date(to_char(payment_process_dt, 'MM/DD/YYYY'), 'MM/DD/YYYY') >= ")
    					 .append("to_date(?, 'YYYY/MM/DD') and to_date(to_char(payment_process_dt, 'MM/DD/YYYY'), ")
    					 .append("'MM/DD/YYYY') < ").append("to_date(?, 'YYYY/MM/DD'))")
    					 .append("where rnk <= 50)order by payment_id desc").toString();

    				// Bind order: business name, start date, end date. The code lists are already
    				// literals in the text.
    				ps = con.prepareStatement(sql);
    				ps.setString(1, businessName);
    				ps.setString(2, startDate);
    				ps.setString(3, endDate);
    				rs = ps.executeQuery();
    				result = EventHandlerHelper.convertPmtResultSetToPayment(rs);
    		}
    		catch(Throwable e){
    			throw new EPWFDAOException(-1,new StringBuilder().append("Failed to execute query by businessName=[")
    					.append(businessName).append("] tranTypeList[")
    					.append(Arrays.asList(tranTypeList))
    					.append("] schedTypeList[")
    					.append(Arrays.asList(scheduleTypeList))
    					.append("]paymentStatusList[")
    					.append(Arrays.asList(paymentStatusList))
    					.append("] startDate[")
    					.append(startDate).append("] endDate[").append(endDate).append("]")
    					.toString(),e);
    		}
    		finally {
    			DatabaseHelper.closeConnections(con, rs, ps);
    		}
    		 return result;
    	}
    	/**
                 *
                 * @param lastName
                 * @param tranTypeList
                 * @param scheduleTypeList
                 * @param paymentStatusList
                 * @param startDate
                 * @param endDate
                 * @return the latest fifty matching payments, newest first
                 * @throws EPWFDAOException
                 */
    	@Override
    	public List<Payment> getPaymentsByLastNameForFiftyRecords(String lastName,
    		List<EPWFReferenceDataConstants.TRANSACTION_TYPE_CD> tranTypeList,
    		List<EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD> scheduleTypeList,
    		List<EPWFReferenceDataConstants.PAYMENT_STATUS> paymentStatusList,
    		String startDate,
    		String endDate) throws EPWFDAOException
    	{
    		// Same validation as the business-name variant: a null last name, a null date or any
    		// null or empty list throws before a connection is opened.
    		List<Payment> result = new ArrayList<Payment>();
    		if (lastName == null || tranTypeList == null || tranTypeList.isEmpty() ||
    		    scheduleTypeList == null || scheduleTypeList.isEmpty() || paymentStatusList == null ||
    		    paymentStatusList.isEmpty() || startDate == null || endDate == null){
    			throw new EPWFDAOException("Invalid Params calling getPaymentsByLastNameForFiftyRecords()");
    		}

    		Connection con = null;
    		PreparedStatement ps = null;
    		ResultSet rs = null;
    		try {
    				String sql = null;
    				DataSource ds = (DataSource)ApplicationContext.getContext().lookup("MDWDataSource");
    				con = ds.getConnection();
    				StringBuffer payStatusListSql = new StringBuffer();
    				payStatusListSql.append("(");
    				for (int i = 0; i < paymentStatusList.size(); i++){
                                    payStatusListSql.append("'").append(paymentStatusList.get(i)).append("'");
                                    if (i != (paymentStatusList.size() - 1)){
                                        payStatusListSql.append(",");
                                    }
                                }
                                payStatusListSql.append(")");

                                StringBuffer transTypeListSql = new StringBuffer();
    				transTypeListSql.append("(");
    				for(int i = 0; i < tranTypeList.size(); i++){
                                    transTypeListSql.append("'").append(tranTypeList.get(i)).append("'");
                                    if (i != (tranTypeList.size() - 1)){
                                        transTypeListSql.append(",");
                                    }
                                }
                                transTypeListSql.append(")");
                                StringBuffer schedTypeListSql = new StringBuffer();
    				schedTypeListSql.append("(");
    				for (int i = 0; i < scheduleTypeList.size(); i++){
                                    schedTypeListSql.append("'").append(scheduleTypeList.get(i)).append("'");
                                    if (i != (scheduleTypeList.size() - 1)){
                                        schedTypeListSql.append(",");
                                    }
                                }
                                schedTypeListSql.append(")");
    				// Only the column is wrapped in upper() here. The matching case-insensitivity
    				// comes from upper-casing the argument in Java before it is bound.
    				sql = new StringBuilder().append("select * from payment where payment_id in ( ")
    					 .append("select payment_id from (select rank() over(order by payment_id desc) rnk, payment_id")
    					 .append(" from payment where upper(LAST_NM) =?")
    					 .append(" and transaction_type_cd in ").append(transTypeListSql)
    					 .append("and payment_schedule_cd in ").append(schedTypeListSql)
    					 .append("and payment_status_cd in ").append(payStatusListSql)
    					 .append(" and to_date(to_char(payment_process_dt, 'MM/DD/YYYY'), 'MM/DD/YYYY') >= ")
    					 .append("to_date(?, 'YYYY/MM/DD') and to_date(to_char(payment_process_dt, ")
    					 .append("'MM/DD/YYYY'), 'MM/DD/YYYY') < ").append("to_date(?, 'YYYY/MM/DD'))")
    					 .append("where rnk <= 50) order by payment_id desc").toString();

    				ps = con.prepareStatement(sql);
    				// toUpperCase on the argument pairs with upper(LAST_NM) in the text. Binding
    				// the name unchanged would make a mixed-case argument miss every row.
    				ps.setString(1, lastName.toUpperCase());
    				ps.setString(2, startDate);
    				ps.setString(3, endDate);
    				rs = ps.executeQuery();
    				result = EventHandlerHelper.convertPmtResultSetToPayment(rs);
    		}
    		catch(Throwable e){
    			throw new EPWFDAOException(-1,new StringBuilder().append("Failed to execute query by lastName=[")
    					.append(lastName).append("] tranTypeList[")
    					.append(Arrays.asList(tranTypeList))
    					.append("] schedTypeList[")
    					.append(Arrays.asList(scheduleTypeList))
    					.append("]paymentStatusList[")
    					.append(Arrays.asList(paymentStatusList))
    					.append("] startDate[")
    					.append(startDate).append("] endDate[").append(endDate).append("]")
    					.toString(),e);
    		}
    		finally {
    			DatabaseHelper.closeConnections(con, rs, ps);
    		}
    		 return result;
    	}

    	@Override
    	public List<Payment> getPaymentsByFirstName_LastNameForFiftyRecords(String firstName,
    		String lastName,
    		List<EPWFReferenceDataConstants.TRANSACTION_TYPE_CD> tranTypeList,
    		List<EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD> scheduleTypeList,
    		List<EPWFReferenceDataConstants.PAYMENT_STATUS> paymentStatusList,
    		String startDate,
    		String endDate) throws EPWFDAOException
    	{
    		// Both names must be non-null, along with the dates and the non-empty lists, before a
    		// connection is taken.
    		List<Payment> result = new ArrayList<Payment>();
    		if (firstName == null || lastName == null || tranTypeList == null || tranTypeList.isEmpty() ||
    		    scheduleTypeList == null || scheduleTypeList.isEmpty() || paymentStatusList == null ||
    		    paymentStatusList.isEmpty() || startDate == null || endDate == null){
    			throw new EPWFDAOException("Invalid Params calling getPaymentsByFirstNameLastNameForFiftyRecords()");
    		}

    		Connection con = null;
    		PreparedStatement ps = null;
    		ResultSet rs = null;
    		try {
    				String sql = null;
    				DataSource ds = (DataSource)ApplicationContext.getContext().lookup("MDWDataSource");
    				con = ds.getConnection();
    				StringBuffer payStatusListSql = new StringBuffer();
    				payStatusListSql.append("(");
    				for (int i = 0; i < paymentStatusList.size(); i++){
                                    payStatusListSql.append("'").append(paymentStatusList.get(i)).append("'");
                                    if (i != (paymentStatusList.size() - 1)){
                                        payStatusListSql.append(",");
                                    }
                                }
                                payStatusListSql.append(")");

                                StringBuffer transTypeListSql = new StringBuffer();
    				transTypeListSql.append("(");
    				for (int i = 0; i < tranTypeList.size(); i++){
                                    transTypeListSql.append("'").append(tranTypeList.get(i)).append("'");
                                    if (i != (tranTypeList.size() - 1)){
                                        transTypeListSql.append(",");
                                    }
                                }
                                transTypeListSql.append(")");
                                StringBuffer schedTypeListSql = new StringBuffer();
    				schedTypeListSql.append("(");
    				for (int i = 0; i < scheduleTypeList.size(); i++){
                                    schedTypeListSql.append("'").append(scheduleTypeList.get(i)).append("'");
    				    if (i != (scheduleTypeList.size() - 1)){
                                        schedTypeListSql.append(",");
                                    }
                                }
                                schedTypeListSql.append(")");
    				// Both names are matched case-insensitively, with upper() on column and value.
    				// The day-truncated date window and the fifty-row rank cut work as in the
    				// business-name variant.
    				sql = new StringBuilder().append("select * from payment where payment_id in ( ")
    					 .append("select payment_id from (select rank() over(order by payment_id desc) rnk, payment_id")
    					 .append(" from payment where upper(FIRST_NM) =upper(?)")
    					 .append("and upper(LAST_NM)=upper(?) and transaction_type_cd in ")
    					 .append(transTypeListSql).append("and payment_schedule_cd in ").append(schedTypeListSql)
    					 .append("and payment_status_cd in ").append(payStatusListSql)
    					 .append(" and to_date(to_char(payment_process_dt, 'MM/DD/YYYY'), 'MM/DD/YYYY') >= ")
    					 .append("to_date(?, 'YYYY/MM/DD') and to_date(to_char(payment_process_dt, ")
    					 .append("'MM/DD/YYYY'), 'MM/DD/YYYY') < ").append("to_date(?")
    					 .append(", 'YYYY/MM/DD')) where rnk <= 50)order by payment_id desc ").toString();

    				// Parameters are first name, last name, start date, end date, in that order.
    				ps = con.prepareStatement(sql);
    				ps.setString(1, firstName);
    				ps.setString(2, lastName);
    				ps.setString(3, startDate);
    				ps.setString(4, endDate);
    				rs = ps.executeQuery();
    				result = EventHandlerHelper.convertPmtResultSetToPayment(rs);
    		}
    		catch(Throwable e){
    			throw new EPWFDAOException(-1,new StringBuilder().append("Failed to execute query by firstName =[")
    					.append(firstName)
    					.append("] lastName=[")
    					.append(lastName)
    					.append("] tranTypeList[")
    					.append(Arrays.asList(tranTypeList))
    					.append("] schedTypeList[")
    					.append(Arrays.asList(scheduleTypeList))
    					.append("]paymentStatusList[")
    					.append(Arrays.asList(paymentStatusList))
    					.append("] startDate[")
    					.append(startDate).append("] endDate[").append(endDate).append("]")
    					.toString(),e);
    		}
    		finally {
    			DatabaseHelper.closeConnections(con, rs, ps);
    		}
    		 return result;
    	}


    	/**
    	 * Returns the count of payments matching the total amount paid
    	 * and the given filters.
    	 *
    	 */
    	@Override
    	public int getPaymentCountByTotalAmtPaid(double totalAmt,
                List<TRANSACTION_TYPE_CD> transactionType,
                List<PAYMENT_SCHEDULE_CD> paymentScheduleCd,
                List<PAYMENT_STATUS> paymentStatus,
                String startDate,
                String endDate) throws EPWFDAOException {
                // Converts the three enum lists to strings, with no emptiness check here. The
                // binding order is amount, transaction types, statuses, schedules, then the two
                // dates, which puts statuses before schedules.
                int payments = 0;
                ArrayList<String> PaymentStatusList = new ArrayList<String>();
                for(PAYMENT_STATUS myStats :paymentStatus) {
                    PaymentStatusList.add(myStats.toString());
                }
                ArrayList<String> TranTypeList = new ArrayList<String>();
                for(TRANSACTION_TYPE_CD myTranCd :transactionType){
                    TranTypeList.add(myTranCd.toString());
                }
                ArrayList<String> scheduleCdList = new ArrayList<String>();
                for(PAYMENT_SCHEDULE_CD myTranCd :paymentScheduleCd){
                    scheduleCdList.add(myTranCd.toString());
                }
                try {
                    Query query = entityManager.createNamedQuery("Payment.GetPaymentCountByTotalAmtPaid");
                    query.setParameter(1, totalAmt);
                    query.setParameter(2, TranTypeList);
                    query.setParameter(3, PaymentStatusList);
                    query.setParameter(4, scheduleCdList);
                    query.setParameter(5, startDate);
                    query.setParameter(6, endDate);
                    List result = query.getResultList();
                    // The count query's first row is read as BigDecimal, a null is treated as 0,
                    // and the value is narrowed with intValue.
                    BigDecimal num = (BigDecimal)  result.get(0);
                    if(num == null)
                     num = BigDecimal.valueOf(0);
                    payments =  num.intValue();
                } catch (Throwable e) {
                    throw new EPWFDAOException(-1, "Failed to execute query[Payment.GetPaymentCountByTotalAmtPaid]", e);
                }

                return payments;
    	}

    	/**
    	 * Returns the payment id allocated to the given serial number,
    	 * or null if there is none.
    	 *
    	 */
    	@Override
    	public Long getPaymentIdBySerialNumber(Long serialNo)
    	throws EPWFDAOException {

                // Looks up the entity allocation carrying the serial number and returns the
                // payment id of the first row, or null when none exists. The native column comes
                // back as BigDecimal and is narrowed with longValue. If several allocations shared
                // a serial, only the first in database order is used.
                Long paymentId = null;

    		try {
    		    String selectQuery = "select payment_id from entity_allocation " +
			" where serial_no = ?";

                        Query query = entityManager.createNativeQuery( selectQuery ).setParameter(1, serialNo);
    			List result = query.getResultList();
                        if (result != null && result.size() > 0){
                            BigDecimal num = (BigDecimal) result.get(0);
                            paymentId = num.longValue();
                        }
    		} catch (Throwable e) {
    			throw new EPWFDAOException(-1,
    					new StringBuilder().append("Failed to execute query[").append(
							"GET_PAYMENTID_BY_SERIALNO").append("] by serialno[")
							 .append(serialNo).append("]").toString(), e);
    		}

    		return paymentId;
    	}


    	/**
    	 * Returns the count of payments for the given business name
    	 * and filters.
    	 *
    	 */
    	@Override
    	public int getPaymentCountByBusinessName(String businessName,
                List<TRANSACTION_TYPE_CD> transactionType,
                List<PAYMENT_SCHEDULE_CD> paymentScheduleCd,
                List<PAYMENT_STATUS> paymentStatus,
                String startDate,
                String endDate) throws EPWFDAOException {
                // Same conversion and binding pattern as the count by total amount, with the
                // business name bound in place of the amount.
                int payments = 0;
                ArrayList<String> PaymentStatusList = new ArrayList<String>();
                for(PAYMENT_STATUS myStats :paymentStatus) {
                         PaymentStatusList.add(myStats.toString());
                }
                ArrayList<String> TranTypeList = new ArrayList<String>();
                for(TRANSACTION_TYPE_CD myTranCd :transactionType){
                        TranTypeList.add(myTranCd.toString());
                }
                ArrayList<String> scheduleCdList = new ArrayList<String>();
                for(PAYMENT_SCHEDULE_CD myTranCd :paymentScheduleCd){
                        scheduleCdList.add(myTranCd.toString());
                }
                try {
                        Query query = entityManager.createNamedQuery("Payment.GetPaymentCountByBusinessName");
                        query.setParameter(1, businessName);
                        query.setParameter(2, TranTypeList);
                        query.setParameter(3, PaymentStatusList);
                        query.setParameter(4, scheduleCdList);
                        query.setParameter(5, startDate);
                        query.setParameter(6, endDate);
                        List result = query.getResultList();
                        // As in the other counts, a null count value becomes 0 before intValue.
                        BigDecimal num = (BigDecimal)  result.get(0);
                         if(num == null)
                            num = BigDecimal.valueOf(0);
                        payments =  num.intValue();
                } catch (Throwable e) {
                    throw new EPWFDAOException(-1, "Failed to execute query[Payment.GetPaymentCountByBusinessName]", e);
                }

                return payments;
    	}
    	/**
    	 * Returns the count of payments for the given first and last name
    	 * and filters.
    	 *
    	 */
    	@Override
    	public int getPaymentCountByFirstName_LastName(String firstName,
                String lastName,
                List<TRANSACTION_TYPE_CD> transactionType,
                List<PAYMENT_SCHEDULE_CD> paymentScheduleCd,
                List<PAYMENT_STATUS> paymentStatus,
                String startDate,
                String endDate) throws EPWFDAOException {
                // Counts by first and last name. Both names come first in the bind order, followed
                // by types, statuses, schedules and the two dates.
                logger.info("(+)getPaymentCountByFirstName_LastName()");
                int payments = 0;
                ArrayList<String> PaymentStatusList = new ArrayList<String>();
                for(PAYMENT_STATUS myStats :paymentStatus) {
                        PaymentStatusList.add(myStats.toString());
                }
                ArrayList<String> TranTypeList = new ArrayList<String>();
                for(TRANSACTION_TYPE_CD myTranCd :transactionType){
                        TranTypeList.add(myTranCd.toString());
                }
                ArrayList<String> scheduleCdList = new ArrayList<String>();
                for(PAYMENT_SCHEDULE_CD myTranCd :paymentScheduleCd){
                        scheduleCdList.add(myTranCd.toString());
                }
                try {
                    Query query = entityManager.createNamedQuery("Payment.GetPaymentCountByFirst_LastName");
                    query.setParameter(1, firstName);
                    query.setParameter(2, lastName);
                    query.setParameter(3, TranTypeList);
                    query.setParameter(4, PaymentStatusList);
                    query.setParameter(5, scheduleCdList);
                    query.setParameter(6, startDate);
                    query.setParameter(7, endDate);
                    List result = query.getResultList();
                    BigDecimal num = (BigDecimal)  result.get(0);
                    if(num == null)
                     num = BigDecimal.valueOf(0);

                    payments =  num.intValue();
                } catch (Throwable e) {
                    throw new EPWFDAOException(-1, "Failed to execute query[Payment.GetPaymentCountByFirst_LastName]", e);
                }
                logger.info("(-)getPaymentCountByFirstName_LastName()");
                return payments;
    	}

    @SuppressWarnings("unchecked")
	@Override
	public int getPaymentCountBylastName(String lastName,
			List<TRANSACTION_TYPE_CD> transactionType,
			List<PAYMENT_SCHEDULE_CD> paymentScheduleCd,
			List<PAYMENT_STATUS> paymentStatus, String startDate, String endDate)
			throws EPWFDAOException {
		// Here the enum conversion sits inside the try, so a null list fails as EPWFDAOException,
		// unlike the two counts above.
		logger.info("(+)getPaymentCountBylastName()");
		int payments = 0;
		try {
			ArrayList<String> PaymentStatusList = new ArrayList<String>();
			for (PAYMENT_STATUS myStats : paymentStatus) {
				PaymentStatusList.add(myStats.toString());
			}

			ArrayList<String> TranTypeList = new ArrayList<String>();
			for (TRANSACTION_TYPE_CD myTranCd : transactionType) {
				TranTypeList.add(myTranCd.toString());
			}

			ArrayList<String> scheduleCdList = new ArrayList<String>();
			for (PAYMENT_SCHEDULE_CD myTranCd : paymentScheduleCd) {
				scheduleCdList.add(myTranCd.toString());
			}

			Query query = entityManager
					.createNamedQuery("Payment.GetPaymentCountByLastName");
			query.setParameter(1, lastName);
			query.setParameter(2, TranTypeList);
			query.setParameter(3, PaymentStatusList);
			query.setParameter(4, scheduleCdList);
			query.setParameter(5, startDate);
			query.setParameter(6, endDate);

			List result = query.getResultList();
			BigDecimal num = (BigDecimal) result.get(0);
			// A null count value is read as zero.
			if (num == null) {
				num = new BigDecimal(0);
			}
			payments = num.intValue();

		} catch (Throwable e) {
			throw new EPWFDAOException(
					-1,
					"Failed to execute query[Payment.GetPaymentCountByLastName]",
					e);
		}
		logger.info("(-)getPaymentCountBylastName()");
		return payments;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Payment> getPaymentsByBusinessName(String businessName,
			List<TRANSACTION_TYPE_CD> transactionType,
			List<PAYMENT_SCHEDULE_CD> paymentScheduleCd,
			List<PAYMENT_STATUS> paymentStatus, String startDate, String endDate)
			throws EPWFDAOException {
		// Runs the named search with string forms of the three code lists: types, statuses,
		// schedules, then dates. It then iterates entity allocations, addresses and service
		// messages of every returned payment, so they stay readable after return. Posting
		// allocations are not walked here, unlike getCompletePayment.
		logger.info("(+)getPaymentsByBusinessName()");
		List<Payment> payments = null;
		try {
			ArrayList<String> PaymentStatusList = new ArrayList<String>();
			for (PAYMENT_STATUS myStats : paymentStatus) {
				PaymentStatusList.add(myStats.toString());
			}

			ArrayList<String> TranTypeList = new ArrayList<String>();
			for (TRANSACTION_TYPE_CD myTranCd : transactionType) {
				TranTypeList.add(myTranCd.toString());
			}

			ArrayList<String> scheduleCdList = new ArrayList<String>();
			for (PAYMENT_SCHEDULE_CD myTranCd : paymentScheduleCd) {
				scheduleCdList.add(myTranCd.toString());
			}

			Query query = entityManager
					.createNamedQuery("Payment.GetPaymentsByBusinessName");
			query.setParameter(1, businessName);
			query.setParameter(2, TranTypeList);
			query.setParameter(3, PaymentStatusList);
			query.setParameter(4, scheduleCdList);
			query.setParameter(5, startDate);
			query.setParameter(6, endDate);
			payments = query.getResultList();

			// These locals are reused for each payment in turn, and null collections are skipped.
			Set<EntityAllocation> entityAllocations = null;
			Set<PaymentServiceMessage> paymentServiceMessages = null;
			Set<PaymentAddress> paymentAddresses = null;
			

			// Walk the related collections so they are loaded before returning
			for(Payment payment:payments){
				entityAllocations = payment.getEntityAllocations();
				paymentAddresses = payment.getPaymentAddresses();
				paymentServiceMessages = payment.getPaymentServiceMessages();
				if(entityAllocations!=null){
					for (EntityAllocation allocation : entityAllocations) {
					}
				}
				if(paymentAddresses!=null){
					for (PaymentAddress address : paymentAddresses) {
					}
				}
				if(paymentServiceMessages!=null){
					for (PaymentServiceMessage message : paymentServiceMessages) {
					}
				}
			}

		} catch (Throwable e) {
			throw new EPWFDAOException(
					-1,
					"Failed to execute query[Payment.GetPaymentsByBusinessName]",
					e);
		}
		logger.info("(-)getPaymentsByBusinessName()");
		return payments;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Payment> getPaymentsByFirstName_LastName(String firstName,
			String lastName, List<TRANSACTION_TYPE_CD> transactionType,
			List<PAYMENT_SCHEDULE_CD> paymentScheduleCd,
			List<PAYMENT_STATUS> paymentStatus, String startDate, String endDate)
			throws EPWFDAOException {
		// Same flow as getPaymentsByBusinessName, with first and last name as parameters 1 and 2,
		// so the later bindings shift by one position.
		logger.info("(+)getPaymentsByFirstName_LastName()");
		List<Payment> payments = null;
		try {
			ArrayList<String> PaymentStatusList = new ArrayList<String>();
			for (PAYMENT_STATUS myStats : paymentStatus) {
				PaymentStatusList.add(myStats.toString());
			}

			ArrayList<String> TranTypeList = new ArrayList<String>();
			for (TRANSACTION_TYPE_CD myTranCd : transactionType) {
				TranTypeList.add(myTranCd.toString());
			}

			ArrayList<String> scheduleCdList = new ArrayList<String>();
			for (PAYMENT_SCHEDULE_CD myTranCd : paymentScheduleCd) {
				scheduleCdList.add(myTranCd.toString());
			}

			Query query = entityManager
					.createNamedQuery("Payment.GetPaymentsByFirst_LastName");
			query.setParameter(1, firstName);
			query.setParameter(2, lastName);
			query.setParameter(3, TranTypeList);
			query.setParameter(4, PaymentStatusList);
			query.setParameter(5, scheduleCdList);
			query.setParameter(6, startDate);
			query.setParameter(7, endDate);
			payments = query.getResultList();

			Set<EntityAllocation> entityAllocations = null;
			Set<PaymentServiceMessage> paymentServiceMessages = null;
			Set<PaymentAddress> paymentAddresses = null;
			

			// Walk the related collections so they are loaded before returning
			for(Payment payment:payments){
				entityAllocations = payment.getEntityAllocations();
				paymentAddresses = payment.getPaymentAddresses();
				paymentServiceMessages = payment.getPaymentServiceMessages();
				if(entityAllocations!=null){
					for (EntityAllocation allocation : entityAllocations) {
					}
				}
				if(paymentAddresses!=null){
					for (PaymentAddress address : paymentAddresses) {
					}
				}
				if(paymentServiceMessages!=null){
					for (PaymentServiceMessage message : paymentServiceMessages) {
					}
				}
			}
		} catch (Throwable e) {
			throw new EPWFDAOException(
					-1,
					"Failed to execute query[Payment.GetPaymentsByFirst_LastName]",
					e);
		}
		logger.info("(-)getPaymentsByFirstName_LastName()");
		return payments;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Payment> getPaymentsByLastName(String lastName,
			List<TRANSACTION_TYPE_CD> transactionType,
			List<PAYMENT_SCHEDULE_CD> paymentScheduleCd,
			List<PAYMENT_STATUS> paymentStatus, String startDate, String endDate)
			throws EPWFDAOException {
		// Same flow as getPaymentsByBusinessName, with the last name in place of the business
		// name.
		logger.info("(+)getPaymentsByLastName()");

		List<Payment> payments = null;
		try {
			ArrayList<String> PaymentStatusList = new ArrayList<String>();
			for (PAYMENT_STATUS myStats : paymentStatus) {
				PaymentStatusList.add(myStats.toString());
			}

			ArrayList<String> TranTypeList = new ArrayList<String>();
			for (TRANSACTION_TYPE_CD myTranCd : transactionType) {
				TranTypeList.add(myTranCd.toString());
			}

			ArrayList<String> scheduleCdList = new ArrayList<String>();
			for (PAYMENT_SCHEDULE_CD myTranCd : paymentScheduleCd) {
				scheduleCdList.add(myTranCd.toString());
			}

			Query query = entityManager
					.createNamedQuery("Payment.GetPaymentsByLastName");
			query.setParameter(1, lastName);
			query.setParameter(2, TranTypeList);
			query.setParameter(3, PaymentStatusList);
			query.setParameter(4, scheduleCdList);
			query.setParameter(5, startDate);
			query.setParameter(6, endDate);
			payments = query.getResultList();

			
			Set<EntityAllocation> entityAllocations = null;
			Set<PaymentServiceMessage> paymentServiceMessages = null;
			Set<PaymentAddress> paymentAddresses = null;
			

			// Walk the related collections so they are loaded before returning
			for(Payment payment:payments){
				entityAllocations = payment.getEntityAllocations();
				paymentAddresses = payment.getPaymentAddresses();
				paymentServiceMessages = payment.getPaymentServiceMessages();
				if(entityAllocations!=null){
					for (EntityAllocation allocation : entityAllocations) {
					}
				}
				if(paymentAddresses!=null){
					for (PaymentAddress address : paymentAddresses) {
					}
				}
				if(paymentServiceMessages!=null){
					for (PaymentServiceMessage message : paymentServiceMessages) {
					}
				}
			}

		} catch (Throwable e) {
			throw new EPWFDAOException(
					-1,
					"Failed to execute query[Payment.GetPaymentsByLastName]", e);
		}
		logger.info("(-)getPaymentsByLastName()");
		return payments;
	}

	@Override
	public List<Payment> getPaymentsByPmtVerRefVal(String pmtVerRefVal)
			throws EPWFDAOException {
		// Returns the raw named-query result for one verification reference value, which can hold
		// several payments sharing that reference.
		List<Payment> payments = null;
		try {
			Query query = entityManager
					.createNamedQuery("Payment.GetPaymentsByPmtVerRefVal");
			query.setParameter(1, pmtVerRefVal);
			payments = query.getResultList();
		} catch (Throwable e) {
			throw new EPWFDAOException(
					-1,
					"Failed to execute query[Payment.GetPaymentsByPmtVerRefVal]",
					e);
		}
		return payments;
	}

	@Override
	public List<Payment> getPaymentsByPmtVerRefValAndStatus(
			String pmtVerRefVal, List<PAYMENT_STATUS> paymentStatusList)
			throws EPWFDAOException {
		List<Payment> payments = null;
		// A null or empty status list throws before querying. The reference value itself is not
		// checked and is bound as given.
		if (paymentStatusList == null || paymentStatusList.isEmpty()) {
			throw new EPWFDAOException(
					"Invalid Params calling getPaymentsByPmtVerRefValAndStatus()");
		}
		ArrayList<String> myPaymentStatusList = new ArrayList<String>();
		for (PAYMENT_STATUS myStats : paymentStatusList) {
			myPaymentStatusList.add(myStats.toString());
		}
		try {
			Query query = entityManager
					.createNamedQuery("Payment.GetPaymentsByPmtVerRefValAndStatus");
			query.setParameter(1, pmtVerRefVal);
			query.setParameter(2, myPaymentStatusList);
			payments = query.getResultList();
		} catch (Throwable e) {
			throw new EPWFDAOException(
					-1,
					"Failed to execute query[Payment.GetPaymentsByPmtVerRefValAndStatus]",
					e);
		}
		return payments;
	}

	/**
	 * A blank combo indicator, or any value other than "Y", selects the non-combo query. "Y", in
	 * any letter case, selects the combo query.
	 */
	@Override
	public List<Payment> getAllPaymentsByStatusandDestnAppl(String status,String destnAppl,String comoboAcctInd) throws EPWFDAOException
	{
		logger.info("(+)getAllPaymentsByStatusandDestnAppl()");
		List<Payment> payments = null;
		String queryToExecute = null;
			try 
			{
				Query query=null;
				// The condition and its else-if are complements, so exactly one of the two named
				// queries is always chosen. A null indicator falls into the first branch, because
				// equalsIgnoreCase returns false for null.
				if(!"Y".equalsIgnoreCase(comoboAcctInd)){
					System.out.println("Fetching Records of Non-Combo Payments");
					queryToExecute = "Payment.GetPaymentsByStatus_DestnAppl";
					query = entityManager.createNamedQuery(queryToExecute);
					// The non-combo query is always bound with "N" as its third parameter,
					// whatever non-"Y" value came in.
					comoboAcctInd = "N";
					query.setParameter(1, status);
					query.setParameter(2, destnAppl);
					query.setParameter(3, comoboAcctInd);
				}else if("Y".equalsIgnoreCase(comoboAcctInd)){
					System.out.println("Fetching Records of Combo Payments");
					queryToExecute = "Payment.getPaymentsByStatus_DestnAppl_ComboAcctInd";
					query = entityManager.createNamedQuery(queryToExecute);
					query.setParameter(1, status);
					query.setParameter(2, destnAppl);
					query.setParameter(3, comoboAcctInd);
				}
				
				// The query name kept in queryToExecute is the one reported if execution fails.
				payments = query.getResultList();
							
			} catch (Throwable e) {
		throw new EPWFDAOException(
				-1,
				new StringBuilder().append(
						"Failed to execute query[")
						.append(queryToExecute).append("]")
						.toString(), e);
			}
		logger.info("(-)getAllPaymentsByStatusandDestnAppl()");
			return payments;
	}

	@Override
	public List<Payment> getPaymentsByAssociatedPaymentIdAndStatus(
			Long associatedPaymentId, List<PAYMENT_STATUS> paymentStatusList)
			throws EPWFDAOException {
		List<Payment> payments = null;
		// A null or empty status list throws before querying. The associated payment id is bound
		// as given.
		if (paymentStatusList == null || paymentStatusList.isEmpty()) {
			throw new EPWFDAOException(
					"Invalid Params calling getPaymentsByAssociatedPaymentIdAndStatus()");
		}
		ArrayList<String> myPaymentStatusList = new ArrayList<String>();
		for (PAYMENT_STATUS myStats : paymentStatusList) {
			myPaymentStatusList.add(myStats.toString());
		}
		try {
			Query query = entityManager
					.createNamedQuery("Payment.GetPaymentsByAssociated_PaymentId");
			query.setParameter(1, associatedPaymentId);
			query.setParameter(2, myPaymentStatusList);
			payments = query.getResultList();
		} catch (Throwable e) {
			throw new EPWFDAOException(
					-1,
					"Failed to execute query[Payment.GetPaymentsByAssociated_PaymentId]",
					e);
		}
		return payments;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Payment> getPaymentsByEpayConfirmationId(Long sourceSysTransId,
			String createdAppCd) throws EPWFDAOException {
		// The id becomes a LIKE prefix pattern by appending %; 4521 becomes '4521%', which matches
		// source transaction ids 4521, 45210 and 4521-7 alike. A null id yields the pattern
		// 'null%'. The created application code must match exactly.
		List<Payment> payments = null;
		String searchQuery = null;
		try {
			searchQuery = "select * from payment where source_system_transaction_id like ? and created_application_cd = ?";
			Query query = entityManager
					.createNativeQuery(searchQuery, Payment.class)
					.setParameter(1, (sourceSysTransId + "%"))
					.setParameter(2, createdAppCd);
			payments = query.getResultList();
		} catch (Throwable e) {
			throw new EPWFDAOException(
					-1,
					new StringBuilder().append("Failed to execute query[")
							.append(searchQuery).append("]").toString(), e);
		}
		return payments;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<String> getVendCustIdAndEmailIdFromPrevPayments(String billingApplicationAccntId)
            throws EPWFDAOException {
		// Returns a list holding at most one value, the vendor customer id of the first payment
		// the named query returns, or an empty list when there is none. Only the vendor customer
		// id is collected; no email value is added. The look-back window comes from a property and
		// is bound as text in parameter 2.
		logger.debug("(+)getVendCustIdByBillAcctIdFromPrevPayments()");
		List<Payment> payments = null;
		try {
			ArrayList<String> returnStrList = new ArrayList<String>();
			String numberOfDays = String.valueOf(MiscUtils.getApplicationProperty(
											"EPWF.AMWSAdapters", "skipamws.NumberOfDays"));
			// Falls back to a 31-day window when MiscUtils reports the property text as null or
			// empty.
			if (MiscUtils.isStringNullOrEmpty(numberOfDays)) {
				numberOfDays = "31";
			}

			Query query = entityManager
					.createNamedQuery(
							"Payment.GetPrevPaymentsByBillingApplicationAccntId");
			query.setParameter(1, billingApplicationAccntId);
			query.setParameter(2, numberOfDays);
			payments = query.getResultList();
			if (payments != null && payments.size() > 0) {
					 returnStrList.add(payments.get(0).getVendorCustomerId());
			}
			
			logger.debug("(-)getVendCustIdByBillAcctIdFromPrevPayments()");
			return returnStrList;
		} catch (Throwable e) {
			throw new EPWFDAOException(
					-1,
					"Failed to execute query[Payment.GetPrevPaymentsByBillingApplicationAccntId]",
					e);
		}
	}

	@Override
	public List<String> getEmailIdFromPrevPayments(String billingApplicationAccntId)
            throws EPWFDAOException {
		// Same pattern with its own property key and named query. The first payment's email is
		// added only when it is non-blank, so a first row without an email yields an empty list
		// even if later rows have one.
		logger.debug("(+)getEmailIdByBillAcctIdFromPrevPayments()");
		List<Payment> payments = null;
		try {
			ArrayList<String> returnStrList = new ArrayList<String>();
			String numberOfDays = String.valueOf(MiscUtils.getApplicationProperty(
											"EPWF.AMWSAdapters", "EmailRet.NumberOfDays"));
			if (MiscUtils.isStringNullOrEmpty(numberOfDays)) {
				numberOfDays = "31";
			}

			Query query = entityManager
					.createNamedQuery(
							"Payment.GetPrevPaymentsForEmailByBillingApplicationAccntId");
			query.setParameter(1, billingApplicationAccntId);
			query.setParameter(2, numberOfDays);
			payments = query.getResultList();
			if (payments != null && payments.size() > 0 && !MiscUtils.isStringNullOrEmpty(payments.get(0).getEmailAdrs())) {
					 returnStrList.add(payments.get(0).getEmailAdrs());
			 }
			
			logger.debug("(-)getEmailIdByBillAcctIdFromPrevPayments()");
			return returnStrList;
		} catch (Throwable e) {
			throw new EPWFDAOException(
					-1,
					"Failed to execute query[Payment.GetPrevPaymentsForEmailByBillingApplicationAccntId]",
					e);
		}
	}
	
	@Override
	public List<Payment> getPmtsByStatusScheduleMethodAndVendor(String paymentStatus,String paymentSchedCd,String paymentMethodCd ,String paymentVendorCd) throws EPWFDAOException {
		// Chooses between two named queries by whether any method code was given. The try blocks
		// cover only creating the query and binding it. The query runs after them, so a failure
		// during execution reaches the caller as the persistence provider's own exception, not
		// EPWFDAOException.
		List<Payment> paymentList = null;
		logger.info("(+)getPmtsByStatusScheduleMethodAndVendor");
		List<String> paymentSchedCds = MiscUtils.getListFromCommaSeparatedString(paymentSchedCd);
		List<String> paymentMethodCds = MiscUtils.getListFromCommaSeparatedString(paymentMethodCd);
				
		Query query = null;
		if(paymentMethodCds!= null && paymentMethodCds.size()>0){
			try {
				query = entityManager
				.createNamedQuery("Payment.ProcessingPmtsByStatusSchedCdandPmtMethod");
				query.setParameter(1, paymentStatus).
				setParameter(2, paymentSchedCds)
				.setParameter(3, paymentMethodCds).setParameter(4, paymentVendorCd);
			} catch (Throwable e) {
				throw new EPWFDAOException(
								-1,
								new StringBuilder().append("Failed to execute query[")
										.append("Payment.ProcessingPmtsByStatusSchedCdandPmtMethod").append("] by status[")
										.append(paymentStatus.toString()).append("], payment method[")
										.append(paymentMethodCd.toString()).append("], payment schedule[")
										.append(paymentSchedCd.toString()).append("]")
												.append(" and paymentProcessingDt < Sysdate").toString(), e);
			}
		}else{
			try {
			query = entityManager
					.createNamedQuery("Payment.ProcessingPmtsByStatusSchedCd");
			query.setParameter(1, paymentStatus).
			setParameter(2, paymentSchedCds)
			.setParameter(3, paymentVendorCd);
			} catch (Throwable e) {
				throw new EPWFDAOException(
								-1,
								new StringBuilder().append("Failed to execute query[")
										.append("Payment.ProcessingPmtsByStatusSchedCd").append("] by status[")
										.append(paymentStatus.toString())
										.append("], payment schedule[")
										.append(paymentSchedCd.toString()).append("]")
												.append(" and paymentProcessingDt < Sysdate").toString(), e);
			}
		}
		paymentList = query.getResultList();
		logger.info("(-)getPmtsByStatusScheduleMethodAndVendor");
		return paymentList;
	}

	@Override
	public void updatePaymentsForBatchId(String paymentStatusCd, Long batchTransactionId, String paymentVendorCd)
			throws EPWFDAOException {
		logger.info("(+)updatePaymentsForBatchId()");
		// Sets the given status on every payment of the batch created within the last 95 days. It
		// stamps the fixed user EPWF_APP and the database SYSDATE. The vendor code, compared
		// case-insensitively, picks the link table that ties payments to the batch. A null vendor
		// code fails on equalsIgnoreCase and is wrapped.
		try {
			String lastUpdtUser = "EPWF_APP";
			String updtQuery = null;
			// SPEEDPAY payments are linked through BATCH_MEMBERSHIP, the other vendors through STAGE_CAPTURE_DETAIL
			if (paymentVendorCd.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.SPEEDPAY.name()))
				updtQuery = "update PAYMENT set payment_status_cd  = ?, "
						+ "LAST_MODIFIED_USER_NM = ?, "
						+ "LAST_MODIFIED_DTTM = sysdate "
						+ "where payment_id in (select payment_id from BATCH_MEMBERSHIP where batch_transaction_id = ?) and PAYMENT_CREATE_DT >= SYSDATE-95";
			else if (paymentVendorCd.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.IBM.name())
					|| paymentVendorCd.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.HCDE.name())
					|| paymentVendorCd.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.JPMC.name()))
				updtQuery = "update PAYMENT set payment_status_cd  = ?, "
						+ "LAST_MODIFIED_USER_NM = ?, "
						+ "LAST_MODIFIED_DTTM = sysdate "
						+ "where payment_id in (select payment_id from STAGE_CAPTURE_DETAIL where batch_transaction_id = ?) and PAYMENT_CREATE_DT >= SYSDATE-95";
			// Bind order is status, user, batch id. The same three positions are used by both
			// statements.
			Query query = entityManager.createNativeQuery(updtQuery).setParameter(1, paymentStatusCd).setParameter(2, lastUpdtUser).setParameter(3,
					batchTransactionId);
			query.executeUpdate();

		} catch (Throwable e) {
			throw new EPWFDAOException(-1, new StringBuilder("Failed to updatePmtsToCaptureRequested: batchId[").append(
					batchTransactionId).append("]").toString(), e);
		}
		logger.info("(-)updatePaymentsForBatchId()");
	}

	@Override
	public List<AutoPayDeEnrollment> getPaymentsForAutoPayDeEnrollmentFileGeneration(List<EPWFReferenceDataConstants.PAYMENT_STATUS> paymentStatusList,
			String startDate, String paymentScheduleCd, String destinationApplication, String isTriggeredFromTimer) throws EPWFDAOException {
		// Builds the de-enrollment export for one destination application. Schedule codes come
		// from a property group keyed by destination: one destination code has its own key and
		// every other uses the default key. Matching payments are fetched with native SQL and
		// handed to getDeEnrollmentList, which also adds failed batch requests that never became
		// payments. A null or empty status list throws.
		List<Payment> payments = null;
		List<AutoPayDeEnrollment> deEnrlList = null;
		List<String> paymentSchedule = null;
		paymentSchedule = new ArrayList<String>();
		if (EPWFReferenceDataConstants.APPLICATION_CD.PPP.toString().equalsIgnoreCase(destinationApplication)) {
			paymentSchedule = MiscUtils.getListFromCommaSeparatedString(MiscUtils.getApplicationProperty("RecurringPaymentSchedule", "PPP"));
		} else
			paymentSchedule = MiscUtils.getListFromCommaSeparatedString(MiscUtils.getApplicationProperty("RecurringPaymentSchedule", "default"));
		String selectQuery = null;

		logger.info("(+)getPaymentsForAutoPayDeEnrollmentFileGeneration()");

		if (paymentStatusList != null && !paymentStatusList.isEmpty()) {
			List<String> myPaymentStatusList = new ArrayList<String>();
			for (EPWFReferenceDataConstants.PAYMENT_STATUS myStats : paymentStatusList) {
				myPaymentStatusList.add(myStats.toString());
			}
			try {
				// A timer-triggered run ('YES' in any case) matches payments last modified exactly
				// on the start date; any other value matches that date or later. Both forms keep
				// card payments of the Payment type created in the last 90 days. The lists bound
				// at ?1 and ?3 fill the IN clauses.
				if (!MiscUtils.isStringNullOrEmpty(isTriggeredFromTimer) && isTriggeredFromTimer.equalsIgnoreCase("YES"))
					selectQuery = "select * from Payment where " + "PAYMENT_STATUS_CD in (?1)"
							+ "and TRUNC (LAST_MODIFIED_DTTM) = to_date(?2,'MM/DD/YYYY')" + "and payment_create_dt >= SYSDATE - 90"
							+ "and PAYMENT_SCHEDULE_CD in (?3) and DESTINATION_APPLICATION_CD = ?4 AND PAYMENT_METHOD_CD = 'CARD' and TRANSACTION_TYPE_CD='Payment'";
				else
					selectQuery = "select * from Payment where " + "PAYMENT_STATUS_CD in (?1)"
							+ "and TRUNC (LAST_MODIFIED_DTTM) >= to_date(?2,'MM/DD/YYYY')" + "and payment_create_dt >= SYSDATE - 90"
							+ "and PAYMENT_SCHEDULE_CD in (?3) and DESTINATION_APPLICATION_CD = ?4 AND PAYMENT_METHOD_CD = 'CARD' and TRANSACTION_TYPE_CD='Payment'";
				// Rows map onto Payment entities, whose service messages and batch requests
				// getDeEnrollmentList reads next.
				Query query = entityManager.createNativeQuery(selectQuery, Payment.class);
				query.setParameter(1, myPaymentStatusList);
				query.setParameter(2, startDate);
				query.setParameter(3, paymentSchedule);
				query.setParameter(4, destinationApplication);
				payments = query.getResultList();
				deEnrlList = getDeEnrollmentList(payments, startDate, destinationApplication, isTriggeredFromTimer);
			} catch (Throwable e) {
				throw new EPWFDAOException(-1, new StringBuilder("Failed to execute query[").append(selectQuery).append("]")
						.toString(), e);
			}
			logger.info("(-)getPaymentsForAutoPayDeEnrollmentFileGeneration()");
			return deEnrlList;
		}

		throw new EPWFDAOException("Invalid Params calling getPaymentsByStatusAndDateAndPaymentTypeAndDestinationApp()");

	}

	/**
	 * Turns the fetched payments into de-enrollment records, per payment in this order. First come
	 * service messages in settlement or capture error. Next comes the payment itself, when its own
	 * status is one of those errors and no message produced a record. Last, for session-error
	 * payments, comes each batch payment request. Failed batch requests without a payment are
	 * appended at the end. Which fields get filled depends on the destination code.
	 */
	@SuppressWarnings({ "unused", "rawtypes", "unchecked" })
	private List getDeEnrollmentList(List<Payment> pmtList, String startDated, String destinationApplication, String isTriggeredFromTimer)
			throws EPWFDAOException {
		Set<PaymentServiceMessage> psmSet = null;
		Set<BatchPaymentRequest> batPmtReqSet = null;
		List<AutoPayDeEnrollment> deEnrollmentList = new ArrayList<AutoPayDeEnrollment>();
		boolean doesRecordExist = false;
		logger.info("(+)getDeEnrollmentList()");
		logger.debug("DeEnrollment payment list size...." + pmtList.size());

		// cut-off date thirty days back, used for the sign-up indicator
		Date currentDate = null;
		// Computes the sign-up cut-off as midnight thirty days before now. The calendar is moved
		// back thirty days, formatted as MM/dd/yyyy and parsed again, which drops the time of day;
		// a run at 14:35 yields 00:00 of the day thirty days earlier. A failure only logs and
		// leaves the cut-off null.
		try {
			Calendar today = Calendar.getInstance();
			today.add(Calendar.DAY_OF_MONTH, -30);

			DateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");

			currentDate = formatter.parse(formatter.format(today.getTime()));
		} catch (Exception e) {
			logger.error("Error while parsing sysdate", e);
		}

		for (Payment p : pmtList) {

			psmSet = p.getPaymentServiceMessages();
			logger.debug("psmSet size..." + psmSet.size());

			batPmtReqSet = p.getBatchPaymentRequest();
			// Reset for each payment, so the error-status fallback below fires only when no
			// service message of this payment produced a record.
			doesRecordExist = false;
			logger.debug("batPmtReqSet size..." + batPmtReqSet.size());
			for (PaymentServiceMessage psm : psmSet) {
				// Message status codes are compared case-insensitively with the two error enum
				// names. Each matching message yields its own record, so a payment with two error
				// messages appears twice.
				if (psm.getServiceStatusCd().equalsIgnoreCase(EPWFReferenceDataConstants.SERVICE_STATUS_CD.Settlement_Error.toString())
						|| psm.getServiceStatusCd().equalsIgnoreCase(EPWFReferenceDataConstants.SERVICE_STATUS_CD.Capture_Error.toString())) {
					AutoPayDeEnrollment autoPayRec = new AutoPayDeEnrollment();
					autoPayRec.setPaymentId(psm.getPayment().getPaymentId());
					autoPayRec.setSourceSystemTransactionId(psm.getPayment().getSourceSysTransactionId());
					autoPayRec.setBillingApplicationAccntId(psm.getPayment().getBillingApplicationAccntId());
					autoPayRec.setBillingApplicationCd(psm.getPayment().getBillingApplicationCd());
					autoPayRec.setPaymentStatusCd(p.getPaymentStatusCd());
					autoPayRec.setPaymentProcessDt(p.getPaymentProcDt());

					// For the two destination codes tested here, the record takes the payment
					// amount. Its error code is the processor response code when present, else the
					// service response code, else UNKNOWN, and the message text also falls back to
					// UNKNOWN. For the destination checked next, addCRISDeEnrolmntFields fills the
					// fields instead. Any other destination keeps only the identifying fields.
					if (destinationApplication.equalsIgnoreCase(EPWFReferenceDataConstants.APPLICATION_CD.ARMS.toString())
							|| destinationApplication.equalsIgnoreCase(EPWFReferenceDataConstants.APPLICATION_CD.PPP.toString())) {
						autoPayRec.setPaymentAmt(p.getPaymentAmt());
						if (!MiscUtils.isStringNullOrEmpty(psm.getPaymentProcessorResponseCd())) {
							autoPayRec.setErrorCd(psm.getPaymentProcessorResponseCd());
						} else {
							autoPayRec.setErrorCd((psm.getServiceResponseCd() != null ? psm.getServiceResponseCd() : "UNKNOWN"));
						}
						autoPayRec.setErrorMsg(((psm.getServiceResponseDsc()) == null ? "UNKNOWN" : (psm.getServiceResponseDsc())));
					} else {
						if (destinationApplication.equalsIgnoreCase(EPWFReferenceDataConstants.APPLICATION_CD.XCASH.toString())) {
							autoPayRec = addCRISDeEnrolmntFields(autoPayRec, p, batPmtReqSet, currentDate, psm);

						}
					}
					deEnrollmentList.add(autoPayRec);
					doesRecordExist = true;
				}
			}
			// Fallback record for a payment that is itself in capture or settlement error but had
			// no qualifying message. Here only one of the two codes tested above gets UNKNOWN
			// error fields and the amount. The other destination handled by
			// addCRISDeEnrolmntFields gets the decline defaults, because a null message is passed.
			if (((p.getPaymentStatusCd().equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Error.toString())) || (p
					.getPaymentStatusCd().equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Settlement_Error.toString())))
					&& doesRecordExist == false) {

				AutoPayDeEnrollment autoPayRec = new AutoPayDeEnrollment();
				autoPayRec.setPaymentId(p.getPaymentId());
				autoPayRec.setSourceSystemTransactionId(p.getSourceSysTransactionId());
				autoPayRec.setBillingApplicationAccntId(p.getBillingApplicationAccntId());
				autoPayRec.setBillingApplicationCd(p.getBillingApplicationCd());
				autoPayRec.setPaymentStatusCd(p.getPaymentStatusCd());
				autoPayRec.setPaymentProcessDt(p.getPaymentProcDt());
				if (destinationApplication.equalsIgnoreCase(EPWFReferenceDataConstants.APPLICATION_CD.ARMS.toString())) {
					autoPayRec.setErrorCd("UNKNOWN");
					autoPayRec.setErrorMsg("UNKNOWN");
					autoPayRec.setPaymentAmt(p.getPaymentAmt());
				} else {
					if (destinationApplication.equalsIgnoreCase(EPWFReferenceDataConstants.APPLICATION_CD.XCASH.toString())) {
						autoPayRec = addCRISDeEnrolmntFields(autoPayRec, p, batPmtReqSet, currentDate, null);
					}
				}

				deEnrollmentList.add(autoPayRec);
			}

			// Every batch request of a session-error payment becomes a record with the request's
			// own ids and error fields. The status test sits inside the loop, so payments in any
			// other status add nothing here.
			for (BatchPaymentRequest batchPmtReq : batPmtReqSet) {
				if (p.getPaymentStatusCd().equalsIgnoreCase((EPWFReferenceDataConstants.PAYMENT_STATUS.Session_Error.toString()))) {
					AutoPayDeEnrollment autoPayRec = new AutoPayDeEnrollment();
					autoPayRec.setPaymentId(batchPmtReq.getPaymentId());
					autoPayRec.setSourceSystemTransactionId(batchPmtReq.getSourceSystemTransactionId());
					autoPayRec.setBillingApplicationAccntId(batchPmtReq.getBillingApplicationAccntId());
					autoPayRec.setBillingApplicationCd(batchPmtReq.getBillingApplicationCd());
					autoPayRec.setPaymentStatusCd(p.getPaymentStatusCd());
					autoPayRec.setErrorCd(batchPmtReq.getErrorMsgCd());
					autoPayRec.setErrorMsg(batchPmtReq.getErrorMsgTxt());
					if (destinationApplication.equalsIgnoreCase(EPWFReferenceDataConstants.APPLICATION_CD.XCASH.toString())) {
						autoPayRec = addCRISDeEnrolmntFields(autoPayRec, p, batPmtReqSet, currentDate, null);
					} else {
						autoPayRec.setPaymentAmt(p.getPaymentAmt());
					}
					deEnrollmentList.add(autoPayRec);
				}
			}
		}

		// Failed recurring requests that never got a payment are added after all payment-based
		// records, whatever the statuses of the fetched payments.
		List<BatchPaymentRequest> batchPmtReqList = getFailedRecurringPmts(startDated, destinationApplication, isTriggeredFromTimer);
		for (BatchPaymentRequest batchPmtReq : batchPmtReqList) {
			AutoPayDeEnrollment autoPayRec = new AutoPayDeEnrollment();
			StringBuffer custName = new StringBuffer();
			// A request without a payment id is recorded with payment id 0.
			autoPayRec.setPaymentId(batchPmtReq.getPaymentId() == null ? 0 : batchPmtReq.getPaymentId().longValue());
			autoPayRec.setSourceSystemTransactionId(batchPmtReq.getSourceSystemTransactionId());
			autoPayRec.setBillingApplicationAccntId(batchPmtReq.getBillingApplicationAccntId());
			autoPayRec.setBillingApplicationCd(batchPmtReq.getBillingApplicationCd());
			autoPayRec.setPaymentStatusCd((batchPmtReq.getRecordStatusCd()));
			if (destinationApplication.equalsIgnoreCase(EPWFReferenceDataConstants.APPLICATION_CD.ARMS.toString())) {

				autoPayRec.setErrorCd(batchPmtReq.getErrorMsgCd());
				autoPayRec.setErrorMsg(batchPmtReq.getErrorMsgTxt());
				autoPayRec.setPaymentAmt(batchPmtReq.getPaymentAmt());
			}

			if (destinationApplication.equalsIgnoreCase(EPWFReferenceDataConstants.APPLICATION_CD.XCASH.toString())) {
				// Consumer-type requests join first and last name with one space, skipping blank
				// parts; a last name X alone gives " X". Other customer types use the business
				// name, or a single space when it is null.
				if (batchPmtReq.getCustomerTypeCd().equalsIgnoreCase(EPWFReferenceDataConstants.CUSTOMER_TYPE.CON.toString())) {
					if (!MiscUtils.isStringNullOrEmpty(batchPmtReq.getFirstNm()))
						custName.append(batchPmtReq.getFirstNm());
					custName.append(" ");
					if (!MiscUtils.isStringNullOrEmpty(batchPmtReq.getLastNm()))
						custName.append(batchPmtReq.getLastNm());
					autoPayRec.setCustomerName(custName.toString());

				} else {
					autoPayRec.setCustomerName(batchPmtReq.getBusinessNm() != null ? batchPmtReq.getBusinessNm() : " ");
				}
				// A blank error code or text falls back to 05 and DECLINE, the same defaults
				// addCRISDeEnrolmntFields uses when no message exists.
				autoPayRec.setErrorCd(!MiscUtils.isStringNullOrEmpty(batchPmtReq.getErrorMsgCd()) ? batchPmtReq.getErrorMsgCd() : "05");
				autoPayRec.setErrorMsg(!MiscUtils.isStringNullOrEmpty(batchPmtReq.getErrorMsgTxt()) ? batchPmtReq.getErrorMsgTxt() : "DECLINE");
				autoPayRec.setPaymentAmt(batchPmtReq.getPaymentAmt());
				autoPayRec.setCardType(" ");
				autoPayRec.setFourDigcrdNum(" ");
				// The indicator is 1 when MiscUtils.compareTwoDates on the sign-up date and the
				// cut-off returns true. Otherwise it is 0, including when the sign-up date is
				// missing or the comparison throws.
				boolean signUpDt = false;
				if (batchPmtReq.getSignUpDt() != null) {
					try {
						signUpDt = MiscUtils.compareTwoDates(batchPmtReq.getSignUpDt(), currentDate);
					} catch (Exception e) {
						logger.error("comparsion exception", e);
					}
					if (signUpDt)
						autoPayRec.setSignUpIndicator("1");
					else
						autoPayRec.setSignUpIndicator("0");
				} else {
					autoPayRec.setSignUpIndicator("0");
				}
			}
			deEnrollmentList.add(autoPayRec);
		}
		logger.info("(-)getDeEnrollmentList()");
		return deEnrollmentList;
	}

	/**
	 * Returns batch payment requests that failed before any payment was created: payment_id is
	 * null and the record status is Failed, for one destination. The last-modified time is cut to
	 * its day and compared with the MM/DD/YYYY start date, as an equality for a timer run ('YES'
	 * in any case) and as on-or-after otherwise. This mirrors the payment query of the caller.
	 */
	public List<BatchPaymentRequest> getFailedRecurringPmts(String startDate, String destinationApplication, String isTriggeredFromTimer)
			throws EPWFDAOException {

		List<BatchPaymentRequest> batchPmtReqList = null;
		String selectQuery = null;

		logger.info("(+)getFailedRecurringPmts()");
		try {
			if (!MiscUtils.isStringNullOrEmpty(isTriggeredFromTimer) && isTriggeredFromTimer.equalsIgnoreCase("YES")) {
				selectQuery = "select * from BATCH_PAYMENT_REQUEST " + "where payment_id is null "
						+ "and record_status_cd = 'Failed'" + "and to_date(to_char(LAST_MODIFIED_DTTM, 'MM/DD/YYYY'),'MM/DD/YYYY') = to_date(?1,'MM/DD/YYYY')"
						+ "and DESTINATION_APPLICATION_CD = ?2";
			} else {
				selectQuery = "select * from BATCH_PAYMENT_REQUEST " + "where payment_id is null "
						+ "and record_status_cd = 'Failed'" + "and to_date(to_char(LAST_MODIFIED_DTTM, 'MM/DD/YYYY'),'MM/DD/YYYY') >= to_date(?1,'MM/DD/YYYY')"
						+ "and DESTINATION_APPLICATION_CD = ?2";
			}
			// Rows map onto BatchPaymentRequest entities, bound with positional ?1 and ?2 in the
			// text.
			Query query = entityManager.createNativeQuery(selectQuery, BatchPaymentRequest.class);
			query.setParameter(1, startDate);
			query.setParameter(2, destinationApplication);
			batchPmtReqList = query.getResultList();
		} catch (Throwable e) {
			throw new EPWFDAOException(-1, new StringBuilder("Failed to execute query[").append(selectQuery).append("]")
					.toString(), e);
		}

		logger.info("(-)getFailedRecurringPmts()");
		return batchPmtReqList;

	}

	/**
	 * Fills the export fields for one destination. With no service message, the error is the
	 * decline pair 05/DECLINE. Otherwise the service response code is looked up in
	 * BankResponseDefCache, and the client code and description are used when a definition with a
	 * client code exists. Customer name, amount, card type, masked account number and the sign-up
	 * indicator follow. The same record object is returned, changed in place.
	 */
	private AutoPayDeEnrollment addCRISDeEnrolmntFields(
			AutoPayDeEnrollment autoPayRec, Payment p,
			Set<BatchPaymentRequest> batPmtReqSet, Date currentDate,
			PaymentServiceMessage psm) {
		BankResponseDef bankRespDef = null;

		StringBuffer key = null;

		StringBuffer custName = new StringBuffer();
		if (psm == null) {

			autoPayRec.setErrorCd("05");
			autoPayRec.setErrorMsg("DECLINE");

		} else {
			// The key combines a fixed vendor constant with the message's response code through
			// the cache's buildKey. Every response code is therefore read against that one
			// vendor's definitions.
			BankResponseDefCache cache = BankResponseDefCache.getInstance();
			key = new StringBuffer(cache.buildKey(
					EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.SPEEDPAY
							.name(), psm.getServiceResponseCd()));

			bankRespDef = cache.getBankResponseCodeDef(key.toString());

			if (bankRespDef != null && bankRespDef.getClientRespCd() != null) {
				autoPayRec.setErrorCd(bankRespDef.getClientRespCd());
				autoPayRec.setErrorMsg(bankRespDef.getClientRespDesc());
			} else {
				autoPayRec.setErrorCd("05");
				autoPayRec.setErrorMsg("DECLINE");
			}
		}

		// Consumer-type payments join first and last names with one space; a first name A alone
		// gives "A ". Other types use the business name, or a single space when it is null.
		if (p.getCustomerTypeCd().equalsIgnoreCase(
				EPWFReferenceDataConstants.CUSTOMER_TYPE.CON.toString())) {
			// First Name and Last Name are handled separately
			if (!MiscUtils.isStringNullOrEmpty(p.getFirstNm())) {
				custName.append(p.getFirstNm());
			}
			custName.append(" ");

			if (!MiscUtils.isStringNullOrEmpty(p.getLastNm())) {
				custName.append(p.getLastNm());
			}

			autoPayRec.setCustomerName(custName.toString());
		} else {
			autoPayRec
					.setCustomerName(p.getBusinessNm() != null ? p
							.getBusinessNm() : " ");
		}
		autoPayRec.setPaymentAmt(p.getPaymentAmt());

		// A blank card type or masked account number is written as a single space, so these export
		// fields are never empty strings.
		autoPayRec.setCardType(MiscUtils.isStringNullOrEmpty(p.getCardTypeCd()) ? " "
				: p.getCardTypeCd());
		autoPayRec
				.setFourDigcrdNum(MiscUtils.isStringNullOrEmpty(p
						.getMaskedPaymentAcctNo()) ? " " : p
						.getMaskedPaymentAcctNo());

		// Sign up Indicator logic
		boolean signUpDt = false;
		// Each batch request overwrites the indicator, so the last one in set iteration order
		// decides it. With an empty set, the indicator is never set by this method.
		for (BatchPaymentRequest bchPmtRec : batPmtReqSet) {

			if (bchPmtRec.getSignUpDt() != null) {
				try {
					signUpDt = MiscUtils.compareTwoDates(
							bchPmtRec.getSignUpDt(), currentDate);
				} catch (Exception e) {
					logger.error("comparsion exception", e);

				}

				if (signUpDt) {
					autoPayRec.setSignUpIndicator("1");
				} else {
					autoPayRec.setSignUpIndicator("0");
				}
			} else {
				autoPayRec.setSignUpIndicator("0"); // no sign up date
			}
		}

		return autoPayRec;
	}

	@Override
	public List<Payment> getPaymentsByStatusCustomerTypeAndRegion(
			List<String> paymentStatusCds, List<String> customerTypeCds,
			List<String> regionCds, List<String> pmtScheduleCds)
			throws EPWFDAOException {

		// Binds the four string lists in argument order as parameters 1 to 4. They are passed
		// through as given, with no empty or null check here.
		List resultPaymentList = null;
		try {
			Query query = entityManager
					.createNamedQuery("Payment.GetSettlementErrorAndCaptureErrorPaymentsByCustTypeAndRegionCd");
			query.setParameter(1, paymentStatusCds);
			query.setParameter(2, customerTypeCds);
			query.setParameter(3, regionCds);
			query.setParameter(4, pmtScheduleCds);
			resultPaymentList = query.getResultList();
			return resultPaymentList;
		} catch (Throwable e) {
			throw new EPWFDAOException(
					-1,
					"Failed to execute query[Payment.GetSettlementErrorAndCaptureErrorPaymentsByCustTypeAndRegionCd] "
							+ "by customerTypeCds, regionCds and PmtScheduleCds",
					e);
		}
	}

	/**
	 * Lookup payments by session timeout
	 * 
	 * @param sessTimeOutInMin
	 *            the session timeout in minutes
	 * @return a list of payments
	 * @see com.minozo.epwf.services.dao.PaymentDao#
	 *      getAllPaymentsWithOrphanSession(java.lang.Double)
	 */
	@Override
	public List<Payment> getAllPaymentsWithOrphanSession(
			Double sessTimeOutInMin) throws EPWFDAOException {
		// The timeout in minutes is bound as a Double. What age counts as orphaned is decided by
		// the named query using that value.
		List<Payment> result = null;

		try {
			Query query = entityManager
					.createNamedQuery("Payment.SessionInProgress");
			query.setParameter(1, sessTimeOutInMin);
			result = query.getResultList();
		} catch (Throwable e) {
			throw new EPWFDAOException(-1,
					"Failed to execute query[Payment.SessionInProgress]", e);
		}

		return result;
	}

	@Override
	public void updatePaymentsForBatchIdByPaymentAndRecordStatus(
			String newPaymentStatusCd, Long batchTransactionId,
			String oldPaymentStatusCd, String recordStatus)
			throws EPWFDAOException {
		// Moves payments from oldPaymentStatusCd to newPaymentStatusCd only when their vendor
		// staging row for this batch has the given record status. Payments already in another
		// status are left alone, so a second run finds nothing more to change. User EPWF_APP and
		// SYSDATE are stamped, and the row count is not returned.
		logger.info("(+)updatePaymentsForBatchIdByPaymentAndRecordStatus()");
		try {

			String lastUpdtUser = "EPWF_APP";
			String updtQuery = "update "
					+ "PAYMENT"
					+ " set "
					+ "payment_status_cd  = ?, LAST_MODIFIED_USER_NM = ?, LAST_MODIFIED_DTTM = sysdate"
					+ " where payment_status_cd = ? and payment_id in "
					+ "(select payment_id from STAGE_VENDOR_TRANS where record_status_cd = ? and batch_transaction_id = ?)";

			Query query = entityManager.createNativeQuery(updtQuery)
					.setParameter(1, newPaymentStatusCd)
					.setParameter(2, lastUpdtUser)
					.setParameter(3, oldPaymentStatusCd)
					.setParameter(4, recordStatus)
					.setParameter(5, batchTransactionId);

			query.executeUpdate();

		} catch (Throwable e) {
			throw new EPWFDAOException(-1,
					new StringBuilder(
							"Failed to updatePaymentsForBatchIdByPaymentAndRecordStatus: batchId[")
							.append(batchTransactionId).append("]").toString(),
					e);
		}
		logger.info("(-)updatePaymentsForBatchIdByPaymentAndRecordStatus()");

	}

	@Override
	public Long getPaymentCountForBatchIDByPaymentStatus(
			Long batchTransactionID, String paymentStatus)
			throws EPWFDAOException {
		// Status is bound as parameter 1 and the batch id as parameter 2, the reverse of the
		// argument order. The single count value is read as BigDecimal, a null becomes 0, and it
		// is returned as a Long.
		logger.info("(+)getPaymentCountForBatchIDByPaymentStatus()");
		Long numOfRecs = 0L;
		try {
			Query query = entityManager
					.createNamedQuery("Payment.getPaymentCountForBatchByPaymentStatus");
			query.setParameter(1, paymentStatus);
			query.setParameter(2, batchTransactionID);
			List result = query.getResultList();
			BigDecimal num = (BigDecimal) result.get(0);
			if (num == null) {
				num = new BigDecimal(0);
			}
			numOfRecs = num.longValue();
		} catch (Throwable e) {
			throw new EPWFDAOException(
					-1,
					"Failed to execute query[Payment.getPaymentCountForBatchByPaymentStatus]",
					e);
		}
		logger.info("(-)getPaymentCountForBatchIDByPaymentStatus()");
		return numOfRecs;

	}

	@Override
	public List<Payment> getEPWFOriginalPaymentsByIdAndVendor(
			String vendorOriginalPaymentId, String vendorCd)
			throws EPWFDAOException {
		// Returns all payments with this vendor original payment id and vendor code, in the named
		// query's order.
		logger.info("(+)getEPWFOriginalPayment()");
		List<Payment> result = null;

		try {
			Query query = entityManager
					.createNamedQuery("Payment.getEPWFPaymentsByVendOrigPayIdAndVendor");
			// String.valueOf returns a String argument unchanged and turns null into the text
			// "null", which is then bound as an ordinary value.
			query.setParameter(1, String.valueOf(vendorOriginalPaymentId));
			query.setParameter(2, vendorCd);
			result = query.getResultList();
		} catch (Throwable e) {
			throw new EPWFDAOException(-1,
					"Failed to execute query[Payment.getEPWFPaymentsByVendOrigPayIdAndVendor]",
					e);
		}

		logger.info("(-)getEPWFOriginalPayment()");
		return result;
	}

	@Override
	public List<Payment> getPmtsByVendorPayIdVendorCdAndTransType(
			String vendorPaymentId, String vendorCd, String transacType)
			throws EPWFDAOException {
		// The named query's name begins with lower-case "payment" and must be declared exactly so,
		// because named-query lookup is case-sensitive. The result is cast to ArrayList before it
		// is returned.
		try {

			Query query = entityManager
					.createNamedQuery("payment.getPmtsByVendPayIdVendCdAndTransType");
			query.setParameter(1, vendorPaymentId);
			query.setParameter(2, vendorCd);
			query.setParameter(3, transacType);

			return (ArrayList) query.getResultList();

		} catch (Throwable e) {
			throw new EPWFDAOException(-1,
					"Failed to execute query[payment.getPmtsByVendPayIdVendCdAndTransType]",
					e);
		}

	}

	@Override
	public void updatePaymentsForBatchIdByPaymentStatus(
			String newPaymentStatusCd, Long batchTransactionId,
			String oldPaymentStatusCd) throws EPWFDAOException {
		// oldPaymentStatusCd is bound twice. The payment row and the batch's capture staging row
		// must both be in that status before the payment moves to the new status.
		logger.info("(+)updatePaymentsForBatchIdByPaymentStatus()");
		try {

			String lastUpdtUser = "EPWF_APP";
			String updtQuery = "update "
					+ "PAYMENT"
					+ " set "
					+ "payment_status_cd  = ?, LAST_MODIFIED_USER_NM = ?, LAST_MODIFIED_DTTM = sysdate"
					+ " where payment_status_cd = ? and payment_id in "
					+ "(select payment_id from STAGE_CAPTURE_DETAIL where payment_status_cd = ? and batch_transaction_id = ?)";

			Query query = entityManager.createNativeQuery(updtQuery)
					.setParameter(1, newPaymentStatusCd)
					.setParameter(2, lastUpdtUser)
					.setParameter(3, oldPaymentStatusCd)
					.setParameter(4, oldPaymentStatusCd)
					.setParameter(5, batchTransactionId);

			query.executeUpdate();

		} catch (Throwable e) {
			throw new EPWFDAOException(-1,
					new StringBuilder(
							"Failed to updatePaymentsForBatchIdByPaymentStatus: batchId[")
							.append(batchTransactionId).append("]").toString(),
					e);
		}
		logger.info("(-)updatePaymentsForBatchIdByPaymentStatus()");

	}

	@SuppressWarnings("unchecked")
	@Override
	public List<PostingAllocation> getCustReqEntAllocations(String paymentId)
			throws EPWFDAOException {

		// Each result row is an Object array. Element 0 becomes the billing application code, and
		// element 1, a BigDecimal, becomes the total amount as a double. Only these two fields of
		// each new PostingAllocation are set. The payment id is bound as the String given.
		List<PostingAllocation> result = new ArrayList<PostingAllocation>();
		PostingAllocation pa;

		try {
			Query query = entityManager
					.createNamedQuery("CustomerAccountData.getCustomerRequestedAllocations");
			query.setParameter(1, paymentId);
			for (Object[] record : (List<Object[]>) query.getResultList()) {
				pa = new PostingAllocation();
				pa.setBillingAppCd((String) record[0]);
				pa.setTotalAmt(((BigDecimal) record[1]).doubleValue());

				result.add(pa);
			}
			return result;
		} catch (Throwable e) {
		    e.printStackTrace();
			throw new EPWFDAOException(
					-1,
					"Failed to execute query[CustomerAccountData.getCustomerRequestedAllocations]",
					e);
		}
	}

	@Override
	public void updatePaymentForInvariantIdComboInd(String invariantId,
			String comboInd, String customerType, String paymentId)
			throws EPWFDAOException {
		// Writes the combo indicator and the invariant id, which is stored in VENDOR_CUSTOMER_ID,
		// in one native update. The customer type is included only when non-blank, so a blank type
		// keeps the stored value. The row count is not checked, so an unknown payment id changes
		// nothing without any error.
		logger.info("(+)updatePaymentForInvariantIdComboInd()");
		try {

			String lastUpdtUser = "EPWF_APP";
			if (!MiscUtils.isStringNullOrEmpty(customerType)) {
				String updtQuery = "update "
						+ "PAYMENT"
						+ " set "
						+ "COMBO_ACCT_IND = ?, VENDOR_CUSTOMER_ID = ?, CUSTOMER_TYPE_CD = ?, LAST_MODIFIED_USER_NM = ?, LAST_MODIFIED_DTTM = sysdate"
						+ " where payment_id = ?";

				Query query = entityManager.createNativeQuery(updtQuery)
						.setParameter(1, comboInd)
						.setParameter(2, invariantId)
						.setParameter(3, customerType)
						.setParameter(4, lastUpdtUser)
						.setParameter(5, paymentId);

				query.executeUpdate();

			} else {
				String updtQuery = "update "
						+ "PAYMENT"
						+ " set "
						+ "COMBO_ACCT_IND = ?, VENDOR_CUSTOMER_ID = ?, LAST_MODIFIED_USER_NM = ?, LAST_MODIFIED_DTTM = sysdate"
						+ " where payment_id = ?";

				Query query = entityManager.createNativeQuery(updtQuery)
						.setParameter(1, comboInd)
						.setParameter(2, invariantId)
						.setParameter(3, lastUpdtUser)
						.setParameter(4, paymentId);

				query.executeUpdate();
			}

		} catch (Throwable e) {
			throw new EPWFDAOException(-1,
					new StringBuilder(
							"Failed to updatePaymentForInvariantIdComboInd: paymentId[")
							.append(paymentId).append("]").toString(), e);
		}
		logger.info("(-)updatePaymentForInvariantIdComboInd()");

	}

	@Override
	public List<Payment> getPmtsByStatusProcDatePayMethod(String paymentStatus)
			throws EPWFDAOException {

		// Only the status is bound. Any schedule, method or application filtering belongs to the
		// named query itself.
		List<Payment> paymentList = null;
		Query query = null;

		try {
			query = entityManager.createNamedQuery(
					"Payment.ByStatusSchedCdandPmtMethodApplicationCd")
					.setParameter(1, paymentStatus);
			paymentList = query.getResultList();
			return paymentList;
		} catch (Throwable e) {
			throw new EPWFDAOException(
					-1,
					new StringBuilder(
							"Failed to execute query[Payment.ByStatusSchedCdandPmtMethodApplicationCd] by status[")
							.append(paymentStatus).append("]").toString(), e);
		}
	}

	@Override
	public String getSumOfAggregatePaymentAmt(String paymentStatus)
			throws EPWFDAOException {
		try {
			// Sums payment, tax and fee amounts of recurring Payment-type rows with the given
			// status. It keeps rows whose process day is today or earlier and that were created in
			// the last 90 days. The BigDecimal sum is returned as its toString text, so 1523.75
			// becomes "1523.75".
			String selectQuery = "select sum(total_Tax_Amt + payment_Amt + convenience_Fee_Amt) "
					+ "from payment where payment_status_cd=?and transaction_type_cd = 'Payment' and payment_schedule_cd = 'Recurring' "
					+ "and TRUNC(payment_process_dt) <= TRUNC(SYSDATE) and payment_create_dt >= sysdate-90";

			Query query = entityManager.createNativeQuery(selectQuery)
					.setParameter(1, paymentStatus);
			List result = query.getResultList();
			if (result != null && result.size() > 0) {
				BigDecimal aggregatePaymentAmt = (BigDecimal) result.get(0);
				// sum() yields null when no rows match
				return aggregatePaymentAmt != null ? aggregatePaymentAmt.toString() : null;
			}
		} catch (Throwable e) {
			throw new EPWFDAOException(-1,
					new StringBuilder(
							"Failed to execute query[GET_AGGREGATE_PAYMENT_AMOUNT] by status[")
							.append(paymentStatus.toString()).append("]")
							.toString(), e);
		}
		return null;
	}

	@Override
	public void updatePastPaymentProcessDtToSystemDt(Long paymentId,Date currentDate)
			throws EPWFDAOException {
		// The process date is set to the supplied Date, not the database clock, while the audit
		// timestamp uses SYSDATE and the user is fixed to EPWF_APP.
		String updtQuery = null;
		Query query = null;
		try {
			updtQuery = "update PAYMENT set PAYMENT_PROCESS_DT  =?, "
					+ "LAST_MODIFIED_USER_NM = 'EPWF_APP', LAST_MODIFIED_DTTM = sysdate "
					+ "where PAYMENT_ID=? ";
			query = entityManager.createNativeQuery(updtQuery).setParameter(1,currentDate).setParameter(2, paymentId);
			query.executeUpdate();
		} catch (Throwable e) {
			throw new EPWFDAOException(-1,
					new StringBuilder(
							"Failed to execute updatePaymentProcessDtToSystemDt for paymentId[")
							.append(paymentId).append("]").toString(), e);
		}
	}

	@SuppressWarnings({ "unchecked" })
	@Override
	public List getAggregateAmountsByTransType(String vendorCd,
			String batchTransId, String destAppCd, String comboInd)
			throws EPWFDAOException {
		// Returns rows of transaction type and aggregate amount. The first two vendor codes join
		// capture staging rows of the batch and add amount, fee and tax. The third joins batch
		// membership and adds amount and tax only. Both look back 95 days. Any other code, null
		// included, ignores the batch and totals base amounts of posting-in-progress payments for
		// the destination, split by combo indicator.
		String queryString = null;
		List result = null;
		Query query = null;
		try {

			if (EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.IBM.name().equals(
					vendorCd)
					|| EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.HCDE.name()
							.equals(vendorCd)) {
				// query for IBM and HCDE vendors

				queryString = "SELECT p.transaction_type_cd, sum(p.payment_amt+p.convenience_fee_amt+p.total_tax_amt) as aggregate_amt "
						+ "FROM PAYMENT P, stage_capture_detail S WHERE p.payment_create_dt >= SYSDATE-95 "
						+ " and S.BATCH_TRANSACTION_ID = ? and p.payment_id = s.payment_id group by p.transaction_type_cd";

				query = entityManager.createNativeQuery(queryString)
						.setParameter(1, batchTransId);

			} else if (EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.SPEEDPAY
					.name().equals(vendorCd)) {
				queryString = "SELECT p.transaction_type_cd, sum(p.payment_amt+p.total_tax_amt) as aggregate_amt "
						+ "FROM PAYMENT P, batch_membership b "
						+ "WHERE p.payment_create_dt >= SYSDATE-95 and b.BATCH_TRANSACTION_ID = ? "
						+ "and p.payment_id = b.payment_id group by p.transaction_type_cd";

				query = entityManager.createNativeQuery(queryString)
						.setParameter(1, batchTransId);

			} else {

				// filtering payment records based on combo indicator

				if (!"Y".equalsIgnoreCase(comboInd)) {
					// Any combo indicator other than "Y", including empty, matches 'N' as well as
					// rows with no indicator. "Y" is compared case-insensitively.
					queryString = "SELECT transaction_type_cd, sum(payment_amt) as aggregate_amt "
							+ "FROM PAYMENT WHERE payment_status_cd = 'Posting_Inprogress' and destination_application_cd = ? and (combo_acct_ind='N' or combo_acct_ind is null)  group by transaction_type_cd";

				} else if ("Y".equalsIgnoreCase(comboInd)) {
					queryString = "SELECT transaction_type_cd, sum(payment_amt) as aggregate_amt "
							+ "FROM PAYMENT WHERE payment_status_cd = 'Posting_Inprogress' and destination_application_cd = ? and combo_acct_ind='Y'  group by transaction_type_cd";
				}

				query = entityManager.createNativeQuery(queryString)
						.setParameter(1, destAppCd);

			}

			// Each element is an Object array of the two selected columns, grouped by transaction
			// type.
			result = query.getResultList();

			return result;

		} catch (Throwable e) {
			// The message mentions the batch id only when a vendor code was given. A null vendor
			// code always takes the destination-based branch.
			if (vendorCd != null)
				throw new EPWFDAOException(-1,
						new StringBuilder(
								"Failed to execute getAggregateAmountsByTransType for batchtransaction Id [")
								.append(batchTransId).append("]").toString(), e);
			else
				throw new EPWFDAOException(-1,
						"Failed to execute getAggregateAmountsByTransType for PostingRequest",
						e);
		}

	}

	@SuppressWarnings("unchecked")
	@Override
	public List<CustomerReqEntityAllocVo> getCustRequestedEntityAllocsByPayIdAndBillApplicationId(
			Long paymentId, String billApplicationIds) throws EPWFDAOException {

		// Splits the comma-separated ids and builds one numbered placeholder per id, so 'A,B,C'
		// gives (?2,?3,?4) and binds A, B and C there. Entity codes with no definition row still
		// appear, through the outer join and the NVL default billing code. Result columns 0 to 2
		// become billing id, entity code and amount.
		String queryString = null;
		List<CustomerReqEntityAllocVo> entityAllocationList = null;
		CustomerReqEntityAllocVo entityAlloc = null;
		Query query = null;
		// split on a plain comma keeps surrounding spaces, so "A, B" binds " B" with its leading
		// space, which then has to match the billing code exactly.
		String[] billApplicationIdArr = billApplicationIds.split(",");		
		
		try {
		    StringBuffer billApplicationIdList = new StringBuffer();	     
		    billApplicationIdList.append("(");
		    for (int i =0; i<billApplicationIdArr.length ;i++) {
		    	// each id is bound as its own parameter, following ?1
		    	billApplicationIdList.append("?").append(i + 2);
		    	if(i != billApplicationIdArr.length - 1)
		    		billApplicationIdList.append(",");
		    }
		    billApplicationIdList.append(")");
		    logger.info("billApplicationIdList:" + billApplicationIds);
			queryString = "select * from (select NVL(ECD.BILL_APPL_CD,'CRIS') as BILL_APPL_ID, EA.ENTITY_CD as ENT_CD, EA.ENTITY_ALLOCATION_AMT as ENT_ALLC_AMT, " +
					"EA.ENTITY_ALLOCATION_ID as ENT_ALLC_ID from ENTITY_ALLOCATION EA, ENT_CD_DEF ECD where EA.ENTITY_CD = ECD.ENT_CD (+) " +
					"and EA.PAYMENT_ID = ?1) where BILL_APPL_ID in "+ billApplicationIdList;
			query = entityManager
					.createNativeQuery(queryString).setParameter(1,paymentId);
			for (int i = 0; i < billApplicationIdArr.length; i++) {
				query.setParameter(i + 2, billApplicationIdArr[i]);
			}

			// getResultList executes the query here. The loop below calls it again and maps the
			// rows of that second execution.
			if (query.getResultList() != null) {
				entityAllocationList = new ArrayList<CustomerReqEntityAllocVo>();

				for (Object[] record : (List<Object[]>) query.getResultList()) {
					entityAlloc = new CustomerReqEntityAllocVo();
					entityAlloc.setEntityCode((String) record[1]);
					entityAlloc.setEntityAllocationAmount(((BigDecimal) record[2]).doubleValue());
					entityAlloc.setBillingApplicationId((String) record[0]);
					entityAllocationList.add(entityAlloc);
				}

			}
			return entityAllocationList;

		} catch (Throwable e) {
			throw new EPWFDAOException(
					-1,
					new StringBuilder(
							"Failed to execute getCustRequestedEntityAllocsByPayIdAndBillApplicationId for paymentId[")
							.append(paymentId).append("]").toString(), e);
		}

	}

    @Override
    public List<Payment> getPmtDetlsByPmtStatusScheduleAndBatchTransId(String pmtStatus,Long batchTransId,String pmtSchdCd,String transTypCd,String destApplicationCd)throws EPWFDAOException{
        // The batch id is bound first, then status, schedule, transaction type and destination,
        // following the named query rather than the argument order. The initial empty list is
        // replaced by the query result.
        logger.info("(-)getPmtDetlsByPmtStatusScheduleAndBatchTransId()");
        List<Payment> paymentList = new ArrayList<Payment>();
        try {
            Query query = entityManager.createNamedQuery("Payment.getPaymentsByStatusSchedCdPmtMethodAndBatchtransactionId");
            query.setParameter(1, batchTransId);
            query.setParameter(2, pmtStatus);
            query.setParameter(3, pmtSchdCd);
            query.setParameter(4, transTypCd);
            query.setParameter(5, destApplicationCd);
            paymentList = (List<Payment>)query.getResultList();
        }catch (Throwable e) {
            throw new EPWFDAOException(-1, "Failed to execute query[Payment.getPaymentsByStatusSchedCdPmtMethodAndBatchtransactionId]", e);
        }
        logger.info("(-)getPmtDetlsByPmtStatusScheduleAndBatchTransId()");
        return paymentList;
    }

    @Override
    public Map getPaymentsPostedDetailReportData(String postingReportDt) throws EPWFDAOException {
         // Builds the posted-payments report for one MM/DD/YYYY day. It covers Posted payments of
         // the two business customer types, last changed on that day and created within 65 days
         // before it. Rows are ordered by confirmation number, which is the verification reference
         // when present and otherwise the payment id. The map holds rows under pmtsList and the
         // summed amount under aggrBatchAmt, or is null when nothing matched.
         logger.info("(-)getPaymentsPostedDetailReportData()");

         List<Object []> paymentsList = null;
         BigDecimal aggrBatchAmt = new BigDecimal("0.00");
         Map paymentsDataAndAmt = new HashMap();
         PaymentsPostedAndFailedReportVo paymentsPostedAndFailedReportVo = null;
         List<PaymentsPostedAndFailedReportVo> paymentsPostedAndFailedReportVoList = new ArrayList<PaymentsPostedAndFailedReportVo>();
         StringBuffer sqlQuery = new StringBuffer();

         try {

                    sqlQuery.append("SELECT 'Payment Posted' AS EVENT_TYPE,PMT.billing_application_accnt_id, to_char(PMT.posted_dttm, 'MM-DD-YYYY') AS POSTED_DT,");
                    sqlQuery.append(" NVL2 (PMT.PMT_VERIFICATION_REFERENCE_VAL,PMT.PMT_VERIFICATION_REFERENCE_VAL,PMT.payment_id) AS CONFIRMATION_NO,");
                    // For payments sharing a verification reference, TOTAL_PAYMENT_AMT is the sum
                    // of every same-day posted payment with that reference. A payment without a
                    // reference reports its own amount.
                    sqlQuery.append(" PMT.payment_id, NVL2 ( PMT.PMT_VERIFICATION_REFERENCE_VAL,(SELECT SUM (PAYMENT_AMT) FROM PAYMENT");
                    sqlQuery.append(" WHERE PMT_VERIFICATION_REFERENCE_VAL = PMT.PMT_VERIFICATION_REFERENCE_VAL AND payment_create_dt >= (TO_DATE(?1,'MM/DD/YYYY')-65)");
                    sqlQuery.append(" AND payment_status_cd = 'Posted' AND TRUNC (last_modified_dttm) = TRUNC (TO_DATE( ?1, 'MM/DD/YYYY'))");
                    sqlQuery.append(" AND CUSTOMER_TYPE_CD IN ('BGS', 'WBG') AND TRANSACTION_TYPE_CD = 'Payment'),");
                    sqlQuery.append(" PMT.PAYMENT_AMT) AS TOTAL_PAYMENT_AMT,PAYMENT_AMT,'Processed' AS STATUS,CASE WHEN PMT.BILLING_APPLICATION_CD IN ('CRIS-C', 'CRIS-E', 'CRIS-W') THEN 'CRIS'");
                    sqlQuery.append(" ELSE PMT.BILLING_APPLICATION_CD END  AS ACCOUNT_SYSTEM_CODE FROM PAYMENT PMT WHERE     payment_create_dt >= (TO_DATE( ?1, 'MM/DD/YYYY') - 65)");
                    sqlQuery.append(" AND payment_status_cd = 'Posted' AND TRUNC (last_modified_dttm) = TRUNC (TO_DATE( ?1, 'MM/DD/YYYY'))");
                    sqlQuery.append(" AND CUSTOMER_TYPE_CD IN ('BGS', 'WBG') AND TRANSACTION_TYPE_CD = 'Payment' order by CONFIRMATION_NO,PMT.payment_id");

                    Query query = entityManager.createNativeQuery(sqlQuery.toString());
                    // Every ?1 in the text refers to this one bound date.
                    query.setParameter(1, postingReportDt);
                    paymentsList =  query.getResultList();

       } catch (Throwable e){
              throw new EPWFDAOException(-1, "Failed to execute getPaymentsPostedDetailReportData", e);
       }

        if(paymentsList != null && !paymentsList.isEmpty()) {

                 // Columns by index: 1 account id, 2 posted-date text, 3 confirmation, 4 payment
                 // id, 5 total paid, 6 payment amount, 8 account system code. Columns 0 and 7 are
                 // constant labels, and the same labels are set in Java instead.
                 for (Object [] paymentRec: paymentsList) {

                      paymentsPostedAndFailedReportVo = new PaymentsPostedAndFailedReportVo();

                      paymentsPostedAndFailedReportVo.setEventType("Payment Posted");
                      paymentsPostedAndFailedReportVo.setBillingApplAccountId((String)paymentRec[1]);
                      paymentsPostedAndFailedReportVo.setPostedOrFailedDt((String)paymentRec[2]);
                      paymentsPostedAndFailedReportVo.setConfirmationNo((paymentRec[3]).toString());
                      paymentsPostedAndFailedReportVo.setPaymentId((paymentRec[4]).toString());
                      paymentsPostedAndFailedReportVo.setTotalAmountPaid((paymentRec[5]).toString());
                      paymentsPostedAndFailedReportVo.setPaymentAmount((paymentRec[6]).toString());
                      paymentsPostedAndFailedReportVo.setApprovalStatus("Processed");
                      paymentsPostedAndFailedReportVo.setAccountSystemCode((paymentRec[8]).toString());
                      // Each payment amount passes through its string and double forms into a
                      // BigDecimal. The running total is rounded half-up to two decimals after
                      // every addition, so 12.5 then 7.25 gives 12.50 then 19.75.
                      aggrBatchAmt = aggrBatchAmt.add(new BigDecimal(Double.valueOf((paymentRec[6]).toString()).doubleValue())).setScale(2,BigDecimal.ROUND_HALF_UP);
                      paymentsPostedAndFailedReportVoList.add(paymentsPostedAndFailedReportVo);
                 }
                 paymentsDataAndAmt.put("pmtsList", paymentsPostedAndFailedReportVoList);
                 paymentsDataAndAmt.put("aggrBatchAmt", aggrBatchAmt);

                 logger.info("(+)getPaymentsPostedDetailReportData()");
                 return paymentsDataAndAmt;
        } else {
                return null;
        }

    }

     @Override
     public Map getPaymentsFailedDetailReportData(String postingReportDt) throws EPWFDAOException {
         // Same shape as the posted report, for Posting_Error payments on the given day.
         // COUNT_OF_ACCOUNTS is the number of same-day failed payments sharing the verification
         // reference, or 1 for a payment without one. The failure date column is the report date
         // reformatted as MM-DD-YYYY, not a value read from the row.
         logger.info("(-)getPaymentsFailedDetailReportData()");

         List<Object []> paymentsList = null;
         BigDecimal aggrBatchAmt = new BigDecimal("0.00");
         Map paymentsDataAndAmt = new HashMap();
         PaymentsPostedAndFailedReportVo paymentsPostedAndFailedReportVo = null;
         List<PaymentsPostedAndFailedReportVo> paymentsPostedAndFailedReportVoList = new ArrayList<PaymentsPostedAndFailedReportVo>();
         StringBuffer sqlQuery = new StringBuffer();


         try {

                    sqlQuery.append("SELECT 'Payment Failure' AS EVENT_TYPE,PMT.billing_application_accnt_id,");
                    sqlQuery.append("CASE WHEN pmt.customer_type_cd = 'BGS' THEN 'BMG' WHEN pmt.customer_type_cd = 'WBG' THEN 'WMG'");
                    sqlQuery.append("END AS customer_type_cd,pmt.PAYMENT_AMT,pmt.payment_method_cd,");
                    sqlQuery.append("to_char(TO_DATE( ?1, 'MM/DD/YYYY'), 'MM-DD-YYYY') AS POSTING_FAILED_DT,NVL2 (PMT.PMT_VERIFICATION_REFERENCE_VAL,");
                    sqlQuery.append("PMT.PMT_VERIFICATION_REFERENCE_VAL,PMT.payment_id) AS CONFIRMATION_NO,PMT.payment_id,");
                    sqlQuery.append("NVL2 (PMT.PMT_VERIFICATION_REFERENCE_VAL,(SELECT COUNT (PMT_VERIFICATION_REFERENCE_VAL) FROM PAYMENT");
                    sqlQuery.append(" WHERE PMT_VERIFICATION_REFERENCE_VAL = PMT.PMT_VERIFICATION_REFERENCE_VAL AND payment_create_dt >= TO_DATE(?1,'MM/DD/YYYY')-65");
                    sqlQuery.append(" AND payment_status_cd = 'Posting_Error' AND TRUNC (last_modified_dttm) = TRUNC (TO_DATE( ?1, 'MM/DD/YYYY'))");
                    sqlQuery.append(" AND CUSTOMER_TYPE_CD IN ('BGS', 'WBG') AND TRANSACTION_TYPE_CD = 'Payment'),1)");
                    sqlQuery.append(" AS COUNT_OF_ACCOUNTS,CASE WHEN PMT.BILLING_APPLICATION_CD IN ('CRIS-C', 'CRIS-E', 'CRIS-W') THEN 'CRIS'");
                    sqlQuery.append(" ELSE PMT.BILLING_APPLICATION_CD END");
                    sqlQuery.append(" AS ACCOUNT_SYSTEM_CODE FROM PAYMENT PMT WHERE     payment_create_dt >= (TO_DATE( ?1, 'MM/DD/YYYY') - 65)");
                    sqlQuery.append(" AND payment_status_cd = 'Posting_Error' AND TRUNC (last_modified_dttm) = TRUNC (TO_DATE( ?1, 'MM/DD/YYYY'))");
                    sqlQuery.append(" AND CUSTOMER_TYPE_CD IN ('BGS', 'WBG') AND TRANSACTION_TYPE_CD = 'Payment' order by CONFIRMATION_NO,PMT.payment_id");

                    Query query = entityManager.createNativeQuery(sqlQuery.toString());
                    query.setParameter(1, postingReportDt);
                    paymentsList =  query.getResultList();

       } catch (Throwable e){
              throw new EPWFDAOException(-1, "Failed to execute getPaymentsFailedDetailReportData", e);
       }

        if(paymentsList != null && !paymentsList.isEmpty()) {

                 for (Object [] paymentRec: paymentsList) {

                      paymentsPostedAndFailedReportVo = new PaymentsPostedAndFailedReportVo();

                      paymentsPostedAndFailedReportVo.setEventType("Payment Failure");
                      paymentsPostedAndFailedReportVo.setBillingApplAccountId((String)paymentRec[1]);
                      // The SQL already maps the two customer types to BMG and WMG. Here any value
                      // other than BMG is reported as WMG.
                      if((paymentRec[2]).toString().equals("BMG")) {
                         paymentsPostedAndFailedReportVo.setCustomerType("BMG");
                      } else {
                         paymentsPostedAndFailedReportVo.setCustomerType("WMG");
                      }

                      paymentsPostedAndFailedReportVo.setPaymentAmount((paymentRec[3]).toString());
                      // A CARD payment method is reported as CC, and every other method code is
                      // passed through unchanged.
                      if((paymentRec[4]).toString().equals(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD.name())) {
                         paymentsPostedAndFailedReportVo.setPaymentMethod("CC");
                      } else {
                         paymentsPostedAndFailedReportVo.setPaymentMethod((String)paymentRec[4]);
                      }
                      paymentsPostedAndFailedReportVo.setPostedOrFailedDt((String)paymentRec[5]);
                      paymentsPostedAndFailedReportVo.setConfirmationNo((paymentRec[6]).toString());
                      paymentsPostedAndFailedReportVo.setPaymentId((paymentRec[7]).toString());
                      paymentsPostedAndFailedReportVo.setCountOfAccounts((paymentRec[8]).toString());
                      paymentsPostedAndFailedReportVo.setAccountSystemCode((paymentRec[9]).toString());
                      // The total is built from column 3, the payment amount, with the same
                      // two-decimal half-up rounding as the posted report.
                      aggrBatchAmt = aggrBatchAmt.add(new BigDecimal(Double.valueOf((paymentRec[3]).toString()).doubleValue())).setScale(2,BigDecimal.ROUND_HALF_UP);
                      paymentsPostedAndFailedReportVoList.add(paymentsPostedAndFailedReportVo);
                 }
                 paymentsDataAndAmt.put("pmtsList", paymentsPostedAndFailedReportVoList);
                 paymentsDataAndAmt.put("aggrBatchAmt", aggrBatchAmt);

                 logger.info("(+)getPaymentsFailedDetailReportData()");
                 return paymentsDataAndAmt;
        } else {
                return null;
        }
    }

    @Override
    public List<Payment> getPaymentByPaymentId(Long paymentId)throws EPWFDAOException{
             // Builds the statement text with the id inline and maps the rows onto Payment. The
             // list is empty when no row has that id.
             List<Payment> payments = null ;
             String searchQuery = null;
             logger.info("(+) getPaymentByPaymentId");
              try {
               searchQuery = "select * from payment where PAYMENT_ID ="+paymentId+" ";
               Query query = entityManager.createNativeQuery(searchQuery,Payment.class);
               payments=(List<Payment>)query.getResultList();
           } catch (Throwable e){
              throw new EPWFDAOException(-1, "Failed to execute query["+searchQuery+"]", e);
           }
            logger.info("(-) getPaymentByPaymentId");
           return payments;

    }

    @Override
    public List<Payment> getPaymentsByVendorPaymentId(Long vendorPaymentId) throws EPWFDAOException{
               // Same inline pattern, matching the numeric VENDOR_PAYMENT_ID column against the
               // given Long.
               List<Payment> payments = null ;
               String searchQuery = null;
               logger.info("(+) getPaymentsByVendorPaymentId");
         	    try {
                	  searchQuery = "select * from payment where VENDOR_PAYMENT_ID = "+vendorPaymentId+" ";
                      Query query = entityManager.createNativeQuery(searchQuery,Payment.class);
                      payments=(List<Payment>)query.getResultList();
                } catch (Throwable e){
                      throw new EPWFDAOException(-1, "Failed to execute query["+searchQuery+"]", e);
                }
                logger.info("(-) getPaymentsByVendorPaymentId");
           return payments;
    }

    @Override
    public List<Payment> getPaymentsByBTN(String btn) throws EPWFDAOException {
               // Returns only Payment-type transactions of the billing account, highest payment id
               // first. The account number is bound as ?1.
               List<Payment> payments = null ;
               String searchQuery = null;
               logger.info("(+) getPaymentsByBTN");
                try {
                    searchQuery = "select * from payment where BILLING_APPLICATION_ACCNT_ID = ?1 AND transaction_type_cd='Payment' order by payment_id desc";
                    Query query = entityManager.createNativeQuery(searchQuery,Payment.class);
                    query.setParameter(1, btn);
                    payments=(List<Payment>)query.getResultList();
                } catch (Throwable e){
                    throw new EPWFDAOException(-1, "Failed to execute query["+searchQuery+"]", e);
                }
                logger.info("(-) getPaymentsByBTN");
           return payments;
    }

    @Override
    public Long getPaymentIdFromVendorPaymentId(Long vendorPaymentId) throws EPWFDAOException {
        // The vendor payment id is placed inline as a quoted text literal. Among the matching
        // Payment-type rows, the first one returned supplies the id, or null when there are none.
        // There is no ORDER BY, so with several matches the database decides which comes first.
        List<Payment> payments = null;
        String searchQuery = null;
        Long paymentId = null;
        logger.info("(+) getPaymentIdFromVendorPaymentId");
            try {
                searchQuery = "select *  from payment where vendor_payment_id='"+vendorPaymentId+"' and transaction_type_cd='Payment'";
                Query query = entityManager.createNativeQuery(searchQuery,Payment.class);
                payments = (List<Payment>)query.getResultList();
                if(payments != null && payments.size() > 0){
                    paymentId = payments.get(0).getPaymentId();
                }
                logger.info("PaymentId"+paymentId+" is fetched for Vendor payment id"+vendorPaymentId);
            } catch (Throwable e){
                throw new EPWFDAOException(-1, "Failed to execute query["+searchQuery+"]", e);
            }
        logger.info("(-) getPaymentIdFromVendorPaymentId");
        return paymentId;
    }

    @Override
    public Long getAssociatedPaymentIdFromSelectedId(Long paymentId) throws EPWFDAOException {
        logger.info("(+) getPaymentIdFromSearchId");
        // Loads the payment by id and returns its associated payment id, which is null when no
        // association is stored. If the load yields no payment, the getter call fails and is
        // wrapped.
        Long associatedPaymentId = null;
        try {
            Payment payment = this.findEntityById(paymentId);
            associatedPaymentId = payment.getAssociatedPaymentId();

            logger.info("PaymentId" + paymentId + " is fetched for Search id" + paymentId);
        } catch (Throwable e) {
            throw new EPWFDAOException(-1, "Error fetching payment information", e);
        }
        logger.info("(-) getPaymentIdFromSearchId");
        return associatedPaymentId;
    }

    @Override
    public List<Payment> getAssociatedPaymentsForPaymentId(Long paymentId)throws EPWFDAOException{
         // Inverse of the previous lookup: returns every payment whose ASSOCIATED_PAYMENT_ID
         // equals the given id, with the id written inline.
         List<Payment> payments = null ;
         String searchQuery = null;
         logger.info("(+) getAssociatedPaymentsForPaymentId");
         try {
             searchQuery = "select * from payment where ASSOCIATED_PAYMENT_ID ="+paymentId+" ";
             Query query = entityManager.createNativeQuery(searchQuery,Payment.class);
             payments=(List<Payment>)query.getResultList();
         } catch (Throwable e){
            throw new EPWFDAOException(-1, "Failed to execute query["+searchQuery+"]", e);
         }
         logger.info("(-) getAssociatedPaymentsForPaymentId");
         return payments;
    }

    @Override
    public Long getPaymentIdBasedOnVendorpaymentId(String vendorPaymentId)throws EPWFDAOException{
        // Returns null when the named query yields no rows. Otherwise it returns the first value,
        // read as BigDecimal, as a Long.
        Long paymentId = null;

        try{
             Query query = entityManager.createNamedQuery("Payment.getPaymentIdBasedOnVendorpaymentId");
             query.setParameter(1, vendorPaymentId);
             List result = query.getResultList();

             if(result == null || result.size() <= 0){
                 return null;
             }

             BigDecimal num = (BigDecimal)result.get(0);
             paymentId = new Long(num.longValue());

             return paymentId;
        } catch (Throwable e) {
             throw new EPWFDAOException(-1, "Failed to execute query[Payment.getPaymentIdBasedOnVendorpaymentId]", e);
        }
    }

    @Override
    public Payment updateRestoralIndForPmntId(Long paymentId, String restoralInd) throws EPWFDAOException{

     // Updates the indicator and the last-update time. Unlike the status updates, it leaves the
     // last-updated-by field unchanged.
     Payment payment = null;

     try {
      payment = super.findById(paymentId);
      payment.setRestoralInd(restoralInd);
      payment.getAuditFields().setLastUpdateDate(new Timestamp(new Date().getTime()));
      super.merge(payment);
      super.flush();
      return  payment;
     } catch (Throwable e){
       throw new EPWFDAOException(-1, "Failed to updateRestoralIndForPmntId: paymentId["+paymentId+"]", e);
     }

    }

    @Override
    public List<Payment> getInvarientIdByBillingApplicationAcntNum(String billingApplicationAcntNum) throws EPWFDAOException {
        // Returns full Payment entities, selected by the named query, for the billing account
        // number.
        List<Payment> result = null;

        try{
             Query query = entityManager.createNamedQuery("Payment.getInvarientIdByBillingApplicationAcntNum");
             query.setParameter(1, billingApplicationAcntNum);
             result = query.getResultList();
             return result;
        } catch (Throwable e) {
             throw new EPWFDAOException(-1, "Failed to execute query[Payment.getInvarientIdByBillingApplicationAcntNum]", e);
        }
    }

    @Override
    public List<Payment> getPendingPaymentsByInvarientId(String invarientId) throws EPWFDAOException {

        // Fixed filters select capture-ready recurring ACH payments of one vendor code that were
        // created in the last 90 days and whose process day is today or later. Only the invariant
        // id, compared with vendor_customer_id, is bound.
        List<Payment> paymentList = null;
        final String selectQuery = "select * from payment where vendor_customer_id = ?1 and payment_status_cd='Capture_Ready' and payment_schedule_cd='Recurring' and payment_create_dt >= sysdate-90 and TRUNC(payment_process_dt) >= TRUNC(SYSDATE) and payment_method_cd='ACH' and vendor_cd='JPMC'";

        try {
            Query query = entityManager.createNativeQuery(selectQuery,Payment.class);
            query.setParameter(1, invarientId);
            paymentList=(List<Payment>)query.getResultList();
            return paymentList;
        } catch (Throwable e) {
            throw new EPWFDAOException(-1, "Failed to execute query["+selectQuery+"]", e);
        }

    }

    @Override
    public List<Payment> getScheduledPaymentsByStatusTransTypeAndScheduleCd(String btn, String pmtStatus,String transType,String pmtScheduledCd)throws EPWFDAOException{
             // The account number is passed first but bound last, as parameter 4, after status,
             // transaction type and schedule.
             List<Payment> result = null;

             try{
                 Query query = entityManager.createNamedQuery("Payment.getPaymentsByStatusTransactionTypeAndSchedule_cd");
                 query.setParameter(1, pmtStatus);
                 query.setParameter(2, transType);
                 query.setParameter(3, pmtScheduledCd);
                 query.setParameter(4, btn);
                 result = query.getResultList();
                 return result;
            } catch (Throwable e) {
                throw new EPWFDAOException(-1, "Failed to execute query[Payment.getPaymentsByStatusTransactionTypeAndSchedule_cd]", e);
            }
    }

	/**
	 * @see PaymentDao#getPaymentsByDatePartition(String, String, String, String, String, String)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public
	List<Payment> getPaymentsByDatePartition(String criteria, String value, String fromDate, String toDate, String firstDayOfMonth, String firstDayOfPrevMonth)
	throws EPWFDAOException {
		// Adds one filter column chosen by the criteria, compared case-insensitively: Amount,
		// inputChannelCode or paymentMethodCode. Any other criteria adds no ?1 and binds nothing
		// for it. The create date must equal the first day of the previous month or of the current
		// month. The process day must lie between fromDate and toDate inclusive. All dates are
		// MM/DD/YYYY text.
		List<Payment> payments = null;
		Double amount = null;
		StringBuffer searchQuery = new StringBuffer();
		logger.info("(+) getPaymentsByDatePartition");
		try {
			searchQuery.append("SELECT * from payment where transaction_type_cd='Payment' ");
			if ("Amount".equalsIgnoreCase(criteria)) {
				// A blank amount leaves amount null, and null is still bound as parameter 1. A
				// non-numeric value throws NumberFormatException, which is wrapped.
				if (!MiscUtils.isStringNullOrEmpty(value))
					amount = Double.parseDouble(value);
				searchQuery.append(" AND PAYMENT_AMT = ?1 ");
			} else if ("inputChannelCode".equalsIgnoreCase(criteria)) {
				searchQuery.append(" AND INPUT_CHANNEL_CD = ?1 ");
			} else if ("paymentMethodCode".equalsIgnoreCase(criteria)) {
				searchQuery.append(" AND PAYMENT_METHOD_CD = ?1 ");
			}
			searchQuery.append(" AND (PAYMENT_CREATE_DT = to_date(?2,'MM/DD/YYYY') ");
			searchQuery.append(" OR PAYMENT_CREATE_DT = to_date(?3,'MM/DD/YYYY')) ");
			searchQuery.append(" AND to_date(to_char(PAYMENT_PROCESS_DT, 'MM/DD/YYYY'),'MM/DD/YYYY') ");
			searchQuery.append(" BETWEEN to_date(?4,'MM/DD/YYYY') AND to_date(?5,'MM/DD/YYYY')");
			Query query = entityManager.createNativeQuery(searchQuery.toString(), Payment.class);
			if ("Amount".equalsIgnoreCase(criteria))
				query.setParameter(1, amount);
			else if ("inputChannelCode".equalsIgnoreCase(criteria) || "paymentMethodCode".equalsIgnoreCase(criteria)) {
				query.setParameter(1, value);
			}
			// The previous month's first day is bound before the current month's, matching ?2 and
			// ?3 in the create-date test.
			query.setParameter(2, firstDayOfPrevMonth);
			query.setParameter(3, firstDayOfMonth);
			query.setParameter(4, fromDate);
			query.setParameter(5, toDate);
			payments = query.getResultList();
		} catch (Throwable e) {
			throw new EPWFDAOException(-1, new StringBuilder("Failed to execute query[").append(searchQuery).append("]").toString(), e);
		}
		logger.info("(-) getPaymentsByDatePartition");
		return payments;
	}

	/**
	 * @see PaymentDao#updatePaymentStatusWithSQL(String, String)
	 */
	@Override
	public void updatePaymentStatusWithSQL(String destnAppl, String comoboAcctInd) throws EPWFDAOException {
		// Moves Settlement_Completed payments of a destination, created in the last 95 days, to
		// Posting_Inprogress with SYSDATE. The last-modified user is not changed.
		String updtQuery = null;
		try {
			logger.info(new StringBuilder("Updating the payments for the following matching criteria: ")
			.append("PaymentStatusCd - SettlementCompleted, destnAppl - ").append(destnAppl)
			.append(" comoboAcctInd - ").append(comoboAcctInd).toString());

			updtQuery = "UPDATE PAYMENT SET PAYMENT_STATUS_CD = 'Posting_Inprogress', last_modified_dttm = SYSDATE"
					+ " WHERE  PAYMENT_CREATE_DT >= SYSDATE-95 AND PAYMENT_STATUS_CD = 'Settlement_Completed' AND DESTINATION_APPLICATION_CD = ? AND ";
			// Only an exact upper-case "Y" selects combo rows here. A lower-case "y" takes the
			// non-combo branch, unlike the case-insensitive checks elsewhere in this class.
			if ("Y".equals(comoboAcctInd)) {
				updtQuery = updtQuery + "COMBO_ACCT_IND = 'Y'";
			} else {
				updtQuery = updtQuery + "(COMBO_ACCT_IND = 'N' OR COMBO_ACCT_IND IS NULL)";
			}

			Query query = entityManager.createNativeQuery(updtQuery).setParameter(1, destnAppl);
			query.executeUpdate();
		} catch (Throwable e) {
			throw new EPWFDAOException(-1, new StringBuilder("Failed to execute query[").append(updtQuery).append("]").toString(), e);
		}
	}

	/**
	 * @see PaymentDao#updatePaymentStatus(String)
	 *
	 * Marks the payments of the given batch transaction as posting requested.
	 *
	 * @throws EPWFDAOException if the update query fails
	 */
	@Override
	public void updatePaymentStatus(String batchTransactionId)
	        throws EPWFDAOException {
		// Every payment of the batch, reached through batch membership and created in the last 95
		// days, is set to Posting_Requested with SYSDATE. The user column is not changed. The
		// batch id is bound as the String given.
		String updtQuery = null;
		try {
			logger.info(new StringBuilder("Updating the payments for the following matching criteria: ")
			.append("PaymentStatusCd - Posting_requested, batchTransactionId - ").append(batchTransactionId).toString());

			updtQuery = "UPDATE PAYMENT SET PAYMENT_STATUS_CD = 'Posting_Requested', last_modified_dttm = SYSDATE" +
					" WHERE  PAYMENT_CREATE_DT >= SYSDATE-95 AND PAYMENT_ID IN (SELECT PAYMENT_ID FROM BATCH_MEMBERSHIP WHERE BATCH_TRANSACTION_ID = ?)";

			Query query = entityManager.createNativeQuery(updtQuery).setParameter(1, batchTransactionId);
			query.executeUpdate();
		} catch (Throwable e) {
			throw new EPWFDAOException(-1, new StringBuilder("Failed to execute query[").append(updtQuery).append("]").toString(), e);
		}
	}

	/**
	 * @see PaymentDao#updatePaymentStatus(String, String)
	 *
	 * Marks the payments of the given batch transaction as posted for AVS and as
	 * posting requested for any other destination.
	 *
	 * @throws EPWFDAOException if the update query fails
	 */
	@Override
	public void updatePaymentStatus(String batchTransactionId, String destination) throws EPWFDAOException {
		// The destination is compared case-insensitively with one application code. A null
		// destination fails on equalsIgnoreCase and is wrapped.
		String updtQuery = null;
		try {
			logger.info(new StringBuilder("Updating the payments for the following matching criteria: ")
			.append("PaymentStatusCd - Posting_requested, batchTransactionId - ").append(batchTransactionId).toString());

			if (destination.equalsIgnoreCase(EPWFReferenceDataConstants.APPLICATION_CD.AVS.toString())) {
				updtQuery = "UPDATE PAYMENT SET PAYMENT_STATUS_CD = 'Posted', last_modified_dttm = SYSDATE" +
						" WHERE  PAYMENT_CREATE_DT >= SYSDATE-95 AND PAYMENT_ID IN (SELECT PAYMENT_ID FROM BATCH_MEMBERSHIP WHERE BATCH_TRANSACTION_ID = ?)";

			} else {
				updtQuery = "UPDATE PAYMENT SET PAYMENT_STATUS_CD = 'Posting_Requested', last_modified_dttm = SYSDATE" +
						" WHERE  PAYMENT_CREATE_DT >= SYSDATE-95 AND PAYMENT_ID IN (SELECT PAYMENT_ID FROM BATCH_MEMBERSHIP WHERE BATCH_TRANSACTION_ID = ?)";

			}
			Query query = entityManager.createNativeQuery(updtQuery).setParameter(1, batchTransactionId);
			query.executeUpdate();
		} catch (Throwable e) {
			throw new EPWFDAOException(-1, new StringBuilder("Failed to execute query[").append(updtQuery).append("]").toString(), e);
		}
	}
	/**
	 * @see PaymentDao#findPayment(String, String, String, String, Double, String, String,String, String, String, List, String)
	 *
	 * Find the Payment records matching the given values
	 *
	 * @return the {@link List}
	 * 			of matching Payment records
	 * @throws EPWFDAOException
	 * 			if the query fails
     */
	@Override
    @SuppressWarnings("unchecked")
	public List<Payment> findPayment(String srcApplCode, String inputChannelCode, String billingApplCd, String ban, Double paymentAmt,
	        String paymentSchedCode, String paymentProcDt, String vendorCd, String vendorPaymentId, String transTypeCd, 
	        List<EPWFReferenceDataConstants.PAYMENT_STATUS> paymentStatuses, String timeIntInMins) throws EPWFDAOException {

		// Builds a native duplicate check with one ? per status. It collects the bind values in a
		// list in the same order as the placeholders and binds them as 1 to n. Every string goes
		// through String.valueOf, so a null is bound as the text "null". With a vendor payment id
		// and two statuses there are 13 parameters: eight fixed fields, that id, the transaction
		// type, two statuses and the minute window.
		List<Payment> paymentRecs = null;
		StringBuffer payStatusListSql = new StringBuffer();
		payStatusListSql.append("(");
		for(int i=0; i<paymentStatuses.size(); i++){
			payStatusListSql.append("?");
			if(i != paymentStatuses.size()-1){
				payStatusListSql.append(",");
			}
		}
		payStatusListSql.append(")");

		List<Object> queryParams = new ArrayList<Object>();
		StringBuffer selectQueryBuf = new StringBuffer("Select * from PAYMENT where ");
		selectQueryBuf.append("SOURCE_APPLICATION_CD = ? and ");
		queryParams.add(String.valueOf(srcApplCode));
		selectQueryBuf.append("INPUT_CHANNEL_CD = ? and ");
		queryParams.add(String.valueOf(inputChannelCode));
		selectQueryBuf.append("BILLING_APPLICATION_CD = ? and ");
		queryParams.add(String.valueOf(billingApplCd));
		selectQueryBuf.append("BILLING_APPLICATION_ACCNT_ID = ? and ");
		queryParams.add(String.valueOf(ban));
		selectQueryBuf.append("PAYMENT_AMT = ? and ");
		queryParams.add(paymentAmt);
		selectQueryBuf.append("PAYMENT_SCHEDULE_CD = ? and ");
		queryParams.add(String.valueOf(paymentSchedCode));
		// The process date is expected as YYYYMMDD and compared with the stored date cut to its
		// day.
		selectQueryBuf.append("trunc(PAYMENT_PROCESS_DT) = to_date(?, 'YYYYMMDD') and ");
		queryParams.add(String.valueOf(paymentProcDt));
		selectQueryBuf.append("VENDOR_CD = ? and ");
		queryParams.add(String.valueOf(vendorCd));
		// A blank vendor payment id adds an IS NULL test and no parameter, which shifts every
		// later position down by one.
		if(MiscUtils.isStringNullOrEmpty(vendorPaymentId)){
			selectQueryBuf.append("VENDOR_PAYMENT_ID IS NULL and ");
		}else{
			selectQueryBuf.append("VENDOR_PAYMENT_ID = ? and ");
			queryParams.add(vendorPaymentId);
		}
		selectQueryBuf.append("TRANSACTION_TYPE_CD = ? and ");
		queryParams.add(String.valueOf(transTypeCd));
		selectQueryBuf.append("PAYMENT_STATUS_CD in ").append(payStatusListSql).append(" and ");
		for(int i=0; i<paymentStatuses.size(); i++){
			queryParams.add(String.valueOf(paymentStatuses.get(i)));
		}
		// SYSDATE-?/1440 turns minutes into a fraction of a day. A value of 30 keeps only payments
		// created in the last 30 minutes. The value is bound as the given string.
		selectQueryBuf.append("CREATED_DTTM >= SYSDATE-?/1440 and ");
		queryParams.add(timeIntInMins);
		selectQueryBuf.append("PAYMENT_CREATE_DT >= SYSDATE-90");
		logger.info(new StringBuilder("DuplicatePaymentQuery:").append(selectQueryBuf).toString());
		try {
			Query query = entityManager.createNativeQuery(selectQueryBuf.toString(), Payment.class);
			for (int i = 0; i < queryParams.size(); i++) {
				query.setParameter(i + 1, queryParams.get(i));
			}
			paymentRecs = query.getResultList();
			if(paymentRecs != null){
				logger.info(new StringBuilder("DuplicatePaymentsSize:").append(paymentRecs.size()).toString());
			}
		} catch (Exception e) {
			throw new EPWFDAOException(-1, new StringBuilder("Failed to execute query[").append(selectQueryBuf).append("]").toString(), e);
		}
		return paymentRecs;
	}
	
	/**
	 * @see PaymentDao#findDuplicatePaymentsInMultiPayment(String, String, List, List, List, List, List, String, String, String)
	 *
	 *
	 *
	 * @return the {@link List} duplicate accounts
	 *
	 * @throws EPWFDAOException
	 * 			if error occurs in query
	 */
	@Override
	public List<String> findDuplicatePaymentsInMultiPayment(String srcApplCode, String inputChannelCode, List<String> billingApplCdList,
			List<String> banList, List<String> pmtProcessDtList, List<String> pmtScheduleCodeList,
			List<Double> paymentAmtList, String paymentStatuses, String timeIntInMins, String multiPmtDupCheckSessionInprogressTimeInterval)
					throws EPWFDAOException {

		// Checks each row of a multi-account payment for an existing duplicate and returns the
		// account numbers that have one. The five per-row lists are read at the same index and
		// must be at least as long as banList. One statement is prepared once: the shared values
		// are bound once, and the five row values are bound again before each execution.
		logger.info("findDuplicatePaymentsInMultiPayment(+)");
		List<String> duplicateBanList = new ArrayList<String>();
		List<String> statusList = splitStatusList(paymentStatuses);
		// A null, empty or "0" interval counts as absent. Without a time interval, the creation
		// window starts at midnight today. Without a session interval, the Session_InProgress
		// alternative is omitted.
		boolean hasTimeInterval = !MiscUtils.isStringNullOrEmpty(timeIntInMins) && !"0".equalsIgnoreCase(timeIntInMins);
		boolean hasSessionInterval = !MiscUtils.isStringNullOrEmpty(multiPmtDupCheckSessionInprogressTimeInterval)
				&& !"0".equalsIgnoreCase(multiPmtDupCheckSessionInprogressTimeInterval);

		StringBuffer selectQueryBuf = new StringBuffer("Select *  from PAYMENT p where ");
		selectQueryBuf.append("SOURCE_APPLICATION_CD = ? and ");
		selectQueryBuf.append("INPUT_CHANNEL_CD =  ? and ");
		// The transaction type is written into the text as a literal taken from the enum. Every
		// other value is a placeholder.
		selectQueryBuf.append("TRANSACTION_TYPE_CD = '").append(EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Payment.toString()).append("' and ");
		selectQueryBuf.append("BILLING_APPLICATION_CD = ?  and ");
		selectQueryBuf.append("BILLING_APPLICATION_ACCNT_ID = ? and ");
		selectQueryBuf.append("trunc(PAYMENT_PROCESS_DT) = to_date(?, 'YYYY-MM-DD') and ");
		selectQueryBuf.append("PAYMENT_SCHEDULE_CD = ? and ");
		selectQueryBuf.append("PAYMENT_AMT = ? and ");
		selectQueryBuf.append("PAYMENT_CREATE_DT >= SYSDATE-90 and ");
		selectQueryBuf.append("(( PAYMENT_STATUS_CD in (");
		for (int i = 0; i < statusList.size(); i++) {
			if (i > 0) {
				selectQueryBuf.append(",");
			}
			selectQueryBuf.append("?");
		}
		selectQueryBuf.append(") and ");

		if(hasTimeInterval){
			selectQueryBuf.append("CREATED_DTTM >= SYSDATE-?/1440 ) ");
		} else {
			selectQueryBuf.append("CREATED_DTTM >= TRUNC(SYSDATE) ) ");
		}
		
		if(hasSessionInterval){
			// This alternative matches Session_InProgress payments older than the given minutes,
			// whatever the status list. It is still combined with all the row filters above.
			selectQueryBuf.append(" or (PAYMENT_STATUS_CD = 'Session_InProgress' and CREATED_DTTM < SYSDATE - ?/1440 ) ");
		}
		
		selectQueryBuf.append(")");
		logger.info(new StringBuilder("MultiPmtDuplicatePaymentQuery:").append(selectQueryBuf).toString());
		try {
			Query query = entityManager.createNativeQuery(selectQueryBuf.toString(), Payment.class);
			// Parameter layout: 1 source application, 2 input channel, 3 to 7 the row values, then
			// one position per status, then the optional time and session intervals. With two
			// statuses and both intervals, the statuses take 8 and 9, the time interval 10 and the
			// session interval 11. rowParamIndex keeps position 3 for rebinding.
			int paramIndex = 1;
			query.setParameter(paramIndex++, String.valueOf(srcApplCode));
			query.setParameter(paramIndex++, String.valueOf(inputChannelCode));
			int rowParamIndex = paramIndex;
			paramIndex += 5;
			for (String status : statusList) {
				query.setParameter(paramIndex++, status);
			}
			if (hasTimeInterval) {
				query.setParameter(paramIndex++, timeIntInMins);
			}
			if (hasSessionInterval) {
				query.setParameter(paramIndex++, multiPmtDupCheckSessionInprogressTimeInterval);
			}
			for (int i=0; i<banList.size(); i++) {
				logger.info("Executing query for "+billingApplCdList.get(i)+","+banList.get(i)+","+pmtProcessDtList.get(i)+","+pmtScheduleCodeList.get(i)+","+ paymentAmtList.get(i));
				query.setParameter(rowParamIndex, billingApplCdList.get(i));
				query.setParameter(rowParamIndex + 1, banList.get(i));
				query.setParameter(rowParamIndex + 2, pmtProcessDtList.get(i));
				query.setParameter(rowParamIndex + 3, pmtScheduleCodeList.get(i));
				query.setParameter(rowParamIndex + 4, paymentAmtList.get(i));
                @SuppressWarnings("rawtypes")
                List results = query.getResultList();
                // Any returned row counts as a duplicate. The account is added once per row index,
                // so an account repeated in banList can be listed more than once.
                if (results != null && results.size() > 0) {
                    logger.info("Duplicate Payment found for:" + banList.get(i));
                    duplicateBanList.add(banList.get(i));
                }

			}
		} catch (Exception e) {
			throw new EPWFDAOException(-1, new StringBuilder("Failed to execute query[").append(selectQueryBuf).append("]").toString(), e);
		}

		logger.info("findDuplicatePaymentsInMultiPayment(-)");
		return duplicateBanList;
	}

	/**
	 * Splits a comma separated list of quoted status codes into its values.
	 */
	private static List<String> splitStatusList(String statuses) {
		// Splits on commas, trims each token and removes one surrounding pair of single quotes,
		// turning doubled quotes inside into one. "'Posted', 'Capture_Ready'" gives [Posted,
		// Capture_Ready], and 'O''K' gives O'K. Unquoted tokens are kept trimmed. A null argument
		// becomes the text "null" and yields that single value.
		List<String> values = new ArrayList<String>();
		for (String token : String.valueOf(statuses).split(",")) {
			String value = token.trim();
			if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'")) {
				value = value.substring(1, value.length() - 1).replace("''", "'");
			}
			values.add(value);
		}
		return values;
	}

	/**
	 * @see PaymentDao#getPaymentsByPaymentProcDt(String)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<Payment>  getPaymentsByPaymentProcDt(String pmtProcDate) throws EPWFDAOException {
		// Compares the process date for equality with midnight of the given MM/DD/YYYY day, so
		// rows whose stored date carries a time of day do not match.
		List<Payment> payments = null;
		String searchQuery = null;
		logger.info("(+) getPaymentsByPaymentProcDt");
		try {
			searchQuery = "select * from payment where PAYMENT_PROCESS_DT = to_date(?1,'MM/DD/YYYY')";
			Query query = entityManager.createNativeQuery(searchQuery, Payment.class);
			query.setParameter(1, pmtProcDate);
			payments = query.getResultList();
			logger.info(new StringBuilder("Payment List size").append(payments.size()).toString());
		} catch (Throwable e) {
			throw new EPWFDAOException(-1, new StringBuilder("Failed to execute query[").append(searchQuery).append("]").toString(), e);
		}
		logger.info("(-) getPaymentsByPaymentProcDt");
		return payments;
	}

	/**
	 * @see PaymentDao#getPostedLargeAmountsPaymentList()
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<Payment>  getPostedLargeAmountsPaymentList() throws EPWFDAOException {
		// Reads selected columns of posted card payments of 10000 or more that changed in the last
		// 7 days and were created in the last 90. It copies them into new Payment objects that are
		// not managed. A null column leaves that field at its default. Returns null when nothing
		// matches, not an empty list.
		List<Object[]> objectsList = null;
		List<Payment> paymentRecList = null;
		Payment payment = null;
		StringBuffer searchQuery =  new StringBuffer();
		logger.info("(+) getPostedLargeAmountsPaymentList()");
		try {
			searchQuery
			.append("SELECT business_nm,billing_application_accnt_id AS BAN,billing_application_cd, customer_type_cd, payment_id,")
			.append(
			"payment_process_dt,payment_amt, CONCAT (first_nm, last_nm) AS customer_name, card_type_cd, masked_payment_accnt_no,card_level_val,")
			.append("payment_schedule_cd,input_channel_cd ")
			.append(
			"FROM payment WHERE payment_create_dt >= SYSDATE - 90 AND LAST_MODIFIED_DTTM >= SYSDATE - 7 AND payment_method_cd = 'CARD' ")
			.append(
			"AND transaction_type_cd = 'Payment' AND payment_status_cd = 'Posted' AND payment_amt >= 10000");
			Query query = entityManager.createNativeQuery(searchQuery.toString());
			objectsList = query.getResultList();
			logger.info(new StringBuilder("Payment List size").append(objectsList.size()).toString());
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			if (objectsList != null && !objectsList.isEmpty()) {
				paymentRecList = new ArrayList<Payment>();
				for (Object[] objectsArray : objectsList) {
					payment = new Payment();
					if (objectsArray[0] != null) {
						payment.setBusinessNm((String) objectsArray[0]);
					}
					if (objectsArray[1] != null) {
						payment.setBillingApplicationAccntId((String) objectsArray[1]);
					}

					if (objectsArray[2] != null) {
						payment.setBillingApplicationCd((String) objectsArray[2]);
					}

					if (objectsArray[3] != null) {
						payment.setCustomerTypeCd((String) objectsArray[3]);
					}

					if (objectsArray[4] != null) {
						// Numeric columns come back as BigDecimal and are narrowed to the entity's
						// Long and Double fields.
						payment.setPaymentId(new Long(((BigDecimal) objectsArray[4]).longValue()));
					}
					if (objectsArray[5] != null) {
						// The date column is converted through its toString text and parsed with
						// the yyyy-MM-dd HH:mm:ss pattern. Parsing reads the leading part of the
						// text, so a trailing fractional second such as .0 is ignored.
						payment.setPaymentProcDt(formatter.parse(objectsArray[5].toString()));
					}
					if (objectsArray[6] != null) {
						payment.setPaymentAmt(new Double(((BigDecimal) objectsArray[6]).doubleValue()));
					}
					// Column 7 is first and last name joined with no separator, and the whole
					// value is stored in the first-name field.
					if (objectsArray[7] != null) {
						payment.setFirstNm((String) objectsArray[7]);
					}

					if (objectsArray[8] != null) {
						payment.setCardTypeCd((String) objectsArray[8]);
					}

					if (objectsArray[9] != null) {
						payment.setMaskedPaymentAcctNo((String) objectsArray[9]);
					}

					if (objectsArray[10] != null) {
						payment.setCardLevelVal((String) objectsArray[10]);
					}
					if (objectsArray[11] != null) {
						payment.setPaymentScheduleCd((String) objectsArray[11]);
					}

					if (objectsArray[12] != null) {
						payment.setInputChannelCd((String) objectsArray[12]);
					}
					paymentRecList.add(payment);
				}
			}
		} catch (Exception e) {
			logger.error(e);
			throw new EPWFDAOException(-1, new StringBuilder("Failed to execute query[").append(searchQuery).append("]").toString(), e);
		}
		logger.info("(-) getPostedLargeAmountsPaymentList()");
		return paymentRecList;
	}
	/**
	 * @see PaymentDao#getIBMPaymentsByPaymentProcDt(String, String)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<Payment> getIBMPaymentsByPaymentProcDt(String pmtProcDate, String cardLevelVal) throws EPWFDAOException {
		// Matches posted card payments of one fixed vendor code whose process month and year equal
		// the given mm/yyyy text and whose card level matches. They must also have both capture
		// staging and invoice usage rows. The DISTINCT subquery removes repeats caused by those
		// joins before the outer select loads full rows.
		List<Payment> payments = null;
		StringBuffer searchQuery = new StringBuffer();
		logger.info("(+) getIBMPaymentsByPaymentProcDt");
		try {
			searchQuery.append("SELECT * FROM PAYMENT WHERE payment_status_cd = 'Posted' and payment_id IN ");
			searchQuery
			.append("(SELECT DISTINCT p.payment_id  FROM payment p, stage_capture_detail a, invc_usage b");
			searchQuery
			.append(" WHERE p.payment_id = b.payment_id");
			searchQuery
			.append(" AND TO_CHAR (p.payment_process_dt, 'mm/yyyy') = ?1");
			searchQuery
			.append(" AND p.payment_create_dt >= SYSDATE - 90  AND p.transaction_type_cd = 'Payment'");
			searchQuery
			.append(" AND p.payment_method_cd = 'CARD' AND P.CARD_LEVEL_VAL = ?2");
			searchQuery
			.append(" AND a.payment_id = b.payment_id AND p.vendor_CD = 'IBM')");
			Query query = entityManager.createNativeQuery(searchQuery.toString(), Payment.class);

			query.setParameter(1, pmtProcDate);
			query.setParameter(2, cardLevelVal);
			payments = query.getResultList();
			logger.info(new StringBuilder("Payment List size").append(payments.size()).toString());
		} catch (Throwable e) {
			throw new EPWFDAOException(-1, new StringBuilder("Failed to execute query[").append(searchQuery).append("]").toString(), e);
		}
		logger.info("(-) getIBMPaymentsByPaymentProcDt");
		return payments;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Payment> getSPPaymentsByPaymentProcDt(String pmtProcDate)
			throws EPWFDAOException {
		// Same shape for another vendor code. It joins vendor transaction staging instead of
		// capture staging and has no card-level filter.
		List<Payment> payments = null;
		StringBuffer searchQuery = new StringBuffer();
		logger.info("(+) getSPPaymentsByPaymentProcDt");
		try {

			searchQuery
					.append("SELECT * FROM PAYMENT WHERE payment_status_cd = 'Posted' and payment_id IN ");
			searchQuery
					.append("(SELECT DISTINCT p.payment_id  FROM payment p, stage_vendor_trans a, invc_usage b");
			searchQuery.append(" WHERE p.payment_id = b.payment_id");
			searchQuery
					.append(" AND TO_CHAR (p.payment_process_dt, 'mm/yyyy') = ?1");
			searchQuery
					.append(" AND p.payment_create_dt >= SYSDATE - 90  AND p.transaction_type_cd = 'Payment'");
			searchQuery
					.append(" AND p.payment_method_cd = 'CARD' AND a.payment_id = b.payment_id");
			searchQuery.append(" AND p.vendor_CD = 'SPEEDPAY')");

			Query query = entityManager.createNativeQuery(
					searchQuery.toString(), Payment.class);
			query.setParameter(1, pmtProcDate);
			payments = query.getResultList();
			logger.info(new StringBuilder("Payment List size").append(
					payments.size()).toString());
		} catch (Throwable e) {
			throw new EPWFDAOException(-1,
					"Failed to execute query["
							+ searchQuery + "]", e);
		}
		logger.info("(-) getSPPaymentsByPaymentProcDt");
		return payments;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Object[]> getL2PaymentDetails(String paymentProcessDate)
			throws EPWFDAOException {
		// Returns rows of card level, count, summed amount and vendor code for posted card
		// payments of the given mm/yyyy month. It combines two vendor-specific sources with UNION
		// ALL and groups by card level and vendor. The first source skips card level '1', and the
		// second includes every level. The single ?1 serves both halves.
		List<Object[]> l2DataList = null;
		StringBuffer searchQuery = new StringBuffer();

		logger.info("(+) getL2PaymentDetails");

		try {

			searchQuery
					.append("SELECT card_level_val,count(*),sum(payment_amt),vendor_CD from (");
			searchQuery
					.append("SELECT card_level_val,payment_amt,vendor_CD  FROM payment WHERE payment_status_cd = 'Posted' and payment_id IN");
			searchQuery
					.append("(SELECT DISTINCT p.payment_id FROM payment p, stage_capture_detail a, invc_usage b");
			searchQuery.append(" WHERE p.payment_id = b.payment_id");
			searchQuery
					.append(" AND TO_CHAR (p.payment_process_dt, 'mm/yyyy') = ?1");
			searchQuery
					.append(" AND p.payment_create_dt >= SYSDATE - 90 AND p.transaction_type_cd = 'Payment'");
			searchQuery
					.append(" AND p.payment_method_cd = 'CARD' AND P.CARD_LEVEL_VAL <> '1' AND a.payment_id = b.payment_id");
			searchQuery.append(" AND p.vendor_CD = 'IBM')");

			searchQuery.append(" UNION ALL");
			searchQuery
					.append(" SELECT card_level_val,payment_amt,vendor_CD FROM payment WHERE payment_status_cd = 'Posted'");
			searchQuery
					.append(" and payment_id IN (SELECT DISTINCT p.payment_id FROM payment p, stage_vendor_trans a, invc_usage b");
			searchQuery.append(" WHERE p.payment_id = b.payment_id");
			searchQuery
					.append(" AND TO_CHAR (p.payment_process_dt, 'mm/yyyy') = ?1");
			searchQuery.append(" AND p.payment_create_dt >= SYSDATE - 90");
			searchQuery
					.append(" AND p.transaction_type_cd = 'Payment' AND p.payment_method_cd = 'CARD'");
			searchQuery
					.append(" AND a.payment_id = b.payment_id  AND p.vendor_CD = 'SPEEDPAY'))");
			searchQuery.append("GROUP BY card_level_val,vendor_CD");

			logger.info(new StringBuilder("Query : ").append(
					searchQuery.toString()).toString());
			Query query = entityManager.createNativeQuery(searchQuery
					.toString());
			query.setParameter(1, paymentProcessDate);
			l2DataList = (List<Object[]>) query.getResultList();

		} catch (Throwable e) {
			throw new EPWFDAOException(-1,
					"Failed to execute query["
							+ searchQuery + "]", e);
		}
		logger.info("(-) getL2PaymentDetails");
		return l2DataList;
	}

	@Override
	public Payment updatePaymentStatusAndVendorPaymentId(Long paymentId,
			Date ScheduledDate, Map<String, String> requestPaymentRecord,
			String lastUpdtUser) throws EPWFDAOException {
		// Copies request-map values by fixed key names: status, vendor payment id, debit account
		// into the masked account field, fee and payment amounts parsed as doubles, payment type
		// as method, and vendor code. The scheduled date becomes the process date. A missing or
		// non-numeric amount throws from parseDouble and is wrapped, while other missing keys set
		// null.
		Payment payment = null;
		try {
			payment = super.findById(paymentId);
			payment.setPaymentStatusCd(requestPaymentRecord
					.get("PAYMENT_STATUS"));
			payment.setVendorPaymentId(requestPaymentRecord
					.get("vendorPaymentId"));
			payment.setMaskedPaymentAcctNo(requestPaymentRecord
					.get("debitAccount"));
			payment.setConvenienceFeeAmt(Double.parseDouble(requestPaymentRecord
					.get("feeAmount")));
			payment.setPaymentAmt(Double.parseDouble(requestPaymentRecord
					.get("paymentAmount")));
			payment.setPaymentMethodCd(requestPaymentRecord.get("paymentType"));
			payment.setVendorCd(requestPaymentRecord.get("VENDOR_CD"));
			payment.setPaymentProcDt(ScheduledDate);
			payment.getAuditFields().setLastUpdatedBy(lastUpdtUser);
			payment.getAuditFields().setLastUpdateDate(
					new Timestamp(new Date().getTime()));
			super.merge(payment);
			super.flush();
		} catch (Throwable e) {
			throw new EPWFDAOException(-1,
					"Failed to updatePaymentStatusAndVendorPaymentId: paymentId["
							+ paymentId + "]", e);
		}

		return payment;
	}

	@Override
	public int getNumberOfPaymentsByBillingAppAccStatusdAndMethod(
			String billingApplicationAccntId, String paymentStatus,
			String paymentMethodCd, String scheduleCds,
			String transactionTypes, Integer noOfDays) throws EPWFDAOException {
		// Status, schedule and transaction type arrive as comma-separated strings and are split
		// into lists for parameters 3, 4 and 5. The day window is bound as an Integer at 6. The
		// count is the first element, with null read as 0.
		int noOfpayments = 0;

		try {
			Query query = entityManager
					.createNamedQuery("Payment.GetPaymentCountByBillingAppAccId");

			query.setParameter(1, billingApplicationAccntId);
			query.setParameter(2, paymentMethodCd);

			List<String> formattedpaymentStatus = MiscUtils
					.getListFromCommaSeparatedString(paymentStatus);
			logger.info(formattedpaymentStatus);
			List<String> formattedScheduleCds = MiscUtils
					.getListFromCommaSeparatedString(scheduleCds);
			logger.info(formattedScheduleCds);
			query.setParameter(3, formattedpaymentStatus);
			query.setParameter(4, formattedScheduleCds);
			List<String> formattedTransactionTypes = MiscUtils
					.getListFromCommaSeparatedString(transactionTypes);
			query.setParameter(5, formattedTransactionTypes);

			query.setParameter(6, noOfDays);

			@SuppressWarnings("unchecked")
			List<BigDecimal> result = query.getResultList();

			BigDecimal num = result.get(0);
			if (num == null) {
				num = new BigDecimal(0);
			}
			noOfpayments = num.intValue();
		} catch (Throwable e) {
			throw new EPWFDAOException(-1,
					"Failed to execute query[Payment.GetPaymentCountByBillingAppAccId]",
					e);
		}
		return noOfpayments;
	}

	@Override
	public Payment updatePaymentStatusAndVendorPaymentId(Long paymentId,
			String paymentStatus, String vendorPaymentId, String lastUpdtUser)
			throws EPWFDAOException {
		Payment payment = null;
		try {
			// Loads, sets status and vendor payment id, stamps user and JVM time, then merges and
			// flushes, so errors surface inside the try.
			payment = super.findById(paymentId);
			payment.setPaymentStatusCd(paymentStatus);
			payment.setVendorPaymentId(vendorPaymentId);
			payment.getAuditFields().setLastUpdatedBy(lastUpdtUser);
			payment.getAuditFields().setLastUpdateDate(
					new Timestamp(new Date().getTime()));
			super.merge(payment);
			super.flush();
		} catch (Throwable e) {
			throw new EPWFDAOException(-1,
					"Failed to updatePaymentStatusAndVendorPaymentId: paymentId["
							+ paymentId + "]", e);
		}

		return payment;
	}

	@Override
	public int updatePaymentSessionToCancelUsingSessionId(String sessionId)
			throws EPWFDAOException {

		String updtQuery = null;
		// Returns -1 for a null session id without touching the database. Otherwise it returns how
		// many rows moved from Session_InProgress to Session_Canceled. The session id is matched
		// against the verification reference, within payments created in the last 35 days, so one
		// session can cancel several payments.
		int cnt = 0;
		try {
			if (sessionId == null) {
				logger.error(" Session Id is null. Please check ...");
				return -1;
			}

			updtQuery = "UPDATE PAYMENT P SET P.PAYMENT_STATUS_CD = 'Session_Canceled', "
					+ "P.LAST_MODIFIED_DTTM = SYSDATE  "
					+ "WHERE P.PAYMENT_STATUS_CD = 'Session_InProgress'  "
					+ "AND P.PAYMENT_CREATE_DT > SYSDATE -35 "
					+ "AND P.PMT_VERIFICATION_REFERENCE_VAL = ? ";

			logger.info(
					"Updating the payments to Session_Canceled for the matching criteria: PaymentStatusCd - Session_InProgress - sessionId "
							+ sessionId);

			Query query = entityManager.createNativeQuery(updtQuery)
					.setParameter(1, sessionId);
			cnt = query.executeUpdate();
			logger.info(
					"Count of records updated by ::updatePaymentSessionToCancelUsingSessionId = "
							+ cnt);
		} catch (Throwable e) {
			throw new EPWFDAOException(-1,
					"Failed to execute query[" + updtQuery + "]", e);
		}
		return cnt;
	}

	@Override
	public int updatePaymentSessionToCancelUsingPayId(Long paymentId)
			throws EPWFDAOException {

		String updtQuery = null;
		// A null or zero id returns -1. Otherwise the row count is returned, which is 0 when the
		// payment is no longer in Session_InProgress or is older than 35 days.
		int cnt = 0;
		try {
			if (paymentId == null || paymentId.longValue() == 0L) {
				logger.error("Payment Id is null. Please check ...");
				return -1;
			}

			updtQuery = "UPDATE PAYMENT P SET P.PAYMENT_STATUS_CD = 'Session_Canceled', "
					+ "P.LAST_MODIFIED_DTTM = SYSDATE  "
					+ "WHERE P.PAYMENT_STATUS_CD = 'Session_InProgress'  "
					+ "AND P.PAYMENT_CREATE_DT > SYSDATE -35 "
					+ "AND  P.PAYMENT_ID = ? ";

			logger.info(
					"Updating the payments to Session_Canceled for the matching criteria: PaymentStatusCd - Session_InProgress - paymentId "
							+ paymentId);

			Query query = entityManager.createNativeQuery(updtQuery)
					.setParameter(1, paymentId);
			cnt = query.executeUpdate();
			logger.info(
					"Count of records updated by ::updatePaymentSessionToCancelUsingPayId = "
							+ cnt);
		} catch (Throwable e) {
			throw new EPWFDAOException(-1,
					"Failed to execute query[" + updtQuery + "]", e);
		}
		return cnt;
	}

	@Override
	public int getNumberOfPaymentsByNonExcepBillingAppAccStatusandMethod(
			String billingApplicationAccntId, String paymentStatus,
			String paymentMethodCd, String scheduleCds,
			String transactionTypes, Integer noOfDays) throws EPWFDAOException {
		// Same splitting and binding as the count by billing account above, run against the named
		// query for non-exception accounts.
		int noOfpayments = 0;

		try {
			Query query = entityManager
					.createNamedQuery("Payment.GetPaymentCountByNonExcepBillingAppAccId");

			query.setParameter(1, billingApplicationAccntId);
			query.setParameter(2, paymentMethodCd);

			List<String> formattedpaymentStatus = MiscUtils
					.getListFromCommaSeparatedString(paymentStatus);
			logger.info(formattedpaymentStatus);
			List<String> formattedScheduleCds = MiscUtils
					.getListFromCommaSeparatedString(scheduleCds);
			logger.info(formattedScheduleCds);
			query.setParameter(3, formattedpaymentStatus);
			query.setParameter(4, formattedScheduleCds);
			List<String> formattedTransactionTypes = MiscUtils
					.getListFromCommaSeparatedString(transactionTypes);
			query.setParameter(5, formattedTransactionTypes);

			query.setParameter(6, noOfDays);

			@SuppressWarnings("unchecked")
			List<BigDecimal> result = query.getResultList();

			BigDecimal num = result.get(0);
			if (num == null) {
				num = new BigDecimal(0);
			}
			noOfpayments = num.intValue();
		} catch (Throwable e) {
			throw new EPWFDAOException(-1,
					"Failed to execute query[Payment.GetPaymentCountByBillingAppAccId]",
					e);
		}
		return noOfpayments;
	}

	@Override
	public Payment updateEDIPaymentStatus(Long paymentId, String updatedBTN,
			String paymentStatus) throws EPWFDAOException {
		logger.info("inside updateEDIPaymentStatus");
		// Replaces the billing account number and the status, stamps only the update time, and
		// flushes. The last-updated-by field is not changed.
		Payment payment = null;
		try {
			payment = super.findById(paymentId);
			payment.setBillingApplicationAccntId(updatedBTN);
			payment.setPaymentStatusCd(paymentStatus);
			payment.getAuditFields().setLastUpdateDate(
					new Timestamp(new Date().getTime()));
			super.merge(payment);
			super.flush();
			logger.info("updateEDIPaymentStatus successfuly");
		} catch (Throwable e) {
			throw new EPWFDAOException(-1,
					"Failed to updatePaymentStatus: paymentId[" + paymentId
							+ "]", e);
		}

		return payment;
	}

	@SuppressWarnings("unchecked")
	@Override
		public List<Payment> getPaymentDetails(Double paymentAmt,String paymentProcessingDate) throws EPWFDAOException {
		// Finds EDI-sourced payments pending correction with exactly this amount, bound as a
		// Double, on the given MM/DD/YYYY process day.
		List<Payment> payments = null;
		String selectQuery= "";
		try {
			selectQuery = "select * from PAYMENT p " +
					" where p.PAYMENT_AMT = ?" +
					" and trunc(p.PAYMENT_PROCESS_DT) = to_date(?,'MM/DD/YYYY')" +
					" and  p.PAYMENT_STATUS_CD='Pending_Correction' "
					+ "and p.SOURCE_APPLICATION_CD='EDI' ";

			logger.info(new StringBuilder("Get the payment details:-").append(selectQuery).toString());
			Query query = entityManager.createNativeQuery(selectQuery,Payment.class);
			query.setParameter(1, paymentAmt);
			query.setParameter(2, paymentProcessingDate);
			payments =  query.getResultList();
			logger.info(new StringBuilder("getPaymentDetails").append(payments.size()).toString());
		}catch(Throwable e){
			e.printStackTrace();
			throw new EPWFDAOException(-1,
					"Failed to execute query[" + selectQuery + "]", e);
		}
		return payments;
		}

	@SuppressWarnings("unchecked")
	@Override
	public List<Payment> getFailedPaymentsByBTN(String btn)
			throws EPWFDAOException {
		// Returns capture-error payments of the account whose process day falls within the last
		// seven days, in ascending payment id order.
		List<Payment> payments = null;
		String searchQuery = null;
		logger.info("(+) getCEPaymentsByBTN");
		try {
			searchQuery = "select * from payment where BILLING_APPLICATION_ACCNT_ID = ?1 "
					+ "AND  PAYMENT_STATUS_CD='Capture_Error' "
					+ "and trunc(PAYMENT_PROCESS_DT) >=  trunc(sysdate-7) order by payment_id";
			Query query = entityManager.createNativeQuery(searchQuery,
					Payment.class);
			query.setParameter(1, btn);
			payments = query.getResultList();
		} catch (Throwable e) {
			throw new EPWFDAOException(-1,
					"Failed to execute query[" + searchQuery + "]", e);
		}
		logger.info("(-) getCEPaymentsByBTN");
		return payments;
	}
	
	@Override
	public List<Payment> getPaymentsByBTN(String bTN, String fromDate,
			String toDate) {
		return null;
	}

}
