/*
 * Looks up the batch transaction DAO, then blocks the run if any PostingResponse batch is
 * InProgress, sending an alarm instead. Otherwise it hands each Loaded PostingResponse batch to
 * the records processor in turn, or sends an alarm when there are none. DAO and lookup failures
 * are logged and alarmed, not rethrown.
 */
package com.minozo.epwf.timers.quartz;

import com.minozo.epwf.batch.posting.PostingResponseRecordsProcessor;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFProcessDef;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.model.BatchTransaction;
import com.minozo.epwf.services.dao.BatchTransactionDao;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class PostingResponseRecordsProcessingQuartzJob implements Job{

	private static Log log = LogFactory.getLog(PostingResponseRecordsProcessingQuartzJob.class);
	/**
	 * This is set from the service locator at the start of every execute, before any use.
	 */
	BatchTransactionDao batchTransactionDao = null;

	/**
	 * Processes the PostingResponse batches in Loaded status, unless a PostingResponse batch is already in progress.
	 */
	public void execute(JobExecutionContext context)throws JobExecutionException {

		log.info("(+)PostingResponseRecordsProcessingQuartzJob execute()");

		try
		{
			// A failed lookup goes to the ServiceLocatorException handler, and no batch is
			// touched.
			batchTransactionDao = (BatchTransactionDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.BatchTransactionDao");
			List<BatchTransaction> batchTransactionList;
			List<String > batchStatuses = new ArrayList<String>();

			// check for any PostingResponse file in InProgress status.If there are any, suspend further processing
			batchStatuses.add(EPWFReferenceDataConstants.BATCH_STATUS_CD.Inprogress.name());
			// The DAO takes a list of status codes. Only InProgress is asked for here, matched
			// with the PostingResponse type.
			batchTransactionList = batchTransactionDao.getBatchTransactionbyTrxStatusandType(batchStatuses,EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP.PostingResponse.toString());

			// A single in-progress batch is enough to skip the whole run, so Loaded batches wait
			// until that one leaves InProgress.
			if(batchTransactionList.size() > 0)
			{
				
				log.info("A PostingResponse batch is in InProgress status. Suspending the current run of PostingResponseRecordsProcessingQuartzJob.");
				AlarmLogger.sendEmailandLogAlarm("", EPWFProcessDef.BatchProcesses.PostingResponseFileProc.toString(),
						"A PostingResponse batch is in InProgress Status.","A PostingResponse batch is in InProgress status. Suspending the current run of PostingResponseRecordsProcessingQuartzJob.",
						5088);
			}
			else
			{
				// get and process the Loaded PostingResponse batches one at a time
				batchStatuses = new ArrayList<String>();
				// A new list is used so that this query asks for Loaded alone, without the
				// InProgress status from the first check.
				batchStatuses.add(EPWFReferenceDataConstants.BATCH_STATUS_CD.Loaded.name());
				batchTransactionList = batchTransactionDao.getBatchTransactionbyTrxStatusandType(batchStatuses,EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP.PostingResponse.toString());

				if(batchTransactionList.size() > 0)
				{
					// Batches are processed one after another in the order the DAO returned them.
					// An exception out of processBatch ends the loop, so later batches are not
					// reached in this run.
					for(int i=0;i<batchTransactionList.size();i++)
					{
						PostingResponseRecordsProcessor.processBatch(batchTransactionList.get(i));
					}
				}
				else
				{
					log.info("No PostingResponse batch is in Loaded status. Suspending the current run of PostingResponseRecordsProcessingQuartzJob.");
					AlarmLogger.sendEmailandLogAlarm("", EPWFProcessDef.BatchProcesses.PostingResponseFileProc.toString(),
							"No PostingResponse batch is in Loaded status.","No PostingResponse batch is in Loaded status. Suspending the current run of PostingResponseRecordsProcessingQuartzJob.",
							5089);
				}
			}
		}
		catch(EPWFDAOException dex)
		{
			// These errors are logged and alarmed but not rethrown, so Quartz sees this execute
			// return normally.
			log.error("Error occured while persisting/Updating/Retrieving records to/from database",dex);		
			AlarmLogger.sendMessage(9001);
		} 
		catch (ServiceLocatorException ex) 
		{
			log.error("Service Locator Exception",ex);
			AlarmLogger.sendMessage(9000);
		}
		log.info("(-)PostingResponseRecordsProcessingQuartzJob execute()");
	}
}
