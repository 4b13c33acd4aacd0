/*
 * Quartz job that reads the file type from the job's data map and hands it to
 * SPAuthAndImportFailureFileProcessor.processBatch, in a map keyed by
 * SPEEDPAY_AUTH_IMPORT_FILE_TYPE_KEYS.File_Type.
 */
package com.minozo.epwf.timers.quartz;

import com.minozo.epwf.batch.Import.SPAuthAndImportFailureFileProcessor;
import com.minozo.epwf.common.constants.EPWFBatchConstants.SPEEDPAY_AUTH_IMPORT_FILE_TYPE_KEYS;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

@Deprecated
public class SPImportAndAuthFailureRecordsProcessingQuartzJob  implements Job{
	
	/**
	 * Static, but assigned in the constructor rather than at declaration, so execute's logging
	 * relies on an instance having been constructed first.
	 */
	private static Log logger;
	public SPImportAndAuthFailureRecordsProcessingQuartzJob(){
		logger = LogFactory.getLog(SPImportAndAuthFailureRecordsProcessingQuartzJob.class);
		logger.info(new StringBuilder("SPImportAndAuthFailureRecordsProcessingQuartzJob is now running!!").append(
				new Date()).toString());
	}
	public void execute(JobExecutionContext context) throws JobExecutionException{
		logger.info("(+) SPImportAndAuthFailureRecordsProcessingQuartzJob - execute()");
		JobDataMap dataMap = context.getJobDetail().getJobDataMap();
		// The data map is keyed by the enum constant's string form; a missing entry yields null,
		// which is passed on unchanged.
		String SPFileType =  dataMap.getString(SPEEDPAY_AUTH_IMPORT_FILE_TYPE_KEYS.File_Type.toString());
		Map<SPEEDPAY_AUTH_IMPORT_FILE_TYPE_KEYS,String> arguments = new HashMap<SPEEDPAY_AUTH_IMPORT_FILE_TYPE_KEYS,String>();
		arguments.put(SPEEDPAY_AUTH_IMPORT_FILE_TYPE_KEYS.File_Type, SPFileType);
	    SPAuthAndImportFailureFileProcessor processor = new SPAuthAndImportFailureFileProcessor();
	    processor.processBatch(arguments);
	    logger.info("(-) SPImportAndAuthFailureRecordsProcessingQuartzJob - execute()");
				
	}

}
