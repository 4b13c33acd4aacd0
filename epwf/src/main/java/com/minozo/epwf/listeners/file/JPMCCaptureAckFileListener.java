/*
 * Handles a trigger file by first deleting it, then scanning the configured ack input directory
 * for files matching a wildcard pattern. For each match, it reads the sequence number from the
 * header line and the debit and credit totals from the trailer line, and looks up the single JPMC
 * capture-request batch in Sent status. It then runs the response processor on that batch and
 * marks the file either as rejected or with an ACK_PROCESSED suffix. When no ack file is found, it
 * instead emails about Sent batches older than the configured SLA. In either case it ends by
 * writing a fresh dummy file into the input directory.
 */
package com.minozo.epwf.listeners.file;

import com.minozo.epwf.batch.capture.JPMCCaptureResponseBatchProcessor;
import com.minozo.epwf.batch.reports.FileProcessStatusReport;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.EPWFProcessDef;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.FileProcessUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.BatchTransaction;
import com.minozo.epwf.services.dao.BatchTransactionDao;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.common.utilities.file.WildcardFilenameFilter;
import com.minozo.mdw.listener.file.FileListener;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JPMCCaptureAckFileListener extends FileListener {
	private static final long serialVersionUID = 1L;
	private static Log log = LogFactory.getLog(JPMCCaptureAckFileListener.class);
	FileProcessStatusReport fileProcessStatusReport = null;
	/**
	 * Reassigned from ServiceLocator at the start of both getBatchTransactionId and wasSLABroken,
	 * so each lookup or SLA check uses a freshly located DAO.
	 */
	private BatchTransactionDao batchTransactionDao = null;
	/**
	 * Holds only the result of the most recent processBatch call and is overwritten for every ack
	 * file; true sends the file down the rejected path.
	 */
	boolean fileRenameToRejectFlag;
	
	@Override
	public void reactToFile(File file) {
		log.info(EPWFLogFormatter
				.formatFileListenerStart(EPWFProcessDef.BatchProcesses.JPMCBatchCaptureResponseProc.toString(), 
						"JPMCCaptureFileListener", file.getName()));
		// deleting dummy file 
		String fileName = file.getName();
		// Failing to delete the trigger file raises an alarm email but does not stop the scan
		// below.
		if(file.delete())
		{
			log.info("Acknowledgement file "+fileName+ " got deleted");
		}
		else
		{
			AlarmLogger.sendEmail(null,EPWFProcessDef.BatchProcesses.JPMCBatchCaptureResponseProc.toString(),"Failed to delete the acknowledgement file: "+fileName,"Failed to delete the acknowledgement file: "+fileName);
		}
		
		File directory = new File(MiscUtils.getApplicationProperty("JPMCCaptureAckFile", "InputFileLocation"));

        // get the list of files in the given Input directory.
        File[] ackfiles =  directory.listFiles(new WildcardFilenameFilter(MiscUtils.getApplicationProperty("JPMCCaptureAckFile", "AckFileNameFormat")));
        Long batchTransactionId = null;
        FileWriter fileWriter = null;
        BufferedWriter bufferedWriter = null;
        if(ackfiles != null && ackfiles.length > 0) 
        {
        	for (File ackFile : ackfiles)
        	{
				if (ackFile != null)
				{
					log.info("Acknowledgement file: " + ackFile.getName()+ " received from JPMC.");
					// A null result means no batch is processed and the file gets no processed or
					// rejected suffix here. This covers the ACK_IGNORE case, validation failures
					// and lookup failures.
					batchTransactionId = getBatchTransactionId(ackFile);
					if (batchTransactionId != null)
					{
						JPMCCaptureResponseBatchProcessor processor = new JPMCCaptureResponseBatchProcessor();
						fileRenameToRejectFlag = processor.processBatch(batchTransactionId);
						if (fileRenameToRejectFlag)
						{
							//rename the file to rejected when the batch processing reports a rejection
							FileProcessUtil.renameFileToRejected(ackFile, "5117");
						} 
						else 
						{
							// appendFileSuffix reports failure by returning false rather than
							// throwing, so the outcome must be checked here to raise the alarm.
							if (!FileProcessUtil.appendFileSuffix(ackFile.getAbsolutePath(),"ACK_PROCESSED"))
							{
								log.error("File rename failed for file: " + ackFile);
								AlarmLogger.sendEmail(null,EPWFProcessDef.BatchProcesses.JPMCBatchCaptureResponseProc.toString(),"Failed to rename the acknowledgement file: "+ackFile,"Failed to delete the acknowledgement file: "+ackFile);
							} 
							else 
							{
								log.info("File rename succeeded for file: " + ackFile);
							}
						}
					}
				}
        	}
        }
        else
        {
        	//Checking whether there are any pending acknowledgements from JPMC
    		wasSLABroken();      	
        }
        
        
		//Writing Dummy file to the input location of the capture acknowledgement files.
        SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmssSSS");
        Random randomGenerator = new Random();
        // The '*' in DummyFileNameFormat becomes a 17-digit timestamp followed by a random 0–9999
        // value that is not zero-padded. For example, "trg_*" becomes "trg_" plus the timestamp
        // plus "42", so name lengths vary.
        File updatedDummyFile = new File (MiscUtils.getApplicationProperty("JPMCCaptureAckFile", "InputFileLocation")+"/"+MiscUtils.getApplicationProperty("JPMCCaptureAckFile", "DummyFileNameFormat").replace("*",sdf.format(new Date())+randomGenerator.nextInt(10000)));      
        try {
	          fileWriter=new FileWriter(updatedDummyFile);
	          bufferedWriter=new BufferedWriter(fileWriter);
	          bufferedWriter.write("Dummy File");     
        } catch (IOException e) {       
	          log.error("Exception Caught while creating Dummy file", e);
        } finally {
       
        // Closing the BufferedWriter first flushes "Dummy File" to disk. Closing the FileWriter
        // afterwards is a second close of the same stream, which Writer implementations tolerate.
        try {
           if(bufferedWriter!=null){
                 bufferedWriter.close();
           }
        } catch(IOException e) {
           log.error("Buffered writer is not closed properly", e);
        }
        try {
           if(fileWriter!=null){
                 fileWriter.close();
           }
        } catch(IOException e) {
           log.error("FileWriter is  not closed properly", e);
        }
  }
		
	}
	
	/**
	 * This method does validations on the acknowledgement file and returns the batch transaction id for the batch transactions
	 * record that matches the sequence number received in the acknowledgment file.
	 */
	private Long getBatchTransactionId(File ackFile) {
		// Stays null when the file has no records or the sequence number is not positive; control
		// then reaches the "No Batch transaction records" alarm at the end.
		List<BatchTransaction> batchTransactionDaoList = null;
		try {
			batchTransactionDao = (BatchTransactionDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.BatchTransactionDao");
			String fileName = ackFile.getName();
	        Long seqNum = Long.valueOf(0);
			List<String> fileRecords = FileProcessUtil.getFileRecords(ackFile);
			if (fileRecords != null && fileRecords.size() > 0) {
				// get the header record and trailer record
				
				String firstLine = fileRecords.get(0);
				// With a single-record file the header and trailer are the same line.
				String lastLine = fileRecords.get(fileRecords.size() - 1);
				try {
					// The sequence number is the eight characters at offsets 86–93, so the header
					// must be at least 94 characters long. Surrounding spaces or non-digits throw
					// NumberFormatException, which the catch below handles.
					seqNum = Long.valueOf(firstLine.substring(86, 94));
					//Validating Payment Debit Total
					BigInteger debitAmount = new BigInteger(lastLine.substring(31,43).trim());
		            //Validating Payment Credit Total
		            BigInteger creditAmount = new BigInteger(lastLine.substring(43,55).trim());
		            // When both totals are zero, e.g. "000000000000" in each field, the file is
		            // suffixed ACK_IGNORE and no batch is looked up, whether or not the rename
		            // succeeds.
		            if ((debitAmount.doubleValue()) == 0.00 && (creditAmount.doubleValue()) == 0.00 )
		            {
		            	if(!FileProcessUtil.appendFileSuffix(ackFile.getAbsolutePath(),"ACK_IGNORE"))
						{
							log.error("File rename failed for file: "+ackFile);
							AlarmLogger.sendEmail(null,EPWFProcessDef.BatchProcesses.JPMCBatchCaptureResponseProc.toString(),"Failed to rename the acknowledgement file: "+ackFile,"Failed to delete the acknowledgement file: "+ackFile);
							return null;
						}
						else
						{
							log.info("File rename succeeded for file: "+ackFile);
							return null;
						}
		            }
				} catch (Exception e) {
					log.error("Caught exception in JPMCCaptureAckFileListener", e);
					// Any parse failure, including a bad amount, is reported as a bad sequence
					// number. Math.min keeps the substring inside the line, so a 90-character
					// header yields the four characters at offsets 86–89 and a line shorter than
					// 87 characters yields an empty text.
					String seqText = firstLine.substring(Math.min(86, firstLine.length()), Math.min(94, firstLine.length()));
					AlarmLogger.sendEmail(null,EPWFProcessDef.BatchProcesses.JPMCBatchCaptureResponseProc.toString(),"InCorrect sequence number received in JPMC Capture ack file: "+seqText+", file name: "+fileName,"InCorrect sequence number received in JPMC Capture ack file: "+seqText+", file name: "+fileName);
					return null;
				}
				
				// Zero or a negative value such as "-0000001" skips the database query entirely.
				if(seqNum > 0)
				batchTransactionDaoList = batchTransactionDao.getBatchTransactionRecByTypeSeqAndVendorCd(EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP.CaptureRequest.name(), seqNum, EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.JPMC.name());
				else
				{
					log.info("Ignoring the acknowledgement file: "+ ackFile.getName()+", because sequence number received: "+seqNum);
				}
			}
			// Only exactly one matching record in Sent status produces an id. A matching record
			// with another status sends an alarm, and a null element returns null silently.
			if (batchTransactionDaoList != null && batchTransactionDaoList.size() == 1){
				if(batchTransactionDaoList.get(0) != null){
					if(EPWFReferenceDataConstants.RECORD_STATUS_CD.Sent.name().equals(batchTransactionDaoList.get(0).getBatchStatusCd())){
						return batchTransactionDaoList.get(0).getBatchTransactionId();
					}
					else{
						//error mail. incorrect status
						AlarmLogger.sendEmail(null,EPWFProcessDef.BatchProcesses.JPMCBatchCaptureResponseProc.toString(),"Incorrect batch transaction status("+batchTransactionDaoList.get(0).getBatchStatusCd()+") present for the sequence num "+seqNum+" , expected status is 'Sent'","Incorrect batch transaction status("+batchTransactionDaoList.get(0).getBatchStatusCd()+") present for the sequence num "+seqNum+" , expected status is 'Sent'");
					}
				}
			} 
			else if(batchTransactionDaoList != null && batchTransactionDaoList.size() >= 1){
				if(batchTransactionDaoList != null && batchTransactionDaoList.size() > 1){
					AlarmLogger.sendEmail(null,EPWFProcessDef.BatchProcesses.JPMCBatchCaptureResponseProc.toString(),"More than one batch transaction record found for the capture request acknowledgement file:"+fileName,"More than one batch transaction record found for the capture request acknowledgement file:"+fileName);
				}
			}
			else {
				// No batch transaction record for this file exists in the system
				AlarmLogger.sendEmail(null,EPWFProcessDef.BatchProcesses.JPMCBatchCaptureResponseProc.toString(),"No Batch transaction records for for the capture request acknowledgemen file: "+fileName,"No Batch transaction records for for the capture request acknowledgemen file: "+fileName );
			}
		} catch (Exception e) {
			log.error("Caught Exception: ", e);
		}
		return null;
	}
	
	/**Finds pending acknowledgements from JPMC**/
	private void wasSLABroken() {
    	log.info("(+)wasSLABroken");
    	try{
    		batchTransactionDao = (BatchTransactionDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.BatchTransactionDao");
			List<String> batchStatuses = new ArrayList<String>();
			batchStatuses.add(EPWFReferenceDataConstants.BATCH_STATUS_CD.Sent.name());
    		// Selects every JPMC capture request still in Sent status, meaning no acknowledgement
    		// has moved it on yet.
    		List<BatchTransaction> batchTransactionRecordsList = batchTransactionDao.getBatchTransactionbyTrxStatusAndTypeAndVendor(batchStatuses,EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP.CaptureRequest.toString(), EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.JPMC.toString());
    		
    		List<BatchTransaction> batchTransactionPendingRecordsList = new ArrayList<BatchTransaction>();
    		if(batchTransactionRecordsList != null && batchTransactionRecordsList.size() > 0){    			
    			Calendar calender = Calendar.getInstance();
    			// The cutoff is now minus SLA_Hours and SLA_Minutes. For example, with 2 and 30 at
    			// 10:00 the cutoff is 07:30, so a batch delivered at 07:15 is pending and one
    			// delivered at 07:45 is not. A missing or non-numeric property throws and is
    			// caught below.
    			int slaHours = -Integer.valueOf( MiscUtils.getApplicationProperty("JPMCCaptureAckFile" , "SLA_Hours")).intValue();
    			calender.add(Calendar.HOUR,slaHours);
    			int slaMinutes = -Integer.valueOf( MiscUtils.getApplicationProperty("JPMCCaptureAckFile" , "SLA_Minutes")).intValue(); 
    			calender.add(Calendar.MINUTE,slaMinutes);
    			
    			for (BatchTransaction batchTransaction : batchTransactionRecordsList) {
    				// A record with no delivery time throws here, and the catch block aborts the
    				// check for all remaining records.
    				if(batchTransaction.getBatchDeliveryDttm().before(calender.getTime())){
    					log.info("Pending Record Batch Id:"+batchTransaction.getBatchTransactionId());
    					batchTransactionPendingRecordsList.add(batchTransaction);
    				}
				}
    			log.info("NO of Pending records: "+batchTransactionPendingRecordsList.size());
    			if(batchTransactionPendingRecordsList != null && batchTransactionPendingRecordsList.size() > 0){
    				String mailBody = prepareForPendingAckfiles(batchTransactionPendingRecordsList);
    				// A single email lists every overdue batch rather than sending one email per
    				// batch.
    				AlarmLogger.sendEmail(null,EPWFProcessDef.BatchProcesses.JPMCBatchCaptureResponseProc.toString(),mailBody,"Acknowledge file is not received from JPMC");  
    			} 
    		}    		
    	}
    	catch(Exception e)
    	{
    		 log.error("Caught exception:",e);
    	}
		log.info("(-)wasSLABroken");
    }
	
	/**forms mail body**/
    public String prepareForPendingAckfiles(List<BatchTransaction> batchTransactionPendingRecordsList) {    	
    	// Builds an HTML body: a fixed heading, then one "(file name : delivery time)" line per
    	// batch, each followed by a line break. An empty list yields only the heading.
    	StringBuffer mailBody = new StringBuffer();
    	mailBody.append("EPWF has sent Capture request to JPMC, but acknowledgement is not received from JPMC for following files");    	
    	mailBody.append("<br></br>");
    	mailBody.append("(File name : respective delivery date):");
    	mailBody.append("<br></br>");
    	for (BatchTransaction batchTransaction : batchTransactionPendingRecordsList) {
    		mailBody.append("(");
    		mailBody.append(batchTransaction.getBatchFileNm()+" : "+batchTransaction.getBatchDeliveryDttm());
    		mailBody.append(")");
    		mailBody.append("<br></br>");
    	}
    	log.info("mailBody: " + mailBody.toString());
    	return mailBody.toString();
    }
	
}
