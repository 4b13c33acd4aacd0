/*
 * Loads a CBRE settlement file from a watched directory into staged vendor transactions. It reads
 * every line, treating the first as the header and the last as the trailer, and runs the
 * structure, header, trailer and detail checks in GenericCBREFileProcessor. Those checks record
 * reasons in the shared status report and fill a list of staged transactions. For a valid file it
 * inserts a batch transaction row and then persists the staged rows under that batch id, marking
 * the batch Loaded, or Failed with its staged rows deleted. The file then gets a LOADED or
 * REJECTED suffix, alarms go out on failure, and .REPORT and .ERROR files are written. A Loaded
 * batch can be handed straight to VendorTransBatchProcesser when an application property enables
 * it.
 */
package com.minozo.epwf.listeners.file;

import com.minozo.epwf.batch.reports.FileProcessStatusReport;
import com.minozo.epwf.batch.settlement.GenericCBREFileProcessor;
import com.minozo.epwf.batch.settlement.VendorTransBatchProcesser;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.EPWFProcessDef;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.FileProcessUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.BatchTransaction;
import com.minozo.epwf.model.StageVendorTransaction;
import com.minozo.epwf.services.dao.BatchTransactionDao;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.StageVendorTransactionDAO;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.listener.file.FileListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GenericCBREFileListener extends FileListener {

	private static final long serialVersionUID = 1L;
	private static Log log = LogFactory.getLog(GenericCBREFileListener.class);
	/**
	 * A new report is created on each call that passes the validity check. The validators, the
	 * persistence step and the report generation at the end all read and write this one object.
	 */
	FileProcessStatusReport fileProcessStatusReport = null;
	
	public void reactToFile(File file) {
		
		log.info(EPWFLogFormatter.formatFileListenerStart(EPWFProcessDef.BatchProcesses.GenericCBRESettlementProc.toString(), "GenericCBREFileListener", file.getName()));

		// A file refused here gets no report, no batch row, no rename and no alarm from this
		// method.
		if(!FileProcessUtil.isValidFile(file, EPWFProcessDef.BatchProcesses.GenericCBRESettlementProc.toString())) {
			return;
		}
		// The .REPORT and .ERROR files are written into the same directory as the input file.
		String filesLoc = file.getParent() + "/";
		String emailSubject = "";
		// The base name runs up to the first dot, so "CBRE.SETTLE.TXT" gives "CBRE" for the
		// .REPORT and .ERROR names. A name with no dot is used whole.
		int separatorIndex = file.getName().indexOf(".");
		String fileNameOnly = separatorIndex < 0 ? file.getName() : file.getName().substring(0, separatorIndex);
		boolean areStageVendorTransactionRecsPersisted = false;
		fileProcessStatusReport = new FileProcessStatusReport();
		fileProcessStatusReport.setInputFileName(file.getName());		
		fileProcessStatusReport.setReportFileName(filesLoc+fileNameOnly+".REPORT");
		fileProcessStatusReport.setProcessName("CBRE Settlement File Listener");
		fileProcessStatusReport.setReportStartTimeAsNow();
		// This stays null unless every validation passes and the insert is attempted. The
		// downstream trigger at the end needs it non-null and in Loaded status.
		BatchTransaction batchTransactionRec = null;
		
		try{
			// For a 10-line file the header is index 0, the trailer is index 9, and totalNumOfRecs
			// = 10 is passed to trailer validation.
			List<String> fileRecords = FileProcessUtil.getFileRecords(file);
			String headerRec = fileRecords.get(0);
			int totalNumOfRecs = fileRecords.size();
			String trailerRec = fileRecords.get(totalNumOfRecs-1);
			// This list is filled by areValidDetailRecords as a side effect and is later persisted
			// as a whole under the new batch id.
			List<StageVendorTransaction> stageVendorTransList = new ArrayList<StageVendorTransaction>();
			
			// The && chain stops at the first check that fails. Later checks then add no reasons,
			// and the list stays unfilled unless the header and trailer both pass.
			if(GenericCBREFileProcessor.validateFileStructure(fileRecords, fileProcessStatusReport)){
				if(GenericCBREFileProcessor.isValidHeaderRecord(headerRec, fileProcessStatusReport) &&
						GenericCBREFileProcessor.isValidTrailerRecord(trailerRec, fileProcessStatusReport, totalNumOfRecs) &&
							GenericCBREFileProcessor.areValidDetailRecords(fileRecords, fileProcessStatusReport, stageVendorTransList)){
					
					// The batch row is inserted before any staged rows because its generated id
					// keys them.
					batchTransactionRec = GenericCBREFileProcessor.buildBatchTransactionRecord(fileRecords, file.getName());
					BatchTransactionDao batchTransactionDao = (BatchTransactionDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.BatchTransactionDao");
					
					Long batchTransactionId = null;
					// If the insert fails, batchTransactionId stays null. The file is rejected,
					// with alarm key 5011 used if the rename throws, nothing else is persisted,
					// and control falls through to report generation.
					try{
						batchTransactionId = batchTransactionDao.createEntity(batchTransactionRec).getBatchTransactionId();
					}catch(Exception e){
						log.error("Exception occured while inserting batch transaction record",e);
						fileProcessStatusReport.setfailureReasons("Exception occured while inserting batch transaction record: " + e);
						renameFileToRejected(file, "5011");
						AlarmLogger.sendEmailandLogAlarm(file.getName(), EPWFProcessDef.BatchProcesses.GenericCBRESettlementProc.toString(), 
							"Failed to create batch transaction record :\n" + e , "Generic CBRE SETTLEMENT PROC FAILURE: Failed processing CBRE Settlement file", 9001);
					}
					
					if(batchTransactionId != null){
						
						areStageVendorTransactionRecsPersisted = GenericCBREFileProcessor.persistStageVendorTransactionRecs(batchTransactionId, fileProcessStatusReport, stageVendorTransList);
						
						// On a persistence failure the batch is marked Failed and every staged row
						// for this batch id is deleted, so no staged data stays tied to a failed
						// batch.
						if(!areStageVendorTransactionRecsPersisted){
							log.info("Invalid file received");
							renameFileToRejected(file, "5011");
							batchTransactionRec = batchTransactionDao.updateBatchTransactionStatus(batchTransactionId, 
									EPWFReferenceDataConstants.BATCH_STATUS_CD.Failed.name(), 
										"EPWF_APP", 
											batchTransactionRec.getBatchDeliveryDttm(), 
													batchTransactionRec.getReceiptDeliveryDttm());

							StageVendorTransactionDAO stageVendorTransactionDao = (StageVendorTransactionDAO)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.StageVendorTransactionDAO");
							stageVendorTransactionDao.deleteStageVendorTransRecsByBatchId(batchTransactionId);
							
							emailSubject = MiscUtils.getApplicationProperty("Files.Reject.Notification", "email.subject.baddata");
							AlarmLogger.sendEmailandLogAlarm(file.getName(), 
									EPWFProcessDef.BatchProcesses.GenericCBRESettlementProc.toString(),
										"Generic CBRE SETTLEMENT PROC FAILURE: Invalid file. Please refer to the .ERROR file for more details", 
											emailSubject, 9006);
							
						} else{
								
							// A failed LOADED rename is only logged; the batch is still marked
							// Loaded below.
							if (!FileProcessUtil.appendFileSuffix(file.getAbsolutePath(),"LOADED")) {
								log.error("File rename failed for file: "+file);
				
							}
							else {
								log.info("File rename succeeded for file: "+file);
							}
							
							// The read count covers every line, while the loaded count leaves out
							// the header and trailer: a 12-line file reports 12 read and 10
							// loaded.
							fileProcessStatusReport.setNbrOfRecsRead(new Long(fileRecords.size()));
							fileProcessStatusReport.setNbrOfSuccessfulRecsLoaded(new Long(fileRecords.size() - 2));
							fileProcessStatusReport.setReportEndTimeAsNow();
							// The returned record replaces batchTransactionRec, so the Loaded
							// check before the downstream trigger sees this updated status.
							batchTransactionRec = batchTransactionDao.updateBatchTransactionStatus(batchTransactionId, EPWFReferenceDataConstants.BATCH_STATUS_CD.Loaded.name(), 
								                                   										"EPWF_APP", 
								                                   										batchTransactionRec.getBatchDeliveryDttm(), 
								                                   										batchTransactionRec.getReceiptDeliveryDttm());
						}
					}						
				}				
				else{
					// This path handles a header, trailer or detail check that fails. The alarm
					// text carries the first failure reason a validator recorded, and the file
					// name argument is passed as empty.
					FileProcessUtil.renameFileRejected(file);
					log.info("Invalid File Structure");
					if (!FileProcessUtil.appendFileSuffix(file.getAbsolutePath(),"REJECTED")) {
						log.error("File rename failed for file: "+file);
		
					}
					else {
						log.info("File rename succeeded for file: "+file);
					}
					
					AlarmLogger.sendEmailandLogAlarm("", EPWFProcessDef.BatchProcesses.GenericCBRESettlementProc.toString(),
							"Generic CBRE SETTLEMENT PROC FAILURE:- " + fileProcessStatusReport.getFailureReasons()[0], 
							"Invalid file structure - " + file.getName(), 9006);
				}
			}
			else{
				FileProcessUtil.renameFileRejected(file);
				log.info("Invalid File Structure");
				if (!FileProcessUtil.appendFileSuffix(file.getAbsolutePath(),"REJECTED")) {
					log.error("File rename failed for file: "+file);
	
				}
				else {
					log.info("File rename succeeded for file: "+file);
				}		
				AlarmLogger.sendEmailandLogAlarm("", EPWFProcessDef.BatchProcesses.GenericCBRESettlementProc.toString(),
						"Generic CBRE SETTLEMENT PROC FAILURE:- " + fileProcessStatusReport.getFailureReasons()[0], "Invalid file structure - " + file.getName(), 9006);
			}		
		}catch(ServiceLocatorException e){
			log.error("Service Locator Exception", e);
			AlarmLogger.sendEmailandLogAlarm(file.getName(), EPWFProcessDef.BatchProcesses.GenericCBRESettlementProc.toString(), 
					"Caught ServiceLocatorException: \n"+e , "Generic CBRE SETTLEMENT PROC FAILURE - ServiceLocatorException", 9000);
		}catch(EPWFDAOException e){
			log.error("Error occured while persisting/Updating/Retrieving records to/from database",e);
			AlarmLogger.sendEmailandLogAlarm(file.getName(), EPWFProcessDef.BatchProcesses.GenericCBRESettlementProc.toString(), 
    				"Caught EPWFDAOException: \n"+e , "Generic CBRE SETTLEMENT PROC FAILURE - EPWFDAOException", 9001);
		}catch(IOException e){
			log.error("Caught IOException in Generic CBRE Settlement Proc", e);
			AlarmLogger.sendEmailandLogAlarm(file.getName(), EPWFProcessDef.BatchProcesses.GenericCBRESettlementProc.toString(), 
    				"Caught IOException: \n"+e , "Generic CBRE SETTLEMENT PROC - IOException", 5010);
		}
		
		// The .ERROR file is produced only when skip or failure reasons exist. The end time is set
		// again just before the .REPORT file, so the report carries the latest time.
		if((fileProcessStatusReport.getSkipReasons() != null && fileProcessStatusReport.getSkipReasons().length > 0) 
    			|| (fileProcessStatusReport.getFailureReasons() != null && fileProcessStatusReport.getFailureReasons().length > 0)){
        	
			fileProcessStatusReport.setBadFileName(filesLoc+fileNameOnly+".ERROR");
	        fileProcessStatusReport.setReportEndTimeAsNow();
        	fileProcessStatusReport.generateErrorFile();
        }		
        
        fileProcessStatusReport.setReportEndTimeAsNow();
		fileProcessStatusReport.generateReportFile();
		
		// All four conditions must hold: the record exists, its status equals Loaded ignoring
		// case, the property is non-empty, and Boolean.valueOf reads it as true. For example, a
		// property value of "yes" is non-empty but yields false, so no processing is triggered.
		if((batchTransactionRec != null) && (EPWFReferenceDataConstants.BATCH_STATUS_CD.Loaded.name().equalsIgnoreCase(batchTransactionRec.getBatchStatusCd())) && 
				    (!MiscUtils.isStringNullOrEmpty(MiscUtils.getApplicationProperty("StageVendorTransBatchProcess", 
				    		                     										"Trigger_Processor_From_FileListener"))) && 
		                    (Boolean.valueOf(MiscUtils.getApplicationProperty("StageVendorTransBatchProcess", 
		                    		                     										"Trigger_Processor_From_FileListener")))){
			
			VendorTransBatchProcesser vendorTransBatchProcessor = new VendorTransBatchProcesser();
			vendorTransBatchProcessor.processBatch(batchTransactionRec);
			
		}
		
		log.info(EPWFLogFormatter.formatFileListenerEnd(EPWFProcessDef.BatchProcesses.GenericCBRESettlementProc.toString(), "GenericCBREFileListener" , file.getName()));
	}
	
	/**
	 * Appends the REJECTED suffix and then calls renameFileRejected. A failed suffix rename is
	 * only logged, while an IOException from the second step sends the alarm given by alarmKey.
	 */
	private void renameFileToRejected(File file, String alarmKey){
		
		log.info("(+) renameFileToRejected()");
		
		if (!FileProcessUtil.appendFileSuffix(file.getAbsolutePath(),"REJECTED")) {
			log.error("File rename failed for file: "+file);
		}else {
			log.info("File rename succeeded for file: "+file);
		}
		try {
			FileProcessUtil.renameFileRejected(file);
		}catch (IOException exception) {
			log.error("Error occured while renaming rejected file :"+exception);
			AlarmLogger.sendMessage(alarmKey);
		}
		log.info("(-) renameFileToRejected()");
	}
}
