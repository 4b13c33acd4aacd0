/*
 * Reads an incoming CRIS ACH recurring payment file and validates it. It stores one
 * BatchTransaction for each batch and one BatchPaymentRequest for each detail record, then signs
 * and encrypts the input to a .LOADED.PGP or .REJECTED.PGP file. reactToFile drives the run: it
 * checks the file, reads the records, looks up both DAOs and calls processFileRecords. That method
 * walks the records in order and calls the two create helpers, which need the DAOs and fileName
 * that reactToFile has already set. The instance fields carry state from one call to the next.
 * batchTransIdList tells the failure path which rows to delete, and pmtBatchTransList holds the
 * loaded payment batches that may be passed to the recurring processor.
 */
package com.minozo.epwf.listeners.file;

import com.minozo.epwf.batch.recurring.RecurringPaymentBatchRecordProcessor;
import com.minozo.epwf.batch.reports.FileProcessStatusReport;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFProcessDef;
import com.minozo.epwf.common.constants.RecurringPaymentConstants;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.APPLICATION_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.BANK_ACCT_TYP_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.BATCH_STATUS_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.CONSENT_MEDIUM_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.CUSTOMER_TYPE;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.INPUT_CHANNEL_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.PAYMENT_METHOD_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.PAYMENT_TYPE;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.RECORD_STATUS_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.REGION_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.VENDOR_CUSTOMER_TYPE_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.WALLET_TYPE;
import com.minozo.epwf.common.utils.CryptographyUtil;
import com.minozo.epwf.common.utils.DateUtil;
import com.minozo.epwf.common.utils.FileProcessUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.validations.ValidateCRISACHRecurringPaymentFile;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.BatchPaymentRequest;
import com.minozo.epwf.model.BatchTransaction;
import com.minozo.epwf.processor.PGPFileProcessor;
import com.minozo.epwf.services.dao.BatchPaymentRequestDAO;
import com.minozo.epwf.services.dao.BatchTransactionDao;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.listener.file.FileListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Summary Purpose:
 * 
 * The purpose of this class is to process the incoming CRIS ACH recurring
 * payment file and validate its contents.</br>
 * If the file is successfully processed it is encrypted to a .LOADED.PGP file.
 * If the file processing fails in any step it is encrypted to a .REJECTED.PGP file.
 * In both cases the original file is deleted.
 * 
 */
public class CRISACHRecurringPaymentFileListener extends FileListener{

	/**
	 * The serialVersionUID
	 */
	private static final long serialVersionUID = 1L;

	// LogFactory
	private static Log log = LogFactory.getLog(CRISACHRecurringPaymentFileListener.class);

	/**
	 * Holds the ids of every BatchTransaction created for the current file, each added as soon as
	 * its '5' batch header is stored. On failure reactToFile deletes the request and batch rows
	 * with these ids.
	 */
	List<Long> batchTransIdList = null;
	/**
	 * Holds only payment batches that have been finalized by the '8' trailer. Verification batches
	 * are never added, so only payment batches can reach RecurringPaymentBatchRecordProcessor.
	 */
	List<BatchTransaction> pmtBatchTransList = null;
	/**
	 * Set at the start of each reactToFile call and written onto every BatchTransaction as its
	 * batch file name.
	 */
	String fileName = null; 
	String filesLoc = null;
	/**
	 * Both DAOs are looked up in reactToFile before processFileRecords runs. processFileRecords
	 * and the create helpers need them to be set already.
	 */
	BatchTransactionDao batchTransactionDao = null;
	BatchPaymentRequestDAO batchPaymentRequestDAO = null;
	/**
	 * Read once when the listener is built. The same key encrypts both the .LOADED.PGP and the
	 * .REJECTED.PGP output.
	 */
	String epwfPgpPublicKey = MiscUtils.getApplicationProperty("PGPEncryptionConstants", "EPWFPgpPublicKey");

