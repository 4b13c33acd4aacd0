/*
 * Runs EnrollmentRecordsProcessor.processBatch on each firing without reading any job data.
 */
package com.minozo.epwf.timers.quartz;

import com.minozo.epwf.batch.fts.EnrollmentRecordsProcessor;
import com.minozo.epwf.common.constants.EPWFBatchConstants;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class EnrollmentRecordsProcessorQuartzJob implements Job {

	private static Log log = LogFactory.getLog(EnrollmentRecordsProcessorQuartzJob.class);

	public void execute(JobExecutionContext context) throws JobExecutionException {
		log.info("(+)EnrollmentRecordsProcessorQuartzJob execute()");

		// The map stays empty, so the processor receives no enrollment settings from the
		// scheduler, and the context goes unused.
		Map<EPWFBatchConstants.ENROLLMENT_RECORDS_BATCH_KEYS, String> arguments = new HashMap<EPWFBatchConstants.ENROLLMENT_RECORDS_BATCH_KEYS, String>();

		EnrollmentRecordsProcessor enrollmentRecordsProcessor = new EnrollmentRecordsProcessor();
		enrollmentRecordsProcessor.processBatch(arguments);
		log.info("(-)EnrollmentRecordsProcessorQuartzJob execute()");
	}
}
