/*
 * Base class for handlers that call the payment SOAP service. It holds the adapter property-group
 * name and the error codes and messages that subclasses put into failure responses. openConnection
 * builds a SOAP 1.2 stub with the configured endpoint and timeout. Before doing so, it sets
 * JVM-wide system properties for the URL protocol handler and the SSL trust store on every call,
 * so those settings affect other connections in the same JVM. It returns null when the locator
 * yields no port, and rethrows any other failure after sending an alarm.
 */
package com.minozo.epwf.events.handlers;

import com.centurylink.speedpayServices.SpeedpayExtendedServiceLocator;
import com.centurylink.speedpayServices.SpeedpayExtendedServiceSoap;
import com.centurylink.speedpayServices.SpeedpayExtendedServiceSoap12Stub;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;
import com.minozo.mdw.listener.ExternalEventHandlerBase;

import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class SpeedpayServicesBase extends ExternalEventHandlerBase {

	// For log4j
	private static Log logger = LogFactory.getLog(SpeedpayServicesBase.class);
	
	/**
	 * Property group for every lookup here and in subclasses: credentials, endpoint, timeout and
	 * trust store settings.
	 */
	public static final String EPWF_SPEEDPAY_SERVICES_ADAPTERS = "EPWF.SpeedpayAdapters";
	
	/**
	 * Each code is paired with the message that follows it; EnsVoidPaymentHandler uses the 10002
	 * pair as the referenceId and error text of its failure response.
	 */
	public static final String RESPONSE_ERROR_CD_INVALID_XML = "10000";
	public static final String RESPONSE_ERROR_MSG_INVALID_XML = "Invalid Xml refund will not be processed.";
	public static final String RESPONSE_ERROR_CD_EXCEPTION_OCCURED = "10002";
	public static final String RESPONSE_ERROR_MSG_EXCEPTION_OCCURED = "Received an Error calling EPWF Sub Service, the order was not processed.";
	
	public static final String RESPONSE_ERROR_CD_INVALID_ORIG_PAYMENT_ID = "10003";
	public static final String RESPONSE_ERROR_MSG_INVALID_ORIG_PAYMENT_ID = "Invalid orig payment id";

	/**
	 * @Method This method open the connection through SOAP Speedpay Extended service
	 *         
	 */
	public Object openConnection() throws Exception{		
		logger.info("(+)ENSServicesEventHandler-openConnection()");
		SpeedpayExtendedServiceSoap speedpayExtendedServiceSoap=null;
		SpeedpayExtendedServiceSoap12Stub speedpayExtendedServiceSoap12Stub = null;
		PropertyManager propertyManager = PropertyManagerImpl.getInstance();		
		// These properties are set before the try, so an exception while reading the trust store
		// settings is not caught below and sends no alarm.
		System.setProperty("java.protocol.handler.pkgs", "weblogic.net");
		System.setProperty("javax.net.ssl.trustStore", MiscUtils.getApplicationProperty(EPWF_SPEEDPAY_SERVICES_ADAPTERS, "keyStore"));
		System.setProperty("javax.net.ssl.trustStorePassword", MiscUtils.getApplicationProperty(EPWF_SPEEDPAY_SERVICES_ADAPTERS, "trustedKeyPassPhrase"));
		System.setProperty("javax.net.ssl.trustStoreType", "JKS");

		try {
			// A malformed URL value throws MalformedURLException into the catch, which sends the
			// alarm and rethrows.
			String wsdlString = propertyManager.getStringProperty(EPWF_SPEEDPAY_SERVICES_ADAPTERS, "speedpay.VoidDeleteAndRefundWSURL");
			URL endPoint = new URL(wsdlString);
			SpeedpayExtendedServiceLocator serviceLocator  = new SpeedpayExtendedServiceLocator();
			speedpayExtendedServiceSoap = serviceLocator.getSpeedpayExtendedServiceSoap12(endPoint);

			// In this case the caller gets null with only an error log and no alarm.
			if (null == speedpayExtendedServiceSoap) {
				logger.error("Failed to establish the connection with SPEEDPAY");
				return null;
			} else{
				// A port that is not this stub type throws ClassCastException, which is alarmed
				// and rethrown like any other failure.
				speedpayExtendedServiceSoap12Stub =(SpeedpayExtendedServiceSoap12Stub)speedpayExtendedServiceSoap;
			} 
			// The timeout is in milliseconds. A non-numeric value throws after the stub is
			// assigned, and the exception is passed to the caller.
			speedpayExtendedServiceSoap12Stub.setTimeout(Integer.valueOf(propertyManager.getStringProperty(EPWF_SPEEDPAY_SERVICES_ADAPTERS, "speedpay.TimeOutInMilliSec")).intValue());
		} catch (Exception e) {
			//send alarm
			AlarmLogger.sendMessage("6121");
			// After the alarm the exception is rethrown to the caller.
			logger.error("Exception occured while Opening the connection : " , e);
			throw e;
		}
		
		logger.info("(-)ENSServicesEventHandler-openConnection()");
		// The stub is returned with its timeout already set; callers cast it back to the stub
		// type.
		return speedpayExtendedServiceSoap12Stub;
	}
}
