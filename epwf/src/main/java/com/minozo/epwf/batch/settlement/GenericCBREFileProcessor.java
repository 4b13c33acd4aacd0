package com.minozo.epwf.batch.settlement;

import com.minozo.epwf.batch.reports.FileProcessStatusReport;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.DateUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.BatchTransaction;
import com.minozo.epwf.model.StageVendorTransaction;
import com.minozo.epwf.services.cache.PaymentProcessorDefCache;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.StageVendorTransactionDAO;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;

import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This Utility will validate the Vendor Cash Bank Return File. 
 */

public class GenericCBREFileProcessor {

	private static Log log = LogFactory.getLog(GenericCBREFileProcessor.class);
	
	
	/**
	 * This method validates the File Structure, it return true or Falls based on following conditions
	 * <br> 1. check if the List<Strings> is empty or not
	 * <br> 2. If the list of Strings ddoesn't have at least 3 records, it's not a valid file 
	 * <br> 3. If all the above validations are met then it's a valid file.
	 * @param List of records of the file.
	 * @return traue or false.
	 */
	public static boolean validateFileStructure(List<String>  fileRecords, FileProcessStatusReport reportFile) {

		// The report is written only on the failure paths, so reportFile must be non-null whenever
		// the list can fail. A null list and an empty list both give false with the empty-file
		// reason.
		log.info("(+) validateFileStructure()");
		
		boolean isFileStructureValid = false;
		
		if(fileRecords!=null && !fileRecords.isEmpty()) {
			// Three lines is the minimum: line 1 is the header, the last line is the trailer, and
			// at least one detail line sits between them.
			if(fileRecords.size()>=3){
				isFileStructureValid=true;
			}
			else{
				log.info("file does not have necessary records");
				reportFile.setfailureReasons("File does not have necessary records, it must contain atleast a Header record,Trailer record and a Detail record");
			}
		}
		else {
			log.info("empty CBRE file recieved");
			reportFile.setfailureReasons("empty CBRE file recieved, File must contain atleast a Header record,Trailer record and a Detail record");
		}
		

		
		log.info("(-) validateFileStructure()");
		return isFileStructureValid;
	}
	
	
	/**
	 * This method validates the header record of the file based on the property values mapped for it.
	 * @param input record string.
	 * @return boolean value true or false.
	 * @throws ServiceLocatorException 
	 * @throws EPWFDAOException 
	 */
	public static boolean isValidHeaderRecord(String headerRec, FileProcessStatusReport reportFile) throws ServiceLocatorException, EPWFDAOException {
		
		// Checks the record type and then the SequenceNum, Vendor and Date fields in that order.
		// It stops at the first field that fails. Header fields are always reported as line 1.
		log.info("(+) isValidHeaderRecord()");
		
		/* validate the header record type,
		 * if its not valid header record then return false and report the file, since Header record is mandatory for a file */
		
		if(validateRecordType("HeaderRecordType", headerRec)==null) {
			reportFile.setfailureReasons("Header record is Missing which is a Mandatory");
			return false;
		}
		// A null token alone is not a failure, since an empty optional field also returns null.
		// The header is rejected only when failure reasons have been recorded.
		if(validateRegExOrGetToken("SequenceNum", headerRec, 1, reportFile)==null && reportFile.getFailureReasons()!=null && reportFile.getFailureReasons().length!=0){
			return false;
		}
		if(validateRegExOrGetToken("Vendor", headerRec, 1, reportFile)==null && reportFile.getFailureReasons()!=null && reportFile.getFailureReasons().length!=0){
			return false;
		}
		if(validateRegExOrGetToken("Date", headerRec, 1, reportFile)==null && reportFile.getFailureReasons()!=null && reportFile.getFailureReasons().length!=0){
			return false;
		}
		log.info("(-) isValidHeaderRecord()");
		return true;
	}


	/**
	 * This method validates the trailer record of the file based on the property values mapped for it.
	 * @param input record string.
	 * @return boolean value true or false.
	 * @throws ServiceLocatorException 
	 * @throws EPWFDAOException 
	 */


