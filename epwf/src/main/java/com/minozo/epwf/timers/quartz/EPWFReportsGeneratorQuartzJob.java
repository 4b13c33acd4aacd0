/*
 * Builds the fallout report by passing optional start and end dates from the job data map to
 * EPWFReportsGenerator.processBatch. Only dates that are present and non-empty are forwarded, and
 * no exception is caught here.
 */
package com.minozo.epwf.timers.quartz;

import com.minozo.epwf.batch.reports.EPWFReportsGenerator;
import com.minozo.epwf.common.constants.EPWFBatchConstants;
import com.minozo.epwf.common.utils.MiscUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class EPWFReportsGeneratorQuartzJob implements Job {

	private static Log log = LogFactory.getLog(EPWFReportsGeneratorQuartzJob.class);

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
		log.info("(+)EPWFReportsGeneratorQuartzJob execute()");

		JobDataMap dataMap = context.getJobDetail().getJobDataMap();

		String startDate = dataMap.getString(EPWFBatchConstants.EPWF_REPORT_KEYS.FalloutReport_StartDate.toString());
		String endDate = dataMap.getString(EPWFBatchConstants.EPWF_REPORT_KEYS.FalloutReport_EndDate.toString());

		Map<EPWFBatchConstants.EPWF_REPORT_KEYS, String> arguments = new HashMap<EPWFBatchConstants.EPWF_REPORT_KEYS, String>();

		// Empty or missing dates are left out of the map entirely rather than stored as null or
		// "", so the generator can tell an absent bound by the missing key; for example, a start
		// date with an empty end date yields a one-entry map.
		if (!MiscUtils.isStringNullOrEmpty(startDate)) {
			arguments.put(EPWFBatchConstants.EPWF_REPORT_KEYS.FalloutReport_StartDate, startDate);
		}

		if (!MiscUtils.isStringNullOrEmpty(endDate)) {
			arguments.put(EPWFBatchConstants.EPWF_REPORT_KEYS.FalloutReport_EndDate, endDate);
		}

		// An exception from the generator propagates to the scheduler, and the exit line below is
		// then not logged.
		EPWFReportsGenerator reportGen = new EPWFReportsGenerator();
		reportGen.processBatch(arguments);
		log.info("(-)EPWFReportsGeneratorQuartzJob execute()");
	}
}
