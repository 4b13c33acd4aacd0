/*
 * Loads the complete payment for the master request id and runs
 * PaymentValidationsHelper.isCPALToBeLaunched on it. YES means the validations returned no error
 * list, and NO means they returned one. Any exception, including a non-numeric id, is logged and
 * rethrown with the original cause attached.
 */
package com.minozo.epwf.workflow.activities.evaluators;

import com.minozo.epwf.bim.xmlSchema.ErrorListDocument;
import com.minozo.epwf.common.validations.PaymentValidationsHelper;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledEvaluationActivityImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IsCpalRequired extends ControlledEvaluationActivityImpl {

	private static final long serialVersionUID = 1L;	
	private static Log logger = LogFactory.getLog(IsCpalRequired.class);
	
	/*
	 * (non-Javadoc)
	 * @see com.minozo.mdw.workflow.activity.impl.ControlledEvaluationActivityImpl#evaluate()
	 */
	public void evaluate() throws ControlledActivityException {
		logger.info("isCpalRequired evaluate(+)");
		
		Payment paymentRec = null;
		PaymentDao paymentDao = null;
		
		String paymentId = getMasterRequestId();
		
		try{
			paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB(
					"com.minozo.epwf.services.dao.PaymentDao");
			// The validations get the payment as built by getCompletePayment, not by
			// findEntityById as in the other evaluators.
			paymentRec = paymentDao.getCompletePayment(Long.parseLong(paymentId));
			
			/* Payment Processing Validations */
			ErrorListDocument.ErrorList [] ErrorList = PaymentValidationsHelper.isCPALToBeLaunched(paymentRec);
			// Only a null result passes. An empty array still counts as an error list and gives
			// NO.
			if(ErrorList == null){
				super.setReturnCode("YES");
			}else{
				super.setReturnCode("NO");
			}
		}catch(Exception e){
			logger.error("Caught exception in IsCpalRequired evaluator", e);
			throw new ControlledActivityException("Caught exception in IsCpalRequired evaluator", e);
		}
		logger.info("isCpalRequired evaluate(-)");
	}

}
