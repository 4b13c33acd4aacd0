/*
 * Writes payments selected for a capture batch as a fixed-width request file, copies it to an
 * outbound folder and sets batch and payment statuses. processBatch drives a run: once pre-checks
 * pass, the DAO hands back in-progress payments, checkRefundEligibility filters refunds and fills
 * orginalCTLPmtIdMap, a batch record is created and writeCaptureDetailsInFile writes header,
 * detail and trailer lines. The file writer fills successfulPmtList and renames
 * captureDetailsFileName, and processBatch stores both on the batch record, so the steps must run
 * in this order on one instance. File success decides between Sent with Capture_Requested payments
 * and Failed.
 */
package com.minozo.epwf.batch.capture;

import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFProcessDef.BatchProcesses;
import com.minozo.epwf.common.constants.EPWFBatchConstants;
import com.minozo.epwf.common.constants.EPWFBatchConstants.CAPTURE_BATCH_REQUEST_KEYS;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.BATCH_STATUS_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.NETWORK_TYPE_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.PAYMENT_METHOD_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.PAYMENT_STATUS;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.PAYMENT_VENDOR_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.TRANSACTION_TYPE_CD;
import com.minozo.epwf.common.utils.DateUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.utils.invoiceSalesTaxAllocation.SalesTaxCalculator;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.BatchMemebership;
import com.minozo.epwf.model.BatchTransaction;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.SpaySiteRef;
import com.minozo.epwf.services.cache.CardTypeDefCache;
import com.minozo.epwf.services.cache.SpeedpaySiteRefCache;
import com.minozo.epwf.services.dao.BatchTransactionDao;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Processor for Speed Pay Capture Requests.
 */
public class SPCaptureProcessor extends CaptureRequestProcessorBase {

	/**
	 * Delimiter for CaptureRequestFile formatting.
	 */
	private String delimeter = " ";
    /**
     * Subject line for alarms raised by file creation, copy, close and delete failures in
     * writeCaptureDetailsInFile, copyFileToSPFolder and deleteCaptureRequestFile; read once, when
     * the instance is built, from the SpeedPayCaptureRequestFileDetails properties.
     */
    private   String speedPayFileEmailSubject = MiscUtils.getApplicationProperty(
            "SpeedPayCaptureRequestFileDetails", "email.subject.ioexception");
    /**
     * Base path of the outbound folder. copyFileToSPFolder appends the SPEEDPAY_FOLDER property to
     * it with no separator, so any separator between the two must come from the property values
     * themselves.
     */
    private   String speedPayCapReqFileDestLoc = MiscUtils.getApplicationProperty(
    		"SpeedPayCaptureRequestFileDetails", "destinationLocation");   
	/**
	 * Base name of the capture file. writeCaptureDetailsInFile overwrites this field with the base
	 * plus "_", the batch sequence number, "_", the run date as yyyyMMdd and ".TXT". For example,
	 * base CAPREQ and sequence 42 give CAPREQ_42_<date>.TXT. processBatch later saves that full
	 * name on the batch record.
	 */
	private String captureDetailsFileName =  MiscUtils.getApplicationProperty(
	        "SpeedPayCaptureRequestFileDetails", "SPEEDPAY_CaptureRequest_FileName");
	
	/**
	 * Base name of the PPP file. writeCaptureDetailsForPPPInFile overwrites it by appending "_",
	 * the run date as yyyyMMdd and ".dat", with no sequence number.
	 */
	private String captureDetailsFileNameForPPP =  MiscUtils.getApplicationProperty(
	        "SpeedPayCaptureRequestFileDetails", "SPEEDPAY_CaptureRequest_FileName_PPP");

	private static Log logger = LogFactory.getLog(SPCaptureProcessor.class);
	/**
	 * DecimalFormat
	 */
    private DecimalFormat df = new DecimalFormat("0");
    /*
     * Key: CorrespondingPaymentId (FOR CTL)
     * value: OriginalTransactionId (FOR CTL)
     */
    private Map<Long, String> orginalCTLPmtIdMap = new HashMap<Long, String>();
    
    /**
     * Payments List
     */
	List<Payment> successfulPmtList = new ArrayList<Payment>();
	/**
	 * Collects payments whose PPP detail line was written, as successfulPmtList above does for the
	 * main file. The size of successfulPmtList becomes both the trailer count and the batch record
	 * count. Both are instance fields rather than locals of the writer methods.
	 */
	List<Payment> successfulPmtList2 = new ArrayList<Payment>();
	/**
	 * @return
	 */
	@Override
	public Map<CAPTURE_BATCH_REQUEST_KEYS, ArrayList<String>> getKeyValues() {
		// This processor supplies no key lists, so callers get null.
		return null;
	}
	/**
	 * Runs one capture batch for the payment method, schedule and vendor given in the arguments.
	 * Each guard that fails simply ends the run. Exceptions raised inside the try block are turned
	 * into logged alarms and are not rethrown.
	 */
	@Override
	public void processBatch(Map<EPWFBatchConstants.CAPTURE_BATCH_REQUEST_KEYS, String> arguments) {
		logger.info("(+) START SPCaptureProcessor - processBatch()");
		String paymentMethodCd = null;
		String paymentScheduleCd = null;
		Long batchTransactionId = 0L;
		// This is parsed before the try block, so a missing or non-numeric Maximum_Payments value
		// throws NumberFormatException out of processBatch with no alarm.
		Long maxPayments = Long.valueOf(arguments.get(CAPTURE_BATCH_REQUEST_KEYS.Maximum_Payments));
		String paymentVendorCd = arguments.get(CAPTURE_BATCH_REQUEST_KEYS.Payment_Vendor_Cd);
		Double aggregatedTransactionAmt = 0.0;
		boolean captureSuccess = false;
		paymentScheduleCd = arguments.get(CAPTURE_BATCH_REQUEST_KEYS.Payment_Schedule);
		paymentMethodCd = arguments.get(CAPTURE_BATCH_REQUEST_KEYS.Payment_Method);
		logger.info(new StringBuilder("paymentScheduleCd :").append(paymentScheduleCd).toString());
		BatchTransaction batchTransactionRec = null;
		try {
			PaymentDao paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB(PaymentDao.class.getName());
			// The inherited pre-validation receives the batch type and process name. When it
			// returns false, nothing further runs and no batch record is made.
			if(isCaptureBatchPreValidationsPassed(paymentMethodCd, paymentScheduleCd, paymentVendorCd, BATCH_TRANSACTION_TYP.CaptureRequest.name(), BatchProcesses.SPCaptureProcessor.toString())){
				// Check If there are any payments with Capture_Requested
		        if(!hasPaymentsInCaptureRequested(paymentMethodCd,
											              paymentScheduleCd,
											              paymentVendorCd)){
					logger.info(new StringBuilder("Updating the Paymentstatus of Records whose paymentMethodCd = ").append(paymentMethodCd).append(", ").append("and paymentScheduleCd = ").append(paymentScheduleCd).append(" to InProgress").toString());
					// The DAO receives maxPayments along with the selection codes and returns the
					// payments it moved to in-progress. That returned list is the only source of
					// payments for the rest of the run.
					List<Payment> paymentsList = paymentDao.updateEligiblePaymentsToCaptureInProgress(paymentMethodCd, paymentScheduleCd, maxPayments, paymentVendorCd);
					logger.info(new StringBuilder("Payments with paymentstatus InProgress are :").append(paymentsList.size()).toString());
					if (paymentsList != null && paymentsList.size() > 0) {
						// Refunds that fail eligibility, or are handed to another vendor, leave
						// the list here. The batch record below is created even if this empties
						// the list; the file then holds only a header and a trailer with count 2.
						paymentsList = this.checkRefundEligibility(paymentsList);
		                /* Creating New Batch Transaction Record */
		                batchTransactionRec = createBatchTransactionRecord(BATCH_TRANSACTION_TYP.CaptureRequest.toString(), PAYMENT_VENDOR_CD.SPEEDPAY.name());
		                // The new record's id ties the membership rows and the later payment
		                // status update to this run. Its sequence number goes into both the file
		                // name and the header line.
		                batchTransactionId = batchTransactionRec.getBatchTransactionId();
		                try{
		                	// Any exception from writing or copying the file is caught here
		                	// instead of aborting the run. captureSuccess stays false, so the
		                	// batch is still saved below, as Failed.
		                	captureSuccess = writeCaptureDetailsInFile(paymentsList, batchTransactionRec);
		                }
		                catch(Exception e){
							logger.error("Exception caught while creating BatchTransaction record - processBatch() - in the DAO class ", e);
							AlarmLogger.sendEmailandLogAlarm(null, BatchProcesses.SPCaptureProcessor.toString(), new StringBuilder("Exception caught while creating BatchTransaction record - processBatch() - \n").append(e.getMessage()).toString(), "CaptureRequestBatch FAILURE - Exception while creating BatchTransactionRecord", 6001);
		                }
		                logger.info(new StringBuilder("batchTransactionId:").append(batchTransactionId).toString());
						/* Calculating the aggregated transactions Amount */
						aggregatedTransactionAmt = calculateAggregatedTransactionAmt(PAYMENT_VENDOR_CD.SPEEDPAY.name(), String.valueOf(batchTransactionId));						
						// The aggregate just computed sums the amounts of payments that the DAO
						// ties to this batch id. It is taken whether or not the file step
						// succeeded and is saved in both branches.
						if(captureSuccess){
							// On success, the payments of this batch move to Capture_Requested
							// first; then the record is saved as Sent with a delivery time. If the
							// status update throws, the record is not saved and the outer catch
							// raises an alarm.
							logger.info("Speed Pay Capture Success:");
							
							/* updating payment_Status of Payments-CAPTURE_REQUESTED */
							this.updatePaymentStatus(batchTransactionRec);
							// The record count is the number of payments whose detail line was
							// written. The file name is the full generated name, not the
							// configured base.
							mergeBatchTransactionRecord(batchTransactionRec, aggregatedTransactionAmt, successfulPmtList.size(), BATCH_STATUS_CD.Sent.name(), captureDetailsFileName);
						}
						else{
							logger.info("Speed Pay Capture Failed:");
							// A failed file step still records the amount and the count of lines
							// written before the failure. Payment statuses are left as the DAO set
							// them.
							mergeBatchTransactionRecord(batchTransactionRec, aggregatedTransactionAmt, successfulPmtList.size(), BATCH_STATUS_CD.Failed.name(), captureDetailsFileName);
						}
									
					}
				}
				
			}
		}
		catch (EPWFDAOException e) {
            // DAO and service lookup failures anywhere in the run end here with an alarm. Nothing
            // is rethrown, so the caller sees a normal return.
            logger.error("Exception caught in SPCaptureProcessor - processBatch() - in the DAO class ", e);
            AlarmLogger.sendEmailandLogAlarm(null, BatchProcesses.SPCaptureProcessor.toString(), new StringBuilder("Caught EPWFDAOException: \n").append(e.getMessage()).toString(), "CaptureRequestBatch FAILURE - EPWFDAOException and batch capture process dicontinued", 9001);
		}
		catch (ServiceLocatorException e) {
			logger.error("ServiceLocatorException caught in JPMCCaptureRequestProcessor - processBatch() - while getting instance of Service Locator ", e);
            AlarmLogger.sendEmailandLogAlarm(null, BatchProcesses.SPCaptureProcessor.toString(), new StringBuilder("Caught ServiceLocatorException: \n").append(e.getMessage()).toString(), "CaptureRequestBatch FAILURE - ServiceLocatorException and batch capture process dicontinued", 9000);
		}
		catch(Exception e){
			// Every other exception ends here with an alarm, including those from the aggregate
			// calculation, the payment status update and the batch merge.
			logger.error("Exception caught while processing the BatchTransaction record - processBatch() - in the DAO class ", e);
			AlarmLogger.sendEmailandLogAlarm(null, BatchProcesses.SPCaptureProcessor.toString(), new StringBuilder("Exception caught while creating/processing BatchTransaction record - processBatch() - \n").append(e.getMessage()).toString(), "CaptureRequestBatch FAILURE - Exception while creating BatchTransactionRecord", 6001);
        }
	}
	
