/*
 * Completes an autopay session when its outcome arrives as XML. The inbound request is parsed and
 * checked first. The handler then loads the session's Initiated enrollment records and, for a
 * successful Enroll or Modify, creates the wallet content at IBM or SpeedPay. Next it updates and
 * batch-merges those records, launches one workflow process per Pending record, and polls the
 * database for a bounded time so that AutoPaySubProcess runs can finish. The answer lists the
 * status of each account in the session. The fields request, enrollmentRequests,
 * enrollmentRequestDao and encryptedBankAccntNumber are set inside handleEventMessage and read by
 * the private helpers, so those helpers depend on being called from it after those assignments.
 * Every exit returns response XML: failures carry status F with a one-element error list, and both
 * request and response go to the transaction log.
 */
package com.minozo.epwf.events.handlers;

import com.ibm.xmlns.prod.ps.f1.schema.BAC;
import com.ibm.xmlns.prod.ps.f1.schema.BACDocument;
import com.minozo.epwf.bim.xmlSchema.ErrorListDocument;
import com.minozo.epwf.bim.xmlSchema.TransactionStatusDocument;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.constants.ProcessVariableConstants;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.CryptographyUtil;
import com.minozo.epwf.common.utils.HttpsConnectionHelper;
import com.minozo.epwf.common.utils.HttpsConnectionManager;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.utils.logger.Logger;
import com.minozo.epwf.common.utils.logger.LoggerFactory;
import com.minozo.epwf.common.utils.logger.LoggerOptions;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.EnrollmentRequest;
import com.minozo.epwf.processor.walletmgmt.EnrollAndUnEnrollAutoPayProcessor;
import com.minozo.epwf.processor.walletmgmt.WalletManagementVendorFactory;
import com.minozo.epwf.services.dao.EnrollmentRequestDao;
import com.minozo.epwf.wrappers.epwf.AutoPaySessionCompletionRequestWrapper;
import com.minozo.epwf.wrappers.epwf.AutoPaySessionCompletionResponseWrapper;
import com.minozo.epwf.wrappers.epwf.WalletManagementServiceRequestWrapper;
import com.minozo.epwf.wrappers.epwf.WalletManagementServiceResponseWrapper;
import com.minozo.epwf.wrappers.epwf.common.EPWFHeaderCommonWrapperHelper;
import com.minozo.epwf.xmlSchema.AccountDetailsDocument;
import com.minozo.epwf.xmlSchema.BankAcctDetailsDocument;
import com.minozo.epwf.xmlSchema.BillingApplicationIdDocument;
import com.minozo.epwf.xmlSchema.CardDetailsDocument;
import com.minozo.epwf.xmlSchema.EPWFHeaderInfoDocument;
import com.minozo.epwf.xmlSchema.RequestTypeDocument;
import com.minozo.epwf.xmlSchema.WalletMgmtSvcRequestDocument;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.listener.ExternalEventHandlerBase;
import com.minozo.mdw.services.process.ProcessManager;
import com.minozo.mdw.workflow.event.EventHandlerException;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;

/**
 * MDW calls handleEventMessage once per inbound event. Per-event data lives in instance fields so
 * the helpers can share it without passing it around.
 */
public class EPWFAutoPaySessionCompletionEventHandler extends ExternalEventHandlerBase {
    /**
     * Plain text log that receives the raw inbound XML, each response XML and stack traces. It is
     * separate from the structured transaction log.
     */
    private static Log logger = LogFactory.getLog(EPWFAutoPaySessionCompletionEventHandler.class);
    /**
     * Structured log written asynchronously in JSON. Each event writes one REQUEST record from
     * handleEventMessage and one RESPONSE record through transactionLogger(...).
     */
    private static final Logger<String> transactionLogger =
			LoggerFactory.INSTANCE.getInstance(EPWFAutoPaySessionCompletionEventHandler.class, LoggerOptions.FORMAT.JSON, LoggerOptions.MODE.ASYNC);

	/**
	 * Codes from 30000 upward go into response error lists and are stored on enrollment records as
	 * the response error code. 30000 covers both schema failures and any unexpected internal
	 * error.
	 */
	private static final String RESPONSE_ERROR_INVALID_XML = "30000";
	private static final String RESPONSE_ERROR_SUB_SERVICE = "30001";
	private static final String RESPONSE_ERROR_SUB_SERVICE_MSG = "Received an Error calling EPWF Sub Service, the order was not processed.";
	private static final String RESPONSE_ERROR_GENERAL_MSG = "Internal EPWF Error, the order was not processed.";
	private static final String RESPONSE_ERROR_INVALID_SESSION_ID = "30002";
	private static final String RESPONSE_ERROR_INVALID_SESSION_ID_MSG = "Not A Valid Session ID at EPWF";
	private static final String RESPONSE_ERROR_DB = "30003";
	private static final String RESPONSE_ERROR_DB_MSG = "ERROR: Could not save record to EPWF database, the order was not processed";
	private static final String RESPONSE_ERROR_MANDATORY_ELEMENTS_MISSING = "30004";
	/**
	 * The text starts with a space and a comma, so callers put the element name in front. For
	 * example, "SessionId " plus this text gives "SessionId  , Mandatory Element Missing in
	 * Incoming Request".
	 */
	private static final String RESPONSE_ERROR_MANDATORY_ELEMENTS_MISSING_MSG = " "+", Mandatory Element Missing in Incoming Request";
	private static final String RESPONSE_ERROR_FAILED_TRANSACTION = "30005";
	private static final String RESPONSE_ERROR_FAILED_TRANSACTION_MSG = "Failed to Process the AutoPay,Order Was Not Issued";
	private static final String INVALID_BILLING_APPLICATION_ID = "30006" ;
	private static final String INVALID_BILLING_APPLICATION_ID_MSG = "Not A Valid Billing Application Account ID";
	private static final String RESPONSE_ERROR_INVALID_ENROLLMENT_TYPE = "30007";
	private static final String RESPONSE_ERROR_INVALID_ENROLLMENT_TYPE_MSG ="Not A Valid Enrollment Request Type" ;
	private static final String RESPONSE_ERROR_ERRORED_REQUEST_TYPE = "30008";
	/**
	 * This text is longer than 60 characters, so wherever it is stored on a record only its first
	 * 60 characters are kept.
	 */
	private static final String RESPONSE_ERROR_ERRORED_REQUEST_TYPE_MSG = "Request Type is either Session Expired/Cancelled/InEligibleUnEnrollAutopay ,Order Not Processed ";
	private static final String RESPONSE_ERROR_FINAL_ENROLLMENT_STATUS = "30009";
	private static final String RESPONSE_ERROR_FINAL_ENROLLMENT_STATUS_MSG =  "Internal Exception While Getting The Final Status , This is Intermideate  Status At Session ID Level ";
	
	private static final String RESPONSE_ERROR_CANCELLED_TRANSACTION = "30010";
	private static final String RESPONSE_ERROR_CANCELLED_TRANSACTION_MSG = "Cancelled due to newer Autopay request";
	
	
	 /**
	  * Assigned by handleEventMessage right after the XML parses. failed,
	  * createUpdatedEnrollmentReqEntry, invokeDesignerProcessAsynchronously and
	  * getEnrollmentRequestFinalStatus read it from here rather than taking it as a parameter.
	  */
	 AutoPaySessionCompletionRequestWrapper request = null;
	 /**
	  * Holds only the session's Initiated records. Both vendor failure paths mark every one of
	  * them Failed through updateStatusAndBuildFailedResponse.
	  */
	 List<EnrollmentRequest> enrollmentRequests = null;
	/**
	 * Looked up in handleEventMessage before the session records are read.
	 * mergeAllEnrollmentRequestsAsBatch, the count helper and getEnrollmentRequestFinalStatus use
	 * this field, while updateStatusAndBuildFailedResponse looks up its own.
	 */
	private EnrollmentRequestDao enrollmentRequestDao=null;
	/**
	 * Total wait in milliseconds. It is a string because it is the default of an application
	 * property that is later parsed with Long.parseLong.
	 */
	private static final String defaultThreadMaxWaitTime = "3000";
	/**
	 * The two billing codes joined by a comma. handleEventMessage splits the property value on ","
	 * to get the list of codes whose processes the answer waits for.
	 */
	private static final String defaultBillingApplicationCodesList = EPWFReferenceDataConstants.Billing_App_Cd.ENS+","+EPWFReferenceDataConstants.Billing_App_Cd.LATIS;
	/**
	 * Default status list handed to the count query while waiting. By default it holds only
	 * Pending.
	 */
	private static final String defaultEnrollmentStatusList = EPWFReferenceDataConstants.RECORD_STATUS_CD.Pending.toString();
	/**
	 * Length of one sleep in milliseconds. With the 3000 default maximum, the wait loop sleeps at
	 * most 30 times.
	 */
	private static final String defaultOneTimeThreadWaitTime = "100";
	private static final String autoPayExceptionMailSubject = "AUTOPAY PROCESS FAILED FOR AUTOPAY SESSION ID:";
	/**
	 * Filled in handleEventMessage and written onto each record that has bank details in
	 * createUpdatedEnrollmentReqEntry, in place of the plain account number.
	 */
	private String encryptedBankAccntNumber = null;



