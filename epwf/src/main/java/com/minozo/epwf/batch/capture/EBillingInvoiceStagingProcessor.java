/*
 * Loads a tilde-delimited e-billing invoice file, turns each line into an InvoiceAmountStaging
 * entity and persists it through a DAO found via the ServiceLocator, recording counts and
 * rejection reasons in a FileProcessStatusReport. buildBatchTransactionRecord builds the batch
 * header for the file with status LoadInProgress, and validateDetailRecordsAndPersist takes the
 * identifier of a persisted batch transaction so that every staged row points at it. The account
 * region (OOR or IR) decides where the invoice number comes from and which source application code
 * is stamped on both the header and the rows. copyFiles copies a file byte for byte into a target
 * directory and returns the copy, or null on failure. All methods are static and share only the
 * logger.
 */
package com.minozo.epwf.batch.capture;

import com.minozo.epwf.batch.reports.FileProcessStatusReport;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFProcessDef;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.FileProcessUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.BatchTransaction;
import com.minozo.epwf.model.InvoiceAmountStaging;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.InvoiceAmountStagingDao;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * EBillingInvoiceStagingProcessor takes care of the following activities: 1.
 * Loading the file records 2. Validating the elements of the records 3.
 * Building BatchTransaction records 4. InvoiceAmountStaging records persisting
 * 5. File copy operation from source to a target location.
 * 
 */
public class EBillingInvoiceStagingProcessor {

	/**
	 * Single class-wide logger used by every static method for entry, exit and rejection messages.
	 */
	private static Log log = LogFactory
			.getLog(EBillingInvoiceStagingProcessor.class);

