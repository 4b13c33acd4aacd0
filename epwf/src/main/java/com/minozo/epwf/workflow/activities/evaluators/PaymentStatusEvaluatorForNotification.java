/*
 * Sets the return code "Capture_Completed" when the notification subprocess's payment status
 * parameter matches that constant ignoring case, and "OTHER" for any other non-null status.
 */
package com.minozo.epwf.workflow.activities.evaluators;

import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledEvaluationActivityImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PaymentStatusEvaluatorForNotification extends
		ControlledEvaluationActivityImpl
{
	private static final long serialVersionUID = 1L;

	private static Log logger = LogFactory
			.getLog(PaymentStatusEvaluatorForNotification.class);

	@Override
	public void evaluate() throws ControlledActivityException
	{

		logger.info("PaymentStatusEvaluatorForNotificationSubProcess(+)");

		String paymentReqId = getMasterRequestId();
		Long paymentId;

		// Parsed outside the try block, so a null or non-numeric master request id escapes as an
		// unwrapped NumberFormatException; the parsed id is only logged.
		paymentId = Long.valueOf(paymentReqId);
		logger.info("PaymentId=" + paymentId);

		try
		{
			String paymentStatus = (String) super
					.getParameterValue("NotificationSubProcess_PaymentStatus");
			if (paymentStatus
					.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Completed
							.toString()))
			{
				setReturnCode("Capture_Completed");
				logger.info("ReturnCode set to: Capture_Completed");
			} else 
			{
				setReturnCode("OTHER");
				logger.info("ReturnCode set to: OTHER");
			}

		} catch (Exception e)
		{
			logger.error(e.getMessage());
			// A ControlledActivityException is rethrown as is; any other exception, such as the
			// NullPointerException from a missing status parameter, is wrapped with itself as the
			// cause.
			if (e instanceof ControlledActivityException)
			{
				throw (ControlledActivityException) e;
			}
			else
			{
				throw new ControlledActivityException(e.getMessage(), e);
			}
		}

		logger.info("PaymentStatusEvaluatorForNotificationSubProcess(-)");
	}

}
