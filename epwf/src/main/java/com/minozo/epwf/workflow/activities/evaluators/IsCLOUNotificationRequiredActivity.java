/*
 * Decides whether a CLOU notification is required for an enrollment request, using a payment
 * process rule. It loads the enrollment request named by the master request id and builds a rule
 * key from the request's input channel code, its source application code and the rule name
 * IsCLOUNotficationReq. It then looks the key up in the shared PaymentProcessRuleRefCache. The
 * result is YES only when the rule exists and its applied indicator is Y; a missing key or a
 * missing rule gives NO. A null source or channel code, and any exception, end in a
 * ControlledActivityException that carries only the message.
 */
package com.minozo.epwf.workflow.activities.evaluators;

import com.minozo.epwf.model.EnrollmentRequest;
import com.minozo.epwf.model.PaymentProcessRuleRef;
import com.minozo.epwf.services.cache.PaymentProcessRuleRefCache;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.EnrollmentRequestDao;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledEvaluationActivityImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * To check if CLOU payment notication is required or not.
 * </p>
 * 
 *
 */
public class IsCLOUNotificationRequiredActivity extends ControlledEvaluationActivityImpl {

	private static final long serialVersionUID = 1L;

	private static Log logger = LogFactory.getLog(IsCLOUNotificationRequiredActivity.class);
	/*
	 * (non-Javadoc)
	 *  @see com.minozo.mdw.workflow.activity.impl.ControlledEvaluationActivityImpl#evaluate()
	 */
	public void evaluate() throws ControlledActivityException {
		String enrollmentSrcApplication = null;
		String inputChannelCd = null;
		
		String masterReqId = getMasterRequestId();
		// The id is parsed outside the try block, so a non-numeric master request id throws
		// NumberFormatException straight out of evaluate, unwrapped.
		Long enrollmentReqId = Long.valueOf(masterReqId);
		
		logger.info("EnrollmentReq ID="+enrollmentReqId);
		
		EnrollmentRequest enrollReqRecord = null;
		
		EnrollmentRequestDao enrollmentRequestDao ;
		PaymentProcessRuleRef clouNotficiationRule = null;
		
		try{
			enrollmentRequestDao = (EnrollmentRequestDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.EnrollmentRequestDao");
			
			enrollReqRecord = enrollmentRequestDao.findEntityById(enrollmentReqId);
			enrollmentSrcApplication = enrollReqRecord.getSourceAppCd();
			inputChannelCd = enrollReqRecord.getInputChannelCd();
		
					
			// The key needs both codes. If either one is null, the else branch throws instead of
			// returning NO.
			if(enrollmentSrcApplication !=null && inputChannelCd != null){
						
				// The rule name must match the stored rule data exactly as spelled here. buildKey
				// may return null, and that case falls to the branch that sets NO.
				String notificationKey = PaymentProcessRuleRefCache.getInstance().buildKey(
						inputChannelCd,
						enrollmentSrcApplication,
						"IsCLOUNotficationReq");
				
				if(notificationKey!=null){
					// The cache is read twice for the same key. clouNotficiationRule stays null
					// unless the first read found a rule.
					if(PaymentProcessRuleRefCache.getInstance().getPaymentProcRule(notificationKey) != null){
						clouNotficiationRule = PaymentProcessRuleRefCache.getInstance().getPaymentProcRule(notificationKey);
					}
					
					if(clouNotficiationRule!=null){
						// Because of equalsIgnoreCase, "y" also gives YES. Any other indicator,
						// including null, gives NO.
						if("Y".equalsIgnoreCase(clouNotficiationRule.getRuleAppliedInd())){
							logger.info("Notification Required Indicator is Y. Setting returncode to YES.");
							setReturnCode("YES");
						}
						else {
							logger.info("Notification Required Indicator is N. Setting returncode to NO.");
							setReturnCode("NO");
						}
			
					}else {
						logger.info("Notification Required Indicator is N. Setting returncode to NO.");
						setReturnCode("NO");
					}
				}else{
					logger.info("PaymentProcessRule key(s) not found for SrcSystem:" + enrollmentSrcApplication +
							" InputChannelId:" + inputChannelCd + "." + " Setting ReturnCode to NO.");
					
					setReturnCode("NO");
				}
			}else{
				
				String msg = "SourceSystem or InputChannelCd is NULL. Throwing exception.";
				logger.fatal(msg);
				// This throw happens inside the try block, so the general catch below takes it and
				// throws a new ControlledActivityException with the same message.
				throw new ControlledActivityException(msg);
			}
		}catch(ServiceLocatorException e){
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage());
		}catch(EPWFDAOException e){
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage());
		}catch(Exception e){
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage());
		}
	}
	
}
