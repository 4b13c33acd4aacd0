/*
 * Handles a direct card or ACH payment request from start to finish. It checks the XML against its
 * schema, runs business rules in a fixed order, fills a missing vendor customer id from earlier
 * payments and stores a new payment record in Session_Initiated status. It then asks IBM to
 * authorize the card or verify the account. handleEventMessage drives this chain;
 * callIbmForProcessPayment, sendCardOrAchRequestToIBM and the two processor calls return either a
 * finished failure XML string or null, and null means carry on. After the IBM step the payment is
 * reloaded from the database, and cofirmAndPostPayment or errorOutPayment settles its status and
 * starts the payment processing sub process. handleEventMessage catches any Throwable and answers
 * with the internal error response instead of letting it escape.
 */
package com.minozo.epwf.events.handlers.ps;

import com.minozo.epwf.bim.xmlSchema.ErrorListDocument;
import com.minozo.epwf.bim.xmlSchema.MonetaryT;
import com.minozo.epwf.bim.xmlSchema.TransactionStatusDocument;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.constants.EPWFCommonErrorCodes;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.validations.PaymentValidationsHelper;
import com.minozo.epwf.events.handlers.EventHandlerHelper;
import com.minozo.epwf.model.Address;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.EntityAllocation;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.PaymentAddress;
import com.minozo.epwf.model.ProjectCodeDef;
import com.minozo.epwf.processor.EPWFProcessorErrorCode;
import com.minozo.epwf.processor.EPWFProcessorException;
import com.minozo.epwf.processor.directpay.DirectPaymentIBMACHVerifyProcessor;
import com.minozo.epwf.processor.directpay.DirectPaymentIBMCardAuthorizeProcessor;
import com.minozo.epwf.services.cache.ProjectCodeDefCache;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.wrappers.epwf.common.EPWFHeaderCommonWrapperHelper;
import com.minozo.epwf.wrappers.epwf.common.EPWFPaymentCommonWrapperHelper;
import com.minozo.epwf.wrappers.epwf.directpayment.DirectPaymentRequestWrapper;
import com.minozo.epwf.wrappers.epwf.directpayment.DirectPaymentResponseWrapper;
import com.minozo.epwf.xmlSchema.CustomerTypeDocument;
import com.minozo.epwf.xmlSchema.DirectPaymentRequestDocument;
import com.minozo.epwf.xmlSchema.EPWFAddressTDocument;
import com.minozo.epwf.xmlSchema.EPWFHeaderInfoDocument;
import com.minozo.epwf.xmlSchema.EntityAllocationDocument;
import com.minozo.epwf.xmlSchema.PaymentDocument;
import com.minozo.epwf.xmlSchema.PaymentMethodCodeDocument;
import com.minozo.mdw.common.utilities.ServiceLocator;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlObject;

/**
 * This Class Handles the Direct Payment service events.
 * 
 */
public class DirectPaymentHandler extends PaymentServiceHandlerBase {

	private static Log logger = LogFactory.getLog(DirectPaymentHandler.class);

	/**
	 * When this method is called it to return the name of the event that this
	 * class is supporting.
	 * 
	 * @return String
	 */
	@Override
	public String getSupportedEventPattern() {
		return "DirectPaymentRequest";
	}

	/**
	 * When this method is called it expects a <code>String</code> which is a
	 * DirectPaymentRequest xml. It validates the request, creates the payment
	 * record, calls IBM for card authorize or ACH verify, launches the payment
	 * processing sub process and provides the appropriate response xml.
	 * 
	 * 
	 */
	@Override
	@SuppressWarnings("unchecked")
	public String handleEventMessage(String request) {
		// The entry log carries only the handler's class name. The request body is logged further
		// down from a copy whose payment instrument details are blanked.
		if (logger.isInfoEnabled()) {
			logger
			.info(
					EPWFLogFormatter
					.logXmlStr(
					new StringBuilder().append(this.getClass().getSimpleName()).toString(), "EVENT",
					"", "", ""));
		}

		DirectPaymentRequestWrapper dirPayRequest = null;
		DirectPaymentRequestWrapper logDirPayRequest = null;
		String dirPayResponse = null;
		Long paymentId = null;
		String vendorCustomerId = null;
		ArrayList<String> prvPayments = null;
		// Starts as UNKNOWN so that a failure before the header is read, such as a parse error in
		// the wrapper constructor, still gives an internal error response with a request id in its
		// header.
		String requestId = "UNKNOWN";
		Payment payment = null;
		try {
			// The DAO is looked up by class name through the service locator; in this method it is
			// only used for the vendor customer id lookup below.
			PaymentDao pdb = (PaymentDao) ServiceLocator.getInstance().getEJB(
					"com.minozo.epwf.services.dao.PaymentDao");
			dirPayRequest = new DirectPaymentRequestWrapper(request);
			// A second wrapper is parsed from the serialized request so the logged copy can lose
			// its instrument details while the request that is processed keeps them for the IBM
			// call.
			logDirPayRequest = new DirectPaymentRequestWrapper(dirPayRequest
					.toString());
			// Replacing the details with an empty new instance keeps the card or account data out
			// of the log line that follows.
			logDirPayRequest
					.setPaymentInstrumentDetails(DirectPaymentRequestDocument.DirectPaymentRequest.PaymentInstrumentDetails.Factory
							.newInstance());
			logger.info(new StringBuilder().append("DirectPayment Request With out paymentInstrument Details: \n")
					.append(logDirPayRequest).toString());
			// The request id is read before any validation so both kinds of validation failure
			// response echo it back.
			requestId = EPWFHeaderCommonWrapperHelper.getRequestId(dirPayRequest.getEPWFHeaderInfo());

			// Schema validation runs first; a non-null result is already a complete failure
			// response and is returned unchanged.
			dirPayResponse = checkDirectPaymentXSDValidations(dirPayRequest);

			if (dirPayResponse != null) {
				if (logger.isInfoEnabled()) {
					logger
							.info(EPWFLogFormatter
									.logXmlStr(
											new StringBuilder().append(this.getClass().getSimpleName()).toString(),
											"EVENT",
                        dirPayResponse, "", ""));
				}
				return dirPayResponse;
			}

			// Business rules run only on a schema-valid request. validateRequest also rewrites the
			// billing account id in the request into its converted form, which the vendor lookup
			// and the stored record below then use.
			ErrorListDocument.ErrorList[] errorList = validateRequest(dirPayRequest);

			if (errorList != null) {
				// The first failing rule's error list is returned in an F response carrying the
				// request id; no payment record exists yet at this point.
				dirPayResponse = createFailedResponseWrapper(requestId, errorList);
				if (logger.isInfoEnabled()) {
					logger
							.info(EPWFLogFormatter
									.logXmlStr(
					new StringBuilder().append(this.getClass().getSimpleName()).toString(),
											"EVENT_RESPONSE",
                        dirPayResponse, "", ""));
				}
				return dirPayResponse;
			}

			// retrive vendor customer id from EPWF db.
			try {
				// When the request already carries a vendor customer id nothing is looked up.
				// Otherwise element 0 of the list from previous payments on the same billing
				// account is used, and null is set when there are none. This runs after
				// validateRequest, so a looked-up value never went through
				// validateVendorCustomerId.
				if (!MiscUtils.isStringNullOrEmpty(dirPayRequest.getPayment()
						.getVendorCustomerId())) {
				} else {

					prvPayments = (ArrayList<String>) pdb
							.getVendCustIdAndEmailIdFromPrevPayments(dirPayRequest
									.getPayment().getBillingAcctId());
					if (prvPayments != null && prvPayments.size() > 0) {
						vendorCustomerId = prvPayments.get(0);

					}
					dirPayRequest.getPayment()
							.setVendorCustomerId(vendorCustomerId);
				}
				logger
						.info(
				new StringBuilder().append("Vendor Customer Id from EPWF DB: ")
                        .append(vendorCustomerId).toString());

			} catch (EPWFDAOException e) {
				// A DAO failure here is only logged; the payment is still created, just without a
				// vendor customer id taken from the database.
				logger
						.error(
				new StringBuilder().append("Exception occured while retreiving vendorId from EPWFDB...")
                        .append(e).toString());

			}

			try {
				// createPaymentRecord returns null when the request has no payment element and
				// throws EPWFProcessorException for any other failure; both cases end in the
				// internal error response by different paths.
				paymentId = createPaymentRecord(dirPayRequest);
				logger.info(new StringBuilder().append("PaymentId=[").append(paymentId).append("]").toString());
			} catch (EPWFProcessorException e) {
				logger.error(new StringBuilder().append("ERROR:\n")
						.append(MiscUtils.printStackTraceToString(e)).toString());
				// The stack trace goes to the log, but the caller only sees the generic internal
				// error.
				dirPayResponse = buildInternalErrorResponse(requestId);
				if (logger.isInfoEnabled()) {
					logger
							.info(EPWFLogFormatter
									.logXmlStr(
											new StringBuilder().append(this.getClass().getSimpleName()).toString(),
											"EVENT",
                        dirPayResponse, "", ""));
				}
				return dirPayResponse;
			}

			if (paymentId != null) {

				// The sub process id is fetched before the IBM call because both the success path
				// and the error-out path later launch that sub process with it.
				Long processId = super
						.getProcessId("PaymentProcessingSubProcess");
				// The stored record is read back by id so later steps see the persisted values,
				// and the new id is copied into the request's payment element.
				payment = EventHandlerHelper.getPaymentRecord(paymentId);
				dirPayRequest.getPayment().setPaymentId(paymentId);
				payment = EventHandlerHelper.getPaymentRecord(paymentId);
				logger.debug(new StringBuilder().append("Latest Payment Id :")
						.append(payment.getPaymentId()).toString());
				// Returns the final response: a failure produced during the IBM step, or the
				// result of confirming the payment.
				dirPayResponse = callIbmForProcessPayment(payment,
						dirPayRequest, requestId, processId);

			} else {
				// A null id comes from createPaymentRecord when the request has no payment
				// element, or when the DAO gives no id back.
				logger.error("Error while creating the payment Record.");
				dirPayResponse = buildInternalErrorResponse(requestId);

				if (logger.isInfoEnabled()) {
					logger
							.info(EPWFLogFormatter
									.logXmlStr(
											new StringBuilder().append(this.getClass().getSimpleName()).toString(),
											"EVENT",
                        dirPayResponse, "", ""));
				}
			}

		} catch (Throwable t) {
			// Any Throwable, including runtime failures from parsing or the validation helpers, is
			// turned into the internal error response so the caller receives XML rather than an
			// exception.
			logger.error(new StringBuilder().append("Throwable").append(t).toString());
			dirPayResponse = buildInternalErrorResponse(requestId);
			if (logger.isInfoEnabled()) {
				logger
						.info(EPWFLogFormatter
								.logXmlStr(
				new StringBuilder().append(this.getClass().getSimpleName()).toString(),
										"EVENT",
                    dirPayResponse, "", ""));
			}

		}

		if (logger.isInfoEnabled()) {
			logger
					.info(EPWFLogFormatter
							.logXmlStr(
						new StringBuilder().append(this.getClass().getSimpleName()).toString(),
									"EVENT",
                dirPayResponse, "", ""));
		}

		return dirPayResponse;
	}

