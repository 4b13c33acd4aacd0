/*
 * Validates and loads a fixed-width payment success file whose first line is a header, last line a
 * trailer, and every line between a detail record. The header is accepted only if its sequence
 * number matches a sent SPEEDPAY capture-request batch and no VendorTrans batch with that sequence
 * and the recurpost_% file name pattern already exists. The trailer must carry the detail count,
 * and each detail must pass length, type and numeric ID checks. Loading builds one staged vendor
 * transaction per detail, inserts it, then sends success notifications for that file's payment
 * IDs. Every check records its failure reason on the shared FileProcessStatusReport, and call
 * order is left to the caller, but loading depends on details having been validated first because
 * parsing throws on bad IDs.
 */
package com.minozo.epwf.batch.settlement;

import com.minozo.epwf.batch.reports.FileProcessStatusReport;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.BatchTransaction;
import com.minozo.epwf.model.StageVendorTransaction;
import com.minozo.epwf.processor.instaLink.SendSucessCardNotificationsFilesProcessor;
import com.minozo.epwf.services.dao.BatchTransactionDao;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.StageVendorTransactionDAO;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * All members are static, so the only state kept between calls is paymentIDs.
 */
public class PPPSuccessFileProcessor {

	private static Log log = LogFactory.getLog(SPSettlementFileProcessor.class);
	/**
	 * Filled by buildStageVendorTransactionRecord with one payment ID per built record, across all
	 * files and threads; the synchronized wrapper guards each add, but iterating it still needs a
	 * lock on the list itself.
	 */
	public static List<String> paymentIDs = Collections.synchronizedList(new ArrayList<String>()); 

