/*
 * Decides whether synchronous multi-authorization applies to the payment named by the master
 * request id. The payment is loaded through PaymentDao. Its input channel and source application,
 * together with the rule name SyncMultiAuth, build a key into PaymentProcessRuleRefCache. The
 * cached rule's applied indicator drives the return code: YES for Y in either case, NO otherwise.
 * A missing rule gives NO rather than an error.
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

public class IsSynchronousMultiAUTHUsed extends ControlledEvaluationActivityImpl {
	
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(IsSynchronousMultiAUTHUsed.class);
	
	@Override
	public void evaluate() throws ControlledActivityException {
		String paymentSrcApplication = null;
		String inputChannelCd = null;
		String masterReqId = this.getMasterRequestId();
		// This parse runs outside the try, so a non-numeric master request id escapes as
		// NumberFormatException instead of being wrapped.
		Long paymentId = Long.valueOf(masterReqId);
		logger.info("PaymentId="+paymentId);
		PaymentDao paymentDao = null; 
		Payment payment = null;
		  
		try{		
			
			paymentDao = (PaymentDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			payment = paymentDao.findEntityById(paymentId);
			paymentSrcApplication	= payment.getSourceApplicationCd();
			inputChannelCd	= payment.getInputChannelCd();
			
			// Both codes are needed to build the key, so a null in either fails the activity
			// instead of defaulting to NO. The generic catch below rethrows this exception with
			// the same message.
			if (paymentSrcApplication == null || inputChannelCd == null){
				String msg = "SourceSystem or InputChannelCd is NULL. Throwing exception.";
				logger.fatal(msg);
				throw new ControlledActivityException(msg);
			}
			
			String key = PaymentProcessRuleRefCache.getInstance().buildKey(inputChannelCd, paymentSrcApplication, "SyncMultiAuth");
			// A null key and a missing rule both fall back to NO and log the same text.
			if (key != null){
				PaymentProcessRuleRef paymentProcessRuleRef = PaymentProcessRuleRefCache.getInstance().getPaymentProcRule(key);
				if (paymentProcessRuleRef != null){
					// Calling equalsIgnoreCase on the constant copes with a null indicator, which
					// goes to NO. Only Y or y give YES.
					if ("Y".equalsIgnoreCase(paymentProcessRuleRef.getRuleAppliedInd()))	{
						logger.info("SyncMultiAuthRequired  Indicator is Y. Setting returncode to SYNC.");
						setReturnCode("YES");
					}
					else	{
						logger.info("SyncMultiAuthRequired Indicator is N. Setting returncode to ASYNC.");
						setReturnCode("NO");
					}				
				}
				else	{
					logger.info("PaymentProcessRule key not found for SrcSystem:" +paymentSrcApplication + 
							" InputChannelId:"+ inputChannelCd+ " and Rule:" + "SyncMultiAuth"+". Setting ReturnCode to NO.");
					setReturnCode("NO");
				}
				
			}  else {
				logger.info("PaymentProcessRule key not found for SrcSystem:" +paymentSrcApplication + 
						" InputChannelId:"+ inputChannelCd+ " and Rule:" + "SyncMultiAuth"+". Setting ReturnCode to NO.");
				setReturnCode("NO");
			}
			
			
		}
		catch (ServiceLocatorException e){
			logger.fatal("Service Locator Exception",e);
			throw new ControlledActivityException(e.getMessage());
		}
		catch(EPWFDAOException  e){
				logger.fatal("Error occured while persisting/Updating/Retrieving records to/from database",e);
				
				throw new ControlledActivityException(e.getMessage());
		}
		catch (Exception e) {
			logger.fatal(e.getMessage(),e);
			throw new ControlledActivityException(e.getMessage());
		}
	}

}
