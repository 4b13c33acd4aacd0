package com.minozo.epwf.common.utils;

import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.DatabaseHelper;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.mdw.common.exception.PropertyException;
import com.minozo.mdw.common.utilities.ApplicationContext;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.PropertyUtil;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Scanner;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/***
 * Utility file class for performing actions on the file(s) that are processed
 * by the system.
 * 
 * 
 */
public class FileProcessUtil {

	/** The logger. */
	private static Log log = LogFactory.getLog(FileProcessUtil.class);

	/***
	 * Moves a file to the destination location.
	 * 
	 * @param origFile
	 *            the orig file
	 * @param destDirectory
	 *            the dest directory
	 */
	public static void moveFileToStagingDir(File origFile, String destDirectory) {
		// The copy goes to destDirectory plus "/" plus the source name, so "/in/a.txt" with
		// "/stage" lands at "/stage/a.txt". An existing file of that name there is overwritten.
		File archFile = new File(destDirectory + "/" + origFile.getName());
		FileChannel fromFileChannel = null;
		FileChannel toFileChannel = null;
		FileOutputStream fileOutputStream = null;
		FileInputStream fileInputStream = null;

		try {
			fileInputStream = new FileInputStream(origFile);
			fromFileChannel = fileInputStream.getChannel();
			fileOutputStream = new FileOutputStream(archFile);
			toFileChannel = fileOutputStream.getChannel();
			// A single transfer call copies from position 0 up to the size the source had when it
			// was read.
			toFileChannel.transferFrom(fromFileChannel, 0L,
					fromFileChannel.size());
			// The source is deleted only after the transfer returns without throwing. If any step
			// before this throws, the original stays where it was.
			origFile.delete();
		} catch (Exception e) {
			log.error("Exception Occured while moving file to destination location", e);
		} finally {
			// Each close has its own try, so a failure closing one resource still lets the
			// remaining three be closed.
			try {
				if (fromFileChannel != null) {
					fromFileChannel.close();
				}
			} catch (Exception e) {
				log.error("Exception occured while closing FileChannel", e);
			}

			try {
				if (fileInputStream != null) {
					fileInputStream.close();
				}
			} catch (Exception e) {
				log.error("Exception occured while closing FileInputStream", e);
			}
			try {
				if (toFileChannel != null) {
					toFileChannel.close();
				}
			} catch (Exception e) {
				log.error("Exception occured while closing FileChannel", e);
			}

			try {
				if (fileOutputStream != null) {
					fileOutputStream.close();
				}
			} catch (Exception e) {
				log.error("Exception occured while closing FileOutputStream", e);
			}
		}
	}

	/**
	 * Gets the file records.
	 * 
	 * @param file
	 *            the file
	 * @return the file records
	 */
	public static List<String> getFileRecords(File file) {
		log.info("(+) getFileRecords()");
		// Line order is kept, and lines that are null or empty are dropped. A missing or
		// unreadable file yields an empty list rather than an exception.
		List<String> fileRecords = new ArrayList<String>();
		String recordLine = null;
		Scanner scanner = null;
		try {
			scanner = new Scanner(file);
			while (scanner.hasNextLine()) {
				recordLine = scanner.nextLine();
				if (!MiscUtils.isStringNullOrEmpty(recordLine)) {
					fileRecords.add(recordLine);
				}
			}
			scanner.close();
		} catch (FileNotFoundException fileNotFound) {
			log.error(new Date() + "No files exist"
					+ fileNotFound.getMessage());
		} catch (Exception e) {
			log.error(new Date() + "Error while getting File Records" + e);
		} finally {
			// This second close is harmless after a normal read, because closing a Scanner that is
			// already closed has no effect.
			if (scanner != null) {
				scanner.close();
			}

		}
		log.info("(-) getFileRecords()");
		return fileRecords;
	}

