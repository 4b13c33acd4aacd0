/*
 * Validates a fixed-width recurring card payment file from CRIS and turns each detail line into a
 * persisted BatchPaymentRequest. validateCRISFileStructure is meant to run first: it checks the
 * header (first line) and the trailer (last line), and the trailer check also sums the detail
 * totals. validateCRISRecsAndPersist then walks the detail lines between them. Each line is
 * validated, built into a request, saved through the BatchPaymentRequestDAO, and the file is
 * renamed with a LOADED suffix. Every failure is written to the shared FileProcessStatusReport,
 * and the first failing detail line stops processing. A static project code links each detail
 * line's validation to its build, so the two must run in that order for the same line.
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
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ValidateCRISCCRecurringPaymentFile {

	private static Log log = LogFactory
			.getLog(ValidateCRISCCRecurringPaymentFile.class);

	/**
	 * Static, so one value is shared by all callers. isValidCRISInformationDetailRecord resets it
	 * to null and then sets it from the cache lookup. buildCRISBatchPaymentRequestRecord copies it
	 * onto the request, so it holds the code for whichever line was validated most recently.
	 */
	private static String projectCd = "";

	StringBuffer processDate = null;

	/**
	 * Returns true only if the list is non-empty, has more than two lines, and both the header and
	 * the trailer pass. Each failure adds one reason to the report. A short header or trailer
	 * makes substring throw StringIndexOutOfBoundsException, which this method does not catch. A
	 * detail total at 307–318 that cannot be read as a number throws NumberFormatException out of
	 * the trailer sum check.
	 */
	public static boolean validateCRISFileStructure(List<String> fileRecords,
			FileProcessStatusReport fileProcessStatusReport) {

		log.info("(+) validateCRISFileStructure()");
		if (fileRecords == null || fileRecords.isEmpty()) {
			log.info("Empty file recieved from CRIS");
			fileProcessStatusReport
					.setfailureReasons("Empty file recieved from CRIS.File does not have necessary records");
			return false;
		}
		int fileRecordSize = fileRecords.size();
		// Two lines would be only a header and a trailer. At least one detail line is needed, and
		// the trailer count check relies on size minus two being the number of detail lines.
		if (fileRecordSize <= 2) {
			log
					.info("File does not have necessary records");
			fileProcessStatusReport
					.setfailureReasons("File does not have necessary records");
			return false;
		}
		// Header record
		String headerRecord = fileRecords.get(0);

		// Trailer record
		String trailerRecord = fileRecords
				.get(fileRecords.size() - 1);

		// Validate header
		if (!isValidCRISHeaderRecord(headerRecord, fileProcessStatusReport)) {
			// The header is checked before the trailer, and a header failure returns without
			// checking the trailer, so the report carries only the header's reason.
			return false;
		}
		// Validate trailer
		if (!isValidCRISTrailerRecord(trailerRecord, fileRecordSize,
				fileProcessStatusReport, fileRecords)) {
			return false;
		}
		log.info("(-)ValidateFile()");
		return true;

	}

	/**
	 * Assumes the file structure already passed, because the header is sliced before the null
	 * check. The header supplies the process date (50–58) and the source transaction id (18–26),
	 * which every detail line shares. Detail lines that pass are saved one at a time. The first
	 * failure returns false at once, after any earlier lines have already gone to createEntity.
	 * The report counts are set only when the whole loop completes.
	 */
	public static boolean validateCRISRecsAndPersist(List<String> fileRecords,
			File batchPaymentRequestFile,
			FileProcessStatusReport fileProcessStatusReport,
			Long batchTransactionId) {

		log.info("(+) validateCRISRecsAndPersist()");
		boolean isValidRecord = true;
		String record = null;
		long nbrOfRecsPersisted = 0;
		long nbrOfErredRecords = 0;
		BatchPaymentRequest batchPaymentRequest = null;
		BatchPaymentRequestDAO batchPaymentRequestDao = null;
		Long batchPaymentRequestId = null;

		// Converted through MiscUtils into the MM/dd/yyyy text that
		// buildCRISBatchPaymentRequestRecord parses into the payment processing date. The header
		// check has already confirmed this conversion parses with that pattern.
		String pmtProcessDate = MiscUtils.convertYYYYMMDDToDateStr(fileRecords
				.get(0).substring(50, 58));
		String srcSysTransId = fileRecords.get(0).substring(18, 26);

		if (fileRecords == null || fileRecords.isEmpty()) {
			isValidRecord = false;
		} else {
			try {
				// The DAO is looked up once for the whole file. If the lookup fails, the catch
				// below marks the run invalid before any line is read, and record is still null in
				// the message.
				batchPaymentRequestDao = (BatchPaymentRequestDAO) ServiceLocator
						.getInstance()
						.getEJB(
								"com.minozo.epwf.services.dao.BatchPaymentRequestDAO");
				// Skips index 0 (header) and the last index (trailer). With 5 lines, indexes 1 to
				// 3 are processed.
				for (int recIndex = 1; recIndex < fileRecords.size() - 1; recIndex++) {
					record = fileRecords.get(recIndex);
					try {
						// Validation must come first, because it sets the static projectCd that
						// the build step copies onto the request.
						if (isValidCRISInformationDetailRecord(record,
								fileProcessStatusReport, srcSysTransId)) {
							batchPaymentRequest = buildCRISBatchPaymentRequestRecord(
									record, batchTransactionId, pmtProcessDate,
									srcSysTransId);
							if (batchPaymentRequest != null) {
								try {
									// The request counts as persisted only if the returned entity
									// carries a generated id. A null id is treated as a failure
									// just like a DAO exception.
									batchPaymentRequestId = batchPaymentRequestDao
											.createEntity(batchPaymentRequest)
											.getBatchPaymentRequestId();

									if (batchPaymentRequestId != null) {
										nbrOfRecsPersisted++;
										log
												.info("BatchPaymentRequest is created with record id:"
														+ batchPaymentRequestId
														+ "and so persisted record count is incremented to:"
														+ nbrOfRecsPersisted);
									} else {
										nbrOfErredRecords++;
										log
												.info("BatchPaymentRequest is not created properly for record ["
														+ record + "]");
										fileProcessStatusReport
												.setfailureReasons("BatchPaymentRequest is not created properly for record ["
														+ record + "]");
										return false;
									}
								} catch (EPWFDAOException exp) {
									nbrOfErredRecords++;
									log
											.error(
													"EPWFDAO Exception occured while creating BatchPaymentRequest for record ["
															+ record + "]",
													exp);
									fileProcessStatusReport
											.setfailureReasons("EPWFDAO Exception occured while creating BatchPaymentRequest for record ["
													+ record + "]");
									return false;
								} catch (Exception exp) {
									nbrOfErredRecords++;
									log
											.error(
													"Exception occured while creating BatchPaymentRequest for record [ ["
															+ record + "]",
													exp);
									fileProcessStatusReport
											.setfailureReasons("Exception occured while creating BatchPaymentRequest for record [["
													+ record + "]");
									return false;
								}
							} else {
								nbrOfErredRecords++;
								log
										.info("BatchPaymentRequest is not build properly for record ["
												+ record + "]");
								fileProcessStatusReport
										.setfailureReasons("BatchPaymentRequest is not created properly for record ["
												+ record + "]");
								return false;
							}
						} else {
							// No reason is added here, because isValidCRISInformationDetailRecord
							// has already recorded the specific one.
							nbrOfErredRecords++;
							log
									.info("The information detail record is not valid and so number of erred records is incremented to :"
											+ nbrOfErredRecords);
							return false;
						}

					} catch (Exception ex) {
						nbrOfErredRecords++;
						log.error("Exception occured while validating/persisting record ["
								+ record + "]", ex);
						fileProcessStatusReport
								.setfailureReasons("Exception occured while validating/persisting record ["
										+ record + "]");
						return false;
					}

				}// End of FOR Loop

				// Rename the file after every record has been validated.
				if (!FileProcessUtil.appendFileSuffix(batchPaymentRequestFile
						.getAbsolutePath(), "LOADED")) {
					// A failed rename is only logged and does not change the returned result.
					log.info("File rename failed for file: "
							+ batchPaymentRequestFile);
				} else {
					log.info("File rename succeeded for file: "
							+ batchPaymentRequestFile);
				}

				// Loaded is set to size minus two, the detail count, while read is the full line
				// count including header and trailer. For 5 lines that gives 3 loaded and 5 read.
				fileProcessStatusReport
						.setNbrOfSuccessfulRecsLoaded(new Long(fileRecords
								.size() - 2));
				fileProcessStatusReport.setNbrOfRecsRead(new Long(fileRecords
						.size()));
				// On this path every detail line has returned true and been persisted, because any
				// error returns earlier. So erred is zero here and persisted equals the detail
				// count.
				fileProcessStatusReport.setNbrOfErredRecords(nbrOfErredRecords);
				fileProcessStatusReport.setNbrOfRecsPersisted(nbrOfRecsPersisted);
			} catch (ServiceLocatorException serviceExp) {
				// Only the DAO lookup throws this checked exception inside the try. Exceptions
				// from individual lines are caught per line.
				nbrOfErredRecords++;
				log
						.error(
								"Service Locator Exception occured while creating BatchPaymentRequest for record ["
										+ record + "]", serviceExp);
				fileProcessStatusReport
						.setfailureReasons("Service Locator Exception occured while creating BatchPaymentRequest for record ["
								+ record + "]");
				isValidRecord = false;
			}

		}

		log
				.info("Are all the records valid and persisted"
						+ isValidRecord);
		log.info("(-) validateCRISRecsAndPersist()");
		return isValidRecord;

	}

	/**
	 * Checks one detail line. The line must reach at least position 318, otherwise substring
	 * throws and the outer catch records a generic reason. The checks run in order and stop at the
	 * first failure, each writing its own reason. As a side effect, a successful check leaves the
	 * line's project code in the static projectCd.
	 */
	private static boolean isValidCRISInformationDetailRecord(String record,
			FileProcessStatusReport fileProcessStatusReport,
			String srcSysTransId) {
		log.info("(+) isValidCRISInformationDetailRecord()");

		try {

			log.info("record length..." + record.length());
			// Fixed layout for the checks below: account id 0–17, customer type 21–22, CRIS amount
			// 23–33, wallet reference 195–215, ENS account 288–297, ENS amount 297–307 and total
			// 307–318.
			String billingApplicationAccntId = record.substring(0, 17);
			if (!isValidElement("BillingApplicationAccntId",
					billingApplicationAccntId, record, fileProcessStatusReport))
				return false;

			// Passes if Double.parseDouble accepts the trimmed slice. Signs, decimals and
			// exponents are therefore accepted, and the exact arithmetic further down parses it
			// again with BigDecimal.
			String paymentAmt = record.substring(23, 33);
			if (!isValidNumericElement("PaymentAmt", paymentAmt, record,
					fileProcessStatusReport))
				return false;

			// The same single character at 21 is checked under two names, once for the vendor
			// customer type and once for the customer type.
			String vendorCustomerTypeCd = record.substring(21, 22);
			if (!isValidElement("VendorCustomerTypeCd", vendorCustomerTypeCd,
					record, fileProcessStatusReport))
				return false;

			String customerTypeCd = record.substring(21, 22);
			if (!isValidElement("CustomerTypeCd", customerTypeCd, record,
					fileProcessStatusReport))
				return false;

			String walletReferenceVal = record.substring(195, 215);
			if (!isValidElement("WalletReferenceVal", walletReferenceVal,
					record, fileProcessStatusReport))
				return false;

			String sourceSystemTransactionId = srcSysTransId;
			// SourceSystemTransactionId
			try {
				// Only checks that the header's transaction id parses as a long. The value is the
				// same for every line, so a bad id fails on the first detail line.
				Long.parseLong(sourceSystemTransactionId.trim());
			} catch (Exception e) {
				log.error("SourceSystemTransactionId parsing exception:"
						+ sourceSystemTransactionId, e);
				fileProcessStatusReport
						.setfailureReasons("The SourceSystemTransactionId is invalid "
								+ sourceSystemTransactionId
								+ " for the record ["
								+ record
								+ "]");
				return false;
			}
			// Project Code
			try {
				// Cleared first so that a failed lookup cannot leave the previous line's project
				// code behind for the build step.
				projectCd = null;
				// The lookup key combines CRIS as both billing and source application, the CRIS_CC
				// channel, the Recurring schedule and the customer type derived from position 21.
				customerTypeCd = MiscUtils.determineCustomerType(record
						.substring(21, 22));
				projectCd = ValidateCRISCCRecurringPaymentFile.getProjectCode(
						EPWFReferenceDataConstants.APPLICATION_CD.CRIS
								.toString(),
						customerTypeCd,
						EPWFReferenceDataConstants.APPLICATION_CD.CRIS
								.toString(),
						EPWFReferenceDataConstants.INPUT_CHANNEL_CD.CRIS_CC
								.toString(),
						EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.Recurring
								.toString(), record, fileProcessStatusReport);
				log.info("Project Cd.." + projectCd);
				// getProjectCode has already added the "No Project Code" reason when it returns
				// null.
				if (projectCd == null) {
					return false;
				}
			} catch (Exception ex) {
				log.error("ProjectCode Extraction Failure from EPWFDB:CRIS- "
						+ customerTypeCd + " -" + "-" + "IR", ex);
				fileProcessStatusReport
						.setfailureReasons("ProjectCode Extraction Failure from EPWFDB:CRIS- "
								+ customerTypeCd
								+ " -"
								+ "-"
								+ "IR"
								+ " for the record [" + record + "]");
				return false;
			}

			// Validation for ENS and CRIS Total Amounts.
			String ensAmount = record.substring(297, 307);
			// The total slice is 11 characters wide, while the ENS and CRIS amounts are 10.
			String totalAmount = record.substring(307, 318);

			// Amounts that the helper reports empty stay at zero and still take part in the sum
			// check.
			BigDecimal ensAmt = new BigDecimal(0);
			BigDecimal totalAmt = new BigDecimal(0);
			BigDecimal crisAmt = new BigDecimal(0);

			if (!MiscUtils.isStringNullOrEmpty(ensAmount)) {
				try {
					// Each slice holds implied cents. For example, "0000012345" becomes 123.45
					// after dividing by 100 and setting scale 2. A slice of only spaces trims to
					// an empty string, which BigDecimal rejects, so the line fails here.
					ensAmt = new BigDecimal(ensAmount.trim()).divide(
							new BigDecimal(100)).setScale(2,
							RoundingMode.HALF_UP);
				} catch (Exception exp) {
					log.error("The ENS Amount is Invalid" + ensAmount
							+ "For the record  [" + record + "]");
					fileProcessStatusReport
							.setfailureReasons("The ENS Amount is Invalid"
									+ ensAmount + "For the record  [" + record
									+ "]");
					return false;
				}
			}

			if (!MiscUtils.isStringNullOrEmpty(totalAmount)) {
				try {
					totalAmt = new BigDecimal(totalAmount.trim()).divide(
							new BigDecimal(100)).setScale(2,
							RoundingMode.HALF_UP);
				} catch (Exception exp) {
					log.error("The Total Amount is Invalid" + totalAmount
							+ "For the record  [" + record + "]");
					fileProcessStatusReport
							.setfailureReasons("The Total Amount is Invalid"
									+ totalAmount + "For the record  [" + record
									+ "]");
					return false;
				}
			}

			if (!MiscUtils.isStringNullOrEmpty(paymentAmt)) {
				try {
					crisAmt = new BigDecimal(paymentAmt.trim()).divide(
							new BigDecimal(100)).setScale(2,
							RoundingMode.HALF_UP);
				} catch (Exception exp) {
					log.error("Cris Amount is Invalid" + paymentAmt
							+ "For the record  [" + record + "]");
					fileProcessStatusReport
							.setfailureReasons("The CRIS Amount is Invalid"
									+ paymentAmt + "For the record  [" + record
									+ "]");
					return false;
				}
			}
			// Sum of ENS and CRIS Amounts should be equal to the Total Amount.
			BigDecimal sumOfCrisAndEns = crisAmt.add(ensAmt).setScale(2,
					RoundingMode.HALF_UP);
			// compareTo ignores scale, so 125.5 and 125.50 count as equal. Example that passes:
			// CRIS 0000010000 (100.00) plus ENS 0000002550 (25.50) against total 00000012550
			// (125.50).
			if ((totalAmt.compareTo(sumOfCrisAndEns)) != 0) {
				log.info("The Total Amount["
						+ totalAmt
						+ "] is not equal to sum of CRIS Amount["
						+ crisAmt
						+ "] and ENS Amount[" + ensAmt + "]for the record ["
						+ record + "]");
				fileProcessStatusReport
						.setfailureReasons("The Total Amount[" + totalAmt
								+ "] is not equal to sum of CRIS Amount["
								+ crisAmt + "] and ENS Amount[" + ensAmt
								+ "] for the record [" + record + "]");
				return false;
			}
			// ENSBillingAcctId
			String ensBillingAcctId = record.substring(288, 297);
			// The ENS account id is required only when there is a positive ENS amount. A line with
			// a zero ENS amount may leave 288–297 blank.
			if (ensAmt.compareTo(new BigDecimal(0.0)) == 1) {
				if (!isValidElement("ENSBillingAcctId", ensBillingAcctId,
						record, fileProcessStatusReport))
					return false;
			}

		} catch (Exception e) {
			// Covers any runtime error in the steps above, mostly substring on a line shorter than
			// 318 characters.
			log
					.error(
							"Exception occured while validating information detail record ["
									+ record + "]", e);
			fileProcessStatusReport
					.setfailureReasons("Exception occured while validating detail record ["
							+ record + "]");
			return false;
		}

		log.info("(-) isValidCRISInformationDetailRecord()");
		return true;
	}

	/**
	 * Checks the header, stopping at the first failure. Position 0 must be "1". Positions 2–6 must
	 * exactly match one of the configured source application codes. The create date at 36–49 and
	 * the process date at 50–58 must each pass two parse checks. Only ParseException is caught, so
	 * a header shorter than 58 characters throws out of this method.
	 */
	public static boolean isValidCRISHeaderRecord(String record,
			FileProcessStatusReport fileProcessStatusReport) {
		log.info("(+) isValidCRISHeaderRecord()");

		String headerrecordTyp = record.substring(0, 1);

		// Header Record Type field
		if (MiscUtils.isStringNullOrEmpty(headerrecordTyp)
				|| !headerrecordTyp.trim().equalsIgnoreCase("1")) {

			log.info("The header record is null or does not start with 1");
			fileProcessStatusReport
					.setfailureReasons("The header record is null or does not start with 1.");

			return false;
		}
		// Source Application
		String sourceApplication = record.substring(2, 6);
		log.info("sourceApplication::" + sourceApplication);
		// The match is exact and untrimmed against the configured list. If the property cannot be
		// read, the list is empty and every header fails here.
		if (MiscUtils.isStringNullOrEmpty(sourceApplication)
				|| !ValidateCRISCCRecurringPaymentFile.getSourceApplicationCds()
						.contains(sourceApplication)) {
			fileProcessStatusReport
					.setfailureReasons("The Header contains Invalid Source application.");
			return false;
		}

		// createdDate
		StringBuffer createDate = new StringBuffer();

		try {
			log.info(record.substring(36, 49));
			// Rearranges the slices at 40–42, 42–44, 36–41 and 44–49 into a single string that is
			// then parsed against MMddyyyy:hhmm.
			createDate.append(record.substring(40, 42));
			createDate.append(record.substring(42, 44));
			createDate.append(record.substring(36, 41));
			createDate.append(record.substring(44, 49));
			SimpleDateFormat sdf = new SimpleDateFormat("MMddyyyy:hhmm");
			sdf.parse(createDate.toString().trim());
		} catch (ParseException parexp) {
			log.error("Date format parsing exception.createDate:"
					+ createDate, parexp);
			fileProcessStatusReport
					.setfailureReasons("The Header contains Invalid DateFormat or Date is null.");
			return false;
		}

		// A second check: the MiscUtils conversion of the same 36–49 slice must parse as
		// MM/dd/yyyy hh:mm.
		String pmtCreateDate = MiscUtils.convertYYYYMMDDToDateString(record
				.substring(36, 49));
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm");
			sdf.parse(pmtCreateDate);
		} catch (ParseException parexp) {
			fileProcessStatusReport
					.setfailureReasons("The paymentCreateDt is invalid "
							+ pmtCreateDate + " for the record [" + record
							+ "]");
			log.error("Date format parsing exception:" + pmtCreateDate, parexp);
			return false;
		}

		// ProcessDate
		StringBuffer processDate = new StringBuffer();
		try {
			log.info(record.substring(50, 58));
			// Reorders a yyyyMMdd slice to MMddyyyy: month from 54–56, day from 56–58, then year
			// from 50–54.
			processDate.append(record.substring(54, 56));
			processDate.append(record.substring(56, 58));
			processDate.append(record.substring(50, 54));
			SimpleDateFormat sdf = new SimpleDateFormat("MMddyyyy");
			sdf.parse(processDate.toString().trim());
		} catch (ParseException parexp) {
			log.error("Date format parsing exception.ProcessDate:"
					+ processDate, parexp);
			fileProcessStatusReport
					.setfailureReasons("The Header contains Invalid DateFormat or Date is null.");
			return false;
		}
		// This is the same conversion validateCRISRecsAndPersist uses for the payment processing
		// date. Checking it here means the later parse in the build step sees text that passed
		// once already.
		String pmtProcessDate = MiscUtils.convertYYYYMMDDToDateStr(record
				.substring(50, 58));
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
			sdf.parse(pmtProcessDate);
		} catch (ParseException parexp) {
			fileProcessStatusReport
					.setfailureReasons("The pmtProcessDate is invalid "
							+ pmtProcessDate + " for the record [" + record
							+ "]");
			log.error("Date format parsing exception:" + pmtProcessDate, parexp);
			return false;
		}
		log.info("(-) isValidCRISHeaderRecord()");
		return true;
	}

	/**
	 * Position 0 must be "2". The amount at 9–24 must parse and equal the sum of the detail
	 * totals. The count at 2–8 must equal fileRecordSize minus two. For example, a 5-line file
	 * needs a trailer count of 3.
	 */
	public static boolean isValidCRISTrailerRecord(String record,
			int fileRecordSize, FileProcessStatusReport fileProcessStatusReport,
			List<String> fileRecords) {
		log.info("(+) isValidCRISTrailerRecord()");
		String trailerrecordTyp = record.substring(0, 1);
		if (MiscUtils.isStringNullOrEmpty(trailerrecordTyp)
				|| !trailerrecordTyp.trim().equalsIgnoreCase("2")) {
			log.info("The trailer record is null or does not start with 2");
			fileProcessStatusReport
					.setfailureReasons("The trailer record does not start with 2");
			return false;
		}

		String totalPmtAmt = record.substring(9, 24).trim();
		// Short-circuit order matters: the full-file sum runs only after the trailer amount has
		// parsed as a double. Any detail total that BigDecimal cannot read throws out of here
		// uncaught.
		if (MiscUtils.isStringNullOrEmpty(totalPmtAmt)
				|| !isValidAmount(totalPmtAmt.trim())
				|| !isValidTotAmtInTrailer(fileRecords)) {
			log.info("Invalid Total PmtAmt" + totalPmtAmt);
			fileProcessStatusReport
					.setfailureReasons("The trailer record contains invalid payment amount.");
			return false;
		}
		String fileCount = record.substring(2, 8).trim();
		// parseInt is reached only after the helper calls the trimmed count numeric.
		if (MiscUtils.isStringNullOrEmpty(fileCount)
				|| !MiscUtils.isNumeric(fileCount.trim())
				|| Integer.parseInt(fileCount.trim()) != (fileRecordSize - 2)) {
			log.info("Invalid File Count " + fileCount);
			fileProcessStatusReport
					.setfailureReasons("The trailer record contains invalid file count.");
			return false;
		}
		log.info("(-) isValidCRISTrailerRecord()");
		return true;
	}

	/**
	 * Maps one validated detail line onto a new BatchPaymentRequest. Fixed codes come from
	 * EPWFReferenceDataConstants, and the other fields come from fixed-width slices of the line.
	 * It takes the project code from the static projectCd, so it must follow a successful
	 * isValidCRISInformationDetailRecord for the same line. Date and transaction id parse errors
	 * are only logged and leave those fields unset, but the earlier validation already required
	 * the transaction id and the process date to parse.
	 */
	private static BatchPaymentRequest buildCRISBatchPaymentRequestRecord(
			String record, Long batchTransactionId, String pmtProcessDate,
			String srcSysTransId) {
		log.info("(+) buildBatchPaymentRequestRecord()");

		BatchPaymentRequest batchPaymentRequest = new BatchPaymentRequest();

		// Source Application Cd
		String sourceApplicationCd = EPWFReferenceDataConstants.APPLICATION_CD.CRIS
				.toString();
		if (!MiscUtils.isStringNullOrEmpty(sourceApplicationCd))
			batchPaymentRequest.setSourceApplicationCd(sourceApplicationCd
					.trim());

		// Input Channel Cd
		String inputChannelCd = EPWFReferenceDataConstants.INPUT_CHANNEL_CD.CRIS_CC
				.toString();
		if (!MiscUtils.isStringNullOrEmpty(inputChannelCd))
			batchPaymentRequest.setInputChannelCd(inputChannelCd.trim());

		// Billing Application Cd
		String billingApplicationCd = EPWFReferenceDataConstants.APPLICATION_CD.CRIS
				.toString();
		if (!MiscUtils.isStringNullOrEmpty(billingApplicationCd))
			batchPaymentRequest.setBillingApplicationCd(billingApplicationCd
					.trim());

		// Billing Application Account Id
		String billingApplicationAccntId = record.substring(0, 17);
		if (!MiscUtils.isStringNullOrEmpty(billingApplicationAccntId))
			batchPaymentRequest
					.setBillingApplicationAccntId(billingApplicationAccntId
							.trim());

		// Convenience Fee
		String convenienceFeeAmt = "0.00";
		// Convenience fee and tax are always zero for these files. The guards only parse the fixed
		// "0.00".
		if (!MiscUtils.isStringNullOrEmpty(convenienceFeeAmt))
			batchPaymentRequest
					.setConvenienceFeeAmt(Double.parseDouble(convenienceFeeAmt
							.trim()));

		// Total Tax Amt
		String totalTaxAmt = "0.00";
		if (!MiscUtils.isStringNullOrEmpty(totalTaxAmt))
			batchPaymentRequest.setTotalTaxAmt(Double.parseDouble(totalTaxAmt
					.trim()));

		String paymentScheduleCd = EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.Recurring
				.toString();

		// Payment Schedule Cd
		if (!MiscUtils.isStringNullOrEmpty(paymentScheduleCd))
			batchPaymentRequest.setPaymentScheduleCd(paymentScheduleCd.trim());

		// Payment Proc Dt
		try {
			// On a parse failure the processing date stays unset, but the line is still returned
			// and persisted.
			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
			Date paymentProcDt = sdf.parse(pmtProcessDate.trim());
			batchPaymentRequest.setPaymentProcDt(paymentProcDt);
		} catch (Exception ex) {
			log.error("Date format parsing exception:" + pmtProcessDate, ex);
		}

		String paymentTypeCd = EPWFReferenceDataConstants.PAYMENT_TYPE.P
				.toString();

		// Payment Type Cd
		if (!MiscUtils.isStringNullOrEmpty(paymentTypeCd))
			batchPaymentRequest.setPaymentTypeCd(paymentTypeCd.trim());

		String consentMediumCd = EPWFReferenceDataConstants.CONSENT_MEDIUM_CD.Recurring
				.toString();

		// Consent Medium Cd
		if (!MiscUtils.isStringNullOrEmpty(consentMediumCd))
			batchPaymentRequest.setConsentMediumCd(consentMediumCd.trim());

		// Vendor Customer Type Cd
		String vendorCustomerTypeCd = MiscUtils.determineCustomerType(
				record.substring(21, 22)).equalsIgnoreCase(
				EPWFReferenceDataConstants.CUSTOMER_TYPE.CON.toString()) ? EPWFReferenceDataConstants.VENDOR_CUSTOMER_TYPE_CD.Private
				.toString()
				: EPWFReferenceDataConstants.VENDOR_CUSTOMER_TYPE_CD.Business
						.toString();

		// Private when the customer type derived from position 21 equals CON, Business for any
		// other value.
		if (!MiscUtils.isStringNullOrEmpty(vendorCustomerTypeCd))
			batchPaymentRequest.setVendorCustomerTypeCd(vendorCustomerTypeCd
					.trim());

		// Customer Type Cd
		String customerTypeCd = MiscUtils.determineCustomerType(record
				.substring(21, 22));
		if (!MiscUtils.isStringNullOrEmpty(customerTypeCd))
			batchPaymentRequest.setCustomerTypeCd(customerTypeCd.trim());

		// Region Cd
		String regionCd = EPWFReferenceDataConstants.REGION_CD.IR.toString();
		if (!MiscUtils.isStringNullOrEmpty(regionCd))
			batchPaymentRequest.setRegionCd(regionCd.trim());

		// Destination Application Cd
		String destApplicationCd = EPWFReferenceDataConstants.APPLICATION_CD.XCASH
				.toString();
		if (!MiscUtils.isStringNullOrEmpty(destApplicationCd))
			batchPaymentRequest.setDestApplicationCd(destApplicationCd.trim());

		// Wallet Type Cd
		String walletTypeCd = EPWFReferenceDataConstants.WALLET_TYPE.REC
				.toString();
		if (!MiscUtils.isStringNullOrEmpty(walletTypeCd))
			batchPaymentRequest.setWalletTypeCd(walletTypeCd.trim());

		// Wallet Reference Val
		String walletReferenceVal = record.substring(195, 215);
		if (!MiscUtils.isStringNullOrEmpty(walletReferenceVal))
			batchPaymentRequest.setWalletReferenceVal(walletReferenceVal.trim());

		// Payment Instrument Reference Val
		batchPaymentRequest.setPaymentInstrumentRefVal(null);

		// SourceSystemTransactionId
		String sourceSystemTransactionId = srcSysTransId;
		if (!MiscUtils.isStringNullOrEmpty(sourceSystemTransactionId))
			try {
				batchPaymentRequest
						.setSourceSystemTransactionId(Long
								.parseLong(sourceSystemTransactionId.trim()));
			} catch (Exception e) {
				log.error("SourceSystemTransactionId parsing exception:"
						+ sourceSystemTransactionId, e);
			}

		// Email Address
		batchPaymentRequest.setEmailAdrs(null);

		// First Name
		String firstNm = "";
		// Splits the 50-character name field at 33–83 on single spaces. Java's split drops
		// trailing empty strings, so pad spaces at the end add no tokens.
		String[] nameHolder = record.substring(33, 83).split(" ");
		if (customerTypeCd.equalsIgnoreCase(EPWFReferenceDataConstants.CUSTOMER_TYPE.CON
				.toString())
				&& nameHolder != null && nameHolder.length > 0) {
			// For CON customers the first token becomes the first name. For example, "MARY ANN
			// LEE" gives "MARY". If the helper reports it empty, "." is stored instead.
			firstNm = nameHolder[0];
		}

		// First Nm
		if (!MiscUtils.isStringNullOrEmpty(firstNm))
			batchPaymentRequest.setFirstNm(firstNm.trim());
		else
			batchPaymentRequest.setFirstNm(".");

		// Last Name
		String lastNm = "";
		// Every token after the first is joined, each followed by a space. "MARY ANN LEE" yields
		// "ANN LEE " before trimming. Runs of spaces inside the field leave empty tokens, which
		// add extra spaces.
		if (customerTypeCd.equalsIgnoreCase(EPWFReferenceDataConstants.CUSTOMER_TYPE.CON
				.toString()))
			for (int i = 1; i < nameHolder.length; i++) {
				lastNm += nameHolder[i] + " ";
			}
		if (!MiscUtils.isStringNullOrEmpty(lastNm)) {
			// Truncated to 30 characters before trimming, so a trimmed result may be shorter than
			// 30. Non-CON lines, and CON names with one token, store ".".
			if (lastNm.length() > 30) {
				batchPaymentRequest.setLastNm(lastNm.substring(0, 30).trim());
			} else {
				batchPaymentRequest.setLastNm(lastNm.trim());
			}
		} else {
			batchPaymentRequest.setLastNm(".");
		}

		// Business Name
		String businessNm = customerTypeCd
				.equalsIgnoreCase(EPWFReferenceDataConstants.CUSTOMER_TYPE.CON
						.toString()) ? null : record.substring(33, 83);

		// Business name is the whole trimmed name field only for non-CON customers. CON customers
		// get "." here, just as business customers get "." for first and last name.
		if (!MiscUtils.isStringNullOrEmpty(businessNm))
			batchPaymentRequest.setBusinessNm(businessNm.trim());
		else
			batchPaymentRequest.setBusinessNm(".");

		// Primary Delivery Address
		String primaryDeliveryAddress = record.substring(83, 118);
		// Address 83–118, city 133–183, state 183–185 and postal code 185–194 are stored trimmed.
		// Positions 118–133 and 194–195 are not read.
		if (!MiscUtils.isStringNullOrEmpty(primaryDeliveryAddress)) {
			batchPaymentRequest
					.setPrimaryDeliveryAddress(primaryDeliveryAddress.trim());
		}

		// Secondary Delivery Address
		batchPaymentRequest.setSecondaryDeliveryAddress(null);

		// City Name
		String cityNm = record.substring(133, 183);
		if (!MiscUtils.isStringNullOrEmpty(cityNm))
			batchPaymentRequest.setCityNm(cityNm.trim());

		// State Code
		String stateCd = record.substring(183, 185);
		if (!MiscUtils.isStringNullOrEmpty(stateCd))
			batchPaymentRequest.setStateCd(stateCd.trim());

		// Postal Code
		String postalCd = record.substring(185, 194);
		if (!MiscUtils.isStringNullOrEmpty(postalCd))
			batchPaymentRequest.setPostalCd(postalCd.trim());

		// Sign Up Date
		String signUpDt = record.substring(270, 280);
		// The sign-up date at 270–280 is expected as MM/dd/yyyy text. A bad date is logged and
		// left unset.
		if (!MiscUtils.isStringNullOrEmpty(signUpDt)) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
				Date snUpDt = sdf.parse(signUpDt.trim());
				log.info("SignUp Dt.." + snUpDt);
				batchPaymentRequest.setSignUpDt(snUpDt);
			} catch (Exception ex) {
				log.error("Date format parsing exception:" + signUpDt, ex);
			}
		}

		// Payment Amt
		double fmtPmtAmt = 0;
		String paymentAmt = record.substring(23, 33);
		if (!MiscUtils.isStringNullOrEmpty(paymentAmt)) {
			// The CRIS share goes to crisTotAmt. Further down, the total at 307–318, not the CRIS
			// amount, becomes paymentAmt.
			fmtPmtAmt = MiscUtils.getActualValueWithDecimalPlaces(paymentAmt);
			log.info("Payment Amt.." + fmtPmtAmt);
			batchPaymentRequest.setCrisTotAmt(fmtPmtAmt);
		}

		// Ens Amt And Total Amt
		String ensAmount = record.substring(297, 307);
		String totalAmount = record.substring(307, 318);
		if (!MiscUtils.isStringNullOrEmpty(ensAmount)) {
			double fmtEnsAmt = MiscUtils
					.getActualValueWithDecimalPlaces(ensAmount);
			log.info("ENS Amt.." + fmtEnsAmt);
			batchPaymentRequest.setEnsTotAmt(fmtEnsAmt);
		}
		if (!MiscUtils.isStringNullOrEmpty(totalAmount)) {
			double fmtTotalAmt = MiscUtils
					.getActualValueWithDecimalPlaces(totalAmount);
			log.info("Total Amt.." + fmtTotalAmt);
			batchPaymentRequest.setPaymentAmt(fmtTotalAmt);
		}

		// OBAN
		String ensBillingAcctId = record.substring(288, 297);
		// The ENS billing account id is stored as the OBAN, so it is blank for lines with no ENS
		// amount.
		if (!MiscUtils.isStringNullOrEmpty(ensBillingAcctId)) {
			batchPaymentRequest.setOban(ensBillingAcctId.trim());
		}
		// Project Code
		batchPaymentRequest.setProjectCode(projectCd);

		// Payment Method Cd
		batchPaymentRequest
				.setPaymentMethodCd(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD
						.name());

		// Batch Transaction Id
		batchPaymentRequest.setBatchTransactionId(batchTransactionId);

		// Record Status Cd
		batchPaymentRequest
				.setRecordStatusCd(EPWFReferenceDataConstants.RECORD_STATUS_CD.Pending
						.toString());
		// Audit Fields
		AuditingFields auditingFields = new AuditingFields();
		// A fresh AuditingFields object is attached with no values set here.
		batchPaymentRequest.setAuditFields(auditingFields);
		log.info("(-) buildBatchPaymentRequestRecord()");
		return batchPaymentRequest;
	}

	/**
	 * Fails only when MiscUtils reports the slice null or empty, and then adds one reason to the
	 * report naming the field and the line.
	 */
	private static boolean isValidElement(String elementName, String element,
			String record, FileProcessStatusReport fileProcessStatusReport) {
		if (MiscUtils.isStringNullOrEmpty(element)) {
			log.info("The " + elementName + " is invalid " + element
					+ " for the record [" + record + "]");
			fileProcessStatusReport.setfailureReasons("The " + elementName
					+ " is invalid " + element + " for the record [" + record
					+ "]");
			return false;
		}
		return true;
	}

	/**
	 * Delegates to isValidAmount, so any string that Double.parseDouble accepts after trimming
	 * passes.
	 */
	private static boolean isValidNumericElement(String elementName,
			String element, String record, FileProcessStatusReport fileProcessStatusReport) {
		if (!ValidateCRISCCRecurringPaymentFile.isValidAmount(element)) {
			log.info("The " + elementName + " is invalid" + element
					+ " for the record [" + record + "]");
			fileProcessStatusReport.setfailureReasons("The " + elementName
					+ " is invalid " + element + " for the record [" + record
					+ "]");
			return false;
		}
		return true;
	}

	/**
	 * Returns false for empty input or any parse exception, and never throws. Values such as "-5"
	 * or "1e3" pass.
	 */
	private static boolean isValidAmount(String amount) {
		if (MiscUtils.isStringNullOrEmpty(amount)) {
			log.info("The amount is empty/null");
			return false;
		}
		try {
			Double.parseDouble(amount.trim());
		} catch (Exception e) {
			log.error("Exception occured as amount is :" + amount, e);
			return false;
		}
		return true;
	}

	/**
	 * elementName is used only in log and report messages. The cache key comes from
	 * ProjectCodeDefCache.buildKey with the same five values in the same order. A cache miss
	 * records a reason and returns null, and the caller treats null as a failed line.
	 */
	private static String getProjectCode(String billingApplicationCd,
			String customerTypeCd, String sourceApplicationCd,
			String inputChannelId, String paymentScheduleCd, String record,
			FileProcessStatusReport fileProcessStatusReport) throws Exception {
		String elementName = billingApplicationCd + "-" + customerTypeCd + "-"
				+ sourceApplicationCd + "-" + inputChannelId + "-"
				+ paymentScheduleCd;

		// prepare cache Key
		String key = null;

		// get reference to cache
		ProjectCodeDefCache cache = ProjectCodeDefCache.getInstance();
		// initialize cache key
		key = cache.buildKey(billingApplicationCd, customerTypeCd,
				sourceApplicationCd, inputChannelId, paymentScheduleCd);

		log.info("\nProjectCodeDefCacheKey=[" + key + "]");

		// lookup Project Code Definition in cache
		ProjectCodeDef pcd = cache.getProjectCodeDef(key);
		// The cache may return null for a key it does not hold, and that case is turned into the
		// failure branch below.
		if (pcd != null) {
			return pcd.getProjectCode();
		}
		else {
			log.info("No Project Code Exist for" + elementName + " is invalid "
					+ elementName + " for the record [" + record + "]");
			fileProcessStatusReport.setfailureReasons("No Project Code Exist for"
					+ elementName + "in EPWF DB" + elementName
					+ " for the record [" + record + "]");
			return null;
		}
	}

	/**
	 * Reads the RecurringPaymentFileProcess properties on every call, and each header check makes
	 * one call.
	 */
	private static ArrayList<String> getSourceApplicationCds() {
		log.info("(+) getSourceApplicationCds() ");
		ArrayList<String> paymentStatusArrayList = new ArrayList<String>();
		try {

			Properties props = PropertyManagerImpl.getInstance().getProperties(
					"RecurringPaymentFileProcess");

			// Split on commas with no trimming, so a configured value containing spaces would
			// never match a 4-character header slice. A missing key throws inside the try, which
			// yields an empty list.
			String[] sourceAppCds = props.get(
					"SOURCE_APPLICATION_CD").toString().split(
					"\\,");

			for (int i = 0; i < sourceAppCds.length; i++) {
				paymentStatusArrayList.add(sourceAppCds[i]);
			}
			log.info("SourceApplicationCds::" + paymentStatusArrayList);
		} catch (Exception e) {
			// On any error the method returns the empty list and does not rethrow, so the header
			// check then rejects every source application.
			log.error("Error in ValidateRecurringPaymentFile"
					+ " in getSourceApplicationCds()..", e);
		}
		log.info("(-) getWorkNames() ");
		return paymentStatusArrayList;

	}

	/**
	 * Compares the trailer amount at 9–24 with the sum of every detail total at 307–318, each read
	 * as implied cents. Blank or non-numeric slices throw NumberFormatException, because nothing
	 * here catches it.
	 */
	private static boolean isValidTotAmtInTrailer(List<String> fileRecords) {
		boolean isValidAmt = true;
		String record = null;
		BigDecimal infoRecsTotAmtsSum = new BigDecimal(0.0);
		BigDecimal infoRecTotAmt = new BigDecimal(0.0);
		// The trailer amount "000000000014550" becomes 145.50.
		BigDecimal trailerTotAmt = new BigDecimal(fileRecords.get(
				fileRecords.size() - 1).substring(9, 24).trim()).divide(
				new BigDecimal(100)).setScale(2, RoundingMode.HALF_UP);
		// Details 00000012550 and 00000002000 add to 125.50 + 20.00 = 145.50, which matches the
		// trailer example above.
		for (int recIndex = 1; recIndex < fileRecords.size() - 1; recIndex++) {
			record = fileRecords.get(recIndex);
			infoRecTotAmt = new BigDecimal(record.substring(307, 318).trim())
					.divide(new BigDecimal(100)).setScale(2,
							RoundingMode.HALF_UP);
			infoRecsTotAmtsSum = infoRecsTotAmtsSum.add(infoRecTotAmt)
					.setScale(2, RoundingMode.HALF_UP);
		}
		// Uses compareTo rather than equals, so any scale difference would not matter, though
		// every value here is already at scale 2.
		if ((trailerTotAmt.compareTo(infoRecsTotAmtsSum)) != 0) {
			isValidAmt = false;
		}
		return isValidAmt;
	}

}
