/*
 * Reads the payment named by the workflow's master request id through the PaymentDao found via
 * ServiceLocator, and reduces its status code to one of three return codes for the orphan session
 * flow. The status is compared case-insensitively with the constant names. Lookup, DAO and other
 * failures inside the try block are logged and rethrown as ControlledActivityException.
 */
package com.minozo.epwf.workflow.activities.evaluators;

import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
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
 * Class PaymentStatusEvaluatorForOrphanSession evaluates the status of a
 * payment request in the orphan process and sets return code accordingly.
 * 
 */
public class PaymentStatusEvaluatorForOrphanSession extends
		ControlledEvaluationActivityImpl
{
	private static final long serialVersionUID = 1L;

	private static Log logger = LogFactory
			.getLog(PaymentStatusEvaluatorForOrphanSession.class);

	/**
	 * Approved and Assumed_Approval set the return code
	 * "Approved/AssumedApproval", Session_InProgress sets "SessionInProgress"
	 * and any other status sets "OTHER".
	 */
	@Override
	public void evaluate() throws ControlledActivityException
	{
		logger.info("PaymentStatusEvaluatorForOrphanSession(+)");
		String paymentReqId = getMasterRequestId();
		Long paymentId;
		String returnCode = null;
		String inputStatus = null;
		// This parse sits outside the try block, so a non-numeric id throws NumberFormatException
		// unwrapped, unlike the failures handled below.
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
			// The raw status is logged before matching, which shows the exact stored value when a
			// payment falls into "OTHER".
			logger.info("paymentStatus=" + paymentStatus);

			if (paymentStatus
					.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Approved
							.name())
					|| paymentStatus
							.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Assumed_Approval
									.name()))
			{
				returnCode = "Approved/AssumedApproval";
			}
			else if (paymentStatus
					.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Session_InProgress
							.name()))
			{
				returnCode = "SessionInProgress";
			}

			else
			{
				// Any non-null status not matched above, an empty one included, takes this path; a
				// null status instead throws NullPointerException and ends in the catch blocks.
				returnCode = "OTHER";
			}

			super.setReturnCode(returnCode);

		}
		catch (ServiceLocatorException e)
		{
			// All three catch clauses log the stack trace and pass on only the message.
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
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage());
		}

		logger.info("PaymentStatusEvaluatorForOrphanSession(-)");
	}
}
