/*
 * Builds a pipe-delimited confirmation file of autopay enroll and unenroll requests whose record
 * status is Processed or Failed and whose notification status is Pending, and tracks each run as a
 * batch transaction row. processBatch fetches the requests and creates an Inprogress batch row.
 * Only if that row has an id does it write the file, mark the written requests Sent, and set the
 * batch to Sent, Failed or Processed. createAcxiomConfirmationFile fills the shared
 * enrollmentRequestRecordIdList, which processBatch reads only after the file has been written.
 * Exceptions inside processBatch are logged and raised as alarms, not rethrown.
 */
package com.minozo.epwf.processor.autoPay;

import com.minozo.epwf.batch.EPWFBatchProcessorBase;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFProcessDef;
import com.minozo.epwf.common.constants.EPWFBatchConstants.ACXIOM_AUTOPAY_BATCH_REQUEST_KEYS;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.APPLICATION_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.BATCH_STATUS_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.PAYMENT_METHOD_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.RECORD_STATUS_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.REQUEST_TYPE;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.BatchTransaction;
import com.minozo.epwf.model.EnrollmentRequest;
import com.minozo.epwf.services.dao.BatchTransactionDao;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.EnrollmentRequestDao;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The Class AcxiomAutopayConfirmationFilesProcessor.
 */
