/*
 * Passes the destination application code, and also the combo account indicator when one is set,
 * from the job data to a new payment posting file processor. Nothing is caught here, so an
 * unchecked exception from the processor propagates out of execute to Quartz.
 */
package com.minozo.epwf.timers.quartz;

import com.minozo.epwf.batch.posting.PaymentPostingFileProcessor;
import com.minozo.epwf.common.constants.EPWFBatchConstants;
import com.minozo.epwf.common.utils.MiscUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class PaymentPostingFileProcessQuartzJob implements Job {
	private static Log log = LogFactory
	.getLog(PaymentPostingFileProcessQuartzJob.class);
	
	/**
	 * This timer reads job setup information from the job data map and calls the payment posting batch processor
	 */
	public void execute(JobExecutionContext context)throws JobExecutionException {
		
		log.info("(+)PaymentPostingFileProcessQuartzJob execute()");
		
		JobDataMap dataMap = context.getJobDetail().getJobDataMap();
		
		String destinationApplicationCd = dataMap.getString(EPWFBatchConstants.PAYMENT_POSTING_BATCH_REQUEST_KEYS.Destination_Application_Cd.toString());
		// This is read as a string, so a missing key gives null, which the check below treats the
		// same as empty.
		String comboAcctInd = dataMap.getString(EPWFBatchConstants.PAYMENT_POSTING_BATCH_REQUEST_KEYS.ComboAccountIndicator.toString());

		Map<EPWFBatchConstants.PAYMENT_POSTING_BATCH_REQUEST_KEYS, String> arguments = new HashMap<EPWFBatchConstants.PAYMENT_POSTING_BATCH_REQUEST_KEYS, String>();
		// The code is put even when the key is missing from the job data, in which case the stored
		// value is null.
		arguments.put(EPWFBatchConstants.PAYMENT_POSTING_BATCH_REQUEST_KEYS.Destination_Application_Cd,destinationApplicationCd);
		
		// pass the Combo Account indicator only when one is set
		if( !MiscUtils.isStringNullOrEmpty(comboAcctInd) )
		{
			arguments.put(EPWFBatchConstants.PAYMENT_POSTING_BATCH_REQUEST_KEYS.ComboAccountIndicator,comboAcctInd);
		}
		
		// A new processor is built on every run, so no processor instance is reused between
		// firings.
		PaymentPostingFileProcessor paymentPostingProcessor = new PaymentPostingFileProcessor();
		paymentPostingProcessor.processBatch(arguments);
		
		log.info("(-)PaymentPostingFileProcessQuartzJob execute()");
	}
}
