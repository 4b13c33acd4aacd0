/*
 * Runs as a scheduled Quartz job that takes the earliest Loaded settlement batch, processes its
 * pending settlement records, writes a timestamped text report of problems and sets the batch's
 * final status. execute guards against overlapping runs, marks the batch Inprogress, lets one DAO
 * call handle the records it marks valid, then walks the remaining Pending records by record type
 * and voucher type. Records that need vendor follow-up become StageVendorTransaction entries
 * gathered in an instance list. generateCBREFile writes that list as a fixed-width header, detail
 * and trailer file and moves it to a staging directory. The report writer, the error flag and the
 * list are instance fields shared by these methods during one execute call, so the helpers work
 * only after execute has opened the report and loaded the batch.
 */
package com.minozo.epwf.timers.quartz;

import com.minozo.epwf.batch.settlement.SettlementFileProcessing;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFProcessDef;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.FileProcessUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.utils.NotificationProcessHelper;
import com.minozo.epwf.model.BatchTransaction;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.PaymentServiceMessageTable;
import com.minozo.epwf.model.Settlement;
import com.minozo.epwf.model.StageVendorTransaction;
import com.minozo.epwf.services.dao.BatchTransactionDao;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.services.dao.PaymentServiceMessageTableDao;
import com.minozo.epwf.services.dao.SettlementDao;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * <p>
 * <strong>SettlementRecordsProcessingQuartzJob.java</strong>
 * </p>
 *
 * Quartz job that processes the earliest loaded settlement batch and writes a report for it.
 *
 */

public class SettlementRecordsProcessingQuartzJob implements Job {
	
	private static Log log = LogFactory.getLog(SettlementRecordsProcessingQuartzJob.class);

	/**
	 * The DAOs and the current batch are filled in by execute and read by every helper, so no
	 * helper may run before execute has looked them up.
	 */
	SettlementDao settlementDao = null;
	BatchTransactionDao batchTransactionDao = null;
	BatchTransaction batchTransaction = null;
	PaymentServiceMessageTableDao paymentServiceMessageTableDao = null;
	PaymentDao paymentDao = null;
	/**
	 * The report writer is opened in execute and written by the record handlers.
	 * hasSettlementError turns true on any reported problem and decides whether the report is
	 * emailed at the end of the run.
	 */
	BufferedWriter wrtr = null;
	boolean hasSettlementError = false;
	/**
	 * Holds the vendor records gathered across the whole batch by processOtherSettlementRecords
	 * and processPaymentAndRefundSettlementRec. generateCBREFile writes one detail line per entry
	 * and uses the list size as the trailer count. Nothing in the class clears it.
	 */
	List<StageVendorTransaction> stageVendorTransactionRecsList = new ArrayList<StageVendorTransaction>();

	
	/**
	 * This response code goes on every vendor record the job raises itself: unexpected voucher
	 * type, amount mismatch and transaction id mismatch. B and R records instead carry the reason
	 * code and text from the settlement file.
	 */
	private final String REASON_CD_SE = "SE99";
	/**
	 * The voucher code is appended to this text, so an A voucher yields "Received unexpected
	 * Voucher Type: A".
	 */
	private final String REASON_DESC_SE_PATTERN = "Received unexpected Voucher Type: ";
	private final String REASON_DESC_AMOUNT_MISMATCH = "Error due to amount mismatch";
	private final String REASON_DESC_TRANSACTION_ID_MISMATCH = "Error due to transaction id mismatch";
	
