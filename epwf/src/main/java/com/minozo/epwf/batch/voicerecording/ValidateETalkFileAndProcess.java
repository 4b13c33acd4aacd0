/*
 * Loads a comma-separated file of voice recording detail lines into payment consent recording
 * rows. validateDetailRecordsAndPersist reads every line and passes each one to validateRecords.
 * For each line that comes back non-null, it creates an entity through a DAO looked up from
 * ServiceLocator. validateRecords checks six fields in a fixed order and stops at the first bad
 * one, writing a reason to the shared FileProcessStatusReport; it accepts a line only if
 * PaymentDao finds its payment id. A file with lines gets the LOADED suffix; a file with none goes
 * through the rejection renames and a notification.
 */
package com.minozo.epwf.batch.voicerecording;

import com.minozo.epwf.batch.reports.FileProcessStatusReport;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.FileProcessUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.utils.NotificationProcessHelper;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.PaymentConsentRecording;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentConsentRecordingDao;
import com.minozo.epwf.services.dao.PaymentDao;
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

public class ValidateETalkFileAndProcess {

	private static Log log = LogFactory.getLog(ValidateETalkFileAndProcess.class);

	/**
	 * Reads the detail records of the file, persists the valid ones and
	 * renames the file to LOADED, or to REJECTED when it has no records.
	 */
	public static void validateDetailRecordsAndPersist(File file,
			FileProcessStatusReport fileProcessStatusReport, Long batchTransactionId)
			throws EPWFDAOException, ServiceLocatorException {
		List<String> paymentConcentRecordList = null;
		// Counts only lines whose createEntity call returned normally, so lines rejected by
		// validateRecords are left out of the loaded total set after the loop.
		long count = 0L;
		log.info("(+) validateDetailRecordsAndPersist()");
		PaymentConsentRecording paymentConcentRecording = null;
		// read the file
		paymentConcentRecordList = FileProcessUtil.getFileRecords(file);
		// The read total is the raw line count, invalid lines included: a file of 10 lines with 3
		// rejected reports 10 read and 7 loaded.
		fileProcessStatusReport
				.setNbrOfRecsRead(((long) paymentConcentRecordList.size()));
		// check the record, if valid persist the record
		if (paymentConcentRecordList != null
				&& !paymentConcentRecordList.isEmpty()) {
			for (String paymentConcentRcd : paymentConcentRecordList) {
				// validateRecords writes its own reason to the report before returning null, so a
				// rejected line ends up with two reasons: the specific cause and the line-level
				// one added in the else branch below.
				paymentConcentRecording = validateRecords(paymentConcentRcd,
						fileProcessStatusReport, batchTransactionId);
				if (paymentConcentRecording != null){
					// valid record, persist
					PaymentConsentRecordingDao paymentConcentRecordingDao = (PaymentConsentRecordingDao) ServiceLocator
							.getInstance()
							.getEJB("com.minozo.epwf.services.dao.PaymentConsentRecordingDao");
					paymentConcentRecordingDao
							.createEntity(paymentConcentRecording);
					count++;
				} else {
					// Only this reason carries the raw line text, which ties the specific cause
					// written just before it to the line it came from.
					fileProcessStatusReport.setfailureReasons("The detail record is not valid : " + paymentConcentRcd);
				}
			}
			fileProcessStatusReport.setNbrOfSuccessfulRecsLoaded(count);
			// rename to LOADED and flag it
			if (!FileProcessUtil.appendFileSuffix(file.getAbsolutePath(),
					"LOADED")) {
				// A failed LOADED rename is only logged; this branch neither records a bad file
				// name nor sets the report end time.
				log.error("File rename failed for file: " + file);
			} else {
				log.info("File rename succeeded for file: " + file);
			}

		} else {
			// no records: reject the file and notify
			try {
				// Runs only when the list is empty. A java.io.File path never changes, so file
				// still holds its original path after this call, and appendFileSuffix below is
				// given that same path.
				FileProcessUtil.renameFileRejected(file);
				fileProcessStatusReport.setfailureReasons("The file have no records");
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
					// A failed notification is caught here, so it raises an alarm and the method
					// carries on rather than falling into the outer handler.
					NotificationProcessHelper.invokeEPWFNotificationProcess(
							emailContent, emailSubject, null);
				} catch (Exception e) {
					log.error("Email notification activity failed", e);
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
		// line with an empty third field yields 5 tokens and fails here. A field that contains a
		// comma yields 7 tokens and also fails. Once exactly 6 tokens are confirmed, the six
		// nextToken calls below cannot run out.
		int rcdSize = stk.countTokens();
		if (rcdSize != 6) {
			fileProcessStatusReport
					.setfailureReasons("No. of fields in the Detail record is not equal to 6  ");
			// skip to process next record
			return null;
		}
		
		PaymentConsentRecording paymentConcentRecording = new PaymentConsentRecording();
		
		// A new formatter per call keeps SimpleDateFormat, which is not thread-safe, unshared. It
		// is lenient by default, so out-of-range parts such as month 13 roll over instead of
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
					.setfailureReasons("No voiceRecordingTransactionId found");
			log.info("No voiceRecordingTransactionId found");
			log.info("(-) validateDetailRecords()");
			return null;
		}
		log.info("Voice Recording Transaction Id :" + vrtID);
		// (2) file location
		fileLcoation = stk.nextToken().trim();
		if (MiscUtils.isStringNullOrEmpty(fileLcoation)) {
			fileProcessStatusReport.setfailureReasons("No FileLcoation found");
			log.info("No FileLcoation found");
			log.info("(-) validateDetailRecords()");
			return null;
		}else if (!fileLcoation.startsWith("\\\\")) {
            fileProcessStatusReport.setfailureReasons("Invalid FileLcoation found");
            log.info("Invalid FileLcoation found");
            log.info("(-) validateDetailRecords()");
            return null;
        }else{
			log.info("FileLcoation :" + fileLcoation);
		}
		// (3) file name
		fileName = stk.nextToken().trim();
		if (MiscUtils.isStringNullOrEmpty(fileName)) {
			fileProcessStatusReport.setfailureReasons("No FileName found");
			log.info("No FileName found");
			log.info("(-) validateDetailRecords()");
			return null;
		}else if (!fileName.endsWith(".wav")) {
            fileProcessStatusReport.setfailureReasons("Invalid FileName found");
            log.info("Invalid FileName");
            log.info("(-) validateDetailRecords()");
            return null;
        }else{
			log.info("FileName :" + fileName);
		}
		// (4) start date
		beginDt = stk.nextToken().trim();
		if (MiscUtils.isStringNullOrEmpty(beginDt)) {
			fileProcessStatusReport.setfailureReasons("No Start date found");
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
					.setfailureReasons("Invalid start date.Date format must be of "
							+ "type yyyy-MM-dd hh:mm:ss");
			log.error("Invalid start date.Date format must be of "
					+ "type yyyy-MM-dd hh:mm:ss", e);
			log.info("(-) validateDetailRecords()");
			return null;
		}
		log.info("Start date:" + startTimeStamp);
		// (5) End Date
		endDt = stk.nextToken().trim();
		if (MiscUtils.isStringNullOrEmpty(endDt)) {
			fileProcessStatusReport.setfailureReasons("No End date found");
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
					.setfailureReasons("Invalid end date.Date format must be of "
							+ "type yyyy-MM-dd hh:mm:ss");
			log.info("Invalid end date.Date format must be of "
					+ "type yyyy-MM-dd hh:mm:ss", e);
			log.info("(-) validateDetailRecords()");
			return null;
		}
		log.info("End date:" + endTimeStamp);
		// (6) Payment ID
		pId = stk.nextToken().trim();
		if(MiscUtils.isStringNullOrEmpty(pId)){
			fileProcessStatusReport.setfailureReasons("No PaymentId found");
			log.info("No PaymentId found");
			log.info("(-) validateDetailRecords()");
			return null;
		}
		try{
			// Long.parseLong accepts a leading sign and throws NumberFormatException for values
			// outside the long range: -5 passes here, while 99999999999999999999 is rejected.
			paymentId =Long.parseLong(pId);
		}catch(NumberFormatException e){
			fileProcessStatusReport
			.setfailureReasons("Invalid PaymentId");
	        log.error("Invalid payment Id", e);
	        log.info("(-) validateDetailRecords()");
	        return null;
		}
		log.info("Payment_id:" + paymentId);
		PaymentDao paymentDao = null;
		try {
			// A failed lookup returns null without a reason of its own, so the report gets only
			// the caller's line-level reason.
			paymentDao = (PaymentDao) ServiceLocator
					.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
		} catch (ServiceLocatorException e) {
			log.error("Cannot create paymentDao Object",e);
			return null;
		}
		// The checks above cover only format; this lookup is the one that decides whether the line
		// refers to a stored payment.
		Payment payment = paymentDao.findById(paymentId);
		// Validate the input payment id. If payment does not exist in db, skip the record.
        if (payment != null) {
            // The entity is filled with the six parsed fields, a Pending status, fresh audit
            // fields and the batch transaction id passed by the caller.
            paymentConcentRecording.setRecordStatusCd(EPWFReferenceDataConstants.RECORD_STATUS_CD.Pending.name());
            paymentConcentRecording.setVoiceRecordingTransactionId(vrtID);
            paymentConcentRecording.setFileLocationVal(fileLcoation);
            paymentConcentRecording.setFileNm(fileName);
            paymentConcentRecording.setVoiceRecordingBeginDt(startTimeStamp);
            paymentConcentRecording.setVoiceRecordingEndDt(endTimeStamp);
            paymentConcentRecording.setPaymentId(paymentId);
            // audit fields
            AuditingFields auditFields = new AuditingFields();
            paymentConcentRecording.setRecordStatusCd(EPWFReferenceDataConstants.RECORD_STATUS_CD.Pending.name());
            paymentConcentRecording.setAuditFields(auditFields);
            // batch Transaction Id
            paymentConcentRecording.setBatchTransactionId(batchTransactionId);
            log.info("(-) validateDetailRecords()");
            return paymentConcentRecording;
        } else {
            // report the missing payment and skip the record
            paymentConcentRecording.setRecordStatusCd(EPWFReferenceDataConstants.RECORD_STATUS_CD.Failed.name());
            // The reason names the missing id, and returning null makes the caller skip this line.
            fileProcessStatusReport.setfailureReasons("Invalid PAYMENT_ID :" + paymentId + " Payment_id not present in Database");
            log.info("(-) validateDetailRecords()");
            return null;
        } 
	}
}
