/*
 * Writes a fixed-width text file of tax detail records (a header line, one line per detail, then a
 * trailer holding the line count) and tracks the run in a batch transaction row. buildFile drives
 * the whole flow. It creates the batch row through createBatchTransactionRecord and names the file
 * with that row's id. It then writes the header through populateHeaderRecord, and writes each
 * detail through writeToFile after linking it to the batch. Last it writes the trailer and marks
 * the batch Sent. Failures become a false return plus a notification whose subject sits in a
 * static field. totalTaxAmmount is static state reset when the batch row is created and summed for
 * each tax line.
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
 * 
 * This class is responsible for building the File
 * 
 */
public class TdrCardFileBuilder {

	private static Log logger = LogFactory.getLog(TdrCardFileBuilder.class);
	/**
	 * Set by whichever step failed last and read only when the failure notification is sent; it is
	 * static, so it keeps its value between calls until a later failure overwrites it.
	 */
	private static String rjsTrdFileEmailSubject = null;

	/**
	 * Net tax total summed by writeToFile: added when the net amount sign is "+", subtracted
	 * otherwise; set back to zero by createBatchTransactionRecord.
	 */
	static double totalTaxAmmount=0.0;
	
	/**
	 * Returns true only if the header, every attempted detail and the trailer are written and
	 * nothing throws. A detail whose membership record fails is skipped without turning the result
	 * false. Example: 3 details with one membership failure give 2 detail lines, a trailer count
	 * of 4 and a stored record count of 4.
	 */
	public static boolean buildFile(List<TdrFileDtl> tdrFile, String fileDestinationLoc, String trdFileName,String dcp,Long batchTransactionSeqNum) throws ServiceLocatorException,
	ControlledActivityException, ProcessException, DataAccessException {

		logger.info(EPWFLogFormatter.formatStartMethod("buildFile()"));		
		logger.debug("tdrFile.size(): "+tdrFile.size());
		boolean isFileGenerated = true;
		File fileDestination = null;
		File file = null;
		FileWriter fileWritter = null;
		BufferedWriter fileBufferedWriter = null;	
		List<TdrFileDtl> failedTDRCardFileList=new ArrayList<TdrFileDtl>();
		
		
		String currentDate = DateUtil.dateFormattoString(new Date(System.currentTimeMillis()));
		BatchTransactionDao batchTransactionDao = (BatchTransactionDao) ServiceLocator.getInstance().getEJB(
				"com.minozo.epwf.services.dao.BatchTransactionDao");


		String fileName = "";
		int totalNumberOfRecords = 0;
		boolean detailFailed = false;

		try {
			// The batch row must exist first, because its id goes into the file name and into each
			// membership record.
			BatchTransaction batchTransaction = createBatchTransactionRecord(batchTransactionSeqNum, null, tdrFile);
			if (batchTransaction == null)
				throw new Exception("Batch transaction record was not created");
			
			/*Creation of the Destination Folder*/			
			fileDestination = new File(fileDestinationLoc);				
			if(!fileDestination.isDirectory())
				fileDestination.mkdirs();	
			
			/*Creation of File with File Name*/
			fileName = fileDestination+"/"+trdFileName+"_"+currentDate+"_"+batchTransaction.getBatchTransactionId()+".txt";			
			try {
				file  = new File(fileName);			
				if(!file.exists())
					file.createNewFile();			
			} catch (IOException ioEx) {
				AlarmLogger.sendMessage(5040);
				logger.error("Error While creating the TDR card File "+ioEx);
				rjsTrdFileEmailSubject = MiscUtils.getApplicationProperty("TDRFile", "email.subject.ioexception");
				isFileGenerated = false;
			}		
			batchTransaction.setBatchFileNm(file.getName());		
			batchTransactionDao.merge(batchTransaction);
			
			try {
				// FileWriter truncates any existing file of this name. If it throws,
				// fileBufferedWriter stays null; the header write then fails inside
				// populateHeaderRecord and the subject becomes the header-failure one.
				fileWritter = new FileWriter(fileName);
				fileBufferedWriter = new BufferedWriter(fileWritter);
				
			} catch (IOException ioEx) {
				AlarmLogger.sendMessage(5041);
				logger.error("Error While creating the TDR card File Writer object "+ioEx);
				rjsTrdFileEmailSubject = MiscUtils.getApplicationProperty("TDRFile", "email.subject.ioexception");
				isFileGenerated = false;
			}			
			if(populateHeaderRecord(fileBufferedWriter, batchTransactionSeqNum, trdFileName,dcp)){
				for (Iterator<TdrFileDtl> iterator = tdrFile.iterator(); iterator.hasNext();) {				
					TdrFileDtl fileDtl = iterator.next();
					//Creation of Batch Membership Record.
					try {
		                // The membership row is created before the line is written. If it throws,
		                // the detail is skipped and not counted, so the trailer count stays
		                // consistent with the lines actually in the file.
		                RjsTdrProcessUtil.createBatchMembershipRecord(fileDtl.getPaymentId(), batchTransaction.getBatchTransactionId(), batchTransactionDao);
		            } catch (Exception e) {				
		            	AlarmLogger.sendMessage(9001);
		                logger.error("Caught Dao Exception while creating Batch Membership record for Payment Id: " + fileDtl.getPaymentId()
		                        + " Transaction Id: " + batchTransaction.getBatchTransactionId(), e);
		                continue;
		            }	
		            
	                // After the first failed detail the loop stops; the trailer is not written
	                // and the status is not set to Sent. The false return and the
	                // notification carry the failure.
	                if(writeToFile(fileBufferedWriter,fileDtl)){
	                	totalNumberOfRecords++;	                	
	                }else{
	                	rjsTrdFileEmailSubject = MiscUtils.getApplicationProperty("TDRFile", "email.subject.datafail");
	                	isFileGenerated = false;
	                	detailFailed = true;
	                	// stop writing detail records after the first failure
	                	break;
	                }		            
	            }
				if(detailFailed){
					logger.error("Detail record failed; trailer not written and batch not marked Sent");
				}else if(populateTrailerRecord(fileBufferedWriter, totalNumberOfRecords)){					
					// Replaces the expected count set at creation with the lines actually written
					// plus header and trailer. Example: 5 inputs with 1 skipped gives 6.
					batchTransaction.setBatchRecordCnt(new Long(totalNumberOfRecords+2));
					batchTransactionDao.merge(batchTransaction);
					batchTransaction.getAuditFields();
					// Marks the batch Sent, with "EPWF_APP" as the updating user, only after the
					// trailer write reports success.
					batchTransactionDao.updateBatchTransactionStatus(batchTransaction.getBatchTransactionId(), EPWFReferenceDataConstants.BATCH_STATUS_CD.Sent.toString(), "EPWF_APP",
	                        new Timestamp(new Date().getTime()), null);								                
				}else{
					 rjsTrdFileEmailSubject = MiscUtils.getApplicationProperty("TDRFile", "email.subject.trailerfail");
                	 isFileGenerated = false;
                }	
			}else{
				rjsTrdFileEmailSubject = MiscUtils.getApplicationProperty("TDRFile", "email.subject.headerfail");
				isFileGenerated = false;
			}
			if (failedTDRCardFileList != null && failedTDRCardFileList.size() > 0) {
				StringBuffer ids = new StringBuffer();
				
				for (int i = 0; i < failedTDRCardFileList.size(); i++) {
					ids.append(failedTDRCardFileList.get(i).getTaxEvaluationId() + ",");
					logger.info("failed TaxEvaluation Ids :" + ids);
				}
				
				rjsTrdFileEmailSubject = MiscUtils.getApplicationProperty("TDRFile", "email.subject.triggerwaitfail");
			}
						
		}catch(Exception exception) {
			logger.error("Exception Occured in populateFileDetails "+exception);
			rjsTrdFileEmailSubject = MiscUtils.getApplicationProperty("TDRFile", "email.subject.exception");
			isFileGenerated = false;
		} finally {
			try {
				if(fileWritter != null)
					fileWritter.close();
				if(fileBufferedWriter != null)
					fileBufferedWriter.close();
				logger.debug("Closed files");
				} catch (IOException e) {
				// A close failure raises an alarm but does not change the returned flag.
				AlarmLogger.sendMessage(5001);
				logger.error("Buffered writers are not closed properly");				
				e.printStackTrace();
			}			
		}
		// fileName is still "" when the failure happened before the name was built, so the
		// notification then carries no file.
		if(!isFileGenerated){
			String emailContent = "There was an error while processing the file to TDR" + trdFileName.toString();	
			try {
				NotificationProcessHelper.invokeEPWFNotificationProcess(emailContent, rjsTrdFileEmailSubject, fileName);
			} catch (RemoteException e) {
				AlarmLogger.sendMessage(9004);
				logger.error("RemoteException while invoking the EPWF NotificationProcess");				
				e.printStackTrace();
			}			
		}
		logger.info(EPWFLogFormatter.formatEndMethod("buildFile()"));
		return isFileGenerated;
	}


