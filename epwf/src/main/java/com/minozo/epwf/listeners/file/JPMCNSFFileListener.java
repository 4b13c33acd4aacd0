/*
 * Processes an NSF settlement file dropped in a watched location. A JPMCNSFFileProcessor validates
 * the file's records. For a valid file the listener then reserves a batch sequence number, writes
 * a PCE file when NOC transactions exist, inserts a batch transaction row and stages the parsed
 * vendor transactions under its id. On success the batch is marked Loaded and the input is
 * PGP-archived as .LOADED.PGP and deleted; on failure it is archived as .REJECTED.PGP, any
 * database rows created are removed where the path allows, and an alarm mail goes out. Reasons
 * gathered in the shared status report then decide whether an .ERROR file is produced before the
 * .REPORT file is written, and a Loaded batch may be handed straight to the vendor transaction
 * batch processor.
 */
package com.minozo.epwf.listeners.file;

import com.minozo.epwf.batch.reports.FileProcessStatusReport;
import com.minozo.epwf.batch.reports.ScheduledReportsProcessor;
import com.minozo.epwf.batch.settlement.JPMCNSFFileProcessor;
import com.minozo.epwf.batch.settlement.JpmcNsfTransReport;
import com.minozo.epwf.batch.settlement.VendorTransBatchProcesser;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.EPWFProcessDef;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.FileProcessUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.BatchTransaction;
import com.minozo.epwf.model.StageVendorTransaction;
import com.minozo.epwf.processor.PGPFileProcessor;
import com.minozo.epwf.services.dao.BatchTransactionDao;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.StageVendorTransactionDAO;
import com.minozo.mdw.common.exception.DataAccessException;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.listener.file.FileListener;
import com.minozo.mdw.services.process.ProcessException;
import com.minozo.mdw.services.process.ProcessManager;
import com.minozo.mdw.workflow.activity.ControlledActivityException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class for JPMC  NSF Settlement file processing. It handles the business
 * logic of file processing, database update calls and sends email.
 */
public class JPMCNSFFileListener extends FileListener 
{
	private static final long serialVersionUID = 1L;
	private static Log log = LogFactory.getLog( JPMCNSFFileListener.class );
	/**
	 * Replaced with a new report at the start of each reactToFile call. The processor and the
	 * persist step add failure and skip reasons to it, and the .ERROR and .REPORT steps read it
	 * after the main work.
	 */
	FileProcessStatusReport fileProcessStatusReport = null;

	/**
	 * Read once when the listener is built and passed as the public-key argument to every
	 * signAndEncrypt call in encryptAndDeleteFile.
	 */
	String epwfPgpPublicKey = MiscUtils.getApplicationProperty(
			"PGPEncryptionConstants", "EPWFPgpPublicKey");

	public JPMCNSFFileListener() {
	}