	/**
	 * Acts as an entry point to this class. This code should be called when this
	 * job is required to be executed
	 * 
	 * @param jobexecutioncontext
	 * @throws JobExecutionException 
	 */	
	public void execute(JobExecutionContext jobexecutioncontext) throws JobExecutionException {
		
		try {
			// Each DAO comes from the service locator. A failed lookup jumps to the
			// ServiceLocatorException handler before any batch is read, so batchTransaction is
			// still null there and the alarm carries an empty id.
			batchTransactionDao = (BatchTransactionDao) ServiceLocator.getInstance().getEJB(BatchTransactionDao.class.getName());
			paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB(PaymentDao.class.getName());
			settlementDao = (SettlementDao) ServiceLocator.getInstance().getEJB(SettlementDao.class.getName());
			paymentServiceMessageTableDao = (PaymentServiceMessageTableDao) ServiceLocator.getInstance().getEJB(PaymentServiceMessageTableDao.class.getName()); 
			
			boolean isfileGenerated = true;
			boolean isBatchSavedInprogress = false;
			List<String> batchStatuses = new ArrayList<String>();
			// Only one settlement batch may be Inprogress at a time, and any match stops this run
			// with alarm 5012. A batch left Inprogress by an earlier run, such as one with
			// unprocessed records below, blocks every later run until its status is changed
			// elsewhere.
			batchStatuses.add(EPWFReferenceDataConstants.BATCH_STATUS_CD.Inprogress.name());
            List<BatchTransaction> batchTransactionList = batchTransactionDao.getBatchTransactionbyTrxStatusandType(batchStatuses, EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP.Settlement.toString()); 			

            if (batchTransactionList.size() > 0) {
            	log.info("A Settlement batch is in InProgress status. Suspending the current run of SettlementRecordsProcessingQuartzJob.");
                 AlarmLogger.sendEmailandLogAlarm("",
                         EPWFProcessDef.BatchProcesses.SettlementRecordsProcessing.toString(),
                         "A Settlement batch is in InProgress Status.",
                         "A Settlement batch is in InProgress status. Suspending the current run of SettlementRecordsProcessingQuartzJob.", 5012);
            } else {            
            		
					// Takes the oldest Settlement batch in Loaded status. Each run handles one
					// batch, so later Loaded batches wait for following runs.
					batchTransaction = batchTransactionDao.getEarliestPendingBatchRecordByTxnTypeStatus(EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP.Settlement.toString(), 
							EPWFReferenceDataConstants.BATCH_STATUS_CD.Loaded.toString());
		
					if (batchTransaction == null) {
						log.info("No Settlement batches are in Loaded status. Suspending the current run of SettlementRecordsProcessingQuartzJob.");
						AlarmLogger.sendEmailandLogAlarm("",
								EPWFProcessDef.BatchProcesses.SettlementRecordsProcessing.toString(),
								"No Settlement batches are in Loaded status.",
								"No Settlement batches are in Loaded status. Suspending the current run of SettlementRecordsProcessingQuartzJob.", 5013);
					} else {	
						try {
						    // The location is concatenated directly with the batch file name, so
						    // the configured value needs its trailing path separator. For example,
						    // a location of /rpt/ and file name SETT01 give
						    // /rpt/SETT01_<yyyyMMddHHmmss>.REPORT.
						    String settRecProcReportLoc = MiscUtils.getApplicationProperty("SettlementRecordsProcessor", "ReportFileLocation");
						    
							SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
							SimpleDateFormat fmt = new SimpleDateFormat("[yyyy/MM/dd HH:mm:ss z]");
							Calendar cal = Calendar.getInstance();
					
							String currTime = dateFormat.format(cal.getTime());
							String reportFileName =settRecProcReportLoc+batchTransaction.getBatchFileNm()+"_"+currTime+".REPORT";
							// FileWriter creates or truncates the report. If the file cannot be
							// opened, the IOException handler runs while isBatchSavedInprogress is
							// still false, so the batch stays Loaded and the next run picks it up
							// again.
							wrtr = new BufferedWriter(new FileWriter(new File(reportFileName)));
							wrtr.newLine();
							wrtr.write("===================================================================");
							wrtr.newLine();
							wrtr.write("Report for the process SettlementRecordsProcessingQuartzJob started at " + fmt.format(Calendar.getInstance().getTime()));
							wrtr.newLine();
							wrtr.write("FileName:"+ batchTransaction.getBatchFileNm());
							wrtr.newLine();
							wrtr.write("BatchTransactionId="+ batchTransaction.getBatchTransactionId());
							wrtr.newLine();
							wrtr.write("=========================================================================");
							wrtr.newLine();
							
							//Updating Batch Status to Inprogress
							batchTransaction.setBatchStatusCd(EPWFReferenceDataConstants.BATCH_STATUS_CD.Inprogress.toString());
							// Saving Inprogress before any record work makes the batch visible to
							// the Inprogress check above, so a run that starts meanwhile suspends
							// instead of processing the same batch.
							batchTransactionDao.merge(batchTransaction);
							isBatchSavedInprogress = true;

							// The order matters here. The DAO call runs first, and
							// processOtherSettlementRecords then reads only the records still in
							// Pending status afterwards.
							processValidPaymentSettlements(batchTransaction.getBatchTransactionId());
							// Returns false only when a vendor file was needed and
							// generateCBREFile failed. An IOException from the report writer
							// inside these calls goes to the IOException handler instead. An
							// EPWFDAOException goes to the outer handler, which sends alarm 9001
							// without changing the batch status.
							isfileGenerated = processOtherSettlementRecords(batchTransaction.getBatchTransactionId());

							// If an error occurred, mark the batch as Failed.
							// If not all records are updated to 'Processed', do not mark the batch as processed. 
							if (isfileGenerated){
								// Counts the records of this batch not yet Processed.
								// processOtherSettlementRecords marks DET and TOT records
								// Processed, so a nonzero count comes from records neither step
								// touched, such as other record types. In that case alarm 5014 is
								// sent and the batch keeps its Inprogress status.
								int numOfUnProcessedRecords = settlementDao.getUnProcessedSettRecCountByBatchTranId(batchTransaction.getBatchTransactionId());
								if (numOfUnProcessedRecords > 0){
									log.info("SettlementRecordsProcessingQuartzJob completed. But few records are not in Processed Status. BatchTransactionId=" + batchTransaction.getBatchTransactionId());
									AlarmLogger.sendEmailandLogAlarm("",
											EPWFProcessDef.BatchProcesses.SettlementRecordsProcessing.toString(),
											"SettlementRecordsProcessingQuartzJob completed. But few records are not in Processed Status. BatchTransactionId=" + batchTransaction.getBatchTransactionId(), 
											"SettlementRecordsProcessingQuartzJob completed. But few records are not in Processed Status. BatchTransactionId=" + batchTransaction.getBatchTransactionId(),  
											5014);								
								}
								else batchTransactionDao.updateBatchTransactionStatus(batchTransaction.getBatchTransactionId(), EPWFReferenceDataConstants.BATCH_STATUS_CD.Processed.name(), "EPWF_APP", batchTransaction.getBatchDeliveryDttm(), batchTransaction.getReceiptDeliveryDttm());
							}
							else{
								// A failed vendor file marks the batch Failed even though its
								// settlement records were already set to Processed.
								batchTransactionDao.updateBatchTransactionStatus(batchTransaction.getBatchTransactionId(), EPWFReferenceDataConstants.BATCH_STATUS_CD.Failed.name(), "EPWF_APP", batchTransaction.getBatchDeliveryDttm(), batchTransaction.getReceiptDeliveryDttm());
							}							

							// The flag is cleared before the closing report lines. Without this,
							// an IOException while writing them would replace the Processed or
							// Failed status just saved with Failed.
							isBatchSavedInprogress = false;
							wrtr.write("Report for the process SettlementRecordsProcessingQuartzJob ended at " + fmt.format(Calendar.getInstance().getTime()));
							wrtr.newLine();
							wrtr.flush();

							// The report is emailed only when some record raised a problem. The
							// flush above puts its content on disk first, because the writer is
							// not closed until the finally block.
							if (hasSettlementError) {
								AlarmLogger.sendEmail(reportFileName, EPWFProcessDef.BatchProcesses.SettlementProc.toString(), "List of errored payments on the settlement file", "Errored Payments on Settlement file", reportFileName);
							}
			
						} catch (IOException e) {
							// If the merge above saved the batch as Inprogress and its final status
							// was not yet set, the batch is marked Failed and an alarm is sent.
							e.printStackTrace();
							log.error("Error while writing the settlement report file", e);
							if (isBatchSavedInprogress) {
								batchTransactionDao.updateBatchTransactionStatus(batchTransaction.getBatchTransactionId(), EPWFReferenceDataConstants.BATCH_STATUS_CD.Failed.name(), "EPWF_APP", batchTransaction.getBatchDeliveryDttm(), batchTransaction.getReceiptDeliveryDttm());
							}
							// batchTransaction is non-null here, because this block runs only
							// after the earliest Loaded batch was found.
							AlarmLogger.sendEmailandLogAlarm(batchTransaction.getBatchTransactionId().toString(), EPWFProcessDef.BatchProcesses.SettlementRecordsProcessing.toString(),
									"Caught IOException: \n" + e, "SETTLEMENT PROC FAILURE - IOException", 9001);
						} 
						finally {
							try {
							    // Closes the report in every case. If the FileWriter could not be
							    // created, wrtr is still null, and the catch below absorbs the
							    // resulting exception.
							    wrtr.close();
	                        } catch(Exception e) {
	                        	e.printStackTrace();
	                        }
						}
					}
		    } 
		} catch (ServiceLocatorException e) {
			log.error("Service Locator Exception", e);
			// Reached when a service lookup fails. The id is empty if no batch had been loaded
			// yet.
			AlarmLogger.sendEmailandLogAlarm(
					batchTransaction == null ? "" : batchTransaction.getBatchTransactionId().toString(),
					EPWFProcessDef.BatchProcesses.SettlementRecordsProcessing.toString(),
					"Caught ServiceLocatorException: \n" + e,
					"SETTLEMENT PROC FAILURE - ServiceLocatorException", 9000);

		} catch (EPWFDAOException e) {
			log.error("Error occured while persisting/Updating/Retrieving records to/from database", e);
			// DAO failures from any step land here, including failures after the batch was saved
			// as Inprogress. This handler only logs and sends an alarm, so such a batch stays
			// Inprogress and blocks later runs at the check in execute.
			AlarmLogger.sendEmailandLogAlarm(
					batchTransaction == null ? "" : batchTransaction.getBatchTransactionId().toString(),
					EPWFProcessDef.BatchProcesses.SettlementRecordsProcessing.toString(),
					"Caught EPWFDAOException: \n" + e,
					"SETTLEMENT PROC FAILURE - EPWFDAOException", 9001);
        }
	}
	