	/**
	 * The validateDetailRecordsAndPersist method validate the ebillingInvoice
	 * detail records and persist them into the database using EJB.
	 * 
	 * @param ebillingInvoiceFile
	 *            the ebilling invoice file
	 * @param fileProcessStatusReport
	 *            the FileProcessStatusReport variable
	 * @param batchTransactionId
	 *            persisted BatchTransaction object identifier
	 * @param accountRegion
	 *            Account region
	 * @return boolean is valid record set or not in the invoice staging file
	 * @throws EPWFDAOException
	 * @throws ServiceLocatorException
	 */
	public static boolean validateDetailRecordsAndPersist(
			File ebillingInvoiceFile,
			FileProcessStatusReport fileProcessStatusReport,
			Long batchTransactionId, String accountRegion)
			throws EPWFDAOException, ServiceLocatorException {
		log.info("(+) validateDetailRecordsAndPersist() for file name :"
				+ ebillingInvoiceFile.getName());

		List<String> ebillingInvoiceRecordList = null;
		boolean isValidRecord = false;
		InvoiceAmountStaging invoiceStaging = null;
		String record = null;
		long nbrOfRecsPersisted = 0;
		InvoiceAmountStagingDao invoiceStagingDao = null;
		String invoiceNumber = null;
		// Identifies the file in the alarm e-mail sent when the DAO cannot be obtained.
		String uid = "File Name:" + ebillingInvoiceFile.getName();
		String processName = EPWFProcessDef.BatchProcesses.EBillingInvoiceProc.toString();

		// The file is read once, and the size of this list is the "records read" figure used both
		// in the report and in the final all-persisted check.
		ebillingInvoiceRecordList = FileProcessUtil
				.getFileRecords(ebillingInvoiceFile);
		fileProcessStatusReport.setNbrOfRecsRead((new Long(
				ebillingInvoiceRecordList.size())));

		// An empty file skips the DAO lookup and the loop; the counts then stay at zero, and since
		// 0 equals 0 the method returns true.
		if ((ebillingInvoiceRecordList != null)
				&& (!(ebillingInvoiceRecordList.isEmpty()))) {
			try {
				// The DAO is looked up once per file, before any record is handled; if the lookup
				// fails, an alarm with code 6120 is sent and false is returned with no record
				// processed.
				invoiceStagingDao = (InvoiceAmountStagingDao) ServiceLocator
						.getInstance()
						.getEJB("com.minozo.epwf.services.dao.InvoiceAmountStagingDao");
			} catch (Exception ex) {
				log.error("Exception occured while connecting DB ", ex);

				AlarmLogger
						.sendEmailandLogAlarm(
								uid,
								processName,
								"Exception occured while connecting database ",
								"Invoice Staging Processor failed",
								6120);

				log.info("(-) validateDetailRecordsAndPersist() for file name :"
						+ ebillingInvoiceFile.getName());

				return false;
			}

			// Records are handled one by one, and a rejected or failing record does not stop the
			// rest of the file from being staged.
			for (int recIndex = 0; recIndex < ebillingInvoiceRecordList.size(); recIndex++) {
				try {
					record = ebillingInvoiceRecordList.get(recIndex);

					// A null result means the builder rejected the line and has already added the
					// reason to the report.
					invoiceStaging = validateRecordAndBuildInvoiceStagingRecord(
							record, fileProcessStatusReport, recIndex,
							accountRegion, batchTransactionId);

					if (invoiceStaging != null) {
						// A record counts as persisted only when the entity returned by
						// createEntity carries a non-null invoice number.
						invoiceNumber = invoiceStagingDao.createEntity(
								invoiceStaging).getInvoiceNumber();
						if (invoiceNumber != null)
							nbrOfRecsPersisted++;

					} else {
						log.info("The information detail record is not valid ");
					}
				} catch (Exception ex) {
					// When a record throws, the counts so far are written to the report, so it
					// reflects partial progress if processing stops later; the loop then goes on
					// to the next record.
					fileProcessStatusReport
							.setNbrOfSuccessfulRecsLoaded(new Long(
									nbrOfRecsPersisted));
					fileProcessStatusReport.setNbrOfRecsRead(new Long(
							ebillingInvoiceRecordList.size()));
					fileProcessStatusReport
							.setNbrOfRecsPersisted(nbrOfRecsPersisted);
					log.error(
							"Exception occured while validating/persisting record ["
									+ record + "]", ex);

					fileProcessStatusReport
							.setfailureReasons("["
									+ record
									+ "] Exception occured while staging this record.");
					log.info("(-) validateDetailRecordsAndPersist() for file name :"
							+ ebillingInvoiceFile.getName());
				}

			}
		}

		// Successful and persisted counts are both set from the same counter, and are written
		// again here so they hold even when no exception occurred.
		fileProcessStatusReport.setNbrOfSuccessfulRecsLoaded(new Long(
				nbrOfRecsPersisted));
		fileProcessStatusReport.setNbrOfRecsRead(new Long(
				ebillingInvoiceRecordList.size()));
		fileProcessStatusReport.setNbrOfRecsPersisted(nbrOfRecsPersisted);

		// True only if every line read was persisted; for example, 10 lines with one rejected give
		// 9 persisted and false, even though the other nine rows are saved.
		if (ebillingInvoiceRecordList.size() == nbrOfRecsPersisted) {
			isValidRecord = true;
		}

		log.info("Are all the records valid and persisted :" + isValidRecord);
		log.info("(-) validateDetailRecordsAndPersist() for file name :"
				+ ebillingInvoiceFile.getName());

		return isValidRecord;
	}

