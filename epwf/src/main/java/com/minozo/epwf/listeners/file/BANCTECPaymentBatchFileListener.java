/*
 * Handles one incoming BANCTEC payment file from start to finish. The file is checked and read
 * into lines, and its structure is validated. A batch transaction row is created, the detail
 * records are validated and persisted under that row, and the row is then marked Loaded or Failed,
 * or deleted if the file is rejected. After that the method writes a text acknowledgement report,
 * mails it as an HTML table, mails an error file when the report holds skip or failure reasons,
 * and can start the recurring payment processor. Shared state is the report object passed between
 * these steps and the uid field, which reactToFile sets before the acknowledgement mailer reads it
 * in its alarms.
 */
package com.minozo.epwf.listeners.file;

import com.minozo.epwf.batch.recurring.RecurringPaymentBatchRecordProcessor;
import com.minozo.epwf.batch.reports.FileProcessStatusReport;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.EPWFProcessDef;
import com.minozo.epwf.common.constants.EPWFConstants;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.DateUtil;
import com.minozo.epwf.common.utils.FileProcessUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.utils.NotificationProcessHelper;
import com.minozo.epwf.common.validations.ValidateBANCTECPaymentFile;
import com.minozo.epwf.model.BatchTransaction;
import com.minozo.epwf.services.dao.BatchPaymentRequestDAO;
import com.minozo.epwf.services.dao.BatchTransactionDao;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.listener.file.FileListener;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The File Listener reacts to BANCTEC payment files, validates and persists their records as a batch transaction
 * and sends an acknowledgement report.
 */
public class BANCTECPaymentBatchFileListener extends FileListener {
  private static final long serialVersionUID = 1L;
  /**
   * Shared by all instances; every log line of the listener goes through this class-named logger.
   */
  private static Log log = LogFactory.getLog(BANCTECPaymentBatchFileListener.class);

  // uid holds the file name label used in alarms
  String uid = null;

