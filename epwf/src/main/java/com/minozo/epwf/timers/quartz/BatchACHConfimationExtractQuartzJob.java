/*
 * Runs the batch ACH confirmation extract as a Quartz job, passing an empty argument map to a new
 * BatchACHConfirmationExtractProcessor.
 */
package com.minozo.epwf.timers.quartz;

import com.minozo.epwf.batch.dataExtract.BatchACHConfirmationExtractProcessor;
import com.minozo.mdw.common.exception.PropertyException;

import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Quartz Job to trigger BatchACHConfirmationExtractProcessor 
 */
public class BatchACHConfimationExtractQuartzJob implements Job 
{
	private static Log log = LogFactory.getLog(BatchACHConfimationExtractQuartzJob.class);

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.quartz.Job#execute(org.quartz.JobExecutionContext)
	 */
	public void execute(JobExecutionContext context) throws JobExecutionException 
	{
		log.info("(+) BatchACHConfimationExtractQuartzJob execute()");
		try 
		{
			BatchACHConfirmationExtractProcessor confirmationBatchProcessor = new BatchACHConfirmationExtractProcessor();
			// No job data is copied into the arguments, so the processor always receives an empty
			// map.
			HashMap<String, String> arguments = new HashMap<String, String>();
			confirmationBatchProcessor.processBatch(arguments);
		} 
		catch (PropertyException e) 
		{
			log.error("PropertyException Occured in BatchACHConfimationExtractQuartzJob", e);
			// A PropertyException is logged with its trace, then signalled to Quartz as a
			// JobExecutionException that carries no message or cause; the end log line is skipped
			// on this path.
			throw new JobExecutionException();
		}
		log.info("(-) BatchACHConfimationExtractQuartzJob execute()");
	}
}