public class AcxiomAutopayConfirmationFilesProcessor extends
		EPWFBatchProcessorBase<ACXIOM_AUTOPAY_BATCH_REQUEST_KEYS> {

	/** The Constant RETURNSEGMENTCODEFOR_ENROLL_PROGRESS_CARD. */
	private static final String RETURNSEGMENTCODEFOR_ENROLL_PROGRESS_CARD = "ece_autopay_cc_enroll";
	private static final String RETURNSEGMENTCODEFOR_ENROLL_PROGRESS_ACH = "ece_autopay_eft_enroll";
	private static final String RETURNSEGMENTCODEFOR_AUTOPAY_FAIL = "ece_autopay_fail";

	/** The Constant RETURNSEGMENTCODEFOR_UNENROLL_PROGRESS. */
	private static final String RETURNSEGMENTCODEFOR_UNENROLL_PROGRESS = "ece_autopay_unenroll";

	/** The Constant DEFAULTRETURNCODE. */
	private static final String DEFAULTRETURNCODE = "not_applicable";

	/** The Constant NOTIFICATION_STATUS_PENDING. */
	private static final String NOTIFICATION_STATUS_PENDING = "Pending";

	/** The batch trans record. */
	BatchTransaction batchTransRecord = null;

	/** The batch transaction dao. */
	BatchTransactionDao batchTransactionDao = null;

	/** The enrollment request record id list. */
	private ArrayList<Long> enrollmentRequestRecordIdList = null;

	/** The log. */
	private static Log log = LogFactory
			.getLog(AcxiomAutopayConfirmationFilesProcessor.class);

	/* (non-Javadoc)
	 * @see com.minozo.epwf.batch.EPWFBatchProcessorBase#getKeyValues()
	 */
	@Override
	public Map<ACXIOM_AUTOPAY_BATCH_REQUEST_KEYS, ArrayList<String>> getKeyValues() {
		return null;
	}

	/** The enrollment request dao. */
	private EnrollmentRequestDao enrollmentRequestDao = null;

	/* (non-Javadoc)
	 * @see com.minozo.epwf.batch.EPWFBatchProcessorBase#processBatch(java.util.Map)
	 */
	@Override
	public void processBatch(
			Map<ACXIOM_AUTOPAY_BATCH_REQUEST_KEYS, String> arguments) {

		log.info("(+)CRISPaymentPostingFileProcessor processBatch()");
		List<EnrollmentRequest> enrollmentList = null;

		try {

			// The DAO is looked up on each run; a lookup failure reaches the
			// ServiceLocatorException handler before any batch row exists.
			enrollmentRequestDao = (EnrollmentRequestDao) ServiceLocator
					.getInstance().getEJB(
							"com.minozo.epwf.services.dao.EnrollmentRequestDao");

			// Get the list of record status codes
			List<String> recordStatuses = new ArrayList<String>();
			// Both statuses are selected so that completed and failed requests are confirmed in
			// the same file; getSegmentName later tells them apart.
			recordStatuses.add(RECORD_STATUS_CD.Processed.name());
			recordStatuses.add(RECORD_STATUS_CD.Failed.name());

			// Get the list of Service Action Codes
			List<String> serviceActionCodeUses = new ArrayList<String>();
			serviceActionCodeUses.add(REQUEST_TYPE.EnrollAutopay.name());
			serviceActionCodeUses.add(REQUEST_TYPE.UnEnrollAutopay.name());

			// Retrieve the list of enrollment request records
			enrollmentList = enrollmentRequestDao
					.getEnrollmentRecordsByRecordStatusCdNotificationStatusServiceActionCdandRuleName(
							recordStatuses, NOTIFICATION_STATUS_PENDING,
							serviceActionCodeUses, "NOTIFICATION");

			// The timestamp makes the file name unique down to the second, giving names of the
			// form prefix_MMddyyyy_HHmmss.txt; the same name is stored on the batch row.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"MMddyyyy_HHmmss");
			String currentDate = simpleDateFormat.format(new Date());
			String fileName = MiscUtils.getApplicationProperty(
					"AutoPayProcess", "AcxiomConfirmationFileName")
					+ "_" + currentDate + ".txt";
			// Create Batch Transaction entry
			batchTransRecord = createBatchTransactionRecord(fileName);
			// Write to file when Batch Transaction entry is successful
			if (batchTransRecord.getBatchTransactionId() != null) {

				// A null or empty list skips file creation entirely: no file is written and the
				// batch is closed as Processed with a count of zero.
				if ((enrollmentList != null) && enrollmentList.size() > 0) {

					// Generate the file
					if (!createAcxiomConfirmationFile(enrollmentList, fileName)) {
						// Update BATCH_TRANS status to failure
						mergeBatchTransactionStatusAndBatchRecordCnt(
								batchTransRecord,
								BATCH_STATUS_CD.Failed.name(),
								enrollmentList.size());

						// On failure no notification status is updated, so no request is marked
						// Sent even if some rows reached the file before the error; the batch
						// count is still the full list size.
						log.error("There was an error while creating the payment posting file ");
						AlarmLogger.sendEmailandLogAlarm(null,
								EPWFProcessDef.BatchProcesses.AxciomAutoPayBatchProcess
										.name(),
								"Error occurred in Acxiom AutoPay Batch Process for the batch"
										+ batchTransRecord
												.getBatchTransactionId(),
								"Acxiom AutoPay Batch Process FAILURE for batch: "
										+ batchTransRecord
												.getBatchTransactionId(), 6127);
					} else {
						// Update the notification status of the succssful
						// records
						if ((enrollmentRequestRecordIdList != null) && enrollmentRequestRecordIdList
								.size() > 0) {
							// Only ids collected while writing rows are updated. On success that
							// list holds one id per request in enrollmentList, so the number
							// marked Sent matches the batch count.
							enrollmentRequestDao
									.updateNotificationStatusforSuccessfullRecords(
											enrollmentRequestRecordIdList,
											RECORD_STATUS_CD.Sent.name());
						}

						// Update Batch Trans Status and record count
						mergeBatchTransactionStatusAndBatchRecordCnt(
								batchTransRecord, BATCH_STATUS_CD.Sent.name(),
								enrollmentList.size());
					}
				} else {
					// Update Batch Trans Status and record count
					mergeBatchTransactionStatusAndBatchRecordCnt(
							batchTransRecord,
							BATCH_STATUS_CD.Processed.name(),
							enrollmentList == null ? 0 : enrollmentList.size());

					log.info("There are no records with Processed/Failed record status or Pending notification status. Exiting job.");
				}
			}
		} catch (ServiceLocatorException e) {
			// Can come from either DAO lookup, including the one inside
			// mergeBatchTransactionStatusAndBatchRecordCnt.
			log.error("Service Locator Exception", e);
			AlarmLogger.sendEmailandLogAlarm(null,
					EPWFProcessDef.BatchProcesses.AxciomAutoPayBatchProcess
							.name(), "Service Locator Exception:\n" + e,
					"Service Locator Exception", 9000);

		} catch (EPWFDAOException e) {

			// Also reached when the final batch status update fails, because the merge helper
			// wraps every failure in EPWFDAOException.
			log.error(
					"Error occured while persisting/Updating/Retrieving records to/from database",
					e);
			AlarmLogger
					.sendEmailandLogAlarm(
							null,
							EPWFProcessDef.BatchProcesses.AxciomAutoPayBatchProcess
									.name(),
							"Error occured while persisting/Updating/Retrieving records to/from database:\n"
									+ e,
							"Error occured while persisting/Updating/Retrieving records to/from database",
							9001);

		} catch (Exception e) {
			// Catches any other exception. A batch row created before the error keeps its
			// Inprogress status, because no update is made here.
			log.error(
					"Exception caught while processing the BatchTransaction record - processBatch() - ",
					e);

			AlarmLogger
					.sendEmailandLogAlarm(
							null,
							EPWFProcessDef.BatchProcesses.AxciomAutoPayBatchProcess
									.toString(),
							"Exception caught while processing batch - processBatch() - \n"
									+ e.getMessage(),
							"AcxiomAutoPaymentBatch FAILURE - Exception processing, Batch discontinued",
							6001);
		}

		log.info("(-)CRISPaymentPostingFileProcessor processBatch()");
	}

	/**
	 * Creates the Acxiom confirmation file.
	 *
	 * @param enrollmentList the enrollment list
	 * @param fileName the file name
	 * @return the boolean
	 * @throws ServiceLocatorException the service locator exception
	 * @throws EPWFDAOException the EPWFDAO exception
	 */
	private boolean createAcxiomConfirmationFile(
			List<EnrollmentRequest> enrollmentList, String fileName)
			throws ServiceLocatorException, EPWFDAOException {

		log.info("(+) createAcxiomFile()");
		File acxiomConfirmationFile = null;
		FileWriter acxiomConfirmationFileWritter = null;
		BufferedWriter acxiomConfirmationFileBufferedWriter = null;
		EnrollmentRequest enrollmentRequest = null;
		StringBuffer sbf = null;
		// Starts true and is set false by either catch block; a failure while closing the writers
		// is only logged and does not change it.
		boolean fileStatus = true;
		String delimiter = "|";
		long rowNum = 0;
		// Reset on every call so ids from an earlier run never carry over; processBatch reads it
		// after this method returns.
		enrollmentRequestRecordIdList = new ArrayList<Long>();
		try {

			File acxiomConfirmationFileDir = new File(
					MiscUtils.getApplicationProperty("AutoPayProcess",
							"AcxiomConfirmationFileDir"));

			// The mkdirs result is not checked; if the directory still cannot be created, the
			// FileWriter below throws IOException and the method returns false.
			if (!acxiomConfirmationFileDir.isDirectory()) {
				acxiomConfirmationFileDir.mkdirs();
			}

			acxiomConfirmationFile = new File(acxiomConfirmationFileDir + "/"
					+ fileName);

			// FileWriter truncates any existing file of the same name and writes in the platform
			// default charset.
			acxiomConfirmationFileWritter = new FileWriter(
					acxiomConfirmationFile);

			acxiomConfirmationFileBufferedWriter = new BufferedWriter(
					acxiomConfirmationFileWritter);

			// Each request yields one line holding the row number, segment code, email, account id
			// (cut for CRIS billing codes), full account id, creation date and order number,
			// separated by '|'.
			for (Iterator<EnrollmentRequest> enrollmentListIterator = enrollmentList
					.iterator(); enrollmentListIterator.hasNext();) {
				enrollmentRequest = enrollmentListIterator.next();
				sbf = new StringBuffer();
				// Row numbers start at 1 and follow list order.
				rowNum++;

				if (sbf != null) {

					sbf.append(rowNum);
					sbf.append(delimiter);
					String segmentCd = getSegmentName(enrollmentRequest);
					// not_applicable is left out, leaving an empty field; a Processed
					// EnrollAutopay request with a payment method other than CARD or ACH gives a
					// line such as 4||email|...
					if (!DEFAULTRETURNCODE.equalsIgnoreCase(segmentCd)) {
						sbf.append(segmentCd);
					}
					sbf.append(delimiter);
					sbf.append(enrollmentRequest.getEmailId());
					sbf.append(delimiter);
					// The four CRIS billing codes are compared ignoring case; every other billing
					// code writes the account id unchanged.
					if (("CRIS".equalsIgnoreCase(enrollmentRequest
							.getBillingAppCd()))
							|| ("CRIS-C".equalsIgnoreCase(enrollmentRequest
									.getBillingAppCd()))
							|| ("CRIS-E".equalsIgnoreCase(enrollmentRequest
									.getBillingAppCd()))
							|| ("CRIS-W".equalsIgnoreCase(enrollmentRequest
									.getBillingAppCd()))) {
						// Keeps the first ten characters, so account id 12345678901234 becomes
						// 1234567890 in this field while the next field keeps all fourteen digits.
						// An id shorter than ten characters throws
						// StringIndexOutOfBoundsException, which the generic catch turns into a
						// failed file.
						String accId = enrollmentRequest.getBillingAppAccntId()
                            .substring(0, 10);
						sbf.append(accId);
					} else
						sbf.append(enrollmentRequest.getBillingAppAccntId());
					sbf.append(delimiter);
					sbf.append(enrollmentRequest.getBillingAppAccntId());
					sbf.append(delimiter);
					// Appended through its string form, so a null creation date or order number is
					// written as the text null.
					sbf.append(enrollmentRequest.getAuditFields()
							.getCreationDate());
					sbf.append(delimiter);
					sbf.append(enrollmentRequest.getResponseOrdernumber());
					sbf.append(System.getProperty("line.separator"));
					acxiomConfirmationFileBufferedWriter.write(sbf.toString());
					// Flushing pushes each completed line to the file before its id is recorded.
					acxiomConfirmationFileBufferedWriter.flush();
					// The id is added only after its line is written, so after a mid-loop error
					// the list holds exactly the rows already written.
					enrollmentRequestRecordIdList.add(enrollmentRequest
							.getEnrollmentRequetId());
				}

			}
		} catch (IOException e) {
			log.error("Exception occured while creating/writing in to a file",
					e);
			fileStatus = false;
			AlarmLogger.sendEmailandLogAlarm(null,
					EPWFProcessDef.BatchProcesses.AxciomAutoPayBatchProcess
							.name() + fileName,
					"Exception caught while while closing the buffered writers: \n"
							+ e, fileName, 6127);
		} catch (Exception e) {
			// Covers runtime failures such as a null record status in getSegmentName or a short
			// CRIS account id; the partly written file is left in place.
			log.error("Exception caught while creating file for AcxiomAuto Pay",
					e);
			fileStatus = false;
			AlarmLogger.sendEmailandLogAlarm(null,
					EPWFProcessDef.BatchProcesses.AxciomAutoPayBatchProcess
							.name() + fileName, "Exception occured  \n" + e,
					fileName, 6126);
		} finally {
			try {
				// Closing the BufferedWriter also closes the FileWriter it wraps; the null checks
				// cover a failure before either writer was created.
				if (acxiomConfirmationFileBufferedWriter != null) {
					acxiomConfirmationFileBufferedWriter.close();
				}
				if (acxiomConfirmationFileWritter != null) {
					acxiomConfirmationFileWritter.close();
				}
			} catch (IOException e) {
				// A close failure is logged and alarmed but leaves fileStatus unchanged, so the
				// method may still return true.
				log.error("Exception occured while closing bufferedwriter", e);
				AlarmLogger.sendEmailandLogAlarm(null,
						"ACXIOMAUTO PAY FILE- " + fileName,
						"Exception caught while while closing the buffered writers: \n"
								+ e, fileName, 6127);
			}
		}

		log.info("(-) createAcxiomFile()");

		return fileStatus;
	}

	/**
	 * Gets the Segment name.
	 *
	 * @param enrollmentReq the enrollment req
	 * @return the segment name
	 */
	private String getSegmentName(EnrollmentRequest enrollmentReq) {
		String serviceActionCode = enrollmentReq.getServiceActionCd();
		// A null record status throws NullPointerException when the action code is EnrollAutopay
		// or UnEnrollAutopay, because equalsIgnoreCase is then called on it. Other action codes
		// short-circuit before that call and fall through to not_applicable.
		String recordStatusCode = enrollmentReq.getRecordStatusCd();

		// Processed enrollments get a segment code by payment method.
		if (REQUEST_TYPE.EnrollAutopay.name().equalsIgnoreCase(
				serviceActionCode)
				&& recordStatusCode
						.equalsIgnoreCase(RECORD_STATUS_CD.Processed.name())) {
			// For CARD the segment code is 'ece_autopay_cc_enroll', for ACH
			// 'ece_autopay_eft_enroll', 'not_applicable' otherwise.
			if (PAYMENT_METHOD_CD.CARD.name().equalsIgnoreCase(
					enrollmentReq.getPaymentMethodCode()))
				return RETURNSEGMENTCODEFOR_ENROLL_PROGRESS_CARD;
			else if (PAYMENT_METHOD_CD.ACH.name().equalsIgnoreCase(
					enrollmentReq.getPaymentMethodCode()))
				return RETURNSEGMENTCODEFOR_ENROLL_PROGRESS_ACH;
			else
				return DEFAULTRETURNCODE;
		} else if (REQUEST_TYPE.UnEnrollAutopay.name().equalsIgnoreCase(
				serviceActionCode)
				&& recordStatusCode
						.equalsIgnoreCase(RECORD_STATUS_CD.Processed.name())) {
			// Send the segment code as 'ece_autopay_unenroll' for service action
			// code 'UnEnrollAutopay' and record status code 'Processed'
			return RETURNSEGMENTCODEFOR_UNENROLL_PROGRESS;
		} else if ((REQUEST_TYPE.UnEnrollAutopay.name().equalsIgnoreCase(
				serviceActionCode) || REQUEST_TYPE.EnrollAutopay.name()
				.equalsIgnoreCase(serviceActionCode))
				&& recordStatusCode
						.equalsIgnoreCase(RECORD_STATUS_CD.Failed.name())) {
			// Send the segment code as 'ece_autopay_fail' for failed records
			return RETURNSEGMENTCODEFOR_AUTOPAY_FAIL;
		} else {
			// 'not_applicable' for other service action code
			// and record status combinations.
			return DEFAULTRETURNCODE;
		}
	}

	/**
	 * Creates the batch transaction record.
	 *
	 * @param fileName the file name
	 * @return the batch transaction
	 * @throws ServiceLocatorException the service locator exception
	 * @throws EPWFDAOException the EPWFDAO exception
	 */
	private BatchTransaction createBatchTransactionRecord(String fileName)
			throws ServiceLocatorException, EPWFDAOException {

		// Sets the shared batchTransactionDao field, although the merge helper looks the DAO up
		// again anyway.
		batchTransactionDao = (BatchTransactionDao) ServiceLocator
				.getInstance().getEJB(
						"com.minozo.epwf.services.dao.BatchTransactionDao");

		// This local shadows the field of the same name; processBatch stores the returned record
		// in the field.
		BatchTransaction batchTransRecord = new BatchTransaction();

		// Set the values for the Batch object
		batchTransRecord
				.setBatchTransactionTyp(BATCH_TRANSACTION_TYP.AcxiomAutoPayProcess
						.name());
		// The delivery time is taken when the row is created, before the file is written.
		batchTransRecord.setBatchDeliveryDttm(new Timestamp(Calendar
				.getInstance().getTimeInMillis()));
		batchTransRecord.setBatchFileNm(fileName);

		// The sequence number is requested for the AcxiomAutoPayProcess transaction type.
		batchTransRecord
				.setBatchTransactionSeqNo(batchTransactionDao
						.generateBatchTransactionSeqNumber(BATCH_TRANSACTION_TYP.AcxiomAutoPayProcess
								.name()));

		// Inprogress stays until the merge helper replaces it with Sent, Failed or Processed; a
		// run that stops between the two calls leaves it Inprogress.
		batchTransRecord.setBatchStatusCd(BATCH_STATUS_CD.Inprogress.name());
		batchTransRecord.setSourceApplicationCd(APPLICATION_CD.EPWF.name());
		batchTransRecord.setDestinationApplicationCd(APPLICATION_CD.ACXIOM
				.name());

		// Auditing values
		AuditingFields auditFields = new AuditingFields();
		// The audit object must be set here because the merge helper reads it and sets its
		// last-update fields without a null check.
		batchTransRecord.setAuditFields(auditFields);

		// The record returned by createEntity is kept because processBatch tests its batch
		// transaction id to decide whether to write the file.
		batchTransRecord = batchTransactionDao.createEntity(batchTransRecord);
		log.info("(-) AcxiomAutoPay BatchTransaction Record: createBatchTransactionRecord() ");

		return batchTransRecord;
	}

	/**
	 * Merge batch transaction status and batch record count.
	 *
	 * @param batchTransRecord the batch trans record
	 * @param batchStatusCode the batch status code
	 * @param batchRecordCount the batch record count
	 * @throws EPWFDAOException the EPWFDAO exception
	 * @throws ServiceLocatorException the service locator exception
	 */
	private void mergeBatchTransactionStatusAndBatchRecordCnt(
			BatchTransaction batchTransRecord, String batchStatusCode,
			long batchRecordCount) throws EPWFDAOException,
			ServiceLocatorException {

		// Looking the DAO up here means the helper does not depend on the field having been set
		// earlier.
		batchTransactionDao = (BatchTransactionDao) ServiceLocator
				.getInstance().getEJB(
						"com.minozo.epwf.services.dao.BatchTransactionDao");

		try {
			AuditingFields audit = batchTransRecord.getAuditFields();
			batchTransRecord.setBatchStatusCd(batchStatusCode);
			batchTransRecord.setBatchRecordCnt(batchRecordCount);
			audit.setLastUpdatedBy("EPWF_APP");
			audit.setLastUpdateDate(new Timestamp(Calendar.getInstance()
					.getTimeInMillis()));
			batchTransRecord.setAuditFields(audit);

			// merge and flush are both inside the try, so a failure in either is wrapped below.
			batchTransactionDao.merge(batchTransRecord);
			batchTransactionDao.flush();
		} catch (Throwable e) {
			log.error(
					"Error Occured while updating Batch Transaction record status and record count",
					e);
			// Every Throwable, including errors, is rethrown as EPWFDAOException with code -1 and
			// the batch id in the message; processBatch's database handler then reports it.
			throw new EPWFDAOException(
					-1,
					"Failed to BatchTransactionStatusAndBatchRecordCnt : batchTransactionId["
							+ batchTransRecord.getBatchTransactionId() + "]", e);

		}

	}
}
