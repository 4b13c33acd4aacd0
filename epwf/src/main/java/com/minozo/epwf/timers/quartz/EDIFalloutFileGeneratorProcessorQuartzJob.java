/*
 * Forwards the batch transaction id from the job data map to EDIFalloutFileGeneratorProcessor as
 * the only entry of its argument map, with no exception handling.
 */
package com.minozo.epwf.timers.quartz;

import com.minozo.epwf.batch.general.EDIFalloutFileGeneratorProcessor;
import com.minozo.epwf.common.constants.EPWFBatchConstants;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class EDIFalloutFileGeneratorProcessorQuartzJob implements Job {

	private static Log log = LogFactory.getLog(EDIFalloutFileGeneratorProcessorQuartzJob.class);

	public void execute(JobExecutionContext context) throws JobExecutionException {
		log.info("Start EDIFalloutFileGenerationProcessorQuartzJob execute()");
		JobDataMap dataMap = context.getJobDetail().getJobDataMap();
		EDIFalloutFileGeneratorProcessor ediProcessor = new EDIFalloutFileGeneratorProcessor();
		context.getJobDetail().getJobDataMap();

		// Read with a key from EDI_FALLOUT_UI_BATCH_REQUEST_KEY but stored below under
		// BatchTransId from EDI_FALLOUT_BATCH_REQUEST_KEYS; a missing value is put into the map as
		// null.
		String batchTransactionId = dataMap
				.getString(EPWFBatchConstants.EDI_FALLOUT_UI_BATCH_REQUEST_KEY.BatchTransactionId.toString());

		Map<EPWFBatchConstants.EDI_FALLOUT_BATCH_REQUEST_KEYS, String> arguments = new HashMap<EPWFBatchConstants.EDI_FALLOUT_BATCH_REQUEST_KEYS, String>();

		arguments.put(EPWFBatchConstants.EDI_FALLOUT_BATCH_REQUEST_KEYS.BatchTransId, batchTransactionId);

		// Any exception from the processor propagates straight to the scheduler.
		ediProcessor.processBatch(arguments);
		log.info("End EDIFalloutFileGeneratorProcessorQuartzJob execute()");
	}

}
