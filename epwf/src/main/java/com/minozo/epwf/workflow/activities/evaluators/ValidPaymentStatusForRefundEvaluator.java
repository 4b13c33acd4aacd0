/*
 * Decides whether the payment a refund points to is in a status that allows a refund. It reads the
 * refund request document from a workflow variable, loads the refund record by the master request
 * id and follows its associated payment id to the original payment. It compares that payment's
 * status code, ignoring case, with nine capture, settlement and posting statuses. On a match it
 * sets return code YES. Otherwise it marks the refund Denied, stores a failure response in the
 * workflow variable and sets NO. Lookup and data failures store an internal-error response and
 * raise an alarm.
 */
package com.minozo.epwf.workflow.activities.evaluators;

import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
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

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlObject;

public class ValidPaymentStatusForRefundEvaluator extends ControlledEvaluationActivityImpl {

	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(ValidPaymentStatusForRefundEvaluator.class);

	/**
	 * 
	 * @see com.minozo.mdw.workflow.activity.impl.ControlledEvaluationActivityImpl#evaluate()
	 */
	public void evaluate() throws ControlledActivityException {
		logger.info("ValidPaymentStatusForRefundEvaluator(+)");
		String errCode = null;
		String errMsg = null;
		String origPaymentStatus = null;
		// get Refund Payment Request Message as XMLBeans
		DocumentReference docRef = (DocumentReference) super.getParameterValue("RefundPaymentService_SubmitRefundReq");
		// The wrapper is created outside the try block, so failures while building it are not
		// turned into a failure response. Its header supplies the request id for every response
		// below.
		RefundPaymentRequestWrapper refundReqtWrapper = new RefundPaymentRequestWrapper((RefundPaymentRequestDocument) super.getDocument(docRef));
		logger.info("docRef " + docRef.toString());
		logger.info("refundReqtWrapper " + refundReqtWrapper.toString());
		// the master request id is the refund PAYMENT_ID
		String masterReqId = getMasterRequestId();
		// A non-numeric master request id throws here, also outside the try block.
		Long paymentId = Long.valueOf(masterReqId);
		logger.info("Refund PaymentId=" + paymentId);
		PaymentDao paymentDao = null;
		Payment refundRecord = null;
		Payment origPaymentRecord = null;
		try {
			paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			refundRecord = paymentDao.findEntityById(paymentId);
			// The status being tested belongs to the original payment, not to the refund record.
			origPaymentRecord = paymentDao.findEntityById(refundRecord.getAssociatedPaymentId());
			origPaymentStatus = origPaymentRecord.getPaymentStatusCd();
			logger.info("origPaymentStatus=" + origPaymentStatus);
			// If the original payment status is none of the capture, settlement or posting statuses, deny the refund and set return code to NO
			if (!EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Inprogress.toString().equalsIgnoreCase(origPaymentStatus)
					&& !EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Requested.toString().equalsIgnoreCase(origPaymentStatus)
					&& !EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Completed.toString().equalsIgnoreCase(origPaymentStatus)
					&& !EPWFReferenceDataConstants.PAYMENT_STATUS.Settlement_Pending.toString().equalsIgnoreCase(origPaymentStatus)
					&& !EPWFReferenceDataConstants.PAYMENT_STATUS.Settlement_Completed.toString().equalsIgnoreCase(origPaymentStatus)
					&& !EPWFReferenceDataConstants.PAYMENT_STATUS.Posting_Requested.toString().equalsIgnoreCase(origPaymentStatus)
					&& !EPWFReferenceDataConstants.PAYMENT_STATUS.Posting_Pending.toString().equalsIgnoreCase(origPaymentStatus)
					&& !EPWFReferenceDataConstants.PAYMENT_STATUS.Posting_Error.toString().equalsIgnoreCase(origPaymentStatus)
					&& !EPWFReferenceDataConstants.PAYMENT_STATUS.Posted.toString().equalsIgnoreCase(origPaymentStatus)) {
				// Marks the refund record, not the original payment, as Denied under user
				// EPWF_APP. The returned status is read only for logging.
				Payment refundPaymentRec = paymentDao.updatePaymentStatus(new Long(getMasterRequestId()), EPWFReferenceDataConstants.PAYMENT_STATUS.Denied.toString(), "EPWF_APP");
				if (EPWFReferenceDataConstants.PAYMENT_STATUS.Denied.toString().equalsIgnoreCase(refundPaymentRec.getPaymentStatusCd())) {
					logger.info("Payment Status updated to:" + refundPaymentRec.getPaymentStatusCd());
				}
				errCode = "10004";
				// The raw status is embedded in the message, so a null status reads "(null)".
				errMsg = "Invalid Original Payment Record Status(" + origPaymentStatus + ").";
				RefundPaymentResponseDocument refundPaymentRespDoc = RefundPaymentHelper.constructFailureRefundResponse(errCode, errMsg, refundReqtWrapper
						.getEPWFHeaderInfo().getRequestId());
				// set RefundPaymentResponseDocument to WorkFlow parameter
				super.setParameterValueAsDocument("RefundPaymentService_SubmitRefundSubSvcData", XmlObject.class.getName(), refundPaymentRespDoc);
				logger.info("The record status is not a valid status for refund. Setting return Code to NO.");
				// Denial ends with NO here, and an accepted status ends with YES in the else
				// branch.
				setReturnCode("NO");
			} else {
				logger.info("The record status is a valid status for refund. Setting return Code to YES.");
				setReturnCode("YES");
			}
		} catch (ServiceLocatorException e) {
			// Each handler builds the same response with code 10002, stores it in the response
			// variable and raises alarm 4029.
			logger.fatal(e.getMessage(), e);
			errCode = "10002";
			errMsg = "Internal Error.Try Again.";
			RefundPaymentResponseDocument refundPaymentRespDoc = RefundPaymentHelper.constructFailureRefundResponse(errCode, errMsg, refundReqtWrapper
					.getEPWFHeaderInfo().getRequestId());
			super.setParameterValueAsDocument("RefundPaymentService_SubmitRefundSubSvcData", XmlObject.class.getName(), refundPaymentRespDoc);
			AlarmLogger.sendMessage("4029");

		} catch (EPWFDAOException e) {
			// Covers DAO failures from either lookup or from the status update, including one that
			// happens while denying.
			logger.fatal(e.getMessage(), e);
			errCode = "10002";
			errMsg = "Internal Error.Try Again.";
			RefundPaymentResponseDocument refundPaymentRespDoc = RefundPaymentHelper.constructFailureRefundResponse(errCode, errMsg, refundReqtWrapper
					.getEPWFHeaderInfo().getRequestId());
			super.setParameterValueAsDocument("RefundPaymentService_SubmitRefundSubSvcData", XmlObject.class.getName(), refundPaymentRespDoc);
			AlarmLogger.sendMessage("4029");
		} catch (Exception e) {
			logger.fatal(e.getMessage(), e);
			errCode = "10002";
			errMsg = "Internal Error.Try Again.";
			RefundPaymentResponseDocument refundPaymentRespDoc = RefundPaymentHelper.constructFailureRefundResponse(errCode, errMsg, refundReqtWrapper
					.getEPWFHeaderInfo().getRequestId());
			super.setParameterValueAsDocument("RefundPaymentService_SubmitRefundSubSvcData", XmlObject.class.getName(), refundPaymentRespDoc);
			AlarmLogger.sendMessage("4029");
		}
		logger.info("ValidPaymentStatusForRefundEvaluator(-)");
	}
}