    /**
     * Completes the autopay session that the AutoPay management event opened: the Initiated
     * enrollment records of the session take the outcome, the wallet content goes to the vendor
     * where needed, and each enrollment that is still Pending is handed to its process. The
     * answer lists the status of every account of the session.
     */
    public String handleEventMessage(String inXml, XmlObject xmlBean, Map<String, String> metaInfo)
            throws EventHandlerException {
		// Logs the raw text before parsing, so input that later fails to parse still appears in
		// the log.
		logger.info(EPWFLogFormatter.logXmlStr(this.getClass().getSimpleName(), "EVENT", inXml, "", ""));
		AutoPaySessionCompletionResponseWrapper response = null;
		// Stays "UNKNOWN" in the response header when the event fails before the header's request
		// id is read.
		String requestId = "UNKNOWN";
		String walletID = null;
		try {
			// This value becomes the event instance id passed to every AutoPaySubProcess launch. A
			// missing or non-numeric DocumentID throws NumberFormatException, which reaches the
			// last catch and yields 30000 with the general message.
			Long eventInstanceId = new Long(metaInfo.get("DocumentID"));
			// Malformed XML throws XmlException here, which the catch below turns into 30000 with
			// the parser's message.
			request = new AutoPaySessionCompletionRequestWrapper(inXml);
			requestId = EPWFHeaderCommonWrapperHelper.getRequestId(request.getEPWFHeaderInfo());
			walletID = request.getWalletRef();
			try {
				transactionLogger.log(LoggerOptions.LEVEL.INFO, LoggerOptions.FORMAT.XML, LoggerOptions.FORMAT.JSON,
						request.getEPWFHeaderInfo() != null ? request.getEPWFHeaderInfo().getMessageSrcSystem() : "",
						LoggerOptions.SYSTEM.EPWF, LoggerOptions.IDENTIFIER_TYPE.WALLET_ID, walletID,
						LoggerOptions.TRANSACTION_TYPE.REQUEST, LoggerOptions.TRANSACTION_API.AUTO_PAY_SESSION_COMPLELTION,
						request.getXml(), LoggerOptions.STATUS.SUCCESS, "");
			} catch (Exception ex) {
				// do not fail when we can't log
			}
			ErrorListDocument.ErrorList[] eList = null;
			// The schema check runs first, and the field checks run only on a schema-valid
			// request. Either way only one error list is returned.
			if (!request.validate()) {
				eList = getErrorList(RESPONSE_ERROR_INVALID_XML, request.getRequestWrapperErrorMessage());
			} else {
				eList = validateRequest(request);
			}
			// A non-null list ends the event before any database access, so no record is touched.
			if (eList != null) {
				return failed(requestId, eList, walletID);
			}

			// The records of the session that still wait for its completion.
			enrollmentRequestDao = (EnrollmentRequestDao) ServiceLocator.getInstance()
					.getEJB("com.minozo.epwf.services.dao.EnrollmentRequestDao");
			// A fresh list on every event, so records gathered by an earlier event on this
			// instance are not carried over.
			enrollmentRequests = new ArrayList<EnrollmentRequest>();
			List<EnrollmentRequest> sessionRecords = enrollmentRequestDao.getEnrollRecordsBySessionId(request.getSessionId());
			if (sessionRecords != null) {
				for (EnrollmentRequest er : sessionRecords) {
					// Records already Pending, Failed or otherwise past Initiated are left as they
					// are here. They still appear in the final answer because
					// getEnrollmentRequestFinalStatus re-reads the whole session.
					if (EPWFReferenceDataConstants.RECORD_STATUS_CD.Initiated.toString().equalsIgnoreCase(er.getRecordStatusCd())) {
						enrollmentRequests.add(er);
					}
				}
			}
			// An unknown session and a session whose records have all left Initiated both end here
			// with 30002.
			if (enrollmentRequests.isEmpty()) {
				return failed(requestId, getErrorList(RESPONSE_ERROR_INVALID_SESSION_ID, RESPONSE_ERROR_INVALID_SESSION_ID_MSG), walletID);
			}

			// Any status other than S, in any case, counts as a failed transaction.
			// validateRequest accepts any non-empty value, so "F" and "X" are treated alike.
			boolean isTransactionSucess = "S".equalsIgnoreCase(request.getTransactionStatus());
			// getAutoPayUserAction cannot be null here, because validateRequest rejects a missing
			// or empty action.
			boolean isEnrollment = request.getAutoPayUserAction().equalsIgnoreCase(EPWFReferenceDataConstants.AUTOPAY_USER_ACTION.EnrollAutopay.toString())
					|| request.getAutoPayUserAction().equalsIgnoreCase(EPWFReferenceDataConstants.AUTOPAY_USER_ACTION.ModifyEnrollAutoPay.toString());
			// The account number is encrypted only for a successful Enroll or Modify that carries
			// a non-empty bank account number.
			if (isTransactionSucess && isEnrollment && request.getBankAcctDetails() != null
					&& !MiscUtils.isStringNullOrEmpty(request.getBankAcctDetails().getBankAcctNumber())) {
				encryptedBankAccntNumber = CryptographyUtil.encryptData(request.getBankAcctDetails().getBankAcctNumber());
			}
			// The wallet content is created at the vendor that keeps it; a failed vendor call has
			// already failed every record of the session.
			if (isTransactionSucess && isEnrollment && request.getVendorCd() != null) {
				AutoPaySessionCompletionResponseWrapper vendorResponse = null;
				// IBM is called only when bank details exist. An IBM request carrying only card
				// details makes no vendor call and goes straight to the record update. SpeedPay is
				// called for bank and for card details alike.
				if (EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.IBM.toString().equalsIgnoreCase(request.getVendorCd())
						&& request.getBankAcctDetails() != null) {
					vendorResponse = processIBMCreateWalletContentRequest(request);
				} else if (EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.SPEEDPAY.toString().equalsIgnoreCase(request.getVendorCd())) {
					vendorResponse = processSPEEDPAYCreateWalletContentRequest(request);
				}
				// Both vendor methods return null on success. A non-null value is a failed
				// response built after every record was already set to Failed, so it ends the
				// event.
				if (vendorResponse != null) {
					logAutoPaySessionCompletionResponse(vendorResponse);
					transactionLogger(request, vendorResponse, walletID);
					return vendorResponse.getXml();
				}
			}

			// createUpdatedEnrollmentReqEntry changes and returns the same object it receives, so
			// updatedRequests and enrollmentRequests hold the same records.
			List<EnrollmentRequest> updatedRequests = new ArrayList<EnrollmentRequest>();
			for (EnrollmentRequest er : enrollmentRequests) {
				updatedRequests.add(createUpdatedEnrollmentReqEntry(er, isTransactionSucess));
			}
			// All records are written in one batch. A false result returns 30003 before any
			// process is launched, although the in-memory records have already been changed.
			if (!mergeAllEnrollmentRequestsAsBatch(updatedRequests)) {
				return failed(requestId, getErrorList(RESPONSE_ERROR_DB, RESPONSE_ERROR_DB_MSG), walletID);
			}

			// Each enrollment still Pending goes to its process: the ENS and LATIS ones to the
			// AutoPaySubProcess, whose outcome the answer waits for, the others to the CRIS
			// enrollment process.
			List<String> waitBillingApplicationCodes = Arrays.asList(MiscUtils.getApplicationProperty("AutoPaySessionCompletion",
					"BillingApplicationCodesList", defaultBillingApplicationCodesList).split(","));
			// Both property lists are split on commas without trimming. For example, "ENS, LATIS"
			// yields " LATIS", which matches no billing code in the contains() check below.
			List<String> enrollmentStatusList = Arrays.asList(MiscUtils.getApplicationProperty("AutoPaySessionCompletion",
					"EnrollmentStatusList", defaultEnrollmentStatusList).split(","));
			Set<String> distinctBillingApplicationCodes = new HashSet<String>();
			// Counts the AutoPaySubProcess launches. The wait loop compares the database count
			// against this number.
			int waitedRecords = 0;
			try {
				for (EnrollmentRequest er : updatedRequests) {
					// Only records that createUpdatedEnrollmentReqEntry set to Pending start a
					// process: a successful transaction with an action other than SessionCanceled,
					// SessionExpired or InEligibleUnEnrollAutopay.
					if (!EPWFReferenceDataConstants.RECORD_STATUS_CD.Pending.toString().equalsIgnoreCase(er.getRecordStatusCd())) {
						continue;
					}
					// List.contains uses String.equals, so the record's billing code must match a
					// configured entry exactly, including case.
					if (waitBillingApplicationCodes.contains(er.getBillingAppCd())) {
						Map<String, Object> processVarMap = new HashMap<String, Object>();
						// The enrollment id, as a string, is also passed as the master request id
						// of the launched process.
						processVarMap.put(ProcessVariableConstants.AutoPaySubProcess_EnrollmentReqId, String.valueOf(er.getEnrollmentRequetId()));
						processVarMap.put(ProcessVariableConstants.AutoPaySubProcess_BillingApplicationCd, er.getBillingAppCd());
						processVarMap.put(ProcessVariableConstants.AutoPaySubProcess_BillingApplicationAccntId, er.getBillingAppAccntId());
						processVarMap.put(ProcessVariableConstants.AutoPaySubProcess_AutoPayUserAction, request.getAutoPayUserAction());
						processVarMap.put(ProcessVariableConstants.AutoPaySubProcess_UpdatedAutoPayUserAction, er.getServiceActionCd());
						processVarMap.put(ProcessVariableConstants.AutoPaySubProcess_WalletRef, request.getWalletRef());
						invokeDesignerProcessAsynchronouslyWithProcessVaribles(eventInstanceId, "AutoPaySubProcess",
								String.valueOf(er.getEnrollmentRequetId()), processVarMap);
						// Collects the distinct billing codes of the waited records for
						// isThreadWaitRequired.
						distinctBillingApplicationCodes.add(er.getBillingAppCd());
						waitedRecords++;
					} else {
						// This launch passes no variable map. It hands the session id and the
						// enrollment id to launchProcess where the other launch hands the
						// processor class name and the event instance id.
						invokeDesignerProcessAsynchronously(er, "CRISAutoPayEnrollmentProcess");
					}
				}
			} catch (Exception ex) {
				// A failure stops the loop partway through. Processes launched before it keep
				// running and the records stay Pending in the database, while the answer reports
				// 30001.
				logger.error("Launching the AutoPay processes failed", ex);
				return failed(requestId, getErrorList(RESPONSE_ERROR_SUB_SERVICE, RESPONSE_ERROR_SUB_SERVICE_MSG), walletID);
			}
			// Nothing is waited for when no record went to AutoPaySubProcess.
			if (waitedRecords > 0 && isThreadWaitRequired(distinctBillingApplicationCodes)) {
				long maxWait = Long.parseLong(MiscUtils.getApplicationProperty("AutoPaySessionCompletion", "ThreadMaxWaitTime",
						defaultThreadMaxWaitTime));
				long oneWait = Long.parseLong(MiscUtils.getApplicationProperty("AutoPaySessionCompletion", "OneTimeThreadWaitTime",
						defaultOneTimeThreadWaitTime));
				// The loop ends when the database count reaches waitedRecords or when the summed
				// sleep time reaches maxWait. With the defaults, two launched records that are
				// still not counted after 30 sleeps of 100 ms end the wait after about 3 seconds
				// plus query time.
				for (long waited = 0; waited < maxWait && getEnrollRecordsCountBySessionIdAndStatusNotIn(request.getSessionId(),
						waitBillingApplicationCodes, enrollmentStatusList) < waitedRecords; waited += oneWait) {
					// An interrupt throws InterruptedException into the last catch, which answers
					// 30000 even though the records are already merged and the processes launched.
					Thread.sleep(oneWait);
				}
			}

			// Re-reads the session after the wait. A record that a sub-process has not yet moved
			// reports its stored status, for example Pending.
			ArrayList<AccountDetailsDocument.AccountDetails> accountDetails = getEnrollmentRequestFinalStatus(request.getSessionId());
			response = createAutoPaySessionCompletionSucessResponse(requestId,
					accountDetails.toArray(new AccountDetailsDocument.AccountDetails[0]));
			logAutoPaySessionCompletionResponse(response);
			transactionLogger(request, response, walletID);
			return response.getXml();
		} catch (XmlException e) {
			logger.error("Invalid AutoPay session completion request", e);
			return failed(requestId, getErrorList(RESPONSE_ERROR_INVALID_XML, "Invalid XML: " + e.getMessage()), walletID);
		} catch (Exception e) {
			logger.error("AutoPay session completion failed", e);
			return failed(requestId, getErrorList(RESPONSE_ERROR_INVALID_XML, RESPONSE_ERROR_GENERAL_MSG), walletID);
		}
	}

