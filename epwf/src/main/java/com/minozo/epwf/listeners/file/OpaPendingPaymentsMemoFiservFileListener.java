/*
 * Loads a fixed-width text file of pending payments into the batch tables. It first creates one
 * batch transaction row in LoadInProgress status, then one Pending batch payment request row per
 * non-empty line, each linked to that batch. Afterwards it either marks the batch Loaded with its
 * stored count and summed amount, or deletes it when no line was stored. The input is renamed with
 * a LOADED or REJECTED suffix, and a status report is written, plus an error file and email when
 * any line failed. The static DAOs are looked up inside reactToFile and must be set before either
 * static builder runs.
 */
package com.minozo.epwf.listeners.file;

import com.minozo.epwf.batch.recurring.RecurringPaymentBatchRecordProcessor;
import com.minozo.epwf.batch.reports.FileProcessStatusReport;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.EPWFProcessDef;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.APPLICATION_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.BATCH_STATUS_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.CONSENT_MEDIUM_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.CUSTOMER_TYPE;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.INPUT_CHANNEL_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.PAYMENT_METHOD_CD;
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
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** 
 * This class parses the fiserv file and creates the records in the EPWF batch transaction and batch payment request data
 * tables
 * 
 */
public class OpaPendingPaymentsMemoFiservFileListener extends FileListener
{

	private static final long serialVersionUID = 1L;

	private static Log log = LogFactory.getLog(OpaPendingPaymentsMemoFiservFileListener.class);

	/**
	 * Both stay null until reactToFile looks them up; the static builders use them directly, so
	 * calling those builders earlier fails on a null reference.
	 */
	private static BatchTransactionDao batchTransactionDao = null;
	private static BatchPaymentRequestDAO batchPaymentRequestDao = null;

	/**
	 * Per-file state, reassigned at the start of each reactToFile call; validateNoPaymentFile
	 * reads the report, filesLoc and fileNameOnly, so it depends on reactToFile having set them
	 * first.
	 */
	FileProcessStatusReport fileProcessStatusReport = null;
	BatchTransaction batchTransaction = null;
	String filesLoc = null;
	int separatorIndex = 0;
	String fileNameOnly = null;

