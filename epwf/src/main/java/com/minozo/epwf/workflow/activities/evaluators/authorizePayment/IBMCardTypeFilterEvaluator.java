/*
 * Sets return code YES when a payment's method code matches the text of a configured rule, and NO
 * otherwise. The payment id is the master request id, and the payment is loaded through
 * PaymentDao. Its input channel, its source application and the rule name IBM_APM_Values build the
 * key for PaymentProcessRuleRefCache. Lookup and data access failures are logged and rethrown as
 * ControlledActivityException.
 */
package com.minozo.epwf.workflow.activities.evaluators.authorizePayment;

import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.PaymentProcessRuleRef;
import com.minozo.epwf.services.cache.PaymentProcessRuleRefCache;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledEvaluationActivityImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IBMCardTypeFilterEvaluator extends ControlledEvaluationActivityImpl {
	
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(IBMCardTypeFilterEvaluator.class);
	
	public void evaluate() throws ControlledActivityException {
		logger.info("IBMCardTypeFilterEvaluator(+)");
		String masterReqId = this.getMasterRequestId();
		// This parse runs outside the try, so a non-numeric master request id surfaces as
		// NumberFormatException, not as ControlledActivityException.
		Long paymentId = Long.valueOf(masterReqId);
		Payment payment = null;
		PaymentDao paymentDao = null;
		logger.info("PaymentId="+paymentId);
		boolean isIBMIVRCardFlow = false;
		try{	
			paymentDao = (PaymentDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			// A null payment fails at the first getter below, and the generic catch wraps that
			// exception.
			payment = paymentDao.findEntityById(paymentId);
			
			PaymentProcessRuleRefCache cache = PaymentProcessRuleRefCache.getInstance();
            String key =  cache.buildKey(payment.getInputChannelCd(),payment.getSourceApplicationCd(),"IBM_APM_Values");
            PaymentProcessRuleRef ruleRef =  cache.getPaymentProcRule(key);
            // With no rule for the key, or a null method code, the flag stays false and the result
            // is NO. The match ignores case: rule text ABC and method code abc give YES.
            if(ruleRef!=null){
                if(payment.getPaymentMethodCd()!=null && 
                		payment.getPaymentMethodCd().equalsIgnoreCase(ruleRef.getAdditionalRuleTxt())){
                	isIBMIVRCardFlow = true;
                }	
            }
            
			if(isIBMIVRCardFlow){
				logger.info("ReturnCode set to:YES");
				setReturnCode("YES");
			}else{
				logger.info("ReturnCode set to:NO");
				setReturnCode("NO");
			}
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
		logger.info("IBMCardTypeFilterEvaluator(-)");
	}
}