	/**
	 * Common exit for every failure answer built in handleEventMessage. It builds the F response,
	 * logs its XML, writes the transaction record when a request wrapper has been assigned, and
	 * returns the XML.
	 */
	private String failed(String requestId, ErrorListDocument.ErrorList[] errorList, String walletID) {
		AutoPaySessionCompletionResponseWrapper response = createFailedResponseWrapper(requestId, errorList);
		logAutoPaySessionCompletionResponse(response);
		if (request != null) {
			transactionLogger(request, response, walletID);
		}
		return response.getXml();
	}

	/**
	 * Returns null when the request passes, otherwise a one-element list for the first failed
	 * rule. The rules are checked in this order: SessionId, WalletRef, AutoPayUserAction presence,
	 * the action's value, transactionStatus, and then the payment details.
	 */
	private ErrorListDocument.ErrorList[] validateRequest(AutoPaySessionCompletionRequestWrapper request) {

		// before calling any of the vendors we ensure valid input or not - and if we
		// get any exceptions in validation we start return exceptions through error
		// list.
		String sessionId = null;
		String walletRef = null;
		String paymentMethodCode = null;
		String transactionStatus = null;
		BankAcctDetailsDocument.BankAcctDetails bankAcctDetails = null;
		CardDetailsDocument.CardDetails cardDetails = null;
		String autoPayUserAction = null;

		// These null guards only copy values. Empty strings pass through and are caught by the
		// isEmpty checks below.
		if (request.getSessionId() != null) {
			sessionId = request.getSessionId();
		}
		if (request.getWalletRef() != null) {
			walletRef = request.getWalletRef();
		}
		if (request.getPaymentMethodCode() != null) {
			// The payment method code is not a plain string, so its toString() text is what the
			// ACH and CARD comparisons below test.
			paymentMethodCode = request.getPaymentMethodCode().toString();
		}
		if (request.getTransactionStatus() != null) {
			transactionStatus = request.getTransactionStatus();
		}
		if (request.getBankAcctDetails() != null) {
			bankAcctDetails = request.getBankAcctDetails();
		}
		if (request.getCardDetails() != null) {
			cardDetails = request.getCardDetails();
		}
		if (request.getAutoPayUserAction() != null) {
			autoPayUserAction = request.getAutoPayUserAction();
		}
		// Mandatory Field Checks
		if ((sessionId == null) || (sessionId.isEmpty())) {
			// Example: a request with an empty SessionId yields 30004 with "SessionId  , Mandatory
			// Element Missing in Incoming Request", whatever else is missing.
			return getErrorList(RESPONSE_ERROR_MANDATORY_ELEMENTS_MISSING,
					"SessionId " + "" + RESPONSE_ERROR_MANDATORY_ELEMENTS_MISSING_MSG);
		} else if ((walletRef == null) || (walletRef.isEmpty())) {
			return getErrorList(RESPONSE_ERROR_MANDATORY_ELEMENTS_MISSING,
					"WalletRef " + "" + RESPONSE_ERROR_MANDATORY_ELEMENTS_MISSING_MSG);
		} else if ((autoPayUserAction == null) || (autoPayUserAction.isEmpty())) {
			return getErrorList(RESPONSE_ERROR_MANDATORY_ELEMENTS_MISSING,
					"AutoPayUserAction " + "" + RESPONSE_ERROR_MANDATORY_ELEMENTS_MISSING_MSG);
		}

		// Values validation
		else if (!(autoPayUserAction
				.equalsIgnoreCase(EPWFReferenceDataConstants.AUTOPAY_USER_ACTION.EnrollAutopay.toString()))
				&& !(autoPayUserAction
						.equalsIgnoreCase(EPWFReferenceDataConstants.AUTOPAY_USER_ACTION.ModifyEnrollAutoPay.toString()))
				&& !(autoPayUserAction
						.equalsIgnoreCase(EPWFReferenceDataConstants.AUTOPAY_USER_ACTION.UnEnrollAutopay.toString()))
				&& !(autoPayUserAction
						.equalsIgnoreCase(EPWFReferenceDataConstants.AUTOPAY_USER_ACTION.SessionCanceled.toString()))
				&& !(autoPayUserAction
						.equalsIgnoreCase(EPWFReferenceDataConstants.AUTOPAY_USER_ACTION.SessionExpired.toString()))
						
        		&& !(autoPayUserAction.equalsIgnoreCase(EPWFReferenceDataConstants.AUTOPAY_USER_ACTION.InEligibleUnEnrollAutopay.toString()))) {

			// Reached when the action matches none of the six accepted names. The comparison
			// ignores case, so "enrollautopay" is accepted.
			return getErrorList(RESPONSE_ERROR_INVALID_ENROLLMENT_TYPE, RESPONSE_ERROR_INVALID_ENROLLMENT_TYPE_MSG);
		}
		// additional validations
		else if ((transactionStatus == null) || (transactionStatus.isEmpty())) {
			// The transaction status is checked only after the action value, so a request with a
			// bad action and no status reports 30007.
			return getErrorList(RESPONSE_ERROR_MANDATORY_ELEMENTS_MISSING,
					"transactionStatus " + "" + RESPONSE_ERROR_MANDATORY_ELEMENTS_MISSING_MSG);
		}

		else if (transactionStatus.equalsIgnoreCase("S")) {
			// Payment details are required only for a successful Enroll or Modify. UnEnroll,
			// cancel, expiry and InEligible requests pass without them.
			if ((autoPayUserAction.equalsIgnoreCase(EPWFReferenceDataConstants.AUTOPAY_USER_ACTION.EnrollAutopay.toString())
					|| autoPayUserAction.equalsIgnoreCase(EPWFReferenceDataConstants.AUTOPAY_USER_ACTION.ModifyEnrollAutoPay.toString()))) {
				if ((paymentMethodCode == null) || (paymentMethodCode.isEmpty())) {
					return getErrorList(RESPONSE_ERROR_MANDATORY_ELEMENTS_MISSING,
							"PaymentMethodCode " + "" + RESPONSE_ERROR_MANDATORY_ELEMENTS_MISSING_MSG);
				} else if ((bankAcctDetails == null) && (paymentMethodCode.equalsIgnoreCase("ACH"))) {
					// ACH requires bank details and CARD requires card details. Any other
					// non-empty method code passes with neither.
					return getErrorList(RESPONSE_ERROR_MANDATORY_ELEMENTS_MISSING,
							"BankAcctDetails " + "" + RESPONSE_ERROR_MANDATORY_ELEMENTS_MISSING_MSG
									+ " When Payment Method Code is " + paymentMethodCode);
				} else if ((cardDetails == null) && (paymentMethodCode.equalsIgnoreCase("CARD"))) {
					return getErrorList(RESPONSE_ERROR_MANDATORY_ELEMENTS_MISSING,
							"CardDetails " + "" + RESPONSE_ERROR_MANDATORY_ELEMENTS_MISSING_MSG
									+ " When Payment Method Code is " + paymentMethodCode);
				}

			}
		}
		// Null means the request passed every check.
		return null;
	}

