/*
 * Quartz job that reads a vendor code from its job data, places it in a map keyed by
 * ACH_VERIFICATION_BATCH_KEYS, and runs a new verification batch processor with it. Exceptions
 * from processBatch are not caught, so the exit log line appears only on success.
 */
package com.minozo.epwf.timers.quartz;

import com.minozo.epwf.batch.recurring.JPMCVerificationBatchProcessor;
import com.minozo.epwf.common.constants.EPWFBatchConstants;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class VerfRequestBatchQuartzJob implements Job {

	private static Log log = LogFactory.getLog(VerfRequestBatchQuartzJob.class);

	/**
	 * Quartz method
	 */
	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		log.info("(+)VerfRequestBatchQuartzJob execute()");

		// building the map of configured arguments
		JobDataMap dataMap = context.getJobDetail().getJobDataMap();

		// A missing "Vendor_Cd" key gives a null vendor code, which is passed on unchanged with no
		// default.
		String vendorCode = dataMap.getString(EPWFBatchConstants.ACH_VERIFICATION_BATCH_KEYS.Vendor_Cd.toString());
		Map<EPWFBatchConstants.ACH_VERIFICATION_BATCH_KEYS, String> arguments = new HashMap<EPWFBatchConstants.ACH_VERIFICATION_BATCH_KEYS, String>();
		arguments.put(EPWFBatchConstants.ACH_VERIFICATION_BATCH_KEYS.Vendor_Cd, vendorCode);
		
		// calling the SS method
		JPMCVerificationBatchProcessor VerfRequestBatchProcessor = new JPMCVerificationBatchProcessor();
		// A new processor is built on every firing, so no state carries over between runs through
		// this object.
		VerfRequestBatchProcessor.processBatch(arguments);
		
		log.info("(-)VerfRequestBatchQuartzJob execute()");
	}

}