  /**
   * Method will parse the File for Batch Payment Information and will persist the Information to Payment Database for further
   * processing
   */
  @Override
  public void reactToFile(File file) {

    // Logs the start before the file is validated, so even files rejected by isValidFile leave a
    // start entry.
    log.info(EPWFLogFormatter.formatFileListenerStart(
        EPWFProcessDef.BatchProcesses.BANCTECPaymentsFileProc.toString(), "BANCTECPaymentBatchFileListener",
        file.getName()));

    // A file name without a dot is used whole as the base name. Only the first dot counts, so
    // "a.b.txt" gives "a".
    int separatorIndex = file.getName().indexOf(".");
    String fileNameOnly = separatorIndex < 0 ? file.getName() : file.getName().substring(0, separatorIndex);
    // The error file is written next to the input file, with "/" appended as the separator.
    String filesLoc = file.getParent() + "/";
    // For an input "/in/PAY0101.txt" this gives "/in/PAY0101.ERROR"; the same path is later given
    // to the report and to the alarm attachment.
    String errorFileName = filesLoc + fileNameOnly + ".ERROR";
    String processName = EPWFProcessDef.BatchProcesses.BANCTECPaymentsFileProc.toString();

    // A file that fails this check is left to FileProcessUtil; no report, acknowledgement or alarm
    // is produced here.
    if (!FileProcessUtil.isValidFile(file, processName)) {
      return;
    }

    // Subject for the mail that carries the .ERROR attachment when records were skipped or failed.
    String emailSubjectForInvalidRecords = MiscUtils.getApplicationProperty(
        "Files.Reject.Notification",
        "email.subject.baddata");
    // Subject used only for the two structure-rejection alarms; other failures use fixed subjects.
    String emailSubjectForInvalidFile = MiscUtils.getApplicationProperty(
        "Files.Reject.Notification",
        "email.subject.badfile");
    // Set on the instance so that sendAcknowledgementToBANCTEC can label its alarms with the same
    // file name.
    uid = "File Name:" + file.getName();

    // The validation helpers fill this report with read, persisted, loaded and erred counts and
    // with reasons, and the acknowledgement and error file are built from it.
    FileProcessStatusReport fileProcessStatusReport = new FileProcessStatusReport();
    fileProcessStatusReport.setInputFileName(file.getName());
    fileProcessStatusReport.setProcessName(processName);
    fileProcessStatusReport.setReportStartTimeAsNow();

    // Declared outside the try so the trigger check at the end sees the latest record; each status
    // update replaces batchTransRec with the returned record.
    Long batchTransactionId = null;
    BatchTransaction batchTransRec = null;
    try {
      // The whole file is held in memory as a list of lines; the last line is treated as the
      // trailer.
      List<String> fileRecords = FileProcessUtil.getFileRecords(file);
      // When this returns false, it has also added at least the failure reason that the rejection
      // alarm reads at index 0.
      if (ValidateBANCTECPaymentFile.validateFileStructure(fileRecords, fileProcessStatusReport)) {
        String trailerRecord = fileRecords.get(fileRecords.size() - 1);
        // The trailer is pipe-delimited and field 1 holds the total payment amount; for
        // "T|1500.00" totalPmtAmt is "1500.00", and for a trailer with no pipe it is null.
        String[] tokens = trailerRecord.split("\\|");
        int sizeOfTokens = tokens.length;
        String totalPmtAmt = (1 < sizeOfTokens) ? tokens[1] : null;
        log.info("File structure is valid");
        // Create Batch Transaction Record
        batchTransRec = ValidateBANCTECPaymentFile.buildBatchTransactionRecord(file.getName(), totalPmtAmt, fileRecords.size() - 2);

        // Both DAOs are looked up before any database write, so a ServiceLocatorException here
        // leaves the database untouched and is handled by the outer catch with alarm 9000.
        BatchTransactionDao batchTransactionDao = (BatchTransactionDao) ServiceLocator.getInstance().getEJB(
            "com.minozo.epwf.services.dao.BatchTransactionDao");
        BatchPaymentRequestDAO batchPaymentRequestDao = (BatchPaymentRequestDAO) ServiceLocator.getInstance().getEJB(
            "com.minozo.epwf.services.dao.BatchPaymentRequestDAO");
        // The created entity supplies the generated id; a null id skips all record processing and
        // goes to the rejection branch below.
        batchTransactionId = batchTransactionDao.createEntity(batchTransRec).getBatchTransactionId();
        if (null != batchTransactionId) {
          // Wrapped in a list only because the payment request delete call takes a list of batch
          // ids.
          List<Long> batchTransIdList = new ArrayList<Long>();
          batchTransIdList.add(batchTransactionId);
          log.info("Batch transaction record is created with batch transaction id :" + batchTransactionId);
          try {
            // Persists detail records under batchTransactionId while it validates them, so a false
            // result can leave rows behind that must be removed.
            if (!ValidateBANCTECPaymentFile.validateRecsAndPersist(fileRecords, file, fileProcessStatusReport,
                batchTransactionId)) {
              // Rollback order: the payment requests stored under this id are deleted first and
              // the batch transaction row second, so no batch id is left that later code could
              // pick up.
              log.info("Invalid file received from BANCTEC");
              // Delete the batch payment requests already persisted
              batchPaymentRequestDao.deleteBatchPaymentRequestRecords(batchTransIdList);
              // Delete Batch transaction record for which the file is rejected.
              batchTransactionDao.deleteEntity(batchTransactionId);
              log.info("Deleted batch transaction record for batch transaction id" + batchTransactionId);
              // The file is renamed as rejected before the alarm, and the alarm text carries the
              // first failure reason from the report.
              FileProcessUtil.renameFileToRejected(file, "9006");
              AlarmLogger.sendEmailandLogAlarm(uid, processName, "File Received Has Incorrect File structure.  \n"
                  + fileProcessStatusReport.getFailureReasons()[0].toString(), emailSubjectForInvalidFile,
                  9006);
            } else {
              // Update the Batch Transaction status to Loaded
              batchTransRec = batchTransactionDao.updateBatchTransactionStatusAndBatchRecordCnt(batchTransactionId,
                  EPWFReferenceDataConstants.BATCH_STATUS_CD.Loaded.name(),
                  fileProcessStatusReport.getNbrOfRecsPersisted(), "EPWF_APP", batchTransRec.getBatchDeliveryDttm(),
                  batchTransRec.getReceiptDeliveryDttm());
              // The stored record count is the persisted count from the report, not the detail
              // count from the file, so the two can differ when records were skipped.
              log.info("Batch Transation status is updated to " + EPWFReferenceDataConstants.BATCH_STATUS_CD.Loaded.name()
                  + " for batch transaction id " + batchTransactionId + " and record count updated.");
            }
          } catch (EPWFDAOException e) {
            // On a DAO error during record persistence the batch row is kept and marked Failed
            // instead of deleted. If this status update also throws EPWFDAOException, it leaves
            // this catch and reaches the outer catch, which rejects the file with alarm 9001.
            log.error("Error occured while persisting/Updating/Retrieving records to/from database", e);
            fileProcessStatusReport
                .setfailureReasons("Exception occured while updating the batch transaction record status/record count with BatchTransactionId:"
                    + batchTransactionId);
            // Update the batch transaction record status to Failed.
            batchTransRec = batchTransactionDao.updateBatchTransactionStatusAndBatchRecordCnt(batchTransactionId,
                EPWFReferenceDataConstants.BATCH_STATUS_CD.Failed.name(),
                fileProcessStatusReport.getNbrOfRecsPersisted(), "EPWF_APP", batchTransRec.getBatchDeliveryDttm(),
                batchTransRec.getReceiptDeliveryDttm());
            log.info("Invalid file received from BANCTEC : EPWFDAOException");
            FileProcessUtil.renameFileToRejected(file, "9006");
            AlarmLogger
                .sendEmailandLogAlarm(
                    uid,
                    processName,
                    "Exception occured while updating the batch transaction record status/record count with BatchTransactionId: "
                        + batchTransactionId,
                    "Failed updating batch transaction record",
                    9001);
          } catch (Exception e) {
            // Same handling as the DAO case for any other exception, but the alarm uses code 5116.
            // Because batchTransRec is replaced with the Failed record, the processor trigger
            // below is skipped.
            log.error(
                "Exception occured while updating the batch transaction record status/record count with BatchTransactionId: "
                    + batchTransactionId, e);
            fileProcessStatusReport
                .setfailureReasons("Exception occured while updating the batch transaction record status/record count with batch Transaction Id:"
                    + batchTransactionId);
            // Update the batch transaction record status to Failed.
            batchTransRec = batchTransactionDao.updateBatchTransactionStatusAndBatchRecordCnt(batchTransactionId,
                EPWFReferenceDataConstants.BATCH_STATUS_CD.Failed.name(),
                fileProcessStatusReport.getNbrOfRecsPersisted(), "EPWF_APP", batchTransRec.getBatchDeliveryDttm(),
                batchTransRec.getReceiptDeliveryDttm());
            log.info("Invalid file received from BANCTEC : Exception");
            FileProcessUtil.renameFileToRejected(file, "9006");
            AlarmLogger
                .sendEmailandLogAlarm(
                    uid,
                    processName,
                    "Exception occured while updating the batch transaction record status/record count with batch Transaction Id: "
                        + batchTransactionId,
                    "Failed updating batch transaction record",
                    5116);
          }
        } else {
          // Reached when createEntity returned no id; nothing was persisted, so the file is only
          // rejected and an alarm is raised.
          FileProcessUtil.renameFileToRejected(file, "9006");
          AlarmLogger.sendEmailandLogAlarm(uid, processName, "Failed to create batch transaction record \n",
              "Failed processing BANCTEC Recurring Payment file",
              5116);
        }
      } else {
        // Structure failure: no database row exists yet, so only the rename and alarm are needed.
        log.info("Invalid file Structure");
        FileProcessUtil.renameFileToRejected(file, "9006");
        AlarmLogger.sendEmailandLogAlarm(uid, processName, "File Received Has Incorrect File structure.  \n"
            + fileProcessStatusReport.getFailureReasons()[0].toString(), emailSubjectForInvalidFile,
            9006);
      }

      // Generate Acknowledgement file
      String ackFile = generateBANCTECAckFile(file.getName(), fileProcessStatusReport.getNbrOfRecsRead(),
          fileProcessStatusReport.getNbrOfRecsPersisted(), fileProcessStatusReport.getNbrOfSuccessfulRecsLoaded(),
          fileProcessStatusReport.getNbrOfErredRecords());
      // send the acknowledgement file using notification process
      sendAcknowledgementToBANCTEC(ackFile, fileRecords.size() - 2, fileProcessStatusReport, file);

      // By this point the acknowledgement has been written and mailed for each branch above, even
      // for rejected files. Its detail count is the line count minus 2, so a 12-line file reports
      // 10. The error file is produced only when the report holds at least one skip or failure
      // reason.
      if (((fileProcessStatusReport.getSkipReasons() != null && fileProcessStatusReport.getSkipReasons().length > 0) || (fileProcessStatusReport
          .getFailureReasons() != null && fileProcessStatusReport.getFailureReasons().length > 0))) {
        // The bad-file name must be set before generateErrorFile so that the file lands at the
        // errorFileName path attached below.
        fileProcessStatusReport.setBadFileName(filesLoc + fileNameOnly + ".ERROR");
        fileProcessStatusReport.setReportEndTimeAsNow();
        fileProcessStatusReport.generateErrorFile();
        // The mail attaches the .ERROR file by path, so it relies on generateErrorFile having
        // written that file first.
        AlarmLogger
            .sendEmailWithAttachmentandLogAlarm(
                uid,
                processName,
                "Invalid records in the file.\nPlease refer to the .ERROR file which is attached for more details.",
                emailSubjectForInvalidRecords, errorFileName,
                9006);
      }

      // configuration to make the choice whether to trigger Payments job from File listener
      if (Boolean.valueOf(MiscUtils
          .getApplicationProperty(
              "RecurringPaymentBatchRecordProcess",
              "Trigger_Processor_From_FileListener"))) {
        // Triggering records processor job
        if (null != batchTransRec
            && EPWFReferenceDataConstants.BATCH_STATUS_CD.Loaded.name().equalsIgnoreCase(batchTransRec.getBatchStatusCd())) {
          // Runs only when the property reads "true" (Boolean.valueOf ignores case, and null gives
          // false) and the last batch record has status Loaded. This happens only on the path
          // where validateRecsAndPersist succeeded and the status update returned Loaded.
          RecurringPaymentBatchRecordProcessor recordsProcessor = new RecurringPaymentBatchRecordProcessor();
          recordsProcessor.processBatch(batchTransRec);
        }
      }
    } catch (ServiceLocatorException e) {
      // Outer handlers cover failures before the batch id exists or errors thrown from the inner
      // catches. Each one renames the file as rejected and raises an alarm with its own code. No
      // acknowledgement is sent from these paths.
      log.error("Service Locator Exception", e);
      FileProcessUtil.renameFileToRejected(file, "9006");
      AlarmLogger.sendEmailandLogAlarm(uid, processName, "Failed to create batch transaction record :\nService Locator Exception",
          "Failed processing BANCTEC Recurring Payment file",
          9000);
    } catch (EPWFDAOException e) {
      // Also catches an EPWFDAOException thrown by createEntity or by the Failed-status updates
      // inside the inner catches.
      log.error("Error occured while persisting/Updating/Retrieving records to/from database", e);
      FileProcessUtil.renameFileToRejected(file, "9006");
      AlarmLogger.sendEmailandLogAlarm(uid, processName,
          "Failed to create batch transaction record :\n"
              + "Error occured while persisting/Updating/Retrieving records to/from database",
          "Failed processing BANCTEC Recurring Payment file",
          9001);
    } catch (Exception e) {
      // Catch-all for any other exception in the main flow, including ones raised while building,
      // mailing or generating the reports.
      log.error("Exception occured while creating/updating Batch Transaction record", e);
      FileProcessUtil.renameFileToRejected(file, "9006");
      AlarmLogger.sendEmailandLogAlarm(uid, processName, "Exception occured while creating/persisting records",
          "Failed processing BANCTEC Recurring Payment file",
          5116);
    }
  }

