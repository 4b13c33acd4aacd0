/*
 * Quartz job that runs IBMBatchCaptureResponseProcessor once per firing with an empty
 * CAPTURE_BATCH_RESPONSE_KEYS map. It reads nothing from the job data map and does not catch
 * exceptions, so anything the processor throws goes back to Quartz.
 */
package com.minozo.epwf.timers.quartz;

import com.minozo.epwf.batch.capture.IBMBatchCaptureResponseProcessor;
import com.minozo.epwf.common.EPWFBatchLogFormatter;
import com.minozo.epwf.common.constants.EPWFBatchConstants;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class IBMBatchCaptureResponseQuartzJob implements Job {

    private static Log logger = LogFactory.getLog(IBMBatchCaptureResponseQuartzJob.class);

    public IBMBatchCaptureResponseQuartzJob() {
        // A new instance is created per firing, so this logs once per run.
        logger.info("IBMBatchCaptureResponseQuartzJob is now running!!" + new Date());
    }

    public void execute(JobExecutionContext context) throws JobExecutionException {
        logger.info(EPWFBatchLogFormatter.formatStartMethod("execute(JobExecutionContext context)"));
        // Left empty: the processor gets no arguments from this job.
        Map<EPWFBatchConstants.CAPTURE_BATCH_RESPONSE_KEYS, String> requestArgMap = new HashMap<EPWFBatchConstants.CAPTURE_BATCH_RESPONSE_KEYS, String>();
        IBMBatchCaptureResponseProcessor ibmBatchCaptureResponseProcessor = new IBMBatchCaptureResponseProcessor();
        ibmBatchCaptureResponseProcessor.processBatch(requestArgMap);
        logger.info(EPWFBatchLogFormatter.formatEndMethod("execute(JobExecutionContext context)"));
    }
}
