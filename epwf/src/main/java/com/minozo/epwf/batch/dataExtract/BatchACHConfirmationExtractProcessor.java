/*
 * Builds a tilde-delimited US-Mail notification feed for ACH payments from pending notification
 * messages, then marks each message as sent or failed. processBatch loads single- and
 * multi-payment pending notifications. A single notification is moved to Ignore when its first
 * consent record is a voice recording with status Sent. When either list is non-empty, it opens a
 * timestamped .DAT file that starts with a letterhead line and a return-address line. The single
 * path writes four records per payment that has a billing address, and the multi path writes one
 * letter per run of consecutive payments that share a verification reference value.
 * closeArchDestFile then writes a trailer with the letter count, creates an _FTP trigger file, and
 * deletes both files when the count is zero; the file names and the multi-path billing payment are
 * kept in fields shared between these calls.
 */
package com.minozo.epwf.batch.dataExtract;

import com.minozo.epwf.batch.EPWFBatchProcessorBase;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFBatchLogFormatter;
import com.minozo.epwf.common.EPWFProcessDef;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.DateUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.Address;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.PaymentAddress;
import com.minozo.epwf.model.PaymentServiceMessage;
import com.minozo.epwf.model.PaymentServiceMessageTable;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.services.dao.PaymentServiceMessageTableDao;
import com.minozo.mdw.common.exception.PropertyException;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BatchACHConfirmationExtractProcessor extends
		EPWFBatchProcessorBase<String> {
	// Initialize the Logger.
	private static Log logger = LogFactory
			.getLog(BatchACHConfirmationExtractProcessor.class);
	// Property Keys
	private String colSeperator = "~";

	/**
	 * Read from the ACHConfirmationFile property group when the instance is built;
	 * createArchDestFile creates this directory when the path is not already a directory.
	 */
	private String achFileDestinationPath = MiscUtils
			.getApplicationProperty("ACHConfirmationFile", "destinationLocation");

	// Header record
	private String ACHFile_LETTHEAD_RecordKey = "LETTERHEAD";

	/**
	 * Third field of the letterhead line, after the record key and the current timestamp.
	 */
	private String ACHFile_LETTHEAD_SourceSystem = "EFT";

	/**
	 * Property group loaded in the constructor for the return-address lines and the eight
	 * per-region contact strings.
	 */
	private final String PROP_GRP_EPWF_US_MAIL_ADDRESS = "EPWF.US_MAIL_ADDRESS";

	// Return address record
	private String ACHFile_MinozoAddr_AddressKey = "EFTRETURN";

	// Trailer record
	private String ACHFILE_TRAIL_RecordKey = "LETTTRAIL ";

	// LETTRINV record
	private String ACHFile_LTRINVID_RecordKey = "LTRINVID  ";

	/**
	 * Record keys are padded with spaces to ten characters, like LETTERHEAD, LETTTRAIL and
	 * LTRINVID, so every line's key column has the same width.
	 */
	private String ACHFile_LTRINVHDR_RecordKey = "LTRINVHDR ";

	private String ACHFile_LTREFTDET_RecordKey = "LTREFTDET ";

	private String ACHFile_LTREFTCON_RecordKey = "LTREFTCON ";

	/**
	 * Response code stored with each failed notification by updateFailureRecords; the next field
	 * is the description stored with it.
	 */
	private String ACHCONF = "ACH Conf";

	private String BILLING_ADDRESS_NOTPRESENT = "Billing Address Not Present";

	/**
	 * Full path of the feed file, set by createArchDestFile and read by closeArchDestFile, which
	 * deletes the file when no letters were written.
	 */
	private String achFileName;

	/**
	 * Feed file path plus _FTP; closeArchDestFile creates this empty file after the trailer is
	 * written and deletes it again on a zero count.
	 */
	private String triggerFileName;

	/**
	 * Static, so it is shared by every instance. getBillingAddressPresentForMultiPayments sets it
	 * to the payment whose billing address it found, and createMultiACHConfirmationFile reads it
	 * for the closing LTREFTCON line of each group.
	 */
	private static Payment billingPaymentDetails;

	/**
	 * Return-address record key from the properties, with one space appended in the constructor.
	 */
	String ACHFile_Addr_RecordKey;

	String ACHFile_Addr_Line1;

	String ACHFile_Addr_Line2;

	/**
	 * Contact text for the LTREFTCON line, chosen by region (IR or OOR) and customer type (CON,
	 * SBG, BGS or WBG); all eight fields are filled in the constructor.
	 */
	String IR_CON_ContactNbrAndType;

	String IR_SBG_ContactNbrAndType;

	String IR_BGS_ContactNbrAndType;

	String IR_WBG_ContactNbrAndType;

	String OOR_CON_ContactNbrAndType;

	String OOR_SBG_ContactNbrAndType;

	String OOR_BGS_ContactNbrAndType;

	String OOR_WBG_ContactNbrAndType;

	/**
	 * Reads the US mail property group once, and a PropertyException from that load propagates to
	 * the caller. A missing key leaves its field null, which StringBuffer.append later writes as
	 * the text null; the record key becomes "null " because string concatenation turns null into
	 * that text.
	 */
	public BatchACHConfirmationExtractProcessor() throws PropertyException {
		Properties props = PropertyManagerImpl.getInstance().getProperties(
				PROP_GRP_EPWF_US_MAIL_ADDRESS);
		ACHFile_Addr_RecordKey = (String) props.get("ACHFile_MinozoAddr_RecordKey") + " ";
		ACHFile_Addr_Line1 = (String) props.get("ACHFile_MinozoAddr_AddrLine1");
		ACHFile_Addr_Line2 = (String) props.get("ACHFile_MinozoAddr_AddrLine2");
		IR_CON_ContactNbrAndType = (String) props.get("IR_CON_Contact");
		IR_SBG_ContactNbrAndType = (String) props.get("IR_SBG_Contact");
		IR_BGS_ContactNbrAndType = (String) props.get("IR_BGS_Contact");
		IR_WBG_ContactNbrAndType = (String) props.get("IR_WBG_Contact");
		OOR_CON_ContactNbrAndType = (String) props.get("OOR_CON_Contact");
		OOR_SBG_ContactNbrAndType = (String) props.get("OOR_SBG_Contact");
		OOR_BGS_ContactNbrAndType = (String) props.get("OOR_BGS_Contact");
		OOR_WBG_ContactNbrAndType = (String) props.get("OOR_WBG_Contact");
	}

	/**
	 * Always returns null, so callers get no key map from this processor.
	 */
	@Override
	public Map<String, ArrayList<String>> getKeyValues() {
		return null;
	}

	@Override
	public void processBatch(Map<String, String> arguments) {
		// Logs the batch start in the shared batch log format, using the ACHDocProc process name.
		logger.info(EPWFBatchLogFormatter.formatBatchProcessStart(
				EPWFProcessDef.BatchProcesses.ACHDocProc.toString(),
				"BatchACHConfirmationExtractProcessor.class"));

		// The single list is read for consent checks, updatedPaymentServiceMsgList keeps only the
		// notifications that have no consent record, and only those reach the single-payment
		// writer.
		List<PaymentServiceMessage> paymentServiceMsgList = new ArrayList<PaymentServiceMessage>();
		List<PaymentServiceMessage> multiPaymentServiceMsgList = new ArrayList<PaymentServiceMessage>();
		List<PaymentServiceMessage> updatedPaymentServiceMsgList = new ArrayList<PaymentServiceMessage>();

		// Stays null when no file is opened, and closeArchDestFile treats null as nothing to
		// close.
		BufferedWriter achFileBufferedWriter = null;
		// Letters written across both paths; it becomes the trailer count and decides whether the
		// files are deleted.
		int numberOfNotificationRec = 0;
		try {
			/*
			 * Step 1: Get all Pending Payment Service Message Records (PSM)
			 * where Service Action Cd is US-Mail and Service Type Cd is
			 * Notification and Service Status Cd is Notification Pending.
			 */
			logger.info("Creating PaymentDao");
			// Both DAOs come from the service locator by interface name. A lookup failure goes to
			// the ServiceLocatorException handler before any file is opened.
			PaymentDao paymentDao = (PaymentDao) ServiceLocator.getInstance()
					.getEJB("com.minozo.epwf.services.dao.PaymentDao");

			logger.info("Creating PaymentServiceMessageTableDao");
			PaymentServiceMessageTableDao paymentServiceMessageDao = (PaymentServiceMessageTableDao) ServiceLocator
					.getInstance().getEJB(
							"com.minozo.epwf.services.dao.PaymentServiceMessageTableDao");

			/*
			 * Get all Notification Messages for a Single Payment
			 */
			paymentServiceMsgList = paymentDao
					.getPaymentServiceMessagesByServiceActionTypeAndStatus(
							EPWFReferenceDataConstants.SERVICE_ACTION_TYPE.US_Mail
									.name(),
							EPWFReferenceDataConstants.SERVICE_TYPE_CD.Notification
									.name(),
							EPWFReferenceDataConstants.SERVICE_STATUS_CD.Notification_Pending
									.name());
			if (paymentServiceMsgList != null) {
				logger.info("No of SinglePayment Notification are pending:-"
						+ paymentServiceMsgList.size());
			}

			/*
			 * Get all Notification Messages for Multiple Payments
			 */
			multiPaymentServiceMsgList = paymentDao
					.getMultiPaymentServiceMessagesByServiceActionTypeAndStatus(
							EPWFReferenceDataConstants.SERVICE_ACTION_TYPE.US_Mail
									.name(),
							EPWFReferenceDataConstants.SERVICE_TYPE_CD.Notification
									.name(),
							EPWFReferenceDataConstants.SERVICE_STATUS_CD.Notification_Pending
									.name());
			if (multiPaymentServiceMsgList != null) {
				logger.info("No of MultiPayment Notification are pending:-"
						+ multiPaymentServiceMsgList.size());
			}

			/*
			 * Updating the status of notification PSM record to Ignore when
			 * corresponding consent is given over phone
			 */
			for (PaymentServiceMessage notificationPaymentSvcMsgRec : paymentServiceMsgList) {
				/*
				 * Get all consent messages with payment Id
				 */
				List<PaymentServiceMessage> consentPaymentSvcMsgRecList = paymentDao
						.getPaymentServiceMessagesByPaymentAndType(
								notificationPaymentSvcMsgRec.getPayment()
										.getPaymentId(),
								EPWFReferenceDataConstants.SERVICE_TYPE_CD.Consent
										.name());

				// Each notification has three outcomes. With no consent record it is queued for
				// writing. When its first consent record is a Voice_Recording with status Sent it
				// moves to Ignore. Any other first consent record leaves it pending and unwritten
				// in this run.
				if ((consentPaymentSvcMsgRecList != null)
						&& (consentPaymentSvcMsgRecList.size() > 0)) {
					Iterator<PaymentServiceMessage> iter = consentPaymentSvcMsgRecList
							.iterator();
					// Only the first consent record returned is examined, so the order the DAO
					// returns decides which record counts.
					if (iter.hasNext()) {
						PaymentServiceMessage consentPaymentSvcMsgRec = iter
								.next();
						// The action code is compared case-sensitively and the status code
						// case-insensitively.
						if (EPWFReferenceDataConstants.SERVICE_ACTION_TYPE.Voice_Recording
								.name().equals(
										consentPaymentSvcMsgRec
												.getServiceActionCd())
								&& EPWFReferenceDataConstants.SERVICE_STATUS_CD.Sent
										.name()
										.equalsIgnoreCase(
												consentPaymentSvcMsgRec
														.getServiceStatusCd())) {
							logger.info("Updating the Notification PaymentServiceMessage Record status to Ignore");
							// The status is changed directly in the table, so an ignored
							// notification no longer matches the Notification_Pending query on
							// later runs.
							paymentServiceMessageDao
									.updateServiceStatus(
											notificationPaymentSvcMsgRec
													.getPaymentServiceMessageId(),
											EPWFReferenceDataConstants.SERVICE_STATUS_CD.Ignore
													.name());
						}
					}
				} else {
					updatedPaymentServiceMsgList
							.add(notificationPaymentSvcMsgRec);
				}
			}

			/*
			 * Step 2: Create the batch file with header, and Summary record
			 *
			 * Create the batch file with content details
			 */

			logger.info("Creating to Files");
			// The branch depends on the raw list sizes, not on updatedPaymentServiceMsgList.
			// Example: three single notifications that are all ignored, with no multi
			// notifications, still open a file and write 0 letters. closeArchDestFile then deletes
			// that file.
			if ((paymentServiceMsgList.size() > 0)
					&& (multiPaymentServiceMsgList.size() > 0)) {
				logger.info("Generating File For Both Single and Multiple Payments");
				// Opening the file writes the letterhead and return-address lines before any
				// letter.
				achFileBufferedWriter = createArchDestFile();
				numberOfNotificationRec = createACHConfirmationFile(
						updatedPaymentServiceMsgList, achFileBufferedWriter);
				logger.info("No.of Processed Single Payments are :: "
						+ numberOfNotificationRec);
				// Both writers share one open file, with single letters first and multi-payment
				// groups after them. Their counts are added for the trailer.
				numberOfNotificationRec += createMultiACHConfirmationFile(
						multiPaymentServiceMsgList, achFileBufferedWriter);

			} else if ((paymentServiceMsgList.size() > 0)) {
				logger.info("Generating File For Single Payments");
				achFileBufferedWriter = createArchDestFile();
				numberOfNotificationRec = createACHConfirmationFile(
						updatedPaymentServiceMsgList, achFileBufferedWriter);
			} else if ((multiPaymentServiceMsgList.size() > 0)) {
				logger.info("Generating File For Multiple Payments");
				achFileBufferedWriter = createArchDestFile();
				numberOfNotificationRec = createMultiACHConfirmationFile(
						multiPaymentServiceMsgList, achFileBufferedWriter);
			} else {
				logger.info("No records and hence no file generated");
			}
		} catch (ServiceLocatorException e) {

			// Each failure type raises its own alarm code; an open file stays open until the
			// finally block.
			logger.error("Service Locator Exception occurred"
					+ e.getMessage());
			AlarmLogger.sendMessage(9000);
		} catch (EPWFDAOException e) {

			logger.error("EPWFDAO Exception occurred" + e.getMessage());
			AlarmLogger.sendMessage(9001);

		} catch (IOException e) {

			logger.error("Exception while creating/writing ACH Confirmation File "
					+ e.getMessage());
			AlarmLogger.sendMessage(5020);
		} catch (Exception e) {

			// Any other exception is caught here too, so the finally block runs and the end of the
			// batch is still logged.
			logger.error("Exception Occured while Executing BatchACHConfirmation "
					+ e.getMessage());
			AlarmLogger.sendMessage(5020);
		} finally {
			logger.info("In final...");
			// Runs after both success and failure. With an open writer it appends the trailer with
			// the count reached so far, creates the trigger file and closes the writer; with no
			// writer it returns at once.
			closeArchDestFile(achFileBufferedWriter, numberOfNotificationRec);
		}

		logger.info(EPWFBatchLogFormatter.formatBatchProcessStart(
				EPWFProcessDef.BatchProcesses.ACHDocProc.toString(),
				"BatchACHConfirmationExtractProcessor.class"));
	}

	/*
	 * Creates a File and writes the records to it
	 *
	 * @return the ByffuredWriter object
	 *
	 * @exception IOException
	 * On input error.
	 *          creation time is appended with 1.DAT as file name for the
	 *          content records.
	 */
	private BufferedWriter createArchDestFile() throws IOException {
		FileWriter fileWriter = null;
		BufferedWriter achFileBufferedWriter = null;
		try {
			/*
			 * Create the Feed File, if the file does not exists
			 */

			String currentDateTmstp = DateUtil
					.dateFormattoStringNoSeconds(new Date(System
							.currentTimeMillis()));
			// The file name is the destination directory, the fixed prefix, the formatted current
			// time and the suffix 1.DAT. The trigger name is the same string plus _FTP.
			File achFileDestination = new File(achFileDestinationPath);

			// When the path is not a directory, mkdirs creates it and any missing parents. If that
			// fails, the FileWriter below throws IOException, which is logged and rethrown.
			if (!achFileDestination.isDirectory()) {
				achFileDestination.mkdirs();

			}
			achFileName = achFileDestination + "/" + "QEPWF_FEED_FILE_"
					+ currentDateTmstp + "1.DAT";
			triggerFileName = achFileName + "_FTP";
			// FileWriter without append mode replaces any file already at this path.
			fileWriter = new FileWriter(achFileName);
			achFileBufferedWriter = new BufferedWriter(fileWriter);

			/*
			 * Write LETTERHEAD record to the filewriter
			 */
			achFileBufferedWriter.write(buildLETTHEADRecord());
			achFileBufferedWriter.newLine();
			/*
			 * Write return address record to the filewriter
			 */
			achFileBufferedWriter.write(buildQWESTADDRRecord());
			achFileBufferedWriter.newLine();
			// The writer is returned open and the caller owns it from here; closeArchDestFile is
			// the method that closes it.
			return achFileBufferedWriter;

		} catch (IOException ioException) {
			logger.error("Exception occured while writing to a file",
					ioException);
			// Rethrown so processBatch raises alarm 5020. processBatch's writer variable stays
			// null, so no trailer is written and the trigger file is not created.
			throw ioException;
		}

	}

	/*
	 * Writes the trailer record, creates the trigger file and closes the
	 * filewriter. Both files are removed again when no records were written.
	 */
	public void closeArchDestFile(BufferedWriter achFileBufferedWriter,
			int combinedPmntMsgListSize) {
		try {
			// No file was created for this run
			if (achFileBufferedWriter == null) {
				return;
			}
			// The trailer is written without a newline after it, so it is the last line of the
			// file.
			achFileBufferedWriter
					.write(buildLETTTRAILRecord(combinedPmntMsgListSize));
			// createNewFile returns false when the file already exists; that case is only logged.
			boolean istrigerfileCreated = new File(triggerFileName)
					.createNewFile();
			if (!istrigerfileCreated) {
				logger.info("Triggerfile is not created");
			}
			if (achFileBufferedWriter != null) {
				achFileBufferedWriter.close();
			}
			// With a count of zero, both the feed and its trigger are removed, so a run that
			// opened a file but wrote no letter leaves neither file behind. Example: two
			// notifications that both lack a billing address give a count of 0, and both files are
			// deleted.
			if (combinedPmntMsgListSize == 0) {

				File achfile = new File(achFileName);
				if (!achfile.delete()) {
					logger.info("Deletion of ACH File failed.");
				} else {
					logger.info("ACH File deleted.");
				}
				File triggerFile = new File(triggerFileName);
				if (!triggerFile.delete()) {
					logger.info("Deletion of trigger File failed.");
				} else {
					logger.info("trigger File deleted.");
				}
			}
		}
		catch (IOException e) {
			// Failures here raise alarm 5020 and are not rethrown to processBatch, so its closing
			// log line is still reached.
			logger.error("Exception while closing ACH Confirmation File "
					+ e.getMessage());
			AlarmLogger.sendMessage(5020);
		}
		catch(Exception e){
			logger.error("Exception while closing ACH Confirmation File "
					+ e.getMessage());
			AlarmLogger.sendMessage(5020);
		}
	}

	/*
	 * This method will return Payment service message id for an input payment id
	 * from a given list of payment servivce message records.
	 *
	 * @param initializes
	 * 				paymentServiceMsgList - PSM rec List
	 * 				paymentId - payment id
	 * @return paymentServiceMsgId - Payment Service Message Id
	 * @throws  EPWFDAOException
	 *
	 */
	private Long getPaymentServiceMessageIdByPaymentId(
			List<PaymentServiceMessage> paymentServiceMsgList, Long paymentId)
			throws EPWFDAOException {
		// Searches the list in order and returns the message id of the first message whose payment
		// id matches. When no message carries the id, it returns 0L, and that value is then passed
		// on as a message id.
		for (PaymentServiceMessage paymentSrvMsg : paymentServiceMsgList) {
			if (paymentSrvMsg.getPayment().getPaymentId().equals(paymentId)) {
				return paymentSrvMsg.getPaymentServiceMessageId();
			}
		}
		return 0L;
	}

	/*
	 * This method will check whether billing account ids are having length >= 13 or less
	 * from a given list of payment records.
	 *
	 * @param initializes
	 * 				paymentList - Payment rec List
	 * @return boolean - true - length is 13 or greater
	 * 					false - length is less than 13
	 *
	 * @throws  EPWFDAOException
	 *
	 */
	private boolean checkBillAccntIdLength(List<Payment> paymentList)
			throws EPWFDAOException {
		logger.debug("In checking and returning the length Billing account Ids for Multi payments");
		// Returns false at the first id whose trimmed length is under 13. Null ids are skipped,
		// and an empty list returns true. Example: ids of 13 and 12 characters give false.
		for (Payment paymentDetails : paymentList) {
			if (paymentDetails.getBillingApplicationAccntId() != null && paymentDetails.getBillingApplicationAccntId().trim().length() < 13) {
				return false;
			}
		}
		return true;
	}


	/*
	 * This method will return Address from a given list of payment records.
	 *
	 * @param initializes
	 * 				paymentList - Payment rec List
	 * @return Address - returns null or address based on list
	 *
	 * @throws  EPWFDAOException
	 *
	 */
	private Address getBillingAddressPresentForMultiPayments(
			List<Payment> paymentList) throws EPWFDAOException {
		logger.debug("In checking and returning the address for Multi payments");

		// Checks the payments in list order, and each payment's addresses, and returns the first
		// address whose type matches BLG ignoring case. It also stores the payment that owns that
		// address in the static billingPaymentDetails. When no group member has such an address,
		// it returns null and the field keeps its earlier value.
		for (Payment paymentDetails : paymentList) {
			for (PaymentAddress paymentAddr : paymentDetails
					.getPaymentAddresses()) {
				if (EPWFReferenceDataConstants.ADDRESS_TYPE.BLG.name()
						.equalsIgnoreCase(paymentAddr.getAddressTypeCd())) {

					logger.info("The adddress is not null "
							+ paymentAddr.getAddress());
					billingPaymentDetails = paymentDetails;
					return paymentAddr.getAddress();
				}
			}
		}
		return null;
	}

	/*
	 * This method will return Address from a given payment records.
	 *
	 * @param initializes
	 * 				paymentDetails - Payment rec
	 * @return Address - returns null or address based on list
	 *
	 * @throws  EPWFDAOException
	 *
	 */
	private Address getBillingAddressPresentForSinglePayments(
			Payment paymentDetails) throws EPWFDAOException {
		logger.debug("In checking and returning the address for single payments");

		// Returns the first address whose type code matches BLG ignoring case. A null result sends
		// the message to the failure list.
		for (PaymentAddress paymentAddr : paymentDetails.getPaymentAddresses()) {
			if (EPWFReferenceDataConstants.ADDRESS_TYPE.BLG.name()
					.equalsIgnoreCase(paymentAddr.getAddressTypeCd())) {

				logger.info("The adddress is not null "
						+ paymentAddr.getAddress());
				return paymentAddr.getAddress();
			}
		}
		return null;
	}

	/**
	 * This method will update the status of the payment service message table
	 * record
	 *
	 * @param initializes
	 *            paymentServiceMessageTableDao - PSM table EJB
	 *            successPaySvcMsgIdList - List of payment service message Ids
	 *            which by location are eligible for US-Mail document
	 *
	 **/
	private void updateSuccessRecords(
			PaymentServiceMessageTableDao paymentServiceMessageTableDao,
			List<Long> successPaySvcMsgIdList) throws EPWFDAOException,
			ServiceLocatorException {
		logger.info("Updating the Success Records....");
		// Marks every id Notification_Sent with an empty response code and description, through
		// updateNotificationPSMRecord, which looks up its own DAO.
		updateNotificationPSMRecord(successPaySvcMsgIdList,
				EPWFReferenceDataConstants.SERVICE_STATUS_CD.Notification_Sent
						.name(), "", "");

		logger.info("Updating the Success Record as Notification_Sent");
	}

	/**
	 * This method will update the status of the payment service message table
	 * record
	 *
	 * @param initializes
	 *            paymentServiceMessageTableDao - PSM table EJB
	 *            failurePaySvcMsgIdList - List of payment service message Ids
	 *            which by location are not eligible for US-Mail document
	 *
	 **/
	private void updateFailureRecords(
			PaymentServiceMessageTableDao paymentServiceMessageTableDao,
			List<Long> failurePaySvcMsgIdList) throws EPWFDAOException,
			ServiceLocatorException {

		logger.info("Billing Address Details are not present");
		// Sets each id to Notification_Failed with response code ACH Conf and the description
		// saying the billing address is missing.
		updateNotificationPSMRecord(failurePaySvcMsgIdList,
				EPWFReferenceDataConstants.SERVICE_STATUS_CD.Notification_Failed
						.name(), ACHCONF, BILLING_ADDRESS_NOTPRESENT);
	}

	/**
	 * Updates each id on its own: load the record, set the status and response fields, stamp the
	 * audit fields, then merge. An id that fails to load or merge, including 0L or a null entity,
	 * is reported by an email alarm and the loop continues, so one bad id does not stop the
	 * others.
	 */
	public void updateNotificationPSMRecord(List<Long> psmIdList,
			String serviceStatus, String serviceResCd,
			String serviceResponseDsc) throws ServiceLocatorException {

		PaymentServiceMessageTableDao psmDao = null;
		// Only a ServiceLocatorException from this lookup reaches the caller; every per-id failure
		// is handled inside the loop.
		psmDao = (PaymentServiceMessageTableDao) ServiceLocator.getInstance()
				.getEJB(
						"com.minozo.epwf.services.dao.PaymentServiceMessageTableDao");
		for (int i = 0; i < psmIdList.size(); i++) {
			PaymentServiceMessageTable psmRec = null;
			try {
				psmRec = psmDao.findEntityById(psmIdList.get(i));
				psmRec.setServiceStatusCd(serviceStatus);
				psmRec.setServiceResponseCd(serviceResCd);
				psmRec.setServiceResponseDsc(serviceResponseDsc);
				// The last-update time is the current clock, and the updater is always the fixed
				// user EPWF_APP.
				psmRec.getAuditFields().setLastUpdateDate(
						new Timestamp(new Date().getTime()));
				psmRec.getAuditFields().setLastUpdatedBy("EPWF_APP");
				psmDao.mergeEntity(psmRec);
			} catch (Exception e) {

				logger.info("Error updating PSM Notification Record in ACHExtractforDoc1Process.");
				AlarmLogger
						.sendEmail(
								psmIdList.get(i).toString(),
								EPWFProcessDef.BatchProcesses.ACHDocProc
										.toString(),
								"Error updating PSM Notification Record",
								"Error updating Notification record in PaymentServiceMessage Table.");
			}
		}
	}

	private List<List<Payment>> getMultiPmtRecords(
			List<PaymentServiceMessage> paymentServiceMsgList)
			throws ServiceLocatorException, EPWFDAOException {

		Long paymentId = 0L;
		Payment paymentDetails = new Payment();
		List<Payment> paymentList = new ArrayList<Payment>();
		List<List<Payment>> multiPaymentsList = new ArrayList<List<Payment>>();
		String prevPayVerRefVal = "";
		boolean isfirsrPaymRecord = true;
		PaymentDao paymentDao = (PaymentDao) ServiceLocator.getInstance()
				.getEJB("com.minozo.epwf.services.dao.PaymentDao");

		// Groups are built from runs of consecutive messages, so the input must already be ordered
		// by verification reference value. Example: values A, a, B, A give [[A, a], [B], [A]],
		// because matching ignores case and only the previous value is compared.
		for (PaymentServiceMessage paymentSrvMsg : paymentServiceMsgList) {
			paymentId = paymentSrvMsg.getPayment().getPaymentId();
			// Get the payment details.
			paymentDetails = paymentDao.getCompletePayment(paymentId);
			String currPayVerRefVal = paymentDetails
					.getPaymentVerificationRefVal();

			// isfirsrPaymRecord lets the first payment start the first group, because
			// prevPayVerRefVal starts empty. The current value must be non-null, since
			// equalsIgnoreCase is called on it.
			if ((currPayVerRefVal.equalsIgnoreCase(prevPayVerRefVal))
					|| isfirsrPaymRecord) {
				paymentList.add(paymentDetails);
			}

			else {
				// A new value closes the current group and starts the next one with this payment.
				logger.info("No.of Multipayments Related to "
						+ currPayVerRefVal + " :: " + paymentList.size());
				multiPaymentsList.add(paymentList);
				paymentList = new ArrayList<Payment>();
				paymentList.add(paymentDetails);
			}

			isfirsrPaymRecord = false;
			prevPayVerRefVal = currPayVerRefVal;
		}
		// Adds the final group, which no later value change closes; an empty input returns an
		// empty list.
		if (!paymentList.isEmpty()) {
			multiPaymentsList.add(paymentList);
			logger.info("No.of Last Multipayments Related  :: "
					+ paymentList.size());
		}
		return multiPaymentsList;
	}

	private int createMultiACHConfirmationFile(
			List<PaymentServiceMessage> paymentServiceMsgList,
			BufferedWriter achFileBufferedWriter) {
		logger.info("(+) createMultiACHConfirmationFile()");
		Long paymentId = 0L;
		Long paymentServiceMessageId = 0L;
		int numberOfNotificationRec = 0;
		List<Long> successPaySvcMsgIdList = new ArrayList<Long>();
		List<Long> failurePaySvcMsgIdList = new ArrayList<Long>();

		try {

			/*
			 * Get the Entity beans
			 */
			PaymentServiceMessageTableDao paymentServiceMessageTableDao = (PaymentServiceMessageTableDao) ServiceLocator
					.getInstance().getEJB(
							"com.minozo.epwf.services.dao.PaymentServiceMessageTableDao");

			// Each inner list becomes one letter for one verification reference value.
			List<List<Payment>> multiPaymentsList = getMultiPmtRecords(paymentServiceMsgList);

			logger.info("MultiPaymentsListSize :: " + multiPaymentsList.size());
			for (List<Payment> paymentList : multiPaymentsList) {
				logger.info("Each Payment List Contains  :: "
						+ paymentList.size());
				// Each group gets one billing address, taken from the first payment that has a BLG
				// address. That address decides success or failure for every payment in the group.
				Address billingAddress = getBillingAddressPresentForMultiPayments(paymentList);

				logger.info("The PaymentList Batch is eligible for US_Mail based on Address..."
						+ billingAddress);
				// A group of n payments that has an address writes LTRINVID and LTRINVHDR from the
				// first payment, one LTREFTDET per payment, and one LTREFTCON at the end. Example:
				// n = 3 writes six lines and adds one to the letter count.
				for (int i = 0; i < paymentList.size(); i++) {
					Payment paymentDetails = paymentList.get(i);
					paymentId = paymentDetails.getPaymentId();
					// Get the Payment Service Message Id for the payment
					paymentServiceMessageId = getPaymentServiceMessageIdByPaymentId(
							paymentServiceMsgList, paymentId);

					// The message id was found in the input list by payment id, so each group
					// member is marked sent or failed on its own.
					if( billingAddress != null) {
						successPaySvcMsgIdList.add(paymentServiceMessageId);

						// The header pair uses the first payment of the group, together with that
						// payment's message id.
						if (i == 0) {
							numberOfNotificationRec++;
							achFileBufferedWriter
									.write(buildLTRINVIDRecord(paymentDetails,
											"Multi"));
							achFileBufferedWriter.newLine();

							achFileBufferedWriter
									.write(buildLTRINVHDRRecord(paymentDetails,
											paymentServiceMessageId,
											billingAddress));
							achFileBufferedWriter.newLine();
						}

						achFileBufferedWriter
								.write(buildLTREFTDETRecord(paymentDetails));
						achFileBufferedWriter.newLine();
						if (i == paymentList.size() - 1) {
							// The contact line uses the payment whose billing address was found,
							// read from the static field, which need not be the last payment of
							// the group.
							achFileBufferedWriter
									.write(buildLTREFTCONRecord(billingPaymentDetails));
							achFileBufferedWriter.newLine();
						}

					} else {
						logger.info("The PaymentMessageId failed for US_Mail in multipmt..."
								+ paymentServiceMessageId);
						failurePaySvcMsgIdList.add(paymentServiceMessageId);
					}

				}
			}
			// Status updates run after all groups are written, failures before successes. An
			// exception caught below skips both updates, leaving those messages pending even
			// though some of their lines may already be in the file.
			if (!failurePaySvcMsgIdList.isEmpty()) {
				updateFailureRecords(paymentServiceMessageTableDao,
						failurePaySvcMsgIdList);
			}
			if (!successPaySvcMsgIdList.isEmpty()) {
				updateSuccessRecords(paymentServiceMessageTableDao,
						successPaySvcMsgIdList);
			}
		} catch (IOException e) {
			// Exceptions are handled here, and the count reached so far is returned. processBatch
			// carries on, and the trailer counts the letters started before the failure.
			logger.error("Exception while creating/writing ACH Confirmation File "
					+ e.getMessage(), e);
			AlarmLogger.sendMessage(5020);
		} catch (ServiceLocatorException e) {
			logger.error("Service Locator Exception " + e.getMessage(), e);
			AlarmLogger.sendMessage(9000);
		} catch (EPWFDAOException e) {
			logger.error("DAO Service Exception " + e.getMessage(), e);
			AlarmLogger.sendMessage(9001);
		}
		logger.info("(-) createMultiACHConfirmationFile()");
		return numberOfNotificationRec;
	}

	private int createACHConfirmationFile(
			List<PaymentServiceMessage> paymentServiceMsgList,
			BufferedWriter achFileBufferedWriter) {
		logger.info("(+) createACHConfirmationFile()");
		Payment paymentDetails = new Payment();
		Long paymentId = 0L;
		Long paymentServiceMessageId = 0L;
		int numberOfNotificationRec = 0;
		List<Long> successPaySvcMsgIdList = new ArrayList<Long>();
		List<Long> failurePaySvcMsgIdList = new ArrayList<Long>();

		try {
			/*
			 * Get the Entity beans
			 */
			PaymentDao paymentDao = (PaymentDao) ServiceLocator.getInstance()
					.getEJB("com.minozo.epwf.services.dao.PaymentDao");

			PaymentServiceMessageTableDao paymentServiceMessageTableDao = (PaymentServiceMessageTableDao) ServiceLocator
					.getInstance().getEJB(
							"com.minozo.epwf.services.dao.PaymentServiceMessageTableDao");

			// Each message is one letter of four lines (LTRINVID, LTRINVHDR, LTREFTDET,
			// LTREFTCON), all built from the same payment. Example: five messages, two of them
			// without a billing address, write twelve lines, return 3 and mark two messages
			// failed.
			for (PaymentServiceMessage paymentSrvMsg : paymentServiceMsgList) {
				paymentId = paymentSrvMsg.getPayment().getPaymentId();
				paymentServiceMessageId = paymentSrvMsg
						.getPaymentServiceMessageId();

				// Get the payment details.
				paymentDetails = paymentDao.getCompletePayment(paymentId);
				// The payment is loaded in full so its addresses are available for the BLG check.
				Address billingAddress = getBillingAddressPresentForSinglePayments(paymentDetails);

				if (billingAddress != null) {
					successPaySvcMsgIdList.add(paymentServiceMessageId);
					numberOfNotificationRec++;
					achFileBufferedWriter
							.write(buildLTRINVIDRecord(paymentDetails, "Single"));
					achFileBufferedWriter.newLine();

					achFileBufferedWriter.write(buildLTRINVHDRRecord(
							paymentDetails, paymentServiceMessageId,
							billingAddress));
					achFileBufferedWriter.newLine();

					achFileBufferedWriter
							.write(buildLTREFTDETRecord(paymentDetails));
					achFileBufferedWriter.newLine();
					achFileBufferedWriter
							.write(buildLTREFTCONRecord(paymentDetails));
					achFileBufferedWriter.newLine();
				} else {
					failurePaySvcMsgIdList.add(paymentServiceMessageId);
				}
			}
			// Failed ids are updated before successful ones. Both lists hold only messages handled
			// before any exception, since an exception jumps past these updates.
			if (!failurePaySvcMsgIdList.isEmpty()) {
				updateFailureRecords(paymentServiceMessageTableDao,
						failurePaySvcMsgIdList);
			}
			if (!successPaySvcMsgIdList.isEmpty()) {
				updateSuccessRecords(paymentServiceMessageTableDao,
						successPaySvcMsgIdList);
			}

		} catch (IOException e) {
			logger.error("Exception while creating/writing ACH Confirmation File "
					+ e.getMessage(), e);
			AlarmLogger.sendMessage(5020);
		} catch (ServiceLocatorException e) {
			logger.error("Service Locator Exception " + e.getMessage(), e);
			AlarmLogger.sendMessage(9000);
		} catch (EPWFDAOException e) {
			logger.error("DAO Service Exception " + e.getMessage(), e);
			AlarmLogger.sendMessage(9001);
		}

		logger.info("(-) createACHConfirmationFile()");
		return numberOfNotificationRec;
	}

	/*
	 * Builds Header record with LETTHEAD and Returns the string.
	 *
	 * @returns header record string
	 */
	private String buildLETTHEADRecord() {

		logger.info("(+) buildLETTHEADRecord()");
		// Produces LETTERHEAD~timestamp~EFT~, with every field ending in the separator, the last
		// one included.
		String dateTmstpStr = DateUtil.timeStampFormatToHundrethString(DateUtil
				.getCurrentTimeStamp());

		StringBuffer headerRec = new StringBuffer();
		headerRec.append(ACHFile_LETTHEAD_RecordKey);
		headerRec.append(colSeperator);
		headerRec.append(dateTmstpStr);
		headerRec.append(colSeperator);
		headerRec.append(ACHFile_LETTHEAD_SourceSystem);
		headerRec.append(colSeperator);

		logger.info("(-) buildLETTHEADRecord()");
		return headerRec.toString();
	}

	/*
	 * Builds the return address record and Returns the string.
	 *
	 * @returns return address record string
	 */
	private String buildQWESTADDRRecord() {

		logger.info("(+) buildQWESTADDRRecord()");
		StringBuffer addrRec = new StringBuffer();
		addrRec.append(ACHFile_Addr_RecordKey);
		addrRec.append(colSeperator);
		addrRec.append(ACHFile_MinozoAddr_AddressKey);
		addrRec.append(colSeperator);
		addrRec.append(ACHFile_Addr_Line1);
		addrRec.append(colSeperator);
		addrRec.append(colSeperator);
		addrRec.append(colSeperator);
		addrRec.append(colSeperator);
		addrRec.append(colSeperator);
		addrRec.append(ACHFile_Addr_Line2);
		addrRec.append(colSeperator);
		addrRec.append(colSeperator);
		addrRec.append(colSeperator);

		logger.info("(-) buildQWESTADDRRecord()");
		return addrRec.toString();
	}

	/*
	 * Builds LETTRINV Header record with Checking Account Status record and
	 * Returns the string.
	 *
	 * @returns LETTRINV Header record string
	 */
	private String buildLTRINVIDRecord(Payment paymentDetails,
			String paymentType) {

		logger.info("(+) buildLTRINVIDRecord()");
		// letterTypeCd stays null for any payment type not matched below, and is then appended as
		// the text null.
		String letterTypeCd = null;
		String currentDateTmstpStr = DateUtil
				.convertDateFormatter(new java.util.Date(System
						.currentTimeMillis()));
		StringBuffer invIdRec = new StringBuffer();
		invIdRec.append(ACHFile_LTRINVID_RecordKey);
		invIdRec.append(colSeperator);
		// Multi-payment letters always use EFTMP. Single letters map FB or P to EFTSP, AD or D to
		// EFTSD, and AP to EFTSA.
		if ("Multi".equalsIgnoreCase(paymentType)) {
			letterTypeCd = "EFTMP";
		} else if (EPWFReferenceDataConstants.PAYMENT_TYPE.FB.name()
				.equalsIgnoreCase(paymentDetails.getPaymentTypeCd())
				|| EPWFReferenceDataConstants.PAYMENT_TYPE.P.name()
						.equalsIgnoreCase(paymentDetails.getPaymentTypeCd())) {
			letterTypeCd = "EFTSP";
		} else if (EPWFReferenceDataConstants.PAYMENT_TYPE.AD.name()
				.equalsIgnoreCase(paymentDetails.getPaymentTypeCd())
				|| EPWFReferenceDataConstants.PAYMENT_TYPE.D.name()
						.equalsIgnoreCase(paymentDetails.getPaymentTypeCd())) {
			letterTypeCd = "EFTSD";
		} else if (EPWFReferenceDataConstants.PAYMENT_TYPE.AP.name()
				.equalsIgnoreCase(paymentDetails.getPaymentTypeCd())) {
			letterTypeCd = "EFTSA";
		}
		String billingApplId = paymentDetails.getBillingApplicationAccntId();
		logger.info(" billingApplId :: " + billingApplId);
		// The region code must be non-null, since equalsIgnoreCase is called on it. A region other
		// than IR or OOR adds no fields here, leaving only the bank account type after the key.
		if (paymentDetails
				.getAcctRegionTypeCd()
				.equalsIgnoreCase(EPWFReferenceDataConstants.REGION_CD.IR.toString())) {

			invIdRec.append(letterTypeCd); // 1
			invIdRec.append(colSeperator);
			invIdRec.append(currentDateTmstpStr); // 2
			invIdRec.append(colSeperator);
			invIdRec.append(billingApplId); // 3
			invIdRec.append(colSeperator);
			// The IR layout splits the account id into 3, 3 and 4 characters plus the rest, so the
			// id needs at least 10 characters. Example: 1234567890123 gives 123, 456, 7890 and
			// 123.
			invIdRec.append(billingApplId.substring(0, 3)); // 4
			invIdRec.append(colSeperator);
			invIdRec.append(billingApplId.substring(3, 6)); // 5
			invIdRec.append(colSeperator);
			invIdRec.append(billingApplId.substring(6, 10)); // 6
			invIdRec.append(colSeperator);
			invIdRec.append(billingApplId.substring(10));
			invIdRec.append(colSeperator);
			// After the account fields come EFTRETURN, the payment id, the payment's creation date
			// and four empty fields.
			invIdRec.append(ACHFile_MinozoAddr_AddressKey);
			invIdRec.append(colSeperator);
			invIdRec.append(paymentDetails.getPaymentId());
			invIdRec.append(colSeperator);
			invIdRec.append(DateUtil.convertDateFormatter(paymentDetails
					.getAuditFields().getCreationDate()));
			invIdRec.append(colSeperator);
			invIdRec.append(colSeperator);
			invIdRec.append(colSeperator);
			invIdRec.append(colSeperator);
			invIdRec.append(colSeperator);

		} else if (paymentDetails.getAcctRegionTypeCd().equalsIgnoreCase(
				EPWFReferenceDataConstants.REGION_CD.OOR.toString())) {

			invIdRec.append(letterTypeCd); // 1
			invIdRec.append(colSeperator);
			invIdRec.append(currentDateTmstpStr); // 2
			invIdRec.append(colSeperator);
			invIdRec.append(billingApplId); // 3
			invIdRec.append(colSeperator);
			// OOR keeps the whole id in field 3 and leaves the four split fields empty, so both
			// regions produce the same number of fields before EFTRETURN.
			invIdRec.append(colSeperator); // 4
			invIdRec.append(colSeperator); // 5
			invIdRec.append(colSeperator); // 6
			invIdRec.append(colSeperator); // 7
			invIdRec.append(ACHFile_MinozoAddr_AddressKey);
			invIdRec.append(colSeperator);
			invIdRec.append(paymentDetails.getPaymentId());
			invIdRec.append(colSeperator);
			invIdRec.append(DateUtil.convertDateFormatter(paymentDetails
					.getAuditFields().getCreationDate()));
			invIdRec.append(colSeperator);
			invIdRec.append(colSeperator);
			invIdRec.append(colSeperator);
			invIdRec.append(colSeperator);
			invIdRec.append(colSeperator);
		}
		// The bank account type is the last field and is left empty when null or blank; its
		// separator is always written.
		if (!MiscUtils.isStringNullOrEmpty(paymentDetails.getBankAcctTypeCd())) {
			invIdRec.append(paymentDetails.getBankAcctTypeCd());
		}
		invIdRec.append(colSeperator);

		logger.info("(-) buildLTRINVIDRecord()");
		return invIdRec.toString();
	}

	/*
	 * Builds LETTRINV Account Status record and Returns the string.
	 *
	 * @returns LETTRINV Account Status record string
	 */
	private String buildLTRINVHDRRecord(Payment paymentDetails,
			Long paymentSrvMsgId, Address addressDetails) {
		logger.info("(+) buildLTRINVHDRRecord()");
		StringBuffer invHdRec = new StringBuffer();

		invHdRec.append(ACHFile_LTRINVHDR_RecordKey);
		invHdRec.append(colSeperator);

		// For CON customers the name is FIRST LAST in upper case, or whichever of the two is
		// present; when both are blank the field is empty. Other customer types use the business
		// name in upper case.
		if (EPWFReferenceDataConstants.CUSTOMER_TYPE.CON.name()
				.equalsIgnoreCase(paymentDetails.getCustomerTypeCd())) {
			if (!MiscUtils.isStringNullOrEmpty(paymentDetails.getFirstNm()) && !MiscUtils.isStringNullOrEmpty(paymentDetails.getLastNm())) {
				invHdRec
						.append(paymentDetails.getFirstNm().toUpperCase() + " "
								+ paymentDetails.getLastNm().toUpperCase());
			} else if (!MiscUtils.isStringNullOrEmpty(paymentDetails.getFirstNm()) && MiscUtils.isStringNullOrEmpty(paymentDetails.getLastNm())) {
				invHdRec.append(paymentDetails.getFirstNm().toUpperCase());
			} else if (MiscUtils.isStringNullOrEmpty(paymentDetails.getFirstNm()) && !MiscUtils.isStringNullOrEmpty(paymentDetails.getLastNm())) {
				invHdRec.append(paymentDetails.getLastNm().toUpperCase());
			}

		} else {
			if (!MiscUtils.isStringNullOrEmpty(paymentDetails.getBusinessNm())) {
				invHdRec.append(paymentDetails.getBusinessNm().toUpperCase());
			}

		}
		invHdRec.append(colSeperator);

		// add address
		if (!MiscUtils.isStringNullOrEmpty(addressDetails
				.getPrimaryDeliveryAdrs())) {
			invHdRec.append(addressDetails.getPrimaryDeliveryAdrs());
		}
		invHdRec.append(colSeperator);

		if (!MiscUtils.isStringNullOrEmpty(addressDetails
				.getSecondaryDeliveryAdrs())) {
			invHdRec.append(addressDetails.getSecondaryDeliveryAdrs());
		}
		invHdRec.append(colSeperator);

		invHdRec.append(colSeperator);
		invHdRec.append(colSeperator);
		invHdRec.append(colSeperator);
		if (!MiscUtils.isStringNullOrEmpty(addressDetails.getCityNm())) {
			invHdRec.append(addressDetails.getCityNm());
		}
		invHdRec.append(colSeperator);
		if (!MiscUtils.isStringNullOrEmpty(addressDetails.getStateCd())) {
			invHdRec.append(addressDetails.getStateCd());
		}
		invHdRec.append(colSeperator);
		if (!MiscUtils.isStringNullOrEmpty(addressDetails.getPostalCd())) {
			invHdRec.append(addressDetails.getPostalCd());
		}
		invHdRec.append(colSeperator);
		invHdRec.append(colSeperator);
		invHdRec.append(colSeperator);
		invHdRec.append(colSeperator);
		// Amounts are written in cents as whole numbers. The amount's string form becomes a
		// BigDecimal, is multiplied by 100, and intValue drops any remaining fraction. Example:
		// 45.67 gives 4567, and 12.345 gives 1234.
		invHdRec.append(new BigDecimal(paymentDetails.getPaymentAmt()
				.toString()).multiply(new BigDecimal(100)).intValue()

		);
		invHdRec.append(colSeperator);
		// The convenience fee follows in the same cent form, so this line carries the payment and
		// the fee separately.
		invHdRec.append(new BigDecimal(paymentDetails.getConvenienceFeeAmt()
				.toString()).multiply(new BigDecimal(100)).intValue()

		);
		invHdRec.append(colSeperator);
		logger.info("(-) buildLTRINVHDRRecord()");
		return invHdRec.toString();
	}

	/*
	 * Builds LETTRINV Account Status record and Returns the string.
	 *
	 * @returns LETTRINV Account Status record string
	 */
	private String buildLTREFTDETRecord(Payment paymentDetails) {

		logger.info("(+) buildLTREFTDETRecord()");
		StringBuffer eftDetRec = new StringBuffer();

		eftDetRec.append(ACHFile_LTREFTDET_RecordKey);
		eftDetRec.append(colSeperator);

		// For IR, the account id is dashed according to its trimmed length: more than 13
		// characters as 3-3-4-3-rest, exactly 13 as 3-3-4-rest. Example: 1234567890123 becomes
		// 123-456-7890-123. Shorter or null ids add nothing after the key.
		if (paymentDetails
				.getAcctRegionTypeCd()
				.equalsIgnoreCase(EPWFReferenceDataConstants.REGION_CD.IR.toString())) {
			if (paymentDetails.getBillingApplicationAccntId() != null && paymentDetails.getBillingApplicationAccntId().trim().length() > 13) {
				eftDetRec.append(paymentDetails
						.getBillingApplicationAccntId().substring(0, 3)
						+ "-"
						+ paymentDetails.getBillingApplicationAccntId()
								.substring(3, 6)
						+ "-"
						+ paymentDetails.getBillingApplicationAccntId()
								.substring(6, 10)
						+ "-"
						+ paymentDetails.getBillingApplicationAccntId()
								.substring(10, 13)
						+ "-"
						+ paymentDetails.getBillingApplicationAccntId()
								.substring(13));
				eftDetRec.append(colSeperator);
				// The amount is the payment plus the convenience fee, in cents. Example: 45.67 and
				// 1.50 give 4717.
				eftDetRec
						.append(new BigDecimal(paymentDetails.getPaymentAmt()
								.toString())
								.add(new BigDecimal(paymentDetails
										.getConvenienceFeeAmt().toString()))
								.multiply(new BigDecimal(100)).intValue());
				eftDetRec.append(colSeperator);
				eftDetRec
						.append(DateUtil
								.convertDateFormatter(paymentDetails
										.getAuditFields().getCreationDate()));
				eftDetRec.append(colSeperator);
			} else if (paymentDetails.getBillingApplicationAccntId() != null && paymentDetails.getBillingApplicationAccntId().trim().length() == 13) {
				eftDetRec.append(paymentDetails
						.getBillingApplicationAccntId().substring(0, 3)
						+ "-"
						+ paymentDetails.getBillingApplicationAccntId()
								.substring(3, 6)
						+ "-"
						+ paymentDetails.getBillingApplicationAccntId()
								.substring(6, 10)
						+ "-"
						+ paymentDetails.getBillingApplicationAccntId()
								.substring(10));
				eftDetRec.append(colSeperator);
				eftDetRec
						.append(new BigDecimal(paymentDetails.getPaymentAmt()
								.toString())
								.add(new BigDecimal(paymentDetails
										.getConvenienceFeeAmt().toString()))
								.multiply(new BigDecimal(100)).intValue());
				eftDetRec.append(colSeperator);
				eftDetRec
						.append(DateUtil
								.convertDateFormatter(paymentDetails
										.getAuditFields().getCreationDate()));
				eftDetRec.append(colSeperator);
			}
		} else if (paymentDetails.getAcctRegionTypeCd().equalsIgnoreCase(
				EPWFReferenceDataConstants.REGION_CD.OOR.toString())) {
			// OOR writes the id as stored, with no dashes and no length check.
			eftDetRec.append(paymentDetails.getBillingApplicationAccntId());
			eftDetRec.append(colSeperator);
			eftDetRec
					.append(new BigDecimal(paymentDetails.getPaymentAmt()
							.toString())
							.add(new BigDecimal(paymentDetails
									.getConvenienceFeeAmt().toString()))
							.multiply(new BigDecimal(100)).intValue());
			eftDetRec.append(colSeperator);
			eftDetRec
					.append(DateUtil
							.convertDateFormatter(paymentDetails
									.getAuditFields().getCreationDate()));
			eftDetRec.append(colSeperator);
		}

		logger.info("(-) buildLTREFTDETRecord()");
		return eftDetRec.toString();
	}

	/*
	 * Builds LETTRINV Account Status record and Returns the string.
	 *
	 * @returns LETTRINV Account Status record string
	 */
	private String buildLTREFTCONRecord(Payment paymentDetails) {

		logger.info("(+) buildLTREFTCONRecord()");
		StringBuffer eftConRec = new StringBuffer();
		eftConRec.append(ACHFile_LTREFTCON_RecordKey);
		eftConRec.append(colSeperator);
		// The constant sits on the left of each equalsIgnoreCase, so a null region or customer
		// type falls through instead of throwing. IR and OOR each map CON, SBG, BGS and WBG to a
		// contact string from the properties. An unknown customer type writes two empty fields,
		// and any other region writes only the key.
		if (EPWFReferenceDataConstants.REGION_CD.IR.toString()
				.equalsIgnoreCase(paymentDetails.getAcctRegionTypeCd())) {
			if (EPWFReferenceDataConstants.CUSTOMER_TYPE.CON.name()
					.equalsIgnoreCase(paymentDetails.getCustomerTypeCd())) {
				eftConRec.append(IR_CON_ContactNbrAndType);
				eftConRec.append(colSeperator);
			} else if (EPWFReferenceDataConstants.CUSTOMER_TYPE.SBG.name()
					.equalsIgnoreCase(paymentDetails.getCustomerTypeCd())) {
				eftConRec.append(IR_SBG_ContactNbrAndType);
				eftConRec.append(colSeperator);
			} else if (EPWFReferenceDataConstants.CUSTOMER_TYPE.BGS.name()
					.equalsIgnoreCase(paymentDetails.getCustomerTypeCd())) {
				eftConRec.append(IR_BGS_ContactNbrAndType);
				eftConRec.append(colSeperator);
			} else if (EPWFReferenceDataConstants.CUSTOMER_TYPE.WBG.name()
					.equalsIgnoreCase(paymentDetails.getCustomerTypeCd())) {
				eftConRec.append(IR_WBG_ContactNbrAndType);
				eftConRec.append(colSeperator);
			} else {
				logger.debug("Customer Type is invalid for payment id "
						+ paymentDetails.getPaymentId());
				eftConRec.append(colSeperator);
				eftConRec.append(colSeperator);
			}
		} else if (EPWFReferenceDataConstants.REGION_CD.OOR.toString()
				.equalsIgnoreCase(paymentDetails.getAcctRegionTypeCd())) {
			if (EPWFReferenceDataConstants.CUSTOMER_TYPE.CON.name()
					.equalsIgnoreCase(paymentDetails.getCustomerTypeCd())) {
				eftConRec.append(OOR_CON_ContactNbrAndType);
				eftConRec.append(colSeperator);
			} else if (EPWFReferenceDataConstants.CUSTOMER_TYPE.SBG.name()
					.equalsIgnoreCase(paymentDetails.getCustomerTypeCd())) {
				eftConRec.append(OOR_SBG_ContactNbrAndType);
				eftConRec.append(colSeperator);
			} else if (EPWFReferenceDataConstants.CUSTOMER_TYPE.BGS.name()
					.equalsIgnoreCase(paymentDetails.getCustomerTypeCd())) {
				eftConRec.append(OOR_BGS_ContactNbrAndType);
				eftConRec.append(colSeperator);
			} else if (EPWFReferenceDataConstants.CUSTOMER_TYPE.WBG.name()
					.equalsIgnoreCase(paymentDetails.getCustomerTypeCd())) {
				eftConRec.append(OOR_WBG_ContactNbrAndType);
				eftConRec.append(colSeperator);
			} else {
				logger.debug("Customer Type is invalid for payment id "
						+ paymentDetails.getPaymentId());
				eftConRec.append(colSeperator);
				eftConRec.append(colSeperator);
			}
		}

		logger.info("(-) buildLTREFTCONRecord()");
		return eftConRec.toString();
	}

	/*
	 * Builds Trailer record with LETTTRAIL and Returns the string.
	 *
	 * @returns Trailer record string
	 */
	private String buildLETTTRAILRecord(int nbrOfRecs) {
		logger.info("(+) buildLETTTRAILRecord()");

		StringBuffer trailerRec = new StringBuffer();
		// The count is the number of letters, not lines, as passed in by closeArchDestFile.
		// Example: a run with 4 letters produces LETTTRAIL ~4~.
		trailerRec.append(ACHFILE_TRAIL_RecordKey);
		trailerRec.append(colSeperator);
		trailerRec.append(nbrOfRecs);
		trailerRec.append(colSeperator);
		logger.info("(-) buildLETTTRAILRecord()");
		return trailerRec.toString();

	}

	/**
	 * Extract passed Payment Service Message ids using chunck of 900
	 *
	 * @param <List>
	 *            psvmList - PaymentServiceMessage list which need to be
	 *            extracted
	 * @throws <EPWFDAOException>
	 * @return constructed prams in predefined delimited notations.
	 */
	public static String[] getDelimtedContent(List psvmList)
			throws EPWFDAOException {
		// Static and independent of instance state. Each list element is written using its
		// toString inside single quotes.
		logger.info("getDelimtedContent(+)");
		int i = 0;
		int j = 0;
		String[] consrtuctedParam = null;
		int arrayPointer = 0;
		// Ids are packed 900 per string, each in single quotes and separated by commas. For
		// example, 1000 ids give two entries: the first holds 900 ids and the second 100. An empty
		// list yields an empty array.
		consrtuctedParam = new String[(psvmList.size() + 899) / 900];
		try {

			// The outer loop fills one string per chunk. The inner loop appends up to 900 ids and
			// breaks as soon as the list runs out.
			while (i <= psvmList.size() - 1) {
				consrtuctedParam[arrayPointer] = "";
				while (j <= 899) {
					consrtuctedParam[arrayPointer] = consrtuctedParam[arrayPointer]
							.concat("'" + psvmList.get(i++) + "',");
					j++;
					if (i > psvmList.size() - 1) {
						break;
					}
				}

				// Drops the trailing comma. Example: ids 5 and 7 give '5','7'.
				consrtuctedParam[arrayPointer] = consrtuctedParam[arrayPointer]
						.substring(0,
								consrtuctedParam[arrayPointer].length() - 1);

				logger.info("Paymen Service message Ids array no & Values..."
						+ arrayPointer + "    "
						+ consrtuctedParam[arrayPointer]);
				j = 0;
				arrayPointer++;

			}
		} catch (Exception e) {
			logger.error(
					"Error while delimiting the Payment Service Message Ids", e);
			// Any failure while building the strings is wrapped as EPWFDAOException code 1002,
			// with the original exception as its cause.
			throw new EPWFDAOException(1002,
					"Exception While Updating Failure Records in BatchACH", e);

		}
		logger.info("getDelimtedContent(-)");
		return consrtuctedParam;
	}

}
