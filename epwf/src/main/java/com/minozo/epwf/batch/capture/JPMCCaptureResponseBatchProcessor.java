/*
 * Handles a JPMC capture response for one batch transaction. processBatch checks that no earlier
 * JPMC capture request batch is still in progress and loads the batch record. Only when that
 * record is a JPMC CaptureRequest batch in Sent status does it mark it Inprogress, run
 * processJPMCTransactionInfo, and then mark it Processed. processJPMCTransactionInfo walks the
 * staged capture rows still at Capture_Requested and calls createPmtSvcMsgAndUpdatePmt for each,
 * which moves the payment to Settlement_Completed and records a Capture service message; it then
 * completes the staged row and launches notifications. Payments not found at Capture_Requested are
 * collected into a text report that is written to a file and emailed. The DAO fields are instance
 * state set by processBatch and createPmtSvcMsgAndUpdatePmt, so those must run before the code
 * that reads them.
 */
package com.minozo.epwf.batch.capture;

import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFProcessDef.BatchProcesses;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.BATCH_STATUS_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.PAYMENT_STATUS;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.PAYMENT_VENDOR_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.RECORD_STATUS_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.SERVICE_STATUS_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.SERVICE_TYPE_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.TRANSACTION_TYPE_CD;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.utils.NotificationProcessHelper;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.BatchTransaction;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.PaymentServiceMessage;
import com.minozo.epwf.model.StageCaptureDetail;
import com.minozo.epwf.services.dao.BatchTransactionDao;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.services.dao.StageCaptureDetailDao;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * @Description : This is the batch process for processing JPMC Capture Response files sent by JPMC
 * and update the Payment statuses accordingly
 */
public class JPMCCaptureResponseBatchProcessor extends CaptureResponseProcesserBase{

	private static Log logger = LogFactory.getLog(JPMCCaptureResponseBatchProcessor.class);
	/**
	 * Used as both the response code and the response description of every service message created
	 * here.
	 */
	private static final String Success = "Success";
	/**
	 * Only assigned inside createPmtSvcMsgAndUpdatePmt; the notification lookup in
	 * processJPMCTransactionInfo reads it afterwards, so it relies on that call having run first
	 * for the same row.
	 */
	private PaymentDao paymentDao = null;
	/**
	 * Assigned in processBatch; processJPMCTransactionInfo reads it, so calling that public method
	 * without processBatch first leaves it null.
	 */
	private StageCaptureDetailDao stageCaptureDetailDao = null;
	private BatchTransactionDao batchTransactionDao = null;
	/**
	 * Holds the batch record during processBatch and is replaced by the record returned from each
	 * status update.
	 */
	BatchTransaction batchTransactionRec = null;
	/**
	 * Set to true only on the two rejection paths in processBatch and returned to the caller; it
	 * lives on the instance, so its value carries over between calls.
	 */
	public boolean fileRenameToRejectedFlag = false;
	
