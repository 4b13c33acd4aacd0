/*
 * Handles one arriving settlement file from start to finish, using BANCTECNSFFileProcessor for
 * validation and persistence and a per-call FileProcessStatusReport to gather reasons and counts.
 * A valid file gets a batch transaction row, and its staged vendor transactions are saved against
 * that row's id. The batch is then marked Loaded and the file gets a LOADED suffix. Failures
 * rename the file as rejected and raise alarms; if staging fails, the batch is also marked Failed
 * and its staged rows are deleted. Afterwards the report file is written and mailed as an HTML
 * table. A Loaded batch can then be handed to VendorTransBatchProcesser when a property enables
 * it.
 */
package com.minozo.epwf.listeners.file;

import com.minozo.epwf.batch.reports.FileProcessStatusReport;
import com.minozo.epwf.batch.settlement.BANCTECNSFFileProcessor;
import com.minozo.epwf.batch.settlement.VendorTransBatchProcesser;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.EPWFProcessDef.BatchProcesses;
import com.minozo.epwf.common.constants.EPWFConstants.emailRecipientMapKeys;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.BATCH_STATUS_CD;
import com.minozo.epwf.common.utils.FileProcessUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.utils.NotificationProcessHelper;
import com.minozo.epwf.model.BatchTransaction;
import com.minozo.epwf.model.StageVendorTransaction;
import com.minozo.epwf.services.dao.BatchTransactionDao;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.StageVendorTransactionDAO;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.listener.file.FileListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BANCTECNSFFileListener extends FileListener {
	
	private static final long serialVersionUID = 1L;
	private static Log log = LogFactory.getLog(BANCTECNSFFileListener.class);
	
	/**
	 * Replaced at the start of each reactToFile call; the processor's validation and persistence
	 * methods record failure and skip reasons and counts in it, and these later drive the error
	 * file, the report file and the success test.
	 */
	FileProcessStatusReport fileProcessStatusReport = null;
	
	/**
	 * Each step below depends on the earlier ones: validation fills the staging list, persistence
	 * needs the batch id from the insert, and the mailed report is read back from the file written
	 * just before it.
	 */
	@Override
	public void reactToFile(File file) {
		
		log.info(EPWFLogFormatter.formatFileListenerStart(BatchProcesses.BANCTECNSFSettlementFileProc.toString(), "BANCTECNSFFileListener", file.getName()));
		
		// A file that fails this check returns at once, before any report object, report file or
		// acknowledgement mail exists.
		boolean isValidFile = FileProcessUtil.isValidFile(file,BatchProcesses.BANCTECNSFSettlementFileProc.toString());
		if(!isValidFile){
			return;
		}
		// Report and error files are written in the same directory as the input file.
		String filesLoc = file.getParent()+ "/";
		String emailSubject = "";
		// Text before the first dot is the base, e.g. "ABC.txt" gives report "ABC.REPORT". A name
		// with no dot is used whole.
		int separatorIndex = file.getName().indexOf(".");
		String fileNameOnly = separatorIndex < 0 ? file.getName() : file.getName().substring(0,separatorIndex);
		String reportFile = filesLoc + fileNameOnly + ".REPORT";
		StageVendorTransactionDAO stageVendorTransactionDao;
		// Stays false unless every staged record was persisted for the inserted batch.
		boolean areStageVendorTransactionRecsPersisted = false;
		fileProcessStatusReport = new FileProcessStatusReport();

		// Each file processed by this class is designed to have exactly one header and one trailer record
		fileProcessStatusReport.setInputFileName(file.getName());
		fileProcessStatusReport.setReportFileName(reportFile);
		fileProcessStatusReport.setProcessName("BANCTEC Settlement File Listener");
		fileProcessStatusReport.setReportStartTimeAsNow();
		
		// Stays null when reading the file throws, which the success test after the report relies
		// on.
		List<String> fileRecords = null;
		// Declared outside the try so the Loaded check at the end can see the status returned by
		// the last update.
		BatchTransaction batchTransactionRec = null;
		try{
			BatchTransactionDao batchTransactionDao;

			fileRecords = FileProcessUtil.getFileRecords(file);
			// For the documented sample name this yields "BANC_MW"; a name with fewer than four
			// underscore-separated parts yields null.
			String inputChannelCd = determineInputChannelCd(file.getName());
			// The first line of the file is the header
			String headerRec = fileRecords.get(0);
			int totalNumOfRecs = fileRecords.size();
			String trailerRec = fileRecords.get(totalNumOfRecs - 1);
			
			List<StageVendorTransaction> stageVendorTransList = new ArrayList<StageVendorTransaction>();
			
			// Header, trailer and detail checks run only after the overall structure check passes.
			boolean areFileStructureValid = BANCTECNSFFileProcessor.validateFileStructure(fileRecords, fileProcessStatusReport);
			if(areFileStructureValid)
			{
				// The && chain short-circuits: the trailer is checked only if the header passes,
				// and the details only if both pass. areValidDetailRecords is the call that fills
				// stageVendorTransList, so the list is populated only on that path.
				if(BANCTECNSFFileProcessor.isValidHeaderRecord(headerRec, fileProcessStatusReport)
						&& BANCTECNSFFileProcessor.isValidTrailerRecord(trailerRec, fileProcessStatusReport, totalNumOfRecs)
						&& BANCTECNSFFileProcessor.areValidDetailRecords(fileRecords,fileProcessStatusReport,stageVendorTransList,inputChannelCd))
				{
					batchTransactionRec = BANCTECNSFFileProcessor.buildBatchTransactionRecord(fileRecords,file.getName());
					// A failed lookup throws ServiceLocatorException, which goes to the outer
					// handler.
					batchTransactionDao = (BatchTransactionDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.BatchTransactionDao");
					// Remains null when the insert fails, which skips the staging step below.
					Long batchTransactionId = null;
					try {
						batchTransactionId = batchTransactionDao.createEntity(batchTransactionRec).getBatchTransactionId();
					} catch (Exception exception) {
						log.error("Exception occured while inserting batch transaction record",
								exception);
						fileProcessStatusReport
								.setfailureReasons("Exception occured while inserting batch transaction record: "
										+ exception);
						FileProcessUtil.renameFileToRejected(file,
								"5011");
						AlarmLogger
								.sendEmailandLogAlarm(
										file.getName(),
										BatchProcesses.BANCTECNSFSettlementFileProc
												.toString(),
										"Failed to create batch transaction record :\n" + exception,
										"BANCTEC-NSF Settlement File PROC FAILURE: Failed processing BANCTEC Settlement file",
										9001);
						
					}
					if (batchTransactionId != null)
					{
						// Returns false when any record fails to persist; the rejection below
						// treats a single failure as a failure of the whole file.
						areStageVendorTransactionRecsPersisted = BANCTECNSFFileProcessor.persistStageVendorTransactionRecs(batchTransactionId,
								fileProcessStatusReport, stageVendorTransList);
						if(!areStageVendorTransactionRecsPersisted)
						{
							log.info("Invalid file received");
							
		  					// Rename file to rejected if even one record fails to persist
							FileProcessUtil.renameFileToRejected(file,"5011");
		  					// The returned record replaces batchTransactionRec, so the final
		  					// Loaded check reads the Failed status and does not start vendor
		  					// processing.
		  					batchTransactionRec = batchTransactionDao.updateBatchTransactionStatus(batchTransactionId,BATCH_STATUS_CD.Failed.name(),
		  							"EPWF_APP",batchTransactionRec.getBatchDeliveryDttm(),batchTransactionRec.getReceiptDeliveryDttm());
		  					// Delete all the records persisted in the Stage_Vendor_Transaction table for this batch
		  	            	stageVendorTransactionDao = (StageVendorTransactionDAO)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.StageVendorTransactionDAO");
		  	            	// Removes every staged row for this batch id, so no partial batch is
		  	            	// left behind.
		  	            	stageVendorTransactionDao.deleteStageVendorTransRecsByBatchId(batchTransactionId);
		  	            	emailSubject = MiscUtils.getApplicationProperty(
		  							"Files.Reject.Notification",
		  							"email.subject.baddata");
		  	            	//Alarm for Invalid file data
		  					AlarmLogger
								.sendEmailandLogAlarm(
										file.getName(),
										BatchProcesses.BANCTECNSFSettlementFileProc
												.toString(),
										"BANCTEC-NSF Settlement File PROC FAILURE: Invalid file. Please refer to the .ERROR file for more details",
										emailSubject,
										9006);
		  	            
						}
						else
						{
							// A failed rename is only logged; the batch is still counted and
							// marked Loaded.
							if (!FileProcessUtil.appendFileSuffix(file.getAbsolutePath(), "LOADED")) {
								log.error("File rename failed for file: " + file);
							}
							else
							{
								log.info("File rename succeeded for file: " + file);
							}
							// The read count includes the header and trailer, and the loaded count
							// excludes both: a 12-line file gives 12 read and 10 loaded.
							fileProcessStatusReport.setNbrOfRecsRead(new Long(fileRecords.size()));
							fileProcessStatusReport.setNbrOfSuccessfulRecsLoaded(new Long(fileRecords.size()-2));
							fileProcessStatusReport.setReportEndTimeAsNow();
							// Only this Loaded status lets the end of the method trigger
							// VendorTransBatchProcesser.
							batchTransactionRec = batchTransactionDao.updateBatchTransactionStatus(batchTransactionId,
									EPWFReferenceDataConstants.BATCH_STATUS_CD.Loaded.name(), "EPWF_APP", batchTransactionRec.getBatchDeliveryDttm(), 
									batchTransactionRec.getReceiptDeliveryDttm());
						}
					}

				}
				else
				{
					// Reached when the header, trailer or detail validation fails; the alarm text
					// uses the first failure reason recorded by that validator.
					FileProcessUtil.renameFileToRejected(file,"9011");
					log.info("Invalid File Structure");
					AlarmLogger
					.sendEmailandLogAlarm(
							"",
							BatchProcesses.BANCTECNSFSettlementFileProc
									.toString(),
							"BANCTEC-NSF Settlement File PROC FAILURE:- "+fileProcessStatusReport.getFailureReasons()[0],
							"Invalid file structure - "+ file.getName(),
							9006);
				}
			}
			else
			{
				// The structure check failed; only the outcome of the suffix append is logged, and
				// the alarm quotes the first failure reason recorded by validateFileStructure.
				FileProcessUtil.renameFileRejected(file);
				log.info("Invalid File Structure");
				if (!FileProcessUtil.appendFileSuffix(file.getAbsolutePath(), "REJECTED")) {
					log.error("File rename failed for file: " + file);
				}
				else
				{
					log.info("File rename succeeded for file: " + file);
				}

				AlarmLogger
				.sendEmailandLogAlarm(
						"",
						BatchProcesses.BANCTECNSFSettlementFileProc
								.toString(),
						"BANCTEC-NSF Settlement File PROC FAILURE:- "+ fileProcessStatusReport.getFailureReasons()[0],
						"Invalid file structure - "+ file.getName(),
						9006);
			}
			
		}
		catch(ServiceLocatorException exception){
			log.error("Service Locator Exception",exception);
			AlarmLogger
			.sendEmailandLogAlarm(
					file.getName(),
					BatchProcesses.BANCTECNSFSettlementFileProc
							.toString(),
					"Caught ServiceLocatorException: \n" + exception,
					"BANCTEC-NSF Settlement File PROC FAILURE - ServiceLocatorException",
					9000);	
			
		} catch (EPWFDAOException exception) {
			log.error("Error occured while persisting/Updating/Retrieving records to/from database",exception);
			AlarmLogger
			.sendEmailandLogAlarm(
					file.getName(),
					BatchProcesses.BANCTECNSFSettlementFileProc
							.toString(),
					"Caught EPWFDAOException: \n" + exception,
					"BANCTEC-NSF Settlement File PROC FAILURE - EPWFDAOException",
					9001);
		} catch (IOException exception) {
			// Reached when getFileRecords cannot read the file, in which case fileRecords stays
			// null.
			log.error("Caught IOException in BANCTEC Settlement Proc", exception);
			AlarmLogger.sendEmailandLogAlarm(file.getName(),
					BatchProcesses.BANCTECNSFSettlementFileProc.toString(),
					"Caught IOException: \n" + exception,
					"BANCTEC-NSF Settlement File PROC - IOException",
					5010);
		}

		// && binds tighter than ||, so the error file is written when either the skip list or the
		// failure list is non-empty.
		if (fileProcessStatusReport.getSkipReasons()!=null && fileProcessStatusReport.getSkipReasons().length >0 ||
				fileProcessStatusReport.getFailureReasons()!=null && fileProcessStatusReport.getFailureReasons().length>0)
		{
			fileProcessStatusReport.setBadFileName(filesLoc + fileNameOnly + ".ERROR");
			fileProcessStatusReport.setReportEndTimeAsNow();
			fileProcessStatusReport.generateErrorFile();
		}
		fileProcessStatusReport.setReportEndTimeAsNow();
		// The report is written whatever the outcome, because the mail below is built from this
		// file.
		fileProcessStatusReport.generateReportFileWithErrorCount();
		
		BufferedReader bufReader = null;
		StringBuilder stBuilder = null;
		String line = null;
		boolean isBanctecNsfFileProcSuccess = false;
		// fileRecords stays null when the input file could not be read
		if(fileRecords != null)
		{
			// The file counts as a success only if the persisted count equals the detail line
			// count: a 12-line file needs exactly 10 persisted records. A null fileRecords leaves
			// the flag false, so the subject says FAILURE.
			long fileRecordSize = fileRecords.size() - 2L;
			long recordsPersisted = fileProcessStatusReport.getNbrOfRecsPersisted();
			if(fileRecordSize == recordsPersisted)
			{
				isBanctecNsfFileProcSuccess = true;
			}
		}
		try {
			// Reads back the report written at the previous step; a missing report file lands in
			// the FileNotFoundException handler.
			bufReader = new BufferedReader(new FileReader(reportFile));
			stBuilder = new StringBuilder();
		    line = bufReader.readLine();
		    // Each report line becomes one table row in the mail body.
		    stBuilder.append("<table>");
		    while(line != null)
		    {
		    	stBuilder.append("<tr><td>").append(line).append("</td></tr>");
		    	line = bufReader.readLine();
		    }
		    stBuilder.append("</table>");
		    
			HashMap<emailRecipientMapKeys, String> processVarMap = new HashMap<emailRecipientMapKeys, String>();
			// Recipients come from the acknowledgement notification properties and are passed to
			// the notification helper through the enum-keyed map.
			String toAddresses = MiscUtils.getApplicationProperty(
					"BANCTEC.File.ACK.Notifications",
					"email.to").toString();
			String ccAddresses = MiscUtils.getApplicationProperty(
					"BANCTEC.File.ACK.Notifications",
					"email.cc").toString();
			String epwfOpsAddresses = MiscUtils.getApplicationProperty(
					"BANCTEC.File.ACK.Notifications",
					"email.from").toString();
			String epwfAIPContacts = MiscUtils.getApplicationProperty(
					"BANCTEC.File.ACK.Notifications",
					"email.aip").toString();
			processVarMap.put(emailRecipientMapKeys.To, toAddresses);
			processVarMap.put(emailRecipientMapKeys.Cc, ccAddresses);
			processVarMap.put(emailRecipientMapKeys.From, epwfOpsAddresses);
			processVarMap.put(emailRecipientMapKeys.AIP, epwfAIPContacts);
			String subject = file.getName();
			if(isBanctecNsfFileProcSuccess){
				subject += ": SUCCESS";
			}else{
				subject += ": FAILURE";
			}
			// A mail failure is handled here with a plain alarm, so it does not reach the
			// file-reading handlers below.
			try {
				NotificationProcessHelper.invokeCustomEPWFNotificationProcess(stBuilder.toString(), subject, null, processVarMap);
			} catch (Exception emailException) {
				log.error("Email notification activity failed", emailException);
				AlarmLogger.sendMessage(9004);
			}
			
		} catch (FileNotFoundException fileException) {
			log.error("report file not found",fileException);
			AlarmLogger.sendEmailandLogAlarm(
					file.getName(),
					BatchProcesses.BANCTECNSFSettlementFileProc.toString(),
					"Caught FileNotFoundException: \n" + fileException,
					"BANCTEC-NSF Settlement File PROC - FileNotFoundException",
					6097);	
		}
		catch (IOException ioException)
		{
			log.error("Error while reading Buffer Reader",ioException);
			AlarmLogger.sendEmailandLogAlarm(
					file.getName(),
					BatchProcesses.BANCTECNSFSettlementFileProc.toString(),
					"Caught IOException: \n" + ioException,
					"BANCTEC-NSF Settlement File PROC - IOException",
					6097);
		}
		finally {
			// Closing in finally releases the reader whether the mail step succeeded or failed.
			if (bufReader != null) {
				try {
					bufReader.close();
				} catch (IOException ioException) {
					log.error("Buffered Readers are not closed properly",ioException);
					AlarmLogger.sendEmailandLogAlarm(
							file.getName(),
							BatchProcesses.BANCTECNSFSettlementFileProc.toString(),
							"Caught IOException: \n" + ioException,
							"BANCTEC-NSF Settlement File PROC - IOException",
							6098);						
				}
			}
		}
		
		// Only a batch whose status is Loaded, compared without regard to case, goes on; Failed
		// and never-inserted batches stop here.
		if (batchTransactionRec != null && BATCH_STATUS_CD.Loaded.name().equalsIgnoreCase(batchTransactionRec.getBatchStatusCd()))
		{
			// The property must be non-empty and equal "true" ignoring case, as Boolean.valueOf
			// treats any other text as false; it is read twice.
			if((!MiscUtils.isStringNullOrEmpty(MiscUtils.getApplicationProperty("StageVendorTransBatchProcess", "Trigger_Processor_From_FileListener"))) &&
					Boolean.valueOf(MiscUtils.getApplicationProperty("StageVendorTransBatchProcess", "Trigger_Processor_From_FileListener")))
			{
				VendorTransBatchProcesser vendorTransBatchProcessor = new VendorTransBatchProcesser();
				// Runs within this listener call, so the end log line comes only after batch
				// processing returns.
				vendorTransBatchProcessor.processBatch(batchTransactionRec);
			}
		}
		
		log.info(EPWFLogFormatter.formatFileListenerEnd(BatchProcesses.BANCTECNSFSettlementFileProc.toString(), "BANCTECNSFFileListener", file.getName()));
	}
	
	/**
	 * Method to determine input channel cd
	 * 
	 * @param fileName
	 *            - input file name
	 * @return - input channel cd
	 */
	public static String determineInputChannelCd(String fileName) {
		// A null name returns null before any splitting.
		log.info("(+)determineInputChannelCd - " + fileName);
		if (fileName == null) {
			return null;
		}
		// File name format :
		// EPWFS_BANCTEC_019_MW_20121108000006SC_paymentChannel_trailerRecord.txt
		String[] fileNameTokens = fileName.split("_");
		if (fileNameTokens != null && fileNameTokens.length >= 4) {
			String regionCd = fileNameTokens[3];
			log.info("(-)determineInputChannelCd, Input Channel for file- " + fileName + "= BANC_" + regionCd);
			return "BANC_" + regionCd;
		}else{
			return null;
		}
	}

}
