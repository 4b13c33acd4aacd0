/*
 * Supplies the shared steps that capture-response batch jobs use: checking whether earlier batches
 * are still in given statuses, loading the batches to work on, asking the IBM or HCDE vendor for a
 * batch's status, saving the raw response to a log file plus an archive copy, and writing new
 * batch, payment and staging-record statuses through DAOs. Each DAO is fetched from ServiceLocator
 * inside the method that uses it, so no method depends on another having run first.
 * validateStagingStatus, with isCaptureCompleted, decides per staged payment from the vendor
 * response code and the stored payment status whether to continue, skip or flag an error.
 * processBatch does nothing here.
 */
package com.minozo.epwf.batch.capture;

import com.minozo.epwf.batch.EPWFBatchProcessorBase;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFProcessDef;
import com.minozo.epwf.common.constants.EPWFBatchConstants.CAPTURE_BATCH_RESPONSE_KEYS;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.PAYMENT_STATUS;
import com.minozo.epwf.common.utils.DateUtil;
import com.minozo.epwf.common.utils.HCDEServicesHelper;
import com.minozo.epwf.common.utils.HttpsConnectionHelper;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.BatchTransaction;
import com.minozo.epwf.model.StageCaptureDetail;
import com.minozo.epwf.services.dao.BatchTransactionDao;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.services.dao.StageCaptureDetailDao;
import com.minozo.mdw.common.utilities.ServiceLocator;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CaptureResponseProcesserBase extends EPWFBatchProcessorBase<CAPTURE_BATCH_RESPONSE_KEYS> {

	/**
	 * Results of validateStagingStatus: CONTINUE while the payment is still Capture_Requested,
	 * SKIP when the response code agrees with a status already recorded, ERROR for every other
	 * combination.
	 */
	public static enum CAPTURE_STAGING_STATUS { CONTINUE, SKIP, ERROR};

	private static Log logger = LogFactory.getLog(CaptureResponseProcesserBase.class);
	/**
	 * Each DAO field starts null and is reassigned from ServiceLocator by every method that uses
	 * it, so a value left over from an earlier call is never relied on.
	 */
	private BatchTransactionDao batchTransactionDao = null;
	private PaymentDao paymentDao =null;
	private StageCaptureDetailDao stageCaptureDetailDao = null;

	/**
	 * IBM and HCDE codes are tested together in validateStagingStatus, case ignored, so a code
	 * from either vendor matches whichever vendor the response came from.
	 */
	public static final String IBM_AUTHORIZATION_DECLINED = "10001";
	public static final String IBM_SERVICE_SUCCEEDED = "0";
	public static final String HCDE_AUTHORIZATION_DECLINED = "F";
	public static final String HCDE_SERVICE_SUCCEEDED = "S";

	
	
	
	@Override
	public Map<CAPTURE_BATCH_RESPONSE_KEYS, ArrayList<String>> getKeyValues() {
		
		// A new map and list are built on each call, holding one entry: Vendor_Cd mapped to IBM,
		// SPEEDPAY, HCDE and JPMC in that order; changing the returned map does not affect later
		// calls.
		HashMap<CAPTURE_BATCH_RESPONSE_KEYS, ArrayList<String>> keyVals = new HashMap<CAPTURE_BATCH_RESPONSE_KEYS, ArrayList<String>>(); 
		
		ArrayList<String> valsPayVndrCds = new ArrayList<String>();
		valsPayVndrCds.add(EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.IBM.toString());
		valsPayVndrCds.add(EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.SPEEDPAY.toString());
		valsPayVndrCds.add(EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.HCDE.toString());
		valsPayVndrCds.add(EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.JPMC.toString());
		
		keyVals.put(CAPTURE_BATCH_RESPONSE_KEYS.Vendor_Cd, valsPayVndrCds);
		
		
		return keyVals;
		
	}

	/**
	 * Empty body, so calling this on the class itself has no effect.
	 */
	@Override
	public void processBatch(
			Map<CAPTURE_BATCH_RESPONSE_KEYS, String> arguments) {
		
	}
	
	/**
	 * This method looks up the Batch Transactions with the given statuses, type and vendor.
	 * An alarm is raised for each one found.
	 * @param batchStatuses
	 * @param batchTransactionType
	 * @param vendorCd
	 * @return false if any such batch exists, true otherwise
	 * @throws Exception
	 */
	protected boolean isPreviousBatchesValidated(List batchStatuses, String batchTransactionType, String vendorCd) throws Exception{

		logger.info("(+) isPreviousBatchesValidated()");

		String batchProcessName = null;

		// The lookup repeats on every call and the result overwrites the shared field.
		batchTransactionDao = (BatchTransactionDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.BatchTransactionDao");

		List<BatchTransaction> batchTransactionList  = batchTransactionDao.getBatchTransactionbyTrxStatusAndTypeAndVendor(batchStatuses, batchTransactionType, vendorCd);

		// Vendor codes are matched case-sensitively against the enum names, unlike pingTheVendor,
		// which ignores case; for SPEEDPAY or any unlisted code batchProcessName stays null and
		// the alarms carry a null process name.
		if (EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.HCDE.name().equals(vendorCd)){
			batchProcessName = EPWFProcessDef.BatchProcesses.HCDEBatchCaptureResponseProc.toString();
		}
		else if (EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.IBM.name().equals(vendorCd)){
			batchProcessName = EPWFProcessDef.BatchProcesses.IBMBatchCaptureResponseProc.toString();
		}
		else if (EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.JPMC.name().equals(vendorCd)){
			batchProcessName = EPWFProcessDef.BatchProcesses.JPMCBatchCaptureResponseProc.toString();
		}

		// Each lingering batch raises its own alarm, code 9008, carrying its transaction ID, and
		// then false is returned once; a null or empty result counts as validated and gives true.
		if(batchTransactionList != null && batchTransactionList.size() >0){
			for(BatchTransaction batchRecord :batchTransactionList){
				AlarmLogger.sendEmailandLogAlarm(batchRecord.getBatchTransactionId().toString(),batchProcessName,"CaptureResponseBatch Failed: Last CaptureResponseBatch is still in Inprogress Status", "CaptureResponseBatch Failed: Last CaptureResponseBatch is still in Inprogress Status for the Batch Transaction ID :- "+batchRecord.getBatchTransactionId(),9008);

			}
			logger.info("(-) isPreviousBatchesValidated : False");
			return false;
		}
		else
		{
			logger.info("(-) isPreviousBatchesValidated : True");
			return true;
		}

	

	}

	/**
	 * This method gives the Batch Transactions with the given type, statuses and vendor
	 * 
	 * @param batchTransactionType
	 * @param batchStatuses
	 * @param vendorCd
	 * @return the batchTransactionList, or null if none are found
	 * @throws Exception
	 */

	protected List<BatchTransaction> getBatchTransactionsList(String batchTransactionType, List batchStatuses, String vendorCd) throws Exception{

		logger.info("(+) getBatchTransactionsList()");

		batchTransactionDao = (BatchTransactionDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.BatchTransactionDao");
		List<BatchTransaction> batchTransactionList  = batchTransactionDao.getBatchTransactionbyTrxStatusAndTypeAndVendor(batchStatuses, batchTransactionType, vendorCd);

		// An empty list is turned into null, so a caller needs only a null check; a caller that
		// iterates the result without that check gets a NullPointerException when nothing matches.
		if(batchTransactionList !=null && batchTransactionList.size() >0){
			logger.info("(-) getBatchTransactionsList()");
			return batchTransactionList;
		}
		else{
			logger.info("(-) getBatchTransactionsList()");
			return null;
		}

	}


	/**
	 * This method pings the vendor for the batch status.
	 * IBM is queried through HttpsConnectionHelper and
	 * HCDE through HCDEServicesHelper. Other vendors give null.
	 * 
	 * @param vendorCd
	 * @param seqNum
	 * @param envCd
	 * @return String vendorResponse
	 * @throws Exception
	 */

	public String pingTheVendor(String vendorCd, Long seqNum, String envCd) throws Exception{
		logger.info(new StringBuilder("(+) pingTheVendor() for VendorCd :").append(vendorCd).toString());
		String response = null;
		// Matching ignores case; SPEEDPAY, JPMC and any other code match neither branch, so the
		// method returns null without contacting anyone.
		if (EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.IBM.name().equalsIgnoreCase(vendorCd)){
			HttpsConnectionHelper hch = new HttpsConnectionHelper();
			response = hch.pingIBMForBatchStatus(seqNum);
		}
		else if (EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.HCDE.name().equalsIgnoreCase(vendorCd)){
			// The HCDE path is built as bat/envCd/seqNum, so envCd "PROD" with seqNum 42 gives
			// "bat/PROD/42".
			response = HCDEServicesHelper.pingHcdeForBatchStatus(new StringBuilder("bat/").append(envCd).append("/").append(seqNum).toString());
		}
		logger.info(new StringBuilder("(-) pingTheVendor() for VendorCd :").append(vendorCd).toString());
		return response;
	}

	/**
	 * This method writes the Capture response message into the log file and
	 * a copy into the archive directory.
	 * If the file already exists, it is overwritten with the new Capture response message.
	 * 
	 * @param captureResponse
	 * @param seqNum
	 * @param vendorCd
	 */

	protected void writeCaptureResponseToFile(String captureResponse, Long seqNum, String vendorCd) {
		logger.info("(+) writeCaptureResponseToFile");
		File epwfLogFileDestination = null;
		File captureResponseLogFile = null;
		FileWriter captureResponseLogFileWritter = null;
		BufferedWriter captureResponseLogFileBufferedWriter = null;
		FileWriter captureResponseLogFileArchiveWritter = null;
		BufferedWriter captureResponseLogFileArchiveBufferedWriter = null; 

		String captureResponseLogFileCompName = null;
		String captureResponseLogFileDestinationLoc = MiscUtils.getApplicationProperty("EPWFCaptureResponseLogFile","destinationLocation");
		StringBuffer captureResponseLogFileName = new StringBuffer();
		logger.info(new StringBuilder("captureResponseLogFileDestinationLoc :").append(captureResponseLogFileDestinationLoc).toString());

		// The current time is formatted by DateUtil and goes into the file name, so a repeat run
		// for the same vendor and sequence number that formats to the same string overwrites the
		// earlier file.
		String currentDate = DateUtil.dateFormattoString(new Date(System.currentTimeMillis()));
		epwfLogFileDestination = new File(captureResponseLogFileDestinationLoc);

		// The result of mkdirs is not checked; if the directory cannot be made, opening the writer
		// below throws an IOException, which the catch block handles.
		if(!epwfLogFileDestination.isDirectory()){
			epwfLogFileDestination.mkdirs();
		}

		// The name follows vendor_seq_date.txt; for vendor IBM, sequence 42 and formatted date D
		// it is IBM_42_D.txt, and the same name is used in both directories.
		captureResponseLogFileName.append(vendorCd);
		captureResponseLogFileName.append("_");
		captureResponseLogFileName.append(seqNum);
		captureResponseLogFileName.append("_");
		captureResponseLogFileName.append(currentDate);
		captureResponseLogFileName.append(".txt");
		// The path is joined with a literal "/" onto the directory File's string form.
		captureResponseLogFileCompName =epwfLogFileDestination+"/"+ captureResponseLogFileName.toString();
		logger.info(new StringBuilder("captureResponseLogFileName :").append(captureResponseLogFileName).toString());

		try {
			File captureResponseLogFileArchive = null;
			String archiveDirectoryPath =  MiscUtils.getApplicationProperty("EPWFCaptureResponseLogFile","ARCHIVE_DIR");
			File archiveDestination =new File(archiveDirectoryPath);
			// The archive directory is created if missing, in the same way as the log directory
			// above.
			if(!archiveDestination.exists()){
				archiveDestination.mkdirs();
			}
			captureResponseLogFileArchive =new File(archiveDirectoryPath+"/"+ captureResponseLogFileName.toString());
			captureResponseLogFile = new File(captureResponseLogFileCompName);
			if (!captureResponseLogFile.exists()) {
				captureResponseLogFile.createNewFile();
			}
			// FileWriter is opened without the append flag, so existing content is replaced. The
			// log copy is written first; if that fails, the archive copy is not attempted.
			captureResponseLogFileWritter = new FileWriter(captureResponseLogFile);
			captureResponseLogFileBufferedWriter = new BufferedWriter(captureResponseLogFileWritter);
			captureResponseLogFileBufferedWriter.write(captureResponse);
			captureResponseLogFileBufferedWriter.flush();

			captureResponseLogFileArchiveWritter = new FileWriter(captureResponseLogFileArchive);
			captureResponseLogFileArchiveBufferedWriter = new BufferedWriter(captureResponseLogFileArchiveWritter);
			captureResponseLogFileArchiveBufferedWriter.write(captureResponse);
			captureResponseLogFileArchiveBufferedWriter.flush();



		} catch (IOException ioEx) {
			AlarmLogger.sendMessage(5002);
			logger.error("Exception occured while writing in to file",ioEx);
		}catch (Exception e) {

			logger.error("Exception caught in writeCaptureResponseToFile() - ", e);
		} finally {
			// Each close has its own try block so a failure closing one writer does not stop the
			// rest; closing a BufferedWriter also closes the FileWriter under it, so the second
			// close of each pair has nothing left to release.
			try{
				if(captureResponseLogFileBufferedWriter != null){ 
					captureResponseLogFileBufferedWriter.close();
				}
			}catch(IOException ioException){
				logger.error("Exception occured while closing Buffered Writer", ioException);
			}
			try{
				if(captureResponseLogFileWritter != null){
					captureResponseLogFileWritter.close();
				}
			}catch(IOException ioException){
				logger.error("Exception occured while closing File Writer", ioException);
			}
			try{
				if(captureResponseLogFileArchiveBufferedWriter != null){ 
					captureResponseLogFileArchiveBufferedWriter.close();
				}
			}catch(IOException ioException){
				logger.error("Exception occured while closing Buffered Writer", ioException);
			}
			try{
				if(captureResponseLogFileArchiveWritter != null){
					captureResponseLogFileArchiveWritter.close();
				}
			}catch(IOException ioException){
				logger.error("Exception occured while closing File Writer", ioException);
			}

		}
		logger.info("(-) writeCaptureResponseToFile");
	}

	/**
	 * This methods sets the batch status  
	 * @param batchTransactionRecord
	 * @param batchTxnCode
	 * @param recipientTimeStamp
	 * @return
	 * @throws EPWFDAOException
	 */
	protected BatchTransaction setBatchTransactionStatus(BatchTransaction batchTransactionRecord,
			String batchTxnCode, Timestamp recipientTimeStamp) throws EPWFDAOException {
		logger.info("(+) setBatchTransactionStatus");
		try {
			// The existing delivery timestamp is passed back unchanged alongside the new status
			// code, the literal "EPWF_APP" and the recipient timestamp; the record returned by the
			// DAO replaces the one passed in.
			batchTransactionDao = (BatchTransactionDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.BatchTransactionDao");
			batchTransactionRecord = 
					batchTransactionDao.updateBatchTransactionStatus(batchTransactionRecord.getBatchTransactionId(),batchTxnCode,"EPWF_APP",batchTransactionRecord.getBatchDeliveryDttm(),recipientTimeStamp);
		} catch (Exception e) {
			// Any failure, including the ServiceLocator lookup, is rethrown as EPWFDAOException
			// carrying only the original message.
			throw new EPWFDAOException (e.getMessage());
		}
		logger.info("(-) setBatchTransactionStatus");
		return batchTransactionRecord;
	}

	/**
	 * This method updates the Payment Status Code
	 * 
	 * @param paymentStatusCdToChkVal
	 * @param paymentStatusCdVal
	 * @param batchId
	 * @throws Exception
	 */
	protected void updatePmtStatus(String paymentStatusCdToChkVal, String paymentStatusCdVal,
			Long batchId) throws Exception {
		// The DAO takes the new status first and the status to check last, the reverse of this
		// method's own parameter order. Exceptions pass through unwrapped, unlike the other DAO
		// helpers here.
		paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
		paymentDao.updatePaymentsForBatchIdByPaymentStatus(paymentStatusCdVal, batchId, paymentStatusCdToChkVal);
	}

	/**
	 * This method validates the PaymentStatusCd for the Capture Response message and sets the status to 
	 * CONTINUE, SKIP or ERROR
	 * 
	 * @param stageCaptureRec
	 * @param responseCode
	 * @return
	 */
	protected CAPTURE_STAGING_STATUS validateStagingStatus(StageCaptureDetail stageCaptureRec, String responseCode) {
		logger.info("(+) validateStagingStatus");
        // Checks run in order and the first match wins. Capture_Requested gives CONTINUE before
        // the response code is looked at, so even a declined code continues. Examples: code
        // "10001" with Capture_Error gives SKIP; code "0" with Capture_Error gives ERROR; code "F"
        // with Capture_Completed gives ERROR.
        String paymentStatusCd = stageCaptureRec.getPaymentStatusCd();
        logger.info(new StringBuilder("PaymentStatusCd ").append(paymentStatusCd).append(" for paymentId ").append(stageCaptureRec.getPaymentId()).toString());

        if(PAYMENT_STATUS.Capture_Requested.toString().equalsIgnoreCase(paymentStatusCd)) {
            logger.info(new StringBuilder("Returning CONTINUE for payment ").append(stageCaptureRec.getPaymentId()).toString());
            return CAPTURE_STAGING_STATUS.CONTINUE;
        }

        // A null responseCode fails every code test, so any record not in Capture_Requested then
        // falls through to ERROR; a null status fails every comparison and also ends in ERROR.
        if((IBM_SERVICE_SUCCEEDED.equalsIgnoreCase(responseCode)
			||HCDE_SERVICE_SUCCEEDED.equalsIgnoreCase(responseCode)) 
			&& isCaptureCompleted(paymentStatusCd)) {
            logger.info(new StringBuilder("Returning SKIP for payment ").append(stageCaptureRec.getPaymentId()).toString());
            return CAPTURE_STAGING_STATUS.SKIP;
		} 
         
        // A declined code is only accepted when the payment already records Capture_Error.
        if((IBM_AUTHORIZATION_DECLINED.equalsIgnoreCase(responseCode)
			||HCDE_AUTHORIZATION_DECLINED.equalsIgnoreCase(responseCode))
		&& PAYMENT_STATUS.Capture_Error.toString().equalsIgnoreCase(paymentStatusCd)) {
            logger.info(new StringBuilder("Returning SKIP for payment ").append(stageCaptureRec.getPaymentId()).toString());
            return CAPTURE_STAGING_STATUS.SKIP;
		}

        logger.info(new StringBuilder("Returning ERROR for payment ").append(stageCaptureRec.getPaymentId()).toString());
        return CAPTURE_STAGING_STATUS.ERROR;
	}
	/**
	 * This method checks whether the payment status shows the capture as completed
	 * (Capture_Completed or any later settlement or posting status)
	 * 
	 * @param paymentStatusCd
	 * @return
	 */
	protected boolean isCaptureCompleted(String paymentStatusCd) {
		logger.info(new StringBuilder("(+)isCaptureCompleted ").append(paymentStatusCd).toString());
		// Null or empty input returns false before any comparison; otherwise Capture_Completed and
		// the five later settlement and posting statuses count as completed, case ignored.
		if (!MiscUtils.isStringNullOrEmpty(paymentStatusCd) && (PAYMENT_STATUS.Capture_Completed.toString().equalsIgnoreCase(paymentStatusCd)
				|| PAYMENT_STATUS.Settlement_Pending.toString().equalsIgnoreCase(paymentStatusCd)
				|| PAYMENT_STATUS.Settlement_Completed.toString().equalsIgnoreCase(paymentStatusCd)
				|| PAYMENT_STATUS.Posting_Requested.toString().equalsIgnoreCase(paymentStatusCd)
				|| PAYMENT_STATUS.Posting_Pending.toString().equalsIgnoreCase(paymentStatusCd)
				|| PAYMENT_STATUS.Posted.toString().equalsIgnoreCase(paymentStatusCd))) {
			return true;
		}
		return false;
	}

	/**
	 * This method merges the stageCaptureDetail
	 * @param stageCaptureRec
	 * @throws EPWFDAOException
	 */
	protected void mergeStageCaptureDetail(StageCaptureDetail stageCaptureRec) throws EPWFDAOException {
		logger.info("(+) mergeStageCaptureDetails");
		try {
			stageCaptureDetailDao = (StageCaptureDetailDao) ServiceLocator.getInstance()
					.getEJB("com.minozo.epwf.services.dao.StageCaptureDetailDao");
			// flush is called straight after merge, so a failure in writing the record shows up
			// inside this call and is rethrown as EPWFDAOException with only the original message.
			stageCaptureDetailDao.merge(stageCaptureRec);
			stageCaptureDetailDao.flush();
		} catch (Exception e) {
			throw new EPWFDAOException (e.getMessage());
		}
		logger.info("(-) mergeStageCaptureDetails");
	}

	
}
