package com.minozo.epwf.services.dao.impl.jpa;

import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Every method joins the caller's transaction, or starts one if there is none, so the updates
 * commit or roll back with it.
 */
@Stateless(name = "PaymentDao", mappedName = "com.minozo.epwf.services.dao.PaymentDao")
@TransactionAttribute(TransactionAttributeType.REQUIRED)
public class PaymentDaoBean extends EpwfAbstractDaoBean<Payment, Long> implements PaymentDao {

	/**
	 * The {@code Log} object used for logging.
	 */
	private static Log logger = LogFactory.getLog(PaymentDaoBean.class);

	/**
	 * @see PaymentDao#getPaymentsByDatePartition(String, String, String, String, String, String)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public
	List<Payment> getPaymentsByDatePartition(String criteria, String value, String fromDate, String toDate, String firstDayOfMonth, String firstDayOfPrevMonth)
	throws EPWFDAOException {
		List<Payment> payments = null;
		Double amount = null;
		StringBuffer searchQuery = new StringBuffer();
		logger.info("(+) getPaymentsByDatePartition");
		try {
			searchQuery.append("SELECT * from payment where transaction_type_cd='Payment' ");
			if ("Amount".equalsIgnoreCase(criteria)) {
				// An empty value leaves amount null, and PAYMENT_AMT = NULL matches no rows. A
				// non-numeric value throws here and is wrapped below.
				if (!MiscUtils.isStringNullOrEmpty(value))
					amount = Double.parseDouble(value);
				searchQuery.append(" AND PAYMENT_AMT = ?1 ");
			} else if ("inputChannelCode".equalsIgnoreCase(criteria)) {
				searchQuery.append(" AND INPUT_CHANNEL_CD = ?1 ");
			} else if ("paymentMethodCode".equalsIgnoreCase(criteria)) {
				searchQuery.append(" AND PAYMENT_METHOD_CD = ?1 ");
			}
			// The create date must equal one of two exact days. ?2 is the first day of the
			// previous month and ?3 is the first day of this month.
			searchQuery.append(" AND (PAYMENT_CREATE_DT = to_date(?2,'MM/DD/YYYY') ");
			searchQuery.append(" OR PAYMENT_CREATE_DT = to_date(?3,'MM/DD/YYYY')) ");
			// The process date is cut to its day, so the BETWEEN range includes every time on
			// toDate.
			searchQuery.append(" AND to_date(to_char(PAYMENT_PROCESS_DT, 'MM/DD/YYYY'),'MM/DD/YYYY') ");
			searchQuery.append(" BETWEEN to_date(?4,'MM/DD/YYYY') AND to_date(?5,'MM/DD/YYYY')");
			Query query = entityManager.createNativeQuery(searchQuery.toString(), Payment.class);
			// Parameter ?1 exists only for the three known criteria. For any other criteria it is
			// neither written nor bound.
			if ("Amount".equalsIgnoreCase(criteria))
				query.setParameter(1, amount);
			else if ("inputChannelCode".equalsIgnoreCase(criteria) || "paymentMethodCode".equalsIgnoreCase(criteria)) {
				query.setParameter(1, value);
			}
			query.setParameter(2, firstDayOfPrevMonth);
			query.setParameter(3, firstDayOfMonth);
			query.setParameter(4, fromDate);
			query.setParameter(5, toDate);
			payments = query.getResultList();
		} catch (Throwable e) {
			// Any failure, including bad input, is rethrown with code -1 and the SQL text.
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
		String updtQuery = null;
		try {
			logger.info(new StringBuilder("Updating the payments for the following matching criteria: ")
			.append("PaymentStatusCd - SettlementCompleted, destnAppl - ").append(destnAppl)
			.append(" comoboAcctInd - ").append(comoboAcctInd).toString());

			// Only payments created within the last 95 days are touched.
			updtQuery = "UPDATE PAYMENT SET PAYMENT_STATUS_CD = 'Posting_Inprogress', last_modified_dttm = SYSDATE"
					+ " WHERE  PAYMENT_CREATE_DT >= SYSDATE-95 AND PAYMENT_STATUS_CD = 'Settlement_Completed' AND DESTINATION_APPLICATION_CD = ? AND ";
			// Only an exact "Y" selects combo accounts. Any other value, including null, selects
			// 'N' or unset.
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
		String updtQuery = null;
		try {
			logger.info(new StringBuilder("Updating the payments for the following matching criteria: ")
			.append("PaymentStatusCd - Posting_requested, batchTransactionId - ").append(batchTransactionId).toString());

			// A null destination throws here, and the error is wrapped into EPWFDAOException by
			// the catch.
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

		// Values are added in the same order as their placeholders and bound by position below.
		// Any new condition must add its value at the matching point.
		List<Object> queryParams = new ArrayList<Object>();
		StringBuffer selectQueryBuf = new StringBuffer("Select * from PAYMENT where ");
		selectQueryBuf.append("SOURCE_APPLICATION_CD = ? and ");
		// String.valueOf binds a null argument as the text "null", so a null code only matches
		// that literal value.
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
		selectQueryBuf.append("trunc(PAYMENT_PROCESS_DT) = to_date(?, 'YYYYMMDD') and ");
		queryParams.add(String.valueOf(paymentProcDt));
		selectQueryBuf.append("VENDOR_CD = ? and ");
		queryParams.add(String.valueOf(vendorCd));
		// An empty vendor payment id matches rows with no id and adds no bind value, which shifts
		// every later position by one.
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
		// The interval is given in minutes and SYSDATE arithmetic is in days, so it is divided by
		// 1440. For example, 30 gives 30/1440 of a day, which is 30 minutes.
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

		logger.info("findDuplicatePaymentsInMultiPayment(+)");
		List<String> duplicateBanList = new ArrayList<String>();
		List<String> statusList = splitStatusList(paymentStatuses);
		boolean hasTimeInterval = !MiscUtils.isStringNullOrEmpty(timeIntInMins) && !"0".equalsIgnoreCase(timeIntInMins);
		boolean hasSessionInterval = !MiscUtils.isStringNullOrEmpty(multiPmtDupCheckSessionInprogressTimeInterval)
				&& !"0".equalsIgnoreCase(multiPmtDupCheckSessionInprogressTimeInterval);

		StringBuffer selectQueryBuf = new StringBuffer("Select *  from PAYMENT p where ");
		selectQueryBuf.append("SOURCE_APPLICATION_CD = ? and ");
		selectQueryBuf.append("INPUT_CHANNEL_CD =  ? and ");
		selectQueryBuf.append("TRANSACTION_TYPE_CD = '").append(EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Payment.toString()).append("' and ");
		selectQueryBuf.append("BILLING_APPLICATION_CD = ?  and ");
		selectQueryBuf.append("BILLING_APPLICATION_ACCNT_ID = ? and ");
		selectQueryBuf.append("trunc(PAYMENT_PROCESS_DT) = to_date(?, 'YYYY-MM-DD') and ");
		selectQueryBuf.append("PAYMENT_SCHEDULE_CD = ? and ");
		selectQueryBuf.append("PAYMENT_AMT = ? and ");
		selectQueryBuf.append("PAYMENT_CREATE_DT >= SYSDATE-90 and ");
		// The placeholders here must stay in this order, because the binding below counts them by
		// position: two fixed values, five per-row values, the statuses, then the optional
		// intervals.
		selectQueryBuf.append("(( PAYMENT_STATUS_CD in (");
		for (int i = 0; i < statusList.size(); i++) {
			if (i > 0) {
				selectQueryBuf.append(",");
			}
			selectQueryBuf.append("?");
		}
		selectQueryBuf.append(") and ");

		// Empty or "0" means there is no rolling window, so only payments created since midnight
		// today are counted.
		if(hasTimeInterval){
			selectQueryBuf.append("CREATED_DTTM >= SYSDATE-?/1440 ) ");
		} else {
			selectQueryBuf.append("CREATED_DTTM >= TRUNC(SYSDATE) ) ");
		}
		
		// Payments still Session_InProgress after the given number of minutes also count as
		// duplicates, whatever the status list says.
		if(hasSessionInterval){
			selectQueryBuf.append(" or (PAYMENT_STATUS_CD = 'Session_InProgress' and CREATED_DTTM < SYSDATE - ?/1440 ) ");
		}
		
		selectQueryBuf.append(")");
		logger.info(new StringBuilder("MultiPmtDuplicatePaymentQuery:").append(selectQueryBuf).toString());
		try {
			Query query = entityManager.createNativeQuery(selectQueryBuf.toString(), Payment.class);
			int paramIndex = 1;
			query.setParameter(paramIndex++, String.valueOf(srcApplCode));
			query.setParameter(paramIndex++, String.valueOf(inputChannelCode));
			int rowParamIndex = paramIndex;
			// Slots 3 to 7 are re-bound for every account row, so skip past them now and bind the
			// fixed values that follow. For example, with two statuses and both intervals set, the
			// statuses take ?8 and ?9, the time interval ?10 and the session interval ?11.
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
			// The one prepared query is reused for each row. Only the five per-row values change
			// between runs. banList sets the row count, so every other list must be at least as
			// long.
			for (int i=0; i<banList.size(); i++) {
				logger.info("Executing query for "+billingApplCdList.get(i)+","+banList.get(i)+","+pmtProcessDtList.get(i)+","+pmtScheduleCodeList.get(i)+","+ paymentAmtList.get(i));
				query.setParameter(rowParamIndex, billingApplCdList.get(i));
				query.setParameter(rowParamIndex + 1, banList.get(i));
				query.setParameter(rowParamIndex + 2, pmtProcessDtList.get(i));
				query.setParameter(rowParamIndex + 3, pmtScheduleCodeList.get(i));
				query.setParameter(rowParamIndex + 4, paymentAmtList.get(i));
                @SuppressWarnings("rawtypes")
                List results = query.getResultList();
                // Any match marks the account as a duplicate. The same account can be added more
                // than once if it appears in several rows.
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
		List<Payment> payments = null;
		String searchQuery = null;
		logger.info("(+) getPaymentsByPaymentProcDt");
		try {
			// to_date yields midnight, so only rows whose process date has no time part match.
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
		List<Object[]> objectsList = null;
		List<Payment> paymentRecList = null;
		Payment payment = null;
		StringBuffer searchQuery =  new StringBuffer();
		logger.info("(+) getPostedLargeAmountsPaymentList()");
		try {
			// Columns are read back by position, so this select order must match the indexes used
			// below.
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
			// When there are no rows the method returns null, not an empty list.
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
						// The cast assumes numeric columns come back as BigDecimal.
						payment.setPaymentId(new Long(((BigDecimal) objectsArray[4]).longValue()));
					}
					if (objectsArray[5] != null) {
						// The text form of the date is parsed with this pattern. Trailing
						// fractional seconds after the pattern are ignored by parse.
						payment.setPaymentProcDt(formatter.parse(objectsArray[5].toString()));
					}
					if (objectsArray[6] != null) {
						payment.setPaymentAmt(new Double(((BigDecimal) objectsArray[6]).doubleValue()));
					}
					// Index 7 is the concatenated customer_name, stored in firstNm with no space
					// between the parts.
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
		List<Payment> payments = null;
		StringBuffer searchQuery = new StringBuffer();
		logger.info("(+) getIBMPaymentsByPaymentProcDt");
		try {
			searchQuery.append("SELECT * FROM PAYMENT WHERE payment_status_cd = 'Posted' and payment_id IN ");
			searchQuery
			.append("(SELECT DISTINCT p.payment_id  FROM payment p, stage_capture_detail a, invc_usage b");
			searchQuery
			.append(" WHERE p.payment_id = b.payment_id");
			// ?1 is a month and year in mm/yyyy form.
			searchQuery
			.append(" AND TO_CHAR (p.payment_process_dt, 'mm/yyyy') = ?1");
			searchQuery
			.append(" AND p.payment_create_dt >= SYSDATE - 90  AND p.transaction_type_cd = 'Payment'");
			searchQuery
			.append(" AND p.payment_method_cd = 'CARD' AND P.CARD_LEVEL_VAL = ?2");
			// A payment is included only if it has rows in both stage_capture_detail and
			// invc_usage.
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

}
