/*
 * Validates and loads two kinds of payment batch files, each given as a list of text lines:
 * pipe-delimited files (header "H", detail "I", trailer "T") and fixed-width CRIS files (header
 * "1", trailer "2"). Callers first run a structure check, validateFileStructure or
 * validateCRISFileStructure, and then the matching loader. The loader skips the first and last
 * lines, validates each detail line, builds a BatchPaymentRequest from it, persists it through a
 * DAO looked up from ServiceLocator, appends a "LOADED" suffix to the file and writes counts to
 * the FileProcessStatusReport. The static projectCd carries state from each record's validation
 * into the build of that same record, so validation must come first for every record. Every
 * failure is reported as text through setfailureReasons.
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
import com.minozo.epwf.xmlSchema.PaymentScheduleTypeDocument;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Every method is static, so the class needs no instance to validate or load a file.
 */
public class ValidateRecurringPaymentFile {

	private static Log log = LogFactory.getLog(ValidateRecurringPaymentFile.class);

	/**
	 * Holds the project code found by the most recent detail-record validation. The two build
	 * methods copy it into the request, so its value belongs to a record only from that record's
	 * successful validation until the next record is validated.
	 */
	private static String projectCd = "";

	StringBuffer processDate = null;

	/**
	 * Checks the header and trailer records of an incoming ARMS file.
	 *
	 * @param fileRecords
	 *            The records in the file send by ARMS
	 *
	 * @return <code>validFile</code> Is this file valid?
	 */
	public static boolean validateFileStructure(List<String> fileRecords,
			FileProcessStatusReport fileProcessStatusReport) {
		// Returns true only when the list has at least three lines and both the header and the
		// trailer pass their checks. A null or empty list returns false with an "empty file"
		// reason.
		log.info("(+) ValidateFile()");
		int fileRecordSize;
		String headerRecord, trailerRecord;
		if (fileRecords != null && !fileRecords.isEmpty()) {

			fileRecordSize = fileRecords.size();

			// A file holding only a header and a trailer, size 2, is rejected because there would
			// be no detail lines between index 0 and the last index.
			if (fileRecordSize <= 2) {
				log.info("File does not have necessary records");
				fileProcessStatusReport.setfailureReasons("File does not have detailed records");
				return false;
			}

			// Extract Header Record and validate
			headerRecord = fileRecords.get(0);
			// Extract Trailer record and validate
			trailerRecord = fileRecords.get(fileRecords.size() - 1);
			// The && short-circuits, so the trailer is checked only when the header passes. At
			// most one structural reason is written per call.
			if (isValidHeaderRecord(headerRecord, fileProcessStatusReport)
					&& isValidTrailerRecord(trailerRecord, fileRecordSize, fileProcessStatusReport)) {
				log.info("(-)ValidateFile()");
				return true;
			}

		} else {
			log.info("Empty file recieved from ARMS");
			fileProcessStatusReport
					.setfailureReasons("Empty file recieved from ARMS.File does not have necessary records");
			return false;
		}

		// Reached when the header or trailer check failed. That check has already written its own
		// failure reason.
		return false;

	}

	/**
	 * @param fileRecords
	 * @param batchPaymentRequestFile
	 * @param fileProcessStatusReport
	 * @param batchTransactionId
	 * @return
	 */
	public static boolean validateRecsAndPersist(List<String> fileRecords, File batchPaymentRequestFile,
			FileProcessStatusReport fileProcessStatusReport, Long batchTransactionId) {
		log.info("(+) validateRecAndPersist()");
		// Turns false for a null or empty list; a failed DAO lookup returns false directly.
		// Per-record failures leave it true and are reported through the erred count and the
		// failure reasons.
		boolean isValidRecord = true;
		String recordTyp = null;
		String record = null;
		String tokens[] = (String[]) null;
		int sizeOfTokens = 0;
		long nbrOfRecsPersisted = 0;
		long nbrOfErredRecords = 0;
		BatchPaymentRequest batchPaymentRequest = null;
		BatchPaymentRequestDAO batchPaymentRequestDao = null;
		Long batchPaymentRequestId = null;
		// A null or empty list skips all persistence, renaming and counting, and leaves the report
		// untouched.
		if (fileRecords != null && !fileRecords.isEmpty()) {

			try {
				// A lookup failure is reported here, and the file is left unprocessed and not renamed.
				batchPaymentRequestDao = (BatchPaymentRequestDAO) ServiceLocator.getInstance().getEJB(
						"com.minozo.epwf.services.dao.BatchPaymentRequestDAO");
			} catch (ServiceLocatorException ex) {
				nbrOfErredRecords++;
				log.error("Service Locator Exception occured while creating BatchPaymentRequest for record [" + record
						+ "]", ex);
				fileProcessStatusReport
						.setfailureReasons("Service Locator Exception occured while creating BatchPaymentRequest for record ["
								+ record + "]");
				return false;
			}

			// Ignore the header and trailer records.Header and Trailer records
			// are already validated
			for (int recIndex = 1; recIndex < (fileRecords.size() - 1); recIndex++) {
				/*
				 * Split the record into tokens. Validate each mandatory field.
				 */
				recordTyp = null;
				// Walks only the detail lines. For a five-line file the indexes are 1, 2 and 3,
				// while 0 is the header and 4 is the trailer.
				record = fileRecords.get(recIndex);
				try {
					// The pipe is escaped because split takes a regex. String.split drops trailing
					// empty strings, so a record whose last fields are empty yields fewer tokens,
					// and the index guards used later turn the missing fields into null.
					tokens = record.split("\\|");
					sizeOfTokens = tokens.length;

					// The length guard matters because a record made only of separators, such as
					// "|||", splits into a zero-length array.
					recordTyp = sizeOfTokens > 0 ? tokens[0] : null;
					if (!MiscUtils.isStringNullOrEmpty(recordTyp)) {
						if (recordTyp.trim().equalsIgnoreCase(
								EPWFReferenceDataConstants.RECURRING_PMT_REC_TYPE.I.name())) {
							// Validation must run before the build, because it is what sets
							// projectCd for this record.
							if (isValidInformationDetailRecord(record, fileProcessStatusReport)) {
								batchPaymentRequest = buildBatchPaymentRequestRecord(record, batchTransactionId);

								if (batchPaymentRequest != null) {
									try {
										// If createEntity returned null, the
										// getBatchPaymentRequestId call would throw
										// NullPointerException, which is counted by the generic
										// catch below. A returned entity with a null id is counted
										// as an error in the else branch.
										batchPaymentRequestId = batchPaymentRequestDao.createEntity(
												batchPaymentRequest).getBatchPaymentRequestId();
										if (batchPaymentRequestId != null) {
											nbrOfRecsPersisted++;
											log.info("BatchPaymentRequest is created with record id:"
													+ batchPaymentRequestId
													+ "and so persisted record count is incremented to:"
													+ nbrOfRecsPersisted);
										} else {
											nbrOfErredRecords++;
											log.info("BatchPaymentRequest is not created properly for record [" + record
													+ "]");
											fileProcessStatusReport
													.setfailureReasons("BatchPaymentRequest is not created properly for record ["
															+ record + "]");
										}

									} catch (EPWFDAOException e) {
										nbrOfErredRecords++;
										log.error(
												"EPWFDAO Exception occured while creating BatchPaymentRequest for record ["
														+ record + "]", e);
										fileProcessStatusReport
												.setfailureReasons("EPWFDAO Exception occured while creating BatchPaymentRequest for record ["
														+ record + "]");

									} catch (Exception e) {
										nbrOfErredRecords++;
										log.error("Exception occured while creating BatchPaymentRequest for record [ ["
												+ record + "]", e);
										fileProcessStatusReport
												.setfailureReasons("Exception occured while creating BatchPaymentRequest for record [["
														+ record + "]");
									}
								} else {
									nbrOfErredRecords++;
									log.info("BatchPaymentRequest is not build properly for record [" + record + "]");
									fileProcessStatusReport
											.setfailureReasons("BatchPaymentRequest is not created properly for record ["
													+ record + "]");
								}
							} else {
								// The validator has already written the specific failure reason,
								// so only the count changes here.
								nbrOfErredRecords++;
								log.info("The information detail record is not valid and so number of erred records is incremented to :"
										+ nbrOfErredRecords);
							}
						}

						else {
							nbrOfErredRecords++;
							log.info("Invalid file structure:Information detail record didnot start with I");
							fileProcessStatusReport
									.setfailureReasons("Invalid file structure :Detailed record didnot start with I for record ["
											+ record + "]");
						}
					}

					else {
						nbrOfErredRecords++;
						log.info("Invalid file structure:Information detail record starts with null/empty string");
						fileProcessStatusReport
								.setfailureReasons("Invalid file structure :Detailed record starts with null/empty string for record ["
										+ record + "]");
					}
				} catch (Exception ex) {
					// Catching every exception per record keeps one bad line from stopping the
					// loop, so the remaining records are still processed.
					nbrOfErredRecords++;
					log.error("Exception occured while validating/persisting record [" + record + "]", ex);
					fileProcessStatusReport.setfailureReasons("Exception occured while validating/persisting record ["
							+ record + "]");
				}
			}

			// The rename runs once after the loop, however many records failed. Its result only
			// decides which message is logged.
			if (!FileProcessUtil.appendFileSuffix(batchPaymentRequestFile.getAbsolutePath(), "LOADED")) {
				log.info("File rename failed for file: " + batchPaymentRequestFile);
			} else {
				log.info("File rename succeeded for file: " + batchPaymentRequestFile);
			}
			/*
			 * Set the counts on the status report
			 */
			fileProcessStatusReport.setNbrOfSuccessfulRecsLoaded(new Long(fileRecords.size() - 2));
			// The read count includes the header and trailer, while the loaded count set just
			// above is the number of detail lines. A five-line file gives 5 read and 3 loaded,
			// independent of the erred and persisted counts set next.
			fileProcessStatusReport.setNbrOfRecsRead(new Long(fileRecords.size()));
			fileProcessStatusReport.setNbrOfErredRecords(nbrOfErredRecords);
			fileProcessStatusReport.setNbrOfRecsPersisted(nbrOfRecsPersisted);

		} else {
			// Only a null or empty list makes this method return false once the DAO has been
			// found.
			isValidRecord = false;

		}

		log.info("Are all the records valid and persisted" + isValidRecord);

		log.info("(-) validateRecAndPersist()");
		return isValidRecord;
	}

