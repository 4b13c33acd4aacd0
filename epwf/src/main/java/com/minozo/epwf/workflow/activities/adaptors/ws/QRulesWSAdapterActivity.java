/*
 * Obtains an order number from the QRules service for the enrollment request named by the master
 * request ID, and records the outcome. getRequestData loads the EnrollmentRequest through the
 * EnrollmentRequestDao bean and builds a small XML request. openConnection creates a stub from the
 * adapter's WSDL URL with the TIMEOUT attribute, and invoke passes the XML to getONS and returns
 * the raw string. handleAdapterSuccess extracts the OrdNum value, stores it with an "R" prefix on
 * the enrollment record and sets the return code to Continue; other outcomes set Stop. Outcomes
 * are also written as a message wrapped in an Autopayenrollmentresponse document, and connection,
 * invoke and adapter failures send an alarm.
 */
package com.minozo.epwf.workflow.activities.adaptors.ws;

import com.centurylink.qrules.QRulesServicesLocator;
import com.centurylink.qrules.QRulesServicesPort;
import com.centurylink.qrules.QRulesServicesPortStub;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.EnrollmentRequest;
import com.minozo.epwf.services.dao.EnrollmentRequestDao;
import com.minozo.mdw.common.exception.PropertyException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.connector.adapter.AdapterException;
import com.minozo.mdw.connector.adapter.ConnectionException;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.MDWWebServiceAdapter;

