/*
 * Decides whether a submitted refund passes its amount checks, then approves or denies the stored
 * refund payment and sets the workflow return code to YES or NO. The refund payment is loaded by
 * the workflow's master request id, and the original payment is loaded through the refund's
 * associated payment id. Two local checks run first: the refund amount against the original
 * amount, and the convenience fee against the original fee. Only if both pass does
 * RefundPaymentHelper check the amounts against the refundable maximums. A denial writes a failure
 * response document. Any exception writes a generic failure response and raises an alarm, and sets
 * no return code.
 */
package com.minozo.epwf.workflow.activities.evaluators;

import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.validations.PaymentValidationsHelper;
import com.minozo.epwf.model.CorporateHolidaysDef;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.services.cache.CorporateHolidaysDefCache;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.workflow.activities.general.RefundPaymentHelper;
import com.minozo.epwf.wrappers.epwf.RefundPaymentRequestWrapper;
import com.minozo.epwf.xmlSchema.RefundPaymentRequestDocument;
import com.minozo.epwf.xmlSchema.RefundPaymentResponseDocument;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledEvaluationActivityImpl;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlObject;

public class ValidRefundAmountEvaluator extends ControlledEvaluationActivityImpl {
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory
			.getLog(ValidRefundAmountEvaluator.class);