	/**
	 * @param record
	 * @param fileProcessStatusReport
	 * @return
	 */
	private static boolean isValidInformationDetailRecord(String record, FileProcessStatusReport fileProcessStatusReport) {
		// Checks the detail fields in index order from 1 to 19 and stops at the first failure, so
		// each call writes at most one reason. Index 18 is not checked here, since the builder
		// treats it as conditionally mandatory. The project code lookup runs last, and any
		// unexpected exception returns false with a generic reason.
		log.info("(+) isValidInformationDetailRecord()");

		try {
			String sourceApplicationCd, inputChannelCd, billingApplicationCd, billingApplicationAccntId, paymentAmt, convenienceFeeAmt, totalTaxAmt, paymentScheduleCd, dateStr, paymentTypeCd, consentMediumCd, vendorCustomerNm, customerTypeCd, regionCd, destApplicationCd, walletTypeCd, walletReferenceVal;

			String tokens[] = record.split("\\|");
			int sizeOfTokens = tokens.length;

			// Validate the sourceApplicationCd
			sourceApplicationCd = 1 < sizeOfTokens ? tokens[1] : null;
			if (!isValidElement("SourceApplicationCd", sourceApplicationCd, record, fileProcessStatusReport)) {
				return false;
			}

			// Validate the inputChannelCd
			inputChannelCd = 2 < sizeOfTokens ? tokens[2] : null;
			if (!isValidElement("InputChannelCd", inputChannelCd, record, fileProcessStatusReport)) {
				return false;
			}

			// Validate the billingApplicationCd
			billingApplicationCd = 3 < sizeOfTokens ? tokens[3] : null;
			if (!isValidElement("BillingApplicationCd", billingApplicationCd, record, fileProcessStatusReport)) {
				return false;
			}

			// Validate the billingApplicationAccntId
			billingApplicationAccntId = 4 < sizeOfTokens ? tokens[4] : null;
			if (!isValidElement("BillingApplicationAccntId", billingApplicationAccntId, record,
					fileProcessStatusReport)) {
				return false;
			}

			// Validate the paymentAmt
			paymentAmt = 5 < sizeOfTokens ? tokens[5] : null;
			// Amounts only need to parse as a double after trimming. "12.50" passes and "12,50"
			// fails, while Double.parseDouble also accepts forms such as "1e2".
			if (!isValidNumericElement("PaymentAmt", paymentAmt, record, fileProcessStatusReport)) {
				return false;
			}

			// Validate the convenienceFeeAmt
			convenienceFeeAmt = 6 < sizeOfTokens ? tokens[6] : null;
			if (!isValidNumericElement("ConvenienceFeeAmt", convenienceFeeAmt, record, fileProcessStatusReport)) {
				return false;
			}

			// Validate the totalTaxAmt
			totalTaxAmt = 7 < sizeOfTokens ? tokens[7] : null;
			if (!isValidNumericElement("TotalTaxAmt", totalTaxAmt, record, fileProcessStatusReport)) {
				return false;
			}

			// Validate the paymentScheduleCd
			paymentScheduleCd = 8 < sizeOfTokens ? tokens[8] : null;
			if (!isValidElement("PaymentScheduleCd", paymentScheduleCd, record, fileProcessStatusReport)) {
				return false;
			}

			// Validate the paymentProcessDate
			dateStr = 9 < sizeOfTokens ? tokens[9] : null;
			try {
				// Uses a twelve-hour clock with an AM/PM marker. Parsing is strict, so an
				// out-of-range part fails instead of rolling over; parse ignores text after the match.
				SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
				sdf.setLenient(false);
				// A missing date leaves dateStr null, and parse then throws NullPointerException
				// instead of ParseException. That exception is handled by the outer catch, which
				// writes the generic detail-record reason.
				sdf.parse(dateStr);

			} catch (ParseException e) {
				fileProcessStatusReport.setfailureReasons("The paymentProcessDate is invalid " + dateStr
						+ " for the record [" + record + "]");
				log.error("Date format parsing exception:" + dateStr, e);
				return false;

			}
			// Validate the paymentTypeCd
			paymentTypeCd = 10 < sizeOfTokens ? tokens[10] : null;
			if (!isValidElement("PaymentTypeCd", paymentTypeCd, record, fileProcessStatusReport)) {
				return false;
			}

			// Validate the consentMediumCd
			consentMediumCd = 11 < sizeOfTokens ? tokens[11] : null;
			if (!isValidElement("ConsentMediumCd", consentMediumCd, record, fileProcessStatusReport)) {
				return false;
			}

			// Validate the vendorCustomerTypeCd
			vendorCustomerNm = 12 < sizeOfTokens ? tokens[12] : null;
			// Index 12 is read into vendorCustomerNm but reported as VendorCustomerTypeCd, the
			// field the builder stores it in.
			if (!isValidElement("VendorCustomerTypeCd", vendorCustomerNm, record, fileProcessStatusReport)) {
				return false;
			}

			// Validate the customerTypeCd
			customerTypeCd = 13 < sizeOfTokens ? tokens[13] : null;
			if (!isValidElement("CustomerTypeCd", customerTypeCd, record, fileProcessStatusReport)) {
				return false;
			}

			// Validate the regionCd
			regionCd = 14 < sizeOfTokens ? tokens[14] : null;
			if (!isValidElement("RegionCd", regionCd, record, fileProcessStatusReport)) {
				return false;
			}

			// Validate the destApplicationCd
			destApplicationCd = 15 < sizeOfTokens ? tokens[15] : null;
			if (!isValidElement("DestinationApplicationCd", destApplicationCd, record, fileProcessStatusReport)) {
				return false;
			}

			// Validate the walletTypeCd
			walletTypeCd = 16 < sizeOfTokens ? tokens[16] : null;
			if (!isValidElement("WalletTypeCd", walletTypeCd, record, fileProcessStatusReport)) {
				return false;
			}

			// Validate the walletReferenceVal
			walletReferenceVal = 17 < sizeOfTokens ? tokens[17] : null;
			if (!isValidElement("WalletReferenceVal", walletReferenceVal, record, fileProcessStatusReport)) {
				return false;
			}

			// Validate the sourceSystemTransactionId
			String sourceSystemTransactionId = 19 < sizeOfTokens ? tokens[19] : null;
			// The id is read from index 19, skipping 18. A missing value fails on trim with
			// NullPointerException and is caught here too. Long.parseLong rejects decimals such as
			// "12.0" and anything outside the long range.
			try {
				Long.parseLong(sourceSystemTransactionId.trim());
			} catch (Exception e) {
				log.error("SourceSystemTransactionId parsing exception:" + sourceSystemTransactionId, e);
				fileProcessStatusReport.setfailureReasons("The SourceSystemTransactionId is invalid "
						+ sourceSystemTransactionId + " for the record [" + record + "]");
				return false;
			}

			/*
			 * Validate the Project Code .Determine the project code based on
			 * Billing Application CD, Customer Type CD, Source Application CD,
			 * Input Channel CD and Payment Schedule CD
			 */
			try {
				// Clearing first means a thrown lookup leaves null behind, rather than the code
				// from the previous record.
				projectCd = null;
				// The cache key is built from five codes: billing application, customer type,
				// source application, input channel and payment schedule.
				projectCd = getProjectCode(billingApplicationCd, customerTypeCd, sourceApplicationCd, inputChannelCd,
						paymentScheduleCd, record, fileProcessStatusReport);

				// getProjectCode has already written the "no project code" reason before returning
				// null.
				if (projectCd == null) {
					return false;
				}

			} catch (Exception e) {
				log.error("ProjectCode Extraction Failure from EPWFDB:" + billingApplicationCd + "- " + customerTypeCd
						+ " -" + "-" + regionCd, e);

				fileProcessStatusReport.setfailureReasons("ProjectCode Extraction Failure from EPWFDB:"
						+ billingApplicationCd + "- " + customerTypeCd + " -" + "-" + regionCd + " for the record ["
						+ record + "]");
				return false;
			}

		} catch (Exception e) {
			// Catches anything the field checks did not, such as a null record on split.
			log.error("Exception occured while validating information detail record [" + record + "]", e);

			fileProcessStatusReport.setfailureReasons("Exception occured while validating detail record [" + record
					+ "]");

			return false;

		}

		log.info("(-) isValidInformationDetailRecord()");
		return true;

	}

