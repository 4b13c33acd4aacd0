/*
 * Loads a fixed-width OPA pending payments file from ACE as one batch transaction with one payment
 * request per record. reactToFile first validates the file and rejects it if its first record
 * holds the configured no-payment text. Otherwise it persists a LoadInProgress batch and builds a
 * request for each record, then either marks the batch Loaded with the count and total or deletes
 * it when nothing loaded. It renames the file with a LOADED or REJECTED suffix, writes a report
 * file, and writes and emails an error file when skip or failure reasons exist. When a property
 * enables it, a Loaded batch goes straight to the recurring payment record processor.
 */
package com.minozo.epwf.listeners.file;

import com.minozo.epwf.batch.recurring.RecurringPaymentBatchRecordProcessor;
import com.minozo.epwf.batch.reports.FileProcessStatusReport;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.EPWFProcessDef.BatchProcesses;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.APPLICATION_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.BATCH_STATUS_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.CONSENT_MEDIUM_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.CUSTOMER_TYPE;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.INPUT_CHANNEL_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.PAYMENT_TYPE;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.PAYMENT_VENDOR_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.RECORD_STATUS_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.REGION_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.VENDOR_CUSTOMER_TYPE_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.WALLET_TYPE;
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
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * File listener responsible for processing OPA Pending Payments.
 * 
 */

public class OpaPendingPaymentsMemoAceFileListener extends FileListener {

	private static final long serialVersionUID = 1L;

	private static Log log = LogFactory.getLog(OpaPendingPaymentsMemoAceFileListener.class);

	/**
	 * Shared by every instance and looked up in reactToFile, so the static builders below need
	 * that lookup to have run before they are called.
	 */
	private static BatchTransactionDao batchTransactionDao = null;

	private static BatchPaymentRequestDAO batchPaymentRequestDao = null;

	/**
	 * Report for the file being handled, replaced at the start of each reactToFile call and also
	 * written to by validateNoPaymentFile and the record builder.
	 */
	FileProcessStatusReport fileProcessStatusReport = null;

	/**
	 * This holds the batch of the current file once it gets past the no-payment check. The trigger
	 * step at the end of reactToFile reads it.
	 */
	BatchTransaction batchTransaction = null;

	/**
	 * Directory with a trailing slash and the name up to the first dot, set in reactToFile and
	 * reused by validateNoPaymentFile to build the .ERROR path.
	 */
	String filesLoc = null;
	int separatorIndex = 0;
	String fileNameOnly = null;

	/**
	 * 
	 * Mdw listener implementation
	 * 
	 */