	/**
	 * Create failed AutoPaySessionCompletionResponseWrapper
	 * 
	 * @param requestId specific to each response
	 * @param errorList for failed response.
	 * @return Not null
	 */
	private AutoPaySessionCompletionResponseWrapper createFailedResponseWrapper(String requestId,
			ErrorListDocument.ErrorList[] errorList) {
		// Builds a new header on each call, stamped with the current time, with source "EPWF" and
		// the caller's request id.
		AutoPaySessionCompletionResponseWrapper responseWrapper = new AutoPaySessionCompletionResponseWrapper();
		EPWFHeaderInfoDocument.EPWFHeaderInfo header = EPWFHeaderInfoDocument.EPWFHeaderInfo.Factory.newInstance();
		header.setMessageSrcSystem("EPWF");
		header.setRequestId(requestId);
		header.setSendTimeStamp(Calendar.getInstance());
		responseWrapper.setEPWFHeaderInfo(header);
		// Status F marks the whole answer as failed. The error list carries the single code and
		// message.
		responseWrapper.setStatusCd(TransactionStatusDocument.TransactionStatus.F.toString());
		responseWrapper.setErrorList(errorList);

		return responseWrapper;
	}

	/*
	 * Update EnrollmentRequest with request data as we are going process this
	 * against.
	 * 
	 * @param enrollReq for which data has to be updated.
	 * @return EnrollmentRequest is updated object.
	 */
	private EnrollmentRequest createUpdatedEnrollmentReqEntry(EnrollmentRequest enrollReq,
			boolean isTransactionSucess) {
		// No copy is made, so every change below lands on the caller's object.
		EnrollmentRequest localEnrollReq = enrollReq;
		// Vendor code and wallet reference are copied even when the transaction failed.
		localEnrollReq.setVendorCode(request.getVendorCd());
		localEnrollReq.setWalletReferenceVal(request.getWalletRef());
		if (request.getPaymentMethodCode() != null)
			localEnrollReq.setPaymentMethodCode(request.getPaymentMethodCode().toString());
		AuditingFields auditFields = enrollReq.getAuditFields();
		// These lines run outside the try below. A null audit object or a null header throws
		// straight out to handleEventMessage, which answers 30000 with the general message.
		auditFields.setLastUpdatedBy(request.getEPWFHeaderInfo().getMessageSrcSystem());
		auditFields.setLastUpdateDate(new Timestamp(new java.util.Date().getTime()));
		if (request.getCustomerName() != null)
			localEnrollReq.setCustomerName(request.getCustomerName());
		if (request.getPaymentInstrumentReferenceId() != null)
			localEnrollReq.setVendorCustomerId(request.getPaymentInstrumentReferenceId());
		localEnrollReq.setAuditFields(auditFields);
		String acctNum = null;
		boolean isSessionCanOrExpReqTyp = false;
		// Failures inside this block do not escape. The catch marks the record Failed with 30005
		// instead.
		try {
			// Bank details take precedence. Card fields are copied only when no bank details are
			// present.
			if (request.getBankAcctDetails() != null) {
				if (request.getBankAcctDetails().getBankAcctNumber() != null) {
					acctNum  = request.getBankAcctDetails().getBankAcctNumber();
				} else
					acctNum = null;
				// The stored account number is the encrypted value held in the shared field, not
				// acctNum.
				localEnrollReq.setBankAccountNumber(encryptedBankAccntNumber);
				if (request.getBankAcctDetails().getBankAcctT() != null)
					localEnrollReq.setBankAccountType(request.getBankAcctDetails().getBankAcctT().toString());
				if (request.getBankAcctDetails().getRoutingNumber() != null)
					localEnrollReq.setRoutingNumber(request.getBankAcctDetails().getRoutingNumber());
				// Keeps only the last four digits: "123456789" becomes "****6789". A number of
				// exactly four digits, or a null number, leaves the masked field unchanged and
				// only logs.
				if (acctNum != null && acctNum.length() > 4)
					localEnrollReq.setMaskedAccountNumber(
						"****" + acctNum.substring((acctNum.length() - 4), acctNum.length()));
				else
					logger.info(
							"Masked Account Number Is Set to Null As The Account Number Lenght Is Less Than 4 or null : "
									+ acctNum);
			} else if (request.getCardDetails() != null) {
				// The expiry arrives as a Calendar and is stored as the Date that getTime()
				// returns.
				if (request.getCardDetails().getExpiryDate() != null)
					localEnrollReq.setExpDate(request.getCardDetails().getExpiryDate().getTime());
				if (request.getCardDetails().getCardType() != null)
					localEnrollReq.setCardType(request.getCardDetails().getCardType());
				if (request.getCardDetails().getCardNumber() != null)
					localEnrollReq.setMaskedAccountNumber(request.getCardDetails().getCardNumber());

				if (request.getCardDetails().getZipCode() != null)
					localEnrollReq.setZipCode(request.getCardDetails().getZipCode());
			}

			// Update Service Action Code For UnEnroll and ModifyEnrollAutoPay Entires ENS
			if (!(request.getAutoPayUserAction()
					.equalsIgnoreCase(EPWFReferenceDataConstants.AUTOPAY_USER_ACTION.SessionCanceled.toString()))
					&& !(request.getAutoPayUserAction()
							.equalsIgnoreCase(EPWFReferenceDataConstants.AUTOPAY_USER_ACTION.SessionExpired.toString()))) {
				// An InEligible request becomes ValidationFailed with 30008 and service action
				// UnEnrollAutopay. getEnrollmentRequestFinalStatus attaches errors only to Failed
				// records, so the answer shows this status without an error list.
				if(request.getAutoPayUserAction().equalsIgnoreCase(EPWFReferenceDataConstants.AUTOPAY_USER_ACTION.InEligibleUnEnrollAutopay.toString())){
					localEnrollReq.setRecordStatusCd(EPWFReferenceDataConstants.RECORD_STATUS_CD.ValidationFailed.name());
					localEnrollReq.setResposeErrorCd(RESPONSE_ERROR_ERRORED_REQUEST_TYPE);
					// Keeps the first 60 characters of the longer 30008 message.
					localEnrollReq
							.setResponseErrorDesc(RESPONSE_ERROR_ERRORED_REQUEST_TYPE_MSG.length() > 60
									? RESPONSE_ERROR_ERRORED_REQUEST_TYPE_MSG.substring(0, 60)
									: RESPONSE_ERROR_ERRORED_REQUEST_TYPE_MSG);
				    localEnrollReq
				    	.setServiceActionCd(EPWFReferenceDataConstants.AUTOPAY_USER_ACTION.UnEnrollAutopay.toString());
					isSessionCanOrExpReqTyp = true;
				}
				else
				localEnrollReq.setServiceActionCd(request.getAutoPayUserAction());
			}

			else {
				// For SessionCanceled and SessionExpired, the action name itself becomes the
				// record status, and the final answer reports it as such.
				localEnrollReq.setRecordStatusCd(request.getAutoPayUserAction());
				localEnrollReq.setResposeErrorCd(RESPONSE_ERROR_ERRORED_REQUEST_TYPE);
				localEnrollReq
						.setResponseErrorDesc(RESPONSE_ERROR_ERRORED_REQUEST_TYPE_MSG.length() > 60
								? RESPONSE_ERROR_ERRORED_REQUEST_TYPE_MSG.substring(0, 60)
								: RESPONSE_ERROR_ERRORED_REQUEST_TYPE_MSG);
				isSessionCanOrExpReqTyp = true;

			}

			// A failed transaction overrides every status set above. For example, a SessionExpired
			// request with status F ends as Failed with 30005, not SessionExpired.
			if (isTransactionSucess == false) {
				localEnrollReq.setRecordStatusCd(EPWFReferenceDataConstants.RECORD_STATUS_CD.Failed.toString());
				localEnrollReq.setResposeErrorCd(RESPONSE_ERROR_FAILED_TRANSACTION);
				localEnrollReq
						.setResponseErrorDesc(RESPONSE_ERROR_FAILED_TRANSACTION_MSG.length() > 60
								? RESPONSE_ERROR_FAILED_TRANSACTION_MSG.substring(0, 60)
								: RESPONSE_ERROR_FAILED_TRANSACTION_MSG);
			}

			else if (!isSessionCanOrExpReqTyp) {
				// Reached only for a successful Enroll, Modify or UnEnroll. Pending is the status
				// that the launch loop in handleEventMessage looks for.
				localEnrollReq.setRecordStatusCd(EPWFReferenceDataConstants.RECORD_STATUS_CD.Pending.toString());
			}

		} catch (Exception ex) {
			logger.error("Exception Occured While Preparing the Updated Enrollment Records ", ex);
			// The failed-transaction text is 50 characters, so the combined message is cut to 60
			// and ends in "IssuedException ".
			localEnrollReq.setRecordStatusCd(EPWFReferenceDataConstants.RECORD_STATUS_CD.Failed.toString());
			localEnrollReq.setResposeErrorCd(RESPONSE_ERROR_FAILED_TRANSACTION);
			String finalMsg = RESPONSE_ERROR_FAILED_TRANSACTION_MSG
					+ "Exception Occured While Preparing the Updated Enrollment Records";
			localEnrollReq.setResponseErrorDesc((finalMsg.length() > 60) ? finalMsg.substring(0, 60) : finalMsg);
		}
		return localEnrollReq;
	}

