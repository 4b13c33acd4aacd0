/*
 * Each time Quartz fires this job, execute reads a destination application code and a
 * recurring-payment start date as strings from the job's data map and passes them, keyed by the
 * de-enrolment key enum, to a new RecurringPaymentBatchDeEnrolFileGenerator, whose processBatch
 * does the file work. The data map is filled from the job's stored attributes when
 * QuartzSchedulerJobRegistration schedules the job.
 */
package com.minozo.epwf.timers.quartz;

import com.minozo.epwf.batch.recurring.RecurringPaymentBatchDeEnrolFileGenerator;
import com.minozo.epwf.common.constants.EPWFBatchConstants;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * RecurringPaymentBatchDeEnrolFileQuartzJob - This is a quartz job which will
 * generate a file for RecurringPaymentDeEnrollments
 * 
 */
public class RecurringPaymentBatchDeEnrolFileQuartzJob implements Job{

	private static Log log = LogFactory.getLog(RecurringPaymentBatchDeEnrolFileQuartzJob.class);
	
	/**
	 * this method initializes the recurring payment batch deenroll processor
	 * and invokes it with the relevant parameters
	 * 
	 */
	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		log.info("(+)AutoPayDeEnrollmentFileGenQuartzJob execute()");
	

		JobDataMap dataMap = context.getJobDetail().getJobDataMap();
		String destinationApplicationCd=null;
		String recPmtStartDate=null;

		// Data-map keys are the enum constants' toString form and must match the attribute names
		// stored for the job; an attribute with an empty value is never put in the map, so this
		// read can yield null.
		destinationApplicationCd = dataMap.getString(EPWFBatchConstants.RECURRING_PAYMENT_BATCH_DENROL_KEYS.Destination_Application_Cd.toString());
		
		if(EPWFBatchConstants.RECURRING_PAYMENT_BATCH_DENROL_KEYS.RecPmt_StartDate!=null)
			recPmtStartDate = dataMap.getString(EPWFBatchConstants.RECURRING_PAYMENT_BATCH_DENROL_KEYS.RecPmt_StartDate.toString());
		
	
		Map<EPWFBatchConstants.RECURRING_PAYMENT_BATCH_DENROL_KEYS, String> arguments = new HashMap<EPWFBatchConstants.RECURRING_PAYMENT_BATCH_DENROL_KEYS, String>();
		arguments.put(EPWFBatchConstants.RECURRING_PAYMENT_BATCH_DENROL_KEYS.Destination_Application_Cd, destinationApplicationCd);
		// Both entries are put even when their value is null, so the generator sees each key
		// present with a null value rather than missing.
		arguments.put(EPWFBatchConstants.RECURRING_PAYMENT_BATCH_DENROL_KEYS.RecPmt_StartDate, recPmtStartDate);
	
		RecurringPaymentBatchDeEnrolFileGenerator recPmtBatchDeenrollFileGenerator = new RecurringPaymentBatchDeEnrolFileGenerator();
		recPmtBatchDeenrollFileGenerator.processBatch(arguments);
	
		log.info("(-)RecurringPaymentBatchDeEnrolFileQuartzJob execute()");

	}
}
