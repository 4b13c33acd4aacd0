/*
 * Settles one batch of staged vendor transactions against payment records. processBatch(Map) looks
 * up the batch DAO and declines to run while any VendorTrans batch is Inprogress or Failed.
 * Otherwise it fetches the earliest Loaded batch and passes it to processBatch(BatchTransaction).
 * That method marks the batch Inprogress and walks its Pending staging records, choosing an action
 * for each from its transaction type and status: updating or creating a payment, writing a payment
 * service message row, possibly running NachaComplianceProcess synchronously, launching notes and
 * notifications, and finally marking the record Processed. The batch becomes Processed only when
 * the DAO reports no unprocessed records; otherwise it stays Inprogress, which the next run's
 * previous-batch check finds. The two DAO fields are instance state filled inside processBatch and
 * read by the helper methods, so those helpers work only after the lookups.
 */
package com.minozo.epwf.batch.settlement;

import com.minozo.epwf.batch.EPWFBatchProcessorBase;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFBatchLogFormatter;
import com.minozo.epwf.common.EPWFProcessDef;
import com.minozo.epwf.common.constants.EPWFVendorConstants;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.NotificationProcessHelper;
import com.minozo.epwf.common.utils.VendorTransactionHelper;
import com.minozo.epwf.model.BatchTransaction;
import com.minozo.epwf.model.CardTypeDef;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.PaymentProcessRuleRef;
import com.minozo.epwf.model.PaymentServiceMessageTable;
import com.minozo.epwf.model.StageVendorTransaction;
import com.minozo.epwf.services.cache.CardTypeDefCache;
import com.minozo.epwf.services.cache.PaymentProcessRuleRefCache;
import com.minozo.epwf.services.dao.BatchTransactionDao;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.services.dao.PaymentServiceMessageTableDao;
import com.minozo.epwf.services.dao.StageVendorTransactionDAO;
import com.minozo.mdw.common.exception.DataAccessException;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.services.process.ProcessException;
import com.minozo.mdw.services.process.ProcessManager;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Batch processor for the vendor transactions of a loaded VendorTrans batch.
 * Run by the VendorTransBatchProcesserQuartzJob.
 */
public class VendorTransBatchProcesser extends EPWFBatchProcessorBase<String> {
	/**
	 * Element name of this batch processor
	 */
	public static final String ELEMENT_NAME = "VendorTransBatchProcesser";

	private static Log log = LogFactory.getLog(VendorTransBatchProcesser.class);

	/**
	 * Looked up in processBatch(Map), or in processBatch(BatchTransaction) when still null;
	 * isPreviousBatchesValidated and setBatchTransactionStatus read it without checking, so it
	 * must be set before either of them runs.
	 */
	private BatchTransactionDao batchTransactionDao = null;

	/**
	 * Fetched again at the start of each processBatch(BatchTransaction) call; updatePaymentRec
	 * reads it and depends on that lookup having happened first.
	 */
	private PaymentDao paymentDao = null;

	/**
	 * Returns a new empty map on each call, so callers get no keys and can change the map without
	 * affecting later calls.
	 */
	@Override
	public Map<String, ArrayList<String>> getKeyValues() {
		return new HashMap<String, ArrayList<String>>();
	}

	/**
	 * Checks that no previous VendorTrans batch is in progress or failed,
	 * then picks the earliest VendorTrans batch in "loaded" status and
	 * processes it.
	 */
	@Override
	public void processBatch(Map<String, String> arguments) {

		// Any failure in the DAO lookup, the previous-batch check or the batch fetch ends this run
		// with one logged alarm; processBatch(BatchTransaction) catches the exceptions of its own
		// try block itself.
		try {
			// Getting a instance of the BatchTransactionDao class
			batchTransactionDao = (BatchTransactionDao) ServiceLocator
					.getInstance().getEJB(
							"com.minozo.epwf.services.dao.BatchTransactionDao");

			// Create a list of batch status which is to be verified for
			// validating the Previous Batch
			List<String> batchStatuses = new ArrayList<String>();
			// Inprogress is included because a batch left with unprocessed records keeps that
			// status; a batch in either of these two states blocks the run.
			batchStatuses
					.add(EPWFReferenceDataConstants.BATCH_STATUS_CD.Inprogress
							.name());
			batchStatuses
					.add(EPWFReferenceDataConstants.BATCH_STATUS_CD.Failed
							.name());
			// Validating if the Previous VendorTrans batch is successfully
			// processed
			boolean isPreviousBatchValid = isPreviousBatchesValidated(batchStatuses);

			// if false is returned, processing the current batch is skipped
			if (!isPreviousBatchValid) {
				// No alarm is sent here: isPreviousBatchesValidated has already sent one per
				// blocking batch, and no batch status is changed.
				return;
			}

			// This method call is to pick a VendorTrans batch which has
			// earliest receipt time and is in "loaded" status
			BatchTransaction batchTransactionRec = batchTransactionDao
					.getEarliestPendingBatchRecordByTxnTypeStatus(
							EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP.VendorTrans
									.toString(),
							EPWFReferenceDataConstants.BATCH_STATUS_CD.Loaded
									.name());

			// Process the VendorTrans Batch
			processBatch(batchTransactionRec);

		} catch (EPWFDAOException e) {
			// No batch record is updated on these failure paths, so a Loaded batch stays Loaded
			// for a later run to pick up.
			log
					.error(
							"Exception caught in VendorTransBatchProcesser - in the DAO class ",
							e);
			AlarmLogger.sendEmailandLogAlarm(
					null,
					EPWFProcessDef.BatchProcesses.VendorTransBatchProc
							.toString(),
					"Caught EPWFDAOException: \n" + e.getMessage(),
					"VendorTransBatch FAILURE - EPWFDAOException",
					9001);
		} catch (ServiceLocatorException e) {
			log
					.error(
							"Exception caught in VendorTransBatchProcesser - while getting instance of Service Locator ",
							e);
			AlarmLogger
					.sendEmailandLogAlarm(
							null,
							EPWFProcessDef.BatchProcesses.VendorTransBatchProc
									.toString(),
							"Caught ServiceLocatorException: \n"
									+ e.getMessage(),
							"VendorTransBatch FAILURE - ServiceLocatorException",
							9000);
		} catch (Exception e) {
			// Catches everything else, including runtime failures from the DAO calls, and reports
			// it under the generic failure subject.
			log.error("Exception caught in VendorTransBatchProcesser - ", e);
			AlarmLogger.sendEmailandLogAlarm(
					null,
					EPWFProcessDef.BatchProcesses.VendorTransBatchProc
							.toString(),
					"Caught ServiceLocatorException: \n" + e.getMessage(),
					"VendorTransBatch FAILURE - Exception",
					9007);
		}
	}

