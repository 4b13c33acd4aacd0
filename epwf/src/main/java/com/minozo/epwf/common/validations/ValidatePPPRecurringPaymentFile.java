/*
 * Checks a pipe-delimited recurring payment file, given as its list of lines, and loads its detail
 * lines as batch payment requests. validateFileStructure requires a header line starting with H,
 * at least one detail line and a trailer line starting with T, and checks the trailer's counts and
 * amount total against the detail lines. validateRecsAndPersist does not repeat those checks: it
 * takes the first and last lines to be header and trailer and walks the lines between them. For
 * each detail line it validates the fields, looks up a project code, builds a BatchPaymentRequest
 * and stores it through a DAO, stopping at the first bad line. Every failure reason goes onto the
 * FileProcessStatusReport the caller passes in, and the project code passes from validation to
 * building through the static projectCd field.
 */
package com.minozo.epwf.common.validations;

import com.minozo.epwf.batch.reports.FileProcessStatusReport;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.FileProcessUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.BatchPaymentRequest;
import com.minozo.epwf.model.ProjectCodeDef;
import com.minozo.epwf.services.cache.ProjectCodeDefCache;
import com.minozo.epwf.services.dao.BatchPaymentRequestDAO;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.EnrollmentRequestDao;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;

import java.io.File;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * All working methods are static; the only state they share is projectCd, so concurrent calls can
 * overwrite each other's project code between validation and building.
 */
public class ValidatePPPRecurringPaymentFile {

	private static Log logger = LogFactory
			.getLog(ValidatePPPRecurringPaymentFile.class);

	/**
	 * Written by isValidInformationDetailRecord and read by buildBatchPaymentRequestRecord for the
	 * same record, so validation must run immediately before building for each line.
	 */
	private static String projectCd ="";

	StringBuffer processDate = null;

	/**
	 * This method validates the file structure and header and trailer records
	 * present in the file
	 * 
	 * @param fileRecords
	 * @param fileProcessStatusReport
	 * @return boolean
	 */
	public static boolean validateFileStructure(List<String> fileRecords,
		FileProcessStatusReport fileProcessStatusReport, String errorFileName) {
		logger.info("(+) ValidateFile()");
		// checking whether the file is empty or not
		if (fileRecords == null || fileRecords.isEmpty()) {
			logger.info("Empty file recieved from PPP");
			fileProcessStatusReport
					.setfailureReasons("Empty file recieved from PPP.File does not have necessary records");
			return false;
		} 
		// A file needs at least three lines: header, one detail line and trailer. For example, two
		// lines, a header and a trailer, is rejected here with no error file written.
		int fileRecordSize = fileRecords.size();
		// checking whether the header record presence and also checking
		// whether
		// the file consists of the necessary detailed records from 2nd line
		if (fileRecordSize < 3) {
			logger.info("File does not have necessary records");
			fileProcessStatusReport
					.setfailureReasons("File does not have detailed records");
			return false;
		} 
		// The header is checked before the trailer, and a bad header returns at once, so trailer
		// problems are not reported for that file; each of the two checks writes the error file
		// itself when it fails.
		String headerRecord = fileRecords.get(0);
		// validating file's header record
		if (!isValidHeaderRecord(headerRecord, fileProcessStatusReport,
				errorFileName)) {
			return false;
		} 
		// checking whether the trailer record presence and/or invalid
		// aggregate amount
		if (!isValidTrailerRecord(fileRecords, fileProcessStatusReport,
				errorFileName)) {
			return false;
		} 
		logger.info("(-)ValidateFile()");
		return true;
	} 

