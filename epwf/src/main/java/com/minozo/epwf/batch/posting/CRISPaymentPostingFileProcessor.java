/*
 * Builds a fixed-width posting text file from settled payments and records it as a batch
 * transaction. processBatch loads the payments and hands them to populateFileDetails, which turns
 * each payment into one EPWFPaymentPostingFile record and creates the dated file. It then takes a
 * batch sequence number, persists an Inprogress batch transaction, and writes a header line, one
 * detail line per record and a trailer. It then marks the batch Sent. For each payment it triggers
 * a wait event and stores a batch membership. Failures raise AlarmLogger codes and, for most
 * steps, send an e-mail whose subject is kept in the shared static paymentPostingFileEmailSubject.
 */
package com.minozo.epwf.batch.posting;

import com.minozo.epwf.batch.EPWFBatchProcessorBase;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.DateUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.utils.NotificationProcessHelper;
import com.minozo.epwf.common.utils.WaitActivityHelper;
import com.minozo.epwf.model.Address;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.BatchMemebership;
import com.minozo.epwf.model.BatchTransaction;
import com.minozo.epwf.model.EPWFPaymentPostingFile;
import com.minozo.epwf.model.EntityAllocation;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.PaymentAddress;
import com.minozo.epwf.model.PaymentServiceMessage;
import com.minozo.epwf.services.dao.BatchTransactionDao;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * This class constructs and Creates the CRIS Payment Posting File from
 * EPWF_PAYMENT table for Payments with Status"Settlement_Completed".
 * 
 */

public class CRISPaymentPostingFileProcessor extends EPWFBatchProcessorBase<String> {

	private enum REC_TYPE {
		H, I, T
	};

	/**
	 * Shared by the static helpers below; each one logs entry and exit markers.
	 */
	private static Log log = LogFactory.getLog(CRISPaymentPostingFileProcessor.class);

	/**
	 * Read once when the class loads; it is the directory the posting file is created in.
	 */
	private static String epwfPaymentPostingFileDestinationLoc = MiscUtils.getApplicationProperty(
			"EPWFPaymentPostingFile",
			"destinationLocation");
	/**
	 * Set by populateFileDetails just before each sendFailureNotification call. Because it is
	 * static, a value from one run stays until the next assignment.
	 */
	private static String paymentPostingFileEmailSubject = null;
	/**
	 * A single space that fills blank fields. writeToPaymentPostingFile also treats a field equal
	 * to it as blank and skips zero padding for that field.
	 */
	private static String filler = " ";
	/**
	 * Interest amount used for every record; the detail writer turns zero into nine zeros.
	 */
	private static int dfiller = 0;

	/**
	 * Width the batch sequence number is padded to in the header's 4-character field.
	 */
	private static int BATCH_SEQ_NUM_LENGTH = 4;
	/**
	 * Width passed to MiscUtils.formatAmtPerCRISFormat for the transaction amount.
	 */
	private static int TRANSACTION_AMT_LENGTH = 11;
	/**
	 * Width passed to the zero-padding helper for a non-blank serial number, matching the
	 * 7-character detail field.
	 */
	private static int SERIAL_NO_LENGTH = 7;
	/**
	 * Width passed to the zero-padding helper for a non-blank original transaction key, matching
	 * its 15-character field.
	 */
	private static int ORIGINAL_TRANS_KEY_LENGTH = 15;
	/**
	 * Width passed to the zero-padding helper for the transaction key, matching its 15-character
	 * field.
	 */
	private static int TRANS_KEY_LENGTH = 15;
	/**
	 * Written into the header and into each detail record, and stored as the batch transaction's
	 * source application code.
	 */
	private static String VENDOR_ID = "EPWF";

	/**
	 * Replaced with a new instance for each payment in the detail loop before it is persisted.
	 */
	private static BatchMemebership batchMemebership = null;

	@Override
	public Map<String, ArrayList<String>> getKeyValues() {
		// Supplies no key values to the base processor.
		return null;
	}

	/**
	 * Main Method.
	 */
	@Override
	public void processBatch(Map<String, String> arguments) {
		log.info("(+)CRISPaymentPostingFileProcessor processBatch()");

		try {

			PaymentDao paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB(
					"com.minozo.epwf.services.dao.PaymentDao");

			// Only payments whose status equals the Settlement_Completed reference value are
			// selected.
			List<Payment> paymentList = paymentDao.getAllPaymentsByStatus(EPWFReferenceDataConstants.PAYMENT_STATUS.Settlement_Completed.toString());

			log.info("paymentList Size :" + paymentList.size());

			if (paymentList != null && paymentList.size() > 0) {
				// A false result means a handled failure; populateFileDetails has already raised
				// the alarm or sent the e-mail for it.
				if (!populateFileDetails(paymentList)) {
					log.info(" There was an error while creating the payment posting file ");
				}
			} else {
				log.info("There are no records in Settlement_Completed status. Exiting job.");
			}

		} catch (ServiceLocatorException e) {
			// Alarm 9000 marks a service lookup failure and 9001 a DAO failure, the same codes the
			// helpers below use.
			log.error("Service Locator Exception" + e);
			AlarmLogger.sendMessage(9000);
		} catch (EPWFDAOException e) {
			log.error("Error occured while persisting/Updating/Retrieving records to/from database" + e);
			AlarmLogger.sendMessage(9001);
		}

		log.info("(-)CRISPaymentPostingFileProcessor processBatch()");
	}

