/*
 * Validates a fixed-width settlement or NSF file that arrives as a list of lines, with the header
 * first, the trailer last and detail records in between, and turns it into batch and staging
 * objects. Field positions, patterns and mandatory flags are read from the
 * "EPWF.BANCTECFileValidations" property group, and validateRegExOrGetToken cuts and checks every
 * field. The header, trailer and detail checks report problems through setfailureReasons on the
 * FileProcessStatusReport and return false. areValidDetailRecords fills the caller's list of
 * StageVendorTransaction objects, buildBatchTransactionRecord builds the batch row from the header
 * and trailer, and persistStageVendorTransactionRecs stores the collected records under a batch
 * transaction id. The static DAO that getPaymentId uses is set only inside areValidDetailRecords,
 * so that method must run first.
 */
package com.minozo.epwf.batch.settlement;

import com.minozo.epwf.batch.reports.FileProcessStatusReport;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.DateUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.BatchPaymentRequest;
import com.minozo.epwf.model.BatchTransaction;
import com.minozo.epwf.model.StageVendorTransaction;
import com.minozo.epwf.services.cache.PaymentProcessorDefCache;
import com.minozo.epwf.services.dao.BatchPaymentRequestDAO;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.StageVendorTransactionDAO;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class validates and Processes BANCTEC Settlement(Deposit) files /NSF files
 */


public class BANCTECNSFFileProcessor {

	 private static Log log = LogFactory.getLog(BANCTECNSFFileProcessor.class);

	 /**
	  * Shared by every call in the process because it is static; areValidDetailRecords looks it up
	  * on each call, and getPaymentId reads it, so getPaymentId on its own works against a null
	  * DAO and returns null.
	  */
	 static BatchPaymentRequestDAO batchPaymentRequestDAO = null;

	/**
	 * Validate File Structure
	 *
	 * @param fileRecords List of All Records in the File
	 * @param reportFile
	 * @return TRUE if the file has at least a header, a detail and a trailer record
	 */
	public static boolean validateFileStructure(List<String> fileRecords, FileProcessStatusReport reportFile) {
		log.info("(+) validateFileStructure()");
		boolean isFileStructureValid = false;
		if ((fileRecords != null) && (!fileRecords.isEmpty())) {
			// A usable file needs at least one header, one detail and one trailer line, so two
			// lines fail here while a null or empty list takes the other branch with its own
			// reason.
			if (fileRecords.size() >= 3) {
				isFileStructureValid = true;
			} else {
				log.info("file does not have necessary records");
				reportFile.setfailureReasons("File does not have necessary records, it must contain atleast a Header record,Trailer record and a Detail record");
			}
		} else {
			log.info("empty BANCTEC file recieved");
			reportFile.setfailureReasons("empty BANCTEC Settlement file recieved, File must contain atleast a Header record,Trailer record and a Detail record");
		}

		log.info("(-) validateFileStructure()");
		return isFileStructureValid;
	}

	/**
	 * Validate If Header Record is Valid or Not
	 *
	 * @param headerRec
	 * @param reportFile
	 * @return TRUE or FALSE
	 * @throws ServiceLocatorException
	 * @throws EPWFDAOException
	 */
	public static boolean isValidHeaderRecord(String headerRec, FileProcessStatusReport reportFile) throws ServiceLocatorException, EPWFDAOException {
		log.info("(+) isValidHeaderRecord()");

		// validate record type
		// get the Record Type token from Header record
		if (validateRecordType("HeaderRecordType", headerRec) == null) {
			// validateRecordType records no reason itself, so the message for a missing or wrong
			// record type is added here.
			reportFile.setfailureReasons("Header record is Missing which is a Mandatory");
			return false;
		}
		//Valdiate the Length of the Header Record
		if (headerRec.length() != 28) {
			// The header must be exactly 28 characters, so trailing blanks count; a 27-character
			// header fails even if every field is present.
			log.info("Invalid header record length " + headerRec.length() + ".Header record should be of length 28."
			);
			reportFile
					.setfailureReasons("Invalid header record length " + headerRec.length() + ".Header record should be of length 28."
					);
			return false;
		}

		// validate ==>SequenceNum / UnqiueId
		String token = validateRegExOrGetToken("SequenceNum", headerRec, 1, reportFile);
		// A null token alone is not a failure, because an optional field that is blank also gives
		// null; only a null together with a recorded failure reason ends validation. Any reason
		// already on the report counts, so a report that already carries reasons also makes an
		// empty optional field stop the check.
		if ((token == null) && ((reportFile.getFailureReasons() != null) && (reportFile.getFailureReasons().length != 0))) {

			return false;
		}

		// validate ==> Vendor Id
		token = validateRegExOrGetToken("Vendor", headerRec, 1, reportFile);
		// Vendor is later read again by buildBatchTransactionRecord as both source application
		// code and vendor code.
		if ((token == null) && ((reportFile.getFailureReasons() != null) && (reportFile.getFailureReasons().length != 0))) {

			return false;
		}

		// validate ==> Date
		token = validateRegExOrGetToken("Date", headerRec, 1, reportFile);
		// Date is only checked against its pattern here; it is not parsed or stored.
		if ((token == null) && ((reportFile.getFailureReasons() != null) && (reportFile.getFailureReasons().length != 0))) {

			return false;
		}
		// Reaching this point means all three header fields passed or were blank optional fields.
		log.info("(-) isValidHeaderRecord()");
		return true;
	}

