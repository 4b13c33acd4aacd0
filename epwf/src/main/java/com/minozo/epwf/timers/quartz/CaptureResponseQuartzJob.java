/*
 * Quartz job that reads a vendor code and an optional batch transaction id from its job data map.
 * It puts only the batch id into a map keyed by the batch key enum, and hands that map to a new
 * capture response processor for the matching vendor. Start and end of each run are logged through
 * the shared batch log formatter.
 */
package com.minozo.epwf.timers.quartz;

import com.minozo.epwf.batch.capture.HCDECaptureResponseBatchProcessor;
import com.minozo.epwf.batch.capture.IBMBatchCaptureResponseProcessor;
import com.minozo.epwf.common.EPWFBatchLogFormatter;
import com.minozo.epwf.common.constants.EPWFBatchConstants;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;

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
 * This is the Quartz Capture Response Batch job class.
 *
 */
public class CaptureResponseQuartzJob implements Job {
	private static Log logger = LogFactory.getLog(CaptureResponseQuartzJob.class);

	public CaptureResponseQuartzJob() {
		super();
		logger.info("IBMBatchCaptureResponseQuartzJob is now running!!" + new Date());
	}

	/**
	 * Routes one capture response batch to the IBM or HCDE processor chosen by the configured
	 * vendor code.
	 */
	public void execute(JobExecutionContext context) throws JobExecutionException {
		logger.info(EPWFBatchLogFormatter.formatStartMethod("execute(JobExecutionContext context)"));
		JobDataMap dataMap = context.getJobDetail().getJobDataMap();

		// Job data entries are looked up by the enum constant names, so the scheduler
		// configuration must use exactly Vendor_Cd and BatchTransId as keys, and getString yields
		// null for an absent key.
		String vendorCd = dataMap.getString(EPWFBatchConstants.CAPTURE_BATCH_RESPONSE_KEYS.Vendor_Cd.name());
		String batchTransId = dataMap.getString(EPWFBatchConstants.CAPTURE_BATCH_RESPONSE_KEYS.BatchTransId.name());

		// Only the batch id can go into this map; the vendor code serves just to pick which
		// processor runs.
		Map<EPWFBatchConstants.CAPTURE_BATCH_RESPONSE_KEYS, String> arguments = new HashMap<EPWFBatchConstants.CAPTURE_BATCH_RESPONSE_KEYS, String>();

		// A null or empty batch id leaves the key out of the map rather than storing an empty
		// value.
		if (!MiscUtils.isStringNullOrEmpty(batchTransId)) {
			arguments.put(EPWFBatchConstants.CAPTURE_BATCH_RESPONSE_KEYS.BatchTransId, batchTransId);
		}
		
		// IBM Response Processing
		if (EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.IBM.name().equals(vendorCd)) {
			// A new processor is built on each run, so no processor instance is reused between
			// executions.
			IBMBatchCaptureResponseProcessor ibmBatchCaptureResponseProcessor = new IBMBatchCaptureResponseProcessor();
			ibmBatchCaptureResponseProcessor.processBatch(arguments);

		} else if (EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.HCDE.name().equals(vendorCd)) {
			HCDECaptureResponseBatchProcessor hcdeBatchCaptureResponseProcessor = new HCDECaptureResponseBatchProcessor();
			hcdeBatchCaptureResponseProcessor.processBatch(arguments);
		}

		// Also reached when the vendor code matched neither branch: a null, unknown or differently
		// cased code runs no processor and raises no error.
		logger.info(EPWFBatchLogFormatter.formatEndMethod("execute(JobExecutionContext context)"));
	}
}
