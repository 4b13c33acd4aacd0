/*
 * Builds a notation-inquiry request for BOSS/CARS from a stored payment and workflow parameters,
 * and stores the reply as a process document. getRequestData runs first. It loads the payment
 * through a DAO found by ServiceLocator, checks the billing account id, and looks up a region only
 * for the "No" indicator case. It then builds the request with XMLBeans and rewrites its namespace
 * prefixes as text. handleAdapterSuccess rejects a reply that carries a known error marker and
 * otherwise saves it. The amount, account id, status and indicator fields that getRequestData
 * fills feed sendEmailNotification, so a failure before they are set mails nulls for them.
 */
package com.minozo.epwf.workflow.activities.adaptors.bus.bosscars;

import com.minozo.bosscars.bim.xmlSchema.LECBTNType;
import com.minozo.bosscars.xmlSchema.ApplicationInfoDocument;
import com.minozo.bosscars.xmlSchema.NotationInquiryRequestDocument;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.utils.NotificationProcessHelper;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.services.dao.NPANXXViewDao;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.workflow.activities.adaptors.bus.EPWFBusAdapterActivityBase;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.connector.adapter.AdapterException;
import com.minozo.mdw.model.StringDocument;
import com.minozo.mdw.workflow.activity.ControlledActivityException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BossCarsNotationInquiryAdapterActivity extends
		EPWFBusAdapterActivityBase {

	private static final long serialVersionUID = 1L;

	private static Log logger = LogFactory // Define a static logger variable
												// so that it references the
			.getLog(BossCarsNotationInquiryAdapterActivity.class);// Logger for
																	// the
																	// given
																	// class.

	private final String className = this.getClass().getSimpleName();
	/**
	 * Set in getRequestData and read by sendEmailNotification; the account id is also the source
	 * of the area code and exchange used for the region lookup.
	 */
	private String billingAppAcctId = null;
	private String paymentAmt = null;
	/**
	 * Passed to the email body only when it is non-null and its text is non-empty; otherwise null
	 * is sent.
	 */
	private StringBuffer notationInfo = null;
	private String regCd = null;
	/**
	 * Prefix for every emailed failure; the cause text is wrapped in <b> tags after it.
	 */
	private String failureMessage = "BossCars Notation Inquiry - Failed : ";
	private String cajInd = null;
	private String accountStatus = null;
	private String primaryClassOfService = null;

	protected Object getRequestData() throws ControlledActivityException {
		logger.info("getRequestData()(+)");
		String paymentId = this.getMasterRequestId();
		logger.info("MasterRequest / Payment id = " + paymentId);
		PaymentDao paymentDao = null;
		NPANXXViewDao npaNxxViewDao = null;
		Payment payment = null;
		NotationInquiryRequestDocument requestDocument = null;
		String requestDocumentXML = "";
		String errorMsgHeader = "BossCarsNotationInquiry::getRequestData errorMessage:";
		// These casts run before the try block, so a non-String parameter value throws
		// ClassCastException past both handlers below.
		cajInd = (String) super.getParameterValue("CajunTreatmentInd");
		logger.info("Cajoun Indicator = " + cajInd);
		accountStatus = (String) super.getParameterValue("VCSRAccountStatus");
		primaryClassOfService = (String) super.getParameterValue("PrimaryClassOfService");
		logger.info("Account Status = " + accountStatus);
		String message = null;
		try {
			if (!MiscUtils.isStringNullOrEmpty(cajInd)) {
				cajInd = cajInd.trim();
			}

			if (!MiscUtils.isStringNullOrEmpty(accountStatus)) {
				accountStatus = accountStatus.trim();
			}
			// A missing id raises a plain Exception, which takes the log-only path; a non-numeric
			// id fails in Long.parseLong below and takes the same path.
			if (MiscUtils.isStringNullOrEmpty(paymentId)) {
				message = " PaymentId is NULL ";
				throw new Exception(message);
			}
			ServiceLocator serviceLocator = ServiceLocator.getInstance();
			if (serviceLocator == null) {
				message = "Service locator is NULL ";
				throw new Exception(message);
			}
			paymentDao = (PaymentDao) serviceLocator
					.getEJB("com.minozo.epwf.services.dao.PaymentDao");

			if (paymentDao == null) {
				message = "PaymentDao is NULL ";
				throw new Exception(message);
			}
			payment = paymentDao.findEntityById(Long.parseLong(paymentId));
			if (payment == null) {
				message = "Payment Entity is NULL ";
				throw new Exception(message);
			}
			// Read before the account check so that an email for a short account id still carries
			// the amount.
			paymentAmt = payment.getPaymentAmt().toString();
			billingAppAcctId = payment.getBillingApplicationAccntId();
			// Thirteen characters is the minimum. This check throws ControlledActivityException,
			// so unlike the plain Exception checks it also sends an email.
			if (MiscUtils.isStringNullOrEmpty(billingAppAcctId)
					|| billingAppAcctId.length() < 13) {
				message = "Billing application account id is Blank/Incomplete :"
						+ billingAppAcctId;
				throw new ControlledActivityException(-1, message);
			}
			// The region lookup runs only when the indicator equals "No", ignoring case; a null
			// indicator skips it. For an account id beginning 3035551234, the lookup gets "303"
			// and "555".
			if("No".equalsIgnoreCase(cajInd)) {
				npaNxxViewDao = (NPANXXViewDao) serviceLocator
				.getEJB("com.minozo.epwf.services.dao.NPANXXViewDao");
		
				if (npaNxxViewDao == null) {
					message = " npaNxxViewDao is null";
					throw new Exception(message);
				}
				// Checking the Region Code
				regCd = npaNxxViewDao.getRegion(
						billingAppAcctId.substring(0, 3),
						billingAppAcctId.substring(3, 6));
			
				// An empty region also goes down the email path; regCd is not placed in the
				// request.
				if (MiscUtils.isStringNullOrEmpty(regCd)) {
					message = "No Region Code found  for the BTN:" + billingAppAcctId;
					throw new ControlledActivityException(-1, message);
				}
			}
			// Building the input request
			requestDocument = NotationInquiryRequestDocument.Factory
					.newInstance();
			if (requestDocument == null) {
				message = " Notation Inquiry requestDocument is NULL ";
				throw new Exception(message);
			}
			NotationInquiryRequestDocument.NotationInquiryRequest inquiryRequest = requestDocument
					.addNewNotationInquiryRequest();
			LECBTNType lbt = inquiryRequest.addNewLECBTN();
			NotificationProcessHelper.buildLECBTN(billingAppAcctId, lbt);
			// Fixed functionality and filter codes for the inquiry.
			inquiryRequest.setFunctionality("CHJNOTI");
			inquiryRequest.setFilterType("PP");

			ApplicationInfoDocument.ApplicationInfo appInfo = inquiryRequest
					.addNewApplicationInfo();
			appInfo.setApplicationName("EPWF");
			inquiryRequest.setRepositioningKey("");
			requestDocumentXML = requestDocument.xmlText();
			logger.info("Actual Request XML=" + requestDocumentXML);
			// replaceAll takes regex patterns, so the dots in the namespace URLs match any
			// character. The bim prefix becomes qb, xs prefixes are dropped, and both namespace
			// declarations are removed before an XML declaration is prepended.
			requestDocumentXML = requestDocumentXML.replaceAll("bim:", "qb:");
			requestDocumentXML = requestDocumentXML.replaceAll("xs:", "");
			requestDocumentXML = requestDocumentXML.replaceAll(
					" xmlns:xs=\"http://www.minozo.com/XMLSchema\"", "");
			requestDocumentXML = requestDocumentXML
					.replaceAll(
							" xmlns:bim=\"http://www.minozo.com/XMLSchema/BIM\"",
							"");
			requestDocumentXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
					+ requestDocumentXML;
			// Logs the final request tagged with the process instance id and the master request
			// id.
			logger.info(EPWFLogFormatter.logXmlStr(className, "REQUEST",
					requestDocumentXML, String.valueOf(this
							.getProcessInstanceId()), this
							.getMasterRequestId()));
			logger.info("Modified Request XML=" + requestDocumentXML.toString());
		} catch (ControlledActivityException ex) {
			logger.error(errorMsgHeader + ex.getMessage());
			message = failureMessage + "<b>" + ex.getMessage() + "</b>";
			sendEmailNotification(message);
			throw new ControlledActivityException(-1, message, ex);
		} catch (Exception ex) {
			message = errorMsgHeader + ex.getMessage();
			logger.error(message, ex);
			throw new ControlledActivityException(-1, message, ex);
		}
		return requestDocumentXML.toString();
	}

	protected void handleAdapterSuccess(Object response)
			throws ControlledActivityException, AdapterException {
		logger.info("handleAdapterSuccess()(+)");
		logger.info("Response from BOSSCARS:" + response);
		String errorMsgHeader = "BossCarsNotationInquiry Failed:";
		String message = null;
		try {

			if (response == null) {
				message = " Response from BOSS/CARS is Blank ";
				throw new ControlledActivityException(-1, message);
			}
			// A non-String response throws ClassCastException here and is handled by the generic
			// catch below, without an email.
			String resp = (String) response;
			// A reply is an error only when it both echoes the request element name and contains
			// the "DPC not found" text. Any other reply is stored whole as a StringDocument.
			if (resp.contains("NotationInquiryRequest")
					&& resp.contains("DPC not found")) {
				throw new ControlledActivityException(
						-1,
						"DPC not found for the below Billing Account Number , Error Response from BOSS/CARS");
			} else {
				super.setParameterValueAsDocument(
						"TreatmentSubProcess_BossCarsNotataionInqResponse",
						StringDocument.class.getName(), response);
			}
		} catch (ControlledActivityException ex) {
			logger.error(errorMsgHeader + ex.getMessage());

			message = failureMessage + "<b>" + ex.getMessage() + "</b>";
			sendEmailNotification(message);
			throw new ControlledActivityException(-1, message, ex);
		} catch (Exception ex) {
			message = errorMsgHeader + ex.getMessage();
			logger.error(message, ex);
			throw new ControlledActivityException(-1, message, ex);
		}
		logger.info("handleAdapterSuccess()(-)");

	}

	/**
	 * Logs the cause at fatal level, raises the alarm and rethrows with the adapter's own error
	 * code; no email is sent.
	 */
	protected void handleAdapterFailure(int errorCode, Throwable errorCause)
			throws ControlledActivityException {
		logger.info("handleAdapterFailure()(+)");
		String message = "BossCarsNotationInquiry Failed.";
		logger.fatal(message, errorCause);

		sendAlarm();
		logger.info("handleAdapterFailure()(-)");
		throw new ControlledActivityException(errorCode, message, errorCause);
	}

	public String getAccount() {
		String SIAcct = "CUSTQM16";
		return SIAcct;
	}

	@Override
	protected void sendAlarm() {
		AlarmLogger.sendMessage("6100");
	}

	/**
	 * The subject is "Treatment Process Failed :" plus the payment id. Any exception raised while
	 * building or sending the email becomes a ControlledActivityException whose message carries
	 * the original text.
	 */
	private void sendEmailNotification(String errormessage)
			throws ControlledActivityException {
		try {
			logger.info("BossCarsNotationInquiryAdapterActivity :: sendEmailNotification()(+)");
			String paymentId = this.getMasterRequestId();
			String notationInfoData = null;
			if (notationInfo != null
					&& !MiscUtils.isStringNullOrEmpty(notationInfo.toString())) {
				notationInfoData = notationInfo.toString();
			}
			String emailBody = NotificationProcessHelper.setEmailBody(
					errormessage, paymentId, this.paymentAmt,
					this.billingAppAcctId, this.accountStatus, this.cajInd, notationInfoData,
					this.primaryClassOfService);

			NotificationProcessHelper.invokeTreatmentFailureNotice(emailBody,
					new StringBuilder("Treatment Process Failed :").append(
							paymentId).toString());
		} catch (Exception e) {
			String message = "BossCarsNotationInquiryAdapterActivity::sendEmailNotification"
					+ e.getMessage();
			logger.error(message, e);
			throw new ControlledActivityException(message);

		}

		logger.info("BossCarsNotationInquiryAdapterActivity :: sendEmailNotification()(-)");
	}
}