	/**
	 * @param element
	 *            , record,fileProcessStatusReport
	 * @return
	 */
	private static boolean isValidElement(String elementName, String element, String record,
			FileProcessStatusReport fileProcessStatusReport) {
		// Only presence is checked, as judged by MiscUtils.isStringNullOrEmpty; the content and
		// format of the value are not examined.
		if (MiscUtils.isStringNullOrEmpty(element)) {
			log.info("The " + elementName + " is invalid " + element + " for the record [" + record + "]");
			fileProcessStatusReport.setfailureReasons("The " + elementName + " is invalid " + element
					+ " for the record [" + record + "]");
			return false;
		}
		return true;
	}

	/**
	 * @param element
	 *            , record,fileProcessStatusReport
	 * @return
	 */
	private static boolean isValidNumericElement(String elementName, String element, String record,
			FileProcessStatusReport fileProcessStatusReport) {
		// Delegates to isValidAmount, which also treats null or empty as invalid, so a missing
		// amount and an unparseable one get the same reason.
		if (!isValidAmount(element)) {
			log.info("The " + elementName + " is invalid" + element + " for the record [" + record + "]");
			fileProcessStatusReport.setfailureReasons("The " + elementName + " is invalid " + element
					+ " for the record [" + record + "]");
			return false;
		}
		return true;
	}

	public static boolean isValidHeaderRecord(String record, FileProcessStatusReport fileProcessStatusReport) {
		// Expects the header tokens to be H, source application, file name and process date, and
		// checks them in that order, stopping at the first failure.
		log.info("(+) isValidHeaderRecord()");
		String tokens[] = record.split("\\|");
		int sizeOfTokens = tokens.length;
		String headerrecordTyp = sizeOfTokens > 0 ? tokens[0] : null;
		// The type token is trimmed and compared case-insensitively, so "h" is also accepted.
		if (MiscUtils.isStringNullOrEmpty(headerrecordTyp) || (!headerrecordTyp.trim().equalsIgnoreCase("H"))) {
			log.info("The header record is null or does not start with H");
			fileProcessStatusReport.setfailureReasons("The header record is null or does not start with H.");
			return false;
		}
		// Valid source application name?
		String sourceApplication = 1 < sizeOfTokens ? tokens[1] : null;
		log.info("sourceApplication::" + sourceApplication);

		// The source application must equal one entry of the configured list exactly, with no
		// trim, so " ABC" would not match "ABC". The list is re-read from properties on every
		// call.
		if (MiscUtils.isStringNullOrEmpty(sourceApplication) || (!getSourceApplicationCds().contains(sourceApplication))) {
			fileProcessStatusReport.setfailureReasons("The Header contains Invalid Source application.");
			return false;
		}
		// Valid File name?
		String fileName = 2 < sizeOfTokens ? tokens[2] : null;
		if (MiscUtils.isStringNullOrEmpty(fileName)) {
			log.info("Invalid FileName " + fileName);
			fileProcessStatusReport.setfailureReasons("The Header contains Invalid File name.");
			return false;
		}

		// processDate
		String processDate = 3 < sizeOfTokens ? tokens[3] : null;
		try {
			// Only the first eight characters are parsed, so anything after MMddyyyy is ignored. A
			// shorter or missing value throws from substring, and the broad catch turns that into
			// the date failure reason.
			processDate = processDate.substring(0,8);
			
			SimpleDateFormat sdf = new SimpleDateFormat
				("MMddyyyy");
			// Strict parsing rejects out-of-range parts, such as month 13, instead of rolling them
			// into the next year.
			sdf.setLenient(false);

			sdf.parse(processDate.trim());
		} catch (Exception e) {

			log.error("Date format parsing exception.ProcessDate:" + processDate, e);
			fileProcessStatusReport.setfailureReasons("The Header contains Invalid DateFormat or Date is null.");
			return false;
		}

		log.info("(-) isValidHeaderRecord()");
		return true;

	}

	public static boolean isValidTrailerRecord(String record, int fileRecordSize,
			FileProcessStatusReport fileProcessStatusReport) {
		log.info("(+) isValidTrailerRecord()");
		// Expects the trailer tokens to be T, total payment amount, file count and record count,
		// and checks them in that order.
		String tokens[] = record.split("\\|");
		int sizeOfTokens = tokens.length;
		String trailerrecordTyp = sizeOfTokens > 0 ? tokens[0] : null;

		if (MiscUtils.isStringNullOrEmpty(trailerrecordTyp) || (!trailerrecordTyp.trim().equalsIgnoreCase("T"))) {
			log.info("The trailer record is null or does not start with T");
			fileProcessStatusReport.setfailureReasons("The trailer record does not start with T.");

			return false;
		}

		// totalPmtAmt
		String totalPmtAmt = 1 < sizeOfTokens ? tokens[1] : null;
		// Only the format of the total is checked here: it must parse as a double after trimming.
		if (MiscUtils.isStringNullOrEmpty(totalPmtAmt) || (!isValidAmount(totalPmtAmt.trim()))) {
			log.info("Invalid Total PmtAmt" + totalPmtAmt);
			fileProcessStatusReport.setfailureReasons("The trailer record contains invalid payment amount.");

			return false;
		}
		// fileCount
		String fileCount = 2 < sizeOfTokens ? tokens[2] : null;
		// The file count must be present and pass MiscUtils.isNumeric; its value is not compared
		// with anything.
		if (MiscUtils.isStringNullOrEmpty(fileCount) || (!MiscUtils.isNumeric(fileCount.trim()))) {
			log.info("Invalid File Count " + fileCount);
			fileProcessStatusReport.setfailureReasons("The trailer record contains invalid file count.");

			return false;
		}
		// recordCount
		String recordCount = 3 < sizeOfTokens ? tokens[3] : null;
		if (MiscUtils.isStringNullOrEmpty(recordCount) || (!MiscUtils.isNumeric(recordCount.trim()))) {
			log.info("Invalid Record Count " + fileRecordSize + "  " + recordCount);
			fileProcessStatusReport.setfailureReasons("The trailer record contains invalid record count.");

			return false;
		}

		// The declared record count must equal the number of detail lines. A five-line file must
		// declare 3.
		if (!(Integer.parseInt(recordCount.trim()) == (fileRecordSize - 2))) {
			log.info("Invalid Record Count " + fileRecordSize + "  " + recordCount);
			fileProcessStatusReport.setfailureReasons("The trailer record contains invalid record count.");

			return false;

		}

		log.info("(-) isValidTrailerRecord()");
		return true;

	}

