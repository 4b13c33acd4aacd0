/*
 * Applies an update-payment request to a stored payment. It reads the request from a process
 * variable, loads the payment by id and checks whether the amount and the processing day differ
 * from the stored values. When either differs, it saves a payment activity row holding the
 * pre-update values and a reason code. It then copies the new amount, fees, vendor transaction id
 * and processing date onto the payment, refreshes the audit and application codes, and merges it.
 * It publishes IsAmountUpdated and the payment id as parameters, and turns any failure into alarm
 * 4020 plus a ControlledActivityException.
 */
package com.minozo.epwf.workflow.activities.general.updatepayment;

import com.minozo.epwf.bim.xmlSchema.MonetaryT;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.DateUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.validations.PaymentValidationsHelper;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.PaymentActivity;
import com.minozo.epwf.services.dao.PaymentActivityDao;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.workflow.activities.general.EPWFGeneralActivityBase;
import com.minozo.epwf.xmlSchema.UpdatePaymentRequestDocument;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.workflow.activity.ControlledActivityException;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlObject;

public class UpdatePaymentRecordForUpdatePayment extends EPWFGeneralActivityBase {
	
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(UpdatePaymentRecordForUpdatePayment.class);

	public void execute() throws ControlledActivityException{
		
		String transactionType = null;
		String paymentMethod = null;
		String paymentSchedule = null;
		String sourceApplicationCd = null;
		Date paymentProcessingDate = null;
		String createdOrModifiedAppCd = null;
		java.util.Calendar cal = null;
		
		try {						
			XmlObject xmlObject;
			UpdatePaymentRequestDocument request;
			
			// 1. retrieve UpdatePaymentService_UpdatePaymentReq from process variable
			xmlObject = getXmlObjectByProcessVarName("UpdatePaymentService_UpdatePaymentReq");
			
			if (xmlObject == null) {
				throw new ControlledActivityException("Could not retrieve xmlObject from Process Variable");
			}
			
			// 2. parse it into a Request document
			request = UpdatePaymentRequestDocument.Factory.parse(xmlObject.xmlText());
			
			if (request == null) {
				throw new ControlledActivityException("Could not parse xmlObject into Request Document");
			}

			// The payment DAO comes from the service locator; the same instance later persists the
			// changes with merge.
			PaymentDao pdb = (PaymentDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			Payment p = pdb.findEntityById(request.getUpdatePaymentRequest().getPaymentId());
			
			if (p == null) {
				throw new ControlledActivityException("Could not retrieve Complete Payment Record");
			}
			
			// 3. retrieve what to update from request
			MonetaryT amt = request.getUpdatePaymentRequest().getUpdatePaymentAmt();
			String vendorServiceTransactionID =  "";
			
			// The request type picks the source of the new date: UpdateScheduledPayment uses the
			// requested date, SessionCompletion uses the vendor's process date and also takes the
			// vendor transaction id, and any other type leaves cal null so the date stays
			// unchanged.
			if("UpdateScheduledPayment".equalsIgnoreCase(request.getUpdatePaymentRequest().getUpdatePaymentRequestType().toString())){
				cal = request.getUpdatePaymentRequest().getUpdatePaymentDateTime();
			}else if("SessionCompletion".equalsIgnoreCase(request.getUpdatePaymentRequest().getUpdatePaymentRequestType().toString())){
				cal = request.getUpdatePaymentRequest().getPaymentVendorInfo().getPaymentProcessDateTime();
				if(request.getUpdatePaymentRequest() != null
				     && request.getUpdatePaymentRequest().getPaymentVendorInfo() != null
				     &&(request.getUpdatePaymentRequest().getPaymentVendorInfo().getVendorServiceTransactionID() != null)){
					vendorServiceTransactionID = request.getUpdatePaymentRequest().getPaymentVendorInfo().getVendorServiceTransactionID();
				}
			}
			
			String amtStr = "";
			String calStr = "";
			Double paymentAmt = null;
			Double convenienceFeeAmt = null;
			Double totalTaxAmt = null;
			Date paymentProcDt = null;
			boolean isPaymentAmountUpdated = false;
			boolean isPaymentProcessDateUpdated = false;
			String paymentActivityReasonDesc = null;

			// 4. do the update
			if (amt != null) {
				String oldAmt = p.getPaymentAmt().toString();
				amtStr = "Update Amount from [" + oldAmt + "] to [" + amt.getBigDecimalValue().toString() + "]";
				// The request amount is turned into a Double and compared with the stored amount
				// through equals. For example, a request of 50.00 against a stored 50.0 counts as
				// unchanged.
				paymentAmt = new Double(amt.getBigDecimalValue().doubleValue());
				if (request.getUpdatePaymentRequest().getConvenienceFeeAmt() != null){
					convenienceFeeAmt = new Double(request.getUpdatePaymentRequest().getConvenienceFeeAmt().getBigDecimalValue().doubleValue());
				}
				if (request.getUpdatePaymentRequest().getTotalTaxAmt() != null){
					totalTaxAmt = new Double(request.getUpdatePaymentRequest().getTotalTaxAmt().getBigDecimalValue().doubleValue());
				}				
				// Only the main amount drives IsAmountUpdated; a change in convenience fee or tax
				// alone still publishes "false".
				if(paymentAmt.equals(p.getPaymentAmt())){
					super.setParameterValue("IsAmountUpdated", "false");
					isPaymentAmountUpdated = false;
				}else {
					super.setParameterValue("IsAmountUpdated", "true");
					isPaymentAmountUpdated = true;
				}
			}else{
				super.setParameterValue("IsAmountUpdated", "false");
				isPaymentAmountUpdated = false;
			}
			
			java.util.Calendar paymentProcDateCal = Calendar.getInstance();			
			paymentProcDateCal.setTime(p.getPaymentProcDt());			
			
			// Both dates are formatted as MMddyyyy strings, so only the calendar day counts. A
			// request for the same day at a different hour is not treated as a date change.
			if(cal != null && DateUtil.formatDateMMddyyyy(cal).compareTo(DateUtil.formatDateMMddyyyy(paymentProcDateCal)) !=0){
				isPaymentProcessDateUpdated = true;
			}else{
				isPaymentProcessDateUpdated = false;
			}
			
			// The reason code is AmountAndDate when both changed, Amount or Date when only one
			// changed, and stays null when neither changed, in which case no activity row is
			// written.
			if (isPaymentAmountUpdated && isPaymentProcessDateUpdated){
				paymentActivityReasonDesc = EPWFReferenceDataConstants.CREATE_REASON_CD.AmountAndDate.name();
			}else if (isPaymentAmountUpdated){
				paymentActivityReasonDesc = EPWFReferenceDataConstants.CREATE_REASON_CD.Amount.name();
			}else if (isPaymentProcessDateUpdated){
				paymentActivityReasonDesc = EPWFReferenceDataConstants.CREATE_REASON_CD.Date.name();
			}
			
			if (paymentActivityReasonDesc != null){
				// The activity is built before any setter runs on the payment, so it records the
				// amount, date, fee and tax as they were before this update.
				PaymentActivity paymentActivity = buildPaymentActivity(p, paymentActivityReasonDesc);
				try{
					PaymentActivityDao paymentActivityDao = (PaymentActivityDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentActivityDao");	
					paymentActivityDao.createEntity(paymentActivity);
				}catch(Exception e){
					logger.error("exception occured while persisting  record in to PAYMENT_ACTIVITY table  :" + paymentActivity.toString());
					// Rethrowing sends control to the outer catch, so the payment is not merged
					// when the activity row cannot be saved.
					throw e;
				}	
			}
			
			// The requested amount is applied whenever it is present, even if it equals the stored
			// one.
			if (amt != null){
				p.setPaymentAmt(paymentAmt);
			}

			if(convenienceFeeAmt != null){
				p.setConvenienceFeeAmt(convenienceFeeAmt);
			}
			if(totalTaxAmt !=null){
				p.setTotalTaxAmt(totalTaxAmt);
			}
			
			// A blank or whitespace-only vendor transaction id leaves the stored vendor payment id
			// untouched.
			if (vendorServiceTransactionID != null && !"".equals(vendorServiceTransactionID.trim())){
				p.setVendorPaymentId(vendorServiceTransactionID);
			}
			// Any supplied date is passed through determinePaymentProcessingDate with the
			// payment's transaction type, schedule, source application and method. The stored
			// processing date is that result, not necessarily the requested one.
			if (cal != null ) {
				Date oldProcDate = new Date(p.getPaymentProcDt().getTime());						
				java.util.Calendar c = java.util.Calendar.getInstance();
					c.setTime(oldProcDate);
				String dateStr = MiscUtils.getDateString(c);
				calStr = "Update Process Date from [" + dateStr + "] to [" + MiscUtils.getDateString(cal) + "]";
				paymentProcDt = new Date(cal.getTimeInMillis());
				logger.info("\nPayment Update Values are: " + amtStr + " " + calStr);
				 transactionType = p.getTransactionTypCd();
				 paymentSchedule = p.getPaymentScheduleCd();
				 paymentMethod = p.getPaymentMethodCd();
				 sourceApplicationCd = p.getSourceApplicationCd();
				 paymentProcessingDate = PaymentValidationsHelper.determinePaymentProcessingDate(
							transactionType,
							paymentSchedule,
							sourceApplicationCd,
							paymentMethod,
							paymentProcDt);
				 logger.info("paymentProcessingDate: " + paymentProcessingDate);
				 p.setPaymentProcDt(paymentProcessingDate);
			}
			
			// For SessionCompletion with vendor HCDE, the payment keeps its existing created
			// application code; every other case uses the header's message source system.
			if("SessionCompletion".equalsIgnoreCase(request.getUpdatePaymentRequest().getUpdatePaymentRequestType().toString())){
				if(EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.HCDE.name().equalsIgnoreCase(p.getVendorCd())){
					createdOrModifiedAppCd = p.getCreatedApplicationCd();
				}else{					
					createdOrModifiedAppCd = request.getUpdatePaymentRequest().getEPWFHeaderInfo().getMessageSrcSystem();
				}
			}else{				
				createdOrModifiedAppCd = request.getUpdatePaymentRequest().getEPWFHeaderInfo().getMessageSrcSystem();
			}
			AuditingFields auditingFileds = p.getAuditFields();
		    // The last update time is always reset to now, but lastUpdatedBy changes only when the
		    // request carries a user id.
		    auditingFileds.setLastUpdateDate(new Timestamp(new Date().getTime()));
		       if(request.getUpdatePaymentRequest().getUserId() != null){
		    	   auditingFileds.setLastUpdatedBy(request.getUpdatePaymentRequest().getUserId());
		       }
		    p.setAuditFields(auditingFileds); 
			// Both the created and the last-modified application code get the same value, so
			// outside the HCDE case the created code is overwritten.
			p.setCreatedApplicationCd(createdOrModifiedAppCd);
			p.setLastModApplicationCd(createdOrModifiedAppCd);
			pdb.merge(p);
			// Later workflow steps read the payment id from this parameter.
			super.setParameterValue("UpdatePaymentService_PaymentId", String.valueOf(request.getUpdatePaymentRequest().getPaymentId()));
		} catch(Exception e) {
			// Every exception, including the controlled ones thrown above, ends here. The full
			// stack trace is logged, and only the message travels on in the new
			// ControlledActivityException.
			AlarmLogger.sendMessage("4020");
			logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));
			throw new ControlledActivityException(e.getMessage());
		}
}

	/**
	 * Copies the payment's id, processing date, amount, fee, tax and audit fields, which are the
	 * same object and not a copy, together with the given reason code into a new activity. The
	 * caller relies on this running before the payment is changed.
	 */
	private PaymentActivity buildPaymentActivity(Payment payment, String paymentActivityReasonDesc) {
		logger.info("buildPaymentActivity(+)");
		
		PaymentActivity paymentActivity = new PaymentActivity();
		paymentActivity.setPaymentId(payment.getPaymentId());
		paymentActivity.setPaymentProcessDt(payment.getPaymentProcDt());
		paymentActivity.setPaymentAmt(payment.getPaymentAmt());
		paymentActivity.setCreateReasonCd(paymentActivityReasonDesc);
		AuditingFields auditFields = payment.getAuditFields();
		paymentActivity.setAuditFields(auditFields);
		paymentActivity.setConvenienceFeeAmt(payment.getConvenienceFeeAmt());
		paymentActivity.setTotalTaxAmt(payment.getTotalTaxAmt());		
		logger.info("buildPaymentActivity(-)");
		return paymentActivity;
	}

}
