/*
 * Writes a fixed-width TDR ACH text file with one header line, one detail line per TdrFileDtl and
 * a trailer line, and tracks the run as a batch transaction row. buildFile drives the whole run:
 * it creates the batch row as Inprogress, opens the file, then calls populateHeaderRecord,
 * writeToFile for each payment and populateTrailerRecord on one shared BufferedWriter, in that
 * order. Only when every step succeeds is the record count saved and the batch moved to Sent. Any
 * failure picks an email subject from application properties and sends one notification after the
 * writers are closed. The static fields carry the last failure subject and a running net tax total
 * across these calls.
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
import com.minozo.epwf.model.file.TdrFileDtl;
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
 * Purpose : To write the entries of the TDR ACH file.
 */

public class TdrAchFileBuilder {

    private static Log logger = LogFactory.getLog(TdrAchFileBuilder.class);
    /**
     * Email subject for the failure notification. Each failing step overwrites it, so the subject
     * sent is the one set by the last failure; buildFile sends it only when its result is false.
     */
    private static String rjsTrdFileEmailSubject=null;
    /**
     * Running signed sum of detail net tax amounts. createBatchTransactionRecord resets it to zero
     * and writeToFile adds or subtracts each entry, so it covers one build only if those calls
     * stay in that order.
     */
    static double totalTaxAmmount = 0;

    /**
     * Builds the TDR ACH file and records it as a batch transaction.
     * 
     * @param tdrFile
     * @param fileDestinationLoc
     * @param trdFileName
     * @param dcp
     * @param batchTransactionSeqNum
     * @return true if the file was generated without errors
     * @throws ServiceLocatorException
     * @throws ControlledActivityException
     * @throws ProcessException
     * @throws DataAccessException
     */