	/*
	 * Merging Records with the Enrollment Request Table
	 * 
	 * @param enrollment Data to merged
	 * 
	 * @return boolean true if the db transaction is successful, else false.
	 */

	private boolean mergeAllEnrollmentRequestsAsBatch(List<EnrollmentRequest> allEnrollmentReq)

	{
		
		// Any exception from the DAO is logged and reported as false. handleEventMessage maps
		// false to 30003.
		boolean dbUpdateStatus = false;
		try {
			enrollmentRequestDao.mergeAllEnrollmentRequestsAsBatch(allEnrollmentReq);
			dbUpdateStatus = true;
		} catch (Exception ex) {
			logger.error("Exception Occured While Updating the EnrollmentRequests as Batch Transaction rollback done.",
					ex);

		}
		return dbUpdateStatus;
	}

	/*
	 * Update All EnrollmentRequest with request data and error List.
	 * 
	 * @param List enrollmentRequestList to be updated.
	 * 
	 * @param requestId
	 * 
	 * @param errorCode error code for particular response.
	 * 
	 * @param errorMsg error message for a particular response.
	 * 
	 * @return eList is updated object having models for this response.
	 */
	private ErrorListDocument.ErrorList[] updateStatusAndBuildFailedResponse(List<EnrollmentRequest> enrollmentRequestList,
			String requestId, String errorCode, String errorMsg) throws Exception {
		// Marks each given record Failed with the given code and records "EPWF_APP" as last
		// updater. Unlike mergeAllEnrollmentRequestsAsBatch, a merge failure here is not caught:
		// it propagates through the vendor method into handleEventMessage's last catch.
		EnrollmentRequestDao enrollmentRequestDao = (EnrollmentRequestDao) ServiceLocator.getInstance()
				.getEJB("com.minozo.epwf.services.dao.EnrollmentRequestDao");
		List<EnrollmentRequest> udpatedenrollmentRequestList = new ArrayList<EnrollmentRequest>();
		for (EnrollmentRequest enrollmentRequest : enrollmentRequestList) {
			enrollmentRequest.setRecordStatusCd(EPWFReferenceDataConstants.RECORD_STATUS_CD.Failed.toString());
	
			// errorMsg itself is reassigned, so it is cut at most once and the returned error list
			// carries the cut text. The 49-character general message passes unchanged.
			if (errorMsg != null && errorMsg.length() > 60)
				errorMsg = errorMsg.substring(0, 60);
			enrollmentRequest.setResposeErrorCd(errorCode);
			enrollmentRequest.setResponseErrorDesc(errorMsg);
			AuditingFields auditFields = enrollmentRequest.getAuditFields();
			auditFields.setLastUpdatedBy("EPWF_APP");
			auditFields.setLastUpdateDate(new Timestamp(new java.util.Date().getTime()));
			enrollmentRequest.setAuditFields(auditFields);
			udpatedenrollmentRequestList.add(enrollmentRequest);
		}
		enrollmentRequestDao.mergeAllEnrollmentRequestsAsBatch(udpatedenrollmentRequestList);
		return getErrorList(errorCode, errorMsg);
	}

