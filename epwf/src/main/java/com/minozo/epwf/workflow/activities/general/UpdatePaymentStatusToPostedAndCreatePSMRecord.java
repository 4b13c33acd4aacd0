/*
 * Records that capture and posting have finished for the workflow's payment. execute sets the
 * payment to Posted through the DAO. It then writes two payment service message rows: one for the
 * capture step with status Capture_Completed, and one for the posting step with status Posted.
 * Finally it sets the PaymentStatusForPostingNotesAndNotifications variable to Capture_Completed
 * for later steps. createPaymentServiceMessageRecord builds and saves each row from the updated
 * payment.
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

public class UpdatePaymentStatusToPostedAndCreatePSMRecord extends ControlledActivityImpl {
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(UpdatePaymentStatusToPostedAndCreatePSMRecord.class);
	
	public void execute() throws ControlledActivityException {
		logger.info(EPWFLogFormatter.formatStartMethod());
		Payment payment = null;
		try{
			PaymentDao paymentDao = (PaymentDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			payment = paymentDao.updatePaymentStatus(new Long(this.getMasterRequestId()),EPWFReferenceDataConstants.PAYMENT_STATUS.Posted.toString(), "EPWF_APP" );
			
			// The capture row is written first and takes its type from the service action type
			// constant Capture. The posting row takes its type from the service type constant
			// Posting.
			createPaymentServiceMessageRecord(payment, EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Completed.toString(), EPWFReferenceDataConstants.SERVICE_ACTION_TYPE.Capture.toString());
			createPaymentServiceMessageRecord(payment, EPWFReferenceDataConstants.PAYMENT_STATUS.Posted.toString(), EPWFReferenceDataConstants.SERVICE_TYPE_CD.Posting.toString());
			// The variable receives Capture_Completed, not Posted, even though the stored payment
			// status is now Posted.
			super.setParameterValue("PaymentStatusForPostingNotesAndNotifications", EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Completed.toString());
		}
		catch(Exception e){
			// A failure in the status update or in either row is wrapped with code -1. Rows
			// created before the failure are not removed here.
			throw new ControlledActivityException(-1, "Exception caught in UpdatePaymentStatusToPostedAndCreatePSMRecord.execute(). ", e);
		}
		
		logger.info(EPWFLogFormatter.formatEndMethod());
	}
	
	/**
	 * Builds one row that links the payment id, with the vendor payment id as the service
	 * transaction id, to the given status and type, and creates it through the
	 * PaymentServiceMessageTableDao bean. Locator and DAO exceptions propagate to the caller.
	 */
	public void createPaymentServiceMessageRecord(Payment payment, String serviceStatusCd, String serviceTypeCd) throws EPWFDAOException, ServiceLocatorException{
		PaymentServiceMessageTable paymentServiceMessageRec = new PaymentServiceMessageTable();
		PaymentServiceMessageTableDao paymentServiceMessageTableDao = (PaymentServiceMessageTableDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentServiceMessageTableDao");
		
		paymentServiceMessageRec.setPaymentId(payment.getPaymentId());
		paymentServiceMessageRec.setServiceTransactionId(payment.getVendorPaymentId());
		paymentServiceMessageRec.setServiceStatusCd(serviceStatusCd);
		paymentServiceMessageRec.setServiceTypeCd(serviceTypeCd);
		Timestamp currentTimestamp = DateUtil.getCurrentTimeStamp();
		// The response time comes from DateUtil, while the creation and request times below come
		// from separate new Date() calls. The three timestamps are therefore taken one after
		// another and may differ slightly.
		paymentServiceMessageRec.setServiceResponseDttm(currentTimestamp);
		
		AuditingFields auditFields = new AuditingFields();
		auditFields.setCreatedBy("EPWF_APP");
		auditFields.setCreationDate(new Timestamp(new Date().getTime()));
		paymentServiceMessageRec.setAuditFields(auditFields);
		paymentServiceMessageRec.setServiceRequestDttm(new Timestamp(new Date().getTime()));
		
		paymentServiceMessageTableDao.createEntity(paymentServiceMessageRec);
		logger.info("createPaymentServiceMessageRecord -- (-)");
	}
	
	
}
