/*
 * Quartz job that reads the DaysToDelete setting from its job data map and passes it, under
 * INVOICE_STAGING_DATA_PURGE_KEYS.DaysToDelete, to a new InvoiceAmountStagingDataPurgeProcessor.
 * Nothing is caught here, so exceptions from the processor propagate to the scheduler.
 */
package com.minozo.epwf.timers.quartz;

import com.minozo.epwf.batch.archive.InvoiceAmountStagingDataPurgeProcessor;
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

public class InvoiceAmountStagingDataPurgeQuartzJob implements Job {
    private static Log log = LogFactory.getLog(InvoiceAmountStagingDataPurgeQuartzJob.class);
    
    public InvoiceAmountStagingDataPurgeQuartzJob() {
        log.info("InvoiceAmountStagingDataPurgeQusrtzJob is now running!!" + new Date());
    }

    public void execute(JobExecutionContext context) throws JobExecutionException {
        log.info(EPWFBatchLogFormatter.formatStartMethod("execute(JobExecutionContext context)"));
        log.info("(+)InvoiceAmountStagingDataPurgeQuartzJob");
        JobDataMap map = context.getJobDetail().getJobDataMap();
        // Kept as the raw string; any parsing or range check is left to the processor.
        String DaysToDelete = map.getString(EPWFBatchConstants.INVOICE_STAGING_DATA_PURGE_KEYS.DaysToDelete.toString());
        Map<EPWFBatchConstants.INVOICE_STAGING_DATA_PURGE_KEYS, String> requestArgMap = new HashMap<EPWFBatchConstants.INVOICE_STAGING_DATA_PURGE_KEYS, String>();
        requestArgMap.put(EPWFBatchConstants.INVOICE_STAGING_DATA_PURGE_KEYS.DaysToDelete, DaysToDelete);
        InvoiceAmountStagingDataPurgeProcessor invoiceAmountStagingDataPurgeProcessor = new InvoiceAmountStagingDataPurgeProcessor();
        // Runs once per firing with a single-entry map.
        invoiceAmountStagingDataPurgeProcessor.processBatch(requestArgMap);
        log.info("(-)InvoiceAmountStagingDataPurgeQuartzJob");
    }
}
