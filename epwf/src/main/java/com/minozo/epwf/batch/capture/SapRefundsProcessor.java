/*
 * Runs one SAP refund capture batch. After the pre-validation check passes, it moves eligible
 * payments to capture-in-progress through the payment DAO and opens a batch transaction record.
 * For each refund whose original payment status is valid, it launches a workflow process and
 * records a batch membership row. It then sums the kept refunds and merges the batch record as
 * Sent, with their count and total. A failed pre-check, an empty refund list and any exception
 * each send an alarm with its own code (6113, 6112, 6111) rather than propagating.
 */
package com.minozo.epwf.batch.capture;

import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFProcessDef;
import com.minozo.epwf.common.constants.EPWFBatchConstants;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.BatchMemebership;
import com.minozo.epwf.model.BatchTransaction;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.services.dao.BatchTransactionDao;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.services.process.ProcessManager;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * CaptureRequestBatch processing for SAP Refunds.
 */
public class SapRefundsProcessor extends CaptureRequestProcessorBase {

	// Creating the instance for logger
	private static Log logger = LogFactory
			.getLog(SapRefundsProcessor.class);

	
	/**
	 * CaptureRequestBatch processing for Refunds.
	 */
	@Override
	public void processBatch(
			Map<EPWFBatchConstants.CAPTURE_BATCH_REQUEST_KEYS, String> arguments) {
		logger.info("(+) START SapRefundsProcessor - processBatch()");

		String paymentMethodCd = null;
		String paymentScheduleCd = null;

		// Long.valueOf throws NumberFormatException if the Maximum_Payments argument is missing or
		// not numeric; the outer catch turns that into the 6111 alarm.
		Long maxPayments = Long.valueOf(arguments
				.get(EPWFBatchConstants.CAPTURE_BATCH_REQUEST_KEYS.Maximum_Payments));

		String paymentVendorCd = arguments
				.get(EPWFBatchConstants.CAPTURE_BATCH_REQUEST_KEYS.Payment_Vendor_Cd);

		Double aggregatedTransactionAmt = 0.0d;

		BatchTransaction batchTransactionRec = null;

		BatchMemebership batchMemebership = null;

		List<Payment> refundList = new ArrayList<Payment>();

		paymentScheduleCd = arguments
				.get(EPWFBatchConstants.CAPTURE_BATCH_REQUEST_KEYS.Payment_Schedule);
		List<Payment> finalList = new ArrayList<Payment>();

		paymentMethodCd = arguments
				.get(EPWFBatchConstants.CAPTURE_BATCH_REQUEST_KEYS.Payment_Method);

		try {
			PaymentDao paymentDao = (PaymentDao) ServiceLocator.getInstance()
					.getEJB("com.minozo.epwf.services.dao.PaymentDao");

			// When this check fails, no payments are touched and no batch record is created; only
			// the 6113 alarm is sent.
			if (!isCaptureBatchPreValidationsPassed(paymentMethodCd,
					paymentScheduleCd, paymentVendorCd,
					EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP.CaptureRequest.name(),
					EPWFProcessDef.BatchProcesses.SapRefundsProcessor.toString())) {
				logger.error("Previous Batch is in Pending or Failed status."
						+ "- processBatch() - in the DAO class ");
				AlarmLogger
						.sendEmailandLogAlarm(null, EPWFProcessDef.BatchProcesses.SapRefundsProcessor
								.toString(),
								"Previous Batch is in Pending or Failed status. "
										+ "- processBatch() - \n",
								"CaptureRequestBatch FAILURE - previous Batch is in Pending or Failed status",
								6113);
			} else {
				// The method, schedule, limit and vendor arguments are passed to the DAO as given,
				// and its result is the only source of refunds for this run.
				refundList = paymentDao
						.updateEligiblePaymentsToCaptureInProgress(
								paymentMethodCd, paymentScheduleCd, maxPayments, paymentVendorCd);

				// A null result and an empty list are handled alike: both lead to the 6112 alarm
				// and no batch record.
				if (refundList != null && refundList.size() > 0) {

					// Create a Batch Transaction record
					batchTransactionRec = createBatchTransactionRecord(
							EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP.CaptureRequest.toString(),
							EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.SAP.name());

					logger.info("batchTransactionId:"
							+ batchTransactionRec.getBatchTransactionId());

					// Refunds that fail hasValidOriginalPaymentStatus are skipped entirely. They
					// get no process launch and no membership row, and they are left out of the
					// total and the record count.
					for (Payment refund : refundList) {

						if (CaptureRequestBatchHelper
								.hasValidOriginalPaymentStatus(refund)) {

							// callCheckRefundProcess catches its own exceptions, so a refund whose
							// launch failed is still added to finalList below.
							callCheckRefundProcess(refund);
							finalList.add(refund);
							// A failed membership insert is only logged and the loop goes on. That
							// refund still counts toward the aggregated amount and the record
							// count.
							try {
								batchMemebership = new BatchMemebership();
								BatchTransactionDao batchTransactionDao = (BatchTransactionDao) ServiceLocator
										.getInstance()
										.getEJB(
												"com.minozo.epwf.services.dao.BatchTransactionDao");

								batchMemebership.setPaymentId(refund
										.getPaymentId());
								batchMemebership
										.setAuditFields(new AuditingFields());
								batchTransactionDao
										.creatBatchMembershipForBatchTransaction(
												batchTransactionRec
														.getBatchTransactionId(),
												batchMemebership);
							} catch (Exception Ex) {
								logger.error("Exception Occured while inserting "
										+ refund.getPaymentId()
										+ " to Batch Membership table.", Ex);
							}
						}
					}
					// Only finalList feeds the total and the count. For example, if 5 refunds are
					// returned and 2 fail the status check, the record count is 3.
					aggregatedTransactionAmt = calculateAggregatedTransactionAmt(finalList);
					// The file name is null because no batch file is produced here; the Sent
					// status also stamps the delivery time inside the merge.
					mergeBatchTransactionRecord(batchTransactionRec,
							aggregatedTransactionAmt, finalList.size(),
							EPWFReferenceDataConstants.BATCH_STATUS_CD.Sent.name(), null);
				} else {
					logger.error("No refunds found to process with SAP. ");
					AlarmLogger
							.sendEmailandLogAlarm(null, EPWFProcessDef.BatchProcesses.SapRefundsProcessor
									.toString(),
									"No refunds found to process with SAP. "
											+ "- processBatch() - \n",
									"CaptureRequestBatch FAILURE - No refunds found to process with SAP.",
									6112);
				}
			}
		} catch (Exception e) {
			logger.error("Exception caught while processing the BatchTransaction record"
					+ " - processBatch() - in the DAO class ", e);
			AlarmLogger
					.sendEmailandLogAlarm(null, EPWFProcessDef.BatchProcesses.SapRefundsProcessor
							.toString(),
							"Exception caught while creating/processing BatchTransaction record"
									+ " - processBatch() - \n" + e.getMessage(),
							"CaptureRequestBatch FAILURE - Exception while creating BatchTransactionRecord",
							6111);
		}
		logger.info("(-) START SapRefundsProcessor - processBatch()");

	}

