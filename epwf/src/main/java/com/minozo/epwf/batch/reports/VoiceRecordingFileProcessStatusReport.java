/*
 * Writes a plain-text status report for a voice recording file load, using the counts, names,
 * times and lists held by a FileProcessStatusReport. The constructor stores that holder, and
 * generateReportFile reads it. A fileType of "Error" in any case writes to the bad-file name, can
 * add an error-file line and leaves out the success count. Any other value writes to the report
 * file name. The target file is overwritten on each call, and failures are logged rather than
 * thrown.
 */
package com.minozo.epwf.batch.reports;

import com.minozo.epwf.common.utils.MiscUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;

import org.apache.log4j.Logger;

/**
 * This class prints the Report for the Voice Recording File Process status.
 */
public class VoiceRecordingFileProcessStatusReport {

	/** The file status report. */
	private FileProcessStatusReport fileProcessStatusReport = null;

	private static Logger sLog = Logger
			.getLogger(VoiceRecordingFileProcessStatusReport.class);

	/**
	 * Instantiates a new voice recording file process status report.
	 * 
	 * @param fileProcessStatusReport
	 *            the file process status report
	 */
	public VoiceRecordingFileProcessStatusReport(
			FileProcessStatusReport fileProcessStatusReport) {
		this.fileProcessStatusReport = fileProcessStatusReport;
	}

	/**
	 * Used to print the Report for Voice Recording File
	 * 
	 * @param fileType
	 *            "Error" for the error report, otherwise the status report
	 */
	public void generateReportFile(final String fileType) {
		String fileName = null;
		// Used for both the start and end times, each printed inside square brackets together with
		// the time zone.
		SimpleDateFormat fmt = new SimpleDateFormat("[yyyy/MM/dd HH:mm:ss z]");
		BufferedWriter wrtr = null;
		try {
			if (fileType.equalsIgnoreCase("Error")) {
				fileName = fileProcessStatusReport.getBadFileName();
			} else {
				fileName = fileProcessStatusReport.getReportFileName();
			}
			// A FileWriter without append replaces any existing file of that name.
			wrtr = new BufferedWriter(new FileWriter(new File(fileName)));
			wrtr.newLine();
			wrtr.write("===================================================================");
			wrtr.newLine();
			wrtr.write("Report for the process '"
					+ fileProcessStatusReport.getProcessName()
					+ "' started at "
					+ fmt.format(fileProcessStatusReport.getReportStartTime()));
			wrtr.newLine();
			wrtr.write("===================================================================");
			wrtr.newLine();
			wrtr.write("Input File : "
					+ fileProcessStatusReport.getInputFileName());
			wrtr.newLine();

			// Only the error report names the error file, and only when that name is non-empty.
			if (fileType.equalsIgnoreCase("Error")
					&& !MiscUtils.isStringNullOrEmpty(fileProcessStatusReport
							.getBadFileName())) {
				wrtr.write("Error File : "
						+ fileProcessStatusReport.getBadFileName());
				wrtr.newLine();
			}
			wrtr.newLine();
			wrtr.write("..................");
			wrtr.newLine();
			wrtr.write("Total number of records present in the file : "
					+ fileProcessStatusReport.getNbrOfRecsRead());
			wrtr.newLine();
			wrtr.flush();

			// Failure reasons are numbered from 1, so two reasons print as 1.first and 2.second; a
			// null or empty array skips the whole section.
			if (fileProcessStatusReport.getFailureReasons() != null
					&& fileProcessStatusReport.getFailureReasons().length > 0) {
				wrtr.write("Reasons for records that are failed");
				wrtr.newLine();
				wrtr.write("-----------------------------------");
				wrtr.newLine();
				for (int i = 0; i < fileProcessStatusReport.getFailureReasons().length; i++) {
					wrtr.write((i + 1) + "."
							+ fileProcessStatusReport.getFailureReasons()[i]);
					wrtr.newLine();
				}
				wrtr.newLine();
			}
			// The check is case-insensitive, so "Error", "ERROR" and "error" all omit the success
			// count; the newline after it is written either way.
			if (!fileType.equalsIgnoreCase("ERROR")) {
				wrtr.write("Total number of successfully loaded records : "
						+ fileProcessStatusReport
								.getNbrOfSuccessfulRecsLoaded());
			}
			wrtr.newLine();

			// Transaction ids of failed records are numbered the same way, and the section is
			// skipped when the array is null or empty.
			if (fileProcessStatusReport.getVoiceRecordingTransactionId() != null
					&& fileProcessStatusReport
							.getVoiceRecordingTransactionId().length > 0) {
				wrtr.write("VoiceRecordingTransactionIds for the failed records are :");
				wrtr.newLine();
				wrtr.write("-----------------------------------");
				wrtr.newLine();
				for (int i = 0; i < fileProcessStatusReport
						.getVoiceRecordingTransactionId().length; i++) {
					wrtr.write((i + 1) + "."
							+ fileProcessStatusReport
									.getVoiceRecordingTransactionId()[i]);
					wrtr.newLine();
				}
				wrtr.newLine();
			}

			wrtr.write("..................");
			wrtr.newLine();
			wrtr.newLine();
			wrtr.flush();
			// fileType is printed as passed, so an error run ends with a line starting "Error
			// Report for the process".
			wrtr.write(fileType
					+ " Report for the process '"
					+ fileProcessStatusReport.getProcessName()
					+ "' ended at "
					+ fmt.format(fileProcessStatusReport.getReportEndTime()));
			wrtr.newLine();
			wrtr.flush();
		} catch (Exception e) {
			// The message names the status report file even when the error report was being
			// written.
			sLog.error("Error while printing report "
					+ fileProcessStatusReport.getReportFileName() + " Error: "
					+ e.getMessage(), e);
		} finally {
			try {
				// Closing also flushes anything still buffered; a failure to close is only
				// printed.
				wrtr.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
