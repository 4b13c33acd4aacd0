/*
 * Validates a fixed-width recurring-payment ACH file held as a list of text lines, one record per
 * entry, with records told apart by their first character. The static methods check the file
 * header and trailer, each batch header, each detail record, each batch trailer and then the file
 * trailer totals, all by index into the same list. Each method stops at the first rule that fails,
 * writes a reason with a 1-based line number into the given FileProcessStatusReport, and returns
 * false. Amounts are parsed as BigDecimal at two decimal places. No state is shared beyond the
 * logger.
 */
package com.minozo.epwf.common.validations;

import static com.minozo.epwf.common.constants.RecurringPaymentConstants.*;
import static com.minozo.epwf.common.utils.MiscUtils.*;

import com.minozo.epwf.batch.reports.FileProcessStatusReport;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * ValidateCRISACHRecurringPaymentFile can validate File, batch, details and
 * trailer records in CRIS ACH Recurring File
 * 
 *
 */
public class ValidateCRISACHRecurringPaymentFile {

	private static Log log = LogFactory
			.getLog(ValidateCRISACHRecurringPaymentFile.class);

	public static boolean isValidFileHeaderAndTrailer(
			List<String> fileRecords,
			FileProcessStatusReport fileProcessStatusReport) {
		log.info("(+) isValidFileHeaderAndTrailer()");

		// The empty defaults let a null or empty list reach the header length check instead of
		// failing on get(0).
		String fileHeaderRec = "";
		String fileTrailerRec = "";
		if (fileRecords != null && !fileRecords.isEmpty()) {
			// Get File header and send it for validation
			fileHeaderRec = fileRecords.get(0);

			// Get File Trailer
			fileTrailerRec = fileRecords.get((fileRecords.size() - 1));
		}

		// The length is checked first, and the type character is read only after the length
		// matches.
		if (fileHeaderRec.length() != CRIS_ACH_FILE_HEADER_LENGTH) {
			log.info("File header should be of length "
					+ CRIS_ACH_FILE_HEADER_LENGTH);
			fileProcessStatusReport
					.setfailureReasons("Failure Reason: File header should be of length "
							+ CRIS_ACH_FILE_HEADER_LENGTH + "\n At line number: 1");
			return false;
		} else if (fileHeaderRec.charAt(0) != CRIS_ACH_FILE_HEADER_START_POS) {
			log.info("First record should be header.");
			fileProcessStatusReport
					.setfailureReasons("Failure Reason: First record should be header.\n At line number: 1");
			return false;
		}

		// check for trailer record length and type
		if (fileTrailerRec.length() != CRIS_ACH_FILE_TRAILER_LENGTH) {
			log.info("File trailer should be of length "
					+ CRIS_ACH_FILE_TRAILER_LENGTH);
			fileProcessStatusReport
					.setfailureReasons("Failure Reason: File trailer should be of length "
							+ CRIS_ACH_FILE_TRAILER_LENGTH + "\n At line number:"+(fileRecords.size()));
			return false;
		} else if (fileTrailerRec.charAt(0) != CRIS_ACH_FILE_TRAILER_START_POS) {
			log.info("Last record should be trailer.");
			fileProcessStatusReport
					.setfailureReasons("Failure Reason: Last record should be trailer.\n At line number:"+(fileRecords.size()));
			return false;
		}
		log.info("(-) isValidFileHeaderAndTrailer()");
		return true;
	}

	/**
	 * Checks only the record length and not its type character. The caller must pick the index.
	 * The reported line is index+1.
	 */
	public static boolean isValidBatchHeader(
			List<String> fileRecords,
			int index,
			FileProcessStatusReport fileProcessStatusReport) {
		log.info("(+) isValidBatchHeader()");
		String batchHeaderRec = fileRecords.get(index);
		if (batchHeaderRec.length() != CRIS_ACH_BATCH_HEADER_LENGTH) {
			log.info("Batch header record should be of length "
					+ CRIS_ACH_BATCH_HEADER_LENGTH);
			fileProcessStatusReport
					.setfailureReasons("Failure Reason: Batch header record should be of length "
							+ CRIS_ACH_BATCH_HEADER_LENGTH + "\n At line number:"+(index+1));
			return false;
		}
		log.info("(-) isValidBatchHeader()");
		return true;
	}

