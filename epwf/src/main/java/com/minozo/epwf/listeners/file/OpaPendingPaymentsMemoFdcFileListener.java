/*
 * Loads one FDC pending-payments file into the payment tables and reports on the result.
 * reactToFile first creates a batch transaction in LoadInProgress. It then turns each fixed-width
 * line into a persisted payment request linked to that batch. Finally it either marks the batch
 * Loaded with the count and summed amount, or deletes the batch if nothing loaded. The input file
 * gets a LOADED or REJECTED suffix, and a .REPORT file (plus a .ERROR file when reasons were
 * recorded) is written beside it. The static DAO fields are looked up inside reactToFile, so the
 * static builders only work after that call has run. The per-file instance fields are read again
 * by validateNoPaymentFile.
 */
package com.minozo.epwf.listeners.file;

import com.minozo.epwf.batch.recurring.RecurringPaymentBatchRecordProcessor;
import com.minozo.epwf.batch.reports.FileProcessStatusReport;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.EPWFProcessDef;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.APPLICATION_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.BATCH_STATUS_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.CONSENT_MEDIUM_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.CUSTOMER_TYPE;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.INPUT_CHANNEL_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.PAYMENT_METHOD_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.PAYMENT_TYPE;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.PAYMENT_VENDOR_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.RECORD_STATUS_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.REGION_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.VENDOR_CUSTOMER_TYPE_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.WALLET_TYPE;
import com.minozo.epwf.common.utils.DateUtil;
import com.minozo.epwf.common.utils.FileProcessUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.BatchPaymentRequest;
import com.minozo.epwf.model.BatchTransaction;
import com.minozo.epwf.services.dao.BatchPaymentRequestDAO;
import com.minozo.epwf.services.dao.BatchTransactionDao;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.listener.file.FileListener;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Reacts to one file per reactToFile call; the instance fields below hold state for the file
 * currently being processed.
 */
public class OpaPendingPaymentsMemoFdcFileListener extends FileListener {

    private static final long serialVersionUID = 1L;
    private static Log log = LogFactory.getLog(OpaPendingPaymentsMemoFdcFileListener.class);
    /**
     * Null until reactToFile looks it up; buildBatchTransactionRecord calls createEntity on it
     * directly, so it must be set first.
     */
    private static BatchTransactionDao batchTransactionDao = null;
    /**
     * Also looked up in reactToFile, and must be set before buildBatchPaymentRequestRecord runs;
     * if it is null, that call fails inside its try and the record is counted as failed.
     */
    private static BatchPaymentRequestDAO batchPaymentRequestDao = null;
    /**
     * Reassigned for every file; records read, loaded and failed counts end up in the .REPORT and
     * .ERROR files.
     */
    FileProcessStatusReport fileProcessStatusReport = null;
    /**
     * Ends holding the Loaded batch only on the success path; the recurring-processor trigger at
     * the end of reactToFile checks this value.
     */
    BatchTransaction batchTransaction = null;
    /**
     * Directory of the input file with a trailing slash; validateNoPaymentFile reuses it to place
     * the .ERROR file.
     */
    String filesLoc = null;
    int separatorIndex = 0;
    String fileNameOnly = null;

