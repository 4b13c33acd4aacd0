/*
 * Runs one capture-request batch for the HCDE vendor: it moves eligible payments to in-progress,
 * creates a batch transaction record, stages a capture detail per payment, builds a BAT XML
 * request, writes it to a log file and an archive copy, sends it, and applies the reply.
 * processBatch drives the whole path and hands the batch record, its id, sequence number and
 * transaction list to the other methods as arguments; no instance state is shared besides the
 * logger. The batch record must exist before staging rows and the amount query, because both are
 * keyed by its id. processResponseFromHCDE then updates payments and staging rows, and
 * mergeBatchTransactionRecord stores the final status, record count, amount and file name.
 */
package com.minozo.epwf.batch.capture;

import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFProcessDef.BatchProcesses;
import com.minozo.epwf.common.constants.EPWFBatchConstants.CAPTURE_BATCH_REQUEST_KEYS;
import com.minozo.epwf.common.constants.EPWFVendorConstants;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.BATCH_STATUS_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.PAYMENT_STATUS;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.PAYMENT_VENDOR_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.RECORD_STATUS_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.TRANSACTION_TYPE_CD;
import com.minozo.epwf.common.utils.DateUtil;
import com.minozo.epwf.common.utils.HCDEServicesHelper;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.BatchTransaction;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.StageCaptureDetail;
import com.minozo.epwf.services.dao.BatchTransactionDao;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.services.dao.StageCaptureDetailDao;
import com.minozo.epwf.wrappers.hcde.HCDEWebServicesERRWrapper;
import com.minozo.epwf.wrappers.hcde.HCDEWebservicesBATWrapper;
import com.minozo.hcde.xmlSchema.TRXDocument;
import com.minozo.hcde.xmlSchema.TRXDocument.TRX;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlException;

/**
 * Vendor-specific capture processor; pre-validation and creation of the batch transaction record
 * come from CaptureRequestProcessorBase, and each DAO is looked up per call through ServiceLocator
 * rather than held in a field.
 */
public class HCDECaptureRequestProcessor extends CaptureRequestProcessorBase {

	/** The logger for this class. */
	private static Log logger = LogFactory.getLog(HCDECaptureRequestProcessor.class);
	