	/**
	 * Validate If Trailer Record is Valid or Not
	 *
	 * @param trailerRec
	 * @param reportFile
	 * @param lineNum
	 * @return TRUE or FALSE
	 * @throws EPWFDAOException
	 */
	public static boolean isValidTrailerRecord(String trailerRec, FileProcessStatusReport reportFile, int lineNum) throws ServiceLocatorException, EPWFDAOException {
		// lineNum is the trailer's line number, so for a whole file it equals the number of lines;
		// the detail count below is derived from it.
		log.info("(+) isValidTrailerRecord()");

		//validate Record Type
		if (validateRecordType("TrailerRecordType", trailerRec) == null) {
			// Without this message a wrong trailer record type would leave the report with no
			// reason.
			reportFile.setfailureReasons("Trailer record is Missing which is a Mandatory");
			return false;
		}

		//Valdiate the Length of the Trailer Record
		if (trailerRec.length() != 26) {
			// The trailer must be exactly 26 characters, checked before TotalRecords and
			// PaymentAmt are cut from it.
			log.info("Invalid trailer record length " + trailerRec.length() + ". Trailer record should be of length 26."
			);
			reportFile.setfailureReasons("Invalid trailer record length " + trailerRec.length() + ". Trailer record should be of length 26."
			);
			return false;
		}

		//Validate the total number of records in the file
		String token = validateRegExOrGetToken("TotalRecords", trailerRec, lineNum, reportFile);
		// TotalRecords is validated once here to catch pattern or mandatory failures before it is
		// parsed as an integer on the next step.
		if ((token == null) && ((reportFile.getFailureReasons() != null) && (reportFile.getFailureReasons().length != 0))) {
			return false;
		}
		// Cuts and validates the same field a second time to get the value; the result is the one
		// just checked.
		int totalnumOfRecordsInTrailerRec = Integer.valueOf(validateRegExOrGetToken("TotalRecords", trailerRec, lineNum, reportFile));
		// Subtracting two removes the header and trailer lines: for a 5-line file passed with
		// lineNum 5, the trailer must declare 3 detail records.
		if (totalnumOfRecordsInTrailerRec != lineNum - 2) {
			reportFile.setfailureReasons("Total number of records in Trailer record is not matching with the actual number of detailed records.");
			return false;
		}


		//Validate the total amount in the file
		token = validateRegExOrGetToken("PaymentAmt", trailerRec, lineNum, reportFile);
		// Only the amount's pattern is checked here; its match against the summed detail amounts
		// happens at the end of areValidDetailRecords.
		if ((token == null) && ((reportFile.getFailureReasons() != null) && (reportFile.getFailureReasons().length != 0))) {
			return false;
		}
		log.info("(-) isValidTrailerRecord()");
		return true;
	}

