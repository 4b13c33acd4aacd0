/*
 * Runs one capture-request batch for a payment vendor. It checks pre-validations, moves eligible
 * payments to in-progress, records a batch transaction and its staging rows, builds an XML BAT
 * request from those rows, saves a copy to disk and sends it over HTTPS. processBatch drives that
 * sequence and passes any reply to processResponseFromIBM. That method parses the batch status,
 * moves the batch's payments and staging rows to Capture_Requested, and stores count, total,
 * status and file name through mergeBatchTransactionRecord. Each failure stage marks the batch
 * Failed, or deletes it, and raises an alarm; processBatch catches every Exception, so none leave
 * it.
 */
package com.minozo.epwf.batch.capture;

import com.ibm.xmlns.prod.ps.f1.schema.TRX;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFProcessDef.BatchProcesses;
import com.minozo.epwf.common.constants.EPWFBatchConstants;
import com.minozo.epwf.common.constants.EPWFBatchConstants.CAPTURE_BATCH_REQUEST_KEYS;
import com.minozo.epwf.common.constants.EPWFVendorConstants.VENDOR_BATCH_STATUS;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.BATCH_STATUS_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.PAYMENT_STATUS;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.PAYMENT_VENDOR_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.RECORD_STATUS_CD;
import com.minozo.epwf.common.utils.DateUtil;
import com.minozo.epwf.common.utils.HttpsConnectionHelper;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.BatchTransaction;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.StageCaptureDetail;
import com.minozo.epwf.services.dao.BatchTransactionDao;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.services.dao.StageCaptureDetailDao;
import com.minozo.epwf.wrappers.ibm.IBMWebservicesBATWrapper;
import com.minozo.epwf.wrappers.ibm.IBMWebservicesERRWrapper;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

/**
 * The Class IBMBatchCaptureRequestProcessor. This Processor forms and sends the CaptureRequest to
 * IBM and stages the outgoing capture requests
 */
public class IBMBatchCaptureRequestProcessor extends CaptureRequestProcessorBase {
	/** The logger. */
	private static Log logger = LogFactory.getLog(IBMBatchCaptureRequestProcessor.class);