	/**
	 * Processes a single Batch of vendortransactions
	 * 
	 * @param batchTransactionRec
	 *            entity bean object
	 */
	public void processBatch(BatchTransaction batchTransactionRec) {

		// Written before the try, so the start line is logged even when the DAO lookups below
		// fail.
		log.info(EPWFBatchLogFormatter.formatBatchProcessStart(
				EPWFProcessDef.BatchProcesses.VendorTransBatchProc.toString(),
				"VendorTransBatchProcesser"));

		// Declared outside the try so it is in scope for the whole record loop; it is assigned
		// once per call below.
		PaymentServiceMessageTableDao paymentServiceMessageTableDao = null;
		StageVendorTransactionDAO stageVendorTransDao = null;
		// Set only on the CE paths, where it is passed to updatePaymentStatus.
		String paymentStatus = null;
		// These tracking variables live across loop iterations. A D or C record whose status is
		// not CE, SC or SE is left unprocessed, so it never reaches the notes step or the Processed
		// update.
		Long masterReqIdForNotesAndNotifications = 0L;
		// Status string handed to the notes and notifications launch; it differs per path, for
		// example Capture_Error for D or C records in CE and Settlement_Error for D records in SE.
		String paymentStatusForNotesAndNotifications = null;
		// Scratch values shared by the SE, B and R paths: the transaction type given to
		// buildAssociatedPaymentRec, the complete original payment, and the associated payment
		// built from them. Each path assigns all three before use, so values left by an earlier
		// record are not read.
		String paymentTransTyp = null;
		Payment orgPaymentRec = null;
		Payment associatedPaymentRec = null;
		// Holds the message row built for the current record and then the stored entity returned
		// by createEntity, whose id is logged.
		PaymentServiceMessageTable psm = null;

		// Failures in the DAO lookups, the Inprogress update, the record fetch or the final count
		// end the whole call; if they happen after the Inprogress update, the batch keeps that
		// status.
		try {

			// Getting a instance of the BatchTransactionDao class , if not
			// retrieved during top level check
			if (batchTransactionDao == null) {
				// Needed because this overload is public and can be called without
				// processBatch(Map), which is where the field is normally set.
				batchTransactionDao = (BatchTransactionDao) ServiceLocator
						.getInstance().getEJB(
								"com.minozo.epwf.services.dao.BatchTransactionDao");
			}

			// Getting a instance of the PaymentDao class
			paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB(
					"com.minozo.epwf.services.dao.PaymentDao");

			// Persists one payment service message row for each D, C, B or R record that gets past
			// its checks.
			paymentServiceMessageTableDao = (PaymentServiceMessageTableDao) ServiceLocator
					.getInstance().getEJB(
							"com.minozo.epwf.services.dao.PaymentServiceMessageTableDao");

			// Getting a instance of the
			// StageVendorTransactionDAO class
			stageVendorTransDao = (StageVendorTransactionDAO) ServiceLocator
					.getInstance()
					.getEJB(
							"com.minozo.epwf.services.dao.StageVendorTransactionDAO");

			// A null batch means no Loaded VendorTrans batch was found; the else branch raises an
			// alarm and changes nothing.
			if (batchTransactionRec != null) {
				// Marked Inprogress with a null receipt time before any record work. If the run
				// stops before the end, the batch keeps that status, and
				// isPreviousBatchesValidated refuses later runs for as long as it does.
				setBatchTransactionStatus(
						batchTransactionRec,
						EPWFReferenceDataConstants.BATCH_STATUS_CD.Inprogress
								.name(), null);

				// For a Batch pick all the records in pending status
				List<StageVendorTransaction> stageVendorTransactionList = stageVendorTransDao
						.getStageVendorTransRecsByBatchIdAndRecStatus(
								batchTransactionRec.getBatchTransactionId(),
								EPWFReferenceDataConstants.RECORD_STATUS_CD.Pending
										.name());
				// This is not reset for each record. The CE and SC paths set it to the original
				// payment's id, and the SE, B and R paths set it to the newly created chargeback
				// or reversal payment id. An N record sets it to null before it is marked Processed.
				Long paymentIdToUpdate = 0l;

				// Each record has its own try, so a failure on one record is logged, leaves that
				// record Pending and lets the loop continue with the next.
				for (StageVendorTransaction stageVendorTransRec : stageVendorTransactionList) {
					try {
						log
								.info("Processing Started For Stage Vendor Trans Record ID:"
										+ stageVendorTransRec
												.getStageVendorTranId());

						// For records with no original payment id, a non-N record is either
						// settled inside this block or skipped, and it never reaches the type
						// dispatch below. An N record falls through to the N branch.
						if (stageVendorTransRec.getOriginalPaymentId() == null) {

							// Non Cents records without a payment id are
							// handled further below
							if (!(EPWFVendorConstants.VENDOR_TRANSACTION_TYPE.N.toString()
									.equals(stageVendorTransRec
											.getTransactionTypCd()))) {

								// If paymentId is null and Payment Amount is
								// non-zero or the processor is not JPMC, log
								// Alarm and continue with next record
								if ((stageVendorTransRec.getPaymentAmt() != null && !stageVendorTransRec
										.getPaymentAmt().equals(new Double(0.0)))
										|| !EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.JPMC
												.name()
												.equalsIgnoreCase(
														stageVendorTransRec
																.getPaymentProcessorCd())) {
									// Alarms when the amount is present and not 0.0, or when the
									// processor code does not match the vendor constant, compared
									// ignoring case. For example, an amount of 25.0 alarms, while
									// an amount of 0.0 or null alarms only with a non-matching
									// processor. A skipped record stays Pending and keeps the
									// batch from reaching Processed.
									log
											.info("PaymentID is null for stageVendorTransId :"
													+ stageVendorTransRec
															.getStageVendorTranId());
									// The email is keyed by the staging record id, because there
									// is no payment id to use.
									AlarmLogger
											.sendEmail(
													stageVendorTransRec
															.getStageVendorTranId()
															.toString(),
													EPWFProcessDef.BatchProcesses.VendorTransBatchProc
															.toString(),
													"VendorTransBatch FAILURE - PaymentID is null for stageVendorTransId :"
															+ stageVendorTransRec
																	.getStageVendorTranId(),
													"VendorTransBatch FAILURE - PaymentID is null in stageVendorTransRec");
									continue;
								}

								// record in staging table with paymentId null
								if ((EPWFVendorConstants.VENDOR_TRANSACTION_TYPE.R.toString()
										.equals(stageVendorTransRec
												.getTransactionTypCd()) || EPWFVendorConstants.VENDOR_TRANSACTION_TYPE.B
										.toString().equals(
												stageVendorTransRec
														.getTransactionTypCd()))
										&& EPWFReferenceDataConstants.TRANSACTION_STATUS_CD.SC.name()
												.equals(
														stageVendorTransRec
																.getTransStatusCd())) {
									// The amount check above already required the matching
									// processor here, so the payment method alone decides whether
									// the process runs. A record that skips the process is still
									// marked Processed.
									try {
										// For JPMC $0 transactions: Check if
										// pymnt method is ACH and pymnt
										// procesor
										// is JPMC, and if so, call Nacha
										if (EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.JPMC
												.name()
												.equalsIgnoreCase(
														stageVendorTransRec
																.getPaymentProcessorCd())
												&& EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ACH
														.name()
														.equalsIgnoreCase(
																stageVendorTransRec
																		.getVendorPmtMtd())) {
											log
													.info("Launching Nacha Compliance Process -");
											String procname = "NachaComplianceProcess";
											ServiceLocator locator = ServiceLocator
													.getInstance();
											ProcessManager procMgr = (ProcessManager) locator
													.getEJB("com.minozo.mdw.services.process.ProcessManager");

											// Each launch looks up the ProcessManager and the
											// process id by name again, once per record.
											Long processId = procMgr
													.findProcessId(procname, 0);

											// Runs synchronously with the staging record id passed
											// as a string, so the record is marked Processed only
											// after the process returns.
											procMgr
													.executeSynchronousProcess(
															processId,
															0L,
															""
																	+ stageVendorTransRec
																			.getStageVendorTranId(),
															null, null, 1);

											log
													.info("Successful return from NachaComplianceProcess for R/B 0$ record");

										}

									} catch (Exception e) {
										// Any exception leaves this record Pending; only the fixed
										// message is logged, not the exception itself.
										log
												.error("Error occured while launching or inside the Nacha Compliance Process.");
										continue;
									}
									// Every path that reaches the notes step assigns this variable
									// again first, so this null is never passed there; it only
									// clears the value left by an earlier record.
									masterReqIdForNotesAndNotifications = null;
									// Marked Processed with a null payment id, because no payment
									// was created or changed for this record.
									stageVendorTransDao
											.updateStageVendorRecordStatus(
													stageVendorTransRec
															.getStageVendorTranId(),
													EPWFReferenceDataConstants.RECORD_STATUS_CD.Processed
															.name(),
													"EPWF_APP",
													null);
								}

								continue;
							}
						}

						// D and C records are dispatched on their transaction status. CE and SC
						// update the original payment, SE creates an associated payment, and any
						// other status is skipped and stays Pending.
						if (EPWFVendorConstants.VENDOR_TRANSACTION_TYPE.D.toString()
								.equals(stageVendorTransRec.getTransactionTypCd())) {

							// If Payment Status == CE , set payment status to
							// Capture
							// Error
							// Else If Payment Status == SC, set payment status
							// to
							// Settlement_Completed
							// Else If Payment Status == SE, insert a chargeback
							// record

							if (EPWFReferenceDataConstants.TRANSACTION_STATUS_CD.CE
									.name()
									.equals(
											stageVendorTransRec
													.getTransStatusCd())) {
								paymentStatus = EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Error
										.name();
								// updatePaymentStatus returns the updated payment; its id becomes
								// the payment id written to the staging record when it is marked
								// Processed.
								Payment pay = paymentDao.updatePaymentStatus(
										stageVendorTransRec
												.getOriginalPaymentId(),
										paymentStatus,
										"EPWF_APP");
								paymentIdToUpdate = pay.getPaymentId();
								// The message row is tied to the original payment with service
								// type Capture and status Capture_Error; createEntity returns the
								// stored row, whose id is logged.
								psm = VendorTransactionHelper
										.buildPSMRec(
												stageVendorTransRec,
												stageVendorTransRec
														.getOriginalPaymentId(),
												EPWFReferenceDataConstants.SERVICE_TYPE_CD.Capture
														.toString(),
												EPWFReferenceDataConstants.SERVICE_STATUS_CD.Capture_Error
														.toString());
								psm = paymentServiceMessageTableDao
										.createEntity(psm);

								log
										.info("Inserted a record in Payment Service Message Table for Payment :"
												+ stageVendorTransRec
														.getOriginalPaymentId()
												+ " PaymentServiceMessageId : "
												+ psm
														.getPaymentServiceMessageId());
								paymentStatusForNotesAndNotifications = EPWFReferenceDataConstants.SERVICE_STATUS_CD.Capture_Error
										.toString();
								masterReqIdForNotesAndNotifications = stageVendorTransRec
										.getOriginalPaymentId();

								// Looks up a process rule by the payment's input channel and
								// source application, with rule name IsDOCSNotationReq, value Y
								// and wallet type REC. The subscription failure process is
								// launched only when a rule exists and the payment is Recurring. C
								// records in CE do not run this check.
								PaymentProcessRuleRefCache paymentProcessRuleRefCache = PaymentProcessRuleRefCache
										.getInstance();
								PaymentProcessRuleRef paymentProcessRuleRefForDocs = paymentProcessRuleRefCache
										.getPaymentProcRule(
												pay.getInputChannelCd(),
												pay.getSourceApplicationCd(),
												"IsDOCSNotationReq",
												"Y",
												EPWFReferenceDataConstants.WALLET_TYPE.REC.name());
								if (paymentProcessRuleRefForDocs != null) {
									if (EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.Recurring
											.toString().equals(
													pay.getPaymentScheduleCd())) {
										// If this launch throws, the per-record catch handles it
										// after the status update and message row are already
										// written, and the staging record stays Pending.
										notifySubscriptionPaymentFailure(pay,
												stageVendorTransRec
														.getStageVendorTranId());
									}
								}

							} else if (EPWFReferenceDataConstants.TRANSACTION_STATUS_CD.SC
									.name()
									.equals(
											stageVendorTransRec
													.getTransStatusCd())) {
								// updatePaymentRec loads the payment, sets Settlement_Completed,
								// copies the account, method, card and vendor ids from the staging
								// record, then merges it.
								Payment pay = updatePaymentRec(stageVendorTransRec);
								paymentIdToUpdate = pay.getPaymentId();
								psm = VendorTransactionHelper
										.buildPSMRec(
												stageVendorTransRec,
												stageVendorTransRec
														.getOriginalPaymentId(),
												EPWFReferenceDataConstants.SERVICE_TYPE_CD.Capture
														.toString(),
												EPWFReferenceDataConstants.SERVICE_STATUS_CD.Capture_Completed
														.toString());
								psm = paymentServiceMessageTableDao
										.createEntity(psm);
								log
										.info("Inserted a record in Payment Service Message Table for Payment :"
												+ stageVendorTransRec
														.getOriginalPaymentId()
												+ " PaymentServiceMessageId : "
												+ psm
														.getPaymentServiceMessageId());
								// For D records in SC the notes launch gets Capture_Completed,
								// while C records in SC pass Settlement_Completed.
								paymentStatusForNotesAndNotifications = EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Completed
										.name();
								masterReqIdForNotesAndNotifications = stageVendorTransRec
										.getOriginalPaymentId();
							} else if (EPWFReferenceDataConstants.TRANSACTION_STATUS_CD.SE
									.name()
									.equals(
											stageVendorTransRec
													.getTransStatusCd())) {
								// Builds a Chargeback payment from the complete original payment
								// and this record; the C branch does the same with
								// ChargebackReversal.
								paymentTransTyp = EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Chargeback
										.name();
								orgPaymentRec = paymentDao
										.getCompletePayment(stageVendorTransRec
												.getOriginalPaymentId());
								associatedPaymentRec = VendorTransactionHelper
										.buildAssociatedPaymentRec(
												orgPaymentRec,
												stageVendorTransRec,
												paymentTransTyp);

								// A null from buildAssociatedPaymentRec skips the record: no
								// payment or message row is created, and the record stays Pending.
								if (associatedPaymentRec == null) {
									continue;
								} else {
									// The Processed update and the message row use this new
									// payment's id, while the log line and the notes launch below
									// use the original payment id.
									Long paymentId = paymentDao
											.createCompletePayment(associatedPaymentRec);
									paymentIdToUpdate = paymentId;
									psm = VendorTransactionHelper
											.buildPSMRec(
													stageVendorTransRec,
													paymentId,
													EPWFReferenceDataConstants.SERVICE_TYPE_CD.Settlement
															.toString(),
													EPWFReferenceDataConstants.SERVICE_STATUS_CD.Settlement_Completed
															.toString());
									psm = paymentServiceMessageTableDao
											.createEntity(psm);
									log
											.info("Inserted a record in Payment Service Message Table for Payment :"
													+ stageVendorTransRec
															.getOriginalPaymentId()
													+ " PaymentServiceMessageId : "
													+ psm
															.getPaymentServiceMessageId());
								}
								// Notes for a D record in SE are launched on the original payment
								// with Settlement_Error.
								paymentStatusForNotesAndNotifications = EPWFReferenceDataConstants.SERVICE_STATUS_CD.Settlement_Error
										.toString();
								masterReqIdForNotesAndNotifications = stageVendorTransRec
										.getOriginalPaymentId();
							} else {
								// Any other status leaves the record Pending and untouched.
								continue;
							}

						} else if (EPWFVendorConstants.VENDOR_TRANSACTION_TYPE.C.toString()
								.equals(stageVendorTransRec.getTransactionTypCd())) {

							// If Payment Status == CE , set payment status to
							// Capture
							// Error
							// Else If Payment Status == SC, set payment status
							// to
							// Settlement_Completed
							// Else If Payment Status == SE, insert a Chageback
							// Reversal record

							if (EPWFReferenceDataConstants.TRANSACTION_STATUS_CD.CE
									.name()
									.equals(
											stageVendorTransRec
													.getTransStatusCd())) {
								// Same steps as the D branch for CE, but without the process rule
								// lookup and the subscription failure launch.
								paymentStatus = EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Error
										.name();
								Payment pay = paymentDao.updatePaymentStatus(
										stageVendorTransRec
												.getOriginalPaymentId(),
										paymentStatus,
										"EPWF_APP");
								paymentIdToUpdate = pay.getPaymentId();
								psm = VendorTransactionHelper
										.buildPSMRec(
												stageVendorTransRec,
												stageVendorTransRec
														.getOriginalPaymentId(),
												EPWFReferenceDataConstants.SERVICE_TYPE_CD.Capture
														.toString(),
												EPWFReferenceDataConstants.SERVICE_STATUS_CD.Capture_Error
														.toString());
								psm = paymentServiceMessageTableDao
										.createEntity(psm);
								log
										.info("Inserted a record in Payment Service Message Table for Payment :"
												+ stageVendorTransRec
														.getOriginalPaymentId()
												+ " PaymentServiceMessageId : "
												+ psm
														.getPaymentServiceMessageId());
								paymentStatusForNotesAndNotifications = EPWFReferenceDataConstants.SERVICE_STATUS_CD.Capture_Error
										.toString();
								masterReqIdForNotesAndNotifications = stageVendorTransRec
										.getOriginalPaymentId();

							} else if (EPWFReferenceDataConstants.TRANSACTION_STATUS_CD.SC
									.name()
									.equals(
											stageVendorTransRec
													.getTransStatusCd())) {
								// Update the Payment Status to Settlement
								// Completed
								Payment pay = updatePaymentRec(stageVendorTransRec);
								paymentIdToUpdate = pay.getPaymentId();
								psm = VendorTransactionHelper
										.buildPSMRec(
												stageVendorTransRec,
												stageVendorTransRec
														.getOriginalPaymentId(),
												EPWFReferenceDataConstants.SERVICE_TYPE_CD.Capture
														.toString(),
												EPWFReferenceDataConstants.SERVICE_STATUS_CD.Capture_Completed
														.toString());
								psm = paymentServiceMessageTableDao
										.createEntity(psm);
								log
										.info("Inserted a record in Payment Service Message Table for Payment :"
												+ stageVendorTransRec
														.getOriginalPaymentId()
												+ " PaymentServiceMessageId : "
												+ psm
														.getPaymentServiceMessageId());
								paymentStatusForNotesAndNotifications = EPWFReferenceDataConstants.PAYMENT_STATUS.Settlement_Completed
										.name();
								masterReqIdForNotesAndNotifications = stageVendorTransRec
										.getOriginalPaymentId();
							} else if (EPWFReferenceDataConstants.TRANSACTION_STATUS_CD.SE
									.name()
									.equals(
											stageVendorTransRec
													.getTransStatusCd())) {
								// Same flow as the D branch for SE, but the associated payment is
								// typed ChargebackReversal.
								paymentTransTyp = EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.ChargebackReversal
										.name();
								orgPaymentRec = paymentDao
										.getCompletePayment(stageVendorTransRec
												.getOriginalPaymentId());
								associatedPaymentRec = VendorTransactionHelper
										.buildAssociatedPaymentRec(
												orgPaymentRec,
												stageVendorTransRec,
												paymentTransTyp);

								// As in the D branch, a null associated payment leaves the record
								// Pending with nothing written.
								if (associatedPaymentRec == null) {
									continue;
								} else {
									Long paymentId = paymentDao
											.createCompletePayment(associatedPaymentRec);
									paymentIdToUpdate = paymentId;
									psm = VendorTransactionHelper
											.buildPSMRec(
													stageVendorTransRec,
													paymentId,
													EPWFReferenceDataConstants.SERVICE_TYPE_CD.Settlement
															.toString(),
													EPWFReferenceDataConstants.SERVICE_STATUS_CD.Settlement_Completed
															.toString());
									psm = paymentServiceMessageTableDao
											.createEntity(psm);
									log
											.info("Inserted a record in Payment Service Message Table for Payment :"
													+ stageVendorTransRec
															.getOriginalPaymentId()
													+ " PaymentServiceMessageId : "
													+ psm
															.getPaymentServiceMessageId());
								}
								// Notes for a C record in SE are launched on the original payment
								// with status Canceled.
								paymentStatusForNotesAndNotifications = EPWFReferenceDataConstants.SERVICE_STATUS_CD.Canceled
										.toString();
								masterReqIdForNotesAndNotifications = stageVendorTransRec
										.getOriginalPaymentId();
							} else {
								continue;
							}

						} else if (EPWFVendorConstants.VENDOR_TRANSACTION_TYPE.B.toString().equals(
								stageVendorTransRec.getTransactionTypCd())
								&& EPWFReferenceDataConstants.TRANSACTION_STATUS_CD.SC.name().equals(
										stageVendorTransRec.getTransStatusCd())) {

							// Only B records in SC reach this branch; a B record in any other
							// status falls to the final else and stays Pending. The Chargeback
							// payment is built as in the D/SE path.
							paymentTransTyp = EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Chargeback
									.name();
							orgPaymentRec = paymentDao
									.getCompletePayment(stageVendorTransRec
											.getOriginalPaymentId());
							associatedPaymentRec = VendorTransactionHelper
									.buildAssociatedPaymentRec(
											orgPaymentRec,
											stageVendorTransRec,
											paymentTransTyp);

							if (associatedPaymentRec == null) {
								continue;
							} else {
								Long paymentId = paymentDao
										.createCompletePayment(associatedPaymentRec);
								paymentIdToUpdate = paymentId;
								psm = VendorTransactionHelper
										.buildPSMRec(
												stageVendorTransRec,
												paymentId,
												EPWFReferenceDataConstants.SERVICE_TYPE_CD.Settlement
														.toString(),
												EPWFReferenceDataConstants.SERVICE_STATUS_CD.Settlement_Completed
														.toString());
								psm = paymentServiceMessageTableDao
										.createEntity(psm);
								log
										.info("Inserted a record in Payment Service Message Table for Payment :"
												+ stageVendorTransRec
														.getOriginalPaymentId()
												+ " PaymentServiceMessageId : "
												+ psm
														.getPaymentServiceMessageId());

								// For JPMC transactions: Check if pymnt
								// method is ACH and pymnt procesor is
								// JPMC, and if so, call Nacha
								try {
									// Runs after the new payment and message row are written, so
									// when the process fails the record stays Pending although
									// those rows already exist.
									if (EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.JPMC
											.name()
											.equalsIgnoreCase(
													stageVendorTransRec
															.getPaymentProcessorCd())
											&& EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ACH
													.name()
													.equalsIgnoreCase(
															stageVendorTransRec
																	.getVendorPmtMtd())) {
										log
												.info("Launching Nacha Compliance Process");
										String procname = "NachaComplianceProcess";
										ServiceLocator locator = ServiceLocator
												.getInstance();
										ProcessManager procMgr = (ProcessManager) locator
												.getEJB("com.minozo.mdw.services.process.ProcessManager");

										Long processId = procMgr
												.findProcessId(procname, 0);

										procMgr
												.executeSynchronousProcess(
														processId,
														0L,
														""
																+ stageVendorTransRec
																		.getStageVendorTranId(),
														null, null, 1);

										log
												.info("Successful return from NachaComplianceProcess for B");

									}

								} catch (Exception e) {
									log
											.error("Error occured while launching or inside the Nacha Compliance Process.");
									continue;
								}
								// Unlike D and C records in SE, notes for B records are launched
								// on the newly created payment id with Settlement_Completed.
								paymentStatusForNotesAndNotifications = EPWFReferenceDataConstants.PAYMENT_STATUS.Settlement_Completed
										.name();
								masterReqIdForNotesAndNotifications = paymentId;
							}

						} else if (EPWFVendorConstants.VENDOR_TRANSACTION_TYPE.R.toString().equals(
								stageVendorTransRec.getTransactionTypCd())
								&& EPWFReferenceDataConstants.TRANSACTION_STATUS_CD.SC.name().equals(
										stageVendorTransRec.getTransStatusCd())) {

							// R records in SC mirror the B branch but build a ChargebackReversal
							// payment.
							paymentTransTyp = EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.ChargebackReversal
									.name();
							orgPaymentRec = paymentDao
									.getCompletePayment(stageVendorTransRec
											.getOriginalPaymentId());
							associatedPaymentRec = VendorTransactionHelper
									.buildAssociatedPaymentRec(
											orgPaymentRec,
											stageVendorTransRec,
											paymentTransTyp);

							if (associatedPaymentRec == null) {
								continue;
							} else {
								Long paymentId = paymentDao
										.createCompletePayment(associatedPaymentRec);
								paymentIdToUpdate = paymentId;
								psm = VendorTransactionHelper
										.buildPSMRec(
												stageVendorTransRec,
												paymentId,
												EPWFReferenceDataConstants.SERVICE_TYPE_CD.Settlement
														.toString(),
												EPWFReferenceDataConstants.SERVICE_STATUS_CD.Settlement_Completed
														.toString());
								psm = paymentServiceMessageTableDao
										.createEntity(psm);
								log
										.info("Inserted a record in Payment Service Message Table for Payment :"
												+ stageVendorTransRec
														.getOriginalPaymentId()
												+ " PaymentServiceMessageId : "
												+ psm
														.getPaymentServiceMessageId());

								// If PaymentProcessor is JPMC and It is ACH
								// transaction, Call NACHA Process

								try {
									// As in the B branch, the process runs after the payment and
									// message row are written, and a failure leaves the record
									// Pending.
									if (EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.JPMC
											.name()
											.equalsIgnoreCase(
													stageVendorTransRec
															.getPaymentProcessorCd())
											&& EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ACH
													.name()
													.equalsIgnoreCase(
															stageVendorTransRec
																	.getVendorPmtMtd())) {
										log
												.info("Launching Nacha Compliance Process - R");
										String procname = "NachaComplianceProcess";
										ServiceLocator locator = ServiceLocator
												.getInstance();
										ProcessManager procMgr = (ProcessManager) locator
												.getEJB("com.minozo.mdw.services.process.ProcessManager");

										Long processId = procMgr
												.findProcessId(procname, 0);

										procMgr
												.executeSynchronousProcess(
														processId,
														0L,
														""
																+ stageVendorTransRec
																		.getStageVendorTranId(),
														null, null, 1);

										log
												.info("Successful return from NachaComplianceProcess for R");

									}

								} catch (Exception e) {
									log
											.error("Error occured while launching or inside the Nacha Compliance Process.");
									continue;
								}
								paymentStatusForNotesAndNotifications = EPWFReferenceDataConstants.PAYMENT_STATUS.Settlement_Completed
										.name();
								// Notes use the new payment id, as in the B branch.
								masterReqIdForNotesAndNotifications = paymentId;
							}

						} else if (EPWFVendorConstants.VENDOR_TRANSACTION_TYPE.N.toString().equals(
								stageVendorTransRec.getTransactionTypCd())) {
							// Set to null so that the Processed update stores no payment id; N
							// records change no payment and write no message row.
							paymentIdToUpdate = null;
							// Nacha ACH call for JPMC ACH records
							try {
								// An N record without the matching processor and ACH method skips
								// the process and is still marked Processed.
								if (EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.JPMC
										.name()
										.equalsIgnoreCase(
												stageVendorTransRec
														.getPaymentProcessorCd())
										&& EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ACH
												.name()
												.equalsIgnoreCase(
														stageVendorTransRec
																.getVendorPmtMtd())) {
									log.info("Launching Nacha Compliance Process - N");
									String procname = "NachaComplianceProcess";
									ServiceLocator locator = ServiceLocator
											.getInstance();
									ProcessManager procMgr = (ProcessManager) locator
											.getEJB("com.minozo.mdw.services.process.ProcessManager");

									Long processId = procMgr.findProcessId(
											procname, 0);

									procMgr
											.executeSynchronousProcess(
													processId,
													0L,
													""
															+ stageVendorTransRec
																	.getStageVendorTranId(),
													null, null, 1);

									log
											.info("Successful return from NachaComplianceProcess");

								}

							} catch (Exception e) {
								log
										.error("Error occured while launching or inside the Nacha Compliance Process.");
								// Leaves the N record Pending, so the batch stays open.
								continue;
							}
						} else {
							// Any other type/status combination is left
							// unprocessed
							continue;
						}

						// N records skip the notes launch; every other record reaching this point
						// has set both notes variables in this iteration.
						try {
							if (!(EPWFVendorConstants.VENDOR_TRANSACTION_TYPE.N.toString()
									.equals(stageVendorTransRec
											.getTransactionTypCd()))) {
								// Passes the payment id as a string with the status chosen by the
								// branch above.
								NotificationProcessHelper
										.launchNotesAndNotificationsSubProcess(
												masterReqIdForNotesAndNotifications
														.toString(),
												paymentStatusForNotesAndNotifications);
							}
						} catch (Exception e) {
							// If the launch fails, the record is left Pending even though its
							// payment work is done, and an email keyed by the payment id is sent.
							log
									.info("Exception Occured while Launching Notes And Notification Process for Payment Id ="
											+ masterReqIdForNotesAndNotifications);
							AlarmLogger
									.sendEmail(
											masterReqIdForNotesAndNotifications
													.toString(),
											EPWFProcessDef.BatchProcesses.VendorTransBatchProc
													.toString(),
											"VendorTransBatch FAILURE - Exception Occured while Launching Notes And Notification Process for Payment Id ="
													+ masterReqIdForNotesAndNotifications,
											"VendorTransBatch FAILURE - Exception Occured while Launching Notes And Notification Process");
							continue;
						}

						// Updating Staging Vendor Transaction Record to
						// Processed
						stageVendorTransDao
								.updateStageVendorRecordStatus(
										stageVendorTransRec
												.getStageVendorTranId(),
										EPWFReferenceDataConstants.RECORD_STATUS_CD.Processed
												.name(),
										"EPWF_APP",
										paymentIdToUpdate);

					}

					catch (EPWFDAOException e) {
						// The alarm is keyed by String.valueOf of the original payment id, which
						// yields "null" for records without one; the record stays Pending.
						log
								.error(
										"Exception caught in VendorTransBatchProcesser - in the DAO class ",
										e);
						AlarmLogger
								.sendEmailandLogAlarm(
										String.valueOf(stageVendorTransRec
												.getOriginalPaymentId()),
										EPWFProcessDef.BatchProcesses.VendorTransBatchProc
												.toString(),
										"Caught EPWFDAOException: \n"
												+ e.getMessage(),
										"VendorTransBatch FAILURE - EPWFDAOException for PaymentID : "
												+ stageVendorTransRec
														.getOriginalPaymentId(),
										9001);
					} catch (Exception e) {
						// Any other failure for a record, for example from updatePaymentRec, is
						// reported the same way under the generic subject.
						log
								.error(
										"Exception caught in VendorTransBatchProcesser - ",
										e);
						AlarmLogger
								.sendEmailandLogAlarm(
										String.valueOf(stageVendorTransRec
												.getOriginalPaymentId()),
										EPWFProcessDef.BatchProcesses.VendorTransBatchProc
												.toString(),
										"Caught ServiceLocatorException: \n"
												+ e.getMessage(),
										"VendorTransBatch FAILURE - Exception for PaymentID : "
												+ stageVendorTransRec
														.getOriginalPaymentId(),
										9007);
					}
				}

				// The DAO's count of unprocessed records for this batch decides whether the batch
				// can be closed.
				int numOfUnProcessedRecords = stageVendorTransDao
						.getUnProcessedStageVendorRecCountByBatchTranId(batchTransactionRec
								.getBatchTransactionId());

				// Any remaining record raises an alarm and returns with the batch still
				// Inprogress, so later runs stop at the previous-batch check while it keeps that
				// status.
				if (numOfUnProcessedRecords > 0) {
					log
							.info("VendorTransBatchProcesser completed. But few records are not in Processed Status. BatchTransactionId="
									+ batchTransactionRec.getBatchTransactionId());
					AlarmLogger
							.sendEmailandLogAlarm(
									"",
									EPWFProcessDef.BatchProcesses.VendorTransBatchProc
											.toString(),
									"VendorTransBatchProcesser completed. But few records are not in Processed Status. BatchTransactionId="
											+ batchTransactionRec
													.getBatchTransactionId(),
									"VendorTransBatchProcesser completed. But few records are not in Processed Status. BatchTransactionId="
											+ batchTransactionRec
													.getBatchTransactionId(),
									6061);
					return;
				}

				// Updating Batch Transaction status to Processed
				setBatchTransactionStatus(
						batchTransactionRec,
						EPWFReferenceDataConstants.BATCH_STATUS_CD.Processed
								.name(), new Timestamp(new Date().getTime()));
			} else {
				// No Loaded batch was found: an alarm is raised and the run ends without changing
				// any status.
				log
						.info("No VendorTrans batches are in Loaded status. Suspending the current run of VendorTransBatchProcesserQuartzJob.");
				AlarmLogger
						.sendEmailandLogAlarm(
								"",
								EPWFProcessDef.BatchProcesses.VendorTransBatchProc
										.toString(),
								"No VendorTrans batches are in Loaded status.",
								"No VendorTrans batches are in Loaded status. Suspending the current run of VendorTransBatchProcesserQuartzJob.",
								6063);
			}

		} catch (EPWFDAOException e) {
			// Handles failures outside the record loop; whatever batch status was set before the
			// failure is kept, which can leave the batch Inprogress.
			log
					.error(
							"Exception caught in VendorTransBatchProcesser - in the DAO class ",
							e);
			AlarmLogger.sendEmailandLogAlarm(
					null,
					EPWFProcessDef.BatchProcesses.VendorTransBatchProc
							.toString(),
					"Caught EPWFDAOException: \n" + e.getMessage(),
					"VendorTransBatch FAILURE - EPWFDAOException",
					9001);
		} catch (ServiceLocatorException e) {
			log
					.error(
							"Exception caught in VendorTransBatchProcesser - while getting instance of Service Locator ",
							e);
			AlarmLogger
					.sendEmailandLogAlarm(
							null,
							EPWFProcessDef.BatchProcesses.VendorTransBatchProc
									.toString(),
							"Caught ServiceLocatorException: \n"
									+ e.getMessage(),
							"VendorTransBatch FAILURE - ServiceLocatorException",
							9000);
		} catch (Exception e) {
			log.error("Exception caught in VendorTransBatchProcesser - ", e);
			AlarmLogger.sendEmailandLogAlarm(
					null,
					EPWFProcessDef.BatchProcesses.VendorTransBatchProc
							.toString(),
					"Caught ServiceLocatorException: \n" + e.getMessage(),
					"VendorTransBatch FAILURE - Exception",
					9007);
		}
	}

