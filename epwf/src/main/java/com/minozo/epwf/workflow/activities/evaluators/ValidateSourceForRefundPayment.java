/*
 * Chooses the workflow branch from the message source system in the refund request's header. The
 * value "PURETV", in any letter case, gives return code PURETV, and any other value, including
 * null, gives OTHER. A request without a header throws ControlledActivityException, and no return
 * code is set.
 */
package com.minozo.epwf.workflow.activities.evaluators;

import com.minozo.epwf.wrappers.epwf.RefundPaymentRequestWrapper;
import com.minozo.epwf.xmlSchema.RefundPaymentRequestDocument;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledEvaluationActivityImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ValidateSourceForRefundPayment extends
		ControlledEvaluationActivityImpl {
	private static final long serialVersionUID = 1L;

	private static Log logger = LogFactory
			.getLog(ValidateSourceForRefundPayment.class);

	/**
	 * Sets the return code from the message source system of the refund request.
	 * @throws ControlledActivityException
	 */
	public void evaluate() throws ControlledActivityException {

		logger.info("ValidateSourceForRefundPayment(+)");
		String messageSourceSystem = null;
		DocumentReference docRef = (DocumentReference) super
				.getParameterValue("RefundPaymentService_SubmitRefundReq");
		RefundPaymentRequestWrapper refundReqtWrapper = new RefundPaymentRequestWrapper(
				(RefundPaymentRequestDocument) super.getDocument(docRef));
		
			// The header is checked here because a missing header leaves no source system to route
			// on.
			if( refundReqtWrapper.getEPWFHeaderInfo() != null){		
		

			messageSourceSystem = refundReqtWrapper.getEPWFHeaderInfo().getMessageSrcSystem();
			logger.info("ValidateSourceForRefundPayment :: messageSourceSystem : "
					+ messageSourceSystem);
			
			// Calling equalsIgnoreCase on the literal makes a null source system go to OTHER
			// instead of throwing.
			if ("PURETV".equalsIgnoreCase(
					messageSourceSystem)) {
				super.setReturnCode("PURETV");
			} else {
				super.setReturnCode("OTHER");
			}

			logger.info("ValidateSourceForRefundPayment(-)");
		} else {
			String errorMsg = "Exception caught in ValidateSourceForRefundPayment.evaluate() "
				+ "Not a valid MessageSourceSystem";
		
			throw new ControlledActivityException(errorMsg);
	}
	}

}
