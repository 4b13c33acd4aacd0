/*
 * Builds a report of enrollment records whose payment cards are near expiry, for records the PPP
 * account lookup reports as active. processBatch runs a DAO query by day count and billing
 * application code. It calls callPPPAccountLookUpSubProcess once per record to get the next
 * payment date and status, then passes the active records to createExpCardNotificationFile. That
 * method opens the output with getFileWriter and fills it with writeDetailedRecords. The writer
 * fields and the file name are instance state set by getFileWriter and read by the later steps, so
 * getFileWriter must run first. Errors are logged, and service-locator and DAO errors also raise
 * alarm codes 9000 and 9001.
 */
package com.minozo.epwf.processor.instaLink;

import com.minozo.epwf.batch.EPWFBatchProcessorBase;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.constants.EPWFBatchConstants;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.utils.NotificationProcessHelper;
import com.minozo.epwf.model.EnrollmentRequest;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.EnrollmentRequestDao;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.services.process.ProcessManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * To Generate SendExpCardNotifications Files
 * 
 */

public class SendExpCardNotificationsFilesProcessor extends
		EPWFBatchProcessorBase<EPWFBatchConstants.ENROLLMENT_CARDS_EXPIRY_DATE_KEYS> {

	private static Log log = LogFactory.getLog(SendExpCardNotificationsFilesProcessor.class);

	/**
	 * Opened by getFileWriter; writeDetailedRecords writes through this writer directly rather
	 * than through expCardRepBufWriter, and createExpCardNotificationFile closes both.
	 */
	FileWriter expCardRepFileWriter = null;

	BufferedWriter expCardRepBufWriter = null;

	/**
	 * Set by getFileWriter to the prefix plus timestamp plus extension; also used in the report
	 * header and in deleteFile's log lines.
	 */
	String expCardFileName = null;

	/**
	 * Full path of the report, set by getFileWriter and read as the copy source by
	 * copyFileToNTFWFFolder.
	 */
	File archivedReportFile = null;

	@Override
	public Map<EPWFBatchConstants.ENROLLMENT_CARDS_EXPIRY_DATE_KEYS, ArrayList<String>> getKeyValues() {
		// Returns no key values; processBatch reads its settings only from the arguments map.
		return null;
	}

	/**
	 * Entry point for Batch Process : processBatch()
	 * 
	 * @param arguments
	 *            batch arguments: comma separated days to consider and
	 *            the Billing Application Code
	 */

	@Override
	public void processBatch(
			Map<EPWFBatchConstants.ENROLLMENT_CARDS_EXPIRY_DATE_KEYS, String> arguments) {
		log.info("(+)SendExpCardNotificationsFilesProcessor processBatch()");
		List<EnrollmentRequest> enrollmentList = null;
		List<EnrollmentRequest> activeRecordsList = new ArrayList<EnrollmentRequest>();
		// Keyed by enrollment request id, holding the raw next payment date string from PPP for
		// each active record.
		Map<Long, String> mapContainsNextPaymentDate = new HashMap<Long, String>();
		try {

			EnrollmentRequestDao enrollmentRequestDao = (EnrollmentRequestDao) ServiceLocator
					.getInstance().getEJB(
							"com.minozo.epwf.services.dao.EnrollmentRequestDao");
			List<String> daysToConsider = MiscUtils
					.getListFromCommaSeparatedString(arguments
							.get(EPWFBatchConstants.ENROLLMENT_CARDS_EXPIRY_DATE_KEYS.DaysToConsider));

			String billingApplicationCode = arguments
					.get(EPWFBatchConstants.ENROLLMENT_CARDS_EXPIRY_DATE_KEYS.BillingApplicationCode);
			Integer days = null;

			// Each pass overwrites days, so only the last entry counts: "30,60" gives 60. A
			// non-numeric entry throws NumberFormatException, which neither catch block below
			// handles, so it propagates out of processBatch.
			if (daysToConsider != null) {
				for (int i = 0; i < daysToConsider.size(); i++) {
					days = new Integer(daysToConsider.get(i));
				}
			}
			//	Retrieve the Enrollment records based on number of days and Billing Application Code 
			if (days != null && billingApplicationCode != null) {
				// The query runs only when both a day count and a billing application code were
				// supplied; otherwise enrollmentList stays null and the "no records" branch is
				// logged.
				enrollmentList = enrollmentRequestDao
						.getEnrollmentRecordsByExpirydateMonthandBillingApplicationCode(
								billingApplicationCode, days);
			}

			if (enrollmentList != null && enrollmentList.size() > 0) {
				for (EnrollmentRequest record : enrollmentList) {
					String responseValues = null;
					String nextPaymentDate = null;
					String accountStatusAtPPP = null;
					//	call PPP account look up to get the paymentNextDue and status
					responseValues = callPPPAccountLookUpSubProcess(record
							.getBillingAppAccntId());

					if (responseValues != null) {
						// split takes a regular expression, so the pipe is escaped; a response
						// such as "MM/dd/yyyy|ACTIVE" yields the date in slot 0 and the status in
						// slot 1.
						String[] values = responseValues.split("\\|");
						if (values != null) {
							nextPaymentDate = values[0];
							accountStatusAtPPP = values[1];
						}
					}

					// Status is compared case-insensitively; any record whose status is missing or
					// not ACTIVE is left out of both the map and the file.
					if (!MiscUtils.isStringNullOrEmpty(accountStatusAtPPP)
							&& accountStatusAtPPP
									.equalsIgnoreCase("ACTIVE")) {
						mapContainsNextPaymentDate.put(
								record.getEnrollmentRequetId(),
								nextPaymentDate);
						activeRecordsList.add(record);
					} else {
						log.info("Skipping the record");
					}
				}
				if (activeRecordsList != null && activeRecordsList.size() > 0) {
					// The file is created only when at least one record is active, so a run with
					// none writes no file.
					if (!createExpCardNotificationFile(activeRecordsList,
							mapContainsNextPaymentDate)) {
						log.info(" There was an error while creating the  file ");
					} else {
						log.info(" File Created Successfully.. ");
					}
				} else {
					log.info("No records available to write into the file ");
				}

			} else {
				log
						.info("There are no records in Enrollment Request");
			}
		} catch (ServiceLocatorException e) {
			log.error("Service Locator Exception" + e);
			AlarmLogger.sendMessage(9000);
		} catch (EPWFDAOException e) {
			log.error("Error occured while persisting/Updating/Retrieving records to/from database"
					+ e);
			AlarmLogger.sendMessage(9001);
		}

		log.info("(-)SendExpCardNotificationsFilesProcessor processBatch()");

	}

	/**
	 * Creates the SendExpCardNotifications file with detailed records
	 * @param enrollmentList
	 *            List of active EnrollmentRequest records
	 * @return true if file created successfully
	 */

	private boolean createExpCardNotificationFile(
			List<EnrollmentRequest> enrollmentList,
			Map<Long, String> nextPaymentDateMap)
			throws ServiceLocatorException, EPWFDAOException {
		log.info("(+) createExpCardNotificationFile()");
		// Starts true and is cleared by either catch. An IOException from writing is caught by the
		// inner block; a ParseException or any other exception reaches the outer block. If
		// getFileWriter could not open the file, the write fails and also lands in the outer
		// block.
		boolean isExpCardFileCreated = true;
		try {
			expCardRepBufWriter = getFileWriter();
			try {
				writeDetailedRecords(enrollmentList, nextPaymentDateMap);
			} catch (IOException e) {
				log.error("Exception caught in createExpCardNotificationFile ",
						e);
				isExpCardFileCreated = false;
			}
		} catch (Exception e) {
			log.error("Exception caught in createExpCardNotificationFile ", e);
			isExpCardFileCreated = false;
		} finally {
			// The buffered writer is closed before the file writer, and each close has its own try
			// so a failure in one still lets the other run.
			try {
				if (expCardRepBufWriter != null) {
					expCardRepBufWriter.close();
				}
			} catch (Throwable ex) {
				log.error("Exception while closing Buffer writer", ex);
			}
			try {
				if (expCardRepFileWriter != null) {
					expCardRepFileWriter.close();
				}
			} catch (Throwable ex) {
				log.error("Exception while closing file writer", ex);
			}
		}
		log.info("(-) createExpCardNotificationFile()");
		return isExpCardFileCreated;
	}

	private BufferedWriter getFileWriter() {
		File epwfDataFileArchiveLocation = null;
		// Timestamp with month, day, year, hour, minute and second; two runs in the same second
		// get the same name, and FileWriter then overwrites the earlier file.
		SimpleDateFormat simpleDateFormatter = new SimpleDateFormat(
				"MMddyyyy_HHmmss");
		String fileFormatDt = null;
		fileFormatDt = simpleDateFormatter
				.format(new Date(System.currentTimeMillis()));
		String fileDestLoc = MiscUtils
				.getApplicationProperty("InstaLinkExpCardNotification",
						"FileDestinationLocation");
		expCardFileName = MiscUtils.getApplicationProperty(
				"InstaLinkExpCardNotification", "InstaLinkExpCardNotFileName")
				+ fileFormatDt
				+ MiscUtils.getApplicationProperty(
						"InstaLinkExpCardNotification", "FileFormat");
		epwfDataFileArchiveLocation = new File(fileDestLoc);
		log.info("Archive File Destination "
				+ epwfDataFileArchiveLocation);

		// mkdirs creates any missing parent directories too; its result is not checked, so a
		// failure shows up later when the file is opened.
		if (!epwfDataFileArchiveLocation.isDirectory()) {
			epwfDataFileArchiveLocation.mkdirs();
		}
		archivedReportFile = new File(fileDestLoc + "/"
				+ expCardFileName);
		try {

			if (!archivedReportFile.exists()) {
				archivedReportFile.createNewFile();
			}

			expCardRepFileWriter = new FileWriter(archivedReportFile);
			expCardRepBufWriter = new BufferedWriter(expCardRepFileWriter);
		} catch (Exception e) {
			log
					.error(
							"Error While creating the SendExpCardNotification File "
									+ archivedReportFile.getName(), e);
		}
		return expCardRepBufWriter;
	}

	/**
	 * Writes the detailed records into the file
	 * @param enrollReqList
	 *            List of EnrollmentRequest objects
	 * @return void
	 * @throws ParseException 
	 */

	private void writeDetailedRecords(List<EnrollmentRequest> enrollReqList,
			Map<Long, String> nextPaymentDateMap) throws IOException,
			ParseException {
		// One StringBuffer is reused for every line and cleared with delete after each write.
		StringBuffer detailedRec = new StringBuffer();
		SimpleDateFormat simpleDateFormatter = new SimpleDateFormat("MMddyyyy");
		SimpleDateFormat simpleDateFormatter1 = new SimpleDateFormat(
				"MMddyyyy HH:mm");
		String cardLastFourDigits = "";
		String expiryDate = "";
		String nextPaymentDate = "";
		String cardType = null;
		int numberofRecords = 0;
		String nextPaymentDateString = null;
		String keyWord = MiscUtils.getApplicationProperty("InstaLinkExpCardNotification",
				"KeyWord");

		// The first line names the file, the source application code and the creation time,
		// followed by a line of column names. Records follow in the same tilde-separated order,
		// and a record count closes the file.
		detailedRec.append("FILE_ID :" + expCardFileName + ","
				+ "Soruce: " + EPWFReferenceDataConstants.APPLICATION_CD.EPWF
				+ " , Created Time:" + simpleDateFormatter1.format(new Date()));

		detailedRec.append(System.getProperty("line.separator"));
		detailedRec
				.append("Account_No~Expiration_Date~Credit Card Type~CCNumber~Next_Payment_Date~KeyWord");
		expCardRepFileWriter.write(detailedRec.toString());
		expCardRepFileWriter.write(System.getProperty("line.separator"));
		detailedRec = detailedRec.delete(0, detailedRec.length());
		if (enrollReqList != null) {
			for (EnrollmentRequest enrollReq : enrollReqList) {
				// Values of the previous record must not carry over
				expiryDate = "";
				// expiryDate and nextPaymentDateString are reset for each record so a missing
				// value is not taken from the previous one; nextPaymentDate is not reset but is
				// only read after being reassigned.
				nextPaymentDateString = null;
				cardLastFourDigits = enrollReq.getMaskedAccountNumber();
				try {
					if (nextPaymentDateMap.size() > 0
							&& nextPaymentDateMap.get(enrollReq
									.getEnrollmentRequetId()) != null) {
						nextPaymentDate = nextPaymentDateMap.get(enrollReq
								.getEnrollmentRequetId());

						
						// PPP supplies dates as MM/dd/yyyy and the file wants MMddyyyy, so
						// "MM/dd/yyyy" text is parsed and reformatted with the slashes removed.
						Date nextPaymentDateFromPPP = new SimpleDateFormat(
								"MM/dd/yyyy").parse(nextPaymentDate);

						nextPaymentDateString = simpleDateFormatter.format(nextPaymentDateFromPPP);
					}
				} catch (Exception e) {
					
					// A date that will not parse does not stop the run. Operations is emailed with
					// the account and enrollment id, and the record is still written with its next
					// payment date field as null.
					log.error("Error occurred while parsing date format "+e.getMessage());
					String emailContent = "SendExpCardNotificationsFiles: BTN <"
							+ enrollReq.getBillingAppAccntId()
							+ "> Invalid NextBillDate Received from PPP for " + ":"
							+ enrollReq.getEnrollmentRequetId();
					String emailSubject = "SendExpCardNotificationsFiles: BTN <" + enrollReq.getBillingAppAccntId()
							+ "> Invalid NextBillDate Received";

					sendFailureNotification(emailContent, emailSubject);
				}

				cardType = enrollReq.getCardType();
				if (enrollReq.getExpDate() != null) {
					expiryDate = simpleDateFormatter.format(enrollReq
							.getExpDate());
				}
				// StringBuffer.append writes a null String as the text "null", so missing card
				// type, masked number or next payment date appear that way. The masked number has
				// every asterisk stripped, so "************1234" becomes "1234".
				detailedRec
						.append(enrollReq.getBillingAppAccntId()).append(
								"~").append(expiryDate)
						.append("~")
						.append(cardType)
						.append("~")
						.append((cardLastFourDigits != null) ? cardLastFourDigits
								.replace("*", "")
								: null).append("~").append(
								nextPaymentDateString).append("~").append(
								keyWord);
				expCardRepFileWriter.write(detailedRec.toString());
				expCardRepFileWriter.write(System.getProperty("line.separator"));
				detailedRec = detailedRec.delete(0, detailedRec.length());
				// Flushing after each record pushes finished lines to the file as the loop goes.
				expCardRepFileWriter.flush();
				// Count the number of records
				numberofRecords++;
			}
			// Append the number of records
			expCardRepFileWriter.write("NUMBER_OF_RECORDS : " + numberofRecords);
			expCardRepFileWriter.flush();
		}
	}

	/**
	 * Copies File from one Destination to Another Dest by reading stream
	 * @return true if file copied successfully
	 */

	@SuppressWarnings("unused")
	private boolean copyFileToNTFWFFolder() {
		log.info("copyFileToNTFWFFolder(+)");
		File ntfwfReportFile = null;
		InputStream fileInputStream = null;
		OutputStream fileOutputStream = null;
		boolean isFileCopiedToNTFWFFolder = true;
		String destFileDirectoryPath = null;
		try {
			// The target directory comes from the same FileDestinationLocation property that
			// getFileWriter uses, and the name is expCardFileName, so getFileWriter must have run
			// first.
			destFileDirectoryPath = MiscUtils
					.getApplicationProperty("InstaLinkExpCardNotification",
							"FileDestinationLocation");
			log.info("NTFWF DirectoryPath " + destFileDirectoryPath);
			File outPutDestination = new File(destFileDirectoryPath);
			if (!outPutDestination.exists()) {
				outPutDestination.mkdirs();
			}
			ntfwfReportFile = new File(outPutDestination + "/"
					+ expCardFileName);
			fileInputStream = new FileInputStream(archivedReportFile);
			fileOutputStream = new FileOutputStream(ntfwfReportFile);
			// Copies in 1 KB chunks until read reports end of stream.
			byte[] buffer = new byte[1024];

			int len = 0;
			while ((len = fileInputStream.read(buffer)) > 0) {
				fileOutputStream.write(buffer, 0, len);
			}
		} catch (IOException ioEx) {
			isFileCopiedToNTFWFFolder = false;
			log.error("Exception Occured while copying file to NTFWF location ",
					ioEx);
			// On any failure the partial destination file is removed and false is returned; the
			// finally block still runs first and logs the false flag.
			deleteFile(ntfwfReportFile);
			return false;
		} catch (Exception e) {
			isFileCopiedToNTFWFFolder = false;
			log.error("Exception Occured while copying file to NTFWF location ",
					e);
			deleteFile(ntfwfReportFile);
			return false;
		} finally {
			log.info("isFileCopiedToNTFWFFolder :"
					+ isFileCopiedToNTFWFFolder);
			try {
				if (fileInputStream != null) {
					fileInputStream.close();
				}
			} catch (IOException fileInputStreamEx) {
				log.error("fileInputStream is not closed properly",
						fileInputStreamEx);
			}

			try {
				if (fileOutputStream != null) {
					fileOutputStream.close();
				}
			} catch (IOException fileOutputStreamExc) {
				log
						.error(
								"fileInputStream or fileOutputStream are not closed properly",
								fileOutputStreamExc);
			}
		}
		log.info("copyFileToNTFWFFolder(-)");
		return isFileCopiedToNTFWFFolder;
	}

	//Deletes the given report file
	private void deleteFile(File reportFile) {
		log.info("deleteFile(+)");
		try {
			// delete is attempted only for a non-null file; a null or failed delete is logged as a
			// failure. The log names expCardFileName rather than the file passed in.
			if (reportFile != null && reportFile.delete()) {
				log.info("** Deleted " + expCardFileName + " **  from Archive");
			} else {
				log.info("Failed to delete " + expCardFileName
						+ " **  from Archive");
			}
		} catch (Exception ex) {
			log.error("Failed to delete " + expCardFileName, ex);
		}
		log.info("deleteFile(-)");
	}

	/**
	 * Returns the difference of Days from a given date with the current date
	 * @return int number of days
	 */
	private int numberofDaysBetweenTwoDates(Date cardExpDate) {
		Date dt = new Date();
		// Integer division truncates toward zero, so 36 hours ahead gives 1 and a date 12 hours
		// past gives 0; the result is negative only once the date is at least a full day past.
		long diff = cardExpDate.getTime() - dt.getTime();
		return (int) (diff / (24 * 60 * 60 * 1000));
	}

	private static String callPPPAccountLookUpSubProcess(
			String masterRequestId) {
		log.info("(+) callPPPAccountLookUpSubProcess()");
		log.info("master request id = " + masterRequestId);
		String responseValues = null;
		String resp = null;
		try {
			String procname = "PPPAccountLookUpProcess";

			ServiceLocator locator = ServiceLocator.getInstance();
			// Looks up the process by name with version argument 0, then runs it synchronously
			// with the given id and asks for the PPPAccountLookUpProcess_NextPaymentDate value.
			ProcessManager procMgr = (ProcessManager) locator
					.getEJB("com.minozo.mdw.services.process.ProcessManager");
			Long processId = procMgr
					.findProcessId(
							procname,
							0);
			resp = procMgr
					.executeSynchronousProcess(
							processId,
							0L,
							masterRequestId,
							null,
							"PPPAccountLookUpProcess_NextPaymentDate",
							1);

			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			// The response is plain data; no DOCTYPE or external entities are needed
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			if (resp != null) {
				Document document = builder.parse(new InputSource(
						new StringReader(resp)));
				// Only the first child of the root element is read, so the reply must have its
				// pipe-delimited text as the root's first node. Any exception, including a root
				// with no children, is caught below and yields null.
				if (document != null
						&& document.getDocumentElement() != null
						&& document.getDocumentElement().getChildNodes().item(0)
								.getNodeValue() != null) {
					responseValues = document.getDocumentElement()
							.getChildNodes().item(0).getNodeValue();
				}
			}
		} catch (Exception e) {
			log.error("While launching PPP Sub process exception occured", e);
		}
		log.info("(-) callPPPAccountLookUpSubProcess()");
		return responseValues;
	}

	/**
	 * This method invokes the EPWF Notification process to notify the operation team about the problem.
		 * 
		 */
	public static void sendFailureNotification(String emailContent,
			String subject) {

		try {
			// If the notification call fails, the failure is logged and alarm 9004 is raised; the
			// exception is not passed on to the caller.
			NotificationProcessHelper.invokeEPWFNotificationProcess(emailContent, subject, null);
		} catch (Exception e) {
			log
					.error(
							"RemoteException while invoking the EPWF NotificationProcess",
							e);
			AlarmLogger.sendMessage(9004);
		}

	}
}