    /**
     * Runs the whole load for one file: validity and content checks, batch and request creation,
     * batch status update, rename, emails, report files and an optional recurring-batch trigger.
     */
    public void reactToFile(final File file) {

        log.info(EPWFLogFormatter.formatFileListenerStart(EPWFProcessDef.BatchProcesses.OPAPendingPaymentsMemoFdcFileListenerProc.toString(), "OpaPendingPaymentsMemoFdc", file.getName()));
        filesLoc = file.getParent() + "/";
        // Cleared so that a batch left from an earlier file cannot reach the recurring trigger
        // when this file fails before a new batch is created.
        batchTransaction = null;
        separatorIndex = file.getName().indexOf(".");
        // The base name stops at the first dot, so "A.B.TXT" gives report "A.REPORT". A name
        // with no dot is used whole.
        fileNameOnly = separatorIndex < 0 ? file.getName() : file.getName().substring(0, separatorIndex);
        // Initializing the process status report
        fileProcessStatusReport = new FileProcessStatusReport();
        fileProcessStatusReport.setInputFileName(file.getName());
        fileProcessStatusReport.setReportFileName(filesLoc + fileNameOnly + ".REPORT");
        fileProcessStatusReport.setProcessName("OPA pending payment file listener");
        fileProcessStatusReport.setReportStartTimeAsNow();

        // Files failing the validity check return here, before any report file is written.
        if (!FileProcessUtil.isValidFile(file, EPWFProcessDef.BatchProcesses.OPAPendingPaymentsMemoFdcFileListenerProc.toString())) {
            log.info(EPWFLogFormatter.formatFileListenerEnd(EPWFProcessDef.BatchProcesses.OPAPendingPaymentsMemoFdcFileListenerProc.toString(), "OpaPendingPaymentsMemoFdc", file.getName()));
            return;
        }
        try {
            List<String> fileRecords = FileProcessUtil.getFileRecords(file);
            // A null or empty record list goes to the else branch, which sends an alarm email and
            // adds the REJECTED suffix.
            if (fileRecords != null && fileRecords.size() > 0) {

                // Reject files that only carry the no-payment text
                if (validateNoPaymentFile(fileRecords, file)) {
                    // The file has already been renamed and its error file written, so no .REPORT
                    // file is produced and the recurring trigger is not reached.
                    return;
                }

                int batchPaymentRequestCount = 0;
                BigDecimal totalAggregateAmt = new BigDecimal(0);

                // Both DAOs are looked up before the static builders run, because those builders
                // read the static fields rather than taking the DAOs as parameters.
                batchTransactionDao = (BatchTransactionDao) ServiceLocator.getInstance().getEJB(BatchTransactionDao.class.getName());
                batchPaymentRequestDao = (BatchPaymentRequestDAO) ServiceLocator.getInstance().getEJB(BatchPaymentRequestDAO.class.getName());
                // The batch is persisted first so every payment request can carry its generated
                // batch id.
                batchTransaction = buildBatchTransactionRecord(fileRecords, file.getName());// call
                // to
                // persist
                // batch
                // transaction
                // record
                StringBuffer pmtsOfInvalidPaymentMethod = new StringBuffer();

                // Each line is handled on its own; a bad line returns null and adds a failure
                // reason, and the loop continues with the next line.
                for (String record : fileRecords) {
                    BatchPaymentRequest batchPaymentRequest = buildBatchPaymentRequestRecord(record, batchTransaction, fileProcessStatusReport, pmtsOfInvalidPaymentMethod);
                    if (batchPaymentRequest != null) {
                        batchPaymentRequestCount = batchPaymentRequestCount + 1;
                        // Each amount passes through double and the running total is rescaled to
                        // two places HALF_UP after every add, for example 12.34 + 5.00 gives
                        // 17.34.
                        totalAggregateAmt = totalAggregateAmt.add(BigDecimal.valueOf(batchPaymentRequest.getPaymentAmt().doubleValue())).setScale(2, RoundingMode.HALF_UP);
                    }
                }

                // Update the BatchStatus Code to Loaded of Batch Transaction
                // table
                if (batchPaymentRequestCount != 0) {
                    // The returned entity replaces the local batch, so its status is Loaded when
                    // the recurring trigger checks it.
                    batchTransaction = batchTransactionDao.updateBatchTransactionStatusAndBatchRecordCntAndAggregateTrancAmt(batchTransaction.getBatchTransactionId(), BATCH_STATUS_CD.Loaded.name(),
                            (long) batchPaymentRequestCount, totalAggregateAmt.doubleValue());
                } else {
                    // With no loaded records the batch row is deleted, but the local object keeps
                    // LoadInProgress, so the recurring trigger skips it.
                    List<Long> batchTransIdList = new ArrayList<Long>();
                    batchTransIdList.add(batchTransaction.getBatchTransactionId());
                    batchTransactionDao.deleteBatchTransactionRecord(batchTransIdList); // Delete
                    // batch
                    // transaction
                    // since
                    // there
                    // are
                    // no
                    // records
                    // to
                    // process
                }

                // The LOADED suffix is added even when zero records loaded or some lines failed; a
                // failed rename is only logged.
                if (!FileProcessUtil.appendFileSuffix(file.getAbsolutePath(), "LOADED")) {
                    log.error("File rename failed for file: " + file);
                } else {
                    log.info("File rename succeeded for file: " + file);
                }
                // Set the values for the report
                fileProcessStatusReport.setNbrOfRecsRead(new Long(fileRecords.size()));
                fileProcessStatusReport.setNbrOfSuccessfulRecsLoaded((long) batchPaymentRequestCount);
                fileProcessStatusReport.setReportEndTimeAsNow();
                // Send consolidated email if payments with unexpected payment methods are found
                if (!pmtsOfInvalidPaymentMethod.toString().equalsIgnoreCase("")) {
                    String emailBody = "Unexpected PaymentMethodCd recieved for the following file records<br></br>" + pmtsOfInvalidPaymentMethod.toString();
                    AlarmLogger.sendEmail("", EPWFProcessDef.BatchProcesses.OPAPendingPaymentsMemoFdcFileListenerProc.toString(), emailBody, "Unexpected PaymentMethodCds in "
                            + EPWFProcessDef.BatchProcesses.OPAPendingPaymentsMemoFdcFileListenerProc.toString() + "(Batch Id:" + batchTransaction.getBatchTransactionId() + ")");
                }
            } else {
                AlarmLogger.sendEmail("", EPWFProcessDef.BatchProcesses.OPAPendingPaymentsMemoFdcFileListenerProc.toString(),
                        "Invalid file structure received" + file.getName(), "Invalid file structure received");
                if (!FileProcessUtil.appendFileSuffix(file.getAbsolutePath(), "REJECTED")) {
                    log.error("File rename failed for file: " + file);
                } else {
                    log.info("File rename succeeded for file: " + file);
                }
            }
        } catch (Exception e) {
            // Any exception from lookup, batch creation, status update or rename lands here; the
            // file is then not renamed, and the recorded failure reason forces the .ERROR file
            // below.
            log.error("Caught exception in OpaPendingPaymentsMemoFdcFileListener", e);
            fileProcessStatusReport.setfailureReasons("Caught exception in OpaPendingPaymentsMemoFdcFileListener" + e);
            AlarmLogger.sendEmail("", EPWFProcessDef.BatchProcesses.OPAPendingPaymentsMemoFdcFileListenerProc.toString(),
                    "Caught exception in OPAPendingPaymentsMemoFdcFileListenerProc " + file.getName(), "Caught exception in OPAPendingPaymentsMemoFdcFileListenerProc");
        }
        // Skip or failure reasons come from bad lines in buildBatchPaymentRequestRecord or from
        // the catch above, and cause the .ERROR file to be written and emailed as an attachment.
        if ((fileProcessStatusReport.getSkipReasons() != null && fileProcessStatusReport.getSkipReasons().length > 0)
                || (fileProcessStatusReport.getFailureReasons() != null && fileProcessStatusReport.getFailureReasons().length > 0)) {
            fileProcessStatusReport.setBadFileName(filesLoc + fileNameOnly + ".ERROR");
            fileProcessStatusReport.setReportEndTimeAsNow();
            fileProcessStatusReport.generateErrorFile();
            AlarmLogger.sendEmail(file.getName(), EPWFProcessDef.BatchProcesses.OPAPendingPaymentsMemoFdcFileListenerProc.toString(), "List of errored payments on the " + file.getName(),
                    "List of errored payments on the " + file.getName(), fileProcessStatusReport.getBadFileName());
        }
        // The .REPORT file is written for every file that got past the validity and no-payment
        // checks, including rejected empty files and exception cases.
        fileProcessStatusReport.setReportEndTimeAsNow();
        fileProcessStatusReport.generateReportFile();

        // starts recurring batch processing for the loaded batch transaction.
        if (Boolean.valueOf(MiscUtils.getApplicationProperty("RecurringPaymentBatchRecordProcess", "Trigger_Processor_From_FileListener"))) {
            // This runs only for a batch the DAO returned as Loaded; it is null when creation
            // failed, or LoadInProgress after a delete or a failed update.
            if (batchTransaction != null && BATCH_STATUS_CD.Loaded.name().equalsIgnoreCase(batchTransaction.getBatchStatusCd())) {
                RecurringPaymentBatchRecordProcessor recordsProcessor = new RecurringPaymentBatchRecordProcessor();
                recordsProcessor.processBatch(batchTransaction);
            }
        }
    }