	/**
	 * Reads the records at index-1 and index+1, so the caller must pass an index with a record on
	 * each side, or get() throws. The checks run in a fixed order: length, neighbour types,
	 * mandatory account number (12-29), routing code (3-12) and billing account id (39-52), then
	 * the CRIS (29-39), ENS (103-113) and total (113-124) amounts. The amounts are followed by the
	 * cross-field rules and the transaction type at 1-3.
	 */
	public static boolean isValidDetailRecord(
			List<String> fileRecords,
			int index,
			FileProcessStatusReport fileProcessStatusReport,
			boolean isAchVerifBatch) {
		log.info("(+) isValidDetailRecord()");
		// The zero defaults mean an amount field that passes isNumeric but is blank is treated as
		// 0.00.
		BigDecimal crisTotalAmt = new BigDecimal(0.00).setScale(2, BigDecimal.ROUND_HALF_UP);
		BigDecimal ensTotalAmt = new BigDecimal(0.00).setScale(2, BigDecimal.ROUND_HALF_UP);
		BigDecimal totalAmt = new BigDecimal(0.00).setScale(2, BigDecimal.ROUND_HALF_UP);

		String detailRecord = fileRecords.get(index);
		String nextRecord = fileRecords.get((index + 1));
		String prevRecord = fileRecords.get((index - 1));
		if (detailRecord.length() != CRIS_ACH_DETAIL_RECORD_LENGTH) {
			log.info("Details record should be of length "
					+ CRIS_ACH_DETAIL_RECORD_LENGTH);
			fileProcessStatusReport
					.setfailureReasons("Failure Reason: Details record should be of length "
							+ CRIS_ACH_DETAIL_RECORD_LENGTH + "\n At line number:"+(index+1));
			return false;
		} else if (prevRecord.charAt(0) != CRIS_ACH_BATCH_HEADER_START_POS
				&& prevRecord.charAt(0) != CRIS_ACH_DETAIL_REC_START_POS) {
			log.info("Detail record should be preceeded by header record.");
			fileProcessStatusReport
					.setfailureReasons("Failure Reason: Detail record should be preceeded by header record.\n At line number:"+(index+1));
			return false;
		} else if (nextRecord.charAt(0) != CRIS_ACH_DETAIL_REC_START_POS
				&& nextRecord.charAt(0) != CRIS_ACH_BATCH_TRAILER_START_POS) {
			log.info("Detail record should be followed by detail record or batch triler record.");
			fileProcessStatusReport
					.setfailureReasons("Failure Reason: Detail record should be followed by detail record or batch triler record.\n At line number:"+(index+1));
			return false;
		} else if (isStringNullOrEmpty(detailRecord.substring(12, 29).trim())) {
			log.info("Bank account number should be mandatory in detail record");
			fileProcessStatusReport
					.setfailureReasons("Failure Reason: Bank account number should not be empty in detail record.\n At line number:"+(index+1));
			return false;
		} else if (isStringNullOrEmpty(detailRecord.substring(3, 12).trim())) {
			log.info("Bank routing code should be mandatory in detail record");
			fileProcessStatusReport
					.setfailureReasons("Failure Reason: Bank routing code should be mandatory in detail record.\n At line number:"+(index+1));
			return false;
		} else if (isStringNullOrEmpty(detailRecord.substring(39, 52).trim())) {
			log.info("BillingApplicationAccntId should be mandatory in detail record.");
			fileProcessStatusReport
					.setfailureReasons("Failure Reason: BillingApplicationAccntId should be mandatory in detail record.\n At line number:"+(index+1));
			return false;
		} else if (isNumeric(detailRecord.substring(29, 39).trim())) {
			if (!isStringNullOrEmpty(detailRecord.substring(29, 39).trim())) {
				crisTotalAmt = new BigDecimal(detailRecord.substring(29, 39).trim()).setScale(2, BigDecimal.ROUND_HALF_UP);
			}
			if (isNumeric(detailRecord.substring(103, 113).trim())) {
				if (!isStringNullOrEmpty(detailRecord.substring(103, 113)
						.trim())) {
					ensTotalAmt = new BigDecimal(detailRecord.substring(103, 113).trim()).setScale(2, BigDecimal.ROUND_HALF_UP);
				}
				if (isNumeric(detailRecord.substring(113, 124).trim())) {
					if (!isStringNullOrEmpty(detailRecord
							.substring(113, 124).trim())) {
						totalAmt = new BigDecimal(detailRecord.substring(113,
								124).trim()).setScale(2, BigDecimal.ROUND_HALF_UP);
					}
					// compareTo(...) == 1 means the ENS amount is above zero. For example, ENS
					// "1500" with characters 94-103 all blank fails here.
					if (ensTotalAmt.compareTo(new BigDecimal(0)) == 1
							&& isStringNullOrEmpty(detailRecord.substring(94,
									103).trim())) {
						log.info("OBAN should be mandatory if ENS amount is greater than $0 amount");
						fileProcessStatusReport
								.setfailureReasons("Failure Reason: OBAN is mandatory if ENS amount is greater than $0 amount.\n At line number:"+(index+1));
						return false;
					} else if (isAchVerifBatch
							&& totalAmt.compareTo(new BigDecimal(0)) != 0) {
						log.info("Detail record amount should be zero in verification batch.");
						fileProcessStatusReport
								.setfailureReasons("Failure Reason: Detail record amount should be zero in verification batch.\n At line number:"+(index+1));
						return false;
					} else if (!isAchVerifBatch
							&& totalAmt.compareTo(new BigDecimal(0)) == 0) {
						log.info("Detail record amount should not be zero in payment batch.");
						fileProcessStatusReport
								.setfailureReasons("Failure Reason: Detail record amount should not be zero in payment batch.\n At line number:"+(index+1));
						return false;
					}
					// Amounts are taken as written, not as implied cents. For example, CRIS "1000"
					// plus ENS "250" gives 1250.00, which passes only if the total field holds
					// 1250. A total of "1200" fails.
					if (crisTotalAmt.add(ensTotalAmt).compareTo(totalAmt) != 0) {
						log.info("Sum of ENS amount and Sum of CRIS amount should be equal to TOTAL amount on the record.");
						fileProcessStatusReport.
								setfailureReasons("Failure Reason: Sum of ENS amount and Sum of CRIS amount should be equal to TOTAL amount on the record.\n At line number:"+(index+1));
						return false;
					}
					// The type must be non-blank and equal one of the four allowed codes. A blank
					// type gets its own "mandatory" reason.
					String bankTransTypCd = detailRecord.substring(1, 3).trim();
					if (!isStringNullOrEmpty(bankTransTypCd)) {
						if (!CRIS_ACH_CASH_CHKNG_TYP_CD
								.equals(bankTransTypCd)
								&& !CRIS_ACH_SRV_ORD_SVGS_TYP_CD_1
										.equals(bankTransTypCd)
								&& !CRIS_ACH_SRV_ORD_SVGS_TYP_CD_2
										.equals(bankTransTypCd)
								&& !CRIS_ACH_CASH_SVGS_TYP_CD
										.equals(bankTransTypCd)) {
							log.info("Invalid Bank Transaction Type in details record");
							fileProcessStatusReport
									.setfailureReasons("Failure Reason: InValid Bank Transaction Type in details record.\n At line number:"+(index+1));
							return false;
						}
					} else {
						log.info("Bank Transaction Type is mandatory in details record");
						fileProcessStatusReport
								.setfailureReasons("Failure Reason: Bank Transaction Type is mandatory in details record.\n At line number:"+(index+1));
						return false;
					}
				} else {
					log.info("Invalid total amount in detail record.");
					fileProcessStatusReport
							.setfailureReasons("Failure Reason: Invalid total amount in detail record.\n At line number:"+(index+1));
					return false;
				}
			} else {
				log.info("Invalid ENS amount in detail record.");
				fileProcessStatusReport
						.setfailureReasons("Failure Reason: Invalid ENS amount in detail record.\n At line number:"+(index+1));
				return false;
			}
		} else {
			log.info("Invalid CRIS amount in detail record.");
			fileProcessStatusReport
					.setfailureReasons("Failure Reason: Invalid CRIS amount in detail record.\n At line number:"+(index+1));
			return false;
		}
		log.info("(-) isValidDetailRecord()");
		return true;
	}

