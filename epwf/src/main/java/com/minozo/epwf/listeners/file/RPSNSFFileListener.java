/*
 * Handles one inbound RPS NSF settlement file. It checks the file's structure, header, trailer and
 * detail records, stores a batch transaction with its staged vendor transactions, and renames the
 * file to show whether it was loaded or rejected. One FileProcessStatusReport collects counts and
 * failure reasons across these steps. It is then written out as a .REPORT file, plus a .ERROR file
 * when any skip or failure reason was recorded. If the try block completes, generateRPSAckFile
 * writes a plain-text acknowledgement from the report's counts, and sendAcknowledgementToRPS reads
 * that file back, wraps it in HTML and emails it with a SUCCESS or FAILURE subject. A batch left
 * in Loaded status is passed straight to VendorTransBatchProcesser when a property enables that.
 */
package com.minozo.epwf.listeners.file;

import com.minozo.epwf.batch.reports.FileProcessStatusReport;
import com.minozo.epwf.batch.settlement.RPSNSFFileProcessor;
import com.minozo.epwf.batch.settlement.VendorTransBatchProcesser;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.EPWFProcessDef;
import com.minozo.epwf.common.constants.EPWFConstants;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.DateUtil;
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
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The Class RPSNSFFileListener.
 */
public class RPSNSFFileListener extends FileListener {

	private static final long serialVersionUID = 1L;
	/** The log Object to enable logging **/
	private static Log log = LogFactory.getLog(RPSNSFFileListener.class);
	/**
	 * A new report replaces this field at the start of each reactToFile call. Every later step of
	 * that call reads it, including the catch blocks and the report and error-file writing after
	 * the try.
	 */
	FileProcessStatusReport fileProcessStatusReport = null;

