/*
 * Decides whether notes must be posted for a payment by looking up the NOTATION rule in the
 * payment process rule cache, keyed by the payment's input channel and source application. When
 * the rule exists and its applied indicator is Y (case ignored), it saves the payment status in
 * PaymentStatusForPostingNotes and returns YES. A null key, a missing rule or any other indicator
 * returns NO. It runs through execute as a plain controlled activity, and every exception,
 * including the one it throws itself, is rethrown as ControlledActivityException carrying only the
 * message.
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
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Decides from the NOTATION payment process rule whether notes have to be posted for the payment.
 */
public class UpdateBossCarsEvaluator extends ControlledActivityImpl {

	private static final long	serialVersionUID	= 1L;
	private static Log logger= LogFactory.getLog(InitialPaymentStatusEvaluator.class);
	
	public void execute() throws ControlledActivityException {
		
		String paymentSrcApplication = null;
		String inputChannelCd = null;
		String masterReqId = this.getMasterRequestId();

		Long paymentId = Long.valueOf(masterReqId);
		logger.info("PaymentId=" + paymentId);
		
		PaymentDao paymentDao = null;
		Payment payment = null;
		try {
			paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			payment = paymentDao.findEntityById(paymentId);
			
			paymentSrcApplication = payment.getSourceApplicationCd();
			inputChannelCd = payment.getInputChannelCd();
			
			// Both codes go into the rule key, so a payment missing either one fails the activity
			// rather than defaulting to NO.
			if ( paymentSrcApplication == null || inputChannelCd == null ) {
				String msg = "SourceSystem or InputChannelCd is NULL. Throwing exception.";
				logger.fatal(msg);
				throw new ControlledActivityException(msg);
			}
			
			String key = PaymentProcessRuleRefCache.getInstance().buildKey(inputChannelCd, paymentSrcApplication, "NOTATION");
			if ( key != null ) {
				// The cache is read twice with the same key. This null check is what allows the
				// indicator to be read safely on the next line.
				if ( PaymentProcessRuleRefCache.getInstance().getPaymentProcRule(key) != null ) {
					PaymentProcessRuleRef paymentProcessRuleRef = PaymentProcessRuleRefCache.getInstance().getPaymentProcRule(key);
					// Only Y enables notes. For example, an indicator of "y" gives YES, while "N",
					// null or any other text gives NO.
					if ( "Y".equalsIgnoreCase(paymentProcessRuleRef.getRuleAppliedInd())) {
						logger.info("Notation Required Indicator is Y. Setting returncode to YES.");
						super.setParameterValue("PaymentStatusForPostingNotes", payment.getPaymentStatusCd());
						setReturnCode("YES");
					}
					else {
						logger.info("Notation Required Indicator is N. Setting returncode to NO.");
						setReturnCode("NO");
					}
				}
				else {
					logger.info("Notation Required Indicator is N. Setting returncode to NO.");
					setReturnCode("NO");
				}
			}
			else {
				logger.info("PaymentProcessRule key not found for SrcSystem:"+ paymentSrcApplication +" InputChannelId:"+  inputChannelCd + " and Rule:" + "NOTATION" + ". Setting ReturnCode to NO.");
				setReturnCode("NO");
			}
		}
		catch (ServiceLocatorException e) {
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage());
		}
		catch (EPWFDAOException e) {
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage());
		}
		catch (Exception e) {
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage());
		}
	}

}