	/**
	 * Gets the file records with iso format.
	 * 
	 * @param file
	 *            the file
	 * @return the file records with iso format
	 */
	public static List<String> getFileRecordsWithISOFormat(File file) {

		log.info("(+) getFileRecords()");
		List<String> fileRecords = new ArrayList<String>();
		String recordLine = null;
		Scanner scanner = null;
		try {
			// The charset name comes from configuration. If it is null or empty, the platform
			// default charset is used. An unsupported name makes Scanner throw, which the generic
			// catch turns into an empty list.
			String encoder = MiscUtils
					.getApplicationProperty(
							"RecurringPaymentFileProcess",
							"ENCODER");
			if (!MiscUtils.isStringNullOrEmpty(encoder)) {
				log.info("Scanner is using Encoder :" + encoder);
				scanner = new Scanner(file, encoder);
			} else {
				scanner = new Scanner(file);
			}
			while (scanner.hasNextLine()) {
				recordLine = scanner.nextLine();
				if (!MiscUtils.isStringNullOrEmpty(recordLine)) {
					fileRecords.add(recordLine);
				}
			}
			scanner.close();
		} catch (FileNotFoundException fileNotFound) {
			log.error(new Date() + "No files exist"
					+ fileNotFound.getMessage());
		} catch (Exception e) {
			log.error(new Date() + "Error while getting File Records" + e);
		} finally {
			if (scanner != null) {
				scanner.close();
			}

		}
		log.info("(-) getFileRecords()");
		return fileRecords;
	}