	/**
	 * Returns true once the trailer is written and the batch is marked Sent, even if some wait
	 * triggers failed. Those failures are reported by e-mail at the end. Most failures return
	 * false after an alarm, and some also send an e-mail. Any unexpected exception goes to the
	 * outer catch, which sends an e-mail.
	 */
	public static boolean populateFileDetails(List<Payment> paymentList) throws ServiceLocatorException,
			EPWFDAOException {

		log.info("(+) populateFileDetails()");
		File epwfDataFileDestination = null;
		File paymentpostingFile = null;
		FileWriter paymentPostingFileWritter = null;
		BufferedWriter paymentPostingFileBufferedWriter = null;
		StringBuffer failedPaymentIdStr = new StringBuffer();
		List<EPWFPaymentPostingFile> epwfPaymentPostingFileList = new ArrayList<EPWFPaymentPostingFile>();
		// The run date is appended to the configured file name, so runs on the same day share one
		// file name.
		String currentDate = DateUtil.dateFormattoString(new Date(System.currentTimeMillis()));
		boolean isNotifySuccessful = false;
		// Base e-mail text; the failed payment ids are appended to it when wait triggers fail.
		String emailContent = "There was an error while creating the payment posting file  ";
		String failedPaymentsContent = "Following are the payment ids for which wait notification failed : ";
		BatchTransactionDao batchTransactionDao = (BatchTransactionDao) ServiceLocator.getInstance().getEJB(
				"com.minozo.epwf.services.dao.BatchTransactionDao");
		String epwfPaymentPostingFileName = MiscUtils.getApplicationProperty(
				"EPWFPaymentPostingFile",
				"fileName");
		Long batchTransactionSeqNum = null;
		int totalNumberOfRecords = 0;

		try {

			Set<EntityAllocation> entityAllocSet = null;

			// Each payment gives exactly one record. A payment with exactly one entity allocation
			// uses that allocation's amount, entity and serial number. A payment with none or
			// several, or whose lookup returned null, uses the whole payment amount and blank
			// allocation fields.
			for (Payment paymentDetails : paymentList) {
				entityAllocSet = getAllEntiyAllocationForPaymentId(paymentDetails);
				if (entityAllocSet != null && entityAllocSet.size() == 1) {
					for (EntityAllocation entityAlloc : entityAllocSet) {
						EPWFPaymentPostingFile epwfPaymentPostingFile = populateEPWFPaymentPostingList(paymentDetails,
								entityAlloc);
						epwfPaymentPostingFileList.add(epwfPaymentPostingFile);
					}
				} else {
					EPWFPaymentPostingFile epwfPaymentPostingFile = populateEPWFPaymentPostingList(paymentDetails, null);
					epwfPaymentPostingFileList.add(epwfPaymentPostingFile);
				}

			}

			log.info("epwfPaymentPostingFileList Size : " + epwfPaymentPostingFileList.size());

			// ========================================================================
			// Creating the new path and creating a new file
			// ========================================================================

			epwfDataFileDestination = new File(epwfPaymentPostingFileDestinationLoc);
			// The directory is created on demand so the first run on a new host can write the
			// file.
			if (!epwfDataFileDestination.isDirectory()) {
				epwfDataFileDestination.mkdirs();
			}

			// Setting the name for the file: configured name + current date + .txt
			epwfPaymentPostingFileName = epwfPaymentPostingFileName + currentDate + ".txt";

			// Full Path for the newly created file
			String paymentpostingFileName = epwfDataFileDestination + "/"
					+ epwfPaymentPostingFileName;

			try {
				paymentpostingFile = new File(paymentpostingFileName);
				// An existing file of the same name is kept here, but the FileWriter opened later
				// truncates it, so a same-day rerun replaces its contents.
				if (!paymentpostingFile.exists()) {
					paymentpostingFile.createNewFile();
				}
			} catch (IOException ioEx) {
				// This failure happens before any database write, so nothing needs undoing; alarm
				// 5000 plus the ioexception e-mail subject.
				AlarmLogger.sendMessage(5000);
				log.error("Error While creating the Payment Posting File " + epwfPaymentPostingFileName + " "
						+ ioEx);

				paymentPostingFileEmailSubject = MiscUtils.getApplicationProperty(
						"EPWFPaymentPostingFile",
						"email.subject.ioexception");
				sendFailureNotification(emailContent, paymentPostingFileEmailSubject);
				return false;
			}

			// ========================================================================
			// Generating the Batch Sequence Number from the Database using a DAO
			// ========================================================================

			try {
				// The sequence number is drawn for the posting-request batch type. It is needed
				// both for the batch transaction row and for the header record.
				batchTransactionSeqNum = batchTransactionDao
						.generateBatchTransactionSeqNumber(EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP.XCASHPostingRequest.toString());
				log.info("Batch sequence number is : " + batchTransactionSeqNum);
			} catch (EPWFDAOException daoEx) {
				log.error("Error occured while persisting/Updating/Retrieving records to/from database" + daoEx);
				AlarmLogger.sendMessage(9001);
				return false;
			}

			// ========================================================================
			// Creating the Batch Transaction entry in the database
			// ========================================================================
			BatchTransaction batchTransaction = createBatchTransactionRecord(batchTransactionSeqNum, paymentList,
					epwfPaymentPostingFileName, new Long(epwfPaymentPostingFileList.size()));

			// The batch transaction's record count is the number of detail records, which equals
			// the number of payments. It stays Inprogress until after the trailer is written.
			log.info("Batch transaction Id created is : " + batchTransaction.getBatchTransactionId());

			try {
				// The writer is opened only after the batch transaction row exists. A failure here
				// returns false with that row still in its Inprogress status.
				paymentPostingFileWritter = new FileWriter(paymentpostingFile);
				paymentPostingFileBufferedWriter = new BufferedWriter(paymentPostingFileWritter);
			} catch (IOException ioEx) {
				AlarmLogger.sendMessage(5002);
				log.error("Error While creating the Payment Posting FileWritter object " + ioEx);
				paymentPostingFileEmailSubject = MiscUtils.getApplicationProperty(
						"EPWFPaymentPostingFile",
						"email.subject.ioexception");
				sendFailureNotification(emailContent, paymentPostingFileEmailSubject);
				return false;
			}

			// ========================================================================
			// Populating the Header record of the .txt file
			// ========================================================================

			if (!populateHeaderRecord(paymentPostingFileBufferedWriter, batchTransactionSeqNum, epwfPaymentPostingFileName)) {
				// A header failure raises alarm 5003 and returns without sending an e-mail.
				AlarmLogger.sendMessage(5003);
				return false;
			}

			// ========================================================================
			// Populating the Details record of the .txt file
			// ========================================================================
			Iterator<EPWFPaymentPostingFile> epwfPaymentPostingFiledtlsIterator = epwfPaymentPostingFileList.iterator();

			// Starting from an empty string makes the first record always trigger its wait event
			// and membership.
			String prevPaymentId = "";
			String currentPaymentId = "";
			while (epwfPaymentPostingFiledtlsIterator.hasNext()) {
				EPWFPaymentPostingFile epwfPaymentPostingFile = epwfPaymentPostingFiledtlsIterator.next();

				// =========================================================
				// Writing the record to the file.
				// =========================================================

				if (!writeToPaymentPostingFile(paymentPostingFileBufferedWriter, epwfPaymentPostingFile)) {
					// A failed detail write stops the whole file: the datafail subject is sent and
					// later records are not written.
					log.info(" Exception Occured while writing the payment Id: " + epwfPaymentPostingFile.getTransKey()
							+ " details to file");
					paymentPostingFileEmailSubject = MiscUtils
							.getApplicationProperty(
									"EPWFPaymentPostingFile",
									"email.subject.datafail");
					sendFailureNotification(emailContent, paymentPostingFileEmailSubject);
					return false;
				}
				// Counts only detail lines; the trailer adds 2 for the header and itself.
				totalNumberOfRecords++;
				currentPaymentId = epwfPaymentPostingFile.getTransKey();

				// =========================================================
				// Calling WaitActivityHelper to trigger the Wait Flow
				// =========================================================

				if (!(currentPaymentId.equals(prevPaymentId))) {

					// One event per payment id, e.g. transaction key 1234 gives
					// POSTING_REQUEST_BATCH_1234.
					String eventName = "POSTING_REQUEST_BATCH_" + epwfPaymentPostingFile.getTransKey();

					log.info("Event being triggererd/notified :" + eventName);

					try {

						// A false result or an exception does not stop the file; the id is only
						// collected for the closing e-mail.
						isNotifySuccessful = WaitActivityHelper.triggerWaitActivity(eventName);

					} catch (Exception e) {
						isNotifySuccessful = false;
						log.error("Caugth Exception While triggering the wait Activity : " + e);
						AlarmLogger.sendMessage(9002);
					}

					if (!isNotifySuccessful) {
						log.info("Adding payment Id : " + currentPaymentId + " To the failedPaymentIdStr");
						// Each id is followed by a comma, e.g. "101,102,", and the last comma is
						// stripped when the e-mail text is built.
						failedPaymentIdStr.append(epwfPaymentPostingFile.getTransKey() + ",");
					}

					// =========================================================
					// Persisting the BatchMembership entry for the payment.
					// =========================================================

					batchMemebership = new BatchMemebership();

					// The transaction key is the payment id's toString, so it parses back to the
					// same Long.
					batchMemebership.setPaymentId(Long.valueOf(epwfPaymentPostingFile.getTransKey()));
					batchMemebership.setAuditFields(new AuditingFields());
					// Links this payment to the batch transaction created above; a DAO exception
					// here goes to the outer catch.
					batchTransactionDao.creatBatchMembershipForBatchTransaction(batchTransaction.getBatchTransactionId(),
							batchMemebership);

				}

				// Remembering the last key lets consecutive records with the same key trigger and
				// persist only once.
				prevPaymentId = currentPaymentId;
			}

			// ========================================================================
			// Populating the Trailer record of the .txt file
			// ========================================================================
			if (!populateTrailerRecord(paymentPostingFileBufferedWriter, totalNumberOfRecords, epwfPaymentPostingFileName)) {
				// A trailer failure raises alarm 5004 and returns without an e-mail, after the
				// detail events and memberships were already created.
				AlarmLogger.sendMessage(5004);
				return false;
			}

			// ========================================================================
			// Updating the Status of the Batch Transaction to be Sent.
			// ========================================================================

			batchTransactionDao.updateBatchTransactionStatus(batchTransaction.getBatchTransactionId(),
					EPWFReferenceDataConstants.BATCH_STATUS_CD.Sent.toString(), "EPWF_APP", new Timestamp(
							Calendar.getInstance().getTimeInMillis()), null);

			// Example: collected ids "101,102," give "...payment posting file  Following are the
			// payment ids for which wait notification failed : 101,102".
			if (failedPaymentIdStr != null && failedPaymentIdStr.length() > 0) {

				emailContent = emailContent.concat(failedPaymentsContent).concat(
						failedPaymentIdStr.substring(0, failedPaymentIdStr.length() - 1));
				paymentPostingFileEmailSubject = MiscUtils.getApplicationProperty(
						"EPWFPaymentPostingFile",
						"email.subject.triggerwaitfail");
			} else {
				emailContent = emailContent.concat(epwfPaymentPostingFileName.toString());
			}

		}

		catch (Exception exception) {
			// Catches anything thrown above, including DAO exceptions from the membership and
			// status updates, and reports it with the generic exception subject.
			log.error("Exception Occured in populateFileDetails " + exception);
			paymentPostingFileEmailSubject = MiscUtils.getApplicationProperty(
					"EPWFPaymentPostingFile",
					"email.subject.exception");
			sendFailureNotification(emailContent, paymentPostingFileEmailSubject);
			return false;

		}

		finally {
			// The header, detail and trailer writers each end with flush, so the buffer is empty
			// here and closing the inner writer first loses no data.
			try {
				// The writers are not created when an earlier step failed.
				if (paymentPostingFileWritter != null) {
					paymentPostingFileWritter.close();
				}
				if (paymentPostingFileBufferedWriter != null) {
					paymentPostingFileBufferedWriter.close();
				}
			} catch (IOException e) {
				// A close failure raises alarm 5001 but does not change the method's result.
				AlarmLogger.sendMessage(5001);
				log.error("Buffered writers are not closed properly");
				e.printStackTrace();
			}
		}

		// =========================================================
		// Calling NotificationProcessHelper to send Batch Exceptions
		// =========================================================
		if (failedPaymentIdStr != null && failedPaymentIdStr.length() > 0) {
			// Runs only after the file is complete, so the subject here is the triggerwaitfail one
			// set above.
			sendFailureNotification(emailContent, paymentPostingFileEmailSubject);
		}

		log.info("(-)populateFileDetails");
		return true;

	}