	/**
	 * Implements reactToFile() interface method from the extension of
	 * FileListener class
	 * 
	 * @param file
	 */
	@Override
	public void reactToFile(File file) {
		log.info("(+) reactToFile()");
		// The base name is everything before the first dot, so "X.DAT.TXT" gives "X". It names the
		// .REPORT, .ERROR and .PGP outputs. A name with no dot is used whole.
		int separatorIndex = file.getName().indexOf(".");
		String fileNameOnly = separatorIndex < 0 ? file.getName() : file.getName().substring(0, separatorIndex);
		// Every output file (.REPORT, .ERROR, .PGP) goes into the input file's own directory. The
		// trailing slash lets names be appended directly.
		this.filesLoc = file.getParent() + "/";
		fileName = file.getName() ;
		String process = EPWFProcessDef.BatchProcesses.CRISACHRecurringPmtProc.name();
		String emailSubject = "CRISACHRecurringPayment File FAILURE: Invalid file.";
		String emailBody = "CRISACHRecurringPayment File FAILURE: Invalid file. Please refer to the .ERROR file for more details";
		// Default alarm for a file whose content fails validation. Each catch block below replaces
		// this key and the email subject and body with values for its exception type.
		int alarmKey = 9006;
		// Fresh lists on each call keep ids and batches from an earlier file out of this file's
		// cleanup and trigger loop.
		this.batchTransIdList = new ArrayList<Long>();
		this.pmtBatchTransList = new ArrayList<BatchTransaction>();

		// Actual file-based validation
		if (!FileProcessUtil.isValidFile(file, process)) {
			// On this path the method itself writes no report, sends no alarm, and neither
			// encrypts nor deletes the file.
			return;
		}

		// Get the records from the file
		List<String> fileRecords = FileProcessUtil.getFileRecordsWithISOFormat(file);
 
		// New File Process Status Report based on correct file name
		FileProcessStatusReport fileProcessStatusReport = new FileProcessStatusReport();
		fileProcessStatusReport.setInputFileName(fileName); 
		fileProcessStatusReport.setProcessName(process); 
		fileProcessStatusReport.setReportStartTimeAsNow();
		fileProcessStatusReport.setReportFileName(this.filesLoc + fileNameOnly + ".REPORT");

		// The DAO lookups sit inside the try block, so a ServiceLocatorException also leads to the
		// rejection path below.
		try {
			// Acquire a reference to the DAO
			batchPaymentRequestDAO = (BatchPaymentRequestDAO) ServiceLocator.getInstance().getEJB(BatchPaymentRequestDAO.class.getName());
			batchTransactionDao = (BatchTransactionDao) ServiceLocator.getInstance().getEJB(BatchTransactionDao.class.getName()); 
			
			// Process all the records from the file
			boolean isFileProcessed = processFileRecords(fileRecords, fileProcessStatusReport); 
			// A false result means validation failed and a reason was recorded. Control then falls
			// out of the try block into the same cleanup and rejection path that an exception
			// takes.
			if (isFileProcessed) {
				// Post Processing

				fileProcessStatusReport.setReportEndTimeAsNow();
				fileProcessStatusReport.generateReportFileWithBatchCountAndDetails();
				// Errors from encryption, deletion or the processor trigger are only logged. The
				// file is not rejected and the stored rows are kept.
				try {
					// Encrypt to .LOADED.PGP and delete the original file
					PGPFileProcessor.signAndEncrypt(file.getAbsolutePath(), this.filesLoc + fileNameOnly + ".LOADED.PGP", epwfPgpPublicKey, true, false);
					if (file.delete()) {
						log.info("CRIS ACH .LOADED file got deleted.");
					} else {
						// A false return from delete, with no exception, raises alarm 6082 and
						// leaves the plain input beside its .LOADED.PGP copy.
						AlarmLogger.sendEmailandLogAlarm(null, process, "Failed to delete the file " + file.getName(), "Failed to delete the file " + file.getName(), 6082);
					}
					// Trigger the Processor
					if (Boolean.valueOf(MiscUtils.getApplicationProperty("RecurringPaymentBatchRecordProcess", "Trigger_Processor_From_FileListener"))) {
						for (BatchTransaction batchTransRec : pmtBatchTransList) {
							// Trigger the Recurring Payment Processor 
							if (batchTransRec != null && BATCH_STATUS_CD.Loaded.name().equalsIgnoreCase(batchTransRec.getBatchStatusCd())) {
								RecurringPaymentBatchRecordProcessor recordsProcessor = new RecurringPaymentBatchRecordProcessor();
								recordsProcessor.processBatch(batchTransRec);
							}
						}
					}
				} catch (Exception exception) {
					log.error("Exception occoured while encrypting CRIS ACH file:", exception);
				}
				log.info("(-) reactToFile()");
				return;
			}
		} catch (ServiceLocatorException e) {
			log.error("Service Locator Exception", e);
			fileProcessStatusReport.setfailureReasons("CRIS ACH Recurring Payment File FAILURE - ServiceLocatorException: "+ e.getMessage()); 
			emailBody = "Caught ServiceLocatorException: \n" + e;
			emailSubject = "CRIS ACH Recurring Payment File FAILURE- ServiceLocatorException";
			alarmKey = 9000;
		} catch (EPWFDAOException e) {
			log.error("Error occured while persisting/Updating/Retrieving records to/from database", e);
			fileProcessStatusReport.setfailureReasons("CRIS ACH Recurring Payment File FAILURE - EPWFDAOException: "+ e.getMessage()); 
			emailBody = "Caught EPWFDAOException: \n" + e;
			emailSubject = "CRIS ACH Recurring Payment File FAILURE- EPWFDAOException";
			alarmKey = 9001;
		} catch (IOException e) {
			log.error("Caught IOException in CRISACHRecurringPayment file listener", e);
			fileProcessStatusReport.setfailureReasons("CRIS ACH Recurring Payment File FAILURE - IOException: "+ e.getMessage()); 
			emailBody = "Caught IOException: \n" + e;
			emailSubject = "CRIS ACH Recurring Payment File FAILURE - IOException";
			alarmKey = 5010; 
		} catch (Exception e) {
			log.error("Caught Exception in CRISACHRecurringPayment file listener", e);
			fileProcessStatusReport.setfailureReasons("CRIS ACH Recurring Payment File FAILURE - Exception: "+ e.getMessage()); 
			emailBody = "Caught Exception: \n" + e;
			emailSubject = "CRIS ACH Recurring Payment File FAILURE- Exception";
			alarmKey = 5010; 
		}
		
		// Deletes every payment request row and then every batch row created for this file. If the
		// failure came before processFileRecords, the list is empty and neither DAO is used.
		try { 
			if (batchTransIdList != null && batchTransIdList.size() > 0) {
				batchPaymentRequestDAO.deleteBatchPaymentRequestRecords(batchTransIdList);
				batchTransactionDao.deleteBatchTransactionRecord(batchTransIdList);
			}
		} catch (EPWFDAOException e) {
			log.error("Error occured while persisting/Updating/Retrieving records to/from database", e);
			fileProcessStatusReport.setfailureReasons("CRIS ACH Recurring Payment File FAILURE - EPWFDAOException: "+ e.getMessage()); 
			emailBody = "Caught EPWFDAOException: \n" + e;
			emailSubject = "CRIS ACH Recurring Payment File FAILURE- EPWFDAOException";
			alarmKey = 9001;
		}

		// Generate the Report and Error file
		if (fileProcessStatusReport.getSkipReasons() != null && fileProcessStatusReport.getSkipReasons().length > 0
				|| fileProcessStatusReport.getFailureReasons() != null
						&& fileProcessStatusReport.getFailureReasons().length > 0) {
			
			fileProcessStatusReport.setBadFileName(this.filesLoc + fileNameOnly + ".ERROR");
			fileProcessStatusReport.setReportEndTimeAsNow();
			fileProcessStatusReport.generateErrorFile();
			fileProcessStatusReport.generateReportFileWithErrorCount();
		}

		// Sent on every path that reaches this point, with the .ERROR path as the attachment and
		// the subject, body and key chosen above.
		AlarmLogger.sendEmailWithAttachmentandLogAlarm(fileName,
				process, emailBody, emailSubject, this.filesLoc + fileNameOnly + ".ERROR", alarmKey);
		// Encrypt the file to ***.REJECTED.PGP and delete the original file
		try {
			// Same signing and encryption call as the success path, but the output ends in
			// .REJECTED.PGP.
			PGPFileProcessor.signAndEncrypt(file.getAbsolutePath(),	this.filesLoc + fileNameOnly + ".REJECTED.PGP", epwfPgpPublicKey, true, false);
			if (file.delete()) {
				log.info("CRIS ACH .REJECTED file got deleted.");
			} else {
				AlarmLogger.sendEmailandLogAlarm(null, process, "Failed to delete the file " + file.getName(), "Failed to delete the file " + file.getName(), 6082);
			}
		} catch (Exception exception) {
			log.error("Exception occoured while encrypting CRIS ACH file:", exception);
		}
		log.info("(-) reactToFile()");
	}

