/*
 * Quartz job that runs MultiPmtEmailConfirmationBatchProcess once per firing with an empty
 * argument map. It reads no job data and does not catch exceptions, so failures in the processor
 * propagate to Quartz and skip the end log.
 */
package com.minozo.epwf.timers.quartz;

import com.minozo.epwf.batch.nfs.MultiPmtEmailConfirmationBatchProcess;
import com.minozo.epwf.common.EPWFBatchLogFormatter;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * This quartz scheduler class is used for NFS specific Multi-Payment process
 */
public class MultiPmtEmailConfirmationQuartzJob implements Job {
	 private static Log logger = LogFactory.getLog(MultiPmtEmailConfirmationQuartzJob.class);

	public MultiPmtEmailConfirmationQuartzJob() {
		logger.info("MultiPmtEmailConfirmationQuartzJob is now running!!"+new Date());
	}
	
	public void execute(JobExecutionContext context) throws JobExecutionException {
		logger.info(EPWFBatchLogFormatter.formatStartMethod("execute(JobExecutionContext context)"));
		// Empty map: the processor takes no arguments from this job.
		Map<String,String> requestArgMap = new HashMap<String,String>();
		MultiPmtEmailConfirmationBatchProcess processor = new MultiPmtEmailConfirmationBatchProcess();
		processor.processBatch(requestArgMap);
		logger.info(EPWFBatchLogFormatter.formatEndMethod("execute(JobExecutionContext context)"));
	}
	
}
