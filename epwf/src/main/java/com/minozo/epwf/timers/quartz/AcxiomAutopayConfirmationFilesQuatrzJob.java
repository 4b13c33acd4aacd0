/*
 * Runs the Acxiom autopay confirmation files batch as a Quartz job, handing an empty argument map
 * to a new AcxiomAutopayConfirmationFilesProcessor. Any Exception from the batch is logged and
 * reported by alarm email, and the job then returns normally.
 */
package com.minozo.epwf.timers.quartz;

import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.constants.EPWFBatchConstants;
import com.minozo.epwf.processor.autoPay.AcxiomAutopayConfirmationFilesProcessor;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class AcxiomAutopayConfirmationFilesQuatrzJob implements Job 
{
	private static Log logger = LogFactory.getLog( AcxiomAutopayConfirmationFilesQuatrzJob.class );
	/**
	 * Constructor for AcxiomAutopayConfirmationFilesQuatrzJob.
	 */
	public AcxiomAutopayConfirmationFilesQuatrzJob() {
		// Runs on each construction, which under Quartz's default job factory means each firing,
		// and stamps the current time.
		logger.info("AcxiomAutopayConfirmationFilesQuatrzJob is now running!!" + new Date());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.quartz.Job#execute(org.quartz.JobExecutionContext)
	 */
	public void execute(JobExecutionContext context) throws JobExecutionException 
	{
		logger.info("(+) AcxiomAutopayConfirmationFilesQuatrzJob - execute()");
		
		try
		{
			// The map is left empty, so the processor receives no job data.
			Map<EPWFBatchConstants.ACXIOM_AUTOPAY_BATCH_REQUEST_KEYS, String> arguments = new HashMap<EPWFBatchConstants.ACXIOM_AUTOPAY_BATCH_REQUEST_KEYS, String>();
			AcxiomAutopayConfirmationFilesProcessor acxiomAutopayConfirmationFilesProcessor = new AcxiomAutopayConfirmationFilesProcessor();
			acxiomAutopayConfirmationFilesProcessor.processBatch( arguments );
		}
		catch ( Exception e ) 
		{
			logger.error("Exception caught in AcxiomAutopayConfirmationFilesQuatrzJob - execute() - ", e );
			
			// The exception is not rethrown, so Quartz gets no JobExecutionException for this run;
			// the alarm email carries the exception message and a failure subject instead.
			AlarmLogger.sendEmail( null, "AcxiomAutopayConfirmationFilesQuatrzJob", "Caught Exception: \n"+e.getMessage(), "AcxiomAutopayConfirmationFiles Batch FAILURE - Exception and batch process discontinued" );
		}
		logger.info("(-) AcxiomAutopayConfirmationFilesQuatrzJob - execute()");

	}

}