	/**
	 * This method validates each detail record and collects them for staging
	 *
	 * @param fileRecords
	 * @param reportFile
	 * @param stageVendorTransList
	 * @param inputChannel
	 * @return TRUE if all detail records and the trailer amount are valid
	 * @throws ServiceLocatorException
	 * @throws EPWFDAOException
	 */
	public static boolean areValidDetailRecords(List<String> fileRecords, FileProcessStatusReport reportFile, List<StageVendorTransaction> stageVendorTransList, String inputChannel)
			throws ServiceLocatorException, EPWFDAOException {
		// Walks the detail lines, validating each field in a fixed order and copying it onto a new
		// StageVendorTransaction, stopping at the first invalid line. Valid records are appended
		// to the caller's list as they pass, so after a false return the list still holds the
		// records of the lines before the failing one.
		log.info("(+) areValidDetailRecords()");

		// Looked up on every call and kept in the static field so getPaymentId can query batch
		// payment requests for each detail record.
		batchPaymentRequestDAO = (BatchPaymentRequestDAO) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.BatchPaymentRequestDAO");

		// BigDecimal keeps the running total exact for the comparison with the trailer amount,
		// which a double sum could miss by a fraction of a cent.
		BigDecimal sumOfDepositAmounts = new BigDecimal(0);

		StageVendorTransaction stageVendorTransactionRec = null;
		String detailRec = "";
		String transType = "";
		String ban = "";
		String amount = "";
		String orgAmount = "";
		String payMethod = "";
		String paymentProcCd = "";
		String ctlPayID = "";
		String vendorTransId = "";
		String creditCardNum = "";
		String refNum = "";
		String vendorOrginalPayId = "";
		String transStatus = "";
		String pmtResCd = "";
		String paymentProcessorRespDesc = "";
		String bankRoutingNumber = "";
		String checkNumber = "";

		Date depositDate = null;
		String startIndex = null;
		String endIndex = null;
		String isMandatory = null;
		// Starting at index 1 and stopping before the last index skips the header and trailer: a
		// 5-line list visits indexes 1 to 3.
		for (int i = 1; i < fileRecords.size() - 1; i++) {

			stageVendorTransactionRec = new StageVendorTransaction();
			//get detail record
			detailRec = fileRecords.get(i);
			int detailLineNum = i + 1;

			//Valdiate the Length of the Detail Record
			if (detailRec.length() != 290) {
				// The 290-character length is checked before any field is cut, so every field
				// position reads from a line of known size.
				log.info("Invalid detail record length " + detailRec.length() + " at lineNum " + detailLineNum + ". Detail record should be of length 290."
				);
				reportFile.setfailureReasons("Invalid detail record length " + detailRec.length() + " at lineNum " + detailLineNum + ". Detail record should be of length 290."
				);
				return false;
			}

			// validate record type
			// get the Record Type token from Detail Records.
			String recordType = validateRegExOrGetToken("DetailRecordType", detailRec, detailLineNum, reportFile);
			// The record type of a detail line goes through the full field check, so a mismatch
			// records a reason, unlike the header and trailer checks.
			if ((recordType == null) && ((reportFile.getFailureReasons() != null) && (reportFile.getFailureReasons().length != 0))) {
				return false;
			}

			// validate ==>TransType
			transType = validateRegExOrGetToken("TransType", detailRec, detailLineNum, reportFile);
			if ((transType == null) && ((reportFile.getFailureReasons() != null) && (reportFile.getFailureReasons().length != 0))) {
				return false;
			} else {
				stageVendorTransactionRec.setTransactionTypCd(transType);
			}

			// validate ==>Ban
			ban = validateRegExOrGetToken("Ban", detailRec, detailLineNum, reportFile);
			if ((ban == null) && ((reportFile.getFailureReasons() != null) && (reportFile.getFailureReasons().length != 0))) {
				return false;
			} else {
				stageVendorTransactionRec.setBillingApplicationAccntId(ban);
			}

			// validate ==>DepositAmt
			amount = validateRegExOrGetToken("DepositAmt", detailRec, detailLineNum, reportFile);
			if ((amount == null) && ((reportFile.getFailureReasons() != null) && (reportFile.getFailureReasons().length != 0))) {
				return false;
			}
			if (amount != null) {
				// The total is rounded to two places after each addition; for example, 12.50 plus
				// 7.25 gives 19.75, which must equal the trailer amount.
				sumOfDepositAmounts = sumOfDepositAmounts.add(new BigDecimal(amount)).setScale(2, RoundingMode.HALF_UP);
				// The staged record keeps the amount as a double, while the exact BigDecimal is
				// used only for the total.
				stageVendorTransactionRec.setPaymentAmt(Double.parseDouble(amount));
			}

			// validate ==>OrginalPaymentAmt
			orgAmount = validateRegExOrGetToken("OrginalPaymentAmt", detailRec, detailLineNum, reportFile);
			if ((orgAmount == null) && ((reportFile.getFailureReasons() != null) && (reportFile.getFailureReasons().length != 0))) {
				return false;
			}
			if (orgAmount != null) {
				stageVendorTransactionRec.setOriginalPaymentAmt(Double.parseDouble(orgAmount));
			}

			// validate ==>Deposit Date
			// convert Month Day Year in to Calender Object
			String date;
			try {
				// Reset for every line so that a blank optional date does not carry the previous
				// record's date onto this one.
				depositDate = null;
				date = validateRegExOrGetToken("DepositDt", detailRec, detailLineNum, reportFile);
				if (date != null) {
					// The date is parsed only when present, so a pattern-valid value that the
					// parser still rejects ends validation through the catch below.
					depositDate = DateUtil.convertMMDDYYYYToCalendar(date).getTime();
				}
				if ((date == null) && ((reportFile.getFailureReasons() != null) && (reportFile.getFailureReasons().length != 0))) {
					return false;
				}
				stageVendorTransactionRec.setDepositDate(depositDate);
			}
			catch (ParseException e1) {
				// A date that passes its pattern but cannot be parsed fails the whole file,
				// without a failure reason on the report.
				log.error("Exception Occured while parsing the Deposit Date:");
				e1.printStackTrace();
				return false;
			}


			// validate ==>VendorPmtMthd
			payMethod = validateRegExOrGetToken("VendorPmtMthd", detailRec, detailLineNum, reportFile);
			if ((payMethod == null) && ((reportFile.getFailureReasons() != null) && (reportFile.getFailureReasons().length != 0))) {
				return false;
			}
			stageVendorTransactionRec.setVendorPmtMtd(payMethod);

			// validate ==>PaymentProcessCd against the payment processor cache
			// property holds start index;end index;mandatory flag
			paymentProcCd = MiscUtils.getApplicationProperty("EPWF.BANCTECFileValidations", "PaymentProcessCd");
			// This property has no pattern, only start index, end index and mandatory flag,
			// because the code is checked against the payment processor cache instead.
			String[] paymentProcessCdArr = paymentProcCd.split(";");
			startIndex = paymentProcessCdArr[0];
			endIndex = paymentProcessCdArr[1];
			isMandatory = paymentProcessCdArr[2];

			// Trimmed like the other fields, so a field of spaces counts as empty.
			paymentProcCd = detailRec.substring(Integer.parseInt(startIndex), Integer.parseInt(endIndex)).trim();
			// A mandatory code must be present and known to the cache. An optional one is checked
			// only when present, and when blank it is left unset on the record.
			if (isMandatory.equalsIgnoreCase("Y")) {
				// check if paymentProcCd is null/empty
				if (!MiscUtils.isStringNullOrEmpty(paymentProcCd)) {
					// The code must be a key of the payment processor definition cache; any other
					// value fails the file at this line.
					if (!PaymentProcessorDefCache.getInstance().getPaymentProcessorDefCache().containsKey(paymentProcCd)) {
						log.info("Invalid PaymentProcessCd: " + paymentProcCd);
						reportFile.setfailureReasons("Invalid PaymentProcessCd " + paymentProcCd + " in file at line number " + detailLineNum);
						return false;
					}

					stageVendorTransactionRec.setPaymentProcessorCd(paymentProcCd);
					log.info("Record Token is: " + paymentProcCd);
				}
				else {
					log.info("Mandatory field PaymentProcessCd is null in the file at line number " + detailLineNum);
					reportFile.setfailureReasons("Mandatory field PaymentProcessCd is null in the file at line number " + detailLineNum);
					return false;
				}

			}
			else {
				// Same cache check for the optional case; a blank code passes without setting a
				// payment processor code.
				if (!MiscUtils.isStringNullOrEmpty(paymentProcCd)) {
					if (!PaymentProcessorDefCache.getInstance().getPaymentProcessorDefCache().containsKey(paymentProcCd)) {
						log.info("Invalid PaymentProcessCd: " + paymentProcCd);
						reportFile.setfailureReasons("Invalid PaymentProcessCd " + paymentProcCd + " in file at line number " + detailLineNum);
						return false;
					}

					stageVendorTransactionRec.setPaymentProcessorCd(paymentProcCd);
					log.info("Record Token is: " + paymentProcCd);
				}
			}


			// validate ==>VendorTransId
			vendorTransId = validateRegExOrGetToken("VendorTransId", detailRec, detailLineNum, reportFile);
			if ((vendorTransId == null) && ((reportFile.getFailureReasons() != null) && (reportFile.getFailureReasons().length != 0))) {
				return false;
			}
			if (vendorTransId != null) {
				// Converted to Long only when present; the pattern is what keeps this conversion
				// from failing.
				stageVendorTransactionRec.setVendorTranId(new Long(vendorTransId));
			}

			// validate ==>MaskCardNum/CardNumber/CreditCardNumber

			creditCardNum = validateRegExOrGetToken("MaskCardNum", detailRec, detailLineNum, reportFile);
			if ((creditCardNum == null) && ((reportFile.getFailureReasons() != null) && (reportFile.getFailureReasons().length != 0))) {
				return false;
			}
			stageVendorTransactionRec.setMaskedPmtAccntNumbr(creditCardNum);

			// validate ==>PmtProcRefNum
			refNum = validateRegExOrGetToken("PmtProcRefNum", detailRec, detailLineNum, reportFile);
			if ((refNum == null) && ((reportFile.getFailureReasons() != null) && (reportFile.getFailureReasons().length != 0))) {
				return false;
			}

			stageVendorTransactionRec.setPaymentProcessorReferenceNo(refNum);

			// validate ==>VendorOrginalPmtId
			vendorOrginalPayId = validateRegExOrGetToken("VendorOrginalPmtId", detailRec, detailLineNum, reportFile);
			if ((vendorOrginalPayId == null) && ((reportFile.getFailureReasons() != null) && (reportFile.getFailureReasons().length != 0))) {
				return false;
			}
			if (vendorOrginalPayId != null) {
				// Optional; left unset when the field is blank.
				stageVendorTransactionRec.setVendorOriginalPaymentId(new Long(vendorOrginalPayId));
			}

			// validate ==> Transaction Status
			transStatus = validateRegExOrGetToken("TransactionStatus", detailRec, detailLineNum, reportFile);
			if ((transStatus == null) && ((reportFile.getFailureReasons() != null) && (reportFile.getFailureReasons().length != 0))) {
				return false;
			}
			stageVendorTransactionRec.setTransStatusCd(transStatus);


			// validate ==> pmtProcResCd
			pmtResCd = validateRegExOrGetToken("PmtProcResCd", detailRec, detailLineNum, reportFile);
			if ((pmtResCd == null) && ((reportFile.getFailureReasons() != null) && (reportFile.getFailureReasons().length != 0))) {
				return false;
			}
			// It is null when this optional field is empty.
			stageVendorTransactionRec.setPaymentProcessorResponseCd(pmtResCd);

			// validate ==> pmtProcResDsc
			paymentProcessorRespDesc = validateRegExOrGetToken("PmtProcResDsc", detailRec, detailLineNum, reportFile);
			if ((paymentProcessorRespDesc == null) && ((reportFile.getFailureReasons() != null) && (reportFile.getFailureReasons().length != 0))) {
				return false;
			}
			stageVendorTransactionRec.setPaymentProcessorRespDesc(paymentProcessorRespDesc);

			// validate ==> bankRouting Number
			bankRoutingNumber = validateRegExOrGetToken("BankRoutingNumber", detailRec, detailLineNum, reportFile);
			if ((bankRoutingNumber == null) && ((reportFile.getFailureReasons() != null) && (reportFile.getFailureReasons().length != 0))) {
				return false;
			}
			stageVendorTransactionRec.setBankRoutingCd(bankRoutingNumber);

			// validate ==> Check Number
			checkNumber = validateRegExOrGetToken("CheckNumber", detailRec, detailLineNum, reportFile);
			if ((checkNumber == null) && ((reportFile.getFailureReasons() != null) && (reportFile.getFailureReasons().length != 0))) {
				return false;
			}
			if (checkNumber != null) {
				// Check number is stored only for lines that carry one, such as check payments.
				stageVendorTransactionRec.setCheckNo(Long.valueOf(checkNumber));
			}

			// Matches the line to an existing batch payment request by account, amount, deposit
			// date text and input channel; a missing match does not fail validation.
			Long paymentId = getPaymentId(ban, amount, date, inputChannel);
			if (paymentId != null) {
				// A matched line is staged as Pending and linked to the original payment id.
				stageVendorTransactionRec.setRecordStatusCd(EPWFReferenceDataConstants.RECORD_STATUS_CD.Pending.name());
				stageVendorTransactionRec.setOriginalPaymentId(paymentId);
			}
			else {
				// An unmatched line is still staged, but marked Failed and without an original
				// payment id.
				stageVendorTransactionRec.setRecordStatusCd(EPWFReferenceDataConstants.RECORD_STATUS_CD.Failed.name());
			}
			AuditingFields auditFields = new AuditingFields();
			stageVendorTransactionRec.setAuditFields(auditFields);

			// collect for staging
			stageVendorTransList.add(stageVendorTransactionRec);
		}
		//Trailer record
		int totalNumOfRecs = fileRecords.size();
		// The trailer is always the last line, the same one whose count and length
		// isValidTrailerRecord checked.
		String trailerRec = fileRecords.get(totalNumOfRecs - 1);
		//validate if aggreated transaction amount equals to the total amount specified in Trailer record
		String paymentAmt = MiscUtils.getApplicationProperty("EPWF.BANCTECFileValidations", "PaymentAmt");
		String[] paymentAmountArr = paymentAmt.split(";");
		// PaymentAmt uses the pattern;start;end;mandatory layout, so the indexes sit at positions
		// 1 and 2 here, unlike PaymentProcessCd above.
		startIndex = paymentAmountArr[1];
		endIndex = paymentAmountArr[2];
		// The trailer amount is cut directly here, without going through the pattern check again.
		paymentAmt = trailerRec.substring(Integer.parseInt(startIndex), Integer.parseInt(endIndex)).trim();

		// Both sides use scale 2, so a trailer of 19.75 equals a detail total of 19.75; any
		// difference fails the file after all detail records were staged in the list.
		if (sumOfDepositAmounts.compareTo(new BigDecimal(paymentAmt).setScale(2, RoundingMode.HALF_UP)) != 0) {
			log.info("Invalid Aggregated amount in Trailer record: " + paymentAmt);
			reportFile.setfailureReasons("Aggregated amount in trailer record is not equal to sum of deposit amounts of details records in the file.");
			sumOfDepositAmounts = new BigDecimal(0);
			return false;
		}
		else {
			sumOfDepositAmounts = new BigDecimal(0);
		}
		log.info("(-) areValidDetailRecords()");
		return true;

	}


