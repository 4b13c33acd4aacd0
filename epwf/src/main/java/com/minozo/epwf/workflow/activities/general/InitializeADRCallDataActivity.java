/*
 * Reads the payment whose id is this activity's master request id. It copies the payment's billing
 * account, billing application, input channel, source application and order number into process
 * variables prefixed InitiatePaymentSessionService_, and also sets ProcessName and the lookup id.
 * The payment is fetched through the PaymentDao from ServiceLocator, and any failure is rethrown
 * as a ControlledActivityException.
 */
package com.minozo.epwf.workflow.activities.general;

import com.minozo.epwf.model.Payment;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/*
Initializes the variables for ADR call*/
public class InitializeADRCallDataActivity extends ControlledActivityImpl {

	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(InitializeADRCallDataActivity.class);

	public void execute() throws ControlledActivityException
	{
		logger.info("InitializeADRCallData(+)");

		// The master request id is used as the payment id; a null or non-numeric value makes
		// Long.parseLong below throw, and the generic catch wraps that.
		String paymentId = this.getMasterRequestId();

		logger.info("MasterRequest / Payment id = " + paymentId);

		PaymentDao paymentDAO = null;
		Payment payment = null;
		try
		{
			ServiceLocator serviceLocator = ServiceLocator.getInstance();
			if (serviceLocator != null)
			{
				paymentDAO = (PaymentDao)serviceLocator.getEJB("com.minozo.epwf.services.dao.PaymentDao");
				if (paymentDAO != null)
				{
					payment = paymentDAO.findEntityById(Long.parseLong(paymentId));
					// If the locator, the DAO or the payment is null, no variable is set and
					// execute still returns normally.
					if (payment != null)
					{	
						super.setParameterValue("ProcessName", "InitiatePaymentSessionService");
						super.setParameterValue("InitiatePaymentSessionService_AccountLookUpId", paymentId);
						// Appending "" turns each value into a String; a null object result is
						// stored as the text "null", not as null.
						super.setParameterValue("InitiatePaymentSessionService_BTN_CC", payment.getBillingApplicationAccntId() + "");
						super.setParameterValue("InitiatePaymentSessionService_BillingApplicationId", payment.getBillingApplicationCd() + "");
						super.setParameterValue("InitiatePaymentSessionService_InputChannelCode", payment.getInputChannelCd() + "");
						super.setParameterValue("InitiatePaymentSessionService_MsgSrcSystem", payment.getSourceApplicationCd() + "");
						super.setParameterValue("InitiatePaymentSessionService_ServiceOrderNumber", payment.getOrderNo() + "");
					}

				}

			}
		}
		catch(com.minozo.mdw.workflow.activity.ControlledActivityException e)
		{
			// This catch must come before the Exception catch, because Java rejects a subclass
			// catch placed after its superclass; both catches wrap with code -1 and keep the
			// cause.
			throw new ControlledActivityException(-1, "ControlledActivityException Exception While setting process variables in " +
				"InitializeADRCallData ", e);
		}
		catch(Exception e)
		{
			throw new ControlledActivityException(-1, "Exception Exception While setting process variables in InitializeADRCallData", e );
		}

		logger.info("InitializeADRCallData(-)");

	}

}
