package com.minozo.epwf.batch.settlement;

import com.minozo.epwf.batch.reports.FileProcessStatusReport;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.DateUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.Settlement;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.services.dao.SettlementDao;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class includes methods for validating settlement file and persisting records in to database.
 */
public class SettlementFileProcessing {

	private static Log log = LogFactory.getLog(SettlementFileProcessing.class);

	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	
	/**
	 * This method processes DA block in the file and persists valid records in to database
	 * @param fileRecords - List of all records in the file
	 * @param fileProcessStatusReport - Report Object which contains file processing status
	 * @param batchTransactionId -Batch Transaction Id
	 * @return true - if records are successfyully persisted into database
	 * @return false - if invalid records are recieved in the file
	 */
	public static boolean validateRecAndPersist(List<String> fileRecords, FileProcessStatusReport fileProcessStatusReport, Long batchTransactionId) {
		log.info("(+) validateDARecAndPersist()");
        
		boolean canRecordBePersisted = false;		
				
		if(fileRecords != null && !fileRecords.isEmpty()) {
			
			int recIndex = 1; //leaving security classification record (SEC) and control record (CNT) out of the loop
			// Index 0 (SEC) and the last index (CNT) are excluded. recIndex advances only after a
			// record is persisted, so the first DA record that fails validation or insertion ends
			// the method with false. Records inserted before it are not removed by this method.
			while( recIndex<(fileRecords.size()-1) ) {
				
				String recordTyp = null;
				//Building and persisting a bean for every valid record
				String record = fileRecords.get(recIndex);
				//determining record type (i.e. DET, TOT)
				StringTokenizer st = new StringTokenizer(record, "\";\"");
				// A record that yields no tokens leaves recordTyp null and the flag false, so the
				// method returns false without setting a failure reason.
				if(st.hasMoreTokens()){
					recordTyp = st.nextToken(); //DET, TOT
					
					if(recordTyp.equalsIgnoreCase(EPWFReferenceDataConstants.SETTLEMNT_REC_TYPE.DET.name())){
							//process DET record in different method
							if(isValidDADetailRecord(record, fileProcessStatusReport, recIndex)){
								canRecordBePersisted  = true;
							}
							else {
								// recIndex is zero-based and counts the SEC line, so recIndex+1 is
								// the line number of the failing record. A failure at index 3
								// reports 4 records read.
								fileProcessStatusReport.setNbrOfRecsRead(new Long(recIndex+1));
							}
						}
						//TOT
					  else if(recordTyp.equalsIgnoreCase(EPWFReferenceDataConstants.SETTLEMNT_REC_TYPE.TOT.name())) {
							//process TOT record in different method
							if(isValidDATotalRecord(record, fileProcessStatusReport, recIndex)) {
								try {
									if(validateAmounts(record, batchTransactionId)){
										canRecordBePersisted = true;
									}
									else {
										log.info("validateAmounts returned false for record at index" +(recIndex+1));
										fileProcessStatusReport.setfailureReasons("Sum of amounts on DA-DETAIL records is not equal to amount given on DA-TOTAL record at line:" +(recIndex+1));
										fileProcessStatusReport.setNbrOfRecsRead(new Long(recIndex+1));
									}
								} 
								catch (Exception e) {
									// Any exception from the lookup or from parsing the
									// fixed-position amounts lands here. canRecordBePersisted
									// stays false, so the method returns false below, with a skip
									// reason but no records-read count.
									log.info("exception occured in method validateAmounts()");
									fileProcessStatusReport.setSkipReasons("Exception occured in validateAmounts method on total record at line:" +(recIndex+1));
								}
							}
							else {
								fileProcessStatusReport.setNbrOfRecsRead(new Long(recIndex+1));
							}
		        }
				else {
					//Invalid record type recieved, return false
	        		log.info( "Invalid file structure");
	        		fileProcessStatusReport.setfailureReasons("(DA block must contain only 'DET' or 'TOT' record types)Invalid record type at line :" +(recIndex+1));
	        		return false;
				}
			}
				
				if(canRecordBePersisted){
					Settlement settlementRecord = null;
					settlementRecord = buildSettlementRecord(record, batchTransactionId);
					try{
						SettlementDao settlementDao = (SettlementDao)ServiceLocator.getInstance().getEJB(SettlementDao.class.getName());
						// After a successful insert the flag is cleared, so the next record must
						// pass its own validation before it can be stored.
						settlementDao.createEntity(settlementRecord);
						//loop Again
						canRecordBePersisted  = false;
						recIndex++;
					}
					catch(Exception e) {
						log.info("exception occured while persisting in to settlemnt table  :"+settlementRecord.toString());
						fileProcessStatusReport.setSkipReasons("Unable to load record in to settlement table:"+settlementRecord.toString());
						return false;
					}
				}
				else {
					log.info("validateDARecAndPersist() returning false");
					//if canRecordBePersisted returns false then return false
					return false;
				}
			}
				
    			//All DA records are persisted, persisting control Record in to database
    					Settlement controlRecord = null;
    					// The control record goes through the same 31-field mapping.
    					// isValidControlRecord only checks that its amounts are present, so a
    					// non-numeric amount makes Double.parseDouble throw here, outside the try.
    					// With only SEC and CNT in the list, the loop is skipped and only this
    					// record is stored.
    					controlRecord = buildSettlementRecord(fileRecords.get(fileRecords.size()-1), batchTransactionId);
    					try{
    						SettlementDao settlementDao = (SettlementDao)ServiceLocator.getInstance().getEJB(SettlementDao.class.getName());
    						settlementDao.createEntity(controlRecord);
    					}
    					catch(Exception e) {
    						log.info("exception occured while persisting control record in to settlemnt table  :"+controlRecord.toString());
    						fileProcessStatusReport.setSkipReasons("Unable to load record in to settlement table:"+controlRecord.toString());
    						//failing to persist the control record is non-fatal, it is only recorded as a skip reason
    					}
    					// The result is true even when the control record insert failed, because
    					// that failure only adds a skip reason.
    					canRecordBePersisted = true;
    					// Every record except SEC counts as loaded. For a 6-line file (SEC, three
    					// DET, TOT, CNT) this gives 5 loaded and 6 read.
    					fileProcessStatusReport.setNbrOfSuccessfulRecsLoaded(new Long(fileRecords.size()-1));
    					fileProcessStatusReport.setNbrOfRecsRead(new Long(fileRecords.size()));//including controlrecord
		}
		log.info("(-) validateDARecAndPersist()"+canRecordBePersisted);
		return canRecordBePersisted;
	}
	
