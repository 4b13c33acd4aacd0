package com.minozo.epwf.workflow.activities.evaluators;

import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.wrappers.epwf.StagingBatchActivityWrapper;
import com.minozo.epwf.xmlSchema.MDWProcessMappingDocument;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledEvaluationActivityImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The StageNotationsEvaluator class is used to evaluate the paymentStatus to
 * decide whether the notations need to be staged or not depending on the
 * payment status which are configurable in application properties.
 */
public class StageNotationsEvaluator extends ControlledEvaluationActivityImpl {
  /* Generated serial version. */
  private static final long serialVersionUID = 1L;

  /* The instance of LOGGER. */
  private static Log logger = LogFactory.getLog(StageNotationsEvaluator.class);
  

  /**
   * To stage the notations based on the payment status, return code is set to
   * YES or NO otherwise.
   * 
   * @see com.minozo.mdw.workflow.activity.ControlledEvaluationActivity#evaluate()
   */
  public void evaluate() throws ControlledActivityException {
    logger.info("(+) StageNotationsEvaluator");
    
    boolean isStagingRequired = false;

    String masterReqId = this.getMasterRequestId();
    // This runs outside the try, so a non-numeric master request id throws NumberFormatException
    // straight out of evaluate.
    Long paymentId = Long.valueOf(masterReqId);
    logger.info("PaymentId= " + paymentId);

    PaymentDao paymentDao = null;
    Payment payment = null;
    String paymentStatus = null;
    try {
    	
        // The process variable takes precedence. The payment is read from the database only when
        // the variable is empty, and the result is written back so later runs skip the lookup.
        paymentStatus = (String)super.getParameterValue("AcctNotationsSubProcess_PaymentStatus");

        if (MiscUtils.isStringNullOrEmpty(paymentStatus)) {
          
        	// get the payment status from the payment object
            ServiceLocator serviceLocator = ServiceLocator.getInstance();
            paymentDao = (PaymentDao)serviceLocator.getEJB("com.minozo.epwf.services.dao.PaymentDao");
            payment = paymentDao.findEntityById(paymentId);
            paymentStatus = payment.getPaymentStatusCd();
            super.setParameterValue("AcctNotationsSubProcess_PaymentStatus", paymentStatus);
        }
        
        logger.info("Payment status :" + paymentStatus);
        // The property is a comma-separated list of statuses. "A,B" splits into "A" and "B", but
        // "A, B" yields " B", which never matches because entries are not trimmed.
        String eligiblePaymentStatuses = MiscUtils.getApplicationProperty("AcctNotationsSubProcess", "PaymentStatus");

        // A missing or empty property means nothing is staged and the return code is NO.
        if (!MiscUtils.isStringNullOrEmpty(eligiblePaymentStatuses)) {
          eligiblePaymentStatuses = eligiblePaymentStatuses.toString();
          logger.info("PaymentStatuses which need to be staged as defined in Application Properties"
                  + eligiblePaymentStatuses);

          String[] paymentStatuses = eligiblePaymentStatuses.split(",");

          for (String eligiblePaymentStatus : paymentStatuses) {
            // check the current payment status is found the be in the configured list of payment status from the application properties
            if (paymentStatus.equalsIgnoreCase(eligiblePaymentStatus)) {
              isStagingRequired = true;
              break;
            }
          }
        }
        logger.info("Is staging required " + isStagingRequired);
        if (isStagingRequired) {
          // set the payment status
          super.setParameterValue("StageRecordsActivity_PaymentStatus", paymentStatus);

          MDWProcessMappingDocument.MDWProcessMapping.ProcessVariable processVariable = MDWProcessMappingDocument.MDWProcessMapping.ProcessVariable.Factory.newInstance();
          processVariable.setName("NotesSubProcess_PaymentStatus".toString());
          processVariable.setValue(paymentStatus);
          MDWProcessMappingDocument.MDWProcessMapping.ProcessVariable[] processVariables = { processVariable};
          StagingBatchActivityWrapper designerProcessInputVal = new StagingBatchActivityWrapper();

          designerProcessInputVal.setProcessVariable(processVariables);

          // set the input val for the designer subprocess
          super.setParameterValue("StageRecordsActivity_DesignerProcessInputVal", designerProcessInputVal.toString());
          
          //set the activity type
          super.setParameterValue("StageRecordsActivity_ActivityType", EPWFReferenceDataConstants.ACTIVITY_TYPE.Notation.toString());
          this.setReturnCode("YES");
          logger.info("ReturnCode set to: YES");
        } else {
          this.setReturnCode("NO");
          logger.info("ReturnCode set to: NO");
        }

      }
      catch (ServiceLocatorException e) {
        // Locator and DAO failures are rethrown with the message only.
        logger.error(e.getMessage(), e);
        throw new ControlledActivityException(e.getMessage());
      }
      catch (EPWFDAOException e) {
        logger.error(e.getMessage(), e);
        throw new ControlledActivityException(e.getMessage());
      }
      catch (Exception e) {
        // Other exceptions are logged and rethrown with the message only.
        logger.error("Exception occured while staging the record  ", e);
        throw new ControlledActivityException(e.getMessage());
      }
      logger.info("(-) StageNotationsEvaluator");
  }
}
