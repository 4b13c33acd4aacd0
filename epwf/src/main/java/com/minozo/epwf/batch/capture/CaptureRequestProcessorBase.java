/*
 * Provides the shared setup for capture-request batch processors: the accepted values for the
 * payment method, schedule and vendor request keys, a pre-validation gate, and the creation of a
 * Pending batch transaction row. The gate runs three database checks in order and stops at the
 * first one that fails: the latest batch of the same type and vendor must not be Pending or
 * Failed, no matching payments may be in Capture_Inprogress, and matching payments must exist in
 * Capture_Ready. A failing check raises an alarm through AlarmLogger with code 9005. DAOs are
 * fetched from ServiceLocator on every call, and the logger is the only state the class holds.
 */
package com.minozo.epwf.batch.capture;

import com.minozo.epwf.batch.EPWFBatchProcessorBase;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.constants.EPWFBatchConstants.CAPTURE_BATCH_REQUEST_KEYS;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.BATCH_STATUS_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.PAYMENT_METHOD_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.PAYMENT_STATUS;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.PAYMENT_VENDOR_CD;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.BatchTransaction;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.services.dao.BatchTransactionDao;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The gate and record-creation helpers are package-private, so only classes in this package can
 * call them, while the key-value map is public through the override.
 */
public abstract class CaptureRequestProcessorBase extends EPWFBatchProcessorBase <CAPTURE_BATCH_REQUEST_KEYS>{
	
    private static Log logger = LogFactory.getLog(CaptureRequestProcessorBase.class);
    
	/**
	 * Returns the MAP of required key parameter values and valid values of those parameters
	 */
	@Override
	public Map<CAPTURE_BATCH_REQUEST_KEYS, ArrayList<String>> getKeyValues() {
		
    	// A fresh map is built on every call, so callers may change it without affecting later
    	// calls; it holds exactly three keys.
    	final HashMap <CAPTURE_BATCH_REQUEST_KEYS,ArrayList<String>> keyVals = new HashMap <CAPTURE_BATCH_REQUEST_KEYS,ArrayList<String>>() ;
    	CAPTURE_BATCH_REQUEST_KEYS payMeth = CAPTURE_BATCH_REQUEST_KEYS.Payment_Method;
    	
    	final ArrayList <String> valsPayMethods = new ArrayList <String>() ;
    	valsPayMethods.add(" ");					// accepted value for IWS BOTH PPP and CRM captures
    	valsPayMethods.add(PAYMENT_METHOD_CD.ACH.toString());			// PPP captures specific
    	valsPayMethods.add(PAYMENT_METHOD_CD.CARD.toString());			// PPP captures specific
    	valsPayMethods.add(PAYMENT_METHOD_CD.CHK.toString());			// CRM captures
    	// Allowed values are stored as enum toString() output, so a request value must match that
    	// text exactly, unlike the status checks below, which use name().
    	keyVals.put(payMeth, valsPayMethods);

    	CAPTURE_BATCH_REQUEST_KEYS paySched = CAPTURE_BATCH_REQUEST_KEYS.Payment_Schedule;
    	final ArrayList <String> valsPaySchedules = new ArrayList <String>();
    	valsPaySchedules.add(PAYMENT_SCHEDULE_CD.OneTime.toString());		// PPP captures specific
    	valsPaySchedules.add(PAYMENT_SCHEDULE_CD.Recurring.toString());		// PPP captures specific
    	valsPaySchedules.add(PAYMENT_SCHEDULE_CD.Scheduled.toString());		// CRM captures
    	keyVals.put(paySched, valsPaySchedules);

    	CAPTURE_BATCH_REQUEST_KEYS vendCd = CAPTURE_BATCH_REQUEST_KEYS.Payment_Vendor_Cd;
    	final ArrayList <String> valsPayVndrCds = new ArrayList <String>();
    	valsPayVndrCds.add(PAYMENT_VENDOR_CD.IBM.toString());				// Both IWS and CRM captures valid vendor_cd
    	valsPayVndrCds.add(PAYMENT_VENDOR_CD.SPEEDPAY.toString());			// PPP captures valid vendor_cd
    	valsPayVndrCds.add(PAYMENT_VENDOR_CD.HCDE.toString());				// CRM captures valid vendor_cd
    	valsPayVndrCds.add(PAYMENT_VENDOR_CD.JPMC.toString());			// PPP captures valid vendor_cd
    	valsPayVndrCds.add(PAYMENT_VENDOR_CD.SAP.toString());				// CRM captures valid vendor_cd
    	keyVals.put(vendCd, valsPayVndrCds);
    	
		return keyVals;
	}

	
	/**
	 * Method is designed to perform Pre validations required by both CaptureRequestProcessorCRMB2CImpl
	 * and CaptureRequestProcessorIWSImpl.
	 * 
	 * @param String	Payment Method
	 * @param String	Payment Schedule
	 * @param String 	Vendor Code
	 * @param String	Batch Type
	 * @param String	Batch Function Name
	 * @return boolean - true/false
	 */
	boolean isCaptureBatchPreValidationsPassed(final String paymentMethodCd, final String paymentScheduleCd, final String paymentVendorCd, final String batchName, final String captureRequestProc) throws EPWFDAOException, ServiceLocatorException{
	    // Because the branches are chained with else-if, a later check runs only when every
	    // earlier one passed, so a single call raises at most one alarm.
	    boolean retVal = true;
	    
        // check if previous ValidationBatch batch is still pending or failed.
		if(!isPreviousBatchValid(batchName,captureRequestProc,paymentVendorCd)){	
			retVal = false;
		}else if(hasPaymentsInCaptureInProgress(paymentMethodCd, paymentScheduleCd, paymentVendorCd, captureRequestProc)){
			retVal = false;
		}else if(!hasPaymentsInCaptureReady(paymentScheduleCd, paymentMethodCd, paymentVendorCd, captureRequestProc)){
			retVal = false;
		}
		
		return retVal;
	}	

