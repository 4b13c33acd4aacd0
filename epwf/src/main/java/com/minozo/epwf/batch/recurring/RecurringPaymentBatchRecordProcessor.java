/*
 * Turns one stored batch of recurring-payment requests into payments, one request row at a time.
 * processBatch(Map) finds the oldest BatchPaymentRequest-type batch in Loaded status and hands it
 * to processBatch(BatchTransaction). That method loads the throttling limits into the static
 * fields, brackets the work with status updates on the batch, and passes the fetched Pending rows
 * to processBatchPaymentReqRecords. For each row, buildReccuringPaymentRequestWrapper maps the
 * row's columns into a request wrapper, RecurringPaymentHandler creates the payment, some payments
 * also start a sub-process, and the row is written back with the payment id and a status. BTNs
 * that cannot be translated are gathered across all rows and sent in a single email at the end.
 */
package com.minozo.epwf.batch.recurring;

import com.minozo.epwf.batch.EPWFBatchProcessorBase;
import com.minozo.epwf.bim.xmlSchema.MonetaryT;
import com.minozo.epwf.bim.xmlSchema.StateProvinceDocument;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFBatchLogFormatter;
import com.minozo.epwf.common.EPWFProcessDef;
import com.minozo.epwf.common.EPWFProcessDef.BatchProcesses;
import com.minozo.epwf.common.constants.EPWFBatchConstants.EPWF_RECURRING_PAYMENT_KEYS;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.APPLICATION_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.BATCH_STATUS_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.PAYMENT_VENDOR_CD;
import com.minozo.epwf.common.utils.CryptographyUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.validations.PaymentValidationsHelper;
import com.minozo.epwf.common.validations.RPSPaymentFileValidationHelper;
import com.minozo.epwf.events.handlers.ps.RecurringPaymentHandler;
import com.minozo.epwf.model.BatchPaymentRequest;
import com.minozo.epwf.model.BatchTransaction;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.services.dao.BatchPaymentRequestDAO;
import com.minozo.epwf.services.dao.BatchTransactionDao;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.wrappers.epwf.RecurringPaymentRequestWrapper;
import com.minozo.epwf.xmlSchema.BankAcctDetailsDocument.BankAcctDetails;
import com.minozo.epwf.xmlSchema.BankAcctTDocument;
import com.minozo.epwf.xmlSchema.BillingAcctRegionDocument;
import com.minozo.epwf.xmlSchema.BillingApplicationIdDocument;
import com.minozo.epwf.xmlSchema.ConsentMediumCodeDocument;
import com.minozo.epwf.xmlSchema.CustomerTypeDocument;
import com.minozo.epwf.xmlSchema.DestinationApplicationIdDocument;
import com.minozo.epwf.xmlSchema.EPWFAddressTDocument;
import com.minozo.epwf.xmlSchema.EPWFHeaderInfoDocument;
import com.minozo.epwf.xmlSchema.EntityAllocationDocument.EntityAllocation;
import com.minozo.epwf.xmlSchema.PaymentDocument;
import com.minozo.epwf.xmlSchema.PaymentMethodCodeDocument;
import com.minozo.epwf.xmlSchema.PaymentScheduleTypeDocument;
import com.minozo.epwf.xmlSchema.PaymentSplitDetailDocument.PaymentSplitDetail;
import com.minozo.epwf.xmlSchema.PaymentTypeCodeDocument;
import com.minozo.epwf.xmlSchema.PostingAllocationDocument;
import com.minozo.epwf.xmlSchema.RecurringPaymentRequestDocument.RecurringPaymentRequest;
import com.minozo.epwf.xmlSchema.TransactionTypeCodeDocument;
import com.minozo.epwf.xmlSchema.WalletTypeDocument;
import com.minozo.mdw.common.exception.DataAccessException;
import com.minozo.mdw.common.exception.PropertyException;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;
import com.minozo.mdw.services.process.ProcessException;
import com.minozo.mdw.services.process.ProcessManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Picks the earliest BATCH TRANSACTION record of type BatchPaymentRequest in 'Loaded' status, marks it
 * 'Inprogress', processes up to the configured number of its 'Pending' Batch Payment Request records as
 * recurring payments (throttled by a configurable slot size and delay) and finally marks the batch 'Processed'.
 */
