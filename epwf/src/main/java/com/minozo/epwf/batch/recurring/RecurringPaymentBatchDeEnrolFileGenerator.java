/*
 * Builds the recurring-payment de-enrollment file for one destination code (XCASH, ARMS or PPP),
 * listing recurring payments that ended in a session, capture or settlement error. processBatch
 * fetches those rows, then createBatchTransactionRecord stores an in-progress batch record.
 * populatePaymentDetailsInFile then writes the file into an archive folder, adds a batch
 * membership for each row with a positive payment id, and copies the file to an output folder.
 * ARMS and PPP files are fixed-width with header and trailer lines; XCASH rows are pipe-delimited
 * with neither. For PPP a second tilde-delimited NTF file is written and copied as well. The batch
 * record ends as Sent or Failed, and the instance counter failedStatusRecords links the detail
 * writers to the trailer count.
 */
package com.minozo.epwf.batch.recurring;

import com.minozo.epwf.batch.EPWFBatchProcessorBase;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFBatchLogFormatter;
import com.minozo.epwf.common.EPWFProcessDef;
import com.minozo.epwf.common.constants.EPWFBatchConstants;
import com.minozo.epwf.common.constants.EPWFBatchConstants.RECURRING_PAYMENT_BATCH_DENROL_KEYS;
import com.minozo.epwf.common.constants.EPWFConstants.emailRecipientMapKeys;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.APPLICATION_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.BATCH_STATUS_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.Billing_App_Cd;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.PAYMENT_STATUS;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.RECURRING_PMT_REC_TYPE;
import com.minozo.epwf.common.utils.DateUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.AutoPayDeEnrollment;
import com.minozo.epwf.model.BatchMemebership;
import com.minozo.epwf.model.BatchTransaction;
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
import java.text.DecimalFormat;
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
 * Class : RecurringPaymentBatchDeEnrolFileGenerator
 * 
 * Description : This class generates the xcash, arms and ppp recurring
 * deenrollment files
 * 
 * 
 */

