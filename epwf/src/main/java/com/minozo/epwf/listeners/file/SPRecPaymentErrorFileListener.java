/*
 * Loads a pipe-delimited payment error file into the database and records the outcome in a report
 * file written beside it. reactToFile creates one batch transaction row marked LoadInProgress. It
 * then builds a staged vendor transaction for every line, looking up each line's original payment,
 * and inserts them all. After that it renames the file, sets the batch to Loaded and can start the
 * vendor batch processor when an application property allows it. Failures reject the file and
 * raise alarms. The report object held in the field is rebuilt for each file and is filled in
 * along the way by every path.
 */
package com.minozo.epwf.listeners.file;

import com.minozo.epwf.batch.reports.FileProcessStatusReport;
import com.minozo.epwf.batch.settlement.VendorTransBatchProcesser;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.EPWFProcessDef.BatchProcesses;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.FileProcessUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.BatchTransaction;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.StageVendorTransaction;
import com.minozo.epwf.services.dao.BatchTransactionDao;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.services.dao.StageVendorTransactionDAO;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.listener.file.FileListener;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Processes SPEEDPAY RecPaymentError files. Each file record is loaded as a
 * stage vendor transaction with response code 999 and the trans_status_cd
 * CE, the batch is marked as Loaded and, if configured, the vendor
 * transaction batch processor is triggered.
 */
public class SPRecPaymentErrorFileListener extends FileListener {

	private static final long serialVersionUID = 1L;
	private static Log log = LogFactory
			.getLog(SPRecPaymentErrorFileListener.class);

	/**
	 * Replaced at the start of every file that passes validation, so its counts and reasons
	 * describe only the current file.
	 */
	FileProcessStatusReport fileProcessStatusReport = null;

