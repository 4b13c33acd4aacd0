/*
 * Decides whether a refund is still within the time window of the payment it refunds. It reads the
 * refund request document from a workflow variable, loads the refund record by the master request
 * id, and then loads the original payment that record points to. It adds a window chosen by the
 * original payment method to that payment's process date. Inside the window it only sets return
 * code NO. Outside it, it marks the refund Denied, stores a failure response in the workflow
 * variable and sets YES; any failure during the check also ends in YES.
 */
package com.minozo.epwf.workflow.activities.evaluators;

import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.Payment;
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

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlObject;

/**
 * Checks whether a refund is still inside the claim window of the payment it refunds. Return code
 * "NO" lets the refund continue. "YES" stops it: either the window has passed and the refund has been
 * denied, or the check could not be completed.
 */
public class ValidPaymentDateForRefundEvaluator extends ControlledEvaluationActivityImpl {
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(ValidPaymentDateForRefundEvaluator.class);

	/**
	 * 
	 * @see com.minozo.mdw.workflow.activity.impl.ControlledEvaluationActivityImpl#evaluate()
	 */
	public void evaluate() throws ControlledActivityException {
		logger.info("ValidPaymentDateForRefundEvaluator(+)");
		PaymentDao paymentDao = null;
		String paymentMethodCd = null;
		Date paymentProcessDate = null;
		// Stays false unless one of the method branches finds the window still open, so a method
		// code that matches no branch leads to denial.
		Boolean isRefDaysValid = false;
		String errCode = null;
		String errMsg = null;
		// get Refund Payment Request Message as XMLBeans
		DocumentReference docRef = (DocumentReference) super.getParameterValue("RefundPaymentService_SubmitRefundReq");
		// The wrapper is built before the try block, so failures while reading or casting the
		// request document propagate out of evaluate instead of producing the internal-error
		// response. Every failure response below takes its request id from this wrapper's header.
		RefundPaymentRequestWrapper refundReqtWrapper = new RefundPaymentRequestWrapper((RefundPaymentRequestDocument) super.getDocument(docRef));
		// the master request id is the refund PAYMENT_ID
		String masterReqId = getMasterRequestId();
		// A master request id that is not a number throws NumberFormatException here, also outside
		// the try block.
		Long paymentId = Long.valueOf(masterReqId);
		logger.info("Refund PaymentId=" + paymentId);
		Payment refundRecord = null;
		Payment origPaymentRecord = null;
		try {
			// A failed lookup raises ServiceLocatorException, which is handled by the first catch
			// block.
			paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			refundRecord = paymentDao.findEntityById(paymentId);
			// The window is measured from the original payment's process date, reached through the
			// refund record's associated payment id, not from the refund itself.
			origPaymentRecord = paymentDao.findEntityById(refundRecord.getAssociatedPaymentId());
			paymentProcessDate = origPaymentRecord.getPaymentProcDt();
			logger.info("Original PaymentProcessDate :" + paymentProcessDate);
			// An empty method code falls into the ACH branch below.
			paymentMethodCd = MiscUtils.getNotNullString(origPaymentRecord.getPaymentMethodCd());
			// Card payments get 18 calendar months. Calendar.add clamps to the last valid day, so
			// a payment processed on the 31st of a month whose 18th following month has 30 days
			// gets a window ending on the 30th, at the same time of day.
			if (paymentMethodCd.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD.toString())) {
				Calendar card = Calendar.getInstance();
				// A null process date makes setTime throw NullPointerException, which the generic
				// catch block turns into the internal-error response with YES.
				card.setTime(paymentProcessDate);
				card.add(Calendar.MONTH, 18);
				if (card.after(Calendar.getInstance())) {
					isRefDaysValid = true;
				}
			} else if (paymentMethodCd.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ACH.toString()) || "".equalsIgnoreCase(paymentMethodCd)) {
				Calendar ach = Calendar.getInstance();
				ach.setTime(paymentProcessDate);
				ach.add(Calendar.DAY_OF_MONTH, 90);
				// after is strict and compares full timestamps with the current instant. For a
				// payment processed at 10:00 exactly 90 days ago, a check at 09:59 passes and a
				// check at 10:00 does not.
				if (ach.after(Calendar.getInstance())) {
					isRefDaysValid = true;
				}
			} else if (paymentMethodCd.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ATM.toString())) {
				Calendar atm = Calendar.getInstance();
				atm.setTime(paymentProcessDate);
				atm.add(Calendar.DAY_OF_MONTH, 180);
				if (atm.after(Calendar.getInstance())) {
					isRefDaysValid = true;
				}
			} else if (paymentMethodCd.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CHK.toString())) {
				Calendar chk = Calendar.getInstance();
				chk.setTime(paymentProcessDate);
				chk.add(Calendar.DAY_OF_MONTH, 90);
				if (chk.after(Calendar.getInstance())) {
					isRefDaysValid = true;
				}
			}
			if (isRefDaysValid) {
				logger.info("Refund Days is Valid. Refund Claim Date has not expired. So setting return code to NO.");
				setReturnCode("NO");
			} else {
				// Marks the refund record itself Denied as user EPWF_APP, re-reading the master
				// request id. A failure here is caught below, and the internal-error response
				// replaces the expiry one.
				Payment refundPaymentRec = paymentDao.updatePaymentStatus(new Long(getMasterRequestId()), EPWFReferenceDataConstants.PAYMENT_STATUS.Denied.toString(), "EPWF_APP");
				// The returned status is checked only to decide whether to log. The flow continues
				// the same either way.
				if (EPWFReferenceDataConstants.PAYMENT_STATUS.Denied.toString().equalsIgnoreCase(refundPaymentRec.getPaymentStatusCd())) {
					logger.info("Payment Status updated to:" + refundPaymentRec.getPaymentStatusCd());
				}
				// A new formatter is created on each call. The date appears in the message as
				// month/day/four-digit year.
				DateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
				String origPayDate = formatter.format(paymentProcessDate);
				errCode = "10005";
				errMsg = "Refund Claim Date Expired. Original Payment Process Date:" + origPayDate;
				RefundPaymentResponseDocument refundPaymentRespDoc = RefundPaymentHelper.constructFailureRefundResponse(errCode, errMsg,  refundReqtWrapper.getEPWFHeaderInfo().getRequestId());
				// set RefundPaymentResponseDocument to WorkFlow parameter
				super.setParameterValueAsDocument("RefundPaymentService_SubmitRefundSubSvcData", XmlObject.class.getName(), refundPaymentRespDoc);
				logger.info("Refund Days is InValid. Refund Claim Date has expired. Setting return code to YES.");
				setReturnCode("YES");
			}
		} catch (ServiceLocatorException e) {
			logger.fatal(e.getMessage(), e);
			errCode = "10002";
			errMsg = "Internal Error.Try Again.";
			RefundPaymentResponseDocument refundPaymentRespDoc = RefundPaymentHelper.constructFailureRefundResponse(errCode, errMsg,  refundReqtWrapper.getEPWFHeaderInfo().getRequestId());
			super.setParameterValueAsDocument("RefundPaymentService_SubmitRefundSubSvcData", XmlObject.class.getName(), refundPaymentRespDoc);
			AlarmLogger.sendMessage("4030");
			setReturnCode("YES");
		} catch (EPWFDAOException e) {
			logger.fatal(e.getMessage(), e);
			errCode = "10002";
			errMsg = "Internal Error.Try Again.";
			RefundPaymentResponseDocument refundPaymentRespDoc = RefundPaymentHelper.constructFailureRefundResponse(errCode, errMsg,  refundReqtWrapper.getEPWFHeaderInfo().getRequestId());
			super.setParameterValueAsDocument("RefundPaymentService_SubmitRefundSubSvcData", XmlObject.class.getName(), refundPaymentRespDoc);
			AlarmLogger.sendMessage("4030");
			setReturnCode("YES");
		} catch (Exception e) {
			logger.fatal(e.getMessage(), e);
			errCode = "10002";
			errMsg = "Internal Error.Try Again.";
			RefundPaymentResponseDocument refundPaymentRespDoc = RefundPaymentHelper.constructFailureRefundResponse(errCode, errMsg, refundReqtWrapper
					.getEPWFHeaderInfo().getRequestId());
			// set RefundPaymentResponseDocument to WorkFlow parameter
			super.setParameterValueAsDocument("RefundPaymentService_SubmitRefundSubSvcData", XmlObject.class.getName(), refundPaymentRespDoc);
			AlarmLogger.sendMessage("4030");
			setReturnCode("YES");
		}
		logger.info("ValidPaymentDateForRefundEvaluator(-)");
	}
}
