/*
 * Turns the comma-separated control names from the job data map into a list and passes it,
 * together with the email setting, to ControlsConfigProcessor.processBatch. There is no exception
 * handling, so anything thrown escapes to the scheduler.
 */
package com.minozo.epwf.timers.quartz;

import com.minozo.epwf.common.constants.EPWFBatchConstants;
import com.minozo.epwf.processor.controlsconfig.ControlsConfigProcessor;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * This is the Quartz Controls On Report Generator Job.
 */
public class ControlsOnReportGeneratorQuartzJob implements Job {

	private static Log logger = LogFactory.getLog(ControlsOnReportGeneratorQuartzJob.class);
	public void execute(JobExecutionContext executionContext)
			throws JobExecutionException {
		logger.info("(+)ControlsOnReportGeneratorQuartzJob execute()");
		List<String> controlName=new ArrayList<String>();
		String conrolNM;
		JobDataMap dataMap = executionContext.getJobDetail().getJobDataMap();
		String controlsnmlist=dataMap.getString(EPWFBatchConstants.EPWF_CONTROLS_ON_REPORT_KEYS.CONTROL_NM.toString());
		// The email setting is forwarded exactly as stored, without splitting.
		String emailList=dataMap.getString(EPWFBatchConstants.EPWF_CONTROLS_ON_REPORT_KEYS.EMAIL_ID.toString());
		// split keeps surrounding spaces and drops trailing empty pieces: "A, B," yields "A" and "
		// B", and both are added as they are.
		String [] controlGroup= controlsnmlist.split(",");
    	for (String controlEntry:controlGroup){
    	conrolNM=controlEntry;
    	controlName.add(conrolNM);
    	}
    	ControlsConfigProcessor controlsOnProcessor= new ControlsConfigProcessor();
    	controlsOnProcessor.processBatch(controlName,emailList);
		logger.info("(-)ControlsOnReportGeneratorQuartzJob ");
		
}
}