	/**
	 * The validateRecordAndBuildInvoiceStagingRecord method validate the
	 * InvoiceAmountStaging record and returns the matched record summary
	 * objects.
	 * 
	 * @param record
	 *            the String variable
	 * @param fileProcessStatusReport
	 *            the FileProcessStatusReport variable
	 * @param recIndex
	 *            the recIndex variable
	 * @param accountRegion
	 *            Account region
	 * @param batchTransactionId
	 *            persisted BatchTransaction object identifier
	 * @return InvoiceAmountStaging the InvoiceAmountStaging object
	 */
	private static InvoiceAmountStaging validateRecordAndBuildInvoiceStagingRecord(
			String record, FileProcessStatusReport fileProcessStatusReport,
			int recIndex, String accountRegion, Long batchTransactionId) {

		// The entity is filled field by field as each check passes, and the first failing check
		// returns null, so a rejected line records exactly one reason.
		InvoiceAmountStaging invoiceStaging = new InvoiceAmountStaging();

		try {
			// Fields by position: 0 BAN, 1 invoice number (OOR only), 2 invoice date, 3 bill cycle
			// end date, 4 amount due, 5 current charges, 6 balance forward, 7 sales tax, 8 total
			// payment, 9 total adjustment. String.split drops trailing empty strings, so short
			// lines give fewer tokens.
			String[] tokens = record.split("\\~");

			int sizeOfTokens = tokens.length;
			// Each positional read is guarded by the token count, so a missing field becomes null
			// instead of throwing ArrayIndexOutOfBoundsException.
			String ban = sizeOfTokens > 0 ? tokens[0] : null;
			if (!isValidElement("Billing Account Number",
					ban, record, fileProcessStatusReport)) {
				fileProcessStatusReport.setfailureReasons("[" + record
						+ "] Invalid null/empty Ban");
				return null;
			}
			
			// The BAN may be at most 20 characters after trimming, and it is stored trimmed.
			if(ban.trim().length()>20)
			{
				log.info("Maximum length exceeded for ban "+record);
				fileProcessStatusReport
				.setfailureReasons("["
						+ record
						+ "] Maximum length exceeded for ban");
				return null;
			}
			invoiceStaging.setBan(ban.trim());
			
			String invoiceDate = 2 < sizeOfTokens ? tokens[2] : null;

			if (MiscUtils.isStringNullOrEmpty(invoiceDate)) {
				log.info("Invalid null/empty Invoice Date " + record);
				fileProcessStatusReport
						.setfailureReasons("["
								+ record
								+ "] Invalid null/empty Invoice Date");
				return null;
			}

			try {
				// Dates must match yyyyMMdd; SimpleDateFormat is lenient by default, so
				// out-of-range day or month values roll over rather than raising ParseException,
				// and only unparseable text is rejected.
				Date invoiceDateValue = new SimpleDateFormat("yyyyMMdd").parse(invoiceDate.trim());
				invoiceStaging.setInvoiceDate(invoiceDateValue);
			} catch (ParseException e) {
				fileProcessStatusReport.setfailureReasons("[" + record
						+ "] The invoiceDate is invalid");
				log.error("Date format parsing exception " + record, e);
				return null;
			}
			
			String billCycleEndDate = 3 < sizeOfTokens ? tokens[3] : null;

			if (MiscUtils.isStringNullOrEmpty(billCycleEndDate)) {
				log.info("Invalid null/empty bill Cycle End Date " + record);
				fileProcessStatusReport
						.setfailureReasons("["
								+ record
								+ "] Invalid null/empty bill Cycle End Date ");
				return null;
			}

			try {
				Date billCycleEndDateValue = new SimpleDateFormat("yyyyMMdd").parse(billCycleEndDate.trim());
				invoiceStaging.setBillCycleEndDate(billCycleEndDateValue);
			} catch (ParseException e) {
				fileProcessStatusReport.setfailureReasons("[" + record
						+ "] The billCycleEndDate is invalid");
				log.error("Date format parsing exception: " + record, e);
				return null;
			}

			// For OOR the invoice number is taken from field 1, must be non-empty, and may be at
			// most 25 characters after trimming.
			if (accountRegion.equalsIgnoreCase(EPWFReferenceDataConstants.REGION_CD.OOR.name())) {
				String invoiceNumber = 1 < sizeOfTokens ? tokens[1] : null;

				if (!isValidElement("Invoice Number",
						invoiceNumber, record, fileProcessStatusReport)) {
					fileProcessStatusReport
							.setfailureReasons("["
									+ record
									+ "] Invalid null/empty invoiceNumber");
					return null;
				}
				if(invoiceNumber.trim().length()>25)
				{
					log.info("Maximum length exceeded for invoiceNumber "+record);
					fileProcessStatusReport
					.setfailureReasons("["
							+ record
							+ " ] Maximum length exceeded for invoiceNumber");
					return null;
				}

				invoiceStaging.setInvoiceNumber(invoiceNumber.trim());
			} else if (accountRegion.equalsIgnoreCase(EPWFReferenceDataConstants.REGION_CD.IR.name())) {
				// For IR field 1 is ignored and the invoice number is the untrimmed BAN text
				// followed by the untrimmed bill cycle end text; a 12-character BAN plus 8 date
				// characters gives 20 and passes, while a 20-character BAN gives 28 and is
				// rejected. Other regions leave the invoice number unset.
				String invoiceNumber = ban + billCycleEndDate;
				
				if(invoiceNumber.trim().length()>25)
				{
					log.info("Maximum length exceeded for invoiceNumber "+record);
					fileProcessStatusReport
					.setfailureReasons("["
							+ record
							+ " ] Maximum length exceeded for invoiceNumber");
					return null;
				}
				
				invoiceStaging.setInvoiceNumber(invoiceNumber.trim());
			}
			
			String amtDueOnInvoice = 4 < sizeOfTokens ? tokens[4] : null;
			
			if(amtDueOnInvoice!=null)
			{
				// The length limit applies to the part before the decimal point, so
				// "1234567890123456.00" has 16 integer characters and is rejected, while
				// "123456789012345.99" passes. A leading minus sign counts toward the 15.
				if (amtDueOnInvoice.contains("."))
			      {
			        if (amtDueOnInvoice.trim().substring(0, amtDueOnInvoice.trim().indexOf(".")).length() > 15)
			        {
			          log.info("Maximum length exceeded for amtDueOnInvoice " + record);
			          fileProcessStatusReport.setfailureReasons("[" + record + "] Maximum length exceeded for amtDueOnInvoice");
			          return null;
			        }
			      }
				else 
				{
					// Without a decimal point, the whole trimmed value is limited to 15
					// characters.
					if (amtDueOnInvoice.trim().length() > 15)
				     {
				          log.info("Maximum length exceeded for amtDueOnInvoice " + record);
				          fileProcessStatusReport.setfailureReasons("[" + record + "] Maximum length exceeded for amtDueOnInvoice");
				          return null;
				      }
				}
			}

			try {
				// A missing or blank amount leaves the field unset instead of zero; a value that
				// Double.parseDouble cannot read rejects the whole record.
				if ((amtDueOnInvoice != null)
						&& (amtDueOnInvoice.trim().length() != 0)) {
					double amtDueOnInvoiceValue = Double
							.parseDouble(amtDueOnInvoice.trim());
					invoiceStaging.setTotalAmtDue(amtDueOnInvoiceValue);
				}
			} catch (Exception e) {
				log.error("AmtDueOnInvoice is invalid " + record, e);
				fileProcessStatusReport.setfailureReasons("["
						+ record + "] AmtDueOnInvoice is invalid");
				return null;
			}

			// Current charges follow the same 15-character integer-part limit and parse rule as
			// the amount due.
			String currentCharges = 5 < sizeOfTokens ? tokens[5] : null;
			
			if(currentCharges!=null)
			{
				if (currentCharges.contains("."))
			      {
			        if (currentCharges.trim().substring(0, currentCharges.trim().indexOf(".")).length() > 15)
			        {
			          log.info("Maximum length exceeded for currentCharges " + record);
			          fileProcessStatusReport.setfailureReasons("[" + record + "] Maximum length exceeded for currentCharges");
			          return null;
			        }
			      }
				else 
				{
					if (currentCharges.trim().length() > 15)
				     {
				          log.info("Maximum length exceeded for currentCharges " + record);
				          fileProcessStatusReport.setfailureReasons("[" + record + "] Maximum length exceeded for currentCharges");
				          return null;
				      }
				}
			}
			
			try {
				if ((currentCharges != null)
						&& (currentCharges.trim().length() != 0)) {
					double currentChargesValue = Double
							.parseDouble(currentCharges.trim());
					invoiceStaging.setCurrentDueAmt(currentChargesValue);
				}
			} catch (Exception e) {
				log.error("CurrentCharges is invalid " + record, e);
				fileProcessStatusReport.setfailureReasons("["
						+ record + "] CurrentCharges is invalid");
				return null;
			}

			// Balance forward uses the same length and parse rules as the amount fields above.
			String balanceForwardAmt = 6 < sizeOfTokens ? tokens[6] : null;
			
			if(balanceForwardAmt!=null)
			{
				if (balanceForwardAmt.contains("."))
			      {
			        if (balanceForwardAmt.trim().substring(0, balanceForwardAmt.trim().indexOf(".")).length() > 15)
			        {
			          log.info("Maximum length exceeded for balanceForwardAmt " + record);
			          fileProcessStatusReport.setfailureReasons("[" + record + "] Maximum length exceeded for balanceForwardAmt");
			          return null;
			        }
			      }
				else 
				{
					if (balanceForwardAmt.trim().length() > 15)
				     {
				          log.info("Maximum length exceeded for balanceForwardAmt " + record);
				          fileProcessStatusReport.setfailureReasons("[" + record + "] Maximum length exceeded for balanceForwardAmt");
				          return null;
				      }
				}
			}
			
			try {
				if ((balanceForwardAmt != null)
						&& (balanceForwardAmt.trim().length() != 0)) {
					double balanceForwardAmtValue = Double
							.parseDouble(balanceForwardAmt.trim());
					invoiceStaging.setForwardAmtDue(balanceForwardAmtValue);
				}
			} catch (Exception e) {
				log.error("BalanceForwardAmt is invalid " + record, e);
				fileProcessStatusReport.setfailureReasons("["
						+ record + "] BalanceForwardAmt is invalid");
				return null;
			}

			// Sales tax uses the same length and parse rules as the other amount fields.
			String salesTax = 7 < sizeOfTokens ? tokens[7] : null;
			
			if(salesTax!=null)
			{
				if (salesTax.contains("."))
			      {
			        if (salesTax.trim().substring(0, salesTax.trim().indexOf(".")).length() > 15)
			        {
			          log.info("Maximum length exceeded for salesTax " + record);
			          fileProcessStatusReport.setfailureReasons("[" + record + "] Maximum length exceeded for salesTax ");
			          return null;
			        }
			      }
				else 
				{
					if (salesTax.trim().length() > 15)
				     {
				          log.info("Maximum length exceeded for salesTax " + record);
				          fileProcessStatusReport.setfailureReasons("[" + record + "] Maximum length exceeded for salesTax ");
				          return null;
				      }
				}
			}
			
			try {
				if ((salesTax != null) && (salesTax.trim().length() != 0)) {
					double salesTaxValue = Double.parseDouble(salesTax.trim());
					invoiceStaging.setSalesTax(salesTaxValue);
				}
			} catch (Exception e) {
				log.error("SalesTax is invalid " + record, e);
				fileProcessStatusReport.setfailureReasons("["
						+ record + "] SalesTax is invalid");
				return null;
			}

			// Total payment and total adjustment have no length check; they are only parsed when
			// present and not blank.
			String totalPayment = 8 < sizeOfTokens ? tokens[8] : null;

			try {
				if ((totalPayment != null)
						&& (totalPayment.trim().length() != 0)) {
					double totalPaymentValue = Double.parseDouble(totalPayment
							.trim());
					invoiceStaging.setTotalPaymentAmt(totalPaymentValue);
				}
			} catch (Exception e) {
				log.error("TotalPayments is invalid " + record, e);
				fileProcessStatusReport.setfailureReasons("["
						+ record + "] TotalPayments is invalid");
				return null;
			}

			String totalAdjustment = 9 < sizeOfTokens ? tokens[9] : null;

			try {
				if ((totalAdjustment != null)
						&& (totalAdjustment.trim().length() != 0)) {
					double totalAdjustmentValue = Double
							.parseDouble(totalAdjustment.trim());
					invoiceStaging.setTotalAdjustedAmt(totalAdjustmentValue);
				}
			} catch (Exception e) {
				log.error(" TotalAdjustment is invalid " + record, e);
				fileProcessStatusReport.setfailureReasons("["
						+ record + "] TotalAdjustment is invalid");
				return null;
			}
			
			// The source application code is LATIS for OOR and CRIS for IR, compared without
			// regard to case; any other region leaves it unset.
			if (accountRegion.equalsIgnoreCase(EPWFReferenceDataConstants.REGION_CD.OOR.name()))
			{
				invoiceStaging.setSourceApplicationCd(EPWFReferenceDataConstants.Billing_App_Cd.LATIS.name());
			}
			else if(accountRegion.equalsIgnoreCase(EPWFReferenceDataConstants.REGION_CD.IR.name()))
			{
				invoiceStaging.setSourceApplicationCd(EPWFReferenceDataConstants.Billing_App_Cd.CRIS.name());
			}
		
			// Links the staged row to the batch transaction whose identifier the caller passed in.
			invoiceStaging.setBatchTransactionId(batchTransactionId);

			// Each row gets its own new AuditingFields instance.
			AuditingFields auditingFields = new AuditingFields();
			invoiceStaging.setAuditFields(auditingFields);

			return invoiceStaging;

		} catch (Exception e) {
			log.error(
					"Exception occured while validating information detail record ["
							+ record + "]", e);
			fileProcessStatusReport
					.setfailureReasons(record
							+ " Exception occured while validating detail record ");
			return null;
		}

	}

