/*
 * Builds a notation-update request for BOSS/CARS, mapping the notation that was read to the
 * notation to write through a cached reference rule. getRequestData takes the BTN, the read
 * notation and a last-permanent-note flag from workflow parameters, and fills the write fields
 * from the rule. Only when the flag is "Yes" does it add action, position and follow-up date.
 * handleAdapterSuccess parses the common update response and treats a missing informational
 * message as failure. No per-call fields are kept, so sendEmailNotification reads its data again
 * from workflow parameters and can run from either method.
 */
package com.minozo.epwf.workflow.activities.adaptors.bus.bosscars;

import com.minozo.bosscars.bim.xmlSchema.LECBTNType;
import com.minozo.bosscars.xmlSchema.CommonUpdateResponseDocument;
import com.minozo.bosscars.xmlSchema.NotationUpdateRequestDocument;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.utils.NotificationProcessHelper;
import com.minozo.epwf.model.AccountRestoralRuleRef;
import com.minozo.epwf.services.cache.AccountRestoralRuleRefCache;
import com.minozo.mdw.connector.adapter.AdapterException;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.SynchronousBusAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlException;

public class BossCarsNotationUpdateAdapterActivity extends
		SynchronousBusAdapter {

	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory
			.getLog(BossCarsNotationUpdateAdapterActivity.class);
	/**
	 * Prefix for emailed failures; the cause text is wrapped in <b> tags after it.
	 */
	private String failureMessage = "BossCars Notation Update - Failed : ";

	protected Object getRequestData() throws ControlledActivityException {
		logger.info("getRequestData()(+)");

		NotationUpdateRequestDocument nuRequestDocument = null;
		String nuRequestDocumentXML = null;
		String errorMsgHeader = "BossCarsNotationUpdateAdapterActivity::getRequestData errorMessage:";
		String message = null;
		String btnCustCode = null;
		String readNotation = null;
		String isLastPermNote = null;
		String writeRespParty = null;
		String writePositionCode = null;
		String writeActionCode = null;
		String writeNotationTxt = null;
		String writeNotationType = null;
		try {

			btnCustCode = (String) super
					.getParameterValue("BossCarsNotationUpdate_BTN");
			logger.info("Received BTNCUSTCODE is " + btnCustCode);
			readNotation = (String) super
					.getParameterValue("BossCarsNotationUpdate_ReadNotation");
			logger.info("Received ReadNotation is " + readNotation);
			isLastPermNote = (String) super
					.getParameterValue("BossCarsNotationUpdate_IsLastPermNote");
			logger
					.info("Received Last perm note flag is: "
							+ isLastPermNote);
			// A missing BTN or read notation raises a plain Exception, so it is logged and wrapped
			// but not emailed.
			if (MiscUtils.isStringNullOrEmpty(btnCustCode)) {
				message = " BTN is NULL ";
				throw new Exception(message);
			}
			if (MiscUtils.isStringNullOrEmpty(readNotation)) {
				message = " ReadNotation is null ";
				throw new Exception(message);
			}
			btnCustCode = btnCustCode.trim();
			readNotation = readNotation.trim();
			
			// A null flag is left null; the "Yes" test below then fails, so no action or position
			// data is added.
			if (!MiscUtils.isStringNullOrEmpty(isLastPermNote)) {
				isLastPermNote = isLastPermNote.trim();
			}
			AccountRestoralRuleRefCache cache = AccountRestoralRuleRefCache
					.getInstance();
			if (cache == null) {
				message = " Cache instance is null ";
				throw new Exception(message);
			}
			// The rule is keyed by the trimmed read notation. A missing rule is a plain Exception
			// with no email, while a missing field inside the rule raises
			// ControlledActivityException and triggers an email.
			AccountRestoralRuleRef accountRestoralRuleRef = cache
					.getAcctRestoralRuleRef(readNotation);
			if (accountRestoralRuleRef == null) {
				message = " No data found in  AccountRestoralRuleRef for the readNotation:"
						+ readNotation;
				throw new Exception(message);
			}
			writeRespParty = accountRestoralRuleRef.getWriteRespParty();
			writeNotationTxt = accountRestoralRuleRef.getWriteNotationTxt();
			writeNotationType = accountRestoralRuleRef.getWriteNotationType();
			nuRequestDocument = NotationUpdateRequestDocument.Factory
					.newInstance();
			if (nuRequestDocument == null) {
				message = " NotationUpdateRequestDocument is null ";
				throw new Exception(message);
			}
			NotationUpdateRequestDocument.NotationUpdateRequest updateRequest = nuRequestDocument
					.addNewNotationUpdateRequest();
			// Responsible party, notation text and notation type are checked in that order, so
			// only the first missing one is reported.
			if (MiscUtils.isStringNullOrEmpty(writeRespParty)) {
				message = "No WriteRespParty Found for read notation : "
						+ readNotation;

				throw new ControlledActivityException(-1, message);
			}
			else {
				updateRequest.setResponsibleParty(writeRespParty);
			}
			if (MiscUtils.isStringNullOrEmpty(writeNotationTxt)) {
				message = "No writeNotationTxt Found for read notation : "
						+ readNotation;
				throw new ControlledActivityException(-1, message);
			}
			else {
				updateRequest.setNotation(writeNotationTxt);
			}
			if (MiscUtils.isStringNullOrEmpty(writeNotationType)) {
				message = "No writeNotationType Found for read notation : "
						+ readNotation;
				throw new ControlledActivityException(-1, message);
			}
			else {
				updateRequest.setNotationType(writeNotationType);
			}
			// The match ignores case, so "YES" and "yes" both add the follow-up fields.
			if ("Yes".equalsIgnoreCase(isLastPermNote)) {
				// Read the follow-up month date in the mm-dd format and add it
				// to the request
				writePositionCode = accountRestoralRuleRef
						.getWritePositionNoCd();
				writeActionCode = accountRestoralRuleRef.getWriteActionCd();
				// The action code is checked before the position code, and both must be present
				// before either is set.
				if (MiscUtils.isStringNullOrEmpty(writeActionCode)) {
					message = "No WriteActionCd Found for read notation : "
							+ readNotation;
					logger.error(message);
					throw new ControlledActivityException(-1, message);
				} else if (MiscUtils.isStringNullOrEmpty(writePositionCode)) {
					message = " No WritePositionNoCd Found for read notation : "
							+ readNotation;
					logger.error(message);
					throw new ControlledActivityException(-1, message);
				}
				updateRequest.setActionCode(writeActionCode);
				updateRequest.setPositionCode(writePositionCode);
				// The date is today's month and day in the JVM default time zone; for 5 March it
				// is "03-05".
				SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd");
				updateRequest
						.setFollowUpMonthDate(dateFormat
								.format(new Date()));

			}
			LECBTNType lbt = updateRequest.addNewLECBTN();
			NotificationProcessHelper.buildLECBTN(btnCustCode, lbt);
			updateRequest.setFunctionality("CHJNOTU");
			// The user id comes from the BOSS/CARS adapter property group; the office code and the
			// functionality code are fixed.
			updateRequest.setUserId(MiscUtils.getApplicationProperty(
					"EPWF.BOSSCARSAdapters", "boss.USERID"));
			updateRequest.setOfficeCode("BT1");
			updateRequest.addNewApplicationInfo().setApplicationName("EPWF");
			nuRequestDocumentXML = nuRequestDocument.xmlText();
			logger.info("Actual Request XML= "
					+ nuRequestDocumentXML);
			// The same regex-based text rewrite as the inquiry request: the bim prefix becomes qb,
			// xs prefixes and both namespace declarations go, and an XML declaration is prepended.
			nuRequestDocumentXML = nuRequestDocumentXML
					.replaceAll("bim:", "qb:");
			nuRequestDocumentXML = nuRequestDocumentXML
					.replaceAll("xs:", "");
			nuRequestDocumentXML = nuRequestDocumentXML
					.replaceAll(" xmlns:xs=\"http://www.minozo.com/XMLSchema\"",
							"");
			nuRequestDocumentXML = nuRequestDocumentXML
					.replaceAll(
							" xmlns:bim=\"http://www.minozo.com/XMLSchema/BIM\"",
							"");
			nuRequestDocumentXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
					+ nuRequestDocumentXML;
			logger.info("Modified Request XML= "
					+ nuRequestDocumentXML.toString());

		} catch (ControlledActivityException ex) {
			logger.error(errorMsgHeader + ex.getMessage(), ex);
			message = failureMessage + "<b>" + ex.getMessage() + "</b>";
			sendEmailNotification(message);
			throw new ControlledActivityException(-1, message, ex);

		} catch (Exception ex) {
			message = errorMsgHeader + ex.getMessage();
			logger.error(message, ex);
			throw new ControlledActivityException(-1, message, ex);
		}
		logger.info("getRequestData()(-)");
		return nuRequestDocumentXML.toString();
	}

	protected void handleAdapterSuccess(Object response)
			throws ControlledActivityException, AdapterException {
		logger.info("handleAdapterSuccess()(+)");
		String errorMsgHeader = "handleAdapterSuccess errorMessage: ";
		String message = null;
		try {
			logger.info("Response is " + response);

			if (response == null) {
				message = "Received blank response from BOSS/CARS";
				throw new ControlledActivityException(-1, message);
			}
			// String.valueOf accepts any response type, unlike the inquiry activity's cast.
			String resp = String.valueOf(response);
			// A malformed reply throws XmlException, which has its own handler: logged and wrapped
			// with a generic message, not emailed.
			CommonUpdateResponseDocument responseDoc = CommonUpdateResponseDocument.Factory
					.parse(resp);
			if (responseDoc == null) {
				message = "responseDoc is null";
				throw new Exception(message);
			}

			CommonUpdateResponseDocument.CommonUpdateResponse updateResponse = responseDoc
					.getCommonUpdateResponse();
			if (updateResponse == null) {
				message = "BOSS/CARS updateResponse is blank";
				throw new ControlledActivityException(-1, message);
			}
			String informationalMsg = updateResponse.getInformationalMessage();
			// Success depends only on a non-empty informational message. When it is absent, the
			// reply's error message with a BOSS/CARS suffix is emailed.
			if (MiscUtils.isStringNullOrEmpty(informationalMsg)) {
				String responseErrorMsg = updateResponse.getErrorMessage()
						+ " ,  Error Response from BOSS/CARS ";
				throw new ControlledActivityException(-1, responseErrorMsg);
			} else {
				// The "Note added successfully" check only decides whether to log; any other
				// non-empty informational text still counts as success.
				if (informationalMsg.contains("Note added successfully")) {
					logger.info("Update Success:" + informationalMsg);
				}
			}

		} catch (ControlledActivityException ex) {
			logger.error(errorMsgHeader + ex.getMessage(), ex);
			message = failureMessage + "<b> " + ex.getMessage() + " </b>";
			sendEmailNotification(message);
			throw new ControlledActivityException(-1, message, ex);
		} catch (XmlException xe) {
			message = failureMessage + "Error encountered in BOSS/CARS response";
			logger.error(errorMsgHeader + "XmlException " + xe.getMessage(), xe);
			throw new ControlledActivityException(-1, message, xe);
		} catch (Exception ex) {
			message = errorMsgHeader + ex.getMessage();
			logger.error(message, ex);
			throw new ControlledActivityException(-1, message, ex);
		}
		logger.info("handleAdapterSuccess()(-)");
	}

	/**
	 * Raises the alarm with a fixed code and rethrows with the adapter's error code; the cause is
	 * passed on but not logged here, and no email is sent.
	 */
	protected void handleAdapterFailure(int errorCode, Throwable errorCause)
			throws ControlledActivityException {
		logger.info("handleAdapterFailure()(+)");
		String message = "BossCarsNotationUpdate Failed.";
		AlarmLogger.sendMessage("4001");
		logger.info("handleAdapterFailure()(-)");
		throw new ControlledActivityException(errorCode, message, errorCause);
	}

	public String getAccount() {
		String SIAcct = "CUSTQM16";
		return SIAcct;
	}

	/**
	 * Rebuilds the email context from five workflow parameters and the master request id. Four of
	 * the values are trimmed, the notations text is passed as read, and the class of service is
	 * sent as an empty string.
	 */
	private void sendEmailNotification(String errormessage)
			throws ControlledActivityException {
		try {
			logger
					.info("BossCarsNotationUpdateAdapterActivity :: sendEmailNotification()(+)");
			String accountStatus = (String) super
					.getParameterValue("BossCarsNotationUpdate_AccountStatus");
			String cajInd = (String) super
					.getParameterValue("BossCarsNotationUpdate_CajunAccountInd");
			String paymentAmt = (String) super
					.getParameterValue("BossCarsNotationUpdate_PaymentAmount");
			String billingAppAcctId = (String) super
					.getParameterValue("BossCarsNotationUpdate_BTN");
			String notationInfoData = (String) super
					.getParameterValue("BossCarsNotationUpdate_AllNotations");
			String paymentId = this.getMasterRequestId();
			// Trimming the parameter values
			if (!MiscUtils.isStringNullOrEmpty(accountStatus)) {
				accountStatus = accountStatus.trim();
			}
			if (!MiscUtils.isStringNullOrEmpty(cajInd)) {
				cajInd = cajInd.trim();
			}
			if (!MiscUtils.isStringNullOrEmpty(paymentAmt)) {
				paymentAmt = paymentAmt.trim();
			}
			if (!MiscUtils.isStringNullOrEmpty(billingAppAcctId)) {
				billingAppAcctId = billingAppAcctId.trim();
			}
			String emailBody = NotificationProcessHelper.setEmailBody(
					errormessage, paymentId, paymentAmt, billingAppAcctId,
					accountStatus, cajInd, notationInfoData,
					"");

			NotificationProcessHelper.invokeTreatmentFailureNotice(emailBody,
					new StringBuilder("Treatment Process Failed :").append(
							paymentId).toString());
		} catch (Exception e) {
			String message = "BossCarsNotationUpdateAdapterActivity::sendEmailNotification"
					+ e.getMessage();
			logger.error(message);
			throw new ControlledActivityException(message);
		}
		logger
				.info("BossCarsNotationUpdateAdapterActivity :: sendEmailNotification()(-)");

	}

}
