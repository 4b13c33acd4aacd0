/*
 * Decides whether the account behind a report-payment request passes a set of eligibility rules,
 * then writes a matching response document back to the workflow. The execute method reads the
 * billing-info response and the request from workflow parameters. It takes the request id and
 * customer account type from the request and passes the billing data to validateResponse. That
 * method runs either the business or the residential rule set and gathers one ErrorList per failed
 * rule. Failures become a response with one failed status per error, and a pass becomes a success
 * response carrying account details from the billing data. Any exception inside execute's try
 * block becomes a failed response with a single error, and the result is stored as the
 * ReportPmtServiceResponse parameter.
 */
package com.minozo.epwf.workflow.activities.general;

import com.minozo.epwf.bim.xmlSchema.ErrorListDocument.ErrorList;
import com.minozo.epwf.bim.xmlSchema.TransactionStatusDocument;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.DateUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.events.handlers.EventHandlerHelper;
import com.minozo.epwf.wrappers.WrapperHelper;
import com.minozo.epwf.wrappers.epwf.ReportPaymentRequestWrapper;
import com.minozo.epwf.wrappers.epwf.ReportPaymentResponseWrapper;
import com.minozo.epwf.wrappers.epwf.common.EPWFHeaderCommonWrapperHelper;
import com.minozo.epwf.wrappers.sia.RetrieveCustomerBillingInfoResponseWrapper;
import com.minozo.epwf.xmlSchema.EPWFHeaderInfoDocument.EPWFHeaderInfo;
import com.minozo.epwf.xmlSchema.RAPTransactionInfoDocument;
import com.minozo.epwf.xmlSchema.ReportPaymentRequestDocument;
import com.minozo.epwf.xmlSchema.ReportPaymentResponseDocument.ReportPaymentResponse.RAPResponseInfo;
import com.minozo.epwf.xmlSchema.ReportPaymentResponseDocument.ReportPaymentResponse.RAPResponseInfo.AccountInfo;
import com.minozo.epwf.xmlSchema.ReportPaymentResponseDocument.ReportPaymentResponse.RAPResponseInfo.RequestStatusInfo;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;
import com.minozo.sia.bus.bim.xmlSchema.LECBTNType;
import com.minozo.sia.bus.bim.xmlSchema.MonetaryT;
import com.minozo.sia.bus.bim.xmlSchema.TNType;
import com.minozo.sia.bus.xmlSchema.BillingInfoT;
import com.minozo.sia.bus.xmlSchema.CustomerBillingInfoResponseDocument;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlObject;

/**
 * Checks whether an account is eligible for a RAP transaction, based on the
 * billing data retrieved from SIA.
 */
public class CheckIsAccountEligibleActivity extends ControlledActivityImpl {
	private static final long serialVersionUID = 1L;

	/**
	 * Static so the static validation methods can log through it as well as the instance methods.
	 */
	private static Log logger = LogFactory
			.getLog(CheckIsAccountEligibleActivity.class);

	// error codes,messages that need to be send on failure response
	private static final String RESPONSE_ERROR_ACCOUNT_STATUS_INVALID = "701";

	/**
	 * All the error code constants hold the same value, so the failed rules can be told apart only
	 * by the text appended to COMMON_MESSAGE.
	 */
	private static final String RESPONSE_ERROR_CREDIT_CLASS_INVALID = "701";

	private static final String RESPONSE_ERROR_TREATMENT_HISTORY_INVALID = "701";

	private static final String RESPONSE_ERROR_TREATMENT_HISTORY_PENDING_INVALID = "701";

	private static final String RESPONSE_ERROR_BALANCE_FORWARD_INVALID = "701";

	private static final String RESPONSE_ERROR_TREATMENT_CLASS_INVALID = "701";

	/**
	 * Prefix of each validation failure message; each rule appends a hyphen and its own reason.
	 */
	private static final String COMMON_MESSAGE = "Account Not Eligible for RAP transaction.";

	/**
	 * Code for the single error sent when execute catches an exception, as opposed to a rule
	 * failure.
	 */
	private static final String EXCEPTION_OCCURED = "701";

