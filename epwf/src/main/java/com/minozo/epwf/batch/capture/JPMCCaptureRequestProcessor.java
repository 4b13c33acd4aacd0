package com.minozo.epwf.batch.capture;

import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFProcessDef;
import com.minozo.epwf.common.constants.EPWFBatchConstants;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.CryptographyUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.BatchTransaction;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.StageCaptureDetail;
import com.minozo.epwf.processor.PGPFileProcessor;
import com.minozo.epwf.services.dao.BatchTransactionDao;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.services.dao.StageCaptureDetailDao;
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
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Collects the payments and refunds eligible for capture, writes them into the JPMC capture request file,
 * copies the PGP encrypted file to the JPMC location and updates the batch transaction record.
 */
public class JPMCCaptureRequestProcessor extends CaptureRequestProcessorBase {
	
	private static Log logger = LogFactory.getLog(SPCaptureProcessor.class);
	//Padding value for the fixed-width fields of the file.
	private String delimeter = " ";
	/**
	 * Subject line reused by the alarms raised for file creation, writing, copy and stream-close
	 * failures.
	 */
	private String jpmcFileEmailSubject = MiscUtils.getApplicationProperty("JPMCFileConstants","email.subject.ioexception");
	/**
	 * Base file name from properties. writeCaptureDetailsInFile extends it with the batch sequence
	 * number and a timestamp, and copyFileToJPMCFolder replaces it with the encrypted name, so the
	 * name stored on the batch record depends on how far the run got.
	 */
	private String captureDetailsFileName = MiscUtils.getApplicationProperty("JPMCFileConstants","JPMC_CaptureRequest_FileName");
	//Payments and refunds written successfully to the file, used to update the batch_transaction table.
	List<Payment> successfulPaymentList = new ArrayList<Payment>();
	/**
	 * Refunds whose detail line was written; they feed the refund batch control record and the
	 * file control record.
	 */
	List<Payment> successfulRefundList = new ArrayList<Payment>();
	/**
	 * Payment batch total, set from successfulPaymentList after the payment detail loop and read
	 * by writeBatchControl, writeFileControl and processBatch; it stays zero when there are no
	 * payments.
	 */
	BigDecimal aggregatePaymentAmount = new BigDecimal(0.00);
	/**
	 * Refund batch total, set from successfulRefundList after the refund detail loop; it is
	 * subtracted from the payment total in processBatch and written as the credit total in the
	 * control records.
	 */
	BigDecimal aggregateRefundAmount = new BigDecimal(0.00);
	
