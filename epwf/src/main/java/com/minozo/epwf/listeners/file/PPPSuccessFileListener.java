/*
 * Processes one incoming settlement file. Empty files and files still being copied are reported by
 * email and skipped. Otherwise the records are read and the header, trailer and detail lines are
 * checked through PPPSuccessFileProcessor. A valid file gets a batch transaction row, and its
 * detail lines are staged under that row's id. The outcome is recorded in the file's suffix
 * (LOADED or REJECTED), the batch status and the reportFile field. When a property allows it, a
 * Loaded batch is passed straight to VendorTransBatchProcesser. The report is written at the end
 * on every path except the two early returns.
 */
package com.minozo.epwf.listeners.file;

import com.minozo.epwf.batch.reports.FileProcessStatusReport;
import com.minozo.epwf.batch.settlement.PPPSuccessFileProcessor;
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
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PPPSuccessFileListener extends FileListener
{

	private static final long serialVersionUID = 1L;
	private static Log log = LogFactory.getLog(PPPSuccessFileListener.class);
	/**
	 * Created anew at the start of each processed file, so it holds only the report of the most
	 * recent call to reactToFile.
	 */
	FileProcessStatusReport reportFile = null;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void reactToFile(File file)
	{
		log.info(EPWFLogFormatter.formatFileListenerStart(EPWFProcessDef.BatchProcesses.PPPSuccessFiileProc.toString(), "PPPSuccessFileListner", file.getName()));
		// A zero-length file gets the EMPTY suffix and an alarm email, and no report is generated
		// because the method returns before the report is built.
		if(file == null || file.length() == 0)
		{
			log.info(new Date() + "Finish Processing File: income file object is null, nothing to process.");
			FileProcessUtil.appendFileSuffix(file.getAbsolutePath(), "EMPTY");
			AlarmLogger.sendEmail("", EPWFProcessDef.BatchProcesses.PPPSuccessFiileProc.toString(), "Empty File recieved: \nFile Name: "+file.getName()+"\nFile Size: "+file.length(), "Zero byte file received");
			return;
		}
		// A file whose copy is not complete keeps its name; only a log line and an email are
		// produced.
		if (!FileProcessUtil.isCopyComplete(file)) {

			log.info(new Date()
					+ "Finish Processing File: " + file.getName() +
					", file copy is not complete, nothing to process .");
			AlarmLogger.sendEmail("", EPWFProcessDef.BatchProcesses.PPPSuccessFiileProc.toString(), "File copy in progress: \nFile Name: "+file.getName(), "File copy in progress");
			return;
		}
		// Stays empty except on the path where staging the detail records fails.
		String emailSubject = "";
		String filesLoc = file.getParent() + "/";
		int separatorIndex = file.getName().indexOf(".");
		// The base name is everything before the first dot, e.g. ABC.DAT.1 gives ABC and a
		// report named ABC.REPORT. A name with no dot is used whole.
		String fileNameOnly = separatorIndex < 0 ? file.getName() : file.getName().substring(0, separatorIndex);
		boolean areStageVendorTransactionRecsPersisted = false;
		BatchTransaction batchTransactionRec = null;

		// The report is built before the try block so that the final end-time and generate steps
		// can still write it after any of the caught exceptions.
		reportFile = new FileProcessStatusReport();
		reportFile.setInputFileName(file.getName());
		reportFile.setReportFileName(filesLoc + fileNameOnly + ".REPORT");
		reportFile.setProcessName("PPP Success File Listener");
		reportFile.setReportStartTimeAsNow();

		try
		{
			// The first line is the header and the last is the trailer. Everything between them is
			// a detail record, so a 12-line file has 10 details. For a one-line file, header and
			// trailer are the same line and the expected detail count is -1.
			List<String> fileRecords = FileProcessUtil.getFileRecords(file);
			String headerRec = fileRecords.get(0);
			int totalNumOfRecs = fileRecords.size();
			String trailerRec = fileRecords.get(totalNumOfRecs - 1);
			// The checks short-circuit: the trailer is checked only after the header passes, and
			// the details only after both. Each check receives reportFile, which is where the
			// rejection alarm below reads its first failure reason.
			if(PPPSuccessFileProcessor.isValidHeader(headerRec, reportFile, false, fileNameOnly)
					&& PPPSuccessFileProcessor.isValidTrailer(trailerRec, reportFile, totalNumOfRecs - 2)
					&& PPPSuccessFileProcessor.validateDetailRecs(fileRecords, reportFile)
					)
			{
				// Eleven characters at trailer positions 9 through 19 are passed through
				// MiscUtils.getActualValueWithDecimalPlaces. Five characters at header positions 2
				// through 6 are parsed as a Long, and the detail count is the line count minus
				// two.
				batchTransactionRec =
						PPPSuccessFileProcessor.buildBatchTransactionRecord(file.getName(),
								MiscUtils.getActualValueWithDecimalPlaces(trailerRec.substring(9,20)),
								new Long(headerRec.substring(2,7)), new Long(totalNumOfRecs - 2),
								EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP.VendorTrans.name()
								);

				// A failed lookup throws ServiceLocatorException, which is handled by the outer
				// catch at the end of the method.
				BatchTransactionDao batchTransactionDao = (BatchTransactionDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.BatchTransactionDao");
				Long batchTransactionId = null;
				try
				{
					// Any exception from the insert is handled here rather than propagated.
					// batchTransactionId then stays null, so the null branch further down also
					// runs for this file.
					batchTransactionId = batchTransactionDao.createEntity(batchTransactionRec).getBatchTransactionId();
				}
				catch(Exception e)
				{
					log.error("Exception occured while inserting batch transaction record", e);
					reportFile.setfailureReasons("Exception occured while inserting batch transaction record");
					if(FileProcessUtil.appendFileSuffix(file.getAbsolutePath(), "REJECTED"))
					{
						log.info("File rename succeeded for file: " + file);
					}
					else
					{
						log.error("File rename failed for file: " + file);
					}
					try {
						FileProcessUtil.renameFileRejected(file);
					} catch (IOException exception) {
						log.error("Error occured while renaming rejected file :" + exception);
						AlarmLogger.sendMessage(6021);
					}
					reportFile.setNbrOfRecsRead(new Long(fileRecords.size()));
					reportFile.setReportEndTimeAsNow();
					// This alarm is raised under the SPPayAndRefundSettlementProc process name
					// with code 9001.
					AlarmLogger.sendEmailandLogAlarm(file.getName(), EPWFProcessDef.BatchProcesses.SPPayAndRefundSettlementProc.toString(), "Failed to create batch transaction record :\n"+e, "SPPayAndRefundSettlementProc FAILURE: Failed processing SPPayAndRefundSettlement file", 9001);
				}

				if(batchTransactionId != null)
				{
					// Detail lines are staged with status SC under the new batch id. A false
					// result means the file is treated as invalid even though its structure passed
					// validation.
					areStageVendorTransactionRecsPersisted = PPPSuccessFileProcessor.persistStageVendorTransactionRecs(fileRecords, batchTransactionId, reportFile, EPWFReferenceDataConstants.TRANSACTION_STATUS_CD.SC.toString());

					if(!areStageVendorTransactionRecsPersisted)
					{
						log.info("Invalid file received from PPP");
						if(FileProcessUtil.appendFileSuffix(file.getAbsolutePath(), "REJECTED"))
						{
							log.info("File rename succeeded for file: " + file);
						}
						else
						{
							log.error("File rename failed for file: " + file);

						}
						try {
							FileProcessUtil.renameFileRejected(file);
						} catch (IOException e) {
							log.error("Error occured while renaming rejected file :" + e);
							AlarmLogger.sendMessage(6021);
						}
						reportFile.setNbrOfRecsRead(new Long(fileRecords.size()));
						reportFile.setReportEndTimeAsNow();
						// The batch is marked Failed and its staged rows are then deleted, so a
						// rejected file leaves only the Failed batch row in these tables.
						batchTransactionRec = batchTransactionDao.updateBatchTransactionStatus(batchTransactionId, EPWFReferenceDataConstants.BATCH_STATUS_CD.Failed.name(), "EPWF_APP", batchTransactionRec.getBatchDeliveryDttm(), batchTransactionRec.getReceiptDeliveryDttm());
						StageVendorTransactionDAO stageVendorTransactionDao = (StageVendorTransactionDAO) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.StageVendorTransactionDAO");
						stageVendorTransactionDao.deleteStageVendorTransRecsByBatchId(batchTransactionId);
						// The subject line comes from application properties and is used only by
						// the alarm that follows.
						emailSubject = MiscUtils.getApplicationProperty("Files.Reject.Notification", "email.subject.baddata");
						AlarmLogger.sendEmailandLogAlarm(file.getName(), EPWFProcessDef.BatchProcesses.PPPSuccessFiileProc.toString(), "PPPSuccessFileProc FAILURE: Invalid file. Please refer to the .ERROR file for more details", emailSubject, 9006);
					}
					else
					{
						if(FileProcessUtil.appendFileSuffix(file.getAbsolutePath(), "LOADED"))
						{
							log.info("File rename succeeded for file: " + file);
						}
						else
						{
							log.error("File rename failed for file: " + file);
						}
						reportFile.setNbrOfRecsRead(new Long(fileRecords.size()));
						// Only detail lines count as loaded; for example, a 52-line file reports
						// 52 read and 50 loaded.
						reportFile.setNbrOfSuccessfulRecsLoaded(new Long(fileRecords.size() - 2));
						reportFile.setReportEndTimeAsNow();
						// The updated record replaces batchTransactionRec, whose status the
						// trigger check below reads.
						batchTransactionRec = batchTransactionDao.updateBatchTransactionStatus(batchTransactionId, EPWFReferenceDataConstants.BATCH_STATUS_CD.Loaded.name(), "EPWF_APP", batchTransactionRec.getBatchDeliveryDttm(), batchTransactionRec.getReceiptDeliveryDttm());
					}
				}
				else
				{
					// Reached only after the insert failed, in which case the catch above has
					// already renamed the file and sent its alarm.
					FileProcessUtil.renameFileRejected(file);
					if(FileProcessUtil.appendFileSuffix(file.getAbsolutePath(), "REJECTED"))
					{
						log.info("File rename succeeded for file: " + file);
					}
					else
					{
						log.error("File rename failed for file: " + file);
					}
				}
			}
			else
			{
				FileProcessUtil.renameFileRejected(file);
				log.info("Invalid File Structure");
				if(FileProcessUtil.appendFileSuffix(file.getAbsolutePath(), "REJECTED"))
				{
					log.info("File rename succeeded for file: " + file);
				}
				else
				{
					log.error("File rename failed for file: " + file);
				}
				// The first stored failure reason is appended, since a validator that failed has
				// recorded it in reportFile.
				AlarmLogger.sendEmailandLogAlarm("", EPWFProcessDef.BatchProcesses.PPPSuccessFiileProc.toString(),"PPP SUCCESS FILE PROC: Invalid file structure." + reportFile.getFailureReasons()[0],
						"PPP SUCCESS FILE  PROC - " + file.getName(), 9006);
			}

			// The trigger needs a Loaded status, compared ignoring case, and a non-empty property.
			// Boolean.valueOf accepts only "true" in any case, so a value such as "yes" leaves the
			// batch for later processing.
			if(batchTransactionRec != null && EPWFReferenceDataConstants.BATCH_STATUS_CD.Loaded.name().equalsIgnoreCase(batchTransactionRec.getBatchStatusCd()) && !MiscUtils.isStringNullOrEmpty(MiscUtils.getApplicationProperty("StageVendorTransBatchProcess", "Trigger_Processor_From_FileListener")) && Boolean.valueOf(MiscUtils.getApplicationProperty("StageVendorTransBatchProcess", "Trigger_Processor_From_FileListener")))
			{
				VendorTransBatchProcesser vendorTransBatchProcessor = new VendorTransBatchProcesser();
				// The batch is processed within this call, before the report is written.
				vendorTransBatchProcessor.processBatch(batchTransactionRec);
			}
		}
		catch(ServiceLocatorException e)
		{
			log.error("Service Locator Exception", e);
			AlarmLogger.sendEmailandLogAlarm(file.getName(), EPWFProcessDef.BatchProcesses.PPPSuccessFiileProc.toString(), "Caught ServiceLocatorException: \n"+e, "SP PAYMENT AND REFUND SETTLEMENT PROC FAILURE - ServiceLocatorException", 9000);
		}
		catch(EPWFDAOException e)
		{
			log.error("Error occured while persisting/Updating/Retrieving records to/from database", e);
			AlarmLogger.sendEmailandLogAlarm(file.getName(), EPWFProcessDef.BatchProcesses.PPPSuccessFiileProc.toString(), "Caught EPWFDAOException: \n"+e, "PPP SUCCESS FILE PROC FAILURE - EPWFDAOException",
					9001);
		}
		catch(IOException e)
		{
			log.error("Caught IOException in PPP Success File  Proc", e);
			AlarmLogger.sendEmailandLogAlarm(file.getName(), EPWFProcessDef.BatchProcesses.PPPSuccessFiileProc.toString(), "Caught IOException: \n"+e, "PPP SUCCESS FILE PROC - IOException", 6022);
		}
		// Overwrites any end time set earlier, so the report's end time covers the batch trigger
		// as well.
		reportFile.setReportEndTimeAsNow();
		// The report is written to the base name plus .REPORT, in the input file's directory.
		reportFile.generateErrorAndReportFile();
		log.info(EPWFLogFormatter.formatFileListenerEnd(EPWFProcessDef.BatchProcesses.PPPSuccessFiileProc.toString(), "PPPSuccessFileListner", file.getName()));
	}
}
