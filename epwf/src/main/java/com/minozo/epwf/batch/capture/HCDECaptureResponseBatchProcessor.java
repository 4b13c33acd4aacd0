/*
 * Polls the HCDE vendor for the results of capture-request batches in Sent status and records the
 * results. For each batch, processBatch asks HCDE for the batch status. A batch still Created or
 * Started is left for a later run. For a Completed batch it writes the raw response to a file,
 * marks the batch Inprogress, and hands each transaction to processHCDETransactionInfo. That
 * method looks up the staging record and calls createPmtSvcMsgAndUpdatePmt, which saves a service
 * message and sets the payment's status. Payments then move from Capture_Completed to
 * Settlement_Completed and the batch becomes Processed.
 */
package com.minozo.epwf.batch.capture;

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
import com.minozo.epwf.wrappers.hcde.HCDEWebservicesBATWrapper;
import com.minozo.hcde.xmlSchema.TRXDocument;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlException;

public class HCDECaptureResponseBatchProcessor extends CaptureResponseProcesserBase {
	private static Log logger = LogFactory.getLog(HCDECaptureResponseBatchProcessor.class);
	/**
	 * Shared between processBatch and processHCDETransactionInfo; both methods overwrite it with a
	 * fresh lookup, so it carries no state between runs.
	 */
	private StageCaptureDetailDao stageCaptureDetailDao = null;
	/**
	 * Assigned only inside createPmtSvcMsgAndUpdatePmt, just before it is used there.
	 */
	private PaymentDao paymentDao = null;


	/**
	 * RCD value compared case-insensitively in createPmtSvcMsgAndUpdatePmt; it maps to
	 * Capture_Error and the error text comes from the first ELT entry.
	 */
	public static final String HCDE_AUTHORIZATION_DECLINED = "F";
	/**
	 * RCD value compared case-insensitively; it is the only code that gives Capture_Completed.
	 */
	public static final String HCDE_SERVICE_SUCCEEDED = "S";


