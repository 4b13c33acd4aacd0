/*
 * Marks the payment named by the master request id as Posted and records the posting. execute sets
 * the status through the payment DAO, which returns the payment, and passes it to
 * createPaymentServiceMessageRecord, which inserts one payment service message row with the
 * payment's id and vendor payment id. A failure in either step fails the activity with the
 * original exception kept as cause.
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
 * 
 * @Description This activity sets the payment status to Posted and records the posting
 * in the payment service message table. 
 */

public class UpdatePaymentStatusPostedPSMposted extends ControlledActivityImpl {
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(UpdatePaymentStatusPostedPSMposted.class);

	/* (non-Javadoc)
	 * @see com.minozo.mdw.workflow.activity.ControlledActivity#execute()
	 */
	@Override
	public void execute() throws ControlledActivityException{

		logger.info(EPWFLogFormatter.formatStartMethod());

		try{
			PaymentDao paymentDao =  (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");

			// The DAO both sets the status and returns the payment whose ids the message record
			// needs; "EPWF_APP" is the updating user.
			Payment payment = paymentDao.updatePaymentStatus(new Long(getMasterRequestId()), 
					EPWFReferenceDataConstants.PAYMENT_STATUS.Posted.toString(), "EPWF_APP");

			createPaymentServiceMessageRecord(payment);

		}catch (Exception e){
			// Error code -1 and the caught exception are passed on, so the cause survives.
			throw new ControlledActivityException(
					-1,
					"Exception caught in UpdatePaymentStatusPostedPSMposted.execute(). ",
					e);
		}

		logger.info(EPWFLogFormatter.formatEndMethod());
	}
	
		
	/**
	 * Creates the payment service message record for the posted payment.
	 * @param payment
	 * @throws EPWFDAOException
	 * @throws ServiceLocatorException
	 */
	public void createPaymentServiceMessageRecord (Payment payment) throws EPWFDAOException , ServiceLocatorException {
		
		PaymentServiceMessageTable paymentServiceMessageRec = new PaymentServiceMessageTable();
	
		PaymentServiceMessageTableDao paymentServiceMessageTableDao =  (PaymentServiceMessageTableDao) ServiceLocator.
															getInstance().getEJB("com.minozo.epwf.services.dao.PaymentServiceMessageTableDao");
			
			
		
			paymentServiceMessageRec.setPaymentId(payment.getPaymentId());
			paymentServiceMessageRec.setServiceTransactionId(payment.getVendorPaymentId());
			// The status is the payment status name Posted, paired with service type Posting.
			paymentServiceMessageRec.setServiceStatusCd(EPWFReferenceDataConstants.PAYMENT_STATUS.Posted.toString());
			paymentServiceMessageRec.setServiceTypeCd(EPWFReferenceDataConstants.SERVICE_TYPE_CD.Posting.toString());
			
			Timestamp currentTimestamp = DateUtil.getCurrentTimeStamp(); 
			// Response time comes from DateUtil and request time from a new Date; both are the
			// time this record is built.
			paymentServiceMessageRec.setServiceResponseDttm(currentTimestamp);
			
			// Only creator and creation date are filled; the last-update audit fields are left
			// unset.
			AuditingFields auditFields = new AuditingFields();
			auditFields.setCreatedBy("EPWF_APP");
			auditFields.setCreationDate(new Timestamp(new Date().getTime()));
			paymentServiceMessageRec.setAuditFields(auditFields);
			paymentServiceMessageRec.setServiceRequestDttm(new Timestamp(new Date().getTime()));
			
			//Here an entry is made in Payment_service_message table for the payment status = Posted 
			//and also for type of service = Posting
			//with the VendorPaymentId of the payment.
			paymentServiceMessageTableDao.createEntity(paymentServiceMessageRec);
			logger.info("createPaymentServiceMessageRecord -- (-)");	
				
	}

}
