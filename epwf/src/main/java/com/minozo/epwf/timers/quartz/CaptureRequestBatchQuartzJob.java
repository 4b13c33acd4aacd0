/*
 * Runs one capture batch per firing. It reads the schedule, method, minimum, maximum and vendor
 * values from the job's data map. It then asks CaptureRequestBatchHelper whether enough
 * capture-ready payments exist, and if so passes a keyed argument map to the processor that
 * matches the vendor code. If too few payments are ready, it raises alarm 9005 instead. DAO,
 * service-locator and other exceptions are logged and turned into alarms (9001, 9000, 9000) rather
 * than rethrown, so the job finishes by logging its exit either way.
 */
package com.minozo.epwf.timers.quartz;

import com.minozo.epwf.batch.capture.CaptureRequestBatchHelper;
import com.minozo.epwf.batch.capture.HCDECaptureRequestProcessor;
import com.minozo.epwf.batch.capture.IBMBatchCaptureRequestProcessor;
import com.minozo.epwf.batch.capture.JPMCCaptureRequestProcessor;
import com.minozo.epwf.batch.capture.SPCaptureProcessor;
import com.minozo.epwf.batch.capture.SapRefundsProcessor;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.constants.EPWFBatchConstants;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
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
 * This is the Quartz Capture Request Batch job class.
 */
public class CaptureRequestBatchQuartzJob implements Job {

	/**
	 * Static, but assigned in the constructor rather than at class load, so execute depends on an
	 * instance having been built first; each construction reassigns it and logs a start line.
	 */
	private static Log logger;

	/**
	 * The CaptureRequestBatchQuartzJob default constructor.
	 */
	public CaptureRequestBatchQuartzJob() {
		logger = LogFactory.getLog(CaptureRequestBatchQuartzJob.class);
	    logger.info("CaptureRequestBatchQuartzJob is now running!!" + new Date());
	}