	/**
	 * This method validates whether information detail records contain
	 * necessary data and also persist the BatchPaymentRequest entity
	 * 
	 * @param fileRecords
	 * @param batchPaymentRequestFile
	 * @param fileProcessStatusReport
	 * @param batchTransactionId
	 * @return boolean
	 */
	public static boolean validateRecsAndPersist(List<String> fileRecords,
			File batchPaymentRequestFile,
			FileProcessStatusReport fileProcessStatusReport, Long batchTransactionId) {
		logger.info("(+) validateRecAndPersist()");
		// initalizations
		boolean isValidRecord = true;
		String recordTyp = null;
		String record = null;
		String[] tokens = null;
		int sizeOfTokens = 0;
		long nbrOfRecsPersisted = 0;
		long nbrOfErredRecords = 0;
		BatchPaymentRequest batchPaymentRequest = null;
		BatchPaymentRequestDAO batchPaymentRequestDao = null;
		Long batchPaymentRequestId = null;

		// An empty or null list returns false without writing any reason or count to the report.
		if (fileRecords == null || fileRecords.isEmpty()) {
			isValidRecord = false;
		} else {
			// creating an DAO object to persist the BatchPaymentRequest
			try {
				batchPaymentRequestDao = (BatchPaymentRequestDAO) ServiceLocator
						.getInstance()
						.getEJB("com.minozo.epwf.services.dao.BatchPaymentRequestDAO");
			} catch (ServiceLocatorException ex) {
				nbrOfErredRecords++;
				logger
						.error("Service Locator Exception occured while creating BatchPaymentRequest for record ["
								+ record + "]", ex);
				fileProcessStatusReport
						.setfailureReasons("Service Locator Exception occured while creating BatchPaymentRequest for record ["
								+ record + "]");
				return false;
			} // catch
			for (int recIndex = 1; recIndex < fileRecords.size() - 1; recIndex++) {
				recordTyp = null;
				record = fileRecords.get(recIndex);
				try {
					// String.split drops trailing empty strings, so a line ending in empty fields
					// yields fewer tokens and the missing positions are read as null later on.
					tokens = record.split("\\|");
					sizeOfTokens = tokens.length;
					recordTyp = (sizeOfTokens > 0 ? tokens[0] : null);
					// validating the detailed record type
					if (MiscUtils.isStringNullOrEmpty(recordTyp)) {
						nbrOfErredRecords++;
						logger
								.info("Invalid file structure:Information detail record starts with null/empty string");
						fileProcessStatusReport
								.setfailureReasons("Invalid file structure :Detailed record starts with null/empty string for record ["
												+ record + "]");
						return false;
					} 
					// The record type is trimmed and compared without regard to case, so " i"
					// passes as well as "I".
					if (!recordTyp
							.trim()
							.equalsIgnoreCase(
									EPWFReferenceDataConstants.RECURRING_PMT_REC_TYPE.I
											.name())) {
						nbrOfErredRecords++;
						logger
								.info("Invalid file structure:Information detail record didnot start with I");
						fileProcessStatusReport
								.setfailureReasons("Invalid file structure :Detailed record didnot start with I for record ["
										+ record + "]");
						return false;
					} 
					// Validation also sets projectCd as a side effect;
					// buildBatchPaymentRequestRecord must follow it directly so the stored request
					// gets this line's project code.
					if (!isValidInformationDetailRecord(record,
							fileProcessStatusReport)) {
						nbrOfErredRecords++;
						logger
								.info("The information detail record is not valid and so number of erred records is incremented to :"
										+ nbrOfErredRecords);
						return false;
					}
					// Null only comes back when the DAO lookup inside the builder fails; fields
					// that are empty or unparsable are left unset rather than causing null.
					batchPaymentRequest = buildBatchPaymentRequestRecord(record,
							batchTransactionId);
					if (batchPaymentRequest == null) {
						nbrOfErredRecords++;
						logger
								.info("BatchPaymentRequest is not build properly for record ["
										+ record + "]");
						fileProcessStatusReport
								.setfailureReasons("BatchPaymentRequest is not created properly for record ["
										+ record + "]");
						return false;
					}
					// persisting the build response
					try {
						// Each line is stored on its own as soon as it is built, so when a later
						// line fails, the lines already created are not removed by this method.
						batchPaymentRequestId = batchPaymentRequestDao
								.createEntity(batchPaymentRequest)
								.getBatchPaymentRequestId();

						// A created entity without an id counts as a failure and stops processing
						// of the rest of the file.
						if (batchPaymentRequestId != null) {
							nbrOfRecsPersisted++;
							logger
									.info("BatchPaymentRequest is created with record id:"
											+ batchPaymentRequestId
											+ "and so persisted record count is incremented to:"
											+ nbrOfRecsPersisted);
						} else {
							nbrOfErredRecords++;
							logger
									.info("BatchPaymentRequest is not created properly for record ["
											+ record + "]");
							fileProcessStatusReport
									.setfailureReasons("BatchPaymentRequest is not created properly for record ["
											+ record + "]");
							return false;
						} 
					} catch (EPWFDAOException e) {
						nbrOfErredRecords++;
						logger
								.error("EPWFDAO Exception occured while creating BatchPaymentRequest for record ["
										+ record + "]", e);
						fileProcessStatusReport
								.setfailureReasons("EPWFDAO Exception occured while creating BatchPaymentRequest for record ["
										+ record + "]");
						return false;
					} catch (Exception e) {
						nbrOfErredRecords++;
						logger
								.error("Exception occured while creating BatchPaymentRequest for record [ ["
										+ record + "]", e);
						fileProcessStatusReport
								.setfailureReasons("Exception occured while creating BatchPaymentRequest for record [["
										+ record + "]");
						return false;
					} 
				} catch (Exception ex) {
					// Catches anything thrown while splitting, validating or building a line;
					// every path out of the loop except normal completion returns false for the
					// whole file.
					nbrOfErredRecords++;
					logger
							.error(
									"Exception occured while validating/persisting record ["
											+ record + "]", ex);
					fileProcessStatusReport
							.setfailureReasons("Exception occured while validating/persisting record ["
											+ record + "]");
					return false;

				} 
			} 
			// appending the LOADED suffix to the file once the records are persisted
			if (FileProcessUtil.appendFileSuffix(batchPaymentRequestFile
				.getAbsolutePath(), "LOADED")) {
				logger.info("File rename succeeded for file: "
						+ batchPaymentRequestFile);
				logger
						.info("Are all the records valid and persisted"
								+ isValidRecord);
			} else {
				// A failed rename is only logged; the method still writes the counts and returns
				// true.
				logger.info("File rename failed for file: "
						+ batchPaymentRequestFile);
			}
			// These counts are written only when every detail line was stored, so an early return
			// leaves them unset. Loaded is size-2 and read is the full size including header and
			// trailer: a five-line file reports 3 loaded and 5 read.
			fileProcessStatusReport
			.setNbrOfSuccessfulRecsLoaded(new Long(fileRecords
					.size() - 2));
			fileProcessStatusReport.setNbrOfRecsRead(new Long(fileRecords.size()));
		    fileProcessStatusReport.setNbrOfErredRecords(nbrOfErredRecords);
		    fileProcessStatusReport.setNbrOfRecsPersisted(nbrOfRecsPersisted);
		}
		logger.info("(-) validateRecAndPersist()");
		return isValidRecord;
	} 