	/**
	 * Sends the failure e-mail through the EPWF notification process.
	 * 
	 * @param emailContent
	 * @param subject
	 */

	public static void sendFailureNotification(String emailContent, String subject) {
		// Any exception from the notification call is logged and raised as alarm 9004, so a failed
		// e-mail never fails the batch.
		try {

			NotificationProcessHelper.invokeEPWFNotificationProcess(emailContent, subject, null);

		} catch (Exception e) {
			log.error("RemoteException while invoking the EPWF NotificationProcess");
			AlarmLogger.sendMessage(9004);
		}
	}

	/**
	 * Method for populating the Header Record. Header record contains :
	 * RECORD TYPE, VENDOR ID, FILE IDENTIFIER, DATE, TIME, SEQUENCE, FILLERs
	 * 
	 * @param paymentPostingFileBufferedWriter
	 * @param batchTransactionSeqNum
	 * @param epwfPaymentPostingFileName
	 */
	public static boolean populateHeaderRecord(BufferedWriter paymentPostingFileBufferedWriter, Long batchTransactionSeqNum,
			String epwfPaymentPostingFileName) {
		// The header is 1+8+44+8+4+4+281 = 350 characters when every value fits its width, the
		// same length as detail and trailer lines.
		log.info("(+) populatHeaderRecord");

		boolean headerRecordInsertStatus = true;
		try {

			StringBuffer headerRecord = new StringBuffer();

			headerRecord.append(String.format("%-1s",
					REC_TYPE.H.name()));

			headerRecord.append(String.format("%-8s", VENDOR_ID));

			// Drops the last four characters, the ".txt" added in populateFileDetails. For
			// example, "ABC.txt" becomes "ABC", left-justified in 44 characters. %-44s pads but
			// does not cut a longer name.
			headerRecord.append(String.format("%-44s",
					epwfPaymentPostingFileName.substring(0,
							epwfPaymentPostingFileName.length() - 4)));

			headerRecord.append(String.format("%-8s",
					DateUtil.dateFormatterWithNoSlash(new Date(System.currentTimeMillis()))));

			headerRecord.append(String.format("%-4s",
					DateUtil.getTime(new Date(System.currentTimeMillis()))));

			// The sequence number is padded by MiscUtils.zeroPadString to BATCH_SEQ_NUM_LENGTH for
			// the 4-character field.
			headerRecord.append(String.format("%-4s",
					MiscUtils.zeroPadString(String.valueOf(batchTransactionSeqNum), BATCH_SEQ_NUM_LENGTH)));

			headerRecord.append(String.format("%-281s", filler));

			// Writing the contents to the text file

			paymentPostingFileBufferedWriter.write(headerRecord.toString());
			// Unlike the trailer, the header ends with a line separator so detail lines start on a
			// new line.
			paymentPostingFileBufferedWriter.newLine();
			paymentPostingFileBufferedWriter.flush();

		} catch (Exception ioEx) {

			// Catches any exception, not only I/O, and turns it into a false result.
			headerRecordInsertStatus = false;
			ioEx.printStackTrace();
			log.error("Problem Occured while inserting the Header Record to the file" + epwfPaymentPostingFileName
					+ " \n Caugth IOException : " + ioEx);
		}

		log.error("(-) populatHeaderRecord");
		return headerRecordInsertStatus;
	}

