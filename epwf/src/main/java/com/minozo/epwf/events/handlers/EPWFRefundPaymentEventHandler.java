/*
 * Turns one refund request message into a stored refund payment and a reply, and returns the reply
 * as XML in every case. handleEventMessage parses the message, checks its schema and that its
 * source system is known. validateRequest then resolves and checks the original payment and the
 * amounts. createPaymentRecord stores a new Refund payment built from the original, and
 * callRefundPaymentService runs the refund workflow process, whose reply is returned.
 * validateRequest stores the resolved original payment id in the origPaymentId field, and
 * createPaymentRecord reads it, so validation must run first on the same handler instance for each
 * event.
 */
package com.minozo.epwf.events.handlers;

import com.minozo.epwf.bim.xmlSchema.TransactionStatusDocument;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.constants.EPWFCommonErrorCodes;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.validations.PaymentValidationsHelper;
import com.minozo.epwf.model.Address;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.EntityAllocation;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.PaymentAddress;
import com.minozo.epwf.model.PostingAllocation;
import com.minozo.epwf.services.cache.ApplicationDefCache;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.wrappers.WrapperHelper;
import com.minozo.epwf.wrappers.epwf.RefundPaymentRequestWrapper;
import com.minozo.epwf.wrappers.epwf.RefundPaymentResponseWrapper;
import com.minozo.epwf.wrappers.epwf.common.EPWFHeaderCommonWrapperHelper;
import com.minozo.epwf.xmlSchema.EPWFHeaderInfoDocument;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.listener.ExternalEventHandlerBase;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.workflow.event.EventHandlerException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlObject;

/**
 * Inherits from ExternalEventHandlerBase the workflow calls used here: createDocument,
 * getProcessId and launchProcessAsService.
 */
public class EPWFRefundPaymentEventHandler extends ExternalEventHandlerBase {
	private static Log logger = LogFactory.getLog(EPWFRefundPaymentEventHandler.class);
	/**
	 * Error codes put into ErrorList entries. 10000 covers schema failures, refund amounts out of
	 * range, and any exception caught in handleEventMessage.
	 */
	private static final String RESPONSE_ERROR_INVALID_XML = "10000";
	private static final String RESPONSE_ERROR_MISSING_REQUIRED_FIELD = "10001";
	private static final String RESPONSE_ERROR_SUB_SERVICE = "10002";
	private static final String RESPONSE_ERROR_PAYMENT_RECORD_NOT_FOUND = "10003";
	private static final String RESPONSE_ERROR_INVALID_PAYMENT_RECORD_TRANSACTION_TYPE = "10009";
	/**
	 * Fixed text for the ErrorList entry built when the refund process call throws in
	 * callRefundPaymentService.
	 */
	private static final String RESPONSE_ERROR_SUB_SERVICE_MSG = "Received an Error calling EPWF Refund Payment Service";

	/**
	 * Set by validateRequest once the original payment is found, and read by createPaymentRecord
	 * to load that payment. Without a prior validation on this instance it holds null or the value
	 * left by an earlier event. The local variable of the same name in handleEventMessage is a
	 * different variable.
	 */
	Long origPaymentId = null;
	