	/**
	 * This method is used to perform direct payment XSD validations.
	 * 
	 * @param dirPayRequest
	 *            DirectPaymentRequestWrapper object.
	 * @return failure response xml, or null when the request is valid
	 */
	public String checkDirectPaymentXSDValidations(
			DirectPaymentRequestWrapper dirPayRequest) {
		logger.info("checkDirectPaymentXSDValidations (+)");
		String dirPayResponse = null;
		// The request id is echoed in the failure response header.
		String requestId = EPWFHeaderCommonWrapperHelper.getRequestId(dirPayRequest.getEPWFHeaderInfo());
		// On schema failure a single error with code 90003 carries the wrapper's own validation
		// message; a valid request falls through and returns null so handleEventMessage continues.
		if (!dirPayRequest.validate()) {

			ErrorListDocument.ErrorList eList = EventHandlerHelper.buildErrorList("90003",
							dirPayRequest.getRequestWrapperErrorMessage());

			// createFailedResponseWrapper takes an array, so the single error is collected in a
			// list and converted.
			ArrayList<ErrorListDocument.ErrorList> errorArrayList = new ArrayList<ErrorListDocument.ErrorList>();
			errorArrayList.add(eList);
														
							dirPayResponse = createFailedResponseWrapper(requestId,
									errorArrayList
											.toArray(new ErrorListDocument.ErrorList[0]));
							
							if (logger.isInfoEnabled()) {
								logger
										.debug(EPWFLogFormatter
												.logXmlStr(
							new StringBuilder().append(this.getClass().getSimpleName()).toString(),
														"EVENT_RESPONSE",
                        dirPayResponse, "", ""));
							}
							logger.info("checkDirectPaymentXSDValidations (-)");
														return dirPayResponse;
			
			
		}
		logger.info("checkDirectPaymentXSDValidations (-)");
		return dirPayResponse;
	}

	/**
	 * This method is used to call ibm for processPayment calls.
	 * 
	 * @param dirPayRequest
	 *            DirectPaymentRequestWrapper object.
	 * @return response xml
	 */
	public String callIbmForProcessPayment(Payment payment,
			DirectPaymentRequestWrapper dirPayRequest, String requestId,
			Long processId) {
		logger.info("callIbmForProcessPayment (+)");
		String ibmCardOrAchResponse;
		String pmtConfirmationResponse = null;
		try {
			// A non-null result from the IBM step is a finished failure response that
			// errorOutPayment already produced, so it is returned without any confirmation.
			ibmCardOrAchResponse = sendCardOrAchRequestToIBM(payment,
					dirPayRequest, requestId, processId);
			if (null != ibmCardOrAchResponse) {
				logger.info("callIbmForProcessPayment (-)");
				return ibmCardOrAchResponse;
			} else {
				// The payment is reloaded by id before its status is checked, so confirmation
				// reads the stored status rather than the copy passed in.
				payment = EventHandlerHelper.getPaymentRecord(payment
						.getPaymentId());
				logger.debug(
						new StringBuilder().append( "Payment status for Payment id :").append(payment.getPaymentId())
					 .append(" after IBM call ").append(payment.getPaymentStatusCd()).toString());
				pmtConfirmationResponse = cofirmAndPostPayment(payment,
							dirPayRequest, requestId, processId);
				
			}
		} catch (Exception e) {

			logger.error(new StringBuilder().append("ERROR:\n")
					.append(MiscUtils.printStackTraceToString(e)).toString());
			logger.info("callIbmForProcessPayment (-)");
			// Both Exceptions and other Throwables go to errorOutPayment wrapped in a new
			// EPWFProcessorException holding only the message; errorOutPayment answers with the
			// internal error response whenever that exception's error code list is null or empty.
			pmtConfirmationResponse = errorOutPayment(payment, dirPayRequest,
					requestId, processId, new EPWFProcessorException(e
							.getMessage()));

		}catch(Throwable t){
			logger.error(new StringBuilder().append("Throwable").append(t).toString());
			logger.info("callIbmForProcessPayment (-)");
			pmtConfirmationResponse = errorOutPayment(payment, dirPayRequest,
					requestId, processId, new EPWFProcessorException(t
							.getMessage()));
		}
		logger.info("callIbmForProcessPayment (-)");
		return pmtConfirmationResponse;

	}

