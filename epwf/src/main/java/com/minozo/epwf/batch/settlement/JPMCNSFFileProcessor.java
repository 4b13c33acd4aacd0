/*
 * Validates a fixed-width ACH-style return file, held as a list of lines, and turns its entry and
 * addenda records into staging vendor transactions and return-report rows. For
 * notification-of-change (COR) batches it also builds rows for a separate PCE text file.
 * validateFile is the entry point: it resolves the payment DAO, checks the record-type sequence,
 * checks the file header, walks every inner record in areValidDetailRecords, and finally checks
 * the file trailer against totals gathered along the way. Batch and file credit/debit sums, record
 * and batch counts, the PCE row list and the NOC flag are instance fields shared by the detail and
 * trailer checks, and nothing resets them. A second file on the same instance would therefore add
 * to the first file's totals. After validation the caller can open the PCE file with
 * generatePCEFile, write the header, detail and trailer in that order, and insert the staged rows
 * with persistStageVendorTransactionRecs.
 */
package com.minozo.epwf.batch.settlement;

import com.minozo.epwf.batch.reports.FileProcessStatusReport;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFProcessDef;
import com.minozo.epwf.common.constants.EPWFVendorConstants;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.CryptographyUtil;
import com.minozo.epwf.common.utils.DateUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.BatchTransaction;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.StageVendorTransaction;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.services.dao.StageVendorTransactionDAO;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JPMCNSFFileProcessor
{
	private static Log log = LogFactory.getLog(JPMCNSFFileProcessor.class);
	
	/**
	 * Running credit total of the current batch. isValidEntryDetailRec adds credit-coded entries
	 * to it at scale 8, and isValidBatchTrailerRecord compares it with the trailer and then resets
	 * it to zero.
	 */
	BigDecimal batchCreditAmt = new BigDecimal(0);
	/**
	 * Debit counterpart of batchCreditAmt, fed by debit-coded entries and reset by the batch
	 * trailer check only after a matching debit amount.
	 */
	BigDecimal batchDebitAmt = new BigDecimal(0);
	/**
	 * Sum of the entry-plus-addenda counts of every batch whose trailer count matched;
	 * isValidFileTrailerRecord compares it with the file trailer's count.
	 */
	int addendaOrDetailRecCountOfFile = 0;
	/**
	 * File-wide credit and debit totals, built from each batch total when its trailer is accepted,
	 * checked against the file trailer and returned by fileCreditAmount and fileDebitAmount.
	 */
	BigDecimal fileCreditAmt = new BigDecimal(0);
	BigDecimal fileDebitAmt = new BigDecimal(0);
	/**
	 * Incremented at each batch trailer before that trailer is validated, then compared with the
	 * file trailer's batch count.
	 */
	int noOfBatches = 0;
	
	/**
	 * Detail transaction codes: 21 and 31 make an entry a credit return (type R), 26 and 36 a
	 * debit return (type B); any other code gets neither a type nor a total.
	 */
	public static final String CHECK_CREDIT_CODE = "21";
	public static final String CHECK_DEBIT_CODE = "26";
	public static final String SAVING_CREDIT_CODE = "31";
	public static final String SAVING_DEBIT_CODE = "36";
	/**
	 * First-character record types handled inside a batch; the file header 1 and trailer 9 are
	 * checked by position in isValidFileStructure instead.
	 */
	public static final String BATCH_HEADER_RECORD = "5";
	public static final String DETAIL_RECORD = "6";
	public static final String ADDENDA_RECORD = "7";
	public static final String BATCH_TAILER_RECORD = "8";
	/**
	 * Type-of-return values that make an addenda count as a return or correction; an addenda with
	 * any other value only adds to the batch record count.
	 */
	public static final String ADDENDA_RECORD_R = "R";
	public static final String ADDENDA_RECORD_C = "C";
	/**
	 * Class code written into every PCE detail row.
	 */
	public static String ENTRY_CLASS_CD = "COR";
	/**
	 * One row per corrected COR entry, queued once the entry's addenda fills it in; the PCE detail
	 * writer emits these rows and the trailer writes their count.
	 */
	List<JpmcNocPceReport> pceRecordsList = new ArrayList<JpmcNocPceReport>();
	/**
	 * Set when any batch header carries COR and never cleared afterwards.
	 */
	boolean isNOCTransFound = false;
	/**
	 * Assigned in validateFile; the entry-detail and PCE-row builders use it for payment lookups,
	 * so they depend on validateFile having run first.
	 */
	PaymentDao pmtDao = null;
	PropertyManager propMgr = PropertyManagerImpl.getInstance();
	
	/**
	 * Walks every record between the file header and trailer (indexes 1 to size-2, reported as
	 * one-based line numbers) in one pass, dispatching on the record type. A detail record opens a
	 * pending stage row and report row; the addenda that follows completes and appends them, then
	 * nulls them so that a second addenda for the same entry is rejected. The lists are filled in
	 * place, so rows added before a failure stay in the caller's lists.
	 */
	public boolean areValidDetailRecords(List<String> fileRecords, FileProcessStatusReport reportFile, List<StageVendorTransaction> stageVendorTransList, List<JpmcNsfTransReport> jpmcNsfTransReportList){
		log.info("(+) areValidDetailRecords()");
		String recordTyp = null;
		String typOfReturn = null;
		Date effectiveEntryDate = null;
		StageVendorTransaction stageVendorTransRec = null;
		JpmcNsfTransReport jpmcNsfTransReport = null;
		String record = null;
		int addendaRecCount = 1;
		int recCountOfBatch = 0;
		int lineNum = 0;
		boolean isCORBatch = false;
		boolean isDetailRec = false;
		boolean isReturnAddendaFound = false;
		String detailRecPCEDate = null;
		JpmcNocPceReport jpmcNocPceReport = null;
		
		for(int i= 1; i<fileRecords.size()-1; i++){
			record = fileRecords.get(i);
			lineNum = i+1;
			// A record whose type token fails validation matches none of the branches below and is
			// skipped, although a failure reason has already been added to the report.
			recordTyp = validateRegExOrGetToken("RecTypCd", record,i+1, reportFile);
			
			if(DETAIL_RECORD.equals(recordTyp)){
				isDetailRec = true;
				recCountOfBatch++;
				//To persist the previous Detail record if its Addenda Record was missed
				if(addendaRecCount ==0 && stageVendorTransRec!=null && stageVendorTransRec.getOriginalPaymentId() != null){
					stageVendorTransList.add(stageVendorTransRec);
				}
				if(addendaRecCount ==0 && jpmcNsfTransReport!=null && !isCORBatch){
					jpmcNsfTransReportList.add(jpmcNsfTransReport);
				}
				// Zero marks the new entry as still waiting for its addenda; the checks at the
				// next detail record or batch trailer use it to find an entry that had none.
				addendaRecCount =0;
				stageVendorTransRec = new StageVendorTransaction();
				//Need to initialize each time and append else duplicate detail record not written to report if more than 1 addenda record found
				jpmcNsfTransReport = new JpmcNsfTransReport();
				//Validate Detailed Records
				if(!isValidEntryDetailRec(record, stageVendorTransRec, lineNum, reportFile,effectiveEntryDate,jpmcNsfTransReport, isCORBatch)){
					stageVendorTransList =null;
					jpmcNsfTransReportList = null;
					return false;
				}
				// In a COR batch every entry needs its own addenda. The flag is true only if the
				// previous entry's addenda arrived or, for the first entry, because the batch
				// header set it.
				if(isCORBatch){
					if(!isReturnAddendaFound){
						log.info("Return Addenda Record not found for Detail record,"+"At line Number" +(lineNum-1));
						reportFile.setfailureReasons("No Return Addenda record found for detailed record at line num:"+(lineNum-1));
						reportFile.setfailureReasons("File correpted as mentioned,Please verify the file");
						return false;
					}
					jpmcNocPceReport=null;
					// The flag is cleared before the row is built, so this call fills only the
					// detail-side PCE fields; the addenda's call later fills the return-side
					// fields on the same object.
					isReturnAddendaFound = false;
					jpmcNocPceReport = writeDetailRecToPceFile(record,detailRecPCEDate,isDetailRec,isReturnAddendaFound,jpmcNocPceReport,stageVendorTransRec);
					if(jpmcNocPceReport == null){
						log.info("Exception occured while writing to PCE file");
						reportFile.setfailureReasons("Exception occured while writing to PCE file Line number of record writing to file :"+lineNum);
						stageVendorTransList =null;
						jpmcNsfTransReportList = null;
						return false;
					}
				}
			} else if(ADDENDA_RECORD.equals(recordTyp)){
				isDetailRec = false;
				recCountOfBatch++;
				// Only R or C addenda are processed further; any other type value still counts
				// toward recCountOfBatch.
				typOfReturn = validateRegExOrGetToken("AddendaRecord.TypOfReturn", record,lineNum, reportFile);
				if(ADDENDA_RECORD_R.equals(typOfReturn) || ADDENDA_RECORD_C.equals(typOfReturn)){
					isReturnAddendaFound = true;
					addendaRecCount++;
					//To check if more than one addenda record is found for a single detail record,will be null in case of NoC
					if(stageVendorTransRec == null ){
						log.info("Received Return Addenda Record before the detail record at linr number "+lineNum+" OR More than one Return addenda Record Exist for a Detail Record placed at line number "+(lineNum-2));
						reportFile.setfailureReasons("Received Return Addenda Record before the detail record at linr number "+lineNum+" OR More than one Return addenda Record Exist for a Detail Record placed at line number "+(lineNum-2));
						reportFile.setfailureReasons("File correpted as mentioned,Please verify the file");
						stageVendorTransList =null;
						jpmcNsfTransReportList = null;
						return false;
					}
					//Validate Return Addenda Records
					 if(!isValidAddendaRec(record,stageVendorTransRec,lineNum, reportFile, jpmcNsfTransReport,isCORBatch)){
						 stageVendorTransList =null;
						 jpmcNsfTransReportList = null;
							return false;
					 }
					 if(isCORBatch){
						jpmcNocPceReport = writeDetailRecToPceFile(record,detailRecPCEDate,isDetailRec,isReturnAddendaFound,jpmcNocPceReport,stageVendorTransRec);
						if(jpmcNocPceReport == null){
							log.info("Exception occured while writing to PCE file");
							reportFile.setfailureReasons("Exception occured while writing to PCE file Line number of record writing to file :"+lineNum);
							stageVendorTransList =null;
							jpmcNsfTransReportList = null;
							return false;
						}
					 	// Only a row that both the detail call and the addenda call have filled is
					 	// queued for the PCE file.
					 	pceRecordsList.add(jpmcNocPceReport);
					}
					 // Every completed stage row is staged whether or not the batch is COR; only
					 // non-COR entries also produce an NSF report row.
					 if(!isCORBatch && stageVendorTransRec != null ){
						 stageVendorTransList.add(stageVendorTransRec);
					 }else if(isCORBatch && stageVendorTransRec != null){
						 stageVendorTransList.add(stageVendorTransRec);
					 }
					 if(!isCORBatch && jpmcNsfTransReport!=null ){
						 jpmcNsfTransReportList.add(jpmcNsfTransReport);
					 }
					 // Clearing both rows makes a second addenda for this entry hit the null check
					 // above, and stops the next detail record or batch trailer from adding them
					 // again.
					 stageVendorTransRec = null;
					 jpmcNsfTransReport = null;
				}
			} else if(BATCH_HEADER_RECORD.equals(recordTyp)){
				// A batch header containing REVERSAL only raises an alarm email; processing
				// continues normally.
				if(record.toUpperCase().contains("REVERSAL")){
					AlarmLogger.sendEmail("",EPWFProcessDef.BatchProcesses.JPMCNSFFileProc.toString(),"Got Chargeback reversal transaction in the JPMC return file","Got Chargeback reversal transaction in the JPMC return file");
				}
				// Restarts the entry/addenda count that this batch's trailer is checked against.
				recCountOfBatch = 0;
				//Validate Batch header record
				if(!isValidBatchHeaderRecord(record,lineNum, reportFile)){
					stageVendorTransList =null;
					jpmcNsfTransReportList = null;
					return false;
				}
				try {
					
					String efftDate = validateRegExOrGetToken("BatchHeader.EffecEntryDate", record,lineNum, reportFile);//060412
					if(efftDate != null){
						// The token is in YYMMDD order; these substrings reorder it to MMddyy for
						// parsing, and it is then reformatted as MMddyyyy for the PCE rows and
						// parsed back as the deposit date of this batch's entries.
						efftDate = efftDate.substring(2, 4)+efftDate.substring(4, 6)+efftDate.substring(0, 2);

						SimpleDateFormat formatter=new SimpleDateFormat("MMddyy");
						 Date PCEDate=formatter.parse(efftDate);
						 formatter = new SimpleDateFormat("MMddyyyy");
						 detailRecPCEDate = formatter.format(PCEDate);
						 effectiveEntryDate = formatter.parse(detailRecPCEDate);
					}
					// Positions 50-53 hold the standard entry class, and COR marks a
					// notification-of-change batch. Setting the addenda flag here lets the batch's
					// first entry pass the missing-addenda check.
					if(record.substring(50,53).equals("COR")){
						isNOCTransFound = true;
						log.info("NOC Transactions found");
						isCORBatch = true;
						isReturnAddendaFound = true;
					}
				} catch (ParseException e) {
					log.error("Exception Occured while parsing the effectiveEntryDate of Batch record:");
					log.error(MiscUtils.printStackTraceToString(e));
					reportFile.setfailureReasons("Exception Occured while parsing the effectiveEntryDate of Batch record");
					return false;
				}
			} else if(BATCH_TAILER_RECORD.equals(recordTyp)){
				isDetailRec = false;
				//To persist the last Detail record if its Addenda Record was missed
				if(addendaRecCount ==0 && stageVendorTransRec!=null && stageVendorTransRec.getOriginalPaymentId() != null){
					stageVendorTransList.add(stageVendorTransRec);
					stageVendorTransRec = null;
				}
				if(addendaRecCount ==0 && jpmcNsfTransReport!=null && !isCORBatch){
					jpmcNsfTransReportList.add(jpmcNsfTransReport);
					jpmcNsfTransReport = null;
				}
				// The last entry of a COR batch must also have had its addenda; COR mode then
				// ends, so the next batch starts as an ordinary return batch.
				if(isCORBatch){
					if(!isReturnAddendaFound){
						log.info("Return Addenda Record not found for Detail record."+"At line Number" +(lineNum-1));
						reportFile.setfailureReasons("No Return Addenda record found for detailed record at line num:"+(lineNum-1));
						reportFile.setfailureReasons("File correpted as mentioned,Please verify the file");
						return false;
					}
					isCORBatch =false;
				}
				noOfBatches++;
				// The trailer check compares recCountOfBatch and the running batch totals, then
				// rolls them into the file-wide values.
				if(!isValidBatchTrailerRecord(record, lineNum, reportFile, recCountOfBatch)){
					stageVendorTransList =null;
					jpmcNsfTransReportList = null;
					return false;
				}
			}
		}
		log.info("(-) areValidDetailRecords()");
		return true;
	}
	/**
	 * Fills a PCE row from either side of a COR entry. With isDetailRec it sets record type,
	 * account id, name, ABA account, effective date, transaction code, class and a zero amount;
	 * with isReturnAddendaFound it sets return code, corrected data and routing code with its
	 * check digit. Passing null creates a new row, so the detail call starts the row and the
	 * addenda call completes it. Any exception makes it return null, which the caller treats as a
	 * failure.
	 */
	public JpmcNocPceReport writeDetailRecToPceFile(String record, String detailRecPCEDate,boolean isDetailRec,boolean isReturnAddendaFound,JpmcNocPceReport jpmcNocPceReport,StageVendorTransaction stageVendorTransRec){
		String dfiAccntNum = null;
		if(jpmcNocPceReport == null){
			jpmcNocPceReport = new JpmcNocPceReport();
		}
		try{
			if(isDetailRec){
				jpmcNocPceReport.setRecType(String.format("%-7s", "D"));
				long identificationNumber = 0;
				Payment paymentRec = null;
				try{
					 // The identification number at positions 39-54 is looked up as a payment id;
					 // a non-numeric value or a lookup failure is only logged and leaves the
					 // payment null.
					 identificationNumber = Long.valueOf(record.substring(39,54).trim());
					 paymentRec = pmtDao.getCompletePayment(identificationNumber);
				}
				catch(Exception e){
					log.error("Caught exception in JPMC NSF file processor:",e);
				}
				
				if(paymentRec != null){
					jpmcNocPceReport.setBillingApplicationCd(String.format("%-15s", paymentRec.getBillingApplicationAccntId()));
					stageVendorTransRec.setMaskedPmtAccntNumbr(paymentRec.getMaskedPaymentAcctNo());
				}else{
					// Without a payment, the raw id and a zero original amount go into the stage
					// row, and the account is masked to eight asterisks plus its last four
					// characters, e.g. 123456789 becomes ********6789. An account shorter than
					// four characters throws, which makes this method return null.
					jpmcNocPceReport.setBillingApplicationCd(String.format("%-15s", record.substring(39,54).trim()));
					stageVendorTransRec.setBillingApplicationAccntId(record.substring(39,54).trim());//added to stagevendortranstaion object to set the account number in case of COR sothat same can be inserted in PCE file
					stageVendorTransRec.setOriginalPaymentAmt(Double.valueOf("0"));
					dfiAccntNum = record.substring(12,29).trim();
					if(!MiscUtils.isStringNullOrEmpty(dfiAccntNum)){
						dfiAccntNum = "********"+dfiAccntNum.substring(dfiAccntNum.length()-4);
						stageVendorTransRec.setMaskedPmtAccntNumbr(dfiAccntNum); 
						}
					
				}
				jpmcNocPceReport.setName(String.format("%-24s", record.substring(54,76).trim()));
				jpmcNocPceReport.setAbaAccount(String.format("%-19s", record.substring(12,29).trim()));
				jpmcNocPceReport.setEffDate(String.format("%-9s", detailRecPCEDate.trim()));
				jpmcNocPceReport.setTranCode(String.format("%-9s", record.substring(1, 3).trim()));
				jpmcNocPceReport.setClassCode(String.format("%-10s",ENTRY_CLASS_CD ));
				// The PCE amount is always the value 0, left-justified in 16 characters.
				jpmcNocPceReport.setAmount(String.format("%-16s", 0));
			}
			if(isReturnAddendaFound){
			 jpmcNocPceReport.setReturnCode(String.format("%-11s", record.substring(3,6).trim()));
			 // Corrected data is copied untrimmed from positions 35-70, so it keeps the addenda's
			 // fixed-width change fields.
			 jpmcNocPceReport.setCorrectedData(String.format("%-46s", record.substring(35,70))); 
			 jpmcNocPceReport.setRoutingCd(String.format("%-11s", getRouthingCode(record.substring(27,35).trim())));
			}
			log.info("PCE Record: "+jpmcNocPceReport.toString());
		}catch(Exception e){
			log.error("Problem Occured while writing PCE detailed records \n Caugth Exception : ", e);
			return null;
		}
		return jpmcNocPceReport;
	}

	
	/**
	 * Writes two lines: an H record with the caller's sequence number and today's date as
	 * MMddyyyy, then a title line. The title column widths (7, 15, 24, 19, 11, 9, 9, 10, 16, 11,
	 * 46) are the same as the padding applied to each PCE row field. Any exception is logged and
	 * returned as false.
	 */
	public boolean writeHeaderToPceFile(BufferedWriter pceBufferedFileWriter, String sequenceNum){
		try	{
			// Writing Header Data
			StringBuffer pceRecord = new StringBuffer();
			pceRecord.append(String.format("%-2s", "H"));
			pceRecord.append(String.format("%-6s", sequenceNum));
			pceRecord.append(String.format("%-8s", new SimpleDateFormat("MMddyyyy").format(Calendar.getInstance().getTime())));
			pceRecord.append(System.getProperty("line.separator"));
			//writing the Header Titles
			pceRecord.append(String.format("%-7s", "RecTyp"));
			pceRecord.append(String.format("%-15s", "Account Number")); 
			pceRecord.append(String.format("%-24s", "Name"));
			pceRecord.append(String.format("%-19s", "ABA Account"));
			pceRecord.append(String.format("%-11s", "Routing"));
			pceRecord.append(String.format("%-9s", "Eff Date"));
			pceRecord.append(String.format("%-9s", "TranCode"));
			pceRecord.append(String.format("%-10s", "ClassCode"));
			pceRecord.append(String.format("%-16s", "Amount"));
			pceRecord.append(String.format("%-11s", "ReturnCode"));
			pceRecord.append(String.format("%-46s", "Corrected Data"));
			
			pceBufferedFileWriter.write(pceRecord.toString());
			pceBufferedFileWriter.newLine(); 
			pceBufferedFileWriter.flush();
			return true ;
		} catch(Exception e) {
			log.error("IOException caught while writng Header to PCE File."+MiscUtils.printStackTraceToString(e));
			return false;
		}
	}
	/**
	 * Writes each queued row's toString on its own line and flushes after every row. An empty list
	 * still returns true; only a null list returns false.
	 */
	public boolean writeDetailRecordsToPceFile(BufferedWriter pceBufferedFileWriter)	{
		try
		{
			if(pceRecordsList !=null){
				for(JpmcNocPceReport tempPceRec : pceRecordsList){
					pceBufferedFileWriter.write(tempPceRec.toString());
					pceBufferedFileWriter.newLine();
					pceBufferedFileWriter.flush();
				}
				return true;
			}else{
				log.info("No PCE Records found to write");
				return false;
			}
		} catch(Exception e) {
			log.error("IOException caught while writng Detail Records to PCE File."+MiscUtils.printStackTraceToString(e));
			return false;
		}
	}
	/**
	 * Tells the caller whether any batch header seen during validation was a COR batch.
	 */
	public boolean isNOCTransFound(){
		return isNOCTransFound;
	}
	/**
	 * Writes the T trailer with the queued row count zero-padded to eight digits. For example, 42
	 * rows give "T 00000042": T, one pad space, then the digits. No newline follows it.
	 */
	public boolean writeTailerToPceFile(BufferedWriter pceBufferedFileWriter){
		try	{
			// Writing Trailer Data with the zero-padded record count
			StringBuffer pceRecord = new StringBuffer();
			pceRecord.append(String.format("%-2s", "T"));
			pceRecord.append(String.format("%8s", pceRecordsList.size()).replace(' ', '0'));
			
			pceBufferedFileWriter.write(pceRecord.toString());
			pceBufferedFileWriter.flush();
			return true ;
		} catch(Exception e) {
			log.error("IOException caught while writng Tailer to PCE File."+MiscUtils.printStackTraceToString(e));
			return false;
		}
	}

	
	/**
	 * Opens the PCE output file in the configured destination directory, creating that directory
	 * when absent. The name is the configured prefix, a MMddyy_HHmm timestamp and a .TXT suffix.
	 * Returns a buffered writer that is left open, since nothing in this class closes it. On
	 * IOException it logs, sends an alarm and returns null, so callers must check for null before
	 * writing.
	 */
	public BufferedWriter generatePCEFile(){
		File epwfDataFileArchiveLocation = null;
		File jpmcPCEFileArchive = null;
		String pceCompleteFileName = null;

		//generate the file name
		String pceFileName =MiscUtils.getApplicationProperty("JPMCPCEFile", "PceFileName")+new SimpleDateFormat("MMddyy_HHmm").format(new Date(System.currentTimeMillis()))+".TXT";
		BufferedWriter jpmcPCEFileBufferedWriter = null;
		FileWriter jpmcPCEFileWritter = null;

		epwfDataFileArchiveLocation = new File(MiscUtils.getApplicationProperty("JPMCPCEFile", "DestinationLocation"));
		log.info("Archive File Destination " +epwfDataFileArchiveLocation);
		if(!epwfDataFileArchiveLocation.isDirectory()){
			epwfDataFileArchiveLocation.mkdirs();
		}
		pceCompleteFileName = epwfDataFileArchiveLocation+"/"+pceFileName;
		log.info("jpmcPCEFileName " +pceCompleteFileName);
		try {
			jpmcPCEFileArchive = new File(pceCompleteFileName);
			if (!jpmcPCEFileArchive.exists()){
				jpmcPCEFileArchive.createNewFile();
			}
			// createNewFile is skipped for an existing file; opening a FileWriter on it then
			// truncates that file.
			jpmcPCEFileWritter = new FileWriter(jpmcPCEFileArchive);
			jpmcPCEFileBufferedWriter = new BufferedWriter(jpmcPCEFileWritter);
		} catch (IOException ioEx) {
			log.error("Error While creating the JPMC PCE File "+pceFileName,ioEx);
			AlarmLogger.sendEmailandLogAlarm("",
							"JPMC - "+EPWFProcessDef.BatchProcesses.JPMCNSFFileProc.toString(),
							"Failed to create JPMC Capture Request File : \n" + ioEx,
							"Unable to create PCE file",
							6083);
			return null;
		}
		
		return jpmcPCEFileBufferedWriter;
	}

	/**
	 * Validates a return or correction addenda and copies its results into the pending stage and
	 * report rows. Each field check stops at its first failure, after validateRegExOrGetToken has
	 * already added the reason to the report. For COR batches the change reason code decides which
	 * slices from position 35 onward hold the corrected data; for other batches the return reason
	 * code and description are stored.
	 */
	public boolean isValidAddendaRec(String record,StageVendorTransaction stageVendorTransRec,int lineNum, FileProcessStatusReport reportFile, JpmcNsfTransReport jpmcNsfTransReport,boolean isCORBatch)
	{
		String reasonCd = null;
		String reasonDesc = null;
		String addendaTraceNum = null;
		String routingCode = null;
		String changeReasonCd = null;
		String changedInfo = null;
		String newAcctNum = null;
		String newABANum = null;
		String newTransactionCd = null;
		// Regex of characters removed from account numbers before encryption, read from
		// configuration.
		String removeSpclChar =MiscUtils.getApplicationProperty("EPWF.JPMCNSFValidations","RemoveSpclChar");
		//Validate Record length
		if(!isValidRecordLength(record,"AddendaRecord",reportFile))
		{
			return false;
		}
		//validate ReturnReasonCd
		reasonCd = validateRegExOrGetToken("AddendaRecord.ReturnReasonCd", record, lineNum, reportFile);
		if(reasonCd == null)
		{
			return false;
		}
		//validate ReturnReasonDesc
		reasonDesc  = validateRegExOrGetToken("AddendaRecord.ReturnReasonDesc", record, lineNum, reportFile);
		if(reasonDesc == null)
		{
			return false;
		}
		//validate AddendaTraceNum
		addendaTraceNum = validateRegExOrGetToken("AddendaRecord.AddendaTraceNo", record, lineNum, reportFile);
		if(addendaTraceNum == null)
		{
			return false;
		}
		//validate Routing code.
		routingCode = validateRegExOrGetToken("AddendaRecord.RoutingCode", record, lineNum, reportFile);
		if(routingCode == null)
		{
			return false;
		}
		
		if(isCORBatch){
			 // Only a COR addenda carries a change reason code; for any other batch it stays null.
			 changeReasonCd = validateRegExOrGetToken("AddendaRecord.ChangeReasonCd", record, lineNum, reportFile);
			 if(changeReasonCd == null)
			 {
				 return false;
			 }
		}
		if(isCORBatch){
			/*
			 * Store the corrected data of the NOC change code in the StageVendorTransaction;
			 * bank account numbers are encrypted, multiple values are separated by "|".
			 */
			try{
				 // Each NOC code value is read from configuration and compared case-insensitively.
				 // A code that matches none of them leaves the corrected data null in the stage
				 // row. Any exception in this block fails the record.
				 if(propMgr.getStringProperty("NOCCodes","C01").equalsIgnoreCase(changeReasonCd)){//C01	Incorrect DFI Account
						//Remove special characters & whitespaces from the bank account number, then Encrypt
						newAcctNum = (record.substring(35,52).trim().replaceAll(removeSpclChar, ""));
						changedInfo = CryptographyUtil.encryptData(newAcctNum);
					}else if(propMgr.getStringProperty("NOCCodes","C02").equalsIgnoreCase(changeReasonCd)){	//C02	Incorrect Transit/ABA Number
						newABANum = (record.substring(35,44).trim());
						changedInfo = newABANum;
					}else if(propMgr.getStringProperty("NOCCodes","C03").equalsIgnoreCase(changeReasonCd)){	//C03	Incorrect DFI Account Number & ABA Number
						newABANum = (record.substring(35,44).trim());
						newAcctNum= CryptographyUtil.encryptData(record.substring(47,64).trim().replaceAll(removeSpclChar,""));
						//changedInfo creation.Data format is "NewABANum|NewAcctNum"
						changedInfo = newABANum+"|"+newAcctNum;
					}else if(propMgr.getStringProperty("NOCCodes","C04").equalsIgnoreCase(changeReasonCd)){	//C04	Incorrect Individual Name
						String newName = record.substring(35,57).trim();
						changedInfo = newName;
					}else if(propMgr.getStringProperty("NOCCodes","C05").equalsIgnoreCase(changeReasonCd)){	//C05	Incorrect Transaction code
						newTransactionCd = record.substring(35,37).trim();
						changedInfo = newTransactionCd;
					}else if(propMgr.getStringProperty("NOCCodes","C06").equalsIgnoreCase(changeReasonCd)){	//C06	Incorrect DFI Account Number & Transaction code
						newAcctNum = CryptographyUtil.encryptData(record.substring(35,52).trim().replaceAll(removeSpclChar,""));
						newTransactionCd = record.substring(55, 57).trim();
						//changedInfo creation.Data format is "NewAcctNumber|NewTransCode"
						changedInfo = newAcctNum+"|"+newTransactionCd ;
					}else if(propMgr.getStringProperty("NOCCodes","C07").equalsIgnoreCase(changeReasonCd)){	//C07	Incorrect ABA number & Incorrect DFI Acct Number & Incorrect Transaction code
						newABANum = record.substring(35,44).trim();
						newAcctNum = CryptographyUtil.encryptData(record.substring(44,61).trim().replaceAll(removeSpclChar,""));
						newTransactionCd = record.substring(61,63).trim();
						//changedInfo creation.Data format is "NewABA|NewAcctNumber|NewTransCode"
						changedInfo = newABANum+"|"+newAcctNum+"|"+newTransactionCd;
					}
					// The stage row stores the corrected data as the response description and the
					// change code as the response code.
					stageVendorTransRec.setPaymentProcessorRespDesc(changedInfo);
					stageVendorTransRec.setPaymentProcessorResponseCd(changeReasonCd);
				}catch(Exception e){
					log.error("Exception Occured while encrypting new Bank Account Number from the record at line: "+ lineNum,e);
					reportFile.setfailureReasons("Exception Occured while encrypting new Bank Account Number from the record at line: "+ lineNum);
					return false;
			 }
		}else {
			//storing reason code and description for all other Transaction other than NoC(COR).
			stageVendorTransRec.setPaymentProcessorRespDesc(reasonDesc);
			stageVendorTransRec.setPaymentProcessorResponseCd(reasonCd);
		}
		//routing code completed with its check digit
		stageVendorTransRec.setPrevBankRoutingCd(getRouthingCode(routingCode));
		// The addenda trace number becomes the vendor transaction id. The report row always
		// receives the return reason code and description, COR or not.
		stageVendorTransRec.setVendorTranId(new Long(addendaTraceNum));
		jpmcNsfTransReport.setRoutingCd(getRouthingCode(routingCode));
		jpmcNsfTransReport.setPaymentProcessorResponseCd(reasonCd);
		jpmcNsfTransReport.setPaymentProcessorResponseDesc(reasonDesc);
		
		return true;
	}

	/**
	 * Validates an entry detail record and fills the pending rows: encrypted account, amount,
	 * trace number, the batch effective date as deposit date, and a transaction type. As a side
	 * effect it adds credit and debit amounts to the running batch totals that the batch trailer
	 * later checks. The individual id is looked up as a payment id to tell a payment return from a
	 * pre-note, and that lookup never fails the record.
	 */
	public boolean isValidEntryDetailRec(String record,StageVendorTransaction stageVendorTransRec,int lineNum, FileProcessStatusReport reportFile, Date effEntryDate,JpmcNsfTransReport jpmcNsfTransReport, boolean isCORBatch)
	{
		String transCd = null;
		String dollorAmt = null;
		String IdNum = null;
		String traceNum = null;
		Payment payment = null;
		String acctNum = null;
		String removeSpclChar =MiscUtils.getApplicationProperty("EPWF.JPMCNSFValidations","RemoveSpclChar"); 
		//Validate Record length
		if(!isValidRecordLength(record,"EntryDetailRecord",reportFile)){
			return false;
		}
		//Validate Transaction Code
		transCd = validateRegExOrGetToken("DetailRecord.TransCode", record, lineNum, reportFile);
		if(transCd == null)
		{
			return false;
		}
		//Validate Individualz Identification Number
		IdNum = (validateRegExOrGetToken("DetailRecord.IndividualIdNum", record, lineNum, reportFile));
		if(IdNum == null)
		{
			return false;
		}
		//remove input specialCharacters using input String IdNum
		IdNum = IdNum.replaceAll(removeSpclChar, "");
		//Validate Dollar Amount
		dollorAmt = validateRegExOrGetToken("DetailRecord.DollarAmt", record, lineNum, reportFile);
		if(dollorAmt == null)
		{
			return false;
		}
		//Validate Trace No
		traceNum = validateRegExOrGetToken("DetailRecord.DetailTraceNo", record, lineNum, reportFile);
		if(traceNum == null)
		{
			return false;
		}
		
		//Validate Bank Account Number and Encrypt it
		acctNum = validateRegExOrGetToken("DetailRecord.DFIAccountNumber", record, lineNum, reportFile);
		if(acctNum == null)
		{
			return false;
		}
		//remove input specialCharacters using input String accUm
			acctNum = acctNum.replaceAll(removeSpclChar, "");
		try
		{
			stageVendorTransRec.setBankAcctNum(CryptographyUtil.encryptData(acctNum));
		}catch(Exception e)
		{
			log.error("Exception Occured while encrypting Bank Account Number from the record at line: "+ lineNum);
			reportFile.setfailureReasons("Exception Occured while encrypting Bank Account Number from the record at line: "+ lineNum);
			return false;
		}
		
		//Set the corresponding values to the WF vendor transaction ojbect
		stageVendorTransRec.setPaymentAmt(MiscUtils.getActualValueWithDecimalPlaces(dollorAmt));
		stageVendorTransRec.setVendorOriginalPaymentId(new Long(traceNum));
		stageVendorTransRec.setDepositDate(effEntryDate);
		
	    // COR entries are typed N and add nothing to the batch totals, so a COR batch trailer is
	    // compared against zero amounts.
	    if(isCORBatch){
			stageVendorTransRec.setTransactionTypCd(EPWFVendorConstants.VENDOR_TRANSACTION_TYPE.N.name());
		}else {if(CHECK_CREDIT_CODE.equals(transCd) || SAVING_CREDIT_CODE.equals(transCd)){
			stageVendorTransRec.setTransactionTypCd(EPWFVendorConstants.VENDOR_TRANSACTION_TYPE.R.name());
			// Totals keep scale 8, but the trailer comparison uses compareTo, which ignores scale,
			// so 123.45000000 matches a trailer value of 123.45.
			batchCreditAmt =batchCreditAmt.add(BigDecimal.valueOf(stageVendorTransRec.getPaymentAmt())).setScale(8,RoundingMode.HALF_UP);
		}else if(CHECK_DEBIT_CODE.equals(transCd) || SAVING_DEBIT_CODE.equals(transCd)){
			stageVendorTransRec.setTransactionTypCd(EPWFVendorConstants.VENDOR_TRANSACTION_TYPE.B.name());
			batchDebitAmt =batchDebitAmt.add(BigDecimal.valueOf(stageVendorTransRec.getPaymentAmt())).setScale(8,RoundingMode.HALF_UP);
			}
		}	
		
		try{
			//get paymentID from the payment table and use the same to obtain billingApplAcctNum and the bankAcctNum ,in case the input string is the prenote respose 
			//the following function call to payment will return null and that value is being handled properly
			payment = pmtDao.findEntityById(new Long(IdNum.trim()));
			if(payment != null){
				stageVendorTransRec.setOriginalPaymentId(payment.getPaymentId());
				jpmcNsfTransReport.setBillingApplicationAccntId(payment.getBillingApplicationAccntId());
				jpmcNsfTransReport.setPaymentProcessDate(DateUtil.formatDateMMddyyyy(payment.getPaymentProcDt()));
				jpmcNsfTransReport.setRemarks("Payment");
			}
		}catch(Exception exception){
			log.error("Caught exception while getting the payment record for:"+IdNum.trim(), exception);
		}
		//incase the payment is failed for prenote response (no payment id assosiated with it and not a NoC)
		if(jpmcNsfTransReport.getBillingApplicationAccntId() == null){
			jpmcNsfTransReport.setBillingApplicationAccntId(IdNum.trim());
			jpmcNsfTransReport.setPaymentProcessDate(DateUtil.formatDateMMddyyyy(new Date()));
			jpmcNsfTransReport.setRemarks("Pre-Note");
			// Only non-COR entries without an original payment get the billing id, zero amount and
			// masked account here, so persistStageVendorTransactionRecs needs no payment to fill
			// these fields for them.
			if(stageVendorTransRec!=null && stageVendorTransRec.getOriginalPaymentId()== null && (!EPWFVendorConstants.VENDOR_TRANSACTION_TYPE.N.toString().equals(stageVendorTransRec.getTransactionTypCd()))){
				stageVendorTransRec.setBillingApplicationAccntId(IdNum.trim());
				stageVendorTransRec.setOriginalPaymentAmt(Double.valueOf("0"));
				if(!MiscUtils.isStringNullOrEmpty(acctNum)){
					/*
					 * retrieving last four characters of the Payment Account Number to display in email and UI incase of pre-note failure
					 */
					String dfiAccntNum = "********"+acctNum.substring(acctNum.length()-4);
					stageVendorTransRec.setMaskedPmtAccntNumbr(dfiAccntNum); 
				}
			}
		}
		// Name from positions 54-76 and account text from 12-29 go into the report row without
		// further validation.
		jpmcNsfTransReport.setFullName(record.substring(54,76).toString().trim());
		jpmcNsfTransReport.setBankAccountNum(record.substring(12,29).toString().trim());
		jpmcNsfTransReport.setPaymentAmount(MiscUtils.getActualValueWithDecimalPlaces(dollorAmt));
		return true;
	}

	/**
	 * Builds the batch header row for the loaded file. It sets the vendor-transaction type,
	 * source, destination and vendor codes from the APPLICATION_CD constants, status
	 * LoadInProgress, and delivery and receipt times both set to now. The caller supplies the
	 * aggregate amount, file name and sequence number, and nothing is persisted here.
	 */
	public BatchTransaction buildBatchTransactionRecord(Double aggAmt, String fileName, Long seqNum) {
     log.info("(+) buildBatchTransactionRecord()");
		
		BatchTransaction batchTransactionRecord = new BatchTransaction();
		
		batchTransactionRecord.setBatchTransactionTyp(EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP.VendorTrans.name());
		batchTransactionRecord.setBatchDeliveryDttm(new Timestamp(Calendar.getInstance().getTimeInMillis()));
		batchTransactionRecord.setBatchFileNm(fileName);
		batchTransactionRecord.setBatchTransactionSeqNo(seqNum);
		batchTransactionRecord.setAggregatedTransactionAmt(aggAmt);
		batchTransactionRecord.setReceiptDeliveryDttm(new Timestamp(Calendar.getInstance().getTimeInMillis()));
		batchTransactionRecord.setSourceApplicationCd(EPWFReferenceDataConstants.APPLICATION_CD.JPMC.name());
		batchTransactionRecord.setDestinationApplicationCd(EPWFReferenceDataConstants.APPLICATION_CD.EPWF.name());
		batchTransactionRecord.setBatchStatusCd(EPWFReferenceDataConstants.BATCH_STATUS_CD.LoadInProgress.name());
		batchTransactionRecord.setVendorCd(EPWFReferenceDataConstants.APPLICATION_CD.JPMC.name());
		
		AuditingFields auditFields = new AuditingFields();
		
		batchTransactionRecord.setAuditFields(auditFields);
		
		log.info("(-) buildBatchTransactionRecord()");
		
		return batchTransactionRecord;
	}
	/**
	 * Stamps each staged row with the batch id, vendor code, ACH method, Pending record status and
	 * SC transaction status, and inserts it. Missing masked account, billing id and original
	 * amount are filled from the linked payment first. The original amount is payment plus
	 * convenience fee plus tax, e.g. 100.00 + 2.50 + 0.75 = 103.25. The first failure records the
	 * row in the report and returns false; rows inserted before it are not undone here.
	 */
	public static boolean persistStageVendorTransactionRecs(Long batchTransactionID,FileProcessStatusReport reportFile, List<StageVendorTransaction> stageVendorTransList) throws ServiceLocatorException
	{
		log.info("(+) persistStageVendorTransactionRecs()");
		StageVendorTransactionDAO stageVendorTransactionDao = (StageVendorTransactionDAO)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.StageVendorTransactionDAO");
		PaymentDao paymentDao = (PaymentDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
		Payment orgPayRec = null;
		for (StageVendorTransaction stageVendorTransRec: stageVendorTransList)
		{
			try
			{
				//persist the stageVendorTransaction record in to staging_vendorTransaction table
				if(stageVendorTransRec != null && stageVendorTransRec.getOriginalPaymentId() != null){
					orgPayRec = paymentDao.findEntityById(stageVendorTransRec.getOriginalPaymentId());
				}
				stageVendorTransRec.setBatchTransactionId(batchTransactionID);
				stageVendorTransRec.setPaymentProcessorCd(EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.JPMC.name());
				stageVendorTransRec.setVendorPmtMtd(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ACH.name());
				stageVendorTransRec.setRecordStatusCd(EPWFReferenceDataConstants.RECORD_STATUS_CD.Pending.name());
				stageVendorTransRec.setTransStatusCd(EPWFReferenceDataConstants.TRANSACTION_STATUS_CD.SC.name());
				
				AuditingFields auditDetails = new AuditingFields();
				stageVendorTransRec.setAuditFields(auditDetails);
				
	                       
				if(stageVendorTransRec.getMaskedPmtAccntNumbr() == null){
					stageVendorTransRec.setMaskedPmtAccntNumbr(orgPayRec.getMaskedPaymentAcctNo());
				}
	                   
                if(stageVendorTransRec.getBillingApplicationAccntId() == null){
					stageVendorTransRec.setBillingApplicationAccntId(orgPayRec.getBillingApplicationAccntId());
				}
                
                if(stageVendorTransRec.getOriginalPaymentAmt() == null){
					stageVendorTransRec.setOriginalPaymentAmt(orgPayRec.getPaymentAmt()+orgPayRec.getConvenienceFeeAmt()+orgPayRec.getTotalTaxAmt());
				}
				stageVendorTransactionDao.createEntity(stageVendorTransRec);
			}catch(Exception e)
			{
				log.error("Exception occured while persisting in to StageVendorTransaction table  : ", e);
				reportFile.setfailureReasons("Exception Occurred while inserting Detail Record : "+stageVendorTransRec.toString());
				reportFile.setfailureReasons("Unable to load record in to StageVendorTransaction table : "+stageVendorTransRec.toString());
				return false;
			}
		}
		log.info("(-) persistStageVendorTransactionRecs()");
		
		return true;
		
	}

	/**
	 * Reads a property of the form regex;start;end from the validations group, cuts the record
	 * from start to end, trims the result and returns it only if it is non-empty and matches the
	 * regex. For example, "[0-9]{2};1;3" applied to a record beginning with 621 yields 21. An
	 * empty or non-matching token adds a failure reason to the report and returns null, so callers
	 * need only a null check.
	 */
	public String validateRegExOrGetToken(String propValue, String record, int lineNum, FileProcessStatusReport reportFile)
	{
		log.info("(+) validateRegExOrGetToken()");
		String propval ;
		String[] propValues;
		String regEx;
		String startIndex;
		String endIndex;
		propval = MiscUtils.getApplicationProperty("EPWF.JPMCNSFValidations", propValue);
		propValues = propval.split(";");
		regEx = propValues[0].trim();
		startIndex = propValues[1];
		endIndex = propValues[2];
		String token = (record.substring(Integer.parseInt(startIndex), Integer.parseInt(endIndex))).trim();
		if(!MiscUtils.isStringNullOrEmpty(token)){
			if(!token.matches(regEx)){
				log.info("Invalid "+propValue+": "+token);
				reportFile.setfailureReasons("Invalid "+propValue+" "+token+" in file at line number "+lineNum);
				
				return null;  
			}else{
				log.info("(-) validateRegExOrGetToken(), Record Token is:" + token);
				return token;
			}
		}else{
			log.info("Mandatory field - "+propValue+" is null in the file at line number "+lineNum);
			reportFile.setfailureReasons("Mandatory field - "+propValue+" is null in the file at line number "+lineNum);
			return null;
		}
	}
	
	/**
	 * Compares the record with the configured record length; a null record passes this check.
	 */
	public boolean isValidRecordLength(String record,String recordType, FileProcessStatusReport reportFile)
	{
		int recordLength = Integer.parseInt(MiscUtils.getApplicationProperty("EPWF.JPMCNSFValidations", "RecordLength"));
		if((record != null) && (record.length() != recordLength) )
		{
			log.info("The length of record for "+recordType+ " is Invalid");
			reportFile.setfailureReasons("The length of record for "+recordType+ " is Invalid");
			return false;
		}
		return true;
	}
	
	public boolean isValidHeaderRecord(String headerRec, FileProcessStatusReport reportFile)
	{
		log.info("(+) isValidHeaderRecord()");
		//Validate Record length
		if(!isValidRecordLength(headerRec,"Header",reportFile))
		{
			return false;
		}
		
		if(validateRegExOrGetToken("FileHeader.Destination", headerRec,1,reportFile) == null){
			return false;
		}
		if(validateRegExOrGetToken("FileHeader.Origin", headerRec,1,reportFile) == null){
			return false;
		}
		if(validateRegExOrGetToken("FileHeader.DestinationName", headerRec,1,reportFile) == null){
			return false;
		}
		if(validateRegExOrGetToken("FileHeader.OriginName", headerRec,1,reportFile) == null){
			return false;
		}
		log.info("(-) isValidHeaderRecord()");
		return true;
	}
	
	/**
	 * Checks the batch header's length, company name and company identification, stopping at the
	 * first failure.
	 */
	public boolean isValidBatchHeaderRecord(String batchHeaderRec,int lineNum,FileProcessStatusReport reportFile)
	{
		log.info("(+) isValidBatchHeaderRecord()");
		//Validate Record length
		if(!isValidRecordLength(batchHeaderRec,"BatchHeader",reportFile)){
			return false;
		}
		if(validateRegExOrGetToken("BatchHeader.CompanyName", batchHeaderRec,lineNum,reportFile) == null){
			return false;
		}
		if(validateRegExOrGetToken("BatchHeader.CompanyIdentificationName", batchHeaderRec,lineNum,reportFile) == null){
			return false;
		}
		
		log.info("(-) isValidBatchHeaderRecord()");
		return true;
	}

	/**
	 * Checks a batch trailer against totals gathered from its entries. The record count must equal
	 * recCountOfBatch, and the credit and debit amounts in cents must equal the running batch
	 * totals. On success each batch total is added to its file total and reset to zero. A missing
	 * credit amount skips that check and leaves the batch credit total as it was; a missing debit
	 * amount or count fails the trailer.
	 */
	public boolean isValidBatchTrailerRecord(String batchtrailerRec,int lineNum,FileProcessStatusReport reportFile, int recCountOfBatch)
	{
		log.info("(+) isValidBatchTrailerRecord()");
		//Validate Record length
		if(!isValidRecordLength(batchtrailerRec,"BatchTrailer",reportFile))
		{
			return false;
		}
		
		if(validateRegExOrGetToken("BatchTrailer.CompanyIdentification", batchtrailerRec,lineNum,reportFile) == null)
		{
			return false;
		}
		String recCountFromTrailer = validateRegExOrGetToken("BatchTrailer.BatchCount", batchtrailerRec,lineNum,reportFile);
		if(recCountFromTrailer != null)
		{
			if(recCountOfBatch != Integer.parseInt(recCountFromTrailer))
			{
				log.info("Invalid Entry/Addenda Record Count "+recCountFromTrailer);
				reportFile.setfailureReasons("Invalid Entry/Addenda Record Count "+recCountFromTrailer+"in file at line number "+lineNum);
				return false;
			}
		}
		else{
			return false;
		}
		// The count is added only after it matched, so the file count reflects accepted batches
		// only.
		addendaOrDetailRecCountOfFile = addendaOrDetailRecCountOfFile + recCountOfBatch;
		
		String totalCreditAmt = validateRegExOrGetToken("BatchTrailer.TotalCreditAmt", batchtrailerRec,lineNum,reportFile);
		if(totalCreditAmt != null)
		{
			// Amounts are in cents: 0000012345 divided by 100 gives 123.45 at scale 2.
			BigDecimal creditAmount = ((new BigDecimal (totalCreditAmt.trim())).divide(new BigDecimal(100))).setScale(2, RoundingMode.HALF_UP);
			if(creditAmount.compareTo(batchCreditAmt)!= 0){					
				log.info("Invalid Total Credit Amount "+creditAmount);
				reportFile.setfailureReasons("Invalid Total Credit Amount "+creditAmount+"in file at line number "+lineNum);
				return false;
			}
			fileCreditAmt = fileCreditAmt.add(batchCreditAmt).setScale(2,RoundingMode.HALF_UP);
			batchCreditAmt=new BigDecimal(0);
		}
		
		String totalDebitAmt = validateRegExOrGetToken("BatchTrailer.TotalDebitAmt", batchtrailerRec,lineNum,reportFile);
		if(totalDebitAmt != null)
		{
			BigDecimal debitAmount = new BigDecimal (totalDebitAmt.trim()).divide(new BigDecimal(100)).setScale(2, RoundingMode.HALF_UP);
			if(debitAmount.compareTo(batchDebitAmt)!=0)
			{
				log.info("Invalid Total Debit Amount "+debitAmount);
				reportFile.setfailureReasons("Invalid Total Debit Amount "+debitAmount+"in file at line number "+lineNum);
				return false;
			}
		}
		else{
			return false;
		}
		fileDebitAmt = fileDebitAmt.add(batchDebitAmt).setScale(2,RoundingMode.HALF_UP);
		batchDebitAmt = new BigDecimal(0);
		
		log.info("(+) isValidBatchTrailerRecord()");
		return true;
	}

	public boolean isValidFileStructure(List<String> fileRecords, FileProcessStatusReport reportFile){
		int recIdNumFromFile = 0;
		int recIdNumExp = 0;
		int lineNum = 0;
		int detailsRecCount = 0;
		int addendaRecCount = 0;
		for( int recCount = 0; recCount < fileRecords.size(); recCount++){
			recIdNumFromFile =getIdVal(fileRecords.get(recCount));
			lineNum = recCount+1;
			if(recIdNumFromFile == 0){
				log.info("Record starts with wrong value,wrong file structure at line number"+lineNum);
				reportFile.setfailureReasons("Record starts with wrong value,wrong file structure at line number"+lineNum);
				return false;
			}else if(recCount == 0){
				if(recIdNumFromFile != 1){
					log.info("File Header is missing,wrong file structure at line number"+lineNum);
					reportFile.setfailureReasons("File Header is missing,wrong file structure at line number"+lineNum);
					return false;
				}
				recIdNumExp = 5;
			}else if(recCount == fileRecords.size()-1 && recIdNumFromFile != 9){
				log.info("File Trailer is missing,wrong file structure at line number"+lineNum);
				reportFile.setfailureReasons("File Trailer is missing,wrong file structure at line number"+lineNum);
				return false;
			}else if(recIdNumExp == 5){
				if (recIdNumFromFile != 5){
					if( recIdNumFromFile == 9 && recCount == 1){
						log.info("No Batch records found,wrong file structure at line number"+lineNum);
						reportFile.setfailureReasons("No Batch records found,wrong file structure at line number"+lineNum);
						return false;
					}
					log.info("Batch Haeder record is missing,wrong file structure at line number"+lineNum);
					reportFile.setfailureReasons("Batch Haeder record is missing,wrong file structure at line number"+lineNum);
					return false;
				}
				recIdNumExp = 6;
			}else if(recIdNumExp == 6){
				if (recIdNumFromFile == 6 ){
					recIdNumExp = 6;
					detailsRecCount++;
				}else if ( recIdNumFromFile == 5){
					log.info("Batch Not ended But Batch Header record found ,wrong file structure at line number"+lineNum);
					reportFile.setfailureReasons("Batch Not ended But Batch Header record found ,wrong file structure at line number"+lineNum);
					return false;
				}else if ( recIdNumFromFile ==7){
					// An addenda is rejected only if no entry has appeared yet in this batch; it
					// is not tied to the record directly before it.
					if( detailsRecCount==0){
						log.info("Detail Record was missed,instaed Addenda found,wrong file structure at line number"+lineNum);
						reportFile.setfailureReasons("Detail Record was missed,instaed Addenda found,wrong file structure at line number"+lineNum);
						return false;
					}
					recIdNumExp = 6;
					addendaRecCount++;
				}else if ( recIdNumFromFile ==8){
					// A batch trailer needs at least one entry or addenda before it; both counters
					// then restart for the next batch.
					if(addendaRecCount==0 && detailsRecCount == 0){
						log.info("Detail records were missed,,wrong file structure at line number"+lineNum);
						reportFile.setfailureReasons("Detail records were missed,,wrong file structure at line number"+lineNum);
						return false;
					}
					recIdNumExp = 9;
					addendaRecCount = 0;
					detailsRecCount =0;
				}else if ( recIdNumFromFile ==9){
					// A 9 inside an open batch always fails; the message only differs when it is
					// the file's last record.
					if(recCount== fileRecords.size()-1){
						log.info("Last Batch Trailer was missed in this file at line number"+lineNum);
						reportFile.setfailureReasons("Last Batch Trailer was missed in this file at line number"+lineNum);
						return false;
					}
					log.info("Batch Trailer was missed, wrong file structure at line number"+lineNum);
					reportFile.setfailureReasons("Batch Trailer was missed, wrong file structure at line number"+lineNum);
					return false;
				}
			}else if (recIdNumExp == 9){
				if ( recIdNumFromFile ==6 || recIdNumFromFile ==7 ||  recIdNumFromFile ==8){
					log.info("Batch Haeder was missed in this batch at line number"+lineNum);
					reportFile.setfailureReasons("Batch Haeder was missed in this batch at line number"+lineNum);
					return false;
				}else if ( recIdNumFromFile ==1){
					log.info("File Haeder should be one and appear as fisrt record,wrong file structure at line number"+lineNum);
					reportFile.setfailureReasons("File Haeder should be one and appear as fisrt record,wrong file structure at line number"+lineNum);
					return false;
				}else if ( recIdNumFromFile ==5){
					recIdNumExp = 6;
				}
			}
		}
		return true;
	}
	
	/**
	 * Reads the first character as a digit. A non-digit first character or an empty record gives
	 * 0, which isValidFileStructure rejects.
	 */
	public int getIdVal(String fileRec){
		int recIdVal = 0;
		try{
			recIdVal = Integer.valueOf(fileRec.substring(0, 1));
		}catch (Exception exception){
			//a non-numeric record type yields 0
		}
		return recIdVal;
	}
	
	/**
	 * Entry point for one file. It resolves the payment DAO first because the detail pass uses it,
	 * then runs the structure check, the header check, the detail pass that fills the caller's
	 * lists, and the trailer check, stopping at the first failure. Only a true result means the
	 * lists, the file totals and the PCE rows are complete.
	 */
	public boolean validateFile(List<String> fileRecords, FileProcessStatusReport reportFile,List<StageVendorTransaction> stageVendorTransList, List<JpmcNsfTransReport> jpmcNsfTransReportList) throws ServiceLocatorException
	{
		log.info("(+) validateFileStructure()");
		pmtDao = (PaymentDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
		if (fileRecords==null || fileRecords.isEmpty()){
			log.info("Empty file recieved from JPMC");
			reportFile.setfailureReasons("Empty file recieved from JPMC. File does not have necessary records");
			return false;
		}
		
		int fileRecordSize = fileRecords.size();
		if (fileRecordSize <=0 || !isValidFileStructure(fileRecords,reportFile)){
			log.info("Records Structure is invalid");
			reportFile.setfailureReasons("File correpted as mentioned,Please verify the file");
			return false;
		}
			String headerRecord = fileRecords.get(0);
			
			if(!isValidHeaderRecord(headerRecord,reportFile))
			{
				return false;
			}
			
			if(!areValidDetailRecords(fileRecords,reportFile,stageVendorTransList,jpmcNsfTransReportList)){
				return false;
			}
			
			String fileTrailerRec = fileRecords.get(fileRecords.size()-1);
			
			// The trailer's line number is the record count, since it is the file's last line.
			if(!isValidFileTrailerRecord(fileTrailerRec,fileRecords.size(),reportFile)){
				stageVendorTransList =null;
				return false;
			}
			log.info("(-)validateFileStructure()");
			return true;
	}
	
	/**
	 * File totals are complete only after validateFile has returned true.
	 */
	public BigDecimal fileCreditAmount()
	{
		
		return fileCreditAmt ;
	}
	public BigDecimal fileDebitAmount()
	{
		return fileDebitAmt;
	}
	

	/**
	 * All four trailer fields are read up front, so every invalid field adds its own report reason
	 * even when an earlier one already decides the result. The batch count and the entry/addenda
	 * count are mandatory; a missing debit or credit total skips its comparison.
	 */
	public boolean isValidFileTrailerRecord(String fileTrailerRec, int lineNum, FileProcessStatusReport reportFile)
	{
		log.info("(+) isValidFileTrailerRecord()");
		if(!isValidRecordLength(fileTrailerRec,"FileTrailer",reportFile)){
			return false;
		} 
		
		String batchCount = validateRegExOrGetToken("FileTrailer.BatchCount", fileTrailerRec, lineNum, reportFile);
		String detailRecCount = validateRegExOrGetToken("FileTrailer.DetailAndAdendaRecCount", fileTrailerRec, lineNum, reportFile);
		String totalDebitDollarAmount = validateRegExOrGetToken("FileTrailer.TotalDebitAmount", fileTrailerRec, lineNum, reportFile);
		String totalCreditDollarAmount = validateRegExOrGetToken("FileTrailer.TotalCreditAmount", fileTrailerRec, lineNum, reportFile);
		
		/* Batch count and detail record count are mandatory in the FileTrailer record*/
		if(batchCount != null ){
			if(noOfBatches != Integer.parseInt(batchCount)){				
				log.info("Invalid Batch Record Count "+batchCount);
				reportFile.setfailureReasons("Invalid Batch Record Count "+batchCount+"in file at line number "+lineNum);
				return false;
			}
		}
		else{
			return false;
		}
		
		if(detailRecCount != null){
			if(addendaOrDetailRecCountOfFile != Integer.parseInt(detailRecCount)){
				log.info("Invalid Entry/Addenda Record Count "+detailRecCount);
				reportFile.setfailureReasons("Invalid Entry/Addenda Record Count "+detailRecCount+"in file at line number "+lineNum);
				return false;
			}
		}
		else{
			return false;
		} 
		
		if(totalDebitDollarAmount != null){
			BigDecimal fileDebitAmount = new BigDecimal (totalDebitDollarAmount.trim()).divide(new BigDecimal(100)).setScale(2, RoundingMode.HALF_UP);
			if(fileDebitAmount.compareTo(fileDebitAmt)!= 0){					
				log.info("Invalid Total debit Amount "+fileDebitAmount);
				reportFile.setfailureReasons("Invalid Total debit Amount "+fileDebitAmount+"in file at line number "+lineNum);
				return false;
			}
		}
		
		if(totalCreditDollarAmount != null){
			BigDecimal fileCreditAmount = new BigDecimal(totalCreditDollarAmount.trim()).divide(new BigDecimal(100)).setScale(2, RoundingMode.HALF_UP);
			if(fileCreditAmount.compareTo(fileCreditAmt)!= 0){					
				log.info("Invalid Total Credit Amount "+fileCreditAmount);
				reportFile.setfailureReasons("Invalid Total Credit Amount "+fileCreditAmount+"in file at line number "+lineNum);
				return false;
			}
		}
		log.info("(-) isValidFileTrailerRecord()");
		return true;
	}
	
	/**
	 * Appends the ABA check digit to a routing prefix of up to 8 digits, weighting the digits 3,
	 * 7, 1 in turn. The digit is the distance from the weighted sum to the next multiple of ten.
	 * For 11111111 the sum is 3+7+1+3+7+1+3+7 = 32, so the digit is 10-2 = 8 and the result is
	 * 111111118. For 12345678 the sum is 150, so 10-0 = 10 becomes 0. An empty value or one longer
	 * than 8 characters skips the sum and gets 0 appended.
	 */
	private String getRouthingCode(String routingCode){
		int checkDigit =0;
		int checkSumLogic[]= {3,7,1,3,7,1,3,7};
		int sumOfdigits = 0;
		if(!MiscUtils.isStringNullOrEmpty(routingCode) && routingCode.length()<=8){
			for(int loopCounter=0; loopCounter<routingCode.length(); loopCounter++){
				sumOfdigits = sumOfdigits+getValue(routingCode,loopCounter)*checkSumLogic[loopCounter];
			}
			checkDigit = (10-sumOfdigits%10)==10?0:(10-sumOfdigits%10);
		}
		return routingCode+checkDigit;
	}
	
	/**
	 * A non-digit character is logged and counts as 0 in the weighted sum.
	 */
	private int getValue(String routingCode,int index){
		int value = 0;
		try{
			value = Integer.parseInt(routingCode.charAt(index)+"");
		}catch(Exception e){
			log.error("Caught exception in JPMCNSFFileProcessor", e);
		}
		return value;
	}
}