	/**
	 * This method processes the immediate and recurring capture requests. 1. Run the capture
	 * pre-validations. 2. Move the Payment records that are eligible for capture to in progress
	 * (Batch header limit Maximum_Payments used for selecting the number of records). 3. Create
	 * the record in BatchTransaction table and the staging records. 4. Form the BAT request, write
	 * it to file, send it to IBM and process the response.
	 * 
	 * @param args
	 *            the args
	 */
	@Override
	public void processBatch(Map<CAPTURE_BATCH_REQUEST_KEYS, String> args) {
		logger.info("(+) START IBMBatchCaptureRequestProcessor - processBatch()");
		String paymentMethodCd = null;
		String paymentScheduleCd = null;
		Long batchTransactionId = 0L;
		Long seqNum = 0L;
		String batchRequest = null;
		String captureRequestLogFileName = null;
		// Long.valueOf throws NumberFormatException when Maximum_Payments is absent or not
		// numeric, and this line runs before the try, so the alarm handlers below do not catch it.
		Long maxPayments = Long.valueOf(args.get(EPWFBatchConstants.CAPTURE_BATCH_REQUEST_KEYS.Maximum_Payments));
		String paymentVendorCd = args.get(
				EPWFBatchConstants.CAPTURE_BATCH_REQUEST_KEYS.Payment_Vendor_Cd);
		// Starts at zero and is replaced in step 4; processResponseFromIBM stores it on the batch
		// record whatever the outcome.
		Double aggregatedTransactionAmt =	 0.00;
		paymentScheduleCd = args.get(EPWFBatchConstants.CAPTURE_BATCH_REQUEST_KEYS.Payment_Schedule);
						
		//Paymethod is not required for Recurring Payments
		if(!PAYMENT_SCHEDULE_CD.Recurring.toString().equalsIgnoreCase(paymentScheduleCd)){
			paymentMethodCd = args.get(
				EPWFBatchConstants.CAPTURE_BATCH_REQUEST_KEYS.Payment_Method);
		}						
		BatchTransaction batchTransactionRec = null;
		/* Holding the list of TRX objects, which are fetched from PaymentRecords and StageCapture */
		List<TRX> transactionlist = new ArrayList<TRX>();
		try {
			// If any of the Pre-Validations fails return caller method
			if(!isCaptureBatchPreValidationsPassed(paymentMethodCd,paymentScheduleCd,paymentVendorCd,BATCH_TRANSACTION_TYP.CaptureRequest.name(),BatchProcesses.IBMBatchCaptureRequestProc.toString()))
				return;
			
			PaymentDao paymentDao = (PaymentDao) ServiceLocator.getInstance()
					.getEJB("com.minozo.epwf.services.dao.PaymentDao");
			
			BatchTransactionDao batchTransactionDao = (BatchTransactionDao) ServiceLocator.getInstance()
					.getEJB("com.minozo.epwf.services.dao.BatchTransactionDao");
						
			
			//Step1:Update PaymentStatus to PAYMENT_STATUS.CAPTURE_INPROGRESS
			logger.info("Updating the Paymentstatus of Records whose paymentMethodCd ="
							+ paymentMethodCd + ", and paymentScheduleCd = " + paymentScheduleCd + " to InProgress");
			// maxPayments is passed as the cap. The returned list is the set of payments the rest
			// of the run treats as this batch.
			List<Payment> paymentsList = paymentDao
					.updateEligiblePaymentsToCaptureInProgress(paymentMethodCd, paymentScheduleCd,
							maxPayments, paymentVendorCd);
			logger.info("Payments with paymentstatus InProgress are :" + paymentsList.size());			
			if (paymentsList != null && paymentsList.size() > 0) {
				
				//Step2:Insert IBMStageCaptureDetail Records				
				List<StageCaptureDetail> captureStagingDetailsList = null;
				try{				
					// The batch record is created before staging because its id keys the staging
					// rows and its sequence number numbers the request and the file; a failure
					// here ends the run with its own alarm.
					batchTransactionRec = createBatchTransactionRecord(BATCH_TRANSACTION_TYP.CaptureRequest.toString(),PAYMENT_VENDOR_CD.IBM.name());
				}catch(Exception exc){
					logger.error("Exception caught while creating BatchTransaction record - processBatch() - in the DAO class ", exc);
					AlarmLogger.sendEmailandLogAlarm(null, BatchProcesses.IBMBatchCaptureRequestProc.toString(), 
							"Exception caught while creating BatchTransaction record - processBatch() - \n"+ exc.getMessage(), "CaptureRequestBatch FAILURE - Exception while creating BatchTransactionRecord", 9005);
					return;
				}				
				batchTransactionId = batchTransactionRec.getBatchTransactionId();
				logger.info("batchTransactionId:"+batchTransactionId);
				// A null id skips every remaining step without an alarm or a status change.
				if (batchTransactionId != null) {
					// Staging rows are built from the in-progress payments under this batch id and
					// vendor; an empty result takes the delete branch below.
					captureStagingDetailsList = CaptureRequestBatchHelper.createStageCaptureDetailsRecord(paymentsList,
							batchTransactionId,paymentVendorCd);
					if (captureStagingDetailsList != null && captureStagingDetailsList.size() > 0) {
						//Step3:Build Transaction list by fetching the records from Staging 
						transactionlist = CaptureRequestBatchHelper.buildTransactionList(captureStagingDetailsList);
						if (transactionlist != null && transactionlist.size() > 0) {
							// The same sequence number goes into the request header and into the
							// file name.
							seqNum = batchTransactionRec.getBatchTransactionSeqNo();
							//Step5:Form BAT Request 
							batchRequest = formBATRequest(transactionlist, seqNum);
							//Step6:Write CaptureRequest to File
							captureRequestLogFileName = writeCaptureRequestToFile(batchRequest,seqNum, paymentMethodCd, paymentScheduleCd,paymentVendorCd);
							HttpsConnectionHelper hch = new HttpsConnectionHelper();
							try{
							//Step4:Get Aggregate Amount 
								aggregatedTransactionAmt = getAggregatedTransactionAmt(EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.IBM.name(),String.valueOf(batchTransactionId));
							//Step7: Sending request to IBM
								String response = hch.sendBatchRequestToIBM(batchRequest);
							//Step9 :Processing the response
								if (response != null) {
									// processResponseFromIBM sets the final batch status itself
									// and catches its own exceptions, so the catch below does not
									// see its failures.
									processResponseFromIBM(response,captureRequestLogFileName,transactionlist,batchTransactionRec,aggregatedTransactionAmt);
								}//Step8:Response Null Processing
								else {
									logger.error("Got Null response from IBM in CaptureRequest batch");
									// A null reply marks the batch Failed with EPWF_APP as
									// updater. Payments and staging rows keep the state they were
									// given earlier in this run.
									batchTransactionDao.updateBatchTransactionStatus(batchTransactionId, BATCH_STATUS_CD.Failed
													.name(), "EPWF_APP", null, null);
									AlarmLogger.sendEmailandLogAlarm(batchTransactionId.toString(),
											BatchProcesses.IBMBatchCaptureRequestProc.toString(),
											"Got Null response from IBM in CaptureRequest Batch for Sequence Number "+seqNum, 
											"CaptureRequestBatch Failed: ", 4000);
								}
							}catch(Exception exc){								
								// Catches failures from aggregation and from sending. The status
								// update here can itself throw EPWFDAOException, which then
								// reaches the outer DAO handler.
								logger.info("Exception caught in CreateAndSendBATRequestToIBMProcessor - ",exc);
								batchTransactionDao.updateBatchTransactionStatus(batchTransactionId, BATCH_STATUS_CD.Failed
										.name(), "EPWF_APP", null, null);
								AlarmLogger.sendEmailandLogAlarm(batchTransactionId.toString(),
										BatchProcesses.IBMBatchCaptureRequestProc.toString(),
										"Exception caught and batch capture process dicontinued"+ exc ,
										"CaptureRequestBatch Failed: ",9005);
							}
						} 
						else {
							logger.info("No Transactions are formed properly");
							// Unlike the other failure branches, this one marks the batch Failed
							// without raising an alarm.
							batchTransactionDao.updateBatchTransactionStatus(batchTransactionId, BATCH_STATUS_CD.Failed
									.name(), "EPWF_APP", null, null);
						}
					}//No records to Send to IBM
					else {
						logger.info("No StageCapture records are formed properly");
						// With nothing staged, the batch record is deleted instead of being marked
						// Failed, so no empty batch row is left behind; only an email is sent.
						batchTransactionDao.deleteEntity(batchTransactionId);
						AlarmLogger.sendEmail(null,
								BatchProcesses.IBMBatchCaptureRequestProc.toString(),
								"CaptureRequestBatch Failed: BatchTransactionRecord deleted since no records are eligible for Capture",
								"CaptureRequestBatch Failed: BatchTransactionRecord deleted since no records are eligible for Capture");
					}
				}
			} else {// No records in Payment table with payment status "Capture_Ready"
				// Also reached when the DAO returns an empty list, so a run with no eligible
				// payments creates no batch record.
				logger.info("No Payment records in 'Capture_Ready' status");
			}
		}catch (EPWFDAOException e) {
			// Handles DAO failures from any step that has no inner handler, including the status
			// updates inside the failure branches above.
			logger.error("Exception caught in IBMBatchCaptureRequestProcessor - processBatch() - in the DAO class ", e);
			AlarmLogger.sendEmailandLogAlarm(null, BatchProcesses.IBMBatchCaptureRequestProc.toString(), 
					"Caught EPWFDAOException: \n"+ e.getMessage(), "CaptureRequestBatch FAILURE - EPWFDAOException and batch capture process dicontinued", 9001);
		} catch (ServiceLocatorException exc) {
			// Handles failures to look up the PaymentDao or BatchTransactionDao beans.
			logger.error("ServiceLocatorException caught in IBMBatchCaptureRequestProcessor - processBatch() - while getting instance of Service Locator ", exc);
			AlarmLogger.sendEmailandLogAlarm(null, BatchProcesses.IBMBatchCaptureRequestProc.toString(), 
					"Caught ServiceLocatorException: \n"+ exc.getMessage(), "CaptureRequestBatch FAILURE - ServiceLocatorException and batch capture process dicontinued", 9000);
		} catch (Exception e) {
			// Handles everything else, including runtime failures thrown by the helper calls that
			// build staging rows and TRX entries.
			logger.error("Exception caught in IBMBatchCaptureRequestProcessor - processBatch() - ", e);
			AlarmLogger.sendEmailandLogAlarm(null, BatchProcesses.IBMBatchCaptureRequestProc.toString(), 
					"Caught Exception: \n"+ e.getMessage(), "CaptureRequestBatch FAILURE - Exception and batch capture process dicontinued", 9000);
		}	
		logger.info("(-)END IBMBatchCaptureRequestProcessor - processBatch()");
	}