	/**
	 * Needs a record after batchTrailerIndex, or get() throws. The null test below only catches a
	 * null entry. The check order is length, next record type, record count, the sum of detail
	 * totals, and then a zero credit total.
	 */
	public static boolean isValidBatchTrailer(
			List<String> fileRecords,
			int batchHeaderIndex,
			int batchTrailerIndex,
			FileProcessStatusReport fileProcessStatusReport) {
		log.info("(+) isValidBatchTrailer()");
		String batchTrailerRec = fileRecords.get(batchTrailerIndex);
		// The record after a batch trailer must be another batch header or the file trailer.
		String nextRecord = fileRecords.get((batchTrailerIndex + 1));
		// (Batch trailer index) - (Batch Header Index) - 1
		int batchRecordsCount = batchTrailerIndex - batchHeaderIndex - 1;
		BigDecimal totalBatchCRISENSAmount = new BigDecimal(0.00).setScale(2, BigDecimal.ROUND_HALF_UP);
		String detailRecordAmt = "";
		if (batchTrailerRec.length() != CRIS_ACH_BATCH_TRAILER_LENGTH) {
			log.info("Batch triler record should be of length "
					+ CRIS_ACH_BATCH_TRAILER_LENGTH);
			fileProcessStatusReport
					.setfailureReasons("Failure Reason: Batch triler record should be of length "
							+ CRIS_ACH_BATCH_TRAILER_LENGTH + "\n At line number:"+(batchTrailerIndex+1));
			return false;
		} else if (nextRecord == null
				|| (nextRecord.charAt(0) != CRIS_ACH_BATCH_HEADER_START_POS && nextRecord
						.charAt(0) != CRIS_ACH_FILE_TRAILER_START_POS)) {
			log.info("Batch trailer record should be followed by batch header or a trailer record");
			fileProcessStatusReport
					.setfailureReasons("Failure Reason: Batch trailer record should be followed by batch header or a trailer record\n At line number:"+(batchTrailerIndex+1));
			return false;
		} else if (isStringNullOrEmpty(batchTrailerRec.substring(4, 10).trim())
				|| !isNumeric(batchTrailerRec.substring(4, 10).trim())
				|| Long.parseLong(batchTrailerRec.substring(4, 10).trim()) != batchRecordsCount) {
			log.info("Record count in batch trailer should be equal to the number of records in that specific batch in the file.");
			fileProcessStatusReport
					.setfailureReasons("Failure Reason: Record count in batch trailer should be equal to the number of records in that specific batch in the file.\n At line number:"+(batchTrailerIndex+1));
			return false;
		} else {// validate sum of CRIS ENS amount and Credit total
			// Sums only the total field (113-124) of every record between the header and the
			// trailer. A blank or non-numeric total is skipped rather than rejected.
			// isValidDetailRecord is what requires that field to equal CRIS plus ENS.
			for (int batchRecIndex = batchHeaderIndex + 1; batchRecIndex < batchTrailerIndex; batchRecIndex++) {
				detailRecordAmt = fileRecords.get(batchRecIndex).substring(113, 124).trim();
				if (!isStringNullOrEmpty(detailRecordAmt)) {
					if (isNumeric(detailRecordAmt)) {
						totalBatchCRISENSAmount = totalBatchCRISENSAmount.add(new BigDecimal(detailRecordAmt).setScale(2, BigDecimal.ROUND_HALF_UP));
					}
				}
			}

			String batchCRISENSAmt = "";
			// A blank trailer amount counts as zero. This matches a batch whose detail totals add
			// up to zero, such as a verification batch.
			if (isStringNullOrEmpty(batchTrailerRec.substring(20, 32).trim())) {
				batchCRISENSAmt = "0";
			} else {
				batchCRISENSAmt = batchTrailerRec.substring(20, 32).trim();
			}
			if (!isNumeric(batchCRISENSAmt)
					|| new BigDecimal(batchCRISENSAmt).setScale(2, BigDecimal.ROUND_HALF_UP).compareTo(totalBatchCRISENSAmount) != 0) {
				log.info("CRISENS total amount in batch trailer should be equal to the sum of CRIS-ENS-TOTAL field on all the detail records in that specific batch in the file");
				fileProcessStatusReport
						.setfailureReasons("Failure Reason: CRISENS total amount in batch trailer should be equal to the sum of CRIS-ENS-TOTAL field on all the detail records in that specific batch in the file\n At line number:"+(batchTrailerIndex+1));
				return false;
			} else {
				// The credit total at 32-44 must be zero, and a blank field counts as zero.
				String batchCreditAmt = "";
				if (isStringNullOrEmpty(batchTrailerRec.substring(32, 44)
						.trim())) {
					batchCreditAmt = "0";
				} else {
					batchCreditAmt = batchTrailerRec.substring(32, 44)
							.trim();
				}
				if (!isNumeric(batchCreditAmt)
						|| new BigDecimal(batchCreditAmt).setScale(2, BigDecimal.ROUND_HALF_UP).compareTo(
								new BigDecimal(0.00).setScale(2, BigDecimal.ROUND_HALF_UP)) != 0) {
					log.info("Total batch credit amount should be zero.");
					fileProcessStatusReport
							.setfailureReasons("Failure Reason: Total batch credit amount should be zero.\n At line number:"+(batchTrailerIndex+1));
					return false;
				}
			}

		}
		log.info("(-) isValidBatchTrailer()");
		return true;
	}