	/***
	 * Renames files in the MDW. This does not rename the file itself, but uses
	 * the name of the file in the EVENT_LOG table in the MDW repository
	 * database.
	 * 
	 * @param file
	 *            File whose EVENT_LOG entry is renamed
	 * @param fileSuffix
	 *            The suffix of the file
	 */
	public static void renameFileInMDWEventLogTable(File file,
			String fileSuffix) {
		// Digits are not pattern letters, so "24" is output literally. The stamp is eight date
		// digits, then "24", then six time digits, with no separators.
		String DATE_FORMAT = "yyyyMMdd24HHmmss";
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				DATE_FORMAT);
		// Get Calendar Instance
		Calendar calendarInstance = Calendar.getInstance();
		// Convert The date in the specified format
		String dateTimeStamp = dateFormat.format(calendarInstance.getTime());
		// The Event Log table captures the file name in the source file. Since
		// the filename
		// never changes while being processed by the system we just have to
		// append
		String sourceFileName = file.getAbsolutePath();
		// Suffix and stamp are joined with no separator. For example, "/in/a.txt" with "DONE"
		// becomes "/in/a.txt.DONE" followed by the stamp. Only the EVENT_LOG value changes; the
		// file on disk keeps its name.
		String destinationFileName = file.getAbsolutePath() + "." + fileSuffix
				+ dateTimeStamp;
		Connection conn = null;
		PreparedStatement insertStmt = null;
		try {
			String sql = null;
            //Get the MDW data Service
            Properties props = PropertyManagerImpl.getInstance().getProperties("MDWFramework.MDWDesigner");  //Get the properties object
            String mdwDataSource = (String) props.get("mdw.jdbc.datasource"); //get the MDW Data Source Property
            DataSource ds = (DataSource) ApplicationContext.getContext()
                    .lookup(mdwDataSource);

			conn = ds.getConnection();
			// Only 'File Processed' rows whose source equals the current absolute path are
			// changed, so the path must match what was logged exactly.
			sql = "UPDATE EVENT_LOG SET EVENT_SOURCE=?"
					+ " WHERE EVENT_NAME = 'File Processed' and "
					+ "EVENT_SOURCE = ?";
			insertStmt = conn
					.prepareStatement((sql));
			insertStmt.setString(1, destinationFileName);
			insertStmt.setString(2, sourceFileName);

			int count = insertStmt.executeUpdate();
			// Exactly one row is expected. Zero matching rows and several matching rows both raise
			// the alarm, but in the second case all of the matching rows have already been
			// updated.
			if (count != 1) {
				log.error("EVENT_LOG table could not be updated.");
				AlarmLogger
						.sendMessage("2025");

			}

		} catch (Exception e) {
			// The exception is logged without its cause and is not propagated.
			log.error(new Date() + " Error while updating EVENT_LOG file.");
		} finally {
			DatabaseHelper.closeConnections(conn, null, insertStmt);
		}
	}

	/***
	 * Appends the REJECTED suffix and a timestamp to the file name stored in
	 * the EVENT_LOG table.
	 * 
	 * @param file
	 *            File instance
	 * @throws IOException
	 *             Exception occurred while processing file.
	 */
	public static void renameFileRejected(File file) throws IOException {
		String DATE_FORMAT = "yyyyMMdd24HHmmss";
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				DATE_FORMAT);
		// Get Calendar Instance
		Calendar calendarInstance = Calendar.getInstance();
		// Convert The date in the specified format
		String dateTimeStamp = dateFormat.format(calendarInstance.getTime());
		// The Event Log table captures the file name in the source file. Since
		// the filename
		// never changes while being processed by the system we just have to
		// append
		String sourceFileName = file.getAbsolutePath();
		// This works like renameFileInMDWEventLogTable, with the fixed suffix "REJECTED" and alarm
		// "9011". For example, "/in/a.txt" becomes "/in/a.txt.REJECTED" followed by the stamp.
		String destinationFileName = file.getAbsolutePath() + "."
				+ "REJECTED"
				+ dateTimeStamp;
		Connection conn = null;
		PreparedStatement insertStmt = null;
		try {
			String sql = null;
           //Get the MDW data Service
            Properties props = PropertyManagerImpl.getInstance().getProperties("MDWFramework.MDWDesigner");  //Get the properties object
            String mdwDataSource = (String) props.get("mdw.jdbc.datasource"); //get the MDW Data Source Property
            DataSource ds = (DataSource) ApplicationContext.getContext()
                    .lookup(mdwDataSource);
			conn = ds.getConnection();
			sql = "UPDATE EVENT_LOG SET EVENT_SOURCE=?"
					+ " WHERE EVENT_NAME = 'File Processed' and "
					+ "EVENT_SOURCE = ?";
			insertStmt = conn
					.prepareStatement((sql));
			insertStmt.setString(1, destinationFileName);
			insertStmt.setString(2, sourceFileName);

			int count = insertStmt.executeUpdate();
			if (count != 1) {
				log.error("EVENT_LOG table could not be updated.");
				AlarmLogger
						.sendMessage("9011");

			}

		} catch (Exception e) {
			log.error(new Date() + " Error while updating EVENT_LOG file.", e);
			throw new IOException("Error while updating EVENT_LOG file.", e);
		} finally {
			DatabaseHelper.closeConnections(conn, null, insertStmt);
		}
	}

	/***
	 * Appends the txt.REJECTED suffix and a timestamp to the file name stored
	 * in the EVENT_LOG table.
	 * 
	 * @param file
	 *            File instance
	 * @throws IOException
	 *             Exception occurred while processing file.
	 */
	public static void renameFileTxtRejected(File file) throws IOException {
		String DATE_FORMAT = "yyyyMMdd24HHmmss";
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				DATE_FORMAT);
		// Get Calendar Instance
		Calendar calendarInstance = Calendar.getInstance();
		// Convert The date in the specified format
		String dateTimeStamp = dateFormat.format(calendarInstance.getTime());
		// The Event Log table captures the file name in the source file. Since
		// the filename
		// never changes while being processed by the system we just have to
		// append
		String sourceFileName = file.getAbsolutePath();
		// The fixed suffix here is "txt.REJECTED", giving "/in/a.txt.txt.REJECTED" followed by the
		// stamp.
		String destinationFileName = file.getAbsolutePath() + "."
				+ "txt.REJECTED"
				+ dateTimeStamp;
		Connection conn = null;
		PreparedStatement insertStmt = null;
		try {
			String sql = null;
           //Get the MDW data Service
            Properties props = PropertyManagerImpl.getInstance().getProperties("MDWFramework.MDWDesigner");  //Get the properties object
            String mdwDataSource = (String) props.get("mdw.jdbc.datasource"); //get the MDW Data Source Property
            DataSource ds = (DataSource) ApplicationContext.getContext()
                    .lookup(mdwDataSource);
			conn = ds.getConnection();
			sql = "UPDATE EVENT_LOG SET EVENT_SOURCE=?"
					+ " WHERE EVENT_NAME = 'File Processed' and "
					+ "EVENT_SOURCE = ?";
			insertStmt = conn
					.prepareStatement((sql));
			insertStmt.setString(1, destinationFileName);
			insertStmt.setString(2, sourceFileName);

			int count = insertStmt.executeUpdate();
			if (count != 1) {
				log.error("EVENT_LOG table could not be updated.");
				AlarmLogger
						.sendMessage("9011");

			}

		} catch (Exception e) {
			log.error(new Date() + " Error while updating EVENT_LOG file.", e);
			throw new IOException("Error while updating EVENT_LOG file.", e);
		} finally {
			DatabaseHelper.closeConnections(conn, null, insertStmt);
		}
	}

	/**
	 * Appends a suffix to the file name and returns a boolean indicating
	 * success of the rename.
	 *
	 * @param completeFileName the complete file name (including path)
	 * @param fileSuffix the suffix to append to the file name
	 * @return boolean indicating true if successful
	 */
	public static boolean appendFileSuffix(String completeFileName,
			String fileSuffix) {
		log.debug("+appendFileSuffix()");
		boolean fileSuffixAdded = false;
		log.debug("File (or directory) with old name: " + completeFileName);
		File fileOld = new File(completeFileName);
		String fullyQualifiedFile = "";
		// The whole path is split on dots, not just the name. "/in/pay.file.txt" with "DONE" gives
		// "/in/pay.file.DONE", and "/in/a.txt" gives "/in/a.DONE". A path with no dot gets the
		// suffix appended, so "/in/a" gives "/in/a.DONE". A dot in a directory name is ignored
		// when the file name itself has no dot.
		String[] fileNameArray = completeFileName.split("\\.");
		String lastPart = fileNameArray[fileNameArray.length - 1];
		if (fileNameArray.length > 1 && (lastPart.indexOf('/') >= 0
				|| lastPart.indexOf(File.separatorChar) >= 0)) {
			fullyQualifiedFile = completeFileName + ".";
		} else if (fileNameArray.length > 2) {
			for (int i = 0; i < fileNameArray.length - 1; i++) {
				fullyQualifiedFile = fullyQualifiedFile + fileNameArray[i]
						+ ".";
			}
		} else {
			fullyQualifiedFile = fileNameArray[0] + ".";
		}

		log.debug("File (or directory) with new name: " + fullyQualifiedFile
				+ fileSuffix);
		File fileNew = new File(fullyQualifiedFile + fileSuffix);
		// renameTo reports failure through its return value rather than an exception, and that
		// value is returned unchanged.
		fileSuffixAdded = fileOld.renameTo(fileNew);
		log.debug("-appendFileSuffix() returning " + fileSuffixAdded);
		return fileSuffixAdded;
	}

	/**
	 * Checks the file every so often to ensure that the copy is complete
	 * 
	 * @param file
	 *            the file
	 * @return true, if copy is complete
	 */
	public static boolean isCopyComplete(File file) {
		boolean copyComplete = false;
		log.info("Verifying copy is complete for " + file.getName());
		int reps = 0;
		// These defaults apply only when the property lookup throws. Lookups run in order, so one
		// failure leaves that value and every later one at its default.
		int repLimit = 3; // how many times is the loop to repeat?
		int compareLimit = 2; // how many back-to-back matches has to
		// occur to declare the copy complete?
		int threadSleep = 30000; // how long to sleep between
		// checks?30 seconds
		try {
			PropertyManager propMgr = PropertyUtil.getInstance()
					.getPropertyManager();
			repLimit = propMgr.getIntegerProperty(
					"EPWF.FILELISTENERS",
					"File.RepLimit");
			compareLimit = propMgr
					.getIntegerProperty(
							"EPWF.FILELISTENERS",
							"File.CompareLimit");
			threadSleep = propMgr
					.getIntegerProperty(
							"EPWF.FILELISTENERS",
							"File.ThreadSleep");
		} catch (PropertyException e) {
			log.error(e.getMessage(), e);
		}

		long fileLength = 0;
		int compareCount = 0;

		log.debug("before for loop fileLength= " + fileLength
				+ "   compareCount= " + compareCount);
		// This blocks the calling thread for up to repLimit times threadSleep, which is 90 seconds
		// with the defaults.
		for (reps = 0; reps < repLimit; reps++) {
			log.debug("Inside of loop fileLength= " + fileLength
					+ "   compareCount= " + compareCount + "  reps= " + reps);
			// The first pass compares against 0, so it only records the length. A zero-length file
			// never counts as stable. With the defaults, a file of constant size is declared
			// complete on the third check, after two 30-second sleeps.
			if ((file.length() == fileLength) && (file.length() > 0)) {
				compareCount++;
				log.debug("Inside of Compare   fileLength= " + fileLength
						+ "   compareCount= " + compareCount
						+ "  compareLimit= " + compareLimit);
				if (compareCount >= compareLimit) {
					copyComplete = true;
					break;
				}
			} else {
				// Any change in length resets the run of matches and takes a new reference length.
				compareCount = 0;
				fileLength = file.length();
			}
			// wait before checking the file length again
			try {
				Thread.sleep(threadSleep);
			} catch (InterruptedException e) {
				log.error("Thread sleep exception:" + e.getMessage());
				log.info("Thread sleep exception:" + e.getMessage());
			}
		}
		log.info("copyComplete " + copyComplete);
		if (!copyComplete) {
			// Only the EVENT_LOG entry gets the INCOMPLETE suffix; the file on disk is not
			// renamed.
			FileProcessUtil.renameFileInMDWEventLogTable(file, "INCOMPLETE");
		}
		return copyComplete;
	}

	/***
	 * Checks for the file existence and handles it appropriately.
	 * 
	 * @param file
	 *            The file instance that needs to verified.
	 * @param processName
	 *            The name of the process handling the file.
	 * @return isFileValid The boolean flag indicating the whether the file is
	 *         valid or not.
	 */
	public static boolean isValidFile(File file, String processName) {
		// A zero length gets one extra wait of threadSleep before the file is judged empty.
		// File.length() also returns 0 for a file that does not exist.
		if (null == file || file.length() == 0) {
			// sleep and check for file again
			int threadSleep = 30000;
			PropertyManager propMgr = PropertyUtil.getInstance()
					.getPropertyManager();
			try {
				threadSleep = propMgr
						.getIntegerProperty(
								"EPWF.FILELISTENERS",
								"File.ThreadSleep");
			} catch (PropertyException e) {
				log.error("Caught Exception: ", e);
			}

			try {
				Thread.sleep(threadSleep);
			} catch (InterruptedException e) {
				log.error("Thread sleep exception:" + e);
			}
			if (null == file) {
				log.info(new Date()
						+ "Finish Processing File: incoming file object is null, nothing to process.");
				return false;
			}
			if (file.length() == 0) { // if still zero, abort
				log.info(new Date()
						+ "Finish Processing File: incoming file object is null, nothing to process.");
				// The extension on disk is replaced, so "a.txt" becomes "a.EMPTY". The file object
				// still points to the old path, and the message built below uses that old path.
				appendFileSuffix(file.getAbsolutePath(), "EMPTY");
				String errorMessage = "Empty File recieved: \nFile Name: "
						+ file.getName() + "\nFile Size: " + file.length();
				String errorCondition = "Zero byte file received";
				AlarmLogger.sendEmail("", processName, errorMessage,
						errorCondition);
				log.info(EPWFLogFormatter.formatFileListenerEnd(processName,
						processName, file.getName()));
				return false;
			}
		}
		// A file that is non-empty, or that grew during the wait, still has to pass the copy
		// check. That check can add up to repLimit times threadSleep of waiting.
		boolean isCopyComplete = FileProcessUtil.isCopyComplete(file);
		if (!isCopyComplete) {
			log.info(new Date()
					+ "Finish Processing File: "
					+ file.getName()
					+ ", file copy is not complete, nothing to process.");
			AlarmLogger.sendEmail("", processName,
					"File copy is not complete \nFile Name: " + file.getName(),
					"File copy is in progress");
			log.info(EPWFLogFormatter.formatFileListenerEnd(processName,
					processName, file.getName()));
			return false;

		}
		return true;

	}

	/***
	 * Replaces the extension of the file with REJECTED and updates its
	 * EVENT_LOG entry with the REJECTED suffix and a timestamp.
	 * 
	 * @param file
	 *            The file instance that needs to be renamed.
	 * @param alarmKey
	 *            The alarm key if an exception happens while renaming the file.
	 * @return fileName The file name.
	 */
	public static String renameFileToRejected(File file, String alarmKey) {
		String fileName = null;
		// A failed rename on disk is only logged. The EVENT_LOG update below still runs, matching
		// on the original absolute path.
		boolean isFileRenamed = FileProcessUtil.appendFileSuffix(
				file.getAbsolutePath(),
				"REJECTED");
		if (!isFileRenamed) {
			log.error("File rename failed for file: " + file);
		} else {
			log.info("File rename succeeded for file: " + file);
		}

		try {
			FileProcessUtil.renameFileRejected(file);
		} catch (IOException e) {
			log.error("Error occured while renaming rejected file", e);
			AlarmLogger.sendMessage(alarmKey);
		}
		// This returns the original name, such as "a.txt", even when the file on disk is now
		// "a.REJECTED".
		fileName = file.getName();
		return fileName;
	}
}