	/**
	 * This method is used to call ibm for Card authorize and ACh verify calls.
	 * 
	 * @param dirPayRequest
	 *            DirectPaymentRequestWrapper object.
	 * @return failure response xml, or null when the call succeeded
	 */
	public String sendCardOrAchRequestToIBM(Payment payment,
			DirectPaymentRequestWrapper dirPayRequest, String requestId,
			Long processId) {
		logger.info("sendCardOrAchRequestToIBM (+)");
		// The method code is compared ignoring case with CARD and ACH. Any other code makes no IBM
		// call and returns null, which callIbmForProcessPayment treats as success and moves on to
		// confirmation. A null method code throws NullPointerException, which
		// callIbmForProcessPayment catches and errors out.
		if (payment.getPaymentMethodCd().equalsIgnoreCase(
				PaymentMethodCodeDocument.PaymentMethodCode.CARD.toString())) {
			logger.debug("Calling IBM for CARD Authorization");
			String ibmCardAuthorizeResponse = callIBMForCARDAuthorize(payment,
					dirPayRequest, requestId, processId);
			if (null != ibmCardAuthorizeResponse) {
				logger.info("sendCardOrAchRequestToIBM (-)");
				return ibmCardAuthorizeResponse;
			} else {
				logger.info("sendCardOrAchRequestToIBM (-)");
				return null;
			}
		} else if (payment.getPaymentMethodCd().equalsIgnoreCase(
				PaymentMethodCodeDocument.PaymentMethodCode.ACH.toString())) {
			logger.debug("Calling IBM for ACH Verify");
			String ibmACHVerifyResponse = callIBMForACHVerify(payment,
					dirPayRequest, requestId, processId);
			if (null != ibmACHVerifyResponse) {
				logger.info("sendCardOrAchRequestToIBM (-)");
				return ibmACHVerifyResponse;
			} else {
				logger.info("sendCardOrAchRequestToIBM (-)");
				return null;
			}
		}
		logger.info("sendCardOrAchRequestToIBM (-)");
		return null;

	}

	/**
	 * This method is used to call ibm for Card authorize.
	 * 
	 * @param dirPayRequest
	 *            DirectPaymentRequestWrapper object.
	 * @return failure response xml, or null when the call succeeded
	 */
	public String callIBMForCARDAuthorize(Payment payment,
			DirectPaymentRequestWrapper dirPayRequest, String requestId,
			Long processId) {
		logger.info("callIBMForCARDAuthorize (+)");
		DirectPaymentIBMCardAuthorizeProcessor ibmCardAuthorize = null;
		// The processor is built around the stored payment and given the full request XML bean,
		// which still holds the payment instrument details at this point.
		ibmCardAuthorize = new DirectPaymentIBMCardAuthorizeProcessor(payment);
		try {
			ibmCardAuthorize.process(dirPayRequest.getXmlBean());
			// The instrument details are cleared on success and on both failure paths, so nothing
			// after the IBM call still finds them in the request.
			setPaymentInstrumentDetailsToNull(dirPayRequest);
		} catch (EPWFProcessorException e) {
			logger.error(
					"EPWFProcessorException occurred while calling the IBM for Card Authorize",
					e);
			setPaymentInstrumentDetailsToNull(dirPayRequest);
			logger.info("callIBMForCARDAuthorize (-)");
			// A processor exception keeps its own error code list, so errorOutPayment can return
			// its specific errors; any other exception is rewrapped with just its message, which
			// leads to the internal error response when that new exception has no error codes.
			return errorOutPayment(payment, dirPayRequest, requestId,
					processId, e);
		} catch (Exception e) {
			logger.error(new StringBuilder().append("ERROR:\n")
					.append(MiscUtils.printStackTraceToString(e)).toString());
			setPaymentInstrumentDetailsToNull(dirPayRequest);
			logger.info("callIBMForCARDAuthorize (-)");
			return errorOutPayment(payment, dirPayRequest, requestId,
					processId, new EPWFProcessorException(e.getMessage()));
		}
		logger.info("callIBMForCARDAuthorize (-)");
		return null;

	}

	/**
	 * This method is used to call ibm forACH verify.
	 * 
	 * @param dirPayRequest
	 *            DirectPaymentRequestWrapper object.
	 * @return failure response xml, or null when the call succeeded
	 */
	public String callIBMForACHVerify(Payment payment,
			DirectPaymentRequestWrapper dirPayRequest, String requestId,
			Long processId) {
		logger.info("callIBMForACHVerify (+)");
		DirectPaymentIBMACHVerifyProcessor ibmACHVerify = null;
		// Same flow as callIBMForCARDAuthorize, using the ACH verify processor: null on success,
		// otherwise the errorOutPayment response, with instrument details cleared on every path.
		ibmACHVerify = new DirectPaymentIBMACHVerifyProcessor(payment);
		try {
			ibmACHVerify.process(dirPayRequest.getXmlBean());
			setPaymentInstrumentDetailsToNull(dirPayRequest);
		} catch (EPWFProcessorException e) {
			logger.error(
					"EPWFProcessorException occurred while calling the IBM for Card Authorize",
					e);
			setPaymentInstrumentDetailsToNull(dirPayRequest);
			logger.info("callIBMForACHVerify (-)");
			return errorOutPayment(payment, dirPayRequest, requestId,
					processId, e);
		} catch (Exception e) {
			logger.error(new StringBuilder().append("ERROR:\n")
					.append(MiscUtils.printStackTraceToString(e)).toString());
			setPaymentInstrumentDetailsToNull(dirPayRequest);
			logger.info("callIBMForACHVerify (-)");
			return errorOutPayment(payment, dirPayRequest, requestId,
					processId, new EPWFProcessorException(e.getMessage()));
		}
		logger.info("callIBMForACHVerify (-)");
		return null;
	}