    /**
     * creates a row in the batch_transaction table with pending status
     * @param String Transaction Type
     * @param String Vendor Code
     * @return BatchTransaction the created batch transaction record
     */
    BatchTransaction createBatchTransactionRecord(String batchName, String vendorCode) throws ServiceLocatorException, EPWFDAOException {
        logger.info("(+) CaptureRequestProcessorBase: createBatchTransactionRecord()");

        // Only the Failed status code is passed to the sequence generator, together with the batch
        // name and vendor.
        List batchStatuses = new ArrayList<String>();
        batchStatuses.add(BATCH_STATUS_CD.Failed.toString());
        
        BatchTransactionDao batchTransactionDao = (BatchTransactionDao) ServiceLocator
				.getInstance().getEJB("com.minozo.epwf.services.dao.BatchTransactionDao");
        // The sequence number is generated per batch name and vendor code.
        Long seqNum = batchTransactionDao.generateBatchTransactionSeqNumberByVendorCd(batchName, vendorCode, batchStatuses);
        BatchTransaction batchTransactionRec = new BatchTransaction();
        batchTransactionRec.setBatchTransactionSeqNo(seqNum);
        batchTransactionRec.setBatchTransactionTyp(batchName);
        // The status is stored as name(), the same form that isPreviousBatchValid compares
        // against. While this row is the latest for its type and vendor and stays Pending, the
        // next pre-validation for that pair fails.
        batchTransactionRec.setBatchStatusCd(BATCH_STATUS_CD.Pending.name());
        batchTransactionRec.setSourceApplicationCd("EPWF");
        batchTransactionRec.setDestinationApplicationCd(vendorCode);
        batchTransactionRec.setVendorCd(vendorCode);
        // A new AuditingFields with nothing set here is attached before the record is persisted.
        AuditingFields auditFields = new AuditingFields();
        batchTransactionRec.setAuditFields(auditFields);
        // The reference is replaced with the entity that createEntity returns, so the caller
        // receives the DAO's result rather than the object built above.
        batchTransactionRec = batchTransactionDao.createEntity(batchTransactionRec);

        logger.info("(-) CaptureRequestProcessorBase: createBatchTransactionRecord() ");
        return batchTransactionRec;
    }


    /**
     * @param String		Batch Type
     * @param String		Function Name
     * @param String		Vendor Code
     */
    private boolean isPreviousBatchValid(String batchName, String captureRequestProc, String paymentVendorCd )
    															throws ServiceLocatorException, EPWFDAOException {
        logger.info("(+)CaptureRequestProcessorBase: isPreviousBatchValid()");
        String latestBatchStatus = null;
        BatchTransaction latestBatchTransactionRec = null;

        BatchTransactionDao batchTransactionDao = (BatchTransactionDao) ServiceLocator
		.getInstance().getEJB("com.minozo.epwf.services.dao.BatchTransactionDao");
        // When no earlier batch exists for this type and vendor, the result is null, the status
        // stays null and the check passes, so a first run is not blocked.
        latestBatchTransactionRec = batchTransactionDao.getLatestBatchRecordByTransactionTypeAndVendorCode(batchName, paymentVendorCd);
                        
        if (latestBatchTransactionRec != null) {
            latestBatchStatus = latestBatchTransactionRec.getBatchStatusCd();
            logger.info("Batch Name: " + latestBatchTransactionRec.getBatchTransactionTyp() + ", latestBatchTransactionId :"
                        + latestBatchTransactionRec.getBatchTransactionId() + ", latestSequenceNumber: "
						+ latestBatchTransactionRec.getBatchTransactionSeqNo() +", latestBatchStatus :" + latestBatchStatus + ", Vendor_Cd: "
						+ latestBatchTransactionRec.getVendorCd());
        }

        // Comparing from the constant side keeps a null status safe. Only Pending and Failed block
        // the batch; for example, a latest status of "Failed" raises the alarm and returns false,
        // while any other status returns true.
        if (BATCH_STATUS_CD.Pending.name().equals(latestBatchStatus) || BATCH_STATUS_CD.Failed.name().equals(latestBatchStatus)) {
            logger.info("Previous " + batchName	+ " batch is still in " + latestBatchStatus + ", batch transaction id: "
				+ latestBatchTransactionRec.getBatchTransactionId());
            // The alarm reports the blocking batch's transaction id and vendor, and uses code 9005
            // like the other two checks.
            AlarmLogger.sendEmailandLogAlarm(null,captureRequestProc,batchName +
					" batch is in " + latestBatchStatus	+ " status, Batch transaction id is: "
						+ latestBatchTransactionRec.getBatchTransactionId() + ", vendor code is: " + paymentVendorCd, "Suspending the current " +
							batchName + "batch due to previous " + batchName +" batch, Vedor code: " + paymentVendorCd,9005);

            logger.info("(-)CaptureRequestProcessorBase: isPreviousBatchValid(): false");
            return false;
        } else {
            logger.info("(-)CaptureRequestProcessorBase: isPreviousBatchValid(): true");
            return true;
        }
    }      

