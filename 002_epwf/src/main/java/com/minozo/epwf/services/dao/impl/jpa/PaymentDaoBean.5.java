package com.minozo.epwf.services.dao.impl.jpa;

import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.AutoPayDeEnrollment;
import com.minozo.epwf.model.BatchPaymentRequest;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.PaymentServiceMessage;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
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
 * Stateless DAO for payments; with REQUIRED, every method joins the caller's transaction or starts
 * one, so the bulk update commits or rolls back with it.
 */
@Stateless(name = "PaymentDao", mappedName = "com.minozo.epwf.services.dao.PaymentDao")
@TransactionAttribute(TransactionAttributeType.REQUIRED)
public class PaymentDaoBean extends EpwfAbstractDaoBean<Payment, java.lang.Long> implements PaymentDao {

	private static Log logger = LogFactory.getLog(PaymentDaoBean.class);

	/**
	 * Sets one status on every payment tied to a batch; paymentVendorCd must be SPEEDPAY, IBM,
	 * HCDE or JPMC, compared case-insensitively.
	 */
	@Override
	public void updatePaymentsForBatchId(String paymentStatusCd, Long batchTransactionId, String paymentVendorCd)
			throws EPWFDAOException {
		logger.info("(+)updatePaymentsForBatchId()");
		try {
			String lastUpdtUser = "EPWF_APP".toString();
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
			// Parameter order must match the placeholders: status, then user name, then batch id.
			Query query = entityManager.createNativeQuery(updtQuery).setParameter(1, paymentStatusCd).setParameter(2, lastUpdtUser).setParameter(3,
					batchTransactionId);
			// Only payments created within the last 95 days are touched, so older batch members
			// keep their status.
			query.executeUpdate();

		} catch (Throwable e) {
			// Any failure, including a null vendor code, surfaces as EPWFDAOException carrying the
			// batch id.
			throw new EPWFDAOException(-1, new StringBuilder("Failed to updatePmtsToCaptureRequested: batchId[").append(
					batchTransactionId).append("]").toString(), e);
		}
		logger.info("(-)updatePaymentsForBatchId()");
	}

