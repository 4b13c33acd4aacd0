package com.minozo.epwf.workflow.activities.evaluators.postingAllocation;

import com.minozo.epwf.model.Payment;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledEvaluationActivityImpl;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This java class used if Failed payment limit reached.
 * Counts the failed payments for the payment's billing application account. When the count reaches the failed payment limit, returns YES so the notification goes to the DOC sub process.
 * The limit is read from the properties using PropertyManagerImpl.
 */
public class IsDocsNotificationReqd extends ControlledEvaluationActivityImpl
{


	private static final long serialVersionUID = 1L;

	private static Log logger = LogFactory.getLog(IsDocsNotificationReqd.class);

	/**
	 * Fails the activity with ControlledActivityException on lookup, DAO or any other error inside
	 * the try.
	 */
	public void evaluate() throws ControlledActivityException
	{
		logger.info("IsDocsNotificationReqd(+)");

		// Getting the master request id of the payment
		String masterReqId = getMasterRequestId();
		// The master request id must be numeric. This parse runs before the try, so a bad id
		// escapes as NumberFormatException, not ControlledActivityException.
		Long paymentId = Long.valueOf(masterReqId);
		String returnCode = "NO";
		logger.info("PaymentId of IsDocsNotificationReqd=" + paymentId);
		PropertyManager propertyManager = PropertyManagerImpl.getInstance();

		PaymentDao paymentDao = null;
		Payment payment = null;
		try
		{
			Long stageVendorTransId = getProcessInstanceOwnerId();// Stage Vendor
			logger.info("stageVendorTransId of IsDocsNotificationReqd=" + stageVendorTransId);
			/**
			 * Failed payment limit is reached when the number of failed payments is equal to or greater than PrisManage.ThresholdFailedPayment
			 */
			int failedPaymentLmt = Integer.parseInt(propertyManager.getStringProperty("EPWF.PRISMANAGE", "PrisManage.ThresholdFailedPayment"));
			logger.info("failedPaymentLmt in  IsDocsNotificationReqd=" + failedPaymentLmt);
			paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			// Getting Payment from paymentID
			payment = paymentDao.findEntityById(paymentId);
			// Getting list Failed Payment By BTN
			List<Payment> pay = paymentDao.getFailedPaymentsByBTN(payment.getBillingApplicationAccntId());
			// Example: with a limit of 3, exactly 3 failed payments already gives YES. A limit of
			// 0 or less always gives YES.
			if(pay.size() >= failedPaymentLmt)
			{
				// These parameters are set only on the YES path, for the notification sub process.
				super.setParameterValue("Called_By", "PMT");
				super.setParameterValue("StageVendorTransId", stageVendorTransId);
				returnCode = "YES";
			}
			else
			{
				returnCode = "NO";
			}
			super.setReturnCode(returnCode);
		}
		catch(ServiceLocatorException e)
		{
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage());
		}
		catch(EPWFDAOException e)
		{
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage());
		}
		catch(Exception e)
		{
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage());
		}
		logger.info("IsDocsNotificationReqd(-)");
	}
}