	/**
	 * This method validates all the elements of information detail record
	 * 
	 * @param record
	 * @param fileProcessStatusReport
	 * @return
	 */
	private static boolean isValidInformationDetailRecord(String record,
			FileProcessStatusReport fileProcessStatusReport) {
		logger.info("(+) isValidInformationDetailRecord()");
		try {
			// Field positions by token index: 1 source application, 2 input channel, 3 billing
			// application, 4 account id, 5 payment amount, 6 fee, 7 tax, 8 schedule, 9 process
			// date, 10 to 16 further codes, 17 wallet reference, 19 source transaction id; index 0
			// was already checked by the caller.
			String[] tokens = record.split("\\|");
			int sizeOfTokens = tokens.length;
			// A position beyond the token count is read as null, which the element checks then
			// report as invalid, so a short line fails at its first missing required field.
			String sourceApplicationCd = (1 < sizeOfTokens ? tokens[1] : null);
			if (!isValidElement("SourceApplicationCd", sourceApplicationCd,
					record, fileProcessStatusReport)) {
				return false;
			}
			String inputChannelCd = (2 < sizeOfTokens ? tokens[2] : null);
			if (!isValidElement("InputChannelCd", inputChannelCd, record,
					fileProcessStatusReport)) {
				return false;
			}
			String billingApplicationCd = (3 < sizeOfTokens ? tokens[3] : null);
			if (!isValidElement("BillingApplicationCd", billingApplicationCd,
					record, fileProcessStatusReport)) {
				return false;
			}

			String billingApplicationAccntId = (4 < sizeOfTokens ? tokens[4]: null);
			if (!isValidElement("BillingApplicationAccntId",
					billingApplicationAccntId, record, fileProcessStatusReport)) {
				return false;
			}
			String paymentAmt = (5 < sizeOfTokens ? tokens[5] : null);
			// Only the payment amount must be above zero; the fee and tax amounts below only need
			// to parse, so zero or negative values pass for them.
			if (!isValidNumericElement("PaymentAmt", paymentAmt, record,
					fileProcessStatusReport)) {
				return false;
			}
			// isValidNumericElement has already ensured the value parses, so this parse cannot
			// fail; a value such as "0.00" or "-5" is rejected here.
			if (Double.parseDouble(paymentAmt.trim()) <= 0) {
				logger.info("The PaymentAmt is invalid" + paymentAmt
						+ " for the record [" + record + "]");
				fileProcessStatusReport
						.setfailureReasons("The PaymentAmt is invalid "
								+ paymentAmt + " for the record [" + record
								+ "]");
				return false;
			}
			String convenienceFeeAmt = (6 < sizeOfTokens ? tokens[6] : null);
			if (!isValidNumericElement("ConvenienceFeeAmt", convenienceFeeAmt,
					record, fileProcessStatusReport)) {
				return false;
			}
			String totalTaxAmt = (7 < sizeOfTokens ? tokens[7] : null);
			if (!isValidNumericElement("TotalTaxAmt", totalTaxAmt, record,
					fileProcessStatusReport)) {
				return false;
			}
			String paymentScheduleCd = (8 < sizeOfTokens ? tokens[8] : null);
			if (!isValidElement("PaymentScheduleCd", paymentScheduleCd, record,
					fileProcessStatusReport)) {
				return false;
			}

			// The date must match MM/dd/yyyy hh:mm:ss a strictly: two-digit 12-hour clock plus an
			// AM or PM marker, with no rollover of out-of-range parts.
			String dateStr = (9 < sizeOfTokens ? tokens[9] : null);

			SimpleDateFormat sdf = new SimpleDateFormat(
					"MM/dd/yyyy hh:mm:ss a");
			sdf.setLenient(false);
			try {
				// A missing date leaves dateStr null, and the parse then throws an exception other
				// than ParseException, which the outer catch reports as a general validation
				// failure.
				sdf.parse(dateStr);
			} catch (ParseException e) {
				fileProcessStatusReport
						.setfailureReasons("The paymentProcessDate is invalid "
								+ dateStr + " for the record [" + record + "]");
				logger.error("Date format parsing exception:" + dateStr, e);
				return false;
			}
			String paymentTypeCd = (10 < sizeOfTokens ? tokens[10] : null);
			if (!isValidElement("PaymentTypeCd", paymentTypeCd, record,
					fileProcessStatusReport)) {
				return false;
			}

			String consentMediumCd = (11 < sizeOfTokens ? tokens[11] : null);
			if (!isValidElement("ConsentMediumCd", consentMediumCd, record,
					fileProcessStatusReport)) {
				return false;
			}

			String vendorCustomerTypeCd = (12 < sizeOfTokens ? tokens[12]
					: null);
			if (!isValidElement("VendorCustomerTypeCd", vendorCustomerTypeCd,
					record, fileProcessStatusReport)) {
				return false;
			}

			String customerTypeCd = (13 < sizeOfTokens ? tokens[13] : null);
			if (!isValidElement("CustomerTypeCd", customerTypeCd, record,
					fileProcessStatusReport)) {
				return false;
			}

			String regionCd = (14 < sizeOfTokens ? tokens[14] : null);
			if (!isValidElement("RegionCd", regionCd, record,
					fileProcessStatusReport)) {
				return false;
			}

			String destinationApplicationCd = (15 < sizeOfTokens ? tokens[15]
					: null);
			if (!isValidElement("DestinationApplicationCd",
					destinationApplicationCd, record, fileProcessStatusReport)) {
				return false;
			}

			String walletTypeCd = (16 < sizeOfTokens ? tokens[16] : null);
			if (!isValidElement("WalletTypeCd", walletTypeCd, record,
					fileProcessStatusReport)) {
				return false;
			}
			// the wallet reference value is not validated
			String walletReferenceVal = 17 < sizeOfTokens ? tokens[17] : null;
			// Position 17 is read but not checked, and position 18 is not looked at; position 19
			// must parse as a long after trimming, so a missing value or "12a" fails.
			String sourceSystemTransactionId = (19 < sizeOfTokens ? tokens[19]
					: null);
			try {
				Long.parseLong(sourceSystemTransactionId.trim());
			} catch (Exception e) {
				logger.error("SourceSystemTransactionId parsing exception:"
						+ sourceSystemTransactionId, e);
				fileProcessStatusReport
						.setfailureReasons("The SourceSystemTransactionId is invalid "
								+ sourceSystemTransactionId
								+ " for the record [" + record + "]");
				return false;
			}

			// projectCd is cleared before the lookup so that, if the lookup throws, the value from
			// the previous line cannot be carried into this line's request.
			try {
				//Variable to capture the projectCode from Cache
				projectCd = null;
				 projectCd = getProjectCode(billingApplicationCd,
						customerTypeCd, sourceApplicationCd, inputChannelCd,paymentScheduleCd, record, fileProcessStatusReport);
				// A null code means no cache entry matched; getProjectCode has already written the
				// failure reason.
				if(projectCd == null)
					return false;
			} catch (Exception e) {
				logger.error("ProjectCode Extraction Failure from EPWFDB:"
						+ billingApplicationCd + "- " + customerTypeCd + " -"
						+ "-" + regionCd, e);
				fileProcessStatusReport
						.setfailureReasons("ProjectCode Extraction Failure from EPWFDB:"
								+ billingApplicationCd
								+ "- "
								+ customerTypeCd
								+ " -"
								+ "-" + regionCd + " for the record [" + record + "]");
				return false;
			}

		} catch (Exception e) {
			// Any unexpected exception, such as the null date case above, ends up here as a single
			// generic failure reason for the line.
			logger
					.error(
							"Exception occured while validating information detail record ["
									+ record + "]", e);
			fileProcessStatusReport
					.setfailureReasons("Exception occured while validating detail record ["
							+ record + "]");
			return false;
		}
		logger.info("(-) isValidInformationDetailRecord()");
		return true;
	} 

