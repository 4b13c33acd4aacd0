/*
 * Quartz job that finds payments whose sessions have been idle longer than a configured timeout
 * and launches one OrphanSessionCleanupSubProcess instance per payment. It looks up the PaymentDao
 * EJB, reads the timeout in minutes, converts it to days for the DAO query, then looks up
 * ProcessManager and resolves the process id once before launching. Service-locator, DAO,
 * data-access and process exceptions are each caught, logged and raised as alarms, so execute does
 * not rethrow them.
 */
package com.minozo.epwf.timers.quartz;

import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFProcessDef;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.mdw.common.exception.DataAccessException;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.services.process.ProcessException;
import com.minozo.mdw.services.process.ProcessManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Class OphanSessionsCleanupQuartzJob. This class is the scheduler for the following process Definitions:
 * OrphanSessionCleanupSubProcess
 */
public class OphanSessionsCleanupQuartzJob implements Job{

	private static Log log = LogFactory.getLog(OphanSessionsCleanupQuartzJob.class);
	
	/* (non-Javadoc)
	 * @see org.quartz.Job#execute(org.quartz.JobExecutionContext)
	 */
	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		log.info("(+) OphanSessionsCleanupQuartzJob execute()");
		try {
			// Looked up through ServiceLocator on every run; a lookup failure lands in the
			// ServiceLocatorException branch, with alarm code 9000.
			PaymentDao paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			// Read from the StageOrphanSessionSubProcess property group each run, so a changed
			// value applies on the next firing.
			String sessTimeOutInMin = MiscUtils.getApplicationProperty("StageOrphanSessionSubProcess", "SessionTimeOutInMin");
			// minutes converted to days
			Double timeOut = (Double.valueOf(sessTimeOutInMin))/(24*60);
			List<Payment> paymentList = paymentDao.getAllPaymentsWithOrphanSession(timeOut);
			log.info("A total of " + paymentList.size() + " are elgible to be cleanedup through OrphanSessionProcess.");
			
			ProcessManager processMgr = (ProcessManager) ServiceLocator.getInstance().getEJB("com.minozo.mdw.services.process.ProcessManager");
			// Resolved once and reused for every launch in the loop.
			Long processId = processMgr.findProcessId("OrphanSessionCleanupSubProcess", 0);
			
			// One empty variable map is shared by all launches.
			Map<String, Object> processVarMap = new HashMap<String, Object>();
			
			for (Payment currPay : paymentList) {
				// Each payment id, as a string, identifies its launched instance. A
				// ProcessException on one launch leaves the loop, so later payments are not
				// launched in this run.
				processMgr.launchProcess(processId,
						currPay.getPaymentId().toString(), "EXTERNAL_EVENT",
						0L, null, null, processVarMap);
			}
		}catch (ServiceLocatorException sle){
			// Each catch logs the end marker, then the error, then an alarm with the process name
			// in both name arguments.
			log.info("(-) OphanSessionsCleanupQuartzJob execute()");
			log.error("Service Locator Exception", sle);
			AlarmLogger.sendEmailandLogAlarm(EPWFProcessDef.BatchProcesses.OrphanSessionsCleanupProc.toString(), EPWFProcessDef.BatchProcesses.OrphanSessionsCleanupProc.toString(),
					"Caught ServiceLocatorException: \n" + sle,
					"ORPHANSESSIONSCLEANUP PROC FAILURE - ServiceLocatorException", 9000);
		} catch (EPWFDAOException e) {
			log.info("(-) OphanSessionsCleanupQuartzJob execute()");
			log.error("Error occured while persisting/Updating/Retrieving records to/from database",e);
			// DAO, data-access and process failures all use alarm code 9001.
			AlarmLogger.sendEmailandLogAlarm(EPWFProcessDef.BatchProcesses.OrphanSessionsCleanupProc	.toString(), EPWFProcessDef.BatchProcesses.OrphanSessionsCleanupProc.toString(),
					"Caught EPWFDAOException: \n" + e,
					"ORPHANSESSIONSCLEANUP PROC FAILURE - EPWFDAOException", 9001);
		} catch (DataAccessException e) {
			log.info("(-) OphanSessionsCleanupQuartzJob execute()");
			log.error("DataAccessException in OrphanSessionCleanupQuartzJob.",e);
			AlarmLogger.sendEmailandLogAlarm(EPWFProcessDef.BatchProcesses.OrphanSessionsCleanupProc	.toString(), EPWFProcessDef.BatchProcesses.OrphanSessionsCleanupProc.toString(),
					"Caught DataAccessException: \n" + e,
					"ORPHANSESSIONSCLEANUP PROC FAILURE - DataAccessException", 9001);
		} catch (ProcessException pe) {
			log.info("(-) OphanSessionsCleanupQuartzJob execute()");
			log.error("Process Exception while launching OrphanSessionCleanup Process from OrphanSessionCleanupQuartzJob.",pe);
			AlarmLogger.sendEmailandLogAlarm(EPWFProcessDef.BatchProcesses.OrphanSessionsCleanupProc	.toString(), EPWFProcessDef.BatchProcesses.OrphanSessionsCleanupProc.toString(),
					"Caught ProcessException: \n" + pe,
					"ORPHANSESSIONSCLEANUP PROC FAILURE - ProcessException", 9001);
		}
		// Logged on every path, so a failed run logs the end marker twice.
		log.info("(-) OphanSessionsCleanupQuartzJob execute()");
	}
}