	/**
	 * This method validates amounts recieved on a TOTAL record by comparing them against amounts on DETAIL record of same deposit advice number
	 * returns true if gross,net and fee amounts given on Total record exists in the DB and match with DETAIL records.
	 * @param record
	 * @param batchTransactionId
	 * @return
	 */
	public static boolean validateAmounts(String record, long batchTransactionId) throws ServiceLocatorException, EPWFDAOException{
		log.info("(+) validateAmounts()");
		boolean isAmountValid =false;
		// Fixed character positions in the 597-character record. The prefix "TOT";" fills indexes
		// 0-6, so the deposit advice number starts at 7. Changing the width of any earlier field
		// moves every offset here.
		String depositAdviceNo = record.substring(7, 17).trim();
		// record is deposit advice no on TOT record
		String gross_Amt = record.substring(186, 203).trim();
		double grossAmt = Double.parseDouble(gross_Amt);//Gross Amt
		String fee_Amt = record.substring(204, 221).trim();
		double feeAmt = Double.parseDouble(fee_Amt);//Fee amount
		String net_Amt = record.substring(222, 239).trim();
		double netAmt = Double.parseDouble(net_Amt);
		SettlementDao settlementDao = (SettlementDao)ServiceLocator.getInstance().getEJB(SettlementDao.class.getName());
		// These sums come from rows already stored for this batch and deposit advice number. The
		// DET records of a deposit advice must therefore come before its TOT record and be
		// persisted first. The TOT record itself is stored only after this check passes.
		Double totalNetAmt = settlementDao.calculateNetAmtTotalonDABlock(batchTransactionId, depositAdviceNo.trim());
		Double totalFeeAmt = settlementDao.calculateFeeAmtTotalonDABlock(batchTransactionId, depositAdviceNo);
		Double totalGrossAmt = settlementDao.calculateGrossAmtTotalonDABlock(batchTransactionId, depositAdviceNo);
		log.info("amounts from db"+totalNetAmt+".."+totalFeeAmt+".."+totalGrossAmt);
		log.info("amount in file"+grossAmt+".."+feeAmt+".."+netAmt);
		// Exact double equality with no tolerance. A null sum, meaning nothing was found, also
		// gives false.
		if(totalNetAmt != null && totalFeeAmt != null && totalGrossAmt!= null &&
				totalGrossAmt.doubleValue() == grossAmt && totalFeeAmt.doubleValue() == feeAmt && totalNetAmt.doubleValue() == netAmt){
			isAmountValid = true;
		}
		log.info("(-) validateAmounts()"+isAmountValid);
		return isAmountValid;		
	}	
	