	public static boolean isValidTrailerRecord(String trailerRec, FileProcessStatusReport reportFile, int lineNum) throws ServiceLocatorException, EPWFDAOException {
		
		// lineNum must be the 1-based line of the trailer, which is the total number of lines in
		// the file. It is used both in messages and for the record count check.
		log.info("(+) isValidTrailerRecord()");
		
		/* validate the trailer record type, and file is total records count with the getting this value from the field of the file.
		 * if its not valid trailer record then return false and report the file, since Trailer record is mandatory for a file
		 * Also get the total-number of records in the file from the trailer end field of the trailer record */
		
		if(validateRecordType("TrailerRecordType", trailerRec)==null) {
			reportFile.setfailureReasons("Trailer record is Missing which is a Mandatory");
			return false;
		}
		if(validateRegExOrGetToken("TotalRecords", trailerRec, lineNum, reportFile)==null && reportFile.getFailureReasons()!=null && reportFile.getFailureReasons().length!=0){
			return false;
		}

		// The trailer count covers detail records only, so it must equal the line count minus the
		// header and trailer. Example: a 5-line file passes lineNum 5, so TotalRecords must read
		// 3. The token is read and validated a second time here.
		if(Integer.valueOf(validateRegExOrGetToken("TotalRecords", trailerRec, lineNum, reportFile))!= (lineNum-2)) {
			reportFile.setfailureReasons("Total number of records in Trailer record is not matching with the actual number of detailed records.");
			return false;
		}
		if(validateRegExOrGetToken("PaymentAmt", trailerRec, lineNum, reportFile)==null && reportFile.getFailureReasons()!=null && reportFile.getFailureReasons().length!=0){
			return false;
		}
		
		log.info("(-) isValidTrailerRecord()");
		return true;
	}

	
	
	/**
	 * This method validates the all Detail records of the file based on the property values mapped for it.
	 * It populates StageVendorTransaction objects with the token values of the each Detail record.
	 * After a successful read of a Detail record it adds it to the given StageVendorTransaction list.
	 * @param List<String>
	 * @return boolean value true or false.
	 * @throws ServiceLocatorException 
	 * @throws EPWFDAOException 
	 */

