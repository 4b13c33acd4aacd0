/*
 * Decides whether a payment's customer notification is staged by matching its status against a
 * comma-separated list read from application properties. The status comes from the subprocess
 * variable, or, when that is empty, from the payment record looked up by the master request id,
 * and is then written back to the variable. On a match it passes the status, a staging-batch
 * wrapper holding one process variable and the Notification activity type to the staging activity
 * and returns YES. When nothing matches, or any exception occurs, it returns NO.
 */
package com.minozo.epwf.workflow.activities.evaluators;

import com.minozo.epwf.common.constants.ProcessVariableConstants;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.wrappers.epwf.StagingBatchActivityWrapper;
import com.minozo.epwf.xmlSchema.MDWProcessMappingDocument;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledEvaluationActivityImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Decides whether a customer notification has to be staged, based on the
 * payment status and the configured list of eligible statuses.
 */
public class StageNotificationsEvaluator extends ControlledEvaluationActivityImpl {
	
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(StageNotificationsEvaluator.class);
	
	public void evaluate() throws ControlledActivityException {
		logger.info("(+) StageNotificationsEvaluator");
		
		boolean isStagingRequired = false;
		String masterReqId = this.getMasterRequestId();

		// The master request id is used as the payment id, and it is parsed before the try block,
		// so a non-numeric id ends the activity with NumberFormatException instead of returning
		// NO.
		Long paymentId = Long.valueOf(masterReqId);
		logger.info("PaymentId : " + paymentId);
		
		PaymentDao paymentDao = null;
		Payment payment = null;
		String paymentStatus = null;
		try {
			paymentStatus  = (String) super.getParameterValue(ProcessVariableConstants.CustomerNotificationSubProcess_PaymentStatus);
			// The record is loaded only when the variable is null or empty, and the status is then
			// stored back, so a later evaluation in the same process can skip the database lookup.
			if(MiscUtils.isStringNullOrEmpty(paymentStatus)) {
				paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
				payment = paymentDao.findEntityById(paymentId);
				paymentStatus = payment.getPaymentStatusCd();
				super.setParameterValue(ProcessVariableConstants.CustomerNotificationSubProcess_PaymentStatus, paymentStatus);
			}
			logger.info("Payment status :"+paymentStatus);
			
			if(paymentStatus !=null){
				logger.info("Payment status :"+paymentStatus);
				String eligiblePaymentStatuses = MiscUtils.getApplicationProperty("CustomerNotificationSubProcess","PaymentStatus");
				if(!MiscUtils.isStringNullOrEmpty(eligiblePaymentStatuses)){
					eligiblePaymentStatuses = eligiblePaymentStatuses.toString();
					// Entries are compared exactly as split, ignoring only case and without
					// trimming. For example, a list of "PAID, POSTED" holds the entry " POSTED",
					// which does not match a status of "POSTED".
					String[] paymentStatuses = eligiblePaymentStatuses.split(",");					
					for ( String eligiblePaymentStatus : paymentStatuses){
						if(paymentStatus.equalsIgnoreCase(eligiblePaymentStatus))
							isStagingRequired = true ;
					}
				}
			}
			if(isStagingRequired){
				super.setParameterValue("StageRecordsActivity_PaymentStatus", paymentStatus);
				// The single process variable named NotificationSubProcess_PaymentStatus carries
				// the status into the staging wrapper, and the wrapper is handed on as its string
				// form.
				MDWProcessMappingDocument.MDWProcessMapping.ProcessVariable processVar = MDWProcessMappingDocument.MDWProcessMapping.ProcessVariable.Factory.newInstance();
				processVar.setName("NotificationSubProcess_PaymentStatus".toString());
				processVar.setValue(paymentStatus);
				
				MDWProcessMappingDocument.MDWProcessMapping.ProcessVariable[] 
		  	     newVars = new MDWProcessMappingDocument.MDWProcessMapping.ProcessVariable[] { processVar };
				StagingBatchActivityWrapper designerProcessInputVal = new StagingBatchActivityWrapper();
				designerProcessInputVal.setProcessVariable(newVars);
				
				super.setParameterValue("StageRecordsActivity_DesignerProcessInputVal", designerProcessInputVal.toString());
				super.setParameterValue("StageRecordsActivity_ActivityType", EPWFReferenceDataConstants.ACTIVITY_TYPE.Notification.toString());
				setReturnCode("YES");
				logger.info("ReturnCode set to: YES");
			}
			else
			{
				setReturnCode("NO");
				logger.info("ReturnCode set to: NO");
			}
			
		}
		catch (Exception e) {
			logger.error("Exception occured while staging the record  ", e);
			setReturnCode("NO");
			logger.info("ReturnCode set to: NO");
		}
		logger.info("(-) StageNotificationsEvaluator");
	}
}
