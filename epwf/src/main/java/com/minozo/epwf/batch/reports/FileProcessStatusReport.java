/*
 * Collects counts, file names, timestamps and reason lists during a batch run, then writes one of
 * several plain-text summary files from them. Callers fill the object through its setters, several
 * of which append to a list instead of replacing a value, stamp the start and end times, and then
 * call one generate method. Every generate method formats both timestamps, so both must be set
 * first; a null time makes the format call throw, and that exception is logged instead of reaching
 * the caller. Each generate method opens its target with FileWriter, which replaces any existing
 * file of that name.
 */
package com.minozo.epwf.batch.reports;

import com.minozo.epwf.common.utils.MiscUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class FileProcessStatusReport {
	private static Logger sLog = Logger.getLogger(FileProcessStatusReport.class);

	/**
	 * Null until setReportStartTimeAsNow runs; the end time below stays null until
	 * setReportEndTimeAsNow runs.
	 */
	private Date rptStartTime;
	private Date rptEndTime;
	private String processName;
	private String inputFileName;
	private String stageFileName;
	private String reportFileName;
	private String badFileName;
	/**
	 * Not assigned in the constructor, so it starts at the long default of 0, like the other
	 * counters.
	 */
	private long nbrOfRecsRead;
	private long nbrOfSuccessfulRecsLoaded;
	private long nbrOfRecsPersisted;
	private long nbrOfErredRecords;
	private long nbrOfBatchesInFile;
	/**
	 * The four lists are created once in the constructor and only grow through their set methods;
	 * nothing here clears or replaces them, so every value added to one instance stays in every
	 * report it writes.
	 */
	private List<String> failureReasons;
	private List<String> skipReasons;
	private List<Long> batchDetailRecCounts;
	private List<String> voiceRecordingTransactionIds;

	/**
	 * File names start as empty strings, so the isStringNullOrEmpty checks in the generate methods
	 * leave out the optional lines when nothing was set; processName stays null and prints as the
	 * text null if never set.
	 */
	public FileProcessStatusReport() {
		super();
		inputFileName = "";
		stageFileName = "";
		reportFileName = "";
		badFileName = "";
		nbrOfSuccessfulRecsLoaded = 0;
		nbrOfRecsPersisted = 0;
		nbrOfErredRecords = 0;
		nbrOfBatchesInFile = 0;
		this.failureReasons = new ArrayList<String>();
		this.skipReasons = new ArrayList<String>();
		this.voiceRecordingTransactionIds = new ArrayList<String>();
		this.batchDetailRecCounts = new ArrayList<Long>();
	}

	public String getProcessName() {
		return processName;
	}

	public void setProcessName(String processName) {
		this.processName = processName;
	}

	public String getBadFileName() {
		return badFileName;
	}

	public void setBadFileName(String badFileName) {
		this.badFileName = badFileName;
	}

	public String getReportFileName() {
		return reportFileName;
	}

	public void setReportFileName(String reportFileName) {
		this.reportFileName = reportFileName;
	}

	public String getStageFileName() {
		return stageFileName;
	}

	public void setStageFileName(String stageFileName) {
		this.stageFileName = stageFileName;
	}

	public String getInputFileName() {
		return inputFileName;
	}

	public void setInputFileName(String inputFileName) {
		this.inputFileName = inputFileName;
	}

	/**
	 * The counters are primitive longs behind boxed accessors: getters autobox, and setters unbox,
	 * so passing null to a setter throws NullPointerException.
	 */
	public Long getNbrOfRecsRead() {
		return nbrOfRecsRead;
	}

	public void setNbrOfRecsRead(Long nbrOfRecsRead) {
		this.nbrOfRecsRead = nbrOfRecsRead;
	}

	public Long getNbrOfSuccessfulRecsLoaded() {
		return nbrOfSuccessfulRecsLoaded;
	}

	public void setNbrOfSuccessfulRecsLoaded(Long nbrOfSuccessfulRecsLoaded) {
		this.nbrOfSuccessfulRecsLoaded = nbrOfSuccessfulRecsLoaded;
	}

	public Date getReportStartTime() {
		return rptStartTime;
	}

	/**
	 * Must run before any generate method, because each one formats this value in its opening
	 * header line.
	 */
	public void setReportStartTimeAsNow() {
		this.rptStartTime = new Date(System.currentTimeMillis());
	}

	public Date getReportEndTime() {
		return rptEndTime;
	}

	/**
	 * Must also be set before generating, since every output ends with this time; setting it just
	 * before the generate call records when writing began.
	 */
	public void setReportEndTimeAsNow() {
		this.rptEndTime = new Date(System.currentTimeMillis());
	}

	/**
	 * toArray fills a new array, so the caller gets a snapshot: later additions are not seen, and
	 * changing the array does not touch the list.
	 */
	public String[] getSkipReasons() {
		return skipReasons.toArray(new String[skipReasons.size()]);
	}

	/**
	 * Despite the set prefix, each call appends one more reason; the error outputs number reasons
	 * in the order they were added, starting at 1.
	 */
	public void setSkipReasons(String skipReason) {
		this.skipReasons.add(skipReason);
	}

	/**
	 * Appends as well, and these failure reasons print before the skip reasons in the error
	 * outputs.
	 */
	public void setfailureReasons(String failureReason) {
		this.failureReasons.add(failureReason);
	}

	public String[] getFailureReasons() {
		return failureReasons.toArray(new String[failureReasons.size()]);
	}

	public void setNbrOfRecsPersisted(Long nbrOfRecsPersisted) {
		this.nbrOfRecsPersisted = nbrOfRecsPersisted;
	}

	public Long getNbrOfRecsPersisted() {
		return nbrOfRecsPersisted;
	}

	public void setNbrOfErredRecords(Long nbrOfErredRecords) {
		this.nbrOfErredRecords = nbrOfErredRecords;
	}

	public Long getNbrOfErredRecords() {
		return nbrOfErredRecords;
	}

	public String[] getVoiceRecordingTransactionId() {
		return voiceRecordingTransactionIds.toArray(new String[voiceRecordingTransactionIds.size()]);
	}

	public void setVoiceRecordingTransactionId(String voiceRecordingTransactionId) {
		this.voiceRecordingTransactionIds.add(voiceRecordingTransactionId);
	}
	
	public long getNbrOfBatchesInFile() {
		return nbrOfBatchesInFile;
	}

	public void setNbrOfBatchesInFile(long nbrOfBatchesInFile) {
		this.nbrOfBatchesInFile = nbrOfBatchesInFile;
	}
	
	/**
	 * Returns the list itself rather than a copy, so changes a caller makes to it show up in the
	 * batch table.
	 */
	public List<Long> getBatchDetailRecCounts() {
		return batchDetailRecCounts;
	}
	
	/**
	 * Appends one count per call; the position in the list becomes the printed batch number, so
	 * counts must be added in batch order.
	 */
	public void setBatchDetailRecCounts(Long count) {
		this.batchDetailRecCounts.add(count);
	}
	
	/**
	 * To generate Report File
	 */
	public void generateReportFile() {
		
		// The brackets are literal text in the pattern and z appends the time zone, so each
		// timestamp prints wrapped in square brackets.
		SimpleDateFormat fmt = new SimpleDateFormat("[yyyy/MM/dd HH:mm:ss z]");
		BufferedWriter wrtr = null;

		try {
			// An empty reportFileName, the constructor default, names no file, so opening fails
			// and the catch below logs it without writing anything.
			wrtr = new BufferedWriter(new FileWriter(new File(reportFileName)));
			wrtr.newLine();
			wrtr.write("===================================================================");
			wrtr.newLine();
			wrtr.write("Report for the process '" + processName + "' started at " + fmt.format(rptStartTime));
			wrtr.newLine();
			wrtr.write("===================================================================");
			wrtr.newLine();
			wrtr.write("Input File : " + inputFileName);
			wrtr.newLine();

			// The bad-file line appears only when a name was set.
			if (!MiscUtils.isStringNullOrEmpty(badFileName)) {
				wrtr.write("Bad File : " + badFileName);
				wrtr.newLine();
			}

			wrtr.newLine();

			wrtr.write("..................");
			wrtr.newLine();
			wrtr.write("Total number of lines read : " + nbrOfRecsRead);
			wrtr.newLine();
			// Prints nbrOfSuccessfulRecsLoaded; nbrOfRecsPersisted and nbrOfErredRecords are not
			// part of this layout.
			wrtr.write("Total number of successfully loaded records : " + nbrOfSuccessfulRecsLoaded);
			wrtr.newLine();
			wrtr.write("..................");
			wrtr.newLine();
			wrtr.newLine();
			wrtr.flush();
			wrtr.write("Report for the process '" + processName + "' ended at " + fmt.format(rptEndTime));
			wrtr.newLine();
			wrtr.flush();
		} catch (Exception e) {
			sLog.error("Error while printing report " + reportFileName + " Error: " + e.getMessage(), e);
		} finally {
				// If opening the file failed, wrtr is still null and close throws; this inner
				// catch absorbs that and only prints the stack trace.
				try {
					wrtr.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
	}

	/**
	 * To generate Report File, with processed, loaded and erred record counts
	 */
	public void generateReportFileWithErrorCount() {
	
		// Same header and footer as generateReportFile, but the body shows three counters instead
		// of two.
		SimpleDateFormat fmt = new SimpleDateFormat("[yyyy/MM/dd HH:mm:ss z]");
		BufferedWriter wrtr = null;
	
		try {
			wrtr = new BufferedWriter(new FileWriter(new File(reportFileName)));
	
			wrtr.newLine();								
			wrtr.write("===================================================================");
			wrtr.newLine();
			wrtr.write("Report for the process '" + processName + "' started at " + fmt.format(rptStartTime));
			wrtr.newLine();
			wrtr.write("===================================================================");
			wrtr.newLine();				
			wrtr.write("Input File : " + inputFileName);
			wrtr.newLine();
	
			if (!MiscUtils.isStringNullOrEmpty(badFileName)) {
				wrtr.write("Bad File : " + badFileName);
				wrtr.newLine();
			}
	
			wrtr.newLine();
	
			wrtr.write("..................");
			wrtr.newLine();
			wrtr.write("Total number of lines read : " + nbrOfRecsRead);								
			wrtr.newLine();
	
			// Here nbrOfSuccessfulRecsLoaded is labelled as processed, and the loaded line below
			// comes from nbrOfRecsPersisted instead.
			wrtr.write("Total number of successfully processed records: " + nbrOfSuccessfulRecsLoaded);
			wrtr.newLine();
	
			wrtr.write("Total number of successfully loaded records : " + nbrOfRecsPersisted);						
			wrtr.newLine();
	
			wrtr.write("Total number of records with errors: " + nbrOfErredRecords);
			wrtr.newLine();
	
			wrtr.write("..................");
			wrtr.newLine();
			wrtr.newLine();
			wrtr.flush();
	
			wrtr.write("Report for the process '" + processName + "' ended at " + fmt.format(rptEndTime));
			wrtr.newLine();
			wrtr.flush();
	
		} catch (Exception e) {
			sLog.error("Error while printing report " + reportFileName + " Error: " + e.getMessage(), e);
		} finally {
			try {
				wrtr.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * To generate Error file
	 */
	public void generateErrorFile() {
		
		// Writes the failure and skip reasons to badFileName, under the same header as the
		// reports.
		SimpleDateFormat fmt = new SimpleDateFormat("[yyyy/MM/dd HH:mm:ss z]");
		BufferedWriter wrtr = null;

		try {
			File errorFile = new File(badFileName);
			wrtr = new BufferedWriter(new FileWriter(errorFile));
			wrtr.newLine();			
			wrtr.write("===================================================================");
			wrtr.newLine();
			wrtr.write("Report for the process '" + processName + "' started at " + fmt.format(rptStartTime));
			wrtr.newLine();
			wrtr.write("===================================================================");
			wrtr.newLine();			
			wrtr.write("Input File : " + inputFileName);
			wrtr.newLine();
			
			// The cross-reference points to the report file, since badFileName is the file being
			// written.
			if (!MiscUtils.isStringNullOrEmpty(reportFileName)) {
				wrtr.write("Report File : " + reportFileName);
				wrtr.newLine();
			}
			wrtr.newLine();			
			wrtr.write("..................");
			wrtr.newLine();
			wrtr.flush();
			

			// Each section is written only if its list has entries; with both lists empty the file
			// holds only the header and footer. Numbering is i+1 followed by a dot with no space,
			// so reasons a and b print as 1.a and 2.b.
			if (failureReasons != null && failureReasons.size() > 0) {
				wrtr.write("Reasons for records that are failed"); wrtr.newLine();
				wrtr.write("-----------------------------------"); wrtr.newLine();
				for (int i=0; i<failureReasons.size(); i++) {
					wrtr.write((i+1) + "." + failureReasons.get(i)); wrtr.newLine(); 
				}
				wrtr.newLine();
			}
			
			if (skipReasons != null && skipReasons.size() > 0) {
				wrtr.write("Reasons for records that are skipped"); wrtr.newLine();
				wrtr.write("------------------------------------"); wrtr.newLine();
				for (int i=0; i<skipReasons.size(); i++) {
					wrtr.write((i+1) + "." + skipReasons.get(i)); wrtr.newLine();
				}
				wrtr.newLine();
			}
	
			wrtr.newLine();
			wrtr.write("..................");
			wrtr.newLine();
			wrtr.newLine();
			wrtr.flush();
			wrtr.write("Report for the process '" + processName + "' ended at " + fmt.format(rptEndTime));
			wrtr.newLine();
			wrtr.flush();

		} catch (Exception e) {
			// Logs badFileName because that is the target here, unlike the other methods, which
			// log reportFileName.
			sLog.error("Error while printing report " + badFileName + " Error: " + e.getMessage(), e);
		} finally {
				try {
					wrtr.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
	}

	/**
	 * To generate Error and Report file
	 */
	public void generateErrorAndReportFile() {
		
		// Puts the reason sections and the two basic counts into one file at reportFileName;
		// badFileName is neither written to nor mentioned.
		SimpleDateFormat fmt = new SimpleDateFormat("[yyyy/MM/dd HH:mm:ss z]");
		BufferedWriter wrtr = null;

		try {
			File errorAndReportFile = new File(reportFileName);
			wrtr = new BufferedWriter(new FileWriter(errorAndReportFile));
			wrtr.newLine();			
			wrtr.write("===================================================================");
			wrtr.newLine();
			wrtr.write("Report for the process '" + processName + "' started at " + fmt.format(rptStartTime));
			wrtr.newLine();
			wrtr.write("===================================================================");
			wrtr.newLine();			
			wrtr.write("Input File : " + inputFileName);
			wrtr.newLine();
			wrtr.newLine();			
			wrtr.write("..................");
			wrtr.newLine();
			wrtr.flush();
			
			if (failureReasons != null && failureReasons.size() > 0) {
				wrtr.write("Reasons for records that are failed"); wrtr.newLine();
				wrtr.write("-----------------------------------"); wrtr.newLine();
				for (int i=0; i<failureReasons.size(); i++) {
					wrtr.write((i+1) + "." + failureReasons.get(i)); wrtr.newLine(); 
				}
				wrtr.newLine();
			}
			
			if (skipReasons != null && skipReasons.size() > 0) {
				wrtr.write("Reasons for records that are skipped"); wrtr.newLine();
				wrtr.write("------------------------------------"); wrtr.newLine();
				for (int i=0; i<skipReasons.size(); i++) {
					wrtr.write((i+1) + "." + skipReasons.get(i)); wrtr.newLine();
				}
				wrtr.newLine();
			}			

			// The counts come after the reason lists here, and the closing time line is framed by
			// separator lines, unlike in the other layouts.
			wrtr.newLine();
			wrtr.write("Total number of lines read : " + nbrOfRecsRead);
			wrtr.newLine();
			wrtr.write("Total number of successfully loaded records : " + nbrOfSuccessfulRecsLoaded);
			wrtr.newLine();
			wrtr.write("..................");
			wrtr.newLine();
			wrtr.newLine();
			wrtr.flush();
			wrtr.write("===================================================================");
			wrtr.newLine();
			wrtr.write("Report for the process '" + processName + "' ended at " + fmt.format(rptEndTime));
			wrtr.newLine();
			wrtr.write("===================================================================");			
			wrtr.newLine();
			wrtr.flush();

		} catch (Exception e) {
			sLog.error("Error while printing report " + reportFileName + " Error: " + e.getMessage(), e);
		} finally {
				try {
					wrtr.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
	}
	
	/**
	 * To generate Report File, Contains Batch number and details
	 */
	public void generateReportFileWithBatchCountAndDetails() {
		
		SimpleDateFormat fmt = new SimpleDateFormat("[yyyy/MM/dd HH:mm:ss z]");
		BufferedWriter wrtr = null;
		// Row labels start at 1 and rise by one per list entry.
		int batchNumber = 1;
	
		try {
			wrtr = new BufferedWriter(new FileWriter(new File(reportFileName)));
	
			wrtr.newLine();								
			wrtr.write("===================================================================");
			wrtr.newLine();
			wrtr.write("Report for the process '" + processName + "' started at " + fmt.format(rptStartTime));
			wrtr.newLine();
			wrtr.write("===================================================================");
			wrtr.newLine();				
			wrtr.write("Input File : " + inputFileName);
			wrtr.newLine();
	
			if (!MiscUtils.isStringNullOrEmpty(badFileName)) {
				wrtr.write("Bad File : " + badFileName);
				wrtr.newLine();
			}
	
			wrtr.newLine();
			wrtr.write("..................");
			wrtr.newLine();
			wrtr.write("Total number of lines read : " + nbrOfRecsRead);								
			wrtr.newLine();
			// Printed from the separately set counter, so it need not match the number of table
			// rows, which follows the size of batchDetailRecCounts.
			wrtr.write("Total number of batches in file : " + nbrOfBatchesInFile);
			wrtr.newLine();
			
			// The table is left out when no counts were added. Example: counts 120 then 45 give
			// two rows labelled 1 and 2 with those values, each label followed by a fixed run of
			// spaces.
			if (batchDetailRecCounts.size() > 0) {
				wrtr.write("............Number of records per each batch...........");
				wrtr.newLine();
				wrtr.write("Batch Number            Detail records count");
				wrtr.newLine();
				// Each Long is unboxed here, so a null entry throws and is handled by the catch,
				// leaving the file cut off at that row.
				for (long count : batchDetailRecCounts) {
					wrtr.write(batchNumber + "                       " + count);
					batchNumber++;
					wrtr.newLine();
				}
				wrtr.write(".......................................................");
				wrtr.newLine();
			}
			
			// The three counters are printed after the batch table, with the same labels as in
			// generateReportFileWithErrorCount.
			wrtr.write("Total number of successfully processed records: " + nbrOfSuccessfulRecsLoaded);
			wrtr.newLine();
	
			wrtr.write("Total number of successfully loaded records : " + nbrOfRecsPersisted);						
			wrtr.newLine();
	
			wrtr.write("Total number of records with errors: " + nbrOfErredRecords);
			wrtr.newLine();
	
			wrtr.write("..................");
			wrtr.newLine();
			wrtr.newLine();
			wrtr.flush();
	
			wrtr.write("Report for the process '" + processName + "' ended at " + fmt.format(rptEndTime));
			wrtr.newLine();
			wrtr.flush();
	
		} catch (Exception e) {
			sLog.error("Error while printing report " + reportFileName + " Error: " + e.getMessage(), e);
		} finally {
			try {
				wrtr.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