	/**
	 * This method forms BAT request
	 * 
	 * @param transactionlist
	 *            the transactionlist
	 * @param seqNum
	 *            the seq num
	 * @return the string
	 */
	@SuppressWarnings("unchecked")
	public String formBATRequest(List<TRX> transactionlist, Long seqNum) {
		logger.info("(+) formBATRequest");
		IBMWebservicesBATWrapper batchRequest = new IBMWebservicesBATWrapper();
		// The source code comes from the IBMBatchProcess application property group and is set on
		// the request header.
		String srcCd = MiscUtils.getApplicationProperty("IBMBatchProcess", "sourceCode");
		batchRequest.setSource(srcCd);
		// The Long sequence number is narrowed to int for the header field.
		batchRequest.setSequenceNumber(seqNum.intValue());
		// The header count is taken from the same list that fills the entries, so the two always
		// agree.
		batchRequest.setTransactionCount(transactionlist.size());
		batchRequest.setTransactionInfo(transactionlist.toArray(new TRX[transactionlist.size()]));

		// define the XML Option and parsing it get the file xml as a String
		XmlOptions options = batchRequest.getXmlOptions();
		// With setLoadSubstituteNamespaces, XMLBeans swaps these namespace URIs for the empty
		// namespace when documents are parsed with these options. setUseDefaultNamespace makes the
		// saved text use a default namespace instead of a prefix.
		HashMap namespaceMap = new HashMap();
		namespaceMap.put("http://www.ibm.com/xmlns/prod/ps/f1/schema/", "");
		namespaceMap.put("http://www.w3.org/2001/XMLSchema", "");
		namespaceMap.put("http://www.ibm.com/xmlns/prod/ps/f1/schema/", "");
		options.setLoadSubstituteNamespaces(namespaceMap);
		options.setUseDefaultNamespace();
		// The bean is serialized twice with the same options, once for the log and once for the
		// return value, so the logged text matches what is sent.
		logger.info("BAT Request :" + batchRequest.getXmlBean().xmlText(options));
		logger.info("(-) formBATRequest");
		return batchRequest.getXmlBean().xmlText(options);
	}

