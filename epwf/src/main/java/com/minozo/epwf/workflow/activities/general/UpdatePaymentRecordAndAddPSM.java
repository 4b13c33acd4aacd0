/*
 * Approves a single payment and records the approval. execute loads the payment whose id is the
 * master request id, sets its status to Approved, re-masks its stored account number through the
 * wallet helper, updates the audit fields, then merges and flushes it. createPaymentServiceMessage
 * then persists a payment service message row. That row carries the payment id, the payment
 * verification reference as service transaction id, type Authorization and status Approved, with a
 * service action chosen from the payment method and schedule. Errors from either step are logged
 * as fatal and rethrown as ControlledActivityException.
 */
package com.minozo.epwf.workflow.activities.general;

import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.validations.EPWFWalletCommonHelper;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.PaymentServiceMessageTable;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.services.dao.PaymentServiceMessageTableDao;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

import java.sql.Timestamp;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This activity will perform following Functions
 * 1) Update the PAYMENT Table with PaymentStatusCode = 'Approved'.
 * 2) Create a PaymentServiceMessage object in PAYMENT_SERVICE_MESSAGE_TABLE
 *
 */
public class UpdatePaymentRecordAndAddPSM extends ControlledActivityImpl {

	private static Log logger = LogFactory.getLog( UpdatePaymentRecordAndAddPSM.class );
	
	
	/**
	 * Update the PaymentStatus with "Approved" for respective paymentId.
	 * Create PaymentServiceMessage for respective paymentId
	 */
	@Override
	public void execute() throws ControlledActivityException {
		logger.info( "(+) execute" ); 
		PaymentDao paymentDao = null; 
		// Get the masterRequestId of the process instance from the pvar.
		String masterReqId = getMasterRequestId();
		// The conversion runs outside the try, so a non-numeric master request id raises
		// NumberFormatException from execute without being logged or wrapped.
		Long paymentId = Long.valueOf(masterReqId);
		logger.info("PaymentId=" + paymentId);

		Payment payment = null;
		try {
			// Getting the payment information from db for given payment id.
			paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			payment = paymentDao.findById(paymentId);
			payment.setPaymentStatusCd(EPWFReferenceDataConstants.PAYMENT_STATUS.Approved.toString());
            // The value read from the masked account field is passed through the helper, and the
            // result is written back to the same field.
            payment.setMaskedPaymentAcctNo(EPWFWalletCommonHelper.maskAccount(payment.getMaskedPaymentAcctNo()));
            payment.getAuditFields().setLastUpdatedBy("EPWF_APP");
            payment.getAuditFields().setLastUpdateDate(new Timestamp(new Date().getTime()));
            
			// The payment is merged and flushed before the message is created, so the message is
			// built from the already-approved payment, and a failure while creating the message
			// still surfaces as an exception from execute.
			paymentDao.mergeEntity(payment);
			paymentDao.flush();

			// Once payment status is "Approved" we need to create the PaymentServiceMessage object for that particular payment
			createPaymentServiceMessage(payment);
				
		} catch (ServiceLocatorException e) {
			logger.fatal(e.getMessage(),e);
			throw new ControlledActivityException(e.getMessage());
		} catch (Exception e) {
			logger.fatal(e.getMessage(),e);
			throw new ControlledActivityException(e.getMessage());
		}
		logger.info( "(-) execute" );
	}		
		
	/**
	 * Reads the payment's id, method, schedule and verification reference to build the row; it
	 * does not change the payment.
	 */
	public void createPaymentServiceMessage(Payment payment) throws ControlledActivityException {
		
		logger.info( "(+) createPaymentServiceMessage" );
		PaymentServiceMessageTableDao paymentServiceMessageTableDao = null;
		PaymentServiceMessageTable paymentServiceMessage = new PaymentServiceMessageTable();
		try {
			//Setting up the "payment ID" for "PAYMENT_SERVICE_MESSAGE_TABLE" table
			paymentServiceMessage.setPaymentId(payment.getPaymentId());
            if(payment != null) {
                String paymentMethod = payment.getPaymentMethodCd();
                // Comparisons ignore case and put the constant first. ACH maps to ACHVerify, CARD
                // with OneTime maps to CardAuthorize, and CARD with Scheduled maps to CardVerify;
                // any other combination, including a null method or schedule, leaves the service
                // action unset.
                if (EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ACH.name().equalsIgnoreCase(paymentMethod)) {
                    paymentServiceMessage.setServiceActionCd(EPWFReferenceDataConstants.SERVICE_ACTION_TYPE.ACHVerify.name());
                }
                if (EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD.name().equalsIgnoreCase(paymentMethod)) {
                    String paymentScheduleCd = payment.getPaymentScheduleCd();
                    if (EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.OneTime.name().equalsIgnoreCase(paymentScheduleCd)) {
                        paymentServiceMessage.setServiceActionCd(EPWFReferenceDataConstants.SERVICE_ACTION_TYPE.CardAuthorize.name());
                    } else if (EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.Scheduled.name().equalsIgnoreCase(paymentScheduleCd)) {
                        paymentServiceMessage.setServiceActionCd(EPWFReferenceDataConstants.SERVICE_ACTION_TYPE.CardVerify.name());
                    }
                }
            }
			//Setting up paymentVerificationRefValue for PSM Service Transaction Id 
			paymentServiceMessage.setServiceTransactionId(payment.getPaymentVerificationRefVal());
			paymentServiceMessage.setServiceTypeCd(EPWFReferenceDataConstants.SERVICE_TYPE_CD.Authorization.toString());
			paymentServiceMessage.setServiceStatusCd(EPWFReferenceDataConstants.SERVICE_STATUS_CD.Approved.toString());
			
			// Set the audit fields for PAYMENT_SERVICE_MESSAGE_TABLE table
			AuditingFields auditFields = new AuditingFields();

			// Only the creation audit fields are filled for the new row; the last-update fields
			// stay as a fresh AuditingFields holds them.
			auditFields.setCreatedBy("EPWF_APP");
			auditFields.setCreationDate(new Timestamp(new Date().getTime()));

			paymentServiceMessage.setAuditFields(auditFields);

			// getting the EJB reference for PaymentServiceMessageTableDao
			paymentServiceMessageTableDao = (PaymentServiceMessageTableDao) ServiceLocator
					.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentServiceMessageTableDao");
			// The DAO is looked up on each call rather than held in a field.
			paymentServiceMessageTableDao.persistent(paymentServiceMessage);

		} catch (ServiceLocatorException e) {
			logger.fatal(e.getMessage(), e);
			// Here a lookup failure is wrapped with its cause kept, whereas execute passes on only
			// the message.
			throw new ControlledActivityException("ServiceLocatorException while creating the PaymentServiceMessage", e);
		} catch (Exception e) {
			logger.fatal(e.getMessage(),e);
			throw new ControlledActivityException(e.getMessage(), e);
		}
		logger.info( "(-) createPaymentServiceMessage" );
	}	
}