	/**
	 * This method forms the Batch Capture Requests and parses the response from HCDE.
	 * it also creates the batch_transaction and stage_capture_detail records.
	 * 
	 * 
	 */
	@Override
	public void processBatch(Map<CAPTURE_BATCH_REQUEST_KEYS, String> paramsMap) {

		logger.info("(+) START HCDEBatchCaptureRequestProcessor - processBatch()");
		
		// Initialize
		String paymentMethodCd = null;
		String paymentScheduleCd = null;
		Long batchTransactionId = 0L;
		Long seqNum = 0L;
		String batchRequest = null;
		String captureRequestLogFileName = null;
		// Overwritten before use; a null result from getAggregatedTransactionAmt, not this zero,
		// is what stops the batch from being sent.
		Double aggregatedTransactionAmt = 0.0D;
		
		// Retrieve PARM
		Long maxPayments = Long.valueOf(paramsMap.get(CAPTURE_BATCH_REQUEST_KEYS.Maximum_Payments));
		
		// Read before the schedule check so every schedule passes the vendor to pre-validation,
		// the eligibility update, staging and the file name.
		String paymentVendorCd = paramsMap.get(CAPTURE_BATCH_REQUEST_KEYS.Payment_Vendor_Cd);
		
		paymentScheduleCd = paramsMap.get(CAPTURE_BATCH_REQUEST_KEYS.Payment_Schedule);

		// The comparison ignores case; for a Recurring schedule the payment method is never read
		// and stays null, so null goes to pre-validation and the eligibility update, and
		// writeCaptureRequestToFile turns it into an empty name segment.
		if (!(PAYMENT_SCHEDULE_CD.Recurring.toString().equalsIgnoreCase(paymentScheduleCd))) {
			paymentMethodCd = paramsMap.get(CAPTURE_BATCH_REQUEST_KEYS.Payment_Method);
		}
		
		BatchTransaction batchTransactionRec = null;
		// Starts empty so the later size check is well defined even before the helper replaces the
		// list.
		List<TRXDocument.TRX> transactionlist = new ArrayList <TRXDocument.TRX>();  
		
		// DAO and lookup failures anywhere in this block land in the matching catch below, each
		// raising its own alarm code, and no exception leaves processBatch.
		try {
			
			// A failed pre-validation returns before any payment is touched or any batch record is
			// created; this method raises no alarm for it.
			if(!isCaptureBatchPreValidationsPassed(paymentMethodCd, paymentScheduleCd, paymentVendorCd,BATCH_TRANSACTION_TYP.CaptureRequest.name(),BatchProcesses.HCDEBatchCaptureRequestProc.toString())){
				return;
			}
		
			// Looked up only after pre-validation so a rejected run makes no EJB calls; a lookup
			// failure is handled by the ServiceLocatorException catch with alarm 9000.
			PaymentDao paymentDao =(PaymentDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			BatchTransactionDao batchTransactionDao =(BatchTransactionDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.BatchTransactionDao");
			
			logger.info("Updating the Paymentstatus of Records whose paymentMethodCd =" + paymentMethodCd + ", and paymentScheduleCd = " + paymentScheduleCd + " to InProgress");
			
			// get Payments which are ready for capture request
			List<Payment> paymentsList = paymentDao.updateEligiblePaymentsToCaptureInProgress(paymentMethodCd, paymentScheduleCd, maxPayments,paymentVendorCd);
					
			logger.info("Payments with paymentstatus InProgress are :" + paymentsList.size());
			
			// Only a non-empty list of payments moved to in-progress leads to a batch record;
			// otherwise the run just logs and ends.
			if(null!=paymentsList && paymentsList.size()>0){
				
				List<StageCaptureDetail> captureStagingDetailsList = null;
				// create BatchTransactionrecord for sending HCDE capture request  
				try{
					
					// Inserting a BatchTransaction Record
					batchTransactionRec = createBatchTransactionRecord(BATCH_TRANSACTION_TYP.CaptureRequest.toString(), PAYMENT_VENDOR_CD.HCDE.name());//Creating a new batch record to insert
					// The sequence number becomes the BAT sequence number and part of the request
					// file name, so both refer to the same batch.
					seqNum = batchTransactionRec.getBatchTransactionSeqNo();
				}
				catch(Exception e){
					// A failure here alarms with 9005 and ends the run before any staging rows
					// exist.
					logger.error("Exception caught while creating BatchTransaction record - processBatch() in the DAO class ",e);
					AlarmLogger.sendEmailandLogAlarm(null, BatchProcesses.HCDEBatchCaptureRequestProc.toString(), new StringBuilder().append("Exception caught while creating BatchTransaction record - processBatch() - \n").append(e.getMessage()).toString(), "CaptureRequestBatch FAILURE - Exception while creating BatchTransactionRecord", 9005);
					return;
				}
				
				batchTransactionId = batchTransactionRec.getBatchTransactionId();
				
				logger.info("batchTransactionId:"+batchTransactionId);
				
				// Staging rows reference this id, so nothing further is done when the created
				// record carries no id.
				if(null!=batchTransactionId){
					// create stage_capture_detail records for each payment record that is eligible for capture
					captureStagingDetailsList = CaptureRequestBatchHelper.createStageCaptureDetailsRecord(paymentsList, batchTransactionId, paymentVendorCd);
	
					// An empty staging list means no payment could be staged; the else branch
					// deletes the batch record instead of marking it Failed.
					if(null!=captureStagingDetailsList && captureStagingDetailsList.size()>0){
						
						// form the Transaction Object to send to HCDE
						transactionlist = CaptureRequestBatchHelper.buildHCDECaptureRequestTransactionList(captureStagingDetailsList);
						
						// compute the aggregate transaction amount for a given batchTransactionId
						
						aggregatedTransactionAmt = this.getAggregatedTransactionAmt(PAYMENT_VENDOR_CD.HCDE.name(), String.valueOf(batchTransactionId));
						// Sending needs at least one TRX and a non-null total; a null total means
						// the DAO query or lookup in getAggregatedTransactionAmt failed, and the
						// else branch marks the batch Failed.
						if(null!= transactionlist && transactionlist.size()>0 && null != aggregatedTransactionAmt)
						{
							// Form the BAT Request from transactionList
							batchRequest = formBATRequest(transactionlist, seqNum);
							// Write the Request to File
							captureRequestLogFileName = writeCaptureRequestToFile(batchRequest, seqNum, paymentMethodCd, paymentScheduleCd, paymentVendorCd);
						
							// Send the BAT Request to HCDE
							try{								
								// The "bat" operation carries the XML text built by
								// formBATRequest; any exception it throws is handled by the catch
								// below, which marks the batch Failed.
								String response = HCDEServicesHelper.invokeHcdeService("bat", batchRequest);
								// A non-null reply is handed to processResponseFromHCDE, which
								// sets the final batch status itself.
								if (response != null) {
									
									// process the response from HCDE of form BAT
				
									processResponseFromHCDE(response, captureRequestLogFileName, transactionlist, batchTransactionRec, aggregatedTransactionAmt);
		
								} else {
									logger.error("Got Null response from HCDE in CaptureRequest batch");
									// Marked Failed with audit user EPWF_APP; the payments already
									// moved to in-progress are not changed here.
									batchTransactionDao.updateBatchTransactionStatus(batchTransactionId, BATCH_STATUS_CD.Failed.name(), "EPWF_APP", null, null);
									AlarmLogger.sendEmailandLogAlarm(batchTransactionId.toString(), BatchProcesses.HCDEBatchCaptureRequestProc.toString(), new StringBuilder().append("Got Null response from HCDE in CaptureRequest Batch for Sequence Number ").append(seqNum).toString(), "CaptureRequestBatch Failed: ", 6051);
								}			
							}
							catch(Exception e){
								// processResponseFromHCDE catches its own exceptions, so this
								// block mainly covers the service call; it marks the batch Failed
								// and raises alarm 9005.
								logger.info("Exception caught in CreateAndSendBATRequestToHCDEProcessor - ",e);
								batchTransactionDao.updateBatchTransactionStatus(batchTransactionId, BATCH_STATUS_CD.Failed.name(), "EPWF_APP", null, null);
								AlarmLogger.sendEmailandLogAlarm(batchTransactionId.toString(), BatchProcesses.HCDEBatchCaptureRequestProc.toString(), new StringBuilder().append("Exception caught and batch capture process dicontinued").append(e).toString(), "CaptureRequestBatch Failed: ", 9005);
							}
						}
							
						else{
							logger.info("No Transactions are formed properly");
							// Marked Failed without an alarm, unlike the null-reply and exception
							// paths.
							batchTransactionDao.updateBatchTransactionStatus(batchTransactionId, BATCH_STATUS_CD.Failed.name(), "EPWF_APP", null, null);
						}	
					}
					
					else{
						logger.info("No StageCapture records are formed properly");
						//Delete the batchTransactionRecord that was created 
						batchTransactionDao.deleteEntity(batchTransactionId);
						AlarmLogger.sendEmail(null, BatchProcesses.HCDEBatchCaptureRequestProc.toString(), "CaptureRequestBatch Failed: BatchTransactionRecord deleted since no records are eligible for Capture", "CaptureRequestBatch Failed: BatchTransactionRecord deleted since no records are eligible for Capture");
					}
				}	
			}
	
			else{
				logger.info("No Payment records in 'Capture_Ready' status");
			}
	
		} catch (EPWFDAOException e) {
			// The specific catches must come before the generic Exception catch; each sends an
			// alarm with no batch id, even when a batch record already exists.
			logger.error("Exception caught in HCDEBatchCaptureRequestProcessor - processBatch() - in the DAO class ",e);
			AlarmLogger.sendEmailandLogAlarm(null, BatchProcesses.HCDEBatchCaptureRequestProc.toString(), new StringBuilder().append("Caught EPWFDAOException: \n").append(e.getMessage()).toString(), "CaptureRequestBatch FAILURE - EPWFDAOException and batch capture process dicontinued", 9001);
		} catch (ServiceLocatorException e) {
			logger.error("ServiceLocatorException caught in HCDEBatchCaptureRequestProcessor - processBatch() - while getting instance of Service Locator ",e);
			AlarmLogger.sendEmailandLogAlarm(null, BatchProcesses.HCDEBatchCaptureRequestProc.toString(), new StringBuilder().append("Caught ServiceLocatorException: \n").append(e.getMessage()).toString(), "CaptureRequestBatch FAILURE - ServiceLocatorException and batch capture process dicontinued", 9000);
		} catch (Exception e) {
			logger.error("Exception caught in HCDEBatchCaptureRequestProcessor - processBatch() - ",e);
			AlarmLogger.sendEmailandLogAlarm(null, BatchProcesses.HCDEBatchCaptureRequestProc.toString(), new StringBuilder().append("Caught Exception: \n").append(e.getMessage()).toString(), "CaptureRequestBatch FAILURE - Exception and batch capture process dicontinued", 9000);
		}
		logger.info("(-)END HCDEBatchCaptureRequestProcessor - processBatch()");
	}
	
	
	/**
	 * This method forms the BATRequest from transactionList 
	 * 
	 * @return the BAT request XML text
	 */
	
	public String formBATRequest(List<TRXDocument.TRX> transactionlist, Long seqNum){
		// seqNum must be non-null because it is turned into text; the transaction count is the
		// list size, so a list of 3 TRX elements gives "3".
		logger.info("(+) formBATRequest");
		
		HCDEWebservicesBATWrapper batchRequest = new HCDEWebservicesBATWrapper();
		batchRequest.setSequenceNumber(seqNum.toString());
		batchRequest.setTransactionCount(Long.toString(transactionlist.size()));
		batchRequest.setBatchType("CAPTURE");
		// The environment code is read from the application property group EPWF.HCDService under
		// the key ENVCD on each call.
		batchRequest.setEnvironmentCode(MiscUtils.getApplicationProperty("EPWF.HCDService","ENVCD"));
		batchRequest.setTransactionInfo(transactionlist.toArray(new TRX[transactionlist.size()]));
		
		logger.info("BAT Request :"+batchRequest.getXmlBean().xmlText());
		
		logger.info("(-) formBATRequest");
		
		// The XML text is built again from the wrapper's bean rather than reusing the text already
		// logged.
		return batchRequest.getXmlBean().xmlText(); 
	}
	
	/**
	 * This method computes the total aggregate amount for CaptureRequest Transactions
	 * 
	 * @param vendorCd
	 * @param batchTransactionId
	 * @return
	 */
	public Double getAggregatedTransactionAmt(String vendorCd, String batchTransactionId){
		
		// Each result row is an Object array of transaction type and amount; rows of type Payment
		// add to the total and rows of every other type subtract from it.
		logger.info("(+) HCDEBatchCaptureRequestProcessor: getAggregatedTransactionAmt()");
		
		BigDecimal totalAmt = new BigDecimal(0);
		
		try{
			PaymentDao paymentDao =(PaymentDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			// The two trailing nulls are passed as they stand; the query is scoped by vendor and
			// by the batch id as text.
			List resultList =  paymentDao.getAggregateAmountsByTransType(vendorCd, batchTransactionId, null,null);
			for (int i = 0; i < resultList.size(); i++) {
				Object[] data = (Object[]) resultList.get(i);
				logger.info(data[0].toString()+"   "+data[1].toString());
				if (TRANSACTION_TYPE_CD.Payment.name().equals(data[0].toString())) 
				{
					// Each amount goes through its decimal string form and is rounded half up to 2
					// places after every step; for example Payment 150.255 gives 150.26, then a
					// non-Payment row of 20.10 gives 130.16.
					totalAmt = totalAmt.add(BigDecimal.valueOf(Double.valueOf(data[1].toString()))).setScale(2, BigDecimal.ROUND_HALF_UP);
				} 
				else 
				{
					totalAmt =  totalAmt.subtract(BigDecimal.valueOf(Double.valueOf(data[1].toString()))).setScale(2, BigDecimal.ROUND_HALF_UP);
				}

			}
		}
		catch(com.minozo.mdw.common.exception.ServiceLocatorException e)
		{
			// On a lookup or DAO failure null is returned, so the caller marks the batch Failed
			// instead of sending it with a wrong amount.
			logger.fatal("Exception while locating bean" , e);
			// Other runtime failures, such as an unparsable amount or a row that is not an array,
			// are not caught here and reach the generic catch in processBatch.
			return null;
		} 
		catch (EPWFDAOException e) 
		{
			logger.fatal("Exception whileaccessing the data base", e);
			return null;
		}
		
		logger.info("(-) HCDEBatchCaptureRequestProcessor: getAggregatedTransactionAmt() :"+totalAmt);
		
		// An empty result list returns 0.0, not null, so a batch with no rows found still counts
		// as valid.
		return totalAmt.doubleValue();
	}
	
	/**
	 * This method writes the CaptureRequest Batch to a File
	 * 
	 * @param captureRequest
	 * @param seqNum
	 * @param paymentMethodCd
	 * @param paymentScheduleCd
	 * @param vendorCd
	 */
	public String writeCaptureRequestToFile(String captureRequest, Long seqNum, String paymentMethodCd, String paymentScheduleCd, String vendorCd){
		
		logger.info("(+) writeCaptureRequestToFile");
		
		File epwfLogFileDestination = null;
		File captureRequestLogFile = null;
		FileWriter captureRequestLogFileWritter = null;
		BufferedWriter captureRequestLogFileBufferedWriter = null;
		FileWriter captureRequestLogFileArchiveWritter = null;
		BufferedWriter captureRequestLogFileArchiveBufferedWriter = null;
		String captureRequestLogFileCompName = null;
		
		// The target directory and the archive directory both come from the
		// EPWFCaptureRequestLogFile property group.
		String captureRequestLogFileDestinationLoc = MiscUtils.getApplicationProperty("EPWFCaptureRequestLogFile", "destinationLocation");
		StringBuffer captureRequestLogFileName = new StringBuffer();
		logger.info("captureRequestLogFileDestinationLoc :"+ captureRequestLogFileDestinationLoc);
		
		String currentDate = DateUtil.dateFormattoString(new Date(System.currentTimeMillis()));
		epwfLogFileDestination = new File(captureRequestLogFileDestinationLoc);
		// Missing directories are created; a failed mkdirs is not checked and would surface as an
		// IOException when the file is written.
		if (!epwfLogFileDestination.isDirectory()) {
			epwfLogFileDestination.mkdirs();
		}
		
		// Replacing null keeps the literal text null out of the name; a recurring run gives a name
		// such as HCDE__Recurring_42_<date>.txt with two adjacent underscores.
		if (paymentMethodCd == null) {
			paymentMethodCd = "";
		}
		captureRequestLogFileName.append(vendorCd).append("_").append(paymentMethodCd).append("_").append(paymentScheduleCd).append("_").append(seqNum).append("_").append(currentDate).append(".txt");
		// The full path is used only for writing; the method returns just the bare name, which
		// becomes the batch file name.
		captureRequestLogFileCompName = epwfLogFileDestination + "/" + captureRequestLogFileName.toString();
		logger.info("captureRequestLogFileName :"+ captureRequestLogFileName);
		
		try {
			// create an archive file
			File captureRequestLogFileArchive = null;
			String archiveDirectoryPath = MiscUtils.getApplicationProperty("EPWFCaptureRequestLogFile", "ARCHIVE_DIR");
			File archiveDestination = new File(archiveDirectoryPath);
			// Here existence is tested rather than being a directory, unlike the destination check
			// above.
			if (!archiveDestination.exists()) 
			{
				archiveDestination.mkdirs();
			}
			captureRequestLogFileArchive = new File(archiveDirectoryPath+"/"+captureRequestLogFileName);

			// Creating the BatchFile at Destination.
			captureRequestLogFile = new File(captureRequestLogFileCompName);
			// FileWriter without the append flag truncates any existing file, so a rerun with the
			// same name replaces the earlier content.
			if (!captureRequestLogFile.exists()) {
				captureRequestLogFile.createNewFile();
			}
			captureRequestLogFileWritter = new FileWriter(captureRequestLogFile);
			captureRequestLogFileBufferedWriter = new BufferedWriter(captureRequestLogFileWritter);
			// Archive Logic
			captureRequestLogFileArchiveWritter = new FileWriter(captureRequestLogFileArchive);
			captureRequestLogFileArchiveBufferedWriter = new BufferedWriter(captureRequestLogFileArchiveWritter);

			// Both copies get identical text, and each is flushed before the finally block closes
			// it.
			captureRequestLogFileBufferedWriter.write(captureRequest);
			captureRequestLogFileBufferedWriter.flush();
			captureRequestLogFileArchiveBufferedWriter.write(captureRequest);
			captureRequestLogFileArchiveBufferedWriter.flush();
		} 
		catch (IOException ioEx) 
		{
			// Write failures raise alarm 5002 but are not rethrown, so the caller still sends the
			// request.
			logger.error("IOException caught while writing the CaptureRequest to File - ",ioEx);
			AlarmLogger.sendMessage(5002);
		} 
		catch (Exception e) 
		{
			logger.error("Exception caught while writing the CaptureRequest to File ",e);
			AlarmLogger.sendEmailandLogAlarm(null, BatchProcesses.HCDEBatchCaptureRequestProc.toString(), new StringBuilder().append("Caught Exception: \n").append(e.getMessage()).toString(), "Exception caught while writing the CaptureRequest to File ", 9005);
		} 
		finally
		{
			// Each writer closes in its own try so a failing close does not skip the others;
			// closing a BufferedWriter also closes its FileWriter, so the second close is a
			// repeat.
			try
			{
				if(captureRequestLogFileBufferedWriter != null)
					captureRequestLogFileBufferedWriter.close();
			}
			catch(IOException ioException)
			{
				// Only failures closing the buffered writers raise alarm 5001; FileWriter close
				// failures are just logged.
				AlarmLogger.sendMessage(5001);
				logger.error("Exception occured while closing BufferedWriter", ioException);
			}
			
			try
			{
				if(captureRequestLogFileWritter != null)
					captureRequestLogFileWritter.close();
			}
			catch(IOException ioException)
			{
				logger.error("Exception occured while closing FileWriter", ioException);				
			}
			
			try
			{
				if(captureRequestLogFileArchiveBufferedWriter != null)
					captureRequestLogFileArchiveBufferedWriter.close();
			}
			catch(IOException ioException)
			{
				AlarmLogger.sendMessage(5001);
				logger.error("Exception occured while closing BufferedWriter", ioException);
			}
				
			try
			{
				if(captureRequestLogFileArchiveWritter != null)
					captureRequestLogFileArchiveWritter.close();
			}
			catch(IOException e)
			{
				logger.error("Exception occured while closing FileWriter", e);
			}
		}

		logger.info("(-) writeCaptureRequestToFile");
		// Returned whether or not both copies were written.
		return captureRequestLogFileName.toString();
	}
	
	/**
	 * This method updates the BatchTransaction Record
	 * 
	 * @param batchRecord
	 * @param aggregatedTransactionAmt
	 * @param batchRecordCount
	 * @param batchStatus
	 * @param batchFileNm
	 */
	public void mergeBatchTransactionRecord(BatchTransaction batchRecord, Double aggregatedTransactionAmt, int batchRecordCount, String batchStatus, String batchFileNm){
		
		// batchRecordCount is the number of TRX elements sent, not the number of payments fetched.
		logger.info("(+)mergeBatchTransactionRecord()");
		
		try{
			BatchTransactionDao batchTransactionDao =(BatchTransactionDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.BatchTransactionDao");
			// All fields are set on the passed-in record, so the caller's object reflects the new
			// status even if the merge below fails.
			batchRecord.setBatchRecordCnt(new Long(batchRecordCount));
			batchRecord.setAggregatedTransactionAmt(aggregatedTransactionAmt);
			batchRecord.setBatchStatusCd(batchStatus);
			
			// The delivery time is stamped only for Sent; a Failed batch keeps whatever delivery
			// time it already had.
			if(BATCH_STATUS_CD.Sent.name().equals(batchStatus)){
				batchRecord.setBatchDeliveryDttm(new Timestamp(Calendar.getInstance().getTimeInMillis()));
			}
			
			// The audit fields are changed in place and set back, stamping user EPWF_APP and the
			// current time.
			AuditingFields audit = batchRecord.getAuditFields();
			audit.setLastUpdatedBy("EPWF_APP");
			audit.setLastUpdateDate(new Timestamp(Calendar.getInstance().getTimeInMillis()));
			batchRecord.setAuditFields(audit);
			batchRecord.setBatchFileNm(batchFileNm);
			batchTransactionDao.merge(batchRecord);
		} 
		catch (ServiceLocatorException e) {
			logger.error("Exception caught in HCDEBatchCaptureRequestProcessor - mergeBatchTransactionRecord() - while getting instance of Service Locator ",e);
			AlarmLogger.sendEmailandLogAlarm(null, BatchProcesses.HCDEBatchCaptureRequestProc.toString(), new StringBuilder().append("Caught ServiceLocatorException while updating BatchTransaction Record with batchTransactionId: \n").append(batchRecord.getBatchTransactionId()).append(e.getMessage()).toString(), "CaptureRequestBatch FAILURE - ServiceLocatorException while updating BatchTransaction Record", 9000);
		}
		catch(Exception e){
			logger.error("Exception caught while updating the batchTransactionRecord ",e);
			AlarmLogger.sendEmailandLogAlarm(null, BatchProcesses.HCDEBatchCaptureRequestProc.toString(), new StringBuilder().append("Caught Exception: \n").append(e.getMessage()).toString(), "Exception caught while updating the batchTransactionRecord ", 9005);
		}
		
		logger.info("(-)mergeBatchTransactionRecord()");
	}
	
	/**
	 * This method process the Response from HCDE and updates StageCaptureRecord and Payments Table
	 * 
	 * @param response
	 * @param captureRequestLogFileName
	 * @param transactionlist
	 * @param batchTransactionRec
	 * @param aggregatedTransactionAmt
	 */
	public void processResponseFromHCDE(String response, String captureRequestLogFileName,List<TRXDocument.TRX> transactionlist, BatchTransaction batchTransactionRec, Double aggregatedTransactionAmt){
		
		// Every path through the reply ends in a merge of the batch record except the generic
		// Exception catch, which only logs and alarms.
		logger.info("(+)processResponseFromHCDE()");
		
		// Set by either update step; once true, the staging update is skipped and the batch is
		// saved as Failed.
		boolean isBatchFailed = false;
		
		try {
			logger.info("HCDE Capture Response: " + response);
			
			// Parsing as a BAT document may throw XmlException, which sends control to the ERR
			// parsing path below.
			HCDEWebservicesBATWrapper respWrapper = new HCDEWebservicesBATWrapper(response);
			
			// Only a batch status of Created, in any letter case, counts as accepted; any other
			// status fails the whole batch.
			if (EPWFVendorConstants.VENDOR_BATCH_STATUS.Created.name().equalsIgnoreCase(respWrapper.getBatchStatus())) {

				// update PAYMENT records
				try{
					PaymentDao paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
					// Payments are updated by batch id, so every payment staged under this batch
					// moves to Capture_Requested together.
					paymentDao.updatePaymentsForBatchId(PAYMENT_STATUS.Capture_Requested.name(), batchTransactionRec.getBatchTransactionId(), PAYMENT_VENDOR_CD.HCDE.name());
				} 
				catch (EPWFDAOException e) {
					logger.error("Exception caught in HCDEBatchCaptureRequestProcessor - ProcessResponseFromHCDE() - in the DAO class ",e);
					AlarmLogger.sendEmailandLogAlarm(null, BatchProcesses.HCDEBatchCaptureRequestProc.toString(), new StringBuilder().append("Caught EPWFDAOException: \n").append(e.getMessage()).toString(), "EPWFDAOException caught while updatePaymentStatus to Capture_Requested", 9001);
					isBatchFailed = true;
				}
				catch(ServiceLocatorException e){
					logger.error("Exception caught in HCDEBatchCaptureRequestProcessor - ProcessResponseFromHCDE() - while getting instance of Service Locator ",e);
					AlarmLogger.sendEmailandLogAlarm(null, BatchProcesses.HCDEBatchCaptureRequestProc.toString(), new StringBuilder().append("Caught ServiceLocatorException: \n").append(e.getMessage()).toString(), "ServiceLocatorException caught while updatePaymentStatus to Capture_Requested", 9000);
					isBatchFailed = true;
				}

				// Staging rows are updated only after the payment update succeeded, so staging
				// never moves to SentToHCDE while payments lag behind.
				if(!isBatchFailed){
						// update STAGE_CAPTURE_DETAIL records
					   try
					   {
						   StageCaptureDetailDao stageCaptureDetailsDao = (StageCaptureDetailDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.StageCaptureDetailDao");

						   // Staging rows take the same Capture_Requested status plus record
						   // status SentToHCDE, keyed by the same batch id.
						   stageCaptureDetailsDao.updateStagingRecordsForBatchId(batchTransactionRec.getBatchTransactionId(), PAYMENT_STATUS.Capture_Requested.name(), RECORD_STATUS_CD.SentToHCDE.name());

					   }
					   catch (EPWFDAOException e) {
						   logger.error("Exception caught while updating StagingRecordsToCaptureRequested in ProcessResponseFromHCDE() ",e);
						   AlarmLogger.sendEmailandLogAlarm(null, BatchProcesses.HCDEBatchCaptureRequestProc.toString(), new StringBuilder().append("Caught EPWFDAOException: \n").append(e.getMessage()).toString(), "Exception caught while updating StagingRecordsToCaptureRequested", 9001);
						   isBatchFailed = true;
					   }
					   catch(ServiceLocatorException e){
						   logger.error("Exception caught while updating StagingRecordsToCaptureRequested in ProcessResponseFromHCDE()",e);
						   AlarmLogger.sendEmailandLogAlarm(null, BatchProcesses.HCDEBatchCaptureRequestProc.toString(), new StringBuilder().append("Caught ServiceLocatorException: \n").append(e.getMessage()).toString(), "Exception caught while updating StagingRecordsToCaptureRequested", 9000);
						   isBatchFailed = true;
					   }
				   }

					// Set BATCH_TRANSACTION record to Sent, or to Failed if an update failed
					if(!isBatchFailed){
						mergeBatchTransactionRecord(batchTransactionRec, aggregatedTransactionAmt, transactionlist.size(), BATCH_STATUS_CD.Sent.name(), captureRequestLogFileName);
					}
					else{
						mergeBatchTransactionRecord(batchTransactionRec, aggregatedTransactionAmt, transactionlist.size(), BATCH_STATUS_CD.Failed.name(), captureRequestLogFileName);
					}
			}
			else{
				// A parsable reply with a status other than Created is a rejection; the alarm
				// carries the batch sequence number and the full reply text.
				mergeBatchTransactionRecord(batchTransactionRec, aggregatedTransactionAmt, transactionlist.size(), BATCH_STATUS_CD.Failed.name(), captureRequestLogFileName);
				AlarmLogger.sendEmailandLogAlarm(batchTransactionRec.getBatchTransactionSeqNo().toString(), BatchProcesses.HCDEBatchCaptureRequestProc.toString(), new StringBuilder().append("HCDE rejected capture request. HCDE response :\n").append(response).toString(), "CaptureRequestBatch Failed:HCDE rejected capture request", 9005);
			}
		} 
		catch (XmlException xmlEx) {
			// A reply that is not a BAT document is parsed as an ERR document so its error message
			// can be logged; the batch is merged as Failed before that second parse.
			try {
				// if response is unable to parse in to BAT form
				logger.error("Caught XmlException while parsing HCDE response", xmlEx);
				mergeBatchTransactionRecord(batchTransactionRec, aggregatedTransactionAmt, transactionlist.size(), BATCH_STATUS_CD.Failed.name(), captureRequestLogFileName);
				HCDEWebServicesERRWrapper errWrapper = new HCDEWebServicesERRWrapper(response);
				logger.info("Got Error Message from HCDE :" +errWrapper.getErrorMessage());
				AlarmLogger.sendEmailandLogAlarm(batchTransactionRec.getBatchTransactionSeqNo().toString(), BatchProcesses.HCDEBatchCaptureRequestProc.toString(), new StringBuilder().append("Unable to parse HCDE response: \n").append(response).toString(), "CaptureRequestBatch Failed:Unable to parse HCDE response", 9005);
			} 
			catch (XmlException ex) {
				// If the ERR parse also fails, the batch is merged as Failed a second time, since
				// the merge before the ERR parse has already run.
				logger.info("Exception caught in CreateAndSendBATRequestToHCDEProcessor - while parsing the Error Response ",ex);
				//System -alarms
				mergeBatchTransactionRecord(batchTransactionRec, aggregatedTransactionAmt, transactionlist.size(), BATCH_STATUS_CD.Failed.name(), captureRequestLogFileName);
				AlarmLogger.sendMessage("9005");
			}		
		} 
		catch (Exception e) {
			// The batch status is not changed on this path, so a failure while deciding the
			// outcome leaves the record as createBatchTransactionRecord made it.
			logger.error("Exception caught while processing response from HCDE in batchCaptureRequest ",e);
			AlarmLogger.sendEmailandLogAlarm(null, BatchProcesses.HCDEBatchCaptureRequestProc.toString(), new StringBuilder().append("Caught Exception: \n").append(e.getMessage()).toString(), "Exception caught while processing response from HCDE in batchCaptureRequest ", 9005);
		}
		
		logger.info("(-)processResponseFromHCDE()");
	}
}