	/**
	 * This method is automatically called (from parent) when a file is found at
	 * the configured location.
	 */
	public void reactToFile(File file) {

		log.info(EPWFLogFormatter.formatFileListenerStart(
				EPWFProcessDef.BatchProcesses.JPMCNSFFileProc.toString(),
				"JPMCNSFFileListener", file.getName()));

		String processName = EPWFProcessDef.BatchProcesses.JPMCNSFFileProc
				.toString();

		// A file rejected here ends the call at once, with no report, alarm, archive copy or
		// deletion.
		if (!FileProcessUtil.isValidFile(file, processName)) {

			return;
		}

		// The .REPORT, .ERROR and archived .PGP files are all written into the input file's own
		// directory.
		String filesLoc = file.getParent() + "/";
		String emailSubject = "";
		int separatorIndex = file.getName().indexOf(".");
		// The text before the first dot names the .REPORT and .ERROR files, e.g. NSF.DAT.TXT
		// gives NSF.REPORT. A name with no dot is used whole.
		String fileNameOnly = separatorIndex < 0 ? file.getName() : file.getName().substring(0, separatorIndex);
		boolean areStageVendorTransactionRecsPersisted = false;

		// Set report file properties
		fileProcessStatusReport = new FileProcessStatusReport();
		fileProcessStatusReport.setInputFileName(file.getName());
		fileProcessStatusReport.setReportFileName(filesLoc + fileNameOnly
				+ ".REPORT");

		fileProcessStatusReport.setProcessName("JPMC NSF File Listener");
		fileProcessStatusReport.setReportStartTimeAsNow();
		JPMCNSFFileProcessor processor = new JPMCNSFFileProcessor();
		// This list holds only the Failed status code and is passed to the sequence-number
		// generator below.
		List batchStatuses = new ArrayList();

		// Failed batch status
		batchStatuses.add(EPWFReferenceDataConstants.BATCH_STATUS_CD.Failed
				.toString());
		// Declared outside the try so that the finally block can close the PCE writer on every
		// path.
		BufferedWriter pceBufferedFileWriter = null;

		// Declared outside the try so the DAO catch can undo a created batch and the trigger check
		// at the end can read its final status. It stays null when validation fails.
		BatchTransaction batchTransactionRec = null;
		try {
			List<String> fileRecords = FileProcessUtil.getFileRecords(file);
			List<StageVendorTransaction> stageVendorTransList = new ArrayList<StageVendorTransaction>();
			List<JpmcNsfTransReport> jpmcNsfTransReportList = new ArrayList<JpmcNsfTransReport>();

			// validateFile fills both empty lists as it parses: staging records for the database
			// and rows for the CSV report. On false, the else branch reads the first failure
			// reason it recorded.
			if (processor.validateFile(fileRecords, fileProcessStatusReport,
					stageVendorTransList, jpmcNsfTransReportList)) {
				// The batch id sequence number is reserved before any PCE file is written, because
				// the PCE header embeds it.
				BatchTransactionDao batchTransactionDao = (BatchTransactionDao) ServiceLocator
						.getInstance()
						.getEJB("com.minozo.epwf.services.dao.BatchTransactionDao");

				// Generate new sequence number for batch id.
				Long seqNum = batchTransactionDao
						.generateBatchTransactionSeqNumberByVendorCd(
								EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP.VendorTrans
										.name(),
								EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.JPMC
										.name(), batchStatuses);

				// Write the records to PCE file
				if (processor.isNOCTransFound()) {
					pceBufferedFileWriter = processor.generatePCEFile();
					// The && chain stops at the first write that returns false, so later sections
					// are skipped and only the log line marks the PCE file as invalid.
					if (processor.writeHeaderToPceFile(pceBufferedFileWriter,
							String.valueOf(seqNum))
							&& processor
									.writeDetailRecordsToPceFile(pceBufferedFileWriter)
							&& processor.writeTailerToPceFile(pceBufferedFileWriter)) {

						log.info("PCE file written Successfully");

					} else
						log.info("Exception occurred while writing to PCE file. So invalid PCE file created.");
				} else
					log.info("No NOC tranasactions found");

				// Set valid batch transaction properties
				Double aggAmt = (processor.fileCreditAmount())
						.add(processor.fileDebitAmount()).setScale(2,
								BigDecimal.ROUND_HALF_UP).doubleValue();

				// aggAmt above is credit plus debit rounded half-up to cents before conversion to
				// double, e.g. 10.005 + 5.000 = 15.005 becomes 15.01.
				batchTransactionRec = processor.buildBatchTransactionRecord(
						aggAmt, file.getName(), seqNum);

				// Insert batch transaction record
				Long batchTransactionId = null;

				// An insert failure is handled here rather than by the outer catch. The input is
				// rejected, a failure reason is recorded so an .ERROR file follows, and
				// batchTransactionId stays null so staging is skipped.
				try {
					batchTransactionRec = batchTransactionDao
							.createEntity(batchTransactionRec);

					batchTransactionId = batchTransactionRec
							.getBatchTransactionId();
				} catch (Exception e) {
					String emialBody = "Failed to create batch transaction record :\n"
							+ e;
					log.error(
							"Exception occured while inserting batch transaction record",
							e);
					fileProcessStatusReport
							.setfailureReasons("Exception occured while inserting batch transaction record: "
									+ e);

					encryptAndDeleteFile(file, true);

					AlarmLogger
							.sendEmailandLogAlarm(
									file.getName(),
									EPWFProcessDef.BatchProcesses.JPMCNSFFileProc
											.toString(),
									emialBody,
									"JPMC NSF FILE PROC FAILURE: Failed processing JPMC NSF Settlement file",
									9001);
				}

				// Persist records to the stage vendor transaction table.
				if (batchTransactionId != null) {
					// Staging runs only once a batch id exists. A false result means the staged
					// records were not all accepted, and the reasons are recorded in the status
					// report.
					areStageVendorTransactionRecsPersisted = JPMCNSFFileProcessor
							.persistStageVendorTransactionRecs(
									batchTransactionId, fileProcessStatusReport,
									stageVendorTransList);
					// The CSV report is built and mailed as soon as a batch id exists, before the
					// staging result is checked, so a rejected file also gets one.
					generateNsfTransactionReport(jpmcNsfTransReportList);
					if (areStageVendorTransactionRecsPersisted == false) {
						log.info("Invalid file received");

						// Rejection path: the input is archived first, then the staged rows and
						// the batch row are deleted, in the same order removeBatchRecords uses.
						encryptAndDeleteFile(file, true);

						// Delete the stage table records if file validation
						// failed
						StageVendorTransactionDAO stageVendorTransactionDao = (StageVendorTransactionDAO) ServiceLocator
								.getInstance()
								.getEJB("com.minozo.epwf.services.dao.StageVendorTransactionDAO");

						stageVendorTransactionDao
								.deleteStageVendorTransRecsByBatchId(batchTransactionId);

						batchTransactionDao.deleteEntity(batchTransactionId);

						// If file validation failed send email alert
						emailSubject = MiscUtils.getApplicationProperty(
								"Files.Reject.Notification",
								"email.subject.baddata");

						AlarmLogger
								.sendEmailandLogAlarm(
										file.getName(),
										EPWFProcessDef.BatchProcesses.JPMCNSFFileProc
												.toString(),
										"JPMC NSF FILE PROC FAILURE: Invalid file. Please refer to the .ERROR file for more details",
										emailSubject,
										9006);

					} else {
						log
								.info("Records Succussefully Lodaed in the Stage Table And Batch ID is:"
										+ batchTransactionId);
						log
								.info("Number of Successfully Loded Records in StageTable:"
										+ stageVendorTransList.size());

						// Update Batch Record count number in Batch table
						batchTransactionRec
								.setBatchRecordCnt(((long) stageVendorTransList
										.size()));

						// The record count comes from the staged list size. It is merged before
						// the status update, which works by id and returns a fresh record.
						batchTransactionDao.merge(batchTransactionRec);

						// Records read counts every line returned from the file, and records
						// loaded counts only what validateFile staged, so the two can differ.
						fileProcessStatusReport.setNbrOfRecsRead(new Long(
								fileRecords.size()));
						fileProcessStatusReport
								.setNbrOfSuccessfulRecsLoaded(new Long(
										stageVendorTransList.size()));
						fileProcessStatusReport.setReportEndTimeAsNow();

						// Update batch transaction status.
						batchTransactionRec = batchTransactionDao
								.updateBatchTransactionStatus(
										batchTransactionId,
										EPWFReferenceDataConstants.BATCH_STATUS_CD.Loaded
												.name(), "EPWF_APP",
										batchTransactionRec
												.getBatchDeliveryDttm(),
										batchTransactionRec
												.getReceiptDeliveryDttm());

						// The Loaded record returned by the status update is what the trigger
						// check after the try tests; only then is the input archived as
						// .LOADED.PGP.
						encryptAndDeleteFile(file, false);
					}
				}
			} else {
				// No batch row exists on this path. The alarm text takes the first failure reason
				// recorded by validateFile.
				log.info("Invalid File Structure");

				AlarmLogger
						.sendEmailandLogAlarm(
								"",
								EPWFProcessDef.BatchProcesses.JPMCNSFFileProc
										.toString(),
								"JPMC NSF FILE PROC FAILURE:- "
										+ fileProcessStatusReport
												.getFailureReasons()[0],
								"Invalid file structure - " + file.getName(),
								9006);

				encryptAndDeleteFile(file, true);
			}
		} catch (ServiceLocatorException sle) {
			// Unlike the DAO catch below, no batch cleanup is attempted here.
			log.error("Service Locator Exception", sle);

			encryptAndDeleteFile(file, true);

			AlarmLogger
					.sendEmailandLogAlarm(
							file.getName(),
							EPWFProcessDef.BatchProcesses.JPMCNSFFileProc
									.toString(),
							"Caught ServiceLocatorException: \n" + sle,
							"JPMC NSF FILE PROC FAILURE - ServiceLocatorException",
							9000);
		} catch (EPWFDAOException dae) {
			log
					.error(
							"Error occured while persisting/Updating/Retrieving records to/from database",
							dae);
			// Deletes rows only if the batch insert produced an id, so a failure before or during
			// the insert removes nothing.
			removeBatchRecords(batchTransactionRec);
			encryptAndDeleteFile(file, true);

			AlarmLogger
					.sendEmailandLogAlarm(
							file.getName(),
							EPWFProcessDef.BatchProcesses.JPMCNSFFileProc
									.toString(),
							"Caught EPWFDAOException: \n" + dae,
							"JPMC NSF FILE PROC FAILURE - EPWFDAOException",
							9001);
		} catch (Exception e) {
			// Any other exception rejects and archives the input without database cleanup.
			log.error("Caught Exception in JPMC NSF FILE Proc", e);
			encryptAndDeleteFile(file, true);

			AlarmLogger
					.sendEmailandLogAlarm(
							file.getName(),
							EPWFProcessDef.BatchProcesses.JPMCNSFFileProc
									.toString(), "Caught Exception: \n" + e,
							"JPMC NSF FILE PROC - IOException",
							5010);
		} finally {
			try {
				// Closes the PCE writer whether its writes succeeded, failed or were never
				// reached.
				if (pceBufferedFileWriter != null)
					pceBufferedFileWriter.close();
			} catch (IOException e) {
				log.error("Buffered writers are not closed properly", e);
			}
		}

		// If input file is not successfully processed, send alarm with error
		// file
		if (((fileProcessStatusReport.getSkipReasons() != null) && (fileProcessStatusReport
				.getSkipReasons().length > 0))
				|| ((fileProcessStatusReport.getFailureReasons() != null) && (fileProcessStatusReport
						.getFailureReasons().length > 0))) {
			// Any skip or failure reason collected on any path produces the .ERROR file and a mail
			// carrying its path. For example, a file failing validateFile has a failure reason and
			// so gets both.
			fileProcessStatusReport.setBadFileName(filesLoc + fileNameOnly
					+ ".ERROR");
			fileProcessStatusReport.setReportEndTimeAsNow();
			fileProcessStatusReport.generateErrorFile();

			AlarmLogger
					.sendEmail(
							file.getName(),
							EPWFProcessDef.BatchProcesses.SettlementProc
									.toString(),
							"List of errored payments on the JPMC NSF file",
							"Errored Payments on the JPMC NSF file",
							fileProcessStatusReport.getBadFileName());
		}

		// The .REPORT file is written for every file that passed isValidFile, whatever the
		// outcome.
		fileProcessStatusReport.setReportEndTimeAsNow();
		fileProcessStatusReport.generateReportFile();

		// The batch processor runs only when the batch ended Loaded and the
		// Trigger_Processor_From_FileListener property is present and parses as true; any other
		// text, such as "yes", counts as false.
		if (batchTransactionRec != null
				&& EPWFReferenceDataConstants.BATCH_STATUS_CD.Loaded.name()
						.equalsIgnoreCase(
								batchTransactionRec.getBatchStatusCd())
				&& (!MiscUtils
						.isStringNullOrEmpty(MiscUtils
								.getApplicationProperty(
										"StageVendorTransBatchProcess",
										"Trigger_Processor_From_FileListener")) && Boolean
						.valueOf(MiscUtils
								.getApplicationProperty(
										"StageVendorTransBatchProcess",
										"Trigger_Processor_From_FileListener")))) {
			// Runs inline on the listener's thread, before the end-of-file log line.
			VendorTransBatchProcesser vendorTransBatchProcessor = new VendorTransBatchProcesser();
			vendorTransBatchProcessor.processBatch(batchTransactionRec);
		}

		log.info(EPWFLogFormatter.formatFileListenerEnd(
				EPWFProcessDef.BatchProcesses.JPMCNSFFileProc.toString(),
				"JPMCNSFFileListener", file.getName()));
	}

