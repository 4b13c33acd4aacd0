/*
 * Loads the payment named by the master request id and publishes its billing, channel, source and
 * order fields as process variables. Each key is the fixed prefix TreatmentSubProcess plus an
 * underscore and a field name, and ProcessName is set to that same prefix. Lookups go through the
 * PaymentDao from ServiceLocator, and failures surface as ControlledActivityException.
 */
package com.minozo.epwf.workflow.activities.general;

import com.minozo.epwf.model.Payment;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/*this activity is used in TreatmentSubProcess to initialize variables required for ADR call.*/
public class InitializeTreatmentProcessADRCallData extends ControlledActivityImpl {

	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(InitializeTreatmentProcessADRCallData.class);

	public void execute() throws ControlledActivityException
	{
		logger.info("InitializeTreatmentProcessADRCallData(+)");

		String paymentId = this.getMasterRequestId();

		logger.info("MasterRequest / Payment id = " + paymentId);

		PaymentDao paymentDAO = null;
		Payment payment = null;
		// This one local both sets ProcessName and prefixes every key; for example, the account
		// lookup id lands under TreatmentSubProcess_AccountLookUpId, and the order number key ends
		// in _ServiceOrderNo.
		String ProcessName = "TreatmentSubProcess";
		try
		{
			ServiceLocator serviceLocator = ServiceLocator.getInstance();
			if (serviceLocator != null)
			{
				paymentDAO = (PaymentDao)serviceLocator.getEJB("com.minozo.epwf.services.dao.PaymentDao");
				if (paymentDAO != null)
				{
					// Long.parseLong throws on a null or non-numeric master request id; the
					// generic catch turns that into a ControlledActivityException with code -1.
					payment = paymentDAO.findEntityById(Long.parseLong(paymentId));
					// A missing locator, DAO or payment leaves every variable unset without
					// raising an error.
					if (payment != null)
					{	
						
						super.setParameterValue("ProcessName", ProcessName);
						super.setParameterValue(ProcessName+"_AccountLookUpId", paymentId);
						// String concatenation stores a null field as the literal text "null".
						super.setParameterValue(ProcessName+"_BTN_CC", payment.getBillingApplicationAccntId() + "");
						super.setParameterValue(ProcessName+"_BillingApplicationId", payment.getBillingApplicationCd() + "");
						super.setParameterValue(ProcessName+"_InputChannelCode", payment.getInputChannelCd() + "");
						super.setParameterValue(ProcessName+"_MsgSrcSystem", payment.getSourceApplicationCd() + "");
						super.setParameterValue(ProcessName+"_ServiceOrderNo", payment.getOrderNo() + "");
					}

				}

			}
		}
		catch(com.minozo.mdw.workflow.activity.ControlledActivityException e)
		{
			throw new ControlledActivityException(-1, "ControlledActivityException Exception While setting process variables in " +
				"InitializeTreatmentProcessADRCallData ", e);
		}
		catch(Exception e)
		{
			throw new ControlledActivityException(-1, "Exception Exception While setting process variables in InitializeTreatmentProcessADRCallData", e );
		}

		logger.info("InitializeTreatmentProcessADRCallData(-)");

	}

}