public class RecurringPaymentBatchDeEnrolFileGenerator extends
		EPWFBatchProcessorBase<EPWFBatchConstants.RECURRING_PAYMENT_BATCH_DENROL_KEYS> {

	private static Log log = LogFactory
			.getLog(RecurringPaymentBatchDeEnrolFileGenerator.class);

	/**
	 * Written as the source application code of the batch record and as the 8-character vendor
	 * field of the header line.
	 */
	private String VENDOR_ID = "EPWF"; 

	/**
	 * Keys, not values: each names a property in the AutoPayDeEnrollmentFile group whose value is
	 * the base file name for that destination.
	 */
	private final String XCASH_FILE_NAME = "XCASHFileName";
	private final String ARMS_FILE_NAME = "ARMSFileName";
	private final String PPP_FILE_NAME = "PPPFileName";
	/**
	 * Property keys whose values are appended to both the archive directory and the output
	 * directory; the joined paths use no separator of their own, so the configured values must
	 * supply any separators.
	 */
	private final String ARMS_FOLDER = "ARMS_FOLDER";
	private final String XCASH_FOLDER = "XCASH_FOLDER";
	private final String PPP_FOLDER = "PPP_FOLDER";

	/**
	 * Property key for the archive root; its value is trimmed before a destination folder is
	 * appended to it.
	 */
	private final String ARCHIVE_DIR = "ARCHIVE_DIR";
	/**
	 * Shared between methods; it is overwritten with a configured subject just before an
	 * IO-failure alarm is sent.
	 */
	private String autopmtDeEnrollmentFileEmailSubject = null;
	/**
	 * Read once when the instance is built; copyFileToOutputFolder prefixes it to the destination
	 * folder to form the output directory.
	 */
	private String epwfAutoPayDeEnrolmentFileDestLoc = MiscUtils
			.getApplicationProperty(
					"AutoPayDeEnrollmentFile",
					"destinationLocation");
	/**
	 * The delimiter separates fields in the fixed-width header, detail and trailer lines; the
	 * filler is a single space that String.format pads to the width of the closing filler field.
	 */
	private String delimeter = "|";
	private String filler = " ";

	/**
	 * Width passed to MiscUtils.zeroPadString for the batch sequence number in the header line.
	 */
	private int BATCH_SEQ_NUM_LENGTH = 4;
	
	/**
	 * Counts rows written to an ARMS, PPP or XCASH file whose payment id is zero or negative; such
	 * rows get no batch membership, so this count is added to the membership count to give the
	 * trailer total. It is only ever incremented in this class.
	 */
	int failedStatusRecords = 0;
	/**
	 * Method to return the keyValues
	 * 
	 * @return Map containing key values
	 */

	@Override
	public Map<EPWFBatchConstants.RECURRING_PAYMENT_BATCH_DENROL_KEYS, ArrayList<String>> getKeyValues() {
		// Offers the three destination codes as the allowed values of the
		// Destination_Application_Cd argument; no other argument key gets a value list here.
		HashMap<EPWFBatchConstants.RECURRING_PAYMENT_BATCH_DENROL_KEYS, ArrayList<String>> keyVals = new HashMap<EPWFBatchConstants.RECURRING_PAYMENT_BATCH_DENROL_KEYS, ArrayList<String>>();
		ArrayList<String> destAppl = new ArrayList<String>();
		destAppl.add(APPLICATION_CD.XCASH.toString());
		destAppl.add(APPLICATION_CD.ARMS.toString());
		destAppl.add(APPLICATION_CD.PPP.toString());
		keyVals
				.put(
						EPWFBatchConstants.RECURRING_PAYMENT_BATCH_DENROL_KEYS.Destination_Application_Cd,
						destAppl);
		return keyVals;

	}

	/**
	 * Method processes the batch to generate the recurring payment
	 * deenrollment file
	 * 
	 * @param arguments
	 *            map containing the argument values keyed by
	 *            RECURRING_PAYMENT_BATCH_DENROL_KEYS
	 */

	@Override
	public void processBatch(Map<RECURRING_PAYMENT_BATCH_DENROL_KEYS, String> arguments) {
		log.info(EPWFBatchLogFormatter.formatBatchProcessStart(
				EPWFProcessDef.BatchProcesses.AutoPayDeEnrolmentFileProc.toString(),
				"RecurringPaymentBatchDeEnrolFileGenerator"));
		// Destination, run date and timer flag come from the arguments map; only the run date gets
		// a default when it is missing.
		List<AutoPayDeEnrollment> deEnrollList;
		BatchTransaction batchTransaction = null;
		BatchTransactionDao batchTransactionDao;
		String fileName = null;
		String fileExtnsn = null;
		
			// Every failure below is logged and raised as an alarm and is not rethrown, so the
			// end-of-process log line at the bottom always runs. A null destination throws at its
			// first equalsIgnoreCase call and lands in the generic catch.
			try {
				String destination = arguments
						.get(EPWFBatchConstants.RECURRING_PAYMENT_BATCH_DENROL_KEYS.Destination_Application_Cd);
				log.info("Destination_Application_Cd :" + destination);
				String recPmtDate = arguments
						.get(EPWFBatchConstants.RECURRING_PAYMENT_BATCH_DENROL_KEYS.RecPmt_StartDate);
				// Passed unchanged to the payment query; it is not interpreted in this class.
				String isTriggeredFromTimer = arguments
				.get(EPWFBatchConstants.RECURRING_PAYMENT_BATCH_DENROL_KEYS.TriggeredFromTimer);
				
				// With no start date supplied, the run uses yesterday in MM-dd-yyyy form.
				// Calendar.add rolls over month and year, so a run on the first of a month picks
				// the last day of the previous month.
				if (MiscUtils.isStringNullOrEmpty(recPmtDate)) {
					Calendar today = Calendar.getInstance();
					today.add(Calendar.DATE,-1);
					SimpleDateFormat simpleDateFormatter = new SimpleDateFormat(
							"MM-dd-yyyy");
					recPmtDate = simpleDateFormatter.format(today.getTime());
				}
				
				log.info("recPmtDate :" + recPmtDate);
				
				// Both DAOs are looked up through the service locator; a lookup failure is handled
				// by the ServiceLocatorException catch.
				PaymentDao paymentDao = (PaymentDao) ServiceLocator
						.getInstance().getEJB(
								"com.minozo.epwf.services.dao.PaymentDao");
				batchTransactionDao = (BatchTransactionDao) ServiceLocator
						.getInstance().getEJB(
								"com.minozo.epwf.services.dao.BatchTransactionDao");
							
				// Get the List of Request
				List<PAYMENT_STATUS> paymentStatusList = new ArrayList<PAYMENT_STATUS>();
				// Only recurring payments in one of these three error states are selected for
				// de-enrollment.
				paymentStatusList.add(PAYMENT_STATUS.Session_Error);
				paymentStatusList.add(PAYMENT_STATUS.Capture_Error);
				paymentStatusList.add(PAYMENT_STATUS.Settlement_Error);
				
				// The rows returned here feed the batch record totals, the detail lines and, for
				// PPP, the NTF file.
				deEnrollList = paymentDao.getPaymentsForAutoPayDeEnrollmentFileGeneration(paymentStatusList,
						recPmtDate,
						PAYMENT_SCHEDULE_CD.Recurring.toString(),
						destination,isTriggeredFromTimer
						);
				
				// Today's date goes into the de-enrollment file name and keeps one day's file
				// apart from another's.
				String currentDate = DateUtil.dateFormattoString(new java.util.Date(System.currentTimeMillis()));

				// Chooses the property key for the base file name and the file extension. A
				// destination that is none of the three codes leaves both null.
				if (destination
						.equalsIgnoreCase(APPLICATION_CD.XCASH.toString())) {
					fileName = XCASH_FILE_NAME;
					fileExtnsn = MiscUtils.getApplicationProperty(
							"AutoPayDeEnrollmentFile",
							"XCASHFileExtn");
				} else if (destination.equalsIgnoreCase(APPLICATION_CD.ARMS
						.toString())) {
					fileName = ARMS_FILE_NAME;
					fileExtnsn = MiscUtils.getApplicationProperty(
							"AutoPayDeEnrollmentFile",
							"ARMSFileExtn");
				} else if (destination.equalsIgnoreCase(APPLICATION_CD.PPP
						.toString())) {
					fileName = PPP_FILE_NAME;
					fileExtnsn = MiscUtils.getApplicationProperty(
							"AutoPayDeEnrollmentFile",
							"PPPFileExtn");
				}
				
				// Name for Autopay de Enrollmet file which shall be written to
				// application location
				String epwfPaymentRecurrinDeenrollmentFileName = MiscUtils
						.getApplicationProperty("AutoPayDeEnrollmentFile",
								fileName);
				// Both branches produce the same name: configured base name, an underscore,
				// today's date, then the configured extension.
				if (destination.equalsIgnoreCase(APPLICATION_CD.PPP.toString())) {
					epwfPaymentRecurrinDeenrollmentFileName += "_"
					+ currentDate
					+ fileExtnsn;
				}
				
				else {
					epwfPaymentRecurrinDeenrollmentFileName += "_"
							+ currentDate + fileExtnsn;
				}
				log.info("epwfAutoPayFileName ::"
						+ epwfPaymentRecurrinDeenrollmentFileName);

				// Returns null after raising its own alarm when the sequence number or the insert
				// fails. In that case no file is written and no status update is made.
				batchTransaction = createBatchTransactionRecord(deEnrollList,
						epwfPaymentRecurrinDeenrollmentFileName, destination);

				if (batchTransaction != null) {
					log.info("Batch Transaction Id:"
							+ batchTransaction.getBatchTransactionId());

					// Writes, records memberships for and copies the file. It also lowers
					// batchTransaction's record count to the number of memberships created, and
					// that lowered count is what the status updates below store.
					boolean isFileCreationSuccess = populatePaymentDetailsInFile(
											deEnrollList,
											batchTransaction,
											epwfPaymentRecurrinDeenrollmentFileName,
											destination); 
					
					if (isFileCreationSuccess) {
						isFileCreationSuccess = true;
						   //creating NTF file for declined PPP payments
						if (Billing_App_Cd.PPP.name().equalsIgnoreCase(destination)) {
							isFileCreationSuccess = createNTFFileForPPPDeclinedPayment(deEnrollList);
						}
						
						if(isFileCreationSuccess){
							// Sent is recorded only when the main file was written and, for PPP,
							// the NTF file was written too.
							batchTransactionDao.updateBatchTransactionStatusAndBatchRecordCnt(
									batchTransaction.getBatchTransactionId(), //ItemID
									BATCH_STATUS_CD.Sent.toString(), //Status
									batchTransaction.getBatchRecordCnt(), //BatchCount
									"EPWF_APP", //Userid
									new java.sql.Timestamp(Calendar.getInstance().getTimeInMillis()),//Last DTTM
									null);
						}else{
							// Reached only for PPP when the NTF file could not be written.
							batchTransactionDao.updateBatchTransactionStatusAndBatchRecordCnt(
									batchTransaction.getBatchTransactionId(), //ItemID
									BATCH_STATUS_CD.Failed.toString(), //Status
									batchTransaction.getBatchRecordCnt(), //BatchCount
									"EPWF_APP", //Userid
									new java.sql.Timestamp(Calendar.getInstance().getTimeInMillis()),//Last DTTM
									null);
						}
					} else {
						// The main file failed (header, trailer or unexpected exception), so the
						// batch is closed as Failed with the count held on the in-memory record.
						batchTransactionDao
								.updateBatchTransactionStatusAndBatchRecordCnt(
										batchTransaction
												.getBatchTransactionId(), // ItemID
										BATCH_STATUS_CD.Failed.toString(), // Status
										batchTransaction.getBatchRecordCnt(), // BatchCount
										"EPWF_APP", // Userid
										new java.sql.Timestamp(Calendar
												.getInstance()
												.getTimeInMillis()), // Last
										// DTTM
										null);
					}
				}

			} catch (ServiceLocatorException serEx) {

				// The trailing numbers passed to sendEmailandLogAlarm separate failure kinds: 9000
				// for a locator failure, 9001 for DAO and other exceptions.
				log.error("Service Locator Exception", serEx);
				AlarmLogger
						.sendEmailandLogAlarm(
								"",
								EPWFProcessDef.BatchProcesses.AutoPayDeEnrolmentFileProc
										.toString(),
								"Caught ServiceLocatorException: \n" + serEx,
								"AutoPayDeEnrolmentFileProc FAILURE - ServiceLocatorException",
								9000);
			} catch (EPWFDAOException daoEx) {

				log
						.error(
								"Error occured while persisting/Updating/Retrieving records to/from database",
								daoEx);
				AlarmLogger.sendEmailandLogAlarm("",
						EPWFProcessDef.BatchProcesses.AutoPayDeEnrolmentFileProc
								.toString(), "Caught EPWFDAOException: \n"
								+ daoEx,
						"AutoPayDeEnrolmentFileProc FAILURE - EPWFDAOException",
						9001);
			} catch (Exception ex) {

				log.error("ERROR:\n", ex);
				AlarmLogger.sendEmailandLogAlarm("",
						EPWFProcessDef.BatchProcesses.AutoPayDeEnrolmentFileProc
								.toString(), "Caught EPWFDAOException: \n"
								+ ex,
						"AutoPayDeEnrolmentFileProc FAILURE - EPWFDAOException",
						9001);
			}

		

		log.info(EPWFBatchLogFormatter.formatBatchProcessEnd(
				EPWFProcessDef.BatchProcesses.AutoPayDeEnrolmentFileProc
						.toString(),
				"RecurringPaymentBatchDeEnrolFileGenerator"));
	}

	/**
	 * This Method creates the batch transaction record
	 * 
	 * @param deEnrlList
	 * @param deEnrollmentFileName
	 * @param destination
	 * 
	 * @returns BatchTransaction
	 */
	private BatchTransaction createBatchTransactionRecord(
			List<AutoPayDeEnrollment> deEnrlList, String deEnrollmentFileName,
			String destination) {

		log.info("createBatchTransactionRecord(+)");

		// Builds and persists the BatchTransaction for this run, with status Inprogress, and
		// returns the persisted entity. Every failure path raises an alarm and returns null, and
		// processBatch treats null as "write nothing".
		Long batchTransactionSeqNum = null;
		BatchTransactionDao batchTransactionDao;
		BatchTransaction batchTransaction = null;
		String destAPP = null;
		String emailContent = "There was an error while creating the Auto Pay DeEnrollment file  ";
		try {
			batchTransactionDao = (BatchTransactionDao) ServiceLocator
					.getInstance()
					.getEJB(
							"com.minozo.epwf.services.dao.BatchTransactionDao");

			// Get BatchTransactionSequenceNumber
			try {
				// The sequence number is drawn under the RecurringPayResponse type and later
				// appears zero-padded in the ARMS and PPP header line.
				batchTransactionSeqNum = batchTransactionDao
						.generateBatchTransactionSeqNumber(BATCH_TRANSACTION_TYP.RecurringPayResponse
								.toString());
				log.info("Batch sequence number is : "
						+ batchTransactionSeqNum);

			} catch (EPWFDAOException daoEx) {
				log
						.error("Error occured while persisting/Updating/Retrieving records to/from database"
								+ daoEx);
				AlarmLogger
						.sendEmailandLogAlarm(
								"",
								destination
										+ " - "
										+ EPWFProcessDef.BatchProcesses.AutoPayDeEnrolmentFileProc
												.toString(),
								"Failed to generate batch sequence number: \n"
										+ daoEx,
								emailContent,
								9001);
				// Without a sequence number no record is created, so the method stops here.
				return null;
			}
			batchTransaction = new BatchTransaction();
			batchTransaction
					.setBatchTransactionTyp(BATCH_TRANSACTION_TYP.RecurringPayResponse
							.toString());
			// Delivery time is when the record is built, not when the file is later copied.
			batchTransaction.setBatchDeliveryDttm(new java.sql.Timestamp(
					new Date().getTime()));
			batchTransaction.setBatchFileNm(deEnrollmentFileName);
			// Starting count and amount come from the full query result; for example, three rows
			// of 10.00, 5.50 and 2.25 give a count of 3 and an aggregate of 17.75. A null or empty
			// list stores 0 and 0.0.
			if (deEnrlList != null && deEnrlList.size() > 0) {
				batchTransaction.setBatchRecordCnt(new Long(deEnrlList.size()));
				batchTransaction
						.setAggregatedTransactionAmt(getTotalTransactionAmt(
								deEnrlList).doubleValue());
			} else {
				batchTransaction.setBatchRecordCnt(new Long(0));
				batchTransaction.setAggregatedTransactionAmt(new Double(0));
			}

			batchTransaction.setSourceApplicationCd(VENDOR_ID);
			// Maps the requested destination to the code stored on the record: XCASH becomes CRIS,
			// ARMS becomes LATIS and PPP stays PPP. Any other value leaves the destination code
			// null.
			if (destination.equalsIgnoreCase(APPLICATION_CD.XCASH.toString())) {
				destAPP = APPLICATION_CD.CRIS.toString();
			} else if (destination.equalsIgnoreCase(APPLICATION_CD.ARMS
					.toString())) {
				destAPP = APPLICATION_CD.LATIS.toString();
			} else if (destination.equalsIgnoreCase(APPLICATION_CD.PPP
					.toString())) {
				destAPP = APPLICATION_CD.PPP.toString();
			}
			batchTransaction.setDestinationApplicationCd(destAPP);
			batchTransaction.setBatchTransactionSeqNo(batchTransactionSeqNum);
			// Inprogress is the starting status; processBatch later replaces it with Sent or
			// Failed.
			batchTransaction.setBatchStatusCd(BATCH_STATUS_CD.Inprogress
					.toString());
			batchTransaction.setAuditFields(new AuditingFields());
			// The entity returned by createEntity replaces the local object, so the caller
			// receives the persisted record with its generated id.
			batchTransaction = batchTransactionDao
					.createEntity(batchTransaction);

		}

		catch (ServiceLocatorException serEx) {
			// All three catches return null after alarming with code 9000, so the caller cannot
			// tell which step failed.
			log.error("Service Locator Exception", serEx);
			AlarmLogger
					.sendEmailandLogAlarm(
							null,
							destination
									+ " - "
									+ EPWFProcessDef.BatchProcesses.AutoPayDeEnrolmentFileProc
											.toString(),
							"Failed to create batch transaction record: \n"
									+ serEx,
							emailContent,
							9000);
			return null;

		} catch (EPWFDAOException daoEx) {
			log
					.error(
							"Error occured while persisting/Updating/Retrieving records to/from database",
							daoEx);
			AlarmLogger
					.sendEmailandLogAlarm(
							null,
							destination
									+ " - "
									+ EPWFProcessDef.BatchProcesses.AutoPayDeEnrolmentFileProc
											.toString(),
							"Failed to create batch transaction record: \n"
									+ daoEx,
							emailContent,
							9000);
			return null;

		} catch (Exception ex) {
			log.error("Failed to create Batch Transaction Record :\n",
					ex);
			AlarmLogger
					.sendEmailandLogAlarm(
							null,
							destination
									+ " - "
									+ EPWFProcessDef.BatchProcesses.AutoPayDeEnrolmentFileProc
											.toString(),
							"Failed to create batch transaction record: \n"
									+ ex,
							emailContent,
							9000);

			return null;
		}

		log.info("createBatchTransactionRecord(-)");
		return batchTransaction;
	}

	/***
	 * This function writes the file details to file.
	 * 
	 * @param deEnrlList
	 * @param batchTransaction
	 * @param epwfRecPmtDeenrollmentFileName
	 * @param destination
	 * @return Boolean
	 */

	private boolean populatePaymentDetailsInFile(
			List<AutoPayDeEnrollment> deEnrlList,
			BatchTransaction batchTransaction,
			String epwfRecPmtDeenrollmentFileName, String destination) {
		log.info("populatePaymentDetailsInFile(+)");

		File epwfDataFileDestination = null;

		File autoPayDeEnrollmentFileArchive = null;

		FileWriter autoPayDeEnrollmentFileWritter = null;
		BufferedWriter autoPayDeEnrollmentFileBufferedWriter = null;

		BatchTransactionDao batchTransactionDao;
		BatchMemebership batchMemebership = null;
		String archiveDirecory = null;

		int totalRecordsAddToFile = 0;
		int batMemShipRecords = 0;
		String archiveFolder = null;

		// fileStatus becomes false only through the outer catch. headerAndTrailerStatus becomes
		// false when the header or trailer write fails, and the finally block then deletes the
		// archive file.
		boolean fileStatus = true;
		boolean headerAndTrailerStatus = true;
		try {
			// Returns true when the file was written and, where applicable, copied; returns false
			// on a header, trailer or file-creation failure or an unexpected exception.
			batchTransactionDao = (BatchTransactionDao) ServiceLocator
					.getInstance()
					.getEJB(
							"com.minozo.epwf.services.dao.BatchTransactionDao");

			// Prepare the archive directory
			archiveDirecory = MiscUtils.getApplicationProperty(
					"AutoPayDeEnrollmentFile", ARCHIVE_DIR);

			if (destination.equalsIgnoreCase(APPLICATION_CD.ARMS.toString())) {
				archiveFolder = MiscUtils.getApplicationProperty(
						"AutoPayDeEnrollmentFile", ARMS_FOLDER);
				archiveDirecory = archiveDirecory.trim() + archiveFolder;
			} else if (destination
					.equalsIgnoreCase(APPLICATION_CD.XCASH.toString())) {

				archiveFolder = MiscUtils.getApplicationProperty(
						"AutoPayDeEnrollmentFile", XCASH_FOLDER);
				archiveDirecory = archiveDirecory.trim() + archiveFolder;
			} else if (destination.equalsIgnoreCase(APPLICATION_CD.PPP
					.toString())) {
				archiveFolder = MiscUtils.getApplicationProperty(
						"AutoPayDeEnrollmentFile", PPP_FOLDER);
				archiveDirecory = archiveDirecory.trim() + archiveFolder;
			}

			log.info("Archive DirectoryPath " + archiveDirecory);
			epwfDataFileDestination = new File(archiveDirecory);
			log.info("Archive File Destination " + epwfDataFileDestination);

			// mkdirs creates any missing parent directories; its result is not checked, and a
			// failure shows up when the file is opened below.
			if (!epwfDataFileDestination.isDirectory()) {
				epwfDataFileDestination.mkdirs();
			}

			// Unlike the folder joins above, the file name is attached with an explicit "/".
			String autoPayDeEnrollmentFileName = epwfDataFileDestination + "/"
					+ epwfRecPmtDeenrollmentFileName;
			log.info("EpwfDeEnrollmentFileName " + autoPayDeEnrollmentFileName);

			try {
				// FileWriter opened on a File truncates an existing file, so rerunning on the same
				// day replaces that day's archive file rather than appending to it.
				autoPayDeEnrollmentFileArchive = new File(
						autoPayDeEnrollmentFileName);
				if (!autoPayDeEnrollmentFileArchive.exists())
					autoPayDeEnrollmentFileArchive.createNewFile();
				autoPayDeEnrollmentFileWritter = new FileWriter(
						autoPayDeEnrollmentFileArchive);
				autoPayDeEnrollmentFileBufferedWriter = new BufferedWriter(
						autoPayDeEnrollmentFileWritter);
			} catch (IOException ioEx) {
				log
						.error(
								"Error While creating the AutoPay DeEnrollment File "
										+ autoPayDeEnrollmentFileName, ioEx);
				autopmtDeEnrollmentFileEmailSubject = MiscUtils
						.getApplicationProperty(
								"AutoPayDeEnrollmentFile",
								"email.subject.ioexception");
				AlarmLogger
						.sendEmailandLogAlarm(
								"",
								destination
										+ " - "
										+ EPWFProcessDef.BatchProcesses.AutoPayDeEnrolmentFileProc
												.toString(),
								"Failed to create AutoPay DeEnrollment File : \n"
										+ ioEx,
								autopmtDeEnrollmentFileEmailSubject,
								5118);
				// Returning here still runs the finally block, but both writers are null and the
				// file is not deleted.
				return false;
			}

			// for arms and ppp files,add header and trailer records.
			if (destination.equalsIgnoreCase(APPLICATION_CD.ARMS.toString())
					|| destination.equalsIgnoreCase(APPLICATION_CD.PPP
							.toString())) {
				// Only ARMS and PPP files have header and trailer lines; XCASH files hold detail
				// rows only.
				headerAndTrailerStatus = writeHeaderRecord(
						autoPayDeEnrollmentFileBufferedWriter,
						epwfRecPmtDeenrollmentFileName, batchTransaction
								.getBatchTransactionSeqNo(), destination);
				// On a header failure the method returns false at once, and the finally block
				// closes the writers and deletes the partly written file.
				if (!headerAndTrailerStatus) {
					log.info("headerAndTrailerStatus :::"
							+ headerAndTrailerStatus);
					return headerAndTrailerStatus;
				}
			}

			// A null or empty list writes no detail rows and leaves the record count as set by
			// createBatchTransactionRecord (0); the header, trailer and copy still run.
			if (deEnrlList != null && deEnrlList.size() > 0) {

				for (AutoPayDeEnrollment autoPayDeEnrl : deEnrlList) {
					try {
						// The date is formatted again for every row in MM/dd/yyyy form and is only
						// used in XCASH rows.
						SimpleDateFormat simpleDateFormatter = new SimpleDateFormat(
								"MM/dd/yyyy");
						String toDay = simpleDateFormatter.format(Calendar
								.getInstance().getTime());
						// A row is written first; a membership is added only when the write
						// returns true and the payment id is positive.
						if (writeDetailRecord(
								autoPayDeEnrollmentFileBufferedWriter,
								autoPayDeEnrl, destination, toDay)) {
							// Rows with a null payment id are written but counted nowhere. Rows
							// with a zero or negative id are counted in failedStatusRecords by the
							// detail writer instead.
							if (autoPayDeEnrl.getPaymentId() != null && autoPayDeEnrl.getPaymentId() >0) {

								batchMemebership = new BatchMemebership();
								batchMemebership.setPaymentId(autoPayDeEnrl
										.getPaymentId());
								batchMemebership.setAuditFields(new AuditingFields());
								batchTransactionDao
										.creatBatchMembershipForBatchTransaction(
												batchTransaction
														.getBatchTransactionId(),
												batchMemebership);
								// Both counters move together here; totalRecordsAddToFile is
								// reused below as the trailer total.
								batMemShipRecords++;
								totalRecordsAddToFile++;

							}
						}
					} catch (Exception Ex) {
						// A failure on one row is alarmed with code 5122 and the loop moves on to
						// the next row. If the membership insert throws, the row is already in the
						// file but has no membership and is not counted.
						log.error("Exception Occured while writing "
								+ autoPayDeEnrl.getPaymentId() + " to file.",
								Ex);
						AlarmLogger
							.sendEmailandLogAlarm(
									autoPayDeEnrl.getPaymentId().toString(),
									destination
											+ " - "
											+ EPWFProcessDef.BatchProcesses.AutoPayDeEnrolmentFileProc
													.toString(),
									"Failed to write "
											+ autoPayDeEnrl.getPaymentId()
											+ " to AutoPay DeEnrollment File [Exception occured while writing detail record] : \n"
											+ Ex,
									"Failed to write Detailed Record because of Exception",
									5122);
					}
				}

				// The batch record count becomes the number of memberships created. For example,
				// 10 rows with 2 non-positive ids give 8, and processBatch stores that value.
				batchTransaction
						.setBatchRecordCnt((long) totalRecordsAddToFile);
			}
			// Now write the trailer record
			totalRecordsAddToFile = batMemShipRecords + failedStatusRecords;
			// for arms and ppp files,add header and trailer records.
			if (destination.equalsIgnoreCase(APPLICATION_CD.ARMS.toString())
					|| destination.equalsIgnoreCase(APPLICATION_CD.PPP
							.toString())) {
				// A trailer failure returns false, and the finally block deletes the file, since
				// an ARMS or PPP file without a trailer is not kept.
				headerAndTrailerStatus = writeTrailerRecord(
						autoPayDeEnrollmentFileBufferedWriter,
						totalRecordsAddToFile,
						epwfRecPmtDeenrollmentFileName, destination);
				if (!headerAndTrailerStatus) {
					log.info("headerAndTrailerStatus :::"
							+ headerAndTrailerStatus);
					return headerAndTrailerStatus;
				}
			}

			// The false second argument grants execute and write permission to all users, not only
			// the owner.
			autoPayDeEnrollmentFileArchive.setExecutable(true, false);
			autoPayDeEnrollmentFileArchive.setWritable(true, false);

			// Now copy the file to output Directory

			if (destination.equalsIgnoreCase(APPLICATION_CD.ARMS.toString())) {	
			
					// ARMS and PPP files are copied even when they hold only a header and trailer.
					// XCASH files are copied only when there was at least one row.
					copyFileToOutputFolder(destination,
							epwfRecPmtDeenrollmentFileName,
							autoPayDeEnrollmentFileArchive,
							epwfDataFileDestination, archiveFolder);
			
			} else if (destination.equalsIgnoreCase(APPLICATION_CD.XCASH
					.toString())
					&& deEnrlList != null && deEnrlList.size() > 0) {
				
					copyFileToOutputFolder(destination,
							epwfRecPmtDeenrollmentFileName,
							autoPayDeEnrollmentFileArchive,
							epwfDataFileDestination, archiveFolder);
				
			} else if (destination.equalsIgnoreCase(APPLICATION_CD.PPP
					.toString())) {
				copyFileToOutputFolder(destination,
						epwfRecPmtDeenrollmentFileName,
						autoPayDeEnrollmentFileArchive,
						epwfDataFileDestination, archiveFolder);
			}

		} catch (Exception exception) {
			// Any unexpected exception fails the whole file with alarm code 5118; the archive file
			// is not deleted on this path.
			fileStatus = false;
			log.error("Exception Occured in populateFileDetails ",
					exception);
			AlarmLogger
					.sendEmailandLogAlarm(
							null,
							destination
									+ " - "
									+ EPWFProcessDef.BatchProcesses.AutoPayDeEnrolmentFileProc
											.toString(),
							"Runtime Exception caught while populating file details",
							MiscUtils.getApplicationProperty(
									"AutoPayDeEnrollmentFile",
									"email.subject.exception"),
							5118);
			return false;
		} finally {
			try {
				// Now flush and close the File
				if (autoPayDeEnrollmentFileWritter != null) {
					// The FileWriter is closed before the BufferedWriter. Every write in this
					// class is followed by flush, so the buffer is empty and closing the
					// BufferedWriter afterwards writes nothing to the closed stream.
					autoPayDeEnrollmentFileWritter.close();
				}
				if (autoPayDeEnrollmentFileBufferedWriter != null) {
					autoPayDeEnrollmentFileBufferedWriter.close();
				}
				// Only a header or trailer failure removes the archive file. The destination code,
				// not a directory, is passed as the third argument and appears in the delete log
				// text.
				if (headerAndTrailerStatus == false) {
					deleteRecPmtBatchDeEnrolFile(
							autoPayDeEnrollmentFileArchive,
							epwfRecPmtDeenrollmentFileName, destination);
				}
			} catch (IOException e) {
				log.error(
						"Buffered writers are not closed properly", e);
				AlarmLogger
						.sendEmailandLogAlarm(
								null,
								destination
										+ " - "
										+ EPWFProcessDef.BatchProcesses.AutoPayDeEnrolmentFileProc
												.toString(),
								"Exception caught while while closing the buffered writers: \n"
										+ e,
								MiscUtils
										.getApplicationProperty(
												"AutoPayDeEnrollmentFile",
												"email.subject.exception"),
								5118);

			}
		}
		log.info("populatePaymentDetailsInFile(-)");
		return fileStatus;
	}

	/**
	 * This will write the Header Record
	 * 
	 * @param autoPayDeEnrollmentFileBufferedWriter
	 * @param epwfRecPmtDeenrollmentFileName
	 * @param batchTransactionSeqNum
	 * @return
	 */

	private boolean writeHeaderRecord(
			BufferedWriter autoPayDeEnrollmentFileBufferedWriter,
			String epwfRecPmtDeenrollmentFileName, Long batchTransactionSeqNum,
			String destination) {
		log.info("populatHeaderRecord(+)");
		boolean headerRecordStatus = true;
		try {
			StringBuffer headerRecord = new StringBuffer();

			// Header layout: H, delimiter, vendor (8), delimiter, file name (48), delimiter,
			// timestamp (14), sequence (4), then 273 spaces, for 351 characters in all. The
			// timestamp and sequence have no delimiter between them.
			headerRecord.append(String.format("%-1s",
					RECURRING_PMT_REC_TYPE.H.name()));
			headerRecord.append(String.format("%-1s", delimeter));
			headerRecord.append(String.format("%-8s", VENDOR_ID));
			headerRecord.append(String.format("%-1s", delimeter));
			// %-48s pads but never truncates, so a file name longer than 48 characters pushes
			// every later field to the right.
			headerRecord.append(String.format("%-48s",
					epwfRecPmtDeenrollmentFileName));
			headerRecord.append(String.format("%-1s", delimeter));
			headerRecord.append(String.format("%-14s",
					timeStampFormatToHundrethString()));
			// A sequence of 7, for example, is zero-padded to the 4-character field by
			// MiscUtils.zeroPadString.
			headerRecord.append(String.format("%-4s", MiscUtils
					.zeroPadString(String.valueOf(batchTransactionSeqNum),
							BATCH_SEQ_NUM_LENGTH)));
			headerRecord.append(String.format("%-273s", filler));

			autoPayDeEnrollmentFileBufferedWriter
					.write(headerRecord.toString());
			// newLine uses the platform line separator, so line endings follow the machine the
			// batch runs on.
			autoPayDeEnrollmentFileBufferedWriter.newLine();
			autoPayDeEnrollmentFileBufferedWriter.flush();

		} catch (Exception Ex) {
			headerRecordStatus = false;
			log
					.error(
							"Problem Occured while inserting the Header Record to the file"
									+ epwfRecPmtDeenrollmentFileName
									+ " \n Caugth IOException : ",
							Ex);
			AlarmLogger
					.sendEmailandLogAlarm(
							null,
							destination
									+ " - "
									+ EPWFProcessDef.BatchProcesses.AutoPayDeEnrolmentFileProc
											.toString(),
							"Failed to create AutoPay DeEnrollment File [IOException occured while creating Header record] : \n"
									+ Ex,
							destination
									+ " - "
									+ EPWFProcessDef.BatchProcesses.AutoPayDeEnrolmentFileProc
											.toString() + ": Caught IOException",
							5118);
		}
		log.info("populatHeaderRecord(-)");
		return headerRecordStatus;

	}

	/**
	 * This method writes detail records
	 * 
	 * @param autoPayDeEnrollmentFileBufferedWriter
	 * @param deEnrlmnt
	 * @param destination
	 * @return
	 * @throws IOException
	 */
	private boolean writeDetailRecord(
			BufferedWriter autoPayDeEnrollmentFileBufferedWriter,
			AutoPayDeEnrollment deEnrlmnt, String destination, String sysDate)
			throws IOException {

		log.info("writeDetailRecord(+)");
		boolean detailRecordStatus = true;
		// ARMS and PPP share the fixed-width layout, while XCASH uses the pipe-delimited CRIS
		// layout. An unknown destination writes nothing and still returns true.
		if (destination.equalsIgnoreCase(APPLICATION_CD.ARMS.toString())) {
			detailRecordStatus = writeARMSDetailRecord(
					autoPayDeEnrollmentFileBufferedWriter, deEnrlmnt,
					destination);
		} else if (destination.equalsIgnoreCase(APPLICATION_CD.XCASH.toString())) {
			detailRecordStatus = writeCRISDetailRecord(
					autoPayDeEnrollmentFileBufferedWriter, deEnrlmnt,
					destination, sysDate);
		} else if (destination.equalsIgnoreCase(APPLICATION_CD.PPP.toString())) {
			detailRecordStatus = writeARMSDetailRecord(
					autoPayDeEnrollmentFileBufferedWriter, deEnrlmnt,
					destination);
		}

		log.info("writeDetailRecord(-)");
		return detailRecordStatus;
	}

	/**
	 * This method writes the detail record to the arms and ppp files.
	 * 
	 * @param autoPayDeEnrollmentFileBufferedWriter
	 * @param deEnrlmnt
	 * @param destination
	 * @return
	 * @throws IOException
	 */
	private boolean writeARMSDetailRecord(
			BufferedWriter autoPayDeEnrollmentFileBufferedWriter,
			AutoPayDeEnrollment deEnrlmnt, String destination)
			throws IOException {

		log.info("writeARMSDetailRecord(+)");
		boolean detailRecordStatus = true;

		StringBuffer detailRecord = new StringBuffer();

		// Detail layout: I, then payment id (50), source transaction id (50), billing application
		// (20), account (20), status (20), error code (20) and error message (120), each field
		// after the first delimited, plus 43 spaces, for 351 characters to match the header and
		// trailer.
		detailRecord.append(String.format("%-1s",
				RECURRING_PMT_REC_TYPE.I.name()));
		detailRecord.append(String.format("%-1s", delimeter));
		detailRecord.append(String.format("%-50s", deEnrlmnt.getPaymentId()));
		detailRecord.append(String.format("%-1s", delimeter));
		// A null source transaction id is written as blanks. Other null fields are formatted by
		// String.format as the text "null" padded to their width.
		if (deEnrlmnt.getSourceSystemTransactionId() != null) {
			detailRecord.append(String.format("%-50s", deEnrlmnt
					.getSourceSystemTransactionId()));
		} else {
			detailRecord.append(String.format("%-50s", " "));
		}
		detailRecord.append(String.format("%-1s", delimeter));
		detailRecord.append(String.format("%-20s", deEnrlmnt
				.getBillingApplicationCd()));
		detailRecord.append(String.format("%-1s", delimeter));
		detailRecord.append(String.format("%-20s", deEnrlmnt
				.getBillingApplicationAccntId()));
		detailRecord.append(String.format("%-1s", delimeter));
		detailRecord.append(String
				.format("%-20s", deEnrlmnt.getPaymentStatusCd()));
		detailRecord.append(String.format("%-1s", delimeter));
		detailRecord.append(String.format("%-20s", deEnrlmnt.getErrorCd()));
		detailRecord.append(String.format("%-1s", delimeter));
		// Like every field here, a message longer than 120 characters is not cut and widens the
		// line.
		detailRecord.append(String.format("%-120s", deEnrlmnt.getErrorMsg()));
		detailRecord.append(String.format("%-43s", filler));

		autoPayDeEnrollmentFileBufferedWriter.write(detailRecord.toString());
		autoPayDeEnrollmentFileBufferedWriter.newLine();
		autoPayDeEnrollmentFileBufferedWriter.flush();

		// Rows with a zero or negative payment id get no batch membership in the caller, so they
		// are counted here to keep the trailer total equal to the number of rows written.
		if(deEnrlmnt.getPaymentId() !=null && deEnrlmnt.getPaymentId() <=0){
			++failedStatusRecords;
		}
		log.info(" payment Id ::" + deEnrlmnt.getPaymentId());
		
		log.info("writeDetailRecord(-)");
		return detailRecordStatus;

	}

	/**
	 * This method writes the detail record to the xcash (CRIS) file.
	 * 
	 * @param autoPayDeEnrollmentFileBufferedWriter
	 * @param deEnrlmnt
	 * @param destination
	 * @param sysDate
	 * @return
	 * @throws IOException
	 */
	private boolean writeCRISDetailRecord(
			BufferedWriter autoPayDeEnrollmentFileBufferedWriter,
			AutoPayDeEnrollment deEnrlmnt, String destination, String sysDate)
			throws IOException {

		log.info("writeCRISDetailRecord(+)");
		boolean detailRecordStatus = true;

		StringBuffer detailRecord = new StringBuffer();

		String cardNumber = deEnrlmnt.getFourDigcrdNum();
		// Set the Payamount in correct format for cris.

		DecimalFormat df = new DecimalFormat("0");
		// The multiplier turns the amount into whole cents with no decimal point: 12.34 is written
		// as 1234 and 5 as 500.
		df.setMultiplier(100);

		// CRIS row: date | account | customer name | empty field | error code | error message |
		// amount in cents | card type, a space and the last four card digits | sign-up indicator.
		detailRecord.append(sysDate);
		detailRecord.append("|");
		detailRecord.append(deEnrlmnt.getBillingApplicationAccntId());
		detailRecord.append("|");
		detailRecord.append(deEnrlmnt.getCustomerName());
		detailRecord.append("|");
		// The second delimiter leaves an empty field between the customer name and the error code.
		detailRecord.append("|");
		detailRecord.append(deEnrlmnt.getErrorCd());
		detailRecord.append("|");
		detailRecord.append(deEnrlmnt.getErrorMsg());
		detailRecord.append("|");
		detailRecord.append(df.format(deEnrlmnt.getPaymentAmt()));
		detailRecord.append("|");
		detailRecord.append(deEnrlmnt.getCardType());
		detailRecord.append(" ");
		// Only the last four characters are kept, so 987654321 is written as 4321. A value shorter
		// than four characters makes substring throw, and the per-row catch in
		// populatePaymentDetailsInFile reports that row.
		detailRecord.append(!MiscUtils.isStringNullOrEmpty(cardNumber) ? cardNumber
				.substring(cardNumber.length() - 4, cardNumber.length())
				: "");
		detailRecord.append("|");
		detailRecord.append(deEnrlmnt.getSignUpIndicator());

		autoPayDeEnrollmentFileBufferedWriter.write(detailRecord.toString());
		autoPayDeEnrollmentFileBufferedWriter.newLine();
		autoPayDeEnrollmentFileBufferedWriter.flush();
		
		// Same counting rule as the ARMS writer, for rows with a zero or negative payment id.
		if(deEnrlmnt.getPaymentId() !=null && deEnrlmnt.getPaymentId() <=0){
			++failedStatusRecords;
		}
		log.info(" payment Id ::" + deEnrlmnt.getPaymentId());
		
		log.info("writeCRISDetailRecord(-)");
		return detailRecordStatus;

	}

	/**
	 * This method write the Trailer record
	 * 
	 * @param autoPayDeEnrollmentFileBufferedWriter
	 * @param totalRecords
	 * @param epwfRecPmtDeenrollmentFileName
	 * @return
	 */
	private boolean writeTrailerRecord(
			BufferedWriter autoPayDeEnrollmentFileBufferedWriter,
			int totalRecords, String epwfRecPmtDeenrollmentFileName,
			String destination) {
		log.info("writeTrailerRecord(+)");

		boolean trailerRecordStatus = true;
		try {
			StringBuffer trailerRecord = new StringBuffer();

			trailerRecord.append(String.format("%-1s",
					RECURRING_PMT_REC_TYPE.T.name()));
			trailerRecord.append(String.format("%-1s", delimeter));
			// The first count adds 2 for the header and trailer lines, the second is the data-row
			// count. With 10 data rows the line starts T|000000012|000000010, followed by 330
			// spaces for 351 characters.
			trailerRecord.append(String.format("%09d", totalRecords + 2));
			trailerRecord.append(String.format("%-1s", delimeter));
			trailerRecord.append(String.format("%09d", totalRecords));
			trailerRecord.append(String.format("%-330s", filler));

			autoPayDeEnrollmentFileBufferedWriter
					.write(trailerRecord.toString());
			autoPayDeEnrollmentFileBufferedWriter.newLine();
			autoPayDeEnrollmentFileBufferedWriter.flush();
		} catch (IOException ioEx) {
			// A false return makes the caller stop and delete the file; the alarm subject carries
			// the file name.
			trailerRecordStatus = false;
			log.error(
					"Problem Occured while inserting the Trailer Record to the file :"
							+ epwfRecPmtDeenrollmentFileName, ioEx);
			AlarmLogger
					.sendEmailandLogAlarm(
							null,
							destination
									+ " - "
									+ EPWFProcessDef.BatchProcesses.AutoPayDeEnrolmentFileProc
											.toString(),
							"Failed to create AutoPay DeEnrollment File [Exception occured while creating Trailer record] : \n"
									+ ioEx, epwfRecPmtDeenrollmentFileName,
							5118);
		}

		log.info("writeTrailerRecord(-)");
		return trailerRecordStatus;
	}

	/**
	 * Copies the archive file to the destination's output directory and deletes the copy if any
	 * step fails. The target path is the configured base location, the folder value and the file
	 * name joined with no separators added.
	 */
	private boolean copyFileToOutputFolder(
			String destination,
			String epwfPaymentRecDeenrollmentFileName,
			File autoPayDeEnrollmentFile, File epwfDataFileDestination,
			String outputFolder) {
		log.info("copyFileToARMSFolder(+)");

		File recDeEnrolmentFile = null;
		InputStream fileInputStream = null;
		OutputStream fileOutputStream = null;
		boolean isFiledCopiedToArmsFolder = true;

		String outputDirectoryPath = null;

		try {
			outputDirectoryPath = epwfAutoPayDeEnrolmentFileDestLoc
					+ outputFolder;
			log.info("Output DirectoryPath " + outputDirectoryPath);

			File archiveDestination = new File(outputDirectoryPath);
			if (!archiveDestination.exists())
				archiveDestination.mkdirs();

			// Now copy the file to the output directory

			recDeEnrolmentFile = new File(outputDirectoryPath
					+ epwfPaymentRecDeenrollmentFileName);

			// The archive file is read in 1024-byte chunks until read returns -1; a zero-length
			// file produces an empty copy.
			fileInputStream = new FileInputStream(autoPayDeEnrollmentFile);
			fileOutputStream = new FileOutputStream(recDeEnrolmentFile);

			byte[] buffer = new byte[1024];
			int len = 0;

			while ((len = fileInputStream.read(buffer)) > 0) {
				fileOutputStream.write(buffer, 0, len);
			}

		} catch (IOException ioEx) {
			isFiledCopiedToArmsFolder = false;
			log.error(
					"Exception Occured while copying file to ARMS location ",
					ioEx);
			autopmtDeEnrollmentFileEmailSubject = MiscUtils
					.getApplicationProperty(
							"AutoPayDeEnrollmentFile",
							"email.subject.ioexception");
			AlarmLogger
					.sendEmailandLogAlarm(
							null,
							destination
									+ " - "
									+ EPWFProcessDef.BatchProcesses.AutoPayDeEnrolmentFileProc
											.toString(),
							"Caught Exception while copying the AutoPay DeEnrolment File to ARMS location : \n"
									+ ioEx, autopmtDeEnrollmentFileEmailSubject,
							5123);
			// Both catches return false after alarming with code 5123; the finally block still
			// closes the streams and removes the partial target file.
			return false;
		} catch (Exception e) {
			isFiledCopiedToArmsFolder = false;
			log.error("Exception Occured while copying file to "
					+ outputFolder + " location ", e);
			autopmtDeEnrollmentFileEmailSubject = MiscUtils
					.getApplicationProperty(
							"AutoPayDeEnrollmentFile",
							"email.subject.exception");
			AlarmLogger.sendEmailandLogAlarm(null, destination + " - "
					+ EPWFProcessDef.BatchProcesses.AutoPayDeEnrolmentFileProc.toString(),
					"Runtime Exception caught while copying the AutoPay DeEnrolment File to "+ outputFolder + " location: \n" + e,
					MiscUtils.getApplicationProperty("AutoPayDeEnrollmentFile", "email.subject.exception"),
					5123);
			return false;
		} finally {
			try {
				if (fileInputStream != null) {
					fileInputStream.close();
				}
			} catch (IOException fileInputStreamExc) {
				log.error(
						"fileInputStream is not closed properly",
						fileInputStreamExc);
				AlarmLogger
						.sendEmailandLogAlarm(
								null,
								destination
										+ " - "
										+ EPWFProcessDef.BatchProcesses.AutoPayDeEnrolmentFileProc
												.toString(),
								"Exception caught while while closing the fileInputStream or fileOutputStream: \n"
										+ fileInputStreamExc,
								MiscUtils
										.getApplicationProperty(
												"AutoPayDeEnrollmentFile",
												"email.subject.exception"),
								5123);
			}

			try {
				if (fileOutputStream != null) {
					fileOutputStream.close();
				}
			} catch (IOException fileOutputStreamExc) {
				log.error(
						"fileOutputStream is not closed properly",
						fileOutputStreamExc);
				AlarmLogger
						.sendEmailandLogAlarm(
								null,
								destination
										+ " - "
										+ EPWFProcessDef.BatchProcesses.AutoPayDeEnrolmentFileProc
												.toString(),
								"Exception caught while while closing the fileInputStream or fileOutputStream: \n"
										+ fileOutputStreamExc,
								MiscUtils
										.getApplicationProperty(
												"AutoPayDeEnrollmentFile",
												"email.subject.exception"),
								5123);
			}
			// Only the copy in the output folder is deleted here; the archive file stays.
			if (isFiledCopiedToArmsFolder == false) {
				deleteRecPmtBatchDeEnrolFile(recDeEnrolmentFile,
						epwfPaymentRecDeenrollmentFileName, destination);
			}
		}
		log.info("copyFileToOutputFolder(-)");
		return isFiledCopiedToArmsFolder;

	}

	/**
	 * Method to delete an AutoPay deenrollment file
	 * 
	 * @param autoPayDeEnrollmentFile
	 * @param epwfPaymentRecDeenrollmentFileName
	 * @param epwfDataFileDestination
	 */
	private void deleteRecPmtBatchDeEnrolFile(File autoPayDeEnrollmentFile,
			String epwfPaymentRecDeenrollmentFileName,
			String epwfDataFileDestination) {

		log.info("deleteRecPmtBatchDeEnrolFile(+)");
		try {
			// File.delete reports failure by returning false rather than throwing, so both
			// outcomes are only logged. The catch is for exceptions such as a null file.
			if (autoPayDeEnrollmentFile.delete()) {
				log.info("** Deleted "
						+ epwfPaymentRecDeenrollmentFileName
						+ " **"
						+ "  from "
						+ epwfDataFileDestination);
			} else {
				log.info("Failed to delete "
						+ epwfPaymentRecDeenrollmentFileName + " **"
						+ "  from " + epwfDataFileDestination);
			}
		} catch (Exception ex) {
			log.error("Failed to delete "
					+ epwfPaymentRecDeenrollmentFileName, ex);
			AlarmLogger
					.sendEmailandLogAlarm(
							null,
							epwfDataFileDestination
									+ " - "
									+ EPWFProcessDef.BatchProcesses.AutoPayDeEnrolmentFileProc
											.toString(),
							"Exception caught while while deleting the file:"
									+ epwfPaymentRecDeenrollmentFileName + "\n"
									+ ex,
							MiscUtils.getApplicationProperty(
									"AutoPayDeEnrollmentFile",
									"email.subject.exception"),
							5124);

		}
		log.info("deleteRecPmtBatchDeEnrolFile(-)");
	}

	/**
	 * Get the present date and time formatted as MMddyyyyHHmmss.
	 * 
	 * @return
	 */
	private String timeStampFormatToHundrethString() {
		try {
			// The 14-character MMddyyyyHHmmss pattern fills the header's 14-character timestamp
			// field exactly. A null return would be formatted as the text "null" padded to 14.
			SimpleDateFormat dateFormat = new SimpleDateFormat("MMddyyyyHHmmss");
			Timestamp timeStamp = new Timestamp(Calendar.getInstance()
					.getTimeInMillis());
			if (timeStamp == null || timeStamp.equals("")) {
				return null;
			}
			return dateFormat.format(timeStamp);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * This method email the autopay file to Payment Center
	 * 
	 * @param destination
	 * @param epwfPaymentRecDeenrollmentFileName
	 * @param autoPayDeEnrollmentFile
	 * @param epwfDataFileDestination
	 */
	private void emailFileToPCLab(String destination,
			String epwfPaymentRecDeenrollmentFileName,
			File autoPayDeEnrollmentFile, File epwfDataFileDestination) {
		log.info("emailFileToPCLab(+)");

		String toAddresses = MiscUtils.getApplicationProperty(
				"AutoPayDeEnrollmentFile",
				"XCASHEmail.receipient.to");

		String ccAddresses = MiscUtils.getApplicationProperty(
				"AutoPayDeEnrollmentFile",
				"XCASHEmail.receipient.cc");

		String fromAddress = MiscUtils.getApplicationProperty(
				"AutoPayDeEnrollmentFile",
				"XCASHEmail.receipient.from");

		HashMap<emailRecipientMapKeys, String> emailReceipientsMap = new HashMap<emailRecipientMapKeys, String>();
		emailReceipientsMap.put(emailRecipientMapKeys.To, toAddresses);
		emailReceipientsMap.put(emailRecipientMapKeys.Cc, ccAddresses);
		emailReceipientsMap.put(emailRecipientMapKeys.From, fromAddress);

		AlarmLogger.sendCustomEmail(null, destination + " - "
				+ EPWFProcessDef.BatchProcesses.AutoPayDeEnrolmentFileProc.toString(),
				"Some of the CRIS AutoPay Payments Rejected. Please refer the attached file for the rejected accounts.",
				"CRIS AutoPay Payments Rejected", autoPayDeEnrollmentFile
						.getPath(), emailReceipientsMap);
		log.info("emailFileToPCLab(-)");

	}

	/**
	 * This method returns the total transaction amount
	 * 
	 * @param enrlmntList
	 * @return
	 */
	private BigDecimal getTotalTransactionAmt(
			List<AutoPayDeEnrollment> enrlmntList) {
		// Sums the payment amounts, rounding each to 2 decimals HALF_UP before adding and rounding
		// the running total again. For example, 10.005 and 2.5 give 10.01 + 2.50 = 12.51; null
		// amounts are skipped and an empty or null list returns zero.
		BigDecimal totalAmt = new BigDecimal(0.0);

		if (enrlmntList == null || enrlmntList.size() == 0) {
			return totalAmt;
		} else {

			for (AutoPayDeEnrollment autoEnrlmnt : enrlmntList) {
				if(autoEnrlmnt.getPaymentAmt()!=null){
					// BigDecimal.valueOf goes through the double's string form, so 10.005 stays
					// 10.005 before rounding rather than picking up binary noise.
					totalAmt = totalAmt.add(
							BigDecimal.valueOf(autoEnrlmnt.getPaymentAmt()
									.doubleValue()).setScale(2, BigDecimal.ROUND_HALF_UP))
							.setScale(2, BigDecimal.ROUND_HALF_UP);
				}
			}
		}
		return totalAmt;
	}
	
	
	/**
	 * This method creates the NTF file for declined PPP payments
	 * @param deEnrollList
	 * @return
	 */
	private boolean createNTFFileForPPPDeclinedPayment(List<AutoPayDeEnrollment> deEnrollList) {
		
		File declinedPaymentsFile = null;
		String declinedPaymentsFileNm = null;
		FileWriter declinedPaymentsFileWritter = null;
		BufferedWriter declinedPaymentsFileBufferedWriter = null;
		String currentDate = null;

		boolean isFileWritingSuccess = true;
		
		try {
			// Writes the PPP declined-payment NTF file into the NTF archive folder and copies it
			// to the NTF destination. It returns false only when an IOException occurs while
			// creating or writing the file.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMddyyyy_HHmmss");
		    currentDate = simpleDateFormat.format(new Date());
		    
			// File name: the configured base, a MMddyyyy_HHmmss timestamp and .dat, so two runs in
			// the same second would share a name.
			declinedPaymentsFileNm = MiscUtils.getApplicationProperty("AutoPayDeEnrollmentFile","DECLINED_PPP_PAYMENTS_NTF_FILENM");
			
			File ntfOutputFileDir =  new File(MiscUtils.getApplicationProperty("AutoPayDeEnrollmentFile",
					 	"NTFArchiveLocation"));
			
			// mkdir creates only the last directory level, so the parent of the configured archive
			// location must already exist.
			if(!ntfOutputFileDir.exists()){
				ntfOutputFileDir.mkdir();
			}
			
			declinedPaymentsFileNm += currentDate+".dat"; 
			
			declinedPaymentsFile = new File(ntfOutputFileDir + "/" + declinedPaymentsFileNm);
			declinedPaymentsFileWritter = new FileWriter(declinedPaymentsFile);
			declinedPaymentsFileBufferedWriter = new BufferedWriter(declinedPaymentsFileWritter);
			
			//Write Header Record
			StringBuffer headerRec = new StringBuffer();
			// Takes the HHmmss part after the underscore, and the header then shows hours and
			// minutes only: a timestamp ending _143005 gives Created_Time : 14:30.
			String hhmmss = currentDate.substring(currentDate.indexOf("_")+1, currentDate.length());
			headerRec.append("FILE_ID : ").append(declinedPaymentsFileNm).append(",")
						.append("Source : ").append("EPWF").append(" ,")
						.append("Created_Time : ").append(hhmmss.subSequence(0, 2))
												  .append(":").append(hhmmss.subSequence(2, 4))
												  .append(System.getProperty("line.separator"));
			
			declinedPaymentsFileBufferedWriter.write(headerRec.toString());
			declinedPaymentsFileBufferedWriter.flush();
			
			//write the column header records
			StringBuffer detailRecBuffer = new StringBuffer();
			// Column header naming the three tilde-separated fields written for each row below.
			detailRecBuffer.append("Account_No~Payment_Date~KeyWord").append(System.getProperty("line.separator"));
			
			declinedPaymentsFileBufferedWriter.write(detailRecBuffer.toString());
			declinedPaymentsFileBufferedWriter.flush();
			
			
			String acctNum = null;
			String paymentDt = null;
			long recordCount = 0;
			
			//write the detail records one by one
			for(AutoPayDeEnrollment autoPayDeEnrolLRec : deEnrollList){
				StringBuffer writeRecord = new StringBuffer();
				SimpleDateFormat pmtDtFormat = new SimpleDateFormat("MMddyyyy");
				// The payment process date of each row is written as MMddyyyy, independent of the
				// file's own timestamp.
				paymentDt = pmtDtFormat.format(autoPayDeEnrolLRec.getPaymentProcessDt());
				
				// acctNum lives outside the loop, so a row with a null account id repeats the
				// previous row's account, and a null on the first row writes "null".
				if(autoPayDeEnrolLRec.getBillingApplicationAccntId()!= null){
					acctNum = autoPayDeEnrolLRec.getBillingApplicationAccntId();
				}
				
				// Every row carries the fixed keyword PrePaid.CreditCardFail.
				writeRecord.append(acctNum).append("~").append(paymentDt).append("~").append("PrePaid.CreditCardFail").append(System.getProperty("line.separator"));
				declinedPaymentsFileBufferedWriter.write(writeRecord.toString());
				declinedPaymentsFileBufferedWriter.flush();
				
				recordCount++;
			}
			
			
			//Write Tailer Records
			StringBuffer tailerRec = new StringBuffer();
			// The trailer counts every detail row written and has no line separator after it, so
			// the file ends without a final newline.
			tailerRec.append("NUMBER_OF_RECORDS : ").append(recordCount);

			declinedPaymentsFileBufferedWriter.write(tailerRec.toString());
			declinedPaymentsFileBufferedWriter.flush();
			
			// The returned copy result does not affect isFileWritingSuccess; copy failures raise
			// their own emails inside copyFileToNTFWFFolder.
			copyFileToNTFWFFolder(declinedPaymentsFile, declinedPaymentsFileNm);
			
		} catch (IOException e) {
			log.error("IO Exception occured while writing to a file", e);
			isFileWritingSuccess = false;
		} finally {
			try {
				// Unlike populatePaymentDetailsInFile, this closes the buffered writer first; a
				// close failure is only logged and does not change the result.
				if (declinedPaymentsFileBufferedWriter != null) {
					declinedPaymentsFileBufferedWriter.close();
				}
				if (declinedPaymentsFileWritter != null) {
					declinedPaymentsFileWritter.close();
				}
			} catch (IOException e) {
				log.error("Exception occured while closing IO streams", e);
				declinedPaymentsFileBufferedWriter = null;
				declinedPaymentsFileWritter = null;
			}
		}

		return isFileWritingSuccess;
	}
	
	/**
	 * Method to copy the declined payments file to NTFWF
	 * 
	 * @param declinedPaymentsFile
	 * @param fileNM
	 * @return Boolean
	 */
	private boolean copyFileToNTFWFFolder(File declinedPaymentsFile, String fileNM) {
		log.info("copyFileToNTFWFFolder(+)");

		File ntfwfReportFile = null;
		InputStream fileInputStream = null;
		OutputStream fileOutputStream = null;
		boolean isFileCopiedToNTFWFFolder = true;

		String ntfOutputDirPath = null;

		try {
			// The NTF destination is a single configured directory, created with its parents if
			// missing; the file keeps the same name it has in the archive folder.
			ntfOutputDirPath = MiscUtils.getApplicationProperty("AutoPayDeEnrollmentFile", 
					"NTFDestinationLocation");
			
			log.info("NTFWF DirectoryPath " + ntfOutputDirPath);

			File outPutDestination = new File(ntfOutputDirPath);
			if (!outPutDestination.exists()) {
				outPutDestination.mkdirs();
			}

			// Now copy the file to NTFWF out directory
			ntfwfReportFile = new File(outPutDestination + "/" + fileNM);

			fileInputStream = new FileInputStream(declinedPaymentsFile);
			fileOutputStream = new FileOutputStream(ntfwfReportFile);

			byte[] buffer = new byte[1024];
			int len = 0;
			// Same 1024-byte chunked copy as copyFileToOutputFolder; a partly written target is
			// not removed on failure.
			while ((len = fileInputStream.read(buffer)) > 0) {
				fileOutputStream.write(buffer, 0, len);
			} 

		} catch (IOException ioEx) {
			isFileCopiedToNTFWFFolder = false;
			log.error("Exception Occured while copying file to " + "NTFWF location ", ioEx);
			// These failures use sendEmail rather than sendEmailandLogAlarm, so no alarm code is
			// attached.
			AlarmLogger.sendEmail(
					"",
					EPWFProcessDef.BatchProcesses.AutoPayDeEnrolmentFileProc.toString(),
					"Caught Exception while copying the Report File to " + "NTFWF location : \n"
							+ ioEx.getStackTrace(),
					"Caught Exception while copying the Report File to "
							+ "NTFWFC location");
			return false;
		} catch (Exception e) {
			isFileCopiedToNTFWFFolder = false;
			log.error("Exception Occured while copying file to "
					+ "NTFWF location ", e);
			AlarmLogger
					.sendEmail(
							"",
							EPWFProcessDef.BatchProcesses.AutoPayDeEnrolmentFileProc.toString(),
							"Runtime Exception caught while copying the report file to "
									+ "NTFWF location: \n" + e.getStackTrace(),
							"failed to copy to NTFWF Location");
			return false;
		} finally {
			try {
				// Both streams are closed in one try, so if closing the input throws, the output
				// close is skipped.
				if (fileInputStream != null) {
					fileInputStream.close();
				}
				if (fileOutputStream != null) {
					fileOutputStream.close();
				}
				log.info("isFileCopiedToNTFWFFolder :"
						+ isFileCopiedToNTFWFFolder);
			} catch (IOException e) {
				log.error("fileInputStream or fileOutputStream are not closed properly", e);
				AlarmLogger.sendEmail("", EPWFProcessDef.BatchProcesses.AutoPayDeEnrolmentFileProc.toString(),
					"Exception caught while closing the fileInputStream or fileOutputStream: \n"
							+ e.getStackTrace(),
					"Exception caught while closing the fileInputStream or fileOutputStream: \n");
			}

		}
		log.info("copyFileToNTFWFFolder(-)");
		return isFileCopiedToNTFWFFolder;

	}

}
