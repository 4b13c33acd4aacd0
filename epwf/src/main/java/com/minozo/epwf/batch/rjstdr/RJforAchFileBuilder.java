/*
 * Writes one fixed-width text file of payment detail records for a numbered batch and tracks that
 * batch in a batch transaction record. buildFile first creates the batch record. That call also
 * loads the previous batch's creation date into shared static state, which the header prints
 * later. It then names the file after the new batch id, writes a header, one line per detail and a
 * trailer, and marks the batch Sent. The integration release switch picks the record width for all
 * three record kinds: 217 when OFF, 300 when ON. Each failure clears the result flag and stores an
 * email subject in a static field, and buildFile sends one notification at the end.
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

/**
 * All members are static, so the two mutable static fields below are shared by every caller of
 * buildFile.
 */
public class RJforAchFileBuilder {

	private static Log 	logger = LogFactory.getLog(RJforAchFileBuilder.class);
	/**
	 * Every path in buildFile that clears isFileGenerated also sets this, so the notification sent
	 * at the end carries the subject of the last failure in that call.
	 */
	private static String rjsTrdFileEmailSubject = null;
	/**
	 * Creation date of the batch with the previous sequence number. createBatchTransactionRecord
	 * sets it and populateHeaderRecord prints it, so the header must be built after that call.
	 */
	private static Date batchCreateDate = null;