	/**
	 * This method is used confirm the payment status after the IBM call. For
	 * approved AD/AP payments the serial number is generated, then the payment
	 * processing sub process is launched.
	 * 
	 * @param payment
	 *            ,DirectPaymentRequestWrapper object,requestId,processId
	 * @return paymentConfirmationResponse
	 */
	public String cofirmAndPostPayment(Payment payment,
			DirectPaymentRequestWrapper dirPayRequest, String requestId,
			Long processId) {
		logger.info("cofirmAndPostPayment (+)");
		String paymentConfirmationResponse = null;
		try {

			// Only Approved and Assumed_Approval, compared ignoring case, count as success. Every
			// other status gets the internal error response, yet the sub process below is still
			// launched in both cases.
			if (payment
					.getPaymentStatusCd()
					.equalsIgnoreCase(
							EPWFReferenceDataConstants.PAYMENT_STATUS.Approved.toString())
					|| payment
							.getPaymentStatusCd()
							.equalsIgnoreCase(
									EPWFReferenceDataConstants.PAYMENT_STATUS.Assumed_Approval.toString())) {
				// A serial number is generated only for AD and AP payment types. Every approved
				// payment is then reloaded, so the success response shows the stored values,
				// including a serial number just written.
				if (payment
						.getPaymentTypeCd()
						.equalsIgnoreCase(
								EPWFReferenceDataConstants.PAYMENT_TYPE.AD.toString())
						|| payment
								.getPaymentTypeCd()
								.equalsIgnoreCase(
										EPWFReferenceDataConstants.PAYMENT_TYPE.AP.toString())) {
					logger
							.debug(new StringBuilder().append("Generating the Serial no for the Payment Id :")
									.append(payment.getPaymentId()).toString());
					PaymentDao pdb = (PaymentDao) ServiceLocator
							.getInstance().getEJB(
									"com.minozo.epwf.services.dao.PaymentDao");
					pdb.genSerialNumberAndUpdatePayment(payment.getPaymentId());
				}
				payment = EventHandlerHelper.getPaymentRecord(payment
						.getPaymentId());
				paymentConfirmationResponse = buildSuccessResponse(
						dirPayRequest.getXmlBean(), payment);
			} else {
				logger.debug("PAYMENT_STATUS = Session_Error or Denied ");
				paymentConfirmationResponse = buildInternalErrorResponse(requestId);				
			}

			// The sub process starts after the response is built. If it fails,
			// invokePaymentProcessSubProcess marks the payment Session_Error and rethrows, and the
			// catch below replaces the prepared response with the one from errorOutPayment.
			logger.debug(" Launching  PaymentProcessingSubProcess");
			invokePaymentProcessSubProcess(payment, dirPayRequest, requestId,
					processId);

		} catch (Exception e) {
			logger.error(new StringBuilder().append("ERROR:\n")
					.append(MiscUtils.printStackTraceToString(e)).toString());
			setPaymentInstrumentDetailsToNull(dirPayRequest);
			paymentConfirmationResponse = errorOutPayment(payment,
					dirPayRequest, requestId, processId,
					new EPWFProcessorException(e.getMessage()));
		}
		logger.info("cofirmAndPostPayment (-)");
		return paymentConfirmationResponse;
	}

	/**
	 * This method is used to perform direct payment validations.
	 * 
	 * @param dirPayRequest
	 *            DirectPaymentRequestWrapper object.
	 * @return ErrorListDocument.ErrorList[] errorList
	 */
	public ErrorListDocument.ErrorList[] validateRequest(
			DirectPaymentRequestWrapper dirPayRequest) {
		logger.info("validateRequest (+)");
		// Checks run in a fixed order and the first non-null error list is returned at once, so a
		// request with several problems reports only the earliest one; null means every check
		// passed.
		PaymentDocument.Payment paymentXml = dirPayRequest.getPayment();

		ErrorListDocument.ErrorList[] errorList = (ErrorListDocument.ErrorList[]) null;

		// The billing account id is converted using the billing application id before it is
		// validated.
		String billingAcctId = PaymentValidationsHelper.getConvertedBillingAcctId(paymentXml.getBillingAcctId(), 
				paymentXml.getBillingApplicationId().toString());

		if ((errorList = PaymentValidationsHelper
				.validateBillingAccountId(billingAcctId)) != null) {
			return errorList;
		}
		// The converted id is written back only after it passes validation; handleEventMessage and
		// createPaymentRecord read this converted value from the request.
		paymentXml.setBillingAcctId(billingAcctId);
		if ((errorList = PaymentValidationsHelper.validateInitiationIPAddress(paymentXml.getInitiationIPAddress())) != null) {

			return errorList;
		}

		if ((errorList = PaymentValidationsHelper
				.valdiateSrcApplicationId(paymentXml.getSrcApplicationId())) != null) {
			return errorList;
		}

		if ((errorList = PaymentValidationsHelper.validateEmail(paymentXml
				.getEmail())) != null) {
			return errorList;
		}

		if ((errorList = PaymentValidationsHelper.validateConvenienceFeeAmt(paymentXml
				.getConvenienceFeeAmt().getBigDecimalValue(), "")) != null) {
			return errorList;
		}

 		if ((errorList = PaymentValidationsHelper.validatePaymentAmt(
				paymentXml.getPaymentAmt().getBigDecimalValue(),
								paymentXml.getBillingAcctRegion(), paymentXml
										.getPaymentTypeCode(), paymentXml
										.getCustomerType(), "")) != null) {
			return errorList;
		}

			if ((errorList = PaymentValidationsHelper.validateInputChannelId(paymentXml.getInputChannelId(), paymentXml.getSrcApplicationId())) != null) {
				return errorList;
			}
		
		if ((errorList = PaymentValidationsHelper.validateUserId(paymentXml
				.getUserId())) != null) {
			return errorList;
		}
		// Validated from billing application, customer type, source application, input channel and
		// schedule type, the same five fields getProjectCode later needs to build its cache key.
		if ((errorList = PaymentValidationsHelper.validateProjectCode(paymentXml
				.getBillingApplicationId(), paymentXml.getCustomerType(),
												paymentXml.getSrcApplicationId(),
				paymentXml.getInputChannelId(),
				paymentXml.getPaymentScheduleType().toString(), "")) != null) {
			return errorList;
		}

												if ((errorList = PaymentValidationsHelper.valdiateOrderNumber(
				paymentXml.getOrderNumber(), paymentXml.getBillingAcctRegion(),paymentXml
										.getPaymentTypeCode(), paymentXml.getCustomerType(), "")) != null) {
			return errorList;
		}

		if ((errorList = PaymentValidationsHelper.validateBusinessName(
				paymentXml.getBusinessName(), paymentXml.getCustomerType())) != null) {
			return errorList;
		}

		if ((errorList = PaymentValidationsHelper
				.validateFirstAndLastName(paymentXml.getCustomerFirstName(),
						paymentXml.getCustomerLastName(), paymentXml
								.getCustomerType(), "")) != null) {
			return errorList;
		}


		if ((errorList = PaymentValidationsHelper.validateBillingApplicationId(
				paymentXml.getBillingApplicationId().toString(), paymentXml
						.getPaymentTypeCode(), "")) != null) {
			return errorList;
		}

		// Entity allocations are checked together with the total payment amount.
		if ((errorList = PaymentValidationsHelper
				.validateEntityAllocationFields(paymentXml
						.getEntityAllocationList(), paymentXml.getPaymentAmt()
						.getBigDecimalValue(), "")) != null) {
			return errorList;
		}

		if ((errorList = PaymentValidationsHelper
				.validateEPWFAddressTFields(paymentXml.getEPWFAddressTList(),
						"")) != null) {
			return errorList;
		}
		if ((errorList = PaymentValidationsHelper
				.validateVendorCustomerId(paymentXml.getVendorCustomerId())) != null) {
			return errorList;
		}

		if ((errorList = PaymentValidationsHelper.validateTotalPaymentAmt(paymentXml
				.getPaymentAmt())) != null) {
			return errorList;
		}
		if ((errorList = PaymentValidationsHelper
				.validatePaymentScheduleType(paymentXml)) != null) {
			return errorList;
		}

		// The only check here that also receives the payment instrument details, which sit outside
		// the payment element.
		if ((errorList = PaymentValidationsHelper.directPaymentValidations(paymentXml,dirPayRequest.getPaymentInstrumentDetails())) != null) {
			return errorList;
		}
		// Uses the same input channel, source application and VendorForPayment key that
		// createPaymentRecord passes to MiscUtils.getPaymentVendorCd when it sets the vendor code.
		if ((errorList = PaymentValidationsHelper.validatePaymentVendorCd(
				paymentXml.getInputChannelId(), paymentXml
						.getSrcApplicationId(), "VendorForPayment")) != null) {
			return errorList;
		}
		if ((errorList = PaymentValidationsHelper.validateCardTypeCd(paymentXml
				.getCardType())) != null) {
			return errorList;
		}

		logger.info("validateRequest (-)");
		return null;
	}

