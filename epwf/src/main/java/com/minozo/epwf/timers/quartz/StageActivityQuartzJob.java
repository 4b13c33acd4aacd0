/*
 * Quartz job that reads one activity type from its job data, logs it, and runs a new
 * StageActivityBatchProcessor with it in a map keyed by EPWF_STAGE_ACTIVITY_KEYS. Exceptions from
 * the processor are not caught here.
 */
package com.minozo.epwf.timers.quartz;

import com.minozo.epwf.batch.general.StageActivityBatchProcessor;
import com.minozo.epwf.common.constants.EPWFBatchConstants;

import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class StageActivityQuartzJob implements Job {
	
	private static Log log = LogFactory.getLog(StageActivityQuartzJob.class);

	 /**
	 * Quartz method
	 */
	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		log.info("(+)StageActivityQuartzJob execute()");
		
		//building the map of configured arguments
		JobDataMap dataMap = context.getJobDetail().getJobDataMap();
		
        // If the job data lacks the "ActivityType" key, activityType is null, the next log line
        // shows "null", and null is passed to the processor.
        String activityType = dataMap.getString(EPWFBatchConstants.EPWF_STAGE_ACTIVITY_KEYS.ActivityType.toString());
        log.info("StageActivityQuartzJob triggered for the activity " + activityType);
        
        HashMap<EPWFBatchConstants.EPWF_STAGE_ACTIVITY_KEYS, String> arguments = new HashMap<EPWFBatchConstants.EPWF_STAGE_ACTIVITY_KEYS, String>();
        arguments.put(EPWFBatchConstants.EPWF_STAGE_ACTIVITY_KEYS.ActivityType,activityType);
       
        //calling the SS method
        StageActivityBatchProcessor stageActivityBatchProcessor = new StageActivityBatchProcessor();
        stageActivityBatchProcessor.processBatch(arguments);
        
        // Reached only when processBatch returns normally, so a start line without a matching end
        // line marks a run that threw.
        log.info("(-)StageActivityQuartzJob execute()");
    }
	
}
