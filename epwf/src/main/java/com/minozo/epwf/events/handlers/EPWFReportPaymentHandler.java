/*
 * Handles an incoming report-payment event and returns reply XML. It parses the request into a
 * wrapper, checks it against its schema, then runs business checks on amount, payment method,
 * email and billing account. If all pass, it launches a workflow process as a service and wraps
 * that process's reply. Each failure, whether schema, business check or exception, is built by
 * createFailedResponseWrapper into a response that echoes the request id and request type and
 * marks every error with transaction status F. Business checks pass their results as ErrorList
 * arrays, where an empty array means the request may proceed.
 */
package com.minozo.epwf.events.handlers;

import com.minozo.epwf.bim.xmlSchema.ErrorListDocument.ErrorList;
import com.minozo.epwf.bim.xmlSchema.MonetaryT;
import com.minozo.epwf.bim.xmlSchema.TransactionStatusDocument;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.wrappers.WrapperHelper;
import com.minozo.epwf.wrappers.epwf.ReportPaymentRequestWrapper;
import com.minozo.epwf.wrappers.epwf.ReportPaymentResponseWrapper;
import com.minozo.epwf.wrappers.epwf.common.EPWFHeaderCommonWrapperHelper;
import com.minozo.epwf.xmlSchema.EPWFHeaderInfoDocument.EPWFHeaderInfo;
import com.minozo.epwf.xmlSchema.RAPTransactionInfoDocument.RAPTransactionInfo;
import com.minozo.epwf.xmlSchema.RAPTransactionInfoDocument.RAPTransactionInfo.BillingAccountDetails;
import com.minozo.epwf.xmlSchema.ReportPaymentResponseDocument.ReportPaymentResponse.RAPResponseInfo;
import com.minozo.epwf.xmlSchema.ReportPaymentResponseDocument.ReportPaymentResponse.RAPResponseInfo.RequestStatusInfo;
import com.minozo.mdw.listener.ExternalEventHandlerBase;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.workflow.event.EventHandlerException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlObject;

/**
 * Event handler for report-payment requests; the framework calls handleEventMessage with the raw
 * XML and its metadata.
 */
public class EPWFReportPaymentHandler extends ExternalEventHandlerBase {

	private static Log logger = LogFactory
			.getLog(EPWFReportPaymentHandler.class);

	/**
	 * Several error codes share one value, so errors of these kinds are told apart only by their
	 * message text.
	 */
	private static final String RESPONSE_ERROR_INVALID_XML = "709";

	private static final String RESPONSE_ERROR_PAYMENT_AMOUNT_NOT_VALID = "709";

	private static final String RESPONSE_ERROR_PAYMENT_SOURCE_NOT_VALID = "709";

	private static final String RESPONSE_ERROR_EMAIL_ADDRESS_NOT_VALID = "709";

	private static final String RESPONSE_ERROR_BTN_CC_NOT_VALID = "709";

	/**
	 * Used only when launching the workflow process throws.
	 */
	private static final String RESPONSE_ERROR_WHILE_INVOKING_DESIGNER = "700";

	private static final String RESPONSE_ERROR_NO_REQUEST_RECIEVED = "709";

	/**
	 * 
	 * @param request
	 *            input xml
	 * @param xmlBean
	 *            Object of XmlObject
	 * @param metaInfo
	 *            map containing information related to request
	 * @return the response xml
	 * @throws EventHandlerException
	 */

