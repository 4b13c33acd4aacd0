package com.minozo.epwf.batch.posting;

import com.minozo.epwf.batch.reports.FileProcessStatusReport;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.FileProcessUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.PostingStatus;
import com.minozo.epwf.services.dao.BatchTransactionDao;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.services.dao.PaymentServiceMessageTableDao;
import com.minozo.epwf.services.dao.PostingStatusDao;
import com.minozo.mdw.common.utilities.ServiceLocator;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ValidateCrisFile {

	PostingStatusDao postingStatusDao;
	PaymentDao paymentDao;
	PaymentServiceMessageTableDao paymentServiceMessageTableDao;
	BatchTransactionDao batchTransactionDao;

	private static Log log = LogFactory.getLog(ValidateCrisFile.class);

	/*
	 * Module Description: This method validates the 'H'-header- and 'T'-trailer- records of a CRIS file.
	 * The result reflects the last header or trailer record found in the file.
	 */
	public static boolean validateHeaderAndTrailer(File file) {
		log.info("(+) validate()");
		List<String> file_Records = new ArrayList<String>();
		file_Records = FileProcessUtil.getFileRecords(file);
		// Starts false, so a null or empty record list returns false. Each H or T record
		// overwrites it: an invalid header followed by a valid trailer gives true.
		boolean isValid = false;
		String recordTyp;

		if (file_Records == null || file_Records.isEmpty()) {
			return isValid;
		}
		for (int i = 0; i < file_Records.size(); i++) {
			String record = file_Records.get(i);
			recordTyp = record.substring(0, 1);
			if (recordTyp != null && recordTyp.equalsIgnoreCase("H")) {
				isValid = isValidHeaderRecord(record);
			}
			if (recordTyp != null && recordTyp.equalsIgnoreCase("T")) {
				isValid = isValidTrailerRecord(record);
			}
		}
		return isValid;
	}

	/*
	 * Module Description - This method validates each detail record of a cris file and persists it as a
	 * posting status record. Returns null if a record has an invalid type or is not a valid detail record.
	 */
	public static List<PostingStatus> validateDetailRecAndPersist(File file, Long batchTransactionId,
			FileProcessStatusReport fileProcessStatusReport) {
		log.info("(+) validateDetailRecAndPersist()");
		List<String> file_Records = new ArrayList<String>();
		file_Records = FileProcessUtil.getFileRecords(file);
		String recordTyp;
		PostingStatus postingStatus = null;
		List<PostingStatus> postingStatusRecList = new ArrayList<PostingStatus>();

		if (file_Records != null && !file_Records.isEmpty()) {
			for (int i = 0; i < file_Records.size(); i++) {
				String record = file_Records.get(i);
				recordTyp = record.substring(0, 1);
				if (recordTyp == null) {
					fileProcessStatusReport.setfailureReasons("Record Type is NULL. Expecting H/I/T only");
					// Null, not an empty list, marks failure, because an empty list is also
					// returned for an empty file. Rows already created by earlier passes of this
					// loop are not removed here.
					postingStatusRecList = null;
					return postingStatusRecList;
				}
				// Header and trailer records are skipped here
				if (!recordTyp.equalsIgnoreCase("H")
						&& !recordTyp.equalsIgnoreCase("T"))
				{
					// Only detail records starting with I are accepted
					if (recordTyp.equalsIgnoreCase("I")) {
						// The builder's Long.parseLong is reached only for keys that passed the
						// numeric check here. Any exception it still throws falls into the catch
						// below.
						if (!isValidInformationDetailRecord(record, fileProcessStatusReport)) {
							fileProcessStatusReport.setfailureReasons("The information detail record is not valid ["
									+ record + "]");
							postingStatusRecList = null;
							return postingStatusRecList;
						}
						// An insert failure is added to the report and logged, and null is
						// returned, so the file is not renamed.
						try {
							postingStatus = buildPostingStatusRecord(record, batchTransactionId);
							// The DAO is looked up on every detail record inside the try, so a
							// failed lookup is reported the same way as a failed insert.
							PostingStatusDao postingStatusDao = (PostingStatusDao) ServiceLocator.getInstance()
									.getEJB("com.minozo.epwf.services.dao.PostingStatusDao");
							// The entity returned by createEntity replaces the built one, so the
							// list holds what the DAO returned.
							postingStatus = postingStatusDao.createEntity(postingStatus);
							postingStatusRecList.add(postingStatus);
						} catch (Exception e) {
							log.error("Failed to insert record [" + record + "]", e);
							fileProcessStatusReport.setfailureReasons("Failed to insert record [" + record + "]");
							postingStatusRecList = null;
							return postingStatusRecList;
						}
					} else {
						fileProcessStatusReport.setfailureReasons("Invalid record type [" + record + "]");
						postingStatusRecList = null;
						return postingStatusRecList;
					}
				}
			}
			// The LOADED suffix is added only when the loop ends without an early return.
			// A null or empty file returns an empty list and
			// is never renamed.
			if (!FileProcessUtil.appendFileSuffix(file.getAbsolutePath(), "LOADED")) {
				log.error("File rename failed for file: " + file);
			} else {
				log.info("File rename succeeded for file: " + file);
			}
		}
		log.info("(-) validateDetailRecAndPersist()");
		log.info("posting rec list from valid file" + postingStatusRecList);
		return postingStatusRecList;
	}

	/*
	 * Module Description: Validates all fields in the header record. If any record fails as per validation standards,
	 * upload fails.
	 */
	public static boolean isValidHeaderRecord(String record) {
		log.info("(+) isValidHeaderRecord()");
		try {
			// The length must be exactly 200, so a 199-character line fails here. Every substring
			// below depends on this length.
			if (record.length() != 200) {
				log.info("Expecting 200 length. Actual " + record.length() + "length");
				return false;
			}

			// Characters 1 to 7 hold the vendor id. After trimming it must equal one of seven
			// fixed codes, compared without regard to case.
			String vendorId = record.substring(1, 8).trim();
			if (MiscUtils.isStringNullOrEmpty(vendorId)
					|| !(vendorId.equalsIgnoreCase("ECRISES")
							|| vendorId.equalsIgnoreCase("ECRISEN")
							|| vendorId.equalsIgnoreCase("CCRISCO")
							|| vendorId.equalsIgnoreCase("CCRISUT")
							|| vendorId.equalsIgnoreCase("CCRISNM")
							|| vendorId.equalsIgnoreCase("WCRISWA") || vendorId
								.equalsIgnoreCase("WCRISOR"))) {
				log.info("vendorId" + vendorId);
				return false;
			}

			// Characters 8 to 42 (35 characters) hold the file name. It fails only if it is blank
			// after trimming.
			String fileName = record.substring(8, 43).trim();
			if (MiscUtils.isStringNullOrEmpty(fileName)) {
				log.info("fileName" + fileName);
				return false;
			}

			// Characters 53 to 60 hold the date as MMddyyyy. The default lenient parser accepts
			// out-of-range parts such as month 13 and rolls them over. Only text the pattern
			// cannot read throws ParseException.
			String processDate = record.substring(53, 61);
			try {
				new SimpleDateFormat("MMddyyyy").parse(processDate);
			} catch (ParseException e) {
				log.info("date format exception");
				e.printStackTrace();
				log.info("date" + processDate);
				return false;
			}

			if (MiscUtils.isStringNullOrEmpty(processDate)) {
				log.info("processDate" + processDate);
				return false;
			}
			// Characters 62 to 64 and 66 to 68 are taken untrimmed and only checked with
			// isStringNullOrEmpty.
			String ProcessTime = record.substring(62, 65);
			if (MiscUtils.isStringNullOrEmpty(ProcessTime)) {
				log.info("ProcessTime" + ProcessTime);
				return false;
			}
			String sequencenumber = record.substring(66, 69);
			if (MiscUtils.isStringNullOrEmpty(sequencenumber)) {
				log.info("sequencenumber" + sequencenumber);
				return false;
			}
			log.info("Header record is valid [" + record + "]");
		} catch (Exception e) {
			log.info("The header record is not valid [" + record + "]");
			return false;
		}
		log.info("(+) isValidHeaderRecord()");
		return true;
	}

	/*
	 * Module Description: Validates a single information detail record: record length of 200 chars, a numeric
	 * transaction key, the transaction date, the cris status and the billing account id. Failure reasons are
	 * added to the FileProcessStatusReport used to generate the error report.
	 */
	public static boolean isValidInformationDetailRecord(String record,
			FileProcessStatusReport fileProcessStatusReport) {
		log.info("(+) isValidInformationDetailRecord()");
		try {
			if (record.length() != 200) {
				log.info("Expecting 200. Actual length " + record.length());
				log.info("Information record failed as the length of the record is not correct");
				return false;
			}
			log.info("Record length valid " + record.length());
			// Characters 1 to 15 hold the transaction key, trimmed and required to be numeric. The
			// builder later stores it as the payment id.
			String transKey = record.substring(1, 16).trim();
			if (MiscUtils.isStringNullOrEmpty(transKey) || !MiscUtils.isNumeric(transKey.trim())) {
				log.info("trans key is null" + transKey);
				fileProcessStatusReport.setfailureReasons("The transaction key value is invalid " + transKey);
				return false;
			}

			// Characters 27 to 34 hold the date as MMddyyyy. A parse failure returns false without
			// adding its own reason; the caller then adds its generic reason.
			String transDate = record.substring(27, 35);
			try {
				new SimpleDateFormat("MMddyyyy").parse(transDate);
			} catch (ParseException e) {
				log.info("date exception");
				e.printStackTrace();
				log.info("transdate is null" + transDate);
				return false;
			}
			if (MiscUtils.isStringNullOrEmpty(transDate)) {
				log.info("transdate is null" + transDate);
				fileProcessStatusReport.setfailureReasons("The date is invalid " + transDate);
				return false;
			}

			// Characters 35 to 42 hold the status, which must be POSTED, ERRED, REFUND or PENDING.
			// The builder stores the same slice as the posting status code.
			String crisStatus = record.substring(35, 43).trim();
			if (MiscUtils.isStringNullOrEmpty(crisStatus)
					|| !(crisStatus.equalsIgnoreCase("POSTED")
							|| crisStatus.equalsIgnoreCase("ERRED")
							|| crisStatus.equalsIgnoreCase("REFUND") || crisStatus
								.equalsIgnoreCase("PENDING"))) {
				log.info("crisStatus is null" + crisStatus);
				fileProcessStatusReport.setfailureReasons("The cris status is invalid " + crisStatus);
				return false;
			}

			// Characters 129 to 154 hold the billing account id. They are not trimmed here; the
			// builder trims them when storing.
			String billingAcctId = record.substring(129, 155);
			if (MiscUtils.isStringNullOrEmpty(billingAcctId)) {
				log.info("BillingAccountId is null" + billingAcctId);
				return false;
			}
		} catch (Exception e) {
			fileProcessStatusReport.setfailureReasons("The information detail record is not valid [" + record + "]");
			return false;
		}
		log.info("(-) isValidInformationDetailRecord()");
		return true;
	}

	/*
	 * Module Description: Validates all fields in the trailer record. If any record fails as per validation standards,
	 * upload fails.
	 */
	public static boolean isValidTrailerRecord(String record) {
		log.info("(+) isValidTrailerRecord()");
		// A wrong length returns false with nothing logged.
		if (record.length() != 200) {
			return false;
		}

		// Characters 1 to 9 hold the file count and 11 to 19 the record count; character 10 is not
		// checked. Only the form of both counts is tested here: each must pass isNumeric and must
		// not be empty.
		String fileCount = record.substring(1, 10);
		if (MiscUtils.isNumeric(fileCount) && !MiscUtils.isStringNullOrEmpty(fileCount)) {
			String recordCount = record.substring(11, 20);
			if (MiscUtils.isNumeric(recordCount) && !MiscUtils.isStringNullOrEmpty(recordCount)) {
				log.info("(-) isValidTrailerRecord()");
				return true;
			} else {
				log.info("recordCount" + recordCount);
				return false;
			}
		} else {
			log.info("file count" + fileCount);
			return false;
		}
	}

	/*
	 * MODULE DESCRIPTION: Routine to validate the file structure: the first record must be a valid header and the
	 * last record a valid trailer.
	 */
	public static boolean validateFileStructure(File crisfile, FileProcessStatusReport fileProcessStatusReport) {
		log.info("(+) validateFileStructure()");
		// A file with one or two records matches neither branch below and returns false with no
		// failure reason. So a header plus trailer with no detail line is rejected.
		boolean hasValidStructure = false;
		boolean isHeaderRecordValid = false;
		boolean isTrailerRecordValid = false;

		List<String> fileRecords = FileProcessUtil.getFileRecords(crisfile);
		log.info("total number of file records" + (fileRecords == null ? 0 : fileRecords.size()));
		if (fileRecords == null || fileRecords.isEmpty()) {
			hasValidStructure = false;
		} else if (fileRecords.size() > 2) {
			String headeRec = fileRecords.get(0);
			log.info("header Record" + headeRec);
			log.info("header Record" + headeRec.length());
			// Only the first character is checked here, before the full header check is run.
			String headerrecordTyp = headeRec.substring(0, 1);
			if (headerrecordTyp == null || !headerrecordTyp.equalsIgnoreCase("H")) {
				log.info("The header record is null or does not start with H");
				fileProcessStatusReport.setfailureReasons("The header record is null or does not start with H ");
			} else {
				isHeaderRecordValid = isValidHeaderRecord(headeRec);
				log.info("Header record status" + isHeaderRecordValid);
			}
			// The trailer is always the last record; any H or T records in the middle are left to
			// the detail pass.
			String trailerRec = fileRecords.get(fileRecords.size() - 1);
			String trailerRecordTyp = trailerRec.substring(0, 1);
			log.info("trailer Record " + trailerRec);
			if (trailerRecordTyp == null || !trailerRecordTyp.equalsIgnoreCase("T")) {
				log.info("The trailer record is null or does not start with T");
				fileProcessStatusReport.setfailureReasons("The trailer record is null or does not start with T");
			} else {
				isTrailerRecordValid = isValidTrailerRecord(trailerRec);
				log.info("Trailer record status" + isTrailerRecordValid);
			}
			// Both flags must be true. A wrong type prefix leaves its flag false and adds two
			// reasons to the report: the specific one and this general one.
			if (isHeaderRecordValid && isTrailerRecordValid) {
				log.info("The File has a valid structure");
				hasValidStructure = true;
			} else {
				log.info("The File does not have  a valid structure");
				fileProcessStatusReport.setfailureReasons("The file structure is not valid ");
				hasValidStructure = false;
			}
		}
		log.info("(-) validateFileStructure()");
		return hasValidStructure;
	}

	/**
	 * Maps a record that has passed validation into a new PostingStatus. Characters 43 to 48
	 * become the response code and 49 to 128 the response description. The record status is set to
	 * Pending.
	 */
	private static PostingStatus buildPostingStatusRecord(String record, Long batchTransactionId) {
		log.info("(+) buildBatchTransactionRecord()");
		PostingStatus postingStatusRecord = new PostingStatus();

		postingStatusRecord.setBatchTransactionId(batchTransactionId);
		String transKey = record.substring(1, 16).trim();
		// A key of at most 15 digits, such as 999999999999999, fits well inside a long, so
		// digit-only keys always parse.
		Long associatedPaymentId = Long.parseLong(transKey);
		postingStatusRecord.setPayment_id(associatedPaymentId);

		postingStatusRecord.setPostingStatusCd(record.substring(35, 43).trim());
		postingStatusRecord.setPostingResponseCd(record.substring(43, 49).trim());
		postingStatusRecord.setPostingResponseDsc(record.substring(49, 129).trim());
		postingStatusRecord.setBillingAccntId(record.substring(129, 155).trim());
		log.info("billing acct id is" + record.substring(129, 155).trim());
		postingStatusRecord.setRecordStatusCd(EPWFReferenceDataConstants.RECORD_STATUS_CD.Pending.name());

		// A fresh AuditingFields with its default values is attached. Its values are logged here
		// before it is set on the record.
		AuditingFields auditFields = new AuditingFields();
		log.info("AuditingFields :" + auditFields.getCreatedBy() + "," + auditFields.getCreationDate() + ","
				+ auditFields.getLastUpdatedBy() + "," + auditFields.getlastUpdateDate());
		postingStatusRecord.setAuditFields(auditFields);

		log.info("(-) buildBatchTransactionRecord()");
		return postingStatusRecord;
	}
}
