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
import com.minozo.epwf.services.dao.PaymentDao;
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

public class RPSNSFFileProcessor {

	private static Log log = LogFactory
			.getLog(RPSNSFFileProcessor.class);


	/**
	 * This method checks whether the file received should have at-least three lines in it.
	 *	
	 */
	public static boolean validateFileStructure (List<String> fileRecords, FileProcessStatusReport reportFile) {
		log.info("(+) validateFileStructure()");
		boolean isFileStructureValid=false;
		//Condition to check if the number of records in the file is not equal to 0.
		if(fileRecords != null && !fileRecords.isEmpty()) {
			//Condition to check if the number of records in the file is not less than 3.
			//The file needs to have at the least 3 recs(1 header rec,1 vendor trans rec,1 trailer rec)
			if(fileRecords.size() >= 3) {
				isFileStructureValid =true;
			}
			else {
				log.info("file does not have necessary records");
				reportFile.setfailureReasons("File does not have necessary records, it must contain atleast a Header record,Trailer record and a Detail record");
			}
		}
		else {
			log.info("empty RPS file recieved");
			reportFile.setfailureReasons("empty RPS file recieved, File must contain atleast a Header record,Trailer record and a Detail record");
		}
		log.info("(-) validateFileStructure()");
		return isFileStructureValid;
	}

	/**
	 * This method is validates the header record present in the file received.
	 *
	 */
	public static boolean isValidHeaderRecord(String headerRec, FileProcessStatusReport reportFile) {
		log.info("(+) isValidHeaderRecord()");
		//Validate the record type for the header record
		if( validateRecordType("HeaderRecordType",headerRec) == null) {
			reportFile.setfailureReasons("Header record is Missing which is a Mandatory");
			return false;
		}
		//Check for the header record length
		if(headerRec.length() != 28) {
			log.info("Invalid header record length " + headerRec.length() +".Header record should be of length 28.");
			reportFile.setfailureReasons("Invalid header record length " + headerRec.length() +".Header record should be of length 28.");
			return false;
		}	
		//	validate the - header sequence number
		if(validateRegExOrGetToken("SequenceNum",headerRec,1,reportFile)==null && reportFile.getFailureReasons()!=null && reportFile.getFailureReasons().length!=0){
			return false;
		}
		//validate the- header Vendor name
		if(validateRegExOrGetToken("Vendor",headerRec,1,reportFile)==null && reportFile.getFailureReasons()!=null && reportFile.getFailureReasons().length!=0){
			return false;
		}
		//validate the file sent date
		if(validateRegExOrGetToken("Date",headerRec,1,reportFile)==null && reportFile.getFailureReasons()!=null && reportFile.getFailureReasons().length!=0){
			return false;
		}
		log.info("(-) isValidHeaderRecord()");
		return true;
	}	
	/**
	 * This method validates the trailer record present in the file received. 
	 *
	 */
	public static boolean isValidTrailerRecord(String trailerRec, FileProcessStatusReport reportFile, int lineNum) throws ServiceLocatorException, EPWFDAOException {
		log.info("(+) isValidTrailerRecord()");
		//Validate the record type for the trailer record
		if( validateRecordType("TrailerRecordType",trailerRec) == null) {
			reportFile.setfailureReasons("Trailer record is Missing which is a Mandatory");
			return false;
		}
		//Check for the trailer record length
		if(trailerRec.length() != 26) {
			log.info("Invalid trailer record length " + trailerRec.length() +". Trailer record should be of length 26.");
			reportFile.setfailureReasons("Invalid trailer record length " + trailerRec.length() +". Trailer record should be of length 26.");
			return false;
		}
	
		//validate the number of record- which is present in trailer record
		if(validateRegExOrGetToken("TotalRecords",trailerRec,lineNum,reportFile)==null && reportFile.getFailureReasons()!=null && reportFile.getFailureReasons().length!=0){
			return false;
		}
		//validate the number of actual detailed record present in the file
		if(Integer.valueOf(validateRegExOrGetToken("TotalRecords",trailerRec,lineNum,reportFile)) !=(lineNum-2)){
			reportFile.setfailureReasons("Total number of records in Trailer record is not matching with the actual number of detailed records.");
			return false;
		}
		//validate the aggregated amount of all payment amounts in the detailed records in the file.
		if(validateRegExOrGetToken("PaymentAmt",trailerRec,lineNum,reportFile)==null && reportFile.getFailureReasons()!=null && reportFile.getFailureReasons().length!=0){
			return false;
		}
		log.info("(-) isValidTrailerRecord()");
		return true;
	}



