package com.minozo.epwf.timers.quartz;

import com.minozo.epwf.batch.recurring.RecurringPaymentReCalculationProcessor;
import com.minozo.epwf.common.constants.EPWFBatchConstants;
import com.minozo.epwf.services.dao.BatchTransactionDao;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * RecurringPaymentReCalculationBatchQuartzJob is a quartz Timer class
 * and will invoke RecurringPaymentReCalculationProcessor
 * and will process the expired allocated Recurring Payments
 * 
 */
public class RecurringPaymentReCalculationBatchQuartzJob implements Job
{

	private static Log log = LogFactory.getLog(RecurringPaymentReCalculationBatchQuartzJob.class);

	BatchTransactionDao batchTransactionDao = null;
	
	/**
	 * Default constructor
	 */
	public RecurringPaymentReCalculationBatchQuartzJob()
	{
	}

	/**
	 * Executes the RecurringPaymentReCalculationProcessor with a given JobExecutionContext
	 */
	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException
	{
		log.info("Start RecurringPaymentReCalculationBatchQuartzJob execute()");
		// The data map is read but not used, so configured job attributes do not reach the
		// processor.
		JobDataMap dataMap = context.getJobDetail().getJobDataMap();
		
		// The processor always receives an empty argument map.
		Map<EPWFBatchConstants.EPWF_RECURRING_PAYMENT_KEYS, String> arguments = new HashMap<EPWFBatchConstants.EPWF_RECURRING_PAYMENT_KEYS, String>();
		
		// Get recurring payment processor, attempt to process batch .
		RecurringPaymentReCalculationProcessor processor = new RecurringPaymentReCalculationProcessor();
		
		processor.processBatch(arguments);

		log.info("End RecurringPaymentReCalculationBatchQuartzJob execute()");
	}

	

}
