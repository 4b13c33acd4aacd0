/*
 * Decides whether a payment already has a usable name and mailing address, and when it does not,
 * fills the parameters for an account lookup sub-process. The complete payment is loaded by the
 * master request id. For customer type CON a first or last name is needed, and for any other type
 * a business name, with a lone "." treated as absent. YES means a name and a qualifying address
 * were both found; NO sets the lookup parameters and ProcessName.
 */
package com.minozo.epwf.workflow.activities.evaluators;

import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.PaymentAddress;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledEvaluationActivityImpl;

import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IsPaymentAddresRecFound extends ControlledEvaluationActivityImpl
{

	private static final long serialVersionUID = 1L;

	private static Log logger = LogFactory.getLog(IsPaymentAddresRecFound.class);


	public void evaluate() throws ControlledActivityException
	{
		Payment payment = null;
		PaymentDao paymentDao = null;
		boolean isfirstNmLastNmOrBusinessNmPresent = false;
		boolean isPaymentAddresInfoFound = false;

		try
		{
			paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			payment = paymentDao.getCompletePayment(Long.parseLong((getMasterRequestId())));
			Set<PaymentAddress> paymentAddressesSet = payment.getPaymentAddresses();

			if(EPWFReferenceDataConstants.CUSTOMER_TYPE.CON.toString().equalsIgnoreCase(payment.getCustomerTypeCd()))
			{
				// Either name is enough: a first name of "." with a last name of "Smith" passes,
				// while both "." or both empty fail.
				if((!MiscUtils.isStringNullOrEmpty(payment.getFirstNm()) && !".".equals(payment.getFirstNm())) ||
						(!MiscUtils.isStringNullOrEmpty(payment.getLastNm()) && !".".equals(payment.getLastNm())))
				{
					isfirstNmLastNmOrBusinessNmPresent = true;
				}
			}
			else if(!MiscUtils.isStringNullOrEmpty(payment.getBusinessNm()) && !".".equals(payment.getBusinessNm()))
			{
				isfirstNmLastNmOrBusinessNmPresent = true;
			}

			logger.info("isfirstNmLastNmOrBusinessNmPresent: " + isfirstNmLastNmOrBusinessNmPresent);

			// With no name present the addresses are never examined, so the result is NO even if
			// an address is complete.
			if(isfirstNmLastNmOrBusinessNmPresent && (paymentAddressesSet != null && paymentAddressesSet.size() > 0))
			{
				for (PaymentAddress paymentAddressRec : paymentAddressesSet)
				{
					// Only null is tested, so empty strings count as present; one qualifying
					// address among several is enough, and the loop logs once per qualifying
					// address.
					if(paymentAddressRec.getAddress() != null
							&& paymentAddressRec.getAddress().getPrimaryDeliveryAdrs() != null
							&& paymentAddressRec.getAddress().getCityNm() != null
							&& paymentAddressRec.getAddress().getStateCd() != null
							&& paymentAddressRec.getAddress().getPostalCd() != null)
					{
						isPaymentAddresInfoFound = true;
						logger.info("Payment Address information found in DB for paymentId:" + payment.getPaymentId());
					}
				}
			}

			logger.info("isPaymentAddresInfoFound: " + isPaymentAddresInfoFound);

			if (isPaymentAddresInfoFound)
			{
				super.setReturnCode("YES");
			}
			else
			{
				super.setParameterValue("CRISAccountLookUpProcess_AccountLookUpId", payment.getPaymentId().toString());
				super.setParameterValue("CRISAccountLookUpProcess_BTN_CC", payment.getBillingApplicationAccntId());
				super.setParameterValue("CRISAccountLookUpProcess_BillingApplicationId", payment.getBillingApplicationCd());
				super.setParameterValue("CRISAccountLookUpProcess_InputChannelCode", payment.getInputChannelCd());
				super.setParameterValue("CRISAccountLookUpProcess_MsgSrcSystem", payment.getSourceApplicationCd());

				// The order number parameter is written only when the payment has one; otherwise
				// it is left as it was.
				if(payment.getOrderNo() != null)
					super.setParameterValue("CRISAccountLookUpProcess_ServiceOrderNo", payment.getOrderNo());

				// ProcessName selects the sub-process the NO branch leads into;
				// IsPostingAllocationRequired also builds a parameter name from this value.
				super.setParameterValue("ProcessName", "CRISAccountLookUpProcess");

				super.setReturnCode("NO");
			}

		}
		catch (Exception e)
		{
			logger.error("Caught exception in IsPaymentAddresRecFound evaluator", e);
			throw new ControlledActivityException("Caught exception in IsPaymentAddresRecFound evaluator" , e);
		}
	}

}
