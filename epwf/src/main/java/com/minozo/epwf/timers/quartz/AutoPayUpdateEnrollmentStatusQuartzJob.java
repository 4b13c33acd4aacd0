/*
 * Runs the autopay enrollment status update batch as a Quartz job by calling a new
 * AutoPayUpdateEnrollmentStatusBatchProcessor with no arguments, between start and end log lines.
 */
package com.minozo.epwf.timers.quartz;

import com.minozo.epwf.processor.walletmgmt.AutoPayUpdateEnrollmentStatusBatchProcessor;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class AutoPayUpdateEnrollmentStatusQuartzJob implements Job
{
	private static Log log = LogFactory.getLog(AutoPayUpdateEnrollmentStatusQuartzJob.class);

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.quartz.Job#execute(org.quartz.JobExecutionContext)
	 */
	public void execute(JobExecutionContext context) throws JobExecutionException
	{
		log.info("Start AutoPayUpdateEnrollmentStatusQuartzJob execute()");
		// No job data is read, and a fresh processor is created on every firing, so this job keeps
		// no processor between runs.
		AutoPayUpdateEnrollmentStatusBatchProcessor processor = new AutoPayUpdateEnrollmentStatusBatchProcessor();
		processor.processBatch();
		log.info("End AutoPayUpdateEnrollmentStatusQuartzJob execute()");
	}
}
