/*
 * Polls whether the batch payment requests of one batch transaction are still waiting to reach
 * payment, and starts fallout file generation once none are. Each execute call bumps a retry
 * counter kept in the workflow parameter BPRToPaymentRetryCount and compares it with a limit from
 * the EDIProps property group, which defaults to 10. While requests are pending, it returns RETRY
 * until the limit is reached, then fills the email notification parameters and returns
 * SEND_NOTIFICATION. With nothing pending, it runs the fallout processor within the same call and
 * returns SUCCESS.
 */
package com.minozo.epwf.workflow.activities.general.edi;

import com.minozo.epwf.batch.general.EDIFalloutFileGeneratorProcessor;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.constants.EPWFBatchConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.services.dao.BatchPaymentRequestDAO;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This activity checks whether BPR records of the current Batch_Transaction_id are still pending processing to Payment.
 * While records are pending it returns RETRY; once the retry limit is reached it sets up an email notification and
 * returns SEND_NOTIFICATION. When nothing is pending, the fallout files generation process is launched.
 */
public class VerifyBPRCountAndLaunchFallout extends ControlledActivityImpl {

  private static Log logger = LogFactory.getLog(VerifyCountInStageEDIAndBPR.class);
  private BatchPaymentRequestDAO batchPaymentRequestDAO;
  Long batchTransactionId;
  PropertyManager propMgr = PropertyManagerImpl.getInstance();
  /**
   * Loaded from the workflow parameter on each call, so the count carries over between calls only
   * through that parameter, not through this field.
   */
  Integer retryCount = null;
  int maxRetryCount = -1;

  public void execute() throws ControlledActivityException {
    batchTransactionId = Long.valueOf(super.getMasterRequestId());
    logger.info("(+)VerifyBPRCountAndLaunchFallout - execute(), batchTransactionId: " + batchTransactionId);

    try {

      batchPaymentRequestDAO = (BatchPaymentRequestDAO) ServiceLocator.getInstance().getEJB(BatchPaymentRequestDAO.class.getName());

      if (super.getParameterValue("BPRToPaymentRetryCount") != null) {
        retryCount = (Integer) super.getParameterValue("BPRToPaymentRetryCount");
      }
      // The first call for a process has no stored count, so the count starts at zero and is saved
      // right away.
      if (retryCount == null) {
        retryCount = new Integer(0);
        super.setParameterValue("BPRToPaymentRetryCount", retryCount);
      }
      // The property value is trimmed before parsing; a non-numeric value throws and is reported
      // through the catch as an activity failure.
      if (propMgr.getStringProperty("EDIProps", "RetryCountforBPRtoPayment") != null) {
        maxRetryCount =
            Integer.parseInt(propMgr.getStringProperty("EDIProps", "RetryCountforBPRtoPayment").trim());
      }
      else {
        maxRetryCount = 10; // default retry count
      }
      retryCount = retryCount.intValue() + 1;

      logger.info("RetryCount::" + retryCount);
      // The incremented count is saved before the pending check, so every outcome, including
      // SUCCESS, leaves the new count stored.
      super.setParameterValue("BPRToPaymentRetryCount", retryCount);

      if (batchPaymentRequestDAO.isBPRToPaymentRecProcessPending(batchTransactionId)) {
        // With the default limit of 10 and requests still pending, calls one to nine return RETRY,
        // and the tenth and every later call return SEND_NOTIFICATION.
        if (retryCount.intValue() >= maxRetryCount) {
          String emailBody =
              propMgr.getStringProperty("BPRtoPayment.EmailNotification", "EmailBody") + " for Batch_Transaction_Id:" + batchTransactionId;
          String emailSubject = propMgr.getStringProperty("BPRtoPayment.EmailNotification", "EmailSubject");
          // Failures inside this call are swallowed, so SEND_NOTIFICATION is still returned even
          // when the address properties could not be read.
          setEMailNotificationProperties(emailSubject, emailBody);
          setReturnCode("SEND_NOTIFICATION");
        }
        else {
          setReturnCode("RETRY");
        }
      }
      else {
        logger.info(" calling launchEDIFalloutprocess...... START .....:" + new Date());
        // Runs synchronously; an exception from fallout generation skips SUCCESS and surfaces as a
        // ControlledActivityException.
        launchEDIFalloutprocess(batchTransactionId);
        logger.info(" EDIFalloutprocess......END.........:" + new Date());
        setReturnCode("SUCCESS");
      }

    } catch (Exception e) {
      logger.info("Caught Exception in VerifyBPRCountAndLaunchFallout activity for the batchTransactionId: " + batchTransactionId, e);
      throw new ControlledActivityException("Caught exception in VerifyBPRCountAndLaunchFallout", e);
    }
    logger.info("(-)VerifyBPRCountAndLaunchFallout - execute(), batchTransactionId: " + batchTransactionId);
  }

  /**
   * This method launches fallout files generation process.
   * 
   * @param batchTransactionId
   */
  public void launchEDIFalloutprocess(Long batchTransactionId) {
    logger.info("(+)launchEDIFalloutprocess()....." + batchTransactionId);

    Map<EPWFBatchConstants.EDI_FALLOUT_BATCH_REQUEST_KEYS, String> arguments =
        new HashMap<EPWFBatchConstants.EDI_FALLOUT_BATCH_REQUEST_KEYS, String>();
    // The batch transaction id is the only argument, and it is passed as a string.
    arguments.put(EPWFBatchConstants.EDI_FALLOUT_BATCH_REQUEST_KEYS.BatchTransId, String.valueOf(batchTransactionId));

    EDIFalloutFileGeneratorProcessor ediFalloutProcess = new EDIFalloutFileGeneratorProcessor();
    ediFalloutProcess.processBatch(arguments);

  }

  /**
   * Utility method to set the e-mail notification properties.
   * 
   * @param subject the email subject
   * @param body the email body
   */
  private void setEMailNotificationProperties(String subject, String body) {

    try {
      // Calling toString on a missing property throws. All three reads happen before any parameter
      // is set, so the failure lands in the catch below and leaves the email parameters unset.
      String toAddresses =
          MiscUtils.getApplicationProperty("EDI.Files.Reject.Notification", "email.to").toString();

      String ccAddresses =
          MiscUtils.getApplicationProperty("EDI.Files.Reject.Notification", "email.cc").toString();

      String fromAddress =
          MiscUtils.getApplicationProperty("EDI.Files.Reject.Notification", "email.from").toString();

      super.setParameterValue("EPWFEmailNotification_TO", toAddresses);
      super.setParameterValue("EPWFEmailNotification_FROM", fromAddress);
      super.setParameterValue("EPWFEmailNotification_CC", ccAddresses);
      super.setParameterValue("EPWFEmailNotification_EmailBody", body);
      super.setParameterValue("EPWFEmailNotification_EmaiSubject", subject);
      // The template name is fixed, so every notification from this activity uses the same HTML
      // template.
      super.setParameterValue("EPWFEmailNotification_Template", "EPWFFileRejectNotification.html");

    } catch (Exception e) {
      logger.error("Email notification activity failed", e);
      AlarmLogger.sendMessage(9004);
    }
  }
}
