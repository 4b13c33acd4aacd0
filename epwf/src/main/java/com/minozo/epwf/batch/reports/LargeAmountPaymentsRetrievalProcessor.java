/*
 * Builds a timestamped CSV report of posted large-amount payments, records the run in the batch
 * transaction table and mails the file through a workflow process. processBatch first sends email
 * alerts for earlier runs of this report that are still in progress or failed. It then loads the
 * payments, creates an in-progress batch record, writes the CSV, and marks the record Sent or
 * Failed from the write result. writeFileDetails writes the rows and launches the email process,
 * and csvValue quotes the free-text fields. The DAO looked up in createBatchTransactionRecord is
 * kept in a field and reused by processBatch's failure branch, so that method must run before the
 * status update.
 */
package com.minozo.epwf.batch.reports;

import com.minozo.epwf.batch.EPWFBatchProcessorBase;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFProcessDef;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.BatchTransaction;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.services.dao.BatchTransactionDao;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.mdw.common.exception.DataAccessException;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.services.process.ProcessException;
import com.minozo.mdw.services.process.ProcessManager;
import com.minozo.mdw.workflow.activity.ControlledActivityException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.Timestamp;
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
 * Batch processor typed on String; all of its work is in processBatch, and getKeyValues supplies
 * nothing.
 */
