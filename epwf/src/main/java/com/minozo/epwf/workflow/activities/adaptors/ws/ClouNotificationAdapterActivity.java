/*
 * Reports the status of autopay enrollment requests to the CLOU web service and records when that
 * report has been accepted. openConnection builds a SOAP stub from the WSDL URL and the TIMEOUT
 * attribute. getRequestData loads enrollment records and maps each one into an
 * AutoPayRequestStatus entry. invoke sends those entries through the stub and returns the
 * service's string reply, so it needs the results of both earlier methods. handleAdapterSuccess
 * checks that reply and may mark the record Sent, while handleAdapterFailure logs, raises an alarm
 * and rethrows. Both getRequestData and handleAdapterSuccess read the same note-type parameter,
 * and it picks the matching branch in each.
 */
package com.minozo.epwf.workflow.activities.adaptors.ws;

import com.centurylink.clou.AutoPayRequestStatus;
import com.centurylink.clou.AutoPayRequestStatusUpdate;
import com.centurylink.clou.QCUtil;
import com.centurylink.clou.QCUtilServiceLocator;
import com.centurylink.clou.QCUtilServiceSoapBindingStub;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.AUTOPAY_REQUEST_TYPES;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.PAYMENT_METHOD_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.RECORD_STATUS_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.REQUEST_TYPE;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.SERVICE_STATUS_CD;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.EnrollmentRequest;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.services.dao.EnrollmentRequestDao;
import com.minozo.mdw.common.exception.PropertyException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;
import com.minozo.mdw.connector.adapter.AdapterException;
import com.minozo.mdw.connector.adapter.ConnectionException;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.MDWWebServiceAdapter;