	/**
	 * Hands the whole batch to a single DAO call keyed by its id. The records it handles produce
	 * no report lines and no vendor records.
	 */
	private void processValidPaymentSettlements(Long batchTransactionId) throws EPWFDAOException, ServiceLocatorException, IOException {
		log.info("(+)processValidPaymentSettlements : " + batchTransactionId);
		settlementDao.markValidSettlementRecords(batchTransactionId);
		log.info("(-)processValidPaymentSettlements : " + batchTransactionId);
	}

	/**
	 * Returns true when there is nothing to send or the vendor file was written, and execute uses
	 * this value to choose between Processed and Failed. Each Pending record is routed by record
	 * type. DET records branch on voucher type, TOT records are only marked Processed, and any
	 * other type stays Pending.
	 */
	private boolean processOtherSettlementRecords(Long batchTransactionId) throws EPWFDAOException, ServiceLocatorException, IOException {
		log.info("(+)processOtherSettlementRecords : " + batchTransactionId);

		List<Settlement> settlementRecords = settlementDao.getSettlementRecordsbyTransactionIdAndStatus(batchTransactionId, EPWFReferenceDataConstants.RECORD_STATUS_CD.Pending.name());
		StageVendorTransaction stageVendorTrans = null;
		// A null or empty result counts as success, so a batch whose records were all handled by
		// the DAO step can still reach Processed.
		if (settlementRecords == null || settlementRecords.size() <= 0) {
			log.info("No Pending Records to Process");
			log.info("(-)processOtherSettlementRecords : " + batchTransactionId);
			return true;
		}
		else {
			String voucherTypCd = "";
			// voucherTypCd is reassigned for every DET record before use, so the B-to-R relabel
			// below never carries over to the next record.
			for (Settlement settlementRec : settlementRecords) {
				if (settlementRec.getRecordTyp().equalsIgnoreCase(EPWFReferenceDataConstants.SETTLEMNT_REC_TYPE.DET.name())) {
					log.info("Processing Individual Settlement rec: "+ settlementRec.getSettlementId());
					voucherTypCd = settlementRec.getVoucherTypCd();
					
					if (EPWFReferenceDataConstants.VOUCHER_TYPE_CD.C.name().equalsIgnoreCase(voucherTypCd) ||
							EPWFReferenceDataConstants.VOUCHER_TYPE_CD.I.name().equalsIgnoreCase(voucherTypCd)) {
						processPaymentAndRefundSettlementRec(settlementRec);
					} else if (EPWFReferenceDataConstants.VOUCHER_TYPE_CD.N.name().equalsIgnoreCase(voucherTypCd) ||
							EPWFReferenceDataConstants.VOUCHER_TYPE_CD.A.name().equalsIgnoreCase(voucherTypCd)||
							EPWFReferenceDataConstants.VOUCHER_TYPE_CD.Xx.name().equalsIgnoreCase(voucherTypCd)) {
						// N, A and Xx vouchers are unexpected on a settlement file. Each one is
						// reported and flags the run as errored. It also produces an SE-status
						// vendor record with reason SE99 when the record has a payment id.
						stageVendorTrans = createStageVendorTransFileRecord(settlementRec, REASON_CD_SE, REASON_DESC_SE_PATTERN + voucherTypCd, voucherTypCd);
						// No record is created when the payment id is null; only non-null records are added.
						if (stageVendorTrans != null) {
							stageVendorTransactionRecsList.add(stageVendorTrans);
						}
						log.info("Received unexpected Voucher Type: "+ voucherTypCd + ", for the payment ID: "+ settlementRec.getPaymentId());
						wrtr.write("Received unexpected Voucher Type: "+ voucherTypCd + ", for the payment ID: "+ settlementRec.getPaymentId() );
						wrtr.newLine();wrtr.newLine();
						hasSettlementError = true;
					} else if (EPWFReferenceDataConstants.VOUCHER_TYPE_CD.B.name().equalsIgnoreCase(voucherTypCd) ||
							EPWFReferenceDataConstants.VOUCHER_TYPE_CD.R.name().equalsIgnoreCase(voucherTypCd)) {
						// A B voucher with a positive gross amount is treated as a chargeback on a
						// refund: it is relabeled R for the vendor record and an email is sent.
						// For example, B with gross 15.00 becomes a record of type R, while B with
						// gross -15.00 stays type B; both get amount 15.00.
						if (EPWFReferenceDataConstants.VOUCHER_TYPE_CD.B.name().equalsIgnoreCase(settlementRec.getVoucherTypCd())
							&& settlementRec.getGrossAmt() > 0 ){
							
							voucherTypCd = EPWFReferenceDataConstants.VOUCHER_TYPE_CD.R.name();
							AlarmLogger.sendEmail(settlementRec.getPaymentId().toString(), EPWFProcessDef.BatchProcesses.SettlementRecordsProcessing.toString(), 
									"Got a Chargeback on a Refund record from IBM on the SettlementFile. PaymentId of Refund:"+settlementRec.getPaymentId(), "Got a Chargeback on a Refund record from IBM.");
						}
						// B and R records yield a vendor record whenever a payment id exists,
						// carrying the file's own reason code and text with status SC. They do not
						// set hasSettlementError, so on their own they do not trigger the report
						// email.
						stageVendorTrans = createStageVendorTransFileRecord(settlementRec, settlementRec.getReasonCd(), settlementRec.getReasonDsc(), voucherTypCd);
						// No record is created when the payment id is null; only non-null records are added.
                        if (stageVendorTrans != null) {
                            stageVendorTransactionRecsList.add(stageVendorTrans);
                        }
					}else if (EPWFReferenceDataConstants.VOUCHER_TYPE_CD.F.name().equalsIgnoreCase(voucherTypCd)) { //Voucher type = Fee
							// Fee records are only written to the report. They neither set the
							// error flag nor produce a vendor record.
							log.info("Settlement record has voucher type as FEE."+settlementRec.toString());
							wrtr.write("Settlement record has voucher type as FEE:"+settlementRec.toString());
							wrtr.newLine();wrtr.newLine();
					}
					// Every DET record is marked Processed here, whichever branch ran, including
					// voucher types that matched no branch at all.
					settlementDao.updateSettlementRecordStatus(settlementRec.getSettlementId(), EPWFReferenceDataConstants.RECORD_STATUS_CD.Processed.name(), "EPWF_APP");
				} else if (settlementRec.getRecordTyp().equalsIgnoreCase(EPWFReferenceDataConstants.SETTLEMNT_REC_TYPE.TOT.name())) {
					settlementDao.updateSettlementRecordStatus(settlementRec.getSettlementId(), EPWFReferenceDataConstants.RECORD_STATUS_CD.Processed.name(), "EPWF_APP");
				}
			}
		}
        /*
		 * If no stage vendor transaction records were created
		 */
		if(stageVendorTransactionRecsList == null || stageVendorTransactionRecsList.size() == 0){
			log.info("(-)processOtherSettlementRecords : " + batchTransactionId);
			return true;
		}

		// The return value of generateCBREFile() indicates success or failure of the file creation.
		log.info("(-)processOtherSettlementRecords : " + batchTransactionId);
		return generateCBREFile();
	}
	