    /**
     * this method will be used to build the BatchTransaction Record
     * 
     * @return the persisted batch transaction record
     * @throws EPWFDAOException
     */
    public static BatchTransaction buildBatchTransactionRecord(List<String> fileRecords, String fileName) throws EPWFDAOException {
        log.info("(+) buildBatchTransactionRecord()");
        BatchTransaction batchTransactionrecord = new BatchTransaction();
        batchTransactionrecord.setBatchTransactionTyp(BATCH_TRANSACTION_TYP.BatchPaymentRequest.name());
        // Delivery and receipt times each read the clock separately, so they can differ by a few
        // milliseconds.
        batchTransactionrecord.setBatchDeliveryDttm(new Timestamp(Calendar.getInstance().getTimeInMillis()));
        batchTransactionrecord.setBatchFileNm(fileName);
        // The aggregate amount stays null here and is set later by the Loaded status update in
        // reactToFile.
        batchTransactionrecord.setAggregatedTransactionAmt(null);
        batchTransactionrecord.setReceiptDeliveryDttm(new Timestamp(Calendar.getInstance().getTimeInMillis()));
        batchTransactionrecord.setBatchTransactionSeqNo(null);
        batchTransactionrecord.setSourceApplicationCd(APPLICATION_CD.FDC.name());
        batchTransactionrecord.setDestinationApplicationCd(APPLICATION_CD.EPWF.name());
        // LoadInProgress marks the batch while its requests are being inserted; reactToFile later
        // switches it to Loaded or deletes it.
        batchTransactionrecord.setBatchStatusCd(BATCH_STATUS_CD.LoadInProgress.name()); // Set
        // to
        // LoadInProgress
        // until
        // the
        // batch
        // is
        // loaded
        batchTransactionrecord.setVendorCd(PAYMENT_VENDOR_CD.OPA.name());
        batchTransactionrecord.setAuditFields(new AuditingFields());
        log.info("(-) buildBatchTransactionRecord()");
        // The persisted entity with its generated id is returned; reactToFile and each payment
        // request rely on that id.
        batchTransactionrecord = batchTransactionDao.createEntity(batchTransactionrecord);
        return batchTransactionrecord;
    }

