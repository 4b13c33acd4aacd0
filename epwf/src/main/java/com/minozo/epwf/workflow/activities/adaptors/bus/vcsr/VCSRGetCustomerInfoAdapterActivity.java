/*
 * Checks whether an autopay enrollment or unenrollment order may be issued. It fetches the VCSR
 * customer record for the enrollment request's billing account, with the BTN converted by
 * convertCRISBTN. handleAdapterSuccess checks rules in a fixed order: the reply error, the account
 * status prefix, a closing bill, then rules for the requested action. The first rule that matches
 * supplies the message. For unenrollment it records which of APT or TCK is on the account in a
 * process variable. It ends in "Continue", or in "Stop" with the message wrapped in an XML
 * document by the private setParameterValue.
 */
package com.minozo.epwf.workflow.activities.adaptors.bus.vcsr;

import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.validations.PaymentValidationsHelper;
import com.minozo.epwf.model.EnrollmentRequest;
import com.minozo.epwf.services.dao.EnrollmentRequestDao;
import com.minozo.epwf.workflow.activities.adaptors.bus.EPWFBusAdapterActivityBase;
import com.minozo.epwf.wrappers.vcsr.VCSRRequestWrapper;
import com.minozo.epwf.wrappers.vcsr.VCSRResponseWrapper;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;
import com.minozo.mdw.connector.adapter.AdapterException;
import com.minozo.mdw.connector.adapter.ConnectionException;
import com.minozo.mdw.workflow.activity.ControlledActivityException;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * VCSR GetCustomerInfo Adapter Activity
 * 
 * Requests the customer service record from VCSR and checks whether the
 * account allows the requested autopay enrollment change.
 */
public class VCSRGetCustomerInfoAdapterActivity extends EPWFBusAdapterActivityBase
{
	private static Log logger = LogFactory.getLog(VCSRGetCustomerInfoAdapterActivity.class);
	/**
	 * Supplies the VCSR user, password, timeout and request purpose from the "EPWF.VCSRAdapters"
	 * group.
	 */
	PropertyManager propMgr = PropertyManagerImpl.getInstance();
	
	protected static final String BOOLEAN_TRUE_STRING_VAL = "true";
	protected static final String BOOLEAN_FALSE_STRING_VAL = "false";
	
	/**
	 * Code and message reported when building the request fails.
	 */
	private static final int RESPONSE_ERROR_SUB_SERVICE = 10003;
	private static final String RESPONSE_ERROR_SUB_SERVICE_MSG = "Internal EPWF Error";

	
	

   /**
     * Opens the connection using the base class implementation.
     * 
     * @return the connection
     * @throws ConnectionException the exception thrown by a connection
     */
    protected Object openConnection() throws ConnectionException
    {        
        return super.openConnection();
    }

	

