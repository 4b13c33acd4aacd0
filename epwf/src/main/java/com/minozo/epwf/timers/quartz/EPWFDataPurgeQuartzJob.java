/*
 * Purges payment data by copying three settings (payment status, expiration age in days and rows
 * per batch) from the job data map into a keyed map for EPWFDataPurgeProcessor. Any failure while
 * reading the settings or purging is logged and reported only as alarm message "5101", and the job
 * then logs its end as usual.
 */
package com.minozo.epwf.timers.quartz;

import com.minozo.epwf.batch.archive.EPWFDataPurgeProcessor;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFBatchLogFormatter;
import com.minozo.epwf.common.constants.EPWFBatchConstants;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * This is the Quartz EPWF Payment Data Purge Job Class.
 */
public class EPWFDataPurgeQuartzJob implements Job {

	/**
	 * Initialised at class load, so the constructor can log with it safely.
	 */
	private static Log log = LogFactory.getLog(EPWFDataPurgeQuartzJob.class);

	/**
	 * The EPWFPaymentDataProcessPurgeQuartzJob constructor.
	 */
	public EPWFDataPurgeQuartzJob() {
		super();
		log.info("EPWFPaymentDataProcessPurgeQuartzJob is now running!!" + new Date());
	}
	
	/**
	 * The execute method to process the request.
	 * 
	 * @param context
	 *            - The QuartzJob context.
	 * @exception JobExecutionException
	 *                {@inheritDoc}
	 */
	
	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		log.info(EPWFBatchLogFormatter.formatStartMethod("execute(JobExecutionContext context)"));

		try {
			JobDataMap dataMap = context.getJobDetail().getJobDataMap();

			// All three settings stay strings here; any parsing, such as turning the day count or
			// row limit into numbers, is left to the processor.
			String paymentStatus = dataMap.getString(EPWFBatchConstants.EPWF_DATA_PURGE_BATCH_REQUEST_KEYS.PaymentStatus.toString());
			String expirationAgeInDays = dataMap.getString(EPWFBatchConstants.EPWF_DATA_PURGE_BATCH_REQUEST_KEYS.PaymentExpirationDays.toString());
			String maxNumOfRows = dataMap.getString(EPWFBatchConstants.EPWF_DATA_PURGE_BATCH_REQUEST_KEYS.NumOfRowsPerBatch.toString());

			Map<EPWFBatchConstants.EPWF_DATA_PURGE_BATCH_REQUEST_KEYS, String> arguments = new HashMap<EPWFBatchConstants.EPWF_DATA_PURGE_BATCH_REQUEST_KEYS, String>();
			// Every key is added even when its value is null, so the processor always sees all
			// three keys.
			arguments.put(EPWFBatchConstants.EPWF_DATA_PURGE_BATCH_REQUEST_KEYS.PaymentStatus, paymentStatus);
			arguments.put(EPWFBatchConstants.EPWF_DATA_PURGE_BATCH_REQUEST_KEYS.PaymentExpirationDays, expirationAgeInDays);
			arguments.put(EPWFBatchConstants.EPWF_DATA_PURGE_BATCH_REQUEST_KEYS.NumOfRowsPerBatch, maxNumOfRows);

			EPWFDataPurgeProcessor paymentDataProcessPurgeProcessor = new EPWFDataPurgeProcessor();
			paymentDataProcessPurgeProcessor.processBatch(arguments);
		} catch (Exception e) {
			log.error("Exception caught while EPWFPaymentDataProcessPurgeQuartzJob.execute(), Alarm.", e);
			// Only the fixed code reaches the alarm; the exception detail exists only in the log
			// line above.
			AlarmLogger.sendMessage("5101");
		}

		// Logged whether the purge succeeded or failed, because the catch does not rethrow.
		log.info(EPWFBatchLogFormatter.formatEndMethod("execute(JobExecutionContext context)"));
	}
}