	/**
	 * Method for populating the Trailer Record. Trailer Record contains: RecordType, the count of all rows in the file
	 * (number of detail records + 2, Since Header Record and Trailer Record are also part of it) and the count of the
	 * detail records.
	 * 
	 * @param paymentPostingFileBufferedWriter
	 * @param totalRecords
	 * @param epwfPaymentPostingFileName
	 * 
	 */
	public static boolean populateTrailerRecord(BufferedWriter paymentPostingFileBufferedWriter, int totalRecords,
			String epwfPaymentPostingFileName) {

		// The trailer is 1+9+1+9+330 = 350 characters.
		log.info("(+) populateTrailerRecord");
		boolean trailerRecordInsertStatus = true;
		try {

			StringBuffer trailerRecord = new StringBuffer();

			// Populating the Trailer Record.
			// Which has - Record type, Zero padded row counts and fillers.

			trailerRecord.append(String.format("%-1s",
					REC_TYPE.T.name()));

			// Counts the header and trailer too: 3 detail records give "000000005" here and
			// "000000003" in the detail count field.
			trailerRecord
					.append(String.format("%09d",
							Integer.valueOf(totalRecords + 2)));

			trailerRecord.append(String.format("%-1s", filler));

			trailerRecord.append(String.format("%09d",
					Integer.valueOf(totalRecords)));

			trailerRecord.append(String.format("%-330s", filler));

			// Writing the contents to the text file

			paymentPostingFileBufferedWriter.write(trailerRecord.toString());
			// No newLine follows, so the file ends without a trailing line separator.
			paymentPostingFileBufferedWriter.flush();

		} catch (IOException ioEx) {

			// Only IOException is caught here; other exceptions reach populateFileDetails' outer
			// catch.
			trailerRecordInsertStatus = false;
			ioEx.printStackTrace();
			log.info("Problem Occured while inserting the Trailer Record to the file :" + epwfPaymentPostingFileName);
			log.error("Caugth IOException : " + ioEx);
		}
		log.info("(-) populateTrailerRecord");
		return trailerRecordInsertStatus;
	}