	/**
	 * Reads its inputs from workflow parameters and ends by writing its output parameter.
	 * Validation errors and caught exceptions are both turned into response documents instead of
	 * being thrown on.
	 */
	public void execute() throws ControlledActivityException {
		logger.info(EPWFLogFormatter.formatStartMethod());

		DocumentReference docref;
		ReportPaymentResponseWrapper reportPaymentResponseWrapper = new ReportPaymentResponseWrapper();

		// Declared outside the try so the catch path can still put it in the header; if the
		// failure happens before it is read, the failed response carries a null request id.
		String requestId = null;

		try {
			// The billing-info response holds the data the rules check; a wrong document type
			// fails the cast and lands in the catch block.
			docref = (DocumentReference) super.getParameterValue("RetrieveCustBillInfoResponse");
			CustomerBillingInfoResponseDocument doc = (CustomerBillingInfoResponseDocument) super.getDocument(docref);
			RetrieveCustomerBillingInfoResponseWrapper retrieveCustomerBillingInfoResponseWrapper = new RetrieveCustomerBillingInfoResponseWrapper(
					doc);

			docref = (DocumentReference) super.getParameterValue("ReportPmtServiceRequest");
			ReportPaymentRequestDocument requestDoc = (ReportPaymentRequestDocument) super
					.getDocument(docref);
			ReportPaymentRequestWrapper reportPaymentRequestWrapper = new ReportPaymentRequestWrapper(
					requestDoc);

			requestId = EPWFHeaderCommonWrapperHelper
					.getRequestId(reportPaymentRequestWrapper.getRequest()
							.getEPWFHeaderInfo());

			// If the request has no account type this is null, and the toString call below throws,
			// which the catch block reports as a failed response.
			RAPTransactionInfoDocument.RAPTransactionInfo.CustomerAccntType.Enum customerAccntType = reportPaymentRequestWrapper.getRequest()
					.getRAPRequestInfo().getRAPTransactionInfo()
					.getCustomerAccntType();

			ErrorList[] errorList = CheckIsAccountEligibleActivity
					.validateResponse(retrieveCustomerBillingInfoResponseWrapper,
							customerAccntType.toString());

			// validateResponse returns null rather than an empty array when nothing failed, so the
			// null check decides the branch.
			if (errorList != null && errorList.length > 0) {
				reportPaymentResponseWrapper = createFailedResponseWrapper(
						requestId, errorList);
				// Only the failed path logs the outgoing response XML.
				logger.info(EPWFLogFormatter.logStr(this.getClass()
						.getSimpleName(), "EVENT_RESPONSE",
						reportPaymentResponseWrapper.getXml(), "", ""));
			} else {
				// Runs inside the try, so a missing billing field that makes the success builder
				// throw is reported as a failed response instead.
				reportPaymentResponseWrapper = createSuccessResponseWrapper(
						requestId, retrieveCustomerBillingInfoResponseWrapper);

			}
		} catch (Exception e) {
			// Catches any exception from the steps above, including failed casts and null fields
			// along getter chains.
			logger.error("Exception Occured:\n"
					+ MiscUtils.printStackTraceToString(e));

			ArrayList<ErrorList> elArrayList = new ArrayList<ErrorList>();
			elArrayList.add(EventHandlerHelper.buildErrorList(
					EXCEPTION_OCCURED, e.toString()));
			// The error array here always has exactly one element.
			reportPaymentResponseWrapper = createFailedResponseWrapper(
					requestId, elArrayList.toArray(new ErrorList[0]));

		}

		// Reached after either branch or the catch; the response XML is stored with the XmlObject
		// class name as its document type.
		super.setParameterValueAsDocument("ReportPmtServiceResponse",
				XmlObject.class.getName(), reportPaymentResponseWrapper
						.getXml());

		logger.info(EPWFLogFormatter.formatEndMethod());

	}

