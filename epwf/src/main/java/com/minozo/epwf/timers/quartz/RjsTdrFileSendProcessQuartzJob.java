package com.minozo.epwf.timers.quartz;

import com.minozo.epwf.batch.rjstdr.RjsTdrFileProcessor;
import com.minozo.epwf.common.EPWFLogFormatter;

import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * This is a Quartz job that runs RjsTdrFileProcessor. It reads nothing from the job data map, so
 * configured attributes have no effect. It relies on the implicit public no-arg constructor for
 * instantiation.
 */
public class RjsTdrFileSendProcessQuartzJob implements Job {
	
	private static Log logger = LogFactory.getLog(RjsTdrFileSendProcessQuartzJob.class);
	
	/**
	 * Main entry point for the RjsTdrFileSendProcessQuartzJob
	 * @param context The parameter which has the job configuration details
	 */
	public void execute(JobExecutionContext context) throws JobExecutionException {
		logger.debug(EPWFLogFormatter.formatStartMethod());
		
		// A new processor is created on every run, so nothing is kept between executions.
		RjsTdrFileProcessor rjsTdrFileProcessor = new RjsTdrFileProcessor();
		
		// Creating the Processor Input details as a hash map.
		HashMap<String,String> arguments=new HashMap<String,String>();
		
		// No control parameters are passed to the processor
		rjsTdrFileProcessor.processBatch(arguments);
		
		logger.debug(EPWFLogFormatter.formatEndMethod("execute"));
	}

}