	private void processPaymentAndRefundSettlementRec(Settlement settlementRec) throws EPWFDAOException, ServiceLocatorException, IOException {
		log.info("(+)processPaymentAndRefundSettlementRec : ");
		StageVendorTransaction stageVendorTrans = null;
		// A record without a payment id is only reported, because no vendor record can be built
		// without one.
		if (settlementRec.getPaymentId() == null || settlementRec.getPaymentId().equals("")) {
			log.info("Payment Id for this record is null or empty"+settlementRec.toString());
			wrtr.write("Payment Id for this record is null or empty"+settlementRec.toString());
			wrtr.newLine();wrtr.newLine();
			hasSettlementError = true;
		} else if(SettlementFileProcessing.validateGrossAmountWithPaymentRecord(settlementRec.getGrossAmt(), settlementRec.getPaymentId())) {
			// Looks up the Capture service message in Capture_Completed status for this payment. A
			// missing message takes the same path as a mismatched transaction id.
			PaymentServiceMessageTable paymentServiceMessageRec = paymentServiceMessageTableDao.getPaymentSrvMsgByServiceTransactionId(settlementRec.getPaymentId(), 
					EPWFReferenceDataConstants.SERVICE_STATUS_CD.Capture_Completed.name(), EPWFReferenceDataConstants.SERVICE_TYPE_CD.Capture.name());
			if ((paymentServiceMessageRec != null) && 
					settlementRec.getTransactionReferenceId().equalsIgnoreCase(paymentServiceMessageRec.getServiceTransactionId())) {
				
				if (EPWFReferenceDataConstants.VOUCHER_TYPE_CD.C.name().equals(settlementRec.getVoucherTypCd())) {
					try {
						// Any exception from the notification launch is caught, so one failing
						// payment does not stop the batch. The failure is reported and flags the
						// run as errored.
						NotificationProcessHelper.launchNotesAndNotificationsSubProcess(settlementRec.getPaymentId().toString(),
								EPWFReferenceDataConstants.PAYMENT_STATUS.Settlement_Completed.name());
					} catch (Exception e) {
						log.info("Exception Occured while Launching Notes And Notification Process for Payment Id ="+settlementRec.getPaymentId());
						wrtr.write("Exception Occured while Launching Notes And Notification Process for Payment Id ="+settlementRec.getPaymentId());
						wrtr.newLine();wrtr.newLine();
						hasSettlementError = true;
					}
				}
			} else {
				log.info("Service Transaction Id on file and DB do not match for payment id ="+settlementRec.getPaymentId());
				wrtr.write("Service Transaction Id on file and DB do not match for payment id ="+settlementRec.getPaymentId());
				wrtr.newLine();wrtr.newLine();
				stageVendorTrans = createStageVendorTransFileRecord(settlementRec, REASON_CD_SE, REASON_DESC_TRANSACTION_ID_MISMATCH, settlementRec.getVoucherTypCd());
				// Accounting for the case where Stage vendor trans records can be null.
                if (stageVendorTrans != null) {
                    stageVendorTransactionRecsList.add(stageVendorTrans);
                }
				hasSettlementError = true;
			}
		} else {
			log.info("GrossAmount in Settlement file not matching with Payment amounts"+settlementRec.toString());
			wrtr.write("GrossAmount in Settlement file not matching with Payment amounts"+settlementRec.toString());
			wrtr.newLine();wrtr.newLine();
			hasSettlementError = true;
			// As with the id mismatch, the vendor record gets SE99, here with the amount mismatch
			// text. A warning email is also sent for each such payment.
			stageVendorTrans = createStageVendorTransFileRecord(settlementRec, REASON_CD_SE, REASON_DESC_AMOUNT_MISMATCH, settlementRec.getVoucherTypCd());
			// Accounting for the case where Stage vendor trans records can be null.
            if (stageVendorTrans != null) {
                stageVendorTransactionRecsList.add(stageVendorTrans);
            }
			AlarmLogger.sendEmail(settlementRec.getPaymentId().toString(), EPWFProcessDef.BatchProcesses.SettlementRecordsProcessing.toString(), "Gross amount on settlement record is not matching with the amount on payment record", "SettlementProc WARNING: INVALID GROSS AMOUNT");
		}
		log.info("(-)processPaymentAndRefundSettlementRec : ");	
	}
	