	/**
	 * This method validates any general element's nullability
	 * 
	 * @param elementName
	 * @param element
	 * @param record
	 * @param fileProcessStatusReport
	 * @return boolean
	 */
	private static boolean isValidElement(String elementName, String element,
			String record, FileProcessStatusReport fileProcessStatusReport) {
		// checking whether the corresponding element in the file is
		// null/empty
		if (MiscUtils.isStringNullOrEmpty(element)) {
			// Only presence is checked here; the content of code fields is not compared with any
			// list of allowed values.
			logger.info("The " + elementName + " is invalid " + element
					+ " for the record [" + record + "]");
			fileProcessStatusReport.setfailureReasons("The " + elementName
					+ " is invalid " + element + " for the record ["
					+ record + "]");
			return false;
		} 
		return true;

	} 

	/**
	 * This method validates numeric elements of the record
	 * 
	 * @param elementName
	 * @param element
	 * @param record
	 * @param fileProcessStatusReport
	 * @return boolean
	 */
	private static boolean isValidNumericElement(String elementName,
			String element, String record,
			FileProcessStatusReport fileProcessStatusReport) {
		// validating the paymentAmt, total tax amount, convenience fee
		// amount
		if (!isValidAmount(element)) {
			logger.info("The " + elementName + " is invalid" + element
					+ " for the record [" + record + "]");
			fileProcessStatusReport.setfailureReasons("The " + elementName
					+ " is invalid " + element + " for the record ["
					+ record + "]");
			return false;
		} 
		return true;
	} 

	/**
	 * This method validates the header record of the file
	 * 
	 * @param record
	 * @param fileProcessStatusReport
	 * @return boolean
	 */
	public static boolean isValidHeaderRecord(String record,
			FileProcessStatusReport fileProcessStatusReport, String errorFileName) {
		logger.info("(+) isValidHeaderRecord()");
		// initializations
		String[] tokens = record.split("\\|");
		// Unlike the detail checks, the header checks do not stop at the first problem: each one
		// adds its own reason and sets error, so the report lists every header fault found.
		int sizeOfTokens = tokens.length;
		boolean error = false;
		String headerrecordTyp = (sizeOfTokens > 0 ? tokens[0] : null);
		// validating the header record type.It should start with H
		if (MiscUtils.isStringNullOrEmpty(headerrecordTyp)
				|| !headerrecordTyp.trim().equalsIgnoreCase("H")) {
			logger.info("The header record is null or does not start with H");
			fileProcessStatusReport
					.setfailureReasons("The header record is null or does not start with H.");
			error = true;
		}
		String sourceApplication = (1 < sizeOfTokens ? tokens[1] : null);
		logger.info("sourceApplication::" + sourceApplication);
		// The source application is matched exactly, without trimming, against the configured
		// list, so a value with surrounding spaces fails; if the list cannot be loaded it is empty
		// and every header fails this check.
		if (MiscUtils.isStringNullOrEmpty(sourceApplication)
				|| !getSourceApplicationCds().contains(sourceApplication)) {
			fileProcessStatusReport
					.setfailureReasons("The Header contains Invalid Source application.");
			error = true;
		}

		// The file name is only checked for presence; it is not compared with the name of the file
		// being read.
		String fileName = (2 < sizeOfTokens ? tokens[2] : null);

		if (MiscUtils.isStringNullOrEmpty(fileName)) {
			logger.info("Invalid FileName " + fileName);
			fileProcessStatusReport
					.setfailureReasons("The Header contains Invalid File name.");
			error = true;
		} 

		String processDate = (3 < sizeOfTokens ? tokens[3] : null);
		// validating the format of processing date format

		String ConversionFormat = "MMddyyyy";
		SimpleDateFormat sdf = new SimpleDateFormat(ConversionFormat);
		sdf.setLenient(false);
		try {
			// Only the first eight characters are parsed, so anything after MMddyyyy is ignored.
			// Parsing is strict, so an out-of-range part such as month 13 fails instead of
			// rolling over.
			processDate = processDate.substring(0, 8);
			sdf.parse(processDate.trim());
		} catch (Exception e) {
			// a missing or too short date is reported like an unparsable one
			logger.error("Date format parsing exception.ProcessDate:"
					+ processDate, e);
			fileProcessStatusReport
					.setfailureReasons("The Header contains Invalid DateFormat or Date is null.");
			error = true;
		}

		// The error file is written only when the report holds at least one skip or failure
		// reason, which is always the case here because each check that sets error also adds a
		// reason.
		if (error) {
			// generating the error file if failure or skip reasons are present
			if (fileProcessStatusReport.getSkipReasons() != null
					&& fileProcessStatusReport.getSkipReasons().length > 0
					|| fileProcessStatusReport.getFailureReasons() != null
					&& fileProcessStatusReport.getFailureReasons().length > 0) {
				fileProcessStatusReport.setBadFileName(errorFileName);
				fileProcessStatusReport.setReportEndTimeAsNow();
				fileProcessStatusReport.generateErrorFile();				
			}
			return false;
		}
		logger.info("(-) isValidHeaderRecord()");
		return true;
	} 