	/**
	 * @return
	 * @throws ServiceLocatorException
	 * @throws EPWFDAOException
	 */
	public boolean isSpeedPayPreviousBatchValid()throws ServiceLocatorException, EPWFDAOException {
		// Looks up the latest batch of transaction type SpeedPayCapture. Returns false, with an
		// alarm, when its status is Pending or Failed. Any other status, including a null one,
		// returns true.
		logger.info("(+)SpeedPayPreviousBatchValid()");
		String latestBatchStatus = null;
		BatchTransaction latestBatchTransactionRec = null;
		BatchTransactionDao batchTransactionDao = (BatchTransactionDao) ServiceLocator.getInstance().
		getEJB(BatchTransactionDao.class.getName());
		latestBatchTransactionRec = batchTransactionDao.getLatestBatchRecordByTransactionType(BATCH_TRANSACTION_TYP.SpeedPayCapture.name());
		logger.info(new StringBuilder("latestSequenceNumber :").append(latestBatchTransactionRec.getBatchTransactionSeqNo()).toString());
		latestBatchStatus = latestBatchTransactionRec.getBatchStatusCd();
		logger.info(new StringBuilder("latestBatchStatus :").append(latestBatchStatus).toString());
		if (BATCH_STATUS_CD.Pending.name().equals(latestBatchStatus) || BATCH_STATUS_CD.Failed.name().equals(latestBatchStatus)) {
			logger.info("Previous Batch is still in Pending/Failed");
			AlarmLogger.sendEmailandLogAlarm(null, BatchProcesses.SPCaptureProcessor.toString(), 
					new StringBuilder("CaptureRequestBatch Failed: Last CaptureBatch is still in Pending/Failed Status For the Batch Transaction ID :-").
					append(latestBatchTransactionRec.getBatchTransactionId()).toString(), 
					new StringBuilder("CaptureRequestBatch Failed: Last CaptureBatch is still in Pending/Failed Status For the Batch Transaction ID :-").
					append(latestBatchTransactionRec.getBatchTransactionId()).toString(),9005);
			logger.info("(-)SpeedPayPreviousBatchValid():"+false);
			return false;
		}
		logger.info("(-)SpeedPayPreviousBatchValid():"+ true);
		return true;     	
	}
	
    public boolean hasPaymentsInCaptureInProgress(String paymentMethodCd,String paymentScheduleCd,String paymentVendorCd) throws ServiceLocatorException, EPWFDAOException{
        // Queries payments in Capture_Inprogress for the given schedule, method and vendor; any
        // match raises an alarm and returns true. The DAO takes status, schedule, method and
        // vendor in that order, which differs from this method's parameter order.
        logger.info("(+)hasPaymentsInCaptureInProgress()");
        PaymentDao paymentDao = (PaymentDao) ServiceLocator.getInstance().
        getEJB(PaymentDao.class.getName());
        
		List<Payment> pmtListInCaptureInprogress = paymentDao
				.getPmtsByStatusScheduleMethodAndVendor(PAYMENT_STATUS.Capture_Inprogress.name(),
															paymentScheduleCd,
															paymentMethodCd,
															paymentVendorCd);
		
        logger.info("size of pmtListInCaptureInprogress "+pmtListInCaptureInprogress.size());
        if(pmtListInCaptureInprogress != null && pmtListInCaptureInprogress.size()>0){
        	logger.info("Payments exist with status CaptureInprogress");
            AlarmLogger.sendEmailandLogAlarm(null, BatchProcesses.SPCaptureProcessor.toString(), 
            		new StringBuilder("SPCaptureRequestBatch Failed: Found ").append(pmtListInCaptureInprogress.size()).
            		append("Payments in Capture_Inprogress status").toString(), 
            		"SPCaptureRequestBatch Failed",6007);
            logger.info("(-)hasPaymentsInCaptureInProgress()");
            return true;
        }
        logger.info("(-)hasPaymentsInCaptureInProgress()");
        return false;
    }
    
    public boolean hasPaymentsInCaptureRequested(String paymentMethodCd,String paymentScheduleCd,String paymentVendorCd) throws ServiceLocatorException, EPWFDAOException{
        // Same query, for Capture_Requested. processBatch uses it as a guard: payments still
        // requested by an earlier batch block a new run and raise an alarm.
        logger.info("(+)hasPaymentsInCaptureRequested()");
        PaymentDao paymentDao = (PaymentDao) ServiceLocator.getInstance().
        getEJB(PaymentDao.class.getName());
		List<Payment> pmtListInCaptureRequested = paymentDao
				.getPmtsByStatusScheduleMethodAndVendor(PAYMENT_STATUS.Capture_Requested.name(),
															paymentScheduleCd,
															paymentMethodCd,
															paymentVendorCd);
        logger.info("size of pmtListInCaptureRequested "+pmtListInCaptureRequested.size());
        if(pmtListInCaptureRequested != null && pmtListInCaptureRequested.size()>0){
        	logger.info("Payments exist with status CaptureRequested");
            AlarmLogger.sendEmailandLogAlarm(null, BatchProcesses.SPCaptureProcessor.toString(), 
            		new StringBuilder("SPCaptureRequestBatch Failed: Found ").append(pmtListInCaptureRequested.size()).
            		append("Payments in Capture_Requested status").toString(), 
            		"SPCaptureRequestBatch Failed",6007);
            logger.info("(-)hasPaymentsInCaptureRequested()");
            return true;
        }
        logger.info("(-)hasPaymentsInCaptureRequested()");
        return false;
    }
	
