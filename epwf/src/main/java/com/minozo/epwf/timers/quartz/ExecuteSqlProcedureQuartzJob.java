/*
 * Quartz job that passes the configured stored procedure name to a new procedure processor. Any
 * exception thrown while building the arguments or processing is logged and rethrown as a
 * JobExecutionException that wraps the cause, so Quartz sees the run as failed.
 */
package com.minozo.epwf.timers.quartz;

import com.minozo.epwf.batch.general.ExecuteSqlProcedureProcessor;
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
 * This is the Quartz Execute Sql Procedure Job.
 */
public class ExecuteSqlProcedureQuartzJob implements Job {

	private static Log logger = LogFactory.getLog(ExecuteSqlProcedureQuartzJob.class);

	public void execute(JobExecutionContext context) throws JobExecutionException {
		logger.info("(+)ExecuteSqlProcedureQuartzJob execute()");

		String procedureName = null;

		JobDataMap dataMap = context.getJobDetail().getJobDataMap();

		// Read outside the try block, and a missing name is passed on as a null value.
		procedureName = dataMap.getString(EPWFBatchConstants.EXECUTE_SQL_PROCEDURE_PROCESS_KEYS.ProcedureName.toString());

		try {
			Map<EPWFBatchConstants.EXECUTE_SQL_PROCEDURE_PROCESS_KEYS, String> arguments = 
					new HashMap<EPWFBatchConstants.EXECUTE_SQL_PROCEDURE_PROCESS_KEYS, String>();

			// HashMap stores a null value, so containsKey is true for ProcedureName even when no
			// name was configured.
			arguments.put(EPWFBatchConstants.EXECUTE_SQL_PROCEDURE_PROCESS_KEYS.ProcedureName, procedureName);

			ExecuteSqlProcedureProcessor processor = new ExecuteSqlProcedureProcessor();
			processor.processBatch(arguments);

		} catch (Exception e) {
			logger.error("Exception caught in Execute Sql Procedure QuartzJob: ", e);
			// The original exception stays attached as the cause, and on this path the closing log
			// line below is never written.
			throw new JobExecutionException("Execute Sql Procedure QuartzJob failed", e);
		}

		logger.info("(-)ExecuteSqlProcedureQuartzJob execute()");
	}
}