	/**
	 * Needs the file trailer text, the index of every batch trailer, and a detail record count,
	 * all worked out by the caller. Failures are reported at line size(), the position of the last
	 * record.
	 */
	public static boolean isValidFileTrailerStructure(
			List<String> fileRecords,
			String fileTrailerRec,
			List<Integer> batchTrailerIndexList,
			long totalRecCount,
			FileProcessStatusReport fileProcessStatusReport) {
		log.info("(+) isValidFileTrailerStructure()");
		BigDecimal totalCRISENSAmount;
		int batchCount = batchTrailerIndexList.size();
		String batchTrailerRec = "";
		totalCRISENSAmount = new BigDecimal(0.00).setScale(2, BigDecimal.ROUND_HALF_UP);

		// Loop through each batch trailer, to get batch CRIS ENS amount and
		// compare total sum with the file trailer.
		for (int trailerIndex = 0; trailerIndex < batchCount; trailerIndex++) {
			batchTrailerRec = fileRecords.get(
					batchTrailerIndexList.get(trailerIndex));
			if (!isStringNullOrEmpty(batchTrailerRec.substring(20, 32).trim())) {
				if (isNumeric(batchTrailerRec.substring(20, 32).trim())) {
					totalCRISENSAmount = totalCRISENSAmount
							.add((new BigDecimal(batchTrailerRec.substring(20,
									32).trim())).setScale(2, BigDecimal.ROUND_HALF_UP));
				}
			}
		}
		// 1. Number of batches should be equals to details in file trailer
		// 2.1 record count should be equal to number records in file
		if (isStringNullOrEmpty(fileTrailerRec.substring(1, 7).trim())
				|| !isNumeric(fileTrailerRec.substring(1, 7).trim())
				|| Integer.parseInt(fileTrailerRec.substring(1, 7).trim()) != batchCount) {
			log.info("batch count in file triler should be equal to the number of batches in the file.");
			fileProcessStatusReport
					.setfailureReasons("Failure Reason: Batch count in file triler should be equal to the number of batches in the file.\n At line number:"+(fileRecords.size()));
			return false;
		} else if (totalRecCount == 0) {
			log.info("File does not have detailed records ");
			fileProcessStatusReport
					.setfailureReasons("Failure Reason: File does not have detailed records .");
			return false;
		} else if (isStringNullOrEmpty(fileTrailerRec.substring(13, 21).trim())
				|| !isNumeric(fileTrailerRec.substring(13, 21).trim())
				|| Long.parseLong(fileTrailerRec.substring(13, 21).trim()) != totalRecCount) {
			log.info("Record count in file triler should be equal to the number of records in the file.");
			fileProcessStatusReport
					.setfailureReasons("Failure Reason: Record count in file triler should be equal to the number of records in the file.\n At line number:"+(fileRecords.size()));
			return false;
		} else { // validate sum of CRIS ENS amount in file to match with
					// trailer
			String totalFileCRISENSAmt = "";
			// A blank file amount counts as zero, in the same way as the batch trailer check.
			if (isStringNullOrEmpty(fileTrailerRec.substring(31, 43).trim())) {
				totalFileCRISENSAmt = "0";
			} else {
				totalFileCRISENSAmt = fileTrailerRec.substring(31, 43).trim();
			}
			if (!isNumeric(totalFileCRISENSAmt)
					|| new BigDecimal(totalFileCRISENSAmt).setScale(2, BigDecimal.ROUND_HALF_UP).compareTo(totalCRISENSAmount) != 0) {
				log.info("CRISENSTotal amount in file trailer record should be equal to sum all detail records CRISENSTotal Amount.");
				fileProcessStatusReport
						.setfailureReasons("Failure Reason: CRISENSTotal amount in file trailer record should be equal to sum all detail records CRISENSTotal Amount.\n At line number:"+(fileRecords.size()));
				return false;
			} else {
				// The credit total at 43-55 must be zero, and a blank field counts as zero.
				String fileCreditAmt = "";
				if (isStringNullOrEmpty(fileTrailerRec.substring(43, 55)
						.trim())) {
					fileCreditAmt = "0";
				} else {
					fileCreditAmt = fileTrailerRec.substring(43, 55)
							.trim();
				}
				if (!isNumeric(fileCreditAmt)
						|| new BigDecimal(fileCreditAmt).setScale(2, BigDecimal.ROUND_HALF_UP).compareTo(
								new BigDecimal(0.00).setScale(2, BigDecimal.ROUND_HALF_UP)) != 0) {
					log.info("Total file credit amount should be zero.");
					fileProcessStatusReport
							.setfailureReasons("Failure Reason: Total file credit amount should be zero.\n At line number:"+(fileRecords.size()));
					return false;
				}
			}
		}
		log.info("(-) isValidFileTrailerStructure()");
		return true;
	}

	/**
	 * Decides the batch type from one record's total field (113-124). The amount stays 0, and the
	 * method returns true, when the record has the wrong length or its total is blank or fails
	 * isNumeric. For example, "0000000000" returns true and "1250" returns false.
	 */
	public static boolean isACHVerfiBatch(String firstDetailRec) {
		log.info("(+) isACHVerfiBatch()");
		long amount = 0;
		String detailRecAmt = "";
		if (firstDetailRec.length() == CRIS_ACH_DETAIL_RECORD_LENGTH) {
			detailRecAmt = firstDetailRec.substring(113, 124).trim();
		}
		if (isNumeric(detailRecAmt) && !isStringNullOrEmpty(detailRecAmt)) {
			amount = Long.parseLong(detailRecAmt.trim());
		}
		if (amount == 0) {
			return true;
		}
		return false;
	}
}