	@Override
	public void reactToFile(File file)
	{
		log.info(EPWFLogFormatter.formatFileListenerStart(
				EPWFProcessDef.BatchProcesses.OPAPendingPaymentsMemoFiservFileListenerProc.toString(), "OpaPendingPaymentsMemoFiserv",
				file.getName()));

		// The base name is taken up to the first dot, so "PAY.20.TXT" gives "PAY". A name with no
		// dot uses the whole name.
		batchTransaction = null;
		filesLoc = file.getParent() + "/";
		separatorIndex = file.getName().indexOf(".");
		fileNameOnly = separatorIndex < 0 ? file.getName() : file.getName().substring(0, separatorIndex);
		/** Placeholder for setting up the data for the File Process Status Report **/
		fileProcessStatusReport = new FileProcessStatusReport();
		fileProcessStatusReport.setInputFileName(file.getName());
		// For "/in/PAY.20.TXT" the report goes to "/in/PAY.REPORT", in the same folder as the
		// input.
		fileProcessStatusReport.setReportFileName(filesLoc + fileNameOnly + ".REPORT");
		fileProcessStatusReport.setProcessName("OPA pending payment file listener");
		fileProcessStatusReport.setReportStartTimeAsNow();
		/*
		 * Validate if the file is valid to be processed.
		 */
		if (!FileProcessUtil.isValidFile(file, EPWFProcessDef.BatchProcesses.OPAPendingPaymentsMemoFiservFileListenerProc.toString()))
		{
			// A file failing validation returns here before any rename, report file or database
			// row, leaving only the start and end log lines.
			log.info(EPWFLogFormatter.formatFileListenerEnd(
					EPWFProcessDef.BatchProcesses.OPAPendingPaymentsMemoFiservFileListenerProc.toString(), "OpaPendingPaymentsMemoFiserv",
					file.getName()));

			return;
		}

		try
		{
			/*
			 * Get each records from file as an element in an List.(Each element in the list is equivalent to a record).
			 * And from here on wards each round is processed as a row in the file
			 */
			List<String> fileRecords = FileProcessUtil.getFileRecords(file);

			// A null or empty record list goes to the else branch, which sends an alert and
			// renames the file REJECTED without touching the database.
			if (fileRecords != null && fileRecords.size() > 0)
			{
				// If the file has no pending payments, then return
				if (validateNoPaymentFile(fileRecords, file))
				{
					// validateNoPaymentFile has already renamed the file and written the error
					// file, so this return also skips the report file and the processor trigger
					// below.
					return;
				}
				// To check How many batch payment requests are valid to insert
				int batchPaymentRequestCount = 0;
				// Simply Add all payment amounts in each valid file record
				BigDecimal totalAggregateAmt = new BigDecimal(0);
				// The DAOs are looked up only once the file is known to hold payment lines; the
				// static builders called next need both.
				batchTransactionDao = (BatchTransactionDao) ServiceLocator.getInstance().getEJB(
						"com.minozo.epwf.services.dao.BatchTransactionDao");

				batchPaymentRequestDao = (BatchPaymentRequestDAO) ServiceLocator.getInstance().getEJB(
						"com.minozo.epwf.services.dao.BatchPaymentRequestDAO");

				// The batch row is persisted before any request row because every request stores
				// its generated batch ID.
				batchTransaction = buildBatchTransactionRecord(fileRecords, file.getName());
				StringBuffer pmtsOfInvalidPaymentMethod = new StringBuffer();
				for (String record : fileRecords)
				{
					// A null result means a blank line, or a line whose build or insert failed and
					// was recorded as a failure reason; only non-null results are counted and
					// summed.
					BatchPaymentRequest batchPaymentRequest = buildBatchPaymentRequestRecord(record, batchTransaction,
							fileProcessStatusReport, pmtsOfInvalidPaymentMethod);
					if (null != batchPaymentRequest)
					{
						batchPaymentRequestCount++;
						// Each amount arrives as a double and is converted through its decimal
						// string, then the running sum is rounded to two places, e.g. 12.34 + 5.00
						// gives 17.34.
						totalAggregateAmt = totalAggregateAmt.add(BigDecimal.valueOf(batchPaymentRequest.getPaymentAmt()))
								.setScale(2, java.math.RoundingMode.HALF_UP);

					}
				}

				// If valid records exist in the batch payment requests table, then update the batch transaction status
				// as Loaded
				if (batchPaymentRequestCount != 0)
				{
					// The returned entity replaces the held batch, so the Loaded check at the end
					// of the method sees the updated status.
					batchTransaction = batchTransactionDao.updateBatchTransactionStatusAndBatchRecordCntAndAggregateTrancAmt(
							batchTransaction.getBatchTransactionId(), BATCH_STATUS_CD.Loaded.name(), (long) batchPaymentRequestCount,
							totalAggregateAmt.doubleValue());
				}
				else
				{
					// If there are no records for the batch transactionId then delete entry from batch Transaction Table
					List<Long> batchTransIdList = new ArrayList<Long>();
					// With no stored requests the batch row is removed. The held object was never
					// updated to Loaded here, so the processor trigger at the end is skipped.
					batchTransIdList.add(batchTransaction.getBatchTransactionId());
					batchTransactionDao.deleteBatchTransactionRecord(batchTransIdList);
				}

				// The LOADED suffix is applied even when every line failed and the batch was
				// deleted.
				if (!FileProcessUtil.appendFileSuffix(file.getAbsolutePath(), "LOADED"))
				{
					log.error(("File rename failed for file: " + file));
				}
				else
				{
					log.info(("File rename succeeded for file: " + file));
				}

				// Records read counts every line, including blank ones that produced no request.
				fileProcessStatusReport.setNbrOfRecsRead(new Long(fileRecords.size()));
				fileProcessStatusReport.setNbrOfSuccessfulRecsLoaded(new Long(batchPaymentRequestCount));
				fileProcessStatusReport.setReportEndTimeAsNow();

				// The collected text holds one HTML-separated entry per line whose payment method
				// fell back to CASH; the subject names the batch ID.
				if (!pmtsOfInvalidPaymentMethod.toString().equalsIgnoreCase(""))
				{
					String emailBody = "UnExpected PaymentMethodCd recieved for the following file records<br></br>"
							+ pmtsOfInvalidPaymentMethod.toString();
					AlarmLogger.sendEmail("", EPWFProcessDef.BatchProcesses.OPAPendingPaymentsMemoFiservFileListenerProc.toString(),
							emailBody, "UnExpected PaymentMethodCds in "
									+ EPWFProcessDef.BatchProcesses.OPAPendingPaymentsMemoFiservFileListenerProc.toString()
									+ "(Batch Id:" + batchTransaction.getBatchTransactionId() + ")");
				}

			}
			else
			{
				// This alert covers a file that yielded no records at all.
				AlarmLogger.sendEmail("", EPWFProcessDef.BatchProcesses.OPAPendingPaymentsMemoFiservFileListenerProc.toString(),
						"Invalid file structure received" + file.getName(), "Invalid file structure received");

				if (!FileProcessUtil.appendFileSuffix(file.getAbsolutePath(), "REJECTED"))
				{
					log.error(("File rename failed for file: " + file));
				}
				else
				{
					log.info(("File rename succeeded for file: " + file));
				}
			}
		}
		catch (Exception exception)
		{
			// Any exception here, for example from the lookup, the batch insert or the status
			// update, aborts this file only. If it happens before the rename, the file keeps its
			// name.
			log.error("Caught exception in OpaPendingPaymentsMemoFiservFileListener", exception);

			// if this error occurs file shld be abort and continue processing other files
			fileProcessStatusReport.setfailureReasons("Caught exception in OpaPendingPaymentsMemoFiservFileListener" + exception);

			AlarmLogger.sendEmail("", EPWFProcessDef.BatchProcesses.OPAPendingPaymentsMemoFiservFileListenerProc.toString(),
					"Caught exception in OPAPendingPaymentsMemoFiservFileListenerProc " + file.getName(),
					"Caught exception in OPAPendingPaymentsMemoFiservFileListenerProc");
		}

		/**
		 * Determine the 'status' of the file
		 */
		if ((fileProcessStatusReport.getSkipReasons() != null && fileProcessStatusReport.getSkipReasons().length > 0)
				|| (fileProcessStatusReport.getFailureReasons() != null && fileProcessStatusReport.getFailureReasons().length > 0))
		{
			// An error file is produced when per-line failures from buildBatchPaymentRequestRecord
			// or the exception above left any skip or failure reason.
			fileProcessStatusReport.setBadFileName(filesLoc + fileNameOnly + ".ERROR");
			fileProcessStatusReport.setReportEndTimeAsNow();
			fileProcessStatusReport.generateErrorFile();
			AlarmLogger.sendEmail(file.getName(), EPWFProcessDef.BatchProcesses.OPAPendingPaymentsMemoFiservFileListenerProc.toString(),
					"List of errored payments on the " + file.getName(), "List of errored payments on the " + file.getName(),
					fileProcessStatusReport.getBadFileName());
		}

		/**
		 * Apply the ending time to the record.
		 */
		fileProcessStatusReport.setReportEndTimeAsNow();
		// The report file is written on every path that reaches here, including the empty-file
		// rejection and the exception path.
		fileProcessStatusReport.generateReportFile();

		/**
		 * If the parameter to trigger the processor from the file listener, is ON trigger the
		 * RecurringPaymentBatchRecordProcessor
		 */
		if (Boolean
				.valueOf(
						MiscUtils.getApplicationProperty("RecurringPaymentBatchRecordProcess",
								"Trigger_Processor_From_FileListener"))
				&& batchTransaction != null
				&& BATCH_STATUS_CD.Loaded.name().equalsIgnoreCase(batchTransaction.getBatchStatusCd()))
		{
			// The processor runs only when the property parses as true (case-insensitive) and a
			// batch exists whose status reads Loaded. If the exception struck before the batch was
			// created, batchTransaction is still null and nothing runs.
			RecurringPaymentBatchRecordProcessor recordsProcessor = new RecurringPaymentBatchRecordProcessor();

			recordsProcessor.processBatch(batchTransaction);
		}
	}

