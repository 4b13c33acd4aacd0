/*
 * Builds a tilde-delimited success card notification file for a batch of payment IDs. processBatch
 * loads each payment and overlays the card type and masked card number from the enrollment record
 * matched by billing account ID and the "CONPORT" source code. It then passes the payments to
 * createExpCardNotificationFile, which opens the file through getFileWriter and fills it through
 * writeDetailedRecords with a header, one line per payment and a record count. getFileWriter keeps
 * the writers, the file name and the file object in instance fields, so calls on one instance must
 * not overlap. copyFileToNTFWFFolder and deleteFile read the same fields and so need getFileWriter
 * to have run first.
 */
package com.minozo.epwf.processor.instaLink;

import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.EnrollmentRequest;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.EnrollmentRequestDao;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class creates the success card notification file
 * for the given payments
 */
public class SendSucessCardNotificationsFilesProcessor 
{

	/**
	 *  Logger.
	 */
	private static Log log = LogFactory.getLog(SendSucessCardNotificationsFilesProcessor.class);

	/**
	 * writeDetailedRecords writes to this FileWriter, getFileWriter returns the BufferedWriter
	 * that wraps it, and createExpCardNotificationFile closes both.
	 */
	FileWriter successCardRepFileWriter = null;
	BufferedWriter successCardRepBufWriter = null;	

	//Name of the generated file
	String successCardFileName = null;
	
