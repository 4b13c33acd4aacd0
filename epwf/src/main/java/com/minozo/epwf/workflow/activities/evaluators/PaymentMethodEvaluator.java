/*
 * Routes a workflow by payment method. It loads the payment named by the master request id and
 * sets the return code to the matching method code, one of ACH, CARD, CASH, CHK or ATM, so the
 * workflow can choose its next transition. Errors inside the lookup and matching are logged and
 * surfaced as ControlledActivityException.
 */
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

public class PaymentMethodEvaluator extends ControlledEvaluationActivityImpl {

	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(PaymentMethodEvaluator.class);

	@Override
	public void evaluate() throws ControlledActivityException {
		logger.info("PaymentMethodEvaluator(+)");

		String masterReqId =  this.getMasterRequestId();
		// Parsed outside the try block, so a non-numeric id propagates as NumberFormatException
		// without being wrapped.
		Long paymentId = Long.valueOf(masterReqId);
		logger.info("PaymentId=" +paymentId);
		PaymentDao paymentDao = null;
		Payment payment = null;
		try {
			paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			payment = paymentDao.findEntityById(paymentId);
			String paymentMethodCd = payment.getPaymentMethodCd();
			logger.info("paymentMethodCd="+ paymentMethodCd);
			// Matching ignores case, so a stored code of ach still returns ACH. A method code
			// outside the five listed leaves the return code unset, and a null code throws
			// NullPointerException, which the final handler catches.
			if(paymentMethodCd.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ACH.toString())){
				this.setReturnCode("ACH");
				logger.info("ReturnCode set to:"+ "ACH");
			}else if(paymentMethodCd.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD.toString())){
				this.setReturnCode("CARD");
				logger.info("ReturnCode set to:"+ "CARD");
			}else if(paymentMethodCd.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CASH.toString())){
				this.setReturnCode("CASH");
				logger.info("ReturnCode set to:"+ "CASH");
			}else if(paymentMethodCd.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CHK.toString())){
				this.setReturnCode("CHK");
				logger.info("ReturnCode set to:"+ "CHK");
			}else if(paymentMethodCd.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ATM.toString())){
				this.setReturnCode("ATM");
				logger.info("ReturnCode set to:"+ "ATM");
			}			
		} catch (ServiceLocatorException e) {
			// All three handlers behave the same way: they log fatally and rethrow with only the
			// message. The last one also covers runtime errors such as a null payment.
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage());
		} catch (EPWFDAOException e) {
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage());
		} catch (Exception e) {
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage());
		}
		logger.info("PaymentMethodEvaluator(-)");
	}

}