	public void reactToFile(File file) {

		log.info(EPWFLogFormatter.formatFileListenerStart(BatchProcesses.OPAPendingPaymentsMemoAceFileListenerProc.toString(),
				"OpaPendingPaymentsMemoAce", file.getName()));

		filesLoc = file.getParent() + "/";
		separatorIndex = file.getName().indexOf(".");
		// The part before the first dot names the .REPORT and .ERROR files, so "PMT.A.TXT" gives
		// "PMT". A name with no dot is used whole.
		fileNameOnly = separatorIndex < 0 ? file.getName() : file.getName().substring(0, separatorIndex);

		// A fresh report and a null batch per call keep the trigger step at the end from acting on
		// the previous file's batch.
		this.fileProcessStatusReport = new FileProcessStatusReport();
		batchTransaction = null;
		this.fileProcessStatusReport.setInputFileName(file.getName());
		this.fileProcessStatusReport.setReportFileName(filesLoc + fileNameOnly + ".REPORT");
		this.fileProcessStatusReport.setProcessName("OPA pending payment file listener");
		fileProcessStatusReport.setReportStartTimeAsNow();

		// An invalid file returns here before any report, rename or email, so nothing else about
		// it is recorded.
		if (!FileProcessUtil.isValidFile(file, BatchProcesses.OPAPendingPaymentsMemoAceFileListenerProc.toString())) {
			log.info(EPWFLogFormatter.formatFileListenerEnd(BatchProcesses.OPAPendingPaymentsMemoAceFileListenerProc.toString(),
					"OpaPendingPaymentsMemoAce", file.getName()));
			return;
		}

		try {

			// The list is raw and each element is cast to String, both in the loop and when passed
			// to the helpers.
			List fileRecords = FileProcessUtil.getFileRecords(file);
			// A null or empty record list goes to the else branch, which emails an alarm and
			// renames the file REJECTED without creating a batch.
			if (fileRecords != null && fileRecords.size() > 0) {

				// Checked before the DAO lookups and batch creation, so a no-payment file leaves
				// no batch row. The early return also skips the report file and the trigger step,
				// because validateNoPaymentFile writes its own error file.
				if (validateNoPaymentFile((List<String>) fileRecords, file)) {
					return;
				}

				int batchPaymentRequestCount = 0;
				BigDecimal totalAggregateAmt = new BigDecimal(0);

				// These lookups fill the static fields that buildBatchTransactionRecord and
				// buildBatchPaymentRequestRecord read, so they must come first.
				batchTransactionDao = (BatchTransactionDao) ServiceLocator.getInstance().getEJB(
						"com.minozo.epwf.services.dao.BatchTransactionDao");

				batchPaymentRequestDao = (BatchPaymentRequestDAO) ServiceLocator.getInstance().getEJB(
						"com.minozo.epwf.services.dao.BatchPaymentRequestDAO");

				// The batch is persisted before any record so each payment request can carry its
				// generated batch id.
				batchTransaction = buildBatchTransactionRecord((List<String>) fileRecords, file.getName());

				StringBuffer pmtsOfInvalidPaymentMethod = new StringBuffer();

				Iterator fileRecordsItr = fileRecords.iterator();
				while (fileRecordsItr.hasNext()) {

					String record = (String) fileRecordsItr.next();
					BatchPaymentRequest batchPaymentRequest = buildBatchPaymentRequestRecord(record, batchTransaction,
							this.fileProcessStatusReport, pmtsOfInvalidPaymentMethod);

					// Null means the record was blank or failed to build, so it adds nothing to
					// the count or the total.
					if (batchPaymentRequest != null) {
						batchPaymentRequestCount = batchPaymentRequestCount + 1;

						// Each amount goes through double to BigDecimal and the sum is rounded to
						// two places, e.g. 12.34 plus 5.00 gives 17.34.
						totalAggregateAmt = totalAggregateAmt.add(
								BigDecimal.valueOf(batchPaymentRequest.getPaymentAmt().doubleValue())).setScale(2, RoundingMode.HALF_UP);
					}
				} // while

				if (batchPaymentRequestCount != 0) {

					// The returned entity replaces batchTransaction, and the trigger step reads
					// its status to decide whether to process the batch.
					batchTransaction = batchTransactionDao.updateBatchTransactionStatusAndBatchRecordCntAndAggregateTrancAmt(
							batchTransaction.getBatchTransactionId(), BATCH_STATUS_CD.Loaded.name(), (long) batchPaymentRequestCount,
							totalAggregateAmt.doubleValue());
				} else {
					// With no loaded requests the batch row is deleted; batchTransaction in memory
					// is not refreshed here.
					List<Long> batchTransIdList = new ArrayList<Long>();
					batchTransIdList.add(batchTransaction.getBatchTransactionId());
					batchTransactionDao.deleteBatchTransactionRecord(batchTransIdList);
				}

				/*
				 * Updating the file extension with LOADED, so that this file
				 * will not be picked up repeatedly by the listener.
				 */

				if (!FileProcessUtil.appendFileSuffix(file.getAbsolutePath(), "LOADED")) {
					log.error("File rename failed for file: " + file);
				} else {
					log.info("File rename succeeded for file: " + file);
				}

				// Records read counts every line, blank ones included, while loaded counts only
				// persisted requests.
				fileProcessStatusReport.setNbrOfRecsRead(new Long(fileRecords.size()));
				fileProcessStatusReport.setNbrOfSuccessfulRecsLoaded((long) batchPaymentRequestCount);

				fileProcessStatusReport.setReportEndTimeAsNow();

				// Non-empty only when at least one request had its method code defaulted to CASH;
				// the email lists those request ids.
				if (!pmtsOfInvalidPaymentMethod.toString().equalsIgnoreCase("")) {

					String emailBody = "Unexpected PaymentMethodCd recieved for the following file records<br></br>"
							+ pmtsOfInvalidPaymentMethod.toString();

					AlarmLogger.sendEmail("", BatchProcesses.OPAPendingPaymentsMemoAceFileListenerProc.toString(), emailBody,
							"Unexpected PaymentMethodCds recieved in " + BatchProcesses.OPAPendingPaymentsMemoAceFileListenerProc.toString()
									+ "(Batch Id:" + batchTransaction.getBatchTransactionId() + ")");

				}

			} else { // The reason for this else is to handle the file which
				// doesn't have any records
				AlarmLogger.sendEmail("", BatchProcesses.OPAPendingPaymentsMemoAceFileListenerProc.toString(),
						"Invalid file structure received" + file.getName(), "Invalid file structure received");

				if (!FileProcessUtil.appendFileSuffix(file.getAbsolutePath(), "REJECTED")) {
					log.error("File rename failed for file: " + file);
				} else {
					log.info("File rename succeeded for file: " + file);
				}

			}
		} catch (Exception e) {

			// Any exception in the try, including DAO lookups, ends up here; the failure reason it
			// records makes the error-file block below run.
			log.error("Caught exception in OpaPendingPaymentsMemoAceFileListener", e);

			fileProcessStatusReport
					.setfailureReasons(new StringBuilder("Caught exception in OpaPendingPaymentsMemoAceFileListener").append(e).toString());

			AlarmLogger.sendEmail("", BatchProcesses.OPAPendingPaymentsMemoAceFileListenerProc.toString(),
					"Caught exception in OpaPendingPaymentsMemoAceFileListener " + file.getName(),
					"Caught exception in OpaPendingPaymentsMemoAceFileListener");
		}
		// Runs on every path past the validity check except the no-payment return, and picks up
		// the invalid-record reasons added by the record builder.
		if ((fileProcessStatusReport.getSkipReasons() != null && fileProcessStatusReport.getSkipReasons().length > 0)
				|| (fileProcessStatusReport.getFailureReasons() != null && fileProcessStatusReport.getFailureReasons().length > 0)) {
			fileProcessStatusReport.setBadFileName(filesLoc + fileNameOnly + ".ERROR");
			fileProcessStatusReport.setReportEndTimeAsNow();
			fileProcessStatusReport.generateErrorFile();

			AlarmLogger.sendEmail(file.getName(), BatchProcesses.OPAPendingPaymentsMemoAceFileListenerProc.toString(), "List of errored payments on the " + file.getName(),
					"List of errored payments on the " + file.getName(), fileProcessStatusReport.getBadFileName());

		}
		// The report file is written even for the empty-file and exception paths.
		fileProcessStatusReport.setReportEndTimeAsNow();
		fileProcessStatusReport.generateReportFile();

		// Boolean.valueOf yields true only for the text "true" in any case; anything else, null
		// included, leaves the trigger off.
		if (Boolean.valueOf(MiscUtils.getApplicationProperty(
				"RecurringPaymentBatchRecordProcess", "Trigger_Processor_From_FileListener"))) {

			// Only a batch whose status came back as Loaded from the update is handed on.
			if (batchTransaction != null && BATCH_STATUS_CD.Loaded.name().equalsIgnoreCase(batchTransaction.getBatchStatusCd())) {
				RecurringPaymentBatchRecordProcessor recordsProcessor = new RecurringPaymentBatchRecordProcessor();
				recordsProcessor.processBatch(batchTransaction);

			}
		}


	} // reactToFile

