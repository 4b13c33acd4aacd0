/*
 * Checks that a fixed-width payment posting file, given as a list of lines, has a valid structure.
 * validateFileStructure is the entry point: it needs at least three lines, checks the first line
 * against isValidHeaderRecord and the last against isValidTrailerRecord, then checks every line
 * between with isValidInformationDetailRecord. Each check returns false at the first failure. Some
 * failures also record a reason on the FileProcessStatusReport the caller passes in, which is the
 * only way the caller learns why a file was rejected.
 */
package com.minozo.epwf.batch.posting;

import com.minozo.epwf.batch.reports.FileProcessStatusReport;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.services.dao.BatchTransactionDao;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.services.dao.PaymentServiceMessageTableDao;
import com.minozo.epwf.services.dao.PostingStatusDao;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ValidatePaymentPostingFile {
    PostingStatusDao postingStatusDao;
	PaymentDao paymentDao;
	PaymentServiceMessageTableDao paymentServiceMessageTableDao;
	BatchTransactionDao batchTransactionDao;
	
	private static Log log = LogFactory.getLog(ValidatePaymentPostingFile.class);

	/**
	 * Needs exactly 200 characters and a source application of CRIS, ARMS or PPP, compared
	 * ignoring case, with LATIS first rewritten to ARMS. Vendor id, file name, process date, time
	 * and sequence number are then read from fixed column ranges. Any runtime exception, such as a
	 * null headerRecord, is caught and gives false, and no failure reason is recorded for any
	 * header failure.
	 */
	public static boolean isValidHeaderRecord(String headerRecord, String sourceApplication){
		
		log.info("(+) isValidHeaderRecord()");
		
		try {
		   /* 
		    * Validating Header record between 1-200 columns
		    * Header Record:
		    * Field 1: Record Indicator="H"
		    * Field 2: Vendor ID
		    * Field 3: File Name
		    * Field 4: Blank or Filler
		    * Field 5: Process Date (MMDDYYYY)
		    * Field 6: Process Time
		    * Field 7: Sequence Number
		    */	
			if(headerRecord.length()!= 200){
				log.info("Expecting HeaderRecord of length:"+200 +". Actual RecordLength:"+headerRecord.length());
				return false;
			}
			
			log.info("SourceApplication:"+sourceApplication);
			// LATIS files are validated as ARMS files.
			if (null != sourceApplication ){
				if (EPWFReferenceDataConstants.APPLICATION_CD.LATIS.name().equalsIgnoreCase(sourceApplication) )
				{
					// Rewriting the value here means a LATIS header passes the allowed-application
					// check and then faces the ARMS vendor check, so its vendor id must read ARMS.
					sourceApplication = "ARMS";
				}
			}
			
			if( sourceApplication == null ) {
				log.info("SourceApplication "+sourceApplication+" is not valid");
				return false;
			}else if( EPWFReferenceDataConstants.APPLICATION_CD.CRIS.name().equalsIgnoreCase(sourceApplication)|| EPWFReferenceDataConstants.APPLICATION_CD.ARMS.name().equalsIgnoreCase(sourceApplication)||EPWFReferenceDataConstants.APPLICATION_CD.PPP.name().equalsIgnoreCase(sourceApplication)){
				log.info("SourceApplication:"+sourceApplication);
				}else{
					log.info("SourceApplication "+sourceApplication+" is not valid");
					return false;
			}
			
			// Columns 1 to 7, the seven characters after the record indicator, trimmed. CRIS needs
			// one of the seven listed codes, ARMS needs the vendor id to equal "ARMS" ignoring
			// case, and PPP has no vendor check.
			String vendorId=headerRecord.substring(1, 8).trim();
			if(EPWFReferenceDataConstants.APPLICATION_CD.CRIS.name().equalsIgnoreCase(sourceApplication)){
				if(MiscUtils.isStringNullOrEmpty(vendorId)|| (!vendorId.equalsIgnoreCase("ECRISES")
							&&!vendorId.equalsIgnoreCase("ECRISEN")
							&&!vendorId.equalsIgnoreCase("CCRISCO")
							&&!vendorId.equalsIgnoreCase("CCRISUT")
							&&!vendorId.equalsIgnoreCase("CCRISNM")
							&&!vendorId.equalsIgnoreCase("WCRISWA")
							&&!vendorId.equalsIgnoreCase("WCRISOR"))){
						return false;
				}
			}else if(sourceApplication.equalsIgnoreCase("ARMS")){
				if(! vendorId.equalsIgnoreCase(sourceApplication)){
					log.info("VendorId".concat(vendorId).concat("is not the same as source application.").concat(sourceApplication));
					return false;
				}
			}
			log.info("VendorId:"+vendorId);
			
			// Columns 8 to 42 (35 characters), trimmed, so a file name made only of spaces is
			// rejected.
			String fileName=headerRecord.substring(8, 43).trim(); 
			if( MiscUtils.isStringNullOrEmpty(fileName)){
				log.info("FileName:"+fileName );
				return false;
			}
			
			// Eight untrimmed characters at columns 53 to 60. Because the length is fixed at 200
			// this slice is never empty, so the parse below is the check that rejects bad values.
			String processDate=headerRecord.substring(53, 61); 
			if( MiscUtils.isStringNullOrEmpty(processDate)){
				log.info("ProcessDate:"+processDate);
				return false;
			}
			else {
				try {
					// Checking to see whether the processdate is in MMDDYYYY format.
                   SimpleDateFormat format = new SimpleDateFormat("MMddyyyy");
                   // SimpleDateFormat is lenient by default, so out-of-range numbers roll over
                   // rather than fail. For example, month 13 in "13012024" parses as a date in the
                   // next year; only text that cannot be read as numbers throws ParseException.
                   format.parse(processDate);
				} catch (ParseException e) {
					log.error("Date format parsing exception.ProcessDate:"+processDate,e);
					return false;
				}
			}
			
			// Columns 62 to 64, untrimmed; with the fixed length, only a slice that cannot be
			// taken would fail here, so spaces count as present.
			String ProcessTime=headerRecord.substring(62, 65);
			if( MiscUtils.isStringNullOrEmpty(ProcessTime)){
				log.info("ProcessTime:"+ProcessTime);
				return false;
			}
			
			String sequencenumber=headerRecord.substring(66, 69); 
			if( MiscUtils.isStringNullOrEmpty(sequencenumber)) {
				log.info("SequenceNumber:"+sequencenumber);
				return false;
			}
			
			log.info("Header record is valid ["+headerRecord+"]");
			
		}
		catch(Exception exception){
			log.error("The header record is not valid ["+headerRecord+"]",exception);
		    exception.printStackTrace();
		    return false;
	    }
		log.info("(-) isValidHeaderRecord()");
		return true;
	}
	
	
	/**
	 * Needs 200 characters, a numeric transaction key in columns 1 to 15, an MMddyyyy date in
	 * columns 27 to 34, a status of POSTED, ERRED, REFUND or PENDING in columns 35 to 42, and a
	 * billing account in columns 129 to 154. A reason is recorded on the report for a bad key, an
	 * empty date, a bad status or an exception, but not for a date that fails to parse or an empty
	 * billing account.
	 */
	public static boolean isValidInformationDetailRecord(String informationDetailRecord, FileProcessStatusReport fileProcessStatusReport){
		
		log.info("(+) isValidInformationDetailRecord()");
		try {
			if(informationDetailRecord.length()!= 200){
				log.info("Expecting InformationDetaildRecord of length " +200+". Actual length:"+informationDetailRecord.length());
				return false;
			}
			
			String transkey = informationDetailRecord.substring(1, 16).trim();
			if(MiscUtils.isStringNullOrEmpty(transkey)|| !MiscUtils.isNumeric(transkey.trim())){
				log.info("TransKey is null."+transkey);
				fileProcessStatusReport.setfailureReasons("The transaction key value is invalid:"+transkey);
				return false;
			}
			
			String transdate = informationDetailRecord.substring(27, 35);
			if(MiscUtils.isStringNullOrEmpty(transdate)){
				log.info("transdate is null ".concat(transdate) );
				fileProcessStatusReport.setfailureReasons("The date is invalid "+transdate);
				return false;
			}
			else {
				try {
					// Checking to see whether the startdate is in the MMDDYYYY format
                   SimpleDateFormat format = new SimpleDateFormat("MMddyyyy");
                   format.parse(transdate);
				} catch (ParseException e) {
					log.error("Date format parsing exception.Transdate:"+transdate,e);
					return false;
				}
			}
			
			String status = informationDetailRecord.substring(35, 43).trim();
			if(MiscUtils.isStringNullOrEmpty(status) || (!status.equalsIgnoreCase("POSTED")
					&&!status.equalsIgnoreCase("ERRED")
					&&!status.equalsIgnoreCase("REFUND")
					&&!status.equalsIgnoreCase("PENDING"))) {
				log.info("Status is Null or Invalid.".concat(status)  );
				fileProcessStatusReport.setfailureReasons("The  status is invalid "+status);
				return false; 
			}
			
			// Untrimmed 26-character slice; given the length check it is never empty, so this
			// check only guards the contract of MiscUtils.isStringNullOrEmpty.
			String billingAcctId = informationDetailRecord.substring(129, 155);
			if(MiscUtils.isStringNullOrEmpty(billingAcctId)){
				log.info("BillingAccountId is Null.".concat(billingAcctId)  );
				return false; 
			}
		
			}catch(Exception exception){
				log.error("Error while validating information detail record",exception);
				fileProcessStatusReport.setfailureReasons("The information detail record is not valid ["+informationDetailRecord+"]");
				exception.printStackTrace();
				return false;
			}
			log.info("(-) isValidInformationDetailRecord()");
			return true;
	}
	
	/**
	 * Needs 200 characters and a numeric count in columns 1 to 9 equal to fileRecCount; columns 11
	 * to 19 must also be numeric but are not compared with anything. This method has no catch
	 * block, so any exception reaches the caller.
	 */
	public static boolean isValidTrailerRecord(String trailerRecord, int fileRecCount){
		log.info("(+) isValidTrailerRecord()");
		
		if(trailerRecord.length()!= 200){
			log.info("Expecting TrailerRecord of length "+200+". Actual length:"+trailerRecord.length());
			return false;
		}
		
		String fileCount = trailerRecord.substring(1, 10);
		
		if(!MiscUtils.isNumeric(fileCount) || MiscUtils.isStringNullOrEmpty(fileCount)){
			log.info("FileCount:"+fileCount);
			return false;
		}
		
		int fileCountValue = Integer.parseInt(fileCount);
		// fileRecCount is the full list size, so header and trailer are counted. For example, a
		// file with one header, ten detail lines and one trailer must carry 000000012 here.
		if(fileCountValue != fileRecCount){
			log.info("The Actual RecordCount in the file does not match the RecordCount specified in the TrailerRecord.");
			return false;
		}
		
		String recordCount = trailerRecord.substring(11, 20);
		
		if(!MiscUtils.isNumeric(recordCount) || MiscUtils.isStringNullOrEmpty(recordCount)){
			log.info("RecordCount:"+recordCount);
			return false;
		}
		
		log.info("(-) isValidTrailerRecord()");
		return true;
	}
	
	/**
	 * Returns false for a null or empty list and for a list of fewer than three lines, so a valid
	 * file has at least one detail record. Header checks run before trailer checks, and the detail
	 * lines are checked only after both pass.
	 */
	public static boolean validateFileStructure(List<String> fileRecords,FileProcessStatusReport fileProcessStatusReport,String sourceApplication){
		
		log.info("(+) validateFileStructure()");
		
		String headerRec ,trailerRec;		
		// The count is computed null-safely only so it can be logged before the null check below.
		int totalRecords = (fileRecords == null) ? 0 : fileRecords.size();

		/* Printing total number of records */
		log.info("Total number of records in file="+totalRecords);
				
		if( fileRecords == null || fileRecords.isEmpty() ) {
			return false;
		}
		else
		{
			if(fileRecords.size()> 2){
				headerRec = fileRecords.get(0);
				// An empty first line makes substring throw StringIndexOutOfBoundsException, which
				// this method does not catch, so it propagates to the caller.
				String headerRecordTyp=headerRec.substring(0,1);
				if((headerRecordTyp==null) || (!headerRecordTyp.equalsIgnoreCase("H"))){
					log.info("The header record is null or does not start with H.");	
					fileProcessStatusReport.setfailureReasons("The header record is null or does not start with H.");
					return false;	
				}				
				else
				{
					if(!isValidHeaderRecord(headerRec, sourceApplication)) {
					      return false;
					 }
					
					trailerRec = fileRecords.get(fileRecords.size() - 1);
					String trailerRecordTyp=trailerRec.substring(0,1);
					log.info("TrailerRecord="+ trailerRec);
					
					if((trailerRecordTyp==null) || (!trailerRecordTyp.equalsIgnoreCase("T"))){
						log.info("The trailer record is null or does not start with T.");
						fileProcessStatusReport.setfailureReasons("The trailer record is null or does not start with T.");
						return false;
					}
					else
					{
						// Passing the full list size ties the trailer count to the total number of
						// lines, header and trailer included.
						if( !isValidTrailerRecord( trailerRec, fileRecords.size())) {
							return false;
						}
					}
				}
			 }
			else {
				return false;
			}
			
			log.info("The File has a valid structure.");	
			if( fileRecords == null || fileRecords.isEmpty() ) {
				return false;
			}
			/* loop through the detail records between header and trailer and validate each */
			for( int rndx = 1; rndx < (fileRecords.size() - 1); rndx++ ) 
			{
				// The index runs from 1 to size minus 2, which skips the header at index 0 and the
				// trailer at the last index.
				String informationDetailRecord = fileRecords.get(rndx);
				String recordTyp=informationDetailRecord.substring(0,1);
				log.info("Record length="+informationDetailRecord.length());
				if(recordTyp==null){
					fileProcessStatusReport.setfailureReasons("Record Type is NULL. Expecting H/I/T only");
					return false;
				}
				else if(!recordTyp.equalsIgnoreCase("I")){
					fileProcessStatusReport.setfailureReasons("Invalid record type ["+informationDetailRecord+"]");
			    	return false;	
				}
								
			    // When the detail check fails it may already have recorded its own reason; this
			    // generic reason is recorded after it.
			    if( !isValidInformationDetailRecord( informationDetailRecord,fileProcessStatusReport)) {
			    	fileProcessStatusReport.setfailureReasons("The information detail record is not valid ["+informationDetailRecord+"]");
			    	return false;
			    }
			}
		}
		return true;
	}
}