public class RecurringPaymentBatchRecordProcessor extends
		EPWFBatchProcessorBase<EPWF_RECURRING_PAYMENT_KEYS> {

	/**
	 * Static, so one logger is shared by every instance of the processor.
	 */
	private static Log logger = LogFactory.getLog(RecurringPaymentBatchRecordProcessor.class);

	/**
	 * Source of the AutoPay limits, the BTN special-character pattern and other settings read
	 * while a batch runs.
	 */
	PropertyManager propertyManager = PropertyManagerImpl.getInstance();

	/**
	 * Looked up through the ServiceLocator at the start of each processBatch call, not at
	 * construction, so it is null until one of those methods has run.
	 */
	private BatchTransactionDao batchTransactionDao = null;

	private PaymentDao paymentDao = null;

	/**
	 * These stay -1 until loadReccPaymRecordProcessArguments fills them from properties. Because
	 * they are static, a load by any instance changes the values that every instance reads.
	 */
	public static long maxRecordsToProcess  = -1;
	public static Integer number_of_Records_in_a_Slot = -1;
	public static Integer throttling_Slot_Delay  = -1;

	/**
	 * Maps the Destination_Application_Cd key to a two-element list holding the ARMS and XCASH
	 * application codes, built fresh on each call.
	 */
	@Override
	public Map<EPWF_RECURRING_PAYMENT_KEYS, ArrayList<String>> getKeyValues() {
		HashMap<EPWF_RECURRING_PAYMENT_KEYS,ArrayList<String>> keyVals =
			new HashMap<EPWF_RECURRING_PAYMENT_KEYS, ArrayList<String>>();
		ArrayList<String> destApplCd = new ArrayList<String>();
		destApplCd.add(APPLICATION_CD.ARMS.toString());
		destApplCd.add(APPLICATION_CD.XCASH.toString());
		keyVals.put(EPWF_RECURRING_PAYMENT_KEYS.Destination_Application_Cd, destApplCd);
		return keyVals;
	}

	/**
	 * Scheduler-style entry point. The arguments map is not read here; the batch to run is chosen
	 * purely from the database.
	 */
	@Override
	public void processBatch(Map<EPWF_RECURRING_PAYMENT_KEYS, String> arguments) {
		try {
			// This lookup's only use here is fetching the batch record; the overload called below
			// looks the DAO up again itself.
			batchTransactionDao = (BatchTransactionDao) ServiceLocator.getInstance().
					getEJB("com.minozo.epwf.services.dao.BatchTransactionDao");
			
			// Returns the earliest batch of type BatchPaymentRequest whose status is Loaded. The
			// result can be null, and the overload handles that case by raising an alarm.
			BatchTransaction rec = batchTransactionDao.getEarliestPendingBatchRecordByTxnTypeStatus(
					BATCH_TRANSACTION_TYP.BatchPaymentRequest.name(),BATCH_STATUS_CD.Loaded.name());
			// Calls the BatchTransaction overload, which catches its own failures, so only lookup
			// or DAO errors from the two lines above reach the catches below.
			processBatch(rec);	
		}
		catch (ServiceLocatorException e) {
			// Alarm code 9000 marks a locator failure and 9001 marks a DAO failure; the overload
			// below uses the same pair of codes.
			logger.error("Service Locator Exception",e);
			AlarmLogger.sendEmailandLogAlarm("", BatchProcesses.RecurringPmtProc.toString(),
					"Caught ServiceLocatorException: \n"+e,
					"RecurringPaymentBatchRecordProc FAILURE - ServiceLocatorException", 9000);
		}
		catch (EPWFDAOException e) {
			logger.error("Error occured while persisting/Updating/Retrieving records to/from database", e);
			AlarmLogger.sendEmailandLogAlarm("", BatchProcesses.RecurringPmtProc.toString(),
					"Caught EPWFDAOException: \n"+e,
					"RecurringPaymentBatchRecordProc FAILURE - EPWFDAOException", 9001);
		}
	}
	
	/**
	 * 
	 * @param rec - Batch Transactions record 
	 */
	public void processBatch(BatchTransaction rec) {
		// Public overload that can be called directly with a record, which is why it performs its
		// own DAO lookup below.
		logger.info("processBatch (+)");
		logger.info(EPWFBatchLogFormatter.formatBatchProcessStart(BatchProcesses.RecurringPmtProc.toString(),"RecurringPaymentBatchRecordProcessor"));
		//Get Batch Payment Req List
		try {
			// Re-fetched here so that this overload does not depend on the Map overload having run
			// first.
			batchTransactionDao = (BatchTransactionDao) ServiceLocator.getInstance().
			getEJB("com.minozo.epwf.services.dao.BatchTransactionDao");
			// A null record, or a record with no id, means there is nothing to process; the else
			// branch raises alarm 5125 instead.
			if(rec != null && rec.getBatchTransactionId() != null) {	
				logger.info("Processing Batch Transaction Id :"+rec.getBatchTransactionId());
				// The steps after this lookup run in a fixed order. First the limits are loaded,
				// then the batch is marked Inprogress, then Pending rows are fetched. The fetch
				// needs maxRecordsToProcess, so it must come after the load.
				BatchPaymentRequestDAO batchPaymentRequestDAO = (BatchPaymentRequestDAO) ServiceLocator.getInstance().
				getEJB("com.minozo.epwf.services.dao.BatchPaymentRequestDAO");
				//Load Application Properties specific to RecurringPayment
				loadReccPaymRecordProcessArguments();
				
					//Update Batch Status cd to In-Progress for this BATCH TRANSACTION record.
				batchTransactionDao.updateBatchTransactionStatus(rec.getBatchTransactionId(),BATCH_STATUS_CD.Inprogress.name()
							,"EPWF_APP",rec.getBatchDeliveryDttm(),rec.getReceiptDeliveryDttm());
					
				// Fetches at most maxRecordsToProcess rows of this batch whose record status is
				// Pending. The two nulls are passed for the other filter arguments of the DAO
				// method.
				List<BatchPaymentRequest> batchPaymentRequestList = batchPaymentRequestDAO.getMaxBatchPmtRecByBatchIdRecStatusAndPaymentId( rec.getBatchTransactionId(),null,"Pending",null,maxRecordsToProcess);
					
				// An empty or null list still falls through to the update to Processed, so a batch
				// with no Pending rows is closed out as well.
				if(batchPaymentRequestList != null && !batchPaymentRequestList.isEmpty()){
					logger.info("BatchPaymentRequestList Size :: "+batchPaymentRequestList.size());
					
					processBatchPaymentReqRecords(batchPaymentRequestList, batchPaymentRequestDAO);
				
				} else { 
					// The status update that follows runs whether or not any rows were found, but
					// it is skipped if any exception escapes from the code above it.
					logger.info("No Batch Payment Request Records in Pending Status");
				}
				//Update Batch Status cd to Processed after processing of each BATCH TRANSACTION record
				batchTransactionDao.updateBatchTransactionStatus(rec.getBatchTransactionId(),BATCH_STATUS_CD.Processed.name()
							,"EPWF_APP",rec.getBatchDeliveryDttm(),rec.getReceiptDeliveryDttm());
				
			} else {
				// Informational only. Code 5125 separates this "nothing to do" case from the 9000
				// and 9001 failure alarms.
				logger.info("No RecurringPaymentRequest batch is in Loaded status. Suspending the current run of " +
						"RecurringPaymentBatchRecordProcessingQuartzJob.");
				AlarmLogger.sendEmailandLogAlarm("", BatchProcesses.RecurringPmtProc.toString(),
						"No RecurringPaymentRequest batch is in Loaded status.",
						"No RecurringPaymentRequest batch is in Loaded status. Suspending the current run of " +
						"RecurringPaymentBatchRecordProcessingQuartzJob.", 5125);
			}
		} catch (ServiceLocatorException e) {
			// Each catch here ends the try early, so the update to Processed is skipped. Whether
			// the batch is left Loaded or Inprogress depends on whether the Inprogress update had
			// already run.
			logger.error("Service Locator Exception",e);
			AlarmLogger.sendEmailandLogAlarm("", BatchProcesses.RecurringPmtProc.toString(),
					"Caught ServiceLocatorException: \n"+e,
					"RecurringPaymentBatchRecordProc FAILURE - ServiceLocatorException", 9000);
			
		}catch (EPWFDAOException e) {
			logger.error("Error occured while persisting/Updating/Retrieving records to/from database", e);
			AlarmLogger.sendEmailandLogAlarm("", BatchProcesses.RecurringPmtProc.toString(),
					"Caught EPWFDAOException: \n"+e,
					"RecurringPaymentBatchRecordProc FAILURE - EPWFDAOException", 9001);
		
		} catch (PropertyException e) {
			// Thrown either by loadReccPaymRecordProcessArguments, which runs before the
			// Inprogress update and so leaves the batch Loaded, or by the BTN-pattern lookup
			// inside processBatchPaymentReqRecords.
			logger.error("Error occured while retrieving RecurringPayment Details from ApplicationProperties in loadReccPaymRecordProcessArguments() method",e);
		} catch (InterruptedException e) {
			// Comes from Thread.sleep in the throttle. Rows after the interrupted slot are not
			// processed in this run.
			logger.error("Error occured while the Thread is Sleeping after a given slot in proceassBatchPaymentReqRecords() method",e);
		} catch (NumberFormatException e) {
			// Can come from Long.valueOf on a check number while a wrapper is built. That call
			// sits outside the per-record try blocks, so it stops the loop for all remaining rows.
			logger.error("Error occured while Parsing String PaymentId to Long in proceassBatchPaymentReqRecords() method"
					,e);
		} catch (DataAccessException e) {
			// These two exceptions reach this point from calls outside the per-record try blocks,
			// such as the process-id lookup done before the loop. A failure of launchProcess
			// itself is caught per record and does not reach here.
			logger.error("DataAccessException occurred while invoking the PaymentProcessingSubProcess designer",e);
		} catch (ProcessException e) {
			logger.error("ProcessException occurred while invoking the PaymentProcessingSubProcess desiner",e);
		}

		logger.info("processBatch (-)"); 
	}

	/**
	 * Loads the maximum number of records to process, the number of records in a slot and the delay after
	 * each slot from the RecurringPaymentBatchRecordProcess application properties.
	 * @throws PropertyException
	 */
	public void loadReccPaymRecordProcessArguments() throws PropertyException {
		// getIntegerProperty returns an Integer, which is unboxed here and widened to the long
		// field. The other two settings are kept as Integer objects.
		maxRecordsToProcess  = propertyManager.getIntegerProperty
		("RecurringPaymentBatchRecordProcess", "AutoPay_Max_Records_Process").intValue();
		number_of_Records_in_a_Slot = propertyManager.getIntegerProperty
			("RecurringPaymentBatchRecordProcess", "AutoPay_Slot_Records");
		
		throttling_Slot_Delay = propertyManager.getIntegerProperty
		("RecurringPaymentBatchRecordProcess", "AutoPay_Slot_Delay");
		// Logs all three values so that the limits used by a run can be checked afterwards.
		logger.info("maxRecordsToProcess["+maxRecordsToProcess+"],number_of_Records_in_a_Slot["+
				number_of_Records_in_a_Slot+"]," +
						"throttling_Slot_Delay["+throttling_Slot_Delay+"]");
	}

	/** This method processes each of the given Batch Payment Request records into a Payment.
	 * For BANCTEC or RPS source applications or the OPA vendor, the PaymentProcessingSubProcess is
	 * launched with the PaymentId of the created payment.
	 * Update the status of BATCH_PAYMENT_REQUEST table with the status and payment Id
	 * countSlot and number_of_Records_in_a_Slot are used for Throttling: after each slot of records
	 * the thread sleeps for the configured delay and proceeds with the rest of the records.
	 * @param batchPaymentRequestList
	 * @param batchPaymentRequestDAO
	 * @throws InterruptedException
	 * @throws NumberFormatException
	 * @throws ServiceLocatorException
	 * @throws DataAccessException
	 * @throws ProcessException
	 * @throws PropertyException
	 */
	public void processBatchPaymentReqRecords(List<BatchPaymentRequest> batchPaymentRequestList, 
			BatchPaymentRequestDAO batchPaymentRequestDAO)
	throws InterruptedException, NumberFormatException, ServiceLocatorException, DataAccessException, ProcessException, 
	PropertyException {
		logger.info("proceassBatchPaymentReqRecords (+)");
		// Assigned again below before the loop starts, so its value here has no effect.
		int countSlot = 0;
		// Declared outside the loop, so if the status update fails for a row whose payment
		// creation succeeded, the alarm text reports this variable's current value.
		long paymentId = 0;
		String response = null;
		// errorCode and errorMessage are created once per call and written to every row update
		// with whatever they currently contain.
		StringBuffer errorCode = new StringBuffer();
		StringBuffer errorMessage = new StringBuffer();
		StringBuffer recordStatus = new StringBuffer();
		RecurringPaymentRequestWrapper recPayReqWrapper = null;
		RecurringPaymentHandler reccPaymntHandler = new RecurringPaymentHandler();
		
		StringBuffer invalidBTNs = new StringBuffer();
		// Starting at 1 shortens the first slot. With a slot size of 3, the first row raises
		// countSlot to 2 and the second row raises it to 3, which triggers a sleep and a reset to
		// 0. After that, the processor sleeps after every third row.
		countSlot = 1;
		ServiceLocator locator = ServiceLocator.getInstance();
		// The sub-process id is resolved once, before the loop, and reused for every launch in
		// this call.
		ProcessManager procMgr = (ProcessManager) locator.getEJB("com.minozo.mdw.services.process.ProcessManager");
		String procName = "PaymentProcessingSubProcess";
		Long processId = procMgr.findProcessId(procName, 0);
		
		// Used as a regular expression by String.replaceAll when BTNs are cleaned, so characters
		// that have special meaning in regex syntax in this property are interpreted as regex, not
		// as plain text.
		String btnSpChars = propertyManager.getStringProperty("RecurringPaymentBatchRecordProcess", "Special_Chars_In_BTN");
		
		for(BatchPaymentRequest batchPayRequest : batchPaymentRequestList) {
			Payment payment = null;
			// invalidBTNs is shared across all rows, so every BTN that cannot be translated in
			// this call ends up in the single email sent after the loop.
			recPayReqWrapper = 	buildReccuringPaymentRequestWrapper(batchPayRequest,invalidBTNs,btnSpChars);

			logger.info("RecurringPaymentRequestWrapper ::"+recPayReqWrapper.getXml());

			if(recPayReqWrapper != null) {
				// Failures in creating the payment or launching the sub-process are caught here so
				// the loop moves on to the next row. If creation fails, payment stays null and the
				// row is not updated.
				try {
					//Process Payment by creating Payments in Payment Table
					payment = reccPaymntHandler.handleEventMessage2(recPayReqWrapper);
					//Launch PaymentProcessingSubProcess after creating all the records of Payment in Payment Tables
					if(payment != null && (APPLICATION_CD.BANCTEC.name().equalsIgnoreCase(payment.getSourceApplicationCd()) 
							|| APPLICATION_CD.RPS.name().equalsIgnoreCase(payment.getSourceApplicationCd())
							|| PAYMENT_VENDOR_CD.OPA.toString().equalsIgnoreCase(payment.getVendorCd()))) {
						// Only payments whose source application is BANCTEC or RPS, or whose
						// vendor is OPA, start PaymentProcessingSubProcess. The payment id is
						// passed both as a string and as a number.
						logger.info("Launching PaymentProcessingSubProcess");
						procMgr.launchProcess(processId, String.valueOf(payment.getPaymentId()), 
							RecurringPaymentBatchRecordProcessor.class.getSimpleName(), 
							payment.getPaymentId(), null, null, null);
					}
					
				} catch (EPWFDAOException e) {
					logger.error("Error occured while persisting/Updating/Retrieving records to/from database", e);
					AlarmLogger.sendEmailandLogAlarm("", BatchProcesses.RecurringPmtProc.toString(),
							"Caught EPWFDAOException: \n"+e ,
							"RecurringPaymentBatchRecordProc FAILURE - EPWFDAOException", 9001);
				} catch (Exception e) {
					logger.error("Caught exception while calling " + procName + " process: ", e);
				}	
				//Update Batch_Payment_Request record with error message, error code, payment Id and recordStatusCd.
				try {
					// Reset for each row, so one row's status text never carries over to the next
					// row.
					recordStatus = new StringBuffer();
					if(payment != null) {
						logger.info("Updating Batch_Payment_Request.RECORD_STAUS_CD and PaymentID .......... ");
						// A payment id greater than zero marks the row Processed; anything else
						// marks it Failed. For example, a payment returned with id 0 is stored as
						// Failed together with payment id 0.
						if(payment.getPaymentId() > 0) {
							recordStatus.append(BATCH_STATUS_CD.Processed.name());
						} else {
							recordStatus.append("Failed");
						}
						paymentId = payment.getPaymentId();

						logger.info("These values will be update in DB... \n"+"BatchPaymentReqId"+batchPayRequest.getBatchPaymentRequestId()+"\n"+
								" PaymentId :: "+paymentId+"\n BatchRecStatus :: "+recordStatus+
								"\n ErrorCode :: "+errorCode+"\n ErrorMessage :: "+errorMessage);
						
						batchPaymentRequestDAO.updateBatchPaymentRequestDetailsForBatchPaymentId(batchPayRequest.getBatchPaymentRequestId(),paymentId
								,recordStatus.toString(),errorCode.toString(),errorMessage.toString());
						logger.info("Batch_Payment_Request.RECORD_STAUS_CD and PaymentID are updated");
					} else {
						// With no payment, this method leaves the row's stored status and payment
						// id unchanged and only logs the request id, which is the batch payment
						// request id placed in the header.
						logger.info("Batch_Payment_Request Record with RequestId : " +recPayReqWrapper.getRequest().getEPWFHeaderInfo().getRequestId()
								+ "is Not Processed");
					}
				} catch (EPWFDAOException e) {
					//The exception is not thrown out of this method so the remaining records are still processed.
					//An alarm email is sent with the PaymentId and BatchPaymentReqId.
					AlarmLogger.sendEmailandLogAlarm(batchPayRequest.getBatchPaymentRequestId()+"", EPWFProcessDef.BatchProcesses.RecurringPmtProc.toString(),
							"Error Occured While Updating the Batch Record_Status_Cd for the PaymentId : "+paymentId+" and the corresponding " +
									"BatchPaymentRequestId : "+batchPayRequest.getBatchPaymentRequestId(),
									"Caught Exception: \n" + e	
							, 5120);
					// Any failure to update a row is reported with alarm code 5120, carrying the
					// row id and payment id, and the loop then continues with the next row.
					logger.error("ERROR:\n"+MiscUtils.printStackTraceToString(e));
				}
			}

			// The counter advances for every row, including rows whose payment could not be
			// created, so failed rows also count toward the slot size.
			countSlot++;
			if(countSlot == number_of_Records_in_a_Slot) {
				// Thread.sleep takes milliseconds, so AutoPay_Slot_Delay is read as a delay in
				// milliseconds.
				Thread.sleep(this.throttling_Slot_Delay);
				countSlot = 0;
			}
		}//End of for loop

		// invalidBTNs can only be non-empty after at least one row was built, so the list has an
		// element for get(0). Every row in the list comes from the same batch, so the first row's
		// batch id identifies all of them.
		if(!invalidBTNs.toString().equalsIgnoreCase("")) {
			String emailBody = "No NPAs found for the following compressed BTNs <br></br>"
				+ invalidBTNs.toString();
			AlarmLogger.sendEmail("", EPWFProcessDef.BatchProcesses.RecurringPmtProc.toString()
				, emailBody, "Invalid BTNs in " + BatchProcesses.RecurringPmtProc.toString()
					+ "(Batch Id:"+batchPaymentRequestList.get(0).getBatchTransactionId()+")");
		}
		
		logger.info("proceassBatchPaymentReqRecords (-)");
	}

	/**
	 * Builds a RecurringPaymentRequestWrapper by setting the values of the given BatchPaymentRequest record
	 * into the wrapper. Once wrapper is built, the RecurringPaymentRequestWrapper is returned as object.
	 * @param batchPayRequest - BatchPaymentRequest record
	 * @param invalidBTNs - collects the BTNs that could not be translated
	 * @param btnSpChars - pattern of the special characters to be removed from the BTN
	 * @return RecurringPaymentRequestWrapper
	 */

	public RecurringPaymentRequestWrapper buildReccuringPaymentRequestWrapper(BatchPaymentRequest batchPayRequest, 
			StringBuffer invalidBTNs, String btnSpChars){
		
		logger.info("buildReccuringPaymentRequestWrapper (+)");

		// Each call builds a new wrapper, so nothing carries over from one row to the next.
		RecurringPaymentRequestWrapper recPayReqWrapper = new RecurringPaymentRequestWrapper();

		/* SET EPWF HEADER INFORMATION */
		//Request Id
		EPWFHeaderInfoDocument.EPWFHeaderInfo epwfHeader = recPayReqWrapper.getEPWFHeaderInfo();
		// The header request id is the batch payment request id as text, which ties log lines and
		// the handler's output back to the source row.
		epwfHeader.setRequestId(batchPayRequest.getBatchPaymentRequestId()+"");
		//Time Stamp is set with the current time
		epwfHeader.setSendTimeStamp(Calendar.getInstance());
		epwfHeader.setMessageSrcSystem("EPWF"); 
		recPayReqWrapper.setEPWFHeaderInfo(epwfHeader);

		/*SET PAYMENT VALUES */
		PaymentDocument.Payment payment = recPayReqWrapper.getPayment();

		// A fixed user id marks every payment created by this batch path.
		payment.setUserId("RecurringBatch");
		
		if(!MiscUtils.isStringNullOrEmpty(batchPayRequest.getSourceApplicationCd())) {
			payment.setSrcApplicationId(batchPayRequest.getSourceApplicationCd());
		}
		if(!MiscUtils.isStringNullOrEmpty(batchPayRequest.getInputChannelCd())) {
			payment.setInputChannelId(batchPayRequest.getInputChannelCd());
		}
		logger.info("BillingApplicationCd :: "+batchPayRequest.getBillingApplicationCd());
		if(!MiscUtils.isStringNullOrEmpty(batchPayRequest.getBillingApplicationCd())) {
			payment.setBillingApplicationId(BillingApplicationIdDocument.BillingApplicationId.Enum.forString
					(batchPayRequest.getBillingApplicationCd()));
		}
		
		// Reads the source application and input channel back from the payment, so it must run
		// after they are set above. The vendor code it returns then drives the BTN handling below.
		String vendorCd = MiscUtils.getPaymentVendorCd(payment.getSrcApplicationId(),
				payment.getInputChannelId(), "VendorForPayment");
		if(!MiscUtils.isStringNullOrEmpty(vendorCd)) {
			payment.setVendorCd(vendorCd);
		}
		String btn = batchPayRequest.getBillingApplicationAccntId();
		String translatedBTN = null;
		if(!MiscUtils.isStringNullOrEmpty(btn)) {	
			try {
				// If the source is not RPS and the vendor is not OPA, the BTN is used exactly as
				// stored. Otherwise it is cleaned, then either kept or translated.
				if (!APPLICATION_CD.RPS.name().equalsIgnoreCase(batchPayRequest.getSourceApplicationCd()) && 
						!PAYMENT_VENDOR_CD.OPA.toString().equalsIgnoreCase(payment.getVendorCd())) {
					payment.setBillingAcctId(batchPayRequest.getBillingApplicationAccntId());
				} else {
					// Strips every match of the configured pattern before any comparison or
					// translation is done.
					btn = btn.replaceAll(btnSpChars, "");
					String defaultBTN = MiscUtils.getApplicationProperty("RPSBatchPaymentProcessor", "DefaultBTN");
					//NO NEED TO TRANSLATE THIS BTN
					if((MiscUtils.isStringNullOrEmpty(btn) || defaultBTN.equalsIgnoreCase(btn)) 
						&& APPLICATION_CD.RPS.name().equalsIgnoreCase(batchPayRequest.getSourceApplicationCd())) {
						// An RPS BTN that is empty after cleaning, or that equals the configured
						// DefaultBTN (ignoring case), is used without translation.
						translatedBTN = btn;
					} else {
						// RPS BTNs found in the property file are used as is;
						// otherwise the compressed CRIS BTN is translated
						if (APPLICATION_CD.RPS.name().equalsIgnoreCase(batchPayRequest.getSourceApplicationCd()) && 
								RPSPaymentFileValidationHelper.getTranslatedBTNFromPropFile(batchPayRequest
									.getBillingApplicationCd()
									, batchPayRequest.getBillingApplicationAccntId()
									, batchPayRequest.getPaymentTypeCd()) != null) {
							// The property-file lookup is given the raw account id, not the
							// cleaned one. If it finds a match, the cleaned BTN is kept as is.
							translatedBTN = btn;
						} else {
							// Used for every OPA-vendor row that is not from RPS, and for RPS rows
							// that the property file does not match.
							translatedBTN = PaymentValidationsHelper.getTranslatedCRISBTN(btn);
						}
					}
					if(translatedBTN != null) {
						payment.setBillingAcctId(translatedBTN);
					} else {
						// When translation returns null, the cleaned BTN is still set, and it is
						// recorded for the email as, for example, "5551234
						// (BatchPmtReqId:42)<br></br>".
						payment.setBillingAcctId(btn);
						invalidBTNs.append(btn).append(" ").append("(BatchPmtReqId:"
							+ batchPayRequest.getBatchPaymentRequestId()+")").append("<br></br>");
					}
				}
			} catch (Exception e) {
				// Any failure here is logged and the build continues, so the billing account id
				// may be left unset on the payment.
				logger.error("Error Occured while getting NPA for the compressed BTN: "+btn, e);
			}
		}
		MonetaryT monetaryT = MonetaryT.Factory.newInstance();

		monetaryT.setBigDecimalValue(new BigDecimal(batchPayRequest.getPaymentAmt()));
		payment.setPaymentAmt(monetaryT);

		monetaryT.setBigDecimalValue(new BigDecimal(batchPayRequest.getConvenienceFeeAmt()));
		payment.setConvenienceFeeAmt(monetaryT);

		monetaryT.setBigDecimalValue(new BigDecimal(batchPayRequest.getTotalTaxAmt()));
		payment.setTotalTaxAmt(monetaryT);

		if(!MiscUtils.isStringNullOrEmpty(batchPayRequest.getPaymentScheduleCd())) {
			payment.setPaymentScheduleType(PaymentScheduleTypeDocument.PaymentScheduleType.Enum.forString
					(batchPayRequest.getPaymentScheduleCd()));
		}
		//Payment Process Date
		Calendar cal = Calendar.getInstance();
		cal.setTime(batchPayRequest.getPaymentProcDt());
		payment.setPaymentProcessDateTime(cal);

		if (!MiscUtils.isStringNullOrEmpty(batchPayRequest.getPaymentTypeCd()) ){
			payment.setPaymentTypeCode(PaymentTypeCodeDocument.PaymentTypeCode.Enum.forString
				(batchPayRequest.getPaymentTypeCd()));
		}
		if(!MiscUtils.isStringNullOrEmpty(batchPayRequest.getConsentMediumCd())) {
			payment.setConsentMediumCode(ConsentMediumCodeDocument.ConsentMediumCode.Enum.forString
				(batchPayRequest.getConsentMediumCd()));
		}
		if(!MiscUtils.isStringNullOrEmpty(batchPayRequest.getCustomerTypeCd())) {
			payment.setCustomerType(CustomerTypeDocument.CustomerType.Enum.forString
					(batchPayRequest.getCustomerTypeCd()));
		}
		if(!MiscUtils.isStringNullOrEmpty(batchPayRequest.getRegionCd())) {
			payment.setBillingAcctRegion(BillingAcctRegionDocument.BillingAcctRegion.Enum.forString
					(batchPayRequest.getRegionCd()));
		}
		if(!MiscUtils.isStringNullOrEmpty(batchPayRequest.getDestApplicationCd())) {
			payment.setDestinationApplicationId(DestinationApplicationIdDocument.DestinationApplicationId.Enum.forString
					(batchPayRequest.getDestApplicationCd()));
		}
		if(!MiscUtils.isStringNullOrEmpty(batchPayRequest.getWalletTypeCd())) {
			payment.setWalletType(WalletTypeDocument.WalletType.Enum.forString
					(batchPayRequest.getWalletTypeCd()));
		}
		if(!MiscUtils.isStringNullOrEmpty(batchPayRequest.getWalletReferenceVal())) {
			payment.setWalletRef(batchPayRequest.getWalletReferenceVal());
		}
		if(!MiscUtils.isStringNullOrEmpty(batchPayRequest.getPaymentInstrumentRefVal())) {
			payment.setPaymentInstrumentReferenceId(batchPayRequest.getPaymentInstrumentRefVal());
		}
		// For RPS rows only, the source transaction id is also set as the vendor payment id, in
		// text form. Every row with a source transaction id gets it as the source system id.
		if(batchPayRequest.getSourceSystemTransactionId() != null){
			if(APPLICATION_CD.RPS.name().equalsIgnoreCase
					(batchPayRequest.getSourceApplicationCd())) {
				payment.setVendorPaymentId(batchPayRequest.getSourceSystemTransactionId()+"");
			}
			payment.setSrcSystemTranId(batchPayRequest.getSourceSystemTransactionId());
		}

		//Set TransactionTypeCode as Payment
		payment.setTransactionTypeCode(TransactionTypeCodeDocument.TransactionTypeCode.PAYMENT);
		if(!MiscUtils.isStringNullOrEmpty(batchPayRequest.getEmailAdrs())) {
			payment.setEmail(batchPayRequest.getEmailAdrs());
		}
		if(!MiscUtils.isStringNullOrEmpty(batchPayRequest.getFirstNm())) {
			payment.setCustomerFirstName(batchPayRequest.getFirstNm());
		}
		if(!MiscUtils.isStringNullOrEmpty(batchPayRequest.getLastNm())) {
			payment.setCustomerLastName(batchPayRequest.getLastNm());
		}
		if(!MiscUtils.isStringNullOrEmpty(batchPayRequest.getBusinessNm())) {
			payment.setBusinessName(batchPayRequest.getBusinessNm());
		}
		// A single billing (BLG) address is built from whichever address fields are present. If
		// none are present, the address array is set to null.
		EPWFAddressTDocument.EPWFAddressT[] epwfAdd = new EPWFAddressTDocument.EPWFAddressT[1];
		EPWFAddressTDocument.EPWFAddressT epwfAddress = EPWFAddressTDocument.EPWFAddressT.Factory.newInstance();
		boolean isAddressPresent = false; 
		if(!MiscUtils.isStringNullOrEmpty(batchPayRequest.getPrimaryDeliveryAddress())) {
			epwfAddress.setStreetAddress1(batchPayRequest.getPrimaryDeliveryAddress());
			isAddressPresent = true;
		}
		if(!MiscUtils.isStringNullOrEmpty(batchPayRequest.getSecondaryDeliveryAddress())) {
			epwfAddress.setStreetAddress2(batchPayRequest.getSecondaryDeliveryAddress());
			isAddressPresent = true;
		}
		if(!MiscUtils.isStringNullOrEmpty(batchPayRequest.getCityNm())) {
			epwfAddress.setCity(batchPayRequest.getCityNm());
			isAddressPresent = true;
		}
		if(!MiscUtils.isStringNullOrEmpty(batchPayRequest.getStateCd())) {
			epwfAddress.setStateProvince(StateProvinceDocument.StateProvince.Enum.forString(batchPayRequest.getStateCd()));
			isAddressPresent = true;
		}
		if(!MiscUtils.isStringNullOrEmpty(batchPayRequest.getPostalCd())) {
			epwfAddress.setPostalCode(batchPayRequest.getPostalCd());
			isAddressPresent = true;
		}
		if(isAddressPresent) {
			epwfAddress.setAddressType(EPWFAddressTDocument.EPWFAddressT.AddressType.BLG);
			epwfAdd[0] = epwfAddress;
			payment.setEPWFAddressTArray(epwfAdd);
		} else {
			payment.setEPWFAddressTArray(null);
		}

		PostingAllocationDocument.PostingAllocation postAllocationXml = PostingAllocationDocument.PostingAllocation.Factory.newInstance();
		List<PaymentSplitDetail> allocationList = new ArrayList<PaymentSplitDetail>();
		PaymentSplitDetail paymentSplitDetail = null;
		
		// A split is created for each total that is non-null and greater than zero. The ENS split
		// uses the OBAN and the CRIS split uses the stored, untranslated account id. For example,
		// an ENS total of 10.0 with a CRIS total of 0 gives a single ENS split.
		Double ensAmt = batchPayRequest.getEnsTotAmt();
		Double crisAmt = batchPayRequest.getCrisTotAmt();
		if(ensAmt != null && ensAmt > 0){
			paymentSplitDetail = PaymentSplitDetail.Factory.newInstance();
			paymentSplitDetail.setBillingApplicationId(BillingApplicationIdDocument.BillingApplicationId.Enum.forString
					(EPWFReferenceDataConstants.Billing_App_Cd.ENS.name()));
			paymentSplitDetail.setBillingAcctId(batchPayRequest.getOban());
			paymentSplitDetail.setTotalAmt(MiscUtils.convertDoubleToMonetaryT(ensAmt));
			allocationList.add(paymentSplitDetail);
		}
		if(crisAmt != null && crisAmt > 0) {
			paymentSplitDetail = PaymentSplitDetail.Factory.newInstance();
			paymentSplitDetail.setBillingApplicationId(BillingApplicationIdDocument.BillingApplicationId.Enum.forString
					(EPWFReferenceDataConstants.Billing_App_Cd.CRIS.name()));
			paymentSplitDetail.setBillingAcctId(batchPayRequest.getBillingApplicationAccntId());
			paymentSplitDetail.setTotalAmt(MiscUtils.convertDoubleToMonetaryT(crisAmt));
			allocationList.add(paymentSplitDetail);
		}
		// A posting allocation is attached only when at least one split was made.
		if(allocationList.size() > 0){
			postAllocationXml.setPaymentSplitDetailArray(allocationList.toArray(new PaymentSplitDetail[allocationList.size()]));
			payment.setPostingAllocation(postAllocationXml);
		}
		
		if(!MiscUtils.isStringNullOrEmpty(batchPayRequest.getPaymentMethodCd())) {
			payment.setPaymentMethodCode(PaymentMethodCodeDocument.PaymentMethodCode.Enum.forString
					(batchPayRequest.getPaymentMethodCd().toString()));
		}
		String bankAccNum = batchPayRequest.getBankAcctNum();
		if(!MiscUtils.isStringNullOrEmpty(bankAccNum)) { 
			try {
				String decrypBankAccNum = CryptographyUtil.decryptData(bankAccNum);
				// Only the last four characters are kept, so a decrypted value of 123456789
				// becomes ****6789. A value shorter than four characters throws, which the catch
				// below logs, and no masked id is set.
				String lastFourDigits = decrypBankAccNum.substring(decrypBankAccNum.length() -  4);
				payment.setMaskedPaymentAcctId("****"+lastFourDigits);
			} catch (Exception e) {
				logger.error("Exception occured while decrypting the Bank Account Number");				
			}
		}
		String checkNum = batchPayRequest.getCheckNum();
		if(!MiscUtils.isStringNullOrEmpty(checkNum)) {
			// A check number that is not all digits throws NumberFormatException. Nothing in this
			// method catches it, so it ends the caller's loop.
			payment.setCheckId(Long.valueOf(checkNum));
		}
		recPayReqWrapper.setPayment(payment);

		if(!MiscUtils.isStringNullOrEmpty(batchPayRequest.getBankAcctNum())) {
			RecurringPaymentRequest.PaymentInstrumentDetails instrumentDetails = 
				RecurringPaymentRequest.PaymentInstrumentDetails.Factory.newInstance();
			BankAcctDetails bankDetails = BankAcctDetails.Factory.newInstance();

			// Carries the stored account number exactly as read from the row; the decryption above
			// is used only to build the mask.
			bankDetails.setBankAcctNumber(batchPayRequest.getBankAcctNum()); 
			if(!MiscUtils.isStringNullOrEmpty(batchPayRequest.getBankAcctTyp())) {
				bankDetails.setBankAcctT(BankAcctTDocument.BankAcctT.Enum.forString(batchPayRequest.getBankAcctTyp()));
			}
			if(!MiscUtils.isStringNullOrEmpty(batchPayRequest.getBankRoutingCd())) {
				bankDetails.setRoutingNumber(batchPayRequest.getBankRoutingCd());
			}

			// bankDetails is always non-null at this point, so the account number alone decides
			// whether instrument details are attached.
			if(bankDetails != null && bankDetails.getBankAcctNumber() != null) {
				instrumentDetails.setBankAcctDetails(bankDetails);
				recPayReqWrapper.setPaymentInstrumentDetails(instrumentDetails);
			}
		}

		String orderNo = batchPayRequest.getOrderNo();
		if(!MiscUtils.isStringNullOrEmpty(orderNo)) {
			payment.setOrderNumber(orderNo);
		}
		
		
		String entityCd = batchPayRequest.getEntCd();
		Long serialNo = batchPayRequest.getSerialNo();
		
		// Checked for null only, so an empty entity code still produces an allocation. The single
		// allocation is for the full payment amount.
		if(entityCd != null) {
			
			List<EntityAllocation> entityAllcs = new ArrayList<EntityAllocation>();
			
			EntityAllocation entAlc = EntityAllocation.Factory.newInstance();
			entAlc.setEntityCodeId(entityCd);
			if(serialNo != null) {
				entAlc.setSerialNumber(serialNo);
			}
			entAlc.setEntityAmt(MiscUtils.convertDoubleToMonetaryT(batchPayRequest.getPaymentAmt()));
			
			entityAllcs.add(entAlc);
			
			payment.setEntityAllocationArray(entityAllcs.toArray(new EntityAllocation[entityAllcs.size()]));
		}
		
		logger.info("buildReccuringPaymentRequestWrapper (-)");
		return recPayReqWrapper;
	}
}