	/**
	 * <p>
	 * method to create, persist and return batchTransaction entity object.
	 * </p>
	 * 
	 * @param fileRecords
	 *            List of strings
	 * @throws EPWFDAOException
	 */
	public static BatchTransaction buildBatchTransactionRecord(List<String> fileRecords, String fileName) throws EPWFDAOException {

		// Ignores fileRecords. It sets both delivery timestamps to now, marks the source ACE, the
		// destination EPWF and the vendor OPA, and leaves the amount and sequence number null
		// until the update in reactToFile. The DAO's returned entity is what supplies the batch
		// id.
		log.info("(+) buildBatchTransactionRecord()");
		BatchTransaction batchTransactionrecord = new BatchTransaction();

		batchTransactionrecord.setBatchTransactionTyp(BATCH_TRANSACTION_TYP.BatchPaymentRequest.name());
		batchTransactionrecord.setBatchDeliveryDttm(new Timestamp(Calendar.getInstance().getTimeInMillis()));
		batchTransactionrecord.setBatchFileNm(fileName);
		batchTransactionrecord.setAggregatedTransactionAmt(null);
		batchTransactionrecord.setReceiptDeliveryDttm(new Timestamp(Calendar.getInstance().getTimeInMillis()));
		batchTransactionrecord.setBatchTransactionSeqNo(null);
		batchTransactionrecord.setSourceApplicationCd(APPLICATION_CD.ACE.name());
		batchTransactionrecord.setDestinationApplicationCd(APPLICATION_CD.EPWF.name());
		batchTransactionrecord.setBatchStatusCd(EPWFReferenceDataConstants.BATCH_STATUS_CD.LoadInProgress.name());
		batchTransactionrecord.setVendorCd(PAYMENT_VENDOR_CD.OPA.name());

		batchTransactionrecord.setAuditFields(new AuditingFields());
		log.info("(-) buildBatchTransactionRecord()");
		return batchTransactionrecord = batchTransactionDao.createEntity(batchTransactionrecord);

	}