	/**
	 * Validates the refund claim amounts against the original payment.
	 * @throws ControlledActivityException
	 */
	public void evaluate() throws ControlledActivityException {
		logger.info("ValidRefundAmountEvaluator(+)");

		// Both flags start false, so a check that fails or never runs leaves the denial condition
		// at the end true.
		boolean isConvFeeClaimAmtValid = false;
		boolean isRefundClaimAmtValid = false;
		// This starts as the string "false" so that, when the schedule check is skipped, the final
		// condition still sees a value other than "true".
		String isRefundValid = "false";
		// errorMsg starts empty rather than null because the convenience fee message is appended
		// to it with +=.
		String errorCode = null, errorMsg = "";
		BigDecimal payAmtOnReqt = null, convFeeAmtOnReqt = null;
		String transactionType = null, paymentSchedule = null, paymentMethod = null, sourceApplication = null;

		// The request is read before the try so that every catch block can put its header request
		// id into the failure response.
		DocumentReference docRef = (DocumentReference) super
				.getParameterValue("RefundPaymentService_SubmitRefundReq");
		RefundPaymentRequestWrapper refundReqtWrapper = new RefundPaymentRequestWrapper(
				(RefundPaymentRequestDocument) super.getDocument(docRef));
		try {

			PaymentDao paymentDao = null;
			Payment origPayment = null;// Original Payment Information
			Payment refundPayment = null;// Refund Payment Information

			paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB(
					"com.minozo.epwf.services.dao.PaymentDao");

			// The master request id is parsed as the refund payment's id. A non-numeric id throws
			// inside the try and ends in the generic 10002 failure.
			String masterReqId = getMasterRequestId();
			Long paymentId = Long.valueOf(masterReqId);
			logger.info("PaymentId=" + paymentId);

			refundPayment = paymentDao.findEntityById(paymentId);
			origPayment = paymentDao.findEntityById(refundPayment
					.getAssociatedPaymentId());

			payAmtOnReqt = new BigDecimal(refundPayment.getPaymentAmt()
					.doubleValue());
			// compareTo ignores scale, so 40.0 and 40.00 compare as equal. For example, a refund
			// of 50 against an original of 40 gives 1, which leads to error 10006, while a refund
			// of 40 or 30 passes.
			int amountComparison = payAmtOnReqt.compareTo(new BigDecimal(
					origPayment.getPaymentAmt().doubleValue()));

			/*
			 * The refund claim amount must not exceed the original payment amount.
			 */
			if (amountComparison <= 0) {
				isRefundClaimAmtValid = true;
			} else {
				errorCode = "10006";
				errorMsg = "Refund Claim Amount($"
						+ refundPayment.getPaymentAmt()
						+ ") is not the same as the Original Payment Amount($"
						+ origPayment.getPaymentAmt() + ").";

			}

			logger.info("isRefundAmtValid=" + isRefundClaimAmtValid);

			/*
			 * The convenience fee refund claim must be zero or equal to the
			 * original convenience fee.
			 */
			convFeeAmtOnReqt = new BigDecimal(refundPayment
					.getConvenienceFeeAmt().doubleValue());
			// A zero fee claim passes no matter what the original fee was. compareTo, unlike
			// equals, treats 0 and 0.00 as the same.
			int convFeeZeroComparison = convFeeAmtOnReqt
					.compareTo(new BigDecimal("0.00"));
			if (convFeeZeroComparison == 0) {
				isConvFeeClaimAmtValid = true;
			} else {
				// A non-zero fee claim must equal the original fee exactly. With an original fee
				// of 2.50, a claim of 1.00 gives -1 and a claim of 3.00 gives 1. Both get code
				// 10007, and only the message differs. This check runs even after a 10006 failure,
				// so its code and message replace the earlier ones.
				int convFeeComparison = convFeeAmtOnReqt.compareTo(new BigDecimal(
						origPayment.getConvenienceFeeAmt().doubleValue()));

				if (convFeeComparison == 0) {
					isConvFeeClaimAmtValid = true;
				} else if (convFeeComparison < 0) {
					errorCode = "10007";
					errorMsg = "Partial Refund of ConvenienceFee is not allowed. "
							+ "ConvenienceFee Refund Claim Amount($"
							+ refundPayment.getConvenienceFeeAmt()
							+ ") is less than the Original Payment ConvenienceFee Amount($"
							+ origPayment.getConvenienceFeeAmt() + ").";
				} else if (convFeeComparison > 0) {
					errorCode = "10007";
					errorMsg = "ConvenienceFee Refund Claim Amount($"
							+ refundPayment.getConvenienceFeeAmt()
							+ ") is not the same as the Original Payment ConvenienceFee Amount($"
							+ origPayment.getConvenienceFeeAmt() + ").";
				}
			}
			logger.info("isConvFeeAmtValid=" + isConvFeeClaimAmtValid);

			// The schedule-based check is reached only when both local checks passed.
			if (isRefundClaimAmtValid && isConvFeeClaimAmtValid) {
				/* Validating Refund Payment amount with the schedules exists */
				Map<String,String> refundResults = new HashMap<String,String>();
				refundResults = RefundPaymentHelper.isRefundRequestedAmtValid(
						origPayment.getPaymentId(), paymentId, payAmtOnReqt,
						convFeeAmtOnReqt);
				// The helper returns its results as strings in a map. "isRefundRequestValid" holds
				// the overall verdict, and the other keys read below hold the two partial verdicts
				// and the amounts used in the messages.
				isRefundValid = refundResults.get("isRefundRequestValid");
				
				if (!isRefundValid.equalsIgnoreCase("true")) {
					// Code 10008 covers both partial failures. The payment message is assigned and
					// the fee message is appended, so when both fail the response carries the two
					// sentences back to back.
					errorCode = "10008";
					
					if(refundResults.get("isRefundRequestPayAmtValid").equalsIgnoreCase("false"))
					{
						errorMsg = "Refund Claim Payment Amount($"
						+ refundResults.get("refundPaymentAmtRequested")
						+ ") is not the same as the maximum Refundable Payment Amount($"
						+ refundResults.get("maxRefundablePaymentAmt") + ").";
					}
					
					if(refundResults.get("isRefundRequestConvFeeAmtValid").equalsIgnoreCase("false"))
					{
							errorMsg += "Refund Claim ConvenienceFee Amount($"
							+ refundResults.get("refundConvFeeAmtRequested")
							+ ") is not the same as the maximum Refundable ConvenienceFee Amount($"
							+ refundResults.get("maxRefundableConvFeeAmt") + ").";
					}
				}

				logger.info("isRefundAmtValid=" + isRefundValid);

					Date paymentProcDt = null;
					String refundHoldDuration = null;

				if (isRefundValid.equalsIgnoreCase("true")) {
					logger.info("refundHoldDuration :" + refundHoldDuration);

					// The new processing date mixes fields from both records: the transaction type
					// and source application come from the refund, while the method, schedule and
					// base date come from the original payment.
					transactionType = refundPayment.getTransactionTypCd();
					sourceApplication = refundPayment.getSourceApplicationCd();
					paymentMethod = origPayment.getPaymentMethodCd();
					paymentSchedule = origPayment.getPaymentScheduleCd();

					Date reqDate = origPayment.getPaymentProcDt();

					paymentProcDt = PaymentValidationsHelper
							.determinePaymentProcessingDate(transactionType,
									paymentSchedule, sourceApplication,
									paymentMethod, reqDate);
					
					// The date and the Approved status are persisted with mergeEntity before YES
					// is returned, and the status is also passed on for posting notes.
					refundPayment.setPaymentProcDt(paymentProcDt);
					refundPayment
							.setPaymentStatusCd(EPWFReferenceDataConstants.PAYMENT_STATUS.Approved
									.toString());

					paymentDao.mergeEntity(refundPayment);

					logger.info("Refund Amt is Valid. Setting return code to YES.");
					super.setParameterValue("PaymentStatusForPostingNotes",
							refundPayment.getPaymentStatusCd());
					setReturnCode("YES");

				}

			}//else do nothing

			// This branch covers every failed check, whether local or schedule-based. The stored
			// refund is marked Denied by "EPWF_APP", the failure response built from errorCode and
			// errorMsg is stored, and the return code becomes NO.
			if (!isRefundClaimAmtValid || !isConvFeeClaimAmtValid || !isRefundValid.equalsIgnoreCase("true")) {

				Payment refundPaymentRec = paymentDao.updatePaymentStatus(new Long(
						getMasterRequestId()), EPWFReferenceDataConstants.PAYMENT_STATUS.Denied.toString(),
						"EPWF_APP");
				// The status update is only logged, and only when the returned record really shows
				// Denied.
				if (EPWFReferenceDataConstants.PAYMENT_STATUS.Denied.toString().equalsIgnoreCase(refundPaymentRec.getPaymentStatusCd())){
					logger.info("Payment Status updated to:"+refundPaymentRec.getPaymentStatusCd());
				}

				RefundPaymentResponseDocument refundPaymentRespDoc = RefundPaymentHelper
						.constructFailureRefundResponse(errorCode, errorMsg,
								refundReqtWrapper.getEPWFHeaderInfo()
										.getRequestId());
				super
						.setParameterValueAsDocument(
								"RefundPaymentService_SubmitRefundSubSvcData",
								XmlObject.class.getName(), refundPaymentRespDoc);

				logger.info("Refund Amt is InValid. Setting return code to NO.");
				setReturnCode("NO");
			}
		} catch (ServiceLocatorException cause) {
			// All three catch blocks do the same thing. Each builds a 10002 response, stores it,
			// and sends alarm "4036", leaving the payment status and the return code unchanged.
			logger.fatal(cause.getMessage(), cause);
			errorCode = "10002";
			errorMsg = "Internal Error.Try Again.";
			RefundPaymentResponseDocument refundPaymentRespDoc = RefundPaymentHelper
					.constructFailureRefundResponse(errorCode, errorMsg,
							refundReqtWrapper.getEPWFHeaderInfo()
									.getRequestId());
			super
					.setParameterValueAsDocument(
							"RefundPaymentService_SubmitRefundSubSvcData",
							XmlObject.class.getName(), refundPaymentRespDoc);
			AlarmLogger.sendMessage("4036");

		} catch (EPWFDAOException cause) {
			// This catch handles failures from the payment DAO lookups, merges and status updates.
			logger.fatal(cause.getMessage(), cause);
			errorCode = "10002";
			errorMsg = "Internal Error.Try Again.";
			RefundPaymentResponseDocument refundPaymentRespDoc = RefundPaymentHelper
					.constructFailureRefundResponse(errorCode, errorMsg,
							refundReqtWrapper.getEPWFHeaderInfo()
									.getRequestId());
			super
					.setParameterValueAsDocument(
							"RefundPaymentService_SubmitRefundSubSvcData",
							XmlObject.class.getName(), refundPaymentRespDoc);
			AlarmLogger.sendMessage("4036");
		} catch (Exception cause) {
			// This catch handles everything else, including a non-numeric master request id and
			// failures inside RefundPaymentHelper.
			logger.fatal(cause.getMessage(), cause);
			errorCode = "10002";
			errorMsg = "Internal Error.Try Again.";
			RefundPaymentResponseDocument refundPaymentRespDoc = RefundPaymentHelper
					.constructFailureRefundResponse(errorCode, errorMsg,
							refundReqtWrapper.getEPWFHeaderInfo()
									.getRequestId());
			super
					.setParameterValueAsDocument(
							"RefundPaymentService_SubmitRefundSubSvcData",
							XmlObject.class.getName(), refundPaymentRespDoc);
			AlarmLogger.sendMessage("4036");
		}

		logger.info("ValidRefundAmountEvaluator(-)");
	}

