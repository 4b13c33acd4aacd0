/*
 * Turns the payment-process rules set up for a payment's input channel and source application into
 * YES/NO workflow variables. Later activities read these to decide whether notation, notification,
 * payment-failure notification and scheduled-payment update notification are needed. The master
 * request id is the payment id. The payment is loaded through the payment DAO, and its channel and
 * source application key five rule lookups in the cache. Each flag depends on whether its rules
 * exist and carry an applied indicator of Y. The transaction type and payment schedule code are
 * copied out as well.
 */
package com.minozo.epwf.workflow.activities.general;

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

	public class SetupNotesAndNotificationsProcVariables extends ControlledActivityImpl {

		private static final long serialVersionUID = 1L;
		private static Log logger = LogFactory.getLog(SetupNotesProcVariables.class);
		/**
		 * Set from ServiceLocator.getInstance() at the start of each execute run and used only to
		 * fetch the payment DAO.
		 */
		protected ServiceLocator serviceLocator;
		
		public void execute() throws ControlledActivityException {
	
			logger.info("SetupNotesAndNotificationsProcVariables::execute()(+)");
			
			final String masterReqId = getMasterRequestId();
						
			// This parse is outside the try block, so a master request id that is not numeric
			// surfaces as a NumberFormatException, not as a ControlledActivityException.
			final Long paymentId = Long.valueOf(masterReqId);
			logger.info("PaymentId or MasterRequestId=" + paymentId);
			
			
			PaymentDao paymentDao = null;
			Payment payment = null;
			PaymentProcessRuleRef notationRule = null;
			PaymentProcessRuleRef notificationRule = null;
			PaymentProcessRuleRef usMailRule = null;
			PaymentProcessRuleRef multiPmtNotificationRule = null;
			PaymentProcessRuleRef spUpdateNotificationRule = null;
			PaymentProcessRuleRefCache paymentProcessRuleRefCache = PaymentProcessRuleRefCache.getInstance();
			
			try{
				
				serviceLocator = ServiceLocator.getInstance();
		
		        paymentDao = (PaymentDao)serviceLocator.getEJB("com.minozo.epwf.services.dao.PaymentDao");
		        payment = paymentDao.findEntityById(paymentId);
		        // If the DAO hands back no payment, this call throws a NullPointerException, which
		        // the last catch wraps like any other failure.
		        String transType = payment.getTransactionTypCd();
		        String paymentScheduleType = payment.getPaymentScheduleCd();
		        String srcApplicationId = payment.getSourceApplicationCd();
		        String inputChannelId = payment.getInputChannelCd();
		        
		        // Each rule key combines the input channel, the source application and a rule
		        // name. The checks below treat a null rule the same as an indicator other than Y,
		        // so on the success path every flag ends up as either YES or NO.
		        notationRule = paymentProcessRuleRefCache.getPaymentProcRule(paymentProcessRuleRefCache.buildKey(inputChannelId,srcApplicationId, "NOTATION"));
		        notificationRule = paymentProcessRuleRefCache.getPaymentProcRule(paymentProcessRuleRefCache.buildKey(inputChannelId,srcApplicationId, "NOTIFICATION"));
		        usMailRule = paymentProcessRuleRefCache.getPaymentProcRule(paymentProcessRuleRefCache.buildKey(inputChannelId,srcApplicationId, "USMAIL"));
		        multiPmtNotificationRule = paymentProcessRuleRefCache.getPaymentProcRule(paymentProcessRuleRefCache.buildKey(inputChannelId,srcApplicationId, "MultiPmtNotification"));
		        spUpdateNotificationRule = paymentProcessRuleRefCache.getPaymentProcRule(paymentProcessRuleRefCache.buildKey(inputChannelId,srcApplicationId, "SPUpdateNotification"));
		        
		 		if(notationRule == null) {
		 			logger.info("PaymentProcessRule key(s) not found for SrcSystem:" + srcApplicationId
		 				    + " InputChannelId:" + inputChannelId + ". Setting to NO.");
		 			super.setParameterValue("NotesAndNotifications_IsNotationRequired","NO");
		 		} else if (notationRule != null && "Y".equalsIgnoreCase(notationRule.getRuleAppliedInd())) {
		 			logger.info("Notation Required Indicator is Y. Setting to YES.");
		 			super.setParameterValue("NotesAndNotifications_IsNotationRequired","YES");	   
		 	    } else {
		 	    	logger.info("Notation Required Indicator is N. Setting to NO.");
		 	    	super.setParameterValue("NotesAndNotifications_IsNotationRequired","NO");	
		 	    }
		 		
		 		// Notification is required when either the notification rule or the US mail rule
		 		// has indicator Y. For example, with the notification rule absent and the US mail
		 		// rule set to y, this flag is YES.
		 		if(notificationRule == null && usMailRule == null) {
		 			logger.info("PaymentProcessRule key(s) not found for SrcSystem:" + srcApplicationId
		 				    + " InputChannelId:" + inputChannelId + ". Setting ReturnCode to NO.");
		 			super.setParameterValue("NotesAndNotifications_IsNotificationRequired","NO");
		 		} else if ((notificationRule != null && "Y".equalsIgnoreCase(notificationRule.getRuleAppliedInd()))
		 			||(usMailRule != null && "Y".equalsIgnoreCase(usMailRule.getRuleAppliedInd())) ) {
		 			logger.info("Notification Required Indicator is Y. Setting to YES.");
		 			super.setParameterValue("NotesAndNotifications_IsNotificationRequired","YES");	   
		 		} else {
		 			logger.info("Notification Required Indicator is N. Setting to NO.");
		 			super.setParameterValue("NotesAndNotifications_IsNotificationRequired","NO");	
		 		}
		     
		 		// This test adds the multi-payment rule to the notification test above. If only
		 		// the multi-payment rule has Y, this flag is YES while the notification flag stays
		 		// NO.
		 		if(notificationRule == null && usMailRule == null && multiPmtNotificationRule == null) {
		 			logger.info("PaymentProcessRule key(s) not found for SrcSystem:" + srcApplicationId
		 				    + " InputChannelId:" + inputChannelId + ". Setting to NO.");
		 			super.setParameterValue("NotesAndNotifications_IsPmtFailureNotificationRequired","NO");
		 		} else if ((notificationRule != null && "Y".equalsIgnoreCase(notificationRule.getRuleAppliedInd())) 
		 			|| (usMailRule != null && "Y".equalsIgnoreCase(usMailRule.getRuleAppliedInd()))
		 			|| (multiPmtNotificationRule != null && "Y".equalsIgnoreCase(multiPmtNotificationRule.getRuleAppliedInd()))) {
		 			logger.info("PmtFailureNotification Required Indicator is Y. Setting  to YES.");
		 			super.setParameterValue("NotesAndNotifications_IsPmtFailureNotificationRequired","YES");	   
		 		} else {
		 			logger.info("PmtFailureNotification Required Indicator is N. Setting to NO.");
		 			super.setParameterValue("NotesAndNotifications_IsPmtFailureNotificationRequired","NO");	
		 		}

		 		
		 		// Only the scheduled-payment update rule decides this flag; the notification and
		 		// US mail rules play no part here.
		 		if(spUpdateNotificationRule == null) {
		 			logger.info("PaymentProcessRule key(s) not found for SrcSystem:" + srcApplicationId
		 				    + " InputChannelId:" + inputChannelId + ". Setting to NO.");
		 			super.setParameterValue("NotesAndNotifications_IsSchedPayUpdateNotificationRequired","NO");
		 		} else if ((spUpdateNotificationRule != null && "Y".equalsIgnoreCase(spUpdateNotificationRule.getRuleAppliedInd()))){
		 			logger.info("spUpdateNotification Required Indicator is Y. Setting to YES.");
		 			super.setParameterValue("NotesAndNotifications_IsSchedPayUpdateNotificationRequired","YES");	   
		 		} else {
		 			logger.info("spUpdateNotification Required Indicator is N. Setting to NO.");
		 			super.setParameterValue("NotesAndNotifications_IsSchedPayUpdateNotificationRequired","NO");	
		 		}
		 		// These two values are passed through exactly as the payment holds them, with no
		 		// check for null or empty.
		 		super.setParameterValue("NotesAndNotifications_TransactionType",transType);
		        super.setParameterValue("NotesAndNotifications_PaymentScheduleCd",paymentScheduleType);

			}
			catch(ServiceLocatorException e){
				// Each catch logs at fatal level and rethrows with the message only, so the
				// original exception is not attached as the cause.
				logger.fatal( e.getMessage(), e);
	            throw new ControlledActivityException(e.getMessage());
			} catch(EPWFDAOException e){
				logger.fatal( e.getMessage(), e);
	            throw new ControlledActivityException(e.getMessage());
	        }  catch (Exception e) {
	        	logger.fatal( e.getMessage(), e);
	        	throw new ControlledActivityException(e.getMessage());
	        }														

		}

	}
