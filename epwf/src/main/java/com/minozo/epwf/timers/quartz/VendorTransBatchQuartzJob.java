/*
 * Quartz job that runs a new VendorTransBatchProcesser with an empty argument map, logging entry
 * and exit through EPWFBatchLogFormatter. It reads nothing from the job data, so settings placed
 * on the job detail have no effect on this run.
 */
package com.minozo.epwf.timers.quartz;

import com.minozo.epwf.batch.settlement.VendorTransBatchProcesser;
import com.minozo.epwf.common.EPWFBatchLogFormatter;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class VendorTransBatchQuartzJob implements Job {
	
	private static Log logger = LogFactory.getLog(VendorTransBatchQuartzJob.class);

	public VendorTransBatchQuartzJob() {
		// Logged on each instantiation, which Quartz normally does once per firing, so it marks
		// each run with the current time.
		logger.info("VendorTransBatchQuartzJob is now running!!" + new Date());
	}
	
	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		logger.info(EPWFBatchLogFormatter.formatStartMethod("execute(JobExecutionContext context)"));
		
		//building the map of configured arguments
		Map<String, String> arguments = new HashMap<String, String>();
		
		//running the SS
		VendorTransBatchProcesser processor = new VendorTransBatchProcesser();
		// No key is put into the map, so the processor gets an empty, mutable HashMap.
		processor.processBatch(arguments);
		
		logger.info(EPWFBatchLogFormatter.formatEndMethod("execute(JobExecutionContext context)"));
	}
}