	/*
	 * Create sucess AutoPaySessionCompletionResponseWrapper
	 * 
	 * @param requestId specific to each response
	 * 
	 * @param accountDetailsArray for sucess response.
	 * 
	 * @return AutoPaySessionCompletionResponseWrapper is Succesfull Responses
	 * having models for this response.
	 */
	private AutoPaySessionCompletionResponseWrapper createAutoPaySessionCompletionSucessResponse(String requestId,
			AccountDetailsDocument.AccountDetails[] accountDetailsArray) {
		// Like the failed response, the success response has its header attached.
		AutoPaySessionCompletionResponseWrapper responseWrapper = new AutoPaySessionCompletionResponseWrapper();
		// Status S means the event was handled. Per-account outcomes, including failures, are
		// carried in the account details.
		EPWFHeaderInfoDocument.EPWFHeaderInfo header = EPWFHeaderInfoDocument.EPWFHeaderInfo.Factory.newInstance();
		header.setMessageSrcSystem("EPWF");
		header.setRequestId(requestId);
		header.setSendTimeStamp(Calendar.getInstance());
		responseWrapper.setEPWFHeaderInfo(header);
		responseWrapper.setStatusCd(TransactionStatusDocument.TransactionStatus.S.toString());
		responseWrapper.setAccountDetails(accountDetailsArray);
		return responseWrapper;
	}

	/*
	 * Creates ErrorList for response types
	 * 
	 * @param errorCode
	 * 
	 * @param erroMessage
	 * 
	 * @return ErrorList which is models errors for this event response.
	 */
	public static ErrorListDocument.ErrorList[] getErrorList(String errorCode, String errorMessage) {
		// Always returns an array of length one holding what buildErrorList returns for the code
		// and message.
		ArrayList<ErrorListDocument.ErrorList> elArrayList = new ArrayList<ErrorListDocument.ErrorList>();
		ErrorListDocument.ErrorList el = null;
		el = EventHandlerHelper.buildErrorList(errorCode, errorMessage);
		elArrayList.add(el);
		return elArrayList.toArray(new ErrorListDocument.ErrorList[0]);
	}

	/*
	 * Logging AutoPayresponse
	 * 
	 * @param response
	 */
	private void logAutoPaySessionCompletionResponse(AutoPaySessionCompletionResponseWrapper response) {
		// The guard skips building the response XML and log string when info logging is off.
		if (logger.isInfoEnabled())
			logger.info(EPWFLogFormatter.logXmlStr(getClass().getSimpleName(), "EVENT_RESPONSE", response.getXml(), "",
					""));
	}

	/*
	 * Launches the named designer process asynchronously with the given process
	 * variables.
	 *
	 * @param eventInstaceId
	 * 
	 * @param processName .
	 */
	private void invokeDesignerProcessAsynchronouslyWithProcessVaribles(Long eventInstaceId, String processName,
			String masterRequestId, Map<String, Object> processVarMap) throws Exception {
		logger.info("invokeDesignerProcessAsynchronously(+)");
		// The process is resolved by name on each call. Any exception from the lookup or the
		// launch propagates to the launch loop's catch in handleEventMessage, which answers 30001.
		Long processId = getProcessId(processName);
		ServiceLocator locator = ServiceLocator.getInstance();
		ProcessManager procMgr = (ProcessManager) locator.getEJB("com.minozo.mdw.services.process.ProcessManager");
		// The enrollment id string is the master request id, and the event instance id ties the
		// process to the inbound event.
		procMgr.launchProcess(processId, masterRequestId, EnrollAndUnEnrollAutoPayProcessor.class.getSimpleName(),
				eventInstaceId, null, null, processVarMap);
		logger.info("Process Launched Sucessfully ");
		logger.info("invokeDesignerProcessAsynchronously(-)");

	}

	private void invokeDesignerProcessAsynchronously(EnrollmentRequest enrollmentRequest, String processName)
			throws Exception {
		logger.info("invokeDesignerProcessAsynchronously(+)");
		// Same resolution and launch as the method above, except that the enrollment id and the
		// session id come from the record and the shared request, and no variables are passed.
		Long processId = getProcessId(processName);
		ServiceLocator locator = ServiceLocator.getInstance();
		ProcessManager procMgr = (ProcessManager) locator.getEJB("com.minozo.mdw.services.process.ProcessManager");
		procMgr.launchProcess(processId, enrollmentRequest.getEnrollmentRequetId() + "", request.getSessionId(),
				enrollmentRequest.getEnrollmentRequetId(), null, null, null);
		logger.info("invokeDesignerProcessAsynchronously(-)");
	}

	/**
	 * Called only after at least one AutoPaySubProcess launch, with the billing codes of those
	 * launches.
	 */
	private boolean isThreadWaitRequired(Set<String> distinctBillingApplicationCodes) {
		boolean returnValue = true;
		if (distinctBillingApplicationCodes.contains(EPWFReferenceDataConstants.Billing_App_Cd.LATIS.toString())
				|| distinctBillingApplicationCodes.contains(EPWFReferenceDataConstants.Billing_App_Cd.ENS.toString())) {
			returnValue = true;
		}
		return returnValue;

	}

	private int getEnrollRecordsCountBySessionIdAndStatusNotIn(String autoPaySessionId,
			List billingApplicationCodesList, List enrollmentStatusList) {
		int enrollmentReqCount = 0;
		try {
			// The DAO receives the session id, the configured wait codes and the status list.
			// handleEventMessage compares its result against the number of launched records.
			enrollmentReqCount = enrollmentRequestDao.getEnrollRecordsCountBySessionIdAndStatusNotIn(autoPaySessionId,
					billingApplicationCodesList, enrollmentStatusList);

		} catch (Exception e) {
			// On failure the count stays 0, which is below any positive waitedRecords, so the wait
			// loop keeps sleeping until its maximum.
			e.printStackTrace();
			logger.error("Exception Occured While Getting Data From Data Base from Enrollment Request table", e);

		}
		return enrollmentReqCount;
	}