	/**
	 *
	 * Process the File Records and persist the batch details into database Once
	 * processed completely return true
	 *
	 * @param fileRecords
	 *            - the file data records
	 * @param fileProcessStatusReport
	 *            - File Process Status
	 * @return true - if file is successfully completed
	 * @throws EPWFDAOException
	 *             - while persisting/updating a record to database
	 * @throws IOException
	 * @throws ServiceLocatorException
	 */
	public boolean processFileRecords(List<String> fileRecords, FileProcessStatusReport fileProcessStatusReport)
			throws EPWFDAOException, IOException, ServiceLocatorException {
		// Dispatches on each record's first character: '1' file header, '5' batch header, '6'
		// detail, '8' batch trailer, '9' file trailer. It returns false at the first failed check,
		// leaving rows already stored for the caller to delete through batchTransIdList.
		log.info("(+) processFileRecords()");
		int index = 0; // Position of the current record in the
						// fileRecords list
		int batchHeaderIndex = 0; // For each batch we will have to keep
									// tracking of batch header location
		BatchTransaction batchTransaction = null; // Batch transaction of the
													// current batch
		boolean isAchVerifBatch = false;
		// Trailer positions and the running detail total are passed to the file trailer check,
		// which compares them against the '9' record.
		List<Integer> batchTrailerIndexList = new ArrayList<Integer>();
		long totalDetailRecordsCount = 0; // used for checking the file trailer
											// will total detail records persisted
											// from file
		String batchType = RecurringPaymentConstants.CRIS_ACH_PAYMENT_BATCH_TYPE;
		// First server side validation the file header and trailer
		if (!ValidateCRISACHRecurringPaymentFile.isValidFileHeaderAndTrailer(fileRecords,
				fileProcessStatusReport)) {
			// The header and trailer are checked before anything is stored, so a failure here
			// leaves no rows to delete.
			return false;
		}
		// Process each record of the file
		for (String fileRecord : fileRecords) {

			// Type '1' needs no work in the loop because the header was already validated above.
			switch (fileRecord.charAt(0)) {
			case '1':
				break;
			// The check uses the batch trailer positions and the detail count gathered so far. It
			// only sees the batches that come before the '9' record.
			case '9':
				if (!ValidateCRISACHRecurringPaymentFile.isValidFileTrailerStructure(fileRecords, fileRecord,
						batchTrailerIndexList, totalDetailRecordsCount, fileProcessStatusReport))
					return false;
				break;
			case '5':
				// Actual Batch header validation
				batchHeaderIndex = index;
				if (!ValidateCRISACHRecurringPaymentFile.isValidBatchHeader(fileRecords, index,
						fileProcessStatusReport))
					return false;
				// The record right after the header decides whether this batch is a verification
				// batch. That flag also changes how later detail records are validated.
				isAchVerifBatch = ValidateCRISACHRecurringPaymentFile.isACHVerfiBatch(fileRecords.get(index + 1));
				if(isAchVerifBatch) {
					batchType = RecurringPaymentConstants.CRIS_ACH_VERIF_BATCH_TYPE;
				} else {
					batchType = RecurringPaymentConstants.CRIS_ACH_PAYMENT_BATCH_TYPE;
				}
				// The batch is stored as LoadInProgress and its id recorded at once, so the
				// cleanup in reactToFile covers it if a later record fails.
				batchTransaction = createBatchTransactionRecord(batchType);
				this.batchTransIdList.add(batchTransaction.getBatchTransactionId());
				break;
			case '6':
				// Actual Detail Record Part
				if (!ValidateCRISACHRecurringPaymentFile.isValidDetailRecord(fileRecords, index,
						fileProcessStatusReport, isAchVerifBatch))
					return false;
				// Uses the batchTransaction set by the most recent '5' header and that header's
				// record for the processing date.
				createBatchPmtReqRecord(fileRecord, fileRecords.get(batchHeaderIndex),
						batchTransaction.getBatchTransactionId());
				break;

			case '8':
				// Actual Batch Trailer Part
				if (!ValidateCRISACHRecurringPaymentFile.isValidBatchTrailer(fileRecords, batchHeaderIndex, index,
						fileProcessStatusReport))
					return false;
				// The aggregate amount comes from characters 20 to 31 of the trailer, twelve
				// characters in all. A blank field leaves it at 0.00.
				Double aggregatedTransactionAmt = 0.00;
				if (!MiscUtils.isStringNullOrEmpty(fileRecord.substring(20, 32).trim())) {
					aggregatedTransactionAmt = MiscUtils
							.getActualValueWithDecimalPlaces(fileRecord.substring(20, 32).trim());
				}
				// We will create final version of Batch Transaction
				batchTransaction = batchTransactionDao.updateBatchTransactionStatusAndBatchRecordCntAndAggregateTrancAmt(
						batchTransaction.getBatchTransactionId(), BATCH_STATUS_CD.Loaded.name(),
						(long) (index - batchHeaderIndex - 1), aggregatedTransactionAmt);
					// Verification batches are still marked Loaded but are kept out of the
					// processor trigger list.
					if(!isAchVerifBatch) { 
							pmtBatchTransList.add(batchTransaction);
					}
				// This running total feeds the later '9' check and the report counts.
				totalDetailRecordsCount += (index - batchHeaderIndex - 1);
				batchTrailerIndexList.add(index);
				// Used for report
				fileProcessStatusReport.setBatchDetailRecCounts((long) index - batchHeaderIndex - 1L);
				break;
			default:
				log.info("All the records in the file should start with either 1,5,6,8 or 9.");
				fileProcessStatusReport.setfailureReasons(
						"Failure Reason: All the records in the file should start with either 1,5,6,8 or 9."
								+ "\n Record Details:" + fileRecord + "\n At line number:" + (index + 1));
				return false;
			}
			// The index is increased only after the switch, so an early return leaves it on the
			// failing record. The default case reports that record as line index + 1.
			index++;
		}

		// The read count includes header and trailer records. The persisted and loaded counts are
		// both the detail total.
		fileProcessStatusReport.setNbrOfRecsRead((long) fileRecords.size());
		fileProcessStatusReport.setNbrOfRecsPersisted(totalDetailRecordsCount);
		fileProcessStatusReport.setNbrOfSuccessfulRecsLoaded(totalDetailRecordsCount);
		fileProcessStatusReport.setNbrOfBatchesInFile(batchTransIdList.size());
		log.info("(-) processFileRecords()");
		return true;
	}

