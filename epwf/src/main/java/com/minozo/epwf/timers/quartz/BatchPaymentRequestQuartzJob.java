/*
 * Runs batch payment request processing for one batch transaction as a Quartz job. execute copies
 * the batch transaction id from the job data into an argument map and passes it to a new
 * BatchPaymentRequestProcessor.
 */
package com.minozo.epwf.timers.quartz;

import com.minozo.epwf.batch.batchpayment.BatchPaymentRequestProcessor;
import com.minozo.epwf.common.constants.EPWFBatchConstants;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Quartz Job to trigger BatchPaymentRequestProcessor 
 */
public class BatchPaymentRequestQuartzJob implements Job 
{
	private static Log log = LogFactory.getLog(BatchPaymentRequestQuartzJob.class);

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.quartz.Job#execute(org.quartz.JobExecutionContext)
	 */
	public void execute(JobExecutionContext context) throws JobExecutionException 
	{
		log.info("(+)BatchPaymentRequestQuartzJob execute()");
			
		JobDataMap dataMap = context.getJobDetail().getJobDataMap();

		Map<EPWFBatchConstants.BATCH_PAYMENT_PROCESS_KEYS, String> arguments = new HashMap<EPWFBatchConstants.BATCH_PAYMENT_PROCESS_KEYS, String>();
		// The job data is read by the constant's string form, while the argument map uses the
		// constant itself. A missing entry gives null, which is passed on; job data "777" becomes
		// {BATCH_TRANSACTION_ID -> "777"}.
		String batchTransId = dataMap.getString(EPWFBatchConstants.BATCH_PAYMENT_PROCESS_KEYS.BATCH_TRANSACTION_ID.toString());
		arguments.put(EPWFBatchConstants.BATCH_PAYMENT_PROCESS_KEYS.BATCH_TRANSACTION_ID, batchTransId);

		BatchPaymentRequestProcessor batchPaymentRequestProcessor = new BatchPaymentRequestProcessor();
		batchPaymentRequestProcessor.processBatch(arguments);

		log.info("(-)BatchPaymentRequestQuartzJob execute()");
	}

}
