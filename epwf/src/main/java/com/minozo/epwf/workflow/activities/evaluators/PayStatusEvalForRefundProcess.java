/*
 * Routes a refund workflow on whether the payment named by the master request id has a
 * Settlement_Completed status. The return code is that constant's toString() value on a match, or
 * OTHER for any other status.
 */
package com.minozo.epwf.workflow.activities.evaluators;

import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledEvaluationActivityImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PayStatusEvalForRefundProcess extends ControlledEvaluationActivityImpl {

	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(PayStatusEvalForRefundProcess.class);

	@Override
	public void evaluate() throws ControlledActivityException {
		logger.info("PayStatusEvalForRefundProcess(+)");

		String masterReqId =  this.getMasterRequestId();
		Long paymentId = Long.valueOf(masterReqId);
		logger.info("PaymentId=" +paymentId);
		PaymentDao paymentDao = null;
		Payment payment = null;
		try {
			paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			payment = paymentDao.findEntityById(paymentId);
			//check payment status
			if(EPWFReferenceDataConstants.PAYMENT_STATUS.Settlement_Completed.name().equalsIgnoreCase(payment.getPaymentStatusCd())) {
				this.setReturnCode(EPWFReferenceDataConstants.PAYMENT_STATUS.Settlement_Completed.toString());
			} else {
				this.setReturnCode("OTHER");
			}
			
		} catch (Exception e) {
			// A null payment or a lookup failure is logged fatally and rethrown as
			// ControlledActivityException carrying only the message.
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage());
		}
        
		logger.info("PayStatusEvalForRefundProcess(-)");
	}

}