	/**
	 * Set by getFileWriter to the report file; copyFileToNTFWFFolder reads it as its copy source.
	 */
	File archivedReportFile = null;

	
	/**
	 * Creates the success card notification file for the given payment IDs
	 * 
	 * @param paymentIDs
	 */
	public void processBatch(List<String> paymentIDs) 
	{

		log.info("(+)SendSucessCardNotificationsFilesProcessor processBatch()");
		
		try 
		{
			// Both DAOs are looked up by EJB name; a failed lookup raises ServiceLocatorException,
			// handled below with alarm code 9000.
			PaymentDao paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			EnrollmentRequestDao enrollmentRequestDao = (EnrollmentRequestDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.EnrollmentRequestDao");
			List<Payment> paymentsList = new ArrayList<Payment>();

			for(String paymentId : paymentIDs)
			{
				// Long.parseLong throws NumberFormatException for a non-numeric ID, which neither
				// catch below handles, so it leaves this method; IDs with no payment are skipped
				// without a log line.
				Payment payment = paymentDao.findById(Long.parseLong(paymentId)); 
				if(payment!=null)
				{
					EnrollmentRequest enrollmentRequest = enrollmentRequestDao.getEnrollRecordsByBTNAndSourceApplicationCd(payment.getBillingApplicationAccntId(), "CONPORT");
					// When no enrollment record matches, the payment keeps its own card type and
					// masked number.
					if(enrollmentRequest!=null){
						payment.setCardTypeCd(enrollmentRequest.getCardType());
						payment.setMaskedPaymentAcctNo(enrollmentRequest.getMaskedAccountNumber());
					}
					paymentsList.add(payment);
				}
			}
			

			// If no ID matched a payment, no file is created at all.
			if(paymentsList!=null && paymentsList.size()>0)
			{
				if(!createExpCardNotificationFile(paymentsList) )
				{
					log.info(" There was an error while creating the  file ");
				}
				else{			
					log.info(" File Creation Complete.. ");			
				}
			}
			else{
				log.info("There are no records in Enrollment Request");
			}
		}
		catch (ServiceLocatorException e){
			log.error(new StringBuilder("Service Locator Exception").append(e).toString());
	    	AlarmLogger.sendMessage(9000);
			
		} catch (EPWFDAOException e) {
			// A DAO error from either lookup ends the batch at once, so payments already loaded
			// are not written.
			log.error(new StringBuilder("Error occured while persisting/Updating/Retrieving records to/from database").append(e).toString());
			AlarmLogger.sendMessage(9001);
		}
		log.info("(-)SendSucessCardNotificationsFilesProcessor processBatch()");

	}

	
	
	/**
	 * This method creates the success card notification file
	 * for the given payments
	 * @param paymentsList
	 * @return boolean
	 * @throws ServiceLocatorException
	 * @throws EPWFDAOException
	 */
	private boolean createExpCardNotificationFile(List<Payment> paymentsList) throws ServiceLocatorException, EPWFDAOException
	{
		log.info("(+) createExpCardNotificationFile()");
	
		// Any exception while opening or writing the file, including a ParseException, is logged
		// and turns this false.
		boolean isExpCardFileCreated = true;
		
		try
		{
			// getFileWriter logs its own errors and returns without throwing, so a failed open
			// shows up only as a null FileWriter field; writeDetailedRecords then throws a
			// NullPointerException, which the outer catch turns into false.
			successCardRepBufWriter = getFileWriter();
			
			try
			{
				writeDetailedRecords(paymentsList);
			}
			catch(IOException e)
			{
				log.error("Exception caught in createExpCardNotificationFile ", e);
				isExpCardFileCreated= false;
				
			}
						
		}
		catch(Exception e)
		{
			log.error("Exception caught in createExpCardNotificationFile ", e);
			isExpCardFileCreated= false;
			
		} 
		finally{
		
			try
			{
				// Closing the BufferedWriter also closes the FileWriter it wraps; each close has
				// its own try so that a failure in one does not skip the other.
				if (successCardRepBufWriter != null)
				{
					successCardRepBufWriter.close();		
				}
			}
		
			catch (Throwable ex)
			{
				log.error("Exception while closing Buffer writer", ex);
			}
			
			try
			{
				if (successCardRepFileWriter != null)
				{
					successCardRepFileWriter.close();		
				}
			}
		
			catch (Throwable ex)
			{
				log.error("Exception while closing file writer", ex);
			}
			
			
		}
		log.info("(-) createExpCardNotificationFile()");
				
		return isExpCardFileCreated;
	}
	

	/**
	 * This method returns the Buffered writer instance for 
	 * the success card notification file
	 * @return BufferedWriter
	 */
	
	private BufferedWriter getFileWriter()
	{
		File epwfDataFileArchiveLocation = null;		
		// The pattern is month, day, four-digit year, an underscore, then 24-hour hours, minutes
		// and seconds, so two runs in the same second build the same name.
		SimpleDateFormat simpleDateFormatter = new SimpleDateFormat ( "MMddyyyy_HHmmss" ) ;
		String fileFormatDt = null;
		
		fileFormatDt = simpleDateFormatter.format(new java.util.Date(System.currentTimeMillis()));
		String fileDestLoc = MiscUtils.getApplicationProperty("InstaLinkSuccessCardNotification","FileDestinationLocation");
	
		// The configured prefix, the timestamp and the configured suffix are joined with no
		// separators.
		successCardFileName = MiscUtils.getApplicationProperty("InstaLinkSuccessCardNotification","InstaLinkSuccessCardNotFileName") +  fileFormatDt + MiscUtils.getApplicationProperty("InstaLinkSuccessCardNotification","FileFormat");
		
		epwfDataFileArchiveLocation  = new File (fileDestLoc);				
		log.info("Archive File Destination "+epwfDataFileArchiveLocation);
		// mkdirs also creates missing parent directories; its result is not checked, so a failure
		// only shows when the file is opened.
		if(!epwfDataFileArchiveLocation.isDirectory()){
			epwfDataFileArchiveLocation.mkdirs();
		}

		archivedReportFile = new File(fileDestLoc+"/"+successCardFileName);
		try
		{
			if(!archivedReportFile.exists()){				
				archivedReportFile.createNewFile();
			}
			
			// new FileWriter truncates an existing file of the same name, so a rerun within the
			// same second replaces the earlier report.
			successCardRepFileWriter = new FileWriter(archivedReportFile);
			successCardRepBufWriter = new BufferedWriter(successCardRepFileWriter);
		}
		catch(Exception e)
		{
			// On failure the error is only logged and the writer fields keep their earlier values,
			// which are null on a fresh instance.
			log.error("Error While creating the SendExpCardNotification File "+archivedReportFile.getName(), e);
		}		
			
		
		return successCardRepBufWriter;
	}

	
	
	/**
	 * This method writes the header, the detailed records and the
	 * record count of the success card file
	 * @param paymentReqList
	 * @throws IOException 
	 * @throws ParseException 
	 */
	private void writeDetailedRecords(List<Payment> paymentReqList) throws IOException, ParseException {
		
		StringBuffer detailedRec = new StringBuffer();
		SimpleDateFormat simpleDateFormatter = new SimpleDateFormat("MMddyyyy"); 
		SimpleDateFormat simpleDateFormatter1 = new SimpleDateFormat("MMddyyyy HH:mm");
		
		String cardLastFourDigits = "";
		String cardType = null;
		int numberofRecords = 0;	
		String paymentDateString = null;
		
		
		String keyWord =  MiscUtils.getApplicationProperty("InstaLinkSuccessCardNotification","KeyWord");

		
		// The header line holds the file name, the EPWF application code and the creation time as
		// month, day, year and hours:minutes.
		detailedRec.append("FILE_ID :").append(successCardFileName).append(",Soruce: ").append(EPWFReferenceDataConstants.APPLICATION_CD.EPWF).append(" , Created Time:").append(simpleDateFormatter1.format(new java.util.Date())) ;
		detailedRec.append(System.getProperty("line.separator"));
		// The column names follow the same order and tilde separation as each detail line below.
		detailedRec.append("Account_No~Payment_Amount~Payment_Date~Payment_Confirmation_Number~Credit_Card_type~CCNumber~KeyWord");
		// Output goes straight to the FileWriter, not the BufferedWriter returned by
		// getFileWriter, and every line ends with the platform line separator.
		successCardRepFileWriter.write(detailedRec.toString());
		successCardRepFileWriter.write(System.getProperty("line.separator"));
		detailedRec = detailedRec.delete(0, detailedRec.length());
		
		
		if(paymentReqList!=null)
		{

			for(Payment paymentReq:paymentReqList)
			{
				
				cardLastFourDigits = paymentReq.getMaskedPaymentAcctNo();
				
			    paymentDateString = simpleDateFormatter.format(paymentReq.getPaymentProcDt());			
				
				// "00.00" pads to at least two integer digits and rounds to two decimals with
				// DecimalFormat's default half-even rounding, so 5.5 prints as 05.50 and 123.456
				// as 123.46.
				DecimalFormat decimalForamt =    new DecimalFormat("00.00");
				
				cardType = paymentReq.getCardTypeCd();
				
				//Append the detailed payment record
				detailedRec.append(paymentReq.getBillingApplicationAccntId()).append("~")
				           .append(decimalForamt.format(paymentReq.getPaymentAmt())).append("~")			
				           .append(paymentDateString).append("~")
				           .append(paymentReq.getPaymentId()+"").append("~")
				           .append(cardType).append("~")
				           .append((cardLastFourDigits!=null? cardLastFourDigits.replace("*", ""):null)).append("~")
				           .append(keyWord);
				           
				
				// Each line holds the account ID, the amount, the processing date as MMddyyyy, the
				// payment ID, the card type, the masked number with every asterisk removed and the
				// keyword. A masked value of ************1234 becomes 1234, and a null card type
				// or masked number is written as the text null.
				successCardRepFileWriter.write(detailedRec.toString());
				successCardRepFileWriter.write(System.getProperty("line.separator"));
				
				// The buffer is emptied so the next line does not carry this payment's fields;
				// flushing after each line keeps finished records in the file if a later payment
				// throws.
				detailedRec = detailedRec.delete(0, detailedRec.length());
				successCardRepFileWriter.flush();
				++numberofRecords;
			}
			// The trailer has no line separator after it; the count covers only the lines written
			// and is 0 for an empty list.
			successCardRepFileWriter.write("NUMBER_OF_RECORDS : " + numberofRecords);
			successCardRepFileWriter.flush();
			
			
		}
	}
	
	/**
	 * This method copies the successCardFileName
	 * to the corresponding directory at NTFWF  
	 *
	 */
	private boolean copyFileToNTFWFFolder() {
		
		log.info("copyFileToNTFWFFolder(+)");
		File ntfwfReportFile = null;
		InputStream fileInputStream = null;
		OutputStream fileOutputStream = null;
		boolean isFileCopiedToNTFWFFolder = true;
		
		String destFileDirectoryPath = null;		
		
		try
		{		
			// This is the same property getFileWriter uses for the report directory, and the
			// destination file below reuses the name that method built.
			destFileDirectoryPath = MiscUtils.getApplicationProperty("InstaLinkSuccessCardNotification","FileDestinationLocation");
			
			log.info("NTFWF DirectoryPath "+destFileDirectoryPath);
	        
			File outPutDestination = new File(destFileDirectoryPath);
			
			if(!outPutDestination.exists()){
				outPutDestination.mkdirs();
			}
			
			ntfwfReportFile = new File(outPutDestination+"/"+successCardFileName);
			fileInputStream = new FileInputStream(archivedReportFile);  			
			fileOutputStream = new FileOutputStream(ntfwfReportFile);  
		
			byte[] buffer = new byte[1024];  
	  
			int len = 0;

			// A read into a non-empty buffer returns -1 at end of stream, which ends the loop;
			// each pass copies up to 1024 bytes.
			while ((len = fileInputStream.read(buffer)) > 0) {
				fileOutputStream.write(buffer, 0, len);
			}			
			
		}
		catch(IOException ioEx)
		{
			isFileCopiedToNTFWFFolder = false;
			log.error("Exception Occured while copying file to NTFWF location " , ioEx);
			// The partly written destination is deleted before returning false; if the failure
			// came before that file was built, deleteFile receives null and only logs a failure.
			// The finally block still logs the flag and closes both streams.
			deleteFile(ntfwfReportFile);
			return false;			
		}
		catch(Exception e)
		{
			isFileCopiedToNTFWFFolder = false;
			
			log.error("Exception Occured while copying file to NTFWF location " , e);	
			deleteFile(ntfwfReportFile);
			return false;
		}
		 finally
		{			
			log.info("isFileCopiedToNTFWFFolder :"+isFileCopiedToNTFWFFolder);
			
			try
			{
				if(fileInputStream!=null)
				{
					fileInputStream.close();		
				}
			}
		
			catch (IOException fileInputStreamEx)
			{
				log.error("fileInputStream is not closed properly",fileInputStreamEx);
			}	
			
			try
			{
				if(fileOutputStream!=null)
				{
					fileOutputStream.close();
				}
				
			}				
			catch (IOException fileOutputStreamExc)
			{
				log.error("fileInputStream or fileOutputStream are not closed properly",fileOutputStreamExc);
			}
			
		}
		log.info("copyFileToNTFWFFolder(-)");
		return isFileCopiedToNTFWFFolder;
	}
	
	/**
	 * This method deletes the file from  Archive location
	 *  if copyFileToNTFWFFolder method fails
	 * @param reportFile
	 */
	private void deleteFile(File reportFile)
	{
		log.info("deleteFile(+)");
		try
		{
			// delete is attempted only for a non-null file; a null file and a failed delete both
			// take the failure branch, and the log lines name successCardFileName rather than the
			// file passed in.
			if ((reportFile != null) && (reportFile.delete()))
			{
				log.info("** Deleted "+successCardFileName+" **  from Archive");
			}
			else
			{									
				log.info("Failed to delete "+successCardFileName+" **  from Archive");
			}			
		}
		catch (Exception ex)
		{
			log.error("Failed to delete "+successCardFileName, ex);
		}
		log.info("deleteFile(-)");
	}
}