	/**
	 * this method validates trailer record of the file
	 * 
	 * @param fileRecords
	 * @param fileProcessStatusReport
	 * @return boolean
	 */
	public static boolean isValidTrailerRecord(List<String> fileRecords,
			FileProcessStatusReport fileProcessStatusReport, String errorFileName) {
		logger.info("(+) isValidTrailerRecord()");
		// The caller must pass a list that is not empty; validateFileStructure checks for at least
		// three lines before calling.
		String trailerRecord = fileRecords.get(fileRecords.size() - 1);
		int fileRecordSize = fileRecords.size();
		String[] tokens = trailerRecord.split("\\|");
		int sizeOfTokens = tokens.length;
		boolean error = false;
		String trailerrecordTyp = (sizeOfTokens > 0 ? tokens[0] : null);
		if (MiscUtils.isStringNullOrEmpty(trailerrecordTyp)
				|| !trailerrecordTyp.trim().equalsIgnoreCase("T")) {
			logger.info("The trailer record is null or does not start with T");
			fileProcessStatusReport
					.setfailureReasons("The trailer record does not start with T.");
			error = true;
		} 
		// Trailer positions: 1 total payment amount, 2 line count of the whole file, 3 detail line
		// count.
		String totalPmtAmt = (1 < sizeOfTokens ? tokens[1] : null);
		// validating the aggregate amount is a valid amount
		if (MiscUtils.isStringNullOrEmpty(totalPmtAmt)
				|| !isValidAmount(totalPmtAmt.trim())) {
			logger.info("Invalid Total PmtAmt" + totalPmtAmt);
			fileProcessStatusReport
					.setfailureReasons("The trailer record contains invalid payment amount.");
			error = true;
		}
		// The file count includes header and trailer, so for a five-line file it must be 5, and
		// "5.0" also passes because the value is compared as a double.
		String fileCount = (2 < sizeOfTokens ? tokens[2] : null);
		if (MiscUtils.isStringNullOrEmpty(fileCount)
				|| !MiscUtils.isNumeric(fileCount.trim())
				|| Double.parseDouble(fileCount.trim()) != fileRecordSize) {
			logger.info("Invalid File Count " + fileCount);
			fileProcessStatusReport
					.setfailureReasons("The trailer record contains invalid file count.");
			error = true;
		} 
		// The detail count excludes header and trailer: for the same five-line file it must be 3.
		String recordCount = (3 < sizeOfTokens ? tokens[3] : null);
		if (MiscUtils.isStringNullOrEmpty(recordCount)
				|| !MiscUtils.isNumeric(recordCount.trim())
				|| Integer.parseInt(recordCount.trim()) != fileRecordSize - 2) {
			logger.info("Invalid Record Count " + fileRecordSize + "  "
					+ recordCount);
			fileProcessStatusReport
					.setfailureReasons("The trailer record contains invalid detail record count.");
			error = true;
		} 
		// Runs even when earlier trailer checks failed, so a mismatched total adds its own reason
		// alongside the others.
		if (!validateAggAmt(fileRecords, totalPmtAmt)) {
			logger.info("Invalid aggregate amount in Trailer record "
					+ totalPmtAmt);
			fileProcessStatusReport
					.setfailureReasons("Aggregate amount in trailer record should be equal to sum of paymentAmount fields of all detail records in the file");
			error = true;
		} 

		if (error) {
			// generating the error file and setting the appropriate skip
			// messages if invalid data is present in file
			if (fileProcessStatusReport.getSkipReasons() != null
					&& fileProcessStatusReport.getSkipReasons().length > 0
					|| fileProcessStatusReport.getFailureReasons() != null
					&& fileProcessStatusReport.getFailureReasons().length > 0) {
				fileProcessStatusReport.setBadFileName(errorFileName);
				fileProcessStatusReport.setReportEndTimeAsNow();
				fileProcessStatusReport.generateErrorFile();
			}
			return false;
		}
		logger.info("(-) isValidTrailerRecord()");
		return true;
	} 