	/*
	 * Method to populate header record of the file
	 */

	public static boolean populateHeaderRecord(BufferedWriter fileBufferedWriter, Long batchTransactionSeqNum, String fileName,String dcp) {

		// Header layout: "00", the dataset name padded to 50, month (2), year (4), day padded to
		// 6, the yyyy-MM-dd date (10), the project id padded to 16, then "0004". %-Ns pads but
		// never truncates, so longer values widen the line. The seq number and file name
		// parameters are not used.
		logger.info(EPWFLogFormatter.formatStartMethod("populateHeaderRecord()"));	
		boolean headerRecordInsertStatus = true;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		// One captured instant feeds every date field, so month, year, day and full date always
		// agree.
		Date date = Calendar.getInstance().getTime();
		String formatedDate = format.format(new Long(date.getTime()));

		format = new SimpleDateFormat("yyyy");
		String yDate = format.format(new Long(date.getTime()));

		format = new SimpleDateFormat("MM");
		String mDate = format.format(new Long(date.getTime()));

		format = new SimpleDateFormat("dd");
		String dDate = format.format(new Long(date.getTime()));
		
		// A null dcp throws here or in getCmptrProjId, and the generic catch turns that into a
		// false return.
		String zdsn = "ar.#"+dcp+".ccpo.taxrepos";


		StringBuffer headerRecord = null;
		try {			
				headerRecord = new StringBuffer();
				headerRecord.append(String.format("%-2s", "00"));
				headerRecord.append(String.format("%-50s",zdsn));
				headerRecord.append(String.format("%-2s", mDate));
				headerRecord.append(String.format("%-4s", yDate));
				headerRecord.append(String.format("%-6s", dDate));
				headerRecord.append(String.format("%-10s", formatedDate));
				// An unmatched dcp gives null, which String.format writes as the text "null"
				// padded to 16.
				headerRecord.append(String.format("%-16s", getCmptrProjId(dcp)));
				headerRecord.append(String.format("%-4s", "0004"));
				logger.debug("headerRecord: "+headerRecord);		
				fileBufferedWriter.write(headerRecord.toString());
				fileBufferedWriter.newLine();
				fileBufferedWriter.flush();
		} catch (IOException ioEx) {
			AlarmLogger.sendMessage(5042);
			headerRecordInsertStatus = false;
			ioEx.printStackTrace();
			logger.error("Problem Occured while inserting the Header Record Caught IOException : \n"+ioEx);
		} catch (Exception e) {
			headerRecordInsertStatus = false;
			logger.error("Problem Occured while inserting the Header Record Caugth Exception : \n" +e);

		}
		logger.info(EPWFLogFormatter.formatEndMethod("populateHeaderRecord()"));
		return headerRecordInsertStatus;
	}
	/*
	 * Method to populate Trailer record of the file
	 */