	/**
	 * Deprecation is suppressed for new Long(String). Failures return early with status F and an
	 * ErrorList, in this order: schema, source system, business validation, record creation,
	 * process call. The process reply is returned only when its status is S or F.
	 */
	@SuppressWarnings("deprecation")
	public String handleEventMessage(String inXml, XmlObject xmlBean, Map<String, String> metaInfo) throws EventHandlerException {
		if (logger.isInfoEnabled()) {
			logger.info(EPWFLogFormatter.logXmlStr(this.getClass().getSimpleName(), "EVENT", inXml, "", ""));
		}
		RefundPaymentRequestWrapper request = null;
		RefundPaymentResponseWrapper response = null;
		// Used in failure headers when parsing fails before the real request id is read.
		String requestId = "UNKNOWN";
		// Taken only from the request's OriginalPaymentId, so it stays null when the request uses
		// VendorOriginalPaymentId. It is used only in the catch-block log line.
		Long origPaymentId = null;
		Long newPaymentId = null;
		try {
			// A missing or non-numeric DocumentID throws NumberFormatException here. The catch
			// below reports it as code 10000 with the exception message.
			Long eventInstanceId = new Long(metaInfo.get("DocumentID"));
			request = new RefundPaymentRequestWrapper(inXml);
			origPaymentId = request.getOriginalPaymentId();
			requestId = EPWFHeaderCommonWrapperHelper.getRequestId(request.getEPWFHeaderInfo());
			// When schema validation fails, the wrapper's own error message becomes the single
			// 10000 error.
			if (!request.validate()) {
				logger.info("INVALID XML in Refund Request.");
				com.minozo.epwf.bim.xmlSchema.ErrorListDocument.ErrorList eList = EventHandlerHelper.buildErrorList(
						RESPONSE_ERROR_INVALID_XML, request.getRequestWrapperErrorMessage());
				ArrayList<com.minozo.epwf.bim.xmlSchema.ErrorListDocument.ErrorList> errorArrayList = new ArrayList<com.minozo.epwf.bim.xmlSchema.ErrorListDocument.ErrorList>();
				errorArrayList.add(eList);
				response = createFailedResponseWrapper(requestId,
						errorArrayList.toArray(new com.minozo.epwf.bim.xmlSchema.ErrorListDocument.ErrorList[] {}));
				if (logger.isInfoEnabled()) {
					logger.info(EPWFLogFormatter.logXmlStr(this.getClass().getSimpleName(), "EVENT_RESPONSE",
							response.getXml(), "", ""));
				}
				return response.getXml();
			} else {
				// Checking message source system code
				if (MiscUtils.isStringNullOrEmpty(request.getEPWFHeaderInfo().getMessageSrcSystem())) {
					// An empty or null source system is rejected as an authorization error before
					// any database work.
					com.minozo.epwf.bim.xmlSchema.ErrorListDocument.ErrorList el = EventHandlerHelper.buildErrorList(
							EPWFCommonErrorCodes.AUTHORIZATION_ERROR,
							"EPWF AUTHORIZATION ERROR. INVALID MESSAGE SOURCE SYSTEM CODE");
					ArrayList<com.minozo.epwf.bim.xmlSchema.ErrorListDocument.ErrorList> errorArrayList = new ArrayList<com.minozo.epwf.bim.xmlSchema.ErrorListDocument.ErrorList>();
					errorArrayList.add(el);
					response = createFailedResponseWrapper(requestId,
							errorArrayList.toArray(new com.minozo.epwf.bim.xmlSchema.ErrorListDocument.ErrorList[] {}));
					return response.getXml();
				} else if (ApplicationDefCache.getInstance()
						.getApplicationDef(request.getEPWFHeaderInfo().getMessageSrcSystem()) == null) {
					// A source system that is not registered in ApplicationDefCache gets the same
					// authorization error as an empty one.
					com.minozo.epwf.bim.xmlSchema.ErrorListDocument.ErrorList el = EventHandlerHelper.buildErrorList(
							EPWFCommonErrorCodes.AUTHORIZATION_ERROR,
							"EPWF AUTHORIZATION ERROR. INVALID MESSAGE SOURCE SYSTEM CODE");
					ArrayList<com.minozo.epwf.bim.xmlSchema.ErrorListDocument.ErrorList> errorArrayList = new ArrayList<com.minozo.epwf.bim.xmlSchema.ErrorListDocument.ErrorList>();
					errorArrayList.add(el);
					response = createFailedResponseWrapper(requestId,
							errorArrayList.toArray(new com.minozo.epwf.bim.xmlSchema.ErrorListDocument.ErrorList[] {}));
					return response.getXml();
				}
			}
			logger.info("VALID XML in Refund Request.");
			// Null or an empty array means the request passed. Otherwise the array goes straight
			// into the failed response.
			com.minozo.epwf.bim.xmlSchema.ErrorListDocument.ErrorList[] el = validateRequest(request);
			if (el != null && el.length > 0) {
				response = createFailedResponseWrapper(requestId, el);
				if (logger.isInfoEnabled()) {
					logger.info(EPWFLogFormatter.logXmlStr(this.getClass().getSimpleName(), "EVENT_RESPONSE",
							response.getXml(), "", ""));
				}
				return response.getXml();
			}
			logger.info("VALID Refund Request.");
			newPaymentId = createPaymentRecord(request);
			logger.info("PaymentId of the New Refund Payment Record=" + newPaymentId);
			if (newPaymentId != null) {
				// The new refund payment id is passed as the master request id, which ties the
				// stored document and the process run to that record.
				response = callRefundPaymentService(request, eventInstanceId, newPaymentId.toString());
				if (response != null) {
					// Status S and F replies are returned unchanged, including the F reply that
					// callRefundPaymentService builds itself on an exception. Any other status is
					// replaced by a generic 10002 failure.
					if (TransactionStatusDocument.TransactionStatus.S.toString().equalsIgnoreCase(
							response.getTransactionStatus().toString()))
						return response.getXml();
					else if (TransactionStatusDocument.TransactionStatus.F.toString().equalsIgnoreCase(
							response.getTransactionStatus().toString()))
						return response.getXml();
					else {
						com.minozo.epwf.bim.xmlSchema.ErrorListDocument.ErrorList eList = EventHandlerHelper.buildErrorList(
								RESPONSE_ERROR_SUB_SERVICE, "Internal Error, please try again.");
						ArrayList<com.minozo.epwf.bim.xmlSchema.ErrorListDocument.ErrorList> errorArrayList = new ArrayList<com.minozo.epwf.bim.xmlSchema.ErrorListDocument.ErrorList>();
						errorArrayList.add(eList);
						response = createFailedResponseWrapper(requestId,
								errorArrayList.toArray(new com.minozo.epwf.bim.xmlSchema.ErrorListDocument.ErrorList[] {}));
						if (logger.isInfoEnabled()) {
							logger.info(EPWFLogFormatter.logXmlStr(this.getClass().getSimpleName(), "EVENT_RESPONSE",
									response.getXml(), "", ""));
						}
						return response.getXml();
					}
				} else {
					// A null reply means the process returned no response variable. The newly
					// created payment id is logged with the failure.
					com.minozo.epwf.bim.xmlSchema.ErrorListDocument.ErrorList eList = EventHandlerHelper.buildErrorList(
							RESPONSE_ERROR_SUB_SERVICE, "Internal Error, please try again.");
					ArrayList<com.minozo.epwf.bim.xmlSchema.ErrorListDocument.ErrorList> errorArrayList = new ArrayList<com.minozo.epwf.bim.xmlSchema.ErrorListDocument.ErrorList>();
					errorArrayList.add(eList);
					response = createFailedResponseWrapper(requestId,
							errorArrayList.toArray(new com.minozo.epwf.bim.xmlSchema.ErrorListDocument.ErrorList[] {}));
					if (logger.isInfoEnabled()) {
						logger.info(EPWFLogFormatter.logXmlStr(this.getClass().getSimpleName(), "EVENT_RESPONSE",
								response.getXml(), "", newPaymentId + ""));
					}
					return response.getXml();
				}
			} else {
				logger.info("Exception while creating a Refund Record.");
				com.minozo.epwf.bim.xmlSchema.ErrorListDocument.ErrorList eList = EventHandlerHelper.buildErrorList(
						RESPONSE_ERROR_SUB_SERVICE, "Internal Error, please try again.");
				ArrayList<com.minozo.epwf.bim.xmlSchema.ErrorListDocument.ErrorList> errorArrayList = new ArrayList<com.minozo.epwf.bim.xmlSchema.ErrorListDocument.ErrorList>();
				errorArrayList.add(eList);
				response = createFailedResponseWrapper(requestId,
						errorArrayList.toArray(new com.minozo.epwf.bim.xmlSchema.ErrorListDocument.ErrorList[] {}));
				if (logger.isInfoEnabled()) {
					logger.info(EPWFLogFormatter.logXmlStr(this.getClass().getSimpleName(), "EVENT_RESPONSE",
							response.getXml(), "", ""));
				}
				return response.getXml();
			}
		} catch (Exception e) {
			// Catches any exception from the steps above, including parsing and the cache lookup.
			// It sends alarm 4026 and reports the exception message under code 10000, whatever the
			// cause.
			AlarmLogger.sendMessage("4026");
			logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));
			com.minozo.epwf.bim.xmlSchema.ErrorListDocument.ErrorList eList = EventHandlerHelper.buildErrorList(
					RESPONSE_ERROR_INVALID_XML, e.getMessage());
			ArrayList<com.minozo.epwf.bim.xmlSchema.ErrorListDocument.ErrorList> errorArrayList = new ArrayList<com.minozo.epwf.bim.xmlSchema.ErrorListDocument.ErrorList>();
			errorArrayList.add(eList);
			response = createFailedResponseWrapper(requestId,
					errorArrayList.toArray(new com.minozo.epwf.bim.xmlSchema.ErrorListDocument.ErrorList[] {}));
			if (logger.isInfoEnabled()) {
				logger.info(EPWFLogFormatter.logXmlStr(this.getClass().getSimpleName(), "EVENT_RESPONSE",
						response.getXml(), "", origPaymentId + ""));
			}
			return response.getXml();
		}
	}

	/**
	 * Runs checks in a fixed order and returns a one-element array for the first failure, or null
	 * when all pass. For example, a request carrying both OriginalPaymentId and
	 * VendorOriginalPaymentId fails at once with 10010 and no database lookup. Only the lookup
	 * part is inside the try; later checks run after the original payment is known.
	 */
	private com.minozo.epwf.bim.xmlSchema.ErrorListDocument.ErrorList[] validateRequest(RefundPaymentRequestWrapper request) {
		com.minozo.epwf.bim.xmlSchema.ErrorListDocument.ErrorList[] arr = null;
		Payment origPayment = null;
		PaymentDao pdb;
		ArrayList<com.minozo.epwf.bim.xmlSchema.ErrorListDocument.ErrorList> elArrayList = new ArrayList<com.minozo.epwf.bim.xmlSchema.ErrorListDocument.ErrorList>();
		com.minozo.epwf.bim.xmlSchema.ErrorListDocument.ErrorList el = null;
		try {
			// An exception from the DAO lookup or the queries below is reported as 10003 with a
			// database-connection message, not as not-found.
			pdb = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			// Exactly one of the two ids must be present. Both missing or both present fails with
			// 10010.
			if ((request.getOriginalPaymentId() == null && request.getVendorOriginalPaymentId() == null)
					|| (request.getOriginalPaymentId() != null && request.getVendorOriginalPaymentId() != null)) {
				el = EventHandlerHelper
						.buildErrorList(
								"10010",
								"Any one element OriginalPaymentId or VendorOriginalPaymentId must be present on the request");
				elArrayList.add(el);
				return elArrayList.toArray(new com.minozo.epwf.bim.xmlSchema.ErrorListDocument.ErrorList[] {});
			}
			if (request.getOriginalPaymentId() != null) {
				logger.info("request.getOriginalPaymentId() :::" + request.getOriginalPaymentId());
				origPayment = pdb.findEntityById(request.getOriginalPaymentId());
				logger.info("origPayment1111 :::" + origPayment);
			} else if (request.getVendorOriginalPaymentId() != null) {
				// Vendor ids are looked up with the vendor code "POS". More than one match gives
				// 10011, none gives 10012, and exactly one is used as the original.
				List<Payment> origPayments = pdb.getEPWFOriginalPaymentsByIdAndVendor(
						request.getVendorOriginalPaymentId(), "POS");
				if (origPayments.size() > 1) {
					el = EventHandlerHelper.buildErrorList("10011",
							"More than 1 Original Payments found for VendorPaymentId ["
									+ request.getVendorOriginalPaymentId() + "] in the EPWF database");
					elArrayList.add(el);
					return elArrayList.toArray(new com.minozo.epwf.bim.xmlSchema.ErrorListDocument.ErrorList[] {});
				} else if (origPayments.size() == 0) {
					el = EventHandlerHelper.buildErrorList("10012",
							"Payment for VendorOriginalPaymentId [" + request.getVendorOriginalPaymentId()
									+ "] is not found in the EPWF database");
					elArrayList.add(el);
					return elArrayList.toArray(new com.minozo.epwf.bim.xmlSchema.ErrorListDocument.ErrorList[] {});
				}
				origPayment = origPayments.get(0);
			}
			// Reached with null only when the direct id lookup found nothing. The vendor path has
			// already returned on zero matches.
			if (origPayment == null) {
				el = EventHandlerHelper.buildErrorList(RESPONSE_ERROR_PAYMENT_RECORD_NOT_FOUND,
						"The Original Payment Id [" + request.getOriginalPaymentId()
								+ "] is not found in the EPWF database");
				elArrayList.add(el);
				return elArrayList.toArray(new com.minozo.epwf.bim.xmlSchema.ErrorListDocument.ErrorList[] {});
			}
		} catch (Exception e) {
			logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));
			el = EventHandlerHelper.buildErrorList(RESPONSE_ERROR_PAYMENT_RECORD_NOT_FOUND,
					"Error with EPWF database connection.");
			elArrayList.add(el);
			return elArrayList.toArray(new com.minozo.epwf.bim.xmlSchema.ErrorListDocument.ErrorList[] {});
		}
		// Sets the shared field from the found record, so createPaymentRecord loads the same
		// payment whichever id the request carried.
		origPaymentId = origPayment.getPaymentId();
		logger.info("Transaction Type code :::" + origPayment.getTransactionTypCd());
		logger.info("origPayment2222 :::" + origPayment);
		// Only records whose transaction type equals Payment (ignoring case) can be refunded, so a
		// Refund record cannot itself be refunded.
		if (!origPayment.getTransactionTypCd().equalsIgnoreCase(
				EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Payment.toString())) {
			el = EventHandlerHelper.buildErrorList(RESPONSE_ERROR_INVALID_PAYMENT_RECORD_TRANSACTION_TYPE,
					"Refund is allowed only on a Payment Record. The Record with PaymentId ["
							+ request.getOriginalPaymentId() + "] is not a Payment Record.");
			elArrayList.add(el);
			return elArrayList.toArray(new com.minozo.epwf.bim.xmlSchema.ErrorListDocument.ErrorList[] {});
		} else if (request.getConvenienceFeeAmt() == null) {
			el = EventHandlerHelper.buildErrorList(RESPONSE_ERROR_MISSING_REQUIRED_FIELD,
					"The Convenience Amount should not be null");
			elArrayList.add(el);
			return elArrayList.toArray(new com.minozo.epwf.bim.xmlSchema.ErrorListDocument.ErrorList[] {});
		} else if (request.getTotalTaxAmt() == null) {
			el = EventHandlerHelper.buildErrorList(RESPONSE_ERROR_MISSING_REQUIRED_FIELD,
					"The Total Tax Amount should not be null");
			elArrayList.add(el);
			return elArrayList.toArray(new com.minozo.epwf.bim.xmlSchema.ErrorListDocument.ErrorList[] {});
		} else if (request.getRefundPaymentAmt() == null) {
			el = EventHandlerHelper.buildErrorList(RESPONSE_ERROR_MISSING_REQUIRED_FIELD,
					"The Refund Amount should not be null");
			elArrayList.add(el);
			return elArrayList.toArray(new com.minozo.epwf.bim.xmlSchema.ErrorListDocument.ErrorList[] {});
		} else {
			// Bounds the refund by BigDecimal comparison. A refund of 0.005 compares as -1 against
			// 0.01 and is rejected, while 0.01 compares as 0 and passes.
			BigDecimal decStr = new BigDecimal(MiscUtils.getNotNullString(WrapperHelper.getXmlValue(request.getRefundPaymentAmt())));
			BigDecimal dec = new BigDecimal("0.01");
			int c = decStr.compareTo(dec);
			if (c < 0) { // Less than
				el = EventHandlerHelper.buildErrorList(RESPONSE_ERROR_INVALID_XML,
						"Refund Payment Amount cannot be less than 0.01");
				elArrayList.add(el);
				return elArrayList.toArray(new com.minozo.epwf.bim.xmlSchema.ErrorListDocument.ErrorList[] {});
			}
			Object origAmt = origPayment.getPaymentAmt();
			// The upper bound uses the original amount's toString. With an original of 50.0, a
			// refund of 50.01 compares as 1 and is rejected, while 50.00 compares as 0 and passes.
			// A null original amount skips this bound.
			if (origAmt != null && decStr.compareTo(new BigDecimal(origAmt.toString())) > 0) { // Greater than
				el = EventHandlerHelper.buildErrorList(RESPONSE_ERROR_INVALID_XML,
						"Refund Payment Amount cannot be greater than the Original Payment Amount");
				elArrayList.add(el);
				return elArrayList.toArray(new com.minozo.epwf.bim.xmlSchema.ErrorListDocument.ErrorList[] {});
			}
		}
		
		// Both null and empty user ids are rejected with 10001.
		if (request.getUserId() == null || "".equals(request.getUserId())) {
			el = EventHandlerHelper.buildErrorList(RESPONSE_ERROR_MISSING_REQUIRED_FIELD,
					"The UserId should not be null");
			elArrayList.add(el);
			return elArrayList.toArray(new com.minozo.epwf.bim.xmlSchema.ErrorListDocument.ErrorList[] {});
		} else if ("".equals(request.getEPWFHeaderInfo().getMessageSrcSystem())
				|| request.getEPWFHeaderInfo().getMessageSrcSystem() == null) {
			// Checks the empty string first, so a null source system reaches the null test without
			// a method call on it.
			el = EventHandlerHelper.buildErrorList(RESPONSE_ERROR_MISSING_REQUIRED_FIELD,
					"The Message Source system in the Request header should not be null");
			elArrayList.add(el);
			return elArrayList.toArray(new com.minozo.epwf.bim.xmlSchema.ErrorListDocument.ErrorList[] {});
		}
		// Refunds are not allowed on payments made in cash
		if (EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CASH.name().equalsIgnoreCase(origPayment.getPaymentMethodCd())){
			el = EventHandlerHelper.buildErrorList("10013",
					"Refund is not allowed on Payment for which PaymentMethod is CASH");
			elArrayList.add(el);
			return elArrayList.toArray(new com.minozo.epwf.bim.xmlSchema.ErrorListDocument.ErrorList[] {});
		}
		// Reject a duplicate refund for the same vendor payment
		if (request.getVendorOriginalPaymentId() != null) {
			// Runs only for requests identified by vendor payment id. The helper's non-null array,
			// meaning a Refund already exists for this vendor payment id and the original's vendor
			// code, is returned as-is.
			arr = PaymentValidationsHelper.checkForDupPmtsByVendPayIdVendCdAndTransType(request
					.getVendorOriginalPaymentId().toString(), origPayment.getVendorCd(), EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Refund
					.name());
			if (arr != null) {
				return arr;
			}
		}
		if (elArrayList.size() > 0) {
			return elArrayList.toArray(new com.minozo.epwf.bim.xmlSchema.ErrorListDocument.ErrorList[] {});
		}
		// handleEventMessage treats this null the same as an empty array: the request is valid.
		return null; // Since no errors
	}

	/**
	 * Stores the request XML as a document tied to the event instance and passes it to the
	 * RefundPaymentService process as variable RefundPaymentService_SubmitRefundReq. It returns
	 * the parsed value of the response variable RefundPaymentService_SubmitRefundSubSvcData, or
	 * null when the process gives none.
	 */
	private RefundPaymentResponseWrapper callRefundPaymentService(RefundPaymentRequestWrapper request, Long eventInstanceId, String masterRequestId) {
		String resp = null;
		try {
			Map<String, Object> processVarMap = new HashMap<String, Object>();
			DocumentReference docRef = super.createDocument(XmlObject.class.getName(),
					request.getXmlBean(), "EXTERNAL_EVENT_INSTANCE", eventInstanceId, new Long(0), masterRequestId,
					null);
			// If no document reference is created, the process is launched without the request
			// variable.
			if (docRef != null)
				processVarMap.put("RefundPaymentService_SubmitRefundReq", docRef);
			Long processId = getProcessId("RefundPaymentService");
			resp = super.launchProcessAsService(processId, eventInstanceId, masterRequestId, processVarMap,
									"RefundPaymentService_SubmitRefundSubSvcData");
			// Null goes back to handleEventMessage, which answers with a generic 10002 failure.
			if (resp == null) {
				return null;
			} else {
				logger.info("\nResp from RefundPaymentService=\n" + resp);
				return new RefundPaymentResponseWrapper(resp);
			}
		} catch (Exception e) {
			// On any exception, sends alarm 4027 and returns a status F reply with code 10002. The
			// caller passes this reply through unchanged. Its header uses the request id read
			// directly from the request header.
			AlarmLogger.sendMessage("4027");
			logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));
			RefundPaymentResponseWrapper responseWrapper = new RefundPaymentResponseWrapper();
			ArrayList<com.minozo.epwf.bim.xmlSchema.ErrorListDocument.ErrorList> errorArrayList = new ArrayList<com.minozo.epwf.bim.xmlSchema.ErrorListDocument.ErrorList>();
			com.minozo.epwf.bim.xmlSchema.ErrorListDocument.ErrorList el = com.minozo.epwf.bim.xmlSchema.ErrorListDocument.ErrorList.Factory
					.newInstance();
			el.setErrorCode(RESPONSE_ERROR_SUB_SERVICE);
			el.setErrorMessage(RESPONSE_ERROR_SUB_SERVICE_MSG);
			errorArrayList.add(el);
			responseWrapper = createFailedResponseWrapper(request.getEPWFHeaderInfo().getRequestId(),
					errorArrayList.toArray(new com.minozo.epwf.bim.xmlSchema.ErrorListDocument.ErrorList[] {}));
			logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));
			return responseWrapper;
		}
	}
	
	/**
	 * Loads the complete original payment by the id validateRequest stored. It builds a Refund
	 * payment with status Refund_Initiated, the request's amounts and reason, and a link back to
	 * the original, then copies the original's attributes and child sets. The whole record is
	 * saved in one createCompletePayment call, whose id is returned. Any exception sends alarm
	 * 4028 and returns null.
	 */
	@SuppressWarnings("deprecation")
	private Long createPaymentRecord(RefundPaymentRequestWrapper request) {
		Payment p = null;
		Payment origPaymentRec = null;
		try {
			PaymentDao paymentDAO = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			//Getting the original payment record from the database
			origPaymentRec = paymentDAO.getCompletePayment(this.origPaymentId);
			//Creating a new Payment object with the corresponding details from original payment record to store in the database
			p = new Payment();
			// Amounts are parsed as doubles. A value that does not parse throws, which ends in the
			// catch and a null return.
			String convFeeAmt = MiscUtils.getNotNullString(WrapperHelper.getXmlValue(request.getConvenienceFeeAmt()));
			if (convFeeAmt != null)
				p.setConvenienceFeeAmt(Double.parseDouble(convFeeAmt));
						
			String refundAmt = MiscUtils.getNotNullString(WrapperHelper.getXmlValue(request.getRefundPaymentAmt()));
			if (refundAmt != null)				
				p.setPaymentAmt((Double.parseDouble(refundAmt)));
				
			String taxAmt = MiscUtils.getNotNullString(WrapperHelper.getXmlValue(request.getTotalTaxAmt()));
			if (taxAmt != null)
				p.setTotalTaxAmt(Double.parseDouble(taxAmt));
					
			if (request.getRefundRequestReasonCd() != null )
				p.setRefundRequestReasonCd(request.getRefundRequestReasonCd());
						
			// The processing date comes from the helper, given the Refund type, the request's
			// source system, and the original's schedule, method and processing date.
			p.setPaymentProcDt(PaymentValidationsHelper.determinePaymentProcessingDate(EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Refund
					.toString(), origPaymentRec.getPaymentScheduleCd(), request.getEPWFHeaderInfo().getMessageSrcSystem(), 
					origPaymentRec.getPaymentMethodCd(), origPaymentRec.getPaymentProcDt() ));
			p.setPaymentStatusCd(EPWFReferenceDataConstants.PAYMENT_STATUS.Refund_Initiated
					.toString());
			p.setTransactionTypCd(EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Refund.toString());
			// This one AuditingFields instance is shared by the payment, its addresses and its
			// entity allocations. Posting allocations get their own new instances.
			AuditingFields af = new AuditingFields();
			if (request.getUserId() != null || request.getUserId() != "")
				af.setCreatedBy(request.getUserId());
			p.setAuditFields(af);;
			// Links the refund to the original payment.
			p.setAssociatedPaymentId(origPaymentRec.getPaymentId());
			if(origPaymentRec.getPaymentTypeCd() != null)
					p.setPaymentTypeCd(origPaymentRec.getPaymentTypeCd());
			if ( origPaymentRec.getBillingApplicationAccntId() != null )
						p.setBillingApplicationCd(origPaymentRec.getBillingApplicationCd());
			if(origPaymentRec.getCardTypeCd() != null) 
						p.setCardTypeCd(origPaymentRec.getCardTypeCd());			
			if(origPaymentRec.getDestApplicationCd() != null) 
						p.setDestApplicationCd(origPaymentRec.getDestApplicationCd());
			if(origPaymentRec.getCreatedApplicationCd() != null) 
						p.setCreatedApplicationCd(origPaymentRec.getCreatedApplicationCd());
			if(origPaymentRec.getLastModApplicationCd() != null) 
						p.setLastModApplicationCd(origPaymentRec.getLastModApplicationCd());
			if(origPaymentRec.getPaymentMethodCd() != null) 
						p.setPaymentMethodCd(origPaymentRec.getPaymentMethodCd());
			if(origPaymentRec.getPaymentScheduleCd() != null) 
						p.setPaymentScheduleCd(origPaymentRec.getPaymentScheduleCd());
			if(origPaymentRec.getConsentMediumCd() != null) 
						p.setConsentMediumCd(origPaymentRec.getConsentMediumCd());
			if(origPaymentRec.getCustomerTypeCd() != null) 
						p.setCustomerTypeCd(origPaymentRec.getCustomerTypeCd());
			if(origPaymentRec.getVendorCustomerTypeCd() != null) 
						p.setVendorCustomerTypeCd(origPaymentRec.getVendorCustomerTypeCd());	
			if(origPaymentRec.getProjectCd() != null) 
						p.setProjectCd(origPaymentRec.getProjectCd());
			if(origPaymentRec.getAcctRegionTypeCd() != null) 
						p.setAcctRegionTypeCd(origPaymentRec.getAcctRegionTypeCd());
			if(origPaymentRec.getCardLevelVal() != null) 
						p.setCardLevelVal(origPaymentRec.getCardLevelVal());
			if(origPaymentRec.getBankAcctTypeCd() != null) 
							p.setBankAcctTypeCd(origPaymentRec.getBankAcctTypeCd());
			if(origPaymentRec.getPaymentVerificationRefVal() != null) 
							p.setPaymentVerificationRefVal(origPaymentRec.getPaymentVerificationRefVal());
			if(origPaymentRec.getCheckNo() != null) 
							p.setCheckNo(origPaymentRec.getCheckNo());
			if(origPaymentRec.getVendorPaymentId() != null) 
							p.setVendorPaymentId(origPaymentRec.getVendorPaymentId());
			// Unlike the guarded copies above, these copy the original values as they are, nulls
			// included.
			p.setBillingApplicationAccntId(origPaymentRec.getBillingApplicationAccntId());			
			p.setBusinessNm(origPaymentRec.getBusinessNm());
			p.setEmailAdrs(origPaymentRec.getEmailAdrs());
			p.setFirstNm(origPaymentRec.getFirstNm());
			p.setLastNm(origPaymentRec.getLastNm());
			p.setInitiatingIp(origPaymentRec.getInitiatingIp());
			p.setMaskedPaymentAcctNo(origPaymentRec.getMaskedPaymentAcctNo());
			p.setOrderNo(origPaymentRec.getOrderNo());
			p.setPayerFirstName(origPaymentRec.getPayerFirstName());
			p.setPayerLastName(origPaymentRec.getPayerLastName());
			p.setPaymentProcessMethodCd(origPaymentRec.getPaymentProcessMethodCd());
			p.setSecCd(origPaymentRec.getSecCd());
			p.setStatusReasonCd(origPaymentRec.getStatusReasonCd());
			p.setTaxExemptCd(origPaymentRec.getTaxExemptCd());
			p.setAchAllowedInd(origPaymentRec.getAchAllowedInd());
			p.setSourceSysTransactionId(origPaymentRec.getSourceSysTransactionId());
			p.setTarCd(origPaymentRec.getTarCd());			
			p.setVendorCustomerId(origPaymentRec.getVendorCustomerId());			
			p.setWalletReferenceVal(origPaymentRec.getWalletReferenceVal());
			p.setPaymentInstrumentRefVal(origPaymentRec.getPaymentInstrumentRefVal());
			p.setWalletTypeCd(origPaymentRec.getWalletTypeCd());
			p.setSourceApplicationCd(origPaymentRec.getSourceApplicationCd());
			p.setInputChannelCd(origPaymentRec.getInputChannelCd()); 
			//Creating a new Payment Address Set 			
			PaymentAddress refundPaymentAddress = null;
			EntityAllocation refundEntityAllocation = null;
			Address address = null;
			// Each original address link becomes a new PaymentAddress owned by the refund. The new
			// link references the same Address object as the original, with the same type and
			// dates.
			HashSet<PaymentAddress> refundPaymentAddresses = new HashSet<PaymentAddress>();
			Set<PaymentAddress> paymentAddresses = origPaymentRec.getPaymentAddresses();
			if(paymentAddresses != null){
			    for(PaymentAddress paymentAddress : paymentAddresses){
			    	address = null;
			    	if(paymentAddress.getAddress() != null)
			    		address = paymentAddress.getAddress();
					refundPaymentAddress = new PaymentAddress();
					refundPaymentAddress.setPayment(p);
				    refundPaymentAddress.setAddress(address);	
					refundPaymentAddress.setAddressTypeCd(paymentAddress.getAddressTypeCd());
					refundPaymentAddress.setAuditFields(af);	
					refundPaymentAddress.setEffectiveDt(paymentAddress.getEffectiveDt());
					refundPaymentAddress.setEndDt(paymentAddress.getEndDt());
					refundPaymentAddresses.add(refundPaymentAddress);
			    }
			}
			p.setPaymentAddresses(refundPaymentAddresses);
			
 			//Creating a new Entity allocation set
			HashSet<EntityAllocation> refundEntityAllocationSet = new HashSet<EntityAllocation>();
			// Entity allocations keep the original allocation amounts and are not scaled to the
			// refund amount.
			Set<EntityAllocation> entityAllocations = origPaymentRec.getEntityAllocations();
			if ( entityAllocations != null ) {
			    for(EntityAllocation entity : entityAllocations){
			    	refundEntityAllocation = new EntityAllocation();
			    	refundEntityAllocation.setAllocationAmt(entity.getAllocationAmt());
			    	refundEntityAllocation.setAuditFields(af);
			    	refundEntityAllocation.setEntityCd(entity.getEntityCd());
			    	refundEntityAllocation.setPayment(p);
			        refundEntityAllocationSet.add(refundEntityAllocation);
			    }
			}			
			p.setEntityAllocations(refundEntityAllocationSet);
			//Adding vendor code
			if(origPaymentRec.getVendorCd() != null)
			p.setVendorCd(origPaymentRec.getVendorCd());
			//Creating a new Posting allocations set
			PostingAllocation refundPosAlloc = null;					
			// With non-empty postings and a billing application other than PPP, each original
			// posting is copied with its original total. Otherwise one posting is made on the
			// payment's billing account. For PPP its total is the refund amount: an original of
			// 100 refunded by 40 posts 40. For others it is the original payment amount, so an
			// original of 100 with no postings posts 100.
			HashSet<PostingAllocation> postingAllocationSet = new HashSet<PostingAllocation>();
 			if (origPaymentRec != null){
 				if (origPaymentRec.getPostingAllocations() != null && !origPaymentRec.getPostingAllocations().isEmpty() && 
						!origPaymentRec.getBillingApplicationCd().equalsIgnoreCase(EPWFReferenceDataConstants.APPLICATION_CD.PPP.toString())){
 					for (PostingAllocation origPmtPosAlloc : origPaymentRec.getPostingAllocations()   ){
 						refundPosAlloc = new PostingAllocation();
 						refundPosAlloc.setPayment(p);
 						refundPosAlloc.setBillingAppAcctId(origPmtPosAlloc.getBillingAppAcctId());
 						refundPosAlloc.setBillingAppCd(origPmtPosAlloc.getBillingAppCd());
 						refundPosAlloc.setTotalAmt(origPmtPosAlloc.getTotalAmt());
 						refundPosAlloc.setAuditFields(new AuditingFields());
 						postingAllocationSet.add(refundPosAlloc);
 					}
 				}else {
 					refundPosAlloc = new PostingAllocation();
 	 				refundPosAlloc.setPayment(p);
 					refundPosAlloc.setBillingAppAcctId(origPaymentRec.getBillingApplicationAccntId());
 					refundPosAlloc.setBillingAppCd(origPaymentRec.getBillingApplicationCd());
					if (origPaymentRec.getBillingApplicationCd().equalsIgnoreCase(EPWFReferenceDataConstants.APPLICATION_CD.PPP.toString())){					
						refundPosAlloc.setTotalAmt(Double.parseDouble(refundAmt));
					} else {
						refundPosAlloc.setTotalAmt(origPaymentRec.getPaymentAmt());
					}	
 					refundPosAlloc.setAuditFields(new AuditingFields());
 					postingAllocationSet.add(refundPosAlloc);
 				}
 			}
 			p.setPostingAllocations(postingAllocationSet);
 			// Logged before the combo indicator and bank fields below are set, so this log line
 			// does not show them.
 			logger.info("Payment=\n"+p.toString());
 			//Copy the Combined Acct Indicator value from orig record to refund record
 			if(origPaymentRec.getComboAcctInd() != null) 
			p.setComboAcctInd(origPaymentRec.getComboAcctInd());
 			//Copy the bank account number value from orig record to refund record
 			if(origPaymentRec.getBankAcctNum() != null) 
			p.setBankAcctNum(origPaymentRec.getBankAcctNum());
 			//Copy the bank routing number value from orig record to refund record
 			if(origPaymentRec.getBankRoutingCd() != null) 
			p.setBankRoutingCd(origPaymentRec.getBankRoutingCd());
 			// Saves the payment together with its address, entity and posting allocation sets. The
 			// returned id becomes the caller's newPaymentId.
 			return paymentDAO.createCompletePayment(p);
		} catch (Exception e) {
			AlarmLogger.sendMessage("4028");
			logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));
			return null;
		}
	}

	/**
	 * Every failure reply has source system "EPWF", the given request id, the current time as send
	 * time, status F and the errors exactly as passed.
	 */
	private RefundPaymentResponseWrapper createFailedResponseWrapper(String requestId, com.minozo.epwf.bim.xmlSchema.ErrorListDocument.ErrorList[] errorList) {
		RefundPaymentResponseWrapper responseWrapper = new RefundPaymentResponseWrapper();
		EPWFHeaderInfoDocument.EPWFHeaderInfo header = EPWFHeaderInfoDocument.EPWFHeaderInfo.Factory.newInstance();
		header.setMessageSrcSystem("EPWF");
		header.setRequestId(requestId);
		header.setSendTimeStamp(Calendar.getInstance());
		responseWrapper.setEPWFHeaderInfo(header);
		responseWrapper.setTransactionStatus(TransactionStatusDocument.TransactionStatus.F);
		responseWrapper.setErrorList(errorList);
		return responseWrapper;
	}
}