	/**
	 * Create a BatchTransaction record from the data 
	 * @param batchType - payment or verification batch type
	 * @return the persisted BatchTransaction
	 * @throws EPWFDAOException
	 */
	private BatchTransaction createBatchTransactionRecord(String batchType) throws EPWFDAOException {
		// A verification batch gets the RecurringVerfRequest type and a vendor code. A payment
		// batch gets the BatchPaymentRequest type and no vendor code. Both use XCASH as source and
		// EPWF as destination.
		log.info("(+) createBatchTransactionRecord()");
		BatchTransaction batchTransaction = null;
		batchTransaction = new BatchTransaction();
		batchTransaction.setBatchStatusCd(BATCH_STATUS_CD.LoadInProgress.name());
		batchTransaction.setReceiptDeliveryDttm(new java.sql.Timestamp(new Date().getTime()));
		if(batchType == RecurringPaymentConstants.CRIS_ACH_PAYMENT_BATCH_TYPE) {
			// Source is XCASH and destination is EPWF for the batch transaction
			batchTransaction.setSourceApplicationCd(APPLICATION_CD.XCASH.name());
			batchTransaction.setDestinationApplicationCd(APPLICATION_CD.EPWF.name());
			batchTransaction.setBatchTransactionTyp(BATCH_TRANSACTION_TYP.BatchPaymentRequest.name());
		}else {
			// Source is XCASH and destination is EPWF for the batch transaction
			batchTransaction.setSourceApplicationCd(APPLICATION_CD.XCASH.name());
			batchTransaction.setDestinationApplicationCd(APPLICATION_CD.EPWF.name()); 
			batchTransaction.setBatchTransactionTyp(BATCH_TRANSACTION_TYP.RecurringVerfRequest.name());
			batchTransaction.setVendorCd(APPLICATION_CD.JPMC.name());
		}
		// Replaces the receipt timestamp set a few lines above, so this later time is the one
		// stored.
		batchTransaction.setReceiptDeliveryDttm(new java.sql.Timestamp(Calendar.getInstance().getTimeInMillis()));
		batchTransaction.setBatchFileNm(this.fileName);
		batchTransaction.setAuditFields(new AuditingFields());
		// The entity returned by createEntity carries the generated id that processFileRecords
		// records and links detail rows to.
		batchTransaction = batchTransactionDao.createEntity(batchTransaction);
		log.info("Batch transaction Id: " + batchTransaction.getBatchTransactionId());
		log.info("(-) createBatchTransactionRecord()");
		return batchTransaction;
	}

