/*
 * Quartz job that settles one payment-and-refund settlement batch per run. execute looks up the
 * DAOs and stops with an alarm if a batch of this type is already Inprogress or none is Loaded.
 * Otherwise it marks the earliest Loaded batch Inprogress, and for each Pending stage vendor
 * record it updates the payment, inserts a service message, launches notifications and marks the
 * record Processed. A report file logs the run, and the batch becomes Processed only if its
 * Settlement_Completed payment count matches the staged record count. The helpers read DAOs and
 * the writer from fields that execute sets first.
 */
package com.minozo.epwf.timers.quartz;

import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFProcessDef.BatchProcesses;
import com.minozo.epwf.common.constants.EPWFVendorConstants.VENDOR_TRANSACTION_TYPE;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.BATCH_STATUS_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.CARD_TYPE_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.PAYMENT_METHOD_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.PAYMENT_STATUS;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.RECORD_STATUS_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.SERVICE_STATUS_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.SERVICE_TYPE_CD;
import com.minozo.epwf.common.utils.DateUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.utils.NotificationProcessHelper;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.BatchTransaction;
import com.minozo.epwf.model.CardTypeDef;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.PaymentServiceMessageTable;
import com.minozo.epwf.model.StageVendorTransaction;
import com.minozo.epwf.services.cache.CardTypeDefCache;
import com.minozo.epwf.services.dao.BatchTransactionDao;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.services.dao.PaymentServiceMessageTableDao;
import com.minozo.epwf.services.dao.StageActivityDao;
import com.minozo.epwf.services.dao.StageVendorTransactionDAO;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

@Deprecated
public class SPPayAndRefundRecordsQuartzJob implements Job {

	private static Log log = LogFactory.getLog(SPPayAndRefundRecordsQuartzJob.class);
	
	/**
	 * Instance state shared by execute and the private helpers; updatePaymentRec and
	 * createPSMRecord use paymentDao, paymentServiceMessageTableDao and wrtr, so they only work
	 * after execute has assigned them.
	 */
	BatchTransactionDao batchTransactionDao = null;
	
	BatchTransaction batchTransaction = null;
	
	PaymentServiceMessageTableDao paymentServiceMessageTableDao = null;
	
	PaymentDao paymentDao = null;

	StageActivityDao stageActivityDao = null;

	BufferedWriter wrtr = null;

