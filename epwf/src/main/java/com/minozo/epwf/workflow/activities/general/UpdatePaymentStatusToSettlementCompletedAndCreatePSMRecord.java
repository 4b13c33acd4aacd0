/*
 * Workflow activity that marks the current payment Settlement Completed and then records a Capture
 * entry in the payment service message table. execute updates the status first and passes the
 * Payment that the DAO returns to createPaymentServiceMessageRecord, which copies the payment's
 * ids into a new record and saves it. Only after both steps succeed does execute set the workflow
 * parameter that tells later steps to treat the payment as Capture Completed. Any failure along
 * the way is wrapped in a ControlledActivityException.
 */
package com.minozo.epwf.workflow.activities.general;

import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.DateUtil;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.PaymentServiceMessageTable;
import com.minozo.epwf.services.dao.EPWFDAOException;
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
 *         This activity is used for the following: 
 *         a.Update the payment status to Settlement Completed in the Payment Table.
 *         b.create the payment service message row.
 * 
 */
public class UpdatePaymentStatusToSettlementCompletedAndCreatePSMRecord extends
		ControlledActivityImpl {

	/** logger object for this class */
	private static Log logger = LogFactory
			.getLog(UpdatePaymentStatusToSettlementCompletedAndCreatePSMRecord.class);

	@Override
	public void execute() throws ControlledActivityException {
		logger.info(EPWFLogFormatter.formatStartMethod());
		try {
			PaymentDao paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB(PaymentDao.class.getName());
			// The returned Payment must not be null, since the record builder reads its payment id
			// and vendor payment id.
			Payment paymentObj = paymentDao.updatePaymentStatus(new Long(this.getMasterRequestId()), EPWFReferenceDataConstants.PAYMENT_STATUS.Settlement_Completed.toString(), "EPWF_APP");			
			// create payment service message record
			createPaymentServiceMessageRecord(paymentObj);
			// Set last, so the parameter is never written when the update or the record creation
			// throws. The value is Capture Completed, not the Settlement Completed status just
			// written.
			super.setParameterValue("PaymentStatusForPostingNotesAndNotifications",EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Completed.toString());
			
		} catch (Exception e) {
			throw new ControlledActivityException(
					-1,
					"Exception caught in UpdatePaymentStatusToSettlementCompletedAndCreatePSMRecord.execute(). ",
					e);
		}
		logger.info(EPWFLogFormatter.formatEndMethod());

	}

	/**
	 * Creates the payment service message record.
	 * 
	 * @param paymentObj
	 *            the payment
	 * @throws EPWFDAOException
	 * @throws ServiceLocatorException
	 */
	public void createPaymentServiceMessageRecord(Payment paymentObj) throws EPWFDAOException, ServiceLocatorException {
		PaymentServiceMessageTable paymentServiceMessageRec = new PaymentServiceMessageTable();
		PaymentServiceMessageTableDao paymentServiceMessageTableDao = (PaymentServiceMessageTableDao) ServiceLocator.getInstance().getEJB(PaymentServiceMessageTableDao.class.getName());

		paymentServiceMessageRec.setPaymentId(paymentObj.getPaymentId());
		paymentServiceMessageRec.setServiceTransactionId(paymentObj.getVendorPaymentId());
		// The record carries status Capture Completed and action type Capture, while the Payment
		// row itself was set to Settlement Completed.
		paymentServiceMessageRec.setServiceStatusCd(EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Completed.toString());
		paymentServiceMessageRec.setServiceTypeCd(EPWFReferenceDataConstants.SERVICE_ACTION_TYPE.Capture.toString());
		// The response time and the creation and request times below are each taken separately, so
		// they need not match exactly.
		Timestamp currentTimestamp = DateUtil.getCurrentTimeStamp();
		paymentServiceMessageRec.setServiceResponseDttm(currentTimestamp);
		AuditingFields auditFields= new AuditingFields();
		auditFields.setCreatedBy("EPWF_APP");
		auditFields.setCreationDate(new Timestamp(new Date().getTime()));
		paymentServiceMessageRec.setAuditFields(auditFields);
		paymentServiceMessageRec.setServiceRequestDttm(new Timestamp(new Date().getTime()));
		
		// Saved only after every field is set. Callers outside execute must handle the declared
		// DAO and locator exceptions themselves.
		paymentServiceMessageTableDao.createEntity(paymentServiceMessageRec);
		logger.info("createPaymentServiceMessageRecord -- (-)");
	}

}
