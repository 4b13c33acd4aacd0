/*
 * Quartz job that runs LargeAmountPaymentsRetrievalProcessor once per firing. It reads no job data
 * and catches nothing, so processor exceptions go straight to Quartz.
 */
package com.minozo.epwf.timers.quartz;

import com.minozo.epwf.batch.reports.LargeAmountPaymentsRetrievalProcessor;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class LargeAmountPaymentsRetrievalQuartzJob implements Job {

    private static Log logger = LogFactory.getLog(LargeAmountPaymentsRetrievalQuartzJob.class);
    
    public LargeAmountPaymentsRetrievalQuartzJob() {
        // Logged per firing, since Quartz instantiates the job for each run.
        logger.info("LargeAmountPaymentsRetrievalQuartzJob is now running!!"+new Date());
    }

    public void execute(JobExecutionContext context) throws JobExecutionException {
        logger.info("(+) LargeAmountPaymentsRetrievalQuartzJob - execute()");
        //the processor is given an empty argument map
        Map<String,String> requestArgMap = new HashMap<String,String>();
        LargeAmountPaymentsRetrievalProcessor processor = new LargeAmountPaymentsRetrievalProcessor();
        // The end marker below is logged only if processBatch returns normally.
        processor.processBatch(requestArgMap);
        logger.info("(-) LargeAmountPaymentsRetrievalQuartzJob - execute()");
    }
}