	/**
	 * @param amount
	 * @return
	 */
	private static boolean isValidAmount(String amount) {
		// Trims the value before parsing, so " 10.5 " counts as valid. Any parse exception is
		// logged and turns into false.
		if (MiscUtils.isStringNullOrEmpty(amount)) {
			log.info("The amount is empty/null");
			return false;
		} else {
			try {
				Double.parseDouble(amount.trim());
			} catch (Exception e) {
				log.error("Exception occured as amount is :" + amount, e);
				return false;
			}

		}
		return true;

	}

	/**
	 * @param record
	 * @param batchTransactionId
	 * @return
	 */
	private static BatchPaymentRequest buildBatchPaymentRequestRecord(String record, Long batchTransactionId) {
		// Uses the same token positions as isValidInformationDetailRecord and also reads optional
		// fields 18 and 20 to 28. Each value is trimmed, and missing or empty fields leave the
		// setter uncalled. The method always returns a new object and is expected to run after a
		// successful validation of the same record.
		log.info("(+) buildBatchPaymentRequestRecord()");

		BatchPaymentRequest batchPaymentRequest = new BatchPaymentRequest();

		String tokens[] = record.split("\\|");
		int sizeOfTokens = tokens.length;

		// mandatory
		String sourceApplicationCd = 1 < sizeOfTokens ? tokens[1] : null;
		if (!MiscUtils.isStringNullOrEmpty(sourceApplicationCd)) {
			batchPaymentRequest.setSourceApplicationCd(sourceApplicationCd.trim());
		}

		// mandatory
		String inputChannelCd = 2 < sizeOfTokens ? tokens[2] : null;
		if (!MiscUtils.isStringNullOrEmpty(inputChannelCd)) {
			batchPaymentRequest.setInputChannelCd(inputChannelCd.trim());
		}

		// mandatory
		String billingApplicationCd = 3 < sizeOfTokens ? tokens[3] : null;
		if (!MiscUtils.isStringNullOrEmpty(billingApplicationCd)) {
			batchPaymentRequest.setBillingApplicationCd(billingApplicationCd.trim());
		}

		// mandatory
		String billingApplicationAccntId = 4 < sizeOfTokens ? tokens[4] : null;
		if (!MiscUtils.isStringNullOrEmpty(billingApplicationAccntId)) {
			batchPaymentRequest.setBillingApplicationAccntId(billingApplicationAccntId.trim());
		}

		// mandatory
		String paymentAmt = 5 < sizeOfTokens ? tokens[5] : null;
		if (!MiscUtils.isStringNullOrEmpty(paymentAmt)) {
			// The parse here is not guarded, because validation has already checked the value. A
			// NumberFormatException would reach the caller's per-record catch.
			batchPaymentRequest.setPaymentAmt(Double.parseDouble(paymentAmt.trim()));
		}

		// mandatory
		String convenienceFeeAmt = 6 < sizeOfTokens ? tokens[6] : null;
		if (!MiscUtils.isStringNullOrEmpty(convenienceFeeAmt)) {
			batchPaymentRequest.setConvenienceFeeAmt(Double.parseDouble(convenienceFeeAmt.trim()));
		}

		// mandatory
		String totalTaxAmt = 7 < sizeOfTokens ? tokens[7] : null;
		if (!MiscUtils.isStringNullOrEmpty(totalTaxAmt)) {
			batchPaymentRequest.setTotalTaxAmt(Double.parseDouble(totalTaxAmt.trim()));
		}

		// mandatory
		String paymentScheduleCd = 8 < sizeOfTokens ? tokens[8] : null;
		if (!MiscUtils.isStringNullOrEmpty(paymentScheduleCd)) {
			batchPaymentRequest.setPaymentScheduleCd(paymentScheduleCd.trim());
		}

		// mandatory
		String dateStr = 9 < sizeOfTokens ? tokens[9] : null;
		Date paymentProcDt = null;
		try {
			// No setLenient(false) is applied here, but validation has already parsed the same
			// text strictly. A failure is only logged and leaves the date unset.
			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
			paymentProcDt = sdf.parse(dateStr.trim());
			batchPaymentRequest.setPaymentProcDt(paymentProcDt);
		} catch (Exception e) {

			log.error("Date format parsing exception:" + dateStr, e);
		}

		// mandatory
		String paymentTypeCd = 10 < sizeOfTokens ? tokens[10] : null;
		if (!MiscUtils.isStringNullOrEmpty(paymentTypeCd)) {
			batchPaymentRequest.setPaymentTypeCd(paymentTypeCd.trim());
		}

		// mandatory
		String consentMediumCd = 11 < sizeOfTokens ? tokens[11] : null;
		if (!MiscUtils.isStringNullOrEmpty(consentMediumCd)) {
			batchPaymentRequest.setConsentMediumCd(consentMediumCd.trim());
		}

		// mandatory
		String vendorCustomerTypeCd = 12 < sizeOfTokens ? tokens[12] : null;
		if (!MiscUtils.isStringNullOrEmpty(vendorCustomerTypeCd)) {
			batchPaymentRequest.setVendorCustomerTypeCd(vendorCustomerTypeCd.trim());
		}

		// mandatory
		String customerTypeCd = 13 < sizeOfTokens ? tokens[13] : null;
		if (!MiscUtils.isStringNullOrEmpty(customerTypeCd)) {
			batchPaymentRequest.setCustomerTypeCd(customerTypeCd.trim());
		}

		// mandatory
		String regionCd = 14 < sizeOfTokens ? tokens[14] : null;
		if (!MiscUtils.isStringNullOrEmpty(regionCd)) {
			batchPaymentRequest.setRegionCd(regionCd.trim());
		}

		// mandatory
		String destApplicationCd = 15 < sizeOfTokens ? tokens[15] : null;
		if (!MiscUtils.isStringNullOrEmpty(destApplicationCd)) {
			batchPaymentRequest.setDestApplicationCd(destApplicationCd.trim());
		}

		// mandatory
		String walletTypeCd = 16 < sizeOfTokens ? tokens[16] : null;
		if (!MiscUtils.isStringNullOrEmpty(walletTypeCd)) {
			batchPaymentRequest.setWalletTypeCd(walletTypeCd.trim());
		}

		// mandatory
		String walletReferenceVal = 17 < sizeOfTokens ? tokens[17] : null;
		if (!MiscUtils.isStringNullOrEmpty(walletReferenceVal)) {
			batchPaymentRequest.setWalletReferenceVal(walletReferenceVal.trim());
		}

		// Conditionally mandatory
		String paymentInstrumentRefVal = 18 < sizeOfTokens ? tokens[18] : null;
		if (!MiscUtils.isStringNullOrEmpty(paymentInstrumentRefVal)) {
			batchPaymentRequest.setPaymentInstrumentRefVal(paymentInstrumentRefVal.trim());
		}

		// Conditionally mandatory
		String sourceSystemTransactionId = 19 < sizeOfTokens ? tokens[19] : null;
		if (!MiscUtils.isStringNullOrEmpty(sourceSystemTransactionId)) {
			try {
				// A non-numeric id is only logged, so the request is still returned without it.
				batchPaymentRequest.setSourceSystemTransactionId(Long.parseLong(sourceSystemTransactionId.trim()));

			} catch (Exception e) {

				log.error("SourceSystemTransactionId parsing exception:" + sourceSystemTransactionId, e);
			}

		}

		// Optional
		String emailAdrs = 20 < sizeOfTokens ? tokens[20] : null;
		if (!MiscUtils.isStringNullOrEmpty(emailAdrs)) {
			batchPaymentRequest.setEmailAdrs(emailAdrs.trim());
		}

		// Optional
		String firstNm = 21 < sizeOfTokens ? tokens[21] : null;
		if (!MiscUtils.isStringNullOrEmpty(firstNm)) {
			batchPaymentRequest.setFirstNm(firstNm.trim());
		}

		// Optional
		String lastNm = 22 < sizeOfTokens ? tokens[22] : null;
		if (!MiscUtils.isStringNullOrEmpty(lastNm)) {
			batchPaymentRequest.setLastNm(lastNm.trim());
		}

		// Optional
		String businessNm = 23 < sizeOfTokens ? tokens[23] : null;
		if (!MiscUtils.isStringNullOrEmpty(businessNm)) {
			batchPaymentRequest.setBusinessNm(businessNm.trim());
		}

		// Optional
		String primaryDeliveryAddress = 24 < sizeOfTokens ? tokens[24] : null;
		if (!MiscUtils.isStringNullOrEmpty(primaryDeliveryAddress)) {
			batchPaymentRequest.setPrimaryDeliveryAddress(primaryDeliveryAddress.trim());
		}

		// Optional
		String secondaryDeliveryAddress = 25 < sizeOfTokens ? tokens[25] : null;
		if (!MiscUtils.isStringNullOrEmpty(secondaryDeliveryAddress)) {
			batchPaymentRequest.setSecondaryDeliveryAddress(secondaryDeliveryAddress.trim());
		}

		// Optional
		String cityNm = 26 < sizeOfTokens ? tokens[26] : null;
		if (!MiscUtils.isStringNullOrEmpty(cityNm)) {
			batchPaymentRequest.setCityNm(cityNm.trim());
		}

		// Optional
		String stateCd = 27 < sizeOfTokens ? tokens[27] : null;
		if (!MiscUtils.isStringNullOrEmpty(stateCd)) {
			batchPaymentRequest.setStateCd(stateCd.trim());
		}

		// Optional
		String postalCd = 28 < sizeOfTokens ? tokens[28] : null;
		if (!MiscUtils.isStringNullOrEmpty(postalCd)) {
			batchPaymentRequest.setPostalCd(postalCd.trim());
		}

		/* The Project Code is set by the preceding record validation */
		batchPaymentRequest.setProjectCode(projectCd);
		// Links the request to the batch that the caller is loading.
		batchPaymentRequest.setBatchTransactionId(batchTransactionId);
		/* Transaction Status value */
		batchPaymentRequest.setRecordStatusCd(EPWFReferenceDataConstants.RECORD_STATUS_CD.Pending.toString());

		// Attaches a newly constructed AuditingFields object to the request, without setting any
		// of its values here.
		AuditingFields auditingFields = new AuditingFields();
		batchPaymentRequest.setAuditFields(auditingFields);

		log.info("(-) buildBatchPaymentRequestRecord()");
		return batchPaymentRequest;
	}