	/**
	 * This method calculates the total amount of Payment.
	 * 
	 * @param vendorCd
	 *            the vendor cd
	 * @param batchTransactionId
	 *            the batch transaction id
	 * @return the aggregated transaction amt
	 */
	@SuppressWarnings("unchecked")
	public Double getAggregatedTransactionAmt(String vendorCd, String batchTransactionId) {
		logger.info("(+) getAggregatedTransactionAmt()");
		// new BigDecimal(0.00) yields zero; every later step keeps two decimal places.
		BigDecimal totalAmt = new BigDecimal(0.00);	
		try{
		PaymentDao paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
		// Each row is read as an Object array of transaction type code and amount for this vendor
		// and batch id; the last two filters are passed as null.
		List resultList = paymentDao.getAggregateAmountsByTransType(vendorCd, batchTransactionId, null, null);
		for (int i = 0; i < resultList.size(); i++) {
			Object[] data = (Object[]) resultList.get(i);
			logger.info(data[0].toString()+"   "+data[1].toString());
			// Rows of type Payment add to the total and rows of any other type subtract from it.
			// For example, Payment 150.00 and one other row of 25.50 give 150.00 - 25.50 = 124.50.
			if (EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Payment.name().equals(data[0].toString())){
				// The amount is parsed as a Double and then converted with BigDecimal.valueOf, and
				// the total is rounded half-up to two places after each row.
				totalAmt = totalAmt.add(BigDecimal.valueOf(Double.valueOf(data[1].toString()))).setScale(2, BigDecimal.ROUND_HALF_UP);
			}else{
				totalAmt = totalAmt.subtract(BigDecimal.valueOf(Double.valueOf(data[1].toString()))).setScale(2, BigDecimal.ROUND_HALF_UP);
			}				 
		 }
			
		}catch(ServiceLocatorException e){
				logger.fatal("Exception while locating bean",e);
				// Checked failures are rethrown unchecked; processBatch's inner catch then marks
				// the batch Failed before anything is sent.
				throw new RuntimeException("Exception while locating bean", e);
		}
		catch(EPWFDAOException e){
			logger.fatal("Exception whileaccessing the data base",e);				  
			throw new RuntimeException("Exception while accessing the data base", e);
		}		
		logger.info("(-) getAggregatedTransactionAmt() :" + totalAmt);	
		// An empty result list returns 0.0.
		return totalAmt.doubleValue();
	}