	/**
	 * This method validates whether the numeric element in the file is a valid
	 * amount
	 * 
	 * @param amount
	 * @return
	 */
	private static boolean isValidAmount(String amount) {
		// Accepts anything Double.parseDouble accepts after trimming, such as "12.50", "-3" or
		// "1e2"; it does not check sign or the number of decimal places.
		if (MiscUtils.isStringNullOrEmpty(amount)) {
			logger.info("The amount is empty/null");
			return false;
		} 
		try {
			// validating the numeric amount
			Double.parseDouble(amount.trim());
		} catch (Exception e) {
			logger.error("Exception occured as amount is :" + amount, e);
			return false;
		} 
		return true;
	} 

	/**
	 * This method builds the batch payment request element from the data
	 * present in the file
	 * 
	 * @param record
	 * @return
	 */
	private static BatchPaymentRequest buildBatchPaymentRequestRecord(
			String record, Long batchTransactionId) {
		// Empty fields are left unset. A date or transaction id that fails to parse is logged and
		// left unset. If the service lookup fails, null is returned.
		logger.info("(+) buildBatchPaymentRequestRecord()");
		// The DAO found here is not used while building; if the lookup throws, null is returned
		// and the caller stops the file.
		EnrollmentRequestDao enrollmentRequestDao = null;
		BatchPaymentRequest batchPaymentRequest = new BatchPaymentRequest();
		try {
			enrollmentRequestDao = (EnrollmentRequestDao) ServiceLocator
					.getInstance().getEJB(
							"com.minozo.epwf.services.dao.EnrollmentRequestDao");
			// Fields are read at the same positions as in isValidInformationDetailRecord and each
			// is trimmed before it is stored.
			String[] tokens = record.split("\\|");
			int sizeOfTokens = tokens.length;
			String sourceApplicationCd = (1 < sizeOfTokens ? tokens[1] : null);
			if (!MiscUtils.isStringNullOrEmpty(sourceApplicationCd)) {
				batchPaymentRequest.setSourceApplicationCd(sourceApplicationCd
						.trim());
			}
			String inputChannelCd = (2 < sizeOfTokens ? tokens[2] : null);
			if (!MiscUtils.isStringNullOrEmpty(inputChannelCd)) {
				batchPaymentRequest.setInputChannelCd(inputChannelCd.trim());
			}
			String billingApplicationCd = (3 < sizeOfTokens ? tokens[3] : null);
			if (!MiscUtils.isStringNullOrEmpty(billingApplicationCd)) {
				batchPaymentRequest
						.setBillingApplicationCd(billingApplicationCd.trim());
			}
			String billingApplicationAccntId = (4 < sizeOfTokens ? tokens[4]
					: null);
			if (!MiscUtils.isStringNullOrEmpty(billingApplicationAccntId)) {
				batchPaymentRequest
						.setBillingApplicationAccntId(billingApplicationAccntId
								.trim());
			}
			// Amounts are stored as double values parsed from the trimmed text.
			String paymentAmt = (5 < sizeOfTokens ? tokens[5] : null);
			if (!MiscUtils.isStringNullOrEmpty(paymentAmt)) {
				batchPaymentRequest.setPaymentAmt(Double.parseDouble(paymentAmt
						.trim()));
			}
			String convenienceFeeAmt = (6 < sizeOfTokens ? tokens[6] : null);
			if (!MiscUtils.isStringNullOrEmpty(convenienceFeeAmt)) {
				batchPaymentRequest
						.setConvenienceFeeAmt(Double
								.parseDouble(convenienceFeeAmt.trim()));
			}
			String totalTaxAmt = (7 < sizeOfTokens ? tokens[7] : null);
			if (!MiscUtils.isStringNullOrEmpty(totalTaxAmt)) {
				batchPaymentRequest.setTotalTaxAmt(Double.parseDouble(totalTaxAmt
						.trim()));
			}
			String paymentScheduleCd = (8 < sizeOfTokens ? tokens[8] : null);
			if (!MiscUtils.isStringNullOrEmpty(paymentScheduleCd)) {
				batchPaymentRequest.setPaymentScheduleCd(paymentScheduleCd
						.trim());
			}
			String dateStr = (9 < sizeOfTokens ? tokens[9] : null);

			try {
				// This parse is not set to strict, unlike the one in validation; since validation
				// already accepted the strict form, both give the same date for a line that
				// passed.
				SimpleDateFormat sdf = new SimpleDateFormat(
						"MM/dd/yyyy hh:mm:ss a");
				Date paymentProcDt = sdf.parse(dateStr.trim());
				batchPaymentRequest.setPaymentProcDt(paymentProcDt);
			} catch (Exception e) {
				logger.error("Date format parsing exception:" + dateStr, e);
			} 

			String paymentTypeCd = (10 < sizeOfTokens ? tokens[10] : null);
			if (!MiscUtils.isStringNullOrEmpty(paymentTypeCd)) {
				batchPaymentRequest.setPaymentTypeCd(paymentTypeCd.trim());
			}
			String consentMediumCd = (11 < sizeOfTokens ? tokens[11] : null);
			if (!MiscUtils.isStringNullOrEmpty(consentMediumCd)) {
				batchPaymentRequest.setConsentMediumCd(consentMediumCd.trim());
			}
			String vendorCustomerTypeCd = (12 < sizeOfTokens ? tokens[12]
					: null);
			if (!MiscUtils.isStringNullOrEmpty(vendorCustomerTypeCd)) {
				batchPaymentRequest
						.setVendorCustomerTypeCd(vendorCustomerTypeCd.trim());
			}
			String customerTypeCd = (13 < sizeOfTokens ? tokens[13] : null);
			if (!MiscUtils.isStringNullOrEmpty(customerTypeCd)) {
				batchPaymentRequest.setCustomerTypeCd(customerTypeCd.trim());
			}
			String regionCd = (14 < sizeOfTokens ? tokens[14] : null);
			if (!MiscUtils.isStringNullOrEmpty(regionCd)) {
				batchPaymentRequest.setRegionCd(regionCd.trim());
			}
			String destApplicationCd = (15 < sizeOfTokens ? tokens[15] : null);
			if (!MiscUtils.isStringNullOrEmpty(destApplicationCd)) {
				batchPaymentRequest
						.setDestApplicationCd(destApplicationCd.trim());
			}
			String walletTypeCd = (16 < sizeOfTokens ? tokens[16] : null);
			if (!MiscUtils.isStringNullOrEmpty(walletTypeCd)) {
				batchPaymentRequest.setWalletTypeCd(walletTypeCd.trim());
			}
			// Position 17 of the line is ignored; the stored wallet reference is always the
			// trimmed account id plus "REC", for example account "12345" gives "12345REC".
			// Validation has already required the account id, so it is never null here.
			String walletReferenceVal = null;
			// the wallet reference value is derived from the
			// billingApplicationAccntId with the suffix REC
			walletReferenceVal = billingApplicationAccntId + "REC";
			batchPaymentRequest.setWalletReferenceVal(walletReferenceVal
					.trim());

			// Positions 18 and 20 to 28 are stored when present but were never checked by
			// validation, so empty values simply stay unset.
			String paymentInstrumentRefVal = (18 < sizeOfTokens ? tokens[18]
					: null);
			if (!MiscUtils.isStringNullOrEmpty(paymentInstrumentRefVal)) {
				batchPaymentRequest
						.setPaymentInstrumentRefVal(paymentInstrumentRefVal
								.trim());
			}
			// The transaction id was already checked in validation, so the catch below should only
			// be reached when this method is called without that step.
			String sourceSystemTransactionId = (19 < sizeOfTokens ? tokens[19]
					: null);
			if (!MiscUtils.isStringNullOrEmpty(sourceSystemTransactionId)) {
				try {
					batchPaymentRequest
							.setSourceSystemTransactionId(Long
									.parseLong(sourceSystemTransactionId.trim()));
				} catch (Exception e) {
					logger.error(
							"SourceSystemTransactionId parsing exception:"
									+ sourceSystemTransactionId, e);
				} 
			} 

			String emailAdrs = (20 < sizeOfTokens ? tokens[20] : null);
			if (!MiscUtils.isStringNullOrEmpty(emailAdrs)) {
				batchPaymentRequest.setEmailAdrs(emailAdrs.trim());
			}
			String firstNm = (21 < sizeOfTokens ? tokens[21] : null);
			if (!MiscUtils.isStringNullOrEmpty(firstNm)) {
				batchPaymentRequest.setFirstNm(firstNm.trim());
			}
			String lastNm = (22 < sizeOfTokens ? tokens[22] : null);
			if (!MiscUtils.isStringNullOrEmpty(lastNm)) {
				batchPaymentRequest.setLastNm(lastNm.trim());
			}

			String businessNm = (23 < sizeOfTokens ? tokens[23] : null);
			if (!MiscUtils.isStringNullOrEmpty(businessNm)) {
				batchPaymentRequest.setBusinessNm(businessNm.trim());
			}
			String primaryDeliveryAddress = (24 < sizeOfTokens ? tokens[24]
					: null);
			if (!MiscUtils.isStringNullOrEmpty(primaryDeliveryAddress)) {
				batchPaymentRequest
						.setPrimaryDeliveryAddress(primaryDeliveryAddress
								.trim());
			}
			String secondaryDeliveryAddress = (25 < sizeOfTokens ? tokens[25]
					: null);
			if (!MiscUtils.isStringNullOrEmpty(secondaryDeliveryAddress)) {
				batchPaymentRequest
						.setSecondaryDeliveryAddress(secondaryDeliveryAddress
								.trim());
			}
			String cityNm = (26 < sizeOfTokens ? tokens[26] : null);
			if (!MiscUtils.isStringNullOrEmpty(cityNm)) {
				batchPaymentRequest.setCityNm(cityNm.trim());
			}
			String stateCd = (27 < sizeOfTokens ? tokens[27] : null);
			if (!MiscUtils.isStringNullOrEmpty(stateCd)) {
				batchPaymentRequest.setStateCd(stateCd.trim());
			}
			String postalCd = (28 < sizeOfTokens ? tokens[28] : null);
			if (!MiscUtils.isStringNullOrEmpty(postalCd)) {
				batchPaymentRequest.setPostalCd(postalCd.trim());
			}

			//Project Code
			batchPaymentRequest.setProjectCode(projectCd);
			// setting the batch transaction id
			batchPaymentRequest.setBatchTransactionId(batchTransactionId);
			// The project code set just above comes from the static field filled in by the
			// preceding validation, and the batch transaction id is the one shared by every line
			// of the file. Every request starts with Pending status and the CARD payment method,
			// whatever the line contains.
			batchPaymentRequest
					.setRecordStatusCd(EPWFReferenceDataConstants.RECORD_STATUS_CD.Pending
							.toString());
			// setting the payment method cd
			batchPaymentRequest
					.setPaymentMethodCd(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD
							.name());

			AuditingFields auditingFields = new AuditingFields();
			batchPaymentRequest.setAuditFields(auditingFields);
		} catch (ServiceLocatorException e1) {
			// The stack trace goes to standard error, not the logger, and null tells the caller
			// the request could not be built.
			e1.printStackTrace();
			return null;
		} 
		logger.info("(-) buildBatchPaymentRequestRecord()");
		return batchPaymentRequest;
	} 