	/**
	 * Archives the input as <prefix>.REJECTED.PGP or <prefix>.LOADED.PGP beside it, then deletes
	 * the original. If signAndEncrypt throws, the delete is skipped and the exception is only
	 * logged at info, so the plain file remains. A failed delete raises alarm 6082 instead.
	 */
	private void encryptAndDeleteFile(File file, boolean isToRejected) {
		// Uses the same text-before-the-first-dot prefix as reactToFile, so archives line up with
		// the .REPORT and .ERROR names.
		int separatorIndex = file.getName().indexOf(".");
		String fileNameOnly = separatorIndex < 0 ? file.getName() : file.getName().substring(0, separatorIndex);
		try {
			if (isToRejected)
				PGPFileProcessor.signAndEncrypt(file.getAbsolutePath(), file
						.getParent()
						+ "/"
						+ fileNameOnly
						+ ".REJECTED.PGP", epwfPgpPublicKey, true, false);
			else
				PGPFileProcessor.signAndEncrypt(file.getAbsolutePath(), file
						.getParent()
						+ "/"
						+ fileNameOnly
						+ ".LOADED.PGP", epwfPgpPublicKey, true, false);

			if (file.delete()) {
				log.info("JPMC NSF file got deleted.");
			} else {
				AlarmLogger
						.sendEmailandLogAlarm(
								null,
								EPWFProcessDef.BatchProcesses.JPMCNSFFileProc
										.toString(),
								"Failed to delete the file " + file.getName(),
								"Failed to delete the file " + file.getName(),
								6082);
			}
		} catch (Exception exception) {
			log.info("Exception occured while Encrypting file: ", exception);
		}
	}

