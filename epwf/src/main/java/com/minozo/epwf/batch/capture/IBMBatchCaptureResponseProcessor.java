/*
 * Polls the payment vendor for the result of each capture batch in Sent status and, once the
 * vendor reports a batch Completed, applies each transaction's result to the stage capture detail,
 * payment and payment service message records. processBatch returns at once if the base class
 * finds an earlier capture batch for this vendor still in Inprogress. Otherwise it pings the
 * vendor per batch, parses the reply and branches on the vendor batch status. A Completed batch is
 * written to file and marked Inprogress; its TRX or ERR elements are applied, its payments move to
 * Settlement_Completed, a treatment subprocess is launched per payment and the batch becomes
 * Processed. The two DAO fields are shared state, re-fetched from the service locator by the
 * methods that use them.
 */
package com.minozo.epwf.batch.capture;

import com.ibm.xmlns.prod.ps.f1.schema.ERR;
import com.ibm.xmlns.prod.ps.f1.schema.TRX;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFBatchLogFormatter;
import com.minozo.epwf.common.EPWFProcessDef;
import com.minozo.epwf.common.constants.EPWFBatchConstants;
import com.minozo.epwf.common.constants.EPWFVendorConstants;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.utils.NotificationProcessHelper;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.BatchTransaction;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.PaymentServiceMessage;
import com.minozo.epwf.model.StageCaptureDetail;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.services.dao.StageCaptureDetailDao;
import com.minozo.epwf.wrappers.ibm.IBMWebservicesBATWrapper;
import com.minozo.epwf.wrappers.ibm.IBMWebservicesERRWrapper;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.services.process.ProcessManager;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlException;

/**
 * Relies on CaptureResponseProcesserBase for the batch queries, the vendor ping, file writing,
 * batch and payment status updates, stage record merging and staging status validation used below.
 */
public class IBMBatchCaptureResponseProcessor extends CaptureResponseProcesserBase {
	
	private static Log logger = LogFactory.getLog(IBMBatchCaptureResponseProcessor.class);
	/**
	 * Selects the assumed-approval branch in createPmtSvcMsgAndUpdatePmt, but only when ASA also
	 * equals IBM_ASSUMED_APPROVAL_FLAG; both comparisons ignore case.
	 */
	public static final String AUTHORIZATION_DECLINED = "10001" ;
	/**
	 * An RCD equal to this value is the only result that makes createPmtSvcMsgAndUpdatePmt return
	 * Capture_Completed; any other value yields Capture_Error.
	 */
	public static final String SERVICE_SUCCEEDED = "0" ;
	public static final String IBM_ASSUMED_APPROVAL_FLAG = "TRUE" ;
	/**
	 * Reassigned from the service locator at the start of each method that uses it, so it holds
	 * the result of the most recent lookup.
	 */
	private PaymentDao paymentDao = null ;
	/**
	 * Set in processBatch and set again in both response-processing methods; processBatch reads it
	 * after those calls to find stage records left in Capture_Requested.
	 */
	private StageCaptureDetailDao stageCaptureDetailDao = null ;

