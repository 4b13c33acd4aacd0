/*
 * Runs a SpeedPay card capture batch when the scheduler fires this job. The constructor sets up
 * the shared logger. execute reads the payment schedule, payment method and minimum and maximum
 * payment counts from the job data map and fixes the vendor to SPEEDPAY.
 * SPCaptureProcessor.processBatch runs only when CaptureRequestBatchHelper reports enough
 * capture-ready payments. Too few payments, or any caught exception, raises an email alarm through
 * AlarmLogger, and execute still returns normally.
 */
package com.minozo.epwf.timers.quartz;

import com.minozo.epwf.batch.capture.CaptureRequestBatchHelper;
import com.minozo.epwf.batch.capture.SPCaptureProcessor;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFProcessDef;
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
 * 
 * This job processes SPEEDPAY card based capture requests. 
 * 
 *@deprecated
 * 
 */
@Deprecated
public class SPCaptureProcessorQuartzJob implements  Job{
	
	/**
	 * Assigned in the constructor, not at declaration, so it stays null until an instance exists;
	 * Quartz creates an instance before it calls execute.
	 */
	private static Log logger;

	public SPCaptureProcessorQuartzJob()
	{
		logger = LogFactory.getLog(SPCaptureProcessorQuartzJob.class);
		logger.info("SPCaptureProcessorQuartzJob is now running!!" + new Date());
	}

	/*
	 * The execute method is what's executed by the scheduler
	 * if this job has been associated with a working JobDetail.
	 */
	public void execute(JobExecutionContext context) throws JobExecutionException
	{
		try
		{
			JobDataMap dataMap = context.getJobDetail().getJobDataMap();

			logger.info("(+)SPCaptureProcessorQuartzJob execute()");
			
			Map<EPWFBatchConstants.CAPTURE_BATCH_REQUEST_KEYS, String> arguments = new HashMap<EPWFBatchConstants.CAPTURE_BATCH_REQUEST_KEYS, String>();

			String paymentScheduleCd = dataMap.getString(EPWFBatchConstants.CAPTURE_BATCH_REQUEST_KEYS.Payment_Schedule.toString());
			String paymentMethodCd = dataMap.getString(EPWFBatchConstants.CAPTURE_BATCH_REQUEST_KEYS.Payment_Method.toString());
			// The minimum feeds only the readiness check below; it is not put in the processor's
			// arguments, which carry method, schedule, maximum and vendor.
			String minPmtsToRunCptr = dataMap.getString(EPWFBatchConstants.CAPTURE_BATCH_REQUEST_KEYS.Minimum_Payments.toString());
			String maxPmtsToRunCptr = dataMap.getString(EPWFBatchConstants.CAPTURE_BATCH_REQUEST_KEYS.Maximum_Payments.toString());
			// The vendor comes from the enum constant's name, not from job data, so every run of
			// this job targets SpeedPay payments.
			String paymentVendorCd = EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.SPEEDPAY.name();
			
			
			arguments.put(EPWFBatchConstants.CAPTURE_BATCH_REQUEST_KEYS.Payment_Method,paymentMethodCd);
			arguments.put(EPWFBatchConstants.CAPTURE_BATCH_REQUEST_KEYS.Payment_Schedule,paymentScheduleCd);
			arguments.put(EPWFBatchConstants.CAPTURE_BATCH_REQUEST_KEYS.Maximum_Payments,maxPmtsToRunCptr);
			arguments.put(EPWFBatchConstants.CAPTURE_BATCH_REQUEST_KEYS.Payment_Vendor_Cd,paymentVendorCd);
			
			
			// Gate: the helper compares the capture-ready payment count for this schedule, method
			// and vendor against the minimum string. When it is not met, no processor is created.
			if (CaptureRequestBatchHelper.hasMinimumPmntsInCaptureReady(paymentScheduleCd, paymentMethodCd, minPmtsToRunCptr,paymentVendorCd))
			{

				// get capture processor, attempt to process batch
				SPCaptureProcessor processor = new SPCaptureProcessor();
				processor.processBatch(arguments);
			} 
			else {
				logger.info("Insufficient payments to run SpeedPay batch capture");
				// Alarm code 6008 marks the too-few-payments case, apart from the 6001 code used
				// by the failure catches below.
				AlarmLogger.sendEmailandLogAlarm(null,EPWFProcessDef.BatchProcesses.SPCaptureProcessor.toString(),"CaptureRequestBatch Failed: No Minimum Payments with CaptureReady status to process"+ "for PaymentScheduleCd : " + paymentScheduleCd + " and PaymentMethod : "
					+ paymentMethodCd,
					"CaptureRequestBatch Failed: No Payments with CaptureReady status to process",	6008);
				
				logger.info("(-) SPCaptureProcessorQuartzJob - execute()");				
			}
		}
		catch (EPWFDAOException e) {
			// The specific catches come before the general Exception catch so that DAO and
			// service-locator failures each get their own alarm text. None of them rethrows, so
			// the scheduler never receives a JobExecutionException from this method.
			logger.error("Exception caught in SPCaptureProcessorQuartzJob - execute() - in the DAO class ", e);
			AlarmLogger.sendEmailandLogAlarm(null,EPWFProcessDef.BatchProcesses.SPCaptureProcessor.toString(),"Caught EPWFDAOException: \n" + e.getMessage(), "SPCaptureRequestBatch FAILURE - EPWFDAOException and batch capture process discontinued", 6001);
		} 
		catch (ServiceLocatorException e) {
			logger.error("ServiceLocatorException caught in IBMBatchCaptureRequestQuartzJob - execute() - while getting instance of Service Locator ", e);
			AlarmLogger.sendEmailandLogAlarm(null,EPWFProcessDef.BatchProcesses.SPCaptureProcessor.toString(),"Caught ServiceLocatorException: \n" + e.getMessage(), "CaptureRequestBatch FAILURE - ServiceLocatorException and batch capture process discontinued", 6001);
		}
		
		catch(Exception e)
		{
			logger.error("Exception caught in SPCaptureProcessorQuartzJob - execute() - ", e);
			AlarmLogger.sendEmailandLogAlarm(null,EPWFProcessDef.BatchProcesses.SPCaptureProcessor.toString(),"Caught Exception: \n" + e.getMessage(), "CaptureRequestBatch FAILURE - Exception and batch capture process discontinued", 6001);				
		}
		
		
		// Logged on every path, so the too-few-payments branch logs an exit line twice.
		logger.info("(-)SPCaptureProcessorQuartzJob execute()");
	}

}