	/**
	 * This method is used to build UNKNOWN error response in all the cases
	 * which is not handled.
	 * 
	 * @param requestId
	 * @return dirPayResponse-- > String Unknown error xml
	 */
	public String buildInternalErrorResponse(String requestId) {
		logger.debug("buildInternalErrorResponse (+)");
		String dirPayResponse = null;
		// Builds a one-entry list with INTERNAL_ERROR_CODE and the message Internal Error, and
		// passes a null payment id so the response carries no payment element.
		EPWFProcessorErrorCode processoeErrorCode = new EPWFProcessorErrorCode();
		processoeErrorCode.setErrorCode(EPWFCommonErrorCodes.INTERNAL_ERROR_CODE);
		processoeErrorCode.setErrorMessage("Internal Error");
		List<EPWFProcessorErrorCode> errorCodeList = new ArrayList<EPWFProcessorErrorCode>();
		errorCodeList.add(processoeErrorCode);

		dirPayResponse = buildFailureResponse(errorCodeList, requestId, null);
		logger.debug("buildInternalErrorResponse (-)");
		return dirPayResponse;

	}

	/**
	 * 
	 * This method is used to create <code>FailureReposnse</code>
	 * 
	 * @param errorList
	 * @param requestId
	 * @param paymentId
	 * @return failure response xml
	 */
	public String buildFailureResponse(List<EPWFProcessorErrorCode> errorList,
			String requestId, Long paymentId) {
		logger.debug("buildFailureResponse (+)");
		DirectPaymentResponseWrapper responseWrapper = new DirectPaymentResponseWrapper();

		try {
			EPWFHeaderInfoDocument.EPWFHeaderInfo header = EPWFHeaderInfoDocument.EPWFHeaderInfo.Factory
					.newInstance();
			// The header names EPWF as source, echoes the request id and stamps the current time.
			header.setMessageSrcSystem("EPWF");
			header.setRequestId(requestId);
			header.setSendTimeStamp(Calendar.getInstance());

			responseWrapper.setEPWFHeaderInfo(header);
			responseWrapper
					.setTransactionStatus(TransactionStatusDocument.TransactionStatus.F);

			// Each EPWFProcessorErrorCode becomes one ErrorList entry at the same index; for
			// example, a list of two codes gives an array of length two in the same order, and an
			// empty list gives an empty array.
			ErrorListDocument.ErrorList[] epwfErrorList = new ErrorListDocument.ErrorList[errorList
					.size()];

			for (int i = 0; i < errorList.size(); i++) {
				epwfErrorList[i] = ErrorListDocument.ErrorList.Factory
						.newInstance();
				epwfErrorList[i].setErrorCode(errorList.get(i).getErrorCode());
				epwfErrorList[i].setErrorMessage(errorList.get(i)
						.getErrorMessage());
			}
			responseWrapper.setErrorList(epwfErrorList);
			// The payment element is added only when there is at least one error and a payment id.
			// The record is reloaded from the database so the response shows its stored status,
			// such as the Session_Error set by errorOutPayment.
			if (errorList.size() > 0 && paymentId != null) {
				Payment payment = EventHandlerHelper.getPaymentRecord(paymentId);
				PaymentDocument.Payment paymentXml = EventHandlerHelper
						.convertPaymentToPayment(payment, true);
				responseWrapper.setPayment(paymentXml);
			}

		} catch (Exception e) {
			// A failure while building is only logged; the XML of whatever was set before it is
			// still returned.
			logger.error(new StringBuilder().append("ERROR:\n")
					.append(MiscUtils.printStackTraceToString(e)).toString());
		}
		logger.debug("buildFailureResponse (-)");
		return responseWrapper.getXml();
	}

	@Override
	public String buildFailedResponse(XmlObject request, Payment payment,
			int errorCode, String message) {

		// Always returns null, whatever the arguments.
		return null;
	}

	@Override
	public String buildSuccessResponse(XmlObject request, Payment payment) {
		try {
			DirectPaymentResponseWrapper responseWrapper = new DirectPaymentResponseWrapper();
															
			logger.debug(new StringBuilder().append("DB Payment : ").append(payment).toString());
			PaymentDocument.Payment paymentXml = EventHandlerHelper
					.convertPaymentToPayment(payment, true);
			EPWFHeaderInfoDocument.EPWFHeaderInfo header = EPWFHeaderInfoDocument.EPWFHeaderInfo.Factory
					.newInstance();

			// The header gets source EPWF and the send time but, unlike the failure builders, no
			// request id.
			header.setMessageSrcSystem("EPWF");
			header.setSendTimeStamp(Calendar.getInstance());

			responseWrapper.setEPWFHeaderInfo(header);
			responseWrapper
					.setTransactionStatus(TransactionStatusDocument.TransactionStatus.S);
			// The payment element comes from the entity passed in, which cofirmAndPostPayment has
			// just reloaded.
			responseWrapper.setPayment(paymentXml);

			return responseWrapper.getXml();
		} catch (Exception e) {
			// Any failure is logged and null is returned, and cofirmAndPostPayment passes that
			// null on as the response.
			logger.error(new StringBuilder().append("ERROR:\n")
					.append(MiscUtils.printStackTraceToString(e)).toString());
			return null;
		}
	}

	/**
	 * This method is used to create failed responseWrapper.
	 * 
	 * @param requestId
	 * 
	 * @param errorList
	 *            errors to put in the response.
	 * @return failure response xml
	 */
	private String createFailedResponseWrapper(String requestId,
			ErrorListDocument.ErrorList[] errorList) {
		DirectPaymentResponseWrapper responseWrapper = new DirectPaymentResponseWrapper();

		EPWFHeaderInfoDocument.EPWFHeaderInfo header = EPWFHeaderInfoDocument.EPWFHeaderInfo.Factory
				.newInstance();
		header.setMessageSrcSystem("EPWF");
		header.setRequestId(requestId);
		header.setSendTimeStamp(Calendar.getInstance());

		responseWrapper.setEPWFHeaderInfo(header);
		responseWrapper
				.setTransactionStatus(TransactionStatusDocument.TransactionStatus.F);
		// The given error array is set unchanged and no payment element is added; both callers
		// reach this before any payment record exists.
		responseWrapper.setErrorList(errorList);
		if (logger.isInfoEnabled()) {
			logger
					.debug(EPWFLogFormatter
							.logXmlStr(
					new StringBuilder().append(this.getClass().getSimpleName()).toString(),
									"EVENT_RESPONSE",
					responseWrapper.getXml(), "", ""));
		}

		return responseWrapper.getXml();

	}

