/*
 * Builds the settlement decline flat file for a batch run. processBatch reads status, customer
 * type, region and schedule filters from its arguments, loads the matching payments through
 * PaymentDao and, when there are any, inserts a batch transaction row before writing the file. The
 * file goes to an archive directory as one header line, one detail line per payment and one
 * trailer line, then is copied byte for byte into a destination folder. Each writing step returns
 * a boolean instead of throwing, and the combined result sets the batch row to Sent or Failed. On
 * failure the partly written file is deleted and an alarm email is sent.
 */
package com.minozo.epwf.batch.settlement;

import com.minozo.epwf.batch.EPWFBatchProcessorBase;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFBatchLogFormatter;
import com.minozo.epwf.common.EPWFProcessDef;
import com.minozo.epwf.common.EPWFProcessDef.BatchProcesses;
import com.minozo.epwf.common.constants.EPWFBatchConstants.SETTLEMENT_DECLINE_BATCH_REQUEST_KEYS;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.DateUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.BatchTransaction;
import com.minozo.epwf.model.Payment;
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
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Selects all payments in settlement error or capture error status and writes them as records of a settlement decline
 * flat file, which is archived and then copied to the destination folder.
 */
public class SettlementDeclineFileProcessor extends EPWFBatchProcessorBase<SETTLEMENT_DECLINE_BATCH_REQUEST_KEYS> {

    private enum REC_TYPE {
        H, I, T
    }

    /**
     * Field separator placed between fields. Formatting it with %-1s leaves it unchanged because
     * it is already one character wide.
     */
    private final String delimeter = "|";
    private final String SOURCE_APPLICATION = "EPWF";

    /**
     * Property keys looked up with MiscUtils.getApplicationProperty under the
     * SettlementDeclineFile group. They give the destination folder, archive directory, base file
     * name, destination root and the alarm email subjects.
     */
    private final String FOLDER = "FOLDER";
    private final String ARCHIVE_DIR = "ARCHIVE_DIR";
    private final String SETTLEMENT_DECLINE_FilE_NAME = "SettlementDeclineName";
    private final String DESTINATION_LOCATION = "destinationLocation";
    private final String HEADER_FAIL_EMAIL_SUBJECT = "email.subject.headerfail";
    private final String TRAILER_FAIL_EMAIL_SUBJECT = "email.subject.trailerfail";
    private final String EXCEPTION_EMAIL_SUBJECT = "email.subject.exception";
    private final String PAYMENT_STASTUS_CDS = "PaymentStatus";
    /**
     * Passed to the alarm calls in createBatchTransactionRecord in the argument position where the
     * other alarm calls pass an email subject.
     */
    private static String emailContent = "SETTLEMENT DECLINE FAILURE: There was an error while creating the Settlement Decline File ";
    private static Log log = LogFactory.getLog(SettlementDeclineFileProcessor.class);

    // This method creates a map of parameter names and corresponding values.
    @Override
    public Map<SETTLEMENT_DECLINE_BATCH_REQUEST_KEYS, ArrayList<String>> getKeyValues() {

        // Holds one list of code values per request key. processBatch reads the same four keys
        // from its arguments, but there each value arrives as a single comma-separated string that
        // it splits again.
        HashMap<SETTLEMENT_DECLINE_BATCH_REQUEST_KEYS, ArrayList<String>> keyVals = new HashMap<SETTLEMENT_DECLINE_BATCH_REQUEST_KEYS, ArrayList<String>>();

        // The comma-separated literal is split into its two status codes, so another status would
        // be one more comma-separated entry in this string.
        ArrayList<String> paymentStatusCds = new ArrayList<String>(MiscUtils.getListFromCommaSeparatedString("Capture_Error,Settlement_Error"));

        keyVals.put(SETTLEMENT_DECLINE_BATCH_REQUEST_KEYS.Pmt_Status_Cd, paymentStatusCds);

        ArrayList<String> regionCd = new ArrayList<String>();
        regionCd.add(EPWFReferenceDataConstants.REGION_CD.IR.toString());

        keyVals.put(SETTLEMENT_DECLINE_BATCH_REQUEST_KEYS.Region_Cd, regionCd);

        ArrayList<String> customerTypeCd = new ArrayList<String>();
        customerTypeCd.add(EPWFReferenceDataConstants.CUSTOMER_TYPE.CON.toString());
        customerTypeCd.add(EPWFReferenceDataConstants.CUSTOMER_TYPE.SBG.toString());
        keyVals.put(SETTLEMENT_DECLINE_BATCH_REQUEST_KEYS.Customer_Type_Cd, customerTypeCd);

        // Filter payment schedules code list
        ArrayList<String> paymentSchedCd = new ArrayList<String>();
        paymentSchedCd.add(EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.OneTime.toString());
        paymentSchedCd.add(EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.Scheduled.toString());
        paymentSchedCd.add(EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.Recurring.toString());
        keyVals.put(SETTLEMENT_DECLINE_BATCH_REQUEST_KEYS.Pmt_Schedule_Cd, paymentSchedCd);

        return keyVals;
    }

