package com.minozo.epwf.timers.quartz;

import com.minozo.epwf.batch.recurring.RecurringPaymentBatchRecordProcessor;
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
 * RecurringPaymentBatchRecordQuartzJob is an event Timer class
 * and will invoke RecurringPaymentBatchRecordProcessor
 * and will process the Recurring Vendor Authorizations that are 
 * in the process of creating RecurringPayment
 * 
 */
public class RecurringPaymentBatchRecordQuartzJob implements Job
{

	private static Log log = LogFactory.getLog(RecurringPaymentBatchRecordQuartzJob.class);

	/**
	 * Default constructor
	 * 
	 */
	public RecurringPaymentBatchRecordQuartzJob()
	{
	}

	/**
	 * Executes the RecurringPaymentBatchRecordProcessor with a given JobExecutionContext
	 */
	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException
	{

		// Quartz creates a new instance through the public no-arg constructor for every execution,
		// so no state carries over between runs.
		log.info("(+)RecurringPaymentBatchRecordQuartzJob execute()");

		// Nothing from the data map is passed on. Attributes configured for this job have no
		// effect on the processor.
		JobDataMap dataMap = context.getJobDetail().getJobDataMap();
	
		// The processor always receives an empty argument map.
		Map<EPWFBatchConstants.EPWF_RECURRING_PAYMENT_KEYS, String> arguments = new HashMap<EPWFBatchConstants.EPWF_RECURRING_PAYMENT_KEYS, String>();

		// Get recurring payment processor, attempt to process batch .
		RecurringPaymentBatchRecordProcessor recurringPaymentProcessor = new RecurringPaymentBatchRecordProcessor();
		recurringPaymentProcessor.processBatch(arguments);
		
		log.info("(-)RecurringPaymentBatchRecordQuartzJob execute()");

	}

	

}