	/**
	 * This method is used to create payment record from paymentRequest object.
	 * 
	 * @return paymentId.
	 */
	private Long createPaymentRecord(DirectPaymentRequestWrapper request)
			throws EPWFProcessorException {
		logger.info("createPaymentRecord (+)");
		try {
			Payment payment = new Payment();
			
			// Returns null without touching the database when the request has no payment element;
			// handleEventMessage turns that into the internal error response.
			if (request.getPayment() == null) {
				return null;
			}
			PaymentDocument.Payment pay = request
					.getPayment();

			Double d = null;
			Timestamp ts = null;

			String inputChannelId = null, srcApplicationId = null, transactionType = null;

			if (EPWFPaymentCommonWrapperHelper.getBillingAccountRegion(pay) != null) {
				payment
						.setAcctRegionTypeCd(EPWFPaymentCommonWrapperHelper
								.getBillingAccountRegion(pay).toString());
			}
			// One AuditingFields instance, with the request's user as creator, and one timestamp
			// are shared by the payment, each entity allocation, each address and each payment
			// address, so every row built here carries the same creator and time.
			AuditingFields af = new AuditingFields();
			af.setCreatedBy(EPWFPaymentCommonWrapperHelper.getUserId(pay));
			ts = new Timestamp(new Date().getTime());
			af.setCreationDate(ts);
			payment.setAuditFields(af);
			payment
					.setBillingApplicationAccntId(EPWFPaymentCommonWrapperHelper
							.getBillingAccountId(pay));
			if (EPWFPaymentCommonWrapperHelper.getBillingApplicationId(pay) != null) {
				payment
						.setBillingApplicationCd(EPWFPaymentCommonWrapperHelper
								.getBillingApplicationId(pay).toString());
			}

			payment.setBusinessNm(EPWFPaymentCommonWrapperHelper
					.getBusinessName(pay));
			if (EPWFPaymentCommonWrapperHelper.getConsentMediumCode(pay) != null) {
				payment.setConsentMediumCd(EPWFPaymentCommonWrapperHelper
						.getConsentMediumCode(pay).toString());
			}
			// Amounts go through bigDecimalToDouble; a null or unparsable amount leaves the field
			// unset.
			d = bigDecimalToDouble(EPWFPaymentCommonWrapperHelper
					.getConvenienceFeeAmt(pay));
			if (d != null) {
				payment.setConvenienceFeeAmt(d);
			}
			// The header's source system fills both the created and the last modified application
			// codes.
			if (EPWFHeaderCommonWrapperHelper.getMessageSrcSystem(request.getEPWFHeaderInfo()) != null) {
				payment.setCreatedApplicationCd(EPWFHeaderCommonWrapperHelper.getMessageSrcSystem(request.getEPWFHeaderInfo()));
				payment.setLastModApplicationCd(EPWFHeaderCommonWrapperHelper.getMessageSrcSystem(request.getEPWFHeaderInfo()));
			}

			// customer Type- CON/BUS
			if (EPWFPaymentCommonWrapperHelper.getCustomerType(pay) != null) {
				payment.setCustomerTypeCd(EPWFPaymentCommonWrapperHelper
						.getCustomerType(pay).toString());
				// CON maps to vendor customer type Private and any other non-null customer type to
				// Business; with no customer type, neither field is set.
				if (EPWFPaymentCommonWrapperHelper.getCustomerType(pay) == CustomerTypeDocument.CustomerType.CON) {
					payment
							.setVendorCustomerTypeCd("Private");
				} else {
					payment
							.setVendorCustomerTypeCd("Business");

				}
			}

			if (EPWFPaymentCommonWrapperHelper.getDestinationApplicationId(pay) != null) {
				payment.setDestApplicationCd(EPWFPaymentCommonWrapperHelper
						.getDestinationApplicationId(pay).toString());
			}

			payment.setEmailAdrs(EPWFPaymentCommonWrapperHelper.getEmail(pay));

			List<EntityAllocationDocument.EntityAllocation> entityAllocList = null;
			if (EPWFPaymentCommonWrapperHelper.getEntityAllocationList(pay) != null) {
				entityAllocList = EPWFPaymentCommonWrapperHelper
						.getEntityAllocationList(pay);
				HashSet<EntityAllocation> entities = new HashSet<EntityAllocation>();
				// Each allocation becomes an EntityAllocation linked back to the payment; one
				// without an amount gets no allocation amount. The set is only created when the
				// request has an allocation list.
				for (EntityAllocationDocument.EntityAllocation eaTempXSD : entityAllocList) {
					EntityAllocation ea = new EntityAllocation();
					MonetaryT mone = eaTempXSD.getEntityAmt();
					if (mone != null) {
						d = bigDecimalToDouble(mone.getBigDecimalValue());
						ea.setAllocationAmt(d);
					}
					ea.setAuditFields(af);
					ea.setEntityCd(eaTempXSD.getEntityCodeId());
					ea.setPayment(payment);
					entities.add(ea);
				}
				payment.setEntityAllocations(entities);
			}
			payment.setFirstNm(EPWFPaymentCommonWrapperHelper
					.getCustomerFirstName(pay));
			payment.setInitiatingIp(EPWFPaymentCommonWrapperHelper
					.getInitiationIPAddress(pay));
			if (EPWFPaymentCommonWrapperHelper.getInputChannelId(pay) != null) {
				payment.setInputChannelCd(EPWFPaymentCommonWrapperHelper
						.getInputChannelId(pay).toString());
				// The raw input channel id is kept for the vendor code lookup below.
				inputChannelId = EPWFPaymentCommonWrapperHelper
						.getInputChannelId(pay);
			}

			payment.setLastNm(EPWFPaymentCommonWrapperHelper
					.getCustomerLastName(pay));
			payment.setOrderNo(EPWFPaymentCommonWrapperHelper
					.getOrderNumber(pay));
			payment.setPayerFirstName(EPWFPaymentCommonWrapperHelper
					.getPayerFirstName(pay));
			payment.setPayerLastName(EPWFPaymentCommonWrapperHelper
					.getPayerLastName(pay));

			List<EPWFAddressTDocument.EPWFAddressT> addressList = null;

			if (EPWFPaymentCommonWrapperHelper.getEPWFAddressTList(pay) != null) {
				addressList = EPWFPaymentCommonWrapperHelper
						.getEPWFAddressTList(pay);

				HashSet<PaymentAddress> paSet = new HashSet<PaymentAddress>();
				for (EPWFAddressTDocument.EPWFAddressT addressXSD : addressList) {
					PaymentAddress pa = new PaymentAddress();
					Address address = new Address();
					address.setAuditFields(af);
					// Blank city and street lines are left unset instead of being stored as empty
					// strings.
					if (!MiscUtils.getNotNullString(addressXSD.getCity())
							.equals("")) {
						address.setCityNm(MiscUtils
								.getNotNullString(addressXSD.getCity()));
					}
					address.setEffectiveDt(ts);
					if (!MiscUtils.getNotNullString(
							addressXSD.getPostalCode()).equals("")) {
						// Hyphens are removed from the postal code, so 12345-6789 is stored as
						// 123456789.
						address.setPostalCd(MiscUtils.getNotNullString(
								addressXSD.getPostalCode()).replaceAll("-", ""));
					}
					if (addressXSD.getStateProvince() != null) {
						address.setStateCd(addressXSD.getStateProvince()
								.toString());
					}

					if (!MiscUtils.getNotNullString(
							addressXSD.getStreetAddress1()).equals("")) {
						address.setPrimaryDeliveryAdrs(addressXSD
								.getStreetAddress1());
					}
					if (!MiscUtils.getNotNullString(
							addressXSD.getStreetAddress2()).equals("")) {
						address.setSecondaryDeliveryAdrs(addressXSD
								.getStreetAddress2());
					}
					pa.setAddress(address);
					if (addressXSD.getAddressType() != null) {
						pa.setAddressTypeCd(addressXSD.getAddressType()
								.toString());
					}
					pa.setAuditFields(af);
					pa.setEffectiveDt(ts);
					pa.setPayment(payment);
					paSet.add(pa);

				}
				payment.setPaymentAddresses(paSet);
			}

			d = bigDecimalToDouble(EPWFPaymentCommonWrapperHelper
					.getPaymentAmt(pay));
			if (d != null) {
				payment.setPaymentAmt(d);
			}
			if (EPWFPaymentCommonWrapperHelper.getSrcApplicationId(pay) != null) {
				payment.setSourceApplicationCd(EPWFPaymentCommonWrapperHelper
						.getSrcApplicationId(pay).toString());
				// The raw source application id is kept for both the processing date and the
				// vendor code lookups.
				srcApplicationId = EPWFPaymentCommonWrapperHelper
						.getSrcApplicationId(pay);
			}
			// The method code set here decides, in sendCardOrAchRequestToIBM, whether card
			// authorize or ACH verify runs.
			if (EPWFPaymentCommonWrapperHelper.getPaymentMethodCode(pay) != null) {
				payment.setPaymentMethodCd(EPWFPaymentCommonWrapperHelper
						.getPaymentMethodCode(pay).toString());
			}

			// Passed to determinePaymentProcessingDate below.
			String paymentMethod = EPWFPaymentCommonWrapperHelper
					.getPaymentMethodCode(pay).toString();

			if (EPWFPaymentCommonWrapperHelper.getTransactionTypeCode(pay) != null) {

				transactionType = EPWFPaymentCommonWrapperHelper
						.getTransactionTypeCode(pay).toString();
				payment.setTransactionTypCd(transactionType);
			}

			Date paymentProcessingDate = null;
			String paymentScheduleType = null;
			Date reqDate = null;
			if (EPWFPaymentCommonWrapperHelper.getPaymentScheduleType(pay) != null) {
				paymentScheduleType = EPWFPaymentCommonWrapperHelper
						.getPaymentScheduleType(pay).toString();
				// A OneTime schedule, compared ignoring case, gets a processing date computed with
				// no requested date. Any other schedule gets one only when the request gives a
				// process date time, which is passed in as the requested date. Otherwise the
				// processing date stays unset.
				if (EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.OneTime
						.toString().equalsIgnoreCase(paymentScheduleType)) {
					paymentProcessingDate = PaymentValidationsHelper
							.determinePaymentProcessingDate(transactionType,
									paymentScheduleType, srcApplicationId,
									paymentMethod, null);
					payment.setPaymentProcDt(paymentProcessingDate);
				} else if (EPWFPaymentCommonWrapperHelper
						.getPaymentProcessDateTime(pay) != null) {
					reqDate = EPWFPaymentCommonWrapperHelper
							.getPaymentProcessDateTime(pay).getTime();

					paymentProcessingDate = PaymentValidationsHelper
							.determinePaymentProcessingDate(transactionType,
									paymentScheduleType, srcApplicationId,
									paymentMethod, reqDate);
					payment.setPaymentProcDt(paymentProcessingDate);

				}
			}

			// The schedule code is stored apart from the processing date and is one of the five
			// fields getProjectCode needs.
			if (EPWFPaymentCommonWrapperHelper.getPaymentScheduleType(pay) != null) {
				payment.setPaymentScheduleCd(EPWFPaymentCommonWrapperHelper
						.getPaymentScheduleType(pay).toString());
			}

			// Updating the Initial Status.
			payment
					.setPaymentStatusCd(EPWFReferenceDataConstants.PAYMENT_STATUS.Session_Initiated.toString());
			// cofirmAndPostPayment later checks this type for AD or AP to decide whether to
			// generate a serial number.
			if (EPWFPaymentCommonWrapperHelper.getPaymentTypeCode(pay) != null) {
				payment.setPaymentTypeCd(EPWFPaymentCommonWrapperHelper
						.getPaymentTypeCode(pay).toString());
			}

			payment
					.setSourceSysTransactionId(EPWFPaymentCommonWrapperHelper
							.getSrcSystemTranId(pay));
			payment
					.setTarCd(EPWFPaymentCommonWrapperHelper.getTaxAreaCode(pay));
			d = bigDecimalToDouble(EPWFPaymentCommonWrapperHelper.getTotalTaxAmt(pay));
			if (d != null) {
				payment.setTotalTaxAmt(d);
			}
			if (EPWFPaymentCommonWrapperHelper.getTaxExemptionId(pay) != null) {
				payment.setTaxExemptCd(EPWFPaymentCommonWrapperHelper
						.getTaxExemptionId(pay).toString());
			}
			payment
					.setVendorCustomerId(EPWFPaymentCommonWrapperHelper.getVendorCustomerId(pay));
			payment
					.setWalletReferenceVal(EPWFPaymentCommonWrapperHelper.getWalletRef(pay));

			// A missing flag counts as allowed: null or true stores Y, and only an explicit false
			// stores N; the card flag below follows the same rule.
			if (EPWFPaymentCommonWrapperHelper.getACHAllowedFlag(pay) == null
					|| EPWFPaymentCommonWrapperHelper.getACHAllowedFlag(pay)) {
				payment.setAchAllowedInd("Y");
			} else {
				payment.setAchAllowedInd("N");
			}

			if (EPWFPaymentCommonWrapperHelper.getCardAllowedFlag(pay) == null
					|| EPWFPaymentCommonWrapperHelper.getCardAllowedFlag(pay)) {
				payment.setCardAllowedInd("Y");
			} else {
				payment.setCardAllowedInd("N");
			}

			if (EPWFPaymentCommonWrapperHelper.getWalletType(pay) != null) {
				payment.setWalletTypeCd(EPWFPaymentCommonWrapperHelper
						.getWalletType(pay).toString());

			}
			if (EPWFPaymentCommonWrapperHelper.getPaymentInstrumentReferenceId(pay) != null) {
				payment.setPaymentInstrumentRefVal(EPWFPaymentCommonWrapperHelper
						.getPaymentInstrumentReferenceId(pay));
			}
			// Determine Vendor Code

			logger.info(new StringBuilder().append("inputChannelId :").append(inputChannelId).toString());
			logger.info(new StringBuilder().append("srcApplicationId : ").append(srcApplicationId).toString());
			// The vendor code depends only on input channel and source application; when the
			// lookup gives null, the vendor code stays unset.
			String vendorCd = MiscUtils.getPaymentVendorCd(inputChannelId,
					srcApplicationId, "VendorForPayment");

			if (vendorCd != null) {
				logger.info(new StringBuilder().append("vendorCd :").append(vendorCd).toString());
				payment.setVendorCd(vendorCd);
			}

			if (EPWFPaymentCommonWrapperHelper.getCardTypeCd(pay) != null) {

				payment.setCardTypeCd(EPWFPaymentCommonWrapperHelper
						.getCardTypeCd(pay));
			}

			// Determine project Code
			String projectCode = getProjectCode(payment);
			// The project code is looked up last because its cache key is built from fields set
			// above on the entity; a null result leaves it unset and the payment is still created.
			if (projectCode != null) {
				payment.setProjectCd(projectCode);
			}

			logger.debug(new StringBuilder().append("Payment=\n").append(payment.toString()).toString());


			PaymentDao pdb = (PaymentDao) ServiceLocator.getInstance().getEJB(
					"com.minozo.epwf.services.dao.PaymentDao");
			logger.info("createPaymentRecord (-)");
			// createCompletePayment returns the new payment id, which handleEventMessage uses to
			// read the record back.
			return (pdb.createCompletePayment(payment));

		} catch (Exception e) {
			// Any failure while mapping or saving sends alarm 4009 and is rethrown as an
			// EPWFProcessorException holding only the message, so handleEventMessage answers with
			// the internal error response.
			AlarmLogger.sendMessage("4009");
			logger.error(new StringBuilder().append("ERROR:\n")
					.append(MiscUtils.printStackTraceToString(e)).toString());
			logger.info("createPaymentRecord (-)");
														throw new EPWFProcessorException(
										null, e.getMessage());
		}
	}