	/**
	 * Build BatchTransaction Record
	 * 
	 */
	public static BatchTransaction buildBatchTransactionRecord(List<String> fileRecords, String fileName) throws EPWFDAOException
	{
		// Builds the header row for one file and persists it through the static batch DAO,
		// returning the persisted entity whose ID the request rows reference; the aggregate amount
		// stays null until reactToFile updates it.
		log.info("(+) buildBatchTransactionRecord()");

		BatchTransaction batchTransactionrecord = new BatchTransaction();
		batchTransactionrecord.setBatchTransactionTyp(BATCH_TRANSACTION_TYP.BatchPaymentRequest.name());
		// Delivery and receipt timestamps are both the moment of loading, not values read from the
		// file.
		batchTransactionrecord.setBatchDeliveryDttm(new Timestamp(Calendar.getInstance().getTimeInMillis()));

		batchTransactionrecord.setBatchFileNm(fileName);
		/** Since there are no Aggregate Amount of the transactions, we set it as NULL. */
		batchTransactionrecord.setAggregatedTransactionAmt(null);
		batchTransactionrecord.setReceiptDeliveryDttm(new Timestamp(Calendar.getInstance().getTimeInMillis()));
		batchTransactionrecord.setBatchTransactionSeqNo(null);
		batchTransactionrecord.setSourceApplicationCd(APPLICATION_CD.FISERV.name());
		batchTransactionrecord.setDestinationApplicationCd(APPLICATION_CD.EPWF.name());
		/**
		 * Set the batch transaction as in 'progress;' the status will be updated in the end as 'loaded'.
		 */
		batchTransactionrecord.setBatchStatusCd(BATCH_STATUS_CD.LoadInProgress.name());
		batchTransactionrecord.setVendorCd(PAYMENT_VENDOR_CD.OPA.name());
		batchTransactionrecord.setAuditFields(new AuditingFields());

		log.info("(-) buildBatchTransactionRecord()");
		batchTransactionrecord = batchTransactionDao.createEntity(batchTransactionrecord);
		return batchTransactionrecord;
	}

