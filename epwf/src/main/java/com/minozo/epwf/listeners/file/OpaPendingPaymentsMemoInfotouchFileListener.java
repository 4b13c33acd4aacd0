/*
 * Loads a positional payment file into the database as one batch transaction plus one payment
 * request for each non-empty line. It then writes a .REPORT file beside the input, plus an .ERROR
 * file when lines fail. reactToFile drives every step: it resets the per-file instance fields,
 * looks up both DAOs into static fields, and only then calls the static builders, which read those
 * fields. The batch is created as LoadInProgress and each line is persisted in turn. The batch is
 * then marked Loaded with the count and summed amount, or deleted if no line loaded, and the input
 * gets a LOADED or REJECTED suffix. When a property allows it, a Loaded batch goes straight to
 * RecurringPaymentBatchRecordProcessor.
 */
package com.minozo.epwf.listeners.file;

import com.minozo.epwf.batch.recurring.RecurringPaymentBatchRecordProcessor;
import com.minozo.epwf.batch.reports.FileProcessStatusReport;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.EPWFProcessDef;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.DateUtil;
import com.minozo.epwf.common.utils.FileProcessUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.BatchPaymentRequest;
import com.minozo.epwf.model.BatchTransaction;
import com.minozo.epwf.services.dao.BatchPaymentRequestDAO;
import com.minozo.epwf.services.dao.BatchTransactionDao;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.listener.file.FileListener;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OpaPendingPaymentsMemoInfotouchFileListener
		extends FileListener {

	private static final long serialVersionUID = 1L;
	private static Log log = LogFactory.getLog (OpaPendingPaymentsMemoInfotouchFileListener.class);
	
	/**
	 * Set by reactToFile through ServiceLocator before either static builder runs; the builders
	 * read these instead of taking DAOs as parameters, and being static they are shared by every
	 * instance.
	 */
	private static BatchTransactionDao batchTransactionDao = null;
	private static BatchPaymentRequestDAO batchPaymentRequestDao = null;

	/**
	 * Per-file state, overwritten at the start of each reactToFile call and also read by
	 * validateNoPaymentFile, which therefore works only after reactToFile has set it.
	 */
	FileProcessStatusReport fileProcessStatusReport = null;
	BatchTransaction batchTransaction=null;
	String filesLoc = null;
	int separatorIndex = 0;
	String fileNameOnly = null;

	public OpaPendingPaymentsMemoInfotouchFileListener () {

		super ();
	}

	/**
	 * Create a report to hold the file processing details.
	 */
	
	@Override
	public void reactToFile (File file) {

		log.info (EPWFLogFormatter.formatFileListenerStart (EPWFProcessDef.BatchProcesses.OPAPendingPaymentsMemoInfotoFileListenerProc.toString (), "OpaPendingPaymentsMemoAce", file.getName ()));

		// Start with no batch transaction for this file.
		batchTransaction = null;
		// Get the location of this file
		filesLoc = file.getParent () + "/";
		// get the unique string portion of fileNames
		separatorIndex = file.getName ().indexOf (".");
		// The text before the first dot names the .REPORT and .ERROR files written beside the
		// input, so "PMT.DAT.1" gives "PMT.REPORT". A name with no dot is used whole.
		fileNameOnly = separatorIndex < 0 ? file.getName () : file.getName ().substring (0, separatorIndex);

		// Start a new report for this file.
		fileProcessStatusReport = new FileProcessStatusReport ();
		fileProcessStatusReport.setInputFileName (file.getName ());
		fileProcessStatusReport.setReportFileName (filesLoc + fileNameOnly + ".REPORT");
		fileProcessStatusReport.setProcessName ("OPA pending payment file listener");
		fileProcessStatusReport.setReportStartTimeAsNow ();

		// A file that fails this check ends here, and this method generates no report file for it.
		if (!FileProcessUtil.isValidFile (file, EPWFProcessDef.BatchProcesses.OPAPendingPaymentsMemoInfotoFileListenerProc.toString ())) {

			log.info (EPWFLogFormatter.formatFileListenerEnd (EPWFProcessDef.BatchProcesses.OPAPendingPaymentsMemoInfotoFileListenerProc.toString (), "OpaPendingPaymentsMemoAce", file.getName ()));
			return;
		}

		try {
			// A null or empty list takes the else branch below, which emails and marks the file
			// REJECTED without any database work.
			List<String> fileRecords = FileProcessUtil.getFileRecords (file);

			if (fileRecords != null && fileRecords.size () > 0) {
				// When this yields true, validateNoPaymentFile has already renamed the file and
				// written the error file, so returning skips the .REPORT file and the processor
				// trigger.
				if (validateNoPaymentFile (fileRecords, file)) {
					return;
				}
				int batchPaymentRequestCount = 0;
				BigDecimal totalAggregateAmt = new BigDecimal(0);
				// Looked up before buildBatchTransactionRecord, which calls
				// batchTransactionDao.createEntity and would hit a null field on the first file if
				// this order were reversed.
				batchTransactionDao = (BatchTransactionDao) ServiceLocator.getInstance ()
						.getEJB ("com.minozo.epwf.services.dao.BatchTransactionDao");
				batchPaymentRequestDao = (BatchPaymentRequestDAO) ServiceLocator.getInstance ()
						.getEJB ("com.minozo.epwf.services.dao.BatchPaymentRequestDAO");
				// The batch row is persisted before any line is read so each payment request can
				// carry its batch transaction id.
				batchTransaction = buildBatchTransactionRecord (fileRecords, file.getName ());

				for (String record : fileRecords) {
					BatchPaymentRequest batchPaymentRequest = buildBatchPaymentRequestRecord (record, batchTransaction,
							fileProcessStatusReport);
					
					// Null means the line was empty or failed to build; failures add a failure
					// reason to the report, while empty lines are passed over silently.
					if(batchPaymentRequest!=null){
						batchPaymentRequestCount++;
						// Each amount already has two decimals, so lines of 123.45 and 10.00 sum
						// to 133.45; rescaling after every add keeps the total at two decimals.
						totalAggregateAmt = totalAggregateAmt.add (BigDecimal.valueOf (batchPaymentRequest.getPaymentAmt ())).setScale (2, RoundingMode.HALF_UP);
					}

				}
				
				// The returned transaction replaces the local one, so its Loaded status is what
				// the trigger at the end checks.
				if(batchPaymentRequestCount!=0){
				batchTransaction = 	batchTransactionDao.
					updateBatchTransactionStatusAndBatchRecordCntAndAggregateTrancAmt
					 (batchTransaction.getBatchTransactionId(), EPWFReferenceDataConstants.BATCH_STATUS_CD.Loaded.name (), 
							 (long) batchPaymentRequestCount,
							 totalAggregateAmt.doubleValue ());
				}
				// no payment requests were loaded, delete this batch transaction
				else
				{
					// With no loaded line the batch is deleted, and batchTransaction keeps its
					// LoadInProgress status, so the processor is not triggered.
					List<Long> batchTransIdList = new ArrayList<Long> ();
					batchTransIdList.add (batchTransaction.getBatchTransactionId ());
					batchTransactionDao.deleteBatchTransactionRecord (batchTransIdList);
				}

				// The LOADED suffix is applied even when some or all lines failed; a failed rename
				// is only logged.
				if (FileProcessUtil.appendFileSuffix (file.getAbsolutePath (), "LOADED") == false) {

					log.error ("File rename failed for file: " + file);
				}

				else {

					log.info ("File rename succeeded for file: " + file);
				}

				// Records read counts every line, empty ones included, while successes count only
				// persisted requests, so the difference is empty plus failed lines.
				fileProcessStatusReport.setNbrOfRecsRead (new Long (fileRecords.size ()));
				fileProcessStatusReport.setNbrOfSuccessfulRecsLoaded (new Long (batchPaymentRequestCount));
				fileProcessStatusReport.setReportEndTimeAsNow ();
			}

			else {

				// Reached when the file yields no lines; no DAO is looked up and nothing is
				// written to the database.
				AlarmLogger.sendEmail ("", EPWFProcessDef.BatchProcesses.OPAPendingPaymentsMemoInfotoFileListenerProc.toString (), "Invalid file structure received" + file.getName (),
                        "Invalid file structure received");

				if (FileProcessUtil.appendFileSuffix (file.getAbsolutePath (), "REJECTED") == false) {

					log.error ("File rename failed for file: " + file);
				}

				else {

					log.info ("File rename succeeded for file: " + file);
				}

			}

		}

		catch (Exception exception) {

			// Per-line build errors are caught inside buildBatchPaymentRequestRecord, so this
			// catches failures in reading, DAO lookup, batch creation, the status update or
			// delete, and renaming; the failure reason forces the error file below.
			log.error ("Caught exception in OpaPendingPaymentsMemoAceFileListener",exception);
			fileProcessStatusReport.setfailureReasons ("Caught exception in OpaPendingPaymentsMemoAceFileListener"
					+ exception);
			AlarmLogger.sendEmail ("",
					EPWFProcessDef.BatchProcesses.OPAPendingPaymentsMemoInfotoFileListenerProc.toString (),
					"Caught exception in OPAPendingPaymentsMemoInfotoFileListenerProc " + file.getName (),
					"Caught exception in OPAPendingPaymentsMemoInfotoFileListenerProc");

		}

		// on any skipped or failed record, generate the error file.

		if ( (fileProcessStatusReport.getSkipReasons () != null && fileProcessStatusReport.getSkipReasons ().length > 0)
				|| (fileProcessStatusReport.getFailureReasons () != null && fileProcessStatusReport.getFailureReasons ().length > 0)) {

			// Also runs after the exception path and after per-line failures; the error file
			// reuses the base name computed at the start.
			fileProcessStatusReport.setBadFileName (filesLoc + fileNameOnly + ".ERROR");
			fileProcessStatusReport.setReportEndTimeAsNow ();
			fileProcessStatusReport.generateErrorFile ();
			AlarmLogger.sendEmail (file.getName (), EPWFProcessDef.BatchProcesses.OPAPendingPaymentsMemoInfotoFileListenerProc.toString (), "List of errored payments on the " + file.getName (),
					"List of errored payments on the " + file.getName (),
					fileProcessStatusReport.getBadFileName ());
		}
		
		// The .REPORT file is written on every path that reaches here, including after an
		// exception, which is why the report was created before the try.
		fileProcessStatusReport.setReportEndTimeAsNow ();
		fileProcessStatusReport.generateReportFile ();
		
		// Trigger the record processor from file listeners if set to 'true' in property file
		if (Boolean.valueOf (MiscUtils.getApplicationProperty ("RecurringPaymentBatchRecordProcess", "Trigger_Processor_From_FileListener"))) {
			// batchTransaction is null when the file had no lines or an exception came before the
			// batch was created; it is still LoadInProgress when nothing loaded or an exception
			// came before the update.
			if (batchTransaction != null && EPWFReferenceDataConstants.BATCH_STATUS_CD.Loaded.name().equalsIgnoreCase (batchTransaction.getBatchStatusCd ())) {
				RecurringPaymentBatchRecordProcessor recordsProcessor = new RecurringPaymentBatchRecordProcessor ();
				recordsProcessor.processBatch (batchTransaction);
			}
		}

	}

	/**
	 * Build a batch transaction record that equates to the file being processed.
	 * 
	 * @param fileRecords
	 * @param fileName
	 * @return @throws
	 *         EPWFDAOException
	 */
	public static BatchTransaction buildBatchTransactionRecord (List<String> fileRecords, String fileName)
			throws EPWFDAOException {

		log.info ("(+) buildBatchTransactionRecord()");
		BatchTransaction batchTransactionrecord = new BatchTransaction ();
		batchTransactionrecord.setBatchTransactionTyp (EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP.BatchPaymentRequest.name ());
		// Delivery and receipt times both take the moment of creation; the aggregate amount stays
		// null until reactToFile updates it after the loop.
		batchTransactionrecord.setBatchDeliveryDttm (new Timestamp (Calendar.getInstance ().getTimeInMillis ()));
		batchTransactionrecord.setBatchFileNm (fileName);
		batchTransactionrecord.setAggregatedTransactionAmt (null);
		batchTransactionrecord.setReceiptDeliveryDttm (new Timestamp (Calendar.getInstance ().getTimeInMillis ()));
		batchTransactionrecord.setBatchTransactionSeqNo (null);
		batchTransactionrecord.setSourceApplicationCd (EPWFReferenceDataConstants.APPLICATION_CD.INFOTCH.name ());
		batchTransactionrecord.setDestinationApplicationCd (EPWFReferenceDataConstants.APPLICATION_CD.EPWF.name ());
		// LoadInProgress lets the end-of-file trigger tell a batch that reached the Loaded update
		// from one that did not.
		batchTransactionrecord.setBatchStatusCd (EPWFReferenceDataConstants.BATCH_STATUS_CD.LoadInProgress.name ());
		batchTransactionrecord.setVendorCd (EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.OPA.name ());
		AuditingFields auditFields = new AuditingFields ();
		batchTransactionrecord.setAuditFields (auditFields);
		log.info ("(-) buildBatchTransactionRecord()");
		// reactToFile reads getBatchTransactionId from the object createEntity returns, so that
		// object rather than the local one is handed back.
		batchTransactionrecord = batchTransactionDao.createEntity (batchTransactionrecord);
		return batchTransactionrecord;
	}

	/**
	 * This method takes the input fixed length data and builds the records to be persisted in the batch_payment_request table.
	 * 
	 * @param record
	 * @param batchTransaction
	 * @param fileProcessStatusReport
	 * @return BatchPaymentRequest
	 */
	public static BatchPaymentRequest buildBatchPaymentRequestRecord (String record,
			BatchTransaction batchTransaction, FileProcessStatusReport fileProcessStatusReport) {

		log.info ("(+) buildBatchPaymentRequestRecord()");
		BatchPaymentRequest batchPaymentRequest = null;

		try {
			// A null or empty line returns null without touching the report, so it is neither
			// loaded nor reported as failed.
			if (!MiscUtils.isStringNullOrEmpty (record)) {
				batchPaymentRequest = new BatchPaymentRequest ();
				// Set static values
				batchPaymentRequest.setSourceApplicationCd (EPWFReferenceDataConstants.APPLICATION_CD.INFOTCH.name ());
				batchPaymentRequest.setInputChannelCd (EPWFReferenceDataConstants.INPUT_CHANNEL_CD.INFOTCH.name ());
				batchPaymentRequest.setBillingApplicationCd (EPWFReferenceDataConstants.APPLICATION_CD.CRIS.name ());

				
				// Set values from the record
				batchPaymentRequest.setBillingApplicationAccntId (record.substring (0, 13).trim ());

				// Characters 0 to 12 gave the account id, 13 and 14 are skipped, and 15 to 25 hold
				// the amount in implied cents: "00000012345" parses to 12345, divided by 100 gives
				// 123.45. A line shorter than 26 characters or a non-numeric amount throws and is
				// caught below.
				batchPaymentRequest.setPaymentAmt (new BigDecimal (record.substring (15, 26).trim ()).divide (new BigDecimal (100)).setScale (2, RoundingMode.HALF_UP).doubleValue ());
				
				batchPaymentRequest.setConvenienceFeeAmt (0.0);
				batchPaymentRequest.setTotalTaxAmt (0.0);
				batchPaymentRequest.setPaymentScheduleCd (EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.OneTime.name ());
				batchPaymentRequest.setPaymentProcDt (DateUtil.formatDateMMddyyyy (Calendar.getInstance ()));
				batchPaymentRequest.setPaymentTypeCd (EPWFReferenceDataConstants.PAYMENT_TYPE.P.toString ());
				batchPaymentRequest.setConsentMediumCd (EPWFReferenceDataConstants.CONSENT_MEDIUM_CD.Retail.name ());
				batchPaymentRequest.setVendorCustomerTypeCd (EPWFReferenceDataConstants.VENDOR_CUSTOMER_TYPE_CD.Private.name ());
				batchPaymentRequest.setCustomerTypeCd (EPWFReferenceDataConstants.CUSTOMER_TYPE.CON.toString ());
				batchPaymentRequest.setRegionCd (EPWFReferenceDataConstants.REGION_CD.IR.name ());

				// Set the fields required for xcash when routing payment to xcash
				batchPaymentRequest.setDestApplicationCd (EPWFReferenceDataConstants.APPLICATION_CD.XCASH.name ());
				batchPaymentRequest.setWalletTypeCd (EPWFReferenceDataConstants.WALLET_TYPE.TMP.name ());
				// First and last name are a single dot for every line; the file supplies only the
				// account id and amount.
				batchPaymentRequest.setFirstNm (".");
				batchPaymentRequest.setLastNm (".");
				batchPaymentRequest.setBusinessNm (null);

				// Set the CRIS amount to the payment amount of the record
				batchPaymentRequest.setCrisTotAmt (new BigDecimal (record.substring (15, 26).trim ()).divide (new BigDecimal (100)).setScale (2, RoundingMode.HALF_UP).doubleValue ());
				batchPaymentRequest.setPaymentMethodCd (EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CASH.name ());

				batchPaymentRequest.setEnsTotAmt (0.0);

				batchPaymentRequest.setOban (null);
				batchPaymentRequest.setBankRoutingCd (null);
				batchPaymentRequest.setBankAcctNum (null);
				// Links the request to the batch row, so buildBatchTransactionRecord must have run
				// first.
				batchPaymentRequest.setBatchTransactionId (batchTransaction.getBatchTransactionId ());
				// Set Project cd
				batchPaymentRequest.setProjectCode (MiscUtils.getProjectCode (batchPaymentRequest));
				// Mark the status of each record as Pending
				batchPaymentRequest.setRecordStatusCd (EPWFReferenceDataConstants.RECORD_STATUS_CD.Pending.name ());

				batchPaymentRequest.setBankAcctTyp (null);

				AuditingFields auditFields = new AuditingFields ();
				batchPaymentRequest.setAuditFields (auditFields);
				// createEntity runs inside the try, so a database failure on one line is recorded
				// as an invalid record and the caller moves on to the next line.
				batchPaymentRequest = batchPaymentRequestDao.createEntity (batchPaymentRequest);

			}
		}

		catch (Exception exception) {

			log.error ("Caught the exception while preparing the batch payment request for the OPA pending payment record", exception);
			// Returning null keeps the caller from counting or summing this line.
			fileProcessStatusReport.setfailureReasons ("Invalid record: " + record);
			batchPaymentRequest = null;
		}

		log.info ("(-) buildBatchPaymentRequestRecord()");
		return batchPaymentRequest;
	}
	
	/**
	 * This method checks if the file has any payments. If the first record contains the configured no-payment text,
	 * the file is rejected as empty; otherwise the file is processed.
	 * @param fileRecords
	 * @param file
	 * @return boolean
	 */
	public boolean validateNoPaymentFile(List<String> fileRecords, File file){
		// Only the first line is examined, and the caller has already ensured the list is
		// non-empty; a later line holding the text is parsed as a normal record.
		if (fileRecords.get (0).contains (MiscUtils.getApplicationProperty ("OPAPendingPaymnts", "infoTouchFileNoPaymentText"))) {

			if (FileProcessUtil.appendFileSuffix (file.getAbsolutePath (), "REJECTED") == false) {

				log.error ("File rename failed for file: " + file);
			}

			else {

				log.info ("File rename succeeded for file: " + file);
			}
			// Restarts the report clock and writes only the error file; no .REPORT is produced
			// because the caller returns as soon as this yields true.
			fileProcessStatusReport.setReportStartTimeAsNow ();
			fileProcessStatusReport.setBadFileName (filesLoc + fileNameOnly + ".ERROR");
			fileProcessStatusReport.setfailureReasons ("File doesn't have valid records");
			fileProcessStatusReport.setReportEndTimeAsNow ();
			fileProcessStatusReport.generateErrorFile ();
			log.info("File doesn't have valid records");
			// True tells reactToFile to stop before any DAO lookup or database write.
			return true;
		}
		else
			return false;
	}
}