	/**
	 * Advances the original payment's processing date by refundHoldCount business days, where
	 * Saturdays, Sundays and dates in the corporate holiday cache do not count. For example, a
	 * Friday with a count of 2 and no holidays skips Saturday and Sunday, counts Monday as 1 and
	 * Tuesday as 2, and lands on Tuesday. A count of zero or less leaves the date unchanged.
	 */
	private void setRefundProcessDate(Payment origPayment,
			Payment refundPayment, int refundHoldCount) {
		/*
		 * Advance the original payment processing date by refundHoldCount
		 * business days, skipping weekends and corporate holidays.
		 */
		int count = 0;
		Calendar origPaymentProcessDt = Calendar.getInstance();
		Calendar holidayDate = Calendar.getInstance();
		// The calendar is a working copy of the date, so the original payment is not modified.
		origPaymentProcessDt.setTime(origPayment.getPaymentProcDt());
		int day = 0;
		boolean skipDay = false;
		while (count < refundHoldCount) {
			skipDay = false;
			origPaymentProcessDt.add(Calendar.DAY_OF_MONTH, 1);

			day = origPaymentProcessDt.get(Calendar.DAY_OF_WEEK);
			if (day != Calendar.SUNDAY && day != Calendar.SATURDAY) {

				// The holiday cache is read again for each weekday tested. A match needs the same
				// year, month and day of month, so time of day is ignored.
				HashMap<Date, CorporateHolidaysDef> map = CorporateHolidaysDefCache
						.getInstance().getCorporateHolidaysDefCache();
				for (Iterator itr = map.values().iterator(); itr.hasNext();) {
					CorporateHolidaysDef corporateHolidaysDef = (CorporateHolidaysDef) itr
							.next();
					holidayDate
							.setTime(corporateHolidaysDef.getHolidayDate());
					// Same year, month and day of month
					if (holidayDate.get(Calendar.YEAR) == origPaymentProcessDt
							.get(Calendar.YEAR)
							&& holidayDate.get(Calendar.MONTH) == origPaymentProcessDt
									.get(Calendar.MONTH)
							&& holidayDate.get(Calendar.DAY_OF_MONTH) == origPaymentProcessDt
									.get(Calendar.DAY_OF_MONTH)) {

						// The loop keeps scanning after a match, and any one match is enough to
						// skip the day.
						skipDay = true;
					}
				}
			} else {
				skipDay = true;

			}
			if (!skipDay)
				count++;

		}

		// A result that is not strictly after the current time is replaced with the current time,
		// so the refund date is never in the past.
		if (origPaymentProcessDt.after(Calendar.getInstance())) {
			refundPayment.setPaymentProcDt(origPaymentProcessDt.getTime());
		} else
			refundPayment.setPaymentProcDt(Calendar.getInstance().getTime());
		logger.info("New Refund PaymentProcessDt="
				+ refundPayment.getPaymentProcDt().toString());

	}
}