	public void execute(JobExecutionContext arg0) throws JobExecutionException {
		log.info("(+)SPPayAndRefundRecordsQuartzJob.execute()");
		try {

			batchTransactionDao = (BatchTransactionDao) ServiceLocator.getInstance().getEJB(
					"com.minozo.epwf.services.dao.BatchTransactionDao");
			paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			paymentServiceMessageTableDao = (PaymentServiceMessageTableDao) ServiceLocator.getInstance().getEJB(
					"com.minozo.epwf.services.dao.PaymentServiceMessageTableDao");
			StageVendorTransactionDAO stageVendorTransactionDao = 
				(StageVendorTransactionDAO)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.StageVendorTransactionDAO");
			// The list starts with only Inprogress for the guard below, and Loaded is added to it
			// after a successful batch to re-check for further work.
			List<String> batchStatuses = new ArrayList<String>();
			batchStatuses.add(BATCH_STATUS_CD.Inprogress.name());
			List<BatchTransaction> batchTransactionList = batchTransactionDao.getBatchTransactionbyTrxStatusandType(batchStatuses, BATCH_TRANSACTION_TYP.SPPayAndRefSettFile.toString());
			// An Inprogress batch means another run is still busy or an earlier run left one
			// unfinished, so this run only raises alarm 6023 and does nothing else.
			if(batchTransactionList.size() > 0) {
				log.info("A SP Payment & Refund Settlement batch is in InProgress status. Suspending the current run of SPPayAndRefundRecordsQuartzJob.");
				AlarmLogger.sendEmailandLogAlarm("",
						BatchProcesses.SPPayAndRefundSettlementRecordsProcessing.toString(),
						"A SP Payment & Refund Settlement batch is in InProgress Status.",
						"A SP Payment & Refund Settlement batch is in InProgress status. Suspending the current run of SPPayAndRefundRecordsQuartzJob.", 6023);
			} else {
				// Only the earliest Loaded batch is taken, so one run settles at most one batch
				// and any others wait for later runs.
				batchTransaction = batchTransactionDao.getEarliestPendingBatchRecordByTxnTypeStatus(
						BATCH_TRANSACTION_TYP.SPPayAndRefSettFile.toString(), BATCH_STATUS_CD.Loaded.toString());
				if(batchTransaction == null) {
					log.info("No SP Payment & Refund Settlement batches are in Loaded status. Suspending the current run of SPPayAndRefundRecordsQuartzJob.");
					AlarmLogger.sendEmailandLogAlarm("",
							BatchProcesses.SPPayAndRefundSettlementRecordsProcessing.toString(),
							"No SP Payment & Refund Settlement batches are in Loaded status.",
							"No SP Payment & Refund Settlement batches are in Loaded status. Suspending the current run of SPPayAndRefundRecordsQuartzJob.", 6024);
				} else {
					try {
						log.info(new StringBuilder("Processing the Batch :").append(batchTransaction.getBatchTransactionId()).toString());
						

						String spPayAndRefundSettRecProcReportLoc = 
							MiscUtils.getApplicationProperty("SPPayAndRefundSettlementFileDetails",
									"ReportFileLocation");
						// Two formats: the compact 14-digit stamp goes into the report file name,
						// while the bracketed form with time zone goes into the report text.
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
						SimpleDateFormat fmt = new SimpleDateFormat("[yyyy/MM/dd HH:mm:ss z]");
						// Get the timestamp string
						Calendar cal = Calendar.getInstance();
						String currTime = dateFormat.format(cal.getTime());
						
						// The name is the configured location, the batch file name, "_", the stamp
						// and ".REPORT", joined without a separator, so the location value must
						// end with its own path separator.
						String reportFileName = new StringBuilder(String.valueOf(spPayAndRefundSettRecProcReportLoc)).append(
								batchTransaction.getBatchFileNm()).append("_").append(currTime).append(".REPORT").toString();
						wrtr = new BufferedWriter(new FileWriter(new File(reportFileName)));
						wrtr.newLine();
						wrtr.write("===================================================================");
						wrtr.newLine();
						wrtr.write(new StringBuilder("Report for the process ").append("SPPayAndRefundRecordsQuartzJob started at ").append(fmt.format(Calendar.getInstance().getTime())).toString());
						wrtr.newLine();
						wrtr.write(new StringBuilder("FileName: ").append(batchTransaction.getBatchFileNm()).toString());
						wrtr.newLine();
						wrtr.write(new StringBuilder("BatchTransactionId=").append(batchTransaction.getBatchTransactionId()).toString());
						wrtr.newLine();
						wrtr.write("=========================================================================");
						wrtr.newLine();
						// The batch is marked Inprogress and saved before any record is touched;
						// this is the status the guard above checks, so overlapping runs skip it.
						batchTransaction.setBatchStatusCd(BATCH_STATUS_CD.Inprogress.toString());
						batchTransactionDao.merge(batchTransaction);
						List<StageVendorTransaction> stageVendorTransRecsList =
							stageVendorTransactionDao.getStageVendorTransRecsByBatchIdAndRecStatus(batchTransaction.getBatchTransactionId(),
									RECORD_STATUS_CD.Pending.name());
						// Each record is handled in its own try, so one failing record is reported
						// and the loop moves on to the rest.
						Iterator<StageVendorTransaction> stageVendorTranRecIterator = stageVendorTransRecsList.iterator();
						while(stageVendorTranRecIterator.hasNext()) {
							StageVendorTransaction stageVendorTransactionRec = stageVendorTranRecIterator.next();
							try {
								updatePaymentRec(stageVendorTransactionRec);
								createPSMRecord(stageVendorTransactionRec);
								//Launching Notifications & Notes
								if(VENDOR_TRANSACTION_TYPE.C.name().equals(stageVendorTransactionRec.getTransactionTypCd())) {
									NotificationProcessHelper.launchNotesAndNotificationsSubProcess(stageVendorTransactionRec.getPaymentId().toString(),
											PAYMENT_STATUS.Settlement_Completed.name());
								} else if(VENDOR_TRANSACTION_TYPE.D.name().equals(stageVendorTransactionRec.getTransactionTypCd())) {
									NotificationProcessHelper.launchNotesAndNotificationsSubProcess(stageVendorTransactionRec.getPaymentId().toString(),
											PAYMENT_STATUS.Capture_Completed.name());
								}
								// Reached only if the payment update, message insert and
								// notification launch all succeeded; a failure on any of them
								// jumps to the catch and leaves the stage record's status
								// unchanged.
								stageVendorTransactionDao.updateStageVendorRecordStatus(stageVendorTransactionRec.getStageVendorTranId(),
										RECORD_STATUS_CD.Processed.name(), "EPWF_APP", 0L);
							} catch(Exception e) {
								log.error(new StringBuilder("Exception Occured while Updating/Creating DB Records for the paymentID :").
										append(stageVendorTransactionRec.getPaymentId()).toString());
								MiscUtils.printStackTraceToString(e);
								// Writing here can itself throw IOException, which escapes the
								// loop and ends batch processing through the IOException catch
								// below.
								wrtr.write(new StringBuilder("Exception Occured while Updating/Creating DB Records for the paymentID :").
										append(stageVendorTransactionRec.getPaymentId()).toString());
								wrtr.newLine();
								wrtr.newLine();
							}
					    }
						// Runs once for the whole batch after the loop, with Settlement_Completed,
						// the batch id, Capture_Completed and Processed as arguments;
						// updatePaymentRec set each handled payment to Capture_Completed.
						paymentDao.updatePaymentsForBatchIdByPaymentAndRecordStatus(PAYMENT_STATUS.Settlement_Completed.name(),
								batchTransaction.getBatchTransactionId(), PAYMENT_STATUS.Capture_Completed.name(), RECORD_STATUS_CD.Processed.name());
						//Checking if all the recs are updated to Processed for the given Batch Id.
						Long numOfSettlementRecsInBatch = paymentDao.getPaymentCountForBatchIDByPaymentStatus(
								batchTransaction.getBatchTransactionId(), PAYMENT_STATUS.Settlement_Completed.name());
						// Example: 10 Pending stage records with all 10 payments now
						// Settlement_Completed gives Processed; if one record failed, 9 differs
						// from 10, alarm 6025 is raised, and the batch stays Inprogress, which
						// makes later runs stop at the guard.
						if(numOfSettlementRecsInBatch.longValue() == stageVendorTransRecsList.size()) {
							//Update the Batch Transaction Record to Processed if all records are successful.
							batchTransaction.setBatchStatusCd(BATCH_STATUS_CD.Processed.toString());
							batchTransactionDao.merge(batchTransaction);
							wrtr.write(new StringBuilder("Report for the process ").append("SPPayAndRefundRecordsQuartzJob ended at ")
									.append(fmt.format(Calendar.getInstance().getTime())).toString());
							wrtr.newLine();
							wrtr.flush();
							// The list now holds Inprogress and Loaded; the just-finished batch is
							// Processed, so any match means further batches are still waiting, and
							// alarm 6023 reports them.
							batchStatuses.add(EPWFReferenceDataConstants.BATCH_STATUS_CD.Loaded.name());
							batchTransactionList = batchTransactionDao.getBatchTransactionbyTrxStatusandType(batchStatuses, BATCH_TRANSACTION_TYP.SPPayAndRefSettFile.toString());
							if(batchTransactionList != null && batchTransactionList.size() > 0) {
								log.info("A SP Payment & Refund Settlement batch is in InProgress/Loaded status. ");
								AlarmLogger.sendEmailandLogAlarm("",
										BatchProcesses.SPPayAndRefundSettlementRecordsProcessing.toString(),
										"A SP Payment & Refund Settlement batch is in InProgress/Loaded Status.",
										"A SP Payment & Refund Settlement batch is in InProgress status. ", 6023);
							}
						} else {
							AlarmLogger.sendEmailandLogAlarm("",
									BatchProcesses.SPPayAndRefundSettlementRecordsProcessing.toString(),
									"SPPayAndRefundRecordsQuartzJob completed. But few records are not in Processed Status",
									"SPPayAndRefundRecordsQuartzJob completed. But few records are not in Processed Status", 6025);
							wrtr.write("SPPayAndRefundRecordsQuartzJob completed. But few records are not in Processed Status");
							wrtr.newLine();
							wrtr.flush();
							wrtr.write(new StringBuilder("Report for the process ").append("SPPayAndRefundRecordsQuartzJob ended at ")
									.append(fmt.format(Calendar.getInstance().getTime())).toString());
							wrtr.newLine();
							wrtr.flush();
						}

					} catch (IOException e) {
						log.error("Error occured while writing the SP Payment & Refund Settlement report file", e);
						AlarmLogger.sendEmailandLogAlarm(
								batchTransaction.getBatchTransactionId().toString(),
								BatchProcesses.SPPayAndRefundSettlementRecordsProcessing.toString(),
								new StringBuilder("Caught IOException: \n").append(e).toString(),
								"SP PAYMENT AND REFUND SETTLEMENT PROC FAILURE - IOException", 9001);
					} finally {
						// Closes the report writer whether the batch ended normally, with an
						// IOException, or with a DAO exception passing through.
						try {
							wrtr.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
			}
		} catch (ServiceLocatorException serviceLocatorException) {
			log.error("Service Locator Exception", serviceLocatorException);

			AlarmLogger.sendEmailandLogAlarm(
					batchTransaction != null ? batchTransaction.getBatchTransactionId().toString() : "",
					BatchProcesses.SPPayAndRefundSettlementRecordsProcessing.toString(),
					new StringBuilder("Caught ServiceLocatorException: \n").append(
							serviceLocatorException).toString(),
					"SP Payment And Refund SETTLEMENT PROC FAILURE - ServiceLocatorException", 9000);
		} catch (EPWFDAOException epwfDAOException) {
			log.error("Error occured while persisting/Updating/Retrieving records to/from database",
					epwfDAOException);
			AlarmLogger.sendEmailandLogAlarm(
					batchTransaction != null ? batchTransaction.getBatchTransactionId().toString() : "",
					BatchProcesses.SPPayAndRefundSettlementRecordsProcessing.toString(),
					new StringBuilder("Caught EPWFDAOException: \n").append(
							epwfDAOException).toString(),
					"SP PAYMENT AND REFUND SETTLEMENT PROC FAILURE - EPWFDAOException", 9001);
		}

		log.info("(-)SPPayAndRefundRecordsQuartzJob.execute()");
	}
	
	/**
	 * Loads the payment for the stage record, sets it to Capture_Completed, and fills the masked
	 * account number, payment method and card type before merging it back.
	 */
	private void updatePaymentRec(StageVendorTransaction stageTransRec) throws EPWFDAOException, IOException {
		log.info(new StringBuilder("(+) updatePaymentRec() Payment ID :").append(stageTransRec.getPaymentId()).toString());
		Payment paymentRec = paymentDao.findEntityById(stageTransRec.getPaymentId());
		paymentRec.setPaymentStatusCd(PAYMENT_STATUS.Capture_Completed.name());
		String MPA = stageTransRec.getMaskedPmtAccntNumbr();
		// Keeps the last four characters, so a masked number ending in 1234 becomes "****1234";
		// the stage value needs at least four characters.
		String maskedPayAcctNo = MPA.substring(MPA.length()-4);
		paymentRec.setMaskedPaymentAcctNo(new StringBuilder("****").append(maskedPayAcctNo).toString());
		HashMap<String,CardTypeDef> cardTypeDefMap = CardTypeDefCache.getInstance().getCardTypeCache();
		// A processor code that is not in the card type cache is treated as ACH; a code found in
		// the cache, or a null code, gives CARD.
		if(cardTypeDefMap.get(stageTransRec.getPaymentProcessorCd()) == null && stageTransRec.getPaymentProcessorCd() != null) {
			paymentRec.setPaymentMethodCd(PAYMENT_METHOD_CD.ACH.name());
		} else {
			paymentRec.setPaymentMethodCd(PAYMENT_METHOD_CD.CARD.name());
		}
        // "MASTER" in any letter case becomes MASTERCARD; any other code, including null, is
        // copied to the card type as it is.
        if("MASTER".equalsIgnoreCase(stageTransRec.getPaymentProcessorCd())) {
        	paymentRec.setCardTypeCd(CARD_TYPE_CD.MASTERCARD.name());
        } else {
        	paymentRec.setCardTypeCd(stageTransRec.getPaymentProcessorCd());
        }
		paymentDao.merge(paymentRec);
		log.info("(-) updatePaymentRec()");
	}
	
	/**
	 * Builds a Capture service message with status Capture_Completed, current request and response
	 * timestamps, and empty auditing fields, using the stage record's ids and processor values.
	 */
	private void createPSMRecord(StageVendorTransaction stageTransRec) throws EPWFDAOException, ServiceLocatorException, IOException {
		log.info("(+) createPSMRecord()");
		PaymentServiceMessageTable psmRec = new PaymentServiceMessageTable();
		psmRec.setServiceTransactionId(stageTransRec.getVendorTranId().toString());
		psmRec.setServiceRequestDttm(DateUtil.getCurrentTimeStamp());
		psmRec.setServiceStatusCd(SERVICE_STATUS_CD.Capture_Completed.name());
		psmRec.setServiceResponseDttm(DateUtil.getCurrentTimeStamp());
		psmRec.setPaymentId(stageTransRec.getPaymentId());
		psmRec.setPaymentProcessorReferenceNo(stageTransRec.getPaymentProcessorReferenceNo());
		psmRec.setServiceTypeCd(SERVICE_TYPE_CD.Capture.name());
		psmRec.setPaymentProcessorCd(stageTransRec.getPaymentProcessorCd());
		AuditingFields auditFields = new AuditingFields();
		psmRec.setAuditFields(auditFields);
	    // An insert failure is written to the report and rethrown, so execute's per-record catch
	    // skips the notifications and the Processed status for that record.
	    try {
			paymentServiceMessageTableDao.createEntity(psmRec);
		} catch (EPWFDAOException e) {
			 log.error(new StringBuilder("Exception Occured while inserting record into Payment Service Message Table : ").append(psmRec.toString()).toString());
			 wrtr.write(new StringBuilder("Exception Occured while inserting record into Payment Service Message Table : ").append(psmRec.toString()).toString());
			 wrtr.newLine();
			 wrtr.newLine();
			 throw e;
		}
	    log.info("(-) createPSMRecord()");
	}

}
