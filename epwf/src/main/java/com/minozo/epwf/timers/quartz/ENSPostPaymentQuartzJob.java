/*
 * Runs ENSPostPaymentProcessor.processBatch with no parameters and no job data; any Exception is
 * logged and emailed rather than rethrown.
 */
package com.minozo.epwf.timers.quartz;

import com.minozo.epwf.batch.posting.ENSPostPaymentProcessor;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFProcessDef;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class ENSPostPaymentQuartzJob implements Job {

	private static Log logger = LogFactory.getLog(ENSPostPaymentQuartzJob.class);

	public void execute(JobExecutionContext context) throws JobExecutionException {
		try {

			ENSPostPaymentProcessor ensPostPaymentProcessor = new ENSPostPaymentProcessor();
			ensPostPaymentProcessor.processBatch();
		} catch (Exception e) {
			logger.error("Exception caught while processing the ENSPostPayment Batch - ", e);
			// Uses sendEmail with no numeric alarm code, unlike the capture job, and takes the
			// process name from the ENSPostPayment batch-process constant.
			AlarmLogger.sendEmail(null, EPWFProcessDef.BatchProcesses.ENSPostPayment.toString(),
					"Exception caught while processing the ENSPostPayment Batch - \n" + e.getMessage(),
					"ENSPostPaymentBatch FAILURE - Exception while processing the ENSPostPaymentBatch");
		}
	}
}