    /**
	 * Checks if there exist payments in CaptureInprogress
	 */
	private boolean hasPaymentsInCaptureInProgress(final String paymentMethodCd, final String paymentScheduleCd,
										final String paymentVendorCd, final String captureRequestProc) throws ServiceLocatorException, EPWFDAOException {
		logger.info("(+)CaptureRequestProcessorBase: hasPaymentsInCaptureInProgress()");

		PaymentDao paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
		
		// The query is filtered by status Capture_Inprogress plus the schedule, method and vendor
		// of the current run, so payments for other vendors do not block it.
		List<Payment> pmtListInCaptureInprogress = paymentDao.getPmtsByStatusScheduleMethodAndVendor(PAYMENT_STATUS.Capture_Inprogress.name(),
									paymentScheduleCd, paymentMethodCd, paymentVendorCd);
        
        logger.info("size of pmtListInCaptureInprogress " + pmtListInCaptureInprogress.size());
		// Any non-empty result means the batch must not start, and this method reports that by
		// returning true, which the caller treats as a failed gate.
		if (pmtListInCaptureInprogress != null && pmtListInCaptureInprogress.size() > 0) {
			logger.info("Payments exist with status CaptureInprogress");
			AlarmLogger.sendEmailandLogAlarm(null,captureRequestProc, "CaptureRequestBatch Failed: Payments from previous batch in CaptureInprogress" +
																				" for the Vendor_cd = " + paymentVendorCd,
									"CaptureRequestBatch Failed: Payments from previous batch in CaptureInprogress",9005);
			logger.info("(-)CaptureRequestProcessorBase: hasPaymentsInCaptureInProgress()");
			return true;
		} else {
			logger.info("(-)CaptureRequestProcessorBase: hasPaymentsInCaptureInProgress()");
			return false;
		}
    }
	
	/**
	 * Check if there exist payments in CaptureReady
	 */
	private boolean hasPaymentsInCaptureReady(final String paymentScheduleCd, final String paymentMethodCd, 
												final String paymentVendorCd, final String captureRequestProc) throws ServiceLocatorException, EPWFDAOException {
		logger.info("(+)CaptureRequestProcessorBase: hasPaymentsInCaptureReady()");
		
		PaymentDao paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
		// This is the same query as the in-progress check, but with status Capture_Ready; it finds
		// the payments the batch would actually capture.
		List<Payment> pmtListInCaptureReady = paymentDao.getPmtsByStatusScheduleMethodAndVendor(PAYMENT_STATUS.Capture_Ready.name(),
																paymentScheduleCd, paymentMethodCd, paymentVendorCd);
		
		logger.info("size of pmtListInCaptureReady " + pmtListInCaptureReady.size() + ", Vendor cd = " + paymentVendorCd);
		
		// An empty result always raises the alarm first, before the vendor and schedule exception
		// below is considered.
		if(pmtListInCaptureReady == null || pmtListInCaptureReady.isEmpty()) {
			logger.info ("No Payments in CaptureReady");
			AlarmLogger.sendEmailandLogAlarm
				(null,captureRequestProc, "CaptureRequestBatch Failed: No Payments with CaptureReady status to process for" +
							" PaymentScheduleCd : " + paymentScheduleCd + " and PaymentMethod : " + paymentMethodCd +
							", Vendor code = " + paymentVendorCd,
							"CaptureRequestBatch Failed: No Payments with CaptureReady status to process for the" +
									" vendor code = " + paymentVendorCd,9005);
			
			logger.info("(-)CaptureRequestProcessorBase: hasPaymentsInCaptureReady()");
			// recurring SpeedPay batches still go on, producing an empty PPP file
			if("SPEEDPAY".equalsIgnoreCase(paymentVendorCd) && "Recurring".equalsIgnoreCase(paymentScheduleCd) ){
			logger.info("empty PPP file creation hasPaymentsInCaptureReady with paymentScheduleCd="+paymentScheduleCd);
			return true;
			}
			// For every other vendor and schedule, an empty Capture_Ready list stops the batch.
			return false;
		} else {
			logger.info("(-)CaptureRequestProcessorBase: hasPaymentsInCaptureReady()");
			// A non-empty list passes without any alarm.
			return true;
		}
	}

}
