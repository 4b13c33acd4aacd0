/*
 * Loads the payment whose id is the workflow's master request id and turns its stored status code
 * into a return code for the authorization step. The id is parsed as a Long, and the PaymentDao is
 * looked up through ServiceLocator by its interface name. The status returned by findEntityById is
 * then compared case-insensitively with constant names. Failures along that path, such as a bad
 * id, a lookup error, or a null payment or status, end as a ControlledActivityException with the
 * original message.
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
 * Class PaymentStatusEvaluatorForAuthorizePayment evaluates the status of a
 * payment request in the master process and sets return code accordingly
 * 
 */
public class PaymentStatusEvaluatorForAuthorizePayment extends
		ControlledEvaluationActivityImpl
{
	private static final long serialVersionUID = 1L;

	private static Log logger = LogFactory
			.getLog(PaymentStatusEvaluatorForAuthorizePayment.class);

	/**
	 * Approved and Assumed_Approval set the return code "Approved"; the
	 * session completed, initiated and error statuses get their own return
	 * codes. Any other status leaves the return code null.
	 */
	@Override
	public void evaluate() throws ControlledActivityException
	{
		logger.info("PaymentStatusEvaluatorForAuthorizePayment(+)");
		String returnCode = null;
		String paymentReqId = getMasterRequestId();
		Long paymentId;
		PaymentDao paymentDao = null;
		Payment payment = null;
		try
		{
			// For example "1234" parses to 1234, while a null or non-numeric master request id
			// throws NumberFormatException, which the last catch clause wraps.
			paymentId = Long.valueOf(paymentReqId);
			logger.info("PaymentId=" + paymentId);
			paymentDao = (PaymentDao) ServiceLocator.getInstance()
					.getEJB("com.minozo.epwf.services.dao.PaymentDao");
			payment = paymentDao.findEntityById(paymentId);
			String paymentStatus = payment.getPaymentStatusCd();
			
			// name() is used, so the status is matched against the declared constant identifiers
			// whatever toString() returns.
			if (paymentStatus
					.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Approved
							.name())
					|| paymentStatus
							.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Assumed_Approval
									.name()))
			{
				returnCode = "Approved";
			}else if (paymentStatus
					.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Session_Completed
							.name()))
			{
				returnCode = "Session_Completed";
			} else if (paymentStatus
					.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Session_Initiated
							.name()))
			{
				// The codes set here do not all follow the status spelling: Session_Initiated
				// gives "SessionInitiated" and Session_Error gives "SessionError", while
				// Session_Completed keeps its underscore. Workflow transitions must use these
				// exact strings.
				returnCode = "SessionInitiated";
			} else if (paymentStatus
					.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Session_Error
							.name()))
			{
				returnCode = "SessionError";
			} 

			logger.info("Return code set to :" + returnCode);
			// Reached only when no exception was thrown, so a failed run sets no return code.
			super.setReturnCode(returnCode);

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
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage());
		}

		logger.info("PaymentStatusEvaluatorForAuthorizePayment(-)");
	}
}