	public String handleEventMessage(String request, XmlObject xmlBean,
			Map<String, String> metaInfo) throws EventHandlerException {

		logger.info(EPWFLogFormatter.formatStartMethod());
		logger.info("Event Request:\n" + request);

		// The DocumentID metadata entry must hold a decimal number. This parse sits outside the
		// try, so a missing or non-numeric value throws out of the method instead of producing a
		// failure response.
		Long eventInstanceId = new Long(metaInfo.get("DocumentID"));
		logger.info("Event Instance Id:\n" + eventInstanceId);

		ReportPaymentRequestWrapper reportPaymentRequestWrapper = null;

		String requestId = null;

		ReportPaymentResponseWrapper reportPaymentResponseWrapper = null;
		// create Request Wrapper
		try {
			reportPaymentRequestWrapper = new ReportPaymentRequestWrapper(
					request);

			reportPaymentResponseWrapper = new ReportPaymentResponseWrapper();

			// get RequestId from the request xml
			requestId = EPWFHeaderCommonWrapperHelper
					.getRequestId(reportPaymentRequestWrapper
							.getRequest().getEPWFHeaderInfo());

			// Schema validation runs first. If it fails, validateRequest is skipped and one error
			// is returned carrying the wrapper's validation message.
			if (!reportPaymentRequestWrapper.validate()) {
				logger.info("The xml validation failed");

				ArrayList<ErrorList> elArrayList = new ArrayList<ErrorList>();
				elArrayList.add(EventHandlerHelper.buildErrorList(
						RESPONSE_ERROR_INVALID_XML,
						reportPaymentRequestWrapper
								.getRequestWrapperErrorMessage()));

				reportPaymentResponseWrapper = createFailedResponseWrapper(
						requestId,
						elArrayList.toArray(new ErrorList[0]),
						reportPaymentRequestWrapper);
				return reportPaymentResponseWrapper.getXml();
			} 
			
			// validateRequest collects every business-check failure rather than stopping at the
			// first, so a response can carry several errors.
			ErrorList[] el = validateRequest(reportPaymentRequestWrapper);

			if (el != null && el.length > 0) {
				logger.info("The validation of the request failed");
				reportPaymentResponseWrapper = createFailedResponseWrapper(
						requestId, el, reportPaymentRequestWrapper);
				return reportPaymentResponseWrapper.getXml();

			}
			RAPTransactionInfo.BillingAccountDetails billingAccountDetails = reportPaymentRequestWrapper.getRequest()
					.getRAPRequestInfo().getRAPTransactionInfo().getBillingAccountDetails();

			RAPTransactionInfo.BillingAccountDetails.BillingAccountNumber billingAccountNumber = billingAccountDetails.getBillingAccountNumber();

			// The master request id concatenates NPA, NXX, line number and customer code. For
			// example, 303, 555, 0100 and 77 give "3035550100777". validBTNCC has already rejected
			// empty parts, so none of them is blank here.
			String masterRequestId = String.valueOf(billingAccountNumber.getNPA()) 
                                                      + billingAccountNumber.getNXX() 
                                                               +  billingAccountNumber.getLineNumber() 
                                                                        +  billingAccountDetails.getCustomerCode();
			
			// callReportPaymentService catches its own exceptions and returns a failure wrapper,
			// so launch errors never reach the catch below.
			reportPaymentResponseWrapper = callReportPaymentService(reportPaymentRequestWrapper, eventInstanceId, masterRequestId, requestId);

		} catch (Exception e) {

			logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));
			// Any exception from parsing or checking is reported as a single invalid-XML error.
			// reportPaymentRequestWrapper may still be null if its constructor threw, and
			// requestId may be null too; createFailedResponseWrapper catches the failure when
			// reading the request type.
			ArrayList<ErrorList> elArrayList = new ArrayList<ErrorList>();
			elArrayList.add(EventHandlerHelper.buildErrorList(
					RESPONSE_ERROR_INVALID_XML, "Invalid XML"));
			reportPaymentResponseWrapper = createFailedResponseWrapper(
					requestId,
					elArrayList.toArray(new ErrorList[0]),
					reportPaymentRequestWrapper);
			return reportPaymentResponseWrapper.getXml();

		}

		// The end-of-method log is written only on the success path; the early returns skip it.
		logger.info(EPWFLogFormatter.formatEndMethod());
		return reportPaymentResponseWrapper.getXml();

	}

	/**
	 * Launches the ReportPaymentServiceProcess with the request document and
	 * wraps its response.
	 */
	private ReportPaymentResponseWrapper callReportPaymentService(ReportPaymentRequestWrapper reportPaymentRequestWrapper,
			                    Long eventInstanceId, String masterRequestId, String requestId) {
		
		logger.info(EPWFLogFormatter.formatStartMethod());

		// RESPONSE_VAR is passed to launchProcessAsService as the name of the output variable
		// whose value comes back as the reply.
		final String REQUEST_VAR = "ReportPmtServiceRequest";
		final String RESPONSE_VAR = "ReportPmtServiceResponse";
		String response = null;

		try {

			Map<String, Object> processVarMap = new HashMap<String, Object>();

			// Stores the request bean as a document tied to this event instance and master request
			// id. If no reference comes back, the process is launched without the request
			// variable.
			DocumentReference docRef = super.createDocument(XmlObject.class.getName(),
					        reportPaymentRequestWrapper.getXmlBean(), "EXTERNAL_EVENT_INSTANCE", 
							eventInstanceId, new Long(0), masterRequestId, null);
			
			if (docRef != null) {
				logger.info("DocRef is created");
				processVarMap.put(REQUEST_VAR, docRef);
			}

			final String processOwner = "ReportPaymentServiceProcess";
			// The process id is looked up by its name on every call.
			Long processId = getProcessId(processOwner);

			logger.info("\nprocessId:" + processId);
			logger.info("\nLaunching Process: " + processOwner);

			// Runs the process synchronously as a service and returns the reply text read from
			// RESPONSE_VAR.
			response=super.launchProcessAsService(processId, eventInstanceId,
					masterRequestId, processVarMap, RESPONSE_VAR);

			logger.info("\nResp from ReportPaymentService=\n" + response);
			// A null reply yields an empty response wrapper rather than a failure response, so the
			// caller sees no error entries in that case.
			if (response == null) {
				return new ReportPaymentResponseWrapper();
	
			}
			logger.info(EPWFLogFormatter.formatEndMethod());
			return new ReportPaymentResponseWrapper(response);
		} catch (Exception e) {
			logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));
			// An exception becomes a single error holding the exception text. It is returned, not
			// thrown, so handleEventMessage's invalid-XML catch is not used for launch failures.
			ArrayList<ErrorList> elArrayList = new ArrayList<ErrorList>();
			elArrayList.add(EventHandlerHelper.buildErrorList(
					RESPONSE_ERROR_WHILE_INVOKING_DESIGNER, e.toString()));
			ReportPaymentResponseWrapper reportPaymentResponseWrapper = createFailedResponseWrapper(
					requestId,
					elArrayList.toArray(new ErrorList[0]),
					reportPaymentRequestWrapper);
			logger.info(EPWFLogFormatter.formatEndMethod());
			return reportPaymentResponseWrapper;
		}
	}

	/**
	 * This method validates the request. It also validates the Amount,email
	 * address,payment source and BTN/CC.
	 * 
	 * @param request
	 *            The request object of type ReportPaymentRequestWrapper
	 * @return an array of type ErrorList
	 */
	private ErrorList[] validateRequest(ReportPaymentRequestWrapper request) {

		logger.info(EPWFLogFormatter.formatStartMethod());

		// Each check has its own try, so a check that fails or throws does not stop the others;
		// each failure adds one ErrorList.
		ArrayList<ErrorList> elArrayList = new ArrayList<ErrorList>();
		ErrorList el = null;

		// validate the paymentAmt
		try {

			// A false result is turned into an exception so that an invalid amount and an
			// unreadable amount take the same catch path.
			if (!isValidAmount(request.getRequest().getRAPRequestInfo()
					.getRAPTransactionInfo().getPaymentAmt()))
				throw new Exception();
			
		} catch (Exception e) {
			// The message quotes the submitted amount, e.g. "The Payment Amount [0.001]is not
			// valid".
			el = EventHandlerHelper
					.buildErrorList(
							RESPONSE_ERROR_PAYMENT_AMOUNT_NOT_VALID,
							"The Payment Amount ["
									+ request.getRAPRequestInfo()
											.getRAPTransactionInfo()
											.getPaymentAmt()
											.getBigDecimalValue() + "]"  + "is not valid");
			elArrayList.add(el);
		}

		try {
			if (!validateMethodOfPayment(request)) {
				throw new Exception();
			}
		} catch (Exception e) {
			// A payment-method failure also raises an alarm and logs a stack trace before the
			// error is recorded.
			AlarmLogger.sendMessage(0);
			logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));
			el = EventHandlerHelper
					.buildErrorList(
							RESPONSE_ERROR_PAYMENT_SOURCE_NOT_VALID,
							"Invalid Payment InputMethod. Should have agent and receipt numbers or check number");
			elArrayList.add(el);

		}

		// validate Email address
		String emailId = null;

		// An exception while reading the email is swallowed, which leaves emailId null so that the
		// email check below is skipped.
		try {
			emailId = request.getRAPRequestInfo().getRAPTransactionInfo()
					.getCustomerEmailId();
		} catch (Exception e) {
		}
		try {

			// Email is optional; only a non-empty value is checked for format.
			if (!MiscUtils.isStringNullOrEmpty(emailId)) {

				if (!WrapperHelper.isValidEmailAddress(request.getRAPRequestInfo()
						.getRAPTransactionInfo().getCustomerEmailId())) {

					el = EventHandlerHelper
							.buildErrorList(
									RESPONSE_ERROR_EMAIL_ADDRESS_NOT_VALID,
									"The Email Address ["
											+ request.getRAPRequestInfo()
													.getRAPTransactionInfo()
													.getCustomerEmailId() + "]");
					elArrayList.add(el);
				}
			}
		} catch (Exception e) {
			logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));
			el = EventHandlerHelper.buildErrorList(RESPONSE_ERROR_EMAIL_ADDRESS_NOT_VALID,
					"Error with Customer Email Id.");
			elArrayList.add(el);

		}

		// validate BTN/CC
		String failureReason = null;
		try {
			// validBTNCC returns null when all parts are present. A non-null reason and an
			// exception, for example from absent billing details, both land in the catch; after an
			// exception failureReason stays null and the message shows [null].
			failureReason = validBTNCC(request.getRequest().getRAPRequestInfo()
					.getRAPTransactionInfo().getBillingAccountDetails());
			if (failureReason != null) {
				throw new Exception();
			}
		} catch (Exception e) {
			logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));
			el = EventHandlerHelper.buildErrorList(
					RESPONSE_ERROR_BTN_CC_NOT_VALID,
					"The BTN/CC is not valid." + "The failure reason is ["
							+ failureReason + "]");
			elArrayList.add(el);
		}

		logger.info(EPWFLogFormatter.formatEndMethod());
		// An empty array means every check passed.
		return elArrayList.toArray(new ErrorList[0]);
	}

	/**
	 * This method validated the BTN AND CC. For BTN has npa ,nxx and
	 * lineNumber. For CC has CustomerCode.
	 * 
	 * @param btnCC
	 *            this is of type BillingAccountDetails class
	 * @return the reason for failure is return . Otherwise null.
	 */
	private String validBTNCC(BillingAccountDetails btnCC) {

		logger.info(EPWFLogFormatter.formatStartMethod());

		// The checks are independent and each later failure overwrites the reason, so only the
		// last missing field is reported. For example, an empty NXX and an empty customer code
		// yield "Cust Code is null/empty".
		String failureReason = null;
		if (MiscUtils.isStringNullOrEmpty(btnCC.getBillingAccountNumber()
				.getNPA())) {
			failureReason = "NPA is null/empty";
		}

		if (MiscUtils.isStringNullOrEmpty(btnCC.getBillingAccountNumber()
				.getNXX()))
			failureReason = "NXX is null/empty";

		if (MiscUtils.isStringNullOrEmpty(btnCC.getBillingAccountNumber()
				.getLineNumber()))
			failureReason = "LineNumber is null/empty";

		if (MiscUtils.isStringNullOrEmpty(btnCC.getCustomerCode()))
			failureReason = "Cust Code is null/empty";

		logger.info(EPWFLogFormatter.formatEndMethod());
		return failureReason;
	}

	/**
	 * This is used to validate if payment info has either agency id and
	 * receipt number or checkNumber.
	 * 
	 * @param reportPaymentRequestWrapper
	 *            The request object
	 * @return boolean which indicates valid/invalid
	 */
	private boolean validateMethodOfPayment(
			ReportPaymentRequestWrapper reportPaymentRequestWrapper) {
		logger.info(EPWFLogFormatter.formatStartMethod());
		try {
			String agencyNumber = reportPaymentRequestWrapper.getRAPRequestInfo().getRAPTransactionInfo().getAgencyNumber();
			String receiptNumber = reportPaymentRequestWrapper.getRAPRequestInfo().getRAPTransactionInfo().getReceiptNumber();
			String checkNumber = reportPaymentRequestWrapper.getRAPRequestInfo().getRAPTransactionInfo().getCheckNumber();
			logger.info(EPWFLogFormatter.formatEndMethod());

			// Exactly one payment form is accepted: agency and receipt numbers without a check
			// number, or a check number alone. Agency and receipt plus a check number, or an
			// agency number alone, both fall through to false.
			if (!MiscUtils.isStringNullOrEmpty(agencyNumber)
					&& !MiscUtils.isStringNullOrEmpty(receiptNumber)
					&& MiscUtils.isStringNullOrEmpty(checkNumber)) {
				return true;
			} else if (MiscUtils.isStringNullOrEmpty(agencyNumber)
					&& MiscUtils.isStringNullOrEmpty(receiptNumber)
					&& !MiscUtils.isStringNullOrEmpty(checkNumber)) {
				return true;
			}
		} catch (Exception e) {
			logger.info(EPWFLogFormatter.formatEndMethod());
			return false;
		}
		logger.info(EPWFLogFormatter.formatEndMethod());
		return false;
	}

	/**
	 * Validates the amount. The amount should be more than 0.01 and have at
	 * most two decimal places.
	 * 
	 * @param paymentAmount
	 *            the amount
	 * @return boolean which indicates valid/invalid
	 */
	private boolean isValidAmount(MonetaryT paymentAmount) {

		logger.info(EPWFLogFormatter.formatStartMethod());
		try {
			// The amount is parsed from the XML text, so its scale follows the written digits.
			// "10.50" has scale 2 and passes, while "10.505" has scale 3 and fails. "0.01" also
			// fails because the comparison is strictly greater.
			BigDecimal amount = new BigDecimal(WrapperHelper.getXmlValue(paymentAmount));
			if (amount.compareTo(new BigDecimal("0.01")) > 0 && amount.scale() <= 2) {
				return true;
			}
		} catch (Exception e) {
			// Unparsable or missing text counts as invalid.
			return false;
		}
		logger.info(EPWFLogFormatter.formatEndMethod());
		return false;
	}

	/**
	 * Method to return the failed response.
	 * 
	 * @param requestId
	 *            The requestId from the request xml
	 * @param errorList
	 *            Array of error
	 * @param reportPaymentRequestWrapper
	 *            The request object
	 * 
	 * @return The response in the form of ReportPaymentResponseWrapper
	 */
	private ReportPaymentResponseWrapper createFailedResponseWrapper(
			String requestId, ErrorList[] errorList,
			ReportPaymentRequestWrapper reportPaymentRequestWrapper) {

		logger.info(EPWFLogFormatter.formatStartMethod());
		ReportPaymentResponseWrapper responseWrapper = new ReportPaymentResponseWrapper();
		// The header is built fresh, with the given request id (which may be null) and the current
		// time.
		EPWFHeaderInfo header = EPWFHeaderInfo.Factory.newInstance();
		header.setMessageSrcSystem("EPWF");
		header.setRequestId(requestId);
		header.setSendTimeStamp(Calendar.getInstance());

		responseWrapper.getResponse().setEPWFHeaderInfo(header);

		// The request type is copied from the request when it can be read. If the wrapper or its
		// request type is missing, the exception is caught and the type is set to null.
		try {
			responseWrapper.getResponse().setRequestType(
					reportPaymentRequestWrapper.getRequest().getRequestType()
							.toString());
		} catch (Exception e) {
			responseWrapper.getResponse().setRequestType(null);
		}

		RAPResponseInfo rapResponseInfo = RAPResponseInfo.Factory
				.newInstance();
		// Builds one RequestStatusInfo per error, each marked failed, in the order the errors were
		// collected. An empty array yields an RAPResponseInfo with no status entries.
		RequestStatusInfo[] requestStatusInfo = new RequestStatusInfo[errorList.length];

		for (int i = 0; i < errorList.length; i++) {
			requestStatusInfo[i] = RequestStatusInfo.Factory.newInstance();
			requestStatusInfo[i].setErrorList(errorList[i]);
			requestStatusInfo[i].setTransactionStatus(TransactionStatusDocument.TransactionStatus.F);
		}

		rapResponseInfo.setRequestStatusInfoArray(requestStatusInfo);
		responseWrapper.getResponse().setRAPResponseInfo(rapResponseInfo);

		logger.info("Response" + responseWrapper.toString());

		logger.info(EPWFLogFormatter.formatEndMethod());
		return responseWrapper;
	}

}
