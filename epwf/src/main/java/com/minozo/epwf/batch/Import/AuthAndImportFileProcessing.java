/*
 * Validates and loads a fixed-width vendor transaction file whose first line is a header (H),
 * whose last line is a trailer (T), and whose lines in between are detail (D) records.
 * validateFileStructure checks that shape, along with lengths, the trailer count and a duplicate
 * check on the header sequence number. It returns "true", "false" or "NoDetailRec" and writes any
 * failure reason to the shared FileProcessStatusReport. createStageVendorTransactionRecords
 * depends on that same shape: it skips the first and last lines and maps each D line through
 * buildStageVendorRecord into a Pending StageVendorTransaction that it persists. DAOs are looked
 * up through ServiceLocator on each call.
 */
package com.minozo.epwf.batch.Import;

import com.minozo.epwf.batch.reports.FileProcessStatusReport;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.StageVendorTransaction;
import com.minozo.epwf.services.dao.BatchTransactionDao;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.services.dao.StageVendorTransactionDAO;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AuthAndImportFileProcessing {
	private static Log log = LogFactory.getLog(AuthAndImportFileProcessing.class);
	
	/**
	 * Persists every D line between header and trailer. It returns false at the first line that
	 * fails to map or persist, and records created before that line stay in place. It returns true
	 * otherwise, which includes a null or empty list.
	 */
	public static Boolean createStageVendorTransactionRecords(Long batchTransactionId,FileProcessStatusReport fileProcessStatusReport,List<String> fileRecords,String transactionStatusCd) throws EPWFDAOException, ServiceLocatorException{
		log.info("(+) createStageVendorTransactionRecords()");
		// Running total of persisted lines. It is pushed into the report after each success, so a
		// partial load still reports how many lines went in before it stopped.
		int count=0;
		StageVendorTransactionDAO stageVendorTransactionDao =(StageVendorTransactionDAO) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.StageVendorTransactionDAO");
		PaymentDao paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
		Boolean isStageVendorRecPersisted=true;
		StageVendorTransaction stageVendorRecord=null;
		List<StageVendorTransaction> stageVendorRecList=new ArrayList<StageVendorTransaction>();
		if(fileRecords != null && !fileRecords.isEmpty()){
			// Index 0 and the last index are skipped as header and trailer. For example, a 5-line
			// file processes indexes 1 to 3, and a 2-line file processes none.
			for (int i = 1; i < (fileRecords.size()-1); i++) {//GET RECORD
				String record = fileRecords.get(i);
				// This sits outside the try, so an empty line throws
				// StringIndexOutOfBoundsException straight to the caller instead of being reported
				// as a failed insert.
				String recordTyp=record.substring(0,1);//RECORD TYPE
				// Lines of any other type are passed over here; validateFileStructure rejects them
				// when it runs first.
				if(recordTyp.equalsIgnoreCase("D")){
					try{
						stageVendorRecord=buildStageVendorRecord(record, batchTransactionId,transactionStatusCd,paymentDao);//MAP RECORD
						stageVendorRecord=stageVendorTransactionDao.createEntity(stageVendorRecord);
						stageVendorRecList.add(stageVendorRecord);
						count++;
						fileProcessStatusReport.setNbrOfSuccessfulRecsLoaded(new Long(count));
					}catch(Exception e){
						// Any exception, including NumberFormatException from the id columns or a
						// DAO failure, ends the whole load with the offending line quoted in the
						// report.
						log.error("Error occured while persisting/Updating/Retrieving records to/from database" , e);
						fileProcessStatusReport.setfailureReasons("Failed to insert record ["+record+"]");
						isStageVendorRecPersisted=false;
						return isStageVendorRecPersisted;
					}
				}
			}
		}
		log.info("(-) createStageVendorTransactionRecords()");
		log.info("stageVendorRecList size:"+stageVendorRecList.size());
		return isStageVendorRecPersisted;
	}

	/**
	 * Maps one 117-character detail line by fixed, end-exclusive columns: 1-15 original payment
	 * id, 15-37 billing account, 37-49 amount, 49-54 processor code, 54-58 response code and
	 * 59-117 description. Column 58 is not read.
	 */
	private static StageVendorTransaction buildStageVendorRecord(
			String record, Long batchTransactionId,String transactionStatusCd,PaymentDao paymentDao) throws EPWFDAOException, NumberFormatException  {
		log.info("(+) buildStageVendorRecord()");
		StageVendorTransaction stageVendorRecord=new StageVendorTransaction();

		stageVendorRecord.setBatchTransactionId(batchTransactionId);
		// If the trimmed id columns are not numeric, this throws NumberFormatException, which the
		// caller turns into a failed load.
		stageVendorRecord.setOriginalPaymentId(Long.parseLong(record.substring(1, 15).trim()));
		stageVendorRecord.setBillingApplicationAccntId(record.substring(15, 37).trim());
		// The twelve amount characters are passed untrimmed to
		// MiscUtils.getActualValueWithDecimalPlaces for conversion.
		stageVendorRecord.setPaymentAmt(MiscUtils.getActualValueWithDecimalPlaces(record.substring(37, 49)));
		stageVendorRecord.setPaymentProcessorCd(record.substring(49, 54).trim());
		// The same id columns are parsed again to look up the stored payment, whose transaction
		// type decides the code set below.
		Payment payment=paymentDao.getCompletePayment(Long.parseLong(record.substring(1, 15).trim()));//Long paymentId
		if(payment!=null){
			// Payment becomes "D" and Refund becomes "C". A missing payment or any other type
			// leaves the transaction type unset.
			if(EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Payment.name().equals(payment.getTransactionTypCd())){
				stageVendorRecord.setTransactionTypCd("D");
			}else if(EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Refund.name().equals(payment.getTransactionTypCd())){
				stageVendorRecord.setTransactionTypCd("C");
			}
		}
			
		// Blank response code columns default to "999".
		if(!MiscUtils.isStringNullOrEmpty((record.substring(54, 58).trim()))){
			stageVendorRecord.setPaymentProcessorResponseCd(record.substring(54, 58).trim());
		}else{
			stageVendorRecord.setPaymentProcessorResponseCd("999");
		}
		// The description runs to the end of the line, so a line shorter than 117 characters
		// throws here.
		stageVendorRecord.setPaymentProcessorRespDesc(record.substring(59, 117).trim());
		// Each staged record starts as Pending, while the caller's status code is stored
		// separately as the transaction status.
		stageVendorRecord.setRecordStatusCd(EPWFReferenceDataConstants.RECORD_STATUS_CD.Pending.name());
		stageVendorRecord.setTransStatusCd(transactionStatusCd);
		//Setting Audit Fields
		AuditingFields auditFields =new AuditingFields();
		log.info("AuditingFields :"+auditFields.getCreatedBy()+","+auditFields.getCreationDate()+","+
		auditFields.getLastUpdatedBy()+","+auditFields.getlastUpdateDate());
		stageVendorRecord.setAuditFields(auditFields);
		log.info("(-) buildStageVendorRecord()");
		log.info("stageVendorRecord:"+stageVendorRecord);
		return stageVendorRecord;
	}
	
	/**
	 * Returns a String instead of a boolean so that a file holding only a header and trailer can
	 * be told apart. It returns "true" for H, then D lines, then T; "NoDetailRec" for exactly two
	 * lines starting with H and T; and "false" otherwise, with a reason set. For example, lines H,
	 * D, D, T with a trailer count of 2 give "true".
	 */
	public static String validateFileStructure(List<String> fileRecords, FileProcessStatusReport fileProcessStatusReport,String filename) throws ServiceLocatorException, EPWFDAOException {
		log.info("(+) validateFileStructure()");
		log.info("Total number of records in file="+(fileRecords != null ? fileRecords.size() : 0));
		if(fileRecords != null && !fileRecords.isEmpty()){
			// With more than two lines, the header, trailer and each detail line are checked in
			// that order, stopping at the first failure.
			if(fileRecords.size() > 2){//Check that there are more than 2 records
				String headerRec = fileRecords.get(0);
				// Validate the header record
				String headerRecordTyp=headerRec.substring(0, 1);
				// Here the type letter is matched ignoring case. The two-line branch below uses
				// equals, so it accepts only uppercase H and T.
				if(headerRecordTyp !=null && headerRecordTyp.equalsIgnoreCase("H")){
					// Header validation includes a database duplicate lookup, so a repeated file
					// fails before the trailer is read.
					if(!isValidHeaderRecord(headerRec,fileProcessStatusReport, filename)){
						return "false";
					}
					//Validate the trailer record
					String trailerRec = fileRecords.get((fileRecords.size()-1));
					String trailerRecordTyp=trailerRec.substring(0, 1);
					log.info("TrailerRecord="+(trailerRec));
					if(trailerRecordTyp !=null && trailerRecordTyp.equalsIgnoreCase("T")){
						// The trailer count is compared with the total line count minus two.
						if(!isValidTrailerRecord(trailerRec,fileRecords.size(),fileProcessStatusReport)){
							return "false";
						}
					}else {
						log.info("The trailer record is null or does not start with T.");
						fileProcessStatusReport.setfailureReasons("The trailer record is null or does not start with T.");
						return "false";
					}
					// Validate the information detail records
					log.info("The File has a valid structure.");
					if(fileRecords != null && !fileRecords.isEmpty()){
						// Each middle line must start with D and be 117 characters long; the first
						// bad line sets the reason and ends validation.
						for (int i = 1; i < (fileRecords.size()-1); i++) {
							String record = fileRecords.get(i);
							String recordTyp=record.substring(0,1);
							log.info("Record length="+record.length());
							if(recordTyp == null){
								fileProcessStatusReport.setfailureReasons("Record Type is NULL. Expecting H/D/T only");
								return "false";
							}else if(!recordTyp.equalsIgnoreCase("D")){
								fileProcessStatusReport.setfailureReasons("Invalid record type ["+record+"]");
								return "false";
							}else if(!isValidInformationDetailRecord(record,fileProcessStatusReport)){
								return "false";
							}
						}
					}else{
						fileProcessStatusReport.setfailureReasons("No records found in file");
						return "false";
					}
				}else{
					log.info("The header record is null or does not start with H.");
					fileProcessStatusReport.setfailureReasons("The header record is null or does not start with H.");
					return "false";
				}
			}else if(fileRecords.size() == 2){
				
				// Exactly two lines is accepted only as a header followed by a trailer, and the
				// caller gets "NoDetailRec" instead of "true".
				if(fileRecords.get(0).substring(0, 1).equals("H") && fileRecords.get((fileRecords.size()-1)).substring(0, 1).equals("T")){
					return "NoDetailRec";
				}else{
					fileProcessStatusReport.setfailureReasons("The Structure of file is not proper. One of the H/T records is missing");
					return "false";
				}
	
			}else{
				// Reached for a single-line file.
				fileProcessStatusReport.setfailureReasons("The number of records in file is less than 2");
				return "false";
			}
		}else{
			fileProcessStatusReport.setfailureReasons("No records found in file");
			return "false";
		}
		return "true";
	}
	
	/**
	 * This method validates the header record.
	 */
	public static boolean isValidHeaderRecord(String record,FileProcessStatusReport fileProcessStatusReport,String filename){
		log.info("(+) isValidHeaderRecord()");
		// Requires a length of 117, a sequence number in columns 13-19 that is not empty, and no
		// earlier VendorTrans batch transaction matching this file's name pattern and sequence
		// number. Any exception counts as an invalid header instead of propagating.
		try{
			if(record.length()!=117){
				log.info("Expecting HeaderRecord of length:117. Actual RecordLength:"+record.length());
				fileProcessStatusReport.setfailureReasons("Expecting HeaderRecord of length:117. Actual RecordLength:"+record.length());
				return false;
			}
			if(MiscUtils.isStringNullOrEmpty((record.substring(13, 19)))){
				fileProcessStatusReport.setfailureReasons("Sequence number is empty in Header record");
				return false;
			}
			
			// The second emptiness check applies to the value after it has been trimmed and had
			// its leading zeros removed.
			String sequencenumber = MiscUtils.removeLeadingZero(record.substring(13, 19).trim());
			if(MiscUtils.isStringNullOrEmpty(sequencenumber)){
				log.info("SequenceNumber:"+sequencenumber);
				fileProcessStatusReport.setfailureReasons("Sequence number is empty in Header record");
				return false;
			}
			// Builds the name pattern from the "sourceCode" property plus "_". When the filename
			// contains ERR or FAIL, that marker and "_%" are appended, so for a property value src
			// and an ERR file the pattern is "src_ERR_%".
			StringBuffer fileName = new StringBuffer(MiscUtils.getApplicationProperty("IBMBatchProcess", "sourceCode"));
			fileName.append("_");
			if(filename.contains("ERR")){
				fileName.append("ERR").append("_").append("%");
			}
			if(filename.contains("FAIL")){
				fileName.append("FAIL").append("_").append("%");
			}
			BatchTransactionDao batchTransactionDao = (BatchTransactionDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.BatchTransactionDao");
	        // A non-empty match marks the file as a duplicate. new Long throws
	        // NumberFormatException on non-digits, and the catch below reports that as an invalid
	        // header.
	        List batchTransactionsList = batchTransactionDao.getBatchTransactionRecByFileNamePatternAndTypeAndSeq(fileName.toString(),
					EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP.VendorTrans.name(),new Long(sequencenumber)); 
	        if(batchTransactionsList!=null && batchTransactionsList.size()>0){
	        	log.info("Duplicate"+filename+" received from SpeedPay");
	        	fileProcessStatusReport.setfailureReasons("Duplicate"+filename+" received from SpeedPay");
				return false;
	        }
			
			log.info("Header record is valid ["+record+"]");
		}catch(Exception e){
			log.error("The header record is not valid ["+record+"]",e);
			fileProcessStatusReport.setfailureReasons("The header record is not valid ["+record+"]");
			e.printStackTrace();
			return false;
		}
		log.info("(-) isValidHeaderRecord()");
		return true;
	}
	
	/**
	 * This method validates the trailer record.
	 */
	public static boolean isValidTrailerRecord(String record,int fileRecCount,FileProcessStatusReport fileProcessStatusReport){
		log.info("(+) isValidTrailerRecord()");
		int actualRecCount=0;
		// The trailer must be 117 characters long, with a numeric count in columns 2-10 equal to
		// the number of detail lines.
		if(record.length()!=117){
			log.info("Expecting TrailerRecord of length 117. Actual length:"+record.length());
			fileProcessStatusReport.setfailureReasons("Expecting TrailerRecord of length:117. Actual Length:"+record.length());
			return false;
		}
		String recordCount = record.substring(2, 10);
		if(!MiscUtils.isNumeric(recordCount) || MiscUtils.isStringNullOrEmpty(recordCount)){
			log.info("RecordCount:"+recordCount);
			fileProcessStatusReport.setfailureReasons("Record count empty or Record count is not numeric");
			return false;
		}
		actualRecCount = (Integer.parseInt(recordCount));
		// For example, a 5-line file needs a trailer count of 3, such as 00000003, because the
		// header and trailer are excluded.
		if(actualRecCount!=(fileRecCount-2)){
			log.info("The Actual RecordCount in the file does not match the RecordCount specified in the TrailerRecord.");
			fileProcessStatusReport.setfailureReasons("The Actual RecordCount in the file does not match the RecordCount specified in the TrailerRecord.");
			return false;
		}
		
		log.info("(-) isValidTrailerRecord()");
		return true;
	}

	/**
	 * This method validates the information detail record.
	 */
	public static boolean isValidInformationDetailRecord(String record,FileProcessStatusReport fileProcessStatusReport){
		log.info("(+) isValidInformationDetailRecord()");
		try{
			// Only the length is checked here; field contents are first parsed during loading,
			// where bad values fail the insert.
			if(record.length()!=117){
				log.info("Expecting InformationDetaildRecord of length 117. Actual length:"+record.length());
				fileProcessStatusReport.setfailureReasons("Expecting InformationDetaildRecord of length 117. Actual length:"+record.length());
				return false;
			}
		}catch(Exception e){
			log.error("Error while validating information detail record",e);
			fileProcessStatusReport.setfailureReasons("The information detail record is not valid ["+record+"]");
			e.printStackTrace();
			return false;
		}
		log.info("(-) isValidInformationDetailRecord()");
		return true;
	}
	
	
}
