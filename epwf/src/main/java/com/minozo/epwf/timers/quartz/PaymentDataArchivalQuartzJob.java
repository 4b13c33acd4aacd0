/*
 * Quartz job that reads a table name from its job data map and runs a new
 * PaymentDataArchivalProcessor with it, keyed by
 * PAYMENT_DATAARCHIVAL_BATCH_REQUEST_KEYS.TableName. It neither logs nor catches exceptions, so
 * any failure goes back to the scheduler.
 */
package com.minozo.epwf.timers.quartz;

import com.minozo.epwf.batch.archive.PaymentDataArchivalProcessor;
import com.minozo.epwf.common.constants.EPWFBatchConstants;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class PaymentDataArchivalQuartzJob implements Job {
	private static Log log = LogFactory.getLog(PaymentDataArchivalQuartzJob.class);
	/**
	 * Quartz's default job factory needs a public no-arg constructor to create the job for each
	 * firing.
	 */
	public PaymentDataArchivalQuartzJob(){}
	
	public void execute(JobExecutionContext context) throws JobExecutionException {
		JobDataMap map = context.getJobDetail().getJobDataMap();
		// The table name is passed on as read, with no validation here.
		String tableName = map.getString(EPWFBatchConstants.PAYMENT_DATAARCHIVAL_BATCH_REQUEST_KEYS.TableName.toString());
		Map<EPWFBatchConstants.PAYMENT_DATAARCHIVAL_BATCH_REQUEST_KEYS, String> requestArgMap = new HashMap<EPWFBatchConstants.PAYMENT_DATAARCHIVAL_BATCH_REQUEST_KEYS, String>();
		requestArgMap.put(EPWFBatchConstants.PAYMENT_DATAARCHIVAL_BATCH_REQUEST_KEYS.TableName, tableName);
		PaymentDataArchivalProcessor paymentDataArchivalProcessor = new PaymentDataArchivalProcessor();		
		paymentDataArchivalProcessor.processBatch(requestArgMap);
	}
}
