/*
 * Fetches one payment session's details from HCDE over HTTP GET and writes the result into the
 * PAYMENT row and, for completed sessions, a new PAYMENT_SVC_MSG row. getRequestData and
 * getQueryString resolve the session id once and keep it in sessionId. invoke sets
 * serviceRequestDttm, builds the URL from the endpoint plus the query string, and returns the
 * body. handleAdapterSuccess then branches on the session status code and calls the record
 * writers. invoke must run before createPaymentServiceMessageRecord, because that method reads
 * serviceRequestDttm. A unique-constraint clash becomes the message "DuplicateRequestAtSameTime",
 * which handleAdapterFailure treats apart from other failures.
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
import com.minozo.epwf.wrappers.hcde.HCDEWebServicesHSDWrapper;
import com.minozo.hcde.xmlSchema.PMTDocument;
import com.minozo.hcde.xmlSchema.PRDDocument;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.HttpHelper;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.connector.adapter.AdapterException;
import com.minozo.mdw.connector.adapter.ConnectionException;
import com.minozo.mdw.workflow.activity.ControlledActivityException;

import java.io.IOException;
import java.net.URL;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlException;

/**
 * This class pulls down a payment's detail information from HCDE
 */
public class HCDERetrievePaymentSessionDetailsAdapterActivity extends HCDEPaymentServiceAdapterActivityBase {

	private static final long serialVersionUID = 1L;
	/**
	 * Operational text log; the structured per-session request/response record goes to
	 * transactionLogger below.
	 */
	private static Log logger = LogFactory.getLog(HCDERetrievePaymentSessionDetailsAdapterActivity.class);
	/**
	 * Asynchronous JSON transaction log. Every call to it in this class sits in a try/catch that
	 * discards exceptions, so a logging failure never changes the activity's outcome.
	 */
	private static final Logger<String> transactionLogger = LoggerFactory.INSTANCE.getInstance(HCDERetrievePaymentSessionDetailsAdapterActivity.class, 
	    LoggerOptions.FORMAT.JSON, LoggerOptions.MODE.ASYNC);

	/**
	 * Resolved lazily by whichever of getQueryString or getRequestData runs first, then reused; it
	 * also tags every transaction-log entry.
	 */
	String sessionId = null;

	/**
	 * Stays null until invoke runs; createPaymentServiceMessageRecord copies it into the row as
	 * the request time.
	 */
	Timestamp serviceRequestDttm = null;

	/**
	 * Adds nothing to the base connection handling.
	 */
	@Override
	protected Object openConnection() throws ConnectionException {
		return super.openConnection();
	}

	@Override
	public String getQueryString() {
		logger.info("HCDERetrievePaymentSessionDetailsAdapterActivity::getQueryString()(+)");
		String queryString = null;
		try {

			// The lookup runs only while no id is cached, so repeated calls build the same URL.
			if (sessionId == null) {
				sessionId = this.retrieveServiceTransactionId(EPWFReferenceDataConstants.SERVICE_TYPE_CD.Session.toString());
			}
			queryString = MiscUtils.getApplicationProperty("HCDERetrieveSession", "HCDERetrieveSessionURI") + sessionId;
			logger.info("Query string is" + queryString);
			logger.info("HCDERetrievePaymentSessionDetailsAdapterActivity::getQueryString()(-)");
		} catch (ControlledActivityException e) {
			logger.fatal(e.getMessage(), e);
		}
		return queryString;
	}