	/**
	 * @param paymentScheduleCd
	 * @param paymentMethodCd
	 * @param paymentVendorCd
	 * @return
	 * @throws ServiceLocatorException
	 * @throws EPWFDAOException
	 */
	public boolean hasPaymentsInCaptureReady(String paymentScheduleCd, String paymentMethodCd, String paymentVendorCd)throws ServiceLocatorException, EPWFDAOException {
		// Returns true only when at least one payment for the combination is Capture_Ready;
		// otherwise it raises an alarm and returns false. Unlike the two checks above, this method
		// takes the schedule code before the method code.
		logger.info("(+)hasPaymentsInCaptureReady()");
		PaymentDao paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB(PaymentDao.class.getName());
		List<Payment> pmtListInCaptureReady = paymentDao.getPmtsByStatusScheduleMethodAndVendor(PAYMENT_STATUS.Capture_Ready.name(),
				paymentScheduleCd,paymentMethodCd,paymentVendorCd);

		logger.info("size of pmtListInCaptureReady "+pmtListInCaptureReady.size());
		if (pmtListInCaptureReady == null || pmtListInCaptureReady.isEmpty()) {
			logger.info("No Payments in CaptureReady");
			AlarmLogger
					.sendEmailandLogAlarm(
							null,
							BatchProcesses.SPCaptureProcessor.toString(),
							new StringBuilder(
							"CaptureRequestBatch Failed: No Payments with CaptureReady status to process" +
									"for PaymentScheduleCd : ").append(paymentScheduleCd).
							append(" and PaymentMethod : ").append(paymentMethodCd).toString(),
							"CaptureRequestBatch Failed: No Payments with CaptureReady status to process",
							6008);
			logger.info("(-)hasPaymentsInCaptureReady()");
			return false;
		}
		logger.info("(-)hasPaymentsInCaptureReady()");
		return true;
	}
	
	/**
	 * This method is to check CTL transaction were eligible for refunds(i.e. refund should have a successful payment transaction)
	 * @param pmtList
	 * @throws Exception
	 */
	public List<Payment> checkRefundEligibility(List<Payment> pmtList)throws Exception{
		// Builds a new list in input order. Payment records pass through unchanged. Refund records
		// pass only when the helper finds their original transaction and they stay with this
		// vendor. Records of any other transaction type are dropped.
		List<Payment> finalPmtList = new ArrayList<Payment>();
		Map<String, String> refundElgibleMap = null;
		for(Payment p: pmtList){
			boolean isSAPRefund = false;
			if(p.getTransactionTypCd().equalsIgnoreCase(TRANSACTION_TYPE_CD.Payment.name())){
				finalPmtList.add(p);
				continue;
			}
			if(p.getTransactionTypCd().equalsIgnoreCase(TRANSACTION_TYPE_CD.Refund.toString())){
				// A null map from the helper drops the refund with no alarm. A non-null map
				// supplies the TransactionId value stored below.
				refundElgibleMap = CaptureRequestBatchHelper.getServiceActionCdTransactionIdForRefund(p);
				if(refundElgibleMap != null){
					// Card refunds of ATM network payments are moved to the SAP vendor
					if(PAYMENT_METHOD_CD.CARD.name().equals(p.getPaymentMethodCd()) 
							&& MiscUtils.isStringNullOrEmpty(p.getCardTypeCd())){
						// This lookup runs only for card refunds that carry no card type of their
						// own. The type must then come from the original payment, found through
						// getAssociatedPaymentId.
						PaymentDao paymentDao = (PaymentDao) ServiceLocator.getInstance().
						getEJB(PaymentDao.class.getName());
						Payment originalPayment = paymentDao.findEntityById(p.getAssociatedPaymentId());
						if(originalPayment != null && !MiscUtils.isStringNullOrEmpty(originalPayment.getCardTypeCd())){
							// The original's card type is mapped to a network type through
							// CardTypeDefCache. Only an ATM network moves the refund; any other or
							// missing network type leaves it in this batch.
							String networkTyp = 
								CardTypeDefCache.getInstance().getNetworkTypeCd(originalPayment.getCardTypeCd());
							if(!MiscUtils.isStringNullOrEmpty(networkTyp) && NETWORK_TYPE_CD.ATM.name().
									equals(networkTyp)){
								// The refund takes the original's card type, a different vendor
								// code and Capture_Ready status, and is saved at once. It leaves
								// this batch but remains available for capture under that vendor.
								p.setCardTypeCd(originalPayment.getCardTypeCd());
								p.setVendorCd(PAYMENT_VENDOR_CD.SAP.name());
								p.setPaymentStatusCd(PAYMENT_STATUS.Capture_Ready.name());
								p.getAuditFields().setLastUpdatedBy("EPWF_APP");
								p.getAuditFields().setLastUpdateDate(new Timestamp(new Date().getTime()));
								paymentDao.merge(p);
								isSAPRefund = true;
							}
						}						
					}					
					logger.info(new StringBuilder("RefundPaymentId: ").
							append(p.getPaymentId()).append(" isSAPRefund: ").append(isSAPRefund).toString());
					if(!isSAPRefund){
						// The original transaction id is stored under this refund's payment id.
						// writeDetailRecord reads it for every non-Payment record to fill the
						// 14-character original transaction field.
						orginalCTLPmtIdMap.put(p.getPaymentId(), refundElgibleMap.get("TransactionId"));
						finalPmtList.add(p);
					}
				}
			}
		}
		return finalPmtList;
	}

	/**Calculates and returns the aggregated Transaction Amount
	 * 
	 * @param  Payment Vendor Code
	 * @param  Batch Transaction Id
	 * @return Aggregate Amount
	 * @throws Exception 
	 */
	public Double calculateAggregatedTransactionAmt(String vendorCd ,String batchtransactionId) throws Exception {
		// Sums the DAO's per-transaction-type totals for this vendor and batch into one signed
		// amount. Lookup and DAO failures are logged as fatal and rethrown unchanged; processBatch
		// catches them.
		logger.info("(+) calculateAggregatedTransactionAmt()");
		BigDecimal totalAmt = new BigDecimal(0);
		try {
			PaymentDao paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB(PaymentDao.class.getName());
			List resultList = paymentDao.getAggregateAmountsByTransType(vendorCd, batchtransactionId, null, null);
			for (int i = 0; i < resultList.size(); i++) {
				// Each row is read as an array holding the transaction type and then its amount.
				// The amount is parsed from its string form as a Double before it becomes a
				// BigDecimal.
				Object[] data = (Object[])resultList.get(i);
				logger.info(new StringBuilder(data[0].toString()).append("   ").append(data[1].toString()).toString());
				// Payment rows add to the total and rows of every other type subtract, with
				// rounding to two places half-up after each step. Rows Payment 100.00 and Refund
				// 25.50 give 74.50.
				if(TRANSACTION_TYPE_CD.Payment.name().equals(data[0].toString())){
					totalAmt=totalAmt.add(BigDecimal.valueOf(Double.valueOf(data[1].toString()))).setScale(2, RoundingMode.HALF_UP);
				} 
				else{
					totalAmt=totalAmt.subtract(BigDecimal.valueOf(Double.valueOf(data[1].toString()))).setScale(2, RoundingMode.HALF_UP);
				}				
			}
		}
		catch (ServiceLocatorException e) {
			logger.fatal("Exception while locating bean", e);
			throw e;
		}
		catch (EPWFDAOException e) {
			logger.fatal("Exception whileaccessing the data base", e);
			throw e;
		}
		logger.info("(-) calculateAggregatedTransactionAmt() :"+totalAmt);
		return totalAmt.doubleValue();
	}
	