	/**
	 * Builds de-enrollment records for card payments; a null or empty status list is rejected
	 * before any query runs.
	 */
	@Override
	public List<AutoPayDeEnrollment> getPaymentsForAutoPayDeEnrollmentFileGeneration(List<EPWFReferenceDataConstants.PAYMENT_STATUS> paymentStatusList,
			String startDate, String paymentScheduleCd, String destinationApplication, String isTriggeredFromTimer) throws EPWFDAOException {
		List<Payment> payments = null;
		List<AutoPayDeEnrollment> deEnrlList = null;
		List<String> paymentSchedule = null;
		paymentSchedule = new ArrayList<String>();
		// The PPP destination reads its own schedule list from properties; every other destination
		// uses the default one.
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
				// A timer run with "YES" matches only the exact start day; any other value takes
				// everything modified on or after it.
				if (!MiscUtils.isStringNullOrEmpty(isTriggeredFromTimer) && isTriggeredFromTimer.equalsIgnoreCase("YES"))
					selectQuery = "select * from Payment where " + "PAYMENT_STATUS_CD in (?1)"
							+ "and TRUNC (LAST_MODIFIED_DTTM) = to_date(?2,'MM/DD/YYYY')" + "and payment_create_dt >= SYSDATE - 90"
							+ "and PAYMENT_SCHEDULE_CD in (?3) and DESTINATION_APPLICATION_CD = ?4 AND PAYMENT_METHOD_CD = 'CARD' and TRANSACTION_TYPE_CD='Payment'";
				else
					selectQuery = "select * from Payment where " + "PAYMENT_STATUS_CD in (?1)"
							+ "and TRUNC (LAST_MODIFIED_DTTM) >= to_date(?2,'MM/DD/YYYY')" + "and payment_create_dt >= SYSDATE - 90"
							+ "and PAYMENT_SCHEDULE_CD in (?3) and DESTINATION_APPLICATION_CD = ?4 AND PAYMENT_METHOD_CD = 'CARD' and TRANSACTION_TYPE_CD='Payment'";
				Query query = entityManager.createNativeQuery(selectQuery, Payment.class);
				// The status names and schedule codes are bound as lists to fill the IN clauses.
				query.setParameter(1, myPaymentStatusList);
				// startDate must be in MM/DD/YYYY form to match the to_date mask.
				query.setParameter(2, startDate);
				query.setParameter(3, paymentSchedule);
				query.setParameter(4, destinationApplication);
				payments = query.getResultList();
				// The returned list also includes failed batch requests that have no payment, not
				// just the payments found here.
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
	 * Records come from three sources per payment, then from failed batch requests with no
	 * payment.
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
		try {
			Calendar today = Calendar.getInstance();
			today.add(Calendar.DAY_OF_MONTH, -30);

			DateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");

			// Formatting then re-parsing drops the time of day, leaving midnight thirty days back;
			// on failure currentDate stays null and is passed on as is.
			currentDate = formatter.parse(formatter.format(today.getTime()));
		} catch (Exception e) {
			logger.error("Error while parsing sysdate", e);
		}

		for (Payment p : pmtList) {

			psmSet = p.getPaymentServiceMessages();
			logger.debug("psmSet size..." + psmSet.size());

			batPmtReqSet = p.getBatchPaymentRequest();
			doesRecordExist = false;
			logger.debug("batPmtReqSet size..." + batPmtReqSet.size());
			// One record is added for every settlement or capture error message, so a payment with
			// several such messages yields several records.
			for (PaymentServiceMessage psm : psmSet) {
				if (psm.getServiceStatusCd().equalsIgnoreCase(EPWFReferenceDataConstants.SERVICE_STATUS_CD.Settlement_Error.toString())
						|| psm.getServiceStatusCd().equalsIgnoreCase(EPWFReferenceDataConstants.SERVICE_STATUS_CD.Capture_Error.toString())) {
					AutoPayDeEnrollment autoPayRec = new AutoPayDeEnrollment();
					// Identity fields come from the message's own payment, while status and
					// process date come from the outer payment.
					autoPayRec.setPaymentId(psm.getPayment().getPaymentId());
					autoPayRec.setSourceSystemTransactionId(psm.getPayment().getSourceSysTransactionId());
					autoPayRec.setBillingApplicationAccntId(psm.getPayment().getBillingApplicationAccntId());
					autoPayRec.setBillingApplicationCd(psm.getPayment().getBillingApplicationCd());
					autoPayRec.setPaymentStatusCd(p.getPaymentStatusCd());
					autoPayRec.setPaymentProcessDt(p.getPaymentProcDt());

					if (destinationApplication.equalsIgnoreCase(EPWFReferenceDataConstants.APPLICATION_CD.ARMS.toString())
							|| destinationApplication.equalsIgnoreCase(EPWFReferenceDataConstants.APPLICATION_CD.PPP.toString())) {
						autoPayRec.setPaymentAmt(p.getPaymentAmt());
						// The processor response code wins; otherwise the service response code,
						// and "UNKNOWN" when both are missing.
						if (!MiscUtils.isStringNullOrEmpty(psm.getPaymentProcessorResponseCd())) {
							autoPayRec.setErrorCd(psm.getPaymentProcessorResponseCd());
						} else {
							autoPayRec.setErrorCd((psm.getServiceResponseCd() != null ? psm.getServiceResponseCd() : "UNKNOWN"));
						}
						autoPayRec.setErrorMsg(((psm.getServiceResponseDsc()) == null ? "UNKNOWN" : (psm.getServiceResponseDsc())));
					} else {
						if (destinationApplication.equalsIgnoreCase(EPWFReferenceDataConstants.APPLICATION_CD.XCASH.toString().toString())) {
							autoPayRec = addCRISDeEnrolmntFields(autoPayRec, p, batPmtReqSet, currentDate, psm);

						}
					}
					deEnrollmentList.add(autoPayRec);
					doesRecordExist = true;
				}
			}
			// A payment whose status shows an error but has no matching error message still gets
			// one record.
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
				// For ARMS, this record gets placeholder error values because no message supplied
				// them.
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

			// A Session_Error payment yields one record per batch request attached to it; for
			// other statuses this loop adds nothing.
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
					// XCASH takes its extra fields from addCRISDeEnrolmntFields; other
					// destinations get only the payment amount added.
					if (destinationApplication.equalsIgnoreCase(EPWFReferenceDataConstants.APPLICATION_CD.XCASH.toString())) {
						autoPayRec = addCRISDeEnrolmntFields(autoPayRec, p, batPmtReqSet, currentDate, null);
					} else {
						autoPayRec.setPaymentAmt(p.getPaymentAmt());
					}
					deEnrollmentList.add(autoPayRec);
				}
			}
		}

		// Failed requests with no payment are appended after all payment-based records, using the
		// same date rule and destination.
		List<BatchPaymentRequest> batchPmtReqList = getFailedRecurringPmts(startDated, destinationApplication, isTriggeredFromTimer);
		for (BatchPaymentRequest batchPmtReq : batchPmtReqList) {
			AutoPayDeEnrollment autoPayRec = new AutoPayDeEnrollment();
			StringBuffer custName = new StringBuffer();
			// The query selects only rows with a null payment_id, so this always sets 0.
			autoPayRec.setPaymentId(batchPmtReq.getPaymentId() == null ? 0 : batchPmtReq.getPaymentId().longValue());
			autoPayRec.setSourceSystemTransactionId(batchPmtReq.getSourceSystemTransactionId());
			autoPayRec.setBillingApplicationAccntId(batchPmtReq.getBillingApplicationAccntId());
			autoPayRec.setBillingApplicationCd(batchPmtReq.getBillingApplicationCd());
			autoPayRec.setPaymentStatusCd((batchPmtReq.getRecordStatusCd()));
			// For destinations other than ARMS and XCASH, these records carry no error or amount
			// fields.
			if (destinationApplication.equalsIgnoreCase(EPWFReferenceDataConstants.APPLICATION_CD.ARMS.toString())) {

				autoPayRec.setErrorCd(batchPmtReq.getErrorMsgCd());
				autoPayRec.setErrorMsg(batchPmtReq.getErrorMsgTxt());
				autoPayRec.setPaymentAmt(batchPmtReq.getPaymentAmt());
			}

			if (destinationApplication.equalsIgnoreCase(EPWFReferenceDataConstants.APPLICATION_CD.XCASH.toString())) {
				// Consumer names are built as first name, a space, then last name; with both
				// missing the name is a single space.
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
				// Blank error fields fall back to fixed defaults so the record is never left
				// without them.
				autoPayRec.setErrorCd(!MiscUtils.isStringNullOrEmpty(batchPmtReq.getErrorMsgCd()) ? batchPmtReq.getErrorMsgCd() : "05");
				autoPayRec.setErrorMsg(!MiscUtils.isStringNullOrEmpty(batchPmtReq.getErrorMsgTxt()) ? batchPmtReq.getErrorMsgTxt() : "DECLINE");
				autoPayRec.setPaymentAmt(batchPmtReq.getPaymentAmt());
				autoPayRec.setCardType(" ");
				autoPayRec.setFourDigcrdNum(" ");
				boolean signUpDt = false;
				// The indicator is "0" when there is no sign-up date, when compareTwoDates throws,
				// or when it returns false.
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
	 * Lists failed batch requests that never became payments, filtered by destination and by
	 * last-modified day.
	 */
	public List<BatchPaymentRequest> getFailedRecurringPmts(String startDate, String destinationApplication, String isTriggeredFromTimer)
			throws EPWFDAOException {

		List<BatchPaymentRequest> batchPmtReqList = null;
		String selectQuery = null;

		logger.info("(+)getFailedRecurringPmts()");
		try {
			if (!MiscUtils.isStringNullOrEmpty(isTriggeredFromTimer) && isTriggeredFromTimer.equalsIgnoreCase("YES")) {
				// The timestamp is cut to its day before comparing, so the time of day never
				// excludes a row.
				selectQuery = "select * from BATCH_PAYMENT_REQUEST " + "where payment_id is null "
						+ "and record_status_cd = 'Failed'" + "and to_date(to_char(LAST_MODIFIED_DTTM, 'MM/DD/YYYY'),'MM/DD/YYYY') = to_date(?1,'MM/DD/YYYY')"
						+ "and DESTINATION_APPLICATION_CD = ?2";
			} else {
				selectQuery = "select * from BATCH_PAYMENT_REQUEST " + "where payment_id is null "
						+ "and record_status_cd = 'Failed'" + "and to_date(to_char(LAST_MODIFIED_DTTM, 'MM/DD/YYYY'),'MM/DD/YYYY') >= to_date(?1,'MM/DD/YYYY')"
						+ "and DESTINATION_APPLICATION_CD = ?2";
			}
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

}