	/**
	 * Returns false with one failure reason at the first failed check, in this order: length,
	 * record type, sequence number format, sequence number not among sent capture batches, then
	 * duplicate file.
	 */
	public static boolean isValidHeader(String headerRec,
			FileProcessStatusReport reportFile, boolean isCBRFile, String fileName) throws ServiceLocatorException, EPWFDAOException {
		log.info("(+) isValidHeader()");
		// Exactly 15 characters are required, which also guarantees the substrings below stay in
		// range.
		if(headerRec.length() != 15) {
			log.info("Length is not equal to 16,Actual Length :" +headerRec.length());
			reportFile.setfailureReasons("Header record length is not equal to 16 ");  
			return false;
		} 
		
		String recordTyp = headerRec.substring(0,1);
 		
		if((!MiscUtils.isStringNullOrEmpty(recordTyp)) && (recordTyp.equalsIgnoreCase(EPWFReferenceDataConstants.SETTLEMNT_REC_TYPE_FOR_SP.H.name()))) {
			// The DAO is looked up before the sequence number is checked, so a lookup failure
			// throws ServiceLocatorException even for a malformed header.
			BatchTransactionDao batchTransactionDao = (BatchTransactionDao) ServiceLocator
					.getInstance().getEJB("com.minozo.epwf.services.dao.BatchTransactionDao");  
			// Characters 2 to 6 hold the batch sequence number, e.g. "00042" becomes 42. Non-digit
			// text is rejected before removeLeadingZero, which would throw on it.
			String seqNum =headerRec.substring(2,7); 
			if(MiscUtils.isStringNullOrEmpty(seqNum) || !MiscUtils.isNumeric(seqNum)) {
				log.info("Invalid Batch Sequence Number in the Header Record.");
				reportFile.setfailureReasons("Invalid Batch Sequence Number in the Header Record.");
				return false;
			}
			// Five digits cap the value at 99999, well inside long range.
			seqNum  = MiscUtils.removeLeadingZero(seqNum);
             Long actualSeqNum = Long.parseLong(seqNum); 
             boolean isSeqNumFound = false;
             
             // Only batches in Sent status are candidates, so a sequence whose capture batch is in
             // any other status is rejected.
             List<String> batchStatuses = new ArrayList<String>(); 
             batchStatuses.add(EPWFReferenceDataConstants.BATCH_STATUS_CD.Sent.name()); 
             	 if(actualSeqNum != null) {
	 				// Linear scan of the returned batches that stops at the first sequence match;
	 				// an empty list leaves isSeqNumFound false and fails the header.
	 				List<BatchTransaction> captureBatchTrnRecList = batchTransactionDao.getBatchTransactionbyTrxStatusAndTypeAndVendor(batchStatuses,EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP.CaptureRequest.name(),
	 						"SPEEDPAY");
	 				for(BatchTransaction batchTrx : captureBatchTrnRecList) {
	 					log.info("TransactionSeqNo from batch" + batchTrx.getBatchTransactionSeqNo());
	 					log.info("actualSeqNum" + actualSeqNum);
	 					if(actualSeqNum.equals(batchTrx.getBatchTransactionSeqNo())) {
	 						isSeqNumFound = true;
	 						break;
	 					}  
	 				 }
	             	if(!isSeqNumFound) { 
	             		log.info("Batch Sequence Number is not present in the DB.");
		        		reportFile.setfailureReasons("Batch Sequence Number in the file is not present in the DB.");
		        		return false;
	             		
	             	}
             	}  
 			      
			        // The string passed is recurpost_% together with the VendorTrans type and the
			        // same sequence number; any row returned is treated as a file already loaded.
			        StringBuffer fileNamePattern = new StringBuffer("recurpost"); 
			        fileNamePattern.append("_").append("%");  
			        
			        List batchTransactionsList = batchTransactionDao.getBatchTransactionRecByFileNamePatternAndTypeAndSeq(fileNamePattern.toString(), EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP.VendorTrans.name(), actualSeqNum);
					if(batchTransactionsList !=null && batchTransactionsList.size() > 0 ){ 
						log.info("Duplicate Success File Recieved from the SpeedPay");
						reportFile.setfailureReasons("Duplicate Success File Recieved from the SpeedPay.");
						return false;
					}
					log.info("(-) isValidHeader()");
					return true;
		} else {
			log.info("Header reocrd type is not H");
			reportFile.setfailureReasons("Header reocrd type is not H"); 
			return false; 
		}
	} 
	
	
	/**
	 * numOfRecs is the expected number of detail records, as counted by the caller.
	 */
	public static boolean isValidTrailer(String trailerRec, FileProcessStatusReport reportFile, int numOfRecs) {
		log.info("(+) isValidTrailer()");
		// Exactly 20 characters are required, so the count field at indices 1 to 8 is always
		// present.
		if(trailerRec.length() != 20) {
			log.info("Length is not equal to 21,Actual Length :"+trailerRec.length());
			reportFile.setfailureReasons("Trailer record length is not equal to 21 "); 
			return false;
		} 
		
		String recordTyp = trailerRec.substring(0,1);
		if(!MiscUtils.isStringNullOrEmpty(recordTyp) && recordTyp.equalsIgnoreCase(EPWFReferenceDataConstants.SETTLEMNT_REC_TYPE_FOR_SP.T.name())) {
			// Characters 1 to 8 hold the detail count, e.g. "00000012" is 12. It must equal
			// numOfRecs. Non-digit text is rejected.
			if(!MiscUtils.isNumeric(trailerRec.substring(1,9))) {
				log.info("Record Count in the Trailer Record is invalid.");
				reportFile.setfailureReasons("Record Count in the Trailer Record is invalid."); 
				return false;
			}
			// At most eight digits, so the largest value, 99999999, fits in an int. Example: with
			// numOfRecs 3, the field 00000003 passes and 00000004 fails.
			int count  = Integer.parseInt(trailerRec.substring(1,9));
			if(count != numOfRecs) {
				log.info("Record Count in the Trailer Record is invalid.");
				reportFile.setfailureReasons("Record Count in the Trailer Record is invalid."); 
				return false;
			}
			log.info("(-) isValidTrailer()");
			return true;
		} else {
			log.info("Trailer reocrd type is not T");
			reportFile.setfailureReasons("Trailer reocrd type is not T"); 
			return false; 
		}
	}
	
	
	/**
	 * Checks list indices 1 through size minus 2, skipping the header at index 0 and the trailer
	 * at the end; a list of only two lines has no details and returns true. Stops at the first bad
	 * record and stores its index in NbrOfRecsRead.
	 */
	public static boolean validateDetailRecs(List<String> fileRecords, FileProcessStatusReport reportFile) {
		log.info("(+) validateDetailRecs()");
		for (int i = 1; i < fileRecords.size()-1; i++) {
			String detailRec = fileRecords.get(i);
			// 83 characters cover every field read later, the last being the payment ID ending at
			// index 82.
			if(detailRec.length() != 83) { 
				log.info("Length is not equal to 83,Actual Length :" +detailRec.length()  + "for Record Number:"+i);
				reportFile.setfailureReasons("Detail record length is not equal to 83 for Record Number:"+i); 
				reportFile.setNbrOfRecsRead(new Long(i));
				return false;
			}
			
			String recordTyp = detailRec.substring(0,1);
			if(MiscUtils.isStringNullOrEmpty(recordTyp) || (!recordTyp.equalsIgnoreCase(EPWFReferenceDataConstants.SETTLEMNT_REC_TYPE_FOR_SP.D.name()))) {
				log.info("Detail reocrd type is not D for Record Number:"+i);
				reportFile.setfailureReasons("Detail reocrd type is not D for Record Number:"+i); 
				reportFile.setNbrOfRecsRead(new Long(i));
				return false; 
			}  
			// Indices 33 to 45 hold the vendor payment ID that buildStageVendorTransactionRecord
			// parses with Long.valueOf; blank or non-numeric text is rejected here before it
			// reaches that parse.
			String pppPayID = detailRec.substring(33, 46).trim();
			if(MiscUtils.isStringNullOrEmpty(pppPayID) || !MiscUtils.isNumeric(pppPayID)) {
				log.info("Invalid SP Payment ID for Record Number :" + i);
				reportFile.setfailureReasons("Invalid SP Payment ID for Record Number :" + i);
				reportFile.setNbrOfRecsRead(new Long(i));
				return false;
			}
			// Indices 59 to 82 hold the payment ID later stored as both payment and original
			// payment ID and sent for notification.
			String tKey = detailRec.substring(59, 83).trim();
			if(MiscUtils.isStringNullOrEmpty(tKey) || !MiscUtils.isNumeric(tKey)) {
				log.info("Invalid Payment ID for Record Number :" + i);
				reportFile.setfailureReasons("Invalid Payment ID for Record Number :" + i);
				reportFile.setNbrOfRecsRead(new Long(i));
				return false;
			}
		} 
		
		
		log.info("(-) validateDetailRecs()");
		return true;
	}
	
	
	/**
	 * Builds the batch row without saving it, with status LoadInProgress. The two timestamps come
	 * from separate clock reads, so they can differ slightly.
	 */
	public static BatchTransaction buildBatchTransactionRecord(String fileName, Double aggAmt, Long seqNum, Long numOfDetRecs, String batchTrnsactionTyp) {
		log.info("(+) buildBatchTransactionRecord()");
		BatchTransaction batchTransactionrecord = new BatchTransaction();
		batchTransactionrecord.setBatchTransactionTyp(batchTrnsactionTyp);
		batchTransactionrecord.setBatchDeliveryDttm(new Timestamp(Calendar.getInstance().getTimeInMillis()));
		batchTransactionrecord.setBatchFileNm(fileName);
		batchTransactionrecord.setBatchRecordCnt(numOfDetRecs);
		batchTransactionrecord.setAggregatedTransactionAmt(aggAmt);
		batchTransactionrecord.setReceiptDeliveryDttm(new Timestamp(Calendar.getInstance().getTimeInMillis()));
		batchTransactionrecord.setBatchTransactionSeqNo(seqNum);
		batchTransactionrecord.setSourceApplicationCd(EPWFReferenceDataConstants.APPLICATION_CD.PPP.name());
		batchTransactionrecord.setDestinationApplicationCd(EPWFReferenceDataConstants.APPLICATION_CD.EPWF.name());
		batchTransactionrecord.setBatchStatusCd(EPWFReferenceDataConstants.BATCH_STATUS_CD.LoadInProgress.name());
		batchTransactionrecord.setVendorCd(EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.PPP.toString());
		
		//Audit Fields
		AuditingFields auditFields = new AuditingFields();
    	// The attached AuditingFields object is new and has no values set here.
    	batchTransactionrecord.setAuditFields(auditFields);
    	
    	log.info("(-) buildBatchTransactionRecord()");
    	return batchTransactionrecord;
	}
	
	
	/**
	 * Inserts one row per detail record in file order and returns false at the first insert
	 * failure; rows inserted before it are not removed by this method. A parse error thrown while
	 * building a record is outside the try and propagates to the caller.
	 */
	public static  boolean persistStageVendorTransactionRecs(List<String> fileRecords, Long batchTransactionID, 
			FileProcessStatusReport reportFile, String transactionStatus) throws ServiceLocatorException {
		log.info("(+) persistStageVendorTransactionRecs()");
		StageVendorTransactionDAO stageVendorTransactionDao =  (StageVendorTransactionDAO) ServiceLocator
				.getInstance().getEJB("com.minozo.epwf.services.dao.StageVendorTransactionDAO");
        List<String> batchPaymentIDs = new ArrayList<String>();
        // Same bounds as validateDetailRecs, so the header and trailer are never staged.
        for (int i = 1; i < fileRecords.size() - 1; i++) {
      	  StageVendorTransaction stageVendorTransactionRec = buildStageVendorTransactionRecord(fileRecords.get(i), batchTransactionID,
    			  transactionStatus);
      	  try {
      		  stageVendorTransactionDao.createEntity(stageVendorTransactionRec);
    		} catch (Exception e) {
    			log.info("Exception occured while persisting in to StageVendorTransaction table  : ", e);
    			log.info(e.getMessage());
    			reportFile.setfailureReasons("Exception Occurred while inserting Detail Record : " + i);
    			reportFile.setfailureReasons("Unable to load record in to StageVendorTransaction table : "+stageVendorTransactionRec.toString());    	
    			return false;
    		}
    	  // Set to i after each insert, so it ends equal to the detail count: header, three
    	  // details and trailer leave 3.
    	  reportFile.setNbrOfSuccessfulRecsLoaded(new Long(i)); 
    	  // Collected only after a successful insert, and a failure returns before any
    	  // notification is sent.
    	  batchPaymentIDs.add(fileRecords.get(i).substring(59, 83).trim());
        }  
        // Notifications are sent only after every detail record has been inserted. They use
        // only this file's IDs.
        if(!batchPaymentIDs.isEmpty()){
            SendSucessCardNotificationsFilesProcessor sucessFileNotfication = new SendSucessCardNotificationsFilesProcessor();
            sucessFileNotfication.processBatch(batchPaymentIDs);
        }
        log.info("(-) persistStageVendorTransactionRecs()");
        return true;
	}
	