	/**
	 * Builds a response whose header carries source EPWF, the given request id and the current
	 * time. It has one request status marked S and an AccountInfo filled from the billing data.
	 * Billing fields are read without null checks, so a missing field throws back into execute.
	 */
	private ReportPaymentResponseWrapper createSuccessResponseWrapper(
			String requestId,
			RetrieveCustomerBillingInfoResponseWrapper retrieveCustomerBillingInfoResponseWrapper) {
		logger.info(EPWFLogFormatter.formatStartMethod());

		ReportPaymentResponseWrapper reportPaymentResponseWrapper = new ReportPaymentResponseWrapper();

		EPWFHeaderInfo header = EPWFHeaderInfo.Factory.newInstance();
		header.setMessageSrcSystem("EPWF");
		header.setRequestId(requestId);
		header.setSendTimeStamp(Calendar.getInstance());

		reportPaymentResponseWrapper.getResponse().setEPWFHeaderInfo(header);
		reportPaymentResponseWrapper.getResponse().setRequestType(
				"isAccountEligible");

		RAPResponseInfo rapResponseInfo = RAPResponseInfo.Factory
				.newInstance();
		RequestStatusInfo[] requestStatusInfo = new RequestStatusInfo[1];
		requestStatusInfo[0] = RequestStatusInfo.Factory.newInstance();
		requestStatusInfo[0]
				.setTransactionStatus(TransactionStatusDocument.TransactionStatus.S);
		rapResponseInfo.setRequestStatusInfoArray(requestStatusInfo);

		AccountInfo accountInfo = AccountInfo.Factory.newInstance();

		BillingInfoT billingInfo = retrieveCustomerBillingInfoResponseWrapper
				.getResponse().getReturnDataSet().getBillingInfo();

		StringBuffer bAN = new StringBuffer();

		LECBTNType bTN = billingInfo.getLECBTN();

		TNType tN = bTN.getBTN();
		String custCode = bTN.getCustomerCode();

		bAN.append(tN.getNPA()
				+ "-"
				+ tN.getNXX()
				+ "-"
				+ tN.getLineNumber()
				+ "-"
				+ custCode
				+ " ");

		accountInfo.setAccountName(billingInfo.getFullBillingAddress()
				.getBillingAddressLine1());

		accountInfo.setAccountNumber(bAN.toString());

		// The past-balance field takes the current bill balance as its raw string, while the
		// current balance below goes through getValidAmount and may come back null.
		accountInfo
				.setAccountPastBalance(billingInfo.getCurrentBillBalance().getStringValue());

		// The due date and bill date are Calendars turned to text by DateUtil, so their format
		// depends on that helper.
		accountInfo.setCurrentBillDueDate(DateUtil
				.convertDateToString(billingInfo.getPaymentDueDate().getTime()));

		accountInfo.setDateOfBill(DateUtil.convertDateToString(billingInfo
				.getCurrentBillingDate().getTime()));

		accountInfo.setCurrentBalance(getValidAmount(billingInfo
				.getCurrentDueAmt()));

		rapResponseInfo.setAccountInfo(accountInfo);

		reportPaymentResponseWrapper.getResponse().setRAPResponseInfo(
				rapResponseInfo);

		logger.info(EPWFLogFormatter.formatEndMethod());

		return reportPaymentResponseWrapper;
	}

	/**
	 * Builds a response with the same header shape as the success case but with one
	 * RequestStatusInfo per ErrorList, each marked F and carrying its error. The array must be
	 * non-null; an empty one would yield a response with no status entries.
	 */
	private ReportPaymentResponseWrapper createFailedResponseWrapper(
			String requestId, ErrorList[] errorList) {
		logger.info(EPWFLogFormatter.formatStartMethod());

		ReportPaymentResponseWrapper reportPaymentResponseWrapper = new ReportPaymentResponseWrapper();

		EPWFHeaderInfo header = EPWFHeaderInfo.Factory.newInstance();
		header.setMessageSrcSystem("EPWF");
		header.setRequestId(requestId);
		header.setSendTimeStamp(Calendar.getInstance());

		reportPaymentResponseWrapper.getResponse().setEPWFHeaderInfo(header);
		reportPaymentResponseWrapper.getResponse().setRequestType(
				"isAccountEligible");

		RAPResponseInfo rapResponseInfo = RAPResponseInfo.Factory
				.newInstance();
		// The array size matches errorList; for example, three failed rules give three status
		// entries.
		RequestStatusInfo[] requestStatusInfo = new RequestStatusInfo[errorList.length];

		for (int i = 0; i < errorList.length; i++) {
			requestStatusInfo[i] = RequestStatusInfo.Factory.newInstance();
			requestStatusInfo[i].setErrorList(errorList[i]);
			requestStatusInfo[i]
					.setTransactionStatus(TransactionStatusDocument.TransactionStatus.F);
		}

		rapResponseInfo.setRequestStatusInfoArray(requestStatusInfo);

		reportPaymentResponseWrapper.getResponse().setRAPResponseInfo(
				rapResponseInfo);

		logger.info(EPWFLogFormatter.formatEndMethod());

		return reportPaymentResponseWrapper;
	}