	/**
	 * Returns true when no step cleared the flag. A top detail that is skipped because its
	 * membership record failed does not clear it, so such a file can still count as generated.
	 */
	public static boolean buildFile(List<RjforCardPmtsFileDtl> rjAchFiles,
									String fileDestinationLoc, 
									String rjsFileName, String dcp,  Long batchTransactionSeqNum) throws ServiceLocatorException, ControlledActivityException, ProcessException, DataAccessException {
		logger.info(EPWFLogFormatter.formatStartMethod("buildFile()"));
		logger.debug("rjAchFiles.size(): " + rjAchFiles.size());
		boolean isFileGenerated = true;
		File fileDestination = null;
		File file = null;

		FileWriter fileWritter = null;
		BufferedWriter fileBufferedWriter = null;
		String currentDate = DateUtil.dateFormattoString(new Date(System.currentTimeMillis()));
		BatchTransaction batchTransaction = null;
		// One DAO instance serves the batch merges, the status update and the membership records
		// created for top details.
		BatchTransactionDao batchTransactionDao = (BatchTransactionDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.BatchTransactionDao");
		
		String fileName = "";
		int totalNumberOfRecords = 0;
		String integrationReleaseSwitch = null;
		try{
			// This must come first, because the new record's id becomes part of the file name and
			// the call also loads batchCreateDate for the header. The count stored here is the
			// input size plus two for header and trailer, e.g. 10 details give 12.
			batchTransaction = createBatchTransactionRecord(batchTransactionSeqNum,new Long(rjAchFiles.size()),null);

			// read the integration release switch
			integrationReleaseSwitch = MiscUtils.getApplicationProperty("RjsPaymentsFile", "IntegrationReleaseSwitch");
			fileDestination = new File(fileDestinationLoc);

			// mkdirs also creates any missing parent directories of the destination.
			if (!(fileDestination.isDirectory()))
				fileDestination.mkdirs();

			// The path has the form dir/name_<date>_<batch id>.txt, where the date text is
			// whatever DateUtil.dateFormattoString returns for now.
			fileName = (fileDestination + "/"
					+ rjsFileName+"_" + currentDate + "_" + batchTransaction.getBatchTransactionId()
					+ ".txt");

			try{
				file = new File(fileName);
				// An existing file is kept at this point, but its content is replaced when the
				// FileWriter below opens it without append mode.
				if (!(file.exists())) {
					file.createNewFile();
				}
			}catch(IOException ioEx){
				// A failure here only clears the flag and sets the subject; processing continues
				// to the batch update and the writer.
				AlarmLogger.sendMessage(5040);
				logger.error("Error While creating the RJ for ACH Payment File "+ioEx);
				rjsTrdFileEmailSubject = MiscUtils.getApplicationProperty("RjsCardPaymentsFile", "email.subject.ioexception");
				isFileGenerated = false;
			}

			/* update batch record with file name*/
			batchTransaction.setBatchFileNm(file.getName());
			// Only the bare file name, without its directory, is saved on the batch record.
			batchTransactionDao.merge(batchTransaction);
			try{
				// FileWriter is opened without append, so each run starts the file empty.
				fileWritter = new FileWriter(fileName);
				fileBufferedWriter = new BufferedWriter(fileWritter);
			}catch(IOException ioEx){
				
				AlarmLogger.sendMessage(5041);
				logger.error("Error While creating the RJ for ACH Payment FileWritter object "+ioEx);
				rjsTrdFileEmailSubject = MiscUtils.getApplicationProperty("RjsCardPaymentsFile", "email.subject.ioexception");
				isFileGenerated = false;	
			}
			// An unknown DCP makes populateHeaderRecord throw, which lands in the outer catch with
			// the generic exception subject instead of the header subject.
			if(populateHeaderRecord(fileBufferedWriter,batchTransactionSeqNum, dcp, integrationReleaseSwitch)){
				Iterator<RjforCardPmtsFileDtl> rjAchFilesIterator = rjAchFiles.iterator();
				RjforCardPmtsFileDtl achFileDtl = null;
				// Only details actually written are collected here, so the trailer amount matches
				// the lines in the file.
				List<RjforCardPmtsFileDtl> writtenAchFiles = new ArrayList<RjforCardPmtsFileDtl>();
				boolean detailsWritten = true;
				while(rjAchFilesIterator.hasNext()){
					achFileDtl = rjAchFilesIterator.next();
					// Only top details get a batch membership record tying their payment id to
					// this batch. If creating it fails, continue skips writing that detail without
					// clearing the flag, and later details, top or not, are still processed.
					if (achFileDtl.isTopDetail()){
						try{
							RjsTdrProcessUtil.createBatchMembershipRecord(achFileDtl.getPaymentId(), 
									  batchTransaction.getBatchTransactionId(), 
									  batchTransactionDao);
						}catch (Exception e) {
							AlarmLogger.sendMessage(9001);
							logger.error("Caught Dao Exception while creating Batch Membership record" 
									+ " for Payment Id: " + achFileDtl.getPaymentId() + " Transaction Id: "
									+ batchTransaction.getBatchTransactionId() , e);
							continue;
						}
					}
					// writeToFile returns false on any exception instead of throwing, so a bad
					// detail is handled here rather than in the outer catch.
					if(writeToFile(fileBufferedWriter, achFileDtl, integrationReleaseSwitch)){
						totalNumberOfRecords += 1; 
						writtenAchFiles.add(achFileDtl);
					}else{
						AlarmLogger.sendMessage(5040);
						logger.error("Error While creating the RJ for ACH File Detail Record");
						rjsTrdFileEmailSubject = MiscUtils.getApplicationProperty("RjsCardPaymentsFile", "email.subject.datafail");
						isFileGenerated = false;
						detailsWritten = false;
						// stop writing details; no trailer is written
						break;
					}
				}
				// The detailsWritten check short-circuits, so no trailer is attempted after a
				// detail failure. The trailer counts and sums only the entries in writtenAchFiles.
				if(detailsWritten && populateTrailerRecord(fileBufferedWriter, totalNumberOfRecords,getTotalTransactionAmt(writtenAchFiles), integrationReleaseSwitch)){
					// For example, 5 written details store 7, matching the trailer count. This
					// replaces the estimate made at creation, which also counted inputs that were
					// skipped.
					batchTransaction.setBatchRecordCnt(new Long(totalNumberOfRecords+2));
					batchTransactionDao.merge(batchTransaction);
					// The batch moves from Inprogress to Sent only once the trailer is written.
					// After a detail failure has broken the loop no trailer is written and the
					// batch stays Inprogress.
					batchTransactionDao.updateBatchTransactionStatus(batchTransaction.getBatchTransactionId(), 
							  EPWFReferenceDataConstants.BATCH_STATUS_CD.Sent.toString(), 
							  "EPWF_APP", 
							  new Timestamp(new java.util.Date().getTime()),
							  null);
					
				}else if(detailsWritten){
					AlarmLogger.sendMessage(5043);
					logger.error("Error While creating the RJ for ACH File Trailer Record");
					rjsTrdFileEmailSubject = MiscUtils.getApplicationProperty("RjsCardPaymentsFile", "email.subject.trailerfail");
					isFileGenerated = false;
				}
			}else{
				AlarmLogger.sendMessage(5042);
				logger.error("Error While creating the RJ for ACH File Header Record");
				rjsTrdFileEmailSubject = MiscUtils.getApplicationProperty("RjsCardPaymentsFile", "email.subject.headerfail");
				isFileGenerated = false;
			}
		}catch(Exception exception){
			// Any exception from the steps above ends here, including an unknown DCP or a DAO
			// failure. A batch record already created is then not marked Sent.
			logger.error("Exception Occured in populateFileDetails "+exception);
			rjsTrdFileEmailSubject = MiscUtils.getApplicationProperty("RjsCardPaymentsFile", "email.subject.exception");
			isFileGenerated = false;
		}finally{
			// Runs on every path, including after the outer catch, so any writer that was opened
			// is closed even when writing failed.
			try{
				if(fileWritter != null)
					fileWritter.close();
				if(fileBufferedWriter != null)
					fileBufferedWriter.close();
				logger.debug("Closed files");
			}catch(IOException e){
				AlarmLogger.sendMessage(5001);
				logger.error("Buffered writers are not closed properly");
				e.printStackTrace();
			}
		}
		// fileName is still empty in the notification when the failure happened before the name
		// was built.
		if(!isFileGenerated){
			String emailContent = "There was an error while processing the file to RJs"+rjsFileName.toString();
			try {
				NotificationProcessHelper.invokeEPWFNotificationProcess(emailContent,rjsTrdFileEmailSubject,fileName);
			} catch (RemoteException e) {
				logger.error("RemoteException while invoking the EPWF NotificationProcess");
				e.printStackTrace();
			}
		}
		logger.info(EPWFLogFormatter.formatEndMethod("buildFile()"));
		return isFileGenerated;
	}
	/**
	 * Builds the 00 header from the batch sequence number, the DCP and three dates. The fields
	 * total 138 characters before padding. For example, sequence 42 gives batch 0042 and previous
	 * batch 0041.
	 */
	public static boolean populateHeaderRecord(BufferedWriter fileBufferedWriter,Long batchTransactionSeqNum, String dcp, String integrationReleaseSwitch) throws Exception{
		logger.info(EPWFLogFormatter.formatStartMethod("populateHeaderRecord()"));
		boolean headerRecordInsertStatus = true;
		int headerRecordLength = 0;

		String filler = " ";
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		//Date
		java.util.Date date = Calendar.getInstance().getTime();
		// The previous batch's creation date and today's date, both yyyy-MM-dd, fill the two
		// 10-character date fields.
		String batchCrDate = format.format(batchCreateDate);
		String formatedDate=format.format(date.getTime());					
		format = new SimpleDateFormat("yyyyMM");
		String ymDate = format.format(date.getTime());
		// The six-digit fraction is the milliseconds followed by three zeros, e.g. 45 ms gives
		// "045000", for a 26-character stamp; HH is the 24-hour clock.
		format = new SimpleDateFormat("yyyy-MM-dd-HH.mm.ss.SSS'000'");
		String lastDate=format.format(date.getTime());
		// The 0000 pattern pads to at least four digits but never cuts, e.g. 12345 stays five
		// characters. Because %-Ns only pads, any field longer than its width shifts every later
		// field right. Sequence 1 gives previous batch 0000.
		NumberFormat frmt = new DecimalFormat("0000");
		String batch = frmt.format(batchTransactionSeqNum);
		Long prevBatTanSeqNum = batchTransactionSeqNum - 1;
		String prevBatch = frmt.format(prevBatTanSeqNum);
		StringBuffer headerRecord = new StringBuffer();
		headerRecord.append(String.format("%-2s","00"));
		
		// Each known DCP constant selects its own identifier, ending in '|' and the batch number
		// and padded to 50 characters, plus a 2-character code. Any other value throws.
		if(dcp.equals(RjsTdrFileProcessor.CO_DCP)){
			headerRecord.append(String.format("%-50s",("XBJ.ICK.I040.F92|"+batch)));
			headerRecord.append(String.format("%-2s","PC"));
		}else if(dcp.equals(RjsTdrFileProcessor.IA_DCP)){
			headerRecord.append(String.format("%-50s",("XBJ.IIK.I040.F92|"+batch)));
			headerRecord.append(String.format("%-2s","PI"));
		}else if(dcp.equals(RjsTdrFileProcessor.MN_DCP)){
			headerRecord.append(String.format("%-50s",("XBJ.IMK.I040.F92|"+batch)));
			headerRecord.append(String.format("%-2s","PM"));
		}else if(dcp.equals(RjsTdrFileProcessor.NM_DCP)){
			headerRecord.append(String.format("%-50s",("XBJ.INK.I040.F92|"+batch)));
			headerRecord.append(String.format("%-2s","PN"));
		}else if(dcp.equals(RjsTdrFileProcessor.UT_DCP)){
			headerRecord.append(String.format("%-50s",("XBJ.IUK.I040.F92|"+batch)));
			headerRecord.append(String.format("%-2s","PU"));
		}else if(dcp.equals(RjsTdrFileProcessor.WA_DCP)){
			headerRecord.append(String.format("%-50s",("XBJ.IWK.I040.F92|"+batch)));
			headerRecord.append(String.format("%-2s","PX"));	
		}else
				throw new Exception("Unknown DCP type");
		
		headerRecord.append(String.format("%-9s",filler));
		headerRecord.append(String.format("%-4s",filler));
		headerRecord.append(String.format("%-10s",batchCrDate));
		headerRecord.append(String.format("%-10s",formatedDate));
		headerRecord.append(String.format("%-4s",prevBatch));
		headerRecord.append(String.format("%-4s",batch));
		headerRecord.append(String.format("%-1s","N"));					
		headerRecord.append(String.format("%-6s",ymDate));
		headerRecord.append(String.format("%-10s","EPAY"));
		headerRecord.append(String.format("%-26s",lastDate));
		// The padding target is 217 for OFF and 300 for ON, compared without case. For any other
		// switch value it stays 0 and no padding is added.
		if ("OFF".equalsIgnoreCase(integrationReleaseSwitch))
			headerRecordLength = REF_HEADER_LENGTH_PROD;
		else if ("ON".equalsIgnoreCase(integrationReleaseSwitch))
			headerRecordLength = REF_HEADER_LENGTH;
		if(headerRecord.length() < headerRecordLength){
			
			int charAdd = headerRecordLength - headerRecord.length();
			for(int i = 0; i < charAdd; i++)
				headerRecord.append(" ");
		}

		logger.debug("headerRecord: "+headerRecord);
		fileBufferedWriter.write(headerRecord.toString());
		// The header and each detail end with the platform line separator written by newLine.
		fileBufferedWriter.newLine();
		fileBufferedWriter.flush();
		logger.info(EPWFLogFormatter.formatEndMethod("populateHeaderRecord()"));
		return headerRecordInsertStatus;
	}
	
	/**
	 * Builds the 99 trailer: a 2-character type, 10 spaces, a 13-digit record count, 7 spaces, a
	 * 12-digit unsigned amount and a one-character sign, 45 characters before padding.
	 */
	public static boolean populateTrailerRecord(BufferedWriter fileBufferedWriter,int totalRecords, double sumRVNamount, String integrationReleaseSwitch) throws Exception{
		logger.info(EPWFLogFormatter.formatStartMethod("populateTrailerRecord()"));
		boolean trailerRecordInsertStatus = true;
		int trailerRecordLength = 0;
		String filler = " ";
		StringBuffer trailerRecord = new StringBuffer();
		
		trailerRecord.append(String.format("%-2s","99"));
		trailerRecord.append(String.format("%-10s",filler));
		
		NumberFormat frmt = new DecimalFormat("0000000000000");
		// Counts only details actually written, plus the header and trailer, e.g. 5 written
		// details give "0000000000007". Details skipped after a failure are left out of both
		// the count and the amount.
		String totalRecs = frmt.format(totalRecords+2);
		
		trailerRecord.append(String.format("%-13s",totalRecs));
		trailerRecord.append(String.format("%-7s",filler));
		
		logger.debug("sumRVNamount: "+sumRVNamount);
		// The amount is rounded to two decimals (DecimalFormat's default half-even), then the
		// minus and the point are removed to leave 12 digits. For example, -1234.5 gives
		// 000000123450 with sign '-'. Sums of 1e10 or more produce more than 12 digits.
		NumberFormat fr = new DecimalFormat("0000000000.00");
		String amount = fr.format(sumRVNamount);
		if(amount.contains("-")){
			amount = amount.replace("-", "");
		}	
		if(amount.contains(".")){
			amount = amount.replace(".", "");
		}
		
		trailerRecord.append(String.format("%-12s",amount));
		// The sign comes from the unrounded sum, and a zero sum counts as '+'.
		if(sumRVNamount>=0){
			trailerRecord.append(String.format("%-1s","+"));
		}else{
			trailerRecord.append(String.format("%-1s","-"));
		}
		
		// Uses the same width rule as the header, so the trailer is padded to the same length.
		if ("OFF".equalsIgnoreCase(integrationReleaseSwitch))
			trailerRecordLength = REF_HEADER_LENGTH_PROD;
		else if ("ON".equalsIgnoreCase(integrationReleaseSwitch))
			trailerRecordLength = REF_HEADER_LENGTH;
		if(trailerRecord.length() < trailerRecordLength){
			
			int charAdd = trailerRecordLength - trailerRecord.length();
			for(int i = 0; i < charAdd; i++)
				trailerRecord.append(" ");
		}
		
		logger.debug("trailerRecord: "+trailerRecord);
		// Unlike the header and details, no newLine follows, so the file ends right after the
		// trailer with no line separator.
		fileBufferedWriter.write(trailerRecord.toString());
		fileBufferedWriter.flush();
		logger.info(EPWFLogFormatter.formatEndMethod("populateTrailerRecord()"));
		return trailerRecordInsertStatus;
	}
	
	/**
	 * Inserts a new TDR_RJS batch record in Inprogress status, from EPWF to RJS, and returns the
	 * entity that createEntity gives back, whose id buildFile uses. fileName may be null, as
	 * buildFile passes it, and is filled in later by a merge. The record count adds two for the
	 * header and trailer.
	 */
	public static BatchTransaction createBatchTransactionRecord(Long batchTransactionSeqNum,Long recordCnt, String fileName)throws ServiceLocatorException, EPWFDAOException{
		logger.info(EPWFLogFormatter.formatStartMethod("createBatchTransactionRecord()"));
		BatchTransaction batchTransaction = null;
		BatchTransactionDao batchTransactionDao = (BatchTransactionDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.BatchTransactionDao");
		batchTransaction = new BatchTransaction();
		batchTransaction.setBatchTransactionSeqNo(batchTransactionSeqNum);
		batchTransaction.setBatchTransactionTyp(EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP.TDR_RJS.toString());
		batchTransaction.setBatchRecordCnt(recordCnt+2);
		batchTransaction.setBatchStatusCd(EPWFReferenceDataConstants.BATCH_STATUS_CD.Inprogress.toString());
		batchTransaction.setSourceApplicationCd(EPWFReferenceDataConstants.APPLICATION_CD.EPWF.name());
		batchTransaction.setDestinationApplicationCd(EPWFReferenceDataConstants.APPLICATION_CD.RJS.name());
		batchTransaction.setAuditFields(new AuditingFields());
		batchTransaction.setBatchFileNm(fileName);
		batchTransaction = batchTransactionDao.createEntity(batchTransaction); 
		
		/*finding previous batch transaction date for date*/
		Long prevSeqNum = batchTransactionSeqNum - 1;
		// Runs after the insert. It looks up the record with the previous sequence number and the
		// same type, and keeps its creation date for the header's batch date field.
		batchCreateDate = batchTransactionDao.getBatchTransactionBySeqNumber(prevSeqNum,
				  EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP.TDR_RJS.toString()).getAuditFields().getCreationDate();
		logger.info(EPWFLogFormatter.formatEndMethod("createBatchTransactionRecord()"));
		return batchTransaction;
	}


	/**
	 * Builds a signed total from each detail's sign field, not from the sign of its amount. The
	 * magnitude is added for '+' and subtracted for any other sign. For example, 10.00 '+', -3.50
	 * '-' and 2.00 '-' give 10 - 3.5 - 2 = 4.5. An empty list gives 0.0, which the trailer writes
	 * as zeros with '+'.
	 */
	public static Double getTotalTransactionAmt(List<RjforCardPmtsFileDtl> rjAchFiles){
		logger.info(EPWFLogFormatter.formatStartMethod("getTotalTransactionAmt()"));
		Double totalAmt = new Double(0);
		Double amt = new Double(0);
		RjforCardPmtsFileDtl rjCard;
		for(Iterator i = rjAchFiles.iterator();i.hasNext();){
			rjCard = (RjforCardPmtsFileDtl)i.next();
			amt = new Double(rjCard.getDtlRvnAmount());
			if(amt < 0){
				amt = 0-amt;
			}
			if(rjCard.getDtlAmountSign().equals("+"))
				totalAmt = totalAmt + amt;
			else{				
				totalAmt = totalAmt + (0-amt);
			}		
		}
		logger.debug("TotalTransactionAmt: "+totalAmt);
		logger.info(EPWFLogFormatter.formatEndMethod("getTotalTransactionAmt()"));
		return totalAmt;

	}
	
	/**
	 * Writes one detail record to the file, padded with spaces to the
	 * record length selected by the integration release switch.
	 *
	 * @param fileBufferedWriter The writer of the open file.
	 * @param achFileDtl The detail record to write.
	 * @param integrationReleaseSwitch "ON" or "OFF", selects the record layout.
	 * @return false if the record could not be written.
	 **/
	public static boolean writeToFile(BufferedWriter fileBufferedWriter, RjforCardPmtsFileDtl achFileDtl, String integrationReleaseSwitch) {
		logger.info(EPWFLogFormatter.formatStartMethod("writeToFile()"));
		boolean detailRecordInsertStatus = true;
		StringBuffer fileBuffer = null;

		try {
			// The common fields total 176 characters before the switch branch, counting the amount
			// as 12 unpadded digits. OFF adds the filler and pads 177 to 217. ON adds 104
			// characters of tax, number and code fields and pads 280 to 300. Any other switch
			// value writes the common fields alone.
			fileBuffer = new StringBuffer();
			//dtl Fields
			fileBuffer.append(String.format("%-2s",achFileDtl.getDtlRcdTyp())); 
			fileBuffer.append(String.format("%-19s",achFileDtl.getDtlNacct()));
			fileBuffer.append(String.format("%-2s",achFileDtl.getDtlEntyOrigCd()));
			fileBuffer.append(String.format("%-4s",achFileDtl.getDtlEnty()));
			fileBuffer.append(String.format("%-4s",achFileDtl.getDtlSupplierId())); 
			fileBuffer.append(String.format("%-10s",achFileDtl.getDtlAccountNo()));
			fileBuffer.append(String.format("%-10s",achFileDtl.getDtlLocnId()));
			fileBuffer.append(String.format("%-2s",achFileDtl.getDtlEntryChrgd()));
			fileBuffer.append(String.format("%-1s",achFileDtl.getDtlAmountSign()));
			NumberFormat fr = new DecimalFormat("0000000000.00");
			// This is the same 12-digit strip as the trailer, e.g. 45.6 becomes 000000004560. A
			// negative amount loses its minus, so the direction comes only from the sign field
			// written just before.
			String rvAmount = fr.format(achFileDtl.getDtlRvnAmount());
			if(rvAmount.contains("-")){
				rvAmount = rvAmount.replace("-", "");
			}	
			if(rvAmount.contains(".")){
				rvAmount = rvAmount.replace(".", "");
			}
			fileBuffer.append(rvAmount);			
			fileBuffer.append(String.format("%-10s",achFileDtl.getDtlSbsys()));
			fileBuffer.append(String.format("%-12s",achFileDtl.getDtlEntpId()));			
			fileBuffer.append(String.format("%-4s",achFileDtl.getDtlBusActyCd()));
			fileBuffer.append(String.format("%-1s",achFileDtl.getDtlUnitsSign()));						
			fileBuffer.append(String.format("%-7s",achFileDtl.getDtlUntCt()));
			fileBuffer.append(String.format("%-20s",achFileDtl.getDtlProductId()));
			fileBuffer.append(String.format("%-8s",achFileDtl.getDtlBillDate()));
			fileBuffer.append(String.format("%-9s",achFileDtl.getDtlRespCdChrgd()));
			fileBuffer.append(String.format("%-9s",achFileDtl.getDtlRespCdOrig()));
			fileBuffer.append(String.format("%-5s",achFileDtl.getDtlExpdtrTypCd()));
			fileBuffer.append(String.format("%-24s",achFileDtl.getDtlRefid()));
			fileBuffer.append(String.format("%-1s",achFileDtl.getDtlSvcTyp()));
				
			// The switch is compared without case, and it decides both the extra fields and the
			// padded length.
			if ("OFF".equalsIgnoreCase(integrationReleaseSwitch)) {
				fileBuffer.append(String.format("%-1s",achFileDtl.getDtlFiller()));
				if(fileBuffer.length() < REF_HEADER_LENGTH_PROD){
					int charAdd = REF_HEADER_LENGTH_PROD - fileBuffer.length();
					for(int i = 0; i < charAdd; i++)
						fileBuffer.append(" ");
				}
			} else if ("ON".equalsIgnoreCase(integrationReleaseSwitch)){
				fileBuffer.append(String.format("%-9s",achFileDtl.getDtlTaxGeoCode()));
				fileBuffer.append(String.format("%-6s",achFileDtl.getDtlTaxAreaId()));			
				fileBuffer.append(String.format("%-8s",achFileDtl.getDtlTaxTypeId()));
				fileBuffer.append(String.format("%-7s",achFileDtl.getDtlTaxJurisdictionType()));
				fileBuffer.append(String.format("%-2s",achFileDtl.getDtlOORTxTyp()));
				fileBuffer.append(String.format("%-1s",achFileDtl.getDtlOORAuthyNo()));
				fileBuffer.append(String.format("%-10s",achFileDtl.getDtlWTN()));
				fileBuffer.append(String.format("%-50s",achFileDtl.getDtlCktNo()));
				fileBuffer.append(String.format("%-4s",achFileDtl.getDtlCtlCoCode()));
				fileBuffer.append(String.format("%-6s",achFileDtl.getDtlNpaNxx()));
				fileBuffer.append(String.format("%-1s",achFileDtl.getDtlFiller()));
				if(fileBuffer.length() < REF_HEADER_LENGTH){
					int charAdd = REF_HEADER_LENGTH- fileBuffer.length();
					for(int i = 0; i < charAdd; i++)
						fileBuffer.append(" ");
				}									
			}
			logger.debug("fileBuffer: " + fileBuffer);
			fileBufferedWriter.write(fileBuffer.toString());
			fileBufferedWriter.newLine();
			fileBufferedWriter.flush();
		} catch (IOException ioEx) {
			// Any exception is turned into a false result rather than propagated, and buildFile
			// then stops the detail loop and writes no trailer.
			detailRecordInsertStatus = false;
			AlarmLogger.sendMessage(5040);
			ioEx.printStackTrace();
			logger.error(" IO Exception Occured while writing data to file."+ioEx);
		} catch (Exception e) {
			detailRecordInsertStatus = false;	
			AlarmLogger.sendMessage(5040);
			e.printStackTrace();
			logger.error(" Error Occured while writing data to file."+e);
		}
		logger.info(EPWFLogFormatter.formatEndMethod("writeToFile()"));
		return detailRecordInsertStatus;
	}

	/**
	 * Record width used when the integration release switch is ON; the header, details and trailer
	 * are all padded to it.
	 */
	private static final int REF_HEADER_LENGTH = 300;
	/**
	 * Record width used when the switch is OFF, for the same three record kinds.
	 */
	private static final int REF_HEADER_LENGTH_PROD = 217;
}