	/**
	 * Method for populating payment details to be populated to the flat file delimited fixed width format for capturing the
	 * output.
	 * 
	 * @param paymentDetails
	 * @param entityDetails
	 */
	public static EPWFPaymentPostingFile populateEPWFPaymentPostingList(Payment paymentDetails, EntityAllocation entityDetails)
			throws ServiceLocatorException, EPWFDAOException {
		// Builds the record's field values only; padding and zero filling happen later in
		// writeToPaymentPostingFile.
		log.info("(+) populateEPWFPaymentPostingList()");
		log.info("Populating EPWFPaymentPostingFile for the payment Id :" + paymentDetails.getPaymentId());

		Address addressDetails = null;
		String transRtnCd = null;

		EPWFPaymentPostingFile epwfPaymentPostingFile = new EPWFPaymentPostingFile();

		// Picking the billing address; any later address of another type resets it.
		Iterator<PaymentAddress> paymentAddressIterator = paymentDetails.getPaymentAddresses().iterator();
		// The choice depends on iteration order: addresses [BLG, other] leave no address, while
		// [other, BLG] keeps the billing one.
		while (paymentAddressIterator.hasNext()) {
			PaymentAddress paymentAddress = paymentAddressIterator.next();
			// Setting the address to the BillingAddress
			if (paymentAddress.getAddressTypeCd().equalsIgnoreCase(EPWFReferenceDataConstants.ADDRESS_TYPE.BLG.toString())) {
				addressDetails = paymentAddress.getAddress();
			} else {
				addressDetails = null;
			}
		}

		epwfPaymentPostingFile.setVendorId(VENDOR_ID);
		epwfPaymentPostingFile.setTransMethodType(determineTransactionMethodType(paymentDetails));
		epwfPaymentPostingFile.setTransVoucherType(determineTransVoucherType(paymentDetails));
		// The payment id becomes the transaction key, which later names the wait event and the
		// membership.
		epwfPaymentPostingFile.setTransKey(paymentDetails.getPaymentId().toString());

		// A linked original payment supplies the original key. Its status is looked up only when
		// this payment has a status code.
		if (paymentDetails.getAssociatedPaymentId() != null) {
			epwfPaymentPostingFile.setOriginalTransKey(paymentDetails.getAssociatedPaymentId().toString());
			// Populating the original transaction's status.
			if (paymentDetails.getPaymentStatusCd() != null) {
				epwfPaymentPostingFile.setOriginalStatus(determineOriginalStatus(paymentDetails.getAssociatedPaymentId()));
			} else {
				epwfPaymentPostingFile.setOriginalStatus(filler);
			}

		} else {
			epwfPaymentPostingFile.setOriginalTransKey(filler);
			epwfPaymentPostingFile.setOriginalStatus(filler);
		}

		// The run date, not the payment's own date, is posted as the transaction date.
		epwfPaymentPostingFile.setTransDate(DateUtil.dateFormatterWithNoSlash(new Date(System.currentTimeMillis())));

		if (entityDetails != null) { // Single entity allocation: the allocated amount.
			epwfPaymentPostingFile.setTransAmt(MiscUtils.formatAmtPerCRISFormat(entityDetails.getAllocationAmt(),
					TRANSACTION_AMT_LENGTH));
		} else { // No single entity allocation: the whole payment amount.
			epwfPaymentPostingFile.setTransAmt(MiscUtils.formatAmtPerCRISFormat(paymentDetails.getPaymentAmt(),
					TRANSACTION_AMT_LENGTH));
		}

		// The raw transaction type code is kept; writeToPaymentPostingFile maps it to CR or DB.
		epwfPaymentPostingFile.setTransAmtCrdDbt(paymentDetails.getTransactionTypCd());
		// A return code exists only for ACH chargebacks. It is the first settlement message's
		// response code, cut to the 3-character field: "ABCD" becomes "ABC".
		if ((paymentDetails.getPaymentMethodCd().equals(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ACH.name()))
				&& (paymentDetails.getTransactionTypCd().equals(EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Chargeback.name()))) {
			transRtnCd = determineTransRtnCd(paymentDetails.getPaymentId());
			log.info("determined TransRtnCd is :" + transRtnCd);

			if (transRtnCd != null) {
				if (transRtnCd.length() > 3) {
					epwfPaymentPostingFile.setTransRtnCd(transRtnCd.substring(0,
							3));
				} else {
					epwfPaymentPostingFile.setTransRtnCd(transRtnCd);
				}
			} else {
				epwfPaymentPostingFile.setTransRtnCd(filler);
			}
		} else {
			epwfPaymentPostingFile.setTransRtnCd(filler);
		}

		// The billing account id goes into a 24-character field, or a blank when absent.
		if (paymentDetails.getBillingApplicationAccntId() != null) {
			epwfPaymentPostingFile.setBillingAcctId(paymentDetails.getBillingApplicationAccntId().toString());
		} else {
			epwfPaymentPostingFile.setBillingAcctId(filler);
		}

		epwfPaymentPostingFile.setSortCd(filler);

		// FB payments are posted as type P with a blank serial number. Other type codes pass
		// through unchanged into the right-justified 2-character field.
		if (paymentDetails.getPaymentTypeCd().equals(EPWFReferenceDataConstants.PAYMENT_TYPE.FB.name())) {
			epwfPaymentPostingFile.setTransType(EPWFReferenceDataConstants.PAYMENT_TYPE.P.name());
			epwfPaymentPostingFile.setSerialNo(filler);
		} else {
			epwfPaymentPostingFile.setTransType(paymentDetails.getPaymentTypeCd());
		}

		// These fields are always blank, and the interest amount is always zero.
		epwfPaymentPostingFile.setCashDpc(filler);
		epwfPaymentPostingFile.setJrlDpc(filler);
		epwfPaymentPostingFile.setInterestAmt(dfiller);
		epwfPaymentPostingFile.setInterestAmtCrdDbt(filler);
		epwfPaymentPostingFile.setSecDepositApplyCd(filler);

		if (entityDetails != null) {

			// Entity codes longer than four characters are cut to fit the 4-character entity
			// field.
			if (entityDetails.getEntityCd().length() > 4) {
				epwfPaymentPostingFile.setEntity(entityDetails.getEntityCd().substring(0,
						4));
			} else {
				epwfPaymentPostingFile.setEntity(entityDetails.getEntityCd());
			}

		} else {
			epwfPaymentPostingFile.setEntity(filler);
		}

		// P and D get blank order, name, address and serial fields. The check uses the original
		// type code, so FB payments reach the inner test and take its blank branch.
		if ((!EPWFReferenceDataConstants.PAYMENT_TYPE.P.name().equals(paymentDetails.getPaymentTypeCd()))
				&& (!EPWFReferenceDataConstants.PAYMENT_TYPE.D.name().equals(paymentDetails.getPaymentTypeCd()))) {
			// Only AD and AP payments carry order number, customer name, address and serial
			// number.
			if ((EPWFReferenceDataConstants.PAYMENT_TYPE.AD.name().equals(paymentDetails.getPaymentTypeCd()))
					|| (EPWFReferenceDataConstants.PAYMENT_TYPE.AP.name().equals(paymentDetails.getPaymentTypeCd()))) {

				if (paymentDetails.getOrderNo() != null) {
					epwfPaymentPostingFile.setServiceOrderNbr(paymentDetails.getOrderNo());
				} else {
					epwfPaymentPostingFile.setServiceOrderNbr(filler);
				}

				// Name precedence: "first last", then last only, then first only, then business
				// name, then a blank. For example, first "Ann" with no last name gives "Ann".
				if (paymentDetails.getLastNm() != null) {
					if (paymentDetails.getFirstNm() != null) {
						epwfPaymentPostingFile.setCustomerName(paymentDetails.getFirstNm() + filler
								+ paymentDetails.getLastNm());
					} else {
						epwfPaymentPostingFile.setCustomerName(paymentDetails.getLastNm());
					}
				} else if (paymentDetails.getFirstNm() != null) {
					epwfPaymentPostingFile.setCustomerName(paymentDetails.getFirstNm());
				} else if (paymentDetails.getBusinessNm() != null && paymentDetails.getBusinessNm() != "") {
					epwfPaymentPostingFile.setCustomerName(paymentDetails.getBusinessNm());
				} else {
					epwfPaymentPostingFile.setCustomerName(filler);
				}

				// Populating the Address Details of the Payment.
				if (addressDetails != null) {
					if (addressDetails.getPrimaryDeliveryAdrs() != null) {
						epwfPaymentPostingFile.setCustomerAddress(formatCustomerAddress(addressDetails));
					} else {
						epwfPaymentPostingFile.setCustomerAddress(filler);
					}

				} else {
					epwfPaymentPostingFile.setCustomerAddress(filler);
				}

				if (entityDetails != null) {
					if (entityDetails.getSerialNo() != null) {
						// CRIS-E payments get a trailing zero on the serial number: 123456 becomes
						// "1234560". It is then zero-padded to seven characters.
						if (("CRIS-E".equalsIgnoreCase(paymentDetails.getBillingApplicationCd()))) {

							epwfPaymentPostingFile.setSerialNo(entityDetails.getSerialNo().toString() + "0");
						} else {
							epwfPaymentPostingFile.setSerialNo(entityDetails.getSerialNo().toString());
						}

					} else {
						epwfPaymentPostingFile.setSerialNo(filler);
					}
				} else {
					epwfPaymentPostingFile.setSerialNo(filler);
				}

			} else {
				// AD/AP's serial number is not set in this branch; FB set it earlier.
				epwfPaymentPostingFile.setServiceOrderNbr(filler);
				epwfPaymentPostingFile.setCustomerName(filler);
				epwfPaymentPostingFile.setCustomerAddress(filler);
			}

		} else {
			epwfPaymentPostingFile.setServiceOrderNbr(filler);
			epwfPaymentPostingFile.setCustomerName(filler);
			epwfPaymentPostingFile.setCustomerAddress(filler);
			epwfPaymentPostingFile.setSerialNo(filler);
		}
		log.info("(-) populateEPWFPaymentPostingList()");
		return epwfPaymentPostingFile;
	}