	/**
	 * This method validates the data retrieved from SIA when the request is of
	 * type, isAccountEligible
	 * 
	 * @param retrieveCustomerBillingInfoResponseWrapper
	 *            - SIA response document. This contains the data retrieved from
	 *            SIA for a certain account number
	 * @param customerAccntType
	 *            - This contains the type of customer, ie either residential
	 *            or business
	 * @return the errors found, or null if the account passed validation
	 */
	public static ErrorList[] validateResponse(
			RetrieveCustomerBillingInfoResponseWrapper retrieveCustomerBillingInfoResponseWrapper,
			String customerAccntType) {

		logger.info(EPWFLogFormatter.formatStartMethod());
		ArrayList<ErrorList> elArrayList = new ArrayList<ErrorList>();

		// The comparison ignores case against the enum constants' text. Any other type runs no
		// rules, leaves the list empty and so returns null, which execute treats as eligible.
		if (customerAccntType
				.equalsIgnoreCase(EPWFReferenceDataConstants.REPORT_PAYMENT_CUSTOMER_ACCNT_TYPE.Business
						.toString())) {
			elArrayList = businessCustomerValidations(
					retrieveCustomerBillingInfoResponseWrapper,
					customerAccntType);
		} else if (customerAccntType
				.equalsIgnoreCase(EPWFReferenceDataConstants.REPORT_PAYMENT_CUSTOMER_ACCNT_TYPE.Residential
						.toString())) {
			elArrayList = residentialCustomerValidations(
					retrieveCustomerBillingInfoResponseWrapper,
					customerAccntType);
		}

		logger.info(EPWFLogFormatter.formatStartMethod());
		// An empty list is turned into null, which is what execute checks for.
		if (elArrayList.size() > 0) {
			logger.info("Error List is not null");
			logger.info("(-)validateResponse");
			return elArrayList.toArray(new ErrorList[0]);
		} else {
			return null;
		}
	}

