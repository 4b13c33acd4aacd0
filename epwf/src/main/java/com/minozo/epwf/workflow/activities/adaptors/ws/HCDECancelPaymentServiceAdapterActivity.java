/*
 * Voids a card payment through the HCDE web service as one workflow adapter step. getRequestData
 * turns the master request id into a payment id, loads the Payment through PaymentDao, fills an
 * HCDEWebServicesTRXWrapper with a VOID action and returns its XML. handleAdapterSuccess parses
 * the reply and sets the payment to Canceled on an "S" response code or to Void_Error otherwise,
 * then writes a PaymentServiceMessageTable row. handleAdapterFailure sets Void_Error and raises
 * alarm 6051. The paymentID field is set in getRequestData, and every transaction log entry
 * written by the later handlers carries it.
 */
package com.minozo.epwf.workflow.activities.adaptors.ws;

import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.utils.logger.Logger;
import com.minozo.epwf.common.utils.logger.LoggerFactory;
import com.minozo.epwf.common.utils.logger.LoggerOptions;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.PaymentServiceMessageTable;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.services.dao.PaymentServiceMessageTableDao;
import com.minozo.epwf.wrappers.hcde.HCDEWebServicesTRXWrapper;
import com.minozo.hcde.xmlSchema.ELTDocument;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.connector.adapter.AdapterException;
import com.minozo.mdw.connector.adapter.ConnectionException;
import com.minozo.mdw.workflow.activity.ControlledActivityException;

import java.sql.Timestamp;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlException;

public class HCDECancelPaymentServiceAdapterActivity extends HCDEPaymentServiceAdapterActivityBase {

	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(HCDECancelPaymentServiceAdapterActivity.class);
	private static final Logger<String> transactionLogger = LoggerFactory.INSTANCE.getInstance(HCDECancelPaymentServiceAdapterActivity.class, LoggerOptions.FORMAT.JSON, LoggerOptions.MODE.ASYNC);
	/**
	 * Holds the raw master request id string and is read by every transaction log call in this
	 * class. It stays null until getRequestData has run on this instance.
	 */
	String paymentID = null;
	public static final String HCDE_SERVICE_FAIL = "F";
	/**
	 * Compared case-insensitively with the response code, so "s" also counts as success.
	 */
	public static final String HCDE_SERVICE_SUCCEEDED = "S";
	
	@Override
	protected Object openConnection() throws ConnectionException {
		return super.openConnection();
	}

