/*
 * Quartz job that reads capture-batch settings from its job data map and asks
 * CaptureRequestBatchHelper whether enough capture-ready payments exist for the schedule, method
 * and vendor. Only when that check passes does it hand a keyed argument map to a new
 * IBMBatchCaptureRequestProcessor. A failed check, or any exception, is logged and raised as an
 * email/log alarm through AlarmLogger rather than rethrown, so execute returns normally to Quartz.
 * Each firing builds its own map and processor; the static logger is the only shared state.
 */
package com.minozo.epwf.timers.quartz;

import com.minozo.epwf.batch.capture.CaptureRequestBatchHelper;
import com.minozo.epwf.batch.capture.IBMBatchCaptureRequestProcessor;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFProcessDef;
import com.minozo.epwf.common.constants.EPWFBatchConstants;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.mdw.common.exception.ServiceLocatorException;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Quartz creates this job through its public no-arg constructor, which also initialises the static
 * logger that execute uses.
 */
@Deprecated
public class IBMBatchCaptureRequestQuartzJob implements Job {

    /**
     * Assigned in the constructor, not at class load, so execute depends on a constructor having
     * run first; Quartz's default job factory creates a fresh instance before each execution.
     */
    private static Log logger;
    
    public IBMBatchCaptureRequestQuartzJob() {
        logger = LogFactory.getLog(IBMBatchCaptureRequestQuartzJob.class);
        // Because an instance is made per firing, this timestamped message marks each run.
        logger.info("IBMBatchCaptureRequestQuartzJob is now running!!"+new Date());
    }

    public void execute(JobExecutionContext context)
            throws JobExecutionException {
        logger.info("(+) IBMBatchCaptureRequestQuartzJob - execute()");
        try {
            JobDataMap map = context.getJobDetail().getJobDataMap();
            // Keys are the string forms of the CAPTURE_BATCH_REQUEST_KEYS constants; the values
            // are passed on as raw strings, with no parsing or checks here.
            String paymentScheduleCd = map.getString(EPWFBatchConstants.CAPTURE_BATCH_REQUEST_KEYS.Payment_Schedule.toString());
            String paymentMethodCd = map.getString(EPWFBatchConstants.CAPTURE_BATCH_REQUEST_KEYS.Payment_Method.toString());
            String minPmtsToRunCptr = map.getString(EPWFBatchConstants.CAPTURE_BATCH_REQUEST_KEYS.Minimum_Payments.toString());
            String maxPmtsToRunCptr = map.getString(EPWFBatchConstants.CAPTURE_BATCH_REQUEST_KEYS.Maximum_Payments.toString());    
            String paymentVendorCd = map.getString(EPWFBatchConstants.CAPTURE_BATCH_REQUEST_KEYS.Vendor_Cd.toString());
            
            // The processor gets method, schedule, maximum and vendor; the minimum is used only by
            // the readiness check below and is not put in this map. The vendor value read under
            // Vendor_Cd is stored here under Payment_Vendor_Cd.
            Map<EPWFBatchConstants.CAPTURE_BATCH_REQUEST_KEYS, String> requestArgMap = new HashMap<EPWFBatchConstants.CAPTURE_BATCH_REQUEST_KEYS, String>();
            requestArgMap.put(EPWFBatchConstants.CAPTURE_BATCH_REQUEST_KEYS.Payment_Method, paymentMethodCd);
            requestArgMap.put(EPWFBatchConstants.CAPTURE_BATCH_REQUEST_KEYS.Payment_Schedule, paymentScheduleCd);
            requestArgMap.put(EPWFBatchConstants.CAPTURE_BATCH_REQUEST_KEYS.Maximum_Payments, maxPmtsToRunCptr);
            requestArgMap.put(EPWFBatchConstants.CAPTURE_BATCH_REQUEST_KEYS.Payment_Vendor_Cd, paymentVendorCd);
        
            //check payment schedule ready for Capture req phase
            boolean hasMinimumPayments = CaptureRequestBatchHelper.hasMinimumPmntsInCaptureReady(paymentScheduleCd,
                    paymentMethodCd, minPmtsToRunCptr, paymentVendorCd);
            // When the helper reports too few capture-ready payments, nothing is processed and
            // only the alarm below is raised.
            if (hasMinimumPayments) {
                IBMBatchCaptureRequestProcessor ibmBatchCaptureRequestProcessor = new IBMBatchCaptureRequestProcessor();
                ibmBatchCaptureRequestProcessor.processBatch(requestArgMap);
            } else {
                logger.info("Insufficient payments to run batch capture");
                // The alarm uses the batch process name, a detail message naming the schedule and
                // method, a short summary line, and code 9005.
                AlarmLogger.sendEmailandLogAlarm(null, EPWFProcessDef.BatchProcesses.IBMBatchCaptureRequestProc.toString(),
                        "CaptureRequestBatch Failed: No Minimum Payments with CaptureReady status to process"
                                + "for PaymentScheduleCd : " + paymentScheduleCd + " and PaymentMethod : " + paymentMethodCd,
                        "CaptureRequestBatch Failed: No Payments with CaptureReady status to process",
                        9005);
                logger.info("(-) IBMBatchCaptureRequestQuartzJob - execute()");
            }
        } catch (EPWFDAOException epwfDaoE) {
            // DAO failures get their own alarm, code 9001, and the batch stops for this firing.
            logger.error("Exception caught in IBMBatchCaptureRequestQuartzJob - execute() - in the DAO class ", epwfDaoE);
            AlarmLogger.sendEmailandLogAlarm(null, EPWFProcessDef.BatchProcesses.IBMBatchCaptureRequestProc.toString(), 
                    "Caught EPWFDAOException: \n"+ epwfDaoE.getMessage(),
                    "CaptureRequestBatch FAILURE - EPWFDAOException and batch capture process discontinued",
                    9001);
            
        } catch (ServiceLocatorException serviceLocatorE) {
            logger.error("ServiceLocatorException caught in " +
                    "IBMBatchCaptureRequestQuartzJob - execute() - while getting instance of Service Locator ",
                    serviceLocatorE);
            // Service-locator failures raise an alarm with code 9000.
            AlarmLogger.sendEmailandLogAlarm(null, EPWFProcessDef.BatchProcesses.IBMBatchCaptureRequestProc.toString(),
                    "Caught ServiceLocatorException: \n" + serviceLocatorE.getMessage(),
                    "CaptureRequestBatch FAILURE - ServiceLocatorException and batch capture process discontinued",	            
                    9000);

        }catch (Exception exc) {
			// This catch must stay after the more specific ones, because Java rejects a catch for
			// a subclass placed after one for Exception; it also reports code 9000.
			logger.error("Exception caught in IBMBatchCaptureRequestQuartzJob - execute() - ", exc);
			AlarmLogger.sendEmailandLogAlarm(null, EPWFProcessDef.BatchProcesses.IBMBatchCaptureRequestProc.toString(), 
			        "Caught Exception: \n"+ exc.getMessage(),
			        "CaptureRequestBatch FAILURE - Exception and batch capture process discontinued",
			        9000);
		}
        // Reached on every path, including after a caught exception.
        logger.info("(-) IBMBatchCaptureRequestQuartzJob - execute()");
    }
}