	public static BatchTransaction buildBatchTransactionRecord(List<String> fileRecords, String fileName) {
		// Builds the batch row from the trailer's record count and amount and the header's
		// sequence number and vendor, with both timestamps set to the current time.
		log.info("(+) buildBatchTransactionRecord()");
		//Trailer record
		int totalNumOfRecs = fileRecords.size();

		BatchTransaction batchTransactionrecord = new BatchTransaction();
		// Every batch built here is typed as a vendor transaction batch and starts in
		// LoadInProgress status.
		batchTransactionrecord.setBatchTransactionTyp(EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP.VendorTrans.name());
		batchTransactionrecord.setBatchDeliveryDttm(new Timestamp(Calendar.getInstance().getTimeInMillis()));

		// file name
		batchTransactionrecord.setBatchFileNm(fileName);

		// No report is passed, so a field that fails its pattern here would have nowhere to record
		// a reason; the header and trailer must already have passed validation.
		batchTransactionrecord.setBatchRecordCnt(new Long(validateRegExOrGetToken("TotalRecords", fileRecords.get(totalNumOfRecs - 1),
				totalNumOfRecs, null)));
		// Stored as a double, taken from the trailer rather than from the summed detail amounts,
		// which were already required to match.
		Double aggAmt = Double.parseDouble(validateRegExOrGetToken("PaymentAmt", fileRecords.get(totalNumOfRecs - 1), totalNumOfRecs, null));
		batchTransactionrecord.setAggregatedTransactionAmt(aggAmt);
		//Record Delivedry Date Time
		batchTransactionrecord.setReceiptDeliveryDttm(new Timestamp(Calendar.getInstance().getTimeInMillis()));
		//File Sequence number
		Long seqNum = new Long(validateRegExOrGetToken("SequenceNum", fileRecords.get(0), 1, null));
		batchTransactionrecord.setBatchTransactionSeqNo(seqNum);
		//Sorce Application code, i.e Vendor
		String Vendor = validateRegExOrGetToken("Vendor", fileRecords.get(0), 1, null);
		batchTransactionrecord.setSourceApplicationCd(Vendor);
		// Destination Application ePWF 
		batchTransactionrecord.setDestinationApplicationCd(EPWFReferenceDataConstants.APPLICATION_CD.EPWF.name());
		// Batch Status Code,
		batchTransactionrecord.setBatchStatusCd(EPWFReferenceDataConstants.BATCH_STATUS_CD.LoadInProgress.name());

		//VendorCode
		batchTransactionrecord.setVendorCd(Vendor);
		AuditingFields auditFields = new AuditingFields();
		batchTransactionrecord.setAuditFields(auditFields);
		log.info("(-) buildBatchTransactionRecord()");
		return batchTransactionrecord;
	}

