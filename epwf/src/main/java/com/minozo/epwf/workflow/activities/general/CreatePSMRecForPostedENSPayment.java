/*
 * Records that a payment has been posted by inserting a Posting-type payment service message with
 * status Posted. This is skipped when a Posting message for the payment already has that status.
 * The payment id is the workflow's master request id: existing messages are read through
 * PaymentDao and the new row is written through PaymentServiceMessageTableDao. DAO or locator
 * failures while creating the row are logged and raise an alarm without failing the activity,
 * while any failure during the lookup fails it.
 */
package com.minozo.epwf.workflow.activities.general;

import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.DateUtil;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.PaymentServiceMessage;
import com.minozo.epwf.model.PaymentServiceMessageTable;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.services.dao.PaymentServiceMessageTableDao;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

import java.sql.Timestamp;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class will create a posted payment service message record for an ENS
 * payment, unless one already exists
 * 
 */
public class CreatePSMRecForPostedENSPayment extends ControlledActivityImpl {

	private static final long serialVersionUID = 1L;
	private static Log log = LogFactory
			.getLog(CreatePSMRecForPostedENSPayment.class);

	public void execute() throws ControlledActivityException {

		// Parsed outside the try, so a non-numeric master request id throws NumberFormatException
		// directly instead of a ControlledActivityException.
		Long paymentId = Long.valueOf(super.getMasterRequestId());
		// Starts true and only turns false when an existing Posted message is found, so an empty
		// or missing list leads to an insert.
		boolean canRecPersisted = true;
		try {
			log.debug(EPWFLogFormatter.formatStartMethod());
			PaymentDao payDao = (PaymentDao) ServiceLocator.getInstance()
					.getEJB("com.minozo.epwf.services.dao.PaymentDao");

			// check if the payment id has been inserted into Payment Service Message table
			List<PaymentServiceMessage> psmList = null;
			// Returns every Posting-type message for the payment, whatever its status. The loop
			// below decides by status.
			psmList = payDao.getPaymentServiceMessagesByPaymentAndType(paymentId,
					EPWFReferenceDataConstants.SERVICE_TYPE_CD.Posting
					.name());
			String convertedPostingStatusCd = EPWFReferenceDataConstants.SERVICE_STATUS_CD.Posted.name();
			
			log.info("Converted Posting Status Code " + convertedPostingStatusCd + "for payment id" + paymentId);

			if (psmList != null) 
				for (PaymentServiceMessage psm : psmList) {
					// Compared ignoring case, so a stored "POSTED" also counts as already
					// recorded. Messages with any other status do not block the insert.
					if(convertedPostingStatusCd.equalsIgnoreCase(psm.getServiceStatusCd())) {
						canRecPersisted = false;
						log.info("The payment id "+ paymentId +" is already inserted into Payment Service Message table");
						break;
					}
			}
			
			if(canRecPersisted) {
			try {
				// The same timestamp is used for request and response, so the row is written as
				// already answered.
				Timestamp currentTima = DateUtil.getCurrentTimeStamp();
				PaymentServiceMessageTableDao paymentServMsgTblDao = (PaymentServiceMessageTableDao) ServiceLocator
				.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentServiceMessageTableDao");
				
				PaymentServiceMessageTable paymentServMsg = new PaymentServiceMessageTable();
				paymentServMsg.setPaymentId(paymentId);
				paymentServMsg.setServiceRequestDttm(currentTima);
				paymentServMsg.setServiceResponseDttm(currentTima);
				paymentServMsg.setServiceStatusCd(convertedPostingStatusCd);
				paymentServMsg.setServiceTypeCd(EPWFReferenceDataConstants.SERVICE_TYPE_CD.Posting
						.name());
				// The audit fields get no values here; their contents are whatever the
				// AuditingFields constructor sets.
				paymentServMsg.setAuditFields(new AuditingFields());
				paymentServMsgTblDao.createEntity(paymentServMsg);
				log.info("paymentServMsg record created with payment service message id:"+paymentServMsg.getPaymentServiceMessageId());
			}catch (EPWFDAOException daoExp) {
					// Errors inside the insert are logged and alarmed (9001 for DAO, 9000 for
					// locator) but not rethrown, so the workflow continues without the record.
					log.error("Error occured while persisting/Updating/Retrieving records to/from database", daoExp);
					AlarmLogger.sendMessage(9001);
				} catch (ServiceLocatorException srvLocExp) {
					log.error("Service Locator Exception", srvLocExp);
					AlarmLogger.sendMessage(9000);
				}
				}
			} catch (Exception exc) {
				// Reached by failures in the lookup stage and by any other unchecked error, which
				// is wrapped so the workflow sees the activity fail.
				log.error(
						"Error occured while persisting/Updating/Retrieving records to/from database",
						exc);
				throw new ControlledActivityException(
						"Caught exception in CreatePSMRecForPostedENSPayment activity",
						exc);
			}
		log.debug(EPWFLogFormatter.formatEndMethod());

	}
}
