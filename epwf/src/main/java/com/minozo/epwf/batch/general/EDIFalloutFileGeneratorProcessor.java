/*
 * Builds an EDI fallout file for one EDI batch transaction and records it as a new batch
 * transaction. processBatch loads the source transaction and the DAOs, then calls
 * validateBPRPendingCount to check that no pending payment requests or stage rows remain, retrying
 * up to a configured limit. It then turns the fallout stage rows into file lines, using header,
 * trailer and page-trailer builders that rewrite fixed-width spans with recomputed counts and
 * amounts. With the lines built, it creates the fallout transaction, marks stage rows and payment
 * requests as sent, links payments to it, writes the file and sets the transaction to Sent; a
 * failure in any of these steps reverts the rows and deletes the transaction. Running totals,
 * built lines and lists of updated rows are instance fields shared between these methods, so the
 * builders rely on being called in record order from the one construct pass.
 */
package com.minozo.epwf.batch.general;

import com.minozo.epwf.batch.EPWFBatchProcessorBase;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFBatchLogFormatter;
import com.minozo.epwf.common.EPWFProcessDef;
import com.minozo.epwf.common.constants.EPWFBatchConstants;
import com.minozo.epwf.common.constants.EPWFConstants;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.DateUtil;
import com.minozo.epwf.common.utils.EDIUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.utils.NotificationProcessHelper;
import com.minozo.epwf.common.validations.EDIFileValidationHelper;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.BatchMemebership;
import com.minozo.epwf.model.BatchPaymentRequest;
import com.minozo.epwf.model.BatchTransaction;
import com.minozo.epwf.model.StageEdiDtls;
import com.minozo.epwf.services.dao.BatchPaymentRequestDAO;
import com.minozo.epwf.services.dao.BatchTransactionDao;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.StageEdiDtlsDAO;
import com.minozo.mdw.common.utilities.ServiceLocator;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Main class for processing the Fallout Payment Batches
 */
public class EDIFalloutFileGeneratorProcessor extends  EPWFBatchProcessorBase<EPWFBatchConstants.EDI_FALLOUT_BATCH_REQUEST_KEYS> {
    private static Log logger = LogFactory.getLog(EDIFalloutFileGeneratorProcessor.class);
    /**
     * Per-batch data-row count and amount: a type 5 row resets them, and createBatchTrailerRecord
     * writes them into the following type 8 row.
     */
    private int newTotalBatchDataCount = 0;
    private Double newTotalBatchAmount = 0.0;
    /**
     * File-level totals written into the type 9 row by createPageTrailerRecord; the record count
     * also becomes the fallout transaction's record count and the amount its total. They are only
     * ever added to, so they keep growing if processBatch runs again on the same instance.
     */
    private int newTotalFileBatchCount = 0;
    private int newTotalFileDataRecCount = 0;
    private Double newTotalFileDataPaymentAmount = 0.0;
    /**
     * Counts rechecks for the log only and is not reset between calls.
     */
    private int bprPendingRetryCount = 0;
    /**
     * Lines of the fallout file in output order, filled by the construct pass and written by
     * createEdiFalloutFile.
     */
    private List<String> allFalloutFileRecList = null;
    /**
     * Header amounts keyed by String.valueOf(batchHeaderId), loaded in processBatch before the
     * construct pass reads them.
     */
    private HashMap<String, Double> bHEdiAgtAmtKeyForFlHAmtVal = null;
    private  BatchPaymentRequestDAO batchPaymentRequestDAO;
    private StageEdiDtlsDAO stageEdiDtlsDAO;
    private BatchTransactionDao batchTransactionDao;
    /**
     * Hold the last result of the two update methods, which return these flags.
     */
    private boolean bprStatusCodeUpdateFlage   = false;
    private boolean sedFlStatusCodeUpdateFlag = false;
    private BatchTransaction batchTransaction;
    private String falloutFileName = null;
    private String ediFileName = null;
    private String processName = null;
    /**
     * Rows changed by the two update methods, kept so processBatch's catch block can revert those
     * rows.
     */
    private List<StageEdiDtls> updateStatusSEDList = null;
    private List<BatchPaymentRequest> updateStatusBPRList = null;
      /**
       * Passed as the first argument of every sendEmailandLogAlarmForEDI call in this class.
       */
      String uid = "EDI Fallout Process Failed.";

    @Override
    public Map<EPWFBatchConstants.EDI_FALLOUT_BATCH_REQUEST_KEYS, ArrayList<String>> getKeyValues() {
        // Returns null; processBatch reads its input from the map it is given and does not call
        // this.
        return null;
    }

