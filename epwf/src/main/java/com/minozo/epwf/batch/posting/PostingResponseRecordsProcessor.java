/*
 * Applies the posting results stored as Pending posting-status rows for one batch transaction to
 * the payments they point at, and writes a text report of the run. processBatch drives the work:
 * it marks the batch in progress, loads the rows, and opens a timestamped report file in the
 * shared static writer. For each row it updates the payment and its CRIS/LATIS posting allocations
 * by outcome (erred, pending, posted, refund), records a Posting service message, and marks the
 * row Processed. The helpers derive the combined payment status with the ENS allocation, build
 * refund payments, and start tax follow-up, which either launches a workflow subprocess or copies
 * an existing tax evaluation. The static writer must be opened by processBatch before the tax
 * helpers run, because they append failure lines to it.
 */
package com.minozo.epwf.batch.posting;

import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFBatchLogFormatter;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.EPWFProcessDef;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.DateUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.validations.PaymentValidationsHelper;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.BatchTransaction;
import com.minozo.epwf.model.JurisdictionTax;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.PaymentServiceMessage;
import com.minozo.epwf.model.PaymentServiceMessageTable;
import com.minozo.epwf.model.PostingAllocation;
import com.minozo.epwf.model.PostingStatus;
import com.minozo.epwf.model.TaxEvaluationRequest;
import com.minozo.epwf.services.dao.BatchTransactionDao;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.services.dao.PaymentServiceMessageTableDao;
import com.minozo.epwf.services.dao.PostingStatusDao;
import com.minozo.epwf.services.dao.TaxEvaluationDao;
import com.minozo.mdw.common.exception.DataAccessException;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.services.process.ProcessException;
import com.minozo.mdw.services.process.ProcessManager;
import com.minozo.mdw.workflow.activity.ControlledActivityException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class processes the records which needs to update PAYMENT table from
 * POSTING STATUS TABLE. Inserts the record into PAYMENTsERVICEmESSAGE TABLE.
 * After updating and inserting the records the POSTING STATUS TABLE record
 * will be set with PROCESSED RECORD STATUS.
 */
public class PostingResponseRecordsProcessor {
	private static Log log = LogFactory.getLog(PostingResponseRecordsProcessor.class);
	/**
	 * Assigned by processBatch on each run and used again after the row loop to mark the batch
	 * Processed.
	 */
	static BatchTransactionDao batchTransactionDao = null;
	/**
	 * Report writer shared by processBatch and the tax helpers. It is replaced on each run and
	 * closed in processBatch's finally block, so the helpers may write to it only while a run's
	 * loop is in progress.
	 */
	static BufferedWriter wrtr = null;