	private Double bigDecimalToDouble(BigDecimal bd) {
		// Converts through the decimal string, so 12.50 becomes 12.5; null input, or a string
		// Double cannot parse, gives null instead of an exception.
		if (bd == null)
			return null;
		try {
			return Double.parseDouble(bd.toString());
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Retreive the projectCode.
	 * 
	 * @param pay
	 * @return String
	 * @throws Exception
	 */
	private String getProjectCode(Payment pay) throws Exception {
		ProjectCodeDef pcd;
		String key = null;
		ProjectCodeDefCache cache = ProjectCodeDefCache.getInstance();

		// All five codes used to build the cache key must be present. If any is null, alarm 4010
		// is sent and null is returned without consulting the cache.
		if ((pay.getSourceApplicationCd() == null)
				|| (pay.getInputChannelCd() == null)
				|| (pay.getPaymentScheduleCd() == null)
				|| (pay.getBillingApplicationCd() == null)
				|| (pay.getCustomerTypeCd() == null)) {
			AlarmLogger.sendMessage("4010");
			logger
					.error(new StringBuilder().append("The cache of ProjectCodeDef (").append(key).append(") is not in the database.")
					.toString());
			return null;
		}
		// buildKey reads these fields from the payment, so this method must run after
		// createPaymentRecord has set them.
		key = cache.buildKey(pay);
		logger
				.debug(new StringBuilder().append("\nProjectCodeDefCacheKey=[").append(key).append("]").toString());
		pcd = cache.getProjectCodeDef(key);
		if (pcd != null) {
			return pcd.getProjectCode();
		}
		// A key with no cached definition also sends alarm 4010 and returns null.
		AlarmLogger.sendMessage("4010");
		logger
				.error(new StringBuilder().append("The cache of ProjectCodeDef (").append(key).append( ") is not in the database.")
				.toString());

		return null; 
	}

	/**
	 * This method is used to copy an ErrorListDocument.ErrorList[] to another
	 * ErrorListDocument.ErrorList[].
	 * 
	 * @param first
	 *            ErrorListDocument.ErrorList[]
	 * @param second
	 *            ErrorListDocument.ErrorList[]
	 * 
	 * @return ErrorListDocument.ErrorList[] result, or null if either input is
	 *         null
	 */
	public ErrorListDocument.ErrorList[] copyErrorListArray(
			ErrorListDocument.ErrorList[] first,
			ErrorListDocument.ErrorList[] second) {

		ErrorListDocument.ErrorList[] result = (ErrorListDocument.ErrorList[]) null;
		// Returns null when either array is null, even if the other is not; two empty arrays give
		// an empty result.
		if (first == null || second == null) {
			return result;
		}
		// Elements of first keep their indexes and second follows on; with lengths 2 and 1,
		// second[0] lands at index 2.
		result = new ErrorListDocument.ErrorList[first.length + second.length];
		int i = 0;
		for (i = 0; i < first.length; i++) {
			result[i] = first[i];
		}
		for (i = 0; i < second.length; i++) {
			result[first.length + i] = second[i];
		}
		return result;
	}
	
	private void setPaymentInstrumentDetailsToNull(DirectPaymentRequestWrapper dirPayRequest){
		// Drops the payment instrument details from the wrapped request once the IBM step no
		// longer needs them.
		dirPayRequest.setPaymentInstrumentDetails(null);
	}
	private String errorOutPayment(Payment payment,
			DirectPaymentRequestWrapper dirPayRequest, String requestId,
			Long processId, EPWFProcessorException e) {
		try {
			PaymentDao pdb = (PaymentDao) ServiceLocator.getInstance().getEJB(
					"com.minozo.epwf.services.dao.PaymentDao");
			// The payment is reloaded by id so the status check sees what is stored. A Denied
			// status is kept; any other status is overwritten with Session_Error and merged.
			payment = EventHandlerHelper.getPaymentRecord(payment.getPaymentId());
			if (!payment.getPaymentStatusCd().equalsIgnoreCase(
					EPWFReferenceDataConstants.PAYMENT_STATUS.Denied.toString())){
				logger
						.error(" Updating the Payment Status to Session_Error ");
				payment
						.setPaymentStatusCd(EPWFReferenceDataConstants.PAYMENT_STATUS.Session_Error
								.toString());
				pdb.merge(payment);
			}
			// The sub process is started for every errored payment, whether it is Denied or
			// Session_Error.
			invokePaymentProcessSubProcess(payment, dirPayRequest, requestId,
					processId);

		} catch (Exception e1) {
			// If reloading, saving or starting the sub process fails, the internal error response
			// is returned and the exception's own error codes are not used.
			logger.error(new StringBuilder().append("ERROR:\n")
					.append(MiscUtils.printStackTraceToString(e1)).toString());
			logger.info("callRCRForInvarientId (-)");
			return buildInternalErrorResponse(requestId);
		}
		// Without error codes in the exception the caller gets the internal error response. With
		// them, buildFailureResponse lists those codes and, because the payment id is passed, adds
		// the stored payment.
		if (e.getErrorCodeList() == null
				|| e.getErrorCodeList().size() == 0) {
			logger
					.error("EPWFProcessorException occurred while calling the IBM for Card Authorize And Error code List is NULL");
			logger.info("callIBMForCARDAuthorize (-)");
			return buildInternalErrorResponse(requestId);
		}
		logger
				.error(
						"EPWFProcessorException occurred while calling the IBM for Card Authorize And Error code List is not null",
				e);
		logger.info("callIBMForCARDAuthorize (-)");
		return buildFailureResponse(e.getErrorCodeList(), requestId,
				payment.getPaymentId());
	}
	private void invokePaymentProcessSubProcess(Payment payment,
			DirectPaymentRequestWrapper dirPayRequest, String requestId,
			Long processId) throws Exception {
		try {
			logger.info("invokePaymentProcessSubProcess (+)");
			// Passes the process id, the payment id both as a string and as a Long, this handler's
			// simple class name, and null as the last argument.
			super.startProcess(processId, payment.getPaymentId().toString(),
					DirectPaymentHandler.class.getSimpleName(), payment
							.getPaymentId(), null);

		} catch (Exception e) {
			// On failure the payment passed in is set to Session_Error and merged, then the
			// exception is rethrown so the caller builds its own error response.
			logger.error(new StringBuilder().append("ERROR:\n")
					.append(MiscUtils.printStackTraceToString(e)).toString());
			PaymentDao pdb = (PaymentDao) ServiceLocator.getInstance().getEJB(
					"com.minozo.epwf.services.dao.PaymentDao");
			payment
					.setPaymentStatusCd(EPWFReferenceDataConstants.PAYMENT_STATUS.Session_Error
							.toString());
			pdb.merge(payment);
			logger.info("invokePaymentProcessSubProcess (-)");
			throw e;
		}
	}

}