	/*
	 * Based on Api Calls Each Enrollment Request status Updated . If any of the
	 * request fetch out the data from DB And tell sucess or failed to Alaris In
	 * Response.
	 */
	private ArrayList<AccountDetailsDocument.AccountDetails> getEnrollmentRequestFinalStatus(String sessionId) {
		ArrayList<AccountDetailsDocument.AccountDetails> accountDetailsArray = new ArrayList<AccountDetailsDocument.AccountDetails>();
		List<EnrollmentRequest> localEnrollReqList = null;
		try {

			// Every record of the session is listed, including ones that were not Initiated at the
			// start of this event.
			localEnrollReqList = enrollmentRequestDao.getEnrollRecordsBySessionId(request.getSessionId());
			for (EnrollmentRequest er : localEnrollReqList) {
				AccountDetailsDocument.AccountDetails ad = AccountDetailsDocument.AccountDetails.Factory.newInstance();
				ErrorListDocument.ErrorList[] localErrorList = (ErrorListDocument.ErrorList[]) null;
				// Only Failed records carry an error list, built from the code and description
				// stored on the record. Every other record reports its stored status as the
				// autopay status.
				if (EPWFReferenceDataConstants.RECORD_STATUS_CD.Failed.toString().equalsIgnoreCase(er.getRecordStatusCd())) {
					localErrorList = getErrorList(er.getResposeErrorCd(), er.getResponseErrorDesc());
					if (localErrorList != null) {
						ad.setErrorListArray(localErrorList);
						ad.setAutopayStatus(EPWFReferenceDataConstants.RECORD_STATUS_CD.Failed.toString());
					}
				} else {
					ad.setAutopayStatus(er.getRecordStatusCd());
				}

				ad.setBillingAcctId(er.getBillingAppAccntId());
				// The stored billing code text is mapped to the schema enum by name.
				ad.setBillingApplicationId(BillingApplicationIdDocument.BillingApplicationId.Enum.forString(er.getBillingAppCd()));
				accountDetailsArray.add(ad);

			}

			return accountDetailsArray;

		} catch (Exception ex) {
			// A failed read, including a null list from the DAO, replaces the answer with one
			// placeholder entry: empty billing account id, status Pending and error 30009.
			logger.error(
					"Exception Occured While Getting the Final Status Of Enrollment Requests Record Setting Temporary Status as Pending",
					ex);
			AccountDetailsDocument.AccountDetails ad = AccountDetailsDocument.AccountDetails.Factory.newInstance();
			ErrorListDocument.ErrorList[] localErrorList = (ErrorListDocument.ErrorList[]) null;
			localErrorList = getErrorList(RESPONSE_ERROR_FINAL_ENROLLMENT_STATUS,
					RESPONSE_ERROR_FINAL_ENROLLMENT_STATUS_MSG);
			ad.setBillingAcctId("");
			ad.setErrorListArray(localErrorList);
			ad.setAutopayStatus(EPWFReferenceDataConstants.RECORD_STATUS_CD.Pending.toString());
			accountDetailsArray.add(ad);

		}

		return accountDetailsArray;
	}

	/*
	 * Posts the bank account details to IBM to create wallet content
	 * 
	 * @param request
	 */
	private String callIBMToCreateWallet(AutoPaySessionCompletionRequestWrapper request) throws Exception {
		// Posts the BAC document built from the request's bank details to IBM and returns the raw
		// reply text.
		logger.info("(+)callIBMToCreateWallet()");
		String requestURL = null;
		String resp = null;
		try {
			String walletRefNum = request.getWalletRef();
			String walletInstrumentDetails = buildIBMCreateWalletContentRequest(request);
			String ibmContextName = "pro";
			String ibmClientIndicator = "MINOZO";

			// The path is "/pro/MINOZO/" plus the wallet reference. For example, wallet "W123"
			// gives "/pro/MINOZO/W123".
			requestURL = "/" + ibmContextName.toString() + "/" + ibmClientIndicator.trim() + "/" + walletRefNum;
			HttpsConnectionManager httpsConnectionManager = null;
			HttpsConnectionHelper httpsConnectionhelper = new HttpsConnectionHelper();
			// HttpsConnectionHelper turns the path into a ready HTTPS connection. The host is not
			// chosen in this method.
			httpsConnectionManager = httpsConnectionhelper.setUpHTTPSConnect(requestURL);
			resp = httpsConnectionManager.post(walletInstrumentDetails);
			logger.info("Response from IBM::\n" + resp);
			logger.info("(-)callIBMToCreateWallet()");

		} catch (Exception e) {
			e.printStackTrace();
			logger.info("(-)callIBMToCreateWallet()");
			// Any failure is rethrown as a plain Exception whose message includes the original
			// exception's text. It reaches handleEventMessage's last catch before any record
			// merge, so the records stay Initiated.
			throw new Exception(
					"Exception caught in process()" + "of IBMCreateWalletContentProcessor class " + e + "");
		}

		logger.info("(-)callIBMToCreateWallet()");
		return resp;
	}

	private AutoPaySessionCompletionResponseWrapper processIBMCreateWalletContentRequest(
			AutoPaySessionCompletionRequestWrapper request) throws Exception {
		logger.info("(+)processIBMCreateWalletContentRequest()");
		AutoPaySessionCompletionResponseWrapper response = null;
		// Any exception thrown by the IBM call propagates out of this method.
		String ibmResponse = callIBMToCreateWallet(request);
		String requestId = request.getEPWFHeaderInfo().getRequestId();
		ErrorListDocument.ErrorList[] eListArr = (ErrorListDocument.ErrorList[]) null;
		// A null reply fails every Initiated record with 30000 and the general message, sends an
		// alarm email, and returns the failed response.
		if (ibmResponse == null) {
			eListArr = updateStatusAndBuildFailedResponse(enrollmentRequests, requestId, RESPONSE_ERROR_INVALID_XML,
					RESPONSE_ERROR_GENERAL_MSG);
			response = createFailedResponseWrapper(requestId, eListArr);
			logAutoPaySessionCompletionResponse(response);
			// The alarm carries the request id, this class's name, a body naming the session, and
			// a subject made from the session id.
			AlarmLogger.sendEmail(request.getEPWFHeaderInfo().getRequestId(), getClass().getSimpleName(),
					"Internal EPWF Error, the order was not processed. For HCDE Session ID:" + request.getSessionId()
							+ " All Enrollment Request Under This HCDE Session ID  Are Updated To Failed Status", "AUTOPAY PROCESS FAILED FOR AUTOPAY SESSION ID:"+request.getSessionId());
		}

		else {

			if (logger.isDebugEnabled()) {
				logger.debug("Response From IBM : " + ibmResponse.toString());
			}

			// Everything before the first "<BAC>" is dropped, and the namespace attribute is
			// inserted at index 4, which is just before the closing '>' of the opening tag. For
			// example, "<BAC><IID>..." becomes "<BAC xmlns=\"...\"><IID>...", so
			// BACDocument.Factory parses it as the schema type.
			int startIndex1 = ibmResponse.indexOf("<BAC>");
			com.ibm.xmlns.prod.ps.f1.schema.BAC bankAcctDet = null;
			if (startIndex1 != -1) {

				ibmResponse = ibmResponse.substring(ibmResponse.indexOf("<BAC>"));
				BACDocument bacDoc = BACDocument.Factory
						.parse(new StringBuffer(ibmResponse)
								.insert("<BAC>".length() - 1,
										" xmlns=\"http://www.ibm.com/xmlns/prod/ps/f1/schema/\""
												.toCharArray())
								.toString());
				bankAcctDet = bacDoc.getBAC();
			}
			// A response without "<BAC>" (an error reply, or an empty one) and an empty or missing
			// IID are handled the same way as a null response: every record of this event is set
			// to 30000 with the general message, and an alarm email is sent.
			if (bankAcctDet == null || MiscUtils.isStringNullOrEmpty(bankAcctDet.getIID())) {
				eListArr = updateStatusAndBuildFailedResponse(enrollmentRequests, requestId, RESPONSE_ERROR_INVALID_XML,
						RESPONSE_ERROR_GENERAL_MSG);
				response = createFailedResponseWrapper(requestId, eListArr);
				logAutoPaySessionCompletionResponse(response);
				AlarmLogger.sendEmail(request.getEPWFHeaderInfo().getRequestId(), getClass().getSimpleName(),
						"Internal EPWF Error, the order was not processed. For HCDE Session ID:" + request.getSessionId()
								+ " All Enrollment Request Under This HCDE Session ID  Are Updated To Failed Status", "AUTOPAY PROCESS FAILED FOR AUTOPAY SESSION ID:"+request.getSessionId());
			}

		}
		logger.info("(-)processIBMCreateWalletContentRequest()");
		return response;
	}

