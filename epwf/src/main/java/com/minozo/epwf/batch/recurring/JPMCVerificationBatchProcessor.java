package com.minozo.epwf.batch.recurring;

import com.minozo.epwf.batch.EPWFBatchProcessorBase;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFProcessDef;
import com.minozo.epwf.common.constants.EPWFBatchConstants;
import com.minozo.epwf.common.constants.RecurringPaymentConstants;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.CryptographyUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.BatchPaymentRequest;
import com.minozo.epwf.model.BatchTransaction;
import com.minozo.epwf.processor.PGPFileProcessor;
import com.minozo.epwf.services.dao.BatchPaymentRequestDAO;
import com.minozo.epwf.services.dao.BatchTransactionDao;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.mdw.common.utilities.ServiceLocator;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JPMCVerificationBatchProcessor  extends
EPWFBatchProcessorBase<EPWFBatchConstants.ACH_VERIFICATION_BATCH_KEYS> {

	private static Log log = LogFactory.getLog(JPMCVerificationBatchProcessor.class);
	/**
	 * A single space serves both as blank fill and as the default for missing values.
	 * adjustStringLength pads it out to each field's width.
	 */
	private String delimeter = " ";	

	/**
	 * Read once per instance, when it is constructed. It is used as the key for signAndEncrypt.
	 */
	String jpmcPgpPublicKey=MiscUtils.getApplicationProperty("PGPEncryptionConstants","JPMCPgpPublicKey");
	@Override
	public Map<EPWFBatchConstants.ACH_VERIFICATION_BATCH_KEYS, ArrayList<String>> getKeyValues() {
		HashMap<EPWFBatchConstants.ACH_VERIFICATION_BATCH_KEYS, ArrayList<String>> keyVals = new HashMap<EPWFBatchConstants.ACH_VERIFICATION_BATCH_KEYS, ArrayList<String>>();

		ArrayList<String> destApp = new ArrayList<String>();
		// Only JPMC vendor requests
		destApp.add(EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.JPMC.toString());
		// Limits this batch to the JPMC vendor code. processBatch reads the same key back as
		// vendorCd.
		keyVals.put(EPWFBatchConstants.ACH_VERIFICATION_BATCH_KEYS.Vendor_Cd, destApp);
		return keyVals;

	}

	@Override
	public void processBatch(Map<EPWFBatchConstants.ACH_VERIFICATION_BATCH_KEYS, String> arguments) {
		log.info("(+) processBatch()");
		List<BatchPaymentRequest> batchPaymentRequests = null;
		// This sum can only grow. The control records use only its last 10 digits.
		long hashCode = 0;
		long detRecSeqNum = 0;
		String routingNum = null;
		List<Long> batchTransIds = new ArrayList<Long>();
		List<BatchTransaction> batchTransList = null;
		List<String> batchStatuses = null;
		File achVerificationFile = null;
		FileWriter achFileWriter = null;
		BufferedWriter jpmcVerifFileBufferedWriter = null;
		BatchTransaction verfReqBatchTran = null;
		Long seqNumber = null;
		String vendorCd = arguments.get(EPWFBatchConstants.ACH_VERIFICATION_BATCH_KEYS.Vendor_Cd);
		String process = EPWFProcessDef.BatchProcesses.VerfBatchFileProc.toString();

		try {
			BatchPaymentRequestDAO batchPaymentRequestDAO = (BatchPaymentRequestDAO) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.BatchPaymentRequestDAO");
			BatchTransactionDao batchTransactionDao = (BatchTransactionDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.BatchTransactionDao");
			batchStatuses = new ArrayList<String>();
			batchStatuses.add(EPWFReferenceDataConstants.BATCH_STATUS_CD.Inprogress.name());

			//Validate whether another Verification Request is currently In-progress
			batchTransList = batchTransactionDao.getBatchTransactionbyTrxStatusAndTypeAndVendor(batchStatuses,
					EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP.VerificationRequest.name(),vendorCd);
			// Only one VerificationRequest per vendor may be Inprogress. The record created by
			// this run is also Inprogress until it is set to Sent. A second run started in between
			// stops here.
			if(batchTransList != null && batchTransList.size() > 0) {
				log.info(" Failed to create JPMC verification File: Another VerificationRequest batch is currently is in progress. Please launch the batch after some time.");
				AlarmLogger.sendEmailandLogAlarm("", process," Failed to create JPMC verification File: Another VerificationRequest batch is currently is in progress. Please launch the batch after some time.", EPWFProcessDef.BatchProcesses.VerfBatchFileProc.toString() + "Failed to create JPMC verification File" , 6092);
				return;
			}

			batchStatuses = new ArrayList<String>();
			batchStatuses.add(EPWFReferenceDataConstants.BATCH_STATUS_CD.Loaded.name());
			batchTransList = batchTransactionDao.getBatchTransactionbyTrxStatusAndTypeAndVendor(batchStatuses,
					EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP.RecurringVerfRequest.name(), vendorCd);
			if(batchTransList!= null && batchTransList.size() !=0){
				for(BatchTransaction batchTransaction:batchTransList) {
					// Each Loaded RecurringVerfRequest batch is switched to Inprogress before its
					// pending requests are read. The catch sets them back to Loaded if a later step
					// fails.
					batchTransactionDao.updateBatchTransactionStatus(batchTransaction.getBatchTransactionId(), EPWFReferenceDataConstants.BATCH_STATUS_CD.Inprogress.name(),
							"EPWF_APP", null, null);
					batchTransIds.add(batchTransaction.getBatchTransactionId());
				}
			} else {
				log.info(" Failed to create JPMC verification File: No RecurringVerfRequest found in LOADED status. Process exiting.");
				AlarmLogger.sendEmailandLogAlarm("", process," Failed to create JPMC verification File: No RecurringVerfRequest found in LOADED status. Process exiting", EPWFProcessDef.BatchProcesses.VerfBatchFileProc.toString() + "Failed to create JPMC verification File" , 6093);
				return;
			}

			batchStatuses = new ArrayList<String>();
			batchStatuses.add(EPWFReferenceDataConstants.BATCH_STATUS_CD.Inprogress.name());
			
			// The same sequence number is used in the file name, in the header reference code and
			// on the new batch transaction record.
			seqNumber = batchTransactionDao.generateBatchTransactionSeqNumberByVendorCd (EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP.VerificationRequest.name(), vendorCd, batchStatuses);
			achVerificationFile = createJpmcAchVerficationFile(seqNumber);
			//create new file
			if (!achVerificationFile.exists()) {
				achVerificationFile.createNewFile();
			}
			// The VerificationRequest record is written as Inprogress before any file content. It
			// reaches Sent only after every record has been written and every batch updated.
			verfReqBatchTran = createBatchTransactionRecord(achVerificationFile.getName(), batchTransactionDao, seqNumber);
			// Opening the FileWriter truncates any existing file of that name, so createNewFile
			// above only matters when the file is absent.
			achFileWriter = new FileWriter(achVerificationFile);

			//Create Buffered Writer
			String encoder = MiscUtils.getApplicationProperty("RecurringPaymentFileProcess", "ENCODER");
			// With no ENCODER property the FileWriter from above is buffered directly. Otherwise a
			// separate stream with that charset writes the file, and achFileWriter is only closed.
			if(!MiscUtils.isStringNullOrEmpty(encoder)){
				log.info("OutputStreamWriter is using Encoder :"+encoder);
				jpmcVerifFileBufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(achVerificationFile),encoder));
			} else {
				jpmcVerifFileBufferedWriter = new BufferedWriter(achFileWriter);
			} 

			//Write JPMC file header
			writeFileHeader(jpmcVerifFileBufferedWriter, seqNumber);
			//Write JPMC batch header
			writeBatchHeader(jpmcVerifFileBufferedWriter);
			//Fetch all pending Batch payement records
			batchPaymentRequests = batchPaymentRequestDAO.getBatchPaymentRequestRecsByBatchTransIdAndStatus(batchTransIds, EPWFReferenceDataConstants.RECORD_STATUS_CD.Pending.name());
			//Write JPMC verification request detail record
			for(BatchPaymentRequest batchPaymentRequest : batchPaymentRequests) {
				// Starts at 1 for the first detail record. It feeds the 7-digit tail of the trace
				// number.
				detRecSeqNum++;
				writeDetailRecord(jpmcVerifFileBufferedWriter, batchPaymentRequest, detRecSeqNum);
				routingNum = batchPaymentRequest.getBankRoutingCd();
				// Drops the last (check) digit, so 123456789 becomes 12345678. A null routing code
				// throws here, and so does an empty one. Either way the run goes to the catch
				// below, which sets the requests back to Pending.
				routingNum = routingNum.substring(0, routingNum.length()-1);
				// Entry hash input: the sum of every routing number with its check digit removed.
				// For 123456789 and 987654321 that is 12345678 + 98765432 = 111111110. The same
				// value is passed to both the batch control and file control records.
				hashCode = hashCode+Long.parseLong(routingNum);
				// Each request is set to Processed right after its line is written. If the file
				// fails later, the catch below sets the requests back to Pending.
				batchPaymentRequestDAO.updateBatchPaymentRequestRecordStatusById(batchPaymentRequest.getBatchPaymentRequestId(), EPWFReferenceDataConstants.RECORD_STATUS_CD.Processed.name(), "EPWF_APP");

			}

			//Write JPMC batch control record
			writeBatchTrailer(jpmcVerifFileBufferedWriter, batchPaymentRequests.size(), String.valueOf(hashCode));
			//Write JPMC  file control record
			writeFileControl(jpmcVerifFileBufferedWriter, String.valueOf(hashCode), batchPaymentRequests.size());

			// batchTransList here still holds the Loaded batches from the second query. They are
			// marked Processed with their delivery timestamps kept.
			for(BatchTransaction batchTransaction:batchTransList) {
				batchTransactionDao.updateBatchTransactionStatus(batchTransaction.getBatchTransactionId(), EPWFReferenceDataConstants.BATCH_STATUS_CD.Processed.name(), 
						"EPWF_APP", batchTransaction.getBatchDeliveryDttm(), batchTransaction.getReceiptDeliveryDttm());
			}
			//Update Batch Transaction table
			batchTransactionDao.updateBatchTransactionStatusAndBatchRecordCnt(verfReqBatchTran.getBatchTransactionId(), EPWFReferenceDataConstants.BATCH_STATUS_CD.Sent.name(), 
					(long)(batchPaymentRequests.size()), "EPWF_APP", verfReqBatchTran.getBatchDeliveryDttm(), verfReqBatchTran.getReceiptDeliveryDttm());

		}
		catch (Exception e) {
			log.error(" Failed to create JPMC verification File: Exception occured while creating JPMC verification file", e);
			AlarmLogger.sendEmailandLogAlarm("", process," Failed to create JPMC verification File: Exception occured while creating JPMC verification file", EPWFProcessDef.BatchProcesses.VerfBatchFileProc.toString() + "Failed to create JPMC verification File" , 6091);
			// The partly written file is not encrypted, and the statuses changed above are set
			// back so a later run can pick the requests up again.
			achVerificationFile = null;
			try {
				BatchPaymentRequestDAO batchPaymentRequestDAO = (BatchPaymentRequestDAO) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.BatchPaymentRequestDAO");
				BatchTransactionDao batchTransactionDao = (BatchTransactionDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.BatchTransactionDao");
				if(batchPaymentRequests != null) {
					for(BatchPaymentRequest batchPaymentRequest : batchPaymentRequests) {
						batchPaymentRequestDAO.updateBatchPaymentRequestRecordStatusById(batchPaymentRequest.getBatchPaymentRequestId(), EPWFReferenceDataConstants.RECORD_STATUS_CD.Pending.name(), "EPWF_APP");
					}
				}
				if(!batchTransIds.isEmpty()) {
					for(BatchTransaction batchTransaction:batchTransList) {
						batchTransactionDao.updateBatchTransactionStatus(batchTransaction.getBatchTransactionId(), EPWFReferenceDataConstants.BATCH_STATUS_CD.Loaded.name(),
								"EPWF_APP", batchTransaction.getBatchDeliveryDttm(), batchTransaction.getReceiptDeliveryDttm());
					}
				}
				if(verfReqBatchTran != null) {
					batchTransactionDao.updateBatchTransactionStatus(verfReqBatchTran.getBatchTransactionId(), EPWFReferenceDataConstants.BATCH_STATUS_CD.Failed.name(),
							"EPWF_APP", verfReqBatchTran.getBatchDeliveryDttm(), verfReqBatchTran.getReceiptDeliveryDttm());
				}
			} catch (Exception ex) {
				log.error(" Failed to reset statuses after the JPMC verification file failure", ex);
			}
		}
		finally {
			// The writers are closed before encryption so the file on disk is complete when
			// signAndEncrypt reads it. The buffered writer is closed first. If a close fails, the
			// return skips encryption and the exit log.
			try {
				if(jpmcVerifFileBufferedWriter != null) {
					jpmcVerifFileBufferedWriter.close();
				}
				if(achFileWriter != null) {
					achFileWriter.close();
				}
			} catch (IOException e) {
				log.error(" Failed to create JPMC verification File: IOException occured while closeing the file writer", e);
				AlarmLogger.sendEmailandLogAlarm("", process," Failed to create JPMC verification File: IOException occured while closeing the file writer", EPWFProcessDef.BatchProcesses.VerfBatchFileProc.toString() + "Failed to create JPMC verification File" , 6091);
				return;
			}
			try{
				// This block runs in finally, so it runs after a failure in the main try as well.
				// The catch then clears the file reference, so a partly written file is skipped. The
				// early returns for an in-progress or empty run leave the file null, so they skip it.
				if(achVerificationFile != null){
					String achVerifFileName = achVerificationFile.getName();
					// The encrypted output sits next to the plain file under the same name plus
					// ".PGP".
					PGPFileProcessor.signAndEncrypt(achVerificationFile.getAbsolutePath(), achVerificationFile.getAbsolutePath()+".PGP", jpmcPgpPublicKey, true, false);
					// Boolean.valueOf returns false for null or any text other than "true"
					// (case-insensitive). The plain file is kept unless the property is set to
					// true.
					boolean toBeDeleted = Boolean.valueOf(MiscUtils.getApplicationProperty("PGPEncryptionConstants","toBeDeleted"));
					if(toBeDeleted){
					if(achVerificationFile.delete()){
						log.info(new StringBuilder("JPMC Verification file got deleted: ").append(achVerifFileName).toString());
					}else{
						AlarmLogger.sendEmailandLogAlarm(null, process, new StringBuilder("Failed to delete the file ").append(achVerifFileName).toString(), new StringBuilder("Failed to delete the file ").append(achVerifFileName).toString(), 6082 );
					}
					}
				}
			}catch(Exception e){
				log.error(" Failed to create JPMC verification File: Exception occured while encrypting the verification file", e);
				AlarmLogger.sendEmailandLogAlarm("", process," Failed to create JPMC verification File: Exception occured while encrypting the verification file", EPWFProcessDef.BatchProcesses.VerfBatchFileProc.toString() + "Failed to create JPMC verification File" , 6091);
				return;
			}
			log.info("(-) processBatch()");
		}
	}

	/**
	 * @param batchTransactionDao
	 * @return
	 * @throws EPWFDAOException 
	 */
	private BatchTransaction createBatchTransactionRecord(String fileName, BatchTransactionDao batchTransactionDao, long seqNumber) throws EPWFDAOException {
		log.info("(+) createBatchTransactionRecord()");
		BatchTransaction batchTransaction = null;
		// Create batch transaction record
		batchTransaction = new BatchTransaction();
		// Inprogress from creation, so a concurrent run's guard query sees this record.
		batchTransaction.setBatchStatusCd(EPWFReferenceDataConstants.BATCH_STATUS_CD.Inprogress.name());
		batchTransaction.setVendorCd(EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.JPMC.name());
		batchTransaction.setSourceApplicationCd(EPWFReferenceDataConstants.APPLICATION_CD.EPWF.name());
		batchTransaction.setDestinationApplicationCd(EPWFReferenceDataConstants.APPLICATION_CD.JPMC.name());
		batchTransaction.setBatchTransactionTyp(EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP.VerificationRequest.name());
		batchTransaction.setBatchDeliveryDttm(new Timestamp(Calendar.getInstance().getTimeInMillis()));
		batchTransaction.setAggregatedTransactionAmt(0.0);
		batchTransaction.setBatchFileNm(fileName);
		batchTransaction.setBatchTransactionSeqNo(seqNumber);       
		AuditingFields auditFields = new AuditingFields();
		batchTransaction.setAuditFields(auditFields);
		batchTransaction = batchTransactionDao.createEntity(batchTransaction);

		log.info("Batch transaction Id: "+batchTransaction.getBatchTransactionId());
		log.info("(-) createBatchTransactionRecord()");
		return batchTransaction;
	}

	/**
	 * @param seqNumber 
	 * @return
	 * @throws IOException
	 * File name: [configured fileName][seqNumber]_JPMC_[yyyyMMdd_HHmmss].TXT
	 */
	private File createJpmcAchVerficationFile(long seqNumber) throws IOException {
		log.info("(+) createJpmcAchVerficationFile()");
		File achVerificationFile = null;
		String jpmcAchVerifFileDestLoc = MiscUtils.getApplicationProperty("JPMCACHVerificationFile", "destinationLocation");
		
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String currentDate = simpleDateFormat.format(new Date(System.currentTimeMillis()));

		// The sequence number is appended unpadded, e.g. 12 gives
		// "<fileName>12_JPMC_<yyyyMMdd_HHmmss>.TXT". The timestamp uses the JVM default time zone.
		String jpmcAchVerifFileName = MiscUtils.getApplicationProperty("JPMCACHVerificationFile", "fileName")+seqNumber+"_JPMC_"+currentDate+".TXT";
		achVerificationFile = new File(jpmcAchVerifFileDestLoc+"/"+jpmcAchVerifFileName);
		log.info("JPMC ACH Verification file name: "+achVerificationFile.getAbsolutePath());
		log.info("(-) createJpmcAchVerficationFile()");
		return achVerificationFile;
	}

	/**
	 * 
	 * @param jpmcVerifFileBufferedWriter
	 * @param seqNumber 
	 * @throws IOException
	 * 
	 * File Header Record JPMC ACH Verification Request 
	 * 1-1 (1) File Header Record Type
	 * 2-3 (2) Priority Code
	 * 4-13 (10) Immediate Destination
	 * 14-23 (10) Immediate Origin
	 * 24-29 (6) File Creation Date: 'YYMMDD'
	 * 30-33 (4) File Creation Time: 'HHMM'
	 * 34-34 (1) File ID Modifier
	 * 35-37 (3) Record Size
	 * 38-39 (2) Blocking Factor
	 * 40-40 (1) Format Code
	 * 41-63 (23) Immediate Destination Name
	 * 64-86 (23) Immediate Origin Name
	 * 87-94 (8) Reference Code: zero padded sequence number
	 */
	private void writeFileHeader(BufferedWriter jpmcVerifFileBufferedWriter, long seqNumber) throws IOException {
		log.info("(+) writeFileHeader()");
		StringBuffer fileHeader = new StringBuffer();
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormater = new SimpleDateFormat("yyMMdd");
		SimpleDateFormat timeFormater = new SimpleDateFormat("HHmm");
		//1-1 (1) File Header Record Type
		fileHeader.append(adjustStringLength(MiscUtils.getApplicationProperty("JPMCFileConstants","FileHeaderRecordType"), 1, delimeter));
		//2-3 (2) Priority Code
		fileHeader.append(adjustStringLength(MiscUtils.getApplicationProperty("JPMCFileConstants","PriorityCode"), 2, delimeter));
		//4-13 (10) Immediate Destination
		fileHeader.append(adjustStringLength(MiscUtils.getApplicationProperty("JPMCFileConstants","ImmediateDestination"), 10, delimeter));
		//14-23 (10) Immediate Origin
		fileHeader.append(adjustStringLength(MiscUtils.getApplicationProperty("JPMCFileConstants","ImmediateOrigin"), 10, delimeter));
		//24-29 (6) File Creation Date: 'YYMMDD'
		fileHeader.append(adjustStringLength(dateFormater.format(date), 6, delimeter));
		//30-33 (4) File Creation Time: 'HHMM'
		fileHeader.append(adjustStringLength(timeFormater.format(date), 4, delimeter));
		//34-34 (1) File ID Modifier
		fileHeader.append(adjustStringLength(MiscUtils.getApplicationProperty("JPMCFileConstants","FileIdModifier"), 1, delimeter));
		//35-37 (3) Record Size
		fileHeader.append(adjustStringLength(MiscUtils.getApplicationProperty("JPMCFileConstants","RecordSize"), 3, delimeter));
		//38-39 (2) Blocking Factor
		fileHeader.append(adjustStringLength(MiscUtils.getApplicationProperty("JPMCFileConstants","BlockingFactor"), 2, delimeter));
		//40-40 (1) Format Code
		fileHeader.append(adjustStringLength(MiscUtils.getApplicationProperty("JPMCFileConstants","FormateCode"), 1, delimeter));
		//41-63 (23) Immediate Destination Name
		fileHeader.append(adjustStringLength(MiscUtils.getApplicationProperty("JPMCFileConstants","ImmediateDestinationName"), 23, delimeter));
		//64-86 (23) Immediate Origin Name
		fileHeader.append(adjustStringLength(MiscUtils.getApplicationProperty("JPMCFileConstants","ImmediateOriginName"), 23, delimeter));
		//87-94 (8) Reference Code: zero padded sequence number
		fileHeader.append(adjustStringLength(MiscUtils.formatStrToZeroPadded(String.valueOf(seqNumber), 8), 8, delimeter));
		// Flushing after each record keeps everything written before a failure on disk.
		jpmcVerifFileBufferedWriter.write(fileHeader.toString());
		jpmcVerifFileBufferedWriter.newLine();
		jpmcVerifFileBufferedWriter.flush();
		log.info("(-) writeFileHeader()");
	}

	/**
	 * 
	 * @param jpmcVerifFileBufferedWriter
	 * @throws IOException
	 * Batch Header Record JPMC ACH Verification Request 
	 * 1-1 (1) Batch Header Record Type
	 * 2-4 (3) Service Class Code
	 * 5-20 (16) Company Name
	 * 21-40 (20) Originating Company Reference Number: Blank
	 * 41-50 (10) Company Identification
	 * 51-53 (3) Standard Entry Class for Payment
	 * 54-63 (10) Company Entry Description for Payment
	 * 64-69 (6) Company Descriptive Date: Blank
	 * 70-75 (6) Effective Entry Date: 'YYMMDD', current date
	 * 76-78 (3) Settlement Date: Blank
	 * 79-79 (1) Originator Status Code
	 * 80-87 (8) Originating DFI Identification
	 * 88-94 (7) Batch Number: 0000001 since there is only one batch per file.
	 */
	private void writeBatchHeader(BufferedWriter jpmcVerifFileBufferedWriter)  throws IOException{
		log.info("(+) writeBatchHeader()");
		StringBuffer batchHeaderRec = new StringBuffer();
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormater = new SimpleDateFormat("yyMMdd");
		//1-1 (1) Batch Header Record Type
		batchHeaderRec.append(adjustStringLength(MiscUtils.getApplicationProperty("JPMCFileConstants","BatchHeaderRecordType"), 1, delimeter));
		//2-4 (3) Service Class Code
		batchHeaderRec.append(adjustStringLength(MiscUtils.getApplicationProperty("JPMCFileConstants","ServiceClassCode"), 3, delimeter));
		//5-20 (16) Company Name
		batchHeaderRec.append(adjustStringLength(MiscUtils.getApplicationProperty("JPMCFileConstants","CompanyName"), 16, delimeter));
		//21-40 (20) Originating Company Reference Number: Blank
		batchHeaderRec.append(adjustStringLength(delimeter, 20, delimeter));
		//41-50 (10) Company Identification
		batchHeaderRec.append(adjustStringLength(MiscUtils.getApplicationProperty("JPMCFileConstants","CompanyIdentification"), 10, delimeter));
		//51-53 (3) Standard Entry Class for Payment
		batchHeaderRec.append(adjustStringLength(MiscUtils.getApplicationProperty("JPMCFileConstants","StandardEntryClassForPayment"), 3, delimeter));
		//54-63 (10) Company Entry Description for Payment
		batchHeaderRec.append(adjustStringLength(MiscUtils.getApplicationProperty("JPMCFileConstants","CompanyEntryDescriptionForPayment"), 10, delimeter));
		//64-69 (6) Company Descriptive Date: Blank
		batchHeaderRec.append(adjustStringLength(delimeter, 6, delimeter));
		//70-75 (6) Effective Entry Date: 'YYMMDD', current date
		batchHeaderRec.append(adjustStringLength(dateFormater.format(date), 6, delimeter));
		//76-78 (3) Settlement Date: Blank
		batchHeaderRec.append(adjustStringLength(delimeter, 3, delimeter));
		//79-79 (1) Originator Status Code
		batchHeaderRec.append(adjustStringLength(MiscUtils.getApplicationProperty("JPMCFileConstants","OriginatorStatusCode"), 1, delimeter));
		//80-87 (8) Originating DFI Identification
		batchHeaderRec.append(adjustStringLength(MiscUtils.getApplicationProperty("JPMCFileConstants","OriginatingDFIIdentification"), 8, delimeter));
		//88-94 (7) Batch Number: 0000001 since there is only one batch per file.
		batchHeaderRec.append(adjustStringLength("0000001", 7, "0000001"));
		// The batch number is fixed at 0000001 because the file holds a single batch. The batch
		// control record repeats it.
		jpmcVerifFileBufferedWriter.write(batchHeaderRec.toString());
		jpmcVerifFileBufferedWriter.newLine();
		jpmcVerifFileBufferedWriter.flush();
		log.info("(-) writeBatchHeader()");
	}

	/**
	 * 
	 * @param jpmcVerifFileBufferedWriter
	 * @param batchPaymentRequest
	 * @param seqNum 
	 * @throws IOException
	 * @throws Exception
	 * Detail Record JPMC ACH Verification Request 
	 * 1-1 (1) Detail Record Type
	 * 2-3 (2) Transaction Code: savings or checking
	 * 4-11 (8) Receiving DFI Identification: first 8 digits of the routing number
	 * 12-12 (1) Check Digit: last digit of the routing number
	 * 13-29 (17) DFI Account Number: decrypted bank account number
	 * 30-39 (10) Amount: zeros
	 * 40-54 (15) Identification Number: billing application account id
	 * 55-76 (22) Individual Name: customer or business name
	 * 77-78 (2) Blank
	 * 79-79 (1) Addenda Record Indicator
	 * 80-94 (15) Trace Number: Originating DFI Identification + detail record sequence
	 */
	private void writeDetailRecord(BufferedWriter jpmcVerifFileBufferedWriter, BatchPaymentRequest batchPaymentRequest, long seqNum) throws IOException, Exception {
		log.info("(+) writeDetailRecord()");
		StringBuffer detailRecord = new StringBuffer();
		//1-1 (1) Detail Record Type
		detailRecord.append(adjustStringLength(MiscUtils.getApplicationProperty("JPMCFileConstants","DetailRecordType"), 1, delimeter));
		//2-3 (2) Transaction Code: savings or checking
		if(EPWFReferenceDataConstants.BANK_ACCT_TYP_CD.Savings.name().equals(batchPaymentRequest.getBankAcctTyp())) {
			// Only an exact Savings match selects _2. Any other value, including null, falls to
			// _1.
			detailRecord.append(adjustStringLength(RecurringPaymentConstants.CRIS_ACH_SRV_ORD_SVGS_TYP_CD_2, 2, delimeter));
		} else {
			detailRecord.append(adjustStringLength(RecurringPaymentConstants.CRIS_ACH_SRV_ORD_SVGS_TYP_CD_1, 2, delimeter));
		}
		//4-11 (8) Receiving DFI Identification: routing number without its last (check) digit
		String bankRoutingCd = batchPaymentRequest.getBankRoutingCd();
		// Keeps the first 8 characters of the routing code. A null or empty code becomes 8 spaces.
		detailRecord.append(adjustStringLength(bankRoutingCd, 8, delimeter));
		//12-12 (1) Check Digit: last digit of the routing number
		if(!MiscUtils.isStringNullOrEmpty(bankRoutingCd)) {
			// The check digit is the final character. With a null or empty code this field is a
			// single space.
			detailRecord.append(adjustStringLength(bankRoutingCd.substring(bankRoutingCd.length()-1), 1, delimeter));
		} else {
			detailRecord.append(adjustStringLength(delimeter, 1, delimeter));
		}
		//13-29 (17) DFI Account Number: decrypted bank account number
		String accNum = CryptographyUtil.decryptData(batchPaymentRequest.getBankAcctNum());
		// The account number is decrypted and written unmasked, cut to 17 characters if longer.
		detailRecord.append(adjustStringLength(accNum, 17, delimeter));
		//30-39 (10) Amount: zeros
		detailRecord.append(adjustStringLength("0000000000", 10, "0000000000"));
		//40-54 (15) Identification Number: billing application account id
		detailRecord.append(adjustStringLength(batchPaymentRequest.getBillingApplicationAccntId(), 15, delimeter));
		//55-76 (22) Individual Name: customer or business name
		if(batchPaymentRequest.getCustomerTypeCd().equals(EPWFReferenceDataConstants.CUSTOMER_TYPE.CON.name())){
			detailRecord.append(adjustStringLength(batchPaymentRequest.getFirstNm()+delimeter+batchPaymentRequest.getLastNm(), 22, delimeter));
		} else {
			detailRecord.append(adjustStringLength(batchPaymentRequest.getBusinessNm(), 22, delimeter));
		}
		//77-78 (2) Blank
		detailRecord.append(adjustStringLength(delimeter, 2, delimeter));
		//79-79 (1) Addenda Record Indicator
		detailRecord.append(adjustStringLength(MiscUtils.getApplicationProperty("JPMCFileConstants","AddendaRecordIndicator"), 1, delimeter));
		//80-94 (15) Trace Number: Originating DFI Identification + detail record sequence
		detailRecord.append(adjustStringLength(MiscUtils.getApplicationProperty("JPMCFileConstants","OriginatingDFIIdentification")+MiscUtils.formatStrToZeroPadded(String.valueOf(seqNum), 7), 15, delimeter));
		jpmcVerifFileBufferedWriter.write(detailRecord.toString());
		jpmcVerifFileBufferedWriter.newLine();
		jpmcVerifFileBufferedWriter.flush();
		log.info("(-) writeDetailRecord()");
	}

	/**
	 * 
	 * @param jpmcVerifFileBufferedWriter
	 * @param batchDetailRecCount
	 * @param hashCode 
	 * @throws IOException
	 * Batch Control Record JPMC ACH Verification Request 
	 * 1-1 (1) Batch Control Record Type
	 * 2-4 (3) Service Class Code
	 * 5-10 (6) Entry/Addenda Count: Total number of detail records
	 * 11-20 (10) Entry Hash: last 10 digits of the sum of the routing numbers without their check digit
	 * 21-32 (12) Total Debit Dollar Amount: 000000000000
	 * 33-44 (12) Total Credit Dollar Amount: 000000000000
	 * 45-54 (10) Company Identification
	 * 55-73 (19) Blank
	 * 74-79 (6) Blank
	 * 80-87 (8) Originating DFI Identification
	 * 88-94 (7) Batch Number: 0000001
	 */
	private void  writeBatchTrailer(BufferedWriter jpmcVerifFileBufferedWriter, long batchDetailRecCount, String hashCode) throws IOException {
		log.info("(+) writeBatchTrailer()");
		StringBuffer batchControlRecord = new StringBuffer();
		//1-1 (1) Batch Control Record Type
		batchControlRecord.append(adjustStringLength(MiscUtils.getApplicationProperty("JPMCFileConstants","BatchControlRecordType"), 1, delimeter));
		//2-4 (3) Service Class Code
		batchControlRecord.append(adjustStringLength(MiscUtils.getApplicationProperty("JPMCFileConstants","ServiceClassCode"), 3, delimeter));
		//5-10 (6) Entry/Addenda Count: Total number of detail records
		batchControlRecord.append(adjustStringLength(MiscUtils.formatStrToZeroPadded(String.valueOf(batchDetailRecCount), 6), 6, delimeter));
		//11-20 (10) Entry Hash: last 10 digits of the routing number sum
		if(hashCode!= null && hashCode.length() >= 10) {
			batchControlRecord.append(hashCode.substring(hashCode.length()-10));
		} else {
			batchControlRecord.append(adjustStringLength(MiscUtils.formatStrToZeroPadded(String.valueOf(hashCode), 10), 10, delimeter));
		}
		//21-32 (12) Total Debit Dollar Amount: 000000000000
		batchControlRecord.append(adjustStringLength("000000000000", 12, "000000000000"));
		//33-44 (12) Total Credit Dollar Amount: 000000000000
		batchControlRecord.append(adjustStringLength("000000000000", 12, "000000000000"));
		//45-54 (10) Company Identification
		batchControlRecord.append(adjustStringLength(MiscUtils.getApplicationProperty("JPMCFileConstants","CompanyIdentification"), 10, delimeter));
		//55-73 (19) Blank
		batchControlRecord.append(adjustStringLength(delimeter, 19, delimeter));
		//74-79 (6) Blank
		batchControlRecord.append(adjustStringLength(delimeter, 6, delimeter));
		//80-87 (8) Originating DFI Identification
		batchControlRecord.append(adjustStringLength(MiscUtils.getApplicationProperty("JPMCFileConstants","OriginatingDFIIdentification"), 8, delimeter));
		//88-94 (7) Batch Number: 0000001
		batchControlRecord.append(adjustStringLength("0000001", 7, "0000001"));
		jpmcVerifFileBufferedWriter.write(batchControlRecord.toString());
		jpmcVerifFileBufferedWriter.newLine();
		jpmcVerifFileBufferedWriter.flush();
		log.info("(-) writeBatchTrailer()");
	}

	/**
	 * 
	 * @param jpmcCaptureReqFileBufferedWriter
	 * @param hashCode 
	 * @param totalDetailRecs
	 * @throws IOException
	 * File Control Record JPMC ACH Verification Request 
	 * 1-1 (1) File Control Record Type
	 * 2-7 (6) Batch Count: 1
	 * 8-13 (6) Block Count: detail records divided by 10, rounded up
	 * 14-21 (8) Entry/Addenda Count: Total number of detail records
	 * 22-31 (10) Entry Hash: last 10 digits of the sum of the routing numbers without their check digit
	 * 32-43 (12) Total Debit Amount in File: 000000000000
	 * 44-55 (12) Total Credit Amount in File: 000000000000
	 * 56-94 (39) Blank
	 */
	private void writeFileControl(BufferedWriter jpmcCaptureReqFileBufferedWriter, String hashCode, long totalDetailRecs) throws IOException {
		log.info("(+) writeFileControl()");
		int blkCnt = 0;
		StringBuffer fileControlRecord = new StringBuffer();
		//1-1 (1) File Control Record Type
		fileControlRecord.append(adjustStringLength(MiscUtils.getApplicationProperty("JPMCFileConstants","FileControlRecordType"), 1, delimeter));
		//2-7 (6) Batch Count: 1
		fileControlRecord.append(adjustStringLength(MiscUtils.formatStrToZeroPadded("1", 6), 6, delimeter));
		//8-13 (6) Block Count: detail records divided by 10, rounded up
		blkCnt = (int) Math.ceil(totalDetailRecs/10.0F);
		fileControlRecord.append(adjustStringLength(MiscUtils.formatStrToZeroPadded(String.valueOf(blkCnt), 6), 6, delimeter));
		//14-21 (8) Entry/Addenda Count: Total number of detail records
		fileControlRecord.append(adjustStringLength(MiscUtils.formatStrToZeroPadded(String.valueOf(totalDetailRecs), 8), 8, delimeter ));
		//22-31 (10) Entry Hash: last 10 digits of the routing number sum
		if(hashCode!= null && hashCode.length() >= 10) {
			fileControlRecord.append(hashCode.substring(hashCode.length()-10));
		} else {
			fileControlRecord.append(adjustStringLength(MiscUtils.formatStrToZeroPadded(String.valueOf(hashCode), 10), 10, delimeter));
		}
		//32-43 (12) Total Debit Amount in File: 000000000000
		fileControlRecord.append(adjustStringLength("000000000000", 12, "000000000000"));
		//44-55 (12) Total Credit Amount in File: 000000000000
		fileControlRecord.append(adjustStringLength("000000000000", 12, "000000000000"));
		//56-94 (39) Blank
		fileControlRecord.append(adjustStringLength(delimeter, 39, delimeter));
		// This is the last record, so no line separator is written after it, unlike the others.
		jpmcCaptureReqFileBufferedWriter.write(fileControlRecord.toString());
		jpmcCaptureReqFileBufferedWriter.flush();
		log.info("(-) writeFileControl()");
	}

	/**
	 * 
	 * @param tokenToPopulate
	 * @param allowedLenghth
	 * @param defaultVal
	 * @return
	 */
	private static String adjustStringLength(String tokenToPopulate, int allowedLenghth, String defaultVal) {
		// Fits a value into a fixed-width field. A null default becomes "". An empty token counts
		// as missing and is replaced by the default. A longer token is cut from the left, and a
		// shorter one is padded with spaces on the right.
		if(defaultVal == null){
			defaultVal = "";
		}
		if("".equals(tokenToPopulate)){
			tokenToPopulate = null;
		}
		if(tokenToPopulate != null && tokenToPopulate.length() > allowedLenghth) {
			return tokenToPopulate.substring(0, allowedLenghth);
		}
		// Examples: ("AB", 5, " ") gives "AB   ", ("ABCDEFG", 5, " ") gives "ABCDE", and (null, 3,
		// " ") gives "   ". The default is only padded, never cut, so a default longer than the
		// width widens the record.
		return String.format("%-"+allowedLenghth+"s", (tokenToPopulate == null)? defaultVal : tokenToPopulate);
	}

}