	/**
	 * This method write the CaptureRequest formed in BAT Request to the EPWFCapureRequestLog File
	 * 
	 * @param captureRequest
	 *            the capture request
	 * @param seqNum
	 *            the seq num
	 * @param paymentMethodCd
	 *            the payment method cd
	 * @param paymentScheduleCd
	 *            the payment schedule cd
	 * @param paymentVendorCd
	 *            the payment vendor cd
	 * @return the string
	 */
	public String writeCaptureRequestToFile(String captureRequest, Long seqNum,
			String paymentMethodCd, String paymentScheduleCd, String paymentVendorCd) {
		logger.info("(+) writeCaptureRequestToFile");
		File epwfLogFileDestination = null;
		File captureRequestLogFile = null;
		FileWriter captureRequestLogFileWritter = null;
		BufferedWriter captureRequestLogFileBufferedWriter = null;	
		FileWriter captureRequestLogFileArchiveWritter = null;
		BufferedWriter captureRequestLogFileArchiveBufferedWriter = null;	
		String captureRequestLogFileCompName = null;
		// The primary folder comes from the EPWFCaptureRequestLogFile property group; a second
		// copy goes to that group's ARCHIVE_DIR.
		String captureRequestLogFileDestinationLoc = MiscUtils.getApplicationProperty("EPWFCaptureRequestLogFile", "destinationLocation");
		StringBuffer captureRequestLogFileName = new StringBuffer();
		logger.info("captureRequestLogFileDestinationLoc :"
				+ captureRequestLogFileDestinationLoc);
		// The DateUtil-formatted current date makes names unique per date, not per run.
		String currentDate = DateUtil.dateFormattoString(new Date(System.currentTimeMillis()));
		epwfLogFileDestination = new File(captureRequestLogFileDestinationLoc);
		// Missing folders are created, including parents.
		if (!epwfLogFileDestination.isDirectory()) {
			epwfLogFileDestination.mkdirs();
		}
		// A null method becomes empty so the name keeps its underscore layout.
		if(paymentMethodCd==null){
			paymentMethodCd = "";
		}
		// Builds vendor_method_schedule_sequence_date.txt. For example, vendor V, no method,
		// schedule Recurring, sequence 12 and date D give "V__Recurring_12_D.txt".
		captureRequestLogFileName.append(paymentVendorCd).append("_").append(
				paymentMethodCd).append("_").append(paymentScheduleCd).append("_").append(
				seqNum).append("_").append(currentDate).append(".txt");

		captureRequestLogFileCompName = epwfLogFileDestination + "/"
				+ captureRequestLogFileName.toString();
		logger.info("captureRequestLogFileName :"
				+ captureRequestLogFileName);
		try {
			File captureRequestLogFileArchive = null;
			String archiveDirectoryPath = MiscUtils.getApplicationProperty("EPWFCaptureRequestLogFile","ARCHIVE_DIR");
			File archiveDestination = new File(archiveDirectoryPath);
			if (!archiveDestination.exists()) {
				archiveDestination.mkdirs();
			}
			// The archive copy uses the same bare file name as the primary copy.
			captureRequestLogFileArchive = new File(archiveDirectoryPath+"/"+ captureRequestLogFileName.toString());
			captureRequestLogFile = new File(captureRequestLogFileCompName);
			if (!captureRequestLogFile.exists()) {
				captureRequestLogFile.createNewFile();
			}
			// FileWriter truncates an existing file, so a second run with the same sequence and
			// date overwrites both copies.
			captureRequestLogFileWritter = new FileWriter(captureRequestLogFile);
			captureRequestLogFileBufferedWriter = new BufferedWriter(
					captureRequestLogFileWritter);
			captureRequestLogFileArchiveWritter = new FileWriter(captureRequestLogFileArchive);
			captureRequestLogFileArchiveBufferedWriter = new BufferedWriter(
					captureRequestLogFileArchiveWritter);
			// The primary copy is written and flushed before the archive copy is opened for
			// writing, so an exception on the primary leaves the archive empty.
			captureRequestLogFileBufferedWriter.write(captureRequest);
			captureRequestLogFileBufferedWriter.flush();
			captureRequestLogFileArchiveBufferedWriter.write(captureRequest);
			captureRequestLogFileArchiveBufferedWriter.flush();
		}catch(IOException ioEx){
			logger.error("IOException caught while writing the CaptureRequest to File - ", ioEx);
			AlarmLogger.sendMessage(5002);
		}
		catch (Exception e) {
			logger.error("Exception caught while writing the CaptureRequest to File ", e);
			AlarmLogger.sendEmailandLogAlarm(null, BatchProcesses.IBMBatchCaptureRequestProc.toString(), 
					"Caught Exception: \n"+ e.getMessage(), "Exception caught while writing the CaptureRequest to File ", 9005);
		} finally {
			// Each close has its own try so that a failing close does not skip the others. Closing
			// a BufferedWriter also closes its FileWriter, which makes the later FileWriter close
			// a repeat.
			try {
				if (captureRequestLogFileBufferedWriter != null)
					captureRequestLogFileBufferedWriter.close();
			} catch (IOException IOEx) {
				AlarmLogger.sendMessage(5001);
				logger.error("Buffered writer is not closed properly", IOEx);
			}
			try {
				if (captureRequestLogFileWritter != null)
					captureRequestLogFileWritter.close();
			} catch (IOException IOEx) {
				logger.error("File writer is not closed properly", IOEx);
			}
			try {
				if (captureRequestLogFileArchiveBufferedWriter != null)
					captureRequestLogFileArchiveBufferedWriter.close();
			} catch (IOException IOEx) {
				AlarmLogger.sendMessage(5001);
				logger.error("Buffered writer is not closed properly", IOEx);
			}
			try {
				if (captureRequestLogFileArchiveWritter != null)
					captureRequestLogFileArchiveWritter.close();
			} catch (IOException IOEx) {
				logger.error("File writer is not closed properly", IOEx);
			}
		}
		logger.info("(-) writeCaptureRequestToFile");
		// Returns the bare file name, not the full path; that name is stored on the batch record.
		return captureRequestLogFileName.toString();
	}
	