	/**
	 * Returns false and raises an alarm for each VendorTrans batch found in
	 * one of the given statuses.
	 * 
	 * @throws Exception
	 */
	protected boolean isPreviousBatchesValidated(List batchStatuses)
			throws Exception {

		log.info("(+) isPreviousBatchesValidated()");

		// Check if all previous vendortransbatces are succesfully
		// processed

		List<BatchTransaction> batchTransactionList = batchTransactionDao
				.getBatchTransactionbyTrxStatusandType(batchStatuses,
						EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP.VendorTrans
								.toString());

		// A null or empty list means no batch blocks this run; otherwise one alarm is sent per
		// blocking batch before returning false. For example, one Failed batch and one Inprogress
		// batch give two alarms and false.
		if (batchTransactionList != null && batchTransactionList.size() > 0) {

			for (BatchTransaction batchRecord : batchTransactionList) {
				AlarmLogger
						.sendEmailandLogAlarm(
								batchRecord.getBatchTransactionId().toString(),
								EPWFProcessDef.BatchProcesses.VendorTransBatchProc
										.toString(),
								"VendorTransaction Batch Failed: Last VendorTrans Batch is in "
										+ batchRecord.getBatchStatusCd()
										+ " status. "
										+ "BatchTransactionID"
										+ "- "
										+ batchRecord.getBatchTransactionId(),
								"VendorTransaction Batch Failed: Last VendorTrans Batch is in "
										+ batchRecord.getBatchStatusCd()
										+ " status.",
								6062);
			}
			log.info("(-) isPreviousBatchesValidated : False");
			return false;
		}

		log.info("(-) isPreviousBatchesValidated : True");
		return true;
	}

