/*
 * Workflow activity that queues an email notification for one payment by inserting a row into the
 * payment service message table. execute reads the payment id from the master request id and hands
 * it, with the EMail action name, to a static helper that looks up the DAO, fills in the row and
 * saves it. Any failure inside execute's try is rethrown as a ControlledActivityException with
 * code -1.
 */
package com.minozo.epwf.workflow.activities.general.notification;

import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.PaymentServiceMessageTable;
import com.minozo.epwf.services.dao.EPWFDAOException;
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
 * This activity takes the payment Id from the master request id.
 * It creates an email notification record for that payment Id in Payment Service Message Table.
 */
public class CreatePmtSvcMsgForEmailNotification extends ControlledActivityImpl {
	
	private static final long serialVersionUID = 1L;
	private static Log log = LogFactory.getLog(CreatePmtSvcMsgForEmailNotification.class);

	/**
	 * The payment id is converted from the master request id before the try, so a non-numeric id
	 * surfaces as a NumberFormatException instead of the wrapped exception.
	 */
	public void execute() throws ControlledActivityException {
		log.info("(+) CreatePmtSvcMsgForEmailNotification - execute()");

		// getting the master request ID
		Long paymentId = new Long(getMasterRequestId());
		String serviceAction = null;

		try {
			serviceAction = EPWFReferenceDataConstants.SERVICE_ACTION_TYPE.EMail.name();	
			
			createPaymentServiceMessageRecord(paymentId, serviceAction);
			
		} catch (Exception e) {
			throw new ControlledActivityException(-1, "Exception caught in CreatePmtSvcMsgForEmailNotification() ", e);
		}

		log.info("(-) CreatePmtSvcMsgForEmailNotification - execute()");

	}


	/**
	 * Each call inserts one new row marked Notification_Pending with type Notification, the given
	 * action and a newly constructed AuditingFields object. The DAO is fetched through
	 * ServiceLocator on every call, and errors from the lookup or the insert go back to execute.
	 */
	private static void createPaymentServiceMessageRecord(Long paymentId, String serviceAction)
	throws ServiceLocatorException, EPWFDAOException {
			log.info("(+) CreatePmtSvcMsgForEmailNotification()");
			
			PaymentServiceMessageTableDao paymentServiceMessageTableDao = (PaymentServiceMessageTableDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentServiceMessageTableDao");
			PaymentServiceMessageTable paymentServiceMessage = new PaymentServiceMessageTable();
			AuditingFields auditFields = new AuditingFields();
			paymentServiceMessage.setAuditFields(auditFields);
			paymentServiceMessage.setPaymentId( paymentId);
			paymentServiceMessage.setServiceStatusCd( EPWFReferenceDataConstants.SERVICE_STATUS_CD.Notification_Pending.name());
			paymentServiceMessage.setServiceActionCd( serviceAction);
			paymentServiceMessage.setServiceTypeCd( EPWFReferenceDataConstants.SERVICE_TYPE_CD.Notification.name());
			// The request timestamp is the current server time, to the millisecond, taken when the
			// row is built.
			paymentServiceMessage.setServiceRequestDttm(new Timestamp(new Date().getTime()));
			paymentServiceMessageTableDao.createEntity(paymentServiceMessage);
			log.info("(-) CreatePmtSvcMsgForEmailNotification()");
		}
}