  /**
   * Method will generate Acknowledgement file after processing the Input file received from BANCTEC
   * 
   * @param banctecFileName
   * @param noOfLinesRead
   * @param noOfSucProcRec
   * @param noOfSucLoadedRec
   * @param noOfErrRec
   * @return path of the generated acknowledgement file
   */

  public String generateBANCTECAckFile(String banctecFileName, Long noOfLinesRead, Long noOfSucProcRec, Long noOfSucLoadedRec,
      Long noOfErrRec) {

    // The destination directory and the file name prefix both come from the BANCTECPaymentAckFile
    // configuration section.
    String banctecAckFileDestLoc = MiscUtils.getApplicationProperty(
        "BANCTECPaymentAckFile",
        "DestinationLocation");
    String banctecAckFileName = MiscUtils.getApplicationProperty(
        "BANCTECPaymentAckFile", "FileName");
    String currentDate = DateUtil.dateFormattoStringNoSeconds(new Date());
    // The name is built as prefix + formatted date + "_" + time + ".RPT", so reports from separate
    // runs differ only by this timestamp.
    banctecAckFileName = banctecAckFileName + currentDate + "_" + DateUtil.getTime(new Date()) + ".RPT";
    log.info("banctecAckFileName " + banctecAckFileName);
    // The returned path is built before any I/O, so it is returned even when writing fails; the
    // reader in sendAcknowledgementToBANCTEC then reports the missing or partial file.
    String banctecRecurringAckFile = banctecAckFileDestLoc + "/" + banctecAckFileName;
    log.info("banctecRecurringAckFile " + banctecRecurringAckFile);

    File banctecAckFile = null;
    FileWriter banctecAckFileWritter = null;
    BufferedWriter banctecAckFileBufferedWriter = null;
    try {
      banctecAckFile = new File(banctecRecurringAckFile);
      // FileWriter creates or truncates the file anyway; this only makes sure an empty file exists
      // before the writer opens it.
      if (!banctecAckFile.exists()) {
        banctecAckFile.createNewFile();
      }
      banctecAckFileWritter = new FileWriter(banctecAckFile);
      banctecAckFileBufferedWriter = new BufferedWriter(banctecAckFileWritter);
      // The report body holds a banner with the start time, the input file name, the four counts
      // passed in, and a closing banner with the end time. The mailer later turns each line into
      // one table row.
      banctecAckFileBufferedWriter.write("===================================================================");
      banctecAckFileBufferedWriter.newLine();
      banctecAckFileBufferedWriter.write("Report for the process '"
          + EPWFProcessDef.BatchProcesses.BANCTECPaymentsFileProc.toString() + "' started at " + new Date());
      banctecAckFileBufferedWriter.newLine();
      banctecAckFileBufferedWriter.write("===================================================================");
      banctecAckFileBufferedWriter.newLine();
      banctecAckFileBufferedWriter.write("Input File :");

      banctecAckFileBufferedWriter.write(banctecFileName);
      banctecAckFileBufferedWriter.newLine();
      banctecAckFileBufferedWriter.write("..............................");
      banctecAckFileBufferedWriter.newLine();
      // The counts are boxed Longs, so a null count prints as "null" and does not throw.
      banctecAckFileBufferedWriter.write("Total number of lines read :" + noOfLinesRead);
      banctecAckFileBufferedWriter.newLine();
      banctecAckFileBufferedWriter.write("Total number of successfully processed records : " + noOfSucProcRec);
      banctecAckFileBufferedWriter.newLine();
      banctecAckFileBufferedWriter.write("Total number of successfully loaded records : " + noOfSucLoadedRec);
      banctecAckFileBufferedWriter.newLine();
      banctecAckFileBufferedWriter.write("Total number of records with errors : " + noOfErrRec);
      banctecAckFileBufferedWriter.newLine();
      banctecAckFileBufferedWriter.write("..............................");
      banctecAckFileBufferedWriter.newLine();
      banctecAckFileBufferedWriter.write("===================================================================");
      banctecAckFileBufferedWriter.newLine();
      banctecAckFileBufferedWriter.write("Report for the process '"
          + EPWFProcessDef.BatchProcesses.BANCTECPaymentsFileProc.toString() + "' Ended at " + new Date());
      banctecAckFileBufferedWriter.newLine();

      banctecAckFileBufferedWriter.write("===================================================================");
      // The flush pushes buffered text to disk before the writers are closed in finally.
      banctecAckFileBufferedWriter.flush();
    } catch (IOException ioEx) {
      // Write errors are reported with alarm 6096 and are not rethrown; the caller still gets the
      // path.
      log.error("Error While creating the BANCTEC Acknowledgement File ", ioEx);
      AlarmLogger.sendEmailandLogAlarm(banctecAckFileName,
          EPWFProcessDef.BatchProcesses.BANCTECPaymentsFileProc.toString(),
          "Exception occured while creating/reading Acknowledgement file to BANCTEC",
          "Failed processing BANCTEC Recurring Payment file",
          6096);
    } catch (Exception ex) {
      log.error("Error While creating the BANCTEC Acknowledgement FileWritter object ", ex);
      AlarmLogger.sendEmailandLogAlarm(banctecAckFileName,
          EPWFProcessDef.BatchProcesses.BANCTECPaymentsFileProc.toString(),
          "Exception occured while creating Acknowledgement file to BANCTEC",
          "Failed processing BANCTEC Recurring Payment file",
          6096);
    } finally {
      // Closes whichever writers were created. A close failure raises alarm 5001 and does not stop
      // the return.
      try {
        if (banctecAckFileWritter != null)
          banctecAckFileWritter.close();
        if (banctecAckFileBufferedWriter != null)
          banctecAckFileBufferedWriter.close();
      } catch (IOException e) {
        log.error("Error While creating the BANCTEC Acknowledgement FileWritter object ", e);
        AlarmLogger.sendEmailandLogAlarm(banctecAckFileName,
            EPWFProcessDef.BatchProcesses.BANCTECPaymentsFileProc.toString(),
            "Exception occured while closing file writters for Acknowledgement file to BANCTEC",
            "Failed processing BANCTEC Recurring Payment file",
            5001);
      }
    }
    return banctecRecurringAckFile;
  }