	/**
	 * This method does the following;
	 * 
	 * Validates the following data for a business customer 1)
	 * AccountStatus(customerAccountStatusDesc in SIA) 2)
	 * CreditClass(creditInfo.creditClass) 3) BalanceForward(currentBillBalance)
	 * 4) Treatment History(creditInfo.treatmentHistory) 5) Treatment History
	 * Pending(creditInfo.treatmentHistoryPending)
	 * 
	 * @param retrieveCustomerBillingInfoResponseWrapper
	 *            - SIA response document. This contains the data retrieved from
	 *            SIA for a certain account number
	 * @param customerAccntType
	 *            - This contains the type of customer, ie either residential
	 *            or business
	 * 
	 * @return ErrorList if validation fails
	 * 
	 */
	private static ArrayList<ErrorList> businessCustomerValidations(
			RetrieveCustomerBillingInfoResponseWrapper retrieveCustomerBillingInfoResponseWrapper,
			String customerAccntType) {
		logger.info(EPWFLogFormatter.formatStartMethod());

		ArrayList<ErrorList> elArrayList = new ArrayList<ErrorList>();
		ErrorList el = null;

		// 1.Account status has to be 'Live' or start with FIN otherwise throw
		// exception
		String accountStatusCode = null;

		// Any null along the getter chain throws inside this try, and the catch reports it the
		// same way as an invalid status.
		try {
			accountStatusCode = retrieveCustomerBillingInfoResponseWrapper
					.getResponse().getReturnDataSet().getBillingAccountInfo()
					.getCustomerAccountStatusDesc();

			if (MiscUtils.isStringNullOrEmpty(accountStatusCode)) {
				throw new Exception();
			}

			// Case is ignored for both tests; for example, "Final" passes via the FIN prefix and
			// "Pending" fails.
			if (!(accountStatusCode
					.equalsIgnoreCase("LIVE")
					|| accountStatusCode.toUpperCase().startsWith(
							"FIN"))) {
				throw new Exception();
			}

		} catch (Exception e) {
			el = EventHandlerHelper.buildErrorList(
					RESPONSE_ERROR_ACCOUNT_STATUS_INVALID,
					COMMON_MESSAGE
							+ "-Account status is not LIVE/doesnot start with FIN");
			elArrayList.add(el);
		}

		// 2. creditClass has to be between A and D
		// inclusive of A and D otherwise throw exception
		String creditClass = null;
		// If reading fails, the error is only logged and creditClass stays null, which the check
		// below then reports as invalid.
		try {
			creditClass = retrieveCustomerBillingInfoResponseWrapper
					.getResponse().getReturnDataSet().getCreditInfo()
					.getCreditClass();

		} catch (Exception e) {
			logger.error("Error in validating creditClass", e);
		}
		// find searches anywhere in the value, so any class containing one letter A to D passes,
		// such as "B2", while "E" fails.
		Pattern credClassPattern = Pattern.compile("[A-Da-d]");
		if (MiscUtils.isStringNullOrEmpty(creditClass)
				|| !(credClassPattern.matcher(creditClass).find())) {
			el = EventHandlerHelper
					.buildErrorList(
							RESPONSE_ERROR_CREDIT_CLASS_INVALID,
							COMMON_MESSAGE
									+ "-Credit class is not A/B/C/D");

			elArrayList.add(el);

		}

		// if credit class is validated then proceed to check other criteria
		if (!MiscUtils.isStringNullOrEmpty(creditClass)
				&& credClassPattern.matcher(creditClass).find()) {

			// 3. balance forward
			// BillingInfo.currentBillBalance
			BigDecimal balanceForward = null;
			// Reached only when the credit class passed; otherwise the business result holds at
			// most the status and credit class errors. The balance stays null if it cannot be
			// read, and the balance checks below then report it.
			try {

				MonetaryT balanceForwardT = retrieveCustomerBillingInfoResponseWrapper
						.getResponse().getReturnDataSet().getBillingInfo()
						.getCurrentBillBalance();

				balanceForward = balanceForwardT.getBigDecimalValue();

			} catch (Exception e) {
				logger.error("Error in validating balance forward", e);
			}

			// TreatmentHistoryPending.
			// CreditInfo.TreatmentHistoryPending
			String treatmentHistoryPending = null;
			// A null or unreadable pending value stays null and makes the substring call below
			// throw, which is reported as a pending-history error.
			try {
				treatmentHistoryPending = retrieveCustomerBillingInfoResponseWrapper
						.getResponse().getReturnDataSet().getCreditInfo()
						.getTreatmentHistoryPending();
			} catch (Exception e) {
				logger.error(
						"Error in validating treatment history Pending", e);
			}

			String treatmentHistory = null;
			try {

				treatmentHistory = retrieveCustomerBillingInfoResponseWrapper
						.getResponse().getReturnDataSet().getCreditInfo()
						.getTreatmentHistory();
			} catch (Exception e) {
				logger.error("Error in validating treatment history", e);
			}
			// if A OR B
			if ("A"
					.equalsIgnoreCase(creditClass)
					|| "B"
							.equalsIgnoreCase(creditClass)) {

				// Entered only when the class equals A or B ignoring case. A value such as "B2"
				// passed the pattern but matches neither branch, so no further rule runs for it.
				try {
					// substring(11) keeps the characters from the twelfth on, trimmed, and find
					// needs a digit 0 to 6 among them. For example, "000000000003" passes and
					// "000000000008" fails, while a value shorter than 11 characters throws and is
					// reported.
					Pattern trtHisPenPattern = Pattern.compile("[0-6]");
					Matcher trtHisPenMatcher = trtHisPenPattern
							.matcher(treatmentHistoryPending.substring(11)
									.trim());

					if (!(trtHisPenMatcher.find())) {
						throw new Exception();
					}
				} catch (Exception e) {
					el = EventHandlerHelper
							.buildErrorList(
									RESPONSE_ERROR_TREATMENT_HISTORY_PENDING_INVALID,
									COMMON_MESSAGE
											+ "-TreatmentHistoryPending is invalid.The length is not 12 or the last value is not in the range of 0-6");
					elArrayList.add(el);

				}

				// Treatment History.
				// Length must be = 12 and no value can be 7,8 and 9.
				// CreditInfo.TreatmentHistory
				try {
					// The whole value must be exactly 12 characters with no 7, 8 or 9 anywhere;
					// "000000000100" passes and "000000000700" fails, while null throws and is
					// reported.
					Pattern trtHisPattern = Pattern.compile("[7-9]");
					Matcher trtHisMatcher = trtHisPattern
							.matcher(treatmentHistory);

					if (treatmentHistory.length() != 12
							|| trtHisMatcher.find()) {

						throw new Exception();
					}
				} catch (Exception e) {
					el = EventHandlerHelper
							.buildErrorList(
									RESPONSE_ERROR_TREATMENT_HISTORY_INVALID,
									COMMON_MESSAGE
											+ "-TreatmentHistory is invalid.The length is not 12 or atleast one value is 7/8/9");
					elArrayList.add(el);
				}

				// BalanceForward.
				// Amount must be < or = $300.00
				// BillingInfo.currentBillBalance
				try {
					// A null balance throws here and is reported as a balance error; 300.00 passes
					// and 300.01 fails.
					if (balanceForward.doubleValue() > 300) {
						throw new Exception();
					}
				} catch (Exception e) {
					el = EventHandlerHelper
							.buildErrorList(
									RESPONSE_ERROR_BALANCE_FORWARD_INVALID,
									COMMON_MESSAGE
											+ "-Balance Forward must be less than or equal to $300.00");

					elArrayList.add(el);
				}

			} else if ("C"
					.equalsIgnoreCase(creditClass)
					|| "D"
							.equalsIgnoreCase(creditClass)) {
				try {
					// Same test as in the A or B branch, but the tail must hold a digit 0 to 4, so
					// "000000000005" fails here.
					Pattern trtHisPenPattern = Pattern.compile("[0-4]");
					Matcher trtHisPenMatcher = trtHisPenPattern
							.matcher(treatmentHistoryPending.substring(11)
									.trim());

					if (!(trtHisPenMatcher.find())) {
						throw new Exception();
					}
				} catch (Exception e) {
					el = EventHandlerHelper
							.buildErrorList(
									RESPONSE_ERROR_TREATMENT_HISTORY_PENDING_INVALID,
									COMMON_MESSAGE
											+ "-TreatmentHistoryPending is invalid. The length is not 12 or the last value is not in the range of 0-4");

					elArrayList.add(el);
				}

				// Treatment History.
				// Last 6 months are checked only if region is C, W or E
				String region = null;
				// A failure to read the region leaves it null, which skips the treatment history
				// rule below without an error.
				try {
					region = retrieveCustomerBillingInfoResponseWrapper
							.getResponse().getReturnDataSet()
							.getSourceSystemInfo().getRegion().toString();
				} catch (Exception e) { // do nothing...just a best efforts
										// check
				}

				// Region codes C, W and E, in any case, are the only ones that trigger the history
				// check.
				if (region != null
						&& (region
								.equalsIgnoreCase("C")
								|| region
										.equalsIgnoreCase("W") || region
									.equalsIgnoreCase("E"))) {
					try {
						// The pattern must match the last six characters as a whole, so all six
						// must be '1'; "000000111111" passes and "000000111101" fails. The
						// substring runs before the length test, so a null or shorter-than-six
						// value throws and is reported too.
						Pattern trtHisPattern = Pattern.compile("111111");
						Matcher trtHisMatcher = trtHisPattern.matcher(treatmentHistory
									.substring(treatmentHistory.length() - 6,
											treatmentHistory.length()));

						if (treatmentHistory.length() != 12
								|| !(trtHisMatcher.find())) {
							throw new Exception();
						}
					} catch (Exception e) {
						el = EventHandlerHelper
								.buildErrorList(
										RESPONSE_ERROR_TREATMENT_HISTORY_INVALID,
										COMMON_MESSAGE
												+ "-TreatmentHistory is invalid.The length is not 12 or The value is not 1 for atleast one of the last 6 months");

						elArrayList.add(el);
					}
				}

				// BalanceForward.
				// Amount must be < or = $200.00
				// BillingInfo.currentBillBalance
				try {
					// A tighter limit than for A or B: 200.00 passes and 200.01 fails, while a
					// null balance throws and is reported.
					if (balanceForward.doubleValue() > 200) {
						throw new Exception();
					}
				} catch (Exception e) {
					el = EventHandlerHelper
							.buildErrorList(
									RESPONSE_ERROR_BALANCE_FORWARD_INVALID,
									COMMON_MESSAGE
											+ "-Balance Forward must be less than or equal to $200.00");

					elArrayList.add(el);
				}
			}

		}

		logger.info(EPWFLogFormatter.formatEndMethod());
		return elArrayList;
	}