	/**
	 * This methods persist the Staging Table for each line item in file
	 *
	 * @param batchTransactionID
	 * @param reportFile
	 * @param stageVendorTransList
	 * @return TRUE if all records were persisted
	 * @throws ServiceLocatorException
	 */
	public static boolean persistStageVendorTransactionRecs(Long batchTransactionID, FileProcessStatusReport reportFile, List<StageVendorTransaction> stageVendorTransList)
			throws ServiceLocatorException {
		// Stamps each collected record with the batch transaction id and creates it through the
		// staging DAO, one record at a time in list order.
		log.info("(+) persistStageVendorTransactionRecs()");

		// Counts only successful creates, so the report shows how far the load got.
		Long nbrOfRecsPersisted = 0L;

		StageVendorTransactionDAO stageVendorTransactionDao
				= (StageVendorTransactionDAO) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.StageVendorTransactionDAO");
		// Stops at the first record that fails; records after it are not attempted.
		for (StageVendorTransaction stageVentdorTransRec : stageVendorTransList) {
			try {
				//set batch trans ID back in to the StageVendorTransRec
				stageVentdorTransRec.setBatchTransactionId(batchTransactionID);
				//persits data into StageVendorTransaction
				stageVendorTransactionDao.createEntity(stageVentdorTransRec);
				// Incremented only after createEntity returns, so a failing record is not counted.
				nbrOfRecsPersisted += 1;
			}
			catch (Exception e) {
				log.info("Exception occured while persisting in to StageVendorTransaction table  : " + stageVentdorTransRec.toString());
				log.info(e.getMessage());
				reportFile.setfailureReasons("Exception Occurred while inserting Detail Record : " + stageVentdorTransRec.toString());
				reportFile.setfailureReasons("Unable to load record in to StageVendorTransaction table : " + stageVentdorTransRec.toString());

				// With five records and the third failing, the report shows 2 persisted records
				// and two reasons naming the failing record.
				reportFile.setNbrOfRecsPersisted(nbrOfRecsPersisted);

				return false;
			}

		}

		// On success this equals the size of the list.
		reportFile.setNbrOfRecsPersisted(nbrOfRecsPersisted);
		log.info("(-) persistStageVendorTransactionRecs()");
		return true;

	}