	public static boolean areValidDetailRecords(List<String> fileRecords, FileProcessStatusReport reportFile, List<StageVendorTransaction> stageVendorTransList) throws ServiceLocatorException, EPWFDAOException {
		
		// Reads list entries 1 to size-2 only; the caller must already have checked the header and
		// trailer. It returns false at the first failing detail record. Records built before that
		// one stay in stageVendorTransList, so clearing the list is up to the caller.
		log.info("(+) areValidDetailRecords()");
		
		StageVendorTransaction stageVendorTransactionRec = null;
		String detailRec = "";
		String recordType="",transType="",ban="",amount="",orgAmount="",payMethod="",paymentProcCd="",ctlPayID="",vendorTransId="",creditCardNum="",refNum="",vendorOrginalPayId="",transStatus="",pmtResCd="",paymentProcessorRespDesc="";
		Date depositDate = null;
		String startIndex = null, endIndex = null, isMandatory = null;
		
		/* Validate all the records in the List starting from the second record because the first and last records are already validated by now.
		 * Validate each token in the Detail record of the file based on the property values mapped for it.
		 * It populates StageVendorTransaction objects with the token values of the each Detail record.
		 * Inside the for loop it adds those StageVendorTransaction objects to the list after a successful validation of a Detail record
		 */
		
		for (int i=1; i<(fileRecords.size()-1);i++){
			
			stageVendorTransactionRec= new StageVendorTransaction();
			detailRec 			= fileRecords.get(i);
			// Line numbers in messages are 1-based and count the header, so list index 1 is
			// reported as line 2.
			int detailLineNum 	= i+1;
			
			/* Validate the Record Type */
			recordType	= validateRegExOrGetToken("DetailRecordType", detailRec, detailLineNum, reportFile);
			// The same rule holds for every field below. A null with no recorded reason means an
			// empty optional field, and the record goes on.
			if(recordType==null && reportFile.getFailureReasons()!=null && reportFile.getFailureReasons().length!=0){
				return false;
			}
			
			/* Validate the Transaction Type */
			transType = validateRegExOrGetToken("TransType", detailRec, detailLineNum, reportFile);
			if(transType==null && reportFile.getFailureReasons()!=null && reportFile.getFailureReasons().length!=0){
				return false;
			}
			stageVendorTransactionRec.setTransactionTypCd(transType);
			
			/* Validate the BAN */
			ban			= validateRegExOrGetToken("Ban", detailRec, detailLineNum, reportFile);
			if(ban==null && reportFile.getFailureReasons()!=null && reportFile.getFailureReasons().length!=0){
				return false;
			}
			stageVendorTransactionRec.setBillingApplicationAccntId(ban);
			
			/* Validate the Amount */
			amount		= validateRegExOrGetToken("DepositAmt", detailRec, detailLineNum, reportFile);
			if(amount==null && reportFile.getFailureReasons()!=null && reportFile.getFailureReasons().length!=0){
				return false;
			}
			if( amount!=null){
					// The DepositAmt pattern must only admit text that Double.parseDouble accepts.
					// Otherwise a NumberFormatException leaves this method instead of a false
					// result. The same holds for OrginalPaymentAmt.
					stageVendorTransactionRec.setPaymentAmt(Double.parseDouble(amount));
			}
				
			
			/* Validate the OrginalAmount */
			orgAmount	= validateRegExOrGetToken("OrginalPaymentAmt", detailRec, detailLineNum, reportFile);
			if(orgAmount==null && reportFile.getFailureReasons()!=null && reportFile.getFailureReasons().length!=0){
				return false;
			}
			if(orgAmount!=null){
					stageVendorTransactionRec.setOriginalPaymentAmt(Double.parseDouble(orgAmount));
			}
				
			
			/* Validate the Deposite Date */
			try{
				String date=validateRegExOrGetToken("DepositDt", detailRec, detailLineNum, reportFile);
				/* do not carry the previous record's deposit date over */
				depositDate = null;
				if(date!=null){
					// The date token is read as MMDDYYYY. If parsing fails, the catch below
					// returns false without adding a failure reason to the report.
					depositDate = DateUtil.convertMMDDYYYYToCalendar(date).getTime();
				}				
				if(date==null && reportFile.getFailureReasons()!=null && reportFile.getFailureReasons().length!=0){
					return false;
				}
				stageVendorTransactionRec.setDepositDate(depositDate);
			
			}catch(ParseException e){
				log.error("Exception Occured while parsing the Deposit Date:");
				e.printStackTrace();
				return false;
			}
			
			/* Validate the Vendor Payment method */
			payMethod	= validateRegExOrGetToken("VendorPmtMthd", detailRec, detailLineNum, reportFile);
			if(payMethod==null && reportFile.getFailureReasons()!=null && reportFile.getFailureReasons().length!=0){
				return false;
			}
			stageVendorTransactionRec.setVendorPmtMtd(payMethod);
			
			/*
			 * Validate the Payment Processor Response Code
			 */
			paymentProcCd = MiscUtils.getApplicationProperty("EPWF.CBRValidations", "PaymentProcessCd");
			// PaymentProcessCd uses its own layout, start;end;mandatory, with no pattern, so its
			// indexes sit one place earlier than in validateRegExOrGetToken. A present value is
			// accepted only if it is a key of the payment processor cache, whether the field is
			// mandatory or not.
			String[] paymentProcessCd = paymentProcCd.split(";");
			startIndex = paymentProcessCd[0];
			endIndex   = paymentProcessCd[1];
			isMandatory = paymentProcessCd[2];
			// A detail line shorter than the end index throws StringIndexOutOfBoundsException.
			paymentProcCd = detailRec.substring(Integer.parseInt(startIndex), Integer.parseInt(endIndex)).trim();
			
			if(isMandatory.equalsIgnoreCase("Y")) {
				if(MiscUtils.isStringNullOrEmpty(paymentProcCd)) {
					log.info("Mandatory field PaymentProcessCd is null in the file at line number "+detailLineNum);
					reportFile.setfailureReasons("Mandatory field PaymentProcessCd is null in the file at line number "+detailLineNum);
					return false;
				} else {
					if(!PaymentProcessorDefCache.getInstance().getPaymentProcessorDefCache().containsKey(paymentProcCd)){
						log.info("Invalid PaymentProcessCd: "+paymentProcCd);
						reportFile.setfailureReasons("Invalid PaymentProcessCd "+paymentProcCd+" in file at line number "+detailLineNum);
						return false;
					}
					stageVendorTransactionRec.setPaymentProcessorCd(paymentProcCd);
					log.info("Record Token is: "+paymentProcCd);
				}
			} else {
				if(!MiscUtils.isStringNullOrEmpty(paymentProcCd)){
					if(!PaymentProcessorDefCache.getInstance().getPaymentProcessorDefCache().containsKey(paymentProcCd)){
						log.info("Invalid PaymentProcessCd: "+paymentProcCd);
						reportFile.setfailureReasons("Invalid PaymentProcessCd "+paymentProcCd+" in file at line number "+detailLineNum);
						return false;
					}
					stageVendorTransactionRec.setPaymentProcessorCd(paymentProcCd);
					log.info("Record Token is: "+paymentProcCd);
				}
			}
			
			/* Validate the Control Payment ID */
			ctlPayID		= validateRegExOrGetToken("SrcPmtId", detailRec, detailLineNum, reportFile);
			if(ctlPayID==null && reportFile.getFailureReasons()!=null && reportFile.getFailureReasons().length!=0){
				return false;
			}
			if(ctlPayID!=null){
				// SrcPmtId, VendorTransId and VendorOrginalPmtId must have patterns that only
				// admit text new Long can parse. Each is set only when present.
				stageVendorTransactionRec.setOriginalPaymentId(new Long(ctlPayID));
			}
			
			/* Validate the Vendor Transaction ID */
			vendorTransId	= validateRegExOrGetToken("VendorTransId", detailRec, detailLineNum, reportFile);
			if(vendorTransId==null && reportFile.getFailureReasons()!=null && reportFile.getFailureReasons().length!=0){
				return false;
			}else {
				if(vendorTransId!=null) {
					stageVendorTransactionRec.setVendorTranId(new Long(vendorTransId));
				}
			}
			
			
			/* Validate the Credit Card Number */
			creditCardNum	= validateRegExOrGetToken("MaskCardNum", detailRec, detailLineNum, reportFile);
			if(creditCardNum==null && reportFile.getFailureReasons()!=null && reportFile.getFailureReasons().length!=0){
				return false;
			}
			stageVendorTransactionRec.setMaskedPmtAccntNumbr(creditCardNum);
			
			
			/* Validate the Payment Processor Reference Number */
			refNum			= validateRegExOrGetToken("PmtProcRefNum", detailRec, detailLineNum, reportFile);
			if(refNum==null && reportFile.getFailureReasons()!=null && reportFile.getFailureReasons().length!=0){
				return false;
			}
			stageVendorTransactionRec.setPaymentProcessorReferenceNo(refNum);
			
			
			/* Validate the Vendor Orginal Payment ID */
			vendorOrginalPayId	= validateRegExOrGetToken("VendorOrginalPmtId", detailRec, detailLineNum, reportFile);
			if(vendorOrginalPayId==null && reportFile.getFailureReasons()!=null && reportFile.getFailureReasons().length!=0){
				return false;
			}else {
				if(vendorOrginalPayId!=null) {
					stageVendorTransactionRec.setVendorOriginalPaymentId(new Long(vendorOrginalPayId));
				}
			}
			
			
			/* Validate the Transaction Status */
			transStatus		= validateRegExOrGetToken("TransactionStatus", detailRec, detailLineNum, reportFile);
			if(transStatus==null && reportFile.getFailureReasons()!=null && reportFile.getFailureReasons().length!=0){
				return false;
			}
			stageVendorTransactionRec.setTransStatusCd(transStatus);
			
			
			/* Validate the Payment Processor Response Code */
			pmtResCd		= validateRegExOrGetToken("PmtProcResCd", detailRec, detailLineNum, reportFile);
			if(pmtResCd==null && reportFile.getFailureReasons()!=null && reportFile.getFailureReasons().length!=0){
				return false;
			}
			stageVendorTransactionRec.setPaymentProcessorResponseCd(pmtResCd);
			
			
			/* Validate the Payment Processor Response Discription */
			paymentProcessorRespDesc= validateRegExOrGetToken("PmtProcResDsc", detailRec, detailLineNum, reportFile);
			if(paymentProcessorRespDesc==null && reportFile.getFailureReasons()!=null && reportFile.getFailureReasons().length!=0){
				return false;
			}
			stageVendorTransactionRec.setPaymentProcessorRespDesc(paymentProcessorRespDesc);
			
			
			// Every staged record starts as Pending.
			stageVendorTransactionRec.setRecordStatusCd(EPWFReferenceDataConstants.RECORD_STATUS_CD.Pending.name());
			
			/* Auditing fields of the stage_vendor_transaction table represented as an object */
			AuditingFields auditFields = new AuditingFields();
			stageVendorTransactionRec.setAuditFields(auditFields);
			
			// A record is added only after all its fields have passed, so the list never holds a
			// partly checked record.
			stageVendorTransList.add(stageVendorTransactionRec);
		}	
		log.info("(-) areValidDetailRecords()");
		return true;
	}