	public static boolean populateTrailerRecord(BufferedWriter fileBufferedWriter, int totalRecords) {

		// Trailer layout: "99" followed by the total line count as nine zero-padded digits; no
		// newline follows, so the file ends without a line terminator.
		logger.info(EPWFLogFormatter.formatStartMethod("populateTrailerRecord()"));	
		boolean trailerRecordInsertStatus = true;		
		try {

			StringBuffer trailerRecord = new StringBuffer();

			trailerRecord.append(String.format("%-2s", "99"));

			NumberFormat fr = new DecimalFormat("000000000.00");
			// Example: 3 details gives 5, formatted "000000005.00" and trimmed to "000000005". An
			// int always formats with ".00", so the replace always applies.
			String cnt = fr.format(totalRecords+2);// +2 to consider Header record and Trailer record
			if(cnt.contains(".00"))
				cnt= cnt.replace(".00", "");			
			trailerRecord.append(String.format("%-9s", cnt));

			logger.debug("trailerRecord: "+trailerRecord);		
			fileBufferedWriter.write(trailerRecord.toString());
			fileBufferedWriter.flush();
			
		} catch (IOException ioEx) {
			AlarmLogger.sendMessage(5043);
			trailerRecordInsertStatus = false;
			ioEx.printStackTrace();
			logger.info("Problem Occured while inserting the Trailer Record");
			logger.error("Caugth IOException : "+ioEx);
		} catch (Exception e) {
			trailerRecordInsertStatus = false;
			logger.error("Problem Occured while inserting the Trailer Record Caugth Exception : \n" +e);
		}
		logger.info(EPWFLogFormatter.formatEndMethod("populateTrailerRecord()"));
		return trailerRecordInsertStatus;
	}
	/**
	 * 
	 * This Method is used to create a Batch Transaction in the Batch Transaction
	 * Table
	 * 
	 */
	public static BatchTransaction createBatchTransactionRecord(Long batchTransactionSeqNum, String fileName, List<TdrFileDtl> tdrFile) {
		// Builds an Inprogress row of type TDR_RJS from EPWF to TDR and inserts it. buildFile
		// passes a null file name and sets it once the file is named. Only service lookup and DAO
		// exceptions are caught here; any other exception reaches buildFile's catch.
		logger.info(EPWFLogFormatter.formatStartMethod("createBatchTransactionRecord()"));
		BatchTransaction batchTransaction = null;
		try {
			// If this lookup throws, batchTransaction is still null, so null is returned.
			BatchTransactionDao batchTransactionDao = (BatchTransactionDao) ServiceLocator.getInstance().getEJB(
					"com.minozo.epwf.services.dao.BatchTransactionDao");
			batchTransaction = new BatchTransaction();
			// Reset here because buildFile calls this method first, so each run's total starts at
			// zero.
			totalTaxAmmount=0.0;
			batchTransaction.setBatchTransactionSeqNo(batchTransactionSeqNum);
			batchTransaction.setBatchTransactionTyp(EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP.TDR_RJS.toString());
			batchTransaction.setBatchStatusCd(EPWFReferenceDataConstants.BATCH_STATUS_CD.Inprogress.toString());
			batchTransaction.setSourceApplicationCd(EPWFReferenceDataConstants.APPLICATION_CD.EPWF.name());
			batchTransaction.setDestinationApplicationCd(EPWFReferenceDataConstants.APPLICATION_CD.TDR.name());
			// The expected count covers every input detail plus header and trailer; it is set to
			// the details written once the trailer is written.
			batchTransaction.setBatchRecordCnt(new Long(tdrFile.size()+2));// +2 consider Header Record and Trailer Record
			batchTransaction.setAuditFields(new AuditingFields());
			batchTransaction.setBatchFileNm(fileName);
			// If createEntity throws or the lookup fails, null is returned.
			batchTransaction = batchTransactionDao.createEntity(batchTransaction);

		} catch (ServiceLocatorException e) {
			logger.error("Service Locator Exception"+e);			
		}catch (EPWFDAOException e) {
			batchTransaction = null;
			logger.error("Error occured while persisting/Updating/Retrieving records to/from database"+e);
		}
		logger.info(EPWFLogFormatter.formatEndMethod("createBatchTransactionRecord()"));
		return batchTransaction;
	}
	/**
	 * Builds one line per detail: fixed account, order, date and code fields, the tax-detail
	 * count, then one fixed-width group per tax line. Any exception, including a null date, list
	 * or sign, makes it return false so buildFile stops.
	 */
	public static boolean writeToFile(BufferedWriter fileBufferedWriter, TdrFileDtl fileDtl) {
		logger.info(EPWFLogFormatter.formatStartMethod("writeToTdrCardFile()"));
		boolean detailRecordInsertStatus = true;		
		try {		
			StringBuffer fileBuffer = new StringBuffer();			
			fileBuffer.append(String.format("%-2s", fileDtl.getDetailRecordTy()));
			fileBuffer.append(String.format("%-15s", fileDtl.getBillingAccountNumber()));
			fileBuffer.append(String.format("%-15s", fileDtl.getServiceAccountNumber()));
			fileBuffer.append(String.format("%-15s", fileDtl.getServiceOrderNumber()));
			
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			String formatedDate = format.format(new Long(fileDtl.getTxCalcnProcdD().getTime()));
			fileBuffer.append(String.format("%-10s", formatedDate));
			
			fileBuffer.append(String.format("%-12s", fileDtl.getEntpId()));
			fileBuffer.append(String.format("%-12s", fileDtl.getEntyCd()));
			fileBuffer.append(String.format("%-4s", fileDtl.getBusActyCd()));
			fileBuffer.append(String.format("%-8s", fileDtl.getTxCatId()));
			fileBuffer.append(String.format("%-8s", fileDtl.getCntryCd()));
			fileBuffer.append(String.format("%-2s", fileDtl.getStCd()));
			fileBuffer.append(String.format("%-8s", fileDtl.getTxArId()));
			
			NumberFormat fr = new DecimalFormat("000.00");
			// Example: a count of 4 formats as "004.00" and is trimmed to "004". A fractional
			// count such as 4.5 stays "004.50" and widens the field.
			String cnt = fr.format(fileDtl.getTxDetCt());
			if(cnt.contains(".00"))
				cnt= cnt.replace(".00", "");
			fileBuffer.append(String.format("%-3s", cnt));		
			
			ArrayList <TdrFileDtl.TxDtl> det =  fileDtl.getTxDet();
			logger.debug("Detail size : "+det.size());
			for(int i=0;i<det.size();i++){
				fileBuffer.append(String.format("%-1s", det.get(i).getTxBsValCd()));
				fileBuffer.append(String.format("%-1s", det.get(i).getTxBsAmtSign()));
				
				
				// Amounts use 9 integer and 6 fraction digits, with the dot and any minus removed,
				// giving 15 digits; the sign travels in its own field. Example: 123.45 gives
				// "000000123450000" and -5 gives "000000005000000". DecimalFormat rounds half-even
				// beyond 6 decimals, and values of 1e9 or more widen the field.
				fr = new DecimalFormat("000000000.000000");
				String val = fr.format(det.get(i).getTxBsAmt());
				if(val.contains("."))
					val = val.replace(".", "");	
				if(val.contains("-"))
					val = val.replace("-", "");	
				
				fileBuffer.append(String.format("%-15s", val));
				fileBuffer.append(String.format("%-10s", det.get(i).getTxReptFnclAcc()));
				fileBuffer.append(String.format("%-8s", det.get(i).getTxDistnCd()));
				fileBuffer.append(String.format("%-1s", det.get(i).getTxDistnBsAmtSign()));
				fr = new DecimalFormat("000000000.000000");
				 val = fr.format(det.get(i).getTxDistnBsAmt());
				if(val.contains("."))
					val = val.replace(".", "");	
				if(val.contains("-"))
					val = val.replace("-", "");	
				
				fileBuffer.append(String.format("%-15s", val));
				fileBuffer.append(String.format("%-1s", det.get(i).getTxRateSign()));
				// The rate has 6 integer digits, so 12 digits after the dot is removed. Example:
				// 0.0625 gives "000000.062500", which becomes "000000062500".
				fr = new DecimalFormat("000000.000000");
				val = fr.format(det.get(i).getTxRate());
				if(val.contains("."))
					val = val.replace(".", "");	
				if(val.contains("-"))
					val = val.replace("-", "");	
				fileBuffer.append(String.format("%-12s", val));				
				fileBuffer.append(String.format("%-1s", det.get(i).getTxBsNetTxAmtSign()));
				
				fr = new DecimalFormat("000000000.000000");
				val = fr.format(det.get(i).getTxBsNetTxAmt());
				if(val.contains("."))
					val = val.replace(".", "");	
				if(val.contains("-"))
					val = val.replace("-", "");	
				
				fileBuffer.append(String.format("%-15s", val));
				
				// Example: net amounts 10 with "+" and 3 with "-" change the total by 7. A null
				// sign throws here and fails the whole line.
				if(det.get(i).getTxBsNetTxAmtSign().equals("+"))
					totalTaxAmmount = totalTaxAmmount+det.get(i).getTxBsNetTxAmt();
				else
					totalTaxAmmount = totalTaxAmmount-det.get(i).getTxBsNetTxAmt();
				
				fileBuffer.append(String.format("%-8s", det.get(i).getTxJrsdtnId()));
				fileBuffer.append(String.format("%-1s", det.get(i).getTxJrsdtnTyp()));
				fileBuffer.append(String.format("%-8s", det.get(i).getTxTypId()));
				fileBuffer.append(String.format("%-10s", det.get(i).getTxDistnFnclAccCd()));			
			}
			logger.debug("fileBuffer: "+fileBuffer);		
			fileBufferedWriter.write(fileBuffer.toString());
			fileBufferedWriter.newLine();	
			// Flushed per line, so lines written before a later failure stay on disk.
			fileBufferedWriter.flush();
			
		}catch (IOException ioEx) {
			AlarmLogger.sendMessage(5040);
			detailRecordInsertStatus = false;
			ioEx.printStackTrace();
			logger.error(" IO Exception Occured while writing data to file."+ioEx);
		} catch (Exception e) {
			detailRecordInsertStatus = false;
			e.printStackTrace();
			logger.error(" Error Occured while writing data to file."+e);
			
		}
		logger.info(EPWFLogFormatter.formatEndMethod("writeToTdrCardFile()"));
		return detailRecordInsertStatus;
	}
	
	/**
	 * Maps a dcp constant to the project id written in the header; an unknown dcp returns null and
	 * a null dcp throws.
	 */
	public static String getCmptrProjId(String dcp){
		if(dcp.equals(RjsTdrFileProcessor.CO_DCP))
			return "CCRISCOICPO";
		else if(dcp.equals(RjsTdrFileProcessor.IA_DCP))
			return "ECRISSICPO";
		else if(dcp.equals(RjsTdrFileProcessor.MN_DCP))
			return "ECRISNICPO";
		else if(dcp.equals(RjsTdrFileProcessor.NM_DCP))
			return "CCRISNMICPO";
		else if(dcp.equals(RjsTdrFileProcessor.UT_DCP))
			return "CCRISUTICPO";
		else if(dcp.equals(RjsTdrFileProcessor.WA_DCP))
			return "RCRISWICPO";
		else 
			return null;
		
	}	
	
}