	/**
	 * Undoes a batch whose insert succeeded and returns at once when there is no record or no
	 * generated id. Stage rows go first, then the batch row. Any error is logged and swallowed, so
	 * the caller's archive and alarm still run.
	 */
	private void removeBatchRecords(BatchTransaction batchTransactionRec) {
		if (batchTransactionRec == null
				|| batchTransactionRec.getBatchTransactionId() == null) {
			return;
		}
		try {
			StageVendorTransactionDAO stageVendorTransactionDao = (StageVendorTransactionDAO) ServiceLocator
					.getInstance()
					.getEJB("com.minozo.epwf.services.dao.StageVendorTransactionDAO");
			stageVendorTransactionDao
					.deleteStageVendorTransRecsByBatchId(batchTransactionRec
							.getBatchTransactionId());
			BatchTransactionDao batchTransactionDao = (BatchTransactionDao) ServiceLocator
					.getInstance()
					.getEJB("com.minozo.epwf.services.dao.BatchTransactionDao");
			batchTransactionDao.deleteEntity(batchTransactionRec
					.getBatchTransactionId());
		} catch (Exception e) {
			log.error("Failed to delete batch and stage records for batch id "
					+ batchTransactionRec.getBatchTransactionId(), e);
		}
	}

	/**
	 * Writes one CSV file, a quoted header row plus one quoted row per report entry, into the
	 * configured directory and then mails it. An empty list still yields a header-only file.
	 */
	private void generateNsfTransactionReport(
			List<JpmcNsfTransReport> jpmcNsfTransReportList) {
		Calendar.getInstance();
		File returnFileReportLoc = new File(MiscUtils.getApplicationProperty(
				"JpmcNsfFileLoc", "JpmcNsfTransReportLoc"));
		// mkdir creates only the last directory level. If a parent is missing, the later
		// createNewFile throws and the write-failure alarm is raised.
		if (!returnFileReportLoc.isDirectory()) {
			returnFileReportLoc.mkdir();
		}
		// The file name carries the time to the second, so two calls in the same second resolve to
		// the same path.
		SimpleDateFormat dateFormat = new SimpleDateFormat("MMddyyyyHHmmss");
		String returnFileReportCompletePath = returnFileReportLoc
				+ "/"
				+ "JPMC_NSF_TRANSACTION_REPORT_"
				+ dateFormat.format(new Date()) + ".CSV";
		File returnReportFile = new File(returnFileReportCompletePath);
		BufferedWriter bufferedWriter = null;
		FileWriter returnReportFileWriter = null;
		// If a file with that name already exists, nothing is written and no mail is sent.
		if (!returnReportFile.isFile()) {
			try {
				returnReportFile.createNewFile();
				returnReportFileWriter = new FileWriter(returnReportFile);
				bufferedWriter = new BufferedWriter(returnReportFileWriter);
				// Each field is wrapped in double quotes and separated by commas. A null getter
				// value is appended by StringBuffer as the text null.
				StringBuffer fileRec = new StringBuffer();
				fileRec.append("\"");
				fileRec.append("BILLING_APPLICATION_ACCOUNT_ID");
				fileRec.append("\",\"");
				fileRec.append("PAYMENT_AMT");
				fileRec.append("\",\"");
				fileRec.append("PAYMENT_PROCESS_DT");
				fileRec.append("\",\"");
				fileRec.append("FIRST_NAME");
				fileRec.append("\",\"");
				fileRec.append("LAST_NAME");
				fileRec.append("\",\"");
				fileRec.append("BUSINESS_NAME");
				fileRec.append("\",\"");
				fileRec.append("BANK_ROUTING_CD");
				fileRec.append("\",\"");
				fileRec.append("BANK_ACCOUNT_NUMBER");
				fileRec.append("\",\"");
				fileRec.append("PAYMENT_PROCESSOR_RESPONSE_CD");
				fileRec.append("\",\"");
				fileRec.append("PAYMENT_PROCESSOR_RESPONSE_DESC");
				fileRec.append("\",\"");
				fileRec.append("REMARKS");
				fileRec.append("\"");
				bufferedWriter.write(fileRec.toString());
				bufferedWriter.newLine();
				// Each line is flushed as it is written, so rows written before a failure stay in
				// the file.
				bufferedWriter.flush();
				for (JpmcNsfTransReport jpmcNsfTransReport : jpmcNsfTransReportList) {
					fileRec = new StringBuffer();
					fileRec.append("\"");
					fileRec.append(jpmcNsfTransReport
							.getBillingApplicationAccntId());
					fileRec.append("\",\"");
					fileRec.append(jpmcNsfTransReport.getPaymentAmount());
					fileRec.append("\",\"");
					fileRec.append(jpmcNsfTransReport.getPaymentProcessDate());
					// A null or empty full name leaves the three name columns empty. The
					// single-token branch below writes a blank space into FIRST_NAME and LAST_NAME
					// instead.
					if (!MiscUtils.isStringNullOrEmpty(jpmcNsfTransReport
							.getFullName())) {
						// The full name is split on runs of spaces into at most two parts. The
						// first token becomes FIRST_NAME and the rest LAST_NAME, e.g. "MARY ANN
						// SMITH" gives MARY and ANN SMITH. A single token goes to BUSINESS_NAME
						// instead.
						if (jpmcNsfTransReport.getFullName().trim().split("\\s+", 2).length > 1) {
							fileRec.append("\",\"");
							fileRec.append(jpmcNsfTransReport.getFullName()
									.trim().split("\\s+", 2)[0]);
							fileRec.append("\",\"");
							fileRec.append(jpmcNsfTransReport.getFullName()
									.trim().split("\\s+", 2)[1]);
							fileRec.append("\",\"");
							// BUSINESS_NAME gets a single space whenever the name was split into
							// first and last parts.
							fileRec.append(" ");
						} else {
							fileRec.append("\",\"");
							fileRec.append(" ");
							fileRec.append("\",\"");
							fileRec.append(" ");
							fileRec.append("\",\"");
							// The untrimmed full name is written here, so any leading or trailing
							// spaces are kept.
							fileRec.append(jpmcNsfTransReport.getFullName());
						}
					} else {
						fileRec.append("\",\"");
						fileRec.append("");
						fileRec.append("\",\"");
						fileRec.append("");
						fileRec.append("\",\"");
						fileRec.append("");
					}
					fileRec.append("\",\"");
					fileRec.append(jpmcNsfTransReport.getRoutingCd());
					fileRec.append("\",\"");
					fileRec.append(jpmcNsfTransReport.getBankAccountNum());
					fileRec.append("\",\"");
					fileRec.append(jpmcNsfTransReport.getPaymentProcessorResponseCd());
					fileRec.append("\",\"");
					fileRec.append(jpmcNsfTransReport.getPaymentProcessorResponseDesc());
					fileRec.append("\",\"");
					fileRec.append(jpmcNsfTransReport.getRemarks());
					fileRec.append("\"");
					bufferedWriter.write(fileRec.toString());
					bufferedWriter.newLine();
					bufferedWriter.flush();
				}
			} catch (Exception exception) {
				// After a write failure the mail below is still attempted, carrying whatever part
				// of the file was created.
				log.error("Error While creating the returnReportFile ",
						exception);
				AlarmLogger
						.sendEmailandLogAlarm(
								"",
								EPWFProcessDef.BatchProcesses.JPMCNSFFileProc
										.toString(),
								"Failed to create returnReportFile file : \n"
										+ exception,
								"JPMC returnReportFile File was not created because of IO exception",
								5015);
			} finally {
				try {
					// Closing the BufferedWriter also closes the FileWriter under it, so the
					// second close has no further effect.
					if (bufferedWriter != null) {
						bufferedWriter.close();
					}
					if (returnReportFileWriter != null) {
						returnReportFileWriter.close();
					}
				} catch (IOException ioExe) {
					log.error("Error While creating the returnReportFile ",
							ioExe);
				}
			}
			// Send the report by email
			try {
				// A mail failure is logged and alarmed with code 5015, the same code used for a
				// write failure, and it does not affect the batch outcome.
				sendReportFileAsAttachmentInMail(returnReportFile.getPath(),
						"JpmcNsfTransactionReport.Notification");
			} catch (Exception exception) {
				log.error("Failed to send the JPMC NSF transaction report", exception);
				AlarmLogger
						.sendEmailandLogAlarm(
								"",
								EPWFProcessDef.BatchProcesses.JPMCNSFFileProc
								.toString(),
								"Failed to send the JPMC NSF transaction report",
								"Failed to send the JPMC NSF transaction report",
								5015);
			}
		}
	}