	/**
	 * Launches the CheckRefundProcess workflow for one payment and passes account, billing and
	 * channel fields as process variables. Any exception is logged and not rethrown, so the caller
	 * cannot tell whether the launch succeeded.
	 */
	private static void callCheckRefundProcess(Payment paymentRec) {
		logger.info("(+) callCheckRefundProcess()");
		logger.info("master request id = " + paymentRec.getPaymentId());
		try {
			// Create Instance of Map and put input data to process
			Map<String, Object> processVarMap = new HashMap<>();

			// Process name
			String procname = "CheckRefundProcess";
			// Nothing in this method is cached, so the locator, the manager and the process id
			// lookup are fetched again for every refund.
			ServiceLocator locator = ServiceLocator.getInstance();

			// Create a process manager instance
			ProcessManager procMgr = (ProcessManager) locator
					.getEJB("com.minozo.mdw.services.process.ProcessManager");

			// Get process Id
			Long processId = procMgr.findProcessId(procname, 0);

			// Process other input parameters

			processVarMap.put("CRISAccountLookUpProcess_AccountLookUpId",
					paymentRec.getPaymentId().toString());

			processVarMap.put("CRISAccountLookUpProcess_BTN_CC",
					paymentRec.getBillingApplicationAccntId());
			processVarMap.put(
					"CRISAccountLookUpProcess_BillingApplicationId",
					paymentRec.getBillingApplicationCd());
			processVarMap.put(
					"CRISAccountLookUpProcess_InputChannelCode",
					paymentRec.getInputChannelCd());

			processVarMap.put("CRISAccountLookUpProcess_MsgSrcSystem",
					paymentRec.getSourceApplicationCd());

			// The service order number is added only when it is non-null, so the variable is
			// absent from the map rather than mapped to null.
			if (paymentRec.getOrderNo() != null) {
				processVarMap.put(
						"CRISAccountLookUpProcess_ServiceOrderNo",
						paymentRec.getOrderNo());
			}

			processVarMap.put("ProcessName", "CRISAccountLookUpProcess");

			// The payment id serves as the master request id (as a string) and as the owner id;
			// the owner type is this class's fully qualified name.
			procMgr.launchProcess(processId,
					String.valueOf(paymentRec.getPaymentId()),
					SapRefundsProcessor.class.getName(),
					paymentRec.getPaymentId(), null, null, processVarMap);

		} catch (Exception e) {
			logger.error("Exception occuted while launching CheckRefundProcess",
					e);
		}
		logger.info("(-) callCheckRefundProcess()");
	}