	@Override
	public void reactToFile(File file) {

		log.info(EPWFLogFormatter
				.formatFileListenerStart(
						BatchProcesses.SPRecPaymentErrorFileProc.toString(),
						"SPRecPaymentErrorFileListener", file.getName()));

		// process only valid files
		if (!FileProcessUtil.isValidFile(file,
				BatchProcesses.SPRecPaymentErrorFileProc.toString())) {

			// Invalid files leave before the report object is rebuilt, so no report is written for
			// them.
			return;
		}

		// The report name is cut at the first dot, so "ERR.2024.txt" gives "ERR" and
		// "<dir>/ERR.REPORT"; a name with no dot is used whole.
		String filesLoc = file.getParent() + "/";
		int separatorIndex = file.getName().indexOf(".");
		String fileNameOnly = separatorIndex < 0 ? file.getName() : file.getName().substring(0, separatorIndex);

		fileProcessStatusReport = new FileProcessStatusReport();
		fileProcessStatusReport.setInputFileName(file.getName());
		fileProcessStatusReport.setReportFileName(filesLoc + fileNameOnly
				+ ".REPORT");
		fileProcessStatusReport
				.setProcessName("SPEEDPAY Rec ErrorPayment File Listener");
		fileProcessStatusReport.setReportStartTimeAsNow();
		String aflname = "There was an error while processing the SP Rec Payment Error File "
				+ file.getName();

		// These lines feed the read counts and the staging loop; buildBatchTransactionRecord reads
		// the file again for its own record count.
		List<String> fileRecords = FileProcessUtil.getFileRecords(file);

		try {

			BatchTransaction batchTransaction = buildBatchTransactionRecord(file);

			// A failed lookup of any of the three DAOs throws ServiceLocatorException, which goes
			// to the catch near the end that only logs and raises alarm 9000.
			BatchTransactionDao batchTransactionDao = (BatchTransactionDao) ServiceLocator
					.getInstance()
					.getEJB(
							"com.minozo.epwf.services.dao.BatchTransactionDao");

			Long batchTransactionId = null;

			PaymentDao paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB(
					"com.minozo.epwf.services.dao.PaymentDao");

			StageVendorTransactionDAO stageVendorTransactionDao = (StageVendorTransactionDAO) ServiceLocator
					.getInstance()
					.getEJB(
							"com.minozo.epwf.services.dao.StageVendorTransactionDAO");

			// The batch insert has its own try so that its failure gets its own alarm (9001) and
			// an early return, not the generic handler below.
			try {
				batchTransactionId = batchTransactionDao.createEntity(
						batchTransaction).getBatchTransactionId();
			} catch (Exception e) {

				log
						.error(
								"Exception occured while inserting batch transaction record",
								e);

				fileProcessStatusReport
						.setfailureReasons("Exception occured while inserting batch transaction record");
				// The file is both given a REJECTED suffix and passed to renameFileRejected; each
				// step reports its own failure separately.
				if (!FileProcessUtil.appendFileSuffix(file.getAbsolutePath(),
						"REJECTED")) {
					log.error("File rename failed for file: " + file);
				} else {
					log.info("File rename succeeded for file: " + file);
				}
				try {
					FileProcessUtil.renameFileRejected(file);
				} catch (IOException exception) {
					log.error("Error occured while renaming rejected file"
							+ exception);

					// Alarm 6013 is raised only when moving the rejected file throws IOException.
					AlarmLogger
							.sendMessage(6013);
				}

				fileProcessStatusReport.setReportEndTimeAsNow();
				fileProcessStatusReport.setNbrOfSuccessfulRecsLoaded(new Long(0));
				fileProcessStatusReport.setNbrOfRecsRead(new Long(fileRecords.size()));

				AlarmLogger
						.sendEmailandLogAlarm(
								file.getName(),
								BatchProcesses.SPRecPaymentErrorFileProc
										.toString(),
								"Failed to create batch transaction record :\n"
										+ e,
								"SPRecPaymentError FAILURE: Failed processing SPRecPaymentError file",
								9001);
				// The report is written here because the return skips the common report writing at
				// the end of the method.
				fileProcessStatusReport.generateErrorAndReportFile();
				return;
			}
			
			List<StageVendorTransaction> stageVendorRecList = new ArrayList<StageVendorTransaction>();
			int count = 0;

			if (fileRecords != null) {
				for (String fileRecord : fileRecords) {
					// Every line is built before any is inserted, so a malformed line leaves the
					// loop before any row has gone through createEntity.
					StageVendorTransaction stageVendorRecord = buildStageVendorRecord(
							fileRecord,
							batchTransactionId,
							EPWFReferenceDataConstants.TRANSACTION_STATUS_CD.CE
									.toString(), paymentDao);
					stageVendorRecList.add(stageVendorRecord);
				}
				// Each list slot is replaced with the entity returned by createEntity. An
				// exception from any insert goes to the generic catch, which rejects the file.
				for (int i = 0; i < stageVendorRecList.size(); i++) {
					stageVendorRecList.set(i, stageVendorTransactionDao.createEntity(stageVendorRecList.get(i)));
					count++;
				}
			}
			
			// This count of inserted rows is later replaced by the total line count.
			fileProcessStatusReport.setNbrOfSuccessfulRecsLoaded(new Long(count));
			
			if (!FileProcessUtil.appendFileSuffix(file.getAbsolutePath(), "LOADED")) {
				log.error("File rename failed for file: " + file);
			} else {
				log.info("File rename succeeded for file: " + file);
			}

			fileProcessStatusReport.setNbrOfSuccessfulRecsLoaded(new Long(fileRecords.size()));
			fileProcessStatusReport.setNbrOfRecsRead(new Long(fileRecords.size()));
			
			// Both delivery timestamps are passed back from the record built earlier. The returned
			// record, not the local one, decides whether the processor is triggered.
			batchTransaction = batchTransactionDao.updateBatchTransactionStatus(batchTransactionId, EPWFReferenceDataConstants.BATCH_STATUS_CD.Loaded.name(), "EPWF_APP", batchTransaction.getBatchDeliveryDttm(), batchTransaction.getReceiptDeliveryDttm());
			batchTransactionDao.flush();
			
			// The processor runs only when the update returned a record whose status equals
			// Loaded, ignoring case, and the property is non-empty and parses as true.
			// Boolean.valueOf accepts only "true", in any case, so a value such as "yes" leaves it
			// off.
			if (batchTransaction != null
					&& EPWFReferenceDataConstants.BATCH_STATUS_CD.Loaded
							.name().equalsIgnoreCase(
									batchTransaction.getBatchStatusCd())
					&& !MiscUtils.isStringNullOrEmpty(MiscUtils.getApplicationProperty(
							"StageVendorTransBatchProcess",
							"Trigger_Processor_From_FileListener"))
					&& Boolean
							.valueOf(
									MiscUtils.getApplicationProperty(
											"StageVendorTransBatchProcess",
											"Trigger_Processor_From_FileListener"))) {
				VendorTransBatchProcesser vendorTransBatchProcessor = new VendorTransBatchProcesser();
				vendorTransBatchProcessor.processBatch(batchTransaction);
			}
		} catch (ServiceLocatorException se) {

			log.error("Service Locator Exception", se);
			AlarmLogger
					.sendEmailandLogAlarm(
							file.getName(),
							BatchProcesses.SPRecPaymentErrorFileProc.toString(),
							"Caught ServiceLocatorException: \n" + se,
							"SPRecPaymentErrorFileProc PROC FAILURE - ServiceLocatorException",
							9000);

		} catch (Exception e) {

			// Covers parse errors from the lines, insert failures and the status update. The file
			// is rejected, alarm 9006 is raised under a configured email subject, and the loaded
			// count is reset to zero.
			log.error("Caught Exception in SPRecPaymentErrorFileProc File Proc",
					e);
			AlarmLogger
					.sendEmail(file.getName(),
							BatchProcesses.SPRecPaymentErrorFileProc.toString(),
							"Caught Exception: \n" + e,
							"SPRecPaymentErrorFileProc PROC FAILURE - Exception");

			fileProcessStatusReport
					.setfailureReasons("Exception occured while processing SPRecPaymentErrorFileProc:"
							+ e);

			try {
				FileProcessUtil.renameFileRejected(file);
			} catch (IOException ioe) {

				// A failure to move the rejected file is only printed here, and the steps that
				// follow still run.
				ioe.printStackTrace();

			}
			String emailSubject = MiscUtils.getApplicationProperty(
					"Files.Reject.Notification", "email.subject.badfile");

			AlarmLogger
					.sendEmailandLogAlarm(
							file.getName(),
							BatchProcesses.SPRecPaymentErrorFileProc
									.toString(),
							"SPRecPaymentErrorFile Process FAILURE: Invalid file. Please refer to the .REPORT file for more details",
							emailSubject,
							9006);

			if (!FileProcessUtil.appendFileSuffix(file.getAbsolutePath(),
					"REJECTED")) {
				log.error("File rename failed for file: " + file);
			} else {
				log.info("File rename succeeded for file: " + file);
			}

			fileProcessStatusReport.setNbrOfSuccessfulRecsLoaded(new Long(0));
			fileProcessStatusReport.setNbrOfRecsRead(new Long(fileRecords.size()));

		}
		// Reached after success and after either catch, so the report gets an end time and is
		// written in all of those cases.
		fileProcessStatusReport.setReportEndTimeAsNow();
		fileProcessStatusReport.generateErrorAndReportFile();

		log.info(EPWFLogFormatter.formatFileListenerEnd(
				BatchProcesses.SPRecPaymentErrorFileProc.toString(),
				"SPRecPaymentErrorFileListener", file.getName()));

	}
	
	
	/**
	 * Builds an unsaved batch row for a SPEEDPAY-to-EPWF vendor transaction batch. Its record
	 * count comes from reading the file again, and both delivery times are set to the current
	 * moment.
	 */
	private BatchTransaction buildBatchTransactionRecord(File errorfile) {

		log.info("(+) buildBatchTransactionRecord()");
		List<String> fileRecords = FileProcessUtil.getFileRecords(errorfile);
		int recordinFile = fileRecords.size();
		
		BatchTransaction batchTransactionrecord = new BatchTransaction();
		batchTransactionrecord.setBatchFileNm(errorfile.getName());
		// This converts the int line count to a long by way of its decimal string.
		batchTransactionrecord.setBatchRecordCnt(Long.parseLong(recordinFile
				+ ""));
		batchTransactionrecord.setBatchStatusCd(EPWFReferenceDataConstants.BATCH_STATUS_CD.LoadInProgress
				.name());
		batchTransactionrecord
				.setBatchTransactionTyp(EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP.VendorTrans
						.name());
		batchTransactionrecord.setSourceApplicationCd(EPWFReferenceDataConstants.APPLICATION_CD.SPEEDPAY
				.name());
		batchTransactionrecord.setDestinationApplicationCd(EPWFReferenceDataConstants.APPLICATION_CD.EPWF
				.name());
		batchTransactionrecord.setBatchDeliveryDttm(new Timestamp(Calendar
				.getInstance().getTimeInMillis()));
		batchTransactionrecord.setReceiptDeliveryDttm(new Timestamp(Calendar
				.getInstance().getTimeInMillis()));
		batchTransactionrecord.setVendorCd(EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.SPEEDPAY.toString());

		AuditingFields auditFields = new AuditingFields();
		// A new AuditingFields object is attached with no values set here.
		batchTransactionrecord.setAuditFields(auditFields);

		log.info("(-) buildBatchTransactionRecord()");

		return batchTransactionrecord;
	}