	/**
	 * Build Batch Payment Request Record
	 */
	public static BatchPaymentRequest buildBatchPaymentRequestRecord(String record, BatchTransaction batchTransaction,
			FileProcessStatusReport fileProcessStatusReport, StringBuffer pmtsOfInvalidPaymentMethod)
	{
		// Reads a fixed-width line: account ID in characters 0 to 12, skipped characters 13 and
		// 14, amount in cents in 15 to 26, and payment method from 27 to the end. A line shorter
		// than 27 characters or with a non-numeric amount throws, is caught below and returns
		// null.
		log.info("(+) buildBatchPaymentRequestRecord()");

		BatchPaymentRequest batchPaymentRequest = null;
		String paymentMethod = null;
		boolean isRecordHasInvalidPmtMthd = false;

		try
		{
			if (!MiscUtils.isStringNullOrEmpty(record))
			{
				batchPaymentRequest = new BatchPaymentRequest();
				batchPaymentRequest.setSourceApplicationCd(APPLICATION_CD.FISERV.name());
				batchPaymentRequest.setInputChannelCd(INPUT_CHANNEL_CD.FISERV.name());
				batchPaymentRequest.setBillingApplicationCd(APPLICATION_CD.CRIS.name());
				batchPaymentRequest.setBillingApplicationAccntId(record.substring(0, 13).trim());
				// The amount field is in cents, so "000000001234" trims and divides by 100 to give
				// 12.34.
				batchPaymentRequest.setPaymentAmt(new BigDecimal(record.substring(15, 27).trim()).divide(new BigDecimal(100))
						.setScale(2, java.math.RoundingMode.HALF_UP).doubleValue());
				batchPaymentRequest.setConvenienceFeeAmt(0.00);
				batchPaymentRequest.setTotalTaxAmt(0.00);
				batchPaymentRequest.setPaymentScheduleCd(PAYMENT_SCHEDULE_CD.OneTime.name());
				// The processing date is the day of loading, formatted MMddyyyy, not a date from
				// the file.
				batchPaymentRequest.setPaymentProcDt(DateUtil.formatDateMMddyyyy(Calendar.getInstance()));
				batchPaymentRequest.setPaymentTypeCd(PAYMENT_TYPE.P.toString());
				batchPaymentRequest.setConsentMediumCd(CONSENT_MEDIUM_CD.Retail.name());
				batchPaymentRequest.setVendorCustomerTypeCd(VENDOR_CUSTOMER_TYPE_CD.Private.name());
				batchPaymentRequest.setCustomerTypeCd(CUSTOMER_TYPE.CON.toString());
				batchPaymentRequest.setRegionCd(REGION_CD.IR.name());
				batchPaymentRequest.setDestApplicationCd(APPLICATION_CD.XCASH.name());
				batchPaymentRequest.setWalletTypeCd(WALLET_TYPE.TMP.name());

				// Below First Name and Last Name will be populated with "." by Default.
				batchPaymentRequest.setFirstNm(".");
				batchPaymentRequest.setLastNm(".");
				batchPaymentRequest.setBusinessNm(null);

				// The CRIS total is parsed from the same amount field, so it always equals the
				// payment amount.
				batchPaymentRequest.setCrisTotAmt(new BigDecimal(record.substring(15, 27).trim()).divide(new BigDecimal(100))
						.setScale(2, java.math.RoundingMode.HALF_UP).doubleValue());

				/*
				 * Depending upon the value of the payment mode populate the payment method cd.
				 */
				paymentMethod = record.substring(27).trim();
				// CASH must match exactly, while CHECK ignores case: "cash" falls to the default
				// branch and is flagged, "check" maps to CHK. A line of exactly 27 characters
				// gives an empty method, which is also flagged.
				if (PAYMENT_METHOD_CD.CASH.name().equals(paymentMethod))
				{
					batchPaymentRequest.setPaymentMethodCd(PAYMENT_METHOD_CD.CASH.name());
				}
				else if ("CHECK".equalsIgnoreCase(paymentMethod))
				{
					batchPaymentRequest.setPaymentMethodCd(PAYMENT_METHOD_CD.CHK.name());
				}
				else
				{
					// The Payment Request will be persisted by considering the Payment Method cd as CASH by default and
					// sent a notification email.
					batchPaymentRequest.setPaymentMethodCd(PAYMENT_METHOD_CD.CASH.name());
					isRecordHasInvalidPmtMthd = true;
				}

				batchPaymentRequest.setEnsTotAmt(0.00);
				batchPaymentRequest.setOban(null);
				batchPaymentRequest.setBankRoutingCd(null);
				batchPaymentRequest.setBankAcctNum(null);
				batchPaymentRequest.setBatchTransactionId(batchTransaction.getBatchTransactionId());
				// The project code is derived from the request's fields, so this call has to
				// follow the setters above.
				batchPaymentRequest.setProjectCode(MiscUtils.getProjectCode(batchPaymentRequest));
				batchPaymentRequest.setRecordStatusCd(RECORD_STATUS_CD.Pending.name());
				batchPaymentRequest.setBankAcctTyp(null);
				batchPaymentRequest.setAuditFields(new AuditingFields());
				// The row is inserted before the flagged entry is written, because that entry
				// needs the generated request ID.
				batchPaymentRequest = batchPaymentRequestDao.createEntity(batchPaymentRequest);

				if (isRecordHasInvalidPmtMthd)
				{
					pmtsOfInvalidPaymentMethod.append("BatchPmtReqId: ").append(batchPaymentRequest.getBatchPaymentRequestId())
							.append(" ").append("PaymentMethodCd: ").append(paymentMethod).append("<br></br>");
				}

			}
		}
		catch (Exception exception)
		{
			log.error("Caught the exception while preparing the batch payment request for the OPA pending payment record",
					exception);
			// Every failed line adds its raw text as a failure reason, which later makes
			// reactToFile write the error file; returning null keeps the line out of the count and
			// total.
			fileProcessStatusReport.setfailureReasons("Invalid record: " + record);

			batchPaymentRequest = null;
		}
		log.info("(-) buildBatchPaymentRequestRecord()");
		return batchPaymentRequest;
	}