	/**
	 * @param paymentList2
	 * @param batchTransaction
	 * @throws EPWFDAOException
	 * @throws ServiceLocatorException
	 */
	private boolean writeCaptureDetailsInFile(List<Payment> paymentList2, BatchTransaction batchTransaction) throws EPWFDAOException, ServiceLocatorException {
		// Writes the archive copy of the capture file, then copies it to the outbound folder.
		// Returns false after raising an alarm on any failure, and a header or trailer failure
		// also deletes the archive file. Payments whose membership row or detail line fails are
		// skipped with an alarm while the rest continue.
		logger.info("writeCaptureDetailsInFile(+)");
		FileWriter speedPayCaptureReqFileWritter = null;
		BufferedWriter speedPayCaptureReqFileBufferedWriter = null;
		BatchTransactionDao batchTransactionDao;
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        String currentDate = simpleDateFormat.format(new Date(System.currentTimeMillis()));
        // Rebuilds the field from its current value on every call. The name that processBatch
        // stores on the batch record is therefore this generated one.
        captureDetailsFileName = new StringBuilder(String.valueOf(captureDetailsFileName)).
        								append("_" ).append(batchTransaction.getBatchTransactionSeqNo()).
        								append("_").append(currentDate).append(".TXT").toString();
        logger.info(new StringBuilder("captureDetailsFileName ::").append(captureDetailsFileName).toString());
		File epwfDataFileArchiveLocation = null;
		File speedPayCaptureReqFileArchive = null;
		BatchMemebership batchMemebership = null;
		PaymentDao paymentDao ;
		Map<String, String> m = null; 
		// Local copy of the field, used as the subject of every alarm in this method.
		String speedPayFileEmailSubject = this.speedPayFileEmailSubject;
		boolean fileStatus = true;
		boolean headerAndTrailerStatus = true;
        String speedPayCaptureReqFileName = null;
        boolean isTaxAmountToBePopulated = true;
		try {
			batchTransactionDao = (BatchTransactionDao) ServiceLocator.getInstance()
					.getEJB(BatchTransactionDao.class.getName());
			paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB(PaymentDao.class.getName());
            epwfDataFileArchiveLocation = 
            	new File(MiscUtils.getApplicationProperty(
                         "SpeedPayCaptureRequestFileDetails", "ARCHIVE_DIR"));
            logger.info(new StringBuilder("Archive File Destination ").append(epwfDataFileArchiveLocation).toString());

            // A directory that cannot be created shows up as an IOException when the file is
            // opened below.
            if (!epwfDataFileArchiveLocation.isDirectory()) {
                epwfDataFileArchiveLocation.mkdirs();
            }
            speedPayCaptureReqFileName = epwfDataFileArchiveLocation +"/"+captureDetailsFileName;
            logger.info(new StringBuilder("speedPayCaptureReqFileName ").append(captureDetailsFileName).toString());
            try {
                speedPayCaptureReqFileArchive = new File(speedPayCaptureReqFileName);				
				// if file doesn't exist, then create it
				if (!speedPayCaptureReqFileArchive.exists()) {
					speedPayCaptureReqFileArchive.createNewFile();
				}
				// FileWriter opens without append, so an existing file of the same name is
				// overwritten from the start.
				speedPayCaptureReqFileWritter = new FileWriter(
						speedPayCaptureReqFileArchive);
				speedPayCaptureReqFileBufferedWriter = new BufferedWriter(
						speedPayCaptureReqFileWritter);
            }
            catch (IOException ioEx) {
                logger.error(new StringBuilder("Error While creating the SpeedPay CaptureRequest File ").
                				append(speedPayCaptureReqFileName).toString(), ioEx);
                AlarmLogger.sendEmailandLogAlarm("",new StringBuilder("SPEED PAY - ").append(BatchProcesses.SPCaptureProcessor.toString()).toString(), 
                		new StringBuilder("Failed to create Speed Pay Capture Request File : \n").append(ioEx).toString(),
                		speedPayFileEmailSubject, 6002);
                // Returning here skips the header. The finally block still runs, but both writers
                // are null and headerAndTrailerStatus is true, so nothing is closed or deleted.
                return false;
            }
            
            //Header Record
            headerAndTrailerStatus = writeHeaderRecord(speedPayCaptureReqFileBufferedWriter, speedPayCaptureReqFileName, 
            															batchTransaction.getBatchTransactionSeqNo());
            // The header carries the batch sequence number. On failure, returning here lets the
            // finally block close the writers and delete the partial file, because
            // headerAndTrailerStatus is now false.
            if(!headerAndTrailerStatus){
            	logger.info(new StringBuilder("headerAndTrailerStatus :::").append(headerAndTrailerStatus).toString());
            	return headerAndTrailerStatus;
            }
            Calendar currentDateCal = Calendar.getInstance();
            // This must be set before writeDetailRecord runs, since that method formats the
            // amount, tax and fee with df. With multiplier 100, an amount of 10.75 becomes 1075.
            df.setMultiplier(100);
            //Reading the sales tax amount flag from property file
            try{
            	// Boolean.valueOf returns true only for the text true, in any case. A missing or
            	// different value turns the tax column off; only an exception from the property
            	// lookup keeps the default of true.
            	isTaxAmountToBePopulated = Boolean.valueOf(
            			MiscUtils.getApplicationProperty("SpeedPayCaptureRequestFileDetails", 
            																					"SaleTaxAmountFlag"));
            }
            catch(Exception e){
            	logger.error("Exception occured while populating Tax Amount in the Capture file",e);
            }
			for(Payment payment : paymentList2){
				// A processing date already in the past is moved to today in the database, which
				// matches the date writeDetailRecord prints for such payments. Each time this
				// happens, the comparison point is reset to the current time.
				if(payment.getPaymentProcDt().before(currentDateCal.getTime())){
					currentDateCal.setTime(new Date());
					paymentDao.updatePastPaymentProcessDtToSystemDt(payment.getPaymentId(), 
															DateUtil.formatDateMMddyyyy(currentDateCal));
				}
				//write to Detail File if no exception occurred
				try{
					// The membership row is created before the line is written. If it fails, the
					// payment is skipped with an alarm and no line is written. If the line write
					// fails afterwards, the membership row created here remains.
					batchMemebership = new BatchMemebership();
					batchMemebership.setPaymentId(payment.getPaymentId());
					batchMemebership.setAuditFields(new AuditingFields());
					batchTransactionDao.creatBatchMembershipForBatchTransaction(
					                                   batchTransaction.getBatchTransactionId(), batchMemebership);
				}
				catch(Exception Ex){
                    logger.error(new StringBuilder("Exception Occured while writing ").append(payment.getPaymentId()).append(" to file.").toString(), Ex);
	            	AlarmLogger.sendEmailandLogAlarm(payment.getPaymentId().toString(), 
	            			new StringBuilder("SPEED PAY - ").append(BatchProcesses.SPCaptureProcessor.toString()).toString(), 
	                		new StringBuilder("Failed to create BatchMemberShip Record for SPCapture Payment:").
	                		append(payment.getPaymentId()).append("  [Exception occured while create BatchMemberShip Record] : \n").
	                		append(Ex).toString(),
	                		"Failed to create BatchMemberShip Record for SPCapture Payment because of Exception", 6003);            	
                    continue;
				}
				try {
					
					// m is null here, and writeDetailRecord does not read its map parameter.
					writeDetailRecord(speedPayCaptureReqFileBufferedWriter, payment, m, isTaxAmountToBePopulated);
				}
                catch (Exception Ex) {
                    logger.error("Problem Occured while inserting the Detail Record to the file \n Caugth IOException : ", Ex);
                            AlarmLogger.sendEmailandLogAlarm(null, 
		                            new StringBuilder("ATTENTION REQUIRED:SPEED PAY - ").append(BatchProcesses.SPCaptureProcessor.toString()).toString(), 
                            		new StringBuilder("Failed to write SPCapture Payment:").append(payment.getPaymentId()).
                            		append(" to SpeedPay Capture ").append("Request File ").
                            		append("Please Change the Payment_Status from Capture_Requested in Payment table").
                                    append("[IOException occured while writing detailed record] : \n").append(Ex).toString(),
                                    new StringBuilder("SPEED PAY - ").append(BatchProcesses.SPCaptureProcessor.toString()).
                                    								append(": Caught IOException").toString(), 6002);
                    continue;
                }
				// A payment counts only after both its membership row and its line succeed. The
				// size of this list feeds the trailer count and the batch record count.
				successfulPmtList.add(payment); 
			}
				
			// Trailer Record
			headerAndTrailerStatus = writeTrailerRecord(speedPayCaptureReqFileBufferedWriter, successfulPmtList.size(), 
					speedPayCaptureReqFileName);
			// The trailer count comes from successfulPmtList. A trailer failure returns false, and
			// the finally block then deletes the file.
			if(!headerAndTrailerStatus){
				logger.info(new StringBuilder("headerAndTrailerStatus :::").
						append(headerAndTrailerStatus).toString());
            	return headerAndTrailerStatus;
            }
			// Marks the archive file executable for all users, not only the owner.
			speedPayCaptureReqFileArchive.setExecutable(true, false);
			// On a failed copy, copyFileToSPFolder raises its own alarm and deletes the archive
			// file, so this line only passes the failure upward.
			if(!copyFileToSPFolder(captureDetailsFileName,speedPayCaptureReqFileArchive, epwfDataFileArchiveLocation)){
				return false;
			}
        }
		
		catch (Exception exception) {
            // Any other exception reports failure with an alarm. headerAndTrailerStatus may still
            // be true at this point, and in that case the finally block keeps the partial file.
            fileStatus = false;
            logger.error("Exception Occured in populateFileDetails ", exception);
            AlarmLogger.sendEmailandLogAlarm(null, new StringBuilder("SPEED PAY - ").append(BatchProcesses.SPCaptureProcessor.toString()).toString(), 
                                            "Runtime Exception caught while populating file details", speedPayFileEmailSubject, 6001);
            return false;
       } 
       finally {
            try {
                if (speedPayCaptureReqFileWritter != null) {
                    speedPayCaptureReqFileWritter.close();
                }
                if (speedPayCaptureReqFileBufferedWriter != null) {
                    speedPayCaptureReqFileBufferedWriter.close();
                }
                // Deletion happens only when the header or the trailer failed, and only after the
                // writers are closed.
                if(!headerAndTrailerStatus){
                	deleteCaptureRequestFile(speedPayCaptureReqFileArchive ,  speedPayCaptureReqFileName);
                }
            }
            catch (IOException e) {
            	logger.error("Buffered writers are not closed properly",e);
                AlarmLogger.sendEmailandLogAlarm(null, new StringBuilder("SPEED PAY - ").append(BatchProcesses.SPCaptureProcessor.toString()).toString(), 
                								new StringBuilder("Exception caught while while closing the buffered writers: \n").append(e).toString(),
                								speedPayFileEmailSubject, 6001);
            }
        }
		logger.info("populatePaymentDetailsInFile(-)");
		// Reaching here means the header, every attempted line, the trailer and the copy all
		// finished. Skipped payments do not change this result.
		return fileStatus;
	}
	
	
	/** Populates the PPP Details in File
	 * @param paymentList1
	 * @param batchTransaction
	 * @return
	 * @throws EPWFDAOException
	 * @throws ServiceLocatorException
	 */
	private boolean writeCaptureDetailsForPPPInFile(List<Payment> paymentList1, 
			BatchTransaction batchTransaction) throws EPWFDAOException, ServiceLocatorException {
		// Writes the PPP variant of the file: no header or trailer, one writeDetailRecordforPPP
		// line per payment, and a file named by date only. Membership rows, the past-date update
		// and the tax flag work as in writeCaptureDetailsInFile. Written payments go to
		// successfulPmtList2.
		logger.info("(+)writeCaptureDetailsForPPPInFile(+)");
		FileWriter speedPayCaptureReqFileWritter = null;
		BufferedWriter speedPayCaptureReqFileBufferedWriter = null;
		BatchTransactionDao batchTransactionDao;
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        String currentDate = simpleDateFormat.format(new Date(System.currentTimeMillis()));
        captureDetailsFileNameForPPP = new StringBuilder(String.valueOf(captureDetailsFileNameForPPP)).
				append("_").append(currentDate).append(".dat").toString();
		logger.info(new StringBuilder("captureDetailsFileNameForPPP ::")
				.append(captureDetailsFileNameForPPP).toString());
		File epwfDataFileArchiveLocation = null;
		File speedPayCaptureReqFileArchive = null;
		BatchMemebership batchMemebership = null;
		PaymentDao paymentDao ;
		Map<String, String> m = null; 
		// Unlike the main writer, alarms raised in this method pass a null subject.
		String speedPayFileEmailSubject = null;
		boolean fileStatus = true;
		boolean headerAndTrailerStatus = true;
        String speedPayCaptureReqFileName = null;
        boolean isTaxAmountToBePopulated = true;
		try {
			batchTransactionDao = (BatchTransactionDao) ServiceLocator.getInstance()
					.getEJB(BatchTransactionDao.class.getName());
			paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB(PaymentDao.class.getName());
            epwfDataFileArchiveLocation = 
            	new File(MiscUtils.getApplicationProperty(
                         "SpeedPayCaptureRequestFileDetails", "ARCHIVE_DIR"));
            logger.info(new StringBuilder("Archive File Destination ").append(epwfDataFileArchiveLocation).toString());

            if (!epwfDataFileArchiveLocation.isDirectory()) {
                epwfDataFileArchiveLocation.mkdirs();
            }
            speedPayCaptureReqFileName = epwfDataFileArchiveLocation +"/"+captureDetailsFileNameForPPP;
            logger.info(new StringBuilder("speedPayCaptureReqFileNameforPPP ").
            		append(speedPayCaptureReqFileName).toString());
            try {
                speedPayCaptureReqFileArchive = new File(speedPayCaptureReqFileName);				
				// if file doesn't exist, then create it
				if (!speedPayCaptureReqFileArchive.exists()) {
					speedPayCaptureReqFileArchive.createNewFile();
				}
				speedPayCaptureReqFileWritter = new FileWriter(
						speedPayCaptureReqFileArchive);
				speedPayCaptureReqFileBufferedWriter = new BufferedWriter(
						speedPayCaptureReqFileWritter);
            }
            catch (IOException ioEx) {
                logger.error(new StringBuilder("Error While creating the SpeedPay CaptureRequest File ").
                				append(speedPayCaptureReqFileName).toString(), ioEx);
                AlarmLogger.sendEmailandLogAlarm("",new StringBuilder("SPEED PAY - ").
                		append(BatchProcesses.SPCaptureProcessor.toString()).toString(), 
                		new StringBuilder("Failed to create Speed Pay Capture Request File : \n").
                		append(ioEx).toString(), speedPayFileEmailSubject, 6002);
                return false;
            }
           
            Calendar currentDateCal = Calendar.getInstance();
            // Sets the shared multiplier so the fee column is formatted in whole cents, as in the
            // main file.
            df.setMultiplier(100);
            //Reading the sales tax amount flag from property file
            try{
            	isTaxAmountToBePopulated = Boolean.valueOf(
            		MiscUtils.getApplicationProperty("SpeedPayCaptureRequestFileDetails", 
            				"SaleTaxAmountFlag"));
            }
            catch(Exception e){
            	logger.error("Exception occured while populating Tax Amount in the Capture file",e);
            }
            // An empty list still produces a one-line file of four spaces, so the copied file
            // always has content.
            if (paymentList1.size()>0) {
            for(Payment payment : paymentList1){
            	if(payment.getPaymentProcDt().before(currentDateCal.getTime())){
    				currentDateCal.setTime(new Date());
    				paymentDao.updatePastPaymentProcessDtToSystemDt(payment.getPaymentId(), 
    						DateUtil.formatDateMMddyyyy(currentDateCal));
    			}
            	//write to Detail File if no exception occurred
            	try{
					batchMemebership = new BatchMemebership();
					batchMemebership.setPaymentId(payment.getPaymentId());
					batchMemebership.setAuditFields(new AuditingFields());
					batchTransactionDao.creatBatchMembershipForBatchTransaction(
							batchTransaction.getBatchTransactionId(), batchMemebership);
				}
				catch(Exception Ex){
                    logger.error(new StringBuilder("Exception Occured while writing ").append(payment.getPaymentId()).append(" to file.").toString(), Ex);
	            	AlarmLogger.sendEmailandLogAlarm(payment.getPaymentId().toString(), 
	            							new StringBuilder("SPEED PAY - ").append(BatchProcesses.SPCaptureProcessor.toString()).toString(), 
			                				new StringBuilder("Failed to create BatchMemberShip Record for SPCapture Payment:").
			                				append(payment.getPaymentId()).append("  [Exception occured while create BatchMemberShip Record] : \n").
	                						append(Ex).toString(),
			                                "Failed to create BatchMemberShip Record for SPCapture Payment because of Exception", 6003);            	
                    continue;
				}
				try {
					// writeDetailRecordforPPP signals an over-long amount by returning false
					// rather than throwing, so only exceptions reach the catch below.
					writeDetailRecordforPPP(speedPayCaptureReqFileBufferedWriter, payment, m, isTaxAmountToBePopulated);
				}
			    catch (Exception Ex) {
                    logger.error("Problem Occured while inserting the Detail Record to the file \n Caugth IOException : ", Ex);
                            AlarmLogger.sendEmailandLogAlarm(null, 
		                            new StringBuilder("ATTENTION REQUIRED:SPEED PAY - ").append(BatchProcesses.SPCaptureProcessor.toString()).
		                            								toString(), 
                            		new StringBuilder("Failed to write SPCapture Payment:").append(payment.getPaymentId()).
                            		append(" to SpeedPay Capture ").append("Request File ").
                            		append("Please Change the Payment_Status from Capture_Requested in Payment table").
                                    append("[IOException occured while writing detailed record] : \n").append(Ex).toString(),
                                    new StringBuilder("SPEED PAY - ").append(BatchProcesses.SPCaptureProcessor.toString()).
                                    						append(": Caught IOException").toString(), 6002);
                    continue;
                }
				successfulPmtList2.add(payment);	 
			}
            }
            else
            {
            	logger.info("(+)Writing single line in case no PPP records(+)");
            	speedPayCaptureReqFileBufferedWriter.write("    ");
            	speedPayCaptureReqFileBufferedWriter.newLine();
            	speedPayCaptureReqFileBufferedWriter.flush();
            	logger.info("(-)Writing single line in case no PPP records(-)");
            }
            speedPayCaptureReqFileArchive.setExecutable(true, false);
            // If the copy fails, copyFileToSPFolder deletes the archive file and raises an alarm
            // itself.
            copyFileToSPFolder(captureDetailsFileNameForPPP,
					speedPayCaptureReqFileArchive, epwfDataFileArchiveLocation);
        }
		
		catch (Exception exception) {
            fileStatus = false;
            logger.error("Exception Occured in populateFileDetails ", exception);
            AlarmLogger.sendEmailandLogAlarm(null, new StringBuilder("SPEED PAY - ").append(BatchProcesses.SPCaptureProcessor.toString()).toString(), 
                                            "Runtime Exception caught while populating file details", speedPayFileEmailSubject, 6001);
            return false;
       } 
       finally {
            try {
                if (speedPayCaptureReqFileWritter != null) {
                    speedPayCaptureReqFileWritter.close();
                }
                if (speedPayCaptureReqFileBufferedWriter != null) {
                    speedPayCaptureReqFileBufferedWriter.close();
                }
                if(!headerAndTrailerStatus){
                	deleteCaptureRequestFile(speedPayCaptureReqFileArchive ,  speedPayCaptureReqFileName);
                }
            }
            catch (IOException e) {
            	logger.error("Buffered writers are not closed properly",e);
                AlarmLogger.sendEmailandLogAlarm(null, new StringBuilder("SPEED PAY - ").append(BatchProcesses.SPCaptureProcessor.toString()).toString(), 
                								new StringBuilder("Exception caught while while closing the buffered writers: \n").append(e).toString(),
                								speedPayFileEmailSubject, 6001);
            }
        }
		logger.info("populatePaymentDetailsInFile(-)");
		return fileStatus;
	}
	
	
	/**
	 * @param speedPayCapReqFileBufferedWriter
	 * @param speedPayCaptureReqFileName
	 * @param batchTransactionSeqNum
	 */
	private boolean writeHeaderRecord(BufferedWriter speedPayCapReqFileBufferedWriter, String speedPayCaptureReqFileName,
			Long batchTransactionSeqNum) {
		// Writes one 24-character line: H, the one-space delimiter, the sequence number
		// left-justified in 8 characters, then the current time as MMddyyyyHHmmss. Sequence 42
		// gives H, a space, 42 and six spaces before the time. Widths are minimums, so a longer
		// sequence number widens the line. Any exception returns false with an alarm instead of
		// propagating.
		logger.info("populatHeaderRecord(+)");
		boolean headerRecordStatus = true;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("MMddyyyyHHmmss");
			StringBuffer headerRecord = new StringBuffer();
			headerRecord.append(String.format("%-1s", "H"));
			headerRecord.append(String.format("%-1s", delimeter));
			headerRecord.append(String.format("%-8s",batchTransactionSeqNum));
			headerRecord.append(String.format("%-14s", sdf.format(Calendar
					.getInstance().getTime())));
			speedPayCapReqFileBufferedWriter.write(headerRecord.toString());
			speedPayCapReqFileBufferedWriter.newLine();
			speedPayCapReqFileBufferedWriter.flush();
		} catch (Exception Ex) {
			headerRecordStatus = false;
			logger
					.error(new StringBuilder(
							"Problem Occured while inserting the Header Record to the file")
							.append(speedPayCaptureReqFileName).append(
									" \n Caugth IOException : ").toString(), Ex);
			AlarmLogger
					.sendEmailandLogAlarm(
							null,
							new StringBuilder("SPEED PAY - ").append(
									BatchProcesses.SPCaptureProcessor.toString())
									.toString(),
							new StringBuilder(
									"Failed to create SpeedPay Capture Request File [IOException occured while creating Header record] : \n")
									.append(Ex).toString(),
							new StringBuilder("SPEED PAY - ").append(
									BatchProcesses.SPCaptureProcessor.toString())
									.append(": Caught IOException").toString(),
							6002);
		}
		logger.info("populatHeaderRecord(-)");
		return headerRecordStatus;
	}

	/**
	 * @param speedPayCapReqFileBufferedWriter
	 * @param p
	 * @param m
	 * @param isTaxAmountToBePopulated
	 * @throws Exception
	 */
	private boolean writeDetailRecord(BufferedWriter speedPayCapReqFileBufferedWriter,Payment p, Map<String, String> m, 
			boolean isTaxAmountToBePopulated) throws Exception {
		// Builds one detail line from left-justified, minimum-width fields: D, account id (22),
		// amount in cents (12), payment id (14), site id (4), wallet reference (40), date MMddyyyy
		// (8), original transaction id (14), D or C (1), three spaces, optional tax in cents (12),
		// instrument reference (20) and fee in cents (12). Exceptions propagate to the caller,
		// which skips the payment.
		logger.info("writeDetailRecord(+)");
		boolean detailRecordStatus = true;
		SimpleDateFormat  sdf=new SimpleDateFormat("MMddyyyy");
		BigDecimal pmtAmt = new BigDecimal(0);
		// The amount written is the payment plus its total tax, rounded to two places half-up and
		// then scaled by df. For example, 10.00 plus 0.75 prints as 1075.
		pmtAmt=pmtAmt.add(BigDecimal.valueOf(p.getPaymentAmt().doubleValue())).add(BigDecimal.valueOf(p.getTotalTaxAmt().doubleValue())).
		setScale(2, RoundingMode.HALF_UP);
		StringBuffer detailRecord =new StringBuffer();
		detailRecord.append(String.format("%-1s", "D"));
		detailRecord.append(String.format("%-22s", p.getBillingApplicationAccntId()));
		detailRecord.append(String.format("%-12s", df.format(pmtAmt)));
		detailRecord.append(String.format("%-14s", p.getPaymentId()));        					
		Calendar currentDateCal = Calendar.getInstance();
		StringBuffer projectCode = new StringBuffer("");
		// The project code joins a billing application prefix, the customer type and the input
		// channel with underscores. Any billing code starting with CRIS collapses to CRIS, so
		// CRIS9 with customer R and channel WEB gives CRIS_R_WEB.
		if(p.getBillingApplicationCd().startsWith("CRIS")){
			projectCode.append("CRIS");
		}
		else{
			projectCode.append(p.getBillingApplicationCd());
		}
		projectCode.append("_").append(p.getCustomerTypeCd()).append("_").append(p.getInputChannelCd());
		SpeedpaySiteRefCache siteRefCache = SpeedpaySiteRefCache.getInstance();
		// The site id comes from SpeedpaySiteRefCache, keyed by that project code.
		SpaySiteRef siteRef = siteRefCache.getSiteRefForProjectCode(projectCode.toString());
		detailRecord.append(String.format("%-4s", siteRef.getSiteId()));
		detailRecord.append(String.format("%-40s", p.getWalletReferenceVal()));
		// Past processing dates print as today, matching the database update the caller made. A
		// date of today or later prints the stored date.
		if (p.getPaymentProcDt().before(currentDateCal.getTime())){
			detailRecord.append(String.format("%-8s", sdf.format(new Date())));
			logger.info(new StringBuilder("current date format").append(sdf.format(new Date())).toString());
		}
		else{
        	detailRecord.append(String.format("%-8s",sdf.format(p.getPaymentProcDt())));						
		}
		logger.info(new StringBuilder("current date format out").append(sdf.format(new Date())).toString());
		// Payment records get a blank field. Every other type takes the original transaction id
		// that checkRefundEligibility saved for this payment id.
		detailRecord.append(String.format("%-14s", ((!p.getTransactionTypCd().equalsIgnoreCase(TRANSACTION_TYPE_CD.Payment.name()))?orginalCTLPmtIdMap.get(p.getPaymentId()):" ")));			        				
		// Payment gets the debit flag D and Refund gets the credit flag C. Through processBatch,
		// checkRefundEligibility lets no other transaction type reach this writer.
		if(p.getTransactionTypCd().equalsIgnoreCase(TRANSACTION_TYPE_CD.Payment.name())){
			detailRecord.append(String.format("%-1s", "D"));
		}
		else if(p.getTransactionTypCd().equalsIgnoreCase(TRANSACTION_TYPE_CD.Refund.name())){
			detailRecord.append(String.format("%-1s", "C"));
		}
		detailRecord.append(String.format("%-3s", delimeter));
		// Sales tax amount: calculated for payments, taken from the record for refunds
		if(isTaxAmountToBePopulated){
			// Payments get a freshly calculated sales tax, clamped so that a negative result
			// prints as 0. Refunds print their stored total tax. With the flag off, the
			// 12-character column is left out entirely and the line is shorter.
			if(TRANSACTION_TYPE_CD.Payment.name().equalsIgnoreCase(p.getTransactionTypCd())){
				Double salesTaxAmount = SalesTaxCalculator.calculate(p.getPaymentId());
				if(salesTaxAmount.compareTo(new Double(0.0)) < 0)
				{
					salesTaxAmount = new Double(0.0); 
				}
				detailRecord.append(String.format("%-12s", df.format(salesTaxAmount)));
			}
			else{
				detailRecord.append(String.format("%-12s", df.format(p.getTotalTaxAmt())));
			}
		}
		// A null or empty instrument reference prints as 20 spaces.
		String paymentInstrumentRefVal = "";
		if(!MiscUtils.isStringNullOrEmpty(p.getPaymentInstrumentRefVal()))
		{
			paymentInstrumentRefVal = p.getPaymentInstrumentRefVal();
		}
		detailRecord.append(String.format("%-20s", paymentInstrumentRefVal));
		//Adding the Convenience fee amount
		detailRecord.append(String.format("%-12s", df.format(p.getConvenienceFeeAmt())));
		// Each line is flushed as soon as it is built, so lines already written stay in the file
		// if a later payment fails.
		speedPayCapReqFileBufferedWriter.write(detailRecord.toString());
		speedPayCapReqFileBufferedWriter.newLine();
		speedPayCapReqFileBufferedWriter.flush();
		logger.info("writeDetailRecord(-)");
		// Returns true whenever it returns at all; failures arrive as exceptions.
		return detailRecordStatus;
	}

		
	/**
	 * @param speedPayCapReqFileBufferedWriter
	 * @param p 
	 * @param m 
	 * @param isTaxAmountToBePopulated
	 * @throws IOException
	 */
	private boolean writeDetailRecordforPPP(BufferedWriter speedPayCapReqFileBufferedWriter,Payment p, Map<String, String> m,
			boolean isTaxAmountToBePopulated) throws IOException {
		// Builds a PPP line: account id (13), run date yyyyMMdd, amount in cents zero-padded to 9,
		// account id again (50), payment id (24), email or blanks (127), instrument reference (20)
		// and fee in cents (12). Returns false and writes nothing when the amount needs more than
		// 9 digits.
		logger.info("writeDetailRecord(+)");
		boolean detailRecordStatus = true;
		BigDecimal pmtAmt = new BigDecimal(0);
		pmtAmt=pmtAmt.add(BigDecimal.valueOf(p.getPaymentAmt().doubleValue())).add(BigDecimal.valueOf(p.getTotalTaxAmt().doubleValue())).
																		setScale(2, RoundingMode.HALF_UP);

		String Email=p.getEmailAdrs();
		boolean isValid = validateSpeedPayEmail(Email);
		
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        String currentDate = simpleDateFormat.format(new Date(System.currentTimeMillis()));

		StringBuffer detailRecord =new StringBuffer();				
			
		     detailRecord.append(String.format("%-13s", p.getBillingApplicationAccntId()));					
		     
		     // The date has 8 characters, so the 7-wide field still holds all of it, because
		     // widths set only a minimum.
		     detailRecord.append(String.format("%-7s",currentDate));
		    
		     // getCRISFormatNumber turns 123.45 into 12345. The amount is the payment plus its
		     // total tax, rounded as in writeDetailRecord.
		     String paymentAmt = getCRISFormatNumber(pmtAmt);
		     
		     // Nine digits allow amounts up to 9999999.99, which prints as 999999999. An amount of
		     // 10000000.00 needs ten digits and takes the rejection branch below.
		     if (paymentAmt.length()<=9) 
		     {		     
		     detailRecord.append(String.format("%-9s",MiscUtils.formatStrToZeroPadded(paymentAmt, 9)));
		     
		     detailRecord.append(String.format("%-50s",p.getBillingApplicationAccntId()));
		     detailRecord.append(String.format("%-24s",p.getPaymentId()));
		     // An email that fails validateSpeedPayEmail is replaced by 127 spaces; the line is
		     // still written.
		     if(!isValid){
		     detailRecord.append(String.format("%-127s"," "));
		  }else{
			  detailRecord.append(String.format("%-127s",p.getEmailAdrs()));
		  }
		     String paymentInstrumentRefVal = "";
			if(!MiscUtils.isStringNullOrEmpty(p.getPaymentInstrumentRefVal()))
			{
				paymentInstrumentRefVal = p.getPaymentInstrumentRefVal();
			}
			detailRecord.append(String.format("%-20s", paymentInstrumentRefVal));
		     //Adding the Convenience fee amount
		     detailRecord.append(String.format("%-12s", df.format(p.getConvenienceFeeAmt())));
		     speedPayCapReqFileBufferedWriter.write(detailRecord.toString());
		     speedPayCapReqFileBufferedWriter.newLine();
		     speedPayCapReqFileBufferedWriter.flush();
		     logger.info("writeDetailRecord(-)");
		     return detailRecordStatus;	     
		     
		     }else{
		    	 logger.info(new StringBuilder("Invalid PaymentAmount length of payment: ")
					.append(p.getPaymentId()).append(", Not allowed for capture").toString());
		    	 return false;
		     }	
		}
	/**
	 * Validation of the email address in case of PPP file.
	 * @param emailId
	 * @return
	 */
	private boolean validateSpeedPayEmail(String emailId)
	{
		boolean isValidSpeedPayEmailId=false;
		boolean hasSpecialChars = false;
		Pattern allowedCharacters = null;
		
		if(!MiscUtils.isStringNullOrEmpty(emailId)){
			// Any character other than letters, digits, '@', '.', '_' and '-' is not allowed
			allowedCharacters = Pattern.compile("[^a-zA-Z0-9@._-]");
			hasSpecialChars = allowedCharacters.matcher(emailId).find();
			
			// Counts each character by comparing the length before and after removing every
			// instance of it.
			int atRateCount = emailId.length() - emailId.replace("@", "").length();
			int dotCount = emailId.length() - emailId.replace(".", "").length();
			
			if (!hasSpecialChars && emailId.indexOf("@")!=0 && emailId.indexOf(".")!=0 && atRateCount==1 && dotCount==1) {
				isValidSpeedPayEmailId=true;
			}
		}
		
		return isValidSpeedPayEmailId;
	}
	
	/**
	 * @param speedPayCapReqFileBufferedWriter
	 * @param totalRecords
	 * @param speedPayCaptureReqFileName
	 */
	private boolean writeTrailerRecord(
			BufferedWriter speedPayCapReqFileBufferedWriter, long totalRecords,
			String speedPayCaptureReqFileName) {
		// Writes T, the one-space delimiter and the record count, right-aligned in 8 characters by
		// MiscUtils.getSpacePadString; three detail lines give a count of 5. Only IOException is
		// caught and turned into false, with an alarm whose subject is the file name. Other
		// exceptions reach the caller.
		logger.info("writeTrailerRecord(+)");
		boolean trailerRecordStatus = true;
		try {
			StringBuffer trailerRecord = new StringBuffer();
			trailerRecord.append(String.format("%-1s", "T"));
			trailerRecord.append(String.format("%-1s", delimeter));
			// Record count includes the header and trailer lines
			trailerRecord.append(String.format("%-8s", MiscUtils
					.getSpacePadString(String.valueOf(totalRecords + 2),
							8, "RIGHT")));
			speedPayCapReqFileBufferedWriter.write(trailerRecord.toString());
			speedPayCapReqFileBufferedWriter.newLine();
			speedPayCapReqFileBufferedWriter.flush();
		} 
		catch (IOException ioEx) {
			trailerRecordStatus = false;
			logger.error(new StringBuilder(
					"Problem Occured while inserting the Trailer Record to the file :")
					.append(speedPayCaptureReqFileName).toString(), ioEx);
			AlarmLogger
					.sendEmailandLogAlarm(
							null,
							new StringBuilder("SPEED PAY - ").append(
									BatchProcesses.SPCaptureProcessor.toString())
									.toString(),
							new StringBuilder(
									"Failed to create AutoPay DeEnrollment File [Exception occured while creating Trailer record] : \n")
									.append(ioEx).toString(),
							speedPayCaptureReqFileName, 6004);
		}
		logger.info("writeTrailerRecord(-)");
		return trailerRecordStatus;
	}
	
	/**
	 * @param speedPayCaptureReqFileName
	 * @param speedPayCaptureReqFile
	 * @param epwfDataFileDestination
	 */
	private boolean copyFileToSPFolder(String speedPayCaptureReqFileName,
			File speedPayCaptureReqFile, File epwfDataFileDestination) {
		// Copies the archived file byte for byte into the outbound folder under the same file
		// name. Any failure raises an alarm, returns false and, in the finally block, deletes the
		// archived source file. The partial destination file is not removed here.
		logger.info("copyFileToSPFolder(+)");
		File speedPayFile = null;
		InputStream fileInputStream = null;
		OutputStream fileOutputStream = null;
		boolean isFiledCopiedToSPFolder = true;
		String speedPayDirectoryPath = null;

		try {
			// The outbound path is the destLoc field followed directly by the SPEEDPAY_FOLDER
			// property.
			speedPayDirectoryPath = new StringBuilder(String.valueOf(speedPayCapReqFileDestLoc)).append(
					MiscUtils.getApplicationProperty(
							"SpeedPayCaptureRequestFileDetails",
							"SPEEDPAY_FOLDER")).toString();
			logger.info(new StringBuilder("SPEED PAY DirectoryPath ").append(
					speedPayDirectoryPath).toString());

			File outPutDestination = new File(speedPayDirectoryPath);
			if (!outPutDestination.exists()) {
				outPutDestination.mkdirs();
			}
			speedPayFile = new File(outPutDestination + "/"
					+ speedPayCaptureReqFileName);
			fileInputStream = new FileInputStream(speedPayCaptureReqFile);
			fileOutputStream = new FileOutputStream(speedPayFile);

			// Copies in 1024-byte chunks until read returns -1 at end of file.
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = fileInputStream.read(buffer)) > 0) {
				fileOutputStream.write(buffer, 0, len);
			}

		} catch (IOException ioEx) {
			isFiledCopiedToSPFolder = false;
			logger.error("Exception Occured while copying file to SPEED PAY location ", ioEx);		
			AlarmLogger
					.sendEmailandLogAlarm(
							null,
							new StringBuilder("SPEED PAY - ").append(
									BatchProcesses.SPCaptureProcessor.toString())
									.toString(),
							new StringBuilder(
									"Caught Exception while copying the Capture Request File to SPEEDPAY location : \n")
									.append(ioEx).toString(),
							speedPayFileEmailSubject, 6005);
			return false;
		}

		catch (Exception e) {
			isFiledCopiedToSPFolder = false;
			logger.error("Exception Occured while copying file to SPEED PAY location ", e);
			AlarmLogger
					.sendEmailandLogAlarm(
							null,
							new StringBuilder("SPEED PAY - ").append(
									BatchProcesses.SPCaptureProcessor.toString())
									.toString(),
							new StringBuilder("Runtime Exception caught while copying the Capture Request File to SPEEDPAY location: \n").append(e).toString(),
							speedPayFileEmailSubject, 6005);
			return false;
		} 
		
		finally {
			// Each stream is closed in its own try, so a failure closing the input does not stop
			// the output from being closed.
			try {
				if (fileInputStream != null) {
					fileInputStream.close();
				}
			} 
			catch (IOException fileInputStreamExc) {
				AlarmLogger
						.sendEmailandLogAlarm(
								null,
								new StringBuilder("SPEED PAY - ").append(
										BatchProcesses.SPCaptureProcessor.toString())
										.toString(),
								new StringBuilder(
										"Exception caught while while closing the fileInputStream or fileOutputStream: \n")
										.append(fileInputStreamExc).toString(),
								speedPayFileEmailSubject, 6005);
			}
			try {
				if (fileOutputStream != null) {
					fileOutputStream.close();
				}
			} 
			catch (IOException fileOutputStreamExc) {
				AlarmLogger
						.sendEmailandLogAlarm(
								null,
								new StringBuilder("SPEED PAY - ").append(
										BatchProcesses.SPCaptureProcessor.toString())
										.toString(),
								new StringBuilder(
										"Exception caught while while closing the fileInputStream or fileOutputStream: \n")
										.append(fileOutputStreamExc).toString(),
								speedPayFileEmailSubject, 6005);
			}
			// Runs after both streams are closed, whether the copy failed with an IOException or
			// with any other exception.
			if(!isFiledCopiedToSPFolder)
			{
			deleteCaptureRequestFile(speedPayCaptureReqFile, speedPayCaptureReqFileName);
			}
		}
		logger.info("copyFileToSPFolder(-)");
		return isFiledCopiedToSPFolder;
	}

	
	/**
	 * Delete the capture request file from the directory
	 * 
	 * @param capReqFile
	 * @param capReqFileName
	 */
	private void deleteCaptureRequestFile(File capReqFile,
			String capReqFileName){
		// A false result from File.delete is only logged. An alarm goes out only when delete
		// throws.
		logger.info("deleteCaptureRequestFile(+)");
		try {
			if(capReqFile.delete()){
				logger.info(new StringBuilder("** Deleted ").append(
						capReqFileName).append(" **  from SPEEDPAY")
						.toString());
			}else{
				logger.info(new StringBuilder("Failed to delete ").append(
						capReqFileName).append(" **  from SPEEDPAY ").toString());
			}
		}
		catch(Exception ex){
			logger.error(new StringBuilder("Failed to delete ").append(
					capReqFileName).toString(),ex);
			AlarmLogger
			.sendEmailandLogAlarm(
					null,
					new StringBuilder("SPEEDPAY  - ").append(
							BatchProcesses.SPCaptureProcessor.toString())
							.toString(),
					new StringBuilder(
					"Exception caught while while deleting the file:")
					.append(capReqFileName).append("\n").append(ex).toString(),
					speedPayFileEmailSubject, 6005);
		}
		logger.info("deleteRecPmtBatchDeEnrolFile(-)");
	}
	
	/**
	 * Batch Transcaction Record is updated with counts, amount
	 * 
	 * @param batchRecord
	 * @param aggregatedTransactionAmt
	 * @param batchRecordCount
	 * @param batchStatus
	 * @param batchFileNm
	 * @throws Exception
	 */
	public void mergeBatchTransactionRecord (BatchTransaction batchRecord ,
			     Double aggregatedTransactionAmt , int batchRecordCount , String batchStatus, String batchFileNm) throws Exception
	  {
		// Copies the count, amount, status and file name onto the batch record, stamps the audit
		// fields with EPWF_APP and the current time, and merges the record through
		// BatchTransactionDao. Failures are logged and rethrown.
		logger.info("(+)mergeBatchTransactionRecord()");
		try{
			BatchTransactionDao batchTransactionDao = (BatchTransactionDao) ServiceLocator.getInstance().getEJB(BatchTransactionDao.class.getName());
			batchRecord.setBatchRecordCnt(new Long(batchRecordCount));
			batchRecord.setAggregatedTransactionAmt(aggregatedTransactionAmt);
			batchRecord.setBatchStatusCd(batchStatus);
			// Only a Sent batch gets a delivery time. A Failed batch keeps whatever delivery time
			// it already had.
			if(BATCH_STATUS_CD.Sent.name().equals(batchStatus)){
				batchRecord.setBatchDeliveryDttm(new Timestamp(Calendar.getInstance().getTimeInMillis()));
			}
			AuditingFields audit = batchRecord.getAuditFields();
			audit.setLastUpdatedBy("EPWF_APP");
			audit.setLastUpdateDate(new Timestamp(Calendar.getInstance().getTimeInMillis()));
			batchRecord.setAuditFields(audit);
			batchRecord.setBatchFileNm(batchFileNm);
			batchTransactionDao.merge(batchRecord);
		}
		catch(ServiceLocatorException e){
			logger.error(" mergeBatchTransactionRecord Aborted...");		
			throw e;
		}
		catch(Exception e){
			logger.error(" mergeBatchTransactionRecord Aborted...");
			throw e;
		}
		logger.info("(-)mergeBatchTransactionRecord()");		
	  }
	
	/**
	 * This method updates the paymentStatus of the batch's SpeedPay payments to Capture_Requested
	 * @param batchTransRec
	 * @throws Exception
	 */
	private void updatePaymentStatus(BatchTransaction batchTransRec)throws Exception{
		// Sets Capture_Requested on the payments the DAO ties to this batch id under the
		// PAYMENT_VENDOR_CD.SPEEDPAY vendor code. Lookup and DAO failures are logged and rethrown
		// to processBatch.
		logger.info("(+)updatePaymentStatus()");
		try{
			PaymentDao paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB(PaymentDao.class.getName());
            paymentDao.updatePaymentsForBatchId(PAYMENT_STATUS.Capture_Requested.name(),
            						batchTransRec.getBatchTransactionId(), PAYMENT_VENDOR_CD.SPEEDPAY.name());			
		}
		catch(EPWFDAOException e){
			logger.error(" updatePaymentStatus Aborted...");
			throw e;
		}
		catch(ServiceLocatorException e){
			logger.error(" updatePaymentStatus Aborted...");
			throw e;
		}
		logger.info("(-)updatePaymentStatus()");
	}
	
	/**
	 * This method converts the Amount in to CRIS supported format, removes the decimal and gives the Integer format
	 * @param amtValue
	 * @return String
	 */
	public static String getCRISFormatNumber(BigDecimal amtValue){
		// Rounds to two places half-up, multiplies by 100 and keeps the text before the decimal
		// point. For example, 12.345 becomes 12.35, then 1235.00, then 1235. A negative amount
		// keeps its sign, so -5.10 gives -510.
		amtValue = amtValue.setScale(2, RoundingMode.HALF_UP);
		return String.valueOf(amtValue.multiply(new BigDecimal(100))).split("\\.")[0];
	}
}
