/*
 * Runs the account lookup data purge as a Quartz job. execute reads the DaysToDelete entry from
 * the job's data map and places it in an argument map keyed by the purge-key enum. It then passes
 * that map to a new AccountLookUpDataPurgeProcessor.
 */
package com.minozo.epwf.timers.quartz;

import com.minozo.epwf.batch.archive.AccountLookUpDataPurgeProcessor;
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

public class AccountLookUpDataPurgeQuartzJob implements Job {
	private static Log log = LogFactory.getLog(AccountLookUpDataPurgeQuartzJob.class);

	public AccountLookUpDataPurgeQuartzJob() {
		// Quartz's default job factory creates a new instance for each firing, so this logs the
		// time of each run.
		log.info("AccountLookUpDataPurgeQuartzJob is now running!!" + new Date());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.quartz.Job#execute(org.quartz.JobExecutionContext)
	 */
	public void execute(JobExecutionContext context) throws JobExecutionException {
		log.info(EPWFBatchLogFormatter.formatStartMethod("execute(JobExecutionContext context)"));
		log.info("(+)AccountLookUpDataPurgeQuartzJob");
		JobDataMap dataMap = context.getJobDetail().getJobDataMap();

		// getString yields null when the entry is missing, and that null is passed on. For
		// DaysToDelete="30" the map becomes {DaysToDelete -> "30"}.
		String paymentScheduleCd = dataMap.getString("DaysToDelete");
		Map<EPWFBatchConstants.ACCOUNT_LOOKUP_DATA_PURGE_KEYS, String> arguments = new HashMap<EPWFBatchConstants.ACCOUNT_LOOKUP_DATA_PURGE_KEYS, String>();

		arguments.put(EPWFBatchConstants.ACCOUNT_LOOKUP_DATA_PURGE_KEYS.DaysToDelete, paymentScheduleCd);

		AccountLookUpDataPurgeProcessor accountLookUpDataPurgeProcessor = new AccountLookUpDataPurgeProcessor();
		accountLookUpDataPurgeProcessor.processBatch(arguments);

		log.info("(-)AccountLookUpDataPurgeQuartzJob");

	}

}