	/**
	 * Runs one capture request cycle for the vendor, schedule and method given in arguments.
	 * Maximum_Payments must parse as a long, or Long.valueOf throws before the try block and
	 * outside every handler here. Payments are claimed as in progress before the batch row exists,
	 * so a failure after that point leaves them in that status, which is what the final
	 * Capture_Inprogress check looks for.
	 */
	@Override
	public void processBatch(Map<EPWFBatchConstants.CAPTURE_BATCH_REQUEST_KEYS, String> arguments){
		logger.info("(+) START JPMCCaptureProcessor - processBatch()");
		
		// Stays false unless the file was written and delivered; it chooses between the Sent and
		// Failed status below.
		boolean captureSuccess = false;
		BigDecimal aggregatedTransactionAmt = new BigDecimal(0.00);
		// Starts at 0 rather than null; it is overwritten with the created record's id, which may
		// be null, and that value is also used by the final Capture_Inprogress lookup.
		Long batchTransactionId = 0l;
		List<StageCaptureDetail> captureStagingDetailsList = null;
		String paymentMethodCd = null;
		String paymentScheduleCd = null;
		PaymentDao paymentDao = null;
		StageCaptureDetailDao stageCaptureDetailsDao = null;
		BatchTransactionDao batchTransactionDao = null;
		
		//Fetch the single value of maximum payments from our parameters
		Long maxPayments = Long.valueOf(arguments.get(EPWFBatchConstants.CAPTURE_BATCH_REQUEST_KEYS.Maximum_Payments));
		String paymentVendorCd = arguments.get(EPWFBatchConstants.CAPTURE_BATCH_REQUEST_KEYS.Payment_Vendor_Cd);
		
		paymentScheduleCd = arguments.get(EPWFBatchConstants.CAPTURE_BATCH_REQUEST_KEYS.Payment_Schedule);
		
		paymentMethodCd = arguments.get(EPWFBatchConstants.CAPTURE_BATCH_REQUEST_KEYS.Payment_Method);
		BatchTransaction batchTransactionRec = null;
		List<Payment> paymentList = new ArrayList<Payment>();
		List<Payment> refundList = new ArrayList<Payment>();

		
		try {
			// Returns early, before any payment is touched, when
			// isCaptureBatchPreValidationsPassed rejects the run; the batch type and process name
			// are passed along for those checks.
			if(!isCaptureBatchPreValidationsPassed(paymentMethodCd, paymentScheduleCd, paymentVendorCd, EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP.CaptureRequest.name(), EPWFProcessDef.BatchProcesses.JPMCBatchCaptureRequestProc.toString()))
				return;

			// A failure in any of these three lookups ends in the ServiceLocatorException handler
			// before any payment is claimed.
			paymentDao = (PaymentDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			batchTransactionDao = (BatchTransactionDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.BatchTransactionDao");
			stageCaptureDetailsDao = (StageCaptureDetailDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.StageCaptureDetailDao");

			//Changing the status of eligible Payments to Capture in progress
			logger.info("Updating the Paymentstatus of Records whose paymentMethodCd ="+paymentMethodCd+", and paymentScheduleCd = "+paymentScheduleCd+",and paymentVendorCd="+paymentVendorCd+" to InProgress");
			// Returns the payments this run will capture; the log line before it and the
			// Capture_Inprogress check at the end treat them as already in progress.
			List<Payment> paymentsList = paymentDao.updateEligiblePaymentsToCaptureInProgress(paymentMethodCd, paymentScheduleCd, maxPayments, paymentVendorCd);
			logger.info("Payments with paymentstatus InProgress are :"+paymentsList.size());
			
			if(paymentsList != null && paymentsList.size() > 0){
				// Drops refunds without a service action mapping, and any other transaction type.
				// The filtered list is used both for the split below and for the staging rows, so
				// a dropped item gets neither a staging row nor a file line.
				paymentsList = checkRefundEligibility(paymentsList);
				// Splits by transaction type, case-insensitively, keeping DAO order; the two lists
				// become separate batches in the file, payments first.
				for (Payment payment :paymentsList) {
					if(EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Payment.toString().equalsIgnoreCase(payment.getTransactionTypCd())){
						paymentList.add(payment);
					}else if(EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Refund.toString().equalsIgnoreCase(payment.getTransactionTypCd())){
						refundList.add(payment);
					}
				}
				
				try {
					//Creating the only Batch transaction record here which will be related to all the stage capture records db
					batchTransactionRec = createBatchTransactionRecord(EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP.CaptureRequest.toString(), EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.JPMC.name());
				} catch (Exception e) {
					logger.error("Exception caught while creating BatchTransaction record - processBatch() - in the DAO class ", e);
					AlarmLogger.sendEmailandLogAlarm(null, EPWFProcessDef.BatchProcesses.JPMCBatchCaptureRequestProc.toString(), "Exception caught while creating BatchTransaction record - processBatch() - \n"+e.getMessage(), "CaptureRequestBatch FAILURE - Exception while creating BatchTransactionRecord", 9005);
					// Returns with no batch id, so the Capture_Inprogress check below is skipped
					// and the claimed payments keep their in-progress status.
					return;
				}
				batchTransactionId = batchTransactionRec.getBatchTransactionId();
				logger.info("batchTransactionId:"+batchTransactionId);
				// A null id skips file creation and the batch record update entirely.
				if(batchTransactionId != null){
					
					//Creating Stage Capture Records associated with Payment and batchTransactionId to StageCaptureDetails table
					captureStagingDetailsList = CaptureRequestBatchHelper.createStageCaptureDetailsRecord(paymentsList, batchTransactionId,paymentVendorCd);

					// A null or empty staging list means nothing can be captured: the batch row is
					// deleted and an email is sent instead of writing a file.
					if(captureStagingDetailsList != null && captureStagingDetailsList.size() > 0){
						// Fills the shared successful lists and aggregate fields as a side effect;
						// those values are read immediately below.
						captureSuccess = writeCaptureDetailsInFile(batchTransactionRec,paymentList,refundList);
						//Calculating the Aggregated Transaction Amount
						aggregatedTransactionAmt = (aggregatedTransactionAmt.add(aggregatePaymentAmount)).subtract(aggregateRefundAmount).setScale(2,BigDecimal.ROUND_HALF_UP);
					}else{
						logger.info("No StageCapture records are formed properly");
						batchTransactionDao.deleteEntity(batchTransactionId);
						AlarmLogger.sendEmail(null, EPWFProcessDef.BatchProcesses.JPMCBatchCaptureRequestProc.toString(), "CaptureRequestBatch Failed: BatchTransactionRecord deleted since no records are eligible for Capture", "CaptureRequestBatch Failed: BatchTransactionRecord deleted since no records are eligible for Capture");
					}

					//Updating the BatchTransaction record with Sent or Failed status
					if (captureSuccess) {
						logger.info("JPMC Capture Success:");
						// The count passed is successfulPaymentList.size(). On this path
						// writeFileControl has already appended the refunds to that list, so it
						// counts every detail line written, and the file name is the .PGP name set
						// by copyFileToJPMCFolder.
						mergeBatchTransactionRecord(batchTransactionRec, aggregatedTransactionAmt.doubleValue(),successfulPaymentList.size(), EPWFReferenceDataConstants.BATCH_STATUS_CD.Sent.name(),captureDetailsFileName);
					} else if (captureStagingDetailsList != null && captureStagingDetailsList.size() > 0) {
						logger.info("JPMC Capture Failed:");
						// On failure, the count and name reflect how far writing got: the count
						// includes refunds only if writeFileControl ran, and the name lacks the
						// .PGP suffix unless both encryptions completed.
						mergeBatchTransactionRecord(batchTransactionRec,aggregatedTransactionAmt.doubleValue(),successfulPaymentList.size(), EPWFReferenceDataConstants.BATCH_STATUS_CD.Failed.name(),captureDetailsFileName);
					}
				}

				//Alarm logging for the JPMC Payments left in Capture_Inprogress status
				List<StageCaptureDetail> pmtListInCaptureInprogress = stageCaptureDetailsDao.getPmtsByStatusAndBatchId(EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Inprogress.name(), batchTransactionId);
				if (pmtListInCaptureInprogress != null && !pmtListInCaptureInprogress.isEmpty()) {
					AlarmLogger.sendEmailandLogAlarm("", EPWFProcessDef.BatchProcesses.JPMCBatchCaptureRequestProc.toString(), "JPMCCaptureRequestProcessor completed. But few records are in Capture_Inprogress Status. BatchTransactionId="+ batchTransactionId, "JPMCCaptureRequestProcessor completed. But few records are in Capture_Inprogress Status. BatchTransactionId="+ batchTransactionId, 6084);
				}
			}
		} 
		catch (EPWFDAOException e){
			// Catches DAO failures from calls made directly in this method; those raised while
			// writing the file are absorbed by writeCaptureDetailsInFile, which returns false
			// instead.
			logger.error("Exception caught in JPMCCaptureRequestProcessor - processBatch() - in the DAO class ", e);
			AlarmLogger.sendEmailandLogAlarm(null, EPWFProcessDef.BatchProcesses.JPMCBatchCaptureRequestProc.toString(), "Caught EPWFDAOException: \n"+e.getMessage(), "CaptureRequestBatch FAILURE - EPWFDAOException and batch capture process dicontinued", 9001);
		} 
		catch (ServiceLocatorException e) {
			// A failure of the lookups at the top ends the run before any payment is claimed; a
			// later one, from mergeBatchTransactionRecord, leaves the batch record unmerged.
			logger.error("ServiceLocatorException caught in JPMCCaptureRequestProcessor - processBatch() - while getting instance of Service Locator ", e);
			AlarmLogger.sendEmailandLogAlarm(null, EPWFProcessDef.BatchProcesses.JPMCBatchCaptureRequestProc.toString(), "Caught ServiceLocatorException: \n"+e.getMessage(), "CaptureRequestBatch FAILURE - ServiceLocatorException and batch capture process dicontinued", 9000);
		}catch (Exception e) {
			// Catches every other failure, such as a null transaction type in
			// checkRefundEligibility or an exception rethrown by mergeBatchTransactionRecord.
			logger.error("Exception caught while processing the BatchTransaction record - processBatch() - in the DAO class ", e);
			AlarmLogger.sendEmailandLogAlarm(null, EPWFProcessDef.BatchProcesses.JPMCBatchCaptureRequestProc.toString(), "Exception caught while creating/processing BatchTransaction record - processBatch() - \n"+e.getMessage(), "CaptureRequestBatch FAILURE - Exception while creating BatchTransactionRecord", 6076);
		}
		logger.info("(-) END JPMCCaptureProcessor - processBatch()");
	}
	
	/**
	 * Sums payment, convenience fee and tax over the list, rounding the running total half-up to
	 * cents after each entry; an empty list gives zero. For example, entries of (50.00, 1.00,
	 * 0.50) and (20.00, 0, 0) total 71.50. A null amount on any entry throws a
	 * NullPointerException.
	 */
	public BigDecimal calculateAggregatedTransactionAmt(List<Payment> paymentList) throws Exception {
		logger.info("(+) calculateAggregatedTransactionAmt()");
		BigDecimal totalAmt = new BigDecimal(0.00);
		for (Payment p : paymentList) {
			totalAmt = totalAmt.add(BigDecimal.valueOf(p.getPaymentAmt().doubleValue())).add(BigDecimal.valueOf(p.getConvenienceFeeAmt().doubleValue())).add(BigDecimal.valueOf(p.getTotalTaxAmt().doubleValue())).setScale(2,BigDecimal.ROUND_HALF_UP);
		}
		logger.info("(-) calculateAggregatedTransactionAmt() :"+totalAmt);
		return totalAmt;
	}
		
	/**
	 * @param batchTransaction
	 * @param onlyPmts
	 * @param onlyRefunds 
	 * @return
	 * @throws EPWFDAOException
	 * @throws ServiceLocatorException
	 */
	private boolean writeCaptureDetailsInFile(BatchTransaction batchTransaction,List<Payment> onlyPmts, List<Payment> onlyRefunds) 
								throws EPWFDAOException, ServiceLocatorException{
		// Writes the whole capture file into the archive directory, hands it to
		// copyFileToJPMCFolder, and on delivery marks every written entry Capture_Requested.
		// Returns true only when delivery succeeded; a record writer returning false, an I/O setup
		// failure or any exception yields false. It extends captureDetailsFileName and appends to
		// the shared lists, so a second call on the same instance starts from the values the first
		// one left.
		logger.info("PopulatePaymentDetailsInFile(+)");
		
		// Batch numbers start at 1 and increase per non-empty type, so refunds are batch 2 when
		// payments exist and batch 1 otherwise.
		int batchCount = 0;
		boolean fileHeaderAndTrailerStatus=true;
		boolean fileStatus = true;
		boolean batchHeaderAndTrailerStatus=true;
		File epwfDataFileArchiveLocation=null;
		File jpmcCaptureReqFileArchive=null;
		String jpmcCaptureReqFileName=null;
		
		// The result is the base name, an underscore and the sequence number, the fixed vendor
		// tag, the current time as yyyyMMdd_HHmmss, and .TXT; for sequence 42 the middle reads
		// _42_ followed by the tag.
		captureDetailsFileName = captureDetailsFileName+"_"+batchTransaction.getBatchTransactionSeqNo()+
								 "_JPMC_"+
								 new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(System.currentTimeMillis()))+".TXT";
		
		BufferedWriter jpmcCaptureReqFileBufferedWriter=null;
		FileWriter jpmcCaptureReqFileWritter= null;
		FileOutputStream fileOutputStraem=null;
		OutputStreamWriter outputStremWriter=null;
		
		try{
			// A missing archive directory is created with its parents; if that fails, creating the
			// file below throws an IOException and the method returns false.
			epwfDataFileArchiveLocation = new File(MiscUtils.getApplicationProperty("JPMCFileConstants","ARCHIVE_DIR"));
			logger.info("Archive File Destination "+epwfDataFileArchiveLocation);
			if(!epwfDataFileArchiveLocation.isDirectory()){
				epwfDataFileArchiveLocation.mkdirs();
			}
			
			jpmcCaptureReqFileName = epwfDataFileArchiveLocation+"/"+captureDetailsFileName;
			logger.info("jpmcCaptureReqFileName "+captureDetailsFileName);
			
			try{
				jpmcCaptureReqFileArchive = new File(jpmcCaptureReqFileName);
				// FileWriter itself creates or truncates the file, so an existing file of this
				// name is emptied before writing.
				if (!jpmcCaptureReqFileArchive.exists()) {
					jpmcCaptureReqFileArchive.createNewFile();
				}
				jpmcCaptureReqFileWritter = new FileWriter(jpmcCaptureReqFileArchive);
				String encoder =MiscUtils.getApplicationProperty("RecurringPaymentFileProcess", "ENCODER");
				// With an ENCODER property, lines are encoded in that charset through a second
				// stream on the same file; otherwise FileWriter's default charset applies. An
				// unknown charset name throws UnsupportedEncodingException, an IOException, caught
				// below.
				if (!MiscUtils.isStringNullOrEmpty(encoder)) {
				   logger.info("OutputStreamWriter is using Encoder :" + encoder);
				   fileOutputStraem = new FileOutputStream(jpmcCaptureReqFileArchive);
				   outputStremWriter = new OutputStreamWriter(fileOutputStraem,encoder);
				   jpmcCaptureReqFileBufferedWriter = new BufferedWriter(outputStremWriter);
				} 
				else {
				   jpmcCaptureReqFileBufferedWriter = new BufferedWriter(jpmcCaptureReqFileWritter);
				}
				
			}catch (IOException ioEx) {
				logger.error("Error While creating the JPMC CaptureRequest File "+captureDetailsFileName, ioEx);
				AlarmLogger.sendEmailandLogAlarm("", "JPMC - "+EPWFProcessDef.BatchProcesses.JPMCBatchCaptureRequestProc.toString(), 
						"Failed to create JPMC Capture Request File : \n"+ioEx, jpmcFileEmailSubject, 6083);
				// Returns before any record is written; the finally block still closes what was
				// opened and, since the header flag is still true, leaves any created file in
				// place.
				return false;
			}
			
			/*File header*/
			fileHeaderAndTrailerStatus = writeFileHeader(jpmcCaptureReqFileBufferedWriter, captureDetailsFileName, batchTransaction.getBatchTransactionSeqNo());
			// On a false header result the method returns early, and the finally block deletes the
			// archive file because this flag is false.
			if(!fileHeaderAndTrailerStatus){
				logger.info("Header Status: "+ fileHeaderAndTrailerStatus);
				return fileHeaderAndTrailerStatus;
			}
			
			/*Detail Records and batch headers*/
			if(onlyPmts!=null && !onlyPmts.isEmpty()){
				// Payments form the first batch when present; an empty list writes no batch header
				// or control record for them.
				batchCount++;
				/* WRITING THE BATCH HEADER RECORD*/
				batchHeaderAndTrailerStatus = writeBatchHeader(jpmcCaptureReqFileBufferedWriter, captureDetailsFileName, EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Payment.name(),batchCount);
				if(!batchHeaderAndTrailerStatus){
					logger.info("Batch Header Status: "+ batchHeaderAndTrailerStatus);
					return batchHeaderAndTrailerStatus;
				}
				
				/*WRITING DETAIL RECORDS FOR PAYMENT*/
				int traceNoForPmts=1;
				// Trace numbers restart at 1 in each batch and only advance after a written line,
				// so the lines in a batch are numbered 1, 2, 3 without gaps even when entries are
				// skipped.
				for(Payment payment:onlyPmts){
					try {
						// A payment is counted only after its line is written, and is marked
						// Capture_Requested once the file has been delivered. A false return or a generic exception skips just this payment
						// and leaves it in Capture_Inprogress. DAO and lookup failures are
						// rethrown and end the whole file.
						if(writeDetailRecord(jpmcCaptureReqFileBufferedWriter, payment, captureDetailsFileName,traceNoForPmts)){
							traceNoForPmts++;
							successfulPaymentList.add(payment);
						}						
					} catch (EPWFDAOException e) {
						throw e;
					} catch (ServiceLocatorException e) {
						throw e;
					} catch (Exception e) {
						logger.info("Problem Occured while inserting the Detail Record for the Payment: "+payment.getPaymentId(), e);
					}
				}
				//Calculating Aggregated amount for PAYMENTS to populate that in batch control record
				aggregatePaymentAmount = calculateAggregatedTransactionAmt(successfulPaymentList);
				
				/*WRITING THE BATCH CONTROL RECORD*/
				batchHeaderAndTrailerStatus = writeBatchControl(jpmcCaptureReqFileBufferedWriter, EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Payment.name(),batchCount,successfulPaymentList);
				// writeBatchControl reads aggregatePaymentAmount, so the aggregate must be set
				// before it as above. A false result returns without deleting the archive file,
				// because only the file header and file control flags trigger deletion.
				if(!batchHeaderAndTrailerStatus){
					logger.info("Batch Control record Status: "+ batchHeaderAndTrailerStatus);
					return batchHeaderAndTrailerStatus;
				}
			}
			
			// The refund batch follows the same header, detail and control sequence, with its own
			// trace numbers and the batch number reached so far.
			if(onlyRefunds!=null && !onlyRefunds.isEmpty()){
				batchCount++;
				/* WRITING THE BATCH HEADER RECORD*/
				batchHeaderAndTrailerStatus = writeBatchHeader(jpmcCaptureReqFileBufferedWriter, captureDetailsFileName, EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Refund.name(),batchCount);
				if(!batchHeaderAndTrailerStatus){
					logger.info("Batch Header record Status: "+ batchHeaderAndTrailerStatus);
					return batchHeaderAndTrailerStatus;
				}
				
				/*WRITING DETAIL RECORDS FOR REFUNDS*/
				int traceNoForRefunds=1;
				// Skipped refunds stay out of successfulRefundList and so out of the refund total,
				// hash and counts.
				for(Payment payment:onlyRefunds){
					try {
						if(writeDetailRecord(jpmcCaptureReqFileBufferedWriter, payment, captureDetailsFileName,traceNoForRefunds)){
							traceNoForRefunds++;
							successfulRefundList.add(payment);
						}
					} catch (EPWFDAOException e) {
						throw e;
					} catch (ServiceLocatorException e) {
						throw e;
					} catch (Exception e) {
						logger.info("Problem Occured while inserting the Detail Record for the Payment: "+payment.getPaymentId(), e);
					}
				}
				//Calculating Aggregated amount for refunds to populate that in batch control record
				aggregateRefundAmount = calculateAggregatedTransactionAmt(successfulRefundList);
				/*WRITING THE BATCH CONTROL RECORD FOR REFUNDS*/
				batchHeaderAndTrailerStatus = writeBatchControl(jpmcCaptureReqFileBufferedWriter, EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Refund.name(),batchCount,successfulRefundList);
				// The refund control record reads aggregateRefundAmount, set just before it from
				// the written refunds only.
				if(!batchHeaderAndTrailerStatus){
					logger.info("Batch Header record Status: "+ batchHeaderAndTrailerStatus);
					return batchHeaderAndTrailerStatus;
				}
			}
			
			/*WRITING FILE CONTROL RECORD*/
			fileHeaderAndTrailerStatus = writeFileControl(jpmcCaptureReqFileBufferedWriter, captureDetailsFileName, batchCount, successfulPaymentList, successfulRefundList);
			// writeFileControl above has appended successfulRefundList to successfulPaymentList,
			// so from here on that list holds every written entry; the status updates below and
			// the count in processBatch rely on it.
			if(!fileHeaderAndTrailerStatus){
				logger.info("Header Status: "+ fileHeaderAndTrailerStatus);
				return fileHeaderAndTrailerStatus;
			}
			// Delivery copies and encrypts the file; the plain archive file is deleted there
			// whatever the outcome.
			fileStatus = copyFileToJPMCFolder(captureDetailsFileName,jpmcCaptureReqFileArchive);
			if(fileStatus){
				// Runs once per written payment and refund, since the lists were merged. A DAO
				// failure part way leaves the earlier entries updated and is caught below, so the
				// method returns false even though the file was delivered.
				for(Payment payment:successfulPaymentList){
					updatePaymentStatus(payment.getPaymentId());
				}
			}
			
		} catch (Exception exception) {
			// Also catches the DAO and lookup failures rethrown from the detail loops and from
			// updatePaymentStatus, so none of them reach processBatch.
			fileStatus = false;
			logger.error("Exception Occured in populateFileDetails ", exception);
			AlarmLogger.sendEmailandLogAlarm(null, "JPMC - "+EPWFProcessDef.BatchProcesses.JPMCBatchCaptureRequestProc.toString(), "Runtime Exception caught while populating file details", jpmcFileEmailSubject, 6076);
			return false;
		}finally{
			// Closing the BufferedWriter flushes and closes the stream beneath it; the later
			// closes cover the streams that were opened but not wrapped by it.
			try {
				if(jpmcCaptureReqFileBufferedWriter!=null){
					jpmcCaptureReqFileBufferedWriter.close();
				}
				if(outputStremWriter!=null){
					outputStremWriter.close();
				}
				if(fileOutputStraem!=null){
					fileOutputStraem.close();
				}
				if(jpmcCaptureReqFileWritter!=null){
					jpmcCaptureReqFileWritter.close();
				}
				// Deletes the archive file only when the file header or file control write
				// returned false; other failures leave the partial file in the archive.
				if(fileHeaderAndTrailerStatus==false){
					deleteCaptureRequestFile(jpmcCaptureReqFileArchive,jpmcCaptureReqFileName);
				}
				
			} catch (IOException e) {
				logger.error("Buffered writers are not closed properly", e);
				AlarmLogger.sendEmailandLogAlarm(null, "JPMC - "+EPWFProcessDef.BatchProcesses.JPMCBatchCaptureRequestProc.toString(), 
						"Exception caught while while closing the buffered writers: \n"+e, jpmcFileEmailSubject, 6076);
			}
		}
		logger.info("PopulatePaymentDetailsInFile(-)");
		return fileStatus;
	}

	/**
	 * @param jpmcCaptureReqFileBufferedWriter
	 * @param captureDetailsFileName
	 * @param seqNum
	 * @return
	 */
	private boolean writeFileHeader(BufferedWriter jpmcCaptureReqFileBufferedWriter, String captureDetailsFileName, Long seqNum) {
		// Builds the single file header line: record type, priority code, destination and origin,
		// the current yyMMdd date and HHmm time, file id modifier, record size, blocking factor,
		// format code, two names and the sequence number, 94 characters in all. Each %-Ns format
		// pads short property values with spaces but does not cut long ones, so an over-long
		// property shifts every later field. Any exception raises alarm 6077 and returns false.
		logger.info("writeFileHeader(+)");
		try {
			StringBuffer fileHeader = new StringBuffer();
			fileHeader.append(String.format("%-1s", MiscUtils.getApplicationProperty("JPMCFileConstants", "FileHeaderRecordType")));
			fileHeader.append(String.format("%-2s", MiscUtils.getApplicationProperty("JPMCFileConstants", "PriorityCode")));
			fileHeader.append(String.format("%-10s",MiscUtils.getApplicationProperty("JPMCFileConstants", "ImmediateDestination")));
			fileHeader.append(String.format("%-10s",MiscUtils.getApplicationProperty("JPMCFileConstants", "ImmediateOrigin")));
			fileHeader.append(String.format("%-6s", (new SimpleDateFormat("yyMMdd").format(new Date(System.currentTimeMillis()))) )); 
			fileHeader.append(String.format("%-4s", new SimpleDateFormat("HHmm").format(new Date()) ));
			fileHeader.append(String.format("%-1s", MiscUtils.getApplicationProperty("JPMCFileConstants", "FileIdModifier")));
			fileHeader.append(String.format("%-3s", MiscUtils.getApplicationProperty("JPMCFileConstants", "RecordSize")));
			fileHeader.append(String.format("%-2s", MiscUtils.getApplicationProperty("JPMCFileConstants", "BlockingFactor")));
			fileHeader.append(String.format("%-1s", MiscUtils.getApplicationProperty("JPMCFileConstants", "FormateCode")));
			fileHeader.append(String.format("%-23s",MiscUtils.getApplicationProperty("JPMCFileConstants", "ImmediateDestinationName")));
			fileHeader.append(String.format("%-23s",MiscUtils.getApplicationProperty("JPMCFileConstants", "ImmediateOriginName")));
			// The sequence number is the same one used in the file name, passed through
			// formatStrToZeroPadded to 8 characters.
			fileHeader.append(String.format("%-8s",MiscUtils.formatStrToZeroPadded(String.valueOf(seqNum),8)));
			
			jpmcCaptureReqFileBufferedWriter.write(fileHeader.toString());
			jpmcCaptureReqFileBufferedWriter.newLine();
			jpmcCaptureReqFileBufferedWriter.flush();
		} catch (Exception ex) {
			logger.error("Problem Occured while inserting the File Header Record to the file"+captureDetailsFileName+" \n Caugth Exception : ", ex);
			AlarmLogger.sendEmailandLogAlarm(null, EPWFProcessDef.BatchProcesses.JPMCBatchCaptureRequestProc.toString(), "Failed to create JPMC Capture Request File [Exception occured while creating File Header record] : \n"+ex, EPWFProcessDef.BatchProcesses.JPMCBatchCaptureRequestProc.toString()+": Caught Exception", 6077);
			
			logger.info("writeFileHeader(-)");
			return false;
		}
		
		logger.info("writeFileHeader(-)");
		return true;	

	}

	/**
	 * @param jpmcCaptureReqFileBufferedWriter
	 * @param captureDetailsFileName
	 * @param paymentType 
	 * @param batchCount
	 * @return
	 */
	private boolean writeBatchHeader(BufferedWriter jpmcCaptureReqFileBufferedWriter,String captureDetailsFileName,String paymentType,int batchCount) {
		// Builds one batch header line of 94 characters: record type, service class, company name,
		// 20 blanks, company id, then the entry class and description chosen by paymentType, 6
		// blanks, today's yyMMdd, 3 blanks, originator status, originating DFI id and the 7-digit
		// batch number. paymentType must be the Payment or Refund name; any other value omits the
		// 13 characters of class and description. Exceptions raise alarm 6078 and return false.
		logger.info("writeBatchHeader(+)");
		
		try {
			StringBuffer batchHeader = new StringBuffer();
			batchHeader.append(String.format("%-1s", MiscUtils.getApplicationProperty("JPMCFileConstants", "BatchHeaderRecordType")));
			batchHeader.append(String.format("%-3s", MiscUtils.getApplicationProperty("JPMCFileConstants", "ServiceClassCode")));
			batchHeader.append(String.format("%-16s",MiscUtils.getApplicationProperty("JPMCFileConstants", "CompanyName")));
			// delimeter is one space, so %-20s yields 20 spaces; the later blank fields work the
			// same way.
			batchHeader.append(String.format("%-20s",delimeter));
			batchHeader.append(String.format("%-10s",MiscUtils.getApplicationProperty("JPMCFileConstants", "CompanyIdentification")));
			//paymentType
			if(EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Payment.name().equalsIgnoreCase(paymentType)){
			batchHeader.append(String.format("%-3s", MiscUtils.getApplicationProperty("JPMCFileConstants", "StandardEntryClassForPayment")));
			batchHeader.append(String.format("%-10s", MiscUtils.getApplicationProperty("JPMCFileConstants", "CompanyEntryDescriptionForPayment")));
			}else if(EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Refund.name().equalsIgnoreCase(paymentType)){
			batchHeader.append(String.format("%-3s", MiscUtils.getApplicationProperty("JPMCFileConstants", "StandardEntryClassForRefund")));
			batchHeader.append(String.format("%-10s", MiscUtils.getApplicationProperty("JPMCFileConstants", "CompanyEntryDescriptionForRefund")));
			}
			batchHeader.append(String.format("%-6s",delimeter));
			batchHeader.append(String.format("%-6s", (new SimpleDateFormat("yyMMdd").format(new Date(System.currentTimeMillis()))))); 
			batchHeader.append(String.format("%-3s",delimeter));
			batchHeader.append(String.format("%-1s",MiscUtils.getApplicationProperty("JPMCFileConstants", "OriginatorStatusCode")));
			batchHeader.append(String.format("%-8s",MiscUtils.getApplicationProperty("JPMCFileConstants", "OriginatingDFIIdentification")));
			batchHeader.append(String.format("%-7s",MiscUtils.formatStrToZeroPadded(String.valueOf(batchCount),7)));
			
			jpmcCaptureReqFileBufferedWriter.write(batchHeader.toString());
			jpmcCaptureReqFileBufferedWriter.newLine();
			jpmcCaptureReqFileBufferedWriter.flush();
		} catch (Exception ex) {
			logger.error("Problem Occured while inserting the Batch Header Record to the file"+captureDetailsFileName+" \n Caugth Exception : ", ex);
			AlarmLogger.sendEmailandLogAlarm(null, EPWFProcessDef.BatchProcesses.JPMCBatchCaptureRequestProc.toString(), "Failed to create JPMC Capture Request File [Exception occured while creating Batch Header record] : \n"+ex, EPWFProcessDef.BatchProcesses.JPMCBatchCaptureRequestProc.toString()+": Caught Exception", 6078);
			logger.info("writeBatchHeader(-)");
			return false;
		}
	
		logger.info("writeBatchHeader(-)");
		return true;
	}
	
	/**
	 * Writes one 94-character entry line, or returns false without writing when a required value
	 * is missing or will not fit: no routing code, no or undecryptable account number, an amount
	 * over 10 cent digits, or a consumer with neither first nor last name. Other failures, such as
	 * a null amount or payment id, throw and are handled by the caller's loop.
	 */
	private boolean writeDetailRecord(BufferedWriter jpmcCaptureReqFileBufferedWriter,Payment payment,String captureDetailsFileName,int traceNo) throws Exception {
		logger.info("writeDetailRecord(+)");
		
		StringBuffer detailRecord = new StringBuffer();
		BigDecimal pmtAmt = new BigDecimal(0.00);
		// The line amount is payment plus convenience fee plus tax, rounded half-up to cents; for
		// example 100.00 + 2.50 + 0.25 = 102.75.
		pmtAmt = (pmtAmt.add(BigDecimal.valueOf(payment.getPaymentAmt().doubleValue())).add(BigDecimal.valueOf(payment.getConvenienceFeeAmt().doubleValue())).add(BigDecimal.valueOf(payment.getTotalTaxAmt().doubleValue()))).setScale(2,BigDecimal.ROUND_HALF_UP);
		detailRecord.append(String.format("%-1s", MiscUtils.getApplicationProperty("JPMCFileConstants", "DetailRecordType")));
		// The transaction code depends on type and account type: SAVINGS, in any case, selects the
		// savings code, and any other or null account type selects the other code. A type other
		// than Payment or Refund writes no code, shortening the line by 2.
		if(EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Payment.name().equalsIgnoreCase(payment.getTransactionTypCd())){
			if(!(payment.getBankAcctTypeCd()==null) && "SAVINGS".equalsIgnoreCase(payment.getBankAcctTypeCd())){
				detailRecord.append(String.format("%-2s",MiscUtils.getApplicationProperty("JPMCFileConstants", "TransCodeForPmtSvngs")));
			}else{
				detailRecord.append(String.format("%-2s",MiscUtils.getApplicationProperty("JPMCFileConstants", "TransCodeForPmtOthers")));
			}
		}
		else if(EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Refund.name().equalsIgnoreCase(payment.getTransactionTypCd())){
			if(!(payment.getBankAcctTypeCd()==null) && "SAVINGS".equalsIgnoreCase(payment.getBankAcctTypeCd())){
				detailRecord.append(String.format("%-2s",MiscUtils.getApplicationProperty("JPMCFileConstants", "TransCodeForRefundSvngs")));
			}else{
				detailRecord.append(String.format("%-2s",MiscUtils.getApplicationProperty("JPMCFileConstants", "TransCodeForRefundOthers")));
			}
		}
		if (!(payment.getBankRoutingCd()==null)) { 
			// The routing code is split into its first 8 characters, space-padded if shorter, and
			// its last character as a separate 1-character field, so 123456789 becomes 12345678
			// and 9. An empty code throws on the substring, which the caller treats as a skipped
			// entry.
			detailRecord.append(adjustStringLength(payment.getBankRoutingCd(),8,delimeter));
			detailRecord.append(String.format("%-1s",(payment.getBankRoutingCd()).substring(payment.getBankRoutingCd().length()-1))); 
		
		}else{
			logger.info("RoutingCd is not present in Payment table for payment: "+payment.getPaymentId()+", Not allowed for capture");
			return false;
		}
		try {
			if(payment.getBankAcctNum() == null){
				logger.info("Bank Account Number is not present in Payment table for paymentId: "+payment.getPaymentId()+", Not allowed for capture");
				return false;
			}
			// The stored value goes through CryptographyUtil.decryptData, and the result is cut or
			// space-padded to 17 characters.
			String accNum=CryptographyUtil.decryptData(payment.getBankAcctNum());
			detailRecord.append(adjustStringLength(accNum,17,delimeter));
		} catch (Exception e) {
			logger.info("Exception occured while decrypting BankAccountNumber", e);
			return false;
		}
		
		// 102.75 becomes 10275, within the 10-character limit; totals of 100,000,000.00 or more
		// have 11 cent digits and are rejected.
		String paymentAmt = getCRISFormatNumber(pmtAmt);
		if (paymentAmt.length()<=10){
			detailRecord.append(String.format("%-10s", MiscUtils.formatStrToZeroPadded(paymentAmt,10)));
		} else {
			logger.info("Invalid PaymentAmount length of payment: "+payment.getPaymentId()+", Not allowed for capture");
			return false;	
		}
		
		// The payment id fills the 15-character id field and is cut if longer.
		detailRecord.append(adjustStringLength(payment.getPaymentId().toString(),15,delimeter));
		//Combine first and last name for individual customers and use BUSINESS_NM for business.
		if(EPWFReferenceDataConstants.CUSTOMER_TYPE.CON.name().equalsIgnoreCase(payment.getCustomerTypeCd())){
			// CON is matched case-insensitively; a null customer type takes the business branch
			// below.
			String firstNmAndLastNm = null;
			if (!MiscUtils.isStringNullOrEmpty(payment.getFirstNm()) && !MiscUtils.isStringNullOrEmpty(payment.getLastNm())) {
				firstNmAndLastNm = payment.getFirstNm()+" "+payment.getLastNm();
			} else if(!MiscUtils.isStringNullOrEmpty(payment.getFirstNm())){
				firstNmAndLastNm = payment.getFirstNm();
			} else if(!MiscUtils.isStringNullOrEmpty(payment.getLastNm())){
				firstNmAndLastNm = payment.getLastNm();
			}else{
				logger.info("FirstNm and LastNm is not Present for Payment:"+payment.getPaymentId());
				return false;
			}
			// The joined name is cut at 22 characters, so a 25-character full name loses its last
			// 3.
			detailRecord.append(adjustStringLength(firstNmAndLastNm,22,delimeter));
		}else{
			// Unlike the consumer case, a null business name is not rejected; it becomes 22
			// spaces.
			detailRecord.append(adjustStringLength(payment.getBusinessNm() == null?null:payment.getBusinessNm(), 22, delimeter));			
		}
		
		//Next 2 digits space  then next 1 digit
		detailRecord.append(String.format("%-2s", delimeter));
		
		detailRecord.append(String.format("%-1s", MiscUtils.getApplicationProperty("JPMCFileConstants", "AddendaRecordIndicator")));
		// The trace field is the originating DFI id followed by the trace number through
		// formatStrToZeroPadded at width 7; %-15s pads but does not cut, so an id longer than 8
		// widens the line.
		detailRecord.append(String.format("%-15s", MiscUtils.getApplicationProperty("JPMCFileConstants", "OriginatingDFIIdentification")
				+ MiscUtils.formatStrToZeroPadded(String.valueOf(traceNo), 7)));
		
		// Writing and flushing happen only after every check has passed, so a rejected entry adds
		// nothing to the file.
		jpmcCaptureReqFileBufferedWriter.write(detailRecord.toString());
		jpmcCaptureReqFileBufferedWriter.newLine();
		jpmcCaptureReqFileBufferedWriter.flush();
		logger.info("writeDetailRecord(-)");
		return true;
	}

	
	/**
	 * Writes the control line closing one batch: entry count, entry hash, debit and credit totals,
	 * company id, blanks, originating DFI id and batch number, 94 characters in all. The total
	 * comes from the aggregate field for paymentType rather than from pmtList, so it must be set
	 * beforehand; payments fill the debit column and refunds the credit column, with the other
	 * column zero-filled. A total over 12 cent digits raises alarm 6076 and returns false;
	 * exceptions raise alarm 6080.
	 */
	private boolean writeBatchControl(BufferedWriter jpmcCaptureReqFileBufferedWriter,String paymentType,int batchCount,List<Payment> pmtList) {
		logger.info("writeBatchControl(+)");
		String hashCode = null;
		String aggAmt = null;
		
		try {
			StringBuffer batchControlRecord = new StringBuffer();
			// Payment is matched exactly here; any other paymentType reads the refund aggregate.
			if(EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Payment.name().equals(paymentType)){
				logger.info("AggregatedAmt in Batch Control Record: "+aggregatePaymentAmount);
				aggAmt = getCRISFormatNumber(aggregatePaymentAmount);
			}else{
				logger.info("AggregatedAmt in Batch Control Record: "+aggregateRefundAmount);
				aggAmt = getCRISFormatNumber(aggregateRefundAmount);
			}
			// The hash covers only the written entries; a non-numeric routing prefix throws
			// NumberFormatException into the catch below.
			hashCode = getEntryHashCode(pmtList);
			batchControlRecord.append(String.format("%-1s", MiscUtils.getApplicationProperty("JPMCFileConstants", "BatchControlRecordType")));
			batchControlRecord.append(String.format("%-3s", MiscUtils.getApplicationProperty("JPMCFileConstants", "ServiceClassCode")));
			if(EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Payment.name().equalsIgnoreCase(paymentType)){
				batchControlRecord.append(adjustStringLength(MiscUtils.formatStrToZeroPadded(String.valueOf(pmtList.size()),6),6,delimeter));
				
			// Only the last 10 digits are kept, so a sum of 12345678901 becomes 2345678901;
			// shorter sums go through formatStrToZeroPadded at width 10.
			if(hashCode!=null && hashCode.length()>=10){
				hashCode = hashCode.substring(hashCode.length() - 10);
				batchControlRecord.append(String.format("%-10s",hashCode));
			}else{
				batchControlRecord.append(adjustStringLength(MiscUtils.formatStrToZeroPadded(String.valueOf(hashCode),10),10,delimeter));
			}
			
			if(aggAmt.length()<=12){
				batchControlRecord.append(String.format("%-12s",MiscUtils.formatStrToZeroPadded(aggAmt,12)));
			}else{
				logger.info("Invalid total debit amount length to populate in batch control record of Batch"+batchCount);
				AlarmLogger.sendEmailandLogAlarm("", EPWFProcessDef.BatchProcesses.JPMCBatchCaptureRequestProc.toString(), 
						"Failed to create JPMC Capture Request File due to incorrect total debit amount length to populate batch control record in file. Allowed length is 12. \n", EPWFProcessDef.BatchProcesses.JPMCBatchCaptureRequestProc.toString()+"- Failed to create JPMC Capture Request File", 6076);
				return false;
			}
			//Credit amount 
			batchControlRecord.append(String.format("%012d",0));
			}
			
			// Refund batches put twelve zeros in the debit column and the refund total in the
			// credit column.
			if(EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Refund.name().equalsIgnoreCase(paymentType)){
				batchControlRecord.append(adjustStringLength(MiscUtils.formatStrToZeroPadded(String.valueOf(pmtList.size()),6),6,delimeter));
				if(hashCode.length()>=10){
					hashCode = hashCode.substring(hashCode.length() - 10);
					batchControlRecord.append(String.format("%-10s",hashCode));
				}else{
					batchControlRecord.append(adjustStringLength(MiscUtils.formatStrToZeroPadded(String.valueOf(hashCode),10),10,delimeter));
				}
				//Debit Amount
				batchControlRecord.append(String.format("%012d",0));
				if(aggAmt.length()<=12){
					batchControlRecord.append(String.format("%-12s",MiscUtils.formatStrToZeroPadded(aggAmt,12)));
				}else{
					logger.info("Invalid total credit amount length to populate in batch control record of Batch"+batchCount);
					AlarmLogger.sendEmailandLogAlarm("", EPWFProcessDef.BatchProcesses.JPMCBatchCaptureRequestProc.toString(), 
							"Failed to create JPMC Capture Request File due to incorrect total credit amount length to populate batch control record in file. Allowed length is 12. \n", EPWFProcessDef.BatchProcesses.JPMCBatchCaptureRequestProc.toString()+"- Failed to create JPMC Capture Request File", 6076);
					return false;
				} 
			}
			batchControlRecord.append(String.format("%-10s", MiscUtils.getApplicationProperty("JPMCFileConstants", "CompanyIdentification")));
			batchControlRecord.append(String.format("%-19s",delimeter));
			batchControlRecord.append(String.format("%-6s",delimeter));
			batchControlRecord.append(String.format("%-8s", MiscUtils.getApplicationProperty("JPMCFileConstants", "OriginatingDFIIdentification")));
			// The batch number matches the one in this batch's header, which ties the pair
			// together.
			batchControlRecord.append(String.format("%-7s", MiscUtils.formatStrToZeroPadded(String.valueOf(batchCount),7)));
			jpmcCaptureReqFileBufferedWriter.write(batchControlRecord.toString());
			jpmcCaptureReqFileBufferedWriter.newLine();
			jpmcCaptureReqFileBufferedWriter.flush();
			
		} catch (Exception ex) {
			logger.error("Problem Occured while inserting the Batch Control Record to the file"+captureDetailsFileName+" \n Caugth Exception : ", ex);
			AlarmLogger.sendEmailandLogAlarm(null, EPWFProcessDef.BatchProcesses.JPMCBatchCaptureRequestProc.toString(), "Failed to create JPMC Capture Request File [Exception occured while creating Batch Control record] : \n"+ex, EPWFProcessDef.BatchProcesses.JPMCBatchCaptureRequestProc.toString()+": Caught Exception", 6080);
			
			logger.info("writeBatchControl(-)");
			return false;
		}
		logger.info("writeBatchControl(-)");
		return true;
	}
	
	/**
	 * @param jpmcCaptureReqFileBufferedWriter
	 * @param captureDetailsFileName
	 * @param batchCount
	 * @param successfulPayments
	 * @param successfulRefunds
	 * @return
	 */
	private boolean writeFileControl(BufferedWriter jpmcCaptureReqFileBufferedWriter, String captureDetailsFileName,int batchCount, List<Payment> successfulPayments, List<Payment> successfulRefunds) {
		// Writes the final control line: batch count, block count, entry count, an entry hash over
		// all written entries, and the payment and refund totals as debit and credit, padded with
		// 39 blanks to 94 characters. It merges the refund list into the payment list it is given,
		// which is the shared successfulPaymentList, and the caller relies on that merge
		// afterwards. No line separator follows this record, so the file ends without one.
		logger.info("writeFileControl(+)");
		String hashCode = null;
		int blkCnt = 0;
		// Counted before the merge below, so this is the true sum of written payments and refunds.
		int totDetRecordsInFile = successfulPayments.size() + successfulRefunds.size();
		
		try {
			StringBuffer fileControlRecord = new StringBuffer();
			String aggPaymentAmt = getCRISFormatNumber(aggregatePaymentAmount);
			String aggRefundAmt = getCRISFormatNumber(aggregateRefundAmount);
			
			//Adding all the successful payments and refunds to successfulPayments list to calculate hashcode for all records
			successfulPayments.addAll(successfulRefunds);
			fileControlRecord.append(String.format("%-1s", MiscUtils.getApplicationProperty("JPMCFileConstants", "FileControlRecordType")));
			fileControlRecord.append(adjustStringLength(MiscUtils.formatStrToZeroPadded(String.valueOf(batchCount),6),6,delimeter));//batch count.
			// The line count is entries plus the file header and control plus a header and control
			// per batch, divided by 10 and rounded up; for example, 15 entries in 2 batches give
			// 15 + 2 + 4 = 21 lines and ceil(2.1) = 3. The float cast keeps the division from
			// truncating.
			blkCnt=(int)Math.ceil(((float)(successfulPayments.size()+2+(batchCount*2))/10));
			fileControlRecord.append(String.format("%-6s",MiscUtils.formatStrToZeroPadded(String.valueOf(blkCnt),6)));
			fileControlRecord.append(adjustStringLength(MiscUtils.formatStrToZeroPadded(String.valueOf(totDetRecordsInFile),8),8,delimeter));
			
			// The hash covers payments and refunds together because of the merge above, and is cut
			// to its last 10 digits as in the batch control record.
			hashCode = getEntryHashCode(successfulPayments);
			if(hashCode!=null && hashCode.length()>=10){
				hashCode = hashCode.substring(hashCode.length() - 10);
				fileControlRecord.append(String.format("%-10s",hashCode));
			}else{
				fileControlRecord.append(adjustStringLength(MiscUtils.formatStrToZeroPadded(String.valueOf(hashCode),10),10,delimeter));
			}
			
			// Each total is checked against 12 characters on its own; a zero total formats as 0
			// before padding.
			if(aggPaymentAmt.length()<=12){
				fileControlRecord.append(String.format("%-12s", MiscUtils.formatStrToZeroPadded(aggPaymentAmt,12)));
			}else{
				logger.info("Invalid Debit amount Length to populate the file control record");
				AlarmLogger.sendEmailandLogAlarm("", EPWFProcessDef.BatchProcesses.JPMCBatchCaptureRequestProc.toString(), 
						"Failed to create JPMC Capture Request File due to incorrect total debit amount length to populate file control record in file. Allowed length is 12. \n", EPWFProcessDef.BatchProcesses.JPMCBatchCaptureRequestProc.toString()+"- Failed to create JPMC Capture Request File", 6076);
				return false;
			}
			
			//CREDIT AMOUNT
			if(aggRefundAmt.length()<=12){
				fileControlRecord.append(String.format("%-12s",MiscUtils.formatStrToZeroPadded(aggRefundAmt, 12)));	
			}else{
				logger.info("Invalid Credit amount Length to populate the file control record");
				AlarmLogger.sendEmailandLogAlarm("", EPWFProcessDef.BatchProcesses.JPMCBatchCaptureRequestProc.toString(), 
						"Failed to create JPMC Capture Request File due to incorrect total credit amount length to populate file control record in file. Allowed length is 12. \n", EPWFProcessDef.BatchProcesses.JPMCBatchCaptureRequestProc.toString()+"- Failed to create JPMC Capture Request File", 6076);
				return false;
			}
			
			fileControlRecord.append(String.format("%-39s",delimeter));
			jpmcCaptureReqFileBufferedWriter.write(fileControlRecord.toString());
			jpmcCaptureReqFileBufferedWriter.flush();
			
		} catch (Exception ex) {
			logger.error("Problem Occured while inserting the File Control Record to the file"+captureDetailsFileName+" \n Caugth Exception : ", ex);
			AlarmLogger.sendEmailandLogAlarm(null, EPWFProcessDef.BatchProcesses.JPMCBatchCaptureRequestProc.toString(), "Failed to create JPMC Capture Request File [Exception occured while creating File Control record] : \n"+ex, EPWFProcessDef.BatchProcesses.JPMCBatchCaptureRequestProc.toString()+": Caught Exception", 6081);
			logger.info("writeFileControl(-)");
			return false;
		}
		
		logger.info("writeFileControl(-)");
		return true;
	}
	
	/**
	 * @param paymentId
	 * @throws EPWFDAOException 
	 * @throws ServiceLocatorException 
	 */
	private void updatePaymentStatus(Long paymentId) throws EPWFDAOException, ServiceLocatorException{
		// Looks up both DAOs on every call, so a batch does two lookups per entry. If the staging
		// update fails, the payment update has already been issued. Both exception types are
		// rethrown as new instances carrying the original message text.
		logger.info("(+)updatePaymentStatus()");
		try {
			PaymentDao paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			StageCaptureDetailDao stageCaptureDetailsDao = (StageCaptureDetailDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.StageCaptureDetailDao");
			// The payment and its staging row are both moved to Capture_Requested once the file
			// has been delivered.
			paymentDao.updatePaymentStatus(paymentId, EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Requested.name(), "EPWF_APP");
			stageCaptureDetailsDao.updateStagingRecordStatusForGivenPaymentId(paymentId, EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Requested.name(), EPWFReferenceDataConstants.RECORD_STATUS_CD.Sent.name());
		} catch (EPWFDAOException e) {
			logger.error("EPWFDAOException while updating Payment status for payment", e);
			throw new EPWFDAOException("EPWFDAOException while updating status for payments"+ e.getMessage());
		}catch (ServiceLocatorException e) {
			logger.error("ServiceLocatorException while updating Payment status for payment", e);
			throw new ServiceLocatorException("ServiceLocatorException while updating status for payments"+ e.getMessage());
		}
		logger.info("(-)updatePaymentStatus()");
	}
	
	
	/**
	 * @param pmtList
	 * @return
	 * @throws NumberFormatException
	 */
	private String getEntryHashCode(List<Payment> pmtList) throws NumberFormatException{
		// Sums, as a long, each entry's routing code without its last character, parsed as an int;
		// for codes 123456789 and 987654321 the result is 12345678 + 98765432 = 111111110. An
		// empty list gives "0". A null routing code throws a NullPointerException, which is not
		// caught here; a non-numeric prefix is rethrown as NumberFormatException with the message
		// prefixed.
		long finalHashVal=0;
		String routingNum = null;
		try {
			for (Payment payment : pmtList) {
				routingNum=payment.getBankRoutingCd();
				routingNum = routingNum.substring(0, routingNum.length()-1);
				finalHashVal=finalHashVal+Integer.parseInt(routingNum);
			}
		} catch (NumberFormatException e) {
			logger.error("Exception Occured while calculating the Entry Hash value", e);
			throw new NumberFormatException("Exception Occured while calculating the Entry Hash value"+ e.getMessage());
		} 
		
		return String.valueOf(finalHashVal);
	}
	
	/**
	 * @param jpmcCaptureReqFileName
	 * @param captureRequestFile
	 * @return
	 */
	private boolean copyFileToJPMCFolder(String jpmcCaptureReqFileName, File captureRequestFile) { 
		// Copies the archive file byte for byte into destinationLocation under the same name, then
		// PGP-signs and encrypts each copy into a .PGP sibling, the archive copy with the
		// EPWFPgpPublicKey property and the destination copy with JPMCPgpPublicKey. On success
		// captureDetailsFileName becomes the name plus .PGP and, when toBeDeleted is true, the
		// plain destination copy is removed. An encryption failure returns false and removes the
		// plain destination copy, while a copy failure raises alarm 6082.
		logger.info("copyFileToJPMCFolder(+)");
		File jpmcPayFile = null;
		InputStream fileInputStream = null;
		OutputStream fileOutputStream =null; 
		boolean isFileCopiedToJPMCFolder=true;
		String jpmcDirectoryPath=null;
		String jpmcPgpPublicKey=MiscUtils.getApplicationProperty("PGPEncryptionConstants","JPMCPgpPublicKey");
		String epwfPgpPublicKey=MiscUtils.getApplicationProperty("PGPEncryptionConstants","EPWFPgpPublicKey");
		
		try {
			jpmcDirectoryPath = MiscUtils.getApplicationProperty("JPMCFileConstants", "destinationLocation");
			logger.info("JPMC DirectoryPath "+jpmcDirectoryPath);
			File outPutDestination= new File(jpmcDirectoryPath);
			// A missing destination folder is created with its parents.
			if (!outPutDestination.exists()) {
				outPutDestination.mkdirs();
			}
			
			jpmcPayFile = new File(outPutDestination+"/"+jpmcCaptureReqFileName);
			fileInputStream = new FileInputStream(captureRequestFile);
			fileOutputStream = new FileOutputStream(jpmcPayFile);
			// Copies in 1 KB chunks; read returns -1 at end of file, which ends the loop.
			byte[] buffer = new byte[1024];
			int len =0; 
			while ((len = fileInputStream.read(buffer)) > 0) {
				fileOutputStream.write(buffer, 0, len);
			}
			
			try {
				/**
				 * Encrypting the file in Archive
				 **/
				PGPFileProcessor.signAndEncrypt(captureRequestFile.getAbsolutePath(),captureRequestFile.getAbsolutePath()+".PGP",epwfPgpPublicKey,true,false);
				/**
				 * Encrypting the file in JPMC location
				 **/
				PGPFileProcessor.signAndEncrypt(jpmcDirectoryPath+"/"+jpmcCaptureReqFileName,jpmcDirectoryPath+"/"+jpmcCaptureReqFileName+".PGP",jpmcPgpPublicKey,true,false);
				
				this.captureDetailsFileName=jpmcCaptureReqFileName+".PGP";
				// Boolean.valueOf yields true only for the text true in any case; a missing
				// property gives false, and the plain copy stays in the destination folder.
				boolean toBeDeleted = Boolean.valueOf(MiscUtils.getApplicationProperty("PGPEncryptionConstants", "toBeDeleted"));
				//delete the file from JPMC location toBeDeleted - if the flag is true
				if(toBeDeleted){
					if(jpmcPayFile.delete()){
						logger.info(jpmcPayFile.getName() + " got deleted.");
					}else{
						AlarmLogger.sendEmailandLogAlarm(null,"JPMC - "+EPWFProcessDef.BatchProcesses.JPMCBatchCaptureRequestProc.toString(), 
								"Failed to delete the file " + jpmcPayFile.getName(), "Failed to delete the file " + jpmcPayFile.getName(), 6082);
					}
				}	
			}catch (Exception exception) {
				// A failure in either encryption or in the deletion step lands here; no alarm is
				// raised directly on this path, only the log entry and the removal of the plain
				// destination copy.
				isFileCopiedToJPMCFolder = false;
				logger.error("Exception occoured while deleting the JPMC capture request file:",exception);
				deleteCaptureRequestFile(jpmcPayFile,jpmcCaptureReqFileName);
			}
		} catch(IOException ioEx){
			isFileCopiedToJPMCFolder = false;
			logger.error("Exception Occured while copying file to JPMC location ", ioEx);
			AlarmLogger.sendEmailandLogAlarm(null, "JPMC - "+EPWFProcessDef.BatchProcesses.JPMCBatchCaptureRequestProc.toString(), 
					"Caught Exception while copying the Capture Request File to JPMC location : \n"+ioEx, jpmcFileEmailSubject, 6082);
			return false;
		}catch (Exception e) {
			isFileCopiedToJPMCFolder = false;
			logger.error("Exception Occured while copying file to JPMC location ", e);
			AlarmLogger.sendEmailandLogAlarm(null, "JPMC - "+EPWFProcessDef.BatchProcesses.JPMCBatchCaptureRequestProc.toString(), 
					"Runtime Exception caught while copying the Capture Request File to JPMC location: \n"+e, "JPMC CaptureRequestBatch FAILURE -Capture File failed to copy to JPMC Location", 6082);
			return false;
		}finally{
			
			try {
				if(fileOutputStream!=null){
					fileOutputStream.close();	
				}
				if(fileInputStream!=null){
					fileInputStream.close();
				}
				// After both streams close without error, the plain archive file is deleted on
				// success and failure alike, including the early returns above, leaving only its
				// .PGP form.
				logger.info("isFileCopiedToJPMCFolder :"+isFileCopiedToJPMCFolder);
				// call a method to remove File from archive location
				deleteCaptureRequestFile(captureRequestFile,jpmcCaptureReqFileName);
				
			} catch (IOException e) {
				logger.error("fileInputStream or fileOutputStream are not closed properly", e);
				AlarmLogger.sendEmailandLogAlarm(null, "JPMC - "+EPWFProcessDef.BatchProcesses.JPMCBatchCaptureRequestProc.toString(), 
						"Exception caught while closing the fileInputStream or fileOutputStream: \n"+e, jpmcFileEmailSubject, 6082);
			}
		}
		logger.info("copyFileToJPMCFolder(-)");
		return isFileCopiedToJPMCFolder;
	}
	
	/**
	 * Keeps every Payment and each Refund for which
	 * CaptureRequestBatchHelper.getServiceActionCdTransactionIdForRefund returns a non-null map;
	 * other transaction types are dropped and order is kept. Only the map's presence matters, not
	 * its contents. A null transaction type throws a NullPointerException.
	 */
	public List<Payment> checkRefundEligibility(List<Payment> pmtList) throws Exception{
		List<Payment> finalPmtList = new ArrayList<Payment>();
		Map<String,String> refundElgibleMap = null;
		for (Payment p : pmtList) {
			if(p.getTransactionTypCd().equalsIgnoreCase(EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Payment.name())){
				finalPmtList.add(p);
			}else if(p.getTransactionTypCd().equalsIgnoreCase(EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Refund.toString())){
				refundElgibleMap = CaptureRequestBatchHelper.getServiceActionCdTransactionIdForRefund(p);
				if(refundElgibleMap !=null){
					finalPmtList.add(p);
				}
			}
		}
		
		return finalPmtList;
	}
	
	/**
	 * Copies the run's outcome onto the batch record and merges it: record count, net amount,
	 * status, file name and audit user and time. The delivery timestamp is set only for the Sent
	 * status, so a Failed record keeps whatever delivery time it already had. getAuditFields must
	 * not return null, or the setters throw. Failures are logged and rethrown unchanged.
	 */
	public void mergeBatchTransactionRecord(BatchTransaction batchRecord, 
											Double aggregatedTransactionAmt, 
											int batchRecordCount, 
											String batchStatus,
											String batchFileNm) 
									throws Exception{ 
		logger.info("(+)mergeBatchTransactionRecord()");
		try{
			BatchTransactionDao batchTransactionDao = (BatchTransactionDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.BatchTransactionDao");
			batchRecord.setBatchRecordCnt(new Long(batchRecordCount));
			batchRecord.setAggregatedTransactionAmt(aggregatedTransactionAmt);
			batchRecord.setBatchStatusCd(batchStatus);
			if(EPWFReferenceDataConstants.BATCH_STATUS_CD.Sent.name().equals(batchStatus)){
				batchRecord.setBatchDeliveryDttm(new Timestamp(Calendar.getInstance().getTimeInMillis()));
			}
			AuditingFields audit = batchRecord.getAuditFields();
			audit.setLastUpdatedBy("EPWF_APP");
			audit.setLastUpdateDate(new Timestamp(Calendar.getInstance().getTimeInMillis()));
			batchRecord.setAuditFields(audit);
			batchRecord.setBatchFileNm(batchFileNm);
			batchTransactionDao.merge(batchRecord);
		}catch(ServiceLocatorException e){
			logger.error(" mergeBatchTransactionRecord Aborted...");
			throw e;
		}
		catch (Exception e) {
			logger.error(" mergeBatchTransactionRecord Aborted...");
			throw e;
		}
		 
		logger.info("(-)mergeBatchTransactionRecord()");
	}
	
	/**
	 * Deletes the given capture request file.
	 * @param capReqFile 
	 * @param capReqFileName 
	 */
	private void deleteCaptureRequestFile(File capReqFile, String capReqFileName){
		// Deletes one file and logs whether that worked; a false from delete, such as when the
		// file is already gone, is only logged. An exception, such as for a null file, sends an
		// email instead of propagating, so callers, including the finally blocks, continue.
		logger.info("deleteCaptureRequestFile(+)");
		try {
			if (capReqFile.delete()) {
				logger.info("** Deleted " + capReqFileName + " **  from JPMC");
			} else {
				logger.info("Failed to delete " + capReqFileName +" **  from JPMC ");
			}
		} catch (Exception ex) {
			logger.error("Failed to delete " + capReqFileName, ex);
			AlarmLogger.sendEmail(null, "JPMC  - "+EPWFProcessDef.BatchProcesses.JPMCBatchCaptureRequestProc.toString(), 
					"Exception caught while while deleting the file:"+capReqFileName+"\n"+ex, "JPMC CaptureRequestBatch FAILURE - File was not deleted from archive due to Exception");
		}
		logger.info("deleteCaptureRequestFile(-)");
	}
	
	/**
	 * Fits a value to exactly allowedLenghth characters: longer values are cut from the right,
	 * shorter ones are left-justified and space-padded, and null becomes defaultVal padded to that
	 * width. For example ("Ann Lee", 10, " ") gives Ann Lee followed by three spaces, and
	 * ("12345678901", 8, " ") gives 12345678. The identity test catches only the literal empty
	 * string, but any other empty string pads to the same spaces because every call here passes a
	 * single space.
	 */
	private static String adjustStringLength(String tokenToPopulate, int allowedLenghth , String defaultVal){
		if(defaultVal==null){
			defaultVal="";
		}
		if(tokenToPopulate == ""){
			tokenToPopulate=null;
		}
		
		if(tokenToPopulate!=null && tokenToPopulate.length()>allowedLenghth){
			return tokenToPopulate.substring(0,allowedLenghth);
		}
		return String.format("%-"+allowedLenghth+"s",(tokenToPopulate==null?defaultVal:tokenToPopulate));
	
	}
	
	/**
	 * Turns an amount into whole cents as text: round half-up to 2 places, multiply by 100 and
	 * drop everything from the decimal point on. For example, 12.345 rounds to 12.35, times 100 is
	 * 1235.00, giving 1235; zero gives 0, and a negative amount keeps its minus sign, which counts
	 * toward the callers' length checks.
	 */
	public static String getCRISFormatNumber(BigDecimal amtValue) { 
		amtValue = amtValue.setScale(2, RoundingMode.HALF_UP);
		return String.valueOf(amtValue.multiply(new BigDecimal(100))).split("\\.")[0];
	}
}