    /**
     * Builds the VCSR request XML for the billing account of the
     * enrollment request.
     *
     * @return the request XML
     * @throws ControlledActivityException the standard MDW exception
     */
    protected Object getRequestData() throws ControlledActivityException {
		VCSRRequestWrapper vcsrWrap=null;
		 
		try	 {
			// generate VCSR Request
			vcsrWrap = new VCSRRequestWrapper();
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
			// Set to false here, while the status activity sets the same flag to true.
			vcsrWrap.setMergeCompletedOrdersOnlyFlag(BOOLEAN_FALSE_STRING_VAL);

			EnrollmentRequestDao enrollmentRequestDao = (EnrollmentRequestDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.EnrollmentRequestDao");
			// A non-numeric master request id or a missing record throws inside the try, and is
			// reported as code 10003.
			EnrollmentRequest  enrollmentRequest = enrollmentRequestDao.findById(Long.valueOf(getMasterRequestId()));	
			vcsrWrap.setBtn(PaymentValidationsHelper.convertCRISBTN(enrollmentRequest.getBillingAppAccntId()));
			logger.info("vcsrWrap:::: VCSR request built for enrollment request " + getMasterRequestId());

		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw new ControlledActivityException(RESPONSE_ERROR_SUB_SERVICE, RESPONSE_ERROR_SUB_SERVICE_MSG);
		}
		return vcsrWrap.getXml();
		
	 }

	protected void handleAdapterSuccess(Object response)
		throws ControlledActivityException, AdapterException {
		logger.info("VCSRGetCustomerInfoAdapterActivity::handleAdapterSuccess()(+)");
		String errorMsg = null;
		String fidValueOnAccntFromVCSR = null;
		String enrollmentReqId  = super.getMasterRequestId();
		try {
			EnrollmentRequestDao enrollmentRequestDao = (EnrollmentRequestDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.EnrollmentRequestDao");
			// A failed lookup goes to the catch below and ends in Stop with a generic message, not
			// an exception.
			EnrollmentRequest  enrollmentRequest = enrollmentRequestDao.findById(Long.valueOf(enrollmentReqId));

			logger.info("response-----------" + response);
			// The response is cast to String, so a reply of another type throws ClassCastException
			// and is handled by the catch.
			VCSRResponseWrapper respWrapper = new VCSRResponseWrapper((String)response);
			
			if(respWrapper.containError())
			{
				errorMsg = "UNABLE TO RETRIEVE CSR";
			} else if(respWrapper.getAccountStatus() != null && (respWrapper.getAccountStatus().startsWith("DISC")
						|| respWrapper.getAccountStatus().startsWith("FIN") || respWrapper.getAccountStatus().startsWith("CA")
						|| respWrapper.getAccountStatus().startsWith("OCA") || respWrapper.getAccountStatus().startsWith("PDISC")
						|| respWrapper.getAccountStatus().startsWith("W-OFF") || respWrapper.getAccountStatus().startsWith("SNP")
						|| respWrapper.getAccountStatus().startsWith("PSNP") || respWrapper.getAccountStatus().startsWith("SUS")
						|| respWrapper.getAccountStatus().startsWith("PSUS") )) 
			{
				// Matching is by prefix, so a status such as "DISC-XYZ" gives "ACCOUNT IN INVALID
				// STATUS - DISC-XYZ". Any other status starting with "CA" is blocked too.
				errorMsg = "ACCOUNT IN INVALID STATUS - " + respWrapper.getAccountStatus();
			} else if ( (respWrapper.isLeftHandFidFoundInBillSection("CBA1") || respWrapper.isLeftHandFidFoundInBillSection("CBA") || respWrapper.isLeftHandFidFoundInBillSection("CPO") ||
					     respWrapper.isLeftHandFidFoundInBillSection("CBN")  ||  (respWrapper.isLeftHandFidFoundInBillSection("CBN1") && (!(respWrapper.isLeftHandFidFoundInBillSection("BN1")) || !(respWrapper.isLeftHandFidFoundInBillSection("BA")) || !(respWrapper.isLeftHandFidFoundInBillSection("PO"))) )) ) { 
				// Reached if any of CBA1, CBA, CPO or CBN is present, or if CBN1 is present while
				// at least one of BN1, BA or PO is missing. CBN1 with all three of BN1, BA and PO
				// present does not block.
				errorMsg = "CLOSING BILL ON ACCT - ORDER NOT ISSUED";
			}

			// Action rules run only when the general checks found nothing. Action codes other than
			// the two REQUEST_TYPE names tested pass straight to Continue.
			if (errorMsg == null){
				if (EPWFReferenceDataConstants.REQUEST_TYPE.EnrollAutopay.name().equalsIgnoreCase(enrollmentRequest.getServiceActionCd())) {
					if (respWrapper.isLeftHandFidFoundInBillSection("GRP") || respWrapper.isLeftHandFidFoundInBillSection("SGRP")) {
						errorMsg = "GRP-SGRP ON ACCT - ORDER NOT ISSUED";
					} else if (!(!MiscUtils.isStringNullOrEmpty(respWrapper.getRegion()) && respWrapper.getRegion().equalsIgnoreCase("C")) && respWrapper.isLeftHandFidFoundInBillSection("GBG")) {
						// GBG is only checked outside region C
						errorMsg = "GBG-BTN ON ACCT - ORDER NOT ISSUED";
					} else if (!(!MiscUtils.isStringNullOrEmpty(respWrapper.getRegion()) && respWrapper.getRegion().equalsIgnoreCase("E")) && respWrapper.isLeftHandFidFoundInBillSection("BTN")) {
						// BTN is only checked outside region E
						errorMsg = "GBG-BTN ON ACCT - ORDER NOT ISSUED";
					} else if (respWrapper.isLeftHandMCNFoundInBillSection("MCN")) {
						// MCN is looked up through a separate wrapper method, not the left-hand
						// FID check used above.
						errorMsg = "IAPT NOT VALID FOR MCN - ORDER NOT ISSUED";
					} else if ((respWrapper.isLeftHandFidFoundInBillSection("TCK")) && 
							((respWrapper.isLeftHandFidFoundInBillSection("CSN")) ||
							(respWrapper.isFloatingFIDFoundInBillSection("CSN")))) {
						// Blocks only when TCK is present and CSN appears, either as a left-hand
						// FID or as a floating FID.
						errorMsg = "CONCESSION ON ACCT - ORDER NOT ISSUED";
					} 
				} else if (EPWFReferenceDataConstants.REQUEST_TYPE.UnEnrollAutopay.name().equalsIgnoreCase(enrollmentRequest.getServiceActionCd())) {
					// MRP is checked first, and then an APT or TCK must exist. When both exist,
					// APT is the one recorded.
					if (respWrapper.isLeftHandFidFoundInBillSection("MRP")) {
						errorMsg = "MRP ON OAPT REQUEST - ORDER NOT ISSUED";
					} else if ( !( respWrapper.isLeftHandFidFoundInBillSection("APT") || respWrapper.isLeftHandFidFoundInBillSection("TCK")) ){
						errorMsg = "NO APT/TCK TO REMOVE - ORDER NOT ISSUED";
					} else if (respWrapper.isLeftHandFidFoundInBillSection("APT")) {
						fidValueOnAccntFromVCSR = "APT";
					} else if (respWrapper.isLeftHandFidFoundInBillSection("TCK")) {
						fidValueOnAccntFromVCSR = "TCK";
					}
				}
			} 
			// Set on every path that reaches here, including enrollment and error outcomes. A null
			// FID becomes the string "null" through concatenation, so unenroll with only TCK
			// stores "TCK" and any enroll request stores "null".
			super.setParameterValue("CRISAutoPayEnrollmentProcess_FidValueOnAccountAtVCSR", fidValueOnAccntFromVCSR+"");			
			
			if (errorMsg != null){
				// The private one-argument overload wraps the message in XML. It is different from
				// the two-argument base call above.
				setParameterValue(errorMsg);
				setReturnCode("Stop");
			} else {
				setReturnCode("Continue");
			}
		}
		catch (Exception e) 
		{
			logger.error(e.getMessage());
			// This call can itself throw ControlledActivityException if building the document
			// fails.
			setParameterValue("Exception occured while processing VCSR response");
			setReturnCode("Stop");
		}
		logger.info("VCSRGetCustomerInfoAdapterActivity::handleAdapterSuccess()(-)");
	}

	/**
	 * Unlike the status activity, this does not throw. It raises the alarm, then stops the
	 * workflow with a timeout message.
	 */
	protected void handleAdapterFailure(int errorCode, Throwable errorCause) throws ControlledActivityException {
		logger.info("VCSRGetCustomerInfoAdapterActivity::handleAdapterFailure()(+)");
		sendAlarm();
		setParameterValue("Timeout/ConnectionException from VCSR Service");
		setReturnCode("Stop");
		logger.info("VCSRGetCustomerInfoAdapterActivity::handleAdapterFailure()(-)");
	}

	public String getAccount()
	{
		return "INVOC96";
	}
	
	protected void sendAlarm() {
		// Same alarm code as the status activity.
		AlarmLogger.sendMessage("6043");
	}
	
	private void setParameterValue(String responseMessage) throws ControlledActivityException {
		Document responseDocument = null;
		try {
			// The text is inserted without escaping, so it must be valid XML element content. Any
			// parse failure is rethrown as ControlledActivityException carrying the parser
			// message.
			responseMessage = "<Autopayenrollmentresponse>"+responseMessage+"</Autopayenrollmentresponse>";
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	        DocumentBuilder builder = factory.newDocumentBuilder();
	        responseDocument = builder.parse(new InputSource(new StringReader(responseMessage)));
	        // Stored under the process variable CRISAutoPayEnrollmentProcessResponse, with its
	        // type given as the DOM Document class name.
	        setParameterValueAsDocument("CRISAutoPayEnrollmentProcessResponse", "org.w3c.dom.Document", responseDocument);
		} catch (Exception e) {
			logger.info("Error occured while building error response:" + e.getMessage());
			throw new ControlledActivityException(e.getMessage());
		}
	}
}