	/**
	 * Retrieves the Source Applications cds from the RecurringPaymentFileProcess properties
	 *
	 * @return ArrayList<String>
	 */
	private static ArrayList<String> getSourceApplicationCds() {
		// Reads SOURCE_APPLICATION_CD from the RecurringPaymentFileProcess properties on every
		// call and splits it on commas. Entries are not trimmed, so "A, B" yields " B". Any
		// exception, such as a missing property, is logged and yields an empty list, which makes
		// every header fail its source check.
		log.info("(+) getSourceApplicationCds() ");
		ArrayList<String> paymentStatusArrayList = new ArrayList<String>();

		try {
			Properties props = PropertyManagerImpl.getInstance().getProperties("RecurringPaymentFileProcess");

			String[] sourceAppCds = props.get("SOURCE_APPLICATION_CD").toString().split("\\,");

			for (int i = 0; i < sourceAppCds.length; i++) {
				paymentStatusArrayList.add(sourceAppCds[i]);

			}
			log.info("SourceApplicationCds::" + paymentStatusArrayList);

		} catch (Exception e) {
			log.error("Error in ValidateRecurringPaymentFile in getSourceApplicationCds()..", e);
		}

		log.info("(-) getWorkNames() ");
		return paymentStatusArrayList;

	}

	/**
	 * Looks up the project code for the given code combination in the ProjectCodeDef cache
	 *
	 * @return the project code, or null if none exists
	 */
	private static String getProjectCode(String billingApplicationCd, String customerTypeCd,
			String sourceApplicationCd, String inputChannelId, String paymentScheduleCd, String record,
			FileProcessStatusReport fileProcessStatusReport) throws Exception {
		// The joined codes are used only in the log and failure text; the lookup key itself comes
		// from the cache's buildKey.
		String elementName = billingApplicationCd + "-" + customerTypeCd + "-" + sourceApplicationCd + "-"
				+ inputChannelId + "-" + paymentScheduleCd;

		String key = null;
		ProjectCodeDefCache cache = ProjectCodeDefCache.getInstance();

		key = cache.buildKey(billingApplicationCd, customerTypeCd, sourceApplicationCd, inputChannelId,
				paymentScheduleCd);

		log.info("\nProjectCodeDefCacheKey=[" + key + "]");
		// A cache miss writes a reason and returns null. Exceptions from the cache are not caught
		// here and propagate to the calling validator, which reports them.
		ProjectCodeDef pcd = cache.getProjectCodeDef(key);
		if (pcd != null) {

			return pcd.getProjectCode();
		}

		log.info("No Project Code Exist for" + elementName + " is invalid " + elementName + " for the record ["
				+ record + "]");
		fileProcessStatusReport.setfailureReasons("No Project Code Exist for" + elementName + "in EPWF DB"
				+ elementName + " for the record [" + record + "]");
		return null;

	}

	public static boolean validateCRISFileStructure(List<String> fileRecords,
			FileProcessStatusReport fileProcessStatusReport) {
		// Follows the same flow as validateFileStructure, applying the fixed-width CRIS header and
		// trailer checks instead.
		log.info("(+) validateCRISFileStructure()");
		int fileRecordSize;
		String headerRecord, trailerRecord;
		if (fileRecords != null && !fileRecords.isEmpty()) {

			fileRecordSize = fileRecords.size();

			// At least one detail line is required between the header and the trailer.
			if (fileRecordSize <= 2) {
				log.info("File does not have necessary records");
				fileProcessStatusReport.setfailureReasons("File does not have necessary records");
				return false;
			}

			// Extract Header Record and validate
			headerRecord = fileRecords.get(0);
			// Extract Trailer record and validate
			trailerRecord = fileRecords.get(fileRecords.size() - 1);
			if (isValidCRISHeaderRecord(headerRecord, fileProcessStatusReport)
					&& isValidCRISTrailerRecord(trailerRecord, fileRecordSize, fileProcessStatusReport)) {
				log.info("(-)ValidateFile()");
				return true;
			}

		} else {
			log.info("Empty file recieved from CRIS");
			fileProcessStatusReport.setfailureReasons("Empty file recieved from CRIS.File does not have necessary records");
			return false;
		}

		return false;

	}

