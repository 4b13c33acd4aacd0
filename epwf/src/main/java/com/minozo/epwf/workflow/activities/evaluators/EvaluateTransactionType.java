package com.minozo.epwf.workflow.activities.evaluators;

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

public class EvaluateTransactionType extends ControlledEvaluationActivityImpl {

	/**
	 * This evaluator routes on the transaction type code of the payment.
	 * Return code would be one of values from:
	 *  PAYMENT
	 *  OTHER
	 *
	 */
	private static final long serialVersionUID = 1L;	
	private static Log logger = LogFactory.getLog(TransactionTypeEvaluator.class);
	
	/**
	 * The master request id is parsed as the payment id outside the try, so a non-numeric id
	 * propagates as an unwrapped NumberFormatException. A missing payment or a null type code is
	 * reported as a ControlledActivityException.
	 */
	public void evaluate() throws ControlledActivityException {
		logger.info("(+) TransactionTypeEvaluator - evaluate()");
		
		String masterReqId = getMasterRequestId();
		Long paymentId = Long.valueOf(masterReqId);
		logger.info(new StringBuilder("PaymentId= ").append(paymentId).toString());
		
		PaymentDao paymentDao = null;
		Payment payment = null;
		try {
			paymentDao = (PaymentDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			payment = paymentDao.findEntityById(paymentId);	
			if (payment == null || payment.getTransactionTypCd() == null) {
				logger.fatal(new StringBuilder("Payment or transaction type code not found for PaymentId= ").append(paymentId).toString());
				throw new ControlledActivityException("Payment or transaction type code not found for PaymentId= " + paymentId);
			}
			String transactionTypCd = payment.getTransactionTypCd();
			logger.info(new StringBuilder("transactionTypCd= ").append(transactionTypCd).toString());
			// Compared case-insensitively with the enum constant's name. Every other code,
			// including an empty one, routes to OTHER.
			if (transactionTypCd.equalsIgnoreCase(EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Payment.name())) {
				setReturnCode("PAYMENT"); 
				logger.info("ReturnCode set to: PAYMENT");
			} else {
				setReturnCode("OTHER");
				logger.info("ReturnCode set to: OTHER");
			}
		} catch (ServiceLocatorException e) {
			logger.fatal(e.getMessage(),e);
			throw new ControlledActivityException(e.getMessage());
		} catch (EPWFDAOException e) {
			logger.fatal(e.getMessage(),e);
			throw new ControlledActivityException(e.getMessage());
		}
		logger.info("(-) TransactionTypeEvaluator - evaluate()"); 
	}
}
