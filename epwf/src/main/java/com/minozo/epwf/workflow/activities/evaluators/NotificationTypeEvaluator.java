/*
 * Picks the customer notification for a payment by pairing two values: the status that an earlier
 * subprocess activity left in a workflow parameter, and the schedule code of the payment whose id
 * is the workflow's master request id. The chosen code is written to the NotificationType
 * parameter and also set as the activity return code, which steers the next workflow transition.
 * Any failure inside the lookup and branching is logged fatally and rethrown as
 * ControlledActivityException.
 */
package com.minozo.epwf.workflow.activities.evaluators;

import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledEvaluationActivityImpl;

import java.sql.Timestamp;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NotificationTypeEvaluator extends ControlledEvaluationActivityImpl {

	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(NotificationTypeEvaluator.class);

	@Override
	public void evaluate() throws ControlledActivityException {
		logger.info("NotificationTypeEvaluator(+)");

		String masterReqId =  this.getMasterRequestId();
		// Parsing happens before the try block, so a non-numeric master request id escapes as
		// NumberFormatException rather than as ControlledActivityException.
		Long paymentId = Long.valueOf(masterReqId);
		logger.info("PaymentId=" +paymentId);
		try {
			ServiceLocator serviceLocator = ServiceLocator.getInstance();
			PaymentDao paymentDao = (PaymentDao) serviceLocator.getEJB("com.minozo.epwf.services.dao.PaymentDao");
			Payment payment = paymentDao.findById(paymentId);
			
			//get workflow parm which was set in subactivity
			String paymentStatus = (String)super.getParameterValue("NotificationSubProcess_PaymentStatus");
			String paymentSchedCd = payment.getPaymentScheduleCd();
			payment.getConsentMediumCd();
			payment.getPaymentMethodCd();
			// Current time, used only by the SP_UPDATE branch; a Capture_Ready scheduled payment
			// whose processing date is not later than this matches no branch and gets no
			// notification code.
			Date now = new Timestamp((new Date()).getTime());			
			
			// Branches are tested in order, the first match wins, and both values are compared
			// case-insensitively against the constants' toString() values. Example: status
			// Capture_Completed with schedule OneTime yields PMT, while with Scheduled it falls
			// through to SP_COMPLETED. A null status or schedule code throws NullPointerException,
			// which the generic catch wraps. If no branch matches, neither the parameter nor the
			// return code is set.
			if(paymentStatus.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Completed.toString()) && paymentSchedCd.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.OneTime.toString())){
				//immediate payment
				super.setParameterValue("NotificationType", "PMT");				
				this.setReturnCode("PMT");
				logger.info("ReturnCode set to: PMT");
			} else if((paymentStatus.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Approved.toString())||paymentStatus.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Assumed_Approval.toString())) && paymentSchedCd.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.Scheduled.toString())) {
				//scheduled payment approved
				super.setParameterValue("NotificationType", "SCHED_PMT");
				this.setReturnCode("SCHED_PMT");
				logger.info("ReturnCode set to: SCHED_PMT");
			}
			else if(paymentStatus.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Completed.toString()) && paymentSchedCd.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.Scheduled.toString())) {
				//scheduled payment completed
				super.setParameterValue("NotificationType", "SP_COMPLETED");
				this.setReturnCode("SP_COMPLETED");
				logger.info("ReturnCode set to: SP_COMPLETED");
			}
			else if(paymentStatus.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Ready.toString()) && paymentSchedCd.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.Scheduled.toString())
					&& payment.getPaymentProcDt().after(now)) {
				//scheduled payment updated
				super.setParameterValue("NotificationType", "SP_UPDATE");
				this.setReturnCode("SP_UPDATE");
				logger.info("ReturnCode set to: SP_UPDATE");
			}
			else if(paymentStatus.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Canceled.toString()) && paymentSchedCd.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.Scheduled.toString())) {
				//scheduled payment canceled
				super.setParameterValue("NotificationType", "SP_CAN");
				this.setReturnCode("SP_CAN");
				logger.info("ReturnCode set to: SP_CAN");
			}
			else if(paymentStatus.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Error.toString()) 
				&&	(paymentSchedCd.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.Scheduled.toString())
					 ||	  paymentSchedCd.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.OneTime.toString()))) {
				// payment capture failure
				super.setParameterValue("NotificationType", "SP_FAIL_CAPTURE");
				// In the two error branches the parameter value (SP_FAIL_CAPTURE, SP_FAIL_STTLMNT)
				// differs from the return code, so the notification type and the transition taken
				// use different strings.
				this.setReturnCode("CAPTURE_ERROR");
				logger.info("ReturnCode set to: CAPTURE_ERROR");
			}
			else if(paymentStatus.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Settlement_Error.toString()) 
					&&	(paymentSchedCd.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.Scheduled.toString())
						 ||	  paymentSchedCd.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.OneTime.toString()))) {
				// payment settlement failure
				super.setParameterValue("NotificationType", "SP_FAIL_STTLMNT");
				this.setReturnCode("SETTLEMENT_ERROR");
				logger.info("ReturnCode set to: SETTLEMENT_ERROR");
			}			
		} catch (ServiceLocatorException e) {
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage());
		} catch (Exception e) {
			// Catches everything else, including the NullPointerException from a null payment or
			// null codes, and passes on only the message, so the original exception is not chained
			// as a cause.
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage());
		}
		logger.info("NotificationTypeEvaluator(-)");
	}

}