	/**
	 * Create a BatchPaymentRequest record from the data in the detail record
	 * @param detailRec - detail record data
	 * @param batchHeaderRec - header record of the batch
	 * @param recuBatchTransID - batch transaction id
	 * @return BatchPaymentRequest
	 * @throws EPWFDAOException
	 */
	private BatchPaymentRequest createBatchPmtReqRecord(String detailRec, String batchHeaderRec, Long recuBatchTransID)
			throws EPWFDAOException {
		// Fixed detail columns, counted from zero with the end excluded: 1-3 transaction type,
		// 3-12 routing, 12-29 account, 29-39 CRIS total, 39-52 account id, 54-76 name, 94-103
		// OBAN, 103-113 ENS total, 113-124 amount. The header's columns 69-75 give the YYMMDD
		// processing date.
		log.info("(+) createBatchPmtReqRecord()");
		BatchPaymentRequest batchPaymentRequest = null;
		try {
			String firstName = "";
			String lastName = "";
			String businessName = "";
			String customerTypeCd = "CON";
			batchPaymentRequest = new BatchPaymentRequest();
			batchPaymentRequest.setSourceApplicationCd(APPLICATION_CD.CRIS.name());
			batchPaymentRequest.setInputChannelCd(INPUT_CHANNEL_CD.CRIS_ACH.name());
			batchPaymentRequest.setBillingApplicationCd(APPLICATION_CD.CRIS.name());
			batchPaymentRequest.setBillingApplicationAccntId(detailRec.substring(39, 52).trim());
			// A blank or non-numeric amount is stored as 0.00 instead of being rejected. The CRIS
			// and ENS totals further down are simply left unset in the same case.
			if (!MiscUtils.isStringNullOrEmpty(detailRec.substring(113, 124).trim()) && MiscUtils.isNumeric(detailRec.substring(113, 124).trim()))
				batchPaymentRequest.setPaymentAmt(MiscUtils.getActualValueWithDecimalPlaces(detailRec.substring(113, 124).trim()));
			else
				batchPaymentRequest.setPaymentAmt(0.00);
			batchPaymentRequest.setConvenienceFeeAmt(0.00);
			batchPaymentRequest.setTotalTaxAmt(0.00);
			batchPaymentRequest.setPaymentScheduleCd(PAYMENT_SCHEDULE_CD.Recurring.name());
			batchPaymentRequest.setPaymentProcDt(DateUtil.convertStringYYMMDDToDate(batchHeaderRec.substring(69, 75).trim()));
			batchPaymentRequest.setPaymentTypeCd(PAYMENT_TYPE.P.toString());
			batchPaymentRequest.setConsentMediumCd(CONSENT_MEDIUM_CD.Recurring.name());
			if (customerTypeCd.equals(CUSTOMER_TYPE.CON.name())) {
				batchPaymentRequest.setVendorCustomerTypeCd(VENDOR_CUSTOMER_TYPE_CD.Private.name());
			} else {
				batchPaymentRequest.setVendorCustomerTypeCd(VENDOR_CUSTOMER_TYPE_CD.Business.name());
			}
			batchPaymentRequest.setCustomerTypeCd(customerTypeCd);
			batchPaymentRequest.setRegionCd(REGION_CD.IR.name());
			batchPaymentRequest.setDestApplicationCd(APPLICATION_CD.XCASH.name());
			batchPaymentRequest.setWalletTypeCd(WALLET_TYPE.REC.name());
			if (customerTypeCd.equals(CUSTOMER_TYPE.CON.name())) {
				// The name field is split on single whitespace characters. The first token becomes
				// the first name and each later token is added after a space, so "A B  C" gives
				// "A" and " B  C". A leading blank gives an empty first name, which becomes ".".
				if (detailRec.substring(54, 76).split("\\s").length != 0)
					firstName = detailRec.substring(54, 76).split("\\s")[0];
				for (int i = 1; i < detailRec.substring(54, 76).split("\\s").length; i++) {
					lastName += " " + detailRec.substring(54, 76).split("\\s")[i];
				}
				// The length test uses the trimmed text, but the cut is made on the untrimmed
				// value that starts with a space.
				if (lastName.trim().length() > 30) {
					lastName = lastName.substring(0, 30);
				}
				if (MiscUtils.isStringNullOrEmpty(firstName)) {
					firstName = ".";
				}
				if (MiscUtils.isStringNullOrEmpty(lastName)) {
					lastName = ".";
				}
			} else {
				businessName = detailRec.substring(54, 76);
				if (MiscUtils.isStringNullOrEmpty(businessName)) {
					businessName = ".";
				}				
			}

			batchPaymentRequest.setFirstNm(firstName.trim());
			batchPaymentRequest.setLastNm(lastName.trim());
			batchPaymentRequest.setBusinessNm(businessName.trim());
			if (!MiscUtils.isStringNullOrEmpty(detailRec.substring(29, 39).trim()) && MiscUtils.isNumeric(detailRec.substring(29, 39).trim()))
				batchPaymentRequest.setCrisTotAmt(MiscUtils.getActualValueWithDecimalPlaces(detailRec.substring(29, 39).trim()));
			if (!MiscUtils.isStringNullOrEmpty(detailRec.substring(103, 113).trim()) && MiscUtils.isNumeric(detailRec.substring(103, 113).trim()))
				batchPaymentRequest.setEnsTotAmt(MiscUtils.getActualValueWithDecimalPlaces(detailRec.substring(103, 113).trim()));
			batchPaymentRequest.setOban(detailRec.substring(94, 103).trim());
			batchPaymentRequest.setBankRoutingCd(detailRec.substring(3, 12).trim());
			// The account number is encrypted before storage, while the routing number is stored
			// as read.
			batchPaymentRequest.setBankAcctNum(CryptographyUtil.encryptData(detailRec.substring(12, 29).trim()));
			batchPaymentRequest.setBatchTransactionId(recuBatchTransID);
			batchPaymentRequest.setRecordStatusCd(RECORD_STATUS_CD.Pending.name());
			// Map the bank transaction type code from the data to the BankAcctTyp
			String bankTransTypCd = detailRec.substring(1, 3).trim();
			if (!MiscUtils.isStringNullOrEmpty(bankTransTypCd)) {					
				// Two codes map to Checking and two to Savings. Any other code leaves the account
				// type unset.
				if (RecurringPaymentConstants.CRIS_ACH_SRV_ORD_SVGS_TYP_CD_1.equals(bankTransTypCd) || RecurringPaymentConstants.CRIS_ACH_CASH_CHKNG_TYP_CD.equals(bankTransTypCd)) {
					batchPaymentRequest.setBankAcctTyp(BANK_ACCT_TYP_CD.Checking.name());
				} else if (RecurringPaymentConstants.CRIS_ACH_SRV_ORD_SVGS_TYP_CD_2.equals(bankTransTypCd) || RecurringPaymentConstants.CRIS_ACH_CASH_SVGS_TYP_CD.equals(bankTransTypCd)) {
					batchPaymentRequest.setBankAcctTyp(BANK_ACCT_TYP_CD.Savings.name());
				}
			}
			batchPaymentRequest.setPaymentMethodCd(PAYMENT_METHOD_CD.ACH.name());
			batchPaymentRequest.setAuditFields(new AuditingFields());
			// Called after every other field is filled, since the project code is computed from
			// the populated request.
			batchPaymentRequest.setProjectCode(MiscUtils.getProjectCode(batchPaymentRequest));
			batchPaymentRequest = batchPaymentRequestDAO.createEntity(batchPaymentRequest);
		} catch (Exception e) {
			log.error("Caught Exception while creating batch payment request record", e);
			throw new EPWFDAOException("Caught Exception while creating batch payment request record");
		}
		log.info("(-) createBatchPmtReqRecord()");
		return batchPaymentRequest;
	}
}