	/**
	 * Method for writing the Details to the .TXT file
	 * 
	 * @param paymentPostingFileBufferedWriter
	 * @param epwfPaymentPostingFile
	 */
	public static boolean writeToPaymentPostingFile(BufferedWriter paymentPostingFileBufferedWriter,
			EPWFPaymentPostingFile epwfPaymentPostingFile) {
		// Writes one detail line of 350 characters when every value fits its width:
		// 1+8+4+4+15+15+8+4+8+9+2+3+24+1+2+2+2+4+9+2+1+7+9+60+60+86.
		log.info("(+) writeToPaymentPostingFile");
		log.info("Payment Id :" + epwfPaymentPostingFile.getTransKey() + " is writing To file");

		boolean detailRecordInsertStatus = true;
		String transAmountCrdOrDbt = null;

		try {

			// Payment and ChargebackReversal post as CR, Refund and Chargeback as DB, and any
			// other code as a blank.
			if ((epwfPaymentPostingFile.getTransAmtCrdDbt().equals(EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Payment.toString()))
					|| (epwfPaymentPostingFile.getTransAmtCrdDbt().equals(EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.ChargebackReversal.toString()))) {
				transAmountCrdOrDbt = "CR";
			} else if ((epwfPaymentPostingFile.getTransAmtCrdDbt().equals(EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Refund.toString()))
					|| (epwfPaymentPostingFile.getTransAmtCrdDbt().equals(EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Chargeback.toString()))) {
				transAmountCrdOrDbt = "DB";
			} else {
				transAmountCrdOrDbt = filler;
			}

			StringBuffer paymentPostingFileBuffer = new StringBuffer();

			paymentPostingFileBuffer.append(String.format("%-1s",
					REC_TYPE.I.name()));

			paymentPostingFileBuffer.append(String.format(
					"%-8s",
					epwfPaymentPostingFile.getVendorId()));

			paymentPostingFileBuffer.append(String.format(
					"%-4s",
					epwfPaymentPostingFile.getTransMethodType()));

			paymentPostingFileBuffer.append(String.format(
					"%-4s",
					epwfPaymentPostingFile.getTransVoucherType()));

			// A blank key is written as is. Otherwise it is zero-padded to TRANS_KEY_LENGTH by
			// MiscUtils.formatStrToZeroPadded before the 15-character format.
			if (filler.equalsIgnoreCase(epwfPaymentPostingFile.getTransKey())) {
				paymentPostingFileBuffer.append(String.format(
						"%-15s",
						epwfPaymentPostingFile.getTransKey()));

			} else {
				paymentPostingFileBuffer.append(String.format(
						"%-15s",
						MiscUtils.formatStrToZeroPadded(epwfPaymentPostingFile.getTransKey(), TRANS_KEY_LENGTH)));
			}

			// Same rule as the transaction key, using ORIGINAL_TRANS_KEY_LENGTH. A payment without
			// a linked original has a single space here.
			if (filler.equalsIgnoreCase(epwfPaymentPostingFile.getOriginalTransKey())) {
				paymentPostingFileBuffer.append(String.format(
						"%-15s",
						epwfPaymentPostingFile.getOriginalTransKey()));

			} else {
				paymentPostingFileBuffer
						.append(String.format(
								"%-15s",
								MiscUtils.formatStrToZeroPadded(epwfPaymentPostingFile.getOriginalTransKey(),
										ORIGINAL_TRANS_KEY_LENGTH)));
			}

			// Holds Pending, Erred, Posted or a blank from determineOriginalStatus.
			paymentPostingFileBuffer.append(String.format(
					"%-8s",
					epwfPaymentPostingFile.getOriginalStatus()));

			// Four spaces between the original status and the transaction date.
			paymentPostingFileBuffer.append(String.format(
					"%-4s", filler));

			paymentPostingFileBuffer.append(String.format(
					"%-8s",
					epwfPaymentPostingFile.getTransDate()));

			// %-9s pads a shorter amount string to nine characters but keeps a longer one whole.
			paymentPostingFileBuffer.append(String.format(
					"%-9s",
					epwfPaymentPostingFile.getTransAmt()));

			paymentPostingFileBuffer.append(String.format(
					"%-2s",
					transAmountCrdOrDbt));

			paymentPostingFileBuffer.append(String.format(
					"%-3s",
					epwfPaymentPostingFile.getTransRtnCd()));

			paymentPostingFileBuffer.append(String.format(
					"%-24s",
					epwfPaymentPostingFile.getBillingAcctId()));

			paymentPostingFileBuffer.append(String.format(
					"%-1s",
					epwfPaymentPostingFile.getSortCd()));

			// This is the only right-justified field in the record, so type "P" is written as "
			// P".
			paymentPostingFileBuffer.append(String.format(
					"%2s",
					epwfPaymentPostingFile.getTransType()));

			paymentPostingFileBuffer.append(String.format("%-2s",
					epwfPaymentPostingFile.getCashDpc()));

			paymentPostingFileBuffer.append(String.format("%-2s",
					epwfPaymentPostingFile.getJrlDpc()));

			paymentPostingFileBuffer.append(String.format("%-4s",
					epwfPaymentPostingFile.getEntity()));

			// The zero interest amount becomes "000000000".
			paymentPostingFileBuffer
					.append(String
							.format("%09d",
									Integer.valueOf(epwfPaymentPostingFile.getInterestAmt().intValue())));

			paymentPostingFileBuffer
					.append(String
							.format("%-2s",
									epwfPaymentPostingFile.getInterestAmtCrdDbt()));

			paymentPostingFileBuffer.append(String.format(
					"%-1s",
					epwfPaymentPostingFile.getSecDepositApplyCd()));

			// A blank serial number stays a single space padded to seven characters. Otherwise it
			// is zero-padded to SERIAL_NO_LENGTH.
			if (filler.equalsIgnoreCase(epwfPaymentPostingFile.getSerialNo())) {
				paymentPostingFileBuffer.append(String.format(
						"%-7s",
						epwfPaymentPostingFile.getSerialNo()));

			} else {
				paymentPostingFileBuffer.append(String.format(
						"%-7s",
						MiscUtils.formatStrToZeroPadded(epwfPaymentPostingFile.getSerialNo(), SERIAL_NO_LENGTH)));
			}

			paymentPostingFileBuffer
					.append(String.format(
							"%-9s",
							epwfPaymentPostingFile.getServiceOrderNbr()));

			paymentPostingFileBuffer.append(String.format(
					"%-60s",
					epwfPaymentPostingFile.getCustomerName()));

			// formatCustomerAddress produces at most 60 characters, exactly this field's width.
			paymentPostingFileBuffer
					.append(String
							.format("%-60s",
									epwfPaymentPostingFile.getCustomerAddress()));

			paymentPostingFileBuffer.append(String.format(
					"%-86s", filler));

			paymentPostingFileBufferedWriter.write(paymentPostingFileBuffer.toString());
			paymentPostingFileBufferedWriter.newLine();
			// Each line is flushed at once, so the records already written stay in the file if a
			// later record fails.
			paymentPostingFileBufferedWriter.flush();

		} catch (IOException ioEx) {
			// Both I/O and other failures, such as a null transaction type code, raise alarm 5000
			// and return false.
			detailRecordInsertStatus = false;
			log.error(" IO Exception Occured while writing " + epwfPaymentPostingFile.getTransKey() + " to file."
					+ ioEx.getMessage());
			AlarmLogger.sendMessage(5000);
		}
		catch (Exception e) {
			detailRecordInsertStatus = false;
			log.error(" Error Occured while writing " + epwfPaymentPostingFile.getTransKey() + " to file." + e.getMessage());
			AlarmLogger.sendMessage(5000);
		}

		log.info("(-) writeToPaymentPostingFile");
		return detailRecordInsertStatus;

	}

