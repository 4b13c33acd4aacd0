/*
 * Handles one chargeback and reversal settlement file dropped into a watched directory: it checks
 * the file, validates its header, trailer and detail records, and records the batch and its detail
 * rows in the database. The file is then renamed with a LOADED or REJECTED suffix, and alarms or
 * emails are raised on failure. The shared FileProcessStatusReport collects counts, failure
 * reasons and timings along the way, and is written out at the end as report and error files. When
 * the batch ends in Loaded and a property allows it, batch processing starts right away.
 */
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
 * 
 * FileListener implementation which process SP Vendor Settlement Chargebacks And Reversals file
 *
 */
public class SPChgbkAndReversalFileListener extends FileListener
{
	private static final long serialVersionUID = 1L;
	private static Log log = LogFactory.getLog(SPChgbkAndReversalFileListener.class);
	/**
	 * Report for the file now being handled; it is rebuilt at each reactToFile call once the basic
	 * file check passes, so it holds only that file's results.
	 */
	FileProcessStatusReport reportFile = null;
	

	/**
	 * Will be called ever time a file is received from the WF's file directory
	 */
	@SuppressWarnings({ "deprecation" })
	public void reactToFile(File file) {
				
		log.info(EPWFLogFormatter.formatFileListenerStart(EPWFProcessDef.BatchProcesses.SPChbkAndReversalSettlementProc.toString(), "SPChgbkAndReversalFileListener", file.getName()));
		//validate event file before processing it
		if (!FileProcessUtil.isValidFile(file,
				EPWFProcessDef.BatchProcesses.SPChbkAndReversalSettlementProc.toString()))
			return;
		
		// Reached only for files that passed the basic check; a file that fails it returns before
		// any report exists, so it gets no report or error file.
		String filesLoc = file.getParent() + "/";
		String emailSubject ="";
		// Only the text before the first dot is kept, so "A.B.TXT" gives "A". A name with no dot
		// is kept whole.
		int separatorIndex = file.getName().indexOf(".");
		String fileNameOnly = separatorIndex < 0 ? file.getName() : file.getName().substring(0, separatorIndex); // file name without extension
		boolean areStageVendorTransactionRecsPersisted = false;
		reportFile = new FileProcessStatusReport();
		reportFile.setInputFileName(file.getName());
		// The report sits next to the input file and uses the name without extension, so
		// "/in/A.B.TXT" gives "/in/A.REPORT".
		reportFile.setReportFileName(filesLoc + fileNameOnly + ".REPORT");
		reportFile.setProcessName("SP ChbkAndReversal Settlement File Listener");
		reportFile.setReportStartTimeAsNow();		
		
		try {
			
			// The first record is the header and the last is the trailer; everything between is
			// detail, so a five-line file has three detail records, the count passed to the
			// trailer check.
			List<String> fileRecords = FileProcessUtil.getFileRecords(file);
			String headerRec = fileRecords.get(0);
			int totalNumOfRecs= fileRecords.size();
			String trailerRec = fileRecords.get(totalNumOfRecs - 1);			
			BatchTransaction batchTransactionRec = null;

			// The checks short-circuit in order, header then trailer then details, and each one
			// that fails records its reason on reportFile for the invalid-structure branch below.
			if (SPSettlementFileProcessor.isValidHeader(headerRec, reportFile, true, fileNameOnly)
					&& SPSettlementFileProcessor.isValidTrailer(trailerRec, reportFile, totalNumOfRecs-2)
					&& SPSettlementFileProcessor.validateDetailRecs(fileRecords, reportFile)) {
						
				// Fields are read from fixed columns: the trailer's characters 10 to 20 give the
				// amount, with decimal places applied, and the header's characters 13 to 18 give a
				// numeric value; the detail count again excludes header and trailer.
				batchTransactionRec = SPSettlementFileProcessor
						.buildBatchTransactionRecord(file.getName(), MiscUtils.getActualValueWithDecimalPlaces(trailerRec.substring(10, 21)),
								new Long(headerRec.substring(13, 19)), new Long(totalNumOfRecs - 2),
								EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP.VendorTrans.name());

				// persist the batch transaction record
				BatchTransactionDao batchTransactionDao = (BatchTransactionDao) ServiceLocator.getInstance()
						.getEJB("com.minozo.epwf.services.dao.BatchTransactionDao");
				// A null id together with this flag separates three outcomes: insert succeeded,
				// insert threw, or insert returned no id without throwing.
				Long batchTransactionId = null;
				boolean isBatchTransactionInsertFailed = false;
				try {

					batchTransactionId = batchTransactionDao.createEntity(batchTransactionRec)
							.getBatchTransactionId();
				}

				catch (Exception e) {

					// Any exception from the insert is handled here, so it never reaches the outer
					// catch blocks; the file is rejected, the report is filled in and alarm 9001
					// is raised.
					log.error("Exception occured while inserting batch transaction record", e);
					isBatchTransactionInsertFailed = true;
					reportFile.setfailureReasons("Exception occured while inserting batch transaction record");
					// Rejection takes two steps, appending the REJECTED suffix and then
					// renameFileRejected; a failure in either is only logged (plus alarm 6021 for
					// the second) and does not stop the method.
					if (FileProcessUtil.appendFileSuffix(file.getAbsolutePath(), "REJECTED") == false) {
						log.error("File rename failed for file: " + file);
					} else {
						log.info("File rename succeeded for file: " + file);
					}

					try {
						FileProcessUtil.renameFileRejected(file);
					} catch (IOException renFileError) {
						log.error("Error occured while renaming rejected file :" + renFileError);
						AlarmLogger.sendMessage(6021);
					}
					// The read count includes the header and trailer records.
					reportFile.setNbrOfRecsRead(new Long(fileRecords.size()));
					reportFile.setReportEndTimeAsNow();				
					AlarmLogger
							.sendEmailandLogAlarm(
									file.getName(),
									EPWFProcessDef.BatchProcesses.SPChbkAndReversalSettlementProc.toString(),
									"Failed to create batch transaction record :\n" + e,
									"SPChbkAndReversalSettlementProc FAILURE: Failed processing SPChbkAndReversalSettlement file",
									9001);

				}
				// end of try/catch Blc

				if (batchTransactionId != null) {

					// -- parse through file records and create StageVendorTransaction entities
					SPSettlementFileProcessor spSettlementFileProcessor = new SPSettlementFileProcessor();
					// Every detail record is staged under the new batch id with status code SC; a
					// false result means at least one record was invalid.
					areStageVendorTransactionRecsPersisted = spSettlementFileProcessor
							.persistStageVendorTransactionRecs(fileRecords, batchTransactionId, reportFile,
									EPWFReferenceDataConstants.TRANSACTION_STATUS_CD.SC.toString());

					if (!areStageVendorTransactionRecsPersisted) { // file cannot be processed due to invalid records in the file

						log.info("Invalid file received from SPEEDPAY");
						
						if (FileProcessUtil.appendFileSuffix(file.getAbsolutePath(), "REJECTED") == false) {
							log.error("File rename failed for file: " + file);
						} else {
							log.info("File rename succeeded for file: " + file);
						}
						try {
							FileProcessUtil.renameFileRejected(file);
						} catch (IOException e) {
							log.error("Error occured while renaming rejected file :" + e);
							AlarmLogger.sendMessage(6021);
						}
						reportFile.setNbrOfRecsRead(new Long(fileRecords.size()));
						reportFile.setReportEndTimeAsNow();
						// The batch is marked Failed, and the returned record replaces
						// batchTransactionRec, so the trigger check further down sees that status
						// rather than the one from the insert.
						batchTransactionRec = batchTransactionDao.updateBatchTransactionStatus(
								batchTransactionId, EPWFReferenceDataConstants.BATCH_STATUS_CD.Failed.name(), "EPWF_APP",
								batchTransactionRec.getBatchDeliveryDttm(),
								batchTransactionRec.getReceiptDeliveryDttm());
						
						// delete stage vendor transaction records in the database
						StageVendorTransactionDAO stageVendorTransactionDao = (StageVendorTransactionDAO) ServiceLocator
								.getInstance().getEJB("com.minozo.epwf.services.dao.StageVendorTransactionDAO");
						// Staged rows for this batch id are removed, so a failed batch keeps only
						// its batch row.
						stageVendorTransactionDao.deleteStageVendorTransRecsByBatchId(batchTransactionId);
						// sending e-mail with the error report file
						emailSubject = MiscUtils.getApplicationProperty("Files.Reject.Notification",
								"email.subject.baddata");
						// The subject comes from application properties; the body points to the
						// .ERROR file produced by generateErrorAndReportFile at the end.
						AlarmLogger
								.sendEmailandLogAlarm(
										file.getName(),
										EPWFProcessDef.BatchProcesses.SPChbkAndReversalSettlementProc.toString(),
										"SPChbkAndReversalSettlementProc FAILURE: Invalid file. Please refer to the .ERROR file for more details",
										emailSubject, 9006);

					} else { // stage vendor transactions persisted, mark the batch as loaded

						// On success the file only gets the LOADED suffix; renameFileRejected is
						// not called.
						if (FileProcessUtil.appendFileSuffix(file.getAbsolutePath(), "LOADED") == false) {
							log.error("File rename failed for file: " + file);
						} else {
							log.info("File rename succeeded for file: " + file);
						}

						reportFile.setNbrOfRecsRead(new Long(fileRecords.size()));
						// Successful records are all records minus header and trailer, e.g. 5 read
						// gives 3 loaded.
						reportFile.setNbrOfSuccessfulRecsLoaded(new Long(fileRecords.size() - 2)); 
						reportFile.setReportEndTimeAsNow();	
												
						// The record returned with status Loaded is what allows the batch
						// processing trigger below to fire.
						batchTransactionRec = batchTransactionDao.updateBatchTransactionStatus(
								batchTransactionId, EPWFReferenceDataConstants.BATCH_STATUS_CD.Loaded.name(), "EPWF_APP",
								batchTransactionRec.getBatchDeliveryDttm(),
								batchTransactionRec.getReceiptDeliveryDttm());


					}

				} else if (!isBatchTransactionInsertFailed) {
					// renaming file file with rejected suffix
					FileProcessUtil.renameFileRejected(file);

					// Reached when createEntity gave no id without throwing; here
					// renameFileRejected runs before the suffix is appended, the reverse of the
					// other rejection paths, and no report counts or alarm are set.
					if (FileProcessUtil.appendFileSuffix(file.getAbsolutePath(), "REJECTED") == false) {
						log.error("File rename failed for file: " + file);
					} else {
						log.info("File rename succeeded for file: " + file);
					}
				}

			} else {
				// renaming file file with rejected suffix
				FileProcessUtil.renameFileRejected(file);
				// Structural validation failed; the alarm quotes only the first failure reason
				// recorded by the validators, and passes an empty file name.
				log.info("Invalid File Structure");
				if (FileProcessUtil.appendFileSuffix(file.getAbsolutePath(), "REJECTED") == false) {
					log.error("File rename failed for file: " + file);
				} else {
					log.info("File rename succeeded for file: " + file);
				}
				AlarmLogger.sendEmailandLogAlarm("",
						EPWFProcessDef.BatchProcesses.SPChbkAndReversalSettlementProc.toString(),
						"SP CHARGEBACK AND REVERSAL SETTLEMENT PROC: Invalid file structure. "
								+ reportFile.getFailureReasons()[0],
						"SP CHARGEBACK AND REVERSAL SETTLEMENT PROC - " + file.getName(),
						9006);
			}

			// process the batch
			if (batchTransactionRec != null
					&& EPWFReferenceDataConstants.BATCH_STATUS_CD.Loaded.name().equalsIgnoreCase(batchTransactionRec.getBatchStatusCd())
					&& !MiscUtils.isStringNullOrEmpty(MiscUtils.getApplicationProperty("StageVendorTransBatchProcess",
							"Trigger_Processor_From_FileListener"))) {

				// Boolean.valueOf is true only for "true" in any letter case, so a value such as
				// "yes" passes the non-empty check above but still does not start processing.
				if (Boolean.valueOf(MiscUtils.getApplicationProperty("StageVendorTransBatchProcess",
						"Trigger_Processor_From_FileListener"))) {
					
					// Processing runs within this call, before the report is generated.
					VendorTransBatchProcesser vendorTransBatchProcessor = new VendorTransBatchProcesser();
					vendorTransBatchProcessor.processBatch(batchTransactionRec);
				}
			}

		} catch (ServiceLocatorException e) {
			// Thrown by either DAO lookup; the file keeps its current name in this case.
			log.error("Service Locator Exception", e);

			AlarmLogger.sendEmailandLogAlarm(file.getName(),
					EPWFProcessDef.BatchProcesses.SPChbkAndReversalSettlementProc.toString(),
					"Caught ServiceLocatorException: " + "\n" + e,
					"SP CHARGEBACK AND REVERSAL SETTLEMENT PROC FAILURE - ServiceLocatorException",
					9000);

		}

		catch (EPWFDAOException e) {
			// Insert failures are already handled by the inner catch, so this covers the status
			// updates and the staged-row delete.
			log.error("Error occured while persisting/Updating/Retrieving records to/from database", e);
			AlarmLogger.sendEmailandLogAlarm(file.getName(),
					EPWFProcessDef.BatchProcesses.SPChbkAndReversalSettlementProc.toString(),
					"Caught EPWFDAOException: " + "\n" + e,
					"SP CHARGEBACK AND REVERSAL SETTLEMENT PROC FAILURE - EPWFDAOException",
					9001);
		}

		catch (IOException e) {
			// Covers reading the records and the renameFileRejected calls made outside the inner
			// try blocks.
			log.error("Caught IOException in SP CHARGEBACK AND REVERSAL Settlement Proc", e);
			AlarmLogger.sendEmailandLogAlarm(file.getName(),
					EPWFProcessDef.BatchProcesses.SPChbkAndReversalSettlementProc.toString(),
					"Caught IOException: " + "\n" + e,
					"SP CHARGEBACK AND REVERSAL SETTLEMENT PROC - IOException",
					6022);
		}

		
		// Runs after normal completion and after each of the three caught exceptions, so a report
		// is written in those cases too.
		reportFile.setReportEndTimeAsNow();
		// generate error and report file
		reportFile.generateErrorAndReportFile();
		log.info(EPWFLogFormatter.formatFileListenerEnd(EPWFProcessDef.BatchProcesses.SPChbkAndReversalSettlementProc.toString(), "SPChgbkAndReversalFileListener", file.getName()));
	}

	

}