	/**
	 * @param batchTransaction
	 */
	public static void processBatch(BatchTransaction batchTransaction) {

		log.info(EPWFBatchLogFormatter.formatBatchProcessStart(EPWFProcessDef.BatchProcesses.PostingRecordsProcessing.toString(),
				"PostingResponseRecordsProcessor"));
		List<PostingStatus> postingStatusList;
		try {
			log.info("BatchTransactionId=" + batchTransaction.getBatchTransactionId());
			// A lookup failure here or on any DAO below jumps to the outer ServiceLocatorException
			// handler, and the batch keeps whatever status it had.
			batchTransactionDao = (BatchTransactionDao) ServiceLocator.getInstance().getEJB(
					"com.minozo.epwf.services.dao.BatchTransactionDao");
			// The batch is set to Inprogress before any rows are read; the delivery and receipt
			// timestamps are passed back unchanged from the given transaction.
			batchTransactionDao.updateBatchTransactionStatus(batchTransaction.getBatchTransactionId(),
					EPWFReferenceDataConstants.BATCH_STATUS_CD.Inprogress.name(), "EPWF_APP",
					batchTransaction.getBatchDeliveryDttm(), batchTransaction.getReceiptDeliveryDttm());
			PostingStatusDao postingStatusDao = (PostingStatusDao) ServiceLocator.getInstance().getEJB(
					"com.minozo.epwf.services.dao.PostingStatusDao");
			// Retrieves the record from POSTINGSTATUS TABLE BY BATCHTRANSACTION ID
			// and has PENDING STATUS
			postingStatusList = postingStatusDao.getPostingStausRecordsByBatchTransIdAndStatus(
					EPWFReferenceDataConstants.RECORD_STATUS_CD.Pending.toString(), batchTransaction
							.getBatchTransactionId());
			// With no Pending rows, no report file is created and the batch is never moved on to
			// Processed, so it stays Inprogress.
			if (postingStatusList.size() > 0) {
				try
				{
					// The property value is joined directly to the batch file name, so it has to
					// carry its own trailing path separator. The resulting name is location + file
					// name + "_" + a 14-digit timestamp + ".REPORT".
					String postingRecProcReportLoc = MiscUtils.getApplicationProperty("PostingRecordsProcessor",
					"ReportFileLocation");
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
					// dateFormat only feeds the file name; fmt produces the readable start and end
					// stamps, with time zone, inside the report.
					SimpleDateFormat fmt = new SimpleDateFormat("[yyyy/MM/dd HH:mm:ss z]");
					Calendar cal = Calendar.getInstance();
					String currTime = dateFormat.format(cal.getTime());
					String reportFileName = postingRecProcReportLoc + batchTransaction.getBatchFileNm() +
					"_" + currTime + ".REPORT";
					// Derived from markers in the batch file name. It is used in this method only
					// for the report line of erred rows, and may be null when no marker matches.
					String sourceApplication = getSourceApplication(batchTransaction.getBatchFileNm());
					// FileWriter without an append flag truncates any existing file of the same
					// name. Because the name carries a second-resolution timestamp, a clash needs
					// two runs on the same file within one second.
					wrtr = new BufferedWriter(new FileWriter(new File(reportFileName)));
					wrtr.newLine();
					wrtr.write("===================================================================");
					wrtr.newLine();
					wrtr.write("Report for the process PostingRecordsProcessor started at "
							+ fmt.format(Calendar.getInstance().getTime()));
					wrtr.newLine();						
					wrtr.write("FileName:"+batchTransaction.getBatchFileNm());
					wrtr.newLine();
					wrtr.write("BatchTransactionId="+batchTransaction.getBatchTransactionId());
					wrtr.newLine();
					wrtr.write("=========================================================================");
					wrtr.newLine();
					PaymentDao paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB(
							"com.minozo.epwf.services.dao.PaymentDao");	
					// Rows are handled one at a time, and each row's payment update is merged
					// before its service message is written and the row is marked Processed.
					for (PostingStatus persistedRec : postingStatusList) {
						// Trimmed so that padded codes still match the case-insensitive
						// comparisons in the branches below.
						String postingStatusCd = persistedRec.getPostingStatusCd().trim();
						// Retrieves the PAYMENT TABLE Record
						// with the
						// PAYMENTID obtained from postingStatusRec
						Long paymentId = persistedRec.getPayment_id();
						// Loads the payment together with its posting allocations; the allocation
						// set is changed in place and merged back with the payment.
						Payment paymentRec = paymentDao.getCompletePayment(paymentId);
						//risk handling
						if (paymentRec == null) {
							// Send Email
							AlarmLogger
									.sendEmail(
											paymentId.toString(),
											EPWFProcessDef.BatchProcesses.PostingRecordsProcessing.toString(),
											"The record with PaymentId=" + paymentId
													+ " is not present in EPWF database. Not processing the record.\n",
											"POSTING RESPONSE RECORDS PROCESSOR: PAYMENT RECORD NOT PRESENT.");
							// Skipping here means the row is not marked Processed, so it stays
							// Pending and no service message is written for it.
							continue;
						}
						String paymentStatusCd = paymentRec.getPaymentStatusCd();
						Set<PostingAllocation> postingAllocationDetails = paymentRec.getPostingAllocations();
						AuditingFields paymentAuditFields = paymentRec.getAuditFields();
						// The audit stamp is set on the in-memory payment for every row, but it
						// reaches the database only in the branches that call merge.
						paymentAuditFields.setLastUpdateDate(new Timestamp(System.currentTimeMillis()));
						paymentAuditFields.setLastUpdatedBy("EPWF_APP");
						String paymentStatus = null;
						// Stays null except in the refund branch, where it holds the allocations
						// copied onto the new refund payment.
						Set<PostingAllocation> newPostingAllocationRecords = null;
						// For the Erred, Pending and Posted outcomes, a payment that is already
						// Posted is left unchanged; the row still gets its service message and is
						// still marked Processed.
						if (EPWFReferenceDataConstants.POSTING_STATUS.Erred.toString().equalsIgnoreCase(postingStatusCd)) {
							if (!(EPWFReferenceDataConstants.PAYMENT_STATUS.Posted.name()
									.equalsIgnoreCase(paymentStatusCd))) {
								// Only CRIS and LATIS allocations take the new status. Others,
								// such as ENS, keep theirs, and determinePaymentPostingStatus
								// reads the ENS one.
								if (postingAllocationDetails != null && !postingAllocationDetails.isEmpty()) {
									for (PostingAllocation postAllocRec : postingAllocationDetails) {
										if (EPWFReferenceDataConstants.Billing_App_Cd.CRIS.name().equals(
												postAllocRec.getBillingAppCd())
												|| EPWFReferenceDataConstants.Billing_App_Cd.LATIS.name().equals(
														postAllocRec.getBillingAppCd())) {
											postAllocRec
													.setPostingStatusCd(EPWFReferenceDataConstants.PAYMENT_STATUS.Posting_Error
															.name());
											// The response text is cut to its first 80 characters.
											// For example, a 120-character description keeps
											// characters 0 through 79, and a 50-character one is
											// stored whole.
											if (persistedRec.getPostingResponseDsc() != null) {
												if (persistedRec.getPostingResponseDsc().length() <= 80) {
													postAllocRec.setPostingStatusMsg(persistedRec.getPostingResponseDsc());
												} else {
													postAllocRec.setPostingStatusMsg(persistedRec
															.getPostingResponseDsc().substring(0, 80));
												}
											}
											AuditingFields auditFields = postAllocRec.getAuditFields();
											auditFields.setLastUpdateDate(new Timestamp(System.currentTimeMillis()));
											auditFields.setLastUpdatedBy("EPWF_APP");
											postAllocRec.setAuditFields(auditFields);
										}
									}
									// The same set instance is set back on the payment, since its
									// elements were changed in place.
									paymentRec.setPostingAllocations(postingAllocationDetails);
								}
								// Update the AuditingFields
								paymentRec.setAuditFields(paymentAuditFields);
								// Set the Payment status
								paymentRec
										.setPaymentStatusCd(determinePaymentPostingStatus(postingAllocationDetails,
												EPWFReferenceDataConstants.PAYMENT_STATUS.Posting_Error.name()));
								// Writes the payment, its audit fields and the updated allocations
								// in one merge.
								paymentDao.merge(paymentRec);
							}
						
						// This report line is written for every erred row, including those whose
						// payment was already Posted and so was not changed.
						wrtr.write("Recieved Error while posting payment from "+sourceApplication+ "with PostingStatusId:"+persistedRec.getPostingStatusId());
						wrtr.newLine();
						wrtr.newLine();
						
						} else if (EPWFReferenceDataConstants.POSTING_STATUS.Pending.name()
								.equalsIgnoreCase(postingStatusCd)) {
							// Same pattern as the erred branch, with Posting_Pending as the
							// allocation and input status and no response message copied.
							if (!(EPWFReferenceDataConstants.PAYMENT_STATUS.Posted.name()
									.equalsIgnoreCase(paymentStatusCd))) {
								if (postingAllocationDetails != null && !postingAllocationDetails.isEmpty()) {
									for (PostingAllocation postAllocRec : postingAllocationDetails) {
										if (EPWFReferenceDataConstants.Billing_App_Cd.CRIS.name().equals(
												postAllocRec.getBillingAppCd())
												|| EPWFReferenceDataConstants.Billing_App_Cd.LATIS.name().equals(
														postAllocRec.getBillingAppCd())) {
											postAllocRec
													.setPostingStatusCd(EPWFReferenceDataConstants.PAYMENT_STATUS.Posting_Pending
															.name());
											AuditingFields auditFields = postAllocRec.getAuditFields();
											auditFields.setLastUpdateDate(new Timestamp(System.currentTimeMillis()));
											auditFields.setLastUpdatedBy("EPWF_APP");
											postAllocRec.setAuditFields(auditFields);
										}
									}
									paymentRec.setPostingAllocations(postingAllocationDetails);
								}
								// Update the AuditingFields
								paymentRec.setAuditFields(paymentAuditFields);
								// Set the Payment status.
								paymentRec
										.setPaymentStatusCd(determinePaymentPostingStatus(postingAllocationDetails,
												EPWFReferenceDataConstants.PAYMENT_STATUS.Posting_Pending.name()));
								paymentDao.merge(paymentRec);
							}
						} else if (EPWFReferenceDataConstants.POSTING_STATUS.Posted.name().equalsIgnoreCase(
								postingStatusCd)) {
							// Beyond the status change, a Posted outcome can start tax follow-up
							// once the payment has been merged.
							if (!(EPWFReferenceDataConstants.PAYMENT_STATUS.Posted.name()
									.equalsIgnoreCase(paymentStatusCd))) {
								if (postingAllocationDetails != null && !postingAllocationDetails.isEmpty()) {
									for (PostingAllocation postAllocRec : postingAllocationDetails) {
										if (EPWFReferenceDataConstants.Billing_App_Cd.CRIS.name().equals(
												postAllocRec.getBillingAppCd())
												|| EPWFReferenceDataConstants.Billing_App_Cd.LATIS.name().equals(
														postAllocRec.getBillingAppCd())) {
											postAllocRec
													.setPostingStatusCd(EPWFReferenceDataConstants.PAYMENT_STATUS.Posted
															.name());
											AuditingFields auditFields = postAllocRec.getAuditFields();
											auditFields.setLastUpdateDate(new Timestamp(System.currentTimeMillis()));
											auditFields.setLastUpdatedBy("EPWF_APP");
											postAllocRec.setAuditFields(auditFields);
										}
									}
									paymentRec.setPostingAllocations(postingAllocationDetails);
								}
								// Update the AuditingFields
								paymentRec.setAuditFields(paymentAuditFields);
								// Set the Payment status.
								paymentStatus = determinePaymentPostingStatus(postingAllocationDetails,
										EPWFReferenceDataConstants.PAYMENT_STATUS.Posted.name());
								// For this branch the input status is Posted, so under the current
								// table in determinePaymentPostingStatus the result is Posted for
								// every allocation mix.
								paymentRec.setPaymentStatusCd(paymentStatus);
								if (EPWFReferenceDataConstants.PAYMENT_STATUS.Posted.name().equals(paymentStatus)) {
									paymentRec.setPostedDttm(persistedRec.getPostedDttm());
								}
								paymentDao.merge(paymentRec);
								// if CF amt > 0 then
								if (paymentRec.getConvenienceFeeAmt() > 0) {
									// Reached only when the convenience fee is above zero. A
									// Payment transaction launches the tax workflow for its own
									// id. Refund, Chargeback and ChargebackReversal transactions
									// instead copy the tax evaluation of the payment they are
									// associated with, and any other type gets no tax step.
									if (paymentRec
											.getTransactionTypCd()
											.equalsIgnoreCase(
													EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Payment.toString())) {
										// Invoke New Subprocess for Tax
										invokeTaxSubProcess(paymentId);
									} else if (paymentRec.getTransactionTypCd().equalsIgnoreCase(
											EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Refund.toString())
											|| paymentRec.getTransactionTypCd().equalsIgnoreCase(
													EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Chargeback.toString())
											|| paymentRec.getTransactionTypCd().equalsIgnoreCase(
													EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.ChargebackReversal.toString())) {
										// Writes to the report on a missing tax record, so this
										// relies on wrtr being open.
										CreateTaxRecordsInPendingStatus(paymentRec);
									}
								}
							}
						} else if (EPWFReferenceDataConstants.POSTING_STATUS.Refund.name().equalsIgnoreCase(
								postingStatusCd)) {
							// A refund row has no already-Posted guard. Every such row posts the
							// original payment and creates a new refund payment from it, so a
							// refund row processed twice would create two refund payments.
							Payment refundRec = buildRefundRecord(paymentRec, batchTransaction.getBatchFileNm(),
									persistedRec.getPostedDttm());
							if (postingAllocationDetails != null && !postingAllocationDetails.isEmpty()) {
								for (PostingAllocation postAllocRec : postingAllocationDetails) {
									if (EPWFReferenceDataConstants.Billing_App_Cd.CRIS.name().equals(
											postAllocRec.getBillingAppCd())
											|| EPWFReferenceDataConstants.Billing_App_Cd.LATIS.name().equals(
													postAllocRec.getBillingAppCd())) {
										postAllocRec.setPostingStatusCd(EPWFReferenceDataConstants.PAYMENT_STATUS.Posted
												.name());
										AuditingFields auditFields = postAllocRec.getAuditFields();
										auditFields.setLastUpdateDate(new Timestamp(System.currentTimeMillis()));
										auditFields.setLastUpdatedBy("EPWF_APP");
										postAllocRec.setAuditFields(auditFields);
									}
								}
								paymentRec.setPostingAllocations(postingAllocationDetails);
							}
							// Update the AuditingFields
							paymentRec.setAuditFields(paymentAuditFields);
							// Set the Payment status.
							paymentRec.setPaymentStatusCd(EPWFReferenceDataConstants.PAYMENT_STATUS.Posted.name());
							// The original payment's posted time becomes the posting row's time,
							// and its status is forced to Posted without consulting the ENS
							// allocation.
							paymentRec.setPostedDttm(persistedRec.getPostedDttm());
							paymentDao.merge(paymentRec);
							// The copies are made after the originals were set to Posted, so each
							// new allocation also carries Posted. ENS and other billing apps are
							// not copied onto the refund.
							newPostingAllocationRecords = new HashSet<PostingAllocation>();
							for (PostingAllocation postAllocRec : postingAllocationDetails) {
								if (EPWFReferenceDataConstants.Billing_App_Cd.CRIS.name().equals(
										postAllocRec.getBillingAppCd())
										|| EPWFReferenceDataConstants.Billing_App_Cd.LATIS.name().equals(
												postAllocRec.getBillingAppCd())) {
									PostingAllocation newPostingAllocationObj = new PostingAllocation();
									newPostingAllocationObj.setBillingAppAcctId(postAllocRec.getBillingAppAcctId());
									newPostingAllocationObj.setBillingAppCd(postAllocRec.getBillingAppCd());
									newPostingAllocationObj.setPostingStatusCd(postAllocRec.getPostingStatusCd());
									newPostingAllocationObj.setTotalAmt(postAllocRec.getTotalAmt());
									newPostingAllocationObj.setPayment(refundRec);
									// Each copy gets fresh audit fields rather than sharing the
									// original allocation's instance.
									newPostingAllocationObj.setAuditFields(new AuditingFields());
									newPostingAllocationRecords.add(newPostingAllocationObj);
								}

							}
							refundRec.setPostingAllocations(newPostingAllocationRecords);
							// Persists the refund payment with its allocations and returns the
							// newly assigned payment id.
							long refundRecPaymentId = paymentDao.createCompletePayment(refundRec);
							log.info("Refund Record Created and RefundPaymentId=" + refundRecPaymentId);
							// A refund row therefore yields two service messages: this one under
							// the new refund id, and the one below under the original payment id.
							buildAndInsertPaymentServiceMsgRecord(persistedRec, refundRecPaymentId);
						}
						// Duplicate messages with the same converted status are skipped inside
						// this call, and its failures are swallowed. The row is marked Processed
						// right after, even if the message insert failed.
						buildAndInsertPaymentServiceMsgRecord(persistedRec, paymentId);
						// update postingstatustable by recordstatuscd->processed
						postingStatusDao.updatePostingRecordStatus(persistedRec.getPostingStatusId(),
								EPWFReferenceDataConstants.RECORD_STATUS_CD.Processed.name(), "EPWF_APP");
				
					} // end for
					
					// Reached only if the whole loop ran without an exception escaping it.
					// Otherwise rows already handled stay Processed, the remaining rows stay
					// Pending, and the batch stays Inprogress.
					batchTransactionDao.updateBatchTransactionStatus(batchTransaction.getBatchTransactionId(),
							EPWFReferenceDataConstants.BATCH_STATUS_CD.Processed.name(), "EPWF_APP",
							batchTransaction.getBatchDeliveryDttm(), batchTransaction.getReceiptDeliveryDttm());	
					wrtr.write("Report for the process PostingResponseRecordsProcessor ended at "+fmt.format(Calendar.getInstance().getTime()));
					wrtr.newLine();
					// Flushed here so the trailer is written even if close in the finally block
					// fails.
					wrtr.flush();
				}
				catch(IOException e)
				{
					// A write failure on the report stops the remaining rows and skips the batch
					// status update. It raises an email only, with no alarm code.
					log.error("Error occured while writing the report file", e);
					AlarmLogger.sendEmail("", EPWFProcessDef.BatchProcesses.PostingRecordsProcessing.toString(),
							"Caught IOException: \n" + e,
							"POSTING RESPONSE RECORDS PROCESSOR FAILURE - IOException");
					e.printStackTrace();
				}
				finally{
					try{
						// Runs on every exit from the inner try, including DAO or lookup
						// exceptions that then continue to the outer handlers.
						wrtr.close();
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		} catch (ServiceLocatorException e) {
			// Alarm 9000 is used for service lookup failures, and the same code is used in
			// insertPaymentServiceMessage.
			log.error("Service Locator Exception", e);
			AlarmLogger
					.sendEmailandLogAlarm("", EPWFProcessDef.BatchProcesses.PostingRecordsProcessing.toString(),
							"Caught ServiceLocatorException: \n" + e,
							"POSTING RESPONSE RECORDS PROCESSOR FAILURE - ServiceLocatorException",
							9000);
		} catch (EPWFDAOException e) {
			log.error("Error occured while persisting/Updating/Retrieving records to/from database", e);
			// Alarm 9001 is used for DAO failures, matching insertPaymentServiceMessage.
			AlarmLogger.sendEmailandLogAlarm("", EPWFProcessDef.BatchProcesses.PostingRecordsProcessing.toString(),
					"Caught EPWFDAOException: \n" + e,
					"POSTING RESPONSE RECORDS PROCESSOR FAILURE - EPWFDAOException",
					9001);
		} catch (Exception e)
		{
			log.error("Unexpected exception while processing posting records", e);
			// Any other exception raises an email without an alarm code.
			AlarmLogger.sendEmail("", EPWFProcessDef.BatchProcesses.PostingRecordsProcessing.toString(),
					"Caught Exception: \n" + e,
					"POSTING RESPONSE RECORDS PROCESSOR FAILURE - Exception");
			e.printStackTrace();
		}
		log.info(EPWFBatchLogFormatter.formatBatchProcessEnd(EPWFProcessDef.BatchProcesses.PostingRecordsProcessing.toString(),
				"PaymentPostingFileProcessor"));

	}

	/**
	 * Sets and retrieves the sourceApplication.
	 * 
	 * @param fileName
	 * @return
	 */
	private static String getSourceApplication(String fileName) {
		// Markers are checked in order, so a name holding both _CRIS_ and _LATIS_ yields CRIS.
		// Both _LATIS_ and _ARMS_ map to LATIS; for example "PAY_ARMS_01.txt" gives LATIS. A null
		// name or one with no marker returns null.
		log.info("(+) getSourceApplication()");
		String sourceApplication = null;
		if (fileName != null) {
			if (fileName.contains("_CRIS_")) {
				sourceApplication = EPWFReferenceDataConstants.APPLICATION_CD.CRIS.name();
			} else if (fileName.contains("_LATIS_") || fileName.contains("_ARMS_")) {
				sourceApplication = EPWFReferenceDataConstants.APPLICATION_CD.LATIS.name();
			} else if (fileName.contains("_PPP_")) {
				// if filename contains _PPP_ then sourceapplication=PPP
				sourceApplication = EPWFReferenceDataConstants.APPLICATION_CD.PPP.name();
			}
		}
		log.info("sourceApplication " + sourceApplication);
		log.info("(-) getSourceApplication()");
		return sourceApplication;
	}

	/**
	 * Build the record for refund. IP address is that which is available in
	 * the Original Payment Record.
	 * 
	 * @param originalPaymentRec
	 * Original <code>Payment</code> record for which refund has to be created
	 * @return <code>Payment</code> Returns the <code>Payment</code> record
	 * @throws Exception
	 */
	public static Payment buildRefundRecord(Payment originalPaymentRec, String fileName, Timestamp postedDTTM)
			throws ServiceLocatorException, Exception {
		// Builds an unsaved Payment that mirrors the original's payer, account, instrument and
		// classification fields. It is typed Refund with status Posted and points back to the
		// original through associatedPaymentId. No payment id is set here; createCompletePayment
		// assigns it.
		log.info("(+) buildRefundRecord()");
		String transactionType = null;
		String paymentMethod = null;
		String paymentSchedule = null;
		String sourceApplicationCd = null;

		Date paymentProcessingDate = null;
		Payment refundRec = new Payment();
		AuditingFields auditingFields = new AuditingFields();
		// Audit fields start empty; the allocations built in processBatch get their own empty
		// instances in the same way.
		refundRec.setAuditFields(auditingFields);

		refundRec.setSecCd(originalPaymentRec.getSecCd());
		refundRec.setInitiatingIp(originalPaymentRec.getInitiatingIp());
		refundRec.setVendorCustomerTypeCd(originalPaymentRec.getVendorCustomerTypeCd());
		refundRec.setConsentMediumCd(originalPaymentRec.getConsentMediumCd());

		// Input channel and source application take the file-name marker only when one is found;
		// otherwise the refund keeps the unset defaults of a new Payment.
		String sourceApplication = getSourceApplication(fileName);
		if (sourceApplication != null) {
			refundRec.setInputChannelCd(sourceApplication);
		}

		refundRec.setPayerFirstName(originalPaymentRec.getPayerFirstName());
		refundRec.setPayerLastName(originalPaymentRec.getPayerLastName());

		refundRec.setMaskedPaymentAcctNo(originalPaymentRec.getMaskedPaymentAcctNo());
		refundRec.setConvenienceFeeAmt(originalPaymentRec.getConvenienceFeeAmt());

		refundRec.setTotalTaxAmt(originalPaymentRec.getTotalTaxAmt());

		refundRec.setPaymentAmt(originalPaymentRec.getPaymentAmt());

		// This should be set to Refund
		transactionType = EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Refund.toString();
		sourceApplicationCd = sourceApplication != null ? sourceApplication : refundRec.getSourceApplicationCd();
		paymentMethod = originalPaymentRec.getPaymentMethodCd();
		paymentSchedule = originalPaymentRec.getPaymentScheduleCd();
		// The processing date is computed by the shared validation helper from the Refund type,
		// the original's schedule and method, the source code and the current time.
		paymentProcessingDate = PaymentValidationsHelper.determinePaymentProcessingDate(transactionType,
				paymentSchedule, sourceApplicationCd, paymentMethod, new java.util.Date());
		refundRec.setPaymentProcDt(paymentProcessingDate);
		refundRec.setSourceSysTransactionId(originalPaymentRec.getSourceSysTransactionId());
		refundRec.setAssociatedPaymentId(originalPaymentRec.getPaymentId());
		// This should be set to Refund
		refundRec.setTransactionTypCd(EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Refund.name());
		refundRec.setPaymentMethodCd(originalPaymentRec.getPaymentMethodCd());

		// Every refund built here gets this fixed reason code, whatever the posting row says.
		refundRec.setRefundRequestReasonCd("ManualRefund");
		refundRec.setBillingApplicationAccntId(originalPaymentRec.getBillingApplicationAccntId());
		refundRec.setCardLevelVal(originalPaymentRec.getCardLevelVal());
		refundRec.setPaymentProcessMethodCd(originalPaymentRec.getPaymentProcessMethodCd());
		refundRec.setEmailAdrs(originalPaymentRec.getEmailAdrs());
		refundRec.setWalletReferenceVal(originalPaymentRec.getWalletReferenceVal());
		refundRec.setVendorCustomerId(originalPaymentRec.getVendorCustomerId());
		refundRec.setBusinessNm(originalPaymentRec.getBusinessNm());
		refundRec.setFirstNm(originalPaymentRec.getFirstNm());
		refundRec.setLastNm(originalPaymentRec.getLastNm());
		refundRec.setOrderNo(originalPaymentRec.getOrderNo());

		refundRec.setPostedDttm(new Timestamp((new java.util.Date()).getTime()));

		refundRec.setPaymentTypeCd(originalPaymentRec.getPaymentTypeCd());
		refundRec.setBillingApplicationCd(originalPaymentRec.getBillingApplicationCd());
		refundRec.setCardTypeCd(originalPaymentRec.getCardTypeCd());
		refundRec.setDestApplicationCd(originalPaymentRec.getDestApplicationCd());
		refundRec.setCreatedApplicationCd(originalPaymentRec.getCreatedApplicationCd());
		refundRec.setLastModApplicationCd(originalPaymentRec.getLastModApplicationCd());
		// Created as already Posted, so processBatch never sends it through the posting branches.
		refundRec.setPaymentStatusCd(EPWFReferenceDataConstants.PAYMENT_STATUS.Posted.name());
		if (sourceApplication != null) {
			refundRec.setSourceApplicationCd(sourceApplication);
		}
		refundRec.setPaymentScheduleCd(originalPaymentRec.getPaymentScheduleCd());
		refundRec.setCustomerTypeCd(originalPaymentRec.getCustomerTypeCd());
		refundRec.setStatusReasonCd(originalPaymentRec.getStatusReasonCd());
		refundRec.setProjectCd(originalPaymentRec.getProjectCd());
		refundRec.setTarCd(originalPaymentRec.getTarCd());
		refundRec.setAcctRegionTypeCd(originalPaymentRec.getAcctRegionTypeCd());
		refundRec.setTaxExemptCd(originalPaymentRec.getTaxExemptCd());
		refundRec.setAchAllowedInd(originalPaymentRec.getAchAllowedInd());
		refundRec.setBankAcctTypeCd(originalPaymentRec.getBankAcctTypeCd());
		refundRec.setCardAllowedInd(originalPaymentRec.getCardAllowedInd());
		refundRec.setWalletTypeCd(originalPaymentRec.getWalletTypeCd());
		refundRec.setPaymentVerificationRefVal(originalPaymentRec.getPaymentVerificationRefVal());
		refundRec.setPaymentInstrumentRefVal(originalPaymentRec.getPaymentInstrumentRefVal());
		refundRec.setVendorCd(originalPaymentRec.getVendorCd());
		// The posted time ends up as the one passed in from the posting row; processBatch passes
		// the same value it gives to the original payment.
		refundRec.setPostedDttm(postedDTTM);
		log.info("(-)buildRefundRecord()");
		return refundRec;
	}

	/**
	 * This method builds the record to be persisted into PaymentServiceMessage
	 * Table
	 * 
	 * @param postingStatusRec
	 * @param paymentId
	 */
	public static Long buildAndInsertPaymentServiceMsgRecord(PostingStatus postingStatusRec, Long paymentId) {
		// Idempotent for each pair of payment and converted status. Existing Posting-type messages
		// are read, and a new one is inserted only if none has the same converted status.
		log.info("(+) buildAndInsertPaymentServiceMsgRecord()");
		try {
			boolean canRecPersisted = true;
			PaymentDao paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB(
					"com.minozo.epwf.services.dao.PaymentDao");
			List<PaymentServiceMessage> existingPSMList = paymentDao.getPaymentServiceMessagesByPaymentAndType(
					paymentId, EPWFReferenceDataConstants.SERVICE_TYPE_CD.Posting.name());
			// A Refund row converts to Posted, so for the original payment the message is skipped
			// when a Posted message already exists, for example from an earlier Posted row.
			String convertedPostingStatusCd = convertPostingStatus(postingStatusRec.getPostingStatusCd());
			log.info("Converted Posting Status Code " + convertedPostingStatusCd + "for payment id"
					+ postingStatusRec.getPayment_id());
			if (existingPSMList != null) {
				for (PaymentServiceMessage psm : existingPSMList) {
					// The comparison is case-insensitive, and it stops at the first match.
					if (convertedPostingStatusCd.equalsIgnoreCase(psm.getServiceStatusCd())) {
						canRecPersisted = false;
						log.info("The payment id " + paymentId
								+ " is already inserted into Payment Service Message table");
						break;
					}
				}
			}

			if (canRecPersisted) {
				insertPaymentServiceMessage(postingStatusRec, convertedPostingStatusCd, paymentId);
			}
		} catch (Exception e) {
			log.error("Error occured while persisting/Updating/Retrieving records to/from database", e);
			e.printStackTrace();
			AlarmLogger.sendEmail(paymentId.toString(),
					EPWFProcessDef.BatchProcesses.PostingRecordsProcessing.toString(),
					"Exception caught while inserting the PSM record: \n" + e.getMessage(),
					"POSTING RESPONSE FAILURE: Failed to insert PSM record");
			e.printStackTrace();
		}

		log.info("(-) buildAndInsertPaymentServiceMsgRecord()");
		// Returns the posting row's payment id, not the paymentId argument. For the refund call
		// these differ, since the message was written under the refund's id.
		return postingStatusRec.getPayment_id();

	}

	/**
	 * @param postingStatusRec
	 * @param convertedPostingStatusCd
	 * @param paymentId
	 */
	private static void insertPaymentServiceMessage(PostingStatus postingStatusRec, String convertedPostingStatusCd,
			Long paymentId) {
		log.info("(+) insertPaymentServiceMessage()");
		try {
			// One timestamp serves as both request and response time, since the posting outcome is
			// already known when the message is written.
			Timestamp currentTimestamp = DateUtil.getCurrentTimeStamp();
			PaymentServiceMessageTableDao paymentServMsgTblDao = (PaymentServiceMessageTableDao) ServiceLocator
					.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentServiceMessageTableDao");
			PaymentServiceMessageTable paymentServMsg = new PaymentServiceMessageTable();
			paymentServMsg.setPaymentId(paymentId);
			paymentServMsg.setServiceRequestDttm(currentTimestamp);
			paymentServMsg.setServiceResponseCd(postingStatusRec.getPostingResponseCd());
			paymentServMsg.setServiceResponseDsc(postingStatusRec.getPostingResponseDsc());
			paymentServMsg.setServiceResponseDttm(currentTimestamp);
			paymentServMsg.setServiceStatusCd(convertedPostingStatusCd);
			// The type is always Posting, which is the type buildAndInsertPaymentServiceMsgRecord
			// queries when checking for duplicates.
			paymentServMsg.setServiceTypeCd(EPWFReferenceDataConstants.SERVICE_TYPE_CD.Posting.name());
			paymentServMsg.setAuditFields(new AuditingFields());

			// createEntity is expected to fill in the generated message id that is logged next.
			paymentServMsgTblDao.createEntity(paymentServMsg);
			log.info("paymentServMsg record created with payment service message id:"
					+ paymentServMsg.getPaymentServiceMessageId());
		} catch (EPWFDAOException e) {
			// DAO and lookup failures raise an alarm code only, with no email, and are not
			// rethrown, so the caller sees a normal return.
			log.error("Error occured while persisting/Updating/Retrieving records to/from database", e);
			AlarmLogger.sendMessage(9001);
		} catch (ServiceLocatorException e) {
			log.error("Service Locator Exception", e);
			AlarmLogger.sendMessage(9000);
		}
		log.info("(-) insertPaymentServiceMessage()");
	}

	/**
	 * This method determines the Service Status corresponding to the Posting
	 * Status and returns the converted Service Status CD
	 * 
	 * @param postingStatusCd
	 * 
	 */
	private static String convertPostingStatus(String postingStatusCd) {
		log.info("(+) convertPostingStatus()");
		String serviceStatusCd = null;
		// Pending maps to Posting_Pending, Erred to Posting_Error, and both Posted and Refund to
		// Posted. Any other code returns null. The input is trimmed before each comparison.
		if (EPWFReferenceDataConstants.POSTING_STATUS.Pending.name().equalsIgnoreCase(postingStatusCd.trim())) {
			serviceStatusCd = EPWFReferenceDataConstants.SERVICE_STATUS_CD.Posting_Pending.name();
		} else if (EPWFReferenceDataConstants.POSTING_STATUS.Erred.name().equalsIgnoreCase(postingStatusCd.trim())) {
			serviceStatusCd = EPWFReferenceDataConstants.SERVICE_STATUS_CD.Posting_Error.name();
		} else if (EPWFReferenceDataConstants.POSTING_STATUS.Posted.name().equalsIgnoreCase(postingStatusCd.trim())) {
			serviceStatusCd = EPWFReferenceDataConstants.SERVICE_STATUS_CD.Posted.name();
		} else if (EPWFReferenceDataConstants.POSTING_STATUS.Refund.name().equalsIgnoreCase(postingStatusCd.trim())) {
			serviceStatusCd = EPWFReferenceDataConstants.SERVICE_STATUS_CD.Posted.name();
		}
		log.info("Service Status Cd :" + serviceStatusCd);
		log.info("(-) convertPostingStatus()");
		return serviceStatusCd;
	}

	/**
	 * This method creates Records in TaxEvaluationRequest Table with Tax
	 * Evaluation Status =Pending for the refund/chargeback transactions
	 * 
	 * @param paymentRec
	 * 
	 */
	private static void CreateTaxRecordsInPendingStatus(Payment paymentRec) throws EPWFDAOException,
			ServiceLocatorException, IOException {
		log.info("(+) CreateTaxRecordsInPendingStatus()");
		ServiceLocator serviceLocator = ServiceLocator.getInstance();
		TaxEvaluationDao taxDao = (TaxEvaluationDao) serviceLocator
				.getEJB("com.minozo.epwf.services.dao.TaxEvaluationDao");
		log.info("Got TaxEvaluationDao");
		// The tax data is read from the associated (original) payment and copied under this
		// payment's own id, so the refund or chargeback gets its own Pending evaluation.
		Long paymentId = paymentRec.getPaymentId();
		Long associatedPaymentId = paymentRec.getAssociatedPaymentId();
		TaxEvaluationRequest taxRecord = taxDao.getTaxEvaluationByPaymentId(associatedPaymentId);
		// With no evaluation on the associated payment, nothing is created and a line is written
		// to the shared report instead.
		if (taxRecord != null) {
			TaxEvaluationRequest ter = new TaxEvaluationRequest();
			buildTaxEvaluationRequest(taxRecord, ter, paymentId);

			// The generated id is read but not used; the persisted entity carries the copied
			// jurisdiction taxes built below.
			taxDao.createEntity(ter).getTaxEvaluationId();
			log.info("Creating TaxEvaluationRequest Record");

		} else {
			wrtr.write("Tax evaluation request could not be created for payment id"+paymentId);
			wrtr.newLine();
			wrtr.newLine();
		}
		log.info("(-) CreateTaxRecordsInPendingStatus()");
	}

	/**
	 * This method Sets the values from the Original ID record to the Newly
	 * Created Record (ter)
	 * 
	 * @param taxRecord
	 * @param ter
	 * @param paymentId
	 * 
	 */
	private static void buildTaxEvaluationRequest(TaxEvaluationRequest taxRecord, TaxEvaluationRequest ter,
			Long paymentId) throws EPWFDAOException, ServiceLocatorException {
		log.info(EPWFLogFormatter.formatStartMethod());
		log.info("Setting AuditingFields");
		// One AuditingFields instance is shared by the new evaluation and all of its copied
		// jurisdiction taxes, and its timestamp also serves as the evaluation time.
		AuditingFields auditFields = new AuditingFields();
		auditFields.setCreatedBy("EPWF_APP");
		Timestamp mils = new Timestamp(Calendar.getInstance().getTimeInMillis());
		// set timestamp of inserted record
		auditFields.setCreationDate(mils);
		auditFields.setLastUpdatedBy("EPWF_APP");
		auditFields.setLastUpdateDate(mils);
		ter.setAuditFields(auditFields);
		ter.setPaymentId(paymentId);
		log.info("paymentId is" + paymentId);
		ter.setStateCd(taxRecord.getStateCd());
		ter.setTarCd(taxRecord.getTarCd());
		// The copy always starts as Pending, whatever status the source evaluation had.
		ter.setTaxEvaluationStatusCd("Pending");
		ter.setTaxRecordCnt(taxRecord.getTaxRecordCnt());
		ter.setTotalTaxAmt(taxRecord.getTotalTaxAmt());
		ter.setTaxEvaluationDttm(mils);
		JurisdictionTax jurisDictionax = null;
		// Each source jurisdiction tax gets a new instance linked back to ter, so none are shared
		// with the source evaluation.
		HashSet<JurisdictionTax> juristax = new HashSet<JurisdictionTax>();
		Set<JurisdictionTax> jtax = taxRecord.getJurisdictionTaxes();
		System.out.println("size of jtax" + (jtax != null ? jtax.size() : 0));
		// When the source has no jurisdiction taxes, ter's collection is left unset rather than
		// set to an empty set.
		if (jtax != null) {
			for (JurisdictionTax existingJtaxRecord : jtax) {
				System.out.println("start for loop");
				jurisDictionax = new JurisdictionTax();
				jurisDictionax.setJurisdictionPhraseTxt(existingJtaxRecord.getJurisdictionPhraseTxt());
				jurisDictionax.setAuditFields(auditFields);
				jurisDictionax.setTaxAccrualInd(existingJtaxRecord.getTaxAccrualInd());
				// tax base amt
				jurisDictionax.setTaxBaseAmt(existingJtaxRecord.getTaxBaseAmt());
				jurisDictionax.setTaxBaseDistributionAmt(existingJtaxRecord.getTaxBaseDistributionAmt());
				// tax base net amt
				jurisDictionax.setTaxBaseNetAmt(existingJtaxRecord.getTaxBaseNetAmt());
				jurisDictionax.setTaxBaseTierCd(existingJtaxRecord.getTaxBaseTierCd());
				jurisDictionax.setTaxBaseVal(existingJtaxRecord.getTaxBaseVal());
				jurisDictionax.setTaxDistributionCd(existingJtaxRecord.getTaxDistributionCd());
				// taxevaluation objct
				jurisDictionax.setTaxEvaluation(ter);
				jurisDictionax.setTaxFinancialMainCd(existingJtaxRecord.getTaxFinancialMainCd());
				jurisDictionax.setTaxFinancialSubCd(existingJtaxRecord.getTaxFinancialSubCd());
				jurisDictionax.setTaxId(existingJtaxRecord.getTaxId());
				jurisDictionax.setTaxJurisdictionTyp(existingJtaxRecord.getTaxJurisdictionTyp());
				jurisDictionax.setTaxRate(existingJtaxRecord.getTaxRate());
				jurisDictionax.setTaxTyp(existingJtaxRecord.getTaxTyp());
				jurisDictionax.setTaxJurisdictionId(existingJtaxRecord.getTaxJurisdictionId());
				juristax.add(jurisDictionax);
			}
			ter.setJurisdictionTaxes(juristax);
			log.info("jurisdiction tax list" + juristax);
		}
	}

	/**
	 * This method can be used to initiate the payment tax subprocess
	 * programmatically
	 * 
	 * @throws RemoteException
	 * @throws ProcessException
	 * @throws ControlledActivityException
	 * @throws DataAccessException
	 * @throws ServiceLocatorException
	 */
	public static void invokeTaxSubProcess(Long paymentId) throws ServiceLocatorException, ProcessException,
			DataAccessException, RemoteException, ControlledActivityException, IOException {

		log.info("(+)invokeTaxSubProcess");

		try {
			// Any failure in the lookup or the launch is caught below, so a tax launch problem
			// never stops the posting batch.
			ProcessManager processMgr = (ProcessManager) ServiceLocator.getInstance().getEJB(
					"com.minozo.mdw.services.process.ProcessManager");
			log.info("process id:" + processMgr.findProcessId("Tax SubProcess", 0));

			// Only positive ids launch the subprocess. A null or non-positive id does nothing and
			// writes no report line.
			if (paymentId != null && paymentId > 0) {
				// The process id is looked up again here, so the logged value and the launched one
				// come from two separate calls.
				processMgr.launchProcess(processMgr.findProcessId("Tax SubProcess", 0),
						String.valueOf(paymentId), "EXTERNAL_EVENT", paymentId, null, null, null);
			}
		} catch (Exception e) {
			// Adds a line to the shared report, then sends an email and logs alarm 9003 as a
			// warning.
			log.info("exception occured in launching Tax subprocess");
			wrtr.write("Failed in Launching Tax Sub Processfor PaymentId"+paymentId);
			wrtr.newLine();
			wrtr.newLine();
			// Send Email
			AlarmLogger.sendEmailandLogAlarm(paymentId.toString(),
					EPWFProcessDef.BatchProcesses.PostingRecordsProcessing.toString(),
					"Exception caught while invoking tax sub process: \n" + e,
					"PostingProc WARNING: Failed to invoke tax sub process", 9003);
		}
		log.info("(-)invokeTaxSubProcess");

	}

	/*
	 * Verifies co-relation between CRIS and ENS responses and returns the STATUS value based on CRIS
	 * and ENS posting status.
	 */
	public static String determinePaymentPostingStatus(Set<PostingAllocation> postingAllocationDetails,
			String postingStatusCd) {

		// The input status stands for the CRIS/LATIS side. The ENS status is read from the
		// allocations, and the last ENS allocation found wins when there are several.
		String crisOrArmsStatus = postingStatusCd;
		String ensStatus = null;
		String paymentStatusDecided = null;
		for (PostingAllocation postingAllocationRec : postingAllocationDetails) {
			if (EPWFReferenceDataConstants.Billing_App_Cd.ENS.name().equals(postingAllocationRec.getBillingAppCd())) {
				ensStatus = postingAllocationRec.getPostingStatusCd();
			}
		}

		// The pair table applies only when there are exactly two allocations, taken to be one
		// CRIS/LATIS and one ENS.
		if (postingAllocationDetails.size() == 2) {
			// Posted with an ENS Posted gives Posted. Posted with an ENS Posting_Error also gives
			// Posted.
			if (EPWFReferenceDataConstants.PAYMENT_STATUS.Posted.name().equals(crisOrArmsStatus)
					&& EPWFReferenceDataConstants.PAYMENT_STATUS.Posted.name().equals(ensStatus)) {
				paymentStatusDecided = EPWFReferenceDataConstants.PAYMENT_STATUS.Posted.name();
			} else if (EPWFReferenceDataConstants.PAYMENT_STATUS.Posting_Error.name().equals(crisOrArmsStatus)
					&& EPWFReferenceDataConstants.PAYMENT_STATUS.Posting_Error.name().equals(ensStatus)) {
				paymentStatusDecided = EPWFReferenceDataConstants.PAYMENT_STATUS.Posting_Error.name();
			} else if (EPWFReferenceDataConstants.PAYMENT_STATUS.Posting_Pending.name().equals(crisOrArmsStatus)
					&& EPWFReferenceDataConstants.PAYMENT_STATUS.Posted.name().equals(ensStatus)) {
				// Posting_Pending gives Posting_Pending whether ENS is Posted or Posting_Error,
				// while Posting_Error with an ENS Posted stays Posting_Error.
				paymentStatusDecided = EPWFReferenceDataConstants.PAYMENT_STATUS.Posting_Pending.name();
			} else if (EPWFReferenceDataConstants.PAYMENT_STATUS.Posting_Pending.name().equals(crisOrArmsStatus)
					&& EPWFReferenceDataConstants.PAYMENT_STATUS.Posting_Error.name().equals(ensStatus)) {
				paymentStatusDecided = EPWFReferenceDataConstants.PAYMENT_STATUS.Posting_Pending.name();
			} else if (EPWFReferenceDataConstants.PAYMENT_STATUS.Posted.name().equals(crisOrArmsStatus)
					&& EPWFReferenceDataConstants.PAYMENT_STATUS.Posting_Error.name().equals(ensStatus)) {
				paymentStatusDecided = EPWFReferenceDataConstants.PAYMENT_STATUS.Posted.name();
			} else if (EPWFReferenceDataConstants.PAYMENT_STATUS.Posting_Error.name().equals(crisOrArmsStatus)
					&& EPWFReferenceDataConstants.PAYMENT_STATUS.Posted.name().equals(ensStatus)) {
				paymentStatusDecided = EPWFReferenceDataConstants.PAYMENT_STATUS.Posting_Error.name();
			}
		} else if (postingAllocationDetails.size() == 1) {
			// A single allocation takes the input status as it is.
			if (crisOrArmsStatus != null) {
				paymentStatusDecided = crisOrArmsStatus;
			}
		}

		// Pairs not in the table, such as an ENS Posting_Pending or a missing ENS, and allocation
		// counts other than one or two all fall back to the input status. With the current table,
		// the CRIS/LATIS status therefore decides every outcome.
		if (paymentStatusDecided != null) {
			return paymentStatusDecided;
		} else {
			return crisOrArmsStatus;
		}

	}

}