	/**
	 *  This method looks for IBM capture batches in 'Sent' status, asks IBM for
	 *  the status of each batch and, once IBM has completed a batch, writes the
	 *  formatted response to a file and processes its transaction or error info.
	 * 
	 * @param arguments
	 *			batch arguments
	 *
	 */
    @Override
	public void processBatch(Map<EPWFBatchConstants.CAPTURE_BATCH_RESPONSE_KEYS, String> arguments) {
		logger.info(EPWFBatchLogFormatter.formatStartMethod("processBatch(JobExecutionContext context)"));
		try {
			// Looked up before any batch is read, so a ServiceLocatorException here ends the run
			// through the outer catch with alarm 9000.
			stageCaptureDetailDao = (com.minozo.epwf.services.dao.StageCaptureDetailDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.StageCaptureDetailDao");
			String response = null;
			Long seqNbr = 0L;
			IBMWebservicesBATWrapper respWrapper = null;
			// runTime is captured once per run; recpTime starts from it and is reset per batch, so
			// a vendor end time from one batch never carries into the next.
			Timestamp recpTime = new Timestamp((new Date()).getTime());
			Timestamp runTime = recpTime;

			// This method should check the previous batches in stage_batch_transaction
			//if any of the previous batches are in inprogress presently, then launching of 
			//current process should be aborted.
			List<String> batchStatuses = new ArrayList<String>();
			// If the base check finds any capture batch for this vendor in Inprogress, the run
			// returns without touching Sent batches; Inprogress is the status this method gives a
			// batch while applying its results.
			batchStatuses.add(EPWFReferenceDataConstants.BATCH_STATUS_CD.Inprogress.name()) ;
			boolean isPreviousBatchValid=  super.isPreviousBatchesValidated(batchStatuses ,EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP.CaptureRequest.toString(),EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.IBM.name());
			
			if(!isPreviousBatchValid) {
				return;
			}
			// Retrieves transactions with status as Sent.
			batchStatuses = new ArrayList<String>();
			// The list is replaced rather than cleared, so the Sent query carries no Inprogress
			// status.
			batchStatuses.add(EPWFReferenceDataConstants.BATCH_STATUS_CD.Sent.name()) ;

			List<BatchTransaction> batchTransactionList = super.getBatchTransactionsList( EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP.CaptureRequest.toString(),
					batchStatuses,EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.IBM.name());

			// A null or empty result falls to the log-only else branch.
			if (batchTransactionList != null && batchTransactionList.size() > 0) {
				logger.info("Number of Batches in 'Sent' status :" + batchTransactionList.size());

				for (BatchTransaction batchTrxRec : batchTransactionList) {
					seqNbr = batchTrxRec.getBatchTransactionSeqNo();
					// Cleared each pass so that a failed fetch leaves it null; otherwise the
					// previous batch's parsed response would be applied to this batch.
					respWrapper = null;
					recpTime = runTime;
					logger.info("Retrieving status for batch with Seq num : " + seqNbr + " And Batch Transaction ID :" + batchTrxRec.getBatchTransactionId());

					try {
						// A null or non-positive sequence number skips the batch without a status
						// change, so it is selected again on every run.
						if (seqNbr == null || seqNbr <= 0) {
							logger.info("Sequence Number: " + seqNbr + " is invalid for batch transaction :" + batchTrxRec.getBatchTransactionId());
							continue;
						}
						// Returns the raw response string for this sequence number; the source
						// code is read from the IBMBatchProcess application properties on every
						// batch.
						response = super.pingTheVendor(EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.IBM.name(),seqNbr,MiscUtils.getApplicationProperty("IBMBatchProcess", "sourceCode"));

						EPWFBatchLogFormatter.logXmlStr("IBMBatchCaptureResponseProcessor", "RESPONSE", response, batchTrxRec.getBatchTransactionId().toString(),null);

						// Construction throws XmlException when the string does not parse as a
						// batch response, which sends control to the catch below with respWrapper
						// still null.
						respWrapper = new IBMWebservicesBATWrapper(response);

					} catch (XmlException xe) {
						// If XmlException is thrown, then it could be ERR element
						// Parse the response by using IBMWebservicesERRWrapper and
						// log the transaction as error
						try {
							// The same string is re-parsed as an error document only to log its
							// message; whether or not that works, respWrapper stays null, so the
							// status block below does nothing and the batch keeps its status.
							IBMWebservicesERRWrapper errWrapper = new IBMWebservicesERRWrapper(response);
							logger.error("Got Error Message from IBM :" + errWrapper.getErrorMessage());
						} catch (XmlException xe2) {
							logger.error("Exception caught in IBMBatchCaptureResponseProcessor - while parsing the Error Response ", xe2);
						}
						// Send Notification Email to Team about occurance of XmlException and batch Transaction ID to investigate further.
						AlarmLogger.sendEmailandLogAlarm(batchTrxRec.getBatchTransactionId().toString() ,EPWFProcessDef.BatchProcesses.IBMBatchCaptureResponseProc.toString(),"Exception caught while trying to parse capture response from IBM: \n" +xe
								,"CAPTURE RESPONSE FAILURE: Could not parse capture response from IBM",4000) ;

					} catch (Exception e) {
						// Covers failures of the ping, the logging and any non-XML parse failure;
						// the alarm uses code 4000 and, with respWrapper null, the batch stays
						// Sent for the next run.
						logger.error("Exception caught while trying to establish connection with IBM", e);
						AlarmLogger.sendEmailandLogAlarm(batchTrxRec.getBatchTransactionId().toString(),EPWFProcessDef.BatchProcesses.IBMBatchCaptureResponseProc.toString(),"Exception caught while trying to establish connection with IBM: \n" +e
								,"CAPTURE RESPONSE FAILURE: Could not establish connection with IBM",4000) ;
					}
					// Kept apart from the fetch above. An exception in this block resets a batch
					// not yet Processed to Sent, while a fetch failure leaves its status untouched.
					boolean batchProcessed = false;
					// Kept separate from the fetch so its catch can tell a failed update (reset to
					// Sent) from a failed fetch (status left alone).
					try {

						// Created or Started means the vendor is still working; nothing is
						// written, so the batch stays Sent and is polled again next run.
						if (respWrapper != null && (EPWFVendorConstants.VENDOR_BATCH_STATUS.Created.name().equalsIgnoreCase(respWrapper.getBatchStatus()) || EPWFVendorConstants.VENDOR_BATCH_STATUS.Started.name().equalsIgnoreCase(respWrapper.getBatchStatus()))) {
							logger.info("Batch processing is still pending with IBM with status : " + respWrapper.getBatchStatus());
						} else if (respWrapper != null && EPWFVendorConstants.VENDOR_BATCH_STATUS.Completed.name().equalsIgnoreCase(respWrapper.getBatchStatus())) {
							logger.info("Batch Processing Completed at IBM");
							// The formatted response is written, keyed by sequence number, before
							// any batch or payment status changes.
							super.writeCaptureResponseToFile(MiscUtils.formatXML(response), seqNbr,EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.IBM.name());

							// The vendor's end time, when present, becomes the reception time for
							// both later status updates; otherwise the run start time is used.
							if (respWrapper.getEndTime() != null)
								recpTime = new Timestamp(respWrapper.getEndTime().getTime());

							// Status should be set to InProgress.
							batchTrxRec = super.setBatchTransactionStatus(batchTrxRec,EPWFReferenceDataConstants.BATCH_STATUS_CD.Inprogress.name(), recpTime);

							logger.info("Transaction Count in the batch:" + respWrapper.getTransactionCount());
							// TRX elements take precedence, so ERR elements are applied only when
							// no TRX is present; with neither, no payment is touched here, but the
							// batch still goes on to the status update and Processed.
							if (respWrapper.getTransactionInfo() != null && respWrapper.getTransactionInfo().size() > 0) {
								processIBMTransactionInfo(respWrapper);
							} else if (respWrapper.getErrorInfo() != null && respWrapper.getErrorInfo().size() > 0) {
								logger.info("No. of ERR elements in the  Response : " + respWrapper.getErrorInfo().size());
								// Can throw EPWFDAOException, which the catch below turns into a
								// reset of the batch to Sent.
								processIBMErrorInfo(respWrapper);
							}

							//update payment status to capture_completed and next status 
							super.updatePmtStatus(EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Completed.name(), EPWFReferenceDataConstants.PAYMENT_STATUS.Settlement_Completed.name(), batchTrxRec.getBatchTransactionId());
							//Follow-Up as Part of Payment Processing Subprocess
							launchTreatementSubProcessAsync(batchTrxRec.getBatchTransactionId(),  EPWFReferenceDataConstants.PAYMENT_STATUS.Settlement_Completed.name(),
									EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.Scheduled.toString(), 
									EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Payment.name(), EPWFReferenceDataConstants.APPLICATION_CD.XCASH.toString());
							
							// Set after the payment status update and the subprocess launches;
							// batchProcessed then keeps later failures in the stage check or email
							// from reverting the batch.
							batchTrxRec = super.setBatchTransactionStatus(batchTrxRec,EPWFReferenceDataConstants.BATCH_STATUS_CD.Processed.name(), recpTime);
							batchProcessed = true;
							
							//Check if all transactions on stageCaptureDetail exist on payment
							List<StageCaptureDetail> pendingStageRecords = stageCaptureDetailDao.getStageCaptureDetailsByPaymentStatusandBatchTransactionId(EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Requested.toString(), batchTrxRec.getBatchTransactionId());
							// Stage records of this batch still in Capture_Requested had no
							// applied response; they are reported by email only and the batch
							// stays Processed.
							if(pendingStageRecords != null && pendingStageRecords.size() > 0)
							{
								List<String> paymentIds = new ArrayList<String>();
								for(StageCaptureDetail stageRec : pendingStageRecords)
								{
									// Each entry reads "\n StageID :<id>PaymentID :<id>" with no
									// separator between the two parts; the list's string form then
									// wraps all entries in brackets, e.g. stage 7 with payment 42
									// gives "[\n StageID :7PaymentID :42]".
									paymentIds.add("\n StageID :"+stageRec.getCaptureStagingId()+"PaymentID :"+stageRec.getPaymentId());
								}
								AlarmLogger.sendEmail(batchTrxRec.getBatchTransactionId().toString(),
										EPWFProcessDef.BatchProcesses.IBMBatchCaptureResponseProc.toString(), 
										"StageCaptureDetail records missed while processing : " + paymentIds,
										"CAPTURE RESPONSE WARNING: Missing capture response for Some Payments in Batch"+batchTrxRec.getBatchTransactionId()) ;
							}
						} else if (respWrapper != null) {
							logger.error("Unknown Status From IBM :" + respWrapper.getBatchStatus());
							// Any vendor status other than Created, Started or Completed raises
							// alarm 9006 with the raw XML; the batch keeps its Sent status and is
							// polled again.
							AlarmLogger.sendEmailandLogAlarm(batchTrxRec.getBatchTransactionId().toString() ,EPWFProcessDef.BatchProcesses.IBMBatchCaptureResponseProc.toString(),
									"Unknown staus received on capture response from IBM \n" +respWrapper.getXml()
									,"CAPTURE RESPONSE FAILURE: Unknown response from IBM",9006) ;
						}
					} catch (Exception e) {
						e.printStackTrace();
						// if response has Improper tags, then batch status is set back to 'Sent'
						// so that the batch gets processed again during next loop
						if (!batchProcessed) {
							// Without this reset a batch that reached Inprogress would keep that
							// status, which the check at the start of each run treats as blocking;
							// a batch already Processed is left as it is.
							batchTrxRec = setBatchTransactionStatus(batchTrxRec, EPWFReferenceDataConstants.BATCH_STATUS_CD.Sent.name(), null);
						}
						logger.error("Exception caught in IBMBatchCaptureResponseProcessor -", e);
					}
				}

			} else {
				logger.info("No Batch Transaction Records with status 'Sent'");
			}

		} catch (EPWFDAOException e) {
			// Reached only by failures outside the per-batch try blocks, such as the
			// previous-batch check or the Sent batch query; alarm 9001 carries no batch id.
			logger.error("Exception caught in IBMBatchCaptureResponseProcessor - in the DAO class ", e);
			AlarmLogger.sendEmailandLogAlarm(null,EPWFProcessDef.BatchProcesses.IBMBatchCaptureResponseProc.toString(),"Caught EPWFDAOException: \n" +e.getMessage(),
					"CaptureResponseBatch FAILURE - EPWFDAOException",9001) ;
		} catch (ServiceLocatorException e) {
			// Alarm 9000, raised when the DAO lookup at the start of the run fails.
			logger.error("Exception caught in IBMBatchCaptureResponseProcessor - while getting instance of Service Locator ", e);
			AlarmLogger.sendEmailandLogAlarm(null,EPWFProcessDef.BatchProcesses.IBMBatchCaptureResponseProc.toString(),"Caught ServiceLocatorException: \n" +e.getMessage(),
					"CaptureResponseBatch FAILURE - ServiceLocatorException",9000) ;
		} catch (Exception e) {
			// Catch-all for other failures outside the per-batch blocks, raised as alarm 9007.
			logger.error("Exception caught in IBMBatchCaptureResponseProcessor - ", e);
			AlarmLogger.sendEmailandLogAlarm(null,EPWFProcessDef.BatchProcesses.IBMBatchCaptureResponseProc.toString(),"Caught ServiceLocatorException: \n" +e.getMessage(),
					"CaptureResponseBatch FAILURE - Exception",9007) ;

		}
		
		logger.info(EPWFBatchLogFormatter.formatEndMethod("processBatch(JobExecutionContext context)"));
	}

	/**
	 * Processes the IBM response transaction info and updates the corresponding status on stage_capture_detail,
	 *  payment and payment_service_message table.
	 * 
	 * @param respWrapper
	 * IBMWebservicesBATWrapper object 	Contains the IBM Response for Capture Request.
	 * 
	 */


	public void processIBMTransactionInfo(IBMWebservicesBATWrapper respWrapper) {
		logger.info("(+) processIBMTransactionInfo");
		 String paymentStatus=null	;	
		 StageCaptureDetail stageCaptureDetail= null ;
		// Each TRX element is handled in its own try, so a failure on one (for example a
		// non-numeric XIE) sends message 9001 and the loop moves to the next.
		for (int i = 0; i < respWrapper.getTransactionInfo().size(); i++) {
			
			try {
				TRX transaction = respWrapper.getTransactionInfo().get(i);
					if(transaction.getXIE() != null)
					{
						// XIE carries the payment ID
						Long paymentId=null;
						// Long.parseLong throws NumberFormatException for a non-numeric XIE, which
						// the per-element catch handles.
						paymentId = Long.parseLong(transaction.getXIE());
						
						stageCaptureDetailDao = (com.minozo.epwf.services.dao.StageCaptureDetailDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.StageCaptureDetailDao");
						//Query to get Stage Capture record
						stageCaptureDetail = stageCaptureDetailDao.getStageCaptureDetailsByPaymentId(paymentId);
						if(stageCaptureDetail != null)
							{
							// Of the results handled here, only CONTINUE leads to any write; SKIP
							// moves to the next element and ERROR sends a warning email.
							CAPTURE_STAGING_STATUS captureStagingStatus= validateStagingStatus(stageCaptureDetail,transaction.getRES().getRCD()) ;
							if(CAPTURE_STAGING_STATUS.CONTINUE.equals(captureStagingStatus))
								{

								// Reset so a failure in the call below leaves null and skips the
								// stage update, instead of reusing the previous element's status.
								paymentStatus = null;
								try
								{  //create PSM record
								paymentStatus = createPmtSvcMsgAndUpdatePmt(transaction,stageCaptureDetail);
								}
								catch(Exception e)
								{
									// The failure is emailed but not rethrown; the stage record is
									// then left unchanged because paymentStatus stays null.
									AlarmLogger.sendEmail(paymentId.toString(),EPWFProcessDef.BatchProcesses.IBMBatchCaptureResponseProc.toString(),"Caught exception while creating the PSM and updating Payment record: \n" +e
											,"CAPTURE RESPONSE WARNING: Cannot createPSM/update Payment record") ;
								}
		
								// A null status from a failed call skips this block, so the stage
								// record keeps its current status.
								if(EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Completed.toString().equalsIgnoreCase(paymentStatus)||
										EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Error.toString().equalsIgnoreCase(paymentStatus) )
								{
									// update stage record to Processed and store the payment status
									stageCaptureDetail.setRecordStatusCd(EPWFReferenceDataConstants.RECORD_STATUS_CD.Processed.name());
									stageCaptureDetail.setServiceTransactionId(transaction.getXID());
									stageCaptureDetail.setPaymentStatusCd(paymentStatus);
									try {
										// A merge failure sends message 9001 and is logged, but
										// the notification below is still launched.
										mergeStageCaptureDetail(stageCaptureDetail) ;
									} catch (Exception e) {
										AlarmLogger.sendMessage("9001");
										logger.error("Exception occured while merging the StageCaptureDetails Record",e);
									}
									try
									{
										// Launched per payment with the new status; a failure is
										// logged at info level and does not stop the loop.
										NotificationProcessHelper.launchNotesAndNotificationsSubProcess(paymentId.toString(), paymentStatus);
									}
									catch (Exception e)
									{
										logger.info("Exception Occured while Launching Notes And Notification Process for Payment Id ="+paymentId);
									}
								}
								
							}
							else if(CAPTURE_STAGING_STATUS.SKIP.equals(captureStagingStatus))
								continue ;
							else if(CAPTURE_STAGING_STATUS.ERROR.equals(captureStagingStatus))
							{
								// The stage record's status did not match the response code, so
								// nothing is written for this payment.
								AlarmLogger.sendEmail(paymentId.toString(),EPWFProcessDef.BatchProcesses.IBMBatchCaptureResponseProc.toString(),"Error occured while processing payment with StageCaptureId" +paymentId
										,"CAPTURE RESPONSE WARNING: Capture Status not matching for record {" + stageCaptureDetail.getCaptureStagingId() + "}") ;
							}
						}
						else
						{
							// No StageCaptureDetail record matches the XIE; report it by email.
							AlarmLogger.sendEmail(paymentId.toString(),EPWFProcessDef.BatchProcesses.IBMBatchCaptureResponseProc.toString(),"StageCaptureDetail record not present for paymentId"+paymentId
									,"CAPTURE RESPONSE WARNING: StageCaptureDetail record not present") ;	
						}
					}
					else
					{
						// XIE element missing; report it by email.
						AlarmLogger.sendEmail("",EPWFProcessDef.BatchProcesses.IBMBatchCaptureResponseProc.toString(),"XIE element not present on the resposne"
								,"CAPTURE RESPONSE WARNING: XIE element missing") ;	
					}
			} catch (Exception e) {
				// Message 9001 marks the failure of one element; the remaining elements are still
				// processed.
				AlarmLogger.sendMessage("9001");
				logger.error("Exception caught while iterating through transaction info from IBM", e);
			}
		}
		logger.info("(-) processIBMTransactionInfo");
	}
	


	/**
	 * Processes the IBM response error info and updates the corresponding status on stage_capture_detail,
	 *  payment and payment_service_message table.
	 * 
	 * @param respWrapper
	 * IBMWebservicesBATWrapper object  Contains the IBM Response for Capture Request.
	 * 
	 */
	public void processIBMErrorInfo(IBMWebservicesBATWrapper respWrapper) throws EPWFDAOException {
		logger.info("(+)processIBMErrorInfo");
		String paymentStatus=null	;	
		StageCaptureDetail stageCaptureDetail= null ;
		Long paymentId =null ;
		
		try {
			// Unlike the TRX loop, one try wraps the whole loop, so the first failure stops the
			// remaining ERR elements and is rethrown; an ERR without XIE is passed over with no
			// warning.
			for (int j = 0; j < respWrapper.getErrorInfo().size(); j++) {
				ERR errorTransaction = respWrapper.getErrorInfo().get(j);
				if(errorTransaction.getXIE() != null)
				{
					// XIE carries the payment ID
					paymentId = Long.parseLong(errorTransaction.getXIE());
					stageCaptureDetailDao = (com.minozo.epwf.services.dao.StageCaptureDetailDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.StageCaptureDetailDao");
					//Query to get Stage Capture record
					stageCaptureDetail = stageCaptureDetailDao.getStageCaptureDetailsByPaymentId(paymentId);
					logger.info("Processing transaction with Payment ID : " +paymentId );
					if(stageCaptureDetail != null)
					{
						// Reset per element so a failed call below leaves null and the stage
						// record is not marked Processed.
						paymentStatus = null;
						try
						{  //create PSM record
							paymentStatus = createPmtSvcMsgAndUpdatePmtForError(errorTransaction,paymentId);
						}
						catch(Exception e)
						{
							// Emailed and not rethrown, so the loop continues with the next ERR
							// element.
							AlarmLogger.sendEmail(paymentId.toString(),EPWFProcessDef.BatchProcesses.IBMBatchCaptureResponseProc.toString(),"Caught exception while creating the PSM and updating Payment record with error details: \n" +e
									,"CAPTURE RESPONSE WARNING: Cannot createPSM/update Payment record") ;
						}

						// createPmtSvcMsgAndUpdatePmtForError returns only this status or throws,
						// so this block runs whenever that call succeeds.
						if(EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Error.toString().equalsIgnoreCase(paymentStatus))
						{
							// update stage record to Processed and store the payment status
							stageCaptureDetail.setRecordStatusCd(EPWFReferenceDataConstants.RECORD_STATUS_CD.Processed.name());
							stageCaptureDetail.setServiceTransactionId(errorTransaction.getXID());
							stageCaptureDetail.setPaymentStatusCd(EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Error.toString());
							try {
								mergeStageCaptureDetail(stageCaptureDetail) ;
							} catch (Exception e) {
								// Unlike the TRX path, a merge failure here is only logged, with
								// no alarm message.
								logger.error("Exception occured while merging the StageCaptureDetails Record",e);
							}
						}
					}
					else
					{
						// No StageCaptureDetail record matches the XIE; report it by email.
						AlarmLogger.sendEmail(paymentId.toString(),EPWFProcessDef.BatchProcesses.IBMBatchCaptureResponseProc.toString(),"StageCaptureDetail record not present for paymentId"+paymentId
								,"CAPTURE RESPONSE WARNING: StageCaptureDetail record not present") ;	
					}
				}
			}

		} catch (Exception e) {
			// Sends message 9001 and rethrows carrying only the message text; processBatch's inner
			// catch then resets the batch to Sent.
			AlarmLogger.sendMessage("9001");
			throw new EPWFDAOException(e.getMessage());
		} 
		logger.info("(-)processIBMErrorInfo");
	}

	/**
	 *	 This method gets called when there are no ERR elements in the IBM Response.
	 * It Creates PaymentServiceMessage record and updates the Payment record.
	 * 
	 * @param transaction
	 * TRX object Contains Individual Transaction Details.
	 * @param stageCaptureDetail
	 *   StageCaptureDetail record for the transaction
	 *	 
	 * @throws ServiceLocatorException
	 *  			If an error occurs in the ServiceLocator.
	 * @throws EPWFDAOException
	 * 				if an error occurs in the DAO classes.
	 * 
	 * @return  String - New Payment Status
	 */
	public String createPmtSvcMsgAndUpdatePmt(TRX transaction ,StageCaptureDetail stageCaptureDetail  ) throws EPWFDAOException, ServiceLocatorException {
		logger.info("(+) createPmtSvcMsgAndUpdatePmt");
		// XIE is parsed again here; processIBMTransactionInfo has already parsed it, so a
		// non-numeric value never reaches this line.
		Long paymentId = Long.parseLong(transaction.getXIE());
		String paymentStatusCd=null ;
		List<PaymentServiceMessage> paySvcMsgList = new ArrayList<PaymentServiceMessage>();
		PaymentServiceMessage psmRec = new PaymentServiceMessage();
		psmRec.setServiceTransactionId(transaction.getXID());
		
		// Response code, message, start and end times and processor codes are copied only when RES
		// is present; the two times become Timestamps through the nested getTime calls.
		if (transaction.getRES()!= null) {
			psmRec.setServiceResponseCd(transaction.getRES().getRCD());
			psmRec.setServiceResponseDsc(transaction.getRES().getMSG()) ;
			psmRec.setServiceRequestDttm(new Timestamp(transaction.getRES().getSTM().getTime().getTime()));
			psmRec.setServiceResponseDttm(new Timestamp(transaction.getRES().getETM().getTime().getTime()));
			psmRec.setPaymentProcessorCd(transaction.getRES().getPRC());
			psmRec.setPaymentProcessorResponseCd(transaction.getRES().getBRC());
		}
		if(transaction.getAUT() != null)
			psmRec.setPaymentProcessorReferenceNo(transaction.getAUT().getAUC()) ;
		psmRec.setServiceTypeCd(EPWFReferenceDataConstants.SERVICE_TYPE_CD.Capture.name());
		psmRec.setServiceActionCd(stageCaptureDetail.getServiceActionCd());
		
		// A fresh AuditingFields object; its last-updated-by value is later copied onto the
		// payment.
		AuditingFields auditFields = new AuditingFields();
		psmRec.setAuditFields(auditFields);
		
		paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
		// Worked cases: RCD "0" gives Capture_Completed; RCD "10001" with ASA "true" gives
		// Capture_Error plus a stage error message; RCD "10001" with ASA "false" gives
		// Capture_Error through the last branch.
		if(SERVICE_SUCCEEDED.equalsIgnoreCase(transaction.getRES().getRCD()))
		{
			psmRec.setServiceStatusCd(EPWFReferenceDataConstants.SERVICE_STATUS_CD.Capture_Completed.name());
			paymentStatusCd=EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Completed.name() ;			
		}
		else if(AUTHORIZATION_DECLINED.equalsIgnoreCase(transaction.getRES().getRCD()) &&(IBM_ASSUMED_APPROVAL_FLAG.equalsIgnoreCase(transaction.getRES().getASA())))
		{
			/* Assumed approval: set status as Capture Error, generate an Alarm 
			 * but continue processing rest of the transactions 
			 */
			psmRec.setServiceStatusCd(EPWFReferenceDataConstants.SERVICE_STATUS_CD.Capture_Error.name());
			paymentStatusCd=EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Error.name() ;
			// Only sets the in-memory stage record; the caller persists it when it merges the
			// record after this method returns.
			stageCaptureDetail.setErrorMessageVal("Received Assumed_Approval from IBM");
			// Both error branches send message 9009, and neither stops the processing of later
			// transactions.
			AlarmLogger.sendMessage("9009");
		}
		else
		{
			// non recoverable error, update our payment and payment service msg.
			psmRec.setServiceStatusCd(EPWFReferenceDataConstants.SERVICE_STATUS_CD.Capture_Error.name());
			paymentStatusCd=EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Error.name() ;
			AlarmLogger.sendMessage("9009");
		}
		
		paySvcMsgList.add(psmRec);
		// The service message is written before the payment is read and merged, so a failure in
		// the merge leaves the message already created.
		paymentDao.createPaymentServiceMessagesForPayment(paymentId, paySvcMsgList);
		
		//update recurring payment card information
		Payment pmt = paymentDao.findEntityById(paymentId);
		// For a recurring payment with a non-empty MPY, the stored payment method is refreshed
		// from CRD as card, or failing that from BAC as ACH; MPY becomes the process method even
		// when neither is present.
		if(pmt.getPaymentScheduleCd().equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.Recurring.toString()) 
				&& !MiscUtils.isStringNullOrEmpty(transaction.getMPY()))
		{
			if(transaction.getCRD() != null) {
				pmt.setPaymentMethodCd(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD.toString());
				pmt.setMaskedPaymentAcctNo(transaction.getCRD().getSCN());
				pmt.setCardLevelVal(transaction.getCRD().getCLV());
				pmt.setCardTypeCd(transaction.getMPY());
			}
			else if(transaction.getBAC() != null) {
				pmt.setPaymentMethodCd(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ACH.toString());
				pmt.setMaskedPaymentAcctNo(transaction.getBAC().getSAN());
			}
			
			pmt.setPaymentProcessMethodCd(transaction.getMPY());
		}
		
		// The status and audit stamp are set on the loaded entity and saved by merge, together
		// with any recurring-payment changes above.
		pmt.setPaymentStatusCd(paymentStatusCd);
		pmt.getAuditFields().setLastUpdatedBy(auditFields.getLastUpdatedBy());
		pmt.getAuditFields().setLastUpdateDate(new Timestamp((new Date()).getTime())); ;
		paymentDao.merge(pmt);
		logger.info("(-) createPmtSvcMsgAndUpdatePmt");
		return paymentStatusCd ;
	}

	/**
	 * Creates PSM record for Error Transactions and Calls update Payment status. 
	 * This method also gets invoked when error elements are present in the IBM Response. 
	 * @param errorTransaction
	 * 	 		ERR element from the IBM Response.
	 * @param paymentId
	 * 	 		Payment ID for which update needs to happen.
	 * @throws EPWFDAOException
	 */
	public String createPmtSvcMsgAndUpdatePmtForError(ERR errorTransaction, Long paymentId) throws EPWFDAOException  {
		logger.info("(+) createPmtSvcMsgAndUpdatePmtForError");
		List<PaymentServiceMessage> paySvcMsgList = new ArrayList<PaymentServiceMessage>();
		String paymentStatusCd = null ;
				
		PaymentServiceMessage psmRec = new PaymentServiceMessage();
		// An ERR element carries its response code, message and times directly, and neither the
		// processor codes nor the service action code are set here.
		psmRec.setServiceTransactionId(errorTransaction.getXID());
		psmRec.setServiceResponseCd(errorTransaction.getRCD());
		psmRec.setServiceResponseDsc(errorTransaction.getMSG()) ;
		psmRec.setServiceRequestDttm(new Timestamp(errorTransaction.getSTM().getTime().getTime()));
		psmRec.setServiceResponseDttm(new Timestamp(errorTransaction.getETM().getTime().getTime()));
		psmRec.setServiceTypeCd(EPWFReferenceDataConstants.SERVICE_TYPE_CD.Capture.name());
		// The service status is Capture_Error whatever the ERR code is.
		psmRec.setServiceStatusCd(EPWFReferenceDataConstants.SERVICE_STATUS_CD.Capture_Error.name());
		
		AuditingFields auditFields = new AuditingFields();
		psmRec.setAuditFields(auditFields);

		paySvcMsgList.add(psmRec);

		// Any failure, including the DAO lookup, is rethrown as EPWFDAOException, which
		// processIBMErrorInfo catches per element and reports by email.
		try {
			paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			paymentStatusCd=EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Error.name() ;
			paymentDao.createPaymentServiceMessagesForPayment(paymentId, paySvcMsgList);
			// Updates only the payment's status and last-updated-by through the DAO, without
			// loading or merging the entity as the TRX path does.
			paymentDao.updatePaymentStatus(paymentId,paymentStatusCd, auditFields.getLastUpdatedBy());
		} catch (Exception e) {
			throw new EPWFDAOException(e.getMessage());
		}
		logger.info("(-) createPmtSvcMsgAndUpdatePmtForError");
		return paymentStatusCd;
	}
	
	/**
	 * processBatch calls this right after moving the batch's payments to Settlement_Completed,
	 * with the Scheduled, Payment and XCASH codes, so it launches PaymentProcessingSubProcess for
	 * the payments of that batch which match all of these.
	 */
	public void launchTreatementSubProcessAsync(Long batchTransId, String pmtStatus, String pmtSchdCd, String transTypCd, String destApplicationCd) {

		try {
			paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			// The query filters on status, batch id, schedule, transaction type and destination
			// application together.
			List<Payment> pmtRecords =paymentDao.getPmtDetlsByPmtStatusScheduleAndBatchTransId(pmtStatus, batchTransId,
					pmtSchdCd,transTypCd,destApplicationCd );
			
			ServiceLocator locator = ServiceLocator.getInstance();
			ProcessManager procMgr = (ProcessManager) locator.getEJB("com.minozo.mdw.services.process.ProcessManager");
			
			String procName = "PaymentProcessingSubProcess";
			// The process id is looked up once and reused for every launch in the loop.
			Long processId = procMgr.findProcessId(procName, 0);
			
			for (Payment pmtRec: pmtRecords) {
				// The payment id is passed both as a string and as a Long, along with this class's
				// simple name.
				procMgr.launchProcess(processId, String.valueOf(pmtRec.getPaymentId()), IBMBatchCaptureResponseProcessor.class.getSimpleName(), pmtRec.getPaymentId(), null, null, null);
				
				logger.info("PaymentProcessingSubProcess was  Launched Successfully for Payment :" + pmtRec.getPaymentId() );
			}		
		
		}catch(Exception e) {
			// A failure in the lookup, the query or any launch ends the loop, so later payments
			// get no subprocess; it is reported by email only.
			AlarmLogger.sendEmail(batchTransId.toString(),EPWFProcessDef.BatchProcesses.IBMBatchCaptureResponseProc.toString(),"Exception occured while retriving payment records for Batch" +batchTransId
					,"UNABLE TO LAUNCH TREATEMENT SUB PROCESS") ;
		}
	}
}