	/**
	 * Process Inbound RPS VendorPayment Trans file.
	 * 
	 * @param file
	 *            file
	 */
	public void reactToFile(File file) {
		
		log.info(EPWFLogFormatter.formatFileListenerStart(EPWFProcessDef.BatchProcesses.RPSNSFSettlementFileProc.toString(), "RPSNSFFileListener", file.getName()));	
		
		// A file that FileProcessUtil does not accept stops here, with no report, rename, alarm or
		// acknowledgement from this method.
		if (!FileProcessUtil.isValidFile(file, EPWFProcessDef.BatchProcesses.RPSNSFSettlementFileProc.toString()))
			return;
		
		// Local variables
		String filesLoc = new StringBuilder(String.valueOf(file.getParent())).append("/").toString();
		// Only the persistence-failure path sets this, loading it from the reject-notification
		// property just before the alarm that uses it.
		String emailSubject = "";
		// The base name is everything before the first dot, so "NSF.20.TXT" gives "NSF", and the
		// report becomes "<dir>/NSF.REPORT". A name with no dot is used whole.
		int separatorIndex = file.getName().indexOf(".");
		String fileNameOnly = separatorIndex < 0 ? file.getName() : file.getName().substring(0, separatorIndex); //file name without extension
		boolean areStageVendorTransactionRecsPersisted = false;
		// Stays null unless header, trailer and detail validation all pass. The Loaded check after
		// the try block treats null as "do not trigger batch processing".
		BatchTransaction batchTransactionRec = null;
		
		//FileProcess StatusReport object 
	    fileProcessStatusReport = new FileProcessStatusReport();
	    fileProcessStatusReport.setInputFileName(file.getName());
	    // The report goes into the input file's own directory, named from the base name worked out
	    // above.
	    fileProcessStatusReport.setReportFileName(new StringBuilder(filesLoc).append(fileNameOnly).append(".REPORT").toString());
	    fileProcessStatusReport.setProcessName("RPS Settlement File Listener");
	    fileProcessStatusReport.setReportStartTimeAsNow();
	
		try {
			  // Read file records
			  List<String> fileRecords = FileProcessUtil.getFileRecords(file);
			  
			  // The first record is taken as the header and the last as the trailer. For a 12-line
			  // file, totalNumOfRecs is 12 and the trailer is index 11.
			  String headerRec = fileRecords.get(0); //header row
			  int totalNumOfRecs = fileRecords.size();  //header + trailer + detail rows
			  String trailerRec = fileRecords.get(totalNumOfRecs - 1); //trailer row
			  // areValidDetailRecords fills this while parsing detail rows. The list is later
			  // persisted under the new batch id.
			  List<StageVendorTransaction> stageVendorTransList = new ArrayList<StageVendorTransaction>();
			  
			  // Validate file structure
			  if(RPSNSFFileProcessor.validateFileStructure(fileRecords, fileProcessStatusReport)) {
				  // Because && short-circuits, detail rows are parsed only after the header and
				  // trailer pass. If either fails, stageVendorTransList stays empty.
				  if(RPSNSFFileProcessor.isValidHeaderRecord(headerRec, fileProcessStatusReport) && RPSNSFFileProcessor.isValidTrailerRecord(trailerRec, fileProcessStatusReport, totalNumOfRecs) && 
						  RPSNSFFileProcessor.areValidDetailRecords(fileRecords, fileProcessStatusReport, stageVendorTransList)) {
					  
					  // Create Batch Transaction
					  batchTransactionRec = RPSNSFFileProcessor.buildBatchTransactionRecord(fileRecords, file.getName());
					  // A failed lookup throws ServiceLocatorException, which is handled by the
					  // outer catch and skips the acknowledgement.
					  BatchTransactionDao batchTransactionDao = (BatchTransactionDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.BatchTransactionDao");
					  Long batchTransactionId = null;

					  // Any failure creating the batch is handled here rather than by the outer
					  // catches. The file is rejected, an alarm is sent and batchTransactionId
					  // stays null, so persistence is skipped but the acknowledgement below is
					  // still produced.
					  try { 
						  batchTransactionId = batchTransactionDao.createEntity(batchTransactionRec).getBatchTransactionId();
					  } catch (Exception e) {
						  log.error("Exception occured while inserting batch transaction record", e);
						  fileProcessStatusReport.setfailureReasons("Exception occured while inserting batch transaction record: "+ e);
						  FileProcessUtil.renameFileToRejected(file, "5011");
						  AlarmLogger.sendEmailandLogAlarmForRPS(file.getName(), EPWFProcessDef.BatchProcesses.RPSNSFSettlementFileProc.toString(), "Failed to create batch transaction record :\n"+e,
						   "RPS-NSF Settlement File PROC FAILURE: " + "Failed processing RPS Settlement file", 9001);
					  }
					  
					  if(batchTransactionId != null) {
						  
						  // Persist Stage Vendor Transaction records
						  areStageVendorTransactionRecsPersisted = RPSNSFFileProcessor.persistStageVendorTransactionRecs(batchTransactionId, fileProcessStatusReport, stageVendorTransList);
						  // If staging fails, the batch is marked Failed and its staged rows are
						  // deleted, so no partial set stays linked to the batch. The record
						  // returned by the status update replaces batchTransactionRec, and that
						  // record is what the Loaded check after the try block reads.
						  if( !areStageVendorTransactionRecsPersisted) {
							  log.info("Invalid file received");
							  FileProcessUtil.renameFileToRejected(file, "5011");
							  batchTransactionRec = batchTransactionDao.updateBatchTransactionStatus(batchTransactionId, EPWFReferenceDataConstants.BATCH_STATUS_CD.Failed.name(), 
									  "EPWF_APP", batchTransactionRec.getBatchDeliveryDttm(), batchTransactionRec.getReceiptDeliveryDttm());
							  StageVendorTransactionDAO stageVendorTransactionDao = (StageVendorTransactionDAO) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.StageVendorTransactionDAO");
							  stageVendorTransactionDao.deleteStageVendorTransRecsByBatchId(batchTransactionId);
							  emailSubject = MiscUtils.getApplicationProperty("Files.Reject.Notification", "email.subject.baddata");
							  AlarmLogger.sendEmailandLogAlarmForRPS(file.getName(), EPWFProcessDef.BatchProcesses.RPSNSFSettlementFileProc.toString(),"RPS-NSF Settlement File PROC FAILURE: Invalid file. Please refer to the .ERROR file for more details", 
									  											emailSubject, 9006 );
						  } else {
							  //rename file to LOADED
							  boolean appendFileSuffix = FileProcessUtil.appendFileSuffix(file.getAbsolutePath(), "LOADED");

							  if (!appendFileSuffix){
								  log.error("File rename failed for file: " + file);
							  }
							  else{
								  log.info("File rename succeeded for file: " + file);
							  }

							  // The read count includes the header and trailer, and the loaded
							  // count removes both. A 12-line file therefore reports 12 read and
							  // 10 loaded.
							  fileProcessStatusReport.setNbrOfRecsRead(new Long(fileRecords.size())); 
							  fileProcessStatusReport.setNbrOfSuccessfulRecsLoaded(new Long(fileRecords.size() - 2));
							  fileProcessStatusReport.setReportEndTimeAsNow();
							  // This Loaded status on the returned record is what allows
							  // VendorTransBatchProcesser to run after the report is written.
							  batchTransactionRec = batchTransactionDao.updateBatchTransactionStatus(batchTransactionId, EPWFReferenceDataConstants.BATCH_STATUS_CD.Loaded.name(),
									  "EPWF_APP", batchTransactionRec.getBatchDeliveryDttm(), batchTransactionRec.getReceiptDeliveryDttm());
						  }
					  }
				} else {
					 	// The alarm text reads failure reason index 0, so the validator that
					 	// failed must have added at least one failure reason to the report.
					 	FileProcessUtil.renameFileToRejected(file, "5011");
						log.info("Invalid File Structure");
						AlarmLogger.sendEmailandLogAlarmForRPS("", EPWFProcessDef.BatchProcesses.RPSNSFSettlementFileProc.toString(), "RPS-NSF Settlement File PROC FAILURE:- "+ fileProcessStatusReport.getFailureReasons()[0],
							   	    						   "Invalid file structure - " + file.getName(), 9006);
				}
			  } else {
				  // In this branch the file is marked rejected, and the result of appending the
				  // REJECTED suffix is only logged, not acted on. The alarm again needs a recorded
				  // failure reason at index 0.
				  FileProcessUtil.renameFileRejected(file);
				  log.info("Invalid File Structure");
				  //rename file to REJECTED
				  boolean appendFileSuffix = FileProcessUtil.appendFileSuffix(file.getAbsolutePath(), "REJECTED");
				  if (!appendFileSuffix) {
					    log.error("File rename failed for file: " + file);
				  } else {
					    log.info("File rename succeeded for file: " + file);
				  }
				  AlarmLogger.sendEmailandLogAlarmForRPS("", EPWFProcessDef.BatchProcesses.RPSNSFSettlementFileProc.toString(), "RPS-NSF Settlement File PROC FAILURE:- "+ fileProcessStatusReport.getFailureReasons()[0],
						  								   "Invalid file structure - " + file.getName(), 9006);
			  }

			  // This runs after every outcome of the validation branches, so a rejected file is
			  // acknowledged too. The counts are whatever the report holds at this point.
			  String ackFile = generateRPSAckFile(file.getName(), fileProcessStatusReport.getNbrOfRecsRead(), fileProcessStatusReport.getNbrOfRecsPersisted(),
					  									 fileProcessStatusReport.getNbrOfSuccessfulRecsLoaded(), fileProcessStatusReport.getNbrOfErredRecords());
				  
			  // detailRecSize is the line count minus the header and trailer.
			  // sendAcknowledgementToRPS compares it with the persisted count to choose SUCCESS or
			  // FAILURE.
			  sendAcknowledgementToRPS(ackFile, fileRecords.size() - 2, fileProcessStatusReport, file);

			} catch (ServiceLocatorException e) {
				 // Reached from the DAO lookups. Like the other catches, this path skips the
				 // acknowledgement, but the report file below is still written, together with an
				 // error file because a failure reason is added.
				 log.error("Exception occured while getting payment id from database", e);
				 fileProcessStatusReport.setfailureReasons("Exception occured while getting payment id from database: "+ e);
				 FileProcessUtil.renameFileToRejected(file, "5011");
				 AlarmLogger.sendEmailandLogAlarm(file.getName(), EPWFProcessDef.BatchProcesses.RPSNSFSettlementFileProc.toString(),"Caught ServiceLocatorException: \n" + e, 
							 					"RPS-NSF Settlement File PROC FAILURE - ServiceLocatorException", 9000);
			} catch (EPWFDAOException e) {
				 // Raised by the status update or the staged-row delete on the persistence-failure
				 // or Loaded paths. The file is rejected and a failure reason recorded.
				 log.error("Exception occured while getting payment id from database", e);
				 fileProcessStatusReport.setfailureReasons("Exception occured while getting payment id from database: "+ e);
				 FileProcessUtil.renameFileToRejected(file, "5011");
				 AlarmLogger.sendEmailandLogAlarm(file.getName(), EPWFProcessDef.BatchProcesses.RPSNSFSettlementFileProc.toString(),"Caught EPWFDAOException: \n" + e, 
						 					"RPS-NSF Settlement File PROC FAILURE - EPWFDAOException", 9001);
			} catch (IOException e) {
				 // This path neither renames the file nor adds a failure reason. The .ERROR file
				 // is written only if an earlier step had already recorded a reason.
				 log.error("Caught IOException in RPS Settlement Proc", e);
				 AlarmLogger.sendEmailandLogAlarmForRPS(file.getName(), EPWFProcessDef.BatchProcesses.RPSNSFSettlementFileProc.toString(), "Caught IOException: \n" + e, 
						    								"RPS-NSF Settlement File PROC - IOException", 5010);
			}

		  	// Either kind of reason is enough. A run that only skipped records still produces a
		  	// .ERROR file next to the input.
		  	if ((fileProcessStatusReport.getSkipReasons() != null && fileProcessStatusReport.getSkipReasons().length > 0) || (fileProcessStatusReport.getFailureReasons() != null && fileProcessStatusReport.getFailureReasons().length > 0)) {
		  		fileProcessStatusReport.setBadFileName(new StringBuilder(filesLoc).append(fileNameOnly).append(".ERROR").toString());
		  		fileProcessStatusReport.setReportEndTimeAsNow();
		  		// Write the bad reocrds to the File.
		  		fileProcessStatusReport.generateErrorFile();
		  	}

		  	// The end time is set again so the summary shows when reporting finished, even when
		  	// the error file was not written.
		  	fileProcessStatusReport.setReportEndTimeAsNow();
		  	// Write summary to the report file and close the report File.
		  	fileProcessStatusReport.generateReportFileWithErrorCount();
		  	
		 	//Calling VendoTransBatch Processer, if a Valid batchTrans record exists the file in LOADED status/state
		  	if(batchTransactionRec != null &&  EPWFReferenceDataConstants.BATCH_STATUS_CD.Loaded.name().equalsIgnoreCase(batchTransactionRec.getBatchStatusCd())
		  		&& (!MiscUtils.isStringNullOrEmpty(MiscUtils.getApplicationProperty("StageVendorTransBatchProcess", "Trigger_Processor_From_FileListener")))
		  		&& Boolean.valueOf(MiscUtils.getApplicationProperty("StageVendorTransBatchProcess", "Trigger_Processor_From_FileListener"))){
		  		//create a BatchProcessor
		  		VendorTransBatchProcesser vendorTransBatchProcessor = new VendorTransBatchProcesser();
		  		//process batch
		  		vendorTransBatchProcessor.processBatch(batchTransactionRec);
			 }
		  		
		  	log.info(EPWFLogFormatter.formatFileListenerEnd(EPWFProcessDef.BatchProcesses.RPSNSFSettlementFileProc.toString(), "RPSNSFFileListener", file.getName()));	
		
	}
	
	/**
	 * Method to generate ACK File.
	 *
	 * @param rpsFileName String
	 * @param noOfLinesRead Long
	 * @param noOfSucProcRec Long
	 * @param noOfSucLoadedRec Long
	 * @param noOfErrRec Long
	 * @return String Name of the generated Acknowledgement File
	 */
	public String generateRPSAckFile(String rpsFileName, Long noOfLinesRead, Long noOfSucProcRec, Long noOfSucLoadedRec, Long noOfErrRec) {
		
		//Getting out-bound Location details
		String rpsAckFileDestLoc = MiscUtils.getApplicationProperty("RPSRecurringAckFile", "DestinationLocation");
		// The acknowledgement name is the configured prefix, then the current date, "_", the time,
		// and ".RPT". A new name is used on each run, down to the time resolution of DateUtil.
		String rpsAckFileName = MiscUtils.getApplicationProperty("RPSRecurringAckFile", "FileName");
		String rpsRecurringAckFile = ""; 

		String currentDate = DateUtil.dateFormattoStringNoSeconds(new Date());
		rpsAckFileName = rpsAckFileName + currentDate + "_" + DateUtil.getTime(new Date()) + ".RPT";
		log.info("rpsAckFileName " + rpsAckFileName);
		
		// Directory and file name are joined with "/", so the configured location should not end
		// in a separator.
		rpsRecurringAckFile = rpsAckFileDestLoc + "/" + rpsAckFileName;
		log.info("rpsRecurringAckFile " + rpsRecurringAckFile);
		
		File rpsAckFile = null;
		FileWriter rpsAckFileWritter = null;
		BufferedWriter rpsAckFileBufferedWriter = null;
		
		try {
			  	// Create File
			  	rpsAckFile = new File(rpsRecurringAckFile);
			  
			  	// FileWriter without the append flag creates a missing file and truncates an
			  	// existing one. Either way the acknowledgement holds only this run's content.
			  	if (!rpsAckFile.exists()) {
					rpsAckFile.createNewFile();
			  	}
			  
			  	rpsAckFileWritter = new FileWriter(rpsAckFile);
			  	rpsAckFileBufferedWriter = new BufferedWriter(rpsAckFileWritter);
			  
			  	rpsAckFileBufferedWriter.write("===================================================================");
	    	  	rpsAckFileBufferedWriter.newLine();
			  	// The banner names the RPSPaymentsFileProc process, not the NSF settlement process
			  	// used elsewhere in reactToFile.
			  	rpsAckFileBufferedWriter.write("Report for the process '" + EPWFProcessDef.BatchProcesses.RPSPaymentsFileProc.toString() + "' started at " + new Date());
			  	rpsAckFileBufferedWriter.newLine();
			  	rpsAckFileBufferedWriter.write("===================================================================");
			  	rpsAckFileBufferedWriter.newLine();
			  	rpsAckFileBufferedWriter.write("Input File :");
			  	rpsAckFileBufferedWriter.write(rpsFileName);
			  	rpsAckFileBufferedWriter.newLine();
			  	rpsAckFileBufferedWriter.write("..............................");
			  	rpsAckFileBufferedWriter.newLine();
			  	rpsAckFileBufferedWriter.write("Total number of lines read :" + noOfLinesRead);
			  	rpsAckFileBufferedWriter.newLine();
			  	rpsAckFileBufferedWriter.write("Total number of successfully processed records : " + noOfSucProcRec);
			  	rpsAckFileBufferedWriter.newLine();
			  	rpsAckFileBufferedWriter.write("Total number of successfully loaded records : " + noOfSucLoadedRec);
			  	rpsAckFileBufferedWriter.newLine();
			  	rpsAckFileBufferedWriter.write("Total number of records with errors : " + noOfErrRec);
			  	rpsAckFileBufferedWriter.newLine();
			  	rpsAckFileBufferedWriter.write("..............................");
			  	rpsAckFileBufferedWriter.newLine();
			  	rpsAckFileBufferedWriter.write("===================================================================");
			  	rpsAckFileBufferedWriter.newLine();
			  	rpsAckFileBufferedWriter.write("Report for the process '" + EPWFProcessDef.BatchProcesses.RPSPaymentsFileProc.toString() + "' Ended at " + new Date());
			  	rpsAckFileBufferedWriter.newLine();
			  	rpsAckFileBufferedWriter.write("===================================================================");
			  	// Flushing here matters because the finally block closes the underlying FileWriter
			  	// before it closes the BufferedWriter.
			  	rpsAckFileBufferedWriter.flush();
		} catch (IOException ioEx) {
			  	log.error("Error While creating the RPS Acknowledgement FileWritter object ", ioEx);
			  	// A write failure only raises an alarm. The path is still returned, so
			  	// sendAcknowledgementToRPS may find the file missing or partial and report that
			  	// through its own catches.
			  	AlarmLogger.sendEmailandLogAlarmForRPS(rpsAckFileName, EPWFProcessDef.BatchProcesses.RPSPaymentsFileProc.toString(), "Exception occured while creating Acknowledgement file to RPS", 
					    							   "Failed processing RPS Recurring Payment file", 5116);
		} catch(Exception ex) {
				log.error("Error While creating the RPS Acknowledgement FileWritter object ", ex);
				AlarmLogger.sendEmailandLogAlarmForRPS(rpsAckFileName, EPWFProcessDef.BatchProcesses.RPSPaymentsFileProc.toString(), "Exception occured while creating Acknowledgement file to RPS", 
						   							   "Failed processing RPS Recurring Payment file", 5116);
		} finally {
			  	try {
			  		  if (rpsAckFileWritter != null) {
			  			  rpsAckFileWritter.close();
			  		  }
			  		  if (rpsAckFileBufferedWriter != null) {
			  			  rpsAckFileBufferedWriter.close();
			  		  }
			  	} catch (IOException e) {
			  		  log.error("Error While creating the RPS Acknowledgement FileWritter object ", e);
					  AlarmLogger.sendEmailandLogAlarmForRPS(rpsAckFileName, EPWFProcessDef.BatchProcesses.RPSPaymentsFileProc.toString(), "Exception occured while closing file writters for Acknowledgement file to RPS", 
							  				"Failed processing RPS Recurring Payment file", 5116);
			  	}
		}
		// The full path is returned whether or not writing succeeded.
		return rpsRecurringAckFile;
	}
		
	/**
	 * Method for sending report file as an Acknowledgement email to RPS.
	 * @param reportFile String
	 * @param detailRecSize int
	 * @param fileProcStatusReport FileProcessStatusReport
	 * @param file File
	 */	
	@SuppressWarnings("unchecked")
	private void sendAcknowledgementToRPS(String reportFile, int detailRecSize, FileProcessStatusReport fileProcStatusReport, File file) {
		
		BufferedReader ackFileBufReader = null;
		
		try {
			 	//Reading Acknowledgement report file
				ackFileBufReader = new BufferedReader(new FileReader(reportFile));
				StringBuilder stringBuilder = new StringBuilder();
				String line = ackFileBufReader.readLine();
				
				boolean isRpsPmtProcSuccess = false; //Flag: To indicate success/failure of RPS Payment File Processing.
				//Check for Success
				if(detailRecSize == fileProcStatusReport.getNbrOfRecsPersisted()) {
					isRpsPmtProcSuccess = true;
				}
				
				//HTML table wrapping the report lines.
				stringBuilder.append("<table>");
				
				//Inserting each read Line into string with HTML tags. 
				while( line != null) {
					// Each report line becomes one table row, so the email keeps the
					// acknowledgement's line layout.
					stringBuilder.append("<tr><td>").append(line).append("</td></tr>");
					line = ackFileBufReader.readLine();
				}
				
				stringBuilder.append("</table>");
				
				HashMap<EPWFConstants.emailRecipientMapKeys, String> processVarMap = new HashMap<EPWFConstants.emailRecipientMapKeys,String>();
				
				//Extracting Base Email Id's from property file
				String toAddresses = MiscUtils.getApplicationProperty("RPS.Files.Reject.Notification", "email.to").toString();
			    String ccAddresses = MiscUtils.getApplicationProperty("RPS.Files.Reject.Notification", "email.cc").toString();
			    String fromAddress = MiscUtils.getApplicationProperty("RPS.Files.Reject.Notification", "email.from").toString();
			    String epwfAIPContacts = MiscUtils.getApplicationProperty("RPS.Files.Reject.Notification", "email.aip").toString();
			    
			    processVarMap.put(EPWFConstants.emailRecipientMapKeys.To, toAddresses);
			    processVarMap.put(EPWFConstants.emailRecipientMapKeys.Cc, ccAddresses);
			    processVarMap.put(EPWFConstants.emailRecipientMapKeys.From, fromAddress);
			    processVarMap.put(EPWFConstants.emailRecipientMapKeys.AIP,epwfAIPContacts);
				
				//Adding "SUCCESS"/"FAILURE" string to email Subject based on success/failure of File Processing 
				String subject = file.getName();
				if(isRpsPmtProcSuccess) {
					subject = subject + ": SUCCESS";
				} else {
					subject = subject + ": FAILURE";
				}
				
				//Sending Email to RPS
				try {
						// A notification failure is caught here and only raises an alarm. The
						// acknowledgement file and report already on disk are unaffected.
						NotificationProcessHelper.invokeCustomEPWFNotificationProcess(stringBuilder.toString(), subject, null, processVarMap);
				} catch (Exception e) {
					log.error("Email notification activity failed", e);
					AlarmLogger.sendMessage(9004);
				}			    		
		} catch(FileNotFoundException e) {
				// Usually reached when generateRPSAckFile failed to create the acknowledgement
				// file.
				log.error("Acknowledgement/Report file not found", e);
				AlarmLogger.sendEmailandLogAlarm(file.getName(), EPWFProcessDef.BatchProcesses.RPSPaymentsFileProc.toString(), "Caught FileNotFoundException: \n"+ e, 
	 					"RPS Payment File Process - FileNotFoundException" , 6097);
		} catch(IOException e) {
	    		log.error("Error while reading Acknowledgement file", e);    		
	    		AlarmLogger.sendEmailandLogAlarm(file.getName(), EPWFProcessDef.BatchProcesses.RPSPaymentsFileProc.toString(), "Caught IOException: \n"+ e, 
		 					"RPS Payment File Process - IOException" , 6097);
		} finally {
		    	 try {
					// The reader is null if opening the file failed, so it is closed only when it
					// was actually created.
					if(ackFileBufReader != null) {
							ackFileBufReader.close();
				 	}
				} catch (IOException e) {
					 log.error("Buffered Readers are not closed properly", e);
					 AlarmLogger.sendEmailandLogAlarm(file.getName(), EPWFProcessDef.BatchProcesses.RPSPaymentsFileProc.toString(), "Caught IOException: \n"+ e, 
							 				"RPS Payment File Process - IOException" , 6098);
				}
		}
	}		
}