    /**
     * Runs one batch in a fixed order: payment query, batch row, file, status update. When no
     * payment matches, neither a batch row nor a file is made. Exceptions from any step are caught
     * below, logged and reported by alarm, so none reaches the caller.
     */
    @Override
    public void processBatch(Map<SETTLEMENT_DECLINE_BATCH_REQUEST_KEYS, String> arguments) {

        log.info(EPWFBatchLogFormatter.formatBatchProcessStart(BatchProcesses.SettlementDeclineFileProc.toString(), SettlementDeclineFileProcessor.class.getSimpleName()));

        try {
            // Both are set and read only inside the try block. The flag stays false unless the
            // file was fully written and copied.
            Long batchTransactionSeqNum = null;
            boolean isSettlementDeclineFileCreatedSuccessfully = false;
            String batchTransactionType = EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP.SettlementDecline.toString();
            // Base name from configuration. The DateUtil date string and the .TXT extension are
            // appended, so two runs that get the same date string produce the same file name.
            String settlementDeclineFileName = MiscUtils.getApplicationProperty("SettlementDeclineFile", SETTLEMENT_DECLINE_FilE_NAME);
            String currentDate = DateUtil.dateFormattoString(new Date(System.currentTimeMillis()));
            settlementDeclineFileName = settlementDeclineFileName + currentDate + ".TXT";
            log.info("SETTLEMENT_DECLINE_FilE_NAME ::" + settlementDeclineFileName);

            // Get Batch parameters list
            List<String> paymentStatusCds = MiscUtils.getListFromCommaSeparatedString(arguments.get(SETTLEMENT_DECLINE_BATCH_REQUEST_KEYS.Pmt_Status_Cd));
            // Each argument value is a comma-separated string, split here into the list passed to
            // the payment query.
            List<String> customerTypeCds = MiscUtils.getListFromCommaSeparatedString(arguments.get(SETTLEMENT_DECLINE_BATCH_REQUEST_KEYS.Customer_Type_Cd));
            List<String> regionCds = MiscUtils.getListFromCommaSeparatedString(arguments.get(SETTLEMENT_DECLINE_BATCH_REQUEST_KEYS.Region_Cd));
            List<String> pmtScheduleCds = MiscUtils.getListFromCommaSeparatedString(arguments.get(SETTLEMENT_DECLINE_BATCH_REQUEST_KEYS.Pmt_Schedule_Cd));

            PaymentDao paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
            // Payments whose status, customer type, region and payment schedule all match these
            // lists.
            List<Payment> paymentList = paymentDao.getPaymentsByStatusCustomerTypeAndRegion(paymentStatusCds, customerTypeCds, regionCds, pmtScheduleCds);

            log.info("No of Payments in SettlementError Or CaptureError ::" + paymentList.size());

            BatchTransactionDao batchTransactionDao = (BatchTransactionDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.BatchTransactionDao");

            // The sequence number is generated before the empty check, so a number is drawn on
            // every run, including runs that find no payments.
            batchTransactionSeqNum = batchTransactionDao.generateBatchTransactionSeqNumber(batchTransactionType);
            log.info("Batch sequence number is : " + batchTransactionSeqNum);
            if (paymentList != null && paymentList.size() > 0) {
                // The batch row is written before the file so that its id is known for the final
                // status update. Its amount is the sum from getTotalTransactionAmt. Its record
                // count is the number of payments, not the number of lines in the file.
                BatchTransaction batchTransaction = createBatchTransactionRecord(batchTransactionSeqNum, getTotalTransactionAmt(paymentList), settlementDeclineFileName, paymentList.size());

                // createBatchTransactionRecord returns null only when the service lookup fails
                // before the entity is built. In that case no file is written and no status is
                // updated.
                if (batchTransaction != null) {
                    isSettlementDeclineFileCreatedSuccessfully = createSettlementDeclineFile(paymentList, settlementDeclineFileName);
                    // The record count passed back is the one stored at creation, so only the
                    // status changes. It becomes Sent when the file was written and copied, and
                    // Failed otherwise.
                    if (isSettlementDeclineFileCreatedSuccessfully) {
                        batchTransactionDao.updateBatchTransactionStatusAndBatchRecordCnt(batchTransaction.getBatchTransactionId(), EPWFReferenceDataConstants.BATCH_STATUS_CD.Sent.toString(), batchTransaction.getBatchRecordCnt(), "EPWF_APP", new Timestamp(Calendar.getInstance().getTimeInMillis()), null);
                    } else {
                        batchTransactionDao.updateBatchTransactionStatusAndBatchRecordCnt(batchTransaction.getBatchTransactionId(), EPWFReferenceDataConstants.BATCH_STATUS_CD.Failed.toString(), batchTransaction.getBatchRecordCnt(), "EPWF_APP", new Timestamp(Calendar.getInstance().getTimeInMillis()), null);
                    }
                }
            } else {
                // With no matching payments only a notice email goes out. The drawn sequence
                // number is left unused.
                log.info("There are no records in Settlement OR CaptureError status. Exiting job.");
                AlarmLogger.sendEmail(null, EPWFProcessDef.BatchProcesses.SettlementDeclineFileProc.toString(), "No Records found in Capture_Error/Settlement_Error", EPWFProcessDef.BatchProcesses.SettlementDeclineFileProc.toString());
            }
        } catch (ServiceLocatorException e) {
            // If an exception arrives after the batch row was created, the status update above is
            // skipped and that row keeps the Inprogress status it was created with.
            log.error("Service Locator Exception", e);
            AlarmLogger
                    .sendEmailandLogAlarm("", EPWFProcessDef.BatchProcesses.SettlementDeclineFileProc.toString(), "Caught ServiceLocatorException: \n" + e, "SettlementDeclineFileProc FAILURE - ServiceLocatorException", 0);
        } catch (EPWFDAOException e) {
            log.error("Error occured while persisting/Updating/Retrieving records to/from database", e);
            AlarmLogger.sendEmailandLogAlarm("", EPWFProcessDef.BatchProcesses.SettlementDeclineFileProc.toString(), "Caught EPWFDAOException: \n" + e,
                    "SettlementDeclineFileProc FAILURE - EPWFDAOException", 0);
        } catch (Exception e) {
            // Takes whatever the specific handlers above do not. This includes an IOException
            // thrown by createSettlementDeclineFile and runtime exceptions such as a null payment
            // amount met in getTotalTransactionAmt.
            log.error("Unexpected exception while processing settlement decline file", e);
            AlarmLogger.sendEmailandLogAlarm("", EPWFProcessDef.BatchProcesses.SettlementDeclineFileProc.toString(), "Caught Exception: \n" + e,
                    "SettlementDeclineFileProc FAILURE - Exception", 0);
        }

        log.info(EPWFBatchLogFormatter.formatBatchProcessEnd(BatchProcesses.SettlementDeclineFileProc.toString(), SettlementDeclineFileProcessor.class.getSimpleName()));
    }

    /**
     * Inserts the batch row in Inprogress status with the given sequence number, total amount,
     * file name and payment count. It returns the object given back by createEntity. Lookup and
     * DAO failures are logged and alarmed here but not rethrown, so the caller sees only the
     * return value.
     */
    private BatchTransaction createBatchTransactionRecord(long batchTransactionSeqNum, Double totalTransactionAmt, String settlementDeclineFileName, long PaymentListSize) {
        log.info("(+) createBatchTransactionRecord()");
        BatchTransaction batchTransaction = null;

        try {
            BatchTransactionDao batchTransactionDao = (BatchTransactionDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.BatchTransactionDao");
            batchTransaction = new BatchTransaction();
            batchTransaction.setAggregatedTransactionAmt(totalTransactionAmt);
            batchTransaction.setBatchTransactionSeqNo(batchTransactionSeqNum);
            batchTransaction.setBatchTransactionTyp(EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP.SettlementDecline.toString());
            batchTransaction.setBatchStatusCd(EPWFReferenceDataConstants.BATCH_STATUS_CD.Inprogress.toString());
            batchTransaction.setDestinationApplicationCd(EPWFReferenceDataConstants.APPLICATION_CD.ATACS.toString());
            batchTransaction.setAuditFields(new AuditingFields());
            // The delivery time is stamped when the row is built, before any line of the file is
            // written.
            batchTransaction.setBatchDeliveryDttm(new Timestamp(new Date().getTime()));
            batchTransaction.setBatchFileNm(settlementDeclineFileName);
            batchTransaction.setBatchRecordCnt(PaymentListSize);
            batchTransaction.setSourceApplicationCd(EPWFReferenceDataConstants.APPLICATION_CD.EPWF.toString());
            batchTransaction = batchTransactionDao.createEntity(batchTransaction);

        } catch (ServiceLocatorException e) {
            log.error("Service Locator Exception", e);

            AlarmLogger.sendEmailandLogAlarm(null, EPWFProcessDef.BatchProcesses.SettlementDeclineFileProc.toString(), "Failed to create batch transaction record: \n" + e, emailContent, 0);
        } catch (EPWFDAOException e) {
            log.error("Error occured while persisting/Updating/Retrieving records to/from database", e);

            AlarmLogger.sendEmailandLogAlarm(null, EPWFProcessDef.BatchProcesses.SettlementDeclineFileProc.toString(), "Failed to create batch transaction record: \n" + e, emailContent, 0);
        }
        log.info("(-) createBatchTransactionRecord()");
        return batchTransaction;
    }

    /**
     * Writes the archive copy and then the destination copy. It returns true only when header,
     * details, trailer and copy all succeed. Each early return still passes through the finally
     * block, which closes the writers and removes the partial archive file.
     */
    private boolean createSettlementDeclineFile(List<Payment> paymentList, String settlementDeclineFileName) throws IOException {
        log.info("(+)createSettlementDeclineFile");
        boolean isSettlementDeclineFileCreatedSuccessfully = true;
        File settlementDeclineArchiveDir = null;
        File settlementDeclineArchiveFile = null;
        FileWriter settlementDeclineFileWritter = null;
        BufferedWriter settlementDeclineFileBufferedWriter = null;
        // The archive directory is created when missing. If it still cannot be made, creating the
        // file below throws, and the catch in this method turns the result false.
        settlementDeclineArchiveDir = new File(MiscUtils.getApplicationProperty("SettlementDeclineFile", ARCHIVE_DIR));

        if (!settlementDeclineArchiveDir.isDirectory()) {
            settlementDeclineArchiveDir.mkdirs();
        }
        log.info("Archive File Destination " + settlementDeclineArchiveDir);

        // The directory and the file name are joined with a forward slash.
        String settlementDeclineArchiveDestinationFileName = settlementDeclineArchiveDir + "/" + settlementDeclineFileName;

        try {

            settlementDeclineArchiveFile = new File(settlementDeclineArchiveDestinationFileName);
            if (!settlementDeclineArchiveFile.exists()) {
                settlementDeclineArchiveFile.createNewFile();
            }

            log.info("Settlement Decline Archived FileName" + settlementDeclineArchiveDestinationFileName);

            // FileWriter truncates an existing file of the same name, so a rerun with the same
            // name starts the archive file from empty.
            settlementDeclineFileWritter = new FileWriter(settlementDeclineArchiveFile);
            settlementDeclineFileBufferedWriter = new BufferedWriter(settlementDeclineFileWritter);

            // Each step method logs and alarms its own IOException and returns false instead of
            // throwing. That is why each call is followed by a check that ends the write at the
            // first failed step.
            isSettlementDeclineFileCreatedSuccessfully = populateHeaderRecord(settlementDeclineFileBufferedWriter, settlementDeclineFileName);

            if (!isSettlementDeclineFileCreatedSuccessfully) {
                return isSettlementDeclineFileCreatedSuccessfully;
            }

            isSettlementDeclineFileCreatedSuccessfully = populateSettlementDeclineDetailRecords(settlementDeclineFileName, paymentList, settlementDeclineFileBufferedWriter);

            if (!isSettlementDeclineFileCreatedSuccessfully) {
                return isSettlementDeclineFileCreatedSuccessfully;
            }

            // The count passed here equals the number of detail lines, because each payment wrote
            // exactly one line before this point was reached.
            isSettlementDeclineFileCreatedSuccessfully = populateTrailerRecord(settlementDeclineFileName, settlementDeclineFileBufferedWriter, paymentList.size());

            if (!isSettlementDeclineFileCreatedSuccessfully) {
                return isSettlementDeclineFileCreatedSuccessfully;
            }

            // A failed copy is reported through the alarm inside the copy method and makes this
            // method's result false, so the batch row is marked Failed.
            boolean isArchivedFileCopied = copyArchivedFileToSettlementDeclineFolder(settlementDeclineArchiveFile);
            isSettlementDeclineFileCreatedSuccessfully = isArchivedFileCopied;
            if (isArchivedFileCopied) {
                log.info("SettlementDeclineFile has been copied successfully from Archive Directory to Destination Location");
            }
        } catch (Exception e) {
            // Takes any exception the step methods let through, such as a runtime exception from a
            // null payment field in writeDetailRecord. The result becomes false, so the finally
            // block deletes the archive file.
            isSettlementDeclineFileCreatedSuccessfully = false;
        } finally {
            // Runs on every path, including the early returns above, so the writers are closed
            // whether or not the file was completed.
            try {
                if (settlementDeclineFileWritter != null) {
                    settlementDeclineFileWritter.close();
                }

                if (settlementDeclineFileBufferedWriter != null) {
                    settlementDeclineFileBufferedWriter.close();
                }
            } catch (IOException e) {

                log.error("Buffered writers are not closed properly", e);
                AlarmLogger.sendEmailandLogAlarm(null, EPWFProcessDef.BatchProcesses.SettlementDeclineFileProc.toString(), "Exception caught while while closing the buffered writers: \n" + e,
                        MiscUtils.getApplicationProperty("SettlementDeclineFile", EXCEPTION_EMAIL_SUBJECT), 0);
            }

            // A false result, whether from a step or from the catch above, removes the archive
            // file so no incomplete file stays in the archive. A partial destination copy is
            // deleted inside the copy method itself.
            if (!isSettlementDeclineFileCreatedSuccessfully) {
                boolean isArchivedFileDeleted = deleteIncompleteFile(settlementDeclineArchiveFile);
                if (isArchivedFileDeleted) {
                    log.info("File :" + settlementDeclineArchiveFile.getPath() + " Deleted Successfully");
                }
            }
        }
        log.info("(-)createSettlementDeclineFile");
        return isSettlementDeclineFileCreatedSuccessfully;
    }

    /**
     * Writes one detail line per payment in list order. The first IOException stops the loop, and
     * the lines already written stay until the caller deletes the whole file.
     */
    private boolean populateSettlementDeclineDetailRecords(String settlementDeclineFileName, List<Payment> paymentList, BufferedWriter epwfSettlementDeclineFileBufferedWriter) {
        log.info("(+)populateSettlementDeclineRecords");
        boolean isDetailedRecordsPopulatesdSuccessfully = true;
        try {
            for (Payment payment : paymentList) {
                writeDetailRecord(epwfSettlementDeclineFileBufferedWriter, payment);
            }

        } catch (IOException ioEx) {
            // Only an IOException is handled here. A runtime exception from writeDetailRecord
            // passes up to createSettlementDeclineFile.
            isDetailedRecordsPopulatesdSuccessfully = false;
            log.error(" IO Exception Occured while writing  to " + settlementDeclineFileName + " file.", ioEx);
            AlarmLogger.sendEmailandLogAlarm(null, EPWFProcessDef.BatchProcesses.SettlementDeclineFileProc.toString(),
                    "Failed to create SettlementDecline  file [Exception occured while writing payment record ] : \n" + ioEx, null, 0);
        }
        log.info("(-)populateSettlementDeclineRecords");
        return isDetailedRecordsPopulatesdSuccessfully;
    }

    /**
     * Builds one pipe-delimited detail line. Each %-Ns pads the value on the right with spaces to
     * N characters but does not cut longer values. A 35-character first name therefore fills 35
     * columns, not 30, and moves every later field. A null field is written as the text null.
     */
    private void writeDetailRecord(BufferedWriter settlementDeclineFileBufferedWriter, Payment payment) throws IOException {
        StringBuffer detailRecord = new StringBuffer();
        detailRecord.append(String.format("%-1s", REC_TYPE.I.name()));
        detailRecord.append(String.format("%-1s", delimeter));

        detailRecord.append(String.format("%-20s", payment.getBillingApplicationAccntId()));
        detailRecord.append(String.format("%-1s", delimeter));

        // The amount is rounded half up to two decimals and then padded to 17 characters, so 10.5
        // becomes 10.50 and 7 becomes 7.00. A null amount throws NullPointerException, and the
        // whole file then ends as failed.
        BigDecimal paymentAmt = new BigDecimal(payment.getPaymentAmt().doubleValue()).setScale(2, BigDecimal.ROUND_HALF_UP);
        detailRecord.append(String.format("%-17s", paymentAmt));
        detailRecord.append(String.format("%-1s", delimeter));

        // The convenience fee uses the same rounding and the same 17-character width as the
        // payment amount.
        BigDecimal convinienceFee = new BigDecimal(payment.getConvenienceFeeAmt().doubleValue()).setScale(2, BigDecimal.ROUND_HALF_UP);
        detailRecord.append(String.format("%-17s", convinienceFee));
        detailRecord.append(String.format("%-1s", delimeter));

        detailRecord.append(String.format("%-20s", payment.getPaymentMethodCd()));
        detailRecord.append(String.format("%-1s", delimeter));
        
        detailRecord.append(String.format("%-20s", payment.getPaymentScheduleCd()));
        detailRecord.append(String.format("%-1s", delimeter));

        // The hour uses HH (00–23), as the header timestamp does.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

        // Not padded. With this pattern the date is 19 characters for any four-digit year. A null
        // processing date throws here and fails the file.
        detailRecord.append(sdf.format(payment.getPaymentProcDt()));
        detailRecord.append(String.format("%-1s", delimeter));
        
        detailRecord.append(String.format("%-20s", payment.getCustomerTypeCd()));
        detailRecord.append(String.format("%-1s", delimeter));
        detailRecord.append(String.format("%-30s", payment.getFirstNm()));
        detailRecord.append(String.format("%-1s", delimeter));
        detailRecord.append(String.format("%-30s", payment.getLastNm()));
        detailRecord.append(String.format("%-1s", delimeter));
        detailRecord.append(String.format("%-60s", payment.getBusinessNm()));
        detailRecord.append(String.format("%-1s", delimeter));
        detailRecord.append(String.format("%-20s", payment.getPaymentId()));
        detailRecord.append(String.format("%-1s", delimeter));
        // The last field has no delimiter after it.
        detailRecord.append(String.format("%-20s", payment.getAuditFields().getCreatedBy()));

        // Flushing after every line pushes each record to the file as it is written, rather than
        // only when the writer is closed.
        settlementDeclineFileBufferedWriter.write(detailRecord.toString());
        settlementDeclineFileBufferedWriter.newLine();
        settlementDeclineFileBufferedWriter.flush();
    }

    /**
     * Writes T, the total line count and the payment count, separated by pipes and without
     * padding. For 5 payments the line is T|7|5.
     */
    private boolean populateTrailerRecord(String settlementDeclineFileName, BufferedWriter settlementDeclineFileBufferedWriter, int paymentListSize) {
        log.info("(+)populateTrailerRecord");
        boolean isTrailerRecordPopulatedSuccessfully = true;
        try {
            StringBuffer trailerRecord = new StringBuffer();
            trailerRecord.append(String.format("%-1s", REC_TYPE.T.name()));
            trailerRecord.append(String.format("%-1s", delimeter));
            // No of transactions + 2.For example, if header is present, detail
            // exists in batch, and trailer also exists then count must be 3
            trailerRecord.append(paymentListSize + 2);
            trailerRecord.append(String.format("%-1s", delimeter));

            // This second count is the number of detail lines only, the same value stored as the
            // batch record count.
            trailerRecord.append(paymentListSize);

            settlementDeclineFileBufferedWriter.write(trailerRecord.toString());
            settlementDeclineFileBufferedWriter.newLine();
            settlementDeclineFileBufferedWriter.flush();
        } catch (IOException ioEx) {
            isTrailerRecordPopulatedSuccessfully = false;
            log.error("Problem Occured while inserting the Trailer Record to the file" + settlementDeclineFileName + " \n Caugth IOException : ", ioEx);
            // The alarm subject is read from configuration only when the write fails.
            String trailerFailEmailSubject = MiscUtils.getApplicationProperty("SettlementDeclineFile", TRAILER_FAIL_EMAIL_SUBJECT);
            AlarmLogger.sendEmailandLogAlarm(null, EPWFProcessDef.BatchProcesses.SettlementDeclineFileProc.toString(),
                    "Failed to create SettlementDecline  file [IOException occured while creating Header record] : \n" + ioEx, trailerFailEmailSubject, 0);
        }
        log.info("(-)populateTrailerRecord");
        return isTrailerRecordPopulatedSuccessfully;
    }

    /**
     * Adds the payment amounts as Double starting from zero, so 10.25 and 5.75 give 16.0. The sum
     * becomes the aggregated amount on the batch row and is not given the two-decimal rounding
     * used in the file lines.
     */
    private Double getTotalTransactionAmt(List<Payment> paymentsList) {
        log.info("(+) getTotalTransactionAmt()");
        Double totalAmt = new Double(0);

        for (Payment payments : paymentsList) {
            // Unboxing a null amount here throws NullPointerException. processBatch's general
            // catch reports it before any batch row exists.
            totalAmt = totalAmt + payments.getPaymentAmt();
        }
        log.info("(-) getTotalTransactionAmt()");
        return totalAmt;
    }

    /**
     * Writes the single header line: H, the SOURCE_APPLICATION text, the full file name with its
     * date and .TXT suffix, and the creation time. The fields are separated by pipes and not
     * padded.
     */
    private boolean populateHeaderRecord(BufferedWriter settlementDeclineFileBufferedWriter, String settlementDeclineFileName) {
        boolean isHeaderRecordPopulatedSuccessfully = true;
        try {
            StringBuffer headerRecord = new StringBuffer();
            headerRecord.append(String.format("%-1s", REC_TYPE.H.name()));
            headerRecord.append(String.format("%-1s", delimeter));
            headerRecord.append(SOURCE_APPLICATION);
            headerRecord.append(String.format("%-1s", delimeter));

            headerRecord.append(settlementDeclineFileName);

            headerRecord.append(String.format("%-1s", delimeter));
            // If the timestamp helper returns null, StringBuffer appends the text null in this
            // field.
            headerRecord.append(timeStampFormatToHundrethString());

            settlementDeclineFileBufferedWriter.write(headerRecord.toString());
            settlementDeclineFileBufferedWriter.newLine();
            settlementDeclineFileBufferedWriter.flush();
        } catch (IOException ioEx) {
            isHeaderRecordPopulatedSuccessfully = false;
            log.error("Problem Occured while inserting the Header Record to the file" + settlementDeclineFileName + " \n Caugth IOException : ", ioEx);
            String headerFailEmailSubject = MiscUtils.getApplicationProperty("SettlementDeclineFile", HEADER_FAIL_EMAIL_SUBJECT);
            AlarmLogger.sendEmailandLogAlarm(null, EPWFProcessDef.BatchProcesses.SettlementDeclineFileProc.toString(),
                    "Failed to create SettlementDecline  file [IOException occured while creating Header record] : \n" + ioEx, headerFailEmailSubject, 0);
        }
        return isHeaderRecordPopulatedSuccessfully;
    }

    /**
     * Formats the current time as month, day, four-digit year, 24-hour hour, minutes and seconds
     * with no separators, giving 14 characters. Any exception makes it return null.
     */
    private String timeStampFormatToHundrethString() {
        Timestamp timeStamp;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("MMddyyyyHHmmss");
            timeStamp = new Timestamp(Calendar.getInstance().getTimeInMillis());
            if (timeStamp == null || timeStamp.equals(""))
                return null;
            else
                return dateFormat.format(timeStamp);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Copies the finished archive file into the destination folder under the same name. It returns
     * false when an IOException occurs during the copy; in that case the partial destination file
     * is deleted and an alarm is sent. Input and output are closed in separate try blocks, so a
     * failure closing one still lets the other be closed.
     */
    private boolean copyArchivedFileToSettlementDeclineFolder(File settlementDeclineArchiveFile) throws IOException {
        log.info("(+)copyArchivedFileToSettlementDeclineFolder()");
        boolean isFileCopiedSuccessfully = true;
        File settlementDeclineDestinationDir = null;
        File settlementDeclineFile = null;
        InputStream fileInputStream = null;
        OutputStream fileOutputStream = null;
        try {

            String destinationFolder = MiscUtils.getApplicationProperty("SettlementDeclineFile", FOLDER);
            // The destination root and folder values are joined with no separator, so any path
            // separator between them has to be part of one of the two property values.
            settlementDeclineDestinationDir = new File(MiscUtils.getApplicationProperty("SettlementDeclineFile", DESTINATION_LOCATION) + destinationFolder);
            log.info("SettlementDeclineFileLocation::" + settlementDeclineDestinationDir);

            if (!settlementDeclineDestinationDir.exists()) {
                settlementDeclineDestinationDir.mkdirs();
            }
            // Joined with a forward slash, the same way as the archive path.
            String settlementDeclineFileName = settlementDeclineDestinationDir + "/" + settlementDeclineArchiveFile.getName();

            settlementDeclineFile = new File(settlementDeclineFileName);
            if (!settlementDeclineFile.exists()) {
                settlementDeclineFile.createNewFile();
            }
            log.info("SettlementDeclineFullyQualifiedFileName::" + settlementDeclineFileName);

            fileInputStream = new FileInputStream(settlementDeclineArchiveFile);
            // FileOutputStream truncates the destination, so an earlier file with the same name is
            // replaced by this copy.
            fileOutputStream = new FileOutputStream(settlementDeclineFile);
            byte[] buffer = new byte[1024];
            int len = 0;

            // Copies in chunks of up to 1024 bytes until read returns -1 at end of file.
            while ((len = fileInputStream.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, len);
            }

        } catch (IOException ioEx) {

            // The exception is handled here, so the caller sees only the false result and marks
            // the batch row Failed.
            isFileCopiedSuccessfully = false;
            log.error("Problem Occured while copying ArchivedFile To SettlementDeclineFolder" + settlementDeclineArchiveFile.getName() + " \n Caugth IOException : ", ioEx);

            boolean isSettlementDeclineFileDeleted = deleteIncompleteFile(settlementDeclineFile);
            if (isSettlementDeclineFileDeleted) {
                log.info("File :" + settlementDeclineFile.getPath() + " Deleted Successfully");
            }
            String failEmailSubject = MiscUtils.getApplicationProperty("SettlementDeclineFile", EXCEPTION_EMAIL_SUBJECT);
            AlarmLogger.sendEmailandLogAlarm(null, EPWFProcessDef.BatchProcesses.SettlementDeclineFileProc.toString(),
                    "Failed to create SettlementDecline  file [IOException occured while creating Header record] : \n" + ioEx, failEmailSubject, 0);
        } finally {
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (IOException fileInputStreamExc) {
                log.error("fileInputStream is not closed properly", fileInputStreamExc);
                AlarmLogger.sendEmailandLogAlarm(null, EPWFProcessDef.BatchProcesses.SettlementDeclineFileProc.toString(),
                        "Exception caught while while closing the fileInputStream or fileOutputStream: \n" + fileInputStreamExc,
                        MiscUtils.getApplicationProperty("SettlementDeclineFile", EXCEPTION_EMAIL_SUBJECT), 0);
            }

            // Closed in its own try block, so this runs even when closing the input stream failed.
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException fileOutputStreamExc) {
                log.error("fileOutStream is not closed properly", fileOutputStreamExc);
                AlarmLogger.sendEmailandLogAlarm(null, EPWFProcessDef.BatchProcesses.SettlementDeclineFileProc.toString(),
                        "Exception caught while while closing the fileInputStream or fileOutputStream: \n" + fileOutputStreamExc,
                        MiscUtils.getApplicationProperty("SettlementDeclineFile", EXCEPTION_EMAIL_SUBJECT), 0);
            }
        }
        log.info("(+)copyArchivedFileToSettlementDeclineFolder()");
        return isFileCopiedSuccessfully;
    }

    /**
     * Deletes the file if it exists. The result is false only when an exception is thrown, so it
     * is true when the file was absent and also when File.delete returned false without throwing.
     */
    private boolean deleteIncompleteFile(File file) {
        boolean isFileDeletedSuccessfully = true;
        try {
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            isFileDeletedSuccessfully = false;
            log.error("Failed to delete " + file.getPath(), e);
            AlarmLogger.sendEmailandLogAlarm(null, EPWFProcessDef.BatchProcesses.SettlementDeclineFileProc.toString(),
                    "Exception caught while while deleting the file:" + file.getPath() + "\n" + e,
                    MiscUtils.getApplicationProperty("SettlementDeclineFile", EXCEPTION_EMAIL_SUBJECT), 0);
        }
        return isFileDeletedSuccessfully;
    }

}
