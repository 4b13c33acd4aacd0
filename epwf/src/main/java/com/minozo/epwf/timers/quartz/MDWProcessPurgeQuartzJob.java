/*
 * Quartz job that copies five purge settings from its job data map into an
 * MDW_PURGE_BATCH_REQUEST_KEYS map and runs MDWProcessPurgeProcessor with it. Any exception,
 * whether from reading the settings or from the processor, is logged and reported through
 * AlarmLogger with message 5100. Execute then returns normally, so the scheduler treats the run as
 * completed.
 */
package com.minozo.epwf.timers.quartz;

import com.minozo.epwf.batch.archive.MDWProcessPurgeProcessor;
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

public class MDWProcessPurgeQuartzJob implements Job{
	
    private static Log log = LogFactory.getLog(MDWProcessPurgeQuartzJob.class);
    
    public MDWProcessPurgeQuartzJob(){
        log.info("MDWProcessPurgeQuartzJob is now running!!" + new Date());
    }
    
	public void execute(JobExecutionContext context) throws JobExecutionException {
		log.info(EPWFBatchLogFormatter.formatStartMethod("execute(JobExecutionContext context)"));
		
		try{
			// Inside the try, so even a failure while reading job data is reported by the alarm
			// below.
			JobDataMap map = context.getJobDetail().getJobDataMap();
			String workStatusCode = map.getString(EPWFBatchConstants.MDW_PURGE_BATCH_REQUEST_KEYS.WorkStatusCode.toString());
			String procExpDays = map.getString(EPWFBatchConstants.MDW_PURGE_BATCH_REQUEST_KEYS.ProcessExpirationDays.toString());
			// All five values stay strings, including the day counts and batch size; interpreting
			// them is up to the processor.
			String noOfRowsPerBatch = map.getString(EPWFBatchConstants.MDW_PURGE_BATCH_REQUEST_KEYS.NumOfRowsPerBatch.toString());
			String processName = map.getString(EPWFBatchConstants.MDW_PURGE_BATCH_REQUEST_KEYS.ProcessName.toString());
			String eventExpDays = map.getString(EPWFBatchConstants.MDW_PURGE_BATCH_REQUEST_KEYS.EventExpirationDays.toString());
			
			MDWProcessPurgeProcessor processor = new MDWProcessPurgeProcessor();
			Map<EPWFBatchConstants.MDW_PURGE_BATCH_REQUEST_KEYS, String> paramArgs = new HashMap<EPWFBatchConstants.MDW_PURGE_BATCH_REQUEST_KEYS, String>();
			paramArgs.put(EPWFBatchConstants.MDW_PURGE_BATCH_REQUEST_KEYS.WorkStatusCode , workStatusCode);
			paramArgs.put(EPWFBatchConstants.MDW_PURGE_BATCH_REQUEST_KEYS.ProcessExpirationDays , procExpDays);
			paramArgs.put(EPWFBatchConstants.MDW_PURGE_BATCH_REQUEST_KEYS.NumOfRowsPerBatch , noOfRowsPerBatch);
			paramArgs.put(EPWFBatchConstants.MDW_PURGE_BATCH_REQUEST_KEYS.ProcessName , processName);
			paramArgs.put(EPWFBatchConstants.MDW_PURGE_BATCH_REQUEST_KEYS.EventExpirationDays , eventExpDays);
			// Called only after every key is set, so the processor always receives all five
			// entries, though any of them may hold a null value.
			processor.processBatch(paramArgs);
			
		}catch(Exception exc){
			// Catches Exception, so runtime errors end up here too; the end marker below is still
			// logged.
			log.error("Exception caught while MDWProcessPurgeQuartzJob.execute(), Alarm.",exc);
			AlarmLogger.sendMessage("5100");
		}
		
		log.info(EPWFBatchLogFormatter.formatEndMethod("execute(JobExecutionContext context)"));
	}
}