	/**
	 * The execute method to process the request.
	 * 
	 * @param context
	 *            - The QuartzJob context to process with.
	 * @exception JobExecutionException
	 * {@inheritDoc}
	 */
	public void execute(JobExecutionContext context) throws JobExecutionException {
		logger.info("(+) CaptureRequestBatchQuartzJob - execute()");

		try {
			// JobDataMap.getString returns null for an absent key, so any missing setting reaches
			// the helper and the argument map as null.
			JobDataMap dataMap = context.getJobDetail().getJobDataMap();

			String paymentScheduleCd = dataMap
					.getString(EPWFBatchConstants.CAPTURE_BATCH_REQUEST_KEYS.Payment_Schedule.toString());
			String paymentMethodCd = dataMap.getString(EPWFBatchConstants.CAPTURE_BATCH_REQUEST_KEYS.Payment_Method.toString());
			// The minimum is used only in the readiness check below and is never put into the
			// arguments the processors receive.
			String minPmtsToRunCptr = dataMap.getString(EPWFBatchConstants.CAPTURE_BATCH_REQUEST_KEYS.Minimum_Payments.toString());
			String maxPmtsToRunCptr = dataMap.getString(EPWFBatchConstants.CAPTURE_BATCH_REQUEST_KEYS.Maximum_Payments.toString());

			// Read under the Vendor_Cd key but handed to processors under Payment_Vendor_Cd.
			String paymentVendorCd = dataMap.getString(EPWFBatchConstants.CAPTURE_BATCH_REQUEST_KEYS.Vendor_Cd.toString());

			// To check for minimum payments and process if it existed
			Map<EPWFBatchConstants.CAPTURE_BATCH_REQUEST_KEYS, String> arguments = new HashMap<EPWFBatchConstants.CAPTURE_BATCH_REQUEST_KEYS, String>();
			// Built before the check so that every vendor branch receives the same four entries:
			// method, schedule, maximum and vendor code.
			arguments.put(EPWFBatchConstants.CAPTURE_BATCH_REQUEST_KEYS.Payment_Method, paymentMethodCd);
			arguments.put(EPWFBatchConstants.CAPTURE_BATCH_REQUEST_KEYS.Payment_Schedule, paymentScheduleCd);
			arguments.put(EPWFBatchConstants.CAPTURE_BATCH_REQUEST_KEYS.Maximum_Payments, maxPmtsToRunCptr);
			arguments.put(EPWFBatchConstants.CAPTURE_BATCH_REQUEST_KEYS.Payment_Vendor_Cd, paymentVendorCd);

			// Processing happens only when the helper reports enough capture-ready payments for
			// this schedule, method and vendor; the minimum is passed as the raw string from the
			// data map.
			if(CaptureRequestBatchHelper.hasMinimumPmntsInCaptureReady(paymentScheduleCd, paymentMethodCd, minPmtsToRunCptr, paymentVendorCd)) {
				// The constant is on the left of equals, so a null vendor code matches no branch
				// instead of throwing. A code matching none of the five vendors processes nothing
				// and raises no alarm, yet the job still ends normally.
				if(EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.IBM.toString().equals(paymentVendorCd)) {
					IBMBatchCaptureRequestProcessor ibmBatchCaptureRequestProcessor = new IBMBatchCaptureRequestProcessor();
					ibmBatchCaptureRequestProcessor.processBatch(arguments);
				}

				else if(EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.SPEEDPAY.toString().equals(paymentVendorCd)) {
					SPCaptureProcessor speedPayCaptureReqProc = new SPCaptureProcessor();
					speedPayCaptureReqProc.processBatch(arguments);
				}

				else if(EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.HCDE.toString().equals(paymentVendorCd)) {
					HCDECaptureRequestProcessor hCDECaptureRequestProcessor = new HCDECaptureRequestProcessor();
					hCDECaptureRequestProcessor.processBatch(arguments);
				}
				else if(EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.JPMC.toString().equals(paymentVendorCd)) {
					JPMCCaptureRequestProcessor jpmcCaptureRequestProcessor = new JPMCCaptureRequestProcessor();
					jpmcCaptureRequestProcessor.processBatch(arguments);
				} 
				else if(EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.SAP.toString().equals(paymentVendorCd)){
					SapRefundsProcessor sapRefundCaptureRequestProcessor = new SapRefundsProcessor();
					sapRefundCaptureRequestProcessor.processBatch(arguments);
				}
				
			} else {
				// Alarm code 9005 marks the not-enough-payments case; the message names the
				// schedule and method but not the vendor.
				AlarmLogger.sendEmailandLogAlarm(null, "CaptureRequestBatchQuartzJob",
						"CaptureRequestBatch Failed: No Minimum Payments with CaptureReady status to process" + "for PaymentScheduleCd : "
								+ paymentScheduleCd + " and PaymentMethod : " + paymentMethodCd,
						"CaptureRequestBatch Failed: No Payments with CaptureReady status to process",
						9005);
				logger.info("(-) CaptureRequestBatchQuartzJob - execute()");
			}

		}

		catch (EPWFDAOException epwfDaoException) {
			// This catch must stay ahead of the general Exception catch, since Java rejects a
			// subtype catch placed after its supertype; DAO failures get their own code, 9001.
			logger.error("Exception caught in CaptureRequestBatchQuartzJob - execute() - in the DAO class ", epwfDaoException);
			AlarmLogger.sendEmailandLogAlarm(null, "CaptureRequestBatchQuartzJob", "Caught EPWFDAOException: \n" + epwfDaoException.getMessage(),
					"CaptureRequestBatch FAILURE - EPWFDAOException and batch capture process discontinued", 9001);
		}

		catch (ServiceLocatorException serviceLocatorException) {
			// Service-locator failures share code 9000 with the catch-all below, so only the
			// message text tells them apart.
			logger.error("ServiceLocatorException caught in CaptureRequestBatchQuartzJob - execute() - "
					+ "while getting instance of Service Locator ", serviceLocatorException);
			AlarmLogger.sendEmailandLogAlarm(null, "CaptureRequestBatchQuartzJob",
					"Caught ServiceLocatorException: \n" + serviceLocatorException.getMessage(),
					"CaptureRequestBatch FAILURE - ServiceLocatorException and batch capture process discontinued",
					9000);
		}

		catch (Exception exception) {
			// Catches everything else from reading the data map, the helper or the processors, so
			// no Exception escapes to the scheduler.
			logger.error("Exception caught in CaptureRequestBatchQuartzJob - execute() - ", exception);
			AlarmLogger.sendEmailandLogAlarm(null, "CaptureRequestBatchQuartzJob",
					"Caught Exception: \n" + exception.getMessage(),
					"CaptureRequestBatch FAILURE - Exception and batch capture process discontinued",
					9000);
		}

		// Reached on every path, including after an alarm; on the not-enough-payments path the
		// exit line is logged twice.
		logger.info("(-) CaptureRequestBatchQuartzJob - execute()");
	}
}
