/*
 * Decides whether a refund request came from the same source application that issued the original
 * payment, and denies the refund when it did not. The master request id is the refund payment's
 * id, and that payment's associated payment id leads to the original payment. The original's
 * source application code is compared, ignoring case, with the message source system in the
 * request header. A match returns YES; otherwise the refund is set to Denied, a failure response
 * with error code 10002 is stored as a document parameter, and the return code is NO.
 */
package com.minozo.epwf.workflow.activities.evaluators;

import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.workflow.activities.general.RefundPaymentHelper;
import com.minozo.epwf.wrappers.epwf.RefundPaymentRequestWrapper;
import com.minozo.epwf.xmlSchema.RefundPaymentRequestDocument;
import com.minozo.epwf.xmlSchema.RefundPaymentResponseDocument;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledEvaluationActivityImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlObject;

public class IsOrigPmtFromSameSource extends ControlledEvaluationActivityImpl {

	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(IsOrigPmtFromSameSource.class);

	public void evaluate() throws ControlledActivityException {
		logger.info("IsOrigPmtFromSameSource(+)");
		String masterReqId = getMasterRequestId();
		// This parse runs before the try block, so a non-numeric id surfaces as a
		// NumberFormatException and is not wrapped below.
		Long paymentId = Long.valueOf(masterReqId);
		logger.info("PaymentId=" + paymentId);
		PaymentDao paymentDao = null;
		Payment payment = null;
		Payment origPayment = null;
		String errorCode = null;
		String errorMsg= "";
		String srcApplCd = null;

		try
		{
			DocumentReference docRef = (DocumentReference)super.getParameterValue("RefundPaymentService_SubmitRefundReq");
			RefundPaymentRequestWrapper refundReqtWrapper = new RefundPaymentRequestWrapper((RefundPaymentRequestDocument)super.getDocument(docRef));
			String messageSourceSystem = refundReqtWrapper.getEPWFHeaderInfo().getMessageSrcSystem();
			paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			payment = paymentDao.findEntityById(paymentId);

			// The source code compared below comes from the original payment, not from the refund
			// row.
			origPayment = paymentDao.findEntityById(payment.getAssociatedPaymentId());

			srcApplCd = origPayment.getSourceApplicationCd();

			// A null or empty header source never matches, so such requests always take the denial
			// branch.
			if (!MiscUtils.isStringNullOrEmpty(messageSourceSystem) && messageSourceSystem.equalsIgnoreCase(srcApplCd)) {
				logger.info("IsOrigPmtFromSameSource :: Request from same source : " + messageSourceSystem);
				super.setReturnCode("YES");
			}
			else
			{
				logger.info("IsOrigPmtFromSameSource :: Request from different source : " + messageSourceSystem);
				// The status is written before the failure response is built, so the stored refund
				// is Denied whenever NO is returned this way; the returned record is only logged.
				Payment refundPaymentRec = paymentDao.updatePaymentStatus(new Long(masterReqId), EPWFReferenceDataConstants.PAYMENT_STATUS.Denied.toString(), "EPWF_APP");

				if (EPWFReferenceDataConstants.PAYMENT_STATUS.Denied.toString().equalsIgnoreCase(refundPaymentRec.getPaymentStatusCd())) {
					logger.info("Payment Status updated to:" + refundPaymentRec.getPaymentStatusCd());
				}

				errorCode = "10002";
				errorMsg = "Original Payment was not issued from " +  messageSourceSystem;
				RefundPaymentResponseDocument refundPaymentRespDoc = RefundPaymentHelper.constructFailureRefundResponse(errorCode, errorMsg,
						refundReqtWrapper.getEPWFHeaderInfo().getRequestId());
				super.setParameterValueAsDocument("RefundPaymentService_SubmitRefundSubSvcData", XmlObject.class.getName(), refundPaymentRespDoc);
				super.setReturnCode("NO");
			}

		}
		catch (Exception e)
		{
			// NO is set before rethrowing, so the return code reads NO even when the activity
			// fails.
			setReturnCode("NO");
			throw new ControlledActivityException(-1, "Exception caught in isEnjInitiatedRefund.evaluate() ", e);
		}

		logger.info("IsOrigPmtFromSameSource(-)");
	}
}