	/**
	 * Reads the allowed source application codes from the RecurringPaymentFileProcess properties
	 * on every call; nothing is cached.
	 */
	private static ArrayList<String> getSourceApplicationCds() {
		logger.info("(+) getSourceApplicationCds() ");
		ArrayList<String> paymentStatusArrayList = new ArrayList<String>();
		try {
			Properties props = PropertyManagerImpl.getInstance().getProperties(
					"RecurringPaymentFileProcess");
			// The value is split on commas without trimming, so "A, B" yields "A" and " B", and
			// the second cannot match a header value of "B".
			String[] sourceAppCds = props.get("SOURCE_APPLICATION_CD")
					.toString().split("\\,");
			for (int i = 0; i < sourceAppCds.length; i++) 
				paymentStatusArrayList.add(sourceAppCds[i]);
			
			logger.info("SourceApplicationCds::" + paymentStatusArrayList);

		} catch (Exception e) {
			// Any failure, such as a missing property, leaves the list empty, which makes every
			// header fail its source application check.
			logger.error(
					"Error in ValidateRecurringPaymentFile in getSourceApplicationCds()..",
					e);
		} 
		logger.info("(-) getWorkNames() ");
		return paymentStatusArrayList;
	} // getSourceApplicationCds

	/**
	 * Retrieves the project code corresponding to an BillingApplicationCD CustomerTypeCd,SourceApplicationCd,
	 * @param sourceApplicationCd 
	 * @param customerTypeCd 
	 * @param billingApplicationCd 
	 * 
	 * @return projectCode
	 */
	private static String getProjectCode(String billingApplicationCd, String customerTypeCd,
			String sourceApplicationCd, 
			String inputChannelId,
			String paymentScheduleCd,
			String record,
			FileProcessStatusReport fileProcessStatusReport) throws Exception {
		
		// Joined with hyphens only for the log and failure message; String.valueOf turns a null
		// billing code into the text "null" there.
		String elementName = (new StringBuilder(String.valueOf(billingApplicationCd))).append("-").append(customerTypeCd).append("-")
				.append(sourceApplicationCd).append("-").append(inputChannelId)
				.append("-").append(paymentScheduleCd).toString();
		
		String key = null;
		ProjectCodeDefCache cache = ProjectCodeDefCache.getInstance();
		// The key is built by the cache from the same five codes, in this order; the region code
		// is not part of the lookup.
		key = cache.buildKey(billingApplicationCd, customerTypeCd,sourceApplicationCd,inputChannelId,paymentScheduleCd);
		logger.info("\nProjectCodeDefCacheKey=[" + key + "]");
		// A miss in the cache gives null; anything the cache throws is passed up to the caller's
		// catch.
		ProjectCodeDef pcd = cache.getProjectCodeDef(key);
		if (pcd != null) 
			return pcd.getProjectCode();
		
		logger.info("No Project Code Exist for" + elementName + " is invalid "
				+ elementName + " for the record [" + record + "]");
		fileProcessStatusReport
				.setfailureReasons("No Project Code Exist for"
						+ elementName + "in EPWF DB" + elementName
						+ " for the record [" + record + "]");
		// A null return means the failure reason has already been written to the report.
		return null;
	}
	

