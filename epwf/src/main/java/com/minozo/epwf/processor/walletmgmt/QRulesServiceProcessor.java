/*
 * Requests one order number from a QRules web service. openConnection builds a stub from the
 * endpoint URL and timeout held in the property group EPWF.QRULEService. processRequest sends a
 * small XML request containing the enrollment request id through getONS and returns the raw
 * response string. A new stub is opened on every processRequest call.
 */
package com.minozo.epwf.processor.walletmgmt;

import com.centurylink.qrules.QRulesServicesLocator;
import com.centurylink.qrules.QRulesServicesPort;
import com.centurylink.qrules.QRulesServicesPortStub;
import com.minozo.epwf.model.EnrollmentRequest;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;

import java.io.IOException;
import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class QRulesServiceProcessor {

	private static Log log = LogFactory
	.getLog(SpeeedpayInitWalletSessionProcessor.class);
	
	private PropertyManager propertyManager = PropertyManagerImpl
	.getInstance();
	
	private static final String EPWF_QRULE_SERVICE = "EPWF.QRULEService";

	/**
	 * Reads qrule.WSURL and qrule.TimeOutInMilliSec. A malformed URL or a non-numeric timeout
	 * throws, and the failure is rewrapped with its cause. The return type is Object, so callers
	 * must cast it to the stub.
	 */
	public Object openConnection() throws Exception {
		log.info("(+)QRulesServiceProcessor openConnection()");
		QRulesServicesPort servicePort = null;
		QRulesServicesPortStub qRulesServicesPortStub = null;
		try {
			String wsdlUrl = propertyManager.getStringProperty(
					EPWF_QRULE_SERVICE, "qrule.WSURL");
			URL endPoint = new URL(wsdlUrl);
			QRulesServicesLocator qruleLocater = new QRulesServicesLocator();
			servicePort = qruleLocater.getQRulesServicesPort(endPoint);
			qRulesServicesPortStub = (QRulesServicesPortStub) servicePort;
			
			String timeOut = propertyManager.getStringProperty(
					EPWF_QRULE_SERVICE, "qrule.TimeOutInMilliSec");	
			qRulesServicesPortStub.setTimeout(Integer.valueOf(timeOut));
		} catch (Exception e) {
			log.info("(-)openConnection()");
			throw new Exception(e.getMessage(), e);
		}
		log.info("(-)QRulesServiceProcessor openConnection()");
		return qRulesServicesPortStub;
	}

	/**
	 * The request asks for a quantity of 1 and names EPWF as the client system. The enrollment
	 * request id is concatenated into the XML as it is.
	 */
	public String processRequest(EnrollmentRequest request) throws Exception {
		log.info("(+)processRequest111()");
		String response = null;
		try {
			StringBuffer buf = new StringBuffer();
			buf.append("<OrdNumRequest>");
			buf.append("<RequestID>"+request.getEnrollmentRequetId()+"</RequestID>");
			buf.append("<ClientSysID>EPWF</ClientSysID>");
			buf.append("<OrdNumQuantity>1</OrdNumQuantity>");
			buf.append("</OrdNumRequest>");
			QRulesServicesPortStub qRulesServicesPortStub = (QRulesServicesPortStub) openConnection();
			response = qRulesServicesPortStub.getONS(buf.toString());
			log.info("QRules Response: " + response);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			log.info("(-)processRequest()");
			throw new IOException("IOException caught in process()of QRulesServiceProcessor class ", ioe);
		} catch (Exception e) {
			e.printStackTrace();
			log.info("(-)processRequest()");
			throw new Exception("Exception caught in process()of QRulesServiceProcessor class "+e);
		}
		log.info("(-)processRequest()");
		return response;
	}



}