	/**
	 * <p>
	 * method to create and persist batchPaymentRequest entity object.
	 * </p>
	 * 
	 * @param record
	 *            String
	 * @param batchTransaction
	 *            the batch transaction the record belongs to
	 */

	public static BatchPaymentRequest buildBatchPaymentRequestRecord(String record, BatchTransaction batchTransaction,
			FileProcessStatusReport fileProcessStatusReport, StringBuffer pmtsOfInvalidPaymentMethod) {

		// Reads fixed-width columns: 0 to 13 account id, 15 to 27 amount in cents, 27 to 36
		// method, 36 to 51 first name, 51 onward last name. A record under 27 characters fails at
		// the amount, and one under 36 fails at the method; both land in the catch and return
		// null.
		log.info("(+) buildBatchPaymentRequestRecord()");

		BatchPaymentRequest batchPaymentRequest = null;

		String paymentMethod = null;
		boolean isRecordHaveInvalidPmtMthd = false;

		try {

			// A null or empty record returns null with no failure reason, so it is neither counted
			// nor reported.
			if (!MiscUtils.isStringNullOrEmpty(record)) {

				batchPaymentRequest = new BatchPaymentRequest();

				// populate all the fields and create, persist and return
				// BatchPaymentRequest entity object.

				batchPaymentRequest.setSourceApplicationCd(APPLICATION_CD.ACE.name());
				batchPaymentRequest.setInputChannelCd(INPUT_CHANNEL_CD.ACE.name());
				batchPaymentRequest.setBillingApplicationCd(APPLICATION_CD.CRIS.name());
				batchPaymentRequest.setBillingApplicationAccntId(record.substring(0, 13).trim());

				// Cents become dollars: "000000012345" gives 12345 / 100 = 123.45. Text that is
				// not a number throws and the record is reported as invalid.
				batchPaymentRequest.setPaymentAmt(new BigDecimal(record.substring(15, 27).trim()).divide(new BigDecimal(100))
						.setScale(2, RoundingMode.HALF_UP).doubleValue());
				batchPaymentRequest.setConvenienceFeeAmt(0.00);
				batchPaymentRequest.setTotalTaxAmt(0.0);
				batchPaymentRequest.setPaymentScheduleCd(PAYMENT_SCHEDULE_CD.OneTime.name());
				batchPaymentRequest.setPaymentProcDt(DateUtil.formatDateMMddyyyy(Calendar.getInstance()));
				batchPaymentRequest.setPaymentTypeCd(PAYMENT_TYPE.P.toString());
				batchPaymentRequest.setConsentMediumCd(CONSENT_MEDIUM_CD.Retail.name());
				batchPaymentRequest.setVendorCustomerTypeCd(VENDOR_CUSTOMER_TYPE_CD.Private.name());
				batchPaymentRequest.setCustomerTypeCd(CUSTOMER_TYPE.CON.toString());
				batchPaymentRequest.setRegionCd(REGION_CD.IR.name());
				batchPaymentRequest.setDestApplicationCd(APPLICATION_CD.XCASH.name());
				batchPaymentRequest.setWalletTypeCd(WALLET_TYPE.TMP.name());

				// For a record of length 45 the first name is characters 36 to 44. For a record of
				// length 60 whose 36 to 51 span is blank, the second branch takes everything from
				// 36 on, so a last name at 51 also becomes the first name. With nothing there the
				// name is ".".
				if (record.length() >= 51 && !MiscUtils.isStringNullOrEmpty(record.substring(36, 51).trim())) {
					batchPaymentRequest.setFirstNm(record.substring(36, 51).trim());
				} else if (record.length() > 36 && !MiscUtils.isStringNullOrEmpty(record.substring(36, record.length()).trim())) {
					batchPaymentRequest.setFirstNm(record.substring(36, record.length()).trim());
				} else {
					batchPaymentRequest.setFirstNm(".");
				}

				// Anything past column 51 is the last name; otherwise "." is stored.
				if (record.length() >= 51 && !MiscUtils.isStringNullOrEmpty(record.substring(51).trim())) {
					batchPaymentRequest.setLastNm(record.substring(51).trim());
				} else {
					batchPaymentRequest.setLastNm(".");
				}

				batchPaymentRequest.setBusinessNm(null);
				// The CRIS total repeats the payment amount parsed from the same columns.
				batchPaymentRequest.setCrisTotAmt(new BigDecimal(record.substring(15, 27).trim()).divide(new BigDecimal(100))
						.setScale(2, RoundingMode.HALF_UP).doubleValue());

				paymentMethod = record.substring(27, 36).trim();

				log.info("MethodCd from File: " + paymentMethod);
				// CASH matches in any case, and only the word CHECK maps to CHK. Any other value,
				// blank included, is stored as CASH and flagged for the alarm email.
				if (EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CASH.name().equalsIgnoreCase(paymentMethod)) {
					batchPaymentRequest.setPaymentMethodCd(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CASH.name());
				} else if ("CHECK".equalsIgnoreCase(paymentMethod)) {
					batchPaymentRequest.setPaymentMethodCd(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CHK.name());
				} else {
					batchPaymentRequest.setPaymentMethodCd(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CASH.name());
					
					isRecordHaveInvalidPmtMthd = true;
				}
				batchPaymentRequest.setEnsTotAmt(0.0);

				batchPaymentRequest.setOban(null);
				batchPaymentRequest.setBankRoutingCd(null);
				batchPaymentRequest.setBankAcctNum(null);
				batchPaymentRequest.setBatchTransactionId(batchTransaction.getBatchTransactionId());
				// Derived from the request as populated so far, so it must follow the fields
				// above.
				batchPaymentRequest.setProjectCode(MiscUtils.getProjectCode(batchPaymentRequest));
				batchPaymentRequest.setRecordStatusCd(RECORD_STATUS_CD.Pending.name());

				batchPaymentRequest.setBankAcctTyp(null);

				batchPaymentRequest.setAuditFields(new AuditingFields());

				// Persisting first gives the request id that the invalid-method message quotes.
				batchPaymentRequest = batchPaymentRequestDao.createEntity(batchPaymentRequest);
				
				if(isRecordHaveInvalidPmtMthd){
					pmtsOfInvalidPaymentMethod.append("BatchPmtReqId: ").append(batchPaymentRequest.getBatchPaymentRequestId())
					.append(" ").append("PaymentMethodCd: ").append(paymentMethod).append("<br></br>");
				}

			}

		} catch (Exception e) {
			log.error("Caught the exception while preparing the batch payment request for the OPA pending payment record",
					e);
			// The whole record text goes to the report, which makes reactToFile write and email
			// the error file.
			fileProcessStatusReport.setfailureReasons(new StringBuilder("Invalid record: ").append(record).toString());
			batchPaymentRequest = null;
		}

		log.info("(-) buildBatchPaymentRequestRecord()");
		return batchPaymentRequest;
	}

	/**
	 * Only the first record is checked for the configured text. On a match it renames the file
	 * REJECTED, writes the error file and returns true. It depends on fileProcessStatusReport,
	 * filesLoc and fileNameOnly having been set by reactToFile.
	 */
	public boolean validateNoPaymentFile(List<String> fileRecords, File file) {

		if (fileRecords.get(0).contains(
				MiscUtils.getApplicationProperty("OPAPendingPaymnts", "aceFileNoPaymentText"))) {

			if (!FileProcessUtil.appendFileSuffix(file.getAbsolutePath(), "REJECTED")) {
				log.error("File rename failed for file: " + file);
			} else {
				log.info("File rename succeeded for file: " + file);
			}

			// Overwrites the start time set in reactToFile, so the error file covers only this
			// rejection step.
			this.fileProcessStatusReport.setReportStartTimeAsNow();
			this.fileProcessStatusReport.setBadFileName(filesLoc + fileNameOnly + ".ERROR");
			this.fileProcessStatusReport.setfailureReasons("File doesn't have valid records");
			this.fileProcessStatusReport.setReportEndTimeAsNow();
			this.fileProcessStatusReport.generateErrorFile();

			log.info("File doesn't have valid records");
			return true;
		}

		return false;
	}

}