public class LargeAmountPaymentsRetrievalProcessor extends
		EPWFBatchProcessorBase<String> {

	private static Log logger = LogFactory.getLog(LargeAmountPaymentsRetrievalProcessor.class);	
	/**
	 * Set by createBatchTransactionRecord and again on the success path; the Failed update in
	 * processBatch relies on the value left here by createBatchTransactionRecord.
	 */
	BatchTransactionDao batchTransactionDao = null;
	/**
	 * Looked up again at the start of every processBatch call.
	 */
	PaymentDao paymentDao = null;
	
	@Override
	public Map<String, ArrayList<String>> getKeyValues() {
		// No key values are supplied; returns null rather than an empty map.
		return null;
	}

	/**
	 * Runs one report cycle and ignores its arguments; every exception is logged and turned into
	 * an alarm or email here, so nothing is thrown to the caller.
	 */
	@Override
	public void processBatch(Map<String, String> arguments) {

		List<Payment> paymentList = null;
		
		File fileLoc = null;
		File postedReportFile = null;
		
		try {
			paymentDao = (PaymentDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			// Second-precision suffix for the file name, month first, so two runs within the same
			// second would produce the same file name.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMddyyyy_HHmmss");		
			String currentDate = simpleDateFormat.format(new Date());
		
			/**
			 * checking for the previous batch whether it is processed or not	
			 */
			List<String> batchStatuses = new ArrayList<String>();
			List<String> batchTransTypes = new ArrayList<String>();
			batchStatuses.add(EPWFReferenceDataConstants.BATCH_STATUS_CD.Inprogress.name());
			batchStatuses.add(EPWFReferenceDataConstants.BATCH_STATUS_CD.Failed.name());
			batchTransTypes.add(EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP.LargePmtPostedReport.name());
			// This only sends one email per unfinished or failed earlier run of this report type;
			// it does not stop the current run and throws only if the lookup itself fails.
			isPriviousBatchProcessed( batchStatuses, batchTransTypes);
			
			//get the posted payments with large amounts
			paymentList = paymentDao.getPostedLargeAmountsPaymentList();

			// A null or empty list skips the file and the batch record entirely and sends a
			// no-payments email instead.
			if (paymentList != null && !paymentList.isEmpty()) {

				String postedPaymentsFileArchiveLoc = MiscUtils.getApplicationProperty("PaymentPostingNotificationReport",
						"PostedPaymentsArchiveLoc");
				
				if(postedPaymentsFileArchiveLoc !=null){
					postedPaymentsFileArchiveLoc=postedPaymentsFileArchiveLoc.trim();
				}
				
				String postedReportFileNm = MiscUtils.getApplicationProperty("PaymentPostingNotificationReport",
						"PostedMassAmountsFileName");

				// The archive location is trimmed above because it is read from configuration and
				// used directly as a directory path.
				fileLoc = new File(postedPaymentsFileArchiveLoc);

				// mkdirs also creates missing parent directories; its result is not checked, so a
				// failure shows up when the writer opens the file.
				if (!fileLoc.exists()) {
					fileLoc.mkdirs();
				}
				
				// Name is the configured prefix, then the timestamp, then ".CSV", e.g. prefix
				// LARGE_ gives LARGE_ followed by MMddyyyy_HHmmss and .CSV.
				postedReportFile = new File(fileLoc + "/" + postedReportFileNm+currentDate+".CSV");
			
				// create Batch Transactionrecord
				BatchTransaction batchTransaction = createBatchTransactionRecord(postedReportFile.getName());

				// The batch record is created as Inprogress before writing, so a run that dies
				// while writing leaves an Inprogress row that the next run reports through
				// isPriviousBatchProcessed.
				boolean processFlag = writeFileDetails(paymentList, postedReportFile);

			/**
			 * Update Batch Transaction Table
			 */

			
			if (processFlag) {

				// On success the record becomes Sent, with the count set to the number of payments
				// fetched.
				batchTransactionDao = (BatchTransactionDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.BatchTransactionDao");

				// updating batch transaction table status value

				batchTransactionDao.updateBatchTransactionStatusAndBatchRecordCnt(batchTransaction.getBatchTransactionId(),
								EPWFReferenceDataConstants.BATCH_STATUS_CD.Sent.toString(),
								(long) paymentList.size(),
								"EPWF_APP", 
								new Timestamp(Calendar.getInstance().getTimeInMillis()), null);

				
			} else {
				// Reuses the DAO field set by createBatchTransactionRecord; the record count still
				// reports every fetched payment even though the file step failed.
				batchTransactionDao.updateBatchTransactionStatusAndBatchRecordCnt(
								batchTransaction.getBatchTransactionId(),
								EPWFReferenceDataConstants.BATCH_STATUS_CD.Failed.toString(),
								(long)paymentList.size(), 
								"EPWF_APP", new Timestamp(Calendar.getInstance().getTimeInMillis()), null);
			} 
		}
			else{
			
				logger.info("No payments found with large amounts");
				// The no-payments notice is sent with the failure notification template.
				AlarmLogger.sendEmailForReports("",EPWFProcessDef.BatchProcesses.LargePaymentsPostedProcess.toString(), "No payments found with large amounts to process", " No payments found with large amounts", "PaymentPostingReportFailureNotification.html", null);
			}
		} catch (ServiceLocatorException e) {
			logger.error(
					"ServiceLocatorException caught in LargeAmountPaymentsRetrievalProcessor - processBatch() - while getting instance of Service Locator ",
					e);
			// Alarm code 9000 marks a service lookup failure and 9001 below marks a DAO failure;
			// an exception rethrown by isPriviousBatchProcessed reaches whichever clause matches
			// its runtime type.
			AlarmLogger
			.sendEmailandLogAlarm(
					"",EPWFProcessDef.BatchProcesses.LargePaymentsPostedProcess.toString(),
									"Caught ServiceLocatorException: \n"
											+ e
													.getMessage(),
									"LargePaymentsPostedProcess Batch FAILURE - ServiceLocatorException and batch process dicontinued", 9000);

		} catch (EPWFDAOException e) {
			logger.error(
					"Exception caught in LargeAmountPaymentsRetrievalProcessor - processBatch() - in the DAO class ",
					e);
			AlarmLogger
					.sendEmailandLogAlarm(
							"",EPWFProcessDef.BatchProcesses.LargePaymentsPostedProcess.toString(),
									"Caught EPWFDAOException: \n"
											+ e
													.getMessage(),
									"LargePaymentsPostedProcess Batch FAILURE - EPWFDAOException and batch process dicontinued", 9001);

		} catch (Exception e) {
			logger.error(
					"Exception caught while processing the LargePaymentsPostedProcess Batch - processBatch() - in the DAO class ",
					e);
			// Any other exception, including file, property or email process errors that escape
			// writeFileDetails' own handling, only sends an email and raises no coded alarm.
			AlarmLogger.sendEmail("",EPWFProcessDef.BatchProcesses.LargePaymentsPostedProcess.toString(),
					"Exception caught while processing LargePaymentsPostedProcess Batch - processBatch() - \n"
							+ e.getMessage(),
					"LargePaymentsPostedProcess Batch FAILURE - Exception occured", null);

			}

	}

	
	/**
	 * Function to Populate Batch Transaction Table before processing Batch
	 * Process.
	 */
	private BatchTransaction createBatchTransactionRecord(String fileName)
			throws ServiceLocatorException, EPWFDAOException {

		batchTransactionDao = (BatchTransactionDao) ServiceLocator
				.getInstance().getEJB(
						"com.minozo.epwf.services.dao.BatchTransactionDao");

		BatchTransaction batchTransRecord = new BatchTransaction();

		batchTransRecord.setBatchTransactionTyp(EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP.LargePmtPostedReport.name());
		batchTransRecord.setBatchDeliveryDttm(new Timestamp(Calendar.getInstance().getTimeInMillis()));
		batchTransRecord.setBatchFileNm(fileName);

		// The sequence number is generated by the DAO for this transaction type.
		batchTransRecord.setBatchTransactionSeqNo(
						batchTransactionDao
								.generateBatchTransactionSeqNumber(EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP.LargePmtPostedReport
										.name()));

		// Inprogress is one of the statuses isPriviousBatchProcessed searches for, so this record
		// is flagged on later runs until processBatch updates it.
		batchTransRecord.setBatchStatusCd(EPWFReferenceDataConstants.BATCH_STATUS_CD.Inprogress.name());

		batchTransRecord.setSourceApplicationCd(EPWFReferenceDataConstants.APPLICATION_CD.EPWF.name());

		AuditingFields auditFields = new AuditingFields();

		batchTransRecord.setAuditFields(auditFields);

		// createEntity returns the stored record; its id is what processBatch uses for the status
		// update, so the returned object must replace the local one.
		batchTransRecord = batchTransactionDao
				.createEntity(batchTransRecord);
		logger.info("(-) AcxiomAutoPay BatchTransaction Record: createBatchTransactionRecord() ");

		return batchTransRecord;
	}
	
	
	/**
	 * Writes a header and one line per payment, flushing after each, then mails the file; returns
	 * false if writing or mailing throws, which makes processBatch mark the batch Failed, while
	 * errors on closing are only logged and do not change the result.
	 */
	private boolean writeFileDetails(List<Payment> paymentList, File postedReportFile) {

		BufferedWriter bufferedWriter = null;
		StringBuffer fileRecs = null;
		FileWriter fileWriter = null;

		boolean isFileWriteSuccess = true;

		try {

			fileWriter = new FileWriter(postedReportFile);
			bufferedWriter = new BufferedWriter(fileWriter);

			fileRecs = new StringBuffer();

			// The header has 13 columns in the same order as the values appended for each row, so
			// adding or moving a column means changing both places.
			fileRecs.append("BUSINESS NAME");
			fileRecs.append(",");
			fileRecs.append("BAN");
			fileRecs.append(",");
			fileRecs.append("BILLING APPLICATION CD");
			fileRecs.append(",");
			fileRecs.append("CUSTOMER TYPE CD");
			fileRecs.append(",");
			fileRecs.append("PAYMENT ID");
			fileRecs.append(",");
			fileRecs.append("PAYMENT PROCESS DT");
			fileRecs.append(",");
			fileRecs.append("PAYMENT AMOUNT");
			fileRecs.append(",");
			fileRecs.append("CUSTOMER NAME");
			fileRecs.append(",");
			fileRecs.append("CARD TYPE CD");
			fileRecs.append(",");
			fileRecs.append("MASKED PAYMENT ACCOUNT NUM");
			fileRecs.append(",");
			fileRecs.append("CARD LEVEL VAL");
			fileRecs.append(",");
			fileRecs.append("PAYMENT SCHEDULE CD");
			fileRecs.append(",");
			fileRecs.append("INPUT CHANNEL CD");

			bufferedWriter.write(fileRecs.toString());
			bufferedWriter.newLine();
			bufferedWriter.flush();

			for (Payment paymentRec : paymentList) {

				fileRecs = new StringBuffer();

				// Only the business name and customer name columns pass through csvValue; every
				// other value is appended as is, with null written as an empty field.
				fileRecs.append(csvValue((paymentRec.getBusinessNm() != null) ? paymentRec
						.getBusinessNm() : ""));

				fileRecs.append(",");

				fileRecs.append((paymentRec.getBillingApplicationAccntId() != null) ? paymentRec
						.getBillingApplicationAccntId()
						: "");

				fileRecs.append(",");

				fileRecs.append((paymentRec.getBillingApplicationCd() != null) ? paymentRec
						.getBillingApplicationCd() : "");

				fileRecs.append(",");

				fileRecs.append((paymentRec.getCustomerTypeCd() != null) ? paymentRec
						.getCustomerTypeCd() : "");

				fileRecs.append(",");

				// The cast to Object gives both branches one type, so append(Object) writes the
				// value's string form.
				fileRecs.append((paymentRec.getPaymentId() != null) ? (Object) paymentRec
						.getPaymentId() : "");

				fileRecs.append(",");

				fileRecs.append((paymentRec.getPaymentProcDt() != null) ? (Object) paymentRec
						.getPaymentProcDt() : "");

				fileRecs.append(",");

				fileRecs.append((paymentRec.getPaymentAmt() != null) ? (Object) paymentRec
						.getPaymentAmt() : "");

				fileRecs.append(",");

				// The CUSTOMER NAME column holds only the first-name value.
				fileRecs.append(csvValue((paymentRec.getFirstNm() != null) ? paymentRec
						.getFirstNm() : ""));

				fileRecs.append(",");

				fileRecs.append((paymentRec.getCardTypeCd() != null) ? paymentRec
						.getCardTypeCd() : "");

				fileRecs.append(",");

				fileRecs.append((paymentRec.getMaskedPaymentAcctNo() != null) ? paymentRec
						.getMaskedPaymentAcctNo()
						: "");

				fileRecs.append(",");

				fileRecs.append((paymentRec.getCardLevelVal() != null) ? paymentRec
						.getCardLevelVal() : "");

				fileRecs.append(",");

				fileRecs.append((paymentRec.getPaymentScheduleCd() != null) ? paymentRec
						.getPaymentScheduleCd() : "");

				fileRecs.append(",");

				fileRecs.append((paymentRec.getInputChannelCd() != null) ? paymentRec
						.getInputChannelCd() : "");

				bufferedWriter.write(fileRecs.toString());
				bufferedWriter.newLine();
				bufferedWriter.flush();
			}
			// The path is rebuilt from the parent directory and file name with a slash separator
			// and then passed to the mail process as the attachment path.
			String fileNm = postedReportFile.getParent() + "/"
					+ postedReportFile.getName();

			// send email with report file as an attachment
			sendReportFileAsAttachmentInMail(fileNm,"Files.Reject.Notification");

		} catch (IOException ioException) {

			logger.error("Exception Occured while writing to the file",
					ioException);
			// Reached also when launching the email process fails, since it runs inside the same
			// try.
			isFileWriteSuccess = false;
		} catch (Exception exception) {

			logger.error("Exception Occured while writing to the file",
					exception);
			isFileWriteSuccess = false;
		} finally {

			// Each close has its own try so a failure closing the BufferedWriter still lets the
			// FileWriter close be attempted; closing the BufferedWriter already closes the wrapped
			// FileWriter.
			try {

				if (bufferedWriter != null) {
					bufferedWriter.close();
				}

			} catch (Exception exception) {
				logger.error("Exception Occured while closing BufferedWriter",
						exception);
			}

			try {
				if (fileWriter != null) {
					fileWriter.close();
				}
			} catch (Exception exception) {
				logger.error("Exception Occured while closing FileWriter",
						exception);
			}

		}

		return isFileWriteSuccess;

	}
	
	
	/**
	 * Function to check scheduled Batch whether previous batch is processed or
	 * not.
	 * 
	 * @param batchStatuses
	 * @param batchTransactionType
	 * @throws Exception
	 */
	protected void isPriviousBatchProcessed(
			List<String> batchStatuses, List<String> batchTransactionType)
			throws Exception {

		logger.info("(+) isPriviousBatchProcessed()");

		// This local variable shadows the field, so this lookup leaves the field used by
		// processBatch untouched.
		BatchTransactionDao batchTransactionDao = null;

		List<BatchTransaction> batchTransactionList = null;

		try {

			batchTransactionDao = (BatchTransactionDao) ServiceLocator
					.getInstance().getEJB(
							"com.minozo.epwf.services.dao.BatchTransactionDao");

			// The DAO takes the transaction type list first and the status list second, the
			// reverse of this method's parameter order.
			batchTransactionList = batchTransactionDao
					.getBatchTransactionbyTrxStatusAndType(
							batchTransactionType, batchStatuses);

			if (batchTransactionList != null
					&& batchTransactionList.size() > 0) {

				for (BatchTransaction batchRecord : batchTransactionList) {
					
					// One email per matching record, with that record's own type, id and status in
					// the subject and body; nothing is returned to the caller.
					AlarmLogger.sendEmailForReports("",
							batchRecord.getBatchTransactionTyp(),
							"Previous Batch with Batch ID:"
									+ batchRecord.getBatchTransactionId()
									+ " is in "
									+ batchRecord.getBatchStatusCd()
									+ " status",
							"Batch is in "
									+ batchRecord.getBatchStatusCd()
									+ " status",
							"PaymentPostingReportFailureNotification.html", null);
					
					
				}
				
			}

		} catch (Exception e) {
			logger.error(
					"Exception caught in LargeAmountPaymentsRetrievalProcessor while fetching batch transaction records ",
					e);
			logger.info("(-) isPriviousBatchProcessed()");
			// Rethrown unchanged after logging so processBatch's catch clauses handle it by its
			// runtime type.
			throw e;
		}

		logger.info("(-) isPriviousBatchProcessed()");
	}
	
	/**
	 * Launches the workflow registered as "EPWF Email Notification Process" with template,
	 * subject, attachment path, recipients and body as process variables; any lookup, property or
	 * launch failure propagates to writeFileDetails and fails the batch.
	 */
	private void sendReportFileAsAttachmentInMail(String file,String emailGrp)throws ServiceLocatorException, ProcessException, DataAccessException, RemoteException, ControlledActivityException {
		logger.info("(+)sendReportFileAsAttachmentInMail");

		String emailSubject="Large payments report";
		
			ProcessManager processMgr = (ProcessManager) ServiceLocator.getInstance().getEJB("com.minozo.mdw.services.process.ProcessManager");
			Long processId = processMgr.findProcessId("EPWF Email Notification Process", 0);

			Map<String, Object> processVarMap = new HashMap<String, Object>();
			// Recipients come from the "email.aip" property of the group passed in, which
			// writeFileDetails gives as "Files.Reject.Notification".
			String aipContacts = MiscUtils.getApplicationProperty(emailGrp,"email.aip").toString();
			
			String body = "Please find the EPWF large payments posted report attached in this mail";
			
			String template = "PaymentPostingReportSuccessNotification.html";
			
			String attachments = file;

			processVarMap.put("EPWFEmailNotification_Template", template);
			processVarMap.put("EPWFEmailNotification_EmaiSubject", emailSubject);
			processVarMap.put("EPWFEmailNotification_AttachmentPath", attachments);
			processVarMap.put("EPWFEmailNotification_AipContacts", aipContacts);
			processVarMap.put("EPWFEmailNotification_EmailBody", body);

			processMgr.launchProcess(processId,ScheduledReportsProcessor.class.getSimpleName(),
					ScheduledReportsProcessor.class.getSimpleName(), processId,
					null, null, processVarMap);

		
		logger.info("(-)sendReportFileAsAttachmentInMail");
	}

	/**
	 * Quotes a field only when it holds a comma, double quote, CR or LF, doubling embedded quotes:
	 * Smith, "Jr" becomes "Smith, ""Jr""" while Smith stays Smith; the value must not be null, so
	 * callers pass "" instead.
	 */
	private static String csvValue(String value) {
		if (value.indexOf(',') < 0 && value.indexOf('"') < 0
				&& value.indexOf('\n') < 0 && value.indexOf('\r') < 0) {
			return value;
		}
		return "\"" + value.replace("\"", "\"\"") + "\"";
	}
	

}
