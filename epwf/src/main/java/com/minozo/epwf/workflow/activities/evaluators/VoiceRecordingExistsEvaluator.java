/*
 * Sets the return code to YES when the payment named by the workflow's master request id has at
 * least one stored payment service message of type "Consent", and to NO otherwise. The messages
 * are fetched through the PaymentDao EJB looked up from ServiceLocator. Lookup and DAO failures,
 * and any other exception inside the try, are logged and rethrown as ControlledActivityException
 * with the cause's message, and no return code is set.
 */
package com.minozo.epwf.workflow.activities.evaluators;

import com.minozo.epwf.model.PaymentServiceMessage;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledEvaluationActivityImpl;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VoiceRecordingExistsEvaluator extends ControlledEvaluationActivityImpl {
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(PaymentMethodEvaluator.class);

	/**
	 * Sets the return code to YES when a consent message exists for the payment, NO otherwise.
	 * @throws ControlledActivityException
	 */
	public void evaluate() throws ControlledActivityException {
		logger.info("VoiceRecordingExistsEvaluator(+)");
		String masterReqId = getMasterRequestId();
		// The id is parsed before the try, so a non-numeric master request id throws
		// NumberFormatException without being wrapped.
		Long paymentId = Long.valueOf(masterReqId);

		logger.info("PaymentId=" + paymentId);

		PaymentDao paymentDao = null;
		try {
			// This empty list is replaced by the DAO result, so its only effect is to give the
			// variable a starting value.
			List<PaymentServiceMessage>  paymentSvcMsgList= new ArrayList<PaymentServiceMessage>(); 
			paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");

			
			paymentSvcMsgList = paymentDao.getPaymentServiceMessagesByPaymentAndType(paymentId,"Consent");

			// A null result and an empty list are treated alike and both give NO.
			if (paymentSvcMsgList!= null  && paymentSvcMsgList.size() != 0) {
				super.setReturnCode("YES");
				logger.info("ReturnCode set to: YES");
			}
			else{
				
				super.setReturnCode("NO");
				logger.info("ReturnCode set to: NO");
			}
		} catch (ServiceLocatorException cause) {
			logger.fatal(cause.getMessage(), cause);
			throw new ControlledActivityException(cause.getMessage());
		} catch (EPWFDAOException cause) {
			logger.fatal(cause.getMessage(), cause);
			throw new ControlledActivityException(cause.getMessage());

		} catch (Exception cause) {

			logger.fatal(cause.getMessage(), cause);
			throw new ControlledActivityException(cause.getMessage());
		}

		logger.info("VoiceRecordingsExistEvaluator(-)");
	}

}