    /**
     * This method will be used to build the BatchPaymentRequestRecord
     * 
     * @return the persisted batch payment request, or null if the record is
     *         empty or could not be loaded
     */
    public static BatchPaymentRequest buildBatchPaymentRequestRecord(String record, BatchTransaction batchTransaction, FileProcessStatusReport fileProcessStatusReport,
            StringBuffer pmtsOfInvalidPaymentMethod) {
        log.info("(+) buildBatchPaymentRequestRecord()");
        BatchPaymentRequest batchPaymentRequest = null;
        String paymentMethod = null;
        boolean isRecordHaveInvalidPmtMthd = false;
        try {
            // A null or empty line returns null without a failure reason, so blank lines are
            // silently skipped but still counted as read.
            if (!MiscUtils.isStringNullOrEmpty(record)) {
                batchPaymentRequest = new BatchPaymentRequest();
                batchPaymentRequest.setSourceApplicationCd(APPLICATION_CD.FDC.name());
                batchPaymentRequest.setInputChannelCd(INPUT_CHANNEL_CD.FDC.name());
                batchPaymentRequest.setBillingApplicationCd(APPLICATION_CD.CRIS.name());
                // The fixed layout is: positions 0-12 account id, 15-26 amount in cents, 27-31
                // payment method. A line shorter than 32 characters throws here or below, and the
                // catch records it as an invalid record.
                batchPaymentRequest.setBillingApplicationAccntId(record.substring(0, 13).trim());
                // The field is in cents, so "000000012345" gives 12345 / 100 = 123.45. Division by
                // 100 always terminates, and non-numeric text throws NumberFormatException into
                // the catch.
                batchPaymentRequest.setPaymentAmt(new BigDecimal(record.substring(15, 27).trim()).divide(new BigDecimal(100)).setScale(2, RoundingMode.HALF_UP).doubleValue());
                batchPaymentRequest.setConvenienceFeeAmt(0.0);
                batchPaymentRequest.setTotalTaxAmt(0.0);
                batchPaymentRequest.setPaymentScheduleCd(PAYMENT_SCHEDULE_CD.OneTime.name());
                batchPaymentRequest.setPaymentProcDt(DateUtil.formatDateMMddyyyy(Calendar.getInstance()));
                batchPaymentRequest.setPaymentTypeCd(PAYMENT_TYPE.P.toString());
                batchPaymentRequest.setConsentMediumCd(CONSENT_MEDIUM_CD.Retail.name());
                batchPaymentRequest.setVendorCustomerTypeCd(VENDOR_CUSTOMER_TYPE_CD.Private.name());
                batchPaymentRequest.setCustomerTypeCd(CUSTOMER_TYPE.CON.toString()); // Customer
                // Type
                // would
                // always
                // be
                // consumer
                // by
                // default
                batchPaymentRequest.setRegionCd(REGION_CD.IR.name());
                batchPaymentRequest.setDestApplicationCd(APPLICATION_CD.XCASH.name()); // XCASH
                batchPaymentRequest.setWalletTypeCd(WALLET_TYPE.TMP.name());
                batchPaymentRequest.setFirstNm(".");
                batchPaymentRequest.setLastNm(".");
                batchPaymentRequest.setBusinessNm(null);
                // The same cents field is parsed again, so the CRIS total always equals the
                // payment amount.
                batchPaymentRequest.setCrisTotAmt(new BigDecimal(record.substring(15, 27).trim()).divide(new BigDecimal(100)).setScale(2, RoundingMode.HALF_UP).doubleValue());
                paymentMethod = record.substring(27, 32).trim();
                // CASH is matched case-sensitively and CHECK case-insensitively; for example
                // "cash" falls to the else branch and is reported as unexpected.
                if (PAYMENT_METHOD_CD.CASH.name().equals(paymentMethod)) {
                    batchPaymentRequest.setPaymentMethodCd(PAYMENT_METHOD_CD.CASH.name());
                } else if ("CHECK".equalsIgnoreCase(paymentMethod)) {
                    batchPaymentRequest.setPaymentMethodCd(PAYMENT_METHOD_CD.CHK.name());
                } else {
                    // unexpected payment methods default to CASH and are
                    // reported
                    batchPaymentRequest.setPaymentMethodCd(PAYMENT_METHOD_CD.CASH.name());
                    // The flag is acted on only after persistence, so the report line can include
                    // the generated request id.
                    isRecordHaveInvalidPmtMthd = true;
                }

                batchPaymentRequest.setEnsTotAmt(0.0);
                batchPaymentRequest.setOban(null);
                batchPaymentRequest.setBankRoutingCd(null);
                batchPaymentRequest.setBankAcctNum(null);
                batchPaymentRequest.setBatchTransactionId(batchTransaction.getBatchTransactionId());
                // The project code is computed from the already-populated request, so it must come
                // after the fields it may read are set.
                batchPaymentRequest.setProjectCode(MiscUtils.getProjectCode(batchPaymentRequest));
                batchPaymentRequest.setRecordStatusCd(RECORD_STATUS_CD.Pending.name());
                batchPaymentRequest.setBankAcctTyp(null);

                batchPaymentRequest.setAuditFields(new AuditingFields());
                // If persistence throws, the catch returns null, the request is not counted, and
                // nothing is appended to the invalid-method list.
                batchPaymentRequest = batchPaymentRequestDao.createEntity(batchPaymentRequest);
                if (isRecordHaveInvalidPmtMthd) {
                    pmtsOfInvalidPaymentMethod.append("BatchPmtReqId: ").append(batchPaymentRequest.getBatchPaymentRequestId()).append(" ").append("PaymentMethodCd: ").append(paymentMethod)
                            .append("<br></br>");
                }
            }
        } catch (Exception e) {
            log.error("Caught the exception while preparing the batch payment request for the OPA pending payment record", e);
            // The raw line text is added to the report's failure reasons, which makes reactToFile
            // write the .ERROR file.
            fileProcessStatusReport.setfailureReasons("Invalid record: " + record);
            batchPaymentRequest = null;
        }
        log.info("(-) buildBatchPaymentRequestRecord()");
        return batchPaymentRequest;
    }