	public static boolean validateCRISRecsAndPersist(List<String> fileRecords, File batchPaymentRequestFile,
			FileProcessStatusReport fileProcessStatusReport, Long batchTransactionId) {
		log.info("(+) validateCRISRecsAndPersist()");
		boolean isValidRecord = true;
		String record = null;
		long nbrOfRecsPersisted = 0;
		long nbrOfErredRecords = 0;
		BatchPaymentRequest batchPaymentRequest = null;
		BatchPaymentRequestDAO batchPaymentRequestDao = null;
		Long batchPaymentRequestId = null;
		// The header's process date, taken from the characters at offsets 36 to 48, is converted
		// once and shared by every record. This is the same slice that isValidCRISHeaderRecord
		// checks.
		String pmtProcessDate = MiscUtils.convertYYYYMMDDToDateString(fileRecords.get(0).substring(36, 49));
		// The header's characters at offsets 18 to 25 form the source transaction id, which is
		// applied to and validated for every record.
		String srcSysTransId = fileRecords.get(0).substring(18, 26);
		if (fileRecords != null && !fileRecords.isEmpty()) {

			try {
				batchPaymentRequestDao = (BatchPaymentRequestDAO) ServiceLocator.getInstance().getEJB(
						"com.minozo.epwf.services.dao.BatchPaymentRequestDAO");
			} catch (ServiceLocatorException ex) {
				nbrOfErredRecords++;
				log.error("Service Locator Exception occured while creating BatchPaymentRequest for record [" + record
						+ "]", ex);
				fileProcessStatusReport
						.setfailureReasons("Service Locator Exception occured while creating BatchPaymentRequest for record ["
								+ record + "]");
			}
			
			//Set the channel from file name
			String fileName = batchPaymentRequestFile.getName();
			String inputChannelId = null;
			// The channel comes from the file name, with CRIS_CC tested first. A name containing
			// both tokens therefore gets CRIS_CC, and a name containing neither leaves null for
			// the project code lookup.
			if(fileName!=null && fileName.contains(EPWFReferenceDataConstants.INPUT_CHANNEL_CD.CRIS_CC.toString())){
				inputChannelId = EPWFReferenceDataConstants.INPUT_CHANNEL_CD.CRIS_CC.toString();
			}
			else if(fileName!=null && fileName.contains(EPWFReferenceDataConstants.INPUT_CHANNEL_CD.CRIS_ACH.toString())){
				inputChannelId = EPWFReferenceDataConstants.INPUT_CHANNEL_CD.CRIS_ACH.toString();
			}
			
			// Ignore the header and trailer records.Header and Trailer records
			// are already validated
			for (int recIndex = 1; recIndex < (fileRecords.size() - 1); recIndex++) {
				/*
				 * Validate each mandatory field.
				 */
				record = fileRecords.get(recIndex);
				try {
					// Validation sets projectCd, which the build on the next line copies into the
					// request, so these two calls must stay in this order.
					if (isValidCRISInformationDetailRecord(record, fileProcessStatusReport, srcSysTransId, inputChannelId)) {
						// The header-derived date and transaction id are passed to the builder for
						// every record instead of being read from the detail line.
						batchPaymentRequest = buildCRISBatchPaymentRequestRecord(record, batchTransactionId, pmtProcessDate, srcSysTransId);

						if (batchPaymentRequest != null) {
							try {
								batchPaymentRequestId = batchPaymentRequestDao.createEntity(batchPaymentRequest)
										.getBatchPaymentRequestId();
								if (batchPaymentRequestId != null) {
									nbrOfRecsPersisted++;
									log.info("BatchPaymentRequest is created with record id:" + batchPaymentRequestId
											+ "and so persisted record count is incremented to:" + nbrOfRecsPersisted);
								} else {
									nbrOfErredRecords++;
									log.info("BatchPaymentRequest is not created properly for record [" + record + "]");
									fileProcessStatusReport
											.setfailureReasons("BatchPaymentRequest is not created properly for record ["
													+ record + "]");
								}

							} catch (EPWFDAOException e) {
								nbrOfErredRecords++;
								log.error("EPWFDAO Exception occured while creating BatchPaymentRequest for record ["
										+ record + "]", e);
								fileProcessStatusReport
										.setfailureReasons("EPWFDAO Exception occured while creating BatchPaymentRequest for record ["
												+ record + "]");

							} catch (Exception e) {
								nbrOfErredRecords++;
								log.error("Exception occured while creating BatchPaymentRequest for record [ [" + record
										+ "]", e);
								fileProcessStatusReport
										.setfailureReasons("Exception occured while creating BatchPaymentRequest for record [["
												+ record + "]");
							}
						} else {
							nbrOfErredRecords++;
							log.info("BatchPaymentRequest is not build properly for record [" + record + "]");
							fileProcessStatusReport
									.setfailureReasons("BatchPaymentRequest is not created properly for record ["
											+ record + "]");
						}
					} else {
						// The validator has already recorded the reason, so only the error count
						// changes.
						nbrOfErredRecords++;
						log.info("The information detail record is not valid and so number of erred records is incremented to :"
								+ nbrOfErredRecords);
					}
				} catch (Exception ex) {
					nbrOfErredRecords++;
					log.error("Exception occured while validating/persisting record [" + record + "]", ex);
					fileProcessStatusReport.setfailureReasons("Exception occured while validating/persisting record ["
							+ record + "]");
				}
			}

			// The rename happens after the loop whatever the error count was, and only the log
			// message depends on its result.
			if (!FileProcessUtil.appendFileSuffix(batchPaymentRequestFile.getAbsolutePath(), "LOADED")) {
				log.info("File rename failed for file: " + batchPaymentRequestFile);
			} else {
				log.info("File rename succeeded for file: " + batchPaymentRequestFile);
			}
			/*
			 * Set the counts on the status report
			 */
			fileProcessStatusReport.setNbrOfSuccessfulRecsLoaded(new Long(fileRecords.size() - 2));
			// The read count includes the header and trailer, and the loaded count above is the
			// detail-line count, size minus 2.
			fileProcessStatusReport.setNbrOfRecsRead(new Long(fileRecords.size()));
			fileProcessStatusReport.setNbrOfErredRecords(nbrOfErredRecords);
			fileProcessStatusReport.setNbrOfRecsPersisted(nbrOfRecsPersisted);

		} else {
			isValidRecord = false;

		}

		log.info("Are all the records valid and persisted" + isValidRecord);

		log.info("(-) validateCRISRecsAndPersist()");
		return isValidRecord;
	}

	/**
	 * @param record
	 * @param fileProcessStatusReport
	 * @return
	 */
	private static boolean isValidCRISInformationDetailRecord(String record,
			FileProcessStatusReport fileProcessStatusReport, String srcSysTransId, String inputChannelId) {
		// Reads fixed-width slices: the account at offsets 0 to 16, a one-character customer type
		// at 21, the amount at 23 to 32 and the wallet reference at 195 to 214. A line shorter
		// than 215 characters throws from substring, and the outer catch reports it with the
		// generic reason.
		log.info("(+) isValidCRISInformationDetailRecord()");

		try {
			String billingApplicationAccntId, paymentAmt, customerTypeCd, walletReferenceVal;
			log.info("record length..." + record.length());

			// Validate the billingApplicationAccntId
			billingApplicationAccntId = record.substring(0, 17);
			if (!isValidElement("BillingApplicationAccntId", billingApplicationAccntId, record,
					fileProcessStatusReport)) {
				return false;
			}

			// Validate the paymentAmt
			paymentAmt = record.substring(23, 33);
			// The ten-character amount is parsed whole here, so "0000012345" passes as 12345. The
			// builder, however, stores it as 123.45, reading the first eight characters as the
			// integer part and the last two as decimals.
			if (!isValidNumericElement("PaymentAmt", paymentAmt, record, fileProcessStatusReport)) {
				return false;
			}
			String vendorCustomerNm;
			// Validate the vendorCustomerTypeCd
			vendorCustomerNm = record.substring(21, 22);
			// This check and the customer type check below read the same character at offset 21.
			if (!isValidElement("VendorCustomerTypeCd", vendorCustomerNm, record, fileProcessStatusReport)) {
				return false;
			}

			// Validate the customerTypeCd
			customerTypeCd = record.substring(21, 22);
			if (!isValidElement("CustomerTypeCd", customerTypeCd, record, fileProcessStatusReport)) {
				return false;
			}

			// Validate the walletReferenceVal
			walletReferenceVal = record.substring(195, 215);
			if (!isValidElement("WalletReferenceVal", walletReferenceVal, record, fileProcessStatusReport)) {
				return false;
			}

			// Validate the sourceSystemTransactionId
			String sourceSystemTransactionId = srcSysTransId;
			try {
				// The id comes from the header, so a bad header id makes every detail record in
				// the file fail here.
				Long.parseLong(sourceSystemTransactionId.trim());
			} catch (Exception e) {
				log.error("SourceSystemTransactionId parsing exception:" + sourceSystemTransactionId, e);
				fileProcessStatusReport.setfailureReasons("The SourceSystemTransactionId is invalid "
						+ sourceSystemTransactionId + " for the record [" + record + "]");
				return false;
			}

			/*
			 * Validate the Project Code .Determine the project code based on
			 * the CRIS application, Customer Type CD, Input Channel CD and
			 * the recurring payment schedule
			 */
			try {
				projectCd = null;
				// The raw type character is mapped through MiscUtils.determineCustomerType before
				// the lookup. The key uses CRIS as both the billing and the source application,
				// the channel taken from the file name, and the recurring schedule.
				customerTypeCd = MiscUtils.determineCustomerType(record.substring(21, 22));
				projectCd = getProjectCode(EPWFReferenceDataConstants.APPLICATION_CD.CRIS.toString(),
						customerTypeCd, EPWFReferenceDataConstants.APPLICATION_CD.CRIS.toString(), inputChannelId,
						PaymentScheduleTypeDocument.PaymentScheduleType.RECURRING.toString(), record,
						fileProcessStatusReport);
				
				log.info("Project Cd.."+projectCd);

				if (projectCd == null) {
					return false;
				}

			} catch (Exception e) {
				log.error("ProjectCode Extraction Failure from EPWFDB:CRIS- " + customerTypeCd
						+ " -" + "-" + "IR", e);

				fileProcessStatusReport.setfailureReasons("ProjectCode Extraction Failure from EPWFDB:CRIS- "
						+ customerTypeCd + " -" + "-" + "IR"
						+ " for the record [" + record + "]");
				return false;
			}

		} catch (Exception e) {
			log.error("Exception occured while validating information detail record [" + record + "]", e);

			fileProcessStatusReport.setfailureReasons("Exception occured while validating detail record [" + record
					+ "]");

			return false;

		}

		log.info("(-) isValidCRISInformationDetailRecord()");
		return true;

	}