import java.io.StringReader;
import java.net.URL;
import java.sql.Timestamp;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class QRulesWSAdapterActivity extends MDWWebServiceAdapter{
	private static final long serialVersionUID = 1L;
	private static Log log = LogFactory.getLog(QRulesWSAdapterActivity.class);
	/**
	 * Name of the activity attribute holding the stub timeout.
	 */
	private static final String TIMEOUT = "TIMEOUT";

	/**
	 * Opens connection to the webservice
	 * @return QRulesServicesPortStub
	 * @throws ConnectionException
	 */
	@Override
	protected Object openConnection() throws ConnectionException {
		log.info("(+)QRulesServiceProcessor openConnection()");
		QRulesServicesPort servicePort = null;
		QRulesServicesPortStub qRulesServicesPortStub = null;
		
		try {
			URL endPoint = new URL(super.getWsdlUrl());
			QRulesServicesLocator qruleLocater = new QRulesServicesLocator();
			servicePort = qruleLocater.getQRulesServicesPort(endPoint);
			qRulesServicesPortStub = (QRulesServicesPortStub) servicePort;
			qRulesServicesPortStub.setTimeout(new Integer(getTimeOut()));
		} catch (Exception ce) {
			log.info("(-)openConnection()");
			sendAlarm();
			throw new ConnectionException(ce.toString());
		}
		log.info("(-)QRulesServiceProcessor openConnection()");
		return qRulesServicesPortStub;
	}

	/**
	 * Building the QRules XML request
	 * @return String
	 * @throws ControlledActivityException
	 */
	protected Object getRequestData() throws ControlledActivityException{
		String request = null;
		EnrollmentRequest enrollmentRequest = null;
		try{
			EnrollmentRequestDao enrollmentRequestDao = (EnrollmentRequestDao) ServiceLocator.getInstance()
					.getEJB("com.minozo.epwf.services.dao.EnrollmentRequestDao");
			// The master request ID is parsed as a Long. A non-numeric ID, or a null record that
			// makes buildRequest fail, ends as a ControlledActivityException carrying only the
			// message.
			enrollmentRequest = enrollmentRequestDao.findById(Long.valueOf(getMasterRequestId()));
			request = buildRequest(enrollmentRequest);
		}
		catch(Exception ex){
			log.error("Exception caught in building the Request of QRules");
			throw new ControlledActivityException(ex.getMessage());
		}
			return request;
	}
	/**
	 * Building the QRules XML request
	 * This method will format the request of QRules adapter
	 * with RequestID, ClientSys ID,Order Quantity
	 * The RequestID is the Enrollment Request ID
	 * @param enrollmentRequest
	 * @return String
	 */
	
	private String buildRequest(EnrollmentRequest enrollmentRequest) throws ControlledActivityException{
		// The request ID is inserted as its string form, and the client system and quantity are
		// fixed. For example, ID 123 gives
		// <OrdNumRequest><RequestID>123</RequestID><ClientSysID>EPWF</ClientSysID><OrdNumQuantity>1</OrdNumQuantity></OrdNumRequest>.
		StringBuffer buf = new StringBuffer();
		
			buf.append("<OrdNumRequest>");
			buf.append("<RequestID>"+enrollmentRequest.getEnrollmentRequetId()+"</RequestID>");
			buf.append("<ClientSysID>EPWF</ClientSysID>");
			buf.append("<OrdNumQuantity>1</OrdNumQuantity>");
			buf.append("</OrdNumRequest>");
		
		log.info("HCD Request:"+buf.toString());
		return buf.toString();
	}
	/**
	 * The XML string from getRequestData is sent as is; any failure sends an alarm and throws an
	 * AdapterException with code -1, the cause and a false flag.
	 */
	@Override
	public Object invoke(Object connection, Object requestData) throws AdapterException, ConnectionException{
		String response = null;
		try{
		QRulesServicesPortStub qRulesServicesPortStub = (QRulesServicesPortStub)connection;
		response = qRulesServicesPortStub.getONS((String)requestData);
		log.info("HCD Response:"+response);
		return response;
		}
		catch (Exception e) {
			sendAlarm();
			log.error("Error occurred when executing invoke method",e);
			throw new AdapterException(-1,"Error occurred when executing invoke method",e,false);
		}
	}

	/**
	 * Decides between Continue and Stop from the raw response. Only a non-empty OrdNum value leads
	 * to Continue and an updated enrollment record; null, empty or unparsable responses lead to
	 * Stop.
	 */
	protected void handleAdapterSuccess(Object response) 
				throws ControlledActivityException, AdapterException {
		String qruleServiceResponse = null;
		String responseOrdernumber = null;
		
		try{
			if(response != null){
				qruleServiceResponse = (String)response;
			}
			if(MiscUtils.isStringNullOrEmpty(qruleServiceResponse)){
				log.info("Null Response From QRules Service");
				UpdateEnrollmentRecordStatus("", "Null response from QRules Service", null);
				setReturnCode("Stop");
				log.debug("ReturnCode set to:Stop");
			}else{
				// indexOf finds the first occurrence of each tag. If the end tag comes before the
				// start tag, substring throws, and the catch below sets Stop.
				int ordNumStartIndex = qruleServiceResponse.indexOf("<OrdNum>");
				int ordNumEndIndex = qruleServiceResponse.indexOf("</OrdNum>");
				if(ordNumStartIndex!=-1 && ordNumEndIndex!=-1){
					// The offset 8 is the length of "<OrdNum>". For example, "<OrdNum> 4567
					// </OrdNum>" yields "4567" and then "R4567"; a blank value becomes null and
					// counts as failure.
					responseOrdernumber = qruleServiceResponse.substring(ordNumStartIndex+8, ordNumEndIndex).trim();
					responseOrdernumber = responseOrdernumber.length() > 0 ? "R"+responseOrdernumber : null;
				}
				
				log.info("responseOrdernumber:::"+responseOrdernumber);
				
				if(!MiscUtils.isStringNullOrEmpty(responseOrdernumber)){
					UpdateEnrollmentRecordStatus("00", "Success Response FRom QRules", responseOrdernumber);
					log.debug("ReturnCode set to:Continue");
					setReturnCode("Continue");
				}else{
					UpdateEnrollmentRecordStatus("", "Failure Response FRom QRules", null);
					log.debug("ReturnCode set to:Stop");
					setReturnCode("Stop");
				}
			}
			
		}catch(Exception ex){
			// Any exception, including one from UpdateEnrollmentRecordStatus, is turned into this
			// fixed message and Stop instead of being rethrown. Only a failure of
			// setParameterValue itself escapes.
			setParameterValue("Exception caught while handling Qrules response");
			setReturnCode("Stop");
		}
	
	}
		
	/**
	 * Reloads the enrollment record by master request ID. A non-null order number stores it, sets
	 * status Pending, stamps the audit fields and merges and flushes before returning. Otherwise
	 * the record is left untouched and only the message is written. A null record or null audit
	 * fields throw, and the exception is wrapped.
	 */
	private void UpdateEnrollmentRecordStatus(String code,String message,String orderNumber) throws ControlledActivityException{
		EnrollmentRequest enrollmentRequest = null;
		String responseMsg = null;
		AuditingFields auditFields = null;
		try{
			EnrollmentRequestDao enrollmentRequestDao = (EnrollmentRequestDao) ServiceLocator.getInstance()
				.getEJB("com.minozo.epwf.services.dao.EnrollmentRequestDao");
			enrollmentRequest  = enrollmentRequestDao.findById(Long.valueOf(getMasterRequestId()));
			if(orderNumber!=null){
				responseMsg = "SUCCESS";
				enrollmentRequest.setResponseOrdernumber(orderNumber);
				enrollmentRequest.setRecordStatusCd(EPWFReferenceDataConstants.RECORD_STATUS_CD.Pending.toString());
				auditFields = enrollmentRequest.getAuditFields();
				auditFields.setLastUpdatedBy("EPWF_APP");
				auditFields.setLastUpdateDate(new Timestamp((new Date()).getTime()));
				enrollmentRequest.setAuditFields(auditFields);
				enrollmentRequestDao.merge(enrollmentRequest);
				enrollmentRequestDao.flush();
			}else{
				responseMsg = message;
			}
			setParameterValue(responseMsg);
		}catch(Exception ex){
			log.fatal("Exception caught in UpdateEnrollmentRecordStatus method",ex);
			throw new ControlledActivityException(ex.getMessage());
		}
	}
	/**
	 * Unlike invoke, this does not rethrow: it records a fixed message and the Stop return code
	 * after sending the alarm.
	 */
	protected void handleAdapterFailure(int errorCode, Throwable errorCause) throws ControlledActivityException {
		String message = "QRulesWSAdapterActivity Failed.";
		log.error(message, errorCause);
		sendAlarm();
		setParameterValue("Timeout/ConnectionException from QRules");
		setReturnCode("Stop");
	}
	
	/**
	 * Sends a fixed alarm identifier through AlarmLogger.
	 */
	protected void sendAlarm() {
		AlarmLogger.sendMessage("6041");
	}

	/**
	 * Returns the raw attribute text, which openConnection parses as an Integer.
	 */
	protected String getTimeOut() throws PropertyException{
		return getAttributeValueSmart(TIMEOUT);
	}
	
	/**
	 * The message is placed inside the root element as is, so it must be well-formed XML content;
	 * for example, a bare '&' makes parsing fail and becomes a ControlledActivityException.
	 */
	private void setParameterValue(String responseMessage) throws ControlledActivityException{
		Document responseDocument = null;
		try{
			responseMessage = "<Autopayenrollmentresponse>"+responseMessage+"</Autopayenrollmentresponse>";

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			responseDocument = builder.parse(new InputSource(new StringReader(responseMessage)));
			setParameterValueAsDocument("CRISAutoPayEnrollmentProcessResponse", "org.w3c.dom.Document", responseDocument);
		}catch(Exception e){
			log.info("Error occured while building response:"+e.getMessage());
			throw new ControlledActivityException(e.getMessage());
		}
	}
}