	@Override
	public void processBatch(Map<EPWFBatchConstants.CAPTURE_BATCH_RESPONSE_KEYS, String> arguments) {
		logger.info(EPWFBatchLogFormatter.formatStartMethod("processBatch(JobExecutionContext context)"));
		try {


			// Looked up before any batch is touched; a lookup failure lands in the
			// ServiceLocatorException catch at the bottom and raises alarm 9000.
			stageCaptureDetailDao = (StageCaptureDetailDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.StageCaptureDetailDao");


			// local vars
			String response = null;
			// Fixed once per run and used as the reception time for any batch whose response has
			// no end time.
			Timestamp runTime = new Timestamp(new Date().getTime());
			Timestamp recpTime = runTime;
			Long seqNbr = 0L;
			HCDEWebservicesBATWrapper respWrapper = null;
			List<String> batchStatuses = new ArrayList<String>();
			// First status list, used only for the gate check on Inprogress CaptureRequest batches
			// for HCDE.
			batchStatuses.add( EPWFReferenceDataConstants.BATCH_STATUS_CD.Inprogress.name() );



			// check previous batches
			boolean isPreviousBatchValid = super.isPreviousBatchesValidated(batchStatuses,
					EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP.CaptureRequest.toString(),
					EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.HCDE.name() );
			// When the base class reports those batches as not valid, nothing is processed.
			// Returning here also skips the end-of-method log line.
			if(!isPreviousBatchValid){
				return;
			}


			// retrieve Batch Transaction record with status of "sent"
			batchStatuses = new ArrayList<String>();
			// A new list replaces the earlier one, so the query below matches only Sent batches.
			batchStatuses.add( EPWFReferenceDataConstants.BATCH_STATUS_CD.Sent.name() );
			List<BatchTransaction> batchTransactionList = super.getBatchTransactionsList( EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP.CaptureRequest.toString(), batchStatuses,
					EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.HCDE.name() );
			// A null or empty list goes to the else branch and only logs.
			if(batchTransactionList!=null && batchTransactionList.size() >0){
				logger.info("Number of Batches in 'Sent' status :"+batchTransactionList.size());
				for(BatchTransaction batchTrxRec : batchTransactionList) {


					// Retrieve Sequence Number of the batch record
					seqNbr = (batchTrxRec.getBatchTransactionSeqNo());
					logger.info("Retrieving status for batch with Seq num : " + seqNbr
							+ " And Batch Transaction ID :" +batchTrxRec.getBatchTransactionId());
					// a failed query must not reuse the previous batch's response
					respWrapper = null;
					// Resets the stamp so a batch whose response has no end time gets this run's
					// time, not the previous batch's end time.
					recpTime = runTime;
					// query HCDE for status
					try {

						// A null or non-positive sequence number skips the batch without a status
						// change, so it comes back in the next run's Sent query.
						if(seqNbr !=null && seqNbr >0) {
							// The environment code sent with the query is read from the
							// EPWF.HCDService application property ENVCD.
							response = super.pingTheVendor( EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.HCDE.name(), seqNbr, MiscUtils.getApplicationProperty("EPWF.HCDService", "ENVCD") );
							logger.info("Response From HCDE ::" + response);

							// Parse response
							respWrapper = new HCDEWebservicesBATWrapper(response);


						}
						else{
							//log the record and skip
							logger.info("Sequence Number: " + seqNbr+" is invalid for batch transaction :"+batchTrxRec.getBatchTransactionId());

							continue;
						}

					}
					catch (XmlException e) {
						// Either catch leaves respWrapper null, so every status branch below is
						// skipped and the batch stays Sent to be retried. Both failures share
						// alarm 6051; only the message text tells them apart.
						AlarmLogger.sendEmailandLogAlarm(batchTrxRec.getBatchTransactionId().
								toString(),
								EPWFProcessDef.BatchProcesses.HCDEBatchCaptureResponseProc.
								toString(),
								"Exception caught while trying to parse capture response from HCDE : \n" +
										e,
								"CAPTURE RESPONSE FAILURE: Could not parse capture response from HCDE",
								6051);
					}
					catch (Exception e) {

						logger.error("Exception caught while trying to establish connection with HCDE" , e);

						AlarmLogger.sendEmailandLogAlarm(batchTrxRec.getBatchTransactionId().
								toString(),
								EPWFProcessDef.BatchProcesses.HCDEBatchCaptureResponseProc.
								toString(),
								"Exception caught while trying to establish connection with HCDE : \n" +
										e,
								"CAPTURE RESPONSE FAILURE: Could not establish connection with HCDE",
								6051);
					}



					// Tells the catch below whether the batch already reached Processed, so a late
					// failure does not roll it back to Sent.
					boolean batchProcessed = false;
					try {

						// Pending at HCDE: no status or timestamp changes, and the loop moves to
						// the next batch, which leaves this one Sent for the next poll.
						if( respWrapper!=null && (EPWFVendorConstants.VENDOR_BATCH_STATUS.Created.name().equalsIgnoreCase(respWrapper.getBatchStatus()) ||
								EPWFVendorConstants.VENDOR_BATCH_STATUS.Started.name().equalsIgnoreCase(respWrapper.getBatchStatus())) ) {
							//batch processing is still pending at HCDE
							logger.info("Batch processing is still pending with HCDE with status : " + respWrapper.getBatchStatus());
							continue;

						}
						if (respWrapper !=null && EPWFVendorConstants.VENDOR_BATCH_STATUS.Completed.name().equalsIgnoreCase(respWrapper.getBatchStatus())) {
							// The pretty-printed response is written to a file named by sequence
							// number before any database change.
							logger.info("Batch Processing Completed at HCDE");
							// write the response to file

							super.writeCaptureResponseToFile(MiscUtils.formatXML(response),seqNbr,EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.HCDE.name());


							//update last response date and status
							if(respWrapper.getEndTime()!=null){
								// getEndTime gives a calendar; it is turned into a Date and then
								// into milliseconds for the Timestamp.
								recpTime = new Timestamp(respWrapper.getEndTime().getTime().getTime());
							}

							// Marks the batch Inprogress while payments are updated; if anything
							// below throws before Processed, the catch puts it back to Sent.
							batchTrxRec = super.setBatchTransactionStatus(batchTrxRec, EPWFReferenceDataConstants.BATCH_STATUS_CD.Inprogress.name(), recpTime);
							//process transaction info
							if( respWrapper.getTransactionInfo() !=null && respWrapper.getTransactionInfo().length > 0) {

								// Failures of single transactions are caught inside
								// processHCDETransactionInfo, so one bad transaction does not stop
								// the batch from being settled.
								this.processHCDETransactionInfo(respWrapper);
							}

							//move payments of the batch from Capture_Completed to Settlement_Completed


							super.updatePmtStatus(EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Completed.name(),
									EPWFReferenceDataConstants.PAYMENT_STATUS.Settlement_Completed.name(),
									batchTrxRec.getBatchTransactionId()) ;




							// From here on the batch counts as Processed, even if the check for
							// leftover staging records below fails.
							batchTrxRec = super.setBatchTransactionStatus(batchTrxRec, EPWFReferenceDataConstants.BATCH_STATUS_CD.Processed.name(), recpTime);
							batchProcessed = true;




							// check the StageCaptureDetail table for records that are left hanging
							//(i.e., did not receive a response back from service) and send a warning email
							List<StageCaptureDetail> pendingStageRecords = stageCaptureDetailDao.getStageCaptureDetailsByPaymentStatusandBatchTransactionId( EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Requested.toString(),
									                                                                                                				batchTrxRec.getBatchTransactionId());
							// Collects readable labels for the warning email only; nothing is
							// updated for these records.
							List<String> paymentIds = new ArrayList<String>();
							if(pendingStageRecords !=null && pendingStageRecords.size() >0){
								for(StageCaptureDetail stageRec : pendingStageRecords) {

									// Each entry pairs the staging id with the payment id, for
									// example StageID 5 and PaymentID 9 as "\n StageID :5PaymentID
									// :9".
									paymentIds.add("\n StageID :"+stageRec.getCaptureStagingId()+"PaymentID :"+stageRec.getPaymentId());
								}

								// Only a warning email goes out; the batch stays Processed and the
								// leftover Capture_Requested records are not changed.
								AlarmLogger.sendEmail(batchTrxRec.getBatchTransactionId().
										toString(),
										EPWFProcessDef.BatchProcesses.HCDEBatchCaptureResponseProc.
										toString(),
										"StageCaptureDetail records missed while processing : " + paymentIds,
										"CAPTURE RESPONSE WARNING: Missing capture response for Some Payments in Batch" +
										batchTrxRec.getBatchTransactionId());



							}


						}
						else if (respWrapper != null) {
							// Any status other than Created, Started or Completed raises alarm
							// 9006 with the raw XML and changes nothing, so the batch is queried
							// again next run.
							logger.error("Unknown Status From HCDE :" +respWrapper.getBatchStatus());
							AlarmLogger.sendEmailandLogAlarm(batchTrxRec.getBatchTransactionId().
									toString(),
									EPWFProcessDef.BatchProcesses.HCDEBatchCaptureResponseProc.
									toString(),
									"Unknown staus received on capture response from HCDE \n" +
											respWrapper.getXml(), "CAPTURE RESPONSE FAILURE: Unknown response from HCDE", 9006);
						}
					}catch (Exception e) {

						// Covers failures in file writing, status updates, transaction processing
						// or the leftover-record query for this batch only; the loop continues
						// with the next batch.
						e.printStackTrace();
						// The timestamp is null, and a batch not yet Processed returns to Sent so
						// that it is polled again. Payments already updated in this pass keep their new
						// status.
						if (!batchProcessed) {
							// The reception timestamp is passed as null when a batch is returned
							// to Sent.
							batchTrxRec = setBatchTransactionStatus(batchTrxRec,
									EPWFReferenceDataConstants.BATCH_STATUS_CD.Sent.name(), null);
						}

						logger.error("Exception caught in HCDEBatchCaptureResponseProcessor -", e);

					}



				}}
			else{
				logger.info("No Batch Transaction Records with status 'Sent'" );
			}
		}
		catch(EPWFDAOException e){
			// A DAO failure outside the per-batch handling ends the whole run with alarm 9001;
			// batches not yet reached wait for the next run.
			logger.error("Exception caught in HCDECaptureResponseBatchProcessor - in the DAO class ", e);
			AlarmLogger.sendEmailandLogAlarm(null, EPWFProcessDef.BatchProcesses.HCDEBatchCaptureResponseProc.toString(), "Caught EPWFDAOException: \n" + e.getMessage() , "CaptureResponseBatch FAILURE - EPWFDAOException", 9001);
		}
		catch(ServiceLocatorException e){
			// Raised by the StageCaptureDetailDao lookup at the start, before any batch is read.
			logger.error("Exception caught in HCDECaptureResponseBatchProcessor - while getting instance of Service Locator " , e);
			AlarmLogger.sendEmailandLogAlarm(null, EPWFProcessDef.BatchProcesses.HCDEBatchCaptureResponseProc.toString(), "Caught ServiceLocatorException: \n" + e.getMessage() , "CaptureResponseBatch FAILURE - ServiceLocatorException", 9000);
		}
		catch (Exception e) {
			// Any other uncaught failure also ends the run, with alarm 9007.
			logger.error("Exception caught in HCDECaptureResponseBatchProcessor - ", e);
			AlarmLogger.sendEmailandLogAlarm(null, EPWFProcessDef.BatchProcesses.HCDEBatchCaptureResponseProc.toString(), "Caught ServiceLocatorException: \n" + e.getMessage() , "CaptureResponseBatch FAILURE - Exception", 9007);

		}
		logger.info(EPWFBatchLogFormatter.formatEndMethod("processBatch(JobExecutionContext context)"));

	}

	/**
	 * It reads responses from HCDE for each payment and updates the payment record and related
	 * payment service message records
	 * @param respWrapper
	 *
	 */


	public void processHCDETransactionInfo(HCDEWebservicesBATWrapper respWrapper) {
		logger.info("(+) processHCDETransactionInfo");

		// Declared outside the loop but reset for each transaction, so a failed update cannot
		// reuse the previous transaction's status.
		String paymentStatus = null;
		StageCaptureDetail stageCaptureDetail = null;
		// for each transaction info fetch the payment id
		for (int i = 0; i < respWrapper.getTransactionInfo().length; i++) {
			// Each transaction has its own try, so a failure ends only that transaction and the
			// loop goes on to the next one.
			try {
				paymentStatus = null;
				TRXDocument.TRX transaction = respWrapper.getTransactionInfo()[i];
				// SPI carries the payment id. Without it nothing can be matched, so only a warning
				// email is sent.
				if (transaction.getPMT().getSPI() != null) {
					// A non-numeric SPI throws NumberFormatException here and ends in the catch at
					// the bottom of the loop, raising alarm 9001.
					Long paymentId = Long.parseLong(transaction.getPMT().getSPI());

					//Get correspond stage capture record from StageCaptureDetail
					stageCaptureDetailDao = (StageCaptureDetailDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.StageCaptureDetailDao");
					// A missing staging record for the payment only triggers a warning email with
					// an empty id; the payment is not touched.
					stageCaptureDetail = stageCaptureDetailDao.getStageCaptureDetailsByPaymentId(paymentId);
					if (stageCaptureDetail != null) {

						// The base class compares the staging record with the response code.
						// CONTINUE updates the payment, SKIP does nothing, and ERROR sends a
						// warning. A transaction with no RES element throws here and ends in the
						// loop's catch.
						CAPTURE_STAGING_STATUS captureStagingStatus =
							this.validateStagingStatus(stageCaptureDetail,
									transaction.getRES().getRCD());
						if (CAPTURE_STAGING_STATUS.CONTINUE.equals(captureStagingStatus)) {
							//Create the PaymentServiceMessage and update the payment record
							try {
								// If this throws, paymentStatus stays null. The staging record is
								// then left unprocessed and no notification is launched for the
								// payment.
								paymentStatus = this.createPmtSvcMsgAndUpdatePmt(transaction,stageCaptureDetail);
							} catch (Exception e) {
								//Log exception and send email
								AlarmLogger.sendEmail(paymentId.
										toString(),
										EPWFProcessDef.BatchProcesses.HCDEBatchCaptureResponseProc.
										toString(),
										"Caught exception while creating the PSM and updating Payment record: \n" +
										e,
										"CAPTURE RESPONSE WARNING: Cannot createPSM/update Payment record");
							}

							/*
							 *  Mark the stage capture record as processed once the payment
							 *  reached Capture_Completed or Capture_Error
							 */
							if (EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Completed.
									toString().equalsIgnoreCase(paymentStatus) ||
									EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Error.
									toString().equalsIgnoreCase(paymentStatus)) {


								//Update Stage Capture Detail Record to 'Processed' & the status of payment
								stageCaptureDetail.setRecordStatusCd(EPWFReferenceDataConstants.RECORD_STATUS_CD.
										Processed.name());
								// The service transaction id on the staging record is the SPI
								// value, which is the payment id, and not the PID stored on the
								// service message.
								stageCaptureDetail.setServiceTransactionId(transaction.getPMT().
										getSPI());
								stageCaptureDetail.setPaymentStatusCd(paymentStatus);
								try {
									// A failed merge raises alarm 9001 and is logged. The
									// notification below is still launched, so the payment can be
									// notified while its staging record stays unprocessed.
									this.mergeStageCaptureDetail(stageCaptureDetail);
								} catch (Exception e) {
									AlarmLogger.sendMessage("9001");
									logger.error("Exception occured while merging the StageCaptureDetails Record", e);
								}

								//launch notes and notification sub-process
								try{
									// A failure here is logged at info level only and does not
									// affect the staging record or later transactions.
									NotificationProcessHelper.launchNotesAndNotificationsSubProcess(paymentId.toString(),
											paymentStatus);
								}
								catch(Exception e){
									//log the exception and continue
									logger.info("Exception Occured while Launching Notes And Notification Process for Payment Id ="+paymentId);
								}
							}
						} else {
							// SKIP leaves the payment and the staging record unchanged.
							if (CAPTURE_STAGING_STATUS.SKIP.
									equals(captureStagingStatus)) {
								// skipped records need no action

							} else if (CAPTURE_STAGING_STATUS.ERROR.
									equals(captureStagingStatus)) {
								//send error email for any non matching status
								AlarmLogger.sendEmail(paymentId.toString(),
										EPWFProcessDef.BatchProcesses.HCDEBatchCaptureResponseProc.toString(), "Error occured while processing payment with StageCaptureId" + paymentId,
										"CAPTURE RESPONSE WARNING: Capture Status not matching for record {" +
										stageCaptureDetail.getCaptureStagingId() + "}");
							}
						}
					} else {
						//send email
						AlarmLogger.sendEmail("", EPWFProcessDef.BatchProcesses.HCDEBatchCaptureResponseProc.
								toString(), "StageCaptureDetail record not present",
								"CAPTURE RESPONSE WARNING: StageCaptureDetail record not present for paymentId" +
								paymentId);
					}
				} else {
					//send email.
					AlarmLogger.sendEmail("",
							EPWFProcessDef.BatchProcesses.HCDEBatchCaptureResponseProc.
							toString(), "SPI element not present on the resposne",
							"CAPTURE RESPONSE WARNING: SPI element missing");
				}
			} catch (Exception e) {
				// Catches failures not handled by an inner try for this one transaction; the loop
				// continues.
				AlarmLogger.sendMessage("9001");
				logger.error("Exception caught while iterating through transaction info from HCDE", e);
			}
		}

		logger.info("(-) processHCDETransactionInfo");
	}

	/**
	 * Builds one Capture service message from the transaction, chooses the outcome from RCD, saves
	 * the message, and gives the payment the same status. It returns that status so the caller can
	 * decide whether to close the staging record, and it returns null when RES is absent.
	 */
	public String createPmtSvcMsgAndUpdatePmt(TRXDocument.TRX transaction, StageCaptureDetail stageCaptureDetail) throws EPWFDAOException, ServiceLocatorException {
		logger.info("(+) createPmtSvcMsgAndUpdatePmt");
		// Parsed again from SPI; the caller already checked that SPI is present.
		Long paymentId = Long.parseLong(transaction.getPMT().getSPI());

		String paymentStatusCd = null;
		List<PaymentServiceMessage> paySvcMsgList  = new ArrayList<PaymentServiceMessage>();
		//Create PaymentServiceMessage
		PaymentServiceMessage psmRec = new PaymentServiceMessage();

		// The service message stores HCDE's PID as its transaction id, while the payment itself is
		// found through SPI.
		psmRec.setServiceTransactionId(transaction.getPMT().getPID());
		if(transaction.getRES()!=null){
			psmRec.setServiceResponseCd(transaction.getRES().getRCD());
		}
		if(transaction.getTST() !=null){
			// TST and TET are calendars; they become the request and response timestamps only when
			// present.
			psmRec.setServiceRequestDttm(new Timestamp(transaction.getTST().getTime().getTime()));
		}
		if(transaction.getTET()!=null){
			psmRec.setServiceResponseDttm(new Timestamp(transaction.getTET().getTime().getTime()));
		}
		if(transaction.getPRD()!=null){
			psmRec.setPaymentProcessorCd(transaction.getPRD().getPPR());
			psmRec.setPaymentProcessorResponseCd(transaction.getPRD().getPRC());
			psmRec.setPaymentProcessorReferenceNo(transaction.getPRD().getPCN());
			// PRM is the default description; for a declined result the first error entry replaces
			// it.
			psmRec.setServiceResponseDsc(transaction.getPRD().getPRM());
		}


		psmRec.setServiceTypeCd(EPWFReferenceDataConstants.SERVICE_TYPE_CD.Capture.name());


		// The action code is copied from the staging record, so the message records the action
		// that was originally requested.
		psmRec.setServiceActionCd(stageCaptureDetail.getServiceActionCd());
		// A fresh AuditingFields object; its lastUpdatedBy value is also copied onto the payment
		// below.
		AuditingFields auditFields = new AuditingFields();
		psmRec.setAuditFields(auditFields);
		paymentDao = (PaymentDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");


		//use rcd to determine outcome of payment
		if (transaction.getRES() != null) {
			// For example, an RCD of "s" or "S" gives Capture_Completed; "F" and any other code
			// give Capture_Error.
			if (HCDE_SERVICE_SUCCEEDED.equalsIgnoreCase(transaction.getRES().getRCD())) {
				//Set payment status and service status to Capture_Completed
				psmRec.setServiceStatusCd(EPWFReferenceDataConstants.SERVICE_STATUS_CD.Capture_Completed.name());
				paymentStatusCd = EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Completed.name();
			} else if(HCDE_AUTHORIZATION_DECLINED.equalsIgnoreCase(transaction.getRES().getRCD())) {
				// Capture- Erored
				psmRec.setServiceStatusCd(EPWFReferenceDataConstants.SERVICE_STATUS_CD.Capture_Error.name());
				if (transaction.getRES().getELTArray() != null && transaction.getRES().getELTArray().length > 0) {
					// Only the first ELT entry is used: ERC "X1" with ERM "Y" gives the
					// description "X1:Y".
					psmRec.setServiceResponseDsc(transaction.getRES().getELTArray(0).getERC()+":"+transaction.getRES().getELTArray(0).getERM());
				}
				paymentStatusCd = EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Error.name();
				// Alarm 6054 is raised for every Capture_Error outcome, whether declined or an
				// unknown code.
				AlarmLogger.sendMessage("6054");
			}
			else{
				//default to error since we dont know the status
				psmRec.setServiceStatusCd(EPWFReferenceDataConstants.SERVICE_STATUS_CD.Capture_Error.name());
				// An unrecognised RCD counts as an error.
				paymentStatusCd = EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Error.name();
				AlarmLogger.sendMessage("6054");

			}

		}

		// When RES is absent, no service status is set and paymentStatusCd stays null; that null
		// is written to the payment, and the caller leaves the staging record unprocessed.
		paySvcMsgList.add(psmRec);
		//save service message record
		paymentDao.createPaymentServiceMessagesForPayment(paymentId, paySvcMsgList);

		//update payment record status
		Payment pmt = paymentDao.findEntityById(paymentId);
		// The payment is reloaded after the message is saved, so its status matches the outcome
		// just recorded.
		pmt.setPaymentStatusCd(paymentStatusCd);
		pmt.getAuditFields().setLastUpdatedBy(auditFields.getLastUpdatedBy());
		// The update time is the current time, not the HCDE response time.
		pmt.getAuditFields().setLastUpdateDate(new Timestamp(new Date().getTime()));
		paymentDao.merge(pmt);

		logger.info("(-) createPmtSvcMsgAndUpdatePmt");
		// Only Capture_Completed or Capture_Error leads the caller to mark the staging record
		// Processed.
		return paymentStatusCd;
	}


}
