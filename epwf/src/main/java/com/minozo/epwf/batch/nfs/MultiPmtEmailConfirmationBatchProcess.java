/*
 * Launches one notification sub-process for each pending batch transaction. processBatch asks
 * getNotificationBatchRecords for the ids of notification batch records older than a configured
 * number of hours, then starts the MultiPmtNotificationSubProcess workflow for each id, passing
 * the id as a string. Lookup failures inside getNotificationBatchRecords are logged and yield an
 * empty list, and a checked launch failure for one id is logged without stopping the rest.
 */
package com.minozo.epwf.batch.nfs;

import com.minozo.epwf.batch.EPWFBatchProcessorBase;
import com.minozo.epwf.common.EPWFBatchLogFormatter;
import com.minozo.epwf.common.EPWFProcessDef;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.services.dao.BatchTransactionDao;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.mdw.common.exception.DataAccessException;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.services.process.ProcessException;
import com.minozo.mdw.services.process.ProcessManager;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MultiPmtEmailConfirmationBatchProcess extends EPWFBatchProcessorBase<String>{
	
	private static Log logger = LogFactory.getLog(MultiPmtEmailConfirmationBatchProcess.class);
	
	
	/* (non-Javadoc)
	 * @see com.minozo.epwf.batch.EPWFBatchProcessorBase#getKeyValues()
	 */
	@Override
	public Map<String, ArrayList<String>> getKeyValues() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.minozo.epwf.batch.EPWFBatchProcessorBase#processBatch(java.util.Map)
	 */
	@Override
		public void processBatch(Map<String, String> arguments)	{
		logger.info(EPWFBatchLogFormatter.formatBatchProcessStart(EPWFProcessDef.BatchProcesses.MultiPmtEmailConfirmationProc.toString(), "MultiPmtEmailConfirmationBatchProcess.class"));
		
		Long batchTransactionId;
		List<Long> batchTransactionIds = getNotificationBatchRecords();
		// The same map instance is passed to every launch below.
		Map<String,Object> map = new HashMap<String,Object>();
				
		// The null test only covers a null list from the DAO; an empty list skips the loop without
		// writing the no-records log line.
		if (batchTransactionIds != null) {
			for(Iterator<Long> it = batchTransactionIds.iterator(); it.hasNext();)
			{
				try{
					batchTransactionId = it.next();
					logger.info("batchTransactionId:" + batchTransactionId);	
				// The process manager and the sub-process id are looked up again on every
				// iteration.
				ProcessManager processMgr = (ProcessManager) ServiceLocator.getInstance().getEJB("com.minozo.mdw.services.process.ProcessManager"); 	
				// The call receives the process id, the batch transaction id as a string, the
				// literal EXTERNAL_EVENT, a Long zero, two nulls and the shared map.
				processMgr.launchProcess(processMgr.findProcessId("MultiPmtNotificationSubProcess", 0), batchTransactionId.toString(),"EXTERNAL_EVENT", new Long(0L), null, null, map);
				}catch (ServiceLocatorException e) {
					logger.error("Service Locator Exception", e);
				} catch (DataAccessException e) {
					logger.error("Error occured while persisting/Updating/Retrieving records to/from database", e);
				} catch (ProcessException e) {
					logger.error(e.getMessage(),e);
				}
			}
		}else{
			logger.info("No such batch transaction records exist");
		}
		
		logger.info(EPWFBatchLogFormatter.formatBatchProcessEnd(EPWFProcessDef.BatchProcesses.MultiPmtEmailConfirmationProc.toString(), "MultiPmtEmailConfirmationBatchProcess.class"));
	}

	private static List<Long> getNotificationBatchRecords(){
		
		logger.info("(+) getNotificationBatchRecords()");
		// Retrieve ids of notification batch records older than the configured number of hours
		Calendar currentDateTime = Calendar.getInstance();
		// The property must parse as an integer; if it is missing or non-numeric, parseInt throws
		// outside the try block and the exception leaves processBatch. For example a value of 24
		// moves the cutoff to 24 hours before now.
		int hoursToBeSubtracted = Integer.parseInt(MiscUtils.getApplicationProperty("EPWF.NFSAdapters", "timeInHours"));
		currentDateTime.add(Calendar.HOUR,-hoursToBeSubtracted);
		Timestamp dateTime = new Timestamp (currentDateTime.getTimeInMillis());
		// Starts as an empty list so a failed lookup returns empty rather than null.
		List<Long> batchTransactionIds = new ArrayList<Long>();
		
		try{
			BatchTransactionDao btd= (BatchTransactionDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.BatchTransactionDao");
			batchTransactionIds = btd.getNotificationBatchRecords(dateTime);
		}catch (ServiceLocatorException e) {
			logger.error("Service Locator Exception", e);
		}catch(EPWFDAOException e){
			logger.error("Error occured while persisting/Updating/Retrieving records to/from database", e);
		}
		logger.info("(-) getNotificationBatchRecords()");
		return 	 batchTransactionIds;
			
	}

}