	/**
	 * Builds a vendor record by combining the settlement row with the Payment row found by payment
	 * id, and returns null when the settlement has no payment id, which is why callers test before
	 * adding. The deposit amount is the absolute gross, so -25.00 becomes 25.00. The original
	 * amount is payment plus tax plus convenience fee, for example 100.00 + 8.00 + 2.00 = 110.00.
	 */
	private StageVendorTransaction createStageVendorTransFileRecord(
			Settlement settlementRec, String reasonCd, String reasonDesc, String voucherTypeCd) {
		log.info("(+)createStageVendorTransFileRecord : ");
		StageVendorTransaction stageVendorTransaction = null;
		if (settlementRec.getPaymentId() != null) {
			stageVendorTransaction = new StageVendorTransaction();
			Payment paymentRec = paymentDao.findById(settlementRec.getPaymentId());
			// Type and status both come from the voucher code passed in, which for a relabeled B
			// record is already R.
			stageVendorTransaction.setTransactionTypCd(translateTransactionType(paymentRec.getTransactionTypCd(), voucherTypeCd));
			stageVendorTransaction.setBillingApplicationAccntId(paymentRec.getBillingApplicationAccntId());
			stageVendorTransaction.setPaymentAmt(Math.abs(settlementRec.getGrossAmt()));
			stageVendorTransaction.setOriginalPaymentAmt(paymentRec.getPaymentAmt() + paymentRec.getTotalTaxAmt()+paymentRec.getConvenienceFeeAmt());
			stageVendorTransaction.setDepositDate(settlementRec.getPaymentDt());
			stageVendorTransaction.setVendorPmtMtd(paymentRec.getPaymentMethodCd());
			stageVendorTransaction.setPaymentProcessorCd(settlementRec.getPaymentProcessorCd());
			stageVendorTransaction.setPaymentId(settlementRec.getPaymentId());
			stageVendorTransaction.setMaskedPmtAccntNumbr(paymentRec.getMaskedPaymentAcctNo());
			stageVendorTransaction.setPaymentProcessorReferenceNo(settlementRec.getPaymentProcessorReferenceNo());
			stageVendorTransaction.setTransStatusCd(translateTransactionStatus(voucherTypeCd));
			stageVendorTransaction.setPaymentProcessorResponseCd(reasonCd);
			stageVendorTransaction.setPaymentProcessorRespDesc(reasonDesc);
		}
		log.info("(-)createStageVendorTransFileRecord : ");
		return stageVendorTransaction;
	}
	