	/**
	 * Returns null when the request has no bank details. The only caller passes requests that have
	 * them.
	 */
	private String buildIBMCreateWalletContentRequest(AutoPaySessionCompletionRequestWrapper request) {
		logger.info("(+)buildIBMCreateWalletContentRequest()");
		String walletInstrumentDetails = null;

		/*
		 * build create wallet content request document for IBM for only Bank Acct
		 * details
		 */
		if (request.getBankAcctDetails() != null) {
			// Account number, routing number and account type are set only when they are
			// non-empty, so absent values produce no element.
			BAC bankAcctDetails = BAC.Factory.newInstance();
			if (!MiscUtils.isStringNullOrEmpty(request.getBankAcctDetails().getBankAcctNumber()))
				bankAcctDetails.setACN(request.getBankAcctDetails().getBankAcctNumber());
			if (!MiscUtils.isStringNullOrEmpty(request.getBankAcctDetails().getRoutingNumber()))
				bankAcctDetails.setRTN(request.getBankAcctDetails().getRoutingNumber());
			if (request.getBankAcctDetails().getBankAcctT() != null
					&& !MiscUtils.isStringNullOrEmpty(request.getBankAcctDetails().getBankAcctT().toString()))
				bankAcctDetails.setATP(request.getBankAcctDetails().getBankAcctT().toString());
			BACDocument bacDocument = BACDocument.Factory.newInstance();
			bacDocument.setBAC(bankAcctDetails);
			// Removing "sch:" strips that namespace prefix from the element names in the posted
			// text.
			walletInstrumentDetails = bacDocument.xmlText().replace("sch:", "");
		}
		logger.info("(-)buildIBMCreateWalletContentRequest()");
		return walletInstrumentDetails;
	}

	private AutoPaySessionCompletionResponseWrapper processSPEEDPAYCreateWalletContentRequest(
			AutoPaySessionCompletionRequestWrapper request) throws Exception {
		ErrorListDocument.ErrorList[] eListArr = (ErrorListDocument.ErrorList[]) null;
		AutoPaySessionCompletionResponseWrapper response = null;
		// Builds the CREATE_WALLET_CONTENT request from the session request's header, wallet and
		// payment details.
		WalletManagementServiceRequestWrapper createWalletRequest = speedpayCreateWalletReqXml(request);
		logger.info("Request" + createWalletRequest.getXml());
		WalletManagementVendorFactory walletManagementProcessor = new WalletManagementVendorFactory();
		// The factory picks the wallet management processor for the request's vendor code, and its
		// createWalletContent performs the vendor call.
		WalletManagementServiceResponseWrapper createWalletResponse = walletManagementProcessor
				.getInstance(request.getVendorCd()).createWalletContent(createWalletRequest, request.getWalletRef(),
						request.getVendorCd().toString());
		logger.info("Response" + createWalletResponse.getXml());

		// Any error from SpeedPay fails every Initiated record. Unlike the IBM path, no alarm
		// email is sent.
		if (!createWalletResponse.getErrorList().isEmpty()) {
			// Only the first vendor error is used: its code becomes the records' error code, and
			// its message is cut to 60 characters.
			eListArr =
					updateStatusAndBuildFailedResponse(this.enrollmentRequests,
					request.getEPWFHeaderInfo().getRequestId(),
					createWalletResponse.getErrorList().get(0).getErrorCode(),
					createWalletResponse.getErrorList().get(0).getErrorMessage());

			response = createFailedResponseWrapper(request.getEPWFHeaderInfo().getRequestId(), eListArr);
		}
		return response;
	}

	private WalletManagementServiceRequestWrapper speedpayCreateWalletReqXml(
			AutoPaySessionCompletionRequestWrapper request) {
		// The header is the session request's header, and its source system is then set to
		// "CALLHANDIVR".
		WalletManagementServiceRequestWrapper createWalletReq = new WalletManagementServiceRequestWrapper();
		createWalletReq.setEPWFHeaderInfo(request.getEPWFHeaderInfo());
		createWalletReq.setWalletReferenceNumber(request.getWalletRef());
		createWalletReq.setRequestType(RequestTypeDocument.RequestType.CREATE_WALLET_CONTENT);
		createWalletReq.getEPWFHeaderInfo().setMessageSrcSystem("CALLHANDIVR");

		// Bank details take precedence. Card details are sent only when no bank details exist, and
		// then only number, default flag, type, level and zip code.
		if (request.getBankAcctDetails() != null) {
			WalletMgmtSvcRequestDocument.WalletMgmtSvcRequest.WalletInstrumentDetails insDetails = WalletMgmtSvcRequestDocument.WalletMgmtSvcRequest.WalletInstrumentDetails.Factory
					.newInstance();
			createWalletReq.setWalletInstrumentDetails(insDetails);
			createWalletReq.getWalletInstrumentDetails().setBankAcctDetails(request.getBankAcctDetails());
		} else if (request.getCardDetails() != null) {
			WalletMgmtSvcRequestDocument.WalletMgmtSvcRequest.WalletInstrumentDetails insDetails = WalletMgmtSvcRequestDocument.WalletMgmtSvcRequest.WalletInstrumentDetails.Factory
					.newInstance();
			insDetails.addNewCardDetails();
			createWalletReq.setWalletInstrumentDetails(insDetails);
			createWalletReq.getWalletInstrumentDetails().getCardDetails()
					.setCardNumber(request.getCardDetails().getCardNumber());
			createWalletReq.getWalletInstrumentDetails().getCardDetails()
					.setDefault(request.getCardDetails().getDefault());
			createWalletReq.getWalletInstrumentDetails().getCardDetails()
					.setCardType(request.getCardDetails().getCardType());
			createWalletReq.getWalletInstrumentDetails().getCardDetails()
					.setCardLevelVal(request.getCardDetails().getCardLevelVal());
			createWalletReq.getWalletInstrumentDetails().getCardDetails()
					.setZipCode(request.getCardDetails().getZipCode());
		}
		return createWalletReq;
	}
	
	/**
	 * Writes the RESPONSE record of the transaction log. A null response logs NO_DATA as a
	 * failure, a response with errors logs the first error as "code : message", and any other
	 * response logs as a success.
	 */
	private void transactionLogger(AutoPaySessionCompletionRequestWrapper sessionRequest, AutoPaySessionCompletionResponseWrapper response,String walletID) {
		try {
			String source = sessionRequest.getEPWFHeaderInfo() != null ? sessionRequest.getEPWFHeaderInfo().getMessageSrcSystem() : "";
			if (response == null) {
				transactionLogger.log(LoggerOptions.LEVEL.ERROR, LoggerOptions.FORMAT.STRING, LoggerOptions.FORMAT.STRING, source,
						LoggerOptions.SYSTEM.EPWF, LoggerOptions.IDENTIFIER_TYPE.WALLET_ID, walletID,
						LoggerOptions.TRANSACTION_TYPE.RESPONSE, LoggerOptions.TRANSACTION_API.AUTO_PAY_SESSION_COMPLELTION,
						LoggerOptions.TRANSACTION_VALUE.NO_DATA.toString(), LoggerOptions.STATUS.FAILURE,
						LoggerOptions.STATUS_MESSAGE.NO_RESPONSE.toString());
			} else if (response.getErrorList() != null && !response.getErrorList().isEmpty()) {
				// The status message takes the first error only. For example, a 30002 answer logs
				// "30002 : Not A Valid Session ID at EPWF".
				transactionLogger.log(LoggerOptions.LEVEL.ERROR, LoggerOptions.FORMAT.XML, LoggerOptions.FORMAT.JSON, source,
						LoggerOptions.SYSTEM.EPWF, LoggerOptions.IDENTIFIER_TYPE.WALLET_ID, walletID,
						LoggerOptions.TRANSACTION_TYPE.RESPONSE, LoggerOptions.TRANSACTION_API.AUTO_PAY_SESSION_COMPLELTION,
						response.getXml(), LoggerOptions.STATUS.FAILURE,
						response.getErrorList().get(0).getErrorCode() + " : " + response.getErrorList().get(0).getErrorMessage());
			} else {
				// Reached for success answers, whose error list is null or empty.
				transactionLogger.log(LoggerOptions.LEVEL.INFO, LoggerOptions.FORMAT.XML, LoggerOptions.FORMAT.JSON, source,
						LoggerOptions.SYSTEM.EPWF, LoggerOptions.IDENTIFIER_TYPE.WALLET_ID, walletID,
						LoggerOptions.TRANSACTION_TYPE.RESPONSE, LoggerOptions.TRANSACTION_API.AUTO_PAY_SESSION_COMPLELTION,
						response.getXml(), LoggerOptions.STATUS.SUCCESS, "");
			}
		} catch (Exception e) {
			// do not fail when we can't log
		}
	}

}
