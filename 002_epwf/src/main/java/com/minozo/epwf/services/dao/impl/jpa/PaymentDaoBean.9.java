package com.minozo.epwf.services.dao.impl.jpa;

import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Stateless DAO for Payment rows. REQUIRED makes every method join the caller's transaction or
 * start a new one. Every failure is rethrown as EPWFDAOException with code -1.
 */
@Stateless(name = "PaymentDao", mappedName = "com.minozo.epwf.services.dao.PaymentDao")
@TransactionAttribute(value = TransactionAttributeType.REQUIRED)
public class PaymentDaoBean extends EpwfAbstractDaoBean<Payment, Long>
		implements PaymentDao {

	private static Log logger = LogFactory.getLog(PaymentDaoBean.class);

	@SuppressWarnings("unchecked")
	@Override
	public List<Payment> getSPPaymentsByPaymentProcDt(String pmtProcDate)
			throws EPWFDAOException {
		List<Payment> payments = null;
		StringBuffer searchQuery = new StringBuffer();
		logger.info("(+) getSPPaymentsByPaymentProcDt");
		try {

			searchQuery
					.append("SELECT * FROM PAYMENT WHERE payment_status_cd = 'Posted' and payment_id IN ");
			searchQuery
					.append("(SELECT DISTINCT p.payment_id  FROM payment p, stage_vendor_trans a, invc_usage b");
			searchQuery.append(" WHERE p.payment_id = b.payment_id");
			// pmtProcDate must be a two-digit month, a slash and a four-digit year, because the
			// stored date is rendered with 'mm/yyyy' before comparing.
			searchQuery
					.append(" AND TO_CHAR (p.payment_process_dt, 'mm/yyyy') = ?1");
			// Only payments created in the last 90 days qualify, so asking for an older month
			// returns few or no rows.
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
			// The full SQL text goes into the exception message so the failing statement can be
			// traced from logs.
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
		List<Object[]> l2DataList = null;
		StringBuffer searchQuery = new StringBuffer();

		logger.info("(+) getL2PaymentDetails");

		try {

			// Each result row is card_level_val, payment count, summed payment_amt and vendor_CD,
			// one row per card level and vendor pair.
			searchQuery
					.append("SELECT card_level_val,count(*),sum(payment_amt),vendor_CD from (");
			// The IBM branch matches on stage_capture_detail and leaves out card level '1'.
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

			// UNION ALL keeps rows from both vendors. Grouping by vendor_CD keeps their counts and
			// sums apart.
			searchQuery.append(" UNION ALL");
			searchQuery
					.append(" SELECT card_level_val,payment_amt,vendor_CD FROM payment WHERE payment_status_cd = 'Posted'");
			searchQuery
					.append(" and payment_id IN (SELECT DISTINCT p.payment_id FROM payment p, stage_vendor_trans a, invc_usage b");
			searchQuery.append(" WHERE p.payment_id = b.payment_id");
			// This reuses positional parameter 1, so the single setParameter below binds the month
			// in both branches.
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
		Payment payment = null;
		try {
			payment = super.findById(paymentId);
			// Map keys are case-sensitive and mixed in style, so callers must use exactly these
			// names.
			payment.setPaymentStatusCd(requestPaymentRecord
					.get("PAYMENT_STATUS"));
			payment.setVendorPaymentId(requestPaymentRecord
					.get("vendorPaymentId"));
			payment.setMaskedPaymentAcctNo(requestPaymentRecord
					.get("debitAccount"));
			// A missing or non-numeric feeAmount or paymentAmount throws here, before anything is
			// merged. The failure is wrapped as EPWFDAOException with code -1.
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
			// flush sends the update now, so database errors surface inside this try and are
			// wrapped, rather than appearing at commit.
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
		int noOfpayments = 0;

		try {
			Query query = entityManager
					.createNamedQuery("Payment.GetPaymentCountByBillingAppAccId");

			// Positions 1 to 6 must match the placeholders in the named query.
			query.setParameter(1, billingApplicationAccntId);
			query.setParameter(2, paymentMethodCd);

			// Comma-separated status, schedule and transaction-type strings are split into lists
			// before they are bound.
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

			// The count query yields one row, and a null value there is read as zero. intValue
			// keeps only the low 32 bits of a larger value.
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
		int cnt = 0;
		try {
			// Returning -1 lets callers tell missing input apart from a valid id that matched no
			// rows (0).
			if (sessionId == null) {
				logger.error(" Session Id is null. Please check ...");
				return -1;
			}

			// Only in-progress sessions created within the last 35 days are cancelled. A native
			// bulk update bypasses the persistence context, so the modified time is set in SQL.
			// Payment entities already loaded in this context keep their old status.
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
		int cnt = 0;
		try {
			// A zero id counts as missing, the same as null.
			if (paymentId == null || paymentId.longValue() == 0L) {
				logger.error("Payment Id is null. Please check ...");
				return -1;
			}

			// Same time window and status rule as the session-id variant, keyed by payment id
			// instead.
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
		int noOfpayments = 0;

		try {
			Query query = entityManager
					.createNamedQuery("Payment.GetPaymentCountByNonExcepBillingAppAccId");

			// Parameter order matches the method above, against a different named query.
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
		Payment payment = null;
		try {
			// Only the update date is refreshed here; last-updated-by is left unchanged.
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
		List<Payment> payments = null;
		String selectQuery= "";
		try {
			// trunc drops the time of day, so any payment processed on that calendar day matches.
			// The date string must be in MM/DD/YYYY form. PAYMENT_AMT is compared for exact
			// equality with the Double given.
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
		List<Payment> payments = null;
		String searchQuery = null;
		logger.info("(+) getCEPaymentsByBTN");
		try {
			// The window starts at midnight seven days ago. Ordering by payment_id gives callers a
			// stable order.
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