	public static StageVendorTransaction buildStageVendorTransactionRecord(String detailRec, Long batchTransactionID,  
			String transactionStatus) {
		log.info("(+) buildStageVendorTransactionRecord()");
		StageVendorTransaction stageVendorTransactionRec = new StageVendorTransaction();
		stageVendorTransactionRec.setRecordStatusCd(EPWFReferenceDataConstants.RECORD_STATUS_CD.Pending.name()); 
		String transactionTyp = "D"; // Hardcoded for Details record
		stageVendorTransactionRec.setTransactionTypCd(transactionTyp);
		// Fixed-width fields by zero-based index: 2 to 13 account, 15 to 22 amount, 23 to 24
		// method, 25 to 32 processor code, 33 to 45 vendor ID, 46 to 49 masked account number, 50
		// to 58 authorization code; index 14 is skipped.
		String ban =  detailRec.substring(2, 14).trim();
		stageVendorTransactionRec.setBillingApplicationAccntId(ban);
		// The eight raw amount characters are passed untrimmed to
		// MiscUtils.getActualValueWithDecimalPlaces.
		stageVendorTransactionRec.setPaymentAmt(MiscUtils.getActualValueWithDecimalPlaces(detailRec.substring(15, 23)));
		String payMethod = detailRec.substring(23, 25).trim();  
		stageVendorTransactionRec.setVendorPmtMtd(payMethod);
		String paySubMethod = detailRec.substring(25, 33).trim();
		stageVendorTransactionRec.setPaymentProcessorCd(paySubMethod);
		String spPayID = detailRec.substring(33, 46).trim();
		// Long.valueOf throws NumberFormatException on blank or non-digit text.
		stageVendorTransactionRec.setVendorTranId(Long.valueOf(spPayID));
		String creditNo = detailRec.substring(46, 50).trim();
		stageVendorTransactionRec.setMaskedPmtAccntNumbr(creditNo);
		String CrdCardAuthCd = detailRec.substring(50, 59).trim();
		stageVendorTransactionRec.setPaymentProcessorResponseCd(CrdCardAuthCd);
		stageVendorTransactionRec.setPaymentProcessorRespDesc("SUCCESS");
		// Characters 59 to 82 are checked by validateDetailRecs. Non-numeric text here makes
		// Long.valueOf throw.
		String Tkey =	detailRec.substring(59, 83).trim();
		stageVendorTransactionRec.setPaymentId(Long.valueOf(Tkey));
		// Payment ID and original payment ID always get the same value.
		stageVendorTransactionRec.setOriginalPaymentId(Long.valueOf(Tkey));
		stageVendorTransactionRec.setTransStatusCd(EPWFReferenceDataConstants.TRANSACTION_STATUS_CD.SC.name());
		stageVendorTransactionRec.setBatchTransactionId(batchTransactionID);
		
		// Appended before the record is inserted, so an ID stays in the shared list even when its
		// insert later fails.
		paymentIDs.add(Tkey);
		
		/**
		 * Audit Fields
		 */
		AuditingFields auditFields = new AuditingFields();
		stageVendorTransactionRec.setAuditFields(auditFields);
		log.info("(-) buildStageVendorTransactionRecord()");
		return stageVendorTransactionRec;
	}
	
}
