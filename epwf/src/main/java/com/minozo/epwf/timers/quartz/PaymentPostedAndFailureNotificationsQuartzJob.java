/*
 * Runs the posting reports processor for one posting date and report type read from the Quartz job
 * data. The date comes from an explicit PostingReportDate string, reformatted to a file-style
 * pattern, or else from the current time moved back by Day_Of_Report days. Exceptions inside the
 * main block are logged and not rethrown to the scheduler.
 */
package com.minozo.epwf.timers.quartz;

import com.minozo.epwf.batch.reports.PostingReportsProcessor;
import com.minozo.epwf.common.constants.EPWFBatchConstants;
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

public class PaymentPostedAndFailureNotificationsQuartzJob implements Job{
	private static Log logger = LogFactory 
	.getLog(PaymentPostedAndFailureNotificationsQuartzJob.class);
	
	public void execute(JobExecutionContext context)
			throws JobExecutionException {
		logger.info("(+)PaymentPostedAndFailureNotificationsQuartzJob execute()");
		
		String inputFormattedPostingDate = null;
		String formattedPostingDate = null;
		JobDataMap dataMap = context.getJobDetail().getJobDataMap();
		// A null or empty value here selects the relative-day branch below.
		inputFormattedPostingDate = dataMap.getString(EPWFBatchConstants.EPWF_POSTING_REPORT_KEYS.PostingReportDate.toString());
		
		try{

			Map<EPWFBatchConstants.EPWF_POSTING_REPORT_KEYS, String> arguments = new HashMap<EPWFBatchConstants.EPWF_POSTING_REPORT_KEYS, String>();

			if( !MiscUtils.isStringNullOrEmpty(inputFormattedPostingDate) ){
				// Building the formatters on each call avoids sharing SimpleDateFormat instances,
				// which are not thread-safe; text that does not match this pattern throws
				// ParseException into the catch below.
				SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
				SimpleDateFormat fileFormatDate = new SimpleDateFormat("MMddyyyy_HHmmss");	
				// The field order is kept and only the separators change: dashes and colons are
				// dropped and the space becomes an underscore.
				formattedPostingDate = fileFormatDate.format(formatter.parse(inputFormattedPostingDate));

			}else{
				Integer reportDay = dataMap.getInt(EPWFBatchConstants.EPWF_POSTING_REPORT_KEYS.Day_Of_Report.toString());
				SimpleDateFormat simpleDateFormatter = new SimpleDateFormat("MMddyyyy_HHmmss");	
				Calendar reportDate = Calendar.getInstance();
				// The time of day is kept and only days are subtracted, so 1 gives yesterday at
				// this hour and 0 gives now; Calendar rolls back across month and year ends.
				reportDate.add(Calendar.DAY_OF_MONTH, -reportDay);
				formattedPostingDate = simpleDateFormatter.format(reportDate.getTime());	
			}
						
			arguments.put(EPWFBatchConstants.EPWF_POSTING_REPORT_KEYS.PostingReportDate, formattedPostingDate);
			arguments.put(EPWFBatchConstants.EPWF_POSTING_REPORT_KEYS.ReportType, dataMap.getString(EPWFBatchConstants.EPWF_POSTING_REPORT_KEYS.ReportType.toString()));
			
			logger.info(new StringBuilder("ReportDate :").append(formattedPostingDate).append(" Report Type:")
					.append(dataMap.getString(EPWFBatchConstants.EPWF_POSTING_REPORT_KEYS.ReportType.toString())).toString());
							
			PostingReportsProcessor reportGen = new PostingReportsProcessor();
			
			reportGen.processBatch(arguments);
		
		}catch(Exception e){
			// These failures appear only in this log, because execute returns normally.
			logger.error("Exception caught in Schedule Reports QuartzJob: ", e);
		}
		logger.info("(-)PaymentPostedAndFailureNotificationsQuartzJob execute()");
	}

}
