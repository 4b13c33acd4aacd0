/*
 * Writes a fixed-width card payment file for one batch of payment details and records that batch
 * in the database. buildFile first creates an in-progress batch transaction through
 * createBatchTransactionRecord, which also stores the previous batch's creation date in a static
 * field that populateHeaderRecord reads later, so that call must come first. It then writes a
 * header line, one line per detail through writeToFile, and a trailer whose count and amount cover
 * only the details actually written, with the amount summed by getTotalTransactionAmt. A record
 * width of 217 or 300 comes from an application switch. On success the batch is marked Sent; on
 * any failure a notification is sent with a subject held in a second static field.
 */
package com.minozo.epwf.batch.rjstdr;

import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.DateUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.utils.NotificationProcessHelper;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.BatchTransaction;
import com.minozo.epwf.model.file.RjforCardPmtsFileDtl;
import com.minozo.epwf.services.dao.BatchTransactionDao;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.mdw.common.exception.DataAccessException;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.services.process.ProcessException;
import com.minozo.mdw.workflow.activity.ControlledActivityException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RJforCardPmtsFileBuilder {

	private static Log logger = LogFactory.getLog(RJforCardPmtsFileBuilder.class);
	/**
	 * Subject of the failure notice. Each failure path in buildFile sets it before the notice is
	 * sent, and as a static field it is shared by every call.
	 */
	private static String rjsTrdFileEmailSubject = null;
	/**
	 * Creation date of the batch whose sequence number is one below the current one.
	 * createBatchTransactionRecord sets it and populateHeaderRecord formats it, so it holds the
	 * value from the latest call of the former.
	 */
	private static Date batchCreateDate = null;
	
	/**
	 * 
	 * @param rjCardFiles
	 * @param fileDestinationLoc
	 * @param rjsFileName
	 * @param dcp
	 * @param batchTransactionSeqNum
	 * @throws ServiceLocatorException
	 * @throws ControlledActivityException
	 * @throws ProcessException 
	 * @throws DataAccessException
	 */
	public static boolean buildFile(List<RjforCardPmtsFileDtl> rjCardFiles,
			String fileDestinationLoc,
			String rjsFileName,
			String dcp,
			Long batchTransactionSeqNum)
			throws ServiceLocatorException, ControlledActivityException, ProcessException, 
			DataAccessException {
		// Returns true only when no step below set isFileGenerated to false. Failures inside the
		// try block are logged, raised as alarms and reported by notification rather than thrown;
		// the DAO lookup just below runs before the try and can still throw.
		logger.info(EPWFLogFormatter.formatStartMethod("buildFile()"));
		logger.debug("rjCardFiles.size(): "+rjCardFiles.size());
		boolean isFileGenerated = true;
		File fileDestination = null;
		File file = null;
		FileWriter fileWritter = null;
		BufferedWriter fileBufferedWriter = null; 
		String currentDate = DateUtil.dateFormattoString(new Date(System.currentTimeMillis()));
		BatchTransactionDao batchTransactionDao = 
			(BatchTransactionDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.BatchTransactionDao");
		String fileName="";
		int totalNumberOfRecords = 0;
		String integrationReleaseSwitch = null;
		try{		

			// The record is created with the full input size plus two as its count and with no
			// file name; both are replaced below once known. This call also sets batchCreateDate
			// for the header.
			BatchTransaction batchTransaction = 
				createBatchTransactionRecord(batchTransactionSeqNum, new Long(rjCardFiles.size()),null);
			// Read once and passed to every record writer; only ON or OFF, in any case, select a
			// padded width.
			integrationReleaseSwitch = 
				MiscUtils.getApplicationProperty
					("RjsPaymentsFile", 
					 "IntegrationReleaseSwitch");
			fileDestination = new File(fileDestinationLoc);
			// If mkdirs fails, the file creation below throws and takes the ioexception path.
			if (!fileDestination.isDirectory()) {
				fileDestination.mkdirs();
			}
			
			// The batch transaction id makes the name unique per batch; for example destination
			// out, name RJ and id 42 give out/RJ_<current date>_42.txt.
			fileName = fileDestination + "/" + rjsFileName + "_" + currentDate+"_"+batchTransaction.getBatchTransactionId()+".txt";
			
			try{
				file = new File(fileName);
				// An existing file is kept here, but the FileWriter below opens it without append
				// and so empties it.
				if (!file.exists()) {
					file.createNewFile();
				}				
			}catch(IOException ioEx){
				AlarmLogger.sendMessage(5040);
				logger.error("Error While creating the RJ for Card Payment File "+ioEx );
				rjsTrdFileEmailSubject=MiscUtils.getApplicationProperty("RjsCardPaymentsFile", 
						"email.subject.ioexception");
				// Processing continues after this failure; only the flag records it.
				isFileGenerated = false;
			}			
			
			// file is non-null even when creation failed, because only createNewFile can throw in
			// that block. The name is stored on the batch record before any content is written.
			batchTransaction.setBatchFileNm(file.getName());
			// Updating the batch transaction record
			batchTransactionDao.merge(batchTransaction);
			
			try{
				
				// If this fails the buffered writer stays null, so the header write throws and the
				// outer handler replaces the ioexception subject with the general exception
				// subject.
				fileWritter = new FileWriter(fileName);
				fileBufferedWriter = new BufferedWriter(fileWritter);
				
			}catch(IOException ioEx){
				AlarmLogger.sendMessage(5041);
				logger.error("Error While creating the RJ for Card Payment FileWritter object "+ioEx);
				rjsTrdFileEmailSubject=MiscUtils.getApplicationProperty("RjsCardPaymentsFile", 
				"email.subject.ioexception");
				isFileGenerated = false;
			}			
			
			// The header must precede every detail. An unknown dcp throws there and is handled by
			// the outer catch.
			if(populateHeaderRecord(fileBufferedWriter, 
								batchTransactionSeqNum, 
								dcp,
							    integrationReleaseSwitch)){
				
				Iterator<RjforCardPmtsFileDtl> rjCardFilesIterator = rjCardFiles.iterator();
				// Holds only the details actually written, so the trailer amount matches the file
				// contents.
				List<RjforCardPmtsFileDtl> writtenCardFiles = new ArrayList<RjforCardPmtsFileDtl>();
				
				
				while(rjCardFilesIterator.hasNext()){
					
					RjforCardPmtsFileDtl cardFileDtl = rjCardFilesIterator.next();
//					populate batch membership record 					

					if((cardFileDtl.isTopDetail())){					
						// Only top details get a membership record; other details are written
						// without one.
						try{
							
							RjsTdrProcessUtil.createBatchMembershipRecord(
									cardFileDtl.getPaymentId(), 
									batchTransaction.getBatchTransactionId(), 
									batchTransactionDao);							
						}catch(Exception e){
							AlarmLogger.sendMessage(9001);
							logger.error("Caught Dao Exception while creating Batch Membership record for Payment Id: "+cardFileDtl.getPaymentId()+
									" Transaction Id: "+ batchTransaction.getBatchTransactionId(), e);
							// This detail is not written when its membership record fails. The
							// trailer amount and the stored batch record count cover only the
							// details written.
							continue;
						}
					}
					
					// A failed write stops the loop at once. The trailer is still written for the
					// details already in the file, but the batch is not marked Sent.
					if(writeToFile(fileBufferedWriter,cardFileDtl,integrationReleaseSwitch)){
						totalNumberOfRecords++;
						writtenCardFiles.add(cardFileDtl);
					}else{
						AlarmLogger.sendMessage(5040);
						logger.error("Error While creating the RJ for Card File Detail Record");
						rjsTrdFileEmailSubject=MiscUtils.getApplicationProperty("RjsCardPaymentsFile", 
								"email.subject.datafail");
						isFileGenerated = false;
						break;
					}					
					 
				}
				
				// The trailer is attempted even after a detail failure; for example 3 written
				// details summing to 12.50 give a count of 5 and an amount of 000000001250 with
				// sign +.
				if(!populateTrailerRecord(fileBufferedWriter, totalNumberOfRecords, getTotalTransactionAmt(writtenCardFiles),integrationReleaseSwitch)){
					AlarmLogger.sendMessage(5043);
					logger.error("Error While creating the RJ for Card File Trailer Record");					
					rjsTrdFileEmailSubject=MiscUtils.getApplicationProperty("RjsCardPaymentsFile", 
					"email.subject.trailerfail");
					isFileGenerated = false;
					
				}
				else if(isFileGenerated){
					// Updating the batch transaction record
					batchTransaction.setBatchRecordCnt(new Long(totalNumberOfRecords+2));
					// The stored count is the written details plus header and trailer, the same
					// figure the trailer carries, and it replaces the input-size count set at
					// creation. Only then does the status move from Inprogress to Sent, stamped
					// with the current time.
					batchTransactionDao.merge(batchTransaction);
					batchTransactionDao.updateBatchTransactionStatus(batchTransaction.getBatchTransactionId(),
							EPWFReferenceDataConstants.BATCH_STATUS_CD.Sent.toString(), "EPWF_APP",
							new Timestamp(new Date().getTime()), null);
				}
							
				
						
			}else{
				AlarmLogger.sendMessage(5042);
				logger.error("Error While creating the RJ for Card File Header Record");					
				rjsTrdFileEmailSubject=MiscUtils.getApplicationProperty("RjsCardPaymentsFile", 
				"email.subject.headerfail");
				isFileGenerated = false;
			}
			
				
		
		}catch(Exception exception){
		// Catches anything thrown above, including from the header and trailer writers and the DAO
		// calls; the batch keeps the Inprogress status it was created with.
		logger.error("Exception Occured in populateFileDetails "+exception);
		rjsTrdFileEmailSubject=MiscUtils.getApplicationProperty("RjsCardPaymentsFile", 
				"email.subject.exception");
		isFileGenerated = false;		
	}
	finally{
		
		// Both writers wrap the same stream. A failure while closing raises alarm 5001 but does
		// not change the returned result.
		try {
			if (fileWritter != null) {
				fileWritter.close();
			}
			if (fileBufferedWriter != null) {
				fileBufferedWriter.close();
			}
			logger.debug("Closed files");
		} catch (IOException e) {
			AlarmLogger.sendMessage(5001);
			logger.error("Buffered writers are not closed properly");
			e.printStackTrace();
		}		
		
	}
	//invoke SendEmail Notification Process where file content fails.
	if(!isFileGenerated){
		String emailContent="There was an error while processing the file to RJs"+rjsFileName.toString();
		try{
			// fileName is still empty if the failure came before the name was built, for example
			// when creating the batch record threw.
			NotificationProcessHelper.invokeEPWFNotificationProcess(emailContent, rjsTrdFileEmailSubject,fileName);			
		}catch(RemoteException e){
			logger.error("RemoteException while invoking the EPWF NotificationProcess");
			e.printStackTrace();			
		}
	}	
	logger.info(EPWFLogFormatter.formatEndMethod("buildFile()"));
	return isFileGenerated;
	}
	
	/**
	 * method to populate header record 
	 * @param fileBufferedWriter
	 * @param batchTransactionSeqNum
	 * @param dcp
	 * @param integrationReleaseSwitch
	 */
	public static boolean populateHeaderRecord(BufferedWriter fileBufferedWriter,
												Long  batchTransactionSeqNum,
												String dcp,
												String integrationReleaseSwitch) throws Exception{
		// Builds the header from fixed-width fields padded with String.format, which pads but
		// never truncates, so a wider value shifts every later field. It always returns true;
		// problems surface as exceptions.
		logger.info(EPWFLogFormatter.formatStartMethod("populateHeaderRecord()"));
		boolean headerRecordInsertStatus = true;
		String filler = " ";
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		java.util.Date date = Calendar.getInstance().getTime();
		// batchCreateDate must already be set by createBatchTransactionRecord; it gives the
		// previous batch's creation date as yyyy-MM-dd.
		String batchCrDate = format.format(batchCreateDate);
		String formatedDate = format.format(date.getTime());
		format = new SimpleDateFormat("yyyyMM");
		String ymDate = format.format(date.getTime());
		// HH is a 24-hour clock. The six-digit fraction is the milliseconds followed by three
		// zeros, so 45 ms gives "045000".
		format = new SimpleDateFormat("yyyy-MM-dd-HH.mm.ss.SSS'000'");
		String lastDate = format.format(date.getTime());
		// Pads to at least four digits: sequence number 7 gives 0007 and its predecessor 0006,
		// while 12345 stays five digits and widens the field.
		NumberFormat frmt = new DecimalFormat("0000");
		String batch = frmt.format(batchTransactionSeqNum);
		// Sequence number 1 gives a previous value of 0, written as 0000.
		Long prevBatTanSeqNum = batchTransactionSeqNum - 1;
		String prevBatch = frmt.format(prevBatTanSeqNum);
		StringBuffer headerRecord =  new StringBuffer();
		int headerRecordLength = 0;
		// Before padding the fields total 138 characters: 2+50+2+9+4+10+10+4+4+1+6+10+26.
		headerRecord.append(String.format("%-2s","00"));		
		// dcp selects the name prefix and the two-character code. A null dcp throws here, and an
		// unmatched one throws in the final branch.
		if(dcp.equals(RjsTdrFileProcessor.CO_DCP)){				
				headerRecord.append(String.format("%-50s","XBJ.ICC.I040.F92|"+batch));
				headerRecord.append(String.format("%-2s","P5"));
		}else if(dcp.equals(RjsTdrFileProcessor.IA_DCP)){
				headerRecord.append(String.format("%-50s","XBJ.IIC.I040.F92|"+batch));
				headerRecord.append(String.format("%-2s","P2"));
		}else if(dcp.equals(RjsTdrFileProcessor.MN_DCP)){
				headerRecord.append(String.format("%-50s","XBJ.IMC.I040.F92|"+batch));
				headerRecord.append(String.format("%-2s","P1"));
		}else if(dcp.equals(RjsTdrFileProcessor.NM_DCP)){
				headerRecord.append(String.format("%-50s","XBJ.INC.I040.F92|"+batch));
				headerRecord.append(String.format("%-2s","P6"));
		}else if(dcp.equals(RjsTdrFileProcessor.UT_DCP)){
			headerRecord.append(String.format("%-50s", "XBJ.IUC.I040.F92|" + batch));
			headerRecord.append(String.format("%-2s", "P7"));
		}else if(dcp.equals(RjsTdrFileProcessor.WA_DCP)){
			headerRecord.append(String.format("%-50s", "XBJ.IWC.I040.F92|" + batch));
			headerRecord.append(String.format("%-2s", "P4"));
		}else{
			throw new Exception("Unknown DCP type");
	    	}
		headerRecord.append(String.format("%-9s",filler));
		headerRecord.append(String.format("%-4s",filler));		
		headerRecord.append(String.format("%-10s",batchCrDate));
		headerRecord.append(String.format("%-10s",formatedDate));
		headerRecord.append(String.format("%-4s",prevBatch));
		headerRecord.append(String.format("%-4s",batch));		
		headerRecord.append(String.format("%-1s","N"));
		headerRecord.append(String.format("%-6s",ymDate));
		headerRecord.append(String.format("%-10s","CCPO"));
		headerRecord.append(String.format("%-26s",lastDate));
		
		// ON gives 300 characters and OFF gives 217. Any other value, including null, leaves the
		// length at 0, so the 138-character record is not padded.
		if("OFF".equalsIgnoreCase(integrationReleaseSwitch)){
			headerRecordLength = 217;
		} else if("ON".equalsIgnoreCase(integrationReleaseSwitch)){
			headerRecordLength = 300;
		}
		
		if(headerRecord.length() < headerRecordLength){
			int charAdd = headerRecordLength - headerRecord.length();
			for(int i=0;i<charAdd;i++){
				headerRecord.append(" ");
			}
		}
		logger.debug("headerRecord: "+headerRecord);
		fileBufferedWriter.write(headerRecord.toString());
		fileBufferedWriter.newLine();
		fileBufferedWriter.flush();
		logger.info(EPWFLogFormatter.formatEndMethod("populateHeaderRecord()"));
		return headerRecordInsertStatus;
	}
	
	/**
	 * method to populate trailer record
	 * @param fileBufferedWriter
	 * @param totalRecords
	 * @param sumRVNamount
	 * @param integrationReleaseSwitch
	 */
	public static boolean populateTrailerRecord(BufferedWriter fileBufferedWriter,int totalRecords,double sumRVNamount,String integrationReleaseSwitch) throws Exception{
		logger.info(EPWFLogFormatter.formatStartMethod("populateTrailerRecord()"));
		boolean trailerRecordInsertStatus = true;
		int trailerRecordLength = 0;
		String filler = " ";
		StringBuffer trailerRecord = new StringBuffer();
		// Layout is record type 99, 10 spaces, a 13-digit count, 7 spaces, a 12-digit amount and a
		// sign, 45 characters before padding. Like the header, this method returns true or throws.
		trailerRecord.append(String.format("%-2s","99"));		
		trailerRecord.append(String.format("%-10s",filler)); //filler
		NumberFormat frmt = new DecimalFormat("0000000000000");
		String totalRecs = frmt.format(totalRecords+2);//including header record and trailler record.
		trailerRecord.append(String.format("%-13s",totalRecs));
		trailerRecord.append(String.format("%-7s",filler)); //filler
		NumberFormat fr = new DecimalFormat("0000000000.00");
		// The amount is written unsigned with the point removed and two decimals kept, rounded
		// half-even by DecimalFormat default: -1234.5 becomes 000000123450 and its sign goes into
		// the next field as -.
		String amount = fr.format(sumRVNamount);
		if(amount.contains("-")){
			amount = amount.replace("-", "");
		}
		if(amount.contains(".")){
			amount = amount.replace(".", "");
		}		
		trailerRecord.append(String.format("%-12s",amount));
		// A zero total is marked +.
		if(sumRVNamount >= 0){
			trailerRecord.append(String.format("%-1s","+"));
		}else{
			trailerRecord.append(String.format("%-1s","-"));
		}
		
		// Same width rule as the header: other switch values leave the 45 characters unpadded.
		if("OFF".equalsIgnoreCase(integrationReleaseSwitch)){
			trailerRecordLength = 217;
		} else if("ON".equalsIgnoreCase(integrationReleaseSwitch)){
			trailerRecordLength = 300;
		}
		
		if(trailerRecord.length() < trailerRecordLength){
			int charAdd = trailerRecordLength - trailerRecord.length();
			for(int i=0;i<charAdd;i++){
				trailerRecord.append(" ");
			}
		}
		logger.debug("trailerRecord: "+trailerRecord);
		// Unlike header and detail lines, the trailer gets no line separator, so the file ends
		// right after it.
		fileBufferedWriter.write(trailerRecord.toString());
		fileBufferedWriter.flush();
		logger.info(EPWFLogFormatter.formatEndMethod("populateTrailerRecord()"));
		return trailerRecordInsertStatus;
	}
	
	/**
	 * method to create batch transaction record
	 * @param batchTransactionSeqNum
	 */
	public static BatchTransaction createBatchTransactionRecord(Long batchTransactionSeqNum,Long recordCnt,String  fileName) throws ServiceLocatorException, EPWFDAOException{
		
		// Persists a new in-progress TDR_RJS batch from EPWF to RJS and returns the entity given
		// back by createEntity, which buildFile later updates with merge.
		logger.info(EPWFLogFormatter.formatStartMethod("createBatchTransactionRecord()"));
		BatchTransaction batchTransaction = null;		
		BatchTransactionDao batchTransactionDao = (BatchTransactionDao) 
			ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.BatchTransactionDao");		
		batchTransaction = new BatchTransaction();
		batchTransaction.setBatchTransactionSeqNo(batchTransactionSeqNum);
		batchTransaction.setBatchTransactionTyp(EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP.TDR_RJS.toString());
		batchTransaction.setBatchStatusCd(EPWFReferenceDataConstants.BATCH_STATUS_CD.Inprogress.toString());
		batchTransaction.setSourceApplicationCd(EPWFReferenceDataConstants.APPLICATION_CD.EPWF.name());
		batchTransaction.setDestinationApplicationCd(EPWFReferenceDataConstants.APPLICATION_CD.RJS.name());
		batchTransaction.setAuditFields(new AuditingFields());
		// The count includes header and trailer: 10 details give 12.
		batchTransaction.setBatchRecordCnt(recordCnt+2);
		batchTransaction.setBatchFileNm(fileName);
		batchTransaction = batchTransactionDao.createEntity(batchTransaction);
		
		// Reads the batch of the same type with the previous sequence number and stores its
		// creation date in the static field the header uses, so the header depends on that batch
		// being found.
		Long prevSeqNum = batchTransactionSeqNum - 1;
		
		batchCreateDate = batchTransactionDao.getBatchTransactionBySeqNumber(prevSeqNum, EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP.TDR_RJS.toString()).getAuditFields().getCreationDate();
		logger.info(EPWFLogFormatter.formatEndMethod("createBatchTransactionRecord()"));
		return batchTransaction;
	}
		
	
	
	 public static Double getTotalTransactionAmt(List<RjforCardPmtsFileDtl> rjCardFiles ){
		 // Takes each detail's sign from getDtlAmountSign rather than from the amount. A stored
		 // negative is made positive first, then added for + and subtracted for any other sign;
		 // for example +10.00 and -3.50 give 6.50.
		 logger.info(EPWFLogFormatter.formatStartMethod("getTotalTransactionAmt()"));
		Double totalAmt = new Double(0);
		Double amt = new Double(0);
		 for (RjforCardPmtsFileDtl rjCard : rjCardFiles) {
			 amt = new Double(rjCard.getDtlRvnAmount());
			 if(amt<0)
				 amt = 0-amt;
			// The sign must be non-null, since equals is called on it.
			if(rjCard.getDtlAmountSign().equals("+")){
				totalAmt = totalAmt + amt;
			}else{ // when amount sign is "-"
				totalAmt = totalAmt +(0-amt);
			}
		}
		 logger.debug("TotalTransactionAmt: "+totalAmt);
		 logger.info(EPWFLogFormatter.formatEndMethod("getTotalTransactionAmt()"));
		 return totalAmt;
	 }
	
	/**
	 * method to insert record based on type
	 * @param fileBufferedWriter
	 * @param cardFileDtl
	 * @param integrationReleaseSwitch
	 */
	public static boolean writeToFile(BufferedWriter fileBufferedWriter, RjforCardPmtsFileDtl cardFileDtl, String integrationReleaseSwitch){
		// Builds the whole record in memory before writing, so an exception while formatting
		// leaves nothing of this detail in the file. Any exception is caught and reported by
		// returning false.
		logger.info(EPWFLogFormatter.formatStartMethod("writeToFile()"));
		boolean detailRecordInsertStatus = true;	
		try{		
			
		StringBuffer fileBuffer = new StringBuffer();
		// A null field prints as the text null, padded to width; a value longer than its width is
		// not cut and shifts every later field.
		fileBuffer.append(String.format("%-2s",cardFileDtl.getDtlRcdTyp()));
		fileBuffer.append(String.format("%-19s",cardFileDtl.getDtlNacct()));
		fileBuffer.append(String.format("%-2s",cardFileDtl.getDtlEntyOrigCd()));
		fileBuffer.append(String.format("%-4s",cardFileDtl.getDtlEnty()));
		
		fileBuffer.append(String.format("%-4s",cardFileDtl.getDtlSupplierId()));
		fileBuffer.append(String.format("%-10s",cardFileDtl.getDtlAccountNo()));
		fileBuffer.append(String.format("%-10s",cardFileDtl.getDtlLocnId()));
		fileBuffer.append(String.format("%-2s",cardFileDtl.getDtlEntryChrgd()));
		fileBuffer.append(String.format("%-1s",cardFileDtl.getDtlAmountSign()));
		NumberFormat fr = new DecimalFormat("0000000000.00");
		// The amount has no padding format. It is 12 digits for values under ten billion, unsigned
		// with the point removed, so 25.5 gives 000000002550; its sign is the separate field
		// written just before.
		String rvAmount = fr.format(cardFileDtl.getDtlRvnAmount());
		if(rvAmount.contains("-")){
			rvAmount = rvAmount.replace("-", "");
		}
		 if(rvAmount.contains(".")){
			 rvAmount = rvAmount.replace(".", "");
			}
		fileBuffer.append(rvAmount);
		fileBuffer.append(String.format("%-10s",cardFileDtl.getDtlSbsys()));
		fileBuffer.append(String.format("%-12s",cardFileDtl.getDtlEntpId()));
		fileBuffer.append(String.format("%-4s",cardFileDtl.getDtlBusActyCd()));
		fileBuffer.append(String.format("%-1s",cardFileDtl.getDtlUnitsSign()));
		fileBuffer.append(String.format("%-7s",cardFileDtl.getDtlUntCt()));
		fileBuffer.append(String.format("%-20s",cardFileDtl.getDtlProductId()));
		fileBuffer.append(String.format("%-8s",cardFileDtl.getDtlBillDate()));
		fileBuffer.append(String.format("%-9s",cardFileDtl.getDtlRespCdChrgd()));
		fileBuffer.append(String.format("%-9s",cardFileDtl.getDtlRespCdOrig()));
		fileBuffer.append(String.format("%-5s",cardFileDtl.getDtlExpdtrTypCd()));
		fileBuffer.append(String.format("%-24s",cardFileDtl.getDtlRefid()));
		fileBuffer.append(String.format("%-1s",cardFileDtl.getDtlSvcTyp()));
		
		// The common fields total 176 characters. OFF adds a one-character filler (177) and pads
		// to 217; ON adds 104 characters of tax and circuit fields (280) and pads to 300; any
		// other value writes the 176 characters as they are.
		if("OFF".equalsIgnoreCase(integrationReleaseSwitch)){
			fileBuffer.append(String.format("%-1s", cardFileDtl.getDtlFiller()));
			if(fileBuffer.length() < 217){
				int charAdd = 217 - fileBuffer.length();
				for(int i=0;i<charAdd;i++){
					fileBuffer.append(" ");
				}
			}
		} else if("ON".equalsIgnoreCase(integrationReleaseSwitch)){
			fileBuffer.append(String.format("%-9s", cardFileDtl.getDtlTaxGeoCode()));
			fileBuffer.append(String.format("%-6s", cardFileDtl.getDtlTaxAreaId()));
			fileBuffer.append(String.format("%-8s", cardFileDtl.getDtlTaxTypeId()));
			fileBuffer.append(String.format("%-7s", cardFileDtl.getDtlTaxJurisdictionType()));
			fileBuffer.append(String.format("%-2s", cardFileDtl.getDtlOORTxTyp()));
			fileBuffer.append(String.format("%-1s", cardFileDtl.getDtlOORAuthyNo()));
			fileBuffer.append(String.format("%-10s", cardFileDtl.getDtlWTN()));
			fileBuffer.append(String.format("%-50s", cardFileDtl.getDtlCktNo()));
			fileBuffer.append(String.format("%-4s", cardFileDtl.getDtlCtlCoCode()));
			fileBuffer.append(String.format("%-6s", cardFileDtl.getDtlNpaNxx()));
			fileBuffer.append(String.format("%-1s", cardFileDtl.getDtlFiller()));
			if(fileBuffer.length() < 300){
				int charAdd = 300 - fileBuffer.length();
				for(int i=0;i<charAdd;i++){
					fileBuffer.append(" ");
				}
			}
		}
		
		logger.debug("fileBuffer: "+fileBuffer);
		fileBufferedWriter.write(fileBuffer.toString());
		fileBufferedWriter.newLine();
		fileBufferedWriter.flush();
			
	 }catch(IOException ioEx){
		// buildFile stops its loop on false and sends the datafail notice.
		detailRecordInsertStatus = false;
		AlarmLogger.sendMessage(5040);
		ioEx.printStackTrace();
		logger.error(" IO Exception Occured while writing data to file."+ioEx );
	}catch(Exception e){
		detailRecordInsertStatus = false;		
		AlarmLogger.sendMessage(5040);
		e.printStackTrace();
		logger.error(" Error Occured while writing data to file."+e);
	}
	logger.info(EPWFLogFormatter.formatEndMethod("writeToFile()"));
	return detailRecordInsertStatus;
 }
	
}