	/**
	 * This method validates total record
	 * Input : One TOTAL record
	 * Output : True is returned if the record matches the specified criteria otherwise false
	 * 
	 * @param record
	 * @param fileProcessStatusReport
	 * @param recIndex
	 * @return
	 */
	public static boolean isValidDATotalRecord(String record, FileProcessStatusReport fileProcessStatusReport, int recIndex){
		log.info("(+) isValidDATotalRecord()");
		
		if (record.length() != 597) {
			log.info("length is not equal to 597"+record.length());
			fileProcessStatusReport.setfailureReasons("File contains Incorrect DA-TOTAL record at line: :length is not equal to 597 at line: "+(recIndex+1));
			return false;
		}
		else{
			StringTokenizer st = new StringTokenizer(record, "\";\"");
			// The delimiter string is a set of characters, so every double quote and every
			// semicolon splits, and runs of them collapse into one break. A quoted list such as
			// "TOT";"..." gives one token per field. An empty field "" gives no token, so a count
			// of 31 holds only when every field has at least one character.
			if(st.countTokens() != 31){
				log.info("number of token is not equal to 31 :" +st.countTokens());
				fileProcessStatusReport.setfailureReasons("File contains Incorrect DA-TOTAL record at line: :number of token is not equal to 31 at line : "+(recIndex+1));
				return false;
			}
			else {
				//Total 31 fields checking
				st.nextToken(); //record type
				String depositAdviceNumber = st.nextToken();
				if(MiscUtils.isStringNullOrEmpty(depositAdviceNumber) || !MiscUtils.isNumeric(depositAdviceNumber.trim())) {
					log.info("invalid deposit advice number");
					fileProcessStatusReport.setfailureReasons("File contains Incorrect DA-TOTAL record at line: : Invalid Deposit Advice number at line" +(recIndex+1));
					return false;
				}
				
				// Field 3, the payment advice sequence number, is not checked on total records.
				st.nextToken(); //field 3
				String acquirer =st.nextToken();
				// Accepted acquirers are the literal AMEX-US plus the listed PAYMENT_PROCESSOR_CD
				// names, compared after trimming and ignoring case.
				if(MiscUtils.isStringNullOrEmpty(acquirer) || !( 
						acquirer.trim().equalsIgnoreCase("AMEX-US") ||
						acquirer.trim().equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_PROCESSOR_CD.JPMC.name()) ||
						acquirer.trim().equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_PROCESSOR_CD.CPSIR.name()) ||
						acquirer.trim().equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_PROCESSOR_CD.CPS.name()) ||
						acquirer.trim().equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_PROCESSOR_CD.DISCOVER.name()) ||
						acquirer.trim().equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_PROCESSOR_CD.FISERV.name()))){
					log.info("invalid acquirer");
					fileProcessStatusReport.setfailureReasons("File contains Incorrect DA-TOTAL record at line: : Invalid value at field 4 of line :" +(recIndex+1));
					return false;
				}
				
				st.nextToken(); //field 5
				
				String paymentDate =st.nextToken();
				// Payment date is optional and is checked only when present.
				if(!MiscUtils.isStringNullOrEmpty(paymentDate) && !DateUtil.isDATE_FORMAT_YYYYMMDD(paymentDate)) {
					log.info("invalid payemnt date");
					fileProcessStatusReport.setfailureReasons("File contains Incorrect DA-TOTAL record at line: : Invalid date format at field 6 of line :" +(recIndex+1));
					return false;
				}
				
				//skipping fields 7 to 11
				st.nextToken();
				st.nextToken();
				st.nextToken();
				st.nextToken();
				st.nextToken();
				String text = st.nextToken();
				if(MiscUtils.isStringNullOrEmpty(text) || !text.trim().equalsIgnoreCase("TOTAL")){
					log.info("text field of total record is not equal to TOTAL");
					fileProcessStatusReport.setfailureReasons("File contains Incorrect DA-TOTAL record at line: : 12 th field of total record is not 'TOTAL' at line :" +(recIndex+1));
					return false;
				}
				st.nextToken(); //field 13
				String chargeCurrency =st.nextToken();
				// Currency is compared without trimming, so the token must be USD in any letter
				// case, with no padding.
				if(MiscUtils.isStringNullOrEmpty(chargeCurrency) ||  !chargeCurrency.equalsIgnoreCase("USD")){
					log.info("charge currency is not USD");
					fileProcessStatusReport.setfailureReasons("File contains Incorrect DA-TOTAL record at line: : Charge currency is not USD at line:" +(recIndex+1));
					return false;
				}
				
				String grossAmt= st.nextToken().trim();
				String feeAmt = st.nextToken().trim();
				String netAmt = st.nextToken().trim();
				// BigDecimal.equals compares scale as well as value, so net must equal gross + fee
				// written with the same number of decimals. Gross 100.00, fee -2.50, net 97.50
				// passes; net 97.5 fails. The tokens are trimmed; non-numeric text makes new
				// BigDecimal throw NumberFormatException, which this method does not catch.
				if(MiscUtils.isStringNullOrEmpty(netAmt) || MiscUtils.isStringNullOrEmpty(grossAmt) ||MiscUtils.isStringNullOrEmpty(feeAmt)
						||!(new BigDecimal(netAmt).equals(new BigDecimal(grossAmt).add(new BigDecimal(feeAmt))))){
					log.info("Invalid amount");
					fileProcessStatusReport.setfailureReasons("File contains Incorrect DA-TOTAL record at line: : Invalid Gross/Fee/Net amounts are given at line:" +(recIndex+1));
					return false;
				}
				return true;
			}
		}
	}
	
	/**
	 * This method validates DA Detail Record
	 * Input : one detail record
	 * Output : True is returned if the record matches the specified criteria otherwise false
	 * 
	 * @param record
	 * @param fileProcessStatusReport
	 * @param recIndex
	 * @return
	 */
	public static boolean isValidDADetailRecord(String record, FileProcessStatusReport fileProcessStatusReport, int recIndex){
		log.info("(+) isValidDADetailRecord()");
		if (record.length() != 597) {
			log.info("length is not equal to 597"+record.length());
			fileProcessStatusReport.setfailureReasons("File contains Incorrect DA-Detail record  : length is not equal to 597 at line :" +(recIndex+1));
			return false;
		}
		else{
			//extract the fields from the file and validate them
			StringTokenizer st = new StringTokenizer(record, "\";\"");
			// As with the total record, 31 tokens means 31 non-empty fields. A quote or semicolon
			// inside a value adds tokens and fails this check.
			if(st.countTokens() != 31){
				log.info("Number of fields/columns in the file are not equal to 31");
				fileProcessStatusReport.setfailureReasons("File contains Incorrect DA-Detail record : Number of fields/columns in the file are not equal to 31 at line:" +(recIndex+1));
				return false;
			}
			else {
				//Total 31 fields checking
				st.nextToken(); //record type
				String depositAdviceNumber = st.nextToken();
				if(MiscUtils.isStringNullOrEmpty(depositAdviceNumber) || !MiscUtils.isNumeric(depositAdviceNumber.trim())){
					log.info("Invalid Deposit Advice number");
					fileProcessStatusReport.setfailureReasons("File contains Incorrect DA-Detail record : Invalid Deposit Advice number at line" +(recIndex+1));
					return false;
				}
				
				String paymentAdviceSeqNo =st.nextToken();
				// The sequence number is optional; when present it must be numeric.
				if(!MiscUtils.isStringNullOrEmpty(paymentAdviceSeqNo) && !MiscUtils.isNumeric(paymentAdviceSeqNo.trim())) {
					log.info("Invalid PaymentAdviceSeqNo");
					fileProcessStatusReport.setfailureReasons("File contains Incorrect DA-Detail record : Invalid value at field 3 of line :" +(recIndex+1));
					return false;
				}
				
				String acquirer =st.nextToken();
				if(MiscUtils.isStringNullOrEmpty(acquirer) || !(acquirer.trim().equalsIgnoreCase("AMEX-US") ||
						acquirer.trim().equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_PROCESSOR_CD.JPMC.name()) ||
						acquirer.trim().equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_PROCESSOR_CD.CPSIR.name()) ||
						acquirer.trim().equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_PROCESSOR_CD.CPS.name()) ||
						acquirer.trim().equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_PROCESSOR_CD.DISCOVER.name()) ||
						acquirer.trim().equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_PROCESSOR_CD.FISERV.name()))){
					log.info("Invalid value for Acquirer field");
					fileProcessStatusReport.setfailureReasons("File contains Incorrect DA-Detail record : Invalid value at field 4 of line :" +(recIndex+1));
					return false;
				}
				
				st.nextToken(); //field 5
				String paymentDate =st.nextToken();
				if(!MiscUtils.isStringNullOrEmpty(paymentDate) && !DateUtil.isDATE_FORMAT_YYYYMMDD(paymentDate)) {
					log.info("Invalid date format for payment date");
					fileProcessStatusReport.setfailureReasons("File contains Incorrect DA-Detail record : Invalid date format at field 6 of line :" +(recIndex+1));
					return false;
				}
				
				st.nextToken(); //field 7
				st.nextToken(); //field 8
				String voucherTyp = st.nextToken();
				if(MiscUtils.isStringNullOrEmpty(voucherTyp) || !(voucherTyp.trim().equalsIgnoreCase(EPWFReferenceDataConstants.VOUCHER_TYPE_CD.I.name()) ||
						voucherTyp.trim().equalsIgnoreCase(EPWFReferenceDataConstants.VOUCHER_TYPE_CD.C.name()) ||
						voucherTyp.trim().equalsIgnoreCase(EPWFReferenceDataConstants.VOUCHER_TYPE_CD.B.name()) ||
						voucherTyp.trim().equalsIgnoreCase(EPWFReferenceDataConstants.VOUCHER_TYPE_CD.R.name()) ||
						voucherTyp.trim().equalsIgnoreCase(EPWFReferenceDataConstants.VOUCHER_TYPE_CD.F.name()) ||
						voucherTyp.trim().equalsIgnoreCase(EPWFReferenceDataConstants.VOUCHER_TYPE_CD.N.name()) ||
						voucherTyp.trim().equalsIgnoreCase(EPWFReferenceDataConstants.VOUCHER_TYPE_CD.A.name()) ||
						voucherTyp.trim().equalsIgnoreCase(EPWFReferenceDataConstants.VOUCHER_TYPE_CD.Xx.name()))){
					log.info("Invalid voucher type");
					fileProcessStatusReport.setfailureReasons("File contains Incorrect DA-Detail record : Invalid voucher type at field 9 of line :" +(recIndex+1));
					return false;
				}
				
				st.nextToken(); //field 10
				String invoiceDate =st.nextToken();
				if(!MiscUtils.isStringNullOrEmpty(invoiceDate) && !DateUtil.isDATE_FORMAT_YYYYMMDD(invoiceDate)) {
					log.info("Invalid invoice date");
					fileProcessStatusReport.setfailureReasons("File contains Incorrect DA-Detail record : Invalid date format at field 11 of line :" +(recIndex+1));
					return false;
				}
				
				st.nextToken(); //field 12
				st.nextToken(); //field 13
				String chargeCurrency = st.nextToken();
				if(MiscUtils.isStringNullOrEmpty(chargeCurrency) ||  !chargeCurrency.equalsIgnoreCase("USD")){
					fileProcessStatusReport.setfailureReasons("File contains Incorrect DA-Detail record : Charge currency is not USD at line:" +(recIndex+1));
					log.info("Invalid charge currency");
					return false;
				}
				String grossAmt= st.nextToken().trim();
				String feeAmt = st.nextToken().trim();
				String netAmt = st.nextToken().trim();
				// Same scale-sensitive rule as the total record: gross 100.00, fee -2.50 needs net
				// 97.50 exactly. Non-numeric amounts throw NumberFormatException out of this
				// method.
				if(MiscUtils.isStringNullOrEmpty(netAmt) || MiscUtils.isStringNullOrEmpty(grossAmt) ||  MiscUtils.isStringNullOrEmpty(feeAmt)
						|| !(new BigDecimal(netAmt).equals(new BigDecimal(grossAmt).add(new BigDecimal(feeAmt))))){
					log.info("Invalid net amount");
					fileProcessStatusReport.setfailureReasons("File contains Incorrect DA-Detail record : Invalid Gross/Fee/Net amounts are given at line:" +(recIndex+1));
					return false;
				}
				
				//skipping fields 18 to 22
				st.nextToken();
				st.nextToken();
				st.nextToken();
				st.nextToken();
				st.nextToken();
				String paymentId = st.nextToken();
				// Optional, but numeric when present, because buildSettlementRecord parses this
				// same token (field 23) with Long.parseLong as the payment id of a DET record.
				if(!MiscUtils.isStringNullOrEmpty(paymentId) && !MiscUtils.isNumeric(paymentId.trim())) {
					log.info("Invalid Payment Id");
					fileProcessStatusReport.setfailureReasons("File contains Incorrect DA-Detail record : Invalid payment id at field 23 of line:" +(recIndex+1));
					return false;
				}
				return true;
			}
		}
	}
	
	/**
	 * This method validates security classification record
	 * Input : Security classfication record
	 * Output : True is returned if the record matches the specified criteria otherwise false
	 * 
	 * @param record
	 * @param fileProcessStatusReport
	 * @return
	 */
	public static boolean isValidSecClassificationRecord(String record, FileProcessStatusReport fileProcessStatusReport){
		log.info("(+) isValidSecClassificationRecord()");
			
		//determining Sec Class record type (i.e. SEC)
			String recordTyp = record.substring(1, 4);
			// Characters 1-3 follow the opening quote. A record shorter than 4 characters makes
			// the substring above throw StringIndexOutOfBoundsException before this check runs.
			if(MiscUtils.isStringNullOrEmpty(recordTyp) || !recordTyp.equalsIgnoreCase(EPWFReferenceDataConstants.SETTLEMNT_REC_TYPE.SEC.name() )){
				log.info("security classification reocrd type is not SEC");
				fileProcessStatusReport.setfailureReasons("Invalid security classification record : Record type is not SEC");
				return false;
			}
		return true;
	}
	
	/**
	 * This method validates control record
	 * Input : 1 control record
	 * Output : True is returned if the record matches the specified criteria otherwise false
	 * 
	 * @param record
	 * @param fileProcessStatusReport
	 * @return
	 */
	public static boolean isValidControlRecord(String record, FileProcessStatusReport fileProcessStatusReport){
		log.info("(+) isValidControlRecord()");
		
		if(record.length() != 597) {
			log.info("Control Record length is not 597");
			fileProcessStatusReport.setfailureReasons("Invalid control record :record length is not 597");
			return false;
		}
		else{
			
			StringTokenizer st = new StringTokenizer(record, "\";\"");
			if(st.countTokens() != 31){
				log.info("Number of fields/columns in control record are not equal to 31");
				fileProcessStatusReport.setfailureReasons("Invalid control record :Number of fields/columns in control record are not equal to 31");
				return false;
			}
			else {
				String recordTyp = st.nextToken();
				// The record type is compared untrimmed, unlike the detail and total fields.
				if(!recordTyp.equalsIgnoreCase(EPWFReferenceDataConstants.SETTLEMNT_REC_TYPE.CNT.name())){
					fileProcessStatusReport.setfailureReasons("Invalid control record :record type in control record is not CNT");
					log.info("record type in control record is not CNT");
					return false;
				}
				
				// Skips fields 2 to 11 so that the next token is field 12.
				for(int i=0;i<10 ;i++){
					st.nextToken();	
					//ignoring other fields;
				}
				
				if(!st.nextToken().trim().equalsIgnoreCase("HASH TOTAL")){ //checking 12 th token
					fileProcessStatusReport.setfailureReasons("Invalid control record :12 th token in control record is not HASH TOTAL");
					log.info("12 th token in control record is not HASH TOTAL");
					return false; 
				}
				st.nextToken(); //field 13
				st.nextToken(); //charge currency
				
				String grossAmt= st.nextToken();
				String feeAmt = st.nextToken();
				String netAmt = st.nextToken();
				// Amounts are only checked for presence; they are not compared with each other.
				// They are parsed when the control record is built for storage.
				if(MiscUtils.isStringNullOrEmpty(grossAmt) || 
						MiscUtils.isStringNullOrEmpty(feeAmt) ||
						MiscUtils.isStringNullOrEmpty(netAmt) ){
					fileProcessStatusReport.setfailureReasons("Invalid control record :gross amoutn/net amount/fee amount is missing in control record");
					log.info("gross amoutn/net amount/fee amount is missing in control record");return false;
				}
				
				return true;
			}
		}
	}
	/**
	 * This method builds a Settlement bean for a DA record from the file
	 * @param record
	 * @param batchTransactionId
	 * @return
	 */
	private static Settlement buildSettlementRecord(String record, Long batchTransactionId){
		log.info("(+) buildSettlementRecord()");
		Settlement settlement = new Settlement();
		// Tokens are read strictly in field order: type, deposit advice no, sequence no, acquirer,
		// acquirer reference, payment date, settlement and submission merchant ids, voucher type,
		// invoice no and date, order no, payment type, currency, gross, fee, net, reason code and
		// description, transaction and payment reference ids, then ten transaction texts. That is
		// 31 in all. Reading one extra or one fewer token shifts every later field.
		StringTokenizer st = new StringTokenizer(record, "\";\"");
		
		//STEP 1: Settlement Record fields from the file
		//record type TOT/DET
		String recordType = st.nextToken();
		settlement.setRecordTyp(recordType);
		
		String depositAdviceNo = st.nextToken();
		if (!MiscUtils.isStringNullOrEmpty(depositAdviceNo)) {
			settlement.setDepositAdviceNo(depositAdviceNo.trim());
		}
		
		String paymentAdviceSeqNo = st.nextToken();
		if (!MiscUtils.isStringNullOrEmpty(paymentAdviceSeqNo)) {
			settlement.setPaymentAdviceSequenceNo(MiscUtils
					.removeLeadingZero(paymentAdviceSeqNo.trim()));
		}
		
		String acquirer = st.nextToken();
		if (!MiscUtils.isStringNullOrEmpty(acquirer)) {
			settlement.setPaymentProcessorCd(acquirer.trim());
		}
		
		String acquirerItemRef = st.nextToken();
		if (!MiscUtils.isStringNullOrEmpty(acquirerItemRef)) {
			settlement.setPaymentProcessorReferenceNo(acquirerItemRef);
		}
		
		String dateStr = st.nextToken();
		Date d = null;
		if (!MiscUtils.isStringNullOrEmpty(dateStr)) {
			try {
				// Dates use yyyy-MM-dd. A parse failure is printed and the date is left unset; it
				// does not reject the record.
				d = dateFormat.parse(dateStr);
				settlement.setPaymentDt(d);							
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		String settlementMerchantId = st.nextToken();
		if (!MiscUtils.isStringNullOrEmpty(settlementMerchantId)) {
			settlement.setSettlementMerchantId(settlementMerchantId.trim());
		}
		
		String submissionMerchantId = st.nextToken();
		if (!MiscUtils.isStringNullOrEmpty(submissionMerchantId)) {
			settlement.setMerchantId(submissionMerchantId.trim());
		}
		
		String voucherType = st.nextToken();
		if (!MiscUtils.isStringNullOrEmpty(voucherType)) {
			settlement.setVoucherTypCd(voucherType.trim());
		}
		
		String invoiceNo = st.nextToken();
		if (!MiscUtils.isStringNullOrEmpty(invoiceNo)) {
			settlement.setInvoiceNo(invoiceNo.trim());
		}
		
		String invoiceDate = st.nextToken();
		Date date = null;
		if (!MiscUtils.isStringNullOrEmpty(invoiceDate)) {
			try {
				date = dateFormat.parse(invoiceDate);
				settlement.setInvoiceDt(date);		
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		String orderNo = st.nextToken();
		if (!MiscUtils.isStringNullOrEmpty(orderNo)) {
			settlement.setOrderNo(orderNo.trim());
		}
		
		String paymentTyp = st.nextToken();
		if (!MiscUtils.isStringNullOrEmpty(paymentTyp)) {
			settlement.setPaymentTypCd(paymentTyp.trim());
		}
			
		st.nextToken(); // charge currency, not stored
		
		// Amounts are required. A blank or non-numeric token makes Double.parseDouble throw
		// NumberFormatException.
		String grossAmt = st.nextToken().trim();
		settlement.setGrossAmt(Double.parseDouble(grossAmt));
			
		String feeAmt = st.nextToken().trim();
		settlement.setFeeAmt(Double.parseDouble(feeAmt));
			
		
		String netAmt = st.nextToken().trim();
		settlement.setNetAmt(Double.parseDouble(netAmt));
		
		String reasonCode = st.nextToken();
		// Reason code and description are stored only for DET records.
		if (!MiscUtils.isStringNullOrEmpty(reasonCode)
				&& recordType.equalsIgnoreCase(EPWFReferenceDataConstants.SETTLEMNT_REC_TYPE.DET.name())) {
			settlement.setReasonCd(reasonCode.trim());
		}
		
		String reasonCodeDesc = st.nextToken();
		if (!MiscUtils.isStringNullOrEmpty(reasonCodeDesc)
				&& recordType.equalsIgnoreCase(EPWFReferenceDataConstants.SETTLEMNT_REC_TYPE.DET.name())) {
			settlement.setReasonDsc(reasonCodeDesc.trim());
		}
		
		String transactionRefId = st.nextToken();
		if(!MiscUtils.isStringNullOrEmpty(transactionRefId)){
			settlement.setTransactionReferenceId(transactionRefId.trim());
		}
		
		String paymentRefId = st.nextToken();
		if(!MiscUtils.isStringNullOrEmpty(paymentRefId)){
			settlement.setServiceTransactionId(paymentRefId.trim());
		}
		
		String transactionText = st.nextToken();
		if(!MiscUtils.isStringNullOrEmpty(transactionText)){
			settlement.setTransaction0(transactionText);
		}
		
		transactionText = st.nextToken();
		if(!MiscUtils.isStringNullOrEmpty(transactionText)){
			settlement.setTransaction1(transactionText);
			// Token 23 becomes the payment id only for DET records; isValidDADetailRecord checks
			// that it is numeric.
			if(recordType.equalsIgnoreCase(EPWFReferenceDataConstants.SETTLEMNT_REC_TYPE.DET.name()))
				settlement.setPaymentId(Long.parseLong(transactionText.trim()));
		}

		transactionText = st.nextToken();
		if(!MiscUtils.isStringNullOrEmpty(transactionText)){
			settlement.setTransaction2(transactionText);
		}
		
		transactionText = st.nextToken();
		if(!MiscUtils.isStringNullOrEmpty(transactionText)){
			settlement.setTransaction3(transactionText);
		}
		
		transactionText = st.nextToken();
		if(!MiscUtils.isStringNullOrEmpty(transactionText)){
			settlement.setTransaction4(transactionText);
		}
		
		transactionText = st.nextToken();
		if(!MiscUtils.isStringNullOrEmpty(transactionText)){
			settlement.setTransaction5(transactionText);
		}
		
		transactionText = st.nextToken();
		if(!MiscUtils.isStringNullOrEmpty(transactionText)){
			settlement.setTransaction6(transactionText);
		}
		
		transactionText = st.nextToken();
		if(!MiscUtils.isStringNullOrEmpty(transactionText)){
			settlement.setTransaction7(transactionText);
		}

		transactionText = st.nextToken();
		if(!MiscUtils.isStringNullOrEmpty(transactionText)){
			settlement.setTransaction8(transactionText);
		}
		
		transactionText = st.nextToken();
		if(!MiscUtils.isStringNullOrEmpty(transactionText)){
			settlement.setTransaction9(transactionText);
		}
		
		//Record Status Cd
		if(EPWFReferenceDataConstants.SETTLEMNT_REC_TYPE.DET.name().equalsIgnoreCase(recordType)||
				EPWFReferenceDataConstants.SETTLEMNT_REC_TYPE.TOT.name().equalsIgnoreCase(recordType)){
			// DET and TOT records start as Pending; a CNT record gets no record status code.
			settlement.setRecordStatusCd(EPWFReferenceDataConstants.RECORD_STATUS_CD.Pending.name());
		}
		
		AuditingFields auditingFields = new AuditingFields();
		settlement.setAuditFields(auditingFields);
		settlement.setBatchTransactionId(batchTransactionId);
		log.info("(-) buildSettlementRecord()");
		return settlement;
	}
	
	
	/**
	 * This method validates security classification record and control record
	 * Input : List of file records
	 * Output : True is returned if the record matches the specified criteria otherwise false
	 * 
	 * @param fileRecords
	 * @param fileProcessStatusReport
	 * @return
	 */
	public static boolean validateFile(List<String> fileRecords, FileProcessStatusReport fileProcessStatusReport) throws ServiceLocatorException, EPWFDAOException{
		log.info("(+) ValidateFile()");
		boolean isFileStructureValid = false;
		if(fileRecords != null && !fileRecords.isEmpty()) {
			// Four records is the minimum: SEC first, CNT last and at least two DA records between
			// them. The DA block itself is checked in validateRecAndPersist.
			if(fileRecords.size() >= 4) {				
				String security_Class_rec = fileRecords.get(0);
				String control_rec = fileRecords.get(fileRecords.size()-1);				

				if(isValidSecClassificationRecord(security_Class_rec, fileProcessStatusReport)
						&& isValidControlRecord(control_rec, fileProcessStatusReport)){
					isFileStructureValid = true;
				}
				//Checking of DA Block is performed during the record building and persisting
			}
			else{ 
				//File must contain atleast a control record,security classification record and a DABlock
				log.info("file does not have necessary records");
				fileProcessStatusReport.setfailureReasons("File must contain atleast a control record,security classification record and a DABlock");
			}
		}
		else{
			//If no records are recieved
			log.info("empty file recieved from IBM");
			fileProcessStatusReport.setfailureReasons("File must contain atleast a control record,security classification record and a DABlock");
		}
		
		log.info("(-)ValidateFile()"+isFileStructureValid);
		return isFileStructureValid;
	}
	
	/**
	 * This method compares gross amount on DA detail and the gross settlement amount (payment amt + total tax amount + convenience fee amt) of the payment record.
	 * 
	 * @param grossAmt
	 * @param paymentId
	 * @return
	 * @throws ServiceLocatorException 
	 */
	public static boolean validateGrossAmountWithPaymentRecord(double grossAmt, Long paymentId) throws ServiceLocatorException, EPWFDAOException {
		log.info("(+) validateGrossAmountWithPaymentRecord()");
		
		//fetch payment record from database
		PaymentDao paymentDao = (PaymentDao)ServiceLocator.getInstance().getEJB(PaymentDao.class.getName());
		Payment paymentRec = paymentDao.findById(paymentId);
		
		// new BigDecimal(double) keeps the binary expansion of the sum, so it is rounded to cents
		// before comparing: 10.10 + 0.81 + 1.50 becomes 12.41. Both sides end with scale 2, so
		// equals compares value only.
		BigDecimal sumOfAmtsInPaymentRecord = new BigDecimal((paymentRec.getPaymentAmt().doubleValue() +paymentRec.getTotalTaxAmt().doubleValue() +
				paymentRec.getConvenienceFeeAmt().doubleValue())).setScale(2, BigDecimal.ROUND_HALF_UP);
		// The sign of the detail gross is dropped, so a gross of -12.41 matches a payment total of
		// 12.41.
		BigDecimal grossAmount =new BigDecimal(Math.abs(grossAmt)).setScale(2,BigDecimal.ROUND_HALF_UP);
		
		if(grossAmount.equals(sumOfAmtsInPaymentRecord)) {
			log.info("validateGrossAmountWithPaymentRecord :true");
			return true;
		}
		log.info("(+) validateGrossAmountWithPaymentRecord():false");
		return false;
	}
}