	/**
	 * This method validates the aggregateAmount present in trailer against the
	 * values present in file
	 * 
	 * @param fileRecs
	 * @param aggAmtInTrailerRec
	 * @return boolean
	 */
	private static boolean validateAggAmt(List<String> fileRecs,
			String aggAmtInTrailerRec) {
		String record = null;
		String[] tokens = null;
		int sizeOfTokens = 0;
		// Sums the payment amounts of the detail lines using BigDecimal so the comparison with the
		// trailer is exact, not subject to double rounding.
		BigDecimal sumAmt = new BigDecimal(0);
		BigDecimal aggAmt = null;
		String paymentAmt = null;
		// Uses the same index range as the persist loop, so header and trailer are never added in.
		for (int recIndex = 1; recIndex < fileRecs.size() - 1; recIndex++) {
			record = fileRecs.get(recIndex);
			tokens = record.split("\\|");
			sizeOfTokens = tokens.length;
			// A missing amount at position 5 is skipped and counts as zero, so the totals can
			// still match; validation later rejects such a line.
			paymentAmt = (5 < sizeOfTokens ? tokens[5] : null);

			if (!MiscUtils.isStringNullOrEmpty(paymentAmt)) {
				try {
					// Each amount is rounded to two places half-up before it is added, rounding
					// mode 4 being BigDecimal's half-up mode: "10.005" and "5.004" add as 10.01
					// plus 5.00, giving 15.01.
					sumAmt = sumAmt.add(new BigDecimal(paymentAmt.trim())
							.setScale(2, 4));
				} catch (NumberFormatException e) {
					return false;
				}
			}
		} 
		// The trailer total gets the same two-place half-up rounding, so a trailer of "15.01" or
		// "15.014" matches the 15.01 sum above.
		if (MiscUtils.isStringNullOrEmpty(aggAmtInTrailerRec)) {
			return false;
		}
		try {
			aggAmt = new BigDecimal(aggAmtInTrailerRec.trim()).setScale(2, 4);
		} catch (NumberFormatException e) {
			return false;
		}
		// compareTo compares values, not scale, so the result does not depend on how many decimals
		// each side was written with.
		if (aggAmt.compareTo(sumAmt) != 0) {
			return false;
		} 
		return true;
	} 

}