	/**
	 * Only checks for null or empty through MiscUtils and logs the rejection; the caller adds the
	 * failure reason to the report itself.
	 */
	private static boolean isValidElement(String elementName, String element,
			String record, FileProcessStatusReport fileProcessStatusReport) {
		if (MiscUtils.isStringNullOrEmpty(element)) {
			log.info("The " + elementName + " is invalid " + element
					+ " for the record [" + record + "]");
			return false;
		}
		return true;
	}

	/**
	 * The copyFiles method takes source file path and copy that file into the
	 * destination mentioned.
	 * 
	 * @param sourceFile
	 *            source file name
	 * @param targetLocation
	 *            destination to move the file
	 * @return File destination file object
	 */

	public static File copyFiles(String sourceFile, String targetLocation)

	{
		// The short name after the last "/" is used only in log messages, while the target file
		// name comes from File.getName.
		String[] token = sourceFile.split("\\/");
		String name = token[token.length - 1];

		log.info("Started copying " + name);
		InputStream in = null;
		OutputStream out = null;
		File file = null;
		File copiedFile = null;
		try {
			file = new File(sourceFile);
			in = new FileInputStream(file);
			// The target path is the directory joined with "/" and the source file name; an
			// existing file of that name is truncated and overwritten.
			out = new FileOutputStream(targetLocation + "/" + file.getName());
			// Copies in 1024-byte chunks until read returns -1 at end of file.
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		} catch (IOException e) {
			// On an IOException the method returns null, and the finally block still closes both
			// streams; a partly written target file may be left behind.
			log.error("Exception occured while coping the file ::"
					+ file.getName(), e);
			return null;
		} finally {
			// Each stream is closed in its own try, so a failure closing the input still lets the
			// output be closed.
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
				log.error(
						"Exception occured while closing input stream object",
						e);
			}
			try {
				if (out != null)
					out.close();
			} catch (IOException e) {
				log.error(
						"Exception occured while closing output stream object",
						e);
			}

		}
		// After a completed copy, success is judged by whether the target file exists.
		copiedFile = new File(targetLocation + "/" + file.getName());
		// A null result here means the target could not be found, and the caller gets the same
		// null as on a copy error.
		if (!copiedFile.exists()) {
			return null;
		}
		log.info("End of copying " + name);
		return copiedFile;
	}
	
	/**
	 * The buildBatchTransactionRecord method Build the batch transaction
	 * records by the ebillingInvoice file.
	 * 
	 * @param ebillingInvoiceFile
	 *            ebillingInvoiceFile name
	 * @param accountRegion
	 * Account Region
	 * @return BatchTransaction a batch transaction ojbect
	 */
	public static BatchTransaction buildBatchTransactionRecord(
			File ebillingInvoiceFile, String accountRegion) {
		log.info("(+) buildBatchTransactionRecord()");

		// Builds the header only and does not persist it; its record count is what later lets it
		// be compared with the counts reported by validateDetailRecordsAndPersist.
		BatchTransaction batchTransactionrecord = new BatchTransaction();
		
		batchTransactionrecord.setBatchFileNm(ebillingInvoiceFile.getName());

		// The file is read again to count its lines, so the count matches the records read later
		// only if the file does not change in between.
		long nbrOfRecords = FileProcessUtil.getFileRecords(
				ebillingInvoiceFile).size();
		batchTransactionrecord.setBatchRecordCnt(new Long(nbrOfRecords));
		// The header starts in LoadInProgress.
		batchTransactionrecord.setBatchStatusCd(EPWFReferenceDataConstants.BATCH_STATUS_CD.LoadInProgress
				.name());

		batchTransactionrecord
				.setBatchTransactionTyp(EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP.EbillingInvoice
						.name());
		
		// Uses the same region-to-application mapping as the staged rows, so the header and its
		// rows carry the same source code; any other region leaves it unset.
		if (accountRegion.equalsIgnoreCase(EPWFReferenceDataConstants.REGION_CD.OOR.name()))
		{
			batchTransactionrecord.setSourceApplicationCd(EPWFReferenceDataConstants.Billing_App_Cd.LATIS.name());
		}
		else if(accountRegion.equalsIgnoreCase(EPWFReferenceDataConstants.REGION_CD.IR.name()))
		{
			batchTransactionrecord.setSourceApplicationCd(EPWFReferenceDataConstants.Billing_App_Cd.CRIS.name());
		}
		


		// The receipt time is the system clock at the moment the header is built, not the time the
		// file was written.
		Timestamp ts = new Timestamp(Calendar.getInstance().getTimeInMillis());
		batchTransactionrecord.setReceiptDeliveryDttm(ts);

		AuditingFields auditFields = new AuditingFields();
		batchTransactionrecord.setAuditFields(auditFields);

		log.info("(-) buildBatchTransactionRecord()");
		return batchTransactionrecord;
	}
}
