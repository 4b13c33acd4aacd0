/*
 * Picks a workflow branch from the customer type of the payment whose id is this process's master
 * request id. The payment is loaded through a PaymentDao that is looked up by name from the
 * ServiceLocator. Its customer type code is compared, ignoring case, with the CON constant: a
 * match returns CON and anything else returns OTHER.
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

public class CustomerTypeEvaluator extends ControlledEvaluationActivityImpl {

	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(CustomerTypeEvaluator.class);
	public void evaluate() throws ControlledActivityException {
		logger.info("CustomerTypeEvaluator(+)");

		try {
			String masterReqId = getMasterRequestId();
			// The master request id must parse as a long; a non-numeric id throws here, and the
			// catch below wraps it.
			Long paymentId = Long.valueOf(masterReqId);
			PaymentDao paymentDao = null;
			Payment payment = null;
			paymentDao = (PaymentDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			payment = paymentDao.findEntityById(paymentId);
			// A missing payment or a null type code also throws here, so every failure reaches the
			// caller as a ControlledActivityException that carries only the message.
			if (payment.getCustomerTypeCd().equalsIgnoreCase(EPWFReferenceDataConstants.CUSTOMER_TYPE.CON.toString())) {
				logger.info(new StringBuilder("CustomerTypeCode is:").append(payment.getCustomerTypeCd()).append(" setting return code to CON.").toString());
				setReturnCode("CON");
			} else {
				logger.info(new StringBuilder("CustomerTypeCode is:").append(payment.getCustomerTypeCd()).append(" setting return code to OTHER.").toString());
				setReturnCode("OTHER");
			}
		} catch(Exception e) {
			logger.fatal(e.getMessage(),e);
			throw new ControlledActivityException(e.getMessage());
		}
		logger.info("CustomerTypeEvaluator(-)");
	}

}