	public static boolean isValidCRISHeaderRecord(String record, FileProcessStatusReport fileProcessStatusReport) {
		log.info("(+) isValidCRISHeaderRecord()");
		// Requires the first character to be "1". An empty header would throw from substring,
		// since only ParseException is caught below.
		String headerrecordTyp = record.substring(0, 1);
		if (MiscUtils.isStringNullOrEmpty(headerrecordTyp) || (!headerrecordTyp.trim().equalsIgnoreCase("1"))) {
			log.info("The header record is null or does not start with 1");
			fileProcessStatusReport.setfailureReasons("The header record is null or does not start with 1.");
			return false;
		}
		// Valid source application name?
		String sourceApplication = record.substring(2, 6);
		// The four characters at offsets 2 to 5 must match a configured source application
		// exactly, with no trim applied.
		log.info("sourceApplication::" + sourceApplication);

		if (MiscUtils.isStringNullOrEmpty(sourceApplication)
				|| (!getSourceApplicationCds().contains(sourceApplication))) {
			fileProcessStatusReport.setfailureReasons("The Header contains Invalid Source application.");
			return false;
		}

		StringBuffer processDate = new StringBuffer();

		try {
			// processDate
			log.info(record.substring(36, 49));
			// Rearranges the 13 characters at offset 36. Calling them c0 to c12, the string parsed
			// is c4 c5, c6 c7, c0 to c4, then c8 to c12. The format is left lenient.
			processDate.append(record.substring(40, 42));
			processDate.append(record.substring(42, 44));
			processDate.append(record.substring(36, 41));
			processDate.append(record.substring(44, 49));

			SimpleDateFormat sdf = new SimpleDateFormat("MMddyyyy:hhmm");

			sdf.parse(processDate.toString().trim());
		} catch (ParseException e) {

			log.error("Date format parsing exception.ProcessDate:" + processDate, e);
			fileProcessStatusReport.setfailureReasons("The Header contains Invalid DateFormat or Date is null.");
			return false;
		}
		// Converts the same slice the way the loader does, then parses it with the format the CRIS
		// builder uses. This confirms that the value later stored as the payment process date will
		// parse.
		String pmtProcessDate = MiscUtils.convertYYYYMMDDToDateString(record.substring(36, 49));
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm");

			sdf.parse(pmtProcessDate);
		} catch (ParseException e) {
			fileProcessStatusReport.setfailureReasons("The paymentProcessDate is invalid " + pmtProcessDate
					+ " for the record [" + record + "]");
			log.error("Date format parsing exception:" + pmtProcessDate, e);
			return false;

		}