	/**
	 * Builds the batch row from the first and last lines with a null reportFile. Any token that
	 * fails its check here would throw NullPointerException. Call it only after the header and
	 * trailer have passed validation. The batch starts as LoadInProgress.
	 */
	public static BatchTransaction buildBatchTransactionRecord(List<String> fileRecords, String fileName) {
		
		log.info("(+) buildBatchTransactionRecord()");
		
		/* create a BatchTransaction object for this file which will have Source Vendor Details of this file with status load in progress */
		int totalNumOfRecs=fileRecords.size();
		
		BatchTransaction batchTransactionrecord = new BatchTransaction();
		batchTransactionrecord.setBatchTransactionTyp(EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP.VendorTrans.name());
		batchTransactionrecord.setBatchDeliveryDttm(new Timestamp(Calendar.getInstance().getTimeInMillis()));
		batchTransactionrecord.setBatchFileNm(fileName);
		// The trailer is the last list entry and is reported as line size, matching the lineNum
		// used in isValidTrailerRecord.
		batchTransactionrecord.setBatchRecordCnt(new Long(validateRegExOrGetToken("TotalRecords", fileRecords.get(totalNumOfRecs-1), totalNumOfRecs, null)));
		Double aggAmt = Double.parseDouble(validateRegExOrGetToken("PaymentAmt", fileRecords.get(totalNumOfRecs-1), totalNumOfRecs, null));
		batchTransactionrecord.setAggregatedTransactionAmt(aggAmt);
		// Delivery and receipt times come from two separate clock reads, so they can differ
		// slightly.
		batchTransactionrecord.setReceiptDeliveryDttm(new Timestamp(Calendar.getInstance().getTimeInMillis()));
		Long seqNum = new Long(validateRegExOrGetToken("SequenceNum", fileRecords.get(0), 1, null));
		batchTransactionrecord.setBatchTransactionSeqNo(seqNum);
		// The header's Vendor token fills both the source application code and the vendor code.
		String Vendor = validateRegExOrGetToken("Vendor", fileRecords.get(0), 1, null);
		batchTransactionrecord.setSourceApplicationCd(Vendor);
		batchTransactionrecord.setDestinationApplicationCd(EPWFReferenceDataConstants.APPLICATION_CD.EPWF.name());
		batchTransactionrecord.setBatchStatusCd(EPWFReferenceDataConstants.BATCH_STATUS_CD.LoadInProgress.name());
		batchTransactionrecord.setVendorCd(Vendor);
		
		/* Auditing fields of the Batch_Transaction table represented as an object */
		AuditingFields auditFields2 = new AuditingFields();
		batchTransactionrecord.setAuditFields(auditFields2);
		
		log.info("(-) buildBatchTransactionRecord()");
		return batchTransactionrecord;
	}

