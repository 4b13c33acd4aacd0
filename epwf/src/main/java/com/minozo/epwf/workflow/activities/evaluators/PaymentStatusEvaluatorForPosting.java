/*
 * Answers "YES" only when the stored status of the payment named by the master request id equals
 * the Settlement_Completed constant's string form exactly. It answers "NO" otherwise, including
 * for a status that MiscUtils reports as null or empty.
 */
package com.minozo.epwf.workflow.activities.evaluators;

import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledEvaluationActivityImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PaymentStatusEvaluatorForPosting extends ControlledEvaluationActivityImpl {
	
	private static Log logger = LogFactory.getLog(PaymentStatusEvaluatorForPosting.class);
	

	
	@Override
	public void evaluate() throws ControlledActivityException {
		logger.info(EPWFLogFormatter.formatStartMethod());
		String returnCode="YES";
		try {
			String paymentId= super.getMasterRequestId();
			ServiceLocator serviceLocator= ServiceLocator.getInstance();
			PaymentDao payDao= (PaymentDao)serviceLocator.getEJB("com.minozo.epwf.services.dao.PaymentDao");
			Payment pay = payDao.findEntityById(new Long(paymentId));
			String status = pay.getPaymentStatusCd();
			if (MiscUtils.isStringNullOrEmpty(status)) {
				returnCode="NO";
				
			}
			else if (status.equals(EPWFReferenceDataConstants.PAYMENT_STATUS.Settlement_Completed.toString())) {
				returnCode="YES";
			}
			else {
				returnCode="NO";
			}
		}
		catch (Exception e) {
			// A failure sets no return code, since setReturnCode below runs only after the try
			// block completes; the exception carries code -1 and the cause.
			throw new ControlledActivityException(
					-1,
					"Exception caught in PaymentStatusEvaluatorForPosting.evaluate(), throw ControlledActivityException.",
					e);
		}
		
		super.setReturnCode(returnCode);
		logger.info(EPWFLogFormatter.formatEndMethod());
	}
}