		log.info("(-) isValidCRISHeaderRecord()");
		return true;

	}

	public static boolean isValidCRISTrailerRecord(String record, int fileRecordSize,
			FileProcessStatusReport fileProcessStatusReport) {
		log.info("(+) isValidCRISTrailerRecord()");
		// Requires the first character to be "2".
		String trailerrecordTyp = record.substring(0, 1);

		if (MiscUtils.isStringNullOrEmpty(trailerrecordTyp) || (!trailerrecordTyp.trim().equalsIgnoreCase("2"))) {
			log.info("The trailer record is null or does not start with 2");
			fileProcessStatusReport.setfailureReasons("The trailer record does not start with 2");

			return false;
		}

		// totalPmtAmt
		String totalPmtAmt = record.substring(9, 24).trim();
		if (MiscUtils.isStringNullOrEmpty(totalPmtAmt) || (!isValidAmount(totalPmtAmt.trim()))) {
			log.info("Invalid Total PmtAmt" + totalPmtAmt);
			fileProcessStatusReport.setfailureReasons("The trailer record contains invalid payment amount.");

			return false;
		}
		// fileCount
		String fileCount = record.substring(2, 8).trim();
		if (MiscUtils.isStringNullOrEmpty(fileCount) || (!MiscUtils.isNumeric(fileCount.trim()))
				|| !(Integer.parseInt(fileCount.trim()) == (fileRecordSize - 2))) {
			log.info("Invalid File Count " + fileCount);
			fileProcessStatusReport.setfailureReasons("The trailer record contains invalid file count.");

			return false;
		}

		log.info("(-) isValidCRISTrailerRecord()");
		return true;

	}

	private static BatchPaymentRequest buildCRISBatchPaymentRequestRecord(String record, Long batchTransactionId,
			String pmtProcessDate, String srcSysTransId) {
		// Most values are constants for CRIS. The record supplies the account, amount, customer
		// type, name, address, city, state, postal code, wallet reference and sign-up date, while
		// the date and transaction id come from the header. Like the pipe builder, it relies on
		// projectCd set by the preceding validation.
		log.info("(+) buildBatchPaymentRequestRecord()");

		BatchPaymentRequest batchPaymentRequest = new BatchPaymentRequest();

		// mandatory
		String sourceApplicationCd = EPWFReferenceDataConstants.APPLICATION_CD.CRIS.toString();
		if (!MiscUtils.isStringNullOrEmpty(sourceApplicationCd)) {
			batchPaymentRequest.setSourceApplicationCd(sourceApplicationCd.trim());
		}

		// mandatory
		String inputChannelCd = EPWFReferenceDataConstants.BILLING_APPICATION_ID.CRIS.toString();
		// The input channel field is filled from the CRIS constant of BILLING_APPICATION_ID, not
		// from the channel detected in the file name.
		if (!MiscUtils.isStringNullOrEmpty(inputChannelCd)) {
			batchPaymentRequest.setInputChannelCd(inputChannelCd.trim());
		}

		// mandatory
		String billingApplicationCd = EPWFReferenceDataConstants.APPLICATION_CD.CRIS.toString();
		if (!MiscUtils.isStringNullOrEmpty(billingApplicationCd)) {
			batchPaymentRequest.setBillingApplicationCd(billingApplicationCd.trim());
		}

		// mandatory
		String billingApplicationAccntId = record.substring(0, 17);
		if (!MiscUtils.isStringNullOrEmpty(billingApplicationAccntId)) {
			batchPaymentRequest.setBillingApplicationAccntId(billingApplicationAccntId.trim());
		}

		// mandatory
		String paymentAmt = record.substring(23, 33);
		if (!MiscUtils.isStringNullOrEmpty(paymentAmt)) {
			DecimalFormat df = new DecimalFormat("0.00");
			// Splits the ten-character amount into eight integer digits and two decimals:
			// "0000012345" becomes "00000123.45", which is 123.45. The DecimalFormat output is
			// used only for logging; the double itself is stored.
			double fmtPmtAmt = Double.parseDouble(paymentAmt.substring(0, 8).trim() + "."
					+ paymentAmt.substring(8, 10).trim());
			df.format(fmtPmtAmt);
			log.info("Payment Amt.." + df.format(fmtPmtAmt));
			batchPaymentRequest.setPaymentAmt(fmtPmtAmt);
		}

		// mandatory
		String convenienceFeeAmt = "0.00";
		if (!MiscUtils.isStringNullOrEmpty(convenienceFeeAmt)) {
			// CRIS detail lines carry no fee or tax, so both are stored as zero.
			batchPaymentRequest.setConvenienceFeeAmt(Double.parseDouble(convenienceFeeAmt.trim()));
		}

		// mandatory
		String totalTaxAmt = "0.00";
		if (!MiscUtils.isStringNullOrEmpty(totalTaxAmt)) {
			batchPaymentRequest.setTotalTaxAmt(Double.parseDouble(totalTaxAmt.trim()));
		}

		// mandatory
		String paymentScheduleCd = EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.Recurring.toString();
		if (!MiscUtils.isStringNullOrEmpty(paymentScheduleCd)) {
			batchPaymentRequest.setPaymentScheduleCd(paymentScheduleCd.trim());
		}

		// mandatory
		String dateStr = pmtProcessDate;
		Date paymentProcDt = null;
		try {
			// Parses the header date with default leniency. A failure is only logged and leaves
			// the date unset.
			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm");
			paymentProcDt = sdf.parse(dateStr.trim());
			batchPaymentRequest.setPaymentProcDt(paymentProcDt);
		} catch (Exception e) {

			log.error("Date format parsing exception:" + dateStr, e);
		}

		// mandatory
		String paymentTypeCd = EPWFReferenceDataConstants.PAYMENT_TYPE.P.toString();
		if (!MiscUtils.isStringNullOrEmpty(paymentTypeCd)) {
			batchPaymentRequest.setPaymentTypeCd(paymentTypeCd.trim());
		}

		// mandatory
		String consentMediumCd = EPWFReferenceDataConstants.CONSENT_MEDIUM_CD.Recurring.toString();
		if (!MiscUtils.isStringNullOrEmpty(consentMediumCd)) {
			batchPaymentRequest.setConsentMediumCd(consentMediumCd.trim());
		}

		// mandatory
		String vendorCustomerTypeCd = ((MiscUtils.determineCustomerType(record.substring(21, 22))
				.equalsIgnoreCase(EPWFReferenceDataConstants.CUSTOMER_TYPE.CON.toString()))) ? EPWFReferenceDataConstants.VENDOR_CUSTOMER_TYPE_CD.Private.toString()
						: EPWFReferenceDataConstants.VENDOR_CUSTOMER_TYPE_CD.Business.toString();
		// Customer type CON maps to the Private vendor type, and any other value maps to Business.
		if (!MiscUtils.isStringNullOrEmpty(vendorCustomerTypeCd)) {
			batchPaymentRequest.setVendorCustomerTypeCd(vendorCustomerTypeCd.trim());
		}

		// mandatory
		String customerTypeCd = MiscUtils.determineCustomerType(record.substring(21, 22));
		if (!MiscUtils.isStringNullOrEmpty(customerTypeCd)) {
			batchPaymentRequest.setCustomerTypeCd(customerTypeCd.trim());
		}

		// mandatory
		String regionCd = EPWFReferenceDataConstants.REGION_CD.IR.toString();
		if (!MiscUtils.isStringNullOrEmpty(regionCd)) {
			batchPaymentRequest.setRegionCd(regionCd.trim());
		}

		// mandatory
		String destApplicationCd = EPWFReferenceDataConstants.APPLICATION_CD.XCASH.toString();
		if (!MiscUtils.isStringNullOrEmpty(destApplicationCd)) {
			batchPaymentRequest.setDestApplicationCd(destApplicationCd.trim());
		}

		// mandatory
		String walletTypeCd = EPWFReferenceDataConstants.WALLET_TYPE.REC.toString();
		if (!MiscUtils.isStringNullOrEmpty(walletTypeCd)) {
			batchPaymentRequest.setWalletTypeCd(walletTypeCd.trim());
		}

		// mandatory
		String walletReferenceVal = record.substring(195, 215);
		if (!MiscUtils.isStringNullOrEmpty(walletReferenceVal)) {
			batchPaymentRequest.setWalletReferenceVal(walletReferenceVal.trim());
		}

		// Conditionally mandatory
		String paymentInstrumentRefVal = null;

		batchPaymentRequest.setPaymentInstrumentRefVal(paymentInstrumentRefVal);
		// mandatory
		String sourceSystemTransactionId = srcSysTransId;
		if (!MiscUtils.isStringNullOrEmpty(sourceSystemTransactionId)) {
			try {
				batchPaymentRequest.setSourceSystemTransactionId(Long.parseLong(sourceSystemTransactionId.trim()));

			} catch (Exception e) {

				log.error("SourceSystemTransactionId parsing exception:" + sourceSystemTransactionId, e);
			}

		}

		// Optional
		String emailAdrs = null;

		batchPaymentRequest.setEmailAdrs(emailAdrs);
		// Optional
		String firstNm = "";
		// The 50-character name field at offset 33 is split on single spaces. Padding between
		// words gives empty tokens, while trailing padding is dropped by split.
		String [] nameHolder = record.substring(33, 83).split(" ");
		if (customerTypeCd.equalsIgnoreCase(EPWFReferenceDataConstants.CUSTOMER_TYPE.CON.toString()) && nameHolder!=null && nameHolder.length>0) {
			// Applies only to CON customers. If the field starts with a space the first token is
			// empty, and "." is stored instead.
			firstNm = nameHolder[0];
		}
		if (!MiscUtils.isStringNullOrEmpty(firstNm)) {
			batchPaymentRequest.setFirstNm(firstNm.trim());
		}else{
			batchPaymentRequest.setFirstNm(".");
		}

		// Optional
		String lastNm = "";
		

		// Joins the remaining tokens with trailing spaces, so "AAA BBB CCC" gives "BBB CCC "
		// before trimming; non-CON customers keep an empty last name.
		if (customerTypeCd.equalsIgnoreCase(EPWFReferenceDataConstants.CUSTOMER_TYPE.CON.toString())) {
			
			for (int i = 1; i <nameHolder.length;i++) {//Starting from second element... first name is prefix.
				lastNm = lastNm + nameHolder[i] + " ";
				
			}
		
		}
		if (!MiscUtils.isStringNullOrEmpty(lastNm)) {
			// The 30-character cap is applied before trimming, so a 35-character value is cut to
			// its first 30 characters and then trimmed.
			if(lastNm.length()>30){
				batchPaymentRequest.setLastNm(lastNm.substring(0,30).trim());
			}else{
				batchPaymentRequest.setLastNm(lastNm.trim());
			}
		}else{
			batchPaymentRequest.setLastNm(".");
		}

		// Optional
		String businessNm = (customerTypeCd.equalsIgnoreCase(EPWFReferenceDataConstants.CUSTOMER_TYPE.CON.toString())) ? null : record.substring(33, 83);
		// Non-CON customers store the whole trimmed name field as the business name, and CON
		// customers get ".".
		if (!MiscUtils.isStringNullOrEmpty(businessNm)) {
			batchPaymentRequest.setBusinessNm(businessNm.trim());
		}else{
			batchPaymentRequest.setBusinessNm(".");
		}

		// Optional
		String primaryDeliveryAddress = record.substring(83, 118);
		if (!MiscUtils.isStringNullOrEmpty(primaryDeliveryAddress)) {
			batchPaymentRequest.setPrimaryDeliveryAddress(primaryDeliveryAddress.trim());
		}

		// Optional
		String secondaryDeliveryAddress = null;

		batchPaymentRequest.setSecondaryDeliveryAddress(secondaryDeliveryAddress);

		// Optional
		String cityNm = record.substring(133, 183);
		if (!MiscUtils.isStringNullOrEmpty(cityNm)) {
			batchPaymentRequest.setCityNm(cityNm.trim());
		}

		// Optional
		String stateCd = record.substring(183, 185);
		if (!MiscUtils.isStringNullOrEmpty(stateCd)) {
			batchPaymentRequest.setStateCd(stateCd.trim());
		}

		// Optional
		String postalCd = record.substring(185, 194);
		if (!MiscUtils.isStringNullOrEmpty(postalCd)) {
			batchPaymentRequest.setPostalCd(postalCd.trim());
		}
		
		// Optional
		String signUpDt = record.substring(270, 280);
		// Substring requires the record to have at least 280 characters, more than validation
		// checks. A shorter one throws into the loader's per-record catch. The date parse is
		// lenient, and a failure is only logged.
		if (!MiscUtils.isStringNullOrEmpty(signUpDt)) {
			try {		
				Date snUpDt = null;
				snUpDt = new SimpleDateFormat("MM/dd/yyyy")
						.parse(signUpDt.trim());
				
				log.info("SignUp Dt.."+snUpDt);
				batchPaymentRequest.setSignUpDt(snUpDt);
			} catch (Exception e) {
				log.error("Date format parsing exception:" + signUpDt, e);
			}
			
		}

		/* The Project Code is set by the preceding record validation */
		batchPaymentRequest.setProjectCode(projectCd);
		// Ties the request to the caller's batch, just as the pipe-delimited builder does.
		batchPaymentRequest.setBatchTransactionId(batchTransactionId);
		/* Transaction Status value */
		batchPaymentRequest.setRecordStatusCd(EPWFReferenceDataConstants.RECORD_STATUS_CD.Pending.toString());

		AuditingFields auditingFields = new AuditingFields();
		batchPaymentRequest.setAuditFields(auditingFields);

		log.info("(-) buildBatchPaymentRequestRecord()");
		return batchPaymentRequest;
	}

}
