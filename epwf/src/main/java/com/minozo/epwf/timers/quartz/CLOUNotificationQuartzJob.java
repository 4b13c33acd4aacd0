/*
 * Runs the CLOU notification batch as a Quartz job by calling a new CLOUNotificationProcessor with
 * no arguments.
 */
package com.minozo.epwf.timers.quartz;

import com.minozo.epwf.processor.walletmgmt.CLOUNotificationProcessor;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class CLOUNotificationQuartzJob implements Job 
{
	private static Log log = LogFactory.getLog(CLOUNotificationQuartzJob.class);

	/* (non-Javadoc)
	 * @see org.quartz.Job#execute(org.quartz.JobExecutionContext)
	 */
	public void execute(JobExecutionContext context) throws JobExecutionException 
	{
		log.info("Start CLOUNotificationQuartzJob execute()");
		// No job data is read; each firing builds its own processor between the start and end log
		// lines.
		CLOUNotificationProcessor processor = new CLOUNotificationProcessor();
		processor.processBatch();
		
		log.info("End CLOUNotificationQuartzJob execute()");
	}
}