	/**
	 * Checks only the first line for the configured no-payment text and, on a match, rejects the
	 * file and writes the error file itself, returning true so the caller stops. The caller
	 * guarantees the list is non-empty before calling.
	 */
	public boolean validateNoPaymentFile(List<String> fileRecords, File file)
	{
		String noPaymentText = MiscUtils.getApplicationProperty("OPAPendingPaymnts", "fiservFileNoPaymentText");

		/*
		 * A first line containing the configured no-payment text means there are no pending payments
		 */
		if (fileRecords.get(0).contains(noPaymentText))
		{
			if (!FileProcessUtil.appendFileSuffix(file.getAbsolutePath(), "REJECTED"))
			{
				log.error(("File rename failed for file: " + file));
			}
			else
			{
				log.info(("File rename succeeded for file: " + file));
			}
			// The start time is reset and the error file is written here, because the caller
			// returns at once and never reaches its own report generation.
			fileProcessStatusReport.setReportStartTimeAsNow();
			fileProcessStatusReport.setBadFileName(filesLoc + fileNameOnly + ".ERROR");
			fileProcessStatusReport.setfailureReasons("File doesn't have valid records");
			fileProcessStatusReport.setReportEndTimeAsNow();
			fileProcessStatusReport.generateErrorFile();
			log.info("File doesn't have valid records");
			return true;
		}
		else
		{
			return false;
		}
	}
}
