/*
 * Records, as a payment service message row, that a voice recording file for a payment consent was
 * sent. It reads the sent file name, the response code and the consent recording id from process
 * parameters. It then looks up the consent recording to get its transaction id and payment id, and
 * inserts a row marked Consent / Voice_Recording / Sent with the current time. DAO and
 * service-locator failures are logged, raise alarms 9001 and 9000, and are not rethrown, so the
 * activity still completes normally.
 */
package com.minozo.epwf.workflow.activities.general.voiceRecording;

import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.PaymentConsentRecording;
import com.minozo.epwf.model.PaymentServiceMessageTable;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentConsentRecordingDao;
import com.minozo.epwf.services.dao.PaymentServiceMessageTableDao;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

import java.sql.Timestamp;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CreatePmtSvcMessageForPmtConsent extends ControlledActivityImpl{
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(CreatePmtSvcMessageForPmtConsent.class);
	
	public void execute() throws ControlledActivityException {
		
		logger.info(EPWFLogFormatter.formatStartMethod());
		try{
			PaymentServiceMessageTableDao paymentServiceMessageTableDao = (PaymentServiceMessageTableDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentServiceMessageTableDao");
			PaymentConsentRecordingDao paymentConsentRecordingDao = (PaymentConsentRecordingDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentConsentRecordingDao");
			String fileName = (String)super.getParameterValue("VoiceRecordingFileTransferProcess_FileNameSentToIBM");
			// The parameter is unboxed into an int, so a missing value throws a
			// NullPointerException, which neither catch block below handles.
			int ibmRespCd =(Integer)super.getParameterValue("VoiceRecordingFileTransferProcess_IBMResponseCd");
			Long paymentConsentRecordingId =(Long)super.getParameterValue("VoiceRecordingFileTransferProcess_PaymentConsentRecordingId");
			//Look up the consent recording by the paymentConsentRecordingId received from the previous process
			PaymentConsentRecording paymentConsentRecord = paymentConsentRecordingDao.findById(paymentConsentRecordingId);
			String transactionId = paymentConsentRecord.getVoiceRecordingTransactionId();			
			Long paymentId = paymentConsentRecord.getPaymentId();
			
			
			//inserting record into the payment service message table
			PaymentServiceMessageTable psm = new PaymentServiceMessageTable();
			psm.setPaymentId(paymentId);
			psm.setServiceResponseDsc(fileName);
			// The numeric response code is stored as its decimal string, for example 0 becomes
			// "0".
			psm.setServiceResponseCd(Integer.toString(ibmRespCd));
			psm.setServiceTransactionId(transactionId);
			psm.setServiceTypeCd(EPWFReferenceDataConstants.SERVICE_TYPE_CD.Consent.name());
			psm.setServiceActionCd(EPWFReferenceDataConstants.SERVICE_ACTION_TYPE.Voice_Recording.name());
			psm.setServiceStatusCd(EPWFReferenceDataConstants.SERVICE_STATUS_CD.Sent.name());
			psm.setServiceRequestDttm(new Timestamp(new Date().getTime()));
			// A fresh, unpopulated AuditingFields is attached rather than one copied from the
			// consent record.
			AuditingFields auditFields = new AuditingFields();
			psm.setAuditFields(auditFields);
			// The entity returned by createEntity replaces psm so that the logged
			// PaymentServiceMessageId is the stored one.
			psm = paymentServiceMessageTableDao.createEntity(psm);
			logger.info("Inserting a record in Payment Service Message Table for Payment :"+paymentId +" PaymentServiceMessageId : " +psm.getPaymentServiceMessageId());
			
		}catch (EPWFDAOException e) {
			
			logger.error("Exception caught in CreatePmtSvcMessageForPmtConsent - in the DAO class ",e);
			 AlarmLogger.sendMessage(9001);
		}catch (ServiceLocatorException e) {
			logger.error("Exception caught in CreatePmtSvcMessageForPmtConsent - while getting instance of Service Locator ",e);
			AlarmLogger.sendMessage(9000);
		}		
		logger.info(EPWFLogFormatter.formatEndMethod());
	}
}