	/**
	 * The REQUEST transaction entry is written only when this call is the one that resolves the
	 * id. If getQueryString cached it first, nothing is logged here. Both kinds of failure are
	 * rethrown as ControlledActivityException, keeping only the message.
	 */
	protected Object getRequestData() throws ControlledActivityException {
		logger.info("HCDERetrievePaymentSessionDetailsAdapterActivity::getRequestData()(+)");
		String sessionIdStr = null;
		try {
			if (sessionId == null) {
				sessionId = this.retrieveServiceTransactionId(EPWFReferenceDataConstants.SERVICE_TYPE_CD.Session.toString());
				// sessionIdStr is set only inside this branch, so it is non-null only on the
				// resolving call.
				sessionIdStr = sessionId;
				logger.info ("Session Id is " + sessionIdStr);
				try {
					transactionLogger.log(LoggerOptions.LEVEL.DEBUG, LoggerOptions.FORMAT.STRING, LoggerOptions.FORMAT.STRING, LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.HCDE, 
					    LoggerOptions.IDENTIFIER_TYPE.HCDE_SESSION_ID, sessionId, LoggerOptions.TRANSACTION_TYPE.REQUEST, LoggerOptions.TRANSACTION_API.GET_SESSION, 
					    sessionIdStr, LoggerOptions.STATUS.SUCCESS, "");
				} catch (Exception eLogger) {}
			}
		} catch (ControlledActivityException e) {
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage());
		} catch (Exception e) {
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage());
		}
		logger.info("HCDERetrievePaymentSessionDetailsAdapterActivity::getRequestData()(-)");
		return sessionId;
	}

	@Override
	public Object invoke(Object conn, Object requestData) throws AdapterException {

		HttpHelper hHelper = null;

		try {

			// The time is taken before the request is sent, so the service message row records
			// when the call started rather than when it finished.
			long time = System.currentTimeMillis();
			this.serviceRequestDttm = new Timestamp(time);

			String endPointUri = getEndpointUri() + getQueryString();
			logger.info("HCDE Retrieve Session URL : " + endPointUri);

			hHelper = new HttpHelper(new URL(endPointUri));
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/xml");
			hHelper.setHeaders(headers);

			return hHelper.get();
		} catch (IOException ex) {
			// I/O failures use code -1 and are flagged retryable only when isRetryable accepts the
			// exception, which lets the framework decide whether to retry.
			AdapterException adapEx = new AdapterException(-1, ex.getMessage(), ex);
			if (isRetryable(ex)) {
				adapEx.setIsRetryableError(true);
			}

			throw adapEx;
		} catch (Exception ex) {
			// Other failures are never flagged retryable. They carry the HTTP response code when
			// the helper was already built, otherwise -1 (for example, when the URL itself was
			// malformed).
			int responseCode = -1;

			if (null != hHelper) {
				responseCode = hHelper.getResponseCode();
			}
			throw new AdapterException(responseCode, ex.getMessage(), ex);
		}
	}

	protected void handleAdapterSuccess(Object obj) throws ControlledActivityException, AdapterException {

		logger.info("HCDERetrievePaymentSessionDetailsAdapterActivity::handleAdapterSuccess()(+)");

		HCDEWebServicesHSDWrapper retrivePaymentWrapper;
		String sessionStatus = null;
		Payment payment = null;
		PaymentDao paymentDao = null;
		String masterReqId = this.getMasterRequestId();
		// This parse sits outside the try, so a non-numeric master request id escapes as
		// NumberFormatException rather than ControlledActivityException.
		Long paymentId = Long.valueOf(masterReqId);

		try {

			if (obj != null) {
				// The DAO and the entity are loaded before the reply is checked, so both writers
				// below work on this same Payment instance.
				paymentDao = (PaymentDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
				payment = paymentDao.findEntityById(paymentId);

				String strResponse = (String)obj;
				logger.info("Response from HCDE is : " + strResponse);
				transactionLogger(strResponse);
				
				// A plain text search for the SID element. Without it, the payment is marked
				// Session_Error and the thrown exception is rewrapped with the same message by the
				// generic catch below.
				int sesIndex = strResponse.indexOf("<xs:SID>");
				if (sesIndex == -1) {
					this.updatePaymentStatus(EPWFReferenceDataConstants.PAYMENT_STATUS.Session_Error.toString());
					throw new ControlledActivityException("Not a Valid Session at HCDE");
				}

				// Parsing errors from the wrapper arrive as XmlException and are handled by the
				// first catch.
				retrivePaymentWrapper = new HCDEWebServicesHSDWrapper(strResponse);

				// Dispatch on the status code, ignoring case. CO writes the message row and then
				// updates the payment. IP and ER update the payment from the reply. CR and NA mark
				// Session_Error, and EX marks Session_Expired. Any other value, including null,
				// changes nothing.
				sessionStatus = retrivePaymentWrapper.getSessionStatusCode();
				logger.info("sessionStatus  : " + sessionStatus);

				// Check if session is completed
				if ("CO".equalsIgnoreCase(sessionStatus)) {
					logger.info("sessionStatus : " + sessionStatus);

					// The message row comes first, so a duplicate-insert failure there stops the
					// payment update from running.
					this.createPaymentServiceMessageRecord(payment, retrivePaymentWrapper, sessionStatus);
					this.updatePaymentRecord(payment, paymentDao, retrivePaymentWrapper, sessionStatus);

					// Check if session is in progress or error
				} else if ("IP".equalsIgnoreCase(sessionStatus)
				    || "ER".equalsIgnoreCase(sessionStatus)) {
					logger.info("HCDE_RETRIEVE_SESS_DETAILS_SESSION_STATUS_EXPIRED : " + sessionStatus);
					// The status passed here is only logged by updatePaymentRecord. The PAYMENT
					// status column is taken from the reply's PST value.
					this.updatePaymentRecord(payment, paymentDao, retrivePaymentWrapper,
					    EPWFReferenceDataConstants.PAYMENT_STATUS.Session_InProgress.toString());
					logger.info("HCDE_RETRIEVE_SESS_DETAILS_SESSION_STATUS_INPROGRESS : ");
				} else if ("CR".equalsIgnoreCase(sessionStatus)) {
					logger.info("HCDE_RETRIEVE_SESS_DETAILS_SESSION_STATUS_ERROR : " + sessionStatus);
					this.updatePaymentStatus(EPWFReferenceDataConstants.PAYMENT_STATUS.Session_Error.toString());
				} else if ("EX".equalsIgnoreCase(sessionStatus)) {
					logger.info("HCDE_RETRIEVE_SESS_DETAILS_SESSION_STATUS_EXPIRED : " + sessionStatus);
					this.updatePaymentStatus(EPWFReferenceDataConstants.PAYMENT_STATUS.Session_Expired.toString());
					logger.info("HCDE_RETRIEVE_SESS_DETAILS_SESSION_STATUS_SESSION_EXPIRED : ");
				} else if ("NA".equalsIgnoreCase(sessionStatus)) {
					logger.info("HCDE_RETRIEVE_SESS_DETAILS_SESSION_STATUS_EXPIRED : " + sessionStatus);
					this.updatePaymentStatus(EPWFReferenceDataConstants.PAYMENT_STATUS.Session_Error.toString());
					logger.info("HCDE_RETRIEVE_SESS_DETAILS_SESSION_STATUS_IN_NA : ");
				}
			} else {
				logger.info("Received Blank response from HCDE");
				try {
					transactionLogger.log(LoggerOptions.LEVEL.WARN, LoggerOptions.FORMAT.STRING, LoggerOptions.FORMAT.STRING, LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.HCDE, 
					    LoggerOptions.IDENTIFIER_TYPE.HCDE_SESSION_ID, sessionId, LoggerOptions.TRANSACTION_TYPE.RESPONSE, LoggerOptions.TRANSACTION_API.GET_SESSION, 
					    LoggerOptions.TRANSACTION_VALUE.NO_DATA.toString(), LoggerOptions.STATUS.FAILURE, LoggerOptions.STATUS_MESSAGE.NO_RESPONSE.toString());
				} catch (Exception eLogger) {}
			}

		} catch (XmlException e) {
			// XML parse failures become ControlledActivityException.
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage());
		} catch (EPWFDAOException e) {
			// The duplicate marker is kept as the exact message so that handleAdapterFailure can
			// recognise it. Unlike the other catches, this branch does not log.
			if (e.getMessage().equalsIgnoreCase("DuplicateRequestAtSameTime")) {
				throw new ControlledActivityException("DuplicateRequestAtSameTime");
			} else {
				throw new ControlledActivityException(e.getMessage());
			}
		} catch (Exception e) {
			// Also catches the ControlledActivityException thrown above and wraps it again with
			// the same message.
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage());
		}

		logger.info("HCDERetrievePaymentSessionDetailsAdapterActivity::handleAdapterSuccess()(-)");
	}

	/**
	 * If the cause's message is DuplicateRequestAtSameTime (any case), it throws at once: the
	 * payment status is not changed, and no alarm or failure log is written. Otherwise it marks
	 * Session_Error, raises alarm 6055 and writes a FAILURE transaction entry. Every path ends by
	 * throwing.
	 */
	protected void handleAdapterFailure(int errorCode, Throwable errorCause) throws ControlledActivityException {
		logger.info("HCDERetrievePaymentSessionDetailsAdapterActivity::handleAdapterFailure()(+)");

		String message = "HCDERetrievePaymentSessionDetailsAdapterActivity Failed.";

		if (errorCause != null && "DuplicateRequestAtSameTime".equalsIgnoreCase(((Exception)errorCause).getMessage())) {
			throw new ControlledActivityException("DuplicateRequestAtSameTime");
		} else {
			this.updatePaymentStatus(EPWFReferenceDataConstants.PAYMENT_STATUS.Session_Error.toString());
		}
		logger.fatal(message);
		sendAlarm("6055");

		logger.info("HCDERetrievePaymentSessionDetailsAdapterActivity::handleAdapterFailure()(-)");
		try {
			transactionLogger.log(LoggerOptions.LEVEL.WARN, LoggerOptions.FORMAT.STRING, LoggerOptions.FORMAT.STRING, LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.HCDE, 
			    LoggerOptions.IDENTIFIER_TYPE.HCDE_SESSION_ID, sessionId, LoggerOptions.TRANSACTION_TYPE.RESPONSE, LoggerOptions.TRANSACTION_API.GET_SESSION, 
			    LoggerOptions.TRANSACTION_VALUE.NO_DATA.toString(), LoggerOptions.STATUS.FAILURE, (errorCause != null ? errorCause.getMessage() : LoggerOptions.STATUS_MESSAGE.NO_RESPONSE.toString()));
		} catch (Exception eLogger) {}
		
		// The original error code and cause are kept so the workflow sees the underlying failure.
		throw new ControlledActivityException(errorCode, message, errorCause);
	}

	@Override
	protected void sendAlarm(String alarmCode) {
		AlarmLogger.sendMessage(alarmCode);
	}

	/** This method updates PaymentStatusCode in PAYMENT table
	 * 
	 * @param resp
	 * @param sessionStatus
	 * @throws ControlledActivityException
	 */
	protected void updatePaymentRecord(Payment payment, PaymentDao paymentDao, HCDEWebServicesHSDWrapper resp, String sessionStatus) throws ControlledActivityException {

		// Works out three values from the reply: the payment method, the vendor code and the
		// amount. checkFields is cleared when no method can be determined, when the hsdInfo or EIV
		// block is absent, or when PMT/AMT is absent. A vendor code left null by an unmatched EIV
		// does not clear it. If checkFields survives, the seven-argument overload is called;
		// otherwise alarm 6150 is raised and the method throws.
		Boolean checkFields = true;
		String pmtMethod = null;
		String vendorCd = null;
		Double paymentAmt = 0.0;

		if (resp.getTRX() != null) {
			PMTDocument.PMT pmt = null;

			if (resp.getTRX().getPMT() != null) {
				pmt = resp.getTRX().getPMT();
			}

			// Get PAYMENT_METHOD_CD
			if (pmt != null && pmt.getCRD() != null && (!MiscUtils.isStringNullOrEmpty(pmt.getCRD().getMAN()) || !MiscUtils.isStringNullOrEmpty(pmt.getCRD().getIID())
			    || !MiscUtils.isStringNullOrEmpty(pmt.getCRD().getPAN()))) {
				// Card takes priority. It is CARD when the CRD block has a non-empty MAN, IID or
				// PAN. Otherwise it is ACH when the BAC block has a non-empty MAC or IID.
				pmtMethod = EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD.toString();
				logger.info("The Payment Method code has been set for this payment id:" + this.getMasterRequestId() + " is:" + pmtMethod);

			} else if (pmt != null && pmt.getBAC() != null && (!MiscUtils.isStringNullOrEmpty(pmt.getBAC().getMAC()) || !MiscUtils.isStringNullOrEmpty(pmt.getBAC().getIID()))) {
				pmtMethod = EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ACH.toString();
				logger.info("The Payment Method code has been set for this payment id:" + this.getMasterRequestId() + " is:" + pmtMethod);
			} else {
				// Neither block is usable, so the payment cannot be completed.
				checkFields = false;
			}

			// Get VENDOR_CD
			if (resp.getHsdInfo() != null && resp.getHsdInfo().getEIV() != null && pmtMethod != null) {
				// A multi-valued EIV is a "^"-separated list of "method:vendor" pairs. For
				// example, "X:V1^Y:V2" with pmtMethod equal to Y (any case) gives V2. A pair
				// without a colon throws ArrayIndexOutOfBoundsException out of this method.
				if (resp.getHsdInfo().getEIV().contains("^")) {
					String[] eivArray = resp.getHsdInfo().getEIV().split("\\^");
					for (String eiv : eivArray) {
						if (eiv != null && eiv.split(":")[0].equalsIgnoreCase(pmtMethod)) {
							vendorCd = eiv.split(":")[1];
							break;
						}
					}
				} else {
					// A single-valued EIV is taken whole as the vendor code, whatever the method.
					vendorCd = resp.getHsdInfo().getEIV();
				}
			} else {
				checkFields = false;
			}

			// Get Payment Amount
			logger.info("Payment Amount :" + (resp.getTRX().getPMT() != null ? resp.getTRX().getPMT().getAMT() : null));
			if (resp.getTRX().getPMT() != null && resp.getTRX().getPMT().getAMT() != null) {
				String amtString = resp.getTRX().getPMT().getAMT();

				// If the trimmed amount contains "$", the first character is dropped, so "$12.50"
				// becomes "12.50". A parse failure in the next line propagates as
				// NumberFormatException.
				if (amtString != null && amtString.trim().contains("$")) {
					amtString = amtString.substring(1);
				}

				paymentAmt = Double.parseDouble(amtString);
			} else {
				checkFields = false;
			}
		} else {
			// Without a TRX block, none of the three values can be found.
			checkFields = false;
			logger.info("Invalid Transaction Details :" + resp.getTRX() + " and PaymentDetails :" + null);
		}

		if (checkFields) {
			logger.info("HCDE_RETRIEVE_SESS_DETAILS_SESSION_STATUS_COMPLETED. Updating the paymentStatus :" + sessionStatus);
			updatePaymentRecord(payment, paymentDao, resp, sessionStatus, pmtMethod, vendorCd, paymentAmt);
		} else {
			logger.info("HCDERetrievePaymentSessionDetailsAdapterActivity Failed due to Missing  crucial attributes - Payment Method, Vendor Code, Payment Amount.");
			String message = "HCDERetrievePaymentSessionDetailsAdapterActivity Failed due to Missing  crucial attributes - Payment Method, Vendor Code, Payment Amount.";
			logger.fatal(message);
			// Alarm 6150 marks a completed session that lacks method, vendor or amount data.
			sendAlarm("6150");
			throw new ControlledActivityException(message);
		}
	}

	/**
	 * This method updates the PAYMENT record with the details from the HCDE response
	 * 
	 * @param resp
	 * @param sessionStatus
	 * @throws ControlledActivityException
	 */
	protected void updatePaymentRecord(Payment payment, PaymentDao paymentDao, HCDEWebServicesHSDWrapper resp, String sessionStatus, String pmtMethod, String vendorCd, Double paymentAmt)
	    throws ControlledActivityException {

		// Copies reply fields onto the Payment entity and then merges it once. A null reply or TRX
		// throws. The fee and method-detail steps have their own catches, so failures there are
		// only logged and the merge still runs. Any other failure is wrapped as
		// ControlledActivityException with the original message.
		try {

			if (null == resp) {
				String message = "HCDE response is Empty";
				logger.error(message);
				throw new ControlledActivityException(message);
			}
			if (null == resp.getTRX()) {
				String message = "TRX element in HCDE response is Empty";
				logger.error(message);
				throw new ControlledActivityException(message);
			}

			PMTDocument.PMT pmt = null;
			PRDDocument.PRD prd = null;

			if (resp.getTRX().getPMT() != null) {
				pmt = resp.getTRX().getPMT();
			}
			if (resp.getTRX().getPRD() != null) {
				prd = resp.getTRX().getPRD();
			}

			// Update PAYMENT_STATUS_CD from PaymentStatus

			if (pmt != null && pmt.getPST() != null) {
				// The status is replaced only when PST is present; otherwise the stored value is
				// kept.
				payment.setPaymentStatusCd(pmt.getPST());
			}

			// Update VENDOR_CD from EIV Field in hsdInfo Block
			payment.setVendorCd(vendorCd);

			// Update PAYMENT_AMT
			payment.setPaymentAmt(paymentAmt);

			// Update CONVENIENCE_FEE_AMT
			try {
				// PCF takes precedence. Otherwise FEE uses the same "method:amount" list format as
				// EIV; for example, "A:1.5^B:2.0" with pmtMethod B gives 2.0. When nothing matches
				// or a parse fails, the fee column is left as it was, because the setter runs only
				// after a successful parse.
				Double convinienceFeeAmt = 0.0;

				if (resp.getTRX() != null && !MiscUtils.isStringNullOrEmpty(resp.getTRX().getPCF())) {
					convinienceFeeAmt = Double.parseDouble(resp.getTRX().getPCF());
					payment.setConvenienceFeeAmt(convinienceFeeAmt);
				} else if (resp.getHsdInfo() != null && resp.getHsdInfo().getFEE() != null && pmtMethod != null) {

					if (resp.getHsdInfo().getFEE().contains("^")) {
						String[] convFeeArray = resp.getHsdInfo().getFEE().split("\\^");
						for (String convFeeAmount : convFeeArray) {
							if (convFeeAmount != null && convFeeAmount.split(":")[0].equalsIgnoreCase(pmtMethod)) {
								convinienceFeeAmt = Double.parseDouble(convFeeAmount.split(":")[1]);
								payment.setConvenienceFeeAmt(convinienceFeeAmt);
								break;
							}
						}
					} else {
						convinienceFeeAmt = Double.parseDouble(resp.getHsdInfo().getFEE());
						payment.setConvenienceFeeAmt(convinienceFeeAmt);
					}
				}

			} catch (Exception e) {
				logger.error("Failed while updatig FEE", e);
			}

			try {
				// Update PAYMENT_METHOD_CD
				if (pmtMethod != null && EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ACH.toString().equalsIgnoreCase(pmtMethod)) {
					// For ACH, the account type (ATP), masked account (MAC) and routing number
					// (RTN) are each copied only when present, so absent elements keep their
					// stored values.
					payment.setPaymentMethodCd(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ACH.toString());
					// Update BankDetails
					if(pmt != null && pmt.getBAC() != null) {
						if (pmt.getBAC().getATP() != null)
							payment.setBankAcctTypeCd(pmt.getBAC().getATP());
						if (pmt.getBAC().getMAC() != null)
							payment.setMaskedPaymentAcctNo(pmt.getBAC().getMAC());
						if (pmt.getBAC().getRTN() != null)
							payment.setBankRoutingCd(pmt.getBAC().getRTN());
					}
				} else if (pmtMethod != null && EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD.toString().equalsIgnoreCase(pmtMethod)) {
					// For CARD, the card level (CLV) and masked number (MAN) are copied when
					// present.
					payment.setPaymentMethodCd(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD.toString());
					// Update card details.
					if (pmt.getCRD() != null) {
						if (pmt.getCRD().getCLV() != null)
							payment.setCardLevelVal(pmt.getCRD().getCLV());
						if (pmt.getCRD().getMAN() != null)
							payment.setMaskedPaymentAcctNo(pmt.getCRD().getMAN());
					}
				}
			} catch (Exception e) {
				logger.error("Failed while updating Payment Details", e);
			}

			// Update PAYMENT_SCHEDULE_CD from resp.getTRX.getPSC
			if (resp.getTRX() != null && !MiscUtils.isStringNullOrEmpty(resp.getTRX().getPSC())) {
				// An empty PSC keeps the stored schedule code.
				payment.setPaymentScheduleCd(resp.getTRX().getPSC());
			}

			// Update PAYMENT_PROCESS_METHOD_CD from pmt/crd/@CBR
			if (pmt != null && pmt.getCRD() != null && pmt.getCRD().getCBR() != null) {
				// CRD/CBR is preferred over PRD/MOP for the process method. The same CBR value
				// also becomes the card type below.
				payment.setPaymentProcessMethodCd(pmt.getCRD().getCBR());
			} else if (prd != null && prd.getMOP() != null) {
				payment.setPaymentProcessMethodCd(prd.getMOP());
			}

			// Update VENDOR_PAYMENT_ID from PMT/XID
			if (pmt != null && pmt.getXID() != null) {
				payment.setVendorPaymentId(pmt.getXID());
			}

			// Only the last-updated audit fields are changed; the creation fields stay as loaded.
			payment.getAuditFields().setLastUpdatedBy("EPWF_APP");
			payment.getAuditFields().setLastUpdateDate(new Timestamp(new Date().getTime()));
			
			// Update CARD_TYPE_CD from pmt/crd/@CBR
			if (pmt.getCRD() != null && pmt.getCRD().getCBR() != null) {
				payment.setCardTypeCd(pmt.getCRD().getCBR());
			}

			// The single point where all changes above are persisted. DAO errors are logged and
			// rewrapped with their message.
			paymentDao.mergeEntity(payment);
		} catch (EPWFDAOException e) {
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage());
		} catch (Exception e) {
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage());
		}
	}

	/**
	 * This method create Payment System Message Record in PAYMENT_SVC_MSG table
	 * 
	 * @param resp
	 * @param paymentStatus
	 * @throws ControlledActivityException
	 * @throws EPWFDAOException
	 */
	protected void createPaymentServiceMessageRecord(Payment payment, HCDEWebServicesHSDWrapper resp, String paymentStatus) throws ControlledActivityException, EPWFDAOException {

		// Builds and inserts one service-message row for a completed session. PMT is required. A
		// present PST must be Approved or Assumed_Approval to set the service status; any other
		// PST is only logged and the status stays unset. A missing PST is accepted only for a
		// Scheduled payment, which is then recorded as Approved.
		PaymentServiceMessageTableDao paymentSvcMsgDao = null;

		try {

			if (null == resp) {
				String message = "HCDE response is Empty";
				logger.error(message);
				throw new ControlledActivityException(message);
			}
			if (null == resp.getTRX()) {
				String message = "TRX element in HCDE response is Empty";
				logger.error(message);
				throw new ControlledActivityException(message);
			}

			PMTDocument.PMT pmt = null;
			PRDDocument.PRD prd = null;

			if (resp.getTRX().getPMT() != null) {
				pmt = resp.getTRX().getPMT();
			}
			if (resp.getTRX().getPRD() != null) {
				prd = resp.getTRX().getPRD();
			}

			// Looked up inside the try, so a lookup failure reaches the ServiceLocatorException
			// catch.
			paymentSvcMsgDao = (PaymentServiceMessageTableDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentServiceMessageTableDao");
			PaymentServiceMessageTable psmt = new PaymentServiceMessageTable();

			long time = System.currentTimeMillis();
			// The response time is captured before the row is assembled, not at insert time.
			Timestamp serviceResponseDttm = new Timestamp(time);

			if (pmt != null) {
				if (pmt.getPAC() != null)
					psmt.setServiceActionCd(pmt.getPAC());
				if (pmt.getXID() != null)
					psmt.setServiceTransactionId(pmt.getXID());
			}

			// An empty but non-null PST enters this branch and is only logged. The Scheduled
			// fallback below is therefore reached only when PST is null.
			if (pmt != null && pmt.getPST() != null) {
				if (EPWFReferenceDataConstants.PAYMENT_STATUS.Approved.toString().equalsIgnoreCase(pmt.getPST())) {
					psmt.setServiceStatusCd(EPWFReferenceDataConstants.PAYMENT_STATUS.Approved.toString());
				} else if (EPWFReferenceDataConstants.PAYMENT_STATUS.Assumed_Approval.toString().equalsIgnoreCase(pmt.getPST())) {
					psmt.setServiceStatusCd(EPWFReferenceDataConstants.PAYMENT_STATUS.Assumed_Approval.toString());
				} else {
					logger.error("New paymentStatus :" + pmt.getPST() + " ,is received in HCDE response");
				}
			} else if (pmt != null && MiscUtils.isStringNullOrEmpty(pmt.getPST())) {
				if (EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.Scheduled.name().equalsIgnoreCase(payment.getPaymentScheduleCd())) {
					psmt.setServiceStatusCd(EPWFReferenceDataConstants.PAYMENT_STATUS.Approved.toString());
					logger.info("Scheduled payment do not have PST tag");
				} else {
					logger.error("Neither Scheduled payment nor OneTime payment");
					throw new ControlledActivityException("ServiceStatusCode is not present in HCDE response");
				}
			} else {
				logger.error("Neither Scheduled payment nor OneTime payment");
				throw new ControlledActivityException("ServiceStatusCode is not present in HCDE response");
			}

			// Callers in this class always pass "CO", so the row is recorded as Success.
			if ("CO".equalsIgnoreCase(paymentStatus)) {
				psmt.setServiceResponseCd("Success");
			} else {
				psmt.setServiceResponseCd("Failed");
			}

			if (prd != null) {
				psmt.setServiceResponseDsc(prd.getPRM());
				// The HCDE response-status code is preferred when both it and its parent element
				// exist; otherwise the processor's PRC is used.
				if (resp.getResponseStatus() != null && resp.getResponseStatusCode() != null) {
					psmt.setPaymentProcessorResponseCd(resp.getResponseStatusCode());
				} else {
					psmt.setPaymentProcessorResponseCd(prd.getPRC());
				}
			}

			// The payment id and create date are copied into the row, and the method throws
			// without inserting if either is missing.
			if (payment.getPaymentId() == null) {
				throw new ControlledActivityException("PaymentId is null");
			}
			psmt.setPaymentId(payment.getPaymentId());

			if (prd != null && prd.getAUC() != null) {
				psmt.setPaymentProcessorReferenceNo(prd.getAUC());
			}

			// The service type is always Authorization here, whatever the reply contains.
			psmt.setServiceTypeCd(EPWFReferenceDataConstants.SERVICE_TYPE_CD.Authorization.toString());

			if (prd != null && prd.getPRC() != null) {
				psmt.setPaymentProcessorCd(prd.getPRC());
			}

			// The request time comes from invoke; it is null if invoke has not run on this
			// instance.
			psmt.setServiceRequestDttm(this.serviceRequestDttm);
			psmt.setServiceResponseDttm(serviceResponseDttm);

			if (payment.getPaymentCreateDt() == null) {
				throw new ControlledActivityException("PaymentCreateDate is null");
			}
			psmt.setPaymentCreateDt(payment.getPaymentCreateDt());

			// A new row gets fresh creation and update stamps, both set to now.
			AuditingFields auditingFields = new AuditingFields();

			auditingFields.setCreatedBy("EPWF_APP");
			auditingFields.setCreationDate(new Timestamp(new Date().getTime()));
			auditingFields.setLastUpdatedBy("EPWF_APP");
			auditingFields.setLastUpdateDate(new Timestamp(new Date().getTime()));

			psmt.setAuditFields(auditingFields);

			try {
				// A cause message containing "ConstraintViolationException" means another request
				// inserted the same row. That is reported as DuplicateRequestAtSameTime, which
				// handleAdapterSuccess and handleAdapterFailure carry through unchanged.
				paymentSvcMsgDao.createPmtSvcMsgRec(psmt);
			} catch (Exception e) {
				if (e.getCause() != null && e.getCause().getMessage() != null
				    && e.getCause().getMessage().indexOf("ConstraintViolationException") != -1) {
					throw new EPWFDAOException(-1, "DuplicateRequestAtSameTime");
				} else {
					throw new ControlledActivityException(e.getMessage());
				}
			}

		} catch (ServiceLocatorException e) {
			// A failure to find the DAO becomes ControlledActivityException.
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage());
		} catch (EPWFDAOException e) {
			logger.fatal(e.getMessage(), e);
			// The duplicate marker is rethrown as an EPWFDAOException so the caller's DAO catch
			// keeps it; other DAO errors become ControlledActivityException.
			if (e.getMessage().equalsIgnoreCase("DuplicateRequestAtSameTime")) {
				throw new EPWFDAOException(-1, "DuplicateRequestAtSameTime");
			} else {
				throw new ControlledActivityException(e.getMessage());
			}
		} catch (Exception e) {
			// Also catches the ControlledActivityException thrown in the body and wraps it again
			// with the same message.
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage());
		}
	}
	
	/**
	 * Parses the reply a second time only to write a RESPONSE transaction entry. With a session
	 * ID, the XML is logged at DEBUG as SUCCESS. Otherwise, if there is a first error element, it
	 * is logged at WARN as FAILURE with "ERC : ERM". Otherwise the entry is FAILURE with an empty
	 * message. Every exception, parse errors included, is discarded.
	 */
	private void transactionLogger(String strResponse) {
		try {
			if (strResponse != null) {
				HCDEWebServicesHSDWrapper retrivePaymentWrapper = new HCDEWebServicesHSDWrapper(strResponse);
				if (retrivePaymentWrapper != null) {
					if (retrivePaymentWrapper.getSessionID() != null) {
						transactionLogger.log(LoggerOptions.LEVEL.DEBUG, LoggerOptions.FORMAT.XML, LoggerOptions.FORMAT.JSON, LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.HCDE, 
						    LoggerOptions.IDENTIFIER_TYPE.HCDE_SESSION_ID, sessionId, LoggerOptions.TRANSACTION_TYPE.RESPONSE, LoggerOptions.TRANSACTION_API.GET_SESSION, 
						    retrivePaymentWrapper.getXml(), LoggerOptions.STATUS.SUCCESS, "");
					} else if (retrivePaymentWrapper.getResponseStatus() != null && retrivePaymentWrapper.getResponseStatus().getELTArray().length > 0 && 
					    retrivePaymentWrapper.getResponseStatus().getELTArray(0) != null) {
						
						transactionLogger.log(LoggerOptions.LEVEL.WARN, LoggerOptions.FORMAT.XML, LoggerOptions.FORMAT.JSON, LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.HCDE, 
						    LoggerOptions.IDENTIFIER_TYPE.HCDE_SESSION_ID, sessionId, LoggerOptions.TRANSACTION_TYPE.RESPONSE, LoggerOptions.TRANSACTION_API.GET_SESSION, 
						    retrivePaymentWrapper.getXml(), LoggerOptions.STATUS.FAILURE, retrivePaymentWrapper.getResponseStatus().getELTArray(0).getERC() + " : " + 
						    retrivePaymentWrapper.getResponseStatus().getELTArray(0).getERM());
					} else {
						transactionLogger.log(LoggerOptions.LEVEL.WARN, LoggerOptions.FORMAT.XML, LoggerOptions.FORMAT.JSON, LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.HCDE, 
						    LoggerOptions.IDENTIFIER_TYPE.HCDE_SESSION_ID, sessionId, LoggerOptions.TRANSACTION_TYPE.RESPONSE, LoggerOptions.TRANSACTION_API.GET_SESSION, 
						    retrivePaymentWrapper.getXml(), LoggerOptions.STATUS.FAILURE, "");
					}
				} else {
					transactionLogger.log(LoggerOptions.LEVEL.WARN, LoggerOptions.FORMAT.STRING, LoggerOptions.FORMAT.STRING, LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.HCDE, 
					    LoggerOptions.IDENTIFIER_TYPE.HCDE_SESSION_ID, sessionId, LoggerOptions.TRANSACTION_TYPE.RESPONSE, LoggerOptions.TRANSACTION_API.GET_SESSION, 
					    LoggerOptions.TRANSACTION_VALUE.NO_DATA.toString(), LoggerOptions.STATUS.FAILURE, LoggerOptions.STATUS_MESSAGE.NO_RESPONSE.toString());
				}
			} else {
				// handleAdapterSuccess calls this only with a non-null reply, so this no-data
				// entry is not reached from it.
				transactionLogger.log(LoggerOptions.LEVEL.WARN, LoggerOptions.FORMAT.STRING, LoggerOptions.FORMAT.STRING, LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.HCDE, 
				    LoggerOptions.IDENTIFIER_TYPE.HCDE_SESSION_ID, sessionId, LoggerOptions.TRANSACTION_TYPE.RESPONSE, LoggerOptions.TRANSACTION_API.GET_SESSION, 
				    LoggerOptions.TRANSACTION_VALUE.NO_DATA.toString(), LoggerOptions.STATUS.FAILURE, LoggerOptions.STATUS_MESSAGE.NO_RESPONSE.toString());
			}
		} catch (Exception eLogger) {}		
	}
}