	/**
	 * This method merge BatchTransactionRecord after processing of response from IBM is complete
	 * 
	 * @param batchRecord
	 *            the batch record
	 * @param aggregatedTransactionAmt
	 *            the aggregated transaction amt
	 * @param batchRecordCount
	 *            the batch record count
	 * @param batchStatus
	 *            the batch status
	 * @param batchFileNm
	 *            the batch file nm
	 */
	public void mergeBatchTransactionRecord(BatchTransaction batchRecord, Double aggregatedTransactionAmt,
			int batchRecordCount,String batchStatus,String batchFileNm){
		logger.info("(+)mergeBatchTransactionRecord()");	
		try{
			// Updates the caller's BatchTransaction object in place and then merges it, so the
			// caller's reference shows the new values.
			BatchTransactionDao batchTransactionDao = (BatchTransactionDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.BatchTransactionDao");
			batchRecord.setBatchRecordCnt(new Long(batchRecordCount));
			batchRecord.setAggregatedTransactionAmt(aggregatedTransactionAmt);
			batchRecord.setBatchStatusCd(batchStatus);
			// The delivery time is set only for Sent; a Failed batch keeps any earlier value.
			if(BATCH_STATUS_CD.Sent.name().equals(batchStatus)){
				batchRecord.setBatchDeliveryDttm(new Timestamp(Calendar.getInstance().getTimeInMillis()));
			}
			// Only the last-updated fields of the audit data are changed; the creation fields stay
			// as they were.
			AuditingFields audit = batchRecord.getAuditFields();
			audit.setLastUpdatedBy("EPWF_APP");
			audit.setLastUpdateDate(new Timestamp(Calendar.getInstance().getTimeInMillis()));
			batchRecord.setAuditFields(audit);
			batchRecord.setBatchFileNm(batchFileNm);			
			batchTransactionDao.merge(batchRecord);
		}catch (ServiceLocatorException exc) {
			logger.error("Exception caught in IBMBatchCaptureRequestProcessor - mergeBatchTransactionRecord() - while getting instance of Service Locator ", exc);
			AlarmLogger.sendEmailandLogAlarm(null, BatchProcesses.IBMBatchCaptureRequestProc.toString(), 
					"Caught ServiceLocatorException while updating BatchTransaction Record with batchTransactionId: \n"	+batchRecord.getBatchTransactionId()+ exc.getMessage(), 
					"CaptureRequestBatch FAILURE - ServiceLocatorException while updating BatchTransaction Record", 9000);
		} catch (Exception e) {
			logger.error("Exception caught while updating the batchTransactionRecord ", e);
			AlarmLogger.sendEmailandLogAlarm(null, BatchProcesses.IBMBatchCaptureRequestProc.toString(), 
					"Caught Exception: \n"+ e.getMessage(), "Exception caught while updating the batchTransactionRecord ", 9005);
		}
		logger.info("(-)mergeBatchTransactionRecord()");
	}
	
	/**
	 * This method will process the IBM Response.
	 * 
	 * @param response
	 *            the response
	 * @param captureRequestLogFileName
	 *            the capture request log file name
	 * @param transactionlist
	 *            the transactionlist
	 * @param batchTransactionRec
	 *            the batch transaction rec
	 * @param aggregatedTransactionAmt
	 *            the aggregated transaction amt
	 */
	public void processResponseFromIBM(String response,String captureRequestLogFileName,List<TRX> transactionlist,
			BatchTransaction batchTransactionRec, Double aggregatedTransactionAmt){		
		logger.info("(+)processResponseFromIBM()");
		// Set when either the payment update or the staging update fails, and it decides between
		// Sent and Failed at the end.
		boolean isBatchFailed =false;
		try {
			// The constructor parses the reply as a BAT document; a reply that does not parse goes
			// to the XmlException branch, which tries the error format.
			IBMWebservicesBATWrapper respWrapper = new IBMWebservicesBATWrapper(response);
			// Only a batch status of Created, in any case, counts as accepted; any other status
			// takes the rejected branch.
			if (VENDOR_BATCH_STATUS.Created.name().equalsIgnoreCase(respWrapper.getBatchStatus())) {
				try {
					PaymentDao paymentDao = (PaymentDao) ServiceLocator
							.getInstance().getEJB( "com.minozo.epwf.services.dao.PaymentDao");
					// Every payment tied to this batch id and vendor moves to Capture_Requested,
					// not only those in transactionlist.
					paymentDao.updatePaymentsForBatchId(
							PAYMENT_STATUS.Capture_Requested.name(),
							batchTransactionRec.getBatchTransactionId(),
							PAYMENT_VENDOR_CD.IBM.name());
				} catch (EPWFDAOException e) {
					logger.error("Exception caught in IBMBatchCaptureRequestProcessor - ProcessResponseFromIBM() - in the DAO class ",e);
					AlarmLogger.sendEmailandLogAlarm(null, BatchProcesses.IBMBatchCaptureRequestProc.toString(), 
							"Caught EPWFDAOException: \n"+ e.getMessage(),"EPWFDAOException caught while updatePaymentStatus to Capture_Requested", 9001);
					// A failed payment update skips the staging update and leads to a Failed
					// merge.
					isBatchFailed = true;
					} catch (ServiceLocatorException exc) {
						logger.error("Exception caught in IBMBatchCaptureRequestProcessor - ProcessResponseFromIBM() - while getting instance of Service Locator ",exc);
						AlarmLogger.sendEmailandLogAlarm(null, BatchProcesses.IBMBatchCaptureRequestProc.toString(), 
							"Caught ServiceLocatorException: \n"	+ exc.getMessage(), "ServiceLocatorException caught while updatePaymentStatus to Capture_Requested", 9000);
						isBatchFailed = true;
					}
					// Staging rows are updated only after the payments, so a failure never leaves
					// staging at Capture_Requested while payments stay in progress.
					if(!isBatchFailed){
						try {
						StageCaptureDetailDao stageCaptureDetailsDao = (StageCaptureDetailDao) ServiceLocator
								.getInstance().getEJB("com.minozo.epwf.services.dao.StageCaptureDetailDao");
						// Staging rows get payment status Capture_Requested and record status
						// SentToIBM.
						stageCaptureDetailsDao.updateStagingRecordsForBatchId(batchTransactionRec.getBatchTransactionId(),
										PAYMENT_STATUS.Capture_Requested.name(),
										RECORD_STATUS_CD.SentToIBM.name());
					} catch (EPWFDAOException e) {
						logger.error("Exception caught while updating StagingRecordsToCaptureRequested in ProcessResponseFromIBM() ", e);
						AlarmLogger.sendEmailandLogAlarm(null, BatchProcesses.IBMBatchCaptureRequestProc.toString(), 
							"Caught EPWFDAOException: \n"+ e.getMessage(), "Exception caught while updating StagingRecordsToCaptureRequested", 9001);
						isBatchFailed = true;						
					} catch (ServiceLocatorException exc) {
						logger.error("Exception caught while updating StagingRecordsToCaptureRequested in ProcessResponseFromIBM()", exc);
						AlarmLogger.sendEmailandLogAlarm(null, BatchProcesses.IBMBatchCaptureRequestProc.toString(), 
								"Caught ServiceLocatorException: \n"+ exc.getMessage(), "Exception caught while updating StagingRecordsToCaptureRequested", 9000);
						isBatchFailed = true;
					}
					}
					// The record count is the number of TRX entries sent, whatever happened to the
					// status updates.
					if(!isBatchFailed){
					mergeBatchTransactionRecord(batchTransactionRec,aggregatedTransactionAmt,transactionlist.size(),BATCH_STATUS_CD.Sent.name(),captureRequestLogFileName);	
					}else{
						mergeBatchTransactionRecord(batchTransactionRec,aggregatedTransactionAmt,transactionlist.size(),BATCH_STATUS_CD.Failed.name(),captureRequestLogFileName);	
					}					
				}else {
				// Mark the BatchTransaction record as Failed
					mergeBatchTransactionRecord(batchTransactionRec,aggregatedTransactionAmt,transactionlist.size(),BATCH_STATUS_CD.Failed.name(),captureRequestLogFileName);					
					// This alarm is keyed by the batch sequence number, while the null-response
					// alarm in processBatch uses the batch id, and the full reply text is
					// included.
					AlarmLogger.sendEmailandLogAlarm(batchTransactionRec.getBatchTransactionSeqNo().toString(),
							BatchProcesses.IBMBatchCaptureRequestProc.toString(),
							"IBM rejected capture request. IBM response :\n"	+ response,
							"CaptureRequestBatch Failed:IBM rejected capture request", 9005);
				}
		} catch (XmlException xEx) {
			// The batch is merged as Failed before the reply is tried as an error document, so its
			// status is saved even if that second parse fails.
			try {
				logger.error("Caught XmlException while parsing IBM response",	xEx);
				mergeBatchTransactionRecord(batchTransactionRec,aggregatedTransactionAmt,transactionlist.size(),BATCH_STATUS_CD.Failed.name(),captureRequestLogFileName);
				// Re-parses the same reply in the vendor's error format only to log its error
				// message.
				IBMWebservicesERRWrapper errWrapper= new IBMWebservicesERRWrapper(response);
				logger.info("Got Error Message from IBM :"+errWrapper.getErrorMessage());
				AlarmLogger.sendEmailandLogAlarm(batchTransactionRec.getBatchTransactionSeqNo().toString(),
								BatchProcesses.IBMBatchCaptureRequestProc.toString(),
								"Unable to parse IBM response: \n"	+ response,
								"CaptureRequestBatch Failed:Unable to parse IBM response", 9005);
			} catch (XmlException exc) {
				// The reply parsed as neither format; the batch is merged as Failed again with the
				// same values and only a coded message is sent.
				logger.info("Exception caught in CreateAndSendBATRequestToIBMProcessor - while parsing the Error Response ",exc);
				mergeBatchTransactionRecord(batchTransactionRec,aggregatedTransactionAmt,transactionlist.size(),BATCH_STATUS_CD.Failed.name(),captureRequestLogFileName);
				AlarmLogger.sendMessage("4000");
			}
		}catch (Exception e) {
			// This branch merges the batch record as Failed. The
			// exception does not reach processBatch's Failed handling.
			logger.error("Exception caught while processing response from IBM in batchCaptureRequest ", e);
			mergeBatchTransactionRecord(batchTransactionRec,aggregatedTransactionAmt,transactionlist.size(),BATCH_STATUS_CD.Failed.name(),captureRequestLogFileName);
			AlarmLogger.sendEmailandLogAlarm(null, BatchProcesses.IBMBatchCaptureRequestProc.toString(), 
					"Caught Exception: \n"+ e.getMessage(), "Exception caught while processing response from IBM in batchCaptureRequest ", 9005);
		}
		logger.info("(-)processResponseFromIBM()");
	}
}