    public static boolean buildFile(List<TdrFileDtl> tdrFile,
                                    String fileDestinationLoc,
                                    String trdFileName,
                                    String dcp,
                                    Long batchTransactionSeqNum) throws ServiceLocatorException,
                                                                ControlledActivityException,
                                                                ProcessException,
                                                                DataAccessException
    {
        logger.info(EPWFLogFormatter.formatStartMethod("buildFile()"));
        logger.debug("tdrFile.size(): " + tdrFile.size());
        File fileDestination = null;
        File file = null;
        FileWriter fileWritter = null;
        BufferedWriter fileBufferedWriter = null;
        // Counts only detail lines actually written; skipped and failed payments are not included.
        int totalNumberOfRecords = 0;
        // Starts true, and each failing step below clears it; it is never set back to true.
        boolean isFileGenerated = true;
        List<TdrFileDtl> failedTDRCardFileList = new ArrayList<TdrFileDtl>();
        String currentDate = DateUtil.dateFormattoString(new Date(System.currentTimeMillis()));
        BatchTransactionDao batchTransactionDao = (BatchTransactionDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.BatchTransactionDao");
        String fileName = "";
        // If createBatchTransactionRecord returns null, the first getBatchTransactionId call
        // throws, and the outer catch reports the run with the generic exception subject.
        try {

            // Create an entry in BatchTransaction table with status 'INPROGRESS'
            BatchTransaction batchTransaction = createBatchTransactionRecord(batchTransactionSeqNum, null, tdrFile);

            // Create the TDR ACH file
            // 1. Open a file to write all the records
            fileDestination = new File(fileDestinationLoc);
            // mkdirs creates any missing parent folders too; its result is not checked, so a
            // folder that cannot be made surfaces later as an IOException.
            if (!fileDestination.isDirectory()) {
                fileDestination.mkdirs();
            }
            // The name has the form <folder>/<trdFileName>_<currentDate>_<batchTransactionId>.txt,
            // so it depends on the id assigned when the batch row was saved.
            fileName = fileDestination + "/" + trdFileName + "_" + currentDate + "_" + batchTransaction.getBatchTransactionId() + ".txt";
            try {
                file = new File(fileName);
                // An existing file with the same name is reused rather than rejected; the
                // FileWriter below then truncates it.
                if (!file.exists()) {
                    file.createNewFile();
                }
            }
            catch (IOException ioEx) {
                // A failure here only raises the alarm and clears the flag; the method goes on and
                // tries to open the writer anyway.
                AlarmLogger.sendMessage(5040);
                logger.error("Error While creating the TDR ACH File " + ioEx);
                rjsTrdFileEmailSubject = MiscUtils.getApplicationProperty("TDRFile", "email.subject.ioexception");
                isFileGenerated = false;
            }

            // Only the base name, without the folder, is stored on the batch row.
            batchTransaction.setBatchFileNm(file.getName());
            batchTransactionDao.merge(batchTransaction);
            try {
                // If this fails, fileBufferedWriter stays null, so the header write throws, is
                // caught inside populateHeaderRecord, and the run ends on the header-failure path.
                fileWritter = new FileWriter(fileName);
                fileBufferedWriter = new BufferedWriter(fileWritter);
            }
            catch (IOException ioEx) {
                AlarmLogger.sendMessage(5041);
                logger.error("Error While creating the TDR ach file object object " + ioEx);
                rjsTrdFileEmailSubject = MiscUtils.getApplicationProperty("TDRFile", "email.subject.ioexception");
                isFileGenerated = false;
            }

            // 2. Write the header, detail and trailer records
            MiscUtils.getApplicationProperty("TDRAchFile", "CO_TDR_ACH_GDG_NAME");
            // The detail loop and the trailer run only after the header line has been written.
            if (populateHeaderRecord(fileBufferedWriter, batchTransactionSeqNum, trdFileName, dcp)) {
            	Iterator<TdrFileDtl> tdrFileIterator = tdrFile.iterator();
				while (tdrFileIterator.hasNext()) {
					TdrFileDtl payment = tdrFileIterator.next();
					// The batch membership row is created before the detail line is written. If it
					// fails, the payment is logged and skipped without being written, and it does
					// not stop the file.
					try{
		                //batch membership record creation
		    			RjsTdrProcessUtil.createBatchMembershipRecord(payment.getPaymentId(), batchTransaction.getBatchTransactionId(), batchTransactionDao);
		    		}catch(Exception e) {
		    			AlarmLogger.sendMessage(9001);
		    			logger.error("Caught Dao Exception while creating Batch Membership record for Payment Id: "+ payment.getPaymentId()
	                           +" Transaction Id: "+batchTransaction.getBatchTransactionId(), e);
		    			// The skip does not clear isFileGenerated, so a run with skipped payments
		    			// can still end as Sent.
		    			continue;
		            }
					
					// The first failed detail write stops the loop. No trailer is written
					// afterwards and the batch is not marked Sent.
					if(writeToFile(fileBufferedWriter, payment))
					    totalNumberOfRecords++;
					else{
						// The first detail that cannot be formatted or written stops the loop, so
						// no trailer is written and the batch is not marked Sent.
						rjsTrdFileEmailSubject = MiscUtils.getApplicationProperty("TDRFile", "email.subject.datafail");	
						isFileGenerated = false;
						break;
					}
			    
			    }
                // The trailer is attempted only when every detail write succeeded. If the trailer
                // fails, the else branch below records that failure.
                if (isFileGenerated && populateTrailerRecord(fileBufferedWriter, totalNumberOfRecords)) {
                    // Adds 2 for the header and trailer lines, matching the count written in the
                    // trailer. For example, 5 details give 7.
                    batchTransaction.setBatchRecordCnt(new Long(totalNumberOfRecords + 2));
                    batchTransactionDao.merge(batchTransaction);
                    // The batch moves from Inprogress to Sent only on this fully successful path.
                    // On every failure it keeps the Inprogress status set at creation.
                    batchTransactionDao.updateBatchTransactionStatus(batchTransaction.getBatchTransactionId(),EPWFReferenceDataConstants.BATCH_STATUS_CD.Sent.toString(),
                                                                         "EPWF_APP", new Timestamp(new java.util.Date().getTime()), null);
                }else if (isFileGenerated) {
                    rjsTrdFileEmailSubject = MiscUtils.getApplicationProperty("TDRFile", "email.subject.trailerfail");
                    isFileGenerated = false;
                }
               
            }
            else{
                // Reached when the header could not be written, including when the writer was
                // never opened.
                rjsTrdFileEmailSubject = MiscUtils.getApplicationProperty("TDRAchFile", "email.subject.headerfail");
                isFileGenerated = false;
            }
            // set the email subject if there were any failed TDRCard Payments
            if (failedTDRCardFileList != null && failedTDRCardFileList.size() > 0) {
                StringBuffer ids = new StringBuffer();
                for (int i = 0; i < failedTDRCardFileList.size(); i++) {
                    ids.append(failedTDRCardFileList.get(i).getTaxEvaluationId() + ",");
                    logger.info("failed TaxEvaluation Ids :" + ids);
                }
                rjsTrdFileEmailSubject = MiscUtils.getApplicationProperty("TDRFile", "email.subject.triggerwaitfail");
            }         
        }
        catch (Exception exception) {
            // Any other exception, including one from the DAO calls, replaces the email subject
            // with the generic one and marks the run failed.
            logger.error("Exception Occured in populateFileDetails " + exception);
            rjsTrdFileEmailSubject = MiscUtils.getApplicationProperty("TDRFile", "email.subject.exception");
            isFileGenerated = false;
        }
        finally {
            // Runs on success and failure alike, so the writers are released before any
            // notification. A close failure raises alarm 5001 but does not change the returned
            // result.
            try {
                if (fileWritter != null) {
                    fileWritter.close();
                }
                if (fileBufferedWriter != null) {
                    fileBufferedWriter.close();
                }
                logger.debug("Closed files");
            }
            catch (IOException e) {
            	AlarmLogger.sendMessage(5001);
                logger.error("Buffered writers are not closed properly");
               e.printStackTrace();
            }
        }
        // One notification per failed run. fileName is still empty if the failure came before the
        // name was built.
        if(!isFileGenerated){        
        	String emailContent = "There was an error while processing the file to RJs"+ trdFileName.toString(); 
        	try{
   		     // A RemoteException from the notification is logged and an alarm raised, but it does
   		     // not change the returned result.
   		     NotificationProcessHelper.invokeEPWFNotificationProcess(emailContent, rjsTrdFileEmailSubject, fileName);
        	}catch(RemoteException e){
        		AlarmLogger.sendMessage(9004);
        		logger.error("RemoteException while invoking the EPWF NotificationProcess");
        		e.printStackTrace();
        	}
       }
        logger.info(EPWFLogFormatter.formatEndMethod("buildFile()"));
        return isFileGenerated;
    }

    /**
     * Purpose: to create and populate the header record of TDR ACH File
     * 
     * @param fileBufferedWriter
     * @param batchTransactionSeqNum
     * @param fileName
     * @param dcp
     * @return true if the header record was written
     */
    public static boolean populateHeaderRecord(BufferedWriter fileBufferedWriter,
                                               Long batchTransactionSeqNum,
                                               String fileName,
                                               String dcp)
    {
        logger.info(EPWFLogFormatter.formatStartMethod("populateHeaderRecord()"));
        boolean headerRecordInsertStatus = true;

        // Get System date
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // The time is read once so that the full date and the separate year, month and day fields
        // all describe the same moment.
        Date date = Calendar.getInstance().getTime();
        String formatedDate = format.format(date.getTime());
        format = new SimpleDateFormat("yyyy");
        String yDate = format.format(date.getTime());
        format = new SimpleDateFormat("MM");
        String mDate = format.format(date.getTime());
        format = new SimpleDateFormat("dd");
        String dDate = format.format(date.getTime());
        // Data set name built from the dcp code. The 50-wide field below pads it but does not cut
        // it, so a longer name widens the header.
        String zdsn = "ar.#" + dcp + ".epay.taxrepos";

        try {
            // format the header record by padding with blank spaces
            StringBuffer headerRecord = new StringBuffer();
            // Fields are left-justified and space-padded: 2+50+2+4+6+10+16+4 gives a 94-character
            // header when no value overflows its width.
            headerRecord.append(String.format("%-2s", "00"));
            headerRecord.append(String.format("%-50s", zdsn));
            headerRecord.append(String.format("%-2s", mDate));
            headerRecord.append(String.format("%-4s", yDate));
            headerRecord.append(String.format("%-6s", dDate));
            headerRecord.append(String.format("%-10s", formatedDate));
            // An unknown dcp gives null, which String.format writes as the text null padded to 16.
            // A null dcp throws inside equals and ends in the generic catch, returning false.
            headerRecord.append(String.format("%-16s", getCmptrProjId(dcp)));
            headerRecord.append(String.format("%-4s", "0004"));
            logger.debug("headerRecord: " + headerRecord);
            // The header ends with a line break and is flushed at once, so it reaches the file
            // even if a later detail fails.
            fileBufferedWriter.write(headerRecord.toString());
            fileBufferedWriter.newLine();
            fileBufferedWriter.flush();
        }
        catch (IOException ioEx) {
            // Both catch blocks turn a failure into a false result instead of throwing, so
            // buildFile decides the email subject.
            headerRecordInsertStatus = false;
            ioEx.printStackTrace();
            logger.error("Problem Occured while inserting the Header Record Caught IOException : \n" + ioEx);
        }

        catch (Exception e) {
        	AlarmLogger.sendMessage(5042);
            headerRecordInsertStatus = false;
            logger.error("Problem Occured while inserting the Header Record Caugth Exception : \n" + e);
        }
        logger.info(EPWFLogFormatter.formatEndMethod("populateHeaderRecord()"));

        return headerRecordInsertStatus;
    }

    /**
     * Writes the trailer line: record type 99 followed by a zero-padded 9-digit count of all
     * lines, header and trailer included. It returns false instead of throwing when the write
     * fails.
     */
    public static boolean populateTrailerRecord(BufferedWriter fileBufferedWriter,
                                                int totalRecords)
    {
        logger.info(EPWFLogFormatter.formatStartMethod("populateTrailerRecord()"));
        boolean trailerRecordInsertStatus = true;

        try {
            // format the trailer record by padding with blank spaces
            StringBuffer trailerRecord = new StringBuffer();
            trailerRecord.append(String.format("%-2s", "99"));
            // Example: 5 details give 7, which formats as 000000007.00; dropping .00 leaves the
            // 9-character 000000007.
            NumberFormat fr = new DecimalFormat("000000000.00");
            // the count includes the header and trailer records
            String cnt = fr.format(totalRecords + 2);
            if (cnt.contains(".00")) {
                cnt = cnt.replace(".00", "");
            }
            trailerRecord.append(String.format("%-9s", cnt));
            logger.debug("trailerRecord: " + trailerRecord);
            // No newLine is written, so the trailer is the last line of the file and has no line
            // terminator.
            fileBufferedWriter.write(trailerRecord.toString());
            fileBufferedWriter.flush();
        }
        catch (IOException ioEx) {
            AlarmLogger.sendMessage(5043);
            trailerRecordInsertStatus = false;
            ioEx.printStackTrace();
            logger.info("Problem Occured while inserting the Trailer Record");
            logger.error("Caugth IOException : " + ioEx);

        }
        catch (Exception e) {
            trailerRecordInsertStatus = false;
            logger.error("Problem Occured while inserting the Trailer Record Caugth Exception : \n" + e);
        }
        logger.info(EPWFLogFormatter.formatEndMethod("populateTrailerRecord()"));

        return trailerRecordInsertStatus;
    }

    /**
     * Creates new Batch Transaction record in Batch_Transaction table with the
     * status 'INPROGRESS'
     * 
     * @param batchTransactionSeqNum
     * @param fileName
     * @param tdrFile
     * @return BatchTransaction
     */
    public static BatchTransaction createBatchTransactionRecord(Long batchTransactionSeqNum,
                                                                String fileName,
                                                                List<TdrFileDtl> tdrFile)
    {
        logger.info(EPWFLogFormatter.formatStartMethod("createBatchTransactionRecord()"));
        // Stays null if the DAO lookup fails, since that throws before the object is made, and is
        // reset to null when saving fails. Callers therefore get either the saved record or null.
        BatchTransaction batchTransaction = null;
        try {
            BatchTransactionDao batchTransactionDao = (BatchTransactionDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.BatchTransactionDao");

            batchTransaction = new BatchTransaction();
            // Resetting here starts the tax total from zero for each build, so this must run
            // before any writeToFile call.
            totalTaxAmmount = 0;
            batchTransaction.setBatchTransactionSeqNo(batchTransactionSeqNum);
            batchTransaction.setBatchTransactionTyp(EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP.TDR_RJS.toString());
            batchTransaction.setBatchStatusCd(EPWFReferenceDataConstants.BATCH_STATUS_CD.Inprogress.toString());
            batchTransaction.setSourceApplicationCd(EPWFReferenceDataConstants.APPLICATION_CD.EPWF.name());
            batchTransaction.setDestinationApplicationCd(EPWFReferenceDataConstants.APPLICATION_CD.TDR.name());
            batchTransaction.setAuditFields(new AuditingFields());
            batchTransaction.setBatchFileNm(fileName);
            // The record count is set here as input size plus header and trailer, and set again
            // to the details written once the trailer is written.
            batchTransaction.setBatchRecordCnt(new Long(tdrFile.size() + 2));
            // The saved entity returned by the DAO replaces the local object, so the batch id used
            // in the file name comes from this result.
            batchTransaction = batchTransactionDao.createEntity(batchTransaction);
        }
        catch (ServiceLocatorException e) {
            // The exception is logged and swallowed; the method still returns normally, with null.
            logger.error("Service Locator Exception" + e);
        }
        catch (EPWFDAOException e) {
            batchTransaction = null;
            logger.error("Error occured while persisting/Updating/Retrieving records to/from database" + e);
        }
        logger.info(EPWFLogFormatter.formatEndMethod("createBatchTransactionRecord()"));

        return batchTransaction;
    }

    /**
     * Formats one payment as a single fixed-width detail line: a fixed part followed by one block
     * per tax detail entry. It adds each entry's net tax to the shared total. Any exception,
     * including a null field or a null list, makes it return false, which stops the run in
     * buildFile.
     */
    public static boolean writeToFile(BufferedWriter fileBufferedWriter,
                                      TdrFileDtl fileDtl)
    {

        logger.info(EPWFLogFormatter.formatStartMethod("writeToTDRAchFile()"));
        boolean detailRecordInsertStatus = true;

        try {
            // format the detail record by padding with blank spaces
            StringBuffer fileBuffer = new StringBuffer();
            // The fixed part is 2+15+15+15+10+12+12+4+8+8+2+8+3 = 114 characters when no value is
            // longer than its width. Null values are written as the text null.
            fileBuffer.append(String.format("%-2s", fileDtl.getDetailRecordTy()));
            fileBuffer.append(String.format("%-15s", fileDtl.getBillingAccountNumber()));
            fileBuffer.append(String.format("%-15s", fileDtl.getServiceAccountNumber()));
            fileBuffer.append(String.format("%-15s", fileDtl.getServiceOrderNumber()));

            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            String formatedDate = format.format(fileDtl.getTxCalcnProcdD().getTime());
            fileBuffer.append(String.format("%-10s", formatedDate));
            fileBuffer.append(String.format("%-12s", fileDtl.getEntpId()));
            fileBuffer.append(String.format("%-12s", fileDtl.getEntyCd()));
            fileBuffer.append(String.format("%-4s", fileDtl.getBusActyCd()));
            fileBuffer.append(String.format("%-8s", fileDtl.getTxCatId()));
            fileBuffer.append(String.format("%-8s", fileDtl.getCntryCd()));
            fileBuffer.append(String.format("%-2s", fileDtl.getStCd()));

            fileBuffer.append(String.format("%-8s", fileDtl.getTxArId()));
            // Example: a count of 3 formats as 003.00 and becomes 003. A fraction such as 3.5
            // keeps its decimals, giving 003.50, which overflows the 3-wide field.
            NumberFormat fr = new DecimalFormat("000.00");
            String cnt = fr.format(fileDtl.getTxDetCt());
            if (cnt.contains(".00")) {
                cnt = cnt.replace(".00", "");
            }
            fileBuffer.append(String.format("%-3s", cnt));
            // Each entry adds 1+1+15+10+8+1+15+1+12+1+15+8+1+8+10 = 107 characters, so a line has
            // 114 plus 107 for each entry.
            ArrayList<TdrFileDtl.TxDtl> det = fileDtl.getTxDet();
            String val = "";
            logger.debug("Detail size : " + det.size());
            for (int i = 0; i < det.size(); i++) {
                fileBuffer.append(String.format("%-1s", det.get(i).getTxBsValCd()));
                fileBuffer.append(String.format("%-1s", det.get(i).getTxBsAmtSign()));
                // Amounts are written as 15 digits with an implied six-place decimal. For example,
                // 12.5 becomes 000000012.500000, then 000000012500000. A minus sign is removed
                // because the sign goes in its own field before the amount.
                fr = new DecimalFormat("000000000.000000");
                val = fr.format(det.get(i).getTxBsAmt());
                if (val.contains(".")) {
                    val = val.replace(".", "");
                }
                if (val.contains("-")) {
                    val = val.replace("-", "");
                }
                fileBuffer.append(String.format("%-15s", val));
                fileBuffer.append(String.format("%-10s", det.get(i).getTxReptFnclAcc()));
                fileBuffer.append(String.format("%-8s", det.get(i).getTxDistnCd()));
                fileBuffer.append(String.format("%-1s", det.get(i).getTxDistnBsAmtSign()));
                fr = new DecimalFormat("000000000.000000");
                val = fr.format(det.get(i).getTxDistnBsAmt());
                if (val.contains(".")) {
                    val = val.replace(".", "");
                }
                if (val.contains("-")) {
                    val = val.replace("-", "");
                }
                fileBuffer.append(String.format("%-15s", val));
                fileBuffer.append(String.format("%-1s", det.get(i).getTxRateSign()));
                // Rates use 12 digits with six implied decimals. For example, 0.0825 becomes
                // 000000.082500, then 000000082500.
                fr = new DecimalFormat("000000.000000");
                val = fr.format(det.get(i).getTxRate());
                if (val.contains(".")) {
                    val = val.replace(".", "");
                }
                if (val.contains("-")) {
                    val = val.replace("-", "");
                }
                fileBuffer.append(String.format("%-12s", val));
                fileBuffer.append(String.format("%-1s", det.get(i).getTxBsNetTxAmtSign()));
                fr = new DecimalFormat("000000000.000000");
                val = fr.format(det.get(i).getTxBsNetTxAmt());
                if (val.contains(".")) {
                    val = val.replace(".", "");
                }
                if (val.contains("-")) {
                    val = val.replace("-", "");
                }
                fileBuffer.append(String.format("%-15s", val));
                // A sign of + adds the net amount to the running total and any other sign
                // subtracts it. A null sign throws here and fails the whole detail.
                if (det.get(i).getTxBsNetTxAmtSign().equals("+")) {

                    totalTaxAmmount = totalTaxAmmount + det.get(i).getTxBsNetTxAmt();

                }
                else {
                    totalTaxAmmount = totalTaxAmmount - det.get(i).getTxBsNetTxAmt();

                }
                fileBuffer.append(String.format("%-8s", det.get(i).getTxJrsdtnId()));
                fileBuffer.append(String.format("%-1s", det.get(i).getTxJrsdtnTyp()));
                fileBuffer.append(String.format("%-8s", det.get(i).getTxTypId()));
                fileBuffer.append(String.format("%-10s", det.get(i).getTxDistnFnclAccCd()));
            }
            logger.debug("fileBuffer: " + fileBuffer);
            // The line is flushed right after it is written, so the details written before a later
            // failure stay in the file.
            fileBufferedWriter.write(fileBuffer.toString());
            fileBufferedWriter.newLine();
            fileBufferedWriter.flush();
        }
        catch (IOException ioEx) {
            detailRecordInsertStatus = false;
            ioEx.printStackTrace();
            AlarmLogger.sendMessage(5041);
            logger.error(" IO Exception Occured while writing data to file." + ioEx);
        }
        catch (Exception e) {
            detailRecordInsertStatus = false;
            e.printStackTrace();
            logger.error(" Error Occured while writing data to file." + e);
        }

        logger.info(EPWFLogFormatter.formatEndMethod("writeToTDRAchFile()"));
        return detailRecordInsertStatus;
    }
    
    /**
     * Maps the dcp code to the 16-wide project id field of the header. Any code not in the list
     * returns null, and a null dcp throws from equals.
     */
    public static String getCmptrProjId(String dcp){
    	if(dcp.equals(RjsTdrFileProcessor.CO_DCP))
    		return "CCRISCOIPAY";
    	else if(dcp.equals(RjsTdrFileProcessor.IA_DCP))
    		return "ECRISSIPAY";
    	else if(dcp.equals(RjsTdrFileProcessor.MN_DCP))
    		return "ECRISNIPAY";
    	else if(dcp.equals(RjsTdrFileProcessor.NM_DCP))
    		return "CCRISNMIPAY";
    	else if(dcp.equals(RjsTdrFileProcessor.UT_DCP))
    		return "CCRISUTIPAY";
    	else if(dcp.equals(RjsTdrFileProcessor.WA_DCP))
    		return "RCRISWIPAY";
    	else
    		return null;
    }
}
