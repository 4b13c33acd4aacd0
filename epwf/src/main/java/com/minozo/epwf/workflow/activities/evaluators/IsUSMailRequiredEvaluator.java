/*
 * Decides whether US mail is required for the payment named by the master request id. It loads the
 * payment, requires both its source application code and input channel code, and builds the USMAIL
 * rule key from them through PaymentProcessRuleRefCache. The result is "YES" only when a cached
 * rule exists for that key and its applied indicator is "Y" ignoring case. A null key, a missing
 * rule or any other indicator gives "NO", and exceptions inside the try are logged and rethrown as
 * ControlledActivityException with only the message.
 */
package com.minozo.epwf.workflow.activities.evaluators;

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

public class IsUSMailRequiredEvaluator extends ControlledEvaluationActivityImpl {

	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(IsUSMailRequiredEvaluator.class);
	
	public void evaluate() throws ControlledActivityException {
		
		String paymentSrcApplication = null;
		String inputChannelCd = null;
		
		String masterReqId = this.getMasterRequestId();
		// This parse is outside the try, so a non-numeric id escapes as NumberFormatException
		// rather than ControlledActivityException.
		Long paymentId = Long.valueOf(masterReqId);		
		logger.info("PaymentId=" + paymentId);
		
		PaymentDao paymentDao = null;
		Payment payment = null;
		
		try{
			paymentDao = 
	    		(PaymentDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");			
			payment = paymentDao.findEntityById(paymentId);						
			paymentSrcApplication = payment.getSourceApplicationCd();
			inputChannelCd = payment.getInputChannelCd();					
			
			// A missing code fails the activity instead of producing NO, because a rule key cannot
			// be built without both parts.
			if(paymentSrcApplication == null || inputChannelCd == null){
				String msg = "SourceSystem or InputChannelCd is NULL. Throwing exception.";
				logger.fatal(msg);
				throw new ControlledActivityException(msg);
			}
			
			// Argument order is input channel, then source application, then rule name, the same
			// order the other evaluators use for their rules.
			String usMailKey = 
				PaymentProcessRuleRefCache
					.getInstance()
						.buildKey(inputChannelCd, paymentSrcApplication, "USMAIL");
			
			if(usMailKey != null){ 
			
				if(PaymentProcessRuleRefCache.getInstance().getPaymentProcRule(usMailKey) != null){
			
					PaymentProcessRuleRef usMailRule =
						PaymentProcessRuleRefCache
							.getInstance()
								.getPaymentProcRule(usMailKey);							
					// For example, "y" or "Y" yields YES, while "N" or a null indicator yields NO.
					if("Y".equalsIgnoreCase(usMailRule.getRuleAppliedInd())){					
						logger.info("USMail Required Indicator is Y. Setting returncode to YES.");
						this.setReturnCode("YES");
					}
					else{
						logger.info("USMail Required Indicator is N. Setting returncode to NO.");
						this.setReturnCode("NO");
					}				
				}
				else{
					// A missing rule is treated the same as a rule whose indicator is not Y.
					logger.info("USMail Required Indicator is N. Setting returncode to NO.");
					this.setReturnCode("NO");
				}													
			}
			else{
				// Reached when buildKey returns null; the result is NO rather than an error,
				// unlike the null-code case above.
				logger.info("PaymentProcessRule key(s) not found for SrcSystem:" 
						+ paymentSrcApplication 
						+ " InputChannelId:" + inputChannelCd
						+ " RuleName:USMAIL. Setting ReturnCode to NO.");
				this.setReturnCode("NO");
			}			
		}
		catch(ServiceLocatorException e){
			logger.fatal(e.getMessage(),e);
			throw new ControlledActivityException(e.getMessage());
		}
		catch(EPWFDAOException e){
			logger.fatal(e.getMessage(),e);
			throw new ControlledActivityException(e.getMessage());
		}
		catch(Exception e){
			// Every catch block handles the error identically: fatal log, then a
			// ControlledActivityException with the message only.
			logger.fatal(e.getMessage(),e);
			throw new ControlledActivityException(e.getMessage());
		}		
	}
}