	/**
	 * Method which determines the transaction method type as per the CRIS format.
	 * 
	 * @param paymentRec
	 */
	public static String determineTransactionMethodType(Payment paymentRec) {

		log.info("(+) determineTransactionMethodType()");

		// Starts as a single space so unknown methods or schedules post a blank in the 4-character
		// field.
		String transMethdType = filler;
		String paymentMethdCd = paymentRec.getPaymentMethodCd();
		String paymentSchedule = paymentRec.getPaymentScheduleCd();

		// CARD maps to OCC or RCC and ACH to OACH or RACH. OneTime and Scheduled count as one-off,
		// and Recurring as repeating.
		if (EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD.toString().equals(paymentMethdCd)) {
			if ((EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.OneTime.toString().equals(paymentSchedule))
					|| (EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.Scheduled.toString().equals(paymentSchedule))) {
				transMethdType = "OCC";
			} else if (EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.Recurring.toString().equals(paymentSchedule)) {
				transMethdType = "RCC";
			}
		} else if (EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ACH.toString().equals(paymentMethdCd)) {
			if ((EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.OneTime.toString().equals(paymentSchedule))
					|| (EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.Scheduled.toString().equals(paymentSchedule))) {
				transMethdType = "OACH";
			} else if (EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.Recurring.toString().equals(paymentSchedule)) {
				transMethdType = "RACH";
			}
		}

		log.info("(-) determineTransactionMethodType()");
		return transMethdType;

	}

	/**
	 * Method which determines the transaction voucher type as per the CRIS format.
	 * 
	 * @param paymentRec
	 */
	public static String determineTransVoucherType(Payment paymentRec) {

		log.info("(+) determineTransVoucherType()");

		// Payment, Refund, Chargeback and ChargebackReversal map to I, C, B and R; any other code,
		// including null, maps to N.
		String transVoucherType = null;

		String paymentTransType = paymentRec.getTransactionTypCd();

		if (EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Payment.toString().equals(paymentTransType)) {
			transVoucherType = "I";
		} else if (EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Refund.toString().equals(paymentTransType)) {
			transVoucherType = "C";
		} else if (EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Chargeback.toString().equals(paymentTransType)) {
			transVoucherType = "B";
		} else if (EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.ChargebackReversal.toString().equals(paymentTransType)) {
			transVoucherType = "R";
		} else {
			transVoucherType = "N";
		}
		log.info("(-) determineTransVoucherType()");
		return transVoucherType;

	}

	/**
	 * Sums the payment amounts of all the given payments.
	 * 
	 * @param paymentsList
	 */
	public static Double getTotalTransactionAmt(List<Payment> paymentsList) {

		log.info("(+) getTotalTransactionAmt()");
		// Sums whole payment amounts, not allocation amounts. For example, payments of 10.5 and
		// 4.5 total 15.0, and an empty list gives 0.0.
		Double totalAmt = new Double(0.0);

		for (Payment payments : paymentsList) {
			// Unboxes each payment amount and reboxes the running total on every step.
			totalAmt = totalAmt + payments.getPaymentAmt();
		}

		log.info("(-) getTotalTransactionAmt()");
		return totalAmt;

	}

	/**
	 * This method returns the Bank Return code for the current transaction
	 * 
	 * @param paymentId
	 * @return BankReturnCd
	 */
	public static String determineTransRtnCd(Long paymentId) {
		log.info("(+) determineTransRtnCd()");
		// Stays null when no settlement message exists or the lookup fails; the caller then writes
		// a blank return code.
		String returnCd = null;

		try {
			PaymentDao paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB(
					"com.minozo.epwf.services.dao.PaymentDao");

			List<PaymentServiceMessage> paymentServiceMsgList = paymentDao.getPaymentServiceMessagesByPaymentAndType(
					paymentId, EPWFReferenceDataConstants.SERVICE_TYPE_CD.Settlement.name());
			if ((paymentServiceMsgList != null) && (paymentServiceMsgList.size() > 0)) {
				// Only the first settlement message in the DAO's returned order is used.
				returnCd = paymentServiceMsgList.get(0).getServiceResponseCd();
			} else {
				log.error("Bank return codes can't be determined");
				returnCd = null;
			}
		} catch (ServiceLocatorException e) {
			log.error("Service Locator Exception" + e);
			AlarmLogger.sendMessage(9000);
		} catch (EPWFDAOException e) {
			log.error("Error occured while persisting/Updating/Retrieving records to/from database" + e);
			AlarmLogger.sendMessage(9001);
		}
		log.info("(-) determineTransRtnCd()");

		return returnCd;
	}

	/**
	 * Maps the payment status of the original payment to its posting status.
	 * 
	 * @param associatedPaymentId
	 */

	public static String determineOriginalStatus(Long associatedPaymentId) {

		log.info("(+) determineOriginalStatus()");
		// Both stay a single space unless the lookup succeeds, so failures and unmapped statuses
		// post a blank.
		String paymentStatus = filler;
		String status = filler;

		try {
			PaymentDao paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB(
					"com.minozo.epwf.services.dao.PaymentDao");
			Payment paymentDetails = paymentDao.findEntityById(associatedPaymentId);
			paymentStatus = paymentDetails.getPaymentStatusCd();

			// Posting_Pending and Posting_Requested both map to Pending, Posting_Error to Erred,
			// and Posted to Posted.
			if ((EPWFReferenceDataConstants.PAYMENT_STATUS.Posting_Pending.name().equals(paymentStatus))
					|| (EPWFReferenceDataConstants.PAYMENT_STATUS.Posting_Requested.name().equals(paymentStatus))) {
				status = EPWFReferenceDataConstants.POSTING_STATUS.Pending.name();
			} else if (EPWFReferenceDataConstants.PAYMENT_STATUS.Posting_Error.name().equals(paymentStatus)) {
				status = EPWFReferenceDataConstants.POSTING_STATUS.Erred.name();
			} else if (EPWFReferenceDataConstants.PAYMENT_STATUS.Posted.name().equals(paymentStatus)) {
				status = EPWFReferenceDataConstants.POSTING_STATUS.Posted.name();
			}

		} catch (ServiceLocatorException e) {
			log.error("Service Locator Exception" + e);
			AlarmLogger.sendMessage(9000);
		} catch (EPWFDAOException e) {
			log.error("Error occured while persisting/Updating/Retrieving records to/from database" + e);
			AlarmLogger.sendMessage(9001);
		}
		log.info("(-) determineOriginalStatus()");

		return status;

	}