	/**
	 * Returns true when an earlier batch is judged still in progress or no batch exists with the
	 * given id. Otherwise it returns the field's current value, including after a caught failure
	 * or a status mismatch that only sends an email.
	 */
	public boolean processBatch(Long batchTransId)
	{
		try 
		{
			List<String> batchStatuses = new ArrayList<String>();
			batchStatuses.add(BATCH_STATUS_CD.Inprogress.name());
			// A false result is treated as an earlier JPMC capture request batch still being in
			// progress, and the file is rejected without touching this batch.
			boolean isPreviousBatchValid = super.isPreviousBatchesValidated(batchStatuses, BATCH_TRANSACTION_TYP.CaptureRequest.toString(), PAYMENT_VENDOR_CD.JPMC.name());
			
			if(!isPreviousBatchValid)
			{
				logger.info("Previous Batch is Inprogress,Rejecting the Process request for the Batch:"+batchTransId);
				fileRenameToRejectedFlag = true;
				return fileRenameToRejectedFlag;
			}
			
			stageCaptureDetailDao = (StageCaptureDetailDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.StageCaptureDetailDao");
			batchTransactionDao = (BatchTransactionDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.BatchTransactionDao");
			// One timestamp taken up front is reused for both the Inprogress and Processed
			// updates, so both carry the same time.
			Timestamp recpTime = new Timestamp(new Date().getTime());    
			
			batchTransactionRec  = batchTransactionDao.findById(batchTransId); 
			if(batchTransactionRec == null)
			{
				logger.error("No Batch Transaction Records found"); 
				AlarmLogger.sendEmail(batchTransId.toString(), BatchProcesses.JPMCBatchCaptureResponseProc.toString(), "NO BatchTranr Found with this ID: " + batchTransId.toString(), "No Batch Found to Process:incorrect BatchTransactionID received");
				fileRenameToRejectedFlag = true;
				return fileRenameToRejectedFlag;
			}
			else
			{
				// All three must match: the record must be a JPMC CaptureRequest batch in Sent
				// status. A batch already Processed, for example, falls to the else branch, which
				// only sends an email and does not reject the file.
				if(BATCH_TRANSACTION_TYP.CaptureRequest.name().equals(batchTransactionRec.getBatchTransactionTyp())
					&& BATCH_STATUS_CD.Sent.name().equals(batchTransactionRec.getBatchStatusCd())
					&& PAYMENT_VENDOR_CD.JPMC.name().equals(batchTransactionRec.getVendorCd()))
				{
					logger.info("Batch Transaction Record Found.Batch Transaction ID:"+batchTransactionRec.getBatchTransactionId());
					try
					{
						logger.info("Batch Processing Completed at JPMC");
						// The batch moves to Inprogress before its rows are touched and to
						// Processed only if processJPMCTransactionInfo returns without throwing.
						batchTransactionRec = super.setBatchTransactionStatus(batchTransactionRec, BATCH_STATUS_CD.Inprogress.name(), recpTime);
						processJPMCTransactionInfo(batchTransactionRec);
						batchTransactionRec = super.setBatchTransactionStatus(batchTransactionRec, BATCH_STATUS_CD.Processed.name(), recpTime);
					}
					catch(Exception e)
					{
						// Any failure, including the RuntimeException thrown by
						// processJPMCTransactionInfo on a DAO error, puts the batch back to Sent
						// with a null timestamp so it passes the Sent check on a later run.
						batchTransactionRec = setBatchTransactionStatus(batchTransactionRec, BATCH_STATUS_CD.Sent.name(), null);
						logger.error("Exception caught in JPMCBatchCaptureResponseProcessor -",e);
					}
				}
				else
				{
					logger.info("acknowledgement file Received from JPMC: BatchTransactionID from the file is:"+batchTransId+" record is not in SENT status, current status is "+batchTransactionRec.getBatchStatusCd());
					AlarmLogger.sendEmail(batchTransId.toString(), BatchProcesses.JPMCBatchCaptureResponseProc.toString(), "acknowledgement file Received  from JPMC and Corresponding batch transaction record(batchTransactionId:  "+batchTransId+")  is not in SENT status, current status is "+batchTransactionRec.getBatchStatusCd(), "Batch transaction record(batchTransactionId: "+batchTransactionRec.getBatchTransactionId() +") is not in SENT status");
				}
			}
			
		}
		catch(EPWFDAOException e)
		{
			logger.error("Exception caught in JPMCBatchCaptureResponseProcessor - in the DAO class ",e);
			// Each failure kind raises its own alarm code (9001 DAO, 9000 lookup, 9007 other) and
			// leaves the returned flag as it was.
			AlarmLogger.sendEmailandLogAlarm(batchTransId.toString(), BatchProcesses.JPMCBatchCaptureResponseProc.toString(), "Caught EPWFDAOException: \n" + e.getMessage(), "CaptureResponseBatch FAILURE - EPWFDAOException", 9001);
		}
		catch(ServiceLocatorException e)
		{
			logger.error("Exception caught in JPMCBatchCaptureResponseProcessor - while getting instance of Service Locator ",e);
			AlarmLogger.sendEmailandLogAlarm(batchTransId.toString(), BatchProcesses.JPMCBatchCaptureResponseProc.toString(), "Caught ServiceLocatorException: \n" + e.getMessage(), "CaptureResponseBatch FAILURE - ServiceLocatorException", 9000);
		}
		catch(Exception e)
		{
			logger.error("Exception caught in JPMCBatchCaptureResponseProcessor - ",e);
			AlarmLogger.sendEmailandLogAlarm(batchTransId.toString(), BatchProcesses.JPMCBatchCaptureResponseProc.toString(), "Caught ServiceLocatorException: \n" + e.getMessage(), "CaptureResponseBatch FAILURE - Exception", 9007);
		}
		
		return fileRenameToRejectedFlag;		
	}
	
	
	/**
	 * Requires stageCaptureDetailDao to have been set by processBatch. Each staged row is handled
	 * independently, and a DAO failure in the initial query is rethrown unchecked.
	 */
	public void processJPMCTransactionInfo(BatchTransaction batchTransactionRec)
	{
		logger.info("(+) processIBMTransactionInfo");
		StageCaptureDetail stageCaptureDetail = null;
		String paymentStatus = null;
		// For batch id 42 this gives "JPMCCaptureErrorpayments_42_Payments.ERROR"; the name
		// depends only on the batch id, so a rerun targets the same file.
		String reportFileName = "JPMCCaptureErrorpayments_"+batchTransactionRec.getBatchTransactionId().toString()+"_Payments"+".ERROR";
		String captureResponseReportFileDestinationLoc = null;
		File epwfReportFileDestination = null;
		File captureResponseReportFile = null;
		FileWriter captureResponseReportFileWritter = null;
		BufferedWriter captureResponseReportFileBufferedWriter = null;
		String reportDataArray[] = null;
		String reportData = "";
		String captureResponseReportFileCompName = null;
		try
		{
			// Only rows still at Capture_Requested for this batch are read, so rows completed on
			// an earlier run are skipped.
			List<StageCaptureDetail> stageCaptureList = stageCaptureDetailDao.getStageCaptureDetailsByPaymentStatusandBatchTransactionId(PAYMENT_STATUS.Capture_Requested.name(), batchTransactionRec.getBatchTransactionId());
			if(stageCaptureList == null || stageCaptureList.isEmpty() )
			{
				logger.error("No StageCapture Records found");
				AlarmLogger.sendEmail(batchTransactionRec.getBatchTransactionId().toString(), BatchProcesses.JPMCBatchCaptureResponseProc.toString(), "No StageCapture records found for this BatchTransactionId:" + batchTransactionRec.getBatchTransactionId(), "No StageCapture Records Found for BatchTransactionId:" +batchTransactionRec.getBatchTransactionId());
				// Returning normally here lets processBatch go on to mark the batch Processed even
				// though no rows were handled.
				return;
			}
			else
			{
				for(Iterator iterator = stageCaptureList.iterator(); iterator.hasNext();) 
				{
					stageCaptureDetail = (StageCaptureDetail)iterator.next();
					// Each row has its own handler, so one failing payment does not stop the rest
					// of the batch.
					try
					{
						if(stageCaptureDetail != null)
						{
							try
							{
								paymentStatus = createPmtSvcMsgAndUpdatePmt(batchTransactionRec, stageCaptureDetail);
								// The result is "Capture_Completed-" plus a report line.
								// String.split drops trailing empty strings, so
								// "Capture_Completed-" yields one element (the payment was moved).
								// "Capture_Completed-123  : Status is:'Settlement_Completed\n"
								// yields two, and the second is appended to the report.
								reportDataArray = paymentStatus.split("-");
								if(reportDataArray.length > 1)
								{
									reportData = reportData + reportDataArray[1];
								}
								else
								{
									// Reached only when the payment was moved; marking the row
									// Processed and Capture_Completed keeps the Capture_Requested
									// query above from selecting it again.
									stageCaptureDetail.setRecordStatusCd(RECORD_STATUS_CD.Processed.name());
									stageCaptureDetail.setPaymentStatusCd(PAYMENT_STATUS.Capture_Completed.toString());
									stageCaptureDetail.setAuditFields(new AuditingFields());
									try 
									{
										// A merge failure is logged and alarmed, but notifications
										// for the payment are still launched below.
										mergeStageCaptureDetail(stageCaptureDetail);
										
									}
									catch (Exception e2) {
										AlarmLogger.sendMessage("9001");
										logger.error("Exception occured while merging the StageCaptureDetails Record",e2);
									}
									
									try 
									{
										// Payment transactions launch notifications for
										// Capture_Completed and refunds for Settlement_Completed;
										// any other transaction type gets none, and a failure here
										// is only logged.
										Payment payment = paymentDao.findEntityById(stageCaptureDetail.getPaymentId());
										if(TRANSACTION_TYPE_CD.Payment.name().equals(payment.getTransactionTypCd()))
										{
											NotificationProcessHelper.launchNotesAndNotificationsSubProcess(stageCaptureDetail.getPaymentId().toString(), PAYMENT_STATUS.Capture_Completed.name());
										}
										else if(TRANSACTION_TYPE_CD.Refund.name().equals(payment.getTransactionTypCd()))
										{
											NotificationProcessHelper.launchNotesAndNotificationsSubProcess(stageCaptureDetail.getPaymentId().toString(), PAYMENT_STATUS.Settlement_Completed.name());
										}
										
									} catch (Exception e) {
										logger.error("Exception Occured while Launching Notes And Notification Process for Payment Id ="+stageCaptureDetail.getPaymentId(), e);
									}
									
								}
							}
							catch(Exception e)
							{
								// The staged row is not merged on this path, so it keeps its
								// stored status.
								AlarmLogger.sendEmail(stageCaptureDetail.getPaymentId().toString(), BatchProcesses.JPMCBatchCaptureResponseProc.toString(), "Caught exception while creating the PSM and updating Payment record: \n" + e, "CAPTURE RESPONSE WARNING: Cannot createPSM/update Payment record");
							}
						}
					}
					catch(Exception e)
					{
						AlarmLogger.sendMessage("9001");
						logger.error("Exception caught while iterating through CaptureDeatailRecords",e);
					}
				}
				try 
				{
					// Both checks mean the same thing: a report is written only when at least one
					// payment was not at Capture_Requested.
					if(!reportData.isEmpty() && reportData.length() > 0)
					{
						//Code block to write the Report about the Payment Ids which is not requested for Capture.
						captureResponseReportFileDestinationLoc = MiscUtils.getApplicationProperty("JPMCCaptureAckFile", "InputFileLocation");
						epwfReportFileDestination = new File(captureResponseReportFileDestinationLoc);
			            if (!epwfReportFileDestination.isDirectory()) 
			            {
			                epwfReportFileDestination.mkdirs();
			            }
			            captureResponseReportFileCompName = epwfReportFileDestination+"/"+reportFileName;
			            captureResponseReportFile = new File(captureResponseReportFileCompName);
			           	if (!captureResponseReportFile.exists()) 
			           	{
			           		captureResponseReportFile.createNewFile();
			           		logger.info(captureResponseReportFile.toString());
			           	}
						// FileWriter without append replaces earlier content, so a rerun for the
						// same batch keeps only its latest report.
						captureResponseReportFileWritter = new FileWriter(captureResponseReportFile);
		                captureResponseReportFileBufferedWriter = new BufferedWriter(captureResponseReportFileWritter);
		                captureResponseReportFileBufferedWriter.write( reportData );
		                captureResponseReportFileBufferedWriter.flush();
		                // The full file path is passed so the email can carry the report alongside
		                // the batch id.
		                AlarmLogger.sendEmail(batchTransactionRec.getBatchTransactionId().toString(), BatchProcesses.JPMCBatchCaptureResponseProc.toString(),"Payments Which are not in Capture_Requested are found. \nplease find Attached file to see the PaymentId s whose status is not CaptureRequested" , "Payment Statuses are not Requested for Capture for the Batch: "+batchTransactionRec.getBatchTransactionId().toString(),captureResponseReportFileCompName );
					}
				} 
				catch (Exception e) {
					logger.error("Exception caught while Writing CaptureResponse Report To File:"+reportFileName,e);
				}
			}
		}
		catch(EPWFDAOException e)
		{
			logger.error("Exception caught in JPMCBatchCaptureResponseProcessor - in the DAO class ",e);
			AlarmLogger.sendEmailandLogAlarm(String.valueOf(batchTransactionRec.getBatchTransactionId()), BatchProcesses.JPMCBatchCaptureResponseProc.toString(), "Caught EPWFDAOException: \n" + e.getMessage(), "CaptureResponseBatch FAILURE - EPWFDAOException", 9001);
			// Rethrown unchecked so the inner handler in processBatch resets the batch to Sent
			// instead of marking it Processed.
			throw new RuntimeException(e);
 		}
		finally
		{
			// The buffered writer is closed before the underlying FileWriter, each in its own
			// handler, so a failure closing one does not skip the other.
			try
			{
				if(captureResponseReportFileBufferedWriter != null)
	                captureResponseReportFileBufferedWriter.close();
			} 
			catch(IOException e)
			{
				logger.error("Buffered writers are not closed properly",e);
			}
			
			try 
			{
				if(captureResponseReportFileWritter != null)
					captureResponseReportFileWritter.close();
			} 
			catch (IOException e) 
			{
				logger.error("CaptureResponseReportFileWritter FileWriter is not closed properly",e);
			}
		}
		logger.info("(-) processJPMCTransactionInfo");
	}
	
	/**
	 * Always returns "Capture_Completed-" as a prefix, which the caller ignores. The suffix is
	 * empty when the payment was at Capture_Requested and has been moved; otherwise it is a report
	 * line. DAO and lookup failures propagate to the caller.
	 */
	public String createPmtSvcMsgAndUpdatePmt(BatchTransaction batchTransactionRec, StageCaptureDetail stageCaptureDetail) throws EPWFDAOException, ServiceLocatorException 
	{
		logger.info("(+) createPmtSvcMsgAndUpdatePmt");
		String reportData = "";
		String paymentStatusCd = PAYMENT_STATUS.Capture_Completed.name();
		Long paymentId = stageCaptureDetail.getPaymentId();
		// This fresh AuditingFields supplies the last-updated-by value for the payment and the
		// audit fields of the new service message.
		AuditingFields auditFields = new AuditingFields();
		paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
		Payment payment = paymentDao.findEntityById(paymentId);
			
		// Only payments still at Capture_Requested are changed. Anything else, including a null
		// status, goes to the report, so a rerun does not update a payment twice.
		if(PAYMENT_STATUS.Capture_Requested.name().equals(payment.getPaymentStatusCd()))
		{
			//Update the Payment status to Settlement_Completed
			payment.setPaymentStatusCd(PAYMENT_STATUS.Settlement_Completed.name());
			payment.getAuditFields().setLastUpdatedBy(auditFields.getLastUpdatedBy());
			payment.getAuditFields().setLastUpdateDate(new Timestamp(new Date().getTime()));
			paymentDao.merge(payment);
			
			
			List<PaymentServiceMessage> paySvcMsgList = new ArrayList<PaymentServiceMessage>();
			PaymentServiceMessage psmRec = new PaymentServiceMessage();
			psmRec.setServiceTransactionId(stageCaptureDetail.getCaptureStagingId().toString());
			psmRec.setServiceResponseCd(Success);
			psmRec.setServiceResponseDsc(Success);
			// The request time is the staged row's creation date and the response time is now; the
			// processor response code and reference number are left null.
			psmRec.setServiceRequestDttm(new Timestamp(stageCaptureDetail.getAuditFields().getCreationDate().getTime()));
			psmRec.setServiceResponseDttm(new Timestamp(new Date().getTime()));
			psmRec.setPaymentProcessorCd(PAYMENT_VENDOR_CD.JPMC.name());
			psmRec.setPaymentProcessorResponseCd(null);
			psmRec.setPaymentProcessorReferenceNo(null);						
			psmRec.setServiceTypeCd(SERVICE_TYPE_CD.Capture.name());
			psmRec.setServiceActionCd(stageCaptureDetail.getServiceActionCd());
			psmRec.setAuditFields(auditFields);
			psmRec.setServiceStatusCd(SERVICE_STATUS_CD.Capture_Completed.name());
			paySvcMsgList.add(psmRec);
			
			// Both writes go through paymentDao: first the payment merge, then this one-element
			// message list keyed by the payment id.
			paymentDao.createPaymentServiceMessagesForPayment(paymentId, paySvcMsgList);
		}
		else
		{
			// For payment 123 at Settlement_Completed this gives "123  : Status
			// is:'Settlement_Completed" followed by a newline, one line per payment in the report.
			reportData = payment.getPaymentId().toString()+"  : Status is:'"+payment.getPaymentStatusCd()+"\n";
		    logger.info("data in file:"+reportData);
		}
		logger.info("(-) createPmtSvcMsgAndUpdatePmt");
		// The fixed prefix plus "-" lets the caller split off the report line.
		return paymentStatusCd+"-"+reportData;
	}
}
