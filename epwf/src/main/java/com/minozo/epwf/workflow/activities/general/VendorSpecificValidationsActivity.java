/*
 * Workflow activity that loads the payment whose id is the process master request id, reads its
 * vendor code and checks it against the HCDE vendor before setting the CONTINUE return code. Any
 * exception is printed and swallowed, so execute then returns normally with no return code set.
 */
package com.minozo.epwf.workflow.activities.general;

import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.xmlSchema.SubmitPaymentSubServiceDataDocument;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

public class VendorSpecificValidationsActivity extends ControlledActivityImpl
{

	private static final long serialVersionUID = 1L;

	@Override
	public void execute() throws ControlledActivityException
	{
		
		Payment payment = null;
		String vendorCd=null;
		PaymentDao paymentDao = null;
		
		//Document of SubmitPaymentSubServiceData
		SubmitPaymentSubServiceDataDocument document= SubmitPaymentSubServiceDataDocument.Factory.newInstance();
		SubmitPaymentSubServiceDataDocument.SubmitPaymentSubServiceData submitPaymentSubServiceData = SubmitPaymentSubServiceDataDocument.SubmitPaymentSubServiceData.Factory.newInstance();
		
		
		try
		{
			paymentDao =(PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			String paymentId = this.getMasterRequestId();
			// The master request id must be a numeric string; otherwise Long.parseLong throws
			// NumberFormatException, which ends in the catch below.
			payment = paymentDao.findEntityById(Long.parseLong(paymentId));
			vendorCd = payment.getVendorCd();
			// Calling equalsIgnoreCase on the constant's name keeps a null vendor code from
			// throwing, and the match ignores case.
			if(EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.HCDE.name().equalsIgnoreCase(vendorCd)){
				
			}
			
			super.setReturnCode("CONTINUE");
		
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			
			
		}
		
		
	}
	
}
