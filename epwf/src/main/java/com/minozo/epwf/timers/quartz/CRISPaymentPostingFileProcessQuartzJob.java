/*
 * Runs the CRIS payment posting file batch as a Quartz job, handing an empty argument map to a new
 * CRISPaymentPostingFileProcessor.
 */
package com.minozo.epwf.timers.quartz;

import com.minozo.epwf.batch.posting.CRISPaymentPostingFileProcessor;

import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class CRISPaymentPostingFileProcessQuartzJob implements Job 
{
	private static Log log = LogFactory.getLog( CRISPaymentPostingFileProcessQuartzJob.class );

	/**
	 * Constructor for CRISPaymentPostingFileProcessQuartzJob.
	 */
	public CRISPaymentPostingFileProcessQuartzJob()
	{
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.quartz.Job#execute(org.quartz.JobExecutionContext)
	 */
	public void execute( JobExecutionContext context ) throws JobExecutionException
	{
		log.info("(+)CRISPaymentPostingFileProcessQuartzJob execute()");
		CRISPaymentPostingFileProcessor paymentPostingProcessor = new CRISPaymentPostingFileProcessor();
		// The map stays empty, so no job data reaches the processor. Anything unchecked that
		// processBatch throws passes straight out of execute and skips the end log line.
		HashMap<String, String> arguments = new HashMap<String, String>();
		paymentPostingProcessor.processBatch( arguments );
		log.info("(-)CRISPaymentPostingFileProcessQuartzJob execute()");
	}
}