    /**
     * Returns true when the first line contains the configured no-payment text. It reads filesLoc
     * and fileNameOnly, so it must be called from reactToFile after those are set.
     */
    public boolean validateNoPaymentFile(List<String> fileRecords, File file) {

        // Only the first line is checked; later lines are not examined for the text.
        if (fileRecords.get(0).contains(MiscUtils.getApplicationProperty("OPAPendingPaymnts", "fdcFileNoPaymentText"))) {

            // Renamed REJECTED here because reactToFile returns right after a true result, before
            // its own rename logic.
            if (!FileProcessUtil.appendFileSuffix(file.getAbsolutePath(), "REJECTED")) {
                log.error("File rename failed for file: " + file);
            } else {
                log.info("File rename succeeded for file: " + file);
            }

            // The start time is reset, so this error report's timing covers only the rejection
            // steps.
            fileProcessStatusReport.setReportStartTimeAsNow();
            fileProcessStatusReport.setBadFileName(filesLoc + fileNameOnly + ".ERROR");
            fileProcessStatusReport.setfailureReasons("File doesn't have valid records");
            fileProcessStatusReport.setReportEndTimeAsNow();
            // Only the .ERROR file is generated; no email is sent and, since reactToFile returns,
            // no .REPORT file is written.
            fileProcessStatusReport.generateErrorFile();
            log.info("File doesn't have valid records");
            return true;
        } else {
            return false;
        }

    }
}
