/*
 * Quartz job that reads two settings from its job data, fills in a default billing application
 * code when none is set, and passes both to a new SendExpCardNotificationsFilesProcessor through
 * processBatch. Any exception from reading the settings or from the processor is logged and
 * swallowed, so Quartz never receives a JobExecutionException from this job and each firing counts
 * as finished.
 */
package com.minozo.epwf.timers.quartz;

import com.minozo.epwf.common.constants.EPWFBatchConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.processor.instaLink.SendExpCardNotificationsFilesProcessor;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class SendExpCardNotificationsQuartzJob implements Job {

	private static Log logger = LogFactory.getLog(SendExpCardNotificationsQuartzJob.class);

	public SendExpCardNotificationsQuartzJob() {
		// Quartz normally builds a fresh instance through this no-argument constructor for each
		// firing, so this line is logged once per run, just before execute.
		logger.info("SendExpCardNotificationsQuartzJob is now running!!" + new Date());
	}
	
	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		logger.info("(+) SendExpCardNotificationsQuartzJob - execute()");
	
		try {
			//building the map of configured arguments
			JobDataMap dataMap = context.getJobDetail().getJobDataMap();
			// getString returns null when the key is absent, and daysToConsider is passed on
			// unchanged, null included; it gets no default.
			String daysToConsider = dataMap.getString(EPWFBatchConstants.ENROLLMENT_CARDS_EXPIRY_DATE_KEYS.DaysToConsider.toString());
			String billingApplicationCode = dataMap.getString(EPWFBatchConstants.ENROLLMENT_CARDS_EXPIRY_DATE_KEYS.BillingApplicationCode.toString());
			// Both null and empty codes fall back to "PPP", so the processor always receives a
			// non-empty billing code.
			if (MiscUtils.isStringNullOrEmpty(billingApplicationCode)) {
				billingApplicationCode = "PPP";
			}
			
			Map<EPWFBatchConstants.ENROLLMENT_CARDS_EXPIRY_DATE_KEYS, String> arguments = new HashMap<EPWFBatchConstants.ENROLLMENT_CARDS_EXPIRY_DATE_KEYS, String>();
			arguments.put(EPWFBatchConstants.ENROLLMENT_CARDS_EXPIRY_DATE_KEYS.DaysToConsider, daysToConsider);
			arguments.put(EPWFBatchConstants.ENROLLMENT_CARDS_EXPIRY_DATE_KEYS.BillingApplicationCode, billingApplicationCode);
			//calling the SS method
			SendExpCardNotificationsFilesProcessor processor = new SendExpCardNotificationsFilesProcessor();
			processor.processBatch(arguments);
			
		} catch(Exception e) {
			logger.error("Exception caught in SendExpCardNotifications QuartzJob: ", e);
		}
		logger.info("(-) SendExpCardNotificationsQuartzJob - execute()");
	}
}
