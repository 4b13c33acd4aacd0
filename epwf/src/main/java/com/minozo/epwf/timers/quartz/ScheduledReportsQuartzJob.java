/*
 * Runs a scheduled report by choosing a report date and passing it to
 * ScheduledReportsProcessor.processBatch. The date comes from the job detail's data map: an admin
 * GUI date is used when present, otherwise one is derived by going back a configured number of
 * days from today. The chosen date is the only entry in the argument map. Any exception is logged
 * and rethrown wrapped in JobExecutionException, so Quartz records the run as failed.
 */
package com.minozo.epwf.timers.quartz;

import com.minozo.epwf.batch.reports.ScheduledReportsProcessor;
import com.minozo.epwf.common.constants.EPWFBatchConstants.EPWF_SCHEDULED_REPORT_KEYS;
import com.minozo.epwf.common.utils.MiscUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class ScheduledReportsQuartzJob implements Job {

	private static Log log = LogFactory.getLog(ScheduledReportsQuartzJob.class);
	
	public void execute(JobExecutionContext context) throws JobExecutionException {
		log.info("(+)scheduledReportsQuartzJob execute()");
		
		// Only the job detail's own map is read, so values set on the trigger alone are not seen
		// here.
		JobDataMap dataMap = context.getJobDetail().getJobDataMap();
		String formattedReportDate = null;
		String reportDateFromAdminGUI = null;
		int reportDay = 0;
		// A missing key yields null, which sends control to the computed-date branch below.
		reportDateFromAdminGUI = dataMap.getString(EPWF_SCHEDULED_REPORT_KEYS.ScheduledReportDate.toString());
		log.info(new StringBuilder("reportDateFromAdminGUI: ").append(reportDateFromAdminGUI).toString());
		try {
			Map<EPWF_SCHEDULED_REPORT_KEYS, String> arguments = new HashMap<EPWF_SCHEDULED_REPORT_KEYS, String>();
			ScheduledReportsProcessor reportGen = new ScheduledReportsProcessor();
			// A date entered through the admin GUI takes precedence and is passed on unchanged,
			// without being reformatted as MM-dd-yyyy.
			if(!MiscUtils.isStringNullOrEmpty(reportDateFromAdminGUI)) {
				formattedReportDate = reportDateFromAdminGUI;
			} else {
				// Day_Of_Report is the number of days to go back from today. For example, a value
				// of 1 on a run on the 15th gives the 14th.
				reportDay = dataMap.getInt(EPWF_SCHEDULED_REPORT_KEYS.Day_Of_Report.toString());
				SimpleDateFormat simpleDateFormatter = new SimpleDateFormat("MM-dd-yyyy");
				Calendar reportDate = Calendar.getInstance();
				// Calendar.add rolls across month and year boundaries, so a value of 1 on March 1
				// gives the last day of February. A negative value moves the date forward instead.
				reportDate.add(Calendar.DATE, -reportDay);
				formattedReportDate = simpleDateFormatter.format(reportDate.getTime());
			}
			arguments.put(EPWF_SCHEDULED_REPORT_KEYS.ScheduledReportDate, formattedReportDate);
			log.info(new StringBuilder("ReportDate :").append(formattedReportDate).toString());
			reportGen.processBatch(arguments);
		} catch (Exception e) {
			log.error(new StringBuilder("Exception caught in Schedule Reports QuartzJob: ").append(e).toString(), e);
			throw new JobExecutionException(e);
		}
		log.info("(-)scheduledReportsQuartzJob execute()");

	}

}
