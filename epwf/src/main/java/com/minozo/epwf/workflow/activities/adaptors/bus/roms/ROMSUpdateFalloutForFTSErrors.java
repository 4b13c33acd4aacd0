/*
 * Builds an Update Fallout Order XML request for ROMS from the enrollment request whose id is the
 * master request id, then handles the ROMS reply. getRequestData sets the serialization options
 * and calls buildRequest. buildRequest loads the enrollment record, splits its billing account id
 * into phone and customer-code parts, and gets the typist text from buildDetIns. The request is
 * then written as text with an XML declaration added in front. handleAdapterSuccess parses the
 * reply: status S or W reloads the same record, sets it to SentToROMS and flushes it, while any
 * other status throws ControlledActivityException. handleAdapterFailure only logs and raises alarm
 * 6044 through sendAlarm.
 */
package com.minozo.epwf.workflow.activities.adaptors.bus.roms;

import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.EnrollmentRequest;
import com.minozo.epwf.services.dao.EnrollmentRequestDao;
import com.minozo.epwf.workflow.activities.adaptors.bus.EPWFBusAdapterActivityBase;
import com.minozo.epwf.wrappers.roms.UpdateFalloutOrderRequestWrapper;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.common.utilities.StringHelper;
import com.minozo.mdw.common.utilities.logger.LoggerUtil;
import com.minozo.mdw.common.utilities.logger.StandardLogger;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;
import com.minozo.mdw.connector.adapter.AdapterException;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.roms.bim.xmlSchema.IdentificationT;
import com.minozo.roms.bim.xmlSchema.RequestT;
import com.minozo.roms.bim.xmlSchema.TNType;
import com.minozo.roms.bim.xmlSchema.TargetSchemaVersionUsedDocument;
import com.minozo.roms.bim.xmlSchema.TransactionStatusDocument;
import com.minozo.roms.xmlSchema.AuthorizationInfoDocument;
import com.minozo.roms.xmlSchema.IdSectionDocument;
import com.minozo.roms.xmlSchema.ServiceOrderDocument;
import com.minozo.roms.xmlSchema.TypistSectionDocument;
import com.minozo.roms.xmlSchema.UpdateFalloutOrderResponseDocument;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.apache.xmlbeans.XmlOptions;

/**
 * Sends an Update Fallout Order request to ROMS for an enrollment request
 * that failed in FTS, and marks the enrollment request as sent to ROMS
 * when ROMS accepts it.
 */
