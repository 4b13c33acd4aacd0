/*
 * Starts the BatchEDIPaymentProcess workflow for one batch transaction as a Quartz job. execute
 * looks up the ProcessManager EJB through the ServiceLocator and reads the batch transaction id
 * from the job data. It finds the process id by name and launches the process with that id given
 * both as a string and as a Long. Data access, process and locator exceptions are logged with
 * their stack traces and not rethrown.
 */
package com.minozo.epwf.timers.quartz;

import com.minozo.epwf.common.constants.EPWFBatchConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.mdw.common.exception.DataAccessException;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.services.process.ProcessException;
import com.minozo.mdw.services.process.ProcessManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class BatchEDIPaymentProcessQuartzJob implements Job 
{
	private static Log log = LogFactory.getLog(BatchEDIPaymentProcessQuartzJob.class);

	/**
	 * Launches the BatchEDIPaymentProcess for the batch transaction id in the job data.
	 */
	public void execute(JobExecutionContext context) throws JobExecutionException 
	{
		log.info("(+)BatchEDIPaymentProcessQuartzJob execute()");
		try 
		{			
			ServiceLocator locator = ServiceLocator.getInstance();
	        ProcessManager procMgr = (ProcessManager) locator.getEJB(ProcessManager.class.getName());
			JobDataMap dataMap = context.getJobDetail().getJobDataMap();
			// The key is the enum constant's string form, so the id must be stored in the job data
			// under that same text.
			String batchTransId = dataMap.getString(EPWFBatchConstants.BATCH_PAYMENT_PROCESS_KEYS.BATCH_TRANSACTION_ID.toString());
			// Long.valueOf needs a numeric id: "5012" launches with 5012L. A missing or
			// non-numeric id throws NumberFormatException, which none of the catches below handle.
			procMgr.launchProcess(procMgr.findProcessId("BatchEDIPaymentProcess", 0), batchTransId, BatchEDIPaymentProcessQuartzJob.class.getSimpleName(), Long.valueOf(batchTransId), null, null, null);
		}
		catch ( DataAccessException e) 
		{
			log.error( "ERROR:BatchEDIPaymentProcessQuartzJob\n" + MiscUtils.printStackTraceToString( e ) );
			
		} 
		catch (ProcessException e)
		{
			log.error( "ERROR:BatchEDIPaymentProcessQuartzJob\n" + MiscUtils.printStackTraceToString( e ) );
		} 
		catch (ServiceLocatorException e)
		{
			log.error( "ERROR:BatchEDIPaymentProcessQuartzJob\n" + MiscUtils.printStackTraceToString( e ) );
		}
		log.info("(-)BatchEDIPaymentProcessQuartzJob execute()");
	}
}
