/*
 * Reads the payment for the workflow's master request id and reduces its status to a return code
 * for the payment processing subprocess. It also publishes payment values as process parameters.
 * The status and the raw id are stored whatever the status, and then the return code is set. Only
 * for "Approved" are the account, billing, channel, source and order fields copied into subprocess
 * parameters. Any failure inside the try block is logged and rethrown as a
 * ControlledActivityException.
 */
package com.minozo.epwf.workflow.activities.evaluators;

import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledEvaluationActivityImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Class PaymentStatusEvaluatorForPaymentProcessing evaluates the status of a
 * payment request in the payment processing subprocess and sets return code
 * accordingly
 * 
 */
public class PaymentStatusEvaluatorForPaymentProcessing extends
		ControlledEvaluationActivityImpl
{
	private static final long serialVersionUID = 1L;

	private static Log logger = LogFactory
			.getLog(PaymentStatusEvaluatorForPaymentProcessing.class);

	/**
	 * Approved and Assumed_Approval set the return code "Approved" and fill the
	 * subprocess parameters from the payment; Capture_Ready and
	 * Settlement_Completed get their own return codes, any other status sets
	 * "OTHER".
	 */
	@Override
	public void evaluate() throws ControlledActivityException
	{
		logger.info("PaymentStatusEvaluatorForPaymentProcessing(+)");
		String paymentReqId = getMasterRequestId();
		Long paymentId;
		String returnCode = null;
		// Parsed before the try block, so a bad master request id escapes as NumberFormatException
		// rather than ControlledActivityException.
		paymentId = Long.valueOf(paymentReqId);

		logger.info("PaymentId=" + paymentId);

		PaymentDao paymentDao = null;
		Payment payment = null;
		try
		{
			paymentDao = (PaymentDao) ServiceLocator.getInstance()
					.getEJB("com.minozo.epwf.services.dao.PaymentDao");
			payment = paymentDao.findEntityById(paymentId);
			String paymentStatus = payment.getPaymentStatusCd();
			if (paymentStatus
					.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Approved
							.name())
					|| paymentStatus
							.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Assumed_Approval
									.name()))
			{
				returnCode = "Approved";
			}
			else if (paymentStatus
					.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Ready
							.name()))
			{
				returnCode = "Capture_Ready";
			}
			else if (paymentStatus
					.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Settlement_Completed
							.name()))
			{
				returnCode = "Settlement_Completed";
			}
			else
			{
				returnCode = "OTHER";
			}
			// These two parameters are set before the return code and whatever the status; a run
			// that fails earlier sets neither.
			super.setParameterValue("PaymentStatusForPostingNotesAndNotifications", paymentStatus);
			// This keeps the id exactly as received, while the lookup id below is rebuilt from the
			// parsed Long: a master request id of "001234" gives "001234" here but "1234" there.
			super.setParameterValue("PaymentProcessingSubProcess_PaymentId", paymentReqId);
			
			super.setReturnCode(returnCode);
			// The "Approved" code comes from either Approved or Assumed_Approval, so both statuses
			// copy the payment's fields.
			if ("Approved".equalsIgnoreCase(returnCode) && payment != null)
			{
				super.setParameterValue("ProcessName", "PaymentProcessingSubProcess");
				if(!MiscUtils.isStringNullOrEmpty(String.valueOf(paymentId)))
				{
					super.setParameterValue("PaymentProcessingSubProcess_AccountLookUpId", String.valueOf(paymentId));
				}
				// Each payment field is copied only when MiscUtils.isStringNullOrEmpty returns
				// false for it, so a field it rejects leaves that parameter untouched rather than
				// overwriting it.
				if(!MiscUtils.isStringNullOrEmpty(payment.getBillingApplicationAccntId()))
				{
					super.setParameterValue("PaymentProcessingSubProcess_BTN_CC", payment.getBillingApplicationAccntId());
				}
				if(!MiscUtils.isStringNullOrEmpty(payment.getBillingApplicationCd()))
				{
					super.setParameterValue("PaymentProcessingSubProcess_BillingApplicationId", payment.getBillingApplicationCd());
				}
				if(!MiscUtils.isStringNullOrEmpty(payment.getInputChannelCd()))
				{
					super.setParameterValue("PaymentProcessingSubProcess_InputChannelCode", payment.getInputChannelCd());
				}
				if(!MiscUtils.isStringNullOrEmpty(payment.getSourceApplicationCd()))
				{
					super.setParameterValue("PaymentProcessingSubProcess_MsgSrcSystem", payment.getSourceApplicationCd());
				}
				if(!MiscUtils.isStringNullOrEmpty(payment.getOrderNo()))
				{
					super.setParameterValue("PaymentProcessingSubProcess_ServiceOrderNo", payment.getOrderNo());
				}
			}

		}
		catch (ServiceLocatorException e)
		{
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage());
		}
		catch (EPWFDAOException e)
		{
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage());
		}
		catch (Exception e)
		{
			// The generic clause also catches the NullPointerException raised when the payment or
			// its status code is null.
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage());
		}

		logger.info("PaymentStatusEvaluatorForPaymentProcessing(-)");
	}
}