	/**
	 * Any exception on one record stops the loop and returns false with two failure reasons.
	 * Records inserted before it are not undone here. A failed DAO lookup is not caught and leaves
	 * as ServiceLocatorException.
	 */
	public static boolean persistStageVendorTransactionRecs(Long batchTransactionID, FileProcessStatusReport reportFile,
			List<StageVendorTransaction> stageVendorTransList) throws ServiceLocatorException {


		log.info("(+) persistStageVendorTransactionRecs()");
		
		/* insert the Detail records into Stage_Vendor_Transaction table */
		
		StageVendorTransactionDAO stageVendorTransactionDao ;
			
			/* Get the EJB object for StageVendorTransactionDAO */
			stageVendorTransactionDao = (StageVendorTransactionDAO) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.StageVendorTransactionDAO");
			
			for(StageVendorTransaction stageVentdorTransRec : stageVendorTransList){
				try{
					// Set before createEntity so each inserted row carries the batch id.
					stageVentdorTransRec.setBatchTransactionId(batchTransactionID);
					stageVendorTransactionDao.createEntity(stageVentdorTransRec);
				}catch (Exception e) {
					log.info("Exception occured while persisting in to StageVendorTransaction table  : "+stageVentdorTransRec.toString());
					log.info(e.getMessage());
					reportFile.setfailureReasons("Exception Occurred while inserting Detail Record : "+stageVentdorTransRec.toString());
					reportFile.setfailureReasons("Unable to load record in to StageVendorTransaction table : "+stageVentdorTransRec.toString());
					return false;
				}
			}
		
		log.info("(-) persistStageVendorTransactionRecs()");
		return true;
	}
	
/**
 * The property value layout is pattern;start;end;mandatory, with start inclusive and end exclusive
 * as in String.substring. Example: start 2 and end 6 take the characters at indexes 2 to 5, which
 * are then trimmed. It returns the token when the token is non-empty and fully matches the
 * pattern. An empty optional field returns null with no reason. A missing mandatory field or a
 * non-matching value returns null and adds a reason. reportFile may be null only when no check can
 * fail.
 */
public static String validateRegExOrGetToken(String propValue, String record, int lineNum, FileProcessStatusReport reportFile)  {
		
		log.info("(+) validateRegExOrGetToken()");
		
		/*get the property value of the field from the properties file. Each property value has regex expression,Start index of the token value, end index of the token value, is this field mandatory or not identifiers placed in formatted string separated by ; delimitor */
		String propval = MiscUtils.getApplicationProperty("EPWF.CBRValidations", propValue);
		
		/* split the property value based on the ; delimitor */
		String[] propValues  = propval.split(";");
		
		/* get the regular expression of the value of the field for the file */
		String regEx = propValues[0];
		
		/* get the start index of the value of the field for the file */
		String startIndex = propValues[1];
		
		/* get the end index of the value of the field for the file */
		String endIndex = propValues[2];
		
		/* get is this field mandatory or not */
		String isMandatory = propValues[3];
		
		/* get the token value of the field in the record of the file */
		String token = record.substring(Integer.parseInt(startIndex), Integer.parseInt(endIndex)).trim();
		
		// Only Y, in any case, makes a field mandatory; any other flag means optional. Trimming
		// drops padding, so a field of only spaces counts as empty.
		if(isMandatory.equalsIgnoreCase("Y")) {
			if(MiscUtils.isStringNullOrEmpty(token)) {
				log.info("Mandatory field - "+propValue+" is null in the file at line number "+lineNum);
				reportFile.setfailureReasons("Mandatory field - "+propValue+" is null in the file at line number "+lineNum);
				return null;
			} else {
				// matches requires the whole token to fit the pattern, not just a part of it.
				if(!(token.matches(regEx))) {
					log.info("Invalid "+propValue+": "+token);
					reportFile.setfailureReasons("Invalid "+propValue+" "+token+" in file at line number "+lineNum);
					return null;
				}
				log.info("(-) validateRegExOrGetToken(), Record Token is:"+token);
				return token;
			}
		} else {
			if(MiscUtils.isStringNullOrEmpty(token)) {
				return null;
			} else {
				if(!(token.matches(regEx))){
					log.info("Invalid "+propValue+": "+token);
					reportFile.setfailureReasons("Invalid "+propValue+" "+token+" in file at line number "+lineNum);
					return null;
				}
				log.info("(-) validateRegExOrGetToken(), Record Token is:"+token);
				return token;
			}
		}
	}

/**
 * Uses the same layout as validateRegExOrGetToken, but the mandatory flag is ignored and nothing
 * is reported. It returns null for a blank or non-matching type, and callers write their own
 * reason.
 */
public static String validateRecordType(String propValue, String record)  {
	
	log.info("(+) validateRecordType()");
	
	/*get the property value of the field from the properties file. Each property value has regex expression,Start index of the token value, end index of the token value, is this field mandatory or not identifiers placed in formatted string separated by ; delimitor */
	String propval = MiscUtils.getApplicationProperty("EPWF.CBRValidations", propValue);
	
	/* split the property value based on the ; delimitor */
	String[] propValues  = propval.split(";");
	
	/* get the regular expression of the value of the field for the file */
	String regEx = propValues[0];
	
	/* get the start index of the value of the field for the file */
	String startIndex = propValues[1];
	
	/* get the end index of the value of the field for the file */
	String endIndex = propValues[2];
	
	/* get the token value of the field in the record of the file */
	String token = record.substring(Integer.parseInt(startIndex), Integer.parseInt(endIndex)).trim();
	
	if(MiscUtils.isStringNullOrEmpty(token)) {
		return null;
	} else {
		if(!(token.matches(regEx))) {
			return null;
		}
		log.info("(-) validateRecordType(), Record Token is:"+token);
		return token;
	}
} 


}
