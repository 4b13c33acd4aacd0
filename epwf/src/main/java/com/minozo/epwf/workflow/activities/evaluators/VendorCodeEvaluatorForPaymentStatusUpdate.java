/*
 * Loads the payment named by the workflow's master request id and reduces its vendor code to two
 * branches. A code equal to "SPEEDPAY" in any letter case is returned as stored, so a stored
 * "SpeedPay" yields "SpeedPay" and not upper case. Every other code, including null, yields OTHER.
 * Failures inside the try are logged and rethrown as ControlledActivityException carrying the
 * cause's message.
 */
package com.minozo.epwf.workflow.activities.evaluators;

import com.minozo.epwf.model.Payment;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledEvaluationActivityImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VendorCodeEvaluatorForPaymentStatusUpdate extends ControlledEvaluationActivityImpl {
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory
			.getLog(VendorCodeEvaluatorForPaymentStatusUpdate.class);

	/**
	 * Sets the return code to SPEEDPAY for SpeedPay payments, OTHER otherwise.
	 * @throws ControlledActivityException
	 */
	public void evaluate() throws ControlledActivityException {
		logger.info("VendorCodeEvaluatorForPaymentStatusUpdate(+)");
		
		String masterReqId = getMasterRequestId();
		// Parsing happens outside the try, so a non-numeric id escapes as NumberFormatException.
		Long paymentId = Long.valueOf(masterReqId);
		Payment payment = null;
		PaymentDao paymentDao = null;
		logger.info("PaymentId="+paymentId);
		try {
			paymentDao = (PaymentDao) ServiceLocator.getInstance()
					.getEJB("com.minozo.epwf.services.dao.PaymentDao");		
			
			payment = paymentDao.findEntityById(paymentId);
			// Because the literal comes first, a null vendor code takes the OTHER branch instead
			// of throwing.
			if("SPEEDPAY".equalsIgnoreCase(payment.getVendorCd())){
				super.setReturnCode(payment.getVendorCd());			
				logger.info("ReturnCode set to:"+payment.getVendorCd());
			}
			else{
				super.setReturnCode("OTHER");
				logger.info("ReturnCode set to:OTHER");
			}
	
		} catch (ServiceLocatorException cause) {
			logger.fatal(cause.getMessage(),	cause);
			throw new ControlledActivityException(cause.getMessage());

		} catch (EPWFDAOException cause) {
			logger.fatal(cause.getMessage(),	cause);
			throw new ControlledActivityException(cause.getMessage());

		} catch (Exception cause) {
			
			logger.fatal(cause.getMessage(),	cause);
			throw new ControlledActivityException(cause.getMessage());
		}

		logger.info("VendorCodeEvaluatorForPaymentStatusUpdate(-)");
	}

}