	/**
	 * Updates the status of the given batch transaction.
	 * 
	 * @param batchTrxRec
	 * @param batchStatusCd
	 * @param recpTime
	 * @return the updated batch transaction
	 * @throws EPWFDAOException
	 */
	protected BatchTransaction setBatchTransactionStatus(
			BatchTransaction batchTrxRec, String batchStatusCd, Timestamp recpTime)
			throws EPWFDAOException {
		log.info("(+) setBatchTransactionStatus");
		// Updating the Batch Transaction status
		try {
			// Passes the record's existing delivery time through unchanged, together with the
			// given receipt time: null for the Inprogress update and the current time for the
			// Processed update. The returned record comes from the DAO, though the callers here
			// ignore it.
			batchTrxRec = batchTransactionDao.updateBatchTransactionStatus(
					batchTrxRec.getBatchTransactionId(), batchStatusCd,
					"EPWF_APP", batchTrxRec
							.getBatchDeliveryDttm(), recpTime);

		} catch (Exception e) {
			// Any failure, including a null record, is rethrown as EPWFDAOException carrying only
			// the message text of the cause.
			throw new EPWFDAOException(e.getMessage());
		}
		log.info("(-) setBatchTransactionStatus");
		return batchTrxRec;

	}

	/**
	 * Updates the payment record with the informaion if records are in SC
	 * status.
	 * 
	 * @param stageTransRec
	 * @return the updated payment
	 * @throws EPWFDAOException
	 * @throws IOException
	 */
	private Payment updatePaymentRec(StageVendorTransaction stageTransRec)
			throws EPWFDAOException, IOException {
		log.info("(+) updatePaymentRec() Payment ID :"
				+ stageTransRec.getOriginalPaymentId());

		// Loads the payment by the original id and sets Settlement_Completed for both D and C
		// records in SC.
		Payment paymentRec = paymentDao
				.findEntityById(stageTransRec.getOriginalPaymentId());
		paymentRec
				.setPaymentStatusCd(EPWFReferenceDataConstants.PAYMENT_STATUS.Settlement_Completed
						.name());

		String MPA = stageTransRec.getMaskedPmtAccntNumbr();
		// Keeps the last four characters and prefixes four asterisks, so a masked value ending in
		// 1234 is stored as ****1234. This requires a non-null value of at least four characters;
		// otherwise the exception reaches the per-record catch in processBatch and the record
		// stays Pending.
		String maskedPayAcctNo = MPA.substring(MPA.length() - 4);

		paymentRec.setMaskedPaymentAcctNo("****" + maskedPayAcctNo);

		// A processor code found as a key in the card type cache counts as a card payment. A
		// non-null code missing from the cache is taken as ACH, and a null code falls to CARD.
		HashMap<String, CardTypeDef> cardTypeDefMap = CardTypeDefCache
				.getInstance().getCardTypeCache();

		if (cardTypeDefMap.get(stageTransRec.getPaymentProcessorCd()) == null
				&& stageTransRec.getPaymentProcessorCd() != null) {
			paymentRec
					.setPaymentMethodCd(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ACH
							.name());
		} else {
			paymentRec
					.setPaymentMethodCd(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD
							.name());
		}

		// One processor code is mapped to the CARD_TYPE_CD constant; any other code, including an
		// ACH processor code or null, is copied unchanged as the card type.
		if ("MASTER".equalsIgnoreCase(stageTransRec.getPaymentProcessorCd())) {
			paymentRec
					.setCardTypeCd(EPWFReferenceDataConstants.CARD_TYPE_CD.MASTERCARD
							.name());
		} else {
			paymentRec.setCardTypeCd(stageTransRec.getPaymentProcessorCd());

		}
		// A null vendor transaction id leaves the existing vendor payment id in place.
		if (stageTransRec.getVendorTranId() != null) {
			paymentRec.setVendorPaymentId(stageTransRec.getVendorTranId()
					.toString());
		}

		// merge writes the changes; the in-memory record is returned so the caller can read its
		// payment id.
		paymentDao.merge(paymentRec);

		log.info("(-) updatePaymentRec()");

		return paymentRec;
	}

	/**
	 * Launches SubscriptionPaymentFailureNotificationProcess for the payment, passing its id as a
	 * string, this class's simple name and the staging record id. Lookup and launch exceptions go
	 * to the caller, where the per-record catch handles them.
	 */
	private void notifySubscriptionPaymentFailure(Payment pay, Long svtID)
			throws DataAccessException, ProcessException,
			ServiceLocatorException {
		log
				.info("invokeSubscriptionPaymentFailureNotificationProcessAsynchronously(+)");

		ServiceLocator locator = ServiceLocator.getInstance();
		ProcessManager procMgr = (ProcessManager) locator
				.getEJB("com.minozo.mdw.services.process.ProcessManager");

		procMgr
				.launchProcess(
						procMgr
								.findProcessId(
										"SubscriptionPaymentFailureNotificationProcess",
										0), String.valueOf(pay.getPaymentId()),
						VendorTransBatchProcesser.class.getSimpleName(), svtID,
						null, null, null);

		log
				.info("invokeSubscriptionPaymentFailureNotificationProcessAsynchronously(-)");

	}

}
