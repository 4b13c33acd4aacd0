package com.minozo.epwf.services.dao.impl.jpa;

import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.AutoPayDeEnrollment;
import com.minozo.epwf.model.BankResponseDef;
import com.minozo.epwf.model.BatchPaymentRequest;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.PaymentServiceMessage;
import com.minozo.epwf.model.PostingAllocation;
import com.minozo.epwf.model.data.CustomerReqEntityAllocVo;
import com.minozo.epwf.services.cache.BankResponseDefCache;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * REQUIRED makes every method join the caller's transaction, so the native updates below commit or
 * roll back with the caller's work.
 */
@Stateless(name = "PaymentDao", mappedName = "com.minozo.epwf.services.dao.PaymentDao")
@TransactionAttribute(TransactionAttributeType.REQUIRED)
public class PaymentDaoBean extends EpwfAbstractDaoBean<Payment, Long> implements
		PaymentDao {

	private static Log logger = LogFactory.getLog(PaymentDaoBean.class);

	/**
	 * Fills the de-enrollment record's error code and message, customer name, amount, card type,
	 * masked account number and sign-up indicator from the payment, the vendor response and the
	 * batch requests. It returns the same instance it was given.
	 */
	private AutoPayDeEnrollment addCRISDeEnrolmntFields(
			AutoPayDeEnrollment autoPayRec, Payment p,
			Set<BatchPaymentRequest> batPmtReqSet, Date currentDate,
			PaymentServiceMessage psm) {
		BankResponseDef bankRespDef = null;

		StringBuffer key = null;

		StringBuffer custName = new StringBuffer();
		// Without a service message, the record gets the default decline code "05". The same
		// default is used below when the cache has no entry or the entry has no client response
		// code.
		if (psm == null) {

			autoPayRec.setErrorCd("05");
			autoPayRec.setErrorMsg("DECLINE");

		} else {
			BankResponseDefCache cache = BankResponseDefCache.getInstance();
			// The cache key is built from the SPEEDPAY vendor code and the service response code,
			// so only SPEEDPAY mappings are looked up.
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

		// The customer type code must be non-null here. It is compared case-insensitively against
		// CON.
		if (p.getCustomerTypeCd().equalsIgnoreCase(
				EPWFReferenceDataConstants.CUSTOMER_TYPE.CON.toString())) {
			// First Name and Last Name are handled separately
			if (!MiscUtils.isStringNullOrEmpty(p.getFirstNm())) {
				custName.append(p.getFirstNm());
			}
			// The separating space is always added. A missing first name gives " Smith", and
			// missing both names gives a single space.
			custName.append(" ");

			if (!MiscUtils.isStringNullOrEmpty(p.getLastNm())) {
				custName.append(p.getLastNm());
			}

			autoPayRec.setCustomerName(custName.toString());
		} else {
			// A null business name becomes a single space. An empty one is kept as is.
			autoPayRec
					.setCustomerName(p.getBusinessNm() != null ? p
							.getBusinessNm() : " ");
		}
		autoPayRec.setPaymentAmt(p.getPaymentAmt());

		// Empty card type and masked account number are sent as a single space, not as an empty
		// string.
		autoPayRec.setCardType(MiscUtils.isStringNullOrEmpty(p.getCardTypeCd()) ? " "
				: p.getCardTypeCd());
		autoPayRec
				.setFourDigcrdNum(MiscUtils.isStringNullOrEmpty(p
						.getMaskedPaymentAcctNo()) ? " " : p
						.getMaskedPaymentAcctNo());

		// Sign up Indicator logic
		boolean signUpDt = false;
		// Each batch request overwrites the sign-up indicator, so the last one visited decides it.
		// An empty set leaves the indicator as it was on autoPayRec.
		for (BatchPaymentRequest bchPmtRec : batPmtReqSet) {

			if (bchPmtRec.getSignUpDt() != null) {
				// If the comparison throws, signUpDt keeps its previous value: false for the first
				// request, otherwise the result carried over from the request before it.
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

		List resultPaymentList = null;
		try {
			Query query = (Query) entityManager
					.createNamedQuery("Payment.GetSettlementErrorAndCaptureErrorPaymentsByCustTypeAndRegionCd");
			query.setParameter(1, paymentStatusCds);
			query.setParameter(2, customerTypeCds);
			query.setParameter(3, regionCds);
			query.setParameter(4, pmtScheduleCds);
			resultPaymentList = query.getResultList();
			return resultPaymentList;
		} catch (Throwable e) {
			// Every failure, including Errors, is wrapped as an EPWFDAOException with code -1.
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
		List<Payment> result = null;

		try {
			Query query = (Query) entityManager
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
		logger.info("(+)updatePaymentsForBatchIdByPaymentAndRecordStatus()");
		try {

			String lastUpdtUser = "EPWF_APP";
			// Only payments still in oldPaymentStatusCd whose ids are staged for this batch with
			// the given record status are moved. Rows in any other status are left untouched.
			String updtQuery = "update "
					+ "PAYMENT"
					+ " set "
					+ "payment_status_cd  = ?, LAST_MODIFIED_USER_NM = ?, LAST_MODIFIED_DTTM = sysdate"
					+ " where payment_status_cd = ? and payment_id in "
					+ "(select payment_id from STAGE_VENDOR_TRANS where record_status_cd = ? and batch_transaction_id = ?)";

			// The positional parameters must follow the order of the ? marks in updtQuery.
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
		logger.info("(+)getPaymentCountForBatchIDByPaymentStatus()");
		Long numOfRecs = 0L;
		try {
			Query query = entityManager
					.createNamedQuery("Payment.getPaymentCountForBatchByPaymentStatus");
			query.setParameter(1, paymentStatus);
			query.setParameter(2, batchTransactionID);
			List result = query.getResultList();
			// The named query is read as a single numeric value in the first row, and a null
			// becomes 0. An empty result list throws, which is wrapped below.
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
		logger.info("(+)getEPWFOriginalPayment()");
		List<Payment> result = null;

		try {
			Query query = (Query) entityManager
					.createNamedQuery("Payment.getEPWFPaymentsByVendOrigPayIdAndVendor");
			// String.valueOf turns a null id into the text "null" rather than SQL NULL.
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
		try {

			Query query = (Query) entityManager
					.createNamedQuery("payment.getPmtsByVendPayIdVendCdAndTransType");
			query.setParameter(1, vendorPaymentId);
			query.setParameter(2, vendorCd);
			query.setParameter(3, transacType);

			// The result list must be an ArrayList, or the cast fails and is wrapped as
			// EPWFDAOException.
			List result = (ArrayList) query.getResultList();

			return result;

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
		logger.info("(+)updatePaymentsForBatchIdByPaymentStatus()");
		try {

			String lastUpdtUser = "EPWF_APP";
			// The staging rows are filtered by the same status as the PAYMENT rows, so parameters
			// 3 and 4 both take oldPaymentStatusCd.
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

		List<PostingAllocation> result = new ArrayList<PostingAllocation>();
		PostingAllocation pa;

		try {
			Query query = (Query) entityManager
					.createNamedQuery("CustomerAccountData.getCustomerRequestedAllocations");
			query.setParameter(1, paymentId);
			// Column 0 is the billing application code and column 1 is the amount, which is
			// converted from BigDecimal to double.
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
		logger.info("(+)updatePaymentForInvariantIdComboInd()");
		try {

			String lastUpdtUser = "EPWF_APP";
			// When no customer type is given, CUSTOMER_TYPE_CD keeps its stored value and only the
			// combo indicator and vendor customer id change.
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

		List<Payment> paymentList = null;
		Query query = null;

		try {
			query = (Query) entityManager.createNamedQuery(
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
			// This sums tax, amount and fee for recurring 'Payment' rows whose process date is
			// today or earlier and that were created in the last 90 days.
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
		// This is reached only when the query returns no rows, which is treated the same as a null
		// sum.
		return null;
	}

	@Override
	public void updatePastPaymentProcessDtToSystemDt(Long paymentId,Date currentDate)
			throws EPWFDAOException {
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
		String queryString = null;
		List result = null;
		Query query = null;
		try {

			// The vendor picks the query. IBM and HCDE include the convenience fee and join
			// stage_capture_detail. SPEEDPAY leaves the fee out and joins batch_membership. Any
			// other vendor, including null, selects Posting_Inprogress rows by destination
			// application. Each row is [transaction_type_cd, aggregate_amt].
			if (EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.IBM.name().equals(
					vendorCd)
					|| EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.HCDE.name()
							.equals(vendorCd)) {
				// query for IBM and HCDE vendors

				queryString = "SELECT p.transaction_type_cd, sum(p.payment_amt+p.convenience_fee_amt+p.total_tax_amt) as aggregate_amt "
						+ "FROM PAYMENT P, stage_capture_detail S WHERE p.payment_create_dt >= SYSDATE-95 "
						+ " and S.BATCH_TRANSACTION_ID = ? and p.payment_id = s.payment_id group by p.transaction_type_cd";

				query = (Query) entityManager.createNativeQuery(queryString)
						.setParameter(1, batchTransId);

			} else if (EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.SPEEDPAY
					.name().equals(vendorCd)) {
				queryString = "SELECT p.transaction_type_cd, sum(p.payment_amt+p.total_tax_amt) as aggregate_amt "
						+ "FROM PAYMENT P, batch_membership b "
						+ "WHERE p.payment_create_dt >= SYSDATE-95 and b.BATCH_TRANSACTION_ID = ? "
						+ "and p.payment_id = b.payment_id group by p.transaction_type_cd";

				query = (Query) entityManager.createNativeQuery(queryString)
						.setParameter(1, batchTransId);

			} else {

				// filtering payment records based on combo indicator

				if (MiscUtils.isStringNullOrEmpty(comboInd)) {
					// An empty combo indicator matches 'N' as well as rows with no indicator. "Y"
					// is compared case-insensitively.
					queryString = "SELECT transaction_type_cd, sum(payment_amt) as aggregate_amt "
							+ "FROM PAYMENT WHERE payment_status_cd = 'Posting_Inprogress' and destination_application_cd = ? and (combo_acct_ind='N' or combo_acct_ind is null)  group by transaction_type_cd";

				} else if ("Y".equalsIgnoreCase(comboInd)) {
					queryString = "SELECT transaction_type_cd, sum(payment_amt) as aggregate_amt "
							+ "FROM PAYMENT WHERE payment_status_cd = 'Posting_Inprogress' and destination_application_cd = ? and combo_acct_ind='Y'  group by transaction_type_cd";
				}

				query = (Query) entityManager.createNativeQuery(queryString)
						.setParameter(1, destAppCd);

			}

			result = query.getResultList();

			return result;

		} catch (Throwable e) {
			// A non-null vendor means a batch aggregation, so the batch id goes into the message.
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

		String queryString = null;
		List<CustomerReqEntityAllocVo> entityAllocationList = null;
		CustomerReqEntityAllocVo entityAlloc = null;
		Query query = null;
		// The split runs before the try block, so anything it throws is not wrapped in
		// EPWFDAOException. Ids are not trimmed, so "A, B" binds " B".
		String[] billApplicationIdArr = billApplicationIds.split(",");		
		
		try {
		    StringBuffer billApplicationIdList = new StringBuffer();	     
		    billApplicationIdList.append("(");
		    // Builds one placeholder per id, numbered from 2 because ?1 is the payment id. For
		    // example, "A,B" gives "(?2,?3)".
		    for (int i =0; i<billApplicationIdArr.length ;i++) {
		    	// each id is bound as its own parameter, following ?1
		    	billApplicationIdList.append("?").append(i + 2);
		    	if(i != billApplicationIdArr.length - 1)
		    		billApplicationIdList.append(",");
		    }
		    billApplicationIdList.append(")");
		    logger.info("billApplicationIdList:" + billApplicationIds);
			// The outer join plus NVL counts an entity code with no ENT_CD_DEF row as CRIS. The
			// inner select lets the BILL_APPL_ID alias be used in the outer WHERE.
			queryString = "select * from (select NVL(ECD.BILL_APPL_CD,'CRIS') as BILL_APPL_ID, EA.ENTITY_CD as ENT_CD, EA.ENTITY_ALLOCATION_AMT as ENT_ALLC_AMT, " +
					"EA.ENTITY_ALLOCATION_ID as ENT_ALLC_ID from ENTITY_ALLOCATION EA, ENT_CD_DEF ECD where EA.ENTITY_CD = ECD.ENT_CD (+) " +
					"and EA.PAYMENT_ID = ?1) where BILL_APPL_ID in "+ billApplicationIdList;
			query = (Query) entityManager
					.createNativeQuery(queryString).setParameter(1,paymentId);
			// Parameter i + 2 must line up with the placeholder numbering built above.
			for (int i = 0; i < billApplicationIdArr.length; i++) {
				query.setParameter(i + 2, billApplicationIdArr[i]);
			}

			if (query.getResultList() != null) {
				entityAllocationList = new ArrayList<CustomerReqEntityAllocVo>();

				// Columns are 0 bill application id, 1 entity code and 2 allocation amount, the
				// last converted to double.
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

}