	/**
	 * This method does the following; Validates the following data for a
	 * residential customer 1) AccountStatus(customerAccountStatusDesc in SIA)
	 * 2) Treatment Class (creditInfo.treatmentClass)
	 * 
	 * 3) Treatment History Pending(creditInfo.treatmentHistoryPending)
	 * 4) Treatment History(creditInfo.treatmentHistory) 5)
	 * Balance(billingInfo.currentBillBalance)
	 * 
	 * 
	 * @param retrieveCustomerBillingInfoResponseWrapper
	 *            - SIA response document. This contains the data retrieved from
	 *            SIA for a certain account number
	 * @param customerAccntType
	 *            - This contains the type of customer, ie either residential
	 *            or business
	 * 
	 * @return ErrorList if validation fails
	 */
	private static ArrayList<ErrorList> residentialCustomerValidations(
			RetrieveCustomerBillingInfoResponseWrapper retrieveCustomerBillingInfoResponseWrapper,
			String customerAccntType) {
		logger.info(EPWFLogFormatter.formatStartMethod());

		ArrayList<ErrorList> elArrayList = new ArrayList<ErrorList>();
		ErrorList el = null;

		// 1.Account status has to be Live, start with FIN or be TRDEP
		// otherwise throw Exception
		String accountStatusCode = null;
		// Unlike the business rules, every residential rule runs regardless of earlier failures,
		// so one account can collect up to five errors.
		try {
			accountStatusCode = retrieveCustomerBillingInfoResponseWrapper
					.getResponse().getReturnDataSet().getBillingAccountInfo()
					.getCustomerAccountStatusDesc();

			if (MiscUtils.isStringNullOrEmpty(accountStatusCode)) {
				throw new Exception();
			}

			// Passes for LIVE, any FIN prefix or TRDEP, each ignoring case; for example, "trdep"
			// passes and "Closed" fails.
			if (!accountStatusCode
					.equalsIgnoreCase("LIVE")
					&& (!accountStatusCode.toUpperCase().startsWith(
							"FIN") && !accountStatusCode
							.equalsIgnoreCase("TRDEP"))) {

				throw new Exception();
			}
		} catch (Exception e) {
			el = EventHandlerHelper
					.buildErrorList(
							RESPONSE_ERROR_ACCOUNT_STATUS_INVALID,
							COMMON_MESSAGE
									+ "-Account status is not LIVE/FINAL/TRDEP");

			elArrayList.add(el);

		}

		// 2. Treatment Class has to be 1,2,3 or 4 otherwise throw Exception
		// creditInfo.treatmentClass
		String treatmentClass = null;
		// A read failure is only logged and leaves treatmentClass null, which the check below
		// reports.
		try {
			treatmentClass = retrieveCustomerBillingInfoResponseWrapper
					.getResponse().getReturnDataSet().getCreditInfo()
					.getTreatmentClass();

		} catch (Exception e) {
			logger.error("Error in validating treatment class", e);
		}

		// find accepts any value containing a digit 1 to 4, such as "15", and rejects "5" or an
		// empty value.
		Pattern trtmntClassPattern = Pattern.compile("[1-4]");
		if (MiscUtils.isStringNullOrEmpty(treatmentClass)
				|| !(trtmntClassPattern.matcher(treatmentClass).find())) {

			el = EventHandlerHelper
					.buildErrorList(
							RESPONSE_ERROR_TREATMENT_CLASS_INVALID,
							COMMON_MESSAGE
									+ "-Treastment class is not 1/2/3/4");
			elArrayList.add(el);
		}

		// 3. If 0 to 4 in the mentioned position
		// proceed, else throw Exception
		String treatmentHistoryPending = null;
		try {
			// The substring is taken in the same chain, so a null value or one shorter than 11
			// characters throws and is reported. Otherwise the trimmed tail from the twelfth
			// character must hold a digit 0 to 4.
			treatmentHistoryPending = retrieveCustomerBillingInfoResponseWrapper
					.getResponse().getReturnDataSet().getCreditInfo()
					.getTreatmentHistoryPending().substring(11).trim();

			Pattern historyPendingPattern = Pattern.compile("[0-4]");
			Matcher historyPendingMatcher = historyPendingPattern
					.matcher(treatmentHistoryPending);
			if (!historyPendingMatcher.find())
			{
				throw new Exception();
			}

		} catch (Exception e) {
			el = EventHandlerHelper
					.buildErrorList(
							RESPONSE_ERROR_TREATMENT_HISTORY_PENDING_INVALID,
							COMMON_MESSAGE
									+ "-TreatmentHistoryPending is invalid. The length is not 12 or the last value is not in the range of 0-4");
			elArrayList.add(el);

		}
		// 4. If NOT 7 OR 8 OR 9 in the mentioned position
		// proceed, else throw Exception
		String treatmentHistory = null;
		try {
			// Only the characters from the twelfth on are checked for 7, 8 or 9, unlike the
			// business rule that checks the whole value; "700000000000" passes and "000000000007"
			// fails. An 11-character value leaves an empty tail, which passes.
			treatmentHistory = retrieveCustomerBillingInfoResponseWrapper
					.getResponse().getReturnDataSet().getCreditInfo()
					.getTreatmentHistory().substring(11);

			Pattern historyPattern = Pattern.compile("[7-9]");
			Matcher historyMatcher = historyPattern.matcher(treatmentHistory);

			if (historyMatcher.find()) {
				throw new Exception();
			}

		} catch (Exception e) {
			el = EventHandlerHelper
					.buildErrorList(
							RESPONSE_ERROR_TREATMENT_HISTORY_INVALID,
							COMMON_MESSAGE
									+ "-TreatmentHistory is invalid.The length is not 12 or the last value is 7/8/9");
			elArrayList.add(el);

		}
		// 5.
		// Balance Forward must be less than or equal to $50

		try {

			// BillingInfo.currentBillBalance
			MonetaryT balanceForward = retrieveCustomerBillingInfoResponseWrapper
					.getResponse().getReturnDataSet().getBillingInfo()
					.getCurrentBillBalance();

			// A null balance makes this throw, which is reported as a balance error; 50.00 passes
			// and 50.01 fails.
			BigDecimal d = balanceForward.getBigDecimalValue();

			logger.info("balance forward...." + d.doubleValue());

			if (d.doubleValue() > 50) {
				throw new Exception();
			}
		} catch (Exception e) {
			el = EventHandlerHelper
					.buildErrorList(
							RESPONSE_ERROR_BALANCE_FORWARD_INVALID,
							COMMON_MESSAGE
									+ "-Balance Forward must be less than  or equal to $50.00");
			elArrayList.add(el);
		}

		logger.info(EPWFLogFormatter.formatEndMethod());
		return elArrayList;
	}

	/**
	 * Parses the amount's XML text as a BigDecimal and returns its string form, which keeps the
	 * scale, so "12.50" stays "12.50". Any exception, such as unparsable text, gives null.
	 */
	private String getValidAmount(MonetaryT monetaryT) {
		logger.info(EPWFLogFormatter.formatStartMethod());
		try {
			BigDecimal paymentAmount = new BigDecimal(
					WrapperHelper.getXmlValue(monetaryT));
			// The end log is written both on this return and on the null path below.
			logger.info(EPWFLogFormatter.formatEndMethod());
			return paymentAmount.toString();
		} catch (Exception e) {
			// an unparsable amount is returned as null
		}
		logger.info(EPWFLogFormatter.formatEndMethod());
		return null;
	}
}