	/**
	 * B and R pass through unchanged as the type code. Otherwise the payment's own transaction
	 * type gives D for Payment and C for Refund, and anything else gives an empty string, which
	 * writes a blank TransType field.
	 */
	private String translateTransactionType(String transactionType,String voucherTypCd){
		
		if ( EPWFReferenceDataConstants.VOUCHER_TYPE_CD.B.name().equalsIgnoreCase(voucherTypCd) 
				|| EPWFReferenceDataConstants.VOUCHER_TYPE_CD.R.name().equalsIgnoreCase(voucherTypCd)	)  
		{
			 return voucherTypCd;
        }else if (EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Payment.name().equals(transactionType)) {
			return "D";
		} else if (EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Refund.name().equals(transactionType)) {
			return "C";
		}
		return "";
	}
	
	/**
	 * B and R map to SC, and every other voucher code, including C, I, N, A and Xx, maps to SE.
	 */
	private String translateTransactionStatus(String voucherTypCd){
		
		if ( EPWFReferenceDataConstants.VOUCHER_TYPE_CD.B.name().equalsIgnoreCase(voucherTypCd)||
			 EPWFReferenceDataConstants.VOUCHER_TYPE_CD.R.name().equalsIgnoreCase(voucherTypCd)	)  
		{
			 return EPWFReferenceDataConstants.TRANSACTION_STATUS_CD.SC.toString();
		}
		else return EPWFReferenceDataConstants.TRANSACTION_STATUS_CD.SE.toString();
		
	}
	
