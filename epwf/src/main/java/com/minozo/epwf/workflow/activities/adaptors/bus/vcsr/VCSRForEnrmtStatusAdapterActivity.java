/*
 * Builds a VCSR customer-record request for the billing account of the current enrollment request,
 * then reads the reply to decide whether the requested autopay change is now on the account.
 * getRequestData loads the EnrollmentRequest by the master request id and returns the wrapper's
 * XML. invoke passes it to the base class and turns any exception into a null response.
 * handleAdapterSuccess then sets the return code to "Continue" or "Skip". handleAdapterFailure
 * raises an alarm and throws.
 */
package com.minozo.epwf.workflow.activities.adaptors.bus.vcsr;

import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.model.EnrollmentRequest;
import com.minozo.epwf.services.dao.EnrollmentRequestDao;
import com.minozo.epwf.workflow.activities.adaptors.bus.EPWFBusAdapterActivityBase;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;
import com.minozo.mdw.connector.adapter.AdapterException;
import com.minozo.mdw.connector.adapter.ConnectionException;
import com.minozo.mdw.workflow.activity.ControlledActivityException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VCSRForEnrmtStatusAdapterActivity extends EPWFBusAdapterActivityBase {
	private static Log logger = LogFactory.getLog(VCSRForEnrmtStatusAdapterActivity.class);
	/**
	 * Supplies the VCSR user, password, timeout and request purpose, all read from the
	 * "EPWF.VCSRAdapters" group each time a request is built.
	 */
	PropertyManager propMgr = PropertyManagerImpl.getInstance();
	/**
	 * Flags are passed as strings because the wrapper setters take string values.
	 */
	protected static final String BOOLEAN_TRUE_STRING_VAL = "true";
	protected static final String BOOLEAN_FALSE_STRING_VAL = "false";
	/**
	 * Code and message reported when building the request fails for any reason.
	 */
	private static final int RESPONSE_ERROR_SUB_SERVICE = 10003;
	private static final String RESPONSE_ERROR_SUB_SERVICE_MSG = "Internal EPWF Error";

	protected Object openConnection() throws ConnectionException {
		return super.openConnection();
	}

	protected Object getRequestData() throws ControlledActivityException {
		com.minozo.epwf.wrappers.vcsr.VCSRRequestWrapper vcsrWrap = null;
		try {
			vcsrWrap = new com.minozo.epwf.wrappers.vcsr.VCSRRequestWrapper();
			vcsrWrap.setARTISCorrelationId("EPWF");
			vcsrWrap.setHierarchyCalloutFlag(BOOLEAN_TRUE_STRING_VAL);
			vcsrWrap.setUserIdPassword(propMgr.getStringProperty("EPWF.VCSRAdapters","bus.VCSR_USER"), propMgr.getStringProperty("EPWF.VCSRAdapters","bus.VCSR_PASSWORD"));
			vcsrWrap.setTimeOutSecond(propMgr.getStringProperty("EPWF.VCSRAdapters", "bus.VCSR_TIME_OUT"));
			vcsrWrap.setRequestPurpose(propMgr.getStringProperty("EPWF.VCSRAdapters", "bus.VCSR_REQUEST_PURPOSE"));
			vcsrWrap.setRecordCount("50");
			vcsrWrap.setUSOCEnglishDescFlag(BOOLEAN_FALSE_STRING_VAL);
			vcsrWrap.setLineGroupingFlag(BOOLEAN_FALSE_STRING_VAL);
			vcsrWrap.setIgnoreFormattingErrorFlag(BOOLEAN_TRUE_STRING_VAL);
			vcsrWrap.setEntityCode("EALL");
			vcsrWrap.setMultipleCSRFlag(BOOLEAN_TRUE_STRING_VAL);
			vcsrWrap.setMergeZeroDueDateFlag(BOOLEAN_TRUE_STRING_VAL);
			// Set to true here, while the customer-info activity sets the same flag to false.
			vcsrWrap.setMergeCompletedOrdersOnlyFlag(BOOLEAN_TRUE_STRING_VAL);

			EnrollmentRequestDao enrollmentRequestDao = (EnrollmentRequestDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.EnrollmentRequestDao");
			// The master request id is parsed as a Long, so a non-numeric id throws
			// NumberFormatException. A null result from findById makes the next line throw. Both
			// end in the catch below.
			EnrollmentRequest  enrollmentRequest = enrollmentRequestDao.findById(Long.valueOf(getMasterRequestId()));	

			// The BTN is sent as stored, whereas the customer-info activity first converts it with
			// convertCRISBTN.
			vcsrWrap.setBtn( enrollmentRequest.getBillingAppAccntId());
			logger.info("vcsrWrap:::: VCSR request built for enrollment request " + getMasterRequestId());
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			// Only the message of the cause is logged and it is not chained, so callers see just
			// code 10003.
			throw new ControlledActivityException(RESPONSE_ERROR_SUB_SERVICE, RESPONSE_ERROR_SUB_SERVICE_MSG);
		}
		// vcsrWrap cannot be null here, because every failure above has already thrown.
		return vcsrWrap.getXml();
	}

	protected void handleAdapterSuccess(Object response) throws ControlledActivityException, AdapterException 
	{
		logger.info("VCSRForEnrmtStatusAdapterActivity::handleAdapterSuccess()(+)");
		String errorMsg = null;
		String enrollmentReqId  = super.getMasterRequestId();
		try 
		{
			logger.info("response-----------" + response);
			EnrollmentRequestDao enrollmentRequestDao = (EnrollmentRequestDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.EnrollmentRequestDao");
			// The lookup runs before the response is checked, so a lookup failure throws code -1
			// even when the response is null.
			EnrollmentRequest  enrollmentRequest = enrollmentRequestDao.findById(Long.valueOf(getMasterRequestId()));

			// A null response comes from invoke swallowing an exception such as a timeout, so the
			// step is skipped rather than failed.
			if (response == null){
				logger.info("null response from VCSR");
				setReturnCode("Skip");
			}
			else{
				com.minozo.epwf.wrappers.vcsr.VCSRResponseWrapper respWrapper = new com.minozo.epwf.wrappers.vcsr.VCSRResponseWrapper((String)response);
				
				if(respWrapper.containError())
				{
					logger.info("Recieved error from VCSR for Enrollment record : "+enrollmentRequest.getEnrollmentRequetId());
					setReturnCode("Skip");
				}
				else
				{
					// APT or TCK in the bill section means autopay is present. Enroll or modify
					// then continues, while unenroll skips because the change is still pending.
					// Any other action code, or a null request, leaves the return code unset.
					if (respWrapper.isLeftHandFidFoundInBillSection("APT") || respWrapper.isLeftHandFidFoundInBillSection("TCK")){
						if (enrollmentRequest != null && (EPWFReferenceDataConstants.AUTOPAY_USER_ACTION.EnrollAutopay.toString().equalsIgnoreCase(enrollmentRequest.getServiceActionCd()) || EPWFReferenceDataConstants.AUTOPAY_USER_ACTION.ModifyEnrollAutoPay.toString().equalsIgnoreCase(enrollmentRequest.getServiceActionCd()))) {
							logger.info("Autopay enrollment completed for enrollment req Id:" + enrollmentReqId);
							setReturnCode("Continue");
						} else if (enrollmentRequest != null && EPWFReferenceDataConstants.AUTOPAY_USER_ACTION.UnEnrollAutopay.toString().equalsIgnoreCase(enrollmentRequest.getServiceActionCd())){
							logger.info("Autopay Unenrollment not yet completed for enrollment req Id:" + enrollmentReqId);
							setReturnCode("Skip");
						}
					} else {
						// With no APT or TCK the outcome flips: enroll or modify skips as still
						// pending, and unenroll continues as done.
						if (enrollmentRequest != null && (EPWFReferenceDataConstants.AUTOPAY_USER_ACTION.EnrollAutopay.toString().equalsIgnoreCase(enrollmentRequest.getServiceActionCd()) || EPWFReferenceDataConstants.AUTOPAY_USER_ACTION.ModifyEnrollAutoPay.toString().equalsIgnoreCase(enrollmentRequest.getServiceActionCd()))) {
							logger.info("Autopay enrollment not yet completed for enrollment req Id:" + enrollmentReqId);
							setReturnCode("Skip");
						} else if (enrollmentRequest != null && EPWFReferenceDataConstants.AUTOPAY_USER_ACTION.UnEnrollAutopay.toString().equalsIgnoreCase(enrollmentRequest.getServiceActionCd())){
							logger.info("Autopay Unenrollment completed for enrollment req Id:" + enrollmentReqId);
							setReturnCode("Continue");
						}
					}
				}
			}
		}
		catch (Exception e) 
		{
			logger.error(e.getMessage());
			// Every exception, whether from the lookup, the response parsing or the return-code
			// calls, becomes code -1.
			throw new ControlledActivityException(-1, "Exception occured while calling VCSR");
		}
		logger.info("VCSRForEnrmtStatusAdapterActivity::handleAdapterSuccess()(-)");
	}

	protected void handleAdapterFailure(int errorCode, Throwable errorCause) throws ControlledActivityException {
		logger.info("VCSRForEnrmtStatusAdapterActivity::handleAdapterFailure()(+)");
		sendAlarm();
		logger.info("VCSRForEnrmtStatusAdapterActivity::handleAdapterFailure()(-)");
		// Always throws after the alarm, so the workflow step fails instead of being skipped.
		throw new ControlledActivityException(-1, "Failed Response Received");
	}

	/**
	 * Catches every exception from the base invoke, logs it and returns null, so the declared
	 * exceptions never leave this method and handleAdapterSuccess receives null.
	 */
	public Object invoke(java.lang.Object conn, java.lang.Object requestData) throws AdapterException,
	ConnectionException
	{
		try
		{
			return super.invoke(conn, requestData);
		} 
		catch (Exception ce)
		{
			logger.error("Bus Response time out--> "+ce.getMessage());
		}
		return null;
	}

	public String getAccount(){
		return "INVOC96";
	}

	protected void sendAlarm() {
		// Same alarm code as the customer-info activity.
		AlarmLogger.sendMessage("6043");
	}
}