import java.net.URL;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ClouNotificationAdapterActivity extends MDWWebServiceAdapter {

	// Request status values expected by CLOU
	private enum CLOU_STATUS_CODE {
		/**
		 * The constants are lowercase because name() is sent as the status string, so a Processed
		 * record goes out as "success".
		 */
		pending, success, fail
	}

	/**
	 * name() is sent as the payment instrument: a CARD payment method becomes "CC" and ACH stays
	 * "ACH".
	 */
	private enum PAYMENT_INSTRUMENT {
		CC, ACH
	}

	Payment payment = null;
	/**
	 * Looked up again on each getRequestData call; handleAdapterSuccess does its own lookup and
	 * does not use this field.
	 */
	private EnrollmentRequestDao enrollmentReqDao = null;

	
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(ClouNotificationAdapterActivity.class);

	PropertyManager propMgr = PropertyManagerImpl.getInstance();
	/**
	 * Attribute name read by getTimeOut; its value must parse as an int in openConnection.
	 */
	private static final String TIMEOUT = "TIMEOUT";

	/**
	 * Points the stub at getWsdlUrl and sets its timeout from the TIMEOUT attribute. Throwable is
	 * caught, so a bad URL, a missing or non-numeric timeout, or a locator result of another class
	 * all reach the caller as a ConnectionException with code -1.
	 */
	@Override
	protected Object openConnection() throws ConnectionException {

		logger.info("openConnection(+)");
		QCUtilServiceSoapBindingStub serviceStub = null;

		try {

			URL endPoint = new URL(getWsdlUrl());
			QCUtilServiceLocator serviceLocator = new QCUtilServiceLocator();
			QCUtil qcutilObj = serviceLocator.getQCUtilImplPort(endPoint);
			serviceStub = (QCUtilServiceSoapBindingStub) qcutilObj;
			serviceStub.setTimeout(Integer.valueOf(getTimeOut()));
		} catch (Throwable ex) {
			logger.error("Caught exception in ClouNotificationAdapterActivity: ", ex);
			throw new ConnectionException(-1, "Caught exception in ClouNotificationAdapterActivity", ex);
		}

		logger.info("openConnection(-)");
		return serviceStub;
	}

	/**
	 * When the note type equals "Pending", ignoring case, this is an initial call and the master
	 * request id is treated as an autopay session id whose records are all loaded. Otherwise the
	 * id is parsed as one numeric enrollment id.
	 */
	protected Object getRequestData() throws ControlledActivityException {

		logger.debug(EPWFLogFormatter.formatStartMethod());
		AutoPayRequestStatusUpdate autoPayReqStatusUpdate = new AutoPayRequestStatusUpdate();
		String noteType = null;
		String autopaySessionId = null;
		List<EnrollmentRequest> enrollReqobjList = null;
		AutoPayRequestStatus[] autoPayReqStatusArr = null;
		int count = 0;

		try {

			enrollmentReqDao = (EnrollmentRequestDao) ServiceLocator.getInstance().getEJB(
					"com.minozo.epwf.services.dao.EnrollmentRequestDao");

			// The parameter may be absent, in which case noteType stays null and the single-record
			// branch is taken.
			if (super.getParameterValue("CLOUNotificationSubProcess_NoteType") != null) {
				noteType = (String) super.getParameterValue("CLOUNotificationSubProcess_NoteType");
			}
			logger.info("getRequestData() - enrollmentStatus = " + noteType);

			if (!MiscUtils.isStringNullOrEmpty(noteType)
					&& (RECORD_STATUS_CD.Pending.name().equalsIgnoreCase(noteType))) {

				autopaySessionId = getMasterRequestId();
				logger.info("getRequestData() - autopaySessionId=" + autopaySessionId);
				enrollReqobjList = enrollmentReqDao.getEnrollRecordsBySessionId(autopaySessionId);
			} else {
				// If findById returns null, the list holds a null element, and the first getter in
				// the loop throws into the catch below.
				enrollReqobjList = new ArrayList<EnrollmentRequest>();
				logger.info("getRequestData() - request id=" + getMasterRequestId());
				// A non-numeric master request id throws here, and the catch below raises it.
				enrollReqobjList.add(enrollmentReqDao.findById(Long.parseLong(getMasterRequestId())));
			}

			// With a null or empty list, the update is returned with neither its request list nor
			// its initial-call flag set.
			if (enrollReqobjList != null && enrollReqobjList.size() > 0) {

				// The array is sized to the list and filled in order through count. The same array
				// is set on the update on every pass, so after the loop it holds every entry.
				autoPayReqStatusArr = new AutoPayRequestStatus[enrollReqobjList.size()];

				for (EnrollmentRequest enrollReqobj : enrollReqobjList) {

					// The flag depends only on noteType, so it gets the same value on every pass.
					if (RECORD_STATUS_CD.Pending.name().equalsIgnoreCase(noteType)) {
						logger.info("getRequestData() - IsInitialCall = true");
						autoPayReqStatusUpdate.setIsInitialCall(true);
					} else {
						logger.info("getRequestData() - IsInitialCall = false");
						autoPayReqStatusUpdate.setIsInitialCall(false);
					}

					AutoPayRequestStatus autoPayReqStatus = new AutoPayRequestStatus();
					autoPayReqStatus.setBillingAcctId(enrollReqobj.getBillingAppAccntId());
					autoPayReqStatus.setBillingAcctSysSourceCd(enrollReqobj.getBillingAppCd());
					autoPayReqStatus.setEnterpriseId(enrollReqobj.getEnterpriseId());

					// A payment method other than CARD or ACH leaves the instrument unset. The
					// request-type and status mappings below likewise leave their field unset for
					// unmatched codes.
					if (PAYMENT_METHOD_CD.CARD.name().equalsIgnoreCase(enrollReqobj.getPaymentMethodCode())) {
						autoPayReqStatus.setPaymentInstrument(PAYMENT_INSTRUMENT.CC.name());
					} else if (PAYMENT_METHOD_CD.ACH.name().equalsIgnoreCase(enrollReqobj.getPaymentMethodCode())) {
						autoPayReqStatus.setPaymentInstrument(PAYMENT_INSTRUMENT.ACH.name());
					}

					if (REQUEST_TYPE.EnrollAutopay.name().equalsIgnoreCase(enrollReqobj.getServiceActionCd())) {
						autoPayReqStatus.setRequestType(AUTOPAY_REQUEST_TYPES.AutoPayEnrollment.name());
					} else if (REQUEST_TYPE.UnEnrollAutopay.name().equalsIgnoreCase(enrollReqobj.getServiceActionCd())) {
						autoPayReqStatus.setRequestType(AUTOPAY_REQUEST_TYPES.AutoPayDeEnrollment.name());
					} else if (REQUEST_TYPE.ModifyEnrollAutoPay.name().equalsIgnoreCase(enrollReqobj.getServiceActionCd())) {
						autoPayReqStatus.setRequestType(AUTOPAY_REQUEST_TYPES.AutoPayModifyEnrollment.name());
					}

					// The record status maps to the CLOU status: Pending to pending, Processed to
					// success and Failed to fail.
					if (RECORD_STATUS_CD.Pending.name().equalsIgnoreCase(enrollReqobj.getRecordStatusCd())) {
						autoPayReqStatus.setRequestStatus(CLOU_STATUS_CODE.pending.name());
					} else if (RECORD_STATUS_CD.Processed.name().equalsIgnoreCase(enrollReqobj.getRecordStatusCd())) {
						autoPayReqStatus.setRequestStatus(CLOU_STATUS_CODE.success.name());
					} else if (RECORD_STATUS_CD.Failed.name().equalsIgnoreCase(enrollReqobj.getRecordStatusCd())) {
						autoPayReqStatus.setRequestStatus(CLOU_STATUS_CODE.fail.name());
					}
					
					// The user id is the record's creator and stays unset when the record has no
					// audit fields.
					if (enrollReqobj.getAuditFields() != null) {
						autoPayReqStatus.setUserId(enrollReqobj.getAuditFields().getCreatedBy());
					}

					autoPayReqStatusArr[count++] = autoPayReqStatus;
					autoPayReqStatusUpdate.setAutoPayRequestList(autoPayReqStatusArr);

					logger.info("Clou Request Elements: EnrollmentRequetId:" + enrollReqobj.getEnrollmentRequetId()
							+ ", BillingAcctId:" + autoPayReqStatus.getBillingAcctId() + ", BillingAcctSysSourceCd:"
							+ autoPayReqStatus.getBillingAcctSysSourceCd() + ", EnterpriseId:"
							+ autoPayReqStatus.getEnterpriseId() + ", PaymentInstrument:"
							+ autoPayReqStatus.getPaymentInstrument() + ", RequestType:"
							+ autoPayReqStatus.getRequestType() + ", RequestStatus:"
							+ autoPayReqStatus.getRequestStatus() + ", UserId:"
							+ autoPayReqStatus.getUserId());

				}

			}
		} catch (Exception ex) {
			// Errors are logged and raised, so no empty or partly filled request is returned.
			logger.error("Exception Occured While Forming AutoPayRequestStatusUpdate Request", ex);
			throw new ControlledActivityException("Exception Occured While Forming AutoPayRequestStatusUpdate Request",
					ex);
		}
		logger.info("getRequestData() autoPayReqStatusUpdate = " + autoPayReqStatusUpdate);
		logger.info("getRequestData(-)");
		return autoPayReqStatusUpdate;
	}


	/**
	 * Sends the initial-call flag and the status list in one service call and returns the raw
	 * reply. Any failure, including a connection or request of the wrong type, is wrapped as a
	 * ConnectionException with code -1.
	 */
	@Override
	public Object invoke(Object connection, Object requestData) throws AdapterException, ConnectionException {

		logger.info("invoke(+)");

		QCUtilServiceSoapBindingStub serviceStub = null;
		AutoPayRequestStatusUpdate autoPayRequestStatusUpdate = null;
		String resp = null;
		try {
			serviceStub = (QCUtilServiceSoapBindingStub) connection;
			autoPayRequestStatusUpdate = (AutoPayRequestStatusUpdate) requestData;
			logger.info("BeforeCallingCLOU: InitialCall is set to:" + autoPayRequestStatusUpdate.isIsInitialCall());
			resp = serviceStub.autoPayRequestStatusUpdate(autoPayRequestStatusUpdate.isIsInitialCall(),
					autoPayRequestStatusUpdate.getAutoPayRequestList());
			logger.info("response from clou:" + resp);

		} catch (Exception e) {
			logger.error("Caught exception in ClouNotificationAdapterActivity", e);
			throw new ConnectionException(-1, "Caught exception in ClouNotificationAdapterActivity", e);
		}
		logger.info("invoke(-)");
		return resp;
	}


	/**
	 * For a Pending note type the reply is only logged: it is not checked and nothing is written.
	 * For any other note type the reply must be "success", ignoring case; otherwise a
	 * ControlledActivityException is raised.
	 */
	protected void handleAdapterSuccess(Object response) throws ControlledActivityException, AdapterException {

		logger.info("handleAdapterSuccess(+)");
		String noteType = null;

		try {

			if (super.getParameterValue("CLOUNotificationSubProcess_NoteType") != null) {
				noteType = (String) super.getParameterValue("CLOUNotificationSubProcess_NoteType");
			}
			logger.info("handleAdapterSuccess() - noteType = " + noteType);

			if (!MiscUtils.isStringNullOrEmpty(noteType)
					&& (RECORD_STATUS_CD.Pending.name().equalsIgnoreCase(noteType))) {
				// Log Success msg for Initial Call
				logger.info("handleAdapterSuccess() - CLOU (with Pending note) Response for " + getMasterRequestId()
						+ " is:" + response);
			} else {

				if (response != null && "success".equalsIgnoreCase(response.toString())) {
					logger.info("handleAdapterSuccess() - CLOU Response for " + getMasterRequestId() + " is:"
							+ response);

					EnrollmentRequestDao enrollmentRequestDao = (EnrollmentRequestDao) ServiceLocator.getInstance()
							.getEJB("com.minozo.epwf.services.dao.EnrollmentRequestDao");
					// The master request id must be numeric here. A NumberFormatException is
					// wrapped by the catch below.
					EnrollmentRequest enrollmentReqRec = enrollmentRequestDao.findEntityById(Long
							.valueOf(getMasterRequestId()));

					// A missing record is neither updated nor reported as an error.
					if (enrollmentReqRec != null) {
						// Only a record already Processed or Failed is marked Sent. A record still
						// Pending, for example, keeps its notification status, and only a log line
						// is written.
						if (!(RECORD_STATUS_CD.Processed.toString()).equalsIgnoreCase(enrollmentReqRec
								.getRecordStatusCd())
								&& !(RECORD_STATUS_CD.Failed.toString()).equalsIgnoreCase(enrollmentReqRec
										.getRecordStatusCd())) {
							logger.info("Enrollment Record status is " + enrollmentReqRec.getRecordStatusCd()
									+ " for " + enrollmentReqRec.getEnrollmentRequetId()
									+ ". So the NotificationStatus is not being set to Sent.");
						} else {
							enrollmentReqRec.setNotificationStatus(SERVICE_STATUS_CD.Sent.name());

							// A record without audit fields throws at the next line, and the catch
							// raises it.
							AuditingFields audit = enrollmentReqRec.getAuditFields();
							audit.setLastUpdatedBy("EPWF_APP");
							audit.setLastUpdateDate(new Timestamp(Calendar.getInstance().getTimeInMillis()));

							enrollmentReqRec.setAuditFields(audit);
							// merge persists the Sent status together with the new last-updated
							// user and time.
							enrollmentRequestDao.merge(enrollmentReqRec);
						}
					}
				} else {
					throw new ControlledActivityException("CLOU Response is not success for " + getMasterRequestId()
							+ " and reponse is:" + response);
				}

			}
		} catch (Exception e) {
			// The not-success exception thrown above is also caught here, so it reaches the caller
			// as the cause of this one.
			logger.error("ClouNotificationAdapterActivity Exception while processing response.", e);
			throw new ControlledActivityException("ClouNotificationAdapterActivity Exception while processing response",
					e);
		}

		logger.info("handleAdapterSuccess(-)");
	}

	/**
	 * Logs the master request id together with the cause, sends the fixed alarm code and then
	 * throws with the given error code, so a failure never returns normally.
	 */
	protected void handleAdapterFailure(int errorCode, Throwable errorCause) throws ControlledActivityException {

		logger.info("ClouNotificationAdapterActivity::handleAdapterFailure()(+)");
		String message = "CLOU Notification Failed for the EnrollmentId/AutopaySessionId " + getMasterRequestId();
		logger.error(message, errorCause);
		sendAlarm("6129");
		logger.info("ClouNotificationAdapterActivity::handleAdapterFailure()(-)");
		throw new ControlledActivityException(errorCode, message, errorCause);

	}

	/**
	 * Returns the TIMEOUT attribute as text; openConnection parses it with Integer.valueOf.
	 */
	protected String getTimeOut() throws PropertyException {

		return getAttributeValueSmart(TIMEOUT);

	}

	/**
	 * Forwards the code to AlarmLogger. Because the method is protected, a subclass can change how
	 * alarms are sent.
	 */
	protected void sendAlarm(String alarmCode) {
		AlarmLogger.sendMessage(alarmCode);
	}

}