	// pickup email info based on groupName
	private void sendReportFileAsAttachmentInMail(String file, String emailGrp)
			throws ServiceLocatorException, ProcessException,
			DataAccessException, RemoteException, ControlledActivityException {
		// Does not send mail itself. It launches the email notification workflow process with the
		// attachment path, the addresses and the body configured for emailGrp, and leaves delivery
		// to that process.
		log.info("(+)sendReportFileAsAttachmentInMail");
		String emailSubject = "JPMC NSF transaction report";
		ProcessManager processMgr = (ProcessManager) ServiceLocator
				.getInstance().getEJB(
						"com.minozo.mdw.services.process.ProcessManager");
		Long processId = processMgr.findProcessId(
				"EPWF Email Notification Process", 0);
		Map<String, Object> processVarMap = new HashMap<String, Object>();
		// The to, from, aip and body properties must exist: if a lookup returns null, toString
		// throws a NullPointerException, which the caller's catch reports. Only cc may be missing,
		// and it is then left out of the map.
		String toAddresses = MiscUtils.getApplicationProperty(emailGrp,
				"email.to").toString();
		String ccAddresses = MiscUtils.getApplicationProperty(emailGrp,
				"email.cc");
		String fromAddresses = MiscUtils.getApplicationProperty(emailGrp,
				"email.from").toString();
		String aipContacts = MiscUtils.getApplicationProperty(emailGrp,
				"email.aip").toString();
		String body = MiscUtils.getApplicationProperty(emailGrp, "email.body")
				.toString();
		// The HTML template and the subject are fixed for every group, and only the addresses and
		// body vary with emailGrp.
		String template = "RefundTransactionNotification.html";
		String attachments = null;
		attachments = file;
		processVarMap.put("EPWFEmailNotification_TO", toAddresses);
		if (ccAddresses != null) {
			processVarMap.put("EPWFEmailNotification_CC", ccAddresses);
		}
		processVarMap.put("EPWFEmailNotification_FROM", fromAddresses);
		processVarMap.put("EPWFEmailNotification_Template", template);
		processVarMap.put("EPWFEmailNotification_EmaiSubject", emailSubject);
		processVarMap.put("EPWFEmailNotification_AttachmentPath", attachments);
		processVarMap.put("EPWFEmailNotification_AipContacts", aipContacts);
		processVarMap.put("EPWFEmailNotification_EmailBody", body);
		// Passes the process id found above as both the process to launch and a second argument,
		// with the ScheduledReportsProcessor simple name in both label positions.
		processMgr.launchProcess(processId,
				ScheduledReportsProcessor.class.getSimpleName(),
				ScheduledReportsProcessor.class.getSimpleName(), processId,
				null, null, processVarMap);
		log.info("(-)sendReportFileAsAttachmentInMail");
	}
}