    /**
     * Purpose : process batch file through EDIFalloutFileGeneratorProcessor
     *
     * @param arguments
     *            batch arguments holding the EDI batch transaction id
     */
    @Override
    public void processBatch(Map<EPWFBatchConstants.EDI_FALLOUT_BATCH_REQUEST_KEYS, String> arguments) {
        Long  batchTransactionId = null;
        try {
            logger.info(EPWFBatchLogFormatter.formatBatchProcessStart(EPWFProcessDef.BatchProcesses.EDIFileProc.toString(), EDIFalloutFileGeneratorProcessor.class.getSimpleName()) + " BatchTransactionId: "+ arguments.get(EPWFBatchConstants.EDI_FALLOUT_BATCH_REQUEST_KEYS.BatchTransId));
            // Long.valueOf throws on a missing or non-numeric id, and that exception, like any
            // other here, lands in the outer catch, which logs it and raises the failure alarm.
            batchTransactionId = Long.valueOf(arguments.get(EPWFBatchConstants.EDI_FALLOUT_BATCH_REQUEST_KEYS.BatchTransId));
            logger.info("(+)EDIFalloutFileGeneratorProcessor - execute(), batchTransactionId: " + batchTransactionId);
        // Zero and negative ids skip all work and raise the "null reported" alarm in the else
        // branch.
        if (batchTransactionId > 0) {

            batchTransactionDao = (BatchTransactionDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.BatchTransactionDao");
            // If no transaction is found, reading its file name throws and the outer catch handles
            // it.
            batchTransaction = batchTransactionDao.findEntityById(batchTransactionId);
            ediFileName = batchTransaction.getBatchFileNm();


                processName = "EDIFalloutFileGeneratorProcessor";
                // Both DAOs must be looked up before validateBPRPendingCount, which calls them
                // directly.
                stageEdiDtlsDAO = (StageEdiDtlsDAO) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.StageEdiDtlsDAO");
                batchPaymentRequestDAO = (BatchPaymentRequestDAO) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.BatchPaymentRequestDAO");
                List<Long> batchTranList = new ArrayList<Long>();
                batchTranList.add(batchTransactionId);
                BatchTransaction batchTransRec = null;
                Long falloutTransId = 0L;

                // Proceeds only when validateBPRPendingCount returns false, meaning nothing is
                // pending; true, including a failed check, leads to the retry-exhausted alarm.
                if (false == validateBPRPendingCount(batchTranList))
                {
                    List<StageEdiDtls> allFalloutDataRecordList = stageEdiDtlsDAO.getFallOutStageEdiDtlsRecords(batchTransactionId);
                    EDIFileValidationHelper ediFileValidationHelperObj = new EDIFileValidationHelper();
                    // Two or fewer fallout stage rows take the no-fallout path; for example, a
                    // list of 2 rows records a placeholder transaction and writes no file.
                    if(allFalloutDataRecordList.size() > 2){

                    // Must be loaded before the construct pass, because createBatchHeaderRecord
                    // looks up this map for each type 5 row.
                    bHEdiAgtAmtKeyForFlHAmtVal = stageEdiDtlsDAO.getEdiFalloutBatchHeaderAmount(batchTransactionId);
                    String falloutReportFileName = EDIUtil.getFalloutFileNameByEnv(ediFileName);
                    String currentDate = DateUtil.dateFormattoStringNoSeconds(new Date());
                    // The name is the environment-specific base from EDIUtil, a dot, then the
                    // current date and the time appended with no separator; falloutFileName keeps
                    // it for the later file write.
                    falloutReportFileName = falloutReportFileName + "." + currentDate+ DateUtil.getTime(new Date());
                    falloutFileName = falloutReportFileName;
                    logger.info("falloutReportFileName "+falloutReportFileName);
                    // The lines are built before any table is touched, so a build failure only
                    // raises an alarm and leaves nothing to revert.
                    if(constructEDIFalloutRecordsToBuildTheFalloutFile(allFalloutDataRecordList))
                    {
                            // The amount is the file total as text from String.valueOf(Double), so
                            // a total of 1250.0 is passed as "1250.0".
                            batchTransRec = ediFileValidationHelperObj.buildBatchTransactionRecordForFallout(falloutFileName,String.valueOf(newTotalFileDataPaymentAmount));
                            // createEntity returns the persisted transaction, whose generated id
                            // links the stage rows, the memberships and the final status update
                            // below.
                            falloutTransId = batchTransactionDao.createEntity(batchTransRec).getBatchTransactionId();
                            if(null != falloutTransId)
                            {


                                try
                                {
                                     // Order matters: stage rows first, then payment requests and
                                     // memberships, then the file, then the Sent status. Each step
                                     // relies on the fallout transaction existing, and a failure
                                     // in any of them falls into the single revert block below.
                                     if (!updateStageEdiFOStatusAndFalloutTransIds(batchTransactionId, falloutTransId)) {
                                         throw new Exception("Stage EDI update failed for transaction id: " + batchTransactionId);
                                     }
                                     if (!updateBPRStatusCdAndInsertBatchMembershipRec(batchTransactionId, falloutTransId)) {
                                         throw new Exception("BPR update failed for transaction id: " + batchTransactionId);
                                     }
                                     if (!createEdiFalloutFile(allFalloutFileRecList, falloutFileName)) {
                                         throw new Exception("Fallout file write failed for transaction id: " + batchTransactionId);
                                     }
                                     // The record count is the number of type 6 data rows counted
                                     // during the construct pass, widened from int to long.
                                     batchTransRec = batchTransactionDao.updateBatchTransactionStatusAndBatchRecordCnt(falloutTransId, EPWFReferenceDataConstants.BATCH_STATUS_CD.Sent.name(), (long) newTotalFileDataRecCount, "EPWF_APP", batchTransRec.getBatchDeliveryDttm(), batchTransRec.getReceiptDeliveryDttm());
                                     logger.info("Batch Transation status is updated to "+EPWFReferenceDataConstants.BATCH_STATUS_CD.Loaded.name()+" for batch transaction id " + batchTransactionId + " and record count updated for fallout EDI.");
                                }
                                catch(Exception e){
                                    // roll back the stage EDI and BPR status changes and drop the fallout transaction
                                    if (null != updateStatusSEDList && updateStatusSEDList.size() > 0)
                                    {
                                        // Reverts each stage row touched by
                                        // updateStageEdiFOStatusAndFalloutTransIds: Processed_Sent
                                        // goes back to Processed, Ignored_Sent to Ignore, other
                                        // statuses stay, and the fallout id is cleared. The null
                                        // and empty checks cover a failure before the list was
                                        // filled.
                                        for (int k = 0; k < updateStatusSEDList.size(); k++)
                                        {
                                        StageEdiDtls stageEdiDtlsRec = new StageEdiDtls();
                                        stageEdiDtlsRec = updateStatusSEDList.get(k);
                                            if (EPWFReferenceDataConstants.RECORD_STATUS_CD.Processed_Sent.name().equalsIgnoreCase(stageEdiDtlsRec.getRecordStatusCd()))
                                            {
                                                stageEdiDtlsRec.setRecordStatusCd(EPWFReferenceDataConstants.RECORD_STATUS_CD.Processed.name());
                                            }
                                            else if (EPWFReferenceDataConstants.RECORD_STATUS_CD.Ignored_Sent.name().equalsIgnoreCase(stageEdiDtlsRec.getRecordStatusCd()))
                                            {
                                                stageEdiDtlsRec.setRecordStatusCd(EPWFReferenceDataConstants.RECORD_STATUS_CD.Ignore.name());
                                            }
                                            stageEdiDtlsRec.setFalloutBatchTransactionId(null);
                                            stageEdiDtlsRec.setAuditFields(new AuditingFields());
                                            stageEdiDtlsDAO.merge(stageEdiDtlsRec);
                                        }
                                    }
                                    // Payment requests go back to Pending_Correction, the status
                                    // they were selected by, and their membership rows under the
                                    // fallout transaction are deleted.
                                    if (null != updateStatusBPRList && updateStatusBPRList.size() > 0)
                                    {
                                        for(BatchPaymentRequest batchPaymentRequest : updateStatusBPRList)
                                        {
                                            batchPaymentRequest.setRecordStatusCd(EPWFReferenceDataConstants.RECORD_STATUS_CD.Pending_Correction.name());
                                            batchPaymentRequest.getAuditFields().setLastUpdateDate(new Timestamp(Calendar.getInstance().getTimeInMillis()));
                                            batchPaymentRequestDAO.merge(batchPaymentRequest);
                                        }
                                        batchTransactionDao.deleteBatchMemberShipRecordByTransactionId(falloutTransId);
                                    }
                                    // The fallout transaction is deleted on every failure inside
                                    // the try, whichever step failed.
                                    batchTransactionDao.deleteEntity(falloutTransId);
                                    logger.info("Exception occured during Fallout file creation");
                                    AlarmLogger.sendEmailandLogAlarmForEDI(
                                            uid,
                                            processName,
                                            "Exception occured during Fallout create fallout record and update the respective table: "+ batchTransactionId,
                                            "Stop processing EDI Fallout Batch ", 5116);
                                }
                            }
                    }
                    else{
                            // Reached when the construct pass returned false; nothing has been
                            // persisted at this point.
                            logger.info("Exception occured during Fallout file creation");
                            AlarmLogger.sendEmailandLogAlarmForEDI(
                                    uid,
                                    processName,
                                    "Exception occured during Fallout reacord construction for transaction id: "+ batchTransactionId,
                                    "Stop processing EDI Fallout Batch ", 5116);
                    }
                  }
                    else{
                             // No-fallout path: a placeholder transaction named
                             // NoFalloutFileCreated with amount "0" is created and set to Sent
                             // with a record count of 0, and no file is written.
                             batchTransRec = ediFileValidationHelperObj.buildBatchTransactionRecordForFallout("NoFalloutFileCreated",String.valueOf(0));
                             falloutTransId = batchTransactionDao.createEntity(batchTransRec).getBatchTransactionId();
                             batchTransRec = batchTransactionDao.updateBatchTransactionStatusAndBatchRecordCnt(falloutTransId, EPWFReferenceDataConstants.BATCH_STATUS_CD.Sent.name(), 0L, "EPWF_APP", batchTransRec.getBatchDeliveryDttm(), batchTransRec.getReceiptDeliveryDttm());
                             logger.info("Batch Transation status is updated to "+EPWFReferenceDataConstants.BATCH_STATUS_CD.Loaded.name()+" for batch transaction id " + batchTransactionId + " and record count updated for fallout EDI.");
                             // All counts are null, which makes sendSuccessAcknowledgementToEDI
                             // send the no-fallout subject and text.
                             sendSuccessAcknowledgementToEDI(ediFileName, null, null, null);
                    }

            }
            else
            {
                // Rows were still pending after the retries, or the check failed. Nothing is
                // changed, and the alarm asks for a manual rerun after correction.
                logger.info("BPR pending records or StageEDIDtls pending records found after 3 Retry for transaction id: " + batchTransactionId);
                AlarmLogger.sendEmailandLogAlarmForEDI(
                        uid,
                        processName,
                        "BPR pending records or StageEDIDtls pending records found after three retries. " +
                        "Please do manual BatchEDIFalloutProcessorQuartzJob run for the transaction id [" + batchTransactionId + "] after correction.",
                        "Stop processing EDI Fallout Batch ", 5116);

            }
        }
            else{
                logger.info("Transaction id null reported.");
                AlarmLogger.sendEmailandLogAlarmForEDI(
                        uid,
                        processName,
                        "EDI Transaction id null reported.",
                        "Failed processing EDI Fallout Batch file ", 5116);

            }
    }
		   catch (Exception e) {
			// Catches anything not handled above, such as an unreadable id, a missing transaction
			// or a DAO call throwing during the revert itself. It logs with the stack trace and
			// raises the failure alarm.
			logger.info("Caught Exception in " +
                    "BatchEDIPaymentProcess activity for the batchTransactionId: " + batchTransactionId,e);
               AlarmLogger.sendEmailandLogAlarmForEDI(
                    uid,
                    processName,
                    "Exception occured while creating/persisting fallout records for transaction Id"+ batchTransactionId,
                    "Failed processing EDI Fallout Batch file ", 5116);
		}

    }

    /**
     * Purpose : Description of the validateBPRPendingCount(){@link EDIFalloutFileGeneratorProcessor}.
     * This method will verify if any pending records exist for the mentioned
     * batch transaction and re-check them up to the configured retry limit,
     * sleeping the configured delay before each check.
     *
     * @param batchTranList
     *            list holding the EDI batch transaction id
     *
     * @return true if pending records still exist or the check failed
     */
    public boolean validateBPRPendingCount(List<Long> batchTranList) {
        List<BatchPaymentRequest> pendingBPRList;
        int stageEdiPendingRecCount;
        boolean pendingRecFound = false;
        // RepLimit is read as text and parsed in the loop condition, only when pending rows are
        // found. A missing or non-numeric value throws NumberFormatException, which the
        // EPWFDAOException catch does not cover, so it reaches processBatch's outer catch.
        String repLimit =MiscUtils.getApplicationProperty("EDIProps", "RepLimit");
        try {
            // First check: Pending payment requests for the listed transactions and Pending stage
            // rows; only the first id in the list is used for the stage query.
            pendingBPRList = batchPaymentRequestDAO.getBatchPaymentRequestRecsByBatchTransIdAndStatus(batchTranList, EPWFReferenceDataConstants.BATCH_STATUS_CD.Pending.name());
            stageEdiPendingRecCount = stageEdiDtlsDAO.getStageEdiDtlsDataRecords(batchTranList.get(0), EPWFReferenceDataConstants.BATCH_STATUS_CD.Pending.name(), Integer.valueOf("6")).size();
            if (pendingBPRList.size() == 0 && stageEdiPendingRecCount == 0) {
                logger.info("BPR pending record or Stage edi pending records not found. So we are good to proceed with fallout.");
                pendingRecFound = false;
            } else {
                logger.info("BPR pending records or Stage edi pending records found.");
                // Rechecks up to RepLimit times. With RepLimit 3 and rows pending on every check,
                // it returns true after three sleeps; if the second recheck finds none, it breaks
                // and returns false. With RepLimit 0 the loop body never runs and false is
                // returned.
                for (int i = 0; i < Integer.parseInt(repLimit); i++) {
                     bprPendingRetryCount++;
                	 logger.info("Retry count: " + bprPendingRetryCount);
                	try {
                		// The delay is re-read on each pass, and the sleep is skipped when the
                		// value is empty or not numeric, so rechecks then run back to back.
                		String delayTime =MiscUtils.getApplicationProperty("EDIProps", "ThreadSleepTime");
                         if (false == MiscUtils.isStringNullOrEmpty(delayTime) && true == MiscUtils.isNumeric(delayTime)) {
					    Thread.sleep(Long.valueOf(delayTime));
                         }
                        int pendingListSize = batchPaymentRequestDAO.getBatchPaymentRequestRecsByBatchTransIdAndStatus(batchTranList, EPWFReferenceDataConstants.BATCH_STATUS_CD.Pending.name()).size();
                        int stageEdiPendingRecNum = stageEdiDtlsDAO.getStageEdiDtlsDataRecords(batchTranList.get(0), EPWFReferenceDataConstants.BATCH_STATUS_CD.Pending.name(), Integer.valueOf("6")).size();
                        if (pendingListSize == 0 && stageEdiPendingRecNum == 0) {
                            pendingRecFound = false;
                            break;
                        } else
                            pendingRecFound = true;
                    } catch (Exception e) {
                        logger.error("Exception during validating BPR pending records or Stage edi pending records found."+ e);
                        pendingRecFound = true;
                        if (e instanceof InterruptedException) {
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
            }
        } catch (EPWFDAOException e) {
            // A failure in the first check also returns true, which keeps processBatch from
            // building the file.
            logger.error("Exception during validating BPR pending records or Stage edi pending records found."+ e);
            pendingRecFound = true;
        }
        return pendingRecFound;
    }

    /**
     * Returns an empty list when the DAO fails. validateBPRPendingCount calls the DAO directly
     * instead, so a failed lookup there is not read as no pending BPRs.
     */
    public List<BatchPaymentRequest> getBatchPaymentRequestRecsByBatchTransIdAndStatus(List<Long> batchTranList, String status){
        List<BatchPaymentRequest> bprList = new ArrayList<BatchPaymentRequest>();
        try {
            bprList = batchPaymentRequestDAO.getBatchPaymentRequestRecsByBatchTransIdAndStatus(batchTranList,status);
        } catch (EPWFDAOException e) {
            logger.error("Exception occurs in getBatchPaymentRequestRecsByBatchTransIdAndStatus",e);
            e.printStackTrace();
        }
        return bprList;
    }

    /**
     * Purpose : Description of the constructEDIFalloutRecordsToBuildTheFalloutFile(){@link EDIFalloutFileGeneratorProcessor}.
     * This method will construct the fallout records from all the records of
     * edi Stage data table.
     *
     * @param stageEdiDetails
     *            stage EDI records of the fallout
     *
     * @return true if the records were built, false on error
     */
    public boolean constructEDIFalloutRecordsToBuildTheFalloutFile(List<StageEdiDtls> stageEdiDetails) {
        String recordType = "";
        try {

            // The line list is rebuilt on each call, but the file totals are not reset here.
            allFalloutFileRecList = new ArrayList<String>();
            // Rows must arrive in file order, because the type 8 and type 9 rows read counters
            // built up from the rows before them.
            for (int j = 0; j < stageEdiDetails.size(); j++) {
                StageEdiDtls stageEdiDtlsRecord = new StageEdiDtls();
                stageEdiDtlsRecord = stageEdiDetails.get(j);
                recordType = stageEdiDtlsRecord.getRecordType().toString();
                // Type 1 rows are copied as they are; types other than 1, 5, 6, 8 and 9 are left
                // out of the file.
                if ("1".equals(recordType)) {
                    allFalloutFileRecList.add(stageEdiDtlsRecord.getRecordData());
                } else if ("5".equals(recordType)) {
                    // A type 5 row starts a new batch: the per-batch counters restart and the
                    // file's batch count goes up by one before the header is built.
                    newTotalBatchDataCount = 0;
                    newTotalBatchAmount = 0.0;
                    newTotalFileBatchCount++;
                    allFalloutFileRecList.add(createBatchHeaderRecord(stageEdiDtlsRecord));
                } else if ("6".equals(recordType)) {
                    String amtStr = "";
                    newTotalBatchDataCount++;
                    newTotalFileDataRecCount++;
                    String dataRecord = stageEdiDtlsRecord.getRecordData();
                    // The AMT element is taken from the raw row and added to both the batch and
                    // file amounts. For example, two rows whose values come back as 500 and 750
                    // leave the batch amount at 1250.0 for the next type 8 row.
                    amtStr = EDIUtil.constructEDIDataElement(dataRecord, EPWFReferenceDataConstants.EDI_ELEMENT_NAME.AMT.name());
                    newTotalBatchAmount = newTotalBatchAmount + EDIUtil.getActualValueWithoutDecimal(amtStr);
                    newTotalFileDataPaymentAmount = newTotalFileDataPaymentAmount + EDIUtil.getActualValueWithoutDecimal(amtStr);
                    allFalloutFileRecList.add(dataRecord);
                } else if ("8".equals(recordType)) {
                    // Trailers are rebuilt from the counters, not copied, so they match the rows
                    // kept in this fallout file.
                    allFalloutFileRecList.add(createBatchTrailerRecord(stageEdiDtlsRecord));
                } else if ("9".equals(recordType)) {
                    allFalloutFileRecList.add(createPageTrailerRecord(stageEdiDtlsRecord));
                }
            }
            return true;
        } catch (Exception e) {
            // Any exception, such as a null record type, ends the pass and returns false;
            // allFalloutFileRecList then holds only the lines built so far.
            logger.error(new Date() + "Error while writing Records to File" + e);
            return false;
        }

    }

    /**
     * Rewrites the 11-character span from index 94 of the header row with the header's amount in
     * cents, taken from bHEdiAgtAmtKeyForFlHAmtVal. It uses that map and not the counters because
     * the header is built before its data rows are counted. If the header id has no entry,
     * unboxing the null throws, the error is logged and an empty string is returned, which the
     * caller still adds as a line.
     */
    public String createBatchHeaderRecord(StageEdiDtls stageEdiDtls) {
        String batchHeaderRecord = "";
        String key = "";
        double newTotalBatchHeaderAmount = 0.0;
        try {
            key = String.valueOf(stageEdiDtls.getBatchHeaderId());
            newTotalBatchHeaderAmount = bHEdiAgtAmtKeyForFlHAmtVal.get(key);
            batchHeaderRecord = generateRecord(stageEdiDtls.getRecordData(), formatAmount(newTotalBatchHeaderAmount), 94, 11);
        } catch (Exception e) {
            logger.error(new Date() + "Error while creating Batch Header Record" + e);
        }
        return batchHeaderRecord;
    }

    /**
     * Sets the 6-character span from index 4 to the batch's data-row count and the 12-character
     * span from index 32 to the batch amount, with any fraction cut off by longValue. For 3 rows
     * totalling 1250.0, characters 4 to 9 become "000003" and 32 to 43 become "000000001250". On
     * error an empty string is returned.
     */
    public String createBatchTrailerRecord(StageEdiDtls stageEdiDtls) {
        String batchTrailerRecord = "";
        try {
            batchTrailerRecord = generateRecord(stageEdiDtls.getRecordData(), Integer.toString(newTotalBatchDataCount), 4, 6);
            batchTrailerRecord = generateRecord(batchTrailerRecord,String.valueOf(newTotalBatchAmount.longValue()), 32, 12);
        } catch (Exception e) {
            logger.error(new Date() + "Error while creating Batch Trailer Record" + e);
        }

        return batchTrailerRecord;
    }

    /**
     * Writes three file totals into the page-trailer row: the batch count in 6 characters from
     * index 1, the data-row count in 8 from index 13, and the file amount in 12 from index 43, cut
     * to a whole number. On error an empty string is returned.
     */
    public String createPageTrailerRecord(StageEdiDtls stageEdiDtls) {
        String pageTrailerRecord = "";
        try {
            pageTrailerRecord = generateRecord(stageEdiDtls.getRecordData(), Integer.toString(newTotalFileBatchCount), 1, 6);
            pageTrailerRecord = generateRecord(pageTrailerRecord, Integer.toString(newTotalFileDataRecCount), 13, 8);
            pageTrailerRecord = generateRecord(pageTrailerRecord,String.valueOf(newTotalFileDataPaymentAmount.longValue()), 43, 12);

        } catch (Exception e) {
            logger.error(new Date() + "Error while creating Page Trailer Record" + e);
        }
        return pageTrailerRecord;
    }

    /**
     * Writes each line, followed by the platform line separator, to the directory from
     * DestLocOfEdiFalloutFile. FileWriter replaces any existing content at that path. Only
     * IOException returns false; a failure while closing is logged, and true is still returned.
     */
    public boolean createEdiFalloutFile(List<String> fileRecords, String falloutReportFileName) {
        String falloutFileDestLoc = MiscUtils.getApplicationProperty("EDIProps", "DestLocOfEdiFalloutFile");
        String ediFalloutWithAbsPath = falloutFileDestLoc + "/" + falloutReportFileName;
        logger.info("ediFalloutWithAbsPath "+ediFalloutWithAbsPath);
        File falloutFile = null;
        FileWriter falloutFileWritter = null;
        BufferedWriter flFileBufferedWriter = null;

        try {
            falloutFile = new File(ediFalloutWithAbsPath);
            if (!falloutFile.exists()) {
                falloutFile.createNewFile();
            }
            falloutFileWritter = new FileWriter(falloutFile);
            flFileBufferedWriter = new BufferedWriter(falloutFileWritter);
            int recordLen = fileRecords.size();
            for (int i = 0; i < recordLen; i++) {
                flFileBufferedWriter.write(fileRecords.get(i));
                flFileBufferedWriter.newLine();
            }
        } catch (IOException e) {
            logger.error(new Date() + "Error while writing the fallout records to File" + e);
            return false;
        } finally {
            try {
                if (null != flFileBufferedWriter) {
                    flFileBufferedWriter.close();
                }
                if (null != falloutFileWritter) {
                    falloutFileWritter.close();
                }
            } catch (IOException e) {
                logger.error("Error while creating the EDI Fallout FileWritter object ", e);
            }
        }
        return true;
    }

    /**
     * Overwrites the span from startIndex up to startIndex + elementLen with newValue, left-padded
     * to elementLen. The record must be at least startIndex long, or StringBuffer.replace throws.
     * A newValue longer than elementLen is not cut, so the record then grows by the difference.
     */
    private String generateRecord(String recordData, String newValue, int startIndex, int elementLen) {
        newValue = appendZero(newValue, elementLen);
        StringBuffer batchHeaderRecordBuff = new StringBuffer(recordData);
        batchHeaderRecordBuff.replace(startIndex, startIndex + elementLen, newValue);
        return batchHeaderRecordBuff.toString();
    }

    /**
     * Left-pads with zeros up to totalLength: "42" with length 6 becomes "000042", and input
     * already at or over that length comes back unchanged.
     */
    private String appendZero(String element, int totalLength) {
        String zeroes = "";
        int elementLen = element.length();
        for (int i = 0; i < (totalLength - elementLen); i++) {
            zeroes = zeroes + "0";
        }
        element = zeroes + element;
        return element;
    }

    /**
     * Scales the amount by 100 to whole cents, dropping the decimal point. For example, 12.5 gives
     * "1250", which generateRecord pads to "00000001250" for the 11-character header span.
     */
    private String formatAmount(Double payAmount) {
            return BigDecimal.valueOf(Math.round(payAmount * 100.0)).toPlainString();
    }

    /**
     * Moves each Pending_Correction payment request of the EDI transaction to Processed, then
     * links its payment to the fallout transaction through a membership row. Requests without a
     * paymentId are updated but get no membership row. A failed membership insert is only logged,
     * so true can be returned with some payments unlinked. A failed lookup or merge returns false,
     * and processBatch then reverts the rows in updateStatusBPRList.
     */
    public boolean updateBPRStatusCdAndInsertBatchMembershipRec(Long ediBatchTransId, Long falloutTransId) {
        List<Long> batchTranList = new ArrayList<Long>();
        batchTranList.add(ediBatchTransId);
        try {

                updateStatusBPRList = batchPaymentRequestDAO.getBatchPaymentRequestRecsByBatchTransIdAndStatus(batchTranList, EPWFReferenceDataConstants.RECORD_STATUS_CD.Pending_Correction.name());
                for (BatchPaymentRequest batchPaymentRequest : updateStatusBPRList) {
                    batchPaymentRequest.setRecordStatusCd(EPWFReferenceDataConstants.RECORD_STATUS_CD.Processed.name());
                    batchPaymentRequest.getAuditFields().setLastUpdateDate(new Timestamp(Calendar.getInstance().getTimeInMillis()));
                    batchPaymentRequestDAO.merge(batchPaymentRequest);
                    BatchMemebership batchMemebership = null;
                    try {
                        if (null != batchPaymentRequest.getPaymentId()) {
                            batchMemebership = new BatchMemebership();
                            batchMemebership.setPaymentId(batchPaymentRequest.getPaymentId());
                            batchMemebership.setAuditFields(new AuditingFields());
                            batchTransactionDao.creatBatchMembershipForBatchTransaction(falloutTransId, batchMemebership);
                        }
                    } catch (Exception Ex) {
                        logger.error("Exception occured while inserting " + batchPaymentRequest.getPaymentId() + " to Batch Membership table." ,Ex);
                    }
                }
                bprStatusCodeUpdateFlage = true;
        } catch (Exception e) {
            logger.error(new Date() + "Error while updateBPRStatusCdAndInsertBatchMembershipRec" + e);
            bprStatusCodeUpdateFlage = false;
        }
        return bprStatusCodeUpdateFlage;
    }

    /**
     * Loads the fallout stage rows of the EDI transaction. It marks Processed rows as
     * Processed_Sent and Ignore rows as Ignored_Sent, comparing case-insensitively, leaves other
     * statuses as they are, and stamps every row with the fallout transaction id. Rows merged
     * before an exception stay changed, and processBatch reverts them from updateStatusSEDList
     * after the false return.
     */
    public boolean updateStageEdiFOStatusAndFalloutTransIds( Long ediBatchTransId, Long falloutTransId) {

        try {
            updateStatusSEDList = stageEdiDtlsDAO.getFallOutStageEdiDtlsDataRecords(ediBatchTransId);
            for (int i = 0; i < updateStatusSEDList.size(); i++) {
                StageEdiDtls stageEdiDtlsRec = new StageEdiDtls();
                stageEdiDtlsRec = updateStatusSEDList.get(i);
                if (EPWFReferenceDataConstants.RECORD_STATUS_CD.Processed.name().equalsIgnoreCase(stageEdiDtlsRec.getRecordStatusCd())) {
                    stageEdiDtlsRec.setRecordStatusCd(EPWFReferenceDataConstants.RECORD_STATUS_CD.Processed_Sent.name());
                } else if (EPWFReferenceDataConstants.RECORD_STATUS_CD.Ignore.name().equalsIgnoreCase(stageEdiDtlsRec.getRecordStatusCd())) {
                    stageEdiDtlsRec.setRecordStatusCd(EPWFReferenceDataConstants.RECORD_STATUS_CD.Ignored_Sent.name());
                }
                stageEdiDtlsRec.setFalloutBatchTransactionId(falloutTransId);
                stageEdiDtlsRec.setAuditFields(new AuditingFields());
                stageEdiDtlsDAO.merge(stageEdiDtlsRec);
            }
            sedFlStatusCodeUpdateFlag = true;
        } catch (Exception e) {
            logger.error(new Date() + "Error while updateStageEdiFOStatusAndFalloutTransIds" + e);
            sedFlStatusCodeUpdateFlag = false;
        }
        return sedFlStatusCodeUpdateFlag;
    }

    /**
     * Sends the EDI fallout notification email.
     *
     * @param ediFileName
     *            name of the input EDI file
     * @param noOfFileRec
     *            total number of records in the file
     * @param noOfBatchRec
     *            total number of batch records
     * @param noOfFalloutRec
     *            total number of fallout records; null when no fallout records were found
     */
    private void sendSuccessAcknowledgementToEDI(String ediFileName,
                                                 Long noOfFileRec, Long noOfBatchRec, Long noOfFalloutRec) {
        String content = "";
        String subject = "";
        HashMap<EPWFConstants.emailRecipientMapKeys, String> processVarMap = new HashMap<EPWFConstants.emailRecipientMapKeys, String>();
        // If a property comes back null, these toString calls throw before the try, so the error
        // reaches processBatch's outer catch.
        String toAddresses = MiscUtils.getApplicationProperty("EDI.Fallout.Notification","email.to").toString();
        String ccAddresses = MiscUtils.getApplicationProperty("EDI.Fallout.Notification", "email.cc").toString();
        String fromAddress = MiscUtils.getApplicationProperty("EDI.Fallout.Notification", "email.from").toString();
        String epwfAIPContacts = MiscUtils.getApplicationProperty("EDI.Fallout.Notification", "email.aip").toString();
        processVarMap.put(EPWFConstants.emailRecipientMapKeys.To, toAddresses);
        processVarMap.put(EPWFConstants.emailRecipientMapKeys.Cc, ccAddresses);
        processVarMap.put(EPWFConstants.emailRecipientMapKeys.From, fromAddress);
        processVarMap.put(EPWFConstants.emailRecipientMapKeys.AIP, epwfAIPContacts);
        // A null fallout count selects the short no-fallout message; the only caller,
        // processBatch's no-fallout path, passes all counts as null.
        if (null != noOfFalloutRec) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("<table>");
            stringBuilder.append("<tr><td>===================================================================</td></tr>");
            stringBuilder.append("<tr><td>EDI Fallout Notification Report' started at " + new Date());
            stringBuilder.append("<tr><td>===================================================================</td></tr>");
            stringBuilder.append("<tr><td>Input File : " + ediFileName + "</td></tr>");
            stringBuilder.append("<tr><td>..............................</td></tr>");
            stringBuilder.append("<tr><td>Total number of records in the file :" + noOfFileRec + "</td></tr>");
            stringBuilder.append("<tr><td>Total number of batch records :" + noOfBatchRec + "</td></tr>");
            stringBuilder.append("<tr><td>Total number of fallout records :" + noOfFalloutRec + "</td></tr>");
            stringBuilder.append("<tr><td>..............................</td></tr>");
            stringBuilder.append("<tr><td>===================================================================</td></tr>");
            stringBuilder.append("</table>");
            // The subject is prefixed with the environment code from the Epwf_env_code property.
            subject = MiscUtils.getApplicationProperty("EDIProps", "Epwf_env_code") + ": EDI Fallout File: " + ediFileName + ": GENERATED SUCCESSFULLY.";
            content = stringBuilder.toString();
        } else {
            subject = MiscUtils.getApplicationProperty("EDIProps", "Epwf_env_code") + ": There is no fallout records found in EDI file: " + ediFileName + ".";
            content = "There is no fallout records in EDI file: " + ediFileName;
        }

        try {
            // A notification failure is logged and raised as alarm 9004 and does not reach the
            // caller.
            NotificationProcessHelper.invokeCustomEPWFNotificationProcess(content, subject, null, processVarMap);
        } catch (Exception _e) {
            logger.error("Email notification activity failed", _e);
            AlarmLogger.sendMessage(9004);
        }
    }


}
