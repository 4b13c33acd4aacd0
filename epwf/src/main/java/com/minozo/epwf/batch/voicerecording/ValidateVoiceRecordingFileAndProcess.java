/*
 * Loads a comma-separated file of voice recording detail lines into payment consent recording rows
 * and keeps going past lines that fail to persist. validateDetailRecordsAndPersist reads every
 * line and hands each one to validateRecords. For each non-null result it creates an entity
 * through a DAO looked up from ServiceLocator, counting loads and persistence failures separately.
 * validateRecords checks six fields in a fixed order; at the first bad one it writes a reason that
 * includes the raw line text to the shared FileProcessStatusReport. The payment id only has to
 * parse as a number. A file with no lines goes through the rejection renames and a notification.
 */
package com.minozo.epwf.batch.voicerecording;

import com.minozo.epwf.batch.reports.FileProcessStatusReport;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.FileProcessUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.utils.NotificationProcessHelper;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.PaymentConsentRecording;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentConsentRecordingDao;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ValidateVoiceRecordingFileAndProcess {

    /**
     * The logger is created from ValidateETalkFileAndProcess.class, so messages from this class
     * appear under that class's log category.
     */
    private static Log log = LogFactory.getLog(ValidateETalkFileAndProcess.class);

    /**
     * Reads the detail records of the file and persists the valid ones,
     * notifying when some of them could not be persisted; a file without
     * records is renamed to REJECTED.
     */
    public static void validateDetailRecordsAndPersist(File file,
            FileProcessStatusReport fileProcessStatusReport, Long batchTransactionId)
            throws EPWFDAOException, ServiceLocatorException {
        List<String> paymentConcentRecordList = null;
        long count = 0L;
        // count holds lines persisted; countForFailedRecords holds lines that passed validation
        // but whose lookup or insert threw. Lines rejected by validateRecords are in neither: 10
        // lines, 2 invalid and 1 failed insert give 7 loaded and 1 failed.
        long countForFailedRecords = 0L;
        log.info("(+) validateDetailRecordsAndPersist()");
        PaymentConsentRecording paymentConcentRecording = null;
        // read the file
        paymentConcentRecordList = FileProcessUtil.getFileRecords(file);
        // The read total is the raw line count, including lines later rejected or failing to
        // persist.
        fileProcessStatusReport
                .setNbrOfRecsRead(((long) paymentConcentRecordList.size()));
        // check the record, if valid persist the record
        if (paymentConcentRecordList != null
                && !paymentConcentRecordList.isEmpty()) {

            // valid record, persist
            for (String paymentConcentRcd : paymentConcentRecordList) {
                // A null result needs no handling in this loop, because validateRecords has
                // already written a reason that contains the line itself.
                paymentConcentRecording = validateRecords(paymentConcentRcd,
                        fileProcessStatusReport, batchTransactionId);
                if (paymentConcentRecording != null) {
                    // The try covers both the DAO lookup and the insert, so a failure in either
                    // skips only this line and the loop moves on to the next.
                    try {
                        PaymentConsentRecordingDao paymentConcentRecordingDao = (PaymentConsentRecordingDao) ServiceLocator
                                .getInstance()
                                .getEJB("com.minozo.epwf.services.dao.PaymentConsentRecordingDao");
                        paymentConcentRecordingDao
                                .createEntity(paymentConcentRecording);
                        count++;
                    } catch (Exception e) {
                        //skipping the record and moving to the next one
                        fileProcessStatusReport.setVoiceRecordingTransactionId(paymentConcentRecording.getVoiceRecordingTransactionId());
                        log.error("ERROR : "
                                + MiscUtils.printStackTraceToString(e));
                        countForFailedRecords++;
                    }
                }

            }    
            // This branch does no rename and does not set the report end time; it only records the
            // loaded count and may notify.
            fileProcessStatusReport.setNbrOfSuccessfulRecsLoaded(count);
            // notify only when some records could not be persisted
            if (countForFailedRecords > 0L){
                String emailSubject = MiscUtils.getApplicationProperty(
                        "Files.Reject.Notification", "email.subject.baddata");
                String emailContent ="There was an error while persisting "+countForFailedRecords +" records into PAYMENT_CONSENT_RECORDING table";
                // Send an email
                try {
                    NotificationProcessHelper.invokeEPWFNotificationProcess(
                            emailContent, emailSubject, null);
                } catch (Exception w) {
                    // A failed notification is logged without its exception and raises an alarm;
                    // it does not stop the method.
                    log.info("Email notification activity failed");
                    AlarmLogger.sendMessage(9004);
                } 
            }
        } else {
            // no records: reject the file and notify
            try {
                // Runs only when the list is empty. A java.io.File path never changes, so file
                // still holds its original path after this call, and appendFileSuffix below is
                // given that same path.
                FileProcessUtil.renameFileRejected(file);
                fileProcessStatusReport
                        .setfailureReasons("The file have no records");
                // rename to Rejected and flag it
                if (!FileProcessUtil.appendFileSuffix(file.getAbsolutePath(),
                        "REJECTED")) {
                    log.error("File rename failed for file: " + file);
                    // On a failed rename the report gets the bad file name and a second reason;
                    // the end time is set in both outcomes.
                    fileProcessStatusReport.setBadFileName(file.getName());
                    fileProcessStatusReport
                            .setfailureReasons("File rename failed for file "
                                    + file.getName());
                    fileProcessStatusReport.setReportEndTimeAsNow();
                } else {
                    log.info("File rename succeeded for file: " + file);
                    fileProcessStatusReport.setReportEndTimeAsNow();
                }
                // The subject is read from application properties under the rejection notification
                // group; the body names the file.
                String emailSubject = MiscUtils.getApplicationProperty(
                        "Files.Reject.Notification", "email.subject.baddata");
                String emailContent ="There was an error while processing the file from ETALK "+file.getName();
                // Send an email
                try {
                    NotificationProcessHelper.invokeEPWFNotificationProcess(
                            emailContent, emailSubject, null);
                } catch (Exception e) {
                    // Caught separately so that a notification failure raises an alarm and the
                    // rename results above still stand.
                    log.info("Email notification activity failed");
                    AlarmLogger.sendMessage(9004);
                } 
            } catch (Exception e) {
                // Any other failure in the rejection steps is only logged as a stack trace string,
                // so the method still returns normally.
                log.error("ERROR : "
                        + MiscUtils.printStackTraceToString(e));
            }
        }

        log.info("(-) validateDetailRecAndPersist()");
    }

    /**
     * validate the Record
     * 
     * @param paymentConcentRecord
     * @param fileProcessStatusReport
     * @param batchTransactionId
     * @return the recording to persist, or null if the record is invalid
     */
    public static PaymentConsentRecording validateRecords(
            String paymentConcentRecord,
            FileProcessStatusReport fileProcessStatusReport,
            Long batchTransactionId) {
        // split the payment record
        StringTokenizer stk = new StringTokenizer(paymentConcentRecord, ",");
        // StringTokenizer skips empty tokens, so consecutive or trailing commas drop a field: a
        // line with an empty fourth field yields 5 tokens and fails here. A comma inside a field
        // yields 7 tokens and also fails. Once exactly 6 tokens are confirmed, the six nextToken
        // calls below cannot run out.
        int rcdSize = stk.countTokens();
        if (rcdSize != 6) {
            // Every reason from this method has the form "The detail record is not valid : " +
            // line + CRLF + "Failure Reason: " + cause. For the line a,b the cause is this
            // field-count message.
            fileProcessStatusReport
            .setfailureReasons("The detail record is not valid : "
                    + paymentConcentRecord
                    + "\r\nFailure Reason: "
                    + "No. of fields in the Detail record is not equal to 6  ");
            // skip to process next record
            return null;
        }
        
        PaymentConsentRecording paymentConcentRecording = new PaymentConsentRecording();
        

        // A new formatter per call keeps SimpleDateFormat, which is not thread-safe, unshared. It
        // is lenient by default, so out-of-range parts such as hour 25 roll over instead of
        // failing; only text that does not fit the pattern throws ParseException.
        SimpleDateFormat senderDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date voiceRecordingBeginDt = null;
        Date voiceRecordingEndDt = null;
        String fileLcoation=null;;
        String fileName=null;
        java.sql.Timestamp startTimeStamp = null;
        String beginDt=null;
        java.sql.Timestamp endTimeStamp = null;
        String endDt=null;
        Long paymentId=null;
        String pId=null;
        log.info("(+) validateDetailRecords");
        // (1) Voice Recording Transaction Id
        String vrtID = stk.nextToken().trim();
        if (MiscUtils.isStringNullOrEmpty(vrtID)) {
            fileProcessStatusReport
            .setfailureReasons("The detail record is not valid : "
                    + paymentConcentRecord
                    + "\r\nFailure Reason: "
                    + "No voiceRecordingTransactionId found" );
            log.info("No voiceRecordingTransactionId found");
            log.info("(-) validateDetailRecords()");
            return null;
        }
        log.info("Voice Recording Transaction Id :" + vrtID);
        // (2) file location
        fileLcoation = stk.nextToken().trim();
        if (MiscUtils.isStringNullOrEmpty(fileLcoation)) {
            fileProcessStatusReport.setfailureReasons("The detail record is not valid : "
                    + paymentConcentRecord
                    + "\r\nFailure Reason: " + "No FileLocation found"  );
            log.info("No FileLcoation found");
            log.info("(-) validateDetailRecords()");
            return null;
        }else if (!fileLcoation.startsWith("\\\\")) {
            fileProcessStatusReport.setfailureReasons("The detail record is not valid : "
                    + paymentConcentRecord
                    + "\r\nFailure Reason: "
                    + "Invalid FileLcoation found"  );
            log.info("Invalid FileLcoation found");
            log.info("(-) validateDetailRecords()");
            return null;
        }else{
            log.info("FileLcoation :" + fileLcoation);
        }
        // (3) file name
        fileName = stk.nextToken().trim();
        if (MiscUtils.isStringNullOrEmpty(fileName)) {
            fileProcessStatusReport.setfailureReasons("The detail record is not valid : "
                    + paymentConcentRecord
                    + "\r\nFailure Reason: "
                    + "No FileName found"  );
            log.info("No FileName found");
            log.info("(-) validateDetailRecords()");
            return null;
        }else if (!fileName.endsWith(".wav")) {
            fileProcessStatusReport.setfailureReasons("The detail record is not valid : "
                    + paymentConcentRecord
                    + "\r\nFailure Reason: "
                    + "Invalid FileName found"  );
            log.info("Invalid FileName");
            log.info("(-) validateDetailRecords()");
            return null;
        }else{
            log.info("FileName :" + fileName);
        }
        // (4) start date
        beginDt = stk.nextToken().trim();
        if (MiscUtils.isStringNullOrEmpty(beginDt)) {
            fileProcessStatusReport.setfailureReasons("The detail record is not valid : "
                    + paymentConcentRecord
                    + "\r\nFailure Reason: "
                    + "No Start date found"  );
            log.info("No Start date found");
            log.info("(-) validateDetailRecords()");
            return null;
        } 
        try{
            // DateFormat.parse(String) accepts a matching prefix and ignores trailing text, so
            // extra characters after the seconds do not cause a rejection.
            voiceRecordingBeginDt = senderDateFormat
                    .parse(beginDt);
            startTimeStamp = new java.sql.Timestamp(
                    voiceRecordingBeginDt.getTime());
        } catch (ParseException e) {
            fileProcessStatusReport
            .setfailureReasons("The detail record is not valid : "
                    + paymentConcentRecord
                    + "\r\nFailure Reason: "
                    + "Invalid start date.Date format must be of "
                    + "type yyyy-MM-dd hh:mm:ss");
            // Only the fixed message is logged here; the ParseException itself is dropped.
            log.info("Invalid start date.Date format must be of "
                    + "type yyyy-MM-dd hh:mm:ss"  );
            log.info("(-) validateDetailRecords()");
            return null;
        }
        log.info("Start date:" + startTimeStamp);
        // (5) End Date
        endDt = stk.nextToken().trim();
        if (MiscUtils.isStringNullOrEmpty(endDt)) {
            fileProcessStatusReport.setfailureReasons("The detail record is not valid : "
                    + paymentConcentRecord
                    + "\r\nFailure Reason: "
                    + "No End date found"  );
            log.info("No End date found");
            log.info("(-) validateDetailRecords()");
            return null;
        }
        try{
            
            // Parsed with the same formatter and lenient rules as the start date.
            voiceRecordingEndDt = senderDateFormat
                    .parse(endDt);
            endTimeStamp = new java.sql.Timestamp(
                    voiceRecordingEndDt.getTime());
        } catch (ParseException e) {
            fileProcessStatusReport
            .setfailureReasons("The detail record is not valid : "
                    + paymentConcentRecord
                    + "\r\nFailure Reason: "
                    + "Invalid end date.Date format must be of "
                    + "type yyyy-MM-dd hh:mm:ss");
            log.info("Invalid end date.Date format must be of "
                    + "type yyyy-MM-dd hh:mm:ss"  );
            log.info("(-) validateDetailRecords()");
            return null;
        }
        log.info("End date:" + endTimeStamp);
        // (6) Payment ID
        pId = stk.nextToken().trim();
        if(MiscUtils.isStringNullOrEmpty(pId)){
            fileProcessStatusReport.setfailureReasons("The detail record is not valid : "
                    + paymentConcentRecord
                    + "\r\nFailure Reason: "
                    + "No PaymentId found"  );
            log.info("No PaymentId found");
            log.info("(-) validateDetailRecords()");
            return null;
        }
        try{
            // Long.parseLong accepts a leading sign and throws NumberFormatException for values
            // outside the long range: -5 passes, while 99999999999999999999 is rejected with the
            // Invalid PaymentId reason.
            paymentId =Long.parseLong(pId);
        }catch(NumberFormatException e){
            fileProcessStatusReport.setfailureReasons("The detail record is not valid : "
                    + paymentConcentRecord
                    + "\r\nFailure Reason: "
                    + "Invalid PaymentId");
            log.info("(-) validateDetailRecords()");
            return null;
        }
        // No payment lookup is made, so any id that parses reaches the entity, including one with
        // no stored payment.
        paymentConcentRecording.setVoiceRecordingTransactionId(vrtID);
        paymentConcentRecording.setFileLocationVal(fileLcoation);
        paymentConcentRecording.setFileNm(fileName);
        paymentConcentRecording.setVoiceRecordingBeginDt(startTimeStamp);
        paymentConcentRecording.setVoiceRecordingEndDt(endTimeStamp);
        paymentConcentRecording.setPaymentId(paymentId);
        // audit fields
        AuditingFields auditFields = new AuditingFields();
        // The entity gets a Pending status, fresh audit fields and the batch transaction id passed
        // by the caller, and is returned for the caller to persist.
        paymentConcentRecording.setRecordStatusCd(EPWFReferenceDataConstants.RECORD_STATUS_CD.Pending.name());
        paymentConcentRecording.setAuditFields(auditFields);
        // batch Transaction Id
        paymentConcentRecording.setBatchTransactionId(batchTransactionId);
        log.info("(-) validateDetailRecords()");
        return paymentConcentRecording;
    }
}
