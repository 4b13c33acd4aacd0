/*
 * Sets return code Approved when the payment named by the master request id has the status code
 * Approved, compared ignoring case, and OTHER for any other status. The payment is loaded through
 * PaymentDao, which is looked up from ServiceLocator. Failures are logged and rethrown as
 * ControlledActivityException.
 */
package com.minozo.epwf.workflow.activities.evaluators.authorizePayment;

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

public class PaymentStatusEvaluator extends ControlledEvaluationActivityImpl {
	
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(PaymentStatusEvaluator.class);
	
	public void evaluate() throws ControlledActivityException {
		logger.info("PaymentStatusEvaluator(+)");
		String masterReqId = this.getMasterRequestId();
		// This parse runs before the try, so a non-numeric master request id escapes as
		// NumberFormatException.
		Long paymentId = Long.valueOf(masterReqId);
		String returnCode = null;
		logger.info("PaymentId="+paymentId);
		PaymentDao paymentDao = null;
		Payment payment = null;
		try{	
			paymentDao = (PaymentDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			payment = paymentDao.findEntityById(paymentId);
			String paymentStatus = payment.getPaymentStatusCd();
			// name() yields the constant's identifier, Approved, so APPROVED or approved also
			// match. A null status throws here and is wrapped by the generic catch, leaving no
			// return code set.
			if(paymentStatus.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Approved.name())){
				returnCode = "Approved";
			}else {
				returnCode = "OTHER";
			}
			super.setReturnCode(returnCode);
		}catch(ServiceLocatorException e){
			logger.fatal(e.getMessage(),e);
			throw new ControlledActivityException(e.getMessage());
		}catch(EPWFDAOException e){
			logger.fatal(e.getMessage(),e);
			throw new ControlledActivityException(e.getMessage());
		}catch (Exception e) {
			logger.fatal(e.getMessage(),e);
			throw new ControlledActivityException(e.getMessage());
		}
		logger.info("PaymentStatusEvaluatorForPaymentProcessing(-)");
	}
}