	/**
	 * Extracts the token described by the given property from the record and validates it
	 * against the configured regular expression and mandatory flag.
	 *
	 * @param propValue
	 * @param record
	 * @param lineNum
	 * @param reportFile
	 * @return the token, or null if it is invalid or empty
	 */
	public static String validateRegExOrGetToken(String propValue, String record, int lineNum, FileProcessStatusReport reportFile) {
		// Returns the trimmed token when it is present and matches its pattern. It returns null
		// with a recorded reason when a mandatory field is blank or any present value does not
		// match, and null with no reason when an optional field is blank.
		log.info("(+) validateRegExOrGetToken()");
		String startIndex = null;
		String endIndex = null;
		String isMandatory = null;
		String regEx = null;
		// The property value is expected as pattern;start index;end index;mandatory flag, and all
		// four parts are required here.
		String propval = MiscUtils.getApplicationProperty("EPWF.BANCTECFileValidations", propValue);
		String[] propValues = propval.split(";");
		regEx = propValues[0];
		startIndex = propValues[1];
		endIndex = propValues[2];
		isMandatory = propValues[3];

		// Start is inclusive and end exclusive, as with substring, so positions 0 and 2 give the
		// first two characters.
		String token = record.substring(Integer.parseInt(startIndex), Integer.parseInt(endIndex)).trim();
		// Only "Y" in any letter case makes the field mandatory; any other flag value makes it
		// optional.
		if (isMandatory.equalsIgnoreCase("Y")) {
			if (!MiscUtils.isStringNullOrEmpty(token)) {
				if (!token.matches(regEx)) {
					log.info("Invalid " + propValue + ": " + token);
					reportFile.setfailureReasons("Invalid " + propValue + " " + token + " in file at line number " + lineNum);
					return null;
				}
				log.info("(-) validateRegExOrGetToken(), Record Token is:" + token);
				return token;
			}
			else {
				log.info("Mandatory field - " + propValue + " is null in the file at line number " + lineNum);
				reportFile.setfailureReasons("Mandatory field - " + propValue + " is null in the file at line number " + lineNum);
				return null;
			}
		}
		else {
			// Present optional values face the same pattern check as mandatory ones; only blanks
			// are treated differently.
			if (!MiscUtils.isStringNullOrEmpty(token)) {
				if (!token.matches(regEx)) {
					log.info("Invalid " + propValue + ": " + token);
					reportFile.setfailureReasons("Invalid " + propValue + " " + token + " in file at line number " + lineNum);
					return null;
				}
				log.info("(-) validateRegExOrGetToken(), Record Token is:" + token);
				return token;
			}
		}
		// non-mandatory field with an empty token.
		return null;
	}