	/**
	 * Loads the full payment to read its entity allocations. It returns null after raising an
	 * alarm on failure, which the caller treats like a payment without a single allocation.
	 */
	public static Set<EntityAllocation> getAllEntiyAllocationForPaymentId(Payment paymentDet) {
		log.info("(+) getAllEntiyAllocationForPaymentId() " + paymentDet.getPaymentId());

		Set<EntityAllocation> entityAllocationSet = null;

		try {
			PaymentDao paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB(
					"com.minozo.epwf.services.dao.PaymentDao");
			Payment completePayment = paymentDao.getCompletePayment(paymentDet.getPaymentId());
			entityAllocationSet = completePayment.getEntityAllocations();
		} catch (ServiceLocatorException e) {
			log.error("Service Locator Exception" + e);
			AlarmLogger.sendMessage(9000);
		} catch (EPWFDAOException e) {
			log.error("Error occured while persisting/Updating/Retrieving records to/from database" + e);
			AlarmLogger.sendMessage(9001);
		}
		log.info("(-) getAllEntiyAllocationForPaymentId()");

		return entityAllocationSet;

	}

	/**
	 * Creates and persists the batch transaction for the posting file.
	 * 
	 * @param batchTransactionSeqNum
	 * @param paymentList
	 * @param epwfPaymentPostingFileName
	 * @param epwfPaymentPostingFileListSize
	 */
	public static BatchTransaction createBatchTransactionRecord(Long batchTransactionSeqNum, List<Payment> paymentList,
			String epwfPaymentPostingFileName, Long epwfPaymentPostingFileListSize) {
		log.info("(+) createBatchTransactionRecord()");
		log.info("createBatchTransactionRecord for the batchTransactionSeqNum :" + batchTransactionSeqNum);
		// Stays null if the DAO cannot be located. If createEntity throws, the unsaved object
		// built below is returned instead.
		BatchTransaction batchTransaction = null;

		try {
			BatchTransactionDao batchTransactionDao = (BatchTransactionDao) ServiceLocator.getInstance().getEJB(
					"com.minozo.epwf.services.dao.BatchTransactionDao");
			batchTransaction = new BatchTransaction();
			// The aggregate amount sums whole payment amounts over the input list, even when
			// detail lines post single allocation amounts.
			batchTransaction.setAggregatedTransactionAmt(getTotalTransactionAmt(paymentList));
			batchTransaction.setBatchTransactionSeqNo(batchTransactionSeqNum);
			batchTransaction.setBatchTransactionTyp(EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP.XCASHPostingRequest.toString());
			// The batch starts Inprogress; populateFileDetails switches it to Sent after the
			// trailer is written.
			batchTransaction.setBatchStatusCd(EPWFReferenceDataConstants.BATCH_STATUS_CD.Inprogress.toString());
			batchTransaction.setDestinationApplicationCd(EPWFReferenceDataConstants.APPLICATION_CD.CRIS.name());
			batchTransaction.setAuditFields(new AuditingFields());
			batchTransaction.setBatchDeliveryDttm(new Timestamp(new Date().getTime()));
			batchTransaction.setBatchFileNm(epwfPaymentPostingFileName);
			// The count passed in is the number of detail records, which is one per payment.
			batchTransaction.setBatchRecordCnt(epwfPaymentPostingFileListSize);
			batchTransaction.setSourceApplicationCd(VENDOR_ID);
			// The entity returned by the DAO replaces the local one, so the caller sees the
			// persisted id.
			batchTransaction = batchTransactionDao.createEntity(batchTransaction);
		} catch (ServiceLocatorException e) {
			log.error("Service Locator Exception" + e);
			AlarmLogger.sendMessage(9000);
		} catch (EPWFDAOException e) {
			log.error("Error occured while persisting/Updating/Retrieving records to/from database" + e);
			AlarmLogger.sendMessage(9001);
		}
		log.info("(-) createBatchTransactionRecord()");
		return batchTransaction;
	}

	/**
	 * Joins primary line, secondary line, city, state and postal code with single spaces. It cuts
	 * each part to 19, 19, 11, 2 and 5 characters, so the longest result is 19+1+19+1+11+1+2+1+5 =
	 * 60.
	 */
	private static String formatCustomerAddress(Address addressDetails) {

		log.info("(+) formatCustomerAddress()");
		StringBuffer formattedAddress = new StringBuffer();

		if (!MiscUtils.isStringNullOrEmpty(addressDetails.getPrimaryDeliveryAdrs())) {
			if (addressDetails.getPrimaryDeliveryAdrs().length() > 19) {
				formattedAddress = formattedAddress.append(addressDetails.getPrimaryDeliveryAdrs().substring(
						0, 19));
			} else {
				formattedAddress = formattedAddress.append(addressDetails.getPrimaryDeliveryAdrs());
			}

		}
		// Each later part adds its separating space only when it is present, so missing parts
		// leave no double spaces.
		if (!MiscUtils.isStringNullOrEmpty(addressDetails.getSecondaryDeliveryAdrs())) {
			formattedAddress = formattedAddress.append(filler);

			if (addressDetails.getSecondaryDeliveryAdrs().length() > 19) {
				formattedAddress = formattedAddress.append(addressDetails.getSecondaryDeliveryAdrs().substring(
						0, 19));
			} else {
				formattedAddress = formattedAddress.append(addressDetails.getSecondaryDeliveryAdrs());
			}
		}
		if (!MiscUtils.isStringNullOrEmpty(addressDetails.getCityNm())) {
			formattedAddress = formattedAddress.append(filler);

			// For example, a 16-character city name keeps only its first 11 characters.
			if (addressDetails.getCityNm().length() > 11) {
				formattedAddress = formattedAddress.append(addressDetails.getCityNm().substring(0,
						11));
			} else {
				formattedAddress = formattedAddress.append(addressDetails.getCityNm());
			}
		}
		if (!MiscUtils.isStringNullOrEmpty(addressDetails.getStateCd())) {
			formattedAddress = formattedAddress.append(filler);

			if (addressDetails.getStateCd().length() > 2) {
				formattedAddress = formattedAddress.append(addressDetails.getStateCd().substring(0,
						2));
			} else {
				formattedAddress = formattedAddress.append(addressDetails.getStateCd());
			}
		}
		if (!MiscUtils.isStringNullOrEmpty(addressDetails.getPostalCd())) {
			formattedAddress = formattedAddress.append(filler);

			// A postal code longer than five characters keeps only its first five characters.
			if (addressDetails.getPostalCd().length() > 5) {
				formattedAddress = formattedAddress.append(addressDetails.getPostalCd().substring(
						0, 5));
			} else {
				formattedAddress = formattedAddress.append(addressDetails.getPostalCd());
			}
		}
		log.info("(+) formatCustomerAddress()");
		return formattedAddress.toString();
	}

}
