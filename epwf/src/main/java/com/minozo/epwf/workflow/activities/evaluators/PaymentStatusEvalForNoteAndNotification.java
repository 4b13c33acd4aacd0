/*
 * Maps a payment's status, transaction type and payment schedule, read as string parameters of the
 * running workflow activity, to a return code that picks the next branch of the notes and
 * notifications flow. evaluate() branches first on the transaction type, then, for payments only,
 * on the schedule code. Last, it compares the status case-insensitively with the toString() form
 * of the PAYMENT_STATUS constants. Several statuses fold into one code, and an unmatched status
 * either throws or, for refunds, yields "OTHER". Any exception raised inside is logged and
 * rethrown as a ControlledActivityException carrying its message.
 */
package com.minozo.epwf.workflow.activities.evaluators;

import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledEvaluationActivityImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PaymentStatusEvalForNoteAndNotification extends
		ControlledEvaluationActivityImpl
{
	private static final long serialVersionUID = 1L;

	private static Log logger = LogFactory
			.getLog(PaymentMethodEvaluator.class);

	/**
	 * All three parameters are read before any test. A transaction type other than Payment,
	 * Refund, Chargeback or ChargebackReversal matches no branch, and so does a Payment schedule
	 * other than OneTime, Scheduled or Recurring. In that case the method returns without setting
	 * a return code.
	 */
	@Override
	public void evaluate() throws ControlledActivityException
	{
		logger.info("PaymentStatusEvalForNoteAndNotification(+)");
		String paymentStatus = null;
		try
		{
			// Each value is cast to String; a value of another type raises ClassCastException,
			// which the catch block wraps like any other failure.
			paymentStatus = (String) super
					.getParameterValue("NotesAndNotifications_PaymentStatus");
			String transactionType = (String) super
					.getParameterValue("NotesAndNotifications_TransactionType");
			String PaymentScheduleCd = (String) super
					.getParameterValue("NotesAndNotifications_PaymentScheduleCd");
			// equalsIgnoreCase is called on the parameter, not the constant, so a null transaction
			// type, schedule code or status throws NullPointerException and ends in the catch
			// block instead of falling through.
			if (transactionType
					.equalsIgnoreCase(EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Payment
							.toString()))
			{
				// OneTime and Scheduled accept the same statuses, except that only Scheduled also
				// accepts Capture_Ready; Recurring accepts a smaller set.
				if (PaymentScheduleCd
						.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.OneTime
								.toString()))
				{
					// Approved and Assumed_Approval share one code; letter case is ignored, so a
					// status in lower case still matches the constant's string form.
					if (paymentStatus
							.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Approved
									.toString())
							|| paymentStatus
									.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Assumed_Approval
											.toString()))
					{
						setReturnCode("Approved");
					}
					else if (paymentStatus
							.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Canceled
									.toString())
							|| paymentStatus
									.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Void_Error
											.toString()))
					{
						// Reached for both Canceled and Void_Error, so later steps cannot tell the
						// two apart from the return code alone.
						setReturnCode("Canceled");
					}
					else if (paymentStatus
							.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Denied
									.toString()))
					{
						setReturnCode("Denied");
					}
					else if (paymentStatus
							.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Session_Canceled
									.toString())
							|| paymentStatus
									.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Session_Expired
											.toString())
							|| paymentStatus
									.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Session_Error
											.toString()))
					{
						// Session_Canceled, Session_Expired and Session_Error all yield this one
						// code.
						setReturnCode("Session_Error");
					}
					else if (paymentStatus
							.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Settlement_Error
									.toString()))
					{
						setReturnCode("Settlement_Error");
					}
					else if (paymentStatus
							.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Error
									.toString()))
					{
						setReturnCode("Capture_Error");
					}
					else if (paymentStatus
							.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Completed
									.toString()))
					{
						setReturnCode("Capture_Completed");
					}
					else
					{
						// A OneTime payment with any other status, Capture_Ready included, lands
						// here; the catch block below logs this exception and wraps its message in
						// a new one.
						throw new ControlledActivityException(
								"Exception occurred during PaymentStatusEvaluationForNoteAndNotification subprocess");
					}
				}
				else if (PaymentScheduleCd
						.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.Scheduled
								.toString()))
				{
					if (paymentStatus
							.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Approved
									.toString())
							|| paymentStatus
									.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Assumed_Approval
											.toString()))
					{
						setReturnCode("Approved");
					}
					else if (paymentStatus
							.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Canceled
									.toString())
							|| paymentStatus
									.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Void_Error
											.toString()))
					{
						setReturnCode("Canceled");
					}
					else if (paymentStatus
							.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Denied
									.toString()))
					{
						setReturnCode("Denied");
					}
					else if (paymentStatus
							.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Session_Canceled
									.toString())
							|| paymentStatus
									.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Session_Expired
											.toString())
							|| paymentStatus
									.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Session_Error
											.toString()))
					{
						setReturnCode("Session_Error");
					}
					else if (paymentStatus
							.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Settlement_Error
									.toString()))
					{
						setReturnCode("Settlement_Error");
					}
					else if (paymentStatus
							.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Error
									.toString()))
					{
						setReturnCode("Capture_Error");
					}
					else if (paymentStatus
							.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Completed
									.toString()))
					{
						setReturnCode("Capture_Completed");
					}
					else if (paymentStatus
							.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Ready
									.toString()))
					{
						setReturnCode("Capture_Ready");
					}
					else
					{
						throw new ControlledActivityException(
								"Exception occurred during PaymentStatusEvaluationForNoteAndNotification subprocess ");
					}
				}
				else if (PaymentScheduleCd
						.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.Recurring
								.toString()))
				{
					// Recurring payments have no case for Approved, Assumed_Approval, Denied or
					// Void_Error, so those statuses reach the throw at the end of this branch.
					if (paymentStatus
							.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Session_Canceled
									.toString())
							|| paymentStatus
									.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Session_Expired
											.toString())
							|| paymentStatus
									.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Session_Error
											.toString()))
					{
						setReturnCode("Session_Error");
					}
					else if (paymentStatus
							.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Settlement_Error
									.toString()))
					{
						setReturnCode("Settlement_Error");
					}
					else if (paymentStatus
							.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Error
									.toString()))
					{
						setReturnCode("Capture_Error");
					}
					else if (paymentStatus
							.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Completed
									.toString()))
					{
						setReturnCode("Capture_Completed");
					}
					else if (paymentStatus
							.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Canceled
									.toString()))
					{
						setReturnCode("Canceled");
					}
					else
					{
						throw new ControlledActivityException(
								"Exception occurred during PaymentStatusEvaluationForNoteAndNotification subprocess");
					}
				}

			}
			else if (transactionType
					.equalsIgnoreCase(EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Refund
							.toString()))
			{
				if (paymentStatus
						.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Approved
								.toString())
						|| paymentStatus
								.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Assumed_Approval
										.toString()))
				{
					setReturnCode("Approved");
				}
				else if (paymentStatus
						.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Canceled
								.toString()))
				{
					setReturnCode("Canceled");
				}
				else if (paymentStatus
						.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Settlement_Completed
								.toString()))
				{
					setReturnCode("Settlement_Completed");
				}
				else
				{
					// Refunds differ from the other branches: a non-null status outside Approved,
					// Assumed_Approval, Canceled and Settlement_Completed yields "OTHER" instead
					// of an exception.
					setReturnCode("OTHER");
				}
			}
			else if (transactionType
					.equalsIgnoreCase(EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Chargeback
							.toString())
					|| transactionType
							.equalsIgnoreCase(EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.ChargebackReversal
									.toString()))
			{
				// Chargeback and ChargebackReversal accept only Settlement_Completed; every other
				// non-null status throws.
				if (paymentStatus
						.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Settlement_Completed
								.toString()))
				{
					setReturnCode("Settlement_Completed");
				}
				else
				{
					throw new ControlledActivityException(
							"Exception occurred during PaymentStatusEvaluationForNoteAndNotification subprocess");
				}
			}
		}
		catch (Exception e)
		{
			// The stack trace goes to the log, but the rethrown exception gets only the message,
			// which can be null, for example for a NullPointerException from a missing parameter.
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage());
		}

	}
}