	/**
	 * This method validates the each detail record present in the file received.
	 *
	 */
	public static boolean areValidDetailRecords(List<String> fileRecords, FileProcessStatusReport reportFile, List<StageVendorTransaction> stageVendorTransList ) throws ServiceLocatorException, EPWFDAOException {
		log.info("(+) areValidDetailRecords()");
		BigDecimal sumOfDepositAmounts = new BigDecimal(0);
		StageVendorTransaction stageVendorTransactionRec = null;
		String detailRec = "";
		String transType = "";
		String ban = "";
		String amount = "";
		String orgAmount = "";
		String payMethod = "";
		String paymentProcCd = "";
		String vendorTransId = "";
		String ctlPayID = "";
		String creditCardNum = "";
		String refNum = "";
		String vendorOrginalPayId = "";
		String transStatus = "";
		String pmtResCd = "";
		String paymentProcessorRespDesc = "";
		String bankRoutingNumber = "";
		String checkNo = "";
		Long paymentId = null;
		Date depositDate=null;
		String startIndex=null;
		String endIndex=null;
		String isMandatory=null;
		int totalNumOfRecs;
		String recordType;
		//get the detail record length
		int detailRecLength= Integer.parseInt(MiscUtils.getApplicationProperty("EPWF.RPSFileValidations", "DetailRecordLength"));
		// Index 0 is the header and the last index is the trailer, so only lines in between are
		// detail records. The one-based detailLineNum is what appears in the failure reasons.
		for(int i=1; i< fileRecords.size()-1; i++){
			stageVendorTransactionRec = new StageVendorTransaction();
			detailRec=fileRecords.get(i);
			int detailLineNum = i+1;
			//validate the- the record type for the detail record.
			recordType=validateRegExOrGetToken("DetailRecordType", detailRec, detailLineNum,reportFile);
			// This null-plus-reasons test repeats after every field: a null token stops processing
			// only when a reason has been recorded, and a blank optional field just leaves its
			// setter unset or set to null.
			if(recordType == null && reportFile.getFailureReasons()!=null && reportFile.getFailureReasons().length!=0){
				return false;
			}
			//check the length of the detailed record
			if( detailRec.length()!= detailRecLength){
				log.info("Invalid detail record length " + detailRec.length() + " at lineNum "+detailLineNum+". Detail record should be of length "+detailRecLength+".");
				reportFile.setfailureReasons("Invalid detail record length " + detailRec.length() + " at lineNum "+detailLineNum+". Detail record should be of length "+detailRecLength+".");
				return false;
			}
			//validate the- the transaction type for the detail record.
			transType=validateRegExOrGetToken("TransType", detailRec, detailLineNum,reportFile);
			if(transType == null && reportFile.getFailureReasons()!=null && reportFile.getFailureReasons().length!=0){
				return false;
			}
			stageVendorTransactionRec.setTransactionTypCd(transType);
			ban = MiscUtils.getApplicationProperty("EPWF.RPSFileValidations", "Ban");
			// The Ban property keeps the "regex;start;end;mandatory" layout, but the regex in slot
			// 0 is skipped and only the offsets and the mandatory flag are used.
			String [] billingAcntNumber=ban.split(";");
			startIndex=billingAcntNumber[1];
			endIndex=billingAcntNumber[2];
			isMandatory=billingAcntNumber[3];
			
			//fetch the billing account number
			ban=detailRec.substring( Integer.parseInt(startIndex),Integer.parseInt(endIndex)).trim();
			//validate the- the billing account number for detail record based on mandatory or optionality
			if(isMandatory.equalsIgnoreCase("Y")){
				if(MiscUtils.isStringNullOrEmpty(ban)){
					log.info("Billing Account Id is not present for line number "+ detailLineNum);
					reportFile.setfailureReasons("Billing Account Id is not present for line number "+ detailLineNum);
					return false;
				}
				stageVendorTransactionRec.setBillingApplicationAccntId(ban);
			}
			else if(!MiscUtils.isStringNullOrEmpty(ban)){
				stageVendorTransactionRec.setBillingApplicationAccntId(ban);
			}
			//validate the- the amount for the detail record and add that to the total amount for each recs.
			amount = validateRegExOrGetToken("DepositAmt", detailRec, detailLineNum,reportFile);
			if( amount == null && reportFile.getFailureReasons()!= null && reportFile.getFailureReasons().length!=0){
				return false;
			}
			if(amount != null) {
				// The running sum is rounded to 2 places HALF_UP after each addition and compared
				// with the trailer amount rounded the same way. Deposits 1.005 and 2.004 give
				// 1.01, then 3.01, which matches a trailer of 3.009. The sum is built from the
				// text, not from the double stored on the record.
				sumOfDepositAmounts = sumOfDepositAmounts.add(new BigDecimal(amount)).setScale(2, RoundingMode.HALF_UP);
				stageVendorTransactionRec.setPaymentAmt(Double.parseDouble(amount));
			}
			orgAmount = validateRegExOrGetToken("OrginalPaymentAmt", detailRec, detailLineNum,reportFile);
			if(orgAmount == null && reportFile.getFailureReasons()!=null && reportFile.getFailureReasons().length!=0){
				return false;
			}
			if(orgAmount != null) {
				stageVendorTransactionRec.setOriginalPaymentAmt(Double.parseDouble(orgAmount));
			}
			//validate the- the deposite date for each detailed record.
			try {
				String date = validateRegExOrGetToken("DepositDt", detailRec, detailLineNum,reportFile);
				depositDate = null;
				if(date != null) {
					// Deposit dates are parsed as MMDDYYYY. A parse failure rejects the file
					// without adding a reason to the report.
					depositDate = DateUtil.convertMMDDYYYYToCalendar(date).getTime();
				}
				if(date == null && reportFile.getFailureReasons()!=null && reportFile.getFailureReasons().length!=0){
					return false;
				}
				stageVendorTransactionRec.setDepositDate(depositDate);
			} catch (ParseException e) {
				log.error("Exception Occured while parsing the Deposit Date:");
				e.printStackTrace();
				return false;
			}
			//validate the- the payment method for the detail record.
			payMethod = validateRegExOrGetToken("VendorPmtMthd", detailRec, detailLineNum,reportFile);
			if( payMethod == null && reportFile.getFailureReasons()!= null && reportFile.getFailureReasons().length!=0){
				return false;
			}
			stageVendorTransactionRec.setVendorPmtMtd(payMethod);
			//validate the payment processing code for detail record based on optionality.
			paymentProcCd = MiscUtils.getApplicationProperty("EPWF.RPSFileValidations", "PaymentProcessCd");
			// Unlike the other field properties, PaymentProcessCd has no regex slot: it reads
			// "start;end;mandatory", and validity is checked against the payment processor cache
			// instead of a pattern.
			String[] paymentProcessCd=paymentProcCd.split(";");
			startIndex=paymentProcessCd[0];
			endIndex=paymentProcessCd[1];
			isMandatory=paymentProcessCd[2];
			paymentProcCd=detailRec.substring( Integer.parseInt(startIndex),Integer.parseInt(endIndex)).trim();
			if(isMandatory.equalsIgnoreCase("Y")){
				if(MiscUtils.isStringNullOrEmpty(paymentProcCd)){
					log.info("Mandatory field PaymentProcessCd is null in the file at line number " + detailLineNum);
					reportFile.setfailureReasons("Mandatory field PaymentProcessCd is null in the file at line number " + detailLineNum);
					return false;
				}
				if(!PaymentProcessorDefCache.getInstance().getPaymentProcessorDefCache().containsKey(paymentProcCd)) {
					log.info("Invalid PaymentProcessCd: " + paymentProcCd);
					reportFile.setfailureReasons("Invalid PaymentProcessCd " + paymentProcCd + " in file at line number " + detailLineNum);
					return false;
				}
				stageVendorTransactionRec.setPaymentProcessorCd(paymentProcCd);
				log.info("Record Token is: "+ paymentProcCd);
			}
			else if(!MiscUtils.isStringNullOrEmpty(paymentProcCd)){
				if(!PaymentProcessorDefCache.getInstance().getPaymentProcessorDefCache().containsKey(paymentProcCd)) {
					log.info("Invalid PaymentProcessCd: " + paymentProcCd);
					reportFile.setfailureReasons("Invalid PaymentProcessCd " + paymentProcCd + " in file at line number " + detailLineNum);
					return false;
				}
				stageVendorTransactionRec.setPaymentProcessorCd(paymentProcCd);
				log.info("Record Token is: "+ paymentProcCd);
			}
			//validate the- the vendor original payment id for the detail record.
			vendorOrginalPayId = validateRegExOrGetToken("VendorOrginalPmtId", detailRec, detailLineNum,reportFile);
			if( vendorOrginalPayId == null && reportFile.getFailureReasons()!= null && reportFile.getFailureReasons().length!=0){
				return false;
			}
			if(vendorOrginalPayId != null) {
				// The regex configured for VendorOrginalPmtId must allow only digits, since the
				// token is parsed straight into a Long.
				stageVendorTransactionRec.setVendorOriginalPaymentId(new Long(vendorOrginalPayId));
			}
			//validate the- the payment id for the vendor likely missed and get this payment id from DB
			//against vendor original payment id.
			ctlPayID = validateRegExOrGetToken("SrcPmtId", detailRec, detailLineNum,reportFile);
			if (ctlPayID == null) {
				if( reportFile.getFailureReasons()!= null && reportFile.getFailureReasons().length!=0){
					return false;
				}else{
					// Get payment id based on vendorPaymentId from the Db
					paymentId = getPaymentId(vendorOrginalPayId);
					if(paymentId == null) {
						log.info("Payment Id is not present in db for vendor payment id :" + vendorOrginalPayId);
						reportFile.setfailureReasons("Payment Id is not present in db for vendor payment id :" + vendorOrginalPayId + " for line number " + detailLineNum);
						return false;
					}
					stageVendorTransactionRec.setOriginalPaymentId(paymentId);
				}
			}else if(ctlPayID != null){
				stageVendorTransactionRec.setOriginalPaymentId(new Long(ctlPayID));
			}
			//validate the- the vendor transaction id for the detail record.
			vendorTransId = validateRegExOrGetToken("VendorTransId", detailRec, detailLineNum,reportFile);
			if( vendorTransId == null && reportFile.getFailureReasons()!= null && reportFile.getFailureReasons().length!=0){
				return false;
			}
			if(vendorTransId != null) {
				stageVendorTransactionRec.setVendorTranId(new Long(vendorTransId));
			}
			//validate the- the masked credit card number for the detail record.
			creditCardNum = validateRegExOrGetToken("MaskCardNum", detailRec, detailLineNum,reportFile);
			if(creditCardNum == null && reportFile.getFailureReasons()!=null && reportFile.getFailureReasons().length!=0){
				return false;
			}
			stageVendorTransactionRec.setMaskedPmtAccntNumbr(creditCardNum);
			//validate the- the reference number for the detail record.
			refNum = validateRegExOrGetToken("PmtProcRefNum", detailRec, detailLineNum,reportFile);
			if(refNum == null && reportFile.getFailureReasons()!=null && reportFile.getFailureReasons().length!=0){
				return false;
			}
			stageVendorTransactionRec.setPaymentProcessorReferenceNo(refNum);
			//validate the- the transaction status for the detail record.
			transStatus = validateRegExOrGetToken("TransactionStatus", detailRec, detailLineNum,reportFile);
			if(transStatus == null && reportFile.getFailureReasons()!=null && reportFile.getFailureReasons().length!=0){
				return false;
			}
			stageVendorTransactionRec.setTransStatusCd(transStatus);
			//validate the- the processor response code for the detail record.
			pmtResCd = validateRegExOrGetToken("PmtProcResCd", detailRec, detailLineNum,reportFile);
			if( pmtResCd == null && reportFile.getFailureReasons()!= null && reportFile.getFailureReasons().length!=0){
				return false;
			}
			stageVendorTransactionRec.setPaymentProcessorResponseCd(pmtResCd);
			//validate the- the payment processor response description for the detail record.
			paymentProcessorRespDesc = validateRegExOrGetToken("PmtProcResDsc", detailRec, detailLineNum,reportFile);
			if( paymentProcessorRespDesc == null && reportFile.getFailureReasons()!= null && reportFile.getFailureReasons().length!=0){
				return false;
			}
			stageVendorTransactionRec.setPaymentProcessorRespDesc(paymentProcessorRespDesc);
			//validate the- the bank routing number for the detail record.
			bankRoutingNumber = validateRegExOrGetToken("BankRoutingNumber", detailRec, detailLineNum,reportFile);
			if( bankRoutingNumber == null && reportFile.getFailureReasons()!= null && reportFile.getFailureReasons().length!=0){
				return false;
			}
			stageVendorTransactionRec.setBankRoutingCd(bankRoutingNumber);
			//validate the- the check number for the detail record.
			checkNo = validateRegExOrGetToken("CheckNumber",detailRec, detailLineNum,reportFile);
			if( checkNo == null && reportFile.getFailureReasons()!= null && reportFile.getFailureReasons().length!=0){
				return false;
			}
			if(checkNo!=null){
				// The check number is parsed as a Long, so its regex must allow only digits.
				stageVendorTransactionRec.setCheckNo(Long.valueOf(checkNo));
			}
			// Every staged record starts as Pending with fresh auditing fields.
			stageVendorTransactionRec.setRecordStatusCd(EPWFReferenceDataConstants.RECORD_STATUS_CD.Pending.name());
			AuditingFields auditFields = new AuditingFields();
			stageVendorTransactionRec.setAuditFields(auditFields);
			//add the Stage_Vendor_Transaction rec to the stageVendorTransList
			stageVendorTransList.add(stageVendorTransactionRec);
		}
		//get the total number of recs present in the file
		totalNumOfRecs=fileRecords.size();
		String trailerRec = fileRecords.get(totalNumOfRecs-1);
		String paymentAmt = MiscUtils.getApplicationProperty("EPWF.RPSFileValidations", "PaymentAmt");
		// PaymentAmt shares the same layout; only slots 1 and 2, the trailer offsets, are needed
		// to pull the aggregate.
		String [] paymentAmount=paymentAmt.split(";");
		startIndex=paymentAmount[1];
		endIndex=paymentAmount[2];
		//fetch the actual aggregated amount which is present in the trailer record.
		paymentAmt=trailerRec.substring( Integer.parseInt(startIndex),Integer.parseInt(endIndex)).trim();
		//check if the actual aggregated amount is equal to 
		//the sum of the deposit amounts which is present in each detailed records.
		if(sumOfDepositAmounts.compareTo(new BigDecimal(paymentAmt).setScale(2, RoundingMode.HALF_UP))!=0) {
			log.info("Invalid Aggregated amount in Trailer record: " + paymentAmt);
			reportFile.setfailureReasons("Aggregated amount in trailer record is not equal to sum of deposit amounts of details records in the file.");
			sumOfDepositAmounts= new BigDecimal(0);
			return false;
		}
		sumOfDepositAmounts= new BigDecimal(0);
		log.info("(-) areValidDetailRecords()");
		return true;
	}
	/**
	 * This method constructs a individual BatchTransactionRecord.
	 *
	 */
	public static BatchTransaction buildBatchTransactionRecord(List<String> fileRecords,  String fileName) {
		log.info("(+) buildBatchTransactionRecord()");
		int totalNumOfRecs;
		totalNumOfRecs=fileRecords.size();
		BatchTransaction batchTransactionrecord = new BatchTransaction();
		batchTransactionrecord.setBatchTransactionTyp(EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP.VendorTrans.name());
		batchTransactionrecord.setBatchDeliveryDttm(new Timestamp(Calendar.getInstance().getTimeInMillis()));
		batchTransactionrecord.setBatchFileNm(fileName);
		// The record count comes from the trailer's declared total, which isValidTrailerRecord has
		// matched against the actual number of detail lines.
		batchTransactionrecord.setBatchRecordCnt(new Long (validateRegExOrGetToken("TotalRecords",fileRecords.get(totalNumOfRecs-1),totalNumOfRecs,null)));
		Double aggAmt = Double.parseDouble(validateRegExOrGetToken("PaymentAmt",fileRecords.get(totalNumOfRecs-1),totalNumOfRecs,null));
		batchTransactionrecord.setAggregatedTransactionAmt(aggAmt);
		batchTransactionrecord.setReceiptDeliveryDttm(new Timestamp(Calendar.getInstance().getTimeInMillis()));
		Long seqNum= new Long(validateRegExOrGetToken("SequenceNum",fileRecords.get(0),1,null));
		batchTransactionrecord.setBatchTransactionSeqNo(seqNum);
		String Vendor=validateRegExOrGetToken("Vendor",fileRecords.get(0),1,null);
		// The header vendor is used both as the source application and as the vendor code.
		batchTransactionrecord.setSourceApplicationCd(Vendor);
		batchTransactionrecord.setDestinationApplicationCd(EPWFReferenceDataConstants.APPLICATION_CD.EPWF.name());
		// The batch is created as LoadInProgress, with both timestamps taken when this method
		// runs.
		batchTransactionrecord.setBatchStatusCd(EPWFReferenceDataConstants.BATCH_STATUS_CD.LoadInProgress.name());
		batchTransactionrecord.setVendorCd(Vendor);
		AuditingFields auditFields = new AuditingFields();
        batchTransactionrecord.setAuditFields(auditFields);
		log.info("(-) buildBatchTransactionRecord()");
		return batchTransactionrecord;
		
	}
	/**
	 * This method is to persist the stage vendor transaction records received by the program
	 * in to the StageVendorTransaction table in db.
	 *
	 */
	public static boolean persistStageVendorTransactionRecs (Long batchTransactionID, FileProcessStatusReport reportFile, List<StageVendorTransaction> stageVendorTransList) throws ServiceLocatorException{
		log.info("(+) persistStageVendorTransactionRecs()");
		Long nbrOfRecsPersisted = 0L;
		StageVendorTransactionDAO stageVendorTransactionDao=(StageVendorTransactionDAO)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.StageVendorTransactionDAO");
		for( StageVendorTransaction stageVentdorTransRec : stageVendorTransList) {
			try {
				stageVentdorTransRec.setBatchTransactionId(batchTransactionID);
				stageVendorTransactionDao.createEntity(stageVentdorTransRec);
				nbrOfRecsPersisted++;
			} catch(Exception e) {
				log.info("Exception occured while persisting in to StageVendorTransaction table  : "+stageVentdorTransRec.toString());
				log.info(e.getMessage());
				reportFile.setfailureReasons("Exception Occurred while inserting Detail Record : "+stageVentdorTransRec.toString());
				reportFile.setfailureReasons("Unable to load record in to StageVendorTransaction table : "+stageVentdorTransRec.toString());
				// The count reported here covers only the records inserted before this failure.
				reportFile.setNbrOfRecsPersisted(nbrOfRecsPersisted);
				return false;
			}
		}
		reportFile.setNbrOfRecsPersisted(nbrOfRecsPersisted);
		log.info("(-) persistStageVendorTransactionRecs()");
		return true;
	}
	/**
	 * This method returns the token(value for the respective property value name) after validating it against regEx.
	 *
	 */
	public static String validateRegExOrGetToken(String propValue,String record, int lineNum, FileProcessStatusReport reportFile) {
		log.info("(+) validateRegExOrGetToken()");
		String propval = MiscUtils.getApplicationProperty("EPWF.RPSFileValidations", propValue);
		String [] propValues = propval.split(";");
		String regEx=propValues[0];
		String startIndex=propValues[1];
		String endIndex=propValues[2];
		String isMandatory=propValues[3];
		String token=record.substring( Integer.parseInt(startIndex),Integer.parseInt(endIndex)).trim();
		if(isMandatory.equalsIgnoreCase("Y")){
			if(MiscUtils.isStringNullOrEmpty(token)){
				log.info("Mandatory field - " +propValue+" is null in the file at line number " + lineNum);
				reportFile.setfailureReasons("Mandatory field - "+propValue+" is null in the file at line number " + lineNum);
				return null;
			}else{
				if(!token.matches(regEx)) {
					log.info("Invalid " + propValue + ": " + token);
					reportFile.setfailureReasons("Invalid " + propValue + " " + token + " in file at line number " + lineNum);
					return null;
				}
				log.info("(-) validateRegExOrGetToken(), Record Token is:" + token);
				return token;
			}
		}
		else{
			if(!MiscUtils.isStringNullOrEmpty(token)){
				if(!token.matches(regEx)) {
					log.info("Invalid " + propValue + ": " + token);
					reportFile.setfailureReasons("Invalid " + propValue + " " + token + " in file at line number " + lineNum);
					return null;
				}
				log.info("(-) validateRegExOrGetToken(), Record Token is:" + token);
				return token;
			}
		}
		return null;
	}
	
	/**
	 * This method returns the record type for record.
	 *
	 */
	public static String validateRecordType (String propValue,String record) {
		log.info("(+) validateRecordType()");
		String propval = MiscUtils.getApplicationProperty("EPWF.RPSFileValidations", propValue);
		String [] propValues = propval.split(";");
		String regEx=propValues[0];
		String startIndex=propValues[1];
		String endIndex=propValues[2];
		String token=record.substring( Integer.parseInt(startIndex),Integer.parseInt(endIndex)).trim();
		if(!MiscUtils.isStringNullOrEmpty(token)){
			if(!token.matches(regEx)){
				return null;
			}
			log.info("(-) validateRecordType(), Record Token is:" + token);
			return token;
		}
		else{
			return null;
		}
	}
	/*
	 * This method delivers the payment id by fetching from the PAYMENT TABLE based on vendor payment_id.
	 *
	 */
	public static Long getPaymentId(String vendorPaymentId) throws ServiceLocatorException, EPWFDAOException {
		Long paymentId=null;
		PaymentDao paymentDao=(PaymentDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
		paymentId=paymentDao.getPaymentIdBasedOnVendorpaymentId(vendorPaymentId);
		if(paymentId == null) {
			return null;
		}
		return paymentId;
	}
}