	/*
	 * Generates the CBRE file from the collected stage vendor transaction records
	 */
	private boolean generateCBREFile() {
		
		// Writes the collected vendor records as one file: a header line, one detail line per
		// record, and a trailer with the record count and amount total. Each field is
		// left-justified and space-padded to a width read from configuration. Any failure sends
		// alarm 5015, closes the writers and returns false, which makes execute mark the batch
		// Failed. On success the finished file is moved to the settlement input location.
		log.info("(+)generateCBREFile : ");
		
		// mkdir creates only the last directory level. If that fails, createNewFile below throws
		// and the file is not written.
		File cbreFileGenLoc = new File(MiscUtils.getApplicationProperty("EPWF.CBREFile", "InputLocation"));
		
		if (cbreFileGenLoc.isDirectory() == false) {
			cbreFileGenLoc.mkdir();
		}

		Long seqNum = Long.valueOf(0);
		try {
			// The file's sequence number follows the latest VendorTrans batch for the vendor. A
			// stored 41 gives 42, and no batch or no stored number gives 1.
			BatchTransaction batchTransRec = batchTransactionDao.getLatestBatchRecordByTransactionTypeAndVendorCode(
					EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP.VendorTrans.name(),
					EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.IBM.name());
			if (batchTransRec != null && batchTransRec.getBatchTransactionSeqNo() != null) {
				seqNum = batchTransRec.getBatchTransactionSeqNo() + 1;
			} else {
				seqNum = Long.valueOf(1);
			}
		} catch (EPWFDAOException e1) {
			log.error("Error While Getting Sequence Number ", e1);
			AlarmLogger.sendEmailandLogAlarm("", 
			"IBM - "+EPWFProcessDef.BatchProcesses.SettlementRecordsProcessing.toString(),
			"Failed to create IBM-Cbre file : \n" + e1,
		"EPWF IBM-Cbre File not created because of DAO exception", 5015);

			return false;
		}

		SimpleDateFormat dateFormat = new SimpleDateFormat("MMddyyyyHHmmss");
		// The file name is stamped with the receipt time of the batch being processed, not the
		// current time.
		String batchReceivedDt = dateFormat.format(batchTransaction.getReceiptDeliveryDttm());
		
		// For example, source code SRC and sequence 42 give
		// SRC_SETTLEMENT_<vendor>_42_<MMddyyyyHHmmss>.CSV.
		String cbreFileName = MiscUtils.getApplicationProperty("IBMBatchProcess", "sourceCode") + "_SETTLEMENT_"
				+ EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.IBM + "_" + seqNum.intValue() + "_" + batchReceivedDt + ".CSV";
				
		String cbreFileCompletePath = cbreFileGenLoc + "/" + cbreFileName;

		File cbreFile = new File(cbreFileCompletePath);
		// createNewFile runs only for a new path. The FileWriter below truncates an existing file,
		// so a rerun with the same sequence and receipt time replaces the earlier content.
		if (!cbreFile.isFile()) {
			try {
				cbreFile.createNewFile();
			} catch (IOException ioEx) {
				log.error("Error While creating the cbreFile ", ioEx);
				AlarmLogger.sendEmailandLogAlarm("", 
						"IBM - "+EPWFProcessDef.BatchProcesses.SettlementRecordsProcessing.toString(), 
						"Failed to create IBM-Cbre file : \n" + ioEx,
						"EPWF IBM-Cbre File not created because of IO exception", 5015);
				return false;
			}
		}
		
		FileWriter cbreFileWriter = null;
		BufferedWriter bufferedWriter = null;

		try {
			cbreFileWriter = new FileWriter(cbreFile);
			bufferedWriter = new BufferedWriter(cbreFileWriter);
		} catch (IOException ioEx) {
			log.error("Error While creating the cbreFile FileWritter object ", ioEx);
			AlarmLogger.sendEmailandLogAlarm("", 
					"IBM - "+EPWFProcessDef.BatchProcesses.SettlementRecordsProcessing.toString(), 
					"Failed to create IBM-Cbre file : \n" + ioEx,
					"EPWF IBM-Cbre File not created because of IO exception", 5015);
			try{
				if(bufferedWriter != null){
					bufferedWriter.close();
				}
			}catch(IOException bufferedWriterExc){
				log.error("Error While closing the cbreFile BufferedWritter object ", bufferedWriterExc);
			}
			try{
				if(cbreFileWriter != null){
					cbreFileWriter.close();
				}
			}catch(IOException fileWriterExc){
				log.error("Error While closing the cbreFile FileWritter object ", fileWriterExc);
			}
			return false;
		}
		
		//Header Creation	
		StringBuffer fileRec = new StringBuffer();
		// Each field is padded with a %-Ns pattern, so a width of 4 turns H into H followed by
		// three spaces. Values longer than the width are not cut.
		fileRec.append(String.format("%-" + getFieldLength("HeaderRecordType") + "s",
				"H"));
		fileRec.append(String.format("%-" + getFieldLength("SequenceNum") + "s", 
				seqNum));
		fileRec.append(String.format("%-" + getFieldLength("Vendor") + "s",
				EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.IBM));
		// dateFormat switches to MMddyyyy here and keeps that pattern, so the deposit dates in the
		// detail lines use the same format as the header date.
		dateFormat = new SimpleDateFormat("MMddyyyy");
		batchReceivedDt = dateFormat.format(batchTransaction.getReceiptDeliveryDttm());
		fileRec.append(String.format("%-" + getFieldLength("Date") + "s", batchReceivedDt));

		try {
			bufferedWriter.write(fileRec.toString());
			bufferedWriter.newLine();
			bufferedWriter.flush();
		} catch (IOException ioEx) {
			log.error("Error While writing the header record to cbreFileWritter object ", ioEx);
			AlarmLogger.sendEmailandLogAlarm("", 
					"IBM - "+EPWFProcessDef.BatchProcesses.SettlementRecordsProcessing.toString(), 
					"Failed to create IBM-Cbre file : \n" + ioEx,
					"EPWF IBM-Cbre File not created because of IO exception", 5015);
			try{
				if(bufferedWriter != null){
					bufferedWriter.close();
				}
			}catch(IOException bufferedWriterExc){
				log.error("Error While closing the cbreFile BufferedWritter object ", bufferedWriterExc);
			}
			try{
				if(cbreFileWriter != null){
					cbreFileWriter.close();
				}
			}catch(IOException fileWriterExc){
				log.error("Error While closing the cbreFile FileWritter object ", fileWriterExc);
			}
			return false;
		}
		
		//creating CBREFile detail rec's from vendorTrans 
		Double paymentAount = 0.0;
		// The #0.00 pattern keeps two decimals and at least one integer digit, so 0.5 prints as
		// 0.50 and 1234.5 as 1234.50.
		NumberFormat formatter = new DecimalFormat("#0.00");
		String propval =  null;
		for (StageVendorTransaction stageVendorTransaction : stageVendorTransactionRecsList) {
			if(stageVendorTransaction == null){
				continue;
			}
			fileRec = new StringBuffer();
			
			//Adding PaymentAmt for calulating total PaymentAmt for all records
			paymentAount = paymentAount + stageVendorTransaction.getPaymentAmt();
			
			fileRec.append(String.format("%-" + getFieldLength("DetailRecordType") + "s", "D"));
			fileRec.append(String.format("%-" + getFieldLength("TransType") + "s",stageVendorTransaction.getTransactionTypCd() == null ? "" : stageVendorTransaction.getTransactionTypCd()));
			fileRec.append(String.format("%-" + getFieldLength("Ban") + "s",stageVendorTransaction.getBillingApplicationAccntId() == null ? "" : stageVendorTransaction.getBillingApplicationAccntId()));
			fileRec.append(String.format("%-" + getFieldLength("DepositAmt") + "s",stageVendorTransaction.getPaymentAmt() == null ? "":formatter.format(stageVendorTransaction.getPaymentAmt())));
			fileRec.append(String.format("%-" + getFieldLength("OrginalPaymentAmt") + "s",stageVendorTransaction.getOriginalPaymentAmt() == null ? "":formatter.format(stageVendorTransaction.getOriginalPaymentAmt())));
			fileRec.append(String.format("%-" + getFieldLength("DepositDt") + "s",stageVendorTransaction.getDepositDate() == null ? "" : dateFormat.format(stageVendorTransaction.getDepositDate())));
			fileRec.append(String.format("%-" + getFieldLength("VendorPmtMthd") + "s",stageVendorTransaction.getVendorPmtMtd() == null ? "" : stageVendorTransaction.getVendorPmtMtd()));
			// Unlike the other fields, the processor code width is the second value minus the
			// first; for example, 1;11;15 gives a width of 10. The property is read again for
			// every record.
			propval = MiscUtils.getApplicationProperty("EPWF.CBRValidations", "PaymentProcessCd");
			
			String[] propValues = propval.split(";");
			
			int paymentProcessCd = Integer.valueOf(propValues[1]).intValue() - Integer.valueOf(propValues[0]).intValue();
			
			fileRec.append(String.format("%-" + paymentProcessCd + "s", stageVendorTransaction.getPaymentProcessorCd() == null ? "": stageVendorTransaction.getPaymentProcessorCd()));
			fileRec.append(String.format("%-" + getFieldLength("SrcPmtId") + "s",
					stageVendorTransaction.getPaymentId() == null ? "" : stageVendorTransaction.getPaymentId()));
			// createStageVendorTransFileRecord never sets the vendor transaction id or the vendor
			// original payment id, so these two fields print as blank padding.
			fileRec.append(String.format("%-" + getFieldLength("VendorTransId") + "s",stageVendorTransaction.getVendorTranId() == null ? "": stageVendorTransaction.getVendorTranId()));
			fileRec.append(String.format("%-" + getFieldLength("MaskCardNum") + "s",
					stageVendorTransaction.getMaskedPmtAccntNumbr() == null ? "": stageVendorTransaction.getMaskedPmtAccntNumbr()));
			fileRec.append(String.format("%-" + getFieldLength("PmtProcRefNum") + "s",
					stageVendorTransaction.getPaymentProcessorReferenceNo() == null ? "": stageVendorTransaction.getPaymentProcessorReferenceNo()));
			fileRec.append(String.format("%-" + getFieldLength("VendorOrginalPmtId") + "s",
					stageVendorTransaction.getVendorOriginalPaymentId() == null ? "": stageVendorTransaction.getVendorOriginalPaymentId()));
			fileRec.append(String.format("%-" + getFieldLength("TransactionStatus") + "s",
					stageVendorTransaction.getTransStatusCd() == null ? "": stageVendorTransaction.getTransStatusCd()));
			fileRec.append(String.format("%-" + getFieldLength("PmtProcResCd") + "s",
					stageVendorTransaction.getPaymentProcessorResponseCd() == null? "" : stageVendorTransaction.getPaymentProcessorResponseCd()));
			fileRec.append(String.format("%-" + getFieldLength("PmtProcResDsc") + "s",
					stageVendorTransaction.getPaymentProcessorRespDesc() == null? "" : stageVendorTransaction.getPaymentProcessorRespDesc()));
			try {
				// Each line is flushed right after it is written, so a failure partway leaves the
				// earlier lines in the file.
				bufferedWriter.write(fileRec.toString());
				bufferedWriter.newLine();
				bufferedWriter.flush();
			} catch (IOException ioEx) {
				log.error("Error While writing the detail record to cbreFileWritter object ", ioEx);
				AlarmLogger.sendEmailandLogAlarm("", 
						"IBM - "+EPWFProcessDef.BatchProcesses.SettlementRecordsProcessing.toString(), 
						"Failed to create IBM-Cbre file : \n" + ioEx,
						"EPWF IBM-Cbre File not created because of IO exception", 5015);
				try{
					if(bufferedWriter != null){
						bufferedWriter.close();
					}
				}catch(IOException bufferedWriterExc){
					log.error("Error While closing the cbreFile BufferedWritter object ", bufferedWriterExc);
				}
				try{
					if(cbreFileWriter != null){
						cbreFileWriter.close();
					}
				}catch(IOException fileWriterExc){
					log.error("Error While closing the cbreFile FileWritter object ", fileWriterExc);
				}
				return false;
			}
		}
		
		//Creating Trailer rec
		fileRec = new StringBuffer();
		// TotalRecords is the list size. This equals the number of detail lines, because callers
		// never add null entries.
		fileRec.append(String.format("%-" + getFieldLength("TrailerRecordType") + "s",
				"T"));
		fileRec.append(String.format("%-" + getFieldLength("TotalRecords") + "s",
				stageVendorTransactionRecsList.size()));
		fileRec.append(String.format("%-" + getFieldLength("PaymentAmt") + "s",
				formatter.format(paymentAount)));

		try {
			bufferedWriter.write(fileRec.toString());
			bufferedWriter.newLine();
			bufferedWriter.flush();
		} catch (IOException ioEx) {
			log.error("Error While writing the Trailer record to cbreFileWritter object ", ioEx);
			AlarmLogger.sendEmailandLogAlarm("", 
					"IBM - "+EPWFProcessDef.BatchProcesses.SettlementRecordsProcessing.toString(), 
					"Failed to create IBM-Cbre file : \n" + ioEx,
					"EPWF IBM-Cbre File not created because of IO exception", 5015);
			return false;
		}finally{
			try{
				if(bufferedWriter != null){
					bufferedWriter.close();
				}
			}catch(IOException bufferedWriterExc){
				log.error("Error While closing the cbreFile BufferedWritter object ", bufferedWriterExc);
			}
			try{
				if(cbreFileWriter != null){
					cbreFileWriter.close();
				}
			}catch(IOException fileWriterExc){
				log.error("Error While closing the cbreFile FileWritter object ", fileWriterExc);
			}
		}
		// The file is moved only after the header, every detail line and the trailer were written
		// and the writers closed.
		String cbreFileDest = MiscUtils.getApplicationProperty("SettlementFile", "inputLocation");

		//Move cbre file to source Location for processing.
		FileProcessUtil.moveFileToStagingDir(cbreFile, cbreFileDest);
		log.info("(-)generateCBREFile : ");
		return true;
	}
	
	/**
	 * Reads a semicolon-separated property and returns the third number minus the second as the
	 * field width; for example, 1;5;9 gives 4. A value with fewer than three parts or a
	 * non-numeric part throws at runtime, and generateCBREFile does not catch that exception.
	 */
	private String getFieldLength(String propName) {
		String propval = MiscUtils.getApplicationProperty("EPWF.CBRValidations", propName);
		
		String[] propValues = propval.split(";");
		
		return String.valueOf(Integer.valueOf(propValues[2]).intValue() - Integer.valueOf(propValues[1]).intValue());
	}
	
}