public class ROMSUpdateFalloutForFTSErrors extends
		EPWFBusAdapterActivityBase {
	private static final long serialVersionUID = 1L;
	private static StandardLogger logger = LoggerUtil.getStandardLogger();
	/**
	 * Supplies the service order type, request qualifier and attribute list string, all read from
	 * the "EPWF.ROMSAdapters" property group.
	 */
	PropertyManager propMgr = PropertyManagerImpl.getInstance();
	/**
	 * Simple class name, used in log text and exception messages.
	 */
	private final String className = this.getClass().getSimpleName();
	
	public ROMSUpdateFalloutForFTSErrors()
			throws ControlledActivityException {
		super();
	}
	
	/**
	 * @throws ControlledActivityException
	 * @see com.minozo.epwf.workflow.activities.adaptors.bus.EPWFBusAdapterActivityBase#getRequestData()
	 */
	protected Object getRequestData()
			throws ControlledActivityException {
		//Generate from WS Model
		UpdateFalloutOrderRequestWrapper updateFalloutOrdReqWrap = new UpdateFalloutOrderRequestWrapper();
		// These options shape the text written by xmlText below. The minozo schema namespace is
		// substituted when loading with these options, and saved elements use a default namespace
		// instead of a prefix.
		XmlOptions options = updateFalloutOrdReqWrap.getXmlOptions();
		HashMap<String, String> namespaceMap = new HashMap<String, String>();
		namespaceMap.put("http://www.minozo.com/XMLSchema", "");
		options.setLoadSubstituteNamespaces(namespaceMap);
		options.setUseDefaultNamespace();
		// The wrapper must be filled before xmlText runs; if buildRequest throws, no request text
		// is produced.
		buildRequest(updateFalloutOrdReqWrap);
		String updateFalloutOrdReq = updateFalloutOrdReqWrap.getXmlBean().xmlText(options);
		// The declaration is added by hand so that the logged and returned text starts with a
		// UTF-8 XML header.
		updateFalloutOrdReq = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + updateFalloutOrdReq;
		super.loggerInfoRequest("ROMS Update Fallout For FTS Errors: \n" + updateFalloutOrdReq);
        return updateFalloutOrdReq;
	}

	private void buildRequest(
			UpdateFalloutOrderRequestWrapper updateFalloutOrdReqWrap)
			throws ControlledActivityException{
		logger.debug(EPWFLogFormatter.formatStartMethod());

		try {
			// Version Header
			BigDecimal majorVersion = new BigDecimal(2);

			// Trimmed because Long.valueOf rejects surrounding spaces; a non-numeric id throws
			// NumberFormatException, which the catch below wraps.
			String masterReqid = getMasterRequestId().trim();
			EnrollmentRequestDao enrollmentRequestDao = (EnrollmentRequestDao) ServiceLocator
					.getInstance()
					.getEJB(
							"com.minozo.epwf.services.dao.EnrollmentRequestDao");
			// The record is used without a null check, so a missing id surfaces as a wrapped
			// NullPointerException.
			EnrollmentRequest enrollReq = enrollmentRequestDao.findById(Long.valueOf(masterReqid));
			String btnEnrollReq = enrollReq.getBillingAppAccntId();
			String valueEnrollReq = enrollReq.getWalletReferenceVal();
			String actionEnrollReq = enrollReq.getServiceActionCd();
			String serviceOrdNum = enrollReq.getResponseOrdernumber();

			// Build Root level structures
			AuthorizationInfoDocument.AuthorizationInfo authInfo = AuthorizationInfoDocument.AuthorizationInfo.Factory.newInstance();
			// The ROMS user id is fixed to EPWF and does not come from properties.
			authInfo.setUserId("EPWF");
			RequestT requestT = RequestT.Factory.newInstance();
			TargetSchemaVersionUsedDocument.TargetSchemaVersionUsed targetVersionUsed = TargetSchemaVersionUsedDocument.TargetSchemaVersionUsed.Factory.newInstance();

			// Request Header
			requestT.setRequestId(masterReqid);
			// Major 2 and minor 0 match the v02_00 in the target XSD name; change them together.
			targetVersionUsed.setMajorVersionNumber(majorVersion);
			targetVersionUsed.setMinorVersionNumber(BigDecimal.ZERO);
			targetVersionUsed.setTargetXSDName("UpdateFalloutOrderRequest_v02_00");
			requestT.setTargetSchemaVersionUsed(targetVersionUsed);

			ServiceOrderDocument.ServiceOrder serviceOrder = ServiceOrderDocument.ServiceOrder.Factory.newInstance();
			IdSectionDocument.IdSection idSection = IdSectionDocument.IdSection.Factory.newInstance();
			TNType tn = TNType.Factory.newInstance();

			idSection.setServiceOrderType(propMgr.getStringProperty("EPWF.ROMSAdapters", "bus.ROMS_SERVICE_ORDER_TYPE"));
			idSection.setServiceOrderNumber(serviceOrdNum);
			// The complete date is the current time when the request is built, not a date from the
			// enrollment record.
			idSection.setServiceOrderCompleteDate(Calendar.getInstance());

			// BTN layout: NPA(3) NXX(3) line number(4) customer code(3)
			tn.setNPA(btnEnrollReq.substring(0, 3));
			tn.setNXX(btnEnrollReq.substring(3, 6));
			tn.setLineNumber(btnEnrollReq.substring(6, 10));

			idSection.setBTN(tn);
			idSection.setCustomerCode(btnEnrollReq.substring(10, 13));

			serviceOrder.setIdSection(idSection);

			TypistSectionDocument.TypistSection typistSec = TypistSectionDocument.TypistSection.Factory.newInstance();
			typistSec.setDetailedInstructions(buildDetIns(btnEnrollReq, valueEnrollReq, actionEnrollReq));
			serviceOrder.setTypistSection(typistSec);

			// The attribute list always has exactly one GENERIC_ID entry owned by OrderDetail,
			// with its name and value taken from properties.
			IdentificationT[] idenT = new IdentificationT[1];
			idenT[0] = IdentificationT.Factory.newInstance();
			idenT[0].setType(IdentificationT.Type.GENERIC_ID);
			idenT[0].setName(propMgr.getStringProperty("EPWF.ROMSAdapters", "bus.ROMS_REQUEST_QUALIFIER"));
			idenT[0].setOwner("OrderDetail");
			idenT[0].setStringValue(propMgr.getStringProperty("EPWF.ROMSAdapters", "bus.ROMS_ATTRIBUTE_LIST_STRING"));

			serviceOrder.setAttributeListArray(idenT);

			//Finish building Wrapper Object
			updateFalloutOrdReqWrap.setAuthorizationInfo(authInfo);
			updateFalloutOrdReqWrap.setRequestT(requestT);
			updateFalloutOrdReqWrap.setServiceOrder(serviceOrder);

		} catch (Exception e) {
			// The error is logged only at debug level. ControlledActivityException is rethrown
			// unchanged; any other exception is wrapped with its message and cause.
			logger.debug(e.getMessage());
			if (e instanceof ControlledActivityException) {
				throw (ControlledActivityException) e;
			} else {
				throw new ControlledActivityException(e.getMessage(), e);
			}
		}

		return;
	}

	private String buildDetIns(String btnEnrollReq, String valueEnrollReq, String actionEnrollReq){
		StringBuffer di = new StringBuffer();
		di.append("**********************************************************\n");
		di.append("\tAuto-pay Enrollment Fallout \n");
		di.append("**********************************************************\n");
		// The message line is fixed text; no FTS error code or description is put in here.
		di.append("Message: ERROR Code and Description from FTS response \n");
		
		di.append("BTN    :\t" + btnEnrollReq.substring(0, 10) + " " +
						btnEnrollReq.substring(10, 13) + "\n");

		di.append("FID    :\tAPT\n");

		di.append("Value    :" + valueEnrollReq + "\n");
		if(actionEnrollReq.equalsIgnoreCase("EnrollAutoPay")){
			di.append("Action :I");
		} else if(actionEnrollReq.equalsIgnoreCase("UnEnrollAutoPay")){
			di.append("Action :O");
		}

		di.append("\n\n");

		return di.toString();
	}

	/**
	 * @see com.minozo.epwf.workflow.activities.adaptors.bus.EPWFBusAdapterActivityBase#handleAdapterSuccess(java.lang.Object)
	 */
	protected void handleAdapterSuccess(Object response)
			throws ControlledActivityException, AdapterException {

		try {

			if ((response.toString()) == null) {
				String msg = "resp is null";
				throw new ControlledActivityException(msg);
			}

			if (logger.isInfoEnabled()) {
				logger
						.info(EPWFLogFormatter.logXmlStr(className, "RESPONSE",
								response.toString(), String.valueOf(this
										.getProcessInstanceId()),
								getMasterRequestId()));
			}

			// These defaults show up in the failure message when ROMS returns no error code or
			// message.
			String errorCd = "Unkown";
            String errorMessage = "Unknown";
            TransactionStatusDocument.TransactionStatus.Enum transStatus = null;
			
            // The response must be a String of XML. A non-String throws ClassCastException and bad
            // XML throws a parse exception; both become error code 110 below.
            UpdateFalloutOrderResponseDocument uford =
				UpdateFalloutOrderResponseDocument.Factory.parse((String)response);
			
			
			UpdateFalloutOrderResponseDocument.UpdateFalloutOrderResponse ufor = uford.getUpdateFalloutOrderResponse();
			
			if(!StringHelper.isEmpty(ufor.getResponse().getMessageStatus().getErrorCode())){
				errorCd = ufor.getResponse().getMessageStatus().getErrorCode();
			}
			
			if(!StringHelper.isEmpty(ufor.getResponse().getMessageStatus().getErrorMessage())){
				// Newlines are turned into ": " so the message stays on one log line, for example
				// "A\nB" becomes "A: B".
				errorMessage = ufor.getResponse().getMessageStatus().getErrorMessage().replaceAll("\n", ": ");
			}
			
            transStatus = ufor.getResponse().getMessageStatus().getTransactionStatus();

            // S and W both count as accepted. Any other status, including one that is not
            // recognized, fails the activity; a missing status ends in the code 110 path.
            if (transStatus.equals(TransactionStatusDocument.TransactionStatus.S) || 
            		transStatus.equals(TransactionStatusDocument.TransactionStatus.W)) 
            {
            	
            	String masterReqid = (getMasterRequestId().trim());
            	EnrollmentRequestDao enrollmentRequestDao = (EnrollmentRequestDao) ServiceLocator
                .getInstance()
                .getEJB(
                        "com.minozo.epwf.services.dao.EnrollmentRequestDao");
            	// The record is loaded again by the same id because this runs in a separate call
            	// from buildRequest.
            	EnrollmentRequest enrollReq = enrollmentRequestDao.findById(Long.valueOf(masterReqid));
            	enrollReq.setRecordStatusCd(EPWFReferenceDataConstants.RECORD_STATUS_CD.SentToROMS.toString());
            	AuditingFields auditFields = enrollReq.getAuditFields();
            	auditFields.setLastUpdatedBy("EPWF_APP");
            	auditFields.setLastUpdateDate(new Timestamp(new Date().getTime()));
            	enrollReq.setAuditFields(auditFields);
            	// Merge and then flush, so the status and audit change is written before the
            	// method returns.
            	enrollmentRequestDao.merge(enrollReq);
            	enrollmentRequestDao.flush();

            	
            } else {
            	// The message holds ROMS's code and text; it is logged at info level and thrown to
            	// fail the activity.
            	StringBuffer message = new StringBuffer();
				message.append("ROMSUpdateFalloutOrderBase Failed "
						+ "in handleAdapterSuccess() in " + className + "\n");
				message.append("ROMS ErrorCode: " + errorCd + "\n");
				message.append("ROMS ErrorMessage: " + errorMessage + "\n");
				logger.info(message.toString());
				throw new ControlledActivityException(message.toString());
            }
		} catch (ControlledActivityException ce) {
			// Rethrown as is so the ROMS error text does not get wrapped under code 110.
			throw ce;
		} catch (Exception ex) {
			String message = "Exception caught in handleAdapterSuccess() in "
					+ className + "\n";
			logger.debug(message + " Error: " + ex);
			// Every other failure in parsing or persistence is reported with error code 110.
			throw new ControlledActivityException(
					110, ex
							.getMessage(), ex);
		}
	}
	
	/**
	 * @see com.minozo.epwf.workflow.activities.adaptors.bus.EPWFBusAdapterActivityBase#handleAdapterFailure(int, java.lang.Throwable)
	 */
	protected void handleAdapterFailure(int errorCode, Throwable errorCause)
			throws ControlledActivityException{
		// Only logs and raises the alarm; nothing is thrown here, so the adapter failure is not
		// passed on as an exception from this method.
		String message = "Update ROMS Failed in " + className;
		logger.debug(message);
		sendAlarm();
	}
	
	public String getAccount() {
		// A fixed account value returned for this activity.
		return "INVOC96";
	}

	@Override
    protected void sendAlarm() {
		// Alarm 6044 is sent on every call, including each one made from handleAdapterFailure.
		AlarmLogger.sendMessage("6044");
		logger.debug("Alarm code set to 6044 in " + "ROMSUpdateFalloutForFTSErrors" + " ");
	}

}