	/**
	 * Validate the Header/Trailer/Detail record Types.
	 *
	 * @param propValue
	 * @param record
	 * @return the record type token, or null if it is empty or does not match
	 */
	public static String validateRecordType(String propValue, String record) {
		// Unlike validateRegExOrGetToken, this records no failure reason and ignores any mandatory
		// flag, so a blank record type is always a failure and the caller writes the message.
		log.info("(+) validateRecordType()");
		String startIndex = null;
		String endIndex = null;
		String regEx = null;
		// Only the pattern and the two indexes are read from the property; a fourth part, if
		// present, is not used.
		String propval = MiscUtils.getApplicationProperty("EPWF.BANCTECFileValidations", propValue);
		String[] propValues = propval.split(";");
		regEx = propValues[0];
		startIndex = propValues[1];
		endIndex = propValues[2];

		// Trimming means a record type of only spaces is treated as missing.
		String token = record.substring(Integer.parseInt(startIndex), Integer.parseInt(endIndex)).trim();
		if (!MiscUtils.isStringNullOrEmpty(token)) {
			if (!token.matches(regEx)) {
				return null;
			}
			log.info("(-) validateRecordType(), Record Token is:" + token);
			return token;
		}
		// empty record type token.
		return null;

	}

	/**
	 * @param ban
	 * @param paymentAmt
	 * @param paymentProcessDt
	 * @param inputChannel
	 * @return the payment id of the first matching batch payment request, or null
	 */
	public static Long getPaymentId(String ban, String paymentAmt, String paymentProcessDt, String inputChannel) throws EPWFDAOException {

		// Returns the payment id of the first matching request, or null when none match or the
		// lookup fails.
		List<BatchPaymentRequest> batchPaymentRequestList = null;
		Long paymentId = null;
		try {
			// setScale(2) without a rounding mode turns 25.5 into 25.50 but throws for 25.505;
			// that exception, like a null amount, is caught below and gives null.
			Double pmtAmt = new BigDecimal(paymentAmt).setScale(2).doubleValue();
			batchPaymentRequestList = batchPaymentRequestDAO.getBthPmtRqstRecsBasedOnPmtProcDtAndPmtAmtAndBan(paymentProcessDt, pmtAmt, ban, inputChannel);
			if (batchPaymentRequestList != null && batchPaymentRequestList.size() > 0) {
				// Takes the first match only, so when several requests match it depends on the
				// order the DAO returns them in.
				paymentId = batchPaymentRequestList.get(0).getPaymentId();
				return paymentId;
			}
		}
		catch (Exception e) {
			// Any exception becomes a null result, which areValidDetailRecords treats as no match
			// and stages the record as Failed.
			log.error("Exception caught in BANCTECNSFFileProcessor.getPaymentId: \n", e);
			return null;
		}
		return null;
	}
}