	/*
	 * This method is used to build the HCDE CancelPayment Request
	 */
	protected Object getRequestData() throws ControlledActivityException {
		logger.info("Build HCDECancelPaymentRequest - getRequestData()(+)");
		HCDEWebServicesTRXWrapper reqWrapper = new HCDEWebServicesTRXWrapper();
		Long paymentId = null;
		String masterReqId = getMasterRequestId();
		try {
			// A non-numeric master request id throws here. The outer catch logs it and rethrows
			// it as a ControlledActivityException.
			paymentId = Long.valueOf(masterReqId);
			logger.info("PaymentId=" + paymentId);
			// Stores the raw string rather than the parsed Long, so an id of "007" is logged as
			// "007" while the lookup uses 7.
			paymentID = getMasterRequestId();
			// create HCDEWrapper object
			buildHCDECancelPaymentServiceRequest(paymentId, reqWrapper);
			logger.info("HCDECancelPaymentRequest" + reqWrapper.getXml());
			// Transaction logging failures are swallowed so that they cannot abort building the
			// request.
			try {
				transactionLogger.log(LoggerOptions.LEVEL.DEBUG, LoggerOptions.FORMAT.XML, LoggerOptions.FORMAT.JSON,
						LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.HCDE, LoggerOptions.IDENTIFIER_TYPE.PAYMENT_ID, paymentID,
						LoggerOptions.TRANSACTION_TYPE.REQUEST, LoggerOptions.TRANSACTION_API.CANCEL_PAYMENT,
						reqWrapper.getXml(), LoggerOptions.STATUS.SUCCESS, "");
			} catch (Exception exception) {
				// Ignore the exception
			}
		} catch (Exception e) {
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage(), e);
		}
		logger.info("Build HCDECancelPaymentRequest - getRequestData()(-)");
		super.loggerInfoRequest(reqWrapper.getXml());
		return reqWrapper.getXml();
	}

	/*
	 * Handle adapter success to analyze the response received from the HCDE for
	 * payment CancelService
	 */
	protected void handleAdapterSuccess(Object response) throws ControlledActivityException, AdapterException {
		// A null response takes the same path as an empty string. A NO_RESPONSE failure entry is
		// logged and alarm 6051 is raised, and the payment status is left unchanged.
		if (response != null) {
			logger.info("HCDECancelPaymentServiceAdapterActivity:handleAdapterSuccess()(+)");
			String serviceStatus = null;
			HCDEWebServicesTRXWrapper responseWrapper = null;
			String resp = (String) response;
			if (!MiscUtils.isStringNullOrEmpty(resp)) {
				try {
					responseWrapper = new HCDEWebServicesTRXWrapper(resp);
					logger.info("Response from HCDE CancelPaymentService" + responseWrapper.getXml());
					// The response is logged before any status change, so the log entry exists
					// even if the database updates below throw.
					transactionLogger(responseWrapper);
					// Only an "S" code, in any case, cancels the payment; any other code,
					// including null, marks it Void_Error.
					if (HCDE_SERVICE_SUCCEEDED.equalsIgnoreCase(responseWrapper.getResponseCode())) {
						updatePaymentStatus(EPWFReferenceDataConstants.PAYMENT_STATUS.Canceled.toString());
						serviceStatus = EPWFReferenceDataConstants.PAYMENT_STATUS.Canceled.toString();
					} else {
						logger.info("HCDE Cancel WebService returned an Failure Response :\n ");
						updatePaymentStatus(EPWFReferenceDataConstants.PAYMENT_STATUS.Void_Error.toString());

						serviceStatus = EPWFReferenceDataConstants.PAYMENT_STATUS.Void_Error.toString();
					}
					// update Payment Service Message Table
					createPaymentServiceMessageRecord(responseWrapper, serviceStatus);
				} catch (XmlException e) {
					logger.fatal(e.getMessage(), e);
					throw new ControlledActivityException(e.getMessage(), e);
				} catch (Exception e) {
					logger.fatal(e.getMessage(), e);
					throw new ControlledActivityException(
							"Exception caught in HCDECancelPaymentServiceAdapterActivity - handleAdapterSuccess while updating the payment status ",
							e);
				}
			} else {
				try {
					transactionLogger.log(LoggerOptions.LEVEL.WARN, LoggerOptions.FORMAT.STRING,
							LoggerOptions.FORMAT.STRING, LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.HCDE,
							LoggerOptions.IDENTIFIER_TYPE.PAYMENT_ID, paymentID, LoggerOptions.TRANSACTION_TYPE.RESPONSE,
							LoggerOptions.TRANSACTION_API.CANCEL_PAYMENT,
							LoggerOptions.TRANSACTION_VALUE.NO_DATA.toString(), LoggerOptions.STATUS.FAILURE,
							LoggerOptions.STATUS_MESSAGE.NO_RESPONSE.toString());
				} catch (Exception exception) {
					// Ignore the exception
				}
				sendAlarm("6051");

			}
			logger.info("HCDECancelPaymentServiceAdapterActivity:handleAdapterSuccess()(-)");
		} else {
			try {
				transactionLogger.log(LoggerOptions.LEVEL.WARN, LoggerOptions.FORMAT.STRING, LoggerOptions.FORMAT.STRING,
						LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.HCDE, LoggerOptions.IDENTIFIER_TYPE.PAYMENT_ID, paymentID,
						LoggerOptions.TRANSACTION_TYPE.RESPONSE, LoggerOptions.TRANSACTION_API.CANCEL_PAYMENT,
						LoggerOptions.TRANSACTION_VALUE.NO_DATA.toString(), LoggerOptions.STATUS.FAILURE,
						LoggerOptions.STATUS_MESSAGE.NO_RESPONSE.toString());
			} catch (Exception exception) {
				// Ignore the exception
			}
			sendAlarm("6051");
		}

	}

	/**
	 * Unlike the empty-response path in handleAdapterSuccess, this path also sets the payment to
	 * Void_Error before raising alarm 6051. If updatePaymentStatus throws, the alarm and the log
	 * entries are skipped and the exception is wrapped and rethrown.
	 */
	protected void handleAdapterFailure(int errorCode, Throwable errorCause) throws ControlledActivityException {
		try {
			logger.info("HCDECancelPaymentServiceAdapterActivity::handleAdapterFailure()(+)");
			logger.info("No Response from HCDE/Connection timeout");
			// Update the payment status
			updatePaymentStatus(EPWFReferenceDataConstants.PAYMENT_STATUS.Void_Error.toString());
			logger.info("HCDECancelPaymentServiceAdapterActivity Failed for PaymentId" + getMasterRequestId());
			sendAlarm("6051");
			logger.info("HCDECancelPaymentServiceAdapterActivity::handleAdapterFailure()(-)");
			try {
				// The status message uses the cause's message when errorCause is present and falls
				// back to NO_RESPONSE when it is null.
				transactionLogger.log(LoggerOptions.LEVEL.WARN, LoggerOptions.FORMAT.STRING, LoggerOptions.FORMAT.STRING,
						LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.HCDE, LoggerOptions.IDENTIFIER_TYPE.PAYMENT_ID, paymentID,
						LoggerOptions.TRANSACTION_TYPE.RESPONSE, LoggerOptions.TRANSACTION_API.CANCEL_PAYMENT,
						LoggerOptions.TRANSACTION_VALUE.NO_DATA.toString(), LoggerOptions.STATUS.FAILURE,
						errorCause != null ? errorCause.getMessage()
								: LoggerOptions.STATUS_MESSAGE.NO_RESPONSE.toString());
			} catch (Exception exception) {
				// Ignore the exception
			}
		} catch (Exception e) {
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(
					"Exception caught in HCDECancelPaymentServiceAdapterActivity - handleAdapterFailure, while updating payment status ",
					e);
		}

	}

	@Override
	protected void sendAlarm(String alarmCode) {
		// Forwards the code unchanged to AlarmLogger.sendMessage.
		AlarmLogger.sendMessage(alarmCode);
	}

	/*
	 * This Method is used to set the HCDE Payment Service Request wrapper with
	 * corresponding values which needs to be sent to HCDE CancelPayment Service
	 */
	private void buildHCDECancelPaymentServiceRequest(Long paymentId, HCDEWebServicesTRXWrapper reqWrapper)
			throws ControlledActivityException {
		logger.info("(+)buildHCDECancelPaymentServiceWrapper");
		PaymentDao paymentDao = null;
		Payment payment = null;

		try {
			// The DAO is looked up by its interface name through ServiceLocator on every call.
			paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			payment = paymentDao.findEntityById(paymentId);
			if (payment != null) {
				// Prefers the source system's transaction id. For example, a payment with no
				// source id and paymentId 12345 sends "12345".
				if (payment.getSourceSysTransactionId() != null) {
					reqWrapper.setSourceTransactionId(payment.getSourceSysTransactionId().toString());
				} else {
					reqWrapper.setSourceTransactionId(payment.getPaymentId().toString());
				}
				reqWrapper.setTransactionRequestedSource(payment.getSourceApplicationCd());
				// The requesting user falls back to an empty string when the payment has no audit
				// fields.
				reqWrapper.setTransactionRequestedUser((payment.getAuditFields() != null ? payment.getAuditFields()
						.getLastUpdatedBy() : ""));
				reqWrapper.setTransactionType("PAYMENT");
				// The environment code is read from the application property ENVCD in group
				// EPWF.HCDService.
				reqWrapper.setEnvironmentCode(MiscUtils.getApplicationProperty("EPWF.HCDService", "ENVCD"));
				reqWrapper.setProjectCode(payment.getProjectCd());

				reqWrapper.setPaymentAction("VOID");
				// HCDE's payment id field carries the vendor payment id, while the local payment
				// id goes into the source payment number.
				reqWrapper.setPaymentId(payment.getVendorPaymentId());
				reqWrapper.setSourcePaymentNumber(payment.getPaymentId().toString());
				reqWrapper.setSourceInputChannel(payment.getInputChannelCd());
				reqWrapper.setConsentMedium(payment.getConsentMediumCd());

			} else {
				// A missing payment is only logged, so the caller goes on to send a wrapper
				// without any of these fields.
				logger.info("Payment record does not exist with this payment id" + paymentId);
			}
		} catch (EPWFDAOException e) {
			logger.fatal(e.getMessage(), e);
			// DAO and all other failures are wrapped the same way, keeping the original message.
			throw new ControlledActivityException(e.getMessage(), e);
		} catch (Exception e) {
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage(), e);

		}
		logger.info("(-)buildHCDECancelPaymentServiceWrapper");

	}

	/*
	 * This Method is used to create the PaymentServiceMessageRecord
	 */
	protected void createPaymentServiceMessageRecord(HCDEWebServicesTRXWrapper resp, String serviceStatus)
			throws ControlledActivityException, EPWFDAOException {

		Long paymentId = null;
		String masterReqId = getMasterRequestId();
		// Parses the master request id again outside the try block. A non-numeric id throws
		// NumberFormatException here, and the catch in handleAdapterSuccess wraps it.
		paymentId = Long.valueOf(masterReqId);
		PaymentServiceMessageTableDao paymentServiceMessageTableDao = null;
		PaymentServiceMessageTable psmt = new PaymentServiceMessageTable();

		try {

			psmt.setServiceTransactionId(resp.getPaymentId());
			// Each timestamp is copied only when both the wrapper value and its inner time are
			// non-null. Otherwise the column stays unset and the value is only logged.
			if (resp.getTransactionStartTimestamp() != null
					&& resp.getTransactionStartTimestamp().getTime() != null) {
				psmt.setServiceRequestDttm(new Timestamp(resp.getTransactionStartTimestamp().getTime().getTime()));
			} else {
				logger.info("respWrapper.getTransactionStartTimestamp() =: "
						+ resp.getTransactionStartTimestamp()
						+ "for the follwoing paymentId: " + paymentId);
			}
			if (resp.getTransactionEndTimestamp() != null
					&& resp.getTransactionEndTimestamp().getTime() != null) {
				psmt.setServiceResponseDttm(new Timestamp(
						resp.getTransactionEndTimestamp().getTime().getTime()));
			} else {
				logger.info("respWrapper.getTransactionEndTimestamp().getTime() = "
						+ resp.getTransactionEndTimestamp()
						+ "for the follwoing paymentId: " + paymentId);
			}
			psmt.setServiceStatusCd(serviceStatus);
			psmt.setServiceResponseCd(resp.getResponseCode());

			// A success stores the processor's response message. A failure builds the description
			// from the error list instead and leaves it unset when that list is null or empty.
			if (HCDE_SERVICE_SUCCEEDED.equalsIgnoreCase(resp.getResponseCode())) {
				psmt.setServiceResponseDsc(resp.getProcesserResponseMessage());
			} else {
				if (resp.getErrorList() != null && resp.getErrorList().length > 0) {
					StringBuilder errorDsc = new StringBuilder();
					for (ELTDocument.ELT elt : resp.getErrorList()) {
						// Each error adds "code:message " with a trailing space.
						errorDsc.append(elt.getERC().toString() + ":" + elt.getERM().toString() + " ");
					}
					// For example, five errors of 30 characters each produce 150 characters. Only
					// the first 120 are stored, which can cut the last entry mid-text.
					if (errorDsc.length() > 120) {
						psmt.setServiceResponseDsc(errorDsc.substring(0, 120)); // max length 120
					} else {
						psmt.setServiceResponseDsc(errorDsc.toString());
					}
				}
			}
			if (resp.getProcesserConfirmationNumber() != null) {
				psmt.setPaymentProcessorReferenceNo(resp.getProcesserConfirmationNumber());
			}
			if (resp.getProcesserResponseCode() != null) {
				psmt.setPaymentProcessorResponseCd(resp.getProcesserResponseCode());
			}
			psmt.setServiceTypeCd(EPWFReferenceDataConstants.SERVICE_TYPE_CD.Authorization.toString());
			if (resp.getPaymentProcesser() != null) {
				psmt.setPaymentProcessorCd(resp.getPaymentProcesser());
			}
			// A new AuditingFields object is attached, and nothing in this method fills it in.
			AuditingFields auditingFields = new AuditingFields();
			psmt.setAuditFields(auditingFields);

			psmt.setServiceActionCd(EPWFReferenceDataConstants.SERVICE_ACTION_TYPE.CardVoid.toString());

			psmt.setPaymentId(paymentId);
			paymentServiceMessageTableDao = (PaymentServiceMessageTableDao) ServiceLocator.getInstance().getEJB(
					"com.minozo.epwf.services.dao.PaymentServiceMessageTableDao");
			// A ServiceLocatorException from the lookup above gets its own message; a failure in
			// createEntity falls to the generic catch.
			paymentServiceMessageTableDao.createEntity(psmt);
		} catch (ServiceLocatorException e) {
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException("ServiceLocatorException while creating the PaymentServiceMessage",
					e);
		} catch (Exception e) {
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage(), e);
		}

	}

	/**
	 * Picks the log entry from the response. A non-null first error gives a WARN failure carrying
	 * only that error's "ERC : ERM". Otherwise an "S" code gives a DEBUG success and any other
	 * code a WARN failure with an empty message. Logging exceptions are swallowed.
	 */
	private void transactionLogger(HCDEWebServicesTRXWrapper responseWrapper) {
		try {
			if (responseWrapper != null) {
				if (responseWrapper.getErrorList() != null && responseWrapper.getErrorList().length > 0
						&& responseWrapper.getErrorList()[0] != null) {
					transactionLogger.log(LoggerOptions.LEVEL.WARN, LoggerOptions.FORMAT.XML,
							LoggerOptions.FORMAT.JSON, LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.HCDE,
							LoggerOptions.IDENTIFIER_TYPE.PAYMENT_ID, paymentID,
							LoggerOptions.TRANSACTION_TYPE.RESPONSE, LoggerOptions.TRANSACTION_API.CANCEL_PAYMENT,
							responseWrapper.getXml(), LoggerOptions.STATUS.FAILURE, responseWrapper.getErrorList()[0]
									.getERC()
									+ " : " + responseWrapper.getErrorList()[0].getERM());
				} else if (HCDE_SERVICE_SUCCEEDED.equalsIgnoreCase(responseWrapper.getResponseCode())) {
					transactionLogger.log(LoggerOptions.LEVEL.DEBUG, LoggerOptions.FORMAT.XML,
							LoggerOptions.FORMAT.JSON, LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.HCDE,
							LoggerOptions.IDENTIFIER_TYPE.PAYMENT_ID, paymentID,
							LoggerOptions.TRANSACTION_TYPE.RESPONSE, LoggerOptions.TRANSACTION_API.CANCEL_PAYMENT,
							responseWrapper.getXml(), LoggerOptions.STATUS.SUCCESS, "");
				} else {
					transactionLogger.log(LoggerOptions.LEVEL.WARN, LoggerOptions.FORMAT.XML,
							LoggerOptions.FORMAT.JSON, LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.HCDE,
							LoggerOptions.IDENTIFIER_TYPE.PAYMENT_ID, paymentID,
							LoggerOptions.TRANSACTION_TYPE.RESPONSE, LoggerOptions.TRANSACTION_API.CANCEL_PAYMENT,
							responseWrapper.getXml(), LoggerOptions.STATUS.FAILURE, "");
				}
			} else {
				// A null wrapper is logged as a NO_RESPONSE failure with no data.
				transactionLogger.log(LoggerOptions.LEVEL.WARN, LoggerOptions.FORMAT.STRING,
						LoggerOptions.FORMAT.STRING, LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.HCDE,
						LoggerOptions.IDENTIFIER_TYPE.PAYMENT_ID, paymentID, LoggerOptions.TRANSACTION_TYPE.RESPONSE,
						LoggerOptions.TRANSACTION_API.CANCEL_PAYMENT,
						LoggerOptions.TRANSACTION_VALUE.NO_DATA.toString(), LoggerOptions.STATUS.FAILURE,
						LoggerOptions.STATUS_MESSAGE.NO_RESPONSE.toString());
			}
		} catch (Exception exception) {
			// Ignore the exception
		}
	}
}
