/*
 * Sets the status of one payment consent recording to Staged. The DAO comes from the service
 * locator, the record id comes from the
 * VoiceRecordingFileTransferProcess_PaymentConsentRecordingId process parameter, and "EPWF_APP" is
 * passed with the new status. It mirrors the SentToIBM update step and differs only in the status
 * code and messages, so a change to one usually belongs in both.
 */
package com.minozo.epwf.workflow.activities.general.voiceRecording;

import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.model.PaymentConsentRecording;
import com.minozo.epwf.services.dao.PaymentConsentRecordingDao;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UpdatePaymentConsentStatusToStaged extends ControlledActivityImpl {

	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(UpdatePaymentConsentStatusToStaged.class);
	
    /**
     * Default constructor. 
     */
     public UpdatePaymentConsentStatusToStaged() {
    	
    }
     
	public void execute() throws ControlledActivityException {
		logger.info(EPWFLogFormatter.formatStartMethod());
		try {
			PaymentConsentRecordingDao paymentConsentRecordingDao = (PaymentConsentRecordingDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentConsentRecordingDao");
			// A null id is passed to the DAO unchanged, so how it is handled depends on
			// updatePaymentConsentStatus.
			Long paymentConsentRecordingId = (Long) super.getParameterValue("VoiceRecordingFileTransferProcess_PaymentConsentRecordingId");
			PaymentConsentRecording updatedPaymentConsentRecord = paymentConsentRecordingDao.updatePaymentConsentStatus(paymentConsentRecordingId, EPWFReferenceDataConstants.RECORD_STATUS_CD.Staged.toString(), "EPWF_APP");
			logger.info("Updated Payment Consent  Status to Staged  for :"+updatedPaymentConsentRecord.getPaymentConsentRecordingId());
		} catch(Exception e) {
			logger.error("Exception caught in UpdatePaymentConsentStatusToStaged .execute(). ", e);
			// Every failure, whether the lookup, the update or the log call, is wrapped here with
			// code -1 and no retry.
			throw new ControlledActivityException(-1, "Exception caught in UpdatePaymentConsentStatusToStaged .execute(). ", e);
		} 
		logger.info(EPWFLogFormatter.formatEndMethod());
	}

}
