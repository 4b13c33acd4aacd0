package com.minozo.epwf.listeners.file;

import com.minozo.epwf.batch.reports.FileProcessStatusReport;
import com.minozo.epwf.batch.settlement.SPSettlementFileProcessor;
import com.minozo.epwf.batch.settlement.VendorTransBatchProcesser;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.EPWFProcessDef;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.FileProcessUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.BatchTransaction;
import com.minozo.epwf.services.dao.BatchTransactionDao;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.StageVendorTransactionDAO;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.listener.file.FileListener;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is the File listener for the SP Payemnt and Refund Settlement file
 */

public class SPPayAndRefundSettlementFileListener extends FileListener {
	
	private static final long serialVersionUID = 1L;
	// Adding log messages to the Application logs
	private static Log log = LogFactory.getLog(SPPayAndRefundSettlementFileListener.class);
	// Object to report out the status of the file load.
	FileProcessStatusReport reportFile = null;
	/**
	 * This method implements <code>FileListener.reactToFile(File file)</code>.
	 * This listener is triggered by the file arrival event. This method validates the
	 * incoming file, inserts/updates records in the database and, if configured,
	 * triggers the vendor transaction batch processing for the loaded batch
	 * 
	 * @param file
	 *            the incoming file
	 */
	public void reactToFile(File file) {		

		log.info(EPWFLogFormatter.formatFileListenerStart(EPWFProcessDef.BatchProcesses.SPPayAndRefundSettlementProc.toString(), 
				"SPPayAndRefundSettlementFileListener", file.getName()));

		// Validate the File.
		if (!FileProcessUtil.isValidFile(file, EPWFProcessDef.BatchProcesses.SPPayAndRefundSettlementProc.toString())) {
			// Returning here skips the report object entirely, so a file that fails basic
			// validation gets no .REPORT or .ERROR file.
			return;
		}
		// Variables to store the email subject and the file location
		String emailSubject = "";
		// The report file is written next to the input file under the same base name, e.g.
		// /in/SP123.DAT gives /in/SP123.REPORT.
		String filesLoc = file.getParent() + "/";
		// Index of the "." character in the file name
		int separatorIndex = file.getName().indexOf(".");
		// File Name appended to the .REPORT file
		String fileNameOnly = separatorIndex < 0 ? file.getName() : file.getName().substring(0, separatorIndex);
		// Variable to indicate if the records were persisted successfully
		boolean areStageVendorTransactionRecsPersisted = false;
		// The batch transaction record object that would be created after validating the file structure	
		BatchTransaction batchTransactionRec = null;
		// Instantiate the report file that will contain all the information about the file load processs

		reportFile= new FileProcessStatusReport();
		reportFile.setInputFileName(file.getName());
		reportFile.setReportFileName(filesLoc + fileNameOnly + ".REPORT");
		reportFile.setProcessName("SP PayAndRefund Settlement File Listener");
		reportFile.setReportStartTimeAsNow();
		
		try 
		{
			// Read the contents of the file into a list of strings, each record being an element of the list.
			List<String> fileRecords = FileProcessUtil.getFileRecords(file);
			// The first record in the file is the header record
			String headerRec = fileRecords.get(0);
			// Get the total number of records in the file
			int totalNumOfRecs = fileRecords.size();
			// The last rec in the file is the trailer record
			String trailerRec = fileRecords.get(totalNumOfRecs - 1);
			
			// The run control number is the count of all the records between the header and trailer records. Hence we remove 2 from the total number of records 
			// to get the run control number
			if( SPSettlementFileProcessor.isValidHeader(headerRec, reportFile, false, fileNameOnly) 
					&& SPSettlementFileProcessor.isValidTrailer(trailerRec, reportFile, (totalNumOfRecs - 2))
					&& SPSettlementFileProcessor.validateDetailRecs(fileRecords, reportFile))
			{
				// Build the batch transaction record.
				
				batchTransactionRec = SPSettlementFileProcessor.buildBatchTransactionRecord(file.getName(), MiscUtils.getActualValueWithDecimalPlaces(trailerRec.substring(10, 21)), 
						new Long(headerRec.substring(13, 19)), new Long(totalNumOfRecs - 2), EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP.VendorTrans.name());
				// Get the batch transaction DAO
				BatchTransactionDao batchTransactionDao = (BatchTransactionDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.BatchTransactionDao");
				// The generated batch transaction ID
				Long batchTransactionId = null;
				boolean isBatchTransactionInsertFailed = false;
				// Try creating the batch transaction record in the database
				try
				{
					// If createEntity throws, batchTransactionId stays null, so the staging step
					// below is skipped.
					batchTransactionId = batchTransactionDao.createEntity(batchTransactionRec).getBatchTransactionId();
				}
				catch (Exception e) 
				{
					log.error("Exception occured while inserting batch transaction record", e);
					isBatchTransactionInsertFailed = true;
					reportFile.setfailureReasons("Exception occured while inserting batch transaction record");
					if(!FileProcessUtil.appendFileSuffix(file.getAbsolutePath(), "REJECTED"))
						log.error("File rename failed for file: " + file);
					else
						log.info("File rename succeeded for file: " + file);
					//Renaming rejected file
					try
					{
						FileProcessUtil.renameFileRejected(file);
					} catch (IOException exception)
					{
						log.error("Error occured while renaming rejected file :"+ exception);
						// A failed rejected-file rename only raises alarm 6021; processing
						// continues and the report is still produced.
						AlarmLogger.sendMessage(6021);
					}
					// The records-read count includes the header and trailer lines.
					reportFile.setNbrOfRecsRead(new Long(fileRecords.size()));
					reportFile.setReportEndTimeAsNow();
					// This uses the same alarm code, 9001, as the outer EPWFDAOException handler.
					AlarmLogger.sendEmailandLogAlarm(file.getName(), EPWFProcessDef.BatchProcesses.SPPayAndRefundSettlementProc.toString(), "Failed to create batch transaction record :\n" + e, "SPPayAndRefundSettlementProc FAILURE: Failed processing SPPayAndRefundSettlement file", 9001);
				}
				// If the batch transaction was successfully created
				if(batchTransactionId != null)
				{
					// Persist the records in the database
					SPSettlementFileProcessor spSettlementFileProcessor = new SPSettlementFileProcessor();					
					// A false result sends the file down the reject path. The batch is marked
					// Failed and its staged rows are deleted, so a partly loaded file leaves no
					// stage rows behind.
					areStageVendorTransactionRecsPersisted = 
						spSettlementFileProcessor.persistStageVendorTransactionRecs(fileRecords, batchTransactionId, reportFile, 
								EPWFReferenceDataConstants.TRANSACTION_STATUS_CD.SC.toString());		
										
					// If there were errors persisting the records
					if(!areStageVendorTransactionRecsPersisted)
					{
						// This path covers staging failures only. Structural header, trailer and
						// detail errors are handled in the outer else branch.
						log.info("Invalid file received from SPEEDPAY");
						// Reject the file, update the batch transaction's status to be 'Failed' and alert team.
						if(!FileProcessUtil.appendFileSuffix(file.getAbsolutePath(), "REJECTED"))
							log.error("File rename failed for file: " + file);
						else
							log.info("File rename succeeded for file: " + file);
						//Renaming rejected file
						try
						{
							FileProcessUtil.renameFileRejected(file);
						} catch (IOException e)
						{
							log.error("Error occured while renaming rejected file :"+e);
							// As above, a rename failure is alarmed but does not stop the status
							// update or the cleanup that follow.
							AlarmLogger.sendMessage(6021);
						}
						reportFile.setNbrOfRecsRead(new Long(fileRecords.size()));
						reportFile.setReportEndTimeAsNow();
						
						// Update the batch status to Failed
						batchTransactionRec = batchTransactionDao.updateBatchTransactionStatus(batchTransactionId, 
								EPWFReferenceDataConstants.BATCH_STATUS_CD.Failed.name(), "EPWF_APP", batchTransactionRec.getBatchDeliveryDttm(), batchTransactionRec.getReceiptDeliveryDttm());
						// Now delete the stage vendor transaction records for this batch as the entire file is bad
						StageVendorTransactionDAO stageVendorTransactionDao = (StageVendorTransactionDAO) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.StageVendorTransactionDAO");
						// Deletion is keyed only on this batch's generated ID, so rows staged by
						// other batches are untouched.
						stageVendorTransactionDao.deleteStageVendorTransRecsByBatchId(batchTransactionId);
						
						// Inform the team about the incorrect file structure
						emailSubject = MiscUtils.getApplicationProperty("Files.Reject.Notification", "email.subject.baddata");
						// The email subject comes from application properties, so the wording of
						// the notification can change without a code change.
						AlarmLogger.sendEmailandLogAlarm(file.getName(), EPWFProcessDef.BatchProcesses.SPPayAndRefundSettlementProc.toString(), 
								"SPPayAndRefundSettlementProc FAILURE: Invalid file. Please refer to the .ERROR file for more details", 
								emailSubject, 9006);
					}
					else
					{
						// The LOADED suffix is applied before the batch status is set to Loaded.
						// If the status update throws, the file keeps its LOADED suffix while the
						// batch stays in its earlier status.
						if(!FileProcessUtil.appendFileSuffix(file.getAbsolutePath(), "LOADED"))
							log.error("File rename failed for file: " + file);
						else
							log.info("File rename succeeded for file: " + file);
						reportFile.setNbrOfRecsRead(new Long(fileRecords.size()));
						// The header and trailer are excluded from the loaded count, e.g. a
						// 52-line file reports 52 read and 50 loaded. This matches the
						// totalNumOfRecs - 2 count checked against the trailer.
						reportFile.setNbrOfSuccessfulRecsLoaded(new Long(fileRecords.size() - 2));
						reportFile.setReportEndTimeAsNow();
						
						
						// Update the status of the batch transaction to be Loaded
						batchTransactionRec = batchTransactionDao.updateBatchTransactionStatus(batchTransactionId, EPWFReferenceDataConstants.BATCH_STATUS_CD.Loaded.name(), 
								"EPWF_APP", batchTransactionRec.getBatchDeliveryDttm(), batchTransactionRec.getReceiptDeliveryDttm());
					}
				}
				// Else if the batch transaction was not created
				else if (!isBatchTransactionInsertFailed)
				{
					//Renaming Rejected filename
					FileProcessUtil.renameFileRejected(file);
					if(!FileProcessUtil.appendFileSuffix(file.getAbsolutePath(), "REJECTED"))
						log.error("File rename failed for file: " + file);
					else
						log.info("File rename succeeded for file: " + file);
				}
			}
			// Else if the file has wrong header/trailer info/records
			else
			{
				//Renaming Rejected filename
				FileProcessUtil.renameFileRejected(file);
				log.info("Invalid File Structure");
				if(!FileProcessUtil.appendFileSuffix(file.getAbsolutePath(), "REJECTED"))
					log.error("File rename failed for file: " + file);
				else
					log.info("File rename succeeded for file: " + file);			
				// This message reads the first failure reason, so it expects whichever validation
				// check failed to have recorded at least one reason in reportFile.
				AlarmLogger.sendEmailandLogAlarm("", EPWFProcessDef.BatchProcesses.SPPayAndRefundSettlementProc.toString(), 
						"SP PAYMENT AND REFUND SETTLEMENT PROC: Invalid file structure." + reportFile.getFailureReasons()[0], 
						"SP PAYMENT AND REFUND SETTLEMENT PROC - " + file.getName(), 9006);
			}
			// If the file was process successfully
			if(batchTransactionRec != null && EPWFReferenceDataConstants.BATCH_STATUS_CD.Loaded.name().equalsIgnoreCase(batchTransactionRec.getBatchStatusCd()) 
					&& !MiscUtils.isStringNullOrEmpty(MiscUtils.getApplicationProperty("StageVendorTransBatchProcess", "Trigger_Processor_From_FileListener")) 
					&& Boolean.valueOf(MiscUtils.getApplicationProperty("StageVendorTransBatchProcess", "Trigger_Processor_From_FileListener")) )
			{
				// This runs only when the batch ended in Loaded status and the trigger property is
				// set to "true", in any letter case. It runs synchronously, before the report file
				// is written below.
				VendorTransBatchProcesser vendorTransBatchProcessor = new VendorTransBatchProcesser();
				vendorTransBatchProcessor.processBatch(batchTransactionRec);
			}
		} 
		catch (ServiceLocatorException e) 
		{
			// After any of these handlers, control falls through to write the report file, so a
			// .REPORT or .ERROR file is produced even for caught failures.
			log.error("Service Locator Exception", e);
			AlarmLogger.sendEmailandLogAlarm(file.getName(), EPWFProcessDef.BatchProcesses.SPPayAndRefundSettlementProc.toString(), "Caught ServiceLocatorException: \n" + e, 
					"SP PAYMENT AND REFUND SETTLEMENT PROC FAILURE - ServiceLocatorException", 9000);
		} 
		catch (EPWFDAOException e) 
		{
			log.error("Error occured while persisting/Updating/Retrieving records to/from database", e);
			AlarmLogger.sendEmailandLogAlarm(file.getName(), EPWFProcessDef.BatchProcesses.SPPayAndRefundSettlementProc.toString(), "Caught EPWFDAOException: \n" + e, 
					"SP PAYMENT AND REFUND SETTLEMENT PROC FAILURE - EPWFDAOException", 9001);
		} 
		catch (IOException e)
		{
			log.error("Caught IOException in SP Payment And Refund Settlement Proc", e);
			AlarmLogger.sendEmailandLogAlarm(file.getName(), EPWFProcessDef.BatchProcesses.SPPayAndRefundSettlementProc.toString(), "Caught IOException: \n" + e, 
					"SP PAYMENT AND REFUND SETTLEMENT PROC - IOException", 6022);
		}
		// Set the report end time.
		reportFile.setReportEndTimeAsNow();
		// Generate the .REPORT/.ERROR file
		reportFile.generateErrorAndReportFile();
				
		// This end marker is logged on every path except the early return after failed validation.
		log.info(EPWFLogFormatter.formatFileListenerEnd(EPWFProcessDef.BatchProcesses.SPPayAndRefundSettlementProc.toString(), 
				"SPPayAndRefundSettlementFileListener", file.getName()));
	}

}