  /**
   * Reads the acknowledgement report and mails it as an HTML table, marking the subject SUCCESS when all detail
   * records were persisted.
   * 
   * @param reportFile
   * @param detailRecSize
   * @param fileProcStatusReport
   * @param file
   */
  private void sendAcknowledgementToBANCTEC(String reportFile, int detailRecSize,
      FileProcessStatusReport fileProcStatusReport, File file) {
    // Held outside the try so that finally can close it whether the read succeeds or fails.
    BufferedReader ackFileBufReader = null;
    try {
      // Opens the report at the path returned by generateBANCTECAckFile; if that file was never
      // created, this throws FileNotFoundException and alarm 6097 is raised.
      ackFileBufReader = new BufferedReader(new FileReader(reportFile));

      StringBuilder stringBuilder = new StringBuilder();
      String line = ackFileBufReader.readLine();
      boolean isBanctecPmtProcSuccess = false;
      // Success means every detail line was persisted: with 10 detail lines and 10 persisted the
      // subject ends ": SUCCESS", and with 9 persisted it ends ": FAILURE". Rejected files have
      // nothing persisted, so they report FAILURE whenever the file had at least one detail line.
      if (detailRecSize == fileProcStatusReport.getNbrOfRecsPersisted()) {
        isBanctecPmtProcSuccess = true;
      }
      // Each report line becomes one single-cell row, so the layout of the text report carries
      // over to the HTML mail body.
      stringBuilder.append("<table>");
      while (line != null) {
        stringBuilder.append("<tr>" + "<td>" + line + "</td>" + "</tr>");
        line = ackFileBufReader.readLine();
      }
      stringBuilder.append("</table>");
      // Get the email ids for from, to, cc and AIP contacts from the application
      // config file and populate them into a Map object
      HashMap<EPWFConstants.emailRecipientMapKeys, String> processVarMap = new HashMap<EPWFConstants.emailRecipientMapKeys, String>();

      // Recipients, sender and AIP contacts are read from the BANCTEC.File.ACK.Notifications
      // section on each call and passed to the notification process through the map.
      String toAddresses = MiscUtils.getApplicationProperty(
          "BANCTEC.File.ACK.Notifications",
          "email.to").toString();
      String ccAddresses = MiscUtils.getApplicationProperty(
          "BANCTEC.File.ACK.Notifications",
          "email.cc").toString();
      String fromAddress = MiscUtils.getApplicationProperty(
          "BANCTEC.File.ACK.Notifications",
          "email.from").toString();
      String epwfAIPContacts = MiscUtils.getApplicationProperty(
          "BANCTEC.File.ACK.Notifications",
          "email.aip").toString();

      processVarMap.put(EPWFConstants.emailRecipientMapKeys.To, toAddresses);
      processVarMap.put(EPWFConstants.emailRecipientMapKeys.Cc, ccAddresses);
      processVarMap.put(EPWFConstants.emailRecipientMapKeys.From, fromAddress);
      processVarMap.put(EPWFConstants.emailRecipientMapKeys.AIP, epwfAIPContacts);

      // The subject is the input file name followed by the outcome, for example "PAY0101.txt:
      // SUCCESS".
      String subject = file.getName();
      if (isBanctecPmtProcSuccess) {
        subject += ": SUCCESS";
      } else {
        subject += ": FAILURE";
      }

      try {
        // The attachment argument is null, so the report goes only as the HTML body.
        NotificationProcessHelper.invokeCustomEPWFNotificationProcess(stringBuilder.toString(), subject, null, processVarMap);
      } catch (Exception e) {
        // A notification failure is logged and raises alarm 9004 but is not rethrown, so
        // reactToFile goes on to its error-file and trigger steps.
        log.error("Email notification activity failed", e);
        AlarmLogger.sendMessage(9004);
      }
    } catch (FileNotFoundException e) {
      log.error("Acknowledgement/Report file not found", e);
      AlarmLogger.sendEmailandLogAlarm(uid, EPWFProcessDef.BatchProcesses.BANCTECPaymentsFileProc.toString(),
          "Caught FileNotFoundException: \n" + e,
          "BANCTEC Payment File Process - FileNotFoundException",
          6097);
    } catch (IOException e) {
      // Read errors after the file was opened raise alarm 6097 and stop the send. The reader is
      // still closed in finally.
      log.error("Error while reading Acknowledgement file", e);
      AlarmLogger.sendEmailandLogAlarm(uid, EPWFProcessDef.BatchProcesses.BANCTECPaymentsFileProc.toString(),
          "Caught IOException: \n" + e,
          "BANCTEC Payment File Process - IOException",
          6097);
    } finally {
      // Closing errors raise alarm 6098 and are not rethrown.
      try {
        if (ackFileBufReader != null)
          ackFileBufReader.close();
      } catch (IOException e) {
        log.error("Buffered Readers are not closed properly", e);
        AlarmLogger.sendEmailandLogAlarm(uid, EPWFProcessDef.BatchProcesses.BANCTECPaymentsFileProc.toString(),
            "Caught IOException: \n" + e,
            "BANCTEC Payment File Process - IOException",
            6098);
      }
    }
  }
}