	/**
	 * Maps one line to a staged row. The fields are separated by "|" and read by position: 0 is
	 * the billing account id, 3 is the response description and 4 is the original payment id. For
	 * example, "ACC1|X|10.00|Card declined|4567" gives account ACC1, description "Card declined"
	 * and payment 4567.
	 */
	private StageVendorTransaction buildStageVendorRecord(String record,
			Long batchTransactionId, String transactionStatusCd,
			PaymentDao paymentDao) throws EPWFDAOException, NumberFormatException {
		log.info("(+) buildStageVendorRecord()");

		StageVendorTransaction stageVendorRecord = new StageVendorTransaction();
		stageVendorRecord.setBatchTransactionId(batchTransactionId);
		// The pattern splits on a literal pipe, and split drops trailing empty fields. A line that
		// yields fewer than five fields throws ArrayIndexOutOfBoundsException, and a non-numeric
		// id throws NumberFormatException; both end in the generic catch.
		String[] tokens = record.split("\\|");
		String billingApplicationId = tokens[0];
		String billingDueDate = tokens[1];
		String amt = tokens[2];
		String planDes = tokens[3];
		Long paymentId = Long.parseLong(tokens[4]);

		stageVendorRecord.setOriginalPaymentId(paymentId);
		stageVendorRecord.setBillingApplicationAccntId(billingApplicationId);
		// A Payment maps to "D" and a Refund to "C". If the payment is not found or has another
		// type, the transaction type stays unset.
		Payment payment = paymentDao.getCompletePayment(paymentId);
		if (payment != null) {
			if (EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Payment.name().equals(
					payment.getTransactionTypCd())) {
				stageVendorRecord.setTransactionTypCd("D");
			} else if (EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Refund.name().equals(
					payment.getTransactionTypCd())) {
				stageVendorRecord.setTransactionTypCd("C");
			}
		}
		// Every staged row gets the fixed response code 999, while the description comes from the
		// file line.
		stageVendorRecord.setPaymentProcessorResponseCd("999");
		stageVendorRecord.setPaymentProcessorRespDesc(planDes);
		stageVendorRecord.setRecordStatusCd(EPWFReferenceDataConstants.RECORD_STATUS_CD.Pending
				.name());
		stageVendorRecord.setTransStatusCd(transactionStatusCd);
		AuditingFields auditFields = new AuditingFields();
		// Logs the audit values of the newly created object before it is attached.
		log.info("AuditingFields :" + auditFields.getCreatedBy() + ","
				+ auditFields.getCreationDate() + ","
				+ auditFields.getLastUpdatedBy() + ","
				+ auditFields.getlastUpdateDate());
		stageVendorRecord.setAuditFields(auditFields);
		log.info("(-) buildStageVendorRecord()");
		log.info("stageVendorRecord:" + stageVendorRecord);
		return stageVendorRecord;
	}	
}