	/**
	 * This method calculates the aggregated Transaction Amount for all Payments
	 * 
	 * @param refundList
	 *            payments to sum up
	 * @return Double
	 */
	public Double calculateAggregatedTransactionAmt(List<Payment> refundList)
			throws Exception {
		logger.info("(+) calculateAggregatedTransactionAmt()");

		double totalAmt = 0.0;

		// Each payment adds its payment, convenience fee and tax amounts. For example, 100.00 +
		// 2.50 + 0.75 adds 103.25. An empty list returns 0.0.
		for (Payment p : refundList) {
			totalAmt += (p.getPaymentAmt() + p.getConvenienceFeeAmt() + p
					.getTotalTaxAmt());
		}

		logger.info("(-) calculateAggregatedTransactionAmt() :" + totalAmt);
		return totalAmt;
	}

	/**
	 * Sets the record count, total, status, file name and audit fields on the given record, then
	 * persists it through the DAO merge. Both catch blocks log and rethrow the same exception, so
	 * the caller sees the original failure.
	 */
	public void mergeBatchTransactionRecord( BatchTransaction batchRecord,
			Double aggregatedTransactionAmt, int batchRecordCount,
			String batchStatus,String batchFileNm) throws Exception {

		logger.info("(+)mergeBatchTransactionRecord()");
		try {
					BatchTransactionDao batchTransactionDao = (BatchTransactionDao) ServiceLocator
							.getInstance().getEJB(
									"com.minozo.epwf.services.dao.BatchTransactionDao");
					// The int count is boxed into a Long because that is the type the record
					// setter takes.
					batchRecord.setBatchRecordCnt(new Long(batchRecordCount));

					batchRecord.setAggregatedTransactionAmt(aggregatedTransactionAmt);
					batchRecord.setBatchStatusCd(batchStatus);

					// For any status other than Sent, the delivery time keeps whatever value the
					// record already holds.
					if (EPWFReferenceDataConstants.BATCH_STATUS_CD.Sent.name().equals(batchStatus)) {
						batchRecord
								.setBatchDeliveryDttm(new Timestamp(Calendar
										.getInstance().getTimeInMillis()));
					}

					// The record must already carry audit fields; if it does not, the next line
					// throws NullPointerException, which is logged and rethrown.
					AuditingFields audit = batchRecord.getAuditFields();
					audit.setLastUpdatedBy("EPWF_APP");
					audit.setLastUpdateDate(new Timestamp(Calendar
							.getInstance().getTimeInMillis()));
					batchRecord.setAuditFields(audit);
					batchRecord.setBatchFileNm(batchFileNm);
					// The merge runs last, after every field has been set, so one call persists
					// all the changes.
					batchTransactionDao.merge(batchRecord);
				
		} catch (ServiceLocatorException e) {
			logger.error(" mergeBatchTransactionRecord Aborted...");
			throw e;
		} catch (Exception e) {
			logger.error(" mergeBatchTransactionRecord Aborted...");
			throw e;
		}
		logger.info("(-)mergeBatchTransactionRecord()");

	}
			
}
